package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The LxPolyline class represents a polyline.
 * Use the LxAbstractPolyline class
 * if you want to add behavior to a non-standard polyline.
 * <P>
 * For more specific information about LxPolyline,
 * see the parent class
 * LxAbstractPolyline
 * and generic parent class
 * LxComponent.
 *
 * <p>
 *
 */
public final class LxPolyline extends LxAbstractPolyline implements Serializable {

  static final String CLASS_NAME = "LxPolyline";

  // cache for createInteractively() calls
  static Class lxPolylineClass = null;

  /**
   * Constructs a new LxPolyline object with default points.
   */
  public LxPolyline() {
    this(null, null, false);
  }

  /**
   * Constructs a new LxPolyline object
   * with the specified default container,
   * and default points.
   */
  public LxPolyline(LxContainer default_container) {
    this(default_container, null, false);
  }

  /**
   * Constructs a new LxPolyline object with the specified points.
   */
  public LxPolyline(double[] points) {
    this(null, points, false);
  }

  /**
   * Constructs a new LxPolyline object
   * with the specified default container
   * and the specified points.
   */
  public LxPolyline(LxContainer default_container, double[] points) {
    this(default_container, points, false);
  }

  /**
   * Constructs a new LxPolyline object
   * with the specified ellipse and delta.
   */
  public LxPolyline(LxAbstractCircle circle, double delta) {
    // Builds the points from the circle, with delta passed on to the superclass.
    super(CLASS_NAME, null, circle, delta);
  } 

  /**
   * Constructs a new LxPolyline object
   * with the specified default container,
   * the specified ellipse, and the specified delta.
   */
  public LxPolyline(LxContainer default_container, LxAbstractCircle circle, double delta) {
    super(CLASS_NAME, default_container, circle, delta);
  } 

  /**
   * Constructs a new LxPolyline object
   * with the specified rectangle and delta.
   */
  public LxPolyline(LxAbstractRectangle rectangle, double delta) {
    super(CLASS_NAME, null, rectangle, delta);
  } 

  /**
   * Constructs a new LxPolyline object
   * with the specified default container,
   * the specified rectangle, and the specified delta.
   */
  public LxPolyline(LxContainer default_container, LxAbstractRectangle rectangle, double delta) {
    super(CLASS_NAME, default_container, rectangle, delta);
  } 

  // package-private constructor; the flag is unused
  LxPolyline(LxContainer default_container, double[] points, boolean unused) {
    // The true passed to the superclass is separate from the unused flag here.
    super(CLASS_NAME, default_container, points, true);
  }

  // package-private constructor; the flag is unused
  LxPolyline(LxContainer default_container, LxComponent component, double delta, boolean unused) {
    // Takes any LxComponent, unlike the public circle and rectangle constructors.
    super(CLASS_NAME, default_container, component, delta);
  } 

  /**
   * Starts/Stops interactive creation of LxPolyline objects
   * in the specified LxAbstractView.
   */
  public static void createInteractively(LxAbstractView view) {
    // Class object is loaded once and cached.
    final Class klass = (lxPolylineClass != null) ? lxPolylineClass : (lxPolylineClass = classForName("com.gardaria.jloox.LxPolyline"));
    LxAbstractPolyline.createInteractively(klass, view);
  }

  // loads a class by name for createInteractively()

  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
