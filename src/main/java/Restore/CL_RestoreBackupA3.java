/*
 * Restores one saved backup, selected by id, back to its original source location on a worker
 * thread, reporting progress through one of the controller's progress dialogs. run delegates to
 * runRestore and cleans up in a finally block whenever runRestore leaves m_isRunning set.
 * runRestore loads the backup record, marks it as started, checks the destination, the backup copy
 * and the source path, asking the user to create missing folders. It then either copies files back
 * or unzips the archive, stores the outcome on the record, and may shut down or log off the
 * machine.
 */
package Restore;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileClear3;
import Eval.CL_FileDelete3;
import Eval.CL_FileRestoreCopy3;
import Eval.CL_FileSaveCopy3;
import Eval.CL_FileUnZip3;
import Eval.CL_FileUnZipWithPassword3;
import Eval.CL_FileZip3;
import Eval.CL_FileZipWithPassword3;

import Logs.CL_LogRestore;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * One instance restores one backup record; getResult and isRunning report its state to callers
 * polling the thread.
 */
public class CL_RestoreBackupA3 extends CL_RestoreBackup implements CL_Constants{
	
	/*
	 * Attributes
	 */
	private CL_Controller m_controller = null;
	/**
	 * Index of the controller's progress dialog this restore drives; the end-of-run checks read
	 * dialogs 0 to 4.
	 */
	private int m_iProgress = 0;
	/**
	 * Id used to look up the backup record in CL_Backups.
	 */
	private int m_iId = 0;
	/**
	 * Starts as ISOK and is set to ISFAIL on every early return, so an interrupted run never
	 * reports success.
	 */
	private int m_iResult = ISOK;
	
	/*
	 * Binary
	 */
	private boolean m_isRunning = false;
	
	/*
	 * Boolean Log
	 */
	private boolean m_bLog = false; // show or not showing the log dialog
	
    /*
     * Binary to stop a thread
     */
    public static boolean m_hasOneNew = false;
    /**
     * Static, so one flag is shared by all instances of this class; runRestore reads it once after
     * the resets and again before the shutdown and log-off checks.
     */
    public static boolean STOP = false;
	
	/*
	 * Result
	 */
	public static int ISOK = 0;
	/**
	 * Result codes returned by getResult: 0 means success and 1 means failure.
	 */
	public static int ISFAIL = 1;

	/*
	 * Constructor
	 */
	public CL_RestoreBackupA3(CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bLog) {
		
		m_controller = _controller;
		m_iProgress = _iProgress;
		m_iId = _iId;
		m_bLog = _bLog;

	}
	
	@Override
	public void run() {		
		// Because runRestore returns early on many failures, the cleanup cannot live at its end
		// alone.
		try {
			runRestore();
		} finally {
			// An early return (stop, missing folder or copy, refused folder, read error) or an error
			// leaves m_isRunning true: release what the normal end releases.
			if (m_isRunning) {
				m_iResult = ISFAIL;
				release(m_controller, m_iProgress, m_bLog);
				m_isRunning = false;
			}
		}
	}

	/**
	 * Steps run in a fixed order: UI setup, helper resets, record lookup, marking the record as
	 * started, path checks, copy or unzip, recording the outcome, releasing the UI, then the
	 * optional shutdown or log-off.
	 */
	private void runRestore() {

		// Set first so that any return or exception after this point is caught by the finally
		// block in run.
		m_isRunning = true;

		if (m_bLog){
			m_controller.setIconWork();
		}

		// Shows the switch-off and log-off options on this run's progress dialog.
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
		
		m_controller.setProgressWorking(m_iProgress, false);
		
		boolean bOK = true;	

		/*
		 * Reset
		 */
		CL_FileZip3.reset();
		// Calls reset on every zip, unzip, copy, clear and delete helper, so a new run starts from
		// fresh helper state.
		CL_FileZipWithPassword3.reset();
		CL_FileUnZip3.reset();
		CL_FileUnZipWithPassword3.reset();
		CL_FileSaveCopy3.reset();
		CL_FileRestoreCopy3.reset();
		CL_FileClear3.reset();
		CL_FileDelete3.reset();
		
		// A restore counts as a single operation, with its progress starting at 0.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
		
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);

		if (STOP){
			m_iResult = ISFAIL;
			return;
		}
		
		CL_BeanBackup bb = null;
		
		try {
			// If the record cannot be read, an error naming BACKUPS.XML is shown and the run fails
			// before anything is logged.
			bb = CL_Backups.getById(m_iId);
		} catch (Exception e1) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			m_iResult = ISFAIL;
			return;
		}

		// The label shown is the previous backup's number and the name with spaces turned into
		// underscores, for example 2_My_Docs.
		m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
		
		if (m_bLog){
			try {
				// If the log cannot be opened, the run ends here; m_isRunning is still true, so
				// run's finally block marks it failed.
				CL_LogRestore.open(0);
			} catch (Exception e) {
				CL_LogRestore.close(0);
				return;
			}
		}
		
		CL_LogRestore.write(m_iProgress, "********** " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + " **********", "", "", "");
		CL_LogRestore.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");

	  try {
		  // Records status "2" and the start time before any file is touched; if this cannot be
		  // saved, nothing is restored.
		  bb.setRestoreFailLastExecution("2");
		  bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
		  CL_Backups.updateRecord(bb);
		} catch (Exception e1) {
	      m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
	      CL_Logs.addRecord(bb);
	      m_iResult = ISFAIL;
	      return;
		}

	  /*
	   * Check the destination folder
	   */
	  if (!new File(bb.getDestination()).exists()){
		  CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(90, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
		  // The dialog blocks until it is dismissed, so the second existence check sees a
		  // destination the user made available in the meantime.
		  CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
		  if (!new File(bb.getDestination()).exists()){
		      CL_Logs.addRecord(bb);
			  m_iResult = ISFAIL;
			  return;
		  }
	  }
	  
	  /*
	   * Check the backup folder
	   */
	  if (!new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()){
		  // A missing backup copy fails the run without a dialog, leaving only the log record.
		  CL_Logs.addRecord(bb);
		  m_iResult = ISFAIL;
		  return;
	  }
	  
	  /*
	   * Check the original source, create it if asked
	   */
	  if (new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).exists() || isFileInArchive(bb, getPreviousBackup(bb))){
		  if (new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).isFile() || isFileInArchive(bb, getPreviousBackup(bb))){
			  // A single-file source only needs its parent folder to exist, because the file
			  // itself is written by the restore.
			  if (!new File(bb.getSource()).getParentFile().exists()){
				  CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
				  CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
				  int n = CL_OptionPane.showConfirmDialog(m_controller,
						CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent() + "]"),
                        "EasyBackup",
                        JOptionPane.YES_NO_OPTION);
				  // Folders are created only if the user answers yes; the check after this also
				  // catches a mkdirs that failed.
				  if (n == JOptionPane.YES_OPTION){
					  if (!new File(bb.getSource()).getParentFile().exists()){
						  new File(bb.getSource()).getParentFile().mkdirs();
					  }
				  }
				  if (!new File(bb.getSource()).getParentFile().exists()){
				      CL_Logs.addRecord(bb);
					  m_iResult = ISFAIL;
					  return;
				  }
			  }
		  } else {
			  // A folder source must itself exist before the restore writes into it.
			  if (!new File(bb.getSource()).exists()){
				  CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
				  CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
				  int n = CL_OptionPane.showConfirmDialog(m_controller,
						CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),
                        "EasyBackup",
                        JOptionPane.YES_NO_OPTION);
				  if (n == JOptionPane.YES_OPTION){
					  if (!new File(bb.getSource()).exists()){
						  new File(bb.getSource()).mkdirs();
					  }
				  }
				  if (!new File(bb.getSource()).exists()){
				      CL_Logs.addRecord(bb);
					  m_iResult = ISFAIL;
					  return;
				  }
			  }
		  }	  
	  } else {
		  if (!new File(bb.getSource()).exists()){
			  CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
			  CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
			  int n = CL_OptionPane.showConfirmDialog(m_controller,
					CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),
                    "EasyBackup",
                    JOptionPane.YES_NO_OPTION);
			  if (n == JOptionPane.YES_OPTION){
				  if (!new File(bb.getSource()).exists()){
					  new File(bb.getSource()).mkdirs();
				  }
			  }
			  if (!new File(bb.getSource()).exists()){
			      CL_Logs.addRecord(bb);
				  m_iResult = ISFAIL;
				  return;
			  }
		  }
	  }
	  
	  /*
	   * Plain copy restore, or unzip restore
	   */
	  if (!bb.getCompressed() && !bb.getProtected()){
		  // An uncompressed, unprotected backup is copied back as one file when the entry is a
		  // file, otherwise as a whole directory tree.
		  if(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).isFile()){
			  CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
			  // The copy call sits left of && bOK, so it always runs, and an earlier failure is
			  // never cleared.
			  bOK = CL_FileRestoreCopy3.copyFileRestore(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()), new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;
		  } else {
			  CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
			  bOK = CL_FileRestoreCopy3.copyDirectoryRestoreAll(m_controller, getPreviousBackup(bb), bb, new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_")), new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;
		  }
	  } else {
		  CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
		  // A folder source is unzipped straight into it; for a file source the target is its
		  // parent path.
		  if (new File(bb.getSource()).isDirectory()){
			  bOK = CL_FileUnZipWithPassword3.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getRestoreOverwriteFiles(), false) && bOK;
		  } else {
			  // The substring cuts the file name off the path but keeps the trailing separator:
			  // for /home/u/a.txt (13 characters) and name a.txt (5), the result is /home/u/.
			  bOK = CL_FileUnZipWithPassword3.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getPath().substring(0, new File(bb.getSource()).getPath().length() - new File(bb.getSource()).getName().length()), bb.getRestoreOverwriteFiles(), false) && bOK;
		  }
		  // The result of closing the unzip helper is folded in as well, so a failure while
		  // closing also fails the restore.
		  bOK = CL_FileUnZipWithPassword3.close() && bOK;
	  }

	  try {
	  	if (bOK){
			  // Final status is "1" on success and "3" on failure, each stored with the end time.
			  bb.setRestoreFailLastExecution("1");
			  bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
		  } else {
			  bb.setRestoreFailLastExecution("3");
		      bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
		  }
		  CL_Backups.updateRecord(bb);
		} catch (Exception e1) {
	      m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
	      CL_Logs.addRecord(bb);
	      m_iResult = ISFAIL;
	      return;
		}
		
		// Fills the progress bar, then pauses 250 ms so the full bar can be seen; an interruption
		// during the pause is ignored.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		
		try {
			Thread.sleep(250);
		} catch (Exception ignored) {
		}
		
		// Reached only on the normal path; early returns add their own record or none at all.
		CL_Logs.addRecord(bb);
		
		if (bOK){
			m_iResult = ISOK;
		} else {
			m_iResult = ISFAIL;
		}

		if (m_bLog){
			CL_LogRestore.close(0);
		}
	  
		m_controller.setProgressFree(m_iProgress);
		m_controller.setRestoreMenuItem(m_iProgress);
	  
		if (m_bLog){
			m_controller.setIconFree();
		}
	  
	  m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
	  
	  // Cleared before the shutdown checks, so run's finally block does not release a second time.
	  m_isRunning = false;

	  if (m_bLog){
		  // The machine is shut down or logged off only if this run shows the log and no restore
		  // class has its STOP flag set. All five switch-off options are checked first, then the
		  // log-offs; the first one selected triggers the OS call and ends the JVM.
		  if (!(CL_RestoreBackupA1.STOP || CL_RestoreBackupA2.STOP || STOP || CL_RestoreBackupA4.STOP || CL_RestoreBackupA5.STOP)){
				if (m_controller.getProgressDlg(0).isSwitchOffSelected()){
					CL_OS.shutdown(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected()){
					CL_OS.shutdown(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected()){
					CL_OS.shutdown(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected()){
					CL_OS.shutdown(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected()){
					CL_OS.shutdown(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(0).isLogOffSelected()){
					CL_OS.Logout(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(1).isLogOffSelected()){
					CL_OS.Logout(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(2).isLogOffSelected()){
					CL_OS.Logout(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(3).isLogOffSelected()){
					CL_OS.Logout(m_controller);
					System.exit(0); // Force to exit
				}
				if (m_controller.getProgressDlg(4).isLogOffSelected()){
					CL_OS.Logout(m_controller);
					System.exit(0); // Force to exit
				}
			}
		  // Reached only when no option was selected, since each option ends the JVM.
		  m_controller.getBackupsDlg().showBackupsDlg();
	  }
	  	
 }

	/**
	 * Valid after the thread ends; ISOK until a failure sets ISFAIL.
	 */
	@Override
	public int getResult() {
		return m_iResult;
	}
	
	/**
	 * True from the start of runRestore until its normal end or the cleanup in run.
	 */
	@Override
	public boolean isRunning(){
		return m_isRunning;
	}

  /**
   * Backup slots cycle from 1 to getTotal; the slot before current 1 wraps to the total, for
   * example current 1 with total 5 gives 5, and current 3 gives 2.
   */
  private static int getPreviousBackup(CL_BeanBackup _bb){
  	if (_bb.getCurrent() - 1 == 0){
  		return _bb.getTotal();
  	} else {
  		return _bb.getCurrent() - 1;
  	}
  }
	
}
