/*
 * Shows, four times a second, the share of the CL_FileSaveCount1 total that CL_FileClear1 has
 * counted, in the tooltip and progress dialog 0, until stopThread is called or a STOP flag of
 * CL_SaveBackup1, CL_RestoreBackupA1 or CL_RestoreBackupB1 is set.
 */
package Eval;

import Application.Controller.CL_Controller;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import Util.CL_Fcts;

import java.io.File;

public class CL_EvalClearThread1 extends Thread {

  private CL_Controller m_controller = null;
  private volatile boolean m_isAlive = false;
  private String m_sTitle = null;

  public CL_EvalClearThread1(CL_Controller _controller, File _d, String _sTitle) {
    m_controller = _controller;
    m_sTitle = _sTitle;
    // The count of _d runs here on the constructing thread, before the loop starts, and the loop
    // then reads its total from CL_FileSaveCount1.m_lCount.
    CL_FileSaveCount1.countAll(_d);
  }

  public void run() {
    while (m_isAlive&&!CL_SaveBackup1.STOP&&!CL_RestoreBackupA1.STOP&&!CL_RestoreBackupB1.STOP) {
      // A zero total would give an infinite or NaN ratio, hence 0%; otherwise 37 of 120 gives
      // 3700/120 = 30.83 and a bar value of 30.
      if (CL_FileSaveCount1.m_lCount>0) {
        m_controller.setToolTip(new StringBuilder(String.valueOf(m_sTitle)).append(
                                " [CLEAR] "
                               ).append(CL_Fcts.maxDigits(new StringBuilder().append(
                               (float) (CL_FileClear1.getCount()*100L)/CL_FileSaveCount1.m_lCount).toString(),3)
                               ).append("%").toString());
        m_controller.getProgressDlg(0).setCurrent((int) ((float) (CL_FileClear1.getCount()*100L)/CL_FileSaveCount1.m_lCount));
      } else {
        m_controller.setToolTip(new StringBuilder(String.valueOf(m_sTitle)).append(
                                " [CLEAR] 0%").toString());
        m_controller.getProgressDlg(0).setCurrent(0);
      }
      try { sleep(250); }
      catch (InterruptedException e) {}
      yield();
    }
  }

  public void startThread() {
    if (!m_isAlive) {
      m_isAlive = true;
      start();
    }
  }

  public void stopThread() {
    m_isAlive = false;
  }

}
