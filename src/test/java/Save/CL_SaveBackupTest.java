/*
 * Runs saves and replaces through CL_SaveBackup1, as the backups dialog starts them. It checks the
 * copies written in temporary folders, the record's current copy and status fields, the dates
 * string, the tray notices and the controller's working state. CL_TestBackup helpers add records,
 * run a save and wait for it, reread a record and take folder snapshots. To change a filter or
 * counter, a test rereads the record, sets its fields and calls CL_Backups.updateRecord before the
 * next save. Tests that swap a tray icon or a listener put it back in a finally block.
 */
package Save;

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
import Application.Model.CL_Backups;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import java.awt.TrayIcon;
import java.io.File;
import java.io.RandomAccessFile;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CL_SaveBackupTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		CL_TestInstall.start();
	}

	@Test
	public void replaceRewritesTheCurrentCopyInSaveMode() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
		write(new File(src, "a.txt"), "one");
		// With a total of 2, the first save writes copy 1 and moves current to 2, so the replace
		// below targets 2_replace.
		CL_BeanBackup bb = add("replace", src, dst, 2, false, false);
		assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
		write(new File(src, "sub/b.txt"), "two");
		// the labels of the progress bar while the replace runs
		final List<Object> labels = new Vector<Object>();
		// The bar of progress dialog 0 is reached by reflection, and each change of its "string"
		// property, the text drawn on the bar, is recorded.
		JProgressBar pb = (JProgressBar) field(CL_Application.m_controller.getProgressDlg(0), "pb");
		PropertyChangeListener l = e -> labels.add(e.getNewValue());
		pb.addPropertyChangeListener("string", l);

		assertEquals(CL_SaveBackup1.ISOK, save(bb, true));
		pb.removePropertyChangeListener("string", l);

		// The replace rewrote copy 2 with both files, then moved current on to 1 and set the
		// replace status to "1".
		assertEquals(files(src), files(new File(dst, "2_replace")));
		assertEquals(1, record(bb).getCurrent());
		assertEquals("1", record(bb).getReplaceFailLastExecution());
		// the progress dialog ran as a save: its bar is labelled with the save text
		assertTrue(labels.toString().contains(CL_Translations.translateByID(120, CL_Application.m_sLang)));
	}

	@Test
	public void saveWithAMissingDestinationFailsAndFreesTheTray() throws Exception {
		CL_Controller controller = CL_Application.m_controller;
		// dst is only a path under the temporary root; nothing creates it.
		File src = m_tmp.newFolder("src"), dst = new File(m_tmp.getRoot(), "missing");
		write(new File(src, "a.txt"), "one");
		CL_BeanBackup bb = add("nodest", src, dst, 1, false, false);

		assertEquals(CL_SaveBackup1.ISFAIL, save(bb, false));

		// The failed save must not create the missing destination.
		assertFalse(dst.exists());
		// The shared message list is read while holding its own lock, as every test here does
		// around it.
		synchronized (CL_TestInstall.m_messages) {
			assertTrue(CL_TestInstall.m_messages.toString().contains(dst.getPath()));
		}
		// Both the working flag and the hidden dialog are checked, so a save that fails at its
		// destination must still release the controller and close its progress window.
		assertFalse((Boolean) field(controller, "m_isWorking"));
		assertFalse(((JDialog) field(controller.getProgressDlg(0), "dialog")).isVisible());
	}

	@Test
	public void aGroupRunWhoseLogsCannotBeOpenedFreesTheTray() throws Exception {
		File save = new File(Constants.CL_Constants.SAVELOG1), restore = new File(Constants.CL_Constants.RESTORELOG1);
		// a folder where a log goes cannot be opened as the log
		save.delete();
		restore.delete();
		// write makes the missing parent folders, so each log path becomes a folder that holds x.
		write(new File(save, "x"), "");
		write(new File(restore, "x"), "");
		try {
			// Each group thread, a save and then a restore, runs to its end in turn, and the
			// working flag is checked after each one, so a run that cannot open its log must still
			// clear it.
			for (Thread t : new Thread[] { new CL_Save.CL_SaveSelectedBackupsByGroup2(CL_Application.m_controller, "none", false, null),
					new Restore.CL_Restore.CL_RestoreSelectedBackupsByGroup(CL_Application.m_controller, "none") }) {
				t.start();
				t.join(60000);
				assertFalse((Boolean) field(CL_Application.m_controller, "m_isWorking"));
			}
		} finally {
			// x goes before its folder, since File.delete leaves a non-empty folder in place; this
			// runs even when an assertion fails, so later tests find the log paths free.
			new File(save, "x").delete();
			new File(restore, "x").delete();
			save.delete();
			restore.delete();
		}
	}

	@Test
	public void currentMovesToTheNextCopyAndWrapsAfterTheLast() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
		write(new File(src, "a.txt"), "one");
		CL_BeanBackup bb = add("rotation", src, dst, 2, false, false);

		// With a total of 2, save 1 writes copy 1 and moves current to 2; save 2 writes copy 2
		// with a.txt and b.txt and moves current to 1.
		save(bb, false);
		assertEquals(2, record(bb).getCurrent());
		write(new File(src, "b.txt"), "two");
		save(bb, false);
		assertEquals(1, record(bb).getCurrent());

		// Copy 1 still holds only a.txt, because each save writes just the current copy.
		assertEquals(Arrays.asList("a.txt"), Arrays.asList(new File(dst, "1_rotation").list()));
		assertEquals(files(src), files(new File(dst, "2_rotation")));

		// copy 1 lacks b.txt: it gets it and the next copy comes; copy 2 already has everything
		save(bb, false);
		// Save 3 adds b.txt to copy 1 and current goes to 2; save 4 finds copy 2 already equal to
		// the source, so current stays at 2.
		assertEquals(2, record(bb).getCurrent());
		save(bb, false);
		assertEquals(2, record(bb).getCurrent());

		// a new archive is new too
		CL_BeanBackup zip = add("rotationzip", src, dst, 2, true, false);
		// The first save of a fresh compressed backup also moves current from 1 to 2.
		save(zip, false);
		assertEquals(2, record(zip).getCurrent());
	}

	@Test
	public void theNinthCopyStampsItsDateUpToTheTwoDigitMarker() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
		write(new File(src, "a.txt"), "one");
		CL_BeanBackup bb = record(add("ninth", src, dst, 9, false, false));
		// Current starts at the last copy, 9, so the save writes copy 9 and must wrap current to
		// 1.
		bb.setCurrent(9);
		CL_Backups.updateRecord(bb);
		assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
		// Markers [1] to [8] stay empty, text stands between [9] and [10], and the dates string
		// doubles as the failure message.
		assertTrue(record(bb).getDates(), record(bb).getDates().matches("\\[1\\]\\[2\\]\\[3\\]\\[4\\]\\[5\\]\\[6\\]\\[7\\]\\[8\\]\\[9\\][^\\[\\]]+\\[10\\]"));
		assertEquals(1, record(bb).getCurrent());
	}

	@Test
	public void extensionFiltersKeepOnlyWhatTheyLetThrough() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst"), copy = new File(dst, "1_filters");
		write(new File(src, "a.txt"), "a");
		write(new File(src, "b.tmp"), "b");
		write(new File(src, "sub/c.log"), "c");
		CL_BeanBackup bb = record(add("filters", src, dst, 1, false, false));
		bb.setSaveExcludes(true);
		// Excluding .tmp keeps a.txt and sub/c.log in 1_filters; the TreeMap of files returns its
		// keys sorted.
		bb.setSaveExtensions(".tmp");
		CL_Backups.updateRecord(bb);

		save(bb, false);
		assertEquals("[a.txt, sub/c.log]", files(copy).keySet().toString());

		// now only .txt is included: the save drops what the filter no longer lets through
		bb = record(bb);
		bb.setSaveExcludes(false);
		bb.setSaveIncludes(true);
		bb.setSaveIncludesExtensions(".txt");
		CL_Backups.updateRecord(bb);
		// The second save into the same copy removes sub/c.log, which the include filter no longer
		// lets through.
		save(bb, false);
		assertEquals("[a.txt]", files(copy).keySet().toString());
	}

	@Test
	public void anEmptyEntryOfTheExcludeListExcludesNothing() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
		write(new File(src, "a.txt"), "a");
		write(new File(src, "b.tmp"), "b");
		CL_BeanBackup bb = add("leading", src, dst, 1, false, false), zip = add("leadingzip", src, dst, 1, true, false);
		// bb is saved once without filters, so b.tmp is in 1_leading before the filtered save; the
		// zip is only ever saved with the filter.
		save(bb, false);
		for (CL_BeanBackup b : Arrays.asList(bb, zip)) {
			b = record(b);
			b.setSaveExcludes(true);
			// The list begins with an empty entry before .tmp; that entry must match nothing,
			// while .tmp must still be excluded.
			b.setSaveExtensions(";.tmp");
			CL_Backups.updateRecord(b);
			assertEquals(CL_SaveBackup1.ISOK, save(b, false));
		}
		// b.tmp, copied by the first save, is gone from the plain copy after the filtered save.
		assertEquals("[a.txt]", files(new File(dst, "1_leading")).keySet().toString());
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(new File(dst, "1_leadingzip.zip"))) {
			String s = java.util.Collections.list(z.entries()).toString();
			// The zip's entry names are matched within the text of the whole list, which is also
			// the failure message.
			assertTrue(s, s.contains("a.txt") && !s.contains("b.tmp"));
		}
	}

	@Test
	public void anUnchangedLookingFileIsCopiedAgainOnlyWithOverwrite() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst"), copy = new File(dst, "1_overwrite");
		File f = write(new File(src, "a.txt"), "one");
		CL_BeanBackup bb = add("overwrite", src, dst, 1, false, false);
		save(bb, false);
		// same length and not newer than the copy
		write(f, "two").setLastModified(new File(copy, "a.txt").lastModified() - 10000);

		// "two" has the same three-byte length as "one" and a time 10 seconds older than the
		// copy's, so without overwrite the save leaves the copy as "one".
		save(bb, false);
		assertEquals("one", files(copy).get("a.txt"));

		bb = record(bb);
		bb.setSaveOverwriteFiles(true);
		CL_Backups.updateRecord(bb);
		// With overwrite set, the file is copied again although neither its length nor its time
		// looks changed.
		save(bb, false);
		assertEquals("two", files(copy).get("a.txt"));
	}

	@Test
	public void theEndNoticeNamesTheCopyWritten() throws Exception {
		CL_Controller controller = CL_Application.m_controller;
		final List<String> notices = new Vector<String>();
		TrayIcon tray = controller.getTrayIcon();
		// The controller's tray icon is reached through its private field, and the original is
		// kept so the finally block can put it back.
		java.lang.reflect.Field f = CL_Controller.class.getDeclaredField("m_trayIcon");
		f.setAccessible(true);
		// a tray icon that keeps the balloon texts
		f.set(controller, new TrayIcon(tray.getImage()) {
			@Override
			public void displayMessage(String _sCaption, String _sText, MessageType _type) {
				notices.add(_sText);
			}
		});
		try {
			File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
			write(new File(src, "a.txt"), "one");
			CL_BeanBackup bb = add("notice", src, dst, 2, false, false);
			save(bb, false);
			// The save writes copy 1 and moves current to 2, so the replace writes 2_notice; each
			// end notice names the copy it wrote.
			save(bb, true);
		} finally {
			f.set(controller, tray);
		}
		// The notice of the save uses translation 25 and that of the replace uses translation 85,
		// each followed by " : " and the copy's folder name.
		assertTrue(notices.toString(), notices.contains(CL_Translations.translateByID(25, CL_Application.m_sLang) + " : 1_notice"));
		assertTrue(notices.toString(), notices.contains(CL_Translations.translateByID(85, CL_Application.m_sLang) + " : 2_notice"));
	}

	@Test
	public void withoutSubFoldersTheFileFiltersPickTheTopLevelFiles() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
		write(new File(src, "notes.tmp"), "n");
		write(new File(src, "a.log"), "a");
		write(new File(src, "tmp/b.txt"), "b");
		CL_BeanBackup bb = record(add("top", src, dst, 1, false, false));
		// With subfolders off, tmp/b.txt is dropped and the .log exclusion drops a.log; the folder
		// filter tmp must not touch the file notes.tmp.
		bb.setSaveSubDirectories(false);
		bb.setSaveExcludesDossier(true);
		bb.setSaveExtensionsDossier("tmp");
		bb.setSaveExcludes(true);
		bb.setSaveExtensions(".log");
		CL_Backups.updateRecord(bb);

		assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
		assertEquals("[notes.tmp]", files(new File(dst, "1_top")).keySet().toString());
	}

	@Test
	public void aSingleFileReplacedInItsArchiveIsFilteredByTheFileFilters() throws Exception {
		File dst = m_tmp.newFolder("dst"), f = write(new File(m_tmp.newFolder("src"), "notes.tmp"), "n");
		CL_BeanBackup bb = record(add("single", f, dst, 1, true, false));
		bb.setSaveExcludesDossier(true);
		bb.setSaveExtensionsDossier("tmp");
		CL_Backups.updateRecord(bb);

		// The very first action is a replace, and it writes 1_single.zip; the folder filter tmp
		// leaves the single file notes.tmp in it.
		assertEquals(CL_SaveBackup1.ISOK, save(bb, true));
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(dst, "1_single.zip"))) {
			assertTrue(zip.getEntry("notes.tmp") != null);
		}
	}

	@Test
	public void anIncludedFolderIsArchivedWithItsSubFolders() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst");
		write(new File(src, "docs/a.txt"), "a");
		write(new File(src, "docs/sub/b.txt"), "b");
		write(new File(src, "other/c.txt"), "c");
		// The same check runs on an unprotected and a protected archive, each with its own record
		// and zip.
		for (boolean bProtected : new boolean[] { false, true }) {
			CL_BeanBackup bb = record(add("included" + bProtected, src, dst, 1, true, bProtected));
			bb.setSaveIncludesDossier(true);
			bb.setSaveIncludesExtensionsDossier("docs");
			CL_Backups.updateRecord(bb);

			assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
			List<String> names = new Vector<String>();
			// zip4j lists the headers of the protected archive too; names lose any leading slash
			// and are sorted, so only docs/a.txt and docs/sub/b.txt may appear.
			for (Object h : new net.lingala.zip4j.core.ZipFile(new File(dst, "1_included" + bProtected + ".zip")).getFileHeaders()) {
				names.add(((net.lingala.zip4j.model.FileHeader) h).getFileName().replaceFirst("^/", ""));
			}
			java.util.Collections.sort(names);
			assertEquals("[docs/a.txt, docs/sub/b.txt]", names.toString());
		}
	}

	@Test
	public void aProgressThreadStoppedBeforeItRunsEnds() throws Exception {
		// as CL_FileClear1 runs it when the clear ends at once; a few times, as the thread may run first
		for (int i = 0; i < 5; i++) {
			Eval.CL_EvalClearThread1 t = new Eval.CL_EvalClearThread1(CL_Application.m_controller, m_tmp.getRoot(), "clear");
			// Joining for 2 seconds and then checking isAlive catches a stop that is lost when it
			// arrives before run() begins.
			t.startThread();
			t.stopThread();
			t.join(2000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void aSaveStartedRightAfterAStoppedOneRuns() throws Exception {
		File src = m_tmp.newFolder("src"), dst = m_tmp.newFolder("dst"), big = new File(src, "big.bin");
		// setLength gives a file of 64L << 20 = 67,108,864 bytes, so the copy lasts long enough
		// for Stop to be clicked.
		try (RandomAccessFile r = new RandomAccessFile(big, "rw")) { r.setLength(64L << 20); }
		CL_BeanBackup bb = add("afterstop", src, dst, 1, false, false);
		CL_SaveBackup1 job = new CL_SaveBackup1(CL_Application.m_controller, 0, bb.getId(), 0, 1, false, false, false, null, true);
		job.start();
		// Stop is clicked only once the progress dialog is visible, which shows the save is under
		// way.
		assertTrue(CL_TestInstall.waitFor(() -> ((JDialog) field(CL_Application.m_controller.getProgressDlg(0), "dialog")).isVisible(), 10000));
		CL_TestInstall.click((AbstractButton) field(CL_Application.m_controller.getProgressDlg(0), "m_btnStop"));
		job.join(60000);
		// The stopped save reports ISFAIL; big.bin is then removed so that the next save copies
		// only a.txt.
		assertEquals(CL_SaveBackup1.ISFAIL, job.getResult());
		big.delete();
		write(new File(src, "a.txt"), "a");
		// a busy machine: the progress window's polling thread starts late
		JProgressBar pb = (JProgressBar) field(CL_Application.m_controller.getProgressDlg(0), "pb");
		// The listener runs on whichever thread changes the bar; it sleeps 500 ms only on
		// CL_UpdateDatasThread, which slows that polling thread while the second save proceeds.
		ChangeListener late = e -> {
			if (Thread.currentThread().getClass().getSimpleName().equals("CL_UpdateDatasThread")) try { Thread.sleep(500); } catch (InterruptedException x) {}
		};
		pb.addChangeListener(late);
		try {
			assertEquals(CL_SaveBackup1.ISOK, save(bb, false));
		} finally {
			// The listener is removed even on failure, so saves in later tests are not slowed.
			pb.removeChangeListener(late);
		}
		// The second save ran and copied a.txt, so the stopped save left nothing behind that
		// blocks it.
		assertEquals("a", files(new File(dst, "1_afterstop")).get("a.txt"));
	}
}
