/*
 * Runs stored backup jobs on background threads and spreads them over up to five worker slots,
 * each slot served by its own worker class, CL_SaveBackup1 to CL_SaveBackup5. Each nested Thread
 * subclass opens one log per configured thread and loads a backup list, either all backups or one
 * group, optionally keeping only selected entries. It walks that list and asks getProcess for the
 * lowest idle slot below the thread count, retrying the same entry once a second while no slot is
 * free. It then polls once a second until no worker is running, closes the logs and reports
 * success or failure through isAllOK. After updating the tooltip and dialog it may shut down or
 * log off the machine. recallSelectedBackups separately checks the selected backups' last results
 * and dates to decide whether they should run again.
 */
package Save;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogSave;

import Util.CL_Dateformat;
import Util.CL_OS;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds only static members and nested thread classes; implementing CL_Constants makes that
 * interface's constants usable here without qualification.
 */
public class CL_Save implements CL_Constants {
	/**
	 * Both result codes are public static and not final. isAllOK reads ISFAIL when it runs and
	 * compares it with each worker's getResult().
	 */
	public static int ISOK = 0;
	/**
	 * Only ISFAIL is ever compared in this class, so any other result value, ISOK included, counts
	 * as success.
	 */
	public static int ISFAIL = 1;

	/**
	 * Thread that saves every stored backup. Callers construct it and call start(), and all of the
	 * work below happens in run() on that new thread.
	 */
	public static class CL_SaveAllBackups extends Thread {
		private CL_Controller m_controller = null;
		/**
		 * When true, the replace run is selected. It is forwarded to every worker and decides
		 * which last-run tooltip is set at the end.
		 */
		private boolean m_bReplace = false;
		/**
		 * Forwarded unchanged to each worker; this class never reads it itself.
		 */
		private String m_sPath = null;

		public CL_SaveAllBackups(CL_Controller _controller, boolean _bReplace, String _sPath){
			this.m_controller = _controller;
			this.m_bReplace = _bReplace;
			this.m_sPath = _sPath;
		}

		public void run(){
			// Marks the application busy first. Both the early return after a log failure and the
			// normal end call setIconFree to undo this.
			m_controller.setIconWork();

			// Opens one log per configured thread, indexes 0 up to getThreads() minus 1, matching
			// the slot indexes getProcess can hand out. With three threads, logs 0, 1 and 2 are
			// opened.
			try {
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.open(i);
			}
			catch(Exception e){
				// On any open failure, every index in the range is closed, whether or not its open
				// succeeded. Message 23 is then shown and run ends without starting a single
				// backup.
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.close(i);

				// Message ID 23 is the failure text and ID 25 the success text. This class appends
				// " (X)" to both.
				m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
				m_controller.setIconFree();
				return;
			}

			// get all backups
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();

			// One slot per loaded backup, in list order. A slot stays null until its backup's
			// worker is created, and getProcess, the wait loop and isAllOK all skip null slots.
			CL_SaveBackup[] oBackups = new CL_SaveBackup[al.size()];

			// run all backups
			for(int i = 0; i < al.size(); i++) {
				// First visit to an entry: ask for a free slot index. On success the matching
				// worker class is built and started. Otherwise i-- makes the loop's i++ land on
				// the same entry again after the one-second pause.
				if(oBackups[i] == null) {
					// Example with three backups and getThreads() = 2: entry 0 gets index 0
					// (CL_SaveBackup1) and entry 1 gets index 1 (CL_SaveBackup2). Entry 2 gets -1
					// while both run, is retried each second until either finishes, and then takes
					// the freed index.
					int iProcess = CL_Save.getProcess(m_controller, oBackups); 

					if(iProcess > -1) {
						// The index picks the worker class, from 0 for CL_SaveBackup1 up to 4 for
						// CL_SaveBackup5, and the same index is passed as the second argument.
						// getProcess depends on this one-to-one mapping because it decides which
						// indexes are busy from each worker's class.
						if (iProcess==0)
							oBackups[i] = new CL_SaveBackup1(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									false,
									m_sPath,
									false);

						if (iProcess==1)
							oBackups[i] = new CL_SaveBackup2(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									false,
									m_sPath,
									false);

						if (iProcess==2)
							oBackups[i] = new CL_SaveBackup3(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									false,
									m_sPath,
									false);

						if (iProcess==3)
							oBackups[i] = new CL_SaveBackup4(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									false,
									m_sPath,
									false);

						// getProcess never returns more than 4, so exactly one of these five
						// branches fills the slot before start() is called below.
						if (iProcess==4)
							oBackups[i] = new CL_SaveBackup5(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									false,
									m_sPath,
									false);

						// The worker is started and not waited for here, so up to getThreads()
						// workers, and never more than five, run at once.
						oBackups[i].start();
					}
					else
						i--;
				}
				else {
					// A slot that already holds a worker is refilled only after that worker
					// reports it is no longer running. A new worker for the same backup id is then
					// chosen and started the same way.
					if(oBackups[i].isRunning() == false){
						int iProcess = CL_Save.getProcess(m_controller, oBackups);

						if(iProcess > -1) {
							if (iProcess==0)
								oBackups[i] = new CL_SaveBackup1(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==1)
								oBackups[i] = new CL_SaveBackup2(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==2)
								oBackups[i] = new CL_SaveBackup3(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==3)
								oBackups[i] = new CL_SaveBackup4(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==4)
								oBackups[i] = new CL_SaveBackup5(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							oBackups[i].start();
						}
						else
							i--;
					}
				}

				// The pause follows every iteration, retries included. Dispatch therefore starts
				// at most one worker per second, and a waiting entry polls getProcess once a
				// second. An interrupt only cuts the pause short, because the exception is
				// ignored.
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// wait, until all backups have finished
			boolean isWaiting = true;

			// Polls once a second. A pass that finds no running worker ends the loop, but the
			// sleep below still runs once more, so even an empty backup list costs one second
			// here.
			while (isWaiting) {
				// Set as soon as at least one worker is still running, not only when all of them
				// are.
				boolean isAllRunning = false;

				// Each non-null slot holds one of the five worker classes created above, and
				// isRunning is called through that concrete class.
				for (int i = 0; i < oBackups.length; i++) {
					if (oBackups[i]!=null) {
						if (oBackups[i] instanceof CL_SaveBackup1)
							if(((CL_SaveBackup1) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup2)
							if(((CL_SaveBackup2) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup3)
							if(((CL_SaveBackup3) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup4)
							if(((CL_SaveBackup4) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup5)
							if(((CL_SaveBackup5) oBackups[i]).isRunning()) isAllRunning = true;
					}
				}

				if (isAllRunning == false) isWaiting = false;

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// Closed only after the wait loop has seen every worker stop. getThreads() is read
			// again here, so if it changed during the run, the closed range differs from the
			// opened one.
			for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
				CL_LogSave.close(i);

			// set message
			if(isAllOK(oBackups) == false) m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
			else m_controller.setMessage( CL_Translations.translateByID(25, CL_Application.m_sLang) + " (X)");

			// set tooltip
			if(m_bReplace == true)
				m_controller.setToolTipLastReplace();
			else
				m_controller.setToolTipLastSave();

			// The icon is freed after the result message and tooltip are set, and before the
			// dialog refresh and any shutdown or log-off.
			m_controller.setIconFree();

			// refresh GUI
			m_controller.getBackupsDlg().showBackupsDlg();

			// switch off or log off
			if(CL_SaveBackup1.STOP == false &&
					CL_SaveBackup2.STOP == false &&
					CL_SaveBackup3.STOP == false &&
					CL_SaveBackup4.STOP == false &&
					CL_SaveBackup5.STOP == false)
			{
				// Reached only when none of the five worker classes has its static STOP flag set.
				// All five switch-off checks come before any log-off check, so switch-off wins
				// when both are ticked. System.exit(0) ends the process at the first match, so the
				// later checks never run.
				if (m_controller.getProgressDlg(0).isSwitchOffSelected()) {
					// Progress dialogs 0 to 4 are all consulted, whatever number of threads was
					// configured for this run.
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
				// Log-off is considered only after all five switch-off boxes were found unticked.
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

		}
	}

	/**
	 * Same flow as CL_SaveAllBackups with three differences. The list comes from
	 * CL_Backups.selectAllByGroup for one group, the extern-save flag is forwarded to every worker
	 * instead of false, and its messages carry no " (X)" suffix.
	 */
	public static class CL_SaveAllBackupsByGroup extends Thread {
		private CL_Controller m_controller = null;
		private String m_sGroup = null;
		private boolean m_bReplace = false;
		/**
		 * Forwarded as the eighth constructor argument of every worker; CL_SaveAllBackups always
		 * passes false there.
		 */
		private boolean m_bExternSave = false;
		private String m_sPath = null;

		public CL_SaveAllBackupsByGroup(CL_Controller _controller, String _sGroup, boolean _bReplace, boolean _bExternSave, String _sPath){
			this.m_controller = _controller;
			this.m_sGroup = _sGroup;
			this.m_bReplace = _bReplace;
			this.m_bExternSave = _bExternSave;
			this.m_sPath = _sPath;
		}

		public void run(){
			m_controller.setIconWork();

			try {
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.open(i);
			}
			catch(Exception e){
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.close(i);

				m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang));
				m_controller.setIconFree();
				return;
			}

			// get all backups of the group
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAllByGroup(m_sGroup);

			// If the group yields no backups, this array is empty and dispatch is skipped. After
			// one wait pass and its one-second sleep, isAllOK returns true and the run reports
			// success.
			CL_SaveBackup[] oBackups = new CL_SaveBackup[al.size()];

			// run all backups
			for(int i = 0; i < al.size(); i++) {
				if(oBackups[i] == null) {
					int iProcess = CL_Save.getProcess(m_controller, oBackups); 

					if(iProcess > -1) {
						// Every branch forwards m_bExternSave, so all workers of one group run
						// share the same extern setting.
						if (iProcess==0)
							oBackups[i] = new CL_SaveBackup1(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									m_bExternSave,
									m_sPath,
									false);

						if (iProcess==1)
							oBackups[i] = new CL_SaveBackup2(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									m_bExternSave,
									m_sPath,
									false);

						if (iProcess==2)
							oBackups[i] = new CL_SaveBackup3(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									m_bExternSave,
									m_sPath,
									false);

						if (iProcess==3)
							oBackups[i] = new CL_SaveBackup4(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									m_bExternSave,
									m_sPath,
									false);

						if (iProcess==4)
							oBackups[i] = new CL_SaveBackup5(	m_controller,
									iProcess,
									al.get(i).getId(),
									1,
									1,
									false,
									m_bReplace,
									m_bExternSave,
									m_sPath,
									false);

						// Reached only with iProcess between 0 and 4, so one branch above has
						// always filled the slot.
						oBackups[i].start();
					}
					else
						i--;
				}
				else {
					if(oBackups[i].isRunning() == false){
						int iProcess = CL_Save.getProcess(m_controller, oBackups);

						if(iProcess > -1) {
							if (iProcess==0)
								oBackups[i] = new CL_SaveBackup1(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==1)
								oBackups[i] = new CL_SaveBackup2(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==2)
								oBackups[i] = new CL_SaveBackup3(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==3)
								oBackups[i] = new CL_SaveBackup4(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==4)
								oBackups[i] = new CL_SaveBackup5(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							oBackups[i].start();
						}
						else
							i--;
					}
				}

				// One pause per entry means a group of five backups takes at least five seconds to
				// dispatch, even when enough threads are free.
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// wait, until all backups have finished
			boolean isWaiting = true;

			// Results are not checked until this loop ends, so isAllOK only sees workers that have
			// stopped running.
			while (isWaiting) {
				boolean isAllRunning = false;

				for (int i = 0; i < oBackups.length; i++) {
					if (oBackups[i]!=null) {
						if (oBackups[i] instanceof CL_SaveBackup1)
							if(((CL_SaveBackup1) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup2)
							if(((CL_SaveBackup2) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup3)
							if(((CL_SaveBackup3) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup4)
							if(((CL_SaveBackup4) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup5)
							if(((CL_SaveBackup5) oBackups[i]).isRunning()) isAllRunning = true;
					}
				}

				if (isAllRunning == false) isWaiting = false;

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
				CL_LogSave.close(i);

			// set message
			if(isAllOK(oBackups) == false) m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang));
			else m_controller.setMessage( CL_Translations.translateByID(25, CL_Application.m_sLang));

			// set tooltip
			if(m_bReplace == true)
				m_controller.setToolTipLastReplace();
			else
				m_controller.setToolTipLastSave();

			m_controller.setIconFree();

			// refresh GUI
			m_controller.getBackupsDlg().showBackupsDlg();

			// switch off or log off
			if(CL_SaveBackup1.STOP == false &&
					CL_SaveBackup2.STOP == false &&
					CL_SaveBackup3.STOP == false &&
					CL_SaveBackup4.STOP == false &&
					CL_SaveBackup5.STOP == false)
			{
				// Power actions follow the same rule as in CL_SaveAllBackups: they are skipped
				// entirely if any STOP flag is set, and switch-off is tested on every dialog
				// before log-off.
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

		}
	}

	/**
	 * Works like CL_SaveAllBackups over the full list, but only entries whose getSelected() is
	 * true get a worker. Unselected entries keep a null slot, which getProcess, the wait loop and
	 * isAllOK all ignore.
	 */
	public static class CL_SaveSelectedBackups extends Thread {
		private CL_Controller m_controller = null;
		private boolean m_bReplace = false;
		private String m_sPath = null;

		public CL_SaveSelectedBackups(CL_Controller _controller, boolean _bReplace, String _sPath){
			this.m_controller = _controller;
			this.m_bReplace = _bReplace;
			this.m_sPath = _sPath;
		}

		public void run(){
			m_controller.setIconWork();

			try {
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.open(i);
			}
			catch(Exception e){
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.close(i);

				m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
				m_controller.setIconFree();
				return;
			}

			// get all backups
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();

			CL_SaveBackup[] oBackups = new CL_SaveBackup[al.size()];

			// run the selected backups
			for(int i = 0; i < al.size(); i++) {
				// The one-second pause sits outside this test, so unselected entries still cost a
				// second each. With ten backups of which two are selected, dispatch takes at least
				// ten seconds.
				if(al.get(i).getSelected()) {
					if(oBackups[i] == null) {
						// A -1 answer leads to i-- only inside this selected branch, so a retry
						// always repeats a selected entry.
						int iProcess = CL_Save.getProcess(m_controller, oBackups); 

						if(iProcess > -1) {
							if (iProcess==0)
								oBackups[i] = new CL_SaveBackup1(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==1)
								oBackups[i] = new CL_SaveBackup2(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==2)
								oBackups[i] = new CL_SaveBackup3(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==3)
								oBackups[i] = new CL_SaveBackup4(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==4)
								oBackups[i] = new CL_SaveBackup5(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							oBackups[i].start();
						}
						else
							i--;
					}
					else {
						// Selected entry whose slot is already filled: a new worker starts only
						// once the previous one has stopped.
						if(oBackups[i].isRunning() == false){
							int iProcess = CL_Save.getProcess(m_controller, oBackups);

							if(iProcess > -1) {
								if (iProcess==0)
									oBackups[i] = new CL_SaveBackup1(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==1)
									oBackups[i] = new CL_SaveBackup2(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==2)
									oBackups[i] = new CL_SaveBackup3(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==3)
									oBackups[i] = new CL_SaveBackup4(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==4)
									oBackups[i] = new CL_SaveBackup5(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								oBackups[i].start();
							}
							else
								i--;
						}
					}
				}

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// wait, until all backups have finished
			boolean isWaiting = true;

			// With no selected backups every slot is null, so the first pass finds nothing
			// running. The run then ends as a success after a single one-second pause.
			while (isWaiting) {
				boolean isAllRunning = false;

				for (int i = 0; i < oBackups.length; i++) {
					if (oBackups[i]!=null) {
						if (oBackups[i] instanceof CL_SaveBackup1)
							if(((CL_SaveBackup1) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup2)
							if(((CL_SaveBackup2) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup3)
							if(((CL_SaveBackup3) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup4)
							if(((CL_SaveBackup4) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup5)
							if(((CL_SaveBackup5) oBackups[i]).isRunning()) isAllRunning = true;
					}
				}

				if (isAllRunning == false) isWaiting = false;

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// The same index range as the opening loop is closed, re-reading the thread count from
			// the backups dialog.
			for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
				CL_LogSave.close(i);

			// set message
			if(isAllOK(oBackups) == false) m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
			else m_controller.setMessage( CL_Translations.translateByID(25, CL_Application.m_sLang) + " (X)");

			// set tooltip
			if(m_bReplace == true)
				m_controller.setToolTipLastReplace();
			else
				m_controller.setToolTipLastSave();

			m_controller.setIconFree();

			// refresh GUI
			m_controller.getBackupsDlg().showBackupsDlg();

			// switch off or log off
			if(CL_SaveBackup1.STOP == false &&
					CL_SaveBackup2.STOP == false &&
					CL_SaveBackup3.STOP == false &&
					CL_SaveBackup4.STOP == false &&
					CL_SaveBackup5.STOP == false)
			{
				// Shutdown or log-off is triggered only when no worker class has STOP set. Each
				// check ends the process with System.exit(0) on its first match.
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

		}
	}

	/**
	 * Combines the group list of CL_SaveAllBackupsByGroup with the selection filter of
	 * CL_SaveSelectedBackups. It forwards m_bExternSave to each worker and appends " (X)" to its
	 * messages.
	 */
	public static class CL_SaveSelectedBackupsByGroup extends Thread {
		private CL_Controller m_controller = null;
		private String m_sGroup = null;
		private boolean m_bReplace = false;
		/**
		 * Passed to every worker of this run as the eighth constructor argument.
		 */
		private boolean m_bExternSave = false;
		private String m_sPath = null;

		public CL_SaveSelectedBackupsByGroup(CL_Controller _controller, String _sGroup, boolean _bReplace, boolean _bExternSave, String _sPath){
			this.m_controller = _controller;
			this.m_sGroup = _sGroup;
			this.m_bReplace = _bReplace;
			this.m_bExternSave = _bExternSave;
			this.m_sPath = _sPath;
		}

		public void run(){
			m_controller.setIconWork();

			try {
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.open(i);
			}
			catch(Exception e){
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.close(i);

				m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
				m_controller.setIconFree();
				return;
			}

			// get all backups of the group
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAllByGroup(m_sGroup);

			// Index i refers to the same entry in the group list and in this array, so
			// al.get(i).getId() always names the backup that slot i runs.
			CL_SaveBackup[] oBackups = new CL_SaveBackup[al.size()];

			// run the selected backups
			for(int i = 0; i < al.size(); i++) {
				// Unselected group members are skipped but still pay the one-second pause below.
				if(al.get(i).getSelected()) {
					if(oBackups[i] == null) {
						int iProcess = CL_Save.getProcess(m_controller, oBackups); 

						if(iProcess > -1) {
							if (iProcess==0)
								oBackups[i] = new CL_SaveBackup1(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==1)
								oBackups[i] = new CL_SaveBackup2(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==2)
								oBackups[i] = new CL_SaveBackup3(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==3)
								oBackups[i] = new CL_SaveBackup4(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							if (iProcess==4)
								oBackups[i] = new CL_SaveBackup5(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										m_bExternSave,
										m_sPath,
										false);

							oBackups[i].start();
						}
						else
							i--;
					}
					else {
						// An existing worker for this entry must report it is no longer running
						// before a slot is claimed again.
						if(oBackups[i].isRunning() == false){
							int iProcess = CL_Save.getProcess(m_controller, oBackups);

							if(iProcess > -1) {
								if (iProcess==0)
									oBackups[i] = new CL_SaveBackup1(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											m_bExternSave,
											m_sPath,
											false);

								if (iProcess==1)
									oBackups[i] = new CL_SaveBackup2(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											m_bExternSave,
											m_sPath,
											false);

								if (iProcess==2)
									oBackups[i] = new CL_SaveBackup3(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											m_bExternSave,
											m_sPath,
											false);

								if (iProcess==3)
									oBackups[i] = new CL_SaveBackup4(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											m_bExternSave,
											m_sPath,
											false);

								if (iProcess==4)
									oBackups[i] = new CL_SaveBackup5(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											m_bExternSave,
											m_sPath,
											false);

								oBackups[i].start();
							}
							else
								i--;
						}
					}
				}

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// wait, until all backups have finished
			boolean isWaiting = true;

			// Ends on the first pass that finds every filled slot stopped; null slots from
			// unselected entries never hold it open.
			while (isWaiting) {
				boolean isAllRunning = false;

				for (int i = 0; i < oBackups.length; i++) {
					if (oBackups[i]!=null) {
						if (oBackups[i] instanceof CL_SaveBackup1)
							if(((CL_SaveBackup1) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup2)
							if(((CL_SaveBackup2) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup3)
							if(((CL_SaveBackup3) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup4)
							if(((CL_SaveBackup4) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup5)
							if(((CL_SaveBackup5) oBackups[i]).isRunning()) isAllRunning = true;
					}
				}

				if (isAllRunning == false) isWaiting = false;

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
				CL_LogSave.close(i);

			// set message
			if(isAllOK(oBackups) == false) m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
			else m_controller.setMessage( CL_Translations.translateByID(25, CL_Application.m_sLang) + " (X)");

			// set tooltip
			if(m_bReplace == true)
				m_controller.setToolTipLastReplace();
			else
				m_controller.setToolTipLastSave();

			// Freed before the dialog refresh, so the busy icon is gone even if the run then exits
			// through shutdown or log-off.
			m_controller.setIconFree();

			// refresh GUI
			m_controller.getBackupsDlg().showBackupsDlg();

			// switch off or log off
			if(CL_SaveBackup1.STOP == false &&
					CL_SaveBackup2.STOP == false &&
					CL_SaveBackup3.STOP == false &&
					CL_SaveBackup4.STOP == false &&
					CL_SaveBackup5.STOP == false)
			{
				// The ten checks run in fixed order: switch-off on dialogs 0 to 4, then log-off on
				// dialogs 0 to 4.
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

		}
	}

	/**
	 * Same as CL_SaveSelectedBackupsByGroup except that it has no extern flag. Every worker gets
	 * false as the eighth argument, as in CL_SaveAllBackups.
	 */
	public static class CL_SaveSelectedBackupsByGroup2 extends Thread {
		private CL_Controller m_controller = null;
		private String m_sGroup = null;
		private boolean m_bReplace = false;
		private String m_sPath = null;

		public CL_SaveSelectedBackupsByGroup2(CL_Controller _controller, String _sGroup, boolean _bReplace, String _sPath){
			this.m_controller = _controller;
			this.m_sGroup = _sGroup;
			this.m_bReplace = _bReplace;
			this.m_sPath = _sPath;
		}

		public void run(){
			m_controller.setIconWork();

			try {
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.open(i);
			}
			catch(Exception e){
				for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
					CL_LogSave.close(i);

				m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
				m_controller.setIconFree();
				return;
			}

			// get all backups of the group
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAllByGroup(m_sGroup);

			CL_SaveBackup[] oBackups = new CL_SaveBackup[al.size()];

			// run the selected backups
			for(int i = 0; i < al.size(); i++) {
				// Only selected members of the group are dispatched; the rest leave null slots
				// behind.
				if(al.get(i).getSelected()) {
					if(oBackups[i] == null) {
						int iProcess = CL_Save.getProcess(m_controller, oBackups); 

						if(iProcess > -1) {
							if (iProcess==0)
								oBackups[i] = new CL_SaveBackup1(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==1)
								oBackups[i] = new CL_SaveBackup2(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==2)
								oBackups[i] = new CL_SaveBackup3(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==3)
								oBackups[i] = new CL_SaveBackup4(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							if (iProcess==4)
								oBackups[i] = new CL_SaveBackup5(	m_controller,
										iProcess,
										al.get(i).getId(),
										1,
										1,
										false,
										m_bReplace,
										false,
										m_sPath,
										false);

							oBackups[i].start();
						}
						else
							i--;
					}
					else {
						// A filled slot is reused only after its worker stops. getProcess is then
						// asked again, because the freed index may already have gone to another
						// entry.
						if(oBackups[i].isRunning() == false){
							int iProcess = CL_Save.getProcess(m_controller, oBackups);

							if(iProcess > -1) {
								if (iProcess==0)
									oBackups[i] = new CL_SaveBackup1(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==1)
									oBackups[i] = new CL_SaveBackup2(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==2)
									oBackups[i] = new CL_SaveBackup3(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==3)
									oBackups[i] = new CL_SaveBackup4(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								if (iProcess==4)
									oBackups[i] = new CL_SaveBackup5(	m_controller,
											iProcess,
											al.get(i).getId(),
											1,
											1,
											false,
											m_bReplace,
											false,
											m_sPath,
											false);

								oBackups[i].start();
							}
							else
								i--;
						}
					}
				}

				// The pause runs for selected and unselected entries alike, so dispatch time grows
				// with the size of the group, not with the number selected.
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// wait, until all backups have finished
			boolean isWaiting = true;

			// Waits until every started worker has stopped before logs are closed and results
			// read.
			while (isWaiting) {
				boolean isAllRunning = false;

				for (int i = 0; i < oBackups.length; i++) {
					if (oBackups[i]!=null) {
						if (oBackups[i] instanceof CL_SaveBackup1)
							if(((CL_SaveBackup1) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup2)
							if(((CL_SaveBackup2) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup3)
							if(((CL_SaveBackup3) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup4)
							if(((CL_SaveBackup4) oBackups[i]).isRunning()) isAllRunning = true;
						if (oBackups[i] instanceof CL_SaveBackup5)
							if(((CL_SaveBackup5) oBackups[i]).isRunning()) isAllRunning = true;
					}
				}

				if (isAllRunning == false) isWaiting = false;

				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
			}

			// Logs are closed for every index opened at the start, including indexes no worker
			// used.
			for(int i = 0; i < m_controller.getBackupsDlg().getThreads(); i++)
				CL_LogSave.close(i);

			// set message
			if(isAllOK(oBackups) == false) m_controller.setMessageError( CL_Translations.translateByID(23, CL_Application.m_sLang) + " (X)");
			else m_controller.setMessage( CL_Translations.translateByID(25, CL_Application.m_sLang) + " (X)");

			// set tooltip
			if(m_bReplace == true)
				m_controller.setToolTipLastReplace();
			else
				m_controller.setToolTipLastSave();

			// The icon is freed whatever the outcome; the error or success message has already
			// been shown.
			m_controller.setIconFree();

			// refresh GUI
			m_controller.getBackupsDlg().showBackupsDlg();

			// switch off or log off
			if(CL_SaveBackup1.STOP == false &&
					CL_SaveBackup2.STOP == false &&
					CL_SaveBackup3.STOP == false &&
					CL_SaveBackup4.STOP == false &&
					CL_SaveBackup5.STOP == false)
			{
				// Any ticked switch-off box on progress dialogs 0 to 4 shuts down and exits,
				// provided no STOP flag is set.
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
				// Reached only when no switch-off box was ticked; the first ticked log-off box
				// logs out and exits.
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

		}
	}

	// CHECK RESULT OF BACKUPS
	private static boolean isAllOK(CL_SaveBackup[] _oBackups){
		// Returns false at the first worker whose getResult() equals ISFAIL. Null slots, such as
		// unselected or never-dispatched entries, are skipped, and every other result value counts
		// as success, so an empty array yields true.
		for(int i = 0; i < _oBackups.length; i++) {
			if(_oBackups[i] != null) {
				if(_oBackups[i] instanceof CL_SaveBackup1)
					if(((CL_SaveBackup1) _oBackups[i]).getResult() == ISFAIL)  return false;
				if(_oBackups[i] instanceof CL_SaveBackup2)
					if(((CL_SaveBackup2) _oBackups[i]).getResult() == ISFAIL)  return false;
				if(_oBackups[i] instanceof CL_SaveBackup3)
					if(((CL_SaveBackup3) _oBackups[i]).getResult() == ISFAIL)  return false;
				if(_oBackups[i] instanceof CL_SaveBackup4)
					if(((CL_SaveBackup4) _oBackups[i]).getResult() == ISFAIL)  return false;
				if(_oBackups[i] instanceof CL_SaveBackup5)
					if(((CL_SaveBackup5) _oBackups[i]).getResult() == ISFAIL)  return false;
			}
		}

		// Reached only when no worker reported ISFAIL.
		return true;
	}

	// GET ONE FREE PROCESS
	private static int getProcess(CL_Controller _controller, CL_SaveBackup[] _oBackups) {
		// One busy flag per worker class, indexed like the slot numbers 0 to 4 that the dispatch
		// loops use.
		boolean isBackupsRunning[] = new boolean[5];

		for (int i = 0; i < isBackupsRunning.length; i++) isBackupsRunning[i] = false;

		// An index is marked busy when any worker of the matching class is still running. Finished
		// workers left in the array do not block their index.
		for (int i = 0; i < _oBackups.length; i++) {
			if (_oBackups[i]!=null) {
				if (_oBackups[i] instanceof CL_SaveBackup1)
					if(((CL_SaveBackup1) _oBackups[i]).isRunning()) isBackupsRunning[0] = true;
				if (_oBackups[i] instanceof CL_SaveBackup2)
					if(((CL_SaveBackup2) _oBackups[i]).isRunning()) isBackupsRunning[1] = true;
				if (_oBackups[i] instanceof CL_SaveBackup3)
					if(((CL_SaveBackup3) _oBackups[i]).isRunning()) isBackupsRunning[2] = true;
				if (_oBackups[i] instanceof CL_SaveBackup4)
					if(((CL_SaveBackup4) _oBackups[i]).isRunning()) isBackupsRunning[3] = true;
				if (_oBackups[i] instanceof CL_SaveBackup5)
					if(((CL_SaveBackup5) _oBackups[i]).isRunning()) isBackupsRunning[4] = true;
			}
		}

		// Returns the lowest index that is idle and below getThreads(). Example: getThreads() = 3
		// with CL_SaveBackup1 and CL_SaveBackup3 running gives flags true, false, true, so 1 is
		// returned. With getThreads() = 1 and CL_SaveBackup1 running, every test fails.
		if((isBackupsRunning[0] == false) && (_controller.getBackupsDlg().getThreads() > 0)) return 0;
		if((isBackupsRunning[1] == false) && (_controller.getBackupsDlg().getThreads() > 1)) return 1;
		if((isBackupsRunning[2] == false) && (_controller.getBackupsDlg().getThreads() > 2)) return 2;
		if((isBackupsRunning[3] == false) && (_controller.getBackupsDlg().getThreads() > 3)) return 3;
		if((isBackupsRunning[4] == false) && (_controller.getBackupsDlg().getThreads() > 4)) return 4;
		// -1 means every permitted index is busy, and callers retry the same entry after their
		// one-second pause. A thread count above five still allows only indexes 0 to 4.
		return -1;
	}

	// DECIDES WHETHER THE SELECTED BACKUPS NEED TO BE RUN AGAIN
	public static boolean recallSelectedBackups() {
		// Reads every stored backup, not a group. Returns true as soon as one selected backup
		// meets any of the checks below; unselected backups are never examined.
		ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
		for (int i = 0; i < al.size(); i++) {		
			if (al.get(i).getSelected()) {
				try {
					// A save or replace fail marker of "2" or "3" on the last execution forces a
					// rerun. Other marker values fall through to the date checks.
					if (al.get(i).getSaveFailLastExecution().equals("2") || al.get(i).getSaveFailLastExecution().equals("3") ||
							al.get(i).getReplaceFailLastExecution().equals("2") || al.get(i).getReplaceFailLastExecution().equals("3"))
						return true;
					// An empty stored date for either the save or the replace run forces a rerun
					// before any date parsing is tried.
					if (al.get(i).getSaveDateLastExecution().equals("") || al.get(i).getReplaceDateLastExecution().equals("")) return true;
					// The age check applies only when parameter CHKRECALLREPLACE parses as true.
					// Boolean.parseBoolean gives false for null or any text other than true in any
					// letter case. Only the replace date is aged; the save date is not.
					if(Boolean.parseBoolean(CL_Parameters.get("CHKRECALLREPLACE"))) {
						Calendar calendar = new GregorianCalendar();
						// Parses the last replace date with the shared ddMMyyyyHHmm formatter.
						// Text it cannot parse throws ParseException, which the catch below turns
						// into true.
						calendar.setTime(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(i).getReplaceDateLastExecution()));
						// Adds DAYSRECALLREPLACE days, carrying into the next year when needed.
						// Integer.parseInt throws NumberFormatException for non-numeric text, and
						// that exception is not caught here, so it propagates to the caller.
						calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(CL_Parameters.get("DAYSRECALLREPLACE")));
						Date date2 = calendar.getTime();
						Date date = new Date();
						// Example: with 7 days configured and a last replace 10 days ago, date2
						// lies 3 days in the past, so now is after it and true is returned. A
						// replace 5 days ago fails this test, and the loop moves on.
						if (date.after(date2)) return true;
					}
				}
				catch(ParseException e) {
					// A stored replace date that cannot be parsed is treated as needing a rerun.
					return true;
				}
			}
		}
		// No selected backup matched a check; an empty list or one with no selected entries also
		// gives false.
		return false;
	}

}
