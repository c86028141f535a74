/*
 * Hides the CustomizeAction's dialog when triggered. It only calls setVisible(false) and does not
 * dispose the dialog.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LxAbstractLink$28 implements ActionListener {
    private final LxAbstractLink.CustomizeAction action;

    LxAbstractLink$28(LxAbstractLink.CustomizeAction action) {
        this.action = action;
    }

    public void actionPerformed(ActionEvent event) {
        this.action.dialog.setVisible(false);
    }
}
