/*
 * Builds and drives one progress window for a backup slot whose index, 0 to 4, picks its stop
 * flags, log fields and screen position. The controller calls setWorking(true, ...) to clear the
 * slot's stop flags, start a polling thread and show the window. It then feeds setOperationsMax,
 * setOperationCurrent and setCurrent to move the two bars, and calls setWorking(false, ...) to end
 * polling and hide the window. Every 250 ms the polling thread copies the slot's current file
 * names from static fields of CL_LogSave or CL_LogRestore into the labels. The stop button and the
 * two check boxes report back through static STOP flags and the controller.
 */
package Progress;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Constants.CL_Constants;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupA2;
import Restore.CL_RestoreBackupA3;
import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupA5;
import Restore.CL_RestoreBackupB1;
import Restore.CL_RestoreBackupB2;
import Restore.CL_RestoreBackupB3;
import Restore.CL_RestoreBackupB4;
import Restore.CL_RestoreBackupB5;

import Save.CL_SaveBackup1;
import Save.CL_SaveBackup2;
import Save.CL_SaveBackup3;
import Save.CL_SaveBackup4;
import Save.CL_SaveBackup5;

import Util.CL_AWT;
import Util.CL_Path;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class CL_ProgressDialog implements CL_Constants {

	/**
	 * Receives the log-off and switch-off choices, and supplies the backups dialog whose setting
	 * decides whether this window is shown.
	 */
	private CL_Controller 	m_controller 					= null;

	private JDialog 		dialog 							= null;
	/**
	 * Progress of the current operation, from 0 to 100.
	 */
	private JProgressBar 	pb 								= null;
	/**
	 * Overall progress across all operations of the run, computed in setCurrent from the two
	 * counters below and pb.
	 */
	private JProgressBar 	pbAll 							= null;
	private JButton 		m_btnStop 						= null;

	/**
	 * Index of the operation in progress and the number of operations; their setters only store
	 * them, and only setCurrent reads them.
	 */
	private int 			iOperationCurrent 				= 0;
	private int 			iOperationsMax 					= 0;

	/**
	 * True for a save run, false for a restore; picks the log the stop note goes to, the bar
	 * caption and the source of the file names.
	 */
	private boolean			m_isSave						= true;
	
	private JCheckBox 		m_chkSwitchOff					= null;
	private JCheckBox 		m_chkLogOff						= null;

	private JLabel 			m_lblCurrentFileSource			= null;
	private JLabel 			m_lblCurrentFileDestination		= null;
	private JLabel 			m_lblCurrentFileCible			= null;
	
	/**
	 * Read by the polling thread on each pass; volatile so that a false written by setWorking is
	 * seen and the loop ends.
	 */
	private volatile boolean m_isAlive 						= false;
	
	/**
	 * The one polling thread allowed to run; a thread that finds another thread in this field
	 * stops.
	 */
	private volatile CL_UpdateDatasThread m_updateThread	= null;
	
	/**
	 * Slot index; selects which numbered STOP flags and log fields belong to this window.
	 */
	private int m_iProgress = 0;
	

	public CL_ProgressDialog(CL_Controller _controller, int _iProgress) {
		
		dialog = new JDialog();
		// Titles read #1 to #5 for slots 0 to 4.
		dialog.setTitle("#"+(_iProgress+1)+" "+"EasyBackup");
		// Closing only hides the window; the run and the polling thread go on.
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dialog.setAlwaysOnTop(true);

		m_controller 	= _controller;
		m_iProgress		= _iProgress;
		
		JPanel pnlC = new JPanel();
		JPanel pnl 	= new JPanel();
		pnl.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Progress
		c.fill 		= GridBagConstraints.NONE;
		c.anchor 	= GridBagConstraints.WEST;
		c.gridx 	= 0;
		c.gridy 	= 0;
		c.gridwidth = 1;

		JLabel lblOne = null;
		// Column 0 holds the icons; columns 1 and 2 hold the bars, which span both, and the file
		// labels in rows 1, 2 and 4.
		pnl.add(lblOne = new JLabel(""),c);
		lblOne.setIcon(new ImageIcon(CL_Path.getDefault()+"Images/one.png"));		
		
		pb = new JProgressBar(0, 100);
		pb.setPreferredSize(new Dimension(420, 20));
		pb.setBorderPainted(true);
		pb.setStringPainted(true);
		pb.setValue(0);
		pb.setMaximum(100);
		pb.setForeground(Color.BLUE);
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 2;
		pnl.add(pb,c);
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		
		JLabel lblCurrentFileSource 		= null;
		
		// Source
		pnl.add(lblCurrentFileSource = new JLabel(""),c);
		lblCurrentFileSource.setIcon(new ImageIcon(CL_Path.getDefault()+"Images/right.png"));
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		pnl.add(m_lblCurrentFileSource = CL_AWT.createLabel10("..."),c);
		
		JLabel lblCurrentFileDestination 	= null;
		
		// Destination
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		pnl.add(lblCurrentFileDestination = new JLabel(""),c);
		lblCurrentFileDestination.setIcon(new ImageIcon(CL_Path.getDefault()+"Images/right.png"));
		
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		pnl.add(m_lblCurrentFileDestination = CL_AWT.createLabel10("..."),c);
		
		JLabel lblAll = null;
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		pnl.add(lblAll = new JLabel(""),c);
		lblAll.setIcon(new ImageIcon(CL_Path.getDefault()+"Images/all.png"));		
		
		// All progress
		pbAll = new JProgressBar(0, 100);
		pbAll.setPreferredSize(new Dimension(420, 20));
		pbAll.setBorderPainted(true);
		pbAll.setStringPainted(true);
		pbAll.setValue(0);
		pbAll.setMaximum(100);
		pbAll.setForeground(Color.MAGENTA);
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 2;
		pnl.add(pbAll,c);
		
		// cible file
		JLabel lblCurrentFileCible 	= null;
		c.gridx = 1;
		c.gridy = 4;
		c.gridwidth = 1;
		pnl.add(lblCurrentFileCible = new JLabel(""),c);
		lblCurrentFileCible.setIcon(new ImageIcon(CL_Path.getDefault()+"Images/right.png"));
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 1;
		pnl.add(m_lblCurrentFileCible = CL_AWT.createLabel14("..."),c);
		m_lblCurrentFileCible.setForeground(Color.MAGENTA);
		
		c.gridx 	= 0;
		c.gridy 	= 5;
		c.gridwidth = 3;
		pnl.add(m_chkLogOff = CL_AWT.createCheckBox(CL_Translations.translateByID(107,CL_Application.m_sLang)),c);
		m_chkLogOff.setFont(FONT_ARIAL_BOLD_13);
		// The listener fires on every change of the box, whether made by the user, by setLogOff,
		// by setLogOffVisible or by the stop button, so the controller always holds the current
		// choice.
		m_chkLogOff.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {			
				m_controller.updateAllLogOff(m_chkLogOff.isSelected());				
			}		
		});
		// The box starts unticked; any change this makes reaches the controller through the
		// listener above.
		m_chkLogOff.setSelected(false);
		
		c.gridx 	= 0;
		c.gridy 	= 6;
		c.gridwidth = 3;
		pnl.add(m_chkSwitchOff = CL_AWT.createCheckBox(CL_Translations.translateByID(106,CL_Application.m_sLang)),c);
		m_chkSwitchOff.setFont(FONT_ARIAL_BOLD_13);
		m_chkSwitchOff.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {			
				m_controller.updateSwitchOff(m_chkSwitchOff.isSelected());				
			}		
		});
		m_chkSwitchOff.setSelected(false);
		
		// The grid panel and the stop button sit side by side in pnlC.
		pnlC.add(pnl);
		
		c.gridx 	= 2;
		c.gridy 	= 0;
		c.gridwidth = 1;
		c.gridheight = 7;
		// Stop button
		m_btnStop 	= new JButton("");
		m_btnStop.setIcon(new ImageIcon(CL_Path.getDefault()+"Images/cancel.png"));		
		m_btnStop.setPreferredSize(new Dimension(75,175));
		m_btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					
				// The stop note goes to whichever log matches the type of the current run.
				if (m_isSave) {
					CL_LogSave.write(m_iProgress,
						">>>>>>>>>>>>> "+CL_Translations.translateByID(138,CL_Application.m_sLang), 
										"", "", "");
				} else {
					CL_LogRestore.write(m_iProgress,
							">>>>>>>>>>>>> "+CL_Translations.translateByID(138,CL_Application.m_sLang), 
											"", "", "");
				}
				// All three flags of this slot are raised, for the save class and both restore
				// classes, whatever the run type; setWorking clears them again before the next
				// run.
				if (m_iProgress	== 0) CL_SaveBackup1.STOP 		= true;
				if (m_iProgress	== 1) CL_SaveBackup2.STOP 		= true;
				if (m_iProgress	== 2) CL_SaveBackup3.STOP 		= true;
				if (m_iProgress	== 3) CL_SaveBackup4.STOP 		= true;
				if (m_iProgress	== 4) CL_SaveBackup5.STOP 		= true;

				if (m_iProgress	== 0) CL_RestoreBackupA1.STOP = true;
				if (m_iProgress	== 1) CL_RestoreBackupA2.STOP = true;
				if (m_iProgress	== 2) CL_RestoreBackupA3.STOP = true;
				if (m_iProgress	== 3) CL_RestoreBackupA4.STOP = true;
				if (m_iProgress	== 4) CL_RestoreBackupA5.STOP = true;

				if (m_iProgress	== 0) CL_RestoreBackupB1.STOP = true;
				if (m_iProgress	== 1) CL_RestoreBackupB2.STOP = true;
				if (m_iProgress	== 2) CL_RestoreBackupB3.STOP = true;
				if (m_iProgress	== 3) CL_RestoreBackupB4.STOP = true;
				if (m_iProgress	== 4) CL_RestoreBackupB5.STOP = true;
				// A stopped run neither shuts down nor logs off: its ticks end with it.
				m_chkSwitchOff.setSelected(false);
				m_chkLogOff.setSelected(false);
				
				// Hiding does not end polling; m_isAlive stays true until setWorking(false, ...)
				// is called.
				if (dialog.isVisible()) dialog.setVisible(false);
			}
		});
		pnlC.add(m_btnStop,c);
		
		dialog.getContentPane().add(pnlC);
		dialog.pack();
		dialog.setResizable(false);

		// The window stays hidden until setWorking shows it.
		dialog.setVisible(false);
		
		// Windows stack up from the bottom-right corner of the screen. Slot 0 sits 40 pixels above
		// the bottom edge, and each later slot sits 220 pixels higher; for example, slot 2 is
		// placed at screen height minus dialog height minus 480.
		if (_iProgress == 0)
			dialog.setLocation(new Point((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getWidth()), 
								(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getHeight()-40)));
		if (_iProgress == 1)
			dialog.setLocation(new Point((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getWidth()), 
										(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getHeight()-40-220)));
		if (_iProgress == 2)
			dialog.setLocation(new Point((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getWidth()), 
										(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getHeight()-40-440)));
		if (_iProgress == 3)
			dialog.setLocation(new Point((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getWidth()), 
										(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getHeight()-40-660)));
		if (_iProgress == 4)
			dialog.setLocation(new Point((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth() - dialog.getWidth()), 
										(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight() - dialog.getHeight()-40-880)));
	}
	
	/**
	 * Ticking or unticking fires the box's listener, so the controller is updated as well.
	 */
	public void setLogOff(boolean _bLogOff) {
		m_chkLogOff.setSelected(_bLogOff);
	}
	
	public void setSwitchOff(boolean _bSwitchOff) {
		m_chkSwitchOff.setSelected(_bSwitchOff);
	}
	
	/**
	 * _isSave is stored even when stopping, so a later stop-button log entry uses the run type of
	 * the last call.
	 */
	public void setWorking(boolean _b, boolean _isSave) {

		m_isSave	= _isSave;
		
		if (_b) {

			// The stop flags of this slot are cleared here, on the worker's thread before it
			// tests them, so a stop from an earlier run does not cancel the new one.
			if (m_iProgress == 0) CL_SaveBackup1.STOP 	= false;
			if (m_iProgress == 1) CL_SaveBackup2.STOP 	= false;
			if (m_iProgress == 2) CL_SaveBackup3.STOP 	= false;
			if (m_iProgress == 3) CL_SaveBackup4.STOP 	= false;
			if (m_iProgress == 4) CL_SaveBackup5.STOP 	= false;

			if (m_iProgress == 0) CL_RestoreBackupA1.STOP = false;
			if (m_iProgress == 1) CL_RestoreBackupA2.STOP = false;
			if (m_iProgress == 2) CL_RestoreBackupA3.STOP = false;
			if (m_iProgress == 3) CL_RestoreBackupA4.STOP = false;
			if (m_iProgress == 4) CL_RestoreBackupA5.STOP = false;

			if (m_iProgress == 0) CL_RestoreBackupB1.STOP = false;
			if (m_iProgress == 1) CL_RestoreBackupB2.STOP = false;
			if (m_iProgress == 2) CL_RestoreBackupB3.STOP = false;
			if (m_iProgress == 3) CL_RestoreBackupB4.STOP = false;
			if (m_iProgress == 4) CL_RestoreBackupB5.STOP = false;

			// m_isAlive is set here, before the thread starts, so a stop that follows at once is kept.
			if (!m_isAlive) {
				m_isAlive = true;
				// A new thread replaces the old one in m_updateThread; an old thread still
				// sleeping then fails the identity test and exits, so only one thread writes the
				// labels.
				m_updateThread = new CL_UpdateDatasThread();
				m_updateThread.start();
			}
			
			// The window is shown only when the backups dialog asks for progress views; a hidden
			// window still gets bar and label updates.
			if (m_controller.getBackupsDlg().isViewProgress()
				&&
				!dialog.isVisible()) dialog.setVisible(true);
		} else {

			// The polling loop sees this at its next check, after its current sleep, and exits.
			m_isAlive 	= false;

			if (dialog.isVisible()) dialog.setVisible(false);
		}
	}	
	
	/**
	 * Takes effect on the next setCurrent call, so both counters must be set before it for the
	 * overall bar to be right.
	 */
	public void setOperationCurrent(int _iOperationCurrent) {
		iOperationCurrent = _iOperationCurrent;
	}

	public void setOperationsMax(int _iOperationsMax) {
		iOperationsMax = _iOperationsMax;
	}
	
	public void setCurrent(int _iCurrent) {
		
		// JProgressBar keeps the value within 0 to 100, so the caption reads the clamped value
		// back from pb.
		pb.setValue(_iCurrent);
		if (m_isSave)
			pb.setString(CL_Translations.translateByID(120,CL_Application.m_sLang)+"... "+pb.getValue()+"%");
		else
			pb.setString(CL_Translations.translateByID(121,CL_Application.m_sLang)+"... "+pb.getValue()+"%");
		
		if (iOperationsMax > 0) {
			// Each finished operation counts 100/max, plus the current operation's share. With 4
			// operations, current 1 and pb at 50, this gives 100*1/4 = 25, plus 25*50/100 = 12,
			// for 37. Integer division rounds each part down, so with 3 operations, current 2 and
			// pb at 100, the result is 66 + 33 = 99.
			pbAll.setValue((100*iOperationCurrent/iOperationsMax)+(100/iOperationsMax)*pb.getValue()/pb.getMaximum());
			pbAll.setString("["+iOperationCurrent+"/"+iOperationsMax+
					" - "+pbAll.getValue()+"%"+"]");
		} else {
			// With no operation count set, the division above would be by zero, so the overall bar
			// shows zeros instead.
			pbAll.setValue(0);
			pbAll.setString("[0/0 - 0%]");
		}
	}
	
	/**
	 * The last three calls decide the enabled state, so both boxes and the stop button end up
	 * enabled exactly when _bVisible is true; _b only adds a tick.
	 */
	public void setSwitchOffVisible(boolean _bVisible, boolean _b) {
		
		// Only ticks: a box the user ticked stays ticked until the run ends.
		if (_b) m_chkSwitchOff.setSelected(true);
		
		m_chkSwitchOff.setEnabled(!_b);
		m_chkLogOff.setEnabled(!_b);
		
		m_chkSwitchOff.setEnabled(_bVisible);
		m_chkLogOff.setEnabled(_bVisible);
		
		m_btnStop.setEnabled(_bVisible);
	}
	
	/**
	 * Works like setSwitchOffVisible but ticks the log-off box; the box's listener reports the
	 * tick to the controller.
	 */
	public void setLogOffVisible(boolean _bVisible, boolean _b) {
		
		if (_b) m_chkLogOff.setSelected(true);
		
		m_chkSwitchOff.setEnabled(!_b);
		m_chkLogOff.setEnabled(!_b);
		
		m_chkSwitchOff.setEnabled(_bVisible);
		m_chkLogOff.setEnabled(_bVisible);
		
		m_btnStop.setEnabled(_bVisible);
	}
	
	/**
	 * Reflects the box as it is now, including the unticking done by the stop button.
	 */
	public boolean isSwitchOffSelected() {
		return m_chkSwitchOff.isSelected();
	}
	
	public boolean isLogOffSelected() {
		return m_chkLogOff.isSelected();
	}
	
	
	/**
	 * Copies the current source, destination and target names for this slot from the static fields
	 * of CL_LogSave or CL_LogRestore to the labels. It keeps polling while m_isAlive is true and it
	 * is the current polling thread.
	 */
	class CL_UpdateDatasThread extends Thread {
	    
		public void run() {

	    	// Both bars restart at zero when polling begins.
	    	pb.setValue(0);
	    	pbAll.setValue(0);

			// The identity test ends a replaced thread even when m_isAlive is true again for a
			// newer run.
			while (m_isAlive && m_updateThread == this) {
				
				// m_isSave is read on each pass, so the name source follows the run type set by
				// the latest setWorking call; a slot outside 0 to 4 leaves the labels unchanged.
				if (m_isSave) {
					if (m_iProgress == 0) {
			    		m_lblCurrentFileSource.setText(CL_LogSave.m_sCurrentFileSource1);
			    		m_lblCurrentFileDestination.setText(CL_LogSave.m_sCurrentFileDestination1);
			    		m_lblCurrentFileCible.setText(CL_LogSave.m_sCurrentFileCible1);
					}
					if (m_iProgress == 1) {
			    		m_lblCurrentFileSource.setText(CL_LogSave.m_sCurrentFileSource2);
			    		m_lblCurrentFileDestination.setText(CL_LogSave.m_sCurrentFileDestination2);
			    		m_lblCurrentFileCible.setText(CL_LogSave.m_sCurrentFileCible2);
					}
					if (m_iProgress == 2) {
			    		m_lblCurrentFileSource.setText(CL_LogSave.m_sCurrentFileSource3);
			    		m_lblCurrentFileDestination.setText(CL_LogSave.m_sCurrentFileDestination3);	    			
			    		m_lblCurrentFileCible.setText(CL_LogSave.m_sCurrentFileCible3);
					}
					if (m_iProgress == 3) {
			    		m_lblCurrentFileSource.setText(CL_LogSave.m_sCurrentFileSource4);
			    		m_lblCurrentFileDestination.setText(CL_LogSave.m_sCurrentFileDestination4);
			    		m_lblCurrentFileCible.setText(CL_LogSave.m_sCurrentFileCible4);
					}
					if (m_iProgress == 4) {
			    		m_lblCurrentFileSource.setText(CL_LogSave.m_sCurrentFileSource5);
			    		m_lblCurrentFileDestination.setText(CL_LogSave.m_sCurrentFileDestination5);
			    		m_lblCurrentFileCible.setText(CL_LogSave.m_sCurrentFileCible5);
					}
				} else {
					if (m_iProgress == 0) {
			    		m_lblCurrentFileSource.setText(CL_LogRestore.m_sCurrentFileSource1);
			    		m_lblCurrentFileDestination.setText(CL_LogRestore.m_sCurrentFileDestination1);
			    		m_lblCurrentFileCible.setText(CL_LogRestore.m_sCurrentFileCible1);
					}
					if (m_iProgress == 1) {
			    		m_lblCurrentFileSource.setText(CL_LogRestore.m_sCurrentFileSource2);
			    		m_lblCurrentFileDestination.setText(CL_LogRestore.m_sCurrentFileDestination2);
			    		m_lblCurrentFileCible.setText(CL_LogRestore.m_sCurrentFileCible2);
					}
					if (m_iProgress == 2) {
			    		m_lblCurrentFileSource.setText(CL_LogRestore.m_sCurrentFileSource3);
			    		m_lblCurrentFileDestination.setText(CL_LogRestore.m_sCurrentFileDestination3);	    			
			    		m_lblCurrentFileCible.setText(CL_LogRestore.m_sCurrentFileCible3);
					}
					if (m_iProgress == 3) {
			    		m_lblCurrentFileSource.setText(CL_LogRestore.m_sCurrentFileSource4);
			    		m_lblCurrentFileDestination.setText(CL_LogRestore.m_sCurrentFileDestination4);
			    		m_lblCurrentFileCible.setText(CL_LogRestore.m_sCurrentFileCible4);
					}
					if (m_iProgress == 4) {
			    		m_lblCurrentFileSource.setText(CL_LogRestore.m_sCurrentFileSource5);
			    		m_lblCurrentFileDestination.setText(CL_LogRestore.m_sCurrentFileDestination5);
			    		m_lblCurrentFileCible.setText(CL_LogRestore.m_sCurrentFileCible5);
					}
				}
				
	    		try {
	    			// An interrupt only shortens this wait; it does not end the loop.
	    			Thread.sleep(250);
	    		} catch (Exception e) {
	    		}
	    	}
		}
	};	
}
