/*
 * Adds files to an AES-encrypted, password-protected zip archive through zip4j, walking folder
 * trees with name-based include and exclude filters. initialize must run first: it stores the base
 * directory and archive path, builds the ZipFile and ZipParameters held in static fields, and
 * starts a progress thread. The walking methods pass each surviving file to addFile, which sets
 * the file's folder inside the archive and appends it; addOneFile appends a file without setting
 * that folder. m_lCount tallies files handed to zip4j across calls until reset, and close stops
 * the progress thread.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Octet;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class CL_FileZipWithPassword4 {
	
	/**
	 * Archive and settings shared by every add call; both stay null until initialize reaches them,
	 * and addFile rewrites the root folder in zipParameters for each file.
	 */
	private static ZipFile zf = null;
	private static ZipParameters zipParameters = null;
	
	/**
	 * Number of files handed to zip4j, counted whether the add succeeded or failed; it returns to
	 * zero only through reset.
	 */
	public static long m_lCount = 0;
	
	/**
	 * Base directory, ending in '/' once initialize has run; addFile cuts each file's in-archive
	 * folder out of its path relative to this value.
	 */
	private static String m_sBaseDirectory = null;
	private static String m_sZipFile = null;
	
	/**
	 * Progress thread started by initialize and stopped by close.
	 */
	private static CL_EvalZipCopySaveThread4 m_ect = null;
	
	public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb, boolean _bForce, String _sPathZip,
			String _sBaseDirectory, int _iLevel) {
		boolean bOK = true;
		
		CL_LogSave.m_sCurrentFileSource4 = "...";
		CL_LogSave.m_sCurrentFileDestination4 = "...";
		
		CL_LogRestore.m_sCurrentFileSource4 = "...";
		CL_LogRestore.m_sCurrentFileDestination4 = "...";
		
		CL_FileZipWithPassword4.m_sBaseDirectory = _sBaseDirectory;
		// The trailing slash matters: addFile starts the in-archive folder at index length-1 of
		// this string, which must be that slash.
		if (!CL_FileZipWithPassword4.m_sBaseDirectory.endsWith("/"))
			CL_FileZipWithPassword4.m_sBaseDirectory += "/";
		
		try {
			m_sZipFile = _sPathZip;
			zf = new ZipFile(_sPathZip);
			
			zipParameters = new ZipParameters();
			zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipParameters.setEncryptFiles(true);
			zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

			// Encoding 0, 1 and 2 select 128, 192 and 256-bit AES; any other value leaves the key
			// strength as ZipParameters already holds it.
			if (_bb.getEncoding() == 0)
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);
			else if (_bb.getEncoding() == 1)
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_192);
			else if (_bb.getEncoding() == 2)
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

			zipParameters.setPassword(_bb.getPassword());

			// The two branches differ only in the translated label chosen by _bForce, which is
			// followed by the backup name in the thread's title.
			if (_bForce)
				m_ect = new CL_EvalZipCopySaveThread4(_controller, _bb,
						CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
			else
				m_ect = new CL_EvalZipCopySaveThread4(_controller, _bb,
						CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
			m_ect.startThread();

		} catch (Exception e) {
			CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			bOK = false;
		}
		return bOK;
	}
	
	/**
	 * Visits each non-hidden entry directly under in; files here reach addFile without any folder
	 * filtering, while subfolders go through zipDirectory with the folder include list still
	 * active.
	 */
	public static boolean zipDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
										  boolean _bExcludesDossier, String _sExcludesDossier, 
										  boolean _bIncludesDossier, String _sIncludesDossier) {
		boolean bOK = true;
	    // A null listing, as for a non-folder or an unreadable one, yields true with nothing
	    // added.
	    File[] childs = in.listFiles();
	    if (childs != null) {
        	for (int i = 0; i < childs.length; i++) {
	    		// The call comes before && bOK so every child is still visited after a failure;
	    		// one false child makes the whole result false.
	    		if (!childs[i].isHidden())
	    			bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, 
	    					_bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
        	}
	    } else
	    	return bOK;
	    return bOK;
	}

	/**
	 * Recursively adds a file or a folder tree. Folder names, not paths, are compared whole and
	 * case-insensitively with the ';'-separated lists; an excluded folder is skipped with true,
	 * and the exclude list is checked again at every depth.
	 */
	public static boolean zipDirectory(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		boolean bOK = true;

		if (in.isHidden()) return bOK;

		if (in.isDirectory()) {
			if (_bExcludesDossier) {
				String[] s = _sExcludesDossier.split(";");
				for (int i = 0; i < s.length; i++) {
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
						return true;
				}
			}
			// The subfolders of an included folder are visited with the include list off, so they
			// are kept whatever their own names.
			if (_bIncludesDossier) {
				boolean bIncludeDossier = false;
				String[] s = _sIncludesDossier.split(";");
				for (int i = 0; i < s.length; i++) {
					if (in.getName().toLowerCase().equals(s[i].toLowerCase())) {
						bIncludeDossier = true;
						break;
					}
				}
				if (!bIncludeDossier)
					return true;
			}
			File[] childs = in.listFiles();
			if (childs != null) {
				for (int i = 0; i < childs.length; i++) {
					if (!childs[i].isHidden())
						bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes,
								_bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
				}
			} else
				return bOK;
			return bOK;
		}

		bOK = addFile(in.getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
		// Gives other threads, such as the progress thread, a chance to run between files.
		Thread.yield();

		return bOK;
	}
	
	/**
	 * Adds only the regular, non-hidden files directly inside in, without descending; the folder
	 * filter arguments are accepted but never consulted.
	 */
	public static boolean zipOneDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, 
											 String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, 
											 boolean _bIncludesDossier, String _sIncludesDossier) 
	{
		boolean bOK = true;

	    File[] childs = in.listFiles();
	    if (childs != null) {
	    	for (int i = 0; i < childs.length; i++) {
	    		if (!childs[i].isHidden() && childs[i].isFile())
	    			bOK = addFile(childs[i].getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
	    	}
	    } else
	    	return bOK;
	    
		return bOK;
	}

	/**
	 * Appends one file under its folder relative to the base directory. Hidden files are skipped
	 * with true; a set STOP flag on any of the three backup classes makes it return false before
	 * anything is added.
	 */
	public static boolean addFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		boolean bOK = true;

		if (new File(_sPath).isHidden())
			return bOK;

		if (CL_SaveBackup4.STOP || CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP)
			return false;

		// Excludes are checked before includes, so a path matching both is skipped. Matching is a
		// case-insensitive suffix test on the whole path. An empty include entry (e.g. from ";;")
		// matches every path.
		if (_bExcludes) {
			String[] s = _sExcludes.split(";");
			for (int i = 0; i < s.length; i++) {
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
			}
		}

		if (_bIncludes) {
			boolean bInclude = false;
			String[] s = _sIncludes.split(";");
			for (int i = 0; i < s.length; i++) {
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;
					break;
				}
			}
			if (bInclude) {
				CL_LogSave.write(3,
						CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""),
						"[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");

				try {
					// Keep the file's folder relative to the base directory inside the archive
					if (new File(m_sBaseDirectory).getParentFile() == null)
						zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") - 1), _sPath.length() - new File(_sPath).getName().length()));
					else
						zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length() - 1, _sPath.length() - new File(_sPath).getName().length()));
					zf.addFile(new File(_sPath), zipParameters);
				} catch (Exception e) {
					CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				} catch (java.lang.OutOfMemoryError e) {
					CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				}
				m_lCount++;
			}
		} else {
			CL_LogSave.write(3,
					CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""),
					"[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");

			try {
				// Example: base '/home/u/docs/' and path '/home/u/docs/a/b.txt' give substring(12,
				// 15) = '/a/', and a file directly in the base gives '/'. When the base has no
				// parent, as with '/', the start is max(0, 0-1) = 0, so '/a/b.txt' gives '/a/'.
				if (new File(m_sBaseDirectory).getParentFile() == null)
					zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") - 1), _sPath.length() - new File(_sPath).getName().length()));
				else
					zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length() - 1, _sPath.length() - new File(_sPath).getName().length()));
				zf.addFile(new File(_sPath), zipParameters);
			} catch (Exception e) {
				CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;
			} catch (java.lang.OutOfMemoryError e) {
				CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;
			}
			// Counted even when zip4j threw, so m_lCount reflects attempts rather than successes.
			m_lCount++;
		}
		
		Thread.yield();

		return bOK;
	}
	
	/**
	 * Same stop check, filtering and logging as addFile, but with no hidden check and no root
	 * folder step, so the entry is placed under whatever root folder zipParameters holds at that
	 * moment.
	 */
	public static boolean addOneFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		boolean bOK = true;

		if (CL_SaveBackup4.STOP || CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP) return false;

		if (_bExcludes) {
			String[] s = _sExcludes.split(";");
			for (int i = 0; i < s.length; i++) {
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
			}
		}

		if (_bIncludes) {
			boolean bInclude = false;
			String[] s = _sIncludes.split(";");
			for (int i = 0; i < s.length; i++) {
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;
					break;
				}
			}
			if (bInclude) {
				CL_LogSave.write(3,
						CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""),
						"[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");

				try {
					zf.addFile(new File(_sPath), zipParameters);
				} catch (Exception e) {
					CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				} catch (java.lang.OutOfMemoryError e) {
					CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				}
				m_lCount++;
			}
		} else {
			CL_LogSave.write(3,
					CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""),
					"[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");

			try {
				zf.addFile(new File(_sPath), zipParameters);
			} catch (Exception e) {
				CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;
			} catch (java.lang.OutOfMemoryError e) {
				CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;
			}
			m_lCount++;
		}
		
		Thread.yield();

		return bOK;
	}

	/**
	 * Stops the progress thread only; it returns true in every case and leaves zf and
	 * zipParameters set.
	 */
	public static boolean close() {
		boolean bOK = true;

		if (m_ect != null)
			m_ect.stopThread();
		return bOK;
	}
	
	/**
	 * The counter is static, so it carries over from one run to the next unless reset is called.
	 */
	public static void reset() {
		m_lCount = 0;
	}
	
	public static long getCount() {
		return m_lCount;
	}

}
