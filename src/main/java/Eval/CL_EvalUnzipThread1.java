/*
 * Polls every 250 ms to show unzip progress in the controller's tooltip and in progress dialog 0.
 * It reads the count and size from CL_FileUnZipWithPassword1 when the bean is protected and from
 * CL_FileUnZip1 otherwise. Nothing is computed at construction. startThread begins polling, and
 * stopThread or any of the three STOP flags ends it.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import Util.CL_Fcts;

public class CL_EvalUnzipThread1 extends Thread
{
	private CL_Controller	m_controller	= null;
	/**
	 * Volatile so that run sees the false set by stopThread from another thread.
	 */
	private volatile boolean	m_isAlive	= false;
	private String			m_sTitle	= null;
	private CL_BeanBackup	m_bb		= null;

	public CL_EvalUnzipThread1(CL_Controller _controller, CL_BeanBackup _bb, String _sTitle)
	{
		m_controller=_controller;
		m_sTitle=_sTitle;
		m_bb=_bb;
	}
	
	public void run()
	{
		while(m_isAlive && CL_SaveBackup1.STOP==false && CL_RestoreBackupA1.STOP==false && CL_RestoreBackupB1.STOP==false)
		{			
			// getProtected is read on every pass, so the counter source and the "[UNZIPc]" or
			// "[UNZIP]" tag follow the bean's current state.
			if(m_bb.getProtected())
			{
				if(CL_FileUnZipWithPassword1.getSize()>0)
				{
					// Example: a count of 3 out of a size of 8 gives 37.5 in the tooltip and 37 on
					// the bar, because the cast truncates.
					m_controller.setToolTip(m_sTitle + " [UNZIPc] " + CL_Fcts.maxDigits(((float)(CL_FileUnZipWithPassword1.getCount()*100))/CL_FileUnZipWithPassword1.getSize() + "", 3) + "%");
					m_controller.getProgressDlg(0).setCurrent((int)(CL_FileUnZipWithPassword1.getCount()*100.0f/CL_FileUnZipWithPassword1.getSize()));
				}
				else
				{
					m_controller.setToolTip(m_sTitle + " [UNZIPc] " + "0%");
					m_controller.getProgressDlg(0).setCurrent(0);
				}
			}
			else
			{
				if(CL_FileUnZip1.getSize()>0)
				{
					m_controller.setToolTip(m_sTitle + " [UNZIP] " + CL_Fcts.maxDigits(((float)(CL_FileUnZip1.getCount()*100))/CL_FileUnZip1.getSize() + "", 3) + "%");
					m_controller.getProgressDlg(0).setCurrent((int)(CL_FileUnZip1.getCount()*100.0f/CL_FileUnZip1.getSize()));
				}
				else
				{
					m_controller.setToolTip(m_sTitle + " [UNZIP] " + "0%");
					m_controller.getProgressDlg(0).setCurrent(0);
				}
			}
			// An interrupt is swallowed, so only the flags checked in the while condition stop the
			// loop.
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
	
	/**
	 * This only clears the flag, and the loop exits at its next check, within about 250 ms.
	 */
	public void stopThread()
	{
		m_isAlive=false;
	}
}
