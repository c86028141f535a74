/*
 * Describes a change in a component's appearance, identified by one of six ids, and can carry the
 * state from before the change: old center, bounds, stroked bounds or layers. Public getters hand
 * out clones, while package-private accessors expose the stored references. The same instance can
 * be reused: _reset sets a new source and id and clears every old value, after which the _reset*
 * setters fill in the ones that apply.
 */
package com.gardaria.jloox;

import java.awt.AWTEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This event is posted to {@link LxAppearanceListener}(s) when a component
 * changes location or visual, becomes zoomable or not, its visibility changes
 * or its layer changes.<br>
 * Notice that this event is always dispatched in the event queue.
 *
 * <pre>
 * protected void processAppearanceEvent(LxAppearanceEvent e){
 *     //specific action in this method
 *     super.processAppearanceEvent(e);
 * }
 * </pre>
 *
 */
public final class LxAppearanceEvent extends AWTEvent {

  //--------------------------------------------------------------------------
    private static final int APPEARANCE_FIRST = 456;
    /**
     * Ids count up from APPEARANCE_FIRST but skip one step: VISIBILITY_CHANGED is 456 and the
     * others run from 458 to 462, so APPEARANCE_FIRST + 1 (457) names no change.
     */
    public static final int VISIBILITY_CHANGED = APPEARANCE_FIRST;
    public static final int LOCATION_CHANGED = APPEARANCE_FIRST + 2;
    public static final int SHAPE_CHANGED = APPEARANCE_FIRST + 3;
    public static final int VISUAL_CHANGED = APPEARANCE_FIRST + 4;
    public static final int ZOOMABLE_CHANGED = APPEARANCE_FIRST + 5;
    public static final int LAYER_CHANGED = APPEARANCE_FIRST + 6;
    /**
     * Upper end of the id range, equal to LAYER_CHANGED, which is 462.
     */
    public static final int APPEARANCE_LAST = LAYER_CHANGED;

  //--------------------------------------------------------------------------
  private Point2D _old_center;
  private Rectangle2D _old_box;
  private Rectangle2D _old_stroke;
  private LxLayers _old_layers;

  //--------------------------------------------------------------------------
  public LxAppearanceEvent(LxComponent source, int defaultId) {
    // Each public constructor fills only the old values it takes and passes null for the rest to
    // the private constructor.
    this(source, defaultId, null, null, null, null);
  }

  //--------------------------------------------------------------------------
  public LxAppearanceEvent(LxComponent source, int defaultId, Point2D center) {
    this(source, defaultId, center, null, null, null);
  }

  //--------------------------------------------------------------------------
  public LxAppearanceEvent(LxComponent source, int defaultId, LxLayers layers) {
    this(source, defaultId, null, null, layers, null);
  }

  //--------------------------------------------------------------------------
  public LxAppearanceEvent(LxComponent source, int defaultId, Rectangle2D box) {
    this(source, defaultId, null, box, null, null);
  }

  //--------------------------------------------------------------------------
  public LxAppearanceEvent(LxComponent source, int defaultId, Rectangle2D box, Rectangle2D stroke) {
    this(source, defaultId, null, box, null, stroke);
  }

  //--------------------------------------------------------------------------
  private LxAppearanceEvent(LxComponent source, int defaultId, Point2D center, Rectangle2D box, LxLayers layers, Rectangle2D stroke) {
    // This is the single place where all four old values are stored; the references are kept as
    // given, not copied.
    super(source, defaultId);
    _old_center = center;
    _old_box = box;
    _old_layers = layers;
    _old_stroke = stroke;
  }

  //--------------------------------------------------------------------------
  public String paramString() {
    String ids;
    switch(id) {
    case VISIBILITY_CHANGED:
      ids = "VISIBILITY_CHANGED";
      break;
    case LOCATION_CHANGED:
      ids = "LOCATION_CHANGED";
      break;
    case SHAPE_CHANGED:
      ids = "SHAPE_CHANGED";
      break;
    case VISUAL_CHANGED:
      ids = "VISUAL_CHANGED";
      break;
    case ZOOMABLE_CHANGED:
      ids = "ZOOMABLE_CHANGED";
      break;
    case LAYER_CHANGED:
      ids = "LAYER_CHANGED";
      break;
    // Any id outside the six constants, such as 457, gives APPEARANCE_???.
    default:
      ids = "APPEARANCE_???";
      break;
    }

    return ids;
  }

  //--------------------------------------------------------------------------
  public LxComponent getComponent() {
    return (LxComponent)source;
  }

  //--------------------------------------------------------------------------
  public Rectangle2D getOldBounds2D() {
    // Returns a clone, so a caller that changes the rectangle cannot alter the event's stored
    // bounds; returns null when no bounds were supplied.
    if(_old_box != null) return (Rectangle2D)_old_box.clone();
    return null;
  }

  //--------------------------------------------------------------------------
  public Rectangle2D getOldStrokedBounds2D() {
    // Stroked bounds are set only by the box-and-stroke constructor or by _resetStrokedBounds;
    // otherwise this returns null.
    if(_old_stroke != null) return (Rectangle2D)_old_stroke.clone();
    return null;
  }

  //--------------------------------------------------------------------------
  public LxLayers getOldLayers() {
    // Returns null when no old layers were supplied; otherwise returns the result of the layers'
    // clone.
    if(_old_layers != null) return (LxLayers)_old_layers.clone();
    return null;
  }

  //--------------------------------------------------------------------------
  public Point2D getOldCenter() {
    if(_old_center != null) return (Point2D)_old_center.clone();
    return null;
  }

  //--------------------------------------------------------------------------
  Rectangle2D _getOldBounds2D() {
    // Unlike getOldBounds2D, this returns the stored reference itself, so changes made through it
    // reach the event.
    return _old_box;
  }

  //--------------------------------------------------------------------------
  Rectangle2D _getOldStrokedBounds2D() {
    return _old_stroke;
  }

  //--------------------------------------------------------------------------
  LxLayers _getOldLayers() {
    return _old_layers;
  }

  //--------------------------------------------------------------------------
  Point2D _getOldCenter() {
    return _old_center;
  }

  //--------------------------------------------------------------------------
  void _reset(LxComponent source_comp, int id) {
    // Reuses this event for a new source and id. All old values are nulled so none carry over from
    // the previous use, which means the _reset* setters must be called after this, not before.
    source = source_comp;
    this.id = id;
    _old_center = null;
    _old_box = null;
    _old_stroke = null;
    _old_layers = null;
  }

  //--------------------------------------------------------------------------
  void _resetBounds(Rectangle2D old_box) {
    // Stores the given reference without copying, so later changes to that rectangle show up in
    // what getOldBounds2D clones.
    _old_box = old_box;
  }

  //--------------------------------------------------------------------------
  void _resetCenter(Point2D old_center) {
    _old_center = old_center;
  }

  //--------------------------------------------------------------------------
  void _resetLayers(LxLayers old_layers) {
    _old_layers = old_layers;
  }

  //--------------------------------------------------------------------------
  void _resetStrokedBounds(Rectangle2D old_stroke) {
    _old_stroke = old_stroke;
  }
}
