package com.gardaria.jloox;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the circles, ellipses and arcs. The element draws the ellipse inscribed in its bounds,
 * or the part of it that goes from the start angle over the angle extent (in degrees, counted
 * counter-clockwise from 3 o'clock, as in <code>Arc2D</code>). An arc is closed by its chord when
 * it is "chord closed"; otherwise a filled arc is a pie slice and an unfilled one stays open.
 * The element may carry a shadow drawn along its outline.
 *
 * @see LxCircle
 */
public abstract class LxAbstractCircle extends LxVectorial implements Serializable, LxShadowElement, LxSymmetrical {
  private static final String PERFECT_CIRCLE_ACTION = "perfect-circle";
  private static final String POLYGONIZE_CIRCLE_ACTION = "polygonize-circle";

  private static final String ANGLE_START_UNDO = "circle-angle-startUndo";
  private static final String ANGLE_EXTENT_UNDO = "circle-angle-extentUndo";
  private static final String CHORD_CLOSED_UNDO = "circle-chord-closedUndo";

  /**
   * Half the diagonal of the unit square: the handles 9 to 12 sit on the ellipse at 45 degrees.
   */
  private static final double DIAGONAL = Math.sqrt(0.5) / 2;

  /**
   * Set on the first construction so the action classes are registered once per class load.
   */
  private static boolean actions_inited = false;

  private double _angle_start;
  private double _angle_extent;
  private boolean _chord_closed;

  // shadow
  private Shadow _shadow;

  /**
   * Arc type (Arc2D.OPEN, CHORD or PIE) of the shape last built, -1 for a full ellipse. The type
   * of an arc that is not chord closed depends on the paint, which does not reset the shape.
   */
  private int _built_type = -1;

  LxAbstractCircle(String cls_name, LxContainer parent, Rectangle2D bounds) {
    super(cls_name, parent, bounds, false);

    if (!actions_inited) {
      actions_inited = true;

      if (perfectCircleActionClass == null) {
        perfectCircleActionClass = loadClass("com.gardaria.jloox.LxAbstractCircle$PerfectCircleAction");
      }
      if (lxAbstractCircleClass == null) {
        lxAbstractCircleClass = loadClass("com.gardaria.jloox.LxAbstractCircle");
      }
      LxComponent.registerActionClass(PERFECT_CIRCLE_ACTION, perfectCircleActionClass, lxAbstractCircleClass);
      if (polygonizeActionClass == null) {
        polygonizeActionClass = loadClass("com.gardaria.jloox.LxAbstractCircle$PolygonizeAction");
      }
      LxComponent.registerActionClass(POLYGONIZE_CIRCLE_ACTION, polygonizeActionClass, lxAbstractCircleClass);
    }

    _angle_start = 0;
    _angle_extent = 360;

    // An arc made in a graph closes as the graph's default says.
    LxAbstractGraph graph = getGraph();
    // Without a graph the arc starts open.
    _chord_closed = (graph != null) && graph.getDefaultArcClosure();

    _initObjectVariables();
    _postInitialize();
  }

  public Object clone() {
    LxAbstractCircle c = (LxAbstractCircle)super.clone();
    if (c == null)
      return null;

    // The clone gets its own shadow and its own paint listener.
    c._initObjectVariables();
    // A thickness of 0 with inversion still builds a shadow, through setInverted.
    c.setShadowThickness(getShadowThickness());
    c.setInverted(isInverted());

    return c;
  }

  /**
   * Reads the fields in the order saveAsJLX writes them: start angle, extent, chord closure,
   * shadow thickness and inversion, end of part.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);

    // These reads must stay in the order saveAsJLX writes.
    setAngleStart(LxSaveUtils.readDouble(in));
    setAngleExtent(LxSaveUtils.readDouble(in));
    setChordClosed(LxSaveUtils.readBoolean(in));
    setShadowThickness(LxSaveUtils.readDouble(in));
    setInverted(LxSaveUtils.readBoolean(in));

    LxSaveUtils.readEndOfPart(in);
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);

    // Any change here must be matched in readFromJLX.
    LxSaveUtils.writeDouble(out, getAngleStart());
    LxSaveUtils.writeDouble(out, getAngleExtent());
    LxSaveUtils.writeBoolean(out, isChordClosed());
    LxSaveUtils.writeDouble(out, getShadowThickness());
    LxSaveUtils.writeBoolean(out, isInverted());

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Sets the default attributes of the graph, the arc closure included.
   */
  protected void applyAttributes(LxAbstractGraph graph) {
    super.applyAttributes(graph);
    setChordClosed(graph.getDefaultArcClosure());
  }

  /**
   * Starts the creation of circles of class <code>cls</code> by dragging their bounds in the
   * view.
   */
  protected static void createInteractively(Class cls, LxAbstractView view) {
    view._createInteractively(new CircleCreation(cls, view));
  }

  /**
   * Adds, after the nine standard handles, four linkable handles on the ellipse at 45 degrees:
   * 9 north-west, 10 south-west, 11 south-east, 12 north-east.
   */
  protected void createHandles() {
    super.createHandles();

    // These are (x, y) pairs in the unit square around the centre, with y downward. 0.354 is 0.5 ×
    // cos 45°, the point on the inscribed ellipse at 45 degrees.
    double[] pos = {-DIAGONAL, -DIAGONAL,  -DIAGONAL, DIAGONAL,  DIAGONAL, DIAGONAL,  DIAGONAL, -DIAGONAL};

    for (int i = 0; i < pos.length; i += 2) {
      LxHandle h = new LxHandle(new Point2DDouble(pos[i], pos[i + 1]));
      h.setVisible(false);
      h.setResizes(false);
      h.setLinkable(true);
      _addHandle(h);
    }
  }

  int _getInitialHandleCount() {
    // 13 is the nine standard handles plus the four added in createHandles.
    return 13;
  }

  /**
   * The outline is centred on the origin. With a shadow, two half rings follow it: the upper
   * left one lit, the lower right one shadowed.
   */
  protected ShapeData[] getShapeData() {
    double w = getWidth();
    double h = getHeight();
    double x = -w / 2;
    double y = -h / 2;

    Shape shape;
    if (_isFull()) {
      _built_type = -1;
      shape = new Ellipse2D.Double(x, y, w, h);
    } else {
      _built_type = _getArcType();
      // The type is kept so a later paint change can be compared against the shape actually built.
      shape = new LxAbstractCircleArc(this, x, y, w, h, _angle_start, _angle_extent, _built_type);
    }

    if (getShadowThickness() > 0) {
      // Thickness limited to half the width and half the height.
      double t = Math.min(getShadowThickness(), Math.min(w / 2, h / 2));

      // Starting at 45 degrees, the first half ring passes through the top and the left. The one
      // starting at 225 covers the bottom and the right.
      Shape up = _getHalfRing(x, y, w, h, t, 45);
      Shape bot = _getHalfRing(x, y, w, h, t, 225);

      // An arc keeps the part of the rings that lies along its outline.
      if (!_isFull()) {
        Area area = new Area(up);
        area.intersect(new Area(shape));
        up = area;
        area = new Area(bot);
        area.intersect(new Area(shape));
        bot = area;
      }

      return new ShapeData[] {
        new StandardShapeData(shape),
        new ShadowShapeData(up, false),
        new ShadowShapeData(bot, true)
      };
    }

    return new ShapeData[] {
      new StandardShapeData(shape)
    };
  }

  public double getAngleStart() { return _angle_start; }

  public double getAngleExtent() { return _angle_extent; }

  public boolean isChordClosed() { return _chord_closed; }

  /**
   * Sets the angle, in degrees, at which the arc starts.
   */
  public void setAngleStart(double angle) {
    _setAngleStart(angle, true);
  }

  /**
   * Sets the angular extent of the arc in degrees; 360 draws the whole ellipse.
   */
  public void setAngleExtent(double angle) {
    _setAngleExtent(angle, true);
  }

  /**
   * Tells whether an arc is closed by its chord.
   */
  public void setChordClosed(boolean closed) {
    _setChordClosed(closed, true);
  }

  // implementation of the LxSymmetrical interface

  /**
   * Turns the arc upside down: the angles are mirrored about the horizontal axis.
   */
  public void flip() {
    if (!_isFull()) {
      // Mirroring about the horizontal axis keeps the extent and maps the span from s to s+e onto
      // -s-e to -s. Example: start 30, extent 60 (30 to 90) becomes -90, normalized to 270, which
      // covers 270 to 330.
      setAngleStart(_normalize(-_angle_start - _angle_extent));
    }
  }

  /**
   * Turns the arc left to right: the angles are mirrored about the vertical axis.
   */
  public void mirror() {
    if (!_isFull()) {
      // Mirroring about the vertical axis maps angle a to 180-a, so the span ends at 180-s.
      // Example: start 30, extent 60 (30 to 90) becomes start 90, which covers 90 to 150.
      setAngleStart(_normalize(180 - _angle_start - _angle_extent));
    }
  }

  // LxShadowElement implementation

  public double getShadowThickness() {
    if (_shadow == null) return 0;
    return _shadow.getShadowThickness();
  }

  public boolean isInverted() {
    if (_shadow == null) return false;
    return _shadow.isInverted();
  }

  public void setInverted(boolean is_inverted) {
    // Clearing inversion when there is no shadow returns here without creating one.
    if (is_inverted == isInverted()) return;

    if (_shadow == null) {
      _shadow = new Shadow(this);
    }
    _shadow.setInverted(is_inverted);

    // A shadow neither inverted nor thick draws nothing: it is dropped.
    if (!isInverted() && (getShadowThickness() == 0.0)) {
      _shadow = null;
    }
  }

  public void setShadowThickness(double thickness) {
    if (thickness == getShadowThickness()) return;

    if (_shadow == null) {
      _shadow = new Shadow(this);
    }
    _shadow.setShadowThickness(thickness);

    if (!isInverted() && (getShadowThickness() == 0.0)) {
      _shadow = null;
    }
  }

  // private methods

  private boolean _isFull() {
    // A negative extent of -360 or less is also a full ellipse.
    return Math.abs(_angle_extent) >= 360;
  }

  /**
   * A chord-closed arc is a chord, a filled one a pie slice, an unfilled one an open arc.
   */
  private int _getArcType() {
    if (_chord_closed) return Arc2D.CHORD;
    // Without paint the arc is left open.
    return (getPaint() != null) ? Arc2D.PIE : Arc2D.OPEN;
  }

  /**
   * The ring between the outline and the outline shrunk by t, over 180 degrees from start.
   */
  private static Shape _getHalfRing(double x, double y, double w, double h, double t, double start) {
    GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    path.append(new Arc2D.Double(x, y, w, h, start, 180, Arc2D.OPEN), false);
    // The inner arc runs backward from the far end, and connecting it to the outer arc makes one
    // band that closePath seals.
    path.append(new Arc2D.Double(x + t, y + t, w - 2 * t, h - 2 * t, start + 180, -180, Arc2D.OPEN), true);
    path.closePath();
    return path;
  }

  private static double _normalize(double angle) {
    // Java's % keeps the sign of the dividend, so -90 % 360 is -90 and the shift below turns it
    // into 270.
    angle %= 360;
    return (angle < 0) ? angle + 360 : angle;
  }

  private void _initObjectVariables() {
    _shadow = null;
    _built_type = -1;
    addVisualListener(new PaintListener());
  }

  /**
   * Rebuilds the shape of an open or pie arc whose paint went from none to some, or back.
   */
  final void _checkArcType() {
    // Only an open or pie arc changes type with the paint. -1 means no arc shape has been built
    // yet, so there is nothing stale to replace.
    if (!_isFull() && !_chord_closed && (_built_type != -1) && (_built_type != _getArcType())) {
      fireComponentMorphed(getStrokedBounds2D());
    }
  }

  private void _setAngleStart(double angle, boolean undoable) {
    double old_val = _angle_start;
    if (angle == old_val) return;
    // The bounds are taken before the change so the event covers the area the old shape occupied.
    Rectangle2D initialPos = getStrokedBounds2D();

    _angle_start = angle;

    // Undo edits pass false so that undoing does not record a new edit.
    if (undoable && _undoOn()) {
      addUndoEdit(new AngleStartEdit(this, old_val));
    }

    // The start angle does not show on a full ellipse.
    if (!_isFull()) {
      fireComponentMorphed(initialPos);
    }
  }

  private void _setAngleExtent(double angle, boolean undoable) {
    double old_val = _angle_extent;
    if (angle == old_val) return;
    Rectangle2D initialPos = getStrokedBounds2D();

    _angle_extent = angle;

    if (undoable && _undoOn()) {
      addUndoEdit(new AngleExtentEdit(this, old_val));
    }

    // The extent always fires, because crossing 360 turns an ellipse into an arc or back.
    fireComponentMorphed(initialPos);
  }

  private void _setChordClosed(boolean closed, boolean undoable) {
    boolean old_val = _chord_closed;
    if (closed == old_val) return;
    Rectangle2D initialPos = getStrokedBounds2D();

    _chord_closed = closed;

    if (undoable && _undoOn()) {
      addUndoEdit(new ChordClosedEdit(this, old_val));
    }

    // The chord closure changes nothing on a full ellipse.
    if (!_isFull()) {
      fireComponentMorphed(initialPos);
    }
  }

  // listener of the paint

  private static final class PaintListener implements ChangeListener, Serializable {
    public void stateChanged(ChangeEvent e) {
      ((LxAbstractCircle)e.getSource())._checkArcType();
    }
  }

  // interactive creation: the rubber band is the ellipse

  private static final class CircleCreation extends LxVectorial.RectangularCreation {
    CircleCreation(Class target, LxAbstractView view) {
      super(target, view);
    }

    void draw(Graphics g, int x, int y, int value1, int value2, Point point) {
      g.drawOval(x, y, value1, value2);
    }
  }

  // undo classes

  private final static class AngleStartEdit extends LooxCollapsableEdit {
    private double _value;

    public AngleStartEdit(LxAbstractCircle host, double value) {
      super(host, Resources.get(ANGLE_START_UNDO, "start angle"));
      _value = value;
    }

    void _setValue(LooxCollapsableEdit edit) {
      // The given edit must be an AngleStartEdit, or the cast throws. Its stored value replaces
      // this one.
      _value = ((AngleStartEdit)edit)._value;
    }

    /**
     * Swaps the stored value with the current one, so calling this again redoes the change.
     */
    void _undoEdit(boolean direct) {
      // This swaps the stored value with the current one, so calling it again redoes the change.
      LxAbstractCircle host = (LxAbstractCircle)_getHost();
      double old_value = host.getAngleStart();
      host._setAngleStart(_value, false);
      _value = old_value;
    }
  }

  private final static class AngleExtentEdit extends LooxCollapsableEdit {
    private double _value;

    public AngleExtentEdit(LxAbstractCircle host, double value) {
      super(host, Resources.get(ANGLE_EXTENT_UNDO, "angle extent"));
      _value = value;
    }

    void _setValue(LooxCollapsableEdit edit) {
      _value = ((AngleExtentEdit)edit)._value;
    }

    void _undoEdit(boolean direct) {
      LxAbstractCircle host = (LxAbstractCircle)_getHost();
      // As for the start angle, the value is swapped, so this both undoes and redoes.
      double old_value = host.getAngleExtent();
      host._setAngleExtent(_value, false);
      _value = old_value;
    }
  }

  private final static class ChordClosedEdit extends LooxUndoableEdit {
    public ChordClosedEdit(LxAbstractCircle host, boolean value) {
      super(host, Resources.get(CHORD_CLOSED_UNDO, "chord closed"), value);
    }

    void _undoEdit(boolean value) {
      LxAbstractCircle host = (LxAbstractCircle)_getHost();
      host._setChordClosed(value, false);
    }
  }

  // actions

  /**
   * Makes the width and the height equal to the smaller of the two, keeping the center.
   */
  static final class PerfectCircleAction extends LxElement.PerfectAction {
    PerfectCircleAction(LxAbstractCircle circle) {
      super(PERFECT_CIRCLE_ACTION, "Perfect circle", "Make the width and the height equal", circle);
    }

    boolean _isPerfect() {
      return _owner.getWidth() == _owner.getHeight();
    }

    public void processAction(ActionEvent e) {
      // The smaller side keeps the circle inside the old bounds.
      double side = Math.min(_owner.getWidth(), _owner.getHeight());

      _owner.startUndoEdit(Resources.get(PERFECT_CIRCLE_ACTION + "Undo", "perfect circle"));
      // Example: centre x 50 and side 20 give x = 40, which keeps the centre at 50.
      _owner.setBounds(_owner.getCenterX() - side / 2, _owner.getCenterY() - side / 2, side, side);
      _owner.finishUndoEdit();
    }
  }

  static final class PolygonizeAction extends LxAbstractAction implements Serializable {
    private final LxAbstractCircle circle;

    PolygonizeAction(LxAbstractCircle circle) {
      super(POLYGONIZE_CIRCLE_ACTION, "Polygonize", "Creates a polyline object from this circle", null, true);
      this.circle = circle;
    }

    /**
     * Replaces the circle with a polyline at the same index in its parent, keeping its stacking
     * order and selection state.
     */
    public void processAction(ActionEvent e) {
      LxContainer container = circle.getParent();
      // The index is read before the removal. Adding at that index afterwards restores the
      // stacking position.
      int index_in_container = container.getComponentIndex(circle);
      LxComponent child = new LxPolyline(circle.getGraph(), circle, 10.0);
      // The selection is read from the circle while it is still in the container.
      child.setSelected(circle.isSelected());
      container.remove(circle);
      container.add(child, index_in_container);
    }
  }

  static Class perfectCircleActionClass;
  static Class lxAbstractCircleClass;
  static Class polygonizeActionClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      // The checked exception becomes an error, so a missing class stops the construction.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
