/*
 * Builds a Swing dialog that lists the backups of the group picked in a combo box, with their last
 * save, replace and restore outcomes shown as colored dates and icons, plus a tab of log entries.
 * Rows come from CL_Backups into al, and m_iDatas maps each row to a backup id. Renderers and menu
 * handlers index both by row number, so displayAll must run after any change to the stored
 * backups. A right click sets up the popup menu for the clicked state, and actionPerformed turns
 * each item into a store update, a dialog or a background thread.
 */
package Backups;

import static Application.CL_Application.m_sLang;
import static Application.Model.CL_Translations.translateByID;
import static Util.CL_AWT.createButton200;
import static Util.CL_AWT.createButton300;
import static Util.CL_AWT.createCheckBox700B;
import static Util.CL_AWT.createCombo500B20;
import static Util.CL_AWT.createLabel700B;
import static Util.CL_AWT.createLabel800M20;
import static Util.CL_AWT.createMenu;
import static Util.CL_AWT.createMenuItem;
import static Util.CL_Array.arrayExpand;
import static Util.CL_Octet.conv60;
import static Util.CL_Octet.convert;
import static Util.CL_Path.getDefault;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Backups;
import Application.Model.CL_Logs;
import Application.Model.CL_Parameters;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileDelete1;

import Licence.CL_RegistryUser;

import Logs.CL_LogSave;

import Restore.CL_Restore;
import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_Save;
import Save.CL_SaveBackup1;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_OptionPane;
import Util.CL_OptionSavePane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.xml.sax.SAXException;

/**
 * The dialog is its own ActionListener, so every menu item and button created with this as
 * listener reports to actionPerformed. That method tells them apart only by comparing the event
 * source with the fields below, so a new item needs both a field and a branch there.
 */
public class CL_BackupsDialog extends JDialog implements CL_Constants, ActionListener {

	private static final long			serialVersionUID		= -7766979574375537608L;
	// Composants & objets
	private CL_Controller				m_controller			= null;
	/**
	 * Holds the dialog itself so it can be passed as the parent of the folder chooser and the
	 * error box opened from actionPerformed.
	 */
	private CL_BackupsDialog			m_this					= null;
	private JButton						m_btnSaveClose			= null;
	private JButton						m_btnDeleteAllLogs		= null;
	/**
	 * The selected group name drives every query here: displayAll, the status checks and all
	 * group-wide save, replace and restore threads read getSelectedItem(). It must therefore hold
	 * an item whenever they run.
	 */
	private JComboBox<String>			m_cboGroups				= null;
	private JScrollPane					m_scrBackup				= null;
	private JTable						m_BackupTable			= null;
	private DefaultTableModel			m_BackupModel			= null;
	private JScrollPane					m_scrLog				= null;
	private JTable						m_LogTable				= null;
	private DefaultTableModel			m_LogModel				= null;
	/**
	 * Built once in the constructor. setMenusEnabled resets its enabled states and rebuilds the
	 * restore and delete submenus on each right click over a row.
	 */
	private JPopupMenu					m_PopupMenu				= null;
	private JMenuItem					m_mnuSaveAddBackup		= null;
	private JMenuItem					m_mnuSaveModifyBackup	= null;
	private JMenuItem					m_mnuSaveDeleteBackup	= null;
	private JMenuItem					m_mnuSave				= null;
	private JMenuItem					m_mnuForce				= null;
	private JMenuItem					m_mnuSaveSelected		= null;
	private JMenuItem					m_mnuSaveAll			= null;
	private JMenuItem					m_mnuReplace			= null;
	private JMenuItem					m_mnuReplaceSelected	= null;
	private JMenuItem					m_mnuReplaceAll			= null;
	private JMenuItem					m_mnuSaveAllException	= null;
	private JMenu						m_mnuRestore			= null;
	/**
	 * Nine slots, one for each explicit restore branch in actionPerformed. setMenusEnabled
	 * replaces the array on every right click over a selected row. Until then the slots are null,
	 * so comparing an event source with them simply never matches.
	 */
	private JMenuItem[]					m_mnuRestoreN			= new JMenuItem[9];
	private JMenuItem					m_mnuRestoreLast		= null;
	private JMenuItem					m_mnuRestoreSelected	= null;
	private JMenuItem					m_mnuRestoreAll			= null;
	private JMenuItem					m_mnuDuplicate			= null;
	private JMenuItem					m_mnuBrowse				= null;
	private JMenu						m_mnuDelete				= null;
	/**
	 * Same layout as m_mnuRestoreN, for the delete submenu; slot k deletes version k+1.
	 */
	private JMenuItem[]					m_mnuDeleteN			= new JMenuItem[9];
	private JMenuItem					m_mnuDeleteLast			= null;
	private JCheckBox					m_chkDisplayAfter		= null;
	private JCheckBox					m_chkViewProgress		= null;
	private JCheckBox					m_chkViewNotifications	= null;
	private JCheckBox					m_chkRecallSave			= null;
	private JSpinner					m_spiRecallSave			= null;
	private JCheckBox					m_chkRecallReplace		= null;
	private JSpinner					m_spiRecallReplace		= null;
	private JSpinner					m_spiThreads			= null;
	/**
	 * Set while restoreParameters pushes stored values into the controls. It tells saveParameters
	 * to do nothing, because each of those pushes fires a change listener.
	 */
	private boolean						m_isRestoringParameters	= false;
	private JLabel						m_lblImage				= null;
	/**
	 * Row counter used only while displayAll fills the backup table; once the loop ends it equals
	 * the number of rows.
	 */
	private int							m_intLine				= 0;
	/**
	 * Backup id for each table row, in the same order as al. The double click, the menu handlers
	 * and the checkbox renderer all turn a row index into a stored backup through this array.
	 */
	private int[]						m_iDatas				= null;
	/**
	 * Twelve headers, shared by both tables, matching the twelve cells filled per row: checkbox,
	 * name, type icon, current/total, time, size, and then a date and a status icon for save,
	 * replace and restore. Icon columns get an empty header or "---".
	 */
	private String[]					m_strColumns			= {
			"X",
			translateByID(42, m_sLang), "", "",
			translateByID(43, m_sLang),
			translateByID(44, m_sLang),
			translateByID(59, m_sLang), "---",
			translateByID(83, m_sLang), "---",
			translateByID(60, m_sLang), "---" };
	/**
	 * Global status images shown in m_lblImage. MyCheckBoxRenderer picks one of the first three
	 * after each checkbox paint, and the neutral one is used when there are no rows.
	 */
	private final Icon					okImg					= new ImageIcon(Toolkit.getDefaultToolkit().getImage(getDefault() + "Images/ok.gif"));
	private final Icon					problemImg				= new ImageIcon(Toolkit.getDefaultToolkit().getImage(getDefault() + "Images/problem.gif"));
	private final Icon					notokImg				= new ImageIcon(Toolkit.getDefaultToolkit().getImage(getDefault() + "Images/notok.gif"));
	private final Icon					noiconImg				= new ImageIcon(Toolkit.getDefaultToolkit().getImage(getDefault() + "Images/noicon.gif"));
	/**
	 * Rows of the backup table for the current group. displayAll reassigns it, and so do
	 * isCompleteOK and isCompleteNotOK, using the same group query. Renderers reading al.get(row)
	 * therefore rely on that query returning rows in the same order every time.
	 */
	private ArrayList<CL_BeanBackup>	al;
	/**
	 * Rows of the log table. AttributiveCellRenderer2 reads it by row index, so it must be
	 * replaced together with the log model, as displayLogsAll does.
	 */
	private ArrayList<CL_BeanBackup>	alLogs;

	/**
	 * Builds the popup menu, the backup tab with its options, the log tab and the close button,
	 * then packs and centers the dialog while keeping it hidden. Stored options are applied before
	 * the first displayAll, so the reminder highlighting is painted with the saved settings.
	 */
	public CL_BackupsDialog(CL_Controller controller) {
		// Initialization
		super();
		setFont(FONT_ARIAL_PLAIN_13);
		setTitle(translateByID(50, m_sLang));
		setIconImage(Toolkit.getDefaultToolkit().getImage(getDefault() + "Images/easybackup.gif"));
		m_controller = controller;
		m_this = this;

		// Création du mini menu (menu caché en utilisant le bouton droit de la souris)
		m_PopupMenu = new JPopupMenu();
		// The popup shows items in the order they are added here. Each item gets this dialog as
		// listener through createMenuItem.
		m_PopupMenu.add(m_mnuDuplicate = createMenuItem(this, translateByID(101, m_sLang)));
		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_mnuSaveAddBackup = createMenuItem(this, translateByID(46, m_sLang)));
		m_PopupMenu.add(m_mnuSaveModifyBackup = createMenuItem(this, translateByID(57, m_sLang)));
		m_PopupMenu.add(m_mnuSaveDeleteBackup = createMenuItem(this, translateByID(58, m_sLang)));
		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_mnuBrowse = createMenuItem(this, translateByID(22, m_sLang) + "..."));
		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_mnuSave = createMenuItem(this, translateByID(4, m_sLang)));
		m_PopupMenu.add(m_mnuForce = createMenuItem(this, translateByID(110, m_sLang)));
		m_PopupMenu.add(m_mnuSaveSelected = createMenuItem(this, translateByID(4, m_sLang) + " (X)"));
		m_PopupMenu.add(m_mnuSaveAll = createMenuItem(this, translateByID(39, m_sLang)));
		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_mnuReplace = createMenuItem(this, translateByID(122, m_sLang)));
		m_PopupMenu.add(m_mnuReplaceSelected = createMenuItem(this, translateByID(122, m_sLang) + " (X)"));
		m_PopupMenu.add(m_mnuReplaceAll = createMenuItem(this, translateByID(124, m_sLang)));
		m_PopupMenu.addSeparator();
		// The label shows the remembered exception folder shortened by cut to 40 characters plus
		// "...". The exception branch of actionPerformed sets the same text again after a new
		// folder is chosen.
		m_PopupMenu.add(m_mnuSaveAllException = createMenuItem(this, translateByID(4, m_sLang) + " (X)** (" + cut(CL_Parameters.get("DIRECTORYEXCEPTION")) + ")"));
		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_mnuRestore = createMenu(translateByID(40, m_sLang)));
		m_PopupMenu.add(m_mnuRestoreSelected = createMenuItem(this, translateByID(40, m_sLang) + " (X)"));
		m_PopupMenu.add(m_mnuRestoreAll = createMenuItem(this, translateByID(41, m_sLang)));
		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_mnuDelete = createMenu(translateByID(151, m_sLang)));
		m_mnuDuplicate.setIcon(new ImageIcon(getDefault() + "images/duplicate.png"));
		m_mnuSaveAddBackup.setIcon(new ImageIcon(getDefault() + "images/backup_add.png"));
		m_mnuSaveModifyBackup.setIcon(new ImageIcon(getDefault() + "images/backup_modify.png"));
		m_mnuSaveDeleteBackup.setIcon(new ImageIcon(getDefault() + "images/backup_delete.png"));
		m_mnuBrowse.setIcon(new ImageIcon(getDefault() + "images/browse.png"));
		m_mnuSave.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuSaveSelected.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuSaveAll.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuForce.setIcon(new ImageIcon(getDefault() + "images/attention.png"));
		m_mnuReplace.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuReplaceSelected.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuReplaceAll.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuSaveAllException.setIcon(new ImageIcon(getDefault() + "images/save.png"));
		m_mnuRestore.setIcon(new ImageIcon(getDefault() + "images/restore.png"));
		m_mnuRestoreSelected.setIcon(new ImageIcon(getDefault() + "images/restore.png"));
		m_mnuRestoreAll.setIcon(new ImageIcon(getDefault() + "images/restore.png"));
		m_mnuDelete.setIcon(new ImageIcon(getDefault() + "images/delete.png"));

		// Initialisation du tableau des sauvegardes
		m_BackupModel = new myTableModel();
		m_BackupTable = new JTable(m_BackupModel);
		m_BackupTable.setRowHeight(36);
		m_BackupTable.setShowGrid(false);
		// Single selection is required, because every per-backup action and both submenus read
		// only getSelectedRow().
		m_BackupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_BackupTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_BackupTable.setFont(FONT_ARIAL_BOLD_13);
		m_BackupTable.addMouseListener(new MouseListener() {

			// Point of the last mouse press. The popup is placed here, so it opens where the
			// button went down rather than where it was released.
			private Point	m_pntStart	= null;

			public void mouseClicked(MouseEvent e) {
				// A double click opens the modify dialog for the backup id of that row. A click
				// below the last row gives rowAtPoint -1 and is ignored.
				if (e.getClickCount() == 2) {
					JTable aTable = (JTable) e.getSource();
					int iRow = aTable.rowAtPoint(e.getPoint());
					if (iRow >= 0) {
						// ModifyBackup
						CL_ModifyBackupDialog dlgModifyBackup = new CL_ModifyBackupDialog(m_controller, m_iDatas[iRow]);
						dlgModifyBackup.setVisible(true);
					}
				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				m_pntStart = e.getPoint();
			}

			public void mouseReleased(MouseEvent e) {
				// X11 reports the popup trigger on the press, not the release
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
					// A right button release opens the menu whatever isPopupTrigger reports. Over
					// a row, items are enabled from the current selection first. Over empty space,
					// the menu keeps the enabled states from its previous showing.
					JTable aTable = (JTable) e.getSource();
					int iRow = aTable.rowAtPoint(e.getPoint());
					if (iRow >= 0) {
						// La ligne étant sélectionnée AVEC clic droit, la sélectionné avec clic gauche reste en mémoire
						setMenusEnabled(iRow);
					}
					// Shown at the press point stored by mousePressed.
					m_PopupMenu.show((Component) e.getSource(), m_pntStart.x, m_pntStart.y);
				}
			}
		});

		// Création et paramétrage du panel centrale
		JPanel pnlC = new JPanel();
		pnlC.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell. Each block below therefore resets
		// gridx, gridy and whichever of gridwidth or gridheight the previous block changed.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 10;
		c.ipady = 10;

		// Panel des groupes
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 2;
		JPanel pnlGroup = new JPanel();
		pnlGroup.add(m_cboGroups = createCombo500B20());
		pnlC.add(pnlGroup, c);
		// Groups are loaded before the item listener is attached. Filling the combo fires item
		// events, and a displayAll at this point would reach m_LogModel, which is only created
		// further down. Later calls to refreshGroups do reach the listener.
		refreshGroups();
		m_cboGroups.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Cela permet d'éviter qu'un rafraichissement hasardeux
				// soit déclenché dans le cas où aucun groupe ne serait présent
				// (Donc quand on supprime les derniers groupes)
				if (m_cboGroups.getSelectedIndex() > -1) {
					displayAll();
				}
			}
		});

		// Tableau des sauvegardes
		m_scrBackup = new JScrollPane(m_BackupTable);
		m_scrBackup.setPreferredSize(new Dimension(970, 250));
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		pnlC.add(m_scrBackup, c);

		// Image de statut global
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		// The status image spans grid rows 2 to 6, beside the option rows. The next block sets
		// gridheight back to 1 so the options take one row each.
		c.gridheight = 5;
		pnlC.add(m_lblImage = new JLabel(""), c);
		m_lblImage.setIcon(noiconImg);

		// Titre paramètres
		c.gridx = 1;
		c.gridy = 2;
		c.gridheight = 1;
		pnlC.add(createLabel800M20(translateByID(49, m_sLang)), c);

		// Afficher cet écran au démarrage
		c.gridx = 1;
		c.gridy = 3;
		c.gridheight = 1;
		JPanel pnlDisplayAfter = new JPanel();
		pnlDisplayAfter.add(m_chkDisplayAfter = createCheckBox700B(translateByID(160, m_sLang)));
		// Every option control saves the whole set through saveParameters on each change, so
		// stored options follow the dialog immediately, not only on close.
		m_chkDisplayAfter.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				saveParameters();
			}
		});
		pnlC.add(pnlDisplayAfter, c);

		// Afficher la progression
		c.gridx = 1;
		c.gridy = 4;
		c.gridheight = 1;
		JPanel pnlProgress = new JPanel();
		pnlProgress.add(m_chkViewProgress = createCheckBox700B(translateByID(143, m_sLang)));
		m_chkViewProgress.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				saveParameters();
			}
		});
		pnlC.add(pnlProgress, c);

		// Afficher les notifications
		c.gridx = 1;
		c.gridy = 5;
		c.gridheight = 1;
		JPanel pnlNotifications = new JPanel();
		pnlNotifications.add(m_chkViewNotifications = createCheckBox700B(translateByID(144, m_sLang)));
		m_chkViewNotifications.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				saveParameters();
			}
		});
		pnlC.add(pnlNotifications, c);

		// Rappeler les sauvegardes non exécutées
		JPanel pnlRecallSave = new JPanel();
		pnlRecallSave.add(m_chkRecallSave = createCheckBox700B(translateByID(137, m_sLang)));
		m_chkRecallSave.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				saveParameters();
				// A repaint is enough here because AttributiveCellRenderer reads the reminder
				// checkboxes and spinners directly while drawing, so the highlighting changes
				// without reloading data.
				m_BackupTable.repaint();
			}
		});
		// Reminder delay in days, from 0 to 90, starting at 30 until restoreParameters applies the
		// stored value. Its text field is made read-only below, so only the arrows can change it,
		// and each step saves and repaints.
		pnlRecallSave.add(m_spiRecallSave = new JSpinner(new SpinnerNumberModel(30, 0, 90, 1)));
		m_spiRecallSave.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				saveParameters();
				m_BackupTable.repaint();
			}
		});
		m_spiRecallSave.setFont(FONT_ARIAL_BOLD_20);
		m_spiRecallSave.setPreferredSize(new Dimension(50, 23));
		((JSpinner.NumberEditor) m_spiRecallSave.getEditor()).getTextField().setEditable(false);
		((JSpinner.NumberEditor) m_spiRecallSave.getEditor()).getTextField().setHorizontalAlignment(JTextField.RIGHT);
		((JSpinner.NumberEditor) m_spiRecallSave.getEditor()).getTextField().setForeground(Color.BLUE);
		c.gridx = 1;
		c.gridy = 6;
		pnlC.add(pnlRecallSave, c);

		// Rappeler les sauvegardes non remplacées
		JPanel pnlRecallReplace = new JPanel();
		pnlRecallReplace.add(m_chkRecallReplace = createCheckBox700B(translateByID(87, m_sLang) + " **"));
		m_chkRecallReplace.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				saveParameters();
				m_BackupTable.repaint();
			}
		});
		// Same range and behavior as the save reminder spinner; the renderer adds this delay to
		// the last replace date in column 8.
		pnlRecallReplace.add(m_spiRecallReplace = new JSpinner(new SpinnerNumberModel(30, 0, 90, 1)));
		m_spiRecallReplace.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				saveParameters();
				m_BackupTable.repaint();
			}
		});
		m_spiRecallReplace.setFont(FONT_ARIAL_BOLD_20);
		m_spiRecallReplace.setPreferredSize(new Dimension(50, 23));
		((JSpinner.NumberEditor) m_spiRecallReplace.getEditor()).getTextField().setEditable(false);
		((JSpinner.NumberEditor) m_spiRecallReplace.getEditor()).getTextField().setHorizontalAlignment(JTextField.RIGHT);
		((JSpinner.NumberEditor) m_spiRecallReplace.getEditor()).getTextField().setForeground(Color.BLUE);
		c.gridx = 1;
		c.gridy = 7;
		pnlC.add(pnlRecallReplace, c);

		// Nombre de threads
		c.gridx = 1;
		c.gridy = 8;
		JPanel pnlThreads = new JPanel();
		pnlThreads.add(createLabel700B(translateByID(158, m_sLang)));
		// Thread count, from 1 to 5. getThreads exposes it, and it is stored under THREADS.
		pnlThreads.add(m_spiThreads = new JSpinner(new SpinnerNumberModel(1, 1, 5, 1)));
		m_spiThreads.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				saveParameters();
				m_BackupTable.repaint();
			}
		});
		m_spiThreads.setFont(FONT_ARIAL_BOLD_20);
		m_spiThreads.setPreferredSize(new Dimension(50, 23));
		((JSpinner.NumberEditor) m_spiThreads.getEditor()).getTextField().setEditable(false);
		((JSpinner.NumberEditor) m_spiThreads.getEditor()).getTextField().setHorizontalAlignment(JTextField.RIGHT);
		((JSpinner.NumberEditor) m_spiThreads.getEditor()).getTextField().setForeground(Color.BLUE);
		pnlC.add(pnlThreads, c);

		// Description
		c.gridx = 1;
		c.gridy = 9;
		// Legend line for the "**" mark on the replace reminder option and the exception save
		// item.
		pnlC.add(CL_AWT
				.createLabel800B("    **        + " + translateByID(33, m_sLang) + ", + Start, Save(X) & Shutdown"),
				c);

		// Création et paramétrage du panel des logs
		JPanel pnlL = new JPanel();
		pnlL.setLayout(new GridBagLayout());
		GridBagConstraints l = new GridBagConstraints();
		l.fill = GridBagConstraints.NONE;
		l.anchor = GridBagConstraints.WEST;
		l.ipadx = 10;
		l.ipady = 10;
		// Uses the same model class as the backup table, so only column 0 is editable.
		// displayLogsAll puts a ">" string there rather than a checkbox.
		m_LogModel = new myTableModel();
		m_LogTable = new JTable(m_LogModel);
		m_LogTable.setRowHeight(30);
		m_LogTable.setShowGrid(false);
		m_LogTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		m_LogTable.setFont(FONT_ARIAL_BOLD_13);
		m_scrLog = new JScrollPane(m_LogTable);
		m_scrLog.setPreferredSize(new Dimension(970, 450));
		l.gridx = 0;
		l.gridy = 0;
		pnlL.add(m_scrLog, l);
		l.gridx = 0;
		l.gridy = 1;
		l.anchor = GridBagConstraints.CENTER;
		// The button clears all logs through CL_Logs.deleteAll and then reloads only the log tab.
		pnlL.add(m_btnDeleteAllLogs = createButton300(this, translateByID(147, m_sLang)), l);

		// Création du tab
		JTabbedPane tab = new JTabbedPane();
		tab.setFont(FONT_ARIAL_BOLD_20);
		tab.add(pnlC, translateByID(145, m_sLang));
		tab.add(pnlL, translateByID(146, m_sLang));
		// Tab order: backups with options first, logs second.
		this.getContentPane().add(tab, BorderLayout.CENTER);

		// Création et paramétrage du panel des boutons
		JPanel pnlButton = new JPanel();
		pnlButton.add(m_btnSaveClose = createButton200(this, translateByID(12, m_sLang)));
		this.getContentPane().add(pnlButton, BorderLayout.SOUTH);

		// On finalise l'écran de Backups
		this.pack();
		this.setResizable(false);
		this.setLocationRelativeTo(null);
		this.setVisible(false);
		// restoreParameters runs before displayAll so the first paint uses the stored reminder
		// settings.
		restoreParameters();
		displayAll();
	}

	/**
	 * Loads the eight stored options into the controls. The flag stays set across all of them, so
	 * the listeners fired by each setSelected or setValue do not write the other, still
	 * unrestored, controls back to the store.
	 */
	public void restoreParameters() {
		m_isRestoringParameters = true;
		// Boolean.parseBoolean gives false for a missing value or anything other than "true". The
		// Integer.parseInt calls below throw NumberFormatException on a missing or non-numeric
		// value.
		m_chkDisplayAfter.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKDISPLAYAFTER")));
		m_chkViewProgress.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKVIEWPROGRESS")));
		m_chkViewNotifications.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKVIEWNOTIFICATIONS")));
		m_chkRecallSave.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKRECALLSAVE")));
		m_spiRecallSave.setValue(Integer.parseInt(CL_Parameters.get("DAYSRECALLSAVE")));
		m_chkRecallReplace.setSelected(Boolean.parseBoolean(CL_Parameters.get("CHKRECALLREPLACE")));
		m_spiRecallReplace.setValue(Integer.parseInt(CL_Parameters.get("DAYSRECALLREPLACE")));
		m_spiThreads.setValue(Integer.parseInt(CL_Parameters.get("THREADS")));
		m_isRestoringParameters = false;
	}

	/**
	 * Writes all eight options as strings in one go, so a change to one control stores the whole
	 * set. It is skipped during restoreParameters for the reason given at the flag.
	 */
	private void saveParameters() {
		if (!m_isRestoringParameters) {
			CL_Parameters.set("CHKDISPLAYAFTER", m_chkDisplayAfter.isSelected() + "");
			CL_Parameters.set("CHKVIEWPROGRESS", m_chkViewProgress.isSelected() + "");
			CL_Parameters.set("CHKVIEWNOTIFICATIONS", m_chkViewNotifications.isSelected() + "");
			CL_Parameters.set("CHKRECALLSAVE", m_chkRecallSave.isSelected() + "");
			CL_Parameters.set("DAYSRECALLSAVE", m_spiRecallSave.getValue() + "");
			CL_Parameters.set("CHKRECALLREPLACE", m_chkRecallReplace.isSelected() + "");
			CL_Parameters.set("DAYSRECALLREPLACE", m_spiRecallReplace.getValue() + "");
			CL_Parameters.set("THREADS", m_spiThreads.getValue() + "");
		}
	}

	/**
	 * Sets the enabled state of the popup items from the selection count and, with one row
	 * selected, rebuilds the restore and delete submenus. The Save item checks the row under the
	 * pointer passed as _iRow, while the submenus use getSelectedRow(). Single selection mode
	 * limits the count to 0 or 1, the only cases handled.
	 */
	private void setMenusEnabled(int _iRow) {
		// With no selection, only the add item and the group-wide save, replace, exception and
		// restore items stay usable, because they need no row.
		if (m_BackupTable.getSelectedRowCount() == 0) {
			m_mnuDuplicate.setEnabled(false);
			m_mnuSaveAddBackup.setEnabled(true);
			m_mnuSaveModifyBackup.setEnabled(false);
			m_mnuSaveDeleteBackup.setEnabled(false);
			m_mnuBrowse.setEnabled(false);
			m_mnuSave.setEnabled(false);
			m_mnuSaveSelected.setEnabled(true);
			m_mnuSaveAll.setEnabled(true);
			m_mnuForce.setEnabled(false);
			m_mnuReplace.setEnabled(false);
			m_mnuReplaceSelected.setEnabled(true);
			m_mnuReplaceAll.setEnabled(true);
			m_mnuSaveAllException.setEnabled(true);
			m_mnuRestore.setEnabled(false);
			m_mnuRestoreSelected.setEnabled(true);
			m_mnuRestoreAll.setEnabled(true);
			m_mnuDelete.setEnabled(false);
		} else if (m_BackupTable.getSelectedRowCount() == 1) {
			m_mnuDuplicate.setEnabled(true);
			m_mnuSaveAddBackup.setEnabled(true);
			m_mnuSaveModifyBackup.setEnabled(true);
			m_mnuSaveDeleteBackup.setEnabled(true);
			m_mnuBrowse.setEnabled(true);
			// Save is offered only when the last save status is "0" or "1". Force is enabled
			// exactly in the other cases; for example, status "3" disables Save and enables Force.
			m_mnuSave.setEnabled(al.get(_iRow).getSaveFailLastExecution().equals("0") || al.get(_iRow).getSaveFailLastExecution().equals("1"));// Non exécuté | OK
			m_mnuSaveSelected.setEnabled(true);
			m_mnuSaveAll.setEnabled(true);
			m_mnuForce.setEnabled(!m_mnuSave.isEnabled());
			m_mnuReplace.setEnabled(true);
			m_mnuReplaceSelected.setEnabled(true);
			m_mnuReplaceAll.setEnabled(true);
			m_mnuSaveAllException.setEnabled(true);

			// On ajoute les sauvegardes au menu de restauration
			m_mnuRestoreN = new JMenuItem[9];
			m_mnuRestore.setEnabled(true);
			m_mnuRestore.removeAll();
			boolean hasOne = false;
			// One item per version, from 1 to getTotal(). Its date is cut out of getDates()
			// between the markers "[i+1]" and "[i+2]", and the +3 skips a one-digit marker. For
			// dates "[1]A[2]B[3]" and i = 1, the slice runs from indexOf("[2]")+3 to
			// indexOf("[3]"), which gives "B".
			for (int i = 0; i < al.get(m_BackupTable.getSelectedRow()).getTotal(); i++) {
				m_mnuRestoreN[i] = createMenuItem(this, translateByID(40, m_sLang)// Restaurer
						+ " (" + (i + 1) + "/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
						+ al.get(m_BackupTable.getSelectedRow()).getDates()
								.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (i + 1) + "]") + 3,
										al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (i + 2) + "]"))// On recherche les dates entre les []
						+ ")");
				m_mnuRestoreN[i].setIcon(new ImageIcon(getDefault() + "images/restore.png"));
				// Archived versions (protected or compressed) are single files named index_name
				// plus the compression extension; plain versions are named index_name. Spaces in
				// the name become underscores, so version 2 of "My Docs" is looked up as
				// 2_My_Docs. Only versions whose file exists get added.
				if (al.get(m_BackupTable.getSelectedRow()).getProtected() || al.get(m_BackupTable.getSelectedRow()).getCompressed()) {
					if (new File(al.get(m_BackupTable.getSelectedRow()).getDestination() + File.separator + (i + 1) + "_" +
							al.get(m_BackupTable.getSelectedRow()).getName().replace(" ", "_") +
							al.get(m_BackupTable.getSelectedRow()).getCompressionExtension()).exists()) {
						m_mnuRestore.add(m_mnuRestoreN[i]);
						hasOne = true;
					}
				} else {
					if (new File(al.get(m_BackupTable.getSelectedRow()).getDestination() + File.separator + (i + 1) + "_" +
							al.get(m_BackupTable.getSelectedRow()).getName().replace(" ", "_")).exists()) {
						m_mnuRestore.add(m_mnuRestoreN[i]);
						hasOne = true;
					}
				}
			}
			// The "last" item is created every time but added, after a separator, only when at
			// least one version file was found.
			m_mnuRestoreLast = createMenuItem(this, translateByID(150, m_sLang));
			m_mnuRestoreLast.setIcon(new ImageIcon(getDefault() + "images/restore.png"));
			if (hasOne) {
				m_mnuRestore.addSeparator();
				m_mnuRestore.add(m_mnuRestoreLast);
			}
			m_mnuRestoreSelected.setEnabled(true);
			m_mnuRestoreAll.setEnabled(true);

			// On ajoute les sauvegardes au menu de supression
			m_mnuDeleteN = new JMenuItem[9];
			m_mnuDelete.setEnabled(true);
			m_mnuDelete.removeAll();
			hasOne = false;
			for (int i = 0; i < al.get(m_BackupTable.getSelectedRow()).getTotal(); i++) {
				m_mnuDeleteN[i] = createMenuItem(this, translateByID(151, m_sLang)// Supprimer
						+ " (" + (i + 1) + "/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
						+ al.get(m_BackupTable.getSelectedRow()).getDates()
								.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (i + 1) + "]") + 3,
										al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (i + 2) + "]"))// On recherche les dates entre les []
						+ ")");
				m_mnuDeleteN[i].setIcon(new ImageIcon(getDefault() + "images/delete.png"));
				if (al.get(m_BackupTable.getSelectedRow()).getProtected() || al.get(m_BackupTable.getSelectedRow()).getCompressed()) {
					if (new File(al.get(m_BackupTable.getSelectedRow()).getDestination() + File.separator + (i + 1) + "_" + al.get(m_BackupTable.getSelectedRow()).getName().replace(" ", "_")
							+ al.get(m_BackupTable.getSelectedRow()).getCompressionExtension()).exists()) {
						m_mnuDelete.add(m_mnuDeleteN[i]);
						hasOne = true;
					}
				} else {
					if (new File(al.get(m_BackupTable.getSelectedRow()).getDestination() + File.separator + (i + 1) + "_" +
							al.get(m_BackupTable.getSelectedRow()).getName().replace(" ", "_")).exists()) {
						m_mnuDelete.add(m_mnuDeleteN[i]);
						hasOne = true;
					}
				}
			}
			// As for restore, the "last" delete item appears only when some version file exists.
			m_mnuDeleteLast = createMenuItem(this, translateByID(152, m_sLang));
			m_mnuDeleteLast.setIcon(new ImageIcon(getDefault() + "images/delete.png"));
			if (hasOne) {
				m_mnuDelete.addSeparator();
				m_mnuDelete.add(m_mnuDeleteLast);
			}
		}
	}

	/**
	 * Refreshes both tables and asks the controller to update its dates. The dialog is then shown
	 * only when the startup display checkbox is on and it is not already visible.
	 */
	public void showBackupsDlg() {
		// Sans sauvegarde, on remet l'image de statut neutre
		// On affiche la fenetre si cochée
		if (m_BackupTable.getRowCount() == 0) {
			// The row count is checked before displayAll reloads, so this reflects the table as it
			// was before the refresh.
			m_lblImage.setIcon(noiconImg);
		}
		displayAll();
		m_controller.setDates();
		if (m_chkDisplayAfter.isSelected() && !isVisible()) {// On n'affiche que si on l'a demandé
			setVisible(true);
		}
	}

	/**
	 * Resets the controller's add dialog with initialize() and then shows it. No backup count
	 * check runs on this path.
	 */
	public void showAddBackupsDlg() {
		m_controller.getAddBackupDlg().initialize();
		m_controller.getAddBackupDlg().setVisible(true);
	}

	/**
	 * When a button is hitting
	 */
	public void actionPerformed(ActionEvent e) {
		// On supprime les logs
		if (e.getSource() == m_btnDeleteAllLogs) {
			// Clears every stored log, then reloads only the log tab; the backup table is left as
			// it is.
			CL_Logs.deleteAll();
			displayLogsAll();
		}
		// Click sur le bouton close
		else if (e.getSource() == m_btnSaveClose) {
			// Options are saved before hiding, so closing also stores them even if no listener
			// fired.
			saveParameters();
			setVisible(false);
		}
		// On ouvre le répertoire
		else if (e.getSource() == m_mnuBrowse) {
			try {
				if (m_BackupTable.getSelectedRowCount() == 1) {
					// The backup is reread from the store by id. Its destination folder opens with
					// the desktop's default handler when OPEN is supported. If the folder does not
					// exist, its path is shown in an error box. Parse and I/O failures are only
					// printed.
					CL_BeanBackup bb = CL_Backups.getById(m_iDatas[m_BackupTable.getSelectedRow()]);
					if (Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
						try {
							if (new File(bb.getDestination()).exists()) {
								Desktop.getDesktop().open(new File(bb.getDestination()));
							} else {
								CL_OptionPane.showMessageDialog(m_this, bb.getDestination(), "EasyBackup", JOptionPane.ERROR_MESSAGE);
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// On duplique la sauvegarde après en avoir changé le nom
		else if (e.getSource() == m_mnuDuplicate) {
			try {
				// Copies the stored record of the selected row, appends "[COPIED]" to the name and
				// adds it as a new record. The table is reloaded afterwards even when nothing was
				// selected.
				if (m_BackupTable.getSelectedRowCount() > 0) {
					CL_BeanBackup bb = CL_Backups.getById(m_iDatas[m_BackupTable.getSelectedRow()]);
					bb.setName(bb.getName() + "[COPIED]");
					CL_Backups.addRecord(bb);
				}
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			displayAll();
		}
		// On ajoute une sauvegarde
		else if (e.getSource() == m_mnuSaveAddBackup) {
			// Adding is refused while three or more backups exist and
			// CL_RegistryUser.isLicenceOK is false.
			if (CL_Backups.countAll() > 2 && !CL_RegistryUser.isLicenceOK) {
				CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(100, m_sLang)), "EasyBackup", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Reached only when the limit check above lets the add go ahead; the add dialog is
			// reset before being shown.
			m_controller.getAddBackupDlg().initialize();
			m_controller.getAddBackupDlg().setVisible(true);
		}
		// On modifie une sauvegarde
		else if (e.getSource() == m_mnuSaveModifyBackup) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				// ModifyBackup
				CL_ModifyBackupDialog dlgModifyBackup = new CL_ModifyBackupDialog(m_controller, m_iDatas[m_BackupTable.getSelectedRow()]);
				dlgModifyBackup.setVisible(true);
			}
		}
		// On supprime la sauvegarde
		else if (e.getSource() == m_mnuSaveDeleteBackup) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				// A result of 0 is taken as confirmation. The record is then removed by id and
				// both tables are reloaded.
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					CL_Backups.deleteById(m_iDatas[m_BackupTable.getSelectedRow()]);
					displayAll();
				}
			}
		}
		// On sauvegarde
		else if (e.getSource() == m_mnuSave) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				saveParameters();
				setVisible(false);
				// Hides the dialog and starts a normal save of the selected backup on its own
				// thread. The force and replace branches below differ from this call only in the
				// sixth and seventh arguments.
				new CL_SaveBackup1(m_controller, 0, m_iDatas[m_BackupTable.getSelectedRow()], 0, 1, false, false, false, null, true).start();
			}
		}
		// On force la sauvegarde
		else if (e.getSource() == m_mnuForce) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				saveParameters();
				setVisible(false);

				// On remet a 0 le dernier remplacement avant de forcer la sauvegarde
				CL_BeanBackup bb = al.get(m_BackupTable.getSelectedRow());
				bb.setReplaceDateLastExecution("");
				bb.setReplaceFailLastExecution("0");
				try {
					CL_Backups.updateRecord(bb);
				} catch (Exception e1) {
					// Pas d'update
				}
				// The sixth argument is true here, while the other arguments match the normal save
				// call.
				new CL_SaveBackup1(m_controller, 0, m_iDatas[m_BackupTable.getSelectedRow()], 0, 1, true, false, false, null, true).start();
			}
		}
		// On lance la sauvegarde de toutes les sauvegardes
		else if (e.getSource() == m_mnuSaveAll) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(62, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
			// On confirmation, every backup of the current group is saved. The replace-all branch
			// makes the same call with true as the third argument.
			if (n == 0) {
				saveParameters();
				setVisible(false);
				// On lance la sauvegarde
				new CL_Save.CL_SaveAllBackupsByGroup(m_controller, m_cboGroups.getSelectedItem().toString(), false, false,
						null).start();
			}
		}
		// On lance la sauvegarde des sauvegardes sélectionnées (X)
		else if (e.getSource() == m_mnuSaveSelected) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(62, m_sLang) + "(X)"), "EasyBackup", JOptionPane.YES_NO_OPTION);
			// Saves only the checked backups of the current group. The replace-selected branch
			// passes true as the third argument instead of false.
			if (n == 0) {
				saveParameters();
				setVisible(false);
				// On lance la sauvegarde
				new CL_Save.CL_SaveSelectedBackupsByGroup2(m_controller, m_cboGroups.getSelectedItem().toString(), false, null).start();
			}
		}
		// On remplace la sauvegarde
		else if (e.getSource() == m_mnuReplace) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				saveParameters();
				setVisible(false);
				// The seventh argument is true here, which is what separates replace from the
				// normal and forced save calls.
				new CL_SaveBackup1(m_controller, 0, m_iDatas[m_BackupTable.getSelectedRow()], 0, 1, false, true, false, null, true).start();
			}
		}
		// On lance le remplacement de toutes les sauvegardes
		else if (e.getSource() == m_mnuReplaceAll) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(62, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
			// Same group-wide call as save all, but with true as the third argument.
			if (n == 0) {
				saveParameters();
				setVisible(false);
				// On lance la sauvegarde
				new CL_Save.CL_SaveAllBackupsByGroup(m_controller, m_cboGroups.getSelectedItem().toString(), true, false,
						null).start();
			}
		}
		// On lance le remplacement des sauvegardes sélectionnées (X)
		else if (e.getSource() == m_mnuReplaceSelected) {
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(62, m_sLang) + "(X)"), "EasyBackup", JOptionPane.YES_NO_OPTION);
			// Same checked-backups call as the save-selected branch, but with true as the third
			// argument.
			if (n == 0) {
				saveParameters();
				setVisible(false);
				// On lance la sauvegarde
				new CL_Save.CL_SaveSelectedBackupsByGroup2(m_controller, m_cboGroups.getSelectedItem().toString(), true, null).start();
			}
		}
		// On demande le répertoire de destination
		else if (e.getSource() == m_mnuSaveAllException) {
			// Asks for a target folder only when at least one backup of the group is checked;
			// otherwise the message at the end of this branch names the group.
			if (CL_Backups.countSelectedByGroup(m_cboGroups.getSelectedItem().toString()) > 0) {
				// The chooser starts in the remembered exception folder. A null result means the
				// user cancelled, and nothing else happens.
				File dir = CL_OptionSavePane.showSaveDialogDirectory(m_this, new JFileChooser(), translateByID(4, m_sLang) + "(X)**",
						translateByID(21, m_sLang), new File(CL_Parameters.get("DIRECTORYEXCEPTION")));
				if (dir != null) {
					setVisible(false);
					// A chosen path of three characters or fewer is still used for this run but is
					// not remembered.
					if (dir.getPath().length() > 3) {// On mémorise le répertoire choisi s'il dépasse 3 caractères
						CL_Parameters.set("DIRECTORYEXCEPTION", dir.getPath());
					}
					// The menu label is refreshed from the stored folder, then the checked backups
					// are saved into the chosen folder, with true as the fourth argument and the
					// path as the fifth.
					m_mnuSaveAllException.setText(translateByID(4, m_sLang) + " (X)** (" + cut(CL_Parameters.get("DIRECTORYEXCEPTION")) + ")");
					// On lance la sauvegarde
					new CL_Save.CL_SaveSelectedBackupsByGroup(m_controller, m_cboGroups.getSelectedItem().toString(), false, true, dir.getPath()).start();
				}
			} else {
				// No checked backup in the group: only an information message is shown, naming the
				// group.
				CL_OptionPane.showMessageDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(82, m_sLang) + " (" + m_cboGroups.getSelectedItem().toString() + ")"), "EasyBackup",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		// On lance la restauration de la dernière sauvegarde
		else if (e.getSource() == m_mnuRestoreLast) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				// The confirmation names the previous version from getPreviousBackup. With current
				// 1 and total 5 it shows 5/5; with current 3 it shows 2/5. The date is sliced from
				// getDates() the same way setMenusEnabled does it.
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (" + getPreviousBackup(al.get(m_BackupTable.getSelectedRow())) + "/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (getPreviousBackup(al.get(m_BackupTable.getSelectedRow()))) + "]") + 3,
												al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (getPreviousBackup(al.get(m_BackupTable.getSelectedRow())) + 1) + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					// The default CL_RestoreThread keeps m_iBackup at 0, which makes it use
					// CL_RestoreBackupA1 for the selected backup.
					new CL_RestoreThread().start();
				}
			}
		}
		// On lance la supression de la dernière sauvegarde
		else if (e.getSource() == m_mnuDeleteLast) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				// Same confirmation text as the restore-last branch. CL_DeleteThread with
				// m_iBackup 0 then removes the version chosen by getPreviousBackup.
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(151, m_sLang)// Supprimer
								+ " (" + getPreviousBackup(al.get(m_BackupTable.getSelectedRow())) + "/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + getPreviousBackup(al.get(m_BackupTable.getSelectedRow())) + "]") + 3,
												al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + (getPreviousBackup(al.get(m_BackupTable.getSelectedRow())) + 1) + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread().start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[0]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang) + " (1/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 1 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 2 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(1, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[0]) {
			// Item k of m_mnuDeleteN removes version k+1 through CL_DeleteThread(k+1, 0). Each of
			// the following delete branches repeats this with fixed numbers.
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (1/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 1 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 2 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(1, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[1]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (2/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 2 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 3 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(2, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[1]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (2/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 2 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 3 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(2, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[2]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (3/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 3 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 4 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(3, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[2]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (3/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 3 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 4 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(3, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[3]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (4/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 4 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 5 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(4, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[3]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (4/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 4 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 5 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(4, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[4]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (5/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 5 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 6 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(5, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[4]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (5/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 5 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 6 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(5, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[5]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (6/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 6 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 7 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(6, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[5]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (6/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 6 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 7 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(6, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[6]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (7/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 7 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 8 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(7, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[6]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (7/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 7 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 8 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(7, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[7]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (8/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 8 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 9 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(8, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[7]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (8/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 8 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 9 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(8, 0).start();
				}
			}
		}
		// On lance la restauration de la sauvegarde n
		else if (e.getSource() == m_mnuRestoreN[8]) {
			// For version 9 the end marker is "[10]". It serves only as the end index, so the +3
			// after "[9]" still lands on the first date character.
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(translateByID(40, m_sLang)// Restaurer
								+ " (9/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
								+ al.get(m_BackupTable.getSelectedRow()).getDates()
										.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 9 + "]") + 3, al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 10 + "]"))// On recherche les dates entre les []
								+ ") " + translateByID(127, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_RestoreThread(9, 0).start();
				}
			}
		}
		// On lance la supression de la sauvegarde n
		else if (e.getSource() == m_mnuDeleteN[8]) {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
						CL_AWT.createLabel(
								translateByID(151, m_sLang) + " (9/" + al.get(m_BackupTable.getSelectedRow()).getTotal() + " - "
										+ al.get(m_BackupTable.getSelectedRow()).getDates()
												.substring(al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 9 + "]") + 3,
														al.get(m_BackupTable.getSelectedRow()).getDates().indexOf("[" + 10 + "]"))// On recherche les dates entre les []
										+ ") " + translateByID(127, m_sLang)),
						"EasyBackup", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					saveParameters();
					setVisible(false);
					new CL_DeleteThread(9, 0).start();
				}
			}
		}
		// On lance la restauration de toutes les sauvegardes
		else if (e.getSource() == m_mnuRestoreAll) {
			// On confirmation, a group-wide restore thread starts for every backup of the current
			// group.
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(63, m_sLang)), "EasyBackup", JOptionPane.YES_NO_OPTION);
			if (n == 0) {
				saveParameters();
				setVisible(false);
				new CL_Restore.CL_RestoreAllBackupsByGroup(m_controller, m_cboGroups.getSelectedItem().toString()).start();
			}
		}
		// On lance la restauration de toutes les sauvegardes sélectionées (X)
		else if (e.getSource() == m_mnuRestoreSelected) {
			// Same as restore all, but limited to the checked backups of the current group.
			int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller, CL_AWT.createLabel(translateByID(63, m_sLang) + "(X)"), "EasyBackup", JOptionPane.YES_NO_OPTION);
			if (n == 0) {
				saveParameters();
				setVisible(false);
				new CL_Restore.CL_RestoreSelectedBackupsByGroup(m_controller, m_cboGroups.getSelectedItem().toString()).start();
			}
		}
	}

	/**
	 * on affiche les données correspondant au groupe sélectionné
	 */
	public void displayAll() {
		// Rebuilds the backup table for the selected group. al, m_iDatas and the cell array are
		// filled in one loop, so row i of each refers to the same backup, and arrayExpand grows
		// both arrays by one row per backup. The log tab is refreshed at the end.
		m_intLine = 0;
		Object[][] objDatas = new String[0][12];
		m_iDatas = new int[0];
		al = CL_Backups.selectAllByGroup(m_cboGroups.getSelectedItem().toString());
		for (int i = 0; i < al.size(); i++) {
			objDatas = arrayExpand(objDatas);
			m_iDatas = arrayExpand(m_iDatas);
			m_iDatas[m_intLine] = al.get(i).getId();
			// Column 0 holds the stored selected flag as a Boolean, which MyCheckBoxRenderer draws
			// and the checkbox editor toggles.
			objDatas[m_intLine][0] = new Boolean(al.get(i).getSelected());
			// on gere de marquer si elle est protège par un mot de passe
			objDatas[m_intLine][1] = al.get(i).getName();
			// Protected takes precedence over compressed: a backup that is both gets
			// backup_arch_secu, and only a backup that is neither gets the folder icon.
			if (!al.get(i).getCompressed() && !al.get(i).getProtected()) {
				objDatas[m_intLine][2] = new ImageIcon(getDefault() + "images/backup_dir.png");
			} else if (al.get(i).getProtected()) {
				objDatas[m_intLine][2] = new ImageIcon(getDefault() + "images/backup_arch_secu.png");
			} else {
				objDatas[m_intLine][2] = new ImageIcon(getDefault() + "images/backup_arch.png");
			}
			// Shows the position among the kept versions; for example, current 3 with total 5
			// displays "3/5".
			objDatas[m_intLine][3] = al.get(i).getCurrent() + "/" + al.get(i).getTotal();
			// Time and size are turned into display text by conv60 and convert; the renderer only
			// prints them.
			objDatas[m_intLine][4] = conv60(al.get(i).getTime());
			objDatas[m_intLine][5] = convert(al.get(i).getLength() + ""); // Taille des fichiers
			objDatas[m_intLine][6] = al.get(i).getSaveDateLastExecution();
			// An empty save date gives the neutral icon. Status "1" to "4" each map to their own
			// icon, and any other status leaves the cell null.
			if (al.get(i).getSaveDateLastExecution().equals("")) {
				objDatas[m_intLine][7] = new ImageIcon(getDefault() + "images/noicon.png");// N/A
			} else if (al.get(i).getSaveFailLastExecution().equals("1")) {
				objDatas[m_intLine][7] = new ImageIcon(getDefault() + "images/backup_ok.png");// OK
			} else if (al.get(i).getSaveFailLastExecution().equals("2")) {
				objDatas[m_intLine][7] = new ImageIcon(getDefault() + "images/backup_pb.png");// OK sauf exceptions
			} else if (al.get(i).getSaveFailLastExecution().equals("3")) {
				objDatas[m_intLine][7] = new ImageIcon(getDefault() + "images/backup_notok.png");// KO
			} else if (al.get(i).getSaveFailLastExecution().equals("4")) {
				objDatas[m_intLine][7] = new ImageIcon(getDefault() + "images/backup_hasupdate.png");// Update à lancer
			}
			// Replace and restore follow the same rule as save, but only status "1" to "3" have
			// icons.
			objDatas[m_intLine][8] = al.get(i).getReplaceDateLastExecution();
			if (al.get(i).getReplaceDateLastExecution().equals("")) {
				objDatas[m_intLine][9] = new ImageIcon(getDefault() + "images/noicon.png");// N/A
			} else if (al.get(i).getReplaceFailLastExecution().equals("1")) {
				objDatas[m_intLine][9] = new ImageIcon(getDefault() + "images/backup_ok.png");// OK
			} else if (al.get(i).getReplaceFailLastExecution().equals("2")) {
				objDatas[m_intLine][9] = new ImageIcon(getDefault() + "images/backup_pb.png");// OK sauf exceptions
			} else if (al.get(i).getReplaceFailLastExecution().equals("3")) {
				objDatas[m_intLine][9] = new ImageIcon(getDefault() + "images/backup_notok.png");// KO
			}
			objDatas[m_intLine][10] = al.get(i).getRestoreDateLastExecution();
			if (al.get(i).getRestoreDateLastExecution().equals("")) {
				objDatas[m_intLine][11] = new ImageIcon(getDefault() + "images/noicon.png");// N/A
			} else if (al.get(i).getRestoreFailLastExecution().equals("1")) {
				objDatas[m_intLine][11] = new ImageIcon(getDefault() + "images/backup_ok.png");// OK
			} else if (al.get(i).getRestoreFailLastExecution().equals("2")) {
				objDatas[m_intLine][11] = new ImageIcon(getDefault() + "images/backup_pb.png");// OK sauf exceptions
			} else if (al.get(i).getRestoreFailLastExecution().equals("3")) {
				objDatas[m_intLine][11] = new ImageIcon(getDefault() + "images/backup_notok.png");// KO
			}
			m_intLine++;
		}
		// A new data vector makes JTable recreate its columns and drop the old renderers. That is
		// why every width and renderer below is set again after each reload.
		m_BackupModel.setDataVector(objDatas, m_strColumns);

		TableColumn col0 = m_BackupTable.getColumnModel().getColumn(0);
		col0.setPreferredWidth(20);
		// Besides drawing the box, this renderer writes the flag back to the store and updates the
		// global status image.
		col0.setCellRenderer(new MyCheckBoxRenderer());
		col0.setCellEditor(new DefaultCellEditor(new JCheckBox()));

		TableColumn col1 = m_BackupTable.getColumnModel().getColumn(1);
		col1.setPreferredWidth(250);
		col1.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col2 = m_BackupTable.getColumnModel().getColumn(2);
		col2.setPreferredWidth(35);
		col2.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col3 = m_BackupTable.getColumnModel().getColumn(3);
		col3.setPreferredWidth(30);
		col3.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col4 = m_BackupTable.getColumnModel().getColumn(4);
		col4.setPreferredWidth(75);
		col4.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col5 = m_BackupTable.getColumnModel().getColumn(5);
		col5.setPreferredWidth(80);
		col5.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col6 = m_BackupTable.getColumnModel().getColumn(6);
		col6.setPreferredWidth(120);
		col6.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col7 = m_BackupTable.getColumnModel().getColumn(7);
		col7.setPreferredWidth(30);
		col7.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col8 = m_BackupTable.getColumnModel().getColumn(8);
		col8.setPreferredWidth(120);
		col8.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col9 = m_BackupTable.getColumnModel().getColumn(9);
		col9.setPreferredWidth(30);
		col9.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col10 = m_BackupTable.getColumnModel().getColumn(10);
		col10.setPreferredWidth(120);
		col10.setCellRenderer(new AttributiveCellRenderer());

		TableColumn col11 = m_BackupTable.getColumnModel().getColumn(11);
		col11.setPreferredWidth(30);
		col11.setCellRenderer(new AttributiveCellRenderer());

		// Kept last so a single displayAll refreshes both tabs.
		displayLogsAll();
	}

	/**
	 * on affiche les logs
	 */
	public void displayLogsAll() {
		// Fills the log tab from CL_Logs.selectAll() using the same twelve columns. Column 0 shows
		// ">" and no id array is kept, so log rows are not tied to any menu action. Save status
		// "4" has no icon here.
		int iLine = 0;
		Object[][] objDatas = new String[0][12];
		alLogs = CL_Logs.selectAll();
		for (int i = 0; i < alLogs.size(); i++) {
			objDatas = arrayExpand(objDatas);
			objDatas[iLine][0] = ">";
			objDatas[iLine][1] = alLogs.get(i).getName();
			// on gere de marquer si elle est protège par un mot de passe
			if (!alLogs.get(i).getCompressed() && !alLogs.get(i).getProtected()) {
				objDatas[iLine][2] = new ImageIcon(getDefault() + "images/backup_dir.png");
			} else if (alLogs.get(i).getProtected()) {
				objDatas[iLine][2] = new ImageIcon(getDefault() + "images/backup_arch_secu.png");
			} else {
				objDatas[iLine][2] = new ImageIcon(getDefault() + "images/backup_arch.png");
			}
			objDatas[iLine][3] = alLogs.get(i).getCurrent() + "/" + alLogs.get(i).getTotal();
			objDatas[iLine][4] = conv60(alLogs.get(i).getTime());
			objDatas[iLine][5] = convert(alLogs.get(i).getLength() + ""); // Taille des fichiers
			objDatas[iLine][6] = alLogs.get(i).getSaveDateLastExecution();
			if (alLogs.get(i).getSaveDateLastExecution().equals("")) {
				objDatas[iLine][7] = new ImageIcon(getDefault() + "images/noicon.png");// N/A
			} else if (alLogs.get(i).getSaveFailLastExecution().equals("1")) {
				objDatas[iLine][7] = new ImageIcon(getDefault() + "images/backup_ok.png");// OK
			} else if (alLogs.get(i).getSaveFailLastExecution().equals("2")) {
				objDatas[iLine][7] = new ImageIcon(getDefault() + "images/backup_pb.png");// OK sauf exceptions
			} else if (alLogs.get(i).getSaveFailLastExecution().equals("3")) {
				objDatas[iLine][7] = new ImageIcon(getDefault() + "images/backup_notok.png");// KO
			}
			objDatas[iLine][8] = alLogs.get(i).getReplaceDateLastExecution();
			if (alLogs.get(i).getReplaceDateLastExecution().equals("")) {
				objDatas[iLine][9] = new ImageIcon(getDefault() + "images/noicon.png");// N/A
			} else if (alLogs.get(i).getReplaceFailLastExecution().equals("1")) {
				objDatas[iLine][9] = new ImageIcon(getDefault() + "images/backup_ok.png");// OK
			} else if (alLogs.get(i).getReplaceFailLastExecution().equals("2")) {
				objDatas[iLine][9] = new ImageIcon(getDefault() + "images/backup_pb.png");// OK sauf exceptions
			} else if (alLogs.get(i).getReplaceFailLastExecution().equals("3")) {
				objDatas[iLine][9] = new ImageIcon(getDefault() + "images/backup_notok.png");// KO
			}
			objDatas[iLine][10] = alLogs.get(i).getRestoreDateLastExecution();
			if (alLogs.get(i).getRestoreDateLastExecution().equals("")) {
				objDatas[iLine][11] = new ImageIcon(getDefault() + "images/noicon.png");// N/A
			} else if (alLogs.get(i).getRestoreFailLastExecution().equals("1")) {
				objDatas[iLine][11] = new ImageIcon(getDefault() + "images/backup_ok.png");// OK
			} else if (alLogs.get(i).getRestoreFailLastExecution().equals("2")) {
				objDatas[iLine][11] = new ImageIcon(getDefault() + "images/backup_pb.png");// OK sauf exceptions
			} else if (alLogs.get(i).getRestoreFailLastExecution().equals("3")) {
				objDatas[iLine][11] = new ImageIcon(getDefault() + "images/backup_notok.png");// KO
			}
			iLine++;
		}
		// As with the backup table, widths and AttributiveCellRenderer2 must be set again after
		// each new data vector.
		m_LogModel.setDataVector(objDatas, m_strColumns);

		TableColumn col0 = m_LogTable.getColumnModel().getColumn(0);
		col0.setPreferredWidth(18);
		col0.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col1 = m_LogTable.getColumnModel().getColumn(1);
		col1.setPreferredWidth(250);
		col1.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col2 = m_LogTable.getColumnModel().getColumn(2);
		col2.setPreferredWidth(35);
		col2.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col3 = m_LogTable.getColumnModel().getColumn(3);
		col3.setPreferredWidth(30);
		col3.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col4 = m_LogTable.getColumnModel().getColumn(4);
		col4.setPreferredWidth(75);
		col4.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col5 = m_LogTable.getColumnModel().getColumn(5);
		col5.setPreferredWidth(80);
		col5.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col6 = m_LogTable.getColumnModel().getColumn(6);
		col6.setPreferredWidth(120);
		col6.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col7 = m_LogTable.getColumnModel().getColumn(7);
		col7.setPreferredWidth(30);
		col7.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col8 = m_LogTable.getColumnModel().getColumn(8);
		col8.setPreferredWidth(120);
		col8.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col9 = m_LogTable.getColumnModel().getColumn(9);
		col9.setPreferredWidth(30);
		col9.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col10 = m_LogTable.getColumnModel().getColumn(10);
		col10.setPreferredWidth(120);
		col10.setCellRenderer(new AttributiveCellRenderer2());

		TableColumn col11 = m_LogTable.getColumnModel().getColumn(11);
		col11.setPreferredWidth(30);
		col11.setCellRenderer(new AttributiveCellRenderer2());
	}

	/**
	 * Table model that allows editing only in column 0, so that only the selection checkbox can be
	 * changed from the table.
	 */
	class myTableModel extends DefaultTableModel {

		private static final long	serialVersionUID	= 8978872185985240302L;

		@Override
		public boolean isCellEditable(int row, int column) {
			// Seule la case à cocher est éditable
			if (column > 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * On ajoute la couleur de fond des cellules de la table
	 */
	class AttributiveCellRenderer extends JLabel implements TableCellRenderer {

		private static final long	serialVersionUID	= -6021478807915090L;

		/**
		 * Opaque so that the background colors set per cell are actually painted.
		 */
		public AttributiveCellRenderer() {
			setOpaque(true);
		}

		/**
		 * Each column gets its own instance, reused for every cell in that column, so any property
		 * not set in a call keeps its value from the previous cell drawn. The row indexes al
		 * directly, which works because no row sorter is installed.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Icon columns only get the icon, the stripe and the selection color; their text is
			// cleared.
			if (column == 2 || column == 7 || column == 9 || column == 11) {
				ImageIcon img = (ImageIcon) value;
				setText(null);
				setIcon(img);
				// Even rows are light gray and odd rows white; tints and reminders below may paint
				// over this stripe.
				if ((row % 2) == 0) {
					setBackground(new Color(224, 224, 224));
				} else {
					setBackground(Color.WHITE);
				}
				if (isSelected) {
					setBackground(Color.CYAN);
				}
			} else {
				if ((row % 2) == 0) {
					setBackground(new Color(224, 224, 224));
				} else {
					setBackground(Color.WHITE);
				}
				// Column 1 also matches the next check, so it ends up with FONT_ARIAL_BOLD_14 like
				// the other text columns.
				if (column == 1) {
					setFont(FONT_ARIAL_BOLD_22);
				}
				if (column == 1 || column == 3 || column == 4 || column == 5 || column == 6 || column == 8 || column == 10) {
					setFont(FONT_ARIAL_BOLD_14);
				}
				// The date text color follows the status of that operation: "1" green, "2" orange,
				// "3" red. Other statuses leave the color unchanged.
				if (column == 6 && al.get(row).getSaveFailLastExecution().equals("1")) {// vert
					setForeground(new Color(0, 128, 0));
				}
				if (column == 6 && al.get(row).getSaveFailLastExecution().equals("2")) {// orange
					setForeground(new Color(255, 102, 0));
				}
				if (column == 6 && al.get(row).getSaveFailLastExecution().equals("3")) {// rouge
					setForeground(Color.RED);
				}
				if (column == 8 && al.get(row).getReplaceFailLastExecution().equals("1")) {// vert
					setForeground(new Color(0, 128, 0));
				}
				if (column == 8 && al.get(row).getReplaceFailLastExecution().equals("2")) {// orange
					setForeground(new Color(255, 102, 0));
				}
				if (column == 8 && al.get(row).getReplaceFailLastExecution().equals("3")) {// rouge
					setForeground(Color.RED);
				}
				if (column == 10 && al.get(row).getRestoreFailLastExecution().equals("1")) {// vert
					setForeground(new Color(0, 128, 0));
				}
				if (column == 10 && al.get(row).getRestoreFailLastExecution().equals("2")) {// orange
					setForeground(new Color(255, 102, 0));
				}
				if (column == 10 && al.get(row).getRestoreFailLastExecution().equals("3")) {// rouge
					setForeground(Color.RED);
				}
				// Column 6 is tinted by save status ("1" light green, "2" yellow, "3" light red)
				// when the save date is the same as or later than the replace date. after()
				// returns true on equal dates, so a save and replace in the same minute also
				// count.
				try {
					if (column == 6 && after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()),
							CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution()))) {
						if (al.get(row).getSaveFailLastExecution().equals("1")) {
							setBackground(new Color(200, 255, 200));
						}
						if (al.get(row).getSaveFailLastExecution().equals("2")) {
							setBackground(new Color(255, 226, 79));
						}
						if (al.get(row).getSaveFailLastExecution().equals("3")) {
							setBackground(new Color(255, 200, 200));
						}
					}
					// With no restore yet, equal save and replace dates give the tint. Once a
					// restore exists, the save must also be no older than that restore.
					if (al.get(row).getRestoreDateLastExecution().equals("")) {
						// On change la couleur de la derniere date de sauvegarde si celle ci a été replacé
						if (column == 6 && CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution())
								.equals(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()))) {
							if (al.get(row).getSaveFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getSaveFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getSaveFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} else {
						// On change la couleur de la derniere date de sauvegarde si celle ci a été replacé et si la sauvegarde n'est pas plus vieille que la restauration
						if (column == 6 && CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution())
								.equals(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution())) &&
								after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()),
										CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getRestoreDateLastExecution()))) {
							if (al.get(row).getSaveFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getSaveFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getSaveFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				} catch (Exception e) {
					try {
						if (column == 6 && after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()),
								CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getRestoreDateLastExecution()))) {
							if (al.get(row).getSaveFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getSaveFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getSaveFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} catch (Exception e2) {
						if (column == 6 && !al.get(row).getSaveDateLastExecution().equals("")) {
							if (al.get(row).getSaveFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getSaveFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getSaveFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				}
				// Column 8 mirrors the column 6 rules with the roles swapped: the replace date is
				// tinted by replace status when it is the same as or later than the save date.
				try {
					if (column == 8 && after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution()),
							CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()))) {
						if (al.get(row).getReplaceFailLastExecution().equals("1")) {
							setBackground(new Color(200, 255, 200));
						}
						if (al.get(row).getReplaceFailLastExecution().equals("2")) {
							setBackground(new Color(255, 226, 79));
						}
						if (al.get(row).getReplaceFailLastExecution().equals("3")) {
							setBackground(new Color(255, 200, 200));
						}
					}
					if (al.get(row).getRestoreDateLastExecution().equals("")) {
						// On change la couleur de la derniere date de remplacement si elle correspond à la sauvegarde
						if (column == 8 && CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution())
								.equals(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()))) {
							if (al.get(row).getReplaceFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} else {
						// On change la couleur de la derniere date de remplacement si elle correspond à la sauvegarde et si la sauvegarde n'est pas plus vieille que la restauration
						if (column == 8 && CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution())
								.equals(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution())) &&
								after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()),
										CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getRestoreDateLastExecution()))) {
							if (al.get(row).getReplaceFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				} catch (Exception e) {
					// Fallback for column 8: compare with the restore date, and if that also
					// fails, tint any non-empty replace date.
					try {
						if (column == 8 && after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution()),
								CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getRestoreDateLastExecution()))) {
							if (al.get(row).getReplaceFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} catch (Exception e2) {
						if (column == 8 && !al.get(row).getReplaceDateLastExecution().equals("")) {
							if (al.get(row).getReplaceFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getReplaceFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				}
				// Column 10 is tinted by restore status when the restore is the same as or later
				// than the save. If that fails to parse, it is compared with the replace date, and
				// finally any non-empty restore date is tinted.
				try {
					if (column == 10 && after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getRestoreDateLastExecution()),
							CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getSaveDateLastExecution()))) {
						if (al.get(row).getRestoreFailLastExecution().equals("1")) {
							setBackground(new Color(200, 255, 200));
						}
						if (al.get(row).getRestoreFailLastExecution().equals("2")) {
							setBackground(new Color(255, 226, 79));
						}
						if (al.get(row).getRestoreFailLastExecution().equals("3")) {
							setBackground(new Color(255, 200, 200));
						}
					}
				} catch (Exception e) {
					try {
						if (column == 10 && after(CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getRestoreDateLastExecution()),
								CL_Dateformat.getddMMyyyyHHmm().parse(al.get(row).getReplaceDateLastExecution()))) {
							if (al.get(row).getRestoreFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getRestoreFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getRestoreFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} catch (Exception e2) {
						if (column == 10 && !al.get(row).getRestoreDateLastExecution().equals("")) {
							if (al.get(row).getRestoreFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (al.get(row).getRestoreFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (al.get(row).getRestoreFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				}
				// Text is set only for non-null values, so a null cell keeps the text of the
				// previous cell drawn by this instance.
				if (value != null) {
					setText(value.toString());
				}
				// Save reminders apply only to checked rows while the save reminder option is on.
				// An empty save date is always flagged in salmon.
				if (column == 6 &&
						m_chkRecallSave.isSelected() &&
						((Boolean) table.getValueAt(row, 0))) {
					if (!value.toString().equals("")) {
						try {
							Calendar calendar = new GregorianCalendar();
							calendar.setTime(CL_Dateformat.getddMMyyyyHHmm().parse(value.toString()));
							// Example: with a delay of 30 days and a last save 40 days ago, the
							// save date plus 30 days is already past, so the cell turns salmon. A
							// delay of 0 flags any save older than now.
							calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(m_spiRecallSave.getValue().toString()));
							if (new Date().after(calendar.getTime())) {// Plus de X jours depuis la dernière sauvegarde : rappel
								setBackground(new Color(255, 128, 128));
							}
						} catch (ParseException e) {

						}
					} else {
						setBackground(new Color(255, 128, 128));
					}
				}
				// Column 8 is flagged when empty under either reminder option. A filled replace
				// date is checked against the replace delay only when the replace reminder is on.
				if (column == 8) {
					if (m_chkRecallSave.isSelected() && ((Boolean) table.getValueAt(row, 0))) {
						if (value.toString().equals("")) {
							setBackground(new Color(255, 128, 128));
						}
					}
					if (m_chkRecallReplace.isSelected() && ((Boolean) table.getValueAt(row, 0))) {
						if (value.toString().equals("")) {
							setBackground(new Color(255, 128, 128));
						} else {
							try {
								Calendar calendar = new GregorianCalendar();
								calendar.setTime(CL_Dateformat.getddMMyyyyHHmm().parse(value.toString()));
								calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(m_spiRecallReplace.getValue().toString()));
								if (new Date().after(calendar.getTime())) {// Plus de X jours depuis le dernier remplacement : rappel
									setBackground(new Color(255, 128, 128));
								}
							} catch (ParseException e) {

							}
						}
					}
				}
				// Selection wins over every tint and reminder, because it is applied last.
				if (isSelected) {
					setBackground(Color.CYAN);
				}
			}
			return this;
		}
	}

	/**
	 * Renderer for the log tab. It uses the same striping and date tint rules as
	 * AttributiveCellRenderer but reads alLogs, uses one plain font, and has no reminder or
	 * selection coloring.
	 */
	class AttributiveCellRenderer2 extends JLabel implements TableCellRenderer {

		private static final long	serialVersionUID	= -6021478807915090L;

		public AttributiveCellRenderer2() {
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Icon columns only get the icon and the stripe.
			if (column == 2 || column == 7 || column == 9 || column == 11) {
				ImageIcon img = (ImageIcon) value;
				setText(null);
				setIcon(img);
				if ((row % 2) == 0) {
					setBackground(new Color(224, 224, 224));
				} else {
					setBackground(Color.WHITE);
				}
			} else {
				if ((row % 2) == 0) {
					setBackground(new Color(224, 224, 224));
				} else {
					setBackground(Color.WHITE);
				}
				setFont(FONT_ARIAL_PLAIN_13);
				// For log rows, column 6 uses only the save-versus-replace comparison, with the
				// same fallbacks to the restore date and then to a non-empty save date.
				try {
					if (column == 6 && after(CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getSaveDateLastExecution()),
							CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getReplaceDateLastExecution()))) {
						if (alLogs.get(row).getSaveFailLastExecution().equals("1")) {
							setBackground(new Color(200, 255, 200));
						}
						if (alLogs.get(row).getSaveFailLastExecution().equals("2")) {
							setBackground(new Color(255, 226, 79));
						}
						if (alLogs.get(row).getSaveFailLastExecution().equals("3")) {
							setBackground(new Color(255, 200, 200));
						}
					}
				} catch (Exception e) {
					try {
						if (column == 6 && after(CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getSaveDateLastExecution()),
								CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getRestoreDateLastExecution()))) {
							if (alLogs.get(row).getSaveFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (alLogs.get(row).getSaveFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (alLogs.get(row).getSaveFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} catch (Exception e2) {
						if (column == 6 && !alLogs.get(row).getSaveDateLastExecution().equals("")) {
							if (alLogs.get(row).getSaveFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (alLogs.get(row).getSaveFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (alLogs.get(row).getSaveFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				}
				try {
					if (column == 8 && after(CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getReplaceDateLastExecution()),
							CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getSaveDateLastExecution()))) {
						if (alLogs.get(row).getReplaceFailLastExecution().equals("1")) {
							setBackground(new Color(200, 255, 200));
						}
						if (alLogs.get(row).getReplaceFailLastExecution().equals("2")) {
							setBackground(new Color(255, 226, 79));
						}
						if (alLogs.get(row).getReplaceFailLastExecution().equals("3")) {
							setBackground(new Color(255, 200, 200));
						}
					}
				} catch (Exception e) {
					try {
						if (column == 8 && after(CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getReplaceDateLastExecution()),
								CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getRestoreDateLastExecution()))) {
							if (alLogs.get(row).getReplaceFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (alLogs.get(row).getReplaceFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (alLogs.get(row).getReplaceFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} catch (Exception e2) {
						if (column == 8 && !alLogs.get(row).getReplaceDateLastExecution().equals("")) {
							if (alLogs.get(row).getReplaceFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (alLogs.get(row).getReplaceFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (alLogs.get(row).getReplaceFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				}
				try {
					if (column == 10 && after(CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getRestoreDateLastExecution()),
							CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getSaveDateLastExecution()))) {
						if (alLogs.get(row).getRestoreFailLastExecution().equals("1")) {
							setBackground(new Color(200, 255, 200));
						}
						if (alLogs.get(row).getRestoreFailLastExecution().equals("2")) {
							setBackground(new Color(255, 226, 79));
						}
						if (alLogs.get(row).getRestoreFailLastExecution().equals("3")) {
							setBackground(new Color(255, 200, 200));
						}
					}
				} catch (Exception e) {
					try {
						if (column == 10 && after(CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getRestoreDateLastExecution()),
								CL_Dateformat.getddMMyyyyHHmm().parse(alLogs.get(row).getReplaceDateLastExecution()))) {
							if (alLogs.get(row).getRestoreFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (alLogs.get(row).getRestoreFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (alLogs.get(row).getRestoreFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					} catch (Exception e2) {
						if (column == 10 && !alLogs.get(row).getRestoreDateLastExecution().equals("")) {
							if (alLogs.get(row).getRestoreFailLastExecution().equals("1")) {
								setBackground(new Color(200, 255, 200));
							}
							if (alLogs.get(row).getRestoreFailLastExecution().equals("2")) {
								setBackground(new Color(255, 226, 79));
							}
							if (alLogs.get(row).getRestoreFailLastExecution().equals("3")) {
								setBackground(new Color(255, 200, 200));
							}
						}
					}
				}
				if (value != null) {
					setText(value.toString());
				}
			}
			return this;
		}
	}

	/**
	 * Draws column 0 and also acts on it. Each paint stores the cell's flag for that row's backup
	 * id and recomputes the global status image, so toggling a box through the editor is persisted
	 * when the cell is redrawn.
	 */
	public class MyCheckBoxRenderer extends JCheckBox implements TableCellRenderer {

		private static final long	serialVersionUID	= 8618176883417046299L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if ((row % 2) == 0) {
				setBackground(new Color(224, 224, 224));
			} else {
				setBackground(Color.WHITE);
			}
			// A null value is drawn as unchecked.
			setSelected((value != null && ((Boolean) value).booleanValue()));
			// The store is updated before the status checks, because those checks reload al from
			// the store and must see the new flag.
			CL_Backups.updateSelectedByID(m_iDatas[row], (Boolean) value);
			// EN FONCTION DE LA SELECTION, ON CHANGE L'ICONE DE STATUT GLOBAL
			if (isCompleteOK()) {
				// Priority of the status image: OK when no checked backup has save status "2" or
				// "3"; otherwise not-OK when any checked one has "3"; otherwise problem. Example:
				// checked rows with statuses "1" and "2" give the problem image.
				m_lblImage.setIcon(okImg);
			} else if (isCompleteNotOK()) {
				m_lblImage.setIcon(notokImg);
			} else {
				m_lblImage.setIcon(problemImg);
			}
			if (isSelected) {
				setBackground(Color.CYAN);
			}
			return this;
		}
	}

	/**
	 * @return true si aucune sauvegarde cochée n'est en erreur (2 ou 3)
	 */
	private boolean isCompleteOK() {
		// On recherche dans chaque sauvegarde cochée si elle est en erreur
		al = CL_Backups.selectAllByGroup(m_cboGroups.getSelectedItem().toString());
		// Reloads al for the group and scans the checked rows, stopping at the first with save
		// status "2" or "3". Statuses "0", "1" and "4" count as fine, and with no checked rows the
		// result is true.
		for (int i = 0; i < al.size(); i++) {
			if (al.get(i).getSelected()) {
				if (al.get(i).getSaveFailLastExecution().equals("2") || al.get(i).getSaveFailLastExecution().equals("3")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return true si au moins une sauvegarde cochée est à KO (3)
	 */
	private boolean isCompleteNotOK() {
		// Reloads al and returns true at the first checked row with save status "3"; with no
		// checked rows it returns false.
		al = CL_Backups.selectAllByGroup(m_cboGroups.getSelectedItem().toString());
		for (int i = 0; i < al.size(); i++) {
			if (al.get(i).getSelected()) {
				if (al.get(i).getSaveFailLastExecution().equals("3")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param _s
	 * @return _s coupé à 40
	 */
	private String cut(String _s) {
		// Example: a 50-character path becomes its first 40 characters followed by "...", which is
		// 43 characters. A string of 40 or fewer is returned unchanged.
		if (_s.length() > 40) {
			return _s.substring(0, 40) + "...";
		} else {
			return _s;
		}
	}

	/**
	 * Reports the live checkbox state, not the stored parameter, so it reflects changes even
	 * before they are saved.
	 */
	public boolean isViewProgress() {
		return m_chkViewProgress.isSelected();
	}

	/**
	 * Same as isViewProgress, for the notifications checkbox.
	 */
	public boolean isViewNotifications() {
		return m_chkViewNotifications.isSelected();
	}

	class CL_DeleteThread extends Thread {

		/**
		 * Version to delete: 0 means the one chosen by getPreviousBackup, while 1 to 9 name a
		 * version directly. m_iProgress selects the progress dialog slot used by the controller.
		 */
		private int	m_iBackup	= 0;
		private int	m_iProgress	= 0;

		/**
		 * Leaves the progress slot at 0 and selects the previous version.
		 */
		public CL_DeleteThread() {
			m_iBackup = 0;
		}

		public CL_DeleteThread(int _iBackup, int _iProgress) {
			m_iBackup = _iBackup;
			m_iProgress = _iProgress;
		}

		/**
		 * Does nothing without a selected row. Otherwise it opens log 0 and marks the controller
		 * as busy, deletes one version, then reports the result, closes the log, frees the
		 * progress slot, reloads the table and shows the dialog again.
		 */
		public void run() {
			if (m_BackupTable.getSelectedRowCount() > 0) {
				// Ouverture du fichier de log
				try {
					// If the log cannot be opened, an error message is shown, the log is closed
					// and the thread ends before anything is deleted.
					CL_LogSave.open(0);
				} catch (IOException e1) {
					m_controller.setMessageError(translateByID(24, m_sLang));
					CL_LogSave.close(0);
					return;
				}
				// On ajoute l'icone qui représente que le programme est en cours de travail
				m_controller.setIconWork();

				// Shows the switch-off and log-off controls of the progress dialog for this slot
				// and marks the slot as working.
				m_controller.getProgressDlg(m_iProgress).setSwitchOffVisible(true, false);
				m_controller.getProgressDlg(m_iProgress).setLogOffVisible(true, false);

				// on met a jour la progression
				m_controller.setProgressWorking(m_iProgress, true);

				// The file name follows the same rule as the menus: for example, with current 1
				// and total 5 the previous version is 5, giving destination/5_name plus the
				// extension for an archive.
				if (m_iBackup == 0) {

					// An archive version is one file, removed by deleteFile. A plain version is
					// handed to CL_FileDelete1.deleteAll with its index and the backup, and the
					// boolean result picks the success or the error message.
					if (al.get(m_BackupTable.getSelectedRow()).getProtected() || al.get(m_BackupTable.getSelectedRow()).getCompressed()) {
						if (CL_FileDelete1.deleteFile(new File(al.get(m_BackupTable.getSelectedRow()).getDestination() + File.separator
								+ getPreviousBackup(al.get(m_BackupTable.getSelectedRow())) + "_" +
								al.get(m_BackupTable.getSelectedRow()).getName().replace(" ", "_") +
								al.get(m_BackupTable.getSelectedRow()).getCompressionExtension()))) {
							m_controller.setMessage(translateByID(153, m_sLang));
						} else {
							m_controller.setMessageError(translateByID(154, m_sLang));
						}
					} else {
						if (CL_FileDelete1.deleteAll(m_controller, getPreviousBackup(al.get(m_BackupTable.getSelectedRow())),
								al.get(m_BackupTable.getSelectedRow()))) {
							m_controller.setMessage(translateByID(153, m_sLang));
						} else {
							m_controller.setMessageError(translateByID(154, m_sLang));
						}
					}

				} else {

					// Explicit version: the same two paths, using m_iBackup as the index instead
					// of getPreviousBackup.
					if (al.get(m_BackupTable.getSelectedRow()).getProtected() || al.get(m_BackupTable.getSelectedRow()).getCompressed()) {
						if (CL_FileDelete1.deleteFile(new File(al.get(m_BackupTable.getSelectedRow()).getDestination() + File.separator
								+ m_iBackup + "_" +
								al.get(m_BackupTable.getSelectedRow()).getName().replace(" ", "_") +
								al.get(m_BackupTable.getSelectedRow()).getCompressionExtension()))) {
							m_controller.setMessage(translateByID(153, m_sLang));
						} else {
							m_controller.setMessageError(translateByID(154, m_sLang));
						}
					} else {
						if (CL_FileDelete1.deleteAll(m_controller, m_iBackup, al.get(m_BackupTable.getSelectedRow()))) {
							m_controller.setMessage(translateByID(153, m_sLang));
						} else {
							m_controller.setMessageError(translateByID(154, m_sLang));
						}
					}

				}

				// Fermeture du fichier de log
				CL_LogSave.close(0);
				// on remet a jour la progression
				m_controller.setIconFree();
				// The slot is released only after the log is closed and the busy icon cleared. The
				// following displayAll then picks up any status changes.
				m_controller.setProgressFree(m_iProgress);
				// on met à jour la tableModel
				displayAll();
				// The dialog was hidden when the action started and is shown again here, whatever
				// the value of the display checkbox.
				CL_BackupsDialog.this.setVisible(true);
			}
		}
	}

	/**
	 * On lance la restauration
	 */
	class CL_RestoreThread extends Thread {

		/**
		 * 0 selects a restore through CL_RestoreBackupA1; 1 to 9 name the version for
		 * CL_RestoreBackupB1. The selected row is read when run() starts.
		 */
		private int	m_iBackup	= 0;
		private int	m_iProgress	= 0;

		public CL_RestoreThread() {
			m_iBackup = 0;
		}

		public CL_RestoreThread(int _iBackup, int _iProgress) {
			m_iBackup = _iBackup;
			m_iProgress = _iProgress;
		}

		public void run() {
			// Only starts the matching restore thread for the selected backup id, using progress
			// slot m_iProgress; the restore itself runs in that thread.
			if (m_iBackup == 0) {
				new CL_RestoreBackupA1(m_controller, m_iProgress, m_iDatas[m_BackupTable.getSelectedRow()], 0, 1, true).start();
			} else {
				new CL_RestoreBackupB1(m_controller, m_iProgress, m_iBackup, m_iDatas[m_BackupTable.getSelectedRow()], 0, 1, true).start();
			}
		}
	}

	/**
	 * @param _d1
	 * @param _d2
	 * @return true si d2<=d1
	 */
	private boolean after(Date _d1, Date _d2) {
		// Returns true when _d1 is the same as or later than _d2. For example, 10:05 against 10:00
		// gives true, equal times give true, and 09:55 gives false.
		if (_d2.before(_d1) || _d2.equals(_d1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * recherche les groupes différents
	 */
	public void refreshGroups() {
		// Removing all items fires the combo's item listener with no selection, which its index
		// check ignores. Each added group can fire it again and reload the tables.
		m_cboGroups.removeAllItems();
		ArrayList<String> alGroups = CL_Backups.selectAllDistinctGroups();
		for (int i = 0; i < alGroups.size(); i++) {
			m_cboGroups.addItem(alGroups.get(i));
		}
		// The controller updates its own menus after the group list changes.
		m_controller.setMenus();
	}

	/**
	 * @return l'index de la sauvegarde précédente
	 */
	private static int getPreviousBackup(CL_BeanBackup _bb) {
		// Steps back one version with wrap-around. With current 1 and total 5 it returns 5; with
		// current 3 it returns 2.
		if (_bb.getCurrent() - 1 == 0) {
			return _bb.getTotal();
		} else {
			return _bb.getCurrent() - 1;
		}
	}

	public int getThreads() {
		// The spinner model holds an Integer between 1 and 5, so the cast matches what
		// SpinnerNumberModel stores.
		return (Integer) m_spiThreads.getValue();
	}

}
