/*
 * Bounds listener that ignores the event and calls _update on the held Min whenever a minimum
 * changes.
 */
package com.gardaria.jloox;

class LxAbstractValueDyno$6
extends LxVariableBoundsAdapter {
    private final LxAbstractValueDyno.Min min;
    LxAbstractValueDyno$6(LxAbstractValueDyno.Min min) {
        this.min = min;
    }

    @Override
    public void minimumChanged(LxVariableEvent e) {
        this.min._update();
    }
}
