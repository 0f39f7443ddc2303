package Util;

import Application.Controller.CL_Controller;

/**
 * Power off and log off through the operating system's own commands. Both start the command and
 * return: the callers exit right after.
 */
public class CL_OS {

	private static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	private static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	public static void shutdown(CL_Controller _controller) {
		if (isWindows()) exec("shutdown", "-s", "-t", "0");
		else if (isMac()) exec("osascript", "-e", "tell app \"System Events\" to shut down");
		else exec("systemctl", "poweroff");
	}

	public static void Logout(CL_Controller _controller) {
		if (isWindows()) exec("shutdown", "-l");
		else if (isMac()) exec("osascript", "-e", "tell app \"System Events\" to log out");
		else exec("loginctl", "terminate-user", System.getProperty("user.name"));
	}

	private static void exec(String... _command) {
		try {
			new ProcessBuilder(_command).inheritIO().start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
