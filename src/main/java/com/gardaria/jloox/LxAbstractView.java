package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Swing component that shows an {@link LxAbstractGraph} and lets the user edit it with the mouse.
 *
 * <p>View pixels are graph coordinates multiplied by the zoom factor, with no offset. Components
 * that are not zoomable keep their size in pixels: only their center follows the zoom.</p>
 *
 * <p>The edit mode decides what the mouse does. In {@link #STANDARD_MODE} a click selects the
 * component under the mouse and the components get their mouse events (the dynos react only in
 * this mode). In {@link #EDITOR_MODE} the selection is also moved by dragging, resized through
 * the handles of the selected components, and a drag on empty space selects with a rubber band.
 * In {@link #SILENT_MODE} the view only shows the graph. The drag and drop modes are masks of the
 * edit modes in which components may be dragged out of, or dropped into, this view.</p>
 *
 * <p>While an interactive creation runs (see {@link #createInteractively(Class)}) the view leaves
 * the mouse to the creation.</p>
 */
public abstract class LxAbstractView extends JComponent {

  /** Edit mode: selection by click, mouse events to the components, dynos interactive. */
  public static final int STANDARD_MODE = 1;
  /** Edit mode: selection, moving, resizing through the handles, rubber band selection. */
  public static final int EDITOR_MODE = 2;
  /** Edit mode: the view only shows the graph. */
  public static final int SILENT_MODE = 3;

  /** Drag and drop mode: never. */
  public static final int DND_NO_MODES = 0;
  /** Drag and drop mode bit: in standard mode. */
  public static final int DND_STANDARD_MODE = 1;
  /** Drag and drop mode bit: in editor mode. */
  public static final int DND_EDITOR_MODE = 2;
  /** Drag and drop mode bit: in silent mode. */
  public static final int DND_SILENT_MODE = 4;
  /** Drag and drop mode: in every edit mode. */
  public static final int DND_ALL_MODES = DND_STANDARD_MODE | DND_EDITOR_MODE | DND_SILENT_MODE;

  /**
   * Rendering hint that the view puts on its graphics: whether the line widths follow the zoom.
   */
  public static final RenderingHints.Key KEY_ZOOMABLE_LINES = new ZoomLinesKey();
  /** Value of KEY_ZOOMABLE_LINES: line widths follow the zoom. */
  public static final Object VALUE_ZOOM_LINES_ON = "zoomable lines on";
  /** Value of KEY_ZOOMABLE_LINES: line widths stay the same on screen whatever the zoom. */
  public static final Object VALUE_ZOOM_LINES_OFF = "zoomable lines off";

  private static final String DRAG_UNDO = "drag-selectionUndo";
  private static final String DROP_UNDO = "drop-componentsUndo";

  // what a mouse drag currently does
  private static final int NO_ACTION = 0;
  private static final int MOVE_ACTION = 1;
  private static final int HANDLE_ACTION = 2;
  private static final int RUBBER_ACTION = 3;

  private static final Stroke RUBBER_STROKE =
      new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {3f, 3f}, 0f);

  // fields
  private LxAbstractGraph _graph = null;
  private LxLayers _layers = new LxLayers();
  private double _zoom = 1.0;
  private transient RenderingHints _hints;
  private int _edit_mode = EDITOR_MODE;
  private int _drag_mode = DND_NO_MODES;
  private int _drop_mode = DND_EDITOR_MODE;
  private boolean _link_mode = false;
  private int _sel_distance = 2;
  private boolean _triple = false;
  private final Vector _creation_lstnrs = new Vector();
  private final GraphListener _graph_lstnr = new GraphListener();
  private final MouseHandler _mouse_lstnr = new MouseHandler();

  private transient BufferedImage _buffer = null;
  private transient boolean _buffer_valid = false;
  private transient LxElement.InteractiveCreation _creation = null;
  private transient DragGestureRecognizer _drag_recognizer = null;
  private transient DropTarget _drop_target = null;
  private transient LxComponent[] _dnd_items = null;
  private transient Point2D _dnd_origin = null;

  // state of the current mouse action
  private transient int _action = NO_ACTION;
  private transient List _press_hits = null;
  private transient LxHandle _press_handle = null;
  private transient Point _press_point = null;
  private transient Point _last_raw = null;
  private transient Rectangle _rubber = null;
  private transient boolean _undo_open = false;
  private transient LxComponent _entered = null;
  private transient boolean _cursor_set = false;
  private transient Cursor _saved_cursor = null;

  /**
   * Builds a view in editor mode, showing no graph. Use {@link #setGraph} or
   * {@link LxAbstractGraph#addView} to show a graph.
   */
  public LxAbstractView() {
    super();

    setOpaque(true);
    setBackground(Color.white);
    _initHints();

    addMouseListener(_mouse_lstnr);
    addMouseMotionListener(_mouse_lstnr);

    _initDnD();
  }

  //--------------------------------------------------------------------------
  // graph

  /**
   * Returns the graph shown by this view, or null.
   */
  public LxAbstractGraph getGraph() {
    return _graph;
  }

  /**
   * Shows <code>graph</code> in this view (null shows nothing). A running interactive creation
   * is ended first. The view leaves the view list of its former graph and joins that of the new
   * one.
   */
  public void setGraph(LxAbstractGraph graph) {
    LxAbstractGraph old = _graph;

    if ( graph == old ) {
      return;
    }

    if ( _creation != null ) {
      // Ended with no element, so the creation listeners are not told.
      _finishCreation(null);
    }

    _setGraph(graph);

    revalidate();
    firePropertyChange("graph", old, graph);
  }

  /**
   * Attaches this view to <code>graph</code> without any other change: the view is removed from
   * the view list of its current graph and stops listening to it, then is added to the list of
   * <code>graph</code> and listens to its changes. The graph calls this with null and then with
   * itself around operations during which it must not be shown.
   */
  void _setGraph(LxAbstractGraph graph) {
    LxAbstractGraph old = _graph;

    if ( graph == old ) {
      return;
    }

    // This must run while _graph is still the old graph, so that an open undo transaction is
    // closed on the graph where it was opened.
    _cancelAction();
    // Forgotten without an exit event, since that component belongs to the graph being left.
    _entered = null;

    if ( old != null ) {
      old.removeAppearanceListener(_graph_lstnr);
      old.removeContainerListener(_graph_lstnr);
      old.removeItemListener(_graph_lstnr);
      old._detach(this);
    }

    _graph = graph;

    if ( graph != null ) {
      graph._attach(this);
      graph.addAppearanceListener(_graph_lstnr);
      graph.addContainerListener(_graph_lstnr);
      graph.addItemListener(_graph_lstnr);
    }

    _graphChanged();
  }

  //--------------------------------------------------------------------------
  // layers, zoom, rendering hints

  /**
   * Returns the layers shown by this view. The object itself is returned: a change to it shows
   * after the next repaint.
   */
  public LxLayers getLayers() {
    return _layers;
  }

  /**
   * Sets the layers shown by this view; the view keeps a copy.
   */
  public void setLayers(LxLayers layers) {
    LxLayers old = _layers;

    _layers = (layers == null) ? new LxLayers() : (LxLayers)layers.clone();

    _graphChanged();
    firePropertyChange("layers", old, _layers);
  }

  /**
   * Returns the zoom factor: view pixels per graph unit.
   */
  public double getZoomFactor() {
    return _zoom;
  }

  /**
   * Sets the zoom factor, which must be positive.
   */
  public void setZoomFactor(double zoom) {
    // Written as not greater than 0 so that NaN is refused as well.
    if ( ! (zoom > 0.0) || Double.isInfinite(zoom) ) {
      throw new IllegalArgumentException("bad zoom factor: " + zoom);
    }

    double old = _zoom;

    if ( zoom == old ) {
      return;
    }

    _zoom = zoom;

    _graphChanged();
    revalidate();
    firePropertyChange("zoomFactor", old, zoom);
  }

  /**
   * Returns whether the line widths follow the zoom.
   */
  public boolean getZoomLines() {
    return VALUE_ZOOM_LINES_ON.equals(_hints.get(KEY_ZOOMABLE_LINES));
  }

  /**
   * Sets whether the line widths follow the zoom. Off, lines keep their width on screen.
   */
  public void setZoomLines(boolean zoom_lines) {
    setRenderingHint(KEY_ZOOMABLE_LINES, zoom_lines ? VALUE_ZOOM_LINES_ON : VALUE_ZOOM_LINES_OFF);
  }

  /**
   * Returns the value of a rendering hint used to paint this view, or null.
   */
  public Object getRenderingHint(RenderingHints.Key key) {
    return _hints.get(key);
  }

  /**
   * Sets a rendering hint used to paint this view; a null value removes the hint.
   */
  public void setRenderingHint(RenderingHints.Key key, Object value) {
    Object old = _hints.get(key);

    // An unchanged value neither repaints nor invalidates the cached image.
    if ( (value == old) || ((value != null) && value.equals(old)) ) {
      return;
    }

    if ( value == null ) {
      _hints.remove(key);
    } else {
      _hints.put(key, value);
    }

    _graphChanged();
  }

  /**
   * Returns a copy of the rendering hints used to paint this view.
   */
  public RenderingHints getRenderingHints() {
    return (RenderingHints)_hints.clone();
  }

  /**
   * Returns whether shapes and texts are antialiased.
   */
  public boolean isAntialiasingActivated() {
    return RenderingHints.VALUE_ANTIALIAS_ON.equals(_hints.get(RenderingHints.KEY_ANTIALIASING));
  }

  /**
   * Sets whether shapes and texts are antialiased.
   */
  public void setAntialiasingActivated(boolean activated) {
    boolean old = isAntialiasingActivated();

    setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                     activated ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                     activated ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    firePropertyChange("antialiasingActivated", old, activated);
  }

  /**
   * Returns whether the view keeps an image of the painted graph and repaints from it when
   * only the handles or the rubber band change.
   */
  public boolean isTripleBuffered() {
    return _triple;
  }

  /**
   * Sets whether the view keeps an image of the painted graph (see {@link #isTripleBuffered}).
   */
  public void setTripleBuffered(boolean triple) {
    if ( triple == _triple ) {
      return;
    }

    _triple = triple;
    // The image is dropped and rebuilt the next time it is needed.
    _buffer = null;
    _buffer_valid = false;

    repaint();
  }

  /**
   * Returns whether the animation and blinking steps of the graph repaint this view at once
   * ({@link #paintImmediately()}) instead of waiting for the next repaint: never, the view
   * repaints as any Swing component.
   */
  public boolean isAnimationOptimized() {
    return false;
  }

  /**
   * Paints the whole view now.
   */
  public void paintImmediately() {
    paintImmediately(0, 0, getWidth(), getHeight());
  }

  /**
   * Returns the bounds, in view pixels, of the components shown (stroked bounds included). An
   * empty rectangle at the origin is returned when nothing is shown.
   */
  public Rectangle computeBounds() {
    Rectangle2D all = null;

    for ( int i = 0, n = (_graph == null) ? 0 : _graph.getComponentCount(); i < n; ++ i ) {
      LxComponent c = _graph.getComponent(i);

      // A hidden component that may blink is counted, so the bounds do not change with the
      // blinking.
      if ( ! (c.isVisible() || c.isBlinkingEnabled()) || ! c.isOnLayer(_layers) ) {
        continue;
      }

      Rectangle2D r = c.getStrokedBounds2D();

      // Components with no stroked bounds use their plain bounds.
      if ( r == null ) {
        r = c.getBounds2D();
      }

      r = _toView(c, r);

      if ( all == null ) {
        all = r;
      } else {
        // Adding to it is fine because _toView always returns a new rectangle.
        all.add(r);
      }
    }

    return (all == null) ? new Rectangle() : all.getBounds();
  }

  /**
   * Sets the preferred size of the view so that it shows the whole graph, from the origin to
   * the bottom right corner of the components shown, plus the given margins in pixels. Nothing
   * changes when no component is shown.
   */
  public void fitToGraph(int margin_x, int margin_y) {
    Rectangle b = computeBounds();

    // This is the value computeBounds returns when nothing is shown.
    if ( b.isEmpty() && (b.x == 0) && (b.y == 0) ) {
      return;
    }

    // Components at negative coordinates cannot make the preferred size negative.
    setPreferredSize(new Dimension(Math.max(0, b.x + b.width) + margin_x,
                                   Math.max(0, b.y + b.height) + margin_y));
    revalidate();
    repaint();
  }

  //--------------------------------------------------------------------------
  // painting

  /**
   * Paints the background, the graph's components on the visible layers, the handles of the
   * selected components and the rubber band. The graphics may be scaled (previews, printing).
   */
  protected void paintComponent(Graphics g) {
    // Working on a copy keeps the hints and transform changes made while painting from reaching
    // the caller's graphics.
    Graphics2D g2 = (Graphics2D)g.create();

    try {
      g2.addRenderingHints(_hints);

      if ( _triple && _canUseBuffer(g2) ) {
        _updateBuffer();
        g2.drawImage(_buffer, 0, 0, null);
      } else {
        if ( isOpaque() ) {
          Rectangle clip = g2.getClipBounds();

          if ( clip == null ) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
          }

          g2.setColor(getBackground());
          g2.fill(clip);
        }

        _paintGraph(g2, false);
      }

      // The handles and the rubber band are painted outside the cached image, which holds only the
      // graph.
      _paintHandles(g2);
      _paintRubberBand(g2);
    } finally {
      g2.dispose();
    }
  }

  /**
   * Paints the graph's components on the visible layers at the zoom factor of this view, and the
   * handles of the selected components, on <code>g</code> (whose origin is the view's origin).
   */
  public void paintLxComponents(Graphics2D g) {
    // The given graphics may not carry this view's hints, so the zoomable lines setting is set on
    // it explicitly.
    g.setRenderingHint(KEY_ZOOMABLE_LINES, getZoomLines() ? VALUE_ZOOM_LINES_ON : VALUE_ZOOM_LINES_OFF);

    _paintGraph(g, true);
  }

  /**
   * Paints the visible components of <code>group</code> on the given layers, in z-order, by
   * calling their <code>_paint</code>. <code>g</code> is in the units of the container, scaled
   * by the zoom. A zoomable component is painted at its center; a component that is not
   * zoomable is painted at its center with the zoom undone, so that it keeps its size in pixels.
   *
   * @param group          the graph or the group whose components are painted
   * @param g              the graphics, in the container's units
   * @param visible_layers the layers to paint, or null for all
   * @param zoom           the zoom factor of the view
   * @param in_group       whether <code>group</code> is a group (its members are relative to its
   *                       origin) rather than the graph
   * @param view_relative  for the members of a group, whether the group is drawn relative to the
   *                       zoom of the view (zoomable); the top-level components of a graph use
   *                       their own {@link LxComponent#isZoomable}
   */
  static void _paintElements(LxContainer group,
                             Graphics2D g,
                             LxLayers visible_layers,
                             double zoom,
                             boolean in_group,
                             boolean view_relative) {
    if ( group == null ) {
      return;
    }

    for ( int i = 0, n = group.getComponentCount(); i < n; ++ i ) {
      LxComponent c = group.getComponent(i);

      if ( ! c.isVisible() ) {
        continue;
      }

      if ( (visible_layers != null) && ! c.isOnLayer(visible_layers) ) {
        continue;
      }

      // The zoomability of a top-level component decides for all its members.
      boolean zoomable = in_group ? view_relative : c.isZoomable();
      AffineTransform at = new AffineTransform();

      if ( zoomable ) {
        at.translate(c.getCenterX(), c.getCenterY());
      } else {
        // In a group that is not zoomable, the member positions are in pixels as well.
        if ( in_group ) {
          // The graphics is scaled by the zoom, so dividing by it puts the member at its center in
          // pixels. With zoom 2 and center 40, the translation is 20 units, which is 40 pixels.
          at.translate(c.getCenterX() / zoom, c.getCenterY() / zoom);
        } else {
          at.translate(c.getCenterX(), c.getCenterY());
        }

        // Undoes the zoom of the graphics, so the component draws its shape in pixels around its
        // translated center.
        at.scale(1.0 / zoom, 1.0 / zoom);
      }

      c._paint(g, at, visible_layers, zoom, zoomable);
    }
  }

  /**
   * Paints the components (and the handles of the selection when asked) at the zoom factor.
   */
  private void _paintGraph(Graphics2D g, boolean with_handles) {
    if ( _graph == null ) {
      return;
    }

    AffineTransform at = g.getTransform();

    g.scale(_zoom, _zoom);
    _paintElements(_graph, g, _layers, _zoom, false, true);
    g.setTransform(at);

    if ( with_handles ) {
      _paintHandles(g);
    }
  }

  /**
   * Paints, in pixels, the handles of the selected components; in link mode the linkable
   * handles, hidden ones included.
   */
  private void _paintHandles(Graphics2D g) {
    if ( _graph == null ) {
      return;
    }

    Color   old = g.getColor();
    boolean xor = Lx.getUseXORForSelection();

    // handle outlines (groups) are drawn in the current color
    g.setColor(Color.black);

    if ( xor ) {
      Lx.setXORMode(g, getBackground());
    }

    for ( int i = 0, n = _graph.getComponentCount(); i < n; ++ i ) {
      LxComponent c = _graph.getComponent(i);

      if ( ! c.isSelected() || ! c.isVisible() || ! c.isOnLayer(_layers) ) {
        continue;
      }

      double z = c.isZoomable() ? _zoom : 1.0;

      if ( _link_mode ) {
        // Each linkable handle is painted at its own pixel center, and the transform is restored
        // after each one.
        AffineTransform at = g.getTransform();

        for ( int j = 0, m = c.getHandleCount(); j < m; ++ j ) {
          LxHandle h = c.getHandle(j);

          if ( ! h.isLinkable() ) {
            continue;
          }

          Point p = _handleCenter(c, h);

          g.translate(p.x, p.y);
          h._paint(g);
          g.setTransform(at);
        }
      } else {
        // Handles are painted in pixels: the center is scaled by the zoom, and the size too only
        // for zoomable components.
        c.paintHandles(g, c.getCenterX() * _zoom, c.getCenterY() * _zoom,
                       c.getWidth() * z, c.getHeight() * z);
      }
    }

    // Paint mode is restored, otherwise the later painting would be XORed as well.
    if ( xor ) {
      g.setPaintMode();
    }

    g.setColor(old);
  }

  private void _paintRubberBand(Graphics2D g) {
    if ( _rubber == null ) {
      return;
    }

    Stroke stroke = g.getStroke();

    g.setColor(Color.black);
    g.setStroke(RUBBER_STROKE);
    g.drawRect(_rubber.x, _rubber.y, _rubber.width, _rubber.height);
    g.setStroke(stroke);
  }

  /**
   * The image of the graph can be drawn only on a graphics that is not scaled.
   */
  private boolean _canUseBuffer(Graphics2D g) {
    // The cached image is in pixels at the size of the view, so only a pure translation can draw
    // it as is. A BufferedImage cannot be created with a zero size.
    return ((g.getTransform().getType() & ~AffineTransform.TYPE_TRANSLATION) == 0) &&
           (getWidth() > 0) && (getHeight() > 0);
  }

  /**
   * Makes the image of the graph current: created at the size of the view, painted again after
   * a change.
   */
  private void _updateBuffer() {
    int w = getWidth();
    int h = getHeight();

    if ( (_buffer == null) || (_buffer.getWidth() != w) || (_buffer.getHeight() != h) ) {
      _buffer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      _buffer_valid = false;
    }

    if ( _buffer_valid ) {
      return;
    }

    Graphics2D g = _buffer.createGraphics();

    try {
      g.setRenderingHints(_hints);

      if ( isOpaque() ) {
        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);
      } else {
        // For a view that is not opaque, the reused image is cleared to transparent and the normal
        // composite is then restored for the graph.
        g.setComposite(java.awt.AlphaComposite.Clear);
        g.fillRect(0, 0, w, h);
        g.setComposite(java.awt.AlphaComposite.SrcOver);
      }

      _paintGraph(g, false);
    } finally {
      g.dispose();
    }

    _buffer_valid = true;
  }

  /**
   * The graph or the way it is shown changed: the image of the graph is out of date.
   */
  private void _graphChanged() {
    _buffer_valid = false;
    repaint();
  }

  //--------------------------------------------------------------------------
  // picking

  /**
   * Returns the topmost component of the graph, visible on the visible layers, within the
   * selection distance of the point (in view pixels), or null.
   */
  public LxComponent getLxComponentAt(int x, int y) {
    for ( int i = (_graph == null) ? -1 : _graph.getComponentCount() - 1; i >= 0; -- i ) {
      LxComponent c = _graph.getComponent(i);

      if ( _hits(c, x, y, _sel_distance) ) {
        return c;
      }
    }

    return null;
  }

  /**
   * Returns the handle at the point (in view pixels) among the handles of the selected
   * components, or null. In link mode the linkable handles are searched, hidden ones included,
   * otherwise the handles shown of the unlocked components.
   */
  public LxHandle getHandleAt(int x, int y) {
    // At least one pixel around the handle, whatever the selection distance.
    double d = Math.max(_sel_distance, 1);

    // Searched from the top of the z-order, so the handle painted on top wins.
    for ( int i = (_graph == null) ? -1 : _graph.getComponentCount() - 1; i >= 0; -- i ) {
      LxComponent c = _graph.getComponent(i);

      if ( ! c.isSelected() || ! c.isVisible() || ! c.isOnLayer(_layers) ) {
        continue;
      }

      // Outside link mode, the handles of a locked component cannot be picked.
      if ( ! _link_mode && c.isLocked() ) {
        continue;
      }

      for ( int j = c.getHandleCount() - 1; j >= 0; -- j ) {
        LxHandle h = c.getHandle(j);

        if ( _link_mode ? ! h.isLinkable() : ! h._isCurrentlyVisible() ) {
          continue;
        }

        Point p = _handleCenter(c, h);

        // handle shapes are centered on the origin and sized in pixels
        if ( h.intersects(x - p.x - d, y - p.y - d, 2 * d, 2 * d) ) {
          return h;
        }
      }
    }

    return null;
  }

  /**
   * Sets the distance, in pixels, within which a component is picked by the mouse.
   */
  public void setSelectionDistance(int distance) {
    _sel_distance = Math.max(0, distance);
  }

  /**
   * Whether the top-level component <code>c</code> is shown and lies within <code>distance</code>
   * pixels of the point (view pixels).
   */
  private boolean _hits(LxComponent c, double x, double y, double distance) {
    if ( ! (c.isVisible() || c.isBlinkingEnabled()) || ! c.isOnLayer(_layers) ) {
      return false;
    }

    Point2D p    = _toTop(c, x, y);
    double  half = _half(c, distance);

    return c.intersects(p.getX() - half, p.getY() - half, 2 * half, 2 * half, this);
  }

  private boolean _memberHits(LxComponent m, double x, double y, double half) {
    return (m.isVisible() || m.isBlinkingEnabled()) && m.isOnLayer(_layers) &&
           m.intersects(x - half, y - half, 2 * half, 2 * half, this);
  }

  /**
   * Half the side of the pick square, in the units of the top-level component <code>c</code>.
   */
  private double _half(LxComponent c, double distance) {
    // Never below 0.5, so a selection distance of 0 still picks within a square one pixel wide.
    // Distance 2 at zoom 4 is 0.5 graph units.
    double d = Math.max(distance, 0.5);

    return c.isZoomable() ? d / _zoom : d;
  }

  /**
   * A point in view pixels, in the units of the top-level component <code>c</code>: graph
   * coordinates, or pixels around its center when it is not zoomable.
   */
  private Point2D _toTop(LxComponent c, double x, double y) {
    if ( c.isZoomable() ) {
      return new Point2DDouble(x / _zoom, y / _zoom);
    }

    // Not zoomable: the offset from the center's pixel (center times zoom) is kept in pixels and
    // added to the center in graph units. With center 10, zoom 2 and x = 25, the point is 10 + 25
    // - 20 = 15, five pixels right of the center.
    return new Point2DDouble(c.getCenterX() + x - c.getCenterX() * _zoom,
                             c.getCenterY() + y - c.getCenterY() * _zoom);
  }

  /**
   * A rectangle in the units of the top-level component <code>c</code>, in view pixels.
   */
  private Rectangle2D _toView(LxComponent c, Rectangle2D r) {
    if ( c.isZoomable() ) {
      return new Rectangle2D.Double(r.getX() * _zoom, r.getY() * _zoom,
                                    r.getWidth() * _zoom, r.getHeight() * _zoom);
    }

    // Inverse of _toTop: a non-zoomable rectangle keeps its size in pixels and only its center is
    // scaled. With center 10, zoom 2 and r.x = 8, the left edge is at 20 + 8 - 10 = 18 pixels.
    return new Rectangle2D.Double(c.getCenterX() * _zoom + r.getX() - c.getCenterX(),
                                  c.getCenterY() * _zoom + r.getY() - c.getCenterY(),
                                  r.getWidth(), r.getHeight());
  }

  /**
   * The center of a handle of the top-level component <code>c</code>, rounded to view pixels as
   * when it is painted.
   */
  private Point _handleCenter(LxComponent c, LxHandle h) {
    double z = c.isZoomable() ? _zoom : 1.0;

    // The handle center is a fraction of the component's size, added to the center in pixels.
    // Zoomable, center 50, width 20, zoom 2 and handle x 0.5 give 100 + 20 = 120. Adding 0.5
    // before the cast rounds non-negative values to the nearest pixel, as painting does.
    return new Point((int)(c.getCenterX() * _zoom + h.getCenterX() * c.getWidth() * z + 0.5),
                     (int)(c.getCenterY() * _zoom + h.getCenterY() * c.getHeight() * z + 0.5));
  }

  /**
   * The components under a point in view pixels: the topmost top-level component, then the
   * topmost member hit inside it, and so on down the groups.
   */
  private List _pick(int x, int y) {
    List list = new ArrayList();

    for ( int i = (_graph == null) ? -1 : _graph.getComponentCount() - 1; i >= 0; -- i ) {
      LxComponent c = _graph.getComponent(i);

      if ( ! _hits(c, x, y, _sel_distance) ) {
        continue;
      }

      Point2D p    = _toTop(c, x, y);
      double  half = _half(c, _sel_distance);
      double  ox   = 0.0;
      double  oy   = 0.0;

      list.add(new Hit(c, c, 0.0, 0.0));

      for ( LxComponent cur = c; cur instanceof LxContainer; ) {
        LxContainer group = (LxContainer)cur;
        LxComponent found = null;

        // members are relative to the origin of their group
        ox += cur.getX();
        oy += cur.getY();

        for ( int j = group.getComponentCount() - 1; j >= 0; -- j ) {
          LxComponent m = group.getComponent(j);

          if ( _memberHits(m, p.getX() - ox, p.getY() - oy, half) ) {
            found = m;
            break;
          }
        }

        if ( found == null ) {
          break;
        }

        list.add(new Hit(found, c, ox, oy));
        cur = found;
      }

      // Only the topmost top-level component and its members are picked.
      break;
    }

    return list;
  }

  /**
   * A component under the mouse, with what turns a view point into its parent's units.
   */
  private static final class Hit {
    final LxComponent comp;
    final LxComponent top;
    final double      ox;
    final double      oy;

    Hit(LxComponent comp, LxComponent top, double ox, double oy) {
      this.comp = comp;
      this.top  = top;
      this.ox   = ox;
      this.oy   = oy;
    }
  }

  /**
   * A point in view pixels in the units of the parent of the hit component: the location given
   * to its mouse listeners.
   */
  private Point2D _local(Hit hit, double x, double y) {
    Point2D p = _toTop(hit.top, x, y);

    return new Point2DDouble(p.getX() - hit.ox, p.getY() - hit.oy);
  }

  //--------------------------------------------------------------------------
  // edit modes

  /**
   * Returns the edit mode: {@link #STANDARD_MODE}, {@link #EDITOR_MODE} or {@link #SILENT_MODE}.
   */
  public int getEditMode() {
    return _edit_mode;
  }

  /**
   * Sets the edit mode: {@link #STANDARD_MODE}, {@link #EDITOR_MODE} or {@link #SILENT_MODE}.
   */
  public void setEditMode(int mode) {
    if ( (mode < STANDARD_MODE) || (mode > SILENT_MODE) ) {
      throw new IllegalArgumentException("bad edit mode: " + mode);
    }

    int old = _edit_mode;

    if ( mode == old ) {
      return;
    }

    _cancelAction();
    _edit_mode = mode;

    repaint();
    firePropertyChange("editMode", old, mode);
  }

  /**
   * Sets the link mode, used while a link is created: the linkable handles of the selected
   * components are shown and picked, hidden ones included.
   */
  public void setLinkMode(boolean link_mode) {
    if ( link_mode == _link_mode ) {
      return;
    }

    _link_mode = link_mode;

    repaint();
  }

  /**
   * Returns the edit modes, as a mask of the DND_* bits, in which components can be dragged out
   * of this view.
   */
  public int getDragMode() {
    return _drag_mode;
  }

  /**
   * Sets the edit modes, as a mask of the DND_* bits, in which components can be dragged out of
   * this view. In editor mode a drag that leaves the view this way replaces the move of the
   * selection; dropped back on this view, it moves the dragged components.
   */
  public void setDragMode(int mode) {
    // Only the three DND_* bits are allowed.
    if ( (mode & ~DND_ALL_MODES) != 0 ) {
      throw new IllegalArgumentException("bad drag mode: " + mode);
    }

    int old = _drag_mode;

    _drag_mode = mode;

    firePropertyChange("dragMode", old, mode);
  }

  /**
   * Returns the edit modes, as a mask of the DND_* bits, in which components can be dropped on
   * this view.
   */
  public int getDropMode() {
    return _drop_mode;
  }

  /**
   * Sets the edit modes, as a mask of the DND_* bits, in which components can be dropped on this
   * view. Dropped components are copies, added to the graph around the drop point and selected.
   */
  public void setDropMode(int mode) {
    if ( (mode & ~DND_ALL_MODES) != 0 ) {
      throw new IllegalArgumentException("bad drop mode: " + mode);
    }

    int old = _drop_mode;

    _drop_mode = mode;

    firePropertyChange("dropMode", old, mode);
  }

  /**
   * Whether the current edit mode is in a mask of DND_* bits.
   */
  private boolean _isModeIn(int mask) {
    // Maps the edit mode to its bit: standard 1, editor 2, silent 4.
    int bit = (_edit_mode == STANDARD_MODE) ? DND_STANDARD_MODE
            : (_edit_mode == EDITOR_MODE)   ? DND_EDITOR_MODE
            : DND_SILENT_MODE;

    return (mask & bit) != 0;
  }

  /**
   * Returns the point, in view pixels, snapped to the magnetic grid: this view has none, so the
   * point is returned unchanged.
   */
  public Point2D applyMagneticGrid(Point2D point) {
    return point;
  }

  //--------------------------------------------------------------------------
  // interactive creation

  /**
   * Lets the user create an element of class <code>c</code> with the mouse in this view, by
   * calling the static <code>createInteractively(LxAbstractView)</code> of that class.
   */
  public void createInteractively(Class c) {
    Method m;

    try {
      // getMethod finds public methods, inherited ones included. getDeclaredMethod also finds a
      // method of any access, but only one declared in c itself.
      m = c.getMethod("createInteractively", new Class[] {LxAbstractView.class});
    } catch ( NoSuchMethodException ex ) {
      try {
        m = c.getDeclaredMethod("createInteractively", new Class[] {LxAbstractView.class});
      } catch ( NoSuchMethodException ex2 ) {
        throw new IllegalArgumentException(c.getName() + " has no interactive creation");
      }
    }

    if ( ! Modifier.isStatic(m.getModifiers()) ) {
      throw new IllegalArgumentException(c.getName() + " has no static interactive creation");
    }

    try {
      m.setAccessible(true);
      m.invoke(null, new Object[] {this});
    } catch ( IllegalAccessException ex ) {
      throw new IllegalArgumentException(c.getName() + ": " + ex);
    } catch ( InvocationTargetException ex ) {
      // The exception thrown by the creation is rethrown as it is. A checked exception is wrapped
      // in a RuntimeException.
      Throwable t = ex.getTargetException();

      if ( t instanceof RuntimeException ) {
        throw (RuntimeException)t;
      }

      if ( t instanceof Error ) {
        throw (Error)t;
      }

      throw new RuntimeException(t);
    }
  }

  /**
   * Stops the current creation mode if any, then starts <code>creation</code>.
   */
  void _createInteractively(LxElement.InteractiveCreation creation) {
    LxElement.InteractiveCreation old = _creation;

    if ( old != null ) {
      // Cleared before stop, so that a stop calling back _finishCreation finds no creation and
      // does not stop it a second time.
      _creation = null;
      old.stop();
    }

    _cancelAction();

    // set before start: a creation may end itself at once
    _creation = creation;

    if ( creation != null ) {
      creation.start();
    }
  }

  /**
   * Ends the current creation mode and, when <code>element</code> is not null, tells the
   * creation listeners that it was made.
   */
  void _finishCreation(LxElement element) {
    LxElement.InteractiveCreation c = _creation;

    // Cleared before stop for the same reason, so that a reentrant call finds nothing to stop.
    _creation = null;

    if ( c != null ) {
      c.stop();
    }

    repaint();

    if ( element == null ) {
      return;
    }

    // Dispatch goes over a copy, so a listener may add or remove listeners while it is being told.
    Object[] lstnrs = _creation_lstnrs.toArray();

    if ( lstnrs.length == 0 ) {
      return;
    }

    LxCreationEvent e = new LxCreationEvent(this, LxCreationEvent.CREATION_DONE, element);

    for ( int i = 0; i < lstnrs.length; ++ i ) {
      ((LxCreationListener)lstnrs[i]).elementCreated(e);
    }
  }

  /**
   * Adds a listener told of each element created interactively in this view.
   */
  public void addInteractiveCreationListener(LxCreationListener listener) {
    _creation_lstnrs.addElement(listener);
  }

  public void removeInteractiveCreationListener(LxCreationListener listener) {
    _creation_lstnrs.removeElement(listener);
  }

  //--------------------------------------------------------------------------
  // mouse

  /**
   * Ends the current mouse action: an open undo transaction is closed, the rubber band erased.
   */
  private void _cancelAction() {
    // The undo transaction is closed only if this view opened it.
    if ( _undo_open && (_graph != null) ) {
      _graph.finishUndoEdit();
    }

    // Repainted before the band is cleared, so that it disappears from the screen.
    if ( _rubber != null ) {
      repaint();
    }

    _undo_open    = false;
    _action       = NO_ACTION;
    _press_hits   = null;
    _press_handle = null;
    _press_point  = null;
    _last_raw     = null;
    _rubber       = null;
  }

  /**
   * Selects the top-level components shown whose bounds lie inside the rubber band.
   */
  private void _selectInRubber() {
    Rectangle2D band = new Rectangle2D.Double(_rubber.x, _rubber.y, _rubber.width, _rubber.height);

    for ( int i = 0, n = _graph.getComponentCount(); i < n; ++ i ) {
      LxComponent c = _graph.getComponent(i);

      if ( ! c.isVisible() || ! c.isOnLayer(_layers) || ! c.isSelectable() ) {
        continue;
      }

      // Compared edge by edge: Rectangle2D.contains refuses a line that is 0 wide or high.
      Rectangle2D b = _toView(c, c.getBounds2D());
      if ( b.getMinX() >= band.getMinX() && b.getMaxX() <= band.getMaxX()
           && b.getMinY() >= band.getMinY() && b.getMaxY() <= band.getMaxY() ) {
        c.setSelected(true);
      }
    }
  }

  /**
   * Shows the flyover cursor of the handle under the mouse (the link cursor in link mode).
   */
  private void _updateCursor(int x, int y) {
    Cursor cursor = null;

    if ( _link_mode || ((_edit_mode == EDITOR_MODE) && (_creation == null)) ) {
      LxHandle h = getHandleAt(x, y);

      if ( h != null ) {
        cursor = _link_mode ? LxHandle.DEFAULT_LINK_CURSOR : h.getFlyoverCursor();
      }
    }

    if ( cursor != null ) {
      if ( ! _cursor_set ) {
        // Null when the cursor was inherited, so that restoring with null goes back to inheriting
        // the parent's cursor.
        _saved_cursor = isCursorSet() ? getCursor() : null;
        _cursor_set   = true;
      }

      setCursor(cursor);
    } else if ( _cursor_set ) {
      _cursor_set = false;
      setCursor(_saved_cursor);
      _saved_cursor = null;
    }
  }

  /**
   * Tells the top-level components when the mouse enters and leaves them.
   */
  private void _updateEntered(MouseEvent e, LxComponent c) {
    if ( c == _entered ) {
      return;
    }

    if ( _entered != null ) {
      // The exit location is in the units of the component being left.
      Point2D p = _toTop(_entered, e.getX(), e.getY());

      _entered.fireExited(new LxMouseEvent(e, MouseEvent.MOUSE_EXITED, _entered,
                                           p.getX(), p.getY(), 0.0, 0.0));
    }

    _entered = c;

    if ( c != null ) {
      Point2D p = _toTop(c, e.getX(), e.getY());

      c.fireEntered(new LxMouseEvent(e, MouseEvent.MOUSE_ENTERED, c, p.getX(), p.getY(), 0.0, 0.0));
    }
  }

  /**
   * Turns the mouse events of the view into selection, moves, handle drags and rubber band, and
   * hands them to the components under the mouse (the innermost one first, in the units of its
   * parent). Popups and double clicks go to the top-level component only.
   */
  private final class MouseHandler extends MouseAdapter implements Serializable {

    private boolean _active() {
      return (_creation == null) && (_graph != null) && (_edit_mode != SILENT_MODE);
    }

    public void mousePressed(MouseEvent e) {
      // Leftovers of a press that got no release, such as an open undo transaction or a rubber
      // band, are ended first.
      _cancelAction();

      if ( ! _active() ) {
        return;
      }

      int x = e.getX();
      int y = e.getY();

      _press_point  = e.getPoint();
      _last_raw     = e.getPoint();

      // a handle of the selection comes first
      if ( (_edit_mode == EDITOR_MODE) && SwingUtilities.isLeftMouseButton(e) && ! e.isPopupTrigger() ) {
        LxHandle h = getHandleAt(x, y);

        if ( h != null ) {
          _press_handle = h;
          _action       = HANDLE_ACTION;
          _graph.startUndoEdit(Resources.get(LxComponent.RESHAPE_UNDO, "reshape"));
          _undo_open    = true;

          h._firePressed(LxAbstractView.this, e);
          return;
        }
      }

      _press_hits = _pick(x, y);

      Hit         top_hit = _press_hits.isEmpty() ? null : (Hit)_press_hits.get(0);
      LxComponent top     = (top_hit == null) ? null : top_hit.comp;

      // Popups are handled both on press and on release, since which one is the popup trigger
      // depends on the platform.
      if ( e.isPopupTrigger() ) {
        if ( top != null ) {
          Point2D p = _local(top_hit, x, y);

          top._fireMousePopup(e, p.getX(), p.getY());
        }

        _press_hits = null;
        return;
      }

      // The hit list runs from outermost to innermost, so walking it backwards tells the innermost
      // component first.
      for ( int i = _press_hits.size() - 1; i >= 0; -- i ) {
        Hit     hit = (Hit)_press_hits.get(i);
        Point2D p   = _local(hit, x, y);

        hit.comp._fireMousePressed(e, p.getX(), p.getY());
      }

      // Double clicks go to the top-level component only, after the pressed events.
      if ( (top != null) && (e.getClickCount() == 2) ) {
        Point2D p = _local(top_hit, x, y);

        top._fireMouseDoubleClicked(e, p.getX(), p.getY());
      }

      // Checked again because a mouse listener called above may have changed the graph. Only the
      // left button selects.
      if ( ! SwingUtilities.isLeftMouseButton(e) || (_graph == null) ) {
        return;
      }

      boolean shift = e.isShiftDown();

      if ( top != null ) {
        if ( shift ) {
          top.setSelected(! top.isSelected());
        } else if ( ! top.isSelected() ) {
          _graph.unselectAll();
          top.setSelected(true);
        }

        // with dragging out on, a drag of the selection is a drag and drop
        if ( (_edit_mode == EDITOR_MODE) && top.isSelected() &&
             ((_drag_recognizer == null) || ! _isModeIn(_drag_mode)) ) {
          _action = MOVE_ACTION;
        }
      } else {
        if ( ! shift ) {
          _graph.unselectAll();
        }

        if ( _edit_mode == EDITOR_MODE ) {
          _action = RUBBER_ACTION;
          _rubber = new Rectangle(x, y, 0, 0);
        }
      }
    }

    public void mouseDragged(MouseEvent e) {
      if ( ! _active() || (_last_raw == null) ) {
        return;
      }

      // Deltas are measured from the previous event, not from the press, because handles and
      // dragSelection take step increments.
      double dx = e.getX() - _last_raw.x;
      double dy = e.getY() - _last_raw.y;

      switch ( _action ) {
        case HANDLE_ACTION:
          if ( (dx != 0.0) || (dy != 0.0) ) {
            // The handle delta is in the units of its component: graph units when zoomable, pixels
            // otherwise.
            double z = _press_handle.getComponent().isZoomable() ? _zoom : 1.0;

            _press_handle._fireDragged(LxAbstractView.this, e, dx / z, dy / z);
          }
          break;

        case MOVE_ACTION:
          if ( (dx != 0.0) || (dy != 0.0) ) {
            // The undo transaction opens at the first real movement, so a click without motion
            // leaves no undo entry. _cancelAction closes it on release.
            if ( ! _undo_open ) {
              _graph.startUndoEdit(Resources.get(DRAG_UNDO, "drag"));
              _undo_open = true;
            }

            // The position and the delta are given to the graph in graph units.
            _graph.dragSelection(e.getX() / _zoom, e.getY() / _zoom, dx / _zoom, dy / _zoom);
          }
          break;

        case RUBBER_ACTION:
          _rubber.setBounds(Math.min(_press_point.x, e.getX()), Math.min(_press_point.y, e.getY()),
                            Math.abs(e.getX() - _press_point.x), Math.abs(e.getY() - _press_point.y));
          repaint();
          break;

        default:
          break;
      }

      // Drag events go to the components hit at the press, even after the mouse has left them,
      // innermost first.
      if ( _press_hits != null ) {
        for ( int i = _press_hits.size() - 1; i >= 0; -- i ) {
          Hit     hit = (Hit)_press_hits.get(i);
          Point2D q   = _local(hit, e.getX(), e.getY());
          double  z   = hit.top.isZoomable() ? _zoom : 1.0;

          hit.comp._fireMouseDragged(e, q.getX(), q.getY(), dx / z, dy / z);
        }
      }

      _last_raw = e.getPoint();
    }

    public void mouseReleased(MouseEvent e) {
      if ( ! _active() ) {
        _cancelAction();
        return;
      }

      // The handle is told of the release before _cancelAction closes the undo transaction below.
      if ( (_action == HANDLE_ACTION) && (_press_handle != null) ) {
        _press_handle._fireReleased(LxAbstractView.this, e);
      } else if ( (_action == RUBBER_ACTION) && (_rubber != null) ) {
        // This adds to the current selection: the press has already cleared it unless shift was
        // down.
        _selectInRubber();
      }

      if ( e.isPopupTrigger() ) {
        // Picked again at the release point, not at the press point.
        List hits = _pick(e.getX(), e.getY());

        if ( ! hits.isEmpty() ) {
          Hit     hit = (Hit)hits.get(0);
          Point2D p   = _local(hit, e.getX(), e.getY());

          hit.comp._fireMousePopup(e, p.getX(), p.getY());
        }
      } else if ( _press_hits != null ) {
        for ( int i = _press_hits.size() - 1; i >= 0; -- i ) {
          Hit     hit = (Hit)_press_hits.get(i);
          Point2D p   = _local(hit, e.getX(), e.getY());

          hit.comp._fireMouseReleased(e, p.getX(), p.getY());
        }
      }

      _cancelAction();
    }

    public void mouseMoved(MouseEvent e) {
      if ( _graph == null ) {
        return;
      }

      // The cursor is updated even when the view is not active, so that link mode still shows its
      // cursor.
      _updateCursor(e.getX(), e.getY());

      if ( ! _active() ) {
        return;
      }

      List hits = _pick(e.getX(), e.getY());

      _updateEntered(e, hits.isEmpty() ? null : ((Hit)hits.get(0)).comp);
    }

    public void mouseExited(MouseEvent e) {
      if ( _entered != null ) {
        _updateEntered(e, null);
      }

      if ( _cursor_set ) {
        _cursor_set = false;
        setCursor(_saved_cursor);
        _saved_cursor = null;
      }
    }
  }

  //--------------------------------------------------------------------------
  // graph changes

  /**
   * Repaints the view when the graph, its components or its selection change.
   */
  private final class GraphListener implements LxAppearanceListener, LxContainerListener, ItemListener {
    public void componentVisualChanged(LxAppearanceEvent e) { _graphChanged(); }
    public void componentLocationChanged(LxAppearanceEvent e) { _graphChanged(); }
    public void componentShapeChanged(LxAppearanceEvent e) { _graphChanged(); }
    public void componentZoomableChanged(LxAppearanceEvent e) { _graphChanged(); }
    public void componentVisibilityChanged(LxAppearanceEvent e) { _graphChanged(); }
    public void componentLayerChanged(LxAppearanceEvent e) { _graphChanged(); }

    public void componentAdded(LxContainerEvent e) { _graphChanged(); }
    public void componentRestacked(LxContainerEvent e) { _graphChanged(); }

    public void componentRemoved(LxContainerEvent e) {
      // Forgotten so that no exit event is sent later to a component that is no longer in the
      // graph.
      if ( e.getComponent() == _entered ) {
        _entered = null;
      }

      _graphChanged();
    }

    // the selection is painted over the image of the graph
    public void itemStateChanged(ItemEvent e) { repaint(); }
  }

  //--------------------------------------------------------------------------
  // drag and drop

  private void _initDnD() {
    // Drag sources and drop targets need a display, so in a headless environment there is no drag
    // and drop.
    if ( GraphicsEnvironment.isHeadless() ) {
      return;
    }

    DnD dnd = new DnD();

    _drag_recognizer = DragSource.getDefaultDragSource()
        .createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, dnd);
    _drop_target = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, dnd, true);
  }

  /**
   * Adds copies of dropped components to the graph, centered on the drop point (graph units),
   * and selects them. Links whose ends are neither among the copies nor in this graph are left
   * out.
   */
  private void _dropComponents(LxComponent[] comps, double x, double y) {
    Rectangle2D bounds = null;

    for ( int i = 0; i < comps.length; ++ i ) {
      if ( bounds == null ) {
        bounds = comps[i].getBounds2D();
      } else {
        bounds.add(comps[i].getBounds2D());
      }
    }

    // An empty array adds nothing and opens no undo transaction.
    if ( bounds == null ) {
      return;
    }

    // Shift that puts the center of all the dropped components on the drop point. A bounds center
    // of (50, 50) and a drop at (120, 80) give (70, 30).
    double dx = x - bounds.getCenterX();
    double dy = y - bounds.getCenterY();

    _graph.startUndoEdit(Resources.get(DROP_UNDO, "drop"));

    try {
      _graph.unselectAll();

      for ( int i = 0; i < comps.length; ++ i ) {
        LxComponent c = comps[i];

        // A link is kept only when both of its ends are among the dropped components or already in
        // this graph.
        if ( (c instanceof LxAbstractLink) &&
             (! _linkable(((LxAbstractLink)c).getHandle1(), comps) ||
              ! _linkable(((LxAbstractLink)c).getHandle2(), comps)) ) {
          continue;
        }

        c.setLocation(c.getX() + dx, c.getY() + dy);
        _graph.add(c);
        c.setSelected(true);
      }
    } finally {
      // Closed in finally, so the transaction ends even when adding a component throws.
      _graph.finishUndoEdit();
    }
  }

  private boolean _linkable(LxHandle h, LxComponent[] comps) {
    // A missing handle, or a handle with no component, cannot be linked.
    LxComponent c = (h == null) ? null : h.getComponent();

    if ( c == null ) {
      return false;
    }

    for ( int i = 0; i < comps.length; ++ i ) {
      if ( comps[i] == c ) {
        return true;
      }
    }

    return c.getGraph() == _graph;
  }

  /**
   * Drags components out of the view and takes the components dropped on it, according to the
   * drag and drop modes.
   */
  private final class DnD extends DragSourceAdapter implements DragGestureListener, DropTargetListener {

    public void dragGestureRecognized(DragGestureEvent dge) {
      if ( (_creation != null) || (_graph == null) || ! _isModeIn(_drag_mode) ) {
        return;
      }

      // A drag that is already resizing or drawing a rubber band is not turned into a drag and
      // drop.
      if ( (_action == HANDLE_ACTION) || (_action == RUBBER_ACTION) ) {
        return;
      }

      Point       p = dge.getDragOrigin();
      LxComponent c = getLxComponentAt(p.x, p.y);

      if ( c == null ) {
        return;
      }

      // Dragging a selected component drags the whole selection; an unselected one is dragged
      // alone.
      LxComponent[] items = c.isSelected() ? (LxComponent[])_graph.getSelectedObjects()
                                           : new LxComponent[] {c};

      // Ends any mouse action, so no move or undo transaction stays open during the drag.
      _cancelAction();

      _dnd_items  = items;
      // The origin is kept in graph units, to measure the move if the drop comes back to this
      // view.
      _dnd_origin = new Point2DDouble(p.x / _zoom, p.y / _zoom);

      try {
        dge.startDrag(null, new LxTransferable(items), this);
      } catch ( InvalidDnDOperationException ex ) {
        // Cleared so that later drops from elsewhere are not taken for moves within this view.
        _dnd_items  = null;
        _dnd_origin = null;
      }
    }

    public void dragDropEnd(DragSourceDropEvent e) {
      _dnd_items  = null;
      _dnd_origin = null;
    }

    private boolean _accepts(boolean flavor_ok) {
      return flavor_ok && (_graph != null) && (_creation == null) && _isModeIn(_drop_mode);
    }

    private void _check(DropTargetDragEvent e) {
      if ( _accepts(e.isDataFlavorSupported(LxTransferable.jlooxFlavor)) ) {
        // Items are set only while a drag started here is running: such a drag moves, any other
        // drag copies.
        e.acceptDrag((_dnd_items != null) ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_COPY);
      } else {
        e.rejectDrag();
      }
    }

    public void dragEnter(DropTargetDragEvent e) { _check(e); }
    public void dragOver(DropTargetDragEvent e) { _check(e); }
    public void dropActionChanged(DropTargetDragEvent e) { _check(e); }
    public void dragExit(DropTargetEvent e) { }

    public void drop(DropTargetDropEvent e) {
      if ( ! _accepts(e.isDataFlavorSupported(LxTransferable.jlooxFlavor)) ) {
        e.rejectDrop();
        return;
      }

      double x = e.getLocation().getX() / _zoom;
      double y = e.getLocation().getY() / _zoom;

      try {
        if ( _dnd_items != null ) {
          // dragged from this view: the components themselves move
          e.acceptDrop(DnDConstants.ACTION_MOVE);

          double dx = x - _dnd_origin.getX();
          double dy = y - _dnd_origin.getY();

          _graph.startUndoEdit(Resources.get(DRAG_UNDO, "drag"));

          try {
            for ( int i = 0; i < _dnd_items.length; ++ i ) {
              LxComponent c = _dnd_items[i];

              // Components that have left this graph, are locked or cannot be moved by the user
              // stay where they are.
              if ( (c.getGraph() == _graph) && ! c.isLocked() && c.isUserMovable() ) {
                c.setCenter(c.getCenterX() + dx, c.getCenterY() + dy);
              }
            }
          } finally {
            _graph.finishUndoEdit();
          }
        } else {
          e.acceptDrop(DnDConstants.ACTION_COPY);

          Transferable t = e.getTransferable();
          LxComponent[] data = (LxComponent[])t.getTransferData(LxTransferable.jlooxFlavor);

          // fresh copies, so that the same data can be dropped again
          _dropComponents(LxTransferable._copyData(data), x, y);
        }

        e.dropComplete(true);
      } catch ( Exception ex ) {
        e.dropComplete(false);
      }
    }
  }

  //--------------------------------------------------------------------------
  // serialization

  private void _initHints() {
    // By default, line widths do not follow the zoom, and antialiasing is left to the graphics.
    _hints = new RenderingHints(KEY_ZOOMABLE_LINES, VALUE_ZOOM_LINES_OFF);
  }

  /**
   * Rendering hints cannot be serialized: the antialiasing and zoomable lines settings are
   * written instead.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    out.writeBoolean(isAntialiasingActivated());
    out.writeBoolean(getZoomLines());
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    // The hints and the drag and drop objects are transient and are built again. The booleans are
    // read in the order writeObject wrote them.
    _initHints();

    boolean antialias  = in.readBoolean();
    boolean zoom_lines = in.readBoolean();

    // Antialiasing off leaves the antialiasing keys out, as in a new view.
    if ( antialias ) {
      _hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      _hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    _hints.put(KEY_ZOOMABLE_LINES, zoom_lines ? VALUE_ZOOM_LINES_ON : VALUE_ZOOM_LINES_OFF);

    _initDnD();
  }

  //--------------------------------------------------------------------------
  // printing

  /**
   * Opens the print dialog on this view, where the user chooses the paper, the part of the view
   * and the pages, sees a preview and prints. Returns when the dialog is closed.
   */
  public void showPrintDialog() {
    PrintDialog dialog = new PrintDialog(this);
    dialog.setVisible(true);
    dialog.dispose();
  }

  /**
   * The pages on which a part of the view is printed: the view bounds (in graph units) are
   * scaled, keeping their proportions, into the print bounds, a rectangle measured from the
   * imageable origin of the first page that may run over a grid of pages. Pages are numbered row
   * by row. A PrinterJob prints them through {@link Pageable}.
   */
  public class PrintData implements Pageable, Printable {
    private final Rectangle2D _view_bounds;
    private final PageFormat  _page_format;
    private final Rectangle2D _print_bounds;
    private final int         _horizontal_pages;
    private final int         _vertical_pages;

    /**
     * @param view_bounds  the part of the view to print, in graph units; null for the whole view
     * @param page_format  the page; null for the default page
     * @param print_bounds where to print, in points from the imageable origin of the first page;
     *                     null to fit the view bounds in the imageable area of one page. The
     *                     rectangle is shrunk from its top left corner to the proportions of the
     *                     view bounds.
     */
    public PrintData(Rectangle2D view_bounds, PageFormat page_format, Rectangle2D print_bounds) {
      _page_format = (page_format != null) ? page_format : new PageFormat();
      // A copy, so later changes to the caller's rectangle do not move the printed part.
      _view_bounds = (view_bounds != null) ?
          new Rectangle2D.Double(view_bounds.getX(), view_bounds.getY(),
                                 view_bounds.getWidth(), view_bounds.getHeight()) :
          _defaultViewBounds();

      double iw = _page_format.getImageableWidth();
      double ih = _page_format.getImageableHeight();
      double vw = _view_bounds.getWidth();
      double vh = _view_bounds.getHeight();

      if ( print_bounds == null ) {
        // Fitted and centered in the imageable area. With an imageable area of 468 by 648 and a
        // view of 200 by 100, s = min(2.34, 6.48) = 2.34, giving 468 by 234 at (0, 207).
        double s = _fit(iw, ih, vw, vh);

        _print_bounds = new Rectangle2D.Double((iw - vw * s) / 2, (ih - vh * s) / 2, vw * s, vh * s);
      } else {
        double s = _fit(print_bounds.getWidth(), print_bounds.getHeight(), vw, vh);

        _print_bounds = new Rectangle2D.Double(print_bounds.getX(), print_bounds.getY(),
                                               vw * s, vh * s);
      }

      _horizontal_pages = _count(_print_bounds.getMaxX(), iw);
      _vertical_pages   = _count(_print_bounds.getMaxY(), ih);
    }

    /**
     * The scale that fits a w by h rectangle in a width by height one.
     */
    private double _fit(double width, double height, double w, double h) {
      // A view bounds that is flat in one direction is fitted by the other only. Flat in both, the
      // scale is 0, and print then leaves the page empty.
      if ( (w <= 0) && (h <= 0) ) {
        return 0.0;
      }

      if ( w <= 0 ) {
        return height / h;
      }

      if ( h <= 0 ) {
        return width / w;
      }

      return Math.min(width / w, height / h);
    }

    private int _count(double extent, double page) {
      if ( page <= 0 ) {
        return 1;
      }

      // The 0.005 tolerance keeps a rounding excess from adding a page. An extent of 1.002 pages
      // gives ceil(0.997) = 1. There is always at least one page.
      return Math.max(1, (int)Math.ceil(extent / page - .005));
    }

    /**
     * Returns the part of the view printed, in graph units.
     */
    public Rectangle2D getViewBounds() {
      return _view_bounds;
    }

    /**
     * Returns the page format of every page.
     */
    public PageFormat getPageFormat() {
      return _page_format;
    }

    /**
     * Returns where the view bounds are printed, in points from the imageable origin of the
     * first page.
     */
    public Rectangle2D getPrintBounds() {
      return _print_bounds;
    }

    public int getHorizontalPageCount() {
      return _horizontal_pages;
    }

    public int getVerticalPageCount() {
      return _vertical_pages;
    }

    public int getPageCount() {
      return _horizontal_pages * _vertical_pages;
    }

    public int getNumberOfPages() {
      return getPageCount();
    }

    public PageFormat getPageFormat(int page_index) {
      _checkPage(page_index);
      return _page_format;
    }

    public Printable getPrintable(int page_index) {
      _checkPage(page_index);
      return this;
    }

    private void _checkPage(int page_index) {
      if ( (page_index < 0) || (page_index >= getPageCount()) ) {
        throw new IndexOutOfBoundsException("no page " + page_index);
      }
    }

    /**
     * Prints one page: its share of the print bounds, showing the graph's components (without
     * the handles) on the visible layers, lines scaled with the drawing.
     */
    public int print(Graphics g, PageFormat pf, int page_index) {
      if ( (page_index < 0) || (page_index >= getPageCount()) ) {
        return NO_SUCH_PAGE;
      }

      double vw = _view_bounds.getWidth();
      double vh = _view_bounds.getHeight();
      // The height gives the scale unless the view is flat in it. Both dimensions give the same s,
      // because the print bounds were built with the view's proportions.
      double s  = (vh > 0) ? _print_bounds.getHeight() / vh
                : (vw > 0) ? _print_bounds.getWidth() / vw : 0.0;

      // A view bounds of zero size still counts as a page, but nothing is drawn on it.
      if ( s <= 0 ) {
        return PAGE_EXISTS;
      }

      double     iw  = pf.getImageableWidth();
      double     ih  = pf.getImageableHeight();
      // Pages are numbered row by row. With 3 columns, page 4 is column 1 of row 1.
      int        col = page_index % _horizontal_pages;
      int        row = page_index / _horizontal_pages;
      Graphics2D g2  = (Graphics2D)g.create();

      try {
        // The order matters: first the imageable origin, then the clip to the imageable area, then
        // the shift to this page's cell of the grid. Only after that comes the clip to the print
        // bounds, so every page shows only its share.
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.clip(new Rectangle2D.Double(0, 0, iw, ih));
        g2.translate(-col * iw, -row * ih);
        g2.clip(_print_bounds);
        g2.translate(_print_bounds.getX(), _print_bounds.getY());
        // the view paints in pixels: graph units times the zoom
        g2.scale(s / _zoom, s / _zoom);
        g2.translate(-_view_bounds.getX() * _zoom, -_view_bounds.getY() * _zoom);

        g2.addRenderingHints(_hints);
        g2.setRenderingHint(KEY_ZOOMABLE_LINES, VALUE_ZOOM_LINES_ON);

        _paintGraph(g2, false);
      } finally {
        g2.dispose();
      }

      return PAGE_EXISTS;
    }
  }

  /**
   * The whole view in graph units: its size, or its preferred size when not laid out, or the
   * components shown.
   */
  private Rectangle2D _defaultViewBounds() {
    double w = getWidth();
    double h = getHeight();

    if ( (w <= 0) || (h <= 0) ) {
      Dimension d = getPreferredSize();

      w = d.width;
      h = d.height;
    }

    if ( (w <= 0) || (h <= 0) ) {
      Rectangle b = computeBounds();

      w = b.x + b.width;
      h = b.y + b.height;
    }

    if ( (w <= 0) || (h <= 0) ) {
      // When there is neither a size nor any component, 100 by 100 graph units are printed.
      w = 100 * _zoom;
      h = 100 * _zoom;
    }

    return new Rectangle2D.Double(0, 0, w / _zoom, h / _zoom);
  }

  //--------------------------------------------------------------------------

  /**
   * The key of the zoomable lines hint.
   */
  private static final class ZoomLinesKey extends RenderingHints.Key {
    ZoomLinesKey() {
      // The only key of this class, so its identifier needs only to be unique within the class.
      super(1);
    }

    public boolean isCompatibleValue(Object value) {
      return VALUE_ZOOM_LINES_ON.equals(value) || VALUE_ZOOM_LINES_OFF.equals(value);
    }

    public String toString() {
      return "Zoomable lines key";
    }
  }
}
