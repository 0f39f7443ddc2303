package Application.Controller;

import Application.CL_Application;
import Application.Model.CL_Backups;
import Application.Model.CL_Parameters;
import Application.Model.CL_Translations;

import Backups.CL_AddBackupDialog;
import Backups.CL_BackupsDialog;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileRestoreCopy1;
import Eval.CL_FileSaveCopy1;

import Help.CL_AboutDialog;

import Licence.CL_RegistryUser;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Options.CL_StyleDialog;

import Progress.CL_ProgressDialog;

import Restore.CL_Restore;

import Save.CL_Save;

import Upgrade.CL_AutomaticUpgradeThread;

import Util.CL_AWT;
import Util.CL_Dateformat;
import Util.CL_File;
import Util.CL_OptionOpenPane;
import Util.CL_OptionPane;
import Util.CL_OptionSavePane;
import Util.CL_Path;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The frame is never shown in the code here; it serves as the owner passed to the dialogs and
 * progress dialogs. It listens to every menu item it creates and to the start and close radio
 * items. Through CL_Constants it inherits the font and the log file path constants used below.
 */
public class CL_Controller extends JFrame
implements ActionListener, ItemListener, CL_Constants {

    private static final long serialVersionUID = -2482392353143829231L;

    /**
     * The single popup menu opened from the tray icon. initialize() fills it once; only the group
     * submenus inside it are rebuilt later.
     */
    private JPopupMenu m_menu = new JPopupMenu();

    /**
     * Stays null until initialize() runs on a system with a tray. setDates, setMessage,
     * setMessageError, setToolTip, the setToolTipLast methods and the icon setters all dereference
     * it, so they need initialize() to have run first.
     */
    private TrayIcon m_trayIcon = null;

    /**
     * Holds the same object as this. It is passed to the save and restore threads as their
     * controller.
     */
    private CL_Controller m_controller = null;

    /**
     * These five submenus are created in initialize(). setMenus() empties and refills them on
     * every call, so the items inside them must not be cached outside the arrays below.
     */
    private JMenu m_mnuBackupsAtStart = null;
    private JMenu m_mnuBackupsAtClose = null;
    private JMenu m_mnuSaveSelectedBackups = null;
    private JMenu m_mnuReplaceSelectedBackups = null;
    private JMenu m_mnuRestoreSelectedBackups = null;

    /**
     * Start and close arrays hold one extra radio item at index 0, a fixed translated entry,
     * followed by one item per group. With groups "Docs" and "Photos" they have three items, and
     * index 2 is "Photos".
     */
    private JRadioButtonMenuItem[] m_mnuGroupBackupsAtStart = null;
    private JRadioButtonMenuItem[] m_mnuGroupBackupsAtClose = null;
    /**
     * One plain item per group, in the same order as the start and close arrays shifted by one:
     * item i here matches radio item i+1 there. actionPerformed finds which group was clicked by
     * scanning these arrays.
     */
    private JMenuItem[] m_mnuGroupSaveBackups = null;
    private JMenuItem[] m_mnuGroupReplaceBackups = null;
    private JMenuItem[] m_mnuGroupRestoreBackups = null;

    private JMenuItem m_mnuAddBackup = null;
    private JMenuItem m_mnuSaveConfig = null;
    private JMenuItem m_mnuRestoreConfig = null;
    private JMenuItem m_mnuBackups = null;
    /**
     * Five save log and five restore log items, one for each progress slot 0 to 4. Each opens the
     * matching SAVELOG or RESTORELOG file constant, and setSaveMenuItem or setRestoreMenuItem
     * relabels them with the slot number and a time.
     */
    private JMenuItem m_mnuSaveLog1 = null;
    private JMenuItem m_mnuSaveLog2 = null;
    private JMenuItem m_mnuSaveLog3 = null;
    private JMenuItem m_mnuSaveLog4 = null;
    private JMenuItem m_mnuSaveLog5 = null;
    private JMenuItem m_mnuRestoreLog1 = null;
    private JMenuItem m_mnuRestoreLog2 = null;
    private JMenuItem m_mnuRestoreLog3 = null;
    private JMenuItem m_mnuRestoreLog4 = null;
    private JMenuItem m_mnuRestoreLog5 = null;
    private JMenuItem m_mnuStyle = null;
    private JMenuItem m_mnuHelp = null;
    private JMenuItem m_mnuExit = null;
    private JMenuItem m_mnuAbout = null;
    private JMenuItem m_mnuLastVersion = null;
    private JMenuItem m_mnuBuy = null;

    private JMenu m_mnuConfig = null;
    private JMenu m_mnuLog = null;

    /**
     * True from setIconWork() until setIconFree(). While it is true the tray listener does not
     * open the popup, so no new menu action can be chosen during a running operation.
     */
    private boolean m_isWorking = false;

    /**
     * True while setMenus restores the stored start and close choices, so that itemStateChanged
     * does not store the half-restored menus.
     */
    private boolean m_isRestoringMenus = false;

    /**
     * Created once in the constructor and reused each time the matching menu item is chosen, so
     * any state they keep survives between openings.
     */
    private CL_AboutDialog m_dlgAbout = null;
    private CL_StyleDialog m_dlgStyle = null;
    private CL_AddBackupDialog m_dlgAddBackup = null;
    private CL_BackupsDialog m_dlgBackups = null;

    /**
     * Five progress dialogs for slots 0 to 4. setProgressWorking, setProgressFree and
     * getProgressDlg map a slot number to the dialog with the same index, and both update methods
     * below send the same flag to all five.
     */
    private CL_ProgressDialog m_dlgProgress1 = null;
    private CL_ProgressDialog m_dlgProgress2 = null;
    private CL_ProgressDialog m_dlgProgress3 = null;
    private CL_ProgressDialog m_dlgProgress4 = null;
    private CL_ProgressDialog m_dlgProgress5 = null;

    /***********************************************************************
    * {@link CL_Controller} Main constructor
    ***********************************************************************/
    public CL_Controller() {
        // Sets the frame font and icon. The frame icon path uses "Images/", while the menu icons
        // below use "images/".
        this.setFont(FONT_ARIAL_PLAIN_13);
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images/easybackup.gif"));

        // Assigned first so the dialogs created next, which receive this, see a controller whose
        // m_controller is already set.
        m_controller = this;

        // The dialogs are built here rather than in initialize() because initialize() may show or
        // use m_dlgBackups right away, and setMessage reads its notification setting.
        m_dlgAbout = new CL_AboutDialog();
        m_dlgStyle = new CL_StyleDialog();
        m_dlgAddBackup = new CL_AddBackupDialog(this);
        m_dlgBackups = new CL_BackupsDialog(this);

        // The second argument is the slot index. It must match the index that getProgressDlg and
        // the set methods use for the same field.
        m_dlgProgress1 = new CL_ProgressDialog(this, 0);
        m_dlgProgress2 = new CL_ProgressDialog(this, 1);
        m_dlgProgress3 = new CL_ProgressDialog(this, 2);
        m_dlgProgress4 = new CL_ProgressDialog(this, 3);
        m_dlgProgress5 = new CL_ProgressDialog(this, 4);
    }

    /***********************************************************************
    * Update The Log OFF
    ***********************************************************************/
    public void updateAllLogOff(boolean _bLogOff) {
        // Sends one flag to all five progress dialogs, so every slot acts the same way whichever
        // one runs next.
        m_dlgProgress1.setLogOff(_bLogOff);
        m_dlgProgress2.setLogOff(_bLogOff);
        m_dlgProgress3.setLogOff(_bLogOff);
        m_dlgProgress4.setLogOff(_bLogOff);
        m_dlgProgress5.setLogOff(_bLogOff);
    }

    /***********************************************************************
    * Update the Switch OFF
    ***********************************************************************/
    public void updateSwitchOff(boolean _bSwitchOff) {
        // Sends the flag to all five progress dialogs in the same way as updateAllLogOff.
        m_dlgProgress1.setSwitchOff(_bSwitchOff);
        m_dlgProgress2.setSwitchOff(_bSwitchOff);
        m_dlgProgress3.setSwitchOff(_bSwitchOff);
        m_dlgProgress4.setSwitchOff(_bSwitchOff);
        m_dlgProgress5.setSwitchOff(_bSwitchOff);
    }

    /***********************************************************************
    * Initialization CL_Controller
    ***********************************************************************/
    public void initialize() {
        // All menu building happens only when the platform reports a system tray. Otherwise the
        // else branch shows an error and exits, so code later in this method that reads
        // m_mnuGroupBackupsAtClose or m_mnuGroupBackupsAtStart always finds them filled by
        // setMenus.
        if(SystemTray.isSupported()) {
            // The three group submenus start empty here; setMenus() adds one item per group to
            // each of them.
            m_mnuSaveSelectedBackups = CL_AWT.createMenu(CL_Translations.translateByID(4, CL_Application.m_sLang) + " (X)");
            m_mnuReplaceSelectedBackups = CL_AWT.createMenu(CL_Translations.translateByID(122, CL_Application.m_sLang) + " (X)");
            m_mnuRestoreSelectedBackups = CL_AWT.createMenu(CL_Translations.translateByID(40, CL_Application.m_sLang) + " (X)");

            m_mnuAddBackup = CL_AWT.createMenuItem(this, CL_Translations.translateByID(46, CL_Application.m_sLang));
            m_mnuBackups = CL_AWT.createMenuItem13B(this, CL_Translations.translateByID(50, CL_Application.m_sLang));
            m_mnuBackupsAtStart = CL_AWT.createMenu(CL_Translations.translateByID(33, CL_Application.m_sLang) + " (X)");
            // This label is a fixed literal and does not go through the translation table like the
            // other labels.
            m_mnuBackupsAtClose = CL_AWT.createMenu("Start, Save & Shutdown/Logout (X)");

            m_mnuConfig = CL_AWT.createMenu(CL_Translations.translateByID(97, CL_Application.m_sLang));
            m_mnuSaveConfig = CL_AWT.createMenuItem(this, CL_Translations.translateByID(66, CL_Application.m_sLang));
            m_mnuRestoreConfig = CL_AWT.createMenuItem(this, CL_Translations.translateByID(67, CL_Application.m_sLang));

            m_mnuLog = CL_AWT.createMenu(CL_Translations.translateByID(98, CL_Application.m_sLang));
            // The five save log items share one translated label and differ only by the suffix "
            // (1)" to " (5)". setSaveMenuItem later replaces the suffix with the slot number and a
            // time.
            m_mnuSaveLog1 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(27, CL_Application.m_sLang) + " (1)");
            m_mnuSaveLog2 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(27, CL_Application.m_sLang) + " (2)");
            m_mnuSaveLog3 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(27, CL_Application.m_sLang) + " (3)");
            m_mnuSaveLog4 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(27, CL_Application.m_sLang) + " (4)");
            m_mnuSaveLog5 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(27, CL_Application.m_sLang) + " (5)");
            m_mnuRestoreLog1 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(28, CL_Application.m_sLang) + " (1)");
            m_mnuRestoreLog2 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(28, CL_Application.m_sLang) + " (2)");
            m_mnuRestoreLog3 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(28, CL_Application.m_sLang) + " (3)");
            m_mnuRestoreLog4 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(28, CL_Application.m_sLang) + " (4)");
            m_mnuRestoreLog5 = CL_AWT.createMenuItem(this, CL_Translations.translateByID(28, CL_Application.m_sLang) + " (5)");

            m_mnuStyle = CL_AWT.createMenuItem(this, CL_Translations.translateByID(10, CL_Application.m_sLang));

            m_mnuHelp = CL_AWT.createMenuItem(this, CL_Translations.translateByID(1, CL_Application.m_sLang));
            m_mnuAbout = CL_AWT.createMenuItem(this, CL_Translations.translateByID(9, CL_Application.m_sLang));
            m_mnuExit = CL_AWT.createMenuItem(this, CL_Translations.translateByID(3, CL_Application.m_sLang));
            m_mnuLastVersion = CL_AWT.createMenuItem(this, CL_Translations.translateByID(112, CL_Application.m_sLang));
            m_mnuBuy = CL_AWT.createMenuItem(this, CL_Translations.translateByID(2, CL_Application.m_sLang));

            // Icons are loaded by file name under CL_Path.getDefault(). A Swing ImageIcon does not
            // throw for a missing file; the item just shows no picture.
            m_mnuConfig.setIcon(new ImageIcon(CL_Path.getDefault() + "images/config.png"));
            m_mnuLog.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuBackupsAtStart.setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
            m_mnuBackupsAtClose.setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
            m_mnuSaveSelectedBackups.setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
            m_mnuReplaceSelectedBackups.setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
            m_mnuRestoreSelectedBackups.setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));

            m_mnuAddBackup.setIcon(new ImageIcon(CL_Path.getDefault() + "images/backup_add.png"));
            m_mnuBackups.setIcon(new ImageIcon(CL_Path.getDefault() + "images/backups.png"));
            m_mnuSaveConfig.setIcon(new ImageIcon(CL_Path.getDefault() + "images/config.png"));
            m_mnuRestoreConfig.setIcon(new ImageIcon(CL_Path.getDefault() + "images/config.png"));
            m_mnuSaveLog1.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuSaveLog2.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuSaveLog3.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuSaveLog4.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuSaveLog5.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuRestoreLog1.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuRestoreLog2.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuRestoreLog3.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuRestoreLog4.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuRestoreLog5.setIcon(new ImageIcon(CL_Path.getDefault() + "images/log.png"));
            m_mnuStyle.setIcon(new ImageIcon(CL_Path.getDefault() + "images/style.png"));

            m_mnuHelp.setIcon(new ImageIcon(CL_Path.getDefault() + "images/help.png"));
            m_mnuAbout.setIcon(new ImageIcon(CL_Path.getDefault() + "images/about.png"));
            m_mnuExit.setIcon(new ImageIcon(CL_Path.getDefault() + "images/exit.png"));
            m_mnuLastVersion.setIcon(new ImageIcon(CL_Path.getDefault() + "images/download.png"));
            m_mnuBuy.setIcon(new ImageIcon(CL_Path.getDefault() + "images/buy.png"));

            // setMenus() has to run after the five group submenus exist, because its null check on
            // m_mnuBackupsAtStart would otherwise skip all the work. It must also run before the
            // startup checks at the end of this method, which read the radio arrays it fills.
            setMenus();

            // Items are added in display order, so this sequence sets the layout of the
            // Configuration and Log submenus and of the popup.
            m_mnuConfig.add(m_mnuSaveConfig);
            m_mnuConfig.add(m_mnuRestoreConfig);
            m_mnuLog.add(m_mnuSaveLog1);
            m_mnuLog.add(m_mnuSaveLog2);
            m_mnuLog.add(m_mnuSaveLog3);
            m_mnuLog.add(m_mnuSaveLog4);
            m_mnuLog.add(m_mnuSaveLog5);
            m_mnuLog.addSeparator();
            m_mnuLog.add(m_mnuRestoreLog1);
            m_mnuLog.add(m_mnuRestoreLog2);
            m_mnuLog.add(m_mnuRestoreLog3);
            m_mnuLog.add(m_mnuRestoreLog4);
            m_mnuLog.add(m_mnuRestoreLog5);

            m_menu.add(m_mnuBackups);
            m_menu.add(m_mnuAddBackup);
            m_menu.addSeparator();
            m_menu.add(m_mnuSaveSelectedBackups);
            m_menu.add(m_mnuReplaceSelectedBackups);
            m_menu.add(m_mnuRestoreSelectedBackups);
            m_menu.addSeparator();
            m_menu.add(m_mnuLog);
            m_menu.add(m_mnuConfig);
            m_menu.addSeparator();
            m_menu.add(m_mnuBackupsAtStart);
            m_menu.add(m_mnuBackupsAtClose);
            m_menu.addSeparator();
            m_menu.add(m_mnuStyle);
            m_menu.addSeparator();
            m_menu.add(m_mnuHelp);
            m_menu.add(m_mnuAbout);
            m_menu.addSeparator();
            m_menu.add(m_mnuBuy);
            m_menu.add(m_mnuLastVersion);
            m_menu.addSeparator();
            m_menu.add(m_mnuExit);

            // The image field icon is declared at the end of the class, but instance field
            // initializers run before the constructor body, so it is already loaded here.
            m_trayIcon = new TrayIcon(icon, "EasyBackup", null);
            // Auto size scales the image to the slot the tray gives it, whatever size the image
            // file has.
            m_trayIcon.setImageAutoSize(true);

            try {
                // If adding fails, the exception is only printed and startup goes on with an icon
                // that is not in the tray.
                SystemTray.getSystemTray().add(m_trayIcon);
            } catch(AWTException ex) {
                ex.printStackTrace();
            }

            // Waits for m_fTempo minutes before the listener is attached and before the startup
            // backup logic, counting one second per step. With m_fTempo 0.5 it runs 30 steps, and
            // the tooltip shows 0%, 3%, 6% and so on up to 96%. This blocks the thread that called
            // initialize() for the whole time.
            if(CL_Application.m_fTempo > 0F) {
                try {
                    for(float w = 0F; w < (60F * CL_Application.m_fTempo); w = w + 1F) {
                        // The int cast truncates, and w stays below the total, so the displayed
                        // value never reaches 100%. For example, (29 * 100) / 30 gives 96.67,
                        // shown as 96%.
                        m_trayIcon.setToolTip((int)((w * 100F) / (60F * CL_Application.m_fTempo)) + "%");
                        Thread.sleep(1000);
                    }
                } catch(InterruptedException e1) {
                    // An interruption ends the wait early, and startup continues as if the
                    // countdown had finished.
                    e1.printStackTrace();
                }
            }

            // Puts back the plain tooltip after the countdown; setDates() or a later operation may
            // replace it with a dated one.
            m_trayIcon.setToolTip("EasyBackup");

            // The listener is attached only after the countdown, so the popup cannot be opened
            // while startup is still waiting.
            m_trayIcon.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // While an operation is running, the click is ignored and no menu appears.
                    if(m_isWorking == false) {
                        // X11 reports the popup trigger on the press, not the release
                        if(e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                            // Places the popup above the click point, moved up by its current
                            // height, so its bottom edge sits at the pointer.
                            m_menu.setLocation(e.getX(), e.getY() - m_menu.getHeight());
                            // A TrayIcon is not a Swing component, so the popup is made its own
                            // invoker. This lets it be shown at an absolute position without a
                            // parent component.
                            m_menu.setInvoker(m_menu);
                            m_menu.setVisible(true);
                        }
                    }
                }
            });
        } else {
            // Without a tray the program has no other way to be used, so it reports the error and
            // ends; nothing after this runs.
            CL_OptionPane.showMessageDialog(CL_Application.m_controller,
                                         CL_AWT.createLabel(CL_Translations.translateByID(47, CL_Application.m_sLang)),
                                         "EasyBackup",
                                         JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Boolean.parseBoolean is true only for the text "true" in any letter case, so a missing
        // or empty parameter counts as no error. On an error the user gets an error balloon and
        // the backups dialog, in addition to the branches below.
        if(Boolean.parseBoolean(CL_Parameters.get("LASTBACKUPERROR"))) {
            this.setMessageError(CL_Translations.translateByID(23, CL_Application.m_sLang));
            this.m_dlgBackups.displayAll();
            if(! this.m_dlgBackups.isVisible()) {
                this.m_dlgBackups.setVisible(true);
            }
        }
        // On a first run the backups dialog is always shown. When there are no backups yet, the
        // add-backup dialog is opened from it as well.
        if(CL_Application.m_bFirst) {
            if(CL_Backups.countAll() > 0) {
                this.m_dlgBackups.displayAll();
                if(! this.m_dlgBackups.isVisible()) {
                    this.m_dlgBackups.setVisible(true);
                }
            } else {
                this.m_dlgBackups.displayAll();
                if(! this.m_dlgBackups.isVisible()) {
                    this.m_dlgBackups.setVisible(true);
                }
                this.m_dlgBackups.showAddBackupsDlg();
            }
        } else {
            // Launched for shutdown or logout: the group checked in the close menu is saved,
            // unless the last backup ended in error. In that case the user is told and shown the
            // backups dialog instead.
            if(CL_Application.m_bShutdown || CL_Application.m_bLogout) {
                if(Boolean.parseBoolean(CL_Parameters.get("LASTBACKUPERROR")) == false) {
                    // "*" is kept only if no radio item is selected. setMenus() always selects
                    // one, so in practice the text of the checked item is used, including the
                    // translated text of item 0. A ButtonGroup allows at most one selected item,
                    // so the loop picks a single match.
                    String sGroup = "*";
                    for(int i = 0; i < m_mnuGroupBackupsAtClose.length; i++) {
                        if(m_mnuGroupBackupsAtClose[i].isSelected()) {
                            sGroup = m_mnuGroupBackupsAtClose[i].getText();
                        }
                    }
                    // The save runs on its own thread with replace set to false, so initialize()
                    // returns without waiting for it. With no selected backup in the group, an
                    // error message is shown instead.
                    if(CL_Backups.countSelectedByGroup(sGroup) > 0) {
                        CL_Save.CL_SaveSelectedBackupsByGroup2 threadSaveSelectedBackupsByGroup = new CL_Save.CL_SaveSelectedBackupsByGroup2(m_controller, sGroup, false, null);
                        threadSaveSelectedBackupsByGroup.start();
                    } else {
                        CL_OptionPane.showMessageDialog(CL_Application.m_controller,
                                                     CL_AWT.createLabel(CL_Translations.translateByID(159, CL_Application.m_sLang) +
                                                                     "(X)"),
                                                     "EasyBackup",
                                                     JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    this.setMessage(CL_Translations.translateByID(88, CL_Application.m_sLang));
                    this.m_dlgBackups.showBackupsDlg();
                }
            } else {
                // On a normal start, a save runs only when BACKUPATSTART is "true". The group
                // comes from the start menu, and a previous backup error again leads to the
                // backups dialog instead of a save.
                if(Boolean.parseBoolean(CL_Parameters.get("BACKUPATSTART"))) {
                    String sGroup = "*";
                    for(int i = 0; i < m_mnuGroupBackupsAtStart.length; i++) {
                        if(m_mnuGroupBackupsAtStart[i].isSelected()) {
                            sGroup = m_mnuGroupBackupsAtStart[i].getText();
                        }
                    }
                    if(Boolean.parseBoolean(CL_Parameters.get("LASTBACKUPERROR")) == false) {
                        if(CL_Backups.countSelectedByGroup(sGroup) > 0) {
                            CL_Save.CL_SaveSelectedBackupsByGroup2 threadSaveSelectedBackupsByGroup = new CL_Save.CL_SaveSelectedBackupsByGroup2(m_controller, sGroup, false, null);
                            threadSaveSelectedBackupsByGroup.start();
                        } else {
                            CL_OptionPane.showMessageDialog(CL_Application.m_controller,
                                                         CL_AWT.createLabel(CL_Translations.translateByID(159, CL_Application.m_sLang) +
                                                                         "(X)"),
                                                         "EasyBackup",
                                                         JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        this.setMessage(CL_Translations.translateByID(88, CL_Application.m_sLang));
                        this.m_dlgBackups.showBackupsDlg();
                    }
                }
            }
        }
    }

    /***********************************************************************
    * Set menu items
    ***********************************************************************/
    public void setMenus() {
        // Does nothing until initialize() has built the submenus, and never on a system without a
        // tray. Each call rebuilds every group item from scratch, so adding or renaming groups is
        // reflected the next time it runs.
        if(m_mnuBackupsAtStart != null) {
            // The flag stays set until the end of the block, so every setSelected call below
            // leaves CL_Parameters unchanged. It is cleared only at the normal end of this block.
            m_isRestoringMenus = true;
            // Old items are dropped here, and new arrays replace the old ones below, so an item
            // from an earlier build no longer matches anything in actionPerformed.
            m_mnuBackupsAtStart.removeAll();
            m_mnuBackupsAtClose.removeAll();
            m_mnuSaveSelectedBackups.removeAll();
            m_mnuReplaceSelectedBackups.removeAll();
            m_mnuRestoreSelectedBackups.removeAll();

            ArrayList<String> arlGroups = CL_Backups.selectAllDistinctGroups();

            // The start and close arrays hold groups + 1 entries for the leading fixed item, and
            // the other three hold exactly one per group. With no groups, start and close hold
            // only item 0 and the three group submenus stay empty.
            m_mnuGroupBackupsAtStart = new JRadioButtonMenuItem[arlGroups.size()+1];
            m_mnuGroupBackupsAtClose = new JRadioButtonMenuItem[arlGroups.size()+1];
            m_mnuGroupSaveBackups = new JMenuItem[arlGroups.size()];
            m_mnuGroupReplaceBackups = new JMenuItem[arlGroups.size()];
            m_mnuGroupRestoreBackups = new JMenuItem[arlGroups.size()];

            // Each rebuild uses a fresh ButtonGroup, so choosing an item clears the previous
            // selection only within its own menu. The start and close menus stay independent of
            // each other.
            ButtonGroup bgStart = new ButtonGroup();
            m_mnuGroupBackupsAtStart[0] = CL_AWT.createRadioButtonMenuItem(this, CL_Translations.translateByID(157, CL_Application.m_sLang), false);
            m_mnuGroupBackupsAtStart[0].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
            m_mnuBackupsAtStart.add(m_mnuGroupBackupsAtStart[0]);
            bgStart.add(m_mnuGroupBackupsAtStart[0]);

            ButtonGroup bgClose = new ButtonGroup();
            m_mnuGroupBackupsAtClose[0] = CL_AWT.createRadioButtonMenuItem(this, CL_Translations.translateByID(157, CL_Application.m_sLang), false);
            m_mnuGroupBackupsAtClose[0].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
            m_mnuBackupsAtClose.add(m_mnuGroupBackupsAtClose[0]);
            bgClose.add(m_mnuGroupBackupsAtClose[0]);

            // Group i becomes radio item i+1 in the start and close menus and plain item i in the
            // save, replace and restore menus. Every item is labelled with the group name, which
            // actionPerformed later passes on as the group.
            for(int i = 0; i < arlGroups.size(); i++) {
                m_mnuGroupBackupsAtStart[i+1] = CL_AWT.createRadioButtonMenuItem(this, arlGroups.get(i), false);
                m_mnuGroupBackupsAtStart[i+1].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
                m_mnuBackupsAtStart.add(m_mnuGroupBackupsAtStart[i+1]);
                bgStart.add(m_mnuGroupBackupsAtStart[i+1]);

                m_mnuGroupBackupsAtClose[i+1] = CL_AWT.createRadioButtonMenuItem(this, arlGroups.get(i), false);
                m_mnuGroupBackupsAtClose[i+1].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
                m_mnuBackupsAtClose.add(m_mnuGroupBackupsAtClose[i+1]);
                bgClose.add(m_mnuGroupBackupsAtClose[i+1]);

                m_mnuGroupSaveBackups[i] = CL_AWT.createMenuItem(this, arlGroups.get(i));
                m_mnuGroupSaveBackups[i].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
                m_mnuSaveSelectedBackups.add(m_mnuGroupSaveBackups[i]);

                m_mnuGroupReplaceBackups[i] = CL_AWT.createMenuItem(this, arlGroups.get(i));
                m_mnuGroupReplaceBackups[i].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
                m_mnuReplaceSelectedBackups.add(m_mnuGroupReplaceBackups[i]);

                m_mnuGroupRestoreBackups[i] = CL_AWT.createMenuItem(this, arlGroups.get(i));
                m_mnuGroupRestoreBackups[i].setIcon(new ImageIcon(CL_Path.getDefault() + "images/save.png"));
                m_mnuRestoreSelectedBackups.add(m_mnuGroupRestoreBackups[i]);
            }

            // The stored start choice is matched to an item by its text. If stored "Photos" exists
            // among the groups, that item is checked. If the group is gone or nothing is stored,
            // item 0 is checked, so exactly one start item is always selected.
            if(! CL_Parameters.get("BACKUPSATSTART").equals("")) {
                boolean isSelected = false;
                for(int i = 0; i < m_mnuGroupBackupsAtStart.length; i++) {
                    if(m_mnuGroupBackupsAtStart[i].getText().equals(CL_Parameters.get("BACKUPSATSTART"))) {
                        m_mnuGroupBackupsAtStart[i].setSelected(true);
                        isSelected = true;
                    }
                }
                if(! isSelected) {
                    m_mnuGroupBackupsAtStart[0].setSelected(true);
                }
            } else {
                m_mnuGroupBackupsAtStart[0].setSelected(true);
            }

            // Same reselection for the close menu, using BACKUPSATCLOSE, with item 0 as the
            // fallback.
            if(CL_Parameters.get("BACKUPSATCLOSE").equals("") == false) {
                boolean isSelected = false;
                for(int i = 0; i < m_mnuGroupBackupsAtClose.length; i++) {
                    if(m_mnuGroupBackupsAtClose[i].getText().equals(CL_Parameters.get("BACKUPSATCLOSE"))) {
                        m_mnuGroupBackupsAtClose[i].setSelected(true);
                        isSelected = true;
                    }
                }
                if(! isSelected) {
                    m_mnuGroupBackupsAtClose[0].setSelected(true);
                }
            } else {
                m_mnuGroupBackupsAtClose[0].setSelected(true);
            }
            // Events from here on are treated as user choices again and stored by
            // itemStateChanged.
            m_isRestoringMenus = false;
        }
    }

    /***********************************************************************
    * Set last date
    ***********************************************************************/
    public void setDates() {
        // Shows the most recent of the last save, restore and replace times in the tooltip. When
        // save is later than restore, replace is compared with save; otherwise it is compared with
        // restore. Because after() is strict, equal save and restore times take the restore
        // branch. Parsing the save or restore value throws when it is empty or malformed, which
        // leads to the fallback below.
        try {
            if(CL_Dateformat.getddMMyyyyHHmm().parse(CL_Parameters.get("LASTDATESAVE")).after(
               CL_Dateformat.getddMMyyyyHHmm().parse(CL_Parameters.get("LASTDATERESTORE")))) {
                // An empty replace time is skipped instead of parsed, so a program that has never
                // replaced still compares save and restore normally.
                if(! CL_Parameters.get("LASTDATEREPLACE").equals("")) {
                    if(CL_Dateformat.getddMMyyyyHHmm().parse(CL_Parameters.get("LASTDATEREPLACE")).after(
                       CL_Dateformat.getddMMyyyyHHmm().parse(CL_Parameters.get("LASTDATESAVE")))) {
                        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(83, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATEREPLACE") + ")");
                    } else {
                        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(59, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATESAVE") + ")");
                    }
                } else {
                    m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(59, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATESAVE") + ")");
                }
            } else {
                if(! CL_Parameters.get("LASTDATEREPLACE").equals("")) {
                    if(CL_Dateformat.getddMMyyyyHHmm().parse(CL_Parameters.get("LASTDATEREPLACE")).after(
                       CL_Dateformat.getddMMyyyyHHmm().parse(CL_Parameters.get("LASTDATERESTORE")))) {
                        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(83, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATEREPLACE") + ")");
                    } else {
                        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(60, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATERESTORE") + ")");
                    }
                } else {
                    m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(60, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATERESTORE") + ")");
                }
            }
        } catch(ParseException e) {
            // Fallback when a date fails to parse, for example when nothing has been restored yet.
            // The first non-empty value is shown, in the order save, restore, replace, even if a
            // later entry is more recent. If all three are empty, the plain name is shown.
            if(! CL_Parameters.get("LASTDATESAVE").equals("")) {
                m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(59, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATESAVE") + ")");
            } else if(! CL_Parameters.get("LASTDATERESTORE").equals("")) {
                m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(60, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATERESTORE") + ")");
            } else if(! CL_Parameters.get("LASTDATEREPLACE").equals("")) {
                m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(83, CL_Application.m_sLang) + " " + CL_Parameters.get("LASTDATEREPLACE") + ")");
            } else {
                m_trayIcon.setToolTip("EasyBackup");
            }
        }
    }

    /***********************************************************************
    * Handles the actions of the tray menu items
    ***********************************************************************/
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each fixed menu item is recognised by object identity against its field. Clicks on the
        // per-group items built by setMenus match none of these and reach the final else.
        if(e.getSource() == m_mnuAddBackup) {
            // Without a licence, adding is refused once three or more backups exist. With 0, 1 or
            // 2 backups the dialog opens, so an unlicensed setup can reach at most three.
            if(CL_Backups.countAll() > 2 && CL_RegistryUser.isLicenceOK == false) {
                CL_OptionPane.showMessageDialog(CL_Application.m_controller,
                                             CL_AWT.createLabel(CL_Translations.translateByID(100, CL_Application.m_sLang)),
                                             "EasyBackup",
                                             JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The dialog is reinitialized before each showing so it does not keep the values
                // from its last use.
                this.m_dlgAddBackup.initialize();
                this.m_dlgAddBackup.setVisible(true);
            }
        } else if(e.getSource() == m_mnuBuy) {
            // Opens a web page whose address carries the current language code. When the desktop
            // cannot browse, the click does nothing.
            if(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    Desktop.getDesktop().browse(new URI("https://www.vendor.example/easybackup.aspx?LANGUAGE=" + CL_Application.m_sLang));
                } catch(IOException e1) {
                    e1.printStackTrace();
                } catch(URISyntaxException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuSaveConfig) {
            // Saving the configuration copies the parameter and backup XML files from the program
            // folder into a folder the user picks. The chooser starts at the folder used last.
            String sDest = CL_Parameters.get("EASYBACKUPCONFIG");
            String sSource = CL_Path.getDefault();

            boolean bOK = true;

            JFileChooser jfc = new JFileChooser();
            java.io.File dir = null;

            // A null result means the user cancelled, and nothing is changed.
            dir = CL_OptionSavePane.showSaveDialogDirectory(this, jfc, CL_Translations.translateByID(66, CL_Application.m_sLang) + " " +
                                "EasyBackup", CL_Translations.translateByID(21, CL_Application.m_sLang), new File(sDest));
            if(dir != null) {
                sDest = dir.getPath();
                // The chosen folder is stored as the new default before any copying, even if the
                // user then declines to create it.
                CL_Parameters.set("EASYBACKUPCONFIG", sDest);

                if(!dir.exists()) {
                    // A folder that does not exist yet is created only after the user confirms.
                    int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
                                                 CL_AWT.createLabel(CL_Translations.translateByID(31, CL_Application.m_sLang)),
                                                 "EasyBackup",
                                                 JOptionPane.YES_NO_OPTION);
                    if(n == JOptionPane.YES_OPTION) {
                        dir.mkdirs();
                        // The marker file is copied along with the settings. Restoring a
                        // configuration checks for it to accept a folder.
                        CL_File.copy(new File(CL_Path.getDefault() + "XML" + File.separator + "EASYBACKUPCONFIG.HERE"),
                                  new File(dir.getPath() + File.separator + "EASYBACKUPCONFIG.HERE"));

                        try {
                            // Log slot 0 records the two copies. close() runs only when neither
                            // copy throws.
                            CL_LogSave.open(0);
                            CL_LogSave.write(0, "*****" + CL_Translations.translateByID(66, CL_Application.m_sLang) + " " +
                                          "EasyBackup" + " *****", "", "", "");

                            // The copy call comes before && bOK so it always runs; with the
                            // operands swapped, a failed first copy would skip the second one. bOK
                            // ends true only if both copies succeed.
                            bOK = CL_FileSaveCopy1.copyFileSave(new File(sSource + "XML" + File.separator + "PARAMETERS.XML"),
                                                             new File(sDest + File.separator + "PARAMETERS.XML"),
                                                             true) && bOK;
                            bOK = CL_FileSaveCopy1.copyFileSave(new File(sSource + "XML" + File.separator + "BACKUPS.XML"),
                                                             new File(sDest + File.separator + "BACKUPS.XML"),
                                                             true) && bOK;

                            CL_LogSave.close(0);
                        } catch(IOException ex) {
                            bOK = false;
                        }
                    } else {
                        return;
                    }
                } else {
                    // When the folder already exists, no confirmation is asked, and the marker
                    // copy also runs inside the try.
                    try {
                        CL_File.copy(new File(CL_Path.getDefault() + "XML" + File.separator +"EASYBACKUPCONFIG.HERE"),
                                  new File(dir.getPath() + File.separator + "EASYBACKUPCONFIG.HERE"));

                        CL_LogSave.open(0);
                        CL_LogSave.write(0, "*****" + CL_Translations.translateByID(37, CL_Application.m_sLang) + " " +
                                      "EASYBACKUP *****", "", "", "");

                        bOK = CL_FileSaveCopy1.copyFileSave(new File(sSource + "XML" + File.separator + "PARAMETERS.XML"),
                                                         new File(sDest + File.separator + "PARAMETERS.XML"),
                                                         true) && bOK;
                        bOK = CL_FileSaveCopy1.copyFileSave(new File(sSource + "XML" + File.separator + "BACKUPS.XML"),
                                                         new File(sDest + File.separator + "BACKUPS.XML"),
                                                         true) && bOK;

                        CL_LogSave.close(0);
                    } catch(IOException e1) {
                        bOK = false;
                    }
                }

                // If the user declined to create the directory, nothing was saved and the method
                // has already returned without a message.
                if(bOK) {
                    // The success or error balloon appears only when notifications are enabled in
                    // the backups dialog.
                    this.setMessage(CL_Translations.translateByID(68, CL_Application.m_sLang));
                } else {
                    this.setMessageError(CL_Translations.translateByID(23, CL_Application.m_sLang));
                }
            }
        } else if(e.getSource() == m_mnuRestoreConfig) {
            // Restoring a configuration copies the two XML files from a folder the user picks back
            // into the program's XML folder, replacing the current settings.
            String sDest = CL_Parameters.get("EASYBACKUPCONFIG");
            String sSource = CL_Path.getDefault();

            boolean bOK = true;

            JFileChooser jfc = new JFileChooser();
            java.io.File dir = null;

            dir = CL_OptionOpenPane.showOpenDialogDirectory(this, jfc, CL_Translations.translateByID(67, CL_Application.m_sLang) + " " +
                                 "EasyBackup", CL_Translations.translateByID(21, CL_Application.m_sLang), new File(sDest));
            if(dir != null) {
                // A folder without the marker file is refused with an error; no file is copied,
                // and the stored default folder is left unchanged.
                if(!new File(dir.getPath() + File.separator + "EASYBACKUPCONFIG.HERE").exists()) {
                    this.m_controller.setMessageError(CL_Translations.translateByID(32, CL_Application.m_sLang));
                } else {
                    // Only a folder that passes the marker check becomes the new default.
                    sDest = dir.getPath();
                    CL_Parameters.set("EASYBACKUPCONFIG", sDest);

                    try {
                        CL_LogRestore.open(0);
                        CL_LogRestore.write(0, "*****" + CL_Translations.translateByID(67, CL_Application.m_sLang) + " " +
                                         "EasyBackup" + " *****", "", "", "");

                        // The copy runs in the reverse direction of saving, from the chosen folder
                        // into the program folder. Both results are combined so that either
                        // failure marks the restore as failed.
                        bOK = CL_FileRestoreCopy1.copyFileRestore(new File(sDest + File.separator + "PARAMETERS.XML"),
                                                               new File(sSource + "XML" + File.separator + "PARAMETERS.XML"),
                                                               true) && bOK;
                        bOK = CL_FileRestoreCopy1.copyFileRestore(new File(sDest + File.separator + "BACKUPS.XML"),
                                                               new File(sSource + "XML" + File.separator + "BACKUPS.XML"),
                                                               true) && bOK;

                        CL_LogRestore.close(0);
                    } catch(IOException e1) {
                        bOK = false;
                    }
                    if(bOK) {
                        // The open dialog shows the restored settings, so its next save keeps them
                        this.m_dlgBackups.restoreParameters();
                        // Group names may differ in the restored backups, so the dialog's group
                        // list is refreshed.
                        this.m_dlgBackups.refreshGroups();
                        this.setMessage(CL_Translations.translateByID(69, CL_Application.m_sLang));
                    } else {
                        this.setMessageError(CL_Translations.translateByID(24, CL_Application.m_sLang));
                    }

                    // Asked after every restore attempt, successful or not. Yes turns off the save
                    // at start, clears its group and unselects every backup, then refreshes the
                    // backups dialog so it shows the change.
                    int n = CL_OptionPane.showConfirmDialog(CL_Application.m_controller,
                                                 CL_Translations.translateByID(96, CL_Application.m_sLang),
                                                 "EasyBackup",
                                                 JOptionPane.YES_NO_OPTION);
                    if(n == JOptionPane.YES_OPTION) {
                        CL_Parameters.set("BACKUPATSTART", "false");
                        CL_Parameters.set("BACKUPSATSTART", "");

                        ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
                        for(int i = 0; i < al.size(); i++) {
                            CL_Backups.updateSelectedByID(al.get(i).getId(), false);
                        }
                        this.m_dlgBackups.refreshGroups();
                        this.m_dlgBackups.displayAll();
                   }
                }
            }
        } else if(e.getSource() == m_mnuBackups) {
            // Refreshes groups and contents before showing, so the dialog reflects any change made
            // through the tray menus. It is only made visible if it is not shown already.
            this.m_dlgBackups.refreshGroups();
            this.m_dlgBackups.displayAll();
            if(! this.m_dlgBackups.isVisible()) {
                this.m_dlgBackups.setVisible(true);
            }
        } else if(e.getSource() == m_mnuStyle) {
            this.m_dlgStyle.setVisible(true);
        } else if(e.getSource() == m_mnuAbout) {
            // Reinitialized on each opening, then shown.
            this.m_dlgAbout.initialize();
            this.m_dlgAbout.setVisible(true);
        } else if(e.getSource() == m_mnuHelp) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    Desktop.getDesktop().browse(new URI("https://help.vendor.example/default.aspx?SOFTWARE=EB&LANGUAGE=" + CL_Application.m_sLang));
                } catch(URISyntaxException e1) {
                    e1.printStackTrace();
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuSaveLog1) {
            // Opens the log with the system's default program. A log that does not exist yet, or a
            // desktop without open support, makes the click do nothing.
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(SAVELOG1).exists()) {
                        Desktop.getDesktop().open(new File(SAVELOG1));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuSaveLog2) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(SAVELOG2).exists()) {
                        Desktop.getDesktop().open(new File(SAVELOG2));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuSaveLog3) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(SAVELOG3).exists()) {
                        Desktop.getDesktop().open(new File(SAVELOG3));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuSaveLog4) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(SAVELOG4).exists()) {
                        Desktop.getDesktop().open(new File(SAVELOG4));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuSaveLog5) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(SAVELOG5).exists()) {
                        Desktop.getDesktop().open(new File(SAVELOG5));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuRestoreLog1) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(RESTORELOG1).exists()) {
                        Desktop.getDesktop().open(new File(RESTORELOG1));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuRestoreLog2) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(RESTORELOG2).exists()) {
                        Desktop.getDesktop().open(new File(RESTORELOG2));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuRestoreLog3) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(RESTORELOG3).exists()) {
                        Desktop.getDesktop().open(new File(RESTORELOG3));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuRestoreLog4) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(RESTORELOG4).exists()) {
                        Desktop.getDesktop().open(new File(RESTORELOG4));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuRestoreLog5) {
            if(Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                try {
                    if(new File(RESTORELOG5).exists()) {
                        Desktop.getDesktop().open(new File(RESTORELOG5));
                    }
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
        } else if(e.getSource() == m_mnuExit) {
            // Ends the process at once with status 0.
            System.exit(0);
        } else if(e.getSource() == m_mnuLastVersion) {
            // Only the constructor is called here, with false as its argument.
            new CL_AutomaticUpgradeThread(false);
        } else {
            // The group item arrays are scanned in turn. Each item is a distinct object, so a
            // click matches at most one entry. The backups dialog is hidden first, then the thread
            // gets the item's text as the group name.
            for(int i = 0; i < m_mnuGroupSaveBackups.length; i++) {
                if(e.getSource() == m_mnuGroupSaveBackups[i]) {
                    this.m_dlgBackups.setVisible(false);
                    // Save and replace use the same thread class; the third argument is false for
                    // save and true for replace.
                    CL_Save.CL_SaveSelectedBackupsByGroup2 threadSaveSelectedBackupsByGroup = new CL_Save.CL_SaveSelectedBackupsByGroup2(
                    m_controller, m_mnuGroupSaveBackups[i].getText(), false, null);
                    threadSaveSelectedBackupsByGroup.start();
                }
            }
            for(int i = 0; i < m_mnuGroupReplaceBackups.length; i++) {
                if(e.getSource() == m_mnuGroupReplaceBackups[i]) {
                    this.m_dlgBackups.setVisible(false);
                    CL_Save.CL_SaveSelectedBackupsByGroup2 threadSaveSelectedBackupsByGroup = new CL_Save.CL_SaveSelectedBackupsByGroup2(
                    m_controller, m_mnuGroupReplaceBackups[i].getText(), true, null);
                    threadSaveSelectedBackupsByGroup.start();
                }
            }
            for(int i = 0; i < m_mnuGroupRestoreBackups.length; i++) {
                if(e.getSource() == m_mnuGroupRestoreBackups[i]) {
                    this.m_dlgBackups.setVisible(false);
                    // Restores the selected backups of the clicked group on its own thread.
                    CL_Restore.CL_RestoreSelectedBackupsByGroup threadRestoreSelectedBackupsByGroup = new CL_Restore.CL_RestoreSelectedBackupsByGroup(
                    m_controller, m_mnuGroupRestoreBackups[i].getText());
                    threadRestoreSelectedBackupsByGroup.start();
                }
            }
        }
    }

    /**************************************************************
    * Get icon of system tray
    **************************************************************/
    public TrayIcon getTrayIcon() {
        // Returns null until initialize() has run on a system with a tray.
        return m_trayIcon;
    }

    /**************************************************************
    * Returns the add backup dialog
    **************************************************************/
    public CL_AddBackupDialog getAddBackupDlg() {
        // Gives other classes the shared add-backup dialog instead of a new one.
        return m_dlgAddBackup;
    }

    /**************************************************************
    * Returns the backups dialog
    **************************************************************/
    public CL_BackupsDialog getBackupsDlg() {
        // Gives other classes the single backups dialog that the tray menu also uses.
        return m_dlgBackups;
    }

    /**************************************************************
    * Set a message to display in the tray icon
    **************************************************************/
    public void setMessage(String _sMessage) {
        // Shows an info balloon titled with the current time, but only when the backups dialog has
        // notifications enabled. Otherwise the message is dropped.
        if(this.getBackupsDlg().isViewNotifications()) {
            m_trayIcon.displayMessage("EasyBackup (" + CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")",
                                _sMessage, TrayIcon.MessageType.INFO);
        }
    }

    /**************************************************************
    * Set an error message to display in the tray icon
    **************************************************************/
    public void setMessageError(String _sMessage) {
        // Same as setMessage but with the error style, and likewise dropped when notifications are
        // off.
        if(this.getBackupsDlg().isViewNotifications()) {
            m_trayIcon.displayMessage("EasyBackup (" + CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")",
                                _sMessage, TrayIcon.MessageType.ERROR);
        }
    }

    /**************************************************************
    * Set the tool tip of the tray icon
    **************************************************************/
    public void setToolTip(String _sToolTip) {
        // Sets the tooltip directly; the next setDates or setToolTipLast call replaces it.
        m_trayIcon.setToolTip(_sToolTip);
    }

    /**************************************************************
    * Set date tool tip for save menu
    **************************************************************/
    public void setToolTipLastSave() {
        // Stores the current time as the last save, so a later setDates() at startup can pick it.
        // The tooltip shows the same formatted time.
        CL_Parameters.set("LASTDATESAVE", CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()));
        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(59, CL_Application.m_sLang) + " " +
                              CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
    }

    /**************************************************************
    * Set date tool tip for restore menu
    **************************************************************/
    public void setToolTipLastRestore() {
        // Stores the current time as the last restore for setDates() and shows it in the tooltip.
        CL_Parameters.set("LASTDATERESTORE", CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()));
        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(60, CL_Application.m_sLang) + " " +
                              CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
    }

    /**************************************************************
    * Set date tool tip for replace menu
    **************************************************************/
    public void setToolTipLastReplace() {
        // Stores the current time as the last replace for setDates() and shows it in the tooltip.
        CL_Parameters.set("LASTDATEREPLACE", CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()));
        m_trayIcon.setToolTip("EasyBackup (" + CL_Translations.translateByID(83, CL_Application.m_sLang) + " " +
                              CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
    }

    /**************************************************************
    * Set icon of system tray ( Tray Icon )
    **************************************************************/
    public void setIconWork() {
        // Marks an operation as running: the tray listener stops opening the menu and the busy
        // image is shown. setIconFree() must follow, or the menu stays locked.
        m_isWorking = true;
        m_trayIcon.setImage(zicon);
    }

    /**************************************************************
    * Set icon of system tray ( Tray Icon )
    **************************************************************/
    public void setIconFree() {
        // Ends the busy state started by setIconWork(): the menu can be opened again and the
        // normal image is shown.
        m_isWorking = false;
        m_trayIcon.setImage(icon);
    }

    /**************************************************************
    * Mark a progress dialog as working
    **************************************************************/
    public void setProgressWorking(int _iProgess, boolean _isSave) {
        // Slot 0 to 4 selects a progress dialog; any other value changes nothing. The save flag is
        // passed on unchanged.
        if(_iProgess == 0) {
            m_dlgProgress1.setWorking(true, _isSave);
        }
        if(_iProgess == 1) {
            m_dlgProgress2.setWorking(true, _isSave);
        }
        if(_iProgess == 2) {
            m_dlgProgress3.setWorking(true, _isSave);
        }
        if(_iProgess == 3) {
            m_dlgProgress4.setWorking(true, _isSave);
        }
        if(_iProgess == 4) {
            m_dlgProgress5.setWorking(true, _isSave);
        }
    }

    /**************************************************************
    * Mark a progress dialog as free
    **************************************************************/
    public void setProgressFree(int _iProgess) {
        // Clears the working state of the chosen slot; values outside 0 to 4 are ignored.
        if(_iProgess == 0) {
            m_dlgProgress1.setWorking(false, false);
        }
        if(_iProgess == 1) {
            m_dlgProgress2.setWorking(false, false);
        }
        if(_iProgess == 2) {
            m_dlgProgress3.setWorking(false, false);
        }
        if(_iProgess == 3) {
            m_dlgProgress4.setWorking(false, false);
        }
        if(_iProgess == 4) {
            m_dlgProgress5.setWorking(false, false);
        }
    }

    /**************************************************************
    * Set the menu item for save
    **************************************************************/
    public void setSaveMenuItem(int _i) {
        // Relabels the save log item of slot _i with its number and the current time; for _i 2 the
        // third item ends in "(3 - <time>)". Values outside 0 to 4 change nothing.
        if(_i == 0) {
            m_mnuSaveLog1.setText(CL_Translations.translateByID(27, CL_Application.m_sLang) + " (1 - " +
                                  CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 1) {
            m_mnuSaveLog2.setText(CL_Translations.translateByID(27, CL_Application.m_sLang) + " (2 - " +
                                  CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 2) {
            m_mnuSaveLog3.setText(CL_Translations.translateByID(27, CL_Application.m_sLang) + " (3 - " +
                                  CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 3) {
            m_mnuSaveLog4.setText(CL_Translations.translateByID(27, CL_Application.m_sLang) + " (4 - " +
                                  CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 4) {
            m_mnuSaveLog5.setText(CL_Translations.translateByID(27, CL_Application.m_sLang) + " (5 - " +
                                  CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
    }

    /**************************************************************
    * Set the menu item for restore
    **************************************************************/
    public void setRestoreMenuItem(int _i) {
        // Relabels the restore log item of slot _i in the same way as setSaveMenuItem.
        if(_i == 0) {
            m_mnuRestoreLog1.setText(CL_Translations.translateByID(28, CL_Application.m_sLang) + " (1 - " +
                                     CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 1) {
            m_mnuRestoreLog2.setText(CL_Translations.translateByID(28, CL_Application.m_sLang) + " (2 - " +
                                     CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 2) {
            m_mnuRestoreLog3.setText(CL_Translations.translateByID(28, CL_Application.m_sLang) + " (3 - " +
                                     CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 3) {
            m_mnuRestoreLog4.setText(CL_Translations.translateByID(28, CL_Application.m_sLang) + " (4 - " +
                                     CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
        if(_i == 4) {
            m_mnuRestoreLog5.setText(CL_Translations.translateByID(28, CL_Application.m_sLang) + " (5 - " +
                                     CL_Dateformat.getddMMyyyyHHmm().format(new java.util.Date()) + ")");
        }
    }

    /**************************************************************
    * Get progress dialog
    **************************************************************/
    public CL_ProgressDialog getProgressDlg(int _iProgress) {
        // Maps slots 0 to 4 to their dialogs. Any other value returns null, so callers must check
        // the result.
        if(_iProgress == 0) {
            return m_dlgProgress1;
        }
        if(_iProgress == 1) {
            return m_dlgProgress2;
        }
        if(_iProgress == 2) {
            return m_dlgProgress3;
        }
        if(_iProgress == 3) {
            return m_dlgProgress4;
        }
        if(_iProgress == 4) {
            return m_dlgProgress5;
        }
        return null;
    }

    /**************************************************************
    * Event for backups at start and at close
    **************************************************************/
    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are handled. Picking an item also fires DESELECTED for the item it
        // replaces, and ignoring that avoids a second write. Both the start and the close choice
        // are stored, whichever menu changed.
        if(e.getStateChange() == ItemEvent.SELECTED && !m_isRestoringMenus) {
            // Index 0 is stored as an empty string, which setMenus reads back as index 0, and turns
            // the save at start off. Any other choice is stored as its group name and turns it on.
            if(! m_mnuGroupBackupsAtStart[0].isSelected()) {
                String sGroup = "*";
                for(int i = 0; i < m_mnuGroupBackupsAtStart.length; i++) {
                    if(m_mnuGroupBackupsAtStart[i].isSelected()) {
                        sGroup = m_mnuGroupBackupsAtStart[i].getText();
                    }
                }
                CL_Parameters.set("BACKUPSATSTART", sGroup);
                CL_Parameters.set("BACKUPATSTART", "true");
            } else {
                CL_Parameters.set("BACKUPSATSTART", "");
                CL_Parameters.set("BACKUPATSTART", "false");
            }

            // The close choice is stored as a group name, or as an empty string for item 0, which
            // setMenus reads back as item 0.
            if(! m_mnuGroupBackupsAtClose[0].isSelected()) {
                String sGroup = "*";
                for(int i = 0; i < m_mnuGroupBackupsAtClose.length; i++) {
                    if(m_mnuGroupBackupsAtClose[i].isSelected()) {
                        sGroup = m_mnuGroupBackupsAtClose[i].getText();
                    }
                }
                CL_Parameters.set("BACKUPSATCLOSE", sGroup);
            } else {
                CL_Parameters.set("BACKUPSATCLOSE", "");
            }
        }
    }

    /**
     * Instance field initializers run before the constructor body, so both images are loaded when
     * the object is created even though they are declared here. icon is the normal tray image and
     * zicon is shown while an operation runs.
     */
    final Image icon = Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images" + File.separator + "easybackup.gif");

    final Image zicon = Toolkit.getDefaultToolkit().getImage(CL_Path.getDefault() + "Images" + File.separator + "zeasybackup.gif");

    public static int nOperations = 0;

}
