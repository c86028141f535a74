package com.gardaria.jloox.layout.routingalgo;

import javax.swing.JTextField;

/**
 * class <code>IntTextField</code> is a text field for an integer setting: its document
 * (<code>IntInputValidation</code>) refuses any typing that would not leave an integer.
 */

public class IntTextField extends JTextField {

	/**
	 * Creates a field showing value, columns characters wide.
	 */
	public IntTextField(int value, int columns) {
		super(new IntInputValidation(), Integer.toString(value), columns);
	}

	/**
	 * Whether the field holds an integer; it may not, when it is empty or holds only a minus
	 * sign. This replaces Component.isValid, which Swing also calls: the field has no children,
	 * so laying it out is not affected.
	 */
	public boolean isValid() {
		// Without a document there is no text to parse, so the field counts as not holding an
		// integer.
		if (getDocument() == null)
			return false;
		try {
			// Spaces around the number do not make it invalid; getValue trims the same way, so the
			// two agree.
			Integer.parseInt(getText().trim());
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * The integer the field holds; check isValid first, this throws a NumberFormatException when
	 * the field holds none.
	 */
	public int getValue() {
		return Integer.parseInt(getText().trim());
	}
}
