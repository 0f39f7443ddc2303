/*
 * Keeps five independent restore log slots, chosen by an index from 0 to 4, each with its own log
 * file, writer and three public fields holding the latest source, destination and "cible" paths.
 * For a slot, open replaces its log file with an empty one and resets its three fields to "...".
 * Then write appends timestamped lines and updates the fields, and close releases the writer. All
 * state is static, so every caller shares the same five slots, and an index outside 0 to 4 matches
 * no branch in any method and does nothing.
 */
package Logs;

import Constants.CL_Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class CL_LogRestore implements CL_Constants
{
	/**
	 * File handles for slots 0 to 4, set by open from the RESTORELOG1 to RESTORELOG5 constants.
	 */
	private static	File		fLog1=null;
	private static	File		fLog2=null;
	private static	File		fLog3=null;
	private static	File		fLog4=null;
	private static	File		fLog5=null;

	/**
	 * Writers for slots 0 to 4; each stays null until open runs for its slot, and close does not
	 * set it back to null.
	 */
	private static	PrintWriter	pLog1=null;
	private static	PrintWriter	pLog2=null;
	private static	PrintWriter	pLog3=null;
	private static	PrintWriter	pLog4=null;
	private static	PrintWriter	pLog5=null;

	/**
	 * Latest paths per slot: "..." until a write passes a nonempty value, and public static so any
	 * class can read them while the slot is in use.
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
	 * Each branch deletes any existing log for the slot, creates an empty file and opens a writer
	 * on it, so the slot's lines from an earlier run are discarded. If createNewFile or FileWriter
	 * throws IOException, the slot's writer keeps its previous value.
	 */
	public static void open(int _iProgress) throws IOException
	{
		if (_iProgress==0)
		{
			fLog1=new File(RESTORELOG1);

			if (fLog1.exists() == true)
			{
				fLog1.delete();
			}

			fLog1.createNewFile();
			pLog1=new PrintWriter(new FileWriter(fLog1));

			// After the reset, the fields show "..." until the first write of the new run names a
			// file.
			m_sCurrentFileSource1 ="...";
			m_sCurrentFileDestination1 ="...";
			m_sCurrentFileCible1 ="...";
		}
		if (_iProgress==1)
		{
			fLog2=new File(RESTORELOG2);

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
			fLog3=new File(RESTORELOG3);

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
			fLog4=new File(RESTORELOG4);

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
			fLog5=new File(RESTORELOG5);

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
	 * Each branch logs _sText as a timestamp, " : " and the text, then copies each nonempty path
	 * argument into that slot's field, so an empty string keeps the current value. open must
	 * already have run for the slot, because a nonempty _sText uses the writer with no null check.
	 * Lines may wait in the writer's buffer until close, since it has no auto-flush. Example:
	 * write(2,"copy","a.txt","","") logs one line to the RESTORELOG3 file and sets only
	 * m_sCurrentFileSource3 to "a.txt".
	 */
	public static void write(int _iProgress,String	_sText,String _sSourceFile,String _sDestinationFile,String _sCibleFile)
	{
		if (_iProgress==0)
		{
			if (_sText.equals("") == false)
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
			if (_sText.equals("") == false)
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
			if (_sText.equals("") == false)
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
			if (_sText.equals("") == false)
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
			if (_sText.equals("") == false)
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
	 * Closing flushes the buffered lines to the slot's file, and the null check lets close run for
	 * a slot that was never opened. The reference is kept, so a later write to this slot goes to a
	 * closed PrintWriter, which drops the line without throwing.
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
