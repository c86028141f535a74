package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A serializable rectangle in double precision, used for the bounds the library keeps and saves.
 */
final class Rectangle2DDouble extends Rectangle2D.Double implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized rectangles readable while the serialized form of
     * the class stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Makes the empty rectangle at (0, 0).
     */
    public Rectangle2DDouble() {
        super();
    }

    /**
     * Makes the rectangle at (x, y) of the given width and height.
     */
    public Rectangle2DDouble(double x, double y, double w, double h) {
        super(x, y, w, h);
    }
}
