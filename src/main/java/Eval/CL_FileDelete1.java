/*
 * Deletes the folder of one set-1 backup, children before parents, logging each deletion and
 * counting files. deleteAll blanks the set-1 log fields, runs a CL_EvalDeleteThread1 while
 * deleteFile walks the folder, and returns its result. deleteFile recurses into visible children,
 * then calls onDirectoryDelete for a folder or onFileDelete for a file; both log with index 0,
 * delete, and report whether the entry is gone. A missing entry counts as success, and a raised
 * set-1 STOP flag makes each step return false.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import java.io.File;

public class CL_FileDelete1 {

	private static long m_lCount = 0;

	public static void reset() {
		m_lCount = 0;
	}


	public static long getCount() {
		return m_lCount;
	}


	public static boolean deleteAll(CL_Controller _controller, int _iBackup,
			CL_BeanBackup _bb) {
		boolean ok = false;

		CL_LogSave.m_sCurrentFileSource1 = "...";
		CL_LogSave.m_sCurrentFileDestination1 = "...";
		CL_LogRestore.m_sCurrentFileSource1 = "...";
		CL_LogRestore.m_sCurrentFileDestination1 = "...";

		CL_EvalDeleteThread1 edt = new CL_EvalDeleteThread1(_controller,
				_iBackup, _bb,
				CL_Translations.translateByID(76, CL_Application.m_sLang)
						+ " : " + _bb.getName());
		edt.startThread();

		// The folder name joins the backup number and the name with spaces made underscores:
		// destination "/bk", backup 3 and name "My Docs" give "/bk/3_My_Docs".
		ok = deleteFile(new File(_bb.getDestination() + File.separator
				+ _iBackup + "_" + _bb.getName().replace(" ", "_")));

		edt.stopThread();

		return ok;
	}


	public static boolean deleteFile(File _d) {
		boolean bOK = true;

		if (CL_SaveBackup1.STOP) {
			return false;
		}

		if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP) {
			return false;
		}

		if (!_d.exists()) {
			return true;
		}

		if (_d.isDirectory()) {
			File[] childs = _d.listFiles();
			if (childs != null)
				for (int i = 0; i < childs.length; i++) {
					if (!childs[i].isHidden()) {
						// Children go first because File.delete removes only empty folders; hidden
						// children are skipped, so a folder holding any stays and
						// onDirectoryDelete returns false.
						bOK = deleteFile(childs[i]) && bOK;
					}
				}

			bOK = onDirectoryDelete(_d) && bOK;

		} else {

			bOK = onFileDelete(_d) && bOK;
			Thread.yield();

		}

		return bOK;
	}


	public static boolean onDirectoryDelete(File _d) {

		if (CL_SaveBackup1.STOP) {
			return false;
		}

		if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP) {
			return false;
		}

		if (!_d.exists()) {
			return true;
		}

		CL_LogSave.write(0, CL_Translations.translateByID(94, CL_Application.m_sLang)+" "+_d.getPath(), "[RD] "+_d.getPath(), "...", "");

		if (_d.exists()) {
			_d.delete();
		}

		Thread.yield();

		if (!_d.exists()) {
			return true;
		} else {
			return false;
		}
	}


	public static boolean onFileDelete(File _d) {

		if (CL_SaveBackup1.STOP) {
			return false;
		}

		if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP) {
			return false;
		}

		if (!_d.exists()) {
			return true;
		}

		// Only existing files that pass the STOP checks are counted; folders never are.
		m_lCount++;

		CL_LogSave.write(0, CL_Translations.translateByID(95, CL_Application.m_sLang)+" "+_d.getPath(), "[DEL] "+_d.getPath(), "...", "");

		if (_d.exists()) {
			_d.delete();
		}

		Thread.yield();

		if (!_d.exists()) {
			return true;
		} else {
			return false;
		}
	}

}
