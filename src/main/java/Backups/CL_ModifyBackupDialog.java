/*
 * Modal Swing dialog that loads one stored backup record by id, shows its settings on four tabs
 * (general, source, destination, extra options) and writes the edited values back. The constructor
 * builds every widget into fields, fills the group and generation combos, then calls initialize to
 * copy the record into them. actionPerformed routes each button. The browse and size buttons check
 * only their own field, through controlsSource or controlsDestination. Save stores the form as
 * default parameters and runs controls across all tabs; only when that passes does it build a new
 * record, update storage and refresh the backups list before hiding. Field colours carry the
 * validation state: white or orange at rest, red where a check failed.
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
import Util.CL_OptionOpenPane;
import Util.CL_OptionPane;
import Util.CL_OptionSavePane;
import Util.CL_Path;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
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

import org.xml.sax.SAXException;

/**
 * Buttons are created with this dialog passed in, and actionPerformed tells them apart by
 * comparing the event source with each button field, so a new button needs both a field and a
 * branch there.
 */
public class CL_ModifyBackupDialog extends JDialog implements CL_Constants, ActionListener
{
	private static final long serialVersionUID = -7821497888177722419L;

	/**
	 * Receives the error messages when the record cannot be read or written, and gives access to
	 * the backups dialog that is refreshed after a successful save.
	 */
	private CL_Controller m_controller = null;

	/**
	 * The two evaluation buttons start labelled "xx Ko"; they write their results into
	 * m_lblSourceSpace and m_lblFreeSpace rather than into their own labels.
	 */
	private JButton m_btnSave = null, m_btnCancel = null, m_btnSource = null, m_btnDestination = null, m_btnEvalSource = null, m_btnEvalDestination = null;
	private JButton m_btnUncrypted = null;

	private JComboBox<String> m_cboGroups = null;

	/**
	 * Both combos hold the texts "1" to "9" filled by refreshBackups, so a selected index plus one
	 * is the value stored in the record as current and total.
	 */
	private JComboBox<String> m_cboCurrent = null, m_cboTotal = null;

	private JTextField m_txtName = null, m_txtDesignation = null, m_txtSource = null, m_txtDestination = null;

	private JCheckBox  m_chkSaveOverwriteFiles = null, m_chkSaveEmptyDirectory = null, m_chkSaveSubDirectories = null, m_chkSaveExcludes = null, m_chkSaveIncludes = null;
	private JTextField  m_txtSaveExtensions = null, m_txtSaveIncludesExtensions = null;

	private JCheckBox  m_chkSaveExcludesDossier = null, m_chkSaveIncludesDossier = null;
	private JTextField  m_txtSaveExtensionsDossier = null, m_txtSaveIncludesExtensionsDossier = null;

	private JCheckBox  m_chkRestoreOverwriteFiles = null;

	/**
	 * The folder, compressed and protected radios share one ButtonGroup, so the record's
	 * compressed and protected flags can never both be true once they are read back from the form.
	 */
	private JRadioButton  m_radFolder = null, m_radCompressed = null;
	private JComboBox<String>  m_cboLevelCompression = null;

	private JRadioButton  m_radProtected = null;
	private JPasswordField  m_txtPassword = null;
	private JComboBox<String>  m_cboEncoding = null;

	/**
	 * Holds interval choices as text; the saved record receives the parsed item text, while
	 * saveParameters stores the selected index instead.
	 */
	private JComboBox<String>  m_cboMonitoring = null;
	private JCheckBox  m_chkMonitoring = null;

	/**
	 * Display only: they show the converted result of a size evaluation and start as "(0 Ko)".
	 */
	private JLabel m_lblFreeSpace = null, m_lblSourceSpace = null;

	/**
	 * Record loaded in the constructor. initialize reads every value from it, Save copies its id,
	 * time and length into the new record, and controls uses its id so the name may match the
	 * record's own name without counting as a duplicate.
	 */
	private CL_BeanBackup m_bb = null;

	/**
	 * The dialog itself, passed as the parent of the file choosers opened from actionPerformed.
	 */
	private CL_ModifyBackupDialog m_this = null;

	/**
	 * Tab order fixes the indices 0 general, 1 source, 2 destination, 3 options that the
	 * validation methods select to show the failing field.
	 */
	private JTabbedPane m_tabPane = null;
	//------------------------------------------------------------------------------------------------------------
	//---- Constructeur
	//------------------------------------------------------------------------------------------------------------
	public CL_ModifyBackupDialog(CL_Controller _controller, int _Id)
	{
		/* font */
		super.setFont(FONT_ARIAL_PLAIN_13);

		/* Title & Icone */
		setTitle(CL_Translations.translateByID(57, CL_Application.m_sLang));
		setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/" + "easybackup.gif"));

		// Being modal, a caller's setVisible(true) blocks until one of the actions below hides the
		// dialog.
		setModal(true);

		m_controller = _controller;

		m_this = this;

		try
		{
			// If the record cannot be read, the error is reported with the file name and the
			// constructor returns at once, so no panels are built and m_bb stays null.
			m_bb = CL_Backups.getById(_Id);
		}
		catch (SAXException e1)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			return;
		}
		catch (IOException e1)
		{
			m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
			return;
		}

		/* GENERAL */
		final JPanel pnl1 = new JPanel();
		pnl1.setLayout(new GridBagLayout());
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.fill = GridBagConstraints.NONE;
		c1.anchor = GridBagConstraints.WEST;
		
		// Rows up to 10 span three columns; at row 11 gridwidth drops to 1 so the current combo,
		// the "/" label and the total combo sit side by side in columns 0 to 2.
		c1.gridx = 0; c1.gridy = 0; c1.gridwidth = 3;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(53, CL_Application.m_sLang)),c1);
		c1.gridx = 0; c1.gridy = 1;
		pnl1.add(m_txtName = CL_AWT.createTextField500B20(),c1);
		c1.gridx = 0; c1.gridy = 2;
		pnl1.add(new JLabel(" "),c1);

		c1.gridx = 0; c1.gridy = 3;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(54, CL_Application.m_sLang)),c1);
		c1.gridx = 0; c1.gridy = 4;
		pnl1.add(m_txtDesignation = CL_AWT.createTextField500B20(),c1);

		c1.gridx = 0; c1.gridy = 5;
		pnl1.add(new JLabel(" "),c1);
		c1.gridx = 0; c1.gridy = 6;
		pnl1.add(new JLabel(" "),c1);
		
		c1.gridx = 0; c1.gridy = 7;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(148, CL_Application.m_sLang)),c1);
		c1.gridx = 0; c1.gridy = 8;
		pnl1.add(m_cboGroups = CL_AWT.createCombo500B20(),c1);
		// Editable so a group name that no backup uses yet can be typed in; refreshGroups only
		// offers names already stored.
		m_cboGroups.setEditable(true);
		refreshGroups();

		c1.gridx = 0; c1.gridy = 9;
		pnl1.add(new JLabel(" "),c1);
		
		c1.gridx = 0; c1.gridy = 10;
		pnl1.add(CL_AWT.createLabel400B(CL_Translations.translateByID(149, CL_Application.m_sLang)),c1);
		
		c1.gridx = 0; c1.gridy = 11; c1.gridwidth = 1;
		pnl1.add((m_cboCurrent = CL_AWT.createCombo245B20()),c1);
		c1.gridx = 1; c1.gridy = 11;
		JLabel lbl = null;
		pnl1.add(lbl = new JLabel("/"),c1);
		lbl.setFont(CL_Constants.FONT_ARIAL_BOLD_32);
		c1.gridx = 2; c1.gridy = 11;
		pnl1.add(m_cboTotal = CL_AWT.createCombo245B20(),c1);
		// Must run before initialize, which selects entries in these combos by index and would
		// fail on empty lists.
		refreshBackups();

		/* SOURCE */
		final JPanel pnl2 = new JPanel();
		pnl2.setLayout(new GridBagLayout());
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.NONE;
		c2.anchor = GridBagConstraints.WEST;
		
		c2.gridx = 0; c2.gridy = 0;
		pnl2.add(CL_AWT.createLabel400B20(CL_Translations.translateByID(47, CL_Application.m_sLang)),c2);
		c2.gridx = 1; c2.gridy = 1;
		pnl2.add(m_lblSourceSpace = CL_AWT.createLabel100("(0 Ko)"),c2);
		m_lblSourceSpace.setForeground(Color.RED);
		c2.gridx = 0; c2.gridy = 2;
		pnl2.add(m_txtSource = CL_AWT.createTextField500(),c2);
		c2.gridx = 1; c2.gridy = 2;
		pnl2.add(m_btnSource = CL_AWT.createButton100(this, CL_Translations.translateByID(22, CL_Application.m_sLang)),c2);

		c2.gridx = 0; c2.gridy = 3;
		pnl2.add(new JLabel("   "),c2);
		c2.gridx = 1; c2.gridy = 3;
		pnl2.add(m_btnEvalSource = CL_AWT.createButton100(this, "xx Ko"),c2);
		
		c2.gridx = 0; c2.gridy = 4;
		pnl2.add(new JLabel(" "),c2);
		
		final JPanel pnlSaveType = new JPanel();
		pnlSaveType.setLayout(new GridBagLayout());
		pnlSaveType.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 1, Color.BLUE));
		
		GridBagConstraints cst = new GridBagConstraints();
		cst.fill = GridBagConstraints.NONE;
		cst.anchor = GridBagConstraints.WEST;
		
		cst.gridx = 0; cst.gridy = 0;
		pnlSaveType.add(new JLabel(" "),cst);
		cst.gridx = 0; cst.gridy = 1;
		// Created selected, so the folder mode stays selected when the loaded record is neither
		// compressed nor protected.
		pnlSaveType.add(m_radFolder = CL_AWT.createRadio300(CL_Translations.translateByID(142, CL_Application.m_sLang), true),cst);
		cst.gridx = 0; cst.gridy = 2;
		pnlSaveType.add(new JLabel(" "),cst);

		final JPanel pnl22 = new JPanel();
		pnl22.setLayout(new GridBagLayout());

		GridBagConstraints c22 = new GridBagConstraints();
		c22.fill = GridBagConstraints.NONE;
		c22.anchor = GridBagConstraints.WEST;
		
		c22.gridx = 0; c22.gridy = 0;
		pnl22.add(m_radCompressed = CL_AWT.createRadio300(CL_Translations.translateByID(70, CL_Application.m_sLang), false),c22);
		c22.gridx = 1; c22.gridy = 0;
		pnl22.add(m_cboLevelCompression = CL_AWT.createCombo200(),c22);
		// Three levels in this order; the record and the defaults keep the selected index, 0 to 2,
		// not the label text.
		m_cboLevelCompression.addItem(CL_Translations.translateByID(71, CL_Application.m_sLang));
		m_cboLevelCompression.addItem(CL_Translations.translateByID(72, CL_Application.m_sLang));
		m_cboLevelCompression.addItem(CL_Translations.translateByID(73, CL_Application.m_sLang));
		c22.gridx = 2; c22.gridy = 0;
		pnlSaveType.add(new JLabel("   "),c22);
		cst.gridx = 0; cst.gridy = 3;
		pnlSaveType.add(pnl22,cst);
		cst.gridx = 0; cst.gridy = 4;
		pnlSaveType.add(new JLabel(" "),cst);

		final JPanel pnl222 = new JPanel();
		pnl222.setLayout(new GridBagLayout());

		GridBagConstraints c222 = new GridBagConstraints();
		c222.fill = GridBagConstraints.NONE;
		c222.anchor = GridBagConstraints.WEST;
		
		c222.gridx = 0; c222.gridy = 0;
		pnl222.add(m_radProtected = CL_AWT.createRadio300(CL_Translations.translateByID(104, CL_Application.m_sLang), false),c222);
		c222.gridx = 1; c222.gridy = 0;
		pnl222.add(m_cboEncoding = CL_AWT.createCombo100(),c222);
		// The record keeps the selected index, so 0, 1 and 2 correspond to these three labels in
		// this order.
		m_cboEncoding.addItem("AES 128");
		m_cboEncoding.addItem("AES 192");
		m_cboEncoding.addItem("AES 256");
		c222.gridx = 0; c222.gridy = 1;
		c222.anchor = GridBagConstraints.EAST;
		JLabel lblPwd = null;
		pnl222.add(lblPwd = CL_AWT.createLabel150(CL_Translations.translateByID(105, CL_Application.m_sLang)),c222);
		lblPwd.setForeground(Color.GRAY);
		c222.gridx = 1; c222.gridy = 1;
		c222.anchor = GridBagConstraints.WEST;
		pnl222.add(m_txtPassword = CL_AWT.createPasswordField150(),c222);
		c222.gridx = 2; c222.gridy = 1;
		// Opens the password prompt handled at the top of actionPerformed; it fills m_txtPassword
		// only with an entry of at least six characters.
		pnl222.add(m_btnUncrypted = CL_AWT.createButton20(this, "..."),c222);
		m_txtPassword.setBackground(Color.ORANGE);
		cst.gridx = 0; cst.gridy = 5;
		pnlSaveType.add(pnl222,cst);
		cst.gridx = 0; cst.gridy = 6;
		pnlSaveType.add(new JLabel(" "),cst);
		
		c2.gridx = 0; c2.gridy = 11; c2.gridwidth = 1;
		pnl2.add(pnlSaveType,c2);
		// Grouping makes the three radios exclusive. initialize sets compressed, then protected;
		// if the record had both true, protected is applied last and wins.
		ButtonGroup bg = new ButtonGroup();
		bg.add(m_radFolder);
		bg.add(m_radCompressed);
		bg.add(m_radProtected);

		c2.gridx = 0; c2.gridy = 14;
		pnl2.add(new JLabel(" "),c2);
		c2.gridx = 0; c2.gridy = 15;
		pnl2.add(CL_AWT.createLabel400B(CL_Translations.translateByID(49, CL_Application.m_sLang)),c2);
		c2.gridx = 0; c2.gridy = 16;
		pnl2.add(new JLabel(" "),c2);
		
		c2.gridx = 0; c2.gridy = 17; c2.gridwidth = 2;
		pnl2.add((m_chkSaveSubDirectories = CL_AWT.createCheckBox500(CL_Translations.translateByID(51, CL_Application.m_sLang))),c2);
		c2.gridx = 0; c2.gridy = 18; c2.gridwidth = 2;
		pnl2.add((m_chkSaveEmptyDirectory = CL_AWT.createCheckBox500(CL_Translations.translateByID(35, CL_Application.m_sLang))),c2);
		// Keeps the empty-directory and overwrite options from both being ticked: ticking one
		// clears the other, while both may be clear.
		m_chkSaveEmptyDirectory.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) 
			{
				if (m_chkSaveEmptyDirectory.isSelected())
					m_chkSaveOverwriteFiles.setSelected(false);
			}
		});
		
		c2.gridx = 0; c2.gridy = 19; c2.gridwidth = 2;
		pnl2.add((m_chkSaveOverwriteFiles = CL_AWT.createCheckBox500(CL_Translations.translateByID(34, CL_Application.m_sLang))),c2);
		// Mirror of the listener above. Because initialize sets overwrite first and
		// empty-directory second, a record with both true is shown with only empty-directory
		// ticked.
		m_chkSaveOverwriteFiles.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e) 
			{
				if (m_chkSaveOverwriteFiles.isSelected())
					m_chkSaveEmptyDirectory.setSelected(false);
			}
		});

		/* DESTINATION */
		final JPanel pnl3 = new JPanel();
		pnl3.setLayout(new GridBagLayout());
		
		GridBagConstraints c3 = new GridBagConstraints();
		c3.fill = GridBagConstraints.NONE;
		c3.anchor = GridBagConstraints.WEST;
		
		c3.gridx = 0; c3.gridy = 1;
		pnl3.add(CL_AWT.createLabel400B20(CL_Translations.translateByID(48, CL_Application.m_sLang)),c3);
		c3.gridx = 1; c3.gridy = 2;
		pnl3.add(m_lblFreeSpace = CL_AWT.createLabel100("(0 Ko)"),c3);
		m_lblFreeSpace.setForeground(Color.GREEN);
		c3.gridx = 0; c3.gridy = 3;
		pnl3.add(m_txtDestination = CL_AWT.createTextField500(),c3);
		c3.gridx = 1; c3.gridy = 3;
		pnl3.add(m_btnDestination = CL_AWT.createButton100(this, CL_Translations.translateByID(22, CL_Application.m_sLang)),c3);
		c3.gridx = 0; c3.gridy = 4;
		pnl3.add(new JLabel("   "),c3);
		c3.gridx = 1; c3.gridy = 4;
		pnl3.add(m_btnEvalDestination = CL_AWT.createButton100(this, "xx Ko"),c3);
		
		c3.gridx = 0; c3.gridy = 5;
		pnl3.add(CL_AWT.createLabel500(CL_Translations.translateByID(55, CL_Application.m_sLang)),c3);

		c3.gridx = 0; c3.gridy = 6;
		// A plain JCheckBox rather than a CL_AWT helper, so its font is set by hand just below.
		pnl3.add(m_chkRestoreOverwriteFiles = new JCheckBox(CL_Translations.translateByID(34, CL_Application.m_sLang)),c3);
		m_chkRestoreOverwriteFiles.setFont(FONT_ARIAL_BOLD_13);

		/* SAVE OPTIONS */
		final JPanel pnl4 = new JPanel();
		pnl4.setLayout(new GridBagLayout());
		GridBagConstraints c4 = new GridBagConstraints();
		c4.fill = GridBagConstraints.NONE;
		c4.anchor = GridBagConstraints.WEST;
	
		/* Save */
		c4.gridx = 0; c4.gridy = 0;
		pnl4.add(CL_AWT.createLabel400B20(CL_Translations.translateByID(49, CL_Application.m_sLang) + " (+)"),c4);

		c4.gridx = 0; c4.gridy = 1;
		pnl4.add(new JLabel("   "),c4);

		c4.gridx = 0; c4.gridy = 2;
		// Four checkbox and text pairs follow: file extensions to exclude or include, then folders
		// to exclude or include. controls rejects a ticked box whose text is empty.
		pnl4.add((m_chkSaveExcludes = CL_AWT.createCheckBox600(CL_Translations.translateByID(52, CL_Application.m_sLang))),c4);
		c4.gridx = 0; c4.gridy = 3;
		pnl4.add((m_txtSaveExtensions = CL_AWT.createTextField600()),c4);
		m_txtSaveExtensions.setBackground(Color.ORANGE);

		c4.gridx = 0; c4.gridy = 4;
		pnl4.add(new JLabel("   "),c4);

		c4.gridx = 0; c4.gridy = 5;
		pnl4.add((m_chkSaveIncludes = CL_AWT.createCheckBox600(CL_Translations.translateByID(81, CL_Application.m_sLang))),c4);
		c4.gridx = 0; c4.gridy = 6;
		pnl4.add((m_txtSaveIncludesExtensions = CL_AWT.createTextField600()),c4);
		m_txtSaveIncludesExtensions.setBackground(Color.ORANGE);

		c4.gridx = 0; c4.gridy = 7;
		pnl4.add(new JLabel("   "),c4);
		
		c4.gridx = 0; c4.gridy = 8;
		pnl4.add((m_chkSaveExcludesDossier = CL_AWT.createCheckBox600(CL_Translations.translateByID(91, CL_Application.m_sLang))),c4);
		c4.gridx = 0; c4.gridy = 9;
		pnl4.add((m_txtSaveExtensionsDossier = CL_AWT.createTextField600()),c4);
		m_txtSaveExtensionsDossier.setBackground(Color.ORANGE);

		c4.gridx = 0; c4.gridy = 10;
		pnl4.add(new JLabel("   "),c4);

		c4.gridx = 0; c4.gridy = 11;
		pnl4.add((m_chkSaveIncludesDossier = CL_AWT.createCheckBox600(CL_Translations.translateByID(92, CL_Application.m_sLang))),c4);
		c4.gridx = 0; c4.gridy = 12;
		pnl4.add((m_txtSaveIncludesExtensionsDossier = CL_AWT.createTextField600()),c4);
		m_txtSaveIncludesExtensionsDossier.setBackground(Color.ORANGE);
		
		/* Monitoring */
		c4.gridx = 0; c4.gridy = 13;
		pnl4.add(CL_AWT.createLabel400B20(CL_Translations.translateByID(155, CL_Application.m_sLang) + " (+)"),c4);

		c4.gridx = 0; c4.gridy = 14;
		pnl4.add((m_chkMonitoring = CL_AWT.createCheckBox500(CL_Translations.translateByID(156, CL_Application.m_sLang))),c4);
		// The listener may refer to m_cboMonitoring, created further down, because it only runs on
		// a later state change, after the combo exists.
		m_chkMonitoring.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent arg0)
			{
				m_cboMonitoring.setEnabled(m_chkMonitoring.isSelected());
			}
			
		});
		
		c4.gridx = 1; c4.gridy = 14;
		pnl4.add((m_cboMonitoring = CL_AWT.createCombo100()),c4);
		// Every item is numeric text, which Save relies on when it parses the selected item with
		// Integer.parseInt.
		m_cboMonitoring.addItem("0");
		m_cboMonitoring.addItem("1");
		m_cboMonitoring.addItem("2");
		m_cboMonitoring.addItem("5");
		m_cboMonitoring.addItem("10");
		m_cboMonitoring.addItem("20");
		m_cboMonitoring.addItem("30");
		m_cboMonitoring.addItem("60");

		/* Tab Panel */
		m_tabPane = new JTabbedPane();
		// Adding order gives the tab indices used by controls, controlsSource and
		// controlsDestination.
		m_tabPane.add(pnl1, CL_Translations.translateByID(42, CL_Application.m_sLang));
		m_tabPane.add(pnl2, CL_Translations.translateByID(47, CL_Application.m_sLang));
		m_tabPane.add(pnl3, CL_Translations.translateByID(48, CL_Application.m_sLang));
		m_tabPane.add(pnl4, CL_Translations.translateByID(49, CL_Application.m_sLang) + " (+)");
		getContentPane().add(m_tabPane,BorderLayout.CENTER);

		/* Button */
		final JPanel pnlButton = new JPanel();
		pnlButton.add(m_btnSave = CL_AWT.createButton120(this, CL_Translations.translateByID(8, CL_Application.m_sLang)));
		pnlButton.add(m_btnCancel = CL_AWT.createButton120(this, CL_Translations.translateByID(7, CL_Application.m_sLang)));
		getContentPane().add(pnlButton, BorderLayout.SOUTH);

		// initialize needs every widget and m_bb to exist, so it comes after all panels are built;
		// the dialog is packed and left hidden for the caller to show.
		initialize();
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		setVisible(false);
	}
	/**
	* Permet de sauvegarder les valeurs par défaut
	*/
	private void saveParameters()
	{
		/* General */
		CL_Parameters.set("DEFAULTDESTINATION", m_txtDestination.getText());
		
		// Each form value is stored under a DEFAULT key as text: checkboxes and radios become
		// "true" or "false", combos their selected index, text fields their content unchanged.
		CL_Parameters.set("DEFAULTSAVEOVERWRITEFILES", "" + m_chkSaveOverwriteFiles.isSelected());
		CL_Parameters.set("DEFAULTSAVEEMPTYDIRECTORY", "" + m_chkSaveEmptyDirectory.isSelected());
		CL_Parameters.set("DEFAULTSAVESUBDIRECTORIES", "" + m_chkSaveSubDirectories.isSelected());
		
		CL_Parameters.set("DEFAULTSAVEEXCLUDES", "" + m_chkSaveExcludes.isSelected());
		CL_Parameters.set("DEFAULTSAVEEXTENSIONS", m_txtSaveExtensions.getText());
		
		CL_Parameters.set("DEFAULTSAVEINCLUDES", "" + m_chkSaveIncludes.isSelected());
		CL_Parameters.set("DEFAULTSAVEINCLUDESEXTENSIONS", m_txtSaveIncludesExtensions.getText());

		CL_Parameters.set("DEFAULTSAVEEXCLUDESDOSSIER", "" + m_chkSaveExcludesDossier.isSelected());
		CL_Parameters.set("DEFAULTSAVEEXTENSIONSDOSSIER", m_txtSaveExtensionsDossier.getText());
		
		CL_Parameters.set("DEFAULTSAVEINCLUDESDOSSIER", "" + m_chkSaveIncludesDossier.isSelected());
		CL_Parameters.set("DEFAULTSAVEINCLUDESEXTENSIONSDOSSIER", m_txtSaveIncludesExtensionsDossier.getText());
		
		CL_Parameters.set("DEFAULTRESTOREOVERWRITEFILES", "" + m_chkRestoreOverwriteFiles.isSelected());
		
		/* Save Type */
		CL_Parameters.set("DEFAULTCOMPRESSED", "" + m_radCompressed.isSelected());
		CL_Parameters.set("DEFAULTLEVELCOMPRESSION", "" + m_cboLevelCompression.getSelectedIndex());
		CL_Parameters.set("DEFAULTPROTECTED", "" + m_radProtected.isSelected());
		CL_Parameters.set("DEFAULTENCODING", "" + m_cboEncoding.getSelectedIndex());
		// The password is passed through CL_Crypto.cr with the argument 27 before it is stored,
		// whereas Save hands the record the field text directly.
		CL_Parameters.set("DEFAULTPASSWORD", CL_Crypto.cr(new String(m_txtPassword.getPassword()), 27));

		/* Monitoring */
		CL_Parameters.set("DEFAULTMONITORING", "" + m_chkMonitoring.isSelected());
		// The index, not the item text, is stored: choosing "10" saves "4", because the items are
		// 0, 1, 2, 5, 10, ...
		CL_Parameters.set("DEFAULTMONITORINGTIME", "" + m_cboMonitoring.getSelectedIndex());
	}
	/**
	* Contrôles du formulaire
	* @return OK
	*/
	public boolean controls()
	{
		// Checks every tab, marking each failing field red; it does not stop at the first failure,
		// so all problems show at once.
		boolean bOK = true;

		/* Contrôles */
		m_tabPane.setSelectedIndex(0);
		// Colours from an earlier attempt are reset first, so only fields that fail this time turn
		// red.
		m_txtName.setBackground(Color.WHITE);
		m_txtDesignation.setBackground(Color.WHITE);
		m_txtSource.setBackground(Color.WHITE);
		m_txtDestination.setBackground(Color.WHITE);
		m_cboGroups.setForeground(Color.BLACK);
		m_cboCurrent.setForeground(Color.BLACK);
		m_cboTotal.setForeground(Color.BLACK);
		m_txtPassword.setBackground(Color.ORANGE);
		m_txtSaveExtensions.setBackground(Color.ORANGE);
		m_txtSaveExtensionsDossier.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensions.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensionsDossier.setBackground(Color.ORANGE);

		if (m_txtName.getText().equals(""))
		{
			m_txtName.setBackground(Color.RED);
			bOK = false;
		}
		else
		{
			/* Vérifie que le nom est correct */
			try
			{
				// Probes the name as a file name by creating a .tmp file of that name in the Temp
				// folder and deleting it again. A name the file system rejects throws and lands in
				// the catch below; if the file already exists createNewFile returns false without
				// throwing, and the name is accepted.
				if (new File(CL_Path.getDefault() +"Temp/"+m_txtName.getText()+".tmp").createNewFile())
					new File(CL_Path.getDefault() +"Temp/"+m_txtName.getText()+".tmp").delete();
				
				/* Vérifie que le nom n'existe pas déjà */
				ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
				for (int i=0; i<al.size(); i++)
				{
					// A name equal to another backup's name is refused; comparing ids lets the
					// edited record keep its own name.
					if (al.get(i).getName().equals(m_txtName.getText()) &&
						al.get(i).getId() != m_bb.getId())
					{
						m_txtName.setBackground(Color.RED);
						bOK = false;
					}
				}
			}
			catch (Exception e)
			{
				m_txtName.setBackground(Color.RED);
				bOK = false;
			}
		}
		
		// An empty group text is refused, and the first existing group is selected to replace it.
		if (m_cboGroups.getSelectedItem().toString().equals(""))
		{
			m_tabPane.setSelectedIndex(0);
			m_cboGroups.setSelectedIndex(0);
			m_cboGroups.setForeground(Color.RED);
			bOK = false;
		}
		
		// Compares indices, which equal the values minus one: current 5 with total 3 gives 4 > 2
		// and fails, while equal values pass.
		if (m_cboCurrent.getSelectedIndex() > m_cboTotal.getSelectedIndex())
		{
			m_tabPane.setSelectedIndex(0);
			m_cboCurrent.setForeground(Color.RED);
			m_cboTotal.setForeground(Color.RED);
			bOK = false;
		}
		
		/* Source */
		if (m_txtSource.getText().equals(""))
		{
			m_txtSource.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(1);
			bOK = false;
		}
		else
		{
			// The source path must already exist; unlike the destination, it is never created.
			if (!new File(m_txtSource.getText()).exists())
			{
				m_txtSource.setBackground(Color.RED);
				m_tabPane.setSelectedIndex(1);
				bOK = false;
			}
		}
		
		// A protected backup needs a password of at least six characters; for the other modes the
		// field is not checked.
		if (m_radProtected.isSelected() && new String(m_txtPassword.getPassword()).length() < 6)
		{
			bOK = false;
			m_tabPane.setSelectedIndex(1);
			m_txtPassword.setBackground(Color.RED);
		}
		
		/* Destination */
		if (m_txtDestination.getText().equals(""))
		{
			m_txtDestination.setBackground(Color.RED);
			bOK = false;
			m_tabPane.setSelectedIndex(2);
		}
		else 
		{
			// A missing destination is offered for creation. showConfirmDialog returns 0 for Yes;
			// mkdirs is then tried and the path checked again, so a failed creation still marks
			// the field.
			if (!new File(m_txtDestination.getText()).exists())
			{
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(31, CL_Application.m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0)
				{
					/* Création du répertoire de destination */
					new File(m_txtDestination.getText()).mkdirs();
					if (!new File(m_txtDestination.getText()).exists())
					{
						m_txtDestination.setBackground(Color.RED);
						bOK = false;
						m_tabPane.setSelectedIndex(2);
					}
				}
				else
				{
					m_txtDestination.setBackground(Color.RED);
					bOK = false;
					m_tabPane.setSelectedIndex(2);
				}
			}
		}
		
		/* Divers */
		if (m_chkSaveExcludes.isSelected() && m_txtSaveExtensions.getText().equals(""))
		{
			// Each of the four option lists must be non-empty while its checkbox is ticked; an
			// empty list with the box clear is accepted.
			m_txtSaveExtensions.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		if (m_chkSaveExcludesDossier.isSelected() && m_txtSaveExtensionsDossier.getText().equals(""))
		{
			m_txtSaveExtensionsDossier.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}

		if (m_chkSaveIncludes.isSelected() && m_txtSaveIncludesExtensions.getText().equals(""))
		{
			m_txtSaveIncludesExtensions.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		if (m_chkSaveIncludesDossier.isSelected() && m_txtSaveIncludesExtensionsDossier.getText().equals(""))
		{
			m_txtSaveIncludesExtensionsDossier.setBackground(Color.RED);
			m_tabPane.setSelectedIndex(3);
			bOK = false;
		}
		
		// Each failing check selects its own tab, so the last failure decides the one left
		// visible: an empty source and an empty destination end on tab 2. Only when all checks
		// pass does the dialog go back to tab 0.
		if (bOK)
			m_tabPane.setSelectedIndex(0);
		
		return bOK;
	}	
	/**
	* Controle si le source est correct
	* @return Si le source est correct
	*/
	public boolean controlsSource()
	{
		// Source part of controls, run before evaluating the source size. A short password of a
		// protected backup only turns red here and does not change the result, so the evaluation
		// still runs.
		boolean bOK = true;

		m_txtSource.setBackground(Color.WHITE);
		m_txtPassword.setBackground(Color.ORANGE);
		
		if (m_txtSource.getText().equals(""))
		{
			m_tabPane.setSelectedIndex(1);
			m_txtSource.setBackground(Color.RED);
			bOK = false;
		}
		else
		{
			if (!new File(m_txtSource.getText()).exists())
			{
				m_tabPane.setSelectedIndex(1);
				m_txtSource.setBackground(Color.RED);
				bOK = false;
			}
		}
		if (m_radProtected.isSelected() && new String(m_txtPassword.getPassword()).length() < 6)
		{
			m_txtPassword.setBackground(Color.RED);
		}

		return bOK;
	}
	/**
	* Controle le destination
	* @return OK
	*/
	public boolean controlsDestination()
	{
		// Same destination check as in controls, including the offer to create a missing folder,
		// run before reading the free space.
		boolean bOK = true;

		m_txtDestination.setBackground(Color.WHITE);
		
		/* Destination */
		if (m_txtDestination.getText().equals(""))
		{
			m_tabPane.setSelectedIndex(2);
			m_txtDestination.setBackground(Color.RED);
			bOK = false;
		}
		else 
		{
			if (!new File(m_txtDestination.getText()).exists())
			{
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(CL_Translations.translateByID(31, CL_Application.m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0)
				{
					/* Création du répertoire de destination */
					new File(m_txtDestination.getText()).mkdirs();
					if (!new File(m_txtDestination.getText()).exists())
					{
						m_txtDestination.setBackground(Color.RED);
						m_tabPane.setSelectedIndex(2);
						bOK = false;
					}
				}
				else
				{
					m_txtDestination.setBackground(Color.RED);
					m_tabPane.setSelectedIndex(2);
					bOK = false;
				}
			}
		}
		
		return bOK;
	}
	//------------------------------------------------------------------------------------------------------------
	//---- Actions
	//------------------------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		/* Crypted password */
		if (e.getSource() == m_btnUncrypted)
		{
			// Prompts until the user cancels (null) or enters at least six characters; a shorter
			// entry simply reopens the prompt.
			String sUncrypted = null;
			boolean bRetry = true;
			while(bRetry)
			{
				sUncrypted = CL_OptionPane.showInputDialog((JFrame)null,"EasyBackup",(Object)CL_Translations.translateByID(105, CL_Application.m_sLang), "", 12);
				if (sUncrypted == null)
					bRetry = false;
				if (sUncrypted != null)
					if (sUncrypted.length() >= 6)
						bRetry = false;
			}
			// On cancel the current password is kept unchanged.
			if (sUncrypted != null)
				m_txtPassword.setText(sUncrypted);
			return;
		}
		
		if (e.getSource() == m_btnCancel)
		{
			// Hides without saving; the record in storage stays as it was.
			setVisible(false);
		}		
		else if (e.getSource() == m_btnSource)
		{
			// The chooser opens at the current source text and accepts a file or a directory; a
			// null result on cancel leaves the field unchanged.
			File dir = CL_OptionOpenPane.showOpenDialogFileOrDirectory(m_this,
					new JFileChooser(),
					CL_Translations.translateByID(47, CL_Application.m_sLang),
					CL_Translations.translateByID(21, CL_Application.m_sLang),
					new File(m_txtSource.getText()));
			if (dir != null)
				m_txtSource.setText(dir.getPath());				
		}
		else if (e.getSource() == m_btnDestination)
		{
			// Directory chooser starting at the current destination; cancel keeps the existing
			// text.
			File dir = CL_OptionSavePane.showSaveDialogDirectory(m_this,
					new JFileChooser(),
					CL_Translations.translateByID(48, CL_Application.m_sLang),
					CL_Translations.translateByID(21, CL_Application.m_sLang),
					new File(m_txtDestination.getText()));
			if (dir != null)
				m_txtDestination.setText(dir.getPath());				
		}
		
		/* Evaluation de la taille */
		else if (e.getSource() == m_btnEvalSource)
		{
			// Evaluates the source size with the same include and exclude settings the backup
			// uses, so changing those options changes the figure.
			if (controlsSource())
			{
				m_lblSourceSpace.setText("(" + convert(CL_EvalDirectorySize1.evalSize(
						new File(m_txtSource.getText()),
						m_chkSaveExcludes.isSelected(),
						m_txtSaveExtensions.getText(),
						m_chkSaveIncludes.isSelected(),
						m_txtSaveIncludesExtensions.getText(),
						m_chkSaveExcludesDossier.isSelected(),
						m_txtSaveExtensionsDossier.getText(),
						m_chkSaveIncludesDossier.isSelected(),
						m_txtSaveIncludesExtensionsDossier.getText()
						) + "") + ")");
			}
		}
		
		/* Evaluation du disque destination */
		else if (e.getSource() == m_btnEvalDestination)
		{
			// getFreeSpace gives the bytes free on the partition holding the destination;
			// controlsDestination first makes sure the folder exists, creating it if the user
			// agrees.
			if (controlsDestination())
				m_lblFreeSpace.setText("(" + convert(new File(m_txtDestination.getText()).getFreeSpace() + "") + ")");
		}

		/* Sauvegarde */
		else if (e.getSource() == m_btnSave)
		{
			// Runs before controls, so the current form is stored as defaults even when validation
			// then fails and the dialog stays open.
			saveParameters();
			if (controls())
			{
				// A new bean is filled instead of m_bb, taking the id so updateRecord replaces the
				// stored record with that id.
				CL_BeanBackup bb = new CL_BeanBackup();

				bb.setId(m_bb.getId());
				
				bb.setName(m_txtName.getText());
				bb.setDesignation(m_txtDesignation.getText());
				bb.setSource(m_txtSource.getText());
				bb.setDestination(m_txtDestination.getText());

				// Time and length are carried over unchanged, as the form has no fields for them.
				bb.setTime(m_bb.getTime());
				bb.setLength(m_bb.getLength());
				
				// Converts the 0-based combo indices back to values 1 to 9.
				bb.setCurrent(m_cboCurrent.getSelectedIndex()+1);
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

				// Both flags are forced to true on every save, whatever the loaded record held.
				bb.setDeleteEmptyDirectories(true);
				bb.setDeleteOldFiles(true);
				
				bb.setCompressed(m_radCompressed.isSelected());
				bb.setLevelCompression(m_cboLevelCompression.getSelectedIndex());
				bb.setProtected(m_radProtected.isSelected());
				bb.setPassword(new String(m_txtPassword.getPassword()));
				bb.setEncoding(m_cboEncoding.getSelectedIndex());

				// Saving resets the status of the last save, replace and restore runs to "0" with
				// an empty date.
				bb.setSaveFailLastExecution("0");
				bb.setSaveDateLastExecution("");
				bb.setReplaceFailLastExecution("0");
				bb.setReplaceDateLastExecution("");
				bb.setRestoreFailLastExecution("0");
				bb.setRestoreDateLastExecution("");
				
				bb.setCompressionExtension(".zip");
				
				bb.setGroup(m_cboGroups.getSelectedItem().toString());
				
				bb.setIsMonitoring(m_chkMonitoring.isSelected());
				// Safe to parse because every monitoring item is numeric text; a disabled combo
				// still supplies its selected value.
				bb.setMonitoringTime(Integer.parseInt(m_cboMonitoring.getSelectedItem().toString()));

				try
				{
					/* Mise à jour de la sauvegarde */
					CL_Backups.updateRecord(bb);
				}
				catch (SAXException e1)
				{
					// On a storage error the message is shown and the method returns with the
					// dialog still open, so the entered values are not lost.
					m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
					return;
				}
				catch (IOException e1)
				{
					m_controller.setMessageError(CL_Translations.translateByID(56, CL_Application.m_sLang) + "BACKUPS.XML");
					return;
				}
				// After a successful update the backups dialog reloads its group list and rows, so
				// a newly typed group appears there.
				m_controller.getBackupsDlg().refreshGroups();
				m_controller.getBackupsDlg().displayAll();
				
				/* Close */
				setVisible(false);
			}
		}
	}
	//------------------------------------------------------------------------------------------------------------
	//---- Procedures et fonctions
	//------------------------------------------------------------------------------------------------------------
	/**
	* Initialisation du formulaire
	*/
	public void initialize()
	{
		// Restores the resting colours (white, orange for the option lists) before the record's
		// values are loaded.
		m_txtName.setBackground(Color.WHITE);
		m_txtDesignation.setBackground(Color.WHITE);
		m_cboGroups.setBackground(Color.WHITE);
		m_txtSource.setBackground(Color.WHITE);
		m_txtDestination.setBackground(Color.WHITE);
		m_txtSaveExtensions.setBackground(Color.ORANGE);
		m_txtSaveExtensionsDossier.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensions.setBackground(Color.ORANGE);
		m_txtSaveIncludesExtensionsDossier.setBackground(Color.ORANGE);

		/* General */
		m_txtName.setText(m_bb.getName());
		m_txtDesignation.setText(m_bb.getDesignation());
		m_txtSource.setText(m_bb.getSource());
		m_txtDestination.setText(m_bb.getDestination());
		
		// Stored values 1 to 9 map to indices 0 to 8. A stored 0 gives -1, which clears the
		// selection; a value above 9 makes setSelectedIndex throw.
		m_cboCurrent.setSelectedIndex(m_bb.getCurrent()-1);
		m_cboTotal.setSelectedIndex(m_bb.getTotal()-1);
		
		/* Save Options */
		m_chkSaveOverwriteFiles.setSelected(m_bb.getSaveOverwriteFiles());
		// Applied after overwrite; if both were true, the listener clears overwrite, so the form
		// may differ from the stored record.
		m_chkSaveEmptyDirectory.setSelected(m_bb.getSaveEmptyDirectory());
		m_chkSaveSubDirectories.setSelected(m_bb.getSaveSubDirectories());
		
		m_chkSaveExcludes.setSelected(m_bb.getSaveExcludes());
		m_txtSaveExtensions.setText(m_bb.getSaveExtensions());
		
		m_chkSaveIncludes.setSelected(m_bb.getSaveIncludes());
		m_txtSaveIncludesExtensions.setText(m_bb.getSaveIncludesExtensions());
		
		m_chkSaveExcludesDossier.setSelected(m_bb.getSaveExcludesDossier());
		m_txtSaveExtensionsDossier.setText(m_bb.getSaveExtensionsDossier());
		
		m_chkSaveIncludesDossier.setSelected(m_bb.getSaveIncludesDossier());
		m_txtSaveIncludesExtensionsDossier.setText(m_bb.getSaveIncludesExtensionsDossier());
		
		m_chkRestoreOverwriteFiles.setSelected(m_bb.getRestoreOverwriteFiles());

		/* Save Type */
		m_radCompressed.setSelected(m_bb.getCompressed());
		// Indices must lie within the three entries; setSelectedIndex throws for anything outside
		// -1 to 2.
		m_cboLevelCompression.setSelectedIndex(m_bb.getLevelCompression());
		m_radProtected.setSelected(m_bb.getProtected());
		m_cboEncoding.setSelectedIndex(m_bb.getEncoding());
		m_txtPassword.setText(m_bb.getPassword());
		
		/* Groupe */
		m_cboGroups.setSelectedItem(m_bb.getGroup());
		
		/* Monitoring */
		m_chkMonitoring.setSelected(m_bb.isMonitoring());
		// Set explicitly because setSelected does not fire the item listener when the state is
		// unchanged, and a false flag on an already clear box would leave the combo's enabled
		// state untouched.
		m_cboMonitoring.setEnabled(m_bb.isMonitoring());
		// The time is looked up as text among the items; on this non-editable combo a value not in
		// the list leaves the current selection in place.
		m_cboMonitoring.setSelectedItem(m_bb.getMonitoringTime()+"");
	}	
	/**
	* Rafraichi les groupes disponibles
	*/
	public void refreshGroups()
	{
		// Rebuilds the list from the distinct group names of all stored backups; the existing
		// entries are dropped first so repeated calls do not duplicate them.
		m_cboGroups.removeAllItems();
		ArrayList<String> alGroups = CL_Backups.selectAllDistinctGroups();
		for (int i=0; i<alGroups.size(); i++)
			m_cboGroups.addItem(alGroups.get(i));
	}
	/**
	* Rafraichit le nombre de backups possibles
	*/
	public void refreshBackups()
	{
		// Both combos get the values 1 to 9 in order, so index equals value minus one everywhere
		// these combos are read or set.
		m_cboTotal.removeAllItems();
		for (int i=1; i<=9; i++)
			m_cboTotal.addItem((i)+"");

		m_cboCurrent.removeAllItems();
		for (int i=1; i<=9; i++)
			m_cboCurrent.addItem((i)+"");
	}
	//------------------------------------------------------------------------------------------------------------
	//---- Conversion Fonctions
	//------------------------------------------------------------------------------------------------------------
	/**
	* Conversion size en Ko, Mo, Go ...
	* @param _sValue Valeur à convertir
	* @return Valeur convertie
	*/
	private String convert(String _sValue)
	{
		// Decimal units (1000, not 1024), with thresholds checked from largest down. 2500000 goes
		// to the Mo branch, 2.5 is returned by dec unchanged, giving "2.5 Mo"; 1234567 gives
		// 1.234567, cut by dec to "1.23 Mo". Values from 1 to 1001 print the float itself, as
		// "500.0 o"; zero or less gives "0 o".
		float f = Long.parseLong(_sValue);
		if (f > 1000000000)
			return dec(f / 1000000000f) + " Go";
		else if (f > 1000001)
			return dec(f / 1000000f) + " Mo";
		else if (f > 1001)
			return dec(f / 1000f) + " Ko";
		else if (f > 0)
			return f + " o";
		else
			return "0 o";
	}
	/**
	* Permet d'afficher une valeur à plat
	* @param _s Valeur à convertir
	* @return Valeur convertie
	*/	
	private String dec(float _s)
	{
		// Truncates rather than rounds to at most two decimals: "1.239" becomes "1.23", while
		// "2.5" has fewer digits after the point and is returned as is.
		String s = _s + "";
		if (s.indexOf(".") > 0)
			if (s.substring(s.indexOf(".")).length() > 2)
				return s.substring(0, s.indexOf(".") +3);
			else
				return s;
		else
			return s;
	}
}
