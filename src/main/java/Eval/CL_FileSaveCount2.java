/*
 * Counts the non-hidden files under a directory tree, either plainly or through folder-name and
 * path-suffix filters, so the total can be read later from the shared static m_lCount. Each public
 * countAll starts a background thread guarded by its own running flag. The thread resets m_lCount,
 * walks the tree recursively and then stores the total. Both walks pass through the nine-argument
 * count, which applies folder filters to directories and hands files to onFileCount. Every level
 * checks CL_SaveBackup2.STOP and returns 0 once it is set, so a stopped walk stores only what was
 * counted before the stop.
 */
package Eval;

import Save.CL_SaveBackup2;

import java.io.File;

public class CL_FileSaveCount2 {

	/**
	 * Both thread types write this field. It reads 0 while a walk runs, because it is reset at the
	 * start and assigned only when the whole walk returns.
	 */
	public static long m_lCount = 0;
	public static volatile boolean m_isRunning = false;
	public static volatile boolean m_isRunningAll = false;

	/**
	 * The flag is tested and then set, so a call made while a plain count is running is dropped
	 * rather than queued.
	 */
	public static void countAll(File _d){
		if (!m_isRunning){
			m_isRunning = true;
			new countThread(_d).start();
		}
	}

	public static class countThread extends Thread implements Runnable{

		File d = null;

		public countThread(File _d){
			d = _d;
		}

		public void run() {
			m_lCount = 0;
			m_lCount = count(d);
			m_isRunning = false;
		}

	}

	/**
	 * This uses a separate flag from the plain countAll, so a plain walk and a filtered walk may
	 * run at the same time and both store into m_lCount.
	 */
	public static void countAll(File _d,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier){
		if (!m_isRunningAll){
			m_isRunningAll = true;
			new countAllThread(_d,_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,_bIncludesDossier,_sIncludesDossier).start();
		}
	}

	public static class countAllThread extends Thread implements Runnable{

		File d = null;
		boolean bExcludes = false;
		String sExcludes = null;
		boolean bIncludes = false;
		String sIncludes = null;
		boolean bExcludesDossier = false;
		String sExcludesDossier = null;
		boolean bIncludesDossier = false;
		String sIncludesDossier = null;

		public countAllThread(File _d,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier){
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
			m_lCount = countAll2(d,bExcludes,sExcludes,bIncludes,sIncludes,bExcludesDossier,sExcludesDossier,bIncludesDossier,sIncludesDossier);
			m_isRunningAll = false;
		}

	}

	/**
	 * A root that is not a directory counts as 1, hidden or not. A root directory is walked even
	 * if hidden, and each non-hidden child goes through the filtered count with every filter off.
	 */
	public static long count(File _d){
		long c = 0;
		if (CL_SaveBackup2.STOP){
			return 0;
		}

		if (_d.isDirectory()){
			File[] childs = _d.listFiles();
			if (childs != null){
				for (int i = 0; i < childs.length; i++ ){
					if (!childs[i].isHidden()){
						c += count(childs[i],false,"",false,"",false,"",false,"");
					}
				}
				return (c);
			}else{
				return (c);
			}
		} else {
			Thread.yield();
			return (c + 1);
		}
	}

	/**
	 * The root directory itself is never tested against the folder filters; only its children and
	 * their descendants are.
	 */
	public static long countAll2(File _d,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier){
		long c = 0;
		if (CL_SaveBackup2.STOP){
			return 0;
		}

		if (_d.isDirectory()){
			File[] childs = _d.listFiles();
			if (childs != null){
				for (int i = 0; i < childs.length; i++ ){
					if (!childs[i].isHidden()){
						c += count(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,_bIncludesDossier,_sIncludesDossier);
					}
				}
				return (c);
			}else{
				return (c);
			}
		} else {
			c += onFileCount(_d,_bExcludes,_sExcludes,_bIncludes,_sIncludes);
			Thread.yield();
			return (c);
		}
	}

	/**
	 * Folder names must match whole, ignoring case. With _sIncludesDossier "docs;img", a folder
	 * named Docs is walked and one named src returns 0. A true flag with a null list throws from
	 * split.
	 */
	public static long count(File _d,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier){
		long c = 0;
		if (CL_SaveBackup2.STOP){
			return 0;
		}

		if (_d.isDirectory()){
			if (_bExcludesDossier){
				String _s[] = _sExcludesDossier.split(";");
				for (int i = 0; i < _s.length; i++){
					if (_d.getName().toLowerCase().equals(_s[i].toLowerCase())){
						return(0);
					}
				}
			}
			boolean bIncludeDossier = false;
			if (_bIncludesDossier){
				String _s[] = _sIncludesDossier.split(";");
				for (int i = 0; i < _s.length; i++){
					if (_d.getName().toLowerCase().equals(_s[i].toLowerCase())){
						bIncludeDossier = true;
					}
				}
				if (!bIncludeDossier){
					return(0);
				}
			}
			File[] childs = _d.listFiles();
			if (childs != null){
				for (int i = 0; i < childs.length; i++ ){
					if (!childs[i].isHidden()){
						// Once a folder has matched, its children get the include flag false, so a
						// file at Docs/sub/a.txt is still counted.
						if (bIncludeDossier){
							c += count(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,false,_sIncludesDossier);
						}else{
							c += count(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,_bIncludesDossier,_sIncludesDossier);
						}
					}
				}
				return (c);
			}else{
				return (c);
			}
		} else {
			c += onFileCount(_d,_bExcludes,_sExcludes,_bIncludes,_sIncludes);
			Thread.yield();
			return (c);
		}
	}

	/**
	 * Matches are path suffixes, ignoring case. With _sExcludes ".tmp;.log", a path ending in
	 * B.LOG returns 0. Empty exclude entries are skipped, but an empty include entry matches every
	 * path.
	 */
	public static long onFileCount(File _d,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes){

		if (CL_SaveBackup2.STOP){
			return 0;
		}
		if (_d.isHidden()){
			return 0;
		}

		if (_bExcludes){
			String _s[] = _sExcludes.split(";");
			for (int i = 0; i < _s.length; i++){
				if (_s[i].length() > 0 && _d.getPath().toLowerCase().endsWith(_s[i].toLowerCase())){
					return(0);
				}
			}
		}
		if (_bIncludes){
			boolean bInclude = false;
			String _s[] = _sIncludes.split(";");
			for (int i = 0; i < _s.length; i++){
				if (_d.getPath().toLowerCase().endsWith(_s[i].toLowerCase())){
					bInclude = true;
				}
			}
			if (!bInclude){
				return (0);
			}
		}
		Thread.yield();
		return (1);
	}

}
