package Util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message, question and input dialogs.
 */
public class CL_OptionPane {

	public static void showMessageDialog(Component _parent, Object _message, String _sTitle, int _iType) {
		JOptionPane.showMessageDialog(_parent, _message, _sTitle, _iType);
	}

	/**
	 * @return JOptionPane's answer: 0 yes, 1 no, -1 closed
	 */
	public static int showConfirmDialog(Component _parent, Object _message, String _sTitle, int _iOption) {
		return JOptionPane.showConfirmDialog(_parent, _message, _sTitle, _iOption);
	}

	/**
	 * The title comes before the message. _iColumns is kept for the callers; the field takes the
	 * width of the dialog.
	 * @return the typed text, or null on cancel
	 */
	public static String showInputDialog(Component _parent, String _sTitle, Object _message, String _sInitial, int _iColumns) {
		return (String) JOptionPane.showInputDialog(_parent, _message, _sTitle, JOptionPane.QUESTION_MESSAGE, null, null, _sInitial);
	}
}
