package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the markers: a small symbol of fixed size centred on a point. The marker style chooses
 * the symbol (square, circle, triangle, cross, plus or diamond); it is filled with the paint and
 * outlined with the line. A marker is not resizable: it has only its center handle.
 *
 * @see LxMarker
 */
public abstract class LxAbstractMarker extends LxVectorial implements Serializable {
  /** A square. */
  private static final int SQUARE_STYLE = 0;
  /** A circle. */
  private static final int CIRCLE_STYLE = 1;
  /** A triangle pointing up. */
  private static final int TRIANGLE_STYLE = 2;
  /** A cross made of the two diagonals. */
  private static final int CROSS_STYLE = 3;
  /** A plus sign. */
  private static final int PLUS_STYLE = 4;
  /** A diamond. */
  private static final int DIAMOND_STYLE = 5;

  /** The width and height of a marker. */
  private static final double MARKER_SIZE = 8;

  /**
   * The key under which the label of the style's undo edit is looked up.
   */
  private static final String MARKER_STYLE_UNDO = "marker-styleUndo";

  private int _style;

  LxAbstractMarker(String class_name, LxContainer parent, Point2D location) {
    // The bounds are worked out by a static method because they are needed in the call to the
    // superclass constructor, before any field of this object is set.
    super(class_name, parent, _getBounds(location), false);

    // A new marker is always a square. A saved style is applied later by readFromJLX.
    _style = SQUARE_STYLE;

    // The size is fixed.
    setUserResizable(false);

    // This comes last, once the style and the resize flag are set.
    _postInitialize();
  }

  /**
   * Reads the part that saveAsJLX writes: the marker style, then the end of the part.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);

    // A saved value outside 0..5 makes this throw an IllegalArgumentException and stops the read.
    setMarkerStyle(LxSaveUtils.readInt(in));

    LxSaveUtils.readEndOfPart(in);
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);

    // The style is written as a plain int, in the order that readFromJLX reads it.
    LxSaveUtils.writeInt(out, getMarkerStyle());

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Starts the creation of markers of class <code>cls</code>: a click in the view puts one there.
   * The class must have a public (LxContainer, Point2D) constructor.
   */
  protected static void createInteractively(Class cls, LxAbstractView view) {
    view._createInteractively(new LxAbstractMarker$1(cls, view, view));
  }

  /**
   * A marker keeps only its center handle, which links; it has no resize handle.
   */
  protected void createHandles() {
    // (0, 0) is the centre of the marker, because getShapeData centres the symbol on the origin.
    LxHandle h = new LxHandle(new Point2DDouble(0, 0));
    h.setVisible(false);
    h.setResizes(false);
    h.setLinkable(true);
    _addHandle(h);
  }

  int _getInitialHandleCount() {
    // This must match createHandles, which adds exactly one handle.
    return 1;
  }

  public int getMarkerStyle() {
    return _style;
  }

  /**
   * Sets the symbol of the marker, one of the <code>..._STYLE</code> constants.
   */
  public void setMarkerStyle(int style) {
    _setMarkerStyle(style, true);
  }

  /**
   * The symbol, centred on the origin and filling the bounds.
   */
  protected ShapeData[] getShapeData() {
    float w = (float)getWidth();
    float h = (float)getHeight();
    // The symbol is centred on the origin. With MARKER_SIZE 8, x = y = -4, so the symbol spans
    // -4..4 on both axes.
    float x = -w / 2;
    float y = -h / 2;
    Shape shape;
    GeneralPath path;

    switch (_style) {
      case CIRCLE_STYLE:
        shape = new Ellipse2D.Double(x, y, w, h);
        break;

      case TRIANGLE_STYLE:
        path = new GeneralPath();
        // The apex is at the top centre, because y grows downwards in Java2D.
        path.moveTo(0, y);
        path.lineTo(x + w, y + h);
        path.lineTo(x, y + h);
        path.closePath();
        shape = path;
        break;

      case CROSS_STYLE:
        path = new GeneralPath();
        // The cross and the plus are open strokes with no area, so only the line shows them and
        // the paint fills nothing.
        path.moveTo(x, y);
        path.lineTo(x + w, y + h);
        path.moveTo(x, y + h);
        path.lineTo(x + w, y);
        shape = path;
        break;

      case PLUS_STYLE:
        path = new GeneralPath();
        path.moveTo(x, 0);
        path.lineTo(x + w, 0);
        path.moveTo(0, y);
        path.lineTo(0, y + h);
        shape = path;
        break;

      case DIAMOND_STYLE:
        path = new GeneralPath();
        // The diamond's corners are the midpoints of the sides of the bounds: (0,-4), (4,0), (0,4)
        // and (-4,0) for size 8.
        path.moveTo(0, y);
        path.lineTo(x + w, 0);
        path.lineTo(0, y + h);
        path.lineTo(x, 0);
        path.closePath();
        shape = path;
        break;

      default:
        // This case is the square. _setMarkerStyle keeps _style in 0..5, so no other value reaches
        // here.
        shape = new Rectangle2D.Double(x, y, w, h);
        break;
    }

    return new ShapeData[] {
      new StandardShapeData(shape)
    };
  }

  // private methods

  /**
   * The marker's bounds: a square of MARKER_SIZE centred on location (the origin when null).
   */
  private static Rectangle2D _getBounds(Point2D location) {
    // With a null location the bounds are (-4, -4, 8, 8), centred on the origin.
    double x = (location != null) ? location.getX() : 0;
    double y = (location != null) ? location.getY() : 0;
    return new Rectangle2DDouble(x - MARKER_SIZE / 2, y - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
  }

  private void _setMarkerStyle(int style, boolean undoable) {
    // The range is checked before any state changes, so a bad style leaves the marker as it was.
    if ((style < SQUARE_STYLE) || (style > DIAMOND_STYLE)) {
      throw new IllegalArgumentException("unknown marker style: " + style);
    }

    int old_val = _style;
    // An unchanged style records no undo edit and fires no event.
    if (style == old_val) return;
    // The old stroked area is taken before the change, so that fireComponentMorphed gets the area
    // the marker covered before.
    Rectangle2D initialPos = getStrokedBounds2D();

    _style = style;

    // An undo or redo passes undoable = false, so that replaying the edit does not record a new
    // one.
    if (undoable && _undoOn()) {
      addUndoEdit(new MarkerStyleEdit(this, old_val));
    }

    fireComponentMorphed(initialPos);
  }

  // undo class

  private final static class MarkerStyleEdit extends LooxUndoableEdit {
    private int _value;

    public MarkerStyleEdit(LxAbstractMarker host, int value) {
      super(host, Resources.get(MARKER_STYLE_UNDO, "marker style"));
      _value = value;
    }

    /**
     * Swaps the stored style with the current one, so calling this again redoes the change.
     */
    void _undoEdit(boolean direct) {
      LxAbstractMarker host = (LxAbstractMarker)_getHost();
      int old_value = host.getMarkerStyle();
      host._setMarkerStyle(_value, false);
      _value = old_value;
    }
  }
}
