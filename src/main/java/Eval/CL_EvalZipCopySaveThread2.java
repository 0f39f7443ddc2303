/*
 * Tracks the save in window 2 and writes the percentage done to the tooltip and to progress dialog
 * 1. The total comes from CL_FileSaveCount2.countAll, which runs in the constructor on the
 * caller's thread. The thread then polls one of three step counters every 250 ms and divides it by
 * CL_FileSaveCount2.m_lCount. Polling ends when stopThread clears m_isAlive or when
 * CL_SaveBackup2, CL_RestoreBackupA2 or CL_RestoreBackupB2 sets STOP.
 */
package Eval;

import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupB2;

import Save.CL_SaveBackup2;

import Util.CL_Fcts;

import java.io.File;

/**
 * Thread qui évalue la progression d'une sauvegarde de la fenêtre 2
 * (Progression Zip et Copie).
 */
public class CL_EvalZipCopySaveThread2 extends Thread {
  private CL_Controller m_controller = null;
  private CL_BeanBackup m_bb = null;
  private String m_s = null;
  /**
   * Written by startThread and stopThread and read by run on another thread, so it is volatile.
   */
  private volatile boolean m_isAlive = false;

  public CL_EvalZipCopySaveThread2(CL_Controller _controller, CL_BeanBackup _bb,
		  String _s) {
    m_controller = _controller;
    File f = new File(_bb.getSource());
    CL_FileSaveCount2.countAll(f, _bb.getSaveExcludes(), _bb.getSaveExtensions(),
        _bb.getSaveIncludes(), _bb.getSaveIncludesExtensions(), _bb.getSaveExcludesDossier(),
        _bb.getSaveExtensionsDossier(), _bb.getSaveIncludesDossier(), _bb.getSaveIncludesExtensionsDossier());
    m_s = _s;
    m_bb = _bb;
  }

  public void run() {
    while (m_isAlive && !CL_SaveBackup2.STOP && !CL_RestoreBackupA2.STOP && !CL_RestoreBackupB2.STOP) {
      // Copy counting applies only when neither compression nor protection is set.
      if (!m_bb.getCompressed() && !m_bb.getProtected()) {
        // With a zero total, both displays are forced to 0 instead of dividing.
        if (CL_FileSaveCount2.m_lCount > 0) {
          m_controller.setToolTip(m_s + " [COPY] " + CL_Fcts.maxDigits(((float) (CL_FileSaveCopy2.getCount() * 100) /
              CL_FileSaveCount2.m_lCount) + "", 3) + "%");

          m_controller.getProgressDlg(1).setCurrent((int) (((float) (CL_FileSaveCopy2.getCount() * 100)) /
              CL_FileSaveCount2.m_lCount));
        } else {
          m_controller.setToolTip(m_s + " [COPY] 0%");
          m_controller.getProgressDlg(1).setCurrent(0);
        }
      } else {
        // Protection is tested first, so a backup that is both compressed and protected reports
        // through CL_FileZipWithPassword2.
        if (m_bb.getProtected()) {
          if (CL_FileSaveCount2.m_lCount > 0) {
            m_controller.setToolTip(m_s + " [ZIPc] " + CL_Fcts.maxDigits(((float) (CL_FileZipWithPassword2.getCount() * 100) /
                CL_FileSaveCount2.m_lCount) + "", 3) + "%");

            // Truncated to int: 199 of 200 files gives 99.5, which shows as 99.
            m_controller.getProgressDlg(1).setCurrent((int) (((float) (CL_FileZipWithPassword2.getCount() * 100)) /
                CL_FileSaveCount2.m_lCount));
          } else {
            m_controller.setToolTip(m_s + " [ZIPc] 0%");
            m_controller.getProgressDlg(1).setCurrent(0);
          }
        } else {
          if (CL_FileSaveCount2.m_lCount > 0) {
            m_controller.setToolTip(m_s + " [ZIP] " + CL_Fcts.maxDigits(((float) (CL_FileZip2.getCount() * 100) /
                CL_FileSaveCount2.m_lCount) + "", 3) + "%");

            m_controller.getProgressDlg(1).setCurrent((int) (((float) (CL_FileZip2.getCount() * 100)) /
                CL_FileSaveCount2.m_lCount));
          } else {
            m_controller.setToolTip(m_s + " [ZIP] 0%");
            m_controller.getProgressDlg(1).setCurrent(0);
          }
        }
      }

      try {
        // About four refreshes per second. An interrupt does not stop the loop.
        Thread.sleep(250);
      } catch (InterruptedException ex1) {
      }

      Thread.yield();
    }
  }

  public void startThread() {
    if (!m_isAlive) {
      // The flag is raised before start(), so run cannot see false and exit at once.
      m_isAlive = true;
      start();
    }
  }

  public void stopThread() {
    // No join; run stops after finishing its current sleep and check.
    m_isAlive = false;
  }
}
