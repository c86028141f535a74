package com.gardaria.jloox;

import java.io.Serializable;

public final class LxDial extends LxAbstractDial implements Serializable {
    
    static final String CLASS_NAME = "LxDial";
    
    public LxDial() {
	this(null, false);
    }
    
    public LxDial(LxContainer _container) {
	this(_container, false);
    }
    
    /**
     * The allowEpInitializeCall flag is ignored; the constructor only passes the LxDial class name
     * to the superclass.
     */
    LxDial(LxContainer _container, boolean _allowEpInitializeCall) {
        // We only call super() - to change the impl class to LxDial:
	super(CLASS_NAME, _container);
    }
}
