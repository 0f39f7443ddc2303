/*
 * Exercises the backups dialog, the add and modify dialogs and their popup items against the
 * program started by CL_TestInstall. It reads private fields by reflection and clicks buttons on
 * the event thread. Clicks that open a dialog go through invokeLater, so the test thread does not
 * wait for the click to return and can poll with waitFor; other clicks go through click, which
 * waits. Results are checked through CL_Backups and CL_Logs, and on disk in temporary folders from
 * the TemporaryFolder rule.
 */
package Backups;

import static Application.CL_TestInstall.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Application.CL_TestInstall;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CL_BackupsDialogTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Shorthand that looks the button up by field name on _owner and clicks it through
	 * CL_TestInstall.click, which waits for the click to finish.
	 */
	private static void click(Object _owner, String _sItem) throws Exception {
		CL_TestInstall.click((AbstractButton) field(_owner, _sItem));
	}

	/** Refreshes the backups dialog on group "*" and selects its first row, as a right-click does. */
	private static void selectFirstRow(final CL_BackupsDialog _dlg) throws Exception {
		// The refresh and the selection run together on the event thread. If the table is empty,
		// setRowSelectionInterval throws, and the exception reaches the test wrapped by
		// invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			_dlg.refreshGroups();
			_dlg.displayAll();
			try {
				((JTable) field(_dlg, "m_BackupTable")).setRowSelectionInterval(0, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void addABackupFromTheTrayUpToTheUnregisteredLimit() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		final CL_AddBackupDialog dlg = controller.getAddBackupDlg();
		final AbstractButton add = (AbstractButton) field(controller, "m_mnuAddBackup");
		// invokeLater rather than click, so the test goes on and waits below for the add dialog to
		// become visible.
		SwingUtilities.invokeLater(() -> add.doClick());
		assertTrue(CL_TestInstall.waitFor(() -> dlg.isVisible(), 10000));
		// Only name, source and destination are typed; other fields keep the values the dialog
		// starts with.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(dlg, "m_txtName")).setText("Documents");
				((JTextField) field(dlg, "m_txtSource")).setText(m_tmp.getRoot().getPath());
				((JTextField) field(dlg, "m_txtDestination")).setText(m_tmp.newFolder("destination").getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		click(dlg, "m_btnSave");
		assertFalse(dlg.isVisible());
		assertEquals("Documents", CL_Backups.selectAll().get(0).getName());
		// The total was not typed, so 3 is the value the dialog starts with.
		assertEquals(3, CL_Backups.selectAll().get(0).getTotal());

		// unregistered: a fourth backup is refused, from the tray and from the popup with a group of one shown
		CL_TestInstall.addBackup("Two", m_tmp.getRoot(), m_tmp.getRoot(), "*", 1);
		// With Documents, Two and Three, the store holds 3 backups, the unregistered limit.
		CL_TestInstall.addBackup("Three", m_tmp.getRoot(), m_tmp.getRoot(), "Home", 1);
		// Cleared so that index 0 is the refusal message of the next click.
		CL_TestInstall.m_messages.clear();
		click(controller, "m_mnuAddBackup");
		assertEquals("Unregistered version: limited to 3 backups", CL_TestInstall.m_messages.get(0));
		CL_BackupsDialog dlgBackups = controller.getBackupsDlg();
		final javax.swing.JComboBox<?> groups = (javax.swing.JComboBox<?>) field(dlgBackups, "m_cboGroups");
		// Selecting Home shows a group of one backup, so the popup refusal is checked when few
		// rows are on screen.
		SwingUtilities.invokeAndWait(() -> { dlgBackups.refreshGroups(); groups.setSelectedItem("Home"); });
		final AbstractButton addInGroup = (AbstractButton) field(dlgBackups, "m_mnuSaveAddBackup");
		SwingUtilities.invokeLater(() -> addInGroup.doClick());
		// Ends the wait on either result, a second refusal message or the dialog opening, so the
		// asserts below decide which one happened.
		assertTrue(CL_TestInstall.waitFor(() -> CL_TestInstall.m_messages.size() == 2 || dlg.isVisible(), 10000));
		assertFalse(dlg.isVisible());
		assertEquals(3, CL_Backups.countAll());
	}

	@Test
	public void theAddDialogOffersEveryStoredGroup() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_TestInstall.addBackup("Reports", m_tmp.getRoot(), m_tmp.getRoot(), "Work", 1);
		final CL_AddBackupDialog dlg = controller.getAddBackupDlg();
		final AbstractButton add = (AbstractButton) field(controller, "m_mnuAddBackup");
		SwingUtilities.invokeLater(() -> add.doClick());
		assertTrue(CL_TestInstall.waitFor(() -> dlg.isVisible(), 10000));
		final javax.swing.JComboBox<?> groups = (javax.swing.JComboBox<?>) field(dlg, "m_cboGroups");
		SwingUtilities.invokeAndWait(() -> dlg.setVisible(false));
		// The stored group Work must appear in the add dialog's group combo, at index 1.
		assertEquals("Work", groups.getItemAt(1));
	}

	@Test
	public void settingsAndBackupsKeepTheirSizeWhenAWriteChangesNothing() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_BackupsDialog dlg = controller.getBackupsDlg();
		CL_TestInstall.addBackup("Videos", m_tmp.getRoot(), m_tmp.getRoot(), "*", 2);
		final JTable table = (JTable) field(dlg, "m_BackupTable");
		long[] lSizes = new long[4];
		// i takes 0 and 2, so lSizes holds BACKUPS, PARAMETERS, BACKUPS, PARAMETERS; equal pairs
		// show that a second paint and save left both files the same length.
		for (int i = 0; i < 4; i += 2) {
			// the tick column writes BACKUPS.XML as it paints, Save & close writes PARAMETERS.XML
			SwingUtilities.invokeAndWait(() -> { dlg.displayAll(); dlg.setVisible(true); table.paintImmediately(table.getVisibleRect()); });
			click(dlg, "m_btnSaveClose");
			lSizes[i] = new File("XML/BACKUPS.XML").length();
			lSizes[i + 1] = new File("XML/PARAMETERS.XML").length();
		}
		assertEquals(lSizes[0], lSizes[2]);
		assertEquals(lSizes[1], lSizes[3]);
	}

	@Test
	public void duplicateAndDeleteABackupFromThePopup() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_BackupsDialog dlg = controller.getBackupsDlg();
		CL_TestInstall.addBackup("Photos", m_tmp.getRoot(), m_tmp.getRoot(), "*", 2);
		selectFirstRow(dlg);
		click(dlg, "m_mnuDuplicate");
		// The copy takes the original's name with [COPIED] and comes second in selectAll.
		assertEquals("Photos[COPIED]", CL_Backups.selectAll().get(1).getName());
		// Refreshed again so that row 0 is the original Photos, which the delete item then
		// removes, leaving only the copy.
		selectFirstRow(dlg);
		click(dlg, "m_mnuSaveDeleteBackup");
		assertEquals(1, CL_Backups.countAll());
		assertEquals("Photos[COPIED]", CL_Backups.selectAll().get(0).getName());
	}

	@Test
	public void aSaveFromThePopupIsInTheHistoryUntilItIsCleared() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_BackupsDialog dlg = controller.getBackupsDlg();
		File fSource = m_tmp.newFolder("source");
		Files.write(new File(fSource, "a.txt").toPath(), "a".getBytes());
		File fDestination = m_tmp.newFolder("destination");
		int iId = CL_TestInstall.addBackup("Letters", fSource, fDestination, "*", 2);
		// The assertion right after shows that the logs are empty before the save.
		CL_Logs.addRecord(null);
		assertEquals(0, CL_Logs.selectAll().size());

		selectFirstRow(dlg);
		click(dlg, "m_mnuSave");
		// The save runs on another thread; the flag "1" on the backup and the file under 1_Letters
		// show it finished.
		assertTrue(CL_TestInstall.waitFor(() -> CL_Backups.getById(iId).getSaveFailLastExecution().equals("1"), 20000));
		assertTrue(new File(fDestination, "1_Letters/a.txt").exists());
		// The log record may come after the flag, so it is waited for separately.
		assertTrue(CL_TestInstall.waitFor(() -> CL_Logs.selectAll().size() == 1, 10000));
		assertEquals("Letters", CL_Logs.selectAll().get(0).getName());
		assertEquals("1", CL_Logs.selectAll().get(0).getSaveFailLastExecution());

		// Delete all logs must leave the history empty again.
		click(dlg, "m_btnDeleteAllLogs");
		assertEquals(0, CL_Logs.selectAll().size());
	}

	@Test
	public void modifyABackupFromThePopup() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_BackupsDialog dlg = controller.getBackupsDlg();
		int iId = CL_TestInstall.addBackup("Music", m_tmp.getRoot(), m_tmp.getRoot(), "*", 2);
		selectFirstRow(dlg);
		final AbstractButton modify = (AbstractButton) field(dlg, "m_mnuSaveModifyBackup");
		SwingUtilities.invokeLater(() -> modify.doClick());
		// A one-slot array, because the lambda can only change the contents of an effectively
		// final variable, not the variable itself.
		final CL_ModifyBackupDialog[] modifyDlg = new CL_ModifyBackupDialog[1];
		assertTrue(CL_TestInstall.waitFor(() -> {
			// The modify dialog is not kept in a field, so the open windows are scanned for a
			// visible one.
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof CL_ModifyBackupDialog && w.isVisible()) modifyDlg[0] = (CL_ModifyBackupDialog) w;
			}
			return modifyDlg[0] != null;
		}, 10000));
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(modifyDlg[0], "m_txtName")).setText("Songs");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		click(modifyDlg[0], "m_btnSave");
		// Only the name was changed; the total must stay 2.
		assertEquals("Songs", CL_Backups.getById(iId).getName());
		assertEquals(2, CL_Backups.getById(iId).getTotal());
	}

	@Test
	public void deleteACopyFromThePopup() throws Exception {
		CL_Controller controller = CL_TestInstall.start();
		CL_BackupsDialog dlg = controller.getBackupsDlg();
		File fSource = m_tmp.newFolder("source");
		Files.write(new File(fSource, "a.txt").toPath(), "a".getBytes());
		File fDestination = m_tmp.newFolder("destination");
		int iId = CL_TestInstall.addBackup("Mail", fSource, fDestination, "*", 2);
		selectFirstRow(dlg);
		// The save runs on another thread; the wait below needs the flag, an idle controller and
		// the dialog shown again before the copy items are built.
		click(dlg, "m_mnuSave");
		// the end of the save shows the dialog again, refreshed
		assertTrue(CL_TestInstall.waitFor(() -> CL_Backups.getById(iId).getSaveFailLastExecution().equals("1")
				&& !(Boolean) field(controller, "m_isWorking") && dlg.isVisible(), 20000));
		assertTrue(new File(fDestination, "1_Mail").exists());

		// the right-click on the row builds the copy items
		selectFirstRow(dlg);
		// setMenusEnabled is private and takes the row; calling it with 0 builds the copy items in
		// m_mnuDeleteN as a right-click on the first row does.
		java.lang.reflect.Method m = CL_BackupsDialog.class.getDeclaredMethod("setMenusEnabled", int.class);
		m.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> { try { m.invoke(dlg, 0); } catch (Exception e) { throw new RuntimeException(e); } });
		// The first copy item deletes the 1_Mail copy on another thread, so its disappearance is
		// waited for.
		CL_TestInstall.click(((AbstractButton[]) field(dlg, "m_mnuDeleteN"))[0]);
		assertTrue(CL_TestInstall.waitFor(() -> !new File(fDestination, "1_Mail").exists(), 20000));
	}
}
