/*
 * Runs one restore of a saved backup, putting the contents of its backup folder or archive back at
 * the backup's source path. run calls runRestore and, through its finally block, releases the
 * progress slot on every early exit. runRestore loads the backup record by id and marks it as
 * running in the backups store. It then checks the destination, the backup copy and the restore
 * target, offering to create missing folders, and then unpacks the archive or copies the files.
 * Last it stores the final status, adds a log record and frees the progress slot, the restore menu
 * item and the icon. The static STOP flags of this and its sibling restore classes are shared
 * between runs and read here.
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

public class CL_RestoreBackupB3 extends CL_RestoreBackup implements CL_Constants {

	/**
	 * Shared UI and state holder; every progress-dialog call here uses slot m_iProgress, so two
	 * restores running at once need different slots.
	 */
	private CL_Controller m_controller = null;
	private int m_iBackup = 0;
	private int m_iId = 0;
	private int m_iProgress = 0;
	private boolean m_isRunning = false;
	private boolean m_bLog = false;
	/**
	 * Starts as ISOK, so getResult reports success until runRestore sets a result.
	 */
	private int m_iResult = ISOK;
	public static boolean m_hasOneNew = false;
	/**
	 * Static, so one stop request affects every instance of this class; it is read only once,
	 * before the backup record is loaded.
	 */
	public static boolean STOP = false;
	public static int ISOK = 0;
	public static int ISFAIL = 1;

	public CL_RestoreBackupB3(CL_Controller _controller, int _iProgress, int _iBackup, int _iId, int _iIndex, int _iMax, boolean _bLog) {

		m_controller = _controller;
		m_iBackup = _iBackup;
		m_iId = _iId;
		m_iProgress = _iProgress;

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

		// Set first so that the finally block in run can tell that this run has not reached its
		// normal end.
		m_isRunning = true;

		if (m_bLog) {
			m_controller.setIconWork();
		}
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
		m_controller.setProgressWorking(m_iProgress, false);
		boolean bOK = true;

		// The helpers are reset through static calls, so their state is shared by every run that
		// uses them; resetting before any unzip or copy keeps one run's state out of the next.
		CL_FileZip3.reset();
		CL_FileZipWithPassword3.reset();
		CL_FileUnZip3.reset();
		CL_FileUnZipWithPassword3.reset();
		CL_FileSaveCopy3.reset();
		CL_FileRestoreCopy3.reset();
		CL_FileClear3.reset();
		CL_FileDelete3.reset();

		// Progress counts a single operation, moving from 0 here to 100 after the status update at
		// the end.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);
		if (STOP) {
			m_iResult = ISFAIL;
			return;
		}

		CL_BeanBackup bb = null;
		try {
			bb = CL_Backups.getById(m_iId);
		} catch (Exception e) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			m_iResult = ISFAIL;
			return;
		}

		m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : " + m_iBackup + "_"
				+ bb.getName().replace(" ", "_"));

		if (m_bLog) {
			try {
				// If the log cannot be opened the run stops here, and the finally block in run
				// still releases the slot.
				CL_LogRestore.open(m_iProgress);
			} catch (Exception e) {
				CL_LogRestore.close(m_iProgress);
				return;
			}
		}
		CL_LogRestore.write(m_iProgress, "********** " + m_iBackup + "_" + bb.getName().replace(" ", "_") + " **********", "", "", "");
		CL_LogRestore.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");
		try {
			// Status "2" is stored before any file work; a run that ends before the last update
			// keeps "2". A normal end writes "1" for success or "3" for failure.
			bb.setRestoreFailLastExecution("2");
			bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			CL_Backups.updateRecord(bb);
		} catch (Exception e) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		// After the dialog the existence check runs again, so a destination that becomes reachable
		// while the dialog is open lets the restore continue.
		if (!new File(bb.getDestination()).exists()) {

			CL_LogRestore.write(m_iProgress,
					CL_Translations.translateByID(90, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang)), "EasyBackup ["
					+ bb.getDestination() + "]", JOptionPane.INFORMATION_MESSAGE);
			if (!new File(bb.getDestination()).exists()) {
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				return;
			}
		}
		// The backup folder is "<m_iBackup>_<name with spaces as underscores>", so backup 3 of "My
		// Docs" is "3_My_Docs" (plus the compression extension for a compressed or protected
		// backup, which is an archive). Without it there is nothing to restore.
		if (!new File(bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()) {
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}
		// Decides what must exist on the restore side. If the backup holds a file named like the
		// source (or isFileInArchive is true), only the source's parent folder must exist. If it
		// holds a folder of that name, or no entry of that name, the source path itself must
		// exist.
		if (new File(bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName())
				.exists() || isFileInArchive(bb, m_iBackup)) {
			if (new File(bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator
					+ (new File(bb.getSource())).getName()).isFile() || isFileInArchive(bb, m_iBackup)) {
				if (new File(bb.getSource()).getParentFile().exists()) {
					// restore-dir exists
				} else {
					CL_LogRestore.write(m_iProgress,
							CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
					CL_OptionPane.showMessageDialog(m_controller,
							CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " ["
									+ new File(bb.getSource()).getParent() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
					// Only a yes answer creates the folder with mkdirs; the check that follows
					// fails the run whether the user said no or creation did not succeed.
					int n = CL_OptionPane.showConfirmDialog(m_controller,
							CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent()
									+ "]"), "EasyBackup", JOptionPane.YES_NO_OPTION);
					if (n == JOptionPane.YES_OPTION) {
						if (!new File(bb.getSource()).getParentFile().exists()) {
							new File(bb.getSource()).getParentFile().mkdirs();
						}
					}
					if (!new File(bb.getSource()).getParentFile().exists()) {
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}
				}
			} else {
				if (new File(bb.getSource()).exists()) {
	                // backup-source exists
				} else {
					CL_LogRestore.write(m_iProgress,
							CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
					CL_OptionPane.showMessageDialog(m_controller,
							CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
							JOptionPane.INFORMATION_MESSAGE);
					int n = CL_OptionPane.showConfirmDialog(m_controller,
							CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
							JOptionPane.YES_NO_OPTION);
					if (n == JOptionPane.YES_OPTION) {
						if (!new File(bb.getSource()).exists()) {
						    new File(bb.getSource()).mkdirs();
						}
					}
					if (!new File(bb.getSource()).exists()) {
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}
				}
			}
		} else {
			if (new File(bb.getSource()).exists()) {
                // backup-source exists
			} else {
				CL_LogRestore.write(m_iProgress,
						CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
				CL_OptionPane.showMessageDialog(m_controller,
						CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
						JOptionPane.INFORMATION_MESSAGE);
				int n = CL_OptionPane.showConfirmDialog(m_controller,
						CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
						JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION) {
					if (!new File(bb.getSource()).exists()) {
					    new File(bb.getSource()).mkdirs();
					}
				}
				if (!new File(bb.getSource()).exists()) {
					CL_Logs.addRecord(bb);
					m_iResult = ISFAIL;
					return;
				}
			}
		}
		// Compressed and protected backups both go through the password-aware unzip.
		if (bb.getCompressed() || bb.getProtected()) {
			CL_LogRestore.write(m_iProgress,
					bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
					"", "", bb.getDestination() + File.separator
					+ m_iBackup + "_" +
					bb.getName().replace(" ", "_") + bb.getCompressionExtension());
			// A directory source is unpacked into itself; otherwise the target is the source path
			// with its file name removed.
			if (new File(bb.getSource()).isDirectory()) {
                bOK = CL_FileUnZipWithPassword3.unzipFileAll(
                		m_controller,
                		bb,
                		bb.getDestination() + File.separator
                        + m_iBackup + "_" +
                        bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                		bb.getSource(),
                		bb.getRestoreOverwriteFiles(),
                		false) && bOK;
			} else {
                // The substring keeps the trailing separator: for source "/home/u/notes.txt" (17
                // characters) and name "notes.txt" (9), it yields "/home/u/".
                bOK = CL_FileUnZipWithPassword3.unzipFileAll(
                		m_controller,
                		bb,
                		bb.getDestination() + File.separator
                        + m_iBackup + "_" + 
                		bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                		(new File(bb.getSource())).getPath().substring(0, (new File(bb.getSource())).getPath().length() - (new File(bb.getSource())).getName().length()),
                		bb.getRestoreOverwriteFiles(),
                		false) && bOK;
			}
			// Each helper call sits to the left of "&& bOK", so it always runs; an earlier failure
			// cannot skip the close.
			bOK = CL_FileUnZipWithPassword3.close() && bOK;
		} else {
			// Without compression, a file in the backup folder named like the source is copied
			// back as that single file; otherwise the whole backup folder is copied into the
			// source path.
			if
	         //  Target is File
					(new File(bb.getDestination() + File.separator + m_iBackup + "_"
							+ bb.getName().replace(" ", "_")
							+ File.separator + (new File(bb.getSource())).getName())
							.isFile()) {
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + m_iBackup + "_"
						+ bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + m_iBackup + "_"
						+ bb.getName().replace(" ", "_"));
				bOK = CL_FileRestoreCopy3.copyFileRestore(
						new File(bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator
								+ (new File(bb.getSource())).getName()), new File(bb.getSource()), bb.getRestoreOverwriteFiles())
						&& bOK;
			} else {
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_"), "",
						"", bb.getDestination() + File.separator + m_iBackup + "_"
								+ bb.getName().replace(" ", "_"));
			    bOK = CL_FileRestoreCopy3.copyDirectoryRestoreAll(
						m_controller,
						m_iBackup,
						bb,
						new File(bb.getDestination() + File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_")),
						new File(bb.getSource()),
						bb.getRestoreOverwriteFiles()) &&
					bOK;
			}
		}
		// If the final status write fails the run returns with m_isRunning still true, and the
		// finally block in run releases the slot instead of the code below.
		try {
			if (bOK) {
				bb.setRestoreFailLastExecution("1");
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			} else {
				bb.setRestoreFailLastExecution("3");
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			CL_Backups.updateRecord(bb);
		} catch (Exception e) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		// The log record is added before the slot is freed, on success and failure alike.
		CL_Logs.addRecord(bb);
		if (bOK) {
			m_iResult = ISOK;
		} else {
			m_iResult = ISFAIL;
		}
		if (m_bLog) {
			CL_LogRestore.close(m_iProgress);
		}
		m_controller.setProgressFree(m_iProgress);
		m_controller.setRestoreMenuItem(m_iProgress);
		if (m_bLog) {
			m_controller.setIconFree();
		}
		m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang) + " : " + m_iBackup + "_" + bb.getName().replace(" ", "_"));
		// Cleared only after the normal release above, so the finally block in run does not
		// release a second time.
		m_isRunning = false;
		if (m_bLog) {
			// Shutdown or logout happens only when none of the five sibling restore classes has a
			// stop request. The five progress dialogs are checked in order, switch-off before
			// log-off. The first option found selected ends the program with System.exit(0), so
			// the backups dialog below is shown only when no option is selected.
			if (!CL_RestoreBackupA1.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupA5.STOP) {
				if (m_controller.getProgressDlg(0).isSwitchOffSelected()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(0).isLogOffSelected()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isLogOffSelected()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isLogOffSelected()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isLogOffSelected()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isLogOffSelected()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
			}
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

	/**
	 * Steps back one slot in a rotation of getTotal backups, wrapping from 1 to the last: with
	 * current 3 it returns 2, with current 1 and total 5 it returns 5.
	 */
	private static int getPreviousBackup(CL_BeanBackup _bb) {

		if (_bb.getCurrent() - 1 == 0) {
			return _bb.getTotal();
		} else {
			return _bb.getCurrent() - 1;
		}
	}

}
