/*
 * Runs one stored backup job on its own progress slot. It loads the record by id, marks it as
 * running, then either copies the source into a numbered slot folder or creates, rebuilds or
 * updates an archive file for that slot, with or without a password. Every step folds its result
 * into one success flag and checks the shared STOP flag, so a failure or stop skips the later
 * guarded steps but still reaches the final bookkeeping. That bookkeeping writes status, dates,
 * size and duration back to the record, advances the rotation slot when allowed, and recomputes
 * the global last-error parameter. Early exits go through release, and a logged run may finish by
 * shutting down or logging out.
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

import Eval.CL_FileClear1;
import Eval.CL_FileDelete1;
import Eval.CL_FileRestoreCopy1;
import Eval.CL_FileSaveCopy1;
import Eval.CL_FileUnZip1;
import Eval.CL_FileUnZipWithPassword1;
import Eval.CL_FileZip1;
import Eval.CL_FileZipWithPassword1;

import Logs.CL_LogSave;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OS;
import Util.CL_OptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Does its work in run(); callers read the outcome through getResult and the busy state through
 * isRunning. Of the other CL_SaveBackupN classes, it only reads their STOP flags.
 */
public class CL_SaveBackup1 extends CL_SaveBackup implements CL_Constants {
	/**
	 * Every progress dialog, message, icon, menu and backups-dialog update goes through this
	 * controller.
	 */
	private CL_Controller m_controller = null;
	/**
	 * Id looked up in CL_Backups at the start of run; every other setting of the job comes from
	 * that record.
	 */
	private int			 m_iId              = 0;
	/**
	 * When true, run does not turn itself into a replace after a previous in-progress or failed
	 * status.
	 */
	private boolean	     m_bForce           = false;
	/**
	 * Replace mode empties or deletes the slot before writing and always advances the rotation on
	 * success. Besides the constructor, run itself can switch this on from the record's last
	 * statuses.
	 */
	private boolean	     m_bReplace         = false;
	/**
	 * When true, the record is never written back and the LASTBACKUPERROR parameter is left alone,
	 * so stored state stays as it was before the run.
	 */
	private boolean	     m_bExternSave      = false;
	/**
	 * Optional alternative destination. When not null, it stands in for the record's destination
	 * for this run only, and the dates written get a "**" mark.
	 */
	private String	     m_sPath           	= null;
	
	/**
	 * Outcome returned by getResult. It starts as ISOK and is set to ISFAIL by release or at the
	 * end of run.
	 */
	private int		 m_iResult          = ISOK;
	/**
	 * Index of the progress dialog this job drives; also passed to every CL_LogSave.write call.
	 */
	private int		 m_iProgress		= 0;
	/**
	 * True from the first line of run until either release or the end of run, just before the
	 * shutdown check.
	 */
	private boolean  m_isRunning		= false;
	/**
	 * When true, the job sets and frees the work icon, opens and closes log 0, and at the end may
	 * shut down, log out or reopen the backups dialog.
	 */
	private boolean  m_bLog			    = false;
	
	/**
	 * Shared by all instances. run clears it at the start, raises it at the start of the archive
	 * branch, and clears it again before copying into an extracted archive. It decides whether an
	 * existing archive is rebuilt and whether a plain save advances the slot.
	 */
	public static boolean m_hasOneNew = false;
	/**
	 * Shared stop request, read at the start of run and before most steps. Once set, the guarded
	 * steps are skipped and the run ends as a failure even if every step done so far succeeded.
	 */
	public static boolean STOP        = false;
	/**
	 * Value getResult reports for a completed, unstopped, fully successful run.
	 */
	public static int     ISOK        = 0;
	/**
	 * Value getResult reports after a stop, a failed step or any early exit.
	 */
	public static int     ISFAIL      = 1;
	
	// Constructor
	public CL_SaveBackup1(CL_Controller _controller, int _iProgress, int _iId, int _iIndex, int _iMax, boolean _bForce, boolean _bReplace, boolean _bExternSave, String _sPath, boolean _bLog)
	{
		// Only stores its arguments; nothing is read, checked or opened until run.
		m_controller    = _controller;
		m_iProgress		= _iProgress;
		m_iId			= _iId;
		m_bForce	    = _bForce;
		m_bReplace	    = _bReplace;
		m_bExternSave   = _bExternSave;
		m_sPath         = _sPath;
		m_bLog			= _bLog;
	}
	
	/**
	 * Does the whole job in one pass: set-up, loading and marking the record, existence checks,
	 * one copy or archive path, bookkeeping, the global error flag and the optional shutdown.
	 * Failures inside the copy paths do not throw here; they only clear bOK.
	 */
	@Override
	public void run()
	{
		// Set first, so isRunning reports the job as busy even while its record is still being
		// loaded.
		m_isRunning = true;
		if (m_bLog) m_controller.setIconWork();
		// This slot's switch-off and log-off options are shown with the application-wide shutdown
		// and logout flags. Their selection is read back only at the end, and only for a logged
		// run.
		m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible (true, CL_Application.m_bShutdown);
		m_controller.getProgressDlg(m_iProgress).setLogOffVisible    (true, CL_Application.m_bLogout);
		m_controller.setProgressWorking(m_iProgress, true);
		
		// Success flag for the whole job. Each step is written as call() && bOK, so the call
		// itself runs even when bOK is already false, and a single false keeps bOK false for the
		// rest of the run.
		boolean  bOK   = true;
		
		// RAZ
		CL_FileZip1				.reset();
		// The helper classes are reached only through static calls, so each is reset before this
		// job uses any of them.
		CL_FileZipWithPassword1 .reset();
		CL_FileUnZip1			.reset();
		CL_FileUnZipWithPassword1.reset();
		CL_FileSaveCopy1			.reset();
		// Cleared here so a value left by an earlier job cannot decide this job's rotation or
		// archive rebuild.
		m_hasOneNew = false;
		CL_FileRestoreCopy1		.reset();
		CL_FileClear1      		.reset();
		CL_FileDelete1     		.reset();
		// The progress counters are zeroed here; each branch below sets its own operation total,
		// from 1 to 7.
		m_controller.getProgressDlg(m_iProgress).setOperationCurrent(0);
		m_controller.getProgressDlg(m_iProgress).setOperationsMax   (0);
		m_controller.getProgressDlg(m_iProgress).setCurrent         (0);
		// A stop requested before the start ends the run before the record is loaded or any stored
		// value changes.
		if(STOP)
		{
			m_iResult = ISFAIL;  
			release();
			return;
		}
		// The global error flag is raised before any work and recomputed only at the very end. A
		// run that returns early therefore leaves it at "true".
		if(!m_bExternSave) CL_Parameters.set("LASTBACKUPERROR", "true");
		Date dStart = new Date();
		
		CL_BeanBackup bb = null;
		try 
		{
			// The record is looked up by id. If the lookup throws, the run ends with an error
			// message and nothing has been marked.
			bb = CL_Backups.getById(m_iId);    // récupération des paramètres de la sauvegarde
		}
		catch (Exception e1) 
		{
			m_controller.setMessageError((CL_Translations.translateByID( 56, CL_Application.m_sLang))+"BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL; 
			release();
			return;
		}
		try
		{
			// Log 0 is opened only for a logged run. A failure to open it ends the run through
			// release, with no message shown.
			if(m_bLog) CL_LogSave.open(0);
		}
		catch (Exception e1)
		{
			release();
			return;
		}
		// The header names the slot as <current>_<name>, with spaces in the name replaced by
		// underscores. For example, current 2 and name "My Docs" give "2_My_Docs".
		CL_LogSave.write(m_iProgress, "********** "+bb.getCurrent()+"_"+bb.getName().replace(" ", "_")+" **********", "", "", "");
		CL_LogSave.write(m_iProgress, "********** "+bb.getDesignation()+" **********", "", "", "");
		
		// Auto-replace applies only to an ordinary save that is neither forced nor external. If
		// either last status is "2" (never finished) or "3" (error), this run redoes the slot as a
		// replace. For example, save status "1" with replace status "3" sets m_bReplace.
		if(!m_bForce&&!m_bReplace&&!m_bExternSave)
			m_bReplace = bb.getReplaceFailLastExecution().equals("2") || bb.getReplaceFailLastExecution().equals("3") // Erreur 2 et 3
									  || bb.getSaveFailLastExecution	  ().equals("2") || bb.getSaveFailLastExecution	   ().equals("3");
		try 
		{
			// The chosen mode is marked "2" and stamped with the current time before any file is
			// touched. It is stored at once unless the save is external, so a run that dies leaves
			// "2", and the next ordinary run becomes a replace.
			if(m_bReplace)
			{
				bb.setReplaceFailLastExecution("2");  // Sauvegarde en cours
				bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			else 
			{
				bb.setSaveFailLastExecution   ("2");  // Sauvegarde en cours
				bb.setSaveDateLastExecution   	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
			}
			if(!m_bExternSave) CL_Backups.updateRecord(bb);
		} 
		catch (Exception e1) 
		{
			// Reached if marking or storing the record throws. The record may already hold "2" in
			// memory, but it is not stored again here.
			m_controller.setMessageError((CL_Translations.translateByID( 56, CL_Application.m_sLang))+"BACKUPS.XML");
			CL_Logs.addRecord(bb);
			m_iResult = ISFAIL; 
			release();
			return;
		}
		// Message names the slot as <current>_<name>, the same form used for the folder and
		// archive names. iCurrent keeps the copy written, as the rotation moves current on.
		int iCurrent = bb.getCurrent();
		// The start message text differs between replace and plain save.
		if(m_bReplace) m_controller.setMessage((CL_Translations.translateByID( 84, CL_Application.m_sLang))+" : "+bb.getCurrent()+"_"+bb.getName().replace(" ", "_"));
		else   		   m_controller.setMessage((CL_Translations.translateByID(120, CL_Application.m_sLang))+" : "+bb.getCurrent()+"_"+bb.getName().replace(" ", "_"));
		String sTempPath = null;
		// The record's own destination is kept in sTempPath and put back before the final store,
		// so the alternative path itself never reaches BACKUPS.XML.
		if(m_sPath != null)
		{
			sTempPath = bb.getDestination();
			bb.setDestination(m_sPath);
		}
		//************************************************* Vérifications **********************************************************************
		if(!(new File(bb.getSource()).exists()))
		{
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang)+" "+bb.getSource(), "", "", "");
			CL_OptionPane.showMessageDialog (m_controller, CL_AWT.createLabel ((CL_Translations.translateByID(89, CL_Application.m_sLang))+" ["+bb.getSource()+"]"), "EasyBackup", 1);
			if (!(new File(bb.getSource()).exists()))
			{
				CL_Logs.addRecord (bb);
				m_iResult   = ISFAIL;
				release();
				return;
			}
		}
		// The same check applies to the destination root. The slot folder or archive beneath it is
		// created later by the chosen branch.
		if(!(new File(bb.getDestination()).exists()))
		{ 
			CL_LogSave.write(m_iProgress, CL_Translations.translateByID(134, CL_Application.m_sLang)+" "+bb.getDestination(), "", "", "");
			CL_OptionPane.showMessageDialog (m_controller, CL_AWT.createLabel ((CL_Translations.translateByID(89, CL_Application.m_sLang))+" ["+bb.getDestination()+"]"), "EasyBackup", 1);
			if (!(new File(bb.getDestination()).exists()))
			{
				CL_Logs.addRecord (bb);
				m_iResult   = ISFAIL;
				release();
				return;
			}
		}

		// Without compression and without a password, the backup is a plain folder
		// destination/<current>_<name>. For example, destination D:\Bk, slot 2 and name "My Docs"
		// give D:\Bk\2_My_Docs.
		if(!bb.getCompressed()&&!bb.getProtected()) // pas de compression et pas de mot de passe
		{
			CL_LogSave.write(m_iProgress, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"));
			// A source that is not a directory and has a parent folder is copied alone into the
			// slot folder in three steps: remove the old copy, create the folder, copy.
			if (!new File(bb.getSource()).isDirectory()&&new File(bb.getSource()).getParent()!=null)
			{
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(3);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				
				// The old copy of the file in the slot is deleted only in replace mode or when
				// SaveEmptyDirectory is set. Otherwise the new copy goes over it, as
				// SaveOverwriteFiles allows.
				if((bb.getSaveEmptyDirectory() || m_bReplace) && (new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName()).exists()))
				{
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 61, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName() , "", "", "");
					bOK = CL_FileDelete1.deleteFile(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName())) && bOK;
				}
					
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);

				// Si la destination n'existe pas, je la crée
				if(bOK&&!STOP)
				{
					if(!(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()))
					{
						bOK = new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).mkdirs() && bOK;
					}		
				}
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				// The target is the slot folder plus the source file's own name. For example, a
				// source ending in report.txt lands at D:\Bk\2_My_Docs\report.txt.
				if(bOK&&!STOP)
					bOK = CL_FileSaveCopy1.copyFileSave			  (new File(bb.getSource()), new File (bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName()), bb.getSaveOverwriteFiles()) && bOK; 
			}
			
			else 
			{
				// A directory source, or a path with no parent, is copied in four steps: empty the
				// slot, create it, copy, then clean.
				m_controller.getProgressDlg(m_iProgress).setOperationsMax(4);
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
				if((bb.getSaveEmptyDirectory() || m_bReplace) && (new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()))
				{
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 35, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_") , "", "", "");
					// deleteAll receives the slot number and the record rather than a path. It
					// runs before mkdirs so the copy lands in an emptied folder.
					bOK = CL_FileDelete1.deleteAll(m_controller, bb.getCurrent(), bb) && bOK; 	// Suppression de l'ensemble de la sauvegarde					
				}	
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
				// Si la destination n'existe pas, je la crée
				if(bOK&&!STOP)
				{
					if(!(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()))
					{
						bOK = new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).mkdirs() && bOK;
					}		
				}				
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
				// The copy runs only if emptying and creating the slot folder both succeeded and
				// no stop is pending.
				if(bOK&&!STOP)
				{
					// With sub-directories the whole tree is copied and both file and folder
					// filters apply; otherwise only the top folder is copied, with the file
					// filters.
					if(bb.getSaveSubDirectories())
						bOK = CL_FileSaveCopy1.copyDirectorySaveAll (m_controller, bb, new File (bb.getSource()), new File (bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
					else	
						bOK = CL_FileSaveCopy1.copyOneDirectorySaveAll(m_controller, bb, new File (bb.getSource()), new File (bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
				}
				m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
				// Nettoyage - à la fin et non au début
				if(bOK&&!STOP&&(bb.getDeleteEmptyDirectories()||bb.getDeleteOldFiles()))
				{
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
					bOK = CL_FileClear1.clearAll(m_controller, bb, new File(bb.getSource()), new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
				}	
			}
			// Bookkeeping block. Any exception here, including a failed substring on Dates, ends
			// the run through the catch, with the record possibly changed in memory but not
			// stored.
			try
			{
				// The size stored for a folder backup comes from CL_FileSaveCopy1.getLenght, whose
				// class was reset at the start of run.
				bb.setLength	(CL_FileSaveCopy1.getLenght()); 
				// Duration is stored in whole seconds, truncated: for example, 65 500 ms elapsed
				// gives 65.
				bb.setTime	((new Date().getTime()-dStart.getTime())/1000);
				// Success needs both bOK and no stop. A stop therefore takes the failure branch
				// even when bOK is still true.
				if(bOK && !STOP)
				{
					// A successful replace sets both statuses to "1" and both dates to now, adds a
					// log record and always advances the slot, wrapping past Total. With Total 3,
					// slot 3 goes to 1 and slot 2 goes to 3.
					if(m_bReplace)
					{
						// Dates holds one entry per rotation slot, each opened by its bracketed
						// number, as "[1]<d1>[2]<d2>[3]". With current 2 the slice runs from "[2]"
						// to the end of "[3]" (its index plus the length of "[3]"). It
						// is swapped for "[2]<now>[3]", so the next marker survives. Both markers
						// must be present, or substring can throw and the catch below reports the
						// BACKUPS.XML error.
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						// The rebuilt slice keeps the next slot's marker at its end, so the entry
						// for the following slot still starts where it did.
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("1");                          // OK    2->1        ou   0,1,3 -> 1
						bb.setReplaceFailLastExecution ("1");                          // OK    2->1        ou   0,1,3 -> 1
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						CL_Logs.addRecord(bb);
						// Wraps back to slot 1 once current + 1 exceeds Total, so current stays
						// between 1 and Total.
						if(bb.getCurrent()+1>bb.getTotal()) 
							bb.setCurrent(1);
						else 
							bb.setCurrent(bb.getCurrent()+1);
					}
					else
					{
						// A successful plain save rewrites its Dates entry and save status. It
						// sets the replace status and date only when no replace date has ever been
						// stored, so the first save also counts as the first replace.
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("1");                          // OK    2->1        ou   0,1,3 -> 1
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						if(bb.getReplaceDateLastExecution().equals(""))
						{
							bb.setReplaceFailLastExecution ("1");                          // OK    2->1        ou   0,1,3 -> 1
							bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
						CL_Logs.addRecord(bb);
						// The slot advances only if m_hasOneNew is true. run cleared it at the
						// start and never sets it in this branch, so only a change made elsewhere
						// during the copy or clean steps moves the slot on.
						if(m_hasOneNew)
						{
							if(bb.getCurrent()+1>bb.getTotal())
								bb.setCurrent(1);
							else
								bb.setCurrent(bb.getCurrent()+1);
						}
					}
				}
				else
				{
					// On failure or stop, the slot's Dates entry still gets the current time, and
					// the status of the mode run becomes "3". current is not advanced, so the next
					// ordinary run retries the same slot as a replace.
					if(m_bReplace)
					{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("3");                          // Erreur    -> 3
						bb.setReplaceFailLastExecution ("3");                          // Erreur    -> 3
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
					}
					else
					{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("3");                          // Erreur    -> 3
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						if(bb.getReplaceDateLastExecution().equals(""))
						{
							bb.setReplaceFailLastExecution ("3");                              // Erreur    -> 3
							bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
					}
					// A single log record covers both failure cases.
					CL_Logs.addRecord(bb);
				}				
				// With an alternative path, the record's own destination is restored and "**" is
				// appended to each date this mode just wrote, turning "<date>" into "<date>**".
				if(sTempPath!=null)
				{
					bb.setDestination(sTempPath);
					if(m_bReplace) 
					{
						bb.setSaveDateLastExecution		(bb.getSaveDateLastExecution()		+"**");
						bb.setReplaceDateLastExecution (bb.getReplaceDateLastExecution()+"**");
					}
					else bb.setSaveDateLastExecution		(bb.getSaveDateLastExecution()		+"**");
				}
				// Only here is the finished record stored. An external save keeps all of these
				// changes in memory only.
				if(!m_bExternSave) CL_Backups.updateRecord(bb);
			}
			catch (Exception e1) 
			{
				// The same error path as the earlier record failures. The in-memory record is
				// logged, but nothing from this block is stored.
				m_controller.setMessageError((CL_Translations.translateByID( 56, CL_Application.m_sLang))+"BACKUPS.XML");
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL; 
				release();
				return;
			}
		}
		// Compression 
		else
		{
			// The archive path is the slot name plus the record's compression extension, placed in
			// the destination root. For example, D:\Bk\2_My_Docs followed by that extension.
			CL_LogSave.write(m_iProgress, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), "", "", bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension());
			// A new archive counts as new; the update of an existing one clears this before its copy
			m_hasOneNew = true;
			// For a file source there are three cases: rebuild (replace or SaveEmptyDirectory),
			// update an existing archive, or create a new one.
			if (!new File(bb.getSource()).isDirectory()&&new File(bb.getSource()).getParent()!=null)
			{
				// Rebuild in two steps: any existing archive is deleted, then a new one is written
				// holding only the source file. The file's parent folder is passed to initialize.
				if(bb.getSaveEmptyDirectory() || m_bReplace)
				{
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					if(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists())
					{
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 35, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), "", "", "");
						if(new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists()) bOK = CL_FileDelete1.deleteFile(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension())) && bOK;
					}
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					if(bOK&&!STOP)
					{
						if (bb.getProtected())
							 bOK = CL_FileZipWithPassword1.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
                    	else bOK = CL_FileZip1				    .initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
						// The file is added only after initialize. Its filters are passed along
						// even though only one path is given.
						if (bb.getProtected())
							 bOK = CL_FileZipWithPassword1.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
	                    else bOK = CL_FileZip1				    .addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
	                    // close sits to the left of && so it runs even when initialize or
	                    // addOneFile failed.
	                    if (bb.getProtected())
		                     bOK = CL_FileZipWithPassword1.close() && bOK;
		                else bOK = CL_FileZip1				  .close() && bOK;
					}
				}
				else if (new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists())
				{
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(6);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 75, CL_Application.m_sLang)+" "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
					// Any temp folder left from an earlier run is removed first, so the rebuilt
					// archive is made only from what is extracted and copied now.
					if(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()) bOK = CL_FileDelete1.deleteFile(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"))) && bOK;
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					if(bOK&&!STOP)
					{
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 74, CL_Application.m_sLang)+" "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
						// Extraction uses the password-aware class when the record is protected.
						// The same choice is made for every zip and unzip call below.
						if (bb.getProtected())
							 bOK = CL_FileUnZipWithPassword1.unzipFileAll(m_controller, bb, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), true, true) && bOK;
						else bOK = CL_FileUnZip1				 .unzipFileAll(m_controller, bb, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), true, true) && bOK;
						
						// The extractor is closed even when extraction failed, because the call
						// comes first in the && expression.
						if (bb.getProtected())
							 bOK = CL_FileUnZipWithPassword1.close() && bOK;
	                    else bOK = CL_FileUnZip1				   .close() && bOK;
					}
					// copier le dossier ou le fichier interne
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);
					if(bOK&&!STOP)
					{
						m_hasOneNew = false;
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 77, CL_Application.m_sLang)+" "+bb.getSource()+" -> "+new File(bb.getSource()).getName() , "", "", "");
						bOK = CL_FileSaveCopy1.copyFileSave(new File(bb.getSource()), new File (PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName()), bb.getSaveOverwriteFiles()) && bOK; 
					}						
					// The old archive is deleted and rebuilt only when m_hasOneNew is true at this
					// point. Nothing in run raises it after the clear above. When it is false, the
					// archive is left as it was, and a plain save does not advance the slot.
					if(m_hasOneNew)
					{
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
						// suppression de l'ancienne compression
						if(bOK&&!STOP)
						{
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 76, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension() , "", "", "");
							// Deleting the old archive must succeed before the new one is written
							// in its place.
							if(new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists()) bOK = CL_FileDelete1.deleteFile(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension())) && bOK;
						}
						// compression
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
						if(bOK&&!STOP)
						{
							// The new archive's root is the temp folder, and the one file inside
							// it is added.
							if (bb.getProtected())
								 bOK = CL_FileZipWithPassword1.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
	                        else bOK = CL_FileZip1					.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
							if (bb.getProtected())
								 bOK = CL_FileZipWithPassword1.addOneFile(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
	                        else bOK = CL_FileZip1				    .addOneFile(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+File.separator+new File(bb.getSource()).getName(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
			                 
			                if (bb.getProtected())
			                     bOK = CL_FileZipWithPassword1.close() && bOK;
                            else bOK = CL_FileZip1				  .close() && bOK;
						}
					}
					// Removing the temp folder is not guarded by bOK or STOP, so the extracted
					// copy is removed after failures and stops as well.
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
					CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 75, CL_Application.m_sLang)+" "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
					if(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()) bOK = CL_FileDelete1.deleteFile(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"))) && bOK;
				}
				else
				{
					// A new archive is written from the single file, as no archive exists yet;
					// this is one step.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					if (bb.getProtected())
						 bOK = CL_FileZipWithPassword1.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
                	else bOK = CL_FileZip1				    .initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), new File(bb.getSource()).getParent(), bb.getLevelCompression()) && bOK;
					if (bb.getProtected())
						 bOK = CL_FileZipWithPassword1.addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;
                    else bOK = CL_FileZip1				    .addOneFile(bb.getSource(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions()) && bOK;		
		                 
					if (bb.getProtected())
		                 bOK = CL_FileZipWithPassword1.close() && bOK;
	                else bOK = CL_FileZip1				  .close() && bOK;
				}
			}
			else 
			{
				// A directory source with an existing archive, when neither replace nor
				// SaveEmptyDirectory is set, is updated in seven steps through PATH_TEMP.
				// Otherwise a fresh archive is made if none exists, or the existing one is deleted
				// and rebuilt.
				if(bb.getSaveEmptyDirectory()==false&&m_bReplace==false&&new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists())
				{
					if(new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists())
					{
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(7);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 75, CL_Application.m_sLang)+" "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
						// Any earlier temp folder is cleared before extraction, as in the file
						// update.
						if(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()) bOK = CL_FileDelete1.deleteFile(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"))) && bOK;
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
						if(bOK&&!STOP)
						{
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 74, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), "", "", "");
							if (bb.getProtected())
								 bOK = CL_FileUnZipWithPassword1.unzipFileAll(m_controller, bb, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), true, true) && bOK;
							else bOK = CL_FileUnZip1				 .unzipFileAll(m_controller, bb, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), true, true) && bOK;
							
							if (bb.getProtected())
								 bOK = CL_FileUnZipWithPassword1.close() && bOK;
		                    else bOK = CL_FileUnZip1				   .close() && bOK;
						}
						// copier le dossier - les dossiers internes
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(3);						
						if(bOK&&!STOP)
						{
							m_hasOneNew = false;
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 77, CL_Application.m_sLang)+" "+bb.getSource()+" -> "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
							// The whole tree is copied into the temp folder regardless of
							// SaveSubDirectories; that option is applied only when zipping.
							bOK = CL_FileSaveCopy1.copyDirectorySaveAll (m_controller, bb, new File (bb.getSource()), new File (PATH_TEMP+File.separator+bb.getCurrent()+"_"+bb.getName().replace(" ", "_")), bb.getSaveOverwriteFiles(), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(4);
						// Nettoyage Vide  - à la fin et non au début
						if(bOK&&!STOP&&(bb.getDeleteEmptyDirectories()||bb.getDeleteOldFiles()))
						{
							CL_LogSave.write(m_iProgress, CL_Translations.translateByID(93, CL_Application.m_sLang)+" "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
							// Cleaning works on the extracted copy, checked against the source, so
							// its result is what gets zipped next.
							bOK = CL_FileClear1.clearAll(m_controller, bb, new File (bb.getSource()), new File (PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;						
						}
						// As with the file update, the archive is replaced only when m_hasOneNew
						// is true again after the copy and clean steps.
						if(m_hasOneNew)
						{	
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(5);
							// suppression de l'ancienne compression
							if(bOK&&!STOP)
							{
								CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 76, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension() , "", "", "");
								if(new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists()) bOK = CL_FileDelete1.deleteFile(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension())) && bOK;
							}
							m_controller.getProgressDlg(m_iProgress).setOperationCurrent(6);
							if(bOK&&!STOP)
							{
								if (bb.getProtected())
									 bOK = CL_FileZipWithPassword1.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
		                        else bOK = CL_FileZip1					.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), bb.getLevelCompression()) && bOK;
								// With SaveSubDirectories the whole temp tree is zipped; otherwise
								// only its top folder. Both calls take the file and folder
								// filters.
								if(bb.getSaveSubDirectories())
								{	
				                    if (bb.getProtected())
				                    	 bOK = CL_FileZipWithPassword1.zipDirectoryAll(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
		                            else bOK = CL_FileZip1				    .zipDirectoryAll(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
				                }
				                else 
				                {
				                	if(bb.getProtected())
				                		 bOK = CL_FileZipWithPassword1.zipOneDirectoryAll(new File (PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
				                	else bOK = CL_FileZip1               .zipOneDirectoryAll(new File (PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
				                }
				                
				                if (bb.getProtected())
				                     bOK = CL_FileZipWithPassword1.close() && bOK;
                                else bOK = CL_FileZip1				  .close() && bOK;
							}
						}
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(7);
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 75, CL_Application.m_sLang)+" "+PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"), "", "", "");
						// Temp folder removal runs whatever the outcome of the steps before it.
						if(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")).exists()) bOK = CL_FileDelete1.deleteFile(new File(PATH_TEMP+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_"))) && bOK;
					}
					else
					{
						// No archive yet: one step, built straight from the source directory,
						// which is also the path passed to initialize.
						m_controller.getProgressDlg(m_iProgress).setOperationsMax(1);
						m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
						if (bb.getProtected())
							 bOK = CL_FileZipWithPassword1.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
	                    else bOK = CL_FileZip1				    .initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
						if(bb.getSaveSubDirectories())
						{
							if (bb.getProtected())
								 bOK = CL_FileZipWithPassword1.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
	                        else bOK = CL_FileZip1					.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						}
						else 
	                    {
						 	if(bb.getProtected())
		                		 bOK = CL_FileZipWithPassword1.zipOneDirectoryAll(new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
	                        else bOK = CL_FileZip1               .zipOneDirectoryAll(new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;		                    
	                    }
		                if (bb.getProtected())
			                 bOK = CL_FileZipWithPassword1.close() && bOK;
		                else bOK = CL_FileZip1				  .close() && bOK;						
					}
				}
				else
				{
					// Rebuild in two steps: any existing archive is deleted, then a new one is
					// built straight from the source.
					m_controller.getProgressDlg(m_iProgress).setOperationsMax(2);
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(1);
					if(new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists())
					{
						CL_LogSave.write(m_iProgress, CL_Translations.translateByID( 35, CL_Application.m_sLang)+" "+bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), "", "", "");
						if(new File(bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).exists()) bOK = CL_FileDelete1.deleteFile(new File(bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension())) && bOK;
					}
					m_controller.getProgressDlg(m_iProgress).setOperationCurrent(2);
					if(bOK&&!STOP)
					{
						if (bb.getProtected())
							 bOK = CL_FileZipWithPassword1.initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
	                    else bOK = CL_FileZip1				    .initialize(m_controller, bb, m_bReplace, bb.getDestination()+File.separator+bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension(), bb.getSource(), bb.getLevelCompression()) && bOK;
						if(bb.getSaveSubDirectories())
						{
							if (bb.getProtected())
								 bOK = CL_FileZipWithPassword1.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
	                        else bOK = CL_FileZip1					.zipDirectoryAll(new File(bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
						}
						else 
	                    {
						 	if(bb.getProtected())
		                		 bOK = CL_FileZipWithPassword1.zipOneDirectoryAll(new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;
	                        else bOK = CL_FileZip1               .zipOneDirectoryAll(new File (bb.getSource()), bb.getSaveExcludes(), bb.getSaveExtensions(), bb.getSaveIncludes(), bb.getSaveIncludesExtensions(), bb.getSaveExcludesDossier(), bb.getSaveExtensionsDossier(), bb.getSaveIncludesDossier(), bb.getSaveIncludesExtensionsDossier()) && bOK;		                    
	                    }
	                    if (bb.getProtected())
		                     bOK = CL_FileZipWithPassword1.close() && bOK;
	                    else bOK = CL_FileZip1				  .close() && bOK;
					}
				}
			}
			try
			{
				// The stored length is the archive's size on disk. File.length returns 0 when the
				// file does not exist, for example after a failure before it was written.
				bb.setLength	(new File (bb.getDestination()+File.separator+ bb.getCurrent() +"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()).length());
				bb.setTime	((new Date().getTime()-dStart.getTime())/1000);
				// The same status, Dates and rotation rules apply as in the folder finish. Here
				// m_hasOneNew stays true for a new or rebuilt archive, so a plain save advances
				// the slot, while an update advances it only if the archive was rebuilt.
				if(bOK && !STOP)
				{
					
					if(m_bReplace)
					{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("1");                          // OK    2->1         ou   0,1,3 -> 1
						bb.setReplaceFailLastExecution ("1");                              // OK    2->1        ou   0,1,3 -> 1
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						CL_Logs.addRecord(bb);
						if(bb.getCurrent()+1>bb.getTotal()) 
							bb.setCurrent(1);
						else 
							bb.setCurrent(bb.getCurrent()+1);
					}
					else
					{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("1");                              // OK    2->1        ou   0,1,3 -> 1
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						if(bb.getReplaceDateLastExecution().equals(""))
						{
							bb.setReplaceFailLastExecution ("1");                          // OK    2->1        ou   0,1,3 -> 1
							bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
						CL_Logs.addRecord(bb);
						if(m_hasOneNew)
						{
							if(bb.getCurrent()+1>bb.getTotal())
								bb.setCurrent(1);
							else
								bb.setCurrent(bb.getCurrent()+1);
						}
					}					
				}
				else
				{
					if(m_bReplace)
					{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("3");                          // Erreur    -> 3
						bb.setReplaceFailLastExecution ("3");                         // Erreur    -> 3
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
					}
					else
					{
						String sPreviousDate = bb.getDates().substring(bb.getDates().indexOf("["+bb.getCurrent()+"]"), bb.getDates().indexOf("["+(bb.getCurrent()+1)+"]")+("["+(bb.getCurrent()+1)+"]").length());
						String sNextDate = "["+bb.getCurrent()+"]"+CL_Dateformat.getddMMyyyyHHmm().format(new Date())+"["+(bb.getCurrent()+1)+"]";
						bb.setDates(bb.getDates().replace(sPreviousDate, sNextDate));
						bb.setSaveFailLastExecution		("3");                               // Erreur    -> 3
						bb.setSaveDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						if(bb.getReplaceDateLastExecution().equals(""))
						{
							bb.setReplaceFailLastExecution ("3");                               // Erreur    -> 3
							bb.setReplaceDateLastExecution	(CL_Dateformat.getddMMyyyyHHmm().format(new Date()));
						}
					}
					CL_Logs.addRecord(bb);
				}				
				// Restores the record's destination and marks the dates with "**", as in the
				// folder finish.
				if(sTempPath!=null)
				{
					bb.setDestination(sTempPath);
					if(m_bReplace) 
					{
						bb.setSaveDateLastExecution		(bb.getSaveDateLastExecution()		+"**");
						bb.setReplaceDateLastExecution (bb.getReplaceDateLastExecution()+"**");
					}
					else bb.setSaveDateLastExecution		(bb.getSaveDateLastExecution()		+"**");
				}
				// The record is stored only if the save is not external; otherwise the changes
				// stay in memory.
				if(!m_bExternSave) CL_Backups.updateRecord(bb);
			}
			catch (Exception e1) 
			{
				m_controller.setMessageError((CL_Translations.translateByID( 56, CL_Application.m_sLang))+"BACKUPS.XML");
				CL_Logs.addRecord(bb);
				m_iResult = ISFAIL; 
				release();
				return;
			}	
		}
		// Progress is shown full and then held for 50 ms. An interrupted sleep is ignored.
		m_controller.getProgressDlg(m_iProgress).setCurrent(100);
		try{Thread.sleep(50);} catch(Exception e){}
		
		// The global error flag is recomputed from every record selectAll returns, counting only
		// selected ones. It becomes "true" if any of them has a status of "2" or "3". For example,
		// two selected records with save statuses "1" and "3" give "true".
		if(!m_bExternSave)
		{
			boolean isOnce = false;
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
			for(int i=0; i<al.size(); i++)	
			{	
				if(al.get(i).getSelected()) 
				{
					if(!isOnce)
					{
						if(al.get(i).getSaveFailLastExecution().equals("2")
						 ||al.get(i).getSaveFailLastExecution().equals("3")
						 ||al.get(i).getReplaceFailLastExecution().equals("2")
						 ||al.get(i).getReplaceFailLastExecution().equals("3"))
						{
							isOnce = true;
						}
					}
			    }
			}
			// Stored as the text "true" or "false", replacing the "true" set at the start of run.
			CL_Parameters.set("LASTBACKUPERROR", isOnce+"");
		}

		// A stop leaves bOK true, so it is tested here as well, as for the record status above.
		if (bOK && !STOP) m_iResult = ISOK;
		else 	  m_iResult = ISFAIL;
		// Log 0 is closed only when this run opened it.
		if(m_bLog) CL_LogSave.close(0);			 
		// Frees this job's progress slot for another job.
		m_controller.setProgressFree(m_iProgress);
		if(m_bLog) m_controller.setIconFree();
		if(m_bReplace) m_controller.setMessage((CL_Translations.translateByID(85, CL_Application.m_sLang))+" : "+iCurrent+"_"+bb.getName().replace(" ", "_"));
		else           m_controller.setMessage((CL_Translations.translateByID(25, CL_Application.m_sLang))+" : "+iCurrent+"_"+bb.getName().replace(" ", "_"));
		// Updates the menu item for this progress slot now that the job is finished.
		m_controller.setSaveMenuItem(m_iProgress);
		// Cleared before the shutdown check, which may end the process.
		m_isRunning = false;

		// si cela s'est bien exécuté, je vérifie s'il faut fermer ou non
		if(m_bLog)
		{
			// Shutdown or logout happens only after a logged run and only if none of the five
			// jobs' STOP flags is set. Dialogs 0 to 4 are checked for switch-off first, then for
			// log-off, and the first one selected ends the process with System.exit(0).
			if(!STOP&&!CL_SaveBackup2.STOP&&!CL_SaveBackup3.STOP&&!CL_SaveBackup4.STOP&&!CL_SaveBackup5.STOP) 
			{
				if (m_controller.getProgressDlg(0).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(1).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(2).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(3).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(4).isSwitchOffSelected()) {CL_OS.shutdown(m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(0).isLogOffSelected  ()) {CL_OS.Logout  (m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(1).isLogOffSelected  ()) {CL_OS.Logout  (m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(2).isLogOffSelected  ()) {CL_OS.Logout  (m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(3).isLogOffSelected  ()) {CL_OS.Logout  (m_controller); System.exit(0);}
				if (m_controller.getProgressDlg(4).isLogOffSelected  ()) {CL_OS.Logout  (m_controller); System.exit(0);}
			}
			// Reached only when no shutdown or logout took place. Reopens the backups dialog after
			// a logged run.
			m_controller.getBackupsDlg().showBackupsDlg();
		}
	}

	/**
	 * Ends an early return as the normal end does: the run fails, log 0 is closed and the icon
	 * freed for a single run, the progress slot is freed, and the job stops running.
	 */
	private void release()
	{
		// ISFAIL is set here before the inherited three-argument release runs with this job's
		// controller, slot and log flag.
		m_iResult = ISFAIL;
		release(m_controller, m_iProgress, m_bLog);
		m_isRunning = false;
	}

	/**
	 * Callers read this after run. It stays ISOK until release or the end of run changes it.
	 */
	@Override
	public int getResult() {
		return m_iResult;
	}

	/**
	 * True only while run is still working. Both release and the normal end clear it.
	 */
	@Override
	public boolean isRunning() {
		return m_isRunning;
	}
}
