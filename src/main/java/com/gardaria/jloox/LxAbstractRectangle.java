/*
 * Defines an abstract drawing element whose shape is an axis-aligned rectangle centred on its own
 * origin, optionally given rounded corners by an arc width and height, plus an optional bevel
 * shadow. getShapeData builds the outline and, when the shadow thickness is positive, four shadow
 * strips for the top, bottom, left and right sides; rounded outlines go through one static key and
 * _cache. The arc sizes and rounded flag are written after the superclass data and read back in
 * the same order, and their public setters record undo edits that swap the old value back in. The
 * first construction of any instance registers the perfect-square and polygonize actions with
 * LxComponent. The Shadow object is kept only while it is inverted or has a nonzero thickness.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class LxAbstractRectangle extends LxVectorial implements Serializable, LxShadowElement, LxSymmetrical {
  /**
   * Name the public constructors hand to the superclass; subclasses pass their own name through
   * the package-private constructor.
   */
  static final String CLASS_NAME = "LxAbstractRectangle";

  public static final String PERFECT_SQUARE_ACTION = "perfect-square";
  public static final String POLYGONIZE_RECTANGLE_ACTION = "polygonize-rectangle";
  
  // Rectangle cache
  private static final RectKey _key = new RectKey().set(0, 0, 0, 0, 0, 0);

  /**
   * Static, so the action registration below runs once for the class and its subclasses together,
   * not once per instance.
   */
  private static boolean actions_inited = false;

  /**
   * The arc sizes change the outline only while _rounded is true and both are nonzero;
   * getShapeData also clamps each to the rectangle's size.
   */
  private double _arc_width;
  private double _arc_height;
  private boolean _rounded;

  // shadow
  private Shadow _shadow;

  public LxAbstractRectangle() {
    this(CLASS_NAME, null, null);
  }

  public LxAbstractRectangle(LxContainer parent) { this(CLASS_NAME, parent, null); }

  public LxAbstractRectangle(Rectangle2D bounds) {
    this(CLASS_NAME, null, bounds);
  }

  public LxAbstractRectangle(LxContainer parent, Rectangle2D bounds) {
    this(CLASS_NAME, parent, bounds);
  }

  LxAbstractRectangle(String cls_name, LxContainer parent, Rectangle2D bounds) {
    super(cls_name, parent, bounds, false);

    // Runs on the first construction of this class or any subclass. Each Class object is loaded
    // lazily, and loadClass turns a missing class into a NoClassDefFoundError.
    if(!actions_inited) {
      actions_inited = true;

      if(perfectSquareActionClass == null) {
        perfectSquareActionClass = loadClass("com.gardaria.jloox.LxElement$PerfectSquareAction");
      }
      if(lxAbstractRectangleClass == null) {
        lxAbstractRectangleClass = loadClass("com.gardaria.jloox.LxAbstractRectangle");
      }
      // Binds the action name to the action class for elements of this class.
      LxComponent.registerActionClass(PERFECT_SQUARE_ACTION, perfectSquareActionClass, lxAbstractRectangleClass);
      if(polygonizeActionClass == null) {
        polygonizeActionClass = loadClass("com.gardaria.jloox.LxAbstractRectangle$PolygonizeAction");
      }
      if(lxAbstractRectangleClass == null) {
        lxAbstractRectangleClass = loadClass("com.gardaria.jloox.LxAbstractRectangle");
      }
      LxComponent.registerActionClass(POLYGONIZE_RECTANGLE_ACTION, polygonizeActionClass, lxAbstractRectangleClass);
    }
  
    _arc_width = 0;
    _arc_height = 0;

    _rounded = false;

    _shadow = null;

    // INITIALIZATION
    _initObjectVariables();
    _postInitialize();
  }

  /**
   * After the superclass copy, _initObjectVariables drops the copy's _shadow reference. The two
   * setters then build a separate Shadow for the copy with the same thickness and inversion, so
   * the copy and the original do not share one. If the original has no shadow, both setters leave
   * the copy without one.
   */
  public Object clone() {
    LxAbstractRectangle c = (LxAbstractRectangle)super.clone();
    if (c == null)
      return null;

    c._initObjectVariables();
			
    // transmits same shadow thickness
    c.setShadowThickness(getShadowThickness());
		
    // transmits same inversion
    c.setInverted(isInverted());
			
    return c;
  }
	
  /**
   * Reads, after the superclass part, two doubles for arc width and height, a boolean for the
   * rounded flag and an end-of-part marker. This order must match saveAsJLX exactly. The values go
   * through the public setters, so undo edits may be recorded when undo is on.
   */
  public void readFromJLX(InputStream file_in, String saving_path) 
    throws IOException {
    super.readFromJLX(file_in, saving_path);

    double arc_width = LxSaveUtils.readDouble(file_in);
    double arc_height = LxSaveUtils.readDouble(file_in);
    setArcWidth(arc_width);
    setArcHeight(arc_height);

    // Is the rectangle rounded?
    boolean rounded = LxSaveUtils.readBoolean(file_in);
    setRounded(rounded);

    LxSaveUtils.readEndOfPart(file_in);
  }

  public void saveAsJLX(OutputStream file_out) throws IOException {
    super.saveAsJLX(file_out);

    LxSaveUtils.writeDouble(file_out, getArcWidth());
    LxSaveUtils.writeDouble(file_out, getArcHeight());

    // Is the rectangle rounded?
    LxSaveUtils.writeBoolean(file_out, isRounded());

    LxSaveUtils.writeEndOfPart(file_out);
  }

  /**
   * Wraps the element class and view in a RectangularCreation and hands it to the view, which
   * drives the interactive creation.
   */
  protected static void createInteractively(Class cls, LxAbstractView view) {
    LxElement.InteractiveCreation create = new LxVectorial.RectangularCreation(cls,view);
    view._createInteractively(create);
  }

  /**
   * The rectangle is centred on the origin: for width 100 and height 60, x = -50 and y = -30. The
   * result holds one StandardShapeData, or five entries when the shadow thickness is above 0. In
   * that case the base shape comes first, then the top, bottom, left and right strips; bottom and
   * right get true as their ShadowShapeData flag.
   */
  protected ShapeData[] getShapeData() {
    double x = - (double)getWidth()/2;
    double y = - (double)getHeight()/2;
    double w = (double)getWidth();
    double h = (double)getHeight();
    // An arc larger than its side is cut to the side: arc width 200 on width 100 becomes 100.
    double arc_w = Math.min(getArcWidth(), w);
    double arc_h = Math.min(getArcHeight(), h);
    Shape shape = _getRectangle(x, y, w, h, arc_w, arc_h);
    if(getShadowThickness() > 0) {
      // Shadow polygons for the four sides
      final GeneralPath left_sh_poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      final GeneralPath right_sh_poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      final GeneralPath up_sh_poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      final GeneralPath bot_sh_poly = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      if(isRounded()) {
        // Rounded shadow
        final double arc_half_w = arc_w/2;
        final double arc_half_h = arc_h/2;
        final double cos_pi_4 = Math.cos(Math.PI/4);
        // The shadow depth is capped by the smaller arc radius. For arc 40 by 20 and thickness 15,
        // the depth is min(15, min(20, 10)) = 10. Each inner arc is the corner ellipse shrunk by
        // that depth on every side.
        final double isometry_t = Math.min(getShadowThickness(), Math.min(arc_half_w, arc_half_h));

        // Up part
        double xx = x+arc_half_w;
        // The top strip follows the outer top-left arc from 135° to 90° and the top-right arc from
        // 90° to 45°, then runs back along the inner arcs from 45° to 90° and from 90° to 135°.
        // Arc2D angles put 90° at the top. Corners are split at 45° so neighbouring strips meet on
        // each corner's diagonal.
        double yy = y+arc_half_h;
        // Corner out arc
        up_sh_poly.append(new Arc2D.Double(xx-arc_half_w, yy-arc_half_h, arc_w, arc_h, 135, -45, Arc2D.OPEN).getPathIterator(null), false);
        // Right up arc of the rectangle
        double right_x = x+w-arc_half_w;
        up_sh_poly.append(new Arc2D.Double(right_x-arc_half_w, yy-arc_half_h, arc_w, arc_h, 90, -45, Arc2D.OPEN).getPathIterator(null), true);
        // Corner inner arc
        up_sh_poly.append(new Arc2D.Double(right_x-(arc_half_w-isometry_t), y+isometry_t, 
                                           arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                           45, 45, Arc2D.OPEN).getPathIterator(null), true);
        // Second corner inner arc 
        up_sh_poly.append(new Arc2D.Double(x+arc_half_w-(arc_half_w-isometry_t), y+isometry_t, 
                                           arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                           90, 45, Arc2D.OPEN).getPathIterator(null), true);
        up_sh_poly.closePath();
        // Bottom part
        double left_x = x+arc_half_w;
        // The bottom strip is the mirror image of the top one: outer arcs from 225° to 270° and
        // from 270° to 315°, then inner arcs back from 315° to 225°.
        yy = y+h-arc_half_h;
        // Corner out arc
        bot_sh_poly.append(new Arc2D.Double(left_x-arc_half_w, yy-arc_half_h, arc_w, arc_h, 225, 45, Arc2D.OPEN).getPathIterator(null), false);
        // Right bottom arc of the rectangle
        right_x = x+w-arc_half_w;
        bot_sh_poly.append(new Arc2D.Double(right_x-arc_half_w, yy-arc_half_h, arc_w, arc_h, 270, 45, Arc2D.OPEN).getPathIterator(null), true);
        // Corner inner arc
        bot_sh_poly.append(new Arc2D.Double(right_x-(arc_half_w-isometry_t), yy-(arc_half_h-isometry_t), 
                                            arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                            315, -45, Arc2D.OPEN).getPathIterator(null), true);
        // Second corner inner arc 
        left_x = x+arc_half_w;
        bot_sh_poly.append(new Arc2D.Double(left_x-(arc_half_w-isometry_t), yy-(arc_half_h-isometry_t), 
                                            arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                            270, -45, Arc2D.OPEN).getPathIterator(null), true);
        bot_sh_poly.closePath();
        // Left part
        left_x = x+arc_half_w;
        yy = y+arc_half_h;
        // Corner out arc
        left_sh_poly.append(new Arc2D.Double(left_x-arc_half_w, yy-arc_half_h, arc_w, arc_h, 135, 45, Arc2D.OPEN).getPathIterator(null), false);
        // Left arc of the rectangle
        yy = y+h-arc_half_h;
        left_sh_poly.append(new Arc2D.Double(left_x-arc_half_w, yy-arc_half_h, arc_w, arc_h, 180, 45, Arc2D.OPEN).getPathIterator(null), true);
        // Corner inner arc
        left_sh_poly.append(new Arc2D.Double(left_x-(arc_half_w-isometry_t), yy-(arc_half_h-isometry_t), 
                                             arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                             225, -45, Arc2D.OPEN).getPathIterator(null), true);
        // Second corner inner arc 
        left_sh_poly.append(new Arc2D.Double(left_x-(arc_half_w-isometry_t), y+arc_half_h-(arc_half_h-isometry_t), 
                                             arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                             180, -45, Arc2D.OPEN).getPathIterator(null), true);
        left_sh_poly.closePath();
        // Right part
        right_x = x+w-arc_half_w;
        // Corner out arc
        right_sh_poly.append(new Arc2D.Double(right_x-arc_half_w, y+arc_half_h-arc_half_h, arc_w, arc_h, 45, -45, Arc2D.OPEN).getPathIterator(null), false);
        // Right arc of the rectangle
        yy = y+h-arc_half_h;
        right_sh_poly.append(new Arc2D.Double(right_x-arc_half_w, yy-arc_half_h, arc_w, arc_h, 0, -45, Arc2D.OPEN).getPathIterator(null), true);
        // Corner inner arc
        right_sh_poly.append(new Arc2D.Double(right_x-(arc_half_w-isometry_t), yy-(arc_half_h-isometry_t), 
                                              arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                              315, 45, Arc2D.OPEN).getPathIterator(null), true);
        // Second corner inner arc 
        right_sh_poly.append(new Arc2D.Double(right_x-(arc_half_w-isometry_t), y+arc_half_h-(arc_half_h-isometry_t), 
                                              arc_w-2*isometry_t, arc_h-2*isometry_t, 
                                              0, 45, Arc2D.OPEN).getPathIterator(null), true);
        right_sh_poly.closePath();
      } else {
        // Square shadow
        // thickness limited to half the width and half the height
        final float isometry_t = (float)Math.min(getShadowThickness(), Math.min(w/2, h/2));
        final float x_p = (float)x;
        final float x_w = (float)(x+w);
        final float in_x_p = x_p+isometry_t;
        final float in_x_w = x_w-isometry_t;
        final float y_p = (float)y;
        final float y_h = (float)(y+h);
        final float in_y_p = y_p+isometry_t;
        final float in_y_h = y_h-isometry_t;
        // Up
        up_sh_poly.moveTo(x_p, y_p);
        up_sh_poly.lineTo(x_w, y_p);
        up_sh_poly.lineTo(in_x_w, in_y_p);
        up_sh_poly.lineTo(in_x_p, in_y_p);
        up_sh_poly.closePath();
        // Left
        left_sh_poly.moveTo(x_p, y_h);
        left_sh_poly.lineTo(x_p, y_p);
        left_sh_poly.lineTo(in_x_p, in_y_p);
        left_sh_poly.lineTo(in_x_p, in_y_h);
        left_sh_poly.closePath();
        // Bottom
        bot_sh_poly.moveTo(x_p, y_h);
        bot_sh_poly.lineTo(x_w, y_h);
        bot_sh_poly.lineTo(in_x_w, in_y_h);
        bot_sh_poly.lineTo(in_x_p, in_y_h);
        bot_sh_poly.closePath();
        // Right
        right_sh_poly.moveTo(x_w, y_h);
        right_sh_poly.lineTo(x_w, y_p);
        right_sh_poly.lineTo(in_x_w, in_y_p);
        right_sh_poly.lineTo(in_x_w, in_y_h);
        right_sh_poly.closePath();
      }

      return new ShapeData[] {
        new StandardShapeData(shape),
        new ShadowShapeData(up_sh_poly, false),
        new ShadowShapeData(bot_sh_poly, true),
        new ShadowShapeData(left_sh_poly, false),
        new ShadowShapeData(right_sh_poly, true)
      };
    }

    return new ShapeData[] {
        new StandardShapeData(shape)
    };
  }

  public double getArcHeight() { return(_arc_height); }

  public double getArcWidth() { return(_arc_width); }

  public boolean isRounded() { return(_rounded); }

  public void setArcHeight(double arc_height) { 
    _setArcHeight(arc_height, true);
  }

  public void setArcWidth(double arc_width) {
    _setArcWidth(arc_width, true);
  }

  public void setRounded(boolean rounded) {
    _setRounded(rounded, true);
  }

  // implementation of the LxSymmetrical interface

  public void flip() {}

  public void mirror() {}

  // LxShadowElement implementation
  /**
   * Return the thickness of the element's shadow.
   * If the element does not have a shadow, 0 is returned.
   * @return thickness the shadow thickness in pixels.
   * @see #setShadowThickness
   */
  public double getShadowThickness() {
    // Having no Shadow object means zero thickness.
    if(_shadow == null) return(0);
    return(_shadow.getShadowThickness());
  }

  /**
   * Tell if the shadow is displayed inverted or not.
   * @return true if the shadow is inverted.
   * @see #setInverted
   */
  public boolean isInverted() {
    if(_shadow == null) return(false);
    return(_shadow.isInverted());
  }

  /**
   * Assigns an inversion state to the shadow.
   * @param is_inverted if true, the shadow is inverted.
   * @see #isInverted
   */
  public void setInverted(boolean is_inverted) {
    // Returning early on no change avoids creating a Shadow that would be dropped again at once.
    if(is_inverted == isInverted()) return;

    if(_shadow == null) {
      // Adds a shadow
      _shadow = new Shadow(this);
    }
    _shadow.setInverted(is_inverted);

    if(!isInverted() && (getShadowThickness() == 0.0)) {
      // The shadow is not drawn (inversion = none and thickness = 0)
      // We remove it
      _shadow = null;
    }
  }

  /**
   * Changes the thickness of the element shape shadow. If the thickness is equal
   * to 0, the element is displayed without shadow. If the
   * element does not already have a shadow, it is automatically added */

  public void setShadowThickness(double thickness) {
    // Compared with exact double equality. Setting 0 on an element without a shadow returns here,
    // so no Shadow is created.
    if(thickness == getShadowThickness()) return;

    if(_shadow == null) {
      // Adds a shadow
      _shadow = new Shadow(this);
    }
    _shadow.setShadowThickness(thickness);

    if(!isInverted() && (getShadowThickness() == 0.0)) {
      // The shadow is not drawn (inversion = none and thickness = 0)
      // We remove it
      _shadow = null;
    }
  }

  // private methods

  private Shape _getRectangle(double x, double y, double w, double h, double arc_w, double arc_h){
    Shape shape;
    
    // The rounded shape is built only when the flag is set and both arcs are nonzero; otherwise a
    // plain Rectangle2D is returned. Because x and y come from w and h, rectangles of the same
    // size and arcs share one cached RoundRectangle2D.
    if(isRounded() && (arc_w != 0) && (arc_h != 0)) {
      _key.set(x, y, w, h, arc_w, arc_h);
     
      shape = (Shape)_cache.get(_key);
      if (shape == null) {
        shape = new RoundRectangle2D.Double(x,y,w,h,arc_w, arc_h);
      }
      
      // Stores the rectangle 
      _cache.put(_key.clone(), shape);
    } else {
      shape = new Rectangle2D.Double(x,y,w,h);
    }
    
    return(shape);
  }
    
  /**
   * Called by both the constructor and clone; in clone it keeps the copy from holding the
   * original's Shadow reference.
   */
  private void _initObjectVariables() {
    _shadow = null;
  }

  /**
   * Setting the same value does nothing. The stroked bounds are taken before the change so
   * fireComponentMorphed gets the old area. The morph event is sent only while rounded, since arcs
   * do not change a square-cornered outline. Passing true for ignoreUndo lets the change be
   * recorded when _undoOn() holds; undo edits pass false so that undoing records nothing new.
   */
  private void _setArcHeight(double arc_height, boolean ignoreUndo) {
    double old_val = _arc_height;
    if(arc_height == old_val) return;
    Rectangle2D initialPos = getStrokedBounds2D();

    _arc_height = arc_height;

    if(ignoreUndo && _undoOn()) {
      addUndoEdit(new ArcHeightEdit(this, old_val));
    }

    if(isRounded()) {
      fireComponentMorphed(initialPos);
    }
  }

  /**
   * Works like _setArcHeight, but for the arc width.
   */
  private void _setArcWidth(double arc_width, boolean ignoreUndo) {
    double old_val = _arc_width;
    if(arc_width == old_val) return;
    Rectangle2D initialPos = getStrokedBounds2D();

    _arc_width = arc_width;

    if(ignoreUndo && _undoOn()) {
      addUndoEdit(new ArcWidthEdit(this, old_val));
    }

    if(isRounded()) {
      fireComponentMorphed(initialPos);
    }
  }

  /**
   * Unlike the arc setters, any real change of the flag sends the morph event, because it always
   * changes the outline.
   */
  private void _setRounded(boolean rounded, boolean ignoreUndo) {
    boolean old_val = _rounded;
    if(rounded == old_val) return;
    Rectangle2D initialPos = getStrokedBounds2D();

    _rounded = rounded;

    if(ignoreUndo && _undoOn()) {
      addUndoEdit(new RoundedEdit(this, old_val));
    }

    fireComponentMorphed(initialPos);
  }

  // undo classes

  private final static class ArcHeightEdit extends LooxCollapsableEdit {
    private static final String ARC_HEIGHT_UNDO = "rectangle-arc-heightUndo";
    /**
     * Holds the height to restore; each undo swaps it with the host's current height.
     */
    private double _value;

    public ArcHeightEdit(LxAbstractRectangle host, double value) {
      super(host, Resources.get(ARC_HEIGHT_UNDO, "arc height"));
      _value = value;
    }

    /**
     * Takes the stored value of another ArcHeightEdit; the cast fails for any other edit type.
     */
    void _setValue(LooxCollapsableEdit edit) {
      _value = ((ArcHeightEdit)edit)._value;
    }

    /**
     * Puts _value on the host without recording a new edit and keeps the height it replaced. For
     * example, with a stored 10 and a current 25, the host gets 10 and the edit now holds 25, so a
     * second call reverses the first.
     */
    void _undoEdit(boolean direct) {
      LxAbstractRectangle host = (LxAbstractRectangle)_getHost();
      double old_value = host.getArcHeight();
      host._setArcHeight(_value, false);
      _value = old_value;
    }
  }

  private final static class ArcWidthEdit extends LooxCollapsableEdit {
    private static final String ARC_WIDTH_UNDO = "rectangle-arc-widthUndo";
    /**
     * Holds the width to restore, swapped on each undo in the same way as ArcHeightEdit.
     */
    private double _value;

    public ArcWidthEdit(LxAbstractRectangle host, double value) {
      super(host, Resources.get(ARC_WIDTH_UNDO, "arc width"));
      _value = value;
    }

    void _setValue(LooxCollapsableEdit edit) {
      _value = ((ArcWidthEdit)edit)._value;
    }

    /**
     * Swaps the stored width with the host's current one, with no new edit recorded.
     */
    void _undoEdit(boolean direct) {
      LxAbstractRectangle host = (LxAbstractRectangle)_getHost();
      double old_value = host.getArcWidth();
      host._setArcWidth(_value, false);
      _value = old_value;
    }
  }

  private final static class RoundedEdit extends LooxUndoableEdit {
    private static final String ROUNDED_UNDO = "rectangle-roundedUndo";

    public RoundedEdit(LxAbstractRectangle host, boolean value) {
      // The old flag value is handed to the superclass, which later supplies the value to apply in
      // _undoEdit.
      super(host, Resources.get(ROUNDED_UNDO, "rounded"), value);
    }
		
    /**
     * Applies the supplied flag without recording a new edit.
     */
    void _undoEdit(boolean value) {
      LxAbstractRectangle host = (LxAbstractRectangle)_getHost();
      host._setRounded(value, false);
    }
  }

  /**
   * Cache key over the six rectangle values. equals compares the cached hash first as a quick
   * reject, then every value with ==.
   */
  private final static class RectKey implements Cache.Key {
    private double _x, _y, _w, _h;
    private double _aw, _ah;
    private int _hc;

    public boolean equals(Object o) {
      if(this == o) return(true);
      if(!(o instanceof RectKey)) return(false);
      RectKey rek = (RectKey)o;
      return((_hc == rek._hc)
             && (_x == rek._x)
             &&(_y == rek._y)
             &&(_w == rek._w)
             &&(_h == rek._h)
             &&(_aw == rek._aw)
             &&(_ah == rek._ah));
    }

    /**
     * Precomputed in set, so a lookup does no hashing work.
     */
    public int hashCode() { return(_hc); }

    /**
     * Recomputes only when some value differs, and returns this so it can be chained. The hash
     * shifts the running total left two bits before adding each value's bit pattern, then keeps
     * the low 32 bits.
     */
    public RectKey set(double x, double y, double w, double h, double aw, double ah) {
      if((x != _x) || (y != _y) || (w != _w) || (h != _h) 
         || (aw != _aw) || (ah != _ah)) {
        _x = x;
        _y = y;
        _w = w;
        _h = h;
        _aw = aw;
        _ah = ah;
        _hc = (int)((((((((((Double.doubleToLongBits(_x)<<2) + Double.doubleToLongBits(_y))<<2) + Double.doubleToLongBits(_w))<<2) + Double.doubleToLongBits(_h))<<2) +  Double.doubleToLongBits(_aw))<<2) + Double.doubleToLongBits(_ah));
      }
      return(this);
    }

    /**
     * Gives the copy stored in the cache; a CloneNotSupportedException yields null.
     */
    public Object clone() {
      try {
        return(super.clone());
      } catch(CloneNotSupportedException ex) {
        return(null);
      }
    }
  }

  /**
   * Filled on first construction and reused by the registration calls.
   */
  static Class perfectSquareActionClass;
  static Class lxAbstractRectangleClass;
  static Class polygonizeActionClass;

  /**
   * Loads a class by name.
   * @param name the fully qualified class name
   */
  static Class loadClass(String name) {
    try {
      return(Class.forName(name));
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }


  static final class PolygonizeAction extends LxAbstractAction implements Serializable {
    /**
     * The rectangle this action replaces.
     */
    private final LxAbstractRectangle rectangle;

    PolygonizeAction(LxAbstractRectangle rectangle) {
      super(POLYGONIZE_RECTANGLE_ACTION, "Polygonize", "Creates a polyline object from this rectangle", null, true);
      this.rectangle = rectangle;
    }

    /**
     * Swaps the rectangle for an LxPolyline built from it, in the same slot of the same parent and
     * with the same selection state. The index is read before the removal, so adding at it
     * restores the original stacking position.
     */
    public void processAction(ActionEvent e) {
      LxContainer container  =  rectangle.getParent();
      int index_in_container = container.getComponentIndex(rectangle);
      LxComponent child = new LxPolyline(rectangle.getGraph(), rectangle, 10.0);
      child.setSelected(rectangle.isSelected());
      container.remove(rectangle);
      container.add(child, index_in_container);
    }
  }
}
