/*
 * Writes files into one ZIP archive for a backup run, keeping the open streams, base folder and
 * file count in static fields shared by every call. initialize must run first: it opens the
 * archive, sets the compression level, records the base folder used to name entries and starts a
 * progress thread. zipDirectoryAll, zipDirectory and zipOneDirectoryAll walk source folders and
 * pass each file to addFile, while addOneFile stores a file under its bare name. close stops the
 * thread and closes the streams. Since the state is static, only one archive can be open at a
 * time, and the STOP flags of the save and restore classes end the work early.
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

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CL_FileZip3 {

	/**
	 * Opened by initialize and set back to null by close; every add call writes through zos.
	 */
	private static ZipOutputStream zos=null;
	private static FileOutputStream fos=null;
	
	/**
	 * Goes up once for each file that reaches the copy step, even when the copy fails; excluded
	 * and non-included files are not counted.
	 */
	public static long m_lCount = 0L;

	/**
	 * Always ends with "/" after initialize; entry names are the file path cut at this folder.
	 */
	private static String m_sBaseDirectory = null;
	private static String m_sZipFile = null;
	
	private static CL_EvalZipCopySaveThread3 m_ect = null;
	
	/**
	 * _iLevel 0, 1 and 2 give no, fastest and best compression; any other value keeps the stream's
	 * default level. Returns false when the archive cannot be opened, after logging the message.
	 */
	public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb, boolean _bForce, String _sPathZip, String _sBaseDirectory, int _iLevel) {
		
		boolean bOK = true;
		
		// Resets the file names shown by the save and restore progress, so a new run does not show
		// the last run's files.
		CL_LogSave.m_sCurrentFileSource3 = "...";
		CL_LogSave.m_sCurrentFileDestination3 = "...";
		
		CL_LogRestore.m_sCurrentFileSource3 = "...";
		CL_LogRestore.m_sCurrentFileDestination3 = "...";
		
		CL_FileZip3.m_sBaseDirectory = _sBaseDirectory;
		if (!CL_FileZip3.m_sBaseDirectory.endsWith("/")) {
			CL_FileZip3.m_sBaseDirectory=CL_FileZip3.m_sBaseDirectory+"/";
		}
		try {
			
			m_sZipFile = _sPathZip;
			
			fos = new FileOutputStream(_sPathZip);
			zos = new ZipOutputStream(fos);
			zos.setMethod(ZipOutputStream.DEFLATED);
			if (_iLevel==0){
				zos.setLevel(Deflater.NO_COMPRESSION);
			} else if (_iLevel==1) {
				zos.setLevel(Deflater.BEST_SPEED);
			} else if (_iLevel==2) {
				zos.setLevel(Deflater.BEST_COMPRESSION);	
			} 
	
	
			// Only the title of the progress thread differs between a forced and a normal run.
			if(_bForce) {
				m_ect = new CL_EvalZipCopySaveThread3(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
			} else {
				m_ect = new CL_EvalZipCopySaveThread3(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
			}
			m_ect.startThread();
			
		} catch (Exception e) {			
			CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			bOK = false;			
		}
		return bOK;
	}
	
	/**
	 * The call comes before "&& bOK", so a failed child does not stop the remaining children from
	 * being added; the result is false if any child failed.
	 */
	public static boolean zipDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		
		boolean bOK = true;
		
		File[] childs = in.listFiles();
		if(childs != null) {
			for(int i=0; i<childs.length; i++) {
				bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
			} 
		}
		return bOK;
	} 

	/**
	 * Recurses through folders, applying the folder filters to each folder name and passing files
	 * to addFile. Skipped items return true, so skipping is never reported as a failure.
	 */
	public static  boolean zipDirectory(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) { 
   
	    boolean bOK = true;
	    
	    // Hidden files and folders are left out without counting as an error.
	    if (in.isHidden()) return bOK; 
	    
	    //Exemple : .svn;Autres;Metrics;Temp - J'exclus .svn, Autres, Metrics et Temp.
	    //return true ==> je considère que tout va bien, mais on ne sauvegarde pas
	    if(in.isDirectory()) {
			
			if(_bExcludesDossier) {
				
				String sExcludes = _sExcludesDossier;
				// Folder names are matched whole and without regard to case: "Temp" excludes
				// "temp" but not "Temp2".
				String[] s = sExcludes.split(";");
				
				for (int i=0;i<s.length;i++) {
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()))  {
						return true;
					}
				}
			}
			
			//Exemple : Docs;Projets - Je n'inclus que les dossiers Docs et Projets.
			//return true ==> je considère que tout va bien, mais on ne sauvegarde pas
			if(_bIncludesDossier) {
				
				boolean bIncludeDossier = false;
				
				String sIncludes = _sIncludesDossier;
				String[] s = sIncludes.split(";");
				
				for (int i=0;i<s.length;i++) {
					if (in.getName().toLowerCase().equals(s[i].toLowerCase())) {
						bIncludeDossier = true;
					}
				}		
				// Subfolders of an included folder are visited with this filter off, so they are
				// kept whatever their own names.
				if(!bIncludeDossier) return true;
			}
				
			File[] childs = in.listFiles();
			if(childs != null) {
	    		for(int i = 0; i < childs.length; i++) { 
	    			// Hidden children are skipped here as well as by the check at the top of the
	    			// recursive call.
	    			if (!childs[i].isHidden()) {
	    				// The folder-exclude filter is passed on unchanged, so an excluded name is
	    				// skipped at any depth.
	    				bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
	    			}
	    		}
			}
	    } else {	    
	    	// A file is passed on with its full path, which addFile later cuts at the base folder
	    	// to name the entry.
	    	bOK = addFile(in.getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
	    	
	    	// Lets the progress thread run between files.
	    	Thread.yield();
	    }
	    
	    return bOK;
	}	

	/**
	 * Adds only the files directly inside the folder. Subfolders are ignored, and the folder
	 * filters are not used.
	 */
	public static boolean zipOneDirectoryAll(File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		
		boolean bOK = true;
		
		File[] childs = in.listFiles();
		if(childs != null) {
			for(int i=0; i<childs.length; i++) {
				if (!childs[i].isHidden()) {	
					if(childs[i].isFile()) {
						bOK = addFile(childs[i].getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
					} 
				}
			} 
		}
		return bOK;
	}

	public static boolean addFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		
		boolean bOK = true;
		
		// A hidden file is skipped and reported as success.
		if (new File(_sPath).isHidden()) return bOK; 
	
		// Any raised STOP flag makes this and every later file return false without being written.
		if (CL_SaveBackup3.STOP) return false;
		
		if (CL_RestoreBackupA3.STOP) return false;
		
		if (CL_RestoreBackupB3.STOP) return false;
		
		//Exemple .old;.utf8
		if(_bExcludes) {			
			
			String sExcludes = _sExcludes;
			String[] s = sExcludes.split(";");
			
			for (int i=0;i<s.length;i++) {
				// Empty parts, as in ".old;;.utf8", are skipped. A path ending with any part, case
				// ignored, is skipped and reported as success.
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))  {
					return true;
				}
			}
		}
		
		//Exemple : .doc;.xls
		if(_bIncludes) {
			
			boolean bInclude = false;
			
			String sIncludes = _sIncludes;
			String[] s = sIncludes.split(";");
			
			for (int i=0;i<s.length;i++) {
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;	
				}
			}		
			
			// A file that matches no included extension is not written and not counted, and the
			// method still returns true.
			if(bInclude) {
									
				CL_LogSave.write(2, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIP] " + _sPath, "[TO] " + m_sZipFile, "");
				
				ZipEntry zipEntry = null;
				FileInputStream fis = null;
				
				try {
					
					fis = new FileInputStream(_sPath);
					// For a root base folder such as "/", lastIndexOf gives 0, and Math.max keeps
					// the start at 0, so the entry is the whole path "/x/y.txt".
					if (new File(m_sBaseDirectory).getParentFile()==null){
						zipEntry = new ZipEntry(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/")-1),_sPath.length()));
					} else {
						// Starts one character before the end of the base, at its final "/": with
						// base "/home/u/Docs/" (13 characters), "/home/u/Docs/a/b.txt" gives the
						// entry "/a/b.txt".
						zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length()-1,_sPath.length()));
					}
					zos.putNextEntry(zipEntry);
					byte[] bytes = new byte[1024];
					int length;
					// Reads in 1024-byte blocks until end of file, or stops early when a STOP flag
					// is raised, which leaves the entry holding only part of the file.
					while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP) {  
						zos.write(bytes, 0, length);
					} 
				} catch (Exception e) {					
					CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;				
				} catch (OutOfMemoryError e) {
					
					bOK = false;
				} finally {
	    			if(fis != null) {
	    				try {
	    					fis.close();
	    				} catch(Exception e) { }
	    				fis = null;
	    			}
	    		} 
				// The entry's time is set whenever the entry was created, even if copying its data
				// failed.
				if (zipEntry != null) {
					zipEntry.setTime(new File(_sPath).lastModified());
				}
		    	// Counted whether or not the copy succeeded.
		    	m_lCount++;
			}
		} else {
			
			CL_LogSave.write(2, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIP] " + _sPath, "[TO] " + m_sZipFile, "");
			
			ZipEntry zipEntry = null;
			FileInputStream fis = null;
		    try {
		    	
		    	fis = new FileInputStream(_sPath);
		    	if (new File(m_sBaseDirectory).getParentFile()==null){
		    		zipEntry = new ZipEntry(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/")-1),_sPath.length()));
		    	} else {
		    		zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length()-1,_sPath.length()));
		    	}
		    	zos.putNextEntry(zipEntry);
		    	byte[] bytes = new byte[1024];
		    	int length;
		    	while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP) { 
		    		zos.write(bytes, 0, length);
		    	} 
		    } catch (Exception e) {						
		    	CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
		    	bOK = false;
		    	
		    } catch (OutOfMemoryError e) {
		    	
		    	CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
		    	bOK = false;
		    	
	    	} finally {
	    		if(fis != null) {
	    			try {
	    				fis.close();
	    			} catch(Exception e) { }
	    			fis = null;
	    		}
	    	} 
		    if (zipEntry != null) {
		    	zipEntry.setTime(new File(_sPath).lastModified());
		    }
	    	m_lCount++;		    
		}	    
	    Thread.yield();	    
	    return bOK;	    
	}
	
	/**
	 * Stores the file under its name alone, without folders, and does not check whether the file
	 * is hidden. Adding two files with the same name to one archive makes putNextEntry throw a
	 * duplicate-entry ZipException, which is logged and returns false.
	 */
	public static boolean addOneFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		
		boolean bOK = true;
	
		if (CL_SaveBackup3.STOP) return false;
		
		if (CL_RestoreBackupA3.STOP) return false;
		
		if (CL_RestoreBackupB3.STOP) return false;
		
		//Exemple .old;.utf8
		if(_bExcludes) {			
			
			String sExcludes = _sExcludes;
			String[] s = sExcludes.split(";");
			
			for (int i=0;i<s.length;i++) {
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))  {
					return true;
				}
			}
		}
		
		//Exemple : .doc;.xls
		if(_bIncludes) {
			
			boolean bInclude = false;
			
			String sIncludes = _sIncludes;
			String[] s = sIncludes.split(";");
			
			for (int i=0;i<s.length;i++) {
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;	
				}
			}		
			
			if(bInclude) {
									
				CL_LogSave.write(2, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIP] " + _sPath, "[TO] " + m_sZipFile, "");
				
				ZipEntry zipEntry = null;
				FileInputStream fis = null;
				
				try {
					
					fis = new FileInputStream(_sPath);
					
					zipEntry = new ZipEntry(new File(_sPath).getName());
					
					zos.putNextEntry(zipEntry);
					byte[] bytes = new byte[1024];
					int length;
					while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP) {  
						zos.write(bytes, 0, length);
					} 
				} catch (Exception e) {					
					CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;				
				} catch (OutOfMemoryError e) {
					CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				} finally {
	    			if(fis != null) {
	    				try {
	    					fis.close();
	    				} catch(Exception e) { }
	    				fis = null;
	    			}
	    		} 
				if (zipEntry != null) {
					zipEntry.setTime(new File(_sPath).lastModified());
				}
		    	m_lCount++;
			}
		} else {
			
			CL_LogSave.write(2, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIP] " + _sPath, "[TO] " + m_sZipFile, "");
			
			ZipEntry zipEntry = null;
			FileInputStream fis = null;
		    try {
		    	
		    	fis = new FileInputStream(_sPath);
		    	
		    	zipEntry = new ZipEntry(new File(_sPath).getName());

		    	zos.putNextEntry(zipEntry);
		    	byte[] bytes = new byte[1024];
		    	int length;
		    	while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP) { 
		    		zos.write(bytes, 0, length);
		    	} 
		    } catch (Exception e) {						
		    	CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
		    	bOK = false;		    	
		    } catch (OutOfMemoryError e) {		    	
		    	CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
		    	bOK = false;		    	
	    	} finally {
	    		if(fis != null) {
	    			try {
	    				fis.close();
	    			} catch(Exception e) { }
	    			fis = null;
	    		}
	    	} 
		    if (zipEntry != null) {
		    	zipEntry.setTime(new File(_sPath).lastModified());
		    }
	    	m_lCount++;		    
		}	    
	    Thread.yield();	    
	    return bOK;	    
	}
	
	/**
	 * Stops the progress thread, then closes the ZIP stream, which writes the archive's central
	 * directory, before the file stream. Fields are set to null, so a second call does nothing.
	 * The result is false if either close throws.
	 */
	public static boolean close() {	
		
		boolean bOK = true; 
		
		if(m_ect != null) {
			m_ect.stopThread();
		}
		
		if(zos != null) {
			try {
				zos.close();
			} catch(Exception e) {
				bOK = false;
			}
			zos = null;
		}
		
		if(fos != null) {
			try {
				fos.close();
			} catch(Exception e) {
				bOK = false;
			}
			fos = null;
		}
		return bOK;
	}
	
	/**
	 * initialize does not clear the count, so callers reset it between runs.
	 */
	public static void reset(){
		m_lCount = 0L;
	}
	
	public static long getCount(){
		return m_lCount;
	}	
}
