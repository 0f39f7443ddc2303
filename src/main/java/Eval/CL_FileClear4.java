/*
 * Removes entries from a destination tree that no longer match a source tree, driven by clearAll
 * under a CL_EvalClearThread4 progress thread. clearFileFirst hands each visible child of _out to
 * clearFile, which recurses through folders and delegates single entries to onDirectoryClear or
 * onFileClear, building each _in path from the same relative name. Folder filters compare whole
 * names, file excludes compare name endings, and file includes compare path endings. Every method
 * first polls the STOP flags of CL_SaveBackup4, CL_RestoreBackupA4 and CL_RestoreBackupB4 and
 * returns false if any is set.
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

import java.io.File;
import java.io.IOException;

public class CL_FileClear4
{
	/**
	 * Static tally of files reaching the filter stage of onFileClear; reset clears it, and it
	 * persists across runs until then.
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
     * Result is true only when every entry walked ends with _out and _in both present or both
     * absent. The progress thread is stopped once the walk returns.
     */
    public static boolean clearAll(CL_Controller _controller, CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, 
    							   boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) 
	{
		// Both logs' current source and destination fields are reset to a placeholder for this
		// run.
		CL_LogSave.m_sCurrentFileSource4 = "...";
		CL_LogSave.m_sCurrentFileDestination4 = "...";
    	
		CL_LogRestore.m_sCurrentFileSource4 = "...";
		CL_LogRestore.m_sCurrentFileDestination4 = "...";
		
		// The thread shows translated text 93 in the current language, followed by the name of the
		// folder being cleared.
		CL_EvalClearThread4 edt = new CL_EvalClearThread4(_controller, _out, CL_Translations.translateByID(93, CL_Application.m_sLang)+" : "+_out.getName()); 
		edt.startThread();
        
		boolean ok = clearFileFirst(_bb, _in, _out, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
		
		// Runs after a normal return from the walk, even one with a false result.
		edt.stopThread();
        
        return ok;
	}
    
    /**
     * Top-level pass: only the visible children of _out are judged, so the root itself is neither
     * filtered nor deleted.
     */
    public static boolean clearFileFirst(CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, 
    									 boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) 
	{
        boolean bOK = true;
        
        if (CL_SaveBackup4.STOP) return false;
        if (CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP) return false;
        
        // A null listing, when _out is not a readable directory, leaves bOK true.
        File[] childs = _out.listFiles();
        
        if(childs != null) 
        {
	        for(int i=0;i<childs.length;i++) 
	        {
                if(childs[i].isHidden()) continue;
                
                // Evaluating clearFile first keeps later siblings processed after an earlier false
                // result.
                bOK = clearFile(_bb, new File(_in.getPath()+File.separator+childs[i].getName()), new File(_out.getPath()+File.separator+childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
	        }
        }
        
        return bOK;
	}
    
    /**
     * Judges one destination entry against its source counterpart, recursing for directories, and
     * returns false if any part of the subtree stayed out of step.
     */
    public static boolean clearFile(CL_BeanBackup _bb, File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, 
    							    boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) 
	{
    	boolean bOK = true;
    	
    	if (CL_SaveBackup4.STOP) return false;
    	if (CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP) return false;
    					
		if(_out.isDirectory()) 
		{
			if(_bExcludesDossier) 
			{
            	// Exact case-insensitive folder names; for example, "cache" removes a folder named
            	// "CACHE" without examining its contents.
            	String[] s = _sExcludesDossier.split(";");
        		
        		for(int i=0; i<s.length; i++) 
        			if(_out.getName().toLowerCase().equals(s[i].toLowerCase())) 
        			{
        				if(_out.exists()) CL_FileDelete4.deleteFile(_out);
        				return (!_out.exists());
        			}
            }
			
			boolean bIncludeDossier = false;
			
			// Unlisted folders are deleted when a folder include list is active; listed folders
			// are kept and descended into.
			if(_bIncludesDossier) 
			{
            	String[] s = _sIncludesDossier.split(";");
            	
            	for(int i=0; i<s.length; i++) 
        			if(_out.getName().toLowerCase().equals(s[i].toLowerCase())) 
        				bIncludeDossier = true;
        		
        		if(!bIncludeDossier)
        		{
        			if(_out.exists()) CL_FileDelete4.deleteFile(_out);
        			return (!_out.exists());
        		}
            }
            
			File[] childs = _out.listFiles();
			
			if(childs != null) 
			{
		        for(int i=0;i<childs.length;i++) 
		        {
		            if(childs[i].isHidden()) continue;
		            
		            // Children of an included folder get the folder include flag as false, so
		            // nested folders need not appear in the list; in the other branch the flag is
		            // already false or unused.
		            if(bIncludeDossier) bOK = clearFile(_bb, new File(_in.getPath()+File.separator+childs[i].getName()), new File(_out.getPath()+File.separator+childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
		            else bOK =clearFile(_bb, new File(_in.getPath()+File.separator+childs[i].getName()), new File(_out.getPath()+File.separator+childs[i].getName()), _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
		        }
			}
			
			// The folder's own mirror check runs last, after all of its children have been
			// handled.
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
     * When the directory exists only in the destination it is deleted. True means the two sides
     * now agree in existence, and false means the delete failed or _out is absent while _in
     * exists.
     */
    public static boolean onDirectoryClear(File _in, File _out) 
    {
    	if (CL_SaveBackup4.STOP) return false;
    	if (CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP) return false;
    	
    	// Both paths inside ./Temp: leave them alone
    	try
        {
    		// Canonical, slash-normalised and lower-cased paths let the ./Temp prefix test ignore
    		// case and separator style. An IOException falls through to normal clearing.
    		if(_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()) &&
       		   _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) return true;
        }
        catch(IOException e) {}
    	
    	if(_out.exists() && !_in.exists()) 
        	CL_FileDelete4.deleteFile(_out);
        
        Thread.yield();
        
        if((!_out.exists() && !_in.exists()) || (_out.exists() && _in.exists()))
        	return true;
        
        return false;
    }
    
    /**
     * File-level step: excludes first, then includes, then deletion of orphaned files, returning
     * true when both sides agree in existence.
     */
    public static boolean onFileClear(File _in, File _out, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) 
    {
    	if (CL_SaveBackup4.STOP) return false;
    	if (CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP) return false;
    	
    	// Both paths inside ./Temp: leave them alone
    	try
        {
    		if(_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()) &&
       		   _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) return true;
        }
        catch(IOException e) {}
    	
    	// Incremented before any filter decision, so deleted and kept files both count.
    	m_lCount++;
    	
    	if(_bExcludes) 
    	{
    		String[] s = _sExcludes.split(";");
    		
    		// This compares the name's ending: ".log" matches "Run.LOG".
    		for(int i=0; i<s.length; i++) 
    			if(s[i].length() > 0 && _out.getName().toLowerCase().endsWith(s[i].toLowerCase())) 
    			{
    				if(_out.exists()) CL_FileDelete4.deleteFile(_out);
    				return (!_out.exists());
    			}
        }
    	
    	// Include entries are compared against the end of the whole path, not just the name; for
    	// example, ".txt" keeps "D:/out/notes/a.TXT".
    	if(_bIncludes) 
    	{
    		boolean bInclude = false;
    		
        	String[] s = _sIncludes.split(";");
        	for(int i=0; i<s.length; i++) 
    			if(_out.getPath().toLowerCase().endsWith(s[i].toLowerCase())) bInclude = true;
    		
    		if(!bInclude)
    		{
    			if(_out.exists()) CL_FileDelete4.deleteFile(_out);
    			return (!_out.exists());
    		}
        }
        
        // A file that passes both filters is removed only if its source copy no longer exists.
        if(_out.exists() && !_in.exists()) 
        	CL_FileDelete4.deleteFile(_out);
        
        Thread.yield();
        
        if((!_out.exists() && !_in.exists()) || (_out.exists() && _in.exists()))
        	return true;
        
        return false;
    }
}
