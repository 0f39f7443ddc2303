/*
 * Restores one numbered copy of a backup record: the record with id m_iId is read, copy m_iBackup
 * is located under the record's destination folder, and it is written back to the record's source
 * path, with progress shown in dialog slot m_iProgress. run delegates to runRestore, which resets
 * the shared Eval helpers, stamps the record as started, checks in turn the destination folder,
 * the copy and the target location, and may ask the user to create missing folders. It then
 * unzips, copies one file or copies a directory tree, and stamps the record again. Callers poll
 * isRunning and getResult. When m_bLog is set, the run also opens and closes the restore log, sets
 * the busy icon and may shut down or log out afterwards.
 */
package Restore;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileClear2;
import Eval.CL_FileDelete2;
import Eval.CL_FileRestoreCopy2;
import Eval.CL_FileSaveCopy2;
import Eval.CL_FileUnZip2;
import Eval.CL_FileUnZipWithPassword2;
import Eval.CL_FileZip2;
import Eval.CL_FileZipWithPassword2;

import Logs.CL_LogRestore;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * The static STOP flag and the ISOK/ISFAIL codes are shared by every instance of this class; the
 * other restore classes keep their own STOP flags.
 */
public class CL_RestoreBackupB2 extends CL_RestoreBackup implements CL_Constants {

	private CL_Controller m_controller		 					= null;
	/**
	 * Copy number, used as the prefix of the copy's name, so copy 3 of a backup named "My Docs" is
	 * "3_My_Docs".
	 */
	private int m_iBackup										= 0;
	private int m_iId											= 0;
	/**
	 * Index of the progress dialog, also passed as the first argument to every CL_LogRestore.write
	 * call.
	 */
	private int m_iProgress										= 0;
	/**
	 * True from the start of runRestore until its normal end clears it; otherwise the finally
	 * block in run clears it.
	 */
	private boolean m_isRunning									= false;
	private boolean m_bLog										= false;

	/**
	 * Holds ISOK until some step fails, and the finally block in run forces ISFAIL on an early
	 * exit.
	 */
	private int m_iResult										= ISOK;

	public static boolean m_hasOneNew							= false;
	/**
	 * Read once in this class, before the record is loaded, so setting it later does not stop a
	 * restore that has already passed that check.
	 */
	public static boolean STOP									= false;
	public static int ISOK										= 0;
	public static int ISFAIL									= 1;

	/**
	 * Stores only the controller, progress slot, copy number, record id and log flag; no work
	 * starts until run is called.
	 */
	public CL_RestoreBackupB2(final CL_Controller _controller,
			final int _iProgress, final int _iBackup, final int _iId,
			final int _iIndex, final int _iMax,
			final boolean _bLog) {

		m_controller = _controller;
		m_iBackup = _iBackup;
		m_iId = _iId;
		m_iProgress = _iProgress;
		m_bLog = _bLog;
	}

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
		m_isRunning = true;

		// The busy icon is only switched in log mode, and only then switched back at the end.
		if (m_bLog) {
			m_controller.setIconWork ();
		}
		// Display
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
		m_controller.setProgressWorking(m_iProgress, false);
		boolean bOK = true;
		// Reset
		CL_FileZip2.reset ();
		CL_FileZipWithPassword2.reset ();
		CL_FileUnZip2.reset ();
		CL_FileUnZipWithPassword2.reset ();
		CL_FileSaveCopy2.reset ();
		CL_FileRestoreCopy2.reset ();
		CL_FileClear2.reset ();
		CL_FileDelete2.reset ();
		// Total
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
		// Current
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);
		// Is stop now ?
		if (STOP) {
			m_iResult = ISFAIL;
			return;
		}

		// Read backup
		CL_BeanBackup bb = null;
		// A read failure reports BACKUPS.XML and ends the run before anything is logged or touched
		// on disk.
		try {
			bb = CL_Backups.getById(m_iId);
		} catch (final Exception e1) {
			m_controller.setMessageError(
					CL_Translations.translateByID(56,
							CL_Application.m_sLang) + "BACKUPS.XML");
			m_iResult = ISFAIL;
			return;
		}

		m_controller.setMessage(
				CL_Translations.translateByID(121,
						CL_Application.m_sLang) + " : " +
						m_iBackup + "_" + bb.getName().replace(" ", "_"));

		// Create log for restore
		if (m_bLog) {
			try {
				CL_LogRestore.open(0);
			} catch (final Exception e) {
				CL_LogRestore.close(0);
				return;
			}
		}
		CL_LogRestore.write(
				m_iProgress,
				"********** " + m_iBackup + "_" + bb.getName().replace(" ", "_")
				+ " **********", "", "", "");
		CL_LogRestore.write(
				m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");


		// Set start time for restore
		try {
			// Status "2" is written before any check, so a record left at "2" was not restamped
			// after the copy step; the end of the run writes "1" when bOK holds and "3" otherwise.
			bb.setRestoreFailLastExecution("2");
			bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date ()));
			CL_Backups.updateRecord(bb);
		} catch (final Exception e1) {
			m_controller.setMessageError(
					CL_Translations.translateByID(56,
							CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		// Exists destination ?
		if (!new File(bb.getDestination()).exists()) {
			CL_LogRestore.write(
					m_iProgress,
					CL_Translations.translateByID(90, CL_Application.m_sLang) + " " +
							bb.getDestination(), "", "",
							"");
			CL_OptionPane.showMessageDialog(
					m_controller,
					CL_AWT.createLabel(
							CL_Translations.translateByID(89,
									CL_Application.m_sLang)),
									"EasyBackup [" + bb.getDestination() + "]", JOptionPane.INFORMATION_MESSAGE);
			if (!new File(bb.getDestination()).exists()) {
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				return;
			}
		}
		// Exists backup ?
		if (!new File(bb.getDestination() + File.separator +
				m_iBackup + "_" + bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()) {

			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}
		// Exists directory/file to restore ?
		if (new File(bb.getDestination() + File.separator +
				m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).exists() || isFileInArchive(bb, m_iBackup)) {
			if (new File(bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).isFile() || isFileInArchive(bb, m_iBackup)) {
				if (!new File(bb.getSource()).getParentFile().exists()) {
					CL_LogRestore.write(
							m_iProgress,
							CL_Translations.translateByID(134,
									CL_Application.m_sLang) + " " +
									bb.getSource(), "", "",
									"");
					CL_OptionPane.showMessageDialog(
							m_controller,
							CL_AWT.createLabel(
									CL_Translations.translateByID(89,
											CL_Application.m_sLang) + " [" +
											new File(bb.getSource()).getParent() +
											"]"),
											"EasyBackup", JOptionPane.INFORMATION_MESSAGE);
					final int n = CL_OptionPane.showConfirmDialog(
							m_controller,
							CL_AWT.createLabel(
									CL_Translations.translateByID(141,
											CL_Application.m_sLang) + " [" +
											new File(bb.getSource()).getParent() +
											"]"),
											"EasyBackup",
							JOptionPane.YES_NO_OPTION);
					// A result of 0 is JOptionPane.YES_OPTION; any other answer skips creating the
					// folder.
					if (n == 0) {
						if (!new File(bb.getSource()).getParentFile().exists()) {
							new File(bb.getSource()).getParentFile().mkdirs();
						}
					}

					// This recheck catches both a No answer and a failed mkdirs.
					if (!new File(bb.getSource()).getParentFile().exists()) {
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}

				}
			} else {
				if (!new File(bb.getSource()).exists()) {
					CL_LogRestore.write(
							m_iProgress,
							CL_Translations.translateByID(134,
									CL_Application.m_sLang) + " " +
									bb.getSource(), "", "",
									"");
					CL_OptionPane.showMessageDialog(
							m_controller,
							CL_AWT.createLabel(
									CL_Translations.translateByID(89,
											CL_Application.m_sLang) + " [" +
											bb.getSource() + "]"),
											"EasyBackup", JOptionPane.INFORMATION_MESSAGE);
					final int n = CL_OptionPane.showConfirmDialog(
							m_controller,
							CL_AWT.createLabel(
									CL_Translations.translateByID(141,
											CL_Application.m_sLang) + " [" +
											bb.getSource() + "]"),
											"EasyBackup",
							JOptionPane.YES_NO_OPTION);
					if (n == 0) {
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
			if (!new File(bb.getSource()).exists()) {
				CL_LogRestore.write(
						m_iProgress,
						CL_Translations.translateByID(134,
								CL_Application.m_sLang) + " " +
								bb.getSource(),
								"", "",
								"");
				CL_OptionPane.showMessageDialog(
						m_controller,
						CL_AWT.createLabel(
								CL_Translations.translateByID(89,
										CL_Application.m_sLang) + " [" +
										bb.getSource() + "]"),
										"EasyBackup",
						JOptionPane.INFORMATION_MESSAGE);
				final int n = CL_OptionPane.showConfirmDialog(
						m_controller,
						CL_AWT.createLabel(
								CL_Translations.translateByID(141,
										CL_Application.m_sLang) + " [" +
										bb.getSource() + "]"),
										"EasyBackup",
						JOptionPane.YES_NO_OPTION);
				if (n == 0) {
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

		// Restore compressed or protected
		if (bb.getCompressed() ||
				bb.getProtected()) {

			CL_LogRestore.write(
					m_iProgress,
					bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "",
					bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
			// A directory source is the unzip target itself; otherwise the target is the source
			// path with its name cut off, e.g. "C:\data\a.txt" gives "C:\data\" with the trailing
			// separator kept.
			if (new File(bb.getSource()).isDirectory()) {
				bOK = (CL_FileUnZipWithPassword2.unzipFileAll (
						m_controller,
						bb,
						bb.getDestination() + File.separator +
						m_iBackup + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
						bb.getSource(),
						bb.getRestoreOverwriteFiles(),
						false) &&
						bOK);
			} else {
				bOK = (CL_FileUnZipWithPassword2.unzipFileAll (
						m_controller,
						bb,
						bb.getDestination() + File.separator +
						m_iBackup + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
						new File(bb.getSource()).getPath().substring(0, new File(bb.getSource()).getPath().
								length()-
								new File(bb.getSource()).getName().length()),
								bb.getRestoreOverwriteFiles(),
								false) &&
								bOK);
			}
			// Closing is folded into bOK, so a failed close marks the whole restore as failed.
			bOK = (CL_FileUnZipWithPassword2.close () &&
					bOK);
		}
		// Restore one file
		else if (new File(bb.getDestination() +
				File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator +
				new File(bb.getSource()).getName()).isFile()) {

			CL_LogRestore.write(
					m_iProgress,
					bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_"),
					"", "",
					bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_"));
			// Copies the single file from inside the copy folder back onto the source path, with
			// the record's overwrite setting.
			bOK = (CL_FileRestoreCopy2.copyFileRestore(
					new File(bb.getDestination() +
							File.separator + m_iBackup + "_" + bb.getName().replace(" ", "_") + File.separator +
							new File(bb.getSource()).getName()),
							new File(bb.getSource()),
							bb.getRestoreOverwriteFiles()) &&
							bOK);
		}
		// Restore all with sub-directory
		else {
			CL_LogRestore.write(
					m_iProgress,
					bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_"),
					"", "",
					bb.getDestination() + File.separator +
					m_iBackup + "_" + bb.getName().replace(" ", "_"));
			// Copies the whole copy folder back into the source folder, again with the record's
			// overwrite setting.
			bOK = (CL_FileRestoreCopy2.copyDirectoryRestoreAll(
					m_controller,
					m_iBackup,
					bb,
					new File(bb.getDestination() + File.separator +
							m_iBackup + "_" + bb.getName().replace(" ", "_")),
							new File(bb.getSource()),
							bb.getRestoreOverwriteFiles()) &&
							bOK);
		}

		try {
			if (bOK) {
				bb.setRestoreFailLastExecution("1");
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date ()));
			} else {
				bb.setRestoreFailLastExecution("3");
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date ()));
			}
			CL_Backups.updateRecord(bb);
		} catch (final Exception e1) {
			m_controller.setMessageError(
					CL_Translations.translateByID(56,
							CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		// Progress is set to 100 even when bOK is false.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		CL_Logs.addRecord(bb);

		if (bOK) {
			m_iResult = ISOK;
		} else {
			m_iResult = ISFAIL;
		}

		// The normal end does its own cleanup and then clears m_isRunning, so the finally block in
		// run does nothing more.
		if (m_bLog) {
			CL_LogRestore.close(0);
		}
		m_controller.setProgressFree(m_iProgress);
		m_controller.setRestoreMenuItem (m_iProgress);
		if (m_bLog) {
			m_controller.setIconFree();
		}

		m_controller.setMessage(
				CL_Translations.translateByID(26,
						CL_Application.m_sLang) + " : " +
						m_iBackup + "_" + bb.getName().replace(" ", "_"));
		m_isRunning = false;

		if (m_bLog) {
			// Power actions run only in log mode and only when none of the five A-restore STOP
			// flags is set; slots 0 to 4 are checked for switch-off first, then for log-off, and
			// the first selected one ends the process through System.exit.
			if (!CL_RestoreBackupA1.STOP &&
					!CL_RestoreBackupA2.STOP &&
					!CL_RestoreBackupA3.STOP &&
					!CL_RestoreBackupA4.STOP &&
					!CL_RestoreBackupA5.STOP) {
				if (m_controller.getProgressDlg(0).isSwitchOffSelected ()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected ()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected ()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected ()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected ()) {
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(0).isLogOffSelected ()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isLogOffSelected ()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isLogOffSelected ()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isLogOffSelected ()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isLogOffSelected ()) {
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
			}
			// Reached in log mode only when no switch-off or log-off option was selected.
			m_controller.getBackupsDlg().showBackupsDlg();
		}
	}

	/**
	 * Meaningful once isRunning is false; before that it may still hold the initial ISOK.
	 */
	public int getResult () {
		return m_iResult;
	}

	public boolean isRunning () {
		return m_isRunning;
	}

	/**
	 * Steps back one copy and wraps around: with total 5, current 3 gives 2 and current 1 gives 5.
	 */
	private static int getPreviousBackup (final CL_BeanBackup _bb) {
		if (((_bb.getCurrent ()-1) == 0)) {
			return _bb.getTotal();
		}
		return (_bb.getCurrent ()-1);
	}
}
