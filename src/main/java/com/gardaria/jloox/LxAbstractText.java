package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base of the single-line texts. The text is drawn with its font and the paint of the element
 * (the line color when there is no paint). The size of the element follows the text: a new text
 * or font resizes it, and resizing the element scales the text. Like every non-vectorial
 * element it may be rotated, scaled and skewed.
 *
 * @see LxText
 */
public abstract class LxAbstractText extends LxNonVectorial implements Serializable {
  /**
   * These are the keys under which the labels of the text and font undo edits are looked up.
   */
  private static final String TEXT_UNDO = "text-textUndo";
  private static final String FONT_UNDO = "text-fontUndo";

  /**
   * The texts are measured and drawn with the same layout, so that the drawing fits the bounds
   * whatever the view's rendering hints.
   */
  private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

  private String _text;
  private Font _font;

  LxAbstractText(String class_name, LxContainer parent, Rectangle2D bounds, String text) {
    super(class_name, parent, bounds, false);

    _text = text;

    // A text made in a graph takes the graph's default font.
    LxAbstractGraph graph = getGraph();
    // Without a graph, the library-wide default font is used.
    _font = (graph != null) ? graph.getDefaultFont() : Lx.getDefaultFont();

    // _text and _font must be set before the metrics are created, because the size is measured
    // from them.
    TextMetrics metrics = (TextMetrics)_createMetrics();
    _setMetrics(metrics);

    // Without a size the element takes the size of the text at the given location; with one the
    // text is scaled to it.
    if ((bounds == null) || (bounds.getWidth() <= 0) || (bounds.getHeight() <= 0)) {
      // Scale 1 gives the natural size of the text in its font.
      Dimension2D size = metrics.getUnskewedSize(1, 1);
      setBounds((bounds != null) ? bounds.getX() : 0, (bounds != null) ? bounds.getY() : 0,
                size.getWidth(), size.getHeight());
    } else {
      metrics.recalcScale();
    }

    _postInitialize();
  }

  Metrics _createMetrics() {
    return new TextMetrics();
  }

  /**
   * The clone keeps the text, the font, the scale and the bounds of this text.
   */
  public Object clone() {
    LxAbstractText c = (LxAbstractText)super.clone();
    if (c == null)
      return null;

    c.setScale(getScaleX(), getScaleY());
    c.setBounds(getBounds2D());
    // The clone's new metrics work out the offset that centres the text, which painting uses.
    c._getMetrics().getUnskewedSize(getScaleX(), getScaleY());

    return c;
  }

  /**
   * Reads the part that saveAsJLX writes. The bounds read by the superclass are kept: the text,
   * the font, the rotation, the scale and the skew mode are set first.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);

    // The bounds are saved here because setText and setFont resize the element. They are put back
    // on the last line, after rotation, scale and skew are set.
    Rectangle2D bounds = getBounds2D();

    String text = LxSaveUtils.readString(in);
    String name = LxSaveUtils.readString(in);
    int style = LxSaveUtils.readInt(in);
    int size = LxSaveUtils.readInt(in);
    double rotation = LxSaveUtils.readDouble(in);
    double scale_x = LxSaveUtils.readDouble(in);
    double scale_y = LxSaveUtils.readDouble(in);
    boolean skew = LxSaveUtils.readBoolean(in);

    LxSaveUtils.readEndOfPart(in);

    // The setters go through the normal paths, so the element is remeasured and events are fired.
    setText(text);
    setFont(new Font(name, style, size));
    setRotation(rotation);
    setScale(scale_x, scale_y);
    setSkewEnabled(skew);
    setBounds(bounds);
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);

    Font font = getFont();

    LxSaveUtils.writeString(out, getText());
    LxSaveUtils.writeString(out, font.getName());
    LxSaveUtils.writeInt(out, font.getStyle());
    LxSaveUtils.writeInt(out, font.getSize());
    LxSaveUtils.writeDouble(out, getRotation());
    LxSaveUtils.writeDouble(out, getScaleX());
    LxSaveUtils.writeDouble(out, getScaleY());
    LxSaveUtils.writeBoolean(out, isSkewEnabled());

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Sets the default attributes of the graph, the font included.
   */
  protected void applyAttributes(LxAbstractGraph graph) {
    super.applyAttributes(graph);
    setFont(graph.getDefaultFont());
  }

  /**
   * Starts the creation of texts of class <code>cls</code>: a click in the view asks for the text
   * and puts it there. The class must have a public (LxContainer, Rectangle2D, String)
   * constructor.
   */
  protected static void createInteractively(Class cls, LxAbstractView view) {
    view._createInteractively(new TextCreation(view, cls, view));
  }

  /**
   * The outline of the drawn text, relative to the center of the element.
   */
  protected Shape getTrajectoryShape() {
    return ((TextMetrics)_getMetrics())._getTrajectory();
  }

  public String getText() {
    return _text;
  }

  /**
   * Changes the text; the element takes the size of the new text at the current scale, keeping
   * its top left corner.
   */
  public void setText(String text) {
    // This is a null-safe comparison. An equal text changes nothing and records no undo edit.
    if ((text == null) ? (_text == null) : text.equals(_text)) return;

    Rectangle2D old_bounds = getStrokedBounds2D();
    boolean undo = _undoOn();

    // The text edit and the size change made by _fitToContent fall in one compound edit, so a
    // single undo restores both.
    if (undo) {
      startUndoEdit(Resources.get(TEXT_UNDO, "text"));
      addUndoEdit(new TextEdit(this, _text));
    }

    _text = text;
    _fitToContent(old_bounds);

    if (undo) {
      finishUndoEdit();
    }
  }

  public Font getFont() {
    return _font;
  }

  /**
   * Changes the font; the element takes the size of the text in the new font at the current
   * scale, keeping its top left corner.
   */
  public void setFont(Font font) {
    // A null font is ignored, so _font is never null.
    if ((font == null) || font.equals(_font)) return;

    Rectangle2D old_bounds = getStrokedBounds2D();
    boolean undo = _undoOn();

    if (undo) {
      startUndoEdit(Resources.get(FONT_UNDO, "font"));
      addUndoEdit(new FontEdit(this, _font));
    }

    _font = font;
    _fitToContent(old_bounds);

    if (undo) {
      finishUndoEdit();
    }
  }

  /**
   * Returns the point where the base line of the text starts, in the coordinates of the parent,
   * rotation, scale and skew applied.
   */
  public Point2D getBaseLinePoint1() {
    // This starts at the element's centre. The paint transform then adds the offset to the start
    // of the base line.
    AffineTransform af = AffineTransform.getTranslateInstance(getCenterX(), getCenterY());

    _getPaintTransform(af);

    // The origin of the text coordinates is the start of the base line.
    return af.transform(new Point2DDouble(0, 0), null);
  }

  // private methods

  /**
   * Adds to <code>af</code> the transform from the coordinates of the text (origin at the start
   * of the base line) to those of the element's center.
   */
  private void _getPaintTransform(AffineTransform af) {
    Metrics metrics = _getMetrics();

    // This refreshes the offset that centres the text.
    metrics.getUnskewedSize(getScaleX(), getScaleY());
    metrics.setPaintTransform(af);
  }

  /**
   * Resizes the element to the current text and font at the current scale.
   */
  private void _fitToContent(Rectangle2D old_bounds) {
    TextMetrics metrics = (TextMetrics)_getMetrics();

    // The caches are cleared before measuring, or the size of the old text or font would be used.
    metrics._invalidate();

    Dimension2D size = metrics.getUnskewedSize(getScaleX(), getScaleY());
    // The text is measured at the current scale, so a scaled text stays scaled after a new text or
    // font.
    setSize(size.getWidth(), size.getHeight());

    // The old stroked bounds are passed so that the area the element covered before is refreshed
    // too.
    fireComponentMorphed(old_bounds);
  }

  /**
   * Sets the text or the font back for an undo or a redo. The size comes back through its own
   * edit, before or after this one, so the scale is worked out again from the size.
   */
  private void _restore(String text, Font font) {
    Rectangle2D old_bounds = getStrokedBounds2D();
    TextMetrics metrics = (TextMetrics)_getMetrics();

    _text = text;
    _font = font;

    metrics._invalidate();
    // The size is restored by its own edit, so the scale is derived again from the new text bounds
    // and the current size.
    metrics.recalcScale();

    fireComponentMorphed(old_bounds);
  }

  /**
   * Geometry of the text: its normal bounds are those of the text laid out in its font, with the
   * start of the base line at the origin.
   */
  final class TextMetrics extends Metrics implements Serializable {
    /** The outline of the drawn text around the element's center, null until needed. */
    transient Shape _traj;
    /** The bounds of the laid out text, null until needed. */
    transient Rectangle2D _bounds;

    private transient TextLayout _layout;

    TextMetrics() {
      super();

      // A change of shape or size makes both caches stale.
      addComponentListener(new TextMetricsComponentAdapter(this));
    }

    public Rectangle2D getNormalBounds() {
      _layout();
      // A copy is returned so that callers cannot change the cached bounds.
      return (Rectangle2D)_bounds.clone();
    }

    public void draw(Graphics2D g2d) {
      TextLayout layout = _layout();

      if (layout == null) return;

      // Text is antialiased like the rest of the view.
      Object aa = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      // Text antialiasing follows the general antialiasing hint of the view.
      g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                           (aa == RenderingHints.VALUE_ANTIALIAS_ON)
                           ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                           : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

      // The text is drawn with its base line starting at the origin. The transform set by the
      // caller places it.
      layout.draw(g2d, 0, 0);
    }

    public void rotate(double rotate, double x, double y, boolean bounds) {
      super.rotate(rotate, x, y, bounds);
      // Rotation, scale and skew change only the outline, not the laid-out bounds, so only _traj
      // is dropped.
      _traj = null;
    }

    public void setScale(double scale_x, double scale_y) {
      super.setScale(scale_x, scale_y);
      _traj = null;
    }

    public void toggleDrawSkew(boolean undoable) {
      super.toggleDrawSkew(undoable);
      _traj = null;
    }

    void _invalidate() {
      _traj = null;
      _bounds = null;
    }

    Shape _getTrajectory() {
      if (_traj == null) {
        AffineTransform af = new AffineTransform();

        _getPaintTransform(af);
        // The outline is the rectangle of the laid-out text under the paint transform, not the
        // outline of the glyphs.
        _traj = af.createTransformedShape(getNormalBounds());
      }

      return _traj;
    }

    /**
     * Lays the text out when the bounds are stale; returns null for an empty text.
     */
    private TextLayout _layout() {
      if (_bounds == null) {
        String text = getText();

        if ((text == null) || (text.length() == 0)) {
          // An empty text keeps the line height of the font with zero width, so the element never
          // collapses to zero height.
          LineMetrics lm = _font.getLineMetrics("", FRC);

          _layout = null;
          // The top is at -ascent, so the base line lies at y = 0.
          _bounds = new Rectangle2D.Double(0, -lm.getAscent(), 0, lm.getAscent() + lm.getDescent());
        } else {
          _layout = new TextLayout(text, _font, FRC);
          _bounds = new Rectangle2D.Double(0, -_layout.getAscent(),
                                           _layout.getAdvance(),
                                           _layout.getAscent() + _layout.getDescent());
        }
      }

      return _layout;
    }
  }

  // undo classes

  /**
   * Swaps the text of the element with the stored one, so calling this again redoes the change.
   */
  private final static class TextEdit extends LooxUndoableEdit {
    private String _value;

    public TextEdit(LxAbstractText host, String value) {
      super(host, Resources.get(TEXT_UNDO, "text"));
      _value = value;
    }

    void _undoEdit(boolean direct) {
      LxAbstractText host = (LxAbstractText)_getHost();
      String old_value = host.getText();
      // Only the text is swapped, and the current font is kept. The stored value becomes the one
      // undone, ready for a redo.
      host._restore(_value, host.getFont());
      _value = old_value;
    }
  }

  private final static class FontEdit extends LooxUndoableEdit {
    private Font _value;

    public FontEdit(LxAbstractText host, Font value) {
      super(host, Resources.get(FONT_UNDO, "font"));
      _value = value;
    }

    void _undoEdit(boolean direct) {
      LxAbstractText host = (LxAbstractText)_getHost();
      Font old_value = host.getFont();
      // Only the font is swapped, and the current text is kept.
      host._restore(host.getText(), _value);
      _value = old_value;
    }
  }
}
