/*
 * Sums the lengths of the files under a folder tree that pass the filters. evalSize recurses
 * through folders, applies the folder-name exclude and include lists, and skips hidden children.
 * It sends each file to onFileSize, which also rejects hidden files and applies suffix excludes
 * and includes to the lower-cased path. onFileSize returns File.length() for a file it accepts.
 */
package Eval;

import java.io.File;

public class CL_EvalDirectorySize5
{
	public static long evalSize(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
	{
		long lSize=0L;
		if(_d.isDirectory())
		{
			// Folder filters compare the folder's own name, case-insensitive, at every level
			// including the root; the subfolders of an included folder count whatever their own
			// names.
			if(_bExcludesDossier)
			{
				// Example: with the include list "src" on the root "/p/src", the root itself
				// passes and all its subfolders count.
				String [] s=_sExcludesDossier.split(";");
				for(int i=0;i<s.length;i++)
				{
					if(_d.getName().toLowerCase().equals(s[i].toLowerCase()))
						return 0L;
				}
			}
			if(_bIncludesDossier)
			{
				boolean bIncludeDossier=false;
				String [] s=_sIncludesDossier.split(";");
				for(int i=0;i<s.length;i++)
				{
					if(_d.getName().toLowerCase().equals(s[i].toLowerCase()))
						bIncludeDossier=true;
				}
				if(bIncludeDossier==false)
					return 0L;
			}
			
			File [] childs=_d.listFiles();
			// A null listing, as for an unreadable folder, contributes nothing.
			if(childs!=null)
			{
				for(int i=0;i<childs.length;i++)
				{
					if(!childs[i].isHidden())
						lSize+=evalSize(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier);
				}
			}
		}
		else
		{
			lSize+=onFileSize(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
			Thread.yield();
		}
		return lSize;
	}
	
	public static long onFileSize(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
	{
		if(_d.isHidden())
			return 0L;
		
		if(_bExcludes)
		{
			String [] s=_sExcludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				// Excludes are tested first and win over includes. Empty entries are not used as
				// matches.
				if(s[i].length() > 0 && _d.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
					return 0;
			}
		}
		if(_bIncludes)
		{
			boolean bInclude=false;
			String [] s=_sIncludes.split(";");
			for(int i=0;i<s.length;i++)
			{
				// An include list of "" keeps every file, since every path ends with "".
				if(_d.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
					bInclude=true;
			}
			if(bInclude==false)
				return 0;
		}
		Thread.yield();
		
		// Paths that no longer exist give File.length() = 0.
		return _d.length();
	}

}
