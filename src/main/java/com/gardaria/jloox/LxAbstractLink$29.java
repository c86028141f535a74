/*
 * Clears the test link's `_customDrawInfo` each time the watched component is hidden, so cached
 * custom drawing data does not outlive the dialog.
 */
package com.gardaria.jloox;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class LxAbstractLink$29 extends ComponentAdapter {
    private final LxAbstractLink.CustomizeAction action;

    LxAbstractLink$29(LxAbstractLink.CustomizeAction action) {
        this.action = action;
    }

    public void componentHidden(ComponentEvent event) {
        this.action.testLink._customDrawInfo = null;
    }
}
