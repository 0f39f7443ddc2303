package Upgrade;

import Application.CL_Application;
import Application.Model.CL_Translations;
import Constants.CL_Constants;
import Util.CL_AWT;
import Util.CL_OptionPane;

import java.awt.Desktop;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JOptionPane;

/**
 * Checks for a new version. The caller never calls start(), so the constructor starts it.
 */
public class CL_AutomaticUpgradeThread extends Thread implements CL_Constants {

	private boolean m_bAutomatic = false;

	/**
	 * @param _bAutomatic true for a check the user did not ask for: it says nothing unless a newer
	 * version is found
	 */
	public CL_AutomaticUpgradeThread(boolean _bAutomatic) {
		m_bAutomatic = _bAutomatic;
		this.start();
	}

	/**
	 * Fetches the version file, keeps it at PATH_UPGRADE and compares its first line with VERSION.
	 * The address is read at each check from the system property "upgrade.url", URL_UPGRADE when
	 * it is not set.
	 */
	@Override
	public void run() {
		String sVersion;
		int iCompare;
		try {
			File f = new File(PATH_UPGRADE);
			f.getParentFile().mkdirs();
			HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("upgrade.url", URL_UPGRADE)).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// getInputStream throws on an error status, so only a served file is kept
			InputStream in = con.getInputStream();
			try {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			sVersion = Files.readAllLines(f.toPath()).get(0).trim();
			iCompare = compare(sVersion, VERSION);
		} catch (Exception e) {
			// unreachable server, error status, empty file or a version that is not dotted numbers
			e.printStackTrace();
			if (!m_bAutomatic) {
				CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(115, CL_Application.m_sLang)), "EasyBackup", JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if (iCompare > 0) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(113, CL_Application.m_sLang) + " [" + sVersion + "]"), "EasyBackup", JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				try {
					Desktop.getDesktop().browse(new URI(URL_DOWNLOADS + CL_Application.m_sLang));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (!m_bAutomatic) {
			CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(114, CL_Application.m_sLang) + " [" + VERSION + "]"), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Compares dotted numbers part by part; a missing part counts as 0, so 2026.1 equals 2026.1.0.
	 * @return below 0, 0 or above 0 as _s1 is older, the same or newer than _s2
	 * @throws NumberFormatException when a part is not a number
	 */
	static int compare(String _s1, String _s2) {
		String[] s1 = _s1.split("\\.");
		String[] s2 = _s2.split("\\.");
		for (int i = 0; i < Math.max(s1.length, s2.length); i++) {
			long l1 = i < s1.length ? Long.parseLong(s1[i]) : 0;
			long l2 = i < s2.length ? Long.parseLong(s2[i]) : 0;
			if (l1 != l2) return l1 < l2 ? -1 : 1;
		}
		return 0;
	}
}
