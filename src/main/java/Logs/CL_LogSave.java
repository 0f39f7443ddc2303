/*
 * Keeps five independent save log slots, chosen by an index from 0 to 4, each with a log file
 * named by a SAVELOG constant, a writer and three public fields holding the latest source,
 * destination and "cible" paths. For a slot, open empties its file and resets its fields to "...",
 * write appends timestamped lines and records paths, and close flushes and releases the writer.
 * All members are static, so the five slots are shared by every caller, and indexes outside 0 to 4
 * are ignored by each method.
 */
package Logs;

import Constants.CL_Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class CL_LogSave implements CL_Constants
{
	/**
	 * File handles for slots 0 to 4, set by open from SAVELOG1 to SAVELOG5.
	 */
	private static	File		fLog1=null;
	private static	File		fLog2=null;
	private static	File		fLog3=null;
	private static	File		fLog4=null;
	private static	File		fLog5=null;

	/**
	 * Writers for slots 0 to 4, null until open runs for the slot; close leaves the reference in
	 * place.
	 */
	private static	PrintWriter	pLog1=null;
	private static	PrintWriter	pLog2=null;
	private static	PrintWriter	pLog3=null;
	private static	PrintWriter	pLog4=null;
	private static	PrintWriter	pLog5=null;

	/**
	 * Latest paths per slot, public so other classes can read them while the slot is in use; "..."
	 * means open has run and no write has named a file yet.
	 */
	public static	String m_sCurrentFileSource1="...";
	public static	String m_sCurrentFileDestination1="...";
	public static	String m_sCurrentFileCible1="...";
	public static	String m_sCurrentFileSource2="...";
	public static	String m_sCurrentFileDestination2="...";
	public static	String m_sCurrentFileCible2="...";
	public static	String m_sCurrentFileSource3="...";
	public static	String m_sCurrentFileDestination3="...";
	public static	String m_sCurrentFileCible3="...";
	public static	String m_sCurrentFileSource4="...";
	public static	String m_sCurrentFileDestination4="...";
	public static	String m_sCurrentFileCible4="...";
	public static	String m_sCurrentFileSource5="...";
	public static	String m_sCurrentFileDestination5="...";
	public static	String m_sCurrentFileCible5="...";

	/**
	 * Each branch deletes any existing log, creates an empty file and wraps it in a writer, so a
	 * slot's previous run is lost once the slot is reopened. An IOException from createNewFile or
	 * FileWriter reaches the caller and leaves the slot's writer unchanged.
	 */
	public static void open(int _iProgress) throws IOException
	{
		if (_iProgress==0)
		{
			fLog1=new File(SAVELOG1);

			if (fLog1.exists() == true)
			{
				fLog1.delete();
			}

			fLog1.createNewFile();
			pLog1=new PrintWriter(new FileWriter(fLog1));

			// The reset stops paths from the previous run showing until the new run's first write
			// names a file.
			m_sCurrentFileSource1 ="...";
			m_sCurrentFileDestination1 ="...";
			m_sCurrentFileCible1 ="...";
		}
		if (_iProgress==1)
		{
			fLog2=new File(SAVELOG2);

			if (fLog2.exists() == true)
			{
				fLog2.delete();
			}

			fLog2.createNewFile();
			pLog2=new PrintWriter(new FileWriter(fLog2));

			m_sCurrentFileSource2 ="...";
			m_sCurrentFileDestination2 ="...";
			m_sCurrentFileCible2 ="...";
		}
		if (_iProgress==2)
		{
			fLog3=new File(SAVELOG3);

			if (fLog3.exists() == true)
			{
				fLog3.delete();
			}

			fLog3.createNewFile();
			pLog3=new PrintWriter(new FileWriter(fLog3));

			m_sCurrentFileSource3 ="...";
			m_sCurrentFileDestination3 ="...";
			m_sCurrentFileCible3 ="...";
		}
		if (_iProgress==3)
		{
			fLog4=new File(SAVELOG4);

			if (fLog4.exists() == true)
			{
				fLog4.delete();
			}

			fLog4.createNewFile();
			pLog4=new PrintWriter(new FileWriter(fLog4));

			m_sCurrentFileSource4 ="...";
			m_sCurrentFileDestination4 ="...";
			m_sCurrentFileCible4 ="...";
		}
		if (_iProgress==4)
		{
			fLog5=new File(SAVELOG5);

			if (fLog5.exists() == true)
			{
				fLog5.delete();
			}

			fLog5.createNewFile();
			pLog5=new PrintWriter(new FileWriter(fLog5));

			m_sCurrentFileSource5 ="...";
			m_sCurrentFileDestination5 ="...";
			m_sCurrentFileCible5 ="...";
		}
	}
	/**
	 * Empty strings leave the matching file field unchanged, and an empty text skips the log line.
	 * The other fields are updated either way. Null arguments throw NullPointerException. A slot
	 * not opened yet drops the line: the monitoring threads delete and unzip through the numbered
	 * helpers, which log here, outside any save run.
	 */
	public static void write(int _iProgress,String _sText,String _sSourceFile,String _sDestinationFile,String _sCibleFile)
	{
		// A logged line is a timestamp from DATEFORMATddMMyyyyHHmm, then " : ", then the text. The
		// writer has no auto-flush, so lines may stay buffered until close. Example:
		// write(0,"","src.zip","","") logs nothing and sets only m_sCurrentFileSource1 to
		// "src.zip", while write(3,"done","","","") on an opened slot writes one line to the
		// SAVELOG4 file and changes no field.
		if (_iProgress==0)
		{
			if (_sText.equals("") == false && pLog1 != null)
			{
				pLog1.println(DATEFORMATddMMyyyyHHmm.format(new Date()) + " : "+_sText);
			}

			if (_sSourceFile.equals("") == false)
			{
				m_sCurrentFileSource1 =_sSourceFile;
			}
			if (_sDestinationFile.equals("") == false)
			{
				m_sCurrentFileDestination1 =_sDestinationFile;
			}
			if (_sCibleFile.equals("") == false)
			{
				m_sCurrentFileCible1 =_sCibleFile;
			}
		}
		if (_iProgress==1)
		{
			if (_sText.equals("") == false && pLog2 != null)
			{
				pLog2.println(DATEFORMATddMMyyyyHHmm.format(new Date()) + " : "+_sText);
			}

			if (_sSourceFile.equals("") == false)
			{
				m_sCurrentFileSource2 =_sSourceFile;
			}
			if (_sDestinationFile.equals("") == false)
			{
				m_sCurrentFileDestination2 =_sDestinationFile;
			}
			if (_sCibleFile.equals("") == false)
			{
				m_sCurrentFileCible2 =_sCibleFile;
			}
		}
		if (_iProgress==2)
		{
			if (_sText.equals("") == false && pLog3 != null)
			{
				pLog3.println(DATEFORMATddMMyyyyHHmm.format(new Date()) + " : "+_sText);
			}

			if (_sSourceFile.equals("") == false)
			{
				m_sCurrentFileSource3 =_sSourceFile;
			}
			if (_sDestinationFile.equals("") == false)
			{
				m_sCurrentFileDestination3 =_sDestinationFile;
			}
			if (_sCibleFile.equals("") == false)
			{
				m_sCurrentFileCible3 =_sCibleFile;
			}
		}
		if (_iProgress==3)
		{
			if (_sText.equals("") == false && pLog4 != null)
			{
				pLog4.println(DATEFORMATddMMyyyyHHmm.format(new Date()) + " : "+_sText);
			}

			if (_sSourceFile.equals("") == false)
			{
				m_sCurrentFileSource4 =_sSourceFile;
			}
			if (_sDestinationFile.equals("") == false)
			{
				m_sCurrentFileDestination4 =_sDestinationFile;
			}
			if (_sCibleFile.equals("") == false)
			{
				m_sCurrentFileCible4 =_sCibleFile;
			}
		}
		if (_iProgress==4)
		{
			if (_sText.equals("") == false && pLog5 != null)
			{
				pLog5.println(DATEFORMATddMMyyyyHHmm.format(new Date()) + " : "+_sText);
			}

			if (_sSourceFile.equals("") == false)
			{
				m_sCurrentFileSource5 =_sSourceFile;
			}
			if (_sDestinationFile.equals("") == false)
			{
				m_sCurrentFileDestination5 =_sDestinationFile;
			}
			if (_sCibleFile.equals("") == false)
			{
				m_sCurrentFileCible5 =_sCibleFile;
			}
		}
	}
	/**
	 * Closing flushes any buffered lines to the file, and the null check lets close run for a slot
	 * that was never opened. After close, a write to the slot passes the null check but goes to a
	 * closed PrintWriter, which discards the line without an exception.
	 */
	public static void close(int _iProgress)
	{
		if (_iProgress==0)
		{
			if (pLog1 != null) pLog1.close();
		}
		if (_iProgress==1)
		{
			if (pLog2 != null) pLog2.close();
		}
		if (_iProgress==2)
		{
			if (pLog3 != null) pLog3.close();
		}
		if (_iProgress==3)
		{
			if (pLog4 != null) pLog4.close();
		}
		if (_iProgress==4)
		{
			if (pLog5 != null) pLog5.close();
		}
	}
}
