/*
 * Receives style changes through one callback for each of the five LxStyleEvent kinds, each given
 * the event with the previous value; it is both an EventListener and Serializable.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

////////////////////////////////////////////////////////////////
//
//	LxStyleListener
//
////////////////////////////////////////////////////////////////

public interface LxStyleListener extends EventListener, Serializable {

    void paintChanged ( LxStyleEvent event );

    void transparencyChanged ( LxStyleEvent event );

    void strokeChanged ( LxStyleEvent event );

    void lineColorChanged ( LxStyleEvent event );

    void layersChanged ( LxStyleEvent event );

}
