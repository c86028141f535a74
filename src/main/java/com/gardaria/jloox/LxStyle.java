/*
 * Final concrete style; both constructors only delegate to LxAbstractStyle, one of them with a
 * parent graph.
 */
package com.gardaria.jloox;

////////////////////////////////////////////////////////////////
//
//	LxStyle
//
////////////////////////////////////////////////////////////////
public final class LxStyle extends LxAbstractStyle {

    public LxStyle () {
        super();
    }

    public LxStyle (LxAbstractGraph parent) {
        super(parent);
    }

}
