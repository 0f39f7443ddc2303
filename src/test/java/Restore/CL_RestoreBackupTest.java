/*
 * Drives the application's restore jobs against backups that each keep a single copy, built in
 * temporary folders after CL_TestInstall.start runs before every test. Each test builds a source,
 * adds a backup with CL_TestBackup.add and saves it one or more times. It then damages or removes
 * the source and runs a restore: CL_RestoreBackupA1, CL_RestoreBackupB1 or the group restore of
 * CL_Restore. Finally it compares the files on disk, the job's result or the record's restore
 * status with what was saved. Restore threads are started and joined here, so each check of a
 * job's outcome follows a join of up to 60 seconds.
 */
package Restore;

import static Save.CL_TestBackup.add;
import static Application.CL_TestInstall.field;
import static Save.CL_TestBackup.files;
import static Save.CL_TestBackup.record;
import static Save.CL_TestBackup.save;
import static Save.CL_TestBackup.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Application.CL_Application;
import Application.CL_TestInstall;
import Application.Controller.CL_Controller;

import Bean.CL_BeanBackup;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Map;

import javax.swing.AbstractButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each backup keeps one copy (total 1), so its second save updates the copy the first one made,
 * and the restore reads that copy back.
 */
public class CL_RestoreBackupTest {

	/**
	 * Each test gets fresh source and destination folders, which the rule deletes afterwards.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		CL_TestInstall.start();
	}

	/** Saves, changes the source, saves again, then removes the source; returns what was saved. */
	private Map<String, String> saveTwiceThenLoseTheSource(CL_BeanBackup _bb, File _fSource) throws Exception {
		assertEquals(0, save(_bb, false));
		write(new File(_fSource, "a.txt"), "changed a");
		write(new File(_fSource, "sub/c.txt"), "new c");
		new File(_fSource, "sub/b.txt").delete();
		assertEquals(0, save(_bb, false));
		// The snapshot is taken before the deletion; for source() it is {a.txt=changed a,
		// sub/c.txt=new c}, the map the restore must rebuild.
		Map<String, String> m = files(_fSource);
		// Reverse path order lists each child before its parent folder, so every folder is already
		// empty when File.delete reaches it; Files.walk includes the source folder itself, so it
		// goes too.
		Files.walk(_fSource.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		return m;
	}

	private File source() throws Exception {
		File src = m_tmp.newFolder("src");
		write(new File(src, "a.txt"), "a");
		write(new File(src, "sub/b.txt"), "b");
		return src;
	}

	/** Runs the group restore of the tray menu (Restore (X) › group) and waits for its end. */
	private void restoreGroup(CL_BeanBackup _bb) throws Exception {
		// add passes the backup's name as the group argument, so the group restored here is the
		// test's own.
		Thread t = new CL_Restore.CL_RestoreAllBackupsByGroup(CL_Application.m_controller, _bb.getGroup());
		t.start();
		t.join(60000);
		// A thread still alive after 60 seconds fails the test instead of leaving later assertions
		// to race with it.
		assertFalse(t.isAlive());
	}

	/** Runs Restore last of the backups dialog and waits for its end. */
	private int restoreLast(CL_BeanBackup _bb) throws Exception {
		CL_RestoreBackupA1 job = new CL_RestoreBackupA1(CL_Application.m_controller, 0, _bb.getId(), 0, 1, true);
		job.start();
		job.join(60000);
		assertFalse(job.isAlive());
		// The returned value is compared with the ISOK or ISFAIL constants of CL_RestoreBackupA1.
		return job.getResult();
	}

	@Test
	public void plainCopyRestoresTheLastSavedFiles() throws Exception {
		File src = source();
		CL_BeanBackup bb = add("plain", src, m_tmp.newFolder("dst"), 1, false, false);
		Map<String, String> saved = saveTwiceThenLoseTheSource(bb, src);

		assertEquals(CL_RestoreBackupA1.ISOK, restoreLast(bb));
		assertEquals(saved, files(src));
	}

	@Test
	public void compressedCopyRestoresTheLastSavedFiles() throws Exception {
		File src = source();
		CL_BeanBackup bb = add("zip", src, m_tmp.newFolder("dst"), 1, true, false);
		Map<String, String> saved = saveTwiceThenLoseTheSource(bb, src);

		restoreGroup(bb);

		// With no job result to read, the record's last restore status is checked; "1" goes with a
		// group restore that rebuilt the files, as the next assertion shows.
		assertEquals("1", record(bb).getRestoreFailLastExecution());
		assertEquals(saved, files(src));
	}

	@Test
	public void protectedSingleFileRestoresItsLastSavedContent() throws Exception {
		File f = write(new File(m_tmp.newFolder("src"), "doc.txt"), "first");
		CL_BeanBackup bb = add("secret", f, m_tmp.newFolder("dst"), 1, false, true);
		assertEquals(0, save(bb, false));
		write(f, "second, longer");
		assertEquals(0, save(bb, false));
		// The file is overwritten with "lost" rather than deleted, so the restore must replace
		// existing content with that of the second save.
		write(f, "lost");

		// Restore copy 1, from the backups dialog
		CL_RestoreBackupB1 job = new CL_RestoreBackupB1(CL_Application.m_controller, 0, 1, bb.getId(), 0, 1, true);
		job.start();
		job.join(60000);

		assertEquals(CL_RestoreBackupB1.ISOK, job.getResult());
		assertEquals("second, longer", files(f.getParentFile()).get("doc.txt"));
	}

	@Test
	public void aCompressedSingleFileWhoseOriginalIsGoneIsRestoredInPlace() throws Exception {
		File f = write(new File(m_tmp.newFolder("src"), "doc.txt"), "kept");
		CL_BeanBackup bb = add("single", f, m_tmp.newFolder("dst"), 1, true, false);
		assertEquals(0, save(bb, false));
		f.delete();

		// Restore last, then Restore copy 1, each after the file is lost
		assertEquals(CL_RestoreBackupA1.ISOK, restoreLast(bb));
		assertEquals("kept", files(f.getParentFile()).get("doc.txt"));
		// The file is deleted again so that the second restore, which names copy 1, must also
		// recreate it.
		f.delete();
		CL_RestoreBackupB1 job = new CL_RestoreBackupB1(CL_Application.m_controller, 0, 1, bb.getId(), 0, 1, true);
		job.start();
		job.join(60000);
		assertEquals(CL_RestoreBackupB1.ISOK, job.getResult());
		assertEquals("kept", files(f.getParentFile()).get("doc.txt"));
	}

	@Test
	public void restoreOfACopyNeverSavedEndsAndFreesTheTray() throws Exception {
		CL_Controller controller = CL_Application.m_controller;
		CL_BeanBackup bb = add("neversaved", source(), m_tmp.newFolder("dst"), 1, true, false);

		restoreGroup(bb);

		// The controller's working flag, read by reflection, must be cleared even though there was
		// no copy to restore.
		assertFalse((Boolean) field(controller, "m_isWorking"));
		// a.txt is still in the source, so a restore with no copy leaves the source files in
		// place.
		assertTrue(new File(bb.getSource(), "a.txt").exists());
	}

	@Test
	public void aRestoreAfterAFailedOneEndsOK() throws Exception {
		File src = source();
		CL_BeanBackup bb = add("again", src, m_tmp.newFolder("dst"), 1, true, false);
		assertEquals(0, save(bb, false));
		// a folder where the archive's a.txt goes: that restore fails
		new File(src, "a.txt").delete();
		new File(src, "a.txt/keep").mkdirs();
		assertEquals(CL_RestoreBackupA1.ISFAIL, restoreLast(bb));
		// The child goes first because File.delete does not remove a non-empty folder; then the
		// a.txt folder goes, leaving room for the file.
		new File(src, "a.txt/keep").delete();
		new File(src, "a.txt").delete();

		// The same copy restored again succeeds and brings back a.txt with its saved content, so
		// the failed restore left nothing that blocks it.
		assertEquals(CL_RestoreBackupA1.ISOK, restoreLast(bb));
		assertEquals("a", files(src).get("a.txt"));
	}

	@Test
	public void aRestoreStoppedWhileUnzippingEndsFailed() throws Exception {
		File src = m_tmp.newFolder("src");
		// Two thousand files make the unzip long enough for Stop to be clicked while it runs.
		for (int i = 0; i < 2000; i++) write(new File(src, "f" + i + ".txt"), "file " + i);
		CL_BeanBackup bb = add("stopped", src, m_tmp.newFolder("dst"), 1, true, false);
		assertEquals(0, save(bb, false));
		for (File f : src.listFiles()) f.delete();
		CL_RestoreBackupA1 job = new CL_RestoreBackupA1(CL_Application.m_controller, 0, bb.getId(), 0, 1, true);
		job.start();
		// A first restored file showing up proves the unzip has begun before Stop is pressed.
		assertTrue(CL_TestInstall.waitFor(() -> src.list().length > 0, 30000));
		// The Stop button of progress dialog 0 is read by reflection and clicked as a user would.
		CL_TestInstall.click((AbstractButton) field(CL_Application.m_controller.getProgressDlg(0), "m_btnStop"));
		job.join(60000);

		assertEquals(CL_RestoreBackupA1.ISFAIL, job.getResult());
		// A stopped restore leaves "3" as the record's last restore status, unlike the "1" of the
		// group restore that finished.
		assertEquals("3", record(bb).getRestoreFailLastExecution());
	}
}
