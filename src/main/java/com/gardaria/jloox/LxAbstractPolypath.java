package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base class of polypath objects.
 *
 * @see LxAbstractPolyline
 * @see LxAbstractPolypolygon
 * @see LxContainer
 */
public abstract
class LxAbstractPolypath extends LxPathElement
implements Serializable
{
    /**
     * class name
     */
    final static String CLASS_NAME = "LxAbstractPolypath";

    /**
     * set to true once the actions are registered
     */
    private static boolean acions_inited = false;

    // objects that are never read or write in the save file:

    // class objects
    static Class openCloseActionClass, abstractPolypathClass;

    /**
     * Creates a LxAbstractPolypath without a container.
     */
    public LxAbstractPolypath()
    {
        this(CLASS_NAME, null, true);
    }

    /**
     * Creates a LxAbstractPolypath that will be inserted in a graph.
     *
     * @param container container that will contain this object
     */
    public LxAbstractPolypath(LxContainer container)
    {
        this(CLASS_NAME, container, true);
    }

    /**
     * Registers the same "toggle-open-polyline" action name as LxAbstractPolyline, but bound to
     * this class. It has its own once-only flag.
     */
    LxAbstractPolypath(String poly_type, LxContainer container, boolean post_init)
    {
        super(poly_type, container, false);

        // init actions
        if (!acions_inited) {
            // The flag is set before registering, so registration is attempted at most once per
            // class load.
            acions_inited = true;

            LxComponent.registerActionClass("toggle-open-polyline",
                                            ( openCloseActionClass != null ) ?
                                            openCloseActionClass :
                                            ( openCloseActionClass =
                                              classForName("com.gardaria.jloox.LxPathElement$OpenCloseAction")),
                                            ( abstractPolypathClass != null ) ?
                                            abstractPolypathClass :
                                            ( abstractPolypathClass =
                                              classForName("com.gardaria.jloox.LxAbstractPolypath")));
        }
        // When post_init is false, _postInitialize is left to the caller.
        if ( post_init )
            _postInitialize();
    }

    /**
     * Clones current object
     *
     * @return <code>Object</code> : the clone of the polypath
     *
     * @see Object
     * @see LxElement
     * @see LxAbstractPolypath
     */
    public Object clone()
    {
        LxAbstractPolypath clone = (LxAbstractPolypath) super.clone();

        // This class adds no fields of its own, so the superclass clone is returned as is.
        if ( clone == null )
            return null;

        return clone;
    }

    /**
     * Reads the construction elements specific to this object.
     *
     * @throws IOException
     */
    public void readFromJLX( InputStream input, String version )
    throws IOException
    {
        // Nothing extra is stored, so the format is exactly the superclass's. saveAsJLX must stay
        // symmetric with this.
        super.readFromJLX( input, version );
    }

    /**
     * Writes specific construction elements.
     *
     * @throws IOException
     */
    public void saveAsJLX( OutputStream output )
    throws IOException
    {
        super.saveAsJLX( output );
    }

    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an Error, so the constructor needs no throws
            // clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
