package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Extend the <code>LxAbstractCircle</code> class to create a circle.
 *
 * @see LxAbstractCircle
 * @see LxArc
 * @see LxEllipse
 *
 */
public final class LxCircle extends LxAbstractCircle implements Serializable {

    /**
     * The class name passed to the superclass.
     */
    static final String CLASS_NAME = "LxCircle";

    /**
     * Cached on first use by createInteractively, and shared by all views.
     */
    static Class lxCircleClass = null;

    //--------------------------------------------------------------------------
    /**
     * Constructs a nameless circle.
     */
    public LxCircle() {
        this(null, null, false);
    }

    //--------------------------------------------------------------------------
    /**
     * Constructs a nameless circle contained by the specified
     * <code>LxContainer</code>.
     *
     * @param container
     *          The parent.
     */
    public LxCircle(LxContainer container) {
        this(container, null, false);
    }

    //--------------------------------------------------------------------------
    /**
     * Constructs a nameless circle contained by the specified
     * <code>LxContainer</code> and occupying the specified bounds.
     *
     * @param container
     *          The parent.
     * @param bounds
     *          The circle bounds.
     */
    public LxCircle(LxContainer container, Rectangle2D bounds) {
        this(container, bounds, false);
    }

    //--------------------------------------------------------------------------
    LxCircle(LxContainer container, Rectangle2D bounds, boolean private_) {
        // The private_ flag only keeps this constructor apart from the public two-argument one,
        // and its value is not used.
        super(CLASS_NAME, container, bounds);
    }

    //--------------------------------------------------------------------------
    /**
     * Creates a circle interactively in an <code>LxView</code>.
     *
     * @param ltv
     *          The <code>LxView</code> the circle is created into.
     */
    public static void createInteractively(LxAbstractView ltv) {
        // The class is looked up by name once and then cached. Two threads arriving at the same
        // time both get the same Class.
        if (lxCircleClass == null) {
            lxCircleClass = classForName("com.gardaria.jloox.LxCircle");
        }
        LxAbstractCircle.createInteractively(lxCircleClass, ltv);
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException x) {
            // A missing class is rethrown as NoClassDefFoundError, an unchecked Error that keeps
            // the original message.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
