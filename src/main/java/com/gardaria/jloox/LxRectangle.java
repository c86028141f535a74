package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The LxRectangle class represents a rectangle.
 * Use the LxAbstractRectangle class
 * if you want to add behavior to a non-standard rectangle.
 * <P>
 * For more specific information about LxRectangle,
 * see the parent class
 * LxAbstractRectangle
 * and generic parent class
 * LxComponent.
 *
 * <p>
 *
 */
public final class LxRectangle extends LxAbstractRectangle implements Serializable {

  static final String CLASS_NAME = "LxRectangle";

  // cache for createInteractively() calls
  static Class lxRectangleClass = null;

  /**
   * Constructs a new LxRectangle object with default bounds.
   */
  public LxRectangle() {
    this(null, null, false);
  }

  /**
   * Constructs a new LxRectangle object
   * with the specified default container.
   */
  public LxRectangle(LxContainer default_container) {
    this(default_container, null, false);
  }

  /**
   * Constructs a new LxRectangle object
   * with the specified bounds.
   */
  public LxRectangle(Rectangle2D rect) {
    this(null, rect, false);
  }

  /**
   * Constructs a new LxRectangle object
   * with the specified default container
   * and the specified bounds.
   */
  public LxRectangle(LxContainer default_container, Rectangle2D rect) {
    this(default_container, rect, false);
  }

  // package-private constructor; the flag is unused
  LxRectangle(LxContainer default_container, Rectangle2D rect, boolean unused) {
    super(CLASS_NAME, default_container, rect);
  }

  /**
   * Starts/Stops interactive creation of LxRectangle objects
   * in the specified LxAbstractView.
   */
  public static void createInteractively(LxAbstractView view) {
    // Class object is looked up once and kept in the static cache.
    final Class klass = (lxRectangleClass != null) ? lxRectangleClass : (lxRectangleClass = classForName("com.gardaria.jloox.LxRectangle"));
    LxAbstractRectangle.createInteractively(klass, view);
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
