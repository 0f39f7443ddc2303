package Application;

import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Monitor.CL_Monitor;

import java.util.Locale;

import javax.swing.UIManager;

/**
 * Start of the application. It is started from its install folder.<BR>
 * Options: -first (first start after installing), -tempo MINUTES (start-up delay), -shutdown or
 * -logout (started as the session closes: saves the group chosen for the close).
 */
public class CL_Application {

	public static String m_sLang = "EN";
	public static CL_Controller m_controller = null;
	public static float m_fTempo = 0F;
	public static boolean m_bFirst = false;
	public static boolean m_bShutdown = false;
	public static boolean m_bLogout = false;

	public static void main(String[] args) {
		m_sLang = Locale.getDefault().getLanguage().toUpperCase();
		if (!CL_Translations.hasLanguage(m_sLang)) m_sLang = "EN";

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-first")) m_bFirst = true;
			if (args[i].equals("-shutdown")) m_bShutdown = true;
			if (args[i].equals("-logout")) m_bLogout = true;
			if (args[i].equals("-tempo") && i + 1 < args.length) m_fTempo = Float.parseFloat(args[++i]);
		}

		// Checks both XML files before anything reads them, and offers the .bak copy if one is damaged
		CL_Parameters.makeBak();
		CL_Backups.makeBak();

		if (!CL_Parameters.get("STYLE").equals("")) {
			try {
				UIManager.setLookAndFeel(CL_Parameters.get("STYLE"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		m_controller = new CL_Controller();
		m_controller.initialize();
		m_controller.getBackupsDlg().showBackupsDlg();

		new CL_Monitor().startMonitoringAll();
	}
}
