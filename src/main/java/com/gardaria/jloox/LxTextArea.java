/*
 * Concrete text area whose constructors delegate to LxAbstractTextArea, the bounds-only form with
 * a null container. createInteractively passes this class, loaded by name on first use and then
 * cached, to the shared interactive creation routine.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

////////////////////////////////////////////////////////////////
//
//	LxTextArea
//
////////////////////////////////////////////////////////////////
public final class LxTextArea extends LxAbstractTextArea implements Serializable {

    static final String CLASS_NAME = "LxTextArea";

    public LxTextArea () {
        super();
    }

    public LxTextArea (LxContainer c) {
        super(c);
    }

    public LxTextArea (Rectangle2D r) {
        this(null,r);
    }

    public LxTextArea (LxContainer c,Rectangle2D r) {
        super(c,r);
    }

    ////// CREATE //////
    static Class lxTextAreaClass = null;
    public static void createInteractively ( LxAbstractView v ) {

        LxAbstractTextArea.createInteractively ( lxTextAreaClass==null ? (lxTextAreaClass = classForName ("com.gardaria.jloox.LxTextArea")) : lxTextAreaClass, v );
    }

    /**
     * Converts a missing class into NoClassDefFoundError so callers need no checked-exception
     * handling.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }



}
