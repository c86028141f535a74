/*
 * Callbacks for changes to a variable's maximum and minimum, each given an LxVariableEvent.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

public interface LxVariableBoundsListener extends Serializable, EventListener {

    void maximumChanged( LxVariableEvent event );
    void minimumChanged( LxVariableEvent event );
}
