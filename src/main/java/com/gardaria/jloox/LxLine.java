package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The LxLine class represents a line.
 * Use the LxAbstractLine class
 * if you want to add behavior to a non-standard line.
 * <P>
 * For more specific information about LxLine,
 * see the parent class
 * LxAbstractLine
 * and generic parent class
 * LxComponent.
 *
 * <p>
 *
 */
public final class LxLine extends LxAbstractLine implements Serializable {

  static final String CLASS_NAME = "LxLine";

  // cache for createInteractively() calls
  static Class lxLineClass = null;

  /**
   * Constructs a new LxLine object with default start and end points.
   */
  public LxLine() {
    this(null, 0.0, 0.0, 0.0, 0.0, false);
  }

  /**
   * Constructs a new LxLine object with the specified default container
   * and default start and end points.
   */
  public LxLine(LxContainer default_container) {
    this(default_container, 0.0, 0.0, 0.0, 0.0, false);
  }

  /**
   * Constructs a new LxLine object with the specified start and end points.
   */
  public LxLine(Point2D start, Point2D end) {
    // Throws NullPointerException if either point is null.
    this(null, start.getX(), start.getY(), end.getX(), end.getY(), false);
  }

  /**
   * Constructs a new LxLine object with the specified start and end points.
   */
  public LxLine(double start_x, double start_y, double end_x, double end_y) {
    this(null, start_x, start_y, end_x, end_y, false);
  }

  /**
   * Constructs a new LxLine object
   * with the specified default container
   * and the specified start and end points.
   */
  public LxLine(LxContainer default_container, Point2D start, Point2D end) {
    this(default_container, start.getX(), start.getY(), end.getX(), end.getY(), false);
  }

  /**
   * Constructs a new LxLine object
   * with the specified default container
   * and the specified start and end points.
   */
  public LxLine(LxContainer default_container, double start_x, double start_y, double end_x, double end_y) {
    this(default_container, start_x, start_y, end_x, end_y, false);
  }

  // package-private constructor; the flag is unused
  LxLine(LxContainer default_container, double start_x, double start_y, double end_x, double end_y, boolean unused) {
    // Every public constructor funnels here so CLASS_NAME reaches the superclass in one place.
    super(CLASS_NAME, default_container, start_x, start_y, end_x, end_y);
  }

  /**
   * Starts/Stops interactive creation of LxLine objects
   * in the specified LxAbstractView.
   */
  public static void createInteractively(LxAbstractView view) {
    // Loaded once by name and cached in a static field; two threads racing here both store the
    // same Class.
    final Class klass = (lxLineClass != null) ? lxLineClass : (lxLineClass = classForName("com.gardaria.jloox.LxLine"));
    LxAbstractLine.createInteractively(klass, view);
  }

  // loads a class by name for createInteractively()

  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, so callers need no checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
