/*
 * Supplies empty bodies for all five LxStyleListener callbacks, so a subclass overrides only the
 * style changes it needs to react to.
 */
package com.gardaria.jloox;

////////////////////////////////////////////////////////////////
//
//	LxStyleAdapter
//
////////////////////////////////////////////////////////////////
public abstract class LxStyleAdapter implements LxStyleListener {

    public void paintChanged(LxStyleEvent event) {}

    public void transparencyChanged(LxStyleEvent event) {}

    public void strokeChanged(LxStyleEvent event) {}

    public void lineColorChanged(LxStyleEvent event) {}

    public void layersChanged(LxStyleEvent event) {}

}
