/*
 * Variable listener that ignores the event and calls _update on the held Value whenever a value
 * changes.
 */
package com.gardaria.jloox;

class LxAbstractValueDyno$7
implements LxVariableListener {
    private final LxAbstractValueDyno.Value value;
    LxAbstractValueDyno$7(LxAbstractValueDyno.Value value) {
        this.value = value;
    }

    @Override
    public void valueChanged(LxVariableEvent e) {
        this.value._update();
    }
}
