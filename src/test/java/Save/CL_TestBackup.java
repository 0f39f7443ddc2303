package Save;

import static org.junit.Assert.assertFalse;

import Application.CL_Application;
import Application.CL_TestInstall;
import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Backup records made as the add-backup dialog makes them, the save that its Save / Replace
 * items start, and the file snapshots the tests compare.
 */
public class CL_TestBackup {

	/** Adds a ticked record in a group of its own name, as CL_AddBackupDialog does. */
	public static CL_BeanBackup add(String _sName, File _fSource, File _fDestination, int _iTotal, boolean _bCompressed, boolean _bProtected) throws Exception {
		return CL_TestInstall.addBackup(_sName, _fSource, _fDestination, _sName, _iTotal, _bCompressed, _bProtected);
	}

	/** Runs a save (or replace) of the record as the backups dialog does and waits for its end. */
	public static int save(CL_BeanBackup _bb, boolean _bReplace) throws Exception {
		CL_SaveBackup1 job = new CL_SaveBackup1(CL_Application.m_controller, 0, _bb.getId(), 0, 1, false, _bReplace, false, null, true);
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
