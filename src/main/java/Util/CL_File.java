package Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copy.
 */
public class CL_File {

	/**
	 * Byte copy that overwrites the destination. Errors are only printed: callers go on.
	 */
	public static void copy(File _fSource, File _fDestination) {
		try {
			Files.copy(_fSource.toPath(), _fDestination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
