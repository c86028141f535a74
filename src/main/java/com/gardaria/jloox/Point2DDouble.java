/*
 * Mutable Point2D holding two double coordinates; the no-argument constructor starts at the
 * origin, and setLocation replaces both values returned by getX and getY.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

final class Point2DDouble extends Point2D implements Serializable { // Serial OK

  private double _x = 0d;
  private double _y = 0d;

  Point2DDouble() {
    this(0d, 0d);
  }

  Point2DDouble(double x, double y) {
    _x = x;
    _y = y;
  }

  public double getX() { return _x; }
  public double getY() { return _y; }

  public void setLocation(double x, double y) {
    _x = x;
    _y = y;
  }
}
