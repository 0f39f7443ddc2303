/*
 * Restores one backup record, looked up by id, from its folder or archive under the destination
 * back to its source path, and reports on the progress dialog picked by index. run wraps
 * runRestore, which loads the record, marks it in progress, checks the destination, the backup
 * folder or archive and the source location, then copies or unzips, stores the final status, frees
 * the UI and, in log mode, may shut down or log out. The two methods share m_isRunning: every
 * early return leaves it true, so run's finally block marks the result failed and calls release.
 * STOP and the Eval helpers are static, so their state is shared by every instance.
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

import javax.swing.JOptionPane;

/**
 * One restore job: the constructor only stores its arguments, run performs the work once, and
 * getResult and isRunning report its outcome.
 */
public class CL_RestoreBackupB4 extends CL_RestoreBackup implements CL_Constants
{
  private CL_Controller m_controller = null;
  /**
   * Backup number that starts the folder or archive name, as in 3_My_Docs.
   */
  private int m_iBackup = 0;
  /**
   * Key passed to CL_Backups.getById to load the record being restored.
   */
  private int m_iId = 0;
  /**
   * Index of the progress dialog and restore log slot this job writes to.
   */
  private int m_iProgress = 0;
  /**
   * Set at the start of runRestore and cleared only on the normal end, so a true value after
   * runRestore returns marks an early exit.
   */
  private boolean m_isRunning = false;
  /**
   * When set, the job also opens and closes the restore log, switches the work icon, and
   * afterwards may shut down or log out and reopens the backups dialog.
   */
  private boolean m_bLog = false;
  /**
   * Starts as ISOK, so a caller reading it before the job ends sees success.
   */
  private int m_iResult = ISOK;

  public static boolean m_hasOneNew = false;
  /**
   * Static, so one flag covers every instance; runRestore reads it only once, before the record is
   * loaded.
   */
  public static boolean STOP = false;
  /**
   * The two values getResult can return.
   */
  public static int ISOK = 0;
  public static int ISFAIL = 1;

///////////////////////////////////////////////////////////////////////////////
//
//  F U N C T I O N S 
//
///////////////////////////////////////////////////////////////////////////////


  /*******************************************************************
   * Constructor 
   * 
   * @param _controller 
   * @param _iProgress 
   * @param _iBackup
   * @param _iId
   * @param _bLog 
   ******************************************************************/
  public CL_RestoreBackupB4(CL_Controller _controller,
                            int           _iProgress,
                            int           _iBackup,
                            int           _iId,
                            int           _iIndex,
                            int           _iMax,
                            boolean       _bLog)
  {
    m_controller = _controller;
    m_iBackup = _iBackup;
    m_iId = _iId;
    m_iProgress = _iProgress;
    m_bLog = _bLog;
  }

  /*******************************************************************
   * run 
   * 
   ******************************************************************/
  public void run ()
  {
    try
    {
      runRestore ();
    }
    finally
    {
      // An early return (stop, missing folder or copy, refused folder, read error) or an error
      // leaves m_isRunning true: release what the normal end releases.
      if (m_isRunning)
      {
        // Release here mirrors the cleanup done at the normal end: progress freed, log closed and
        // icon reset.
        m_iResult = ISFAIL;
        release(m_controller, m_iProgress, m_bLog);
        m_isRunning = false;
      }
    }
  }

  private void runRestore ()
  {
    m_isRunning = true;
    
      // Keep this as the first step so that an early return always finds m_isRunning already true.
      if (m_bLog) m_controller.setIconWork();

      m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true,false);
      m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true,false);

      m_controller.setProgressWorking(m_iProgress,false);

      boolean bOK = true;

      // The eight Eval helpers are used through static methods, so they are reset once here,
      // before the first copy or unzip of this job.
      CL_FileZip4.reset();
      CL_FileZipWithPassword4.reset();
      CL_FileUnZip4.reset();
      CL_FileUnZipWithPassword4.reset();
      CL_FileSaveCopy4.reset();
      CL_FileRestoreCopy4.reset();
      CL_FileClear4.reset();
      CL_FileDelete4.reset();

      // Progress counts a single operation, 1 of 1, starting at 0; it jumps to 100 only after the
      // final status is stored.
      m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
      m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
      m_controller.getProgressDlg(m_iProgress).setCurrent(0);

      // Returning with m_isRunning still true lets the finally block in run do the release.
      if (STOP)
      {
        m_iResult = ISFAIL;
        return;
      }

      CL_BeanBackup bb = null;
      
      try
      {
    	// If the lookup throws, the error names BACKUPS.XML and the job ends before any file is
    	// touched.
    	bb = CL_Backups.getById(m_iId);
      }
      catch(Exception e1)
      {
        m_controller.setMessageError(CL_Translations.translateByID(56,CL_Application.m_sLang)+"BACKUPS.XML");
        m_iResult = ISFAIL;
        return;
      }

      m_controller.setMessage(CL_Translations.translateByID(121,CL_Application.m_sLang)+" : " +
                              m_iBackup+"_"+
                              bb.getName().replace(" ","_"));

      if (m_bLog)
      {
        try
        {
          // On failure the log is closed and the job returns without setting a result; the finally
          // block in run then sets ISFAIL because m_isRunning is still true.
          CL_LogRestore.open(0);
        }
        catch(Exception e)
        {
          CL_LogRestore.close(0);
          return;
        }
      }
	  
	  // Two header lines: the folder name built from number and name, then the designation.
	  CL_LogRestore.write(m_iProgress,
	 	                  "********** "+m_iBackup+"_"+bb.getName().replace(" ","_")+" **********","", "", "");
	  CL_LogRestore.write(m_iProgress,
		                     "********** "+bb.getDesignation()+" **********","", "", "");

	  try
      {
          // Status 2 is stored before any file changes. Every early return below leaves it at 2,
          // and the CL_Logs record added there carries that value.
          bb.setRestoreFailLastExecution("2");
          bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
          CL_Backups.updateRecord(bb);
      }
      catch(Exception e1)
      {
        m_controller.setMessageError(CL_Translations.translateByID(56,CL_Application.m_sLang)+"BACKUPS.XML");
        CL_Logs.addRecord(bb);
        m_iResult = ISFAIL;
        return;
      }

      // Check destination
      if (!new File(bb.getDestination()).exists())
      {
        // Missing destination: it is logged and the user is told. Existence is then tested again
        // once the dialog closes, and only a destination that is still missing ends the job.
        CL_LogRestore.write(m_iProgress,
          CL_Translations.translateByID(90,CL_Application.m_sLang)+ " " + bb.getDestination(),
          "", "", "");
        CL_OptionPane.showMessageDialog(m_controller,
                                        CL_AWT.createLabel(CL_Translations.translateByID(89,CL_Application.m_sLang)),
          "EasyBackup" + " [" + bb.getDestination()+"]",
                                        JOptionPane.INFORMATION_MESSAGE);
        if (!new File(bb.getDestination()).exists())
        {
          CL_Logs.addRecord(bb);
          m_iResult = ISFAIL;
          return;
        }
      }

      // Check if destination Backup Directory exists
      if (!new File(bb.getDestination()+File.separator+
    		  		m_iBackup+"_"+
    		        bb.getName().replace(" ","_")+(bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists())
      {
        // No backup folder or archive exists for this number. With destination D:\bk, number 3,
        // name My Docs and an extension of .zip, the path tested is D:\bk\3_My_Docs.zip;
        // uncompressed, it is D:\bk\3_My_Docs. The job fails without a dialog.
        CL_Logs.addRecord(bb);
        m_iResult = ISFAIL;
        return;
      }

      // Check source
      if (new File(bb.getDestination()+File.separator+
          m_iBackup+"_"+
          bb.getName().replace(" ","_")+
          File.separator+
          (new File(bb.getSource())).getName()).exists() || isFileInArchive(bb, m_iBackup))
      {
        // A file, or anything found in the archive, is restored as a single item, so only the
        // source's parent folder must exist. A backed-up directory instead needs the source path
        // itself.
        if (new File(bb.getDestination()+File.separator+
                     m_iBackup+"_"+
                     bb.getName().replace(" ","_")+
                     File.separator+
                     (new File(bb.getSource())).getName()).isFile() || isFileInArchive(bb, m_iBackup))
        {
          if (!(new File(bb.getSource())).getParentFile().exists())
          {
            CL_LogRestore.write(m_iProgress,
              CL_Translations.translateByID(134,CL_Application.m_sLang)+" "+bb.getSource(),
              "", "", "");
            CL_OptionPane.showMessageDialog(m_controller,
                                            CL_AWT.createLabel(CL_Translations.translateByID(89,CL_Application.m_sLang)+
              " [" + (new File(bb.getSource())).getParent()+"]"), "EasyBackup",
                                            JOptionPane.INFORMATION_MESSAGE);

            // showConfirmDialog returns 0 for YES_OPTION; mkdirs also creates any missing
            // ancestors.
            int n = CL_OptionPane.showConfirmDialog(m_controller,
                                                    CL_AWT.createLabel(CL_Translations.translateByID(141,CL_Application.m_sLang) + " [" + (new File(bb.getSource())).getParent() + "]"),
                                                    "EasyBackup",
                                                    JOptionPane.YES_NO_OPTION);

            if (n == 0) if (!(new File(bb.getSource())).getParentFile().exists()) (new File(bb.getSource())).getParentFile().mkdirs();

            // Tested again so that a No answer and a failed mkdirs both end the job.
            if (!(new File(bb.getSource())).getParentFile().exists())
            {
              CL_Logs.addRecord(bb);
              m_iResult = ISFAIL;
              return;
            }
          }
        }
        else
        {
          // The backup holds a directory, so the source path itself is the target folder to
          // recreate.
          if (!(new File(bb.getSource())).exists())
          {
        	  
            CL_LogRestore.write(m_iProgress,
                    CL_Translations.translateByID(134,CL_Application.m_sLang)+" "+bb.getSource(),
                    "", "", "");
              CL_OptionPane.showMessageDialog(m_controller,
                                              CL_AWT.createLabel(CL_Translations.translateByID(89,CL_Application.m_sLang)+
                " [" + bb.getSource()+ "]"), "EasyBackup",
                JOptionPane.INFORMATION_MESSAGE);

            int n = CL_OptionPane.showConfirmDialog(m_controller,
                                                    CL_AWT.createLabel(CL_Translations.translateByID(141,CL_Application.m_sLang)+
                                                                 " [" + bb.getSource()+ "]"),
                                                    "EasyBackup",
                                                    JOptionPane.YES_NO_OPTION);

            if (n == 0) if (!(new File(bb.getSource())).exists()) (new File(bb.getSource())).mkdirs();

            if (!(new File(bb.getSource())).exists())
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
        // The item's name was found neither in the plain backup folder nor in the archive; the
        // source folder is still required before copying or unzipping.
        if (!(new File(bb.getSource())).exists())
        {
          CL_LogRestore.write(m_iProgress,
                  CL_Translations.translateByID(134,CL_Application.m_sLang)+" "+bb.getSource(),
                  "", "", "");
          CL_OptionPane.showMessageDialog(m_controller,
                                          CL_AWT.createLabel(CL_Translations.translateByID(89,CL_Application.m_sLang)+
              " [" + bb.getSource() + "]"), "EasyBackup",
                                          JOptionPane.INFORMATION_MESSAGE);

          int n = CL_OptionPane.showConfirmDialog(m_controller,
                                                  CL_AWT.createLabel(CL_Translations.translateByID(141,CL_Application.m_sLang) +
                                                               " [" + bb.getSource() + "]"),
                                                  "EasyBackup",
                                                  JOptionPane.YES_NO_OPTION);

          if (n == 0) if (!(new File(bb.getSource())).exists()) (new File(bb.getSource())).mkdirs();

          if (!(new File(bb.getSource())).exists())
          {
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            return;
          }
        }
      }
      
      // Plain backups are copied back file by file; compressed or protected ones are extracted
      // from the archive.
      if ((!bb.getCompressed()) && (!bb.getProtected()))
      {
        if (new File(bb.getDestination()+File.separator+
                     m_iBackup+"_"+
        		     bb.getName().replace(" ","_")+
                     File.separator+
        		     (new File(bb.getSource())).getName()).isFile())
        {
            CL_LogRestore.write(m_iProgress,
                                bb.getDestination()+File.separator+
                   		        m_iBackup+"_"+
                              bb.getName().replace(" ","_"),
                              "",
                              "",
                              bb.getDestination()+File.separator+
                   		        m_iBackup+"_"+
                              bb.getName().replace(" ","_"));

          // The copy call sits left of && so it always runs; the backup file is the origin and the
          // source path the target, honouring the overwrite option.
          bOK = CL_FileRestoreCopy4.copyFileRestore(new File(bb.getDestination() + File.separator +
      		   															       m_iBackup + "_" +
        							                                               bb.getName().replace(" ", "_") +
                                                       File.separator +
        					                                                   (new File(bb.getSource())).getName()),
                                         new File(bb.getSource()),
                                         bb.getRestoreOverwriteFiles())
                && bOK;
        }
        else
        {
            CL_LogRestore.write(m_iProgress,
                                bb.getDestination() + File.separator +
          		                m_iBackup + "_" +
                                bb.getName().replace(" ", "_"),
                                "",
                                "",
                                bb.getDestination() + File.separator +
          		                m_iBackup + "_" +
                                bb.getName().replace(" ", "_"));

          // Copies the whole backup folder into the source directory, with the same overwrite
          // option.
          bOK = CL_FileRestoreCopy4.copyDirectoryRestoreAll(m_controller,
                                                            m_iBackup,
                                                            bb,
        							                        new File(bb.getDestination() + File.separator +
        								                             m_iBackup + "_" +
        								                             bb.getName().replace(" ", "_")),
        								                    new File(bb.getSource()),
        								                    bb.getRestoreOverwriteFiles())
                && bOK;
        }
      }
      else
      {
          // The log entry shows the archive path both as origin and as destination column.
          CL_LogRestore.write(m_iProgress,
                            bb.getDestination()+File.separator+
                   		      m_iBackup+"_"+
                              bb.getName().replace(" ","_")+
                            bb.getCompressionExtension(),
                              "",
                              "",
                              bb.getDestination()+File.separator+
                   		        m_iBackup+"_"+
                              bb.getName().replace(" ","_")+
                            bb.getCompressionExtension());


          // A source that is a directory receives the archive contents directly. Otherwise the
          // target is the path minus the file name: C:\data\report.txt, 18 characters less 10 for
          // report.txt, gives C:\data\ with its trailing separator.
          if ((new File(bb.getSource())).isDirectory())
          {
            bOK = CL_FileUnZipWithPassword4.unzipFileAll(m_controller,
                 bb,
                 bb.getDestination()+File.separator+
            		   m_iBackup+"_"+bb.getName().replace(" ","_")+
          			   bb.getCompressionExtension(),
                   	     bb.getSource(),
                   	     bb.getRestoreOverwriteFiles(),
                   	     false) &&
                 bOK;
          }
          else
          {
            // Extract into the parent directory of the source file
            bOK = CL_FileUnZipWithPassword4.unzipFileAll(m_controller,
                 bb,
                 bb.getDestination()+File.separator+
            		   m_iBackup+"_"+bb.getName().replace(" ","_")+
      			   bb.getCompressionExtension(),
                   	     (new File(bb.getSource())).getPath().substring(0, (new File(bb.getSource())).getPath().length() - (new File(bb.getSource())).getName().length()),
                   	     bb.getRestoreOverwriteFiles(),
                   	     false) &&
                 bOK;
          }

       // close runs even after a failed extraction, because it sits left of &&.
       bOK = CL_FileUnZipWithPassword4.close() && bOK;
      }

      try
      {
    	// The status moves from 2 to 1 on success or 3 on any failed copy, unzip or close, and
    	// always gets a fresh timestamp.
    	if(bOK) {
            //RestoreFailLastExecution: 1 = OK
            //RestoreDateLastExecution: current date
            bb.setRestoreFailLastExecution("1");
            bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
    	} else {
            bb.setRestoreFailLastExecution("3");
            bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));    		
    	}
        CL_Backups.updateRecord(bb);
      }
      catch(Exception e1)
      {
        // If the final status cannot be stored, the job counts as failed whatever the copy result
        // was; release happens in run's finally block.
        m_controller.setMessageError(CL_Translations.translateByID(56,CL_Application.m_sLang)+"BACKUPS.XML");
        CL_Logs.addRecord(bb);
        m_iResult = ISFAIL;
        return;
      }

      m_controller.getProgressDlg(m_iProgress).setCurrent(100);

     // The history record is added with the final status, whether the restore succeeded or not.
     CL_Logs.addRecord(bb);

      	if (bOK)
      	{
          m_iResult = ISOK;
      	}
      	else
      	{
          m_iResult = ISFAIL;
      	}

      // Closed only when this job opened it at the start.
      if (m_bLog) CL_LogRestore.close(0);

      m_controller.setProgressFree(m_iProgress);
      m_controller.setRestoreMenuItem(m_iProgress);
      
      if (m_bLog) m_controller.setIconFree();

      m_controller.setMessage(CL_Translations.translateByID(26,CL_Application.m_sLang)+" : " +
                            m_iBackup+"_"+
                            bb.getName().replace(" ","_"));

      // Cleared before the shutdown checks, so System.exit is never reached with the job still
      // marked running, and run's finally block skips a second release.
      m_isRunning = false;

      if (m_bLog)
      {
        // Shutdown or logout is considered only when none of the five A restore classes has its
        // STOP flag set.
        if (!CL_RestoreBackupA1.STOP && !CL_RestoreBackupA2.STOP &&
            !CL_RestoreBackupA3.STOP && !CL_RestoreBackupA4.STOP &&
            !CL_RestoreBackupA5.STOP)
        {
          // Switch-off is tested on all five dialogs, 0 to 4, before any log-off, so switch-off
          // wins when both are selected. The first selected option ends the JVM.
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

          // Log-off is checked only when no dialog requested switch-off.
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

        // Reached only when no shutdown or logout ended the process.
        m_controller.getBackupsDlg().showBackupsDlg();
      }
  }

  /*******************************************************************
   * getResult 
   *
   * @return result
   ******************************************************************/
  public int getResult()
  {
    // ISOK or ISFAIL; ISFAIL once any early return, read error or failed copy occurred.
    return m_iResult;
  }

  /*******************************************************************
   * isRunning 
   *
   * @return boolean
   ******************************************************************/
  public boolean isRunning()
  {
    // True from the start of runRestore until its normal end or the cleanup in run.
    return m_isRunning;
  }

  /*******************************************************************
   * getPreviousBackup 
   *
   * @param _bb
   * @return index of the previous backup
   ******************************************************************/
  private static int getPreviousBackup(CL_BeanBackup _bb)
  {
    // Wrap around to the last backup when the current one is the first
    if (_bb.getCurrent()-1 == 0)
    {
      // With current 1 and total 5 this returns 5; with current 3 it returns 2.
      return _bb.getTotal();
    }
    return _bb.getCurrent()-1;
  }
}
