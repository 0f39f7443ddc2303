/*
 * Extracts a zip archive into a folder and logs every file entry to the save log or the restore
 * log, depending on a flag. unzipFileAll opens the archive twice: a ZipFile only to count entries,
 * and a ZipInputStream over a FileInputStream that unzipFile reads in sequence. It optionally
 * starts a progress thread and then hands off to unzipFile. The streams, the file count, the entry
 * count and the accumulated result are static fields shared by all calls, so runs must not
 * overlap. Call reset before a run and close after it to release the streams.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * This class contains methods to manage a UNZIP compression.
 */
public class CL_FileUnZip4 implements CL_Constants
{
	//Processed files.
	public static long m_lCount = 0;
	//Unzip archive size.
	private static long m_lSize = 0;
	//Progress thread.
	private static CL_EvalUnzipThread4 m_ect = null;
	//Unzip data.
	private static ZipInputStream  zis  = null;
	/**
	 * fis is the raw stream under zis; zf is used only for its entry count and is released in
	 * close.
	 */
	private static FileInputStream fis  = null;
	private static ZipFile         zf   = null;
	/**
	 * Kept so that each per-entry log line can name the archive after "[FROM]".
	 */
	private static String          m_sZipFile = null;

	//Unzip result.
	private static boolean bOKuz = true;

	/**
	 * Unzip archive.
	 * @param _controller		Progress controller.
	 * @param _bb				Zip backup data.
	 * @param zipFile			Zip archive name.
	 * @param outFolder			Unzip folder.
	 * @param _bForce			Force overwrite.
	 * @param _bSave			Save: true, Restore: false.
	 * @return boolean			Accomplished: true, Anomalous: false.
	 */
	public static boolean unzipFileAll(CL_Controller _controller, CL_BeanBackup _bb, String zipFile, String outFolder, boolean _bForce, boolean _bSave)
	{
		// Stays true unless opening the archive or starting the run throws; the extraction result
		// itself comes from unzipFile.
		boolean ok = true;
		// The current source and destination names in both logs are set to "..." so that no name
		// from an earlier run is left showing.
		CL_LogSave.m_sCurrentFileSource4 = "...";
		CL_LogSave.m_sCurrentFileDestination4 = "...";
		CL_LogRestore.m_sCurrentFileSource4 = "...";
		CL_LogRestore.m_sCurrentFileDestination4 = "...";

		try
		{
			m_sZipFile = zipFile;
			zf = new ZipFile(zipFile);
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			// ZipFile.size() counts every entry, directories included, and getSize exposes it as
			// the progress total.
			m_lSize = zf.size();

			if (_controller != null)
			{
				// The force flag only picks the translated label, ID 84 or 120, shown by the
				// progress thread.
				if (_bForce)
				{
					m_ect = new CL_EvalUnzipThread4(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				}
				else
				{
					m_ect = new CL_EvalUnzipThread4(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
				}
			}
			if (_controller != null) m_ect.startThread();
			
			ok = CL_FileUnZip4.unzipFile(outFolder, _bForce, _bSave);
			
			// close also stops this thread, so it still ends if an exception skips this line.
			if (_controller != null) m_ect.stopThread();
		}
		catch (Exception e)
		{
			// The failure is logged with the archive name and its on-disk size formatted by
			// CL_Octet, then the exception message.
			if (_bSave)
			{
				CL_LogSave.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  zipFile + " - " +
								 CL_Octet.convert("" + new File(zipFile).length()), "", "", "");
				CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			else
			{
				CL_LogRestore.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  zipFile + " - " +
									CL_Octet.convert("" + new File(zipFile).length()), "", "", "");
				CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			ok = false;
		}

		return ok;
	}

	/**
	 * Unzip archive entries into folder.
	 * @param outFolder		File output in unzip folder.
	 * @param _bForce		Force overwrite.
	 * @param _bSave		Save: true, Restore: false.
	 * @return boolean		Accomplished: true, Anomalous: false.
	 */
	public  static boolean unzipFile(String outFolder, boolean _bForce, boolean _bSave)
	{
		// A stop requested before the run returns false at once, without reading the stream or
		// changing bOKuz.
		if (CL_SaveBackup4.STOP)    return false;
		if (CL_RestoreBackupA4.STOP) return false;
		if (CL_RestoreBackupB4.STOP) return false;
		// A failed mkdirs marks the run as failed; the exists test below decides whether to
		// unzip.
		if (!new File(outFolder).exists() && !new File(outFolder).mkdirs()) bOKuz = false;
		// If the folder still does not exist after mkdirs, nothing is extracted and m_lCount is
		// not touched.
		if (new File(outFolder).exists())
		{
			try
			{
				// If zis was never opened, the NullPointerException is caught below and the run
				// counts as failed.
				ZipEntry zipEntry = zis.getNextEntry();
				// STOP flags are checked again for each entry; a stop makes the result false
				// below.
				while (zipEntry != null && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP)
				{
					// Entries that resolve outside outFolder, such as "../x", are not written;
					// they are logged and mark the run failed, and the loop moves on. An
					// IOException from the path check ends the loop through the outer catch.
					if (!zipEntry.isDirectory() && !isInsideFolder(outFolder, zipEntry.getName()))
					{
						if (_bSave)
						{
							CL_LogSave.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
						}
						else
						{
							CL_LogRestore.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
						}
						bOKuz = false;
					}
					else if (!zipEntry.isDirectory())
					{
						// Only file entries are counted, and each is counted before writing, so a
						// failed write still adds one.
						m_lCount++;
						//Create the parent folder of the entry if missing.
						String p = outFolder + File.separator + zipEntry.getName();
						// The parent path is p with the last name segment and one separator
						// removed: with outFolder "/out" and entry "a/b/c.txt", "c.txt" plus one
						// character is cut, giving "/out/a/b".
						if (!new File(p.substring(0, p.length() - new File(zipEntry.getName()).getName().length() - 1)).exists())
						{
							// The AND keeps any earlier failure: a successful mkdirs cannot turn
							// bOKuz back to true.
							bOKuz = (new File(p.substring(0, p.length() - new File(zipEntry.getName()).getName().length() - 1)).mkdirs() && bOKuz);
						}
						// Without force a missing file is always written; existing files and all
						// forced runs go to the else branch.
						if (!new File(outFolder + File.separator + zipEntry.getName()).exists() && !_bForce)
						{
							if (_bSave)
							{
								CL_LogSave.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}
							else
							{
								CL_LogRestore.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}

							// The entry is copied 1 KB at a time until read returns -1 or a stop
							// flag is set. A stop leaves a partial file behind.
							byte[] buffer = new byte[1024];
							FileOutputStream fos = null;
							try
							{
								fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
								int len;
								while ((len = zis.read(buffer)) > 0 && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP)
								{
									fos.write(buffer, 0, len);
								}
							}
							catch (Exception e)
							{
								if (_bSave)
								{
									CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
								}
								else
								{
									CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
								}
								bOKuz = false;
							}
							finally
							{
								// A failed close also marks the run failed; the file stays on disk
								// either way.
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
							// Giving the file the entry's timestamp lets a later run see an
							// unchanged file as up to date in the check below.
							new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
						}
						else
						{
							// Without force, an existing file modified at 2000 is skipped for an
							// entry dated 1000 and overwritten for one dated 3000. With force the
							// test is false, so the file is always overwritten.
							if (new File(outFolder + File.separator + zipEntry.getName()).lastModified() >= zipEntry.getTime() && !_bForce)
							{
								if (_bSave)
								{
									CL_LogSave.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
									// The second line, translation 80, records that the entry was
									// skipped.
									CL_LogSave.write(3, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
								}
								else
								{
									CL_LogRestore.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
									CL_LogRestore.write(3, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
								}
							}
							else
							{
								if (_bSave)
								{
									CL_LogSave.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
								}
								else
								{
									CL_LogRestore.write(3, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " +  outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
								}

								byte[] buffer = new byte[1024];
								FileOutputStream fos = null;
								try
								{
									fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
									int len;
									while ((len = zis.read(buffer)) > 0 && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP)
									{
										fos.write(buffer, 0, len);
									}
								}
								catch (Exception e)
								{
									if (_bSave)
									{
										CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
									}
									else
									{
										CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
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
					// getNextEntry closes the current entry first, so bytes left unread after a
					// stopped copy are skipped.
					zipEntry = zis.getNextEntry();
				}
			}
			catch (Exception e)
			{
				if (_bSave)
				{
					CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				bOKuz = false;
			}
			catch (OutOfMemoryError e)
			{
				if (_bSave)
				{
					CL_LogSave.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(3, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				bOKuz = false;
			}
			// One extra count is added per run once the folder exists: starting from 0, three
			// extracted files leave getCount at 4.
			m_lCount++;
		}
		// A stop during the loop makes the result false even if every entry so far succeeded.
		if (CL_SaveBackup4.STOP || CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP) bOKuz = false;
		
		// Yields so that other threads, such as the progress thread, get to run before the result
		// returns.
		Thread.yield();
		return bOKuz;
	}

	/**
	 * Check that an entry resolves to a location within the unzip folder.
	 * @param _sFolder		Unzip folder.
	 * @param _sName		Entry name.
	 * @return boolean		Within folder: true, Outside: false.
	 */
	private static boolean isInsideFolder(String _sFolder, String _sName) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links. Path.startsWith compares whole name
		// elements, so "/out2/x" is not inside "/out".
		File base = new File(_sFolder).getCanonicalFile();
		File target = new File(_sFolder + File.separator + _sName).getCanonicalFile();
		// An empty name or "." resolves to the folder itself and is treated as outside it.
		return target.toPath().startsWith(base.toPath()) && !target.equals(base);
	}

	/**
	 * Close UNZIP zone.
	 * @return boolean		Accomplished: true, Anomalous: false.
	 */
	public static boolean close()
	{
		// Each resource is closed on its own, so one failure still lets the others close and only
		// makes the result false.
		boolean bOK = true;

		if (m_ect != null) m_ect.stopThread();

		if (zis != null)
		{
			try
			{
				zis.closeEntry();
			}
			catch (Exception e1)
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
			// The fields are set to null so that a repeated close does nothing and unzipFileAll
			// can open new streams.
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
	 * Reset unzip count.
	 */
	public static void reset()
	{
		// In the shown code only this method sets bOKuz back to true; without it, one failed run
		// makes every later run return false. m_lSize is left as it is.
		m_lCount = 0;
		bOKuz = true;
	}

	/**
	 * @return long		Processed files.
	 */
	public static long getCount()
	{
		return m_lCount;
	}
	/**
	 * @return long		Unzip archive size.
	 */
	public static long getSize()
	{
		// This is the entry count of the last archive opened, directories included, while getCount
		// counts only file entries, so the two can differ.
		return m_lSize;
	}
}
