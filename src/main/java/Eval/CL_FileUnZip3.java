package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks one zip archive at a time into a folder through static state, so only one extraction can
 * be in progress per class: unzipFileAll opens the streams and drives unzipFile, and the caller
 * must later call close() to release them and reset() before the next run.
 */
public class CL_FileUnZip3 implements CL_Constants
	{
	
	/**
	 * Goes up by one for each file entry that lies inside the output folder, including files
	 * skipped as up to date, and once more after the entry loop whenever the output folder exists;
	 * getCount exposes it for progress.
	 */
	public static long m_lCount = 0;
	/**
	 * Holds ZipFile.size() of the last archive opened, which counts directory entries as well as
	 * files.
	 */
	private static long m_lSize = 0;
	/**
	 * Created only when a controller is given, and left set after the run so that close() can
	 * still stop it.
	 */
	private static CL_EvalUnzipThread3 m_ect = null;
	
	/**
	 * The three handles below are opened by unzipFileAll and stay open after it returns; close()
	 * is the only place that releases and clears them.
	 */
	private static ZipInputStream zis = null;
	private static FileInputStream fis = null;
	private static ZipFile zf = null;
	
	/**
	 * Kept so that the per-entry log lines in unzipFile can name the source archive in their
	 * "[FROM]" part.
	 */
	private static String m_sZipFile = null;
	
	/**
	 * Starts true and is only ever cleared here, so one failed entry makes the run's result false;
	 * reset() sets it back for the next run.
	 */
	private static boolean bOKuz = true;
	
    /**
     * Returns false if the archive can't be opened or read, and otherwise returns unzipFile's
     * result. Extraction reads through the static zis, while zf is opened only to count entries.
     * The streams are not closed here, so the caller must follow with close().
     */
    public static boolean unzipFileAll (final CL_Controller _controller,
										final CL_BeanBackup _bb,
										final String zipFile,
										final String outFolder,
										final boolean _bForce,
										final boolean _bSave) {
    	// Only two results replace this default: the return value of unzipFile, or false from the
    	// catch block.
    	boolean ok = true;
    	
    	// The current source and destination names in both logs are set to "..." before anything
    	// is opened, so a failed open does not leave names from an earlier run.
    	CL_LogSave.m_sCurrentFileSource3 = "...";
		CL_LogSave.m_sCurrentFileDestination3 = "...";
		CL_LogRestore.m_sCurrentFileSource3 = "...";
		CL_LogRestore.m_sCurrentFileDestination3 = "...";
    	
        try {
        	// Assigned before the archive is opened; the catch block below logs the zipFile
        	// parameter instead.
        	m_sZipFile = zipFile;
        	// ZipFile reads the archive's central directory, so an unreadable or non-zip file
        	// throws here and ends in the catch block with false.
        	zf = new ZipFile (zipFile);
        	fis = new FileInputStream (zipFile);
        	zis = new ZipInputStream (fis);

        	// An archive holding two files in one folder entry gives a size of 3, while the count
        	// after a full run is 2 file entries plus 1, also 3.
        	m_lSize = zf.size();

        	// _bForce picks translation 84 or 120 for the progress thread's label, and the
        	// backup's name is appended to it.
        	if (_controller != null) {
        		if (_bForce)
					m_ect = new CL_EvalUnzipThread3	(	_controller,
														_bb ,
														CL_Translations.translateByID(84, CL_Application.m_sLang) + " : "+_bb.getName()
													) ;
					else
					m_ect = new CL_EvalUnzipThread3	(	_controller,
														_bb ,
														CL_Translations.translateByID(120, CL_Application.m_sLang) + " : "+_bb.getName()
													) ;
        	}

        	// The thread starts only after all three handles are open, so a failed open never
        	// starts it.
        	if (_controller != null) m_ect.startThread();

        	// unzipFile depends on zis from the lines above; calling it before they run would
        	// dereference a null stream.
        	ok = unzipFile (outFolder, _bForce, _bSave);

        	if (_controller != null) m_ect.stopThread();
        }
        catch(Exception e)
        	{
        	// _bSave picks the save log or the restore log, the same choice every write in this
        	// class makes.
        	if (_bSave)
        		{
	        	CL_LogSave.write	(
	                              2,
	                              CL_Translations.translateByID(79, CL_Application.m_sLang)
	                              + " " + zipFile
	                              + " - " + CL_Octet.convert("" + (new File(zipFile)).length()),
	                              "",
	                              "",
	                              ""
	                             );
	            CL_LogSave.write	(
	                              2,
	                              ">>>>>>>>>>>>> " + e.getMessage(),
	                              "",
	                              "",
	                              ""
	                             );
        		}
        	else
        		{
                CL_LogRestore.write	(
                                      2,
                                      CL_Translations.translateByID(79, CL_Application.m_sLang)
                                      + " " + zipFile
                                      + " - " + CL_Octet.convert("" + (new File(zipFile)).length()),
                                      "",
                                      "",
                                      ""
                                     );
                    CL_LogRestore.write	(
                                      2,
                                      ">>>>>>>>>>>>> " + e.getMessage(),
                                      "",
                                      "",
                                      ""
                                     );
        		}
            ok = false;
            }
        
        return ok;
    	}
	
    /**
     * Returns the accumulated bOKuz rather than a fresh result, so any failure since the last
     * reset() makes it false. Before and during extraction it checks the STOP flags of the three
     * backup classes; any one of them set ends the work early with false.
     */
    public static boolean unzipFile ( String outFolder, boolean _bForce, boolean _bSave) {
        
        if (CL_SaveBackup3.STOP) return false;
        if (CL_RestoreBackupA3.STOP) return false;
        if (CL_RestoreBackupB3.STOP) return false;

        // mkdirs() is the left operand of &&, so it runs even when bOKuz is already false; with
        // the operands swapped, an earlier failure would skip creating the folder.
        if (!(new File(outFolder)).exists()) bOKuz = (new File(outFolder)).mkdirs () && bOKuz;

        // When the folder still doesn't exist, no entry is read and neither count increment
        // happens.
        if ((new File(outFolder)).exists()) 
        {
	        try
	        {
	            // Reads the entries in archive order through the stream opened by unzipFileAll,
	            // not through zf.
	            ZipEntry zipEntry = zis.getNextEntry();
	            
	            while (zipEntry != null && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP) 
	            	{
	            	// for each entry to be extracted
	                if (!zipEntry.isDirectory() && !isInsideFolder (outFolder, zipEntry.getName()))
	                	{
	                	// An entry whose resolved path leaves outFolder, such as "../x", is not
	                	// written and marks the run failed, but the loop goes on. Directory
	                	// entries fall through every branch; the folders a file needs are made
	                	// just before it is written.
	                	bOKuz = false;
	                	}
	                else if (!zipEntry.isDirectory())
	                	{
	                    // Counted before the branch is chosen, so files skipped as up to date are
	                    // counted too.
	                    m_lCount++;
	                	
	            		// The parent folder is p minus the entry's last name and one separator.
	            		// For example, outFolder "/out" and entry "a/b.txt" give p "/out/a/b.txt",
	            		// which is 12 characters; 12 - 5 - 1 = 6 gives "/out/a".
	            		String p = outFolder + File.separator + zipEntry.getName();
	                	if ((new File(p.substring(0,p.length()-(new File(zipEntry.getName()).getName()).length()-1))).exists() == false)	
	                		bOKuz = (new File(p.substring(0,p.length()-(new File(zipEntry.getName()).getName()).length()-1))).mkdirs () && bOKuz;
	                	
	                	// Three cases follow. A missing target without _bForce is written. An
	                	// existing target at least as new as the entry without _bForce is skipped
	                	// with message 80. Any other case overwrites. With _bForce set, only the
	                	// last case can occur. Each written file gets the entry's time as its
	                	// modification time, and the newness test compares against that time.
	                	if (new File(outFolder + File.separator + zipEntry.getName()).exists() == false && _bForce == false)
	                		{
	                		if (_bSave)
	                			{
	                            CL_LogSave.write	(
			                                          2,
			                                          CL_Translations.translateByID(79, CL_Application.m_sLang)
			                                          + " " + outFolder + File.separator + zipEntry.getName(),
			                                          "[UNZIP] " + outFolder + File.separator + zipEntry.getName(),
			                                          "[FROM] " + m_sZipFile,
			                                          ""
			                                         );
	                			}
	                		else
	                			{
	                            CL_LogRestore.write	(
			                                          2,
			                                          CL_Translations.translateByID(79, CL_Application.m_sLang)
			                                          + " " + outFolder + File.separator + zipEntry.getName(),
			                                          "[UNZIP] " + outFolder + File.separator + zipEntry.getName(),
			                                          "[FROM] " + m_sZipFile,
			                                          ""
			                                         );
	                			}

	                		// Copies in 1024-byte chunks. read() returns -1 at the end of the
	                		// current entry, not at the end of the archive. A stop flag set
	                		// mid-copy leaves the bytes written so far, and the run's result
	                		// becomes false at the end.
	                		byte[] buffer = new byte[1024];
	                		FileOutputStream fos = null;
	        	            try 
	                	    	{
		        	            // FileOutputStream creates the file, or truncates it if it already
		        	            // exists.
		        	            fos = new FileOutputStream (outFolder + File.separator + zipEntry.getName());
		        	            int len;
		        	            while ((len = zis.read (buffer))>0 && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP)
		        	                {
		        	                fos.write (buffer, 0, len);
		        	                }
	        	            	}
	                	    	catch(Exception e)
	                	    		{
	                	    		if (_bSave)
	                		        	{
	                		        	CL_LogSave.write	(
	                		                              2,
	                		                              ">>>>>>>>>>>>> " + e.getMessage(),
	                		                              "",
	                		                              "",
	                		                              ""
	                		                             );
	                		        	}
	                	    		else
	                	    			{
	                	                CL_LogRestore.write	(
	                		                              2,
	                		                              ">>>>>>>>>>>>> " + e.getMessage(),
	                		                              "",
	                		                              "",
	                		                              ""
	                		                             );
	                	    			}
	                                // A failed write marks the run failed, but the loop still
	                                // moves on to the next entry.
	                                bOKuz = false;
	                        		}
	        	            	finally
		        	            	{
		        	                // Closing in finally releases the file handle even when the
		        	                // copy threw, and a failed close also counts as a failure.
		        	                if (fos != null)
		        	                	{
		        	                    try
		        	                    	{
		        	                    	fos.close();
		        	                    	}
		        	                    catch(Exception e) {bOKuz = false;}
		        	                	}
		        	                fos = null;
		                            }
	        	            
	    	                (new File(outFolder + File.separator + zipEntry.getName())).setLastModified (zipEntry.getTime());
	                        }
	                	else if (new File(outFolder + File.separator + zipEntry.getName()).lastModified() >= zipEntry.getTime() && _bForce == false)
	                		{
	                		// Nothing is read for a skipped entry; the next getNextEntry call
	                		// passes over its unread data.
	                		if (_bSave)
	                			{
	                            CL_LogSave.write	(
			                                          2,
			                                          CL_Translations.translateByID(79, CL_Application.m_sLang)
			                                          + " " + outFolder + File.separator + zipEntry.getName(),
			                                          "[UNZIP] " + outFolder + File.separator + zipEntry.getName(),
			                                          "[FROM] " + m_sZipFile,
			                                          ""
			                                         );
	                            CL_LogSave.write	(
			                                          2,
			                                          CL_Translations.translateByID(80, CL_Application.m_sLang),
			                                          "",
			                                          "",
			                                          ""
			                                         );
	                			}
	                		else
	                			{
	                            CL_LogRestore.write	(
			                                          2,
			                                          CL_Translations.translateByID(79, CL_Application.m_sLang)
			                                          + " " + outFolder + File.separator + zipEntry.getName(),
			                                          "[UNZIP] " + outFolder + File.separator + zipEntry.getName(),
			                                          "[FROM] " + m_sZipFile,
			                                          ""
			                                         );
	                            CL_LogRestore.write	(
			                                          2,
			                                          CL_Translations.translateByID(80, CL_Application.m_sLang),
			                                          "",
			                                          "",
			                                          ""
			                                         );
	                			}
	                		}
	                	else
	                		{
	                		// Reached when _bForce is set or when the existing file is older than
	                		// the entry; the copy below matches the one for a missing file.
	                		if (_bSave)
	                			{
	                            CL_LogSave.write	(
			                                          2,
			                                          CL_Translations.translateByID(79, CL_Application.m_sLang)
			                                          + " " + outFolder + File.separator + zipEntry.getName(),
			                                          "[UNZIP] " + outFolder + File.separator + zipEntry.getName(),
			                                          "[FROM] " + m_sZipFile,
			                                          ""
			                                         );
	                			}
	                		else
	                			{
	                            CL_LogRestore.write	(
			                                          2,
			                                          CL_Translations.translateByID(79, CL_Application.m_sLang)
			                                          + " " + outFolder + File.separator + zipEntry.getName(),
			                                          "[UNZIP] " + outFolder + File.separator + zipEntry.getName(),
			                                          "[FROM] " + m_sZipFile,
			                                          ""
			                                         );
	                            }

	                		byte[] buffer = new byte[1024];
	                		FileOutputStream fos = null;
	        	            try 
	                	    	{
		        	            // Truncates the older file before writing the entry's data over
		        	            // it.
		        	            fos = new FileOutputStream (outFolder + File.separator + zipEntry.getName());
		        	            int len;
		        	            while ((len = zis.read (buffer))>0 && !CL_SaveBackup3.STOP && !CL_RestoreBackupA3.STOP && !CL_RestoreBackupB3.STOP)
		        	                {
		        	                fos.write (buffer, 0, len);
		        	                }
	        	            	}
	                	    	catch(Exception e)
	                	    		{
	                	    		if (_bSave)
	                		        	{
	                		        	CL_LogSave.write	(
	                		                              2,
	                		                              ">>>>>>>>>>>>> " + e.getMessage(),
	                		                              "",
	                		                              "",
	                		                              ""
	                		                             );
	                		        	}
	                	    		else
	                	    			{
	                	                CL_LogRestore.write	(
	                		                              2,
	                		                              ">>>>>>>>>>>>> " + e.getMessage(),
	                		                              "",
	                		                              "",
	                		                              ""
	                		                             );
	                	    			}
	                                // Marks only this entry as failed; the entries after it are
	                                // still processed.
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
		        	                    catch(Exception e) {bOKuz = false;}
		        	                	}
		        	                fos = null;
		                            }
	        	            
	    	                (new File(outFolder + File.separator + zipEntry.getName())).setLastModified (zipEntry.getTime());
	                		}
	                	} 
	                // Moving to the next entry leaves behind any unread data of the current one,
	                // including data left when the copy stopped early.
	                zipEntry = zis.getNextEntry();
	                }
	            }
	        catch(Exception e)
	        	{
	        	// An exception from getNextEntry or isInsideFolder lands here and ends the loop,
	        	// so no later entries are extracted.
	        	if (_bSave)
		        	{
		        	CL_LogSave.write	(
		                              2,
		                              ">>>>>>>>>>>>> " + e.getMessage(),
		                              "",
		                              "",
		                              ""
		                             );
		        	}
	        	else
	        		{
	                CL_LogRestore.write	(
		                              2,
		                              ">>>>>>>>>>>>> " + e.getMessage(),
		                              "",
		                              "",
		                              ""
		                             );
	        		}
	            bOKuz = false;
        		}
	        catch(OutOfMemoryError e)
	    		{
	    		// OutOfMemoryError is an Error rather than an Exception, so the catch above does
	    		// not see it; it is logged and turned into a false result the same way.
	    		if (_bSave)
		        	{
		        	CL_LogSave.write	(
		                              2,
		                              ">>>>>>>>>>>>> " + e.getMessage(),
		                              "",
		                              "",
		                              ""
		                             );
		        	}
	    		else
	    			{
	                CL_LogRestore.write	(
		                              2,
		                              ">>>>>>>>>>>>> " + e.getMessage(),
		                              "",
		                              "",
		                              ""
		                             );
	    			}
	            bOKuz = false;
	    		}
            
            // This extra increment happens once per call whenever the output folder exists, even
            // for an empty archive, so a complete run ends with the file count plus one.
            m_lCount++;
            }
        
        // A stop request makes the result false even when every entry was already written.
        if (CL_SaveBackup3.STOP || CL_RestoreBackupA3.STOP || CL_RestoreBackupB3.STOP) bOKuz = false;
        // Gives the progress thread a chance to run before the result goes back.
        Thread.yield();
        
        return bOKuz;
    	}

    /**
     * Canonical paths resolve ".." and links before the comparison, and the trailing separator
     * keeps a sibling from matching. For example, base "/out" and entry "../outer/x" give
     * "/outer/x", which doesn't start with "/out/". A base that already ends in a separator, such
     * as "/", gets none added. An IOException from getCanonicalPath goes to unzipFile's outer
     * catch.
     */
    private static boolean isInsideFolder (String outFolder, String entryName) throws IOException {
    	String base = new File(outFolder).getCanonicalPath();
    	String target = new File(outFolder + File.separator + entryName).getCanonicalPath();
    	return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	}

    /**
     * Stops the progress thread, then closes the entry stream, the file stream and the zip file in
     * that order. Each step has its own try, so a failure in one still lets the rest close, and
     * the result becomes false. Each handle is set to null, so a second call finds nothing left to
     * close.
     */
    public static boolean close () {
    	boolean bOK = true;
        if (m_ect != null) m_ect.stopThread();
        if (zis != null)
    		{
        	try {zis.closeEntry();} catch(Exception e) {bOK=false;}
        	try {zis.close();} catch(Exception e) {bOK=false;}
        	zis = null;
    		}
        if (fis != null)
			{
	    	try {fis.close();} catch(Exception e) {bOK=false;}
	    	fis = null;
			}
        if (zf != null)
			{
	    	try {zf.close();} catch(Exception e) {bOK=false;}
	    	zf = null;
			}
        return bOK;
    	}
    
    /**
     * Clears the counter and the result; the size stays until the next unzipFileAll.
     */
    public static void reset () {
    	m_lCount = 0;
    	bOKuz = true;
    	}

    /**
     * Compared against getSize for progress; after a complete run of an archive with only file
     * entries, the count is one more than the size.
     */
    public static long getCount () {
    	return m_lCount;
    	}

    /**
     * Keeps the value from the last unzipFileAll that opened an archive, even after close().
     */
    public static long getSize () {
    	return (m_lSize);
    	}

	}
