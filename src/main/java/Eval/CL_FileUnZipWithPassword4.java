/*
 * Extracts every entry of one zip archive into an output folder, using the backup's password when
 * the archive is encrypted, and logs each entry to the save log or the restore log as _bSave
 * selects. unzipFileAll opens the archive into the static zf, records the entry count and can run
 * a progress thread, then calls unzipFile, which reads zf; so unzipFile needs a prior successful
 * unzipFileAll. The result flag bOKuz only falls and m_lCount only grows until reset() clears
 * them. Any of the three STOP flags ends the work early and makes the result false.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Octet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

/**
 *
 * Documentation de CL_FileUnZipWithPassword4 Classe chargée de décompresser les
 * zip en gérant les mot de passe
 *
 *
 */
public class CL_FileUnZipWithPassword4 implements CL_Constants {

	/**
	 * Bumped once per entry and once more after the loop, so a full run over 3 entries leaves it
	 * at 4 against a size of 3.
	 */
	public static long m_lCount = 0;
	private static long m_lSize = 0;
	private static CL_EvalUnzipThread4 m_ect = null;
	/**
	 * Opened by unzipFileAll and read by unzipFile; being static, it allows one extraction at a
	 * time through this class.
	 */
	private static ZipFile zf = null;
	private static String m_sZipFile = null;
	/**
	 * Sticky result: failures set it false and only reset() sets it true again, so an earlier
	 * failure makes later calls return false too.
	 */
	private static boolean bOKuz = true;

	/**
	 * Ouvre le zip et décompresse tout son contenu
	 *
	 * @param _controller
	 * @param _bb
	 * @param zipFile
	 * @param outFolder
	 * @param _bForce
	 * @param _bSave
	 * @return
	 */
	public static boolean unzipFileAll(CL_Controller _controller, CL_BeanBackup _bb, String zipFile, String outFolder,
			boolean _bForce, boolean _bSave) {
		boolean ok = true;
		CL_LogSave.m_sCurrentFileSource4 = "...";
		CL_LogSave.m_sCurrentFileDestination4 = "...";
		CL_LogRestore.m_sCurrentFileSource4 = "...";
		CL_LogRestore.m_sCurrentFileDestination4 = "...";
		try {
			m_sZipFile = zipFile;
			// The password is set only when the archive reports encryption, so plain archives open
			// without one.
			zf = new ZipFile(zipFile);
			if (zf.isEncrypted())
				zf.setPassword(_bb.getPassword());
			m_lSize = zf.getFileHeaders().size();
			// With no controller no thread is made and m_ect keeps whatever an earlier call left,
			// which close() still stops.
			if (_controller != null) {
				if (_bForce)
					m_ect = new CL_EvalUnzipThread4(_controller, _bb,
							CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				else
					m_ect = new CL_EvalUnzipThread4(_controller, _bb,
							CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
			}
			if (_controller != null)
				m_ect.startThread();
			ok = unzipFile(outFolder, _bForce, _bSave);
			if (_controller != null)
				m_ect.stopThread();
		} catch (Exception e) {
			// Any exception from opening the archive or from unzipFile ends here; the archive size
			// and message are logged and ok becomes false.
			if (_bSave) { // save
				// The size logged is the length of the archive zipFile. That is 0 when
				// no such file exists.
				CL_LogSave.write(3,
						CL_Translations.translateByID(79, CL_Application.m_sLang) + " "
								+ zipFile + " - "
								+ CL_Octet.convert(Long.toString(new File(zipFile).length())),
						"", "", "");
				CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			} else { // restore
				CL_LogRestore.write(3,
						CL_Translations.translateByID(79, CL_Application.m_sLang) + " "
								+ zipFile + " - "
								+ CL_Octet.convert(Long.toString(new File(zipFile).length())),
						"", "", "");
				CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			ok = false;
		}

		return ok;
	}

	/**
	 * Décompresse chaque entrée du zip ouvert dans le dossier de sortie
	 *
	 * @param outFolder
	 * @param _bForce
	 * @param _bSave
	 * @return
	 */
	public static boolean unzipFile(String outFolder, boolean _bForce, boolean _bSave) {
		
		
		// Checked before any folder is made, so a stop already requested returns false without
		// touching bOKuz.
		if (CL_SaveBackup4.STOP == true){
			return false;
		}
		if (CL_RestoreBackupA4.STOP == true){
			return false;
		}
		if (CL_RestoreBackupB4.STOP == true){
			return false;
		}
		// A failed mkdirs is folded into bOKuz, and the existence test below then skips extraction
		// entirely.
		if (!(new File(outFolder)).exists())
			bOKuz = new File(outFolder).mkdirs() && bOKuz;
		if ((new File(outFolder)).exists()) {
			ZipInputStream zis = null;
			try {
				FileOutputStream fos = null;
				List<?> fh = zf.getFileHeaders();
				// The STOP flags are rechecked before each entry, so a stop ends the loop after
				// the current entry.
				for (int i = 0; i < fh.size() && (CL_SaveBackup4.STOP == false) && (CL_RestoreBackupA4.STOP == false) && (CL_RestoreBackupB4.STOP == false); i++) {
					m_lCount++;
					String sFile = outFolder + File.separator + ((FileHeader) fh.get(i)).getFileName();
					// Entries whose name leads out of outFolder, such as "../x", are logged by
					// path and skipped, mark the run failed, and the rest still extract.
					if (!isInsideFolder(outFolder, sFile)) {
						if (_bSave) 		CL_LogSave.write(3, ">>>>>>>>>>>>> " + sFile, "", "", "");
						else				CL_LogRestore.write(3,">>>>>>>>>>>>> " + sFile, "", "", "");
						bOKuz = false;
						continue;
					}
					// Parent folder is sFile minus its last name and separator: for "/out/a/b.txt"
					// that is 12 - 5 - 1 = 6 characters, "/out/a".
					if (!((new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1)))).exists())
						(new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1))).mkdirs();
					if (_bSave) { // save
						CL_LogSave.write(3,
								CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + (new File(sFile)).getPath()
										+ " - " + CL_Octet.convert(Long.toString(((FileHeader) fh.get(i)).getCompressedSize())),
								"[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					} else { // restore
						CL_LogRestore.write(3,
								CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + (new File(sFile)).getPath()
										+ " - " + CL_Octet.convert(Long.toString(((FileHeader) fh.get(i)).getCompressedSize())),
								"[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					}
					// Failures here stay with this entry: logged, bOKuz set false, and the loop
					// goes on to the next entry.
					try {
						byte[] buffer = new byte[1024];
						zis = zf.getInputStream((FileHeader) fh.get(i));
						fos = new FileOutputStream(sFile);
						// Copies 1 KB at a time; a STOP mid-entry ends the copy and leaves a
						// partial file.
						for (int len; (len = zis.read(buffer)) > 0 && (CL_SaveBackup4.STOP == false) && (CL_RestoreBackupA4.STOP == false)
								&& (CL_RestoreBackupB4.STOP == false);)
							fos.write(buffer, 0, len);
					} catch (Exception e1) {
						if (_bSave) 		CL_LogSave.write(3, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
						else				CL_LogRestore.write(3,">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
						bOKuz = false;
					}
					catch(java.lang.OutOfMemoryError e){
						if (_bSave) 		CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						else				CL_LogRestore.write(3,">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOKuz = false;
					}
					finally {
						// Both streams are closed and nulled on every pass, so a failed entry's
						// stream is never reused or closed twice.
						if (zis != null) {
							try {
								zis.close();
							} catch (Exception exception) {
								bOKuz = false;
							}
						}
						zis = null;
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception exception) {
								bOKuz = false;
							}
						}
						fos = null;
					}
					// Runs even when the copy failed; the file's modification time is then moved
					// 2000 ms later.
					UnzipUtil.applyFileAttributes((FileHeader) fh.get(i), (new File(sFile)));
					(new File(sFile)).setLastModified((new File(sFile)).lastModified() + 2000L);

				}
			} catch (Exception e) {
				// Catches failures outside one entry, such as reading the header list; the
				// remaining entries are skipped.
				if (_bSave) 		CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else				CL_LogRestore.write(3,">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			}
			catch(java.lang.OutOfMemoryError e){
				if (_bSave) 		CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else				CL_LogRestore.write(3,">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			}
			// This extra step is why getCount exceeds getSize by one after a full run.
			m_lCount++;
		}
		// A stop during the loop marks the run failed even if every written entry succeeded.
		if (CL_SaveBackup4.STOP || CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP)
			bOKuz = false;
		Thread.yield();
		return bOKuz;
	}

	/**
	 * Vérifie que le fichier reste dans le dossier de sortie
	 *
	 * @param outFolder
	 * @param sFile
	 * @return
	 */
	private static boolean isInsideFolder(String outFolder, String sFile) {
		try {
			String base = new File(outFolder).getCanonicalPath();
			String target = new File(sFile).getCanonicalPath();
			// The trailing separator keeps "/out2/x" from passing for base "/out"; a target equal
			// to the base itself fails too.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/**
	 * Arrêt du thread de progression
	 *
	 */
	public static boolean close() {

		// Always true; only stopping the progress thread matters.
		boolean bOK = true;

		if (m_ect != null)
			m_ect.stopThread();

		return bOK;
	}

	/**
	 * Raz du compteur
	 * 
	 */
	public static void reset() {
		// Call before a new run, or the old count and an earlier failure carry over; m_lSize is
		// left as is.
		m_lCount = 0;
		bOKuz = true;
	}

	/**
	 * pour afficher la progression
	 * 
	 * @return
	 */
	public static long getCount() {
		return m_lCount;
	}

	/**
	 * pour afficher la progression
	 * 
	 * @return
	 */
	public static long getSize() {
		return m_lSize;
	}

}
