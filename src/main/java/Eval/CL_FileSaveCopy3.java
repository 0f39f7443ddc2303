package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CL_FileSaveCopy3 implements CL_Constants
{

	public static long m_lCount;
	private static long m_lLenght;

	/**
	 * Counters are static and shared by every call, so they must be reset before each run.
	 */
	public static void reset()
	{
		m_lCount = 0;
		m_lLenght = 0;
	}

	public static long getCount()
	{
		return m_lCount;
	}

	public static long getLenght()
	{
		return m_lLenght;
	}

	public static boolean copyOneDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb,
			File in, File out, boolean _bForce, boolean _bExcludes,
			String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean ok = false;

		if (CL_SaveBackup3.STOP)
			return false;

		CL_EvalZipCopySaveThread3 ect = null;
		// The progress thread runs only while the copy runs; its label depends on _bForce.
		if (_bForce)
			ect = new CL_EvalZipCopySaveThread3(_controller, _bb, CL_Translations
					.translateByID(84, CL_Application.m_sLang)
					+ " : " + _bb.getName());
		else
			ect = new CL_EvalZipCopySaveThread3(_controller, _bb, CL_Translations
					.translateByID(120, CL_Application.m_sLang)
					+ " : " + _bb.getName());

		ect.startThread();

		ok = copyOneDirectorySave(_controller, _bb, in, out, _bForce, _bExcludes, _sExcludes,
				_bIncludes, _sIncludes);

		ect.stopThread();

		return ok;
	}

	public static boolean copyOneDirectorySave(CL_Controller _controller, CL_BeanBackup _bb,
			File in, File out, boolean _bForce, boolean _bExcludes,
			String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;

		if (CL_SaveBackup3.STOP)
			return false;

		// Only plain files directly inside in are copied; subfolders and folder filters are
		// ignored, and out is not created here. listFiles returns null when in is not a readable
		// directory, which copies nothing and returns true.
		File[] childs = in.listFiles();
		if (childs != null)
			for (int i = 0; i < childs.length; i++)
				if (!childs[i].isHidden())
					if (!CL_SaveBackup3.STOP)
						if (childs[i].isFile())
							bOK = onFileSave(childs[i], new File(out.getPath() + File.separator
									+ childs[i].getName()), _bForce, _bExcludes, _sExcludes,
									_bIncludes, _sIncludes)
									&& bOK;

		return bOK;
	}

	public static boolean copyDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb,
			File in, File out, boolean _bForce, boolean _bExcludes,
			String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier,
			String _sIncludesDossier)
	{
		boolean ok = false;

		if (CL_SaveBackup3.STOP)
			return false;

		CL_EvalZipCopySaveThread3 ect = null;
		if (_bForce)
			ect = new CL_EvalZipCopySaveThread3(_controller, _bb, CL_Translations
					.translateByID(84, CL_Application.m_sLang)
					+ " : " + _bb.getName());
		else
			ect = new CL_EvalZipCopySaveThread3(_controller, _bb, CL_Translations
					.translateByID(120, CL_Application.m_sLang)
					+ " : " + _bb.getName());

		ect.startThread();

		ok = copyDirectorySave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes,
				_bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);

		ect.stopThread();

		return ok;
	}

	public static boolean copyDirectorySave(File in, File out, boolean _bForce, boolean _bExcludes,
			String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier,
			String _sIncludesDossier)
	{
		boolean bOK = true;

		if (CL_SaveBackup3.STOP)
			return false;

		// A path with no parent is a filesystem root: its children are walked without folder
		// filters and no target folder is created for the root itself.
		if (in.getParentFile() == null)
		{
			File[] childs = in.listFiles();
			if (childs != null)
				for (int i = 0; i < childs.length; i++)
					if (!childs[i].isHidden())
						bOK = copyDirectorySave(childs[i], new File(out.getPath() + File.separator
								+ childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes,
								_sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier,
								_sIncludesDossier)
								&& bOK;
		}
		else
		{
			if (in.isDirectory())
			{
				if (_bExcludesDossier)
				{
					// Folder names must match an entry exactly, ignoring case; an excluded folder
					// is skipped whole and counts as success.
					String[] s = _sExcludesDossier.split(";");

					for (int i = 0; i < s.length; i++)
						if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
							return true;
				}

				boolean bIncludeDossier = false;
				if (_bIncludesDossier)
				{
					// Only the first folder level below the start point is tested against the
					// include list; a folder that does not match is skipped and counts as success.
					String[] s = _sIncludesDossier.split(";");

					for (int i = 0; i < s.length; i++)
						if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
							bIncludeDossier = true;

					if (!bIncludeDossier)
						return true;
				}

				boolean bNewDossier = !out.exists();
				onDirectorySave(in, out);

				File[] childs = in.listFiles();
				if (childs != null)
					for (int i = 0; i < childs.length; i++)
						if (!childs[i].isHidden())
							if (bIncludeDossier)
								bOK = copyDirectorySave(childs[i], new File(out.getPath()
										+ File.separator + childs[i].getName()), _bForce,
										_bExcludes, _sExcludes, _bIncludes, _sIncludes,
										_bExcludesDossier, _sExcludesDossier, false,
										_sIncludesDossier)
										&& bOK;
							else
								bOK = copyDirectorySave(childs[i], new File(out.getPath()
										+ File.separator + childs[i].getName()), _bForce,
										_bExcludes, _sExcludes, _bIncludes, _sIncludes,
										_bExcludesDossier, _sExcludesDossier, _bIncludesDossier,
										_sIncludesDossier)
										&& bOK;

				if (bNewDossier)
					out.setLastModified(in.lastModified());
			}
			else
			{
				bOK = onFileSave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes)
						&& bOK;

				Thread.yield();
			}
		}

		return bOK;
	}

	public static boolean copyFileSave(File in, File out, boolean _bForce)
	{
		boolean isOK = true;

		if (CL_SaveBackup3.STOP)
			return false;

		if (!in.exists())
		{
			CL_LogSave
					.write(
							2,
							">>>>>>>>>>>>> " + CL_Translations.translateByID(16, CL_Application.m_sLang)
									+ " " + in.getPath(), "", "", "");
			return false;
		}
		else
		{
			// Counters grow for every existing source, whether or not it is then copied; two files
			// of 1000 and 2048 bytes give a length of 3048 and a count of 2.
			m_lLenght = in.length() + m_lLenght;
			m_lCount++;
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;

		if (out.exists())
		{
			// A copy happens when sizes differ, the source is newer, or _bForce is set.
			if (in.length() != out.length() || in.lastModified() > out.lastModified() || _bForce)
			{
				CL_SaveBackup3.m_hasOneNew = true;

				CL_LogSave.write(2, CL_Translations.translateByID(29,
						CL_Application.m_sLang)
						+ " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang)
						+ " " + out.getPath() + " - "
						+ CL_Octet.convert(in.length() + ""),
						"[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");

				try
				{
					fis = new FileInputStream(in);
					fos = new FileOutputStream(out);

					byte[] buf = new byte[1024];
					int i = 0;
					while ((i = fis.read(buf)) != -1)
					{
						// Any of the three stop flags ends the copy loop.
						if (CL_SaveBackup3.STOP || CL_RestoreBackupA3.STOP
								|| CL_RestoreBackupB3.STOP)
						{
							isOK = false;
							break;
						}

						fos.write(buf, 0, i);
					}
				}
				catch (Exception e)
				{
					isOK = false;
					CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "",
							"", "");
				}
				finally
				{
					if (fis != null)
						try
						{
							fis.close();
						}
						catch (Exception e)
						{
						}
					fis = null;

					if (fos != null)
						try
						{
							fos.close();
						}
						catch (Exception e)
						{
						}
					fos = null;
				}

				// Stamping the target with the source time makes an unchanged file fail the
				// newer-than test on the next run.
				if (isOK)
					out.setLastModified(in.lastModified());
			}
			else
			{
				CL_LogSave.write(2, CL_Translations.translateByID(29,
						CL_Application.m_sLang)
						+ " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang)
						+ " " + out.getPath() + " - "
						+ CL_Octet.convert(in.length() + ""),
						"[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");

				CL_LogSave.write(2, CL_Translations.translateByID(36,
						CL_Application.m_sLang), "", "", "");
			}
		}
		else
		{
			CL_SaveBackup3.m_hasOneNew = true;

			CL_LogSave.write(2, CL_Translations.translateByID(29,
					CL_Application.m_sLang)
					+ " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang)
					+ " " + out.getPath() + " - " + CL_Octet.convert(in.length() + ""),
					"[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");

			try
			{
				fis = new FileInputStream(in);
				fos = new FileOutputStream(out);

				byte[] buf = new byte[1024];
				int i = 0;
				while ((i = fis.read(buf)) != -1)
				{
					if (CL_SaveBackup3.STOP || CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP)
					{
						isOK = false;
						break;
					}

					fos.write(buf, 0, i);
				}
			}
			catch (Exception e)
			{
				isOK = false;
				CL_LogSave.write(2, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			finally
			{
				if (fis != null)
					try
					{
						fis.close();
					}
					catch (Exception e)
					{
					}
				fis = null;

				if (fos != null)
					try
					{
						fos.close();
					}
					catch (Exception e)
					{
					}
				fos = null;
			}

			if (isOK)
				out.setLastModified(in.lastModified());
		}

		Thread.yield();

		return isOK;
	}

	public static void onDirectorySave(File in, File out)
	{
		if (CL_SaveBackup3.STOP)
			return;

		// Nothing to do when both source and target lie inside the Temp folder
		try
		{
			if (out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
					(new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase())
					&& in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
							(new File("./Temp")).getCanonicalPath().replace("\\", "/")
									.toLowerCase()))
				return;
		}
		catch (IOException e)
		{
		}

		// An existing folder is left alone, including its time stamp.
		if (!out.exists())
		{
			out.mkdirs();
			out.setLastModified(in.lastModified());
		}

		Thread.yield();
	}

	public static boolean onFileSave(File in, File out, boolean _bForce, boolean _bExcludes,
			String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;

		if (CL_SaveBackup3.STOP)
			return false;

		// Nothing to do when both source and target lie inside the Temp folder
		try
		{
			// Paths are made canonical, given forward slashes and lowercased so that separator and
			// case differences do not defeat the prefix test; ./Temp resolves against the working
			// directory.
			if (out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
					(new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase())
					&& in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(
							(new File("./Temp")).getCanonicalPath().replace("\\", "/")
									.toLowerCase()))
				return true;
		}
		catch (IOException e)
		{
		}

		// Exclusions match the end of the file name, ignoring case, and are checked first, so an
		// excluded file is skipped even if it is also included.
		if (_bExcludes)
		{
			String[] s = _sExcludes.split(";");

			for (int i = 0; i < s.length; i++)
				if (s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
		}

		if (_bIncludes)
		{
			boolean bInclude = false;

			// Inclusions match the end of the full path rather than the name, so an entry may
			// contain folder parts.
			String[] s = _sIncludes.split(";");

			for (int i = 0; i < s.length; i++)
				if (in.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
					bInclude = true;

			if (!bInclude)
				return true;
		}

		bOK = copyFileSave(in, out, _bForce) && bOK;

		Thread.yield();

		return bOK;
	}
}
