/*
 * Final concrete view whose only addition to LxAbstractView is a toString that returns LxView.
 */
package com.gardaria.jloox;

////////////////////////////////////////////////////////////////
//
//	LxView
//
////////////////////////////////////////////////////////////////
public final class LxView extends LxAbstractView {

    public String toString() {
	return "LxView";
    }

}
