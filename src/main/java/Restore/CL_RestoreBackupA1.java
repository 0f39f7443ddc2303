/*
 * Restores one backup definition, looked up by id, from its previous saved copy back to its source
 * path, by copying files or by unzipping an archive, and records the outcome on the backup record.
 * run() wraps runRestore() so that any exit before the normal end still marks failure and calls
 * the inherited release. runRestore() checks the copy and the target paths, asking the user before
 * creating missing folders, then does the work and stores the status. The static STOP flags of
 * this class and CL_RestoreBackupA2 to A5 are read together before any shutdown or log-off.
 * Callers poll isRunning() and getResult() for progress and outcome.
 */
package Restore;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileClear1;
import Eval.CL_FileDelete1;
import Eval.CL_FileRestoreCopy1;
import Eval.CL_FileSaveCopy1;
import Eval.CL_FileUnZip1;
import Eval.CL_FileUnZipWithPassword1;
import Eval.CL_FileZip1;
import Eval.CL_FileZipWithPassword1;

import Logs.CL_LogRestore;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.Date;

public class CL_RestoreBackupA1 extends CL_RestoreBackup implements CL_Constants
{

	/**
	 * m_iProgress picks the progress dialog slot used for all progress calls, log writes, release
	 * and menu updates; m_bLog gates the busy icon, opening and closing the restore log, and the
	 * shutdown, log-off and backups-dialog steps at the end.
	 */
	private CL_Controller m_controller = null;
	private        int    m_iProgress  = 0;
	private        int    m_iId        = 0;
	private        int    m_iResult    = ISOK;
	private    boolean    m_isRunning  = false;
	private    boolean    m_bLog       = false;

	public  static boolean m_hasOneNew = false;
	
	/**
	 * Static, so one value is shared by every instance; it is checked once before the record is
	 * loaded and again before shutdown or log-off.
	 */
	public static boolean STOP      = false;
	public static int     ISOK      = 0;
	public static int     ISFAIL    = 1;


	public CL_RestoreBackupA1 (CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bLog)
	{
		super();
		m_controller = _controller;
		m_iProgress  = _iProgress;
		m_iId        = _iId;
		m_bLog       = _bLog;
	}

	/**
	 * runRestore() sets m_isRunning first and clears it only at its normal end, so the flag alone
	 * tells the finally block whether cleanup is still owed.
	 */
	public void run()
	{
		try
		{
			runRestore();
		}
		finally
		{
			// An early return (stop, missing folder or copy, refused folder, read error) or an error
			// leaves m_isRunning true: release what the normal end releases.
			if (m_isRunning)
			{
				m_iResult = ISFAIL;
				release(m_controller, m_iProgress, m_bLog);
				m_isRunning = false;
			}
		}
	}

	private void runRestore()
	{

		m_isRunning = true;
		if (m_bLog) m_controller.setIconWork();

		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
		m_controller.setProgressWorking(m_iProgress, false);

		boolean      bOK = true;
		CL_BeanBackup bb = null;

		// These resets are static calls, so they act per helper class rather than per restore;
		// they run before the STOP check, so even a stopped run resets them.
		CL_FileZip1                .reset();
		CL_FileZipWithPassword1    .reset();
		CL_FileUnZip1              .reset();
		CL_FileUnZipWithPassword1  .reset();
		CL_FileSaveCopy1           .reset(); 
		CL_FileRestoreCopy1        .reset(); 
		CL_FileClear1              .reset(); 
		CL_FileDelete1             .reset(); 

		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);

		// A stop here happens before the record is loaded, so no status is written and no log
		// record is added.
		if (STOP)
		{
			m_iResult = ISFAIL;
			return;
		}
		
		try
		{
			bb = CL_Backups.getById(m_iId);
		}
		catch (Exception e1)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			m_iResult = ISFAIL;
			return;
		}

		m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_"));

		if (m_bLog)
		{
			try
			{
				// If the log cannot be opened, the method returns without setting a result; the
				// finally in run() then sets ISFAIL.
				CL_LogRestore.open(0);
			}
			catch (Exception e)
			{
				CL_LogRestore.close(0);
				return;
			}
		}
		CL_LogRestore.write(m_iProgress, "********** " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + " **********", "", "", "");
		CL_LogRestore.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");

		try
		{
			// Status "2" is stored before any work and replaced by "1" or "3" only after the work,
			// so a record still at "2" shows a restore that never reached that point. Every return
			// after this line adds a CL_Logs record.
			bb.setRestoreFailLastExecution("2");
			bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			CL_Backups.updateRecord(bb);
		}
		catch (Exception e1)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		// The message gives the user a chance to make the backup destination available; the check
		// is then repeated, and only a second miss fails the run.
		if (!new File(bb.getDestination()).exists())
		{
			CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(90, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
			CL_OptionPane.showMessageDialog
			(
				m_controller,
				CL_AWT.createLabel
				(
					CL_Translations.translateByID(89, CL_Application.m_sLang)
					+
					" ["
					+
					bb.getDestination()
					+
					"]"
				),
				"EasyBackup",
				1
			);
			if (!new File(bb.getDestination()).exists())
			{
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				return;
			}
		}

		// Name of the saved copy: destination, separator, previous number, "_", and the name with
		// spaces turned into underscores, plus the compression extension when compressed or
		// protected. Example: destination "/bk", previous 2, name "My Docs", zipped with ".zip"
		// gives "/bk/2_My_Docs.zip". A missing copy fails without any dialog.
		if (!(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : ""))).exists())
		{
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}
		// Looks for an entry named like the last element of the source path inside the copy
		// folder, or inside the archive; when that entry is a file, the source is a single file
		// and only its parent folder must exist, otherwise the source folder itself must exist.
		if ((new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + File.separator + (new File(bb.getSource())).getName())).exists() || isFileInArchive(bb, getPreviousBackup(bb)))
		{
			if ((new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + File.separator + (new File(bb.getSource())).getName())).isFile() || isFileInArchive(bb, getPreviousBackup(bb)))
			{
				if (!(new File(bb.getSource()).getParentFile().exists()))
				{
					CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
					CL_OptionPane.showMessageDialog
					(
						m_controller,
						CL_AWT.createLabel
						(
							CL_Translations.translateByID(89, CL_Application.m_sLang)
							+
							" ["
							+
							(new File(bb.getSource())).getParent()
							+
							"]"
						),
						"EasyBackup",
						1
					);
					// A result of 0 is taken as consent to create the folder; in every case the
					// existence check that follows decides whether the run goes on.
					int n = CL_OptionPane.showConfirmDialog
					(
						m_controller,
						CL_AWT.createLabel
						(
							CL_Translations.translateByID(141, CL_Application.m_sLang)
							+
							" ["
							+
							new File(bb.getSource()).getParent()
							+
							"]"
						),
						"EasyBackup",
						0
					);
					if (n == 0)
					{
						if (!new File(bb.getSource()).getParentFile().exists())
						{
							(new File(bb.getSource())).getParentFile().mkdirs(); // Create path if not exists
						}
					}
					if (!(new File(bb.getSource()).getParentFile().exists()))
					{
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}
				}
			}
			else
			{
				// Reached when the copy holds a directory of the source's name, so the source
				// folder itself is checked and created.
				if (!new File(bb.getSource()).exists())
				{
					CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
					CL_OptionPane.showMessageDialog
					(
						m_controller,
						CL_AWT.createLabel
						(
							CL_Translations.translateByID(89, CL_Application.m_sLang)
							+
							" ["
							+
							bb.getSource()
							+
							"]"
						),
						"EasyBackup",
						1
					);
					int n = CL_OptionPane.showConfirmDialog
					(
						m_controller,
						CL_AWT.createLabel
						(
							CL_Translations.translateByID(141, CL_Application.m_sLang)
							+
							" ["
							+
							bb.getSource()
							+
							"]"
						),
						"EasyBackup",
						0
					);
					if (n == 0)
					{
						if (!new File(bb.getSource()).exists())
						{
							(new File(bb.getSource())).mkdirs(); // Create path if not exists
						}
					}
					if (!new File(bb.getSource()).exists())
					{
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return;
					}
				}
			}
		}
		else
		{
			// No matching entry in the copy: the source folder itself is checked and created on
			// consent.
			if (!new File(bb.getSource()).exists())
			{
				CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
				CL_OptionPane.showMessageDialog
				(
					m_controller,
					CL_AWT.createLabel
					(
						CL_Translations.translateByID(89, CL_Application.m_sLang)
						+
						" ["
						+
						bb.getSource()
						+
						"]"
					),
					"EasyBackup",
					1
				);
				int n = CL_OptionPane.showConfirmDialog
				(
					m_controller,
					CL_AWT.createLabel
					(
						CL_Translations.translateByID(141, CL_Application.m_sLang)
						+
						" ["
						+
						bb.getSource()
						+
						"]"
					),
					"EasyBackup",
					0
				);
				if (n == 0)
				{
					if (!new File(bb.getSource()).exists())
					{
						(new File(bb.getSource())).mkdirs(); // Create path if not exists
					}
				}
				if (!new File(bb.getSource()).exists())
				{
					CL_Logs.addRecord(bb);
					m_iResult = ISFAIL;
					return;
				}
			}
		}

		// Plain copies are restored by file copy; compressed or password-protected copies go
		// through the unzip helper for both kinds.
		if (!bb.getCompressed() && !bb.getProtected())
		{
			if ((new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + File.separator + (new File(bb.getSource())).getName())).isFile())
			{
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_"), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_"));
				// The copy call comes before && bOK, so it always runs and a failure is never
				// hidden by an earlier success.
				bOK = CL_FileRestoreCopy1.copyFileRestore
				(
					new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + File.separator + (new File(bb.getSource())).getName()),
					new File(bb.getSource()),
					bb.getRestoreOverwriteFiles()
				)
				&&
				bOK;
			}
			else
			{
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_"), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_"));
				bOK = CL_FileRestoreCopy1.copyDirectoryRestoreAll
				(
					m_controller,
					getPreviousBackup(bb),
					bb,
					new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_")),
					new File(bb.getSource()),
					bb.getRestoreOverwriteFiles()
				)
				&&
				bOK;
			}
		}
		else
		{
			CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + bb.getCompressionExtension(), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + bb.getCompressionExtension());
			// A directory source is the unzip target; otherwise the target is the source path with
			// its last name cut off, e.g. "/home/u/a.txt" becomes "/home/u/". A source that does
			// not exist is not a directory and takes that second branch.
			if ((new File(bb.getSource())).isDirectory())
			{
				bOK = CL_FileUnZipWithPassword1.unzipFileAll
				(
					m_controller,
					bb,
					bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + bb.getCompressionExtension(),
					bb.getSource(),
					bb.getRestoreOverwriteFiles(),
					false
				)
				&&
				bOK;
			}
			else
			{
				bOK = CL_FileUnZipWithPassword1.unzipFileAll
				(
					m_controller,
					bb,
					bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_") + bb.getCompressionExtension(),
					(new File(bb.getSource())).getPath().substring(0, (new File(bb.getSource())).getPath().length() - (new File(bb.getSource())).getName().length()),
					bb.getRestoreOverwriteFiles(),
					false
				)
				&&
				bOK;
			}
			// The result of closing the unzip helper counts toward the outcome, so a failed close
			// turns the status into "3".
			bOK = CL_FileUnZipWithPassword1.close() && bOK;
		}

		try
		{
			if (bOK)
			{
				bb.setRestoreFailLastExecution("1");
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			else
			{
				bb.setRestoreFailLastExecution("3");
				bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			CL_Backups.updateRecord(bb);
		}
		catch (Exception e1)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}

		// The bar is set to 100 and held for 250 ms before the progress slot is freed; an
		// interrupted sleep is ignored.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		try
		{
			Thread.sleep(250);
		}
		catch (Exception e){}
		CL_Logs.addRecord(bb);
		if (bOK) m_iResult = ISOK;
		else     m_iResult = ISFAIL;
		if (m_bLog) CL_LogRestore.close(0);
		m_controller.setProgressFree(m_iProgress);
		
		m_controller.setRestoreMenuItem(m_iProgress);
		
		if (m_bLog) m_controller.setIconFree();
		m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ","_"));

		// Cleared before the shutdown checks, so System.exit or a normal return never triggers the
		// release in run().
		m_isRunning = false;

		if (m_bLog)
		{
			// Shutdown or log-off happens only when no STOP flag of the five restore classes is
			// set; all five progress dialogs are checked, any switch-off choice wins over any
			// log-off choice, and each path exits the program right after the system call.
			if (!(STOP||CL_RestoreBackupA2.STOP||CL_RestoreBackupA3.STOP||CL_RestoreBackupA4.STOP||CL_RestoreBackupA5.STOP))
			{
				if (m_controller.getProgressDlg(0).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(0).isLogOffSelected())
				{
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isLogOffSelected())
				{
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isLogOffSelected())
				{
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isLogOffSelected())
				{
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isLogOffSelected())
				{
					CL_OS.Logout(m_controller);
					System.exit(0);
				}
			}
			// Reached only when no shutdown or log-off exited the program.
			m_controller.getBackupsDlg().showBackupsDlg();	
		}
	}

	/**
	 * Holds ISOK only after a normal end with every step succeeding; it is ISFAIL after any early
	 * return.
	 */
	public int getResult()
	{
		return m_iResult;
	}

	public boolean isRunning()
	{
		return m_isRunning;
	}

	/**
	 * Numbers wrap: when current is 1 the previous copy is the last one, total; otherwise it is
	 * current minus 1. Example: total 5, current 1 gives 5; current 3 gives 2.
	 */
	private static int getPreviousBackup(CL_BeanBackup _bb)
	{
		if (_bb.getCurrent()-1==0)
		{
			return _bb.getTotal();
		}
		else
		{
			return _bb.getCurrent()-1;
		}
	}
}
