/*
 * Single valueChanged callback receiving an LxVariableEvent; both Serializable and an
 * EventListener.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

public interface LxVariableListener extends Serializable, EventListener {

    void valueChanged ( LxVariableEvent event );
}
