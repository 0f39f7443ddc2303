/*
 * Unpacks every file entry of one zip archive into a destination folder, logging each step to the
 * save log or the restore log depending on the _bSave flag. unzipFileAll opens the archive, starts
 * an optional progress thread and hands over to unzipFile, which walks the entries through the
 * shared static ZipInputStream. All state is held in static fields, so only one archive can be
 * handled at a time. A run goes reset(), then unzipFileAll, then close(), which releases the
 * streams that unzipFileAll leaves open. Any STOP flag on the save or restore classes ends the
 * work early and makes the result false.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class CL_FileUnZip1 implements CL_Constants
{
	/**
	 * Rises once for each non-directory entry that passes the folder check, and once more when the
	 * entry loop ends.
	 */
	public static long						m_lCount		= 0;
	/**
	 * Number of entries the archive lists, read from ZipFile.size(); callers can pair it with
	 * getCount() as a progress total.
	 */
	private static long						m_lSize			= 0;
	private static CL_EvalUnzipThread1		m_ect			= null;
	/**
	 * Opened by unzipFileAll and read only by unzipFile, which depends on that order; close()
	 * releases it along with fis and zf.
	 */
	private static ZipInputStream			zis				= null;
	private static FileInputStream			fis				= null;
	/**
	 * Kept only to read the entry total; the entries themselves come from zis.
	 */
	private static ZipFile					zf				= null;
	private static String					m_sZipFile		= null;
	// Flag extraction OK ?
	private static boolean					bOKuz			= true;

	/**
	 * Returns false if opening the archive throws, otherwise whatever unzipFile returns. The
	 * streams stay open on both paths, so close() must follow. A null controller means no progress
	 * thread. _bForce picks translation 84 or 120 for the progress text.
	 */
	public static boolean unzipFileAll(CL_Controller _controller, CL_BeanBackup _bb, String zipFile, String outFolder, boolean _bForce, boolean _bSave)
	{
		boolean ok = true;

		// Log
		CL_LogSave.m_sCurrentFileSource1 = "...";
		CL_LogSave.m_sCurrentFileDestination1 = "...";
		CL_LogRestore.m_sCurrentFileSource1 = "...";
		CL_LogRestore.m_sCurrentFileDestination1 = "...";

		try
		{
			// Kept so the per-entry log lines can name the source archive.
			m_sZipFile = zipFile;
			// Ouvre le fichier Zip
			zf = new ZipFile(zipFile);
			// Ouvre le Stream du fichier Zip
			fis = new FileInputStream(zipFile);
			// Ouvre le Stream de traitement du fichier Zip
			zis = new ZipInputStream(fis);
			// Nombre d'entrées de l'archive
			m_lSize = zf.size();
			// Affecte la temporisation d'affichage
			if (_controller != null)
			{
				if (_bForce)
				{
					m_ect = new CL_EvalUnzipThread1(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				}
				else
				{
					m_ect = new CL_EvalUnzipThread1(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
				}
			}
			// m_ect exists only when a controller was given, so this guard keeps startThread and
			// stopThread off a null reference.
			if (_controller != null)
			{
				m_ect.startThread();
			}
			// Décompresse l'archive
			ok = unzipFile(outFolder, _bForce, _bSave);
			// Ferme la temporisation d'affichage
			if (_controller != null)
			{
				m_ect.stopThread();
			}
		}
		catch (Exception e)
		{
			// The error line gives the archive's size on disk through CL_Octet.convert, then the
			// exception message.
			if (_bSave)
			{
				CL_LogSave.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + CL_Octet.convert(new File(zipFile).length() + ""), "", "", "");
				CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}
			else
			{
				CL_LogRestore.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - "
						+ CL_Octet.convert(new File(zipFile).length() + ""), "", "", "");
				CL_LogRestore.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
			}

			ok = false;
		}

		return ok;
	}

	/**
	 * Needs zis to be open already, so it must run after unzipFileAll has set it up. The result is
	 * the sticky flag bOKuz: once any step sets it to false, it stays false until reset().
	 */
	public static boolean unzipFile(String outFolder, boolean _bForce, boolean _bSave)
	{
		// A stop raised before any work returns false at once, without touching bOKuz.
		if (CL_SaveBackup1.STOP)
		{
			return false;
		}

		if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP)
		{
			return false;
		}

		if (new File(outFolder).exists() == false)
		{
			// The && keeps an earlier failure: if bOKuz is already false, it stays false even when
			// mkdirs succeeds.
			bOKuz = new File(outFolder).mkdirs() && bOKuz;
		}

		if (new File(outFolder).exists())
		{
			try
			{
				// Any exception in the loop, including the IOException that isInsideFolder can
				// throw, ends the whole loop in the outer catch.
				ZipEntry zipEntry = zis.getNextEntry();

				while ((zipEntry != null) && (CL_SaveBackup1.STOP == false))
				{
					if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP)
					{
						break;
					}

					// Directory entries are skipped because parent folders are made from file
					// paths below. Entries whose path resolves outside outFolder are skipped
					// without a log line.
					if (!zipEntry.isDirectory() && isInsideFolder(outFolder, zipEntry.getName()))
					{
						m_lCount++;
						String p = outFolder + File.separator + zipEntry.getName();
						// The parent folder comes from cutting the file name and one separator off
						// the full path. With outFolder "/out" and entry "a/b.txt", p is
						// "/out/a/b.txt" (12 chars) and the name "b.txt" has 5, so the substring
						// is 0..6, giving "/out/a".
						if (new File(p.substring(0, p.length() - new File(zipEntry.getName()).getName().length() - 1)).exists() == false)
						{
							bOKuz = new File(p.substring(0, p.length() - new File(zipEntry.getName()).getName().length() - 1)).mkdirs() && bOKuz;
						}
						// Fichier absent ?
						if (new File(outFolder + File.separator + zipEntry.getName()).exists() == false && _bForce == false)
						{
							// First branch: the target does not exist and _bForce is off, so the
							// entry is written as a new file.
							if (_bSave)
							{
								CL_LogSave.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder
										+ File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}
							else
							{
								CL_LogRestore.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder
										+ File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}
							byte[] buffer = new byte[1024];
							FileOutputStream fos = null;
							try
							{
								fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
								int len;
								// Copies in 1024-byte chunks until read returns -1 or 0 or a stop
								// flag is set. A stop can leave the file partly written.
								while (((len = zis.read(buffer)) > 0) && (CL_SaveBackup1.STOP == false))
								{
									if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP)
									{
										break;
									}
									fos.write(buffer, 0, len);
								}
							}
							catch (Exception e)
							{
								if (_bSave)
								{
									CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
								}
								else
								{
									CL_LogRestore.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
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
									fos = null;
								}
							}
							// The file gets the entry's timestamp so that later runs can compare
							// it in the branch below.
							new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
						}
						else if (new File(outFolder + File.separator + zipEntry.getName()).lastModified() >= zipEntry.getTime() && _bForce == false)
						{
							// Second branch: the existing file is at least as new as the entry, so
							// only the skip message (translation 80) is logged. An existing file
							// stamped 2000 is kept against an entry stamped 1500, but an entry
							// stamped 2500 falls through to the overwrite branch.
							if (_bSave)
							{
								CL_LogSave.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder
										+ File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
								CL_LogSave.write(0, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
							}
							else
							{
								CL_LogRestore.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder
										+ File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
								CL_LogRestore.write(0, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
							}
						}
						else
						{
							// Third branch: overwrites the file when _bForce is on, or when the
							// existing file is older than the entry.
							if (_bSave)
							{
								CL_LogSave.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder
										+ File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}
							else
							{
								CL_LogRestore.write(0, CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), "[UNZIP] " + outFolder
										+ File.separator + zipEntry.getName(), "[FROM] " + m_sZipFile, "");
							}
							byte[] buffer = new byte[1024];
							FileOutputStream fos = null;
							try
							{
								fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
								int len;
								while (((len = zis.read(buffer)) > 0) && (CL_SaveBackup1.STOP == false))
								{
									if (CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP)
									{
										break;
									}
									fos.write(buffer, 0, len);
								}
							}
							catch (Exception e)
							{
								if (_bSave)
								{
									CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
								}
								else
								{
									CL_LogRestore.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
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
									fos = null;
								}
							}
							new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
						}
					}
					// Moving to the next entry closes the current one in the stream, even if its
					// read loop was cut short.
					zipEntry = zis.getNextEntry();
				}
			}

			catch (Exception e)
			{
				if (_bSave)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				bOKuz = false;
			}
			catch (OutOfMemoryError e)
			{
				if (_bSave)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				else
				{
					CL_LogRestore.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
				bOKuz = false;
			}
			m_lCount++;
		}
		// A stop raised mid-run marks the result as failed, even if every file written so far
		// succeeded.
		if (CL_SaveBackup1.STOP || CL_RestoreBackupA1.STOP || CL_RestoreBackupB1.STOP)
		{
			bOKuz = false;
		}
		Thread.yield();
		// bOKuz is set back to true by reset(), which every run calls first.
		return bOKuz;
	}

	// Vérifie que l'entrée reste dans le dossier de destination
	private static boolean isInsideFolder(String outFolder, String entryName) throws IOException
	{
		// A separator is appended so that a sibling such as "/outX" does not count as inside
		// "/out" by plain prefix match.
		String base = new File(outFolder).getCanonicalPath();
		if (!base.endsWith(File.separator))
		{
			base += File.separator;
		}
		// Canonical paths resolve ".." and links, so an entry named "../x" ends up outside base
		// and is rejected.
		return new File(outFolder, entryName).getCanonicalPath().startsWith(base);
	}

	/**
	 * Ferme le Stream
	 */
	public static boolean close()
	{
		// Each resource is closed on its own, so one failure does not stop the others; any failure
		// makes the result false.
		boolean bOK = true;

		if (m_ect != null)
		{
			m_ect.stopThread();
		}

		if (zis != null)
		{
			try
			{
				// The current entry is closed before the stream itself; a failure here only clears
				// bOK.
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
	 * Remet à zéro les compteurs
	 */
	public static void reset()
	{
		// Must run before each archive, because unzipFile only ever clears bOKuz and the count
		// keeps adding up across runs.
		m_lCount = 0;
		bOKuz = true;
	}

	// Getters
	public static long getCount()
	{
		return m_lCount;
	}

	public static long getSize()
	{
		return m_lSize;
	}
}
