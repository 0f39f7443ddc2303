/*
 * Runs one backup job: it loads the job's record by id and marks it as started but unfinished. It
 * then either copies the source into a folder named slot_name under the destination, or writes one
 * archive file of that name, optionally password-protected. At the end it stores the outcome,
 * rotates the slot number and saves the record. Progress goes to the controller's dialog at index
 * m_iProgress, and log lines go to CL_LogSave. The static STOP flag, checked between steps, cuts
 * the work short. The static m_hasOneNew decides whether an archive is rebuilt and whether the
 * slot advances. Callers read getResult and isRunning once run has returned.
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

import Eval.CL_FileClear3;
import Eval.CL_FileDelete3;
import Eval.CL_FileRestoreCopy3;
import Eval.CL_FileSaveCopy3;
import Eval.CL_FileUnZip3;
import Eval.CL_FileUnZipWithPassword3;
import Eval.CL_FileZip3;
import Eval.CL_FileZipWithPassword3;

import Logs.CL_LogSave;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance handles one job for one progress slot. The public static flags below are shared by
 * every instance of this class, so instances running at the same time share STOP and m_hasOneNew.
 */
public class CL_SaveBackup3 extends CL_SaveBackup implements CL_Constants {

	/**
	 * Supplies the progress dialogs, the status bar, the work icon and the backups dialog used
	 * throughout run.
	 */
	private CL_Controller m_controller = null;			// controller du dossier
	/**
	 * Looked up through CL_Backups.getById when run starts; the bean itself is held only in a
	 * local variable of run.
	 */
	private int m_iId = 0;								// id du dossier
	/**
	 * When true, run keeps m_bReplace as given instead of deriving it from the status left by the
	 * last execution.
	 */
	private boolean m_bForce = false;					// Sauvegarde forcee manuellement
	/**
	 * May also be switched on inside run when the last save or replace ended with status "2" or
	 * "3". It then selects the replace status fields, the delete-and-rewrite paths and the
	 * unconditional slot advance.
	 */
	private boolean m_bReplace = false;					// Sauvegarde remplacement
	/**
	 * Also skips both updates of the LASTBACKUPERROR parameter, at the start and in the final
	 * scan.
	 */
	private boolean m_bExternSave = false;				// sauvegarde externe (pas de mise a jour du fichier de backups)
	/**
	 * When non-null, it is swapped in as the bean's destination for this run. The configured
	 * destination is put back before the record is saved, and the stored dates get a "**" mark.
	 */
	private String m_sPath = null;						// dossier cible de remplacement
	/**
	 * run assigns this on every return, early or normal, so its value is meaningful only after run
	 * has returned.
	 */
	private int m_iResult = ISOK;							// resultat du backup
	/**
	 * Index of the controller's progress dialog and of the log channel for this job; the end of
	 * run also reads dialogs 0 to 4 for the shutdown options.
	 */
	private int m_iProgress = 0;						// Progress concerne
	/**
	 * Set at the very start of run and cleared both at its normal end and in release, so every
	 * return path leaves it false.
	 */
	private boolean m_isRunning = false;				// En cours d'execution
	/**
	 * When true, run opens and closes log stream 0 and swaps the controller icon. At the end it
	 * may shut down, log out or show the backups dialog.
	 */
	private boolean m_bLog = false;
	
	/**
	 * Cleared at the start of run. The archive branch sets it, clears it again just before merging
	 * new files, and rebuilds the archive only if it is true afterwards. In non-replace mode, a
	 * successful run advances the slot only when it is true.
	 */
	public static boolean m_hasOneNew = false;			// si un au moins un fichier a ete sauve (pour remplacement)
	/**
	 * Read between steps and before the final result. Once set from outside, the remaining guarded
	 * steps are skipped and the run ends as ISFAIL; run itself never resets it.
	 */
	public static boolean STOP = false;					// pour arreter le Thread depuis l'exterieur
	
	/**
	 * getResult returns one of these two values, and the early returns always use ISFAIL.
	 */
	public static int ISOK = 0;							// constantes pour le resultat du backup
	public static int ISFAIL = 1;						// constantes pour le resultat du backup
	
	/**
	 * Constructeur
	 */
	public CL_SaveBackup3(CL_Controller _controller,
						  int _iProgress,
						  int _iId,
						  int _iIndex,
						  int _iMax,
						  boolean _bForce,
						  boolean _bReplace,
						  boolean _bExternSave,
						  String _sPath,
						  boolean _bLog) {
		
		// Only stores the settings; all file work and record updates wait until run is called.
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
	 * Methode lancee au demarrage du Thread 
	 */
	public void run() {
		
		// Set before anything else, so isRunning already reports true while the early checks below
		// are still running.
		m_isRunning = true;
		
		// Only logging runs change the icon; the end of run and release undo it for the same runs.
		if (m_bLog)
			m_controller.setIconWork();
		
		// Shows the switch-off and log-off options on this slot's dialog, passing along the
		// application's current shutdown and logout flags. The end of run reads these options back
		// to decide whether to shut down or log out.
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, CL_Application.m_bShutdown);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, CL_Application.m_bLogout);
		m_controller.setProgressWorking(m_iProgress, true);
		
		// Collects success across all steps. Each step is written as bOK = step() && bOK, so the
		// step itself still runs after an earlier failure unless an enclosing if skips it, and a
		// single false keeps bOK false for the rest of the run.
		boolean bOK = true;				// operation reussie
		// These helper classes are called statically, so their state outlives a single job.
		// Resetting them here, together with m_hasOneNew, gives them a fresh start for this job,
		// including the size later read through CL_FileSaveCopy3.getLenght.
		CL_FileZip3.reset();
		CL_FileZipWithPassword3.reset();
		CL_FileUnZip3.reset();
		CL_FileUnZipWithPassword3.reset();
		CL_FileSaveCopy3.reset();
		m_hasOneNew = false;
		CL_FileRestoreCopy3.reset();
		CL_FileClear3.reset();
		CL_FileDelete3.reset();
		
		// Clears the dialog's step counters. Each branch below sets its own maximum, for example 3
		// for a single plain file or 7 for a tree merged into an existing archive.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(0);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(0);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);
		
		// A stop requested before any work ends the job as a failure without reading or changing
		// the record.
		if (STOP) {	m_iResult = ISFAIL;	release(); return; }
		
		// Marked as an error in advance, so a job cut off part way still leaves the flag set. The
		// scan at the end recomputes it from all selected jobs.
		if (!m_bExternSave)
			CL_Parameters.set("LASTBACKUPERROR", "true");
		
		// Used for the elapsed time in seconds. For example, 95,400 ms later the stored time is
		// 95, because the integer division drops the remainder.
		Date dStart = new Date();																	// enregistrement de la date de depart
		CL_BeanBackup bb = null;						// bean du dossier a sauvegarder
		
		try {
			// A read failure is reported with the backups file name in the error message, the
			// record is logged, and the job ends as a failure.
			bb = CL_Backups.getById(m_iId);// recuperation du bean de backup
		} catch (Exception e1) { m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML"); CL_Logs.addRecord(bb); m_iResult = ISFAIL; release(); return; }	// Erreur fichier de backups
		
		if (m_bLog) {
			try {
				// Log stream 0 is opened only for logging runs. If it cannot be opened, the job
				// ends through release before any file is touched.
				CL_LogSave.open(0);													// On ouvre le flux pour l'ecriture
			} catch (Exception e) { release(); return; }		// On ne peut pas sauvegarder sur le log !
		}
		
		// Writes the slot-and-name header. For example, slot 2 of a job named "My Docs" gives
		// "2_My_Docs", and this same slot_name form names the target folder, archive and temp
		// folder throughout run.
		CL_LogSave.write(m_iProgress, "********** " +
				bb.getCurrent() + "_" + bb.getName().replace(" ", "_")
				+ " **********", "", "", "");		// on ecris le nom de fichier
		
		CL_LogSave.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");	// on ecris la designation
		
		// Example: an ordinary scheduled run whose last save ended with "3" becomes a replace run.
		// A forced, replace or external run keeps the mode it was given.
		if (!m_bForce && !m_bReplace && !m_bExternSave) {
			m_bReplace = bb.getReplaceFailLastExecution().equals("2") || bb.getReplaceFailLastExecution().equals("3") 
					  || bb.getSaveFailLastExecution().equals("2") || bb.getSaveFailLastExecution().equals("3");
		}		// On remplace car il y a ecchec
		
		// Status "2" is written before any copying. It becomes "1" on success or "3" on failure,
		// so a run that is cut off stays at "2" and triggers replace mode on the next ordinary
		// run.
		try {
			if (m_bReplace) {
				bb.setReplaceFailLastExecution("2");
				bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			} else {
				bb.setSaveFailLastExecution("2");
				bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			
			// on previent d'un echec par defaut de copie des fichiers (comme ca si l'utilisateur eteint l'ordinateur brutalement, il recevra une alerte)
			if (!m_bExternSave)
				CL_Backups.updateRecord(bb);
			
		} catch (Exception e1) { m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML"); CL_Logs.addRecord(bb); m_iResult = ISFAIL; release(); return; } // Erreur fichier de backups
		
		int iCurrent = bb.getCurrent();		// the copy written: the rotation moves current on before the end notice
		// The status bar shows the slot before any rotation; replace runs and normal runs use
		// different message ids.
		if (m_bReplace)
			m_controller.setMessage(CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));		// on previent l'utilisaeur dans la status bar
		else
			m_controller.setMessage(CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));		// on previent l'utilisaeur dans la status bar
		
		// Holds the configured destination while m_sPath is in use and stays null otherwise; a
		// non-null value later means the destination must be restored.
		String sTempPath = null;
		if (m_sPath != null)													// On change le repertoire cible si on donne un dossier
		{
			sTempPath = bb.getDestination();						// sauvegarde du dossier cible
			// From here on, every path built from getDestination, including the existence check,
			// folder names and archive names, points into m_sPath.
			bb.setDestination(m_sPath);								// on remplace par le dossier cible selectionne
		}
		
		// A missing source is logged and shown to the user, then checked a second time after the
		// message. A source that has become reachable in the meantime lets the job go on;
		// otherwise the job fails.
		if (!new File(bb.getSource()).exists()) {
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", 1);
			if (!new File(bb.getSource()).exists()) { CL_Logs.addRecord(bb); m_iResult = ISFAIL; release(); return; }
		}
		// Same check for the destination, which at this point may already be the folder given
		// through m_sPath.
		if (!new File(bb.getDestination()).exists()) {
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");
			CL_OptionPane.showMessageDialog(m_controller, CL_AWT.createLabel(CL_Translations.translateByID(89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"), "EasyBackup", 1);
			if (!new File(bb.getDestination()).exists()) { CL_Logs.addRecord(bb); m_iResult = ISFAIL; release(); return; }
		}

		// A job that is neither compressed nor protected gets a plain copy into the slot folder.
		// Any other combination writes a single archive named slot_name plus
		// getCompressionExtension().
		if (!bb.getCompressed() && !bb.getProtected()) {			// copie simple dans un repertoire
			CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));
			
			// Example: /data/report.pdf is a file with a parent folder, so it takes this
			// three-step branch. A directory such as /data, or a path with no parent, takes the
			// tree branch.
			if (!new File(bb.getSource()).isDirectory() && new File(bb.getSource()).getParent() != null) { // si on ne veut sauvegarder qu'un seul fichier
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(3);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				
				// on supprime le fichier deja sauvegarde s'il existe
				if ((bb.getSaveEmptyDirectory() || m_bReplace) && new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()).exists()) {
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(61, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName(), "", "", "");
					bOK = CL_FileDelete3.deleteFile(new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName())) && bOK;
				}
				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				// The slot folder is created only if it is missing, and a false result from mkdirs
				// makes the job fail.
				if (bOK && !STOP && !new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists())
					bOK = new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).mkdirs() && bOK;
				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				// Copies into slot_name/filename, for example /backup/2_My_Docs/report.pdf, using
				// the job's overwrite setting.
				if (bOK && !STOP)
					bOK = CL_FileSaveCopy3.copyFileSave(new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()), bb.getSaveOverwriteFiles()) && bOK;
				
			} else {		// sauvegarde d'une arborescence
				// Four steps: delete the old slot folder, create it, copy the tree, then clean up.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(4);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				
				// on supprime le repertoire deja sauvegarde s'il existe
				if ((bb.getSaveEmptyDirectory() || m_bReplace) && new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists()) {
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					bOK = CL_FileDelete3.deleteAll(m_controller, bb.getCurrent(), bb) && bOK;
				}
				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				if (bOK && !STOP && !new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists())
					bOK = new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).mkdirs() && bOK;
				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				if (bOK && !STOP) {
					// With subdirectories on, copyDirectorySaveAll also receives the four Dossier
					// filter lists; otherwise copyOneDirectorySaveAll gets only the four file
					// filter lists.
					if (bb.getSaveSubDirectories())
						bOK = CL_FileSaveCopy3.copyDirectorySaveAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					else
						bOK = CL_FileSaveCopy3.copyOneDirectorySaveAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
				}
				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
				// Cleanup compares the source with the slot folder and runs only when empty
				// directories or old files are to be deleted, and only if the copy succeeded.
				if (bOK && !STOP && (bb.getDeleteEmptyDirectories() || bb.getDeleteOldFiles())) {
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					bOK = CL_FileClear3.clearAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
				}
			}
			
			try {
				// In this branch the size comes from CL_FileSaveCopy3 after its reset at the start
				// of run; the archive branch measures the archive file instead.
				bb.setLength(CL_FileSaveCopy3.getLenght());	// taille apres backup
				bb.setTime((new Date().getTime() - dStart.getTime())/1000);

				// On success, the slot's date is stamped and status "1" is stored. On failure, the
				// date is still stamped but the status becomes "3". Both paths log the record.
				if (bOK && !STOP) {
					if (m_bReplace) {
						// Dates holds "[n]date" entries in slot order and must contain both
						// "[current]" and "[current+1]". With current 2 and "[1]a[2]b[3]c", the
						// substring is "[2]b[3]" and is replaced by "[2]<now>[3]". The added length
						// takes in the whole closing marker, such as "[3]" or "[10]".
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						
						// A successful replace also counts as a save, so both statuses and both
						// dates are set.
						bb.setSaveFailLastExecution("1");
						bb.setReplaceFailLastExecution("1");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						
						CL_Logs.addRecord(bb);
						
						// Replace runs always rotate. Example: with a total of 3, slot 3 goes back
						// to 1 and slot 2 moves on to 3.
						if ((bb.getCurrent() + 1) > bb.getTotal())				// on passe au suivant
							bb.setCurrent(1);				// si on est au dernier, on repart a zero
						else
							bb.setCurrent(bb.getCurrent() + 1);
					} else {
						// Same slot-date substitution as in the replace case. If getDates() lacks
						// the "[current+1]" marker, substring throws, and the catch below reports
						// it as a backups-file error.
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
		
						bb.setSaveFailLastExecution("1");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						
						// An empty replace date means no replace has ever completed. The first
						// successful save then fills both replace fields, so they are no longer
						// empty.
						if (bb.getReplaceDateLastExecution().equals("")) {	// si le remplacement n'a jamais ete effectue
							bb.setReplaceFailLastExecution("1");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));	// on lui met la dat
						}
						
						CL_Logs.addRecord(bb);
						
						// Without replace, the slot moves on only if m_hasOneNew is true;
						// otherwise the next run writes into the same slot again.
						if (m_hasOneNew) {
							if ((bb.getCurrent() + 1) > bb.getTotal())				// on passe au suivant
								bb.setCurrent(1);				// si on est au dernier, on repart a zero
							else
								bb.setCurrent(bb.getCurrent() + 1);
						}
					}
				} else {
					// On failure, the slot's date still gets the current time, and status "3"
					// makes the next ordinary run switch to replace mode.
					if (m_bReplace) {
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
		
						bb.setSaveFailLastExecution("3");
						bb.setReplaceFailLastExecution("3");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
					} else {
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
		
						bb.setSaveFailLastExecution("3");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));

						// As on success, a replace that has never run takes this run's status and
						// date.
						if (bb.getReplaceDateLastExecution().equals("")) {	// si le remplacement n'a jamais ete effectue
							bb.setReplaceFailLastExecution("3");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));	// on lui met la dat
						}
						
					}
					
					// The slot number is not advanced on failure, so the next attempt writes into
					// the same slot.
					CL_Logs.addRecord(bb);
				}
					
				// The configured destination is restored before the record is saved, and the "**"
				// suffix on the stored dates shows that this run wrote elsewhere. The Dates slot
				// gets no such mark.
				if (sTempPath != null) {													// on remplace le chemin temporaire par le vrai chemin destination
					bb.setDestination(sTempPath);
					if (m_bReplace) {
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
						bb.setReplaceDateLastExecution(bb.getReplaceDateLastExecution() + "**");
					} else {
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
					}
				}
				
				// External runs never save the record, so their status and rotation changes stay
				// in memory only.
				if (!m_bExternSave)
					CL_Backups.updateRecord(bb);
			} catch (Exception e1) { m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML"); CL_Logs.addRecord(bb); m_iResult = ISFAIL; release(); return; } // Erreur fichier de backups
			
		} else {			// le fichier de destination sera un .zip ou .lock
			// copie d'une arborescence dans un fichier zip
			CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
			// A new archive counts as new; the update of an existing one clears this before its copy
			m_hasOneNew = true;
			
			// Same single-file test as in the plain branch. Its three outcomes are: merge into an
			// existing archive, zip into a new archive, or delete the archive and zip again.
			if (!new File(bb.getSource()).isDirectory() && new File(bb.getSource()).getParent() != null) { // si on ne veut sauvegarder qu'un seul fichier
				// Merging is chosen only when empty directories are not kept and the run does not
				// replace.
				if (!bb.getSaveEmptyDirectory() && !m_bReplace) {										// si on ne remplace pas, on va devoir decompresser l'existant
					
					// Six steps: clear the temp folder, unzip the archive, copy the file, delete
					// the archive, rezip, and clear the temp folder again.
					if (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) {		// si l'archive existe deja, on la decompresse pour la completer
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(6);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						// on vide le repertoire temporaire
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						// The slot_name folder under PATH_TEMP is emptied first, so files left
						// there by an earlier run are not packed into the new archive.
						if (new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists())
							bOK = CL_FileDelete3.deleteFile(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
						
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
						if (bOK && !STOP) {
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(74, CL_Application.m_sLang) + " " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
							// The protected or plain helper is picked by getProtected at every
							// call; both take the same arguments in the same order.
							if (bb.getProtected()) {
								bOK = CL_FileUnZipWithPassword3.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
							} else {
								bOK = CL_FileUnZip3.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
							}
							// close runs even after a failed unzip, because the call comes before
							// && bOK.
							if (bb.getProtected())
								bOK = CL_FileUnZipWithPassword3.close() && bOK;
							else
								bOK = CL_FileUnZip3.close() && bOK;
						}
						
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
						// m_hasOneNew is cleared just before the copy, so it is true afterwards
						// only if it was set during the copy.
						if (bOK && !STOP) {
							m_hasOneNew = false;
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + new File(bb.getSource()).getName(), "", "", "");
							bOK = CL_FileSaveCopy3.copyFileSave(new File(bb.getSource()), new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName()), bb.getSaveOverwriteFiles()) && bOK;
						}
						
						// si on a copie un fichier (et pas ecrase)
						if (m_hasOneNew) {
							// When nothing new was copied, the existing archive is kept as it is
							// and only the temp folder is cleared.
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
							if (bOK && !STOP) {
								CL_LogSave.write(m_iProgress, CL_Translations.translateByID(76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
								// The old archive is deleted before the temp folder is zipped into
								// the same path.
								if (new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) // si la destination existe deja, on l'efface (car on va le recreer et ca ne s'efface pas automatiquement)
									bOK = CL_FileDelete3.deleteFile(new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
							}
							
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
							if (bOK && !STOP) {
								if (bb.getProtected()) {
									// The temp folder is passed as the base, and then the one file
									// inside it is added. initialize, addOneFile and close must
									// run in that order on the same helper class.
									bOK = CL_FileZipWithPassword3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								} else {
									bOK = CL_FileZip3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								}
								
								if (bb.getProtected())
									bOK = CL_FileZipWithPassword3.addOneFile(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
								else
									bOK = CL_FileZip3.addOneFile(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + new File(bb.getSource()).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
								
								if (bb.getProtected())
									bOK = CL_FileZipWithPassword3.close() && bOK;
								else
									bOK = CL_FileZip3.close() && bOK;
							}
						}
						
						// The temp folder is cleared whatever happened above, without checking bOK
						// or STOP.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
						// on vide le repertoire temporaire
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						if (new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists())
							bOK = CL_FileDelete3.deleteFile(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
						
					} else {		// la destination n'existe pas donc on va simplement compresser le fichier sans decompresser ce qui est deja dedans
						
						// One step: the source file is zipped directly, with its parent folder
						// passed to initialize as the base.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						
						// No bOK or STOP guard here, so initialize, addOneFile and close all run
						// even after a stop request.
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						else
							bOK = CL_FileZip3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						else
							bOK = CL_FileZip3.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.close() && bOK;
						else
							bOK = CL_FileZip3.close() && bOK;
						
					}
				} else { // on supprime l'archive existante puis on recompresse le fichier
					// Replace, or keep empty directories: any existing archive is deleted and the
					// file is zipped anew in two steps.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					
					if (new File(bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) {		// si la destination existe, on la supprime
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
						if (new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) {
							bOK = CL_FileDelete3.deleteFile(new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
						}
					}
					
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					// The zip runs only if the delete succeeded and no stop was requested.
					if (bOK && !STOP) {
						if (bb.getProtected()) {
							bOK = CL_FileZipWithPassword3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						} else {
							bOK = CL_FileZip3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						}
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						else
							bOK = CL_FileZip3.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.close() && bOK;
						else
							bOK = CL_FileZip3.close() && bOK;
					}
				}
			} else if (!bb.getSaveEmptyDirectory() && new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists() && !m_bReplace) { // Si on veut sauvegarder plusieurs repertoires, si on ne veut pas garder les repertoires vides ou si on ne veut pas tout ecraser, il faut dezipper le fichier de backup et rezipper ce qui a change
				if (new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) {		// si la destination existe, on la decompresse
					
					// Seven steps; the cleanup step sits between the copy and the rezip.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(7);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					// on vide le repertoire temporaire
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					if (new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists())
						bOK = CL_FileDelete3.deleteFile(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
					
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					if (bOK && !STOP) {
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(74, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
						if (bb.getProtected()) {
							bOK = CL_FileUnZipWithPassword3.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
						} else {
							bOK = CL_FileUnZip3.unzipFileAll(m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true) && bOK;
						}
						if (bb.getProtected())
							bOK = CL_FileUnZipWithPassword3.close() && bOK;
						else
							bOK = CL_FileUnZip3.close() && bOK;
					}
					
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
					if (bOK && !STOP) {
						m_hasOneNew = false;
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						// The merge always copies with copyDirectorySaveAll and the Dossier lists,
						// whatever getSaveSubDirectories says; that setting only chooses the zip
						// call below.
						bOK = CL_FileSaveCopy3.copyDirectorySaveAll(m_controller, bb, new File(bb.getSource()), new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					}
					
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
					// The temp copy is cleaned against the source before rezipping, so the result
					// of the cleanup goes into the rebuilt archive.
					if (bOK && !STOP && (bb.getDeleteEmptyDirectories() || bb.getDeleteOldFiles())) {
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang) + " " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						bOK = CL_FileClear3.clearAll(m_controller, bb, new File(bb.getSource()), new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					}
					
					// Whether the archive is rebuilt depends on m_hasOneNew as it stands after the
					// copy and cleanup steps.
					if (m_hasOneNew) {
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
						if (bOK && !STOP) {
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
							if (new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) // si elle existe deja, on l'efface (car on va le recreer et ca ne s'efface pas automatiquement)
								bOK = CL_FileDelete3.deleteFile(new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
						}
						
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
						if (bOK && !STOP) {
							if (bb.getProtected()) {
								bOK = CL_FileZipWithPassword3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
							} else {
								bOK = CL_FileZip3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
							}
							// Subdirectories on selects zipDirectoryAll, off selects
							// zipOneDirectoryAll; both receive the file and Dossier filter lists.
							if (bb.getSaveSubDirectories()) {
								if (bb.getProtected())
									bOK = CL_FileZipWithPassword3.zipDirectoryAll(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
								else
									bOK = CL_FileZip3.zipDirectoryAll(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							} else {
								if (bb.getProtected())
									bOK = CL_FileZipWithPassword3.zipOneDirectoryAll(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
								else
									bOK = CL_FileZip3.zipOneDirectoryAll(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
							}
							if (bb.getProtected())
								bOK = CL_FileZipWithPassword3.close() && bOK;
							else
								bOK = CL_FileZip3.close() && bOK;
						}
					}
					
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(7);
					// on vide le repertoire temporaire
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(75, CL_Application.m_sLang) + " " + CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					if (new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")).exists())
						bOK = CL_FileDelete3.deleteFile(new File(CL_Constants.PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))) && bOK;
				} else {
					
					// Single step: the source folder becomes the base and is zipped straight into
					// a new archive.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					if (bb.getProtected())
						bOK = CL_FileZipWithPassword3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
					else
						bOK = CL_FileZip3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
					if (bb.getSaveSubDirectories()) {
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						else
							bOK = CL_FileZip3.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					} else {
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;	
						else
							bOK = CL_FileZip3.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					}
					if (bb.getProtected())
						bOK = CL_FileZipWithPassword3.close() && bOK;
					else
						bOK = CL_FileZip3.close() && bOK;
				}
			} else {		// on supprime l'archive existante puis on compresse l'arborescence sans decompresser les fichiers qui sont deja dedans
				
				// Reached when the run replaces, empty directories are kept, or no archive exists
				// yet. Any existing archive is deleted, then the tree is zipped from the source,
				// without unzipping what was in it.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				if (new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) {		// si la destination existe, on la supprime
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
					if (new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).exists()) { 						// si elle existe deja, on l'efface (car on va le recreer et ca ne s'efface pas automatiquement)
						bOK = CL_FileDelete3.deleteFile(new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())) && bOK;
					}
				}
				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				// The zip runs only if the delete succeeded and no stop was requested.
				if (bOK && !STOP) {
					if (bb.getProtected())
						bOK = CL_FileZipWithPassword3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_")+ bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
					else
						bOK = CL_FileZip3.initialize(m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_")+ bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
					if (bb.getSaveSubDirectories()) {
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						else
							bOK = CL_FileZip3.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					} else {
						if (bb.getProtected())
							bOK = CL_FileZipWithPassword3.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						else
							bOK = CL_FileZip3.zipOneDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					}
					if (bb.getProtected())
						bOK = CL_FileZipWithPassword3.close() && bOK;
					else
						bOK = CL_FileZip3.close() && bOK;
				}
			}
			
			try {
				// The size is read from the archive on disk; File.length returns 0 if the file is
				// absent, for example after a failed zip.
				bb.setLength(new File(bb.getDestination() + File.separator + bb.getCurrent()+ "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).length());	// taille apres backup
				bb.setTime((new Date().getTime() - dStart.getTime())/1000);

				// The status update mirrors the plain branch: status "1" or "3", the slot date
				// stamped, the record logged, and the slot rotated by the same rules.
				if (bOK && !STOP) {
					if (m_bReplace) {
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						
						bb.setSaveFailLastExecution("1");
						bb.setReplaceFailLastExecution("1");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						
						CL_Logs.addRecord(bb);
						
						if ((bb.getCurrent() + 1) > bb.getTotal())				// on passe au suivant
							bb.setCurrent(1);				// si on est au dernier, on repart a zero
						else
							bb.setCurrent(bb.getCurrent() + 1);
					} else {
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
		
						bb.setSaveFailLastExecution("1");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						
						if (bb.getReplaceDateLastExecution().equals("")) {	// si le remplacement n'a jamais ete effectue
							bb.setReplaceFailLastExecution("1");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));	// on lui met la dat
						}
						
						CL_Logs.addRecord(bb);
						
						// A fresh archive sets m_hasOneNew before any merge, so it moves the slot
						// on. An unchanged merged archive leaves the flag false and keeps the same
						// slot.
						if (m_hasOneNew) {
							if ((bb.getCurrent() + 1) > bb.getTotal())				// on passe au suivant
								bb.setCurrent(1);				// si on est au dernier, on repart a zero
							else
								bb.setCurrent(bb.getCurrent() + 1);
						}
					}
				} else {
					// The failure update matches the plain branch, so the next ordinary run will
					// replace.
					if (m_bReplace) {
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
		
						bb.setSaveFailLastExecution("3");
						bb.setReplaceFailLastExecution("3");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
					} else {
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length());
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format(new Date()) + "[" + (bb.getCurrent() + 1) + "]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
		
						bb.setSaveFailLastExecution("3");
						
						bb.setSaveDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));

						if (bb.getReplaceDateLastExecution().equals("")) {	// si le remplacement n'a jamais ete effectue
							bb.setReplaceFailLastExecution("3");
							bb.setReplaceDateLastExecution(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));	// on lui met la dat
						}
						
					}
					
					CL_Logs.addRecord(bb);
				}
					
				if (sTempPath != null) {													// on remplace le chemin temporaire par le vrai chemin destination
					bb.setDestination(sTempPath);
					if (m_bReplace) {
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
						bb.setReplaceDateLastExecution(bb.getReplaceDateLastExecution() + "**");
					} else {
						bb.setSaveDateLastExecution(bb.getSaveDateLastExecution() + "**");
					}
				}
				
				if (!m_bExternSave)
					CL_Backups.updateRecord(bb);
			} catch (Exception e1) { m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML"); CL_Logs.addRecord(bb); m_iResult = ISFAIL; release(); return; } // Erreur fichier de backups
		}
		
		// Progress 100 marks completion on the dialog before the error scan and the result are
		// set.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);							// la sauvegarde est terminee, on signale par 100
		
		// Pauses 50 ms; an interruption of the sleep is ignored.
		try { Thread.sleep(50); } catch (Exception e) { }

		
		// recherche des erreurs de backups
		if (!m_bExternSave) {
			// isOnce becomes true at the first selected job whose save or replace status is "2" or
			// "3"; unselected jobs are ignored. Example: two selected jobs with statuses "1" and
			// "3" store "true".
			boolean isOnce = false;
			// The scan reads the stored records, which for a non-external run already include the
			// one saved above.
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
			for (int i = 0; i < al.size(); i++) {
				if (al.get(i).getSelected() && !isOnce) {
					if (al.get(i).getSaveFailLastExecution().equals("2") || al.get(i).getSaveFailLastExecution().equals("3") || al.get(i).getReplaceFailLastExecution().equals("2") || al.get(i).getReplaceFailLastExecution().equals("3"))
						isOnce = true;
				}
			}
			// Stored as the text "true" or "false".
			CL_Parameters.set("LASTBACKUPERROR", isOnce + "");
		}
		
		// A stop request makes the result ISFAIL even when every step reported success.
		if (bOK && !STOP)
			m_iResult = ISOK;
		else
			m_iResult = ISFAIL;
		
		// The log and the icon are released only for logging runs, the same runs that acquired
		// them.
		if (m_bLog)
			CL_LogSave.close(0);
		
		m_controller.setProgressFree(m_iProgress);
		
		if (m_bLog)
			m_controller.setIconFree();
		
		if (m_bReplace)
			m_controller.setMessage(CL_Translations.translateByID(85, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));		// on previent l'utilisaeur dans la status bar
		else
			m_controller.setMessage(CL_Translations.translateByID(25, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));		// on previent l'utilisaeur dans la status bar
		m_controller.setSaveMenuItem(m_iProgress);
		
		// Cleared before the shutdown checks, because those may end the process.
		m_isRunning = false;

		// Only a logging run, with no stop flag raised in any of the five save classes, acts on
		// the dialogs' options.
		if (m_bLog && !CL_SaveBackup1.STOP && !CL_SaveBackup2.STOP && !STOP && !CL_SaveBackup4.STOP && !CL_SaveBackup5.STOP) {
			// Switch-off is checked on all five dialogs before log-off. The first selected option
			// shuts down and exits, so none of the later checks run.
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
			// Reached only when no dialog has switch-off selected.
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
			
			// With neither option selected on any dialog, the backups dialog is shown.
			m_controller.getBackupsDlg().showBackupsDlg();
		}
	}
	
	/**
	 * Ends an early return as the normal end does: the run fails, log 0 is closed and the icon
	 * freed for a single run, the progress slot is freed, and the job stops running.
	 */
	private void release() {
		// Setting the result here also covers the log-open failure path, which returns through
		// release without setting it first.
		m_iResult = ISFAIL;
		release(m_controller, m_iProgress, m_bLog);
		m_isRunning = false;
	}

	/**
	 * Retourne le resultat de la sauvegarde
	 */
	public int getResult() {
		return m_iResult;
	}

	/**
	 * Retourne si le Thread est en cours d'execution ou non
	 */
	public boolean isRunning() {
		return m_isRunning;
	}
}
