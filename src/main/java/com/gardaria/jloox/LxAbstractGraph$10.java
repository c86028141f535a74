/*
 * Relays each appearance change of a component to the listener list reached through the manager.
 * For layer, location and shape changes, it passes on the old layers, old center or old bounds
 * carried by the event. Layer, visibility and visual changes cast the component to LxElement
 * before firing.
 */
package com.gardaria.jloox;

class LxAbstractGraph$10 implements LxAppearanceListener {
   
   private final LxAbstractGraph.Manager2 manager;
   
   LxAbstractGraph$10(LxAbstractGraph.Manager2 manager) {
      this.manager = manager;
   }

   public void componentLayerChanged (LxAppearanceEvent e) {
    // The old layers come from the event, so listeners can compare them with the component's
    // current layers.
    manager._g._appear_lstnrs.fireLayerChanged((LxElement)e.getComponent(),
                                          e._getOldLayers());
  }

  public void componentLocationChanged (LxAppearanceEvent e) {
    manager._g._appear_lstnrs.fireLocationChanged(e.getComponent(),
                                             e._getOldCenter());
  }

  public void componentShapeChanged (LxAppearanceEvent e) {
    // Both the plain and the stroked old bounds are passed on.
    manager._g._appear_lstnrs.fireShapeChanged(e.getComponent(),
                                          e._getOldBounds2D(),
                                          e._getOldStrokedBounds2D());
  }

  public void componentVisibilityChanged (LxAppearanceEvent e) {
    manager._g._appear_lstnrs.fireVisibilityChanged((LxElement)e.getComponent());
  }

  public void componentVisualChanged (LxAppearanceEvent e) {
    manager._g._appear_lstnrs.fireVisualChanged((LxElement)e.getComponent());
  }

   public void componentZoomableChanged (LxAppearanceEvent e) {
    manager._g._appear_lstnrs.fireZoomableChanged(e.getComponent());
  }
}
