package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The LxParallelogram class represents a parallelogram.
 * Use the LxAbstractParallelogram class
 * if you want to add behavior to a non-standard parallelogram.
 * <P>
 * For more specific information about LxParallelogram,
 * see the parent class
 * LxAbstractParallelogram
 * and generic parent class
 * LxComponent.
 *
 * <p>
 *
 */
public final class LxParallelogram extends LxAbstractParallelogram implements Serializable {

  static final String CLASS_NAME = "LxParallelogram";

  // cache for createInteractively() calls
  static Class lxParallelogramClass = null;

  /**
   * Constructs a new LxParallelogram object with default points.
   */
  public LxParallelogram() {
    this(null, null, false);
  }

  /**
   * Constructs a new LxParallelogram object with the specified default container
   * and default points.
   */
  public LxParallelogram(LxContainer default_container) {
    this(default_container, null, false);
  }

  /**
   * Constructs a new rectangular LxParallelogram object
   * with the specified bounds.
   */
  public LxParallelogram(Rectangle2D rect) {
    this(null, null, false);
    // Three corners are given: top-left, top-right, bottom-right; the fourth follows from the
    // parallelogram shape.
    setPoints(new double[] {
      rect.getX(),
        rect.getY(),
        rect.getX() + rect.getWidth(),
        rect.getY(),
        rect.getX() + rect.getWidth(),
        rect.getY() + rect.getHeight()
        });
    // Locking the angle keeps the shape rectangular after construction.
    setAngleLocked(true);
  }

  /**
   * Constructs a new rectangular LxParallelogram object
   * with the specified default container
   * and the specified bounds.
   */
  public LxParallelogram(LxContainer default_container, Rectangle2D rect) {
    this(default_container, null, false);
    // Same three corners as the single-argument rectangle constructor.
    setPoints(new double[] {
      rect.getX(),
        rect.getY(),
        rect.getX() + rect.getWidth(),
        rect.getY(),
        rect.getX() + rect.getWidth(),
        rect.getY() + rect.getHeight()
        });
    setAngleLocked(true);
  }

  /**
   * Constructs a new LxParallelogram object with the specified points.
   */
  public LxParallelogram(double[] points) {
    this(null, points, false);
  }

  /**
   * Constructs a new LxParallelogram object
   * with the specified default container
   * and the specified points.
   */
  public LxParallelogram(LxContainer default_container, double[] points) {
    this(default_container, points, false);
  }

  // package-private constructor; the flag is unused
  LxParallelogram(LxContainer default_container, double[] points, boolean unused) {
    super(CLASS_NAME, default_container, points);
  }

  /**
   * Starts/Stops interactive creation of LxParallelogram objects
   * in the specified LxAbstractView.
   */
  public static void createInteractively(LxAbstractView view) {
    final Class klass = (lxParallelogramClass != null) ? lxParallelogramClass : (lxParallelogramClass = classForName("com.gardaria.jloox.LxParallelogram"));
    LxAbstractParallelogram.createInteractively(klass, view);
  }

  /**
   * Starts/Stops interactive creation of LxParallelogram objects
   * of the rectangular subtype
   * in the specified LxAbstractView.
   */
  public static void createInteractivelyAsRectangle(LxAbstractView view) {
    // Shares the cached class with createInteractively; only the creation mode differs.
    final Class klass = (lxParallelogramClass != null) ? lxParallelogramClass : (lxParallelogramClass = classForName("com.gardaria.jloox.LxParallelogram"));
    LxAbstractParallelogram.createInteractivelyAsRectangle(klass, view);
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
