/*
 * Prunes a destination tree so it matches a source tree and the configured filters, deleting
 * through CL_FileDelete5. clearAll blanks the set-5 log fields, runs a CL_EvalClearThread5 around
 * the walk and calls clearFileFirst, which pairs each visible destination child with the
 * same-named path under the source. clearFile recurses through directories, dropping folders by
 * the exclude or include lists, then finishes each folder with onDirectoryClear and each file with
 * onFileClear. A raised STOP flag makes each step return false at once, and m_lCount tallies files
 * that reach the filters until reset is called.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup5;

import java.io.File;
import java.io.IOException;

public class CL_FileClear5 {

	/**
	 * Files that passed the STOP and Temp checks in onFileClear since the last reset; static, so
	 * shared by every caller.
	 */
	private static long m_lCount = 0;

	public static void reset() {
		m_lCount = 0;
	}


	public static long getCount() {
		return m_lCount;
	}


	public static boolean clearAll(CL_Controller _controller, CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		CL_LogSave.m_sCurrentFileSource5 = "...";
		CL_LogSave.m_sCurrentFileDestination5 = "...";
		CL_LogRestore.m_sCurrentFileSource5 = "...";
		CL_LogRestore.m_sCurrentFileDestination5 = "...";

		CL_EvalClearThread5 edt = new CL_EvalClearThread5(_controller, _out, CL_Translations.translateByID(93, CL_Application.m_sLang) + " : " + _out.getName());
			edt.startThread();
				// edt is started before the walk and stopped after clearFileFirst returns, so it
				// runs for the whole walk.
				boolean ok = clearFileFirst(_bb, _in, _out, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
			edt.stopThread();
			return ok;
	}


	public static boolean clearFileFirst(CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
	    boolean bOK = true;

	    if(CL_SaveBackup5.STOP) {
			return false;
		}

		if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP) {
			return false;
		}

		File[] childs = _out.listFiles();
		if(childs != null) {
			for (int i=0 ; i<childs.length ; i++) {
				// Calling clearFile before && keeps the loop going after a failure, so every
				// visible child is handled and bOK ends false if any one failed.
				if(!childs[i].isHidden()) bOK = clearFile(_bb, new File(_in.getPath() + File.separator + childs[i].getName()), new File(_out.getPath() + File.separator + childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
			}
		}

		return bOK;
	}


	public static boolean clearFile(CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
	    boolean bOK = true;

	    if(CL_SaveBackup5.STOP) {
			return false;
		}

		if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP) {
			return false;
		}

	    if(_out.isDirectory()) {

			if(_bExcludesDossier) {
				String[] s = _sExcludesDossier.split(";");
				for (int i=0 ; i<s.length ; i++) {
					// Folder excludes compare the whole name ignoring case, so "cache" drops
					// "Cache" but not "cache2"; the whole folder is deleted and the result is
					// whether it is now gone.
					if(_out.getName().toLowerCase().equals(s[i].toLowerCase())) {
						if(_out.exists()) CL_FileDelete5.deleteFile(_out);
						return !_out.exists();
					}
				}
			}

			boolean bIncludeDossier = false;
			if(_bIncludesDossier) {
				String[] s = _sIncludesDossier.split(";");
				for (int i=0 ; i<s.length ; i++) {
					if(_out.getName().toLowerCase().equals(s[i].toLowerCase())) {
						bIncludeDossier = true;
					}
				}
				// With folder includes on, a folder whose name is not listed is deleted outright,
				// contents included.
				if(!bIncludeDossier) {
					if(_out.exists()) CL_FileDelete5.deleteFile(_out);
					return !_out.exists();
				}
			}

			File[] childs = _out.listFiles();
			if(childs != null) {
				for (int i=0 ; i<childs.length ; i++) {
					if(!childs[i].isHidden()) {
						if(bIncludeDossier) {
							// Inside a listed folder the include flag is passed as false, so its
							// subfolders are kept without being listed themselves, while excludes
							// still apply.
							bOK = clearFile(_bb, new File(_in.getPath() + File.separator + childs[i].getName()), new File(_out.getPath() + File.separator + childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
						} else {
							bOK = clearFile(_bb, new File(_in.getPath() + File.separator + childs[i].getName()), new File(_out.getPath() + File.separator + childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
						}
					}
				}
			}

	    	bOK = onDirectoryClear(_in, _out) && bOK;

	    } else {

			bOK = onFileClear(_in, _out, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
	    	Thread.yield();

	    }

	    return bOK;
	}


	public static boolean onDirectoryClear(File _in, File _out) {

		if(CL_SaveBackup5.STOP) {
			return false;
		}

		if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP) {
			return false;
		}

		try {
			// Paths are made canonical, slash-normalised and lowercased so that a pair lying under
			// ./Temp, resolved from the working directory, is left alone; if canonicalisation
			// throws, the check is skipped and clearing goes on.
			if(_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())
			&& _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) return true;
		} catch (IOException e) {
		}

		// A destination entry whose source counterpart is missing is removed, so the destination
		// mirrors the source.
		if(_out.exists() && !_in.exists()) {

			CL_FileDelete5.deleteFile(_out);

		}

		Thread.yield();

		// True when source and destination agree, both present or both gone; false if the delete
		// left the destination behind or the source exists with no destination.
		if((!_out.exists() && !_in.exists()) || (_out.exists() && _in.exists())) {

		    return true;

		} else return false;
	}


	public static boolean onFileClear(File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {

		if(CL_SaveBackup5.STOP) {
			return false;
		}

		if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP) {
			return false;
		}

		try {
			if(_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())
			&& _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) return true;
		} catch (IOException e) {
		}

		m_lCount ++;

		if(_bExcludes) {
			String[] s = _sExcludes.split(";");
			// Entries with no text are skipped, since endsWith("") would match every name and
			// delete each file.
			for (int i=0 ; i<s.length ; i++) {
				// File excludes match the end of the name, so ".tmp" removes "a.tmp".
				if(s[i].length() > 0 && _out.getName().toLowerCase().endsWith(s[i].toLowerCase())) {
					if(_out.exists()) CL_FileDelete5.deleteFile(_out);
					return !_out.exists();
				}
			}
		}

		if(_bIncludes) {
			boolean bInclude = false;
			String[] s = _sIncludes.split(";");
			for (int i=0 ; i<s.length ; i++) {
				// Includes match the end of the whole path, not just the name, ignoring case: with
				// ".txt", "/b/a.TXT" is kept and "/b/a.doc" deleted; an empty entry, like the
				// first in ";.txt", matches every path.
				if(_out.getPath().toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;
				}
			}
			if(!bInclude) {
				if(_out.exists()) CL_FileDelete5.deleteFile(_out);
				return !_out.exists();
			}
		}

		// The same mirror rule as in onDirectoryClear, applied only to files that survived the
		// filters.
		if(_out.exists() && !_in.exists()) {

			CL_FileDelete5.deleteFile(_out);

		}

		Thread.yield();

		if((!_out.exists() && !_in.exists()) || (_out.exists() && _in.exists())) {

		    return true;

		} else return false;
	}

}
