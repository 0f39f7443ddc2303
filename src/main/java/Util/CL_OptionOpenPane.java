/*
 * Shows a JFileChooser owned by the caller as a folder picker or a file-or-folder picker. Both
 * public methods, and CL_OptionSavePane, pass their selection mode to show.
 */
package Util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Choosers for an existing folder, or a file or folder.
 */
public class CL_OptionOpenPane {

	public static File showOpenDialogDirectory(Component _parent, JFileChooser _jfc, String _sTitle, String _sApprove, File _fInitial) {
		return show(_parent, _jfc, _sTitle, _sApprove, _fInitial, JFileChooser.DIRECTORIES_ONLY);
	}

	public static File showOpenDialogFileOrDirectory(Component _parent, JFileChooser _jfc, String _sTitle, String _sApprove, File _fInitial) {
		return show(_parent, _jfc, _sTitle, _sApprove, _fInitial, JFileChooser.FILES_AND_DIRECTORIES);
	}

	/**
	 * @return the chosen file, or null on cancel
	 */
	static File show(Component _parent, JFileChooser _jfc, String _sTitle, String _sApprove, File _fInitial, int _iMode) {
		// The chooser is reused across calls, so title, mode and start folder are set again each
		// time, overwriting what the last dialog left.
		_jfc.setDialogTitle(_sTitle);
		_jfc.setFileSelectionMode(_iMode);
		_jfc.setCurrentDirectory(_fInitial);
		// Cancel, closing the window or an error all give something other than APPROVE_OPTION, and
		// so return null.
		if (_jfc.showDialog(_parent, _sApprove) != JFileChooser.APPROVE_OPTION) return null;
		return _jfc.getSelectedFile();
	}
}
