/*
 * Shows delete progress for the fourth backup slot. The constructor first runs
 * CL_FileSaveCount4.countAll over the backup's destination folder with its save filters. run then
 * polls every 250 ms, puts CL_FileDelete4.getCount() as a percentage of CL_FileSaveCount4.m_lCount
 * into the tooltip, and drives progress dialog 3. Polling stops when stopThread is called or when
 * any save or restore STOP flag is set.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Fcts;

import java.io.File;

public class CL_EvalDeleteThread4 extends Thread
{
	private CL_Controller	m_controller	= null;
	private volatile boolean	m_isAlive		= false;
	private String			m_sTitle		= null;

	/**
	 * countAll runs here, before startThread, so m_lCount already holds its value when the first
	 * poll divides by it.
	 */
	public CL_EvalDeleteThread4(CL_Controller _controller, int _iBackup, CL_BeanBackup _bb, String _sTitle)
	{
		m_controller=_controller;
		// save/restore
		CL_FileSaveCount4.countAll(new File(_bb.getDestination() + File.separator + _iBackup + "_" + _bb.getName().replace(" ", "_")), _bb.getSaveExcludes(), _bb.getSaveExtensions(), _bb.getSaveIncludes(), _bb.getSaveIncludesExtensions(), _bb.getSaveExcludesDossier(), _bb.getSaveExtensionsDossier(), _bb.getSaveIncludesDossier(), _bb.getSaveIncludesExtensionsDossier());
		m_sTitle=_sTitle;
	}
	
	public void run()
	{
		while(m_isAlive && CL_SaveBackup4.STOP==false && CL_RestoreBackupA4.STOP==false && CL_RestoreBackupB4.STOP==false)
		{
			if(CL_FileSaveCount4.m_lCount>0)
			{
				m_controller.setToolTip(m_sTitle + " [DELETE] " + CL_Fcts.maxDigits(((float)(CL_FileDelete4.getCount()*100))/CL_FileSaveCount4.m_lCount + "", 3) + "%");
				// The cast truncates, so 2 out of 3 deleted (66.67) moves the bar to 66.
				m_controller.getProgressDlg(3).setCurrent((int)(((float)(CL_FileDelete4.getCount()*100))/CL_FileSaveCount4.m_lCount));
			}
			else
			{
				// A zero total would make the float division give Infinity or NaN, so 0% is shown
				// instead.
				m_controller.setToolTip(m_sTitle + " [DELETE] " + "0%");
				m_controller.getProgressDlg(3).setCurrent(0);
			}

			try{Thread.sleep(250);}
			catch(InterruptedException e){}
			Thread.yield();
		}
	}
	
	public void startThread()
	{
		if(!m_isAlive)
		{
			m_isAlive=true;
			start();
		}
	}
	
	public void stopThread()
	{
		// This only clears the flag; run notices it at its next loop check, up to about 250 ms
		// later.
		m_isAlive=false;
	}
}
