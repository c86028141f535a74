/*
 * AWT event whose source is an LxVariable, read back with a cast in getVariable. Only one id, 999,
 * is defined, and paramString returns VARIABLE_??? whatever the id.
 */
package com.gardaria.jloox;

import java.awt.AWTEvent;

public class LxVariableEvent extends AWTEvent {

    private static final int VARIABLE_FIRST = 999;
    public static final int VARIABLE_CHANGED = VARIABLE_FIRST; // New value
    private static final int VARIABLE_LAST = VARIABLE_FIRST;

    public LxVariableEvent ( LxVariable v, int id ) {
	super ( v, id );
    }
    
    public String paramString() {
	String p = "VARIABLE_???";
	return p;
    }

    public LxVariable getVariable () {
	return (LxVariable)getSource();
    }


}
