package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * LxRotatable is an interface that can be used by LxComponent 
 * classes to mark them as as rotatable.  There are two methods for 
 * rotating an LxComponent. You can rotate an LxComponent around 
 * its center, specifying an angle, or around a vertex, specifying an 
 * angle along with a x-y coordinate.
 *
 * <p>
 *
 */
public interface LxRotatable {

  /**
   * Returns the center coordinate for a rotation.
   */
  Point2D getRotationCenter();

  /**
   * Sets the rotation to the specified angle in radians.
   * Rotates around component's center point.
   */
  void rotate(double angle);

  /**
   * Sets the rotation to the specified angle in radians
   * around the vertex point you specify.
   */
  void rotate(double angle, double x, double y);

}
