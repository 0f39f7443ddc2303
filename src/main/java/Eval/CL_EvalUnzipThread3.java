/*
 * Runs a polling thread that, four times a second, turns the unzip counters into a percentage for
 * the controller's tool tip and progress dialog 2. The bean's protected flag picks either the
 * CL_FileUnZipWithPassword3 counters with the [UNZIPc] tag, or CL_FileUnZip3 with [UNZIP].
 * stopThread ends it, and so does a STOP flag set on CL_SaveBackup3, CL_RestoreBackupA3 or
 * CL_RestoreBackupB3.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import Util.CL_Fcts;

public class CL_EvalUnzipThread3 extends Thread
{
	private CL_Controller	m_controller	= null;
	private volatile boolean	m_isAlive		= false;
	private String			m_sTitle		= null;
	private CL_BeanBackup	m_bb			= null;

	public CL_EvalUnzipThread3(CL_Controller _controller, CL_BeanBackup _bb, String _sTitle)
	{
		m_controller = _controller;
		m_sTitle = _sTitle;
		m_bb = _bb;
	}

	public void run()
	{
		while (m_isAlive
				&& !CL_SaveBackup3.STOP
				&& !CL_RestoreBackupA3.STOP
				&& !CL_RestoreBackupB3.STOP)
		{
			if (m_bb.getProtected())
			{
				// Size is tested first, so a zero size shows 0%. For example, count 50 of size 400
				// gives 12.5 for the text and 12 for the dialog.
				if (CL_FileUnZipWithPassword3.getSize() > 0)
				{
					m_controller.setToolTip(m_sTitle + " [UNZIPc] " + CL_Fcts.maxDigits(
							"" + (100 * CL_FileUnZipWithPassword3.getCount()) / (float)CL_FileUnZipWithPassword3.getSize(), 3) + "%");
					m_controller.getProgressDlg(2).setCurrent((int)((CL_FileUnZipWithPassword3.getCount() * 100.0F) / CL_FileUnZipWithPassword3
							.getSize()));
				}
				else
				{
					m_controller.setToolTip(m_sTitle + " [UNZIPc] 0%");
					m_controller.getProgressDlg(2).setCurrent(0);
				}
			}
			else
			{
				if (CL_FileUnZip3.getSize() > 0)
				{
					m_controller.setToolTip(m_sTitle + " [UNZIP] "
							+ CL_Fcts.maxDigits("" + (100 * CL_FileUnZip3.getCount()) / (float)CL_FileUnZip3.getSize(), 3) + "%");
					m_controller.getProgressDlg(2).setCurrent((int)((CL_FileUnZip3.getCount() * 100.0F) / CL_FileUnZip3.getSize()));
				}
				else
				{
					m_controller.setToolTip(m_sTitle + " [UNZIP] 0%");
					m_controller.getProgressDlg(2).setCurrent(0);
				}
			}

			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException ie)
			{
			}
			Thread.yield();
		}
	}

	public void startThread()
	{
		// A Thread may be started only once, so a second call while m_isAlive is set does nothing.
		if (!m_isAlive)
		{
			m_isAlive = true;
			start();
		}
	}

	public void stopThread()
	{
		m_isAlive = false;
	}
}
