/*
 * Empty bodies for both bounds callbacks, so subclasses override only the one they need.
 */
package com.gardaria.jloox;

abstract public class LxVariableBoundsAdapter implements LxVariableBoundsListener {

    public LxVariableBoundsAdapter () {
    }

    public void maximumChanged( LxVariableEvent event ) {}

    public void minimumChanged( LxVariableEvent event ) {}
}
