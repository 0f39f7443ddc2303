/*
 * Lists the installed Swing look-and-feels in a combo box and preselects the current one. Each
 * selection applies the chosen one, redraws and repacks every window, and then stores its class
 * name under STYLE.
 */
package Options;

import Application.CL_Application;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Util.CL_Path;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Look-and-feel of the windows: one of the installed Swing look-and-feels, applied at once to the
 * open windows, which are laid out again in it, and stored as STYLE, which the start applies.
 */
public class CL_StyleDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Combo index i matches m_lafs[i] because items are added in array order, which
	 * actionPerformed relies on.
	 */
	private UIManager.LookAndFeelInfo[] m_lafs = UIManager.getInstalledLookAndFeels();
	private JComboBox<String> m_cboStyles = new JComboBox<String>();

	public CL_StyleDialog() {
		this.setTitle(CL_Translations.translateByID(10, CL_Application.m_sLang));
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/easybackup.gif"));
		for (int i = 0; i < m_lafs.length; i++) {
			m_cboStyles.addItem(m_lafs[i].getName());
			// Matched by class name; if none matches, the first item added stays selected.
			if (m_lafs[i].getClassName().equals(UIManager.getLookAndFeel().getClass().getName())) m_cboStyles.setSelectedIndex(i);
		}
		// The listener is added after the loop, so the preselection does not apply or store
		// anything.
		m_cboStyles.addActionListener(this);
		this.add(m_cboStyles);
		this.pack();
		this.setLocationRelativeTo(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String sClass = m_lafs[m_cboStyles.getSelectedIndex()].getClassName();
		try {
			UIManager.setLookAndFeel(sClass);
			for (Window w : Window.getWindows()) {
				SwingUtilities.updateComponentTreeUI(w);
				w.pack();
			}
			// Stored only after setLookAndFeel succeeds, so a failure leaves the saved value
			// unchanged.
			CL_Parameters.set("STYLE", sClass);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
