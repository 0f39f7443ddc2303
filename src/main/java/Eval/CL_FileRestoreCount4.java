/*
 * Counts the visible files under a directory on a worker thread. countAll builds a countThread,
 * marks m_isRunning and starts it; the thread resets m_lCount, fills it from the recursive count,
 * then clears the flag.
 */
package Eval;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import java.io.File;

public class CL_FileRestoreCount4 {
	public static long m_lCount = 0L;
	public static volatile boolean m_isRunning = false;
	
	public static void countAll(File _d){
		if(m_isRunning == false){
			countThread m_th = new countThread(_d);
			// The flag is raised before start(), so the worker clearing it at the end cannot be
			// overwritten afterwards.
			m_isRunning = true;
			m_th.start();
		}
	}
	
	public static class countThread extends Thread implements Runnable {
		File d = null;
		
		public countThread(File _d){
			super();
			d = _d;
		}
		
		public void run(){
			m_lCount = 0L;
			m_lCount = count(d);
			m_isRunning = false;
		}
	}
	
	/**
	 * Counts the visible files below _d.
	 * @return number of files
	 */
	public static long count(File _d){
		long c = 0L;
		
		if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) return 0L;
		if(_d.isHidden() == true) return 0L;
		if(CL_RestoreBackupA4.STOP == true || CL_RestoreBackupB4.STOP == true) return 0L;
		if(_d.isDirectory()){
			// Unreadable directories list as null and add 0; two visible files plus one hidden
			// file yield 2.
			File[] childs = _d.listFiles();
			if(childs != null){
				for(int i=0; i<childs.length; i++){
					if(childs[i].isHidden() == false){
						c += count(childs[i]);
					}
				}
			}
		}else{
			Thread.yield();
			c++;
		}
		return c;
	}
}
