/*
 * Deletes a backup's copy on disk while a CL_EvalDeleteThread5 progress thread runs, started
 * before the deletion and stopped after it. The folder name comes from the backup: destination /b,
 * backup 3 and name "My Save" give /b/3_My_Save. deleteFile walks the tree depth first, removing
 * children before their folder and skipping hidden entries. Every step returns false as soon as
 * any save or restore STOP flag is set. m_lCount tallies files reached for deletion until reset.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup5;

import java.io.File;

public class CL_FileDelete5
{
	/**
	 * Static and shared by every call, so it keeps growing across runs until reset() is called.
	 */
	private static long m_lCount = 0;

	public static void reset()
	{
		m_lCount = 0;
	}

	public static long getCount()
	{
		return m_lCount;
	}

	public static boolean deleteAll(CL_Controller _controller, int _iBackup, CL_BeanBackup _bb)
	{
		boolean ok = false;

		CL_LogSave.m_sCurrentFileSource5 = "...";
		CL_LogSave.m_sCurrentFileDestination5 = "...";
		CL_LogRestore.m_sCurrentFileSource5 = "...";
		CL_LogRestore.m_sCurrentFileDestination5 = "...";

		// Lancement du thread d'incrémentation du dossier courant
		CL_EvalDeleteThread5 edt = new CL_EvalDeleteThread5(_controller, _iBackup, 
			_bb, CL_Translations.translateByID(76, CL_Application.m_sLang) + " : " + _bb.getName());
		edt.startThread();

		// Suppression récursive
		ok = deleteFile(new File(_bb.getDestination() + File.separator + _iBackup + "_" + _bb.getName().replace(" ", "_")));

		// Arrêt du thread d'incrémentation du dossier courant
		edt.stopThread();

		return ok;
	}

	/**
	 * Supprimer un fichier ou un dossier (récursion) Renvoie vrai si tout
	 * s'efface
	 */
	public static boolean deleteFile(File _d)
	{
		boolean bOK = true;

		if (CL_SaveBackup5.STOP)
		{
			return false;
		}
		if ((CL_RestoreBackupA5.STOP) || (CL_RestoreBackupB5.STOP))
		{
			return false;
		}
		if (!_d.exists())
		{
			return true;
		}
		if (_d.isDirectory())
		{
			File[] childs = _d.listFiles();
			if (childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (!childs[i].isHidden())
					{
						// deleteFile is called before && bOK, so every child is still tried after
						// an earlier failure.
						bOK = (deleteFile(childs[i])) && (bOK);
					}
				}
			}
			// The folder goes last; File.delete fails on a non-empty folder, so a skipped hidden
			// child leaves it in place and gives false.
			bOK = (onDirectoryDelete(_d)) && (bOK);
			return bOK;
		}
		bOK = (onFileDelete(_d)) && (bOK);
		Thread.yield();
		return bOK;
	}

	public static boolean onDirectoryDelete(File _d)
	{
		if (CL_SaveBackup5.STOP)
		{
			return false;
		}
		if ((CL_RestoreBackupA5.STOP) || (CL_RestoreBackupB5.STOP))
		{
			return false;
		}
		if (!_d.exists())
		{
			return true;
		}
		CL_LogSave.write(4, CL_Translations.translateByID(94, CL_Application.m_sLang) + " " + _d.getPath(), "[RD] " + _d.getPath(), "...", "");
		if (_d.exists())
		{
			_d.delete();
		}
		Thread.yield();
		return !_d.exists();
	}

	public static boolean onFileDelete(File _d)
	{
		if (CL_SaveBackup5.STOP)
		{
			return false;
		}
		if ((CL_RestoreBackupA5.STOP) || (CL_RestoreBackupB5.STOP))
		{
			return false;
		}
		if (!_d.exists())
		{
			return true;
		}
		// Counted before the delete, so a file that then fails to delete is counted too.
		m_lCount += 1;
		CL_LogSave.write(4, CL_Translations.translateByID(95, CL_Application.m_sLang) + " " + _d.getPath(), "[DEL] " + _d.getPath(), "...", "");
		if (_d.exists())
		{
			_d.delete();
		}
		Thread.yield();
		// Success is judged by the path being gone, not by the return value of delete.
		return !_d.exists();
	}

}
