/*
 * Builds one ZIP archive from files on disk, with all state held in static fields, so only one
 * archive can be open at a time. initialize opens the output file, sets the compression level and
 * starts a progress thread. The zip* walkers and addFile or addOneFile then append entries, after
 * applying folder and suffix filters and checking three STOP flags. close stops the thread and
 * closes the streams. Every method returns false on an error or a stop, and true when a file is
 * merely filtered out.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CL_FileZip1
{
	private static ZipOutputStream zos = null;
	private static FileOutputStream fos = null;
	/**
	 * Counts files that passed the filters and were attempted, including ones whose copy threw;
	 * only reset sets it back to zero, so close does not clear it.
	 */
	public static long m_lCount = 0;
	/**
	 * Always ends with "/" after initialize; the entry-name arithmetic in addFile depends on that
	 * trailing slash.
	 */
	private static String m_sBaseDirectory = null;
	private static String m_sZipFile = null;
	private static CL_EvalZipCopySaveThread1 m_ect = null;
	
	/**
	 * Must run before any add or zip call, because it creates zos. It returns false if the output
	 * file cannot be opened, and then no progress thread is started.
	 */
	public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb, boolean _bForce, String _sPathZip, String _sBaseDirectory, int _iLevel)
	{
		boolean bOK = true;
		CL_LogSave.m_sCurrentFileSource1 = "...";
		CL_LogSave.m_sCurrentFileDestination1 = "...";
		CL_LogRestore.m_sCurrentFileSource1 = "...";
		CL_LogRestore.m_sCurrentFileDestination1 = "...";

		m_sBaseDirectory = _sBaseDirectory;
		// Without the trailing slash, the length-based cut in addFile would take one character too
		// many from every entry name.
		if(m_sBaseDirectory.endsWith("/") == false)
		{
			m_sBaseDirectory+="/";
		}

		try
		{
			m_sZipFile = _sPathZip;
			fos = new FileOutputStream(_sPathZip);
			zos = new ZipOutputStream(fos);
			zos.setMethod(ZipOutputStream.DEFLATED);
			// Any value other than 0, 1 or 2 leaves the stream's default deflate level in place.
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

			// _bForce only chooses which translated label the progress thread shows before the
			// backup name.
			if(_bForce == true)
			{
				m_ect = new CL_EvalZipCopySaveThread1(_controller, _bb,CL_Translations.translateByID(84, CL_Application.m_sLang)+" : "+_bb.getName());
			}
			else
			{
				m_ect = new CL_EvalZipCopySaveThread1(_controller, _bb,CL_Translations.translateByID(120, CL_Application.m_sLang)+" : "+_bb.getName());
			}
			m_ect.startThread();
		}
		catch (Exception e)
		{
			CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
			bOK = false;
		}
		return bOK;
	}
	
	/**
	 * Walks the children of in, but not in itself, so the folder filters apply to each top-level
	 * subfolder and never to the root.
	 */
	public static boolean zipDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
		File[] childs = in.listFiles();
		if(childs != null)
		{
			for (int i = 0; i < childs.length; i++)
			{
				// The recursive call comes first in the && so every child is still visited after
				// an earlier failure; bOK only records that something failed.
				bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
			}
			
			return bOK;
		}
		return bOK;
	}
	

	/**
	 * Recurses through folders and adds plain files through addFile. Hidden entries and excluded
	 * folders are skipped, and both still count as success.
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
			if(_bExcludesDossier == true)
			{
				// Folder names are matched case-insensitively and exactly against each
				// ";"-separated token, so "Temp" excludes only a folder named "temp", never
				// "temp2".
				String[] s = _sExcludesDossier.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()) == true)
					{
						return true;
					}
				}
			}
			// Subfolders of an included folder are visited with this filter off, so they are kept
			// whatever their own names.
			if(_bIncludesDossier == true)
			{
				boolean bIncludeDossier = false;
				String[] s = _sIncludesDossier.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()) == true)
					{
						bIncludeDossier = true;
					}
				}
				if(bIncludeDossier == false)
				{
					return true;
				}
			}

			File[] childs = in.listFiles();
			if(childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{
					if(childs[i].isHidden() == false)
					{
						// The include-folder flag is passed as false, which is what lets nested
						// folders through; the exclude-folder flag stays on at every depth.
						bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
					}
				}
				return bOK;
			}
			return bOK;
		}
		// Files reach here with no folder filter applied at their own level, only the suffix
		// filters inside addFile.
		bOK = addFile(in.getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
		Thread.yield();		
		return bOK;
	}
	
	/**
	 * Adds only the direct, non-hidden files of in, without recursing, so the folder filter
	 * arguments are never read.
	 */
	public static boolean zipOneDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
		File[] childs = in.listFiles();
		if(childs != null)
		{
			for (int i = 0; i < childs.length; i++)
			{
				if(childs[i].isHidden() == false)
				{
					if(childs[i].isFile() == true)
					{
						bOK = addFile(childs[i].getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
					}
				}
			}
			return bOK;
		}
		return bOK;
	}

	/**
	 * Entry names keep the path below the base directory, including its leading slash. Example:
	 * base "/home/u/docs/" (length 13) and path "/home/u/docs/a/b.txt" give substring(12), which
	 * is "/a/b.txt".
	 */
	public static boolean addFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;

		if(new File(_sPath).isHidden() == true)
		{
			return bOK;
		}

		// A stop request from save or either restore aborts before the file is opened and reports
		// failure to the caller.
		if(CL_SaveBackup1.STOP == true)
		{
			return false;
		}
		if(CL_RestoreBackupA1.STOP == true)
		{
			return false;
		}
		if(CL_RestoreBackupB1.STOP == true)
		{
			return false;
		}

		if(_bExcludes == true)
		{
			String[] s = _sExcludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				// Exclusion is a case-insensitive suffix test on the full path, so ".TMP" also
				// matches "x.tmp". Empty tokens from ";;" or a trailing ";" are skipped here.
				if(s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()) == true)
				{
					return true;
				}
			}
		}

		if(_bIncludes == true)
		{
			boolean bInclude = false;

			// Include tokens are not checked for emptiness: an empty token matches every path,
			// because endsWith("") is true.
			String[] s = _sIncludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				if(_sPath.toLowerCase().endsWith(s[i].toLowerCase()) == true)
				{
					bInclude = true;
					break;
				}
			}

			if(bInclude == true)
			{
				CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(""+new File(_sPath).length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile,"");
				ZipEntry zipEntry = null;
				FileInputStream fis = null;
				try 
				{
					fis = new FileInputStream(_sPath);
					// A base with no parent, such as "/", has lastIndexOf("/") equal to 0, so
					// max(0, -1) keeps the whole path as the entry name.
					if(new File(m_sBaseDirectory).getParentFile() == null)
					{
						zipEntry = new ZipEntry(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/")-1), _sPath.length()));
					}
					else
					{
						zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length()-1, _sPath.length()));
					}
					zos.putNextEntry(zipEntry);
					byte[] bytes = new byte[1024];
			        int length;
			        // Copies in 1024-byte chunks and checks the stop flags before each write. A
			        // stop ends the loop early, leaving the entry with only the bytes already
			        // written.
			        while((length = fis.read(bytes)) >= 0)
			        {
						if(CL_SaveBackup1.STOP == true)
						{
							break;
						}
						if(CL_RestoreBackupA1.STOP == true)
						{
							break;
						}
						if(CL_RestoreBackupB1.STOP == true)
						{
							break;
						}
			        	zos.write(bytes, 0, length);
			        }
				}
				catch(Exception e)
				{
					CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
					bOK = false;
				}
				catch(OutOfMemoryError e)
				{
				    bOK = false;
				}
				finally 
				{
					if (fis != null) 
					{
						try 
						{ 
							fis.close(); 
						} 
						catch (Exception e) 
						{ 
						}
						fis = null;
					}
				}
				if(zipEntry != null)
				{
					zipEntry.setTime(new File(_sPath).lastModified());
				}
				// Counted even when the try block failed, because bOK is not checked first.
				m_lCount++;
			}
		}
		else
		{
			// With includes off, every file that survived the exclusions is written; this branch
			// repeats the included-file branch above.
			CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(""+new File(_sPath).length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile,"");
			ZipEntry zipEntry = null;
			FileInputStream fis = null;
			try 
			{
				fis = new FileInputStream(_sPath);
				if(new File(m_sBaseDirectory).getParentFile() == null)
				{
					zipEntry = new ZipEntry(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/")-1), _sPath.length()));
				}
				else
				{
					zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length()-1, _sPath.length()));
				}
				zos.putNextEntry(zipEntry);
				byte[] bytes = new byte[1024];
		        int length;
		        while((length = fis.read(bytes)) >= 0)
		        {
					if(CL_SaveBackup1.STOP == true)
					{
						break;
					}
					if(CL_RestoreBackupA1.STOP == true)
					{
						break;
					}
					if(CL_RestoreBackupB1.STOP == true)
					{
						break;
					}
		        	zos.write(bytes, 0, length);
		        }
			}
			catch(Exception e)
			{
				CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
				bOK = false;
			}
			catch(OutOfMemoryError e)
			{
				CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
			    bOK = false;
			}
			finally 
			{
				if (fis != null) 
				{
					try 
					{ 
						fis.close(); 
					} 
					catch (Exception e) 
					{ 
					}
					fis = null;
				}
			}
			if(zipEntry != null)
			{
				zipEntry.setTime(new File(_sPath).lastModified());
			}
			m_lCount++;
		}
		// Gives other threads a turn between files.
		Thread.yield();		
		return bOK;
	}

	/**
	 * Differs from addFile in two ways: it does not skip hidden files, and it names the entry by
	 * file name alone. Two files with the same name therefore collide, and putNextEntry throws a
	 * duplicate-entry ZipException, which is logged and returned as false.
	 */
	public static boolean addOneFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;

		if(CL_SaveBackup1.STOP == true)
		{
			return false;
		}
		if(CL_RestoreBackupA1.STOP == true)
		{
			return false;
		}
		if(CL_RestoreBackupB1.STOP == true)
		{
			return false;
		}

		if(_bExcludes == true)
		{
			String[] s = _sExcludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				if(s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()) == true)
				{
					return true;
				}
			}
		}

		if(_bIncludes == true)
		{
			boolean bInclude = false;

			String[] s = _sIncludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				if(_sPath.toLowerCase().endsWith(s[i].toLowerCase()) == true)
				{
					bInclude = true;
					break;
				}
			}

			if(bInclude == true)
			{
				CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(""+new File(_sPath).length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile,"");
				ZipEntry zipEntry = null;
				FileInputStream fis = null;
				try 
				{
					fis = new FileInputStream(_sPath);
					zipEntry = new ZipEntry(new File(_sPath).getName());
					zos.putNextEntry(zipEntry);
					byte[] bytes = new byte[1024];
			        int length;
			        while((length = fis.read(bytes)) >= 0)
			        {
						if(CL_SaveBackup1.STOP == true)
						{
							break;
						}
						if(CL_RestoreBackupA1.STOP == true)
						{
							break;
						}
						if(CL_RestoreBackupB1.STOP == true)
						{
							break;
						}
			        	zos.write(bytes, 0, length);
			        }
				}
				catch(Exception e)
				{
					CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
					bOK = false;
				}
				catch(OutOfMemoryError e)
				{
					CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
				    bOK = false;
				}
				finally 
				{
					if (fis != null) 
					{
						try 
						{ 
							fis.close(); 
						} 
						catch (Exception e) 
						{ 
						}
						fis = null;
					}
				}
				if(zipEntry != null)
				{
					zipEntry.setTime(new File(_sPath).lastModified());
				}
				m_lCount++;
			}
		}
		else
		{
			CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(""+new File(_sPath).length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile,"");
			ZipEntry zipEntry = null;
			FileInputStream fis = null;
			try 
			{
				fis = new FileInputStream(_sPath);
				zipEntry = new ZipEntry(new File(_sPath).getName());
				zos.putNextEntry(zipEntry);
				byte[] bytes = new byte[1024];
		        int length;
		        while((length = fis.read(bytes)) >= 0)
		        {
					if(CL_SaveBackup1.STOP == true)
					{
						break;
					}
					if(CL_RestoreBackupA1.STOP == true)
					{
						break;
					}
					if(CL_RestoreBackupB1.STOP == true)
					{
						break;
					}
		        	zos.write(bytes, 0, length);
		        }
			}
			catch(Exception e)
			{
				CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
				bOK = false;
			}
			catch(OutOfMemoryError e)
			{
				CL_LogSave.write(0,">>>>>>>>>>>>> "+e.getMessage(),"","","");
			    bOK = false;
			}
			finally 
			{
				if (fis != null) 
				{
					try 
					{ 
						fis.close(); 
					} 
					catch (Exception e) 
					{ 
					}
					fis = null;
				}
			}
			if(zipEntry != null)
			{
				zipEntry.setTime(new File(_sPath).lastModified());
			}
			m_lCount++;
		}
		Thread.yield();		
		return bOK;
	}
	
	/**
	 * Stops the progress thread before closing the archive. Closing zos writes the ZIP central
	 * directory, so an archive is only complete after this call. The fields are nulled so that
	 * initialize can open a new archive afterwards.
	 */
	public static boolean close()
	{
		boolean bOK = true;

		if(m_ect != null)
		{
			m_ect.stopThread();
		}
		if(zos != null)
		{
		    try 
		    {
		    	zos.close();
			} 
		    catch (Exception e1) 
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
		    catch (Exception e1) 
		    {
		    	bOK = false;
			}
		    fos = null;
		}
		return bOK;
	}

	/**
	 * Call between archives; neither initialize nor close clears the count.
	 */
	public static void reset()
	{
		m_lCount = 0;
	}

	public static long getCount()
	{
		return m_lCount;
	}
}
