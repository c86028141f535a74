/*
 * Closes the label dialog held in a DialogFrame by disposing it. If a dialog component exists, it
 * is first moved one pixel to the right and back to its original location.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LxAbstractLink$4 implements ActionListener {
    private final DialogFrame labelDlg;
    private final LxAbstractLink$1 outer;

    LxAbstractLink$4(LxAbstractLink$1 outer, DialogFrame labelDlg) {
        this.outer = outer;
        this.labelDlg = labelDlg;
    }

    public void actionPerformed(ActionEvent event) {
        if(this.labelDlg.getDialog() != null) {
            Component dialog = this.labelDlg.getDialog();
            Point location = dialog.getLocation();
            // The one-pixel move and the restore use the same saved location, so the dialog ends
            // where it started.
            dialog.setLocation(new Point((int)location.getX() + 1, (int)location.getY()));
            dialog.setLocation(new Point((int)location.getX(), (int)location.getY()));
        }

        // Dispose runs even when getDialog() returned null.
        this.labelDlg.dispose();
    }
}
