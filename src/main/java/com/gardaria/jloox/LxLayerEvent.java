/*
 * Describes a change to a component's layers. The component is the event source, the ID is always
 * LAYER_CHANGED, and the layers as they were before the change are kept. getOldLayers hands
 * callers a clone of them, while package code reads the held instance through _getOldLayers.
 */
package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * Defines an event when a layer is changed.
 */
@SuppressWarnings("serial")
public
class LxLayerEvent
extends AWTEvent
{
  private static final int LAYER_FIRST
  = 9876;

  /** Indicates that a layer has changed. */
  public static final int LAYER_CHANGED
  = LAYER_FIRST;

  private static final int LAYER_LAST
  = LAYER_CHANGED;

  private final LxLayers _old_layers;

  public
  LxLayerEvent( LxComponent component, LxLayers old_layers )
  {
    super( component, LAYER_CHANGED );

    _old_layers
    = old_layers;
  }

  public String
  paramString()
  {
    String
    name;

    switch( getID() )
    {
      case LAYER_CHANGED:
      {
        name = "LAYER_CHANGED";
      }
      break;

      default:
      {
        name = "LAYER_???";
      }
    }

    return ( name );
  }

  public LxComponent
  getComponent()
  {
    // The cast holds because the only constructor takes an LxComponent as the source.
    return ( (LxComponent) getSource() );
  }

  public LxLayers
  getOldLayers()
  {
    return ( (LxLayers) _old_layers.clone() );
  }

  LxLayers
  _getOldLayers()
  {
    return ( _old_layers );
  }
}
