package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File copy to another location
 **/
public class CL_FileSaveCopy4 implements CL_Constants {
	public static long m_lCount=0;
	private static long m_lLenght=0;

	public static void reset() {
		m_lCount=0;
		m_lLenght=0;
	}
	/**
	 * Get the count of file
	 * @return
	 */
	public static long getCount() {
        return m_lCount; 
    }
	/**
	 * get the total Lenght of the copied files
	 * @return
	 */
	public static long getLenght() {
		return m_lLenght;
	}

	/**
	 * Copy all file in the current directory
	 * @param _bb Bean
	 * @param in input
	 * @param out output
	 * @param _bForce true if a force save
	 * @return true if succefull
	 */
	public static boolean copyOneDirectorySaveAll(
			CL_Controller _controller,
			CL_BeanBackup _bb,
			File in, 
			File out, 
			boolean _bForce,
			boolean _bExcludes,
			String _sExcludes,
			boolean _bIncludes,
			String _sIncludes ) {
		// return
		boolean ok=false;

		if (CL_SaveBackup4.STOP) {return false;}

		CL_EvalZipCopySaveThread4 ect=null;
		if (_bForce) {
			ect=new CL_EvalZipCopySaveThread4(
					_controller,
					_bb,
					CL_Translations.translateByID(84, CL_Application.m_sLang)+" : "+_bb.getName());
		} else {
			ect=new CL_EvalZipCopySaveThread4(
					_controller,
					_bb,
					CL_Translations.translateByID(120, CL_Application.m_sLang)+" : "+_bb.getName());
		}
		ect.startThread();

		ok = copyOneDirectorySave(
				_controller,
				_bb,
				in, 
				out, 
				_bForce,
				_bExcludes,
				_sExcludes,
				_bIncludes,
				_sIncludes );

		ect.stopThread();

		return ok;
	}
	/**
	 * Copy all file in the current directory
	 * @param _bb Bean
	 * @param in input
	 * @param out output
	 * @param _bForce true if a force save
	 * @return true if succefull
	 */
	public static boolean copyOneDirectorySave(
			CL_Controller _controller,
			CL_BeanBackup _bb,
			File in, 
			File out, 
			boolean _bForce,
			boolean _bExcludes,
			String _sExcludes,
			boolean _bIncludes,
			String _sIncludes ) {
		// return
		boolean bOK=true;

		if (CL_SaveBackup4.STOP) {return false;}

		File[] childs = in.listFiles();
		if (childs == null) {return bOK;}
		for (int i=0; i<childs.length; i++) {	
			if (childs[i].isHidden()) {continue;}
			if (CL_SaveBackup4.STOP) {continue;}
			if (childs[i].isFile()) {

				bOK = onFileSave(
						childs[i],
						new File(out.getPath()+File.separator+childs[i].getName()),	
						_bForce,
						_bExcludes,
						_sExcludes,
						_bIncludes,
						_sIncludes	) && bOK;
			} 
		}
		return bOK;
	} 
	/**
	 * Lance le threads et sauvegarde les fichiers
	 * @param _bb
	 * @param in
	 * @param out
	 * @param _bForce
	 * @return
	 */
	public static boolean copyDirectorySaveAll(
			CL_Controller _controller,
			CL_BeanBackup _bb,
			File in, 
			File out, 
			boolean _bForce,
			boolean _bExcludes,
			String _sExcludes,
			boolean _bIncludes,
			String _sIncludes,
			boolean _bExcludesDossier,
			String _sExcludesDossier,
			boolean _bIncludesDossier,
			String _sIncludesDossier) {
		// return
		boolean ok=false;
		
		if (CL_SaveBackup4.STOP) {return false;}

		CL_EvalZipCopySaveThread4 ect=null;
		if (_bForce) {
			ect=new CL_EvalZipCopySaveThread4(
					_controller,
					_bb,
					CL_Translations.translateByID(84, CL_Application.m_sLang)+" : "+_bb.getName());
		} else {
			ect=new CL_EvalZipCopySaveThread4(
					_controller,
					_bb,
					CL_Translations.translateByID(120, CL_Application.m_sLang)+" : "+_bb.getName());
		}
		ect.startThread();

		ok = copyDirectorySave(
				in, 
				out, 
				_bForce,
				_bExcludes,
				_sExcludes,
				_bIncludes,
				_sIncludes,
				_bExcludesDossier,
				_sExcludesDossier,
				_bIncludesDossier,
				_sIncludesDossier);

		ect.stopThread();

		return ok;
	}
	/**
	 * Copy the directory and all child directory
	 * @param in input
	 * @param out output
	 * @param _bForce true if a force save
	 * @return true if succefull
	 */
	public static boolean copyDirectorySave(
			File in, 
			File out, 
			boolean _bForce,
			boolean _bExcludes,
			String _sExcludes,
			boolean _bIncludes,
			String _sIncludes,
			boolean _bExcludesDossier,
			String _sExcludesDossier,
			boolean _bIncludesDossier,
			String _sIncludesDossier ) {

		// return
		boolean bOK=true;

		if (CL_SaveBackup4.STOP) {return false;}

		// for the complete disk
		if (in.getParentFile() == null) {
			File[] childs = in.listFiles();
			if (childs == null) {return bOK;}
			for (int i=0; i<childs.length; i++) {	
				if (childs[i].isHidden()) {continue;}

				// next directory
				bOK = copyDirectorySave(
						childs[i], 
						new File(out.getPath()+File.separator+childs[i].getName()), 
						_bForce,
						_bExcludes,
						_sExcludes,
						_bIncludes,
						_sIncludes,
						_bExcludesDossier,
						_sExcludesDossier,
						_bIncludesDossier,
						_sIncludesDossier	) && bOK;
			}
		} else {
			// all directory
			if (in.isDirectory()) {
				// exclude dossier
				if (_bExcludesDossier) {
					String[] s = _sExcludesDossier.split(";");
					for (int i=0; i<s.length; i++) {
						if (in.getName().toLowerCase().equals(s[i].toLowerCase())) {
							return true;
						}
					}	
				}
				// include dossier
				boolean bIncludeDossier=false;
				if (_bIncludesDossier) {
					String[] s = _sIncludesDossier.split(";");
					for (int i=0; i<s.length; i++) {
						if (in.getName().toLowerCase().equals(s[i].toLowerCase())) {
							bIncludeDossier=true;
						}
					}	
					if (!bIncludeDossier) { return true; }	
				}

				// create this directory
				boolean bNewDossier = !out.exists();
				onDirectorySave(in, out);

				File[] childs = in.listFiles();
				if (childs == null) {return bOK;}
				for (int i=0; i<childs.length; i++) {	
					if (childs[i].isHidden()) {continue;}

					// next directory
					if (bIncludeDossier) {
						// sous dossier.
						bOK = copyDirectorySave(
								childs[i], 
								new File(out.getPath()+File.separator+childs[i].getName()), 
								_bForce,
								_bExcludes,
								_sExcludes,
								_bIncludes,
								_sIncludes,
								_bExcludesDossier,
								_sExcludesDossier,
								false,
								_sIncludesDossier	) && bOK;
					} else {

						bOK = copyDirectorySave(
								childs[i], 
								new File(out.getPath()+File.separator+childs[i].getName()), 
								_bForce,
								_bExcludes,
								_sExcludes,
								_bIncludes,
								_sIncludes,
								_bExcludesDossier,
								_sExcludesDossier,
								_bIncludesDossier,
								_sIncludesDossier	) && bOK;
					}
				}
				if (bNewDossier) {out.setLastModified(in.lastModified());}
			} else {
				// Save of the file directory
				bOK = onFileSave(
						in, 
						out,	
						_bForce,
						_bExcludes,
						_sExcludes,
						_bIncludes,
						_sIncludes	) && bOK;

				// Temps that the eventuels threads terminate
				// their current treatment (log and others)
				Thread.yield();
			}

		} // if complete disk

		return bOK;		
	}

	/**
	 * Copy a file to a new destination directory
	 * @param in input
	 * @param out output
	 * @param _bForce true if a force save
	 * @return true if succefull
	 */
	public static boolean copyFileSave(
			File in, 
			File out, 
			boolean _bForce ) {

		// return
		boolean isOK=true;

		// Buffer
		FileInputStream fis  = null;
		FileOutputStream fos = null;

		// stop the process ?
		if (CL_SaveBackup4.STOP) {return false;}

		// the file exist ?
		if (!in.exists()) { 
			CL_LogSave.write(
					3, 
					">>>>>>>>>>>>> "+CL_Translations.translateByID(16, CL_Application.m_sLang)+" "+in.getPath(),
					"",
					"",
					"");
			return false; 
		}

		m_lLenght+=in.length();
		m_lCount++;

		// The destination file doesn't exist yet
		if (!out.exists()) {

			CL_SaveBackup4.m_hasOneNew=true;

			CL_LogSave.write(
					3, 
					CL_Translations.translateByID(29, CL_Application.m_sLang)+" "+
					in.getPath()+" "+
					CL_Translations.translateByID(30, CL_Application.m_sLang)+" "+
					out.getPath()+
					" - "+
					CL_Octet.convert(new Long(in.length()).toString()),
					"[COPY] "+in.getPath(),
					"[TO] "+out.getPath(),
					"");	


		} else {

			// Compare to copy only the new file
			if (
					(in.length() != out.length()) ||
					(in.lastModified() > out.lastModified()) ||
					_bForce) {
				CL_SaveBackup4.m_hasOneNew=true;

				CL_LogSave.write(
						3, 
						CL_Translations.translateByID(29, CL_Application.m_sLang)+" "+
						in.getPath()+" "+
						CL_Translations.translateByID(30, CL_Application.m_sLang)+" "+
						out.getPath()+
						" - "+
						CL_Octet.convert(new Long(in.length()).toString()),
						"[COPY] "+in.getPath(),
						"[TO] "+out.getPath(),
						"");
			} else {
				CL_LogSave.write(
						3, 
						CL_Translations.translateByID(29, CL_Application.m_sLang)+" "+
						in.getPath()+" "+
						CL_Translations.translateByID(30, CL_Application.m_sLang)+" "+
						out.getPath()+
						" - "+
						CL_Octet.convert(new Long(in.length()).toString()),
						"[COPY] "+in.getPath(),
						"[TO] "+out.getPath(),
						"");
				CL_LogSave.write(
						3, 
						CL_Translations.translateByID(36, CL_Application.m_sLang),
						"",
						"",
						"");
				Thread.yield();
				return isOK;
			}
		}

		// Write the file
		try {
			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int i = 0;
			// write the bytes to the destination file
			while ((i = fis.read(buf)) != -1) {
				if (CL_SaveBackup4.STOP) {isOK = false; break;}
				if (CL_RestoreBackupA4.STOP) {isOK = false; break;}
				if (CL_RestoreBackupB4.STOP) {isOK = false; break;}

				fos.write(buf, 0, i);
			}
		} catch (Exception e) {
			isOK = false;
			CL_LogSave.write(
					3, 
					">>>>>>>>>>>>> "+e.getMessage(),
					"",
					"",
					"");
		} finally {
			if (fis != null) {try {fis.close();} catch(Exception e){}}
			fis = null;
			if (fos != null) {try {fos.close();} catch(Exception e){}}
			fos = null;
		}

		// The copi is made
		if (isOK) {out.setLastModified(in.lastModified());}

		// Temps that the eventuels threads terminate
		// their current treatment (log and others)
		Thread.yield();

		return isOK;
	}

	/**
	 * Create the new directory
	 * @param in input
	 * @param out output
	 */
	public static void onDirectorySave(
			File in, 
			File out) {

		// stop the process ?
		if (CL_SaveBackup4.STOP) {return;}

		// Don't save if Temp directory
		try {
			if (
					(out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) && 
					(in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()))) {
				return;
			}
		} catch(IOException e){}

		// Create this directory 
		if (!out.exists()) { 
			out.mkdirs();
			out.setLastModified(in.lastModified());
		}

		// Temps that the eventuels threads terminate
		// their current treatment (log and others)
		Thread.yield();
	}

	/**
	 * Filter the file with the excludes and includes, then copy it
	 * @param in input
	 * @param out output
	 * @param _bForce true if a force save
	 * @return true if succefull
	 */
	public static boolean onFileSave(
			File in, 
			File out, 
			boolean _bForce,
			boolean _bExcludes,
			String _sExcludes,
			boolean _bIncludes,
			String _sIncludes ) {

		// return
		boolean bOK=true;

		// stop the process ?
		if (CL_SaveBackup4.STOP) {return false;}

		// Don't save if Temp directory
		try {
			if ((out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) && 
					(in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()))) {
				return true;
			}
		} catch(IOException e){}

		// Exclude
		if (_bExcludes) {
			String[] s = _sExcludes.split(";");
			for (int i=0; i<s.length; i++) {
				if (s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase())) {
					return true;
				}
			}	
		}

		// Include
		if (_bIncludes) {
			boolean bInclude=false;
			String[] s = _sIncludes.split(";");
			for (int i=0; i<s.length; i++) {
				if (in.getPath().toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude=true;
				}
			}
			if (!bInclude) { return true; }	
		}

		bOK = copyFileSave(
				in, 
				out, 
				_bForce) && bOK;

		// Temps that the eventuels threads terminate
		// their current treatment (log and others)
		Thread.yield();

		return bOK;
	}
}
