/*
 * Concrete text component. The public constructors fill any missing container, bounds or text with
 * null and chain to a package-private constructor. That constructor's extra boolean only keeps its
 * signature apart from the public three-argument one. createInteractively hands this class, loaded
 * once by name and cached in a static field, to the shared creation routine in LxAbstractText.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

////////////////////////////////////////////////////////////////
//
//	LxText
//
////////////////////////////////////////////////////////////////

public final class LxText extends LxAbstractText implements Serializable {

    static final String CLASS_NAME = "LxText";

    public LxText () {
        this(null,null,null,false);
    }

    public LxText (LxContainer c) {
        this(c,null,null,false);
    }

    public LxText (LxContainer c,Rectangle2D r) {
        this(c,r,null,false);
    }

    public LxText (String t) {
        this(null,null,t,false);
    }

    public LxText (LxContainer c,String t) {
        this(c,null,t,false);
    }

    public LxText (LxContainer c,Rectangle2D r,String t) {
        this(c,r,t,false);
    }

    //// PRIVATE
    LxText (LxContainer c,Rectangle2D r,String t,boolean dummy) {
        super(CLASS_NAME,c,r,t);
    }


    ////// CREATE //////
    static Class lxTextClass = null;
    public static void createInteractively ( LxAbstractView v ) {
        // The class is looked up only while the cached field is still null, and later calls reuse
        // it.
        LxAbstractText.createInteractively ( lxTextClass==null ? (lxTextClass = classForName("com.gardaria.jloox.LxText")) : lxTextClass, v );
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
