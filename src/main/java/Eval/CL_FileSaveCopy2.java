/*
 * Copies source files and folder trees into a backup target during a save, skipping files whose
 * copy is already current. The two "All" methods start a CL_EvalZipCopySaveThread2 with a
 * translated label, run copyOneDirectorySave or copyDirectorySave, then stop that thread. Those
 * methods walk the tree, filter folders and files by semicolon-separated lists, and pass each file
 * through onFileSave to copyFileSave. Each step returns false once CL_SaveBackup2.STOP is set, and
 * the static counters keep accumulating until reset() is called, so a caller resets before a run
 * and reads getCount and getLenght afterwards.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CL_FileSaveCopy2
implements CL_Constants
{

    /**
     * Clears the static file count and byte total; without this call they keep growing across
     * every save run in the same process.
     */
    public static void reset()
    {
        m_lCount = 0L;
        m_lLenght = 0L;
    }

    public static long getCount()
    {
        return m_lCount;
    }

    /**
     * Returns the summed source sizes of every file that reached copyFileSave, including files
     * skipped as already up to date.
     */
    public static long getLenght()
    {
        return m_lLenght;
    }

    /**
     * Copies only the direct files of in, not its subfolders, while a progress thread runs; the
     * thread label uses translation 84 when the copy is forced and 120 otherwise.
     */
    public static boolean copyOneDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String 
            _sExcludes, boolean _bIncludes, String _sIncludes)
    {
        boolean ok = false;
        if(CL_SaveBackup2.STOP)
            return false;
        CL_EvalZipCopySaveThread2 ect = null;
        if(_bForce)
            ect = new CL_EvalZipCopySaveThread2(_controller, _bb, (new StringBuilder(String.valueOf(CL_Translations.translateByID(84, CL_Application.m_sLang)))).append(" : ").append(_bb.getName()).toString());
        else
            ect = new CL_EvalZipCopySaveThread2(_controller, _bb, (new StringBuilder(String.valueOf(CL_Translations.translateByID(120, CL_Application.m_sLang)))).append(" : ").append(_bb.getName()).toString());
        // The thread is started before the copy and stopped right after it, so it is active only
        // for the duration of copyOneDirectorySave.
        ect.startThread();
        ok = copyOneDirectorySave(_controller, _bb, in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
        ect.stopThread();
        return ok;
    }

    public static boolean copyOneDirectorySave(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String 
            _sExcludes, boolean _bIncludes, String _sIncludes)
    {
        boolean bOK = true;
        if(CL_SaveBackup2.STOP)
            return false;
        // listFiles gives null when in is not a readable folder, in which case nothing is copied
        // and bOK stays true.
        File childs[] = in.listFiles();
        if(childs != null)
        {
            // onFileSave is evaluated before && bOK so every file is still attempted after a
            // failure; bOK only remembers whether any failed. Hidden files are skipped, and out
            // itself is not created here, so it must already exist for the writes to succeed.
            for(int i = 0; i < childs.length; i++)
                if(!childs[i].isHidden() && !CL_SaveBackup2.STOP && childs[i].isFile())
                    bOK = onFileSave(childs[i], new File((new StringBuilder(String.valueOf(out.getPath()))).append(File.separator).append(childs[i].getName()).toString()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;

        }
        return bOK;
    }

    public static boolean copyDirectorySaveAll(CL_Controller _controller, CL_BeanBackup _bb, File in, File out, boolean _bForce, boolean _bExcludes, String 
            _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String 
            _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
        boolean ok = false;
        if(CL_SaveBackup2.STOP)
            return false;
        CL_EvalZipCopySaveThread2 ect = null;
        if(_bForce)
            ect = new CL_EvalZipCopySaveThread2(_controller, _bb, (new StringBuilder(String.valueOf(CL_Translations.translateByID(84, CL_Application.m_sLang)))).append(" : ").append(_bb.getName()).toString());
        else
            ect = new CL_EvalZipCopySaveThread2(_controller, _bb, (new StringBuilder(String.valueOf(CL_Translations.translateByID(120, CL_Application.m_sLang)))).append(" : ").append(_bb.getName()).toString());
        ect.startThread();
        ok = copyDirectorySave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
        ect.stopThread();
        return ok;
    }

    /**
     * Recursively mirrors in under out, applying folder filters to folders and file filters to
     * files; skipped items return true so a filtered entry never counts as a failure.
     */
    public static boolean copyDirectorySave(File in, File out, boolean _bForce, boolean _bExcludes, String 
            _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String 
            _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
        boolean bOK = true;
        if(CL_SaveBackup2.STOP)
            return false;
        // A filesystem root: recurse into its visible children without creating the root itself
        if(in.getParentFile() == null)
        {
            File childs[] = in.listFiles();
            if(childs != null)
            {
                for(int i = 0; i < childs.length; i++)
                    if(!childs[i].isHidden())
                        bOK = copyDirectorySave(childs[i], new File((new StringBuilder(String.valueOf(out.getPath()))).append(File.separator).append(childs[i].getName()).toString()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;

            }
            return bOK;
        }
        if(in.isDirectory())
        {
            // A folder is skipped with its whole subtree when its name equals an exclude entry
            // ignoring case, for example "temp;.git" drops a folder named "Temp".
            if(_bExcludesDossier)
            {
                String s[] = _sExcludesDossier.split(";");
                for(int i = 0; i < s.length; i++)
                    if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
                        return true;

            }
            boolean bIncludeDossier = false;
            // When the include list is on, a folder whose name matches no entry returns before
            // recursing, so with "Docs" the tree /Other/Docs is never reached because /Other
            // already fails the test.
            if(_bIncludesDossier)
            {
                String s[] = _sIncludesDossier.split(";");
                int i = 0;
                do
                {
                    if(i >= s.length)
                        break;
                    if(in.getName().toLowerCase().equals(s[i].toLowerCase()))
                        bIncludeDossier = true;
                    i++;
                } while(true);
                if(!bIncludeDossier)
                    return true;
            }
            // Read before onDirectorySave creates the folder, so only folders made by this run get
            // the source timestamp restored after their children are written.
            boolean bNewDossier = !out.exists();
            onDirectorySave(in, out);
            File childs[] = in.listFiles();
            if(childs != null)
            {
                // A matched folder passes false for the include flag, so its nested folders are
                // copied without having to match the list themselves.
                for(int i = 0; i < childs.length; i++)
                    if(!childs[i].isHidden())
                        // Once a folder matched the include list, its whole subtree is taken
                        if(bIncludeDossier)
                            bOK = copyDirectorySave(childs[i], new File((new StringBuilder(String.valueOf(out.getPath()))).append(File.separator).append(childs[i].getName()).toString()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) && bOK;
                        else
                            bOK = copyDirectorySave(childs[i], new File((new StringBuilder(String.valueOf(out.getPath()))).append(File.separator).append(childs[i].getName()).toString()), _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) && bOK;

                // Writing children changes the folder's modification time, which is why the
                // timestamp is set only after the loop.
                if(bNewDossier)
                    out.setLastModified(in.lastModified());
            }
            return bOK;
        } else
        {
            // Anything that is not a folder goes through the file filters in onFileSave.
            bOK = onFileSave(in, out, _bForce, _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
            // Hints the scheduler to let other threads, such as the progress thread, run between
            // files.
            Thread.yield();
            return bOK;
        }
    }

    /**
     * Copies one file when the target is missing, differs in size, is older, or the copy is
     * forced, then stamps the target with the source time; returns false on a missing source, an
     * exception, or an interrupted copy.
     */
    public static boolean copyFileSave(File in, File out, boolean _bForce)
    {
        boolean isOK = true;
        if(CL_SaveBackup2.STOP)
            return false;
        if(!in.exists())
        {
            // A missing source is logged with translation 16 and returns before the counters are
            // touched.
            CL_LogSave.write(1, (new StringBuilder(">>>>>>>>>>>>> ")).append(CL_Translations.translateByID(16, CL_Application.m_sLang)).append(" ").append(in.getPath()).toString(), "", "", "");
            return false;
        }
        // The counters are updated before the up-to-date check, so they count examined files, not
        // only copied ones.
        m_lLenght = in.length() + m_lLenght;
        m_lCount++;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        if(out.exists())
        {
            // Copy only when the target differs in size, is older, or the copy is forced
            if(in.length() != out.length() || in.lastModified() > out.lastModified() || _bForce)
            {
                // Set only when bytes are actually written, letting callers see that this run
                // changed at least one file.
                CL_SaveBackup2.m_hasOneNew = true;
                CL_LogSave.write(1, (new StringBuilder(String.valueOf(CL_Translations.translateByID(29, CL_Application.m_sLang)))).append(" ").append(in.getPath()).append(" ").append(CL_Translations.translateByID(30, CL_Application.m_sLang)).append(" ").append(out.getPath()).append(" - ").append(CL_Octet.convert((new StringBuilder()).append(in.length()).toString())).toString(), (new StringBuilder("[COPY] ")).append(in.getPath()).toString(), (new StringBuilder("[TO] ")).append(out.getPath()).toString(), "");
                try
                {
                    fis = new FileInputStream(in);
                    fos = new FileOutputStream(out);
                    byte b[] = new byte[1024];
                    int i;
                    // Copies in 1024-byte chunks and stops early when any of the three STOP flags
                    // is set; the last read count is then not -1, so isOK becomes false and the
                    // partial target keeps no source timestamp.
                    for(i = 0; (i = fis.read(b)) != -1 && !CL_SaveBackup2.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupB2.STOP;)
                        fos.write(b, 0, i);
                    if(i != -1)
                        isOK = false;

                }
                catch(Exception e)
                {
                    // Any exception is logged with its message; the finally block below still
                    // closes both streams, ignoring close errors.
                    isOK = false;
                    CL_LogSave.write(1, (new StringBuilder(">>>>>>>>>>>>> ")).append(e.getMessage()).toString(), "", "", "");
                }
                finally
                {
                    if(fis != null)
                        try
                        {
                            fis.close();
                        }
                        catch(Exception ignored) { }
                    fis = null;
                    if(fos != null)
                        try
                        {
                            fos.close();
                        }
                        catch(Exception ignored) { }
                    fos = null;
                }
                // A completed target takes the source's timestamp so the next run's lastModified
                // comparison sees it as up to date.
                if(isOK)
                    out.setLastModified(in.lastModified());
            } else
            {
                // An up-to-date target is logged with the same copy line followed by translation
                // 36, and nothing is written. Example: equal sizes of 2000 bytes, an older source
                // and no force lead here.
                CL_LogSave.write(1, (new StringBuilder(String.valueOf(CL_Translations.translateByID(29, CL_Application.m_sLang)))).append(" ").append(in.getPath()).append(" ").append(CL_Translations.translateByID(30, CL_Application.m_sLang)).append(" ").append(out.getPath()).append(" - ").append(CL_Octet.convert((new StringBuilder()).append(in.length()).toString())).toString(), (new StringBuilder("[COPY] ")).append(in.getPath()).toString(), (new StringBuilder("[TO] ")).append(out.getPath()).toString(), "");
                CL_LogSave.write(1, CL_Translations.translateByID(36, CL_Application.m_sLang), "", "", "");
            }
        } else
        {
            // With no target present the copy always happens.
            CL_SaveBackup2.m_hasOneNew = true;
            CL_LogSave.write(1, (new StringBuilder(String.valueOf(CL_Translations.translateByID(29, CL_Application.m_sLang)))).append(" ").append(in.getPath()).append(" ").append(CL_Translations.translateByID(30, CL_Application.m_sLang)).append(" ").append(out.getPath()).append(" - ").append(CL_Octet.convert((new StringBuilder()).append(in.length()).toString())).toString(), (new StringBuilder("[COPY] ")).append(in.getPath()).toString(), (new StringBuilder("[TO] ")).append(out.getPath()).toString(), "");
            try
            {
                fis = new FileInputStream(in);
                fos = new FileOutputStream(out);
                byte b[] = new byte[1024];
                int i;
                for(i = 0; (i = fis.read(b)) != -1 && !CL_SaveBackup2.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupB2.STOP;)
                    fos.write(b, 0, i);
                if(i != -1)
                    isOK = false;

            }
            catch(Exception e)
            {
                isOK = false;
                CL_LogSave.write(1, (new StringBuilder(">>>>>>>>>>>>> ")).append(e.getMessage()).toString(), "", "", "");
            }
            finally
            {
                if(fis != null)
                    try
                    {
                        fis.close();
                    }
                    catch(Exception ignored) { }
                fis = null;
                if(fos != null)
                    try
                    {
                        fos.close();
                    }
                    catch(Exception ignored) { }
                fos = null;
            }
            if(isOK)
                out.setLastModified(in.lastModified());
        }
        // Yields between files, as in the folder walk.
        Thread.yield();
        return isOK;
    }

    /**
     * Creates the target folder with any missing parents and gives it the source folder's
     * timestamp; an existing target is left unchanged.
     */
    public static void onDirectorySave(File in, File out)
    {
        if(CL_SaveBackup2.STOP)
            return;
        // Skip when both source and target lie inside the local Temp folder
        try
        {
            // Both canonical paths are turned to forward slashes and lower case before the prefix
            // test against ./Temp, which resolves against the working directory; an IOException
            // ignores the check and continues.
            if(out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith((new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase()) && in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith((new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase()))
                return;
        }
        catch(IOException e) { }
        if(!out.exists())
        {
            out.mkdirs();
            out.setLastModified(in.lastModified());
        }
        Thread.yield();
    }

    /**
     * Applies the filters in order, Temp check, excludes, then includes, and calls copyFileSave
     * only when a file passes all of them; a filtered file returns true.
     */
    public static boolean onFileSave(File in, File out, boolean _bForce, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
    {
        boolean bOK = true;
        if(CL_SaveBackup2.STOP)
            return false;
        // Skip when both source and target lie inside the local Temp folder
        try
        {
            if(out.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith((new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase()) && in.getCanonicalPath().replace("\\", "/").toLowerCase().startsWith((new File("./Temp")).getCanonicalPath().replace("\\", "/").toLowerCase()))
                return true;
        }
        catch(IOException e) { }
        // Exclude entries are matched as case-insensitive suffixes of the file name, and empty
        // entries are ignored, so ".tmp;" skips "a.TMP".
        if(_bExcludes)
        {
            String s[] = _sExcludes.split(";");
            for(int i = 0; i < s.length; i++)
                if(s[i].length() > 0 && in.getName().toLowerCase().endsWith(s[i].toLowerCase()))
                    return true;

        }
        // Include entries are matched as case-insensitive suffixes of the full path, so ".pdf"
        // keeps any path ending in .pdf and every other file is skipped.
        if(_bIncludes)
        {
            boolean bInclude = false;
            String s[] = _sIncludes.split(";");
            int i = 0;
            do
            {
                if(i >= s.length)
                    break;
                if(in.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
                    bInclude = true;
                i++;
            } while(true);
            if(!bInclude)
                return true;
        }
        bOK = copyFileSave(in, out, _bForce) && bOK;
        Thread.yield();
        return bOK;
    }

    /**
     * Number of files that reached the copy check since the last reset; public and updated by
     * every call of copyFileSave.
     */
    public static long m_lCount = 0L;
    /**
     * Running byte total of those files, read through getLenght.
     */
    private static long m_lLenght = 0L;

}
