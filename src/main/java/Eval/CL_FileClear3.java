/*
 * Prunes a destination tree so that it mirrors a source tree. clearAll starts a progress thread,
 * then clearFileFirst walks the visible children of _out, and clearFile recurses into each one,
 * pairing every entry with the same relative path under _in. A directory is deleted when its name
 * is on the folder exclude list or missing from the folder include list. A file is deleted when it
 * hits the suffix exclude list, misses the include list, or has no counterpart in _in. A set STOP
 * flag on CL_SaveBackup3, CL_RestoreBackupA3 or CL_RestoreBackupB3 makes each step return false at
 * once.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import java.io.File;
import java.io.IOException;

public class CL_FileClear3
{
	/**
	 * Number of files onFileClear has examined since the last reset. Calls cut short by a STOP
	 * flag or the ./Temp rule are not counted. The field is static, so every run in the process
	 * shares it, and reset should precede a run whose tally is wanted.
	 */
	private static long m_lCount = 0;
	
	public static void reset()
	{
		m_lCount = 0;
	}
	
	public static long getCount()
	{
		return m_lCount;
	}

    /**
     * Returns the result of clearFileFirst: true only if every visited entry ended with _out and
     * _in agreeing on existence. The progress thread runs only for the duration of that walk.
     */
    public static boolean clearAll(CL_Controller _controller, CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, 
    							   boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) 
	{
		// The shared current-file fields of both logs are set to a placeholder before the walk
		// starts.
		CL_LogSave.m_sCurrentFileSource3 = "...";
		CL_LogSave.m_sCurrentFileDestination3 = "...";
    	
		CL_LogRestore.m_sCurrentFileSource3 = "...";
		CL_LogRestore.m_sCurrentFileDestination3 = "...";
		
		// The progress label is translated text 93 in the application language, followed by the
		// destination folder's name.
		CL_EvalClearThread3 edt = new CL_EvalClearThread3(_controller, _out, CL_Translations.translateByID(93, CL_Application.m_sLang)+" : "+_out.getName()); 
		edt.startThread();
        
		boolean ok = clearFileFirst(_bb, _in, _out, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
		
		// Stopped after the walk whether it succeeded or not; an exception thrown by the walk
		// would skip this call.
		edt.stopThread();
        
        return ok;
	}
    
    /**
     * Kept apart from clearFile so that _out itself is never matched against the folder filters or
     * deleted; only its visible children are.
     */
    public static boolean clearFileFirst(CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, 
    									 boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) 
	{
        boolean bOK = true;
        
        if (CL_SaveBackup3.STOP) return false;
        if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return false;
        
        // listFiles gives null when _out is not a directory or cannot be read, so nothing is
        // cleared and true is returned.
        File[] childs = _out.listFiles();
        
        if(childs != null) 
        {
	        for(int i=0;i<childs.length;i++) 
	        {
                if(childs[i].isHidden()) continue;
                
                // The recursive call comes before && bOK, so one failure does not short-circuit
                // the remaining children.
                bOK = clearFile(_bb, new File(_in.getPath()+File.separator+childs[i].getName()), new File(_out.getPath()+File.separator+childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
	        }
        }
        
        return bOK;
	}
    
    /**
     * Recursive step: _out is the entry being judged, and _in is its counterpart path in the
     * source tree, which need not exist.
     */
    public static boolean clearFile(CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, 
    							    boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) 
	{
    	boolean bOK = true;
    	
    	if (CL_SaveBackup3.STOP) return false;
    	if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return false;
    					
		if(_out.isDirectory()) 
		{
			if(_bExcludesDossier) 
			{
            	// Folder entries match the whole directory name, ignoring case. For example,
            	// "target;build" deletes a folder named "Build" together with its contents.
            	String[] s = _sExcludesDossier.split(";");
        		
        		for(int i=0; i<s.length; i++) 
        			if(_out.getName().toLowerCase().equals(s[i].toLowerCase())) 
        			{
        				if(_out.exists()) CL_FileDelete3.deleteFile(_out);
        				return (!_out.exists());
        			}
            }
			
			boolean bIncludeDossier = false;
			
			// With an include list, a folder whose name is not listed is deleted outright, so only
			// the listed folders survive at this level.
			if(_bIncludesDossier) 
			{
            	String[] s = _sIncludesDossier.split(";");
            	
            	for(int i=0; i<s.length; i++) 
        			if(_out.getName().toLowerCase().equals(s[i].toLowerCase())) 
        				bIncludeDossier = true;
        		
        		if(!bIncludeDossier)
        		{
        			if(_out.exists()) CL_FileDelete3.deleteFile(_out);
        			return (!_out.exists());
        		}
            }
            
			File[] childs = _out.listFiles();
			
			if(childs != null) 
			{
		        for(int i=0;i<childs.length;i++) 
		        {
		            if(childs[i].isHidden()) continue;
		            
		            // Once a folder is included, its subfolders are passed with the folder include
		            // check turned off. For example, "src" keeps "src/util" even though "util" is
		            // not listed, while the folder exclude list still applies below.
		            if(bIncludeDossier) bOK = clearFile(_bb, new File(_in.getPath()+File.separator+childs[i].getName()), new File(_out.getPath()+File.separator+childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
		            else bOK =clearFile(_bb, new File(_in.getPath()+File.separator+childs[i].getName()), new File(_out.getPath()+File.separator+childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
		        }
			}
			
			// The directory itself is checked only after its children have been processed, and
			// their results are combined with its own.
			bOK = onDirectoryClear(_in, _out) && bOK;
		}
		else 
		{
			bOK = onFileClear(_in, _out, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
			Thread.yield();
		}
        
        return bOK;
	}
    
    /**
     * Deletes _out when the source has no such directory. Returns true when both paths now exist
     * or both are absent, and false otherwise, for example when the delete left _out in place.
     */
    public static boolean onDirectoryClear(File _in, File _out) 
    {
    	if (CL_SaveBackup3.STOP) return false;
    	if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return false;
    	
    	// Both paths inside ./Temp: leave them alone
    	try
        {
    		// Paths are made canonical, with backslashes turned into slashes and all text
    		// lower-cased, so the prefix test ignores separator style and case. If
    		// canonicalisation throws, the check is skipped and clearing proceeds.
    		if(_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()) &&
       		   _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) return true;
        }
        catch(IOException e) {}
    	
    	if(_out.exists() && !_in.exists()) 
        	CL_FileDelete3.deleteFile(_out);
        
        Thread.yield();
        
        if((!_out.exists() && !_in.exists()) || (_out.exists() && _in.exists()))
        	return true;
        
        return false;
    }
    
    /**
     * Applies the file filters and then the mirror rule to a non-directory entry; the result has
     * the same meaning as in onDirectoryClear.
     */
    public static boolean onFileClear(File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) 
    {
    	if (CL_SaveBackup3.STOP) return false;
    	if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return false;
    	
    	// Both paths inside ./Temp: leave them alone
    	try
        {
    		if(_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()) &&
       		   _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) return true;
        }
        catch(IOException e) {}
    	
    	// Counted before filtering, so files deleted by the filters are included in the tally.
    	m_lCount++;
    	
    	if(_bExcludes) 
    	{
    		String[] s = _sExcludes.split(";");
    		
    		// Exclude entries are name suffixes, e.g. ".tmp" matches "a.TMP".
    		for(int i=0; i<s.length; i++) 
    			if(s[i].length() > 0 && _out.getName().toLowerCase().endsWith(s[i].toLowerCase())) 
    			{
    				if(_out.exists()) CL_FileDelete3.deleteFile(_out);
    				return (!_out.exists());
    			}
        }
    	
    	// Unlike the exclude test, includes are matched against the end of the full path. For
    	// example, ".java" keeps "C:/out/src/Main.JAVA", and "lib/a.jar" can pin a single file.
    	if(_bIncludes) 
    	{
    		boolean bInclude = false;
    		
        	String[] s = _sIncludes.split(";");
        	for(int i=0; i<s.length; i++) 
    			if(_out.getPath().toLowerCase().endsWith(s[i].toLowerCase())) bInclude = true;
    		
    		if(!bInclude)
    		{
    			if(_out.exists()) CL_FileDelete3.deleteFile(_out);
    			return (!_out.exists());
    		}
        }
        
        // A file that passes both filters is deleted only when its source counterpart is gone.
        if(_out.exists() && !_in.exists()) 
        	CL_FileDelete3.deleteFile(_out);
        
        Thread.yield();
        
        if((!_out.exists() && !_in.exists()) || (_out.exists() && _in.exists()))
        	return true;
        
        return false;
    }
}
