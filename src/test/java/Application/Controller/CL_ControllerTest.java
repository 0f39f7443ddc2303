/*
 * Drives the controller through its tray and dialog menu items as a user would, on top of
 * CL_TestInstall. That class resets the XML files, starts the program once per JVM and answers
 * dialogs from a background thread. Menu items are private fields fetched by reflection through
 * item. Effects are checked through CL_Backups and CL_Parameters. Where work runs on another
 * thread, as with saves and restores, the tests poll with waitFor.
 */
package Application.Controller;

import static Application.CL_TestInstall.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Application.CL_TestInstall;
import Application.Model.CL_Backups;
import Application.Model.CL_Parameters;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CL_ControllerTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * A negative _iIndex means the field holds a single button; otherwise it holds an array and
	 * that entry is returned. For example, item(controller, "m_mnuGroupBackupsAtStart", 1) gives
	 * the second radio item of the start-group menu.
	 */
	private static AbstractButton item(Object _owner, String _sField, int _iIndex) throws Exception {
		Object o = CL_TestInstall.field(_owner, _sField);
		return (AbstractButton) (_iIndex < 0 ? o : ((Object[]) o)[_iIndex]);
	}

	@Test
	public void saveAndRestoreConfigurationCopyBothFiles() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_TestInstall.addBackup("Before", m_tmp.getRoot(), m_tmp.getRoot(), "*", 1);
		SwingUtilities.invokeAndWait(() -> { controller.getBackupsDlg().displayAll(); controller.getBackupsDlg().setVisible(true); });
		File fConfig = new File(m_tmp.getRoot(), "config");
		// The answering thread approves the next file chooser with this folder, so the save-config
		// click writes into m_tmp/config without a user.
		CL_TestInstall.m_fChoice = fConfig;
		click(item(controller, "m_mnuSaveConfig", -1));
		// The marker file, together with both XML files, is what a later restore looks for, as the
		// last part of this test shows.
		assertTrue(new File(fConfig, "EASYBACKUPCONFIG.HERE").exists());
		assertTrue(new String(Files.readAllBytes(new File(fConfig, "PARAMETERS.XML").toPath())).contains(fConfig.getPath()));
		assertTrue(new String(Files.readAllBytes(new File(fConfig, "BACKUPS.XML").toPath())).contains("<NAME>Before</NAME>"));

		CL_TestInstall.addBackup("After", m_tmp.getRoot(), m_tmp.getRoot(), "*", 1);
		// Changing the state after the save (a second backup, three threads) makes the restore
		// visible: each change must be undone.
		final javax.swing.JSpinner spiThreads = (javax.swing.JSpinner) CL_TestInstall.field(controller.getBackupsDlg(), "m_spiThreads");
		SwingUtilities.invokeAndWait(() -> spiThreads.setValue(3));
		// "untick all backups?" answered no
		CL_TestInstall.m_iAnswer = JOptionPane.NO_OPTION;
		// With NO answered, the restored backup keeps its tick, so the restore brings back one
		// backup that is still ticked.
		click(item(controller, "m_mnuRestoreConfig", -1));
		// Set back to yes so the following dialogs in this JVM are accepted.
		CL_TestInstall.m_iAnswer = JOptionPane.YES_OPTION;
		assertEquals(1, CL_Backups.countAll());
		assertEquals(1, CL_Backups.countSelectedByGroup("*"));
		// the dialog shows the restored settings and keeps them when it is closed
		assertEquals(1, controller.getBackupsDlg().getThreads());
		// Save & close must write the restored 1, not the 3 set before the restore, into THREADS.
		click((AbstractButton) CL_TestInstall.field(controller.getBackupsDlg(), "m_btnSaveClose"));
		assertEquals("1", CL_Parameters.get("THREADS"));

		// answered yes: no save at start, no ticked backup, even once the table is painted again
		click(item(controller, "m_mnuGroupBackupsAtStart", 1));
		// Just before this, item 1 chose a start group. The restore below, answered yes, must
		// switch it off again: BACKUPATSTART false and the none item, index 0, selected.
		SwingUtilities.invokeAndWait(() -> controller.getBackupsDlg().setVisible(true));
		click(item(controller, "m_mnuRestoreConfig", -1));
		final javax.swing.JTable table = (javax.swing.JTable) CL_TestInstall.field(controller.getBackupsDlg(), "m_BackupTable");
		// Painting the tick column writes BACKUPS.XML, so the count is checked after a forced
		// paint to show the ticks do not come back.
		SwingUtilities.invokeAndWait(() -> table.paintImmediately(table.getVisibleRect()));
		assertEquals("false", CL_Parameters.get("BACKUPATSTART"));
		assertTrue(((javax.swing.JRadioButtonMenuItem) item(controller, "m_mnuGroupBackupsAtStart", 0)).isSelected());
		assertEquals(0, CL_Backups.countSelectedByGroup("*"));

		// a folder without the marker is refused and changes nothing
		CL_TestInstall.addBackup("After", m_tmp.getRoot(), m_tmp.getRoot(), "*", 1);
		// The new folder "other" has no EASYBACKUPCONFIG.HERE, so the restore is refused and the
		// count stays at 2, the restored backup plus "After".
		CL_TestInstall.m_fChoice = m_tmp.newFolder("other");
		click(item(controller, "m_mnuRestoreConfig", -1));
		assertEquals(2, CL_Backups.countAll());
	}

	@Test
	public void aGroupChosenForTheStartIsSavedAtStart() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		File fSource = m_tmp.newFolder("source");
		Files.write(new File(fSource, "a.txt").toPath(), "a".getBytes());
		File fDestination = m_tmp.newFolder("destination");
		int iId = CL_TestInstall.addBackup("Start", fSource, fDestination, "G", 2);
		assertEquals(1, CL_Backups.countSelectedByGroup("G"));
		// setMenus rebuilds the group radio items, so the item for the new group G exists before
		// it is clicked.
		controller.setMenus();
		click(item(controller, "m_mnuGroupBackupsAtClose", 1));
		// Here index 1 of the close menu stored "*" and index 2 of the start menu stored "G", as
		// the asserts below confirm.
		click(item(controller, "m_mnuGroupBackupsAtStart", 2));
		assertEquals("true", CL_Parameters.get("BACKUPATSTART"));
		assertEquals("G", CL_Parameters.get("BACKUPSATSTART"));

		// the menus are rebuilt each time the backups dialog opens: the choices stay
		controller.setMenus();
		assertEquals("*", CL_Parameters.get("BACKUPSATCLOSE"));
		assertEquals("G", CL_Parameters.get("BACKUPSATSTART"));

		// the next start saves the group
		new CL_Controller().initialize();
		// The line above runs a second controller start on the same stored settings. The test then
		// waits until the backup's last-execution flag is "1", since the save runs on another
		// thread.
		assertTrue(CL_TestInstall.waitFor(() -> CL_Backups.getById(iId).getSaveFailLastExecution().equals("1"), 20000));
		assertTrue(new File(fDestination, "1_Start/a.txt").exists());

		// Index 0 is the off choice: it clears both the flag and the stored group.
		click(item(controller, "m_mnuGroupBackupsAtStart", 0));
		assertEquals("false", CL_Parameters.get("BACKUPATSTART"));
		assertEquals("", CL_Parameters.get("BACKUPSATSTART"));
	}

	/**
	 * "*" counts ticked backups of every group, a named group counts only its own, an unknown
	 * group gives 0, and unticking One drops G's count from 1 to 0.
	 */
	@Test
	public void onlyTickedBackupsOfTheGroupAreCounted() throws Exception {
		CL_TestInstall.start();
		int iId = CL_TestInstall.addBackup("One", m_tmp.getRoot(), m_tmp.getRoot(), "G", 1);
		CL_TestInstall.addBackup("Two", m_tmp.getRoot(), m_tmp.getRoot(), "H", 1);
		assertEquals(2, CL_Backups.countSelectedByGroup("*"));
		assertEquals(1, CL_Backups.countSelectedByGroup("G"));
		assertEquals(0, CL_Backups.countSelectedByGroup("K"));
		CL_Backups.updateSelectedByID(iId, false);
		assertEquals(0, CL_Backups.countSelectedByGroup("G"));
	}

	@Test
	public void restoreAllInTheBackupsDialogRestoresTheGroup() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		File fSource = m_tmp.newFolder("source");
		File fFile = new File(fSource, "a.txt");
		Files.write(fFile.toPath(), "a".getBytes());
		File fDestination = m_tmp.newFolder("destination");
		int iId = CL_TestInstall.addBackup("Group", fSource, fDestination, "*", 3);
		// Starts the group save thread directly, with "*" and no dialog, instead of going through
		// a menu.
		new Save.CL_Save.CL_SaveAllBackupsByGroup(controller, "*", false, false, null).start();
		assertTrue(CL_TestInstall.waitFor(() -> CL_Backups.getById(iId).getSaveFailLastExecution().equals("1"), 20000));
		// Waits until the controller is idle. Putting fFile.delete() inside the condition retries
		// the delete until it succeeds, so the source is really gone before the restore.
		assertTrue(CL_TestInstall.waitFor(() -> !(Boolean) CL_TestInstall.field(controller, "m_isWorking") && fFile.delete(), 20000));

		// Restore all must put a.txt back from the destination with its content "a".
		click(item(controller.getBackupsDlg(), "m_mnuRestoreAll", -1));
		assertTrue(CL_TestInstall.waitFor(() -> fFile.exists(), 20000));
		assertEquals("a", new String(Files.readAllBytes(fFile.toPath())));
	}

	@Test
	public void aChosenStyleIsAppliedAndKeptForTheNextStart() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		Object dlg = CL_TestInstall.field(controller, "m_dlgStyle");
		final javax.swing.JComboBox<?> cbo = (javax.swing.JComboBox<?>) CL_TestInstall.field(dlg, "m_cboStyles");
		// Picks index 1 if 0 is selected and 0 otherwise, so the style always changes; the test
		// needs at least two installed look-and-feels.
		final int iOther = cbo.getSelectedIndex() == 0 ? 1 : 0;
		SwingUtilities.invokeAndWait(() -> cbo.setSelectedIndex(iOther));
		assertEquals(javax.swing.UIManager.getInstalledLookAndFeels()[iOther].getClassName(), javax.swing.UIManager.getLookAndFeel().getClass().getName());
		assertEquals(javax.swing.UIManager.getInstalledLookAndFeels()[iOther].getClassName(), CL_Parameters.get("STYLE"));
	}

	@Test
	public void aboutTellsTheVersionIsUnregistered() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		Help.CL_AboutDialog dlg = (Help.CL_AboutDialog) CL_TestInstall.field(controller, "m_dlgAbout");
		// initialize fills the labels and runs on the event thread, since it touches Swing
		// components.
		SwingUtilities.invokeAndWait(() -> dlg.initialize());
		assertEquals("Unregistered version: limited to 3 backups", ((javax.swing.JLabel) CL_TestInstall.field(dlg, "m_lblLicence")).getText());
	}
}
