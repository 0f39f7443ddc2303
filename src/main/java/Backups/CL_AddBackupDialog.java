/*
 * Builds a modal four-tab dialog that collects the settings of a new backup, checks them, and on
 * save stores them as a new CL_BeanBackup record through CL_Backups. The constructor lays out the
 * tabs, fills the group and count combos, and pre-fills the fields from stored CL_Parameters
 * defaults. initialize() clears and re-fills the fields before each reuse. actionPerformed
 * dispatches the buttons. The check methods paint bad fields red and switch to their tab. Saving
 * writes the current values back as the new defaults, then validates, adds the record and
 * refreshes the controller's backups dialog.
 */
package Backups;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_EvalDirectorySize1;

import Util.CL_AWT;
import Util.CL_Crypto;
import Util.CL_Octet;
import Util.CL_OptionOpenPane;
import Util.CL_OptionPane;
import Util.CL_OptionSavePane;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Classe CL_AddBackupDialog (hérite de la classe JDialog)
 */
public class CL_AddBackupDialog
		extends JDialog
		implements CL_Constants, ActionListener {

	private static final long serialVersionUID = -7821497888177722419L;
	/**
	 * Kept only to reach the backups dialog after a record is added, so that dialog can refresh
	 * its groups and list.
	 */
	private CL_Controller		m_controller 								= null;
	private JButton				m_btnSave									= null;
	private JButton				m_btnCancel									= null;
	private JButton				m_btnSource									= null;
	private JButton				m_btnDestination							= null;
	private JButton				m_btnEvalSource								= null;
	private JButton				m_btnEvalDestination						= null;
	/**
	 * The "..." button next to the password field; it prompts for the password as visible text and
	 * copies it into m_txtPassword.
	 */
	private JButton				m_btnUncrypted								= null;
	private JComboBox<String>	m_cboGroups									= null;
	/**
	 * Filled by refreshBackups with "1" to "9"; the selected index plus one becomes the backup's
	 * total.
	 */
	private JComboBox<String>	m_cboTotal									= null;
	private JTextField			m_txtName									= null;
	private JTextField			m_txtDesignation							= null;
	private JTextField			m_txtSource									= null;
	private JTextField			m_txtDestination							= null;
	private JCheckBox			m_chkSaveOverwriteFiles						= null;
	private JCheckBox			m_chkSaveEmptyDirectory						= null;
	private JCheckBox			m_chkSaveSubDirectories						= null;
	private JCheckBox			m_chkSaveExcludes							= null;
	private JCheckBox			m_chkSaveIncludes							= null;
	private JTextField			m_txtSaveExtensions							= null;
	private JTextField			m_txtSaveIncludesExtensions					= null;
	private JCheckBox			m_chkSaveExcludesDossier					= null;
	private JCheckBox			m_chkSaveIncludesDossier					= null;
	private JTextField			m_txtSaveExtensionsDossier					= null;
	private JTextField			m_txtSaveIncludesExtensionsDossier			= null;
	private JCheckBox			m_chkRestoreOverwriteFiles					= null;
	private JRadioButton		m_radFolder									= null;
	private JRadioButton		m_radCompressed								= null;
	/**
	 * Its selected index is both persisted as a default and stored on the bean, so the order of
	 * its three items matters.
	 */
	private JComboBox<String>	m_cboLevelCompression						= null;
	private JRadioButton		m_radProtected								= null;
	private JPasswordField		m_txtPassword								= null;
	/**
	 * Index 0, 1 and 2 match the AES 128, 192 and 256 entries added in the constructor; only the
	 * index is persisted and stored.
	 */
	private JComboBox<String>	m_cboEncoding								= null;
	/**
	 * The item text is parsed as the monitoring time on save, but only the index is kept in the
	 * parameters.
	 */
	private JComboBox<String>	m_cboMonitoring								= null;
	private JCheckBox			m_chkMonitoring								= null;
	private JLabel				m_lblFreeSpace								= null;
	private JLabel				m_lblSourceSpace							= null;
	/**
	 * Tab indices 0 to 3 follow the order of the add calls in the constructor; the check methods
	 * select them by number.
	 */
	private JTabbedPane			m_tabPane									= null;
	/**
	 * Same object as this; passed as the parent of the file choosers in actionPerformed.
	 */
	private CL_AddBackupDialog	m_this										= null;

	/**
	 * Constructeur
	 * @param _controller
	 */
	public CL_AddBackupDialog(CL_Controller _controller) {

		setFont(FONT_ARIAL_PLAIN_13);
		setTitle(CL_Translations.translateByID(46, CL_Application.m_sLang));
		// The icon path is the application's default path followed by Images/easybackup.gif.
		setIconImage(Toolkit.getDefaultToolkit().getImage(new StringBuilder().append(CL_Path.getDefault()).append("Images/easybackup.gif").toString()));
		// Being modal, a caller's setVisible(true) blocks until the dialog hides itself, either on
		// Cancel or after a successful save.
		setModal(true);
		m_controller = _controller;
		m_this = this;

		// Définition du panneau de la tabulation 1
		JPanel pnl1 = new JPanel();
		// Single-column grid; the JLabel(" ") rows at gridy 2, 5, 6 and 9 only add vertical space
		// between the fields.
		pnl1.setLayout(new GridBagLayout());
		GridBagConstraints c1 = new GridBagConstraints();
		c1.fill = GridBagConstraints.NONE;
		c1.anchor = GridBagConstraints.WEST;
		c1.gridx = 0;
		c1.gridy = 0;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(53, CL_Application.m_sLang)), c1);
		c1.gridx = 0;
		c1.gridy = 1;
		pnl1.add(m_txtName = CL_AWT.createTextField500B20(), c1);
		c1.gridx = 0;
		c1.gridy = 2;
		pnl1.add(new JLabel(" "), c1);
		c1.gridx = 0;
		c1.gridy = 3;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(54, CL_Application.m_sLang)), c1);
		c1.gridx = 0;
		c1.gridy = 4;
		pnl1.add(m_txtDesignation = CL_AWT.createTextField500B20(), c1);
		c1.gridx = 0;
		c1.gridy = 5;
		pnl1.add(new JLabel(" "), c1);
		c1.gridx = 0;
		c1.gridy = 6;
		pnl1.add(new JLabel(" "), c1);
		c1.gridx = 0;
		c1.gridy = 7;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(148, CL_Application.m_sLang)), c1);
		c1.gridx = 0;
		c1.gridy = 8;
		pnl1.add(m_cboGroups = CL_AWT.createCombo500B20(), c1);
		// Editable, so the user can type a group that no record uses yet; controls() rejects an
		// empty entry.
		m_cboGroups.setEditable(true);
		// Must run after m_cboGroups is created, since refreshGroups fills that field.
		refreshGroups();
		c1.gridx = 0;
		c1.gridy = 9;
		pnl1.add(new JLabel(" "), c1);
		c1.gridx = 0;
		c1.gridy = 10;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(149, CL_Application.m_sLang)), c1);
		c1.gridx = 0;
		c1.gridy = 11;
		pnl1.add(m_cboTotal = CL_AWT.createCombo500B20(), c1);
		refreshBackups();

		// Définition du panneau de la tabulation 2
		JPanel pnl2 = new JPanel();
		pnl2.setLayout(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 0;
		c2.gridy = 0;
		pnl2.add(CL_AWT.createLabel400B20(CL_Translations.translateByID(47, CL_Application.m_sLang)), c2);
		c2.gridx = 1;
		c2.gridy = 1;
		// Shows the size computed by the evaluate button; it sits in column 1 above that button.
		pnl2.add(m_lblSourceSpace = CL_AWT.createLabel100("(0 Ko)"), c2);
		m_lblSourceSpace.setForeground(Color.RED);
		c2.gridx = 0;
		c2.gridy = 2;
		pnl2.add(m_txtSource = CL_AWT.createTextField500(), c2);
		c2.gridx = 1;
		c2.gridy = 2;
		pnl2.add(m_btnSource = CL_AWT.createButton100(this, CL_Translations.translateByID(22, CL_Application.m_sLang)), c2);
		c2.gridx = 0;
		c2.gridy = 3;
		pnl2.add(new JLabel("   "), c2);
		c2.gridx = 1;
		c2.gridy = 3;
		// The "xx Ko" text stays on the button; the computed size goes to m_lblSourceSpace.
		pnl2.add(m_btnEvalSource = CL_AWT.createButton100(this, "xx Ko"), c2);
		c2.gridx = 0;
		c2.gridy = 4;
		pnl2.add(new JLabel(" "), c2);

		// Holds the three storage modes (plain folder, compressed, protected) with a blue left
		// border.
		JPanel pnlSaveType = new JPanel();
		pnlSaveType.setLayout(new GridBagLayout());
		pnlSaveType.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 1, Color.BLUE));
		GridBagConstraints cst = new GridBagConstraints();
		cst.fill = GridBagConstraints.NONE;
		cst.anchor = GridBagConstraints.WEST;
		cst.gridx = 0;
		cst.gridy = 0;
		pnlSaveType.add(new JLabel(" "), cst);
		cst.gridx = 0;
		cst.gridy = 1;
		// Folder mode starts selected; restoreParameters may move the selection to compressed or
		// protected.
		pnlSaveType.add(m_radFolder = CL_AWT.createRadio300(CL_Translations.translateByID(142, CL_Application.m_sLang), true), cst);
		cst.gridx = 0;
		cst.gridy = 2;
		pnlSaveType.add(new JLabel(" "), cst);

		JPanel pnl22 = new JPanel();
		pnl22.setLayout(new GridBagLayout());
		GridBagConstraints c22 = new GridBagConstraints();
		c22.fill = GridBagConstraints.NONE;
		c22.anchor = GridBagConstraints.WEST;
		c22.insets = new Insets(5, 5, 5, 5);
		c22.gridx = 0;
		c22.gridy = 0;
		pnl22.add(m_radCompressed = CL_AWT.createRadio300(CL_Translations.translateByID(70, CL_Application.m_sLang), false), c22);
		c22.gridx = 1;
		c22.gridy = 0;
		// The three translated items are the compression levels, whose index is persisted and
		// stored.
		pnl22.add(m_cboLevelCompression = CL_AWT.createCombo200(), c22);
		m_cboLevelCompression.addItem(CL_Translations.translateByID(71, CL_Application.m_sLang));
		m_cboLevelCompression.addItem(CL_Translations.translateByID(72, CL_Application.m_sLang));
		m_cboLevelCompression.addItem(CL_Translations.translateByID(73, CL_Application.m_sLang));
		c22.gridx = 2;
		c22.gridy = 0;
		// This spacer goes into pnlSaveType with the c22 constraints, at column 2 of row 0, not
		// into pnl22.
		pnlSaveType.add(new JLabel("   "), c22);

		cst.gridx = 0;
		cst.gridy = 3;
		pnlSaveType.add(pnl22, cst);
		cst.gridx = 0;
		cst.gridy = 4;
		pnlSaveType.add(new JLabel(" "), cst);

		JPanel pnl222 = new JPanel();
		pnl222.setLayout(new GridBagLayout());
		GridBagConstraints c222 = new GridBagConstraints();
		c222.fill = GridBagConstraints.NONE;
		c222.anchor = GridBagConstraints.WEST;
		c222.gridx = 0;
		c222.gridy = 0;
		pnl222.add(m_radProtected = CL_AWT.createRadio300(CL_Translations.translateByID(104, CL_Application.m_sLang), false), c222);
		c222.gridx = 1;
		c222.gridy = 0;
		pnl222.add(m_cboEncoding = CL_AWT.createCombo100(), c222);
		// Item order fixes the persisted DEFAULTENCODING index: 0, 1 and 2 in that order.
		m_cboEncoding.addItem("AES 128");
		m_cboEncoding.addItem("AES 192");
		m_cboEncoding.addItem("AES 256");
		c222.gridx = 0;
		c222.gridy = 1;
		c222.anchor = GridBagConstraints.EAST;
		JLabel lblPwd = null;
		pnl222.add(lblPwd = CL_AWT.createLabel150(CL_Translations.translateByID(105, CL_Application.m_sLang)), c222);
		lblPwd.setForeground(Color.GRAY);
		c222.gridx = 1;
		c222.gridy = 1;
		c222.anchor = GridBagConstraints.WEST;
		// Orange is the neutral colour of this field; the check methods reset it to orange and use
		// red for an error.
		pnl222.add(m_txtPassword = CL_AWT.createPasswordField150(), c222);
		c222.gridx = 2;
		c222.gridy = 1;
		pnl222.add(m_btnUncrypted = CL_AWT.createButton20(this, "..."), c222);
		m_txtPassword.setBackground(Color.ORANGE);

		cst.gridx = 0;
		cst.gridy = 5;
		pnlSaveType.add(pnl222, cst);
		cst.gridx = 0;
		cst.gridy = 6;
		pnlSaveType.add(new JLabel(" "), cst);

		// gridwidth is 1 here; it is raised to 2 below so the checkboxes span both the field and
		// button columns.
		c2.gridx = 0;
		c2.gridy = 11;
		c2.gridwidth = 1;
		pnl2.add(pnlSaveType, c2);

		// Grouping makes the three radios exclusive, so selecting one in restoreParameters clears
		// the one selected before.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_radFolder);
		bg.add(m_radCompressed);
		bg.add(m_radProtected);

		c2.gridx = 0;
		c2.gridy = 14;
		pnl2.add(new JLabel(" "), c2);
		c2.gridx = 0;
		c2.gridy = 15;
		pnl2.add(CL_AWT.createLabel400B(CL_Translations.translateByID(49, CL_Application.m_sLang)), c2);

		c2.gridx = 0;
		c2.gridy = 16;
		pnl2.add(new JLabel(" "), c2);
		c2.gridx = 0;
		c2.gridy = 17;
		c2.gridwidth = 2;
		pnl2.add(m_chkSaveSubDirectories = CL_AWT.createCheckBox500(CL_Translations.translateByID(51, CL_Application.m_sLang)), c2);
		c2.gridx = 0;
		c2.gridy = 18;
		c2.gridwidth = 2;
		pnl2.add(m_chkSaveEmptyDirectory = CL_AWT.createCheckBox500(CL_Translations.translateByID(35, CL_Application.m_sLang)), c2);
		// Empty-directory and overwrite are kept exclusive: ticking either box clears the other.
		// The listener reads m_chkSaveOverwriteFiles, which is only created further down, so no
		// code may tick this box before then.
		m_chkSaveEmptyDirectory.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (m_chkSaveEmptyDirectory.isSelected()) {
					m_chkSaveOverwriteFiles.setSelected(false);
				}
			}
		});
		// Example of the exclusion at startup: if both stored defaults are "true",
		// restoreParameters ticks overwrite first, then empty-directory, which clears overwrite,
		// leaving only empty-directory ticked.
		c2.gridx = 0;
		c2.gridy = 19;
		c2.gridwidth = 2;
		pnl2.add(m_chkSaveOverwriteFiles = CL_AWT.createCheckBox500(CL_Translations.translateByID(34, CL_Application.m_sLang)), c2);
		m_chkSaveOverwriteFiles.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (m_chkSaveOverwriteFiles.isSelected()) {
					m_chkSaveEmptyDirectory.setSelected(false);
				}
			}
		});

		// Définition du panneau de la tabulation 3
		JPanel pnl3 = new JPanel();
		pnl3.setLayout(new GridBagLayout());
		GridBagConstraints c3 = new GridBagConstraints();
		c3.fill = GridBagConstraints.NONE;
		c3.anchor = GridBagConstraints.WEST;
		c3.gridx = 0;
		c3.gridy = 1;
		pnl3.add(CL_AWT.createLabel400B20(CL_Translations.translateByID(48, CL_Application.m_sLang)), c3);
		c3.gridx = 1;
		c3.gridy = 2;
		pnl3.add(m_lblFreeSpace = CL_AWT.createLabel100("(0 Ko)"), c3);
		// Shows the destination's free space once the evaluate button succeeds.
		m_lblFreeSpace.setForeground(Color.GREEN);
		c3.gridx = 0;
		c3.gridy = 3;
		pnl3.add(m_txtDestination = CL_AWT.createTextField500(), c3);
		c3.gridx = 1;
		c3.gridy = 3;
		pnl3.add(m_btnDestination = CL_AWT.createButton100(this, CL_Translations.translateByID(22, CL_Application.m_sLang)), c3);
		c3.gridx = 0;
		c3.gridy = 4;
		pnl3.add(new JLabel("   "), c3);
		c3.gridx = 1;
		c3.gridy = 4;
		pnl3.add(m_btnEvalDestination = CL_AWT.createButton100(this, "xx Ko"), c3);
		c3.gridx = 0;
		c3.gridy = 5;
		pnl3.add(CL_AWT.createLabel500(CL_Translations.translateByID(55, CL_Application.m_sLang)), c3);
		c3.gridx = 0;
		c3.gridy = 6;
		// Built directly instead of through CL_AWT, so its font is set on the next line.
		pnl3.add(m_chkRestoreOverwriteFiles = new JCheckBox(CL_Translations.translateByID(34, CL_Application.m_sLang)), c3);
		m_chkRestoreOverwriteFiles.setFont(FONT_ARIAL_BOLD_13);

		// Définition du panneau de la tabulation 4
		JPanel pnl4 = new JPanel();
		pnl4.setLayout(new GridBagLayout());
		GridBagConstraints c4 = new GridBagConstraints();
		c4.fill = GridBagConstraints.NONE;
		c4.anchor = GridBagConstraints.WEST;
		c4.gridx = 0;
		c4.gridy = 0;
		// Tab 4 holds the file and folder filters; each checkbox needs its orange text field
		// filled, as controls() checks.
		pnl4.add(CL_AWT.createLabel400B20(new StringBuilder().append(CL_Translations.translateByID(49, CL_Application.m_sLang)).append(" (+)").toString()), c4);
		c4.gridx = 0;
		c4.gridy = 1;
		pnl4.add(new JLabel("   "), c4);
		c4.gridx = 0;
		c4.gridy = 2;
		pnl4.add(m_chkSaveExcludes = CL_AWT.createCheckBox600(CL_Translations.translateByID(52, CL_Application.m_sLang)), c4);
		c4.gridx = 0;
		c4.gridy = 3;
		pnl4.add(m_txtSaveExtensions = CL_AWT.createTextField600(), c4);
		m_txtSaveExtensions.setBackground(Color.ORANGE);
		c4.gridx = 0;
		c4.gridy = 4;
		pnl4.add(new JLabel("   "), c4);
		c4.gridx = 0;
		c4.gridy = 5;
		pnl4.add(m_chkSaveIncludes = CL_AWT.createCheckBox600(CL_Translations.translateByID(81, CL_Application.m_sLang)), c4);
		c4.gridx = 0;
		c4.gridy = 6;
		pnl4.add(m_txtSaveIncludesExtensions = CL_AWT.createTextField600(), c4);
		m_txtSaveIncludesExtensions.setBackground(Color.ORANGE);
		c4.gridx = 0;
		c4.gridy = 7;
		pnl4.add(new JLabel("   "), c4);
		c4.gridx = 0;
		c4.gridy = 8;
		pnl4.add(m_chkSaveExcludesDossier = CL_AWT.createCheckBox600(CL_Translations.translateByID(91, CL_Application.m_sLang)), c4);
		c4.gridx = 0;
		c4.gridy = 9;
		pnl4.add(m_txtSaveExtensionsDossier = CL_AWT.createTextField600(), c4);
		m_txtSaveExtensionsDossier.setBackground(Color.ORANGE);
		c4.gridx = 0;
		c4.gridy = 10;
		pnl4.add(new JLabel("   "), c4);
		c4.gridx = 0;
		c4.gridy = 11;
		pnl4.add(m_chkSaveIncludesDossier = CL_AWT.createCheckBox600(CL_Translations.translateByID(92, CL_Application.m_sLang)), c4);
		c4.gridx = 0;
		c4.gridy = 12;
		pnl4.add(m_txtSaveIncludesExtensionsDossier = CL_AWT.createTextField600(), c4);
		m_txtSaveIncludesExtensionsDossier.setBackground(Color.ORANGE);
		c4.gridx = 0;
		c4.gridy = 13;
		pnl4.add(CL_AWT.createLabel400B20(new StringBuilder().append(CL_Translations.translateByID(155, CL_Application.m_sLang)).append(" (+)").toString()), c4);
		c4.gridx = 0;
		c4.gridy = 14;
		pnl4.add(m_chkMonitoring = CL_AWT.createCheckBox500(CL_Translations.translateByID(156, CL_Application.m_sLang)), c4);
		// Enables the interval combo only while monitoring is ticked. m_cboMonitoring is created
		// below, so this listener must not fire before then.
		m_chkMonitoring.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				m_cboMonitoring.setEnabled(m_chkMonitoring.isSelected());
			}
		});
		c4.gridx = 1;
		c4.gridy = 14;
		pnl4.add(m_cboMonitoring = CL_AWT.createCombo100(), c4);
		// Values are intervals parsed as integers on save; the stored default is the index, so
		// "10" is stored as 4.
		m_cboMonitoring.addItem("0");
		m_cboMonitoring.addItem("1");
		m_cboMonitoring.addItem("2");
		m_cboMonitoring.addItem("5");
		m_cboMonitoring.addItem("10");
		m_cboMonitoring.addItem("20");
		m_cboMonitoring.addItem("30");
		m_cboMonitoring.addItem("60");

		// Définition du panneau de tabulation
		m_tabPane = new JTabbedPane();
		// This add order defines tab indices 0 to 3 used by every setSelectedIndex call in the
		// check methods.
		m_tabPane.add(pnl1, CL_Translations.translateByID(42, CL_Application.m_sLang));
		m_tabPane.add(pnl2, CL_Translations.translateByID(47, CL_Application.m_sLang));
		m_tabPane.add(pnl3, CL_Translations.translateByID(48, CL_Application.m_sLang));
		m_tabPane.add(pnl4, new StringBuilder().append(CL_Translations.translateByID(49, CL_Application.m_sLang)).append(" (+)").toString());
		getContentPane().add(m_tabPane, BorderLayout.CENTER);
		JPanel pnlButton = new JPanel();
		pnlButton.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(8, CL_Application.m_sLang)));
		pnlButton.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(7, CL_Application.m_sLang)));
		getContentPane().add(pnlButton, BorderLayout.SOUTH);

		// Must run after every widget exists and before pack(), so the layout is sized with the
		// restored values.
		restoreParameters();
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		// Stays hidden; the caller shows it, normally after initialize().
		setVisible(false);
	}

	/**
	 * Restaure les paramètres
	 */
	private void restoreParameters() {

		// Boolean.parseBoolean returns false for null or for any text other than "true" in any
		// case, so a missing flag reads as unticked.
		m_txtDestination.setText(CL_Parameters.get("DEFAULTDESTINATION"));
		m_chkSaveOverwriteFiles.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVEOVERWRITEFILES")));
		m_chkSaveEmptyDirectory.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVEEMPTYDIRECTORY")));
		m_chkSaveSubDirectories.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVESUBDIRECTORIES")));
		m_chkSaveExcludes.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVEEXCLUDES")));
		m_txtSaveExtensions.setText(CL_Parameters.get("DEFAULTSAVEEXTENSIONS"));
		m_chkSaveIncludes.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVEINCLUDES")));
		m_txtSaveIncludesExtensions.setText(CL_Parameters.get("DEFAULTSAVEINCLUDESEXTENSIONS"));
		m_chkSaveExcludesDossier.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVEEXCLUDESDOSSIER")));
		m_txtSaveExtensionsDossier.setText(CL_Parameters.get("DEFAULTSAVEEXTENSIONSDOSSIER"));
		m_chkSaveIncludesDossier.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTSAVEINCLUDESDOSSIER")));
		m_txtSaveIncludesExtensionsDossier.setText(CL_Parameters.get("DEFAULTSAVEINCLUDESEXTENSIONSDOSSIER"));
		m_chkRestoreOverwriteFiles.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTRESTOREOVERWRITEFILES")));
		m_radCompressed.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTCOMPRESSED")));
		m_radProtected.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTPROTECTED")));
		// Integer.parseInt throws on a missing or non-numeric value, and
		// JComboBox.setSelectedIndex throws for an index outside -1 to size-1. Stored indices must
		// therefore be 0 to 2 here and for the encoding, and 0 to 7 for the monitoring time.
		m_cboLevelCompression.setSelectedIndex(Integer.parseInt(CL_Parameters.get("DEFAULTLEVELCOMPRESSION")));
		m_cboEncoding.setSelectedIndex(Integer.parseInt(CL_Parameters.get("DEFAULTENCODING")));
		// The password is kept through CL_Crypto.cr in saveParameters and read back through decr
		// with the same argument 27.
		m_txtPassword.setText(CL_Crypto.decr(CL_Parameters.get("DEFAULTPASSWORD"), 27));
		m_chkMonitoring.setSelected(Boolean.parseBoolean(CL_Parameters.get("DEFAULTMONITORING")));
		// Set explicitly because the checkbox listener only fires when the state changes; if the
		// stored flag equals the current state, no event would update the combo.
		m_cboMonitoring.setEnabled(m_chkMonitoring.isSelected());
		m_cboMonitoring.setSelectedIndex(Integer.parseInt(CL_Parameters.get("DEFAULTMONITORINGTIME")));
	}

	/**
	 * Sauvegarde les paramètres
	 */
	private void saveParameters() {

		// Mirrors restoreParameters key for key. StringBuilder.append(boolean) writes "true" or
		// "false", which parseBoolean reads back.
		CL_Parameters.set("DEFAULTDESTINATION", m_txtDestination.getText());
		CL_Parameters.set("DEFAULTSAVEOVERWRITEFILES", new StringBuilder().append(m_chkSaveOverwriteFiles.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVEEMPTYDIRECTORY", new StringBuilder().append(m_chkSaveEmptyDirectory.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVESUBDIRECTORIES", new StringBuilder().append(m_chkSaveSubDirectories.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVEEXCLUDES", new StringBuilder().append(m_chkSaveExcludes.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVEEXTENSIONS", m_txtSaveExtensions.getText());
		CL_Parameters.set("DEFAULTSAVEINCLUDES", new StringBuilder().append(m_chkSaveIncludes.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVEINCLUDESEXTENSIONS", m_txtSaveIncludesExtensions.getText());
		CL_Parameters.set("DEFAULTSAVEEXCLUDESDOSSIER", new StringBuilder().append(m_chkSaveExcludesDossier.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVEEXTENSIONSDOSSIER", m_txtSaveExtensionsDossier.getText());
		CL_Parameters.set("DEFAULTSAVEINCLUDESDOSSIER", new StringBuilder().append(m_chkSaveIncludesDossier.isSelected()).toString());
		CL_Parameters.set("DEFAULTSAVEINCLUDESEXTENSIONSDOSSIER", m_txtSaveIncludesExtensionsDossier.getText());
		CL_Parameters.set("DEFAULTRESTOREOVERWRITEFILES", new StringBuilder().append(m_chkRestoreOverwriteFiles.isSelected()).toString());
		CL_Parameters.set("DEFAULTCOMPRESSED", new StringBuilder().append(m_radCompressed.isSelected()).toString());
		// Indices, not item texts, are stored, matching the setSelectedIndex calls in
		// restoreParameters.
		CL_Parameters.set("DEFAULTLEVELCOMPRESSION", new StringBuilder().append(m_cboLevelCompression.getSelectedIndex()).toString());
		CL_Parameters.set("DEFAULTPROTECTED", new StringBuilder().append(m_radProtected.isSelected()).toString());
		CL_Parameters.set("DEFAULTENCODING", new StringBuilder().append(m_cboEncoding.getSelectedIndex()).toString());
		CL_Parameters.set("DEFAULTPASSWORD", CL_Crypto.cr(new String(m_txtPassword.getPassword()), 27));
		CL_Parameters.set("DEFAULTMONITORING", new StringBuilder().append(m_chkMonitoring.isSelected()).toString());
		CL_Parameters.set("DEFAULTMONITORINGTIME", new StringBuilder().append(m_cboMonitoring.getSelectedIndex()).toString());
	}

	/**
	 * Vérifie les champs de la boite de dialogue
	 * @return boolean
	 */
	public boolean controls() {

		// Runs every check instead of stopping at the first error, so all bad fields turn red at
		// once. Each failing check selects its tab, so the tab shown is that of the last failure.
		// Example: an empty name and an empty destination leave tab 2 selected.
		boolean bOK = true;

		// Colours are reset first so red marks from an earlier attempt do not stay on fields that
		// are now correct.
		m_tabPane.setSelectedIndex(0);
		m_txtName.setBackground(Color.WHITE);
		m_txtDesignation.setBackground(Color.WHITE);
		m_cboGroups.setForeground(Color.BLACK);
		m_txtSource.setBackground(Color.WHITE);
		m_txtDestination.setBackground(Color.WHITE);
		m_txtPassword.setBackground(Color.ORANGE);
		m_txtSaveExtensions.setBackground(Color.ORANGE);
		m_txtSaveExtensionsDossier.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensions.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensionsDossier.setBackground(Color.ORANGE);
		if (m_txtName.getText().equals("")) {
			m_txtName.setBackground(Color.RED);
			bOK = false;
		}
		else {
			try {
				// Probes that the name can serve as a file name by creating Temp/<name>.tmp under
				// the default path and deleting it. An exception marks the name invalid. If the
				// file already exists, createNewFile returns false and the name passes this probe.
				if (new File(new StringBuilder().append(CL_Path.getDefault()).append("Temp/").append(m_txtName.getText()).append(".tmp").toString()).createNewFile())
					new File(new StringBuilder().append(CL_Path.getDefault()).append("Temp/").append(m_txtName.getText()).append(".tmp").toString()).delete();
				// Rejects a name already used by any stored backup; the comparison is exact and
				// case-sensitive.
				ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
				for (int i=0; i<al.size(); i++) {
					if (al.get(i).getName().equals(m_txtName.getText())) {
						m_txtName.setBackground(Color.RED);
						bOK = false;
					}
				}
			}
			catch (Exception e) {
				m_txtName.setBackground(Color.RED);
				bOK = false;
			}
		}
		// An empty group name is rejected. When the combo has entries, it is reset to its first
		// one so the red text marks a real item.
		if (m_cboGroups.getSelectedItem().toString().equals("")) {
			m_tabPane.setSelectedIndex(0);
			if (m_cboGroups.getItemCount() > 0) m_cboGroups.setSelectedIndex(0);
			m_cboGroups.setForeground(Color.RED);
			bOK = false;
		}
		if (m_txtSource.getText().equals("")) {
			m_txtSource.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(1);
			bOK = false;
		}
		else if (!new File(m_txtSource.getText()).exists()) {
			m_txtSource.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(1);
			bOK = false;
		}
		// A password of at least 6 characters is required only when protected mode is selected.
		if (m_radProtected.isSelected() && ((new String(m_txtPassword.getPassword())).length() < 6)) {
			bOK = false;
			m_tabPane.setSelectedIndex(1);
			m_txtPassword.setBackground(Color.RED);
		}
		if (m_txtDestination.getText().equals("")) {
			m_txtDestination.setBackground(Color.RED);
			bOK = false;
			m_tabPane.setSelectedIndex(2);
		}
		else if (!new File(m_txtDestination.getText()).exists()) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(31, CL_Application.m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION) {
				new File(m_txtDestination.getText()).mkdirs();
				if (!new File(m_txtDestination.getText()).exists()) {
					m_txtDestination.setBackground(Color.RED);
					bOK = false;
					m_tabPane.setSelectedIndex(2);
				}
			}
			else {
				m_txtDestination.setBackground(Color.RED);
				bOK = false;
				m_tabPane.setSelectedIndex(2);
			}
		}
		// Each filter checkbox requires its pattern field to be non-empty; an unticked filter
		// ignores its field.
		if (m_chkSaveExcludes.isSelected() && m_txtSaveExtensions.getText().equals("")) {
			m_txtSaveExtensions.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		if (m_chkSaveExcludesDossier.isSelected() && m_txtSaveExtensionsDossier.getText().equals("")) {
			m_txtSaveExtensionsDossier.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		if (m_chkSaveIncludes.isSelected() && m_txtSaveIncludesExtensions.getText().equals("")) {
			m_txtSaveIncludesExtensions.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		if (m_chkSaveIncludesDossier.isSelected() && m_txtSaveIncludesExtensionsDossier.getText().equals("")) {
			m_txtSaveIncludesExtensionsDossier.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		// On success the dialog returns to the first tab, undoing any tab switch made during the
		// checks.
		if (bOK) m_tabPane.setSelectedIndex(0);
		return bOK;
	}

	/**
	 * Vérifie le champ source
	 * @return boolean
	 */
	public boolean controlsSource() {

		// Checks only what evaluating the source size needs. The password length only turns the
		// field red here and never changes the result.
		boolean bOK = true;

		// Resets this method's two fields to their neutral colours before checking, so an older
		// red mark clears once the value is valid.
		m_txtSource.setBackground(Color.WHITE);
		m_txtPassword.setBackground(Color.ORANGE);
		if (m_txtSource.getText().equals("")) {
			m_tabPane.setSelectedIndex(1);
			m_txtSource.setBackground(Color.RED);
			bOK = false;
		}
		else if (!new File(m_txtSource.getText()).exists()) {
			m_tabPane.setSelectedIndex(1);
			m_txtSource.setBackground(Color.RED);
			bOK = false;
		}
		if (m_radProtected.isSelected() && ((new String(m_txtPassword.getPassword())).length() < 6)) {
			m_txtPassword.setBackground(Color.RED);
		}
		return bOK;
	}

	/**
	 * Vérifie le champ destination
	 * @return boolean
	 */
	public boolean controlsDestination() {

		// Same destination rule as in controls(), including the offer to create the folder, used
		// before reading free space.
		boolean bOK = true;

		m_txtDestination.setBackground(Color.WHITE);
		if (m_txtDestination.getText().equals("")) {
			m_tabPane.setSelectedIndex(2);
			m_txtDestination.setBackground(Color.RED);
			bOK = false;
		}
		else if (!new File(m_txtDestination.getText()).exists()) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(31, CL_Application.m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION) {
				new File(m_txtDestination.getText()).mkdirs();
				if (!new File(m_txtDestination.getText()).exists()) {
					m_txtDestination.setBackground(Color.RED);
					m_tabPane.setSelectedIndex(2);
					bOK = false;
				}
			}
			else {
				m_txtDestination.setBackground(Color.RED);
				m_tabPane.setSelectedIndex(2);
				bOK = false;
			}
		}
		return bOK;
	}

	/**
	 * Gère les évènements de la boite de dialogue
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Re-prompts while the entry is shorter than 6 characters and stops on cancel (null). A
		// cancel keeps the current password, and the early return skips the other branches.
		if (e.getSource() == m_btnUncrypted) {
			String sUncrypted = null;
			boolean bRetry = true;
			while (bRetry) {
				sUncrypted = CL_OptionPane.showInputDialog((JFrame) null, "EasyBackup", (Object) CL_Translations.translateByID(105, CL_Application.m_sLang), "", 12);
				if (sUncrypted == null) bRetry = false;
				if (sUncrypted != null) {
					if (sUncrypted.length() >= 6) bRetry = false;
				}
			}
			if (sUncrypted != null) m_txtPassword.setText(sUncrypted);
			return;
		}
		if (e.getSource() == m_btnCancel) {
			// Hides without touching the parameters or the records, so nothing typed is kept as a
			// default.
			setVisible(false);
		}
		else if (e.getSource() == m_btnSource) {
			// The chooser starts at the current source text; a null result means the user
			// cancelled, and the field is left unchanged.
			File dir = CL_OptionOpenPane.showOpenDialogFileOrDirectory(m_this, new JFileChooser(), CL_Translations.translateByID(47, CL_Application.m_sLang), CL_Translations.translateByID(21, CL_Application.m_sLang), new File(m_txtSource.getText()));
			if (dir != null) {
				m_txtSource.setText(dir.getPath());
			}
		}
		else if (e.getSource() == m_btnEvalSource) {
			// The size is computed with the same filter settings the backup will use, so ticked
			// excludes or includes change the figure. The byte count is turned into text and
			// formatted by CL_Octet.convert, for example as "(12 Ko)".
			if (controlsSource()) {
				m_lblSourceSpace.setText(
						new StringBuilder().
						append("(").
						append(CL_Octet.convert(new StringBuilder().append(CL_EvalDirectorySize1.evalSize(new File(m_txtSource.getText()), m_chkSaveExcludes.isSelected(), m_txtSaveExtensions.getText(), m_chkSaveIncludes.isSelected(), m_txtSaveIncludesExtensions.getText(), m_chkSaveExcludesDossier.isSelected(), m_txtSaveExtensionsDossier.getText(), m_chkSaveIncludesDossier.isSelected(), m_txtSaveIncludesExtensionsDossier.getText())).toString())).
						append(")").
						toString());
			}
		}
		else if (e.getSource() == m_btnEvalDestination) {
			if (controlsDestination()) {
				// File.getFreeSpace returns the free bytes of the destination's partition;
				// controlsDestination has just made sure the path exists.
				m_lblFreeSpace.setText(
						new StringBuilder().
						append("(").
						append(CL_Octet.convert(new StringBuilder().append((new File(m_txtDestination.getText()).getFreeSpace())).toString())).
						append(")").
						toString());
			}
		}
		else if (e.getSource() == m_btnDestination) {
			// A null result from the chooser means cancel; the destination field is left
			// unchanged.
			File dir = CL_OptionSavePane.showSaveDialogDirectory(m_this, new JFileChooser(), CL_Translations.translateByID(48, CL_Application.m_sLang), CL_Translations.translateByID(21, CL_Application.m_sLang), new File(m_txtDestination.getText()));
			if (dir != null) {
				m_txtDestination.setText(dir.getPath());
			}
		}
		else if (e.getSource() == m_btnSave) {
			// Defaults are written before validation, so the values typed become the next defaults
			// even when the checks fail and the dialog stays open.
			saveParameters();
			if (controls()) {
				CL_BeanBackup bb = new CL_BeanBackup();
				bb.setName(m_txtName.getText());
				bb.setDesignation(m_txtDesignation.getText());
				bb.setSource(m_txtSource.getText());
				bb.setDestination(m_txtDestination.getText());
				// A new backup starts at index 1. The total is the selected index plus one, so
				// item "3" at index 2 gives 3.
				bb.setCurrent(1);
				bb.setTotal(m_cboTotal.getSelectedIndex()+1);
				bb.setSaveOverwriteFiles(m_chkSaveOverwriteFiles.isSelected());
				bb.setSaveEmptyDirectory(m_chkSaveEmptyDirectory.isSelected());
				bb.setSaveSubDirectories(m_chkSaveSubDirectories.isSelected());
				bb.setSaveExcludes(m_chkSaveExcludes.isSelected());
				bb.setSaveExtensions(m_txtSaveExtensions.getText());
				bb.setSaveIncludes(m_chkSaveIncludes.isSelected());
				bb.setSaveIncludesExtensions(m_txtSaveIncludesExtensions.getText());
				bb.setSaveExcludesDossier(m_chkSaveExcludesDossier.isSelected());
				bb.setSaveExtensionsDossier(m_txtSaveExtensionsDossier.getText());
				bb.setSaveIncludesDossier(m_chkSaveIncludesDossier.isSelected());
				bb.setSaveIncludesExtensionsDossier(m_txtSaveIncludesExtensionsDossier.getText());
				bb.setRestoreOverwriteFiles(m_chkRestoreOverwriteFiles.isSelected());
				// Deleting empty directories and old files is always turned on for new records;
				// this dialog has no control for either.
				bb.setDeleteEmptyDirectories(true);
				bb.setDeleteOldFiles(true);
				bb.setCompressed(m_radCompressed.isSelected());
				bb.setLevelCompression(m_cboLevelCompression.getSelectedIndex());
				bb.setProtected(m_radProtected.isSelected());
				bb.setPassword(new String(m_txtPassword.getPassword()));
				bb.setEncoding(m_cboEncoding.getSelectedIndex());
				// The two last-execution failure markers start as "0" and the compressed file
				// extension is fixed to ".zip".
				bb.setSaveFailLastExecution("0");
				bb.setReplaceFailLastExecution("0");
				bb.setCompressionExtension(".zip");
				bb.setGroup(m_cboGroups.getSelectedItem().toString());
				bb.setIsMonitoring(m_chkMonitoring.isSelected());
				// Parses the item text itself, so item "30" gives 30, unlike the parameters, which
				// keep the index.
				bb.setMonitoringTime(Integer.parseInt(m_cboMonitoring.getSelectedItem().toString()));
				// After adding, the controller's backups dialog reloads its groups and list so the
				// new record shows, then this dialog hides.
				CL_Backups.addRecord(bb);
				m_controller.getBackupsDlg().refreshGroups();
				m_controller.getBackupsDlg().displayAll();
				setVisible(false);
			}
		}
	}

	/**
	 * Rafraichie les groupes de sauvegardes
	 */
	public void refreshGroups() {

		// Clearing drops any group the user typed; the list is rebuilt from the distinct groups of
		// the stored records.
		m_cboGroups.removeAllItems();
		ArrayList<String> alGroups = CL_Backups.selectAllDistinctGroups();
		for (int i=0; i<alGroups.size(); i++) {
			m_cboGroups.addItem(alGroups.get(i));
		}
	}

	/**
	 * Rafraichie les backups
	 */
	public void refreshBackups() {

		m_cboTotal.removeAllItems();
		// Always the nine entries "1" to "9", whose index maps to a total of index + 1.
		for (int i=1; i<=9; i++) {
			m_cboTotal.addItem(new StringBuilder().append(i).toString());
		}
	}

	/**
	 * Initialise les valeurs de la boite de dialogue
	 */
	public void initialize() {

		// Clears the per-backup fields and neutral colours before reuse. The stored defaults are
		// then reapplied, so destination, filters and modes come back from the parameters.
		m_txtName.setText("");
		m_txtDesignation.setText("");
		refreshGroups();
		// The combo is editable, so "*" becomes the selection even when no stored group has that
		// name.
		m_cboGroups.setSelectedItem("*");
		// Selects a total of 3 by item text.
		m_cboTotal.setSelectedItem("3");
		m_txtSource.setText("");
		m_txtName.setBackground(Color.WHITE);
		m_txtDesignation.setBackground(Color.WHITE);
		m_cboGroups.setBackground(Color.WHITE);
		m_txtSource.setBackground(Color.WHITE);
		m_txtDestination.setBackground(Color.WHITE);
		m_txtPassword.setBackground(Color.ORANGE);
		m_txtSaveExtensions.setBackground(Color.ORANGE);
		m_txtSaveExtensionsDossier.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensions.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensionsDossier.setBackground(Color.ORANGE);
		restoreParameters();
	}
}
