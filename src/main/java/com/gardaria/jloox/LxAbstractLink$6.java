/*
 * Opens a Swing color chooser over the label dialog, starting from the current label color, and
 * stores the returned color as the label color.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

class LxAbstractLink$6 implements ActionListener {
    private final DialogFrame labelDlg;
    private final LxAbstractLink$1 outer;

    LxAbstractLink$6(LxAbstractLink$1 outer, DialogFrame labelDlg) {
        this.outer = outer;
        this.labelDlg = labelDlg;
    }

    public void actionPerformed(ActionEvent event) {
        Color color = JColorChooser.showDialog(this.labelDlg.getDialog(), "Label color", this.outer.owner.owner.getLabelColor());
        this.outer.owner.owner.setLabelColor(color);
    }
}
