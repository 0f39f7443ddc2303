package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The counters are static and add up across calls and threads until reset() is called.
 */
public class CL_FileSaveCopy1 implements CL_Constants
{
	public static long m_lCount = 0;
	private static long m_lLenght = 0;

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

	public static boolean copyOneDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean ok = false;

		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		CL_EvalZipCopySaveThread1 ect = null;

		// A progress thread runs only around the copy itself. Its label depends on whether copying
		// is forced.
		if (_bForce)
		{
			ect = new CL_EvalZipCopySaveThread1(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
		}
		else
		{
			ect = new CL_EvalZipCopySaveThread1(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
		}
		ect.startThread();

		ok = copyOneDirectorySave(_controller, _bb, in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes);

		ect.stopThread();

		return ok;
	}

	public static boolean copyOneDirectorySave(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;

		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		// Only files directly inside "in" are copied; subfolders are ignored.
		File[] childs = in.listFiles();

		if (childs != null)
		{
			int i;

			for (i = 0; i < childs.length; i++)
			{
				if (!childs[i].isHidden() && !CL_SaveBackup1.STOP)
				{
					if (childs[i].isFile())
					{
						bOK = (onFileSave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK);
					}
				}
			}
			return bOK;
		}
		else
		{
			return bOK;
		}
	}

	public static boolean copyDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean ok = false;

		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		CL_EvalZipCopySaveThread1 ect = null;

		if (_bForce)
		{
			ect = new CL_EvalZipCopySaveThread1(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
		}
		else
		{
			ect = new CL_EvalZipCopySaveThread1(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
		}
		ect.startThread();

		ok = copyDirectorySave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);

		ect.stopThread();

		return ok;
	}

	/**
	 * Every non-hidden entry is visited even after a failure; each recursive call sits before "&&
	 * bOK" so it is never short-circuited. Skipped or filtered entries return true and never count
	 * as failures.
	 */
	public static boolean copyDirectorySave(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier,
			boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;

		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		// A folder with no parent, such as a drive root, is never filtered by name itself; only
		// its children are.
		if (in.getParentFile() == null)
		{
			File[] childs = in.listFiles();

			if (childs != null)
			{
				int i;
				for (i = 0; i < childs.length; i++)
				{
					if (!childs[i].isHidden())
					{
						bOK = (copyDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier,
								_bIncludesDossier, _sIncludesDossier) && bOK);
					}
				}
				return bOK;
			}
			else
			{
				return bOK;
			}
		}
		else
		{
			if (in.isDirectory())
			{
				if (_bExcludesDossier)
				{
					// Folder excludes compare whole names, case-insensitively, and are checked
					// before includes, so an excluded folder is skipped even if it is also listed
					// as included.
					String s[] = _sExcludesDossier.split(";");

					for (int ii = 0; ii < s.length; ii++)
					{
						if (in.getName().toLowerCase().equals(s[ii].toLowerCase()))
						{
							return true;
						}
					}
				}
				boolean bIncludeDossier = false;

				// With folder includes on, a non-matching folder and its whole subtree are
				// skipped. The starting folder is tested too, unless it has no parent. Once a
				// folder matches, its children recurse with the include filter off, so everything
				// beneath it is copied.
				if (_bIncludesDossier)
				{
					String s[] = _sIncludesDossier.split(";");

					for (int ii = 0; ii < s.length; ii++)
					{
						if (in.getName().toLowerCase().equals(s[ii].toLowerCase()))
						{
							bIncludeDossier = true;
						}
					}
					if (!bIncludeDossier)
					{
						return true;
					}
				}
				boolean bNewDossier = !out.exists();
				onDirectorySave(in, out);

				File[] childs = in.listFiles();

				if (childs != null)
				{
					int i;
					for (i = 0; i < childs.length; i++)
					{
						if (!childs[i].isHidden())
						{
							if (bIncludeDossier)
							{
								bOK = (copyDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier,
										false, _sIncludesDossier) && bOK);
							}
							else
							{
								bOK = (copyDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier,
										_bIncludesDossier, _sIncludesDossier) && bOK);
							}
						}
					}
					if (bNewDossier)
					{
						out.setLastModified(in.lastModified());
					}
					return bOK;
				}
				else
				{
					return bOK;
				}
			}
			else
			{
				bOK = (onFileSave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK);
				Thread.yield();
			}
		}
		return bOK;
	}

	public static boolean copyFileSave(File in, File out, boolean _bForce)
	{
		boolean isOK = true;

		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		if (!in.exists())
		{
			CL_LogSave.write(0, ">>>>>>>>>>>>> " + CL_Translations.translateByID(16, CL_Application.m_sLang) + " " + in.getPath(), "", "", "");

			return false;
		}

		// Size and count grow for every existing source, including ones skipped as current, so
		// they total files examined rather than bytes copied.
		m_lLenght = in.length() + m_lLenght;
		m_lCount++;
		FileInputStream fis = null;
		FileOutputStream fos = null;

		if (out.exists())
		{
			// A target with the same length that is not older than the source counts as current
			// and is not copied, unless forced.
			if (in.length() == out.length() && in.lastModified() <= out.lastModified() && !_bForce)
			{
				CL_LogSave.write(0, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " "
						+ out.getPath() + " - " + CL_Octet.convert("" + in.length()), "[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");
				CL_LogSave.write(0, CL_Translations.translateByID(36, CL_Application.m_sLang), "", "", "");
			}
			else
			{
				// Set only when a copy is actually made.
				CL_SaveBackup1.m_hasOneNew = true;
				CL_LogSave.write(0, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " "
						+ out.getPath() + " - " + CL_Octet.convert("" + in.length()), "[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");

				try
				{
					fis = new FileInputStream(in);
					fos = new FileOutputStream(out);

					byte buf[] = new byte[1024];
					int i = 0;

					// The three STOP flags are checked once per 1 KB chunk, so a stop takes effect
					// within one chunk.
					while ((i = fis.read(buf)) != -1)
					{
						if (CL_SaveBackup1.STOP)
						{
							break;
						}
						if (CL_RestoreBackupA1.STOP)
						{
							break;
						}
						if (CL_RestoreBackupB1.STOP)
						{
							break;
						}
						fos.write(buf, 0, i);
					}
					if (i != -1)
					{
						isOK = false;
					}
				}
				catch (Exception e)
				{
					isOK = false;
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (Exception e)
						{
						}
					}
					fis = null;

					if (fos != null)
					{
						try
						{
							fos.close();
						}
						catch (Exception e)
						{
						}
					}
					fos = null;
				}
				// Giving the copy the source's timestamp is what lets the date check above treat
				// it as current on the next run.
				if (isOK)
				{
					out.setLastModified(in.lastModified());
				}
			}
		}
		else
		{
			CL_SaveBackup1.m_hasOneNew = true;
			CL_LogSave.write(0, CL_Translations.translateByID(29, CL_Application.m_sLang) + " " + in.getPath() + " " + CL_Translations.translateByID(30, CL_Application.m_sLang) + " " + out.getPath()
					+ " - " + CL_Octet.convert("" + in.length()), "[COPY] " + in.getPath(), "[TO] " + out.getPath(), "");

			try
			{
				fis = new FileInputStream(in);
				fos = new FileOutputStream(out);

				byte buf[] = new byte[1024];
				int i = 0;

				while ((i = fis.read(buf)) != -1)
				{
					if (CL_SaveBackup1.STOP)
					{
						break;
					}
					if (CL_RestoreBackupA1.STOP)
					{
						break;
					}
					if (CL_RestoreBackupB1.STOP)
					{
						break;
					}
					fos.write(buf, 0, i);
				}
				if (i != -1)
				{
					isOK = false;
				}
			}
			catch (Exception e)
			{
				isOK = false;
				CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (Exception e)
					{
					}
				}
				fis = null;
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (Exception e)
					{
					}
				}
				fos = null;
			}
			if (isOK)
			{
				out.setLastModified(in.lastModified());
			}
		}
		Thread.yield();

		return isOK;
	}

	public static void onDirectorySave(File in, File out)
	{
		if (CL_SaveBackup1.STOP)
		{
			return;
		}

		// Skip when both source and target lie inside the local ./Temp folder
		try
		{
			if ((out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) && (in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())))
			{
				return;
			}
		}
		catch (IOException e)
		{
		}

		// Folders are created even if every file in them is later filtered out. The timestamp is
		// copied only when the folder is newly made.
		if (!out.exists())
		{
			out.mkdirs();
			out.setLastModified(in.lastModified());
		}
		Thread.yield();
	}

	public static boolean onFileSave(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;

		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		// Skip when both source and target lie inside the local ./Temp folder
		try
		{
			// Source and target paths are made canonical, switched to forward slashes and
			// lower-cased before comparing against ./Temp, which is resolved from the working
			// directory. If a path cannot be resolved, the check is dropped and the copy goes
			// ahead.
			if ((out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) && (in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())))
			{
				return true;
			}
		}
		catch (IOException e)
		{
		}

		if (_bExcludes)
		{
			// File excludes match the end of the file name.
			String s[] = _sExcludes.split(";");

			for (int i = 0; i < s.length; i++)
			{
				if (s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase()))
				{
					return true;
				}
			}
		}
		if (_bIncludes)
		{
			boolean bInclude = false;

			String s[] = _sIncludes.split(";");

			for (int i = 0; i < s.length; i++)
			{
				// Includes match the end of the full path rather than the name, so an entry may
				// also contain folder parts.
				if (in.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
				}
			}
			if (!bInclude)
			{
				return true;
			}
		}
		bOK = (copyFileSave(in, out, _bForce) && bOK);
		Thread.yield();

		return bOK;
	}
}
