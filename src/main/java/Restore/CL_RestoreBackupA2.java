/*
 * Restores one saved backup, looked up by id, from its previous backup slot back to the backup's
 * source path, as a task run through run(). It reports through the controller's progress dialog,
 * message line and restore log, and writes a status code and date to the backup record before and
 * after the copy. The steps run in a fixed order: reset the static copy and zip helpers, check the
 * STOP flag, load the record, mark it started, check that the destination and the slot exist, make
 * sure the source path exists, then extract or copy and record the outcome. Public static STOP
 * flags on this class and its sibling restore classes are shared, and they decide whether the
 * end-of-restore switch-off or logout checks may run.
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

/**
 * One restore task; the caller reads getResult() and isRunning() to follow it, and both change
 * only inside run().
 */
public class CL_RestoreBackupA2 extends CL_RestoreBackup implements CL_Constants  {

  /**
   * Controller that owns the progress dialogs, message line, icon and menu that this task updates.
   */
  private CL_Controller m_controller = null;
  /**
   * Index of the progress dialog used for this task, also passed as the log channel to
   * CL_LogRestore.write.
   */
  private int           m_iProgress  = 0;
  /**
   * Id of the backup record loaded through CL_Backups.getById.
   */
  private int           m_iId        = 0;
  /**
   * ISOK or ISFAIL; every early exit sets ISFAIL, directly or through the finally block in run().
   */
  private int           m_iResult    = ISOK;
  /**
   * True from the start of runRestore until the normal end clears it; run() uses a value still
   * true to detect an early exit.
   */
  private boolean       m_isRunning  = false;
  /**
   * When true the task opens and closes the restore log file, switches the work icon and runs the
   * switch-off, logout and backups-dialog step at the end.
   */
  private boolean       m_bLog       = false;

  // static
  public  static boolean m_hasOneNew = false;
  /**
   * Stop request shared by every instance and read by the other restore classes too; it is checked
   * only once, before the backup is loaded.
   */
  public  static boolean STOP        = false;
  /**
   * Result codes returned by getResult(); they are public static non-final ints, so any code could
   * reassign them.
   */
  public  static int     ISOK        = 0;
  public  static int     ISFAIL      = 1;

  // c o n s t r u c t o r
  public CL_RestoreBackupA2(CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bLog) {

    // Only the controller, progress index, backup id and log flag are kept; the other arguments
    // are not stored.
    m_controller = _controller;
    m_iProgress  = _iProgress;
    m_iId        = _iId;
    m_bLog       = _bLog;
  } // constructor

  // t h r e a d
  @Override
  public void run() {
    // runRestore returns early on many paths without clearing m_isRunning, so the finally block is
    // the single place where those paths are released.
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

    // Set first so that any later early return or exception is seen by the finally block in run().
    m_isRunning = true;
    // icon
    if (m_bLog) { m_controller.setIconWork(); }
    //------------------------------------
    // progress bar
    //------------------------------------
    m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
    // Both switch-off and log-off controls of this task's dialog are made visible before work
    // starts, since the end of the run reads their selection state.
    m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
    m_controller.setProgressWorking(m_iProgress, false);
    //------------------------------------
    // error
    //------------------------------------
    boolean bOK = true;
    //------------------------------------
    // reset file zip/unzip variables
    //------------------------------------
    CL_FileZip2.reset();
    // The helpers are called statically, so any state they reset is shared by every task that uses
    // them; each run clears it before any copy begins.
    CL_FileZipWithPassword2.reset();
    CL_FileUnZip2.reset();
    CL_FileUnZipWithPassword2.reset();
    CL_FileSaveCopy2.reset();
    CL_FileRestoreCopy2.reset();
    CL_FileClear2.reset();
    CL_FileDelete2.reset();
    //------------------------------------
    // initial progress
    //------------------------------------
    m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
    // A single operation is reported, moving from 0 to 100 when the copy ends.
    m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
    m_controller.getProgressDlg(m_iProgress).setCurrent(0);
    //------------------------------------
    // break ?
    //------------------------------------
    if (STOP) {
      // A stop request here ends the task before the record is loaded or changed.
      m_iResult = ISFAIL;
      return;
    } //if
    //------------------------------------
    // Get Backup
    //------------------------------------
    CL_BeanBackup bb = null;
    try {
      // A failed lookup leaves bb null, so the task has to return here before bb is used in the
      // status message.
      bb = CL_Backups.getById(m_iId);
    } catch (Exception e1) {
      m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
      m_iResult = ISFAIL;
      return;
    } //try
    //------------------------------------
    // status message
    //------------------------------------
    m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : "+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_"));
    //------------------------------------
    // log file
    //------------------------------------
    if (m_bLog) {
      try {
        // If the log cannot be opened the task returns without a result set; the finally block in
        // run() sets ISFAIL and releases.
        CL_LogRestore.open(0);
      } catch (Exception e) {
        CL_LogRestore.close(0);
        return;
      } //try
    } //if
    //------------------------------------
    // header lines to restore log
    //------------------------------------
    CL_LogRestore.write(m_iProgress, "********** "+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+" **********", "", "", "");  // backup name
    CL_LogRestore.write(m_iProgress, "********** "+bb.getDesignation()+" **********", "", "", "");  // designation
    //------------------------------------
    // save date of last restore & fail Backups.xml
    //------------------------------------
    try {
      // Status "2" and the date are saved before any checks, so a record left with "2" belongs to
      // a run that ended before the final update.
      bb.setRestoreFailLastExecution("2");
      bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
      CL_Backups.updateRecord(bb);
    } catch (Exception e1) {
      m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
      // The record is still added to the log list so the failure shows up there.
      CL_Logs.addRecord(bb);
      m_iResult = ISFAIL;
      return;
    } //try
    //------------------------------------
    // destination not exists ?
    //------------------------------------
    if (!new File(bb.getDestination()).exists()) {
      // A missing destination is logged and reported in a dialog first.
      CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(90, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
      CL_OptionPane.showMessageDialog(m_controller,
                                      CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"),
                                      "EasyBackup",
                                      1);
      // Checked again after the dialog closes: if the destination has become available by then,
      // the restore goes on; otherwise it fails.
      if (!new File(bb.getDestination()).exists()) {
        CL_Logs.addRecord(bb);
        m_iResult = ISFAIL;
        return;
      } //if
    } //if
    //------------------------------------
    // Backup exists ?
    //------------------------------------
    if (!new File(bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+(bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()) {
      // The slot name is previous number, underscore and name with spaces turned into underscores,
      // plus getCompressionExtension() when compressed or protected; e.g. destination D:/B,
      // previous 2, name My Docs gives D:/B/2_My_Docs before any extension.
      CL_Logs.addRecord(bb);
      m_iResult = ISFAIL;
      return;
    } //if
    //------------------------------------
    // source not exists?
    //------------------------------------
    if (new File(bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+File.separator+(new File(bb.getSource()).getName())).exists() || isFileInArchive(bb, getPreviousBackup(bb))) {
      // When the slot holds the item as a file, or the item is found in the archive, only the
      // parent folder of the source is needed, because the file itself is written by the restore.
      if (new File(bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+File.separator+(new File(bb.getSource()).getName())).isFile() || isFileInArchive(bb, getPreviousBackup(bb))) {
        // The user is told, then asked whether to create the missing parent folder.
        if (!new File(bb.getSource()).getParentFile().exists()) {
          CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
          CL_OptionPane.showMessageDialog(m_controller,
                                          CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent() + "]"),
                                          "EasyBackup",
                                          1);
          // create source ?
          int n = CL_OptionPane.showConfirmDialog(m_controller,
                                                  CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + new File(bb.getSource()).getParent()+ "]"),
                                                  "EasyBackup",
                                                  0);
          // An answer of 0 leads to mkdirs; any other answer leaves the folder missing and the
          // check below fails the task.
          if (n == 0) {
            if (!new File(bb.getSource()).getParentFile().exists()) { new File(bb.getSource()).getParentFile().mkdirs(); }
          } //if
          // again
          if (!new File(bb.getSource()).getParentFile().exists()) {
            // Still missing after the prompt, whatever was answered: the task fails.
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            return;
          } //if
        } //if
      } else {
        // The slot holds a folder under the source's name, so the source folder itself must exist
        // and is offered for creation as a whole.
        if (!new File(bb.getSource()).exists()) {
          CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
          CL_OptionPane.showMessageDialog(m_controller,
                                          CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),
                                          "EasyBackup",
                                          1);
          // create source ?
          int n = CL_OptionPane.showConfirmDialog(m_controller,
                                                  CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),
                                                  "EasyBackup",
                                                  0);
          if (n == 0) {
            if (!new File(bb.getSource()).exists()) { new File(bb.getSource()).mkdirs(); }
          } //if
          // again
          if (!new File(bb.getSource()).exists()) {
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            return;
          } //if
        } //if
      } //if
    } else {
      // The slot does not hold an item named like the source, so the source path must exist
      // itself, with the same prompt and re-check as above.
      if (!new File(bb.getSource()).exists()) {
        CL_LogRestore.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
        CL_OptionPane.showMessageDialog(m_controller,
                                        CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),
                                        "EasyBackup",
                                        1);
        // create source ?
        int n = CL_OptionPane.showConfirmDialog(m_controller,
                                                CL_AWT.createLabel(CL_Translations.translateByID(141, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),
                                                "EasyBackup",
                                                0);
        if (n == 0) {
          if (!new File(bb.getSource()).exists()) { new File(bb.getSource()).mkdirs(); }
        } //if
        // again
        if (!new File(bb.getSource()).exists()) {
          CL_Logs.addRecord(bb);
          m_iResult = ISFAIL;
          return;
        } //if
      } //if
    } //if
    //------------------------------------
    // compressed or protected ?
    //------------------------------------
    if (bb.getCompressed() || bb.getProtected()) {
      //------------------------------------
      // copy file(s) zip/unzip
      //------------------------------------
      CL_LogRestore.write(m_iProgress, bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), "", "", bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension());
      // A source folder is used directly as the extraction target.
      if (new File(bb.getSource()).isDirectory()) {
        bOK = CL_FileUnZipWithPassword2.unzipFileAll(m_controller,
                                                     bb,
                                                     bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(),
                                                     bb.getSource(),
                                                     bb.getRestoreOverwriteFiles(),
                                                     false) && bOK;
      } else {
        // For a single file the extraction target is its path with the file name cut off; e.g.
        // /home/u/a.txt minus the 5 characters of a.txt gives /home/u/, keeping the trailing
        // separator.
        bOK = CL_FileUnZipWithPassword2.unzipFileAll(m_controller,
                                                     bb,
                                                     bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(),
                                                     new File(bb.getSource()).getPath().substring(0, new File(bb.getSource()).getPath().length() - (  new File(bb.getSource()).getName().length()  )),
                                                     bb.getRestoreOverwriteFiles(),
                                                     false) && bOK;
      } //if
      // The call comes before && bOK so close always runs, even after a failed extraction; the
      // same pattern keeps every copy step running regardless of earlier failures.
      bOK = CL_FileUnZipWithPassword2.close() && bOK;
    } else {
      //------------------------------------
      // copy file(s)
      //------------------------------------
      // single file ?
      if (new File(bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+File.separator+(new File(bb.getSource()).getName())).isFile()) {
        CL_LogRestore.write(m_iProgress, bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_"), "", "", bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_"));
        // A single file is copied from the slot folder straight to the source path.
        bOK = CL_FileRestoreCopy2.copyFileRestore(new File(bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")+File.separator+(new File(bb.getSource()).getName())),
                                                  new File(bb.getSource()),
                                                  bb.getRestoreOverwriteFiles()
                                                 ) && bOK;
      } else // directory
      {
        CL_LogRestore.write(m_iProgress, bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_"), "", "", bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_"));
        // A folder slot is copied back as a whole tree into the source folder.
        bOK = CL_FileRestoreCopy2.copyDirectoryRestoreAll(m_controller,
                                                          getPreviousBackup(bb),
                                                          bb,
                                                          new File(bb.getDestination()+File.separator+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_")),
                                                          new File(bb.getSource()),
                                                          bb.getRestoreOverwriteFiles()) && bOK;
      } //if
    } //if
    //------------------------------------
    // save result of last restore
    //------------------------------------
    try {
      // Status "1" marks success and "3" a finished run with errors; both update the date of the
      // last restore.
      if (bOK) {
        bb.setRestoreFailLastExecution("1");
        bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
      } else {
        bb.setRestoreFailLastExecution("3");
        bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
      } //if
      CL_Backups.updateRecord(bb);
    } catch (Exception e1) {
      m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
      CL_Logs.addRecord(bb);
      m_iResult = ISFAIL;
      return;
    } //try
    //------------------------------------
    // progress 100%
    //------------------------------------
    m_controller.getProgressDlg(m_iProgress).setCurrent(100);
    // Pauses 250 ms after showing 100 before the progress slot is freed; an interrupt is ignored.
    try { Thread.sleep(250); } catch (Exception e) {}
    //------------------------------------
    // Log
    //------------------------------------
    CL_Logs.addRecord(bb);
    //------------------------------------
    // return code
    //------------------------------------
    if (bOK)
      m_iResult = ISOK;
    else
      m_iResult = ISFAIL;
    //------------------------------------
    // log file close
    //------------------------------------
    if (m_bLog)
      CL_LogRestore.close(0);
    //------------------------------------
    // progress free
    //------------------------------------
    m_controller.setProgressFree(m_iProgress);
    //------------------------------------
    // enable MenuItem "restore"
    //------------------------------------
    m_controller.setRestoreMenuItem(m_iProgress);
    //------------------------------------
    // icon "free"
    //------------------------------------
    if (m_bLog)
      m_controller.setIconFree();
    //------------------------------------
    // text message
    //------------------------------------
    m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang)+" : "+getPreviousBackup(bb)+"_"+bb.getName().replace(" ", "_"));
    //------------------------------------
    // running state
    //------------------------------------
    m_isRunning = false;
    //------------------------------------
    // switch off/logout checked ?
    //------------------------------------
    if (m_bLog) {
      // The switch-off and logout checks run only when no restore class has a stop request;
      // m_isRunning is already false here, so System.exit skips the finally release.
      if (!CL_RestoreBackupA1.STOP   &&
          !STOP         &&
          !CL_RestoreBackupA3.STOP   &&
          !CL_RestoreBackupA4.STOP   &&
          !CL_RestoreBackupA5.STOP
         ) {
        // Every progress dialog, index 0 to 4, is checked, so a switch-off ticked on any task's
        // dialog triggers it when this task finishes.
        if (m_controller.getProgressDlg(0).isSwitchOffSelected()) { CL_OS.shutdown(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(1).isSwitchOffSelected()) { CL_OS.shutdown(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(2).isSwitchOffSelected()) { CL_OS.shutdown(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(3).isSwitchOffSelected()) { CL_OS.shutdown(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(4).isSwitchOffSelected()) { CL_OS.shutdown(m_controller); System.exit(0); }
        //
        if (m_controller.getProgressDlg(0).isLogOffSelected()) { CL_OS.Logout(m_controller); System.exit(0); }
        // Logout is checked only after all switch-off boxes, so switch-off wins when both are
        // ticked.
        if (m_controller.getProgressDlg(1).isLogOffSelected()) { CL_OS.Logout(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(2).isLogOffSelected()) { CL_OS.Logout(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(3).isLogOffSelected()) { CL_OS.Logout(m_controller); System.exit(0); }
        if (m_controller.getProgressDlg(4).isLogOffSelected()) { CL_OS.Logout(m_controller); System.exit(0); }
      } //if
      //------------------------------------
      // backups dialog show
      //------------------------------------
      m_controller.getBackupsDlg().showBackupsDlg();
    } //if
  } //run

  /**
   * Meaningful once isRunning() is false; while the task runs it may still hold the initial ISOK.
   */
  public int getResult() {
    return m_iResult;
  } //getResult

  /**
   * False both before run() starts and after it ends, so callers must know whether the task was
   * started.
   */
  public boolean isRunning() {
    return m_isRunning;
  } //isRunning

  /**
   * Slot number of the newest saved backup, one before the current counter and wrapping to the
   * total; e.g. current 3 gives 2, current 1 with total 5 gives 5.
   */
  private static int getPreviousBackup(CL_BeanBackup _bb) {
    // A current value of 1 means the previous slot is the last one, numbered by the total.
    if (_bb.getCurrent() - 1 == 0)
      return _bb.getTotal();
    return _bb.getCurrent() - 1;
  } // getPreviousBackup

} //class CL_RestoreBackupA2
