package Util;

import java.io.File;

/**
 * Install folder of the application.
 */
public class CL_Path {

	/**
	 * The program is started from its install folder (XML/, Logs/, Temp/, Images/, images/), the
	 * same folder that the "./Temp" checks of the Eval classes rely on.
	 * @return the working directory, ending with a separator
	 */
	public static String getDefault() {
		return new File("").getAbsolutePath() + File.separator;
	}
}
