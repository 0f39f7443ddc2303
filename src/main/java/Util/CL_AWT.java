/*
 * Builds Swing labels, buttons, check boxes, radio buttons, combos, text fields and menu items,
 * each with a fixed preferred width, an optional font and a registered listener. Most factories
 * pass a new component through size, which sets the width and font. Button and menu-item factories
 * then pass it through listen, which adds the ActionListener. Both helpers return the same
 * component with its own type, so the calls nest in one expression. Factories with no width in
 * their name return the component with its default size.
 */
package Util;

import Constants.CL_Constants;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;

/**
 * Swing factories. A name reads createTYPE[width][B bold | M medium][font size]; the listener
 * passed in is registered on the component.
 */
public class CL_AWT implements CL_Constants {

	/**
	 * The font is set before getPreferredSize is read, so the kept height follows the new font: a
	 * bold 20 font gives a taller field than the default font at the same width. A null font
	 * leaves the look-and-feel font in place. Only the width is forced.
	 */
	private static <T extends JComponent> T size(T _c, int _iWidth, Font _font) {
		if (_font != null) _c.setFont(_font);
		_c.setPreferredSize(new Dimension(_iWidth, _c.getPreferredSize().height));
		return _c;
	}

	/**
	 * Returns the button it was given, typed as T, so a JButton or JMenuItem comes back without a
	 * cast and can be nested around size.
	 */
	private static <T extends AbstractButton> T listen(T _b, ActionListener _al) {
		_b.addActionListener(_al);
		return _b;
	}

	public static JLabel createLabel(String _s) { return new JLabel(_s); }
	/**
	 * No width is forced here, only the font, so the label still sizes itself to its text.
	 */
	public static JLabel createLabel10(String _s) { JLabel l = new JLabel(_s); l.setFont(FONT_ARIAL_PLAIN_10); return l; }
	public static JLabel createLabel14(String _s) { JLabel l = new JLabel(_s); l.setFont(FONT_ARIAL_BOLD_14); return l; }
	public static JLabel createLabel100(String _s) { return size(new JLabel(_s), 100, null); }
	public static JLabel createLabel150(String _s) { return size(new JLabel(_s), 150, null); }
	public static JLabel createLabel400B(String _s) { return size(new JLabel(_s), 400, FONT_ARIAL_BOLD_13); }
	public static JLabel createLabel400B20(String _s) { return size(new JLabel(_s), 400, FONT_ARIAL_BOLD_20); }
	public static JLabel createLabel500(String _s) { return size(new JLabel(_s), 500, null); }
	public static JLabel createLabel700B(String _s) { return size(new JLabel(_s), 700, FONT_ARIAL_BOLD_13); }
	public static JLabel createLabel800B(String _s) { return size(new JLabel(_s), 800, FONT_ARIAL_BOLD_13); }
	/**
	 * deriveFont(float) keeps the plain style of the 16 font and only changes the size to 20,
	 * which is what the M in the name stands for.
	 */
	public static JLabel createLabel800M20(String _s) { return size(new JLabel(_s), 800, FONT_ARIAL_PLAIN_16.deriveFont(20f)); }

	/**
	 * The listener is added after sizing; the order does not matter, since size only touches the
	 * font and preferred size.
	 */
	public static JButton createButton20(ActionListener _al, String _s) { return listen(size(new JButton(_s), 20, null), _al); }
	public static JButton createButton100(ActionListener _al, String _s) { return listen(size(new JButton(_s), 100, null), _al); }
	public static JButton createButton120(ActionListener _al, String _s) { return listen(size(new JButton(_s), 120, null), _al); }
	public static JButton createButton200(ActionListener _al, String _s) { return listen(size(new JButton(_s), 200, null), _al); }
	public static JButton createButton300(ActionListener _al, String _s) { return listen(size(new JButton(_s), 300, null), _al); }

	public static JCheckBox createCheckBox(String _s) { return new JCheckBox(_s); }
	public static JCheckBox createCheckBox500(String _s) { return size(new JCheckBox(_s), 500, null); }
	public static JCheckBox createCheckBox600(String _s) { return size(new JCheckBox(_s), 600, null); }
	public static JCheckBox createCheckBox700B(String _s) { return size(new JCheckBox(_s), 700, FONT_ARIAL_BOLD_13); }
	/**
	 * _b is the initial selected state; grouping with other radio buttons is left to the caller.
	 */
	public static JRadioButton createRadio300(String _s, boolean _b) { return size(new JRadioButton(_s, _b), 300, null); }

	/**
	 * The combos start empty; callers fill the items, and a bold 20 font in the B20 variants also
	 * raises their height through size.
	 */
	public static JComboBox<String> createCombo100() { return size(new JComboBox<String>(), 100, null); }
	public static JComboBox<String> createCombo200() { return size(new JComboBox<String>(), 200, null); }
	public static JComboBox<String> createCombo245B20() { return size(new JComboBox<String>(), 245, FONT_ARIAL_BOLD_20); }
	public static JComboBox<String> createCombo500B20() { return size(new JComboBox<String>(), 500, FONT_ARIAL_BOLD_20); }

	public static JTextField createTextField500() { return size(new JTextField(), 500, null); }
	public static JTextField createTextField500B20() { return size(new JTextField(), 500, FONT_ARIAL_BOLD_20); }
	public static JTextField createTextField600() { return size(new JTextField(), 600, null); }
	public static JPasswordField createPasswordField150() { return size(new JPasswordField(), 150, null); }

	public static JMenu createMenu(String _s) { return new JMenu(_s); }
	public static JMenuItem createMenuItem(ActionListener _al, String _s) { return listen(new JMenuItem(_s), _al); }
	/**
	 * The listener is registered first and the bold font is set on the returned item, which keeps
	 * the default width of a menu item.
	 */
	public static JMenuItem createMenuItem13B(ActionListener _al, String _s) { JMenuItem m = listen(new JMenuItem(_s), _al); m.setFont(FONT_ARIAL_BOLD_13); return m; }

	/**
	 * An ItemListener, unlike the ActionListener of the other factories, is called both when the
	 * item becomes selected and when it is deselected, so the listener has to check the event's
	 * state.
	 */
	public static JRadioButtonMenuItem createRadioButtonMenuItem(ItemListener _il, String _s, boolean _b) {
		JRadioButtonMenuItem m = new JRadioButtonMenuItem(_s, _b);
		m.addItemListener(_il);
		return m;
	}
}
