/*
 * Creates a marker at a clicked point by reflection. It looks up a constructor of the target class
 * taking (LxContainer, Point2D) and calls it with the view's graph and the point. Both parameter
 * classes are looked up once and cached in static fields.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;

class LxAbstractMarker$1 extends LxElement.PointCreation {
    static Class containerClass;
    static Class point2DClass;
    private final Class target;
    private final LxAbstractView view;

    LxAbstractMarker$1(Class target, LxAbstractView view, LxAbstractView creationView) {
        super(creationView);
        this.target = target;
        this.view = view;
    }

    public LxElement create(LxAbstractGraph graph, Point2D pt) {
        try {
            // Any reflection failure, such as a missing constructor or an exception thrown inside
            // it, returns null instead of a marker.
            return (LxAbstractMarker) target.getConstructor(new Class[]{containerClass == null ? (containerClass = classForName("com.gardaria.jloox.LxContainer")) : containerClass, point2DClass == null ? (point2DClass = classForName("java.awt.geom.Point2D")) : point2DClass}).newInstance(new Object[]{view.getGraph(), pt});
        } catch (Exception e) {
            return null;
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
