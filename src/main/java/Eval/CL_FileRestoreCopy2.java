package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Restores a tree by plain copy. This class reads only the stop flags of CL_RestoreBackupA2,
 * CL_RestoreBackupB2 and CL_SaveBackup2, and it writes to restore log 1.
 */
public class CL_FileRestoreCopy2 
implements
	CL_Constants
{
//=========================================================================
	// ---------- ATTRIBUTES ----------
	// {{{ ATTRIBUTES

	public static long m_lCount = 0l;

	// }}}

	// ----------- METHODS ------------
	// {{{ METHODS

	//-------------------------------------------------------------------------
	public static boolean copyDirectoryRestoreAll(final CL_Controller _controller,
												  final int _iBackup,
												  final CL_BeanBackup _bb,
												  final File in, 
	                                              final File out,
							                      final boolean _bForce)
	//-------------------------------------------------------------------------
	{
		// The CL_EvalZipCopyRestoreThread2 runs only while the walk does. It is labelled with
		// translation 121 and the backup name.
		boolean ok = false;

		// thread running for the duration of the copy
		CL_EvalZipCopyRestoreThread2 ect =
		new CL_EvalZipCopyRestoreThread2(_controller,
							  			 _iBackup,
										 _bb,
										   CL_Translations.translateByID(121,
                                          CL_Application.m_sLang) +
                                          " : " + _bb.getName());

		ect.startThread();

		ok = copyDirectoryRestore(in, out, _bForce);

		ect.stopThread();

	    return ok;
	}

	//-------------------------------------------------------------------------
	public static boolean copyDirectoryRestore(final File in,
	                                           final File out,
	                                           final boolean _bForce)
	//-------------------------------------------------------------------------
	{
	    boolean bOK = true;

        if (CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP)
        {
        	return false;
        }

		if (in.isDirectory())
		{
		    onDirectoryRestore(in, out);

            File[] childs = in.listFiles();

			// listFiles gives null on an I/O error. The target directory was already created, and
			// this counts as success.
			if (childs == null)
            return bOK;

            for (int i = 0; i < childs.length; i++)
            {
            	// Hidden entries and everything under them are never restored.
            	if (childs[i].isHidden())
                continue;

            	// A stop seen between children returns the result so far, not false as on entry.
            	if (CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP)
                return bOK;

                // The recursive call sits to the left of && so every child is tried even after a
                // failure. bOK stays true only if all of them succeed.
                bOK = copyDirectoryRestore(childs[i], new
									File(out.getPath() + File.separator +
									childs[i].getName()), _bForce) && bOK;
            }
        }
        else
        {
            bOK = onFileRestore(in, out, _bForce) && bOK;

            // yield to let a stop request be noticed
            Thread.yield();
		}

		return bOK;
	}

	//-------------------------------------------------------------------------
	public static boolean copyFileRestore(final File in,
	                                      final File out,
	                                      final boolean _bForce)
	//-------------------------------------------------------------------------
	{
	    boolean isOK = true;

	    // STOP requested, stop restoration
		if (CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP)
		return false;

        // check if input file exists
		if (!in.exists())
		{
            // A missing source returns before m_lCount is raised, so it is not counted.
            CL_LogRestore.write(1, ">>>>>>>>>>>>> " + CL_Translations.translateByID(16,
			                                       CL_Application.m_sLang) + " " + in.getPath(), "", "", "");
			return false;
        }

        // number of files copied
        m_lCount++;

		FileInputStream fis = null;
		FileOutputStream fos = null;

		byte[] buf;
		int i;

		// m_lCount was already raised, so files skipped here are counted too.
		if (out.exists()) // if file exists
		{
            // An existing target is skipped only when the sizes match, the source is not newer and
            // _bForce is false. A size difference of one byte, or a later source time, forces a
            // copy.
            if (in.length() == out.length() && in.lastModified() <= out.lastModified() && !_bForce)
            {
            	CL_LogRestore.write(1, CL_Translations.translateByID(29, CL_Application.m_sLang) +
						  " " + in.getPath() + " " + CL_Translations.translateByID(30,
						  CL_Application.m_sLang) + " " +
						  out.getPath() + " - " + CL_Octet.convert("" + in.length()), in.getPath(), out.getPath(), "");

                CL_LogRestore.write(1, CL_Translations.translateByID(36,
			                  CL_Application.m_sLang), "", "", "");
            }
            else // copy file
            {
            	CL_LogRestore.write(1, CL_Translations.translateByID(29, CL_Application.m_sLang) +
						  " " + in.getPath() + " " + CL_Translations.translateByID(30,
						  CL_Application.m_sLang) + " " +
						  out.getPath() + " - " + CL_Octet.convert("" + in.length()), in.getPath(), out.getPath(), "");

                try
                {
                	fis = new FileInputStream(in);
                	fos = new FileOutputStream(out);

                	buf = new byte[1024];

					// Stop flags are checked between 1024-byte blocks. A 3000-byte file is read as
					// 1024, 1024 and 952 bytes.
					while ((i  = fis.read(buf)) != -1 &&
					       ! CL_SaveBackup2.STOP &&
					       ! CL_RestoreBackupA2.STOP &&
					       ! CL_RestoreBackupB2.STOP )
					{
                 	  fos.write(buf, 0 , i);
                	}

                	// A loop left before the end of the source means the copy is incomplete.
                	if (i != -1)
                		isOK = false;
                }
                catch (Exception e)
                {
                	isOK = false;

				    CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
                }
                finally
                {
                	// Each stream closes in its own try, so a failed input close still lets the
                	// output close.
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

                // Copying the source time lets the next run find equal times and skip this file.
                if (isOK)
                	out.setLastModified(in.lastModified());
			}
        }
        else // copy file
        {
        	CL_LogRestore.write(1, CL_Translations.translateByID(29, CL_Application.m_sLang) +
					  " " + in.getPath() + " " + CL_Translations.translateByID(30,
					  CL_Application.m_sLang) + " " +
					  out.getPath() + " - " + CL_Octet.convert("" + in.length()), in.getPath(), out.getPath(), "");

            try
            {
            	fis = new FileInputStream(in);
            	fos = new FileOutputStream(out);

            	buf = new byte[1024];

				while ((i  = fis.read(buf)) != -1 &&
				       ! CL_SaveBackup2.STOP &&
				       ! CL_RestoreBackupA2.STOP &&
				       ! CL_RestoreBackupB2.STOP)
				{
             	  fos.write(buf, 0 , i);
            	}

            	// A loop left before the end of the source means the copy is incomplete.
            	if (i != -1)
            		isOK = false;
            }
            catch (Exception e)
            {
            	isOK = false;

			    CL_LogRestore.write(1, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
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
            	out.setLastModified(in.lastModified());
        }

        // yield to let a stop request be noticed
        Thread.yield();

        // return exception status
		return isOK;
	}

	//-------------------------------------------------------------------------
	public static void onDirectoryRestore(final File in,
	                                      final File out)
	//-------------------------------------------------------------------------
	{
		// mkdirs also creates missing parents. Only a directory created here gets the source time.
		if (! out.exists())
        {
            out.mkdirs();
            out.setLastModified(in.lastModified());
        }

        // yield to let a stop request be noticed
        Thread.yield();
	}

	//-------------------------------------------------------------------------
	public static boolean onFileRestore(final File in,
	                                    final File out,
	                                    final boolean _bForce)
	//-------------------------------------------------------------------------
	{
	    boolean bOK = true;

		bOK = copyFileRestore(in, out, _bForce) & bOK;

		// yield to let a stop request be noticed
        Thread.yield();

        return bOK;
	}

	//-------------------------------------------------------------------------
	public static void reset()
	//-------------------------------------------------------------------------
	{
		// Clears the counter shared by all callers so getCount reports a single run.
		m_lCount = 0l;
	}

	//-------------------------------------------------------------------------
	public static long getCount()
	//-------------------------------------------------------------------------
	{
		return m_lCount;
	}

	// }}}
}
