package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;

/**
 * Superclass of the leaf components of a graph: the vectorial shapes, the non-vectorial
 * components (texts, images...) and the references.
 *
 * <p>An element draws with a style ({@link LxAbstractStyle}): fill paint, transparency, line
 * color, line stroke (thickness and dashes) and layers. Several elements may share one style, so
 * that changing the style of one changes all of them; {@link #setStyle} shares a style and a clone
 * of the style detaches it. The attribute setters of the element act on its style, and the element
 * listens to its style to tell its visual and layer listeners.</p>
 *
 * @see LxAbstractStyle
 * @see LxAbstractGroup
 */
public abstract class LxElement extends LxComponent {
  private static final String STYLE_UNDO = "styleUndo";
  private static final String PERFECT_SQUARE_ACTION = "perfect-square";

  /**
   * One interactive creation mode of a view, installed by
   * <code>LxAbstractView._createInteractively</code>.
   */
  public interface InteractiveCreation {
    /**
     * Installs the mouse listeners of this creation mode on its view.
     */
    void start();

    /**
     * Removes the mouse listeners of this creation mode from its view and erases any rubber band.
     */
    void stop();
  }

  /**
   * Creation mode that makes an element where the user clicks in the view. The clicked point is
   * turned into graph coordinates before {@link #create} is called.
   */
  public abstract static class PointCreation extends MouseAdapter implements InteractiveCreation {
    private final LxAbstractView _view;

    /**
     * @param view the view in which the element is created
     */
    public PointCreation(LxAbstractView view) {
      super();

      _view = view;
    }

    /**
     * Makes the element at the given point.
     *
     * @param graph the graph of the view
     * @param p     the clicked point, in graph coordinates
     * @return the new element, or <code>null</code> when nothing was made
     */
    public abstract LxElement create(LxAbstractGraph graph, Point2D p);

    /**
     * The click ends the creation: the view gets the new element, or <code>null</code>, and
     * stops this creation mode.
     */
    public void mouseReleased(MouseEvent event) {
      // The zoom factor turns view pixels into graph coordinates. For example, at zoom 2 a click
      // at (100, 40) becomes (50, 20).
      double zoom = _view.getZoomFactor();

      LxElement element = create(_view.getGraph(),
                                 new Point2DDouble(event.getX() / zoom, event.getY() / zoom));

      // The view gets the result even when it is null, so creation mode ends after every click.
      _view._finishCreation(element);
    }

    public void start() {
      _view.addMouseListener(this);
    }

    public void stop() {
      _view.removeMouseListener(this);
    }
  }

  /**
   * An action that makes the element "perfect" (a square for rectangles and arrays). It is
   * enabled only while the element is not perfect yet; a PerfectActionResizeAdapter on the
   * element updates the enabled state on each resize.
   */
  abstract static class PerfectAction extends LxAbstractAction implements Serializable {
    final LxElement _owner;

    PerfectAction(String action_name, String label, String tooltip, LxElement owner) {
      super(action_name, label, tooltip, null, true);

      // The owner must be set before _setEnabled, since _isPerfect reads it.
      _owner = owner;

      _setEnabled();
      // This keeps the enabled state in step with later resizes. The state set just above only
      // reflects the size at construction.
      owner.addComponentListener(new PerfectActionResizeAdapter(this));
    }

    /**
     * Returns whether the element is already perfect.
     */
    abstract boolean _isPerfect();

    final void _setEnabled() {
      setEnabled(! _isPerfect());
    }
  }

  /**
   * Makes the width and the height of the element equal to the smaller of the two, keeping its
   * center.
   */
  static final class PerfectSquareAction extends PerfectAction {
    PerfectSquareAction(LxElement owner) {
      super(PERFECT_SQUARE_ACTION,
            "Perfect square",
            "Make the width and the height equal",
            owner);
    }

    boolean _isPerfect() {
      // This is an exact double comparison, so sizes that differ only by rounding do not count as
      // perfect.
      return _owner.getWidth() == _owner.getHeight();
    }

    public void processAction(ActionEvent evt) {
      // The center stays fixed. For example, width 40, height 30 and center (50, 50) give side 30
      // and bounds (35, 35, 30, 30).
      double side = Math.min(_owner.getWidth(), _owner.getHeight());

      _owner.startUndoEdit(Resources.get(PERFECT_SQUARE_ACTION + "Undo", "perfect square"));
      _owner.setBounds(_owner.getCenterX() - side / 2, _owner.getCenterY() - side / 2,
                       side, side);
      _owner.finishUndoEdit();
    }
  }

  /**
   * Swaps the style of the element: the current style is saved before the stored one is set
   * back, so one edit serves undo and redo.
   */
  private static final class StyleEdit extends LooxUndoableEdit {
    private LxAbstractStyle _value;

    public StyleEdit(LxElement host, LxAbstractStyle old_value) {
      super(host, Resources.get(STYLE_UNDO, "style"));

      _value = old_value;
    }

    void _undoEdit(boolean redo) {
      LxElement e = (LxElement)_getHost();
      LxAbstractStyle s = e.getStyle();
      // Passing false stops undo and redo from recording a new StyleEdit while they swap styles.
      e._setStyle(_value, false);
      // The style replaced here is kept, so the next call (redo after undo) restores it.
      _value = s;
    }
  }

  /**
   * Visual listeners: <code>ChangeListener</code>s told with a <code>ChangeEvent</code> whose
   * source is the element.
   */
  private final class VisualListeners extends Listener implements Serializable {
    public void fireChanged() {
      fire(new Feeder() {
        public Object getEvent(Object arg) {
          return new ChangeEvent(LxElement.this);
        }

        public void fire(Object lstnr, Object e) {
          ((ChangeListener)lstnr).stateChanged((ChangeEvent)e);
        }
      });
    }
  }

  private final class LayerListeners extends Listener implements Serializable {
    public void fireChanged(final LxLayers old_layers) {
      fire(new Feeder() {
        public Object getEvent(Object arg) {
          return new LxLayerEvent(LxElement.this, old_layers);
        }

        public void fire(Object lstnr, Object e) {
          ((LxLayerListener)lstnr).layerChanged((LxLayerEvent)e);
        }
      });
    }
  }

  /**
   * Turns the changes of the style, whoever made them, into events of this element. A changed
   * stroke changes the stroked bounds, so it is told as a morph.
   */
  private final class StyleListener implements LxStyleListener {
    public void paintChanged(LxStyleEvent event) {
      fireVisualChanged();
    }

    public void transparencyChanged(LxStyleEvent event) {
      fireVisualChanged();
    }

    public void lineColorChanged(LxStyleEvent event) {
      fireVisualChanged();
    }

    public void strokeChanged(LxStyleEvent event) {
      // The stroked bounds still cached by the element are the ones of the old stroke.
      fireComponentMorphed(_getStrokedBounds2D());
    }

    public void layersChanged(LxStyleEvent event) {
      LxLayers old_layers = event.getOldLayers();

      // A style that reports no old layers gets the current ones.
      _fireLayerChanged((old_layers != null) ? old_layers : getLayers());
    }
  }

  /**
   * Hooked on the style only while a setter of this element runs, so that the edit of the style
   * goes to the undo stream of this element and not to those of the other elements sharing it.
   */
  private final class StyleUndoListener implements UndoableEditListener2 {
    public void undoableEditHappened(UndoableEditEvent evt) {
      // Edits go only to this element's undo stream, which is why this is hooked only during this
      // element's setters.
      addUndoEdit(evt.getEdit());
    }
  }

  // fields
  private LxAbstractStyle    _style;
  private StyleListener      _style_lstnr;
  private StyleUndoListener  _style_undo_lstnr;
  private VisualListeners    _visual_lstnrs;
  private LayerListeners     _layer_lstnrs;

  /**
   * Builds an element. Inside a graph the element takes the graph's default attributes;
   * otherwise it takes a copy of the global default style, or the plain defaults when there is
   * none.
   *
   * @param class_name the default name of the element
   * @param parent     its parent container, or <code>null</code>
   * @param bounds     its bounds, or <code>null</code>
   * @param auto_init  whether the element adds itself to its parent now; subclasses pass
   *                   <code>false</code> and do it at the end of their own construction
   */
  LxElement(String class_name,
            LxContainer parent,
            Rectangle2D bounds,
            boolean auto_init) {
    // Passing false keeps the superclass from adding the element to its parent before the element
    // has a style.
    super(class_name, parent, bounds, false);

    // The listeners must exist before the style is hooked below.
    _initObjectVariables();

    LxAbstractGraph graph = getGraph();
    LxAbstractStyle style;

    if ( graph != null ) {
      style = new LxStyle(graph);
    } else if ( Lx.getDefaultStyle() != null ) {
      // A clone keeps changes to this element from reaching the global default style.
      style = (LxAbstractStyle)Lx.getDefaultStyle().clone();
    } else {
      style = new LxStyle();
    }

    _style = style;
    _style.addStyleListener(_style_lstnr);

    if ( auto_init ) {
      _postInitialize();
    }
  }

  /**
   * The clone gets its own listeners and a copy of the style, so it shares the style of the
   * original only once <code>setStyle</code> says so.
   */
  public Object clone() {
    LxElement e = (LxElement)super.clone();

    // A null from the superclass clone is passed on unchanged.
    if ( e == null ) {
      return null;
    }

    // The copied listener fields are inner objects bound to the original. Kept, they would fire
    // events with the original as source and share its listener lists.
    e._initObjectVariables();

    // The clone gets its own copy of the style, so restyling the clone leaves the original alone.
    e._style = (LxAbstractStyle)_style.clone();
    e._style.addStyleListener(e._style_lstnr);

    return e;
  }

  /**
   * Paints the element in its own coordinates, between <code>prepaint</code> and
   * <code>postpaint</code>.
   */
  protected abstract void paintElement(Graphics2D g);

  /**
   * Sets the paint, transparency, line color, line thickness and line dashes of this element to
   * the default attributes of <code>graph</code>.
   */
  protected void applyAttributes(LxAbstractGraph graph) {
    setPaint(graph.getDefaultPaint());
    setTransparency(graph.getDefaultTransparency());
    setLineColor(graph.getDefaultLineColor());
    setLineThickness(graph.getDefaultLineThickness());
    setLineDashes(graph.getDefaultDashes());
  }

  // -- visual and layer listeners --

  /**
   * Adds a listener told (with a <code>ChangeEvent</code>) when the look of this element changes
   * without a change of its shape: paint, transparency, line color...
   */
  public void addVisualListener(ChangeListener listener) {
    // The list is made lazily and dropped again when emptied, so firing only has to check for
    // null.
    if ( _visual_lstnrs == null ) {
      _visual_lstnrs = new VisualListeners();
    }

    _visual_lstnrs.add(listener);
  }

  public void removeVisualListener(ChangeListener listener) {
    if ( _visual_lstnrs == null ) {
      return;
    }

    _visual_lstnrs.remove(listener);

    if ( _visual_lstnrs.getSize() == 0 ) {
      _visual_lstnrs = null;
    }
  }

  /**
   * Adds a listener told when the layers of this element change.
   */
  public void addLayerListener(LxLayerListener listener) {
    if ( _layer_lstnrs == null ) {
      _layer_lstnrs = new LayerListeners();
    }

    _layer_lstnrs.add(listener);
  }

  public void removeLayerListener(LxLayerListener listener) {
    if ( _layer_lstnrs == null ) {
      return;
    }

    _layer_lstnrs.remove(listener);

    if ( _layer_lstnrs.getSize() == 0 ) {
      _layer_lstnrs = null;
    }
  }

  /**
   * Tells the visual listeners that the look of this element has changed, so that the views
   * repaint it.
   */
  protected void fireVisualChanged() {
    if ( _visual_lstnrs != null ) {
      _visual_lstnrs.fireChanged();
    }
  }

  private void _fireLayerChanged(LxLayers old_layers) {
    if ( _layer_lstnrs != null ) {
      _layer_lstnrs.fireChanged(old_layers);
    }
  }

  // -- style --

  /**
   * Returns the style of this element, which other elements may share.
   */
  public LxAbstractStyle getStyle() {
    return _style;
  }

  /**
   * Makes this element draw with <code>style</code>. Elements given the same style object share
   * it.
   */
  public void setStyle(LxAbstractStyle style) {
    _setStyle(style, true);
  }

  public Color getLineColor() {
    return _style.getLineColor();
  }

  public void setLineColor(Color color) {
    // The listener is removed in finally so it never stays hooked after a failed setter. A
    // leftover hook would pull edits made through other elements sharing this style into this
    // element's undo stream. The other setters follow the same pattern.
    boolean hooked = _hookStyleUndo();

    try {
      _style.setLineColor(color);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  public float[] getLineDashes() {
    return _style.getLineDashes();
  }

  /**
   * Sets the dash array of the line, <code>null</code> for a solid line.
   */
  public void setLineDashes(float[] dashes) {
    boolean hooked = _hookStyleUndo();

    try {
      _style.setLineDashes(dashes);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  /**
   * Sets the dashes of the line to the predefined dashes of the given index (0 for a solid
   * line).
   */
  public void setLineDashes(int predefined) {
    setLineDashes(Lx.getPredefinedDashes(predefined));
  }

  public float getLineThickness() {
    return _style.getLineThickness();
  }

  public void setLineThickness(float thickness) {
    boolean hooked = _hookStyleUndo();

    try {
      _style.setLineThickness(thickness);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  /**
   * Returns the stroke used to draw the line: thickness, dashes, caps and joins.
   */
  public Stroke getLineStroke() {
    return _style._getLineStroke();
  }

  /**
   * Returns the paint used to fill the element, <code>null</code> when it is not filled.
   */
  public Paint getPaint() {
    return _style.getPaint();
  }

  public void setPaint(Paint paint) {
    boolean hooked = _hookStyleUndo();

    try {
      _style.setPaint(paint);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  /**
   * Returns the opacity of the element, from 0 (invisible) to 1 (opaque).
   */
  public float getTransparency() {
    return _style.getTransparency();
  }

  public void setTransparency(float transparency) {
    boolean hooked = _hookStyleUndo();

    try {
      _style.setTransparency(transparency);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  // -- layers (kept by the style) --

  public boolean getLayer(int layer_key) {
    return _style.getLayer(layer_key);
  }

  /**
   * Returns a copy of the layers of this element.
   */
  public LxLayers getLayers() {
    return _style.getLayers();
  }

  public void setLayer(int layer_key, boolean set) {
    boolean hooked = _hookStyleUndo();

    try {
      _style.setLayer(layer_key, set);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  public void setLayers(LxLayers layers) {
    boolean hooked = _hookStyleUndo();

    try {
      _style.setLayers(layers);
    } finally {
      _unhookStyleUndo(hooked);
    }
  }

  public boolean isOnLayer(LxLayers layers) {
    return _style.isOnLayer(layers);
  }

  /**
   * The layers themselves, not a copy: callers must not change them.
   */
  LxLayers _getLayers() {
    return _style._getLayers();
  }

  // -- saving --

  /**
   * Reads the part that saveAsJLX writes: the style, then the end of the part.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);

    LxAbstractStyle style = LxSaveUtils.readLxAbstractStyle(in, version);

    // setStyle refuses null, so a missing saved style falls back to the plain defaults.
    setStyle((style != null) ? style : new LxStyle());

    LxSaveUtils.readEndOfPart(in);
  }

  /**
   * Writes the style of the element; a style shared with an element saved before is written as
   * a reference to it, so the sharing is read back.
   */
  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);

    // Written in the order readFromJLX reads: the superclass part, the style, then the end of the
    // part.
    LxSaveUtils.writeLxAbstractStyle(out, getStyle());

    LxSaveUtils.writeEndOfPart(out);
  }

  // -- private --

  private void _initObjectVariables() {
    _style_lstnr      = new StyleListener();
    _style_undo_lstnr = new StyleUndoListener();
    _visual_lstnrs    = null;
    _layer_lstnrs     = null;
  }

  private void _setStyle(LxAbstractStyle style, boolean check_undoable) {
    LxAbstractStyle old_style = _style;

    // A null style is refused before any state changes.
    if ( style == null ) {
      throw new IllegalArgumentException("null style");
    }

    // Setting the same style object again fires no events and records no undo edit.
    if ( style == old_style ) {
      return;
    }

    // The stroked bounds, layers and stroke comparison must be taken while the old style is still
    // set, because the events below report the old state.
    Rectangle2D old_stroke = _getStrokedBounds2D();
    LxLayers    old_layers = old_style.getLayers();
    boolean     morphed    = ! old_style._getLineStroke().equals(style._getLineStroke());

    // Only the current style is listened to. Otherwise changes to the old style, made by elements
    // still sharing it, would fire events on this element.
    old_style.removeStyleListener(_style_lstnr);
    _style = style;
    _style.addStyleListener(_style_lstnr);

    // StyleEdit passes false, so undo and redo do not push a new edit.
    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new StyleEdit(this, old_style));
    }

    // The layer event fires only when the layers actually differ, and it carries the old ones.
    if ( ! old_layers.equals(style._getLayers()) ) {
      _fireLayerChanged(old_layers);
    }

    if ( morphed ) {
      fireComponentMorphed(old_stroke);
    }

    fireVisualChanged();
  }

  /**
   * Hooks the undo listener of this element on its style when edits are recorded.
   *
   * @return whether it was hooked, to be passed to <code>_unhookStyleUndo</code>
   */
  private boolean _hookStyleUndo() {
    // When undo is off nothing is hooked and false is returned, so the matching unhook does
    // nothing.
    if ( ! _undoOn() ) {
      return false;
    }

    _style.addUndoableEditListener(_style_undo_lstnr);

    return true;
  }

  private void _unhookStyleUndo(boolean hooked) {
    if ( hooked ) {
      _style.removeUndoableEditListener(_style_undo_lstnr);
    }
  }
}
