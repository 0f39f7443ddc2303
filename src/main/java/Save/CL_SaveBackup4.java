/*
 * In run(), a single backup job is carried out from the record with id m_iId. It marks the record
 * as in progress, then either copies the source into a folder or builds an archive, both named
 * from the record's current slot number and name. Finally it writes the outcome, the date list and
 * the duration back to the record, and may move the slot on. The record is saved through
 * CL_Backups only when m_bExternSave is false, and m_sPath can replace the destination for this
 * run only. Static state is shared between runs: helper counters are reset at the start, STOP is
 * checked between steps, and m_hasOneNew decides whether a non-replace run moves the slot on.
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

import Eval.CL_FileClear4;
import Eval.CL_FileDelete4;
import Eval.CL_FileRestoreCopy4;
import Eval.CL_FileSaveCopy4;
import Eval.CL_FileUnZip4;
import Eval.CL_FileUnZipWithPassword4;
import Eval.CL_FileZip4;
import Eval.CL_FileZipWithPassword4;

import Logs.CL_LogSave;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Holds one job's settings from the constructor plus the run state that callers read back through
 * getResult and isRunning; PATH_TEMP, used for archive updates, comes from an inherited type.
 */
public class CL_SaveBackup4 extends CL_SaveBackup implements CL_Constants{
	private CL_Controller m_controller = null;
	/**
	 * Id passed to CL_Backups.getById; the bean loaded from it is changed in memory during the run
	 * and saved back at the end unless the run is an external save.
	 */
	private int m_iId = 0;
	/**
	 * If this, m_bReplace or m_bExternSave is true, run keeps m_bReplace as given instead of
	 * deriving it from the record's last outcome.
	 */
	private boolean m_bForce = false;
	/**
	 * Replace mode removes the existing copy or archive before writing and always moves the slot
	 * on after a success; run may switch it on itself when the last execution did not end in
	 * success.
	 */
	private boolean m_bReplace = false;
	/**
	 * External save: the record is neither written at the start nor at the end, and
	 * LASTBACKUPERROR is left as it was.
	 */
	private boolean m_bExternSave = false;
	/**
	 * Destination used for this run only; null keeps the record's own destination, which is
	 * restored before the record is saved.
	 */
	private String m_sPath = null;
	/**
	 * Result read through getResult; every early return goes through release, which sets ISFAIL.
	 */
	private int m_iResult = ISOK;
	/**
	 * Index of the progress dialog this job drives; the same index tags each CL_LogSave.write line
	 * and is freed when the run ends.
	 */
	private int m_iProgress = 0;
	/**
	 * True from the first line of run until its last step, or until release on an early return.
	 */
	private boolean m_isRunning = false;
	/**
	 * Single-run mode: sets the work icon, opens and closes log 0, and is required before the
	 * shutdown and log-off checks at the end.
	 */
	private boolean m_bLog = false;
	/**
	 * Static, so shared by every instance: reset at the start of each run, set true for every
	 * archive run, and cleared when an existing archive is unpacked for update; on a successful
	 * non-replace run the slot moves on only while it is true.
	 */
	public static boolean m_hasOneNew = false;
	/**
	 * Static stop request, read before the run starts and between steps; once true, later guarded
	 * steps are skipped and the result is ISFAIL.
	 */
	public static boolean STOP = false;
	/**
	 * Result codes stored in m_iResult: 0 for success.
	 */
	public static int ISOK = 0;
	/**
	 * Result code 1 for any failure, early return or stop.
	 */
	public static int ISFAIL = 1;
	
	/**
	 * Stores the job settings only; nothing on disk or in the record is touched until run is
	 * called.
	 */
	public CL_SaveBackup4(CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bForce, boolean _bReplace, boolean _bExternSave, String _sPath, boolean _bLog) {
		super();
		m_controller = _controller;
		m_iProgress = _iProgress;
		m_iId = _iId;
		m_bForce = _bForce;
		m_bReplace = _bReplace;
		m_bExternSave = _bExternSave;
		m_sPath = _sPath;
		m_bLog = _bLog;
	}
	
	/**
	 * Every exit path sets m_iResult and frees the progress slot, either through release on an
	 * early return or through the closing steps below.
	 */
	public void run() {
		m_isRunning = true;
		
		// The work icon is shown only for a single run with logging; it is reset by setIconFree at
		// the end or by release.
		if(m_bLog){
			m_controller.setIconWork();
		}
		// Shows the switch-off and log-off options in this job's progress dialog, preset from the
		// application's shutdown and logout flags, so the user can choose them while the run is in
		// progress.
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, CL_Application.m_bShutdown);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, CL_Application.m_bLogout);
		// Marks the progress slot busy; setProgressFree at the end, or release on an early exit,
		// gives it back.
		m_controller.setProgressWorking(m_iProgress, true);
		boolean bOK = true;
		// The zip, unzip, copy, clear and delete helpers keep static state such as counters, so
		// they are reset before any step runs; otherwise figures from an earlier job would carry
		// over.
		CL_FileZip4.reset();
		CL_FileZipWithPassword4.reset();
		CL_FileUnZip4.reset();
		CL_FileUnZipWithPassword4.reset();
		CL_FileSaveCopy4.reset();
		m_hasOneNew = false;
		CL_FileRestoreCopy4.reset();
		CL_FileClear4.reset();
		CL_FileDelete4.reset();
		// Zeroes the dialog's counters; each branch below then sets its own operation count.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(0);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(0);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);
		
		// A stop requested before the run starts ends it as ISFAIL before the record is even
		// loaded.
		if (STOP){
			m_iResult = ISFAIL;
			release();
			return;
		}
		
		// LASTBACKUPERROR is set to true before any work starts, so an interrupted run leaves it
		// true; it is recomputed from all selected records at the normal end.
		if(!m_bExternSave){
			CL_Parameters.set("LASTBACKUPERROR","true");
		}
		
		// Start time for the duration stored in the record in seconds.
		Date dStart = new Date();
		CL_BeanBackup bb = null;
		try {
			// If the record cannot be read, the error message names BACKUPS.XML and the run ends
			// as ISFAIL.
			bb = CL_Backups.getById(m_iId);
		} catch (Exception e1) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			release();
			return;
		}
		
		if(m_bLog){
			try {
				// Log 0 is opened only in single-run mode; if it cannot be opened the run ends
				// through release as ISFAIL.
				CL_LogSave.open(0);
			} catch (Exception e) {
				release();
				return;
			}
		}
		
		// Header lines for this job in the log: slot and name with spaces as underscores, for
		// example "2_My_Docs", then the designation.
		CL_LogSave.write(m_iProgress, "********** " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + " **********", "", "", "");
		CL_LogSave.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");
		
		// Status codes used here: "2" is written when a run starts, "1" on success, "3" on
		// failure. With no flag given, replace mode is chosen when either status is still "2" (a
		// run never reached its end) or "3". For example, a record whose last save ended as "3"
		// makes this run a replace.
		if (m_bForce || m_bReplace || m_bExternSave){
		}else {
			m_bReplace = bb.getReplaceFailLastExecution().equals("2") || bb.getReplaceFailLastExecution().equals("3") ||
				bb.getSaveFailLastExecution().equals("2") || bb.getSaveFailLastExecution().equals("3");
		}
		
		// The record is marked "2" with the current date and time before any file is touched, so a
		// run that never reaches its end leaves "2" behind for the check above.
		try {
			if(m_bReplace){
				bb.setReplaceFailLastExecution("2");
				bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}else{
				bb.setSaveFailLastExecution("2");
				bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			// Only a normal run persists this mark; an external save keeps the stored record
			// unchanged.
			if (!m_bExternSave){
				CL_Backups.updateRecord(bb);
			}
		} catch (Exception e1) {
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL;
			release();
			return;
		}

		// The copy written: the rotation at the end moves current on before the end notice.
		int iCurrent = bb.getCurrent();
		// The status message names the slot being written, such as "3_Photos" for slot 3 of a
		// backup named "Photos".
		if (m_bReplace){
            m_controller.setMessage(CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));
        }else{
            m_controller.setMessage(CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));
        }
		
		String sTempPath = null;
		// With an override path, the record's own destination is kept in sTempPath and put back
		// before the record is saved, so the override never becomes permanent.
		if(m_sPath != null){
			sTempPath = bb.getDestination();
			bb.setDestination(m_sPath);
		}
		
		// A missing source is logged and reported in a dialog, then checked again; if it now
		// exists the run goes on, otherwise the run ends as ISFAIL.
		if (!new File(bb.getSource()).exists()) {
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"),	"EasyBackup", JOptionPane.INFORMATION_MESSAGE);
			if (!new File(bb.getSource()).exists()){
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				release();
				return;
			}
		}
		// The destination gets the same check: log line, dialog, second check, and failure only if
		// it is still missing.
		if (!new File(bb.getDestination()).exists()) {
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"),	"EasyBackup", JOptionPane.INFORMATION_MESSAGE);
			if (!new File(bb.getDestination()).exists()){
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				release();
				return;

			}
		}
				
		// Plain copy: neither compressed nor protected, so the source is copied into the folder
		// destination/current_name.
		if(!bb.getCompressed() && !bb.getProtected()){
			// The full target folder path is also passed as the last argument of the log write.
			CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") , "", "", bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));	
			// A source counts as a single file when it is not a directory and has a parent; a root
			// path has no parent and takes the directory branch.
			if (!new File(bb.getSource()).isDirectory() && new File(bb.getSource()).getParent() != null) {
				// Three steps: remove the old copy of the file, create the slot folder, copy.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(3);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				// The old copy of the file inside the slot folder is removed first only when the
				// empty-directory option or replace mode is on; otherwise the copy step handles an
				// existing file under the overwrite setting.
				if ((bb.getSaveEmptyDirectory() || m_bReplace) && new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).exists()){
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(61, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName(), "", "", "");
					// The bOK = call && bOK pattern always runs the call and keeps bOK false once
					// any step has failed; the later steps test bOK and STOP before running.
					bOK = CL_FileDelete4.deleteFile(new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName())) && bOK;
				}
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				// mkdirs creates the slot folder and any missing parents; a false result fails the
				// run.
				if (bOK && !STOP && !new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
					bOK = new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).mkdirs() && bOK;
				} 
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				if(bOK && !STOP){
					// The file keeps its own name inside the slot folder, for example
					// C:\data\a.txt to dest\2_My_Docs\a.txt.
					bOK = CL_FileSaveCopy4.copyFileSave(new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()), bb.getSaveOverwriteFiles()) && bOK;
				}
			}else{
				// Four steps for a directory: clear the slot, create it, copy, then the optional
				// clean-up.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(4);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				// With the empty-directory option or replace mode, the whole existing slot folder
				// is removed through deleteAll, which is given the slot number and the record.
				if( (bb.getSaveEmptyDirectory() || m_bReplace) && new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					bOK = CL_FileDelete4.deleteAll(m_controller, bb.getCurrent(), bb) && bOK;
				}
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				if (bOK && !STOP && !new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
					bOK = new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).mkdirs() && bOK;
				}
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				if(bOK && !STOP){
					// With subdirectories, both the file lists and the "Dossier" filter lists are
					// passed; a one-level copy gets only the file lists.
					if(bb.getSaveSubDirectories()){
						bOK = CL_FileSaveCopy4.copyDirectorySaveAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					}else{
						bOK = CL_FileSaveCopy4.copyOneDirectorySaveAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
					}
				}
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
				// The clean-up runs only after a successful copy, and only when empty directories
				// or old files are to be removed; it is given the same filter lists as the copy.
				if (bOK && !STOP && (bb.getDeleteEmptyDirectories() || bb.getDeleteOldFiles())){
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					bOK = CL_FileClear4.clearAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
				}
			}

			try {
				// Stored length for a plain copy comes from the copy helper's counter, which was
				// reset at the start of run.
				bb.setLength(CL_FileSaveCopy4.getLenght());
				// Duration in whole seconds: for example 125400 ms between start and now gives
				// 125.
				bb.setTime((new Date().getTime() - dStart.getTime())/1000);
				// Success needs every step to succeed and no stop request.
				if(bOK && !STOP){
					if(m_bReplace){
						// Dates holds one "[n]" marker per slot, each followed by that slot's
						// date, e.g. "[1]a[2]b[3]c[4]". With current 2 this takes "[2]b[3]" (the
						// added length spans the whole marker, such as "[3]"), and the next line rebuilds
						// it as "[2]<now>[3]". A marker for current+1 must exist, including one
						// after the last slot. If it is missing, indexOf returns -1, substring
						// throws, and the catch below ends the run as ISFAIL.
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						// A successful replace sets both status fields to "1" and both dates to
						// now.
						bb.setSaveFailLastExecution("1");
						bb.setReplaceFailLastExecution("1");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						// The history record is added before the slot moves on, so it carries the
						// slot that was written.
						CL_Logs.addRecord(bb);
 						// Slots wrap round: with total 3, slot 3 moves to 1, while slot 2 moves to
 						// 3.
 						if (bb.getCurrent()+1 > bb.getTotal()){
 							bb.setCurrent(1);
						}else{
							bb.setCurrent(bb.getCurrent()+1);
						}
					}else{
						// Same date-marker rewrite as the replace branch above, for a plain save.
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("1");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						// An empty replace date means the record has no replace on file yet, so
						// the replace fields get this save's status and date too.
						if(bb.getReplaceDateLastExecution().equals("")){
							bb.setReplaceFailLastExecution("1");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
						CL_Logs.addRecord(bb);
						// A non-replace save moves the slot on only while m_hasOneNew is true;
						// this branch does not set it, so it stays as reset at the start unless
						// set elsewhere during the copy.
						if(m_hasOneNew){
							if (bb.getCurrent()+1 > bb.getTotal()){
								bb.setCurrent(1);
							}else{
								bb.setCurrent(bb.getCurrent()+1);
							}
						}
					}
				}else{
					// On failure or stop, the slot's date is still rewritten and the status
					// becomes "3", but the slot never moves on, so the next run writes the same
					// slot again.
					if(m_bReplace){
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("3");
						bb.setReplaceFailLastExecution("3");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
					}else{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("3");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						// As on success, an empty replace date is filled in from this save, here
						// with the failure status.
						if(bb.getReplaceDateLastExecution().equals("")){
							bb.setReplaceFailLastExecution("3");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
					}
					// Failed runs are logged with the same record state.
					CL_Logs.addRecord(bb);
				}
				// With an override path, the record's destination is restored and "**" is appended
				// to each date set by this run, so the run to the other path can be told apart.
				if(sTempPath != null){
					bb.setDestination(sTempPath);
					if(m_bReplace){
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
						bb.setReplaceDateLastExecution(bb.getReplaceDateLastExecution() + "**");
					}else{
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
					}
				}
				// The final record is saved only for a normal run; a failure while rewriting dates
				// or saving ends the run as ISFAIL through the catch below.
				if(!m_bExternSave){
					CL_Backups.updateRecord(bb);
				}
			} catch (Exception e1) {
				m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				release();
				return;
			}
		}else{
			// Archive branch, for compressed or protected jobs: the target is a single file,
			// destination/current_name plus the compression extension, for example
			// dest\2_My_Docs.zip.
			CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension() , "", "", bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
			// A new archive counts as new; the update of an existing one clears this before its copy
			m_hasOneNew = true;
			// Same single-file test as the plain branch: not a directory and with a parent.
			if (!new File(bb.getSource()).isDirectory() && new File(bb.getSource()).getParent() != null) {
				// Update path: without the empty-directory option and outside replace mode, an
				// existing archive is unpacked, refreshed and rebuilt instead of replaced.
				if(!bb.getSaveEmptyDirectory() && !m_bReplace ){
					if (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
						// Six steps: clear temp, unpack, copy, delete the old archive, zip, clear
						// temp again.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(6);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						// Any leftover temp folder for this slot is removed first, so the unpack
						// starts from an empty folder.
						if(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
							bOK = CL_FileDelete4.deleteFile(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
						if (bOK && !STOP){
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(74, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
							if (bb.getProtected()) {
								// The password variant is used for protected jobs; both variants
								// unpack the whole archive into the temp folder for this slot.
								bOK = CL_FileUnZipWithPassword4.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
							}else{
								bOK = CL_FileUnZip4.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
							}
							// The unzip helper is closed after unpacking, and its result is folded
							// into bOK like any other step.
							if (bb.getProtected()) {
								bOK = CL_FileUnZipWithPassword4.close() && bOK;
							}else{
								bOK = CL_FileUnZip4.close() && bOK;
							}
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
						if(bOK && !STOP){
							// m_hasOneNew is cleared just before the copy, so the rebuild below
							// runs only if it is true again once the copy has returned.
							m_hasOneNew = false;
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + new File(bb.getSource()).getName(), "", "", "");
							bOK = CL_FileSaveCopy4.copyFileSave(new File(bb.getSource()), new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()), bb.getSaveOverwriteFiles()) && bOK;
						}
						// Rebuild steps 4 and 5 run only while m_hasOneNew is true; otherwise the
						// old archive is kept as it is.
						if (m_hasOneNew){
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
							if(bOK && !STOP){
								CL_LogSave.write(m_iProgress, CL_Translations.translateByID(76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
								// The old archive is deleted before the new one is written under
								// the same name.
								if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
									bOK = CL_FileDelete4.deleteFile(new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
								}
							}
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
							if(bOK && !STOP) {
								if (bb.getProtected()) {
									// The new archive is set up with the temp folder as its root
									// argument, so its entries come from the refreshed copy.
									bOK = CL_FileZipWithPassword4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								}else{
									bOK = CL_FileZip4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								}
								if (bb.getProtected()) {
									// Only the one file copied into temp is added, with the same
									// filter lists as the record.
									bOK = CL_FileZipWithPassword4.addOneFile(PATH_TEMP + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
								}else{
									bOK = CL_FileZip4.addOneFile(PATH_TEMP + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
								}
								if (bb.getProtected()) {
									bOK = CL_FileZipWithPassword4.close() && bOK;
								}else{
									bOK = CL_FileZip4.close() && bOK;
								}
							}
						}
						// Step 6 is not guarded by bOK or STOP, so the temp folder is removed even
						// after a failure or stop.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						if(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
							bOK = CL_FileDelete4.deleteFile(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
						}
					}else{
						// No archive exists yet: one step zips the file straight from the source,
						// with its parent folder as the root argument.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						}else{
							bOK = CL_FileZip4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						}
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						}else{
							bOK = CL_FileZip4.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						}
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.close() && bOK;
						}else{
							bOK = CL_FileZip4.close() && bOK;
						}
					}
				}else{
					// Replace mode or the empty-directory option: the existing archive is deleted
					// and a new one is written from the source, in two steps.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
						if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
							bOK = CL_FileDelete4.deleteFile(new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
						}
					}
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					// The new archive is written only if the delete succeeded and no stop was
					// requested.
					if (bOK && !STOP){
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						}else{
							bOK = CL_FileZip4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						}
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						}else{
							bOK = CL_FileZip4.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						}
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.close() && bOK;
						}else{
							bOK = CL_FileZip4.close() && bOK;
						}
					}
				}
			}else{
				// Directory update path: the same conditions as the single-file update, with an
				// existing archive.
				if (!bb.getSaveEmptyDirectory() && new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists() && !m_bReplace){
					if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
						// Seven steps: clear temp, unpack, copy, clean up, delete the old archive,
						// zip, clear temp again.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(7);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						if(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
							bOK = CL_FileDelete4.deleteFile(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
						if (bOK && !STOP){
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(74, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
							if (bb.getProtected()) {
								// Unpacks the existing archive into the temp folder for this slot,
								// with the password variant for protected jobs.
								bOK = CL_FileUnZipWithPassword4.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
							}else{
								bOK = CL_FileUnZip4.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
							}
							if (bb.getProtected()) {
								bOK = CL_FileUnZipWithPassword4.close() && bOK;
							}else{
								bOK = CL_FileUnZip4.close() && bOK;
							}
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
						if(bOK && !STOP){
							// As in the single-file update, m_hasOneNew is cleared before the
							// copy, and the rebuild depends on its value once the copy has
							// returned.
							m_hasOneNew = false;
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
							// The source tree is copied into temp with copyDirectorySaveAll and
							// both sets of filter lists, whatever the subdirectory setting; that
							// setting only picks the zip call below.
							bOK = CL_FileSaveCopy4.copyDirectorySaveAll(m_controller, bb, new File(bb.getSource()), new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
						// The optional clean-up runs against the temp copy, not the destination,
						// so the rebuilt archive reflects it.
						if (bOK && !STOP && (bb.getDeleteEmptyDirectories() || bb.getDeleteOldFiles())){
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
							bOK = CL_FileClear4.clearAll(m_controller, bb, new File(bb.getSource()), new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						}
						if (m_hasOneNew){
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
							if(bOK && !STOP) {
								CL_LogSave.write(m_iProgress, CL_Translations.translateByID(76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
								if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
									bOK = CL_FileDelete4.deleteFile(new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
								}
							}
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
							if(bOK && !STOP) {
								if (bb.getProtected()) {
									bOK = CL_FileZipWithPassword4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								}else{
									bOK = CL_FileZip4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								}
								// With subdirectories the whole temp tree is zipped; otherwise
								// only one level is zipped. Both calls get the same filter lists.
								if (bb.getSaveSubDirectories()){
									if (bb.getProtected()) {
										bOK = CL_FileZipWithPassword4.zipDirectoryAll(new File(PATH_TEMP + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
									}else{
										bOK = CL_FileZip4.zipDirectoryAll(new File(PATH_TEMP + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
									}
								}else{
									if (bb.getProtected()) {
										bOK = CL_FileZipWithPassword4.zipOneDirectoryAll(new File(PATH_TEMP + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
									}else{
										bOK = CL_FileZip4.zipOneDirectoryAll(new File(PATH_TEMP + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
									}
								}
								if (bb.getProtected()) {
									bOK = CL_FileZipWithPassword4.close() && bOK;
								}else{
									bOK = CL_FileZip4.close() && bOK;
								}
							}
						}
						// As in the single-file update, the last step removes the temp folder
						// whatever the outcome.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(7);
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						if(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()){
							bOK = CL_FileDelete4.deleteFile(new File(PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
						}
					}else{
						// No archive yet: the source directory itself is the root argument and is
						// zipped directly, with no temp folder.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
						}else{
							bOK = CL_FileZip4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
						}
						if (bb.getSaveSubDirectories()){
							if (bb.getProtected()) {
								bOK = CL_FileZipWithPassword4.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}else{
								bOK = CL_FileZip4.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}
						}else{
							if (bb.getProtected()) {
								bOK = CL_FileZipWithPassword4.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}else{
								bOK = CL_FileZip4.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}
						}
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.close() && bOK;
						}else{
							bOK = CL_FileZip4.close() && bOK;
						}
					}
				}else{
					// Replace mode or the empty-directory option: the old archive is deleted, then
					// the source is zipped anew in the same way as a first archive.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
						if (new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()){
							bOK = CL_FileDelete4.deleteFile(new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
						}
					}
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					if (bOK && !STOP){
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
						}else{
							bOK = CL_FileZip4.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
						}
						if (bb.getSaveSubDirectories()){
							if (bb.getProtected()) {
								bOK = CL_FileZipWithPassword4.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}else{
								bOK = CL_FileZip4.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}
						}else{
							if (bb.getProtected()) {
								bOK = CL_FileZipWithPassword4.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}else{
								bOK = CL_FileZip4.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}
						}
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword4.close() && bOK;
						}else{
							bOK = CL_FileZip4.close() && bOK;
						}
					}
				}
			}

			try {
				// For archives, the stored length is the size of the archive file, which
				// File.length gives as 0 if the file does not exist.
				bb.setLength(new File(bb.getDestination() + File.separator  + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).length());
				bb.setTime((new Date().getTime() - dStart.getTime())/1000);
				// Outcome handling matches the plain branch: success writes "1", failure writes
				// "3", and only a success moves the slot on, always in replace mode and otherwise
				// only while m_hasOneNew is true.
				if(bOK && !STOP){
					if(m_bReplace){
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("1");
						bb.setReplaceFailLastExecution("1");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						CL_Logs.addRecord(bb);
 						if (bb.getCurrent()+1 > bb.getTotal()){
 							bb.setCurrent(1);
						}else{
							bb.setCurrent(bb.getCurrent()+1);
						}
					}else{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("1");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						if(bb.getReplaceDateLastExecution().equals("")){
							bb.setReplaceFailLastExecution("1");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
						CL_Logs.addRecord(bb);
						if(m_hasOneNew){
							if (bb.getCurrent()+1 > bb.getTotal()){
								bb.setCurrent(1);
							}else{
								bb.setCurrent(bb.getCurrent()+1);
							}
						}
					}
				}else{
					if(m_bReplace){
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("3");
						bb.setReplaceFailLastExecution("3");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
					}else{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]")+("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution("3");
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						if(bb.getReplaceDateLastExecution().equals("")){
							bb.setReplaceFailLastExecution("3");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
					}
					CL_Logs.addRecord(bb);
				}
				// The override destination is restored and the dates set by this run are suffixed
				// with "**", as in the plain branch.
				if(sTempPath != null){
					bb.setDestination(sTempPath);
					if(m_bReplace){
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
						bb.setReplaceDateLastExecution(bb.getReplaceDateLastExecution() + "**");
					}else{
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
					}
				}
				if(!m_bExternSave){
					CL_Backups.updateRecord(bb);
				}
			} catch (Exception e1) {
				m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL;
				release();
				return;
			}
		}

		// Progress is shown at 100 before the closing steps; the pause after it lets the dialog
		// show that, and an interruption is ignored.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		try{
			Thread.sleep(50);
		}catch (Exception e) {}
		
		// Recomputes LASTBACKUPERROR over every record: it is true if any selected record has a
		// save or replace status of "2" or "3". For example, two selected records with "1" and one
		// with "3" give true.
		if(!m_bExternSave){
			boolean isOnce = false;
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
			for(int i = 0; i < al.size(); i++){
				// isOnce stops the check once one failing record is found; the loop still visits
				// every record.
				if(al.get(i).getSelected() && !isOnce){
					if(al.get(i).getSaveFailLastExecution().equals("2") || al.get(i).getSaveFailLastExecution().equals("3")
							|| al.get(i).getReplaceFailLastExecution().equals("2") || al.get(i).getReplaceFailLastExecution().equals("3")){
						isOnce = true;
					}
				}
			}
			CL_Parameters.set("LASTBACKUPERROR",isOnce + "");
		}
		
		// m_iResult is ISOK only when every step succeeded and no stop was requested.
		if(bOK && !STOP){
			m_iResult = ISOK;
		}else{
			m_iResult = ISFAIL;
		}
		
		// Log 0 is closed only by a single run, which is the only mode that opened it.
		if(m_bLog){
			CL_LogSave.close(0);
		}
		// Frees this job's progress slot before the final message and menu update.
		m_controller.setProgressFree(m_iProgress);
		if(m_bLog){
			m_controller.setIconFree();
		}
		// The final message uses iCurrent, the slot written, since bb's current number may already
		// have moved on.
		if (m_bReplace){
            m_controller.setMessage(CL_Translations.translateByID(85, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));
        }else{
            m_controller.setMessage(CL_Translations.translateByID(25, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));
        }
		// Restores the save menu entry for this progress slot.
		m_controller.setSaveMenuItem(m_iProgress);
		m_isRunning = false;
		
		// Shutdown or log-off is checked only in single-run mode and only when none of the five
		// job classes has a stop request. Each of the five progress dialogs is checked, switch-off
		// first and then log-off, and the first option found selected ends the process with
		// System.exit.
		if(m_bLog && !CL_SaveBackup1.STOP && !CL_SaveBackup2.STOP && !CL_SaveBackup3.STOP && !STOP && !CL_SaveBackup5.STOP){
			if (m_controller.getProgressDlg(0).isSwitchOffSelected()){
		    	CL_OS.shutdown(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(1).isSwitchOffSelected()){
		    	CL_OS.shutdown(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(2).isSwitchOffSelected()){
		    	CL_OS.shutdown(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(3).isSwitchOffSelected()){
		    	CL_OS.shutdown(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(4).isSwitchOffSelected()){
		    	CL_OS.shutdown(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(0).isLogOffSelected()){
		    	CL_OS.Logout(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(1).isLogOffSelected()){
		    	CL_OS.Logout(m_controller);
		    	System.exit(0);
		    }
			if (m_controller.getProgressDlg(2).isLogOffSelected()){
		    	CL_OS.Logout(m_controller);
		    	System.exit(0);
			}
			if (m_controller.getProgressDlg(3).isLogOffSelected()){
		    	CL_OS.Logout(m_controller);
		    	System.exit(0);
			}
			if (m_controller.getProgressDlg(4).isLogOffSelected()){
		    	CL_OS.Logout(m_controller);
		    	System.exit(0);
			}
			// If no dialog asked for shutdown or log-off, the backups list is shown again.
			m_controller.getBackupsDlg().showBackupsDlg();
		}		
	}

	/**
	 * Ends an early return as the normal end does: the run fails, log 0 is closed and the icon
	 * freed for a single run, the progress slot is freed, and the job stops running.
	 */
	private void release(){
		m_iResult = ISFAIL;
		release(m_controller, m_iProgress, m_bLog);
		m_isRunning = false;
	}

	/**
	 * Result of the last run: ISOK or ISFAIL; it keeps its start value ISOK until run or release
	 * sets it.
	 */
	public int getResult(){
		return m_iResult;
	}
	/**
	 * True while run is in progress; cleared at the normal end and by release.
	 */
	public boolean isRunning() {
		return m_isRunning;
	}
}
