/*
 * Checks, without copying anything, whether a destination tree already holds up-to-date copies of
 * a source tree for the save run by CL_SaveBackup1, whose STOP flag makes each step return false.
 * monitorOneDirectory looks only at the regular files directly inside one folder, while
 * monitorDirectory recurses through subfolders. Folder-name filters come first, then
 * onFileMonitoring's extension filters, then monitorFile's length and date test. Each destination
 * path is the parent's out plus the child's name. Filtered-out entries count as true and results
 * are ANDed, so the answer stays true only when every checked file and folder is current.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Save.CL_SaveBackup1;

import java.io.File;
import java.io.IOException;

public class CL_FileMonitoring1 implements CL_Constants
{

	public static boolean monitorOneDirectory(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean ok = false;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		ok = monitorOneDirectorySave(_controller, _bb, in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
		return ok;
	}

	public static boolean monitorOneDirectorySave(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		File[] childs = in.listFiles();
		if(childs != null)
		{
			for(int i = 0; i < childs.length; i++)
			{
				// STOP is tested per child, so the rest of the loop is skipped once a stop is
				// requested; subfolders are ignored here, not entered.
				if(!childs[i].isHidden() && !CL_SaveBackup1.STOP && childs[i].isFile())
				{
					bOK = (onFileMonitoring(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes)) && bOK;
				}
			}
			// A stop raised during the loop makes the result false even if every checked file
			// matched.
			return bOK && !CL_SaveBackup1.STOP;
		}
		// listFiles gives null when in is not a readable folder, and that counts as true.
		return bOK;
	}

	public static boolean monitorDirectory(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean ok = false;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		ok = monitorDirectorySave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
		return ok;
	}

	public static boolean monitorDirectorySave(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		boolean bOK = true;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		// With no parent in its path, as for a filesystem root or a bare relative name, in's
		// children are walked without applying the folder filters to in itself.
		if(in.getParentFile() == null)
		{
			File[] childs = in.listFiles();
			if(childs != null)
			{
				for(int i = 0; i < childs.length; i++)
				{
					if(!childs[i].isHidden())
					{
						bOK = (monitorDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier)) && bOK;
					}
				}
				return bOK;
			}
			return bOK;
		}
		if(in.isDirectory())
		{
			if(_bExcludesDossier)
			{
				// Names are matched whole and without case: with "Temp;cache" a folder CACHE is
				// skipped but cache2 is not, and a skip returns true.
				String s[] = _sExcludesDossier.split(";");
				for(int i = 0; i < s.length; i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						return true;
					}
				}
			}
			boolean bIncludeDossier = false;
			// With the include list on, a folder not named in it is skipped with true, so none of
			// its files are checked.
			if(_bIncludesDossier)
			{
				String s[] = _sIncludesDossier.split(";");
				for(int i = 0; i < s.length; i++)
				{
					if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
					{
						bIncludeDossier = true;
					}
				}
				if(!bIncludeDossier)
				{
					return true;
				}
			}
			// The folder's own check is ANDed in first, so a missing destination folder fails the
			// result even when it has no files.
			bOK = (onDirectoryMonitoring(in, out)) && bOK;
			File[] childs = in.listFiles();
			if(childs != null)
			{
				for(int i = 0; i < childs.length; i++)
				{
					if(!childs[i].isHidden())
					{
						// Once a folder matches the include list, its children are walked with
						// that filter off, so the whole subtree is taken; the exclude list still
						// applies below it.
						if(bIncludeDossier)
						{
							bOK = (monitorDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier)) && bOK;
						}
						else
						{
							bOK = (monitorDirectorySave(childs[i], new File(out.getPath() + File.separator + childs[i].getName()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier)) && bOK;
						}
					}
				}
				return bOK;
			}
			return bOK;
		}
		// Anything that is not a folder, a missing path included, goes through the file filters.
		bOK = (onFileMonitoring(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes)) && bOK;
		return bOK;
	}

	public static boolean onDirectoryMonitoring(File in, File out)
	{
		boolean isOK = false;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		try
		{
			// Both paths are made canonical, slash-separated and lower case, then prefix-matched
			// against ./Temp resolved from the working directory. A folder pair wholly inside it
			// gives false, and an IOException falls through to the existence test.
			if((out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) && (in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())))
			{
				return false;
			}
		}
		catch(IOException e)
		{
		}
		// True whenever anything exists at out; whether it is a folder is not checked.
		if(out.exists())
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

	public static boolean onFileMonitoring(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		boolean bOK = true;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		// On ne monitore jamais les éléments dans le dossier ./Temp
		try
		{
			// Same ./Temp test as for folders, but a match here returns true, so the file counts
			// as current.
			if((out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())) && (in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith(new File("./Temp").getCanonicalPath().replace("\\", "/").toLowerCase())))
			{
				return true;
			}
		}
		catch(IOException e)
		{
		}
		// Prise en compte des exclusions d'extensions si configurées
		if(_bExcludes)
		{
			// Exclusions are tested before inclusions, so an excluded extension wins.
			String s[] = _sExcludes.split(";");
			for(int i = 0; i < s.length; i++)
			{
				// Matches the end of the name, so "log" hits both a.log and catalog; empty entries
				// from ";;" are skipped because endsWith("") holds for any name.
				if(s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase()))
				{
					return true;
				}
			}
		}
		// Prise en compte des inclusions d'extensions si configurées
		if(_bIncludes)
		{
			boolean bInclude = false;
			String s[] = _sIncludes.split(";");
			for(int i = 0; i < s.length; i++)
			{
				// Matches the end of the full path and skips no empty entry, so a list starting
				// with ";" includes every file.
				if(in.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
				{
					bInclude = true;
				}
			}
			if(!bInclude)
			{
				return true;
			}
		}
		// Monitoring du fichier si l'on y arrive
		bOK = (monitorFile(in, out, _bForce)) && bOK;
		Thread.yield();
		return bOK;
	}

	public static boolean monitorFile(File in, File out, boolean _bForce)
	{
		boolean isOK = false;
		if(CL_SaveBackup1.STOP)
		{
			return false;
		}
		// A missing source or a missing destination returns false. True only when out is up to
		// date, by the rule the save uses to skip a file: same length, not older, no overwrite.
		if(!in.exists())
		{
			return false;
		}
		if(out.exists())
		{
			// Example: in of 1200 bytes changed at 100 ms and out of 1200 bytes changed at 150 ms
			// give true; out changed at 90 ms, a different size or _bForce set give false.
			if((in.length() == out.length()) && (in.lastModified() <= out.lastModified()) && (!_bForce))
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

}
