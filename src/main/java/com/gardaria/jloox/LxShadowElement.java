/*
 * Contract for elements drawn with a shadow edge: a shadow thickness read and set as a double, and
 * an inverted flag.
 */
package com.gardaria.jloox;

//////////////////////////////////////////////////////////////////
//
// INTERFACE LxShadowElement
//
///////////////////////////////////////////////////////////////////
public interface LxShadowElement {

    double  getShadowThickness();
    boolean isInverted();
    void    setInverted(boolean inverted);
    void    setShadowThickness(double thickness);
}
