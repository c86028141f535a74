/*
 * Delivers a layer-change event, built from the source component and its previous layers, to every
 * registered LxLayerListener through Listener's fire; all listeners of one call share the same
 * event object.
 */
package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * @exclude
 */   
final class LayerListeners extends Listener implements EventListener,Serializable 
{
    public void fireChanged( final LxComponent source,final LxLayers old_layers ) 
    {
        fire(new Listener.Feeder() {
            public Object getEvent(Object arg) { return new LxLayerEvent(source, old_layers); }
            public void fire(Object o,Object arg) { ((LxLayerListener)o).layerChanged((LxLayerEvent)arg); }
        });
    }
}
