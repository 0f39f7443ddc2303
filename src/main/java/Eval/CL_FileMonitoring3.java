/*
 * Checks whether a source tree still matches its backup mirror, without copying anything. It
 * returns true when nothing reached needs saving and false otherwise. monitorOneDirectory compares
 * only the plain files directly inside one directory. monitorDirectory recurses through
 * monitorDirectorySave, which sends directories to onDirectoryMonitoring and sends files through
 * onFileMonitoring's filters to monitorFile. Every method first reads the shared static
 * CL_SaveBackup3.STOP flag, so setting it cuts the walk short with false.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Save.CL_SaveBackup3;

import java.io.File;
import java.io.IOException;

/** Évaluation backup */
public class CL_FileMonitoring3 implements CL_Constants
{

	public static boolean monitorOneDirectory(final CL_Controller _controller, final CL_BeanBackup _bb, final File in, final File out, final boolean _bForce, final boolean _bExcludes, final String _sExcludes, final boolean _bIncludes, final String _sIncludes)
	{
		boolean ok = false;

		if (CL_SaveBackup3.STOP == true) return false;

		ok = monitorOneDirectorySave(_controller, _bb, in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
		return ok;
	}

	/**
	 * Only non-hidden plain files directly inside in are checked, each against the same name under
	 * out, and subdirectories are not entered. A null listing, as for a non-directory, gives true.
	 */
	public static boolean monitorOneDirectorySave(final CL_Controller _controller, final CL_BeanBackup _bb, final File in, final File out, final boolean _bForce, final boolean _bExcludes, final String _sExcludes, final boolean _bIncludes, final String _sIncludes)
	{
		boolean bOK = true;

		if (CL_SaveBackup3.STOP == true) return false;

		final File[] childs = in.listFiles();
		if (childs == null) return bOK;

		for (int i = 0; i < childs.length; i++)
		{
			if (childs[i].isHidden() == false)
			{
				// After a stop, the remaining children are skipped and the result is false.
				if (CL_SaveBackup3.STOP == true) continue;

				if (childs[i].isFile() == true)
				{
					// The call comes before && bOK, so every file is still checked after one has
					// failed.
					bOK = onFileMonitoring(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
				}
			}
		}
		return bOK && CL_SaveBackup3.STOP == false;
	}

	public static boolean monitorDirectory(final CL_Controller _controller, final CL_BeanBackup _bb, final File in, final File out, final boolean _bForce, final boolean _bExcludes, final String _sExcludes, final boolean _bIncludes, final String _sIncludes, final boolean _bExcludesDossier, final String _sExcludesDossier, final boolean _bIncludesDossier, final String _sIncludesDossier)
	{
		boolean ok = false;
		if (CL_SaveBackup3.STOP == true) return false;

		ok = monitorDirectorySave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
		return ok;
	}

	/**
	 * Mirrors each child path under out and returns true only if every directory and file reached
	 * is up to date. Directories removed by the filters return true.
	 */
	public static boolean monitorDirectorySave(final File in, final File out, final boolean _bForce, final boolean _bExcludes, final String _sExcludes, final boolean _bIncludes, final String _sIncludes, final boolean _bExcludesDossier, final String _sExcludesDossier, final boolean _bIncludesDossier, final String _sIncludesDossier)
	{
		boolean bOK = true;

		if (CL_SaveBackup3.STOP == true) return false;

		// Root of a file system: walk its children directly
		if (in.getParentFile() == null)
		{
			// The root gets no name filter and no onDirectoryMonitoring check. getParentFile is
			// also null for a one-segment relative path such as "docs", so that path takes this
			// branch too.
			final File[] childs = in.listFiles();
			if (childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (childs[i].isHidden() == false)
					{
						bOK = monitorDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
					}
				}
			}
			return bOK;
		}

		if (in.isDirectory() == true)
		{
			// Names are compared whole and case-insensitively: with "Cache;tmp", a directory named
			// "CACHE" is skipped along with its subtree, at any depth.
			if (_bExcludesDossier == true)
			{
				final String[] s = _sExcludesDossier.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()) == true)
					{
						return true;
					}
				}
			}

			boolean bIncludeDossier = false;

			// Inclusion tests this directory's own name. From root "C:\", the list "docs" keeps
			// C:\docs and skips C:\Windows, while a non-root start directory whose name is
			// unlisted returns true without being walked.
			if (_bIncludesDossier == true)
			{
				final String[] s = _sIncludesDossier.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()) == true)
					{
						bIncludeDossier = true;
						break;
					}
				}

				if (bIncludeDossier == false)
				{
					return true;
				}
			}

			bOK = onDirectoryMonitoring(in, out) && bOK;
			final File[] childs = in.listFiles();
			if (childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (childs[i].isHidden() == false)
					{
						// Below a matched directory, inclusion is switched off, so C:\docs\old is
						// walked although "old" is not listed. Exclusion still applies below it.
						if (bIncludeDossier == true)
						{
							bOK = monitorDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
						}
						else
						{
							bOK = monitorDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;
						}
					}
				}
			}
		}
		else
		{
			bOK = onFileMonitoring(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
		}
		return bOK;
	}

	/**
	 * A directory counts as up to date only when its mirror out exists, and its contents are not
	 * compared here. Under ./Temp it gives false, where the file rule gives true.
	 */
	public static boolean onDirectoryMonitoring(final File in, final File out)
	{
		boolean isOK = false;
		if (CL_SaveBackup3.STOP == true) return false;

		// Both paths inside the local Temp directory
		try
		{
			if (out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()) && in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()))
			{
				return false;
			}
		}
		catch (final IOException e)
		{}
		// If a canonical path cannot be resolved, the Temp test is dropped and existence alone
		// decides.
		if (out.exists() == true)
		{
			isOK = true;
		}
		else
		{
			isOK = false;
		}
		Thread.yield();
		return isOK;
	}

	/**
	 * The stop flag, the Temp rule, the suffix exclusions and the inclusions are applied in that
	 * order. A file skipped by any of them counts as up to date.
	 */
	public static boolean onFileMonitoring(final File in, final File out, final boolean _bForce, final boolean _bExcludes, final String _sExcludes, final boolean _bIncludes, final String _sIncludes)
	{
		boolean bOK = true;
		if (CL_SaveBackup3.STOP == true) return false;

		// Both paths inside the local Temp directory
		try
		{
			if (out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()) && in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase()))
			{
				return true;
			}
		}
		catch (final IOException e)
		{}

		if (_bExcludes == true)
		{
			// File names are matched by suffix: ".tmp;.bak" skips "a.TMP". Exclusion is tested
			// first, so it wins over inclusion.
			final String[] s = _sExcludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				if (s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase()) == true)
				{
					return true;
				}
			}
		}

		if (_bIncludes == true)
		{
			boolean bInclude = false;
			final String[] s = _sIncludes.split(";");
			for (int i = 0; i < s.length; i++)
			{
				// Inclusion tests the end of the whole path and keeps empty entries. So an empty
				// list, or a list like "a;;b", matches every file, since endsWith("") is true.
				if (in.getPath().toLowerCase().endsWith(s[i].toLowerCase()) == true)
				{
					bInclude = true;
					break;
				}
			}

			if (bInclude == false)
			{
				return true;
			}
		}

		bOK = monitorFile(in, out, _bForce) && bOK;
		Thread.yield();

		return bOK;
	}

	/**
	 * Returns true when the target is up to date, by the rule the save uses to skip a file: same
	 * length, not older than the source, overwrite off. Returns false when it changed, when the
	 * source or target is missing, or after a stop.
	 */
	public static boolean monitorFile(final File in, final File out, final boolean _bForce)
	{
		boolean isOK = false;
		if (CL_SaveBackup3.STOP == true) return false;

		if (in.exists() == false) return false;

		if (out.exists() == true)
		{
			// With both files at 2048 bytes, the source modified at 1000 ms, the target at 1500 ms
			// and force off, the result is true. A 2049-byte source or force on gives false.
			if (in.length() == out.length() && in.lastModified() <= out.lastModified() && _bForce == false)
			{
				isOK = true;
			}
		}
		else
		{
			isOK = false;
		}
		return isOK;
	}

}// class end
