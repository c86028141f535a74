/*
 * Concrete toggle. The public constructors default the container to null and the value to true,
 * then chain to a package-private constructor that passes the class name to LxAbstractToggle. Its
 * unused boolean only separates its signature from the public ones.
 */
package com.gardaria.jloox;

import java.io.Serializable;

////////////////////////////////////////////////////////////////
//
//	LxToggle
//
////////////////////////////////////////////////////////////////
public final class LxToggle extends LxAbstractToggle implements Serializable {

    static final String CLASS_NAME = "LxToggle";

    public LxToggle () {
        this(null,true,false);
    }

    public LxToggle (LxContainer c) {
        this(c,true,false);
    }

    public LxToggle (boolean bValue) {
        this(null,bValue,false);
    }

    public LxToggle (LxContainer c,boolean bValue) {
        this(c,bValue,false);
    }

    //// PRIVATE
    LxToggle (LxContainer c,boolean bValue,boolean dummy) {
        super(CLASS_NAME,c,bValue);
    }
}
