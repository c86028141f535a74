package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The LxMarker class represents a marker.
 * Use the LxAbstractMarker class
 * if you want to add behavior to a non-standard marker.
 * <P>
 * For more specific information about LxMarker,
 * see the parent class
 * LxAbstractMarker
 * and generic parent class
 * LxComponent.
 * <P>
 * For more information about making a marker scalable,
 * see the LxNotResizable class.
 *
 * <p>
 *
 */
public final class LxMarker extends LxAbstractMarker implements LxNotResizable, Serializable {

  static final String CLASS_NAME = "LxMarker";

  // cache for createInteractively() calls
  static Class lxMarkerClass = null;

  /**
   * Constructs a new LxMarker object with default shape and location
   */
  public LxMarker() {
    // Implements LxNotResizable, so scale transformations leave this marker's size unchanged.
    this(null, null, false);
  }

  /**
   * Constructs a new LxMarker object
   * with the specified default container
   * and default shape and location.
   */
  public LxMarker(LxContainer default_container) {
    this(default_container, null, false);
  }

  /**
   * Constructs a new LxMarker object with the specified location.
   */
  public LxMarker(Point2D location) {
    this(null, location, false);
  }

  /**
   * Constructs a new LxMarker object
   * with the specified default container
   * and the specified location.
   */
  public LxMarker(LxContainer default_container, Point2D location) {
    this(default_container, location, false);
  }

  // package-private constructor; the flag is unused
  LxMarker(LxContainer default_container, Point2D location, boolean unused) {
    // A null location from the short constructors goes to the superclass unchanged.
    super(CLASS_NAME, default_container, location);
  }

  /**
   * Starts/Stops interactive creation of LxMarker objects
   * in the specified LxAbstractView.
   */
  public static void createInteractively(LxAbstractView view) {
    // The class object is looked up once and then reused from the static cache.
    final Class klass = (lxMarkerClass != null) ? lxMarkerClass : (lxMarkerClass = classForName("com.gardaria.jloox.LxMarker"));
    LxAbstractMarker.createInteractively(klass, view);
  }

  // loads a class by name for createInteractively()

  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      // Lookup failure becomes an Error, so callers need not catch a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
