/*
 * Restores one saved backup, found by its id, from the slot before its current one back to the
 * backup's source location, on a worker run driven by run(). runRestore marks the record as
 * started and saves it, checks that the destination, the slot's folder or archive and the source
 * location exist, asking the user to create a missing one, then copies files back or unpacks the
 * archive. It then stores the outcome and date, adds a history record and frees the progress
 * dialog given by m_iProgress. The static STOP flags of the five restore classes decide whether a
 * selected shutdown or logoff follows a logged run.
 */
package Restore;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileClear5;
import Eval.CL_FileDelete5;
import Eval.CL_FileRestoreCopy5;
import Eval.CL_FileSaveCopy5;
import Eval.CL_FileUnZip5;
import Eval.CL_FileUnZipWithPassword5;
import Eval.CL_FileZip5;
import Eval.CL_FileZipWithPassword5;

import Logs.CL_LogRestore;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

public class CL_RestoreBackupA5 extends CL_RestoreBackup implements CL_Constants {
	/**
	 * Progress dialog index used for every dialog and log call; the shutdown checks instead read
	 * dialogs 0 to 4 directly.
	 */
	private CL_Controller m_controller = null;
	private int m_iProgress = 0;
	private int m_iId = 0;
	/**
	 * Starts as ISOK and only becomes ISFAIL on a failure path or through the release in run, so
	 * callers should read it once isRunning is false.
	 */
	private int m_iResult = ISOK;
	private boolean m_isRunning = false;
	/**
	 * Gates opening and closing the restore log, the work icon, and the shutdown, logoff and
	 * backups-dialog step at the end.
	 */
	private boolean m_bLog = false;
	public static boolean m_hasOneNew = false;
	/**
	 * Static, so one value is shared by every instance of this class; runRestore reads it only
	 * once, before the backup is loaded.
	 */
	public static boolean STOP = false;
	public static int ISOK = 0;
	public static int ISFAIL = 1;
	
	public CL_RestoreBackupA5(CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bLog) {
		m_controller = _controller;
		m_iProgress = _iProgress;
		m_iId = _iId;
		m_bLog = _bLog;
	}
	
	@Override
	public void run() {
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

	private void runRestore() {
		// Set first so that any return below leaves it true and the finally in run releases the
		// dialog.
		m_isRunning = true;
		if (m_bLog) {m_controller.setIconWork();}
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
		m_controller.setProgressWorking(m_iProgress, false);

		// ////////////////////////////////////////////////////////////
		// - START OK
		boolean bOK = true;
		// These are static calls, so they run before any copy or unzip of this restore begins.
		CL_FileZip5.reset();
		CL_FileZipWithPassword5.reset();
		CL_FileUnZip5.reset();
		CL_FileUnZipWithPassword5.reset();
		CL_FileSaveCopy5.reset();
		CL_FileRestoreCopy5.reset();
		CL_FileClear5.reset();
		CL_FileDelete5.reset();
		// The restore counts as one operation; the bar goes from 0 here to 100 near the end.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);

		if (STOP) {
			m_iResult = ISFAIL;
			return;
		}

		//
		// - BACKUP FOR EVALUATION
		//
		CL_BeanBackup bb = null;
		try {
			// A lookup failure reports an error naming BACKUPS.XML and ends with ISFAIL.
			bb = CL_Backups.getById(m_iId);
		} catch (Exception e1) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			m_iResult = ISFAIL;
			return;
		}
		
		//
		// - MESSAGE TO THE PROGRESS BAR AND LOG
		//
		m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
		if (m_bLog) {
			try {
				// If the log cannot be opened the method returns with m_iResult still ISOK, but
				// m_isRunning is true, so the finally in run sets ISFAIL.
				CL_LogRestore.open(0);
			} catch (Exception e) {
				CL_LogRestore.close(0);
				return;
			}
		}
		CL_LogRestore.write(m_iProgress, "**********" + " " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + " " + "**********", "", "","");
		CL_LogRestore.write(m_iProgress, "**********" + " " + bb.getDesignation() + " " + "**********", "", "","");
		
		//
		// - SAVE CURRENT BACKUP
		//
		try {
			// The record is saved as started before any file is touched, so a process that dies
			// mid-restore leaves code "2" stored.
			bb.setRestoreFailLastExecution("2"); // STARTED
			bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			CL_Backups.updateRecord(bb);
		} catch(Exception e) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			// From here on each failure path also adds a history record for the backup, as the
			// normal end does.
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		//
		// - CHECK SOURCE AND DESTINATION
		//
		if (!(new File(bb.getDestination()).exists())) {
			CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(90, CL_Application.m_sLang) + " " + bb.getDestination(), "", "","");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
			if (!(new File(bb.getDestination()).exists())) {
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				return;
			}
		}
		// The backup folder is named "<previous slot>_<name with spaces as underscores>"; slot 3
		// and name "My Docs" give "3_My_Docs" (plus the compression extension for a compressed or
		// protected backup, which is an archive). Without it there is nothing to restore.
		if (!(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists())) {
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}
		if (new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName()).exists() || isFileInArchive(bb, getPreviousBackup(bb))) {
			if (new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName()).isFile() || isFileInArchive(bb, getPreviousBackup(bb))) {
				// For a single file only the parent folder of the source has to exist; the file
				// itself is written by the restore.
				if (!((new File(bb.getSource())).getParentFile().exists())) {
					CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "","");
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + (new File(bb.getSource())).getParent() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
					int n = CL_OptionPane.showConfirmDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + (new File(bb.getSource())).getParent() + "]"), "EasyBackup", JOptionPane.YES_NO_OPTION);
					// The folder is created only on Yes and only if it is still missing; the next
					// check fails the run after No or a failed mkdirs.
					if ((n == JOptionPane.YES_OPTION) && !((new File(bb.getSource())).getParentFile().exists())) {
						(new File(bb.getSource())).getParentFile().mkdirs();
					} 
					if (!((new File(bb.getSource())).getParentFile().exists())) {
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}
				}
			} else {
				// A regular item with that name that is not a file is treated as a folder, so the
				// source folder itself must exist.
				if (!(new File(bb.getSource()).exists())) {
					CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "","");
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
					int n = CL_OptionPane.showConfirmDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.YES_NO_OPTION);
					if ((n == JOptionPane.YES_OPTION) && !(new File(bb.getSource()).exists())) {
						new File(bb.getSource()).mkdirs();
					} 
					if (!(new File(bb.getSource()).exists())) {
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}
				}
			}
		} else {
			// Nothing with the source name was found in the slot, so the source folder must exist
			// for a whole-folder restore.
			if (!(new File(bb.getSource()).exists())) {
				CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "","");
				CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
				int n = CL_OptionPane.showConfirmDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if ((n == JOptionPane.YES_OPTION) && !(new File(bb.getSource()).exists())) {
					new File(bb.getSource()).mkdirs();
				} 
				if (!(new File(bb.getSource()).exists())) {
					CL_Logs.addRecord(bb);
					m_iResult = ISFAIL;
					return;
				}
			}
		}

		//
		// - RESTORE BACKUP
		//
		if (!bb.getCompressed() && !bb.getProtected()) {
			// Each result is combined as "result && bOK", so once one step fails bOK stays false.
			if (new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName()).isFile()) {
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"), "", "",bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
				bOK = CL_FileRestoreCopy5.copyFileRestore((new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName())), new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;				
			} else {
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"), "", "",bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
				bOK = CL_FileRestoreCopy5.copyDirectoryRestoreAll(m_controller, getPreviousBackup(bb), bb, new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_")), new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;
			}
		} else {
			CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "",bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
			if (new File(bb.getSource()).isDirectory()) {
				bOK = CL_FileUnZipWithPassword5.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getRestoreOverwriteFiles(), false) && bOK;
			} else {
				// For a file source the archive is unpacked into the path minus the file name:
				// C:\data\report.txt minus report.txt gives C:\data\ with its trailing separator.
				bOK = CL_FileUnZipWithPassword5.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), (new File(bb.getSource())).getPath().substring(0, (new File(bb.getSource())).getPath().length() - (new File(bb.getSource())).getName().length()), bb.getRestoreOverwriteFiles(), false) && bOK;
			}
			// Closing the unzip helper can also fail the run through bOK.
			bOK = CL_FileUnZipWithPassword5.close() && bOK;
		}
		
		//
		// - CURRENT BACKUP TERMINATED
		//
		try {
			// Code "1" or "3" plus the current date replace the started state; if saving fails,
			// the run ends with ISFAIL.
			if (bOK) {
				bb.setRestoreFailLastExecution("1"); // OK
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));				
			} else  {
				bb.setRestoreFailLastExecution("3"); // FAILURE
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			CL_Backups.updateRecord(bb);
		} catch(Exception e) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		//
		// - ADD LOG HISTORY
		//
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		try {
			Thread.sleep(250);
		}
		catch(Exception e) {}
		CL_Logs.addRecord(bb);
			
		if (bOK) {
			m_iResult = ISOK;
		} else {
			m_iResult = ISFAIL;
		}
		
		// The normal end releases the log, progress dialog and icon itself and clears m_isRunning
		// at the end, so the finally in run does nothing more.
		if (m_bLog) {CL_LogRestore.close(0);}
	    m_controller.setProgressFree(m_iProgress);
	    m_controller.setRestoreMenuItem(m_iProgress); 
		if (m_bLog) {m_controller.setIconFree();}
		// - END OK
		// ////////////////////////////////////////////////////////////
		m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
		m_isRunning = false;

		if (m_bLog) {
			// Shutdown or logoff runs only when none of the five restore classes has its STOP set;
			// dialogs 0 to 4 are read in order, shutdown before logoff, and the first selected
			// option runs and then exits the JVM.
			if (!CL_RestoreBackupA1.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupA4.STOP && !STOP) {
				if (m_controller.getProgressDlg(0).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
	
				if (m_controller.getProgressDlg(0).isLogOffSelected()) {CL_OS.Logout(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(1).isLogOffSelected()) {CL_OS.Logout(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(2).isLogOffSelected()) {CL_OS.Logout(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(3).isLogOffSelected()) {CL_OS.Logout(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(4).isLogOffSelected()) {CL_OS.Logout(m_controller); System.exit(0);}
			}
			// Reached only when no shutdown or logoff exit happened.
			m_controller.getBackupsDlg().showBackupsDlg();
		}
	}

	@Override
	public int getResult() {
		return m_iResult;
	}

	@Override
	public boolean isRunning() {
		return m_isRunning;
	}

	// Number of the last completed backup, wrapping from the first slot to the last
	private static int getPreviousBackup(CL_BeanBackup _bb) {
		// With total 5, current 1 gives 5 and current 4 gives 3.
		if (_bb.getCurrent() - 1 == 0) {
			return _bb.getTotal();
		}
		return _bb.getCurrent() - 1;
	}

}
