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

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CL_FileZip5 
{

	/**
	 * The stream state is static, so only one archive can be open at a time; initialize and close
	 * must be paired.
	 */
	private static ZipOutputStream 		zos 				= null;
	private static FileOutputStream 	fos 				= null;
	public static  long					m_lCount			= 0l;
	private static String               m_sBaseDirectory    = null;
	private static String               m_sZipFile          = null;
	private static CL_EvalZipCopySaveThread5 m_ect          = null;
	
	/**
	 * initialize the Zip file and start task eval
	 */
	public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb,boolean _bForce,String _sPathZip,String _sBaseDirectory,int _iLevel)
	{
		boolean bOK = true;
		// The progress fields are cleared so a new run does not show the previous file.
		CL_LogSave.m_sCurrentFileSource5 = "...";
		CL_LogSave.m_sCurrentFileDestination5 = "...";

		CL_LogRestore.m_sCurrentFileSource5 = "...";
		CL_LogRestore.m_sCurrentFileDestination5 = "...";
		
		m_sBaseDirectory = _sBaseDirectory;
		// The trailing slash is required: the entry-name cut in addFile relies on length() - 1
		// landing on this separator.
		if(!m_sBaseDirectory.endsWith("/"))
		{
			m_sBaseDirectory += "/";
		}
		
		try
		{
			m_sZipFile = _sPathZip;
			fos = new FileOutputStream(_sPathZip);
			zos = new ZipOutputStream(fos);
			// Create archive by compressing method
			zos.setMethod(ZipOutputStream.DEFLATED);
			// Any other level keeps the Deflater default.
			if(_iLevel == 0)
			{
				zos.setLevel(Deflater.NO_COMPRESSION);
			}
			else if(_iLevel == 1)
			{
				zos.setLevel(Deflater.BEST_SPEED);
			}
			else if(_iLevel == 2)
			{
				zos.setLevel(Deflater.BEST_COMPRESSION);
			}
			
			// Start Eval Thread
			if(_bForce)
			{
				m_ect = new CL_EvalZipCopySaveThread5(_controller,_bb,CL_Translations.translateByID(84,CL_Application.m_sLang) + " : " + _bb.getName());
			}
			else
			{
				m_ect = new CL_EvalZipCopySaveThread5(_controller,_bb,CL_Translations.translateByID(120,CL_Application.m_sLang) + " : " + _bb.getName());
			}
			m_ect.startThread();
		}
		catch(Exception e)
		{
			CL_LogSave.write(4,">>>>>>>>>>>>> " + e.getMessage(),"","","");
			bOK = false;
		}
		
		return bOK;
	}
	
	/**
	 * Zip every entry of a folder, recursively
	 *
	 * @param in folder
	 * @param _bExcludes true for management of excludes
	 * @param _sExcludes
	 * @param _bIncludes true for management of includes
	 * @param _sIncludes
	 * @param _bExcludesDossier
	 * @param _sExcludesDossier
	 * @param _bIncludesDossier
	 * @param _sIncludesDossier
	 * @return false if one entry failed
 	 */
	public static boolean zipDirectoryAll(File in,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier) 
	{
		boolean bOK = true;
		
		// Only the children are filtered and checked for hidden; the folder passed in is always
		// walked.
		File[] childs = in.listFiles();
		if(childs == null)
		{
			return bOK;
		}
		// list
		for(int i=0;i<childs.length;i++)
		{
			// The call comes before && bOK so a previous failure never short-circuits it; every
			// child is still zipped.
			bOK = zipDirectory(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,_bIncludesDossier,_sIncludesDossier) && bOK;
		}

		return bOK;
		
	}
	
	/**
	 * Zip a folder recursively, or a single file.
	 *
	 * @param in folder or file
	 * @param _bExcludes true for management of excludes
	 * @param _sExcludes
	 * @param _bIncludes true for management of includes
	 * @param _sIncludes
	 * @param _bExcludesDossier
	 * @param _sExcludesDossier
	 * @param _bIncludesDossier
	 * @param _sIncludesDossier
	 * @return false if one entry failed
	 */
	public static boolean zipDirectory(File in,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier) 
	{
		boolean bOK = true;
		if(in.isHidden())
		{
			return bOK;
		}
		
		if (in.isDirectory()) 
		{	
			if(_bExcludesDossier)
			{
				String[] s = _sExcludesDossier.split(";");
				for(int i=0;i<s.length;i++)
				{
					// Folder filters compare the whole folder name, ignoring case. File filters
					// compare only the end of the full path.
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						// A skipped folder counts as success, not as a failed entry.
						return true;
					}
				}
			}

			if(_bIncludesDossier)
			{
				boolean bIncludeDossier = false; 
				String[] s = _sIncludesDossier.split(";");
				for(int i=0;i<s.length;i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						bIncludeDossier = true;
					}
				}
				if(!bIncludeDossier)
				{
					return true;
				}
			}
			
			File[] childs = in.listFiles();
			if(childs == null)
			{
				return bOK;
			}
			// recursive 
			for(int i=0;i<childs.length;i++)
			{
				if(!childs[i].isHidden())
				{
					bOK = zipDirectory(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,false,_sIncludesDossier) && bOK;
				}
			}

		}
		else
		{
			// Add one file into Zip file.
			bOK = addFile(in.getPath(),_bExcludes,_sExcludes,_bIncludes,_sIncludes) && bOK; 
			// Yielding lets the eval thread run between files.
			Thread.yield();
		}

		return bOK;
		
	}

	/**
	 * Only the files directly in the folder are added. Subfolders and the folder filters are
	 * ignored.
	 */
	public static boolean zipOneDirectoryAll(File in,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier) 
	{
		boolean bOK = true;
		
		File[] childs = in.listFiles();
		if(childs == null)
		{
			return bOK;
		}
		// list
		for(int i=0;i<childs.length;i++)
		{
			if(!childs[i].isHidden())
			{
				if(childs[i].isFile())
				{
					bOK = addFile(childs[i].getPath(),_bExcludes,_sExcludes,_bIncludes,_sIncludes) && bOK;
				}
			}
		}

		return bOK;
		
	}

	
	/**
	 * function to add one file into Zip
	 * 
	 * @param _sPath Full Path
	 * @param _bExcludes true for management of excludes
	 * @param _sExcludes
	 * @param _bIncludes true for management of includes
	 * @param _sIncludes
	 * @return false if the file could not be added
	 */
	public static boolean addFile(String _sPath,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes)
	{
		boolean bOK = true;

		if(new File(_sPath).isHidden())
		{
			return bOK;
		}
		
		if(CL_SaveBackup5.STOP)
		{
			return false;
		}
		if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP )
		{
			return false;
		}
		
		//  management of Excludes filters
		if(_bExcludes)
		{
			// Excludes are checked before includes, so a path matching both is skipped.
			String[] s = _sExcludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					return true;
				}
			}
		}
		
		//  management of Includes filters
		if(_bIncludes)
		{
			boolean bInclude = false; 
			String[] s = _sIncludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
				}
			}
			if(!bInclude)
			{
				Thread.yield();
				return true;
			}
		}
		
		CL_LogSave.write(4,CL_Translations.translateByID(78,CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""),
				"[ZIP] " + _sPath,"[TO] " + m_sZipFile,"");
				
		ZipEntry zipEntry = null;

		FileInputStream fis = null;
		try 
		{	
			//  Add file into current Zip file
			fis = new FileInputStream(_sPath);
			if(new File(m_sBaseDirectory).getParentFile() == null)
			{
				// A base with no parent is a filesystem root, so the cut is taken from one before
				// the root's last slash instead of from its length.
				zipEntry = new ZipEntry(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") - 1),_sPath.length()));
			}
			else
			{
				// The cut starts at the base's trailing slash, so the entry name keeps a leading
				// separator. For example, base "/home/u/data/" (13 characters) and file
				// "/home/u/data/a/b.txt" give substring(12), which is "/a/b.txt".
				zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length() - 1,_sPath.length()));
			}
			zos.putNextEntry(zipEntry);
			byte[] bytes = new byte[1024];
			int length;
			// A stop flag raised mid-copy ends the loop early, and the entry keeps only the bytes
			// already written.
			while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup5.STOP && !CL_RestoreBackupA5.STOP && !CL_RestoreBackupB5.STOP)
			{
				zos.write(bytes,0,length);
			}
		}
		catch(Exception e)
		{
			CL_LogSave.write(4,">>>>>>>>>>>>> " + e.getMessage(),"","","");
			bOK = false;
		}
		catch(OutOfMemoryError e)
		{
			// Catching OutOfMemoryError makes a huge file fail only its own entry, without ending
			// the walk.
			bOK = false;
		}
		finally
		{
			//  close current File
			if(fis != null)
			{
				try{fis.close();}
				catch(Exception e){}
				fis = null;
			}
		}
		if(zipEntry != null)
		{
			zipEntry.setTime(new File(_sPath).lastModified());
		}

		//  Add count
		m_lCount++;
		Thread.yield();
		return bOK;
	}

	/**
	 * function to add one file into Zip, stored under its name only
	 */
	public static boolean addOneFile(String _sPath,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes)
	{
		// Unlike addFile, this method adds hidden files too.
		boolean bOK = true;

		if(CL_SaveBackup5.STOP)
		{
			return false;
		}
		if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP )
		{
			return false;
		}
		
		//  management of Excludes filters
		if(_bExcludes)
		{
			String[] s = _sExcludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					return true;
				}
			}
		}
		
		//  management of Includes filters
		if(_bIncludes)
		{
			boolean bInclude = false; 
			String[] s = _sIncludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
				}
			}
			if(!bInclude)
			{
				Thread.yield();
				return true;
			}
		}
		
		CL_LogSave.write(4,CL_Translations.translateByID(78,CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""),
				"[ZIP] " + _sPath,"[TO] " + m_sZipFile,"");
		
		FileInputStream fis = null;
		ZipEntry zipEntry = null;
		try 
		{
			//  Add file into current Zip file
			fis = new FileInputStream(_sPath);
			// Only the bare name is stored. Two files with the same name make ZipOutputStream
			// throw a duplicate-entry ZipException, which returns false here.
			zipEntry = new ZipEntry(new File(_sPath).getName());
			zos.putNextEntry(zipEntry);
			byte[] bytes = new byte[1024];
			int length;
			while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup5.STOP && !CL_RestoreBackupA5.STOP && !CL_RestoreBackupB5.STOP)
			{
				zos.write(bytes,0,length);
			}
		}
		catch(Exception e)
		{
			CL_LogSave.write(4,">>>>>>>>>>>>> " + e.getMessage(),"","","");
			bOK = false;
		}
		catch(OutOfMemoryError e)
		{
			CL_LogSave.write(4,">>>>>>>>>>>>> " + e.getMessage(),"","","");
			bOK = false;
		}
		finally
		{
			if(fis != null)
			{
				try{fis.close();}
				catch(Exception e){}
				fis = null;
			}
		}
		if(zipEntry != null)
		{
			zipEntry.setTime(new File(_sPath).lastModified());
		}

		//  Add count
		m_lCount++;
		Thread.yield();
		return bOK;
	}

	
	/**
	 * Function to Close all stream and Zip file
	 * @return false if a stream could not be closed
	 */
	public static boolean close()
	{
		boolean bOK = true;
		
		//  stop task Eval
		if(m_ect != null)
		{
			// The eval thread is stopped before the streams close.
			m_ect.stopThread();
		}
		//  Close all stream and Zip file open
		if(zos != null)
		{
			try
			{
				// Closing the zip stream writes the central directory and also closes fos. The
				// separate fos close matters when zos was never created.
				zos.close();
			}
			catch(Exception e1)
			{
				bOK = false;
			}
			zos = null;
		}
		if(fos != null)
		{
			try
			{
				fos.close();
			}
			catch(Exception e1)
			{
				bOK = false;
			}
			fos = null;
		}
		
		return bOK;
	}

	/**
	 * function to reset the file count
	 */
	public static void reset()
	{
		m_lCount = 0l;
	}
	/**
	 * function to give number of file added into Zip file
	 * @return number of files
	 */
	public static long getCount()
	{
		return m_lCount;
	}	
	
	
}
