package com.gardaria.jloox;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * LxMouseEvent represents mouse actions,
 * such as clicking, dragging and releasing the mouse.
 * <p>
 * It works like java.awt.MouseEvent except that its location methods
 * return (x,y) positions in floating-point precision world coordinates.
 * It also returns a LxComponent instead of a java.awt.Component.
 *
 * <p>
 *
 */
public final class LxMouseEvent extends MouseEvent {

  private static final int LXMOUSE_FIRST = 500;

  /** Identifies the user double-clicking the mouse button. */
  public static final int MOUSE_DOUBLE_CLICKED = 507;

  /** Identifies the user posting a popup window. */
  public static final int MOUSE_POPUP = 508;

  private static final int LXMOUSE_LAST = MOUSE_POPUP;

  // add args to java.awt.event.MouseEvent's constructor
  private final LxComponent _source;
  private final double _delta_x;
  private final double _delta_y;
  private double _x;
  private double _y;

  /**
   * Constructs a LxMouseEvent object from a MouseEvent object,
   * the specified event id, source component, world location and deltas.
   * The pixel location is copied from the MouseEvent unchanged.
   */
  public LxMouseEvent(MouseEvent awt_event, int event_id, LxComponent source, double x, double y, double delta_x, double delta_y) {
    // Throws ClassCastException unless the AWT event's source is an LxAbstractView.
    this((LxAbstractView) awt_event.getSource(),
          event_id,
          awt_event.getWhen(),
          awt_event.getModifiers(),
          (int) awt_event.getX(),
          (int) awt_event.getY(),
          awt_event.getClickCount(),
          awt_event.isPopupTrigger(),
          source,
          x, y,
          delta_x, delta_y);
  }

  /**
   * Constructs a LxMouseEvent object with the specified source LxAbstractView component,
   * id, when, modifiers, x, y, clickCount, popupTrigger value, source component, x2D, y2D, delta_x, delta_y.
   */
  public LxMouseEvent(LxAbstractView source_view, int id, long when, int modifiers, int x, int y, int click_count, boolean popup_trigger, LxComponent source, double x2D, double y2D, double delta_x, double delta_y) {
    super(source_view, id, when, modifiers, x, y, click_count, popup_trigger);
    _source = source;
    _x = x2D;
    _y = y2D;
    _delta_x = delta_x;
    _delta_y = delta_y;
  }

  /**
   * Translates the event coordinates to a new origin within
   * the component (pass-through to java.awt.event.MouseEvent).
   */
  public void translatePoint(int x, int y) {
    super.translatePoint(x, y);
    // The world location moves by the same raw offset as the pixel location, with no scaling.
    _x += (double) x;
    _y += (double) y;
  }

  /**
   * Returns the LxComponent associated with the event.
   */
  public LxComponent getLxComponent() {
    return _source;
  }

  /**
   * Returns the change in x location of the event.
   */
  public double getDeltaX() {
    return _delta_x;
  }

  /**
   * Returns the change in y location of the event.
   */
  public double getDeltaY() {
    return _delta_y;
  }

  /**
   * Returns the x location of the event, in world coordinates.
   */
  public double getX2D() {
    return _x;
  }

  /**
   * Returns the y location of the event, in world coordinates.
   */
  public double getY2D() {
    return _y;
  }

  /**
   * Returns a double precision 2D location of the mouse event, in world coordinates.
   */
  public Point2D getPoint2D() {
    // A new point on every call, so callers may change it freely.
    return new Point2DDouble(_x, _y);
  }

}
