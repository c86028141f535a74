package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Specifies the methods that must be implemented by a class in order to
 * be called with an LxLayerEvent.
 * @see LxLayerEvent
 */
public interface
LxLayerListener
extends EventListener, Serializable
{
  /**
   * Called when a component's layers change.
   * @param event The layer change event.
   */
  public void
  layerChanged( LxLayerEvent event );
}
