/*
 * Starts the program once in the install copy and checks the tray. The controller's icon must be
 * registered with the system tray. Its private popup menu, read by reflection, must list
 * translated labels with Backups first.
 */
package Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Application.Controller.CL_Controller;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

public class CL_ApplicationTest {

	@Test
	public void startPutsTheIconInTheTrayWithATranslatedMenu() throws Exception {
		CL_Controller controller = CL_TestInstall.start();

		assertNotNull(controller.getTrayIcon());
		assertTrue(java.util.Arrays.asList(java.awt.SystemTray.getSystemTray().getTrayIcons()).contains(controller.getTrayIcon()));
		// m_menu has no getter, so the test reads the field by name; renaming it breaks this test.
		Field f = CL_Controller.class.getDeclaredField("m_menu");
		f.setAccessible(true);
		List<String> labels = new ArrayList<String>();
		// Only JMenuItem components are collected, so separators do not shift the index that
		// labels.get(0) relies on.
		for (Component c : ((JPopupMenu) f.get(controller)).getComponents()) {
			if (c instanceof JMenuItem) labels.add(((JMenuItem) c).getText());
		}
		assertEquals("Backups", labels.get(0));
		assertTrue(labels.contains("Add a backup"));
		assertTrue(labels.contains("Exit"));
		// the backups dialog is shown at start ("Show this window at startup" is ticked)
		assertTrue(controller.getBackupsDlg().isVisible());
	}
}
