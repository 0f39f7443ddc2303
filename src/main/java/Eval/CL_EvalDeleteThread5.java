/*
 * Shows delete progress for the fifth backup slot. The constructor runs CL_FileSaveCount5.countAll
 * on the destination folder with the bean's save filters. run then polls every 250 ms, turning
 * CL_FileDelete5.getCount() over CL_FileSaveCount5.m_lCount into a percentage for the tooltip and
 * for progress dialog 4. Polling ends when stopThread is called or when one of the three STOP
 * flags turns true.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup5;

import Util.CL_Fcts;

import java.io.File;

public class CL_EvalDeleteThread5 extends Thread
{
	private CL_Controller	m_controller	= null;
	private volatile boolean	m_isAlive		= false;
	private String			m_sTitle		= null;

	/**
	 * Example folder: destination "/bk", backup 1 and name "a b" give "/bk/1_a_b".
	 */
	public CL_EvalDeleteThread5(CL_Controller _controller, int _iBackup, CL_BeanBackup _bb, String _sTitle)
	{
		m_controller=_controller;
		// save/restore
		CL_FileSaveCount5.countAll(new File(_bb.getDestination() + File.separator + _iBackup + "_" + _bb.getName().replace(" ", "_")), _bb.getSaveExcludes(), _bb.getSaveExtensions(), _bb.getSaveIncludes(), _bb.getSaveIncludesExtensions(), _bb.getSaveExcludesDossier(), _bb.getSaveExtensionsDossier(), _bb.getSaveIncludesDossier(), _bb.getSaveIncludesExtensionsDossier());
		m_sTitle=_sTitle;
	}
	
	public void run()
	{
		while(m_isAlive && CL_SaveBackup5.STOP==false && CL_RestoreBackupA5.STOP==false && CL_RestoreBackupB5.STOP==false)
		{
			if(CL_FileSaveCount5.m_lCount>0)
			{
				// Example: 30 deleted out of 120 gives 3000/120 = 25.0.
				m_controller.setToolTip(m_sTitle + " [DELETE] " + CL_Fcts.maxDigits(((float)(CL_FileDelete5.getCount()*100))/CL_FileSaveCount5.m_lCount + "", 3) + "%");
				m_controller.getProgressDlg(4).setCurrent((int)(((float)(CL_FileDelete5.getCount()*100))/CL_FileSaveCount5.m_lCount));
			}
			else
			{
				m_controller.setToolTip(m_sTitle + " [DELETE] " + "0%");
				m_controller.getProgressDlg(4).setCurrent(0);
			}

			// An interrupt is swallowed, so only the flags checked in the while condition end the
			// loop.
			try{Thread.sleep(250);}
			catch(InterruptedException e){}
			Thread.yield();
		}
	}
	
	public void startThread()
	{
		// Calling start() twice would throw, so it is only called while the flag is false.
		if(!m_isAlive)
		{
			m_isAlive=true;
			start();
		}
	}
	
	public void stopThread()
	{
		m_isAlive=false;
	}
}
