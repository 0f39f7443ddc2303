package Util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Chooser for a folder to save into; it may not exist yet.
 */
public class CL_OptionSavePane {

	/**
	 * @return the chosen folder, or null on cancel
	 */
	public static File showSaveDialogDirectory(Component _parent, JFileChooser _jfc, String _sTitle, String _sApprove, File _fInitial) {
		return CL_OptionOpenPane.show(_parent, _jfc, _sTitle, _sApprove, _fInitial, JFileChooser.DIRECTORIES_ONLY);
	}
}
