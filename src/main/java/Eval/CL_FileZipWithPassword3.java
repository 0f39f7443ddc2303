/*
 * Builds an AES-encrypted zip archive from files and folder trees, one file at a time, through
 * static state that all the methods share. initialize must run first: it stores the base
 * directory, opens the target zip, fills one ZipParameters object with deflate, AES key strength
 * and password, and starts a CL_EvalZipCopySaveThread3. The directory walkers filter folders by
 * name and pass each regular file to addFile, which filters by path suffix, sets the file's folder
 * inside the zip relative to the base directory and appends it; addOneFile appends without that
 * folder step. A set STOP flag in the save or restore classes makes both add methods refuse
 * further files, m_lCount tallies attempted adds, and close stops the thread.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import Util.CL_Octet;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Class: CL_FileZipWithPassword3
 * <br>Classe FileZipWithPassword
 * <br>Zippe un dossier avec un mot de passe
 */
public class CL_FileZipWithPassword3
{
    /**
     * Target archive opened by initialize; every add method writes into it, so none of them may
     * run before initialize has succeeded.
     */
    private static ZipFile zf=null;
    /**
     * One parameter set reused for every entry; addFile rewrites its root folder before each add,
     * and that last value stays in place for later calls such as addOneFile.
     */
    private static ZipParameters zipParameters=null;
    /**
     * Number of files handed to the zip, failed ones included; hidden, excluded or not-included
     * files are not counted. Only reset clears it.
     */
    public static long m_lCount=0;
    /**
     * Base directory, always ending in '/', used to cut each file path down to its folder inside
     * the zip.
     */
    private static String m_sBaseDirectory=null;
    /**
     * Zip path kept only for the log lines.
     */
    private static String m_sZipFile=null;
    /**
     * Thread started by initialize and stopped by close; null until the first initialize reaches
     * it.
     */
    private static CL_EvalZipCopySaveThread3 m_ect=null;

    /**
     * Prepares the shared state for one archive and returns false, after logging the message, when
     * opening the zip, setting the parameters or starting the thread throws. The current-file
     * fields of both logs are first reset to '...'. Encoding 0, 1 and 2 map to AES 128, 192 and
     * 256; any other value leaves the library's default key strength. _bForce only chooses the
     * thread title: translation 84 or 120, then ' : ' and the backup name.
     */
    public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb,boolean _bForce,String _sPathZip,String _sBaseDirectory,int _iLevel)
    {
        boolean bOK=true;
        CL_LogSave.m_sCurrentFileSource3="...";
        CL_LogSave.m_sCurrentFileDestination3="...";

        CL_LogRestore.m_sCurrentFileSource3="...";
        CL_LogRestore.m_sCurrentFileDestination3="...";
        m_sBaseDirectory=_sBaseDirectory;
        // The trailing slash puts index length-1 on the separator before the relative folder,
        // which the substring offsets in addFile rely on.
        if (!m_sBaseDirectory.endsWith("/"))                                                                                //si fin non trouvée
        {
            m_sBaseDirectory+="/";
        }
        try
        {
            m_sZipFile=_sPathZip;
            zf=new ZipFile(_sPathZip);                                                                              //ouvre le zip
            zipParameters=new ZipParameters();
            zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

            if (_bb.getEncoding() == 0)
            {
                zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);
            }
            else
            {
                if(_bb.getEncoding()==1)
                {
                    zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_192);
                }
                else
                {
                    if(_bb.getEncoding()==2)
                    {
                        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                    }
                }
            }

            zipParameters.setPassword(_bb.getPassword());

            if (_bForce)                                                                                       //si forcé
            {
                m_ect=new CL_EvalZipCopySaveThread3(_controller,_bb,CL_Translations.translateByID(84,CL_Application.m_sLang)+" : "+_bb.getName());
            }
            else
            {
                m_ect=new CL_EvalZipCopySaveThread3(_controller,_bb,CL_Translations.translateByID(120,CL_Application.m_sLang)+" : "+_bb.getName());
            }
            // The thread runs from here until close; if any step above throws, it is never
            // started.
            m_ect.startThread();
        }
        catch (Exception e)
        {
            CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
            bOK=false;
        }
        return bOK;
    }

    /**
     * Passes every visible child of in to zipDirectory, with no filtering of its own. The call
     * sits before '&& bOK' so one failure never short-circuits the remaining children, and the
     * result is false if any child failed. A non-directory or unreadable in gives null from
     * listFiles and returns true.
     */
    public static boolean zipDirectoryAll(File in,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier)
    {
        boolean bOK=true;
            File[] childs=in.listFiles();
            if (childs!=null)
            {
                for (int i=0;i<childs.length;i++)
                {
                    if (!childs[i].isHidden())                                                          //fichier/rép pas caché
                    {
                        bOK=zipDirectory(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,_bIncludesDossier,_sIncludesDossier) && bOK;
                    }
                }
            }
        return bOK;
    }

    /**
     * Recursively adds a file or a folder tree. Folder names are compared whole and
     * case-insensitively against ';'-separated lists: an excluded folder returns true untouched,
     * and with the include list on, only a folder named in it is entered. Children are walked with
     * the include flag set to false, so the include list filters only this first level: with
     * 'docs', folder Docs is entered and all of its subfolders follow. Files go to addFile with
     * the suffix filters, then the thread yields.
     */
    public static boolean zipDirectory(File in,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier)
    {
        boolean bOK=true;
        if (in.isHidden()) return(bOK);                                                         //si fichier/rép caché -> quitte sans traiter

        if (in.isDirectory())
        {
            if (_bExcludesDossier)
            {
                String[] s=_sExcludesDossier.split(";");                            //récupère les excludes
                for (int i=0;i<s.length;i++)
                {
                    if (in.getName().toLowerCase().equals(s[i].toLowerCase()))              //trouvé dans excluded -> sort sans traiter
                    {
                        return(true);
                    }
                }
            }
            if (_bIncludesDossier)
            {
                boolean bIncludeDossier=false;
                String[] s=_sIncludesDossier.split(";");                            //récupère les includes
                for (int i=0;i<s.length;i++)
                {
                    if (in.getName().toLowerCase().equals(s[i].toLowerCase()))              //trouvé dans includes
                    {
                        bIncludeDossier=true;
                    }
                }
                if (!bIncludeDossier) return(true);                                             //pas trouvé dans includes -> sort sans traiter
            }
            File[] childs=in.listFiles();
            if (childs!=null)
            {
                for (int i=0;i<childs.length;i++)
                {
                    if (!childs[i].isHidden())                                                          //fichier/rép pas caché
                    {
                        bOK=zipDirectory(childs[i],_bExcludes,_sExcludes,_bIncludes,_sIncludes,_bExcludesDossier,_sExcludesDossier,false,_sIncludesDossier) && bOK;
                    }
                }
            }
        }
        else
        {
            bOK=addFile(in.getPath(),_bExcludes,_sExcludes,_bIncludes,_sIncludes) && bOK;
            Thread.yield();
        }
        return(bOK);
    }

    /**
     * Adds only the visible regular files directly inside in, with no recursion and no folder
     * filters, so subfolders are ignored; results combine as in zipDirectoryAll.
     */
    public static boolean zipOneDirectoryAll(File in,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes,boolean _bExcludesDossier,String _sExcludesDossier,boolean _bIncludesDossier,String _sIncludesDossier)
    {
        boolean bOK=true;
        File[] childs=in.listFiles();
        if (childs!=null)
        {
            for (int i=0;i<childs.length;i++)
            {
                if (!childs[i].isHidden() && (childs[i].isFile()))                                          //fichier/rép pas caché + fichier pas dossier
                {
                    bOK=addFile(childs[i].getPath(),_bExcludes,_sExcludes,_bIncludes,_sIncludes) && bOK;
                }
            }
        }
        return(bOK);
    }

    /**
     * Adds one file under its folder relative to the base directory. A hidden file returns true
     * unchanged, and a set STOP flag returns false before anything is written. Exclusions are
     * case-insensitive path suffixes with empty entries skipped; a match returns true without
     * adding. Include entries are matched the same way but without the empty check, so an empty
     * entry such as the first one in ';jpg' matches every path. Exceptions, and OutOfMemoryError,
     * which is not an Exception, are logged and turn the result false.
     */
    public static boolean addFile(String _sPath,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes)
    {
        boolean bOK=true;
        if (new File(_sPath).isHidden()) return(bOK);                                                                       //si fichier caché

        if (CL_SaveBackup3.STOP) return(false);
        if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return(false);

        if (_bExcludes)
        {
            String[] s=_sExcludes.split(";");                            //récupère les excludes
            for (int i=0;i<s.length;i++)
            {
                if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))             //trouvé dans excluded -> sort sans traiter
                {
                    return(true);
                }
            }
        }
        if (_bIncludes)                                                                                                     //pas trouvé dans includes -> ne traite pas
        {
            boolean bInclude=false;
            String[] s=_sIncludes.split(";");                            //récupère les includes
            for (int i=0;i<s.length;i++)
            {
                if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))             //trouvé dans includes
                {
                    bInclude=true;
                }
            }
            if (bInclude)
            {
                CL_LogSave.write(2,CL_Translations.translateByID(78,CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new File(_sPath).length()+""),"[ZIPc] "+_sPath,"[TO] "+m_sZipFile,""); //écrit l'action
                try
                {
                    // A base directory with no parent, such as '/', starts the cut at its last
                    // slash minus one, floored at 0: for base '/' and '/home/a/b.txt' (13 chars,
                    // name 5) the folder is substring(0,8) = '/home/a/'.
                    if (new File(m_sBaseDirectory).getParentFile()==null)
                    {
                        zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0,m_sBaseDirectory.lastIndexOf("/")-1),_sPath.length()-new File(_sPath).getName().length()));
                    }
                    else
                    {
                        // Otherwise the cut starts at the base's trailing slash: base '/data/' (6
                        // chars) and '/data/x/f.txt' (13 chars, name 5) give substring(5,8) =
                        // '/x/'. The path has to begin with the base directory for this to be its
                        // relative folder.
                        zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length()-1,_sPath.length()-new File(_sPath).getName().length()));
                    }

                    zf.addFile(new File(_sPath),zipParameters);
                }
                catch (Exception e)
                {
                    CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                    bOK=false;
                }
                catch (OutOfMemoryError e)
                {
                    CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                    bOK=false;
                }
                // Counted whether or not the add succeeded.
                m_lCount++;
            }
        }
        else
        {
            CL_LogSave.write(2,CL_Translations.translateByID(78,CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new File(_sPath).length()+""),"[ZIPc] "+_sPath,"[TO] "+m_sZipFile,""); //écrit l'action
            try
            {
                if (new File(m_sBaseDirectory).getParentFile()==null)
                {
                    zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0,m_sBaseDirectory.lastIndexOf("/")-1),_sPath.length()-new File(_sPath).getName().length()));
                }
                else
                {
                    zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length()-1,_sPath.length()-new File(_sPath).getName().length()));
                }

                zf.addFile(new File(_sPath),zipParameters);
            }
            catch (Exception e)
            {
                CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                bOK=false;
            }
            catch (OutOfMemoryError e)
            {
                CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                bOK=false;
            }
            m_lCount++;
        }
        // Reached after every call that passes the STOP and exclusion checks, including files the
        // include list rejected.
        Thread.yield();
        return(bOK);
    }

    /**
     * Same STOP checks, suffix filters, logging and counting as addFile, but with no hidden-file
     * check and no root folder step. The file lands under whatever root folder the shared
     * parameters last held from addFile, if any.
     */
    public static boolean addOneFile(String _sPath,boolean _bExcludes,String _sExcludes,boolean _bIncludes,String _sIncludes)
    {
        boolean bOK=true;
        if (CL_SaveBackup3.STOP) return(false);
        if (CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) return(false);

        if (_bExcludes)
        {
            String[] s=_sExcludes.split(";");                            //récupère les excludes
            for (int i=0;i<s.length;i++)
            {
                if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))             //trouvé dans excluded -> sort sans traiter
                {
                    return(true);
                }
            }
        }
        if (_bIncludes)                                                                                                     //pas trouvé dans includes -> ne traite pas
        {
            boolean bInclude=false;
            String[] s=_sIncludes.split(";");                            //récupère les includes
            for (int i=0;i<s.length;i++)
            {
                if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))             //trouvé dans includes
                {
                    bInclude=true;
                }
            }
            if (bInclude)
            {
                CL_LogSave.write(2,CL_Translations.translateByID(78,CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new File(_sPath).length()+""),"[ZIPc] "+_sPath,"[TO] "+m_sZipFile,""); //écrit l'action
                try
                {
                    zf.addFile(new File(_sPath),zipParameters);
                }
                catch (Exception e)
                {
                    CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                    bOK=false;
                }
                catch (OutOfMemoryError e)
                {
                    CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                    bOK=false;
                }
                m_lCount++;
            }
        }
        else
        {
            CL_LogSave.write(2,CL_Translations.translateByID(78,CL_Application.m_sLang)+" "+_sPath+" - "+CL_Octet.convert(new File(_sPath).length()+""),"[ZIPc] "+_sPath,"[TO] "+m_sZipFile,""); //écrit l'action
            try
            {
                zf.addFile(new File(_sPath),zipParameters);
            }
            catch (Exception e)
            {
                CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                bOK=false;
            }
            catch (OutOfMemoryError e)
            {
                CL_LogSave.write(2,">>>>>>>>>>>>> "+e.getMessage(),"","","");
                bOK=false;
            }
            m_lCount++;
        }
        Thread.yield();
        return(bOK);
    }

    /**
     * Stops the thread from initialize, if there is one, and always returns true; zf and
     * zipParameters stay as they are until the next initialize replaces them.
     */
    public static boolean close()
    {
        boolean bOK=true;
        if (m_ect!=null) m_ect.stopThread();
        return(bOK);
    }

    /**
     * Clears only the counter, so getCount starts again from zero for the next archive.
     */
    public static void reset()
    {
        m_lCount=0;
    }

    public static long getCount()
    {
        return(m_lCount);
    }
}
