/*
 * Copies files and folder trees from a source into a backup destination, skipping files that look
 * unchanged unless forced, and filtering files by name ending and folders by exact name. The two
 * "All" entry points start a CL_EvalZipCopySaveThread5 labelled with a translated text and the
 * backup name, run the matching copy, then stop that thread. Folders flow through
 * copyDirectorySave and onDirectorySave, and files through onFileSave into copyFileSave, which
 * adds to the static counters that reset clears. Every step returns early once CL_SaveBackup5.STOP
 * is set, and byte copying also halts on either restore STOP flag.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup5;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CL_FileSaveCopy5 implements CL_Constants {
	
	// ################################################
	
		public static long m_lCount = 0; 
	
	// ################################################
		
		private static long m_lLenght = 0;
	
	// ################################################
		
		public static void reset() {
			// Call before a new run; otherwise both counters keep adding to the previous run's
			// totals.
			m_lCount = 0;
			m_lLenght = 0;
		}
		
	// ################################################
		
		public static long getCount() {
			return m_lCount;
		}
		
		public static long getLenght() {
			return m_lLenght;
		}
		
	// ################################################
	
	public static boolean copyOneDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		boolean ok = false;
		
		if (CL_SaveBackup5.STOP) return false;
		
		CL_EvalZipCopySaveThread5 ect = null; 
		
		// The label uses text ID 84 when copying is forced and text ID 120 otherwise, followed by
		// the backup name.
		if (_bForce)
			ect = new CL_EvalZipCopySaveThread5(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : "+ _bb.getName());
		else
			ect = new CL_EvalZipCopySaveThread5(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : "+ _bb.getName());
		ect.startThread();
		
		ok = copyOneDirectorySave(_controller, _bb, in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
			
		ect.stopThread();

		return ok;
	}
	
	// ################################################
		
		public static boolean copyOneDirectorySave(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
			boolean bOK = true;
	
			if (CL_SaveBackup5.STOP) return false;
			
			// Only the direct, non-hidden files of this folder are copied; subfolders are ignored
			// and no folder filter applies. The destination folder is not created here, so if it
			// is missing each file copy fails and is logged.
			File[] childs = in.listFiles();
			
			if (childs != null) {
				for(int i=0; i<childs.length; i++) {
					if (!childs[i].isHidden()) {
						// After STOP is set, the remaining children are skipped and bOK keeps the
						// value gathered so far.
						if (!CL_SaveBackup5.STOP)
							if (childs[i].isFile()) {
								// The copy is evaluated before "&& bOK", so every file is still
								// tried after an earlier failure, and any single failure makes the
								// result false.
								bOK = onFileSave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK; 
							}
					}
				}
			}
			
			return bOK;
		}

	// ################################################
		
	public static boolean copyDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		boolean ok = false;
		
		if (CL_SaveBackup5.STOP) return false;
		
		CL_EvalZipCopySaveThread5 ect = null; 
		
		if (_bForce)
			ect = new CL_EvalZipCopySaveThread5(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : "+ _bb.getName());
		else
			ect = new CL_EvalZipCopySaveThread5(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : "+ _bb.getName());
		ect.startThread();
		
		ok = copyDirectorySave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
			
		ect.stopThread();

		return ok;
	}
	
	// ################################################
		
		public static boolean copyDirectorySave(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
			boolean bOK = true;
	
			if (CL_SaveBackup5.STOP) return false;
			
			// Si on commence par la racine
			// On copie ses enfants sans appliquer les filtres de dossier à la racine elle-même
			if (in.getParentFile() == null) {
				File[] childs = in.listFiles();
				
				if (childs != null) {
					for(int i=0; i<childs.length; i++) {
						if (!childs[i].isHidden()) {
							bOK = copyDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
						}
					}
				}
				
				return bOK;
			}
			
			if (in.isDirectory()) {
				// Si le dossier est ajouté a la liste --> Exclude
				if (_bExcludesDossier) {
					// Folder exclusion compares the whole folder name, ignoring case: with
					// "cache;tmp", a folder named "Cache" is skipped at any depth. A skipped
					// folder counts as success.
					String[] s = _sExcludesDossier.split(";");
					
					for(int i=0; i<s.length; i++) {
						if (in.getName().toLowerCase().equals(s[i].toLowerCase())) {
							return true;
						}
					}
				}
				
				// Include
				boolean bIncludeDossier = false;
				// Once a folder's name is in the include list, its children are recursed with the
				// include flag off, so their subfolders no longer need to match, although
				// exclusion still applies. With "Docs", the folder "Docs" is copied with all of
				// its subfolders, while a sibling "Music" is skipped.
				if (_bIncludesDossier) {
					String[] s = _sIncludesDossier.split(";");
					
					for(int i=0; i<s.length; i++) {
						if (in.getName().toLowerCase().equals(s[i].toLowerCase())) {
							bIncludeDossier = true;
						}
					}
					
					// Si include et dossier pas ajouté à la liste --> Exclude
					if (!bIncludeDossier) return true;
				}
		
				// This must be read before onDirectorySave creates the folder. Then only newly
				// created folders get the source time back after their children are written, since
				// adding entries changes a folder's modification time.
				boolean bNewDossier = !out.exists();
				onDirectorySave(in, out);
		
				File[] childs = in.listFiles();
				
				if (childs != null) {
					for(int i=0; i<childs.length; i++) {
						if (!childs[i].isHidden()) {
							if (bIncludeDossier) {
								bOK = copyDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
							} else {
								bOK = copyDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
							}
						}
					}
				}
				
				if (bNewDossier) out.setLastModified(in.lastModified());
				
				return bOK;
			}
			else {
				// Files reached during the tree walk pass through onFileSave, so the file include
				// and exclude filters apply to them.
				bOK = onFileSave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
			}
			
			Thread.yield();
			
			return bOK;
		}

	// ################################################
	
	public static boolean copyFileSave(File in, File out, boolean _bForce) {
		boolean isOK = true;
		
		if (CL_SaveBackup5.STOP) return false;

		// A missing source is logged and reported as a failure without touching the counters.
		if (!in.exists()) {
			CL_LogSave.write(4, ">>>>>>>>>>>>> " + CL_Translations.translateByID(16, CL_Application.m_sLang) + " " + in.getPath(), "", "", "");
			return false;
		}
		m_lLenght += in.length();
		m_lCount++;
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		if (out.exists()) {
			// The copy is skipped when the lengths are equal, the source is not newer and copying
			// is not forced. For example, a 1000-byte source at time 100 with a 1000-byte backup
			// at time 100 is skipped, but a source at time 101 is copied.
			if (in.length() == out.length() && in.lastModified() <= out.lastModified() && !_bForce) {
				CL_LogSave.write(4, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath() + " - " + CL_Octet.convert(""+in.length()), "[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");
				CL_LogSave.write(4, CL_Translations.translateByID(36, CL_Application.m_sLang), "", "", "");
			}
			else {
				
				// The flag is raised before copying begins, so it stays set even if the copy then
				// fails.
				CL_SaveBackup5.m_hasOneNew = true;
						
				CL_LogSave.write(4, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath() + " - " + CL_Octet.convert(""+in.length()), "[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");
				try {
					fis = new FileInputStream(in);
					fos = new FileOutputStream(out);
					byte[] buf = new byte[1024];
					int i=0;
					// The loop ends either at end of file, where i is -1, or when a STOP flag is
					// raised mid-file. The check on the next line turns the stopped case into a
					// failure, leaving a partly written destination.
					while( (i = fis.read(buf)) != -1 && !CL_SaveBackup5.STOP && !CL_RestoreBackupA5.STOP && !CL_RestoreBackupB5.STOP ) {
						fos.write(buf, 0, i);
					} 
					if (i != -1) isOK = false;
				}
				catch (Exception e) {
					isOK = false;
					CL_LogSave.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {}
					}
					fis = null;
					
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {}
					}
					fos = null;
				}
				
				// The source time is copied only after a full copy, so the same file passes the
				// unchanged test on the next run.
				if (isOK) out.setLastModified(in.lastModified());
			}
		}
		else {
			
			// When no destination exists, the file is always copied, whatever the force flag says.
			CL_SaveBackup5.m_hasOneNew = true;
			
			CL_LogSave.write(4, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath() + " - " + CL_Octet.convert(""+in.length()), "[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");
			try {
				fis = new FileInputStream(in);
				fos = new FileOutputStream(out);
				byte[] buf = new byte[1024];
				int i=0;
				while( (i = fis.read(buf)) != -1 && !CL_SaveBackup5.STOP && !CL_RestoreBackupA5.STOP && !CL_RestoreBackupB5.STOP ) {
					fos.write(buf, 0, i);
				} 
				if (i != -1) isOK = false;
			}
			catch (Exception e) {
				isOK = false;
				CL_LogSave.write(4, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {}
				}
				fis = null;
				
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {}
				}
				fos = null;
			}
		
			if (isOK) out.setLastModified(in.lastModified());
		}
		
		Thread.yield();
		
		return isOK;
	}

	// ################################################
	
	public static void onDirectorySave(File in, File out) {
		if (CL_SaveBackup5.STOP) return;

		// Both canonical paths are lower-cased and use forward slashes before testing whether they
		// lie under ./Temp in the working directory. If both do, nothing is created. An
		// IOException here is ignored and creation goes ahead.
		try {
			// Si la source et la destination sont toutes deux dans le repertoire temporaire
			if (
					(
							out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())
								&&
							in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())
					)
			) {
				return;
			}
		} catch (IOException e) {}
		
		// Existing folders are left as they are. A new folder is created with its parents and
		// given the source time, which copyDirectorySave sets again after the children are copied.
		if (!out.exists()) {
			out.mkdirs();
			out.setLastModified(in.lastModified());
		}
		
		Thread.yield();
	}
	
	// ################################################
		
	public static boolean onFileSave(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		boolean bOK = true;

		if (CL_SaveBackup5.STOP) return false;
		
		try {
			// Si la source et la destination sont toutes deux dans le repertoire temporaire
			if (
					(
							out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())
								&&
							in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())
					)
			) {
				return true;
			}
		} catch (IOException e) {}
		
		// Exclusion tests the end of the file name, ignoring case, and skips empty entries, so
		// "tmp;;bak" works. "tmp" excludes "a.TMP", and an excluded file counts as success.
		if (_bExcludes) {
			String[] s = _sExcludes.split(";");
			
			for(int i=0; i<s.length; i++) {
				if (s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase())) {
					return true;
				}
			}
		}
		
		// Inclusion tests the end of the whole path and does not skip empty entries, so an empty
		// entry such as a trailing ";" matches every file. Files that match no entry are skipped
		// as success.
		if (_bIncludes) {
			boolean bInclude = false;
			
			String[] s = _sIncludes.split(";");
			
			for(int i=0; i<s.length; i++) {
				if (in.getPath().toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;
				}
			}
			
			if (!bInclude) return true;
		}
		
		
		bOK = copyFileSave(in, out, _bForce) && bOK;

		Thread.yield();
		
		return bOK;
	}
	
	// ################################################

}
