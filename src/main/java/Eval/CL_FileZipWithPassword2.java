package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Octet;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Description
 * Class permettant de creer et remplir un fichier ZIP avec un password
 * 
 * 
 */
public class CL_FileZipWithPassword2
{

	/** ZipFile . */
	private static ZipFile zf = null;
	
	/** ZipParameters . */
	private static ZipParameters zipParameters = null;
	
	/** Nombre total de fichier */	
	public static long m_lCount = 0;

	/** Directory de base. */
	private static String m_sBaseDirectory = null;
	
	/** Chemin du zip. */
	private static String m_sZipFile = null;
	
	/**  Thread d'evaluation . */
	private static CL_EvalZipCopySaveThread2 m_ect = null;
	
	/** Prepare le zip chiffre et lance le thread d'evaluation.  */
	public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb, boolean _bForce, String _sPathZip, String _sBaseDirectory, int _iLevel)
	{
		boolean bOK = true;
		
		// Resets the current source and destination shown for both save and restore before a new
		// run.
		CL_LogSave.m_sCurrentFileSource2 = "...";
		CL_LogSave.m_sCurrentFileDestination2 = "...";
					
		CL_LogRestore.m_sCurrentFileSource2 = "...";
		CL_LogRestore.m_sCurrentFileDestination2 = "...";
		
		m_sBaseDirectory = _sBaseDirectory;
		// The trailing slash is needed by the root folder computation in addFile, which assumes
		// the last character of the base is a separator.
		if (!m_sBaseDirectory.endsWith("/")) {m_sBaseDirectory += "/";}
		
		try
		{
			m_sZipFile = _sPathZip;			
			zf = new ZipFile(_sPathZip);
			
			zipParameters = new ZipParameters();
			zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			zipParameters.setEncryptFiles(true);
			zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

			// No key strength is set for encoding values other than 0, 1 or 2.
			if (_bb.getEncoding() == 0)
			{
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);
			}
			else if (_bb.getEncoding() == 1)
			{
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_192);
			}
			else if (_bb.getEncoding() == 2)
			{
				zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			}			
			zipParameters.setPassword(_bb.getPassword());
			
			// _bForce only chooses the title text given to the evaluation thread.
			if (_bForce)
			{				
				m_ect = new CL_EvalZipCopySaveThread2(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " +  _bb.getName());
			}
			else
			{
				m_ect = new CL_EvalZipCopySaveThread2(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " +  _bb.getName());
			}
			// The thread runs until close() stops it.
			m_ect.startThread();			
		}
		catch (Exception e)
		{
			CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");

			bOK = false;
		}
		return bOK;
	}
	
	/**
	 * ajouter tous les files et tous les dossiers a partir de cette origine
	 * 
	 * @param in
	 * @param _bExcludes
	 * @param _sExcludes
	 * @param _bIncludes
	 * @param _sIncludes
	 * @param _bExcludesDossier
	 * @param _sExcludesDossier
	 * @param _bIncludesDossier
	 * @param _sIncludesDossier
	 * @return
	 */
	public static boolean zipDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
	
		// listFiles returns null when in is not a readable directory; the method then returns
		// true.
		File[] childs = in.listFiles();

		if (childs != null)
		{
			for (int i = 0; i < childs.length; i++)
			{		
				if (!childs[i].isHidden())
				{
					// The recursive call comes before "&& bOK" so that an earlier failure does not
					// short-circuit and skip the remaining children.
					bOK = (zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK);
				}
			}
		}
		return bOK;
	}
	
	/**
	 * ajouter tous les files et tous les dossiers a partir de cette origine
	 * 
	 * @param in
	 * @param _bExcludes
	 * @param _sExcludes
	 * @param _bIncludes
	 * @param _sIncludes
	 * @param _bExcludesDossier
	 * @param _sExcludesDossier
	 * @param _bIncludesDossier
	 * @param _sIncludesDossier
	 * @return
	 */
	public static boolean zipDirectory(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
		
		if (in.isHidden())
		{
			return bOK;
		}
		if (in.isDirectory())
		{
			if (_bExcludesDossier)
			{
				// Folders are excluded by exact name, ignoring case. Files are excluded when the
				// full path ends with an entry.
				String s[] = _sExcludesDossier.split(";");
				
				for (int i = 0; i < s.length; i++)
				{
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						// A skipped folder is not a failure, so true is returned.
						return true;
					}
				}	
			}

			// Subfolders of an included folder are visited with this filter off, so they are kept
			// whatever their own names.
			if (_bIncludesDossier)
			{
				boolean bIncludeDossier = false;
				
				String s[] = _sIncludesDossier.split(";");
				
				for (int i = 0; i < s.length; i++)
				{
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						bIncludeDossier = true;
					}
				}	
				if (!bIncludeDossier)
				{
					return true;
				}
			}

			File[] childs = in.listFiles();

			if (childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{	
					if (!childs[i].isHidden())
					{
						bOK = (zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK);
					}
				}
			}			
		}
		else
		{		
			bOK = (addFile(in.getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK);
			// Yields after each file so other threads, such as the evaluation thread, get time to
			// run.
			Thread.yield();
		}
		
		return bOK;
	}	

	/**
	 * ajouter tous les fichiers SANS les dossiers de cette origine
	 * 
	 * @param in
	 * @param _bExcludes
	 * @param _sExcludes
	 * @param _bIncludes
	 * @param _sIncludes
	 * @param _bExcludesDossier
	 * @param _sExcludesDossier
	 * @param _bIncludesDossier
	 * @param _sIncludesDossier
	 * @return
	 */
	public static boolean zipOneDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
	
		File[] childs = in.listFiles();

		if (childs != null)
		{
			for (int i = 0; i < childs.length; i++)
			{		
				// Only direct child files are added, and the folder filters are not applied.
				if (!childs[i].isHidden() && childs[i].isFile())
				{
					bOK = (addFile(childs[i].getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK);
				}
			}
		}
		return bOK;
	}	
	
	/**
	 * ajouter un fichier
	 * 
	 * @param _sPath
	 * @param _bExcludes
	 * @param _sExcludes
	 * @param _bIncludes
	 * @param _sIncludes
	 * @return
	 */
	public static boolean addFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;
		
		if (new File(_sPath).isHidden())
		{
			return bOK;
		}	
		
		// STOP UTILISATEUR LORS DE LA SAVE
		if (CL_SaveBackup2.STOP)
		{
			// After a stop request every later call returns false at once, so the recursion still
			// walks the tree but adds nothing.
			return false;
		}
		
		// STOP UTILISATEUR LORS DE LA RESTORE
		if (CL_RestoreBackupA2.STOP || 
			CL_RestoreBackupB2.STOP)
		{
			return false;
		}				

		// Exclude ?
		if (_bExcludes)
		{
			String s[] = _sExcludes.split(";");
			
			for (int i = 0; i < s.length; i++)
			{
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					return true;
				}
			}	
		}
		
		// Include ?
		if (_bIncludes)
		{
			boolean bInclude = false;
			String s[] = _sIncludes.split(";");
			
			for (int i = 0; i < s.length; i++)
			{
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
					break;
				}
			}	
			// A path that matches no include entry is skipped silently. It returns true and is not
			// counted.
			if (bInclude)
			{
				CL_LogSave.write(1, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");

				try
				{
					// Root In Zip
					if (new File(m_sBaseDirectory).getParentFile() == null)
					{
						// Only reached when the base directory has no parent, such as a filesystem
						// root; the start index comes from the position of its last slash rather
						// than from its length.
						zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") -1), _sPath.length() - new File(_sPath).getName().length()));
					}
					else
					{
						// Requires _sPath to begin with m_sBaseDirectory. Starting one character
						// before the end keeps the base's trailing slash. Example: base "/home/u/"
						// (length 8) and path "/home/u/docs/a.txt" (length 18, name length 5) give
						// substring(7, 13) = "/docs/".
						zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length() - 1, _sPath.length() - new File(_sPath).getName().length()));
					}
					
					zf.addFile(new File(_sPath), zipParameters);					
				}
				catch (Exception e)
				{
					CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;					
				}		
				catch(OutOfMemoryError e)
				{
					CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				}
				// The count grows even when the add failed.
				m_lCount++;
			}
		}		
		else
		{
			CL_LogSave.write(1, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");

			try
			{
				// Root In Zip
				if (new File(m_sBaseDirectory).getParentFile() == null)
				{
					zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") -1), _sPath.length() - new File(_sPath).getName().length()));
				}
				else
				{
					zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length() - 1, _sPath.length() - new File(_sPath).getName().length()));
				}
				
				zf.addFile(new File(_sPath), zipParameters);					
			}
			catch (Exception e)
			{
				CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;				
			}		
			catch(OutOfMemoryError e) {
				CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;
				}
			m_lCount++;
		}
		
		Thread.yield();
		return bOK;
	}
	
	/** 
	 * Ajoute un seule et unique fichier
	 * @param _sPath
	 * @return
	 */
	public static boolean addOneFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		// Unlike addFile, this does not skip hidden files.
		boolean bOK = true;

		// STOP UTILISATEUR LORS DE LA SAVE
		if (CL_SaveBackup2.STOP)
		{
			return false;
		}
		
		// STOP UTILISATEUR LORS DE LA RESTORE
		if (CL_RestoreBackupA2.STOP || 
			CL_RestoreBackupB2.STOP)
		{
			return false;
		}		

		// Exclude ?
		if (_bExcludes)
		{
			String s[] = _sExcludes.split(";");
			
			for (int i = 0; i < s.length; i++)
			{
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					return true;
				}
			}	
		}
		
		// Include ?
		if (_bIncludes)
		{
			boolean bInclude = false;
			String s[] = _sIncludes.split(";");
			
			for (int i = 0; i < s.length; i++)
			{
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
					break;
				}
			}	
			if (bInclude)
			{
				CL_LogSave.write(1, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");
				try
				{
					// No root folder is set here. The entry goes under the root folder left in the
					// shared parameters by the last addFile call, or at the archive root if none
					// was set since initialize.
					zf.addFile(new File(_sPath), zipParameters);					
				}
				catch (Exception e)
				{
					CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;					
				}	
				catch(OutOfMemoryError e) {
					CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
					}
				m_lCount++;
			}
		}		
		else
		{
			CL_LogSave.write(1, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, "");
			try
			{
				zf.addFile(new File(_sPath), zipParameters);					
			}
			catch (Exception e)
			{
				CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;					
			}	
			catch(OutOfMemoryError e) {
				CL_LogSave.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				bOK = false;
				}
			m_lCount++;
		}
		Thread.yield();
		return bOK;
	}
	
	/**
	 * Clore le ZIP.
	 *
	 */
	public static boolean close()
	{
		boolean bOK = true;

		if (m_ect != null)
		{
			m_ect.stopThread();
		}
		return bOK;
	}
	
	/** Permet de reinitialiser le compteur. */
	public static void reset()
	{
		m_lCount = 0;
	}
	
	/** Permet de connaitre le nombre total de fichier. * */
	public static long getCount()
	{
		return m_lCount;
	}
	
}
