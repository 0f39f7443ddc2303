package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * All members are static. m_lCount counts every source file that existed when it was reached,
 * whether copied or skipped, until reset() clears it.
 */
public class CL_FileRestoreCopy4 implements CL_Constants {
	public static long m_lCount = 0L;
	
	/**
	 * Restores the whole tree while a progress thread is running.
	 * @return OK
	 */
	public static boolean copyDirectoryRestoreAll(CL_Controller _controller, int _iBackup, CL_BeanBackup _bb, File in, File out, boolean _bForce){
		boolean			ok = false;
		CL_EvalZipCopyRestoreThread4 ect = new CL_EvalZipCopyRestoreThread4(_controller, _iBackup, _bb, CL_Translations.translateByID(121, CL_Application.m_sLang) + " : " + _bb.getName());
		// The progress thread runs only for the duration of the tree walk and is stopped once
		// copyDirectoryRestore returns.
		ect.startThread();
		ok = copyDirectoryRestore(in, out, _bForce);
		ect.stopThread();
		return ok;
	}		
	
	public static boolean copyDirectoryRestore(File in, File out, boolean _bForce){
		boolean		bOK = true;
		
		// Either stop flag ends the walk before this entry is touched and reports failure.
		if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) return false;
		if(in.isDirectory()){
			onDirectoryRestore(in, out);
			// listFiles gives null for an unreadable directory, which is then left empty without
			// reporting failure.
			File[] childs = in.listFiles();
			if(childs != null){
				for(int i=0; i<childs.length; i++){
					if(childs[i].isHidden() == false){
						if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) return bOK;
						// The non-short-circuit & keeps restoring the remaining children after a
						// failure, and the result is false if any child failed.
						bOK = copyDirectoryRestore(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce) & bOK;
					}
				}
			}
		}else{
			bOK = onFileRestore(in, out, _bForce) & bOK;
			Thread.yield();
		}		
		return bOK;
	}	
	
	/**
	 * Copies one file; an existing target of the same size and not older is skipped unless forced.
	 * @return isOK
	 */
	public static boolean copyFileRestore(File in, File out, boolean _bForce){
		boolean 	isOK = true;
		
		if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) return false;
		if(in.exists() == false){
			CL_LogRestore.write(3, ">>>>>>>>>>>>> " + CL_Translations.translateByID(16, CL_Application.m_sLang) + " " + in.getPath(), "", "", "");
			return false;
		}

		// Counted before the skip test, so skipped files are counted too.
		m_lCount++;
		FileInputStream fis = null;
        FileOutputStream fos = null;		
        if(out.exists() == true){
            // Example: a source of 2048 bytes changed at time 100 and a target of 2048 bytes at
            // time 150 is skipped. A source changed at 200, a different size, or _bForce makes it
            // copy.
            if(in.length() == out.length() && in.lastModified() <= out.lastModified() && _bForce == false){
            	CL_LogRestore.write(3, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath() + " - " + CL_Octet.convert(in.length() + ""), in.getPath(), out.getPath(), "");
            	CL_LogRestore.write(3, CL_Translations.translateByID(36, CL_Application.m_sLang), "", "", "");
            } else {
            	CL_LogRestore.write(3, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath() + " - " + CL_Octet.convert(in.length() + ""), in.getPath(), out.getPath(), "");
                try {
                    fis = new FileInputStream(in);
                    fos = new FileOutputStream(out);
                    byte[] buf = new byte[1024];
                    int i = 0;
                    // Stop flags are checked between 1024-byte chunks, so a stop takes effect
                    // within one chunk.
                    while((i=fis.read(buf))!=-1) {
                    	if(CL_SaveBackup4.STOP == true) break;
                		if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) break;
                        fos.write(buf, 0, i);
                    }
                    if(i != -1) isOK = false;
                } catch(Exception e) {
                	isOK = false;
                	CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
                } finally {
                    // Close errors are ignored and do not change isOK.
                    if (fis != null) try { fis.close(); } catch (Exception ex) {}
                    fis=null;
                    if (fos != null) try { fos.close(); } catch (Exception ex) {}
                    fos=null;
                }                
                // Giving the target the source's time lets the next run with an unchanged source
                // pass the skip test.
                if(isOK) out.setLastModified(in.lastModified());        
            }            
		} else {
        	CL_LogRestore.write(3, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath() + " - " + CL_Octet.convert(in.length() + ""), in.getPath(), out.getPath(), "");
            try {
                fis = new FileInputStream(in);
                fos = new FileOutputStream(out);
                byte[] buf = new byte[1024];
                int i = 0;
                while((i=fis.read(buf))!=-1) {
                	if(CL_SaveBackup4.STOP == true) break;
            		if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) break;
                    fos.write(buf, 0, i);
                }
                if(i != -1) isOK = false;
            } catch(Exception e) {
            	isOK = false;
            	CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
            } finally {
                if (fis != null) try { fis.close(); } catch (Exception ex) {}
                fis=null;
                if (fos != null) try { fos.close(); } catch (Exception ex) {}
                fos=null;
            }                
            if(isOK) out.setLastModified(in.lastModified());
		}
        Thread.yield();
		return isOK;
	}
	
	/**
	 * mkdirs also creates missing parents. Only a newly created directory gets the source time;
	 * existing ones keep theirs.
	 */
	public static void onDirectoryRestore(File in, File out){
		if(out.exists() == false){
			out.mkdirs();
			out.setLastModified(in.lastModified());
		}
		Thread.yield();
	}

	public static boolean onFileRestore(File in, File out, boolean _bForce){
		boolean bOK = true;
		bOK = copyFileRestore(in, out, _bForce) & bOK;
		Thread.yield();
		return bOK;
	}
	
	public static void reset(){
		m_lCount = 0L;
	}
	
	public static long getCount(){
		return m_lCount;
	}
}
