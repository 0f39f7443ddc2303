/*
 * Restores the backups of one group in the background, either all of them or only those marked
 * selected, by spreading them over up to five worker threads. Each group thread opens one restore
 * log per configured thread. It then walks the group's backup list, asking getProcess for a free
 * slot index and starting the worker class that belongs to that slot, and polls every 250 ms while
 * all slots are busy. When the list is exhausted it polls until no worker is running, closes the
 * logs and reports success or failure through isAllOK. Unless a worker class's STOP flag is set, a
 * switch-off or log-off option chosen in any progress dialog then ends the session and the JVM.
 */
package Restore;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;

import Util.CL_OS;

import java.util.ArrayList;

/**
 * Restore Process.
 */
public class CL_Restore implements CL_Constants {

	/**
	 * Result codes a worker reports through getResult; isAllOK only looks for ISFAIL, so any other
	 * value counts as success.
	 */
	public static int ISOK = 0;
	public static int ISFAIL = 1;
	
	/**
	 * Restore all Backups by group.
	 */
	static public class CL_RestoreAllBackupsByGroup extends Thread {
		/**
		 * Controller shared with every worker started here; it supplies the thread count,
		 * messages, tray icon and progress dialogs.
		 */
		private CL_Controller m_controller = null;
		/**
		 * Group whose backups are loaded through CL_Backups.selectAllByGroup when run starts.
		 */
		private String m_sGroup = null;
		
		/**
		 * Runs on the new thread after start(). The tray icon is switched to working first, and
		 * every path out, including the early return on a log failure, switches it back to free.
		 */
		@Override
		public void run() {
			m_controller.setIconWork();
			// Open Logs (if possible)
			try {
				// One log is opened per allowed parallel slot, indexed 0 to getThreads()-1,
				// matching the slot index each worker receives. If any open throws, all of them
				// are closed, even ones never opened, and the run ends with message 24 before any
				// backup is touched.
				for (int i=0; i<m_controller.getBackupsDlg().getThreads(); i++) CL_LogRestore.open(i);
			} catch(Exception e) {
				// Close Logs
				for (int i=0; i<m_controller.getBackupsDlg().getThreads(); i++) CL_LogRestore.close(i);
				m_controller.setMessageError(CL_Translations.translateByID(24, CL_Application.m_sLang));
				m_controller.setIconFree();
				return;
			}
			// oBackups is indexed like al, so entry i holds the worker started for backup i and
			// stays null until then.
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAllByGroup(m_sGroup);
			CL_RestoreBackup[] oBackups = new CL_RestoreBackup[al.size()];
			int iProgress;
			int i = 0;
			// i advances only when a worker is started for backup i; while getProcess returns -1,
			// the same backup is retried after the 250 ms pause. With an empty group the loop is
			// skipped and the run reports success.
			while (i<al.size()) {
				if (oBackups[i] == null) {
					// Run Thread
					iProgress = getProcess(m_controller, oBackups);
					// The free slot index picks the worker class, 0 for CL_RestoreBackupA1 up to 4
					// for CL_RestoreBackupA5, and is passed on as that worker's progress index.
					// For example, with three threads allowed and slots 0 and 1 busy, getProcess
					// returns 2 and the backup goes to CL_RestoreBackupA3.
					if (iProgress > -1) {
						// Init Thread
						if (iProgress == 0) oBackups[i] = new CL_RestoreBackupA1(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 1) oBackups[i] = new CL_RestoreBackupA2(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 2) oBackups[i] = new CL_RestoreBackupA3(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 3) oBackups[i] = new CL_RestoreBackupA4(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 4) oBackups[i] = new CL_RestoreBackupA5(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						// Start Thread
						oBackups[i].start();
						// INC
						i++;
					}
				} else if (!oBackups[i].isRunning()) {
					// Run Thread
					iProgress = getProcess(m_controller, oBackups);
					if (iProgress > -1) {
						// Init Thread
						if (iProgress == 0) oBackups[i] = new CL_RestoreBackupA1(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 1) oBackups[i] = new CL_RestoreBackupA2(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 2) oBackups[i] = new CL_RestoreBackupA3(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 3) oBackups[i] = new CL_RestoreBackupA4(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						if (iProgress == 4) oBackups[i] = new CL_RestoreBackupA5(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
						// Start Thread
						oBackups[i].start();
						// INC
						i++;
					}
				}
				// Wait 250ms
				try { Thread.sleep(250); } catch(Exception e) {}
			}
			// Wait until all threads finished
			boolean isWaiting = true;
			// Poll every 250 ms until no worker in oBackups reports isRunning; despite its name,
			// isAllRunning becomes true as soon as any one is still running. Null entries are
			// skipped.
			while (isWaiting) {
				boolean isAllRunning = false;
				for (int w=0; w<oBackups.length; w++) {
					if (oBackups[w] != null) {
						if (oBackups[w] instanceof CL_RestoreBackupA1) if (((CL_RestoreBackupA1)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA2) if (((CL_RestoreBackupA2)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA3) if (((CL_RestoreBackupA3)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA4) if (((CL_RestoreBackupA4)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA5) if (((CL_RestoreBackupA5)oBackups[w]).isRunning()) isAllRunning = true;
					}
				}
				// None running any more?
				if (!isAllRunning) isWaiting = false;
				// Wait 250ms
				try { Thread.sleep(250); } catch(Exception e) {}
			}
			// Close Logs
			for (int j=0; j<m_controller.getBackupsDlg().getThreads(); j++) CL_LogRestore.close(j);
			// Logs are closed before the outcome is shown. One failed worker is enough for message
			// 24; otherwise message 26 is shown.
			if (!isAllOK(oBackups)) m_controller.setMessageError(CL_Translations.translateByID(24, CL_Application.m_sLang));
			else m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang));
			m_controller.setToolTipLastRestore();
			m_controller.setIconFree();
			// The tooltip and icon are updated and the backups dialog is shown before any
			// shutdown, since the exit below ends the process.
			m_controller.getBackupsDlg().showBackupsDlg();
			// Shutdown and log-off are skipped when any worker class has its static STOP flag set.
			// Otherwise progress dialogs 0 to 4 are checked in order, switch-off before log-off.
			// The first selected option runs and calls System.exit(0), so no later check is
			// reached.
			if (((!CL_RestoreBackupA1.STOP) && (!CL_RestoreBackupA2.STOP) && (!CL_RestoreBackupA3.STOP) && (!CL_RestoreBackupA4.STOP) && (!CL_RestoreBackupA5.STOP))) {
				// Switch Off (if selected)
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
				// Log Off (if selected)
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
		
		/**
		 * Only stores the controller and group; nothing runs until the caller starts the thread.
		 */
		public CL_RestoreAllBackupsByGroup(CL_Controller _controller, String _sGroup) {
			m_controller = _controller;
			m_sGroup = _sGroup; 
		}
	}

	/**
	 * Restore selected Backups by group.
	 */
	static public class CL_RestoreSelectedBackupsByGroup extends Thread {
		/**
		 * Controller shared with the workers, as in the all-backups thread.
		 */
		private CL_Controller m_controller = null;
		/**
		 * Group to load; its backups are filtered by their selected flag during run.
		 */
		private String m_sGroup = null;
		
		/**
		 * Same flow as CL_RestoreAllBackupsByGroup.run, but only backups with getSelected() set
		 * get a worker, and every message carries the suffix " (X)".
		 */
		@Override
		public void run() {
			m_controller.setIconWork();
			// Open Logs (if possible)
			try {
				for (int i=0; i<m_controller.getBackupsDlg().getThreads(); i++) CL_LogRestore.open(i);
			} catch(Exception e) {
				// Close Logs
				for (int i=0; i<m_controller.getBackupsDlg().getThreads(); i++) CL_LogRestore.close(i);
				m_controller.setMessageError(CL_Translations.translateByID(24, CL_Application.m_sLang)+" (X)");
				m_controller.setIconFree();
				return;
			}
			// The whole group is loaded and the array keeps the same indexes as al. Unselected
			// backups therefore leave their entries null, which the wait loop and isAllOK skip.
			ArrayList<CL_BeanBackup> al = CL_Backups.selectAllByGroup(m_sGroup);
			CL_RestoreBackup[] oBackups = new CL_RestoreBackup[al.size()];
			int iProgress;
			int i = 0;
			while (i<al.size()) {
				// An unselected backup is passed over with i++ and no 250 ms pause, so a stretch
				// of unselected entries is skipped at once.
				if (al.get(i).getSelected()) {
					if (oBackups[i] == null) {
						// Run Thread
						iProgress = getProcess(m_controller, oBackups);
						// As in the all-backups loop, -1 means every allowed slot is busy, and
						// this backup is retried after the pause.
						if (iProgress > -1) {
							// Init Thread
							if (iProgress == 0) oBackups[i] = new CL_RestoreBackupA1(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 1) oBackups[i] = new CL_RestoreBackupA2(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 2) oBackups[i] = new CL_RestoreBackupA3(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 3) oBackups[i] = new CL_RestoreBackupA4(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 4) oBackups[i] = new CL_RestoreBackupA5(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							// Start Thread
							oBackups[i].start();
							// Inc
							i++;
						}
					} else if (!oBackups[i].isRunning()) {
						// Run Thread
						iProgress = getProcess(m_controller, oBackups);
						if (iProgress > -1) {
							// Init Thread
							if (iProgress == 0) oBackups[i] = new CL_RestoreBackupA1(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 1) oBackups[i] = new CL_RestoreBackupA2(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 2) oBackups[i] = new CL_RestoreBackupA3(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 3) oBackups[i] = new CL_RestoreBackupA4(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							if (iProgress == 4) oBackups[i] = new CL_RestoreBackupA5(m_controller, iProgress, al.get(i).getId(), 1, 1, false);
							// Start Thread
							oBackups[i].start();
							// Inc
							i++;
						}
					}
					// Wait 250ms
					try { Thread.sleep(250); } catch(Exception e) {}
				} else i++;
			}
			// Wait until all threads finished
			boolean isWaiting = true;
			// Same wait as above: loop until no started worker is running.
			while (isWaiting) {
				boolean isAllRunning = false;
				for (int w=0; w<oBackups.length; w++) {
					if (oBackups[w] != null) {
						if (oBackups[w] instanceof CL_RestoreBackupA1) if (((CL_RestoreBackupA1)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA2) if (((CL_RestoreBackupA2)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA3) if (((CL_RestoreBackupA3)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA4) if (((CL_RestoreBackupA4)oBackups[w]).isRunning()) isAllRunning = true;
						if (oBackups[w] instanceof CL_RestoreBackupA5) if (((CL_RestoreBackupA5)oBackups[w]).isRunning()) isAllRunning = true;
					}
				}
				// None running any more?
				if (!isAllRunning) isWaiting = false;
				// Wait 250ms
				try { Thread.sleep(250); } catch(Exception e) {}
			}
			// Close Logs
			for (int j=0; j<m_controller.getBackupsDlg().getThreads(); j++) CL_LogRestore.close(j);
			// A failure in any selected backup shows message 24; otherwise message 26 is shown.
			if (!isAllOK(oBackups)) m_controller.setMessageError(CL_Translations.translateByID(24, CL_Application.m_sLang)+" (X)");
			else m_controller.setMessage(CL_Translations.translateByID(26, CL_Application.m_sLang)+" (X)");
			m_controller.setToolTipLastRestore();
			m_controller.setIconFree();
			m_controller.getBackupsDlg().showBackupsDlg();
			// Same shutdown and log-off rules as the all-backups thread: skipped if any STOP flag
			// is set, otherwise the first option chosen in dialogs 0 to 4 ends the process.
			if (((!CL_RestoreBackupA1.STOP) && (!CL_RestoreBackupA2.STOP) && (!CL_RestoreBackupA3.STOP) && (!CL_RestoreBackupA4.STOP) && (!CL_RestoreBackupA5.STOP))) {
				// Switch Off (if selected)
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
				// Log Off (if selected)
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
		
		/**
		 * Only stores the controller and group; the restore begins when the caller starts the
		 * thread.
		 */
		public CL_RestoreSelectedBackupsByGroup(CL_Controller _controller, String _sGroup) {
			m_controller = _controller;
			m_sGroup = _sGroup; 
		}
	}
	
	/**
	 * Check if all Backups restored successfully.
	 * @param _oBackups Backups.
	 * @return true if all backups restored successfully.
	 */
	private static boolean isAllOK(CL_RestoreBackup[] _oBackups) {
		// Returns false at the first worker whose getResult equals ISFAIL, and true otherwise,
		// including when every entry is null or the array is empty. Callers read results only
		// after the wait loop, when no worker reports running.
		for (int i=0; i<_oBackups.length; i++) {
			if (_oBackups[i] != null) {
				if (_oBackups[i] instanceof CL_RestoreBackupA1) if (((CL_RestoreBackupA1)_oBackups[i]).getResult() == ISFAIL) return false; 
				if (_oBackups[i] instanceof CL_RestoreBackupA2) if (((CL_RestoreBackupA2)_oBackups[i]).getResult() == ISFAIL) return false;
				if (_oBackups[i] instanceof CL_RestoreBackupA3) if (((CL_RestoreBackupA3)_oBackups[i]).getResult() == ISFAIL) return false;
				if (_oBackups[i] instanceof CL_RestoreBackupA4) if (((CL_RestoreBackupA4)_oBackups[i]).getResult() == ISFAIL) return false;
				if (_oBackups[i] instanceof CL_RestoreBackupA5) if (((CL_RestoreBackupA5)_oBackups[i]).getResult() == ISFAIL) return false;
			}
		}
		return true;
	}
		
	/**
	 * Get free thread process for new Thread.
	 * @param _controller Controller.
	 * @param _oBackups Backups.
	 * @return Index of the next free process, or -1 if none is free.
	 */
	private static int getProcess(CL_Controller _controller, CL_RestoreBackup[] _oBackups) {
		// A slot counts as busy if any worker of its class in _oBackups still reports running, so
		// a finished worker frees its slot without being removed. The lowest free index below
		// getThreads() wins, so at most five slots exist whatever the thread count. With threads
		// at 2 and slot 0 busy the result is 1, and with both busy it is -1.
		boolean[] isBackupsRunning = new boolean[5];
		for (int i=0; i<isBackupsRunning.length; i++) isBackupsRunning[i] = false;
		// Get Thread Process
		for (int i=0; i<_oBackups.length; i++) {
			if (_oBackups[i] != null) {
				if (_oBackups[i] instanceof CL_RestoreBackupA1) if (((CL_RestoreBackupA1)_oBackups[i]).isRunning()) isBackupsRunning[0] = true;
				if (_oBackups[i] instanceof CL_RestoreBackupA2) if (((CL_RestoreBackupA2)_oBackups[i]).isRunning()) isBackupsRunning[1] = true;
				if (_oBackups[i] instanceof CL_RestoreBackupA3) if (((CL_RestoreBackupA3)_oBackups[i]).isRunning()) isBackupsRunning[2] = true;
				if (_oBackups[i] instanceof CL_RestoreBackupA4) if (((CL_RestoreBackupA4)_oBackups[i]).isRunning()) isBackupsRunning[3] = true;
				if (_oBackups[i] instanceof CL_RestoreBackupA5) if (((CL_RestoreBackupA5)_oBackups[i]).isRunning()) isBackupsRunning[4] = true;
			}
		}
		// Get next free process
		if (!isBackupsRunning[0] && _controller.getBackupsDlg().getThreads() > 0) return 0;
		else if (!isBackupsRunning[1] && _controller.getBackupsDlg().getThreads() > 1) return 1;
		else if (!isBackupsRunning[2] && _controller.getBackupsDlg().getThreads() > 2) return 2;
		else if (!isBackupsRunning[3] && _controller.getBackupsDlg().getThreads() > 3) return 3;
		else if (!isBackupsRunning[4] && _controller.getBackupsDlg().getThreads() > 4) return 4;
		else return -1;
	}
}
