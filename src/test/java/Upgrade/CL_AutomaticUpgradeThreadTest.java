/*
 * Checks the tray's version check against a local HTTP server that runs as a separate Java process
 * and serves version.txt from a temporary folder on a free port of 127.0.0.1. The server is
 * started once for the class and stopped after it. Each test writes the version to serve, points
 * the upgrade.url system property at the server and collects the dialog texts that CL_TestInstall
 * records. Question dialogs are answered NO.
 */
package Upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Application.CL_Application;
import Application.CL_TestInstall;
import Application.Model.CL_Translations;
import Constants.CL_Constants;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tray item "Check for a new version" against the stand-in server of stubs/upgrade-server,
 * started by the test on a free port of 127.0.0.1.
 */
public class CL_AutomaticUpgradeThreadTest {

	private static File m_folder;
	private static Process m_server;
	private static int m_iPort;

	@BeforeClass
	public static void startServer() throws Exception {
		CL_TestInstall.start();
		// NO, so that the downloads page is not opened
		CL_TestInstall.m_iAnswer = JOptionPane.NO_OPTION;
		m_folder = Files.createTempDirectory("upgrade").toFile();
		m_iPort = freePort();
		// The java launcher of the running JRE runs the server's source file directly, passing the
		// folder and port, and sends its output to server.log in that folder.
		m_server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"../../stubs/upgrade-server/VersionServer.java", m_folder.getPath(), "" + m_iPort)
				.redirectErrorStream(true).redirectOutput(new File(m_folder, "server.log")).start();
		// Polls for up to 30 seconds until a connection to the port succeeds, so no test runs
		// before the server listens.
		assertTrue(CL_TestInstall.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				try {
					new Socket(InetAddress.getLoopbackAddress(), m_iPort).close();
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		}, 30000));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (m_server != null) m_server.destroy();
		// waitFor lets the process end before its folder, server.log included, is deleted.
		if (m_server != null) m_server.waitFor();
		for (File f : m_folder.listFiles()) f.delete();
		m_folder.delete();
	}

	@Test
	public void aHigherVersionIsOfferedAndTheFileKept() throws Exception {
		// The upgrade file is deleted first, so the line read below can only come from this check.
		new File(CL_Constants.PATH_UPGRADE).delete();
		List<String> messages = check("2026.0.10", m_iPort);
		assertEquals(Arrays.asList(CL_Translations.translateByID(113, CL_Application.m_sLang) + " [2026.0.10]"), messages);
		assertEquals("2026.0.10", Files.readAllLines(new File(CL_Constants.PATH_UPGRADE).toPath()).get(0));
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		List<String> messages = check(CL_Constants.VERSION, m_iPort);
		assertEquals(Arrays.asList(CL_Translations.translateByID(114, CL_Application.m_sLang) + " [" + CL_Constants.VERSION + "]"), messages);
	}

	@Test
	public void anUnreachableServerIsReported() throws Exception {
		// A port freed just before has no server behind it, so the check cannot reach the URL.
		List<String> messages = check(CL_Constants.VERSION, freePort());
		assertEquals(Arrays.asList(CL_Translations.translateByID(115, CL_Application.m_sLang)), messages);
	}

	/** Serves _sVersion, runs the check as the tray item does against _iPort, returns the dialogs' texts. */
	private static List<String> check(String _sVersion, int _iPort) throws Exception {
		Files.write(new File(m_folder, "version.txt").toPath(), (_sVersion + "\n").getBytes("UTF-8"));
		System.setProperty("upgrade.url", "http://127.0.0.1:" + _iPort + "/version.txt");
		synchronized (CL_TestInstall.m_messages) {
			CL_TestInstall.m_messages.clear();
		}
		Thread t = new CL_AutomaticUpgradeThread(false);
		// join limits the wait for the thread to 30 seconds before the texts are read.
		t.join(30000);
		synchronized (CL_TestInstall.m_messages) {
			return new ArrayList<String>(CL_TestInstall.m_messages);
		}
	}

	/** A port of 127.0.0.1 that nothing listens on. */
	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket leaves that port with no
		// listener.
		ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		int iPort = s.getLocalPort();
		s.close();
		return iPort;
	}
}
