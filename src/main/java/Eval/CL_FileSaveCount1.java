/*
 * Counts files under a folder on background threads, stopping early once CL_SaveBackup1.STOP is
 * set. One countAll counts every non-hidden file, and the other applies the same file and folder
 * filters that the copy code uses. Each starts a thread only while its running flag is clear. That
 * thread zeroes m_lCount, stores the total there, then clears the flag, so callers poll the flag
 * and read m_lCount afterwards. Both threads write the same m_lCount.
 */
package Eval;

import Save.CL_SaveBackup1;

import java.io.File;

public class CL_FileSaveCount1 {
	
	/**
	 * Total written by whichever count thread finished last, and 0 while a thread is counting.
	 */
	public static long m_lCount = 0;
	
	/**
	 * These are volatile so that a thread polling the flags sees the change made when the count
	 * thread finishes.
	 */
	public static volatile boolean m_isRunning = false;
	public static volatile boolean m_isRunningAll = false;
	
	// ################################################
	
	public static void countAll(File _d) {
		if (!m_isRunning) {
			m_isRunning = true;
			new countThread(_d).start();
		}
	}
	
	public static class countThread extends Thread implements Runnable {
		File d = null;
		
		public countThread(File _d) {
			d = _d;
		}
		public void run() {
			// Zeroing first means a reader sees 0 during the count rather than the previous total.
			m_lCount = 0;
			m_lCount = count(d);
			m_isRunning = false;
		}
	}
	
	// ################################################

	public static void countAll(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		if (!m_isRunningAll) {
			m_isRunningAll = true;
			new countAllThread(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier).start();
		}
	}
	
	public static class countAllThread extends Thread implements Runnable {
		File d = null;
		
		boolean bExcludes = false;
		String sExcludes = null;
		boolean bIncludes = false;
		String sIncludes = null;
		boolean bExcludesDossier = false;
		String sExcludesDossier = null;
		boolean bIncludesDossier = false;
		String sIncludesDossier = null;
		
		public countAllThread(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
			d = _d;
			
			bExcludes = _bExcludes;
			sExcludes = _sExcludes;
			bIncludes = _bIncludes;
			sIncludes = _sIncludes;
			bExcludesDossier = _bExcludesDossier;
			sExcludesDossier = _sExcludesDossier;
			bIncludesDossier = _bIncludesDossier;
			sIncludesDossier = _sIncludesDossier;
		}
		public void run() {
			m_lCount = 0;
			m_lCount = countAll2(d, bExcludes, sExcludes, bIncludes, sIncludes, bExcludesDossier, sExcludesDossier, bIncludesDossier, sIncludesDossier);
			m_isRunningAll = false;
		}
	}
	
	// ################################################
	
	public static long count(File _d) {
		long c = 0;
		
		if (CL_SaveBackup1.STOP) return 0;
		
		if (_d.isDirectory()) {
			File[] childs = _d.listFiles();
			
			if (childs != null) {
				for(int i=0; i<childs.length; i++) {
					if (!childs[i].isHidden()) {
						// Children go through the filtered overload with every filter off, so only
						// hidden entries are left out. A plain file passed in directly returns 1
						// without a hidden check.
						c += count(childs[i], false, "", false, "", false, "", false, "");
					}
				}
			}
		}
		else {
			Thread.yield();
			return 1;
		}
		
		return c;
	}
	
	public static long countAll2(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		long c = 0;
		
		if (CL_SaveBackup1.STOP) return 0;
		
		if (_d.isDirectory()) {
			File[] childs = _d.listFiles();
			
			if (childs != null) {
				for(int i=0; i<childs.length; i++) {
					if (!childs[i].isHidden()) {
						// The starting folder itself is never tested against the folder lists,
						// only the folders below it.
						c += count(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
					}
				}
			}
		}
		else {
			c += onFileCount(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
			Thread.yield();
			return c;
		}
		
		return c;
	}
	
	public static long count(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {
		long c = 0;
		
		if (CL_SaveBackup1.STOP) return 0;

		if (_d.isDirectory()) {
			// Si le dossier est ajouté a la liste --> Exclude
			if (_bExcludesDossier) {
				String[] s = _sExcludesDossier.split(";");
				
				for(int i=0; i<s.length; i++) {
					if (_d.getName().toLowerCase().equals(s[i].toLowerCase())) {
						// A folder whose whole name matches an exclude entry, ignoring case,
						// contributes nothing.
						return 0;
					}
				}
			}
			
			// Include
			boolean bIncludeDossier = false;
			if (_bIncludesDossier) {
				String[] s = _sIncludesDossier.split(";");
				
				for(int i=0; i<s.length; i++) {
					if (_d.getName().toLowerCase().equals(s[i].toLowerCase())) {
						bIncludeDossier = true;
					}
				}
				
				// Si include et dossier pas ajouté à la liste --> Exclude
				if (!bIncludeDossier) return 0;
			}
	
			File[] childs = _d.listFiles();
			
			if (childs != null) {
				for(int i=0; i<childs.length; i++) {
					if (!childs[i].isHidden()) {
						if (bIncludeDossier) {
							// When a folder matches an include entry, its children are counted
							// with the include flag off, so the whole subtree counts, as in the
							// copy code.
							c += count(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier);
						} else {
							c += count(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
						}
					}
				}
			}
		}
		else {
			c += onFileCount(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
			Thread.yield();
			return c;
		}
		
		return c;
	}
	
	public static long onFileCount(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		if (CL_SaveBackup1.STOP) return 0;
		
		// Hidden files count as 0 even when reached directly.
		if (_d.isHidden()) return 0;
		
		if (_bExcludes) {
			String[] s = _sExcludes.split(";");
			
			for(int i=0; i<s.length; i++) {
				// Unlike the copy code, exclusion here tests the end of the full path, not just
				// the name. Empty entries are still ignored.
				if (s[i].length() > 0 && _d.getPath().toLowerCase().endsWith(s[i].toLowerCase())) {
					return 0;
				}
			}
		}
		
		if (_bIncludes) {
			boolean bInclude = false;
			
			String[] s = _sIncludes.split(";");
			
			for(int i=0; i<s.length; i++) {
				// An empty include entry matches every path, because any string ends with "".
				if (_d.getPath().toLowerCase().endsWith(s[i].toLowerCase())) {
					bInclude = true;
				}
			}
			
			if (!bInclude) return 0;
		}
		
		Thread.yield();
	
		return 1;
	}
}
