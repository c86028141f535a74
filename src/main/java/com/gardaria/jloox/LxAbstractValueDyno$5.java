/*
 * Bounds listener that ignores the event and calls _update on the held Max whenever a maximum
 * changes.
 */
package com.gardaria.jloox;

class LxAbstractValueDyno$5
extends LxVariableBoundsAdapter {
    private final LxAbstractValueDyno.Max max;
    LxAbstractValueDyno$5(LxAbstractValueDyno.Max max) {
        this.max = max;
    }

    @Override
    public void maximumChanged(LxVariableEvent e) {
        this.max._update();
    }
}
