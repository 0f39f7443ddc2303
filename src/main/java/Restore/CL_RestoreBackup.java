package Restore;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Restore Backup - PARENT
 */
public abstract class CL_RestoreBackup extends Thread {

	public CL_RestoreBackup() {}
	
	/* Run method for Thread */
	@Override
	public void run() { }

	/**
	 * Get Result of Backup.
	 * @return 0=ISOK, 1=ISFAIL
	 */
	public int getResult() {
		// These defaults report ISOK and never running, so callers neither wait for nor fail on
		// them.
		return 0;
	}
	
	/**
	 * Is this Backup running?
	 * @return True if running otherwise false.
	 */
	public boolean isRunning() {
		return false;
	}

	/**
	 * Frees what a run holds at its end: the progress slot, and log 0 and the tray icon for a
	 * single run (_bLog).
	 */
	protected static void release(CL_Controller _controller, int _iProgress, boolean _bLog) {
		if (_bLog) try { CL_LogRestore.close(0); } catch (Exception e) {}
		_controller.setProgressFree(_iProgress);
		if (_bLog) _controller.setIconFree();
	}

	/**
	 * True when copy _iBackup is an archive holding a file under the source's own name, as a
	 * compressed or protected backup of a single file keeps it. A missing archive gives false.
	 */
	protected static boolean isFileInArchive(CL_BeanBackup _bb, int _iBackup) {
		if (!_bb.getCompressed() && !_bb.getProtected()) return false;
		try {
			FileHeader fh = new ZipFile(_bb.getDestination()+File.separator+_iBackup+"_"+_bb.getName().replace(" ", "_")+_bb.getCompressionExtension()).getFileHeader(new File(_bb.getSource()).getName());
			return fh != null && !fh.isDirectory();
		} catch (Exception e) {
			return false;
		}
	}
}
