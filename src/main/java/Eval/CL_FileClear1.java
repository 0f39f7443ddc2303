/*
 * Prunes a destination tree so that it mirrors a source tree. Entries under the destination are
 * deleted through CL_FileDelete1 when they are missing from the source or rejected by the folder
 * and file filters. clearAll shows a progress thread while clearFileFirst walks the top-level
 * children of the destination. clearFile then recurses, passing directories to onDirectoryClear
 * after their children and files to onFileClear. Each step checks the STOP flags of
 * CL_SaveBackup1, CL_RestoreBackupA1 and CL_RestoreBackupB1 and returns false once any of them is
 * set. m_lCount is shared static state: call reset before a run and getCount after it.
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
import java.io.IOException;

public class CL_FileClear1
{
	/**
	 * Number of files that got past the stop and Temp checks in onFileClear since the last reset.
	 */
	private static long			m_lCount	= 0;

	public static void reset()
	{
		m_lCount = 0;
	}

	public static long getCount()
	{
		return m_lCount;
	}

	public static boolean clearAll(CL_Controller _controller, CL_BeanBackup _bb, File _in, File _out
			,boolean _bExcludes
			,String _sExcludes
			,boolean _bIncludes
			,String _sIncludes
			,boolean _bExcludesDossier
			,String _sExcludesDossier
			,boolean _bIncludesDossier
			,String _sIncludesDossier)
	{
		// Resets the displayed current source and destination of both the save and the restore
		// logs before the walk starts.
		CL_LogSave.m_sCurrentFileSource1 = "...";
		CL_LogSave.m_sCurrentFileDestination1 = "...";
		CL_LogRestore.m_sCurrentFileSource1 = "...";
		CL_LogRestore.m_sCurrentFileDestination1 = "...";

		// The progress thread is labelled with a translated text followed by the destination
		// folder name, and it is stopped once clearFileFirst returns.
		CL_EvalClearThread1 edt =
				new CL_EvalClearThread1(_controller, _out, CL_Translations.translateByID(
						93
						,CL_Application.m_sLang)
						+" : "
						+_out.getName());
		edt.startThread();

		boolean ok = clearFileFirst(_bb, _in, _out
				,_bExcludes
				,_sExcludes
				,_bIncludes
				,_sIncludes
				,_bExcludesDossier
				,_sExcludesDossier
				,_bIncludesDossier
				,_sIncludesDossier);

		edt.stopThread();

		return ok;
	}

	public static boolean clearFileFirst(CL_BeanBackup _bb, File _in, File _out
			,boolean _bExcludes
			,String _sExcludes
			,boolean _bIncludes
			,String _sIncludes
			,boolean _bExcludesDossier
			,String _sExcludesDossier
			,boolean _bIncludesDossier
			,String _sIncludesDossier)
	{
		boolean bOK = true;

		if (CL_SaveBackup1.STOP)
			return false;

		if (CL_RestoreBackupA1.STOP
				|| CL_RestoreBackupB1.STOP)
			return false;

		// listFiles gives null when _out is not a directory or cannot be read, so a missing
		// destination returns true without deleting anything.
		File childs[] = _out.listFiles();
		if (childs != null)
		{
			for (int i = 0; i < childs.length; i++)
			{
				if (!childs[i].isHidden())
				{
					// The call is placed before && bOK so every child is still processed after an
					// earlier failure; the matching source path is built by appending the same
					// child name to _in.
					bOK = clearFile(_bb
							,new File(_in.getPath() + File.separator + childs[i].getName())
							,new File(_out.getPath() + File.separator + childs[i].getName())
							,_bExcludes
							,_sExcludes
							,_bIncludes
							,_sIncludes
							,_bExcludesDossier
							,_sExcludesDossier
							,_bIncludesDossier
							,_sIncludesDossier) 
							&& bOK;
				}
			}
		}

		return bOK;
	}

	public static boolean clearFile(CL_BeanBackup _bb, File _in, File _out
			,boolean _bExcludes
			,String _sExcludes
			,boolean _bIncludes
			,String _sIncludes
			,boolean _bExcludesDossier
			,String _sExcludesDossier
			,boolean _bIncludesDossier
			,String _sIncludesDossier)
	{
		boolean bOK = true;

		if (CL_SaveBackup1.STOP)
			return false;

		if (CL_RestoreBackupA1.STOP
				|| CL_RestoreBackupB1.STOP)
			return false;

		// Directories are filtered only by their own name, compared whole and ignoring case
		// against a ';'-separated list. For example, the list "cache;logs" sends a folder named
		// "Cache" to CL_FileDelete1, and the result is whether it is gone.
		if (_out.isDirectory())
		{
			if (_bExcludesDossier)
			{
				String s[] = _sExcludesDossier.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if (_out.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						if (_out.exists())
							CL_FileDelete1.deleteFile(_out);

						return !_out.exists();
					}
				}
			}

			// With a folder include list, a folder that is not on the list is deleted. A listed
			// folder is kept, and its children are walked with the include test turned off, so
			// subfolders below it are not tested again.
			boolean bIncludeDossier = false;
			if (_bIncludesDossier)
			{
				String s[] = _sIncludesDossier.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if (_out.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						bIncludeDossier = true;
						break;
					}
				}

				if (!bIncludeDossier)
				{
					if (_out.exists())
						CL_FileDelete1.deleteFile(_out);

					return !_out.exists();
				}
			}

			File childs[] = _out.listFiles();
			if (childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (!childs[i].isHidden())
					{
						if (bIncludeDossier)
							bOK = clearFile(_bb
								,new File(_in.getPath() + File.separator + childs[i].getName())
								,new File(_out.getPath() + File.separator + childs[i].getName())
								,_bExcludes
								,_sExcludes
								,_bIncludes
								,_sIncludes
								,_bExcludesDossier
								,_sExcludesDossier
								,false
								,_sIncludesDossier) 
								&& bOK;
						else
							bOK = clearFile(_bb
									,new File(_in.getPath() + File.separator + childs[i].getName())
									,new File(_out.getPath() + File.separator + childs[i].getName())
									,_bExcludes
									,_sExcludes
									,_bIncludes
									,_sIncludes
									,_bExcludesDossier
									,_sExcludesDossier
									,_bIncludesDossier
									,_sIncludesDossier) 
									&& bOK;
					}
				}
			}

			// The directory itself is checked only after its children have been processed.
			bOK = onDirectoryClear(_in, _out) && bOK;

			return bOK;
		}

		bOK = onFileClear(_in, _out
				,_bExcludes
				,_sExcludes
				,_bIncludes
				,_sIncludes)
				&& bOK;

		Thread.yield();
		return bOK;
	}

	public static boolean onDirectoryClear(File _in, File _out)
	{
		if (CL_SaveBackup1.STOP)
			return false;

		if (CL_RestoreBackupA1.STOP
				|| CL_RestoreBackupB1.STOP)
			return false;

		try
		{
			// Both paths are made canonical, with '\\' turned into '/' and lower-cased. When both
			// lie under the Temp folder of the working directory, nothing is touched and true is
			// returned. An IOException here is ignored and the normal checks run.
			if (_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
					(new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase())
					&& _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
							(new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase()))
				return true;
		}
		catch (IOException e)
		{}

		if (_out.exists()
				&& !_in.exists())
			CL_FileDelete1.deleteFile(_out);

		Thread.yield();

		// True when the destination and the source now agree on existence; a destination left
		// behind after a failed deletion gives false.
		if ((!_out.exists() && !_in.exists())
				|| (_out.exists() && _in.exists()))
			return true;

		return false;
	}

	public static boolean onFileClear(File _in, File _out
			,boolean _bExcludes
			,String _sExcludes
			,boolean _bIncludes
			,String _sIncludes)
	{
		if (CL_SaveBackup1.STOP)
			return false;

		if (CL_RestoreBackupA1.STOP
				|| CL_RestoreBackupB1.STOP)
			return false;

		try
		{
			if (_out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
					(new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase())
					&& _in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
							(new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase()))
				return true;
		}
		catch (IOException e)
		{}

		m_lCount++;

		// Excluded files are matched by the end of the name, so ".bak" deletes "Data.BAK". Empty
		// entries are skipped so they cannot match every name.
		if (_bExcludes)
		{
			String s[] = _sExcludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				if (s[i].length() > 0
						&& _out.getName().toLowerCase().endsWith(s[i].toLowerCase()))
				{
					if (_out.exists())
						CL_FileDelete1.deleteFile(_out);

					return !_out.exists();
				}
			}
		}

		// Included files are matched by the end of the whole path, not only the name. A file that
		// matches no entry is deleted, and the result is whether it is gone.
		if (_bIncludes)
		{
			boolean bInclude = false;

			String s[] = _sIncludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				if (_out.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
					break;
				}
			}

			if (!bInclude)
			{
				if (_out.exists())
					CL_FileDelete1.deleteFile(_out);

				return !_out.exists();
			}
		}

		// A file that passed both filters is kept unless its counterpart in the source is missing.
		if (_out.exists()
				&& !_in.exists())
			CL_FileDelete1.deleteFile(_out);

		Thread.yield();

		if ((!_out.exists() && !_in.exists())
				|| (_out.exists() && _in.exists()))
			return true;

		return false;
	}
}
