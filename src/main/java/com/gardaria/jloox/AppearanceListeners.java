package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Fires LxAppearanceEvents to the LxAppearanceListeners of a graph or of a group. Each event
 * carries the changed component and the value it had before the change (layers, center, bounds),
 * when there is one.
 *
 * @exclude
 */
final class AppearanceListeners extends Listener implements Serializable
{
    public void fireLayerChanged( LxElement source, LxLayers old_layers )
    {
        // Only the old value that belongs to this kind of change is passed; the other three stay
        // null in the event.
        _fire(source, LxAppearanceEvent.LAYER_CHANGED, null, null, null, old_layers);
    }

    public void fireLocationChanged( LxComponent source, Point2D old_center )
    {
        _fire(source, LxAppearanceEvent.LOCATION_CHANGED, old_center, null, null, null);
    }

    public void fireShapeChanged( LxComponent source, Rectangle2D old_bounds, Rectangle2D old_stroked_bounds )
    {
        _fire(source, LxAppearanceEvent.SHAPE_CHANGED, null, old_bounds, old_stroked_bounds, null);
    }

    public void fireVisibilityChanged( LxComponent source )
    {
        _fire(source, LxAppearanceEvent.VISIBILITY_CHANGED, null, null, null, null);
    }

    public void fireVisualChanged( LxElement source )
    {
        _fire(source, LxAppearanceEvent.VISUAL_CHANGED, null, null, null, null);
    }

    public void fireZoomableChanged( LxComponent source )
    {
        _fire(source, LxAppearanceEvent.ZOOMABLE_CHANGED, null, null, null, null);
    }

    /**
     * Builds one event for all listeners, holding the old values as given (not copied), and calls
     * on each listener the method that the id names.
     */
    private void _fire( final LxComponent source, final int id, final Point2D old_center,
                        final Rectangle2D old_bounds, final Rectangle2D old_stroked_bounds,
                        final LxLayers old_layers )
    {
        fire(new Listener.Feeder() {
            public Object getEvent(Object arg) {
                // Every event carries all four old values, null where the change has none. For
                // example, a shape change carries the old bounds and the old stroked bounds, but
                // no center and no layers.
                LxAppearanceEvent e = new LxAppearanceEvent(source, id);
                e._resetCenter(old_center);
                e._resetBounds(old_bounds);
                e._resetStrokedBounds(old_stroked_bounds);
                e._resetLayers(old_layers);
                return e;
            }
            public void fire(Object o,Object arg) {
                // Every object registered here must be an LxAppearanceListener, or this cast
                // throws ClassCastException.
                LxAppearanceListener l = (LxAppearanceListener)o;
                LxAppearanceEvent e = (LxAppearanceEvent)arg;
                // An id other than these six constants calls nothing on the listener.
                switch (id) {
                case LxAppearanceEvent.LAYER_CHANGED:      l.componentLayerChanged(e); break;
                case LxAppearanceEvent.LOCATION_CHANGED:   l.componentLocationChanged(e); break;
                case LxAppearanceEvent.SHAPE_CHANGED:      l.componentShapeChanged(e); break;
                case LxAppearanceEvent.VISIBILITY_CHANGED: l.componentVisibilityChanged(e); break;
                case LxAppearanceEvent.VISUAL_CHANGED:     l.componentVisualChanged(e); break;
                case LxAppearanceEvent.ZOOMABLE_CHANGED:   l.componentZoomableChanged(e); break;
                }
            }
        });
    }
}
