/*
 * Extracts every entry of a zip archive into an output folder, using the backup's password when
 * the archive is encrypted, and logs each entry to the save log or the restore log. unzipFileAll
 * opens the archive into the static zf and records the entry count. When a controller is given, it
 * runs a progress thread around the extraction, then hands off to unzipFile, which reads zf. All
 * state is static, so only one extraction per class can run at a time. bOKuz keeps failures across
 * calls and only reset() sets it back to true, so reset() belongs before each run.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Octet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

public class CL_FileUnZipWithPassword2 implements CL_Constants {

	/**
	 * Counts each entry processed, plus one per completed pass of unzipFile. For example, a
	 * 3-entry archive ends at 4 while getSize() reports 3. Only reset() clears it, so it grows
	 * across unzipFileAll calls.
	 */
	public static long m_lCount = 0;
	private static long m_lSize = 0;
	private static CL_EvalUnzipThread2 m_ect = null;
	private static ZipFile zf = null;
	private static String m_sZipFile = null;

	/**
	 * Holds the result of unzipFile across calls: any failure sets it false, and only reset() sets
	 * it true again.
	 */
	private static boolean bOKuz = true;

	public static boolean unzipFileAll(CL_Controller _controller, CL_BeanBackup _bb, String zipFile, String outFolder, boolean _bForce, boolean _bSave)
	{
		boolean ok = true;
		// Clears the current source and destination shown by both logs before a new archive
		// starts.
		CL_LogSave.m_sCurrentFileSource2 = "...";
		CL_LogSave.m_sCurrentFileDestination2 = "...";
		CL_LogRestore.m_sCurrentFileSource2 = "...";
		CL_LogRestore.m_sCurrentFileDestination2 = "...";
		try {
			m_sZipFile = zipFile;
			zf = new ZipFile(zipFile);
			if (zf.isEncrypted()) zf.setPassword(_bb.getPassword());
			m_lSize = zf.getFileHeaders().size();
			if (_controller != null) {
				// The progress label is message 84 when forcing and message 120 otherwise,
				// followed by the backup name.
				if (_bForce) m_ect = new CL_EvalUnzipThread2(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				else m_ect = new CL_EvalUnzipThread2(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
			}
			if (_controller != null) m_ect.startThread();

			ok = CL_FileUnZipWithPassword2.unzipFile(outFolder, _bForce, _bSave);
			if (_controller != null) m_ect.stopThread();

		} catch (Exception e) {
			// Reached when anything above throws, such as opening the archive or reading its
			// headers. The archive path and its on-disk size go to the save or restore log, chosen
			// by _bSave.
			if (_bSave) {
				CL_LogSave.write(1, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - "
						+ CL_Octet.convert("" + new File(zipFile).length()), "", "", "");
				CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			else {
				CL_LogRestore.write(1, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - "
						+ CL_Octet.convert("" + new File(zipFile).length()), "", "", "");
				CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			ok = false;
		}
		return ok;
	}

	public static boolean unzipFile(String outFolder, boolean _bForce, boolean _bSave)
	{
		// Returns at once when a stop was already requested, without touching bOKuz.
		if (CL_SaveBackup2.STOP) return false;
		else if (CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP) return false;

		// A failed mkdirs is ANDed into bOKuz so the failure is kept. If the folder still does not
		// exist, nothing is extracted and the current bOKuz is returned.
		if (!new File(outFolder).exists()) bOKuz = new File(outFolder).mkdirs() && bOKuz;
		if (new File(outFolder).exists()) {

			try {
				// zf is set only by unzipFileAll. If this runs first, zf is null, and the
				// NullPointerException lands in the catch below, which sets bOKuz false.
				List<FileHeader> fh = zf.getFileHeaders();
				String sBase = new File(outFolder).getCanonicalPath();
				// The trailing separator makes the prefix check exact: a base of /out/ does not
				// accept /outside/x.
				if (!sBase.endsWith(File.separator)) sBase += File.separator;

				for (int i = 0; i < fh.size(); i++) {
					if (CL_SaveBackup2.STOP) break;
					else if (CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP) break;

					m_lCount++;
					String sFile = outFolder + File.separator + fh.get(i).getFileName();
					// entries resolving outside the output folder are skipped
					if (!new File(sFile).getCanonicalPath().startsWith(sBase)) {
						bOKuz = false;
						continue;
					}
					// Cuts off the file name and the separator before it to get the parent folder.
					// For out/a/b.txt the name b.txt has length 5, so 6 characters go, leaving
					// out/a.
					if (!new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1)).exists()) {
						new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1)).mkdirs();
					}
					if (_bSave) {
						CL_LogSave.write(1, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + new File(sFile).getPath() + " - "
								+ CL_Octet.convert("" + fh.get(i).getCompressedSize()), "[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					}
					else {
						CL_LogRestore.write(1, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + new File(sFile).getPath() + " - "
								+ CL_Octet.convert("" + fh.get(i).getCompressedSize()), "[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					}

					ZipInputStream zis = null;
					FileOutputStream fos = null;
					try {
						byte[] buffer = new byte[1024];
						zis = zf.getInputStream(fh.get(i));
						fos = new FileOutputStream(sFile);
						int len;
						// A stop request breaks only this copy loop and leaves a partial file. The
						// outer loop then breaks on the same flag, and the check after the try
						// marks the run failed.
						while ((len = zis.read(buffer)) > 0) {
							if (CL_SaveBackup2.STOP) break;
							else if (CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP) break;
							fos.write(buffer, 0, len);
						}
					} catch (Exception e) {
						if (_bSave) CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						else CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOKuz = false;
					} catch (java.lang.OutOfMemoryError e) {
						if (_bSave) CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						else CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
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

					// Applies the entry's stored attributes to the written file, even when the
					// copy above failed.
					UnzipUtil.applyFileAttributes(fh.get(i), new File(sFile));
					// Moves the modification time 2000 ms later than the time just applied from
					// the entry, which a zip keeps to 2 seconds.
					new File(sFile).setLastModified(new File(sFile).lastModified() + 2000);
				}
			} catch (Exception e) {
				if (_bSave) CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			} catch (java.lang.OutOfMemoryError e) {
				if (_bSave) CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			}
			m_lCount++;
		}
		// A stop requested at any point, even after the last entry, makes the result false.
		if (CL_SaveBackup2.STOP || CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP) bOKuz = false;
		Thread.yield();
		return bOKuz;
	}

	/**
	 * Stops the progress thread of the last unzipFileAll, if one was created; always returns true.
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
