/*
 * Concrete slider. Each public constructor fills in defaults and chains to a package-private
 * constructor, which passes the class name, container and flags to LxAbstractSlider. The
 * no-argument and container-only forms use visible false, selectable true and paintAll false,
 * while the two-flag forms set paintAll true. The isInstallingDefs argument is not passed on.
 */
package com.gardaria.jloox;

import java.io.Serializable;

////////////////////////////////////////////////////////////////
//
//	LxSlider
//
////////////////////////////////////////////////////////////////
public final class LxSlider extends LxAbstractSlider implements Serializable {

    static final String CLASS_NAME = "LxSlider";

    public LxSlider () {
        this(null,false,true,false,false);
    }

    public LxSlider (LxContainer c) {
        this(c,false,true,false,false);
    }

    public LxSlider (boolean visible,boolean selectable) {
        this(null,visible,selectable,true,false);
    }

    public LxSlider (LxContainer c,boolean visible,boolean selectable) {
        this(c,visible,selectable,true,false);
    }

    //// PRIVATE //////
    LxSlider (LxContainer c,boolean visible,boolean selectable,
              boolean paintAll, boolean isInstallingDefs) {
        super(CLASS_NAME,c,visible,selectable,paintAll);
    }


}
