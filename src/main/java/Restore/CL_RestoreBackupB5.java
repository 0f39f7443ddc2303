/*
 * Runs one restore job on its own thread. It loads a backup record by id and checks that the
 * destination, the numbered backup folder or archive, and the restore target exist, offering to
 * create a missing target. It then copies or unzips the backup back to the record's source path.
 * Progress, messages and dialogs go through the shared controller, using the progress slot given
 * to the constructor. The record's restore status is saved before the work ("2") and after it ("1"
 * on success, "3" on failure). run() wraps the work so an early exit still calls release, and
 * isRunning() and getResult() report the thread's state and outcome.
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

/**
 * CL_RestoreBackupB5.java
 *
 */
public class CL_RestoreBackupB5 extends 
        CL_RestoreBackup implements CL_Constants 
{
    // local
    private CL_Controller m_controller 	= null;
    /**
     * Backup number that prefixes the backup folder or archive name, as in <m_iBackup>_<name>.
     */
    private int m_iBackup               = 0;
    /**
     * Record id passed to CL_Backups.getById to load the backup settings.
     */
    private int m_iId                   = 0;
      
    // progress
    private int m_iProgress             = 0;
    /**
     * Set true at the start of runRestore and cleared at its normal end; run() treats a true value
     * after the work as an early exit.
     */
    private boolean m_isRunning         = false; 
    /**
     * When true, the work icon, the restore log file and the closing switch-off/log-off check are
     * used.
     */
    private boolean m_bLog              = false;
    
    // results
    private int m_iResult               = ISOK;
	
    // control
    public static boolean m_hasOneNew   = false;
    /**
     * Static, so one value is shared by every instance of this class; runRestore reads it once,
     * before the backup record is loaded.
     */
    public static boolean STOP          = false;
    /**
     * Result codes stored in m_iResult; ISOK is also the value m_iResult holds before the thread
     * runs.
     */
    public static int ISOK              = 0;
    public static int ISFAIL            = 1;

    /**
     * CL_RestoreBackupB5
     */
    public CL_RestoreBackupB5(CL_Controller _controller, int _iProgress, 
            int _iBackup, int _iId, int _iIndex, int _iMax, boolean _bLog)
    {
        // controller
        m_controller = _controller;
        
        // local
        m_iBackup = _iBackup;
        m_iId = _iId;
        
        // progress
        m_iProgress = _iProgress;
        // m_iProgress selects the progress dialog that receives every update and the slot that is
        // freed at the end.
        m_bLog = _bLog;
    }

    /**
     * run
     */
    @Override
    public void run()
    {
        try
        {
            // There is no catch here, so an exception from the work still runs the finally block
            // and then leaves the thread.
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
                // Clearing the flag lets isRunning() report the thread as finished to whoever
                // polls it.
                m_isRunning = false;
            }
        }
    }

    /**
     * The steps run in a fixed order: dialog setup, helper reset, stop check, record load, "in
     * progress" status save, path checks, copy or unzip, final status save, then cleanup. A
     * failure before the cleanup returns with m_iResult set to ISFAIL. A failed log open is the
     * exception: it returns without setting the result, and run() then sets ISFAIL.
     */
    private void runRestore()
    {
        // init
        m_isRunning = true;
        
        // log?
        if(m_bLog)
            m_controller.setIconWork();
     
        // control
        m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, 
                false);
        // The switch-off and log-off options of this slot's dialog are made visible so the user
        // can choose an action; they are read at the end only when logging is on.
        m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, 
                false);            
        m_controller.setProgressWorking(m_iProgress, false);

        // local
        boolean bOK               = true;
        
        // Stays null if loading the record fails; every later use comes after a successful load.
        CL_BeanBackup bb          = null;
        
        // init of classes
        CL_FileZip5.reset();
        // The zip, unzip, copy, clear and delete helpers are reset through static calls before
        // each run; the password unzip helper is the one used below for compressed or protected
        // backups.
        CL_FileZipWithPassword5.reset();
        CL_FileUnZip5.reset();
        CL_FileUnZipWithPassword5.reset();
        CL_FileSaveCopy5.reset();
        CL_FileRestoreCopy5.reset();
        CL_FileClear5.reset();
        CL_FileDelete5.reset();
    
        // progress
        m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
        // A restore counts as one operation, so the dialog shows operation 1 of 1 at 0 percent; it
        // is set to 100 only after the final status save.
        m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
        m_controller.getProgressDlg(m_iProgress).setCurrent(0);
        
        // stop button is pressed
        if(STOP)
        {
            // result
            m_iResult = ISFAIL;
            // Stopping here happens before any status is written to the record.
            return;
        }    
        
        // read records
        try
        {
            // Any exception while reading the record is reported as an error on BACKUPS.XML.
            bb = CL_Backups.getById(m_iId);
        }
        catch(Exception _e) 
        {
            m_controller.setMessageError(CL_Translations.translateByID(56, 
                    CL_Application.m_sLang) + "BACKUPS.XML");
            
            // result
            m_iResult = ISFAIL;
            return;
        }
        
        // The message uses the folder name: backup 3 named "My Docs" gives 3_My_Docs.
        m_controller.setMessage(CL_Translations.translateByID(121, 
                    CL_Application.m_sLang) + " : " + 
                m_iBackup + "_" + bb.getName().replace(" ", "_"));
        
        // open log
        if(m_bLog)
        {
            try
            {
                // Log slot 0 is used to open and close, while the writes below pass m_iProgress as
                // their first argument.
                CL_LogRestore.open(0);
            }
            catch(Exception _e)
            {  
                // A failed open ends the restore before the record status is touched.
                CL_LogRestore.close(0);
                return;
            }
        }

        // start operations
        CL_LogRestore.write(m_iProgress, "********** " + m_iBackup + "_" + 
                bb.getName().replace(" ", "_") + " **********", "", "", "");
        // The header lines frame this run in the log with the folder name and the record's
        // designation.
        CL_LogRestore.write(m_iProgress, "********** " + 
                bb.getDesignation() + " **********", "", "", "");
        
        try
        {
            // set status file
            bb.setRestoreFailLastExecution("2");
            // Status "2" marks the restore as in progress with its start time, so an interrupted
            // run leaves that mark in the record.
            bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().
                    format(new Date()));
            CL_Backups.updateRecord(bb);
        }
        catch(Exception _e) 
        {
            m_controller.setMessageError(CL_Translations.translateByID(56, 
                    CL_Application.m_sLang) + "BACKUPS.XML");
            
            // log
            CL_Logs.addRecord(bb);
            
            // result
            m_iResult = ISFAIL;
            return;
        }
        
        // check destinations paths
        if(!(new File(bb.getDestination()).exists()))
        {
            // The destination root is checked first because every later path is built beneath it.
            CL_LogRestore.write(m_iProgress, 
                    CL_Translations.translateByID(90, 
                    CL_Application.m_sLang) + " " + 
                    bb.getDestination(), "", "", "");
            
            CL_OptionPane.showMessageDialog(m_controller, 
                    CL_AWT.createLabel(CL_Translations.translateByID(89, 
                    CL_Application.m_sLang)), "EasyBackup" + 
                    " [" + bb.getDestination() + "]", 
                    1);
            
            // Checked again after the message is closed, so a destination that became available
            // meanwhile lets the restore continue.
            if(new File(bb.getDestination()).exists())
            {
                // proceed
            }
            else
            {
                // log
                CL_Logs.addRecord(bb);
                
                // result
                m_iResult = ISFAIL;
                return;
            }
        }
        // The backup folder is named "<m_iBackup>_<name with spaces as underscores>" under the
        // destination (an archive, with the compression extension, when compressed or
        // protected). If it is missing, the run fails without a dialog.
        if(!(new File(bb.getDestination() + File.separator + m_iBackup + "_" + 
                bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()))
        {
            // log
            CL_Logs.addRecord(bb);
            
            // result
            m_iResult = ISFAIL;
            return;
        }    
        // The entry named after the source's last path element, in the backup folder or inside the
        // archive, decides what must exist on the restore side. Example: source /data/report.txt
        // in backup 2 named "Daily" looks for <destination>/2_Daily/report.txt.
        if((new File(bb.getDestination() + File.separator + m_iBackup + "_" + 
                bb.getName().replace(" ", "_") + File.separator 
                + (new File(bb.getSource()).getName()))).exists() || isFileInArchive(bb, m_iBackup))
        {
            // A file entry, or one reported inside the archive, only needs the source's parent
            // folder to exist.
            if((new File(bb.getDestination() + File.separator + m_iBackup + "_" + 
                    bb.getName().replace(" ", "_") + File.separator 
                    + (new File(bb.getSource()).getName()))).isFile() || isFileInArchive(bb, m_iBackup))
            {
                if(!new File(bb.getSource()).getParentFile().exists())
                {
                    CL_LogRestore.write(m_iProgress, 
                            CL_Translations.translateByID(134, 
                            CL_Application.m_sLang) + " " + 
                            bb.getSource(), "", "", "");
                    
                    CL_OptionPane.showMessageDialog(m_controller, 
                            CL_AWT.createLabel(CL_Translations.translateByID(89, 
                            CL_Application.m_sLang) + " [" + 
                            (new File(bb.getSource()).getParent()) + "]"), 
                            "EasyBackup", 1);
                    
                    // After the missing-folder message the user is asked whether to create it; a
                    // return value of 0 runs mkdirs on the parent folder.
                    int n = CL_OptionPane.showConfirmDialog(m_controller, 
                            CL_AWT.createLabel(CL_Translations.translateByID(141, 
                            CL_Application.m_sLang) + " [" + 
                            (new File(bb.getSource()).getParent()) + "]"), 
                            "EasyBackup", 0);
                    
                    if (n == 0) 
                    {
                        if(!new File(bb.getSource()).getParentFile().exists())
                            new File(bb.getSource()).getParentFile().mkdirs();
                    } 
                    
                    // Checked again after the answer, so declining or a failed mkdirs ends the run
                    // as a failure.
                    if(new File(bb.getSource()).getParentFile().exists())
                    {
                        // proceed
                    }
                    else
                    {
                        // log
                        CL_Logs.addRecord(bb);
                
                        // result
                        m_iResult = ISFAIL;
                        return;
                    }
                }
            }
            else
            {
                // A folder entry needs the source folder itself to exist; the same message,
                // question, create and recheck steps follow.
                if(!new File(bb.getSource()).exists())
                {
                    CL_LogRestore.write(m_iProgress, 
                            CL_Translations.translateByID(134, 
                            CL_Application.m_sLang) + " " + 
                            bb.getSource(), "", "", "");
                    
                    CL_OptionPane.showMessageDialog(m_controller, 
                            CL_AWT.createLabel(CL_Translations.translateByID(89, 
                            CL_Application.m_sLang) + " [" + 
                            bb.getSource() + "]"), "EasyBackup", 
                            1); 
                    
                    int n = CL_OptionPane.showConfirmDialog(m_controller, 
                            CL_AWT.createLabel(CL_Translations.translateByID(141, 
                            CL_Application.m_sLang) + " [" + 
                            bb.getSource() + "]"), "EasyBackup", 
                            0);
                    
                    if (n == 0) 
                    {
                        if(!new File(bb.getSource()).exists())
                            new File(bb.getSource()).mkdirs();
                    } 
                    
                    if(new File(bb.getSource()).exists())
                    {
                        // proceed
                    }
                    else
                    {
                        // log
                        CL_Logs.addRecord(bb);
                
                        // result
                        m_iResult = ISFAIL;
                        return;
                    }
                }
            }
        }
        else
        {
            // With no matching entry in the backup, the source path itself must exist; if the user
            // agrees it is created as a folder.
            if(!new File(bb.getSource()).exists())
            {
                CL_LogRestore.write(m_iProgress, 
                        CL_Translations.translateByID(134, 
                        CL_Application.m_sLang) + " " + 
                        bb.getSource(), "", "", "");
                
                CL_OptionPane.showMessageDialog(m_controller, 
                        CL_AWT.createLabel(CL_Translations.translateByID(89, 
                        CL_Application.m_sLang) + " [" + 
                        bb.getSource() + "]"), "EasyBackup", 
                        1); 

                int n = CL_OptionPane.showConfirmDialog(m_controller, 
                        CL_AWT.createLabel(CL_Translations.translateByID(141, 
                        CL_Application.m_sLang) + " [" + 
                        bb.getSource() + "]"), "EasyBackup", 
                        0);
                
                if (n == 0) 
                {
                    if(!new File(bb.getSource()).exists())
                        new File(bb.getSource()).mkdirs();
                } 
                
                if(new File(bb.getSource()).exists())
                {
                    // proceed
                }
                else
                {
                    // log
                    CL_Logs.addRecord(bb);
                
                    // result
                    m_iResult = ISFAIL;
                    return;
                }
            }
        }
        
        // no compress and no password    
        if(bb.getCompressed() == false && bb.getProtected() == false)
        {          
            // single file
            if((new File(bb.getDestination() + File.separator + m_iBackup + 
                    "_" + bb.getName().replace(" ", "_") + File.separator 
                    + (new File(bb.getSource()).getName()))).isFile()) 
            {
                // set header
                CL_LogRestore.write(m_iProgress, bb.getDestination() + 
                    File.separator + m_iBackup + "_" + 
                    bb.getName().replace(" ", "_"), "", "", 
                    bb.getDestination() + File.separator + m_iBackup + "_" + 
                    bb.getName().replace(" ", "_"));
                
                // restore file from Destination to Source
                bOK = CL_FileRestoreCopy5.
                    copyFileRestore(new File(bb.getDestination() + File.separator + 
                    m_iBackup + "_" + bb.getName().replace(" ", "_") + 
                    File.separator + (new File(bb.getSource()).getName())), 
                    new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;
            }
            // folder
            else
            {
                // set header
                CL_LogRestore.write(m_iProgress, bb.getDestination() + 
                    File.separator + m_iBackup + "_" + 
                    bb.getName().replace(" ", "_"), "", "", 
                    bb.getDestination() + File.separator + m_iBackup + "_" + 
                    bb.getName().replace(" ", "_"));
                
                // restore all files, sub-folders and files from Destination to Source
                bOK = CL_FileRestoreCopy5.copyDirectoryRestoreAll(m_controller,
                    m_iBackup, bb, 
                    new File(bb.getDestination() + File.separator + m_iBackup + 
                        "_" + bb.getName().replace(" ", "_")), 
                    new File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK;
            }
        }
        // compressed or password 
        else
        {          
            // set header
            CL_LogRestore.write(m_iProgress, bb.getDestination() + 
                File.separator + m_iBackup + "_" + 
                bb.getName().replace(" ", "_") + 
                bb.getCompressionExtension(), "", "", 
                bb.getDestination() + File.separator + m_iBackup + "_" + 
                bb.getName().replace(" ", "_") + 
                bb.getCompressionExtension());

            // Source is a folder
            if(new File(bb.getSource()).isDirectory())
            {            
                // restore all files and sub-folders from Destination to Source
                bOK = CL_FileUnZipWithPassword5.unzipFileAll(m_controller, bb,
                        bb.getDestination() + File.separator + 
                            m_iBackup + "_" + 
                            bb.getName().replace(" ", "_") + 
                            bb.getCompressionExtension(), 
                            bb.getSource(), 
                            bb.getRestoreOverwriteFiles(), false) && bOK;
            }
            // Source is a file
            else
            {                           
                // restore single file from Destination to the parent folder of Source
                bOK = CL_FileUnZipWithPassword5.unzipFileAll(m_controller, bb,
                        bb.getDestination() + File.separator + 
                            m_iBackup + "_" + 
                            bb.getName().replace(" ", "_") + 
                            bb.getCompressionExtension(), 
                            (new File(bb.getSource())).getPath().substring(0, 
                            (new File(bb.getSource())).getPath().length() - 
                            ((new File(bb.getSource())).getName().length())),
                            bb.getRestoreOverwriteFiles(), false) && bOK;
            }
      
            // close
            bOK = CL_FileUnZipWithPassword5.close() && bOK;
        }
        
        // bOK now combines the copy or unzip result with the archive close result. Each call
        // stands left of && bOK, so it still runs after an earlier failure. A file source in an
        // archive was unzipped into its parent path: /home/u/a.txt (13 chars) minus a.txt (5)
        // gives /home/u/, trailing separator included.
        try
        {
            // save status record
            if(bOK)
            {
                // Status "1" means success and "3" failure; both replace the start time saved with
                // "2" by the finish time.
                bb.setRestoreFailLastExecution("1");
                bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().
                        format(new Date()));
            }
            else
            {
                bb.setRestoreFailLastExecution("3");
                bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().
                        format(new Date()));
            }
            
            // write backup record
            CL_Backups.updateRecord(bb);
        }
        catch(Exception _e) 
        {
            // A failed final save returns before the menu item is updated; run() then frees the
            // progress slot and the icon.
            m_controller.setMessageError(CL_Translations.translateByID(56, 
                    CL_Application.m_sLang) + "BACKUPS.XML");
            
            // log
            CL_Logs.addRecord(bb);
            
            // result
            m_iResult = ISFAIL;
            return;
        }
       
        // set percent
        m_controller.getProgressDlg(m_iProgress).setCurrent(100); 

        // add log info
        CL_Logs.addRecord(bb);               

        // result
        if(bOK)
            m_iResult = ISOK;
        else
            m_iResult = ISFAIL;
        
        // close log
        if(m_bLog) 
        {
            // Closed with slot 0, the same slot used when the log was opened.
            CL_LogRestore.close(0);
        }
        
        // control
        m_controller.setProgressFree(m_iProgress);
        // The progress slot is freed before the restore menu item for that slot is refreshed;
        // early exits skip this and rely on run() instead.
        m_controller.setRestoreMenuItem(m_iProgress);
        
        // log ?
        if(m_bLog)
            m_controller.setIconFree();
        
        // set message
        m_controller.setMessage(CL_Translations.translateByID(26, 
                    CL_Application.m_sLang) + " : " + 
                m_iBackup + "_" + bb.getName().replace(" ", "_"));

        // control one thread
        m_isRunning = false;
  
        // open log view/controls/operations are done now
        if(m_bLog)
        {
            // Runs only when logging is on and none of the A1 to A5 restore classes has its stop
            // flag set. m_isRunning is already false here, so an exit below skips the release in
            // run().
            if(CL_RestoreBackupA1.STOP == false &&
               CL_RestoreBackupA2.STOP == false &&
               CL_RestoreBackupA3.STOP == false &&
               CL_RestoreBackupA4.STOP == false &&
               CL_RestoreBackupA5.STOP == false)
            {
                // Dialogs 0 to 4 are checked in order, and every switch-off choice is checked
                // before any log-off choice. Each branch calls the OS helper and then
                // System.exit(0), so nothing after it runs.
                if(m_controller.getProgressDlg(0).isSwitchOffSelected())
                {
                    CL_OS.shutdown(m_controller);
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
                
                // Log-off choices are read only when no dialog has switch-off selected, again from
                // dialog 0 up to 4.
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
            // Reached when logging is on and no exit option ended the application, or when a stop
            // flag skipped the check; it returns the user to the backups dialog.
            m_controller.getBackupsDlg().showBackupsDlg();
        }
    }
        
    /**
     * getResult
     * @return m_iResult
     */
    @Override
    public int getResult()
    {
        // ISFAIL after any early exit, since run() sets it then; otherwise ISOK only when the
        // restore calls and the archive close all returned true.
        return m_iResult;
    }
        
    /**
     * isRunning
     * @return m_isRunning
     */
    @Override
    public boolean isRunning()
    {
        // True from the start of runRestore until its normal end, or until run() cleans up after
        // an early exit.
        return m_isRunning;
    }
    
    /**
     * getPreviousBackup
     * @param _bb
     * @return int
     */
    private static int getPreviousBackup(CL_BeanBackup _bb)
    {
        // Steps back one backup number with wrap-around: current 3 gives 2, and current 1 with
        // total 5 gives 5.
        if(_bb.getCurrent() - 1 == 0)
            return _bb.getTotal();
        
        return _bb.getCurrent() - 1;
    }
}
