/*
 * A digit element that adds nothing to LxAbstractDigit but its class name. Each public constructor
 * fills in a null container or 0 and calls the package constructor, which ignores
 * allowEpInitializeCall.
 */
package com.gardaria.jloox;

import java.io.Serializable;

public final class LxDigit extends LxAbstractDigit implements Serializable {
    
    static final String CLASS_NAME = "LxDigit";
    
    public LxDigit() {
	this(null, 0, false);
    }
    
    public LxDigit(LxContainer _container) {
	this(_container, 0, false);
    }
    
    public LxDigit(double _number) {
	this(null, _number, false);
    }
    
    public LxDigit(LxContainer _container, double _number) {
	this(_container, _number, false);
    }
    
    LxDigit(LxContainer _container, double _number, boolean allowEpInitializeCall) {
        // The only reason to call super is to change the
        // class name!
	super(CLASS_NAME, _container, _number);
    }
}
