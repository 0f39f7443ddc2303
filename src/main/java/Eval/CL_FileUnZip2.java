package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * UnZip files with the standard java library
 * 
 */
public class CL_FileUnZip2 implements CL_Constants
	{
	/**
	 * Goes up once for each file entry, and once more for each unzipFile call whose output folder
	 * exists.
	 */
	public static long m_lCount = 0;
	private static long m_lSize = 0;
	
	private static CL_EvalUnzipThread2 m_ect = null;
	private static ZipInputStream zis = null;
	private static FileInputStream fis = null;
	private static ZipFile zf = null;
	
	private static String m_sZipFile = null;
	
	/**
	 * Result shared by every unzipFile call. It is only ever set to false here, and reset() sets
	 * it back to true at the start of each run.
	 */
	private static boolean bOKuz = true;
	
	/**
	 * Unzip a file with the standard java library
	 * 
	 * @param _controller Controller of the application
	 * @param zipFile Source zip file
	 * @param outFolder Destination directory
	 * 
	 * @return If OK
	 */
	public static boolean unzipFileAll(final CL_Controller _controller, final CL_BeanBackup _bb, String zipFile, String outFolder, boolean _bForce, boolean _bSave)
		{
		boolean ok = true;
		
		// Clears the current-file fields of both logs before each archive is processed.
		CL_LogSave.m_sCurrentFileSource2 = "...";
		CL_LogSave.m_sCurrentFileDestination2 = "...";
		
		CL_LogRestore.m_sCurrentFileSource2 = "...";
		CL_LogRestore.m_sCurrentFileDestination2 = "...";
		
		try
			{			
			m_sZipFile = zipFile;
			zf = new ZipFile(zipFile);
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(fis);
			
			// This is the number of entries in the archive, not bytes. The ZipFile is opened only
			// to count them.
			m_lSize = zf.size();
			
			// The progress thread exists only when there is a controller; _bb is read only in that
			// case.
			if(_controller != null)
				if(_bForce)
					m_ect = new CL_EvalUnzipThread2(_controller, _bb, (CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName()));
				else
					m_ect = new CL_EvalUnzipThread2(_controller, _bb, (CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName()));
			if(_controller != null)
				m_ect.startThread();
			
			// unzipFile catches its own exceptions, so stopThread is still reached after an entry
			// fails.
			ok = unzipFile(outFolder, _bForce, _bSave);
			
			if(_controller != null)
				m_ect.stopThread();
			}
		catch(Exception e)
			{
			// Save log
			if(_bSave)
				{
				CL_LogSave.write(1,						
										CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + 
										CL_Octet.convert(new File(zipFile).length() + ""), 
										"", "", "");
				CL_LogSave.write(1,						
										">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
			// Restore log
			else
				{
				CL_LogRestore.write(1,						
										CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + zipFile + " - " + 
										CL_Octet.convert(new File(zipFile).length() + ""), 
										"", "", "");
				CL_LogRestore.write(1,						
										">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				}
			
			ok = false;
			}
				
		return ok;
		}
	
	/**
	 * Unzip the entries of the opened zip file in a specified directory
	 * 
	 * @param outFolder Destination directory
	 * 
	 * @return If OK
	 */
	public static boolean unzipFile(String outFolder, boolean _bForce, boolean _bSave)
		{
		// Stop requested
		if(CL_SaveBackup2.STOP) return false;
		// Stop flags are checked before any folder is created, between entries, and after every
		// block of data is read.
		if(CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP) return false;
		
		// Create output directory
		if(!new File(outFolder).exists())
			new File(outFolder).mkdirs();
		
		// If mkdirs failed, nothing is extracted and the result is false.
		if(!new File(outFolder).exists())
			bOKuz = false;
		if(new File(outFolder).exists())
			{	
			try
				{
				// Entries come from the stream opened by unzipFileAll. If it was not opened, zis
				// is null and the exception is caught below, which logs it and makes the call
				// return false.
				ZipEntry zipEntry = zis.getNextEntry();
				while(zipEntry != null)
					{
					//Stop requested
					if(CL_SaveBackup2.STOP) break;
					if(CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP) break;
					
					// Entry outside of the destination directory
					if(!isInsideFolder(outFolder, zipEntry.getName()))
						{
						// Save log
						if(_bSave)
							CL_LogSave.write(1,						
											">>>>>>>>>>>>> " + zipEntry.getName(), "", "", "");
						// Restore log
						else
							CL_LogRestore.write(1,						
											">>>>>>>>>>>>> " + zipEntry.getName(), "", "", "");
						
						// The entry is skipped and the whole run is marked as failed. The next
						// entry must be fetched before continue, or the loop would test the same
						// entry forever.
						bOKuz = false;
						
						// Next entry
						zipEntry = zis.getNextEntry();
						continue;
						}
										
					// If it is a file
					if(!zipEntry.isDirectory())
						{
						// increments Count of processed files
						m_lCount++;
						
						// Create necessary directories
						String p = outFolder + File.separator + zipEntry.getName();
						// Strips the separator and the entry's file name to get its parent folder.
						// Example: outFolder "out", entry "a/b.txt" gives p "out/a/b.txt" (11
						// chars), minus 5 for "b.txt" and 1 for the separator, leaving "out/a". A
						// folder that already exists is not created again, so a false mkdirs
						// result never marks it as a failure.
						if(!new File(p.substring(0, (p.length() - new File(zipEntry.getName()).getName().length() - 1))).exists())
							bOKuz = new File(p.substring(0, (p.length() - new File(zipEntry.getName()).getName().length() - 1))).mkdirs() && bOKuz;				
						
						// If file does not exist
						if(!new File(outFolder + File.separator + zipEntry.getName()).exists() && !_bForce)
							{
							// Save log
							if(_bSave)
								CL_LogSave.write(1,											 														
																 CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), // destination file
																 "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), // destination file 2
																 "[FROM] " + m_sZipFile, // source file 
																 "");
							// Restore log
							else
								CL_LogRestore.write(1,											 														
																 CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), // destination file
																 "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), // destination file 2
																 "[FROM] " + m_sZipFile, // source file 
																 "");
							
							byte[] buffer = new byte[1024];
							
							FileOutputStream fos = null;
							
							try
								{
								fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
								int len;
								// Stops when read returns -1 at the end of the entry, or when a
								// stop is requested.
								while ((len = zis.read(buffer)) > 0 && !CL_SaveBackup2.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupB2.STOP) 
									fos.write(buffer, 0, len);
								}
							catch(Exception e)
								{
								// Save log
								if(_bSave)					
									CL_LogSave.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
								// Restore log
								else
									CL_LogRestore.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
								
								bOKuz = false;
								}
							finally
								{
								if(fos != null)
									{
									// A failed close may lose buffered data, so it also counts as
									// a failure.
									try{fos.close();}catch(Exception ex){bOKuz = false;}
									}
								
								fos = null;
								}
							
							// Set last modification						
							new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
							}
						// If the destination file is up to date
						else if(new File(outFolder + File.separator + zipEntry.getName()).lastModified() >= zipEntry.getTime() && !_bForce)
							{							
							// Save log
							if(_bSave)
								{
								CL_LogSave.write(1,											 
																 CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), // destination file
																 "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), // destination file 2
																 "[FROM] " + m_sZipFile, // source file 
																 "");
								// Message 80 follows the file line to show the file was kept.
								CL_LogSave.write(1, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
								}
							// Restore log
							else
								{
								CL_LogRestore.write(1,											 
																 CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), // destination file
																 "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), // destination file 2
																 "[FROM] " + m_sZipFile, // source file 
																 "");
								CL_LogRestore.write(1, CL_Translations.translateByID(80, CL_Application.m_sLang), "", "", "");
								}
							}					
						// Else the destination file is older or unzip is forced
						else
							{
							// Save log
							if(_bSave)							
								CL_LogSave.write(1,											 
																 CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), // destination file
																 "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), // destination file 2
																 "[FROM] " + m_sZipFile, // source file 
																 "");
							// Restore log
							else					
								CL_LogRestore.write(1,											 
																 CL_Translations.translateByID(79, CL_Application.m_sLang) + " " + outFolder + File.separator + zipEntry.getName(), // destination file
																 "[UNZIP] " + outFolder + File.separator + zipEntry.getName(), // destination file 2
																 "[FROM] " + m_sZipFile, // source file 
																 "");
							
							byte[] buffer = new byte[1024];
							
							FileOutputStream fos = null;
							
							try
								{
								fos = new FileOutputStream(outFolder + File.separator + zipEntry.getName());
								int len;
								while ((len = zis.read(buffer)) > 0 && !CL_SaveBackup2.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupB2.STOP) 
									fos.write(buffer, 0, len);
								}
							catch(Exception e)
								{
								// Save log
								if(_bSave)					
									CL_LogSave.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
								// Restore log
								else
									CL_LogRestore.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
								
								bOKuz = false;
								}
							finally
								{
								if(fos != null)
									{
									try{fos.close();}catch(Exception ex){bOKuz = false;}
									}
								
								fos = null;
								}
							
							// Set last modification						
							new File(outFolder + File.separator + zipEntry.getName()).setLastModified(zipEntry.getTime());
							}
						}
					
					// Next entry		
					zipEntry = zis.getNextEntry();
					}
				}
			catch(Exception e)
				{
				// Save log
				if(_bSave)					
					CL_LogSave.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
				// Restore log
				else
					CL_LogRestore.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
				
				bOKuz = false;
				}
			catch(OutOfMemoryError e)
				{
				// Save log
				if(_bSave)					
					CL_LogSave.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
				// Restore log
				else
					CL_LogRestore.write(1,						
											">>>>>>>>>>>>> " + e.getMessage(), "", "", "");	
				
				bOKuz = false;
				}
			
			// increments Count of processed files
			m_lCount++;
			}
		
		if(CL_SaveBackup2.STOP || CL_RestoreBackupA2.STOP || CL_RestoreBackupB2.STOP)
			bOKuz = false;
		
		Thread.yield();
		
		return bOKuz;
		}
	
	/**
	 * Check that an entry name resolves to a path inside a directory
	 */
	private static boolean isInsideFolder(String _sFolder, String _sName) throws IOException
		{
		// Both paths are made canonical so that ".." and links resolve before they are compared.
		String base = new File(_sFolder + File.separator).getCanonicalPath();
		// The trailing separator stops a sibling folder from matching. Without it, base
		// "/data/out" would accept "/data/outside/f".
		if(!base.endsWith(File.separator))
			base += File.separator;
		String target = new File(_sFolder + File.separator + _sName).getCanonicalPath();
		return target.startsWith(base);
		}
	
	/**
	 * Close resources
	 */
	public static boolean close()
		{		
		boolean bOK = true;
		
		if(m_ect != null)
			m_ect.stopThread();
		
		if(zis != null)
			{
			// Closes the current entry before the stream that holds it.
			try{zis.closeEntry();}catch(Exception e){bOK = false;}
			try{zis.close();}catch(Exception e){bOK = false;}
			zis = null;
			}
		
		if(fis != null)
			{
			try{fis.close();}catch(Exception e){bOK = false;}
			fis = null;
			}
		
		if(zf != null)
			{
			try{zf.close();}catch(Exception e){bOK = false;}
			zf = null;
			}
																					
		return bOK;		
		}
	
	/**
	 * Reset members
	 */
	public static void reset()
		{	
		// The count and the result flag are reset. The size and the streams keep their values.
		m_lCount = 0;
		bOKuz = true;
		}
	
	/**
	 * Return the count
	 * 
	 * @return the count
	 */
	public static long getCount()
		{
		return m_lCount;
		}
	
	/**
	 * Return the size
	 * 
	 * @return the size
	 */
	public static long getSize()
		{
		return m_lSize;
		}
	}
