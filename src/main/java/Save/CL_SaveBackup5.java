/*
 * Runs one stored backup job from start to end inside run: it loads the backup record by id, marks
 * it as in progress, checks that source and destination exist, then either copies the source into
 * a folder named slot_name under the destination or writes an archive named slot_name plus the
 * compression extension. Archive updates go through PATH_TEMP: the old archive is unpacked there,
 * the source is copied on top, and the archive is rebuilt only when m_hasOneNew is set. Afterwards
 * run stores status codes, the dates string, size and duration in the record, advances the
 * rotation slot, saves the record unless m_bExternSave is set, and recomputes LASTBACKUPERROR. The
 * class-wide STOP flag is checked between steps, and every early return goes through release.
 */
package Save;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Parameters;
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

import Logs.CL_LogSave;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class CL_SaveBackup5 extends CL_SaveBackup implements CL_Constants
{
   /**
    * Source of the progress dialogs, status messages, icon and backups dialog; run dereferences it
    * from its first steps on, so it must not be null.
    */
   private CL_Controller m_controller = null;
   /**
    * Key of the backup record; run loads it with CL_Backups.getById and, unless m_bExternSave is
    * set, writes it back with updateRecord.
    */
   private int           m_iId         = 0;
   /**
    * Read only at the mode decision: when true, run keeps m_bReplace as the caller gave it, even
    * if the last execution failed or did not finish.
    */
   private boolean       m_bForce      = false;
   /**
    * Replace mode deletes the existing copy or archive of the current slot and builds it again,
    * and in archive mode it rules out the unpack-and-merge update. run may switch it on, and in
    * replace mode the slot always advances after a success.
    */
   private boolean       m_bReplace    = false;
   /**
    * When true, run leaves the stored record and the LASTBACKUPERROR parameter untouched; status
    * changes are made on the loaded bean only and are never saved by this class.
    */
   private boolean       m_bExternSave = false;
   /**
    * Optional destination override. When non-null, the bean's destination is swapped for it during
    * the run, the configured one is put back before saving, and the saved execution dates get a
    * trailing "**".
    */
   private String        m_sPath       = null;
   /**
    * Starts as ISOK, so getResult reports success until run sets the final value at its end or in
    * release.
    */
   private int           m_iResult     = ISOK;
   /**
    * Index of the progress dialog this job drives and the log channel passed to every
    * CL_LogSave.write call.
    */
   private int           m_iProgress   = 0;
   /**
    * Raised at the start of run and lowered just before the optional shutdown, or in release on an
    * early return; isRunning exposes it.
    */
   private boolean       m_isRunning   = false;
   /**
    * When set, run also switches the working icon on and off, opens and closes log 0, may shut
    * down or log off the machine, and shows the backups dialog at the end.
    */
   private boolean       m_bLog        = false;

   /**
    * Class-wide flag shared by every instance; run reads it to decide whether a save-mode run
    * advances the slot and whether an archive update rebuilds the archive.
    */
   public static boolean m_hasOneNew    = false;
   /**
    * Class-wide stop request read between steps; once true, each remaining step guarded by it is
    * skipped, the run is recorded with failure codes, and the final shutdown or log-off is not
    * done.
    */
   public static boolean STOP = false;
   /**
    * Result codes returned by getResult; ISOK is also the starting value of m_iResult.
    */
   public static int ISOK     = 0;
   public static int ISFAIL   = 1;

   /**
    * Only stores the arguments; no file, record or dialog is touched until run is called.
    */
   public CL_SaveBackup5(CL_Controller _controller,
                         int _iProgress,
                         int _iId,
                         int _iIndex,
                         int _iMax,
                         boolean _bForce,
                         boolean _bReplace,
                         boolean _bExternSave,
                         String _sPath,
                         boolean _bLog)
   {
      m_controller  = _controller;
      m_iProgress   = _iProgress;
      m_iId         = _iId;
      m_bForce      = _bForce;
      m_bReplace    = _bReplace;
      m_bExternSave = _bExternSave;
      m_sPath       = _sPath;
      m_bLog        = _bLog;      
   }

   /**
    * Performs the whole job and reports through m_controller; the outcome is read afterwards with
    * getResult. The steps depend on this order: reset the helpers' shared state, load and mark the
    * record, check the paths, copy or archive, store the bookkeeping, then free the progress slot
    * and decide on shutdown.
    */
   @Override
   public void run()
   {
      String sTempPath             = null;
      boolean bOK                  = true;
      CL_BeanBackup bb             = null;

      // Set before any check, so isRunning reports the job as busy even during the early returns,
      // which clear it again in release.
      m_isRunning = true;

      if(m_bLog)
       m_controller.setIconWork();
      // The switch-off and log-off boxes of this job's dialog are shown and preset from the
      // application's flags; when m_bLog is set, the end of run reads these boxes back from all
      // five dialogs to decide on a shutdown or log-off.
      m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, CL_Application.m_bShutdown);
      m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, CL_Application.m_bLogout);


      m_controller.setProgressWorking(m_iProgress, true);

      // reset fileop
      CL_FileZip5.reset();
      // The helpers are reset through static calls, so whatever they keep is shared by the class,
      // not held per job; all of them are reset before any helper is used in this run.
      CL_FileZipWithPassword5.reset();
      CL_FileUnZip5.reset();
      CL_FileUnZipWithPassword5.reset();
      CL_FileSaveCopy5.reset();
      // m_hasOneNew starts false for every run; in the plain-copy branch run never sets it, so
      // there it can only become true through code called during the copy.
      m_hasOneNew = false;
      CL_FileRestoreCopy5.reset();
      CL_FileClear5.reset();
      CL_FileDelete5.reset();
      // The operation counters are zeroed here; each branch later sets its own maximum, from one
      // step for a new archive up to seven for a directory archive update.
      m_controller.getProgressDlg(m_iProgress).setOperationCurrent(0);
      m_controller.getProgressDlg(m_iProgress).setOperationsMax(0);
      m_controller.getProgressDlg(m_iProgress).setCurrent(0);

      // A stop requested before the job starts fails it at once, before the record is read, so its
      // stored status is left as it was.
      if(STOP)
      {
         m_iResult = ISFAIL;
         release();
         return;
      }

      // Written as true before any work and recomputed only when a run reaches its end, so an
      // early return or a crash leaves the parameter at true.
      if(!m_bExternSave)
       CL_Parameters.set("LASTBACKUPERROR", "true");

      // Start time for the duration, which is stored in seconds once the copy or archive step is
      // over.
      Date dStart = new Date();

      // retrieve data
      try
      {
         // A failure to load the record ends the run through release, after an error message
         // naming the backups file.
         bb = CL_Backups.getById(m_iId);
      }
      catch (Exception e1)
      {
         m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
         CL_Logs.addRecord(bb);
         m_iResult = ISFAIL;
         release();
         return;
      }

      if(m_bLog)
      {
         // open log file
         try
         {
            // A log that cannot be opened ends the run quietly through release; no message is
            // shown and the record's status has not been changed yet.
            CL_LogSave.open(0);
         }
         catch (Exception e)
         {
            release();
            return;
         }
      }

      // Every name built from the record follows one pattern: the current slot, an underscore, and
      // the backup name with spaces turned into underscores. Example: slot 2 and name "My Docs"
      // give "2_My_Docs", used as folder, archive and temp name.
      CL_LogSave.write(m_iProgress, "********** " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + " **********", "", "", "");
      CL_LogSave.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");

      // switch to replace mode if the last execution failed or did not finish
      if(!m_bForce && !m_bReplace && !m_bExternSave)
      {
         // Status code "2" is written when a run starts and "3" when it fails, so either code in
         // the last save or replace execution means the slot may hold a partial copy, and the run
         // is forced into replace mode. Example: save code "1" and replace code "2" give true.
         m_bReplace = ((bb.getReplaceFailLastExecution().equals("2") || bb.getReplaceFailLastExecution().equals("3")) ||
                      (bb.getSaveFailLastExecution().equals("2") || bb.getSaveFailLastExecution().equals("3")));
      }

      // mark the execution as in progress
      try
      {
         // The in-progress code "2" is stored before any file is touched, so a run killed midway
         // leaves "2" behind and the next run of this record is switched to replace mode.
         if(m_bReplace)
         {
            bb.setReplaceFailLastExecution("2");
            bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
         }
         else
         {
            bb.setSaveFailLastExecution("2");
            bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
         }
         // With m_bExternSave the in-progress code and date live on the bean alone and never reach
         // the store.
         if(!m_bExternSave)
          CL_Backups.updateRecord(bb);
      }
      catch (Exception e1)
      {
         m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
         CL_Logs.addRecord(bb);
         m_iResult = ISFAIL;
         release();
         return;
      }

      // progess bar : message; iCurrent keeps the copy written, as the rotation moves current on
      int iCurrent = bb.getCurrent();
      if(m_bReplace)
       m_controller.setMessage(CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));
      else
       m_controller.setMessage(CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));

      // if the destination path is specified
      if(m_sPath != null)
      {
         // The configured destination is kept in sTempPath and put back before the record is
         // saved; an early return after this point never saves the bean, so the override does not
         // reach the store.
         sTempPath = bb.getDestination();
         bb.setDestination(m_sPath);
      }

      // If source path doesn't exist
      if(!(new File(bb.getSource())).exists())
      {
         // The missing path is logged and shown to the user, then tested again after the dialog
         // call returns, so a drive or share that becomes available meanwhile lets the run go on.
         CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
         CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);

         // if the source path still doesn't exist
         if(!(new File(bb.getSource())).exists())
         {
            // Failing here returns without updating the record, which therefore still holds the
            // in-progress code "2" stored earlier (unless m_bExternSave is set), and the next run
            // starts in replace mode.
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            release();
            return;
         }
      }

      // if destination path doesn't exist
      if(!(new File(bb.getDestination())).exists())
      {
         // The destination gets the same log line, message and second check as the source.
         CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
         CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);

         // if the destination path still doesn't exist
         if(!(new File(bb.getDestination())).exists())
         {
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            release();
            return;
         }
      }

      // *********************************************
      // BACKUP WITHOUT COMPRESSION AND WITHOUT PASSWORD
      // *********************************************
      if(!bb.getCompressed() && !bb.getProtected())
      {
         // write log
         CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));

         // PREPARE
         // source is file
         if(!(new File(bb.getSource())).isDirectory() && ((new File(bb.getSource())).getParent() != null))
         {
            // A source counts as a file only if it is not a directory and has a parent; a bare
            // relative name such as "a.txt" has no parent and takes the directory branch. The file
            // path uses three progress steps: delete the old copy, create the slot folder, copy.
            m_controller.getProgressDlg(m_iProgress).setOperationsMax(3);
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
            // The old copy is deleted only with the empty-directory option or in replace mode;
            // otherwise it stays and copyFileSave decides with the overwrite setting.
            if(bb.getSaveEmptyDirectory() || m_bReplace)
            {
               // delete existing file
               if(((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName())).exists()))
               {
                  CL_LogSave.write(m_iProgress, CL_Translations.translateByID(61, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName(), "", "", "");

                  // Results are folded as call() && bOK with the call on the left, so the call
                  // runs even after an earlier failure, and bOK stays false once any step has
                  // returned false. Example: bOK false and deleteFile true give false.
                  bOK = CL_FileDelete5.deleteFile((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName()))) && bOK;
               }
            }
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);

            // if folder doesn't exist, create it
            if(bOK && !STOP)
             if(!(new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
              bOK = (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).mkdirs() && bOK;

            // copy element
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
            // The copy target is the slot folder plus the source file name, for example
            // destination/2_My_Docs/a.txt; it runs only if deletion and folder creation succeeded
            // and no stop was requested.
            if(bOK && !STOP)
             bOK = CL_FileSaveCopy5.copyFileSave((new File(bb.getSource())),
                                                 (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName())),
                                                 bb.getSaveOverwriteFiles()) && bOK;
         }

         // source is directory
         else
         {
            // The directory path has four progress steps: remove the slot folder, create it again,
            // copy into it, and clear it.
            m_controller.getProgressDlg(m_iProgress).setOperationsMax(4);
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
            if(bb.getSaveEmptyDirectory() || m_bReplace)
            {
               // delete folder
               if(((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists()))
               {
                  CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
                  // deleteAll is given the slot number and the bean, not a folder path, to remove
                  // the slot folder whose existence was just checked.
                  bOK = CL_FileDelete5.deleteAll(m_controller, bb.getCurrent(), bb) && bOK;
               }
            }
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);

            // if the destination root folder doesn't exist, create it
            if(bOK && !STOP)
             if(!(new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
              bOK = (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).mkdirs() && bOK;

            // copy element
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
            if(bOK && !STOP)
            {
               // The sub-directory option picks the recursive copy with both file and folder
               // filter lists. Otherwise only the top folder is copied, with the file filter
               // lists alone.
               if(bb.getSaveSubDirectories())
                bOK = CL_FileSaveCopy5.copyDirectorySaveAll(m_controller,
                                                            bb,
                                                            (new File(bb.getSource())),
                                                            (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                            bb.getSaveOverwriteFiles(),
                                                            bb.getSaveExcludes(),
                                                            bb.getSaveExtensions(),
                                                            bb.getSaveIncludes(),
                                                            bb.getSaveIncludesExtensions(),
                                                            bb.getSaveExcludesDossier(),
                                                            bb.getSaveExtensionsDossier(),
                                                            bb.getSaveIncludesDossier(),
                                                            bb.getSaveIncludesExtensionsDossier()) && bOK;
               else
                bOK = CL_FileSaveCopy5.copyOneDirectorySaveAll(m_controller,
                                                               bb,
                                                               (new File(bb.getSource())),
                                                               (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                               bb.getSaveOverwriteFiles(),
                                                               bb.getSaveExcludes(),
                                                               bb.getSaveExtensions(),
                                                               bb.getSaveIncludes(),
                                                               bb.getSaveIncludesExtensions()) && bOK;
            }

            // clear destination directory
            m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
            // Clearing runs only after a successful copy and only if old files or empty folders
            // are to be removed; it receives the source and the slot folder with the same eight
            // filter lists as the recursive copy.
            if(bOK && !STOP)
             if(bb.getDeleteEmptyDirectories() || bb.getDeleteOldFiles())
             {
                CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
                bOK = CL_FileClear5.clearAll(m_controller,
                                             bb,
                                             (new File(bb.getSource())),
                                             (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                             bb.getSaveExcludes(),
                                             bb.getSaveExtensions(),
                                             bb.getSaveIncludes(),
                                             bb.getSaveIncludesExtensions(),
                                             bb.getSaveExcludesDossier(),
                                             bb.getSaveExtensionsDossier(),
                                             bb.getSaveIncludesDossier(),
                                             bb.getSaveIncludesExtensionsDossier()) && bOK;
             }
         }

         // Bookkeeping for the plain branch, with the size taken from CL_FileSaveCopy5.getLenght.
         // Any exception in it, such as substring failing because the dates string lacks the
         // current slot's marker and indexOf returns -1, ends the run through the catch below.
         try
         {
            // store size and duration of the backup
            bb.setLength(CL_FileSaveCopy5.getLenght());
            // Duration in whole seconds by integer division; 90500 ms give 90.
            bb.setTime(((new Date().getTime()) - dStart.getTime()) / 1000);

            // backup succeeded
            if(bOK && !STOP)
            {
               // replace mode
               if(m_bReplace)
               {
                  // Cuts the current slot's entry out of the dates string, from "[current]"
                  // through the whole next marker. Example: dates "[1]A[2]B[3]",
                  // current 1. indexOf("[1]") is 0 and indexOf("[2]") is 4, so the end is 4+3=7
                  // and "[1]A[2]" becomes "[1]" + now + "[2]". Both markers must be present,
                  // including the one after the last slot (total+1). The end adds the length of
                  // the next marker, so "[10]" and longer markers are cut whole.
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  // The replacement keeps both markers and puts the current date and time between
                  // them; for slot 1 it is "[1]" + now + "[2]".
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  // Only the span cut above is swapped, so the entries of other slots in the dates
                  // string keep their values.
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  // Success in replace mode sets both codes to "1", clearing the in-progress or
                  // failure code that may have forced this mode.
                  bb.setSaveFailLastExecution("1");
                  bb.setReplaceFailLastExecution("1");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  // The log record is added while bb still holds the slot that was just written.
                  CL_Logs.addRecord(bb);
                  // Slots rotate from 1 to getTotal and wrap: with 3 slots, slot 2 moves to 3 and
                  // slot 3 goes back to 1.
                  if((bb.getCurrent() + 1) > bb.getTotal())
                   bb.setCurrent(1);
                  else
                   bb.setCurrent((bb.getCurrent() + 1));
               }

               // save mode
               else
               {
                  // Save mode rewrites the same slot entry of the dates string as replace mode
                  // does.
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  bb.setSaveFailLastExecution("1");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  // The replace code and date are filled in only while the replace date is still
                  // empty, so a record whose replace date was never set gets the same values as
                  // the save.
                  if(bb.getReplaceDateLastExecution().equals(""))
                  {
                     bb.setReplaceFailLastExecution("1");
                     bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  }
                  CL_Logs.addRecord(bb);
                  // In save mode the slot advances only when m_hasOneNew is true; otherwise the
                  // next run writes into the same slot again.
                  if(m_hasOneNew)
                  {
                     if((bb.getCurrent() + 1) > bb.getTotal())
                      bb.setCurrent(1);
                     else
                      bb.setCurrent((bb.getCurrent() + 1));
                  }
               }
            }
            else
            {
               // replace mode
               if(m_bReplace)
               {
                  // A failed or stopped run still stamps the slot's entry with the current time
                  // but stores "3", which the next run reads as a reason to switch to replace
                  // mode, and the slot does not move.
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  bb.setSaveFailLastExecution("3");
                  bb.setReplaceFailLastExecution("3");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
               }

               // save mode
               else
               {
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  // In save mode only the save code becomes "3", plus the replace code when its
                  // date was still empty.
                  bb.setSaveFailLastExecution("3");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  if(bb.getReplaceDateLastExecution().equals(""))
                  {
                     bb.setReplaceFailLastExecution("3");
                     bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  }
               }

               // add a log record
               CL_Logs.addRecord(bb);
            }

            // restore the configured destination path (temporary destination only)
            if(sTempPath != null)
            {
               // The configured destination returns to the bean before it is saved, and the dates
               // this run wrote get "**" appended so they carry a mark of the override.
               bb.setDestination(sTempPath);
               if(m_bReplace)
               {
                  bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
                  bb.setReplaceDateLastExecution(bb.getReplaceDateLastExecution() + "**");
               }
               else
                bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
            }

            // update last execution infos in the database
            if(!m_bExternSave)
             CL_Backups.updateRecord(bb);
         }
         catch (Exception e1)
         {
            // On an exception here the record is not saved, so the store keeps the in-progress
            // code "2" and the date written at the start.
            m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            release();
            return;
         }
      }

      // *********************************************
      // BACKUP WITH COMPRESSION OR WITH PASSWORD
      // *********************************************
      else
      {
         // write log
         CL_LogSave.write(m_iProgress,
                          bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                          "",
                          "",
                          bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
         // A new archive counts as new; the update of an existing one clears this before its copy
         m_hasOneNew = true;

         // PREPARE
         // source is file
         if(!(new File(bb.getSource())).isDirectory() && ((new File(bb.getSource())).getParent() != null))
         {
            // update zip file
            if(!bb.getSaveEmptyDirectory() && !m_bReplace)
            {
               // Archive update path, taken when the empty-directory option and replace mode are
               // both off and the archive already exists. Its six steps unpack the archive into
               // PATH_TEMP/slot_name, copy the source file into that folder, rebuild the archive
               // from it if something new arrived, and remove the temp folder.
               if(((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists()))
               {
                  m_controller.getProgressDlg(m_iProgress).setOperationsMax(6);
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

                  CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
                  if((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
                  {
                     // Whatever is left at the temp path is removed before the archive is unpacked
                     // into that same path.
                     bOK = CL_FileDelete5.deleteFile((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && bOK;
                  }

                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
                  if(bOK && !STOP)
                  {
                     CL_LogSave.write(m_iProgress, CL_Translations.translateByID(74, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
                     // The password classes are used whenever the backup is protected and the
                     // plain ones otherwise; the same choice is made for every unpack, zip and
                     // close below.
                     if(bb.getProtected())
                      bOK = CL_FileUnZipWithPassword5.unzipFileAll(m_controller,
                                                                   bb,
                                                                   bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                                   PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                                   true,
                                                                   true) && bOK;
                     else
                      bOK = CL_FileUnZip5.unzipFileAll(m_controller,
                                                       bb,
                                                       bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                       PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                       true,
                                                       true) && bOK;

                     // The reader is closed right after extraction and its result joins bOK, so a
                     // failed close also counts as a failed run.
                     if(bb.getProtected())
                      bOK = CL_FileUnZipWithPassword5.close() && bOK;
                     else
                      bOK = CL_FileUnZip5.close() && bOK;
                  }

                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
                  if(bOK && !STOP)
                  {
                     // Cleared just before the copy: if it is still false afterwards, the archive
                     // and the slot are left as they were, while the temp folder is still removed
                     // in the last step.
                     m_hasOneNew = false;
                     CL_LogSave.write(m_iProgress, CL_Translations.translateByID(77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + (new File(bb.getSource())).getName(), "", "", "");
                     // The file goes into the unpacked tree under its own name, for example
                     // PATH_TEMP/2_My_Docs/a.txt.
                     bOK = CL_FileSaveCopy5.copyFileSave((new File(bb.getSource())),
                                                         (new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName())),
                                                         bb.getSaveOverwriteFiles()) && bOK;
                  }

                  // rebuild the zip file only if something new was copied
                  if(m_hasOneNew)
                  {
                     // When the rebuild is skipped, the progress jumps from step 3 straight to
                     // step 6.
                     m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
                     if(bOK && !STOP)
                     {
                        CL_LogSave.write(m_iProgress,
                                         CL_Translations.translateByID(76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                         "",
                                         "",
                                         "");
                        // The old archive is deleted before a new one is opened at the same path.
                        if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
                         bOK = CL_FileDelete5.deleteFile((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && bOK;
                     }

                     m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
                     if(bOK && !STOP)
                     {
                        // The temp folder is given as base path, and the next call adds the copied
                        // file inside it as the single entry, with the four file filter lists.
                        if(bb.getProtected())
                         bOK = CL_FileZipWithPassword5.initialize(m_controller,
                                                                  bb,
                                                                  m_bReplace,
                                                                  bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                                  PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                                  bb.getLevelCompression()) && bOK;
                        else
                         bOK = CL_FileZip5.initialize(m_controller,
                                                      bb,
                                                      m_bReplace,
                                                      bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                      PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                      bb.getLevelCompression()) && bOK;

                        // The entry added is the copied file inside the temp tree, not the
                        // original source file.
                        if(bb.getProtected())
                         bOK = CL_FileZipWithPassword5.addOneFile(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName(),
                                                                  bb.getSaveExcludes(),
                                                                  bb.getSaveExtensions(),
                                                                  bb.getSaveIncludes(),
                                                                  bb.getSaveIncludesExtensions()) && bOK;
                        else
                         bOK = CL_FileZip5.addOneFile(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName(),
                                                     bb.getSaveExcludes(),
                                                     bb.getSaveExtensions(),
                                                     bb.getSaveIncludes(),
                                                     bb.getSaveIncludesExtensions()) && bOK;

                        if(bb.getProtected())
                         bOK = CL_FileZipWithPassword5.close() && bOK;
                        else
                         bOK = CL_FileZip5.close() && bOK;
                     }
                  }

                  // The temp folder is removed whether or not the earlier steps succeeded and
                  // whether or not a stop was requested.
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
                  CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
                  if((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
                  {
                     bOK = CL_FileDelete5.deleteFile((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && bOK;
                  }
               }

               // create zip file
               else
               {
                  // New archive of a single file: one progress step, no bOK or STOP check before
                  // initialize, the source's parent folder as base path and the source file as the
                  // entry.
                  m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.initialize(m_controller,
                                                            bb,
                                                            m_bReplace,
                                                            bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                            (new File(bb.getSource())).getParent(),
                                                            bb.getLevelCompression()) && bOK;
                  else
                   bOK = CL_FileZip5.initialize(m_controller,
                                                bb,
                                                m_bReplace,
                                                bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                (new File(bb.getSource())).getParent(),
                                                bb.getLevelCompression()) && bOK;

                  // Here the entry is the original source file, since no temp copy exists in this
                  // path.
                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.addOneFile(bb.getSource(),
                                                            bb.getSaveExcludes(),
                                                            bb.getSaveExtensions(),
                                                            bb.getSaveIncludes(),
                                                            bb.getSaveIncludesExtensions()) && bOK;
                  else
                   bOK = CL_FileZip5.addOneFile(bb.getSource(),
                                                 bb.getSaveExcludes(),
                                                 bb.getSaveExtensions(),
                                                 bb.getSaveIncludes(),
                                                 bb.getSaveIncludesExtensions()) && bOK;

                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.close() && bOK;
                  else
                   bOK = CL_FileZip5.close() && bOK;
               }
            }

            // recreate zip file
            else
            {
               // update progress bar
               m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
               // Recreate path, taken with the empty-directory option or in replace mode: the
               // existing archive is deleted and a new one built straight from the source, without
               // going through PATH_TEMP.
               m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

               if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
               {
                  CL_LogSave.write(m_iProgress,
                                   CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                   "",
                                   "",
                                   "");
                  if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
                   bOK = CL_FileDelete5.deleteFile((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && bOK;
               }

               // update progress bar
               m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
               // The new archive is built only if the deletion succeeded and no stop was
               // requested.
               if(bOK && !STOP)
               {
                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.initialize(m_controller,
                                                            bb,
                                                            m_bReplace,
                                                            bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                            (new File(bb.getSource())).getParent(),
                                                            bb.getLevelCompression()) && bOK;
                  else
                   bOK = CL_FileZip5.initialize(m_controller,
                                                bb,
                                                m_bReplace,
                                                bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                (new File(bb.getSource())).getParent(),
                                                bb.getLevelCompression()) && bOK;

                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.addOneFile(bb.getSource(),
                                                            bb.getSaveExcludes(),
                                                            bb.getSaveExtensions(),
                                                            bb.getSaveIncludes(),
                                                            bb.getSaveIncludesExtensions()) && bOK;
                  else
                   bOK = CL_FileZip5.addOneFile(bb.getSource(),
                                                 bb.getSaveExcludes(),
                                                 bb.getSaveExtensions(),
                                                 bb.getSaveIncludes(),
                                                 bb.getSaveIncludesExtensions()) && bOK;

                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.close() && bOK;
                  else
                   bOK = CL_FileZip5.close() && bOK;
               }
            }
         }

         // source is directory
         else
         {
            // update existing zip file
            if(!bb.getSaveEmptyDirectory() && (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists() && !m_bReplace)
            {
               // Directory archive update: seven steps through the same temp folder as the file
               // case, with a clearing step added after the copy.
               if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
               {
                  // update progress bar
                  m_controller.getProgressDlg(m_iProgress).setOperationsMax(7);
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
                  CL_LogSave.write(m_iProgress,
                                   CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                   "",
                                   "",
                                   "");
                  if((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
                  {
                     bOK = CL_FileDelete5.deleteFile((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && bOK;
                  }

                  // update progress bar
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
                  if(bOK && !STOP)
                  {
                     CL_LogSave.write(m_iProgress,
                                      CL_Translations.translateByID(74, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                      "",
                                      "",
                                      "");
                     if(bb.getProtected())
                      bOK = CL_FileUnZipWithPassword5.unzipFileAll(m_controller,
                                                                  bb,
                                                                  bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                                  PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                                  true,
                                                                  true) && bOK;
                     else
                      bOK = CL_FileUnZip5.unzipFileAll(m_controller,
                                                      bb,
                                                      bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                      PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                      true,
                                                      true) && bOK;

                     if(bb.getProtected())
                      bOK = CL_FileUnZipWithPassword5.close() && bOK;
                     else
                      bOK = CL_FileUnZip5.close() && bOK;
                  }

                  // update progress bar
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
                  if(bOK && !STOP)
                  {
                     // The copy into the temp tree is always recursive with all eight filter
                     // lists; the sub-directory option only matters later, when the archive is
                     // written.
                     m_hasOneNew = false;
                     CL_LogSave.write(m_iProgress,
                                      CL_Translations.translateByID(77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                      "",
                                      "",
                                      "");
                     bOK = CL_FileSaveCopy5.copyDirectorySaveAll(m_controller,
                                                                 bb,
                                                                 (new File(bb.getSource())),
                                                                 (new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                                 bb.getSaveOverwriteFiles(),
                                                                 bb.getSaveExcludes(),
                                                                 bb.getSaveExtensions(),
                                                                 bb.getSaveIncludes(),
                                                                 bb.getSaveIncludesExtensions(),
                                                                 bb.getSaveExcludesDossier(),
                                                                 bb.getSaveExtensionsDossier(),
                                                                 bb.getSaveIncludesDossier(),
                                                                 bb.getSaveIncludesExtensionsDossier()) && bOK;
                  }

                  // remove old files and empty directories
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
                  // Old files and empty folders are removed from the temp tree, before it is
                  // zipped again, and not from the archive itself.
                  if(bOK && !STOP)
                   if(bb.getDeleteEmptyDirectories() || bb.getDeleteOldFiles())
                   {
                      CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
                      bOK = CL_FileClear5.clearAll(m_controller,
                                                   bb,
                                                   (new File(bb.getSource())),
                                                   (new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                   bb.getSaveExcludes(),
                                                   bb.getSaveExtensions(),
                                                   bb.getSaveIncludes(),
                                                   bb.getSaveIncludesExtensions(),
                                                   bb.getSaveExcludesDossier(),
                                                   bb.getSaveExtensionsDossier(),
                                                   bb.getSaveIncludesDossier(),
                                                   bb.getSaveIncludesExtensionsDossier()) && bOK;
                   }

                  // create zip file
                  if(m_hasOneNew)
                  {
                     // Steps 5 and 6 are skipped when nothing new was copied, leaving the old
                     // archive in place.
                     m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
                     if(bOK && !STOP)
                     {
                        CL_LogSave.write(m_iProgress,
                                         CL_Translations.translateByID(76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                         "",
                                         "",
                                         "");

                        if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
                         bOK = CL_FileDelete5.deleteFile((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && bOK;
                     }

                     // update progress bar
                     m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
                     if(bOK && !STOP)
                     {
                        // The base path is the temp tree, so the archive is written from the
                        // merged copy rather than from the source.
                        if(bb.getProtected())
                         bOK = CL_FileZipWithPassword5.initialize(m_controller,
                                                                  bb,
                                                                  m_bReplace,
                                                                  bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                                  PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                                  bb.getLevelCompression()) && bOK;
                        else
                         bOK = CL_FileZip5.initialize(m_controller,
                                                      bb,
                                                      m_bReplace,
                                                      bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                      PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                                      bb.getLevelCompression()) && bOK;

                        // With the sub-directory option the whole temp tree is zipped, otherwise
                        // zipOneDirectoryAll is used; both get the eight filter lists.
                        if(bb.getSaveSubDirectories())
                        {
                           if(bb.getProtected())
                            bOK = CL_FileZipWithPassword5.zipDirectoryAll((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                                          bb.getSaveExcludes(),
                                                                          bb.getSaveExtensions(),
                                                                          bb.getSaveIncludes(),
                                                                          bb.getSaveIncludesExtensions(),
                                                                          bb.getSaveExcludesDossier(),
                                                                          bb.getSaveExtensionsDossier(),
                                                                          bb.getSaveIncludesDossier(),
                                                                          bb.getSaveIncludesExtensionsDossier()) && bOK;
                           else
                            bOK = CL_FileZip5.zipDirectoryAll((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                             bb.getSaveExcludes(),
                                                             bb.getSaveExtensions(),
                                                             bb.getSaveIncludes(),
                                                             bb.getSaveIncludesExtensions(),
                                                             bb.getSaveExcludesDossier(),
                                                             bb.getSaveExtensionsDossier(),
                                                             bb.getSaveIncludesDossier(),
                                                             bb.getSaveIncludesExtensionsDossier()) && bOK;
                        }
                        else
                         if(bb.getProtected())
                          bOK = CL_FileZipWithPassword5.zipOneDirectoryAll((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                                           bb.getSaveExcludes(),
                                                                           bb.getSaveExtensions(),
                                                                           bb.getSaveIncludes(),
                                                                           bb.getSaveIncludesExtensions(),
                                                                           bb.getSaveExcludesDossier(),
                                                                           bb.getSaveExtensionsDossier(),
                                                                           bb.getSaveIncludesDossier(),
                                                                           bb.getSaveIncludesExtensionsDossier()) && bOK;
                         else
                          bOK = CL_FileZip5.zipOneDirectoryAll((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))),
                                                              bb.getSaveExcludes(),
                                                              bb.getSaveExtensions(),
                                                              bb.getSaveIncludes(),
                                                              bb.getSaveIncludesExtensions(),
                                                              bb.getSaveExcludesDossier(),
                                                              bb.getSaveExtensionsDossier(),
                                                              bb.getSaveIncludesDossier(),
                                                              bb.getSaveIncludesExtensionsDossier()) && bOK;

                        if(bb.getProtected())
                         bOK = CL_FileZipWithPassword5.close() && bOK;
                        else
                         bOK = CL_FileZip5.close() && bOK;
                     }
                  }

                  // Step 7 removes the temp tree in every case, as in the file update.
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(7);
                  CL_LogSave.write(m_iProgress,
                                   CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"),
                                   "",
                                   "",
                                   "");

                  if((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
                  {
                     bOK = CL_FileDelete5.deleteFile((new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && bOK;
                  }
               }

               // create zip file
               else
               {
                  // update progress bar
                  m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);

                  // New directory archive: the source folder itself is the base path here, where a
                  // single file used its parent folder.
                  m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.initialize(m_controller,
                                                           bb,
                                                           m_bReplace,
                                                           bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                           bb.getSource(),
                                                           bb.getLevelCompression()) && bOK;
                  else
                   bOK = CL_FileZip5.initialize(m_controller,
                                               bb,
                                               m_bReplace,
                                               bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                               bb.getSource(),
                                               bb.getLevelCompression()) && bOK;

                  // The same sub-directory choice as in the update decides between the recursive
                  // and the one-level zip.
                  if(bb.getSaveSubDirectories())
                  {
                     if(bb.getProtected())
                      bOK = CL_FileZipWithPassword5.zipDirectoryAll((new File(bb.getSource())),
                                                                    bb.getSaveExcludes(),
                                                                    bb.getSaveExtensions(),
                                                                    bb.getSaveIncludes(),
                                                                    bb.getSaveIncludesExtensions(),
                                                                    bb.getSaveExcludesDossier(),
                                                                    bb.getSaveExtensionsDossier(),
                                                                    bb.getSaveIncludesDossier(),
                                                                    bb.getSaveIncludesExtensionsDossier()) && bOK;
                     else
                      bOK = CL_FileZip5.zipDirectoryAll((new File(bb.getSource())),
                                                       bb.getSaveExcludes(),
                                                       bb.getSaveExtensions(),
                                                       bb.getSaveIncludes(),
                                                       bb.getSaveIncludesExtensions(),
                                                       bb.getSaveExcludesDossier(),
                                                       bb.getSaveExtensionsDossier(),
                                                       bb.getSaveIncludesDossier(),
                                                       bb.getSaveIncludesExtensionsDossier()) && bOK;
                  }
                  else
                   if(bb.getProtected())
                    bOK = CL_FileZipWithPassword5.zipOneDirectoryAll((new File(bb.getSource())),
                                                                     bb.getSaveExcludes(),
                                                                     bb.getSaveExtensions(),
                                                                     bb.getSaveIncludes(),
                                                                     bb.getSaveIncludesExtensions(),
                                                                     bb.getSaveExcludesDossier(),
                                                                     bb.getSaveExtensionsDossier(),
                                                                     bb.getSaveIncludesDossier(),
                                                                     bb.getSaveIncludesExtensionsDossier()) && bOK;
                   else
                    bOK = CL_FileZip5.zipOneDirectoryAll((new File(bb.getSource())),
                                                        bb.getSaveExcludes(),
                                                        bb.getSaveExtensions(),
                                                        bb.getSaveIncludes(),
                                                        bb.getSaveIncludesExtensions(),
                                                        bb.getSaveExcludesDossier(),
                                                        bb.getSaveExtensionsDossier(),
                                                        bb.getSaveIncludesDossier(),
                                                        bb.getSaveIncludesExtensionsDossier()) && bOK;

                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.close() && bOK;
                  else
                   bOK = CL_FileZip5.close() && bOK;
               }
            }

            // recreate zip file
            else
            {
               // update progress bar
               m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
               // Recreate for a directory source: delete the archive, then zip straight from the
               // source folder.
               m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

               if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
               {
                  CL_LogSave.write(m_iProgress,
                                   CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                   "",
                                   "",
                                   "");
                  if((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
                   bOK = CL_FileDelete5.deleteFile((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && bOK;
               }

               // update progress bar
               m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
               if(bOK && !STOP)
               {
                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.initialize(m_controller,
                                                            bb,
                                                            m_bReplace,
                                                            bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                                            bb.getSource(),
                                                            bb.getLevelCompression()) && bOK;
                  else
                   bOK = CL_FileZip5.initialize(m_controller,
                                               bb,
                                               m_bReplace,
                                               bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(),
                                               bb.getSource(),
                                               bb.getLevelCompression()) && bOK;

                  if(bb.getSaveSubDirectories())
                  {
                     if(bb.getProtected())
                      bOK = CL_FileZipWithPassword5.zipDirectoryAll((new File(bb.getSource())),
                                                                    bb.getSaveExcludes(),
                                                                    bb.getSaveExtensions(),
                                                                    bb.getSaveIncludes(),
                                                                    bb.getSaveIncludesExtensions(),
                                                                    bb.getSaveExcludesDossier(),
                                                                    bb.getSaveExtensionsDossier(),
                                                                    bb.getSaveIncludesDossier(),
                                                                    bb.getSaveIncludesExtensionsDossier()) && bOK;
                     else
                      bOK = CL_FileZip5.zipDirectoryAll((new File(bb.getSource())),
                                                       bb.getSaveExcludes(),
                                                       bb.getSaveExtensions(),
                                                       bb.getSaveIncludes(),
                                                       bb.getSaveIncludesExtensions(),
                                                       bb.getSaveExcludesDossier(),
                                                       bb.getSaveExtensionsDossier(),
                                                       bb.getSaveIncludesDossier(),
                                                       bb.getSaveIncludesExtensionsDossier()) && bOK;
                  }
                  else
                   if(bb.getProtected())
                    bOK = CL_FileZipWithPassword5.zipOneDirectoryAll((new File(bb.getSource())),
                                                                     bb.getSaveExcludes(),
                                                                     bb.getSaveExtensions(),
                                                                     bb.getSaveIncludes(),
                                                                     bb.getSaveIncludesExtensions(),
                                                                     bb.getSaveExcludesDossier(),
                                                                     bb.getSaveExtensionsDossier(),
                                                                     bb.getSaveIncludesDossier(),
                                                                     bb.getSaveIncludesExtensionsDossier()) && bOK;
                   else
                    bOK = CL_FileZip5.zipOneDirectoryAll((new File(bb.getSource())),
                                                        bb.getSaveExcludes(),
                                                        bb.getSaveExtensions(),
                                                        bb.getSaveIncludes(),
                                                        bb.getSaveIncludesExtensions(),
                                                        bb.getSaveExcludesDossier(),
                                                        bb.getSaveExtensionsDossier(),
                                                        bb.getSaveIncludesDossier(),
                                                        bb.getSaveIncludesExtensionsDossier()) && bOK;

                  if(bb.getProtected())
                   bOK = CL_FileZipWithPassword5.close() && bOK;
                  else
                   bOK = CL_FileZip5.close() && bOK;
               }
            }
         }

         // Bookkeeping for the archive branch, with the same dates rewrite and status codes as the
         // plain branch; the size is the archive file's length on disk, which File.length reports
         // as 0 when the file was not written.
         try
         {
            // store size and duration of the backup
            bb.setLength((new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).length());
            bb.setTime(((new Date().getTime()) - dStart.getTime()) / 1000);

            // backup succeeded
            if(bOK && !STOP)
            {
               // replace mode
               if(m_bReplace)
               {
                  // Same dates rewrite as above: the "[current+1]" marker must be present, and the
                  // end covers the whole marker, whatever its length.
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  // For slot 3 of 3 the new span is "[3]" + now + "[4]", so the dates string needs
                  // a marker one past the last slot.
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  bb.setSaveFailLastExecution("1");
                  bb.setReplaceFailLastExecution("1");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  CL_Logs.addRecord(bb);
                  // Replace mode always moves on; with 4 slots, slot 4 wraps back to 1.
                  if((bb.getCurrent() + 1) > bb.getTotal())
                   bb.setCurrent(1);
                  else
                   bb.setCurrent((bb.getCurrent() + 1));
               }

               // save mode
               else
               {
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  bb.setSaveFailLastExecution("1");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  if(bb.getReplaceDateLastExecution().equals(""))
                  {
                     bb.setReplaceFailLastExecution("1");
                     bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  }
                  CL_Logs.addRecord(bb);
                  // In the archive branch run sets m_hasOneNew at the start and clears it only in
                  // the two update paths, so within run a new or recreated archive always advances
                  // the slot in save mode, and an update advances it only when the flag is true
                  // again by then.
                  if(m_hasOneNew)
                  {
                     if((bb.getCurrent() + 1) > bb.getTotal())
                      bb.setCurrent(1);
                     else
                      bb.setCurrent((bb.getCurrent() + 1));
                  }
               }
            }
            else
            {
               // replace mode
               if(m_bReplace)
               {
                  // A failed archive run stores "3" and keeps the slot, so the next run rewrites
                  // this slot and normally switches to replace mode for it.
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  bb.setSaveFailLastExecution("3");
                  bb.setReplaceFailLastExecution("3");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
               }

               // save mode
               else
               {
                  String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
                  String sNextDate     = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
                  bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
                  bb.setSaveFailLastExecution("3");
                  bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  if(bb.getReplaceDateLastExecution().equals(""))
                  {
                     bb.setReplaceFailLastExecution("3");
                     bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
                  }
               }

               // add a log record
               CL_Logs.addRecord(bb);
            }

            // restore the configured destination path (temporary destination only)
            if(sTempPath != null)
            {
               // Same restore of the configured destination and "**" marking as in the plain
               // branch.
               bb.setDestination(sTempPath);
               if(m_bReplace)
               {
                  bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
                  bb.setReplaceDateLastExecution(bb.getReplaceDateLastExecution() + "**");
               }
               else
                bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
            }

            // update last execution infos in the database
            if(!m_bExternSave)
             CL_Backups.updateRecord(bb);
         }
         catch (Exception e1)
         {
            // As in the plain branch, an exception here leaves the stored record with the
            // in-progress code.
            m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
            CL_Logs.addRecord(bb);
            m_iResult = ISFAIL;
            release();
            return;
         }
      }

      // set progress bar to 100 %
      m_controller.getProgressDlg(m_iProgress).setCurrent(100);

      // short pause
      try
      {
         // Short pause of 50 ms after the bar reaches 100 percent; an interruption of the sleep is
         // ignored.
         Thread.sleep(50);
      }
      catch (Exception e)
      {}

      // remember whether any selected backup failed or did not finish
      if(!m_bExternSave)
      {
         // LASTBACKUPERROR becomes "true" as soon as any selected backup in the store has a save
         // or replace code "2" or "3". It reads the store after this job's record was saved, so a
         // successful run can turn the parameter back to "false". Example: selected backups with
         // codes "1", "1" and "3" give "true".
         boolean isOnce        = false;
         ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
         for(int i=0; i < al.size(); i++)
         {
            if(al.get(i).getSelected())
            {
               // Once a failing record is found, the remaining ones are no longer tested, though
               // the loop still runs to the end.
               if(!isOnce)
               {
                  if((al.get(i).getSaveFailLastExecution().equals("2") || al.get(i).getSaveFailLastExecution().equals("3")) ||
                     (al.get(i).getReplaceFailLastExecution().equals("2") || al.get(i).getReplaceFailLastExecution().equals("3")))
                   isOnce = true;
               }
            }
         }
         // isOnce + "" gives the string "true" or "false".
         CL_Parameters.set("LASTBACKUPERROR", isOnce + "");
      }

      // The result depends on bOK alone; STOP affects the stored status codes but not this value.
      if(bOK)
       m_iResult = ISOK;
      else
       m_iResult = ISFAIL;

      // close log file
      if(m_bLog)
       CL_LogSave.close(0);

      // release the progress dialog
      m_controller.setProgressFree(m_iProgress);

      if(m_bLog)
       m_controller.setIconFree();

      // update status message
      if(m_bReplace)
       m_controller.setMessage(CL_Translations.translateByID(85, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));
      else
       m_controller.setMessage(CL_Translations.translateByID(25, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));
      m_controller.setSaveMenuItem(m_iProgress);

      // Cleared before any shutdown, so isRunning is false if the process exits below.
      m_isRunning = false;

      // shut down or log off if requested, then show the backups dialog
      if(m_bLog)
      {
         // Shutdown and log-off only happen when none of the five job classes has a stop request;
         // dialogs 0 to 4 are read in order, any switch-off box wins over every log-off box, and
         // the process exits after the first match.
         if(!CL_SaveBackup1.STOP && !CL_SaveBackup2.STOP && !CL_SaveBackup3.STOP && !CL_SaveBackup4.STOP && !STOP)
         {
            // Each OS call is followed by System.exit(0), so no later check runs once one box is
            // found selected.
            if(m_controller.getProgressDlg(0).isSwitchOffSelected())
             { CL_OS.shutdown(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(1).isSwitchOffSelected())
             { CL_OS.shutdown(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(2).isSwitchOffSelected())
             { CL_OS.shutdown(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(3).isSwitchOffSelected())
             { CL_OS.shutdown(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(4).isSwitchOffSelected())
             { CL_OS.shutdown(m_controller); System.exit(0); }
   
            if(m_controller.getProgressDlg(0).isLogOffSelected())
             { CL_OS.Logout(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(1).isLogOffSelected())
             { CL_OS.Logout(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(2).isLogOffSelected())
             { CL_OS.Logout(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(3).isLogOffSelected())
             { CL_OS.Logout(m_controller); System.exit(0); }
            if(m_controller.getProgressDlg(4).isLogOffSelected())
             { CL_OS.Logout(m_controller); System.exit(0); }
         }

         // Reached when no shutdown or log-off ended the process; the backups dialog is shown
         // again.
         m_controller.getBackupsDlg().showBackupsDlg();
      }
   }

   /**
    * Ends an early return as the normal end does: the run fails, log 0 is closed and the icon
    * freed for a single run, the progress slot is freed, and the job stops running.
    */
   private void release()
   {
      m_iResult = ISFAIL;
      // The three-argument release, not defined in this class, does the shared cleanup with this
      // job's controller, progress index and log flag.
      release(m_controller, m_iProgress, m_bLog);
      m_isRunning = false;
   }

   /**
    * Returns ISOK before run has finished, because the field starts that way; after run or an
    * early return it holds the final result.
    */
   @Override
   public int getResult()
   {
      return m_iResult;
   }

   /**
    * True only between the start of run and either its end or an early return through release.
    */
   @Override
   public boolean isRunning()
   {
      return m_isRunning;
   }
}
