/*
 * Extracts a zip archive, which may be password protected, into a folder using zip4j, and writes
 * each entry to either the save log or the restore log depending on a flag. unzipFileAll opens the
 * archive, sets the backup's password if the archive is encrypted, optionally starts a progress
 * thread, and calls unzipFile. unzipFile walks the archive's file headers and opens a separate
 * input stream for each entry. State is static and shared between calls: the ZipFile, the counter,
 * the header count and a sticky success flag that reset() clears. Three STOP flags are checked
 * between entries and between buffer reads.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import Util.CL_Octet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

public class CL_FileUnZipWithPassword1 
implements
CL_Constants
{
	public static long m_lCount = 0;
	private static long m_lSize = 0;

	private static CL_EvalUnzipThread1 m_ect = null;

	/**
	 * Set by unzipFileAll and read by unzipFile; close() does not clear it.
	 */
	private static ZipFile zf = null;

	private static String m_sZipFile = null;

	/**
	 * Only ever changes from true to false in this class, so one failed entry fails the whole run;
	 * reset() sets it back for the next run.
	 */
	private static boolean bOKuz = true;


	/**
	 * Returns false if opening the archive, reading its headers or setting up the thread throws;
	 * otherwise returns the result of unzipFile. Here _bForce only picks the thread caption, and
	 * unzipFile writes every entry whether or not the target file exists.
	 */
	public static boolean unzipFileAll(CL_Controller _controller,
			CL_BeanBackup _bb,
			String zipFile,
			String outFolder,
			boolean _bForce,
			boolean _bSave
			)
	{
		boolean ok = true;
		
		CL_LogSave.m_sCurrentFileSource1 = "...";
		CL_LogSave.m_sCurrentFileDestination1 = "...";
		CL_LogRestore.m_sCurrentFileSource1 = "...";
		CL_LogRestore.m_sCurrentFileDestination1 = "...";

		try
		{			
			m_sZipFile = zipFile;
			
			zf = new ZipFile(zipFile);
			// The password is set only for encrypted archives; any exception from opening or
			// reading an entry is caught per entry in unzipFile.
			if (zf.isEncrypted()) 
			{
				zf.setPassword(_bb.getPassword());
			}
			
			// Number of headers, including any directory entries, not a byte size.
			m_lSize = zf.getFileHeaders().size();

			if (_controller != null)
			{
				if (_bForce)
				{
					m_ect = new CL_EvalUnzipThread1(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : "+_bb.getName());
				}
				else
				{
					m_ect = new CL_EvalUnzipThread1(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : "+_bb.getName());	
				}
			}		
			if (_controller != null)
			{
				m_ect.startThread();
			}
			
			ok = unzipFile(outFolder, _bForce, _bSave);
			
			if (_controller != null)
			{			
				m_ect.stopThread();	
			}
		}
		catch (Exception e)
		{
			if (_bSave)
			{
				CL_LogSave.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + CL_Octet.convert(new File(zipFile).length()+""), "", "", "");
				CL_LogSave.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
			}
			else
			{
				CL_LogRestore.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + CL_Octet.convert(new File(zipFile).length()+""), "", "", "");
				CL_LogRestore.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
			}
			
			ok = false;
		}

		return ok;
	}



	/**
	 * Must be called after unzipFileAll, which sets zf; a null zf is caught by the outer catch and
	 * makes the call fail.
	 */
	public static boolean unzipFile(String outFolder,
			boolean _bForce,
			boolean _bSave
			)
	{
		if (CL_SaveBackup1.STOP)
		{
			return false;
		}
		else
			if (CL_RestoreBackupA1.STOP)
			{
				return false;
			}
			else
				if (CL_RestoreBackupB1.STOP)
				{
					return false;
				}
		
		if (!new File(outFolder).exists())
		{
			bOKuz = new File(outFolder).mkdirs() && bOKuz;
		}

		if (new File(outFolder).exists())
		{
			
			try 
			{	
				/*
				 * Get List of Headers for filenames
				 */
				List<FileHeader> fh = zf.getFileHeaders();

				for (int i=0; (i<fh.size() && (!CL_SaveBackup1.STOP) && (!CL_RestoreBackupA1.STOP) &&  (!CL_RestoreBackupB1.STOP)); i++)
				{
					// Counted before the path check, so skipped entries are counted as well.
					m_lCount++;

					String sFile = outFolder+File.separator+fh.get(i).getFileName();
					// A header whose canonical target falls outside the output folder is logged,
					// skipped and fails the run.
					if (!isWithinFolder(outFolder, sFile))
					{
						if (_bSave)
						{
							CL_LogSave.write(0, ">>>>>>>>>>>>> " + fh.get(i).getFileName(), "", "", "");
						}
						else
						{
							CL_LogRestore.write(0, ">>>>>>>>>>>>> " + fh.get(i).getFileName(), "", "", "");
						}
						bOKuz = false;
						continue;
					}
					// Parent = sFile minus its last name and one separator; /out/a/b.txt gives
					// /out/a. A failed mkdirs here leaves the flag alone, but the FileOutputStream
					// below then throws and sets it false.
					if (!new File(sFile.substring(0, sFile.length()-new File(sFile).getName().length()-1)).exists())
					{
						new File(sFile.substring(0, sFile.length()-new File(sFile).getName().length()-1)).mkdirs();
					}

					if (_bSave)
					{
						// The size logged is the entry's compressed size.
						CL_LogSave.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + new File(sFile).getPath()+ " - " + CL_Octet.convert(fh.get(i).getCompressedSize()+""),
								"[UNZIPc] " + sFile,
								"[FROM] " + m_sZipFile,
								"");
					}
					else
					{
						CL_LogRestore.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + new File(sFile).getPath()+ " - " + CL_Octet.convert(fh.get(i).getCompressedSize()+""),
								"[UNZIPc] " + sFile,
								"[FROM] " + m_sZipFile,
								"");
					}

					ZipInputStream zis = null;
					FileOutputStream fos = null;
					try 
					{
						byte[] buffer = new byte[1024];
						// Each entry gets its own stream from zf, and it is closed in the finally
						// before the next entry starts.
						zis = zf.getInputStream(fh.get(i));
						fos = new FileOutputStream(sFile);
						int len;
						while (((len = zis.read(buffer)) > 0) && (!CL_SaveBackup1.STOP) && (!CL_RestoreBackupA1.STOP) &&  (!CL_RestoreBackupB1.STOP))
						{
							fos.write(buffer, 0, len);
						}
					} 
					catch (Exception e)
					{
						if (_bSave)
						{
							CL_LogSave.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
						}
						else
						{
							CL_LogRestore.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
						}
						
						bOKuz = false;			
					}
					catch (java.lang.OutOfMemoryError e)
					{
						if (_bSave)
						{
							CL_LogSave.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
						}
						else
						{
							CL_LogRestore.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
						}
						
						bOKuz = false;			
					}
					finally
					{
						// Each stream is closed in its own try, so a failed close on one still
						// lets the other close; either failure fails the run.
						if (zis != null)
						{
							try
							{
								zis.close();
							}
							catch (Exception e)
							{
								bOKuz = false;
							}
						}
						zis = null;

						if (fos != null)
						{
							try
							{
								fos.close();
							}
							catch (Exception e)
							{
								bOKuz = false;
							}
						}
						fos = null;
					}

					/*
					 * set file-attribute 
					 */
					UnzipUtil.applyFileAttributes(fh.get(i), new File(sFile));
					// Runs even when the entry failed above. For example, a file stamped 1,000,000
					// ms ends at 1,002,000 ms.
					new File(sFile).setLastModified(new File(sFile).lastModified()+2000);	// shift the modification time by 2 seconds, the step of the times a zip keeps
				}	
			}
			catch (Exception e)
			{
				if (_bSave)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				
				bOKuz = false;			
			}
			catch (java.lang.OutOfMemoryError e)
			{
				if (_bSave)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(0, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				
				bOKuz = false;			
			}
			// Added once per call after the loop, so an archive with 3 headers leaves m_lCount at
			// 4.
			m_lCount++;
		}		
		// A stop that arrived during extraction fails the call even if every entry written so far
		// succeeded.
		if (CL_SaveBackup1.STOP || CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP)
		{
			bOKuz = false;
		}
		Thread.yield(); 


		return bOKuz;
	}



	/**
	 * Canonical paths resolve .. and links before the prefix test; the added separator stops /out2
	 * from matching /out.
	 */
	private static boolean isWithinFolder(String _sFolder, String _sFile) throws java.io.IOException
	{
		String sBase = new File(_sFolder).getCanonicalPath();
		String sTarget = new File(_sFile).getCanonicalPath();
		String sPrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
		return sTarget.startsWith(sPrefix);
	}



	/**
	 * Only stops the progress thread, leaving zf open and set; always returns true.
	 */
	public static boolean close()
	{
		boolean bOK = true;
		
		if  (m_ect != null)
		{
			m_ect.stopThread();
		}		

        return bOK;
	}



	/**
	 * zf and m_lSize keep their values from the last run.
	 */
	public static void reset()
	{
		m_lCount = 0;
		bOKuz = true;
	}



	public static long getCount()
	{
		return m_lCount;
	}



	public static long getSize()
	{
		return m_lSize;
	}
}
