package com.gardaria.jloox.layout.routingalgo;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * class <code>IntInputValidation</code> is responsible for validation of
 * user input (integer only)
 */

public class IntInputValidation extends PlainDocument {

	/**
	 * Rejects any insertion whose resulting text is not an integer, so the field only ever holds
	 * digits with an optional leading minus.
	 */
	public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {

		// Null insertions are ignored.
		if (str == null) {
			return;
		}

		String oldString = getText(0, getLength());
		String newString = oldString.substring(0, offs)
				+ str
				+ oldString.substring(offs);

		// Values beyond the int range also fail to parse and are rejected; appending a digit makes
		// the limit ten times tighter.
		try {
			// the appended digit lets a lone minus sign pass
			Integer.parseInt(newString + "0");

			super.insertString(offs, str, a);
		} catch (NumberFormatException nfe) {
			// not an integer: the input is rejected
		}
	}
}
