package Eval;

import Save.CL_SaveBackup5;

import java.io.File;

/**
 * Counts files under a folder on background threads and publishes the result in m_lCount. Hidden
 * entries are skipped, and CL_SaveBackup5.STOP cuts the walk short.
 */
public class CL_FileSaveCount5
{
    public static long m_lCount = 0;

    // Varbiables globales
    public static volatile boolean m_isRunning = false;

    // Varbiables globales
    public static volatile boolean m_isRunningAll = false;

    /**
     * Lance le comptage des fichiers à partir d'un répertoire
     * 
     * @param _d Répertoire
     */
    public static void countAll(File _d)
    {
        if (m_isRunning == false)
        {
            // While this is true, countAll(File) starts no new thread.
            m_isRunning = true;
            new countThread(_d).start();
        }
    }

    /**
     * Thread Compteur
     */
    public static class countThread extends Thread implements Runnable
    {
        File d = null;

        /**
         * Constructeur
         */
        public countThread(File _d)
        {
            this.d = _d;
        }

        /**
         * Exécution du thread
         */
        public void run()
        {
            m_lCount = 0;
            // The total is assigned once, at the end, so anyone polling m_lCount sees 0 for the
            // whole run and then the final number.
            m_lCount = count(this.d);
            m_isRunning = false;
        }
    }

    /**
     * Lance le comptage des fichiers à partir d'un répertoire
     */
    public static void countAll(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
            boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
        // This flag is separate from the one for countAll(File), so a filtered and an unfiltered
        // count can run together, and both write m_lCount.
        if (m_isRunningAll == false)
        {
            m_isRunningAll = true;
            new countAllThread(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier).start();
        }
    }

    /**
     * Thread Compteur
     */
    public static class countAllThread extends Thread implements Runnable
    {
        File d = null;

        boolean bExcludes = false;

        String sExcludes = null;

        boolean bIncludes = false;

        String sIncludes = null;

        boolean bExcludesDossier = false;

        String sExcludesDossier = null;

        boolean bIncludesDossier = false;

        String sIncludesDossier = null;

        /**
         * Constructeur
         */
        public countAllThread(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes, boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
        {
            this.d = _d;
            this.bExcludes = _bExcludes;
            this.sExcludes = _sExcludes;
            this.bIncludes = _bIncludes;
            this.sIncludes = _sIncludes;
            this.bExcludesDossier = _bExcludesDossier;
            this.sExcludesDossier = _sExcludesDossier;
            this.bIncludesDossier = _bIncludesDossier;
            this.sIncludesDossier = _sIncludesDossier;
        }

        /**
         * Exécution du thread
         */
        public void run()
        {
            m_lCount = 0;
            m_lCount = countAll2(this.d, this.bExcludes, this.sExcludes, this.bIncludes, this.sIncludes, this.bExcludesDossier, this.sExcludesDossier, this.bIncludesDossier,
                    this.sIncludesDossier);
            m_isRunningAll = false;
        }
    }

    /**
     * Comptage des fichiers à partir d'un répertoire
     * 
     * @param _d Répertoire
     */
    public static long count(File _d)
    {
        long c = 0;

        // Once STOP is set, every level returns 0 on entry, so the total covers only what was
        // counted before.
        if (CL_SaveBackup5.STOP == true)
        {
            return 0;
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
                        // With every filter off, each non-hidden file below the root counts as 1.
                        c += count(childs[i], false, "", false, "", false, "", false, "");
                    }
                }
            }
            else
            {
                // listFiles gives null when the folder cannot be listed, and such a folder counts
                // as 0.
                return c;
            }
        }
        else
        {
            // Only the root reaches here, because children go through the filtered count. A plain
            // file given as root counts as 1 with no hidden check.
            Thread.yield();
            return 1;
        }

        return c;
    }

    /**
     * Comptage des fichiers à partir d'un répertoire
     * 
     * @param _d Répertoire
     */
    public static long countAll2(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
            boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
        long c = 0;

        if (CL_SaveBackup5.STOP == true)
        {
            return 0;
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
                        // Children go through the filtered count, but the starting folder itself
                        // is never checked against the folder lists; only its contents are.
                        c += count(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
                    }
                }
            }
            else
            {
                return c;
            }
        }
        else
        {
            c += onFileCount(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
            Thread.yield();
        }

        return c;
    }

    /**
     * Comptage des fichiers à partir d'un répertoire
     * 
     * @param _d Répertoire
     */
    public static long count(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
            boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier)
    {
        long c = 0;
        int i;
        boolean bIncludeDossier = false;
        String[] s;

        if (CL_SaveBackup5.STOP == true)
        {
            return 0;
        }

        if (_d.isDirectory())
        {
            // Vérification si Dossier exclu
            if (_bExcludesDossier)
            {
                s = _sExcludesDossier.split(";");

                for (i = 0; i < s.length; i++)
                {
                    // Folder names are compared whole and ignoring case. With "Temp;cache",
                    // folders named "temp" or "CACHE" are excluded but "temp2" is not.
                    if (_d.getName().toLowerCase().equals(s[i].toLowerCase()))
                    {
                        return 0;
                    }
                }
            }

            // Vérification si Dossier inclu
            if (_bIncludesDossier)
            {
                s = _sIncludesDossier.split(";");

                for (i = 0; i < s.length; i++)
                {
                    if (_d.getName().toLowerCase().equals(s[i].toLowerCase()))
                    {
                        bIncludeDossier = true;
                        break;
                    }
                }

                // A folder missing from the include list yields 0 for its entire subtree, so a
                // deeper folder that would match is never reached.
                if (bIncludeDossier == false)
                {
                    return 0;
                }
            }

            File[] childs = _d.listFiles();

            if (childs != null)
            {
                for (i = 0; i < childs.length; i++)
                {
                    if (!childs[i].isHidden())
                    {
                        if (bIncludeDossier)
                        {
                            // Once this folder is on the include list, its whole subtree is
                            // counted: children get folder inclusion turned off, while folder
                            // exclusion still applies at every depth.
                            c += count(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier);
                        }
                        else
                        {
                            c += count(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, _bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier);
                        }
                    }
                }
            }
            else
            {
                return c;
            }
        }
        else
        {
            c += onFileCount(_d, _bExcludes, _sExcludes, _bIncludes, _sIncludes);
            Thread.yield();
        }

        return c;
    }

    /**
     * Évènement sur compte fichiers
     * 
     * @return Long
     */
    public static long onFileCount(File _d, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes)
    {
        String[] s;
        boolean bInclude = false;

        if (CL_SaveBackup5.STOP == true)
        {
            return 0;
        }

        // Fichier Caché ?
        if (_d.isHidden())
        {
            return 0;
        }

        // Vérification exclusion
        if (_bExcludes)
        {
            s = _sExcludes.split(";");

            for (int i = 0; i < s.length; i++)
            {
                // Entries match as suffixes of the full path, ignoring case: ".tmp" excludes
                // "a.TMP", and "a.txt" also matches "data.txt".
                if (s[i].length() > 0 && _d.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
                {
                    return 0;
                }
            }
        }

        // Vérification inclusion
        if (_bIncludes)
        {
            s = _sIncludes.split(";");

            for (int i = 0; i < s.length; i++)
            {
                if (_d.getPath().toLowerCase().endsWith(s[i].toLowerCase()))
                {
                    bInclude = true;
                    break;
                }
            }

            // With inclusion on, a file counts only if its path ends with one of the listed
            // suffixes. Exclusion is checked first and wins.
            if (bInclude == false)
            {
                return 0;
            }
        }

        Thread.yield();
        return 1;
    }
}
