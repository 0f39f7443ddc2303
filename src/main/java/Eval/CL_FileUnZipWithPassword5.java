/*
 * Extracts every entry of one zip archive into an output folder, setting the backup's password
 * when the archive is encrypted, and logs each entry to the save or restore log depending on
 * _bSave. unzipFileAll opens the archive into static zf, stores the entry count, may start a
 * progress thread, and calls unzipFile, which depends on zf being set by that earlier call. bOKuz
 * stays false after any failure and m_lCount keeps growing until reset(). Any of the three STOP
 * flags cuts the work short and yields false.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup5;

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
 * Documentation de CL_FileUnZipWithPassword5 Classe chargée de décompresser les
 * zip en gérant les mot de passe
 *
 *
 */
public class CL_FileUnZipWithPassword5 implements CL_Constants {

	/**
	 * Incremented per entry plus once after the loop: 3 entries fully processed give 4 against a
	 * size of 3.
	 */
	public static long m_lCount = 0;
	private static long m_lSize = 0;
	private static CL_EvalUnzipThread5 m_ect = null;
	/**
	 * Set by unzipFileAll, used by unzipFile; static, so only one extraction at a time through
	 * this class.
	 */
	private static ZipFile zf = null;
	private static String m_sZipFile = null;
	/**
	 * Once false it stays false until reset(), so a failed archive also fails later calls.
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
		CL_LogSave.m_sCurrentFileSource5 = "...";
		CL_LogSave.m_sCurrentFileDestination5 = "...";
		CL_LogRestore.m_sCurrentFileSource5 = "...";
		CL_LogRestore.m_sCurrentFileDestination5 = "...";
		try {
			m_sZipFile = zipFile;
			// Encrypted archives get the password; unencrypted ones open without it.
			zf = new ZipFile(zipFile);
			if (zf.isEncrypted())
				zf.setPassword(_bb.getPassword());
			m_lSize = zf.getFileHeaders().size();
			// Without a controller m_ect is not replaced, so it may still hold an earlier call's
			// thread, which close() stops.
			if (_controller != null) {
				if (_bForce)
					m_ect = new CL_EvalUnzipThread5(_controller, _bb,
							CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				else
					m_ect = new CL_EvalUnzipThread5(_controller, _bb,
							CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
			}
			if (_controller != null)
				m_ect.startThread();
			ok = unzipFile(outFolder, _bForce, _bSave);
			if (_controller != null)
				m_ect.stopThread();
		} catch (Exception e) {
			// Errors from opening the archive or from unzipFile arrive here; the archive size and
			// message go to the log and ok turns false.
			if (_bSave) { // save
				// When no file exists at zipFile, File.length() gives 0 and
				// the logged size is the converted "0".
				CL_LogSave.write(4,
						CL_Translations.translateByID(79, CL_Application.m_sLang) + " "
								+ zipFile + " - "
								+ CL_Octet.convert(Long.toString(new File(zipFile).length())),
						"", "", "");
				CL_LogSave.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			} else { // restore
				CL_LogRestore.write(4,
						CL_Translations.translateByID(79, CL_Application.m_sLang) + " "
								+ zipFile + " - "
								+ CL_Octet.convert(Long.toString(new File(zipFile).length())),
						"", "", "");
				CL_LogRestore.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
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
		
		
		// A stop already requested returns false before any folder is created and without changing
		// bOKuz.
		if (CL_SaveBackup5.STOP == true){
			return false;
		}
		if (CL_RestoreBackupA5.STOP == true){
			return false;
		}
		if (CL_RestoreBackupB5.STOP == true){
			return false;
		}
		// The mkdirs result is ignored here; the existence test below decides.
		if (!(new File(outFolder)).exists())
			new File(outFolder).mkdirs();
		// If the folder is still missing, the else branch sets bOKuz false and no entry is
		// extracted.
		if ((new File(outFolder)).exists()) {
			ZipInputStream zis = null;
			try {
				FileOutputStream fos = null;
				List<?> fh = zf.getFileHeaders();
				// Each pass rechecks the STOP flags, so a stop takes effect between entries.
				for (int i = 0; i < fh.size() && (CL_SaveBackup5.STOP == false) && (CL_RestoreBackupA5.STOP == false) && (CL_RestoreBackupB5.STOP == false); i++) {
					m_lCount++;
					String sFile = outFolder + File.separator + ((FileHeader) fh.get(i)).getFileName();
					// Names resolving outside outFolder, such as "../x", are logged by path and
					// skipped, fail the run, and later entries still extract.
					if (!isInsideFolder(outFolder, sFile)) {
						if (_bSave) 		CL_LogSave.write(4, ">>>>>>>>>>>>> " + sFile, "", "", "");
						else				CL_LogRestore.write(4,">>>>>>>>>>>>> " + sFile, "", "", "");
						bOKuz = false;
						continue;
					}
					// Stripping the name and one separator gives the parent: "/out/a/b.txt" has 12
					// characters, 12 - 5 - 1 = 6 keeps "/out/a".
					if (!((new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1)))).exists())
						(new File(sFile.substring(0, sFile.length() - new File(sFile).getName().length() - 1))).mkdirs();
					if (_bSave) { // save
						CL_LogSave.write(4,
								CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + (new File(sFile)).getPath()
										+ " - " + CL_Octet.convert(Long.toString(((FileHeader) fh.get(i)).getCompressedSize())),
								"[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					} else { // restore
						CL_LogRestore.write(4,
								CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + (new File(sFile)).getPath()
										+ " - " + CL_Octet.convert(Long.toString(((FileHeader) fh.get(i)).getCompressedSize())),
								"[UNZIPc] " + sFile, "[FROM] " + m_sZipFile, "");
					}
					// An error here only affects this entry: it is logged, bOKuz goes false, and
					// extraction continues.
					try {
						byte[] buffer = new byte[1024];
						zis = zf.getInputStream((FileHeader) fh.get(i));
						fos = new FileOutputStream(sFile);
						// 1 KB copy loop; a STOP while copying leaves the file partly written.
						for (int len; (len = zis.read(buffer)) > 0 && (CL_SaveBackup5.STOP == false) && (CL_RestoreBackupA5.STOP == false)
								&& (CL_RestoreBackupB5.STOP == false);)
							fos.write(buffer, 0, len);
					} catch (Exception e1) {
						if (_bSave) 		CL_LogSave.write(4, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
						else				CL_LogRestore.write(4,">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
						bOKuz = false;
					}
					catch(java.lang.OutOfMemoryError e){
						if (_bSave) 		CL_LogSave.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						else				CL_LogRestore.write(4,">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOKuz = false;
					}
					finally {
						// Closing and nulling both streams each pass keeps a failed entry's stream
						// from being reused or closed again.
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
					// Applied even when the copy failed; the modification time is then pushed 2000
					// ms later.
					UnzipUtil.applyFileAttributes((FileHeader) fh.get(i), (new File(sFile)));
					(new File(sFile)).setLastModified((new File(sFile)).lastModified() + 2000L);

				}
			} catch (Exception e) {
				// Failures outside one entry, such as reading the header list, abandon the
				// remaining entries.
				if (_bSave) 		CL_LogSave.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else				CL_LogRestore.write(4,">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			}
			catch(java.lang.OutOfMemoryError e){
				if (_bSave) 		CL_LogSave.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				else				CL_LogRestore.write(4,">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOKuz = false;
			}
			// Makes getCount one above getSize after a complete run.
			m_lCount++;
		} else
			bOKuz = false;
		// A stop mid-loop fails the run even if every written entry succeeded.
		if (CL_SaveBackup5.STOP || CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP)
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
			// The added separator stops "/out2/x" matching base "/out"; a target equal to the base
			// also fails.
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

		// Always true; the call exists to stop the progress thread.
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
		// Needed before each new run, else the count and an old failure carry over; m_lSize is not
		// cleared.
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
