package com.gardaria.jloox;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;

// package private
class LxAbstractCircleArc extends Arc2D.Double {
  private final LxAbstractCircle circle;

  LxAbstractCircleArc(LxAbstractCircle circle,
                      double x, double y,
                      double w, double h,
                      double start, double extent,
                      int type) {
    super(x, y, w, h, start, extent, type);
    this.circle = circle;
  }

  // Before JDK 1.3, the angle extent is negated while testing
  // containment in order to get the correct behaviour.
  public boolean contains(double x, double y) {
    // Compares version strings lexicographically. For example, "1.2.2" sorts before "1.3", so that
    // path negates the extent.
    if (System.getProperty("java.version").compareTo("1.3") < 0) {
      double angle = getAngleExtent();
      setAngleExtent(-angle);
      boolean result = super.contains(x, y);
      // The extent is restored so the arc is unchanged after the test.
      setAngleExtent(angle);

      return result;
    } // fi

    return super.contains(x, y);
  }


  /**
   * Unlike contains, these bounds ignore the arc's x and y.
   */
  public Rectangle2D getBounds2D() {
    // The bounds are centered at (0, 0), unlike those computed by
    // the super class.
    return new Rectangle2D.Double(-getWidth() / 2.0,
                                  -getHeight() / 2.0,
                                  getWidth(),
                                  getHeight());
  }
}
