/*
 * Shows, four times a second, the share of the CL_FileSaveCount2 total that CL_FileDelete2 has
 * counted, in the tooltip and progress dialog 1, until stopThread is called or a STOP flag of
 * CL_SaveBackup2, CL_RestoreBackupA2 or CL_RestoreBackupB2 is set.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Fcts;

import java.io.File;

public class CL_EvalDeleteThread2 extends Thread {

  private CL_Controller m_controller = null;
  private volatile boolean m_isAlive = false;
  private String m_sTitle = null;

  public CL_EvalDeleteThread2(CL_Controller _controller, int _iBackup, CL_BeanBackup _bb, String _sTitle) {
    m_controller = _controller;
    // Counts the backup's folder on the constructing thread, filtered by the bean's save include
    // and exclude lists; the folder is destination, separator, backup number, underscore and the
    // name with spaces turned to underscores, so destination /bk, number 2 and name "My Docs" give
    // /bk/2_My_Docs where the separator is /.
    CL_FileSaveCount2.countAll(new File(new StringBuilder(String.valueOf(_bb.getDestination())).append(
                               File.separator).append(_iBackup).append("_").append(
                               _bb.getName().replace(" ","_")).toString()),
                               _bb.getSaveExcludes(),_bb.getSaveExtensions(),
                               _bb.getSaveIncludes(),_bb.getSaveIncludesExtensions(),
                               _bb.getSaveExcludesDossier(),_bb.getSaveExtensionsDossier(),
                               _bb.getSaveIncludesDossier(),_bb.getSaveIncludesExtensionsDossier());
    m_sTitle = _sTitle;
  }

  public void run() {
    while (m_isAlive&&!CL_SaveBackup2.STOP&&!CL_RestoreBackupA2.STOP&&!CL_RestoreBackupB2.STOP) {
      // A zero total would give an infinite or NaN ratio, hence 0%; otherwise 37 deleted of 120
      // gives 3700/120 = 30.83 and a bar value of 30.
      if (CL_FileSaveCount2.m_lCount>0) {
        m_controller.setToolTip(new StringBuilder(String.valueOf(m_sTitle)).append(
                               " [DELETE] "
                               ).append(CL_Fcts.maxDigits(new StringBuilder().append(
                               (float) (CL_FileDelete2.getCount()*100L)/CL_FileSaveCount2.m_lCount).toString(),3)
                               ).append("%").toString());
        m_controller.getProgressDlg(1).setCurrent((int) ((float) (CL_FileDelete2.getCount()*100L)/CL_FileSaveCount2.m_lCount));
      } else {
        m_controller.setToolTip(new StringBuilder(String.valueOf(m_sTitle)).append(
                                " [DELETE] 0%").toString());
        m_controller.getProgressDlg(1).setCurrent(0);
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
