package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * This class represents an array of objects. Once an object has been added to an array, arrays's
 * location and all objects can not be changed
 *
 */
public final class LxArray extends LxAbstractArray implements Serializable {
    /**
     * The class name passed to the superclass.
     */
    static final String CLASS_NAME = "LxArray";

    /**
     * Cached on first use by createInteractively; it is static and shared by all views.
     */
    private static Class lxArrayClass = null;

    //--------------------------------------------------------------------------
    /**
     * Constructs a nameless array.
     */
    public LxArray() {
        this(null, null, false);
    }

    //--------------------------------------------------------------------------
    /**
     * Constructs a nameless array contained by the specified
     * <code>LxContainer</code>.
     *
     * @param container
     *          The parent.
     */
    public LxArray(LxContainer container) {
        this(container, null, false);
    }

    //--------------------------------------------------------------------------
    /**
     * Constructs a nameless array contained by the specified
     * <code>LxContainer</code> and occupying the specified bounds.
     *
     * @param container
     *          The parent.
     * @param bounds
     *          The array bounds.
     */
    public LxArray(LxContainer container, Rectangle2D bounds) {
        this(container, bounds, false);
    }

    //--------------------------------------------------------------------------
    LxArray(LxContainer container, Rectangle2D bounds, boolean private_) {
        // The private_ flag only keeps this constructor apart from the public two-argument one,
        // and its value is not used.
        super(CLASS_NAME, container, bounds);
    }

    //--------------------------------------------------------------------------
    public static void createInteractively(LxAbstractView ltv) {
        // The class is looked up once by name and then cached. Two threads arriving at the same
        // time may both look it up, which gives the same Class.
        if (lxArrayClass == null) {
            lxArrayClass = classForName("com.gardaria.jloox.LxArray");
        }
        LxAbstractArray.createInteractively(lxArrayClass, ltv);
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException x) {
            // A ClassNotFoundException is rethrown as an Error, so callers need no checked
            // exception handling.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
