/*
 * Extracts all entries of a zip archive into an output folder, using the backup's password when
 * the archive is encrypted, and writes each entry to the save or restore log at level 2.
 * unzipFileAll opens the archive into the static zf and stores the entry count. With a controller,
 * it wraps the extraction in a progress thread, and unzipFile does the extraction from zf.
 * Everything is static, so one extraction per class runs at a time. bOKuz carries failures between
 * calls until reset() restores it, so call reset() before each run.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import Util.CL_Octet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

public class CL_FileUnZipWithPassword3 implements CL_Constants {

	/**
	 * Increases once per entry and once more per completed pass. For example, 5 entries give 6,
	 * against 5 from getSize(). Only reset() zeroes it.
	 */
	public static long m_lCount = 0;
	private static long m_lSize = 0;
	private static CL_EvalUnzipThread3 m_ect = null;
	private static ZipFile zf = null;
	private static String m_sZipFile = null;

	/**
	 * Holds the result of unzipFile: set false by any failure and set true again only by reset().
	 */
	private static boolean bOKuz = true;

	public static boolean unzipFileAll(CL_Controller _controller, CL_BeanBackup _bb, String zipFile, String outFolder, boolean _bForce, boolean _bSave)
	{
		boolean ok = true;
		// Blanks the current source and destination of both logs before a new archive starts.
		CL_LogSave.m_sCurrentFileSource3 = "...";
		CL_LogSave.m_sCurrentFileDestination3 = "...";
		CL_LogRestore.m_sCurrentFileSource3 = "...";
		CL_LogRestore.m_sCurrentFileDestination3 = "...";
		try {
			m_sZipFile = zipFile;
			zf = new ZipFile(zipFile);
			if (zf.isEncrypted()) zf.setPassword(_bb.getPassword());
			m_lSize = zf.getFileHeaders().size();
			if (_controller != null) {
				// Message 84 labels a forced run and message 120 any other, with the backup name
				// appended.
				if (_bForce) m_ect = new CL_EvalUnzipThread3(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				else m_ect = new CL_EvalUnzipThread3(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
			}
			if (_controller != null) m_ect.startThread();

			ok = CL_FileUnZipWithPassword3.unzipFile(outFolder, _bForce, _bSave);
			if (_controller != null) m_ect.stopThread();

		} catch (Exception e) {
			// Reached when opening the archive, reading its headers or starting the thread throws.
			// The path and on-disk size of the archive are logged to the save or restore log
			// depending on _bSave.
			if (_bSave) {
				CL_LogSave.write(2, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - "
						+ CL_Octet.convert("" + new File(zipFile).length()), "", "", "");
				CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			else {
				CL_LogRestore.write(2, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - "
						+ CL_Octet.convert("" + new File(zipFile).length()), "", "", "");
				CL_LogRestore.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			ok = false;
		}
		return ok;
	}

	public static boolean unzipFile(String outFolder, boolean _bForce, boolean _bSave)
	{
		// A stop requested before starting returns false without changing bOKuz.
		if (CL_SaveBackup3.STOP) return false;
		else if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return false;

		// The mkdirs result is ANDed in so a failure stays recorded. If the folder is still
		// missing, extraction is skipped.
		if (!new File(outFolder).exists()) bOKuz = new File(outFolder).mkdirs() && bOKuz;
		if (new File(outFolder).exists()) {

			try {
				// Depends on unzipFileAll having set zf. A null zf throws here and is caught below
				// as a failure.
				List<FileHeader> fh = zf.getFileHeaders();
				String sBase = new File(outFolder).getCanonicalPath();
				// With the trailing separator, a base of /out/ rejects a path such as /outside/x
				// that shares its prefix.
				if (!sBase.endsWith(File.separator)) sBase += File.separator;

				for (int i = 0; i < fh.size(); i++) {
					if (CL_SaveBackup3.STOP) break;
					else if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) break;

					m_lCount++;
					String sFile = outFolder + File.separator + fh.get(i).getFileName();
					// entries resolving outside the output folder are skipped
					if (!new File(sFile).getCanonicalPath().startsWith(sBase)) {
						bOKuz = false;
						continue;
					}
					// Removes the name plus one separator to get the parent folder. For
					// out/d/f.txt, the 5-character name and 1 separator go, leaving out/d.
					if (!new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1)).exists()) {
						new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1)).mkdirs();
					}
					if (_bSave) {
						CL_LogSave.write(2, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + new File(sFile).getPath() + " - "
								+ CL_Octet.convert("" + fh.get(i).getCompressedSize()), "[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					}
					else {
						CL_LogRestore.write(2, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + new File(sFile).getPath() + " - "
								+ CL_Octet.convert("" + fh.get(i).getCompressedSize()), "[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					}

					ZipInputStream zis = null;
					FileOutputStream fos = null;
					try {
						byte[] buffer = new byte[1024];
						zis = zf.getInputStream(fh.get(i));
						fos = new FileOutputStream(sFile);
						int len;
						// A stop breaks this read loop with the file partly written. The outer
						// loop then breaks too, and the final check turns the result false.
						while ((len = zis.read(buffer)) > 0) {
							if (CL_SaveBackup3.STOP) break;
							else if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) break;
							fos.write(buffer, 0, len);
						}
					} catch (Exception e) {
						if (_bSave) CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						else CL_LogRestore.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOKuz = false;
					} catch (java.lang.OutOfMemoryError e) {
						if (_bSave) CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						else CL_LogRestore.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOKuz = false;
					} finally {
						if (zis != null) try {
							zis.close();
						} catch (Exception e) {
							bOKuz = false;
						}
						zis = null;
						if (fos != null) try {
							fos.close();
						} catch (Exception e) {
							bOKuz = false;
						}
						fos = null;
					}

					// Copies the entry's stored attributes to the file, even if writing it failed.
					UnzipUtil.applyFileAttributes(fh.get(i), new File(sFile));
					// Sets the modification time 2000 ms after the time just copied from the
					// entry, which a zip keeps to 2 seconds.
					new File(sFile).setLastModified(new File(sFile).lastModified() + 2000);
				}
			} catch (Exception e) {
				if (_bSave) CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else CL_LogRestore.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			} catch (java.lang.OutOfMemoryError e) {
				if (_bSave) CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else CL_LogRestore.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			}
			m_lCount++;
		}
		// Any stop request, even one arriving after the loop ended, makes the result false.
		if (CL_SaveBackup3.STOP || CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) bOKuz = false;
		Thread.yield();
		return bOKuz;
	}

	/**
	 * Stops the progress thread created by the last unzipFileAll, if any, and always returns true.
	 */
	public static boolean close()
	{
		boolean bOK = true;
		if (m_ect != null) m_ect.stopThread();
		return bOK;
	}

	public static void reset()
	{
		m_lCount = 0;
		bOKuz = true;
	}

	public static long getCount()
	{
		return m_lCount;
	}

	public static long getSize()
	{
		return m_lSize;
	}
}
