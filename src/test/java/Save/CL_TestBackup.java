package Save;

import static org.junit.Assert.assertFalse;

import Application.CL_TestInstall;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

/**
 * Backup records made as the add-backup dialog makes them, the save that its Save / Replace
 * items start, and the file snapshots the tests compare.
 */
public class CL_TestBackup {

	/**
	 * Starts the program with "show this window after a run" unticked and the backups dialog
	 * closed: while it shows, its tick column rewrites BACKUPS.XML on every paint, racing the jobs.
	 */
	public static CL_Controller start() throws Exception {
		final CL_Controller controller = CL_TestInstall.start();
		final JCheckBox chk = (JCheckBox) field(controller.getBackupsDlg(), "m_chkDisplayAfter");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			chk.setSelected(false);
			controller.getBackupsDlg().setVisible(false);
		} });
		return controller;
	}

	/** Value of a private field, e.g. CL_Controller.m_isWorking. */
	public static Object field(Object _o, String _sName) throws Exception {
		Field f = _o.getClass().getDeclaredField(_sName);
		f.setAccessible(true);
		return f.get(_o);
	}

	/** Adds a record as CL_AddBackupDialog does (group = name) and returns it with its id. */
	public static CL_BeanBackup add(String _sName, File _fSource, File _fDestination, int _iTotal, boolean _bCompressed, boolean _bProtected) throws Exception {
		start();
		CL_BeanBackup bb = new CL_BeanBackup();
		bb.setName(_sName);
		bb.setDesignation(_sName);
		bb.setSource(_fSource.getPath());
		bb.setDestination(_fDestination.getPath());
		bb.setCurrent(1);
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
		bb.setSaveFailLastExecution("0");
		bb.setReplaceFailLastExecution("0");
		bb.setCompressionExtension(".zip");
		bb.setGroup(_sName);
		bb.setId((int) CL_Backups.addRecord(bb));
		return bb;
	}

	/** Runs a save (or replace) of the record as the backups dialog does and waits for its end. */
	public static int save(CL_BeanBackup _bb, boolean _bReplace) throws Exception {
		CL_SaveBackup1 job = new CL_SaveBackup1(start(), 0, _bb.getId(), 0, 1, false, _bReplace, false, null, true);
		job.start();
		job.join(60000);
		assertFalse(job.isAlive());
		return job.getResult();
	}

	public static CL_BeanBackup record(CL_BeanBackup _bb) throws Exception {
		return CL_Backups.getById(_bb.getId());
	}

	public static File write(File _f, String _sText) throws Exception {
		_f.getParentFile().mkdirs();
		Files.write(_f.toPath(), _sText.getBytes(StandardCharsets.UTF_8));
		return _f;
	}

	/** Relative path to content of every file under _fDir. */
	public static Map<String, String> files(File _fDir) throws Exception {
		Map<String, String> m = new TreeMap<String, String>();
		try (Stream<Path> s = Files.walk(_fDir.toPath())) {
			for (Path p : (Iterable<Path>) s::iterator) {
				if (Files.isRegularFile(p)) m.put(_fDir.toPath().relativize(p).toString(), new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
