/*
 * Restores the previous rotated backup of one configured backup entry back to that entry's source
 * location, entered through run(). The run loads the entry by id, marks its restore status as
 * started, and checks that the destination and the backup copy or archive exist. It then makes
 * sure the target folder exists, asking the user when it is missing, and either copies the plain
 * backup or unzips the archive. Finally it stores the final status, writes the log record and
 * frees the progress dialog. The caller reads the outcome through isRunning() and getResult(); the
 * static STOP flags of the A1 to A5 restore classes decide whether the end of a logged run may
 * shut down or log off the machine.
 */
package Restore;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileClear4;
import Eval.CL_FileDelete4;
import Eval.CL_FileRestoreCopy4;
import Eval.CL_FileSaveCopy4;
import Eval.CL_FileUnZip4;
import Eval.CL_FileUnZipWithPassword4;
import Eval.CL_FileZip4;
import Eval.CL_FileZipWithPassword4;

import Logs.CL_LogRestore;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.Date;

/**
 * 
 * Restaure la sauvegarde précédente vers l'emplacement source.
 * 
 */

public class CL_RestoreBackupA4 extends CL_RestoreBackup implements CL_Constants
{
	/**
	 * The controller owns the progress dialogs; m_iProgress selects which of them this run drives
	 * and which one it frees at the end.
	 */
	private CL_Controller m_controller = null;
	private int           m_iProgress = 0;
	private int           m_iId       = 0;
	/**
	 * Holds ISOK or ISFAIL. Every early return leaves ISFAIL, either set directly or forced by the
	 * finally block in run().
	 */
	private int           m_iResult   = ISOK;
	private boolean       m_isRunning = false;
	/**
	 * When true, the run also toggles the work icon, opens and closes the restore log, and may
	 * shut down or log off and then show the backups dialog. Log lines are written either way.
	 */
	private boolean       m_bLog      = false;
	
	public static boolean m_hasOneNew = false;
	/**
	 * Shared by every instance and read both before the work starts and after it ends, so a stop
	 * request aborts a run that has not started and also blocks the shutdown or log-off step.
	 */
	public static boolean STOP        = false;
	
	/**
	 * Public and non-final, so any code can change these result codes.
	 */
	public static int ISOK            = 0;
	public static int ISFAIL          = 1;
	
	public CL_RestoreBackupA4(CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bLog)
	{
		super();
		m_controller = _controller;
		m_iProgress  = _iProgress;
		m_iId        = _iId;
		m_bLog       = _bLog;
	}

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
		CL_BeanBackup bb = null;
		
		// Set first so that any return after this point is caught by the finally block in run().
		m_isRunning = true;
		
		if(m_bLog) m_controller.setIconWork();
		
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
        m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
		m_controller.setProgressWorking(m_iProgress, false);
		
		boolean bOK = true;
		
		// Each Eval helper is reset through its static method before any copy or unzip starts.
		CL_FileZip4.reset();
		CL_FileZipWithPassword4.reset();
		CL_FileUnZip4.reset();
		CL_FileUnZipWithPassword4.reset();
		CL_FileSaveCopy4.reset();
		CL_FileRestoreCopy4.reset();
		CL_FileClear4.reset();
		CL_FileDelete4.reset();

		// The whole restore counts as a single operation, shown as operation 1 of 1 at 0 percent.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);
		
		if(STOP)
		{
			// This return needs no cleanup here because run() releases the dialog once m_isRunning
			// is seen still true.
			m_iResult = ISFAIL;
			return;
		}
		
		try
		{
			bb = CL_Backups.getById(m_iId);
		}
		catch(Exception e)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			m_iResult = ISFAIL;
			return ;
		}
		
		// The backup name is the previous index, an underscore, then the entry name with spaces
		// replaced by underscores. For example, previous index 2 and name "My Docs" give
		// "2_My_Docs".
		m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
		
		if(m_bLog)
		{
			try 
			{
				CL_LogRestore.open(0);
			} 
			catch (Exception e) 
			{
				CL_LogRestore.close(0);
				// No ISFAIL is set here; run() forces it, because m_isRunning is still true.
				return;
			}
		}

		CL_LogRestore.write(m_iProgress, "********** " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + " **********", "", "", "");
		CL_LogRestore.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");
		
		try
		{
			// The status "2" is written before any work starts and is replaced by "1" or "3" only
			// at the end, so an entry still holding "2" shows a run that never reached its final
			// update.
			bb.setRestoreFailLastExecution("2");
			bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			CL_Backups.updateRecord(bb);
		}
		catch(Exception e)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return ;
		}
		
		if(!(new File(bb.getDestination()).exists()))
		{
			CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(90, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]" ), "EasyBackup", 1);
			// Checked again after the dialog closes; only a destination that is still missing ends
			// the run.
			if(!(new File(bb.getDestination()).exists()))
			{
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				return ;
			}
		}
		
		// The backup must exist as a folder, or as a file with the compression extension when the
		// entry is compressed or protected.
		if(!(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()))
		{
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return;
		}
		
		// A single-file backup is one that exists as a file inside the backup folder or inside the
		// archive. It needs only the source's parent folder. Any other backup needs the source
		// path itself to exist.
		if(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).exists() || isFileInArchive(bb, getPreviousBackup(bb)))
		{
			if(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).isFile() || isFileInArchive(bb, getPreviousBackup(bb)))
			{
				if(!(new File(bb.getSource()).getParentFile().exists()))
				{
					CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent() + "]" ), "EasyBackup", 1);
					int n = CL_OptionPane.showConfirmDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent() + "]" ), "EasyBackup", 0);
					// A confirm answer of 0 creates the folders. Whatever the answer, the
					// existence check that follows decides whether the run goes on.
					if(n == 0)
					{
						if(!(new File(bb.getSource()).getParentFile().exists()))
						{
							new File(bb.getSource()).getParentFile().mkdirs();
						}
					}
					if(!(new File(bb.getSource()).getParentFile().exists()))
					{
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return ;
					}	
				}
			}
			else
			{
				if(!(new File(bb.getSource()).exists()))
				{
					CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
					CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]" ), "EasyBackup", 1);
					int n = CL_OptionPane.showConfirmDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]" ), "EasyBackup", 0);
					if(n == 0)
					{
						if(!(new File(bb.getSource()).exists()))
						{
							new File(bb.getSource()).mkdirs();
						}
					}
					if(!(new File(bb.getSource()).exists()))
					{
						CL_Logs.addRecord(bb);
						m_iResult = ISFAIL;
						return ;
					}	
				}
			}
		}
		else
		{
			if(!(new File(bb.getSource()).exists()))
			{
				CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
				CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]" ), "EasyBackup", 1);
				int n = CL_OptionPane.showConfirmDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]" ), "EasyBackup", 0);
				if(n == 0)
				{
					if(!(new File(bb.getSource()).exists()))
					{
						new File(bb.getSource()).mkdirs();
					}
				}
				if(!(new File(bb.getSource()).exists()))
				{
					CL_Logs.addRecord(bb);
					m_iResult = ISFAIL;
					return ;
				}	
			}
		}
		
		if(!bb.getCompressed() && !bb.getProtected())
		{
			if(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).isFile())
			{
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_")) ;
				// The copy call comes before "&& bOK", so it always runs even after an earlier
				// failure, and any false result leaves bOK false.
				bOK = CL_FileRestoreCopy4.copyFileRestore(new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()), new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;		
			}	
			else
			{
				CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_")) ;
				bOK = CL_FileRestoreCopy4.copyDirectoryRestoreAll(m_controller, getPreviousBackup(bb), bb, new File(bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_")), new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;
			}
		}
		else
		{
			CL_LogRestore.write(m_iProgress, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()) ;
			// Compressed and protected archives are both unpacked by the password-capable
			// unzipper. It gets the source folder itself, or the folder of a source file.
			if(new File(bb.getSource()).isDirectory())
			{
				bOK = CL_FileUnZipWithPassword4.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getRestoreOverwriteFiles(), false) && bOK;
			}
			else
			{
				// The parent path is cut from the full path so the trailing separator stays. For
				// example, "C:\data\a.txt" (13 chars) minus "a.txt" (5) gives "C:\data\".
				bOK = CL_FileUnZipWithPassword4.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getPath().substring(0, new File(bb.getSource()).getPath().length() - new File(bb.getSource()).getName().length()), bb.getRestoreOverwriteFiles(), false) && bOK;
			}		
			// Closing happens on both branches, and a failed close also marks the restore as
			// failed.
			bOK = CL_FileUnZipWithPassword4.close() && bOK;
		}
		
		
		try
		{
			if(bOK)
			{
				// "1" marks success and "3" marks a restore where some copy, unzip or close step
				// returned false.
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
		catch(Exception e)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			return ;
		}
		
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		
		try
		{
			// A quarter-second pause after the bar reaches 100 percent. An interruption is ignored
			// and the run goes on.
			Thread.sleep(250);
		}
		catch(Exception e)
		{
		}
		
		// The log record is added on every path that reaches the end, whether it succeeded or
		// failed.
		CL_Logs.addRecord(bb);
		
		if(bOK)
		{
			m_iResult = ISOK;
		}
		else
		{
			m_iResult = ISFAIL;
		}
		if(m_bLog) CL_LogRestore.close(0);
		
		m_controller.setProgressFree(m_iProgress);
		m_controller.setRestoreMenuItem(m_iProgress);
		if(m_bLog) m_controller.setIconFree();
		m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang) + " : " + getPreviousBackup(bb) + "_" + bb.getName().replace(" ", "_"));
		
		// Cleared here because the steps above already free the dialog; run() must not release it
		// a second time.
		m_isRunning = false;

		if(m_bLog)
		{
			// The shutdown or log-off step runs only when none of the five restore classes has its
			// STOP flag set. All five dialogs are checked for switch-off before any is checked for
			// log-off, and the first one selected ends the process with System.exit(0).
			if(!CL_RestoreBackupA1.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupA3.STOP && !STOP && !CL_RestoreBackupA5.STOP)
			{
				if(m_controller.getProgressDlg(0).isSwitchOffSelected())
		    	{
					CL_OS.shutdown(m_controller);;
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(1).isSwitchOffSelected())
		    	{
					CL_OS.shutdown(m_controller);
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(2).isSwitchOffSelected())
		    	{
					CL_OS.shutdown(m_controller);
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(3).isSwitchOffSelected())
		    	{
					CL_OS.shutdown(m_controller);
					System.exit(0);
		    	}
			
			
				if(m_controller.getProgressDlg(4).isSwitchOffSelected())
		    	{
					CL_OS.shutdown(m_controller);
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(0).isLogOffSelected())
		    	{
					CL_OS.Logout(m_controller);
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(1).isLogOffSelected())
		    	{
					CL_OS.Logout(m_controller);
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(2).isLogOffSelected())
		    	{
					CL_OS.Logout(m_controller);
					System.exit(0);
		    	}
			
				if(m_controller.getProgressDlg(3).isLogOffSelected())
		    	{
					CL_OS.Logout(m_controller);
					System.exit(0);
		    	}
			
			
				if(m_controller.getProgressDlg(4).isLogOffSelected())
		    	{
					CL_OS.Logout(m_controller);
					System.exit(0);
		    	}
			}
			// Reached only when no shutdown or log-off was triggered.
			m_controller.getBackupsDlg().showBackupsDlg();
		}
	}
	
	public int getResult()
	{
		return m_iResult;
	}
	
	public boolean isRunning()
	{
		return m_isRunning;
	}
	
	/**
	 * Backups are numbered from 1 to getTotal() and rotate, so the one before index 1 is the
	 * highest index. With total 5, current 1 gives 5 and current 3 gives 2.
	 */
	private static int getPreviousBackup(CL_BeanBackup _bb)
	{
		if(_bb.getCurrent() - 1 == 0)
		{
			return _bb.getTotal();
		}
		else
		{
			return _bb.getCurrent() - 1;
		}
	}	
}
