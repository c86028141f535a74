/*
 * Opens LxFontChooser over the label dialog and stores the font it returns as the label font. The
 * chooser receives the label's current font and the text field's current contents.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class LxAbstractLink$5 implements ActionListener {
    private final DialogFrame labelDlg;
    private final JTextField tfText;
    private final LxAbstractLink$1 outer;

    LxAbstractLink$5(LxAbstractLink$1 outer, DialogFrame labelDlg, JTextField tfText) {
        this.outer = outer;
        this.labelDlg = labelDlg;
        this.tfText = tfText;
    }

    public void actionPerformed(ActionEvent event) {
        // The text is read from the field at click time, so any unapplied edits in the dialog are
        // passed along.
        Font font = LxFontChooser.showDialog(this.labelDlg.getDialog(), this.outer.owner.owner.getLabelFont(), this.tfText.getText());
        this.outer.owner.owner.setLabelFont(font);
    }
}
