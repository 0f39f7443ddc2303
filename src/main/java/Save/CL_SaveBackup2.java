/*
 * Runs one backup job from start to finish. It loads the job record by id, stores an in-progress
 * mark, and checks that the source and destination exist. It then either copies the source into a
 * numbered slot folder under the destination or writes it into a numbered archive, and finally
 * records the outcome, moves on to the next slot when due and saves the record. In update mode the
 * archive path unpacks the existing archive into a temporary folder, copies the source over it and
 * packs it again; otherwise it rebuilds the archive from scratch. Progress goes to the
 * controller's progress dialog chosen by m_iProgress, and state is shared through static fields:
 * STOP, m_hasOneNew and the static file helpers, which run() resets before any file work.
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

import Eval.CL_FileClear2;
import Eval.CL_FileDelete2;
import Eval.CL_FileRestoreCopy2;
import Eval.CL_FileSaveCopy2;
import Eval.CL_FileUnZip2;
import Eval.CL_FileUnZipWithPassword2;
import Eval.CL_FileZip2;
import Eval.CL_FileZipWithPassword2;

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
 * Job object for one backup run: the constructor only records the options and run() does all the
 * work. run() may switch m_bReplace on, so a second call on the same instance can behave
 * differently from the first.
 */
public class CL_SaveBackup2 extends CL_SaveBackup implements CL_Constants
{

	/**
	 * Receives all dialog, message and icon calls; getProgressDlg(m_iProgress) selects this run's
	 * progress dialog.
	 */
	private CL_Controller m_controller = null ;
	
	/**
	 * Id of the job record loaded through CL_Backups.getById at the start of run().
	 */
	private int m_iId = 0 ;
	/**
	 * When true, run() does not turn a plain save into a replace after a failed or unfinished last
	 * execution.
	 */
	private boolean m_bForce = false ;
	/**
	 * Replace mode: the slot folder is emptied or the archive deleted before writing, and on
	 * success the slot always rotates. run() sets this to true itself when the last execution left
	 * code 2 or 3 and no force, replace or external save was asked for.
	 */
	private boolean m_bReplace = false ;
	/**
	 * External save: the job record is never written back, and LASTBACKUPERROR is neither set at
	 * the start nor recomputed at the end.
	 */
	private boolean m_bExternSave = false ;
	/**
	 * Optional destination for this run only; when non-null it replaces the record's destination
	 * during the run, and the stored one is put back before the record is saved.
	 */
	private String m_sPath = null ;
	/**
	 * Starts as ISOK; every early return sets it to ISFAIL through release(), and the final check
	 * sets it from bOK and STOP. Read through getResult.
	 */
	private int m_iResult = ISOK ;
	/**
	 * Index of the progress dialog this run reports to; the shutdown checks at the end read
	 * dialogs 0 to 4 whatever this index is.
	 */
	private int m_iProgress = 0 ;
	/**
	 * True from the first statement of run() until its normal end or release(); read through
	 * isRunning.
	 */
	private boolean m_isRunning = false ;
	/**
	 * Gates the work icon, opening and closing log 0, and at the end the shutdown, logout and
	 * backups-dialog handling.
	 */
	private boolean m_bLog = false ;
		
	/**
	 * Static, so its value is shared with anything else that reads or writes it. run() clears it
	 * at the start and sets it on the archive path. On a plain save the slot only rotates when it
	 * is true, and in update mode the archive is only rebuilt when it is true again after the
	 * copy.
	 */
	public static boolean m_hasOneNew = false ;
	
	/**
	 * Static stop request that run() only reads: it is tested before almost every step, guarded
	 * steps are skipped once it is true, and the run then ends as ISFAIL.
	 */
	public static boolean STOP = false ;
	
	/**
	 * Result codes returned by getResult.
	 */
	public static int ISOK = 0 ;
	public static int ISFAIL = 1 ;
	
	/**
	 * Only stores the options; nothing is checked or loaded until run() is called.
	 */
	public CL_SaveBackup2 (CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bForce, boolean _bReplace, boolean _bExternSave, String _sPath, boolean _bLog) 
	{
		m_controller = _controller ;
		m_iProgress = _iProgress ;
		m_iId = _iId ;
		m_bForce = _bForce ;
		m_bReplace = _bReplace ;
		m_bExternSave = _bExternSave ;
		m_sPath = _sPath ;
		m_bLog = _bLog ;
	}

    // **********************************************************************************************

	public void run () 
	{		
		// Set first so isRunning already reports true while the early checks below run.
		m_isRunning = true ;

		if (m_bLog)
			m_controller.setIconWork() ;

		// Shows the switch-off and log-off options on this run's progress dialog, preset from the
		// application's shutdown and logout flags; the end of run() reads what the user selected
		// there.
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, CL_Application.m_bShutdown) ;
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, CL_Application.m_bLogout) ;
		
		// Marks the progress slot busy; setProgressFree at the normal end, or release() on an
		// early return, frees it again.
		m_controller.setProgressWorking (m_iProgress, true) ;
		
		boolean bOK = true ;
		
		// The file helpers are used through static methods, so each is reset before this run calls
		// any of them. m_hasOneNew is cleared with them because it is static too.
		CL_FileZip2.reset() ;
		CL_FileZipWithPassword2.reset() ;
		CL_FileUnZip2.reset() ;
		CL_FileUnZipWithPassword2.reset() ;
		CL_FileSaveCopy2.reset() ;
		m_hasOneNew = false;
		CL_FileRestoreCopy2.reset() ;
		CL_FileClear2.reset() ;
		CL_FileDelete2.reset() ;

		// Clears the dialog's step and percent counters; each branch below sets its own step
		// count.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(0);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax(0);
		m_controller.getProgressDlg(m_iProgress).setCurrent(0);
		
		// A stop requested before the run starts ends it before the record or LASTBACKUPERROR is
		// touched.
		if (STOP)
		{
			m_iResult = ISFAIL ;
			release() ;
			return ;
		}
		
		// Set to true before any work and only recomputed at the very end, so a run that returns
		// early or never finishes leaves the error flag set.
		if (!m_bExternSave)
			CL_Parameters.set("LASTBACKUPERROR", "true") ;
		
		// Start time for the run duration stored through setTime.
		Date dStart = new Date() ;
		
		CL_BeanBackup bb = null ;
		
		try
		{
			// Loads the job record; if reading it throws, the run ends with an error message
			// naming BACKUPS.XML.
			bb = CL_Backups.getById(m_iId) ;
		}
		catch (Exception e1)			
		{
			m_controller.setMessageError (CL_Translations.translateByID (56, CL_Application.m_sLang) + "BACKUPS.XML") ;		
			CL_Logs.addRecord(bb) ;
			m_iResult = ISFAIL ;
			release() ;
			return ;
		}
		
		// Log 0 is opened only for a logged run; if it can't be opened, the run ends through
		// release() with ISFAIL and shows no message.
		if (m_bLog)
		{
			try
			{
				CL_LogSave.open(0) ;
			}
			catch (Exception e)
			{
				release() ;
				return ;
			}
		}
		
		// Header lines in the run log: the slot name, then the designation. A slot name is the
		// current number, an underscore and the job name with spaces turned into underscores, so
		// slot 2 of "My Docs" is "2_My_Docs".
		CL_LogSave.write(m_iProgress, "********** " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + " **********", "", "", "");
		CL_LogSave.write(m_iProgress, "********** " + bb.getDesignation() + " **********", "", "", "");
		
		// A last save or replace that ended with code 2 (started but never finished) or 3 (failed)
		// turns this run into a replace. Example: a save that failed last time left "3", so this
		// run empties the slot and writes it again.
		if ((!m_bForce) && (!m_bReplace) && (!m_bExternSave))
			m_bReplace = (bb.getReplaceFailLastExecution().equals("2")) || (bb.getReplaceFailLastExecution().equals("3")) || (bb.getSaveFailLastExecution().equals("2")) || (bb.getSaveFailLastExecution().equals("3")) ;
				
		try
		{
			// Code 2 and the start time are set before any file work and stored just below, so a
			// crash or exit leaves code 2 in the record for the check above to find on the next
			// run. The end of a completed run overwrites it with 1 or 3.
			if (m_bReplace)
			{
				bb.setReplaceFailLastExecution("2") ;
				bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
			}
			else	
			{
				bb.setSaveFailLastExecution("2") ;
				bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
			}
			
			// For an external save these marks stay in memory only.
			if (!m_bExternSave)
				CL_Backups.updateRecord(bb) ;
		}
		catch (Exception e1)
		{
			// If storing the in-progress mark fails, the run stops here before any file work.
			m_controller.setMessageError (CL_Translations.translateByID (56, CL_Application.m_sLang) + "BACKUPS.XML") ;		
			CL_Logs.addRecord(bb) ;
			m_iResult = ISFAIL ;
			release() ;
			return ;
		}

		// The copy written: the rotation at the end moves current on before the end notice.
		int iCurrent = bb.getCurrent() ;
		// The start message differs between replace and save runs and names the slot about to be
		// written.
		if (m_bReplace)
			m_controller.setMessage (CL_Translations.translateByID (84, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));
		else
			m_controller.setMessage (CL_Translations.translateByID (120, CL_Application.m_sLang) + " : " + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));
		
		String sTempPath = null ;
		
		// sTempPath keeps the stored destination so it can be restored before the record is saved;
		// the override applies to every path built below.
		if (m_sPath != null)
		{
			sTempPath = bb.getDestination() ;
			bb.setDestination (m_sPath) ;
		}
			
		// A missing source is logged, a dialog names it, and the path is checked again after the
		// dialog returns; only a second miss fails the run. A source that becomes available while
		// the dialog is open lets the run go on.
		if (!(new File (bb.getSource())).exists())
		{
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID (134, CL_Application.m_sLang) + " " + bb.getSource(), "", "", "");

			CL_OptionPane.showMessageDialog (m_controller, CL_AWT.createLabel (CL_Translations.translateByID (89, CL_Application.m_sLang) + " [" + bb.getSource() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE) ;
			if (!(new File (bb.getSource())).exists())
			{
				CL_Logs.addRecord(bb) ;
				m_iResult = ISFAIL ;
				release() ;
				return ;
			}
		}
		
		// Same two-step check for the destination root, not for the slot folder, which may be
		// created further down.
		if (!(new File (bb.getDestination())).exists())
		{
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID (134, CL_Application.m_sLang) + " " + bb.getDestination(), "", "", "");

			CL_OptionPane.showMessageDialog (m_controller, CL_AWT.createLabel (CL_Translations.translateByID (89, CL_Application.m_sLang) + " [" + bb.getDestination() + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE) ;
			if (!(new File (bb.getDestination())).exists())
			{
				CL_Logs.addRecord(bb) ;
				m_iResult = ISFAIL ;
				release() ;
				return ;
			}
		}
			
		// SAUVEGARDE BRUTE NON COMPRESSEE
		
		if ((!bb.getCompressed()) && (!bb.getProtected()))
		{
			// SOURCE => UN FICHIER
			
			CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"));

			// The source counts as a single file only when it is not a directory and has a parent;
			// a path with no parent, such as a filesystem root, takes the folder branch. The file
			// keeps its own name inside the slot folder: destination D, slot 2, job "My Docs" and
			// source report.txt give D/2_My_Docs/report.txt.
			if ((!(new File (bb.getSource())).isDirectory()) && (!((new File (bb.getSource())).getParent() == null)))
			{
				// Three steps: remove the old copy of the file, create the slot folder, copy.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(3);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

				// IL FAUT SUPPRIMER LE FICHIER DESTINATION
				
				if (((bb.getSaveEmptyDirectory()) || (m_bReplace)) && ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File (bb.getSource())).getName())).exists()))
				{						
					// Only the old copy of this one file is deleted, and only when emptying is
					// enabled or this is a replace; other files in the slot folder stay.
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID (61, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File (bb.getSource())).getName(), "", "", "");

					// A failed delete sets bOK to false, which skips both the folder creation and
					// the copy below.
					bOK = (CL_FileDelete2.deleteFile(new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File (bb.getSource())).getName()))) && (bOK) ;
				}

				// The slot folder is created only when missing; mkdirs also makes missing parents
				// and returns false on failure, which stops the copy.
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				
				// IL FAUT CREER LE DOSSIER DESTINATION + SOUS DOSSIER

				if ((bOK) && (!STOP) && (!((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())))
					bOK = ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).mkdirs()) && (bOK) ;

				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				
				// COPIE FICHIER A FICHIER OU NON
				
				if ((bOK) && (!STOP))
					bOK = CL_FileSaveCopy2.copyFileSave (new File (bb.getSource()), new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File (bb.getSource())).getName()), bb.getSaveOverwriteFiles()) && (bOK) ;
			}
			
			// SOURCE => UN DOSSIER AVEC SOUS DOSSIERS

			else
			{
				// Four steps for a folder source: empty the slot folder, create it, copy the tree,
				// then optionally clean it.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(4);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				
				// IL FAUT VIDER LE DOSSIER DESTINATION + SOUS DOSSIERS

				if (((bb.getSaveEmptyDirectory()) || (m_bReplace)) && ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists()))
				{
					// Emptying happens only when enabled or on a replace, and only if the slot
					// folder exists; deleteAll gets the slot number and the record rather than a
					// path.
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID (35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");

					bOK = (CL_FileDelete2.deleteAll(m_controller, bb.getCurrent(), bb)) && (bOK) ;
				}

				// Whether deleteAll removed the slot folder itself or only its content, the
				// existence check below makes the folder again only if it is gone.
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				
				// IL FAUT CREER LE DOSSIER DESTINATION + SOUS DOSSIERS

				if ((bOK) && (!STOP) && (!((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())))
					bOK = ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).mkdirs()) && (bOK) ;

				// The copy is skipped after any failure or stop; getSaveSubDirectories picks the
				// recursive or the one-level copy.
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				
				// COPIE ENTIERE DES SOUS DOSSIERS OU NON
				
				if ((bOK) && (!STOP))
				{
					// The recursive copy gets the file and the folder filter lists. The one-level
					// copy gets only the file lists.
					if (bb.getSaveSubDirectories())			
					{
						bOK = (CL_FileSaveCopy2.copyDirectorySaveAll (m_controller, bb, new File(bb.getSource()), new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
					}
					else
					{
						bOK = (CL_FileSaveCopy2.copyOneDirectorySaveAll (m_controller, bb, new File(bb.getSource()), new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;
					}
				}		
				
				// Cleaning runs only after a successful copy and when the delete-empty-folders or
				// delete-old-files option is on; clearAll gets both the source and the slot folder
				// with all eight filter lists.
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
				
				// NETTOYAGE SAUVEGARDE POUR EFFACER FICHIERS ET DOSSIERS VIDES
				
				if ((bOK) && (!STOP) && ((bb.getDeleteEmptyDirectories()) || (bb.getDeleteOldFiles())))
				{
					CL_LogSave.write (m_iProgress, CL_Translations.translateByID (93, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
					bOK = (CL_FileClear2.clearAll (m_controller, bb, new File(bb.getSource()), new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
				}												
			}
			
			// Bookkeeping runs after a failed copy too, so the record gets a final code and date;
			// any exception in here ends the run as a storage error.
			try
			{
				// For a plain copy the stored length comes from the copy helper, which was reset
				// at the start of this run. The time is in whole seconds, so 125400 ms gives 125.
				bb.setLength (CL_FileSaveCopy2.getLenght()) ;
				bb.setTime ((new Date().getTime() - dStart.getTime()) / 1000) ;
				
				// Success means no step failed and no stop was requested; a stop is handled as a
				// failure below.
				if ((bOK) && (!STOP))
				{					
					// EN CASE DE REMPLACEMENT
					
					if (m_bReplace)
					{
						// The slice runs from the current slot's label through the end of the next
						// slot's label, so the replace below swaps only that slot's stamp and
						// keeps both labels. With current 2 it covers "[2]", the old stamp and
						// "[3]", and the added length takes in the whole of "[3]". If either label is
						// missing from the dates string, indexOf gives -1, substring throws, and
						// the catch below reports it as a storage error.
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;
					    
					    // On a successful replace both codes become 1 and both last-execution
					    // dates are set to now.
					    bb.setSaveFailLastExecution ("1") ;
					    bb.setReplaceFailLastExecution ("1") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
						bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	

						// The log entry is written before the slot moves on, so it records the
						// slot just written.
						CL_Logs.addRecord(bb) ;
						
						// Rotation wraps to 1 after the last slot: with total 3, current 3 gives 4
						// > 3 and so 1, while current 1 gives 2.
						if ((bb.getCurrent() + 1) > bb.getTotal())
							bb.setCurrent(1) ;
						else
							bb.setCurrent ((bb.getCurrent() + 1)) ;				
					}
					
					// SINON
					
					else
					{
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;
	
					    // A plain save sets only the save code and date; the replace code and date
					    // are filled only when no replace date exists yet, so a job that was never
					    // replaced still shows one.
					    bb.setSaveFailLastExecution ("1") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	

					    if (bb.getReplaceDateLastExecution().equals(""))
					    {
						    bb.setReplaceFailLastExecution ("1") ;
						    bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;						    	
					    }
					    
					    CL_Logs.addRecord(bb) ;
											
						// A plain save moves to the next slot only when m_hasOneNew is true. On
						// this plain-copy path run() clears the flag at the start and never sets
						// it, so the slot stays the same unless the flag was set again while the
						// copy ran.
						if (m_hasOneNew)
						{						
							if ((bb.getCurrent() + 1) > bb.getTotal())
								bb.setCurrent(1) ;
							else
								bb.setCurrent((bb.getCurrent() + 1)) ;
						}
					}		
				}
				
				// OU EN CAS D'ERREUR
				
				else
				{
					// EN CAS DE REMPLACEMENT
					
					if (m_bReplace)
					{
						// On failure the slot's date entry still gets the time of the attempt, but
						// the slot does not rotate, so the next run targets the same slot and,
						// with code 3 stored, becomes a replace.
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;
						
					    bb.setSaveFailLastExecution ("3") ;
					    bb.setReplaceFailLastExecution ("3") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
						bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
					}
					
					// SINON
					
					else
					{
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;

					    bb.setSaveFailLastExecution ("3") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
						
					    // As on success, the replace fields are filled only when no replace date
					    // exists yet.
					    if (bb.getReplaceDateLastExecution().equals(""))
					    {
						    bb.setReplaceFailLastExecution ("3") ;
						    bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;						    	
					    }
					}		
										    
				    // One log entry covers both failure cases and is written after the codes are
				    // set.
				    CL_Logs.addRecord(bb) ;
				}					
			
				// With an override, the stored destination is put back and two asterisks are
				// appended to each last-execution date this run set, so the stored dates show a
				// run that wrote to another place.
				if (sTempPath != null)
				{
					bb.setDestination (sTempPath) ;
		
					if (m_bReplace)
					{
						bb.setSaveDateLastExecution (bb.getSaveDateLastExecution() + "**") ;
						bb.setReplaceDateLastExecution (bb.getReplaceDateLastExecution() + "**") ;
					}
					else
					{
						bb.setSaveDateLastExecution (bb.getSaveDateLastExecution() + "**") ;
					}
				}			
				
				if (!m_bExternSave)
					CL_Backups.updateRecord(bb) ;
			}
			catch (Exception e1)
			{
				// The remaining steps, including the final status, the LASTBACKUPERROR update and
				// the shutdown handling, are skipped after this error.
				m_controller.setMessageError (CL_Translations.translateByID (56, CL_Application.m_sLang) + "BACKUPS.XML") ;		
				CL_Logs.addRecord(bb) ;
				m_iResult = ISFAIL ;
				release() ;
				return ;
			}
		}
		
		// SAUVEGARDE COMPRESSEE
		
		else
		{
			// UN FICHIER

			CL_LogSave.write(m_iProgress, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension());
			// A new archive counts as new; the update of an existing one clears this before its copy
			m_hasOneNew = true;

			// Same single-file test as the plain path. An archive is named like the slot folder
			// plus the compression extension, and the work copy sits under PATH_TEMP with the slot
			// name.
			if ((!(new File (bb.getSource())).isDirectory()) && (!((new File (bb.getSource())).getParent() == null)))
			{
				// IL NE FAUT PAS VIDER LE DOSSIER DESTINATION
				
				if ((!bb.getSaveEmptyDirectory()) && (!m_bReplace))
				{
					// SI IL EXISTE
					
					if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
					{
						// Update mode with an existing archive takes six steps: clear the temp
						// folder, unpack the archive into it, copy the source file over, delete
						// the old archive, pack the temp copy into a new one, then remove the temp
						// folder.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(6);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

						// A leftover temp folder with this slot name is deleted first, so the
						// unpacked content comes only from this archive.
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID (75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");

						// IL FAUT VIDER LE DOSSIER TEMPORAIRE
						
						if ((new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
							bOK = (CL_FileDelete2.deleteFile(new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && (bOK) ;
						
						// The password and plain unpack helpers take the same arguments;
						// getProtected picks one for unpacking and the matching one for closing.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);

						// IL FAUT DECOMPRESSER LE FICHIER COMPRESSE DANS LE DOSSIER TEMPORAIRE
						
						if ((bOK) && (!STOP))
						{
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID (74, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");

							if (bb.getProtected())
								bOK = (CL_FileUnZipWithPassword2.unzipFileAll (m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true)) && (bOK) ;
							else
								bOK = (CL_FileUnZip2.unzipFileAll (m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true)) && (bOK) ;
							
							// close runs even when the unpack failed, because the call sits left
							// of && bOK; a failed close also fails the run.
							if (bb.getProtected())
								bOK = (CL_FileUnZipWithPassword2.close()) && (bOK) ;
							else
								bOK = (CL_FileUnZip2.close()) && (bOK) ;
						}
						
						// Step 3 copies the source file into the unpacked tree.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
						
						// COPIE FICHIER A FICHIER OU NON

						if ((bOK) && (!STOP))
						{	
							// Cleared right before the copy and read after it, so the archive is
							// rebuilt only if the flag is true again once the copy ends; otherwise
							// the old archive stays untouched.
							m_hasOneNew = false ;

							CL_LogSave.write(m_iProgress, CL_Translations.translateByID (77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + (new File(bb.getSource())).getName(), "", "", "");

							// The file goes to PATH_TEMP, then the slot name, then the file's own
							// name, alongside whatever the unpack wrote there.
							bOK = (CL_FileSaveCopy2.copyFileSave (new File (bb.getSource()), new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File(bb.getSource())).getName()), bb.getSaveOverwriteFiles())) && (bOK) ;
						}
						
						// When the flag is false, steps 4 and 5 are skipped and progress goes
						// straight to step 6.
						if (m_hasOneNew)
						{
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);

							// SI LE FICHIER COMPRESSE EXISTE POUR LE DETRUIRE

							if ((bOK) && (!STOP))
							{
								// The old archive is deleted before the new one is written under
								// the same name, so a failure between the two leaves no archive
								// for this slot.
								CL_LogSave.write(m_iProgress, CL_Translations.translateByID (76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");

								if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
									bOK = (CL_FileDelete2.deleteFile(new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && (bOK) ;
							}
														
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);

							// SAUVEGARDE DU FICHIER SOURCE DU DOSSIER TEMPORAIRE COMPRESSE DANS LE DOSSIER DESTINATION

							if ((bOK) && (!STOP))
							{				
								// initialize opens the new archive at the slot path, given the
								// temp folder and the job's compression level; addOneFile adds the
								// single file with the four file filter lists, and close finishes
								// it. The three run in this order inside one guard, and each
								// result joins bOK.
								if (bb.getProtected())
									bOK = (CL_FileZipWithPassword2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression())) && (bOK) ;
								else
									bOK = (CL_FileZip2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression())) && (bOK) ;
									
								if (bb.getProtected())
									bOK = (CL_FileZipWithPassword2.addOneFile (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File (bb.getSource())).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;
								else
									bOK = (CL_FileZip2.addOneFile (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + File.separator + (new File (bb.getSource())).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;
								
								if (bb.getProtected())
									bOK = (CL_FileZipWithPassword2.close()) && (bOK) ;
								else
									bOK = (CL_FileZip2.close()) && (bOK) ;
							}
						}
						
						// The temp folder is removed whether or not the earlier steps worked, and
						// a failed removal also fails the run.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);

						// DESTRUCTION DU DOSSIER TEMPORAIRE

						CL_LogSave.write (m_iProgress, CL_Translations.translateByID (75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");

						if ((new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
							bOK = (CL_FileDelete2.deleteFile(new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && (bOK) ;						
					}
					else
					{
						// Update mode with no archive yet: the source file goes straight into a
						// new archive in one step, with the source's parent folder passed where
						// the update path passes the temp folder.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

						// SAUVEGARDE DU FICHIER SOURCE COMPRESSE DANS LE DOSSIER DESTINATION

						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), (new File (bb.getSource())).getParent(), bb.getLevelCompression())) && (bOK) ;
						else
							bOK = (CL_FileZip2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), (new File (bb.getSource())).getParent(), bb.getLevelCompression())) && (bOK) ;

						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.addOneFile (bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;
						else
							bOK = (CL_FileZip2.addOneFile (bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;
						
						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.close()) && (bOK) ;
						else
							bOK = (CL_FileZip2.close()) && (bOK) ;
					}
				}
				
				// IL FAUT VIDER LE DOSSIER DESTINATION
				
				else
				{
					// Empty or replace mode for a file source: delete any archive at the slot
					// path, then build a new one from the source file.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

					if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
					{
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID (35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
						
						if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
							bOK = (CL_FileDelete2.deleteFile(new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && (bOK) ;
					}
	
					// A stop or failed delete skips the rebuild; a stop after a successful delete
					// leaves the slot with no archive.
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					
					// SAUVEGARDE UN FICHIER DOSSIER COMPRESSE DANS LE RACINE DU DOSSIER DESTINATION 

					if ((bOK) && (!STOP))
					{
						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), (new File (bb.getSource())).getParent(), bb.getLevelCompression())) && (bOK) ;
						else
							bOK = (CL_FileZip2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), (new File (bb.getSource())).getParent(), bb.getLevelCompression())) && (bOK) ;
	
						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.addOneFile (bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;
						else
							bOK = (CL_FileZip2.addOneFile (bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions())) && (bOK) ;

						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.close()) && (bOK) ;
						else
							bOK = (CL_FileZip2.close()) && (bOK) ;
					}
				}
			}
			
			else
			{
				// Folder source in update mode with an existing archive. In update mode a missing
				// archive goes, like the empty and replace modes, to the branch further down that
				// packs the source folder directly.
				if ((!bb.getSaveEmptyDirectory()) && (!m_bReplace) && ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists()))
				{
					// SI IL EXISTE
					
					if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
					{	
						// Seven steps: clear temp, unpack, copy the source tree over it, clean,
						// delete the old archive, pack the temp folder, remove temp.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(7);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);

						// As for a single file, a leftover temp folder is deleted before
						// unpacking.
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID (75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						
						// IL FAUT VIDER LE DOSSIER TEMPORAIRE
						
						if ((new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
							bOK = (CL_FileDelete2.deleteFile(new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && (bOK) ;
						
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);

						// IL FAUT DECOMPRESSER LE FICHIER COMPRESSE DANS LE DOSSIER TEMPORAIRE
						
						if ((bOK) && (!STOP))
						{
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID (74, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");

							if (bb.getProtected())
								bOK = (CL_FileUnZipWithPassword2.unzipFileAll (m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true)) && (bOK) ;
							else
								bOK = (CL_FileUnZip2.unzipFileAll (m_controller, bb, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), true, true)) && (bOK) ;

							if (bb.getProtected())
								bOK = (CL_FileUnZipWithPassword2.close()) && (bOK) ;
							else
								bOK = (CL_FileUnZip2.close()) && (bOK) ;
						}
						
						// The copy into the temp tree is always the recursive one, whatever
						// getSaveSubDirectories says; that setting only picks the packing method
						// at step 6.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
						
						// DEPLACEMENT OU SAUVEGARDE DES FICHIERS ANCIENS ET NOUVEAUX

						if ((bOK) && (!STOP))
						{
							// Cleared here and read after cleaning, so the archive is rebuilt only
							// if the copy sets the flag again.
							m_hasOneNew = false ;
							
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID (77, CL_Application.m_sLang) + " " + bb.getSource() + " -> " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");

							// Copies the whole source tree into the unpacked temp tree with all
							// eight file and folder filter lists.
							bOK = (CL_FileSaveCopy2.copyDirectorySaveAll (m_controller, bb, new File(bb.getSource()), new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
						}
						
						// Cleaning works on the temp tree, so anything it removes leaves the
						// archive only if the archive is rebuilt below.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
						
						// NETTOYAGE SAUVEGARDE POUR EFFACER FICHIERS ET DOSSIERS VIDES
						
						if ((bOK) && (!STOP) && ((bb.getDeleteEmptyDirectories()) || (bb.getDeleteOldFiles())))
						{
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID (93, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
							bOK = (CL_FileClear2.clearAll (m_controller, bb, new File(bb.getSource()), new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
						}
						
						// SAUVEGARDE DU FICHIER SOURCE DU DOSSIER TEMPORAIRE COMPRESSE DANS LE DOSSIER DESTINATION
						
						if (m_hasOneNew)
						{
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
							
							if ((bOK) && (!STOP))
							{
								CL_LogSave.write(m_iProgress, CL_Translations.translateByID (76, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
	
								if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
									bOK = (CL_FileDelete2.deleteFile(new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && (bOK) ;
							}
							
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
		
							if ((bOK) && (!STOP))
							{
								if (bb.getProtected())
									bOK = (CL_FileZipWithPassword2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression())) && (bOK) ;
								else
									bOK = (CL_FileZip2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), bb.getLevelCompression())) && (bOK) ;
		
								// zipDirectoryAll is used when subfolders are saved and
								// zipOneDirectoryAll otherwise; both get the eight filter lists
								// and pack the temp tree, not the source.
								if (bb.getSaveSubDirectories())
								{
									if (bb.getProtected())
										bOK = (CL_FileZipWithPassword2.zipDirectoryAll (new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
									else
										bOK = (CL_FileZip2.zipDirectoryAll (new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
								}
								else
								{
									if (bb.getProtected())
										bOK = (CL_FileZipWithPassword2.zipOneDirectoryAll (new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
									else
										bOK = (CL_FileZip2.zipOneDirectoryAll (new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
								}
																
								if (bb.getProtected())
									bOK = (CL_FileZipWithPassword2.close()) && (bOK) ;
								else
									bOK = (CL_FileZip2.close()) && (bOK) ;																	
							}
						}
						
						// The temp folder is removed in every case, as for a single file.
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(7);
						
						// DESTRUCTION DU DOSSIER TEMPORAIRE

						CL_LogSave.write(m_iProgress, CL_Translations.translateByID (75, CL_Application.m_sLang) + " " + PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"), "", "", "");
						
						if ((new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_"))).exists())
							bOK = (CL_FileDelete2.deleteFile(new File (PATH_TEMP + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_")))) && (bOK) ;
					}
					else
					{
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						
						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression())) && (bOK) ;
						else
							bOK = (CL_FileZip2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression())) && (bOK) ;

						if (bb.getSaveSubDirectories())
						{
							if (bb.getProtected())
								bOK = (CL_FileZipWithPassword2.zipDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
							else
								bOK = (CL_FileZip2.zipDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
						}
						else
						{
							if (bb.getProtected())
								bOK = (CL_FileZipWithPassword2.zipOneDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
							else
								bOK = (CL_FileZip2.zipOneDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
						}

						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.close()) && (bOK) ;
						else
							bOK = (CL_FileZip2.close()) && (bOK) ;
					}						
				}

				// IL FAUT VIDER LE DOSSIER DESTINATION

				else
				{
					// Empty or replace mode, or no archive yet: delete any archive at the slot
					// path, then pack the source folder from where it is, passing the folder
					// itself to initialize where a file source passes its parent.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					
					if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
					{
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID (35, CL_Application.m_sLang) + " " + bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), "", "", "");
						
						if ((new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension())).exists())
							bOK = (CL_FileDelete2.deleteFile(new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()))) && (bOK) ;
					}
                
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					
					// SAUVEGARDE UN FICHIER DOSSIER COMPRESSE DANS LE RACINE DU DOSSIER DESTINATION 
					
					if ((bOK) && (!STOP))
					{
						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression())) && (bOK) ;
						else
							bOK = (CL_FileZip2.initialize (m_controller, bb, m_bReplace, bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression())) && (bOK) ;

						if (bb.getSaveSubDirectories())
						{
							if (bb.getProtected())
								bOK = (CL_FileZipWithPassword2.zipDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
							else
								bOK = (CL_FileZip2.zipDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
						}
						else
						{
							if (bb.getProtected())
								bOK = (CL_FileZipWithPassword2.zipOneDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
							else
								bOK = (CL_FileZip2.zipOneDirectoryAll (new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier())) && (bOK) ;
						}

						if (bb.getProtected())
							bOK = (CL_FileZipWithPassword2.close()) && (bOK) ;
						else
							bOK = (CL_FileZip2.close()) && (bOK) ;
					}
				}
			}
			
			// Same bookkeeping as the plain path; only the stored length is taken differently.
			try
			{
				// The length is the archive's size on disk; File.length gives 0 when no archive
				// exists, for example after the old one was deleted and the rebuild was skipped.
				bb.setLength (new File (bb.getDestination() + File.separator + bb.getCurrent() + "_" + bb.getName().replace(" ", "_") + bb.getCompressionExtension()).length()) ;
				bb.setTime ((new Date().getTime() - dStart.getTime()) / 1000) ;
				
				// Codes, dates, log entries and slot rotation follow the same rules as on the
				// plain path.
				if ((bOK) && (!STOP))
				{
					// EN CASE DE REMPLACEMENT
					
					if (m_bReplace)
					{
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;
					    
					    bb.setSaveFailLastExecution ("1") ;
					    bb.setReplaceFailLastExecution ("1") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
						bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	

						CL_Logs.addRecord(bb) ;
						
						if ((bb.getCurrent() + 1) > bb.getTotal())
							bb.setCurrent(1) ;
						else
							bb.setCurrent ((bb.getCurrent() + 1)) ;				
					}
					
					// SINON

					else
					{
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;
	
					    bb.setSaveFailLastExecution ("1") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	

					    if (bb.getReplaceDateLastExecution().equals(""))
					    {
						    bb.setReplaceFailLastExecution ("1") ;
						    bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;						    	
					    }
					    
					    CL_Logs.addRecord(bb) ;
											
						// On the archive path m_hasOneNew was set to true before the archive work
						// and cleared only in update mode with an existing archive, so a plain
						// save that builds a new archive always moves to the next slot.
						if (m_hasOneNew)
						{						
							if ((bb.getCurrent() + 1) > bb.getTotal())
								bb.setCurrent(1) ;
							else
								bb.setCurrent((bb.getCurrent() + 1)) ;
						}
					}		
				}
				
				// OU EN CAS D'ERREUR
				
				else
				{
					// EN CAS DE REMPLACEMENT
					
					if (m_bReplace)
					{
						// A failed archive run still stamps the slot's date entry and leaves the
						// current slot unchanged.
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;
						
					    bb.setSaveFailLastExecution ("3") ;
					    bb.setReplaceFailLastExecution ("3") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
						bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
					}
					
					// SINON
					
					else
					{
						String sPreviousDate = bb.getDates().substring (bb.getDates().indexOf("[" + bb.getCurrent() + "]"), bb.getDates().indexOf("[" + (bb.getCurrent() + 1) + "]") + ("[" + (bb.getCurrent() + 1) + "]").length()) ;
						String sNextDate = "[" + bb.getCurrent() + "]" + CL_Dateformat.getddMMyyyyHHmm().format (new Date()) + "[" + (bb.getCurrent() + 1) + "]" ;
						
					    bb.setDates (bb.getDates().replace (sPreviousDate, sNextDate)) ;

					    bb.setSaveFailLastExecution ("3") ;
					    bb.setSaveDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;	
						
					    if (bb.getReplaceDateLastExecution().equals(""))
					    {
						    bb.setReplaceFailLastExecution ("3") ;
						    bb.setReplaceDateLastExecution (CL_Dateformat.getddMMyyyyHHmm().format (new Date())) ;						    	
					    }
					}		
										    
				    CL_Logs.addRecord(bb) ;
				}					
			
				if (sTempPath != null)
				{
					bb.setDestination (sTempPath) ;
		
					if (m_bReplace)
					{
						bb.setSaveDateLastExecution (bb.getSaveDateLastExecution() + "**") ;
						bb.setReplaceDateLastExecution (bb.getReplaceDateLastExecution() + "**") ;
					}
					else
					{
						bb.setSaveDateLastExecution (bb.getSaveDateLastExecution() + "**") ;
					}
				}			
				
				if (!m_bExternSave)
					CL_Backups.updateRecord(bb) ;
			}
			catch (Exception e1)
			{
				m_controller.setMessageError (CL_Translations.translateByID (56, CL_Application.m_sLang) + "BACKUPS.XML") ;		
				CL_Logs.addRecord(bb) ;
				m_iResult = ISFAIL ;
				release() ;
				return ;
			}
		}	

		// Progress shows 100 percent once file work and bookkeeping are done, after a failure or
		// stop as well.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);

		// Short pause after the 100 percent update; an interrupt or any other exception from the
		// sleep is ignored.
		try { Thread.sleep (50); } catch (Exception e) {}
		
		// An external save leaves the error flag set at the start of other runs untouched.
		if (!m_bExternSave)
		{
			// The error flag is recomputed from all stored jobs: it is true if any selected job
			// has code 2 or 3 for save or replace. Example: selected jobs A with save code 1 and B
			// with replace code 3 give true; with B unselected the result is false.
			boolean isOnce = false ;
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAll() ;
			
			for (int i = 0 ; i < al.size() ; i++)
			{
				if (al.get(i).getSelected())
				{
					if ((!isOnce) && ((al.get(i).getSaveFailLastExecution().equals("2")) || (al.get(i).getSaveFailLastExecution().equals("3")) || (al.get(i).getReplaceFailLastExecution().equals("2")) || (al.get(i).getReplaceFailLastExecution().equals("3"))))
						isOnce = true ;
				}
			}
			
			// Stored as the text "true" or "false".
			CL_Parameters.set("LASTBACKUPERROR", isOnce + "") ;
		}
		
		// The result follows bOK and STOP.
		if ((bOK) && (!STOP))
			m_iResult = ISOK ;
		else
			m_iResult = ISFAIL ;
		
		// Log 0 is closed only for a logged run, matching its open near the start of run().
		if (m_bLog)
			CL_LogSave.close(0) ;

		// Frees this run's progress slot; an early return frees it through release() instead.
		m_controller.setProgressFree(m_iProgress);

		if (m_bLog)
			m_controller.setIconFree() ;

		if (m_bReplace)
			m_controller.setMessage (CL_Translations.translateByID (85, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));
		else
			m_controller.setMessage (CL_Translations.translateByID (25, CL_Application.m_sLang) + " : " + iCurrent + "_" + bb.getName().replace(" ", "_"));

		m_controller.setSaveMenuItem(m_iProgress) ;
		
		// isRunning turns false before the shutdown and logout handling, which may end the
		// process.
		m_isRunning = false ;
		
		// Power handling and the backups dialog apply to a logged run only.
		if (m_bLog)
		{
			// Shutdown or logout happens only when none of the five backup classes has a stop
			// request. Switch-off is checked on dialogs 0 to 4 first, then log-off; the first
			// selected option triggers its system action and System.exit(0), so later checks never
			// run.
			if ((!CL_SaveBackup1.STOP) && (!CL_SaveBackup2.STOP) && (!CL_SaveBackup3.STOP) && (!CL_SaveBackup4.STOP) && (!CL_SaveBackup5.STOP))
			{
				if (m_controller.getProgressDlg(0).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller) ;
					// Exits right after the shutdown request, so nothing after this call runs.
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected())
				{
					CL_OS.shutdown(m_controller) ;
					System.exit(0);
				}

				// Log-off is checked only when no dialog had switch-off selected.
				if (m_controller.getProgressDlg(0).isLogOffSelected())
				{
					CL_OS.Logout(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(1).isLogOffSelected())
				{
					CL_OS.Logout(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(2).isLogOffSelected())
				{
					CL_OS.Logout(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(3).isLogOffSelected())
				{
					CL_OS.Logout(m_controller) ;
					System.exit(0);
				}
				if (m_controller.getProgressDlg(4).isLogOffSelected())
				{
					CL_OS.Logout(m_controller) ;
					System.exit(0);
				}
			}
			
			// Reached when no shutdown or logout ran, including whenever any stop flag is set;
			// shows the backups dialog again.
			m_controller.getBackupsDlg().showBackupsDlg();	
		}
	}    
	
	// **********************************************************************************************

	/**
	 * Ends an early return as the normal end does: the run fails, log 0 is closed and the icon
	 * freed for a single run, the progress slot is freed, and the job stops running.
	 */
	private void release ()
	{
		m_iResult = ISFAIL ;
		// The three-argument release is inherited. m_iResult is already ISFAIL when it runs, and
		// m_isRunning clears only after it returns, so a caller that waits for isRunning to turn
		// false then reads ISFAIL.
		release(m_controller, m_iProgress, m_bLog) ;
		m_isRunning = false ;
	}

	// **********************************************************************************************
	
	public int getResult ()
	{
		// ISOK until a run ends badly; a run cut short by STOP also ends as ISFAIL.
		return m_iResult ;
	}

	public boolean isRunning () 
	{
		// True while run() is between its first statement and either its normal end or an early
		// return.
		return m_isRunning ;
	}
}
