package Application;

import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The tests run in target/install, a copy of the install folder made by the build. Each test
 * class (one JVM each) starts from the shipped XML files and starts the program once.
 */
public class CL_TestInstall {

	/** Texts of the message and question dialogs answered so far. */
	public static final List<String> m_messages = new ArrayList<String>();
	/** Answer given to the next question dialogs (JOptionPane.YES_OPTION by default). */
	public static volatile int m_iAnswer = JOptionPane.YES_OPTION;
	/** Folder chosen in the next file choosers (null cancels them). */
	public static volatile File m_fChoice = null;

	private static boolean m_bStarted = false;

	/**
	 * On the event thread, since the backups table rewrites BACKUPS.XML when it paints.
	 */
	public static void reset() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (File f : new File("../../install/XML").listFiles()) {
				try {
					Files.copy(f.toPath(), new File("XML", f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Puts back the shipped settings and backups, and starts the program as its start does (once
	 * a JVM), answering its dialogs.
	 */
	public static synchronized CL_Controller start(String... _args) throws Exception {
		reset();
		if (!m_bStarted) {
			Thread t = new Thread() {
				public void run() {
					while (true) {
						try {
							Thread.sleep(200);
							SwingUtilities.invokeAndWait(new Runnable() { public void run() { answer(); } });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
			CL_Application.main(_args);
			m_bStarted = true;
		}
		return CL_Application.m_controller;
	}

	private static void answer() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
				JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				Object message = pane.getMessage();
				synchronized (m_messages) {
					m_messages.add(message instanceof javax.swing.JLabel ? ((javax.swing.JLabel) message).getText() : message + "");
				}
				pane.setValue(m_iAnswer);
			}
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
				JFileChooser jfc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				if (m_fChoice == null) {
					jfc.cancelSelection();
				} else {
					jfc.setSelectedFile(m_fChoice);
					jfc.approveSelection();
				}
			}
		}
	}

	/**
	 * Adds a backup as the add-backup dialog does, ticked, and returns it with its id.
	 */
	public static CL_BeanBackup addBackup(String _sName, File _fSource, File _fDestination, String _sGroup, int _iTotal, boolean _bCompressed, boolean _bProtected) throws Exception {
		CL_BeanBackup bb = new CL_BeanBackup();
		bb.setName(_sName);
		bb.setDesignation(_sName);
		bb.setSource(_fSource.getPath());
		bb.setDestination(_fDestination.getPath());
		bb.setTotal(_iTotal);
		bb.setSaveSubDirectories(true);
		bb.setSaveExtensions("");
		bb.setSaveIncludesExtensions("");
		bb.setSaveExtensionsDossier("");
		bb.setSaveIncludesExtensionsDossier("");
		bb.setRestoreOverwriteFiles(true);
		bb.setDeleteEmptyDirectories(true);
		bb.setDeleteOldFiles(true);
		bb.setCompressed(_bCompressed);
		bb.setLevelCompression(1);
		bb.setProtected(_bProtected);
		bb.setPassword(_bProtected ? "secret99" : "");
		bb.setCompressionExtension(".zip");
		bb.setGroup(_sGroup);
		bb.setId((int) CL_Backups.addRecord(bb));
		CL_Backups.updateSelectedByID(bb.getId(), true);
		return bb;
	}

	public static int addBackup(String _sName, File _fSource, File _fDestination, String _sGroup, int _iTotal) throws Exception {
		return addBackup(_sName, _fSource, _fDestination, _sGroup, _iTotal, false, false).getId();
	}

	/** Clicks a button or menu item on the event thread, as the user does. */
	public static void click(javax.swing.AbstractButton _item) throws Exception {
		SwingUtilities.invokeAndWait(() -> _item.doClick());
	}

	/** Value of a private field, e.g. CL_Controller.m_isWorking. */
	public static Object field(Object _o, String _sName) throws Exception {
		java.lang.reflect.Field f = _o.getClass().getDeclaredField(_sName);
		f.setAccessible(true);
		return f.get(_o);
	}

	/** Waits until the condition holds, at most _lMillis. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> _condition, long _lMillis) throws Exception {
		long lEnd = System.currentTimeMillis() + _lMillis;
		while (System.currentTimeMillis() < lEnd) {
			if (_condition.call()) return true;
			Thread.sleep(100);
		}
		return _condition.call();
	}
}
