/*
 * Restores one saved copy of a backup entry back to its source path and records the outcome. run
 * calls runRestore inside a try/finally. runRestore loads the entry by id, marks it as in
 * execution, checks that the destination and the slot copy N_name (or its archive) exist, and
 * offers to create a missing source folder. It then copies a plain file or folder back, or unpacks
 * the archive, and stores the final status and a history record. Every early return leaves
 * m_isRunning true, which the finally block in run turns into ISFAIL plus a release; the normal
 * end does its own cleanup and clears the flag, and getResult and isRunning expose both fields.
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

/**
 * 
 * Restore, version 1.
 * 
 * The Class CL_RestoreBackupB1.
 */
public class CL_RestoreBackupB1 extends CL_RestoreBackup implements CL_Constants {

    // Attributes

    /** The CL_ m controller. */
    private CL_Controller m_controller = null;

    /** The m iBackup. */
    private int m_iBackup = 0;

    /** The m iId. */
    private int m_iId = 0;

    /** The m progress. */
    private int m_iProgress = 0;

    /** The m is running. */
    private boolean m_isRunning = false;

    /** The m is log. */
    private boolean m_bLog = false;

    /** The m result. */
    private int m_iResult = ISOK;

    /** The has one new backup, more than once. */
    public static boolean m_hasOneNew = false;

    /** The stop backup, more than once. */
    public static boolean STOP = false;

    /** The is ok. */
    public static int ISOK = 0;

    /** The is fail. */
    public static int ISFAIL = 1;

    /**
     * Instantiates a new CL_ restore backup b1.
     * 
     * @param _controller the _controller
     * @param _iProgress the _progress
     * @param _iBackup the _backup
     * @param _iId the _iId
     * @param _iIndex the _index
     * @param _iMax the _max
     * @param _bLog the _log
     */
    public CL_RestoreBackupB1(final CL_Controller _controller, final int _iProgress,
        final int _iBackup, final int _iId, final int _iIndex, final int _iMax,
        final boolean _bLog) {
        // Keeps what the run needs: m_iBackup is the slot number N used to build the N_name path,
        // m_iId selects the entry in the backups record, m_iProgress picks the progress dialog
        // this job drives and is passed to release, and m_bLog turns on the restore log, the busy
        // icon and the end-of-run switch-off check.
        m_controller = _controller;
        m_iBackup = _iBackup;
        m_iId = _iId;
        m_iProgress = _iProgress;
        m_bLog = _bLog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    /**
     * Run, implement runnable.
     * 
     * Restore.
     *
     */
    public void run() {
        // Exceptions from runRestore are not caught here: the finally block still releases the
        // job, then the exception leaves run.
        try {
            runRestore();
        } finally {
            // An early return (stop, missing folder or copy, refused folder, read error) or an error
            // leaves m_isRunning true: release what the normal end releases.
            if (m_isRunning) {
                // Reported through getResult, so any exit before the normal end, a thrown error
                // included, reads as a failure.
                m_iResult = ISFAIL;
                release(m_controller, m_iProgress, m_bLog);
                m_isRunning = false;
            }
        }
    }

    /**
     * Runs the steps in a fixed order: reset helpers and progress, check STOP, load the entry,
     * open the log, mark in execution, check paths, restore, store the status, then clean up. Each
     * failure path sets ISFAIL and returns, leaving the release to the finally block in run.
     */
    private void runRestore() {

        // Initialize
        m_isRunning = true;
        if (m_bLog) {
            // Paired with setIconFree near the end, which is likewise only called when m_bLog is
            // set.
            m_controller.setIconWork();
        }
        // The switch-off and log-off choices are shown on this job's dialog; the end of the run
        // reads them back from dialogs 0 to 4.
        m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
        m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);
        m_controller.setProgressWorking(m_iProgress, false);
        boolean bOK = true;

        // backup reset
        CL_FileZip1.reset();
        CL_FileZipWithPassword1.reset();
        CL_FileUnZip1.reset();
        CL_FileUnZipWithPassword1.reset();
        CL_FileSaveCopy1.reset();
        CL_FileRestoreCopy1.reset();
        CL_FileClear1.reset();
        CL_FileDelete1.reset();

        // Initialize progresser
        m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
        m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
        m_controller.getProgressDlg(m_iProgress).setCurrent(0);

        // Stop requested?
        if (STOP) {
            // This class never writes STOP; while it is true every run ends here, before the entry
            // is loaded or its record touched.
            m_iResult = ISFAIL;
            return;
        }

        // Backup.
        CL_BeanBackup bb = null;
        try {

            // Load bean.
            bb = CL_Backups.getById(m_iId);

        } catch (final Exception e1) {
            // The entry could not be read, so its record has not been changed yet; the error
            // message names the backups record file.
            m_controller.setMessageError(CL_Translations.translateByID(56,
                CL_Application.m_sLang) + "BACKUPS.XML");
            m_iResult = ISFAIL;
            return;
        }

        // Names the copy being restored: slot 3 of entry "My Docs" shows 3_My_Docs.
        m_controller.setMessage(CL_Translations.translateByID(121, CL_Application.m_sLang) + " : "
            + m_iBackup + "_" + bb.getName().replace(" ", "_"));

        // log
        if (m_bLog) {
            try {
                // Opened with index 0 whatever m_iProgress is, matching the close at the end; if
                // opening fails the log is closed and the run stops before the record is marked.
                CL_LogRestore.open(0);
            } catch (final Exception e) {
                CL_LogRestore.close(0);
                return;
            }
        }

        // Two banner lines, the copy name and then the designation, head this run's log entries.
        CL_LogRestore.write(m_iProgress,
            "********** " + m_iBackup + "_" + bb.getName().replace(" ", "_") + " **********",
            "", "", ""); // cmd
        CL_LogRestore.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "",
            "", ""); // cmd

        // --- Set Restore date and time ---

        try {

            bb.setRestoreFailLastExecution("2"); // In execution...
            bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(
                new java.util.Date()));
            // Stored before any file is touched, so the record shows status 2 for as long as the
            // restore runs; the normal end overwrites it with 1 or 3.
            CL_Backups.updateRecord(bb);

        } catch (final Exception e1) {
            m_controller.setMessageError(CL_Translations.translateByID(56,
                CL_Application.m_sLang) + "BACKUPS.XML");
            // The history record gets the entry as modified in memory, since storing it just
            // failed.
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            return;
        }

        // --- check ---
        
        // -- destination already exists?
        if (!new java.io.File(bb.getDestination()).exists()) {

            // The destination holding the saved copies is missing: log it and tell the user before
            // checking again.
            CL_LogRestore.write(
                m_iProgress,
                CL_Translations.translateByID(90, CL_Application.m_sLang) + " "
                    + bb.getDestination(), "", "", "");
            // cmd

            // Information.
            CL_OptionPane.showMessageDialog(
                m_controller,
                CL_AWT.createLabel(CL_Translations.translateByID(89,
                    CL_Application.m_sLang)),
                "EasyBackup [" + bb.getDestination() + "]",
                javax.swing.JOptionPane.INFORMATION_MESSAGE);

            // Checked again after the dialog is closed, so a destination that becomes available
            // while the message is open lets the restore go on; otherwise the run ends as a
            // failure.
            if (!new java.io.File(bb.getDestination()).exists()) {
                CL_Logs.addRecord(bb);
                m_iResult = ISFAIL;
                return;
            }
        }

        // -- backup_N directory available?
        if (!new java.io.File(bb.getDestination() + java.io.File.separator + m_iBackup + "_"
            + bb.getName().replace(" ", "_") + (bb.getCompressed() || bb.getProtected() ? bb.getCompressionExtension() : "")).exists()) {

            // The backup directory is destination/N_name, with spaces in the name replaced by
            // underscores. For example, destination /mnt/bk, m_iBackup 3 and name "My Docs" give
            // /mnt/bk/3_My_Docs. A compressed or protected backup is instead the archive N_name
            // plus the compression extension, as the save wrote it. Without it there is nothing to
            // restore.
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            return;
        }

        // -- backup already exists?
        if (new java.io.File(bb.getDestination() + java.io.File.separator + m_iBackup + "_"
            + bb.getName().replace(" ", "_") + java.io.File.separator
            + new java.io.File(bb.getSource()).getName()).exists() || isFileInArchive(bb, m_iBackup)) {

            // -- backup file or directory?
            if (new java.io.File(bb.getDestination() + java.io.File.separator + m_iBackup + "_"
                + bb.getName().replace(" ", "_") + java.io.File.separator
                + new java.io.File(bb.getSource()).getName()).isFile() || isFileInArchive(bb, m_iBackup)) {

                // backup file

                // -- paths available?
                if (!new java.io.File(bb.getSource()).getParentFile().exists()) {

                    // Single-file restore: the file is written back into the parent folder of the
                    // source path, so that parent must exist.
                    CL_LogRestore.write(
                        m_iProgress,
                        CL_Translations.translateByID(134, CL_Application.m_sLang) + " "
                            + bb.getSource(), "", "", "");
                    // cmd

                    // Information.
                    CL_OptionPane.showMessageDialog(
                        m_controller,
                        CL_AWT.createLabel(CL_Translations.translateByID(89,
                            CL_Application.m_sLang) + " [" + new java.io.File(bb.getSource()).getParent()
                            + "]"), "EasyBackup", javax.swing.JOptionPane.INFORMATION_MESSAGE);

                    // Confirmation.
                    final int n = CL_OptionPane.showConfirmDialog(
                        m_controller,
                        CL_AWT.createLabel(CL_Translations.translateByID(141,
                            CL_Application.m_sLang) + " [" + new java.io.File(bb.getSource()).getParent()
                            + "]"), "EasyBackup", javax.swing.JOptionPane.YES_NO_OPTION);

                    // 0 is YES_OPTION in a YES_NO_OPTION dialog; only then are the missing folders
                    // created.
                    if (n == 0) {
                        if (!new java.io.File(bb.getSource()).getParentFile().exists()) {
                            new java.io.File(bb.getSource()).getParentFile().mkdirs();
                        }
                    }

                    // Checked again so that a No answer and a failed mkdirs both end the run as a
                    // failure, with a history record.
                    if (!new java.io.File(bb.getSource()).getParentFile().exists()) {

                        CL_Logs.addRecord(bb);
                        m_iResult = ISFAIL;
                        return;
                    }
                }

            } else {
                // backup directory

                // -- path available?
                if (!new java.io.File(bb.getSource()).exists()) {

                    // Folder restore: the saved folder is copied into the source path itself, so
                    // the source folder must exist.
                    CL_LogRestore.write(
                        m_iProgress,
                        CL_Translations.translateByID(134, CL_Application.m_sLang) + " "
                            + bb.getSource(), "", "", "");
                    // cmd

                    // Information.
                    CL_OptionPane.showMessageDialog(
                        m_controller,
                        CL_AWT.createLabel(CL_Translations.translateByID(89,
                            CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);

                    // Confirmation.
                    final int n = CL_OptionPane.showConfirmDialog(
                        m_controller,
                        CL_AWT.createLabel(CL_Translations.translateByID(141,
                            CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
                        javax.swing.JOptionPane.YES_NO_OPTION);

                    if (n == 0) {
                        if (!new java.io.File(bb.getSource()).exists()) {
                            new java.io.File(bb.getSource()).mkdirs();
                        }
                    }

                    if (!new java.io.File(bb.getSource()).exists()) {

                        CL_Logs.addRecord(bb);
                        m_iResult = ISFAIL;
                        return;
                    }
                }
            }

        } else {
            // compressed or protected backup

            // -- path available?
            if (!new java.io.File(bb.getSource()).exists()) {

                // Reached when the source name is neither under the N_name folder nor found by
                // isFileInArchive; the source path itself must exist before unpacking.
                CL_LogRestore.write(
                    m_iProgress,
                    CL_Translations.translateByID(134, CL_Application.m_sLang) + " "
                        + bb.getSource(), "", "", "");
                // cmd

                // Information.
                CL_OptionPane.showMessageDialog(
                    m_controller,
                    CL_AWT.createLabel(CL_Translations.translateByID(89,
                        CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);

                // Confirmation.
                final int n = CL_OptionPane.showConfirmDialog(
                    m_controller,
                    CL_AWT.createLabel(CL_Translations.translateByID(141,
                        CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup",
                    javax.swing.JOptionPane.YES_NO_OPTION);

                if (n == 0) {
                    if (!new java.io.File(bb.getSource()).exists()) {
                        new java.io.File(bb.getSource()).mkdirs();
                    }
                }

                if (!new java.io.File(bb.getSource()).exists()) {

                    CL_Logs.addRecord(bb);
                    m_iResult = ISFAIL;
                    return;
                }
            }
        }

        // --- restore uncompress or without password ---
        if (!bb.getCompressed() && !bb.getProtected()) {
            // no compression, no password

            if (new java.io.File(bb.getDestination() + java.io.File.separator + m_iBackup + "_"
                + bb.getName().replace(" ", "_") + java.io.File.separator
                + new java.io.File(bb.getSource()).getName()).isFile()) {
                // file

                CL_LogRestore.write(m_iProgress, bb.getDestination() + java.io.File.separator
                    + m_iBackup + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination()
                    + java.io.File.separator + m_iBackup + "_"
                    + bb.getName().replace(" ", "_")); // cmd

                // restore
                bOK = (CL_FileRestoreCopy1.copyFileRestore(
                    new java.io.File(bb.getDestination() + java.io.File.separator + m_iBackup
                        + "_" + bb.getName().replace(" ", "_") + java.io.File.separator
                        + new java.io.File(bb.getSource()).getName()), new java.io.File(bb
                        .getSource()), bb.getRestoreOverwriteFiles()) && bOK);
            } else {
                // directory

                CL_LogRestore.write(m_iProgress, bb.getDestination() + java.io.File.separator
                    + m_iBackup + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination()
                    + java.io.File.separator + m_iBackup + "_"
                    + bb.getName().replace(" ", "_")); // cmd

                // restore
                bOK = (CL_FileRestoreCopy1.copyDirectoryRestoreAll(
                    m_controller,
                    m_iBackup,
                    bb,
                    // destination
                        new java.io.File(bb.getDestination() + java.io.File.separator + m_iBackup
                            + "_" + bb.getName().replace(" ", "_")),
                        // target
                        new java.io.File(bb.getSource()), bb.getRestoreOverwriteFiles()) && bOK);
            }

        } else {

            // --- restore compress or with password ---

            CL_LogRestore.write(m_iProgress, bb.getDestination() + java.io.File.separator
                + m_iBackup + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                "", "", bb.getDestination() + java.io.File.separator + m_iBackup + "_"
                    + bb.getName().replace(" ", "_") + bb.getCompressionExtension()); // cmd

            // A folder source is the unpack target itself; otherwise the archive is unpacked into
            // the source's parent path, cut from the full path with its trailing separator kept.
            // For /home/u/a.txt, length 13 minus the name a.txt of length 5 gives substring(0, 8),
            // which is /home/u/.
            if (new java.io.File(bb.getSource()).isDirectory()) {

                // restore
                bOK = (CL_FileUnZipWithPassword1.unzipFileAll(m_controller, bb, bb.getDestination()
                    + java.io.File.separator + m_iBackup + "_"
                    + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(),
                    bb.getRestoreOverwriteFiles(), false) && bOK);
            } else {

                // restore into the parent path of the source file
                bOK = (CL_FileUnZipWithPassword1.unzipFileAll(m_controller, bb, bb.getDestination()
                    + java.io.File.separator + m_iBackup + "_"
                    + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                    new java.io.File(bb.getSource()).getPath().substring(
                        0,
                        new java.io.File(bb.getSource()).getPath().length()
                            - new java.io.File(bb.getSource()).getName().length()),
                    bb.getRestoreOverwriteFiles(), false) && bOK);
            }

            // Called after the unpack whether it succeeded or not, and a failed close also turns
            // the result into a failure. Writing each step as call && bOK runs the call even when
            // bOK is already false.
            bOK = (CL_FileUnZipWithPassword1.close() && bOK);
        }

        // --- Update backup information ---

        try {

            // bOK stays true only if every restore step returned true.
            if (bOK) {
                bb.setRestoreFailLastExecution("1"); // success.
                bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm()
                    .format(new java.util.Date()));
            } else {
                bb.setRestoreFailLastExecution("3"); // fail.
                bb.setRestoreDateLastExecution(CL_Dateformat.getddMMyyyyHHmm()
                    .format(new java.util.Date()));

            }

            // If this write fails, the progress stays below 100 and the normal cleanup below is
            // skipped; the finally block in run releases instead.
            CL_Backups.updateRecord(bb);

        } catch (final Exception e1) {
            m_controller.setMessageError(CL_Translations.translateByID(56,
                CL_Application.m_sLang) + "BACKUPS.XML");
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            return;
        }

        // Reached only after the final status is stored, so a full bar means the record is up to
        // date.
        m_controller.getProgressDlg(m_iProgress).setCurrent(100);

        // --- Record in history ---

        CL_Logs.addRecord(bb);

        // --- Result ---
        if (bOK) {
            // Set after the history record, so getResult matches the status just stored.
            m_iResult = ISOK; // ok
        } else {
            m_iResult = ISFAIL; // fail
        }

        // --- Logs ---
        if (m_bLog) {
            // Closes the log opened at the start with the same index 0.
            CL_LogRestore.close(0);
        }

        // --- Menu item ---
        m_controller.setProgressFree(m_iProgress); // ok or fail.
        m_controller.setRestoreMenuItem(m_iProgress); // ok or fail.

        if (m_bLog) {
            m_controller.setIconFree();
        }

        // The completion message names the restored copy, the same as the start message.
        m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang) + " : "
            + m_iBackup + "_" + bb.getName().replace(" ", "_"));

        // Cleared here because the cleanup above already did what release would do; the finally
        // block in run checks this flag and so skips a second release.
        m_isRunning = false;

        // --- Switch off or log off ---
        if (m_bLog) {

            // is a stop requested elsewhere?
            if (!(CL_RestoreBackupA1.STOP) && !(CL_RestoreBackupA2.STOP)
                && !(CL_RestoreBackupA3.STOP) && !(CL_RestoreBackupA4.STOP)
                && !(CL_RestoreBackupA5.STOP)) {

                // Each of the five progress dialogs is checked; the first with switch-off selected
                // shuts the system down and exits, and switch-off is tested on all five before any
                // log-off.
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

                // Reached only when no dialog asked for switch-off; the first dialog with log-off
                // selected logs out and exits.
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

            // --- Refresh ---
            m_controller.getBackupsDlg().showBackupsDlg();
        }

        return;
    }

    // ---
    // NB.
    // Getters and Setters.
    // ---

    /*
     * (non-Javadoc)
     * 
     * @see Restore.CL_RestoreBackup#getResult()
     */
    @Override
    public int getResult() {
        // ISOK until a run fails; an early exit, an exception or a false result from any restore
        // step leaves ISFAIL.
        return m_iResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see Restore.CL_RestoreBackup#isRunning()
     */
    @Override
    public boolean isRunning() {
        // True from the start of runRestore until its normal end or the finally block in run
        // clears it.
        return m_isRunning;
    }

    // Implementation

    /**
     * Gets the previous backup.
     * 
     * @param _bb the _bb
     * @return the previous backup
     */
    private static int getPreviousBackup(final CL_BeanBackup _bb) {

        // Backup slots are numbered from 1 to getTotal() and wrap around, so the slot before 1 is
        // the last one. With a total of 5, current 1 gives 5 and current 3 gives 2.
        if (_bb.getCurrent() - 1 == 0) {
            return _bb.getTotal();
        } else {
            return _bb.getCurrent() - 1;
        }
    }
}
