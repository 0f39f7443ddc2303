/*
 * Shows, four times a second, the share of the CL_FileSaveCount3 total that CL_FileClear3 has
 * counted, in the tooltip and progress dialog 2, until stopThread is called or a STOP flag of
 * CL_SaveBackup3, CL_RestoreBackupA3 or CL_RestoreBackupB3 is set.
 */
package Eval;

import Application.Controller.CL_Controller;

import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupB3;

import Save.CL_SaveBackup3;

import Util.CL_Fcts;

import java.io.File;

public class CL_EvalClearThread3 extends Thread {

  private CL_Controller m_controller = null;
  private volatile boolean m_isAlive = false;
  private String m_sTitle = null;

  public CL_EvalClearThread3(CL_Controller _controller, File _d, String _sTitle) {
    m_controller = _controller;
    m_sTitle = _sTitle;
    // The count of _d runs here on the constructing thread, before the loop starts, and the loop
    // then reads its total from CL_FileSaveCount3.m_lCount.
    CL_FileSaveCount3.countAll(_d);
  }

  public void run() {
    while (m_isAlive&&!CL_SaveBackup3.STOP&&!CL_RestoreBackupA3.STOP&&!CL_RestoreBackupB3.STOP) {
      // A zero total would give an infinite or NaN ratio, hence 0%; otherwise 37 of 120 gives
      // 3700/120 = 30.83 and a bar value of 30.
      if (CL_FileSaveCount3.m_lCount>0) {
        m_controller.setToolTip(new StringBuilder(String.valueOf(m_sTitle)).append(
                               " [CLEAR] "
                               ).append(CL_Fcts.maxDigits(new StringBuilder().append(
                               (float) (CL_FileClear3.getCount()*100L)/CL_FileSaveCount3.m_lCount).toString(),3)
                               ).append("%").toString());
        m_controller.getProgressDlg(2).setCurrent((int) ((float) (CL_FileClear3.getCount()*100L)/CL_FileSaveCount3.m_lCount));
      } else {
        m_controller.setToolTip(new StringBuilder(String.valueOf(m_sTitle)).append(
                                " [CLEAR] 0%").toString());
        m_controller.getProgressDlg(2).setCurrent(0);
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
