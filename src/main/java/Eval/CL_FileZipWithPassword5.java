/*
 * Builds an AES-encrypted, password-protected zip archive from single files and folder trees,
 * using one set of static state shared by all methods. initialize must run first: it opens the
 * target archive, sets deflate compression and an AES key strength from the backup bean, records
 * the base directory and starts a companion thread. The folder walkers apply folder-name filters
 * and hand each file to addFile. addFile applies suffix filters, works out the entry's folder from
 * the base directory and appends the file to the archive. The walkers and add methods return false
 * on a failure or a stop request but keep going over the remaining children; close stops the
 * thread and reset clears the file counter.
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

import Util.CL_Octet;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Classe pour zipper des fichiers, avec mot de passe
 * 
 *
 */
public class CL_FileZipWithPassword5
{
	/**
	 * The archive and parameters are created by initialize and shared by every add call; before
	 * initialize they are null, so an add attempt is caught as an error and returns false.
	 */
	private static ZipFile zf = null;
    private static ZipParameters zipParameters = null;
    /**
     * Counts files passed to the archive call, whether the add succeeded or not; initialize leaves
     * it alone, so only reset clears it between runs.
     */
    public static long m_lCount = 0;
    
    /**
     * After initialize this always ends with "/", which the root-folder arithmetic in addFile
     * relies on.
     */
    private static String  m_sBaseDirectory= null;
    private static String  m_sZipFile = null;
    
    /**
     * The thread started by initialize and stopped by close.
     */
    private static CL_EvalZipCopySaveThread5 m_ect = null;
    
    
    
    /**
     * Metteur en route
     * @param _bForce
     * @return
     */
    public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb, boolean _bForce, String _sPathZip,String _sBaseDirectory,int _iLevel)
    {
    	boolean bOK = true;
    	
    	// The progress fields of both logs are blanked before a new run.
    	CL_LogSave.m_sCurrentFileSource5 = "...";
    	CL_LogSave.m_sCurrentFileDestination5 = "...";
    	CL_LogRestore.m_sCurrentFileSource5 = "...";
    	CL_LogRestore.m_sCurrentFileDestination5 = "...";
    	
    	m_sBaseDirectory = _sBaseDirectory;
    	if(!m_sBaseDirectory.endsWith("/"))
    		m_sBaseDirectory += "/";
    	
    	try
    	{
			// Kept so every log line written by the add methods can name the target archive.
			m_sZipFile = _sPathZip;
			
			zf = new ZipFile(_sPathZip);
	    	
	    	zipParameters = new ZipParameters();
	        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
	        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
	        
	        zipParameters.setEncryptFiles( true );
	        zipParameters.setEncryptionMethod( Zip4jConstants.ENC_METHOD_AES );
	        // Encoding values 0, 1 and 2 select 128, 192 and 256-bit AES; any other value leaves
	        // the key strength at the ZipParameters default.
	        if(_bb.getEncoding() == 0)
	        	zipParameters.setAesKeyStrength( Zip4jConstants.AES_STRENGTH_128 );
	        else if(_bb.getEncoding() == 1)
	        	zipParameters.setAesKeyStrength( Zip4jConstants.AES_STRENGTH_192 );
	        else if(_bb.getEncoding() == 2)
	        	zipParameters.setAesKeyStrength( Zip4jConstants.AES_STRENGTH_256 );
	        
	        zipParameters.setPassword(_bb.getPassword());
	        
	        // Only the thread's label depends on _bForce: text 84 or text 120, followed by the
	        // backup name.
	        if(_bForce)
		    	m_ect = new CL_EvalZipCopySaveThread5(_controller,_bb,CL_Translations.translateByID(84, CL_Application.m_sLang)+" : "+_bb.getName());
		    else
		    	m_ect = new CL_EvalZipCopySaveThread5(_controller,_bb,CL_Translations.translateByID(120, CL_Application.m_sLang)+" : "+_bb.getName());
			m_ect.startThread();
    	}
    	catch (Exception e)
    	{
    		// Any exception, from opening the archive to starting the thread, is logged and turns
    		// the result to false.
    		CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
        	bOK = false;
		}
    	
    	
    	
    	return bOK;
    }
    
    /**
     * 
     * @param in
     */
    public static boolean zipDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
    	boolean bOK = true;
    	// The starting folder itself is never tested against the folder filters; only its visible
    	// children go through zipDirectory.
    	File [] childs = in.listFiles();
		
		// listFiles gives null when in is not a readable directory, and the result is then true.
		if(childs != null){
			for(int i = 0; i < childs.length; i++){
				// The call is placed before && bOK so a failed child does not stop the other
				// children from being processed.
				if(!childs[i].isHidden())
					bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
			}
		}
		
		return bOK;
    }

	/**
	 * 
	 * @param in
	 */
	public static boolean zipDirectory(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
		
		if(in.isHidden())
			return bOK;
		else if(in.isDirectory())
		{
			// Folder names are matched whole and case-insensitively, unlike the suffix match used
			// for files; an excluded folder and its whole subtree are skipped and count as a
			// success.
			if(_bExcludesDossier)
			{
				String [] s = _sExcludesDossier.split(";");
				for(int i=0;i<s.length;i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
						return true;
				}
			}
			
			// The subfolders of an included folder are descended into with the include list off,
			// so they are kept whatever their own names.
			if(_bIncludesDossier)
			{
				boolean bIncludeDossier = false;
				String [] s = _sIncludesDossier.split(";");
				for(int i=0;i<s.length;i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
						bIncludeDossier = true;
				}
				// A folder whose name is not in the include list is skipped with true, not false.
				if(!bIncludeDossier)
					return true;
			}
			
		    File [] childs = in.listFiles();
			
			if(childs != null)
			{
				for(int i = 0; i < childs.length; i++)
				{
					if(!childs[i].isHidden())
						bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
				}
			}
		}
		else
		{
			// A file reaching this branch has passed only the folder tests; the stop flags and
			// suffix filters are applied inside addFile.
			bOK = addFile(in.getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
			// Yields after each file so other threads get time during a long walk.
			java.lang.Thread.yield();
		}
		
		return bOK;
	}
	
	/**
     * 
     * @param in
     */
    public static boolean zipOneDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
    	boolean bOK = true;
    	// Only plain files directly under in are added; subfolders are neither walked nor
    	// folder-filtered.
    	File [] childs = in.listFiles();
		
		if(childs != null)
		{
			for(int i = 0; i < childs.length; i++)
			{
				if(!childs[i].isHidden() && childs[i].isFile())
					bOK = addFile(childs[i].getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
			}
		}
		
		return bOK;
    }
    
    
	
	/**
	 * Ajoute un fichier à l'archive
	 * @param _sPath
	 */
	public static boolean addFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;
		
		if(new File(_sPath).isHidden())
			return bOK;
		
    	// A stop request from the save job or either restore job returns false before anything is
    	// logged or counted.
    	if(CL_SaveBackup5.STOP)
    		return false;
    	
    	if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP)
    		return false;
    	
    	// File filters are case-insensitive suffix matches on the full path. An empty include entry
    	// such as the middle one in "a;;b" matches every path, although a trailing ";" is dropped by
    	// split. Exclusion wins over inclusion and returns true. A file missing from the include
    	// list also returns true, without being logged or counted.
    	if(_bExcludes)
		{
			String [] s = _sExcludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
			}
		}
		
		if(_bIncludes)
		{
			boolean bInclude = false;
			String [] s = _sIncludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					bInclude = true;
			}
			if(bInclude)
			{
				// Logs text 78 with the path and its size as formatted by CL_Octet, plus the
				// source and the target archive.
				CL_LogSave.write(4,
						CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new Long(new File(_sPath).length()).toString()),
		                "[ZIPc] "+_sPath,
		                    "[TO] "+m_sZipFile,
		                    "");
				try
				{
					// The entry folder is the part of the path between the base directory and the
					// file name. Example: base "/home/u/docs/" (13 chars), path
					// "/home/u/docs/a/b.txt" (20 chars), name "b.txt" (5) gives substring(12, 15)
					// = "/a/". For a base with no parent, such as "/", the start is
					// lastIndexOf("/")-1 clamped to 0, so "/x/f.txt" gives "/x/".
					if(new File(m_sBaseDirectory).getParentFile() == null)
						zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/")-1), _sPath.length()-new File(_sPath).getName().length()));
					else
						zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length()-1, _sPath.length()-new File(_sPath).getName().length()));
					
					// zipParameters is shared, so the root folder has to be set right before each
					// add.
					zf.addFile(new File(_sPath), zipParameters);
				}
				catch (Exception e)
				{
					CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
		        	bOK = false;
				}
				catch (java.lang.OutOfMemoryError e)
				{
					CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
		        	bOK = false;
				}
				
				// Counted even when the add failed.
				m_lCount++;
			}
		}
		else
		{
			CL_LogSave.write(4,
					CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new Long(new File(_sPath).length()).toString()),
	                "[ZIPc] "+_sPath,
	                    "[TO] "+m_sZipFile,
	                    "");
			try
			{
				// Same root-folder derivation as in the include branch above.
				if(new File(m_sBaseDirectory).getParentFile() == null)
					zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/")-1), _sPath.length()-new File(_sPath).getName().length()));
				else
					zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length()-1, _sPath.length()-new File(_sPath).getName().length()));
				
				zf.addFile(new File(_sPath), zipParameters);
			}
			catch (Exception e)
			{
				CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
	        	bOK = false;
			}
			catch (java.lang.OutOfMemoryError e)
			{
				CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
	        	bOK = false;
			}
			m_lCount++;
		}
		
		java.lang.Thread.yield();
		
		return bOK;
	}
	
	/**
	 * Ajoute un fichier à l'archive
	 * @param _sPath
	 */
	public static boolean addOneFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		// Works like addFile except that it has no hidden-file test and never sets a root folder.
		// The entry therefore goes under whatever root folder addFile last left in the shared
		// parameters, or under the default of the fresh parameters if addFile has not run since
		// initialize.
		boolean bOK = true;
		
		if(CL_SaveBackup5.STOP)
    		return false;
    	
    	if(CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP)
    		return false;
		
    	if(_bExcludes)
		{
			String [] s = _sExcludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
			}
		}
		
		if(_bIncludes)
		{
			boolean bInclude = false;
			String [] s = _sIncludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				if(_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					bInclude = true;
			}
			if(bInclude)
			{
				CL_LogSave.write(4,
						CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new Long(new File(_sPath).length()).toString()),
		                "[ZIPc] "+_sPath,
		                    "[TO] "+m_sZipFile,
		                    "");
				try
				{
					zf.addFile(new File(_sPath), zipParameters);
				}
				catch (Exception e)
				{
					CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
		        	bOK = false;
				}
				catch (java.lang.OutOfMemoryError e)
				{
					CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
		        	bOK = false;
				}
				
				m_lCount++;
			}
		}
		else
		{
			CL_LogSave.write(4,
					CL_Translations.translateByID(78, CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new Long(new File(_sPath).length()).toString()),
	                "[ZIPc] "+_sPath,
	                    "[TO] "+m_sZipFile,
	                    "");
			try
			{
				zf.addFile(new File(_sPath), zipParameters);
			}
			catch (Exception e)
			{
				CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
	        	bOK = false;
			}
			catch (java.lang.OutOfMemoryError e)
			{
				CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
	        	bOK = false;
			}
			// Counted whether or not the add succeeded, as in addFile.
			m_lCount++;
		}
		
		java.lang.Thread.yield();
		
		return bOK;
	}

	public static boolean close()
	{
		boolean bOK = true;
		
		// m_ect is null only when initialize has never reached thread creation; close always
		// returns true.
		if(m_ect != null)
			m_ect.stopThread();
		
		return bOK;
	}
	
	public static void reset()
	{
		// Only place the counter is cleared.
		m_lCount = 0;
	}

	public static long getCount()
	{
		return m_lCount;
	}
	
}
