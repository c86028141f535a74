/*
 * Forwards an action event to CustomizeAction.updateTestLink, so each trigger refreshes the test
 * link from the current dialog values.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LxAbstractLink$27 implements ActionListener {
    private final LxAbstractLink.CustomizeAction action;

    LxAbstractLink$27(LxAbstractLink.CustomizeAction action) {
        this.action = action;
    }

    public void actionPerformed(ActionEvent event) {
        this.action.updateTestLink();
    }
}
