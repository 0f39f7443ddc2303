/*
 * Extracts a standard zip archive into a folder for a save or restore run, and writes each entry
 * to either the save log or the restore log depending on a flag. unzipFileAll opens the archive
 * twice: once as a ZipFile, used only to count entries, and once as a ZipInputStream that
 * unzipFile reads in sequence. It can also run a progress thread around the extraction. All state
 * is static, including the open streams, the entry counter, the total and a sticky success flag,
 * so reset() should come before a run and close() after it. Three STOP flags are checked between
 * entries and between buffer reads.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup5;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class CL_FileUnZip5 
implements
CL_Constants
{
	/**
	 * Incremented once per file entry handled, plus once after the loop; read through getCount().
	 */
	public static long m_lCount = 0;
	/**
	 * Entry count from ZipFile.size(), not a byte size.
	 */
	private static long m_lSize = 0;

	private static CL_EvalUnzipThread5 m_ect = null;

	/**
	 * zis, fis and zf are opened by unzipFileAll and left open; only close() closes them and sets
	 * them to null.
	 */
	private static ZipInputStream zis = null;
	private static FileInputStream fis = null;
	private static ZipFile zf = null;

	/**
	 * Kept so that each entry's log line can name the source archive.
	 */
	private static String m_sZipFile = null;

	/**
	 * Only ever changes from true to false in this class, so one failed entry makes unzipFile
	 * report failure until reset() starts the next run.
	 */
	private static boolean bOKuz = true;


	/**
	 * Returns false if opening the archive throws; otherwise returns the result of unzipFile. The
	 * progress thread is created and started only when a controller is given. Here _bForce only
	 * selects the thread caption, and it is passed on to decide whether existing files are
	 * overwritten.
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
		
		CL_LogSave.m_sCurrentFileSource5 = "...";
		CL_LogSave.m_sCurrentFileDestination5 = "...";
		CL_LogRestore.m_sCurrentFileSource5 = "...";
		CL_LogRestore.m_sCurrentFileDestination5 = "...";
		
		try
		{			
			m_sZipFile = zipFile;
			
			zf = new ZipFile(zipFile);
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			
			m_lSize = zf.size();

			if (_controller != null)
			{
				if (_bForce)
				{
					m_ect = new CL_EvalUnzipThread5(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : "+_bb.getName());
				}
				else
				{
					m_ect = new CL_EvalUnzipThread5(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : "+_bb.getName());	
				}
			}		
			if (_controller != null)
			{
				m_ect.startThread();
			}
			
			// If an exception skips the stopThread call below, close() still stops the thread
			// through m_ect.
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
				// The archive size comes from File.length() and is formatted by CL_Octet;
				// File.length() gives 0 when the file is missing.
				CL_LogSave.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + CL_Octet.convert(new File(zipFile).length()+""), "", "", "");
				CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
			}
			else
			{
				CL_LogRestore.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + CL_Octet.convert(new File(zipFile).length()+""), "", "", "");
				CL_LogRestore.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
			}
			
			ok = false;
		}

		return ok;
	}



	/**
	 * Reads from the stream that unzipFileAll opened, so it must be called after that method.
	 * Called on its own, zis is null, and the resulting NullPointerException is caught, logged and
	 * makes the result false. The sticky flag is returned, so any failure since reset() also shows
	 * here.
	 */
	public static boolean unzipFile(String outFolder,
			boolean _bForce,
			boolean _bSave
			)
	{
		// A pending stop request returns false before any folder is created or anything is read.
		if (CL_SaveBackup5.STOP)
		{
			return false;
		}
		else
			if (CL_RestoreBackupA5.STOP)
			{
				return false;
			}
			else
				if (CL_RestoreBackupB5.STOP)
				{
					return false;
				}
		
		if (!new File(outFolder).exists())
		{
			// A failed mkdirs sets the flag to false but does not end the method; the existence
			// check below decides whether extraction goes on.
			bOKuz = new File(outFolder).mkdirs() && bOKuz;
		}
		
		// mkdirs can fail; without the folder nothing is extracted and false is
		// returned.
		if (new File(outFolder).exists())
		{
			try
			{
				ZipEntry zipEntry = zis.getNextEntry(); 
				while ((zipEntry != null) && (!CL_SaveBackup5.STOP) && (!CL_RestoreBackupA5.STOP) &&  (!CL_RestoreBackupB5.STOP))
				{			
					// An entry whose canonical target lies outside the output folder, such as a
					// name starting with ../, is logged, marked as a failure and skipped
					// unwritten. Directory entries skip this check and are never written. An
					// IOException from canonicalizing ends the whole loop through the outer catch.
					if (!zipEntry.isDirectory() && !isWithinFolder(outFolder, outFolder + File.separator + zipEntry.getName()))
					{
						if (_bSave)
						{
							CL_LogSave.write(4, ">>>>>>>>>>>>> " + zipEntry.getName(), "", "", "");
						}
						else
						{
							CL_LogRestore.write(4, ">>>>>>>>>>>>> " + zipEntry.getName(), "", "", "");
						}
						bOKuz = false;
						zipEntry = zis.getNextEntry();
						continue;
					}

					if (!zipEntry.isDirectory())
					{
						m_lCount++;

						/*
						 * adjust directories !
						 */
						String p = outFolder+File.separator+zipEntry.getName();
						// Parent folder = p minus the entry's last name and one separator; for
						// outFolder /out and entry a/b.txt, p has 12 characters and the name 5, so
						// substring(0, 6) gives /out/a.
						if (!new File(p.substring(0, p.length()-new File(zipEntry.getName()).getName().length()-1)).exists())
						{
							bOKuz = new File(p.substring(0, p.length()-new File(zipEntry.getName()).getName().length()-1)).mkdirs() && bOKuz;
						}

						/*
						 * only overwrite if newer than the file one 
						 * or on _bForce ! 
						 */
						if ( (!new File(outFolder+File.separator+zipEntry.getName()).exists() ) 
								|| 
								(_bForce)
								)
						{
							// Reached when the target is missing or _bForce is set; the entry is
							// written without comparing times.
							if (_bSave)
							{
								CL_LogSave.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator+zipEntry.getName(), "[UNZIP] " + outFolder + File.separator+zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}
							else
							{
								CL_LogRestore.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator+zipEntry.getName(), "[UNZIP] " + outFolder + File.separator+zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}

							byte[] buffer = new byte[1024];
							FileOutputStream fos = null;
							try 
							{
								fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
								int len;
								// Reading ends at the end of the entry or on a stop request. A
								// stop leaves a partly written file, and the flag is set false at
								// the end of the method.
								while (((len = zis.read(buffer)) > 0) && (!CL_SaveBackup5.STOP) && (!CL_RestoreBackupA5.STOP) &&  (!CL_RestoreBackupB5.STOP))
								{
									fos.write(buffer, 0, len);
								}
							} 
							catch (Exception e)
							{
								if (_bSave)
								{
									CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
								}
								else
								{
									CL_LogRestore.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
								}
								
								bOKuz = false;
							}
							finally
							{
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
							// Stamping the file with the entry's time means a later run without
							// _bForce finds it not older and skips it.
							new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
						}
						else
						{
							/*
							 * extra check for time of last modification
							 */
							if ((new File(outFolder + File.separator+zipEntry.getName())).lastModified() >= zipEntry.getTime()  &&  (!_bForce))
							{
								// The existing file is at least as new as the entry, so nothing is
								// written and only two log lines are recorded.
								if (_bSave)
								{
									CL_LogSave.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator+zipEntry.getName(), "[UNZIP] " + outFolder + File.separator+zipEntry.getName(), "[FROM] " + m_sZipFile, "");
									CL_LogSave.write(4, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
								}
								else
								{
									CL_LogRestore.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator+zipEntry.getName(), "[UNZIP] " + outFolder + File.separator+zipEntry.getName(), "[FROM] " + m_sZipFile, "");
									CL_LogRestore.write(4, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
								}
							}
							else
							{
								/*
								 * existing file is older than the entry
								 */
								if (_bSave)
								{
									CL_LogSave.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator+zipEntry.getName(), "[UNZIP] " + outFolder + File.separator+zipEntry.getName(), "[FROM] " + m_sZipFile, "");
								}
								else
								{
									CL_LogRestore.write(4, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator+zipEntry.getName(), "[UNZIP] " + outFolder + File.separator+zipEntry.getName(), "[FROM] " + m_sZipFile, "");
								}
								
								// Same copy loop as the forced branch, here writing over an older
								// file.
								byte[] buffer = new byte[1024];
								FileOutputStream fos = null;
								try 
								{
									fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
									int len;
									while (((len = zis.read(buffer)) > 0) && (!CL_SaveBackup5.STOP) && (!CL_RestoreBackupA5.STOP) &&  (!CL_RestoreBackupB5.STOP))
									{
										fos.write(buffer, 0, len);
									}
								} 
								catch (Exception e)
								{
									if (_bSave)
									{
										CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
									}
									else
									{
										CL_LogRestore.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
									}
									
									bOKuz = false;
								}
								finally
								{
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
								new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
							}
						}
					}

					// Advances after each handled entry; the out-of-folder case advances by itself
					// before its continue.
					zipEntry = zis.getNextEntry();							
				}
			}
			catch (Exception e)
			{
				if (_bSave)
				{
					CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				
				bOKuz = false;
			}
			catch (java.lang.OutOfMemoryError e)
			{
				// OutOfMemoryError is not an Exception, so it needs its own catch; it is logged
				// the same way and fails the run.
				if (_bSave)
				{
					CL_LogSave.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(4, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "");
				}
				
				bOKuz = false;
			}
			// Runs once per call whenever the folder exists, so a run that extracts three files
			// leaves m_lCount at 4.
			m_lCount++;
		}		
		// A stop that arrived during extraction fails the call even if every entry written so far
		// succeeded.
		if (CL_SaveBackup5.STOP || CL_RestoreBackupA5.STOP || CL_RestoreBackupB5.STOP)
		{
			bOKuz = false;
		}
		Thread.yield(); 

		return bOKuz;
	}



	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
	 * separator on the prefix stops a sibling such as /out2/f from matching the base /out.
	 */
	private static boolean isWithinFolder(String _sFolder, String _sFile) throws java.io.IOException
	{
		String sBase = new File(_sFolder).getCanonicalPath();
		String sTarget = new File(_sFile).getCanonicalPath();
		String sPrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
		return sTarget.startsWith(sPrefix);
	}



	/**
	 * Stops the thread, then closes the entry stream, the file stream and the ZipFile, each in its
	 * own try so that one failure does not block the rest. Returns false if any close threw.
	 */
	public static boolean close()
	{
		boolean bOK = true;
		
		if  (m_ect != null)
		{
			m_ect.stopThread();
		}	

		if (zis != null)
		{
			try
			{
				zis.closeEntry();
			} 
			catch (Exception e) 
			{
				bOK = false;
			}
			
			try
			{
				zis.close();
			} 
			catch (Exception e) 
			{
				bOK = false;
			}
			
			zis = null;
		}			
	    
		if (fis != null)
		{
			try
			{
				fis.close();
			} 
			catch (Exception e) 
			{
				bOK = false;
			}
			fis = null;
		}
		
		if (zf != null)
		{		
			try
			{
				zf.close();
			} 
			catch (Exception e) 
			{
				bOK = false;
			}
			zf = null;
		}
		
		return bOK;
	}



	/**
	 * Leaves m_lSize and the streams untouched; call it before each run so that an earlier failure
	 * does not carry over.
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
