package Monitor;

import static Save.CL_TestBackup.record;
import static Save.CL_TestBackup.save;
import static Save.CL_TestBackup.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Application.CL_TestInstall;
import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import Logs.CL_LogSave;

import Save.CL_SaveBackup1;
import Save.CL_TestBackup;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Watched backups saved once with 3 copies, then the pollers started as the program starts them.
 * The period is 0 minutes (the first choice of the dialogs), so a pass follows the last at once.
 */
public class CL_MonitorTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		CL_TestInstall.start();
	}

	/** Ends the pollers before the folders go. */
	@After
	public void stop() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("Monitor.CL_MonitoringThread")) {
				t.getClass().getField("STOP").setBoolean(t, true);
				t.interrupt();
				t.join(10000);
			}
		}
	}

	/** A folder of two files written a minute ago, or the one file _sFile of it. */
	private File source(String _sName, String _sFile) throws Exception {
		File src = m_tmp.newFolder(_sName);
		// between two even seconds: a zip keeps the one before
		long t = (System.currentTimeMillis() / 2000 - 30) * 2000 + 1500;
		write(new File(src, "a.txt"), "one").setLastModified(t);
		write(new File(src, "b.txt"), "two").setLastModified(t);
		return _sFile == null ? src : new File(src, _sFile);
	}

	/** A watched backup of _fSource with 3 copies, saved once: its latest copy is copy 1. */
	private CL_BeanBackup watched(String _sName, File _fSource, boolean _bCompressed, boolean _bProtected) throws Exception {
		CL_BeanBackup bb = record(CL_TestBackup.add(_sName, _fSource, m_tmp.newFolder(_sName + "_dst"), 3, _bCompressed, _bProtected));
		bb.setIsMonitoring(true);
		bb.setMonitoringTime(0);
		CL_Backups.updateRecord(bb);
		assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
		assertEquals(2, record(bb).getCurrent());
		return bb;
	}

	/**
	 * Two watched backups of _sFile (null: the whole folder), then the pollers started as a start
	 * of the program starts them, with no save log open. A second of passes over the sources as
	 * saved marks nothing; once _sWrite is written in the first folder, that backup is marked and
	 * the other is not.
	 */
	private void monitor(String _sName, String _sFile, boolean _bCompressed, boolean _bProtected, String _sWrite) throws Exception {
		CL_BeanBackup changed = watched(_sName, source(_sName, _sFile), _bCompressed, _bProtected);
		CL_BeanBackup same = watched(_sName + "Same", source(_sName + "Same", _sFile), _bCompressed, _bProtected);
		Field log = CL_LogSave.class.getDeclaredField("pLog1");
		log.setAccessible(true);
		log.set(null, null);
		new CL_Monitor().startMonitoringAll();
		Thread.sleep(1000);
		assertEquals("1", record(changed).getSaveFailLastExecution());

		write(new File(m_tmp.getRoot(), _sName + File.separator + _sWrite), "changed");
		assertTrue(CL_TestInstall.waitFor(() -> record(changed).getSaveFailLastExecution().equals("4"), 10000));
		Thread.sleep(500);
		assertEquals("1", record(same).getSaveFailLastExecution());
	}

	@Test
	public void aSaveMadeWhileWatchedIsTheCopyComparedAtTheNextPass() throws Exception {
		CL_BeanBackup bb = record(watched("again", source("again", null), false, false));
		bb.setMonitoringTime(1);
		CL_Backups.updateRecord(bb);
		new CL_Monitor().startMonitoringAll();
		// the first pass, then a save of a change during the wait
		Thread.sleep(1000);
		write(new File(bb.getSource(), "a.txt"), "changed");
		assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("Monitor.CL_MonitoringThread")) t.interrupt();
		}
		Thread.sleep(1000);
		assertEquals("1", record(bb).getSaveFailLastExecution());
	}

	@Test
	public void oneChangedFileOfAFolderMarksItsBackupAndAnUnchangedFolderStaysAsSaved() throws Exception {
		monitor("folder", null, false, false, "a.txt");
	}

	@Test
	public void aChangedSingleFileSourceIsMarkedAndAnUnchangedOneIsNot() throws Exception {
		monitor("file", "a.txt", false, false, "a.txt");
	}

	@Test
	public void aChangedFileOfACompressedBackupIsMarkedAndAnUnchangedOneIsNot() throws Exception {
		monitor("zip", null, true, false, "b.txt");
	}

	@Test
	public void aNewFileInTheSourceOfAProtectedBackupMarksItAndAnUnchangedOneIsNot() throws Exception {
		monitor("aes", null, true, true, "c.txt");
	}
}
