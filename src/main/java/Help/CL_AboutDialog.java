/*
 * Shows a modal window with the program name, the version and, while the licence flag is false, a
 * licence text. The constructor sets only the name and the layout; initialize fills the translated
 * texts, so it must run before each showing.
 */
package Help;

import Application.CL_Application;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Licence.CL_RegistryUser;

import Util.CL_Path;

import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * About: name, version and licence state of the program.
 */
public class CL_AboutDialog extends JDialog implements CL_Constants {

	private static final long serialVersionUID = 1L;

	private JLabel m_lblName = new JLabel(SOFTWARE);
	private JLabel m_lblVersion = new JLabel();
	private JLabel m_lblLicence = new JLabel();

	public CL_AboutDialog() {
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/easybackup.gif"));
		this.setModal(true);
		m_lblName.setFont(FONT_ARIAL_BOLD_20);
		// One row per label, with 5-pixel gaps.
		JPanel pnl = new JPanel(new GridLayout(3, 1, 5, 5));
		pnl.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
		pnl.add(m_lblName);
		pnl.add(m_lblVersion);
		pnl.add(m_lblLicence);
		this.setContentPane(pnl);
	}

	/**
	 * Refreshes the texts before each showing.
	 */
	public void initialize() {
		this.setTitle(CL_Translations.translateByID(9, CL_Application.m_sLang));
		m_lblVersion.setText("Version " + VERSION);
		// Text 100 says the version is unregistered and limited to 3 backups
		m_lblLicence.setText(CL_RegistryUser.isLicenceOK ? "" : CL_Translations.translateByID(100, CL_Application.m_sLang));
		// Packing after the texts are set sizes the window to their current length; it is then
		// centred on the screen.
		this.pack();
		this.setLocationRelativeTo(null);
	}
}
