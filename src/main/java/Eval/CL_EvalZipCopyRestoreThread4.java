/*
 * Reports copy progress from a thread started by startThread and stopped by stopThread or any of
 * three STOP flags. The constructor counts the backup folder first. CL_FileRestoreCount4 then
 * holds the total by which each 250 ms pass divides CL_FileRestoreCopy4's count, for the tool tip
 * and progress dialog 3.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Fcts;

import java.io.File;

public class CL_EvalZipCopyRestoreThread4 extends Thread
{
	private CL_Controller	m_controller	= null;
	private volatile boolean	m_isAlive		= false;
	private String			m_sTitle		= null;

	public CL_EvalZipCopyRestoreThread4(CL_Controller _controller, int _iBackup, CL_BeanBackup _bb, String _sTitle)
	{
		m_controller = _controller;

		// Count the files of the backup folder to restore
		CL_FileRestoreCount4.countAll(new File(_bb.getDestination() + File.separator + _iBackup + "_" + _bb.getName().replace(" ", "_")));

		m_sTitle = _sTitle;
	}

	public void run()
	{
		while (m_isAlive
				&& !CL_SaveBackup4.STOP
				&& !CL_RestoreBackupA4.STOP
				&& !CL_RestoreBackupB4.STOP)
		{
			if (CL_FileRestoreCount4.m_lCount > 0)
			{
				// The text gets the float percentage through CL_Fcts.maxDigits with 3, and the
				// dialog gets the same value cast to int. For example, 2 of 8 gives 25.0 to
				// maxDigits and 25 to the dialog.
				m_controller.setToolTip(m_sTitle + " [COPY] "
						+ CL_Fcts.maxDigits("" + (100 * CL_FileRestoreCopy4.getCount()) / (float)CL_FileRestoreCount4.m_lCount, 3) + "%");
				m_controller.getProgressDlg(3).setCurrent((int)((100 * CL_FileRestoreCopy4.getCount()) / (float)CL_FileRestoreCount4.m_lCount));
			}
			else
			{
				m_controller.setToolTip(m_sTitle + " [COPY] 0%");
				m_controller.getProgressDlg(3).setCurrent(0);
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
