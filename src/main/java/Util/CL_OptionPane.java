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
	 * The title comes before the message. _iColumns is the width of the text field.
	 * @return the typed text, or null on cancel
	 */
	public static String showInputDialog(Component _parent, String _sTitle, Object _message, String _sInitial, int _iColumns) {
		javax.swing.JTextField txt = new javax.swing.JTextField(_sInitial, _iColumns);
		if (JOptionPane.showConfirmDialog(_parent, new Object[] {_message, txt}, _sTitle, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) return null;
		return txt.getText();
	}
}
