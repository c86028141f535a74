package com.gardaria.jloox;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 This class is the base class for all line-types supported by jloox.
 <P>
 A line is an open path made of two points and may carry arrows.
 It registers the horizontal and vertical line actions.

 @see LxContainer
 @see LxAbstractElement
 @see LxElement
 */

public abstract class LxAbstractLine
        extends LxPathElement
        implements Serializable, LxArrowElement, LxSymmetrical {

    static final String CLASS_NAME = "LxAbstractLine";

    /**
     Horizontal line transformation.
     */
    public static final String HORIZONTAL_LINE_ACTION = "horizontal-line";
    /**
     Vertical line transformation.
     */
    public static final String VERTICAL_LINE_ACTION = "vertical-line";
    /**
     Whether the line actions have already been registered.
     */
    private static boolean acions_inited = false;
    private Arrow _arrow;

    static Class lineClass;
    static Class horizontalLineActionClass;
    static Class verticalLineActionClass;

    /**
     Constructs a line.
     The graph this line will belong to is null.
     */
    public LxAbstractLine() {
        this(CLASS_NAME, null/*graph*/, 0, 0, 0, 0);
    }

    /**
     Constructs a line for the specified graph.

     @param graph The graph to which this line belongs.
     */
    public LxAbstractLine(LxContainer graph) {
        this(CLASS_NAME, graph, 0, 0, 0, 0);
    }

    /**
     Constructs a line from start to end point for no graph.

     @param startPoint The start point.
     @param endPoint   The end point.
     */
    public LxAbstractLine(Point2D startPoint, Point2D endPoint) {
        this(CLASS_NAME, null/*graph*/,
                startPoint.getX(), startPoint.getY(),
                endPoint.getX(), endPoint.getY());
    }

    /**
     This method constructs a line.
     @param startX  start x
     @param startY  start y
     @param endX    end   x
     @param endY    end   y

     */

    public LxAbstractLine(double startX, double startY, double endX, double endY) {
        this(CLASS_NAME, null/*graph*/, startX, startY, endX, endY);
    }

    /**
     Constructs a line from start to end point for the specified graph.

     @param graph      The graph to which this line belongs.
     @param startPoint The start point.
     @param endPoint   The end point.
     */
    public LxAbstractLine(LxContainer graph, Point2D startPoint, Point2D endPoint) {
        this(CLASS_NAME, graph,
                startPoint.getX(), startPoint.getY(),
                endPoint.getX(), endPoint.getY());
    }

    /**
     This method constructs a line.
     @param startX   start x
     @param startY   start y
     @param endX     end   x
     @param endY     end   y
     */

    public LxAbstractLine(LxContainer graph, double startX, double startY, double endX, double endY) {
        this(CLASS_NAME, graph, startX, startY, endX, endY);
    }

    LxAbstractLine(String className, LxContainer graph, double startX, double startY, double endX, double endY) {
        super(className, graph, false);

        // register the pair of horizontal and vertical line actions once
        if (!acions_inited) {
            // The flag is set before the classes are loaded, so if loading throws
            // NoClassDefFoundError the registration is not tried again by later constructors.
            acions_inited = true;

            Class actionClass;
            Class componentClass;

            // The class is looked up by name only the first time and cached in the static field;
            // the next line caches the line class in the same way.
            actionClass = (horizontalLineActionClass != null) ? horizontalLineActionClass : (horizontalLineActionClass = loadClass("com.gardaria.jloox.LxAbstractLine$HorizontalLineAction"));
            componentClass = (lineClass != null) ? lineClass : (lineClass = loadClass("com.gardaria.jloox.LxAbstractLine"));
            LxComponent.registerActionClass(HORIZONTAL_LINE_ACTION, actionClass, componentClass);

            actionClass = (verticalLineActionClass != null) ? verticalLineActionClass : (verticalLineActionClass = loadClass("com.gardaria.jloox.LxAbstractLine$VerticalLineAction"));
            componentClass = (lineClass != null) ? lineClass : (lineClass = loadClass("com.gardaria.jloox.LxAbstractLine"));
            LxComponent.registerActionClass(VERTICAL_LINE_ACTION, actionClass, componentClass);
        }

        this._arrow = null;
        this._initObjectVariables();

        final LxAbstractGraph g = getGraph();
        if (g != null) {
            this.setLineArrow(g.getDefaultLineArrow());
        } else {
            // Without a graph the arrow type comes from the library-wide default instead of the
            // graph's default.
            this.setLineArrow(Lx.getDefaultLineArrow());
        }

        this.setClosed(false);

        // The start point must be added before the end point, because getPoint1 and setPoint1 use
        // path index 0 and getPoint2 and setPoint2 use index 1.
        addPath(startX, startY);
        addPath(endX, endY);

        this._postInitialize();
    }

    public Object clone() {

        final LxAbstractLine aLine = (LxAbstractLine) super.clone();

        if (aLine == null) {
            return(null);
        }

        // The clone gets its own arrow state: its arrow is reset and then rebuilt from this line's
        // type, so the two lines do not hold the same Arrow object.
        aLine._initObjectVariables();
        aLine.setLineArrow(this.getLineArrow());

        return (aLine);
    }

    void _addHandle(LxHandle h, boolean main) {

        // When the first handle arrives, an unused hidden handle that does not resize is inserted
        // ahead of it, so the caller's first handle is never at index 0.
        if (this.getHandleCount() == 0) {
            LxHandle ignoredhandle = new LxHandle(new Point2DDouble());
            ignoredhandle.setResizes(false);
            ignoredhandle.setVisible(false);
            super._addHandle(ignoredhandle, false);
        }

        super._addHandle(h, main);
    }

    public void readFromJLX(InputStream in, String sourceName)
            throws IOException {

        super.readFromJLX(in, sourceName);
    }


    public void saveAsJLX(OutputStream out)
            throws IOException {

        super.saveAsJLX(out);
    }

    protected void applyAttributes(LxAbstractGraph graph) {
        super.applyAttributes(graph);
        // This runs after the superclass applies its attributes, and it replaces the arrow type
        // with the graph's default.
        this.setLineArrow(graph.getDefaultLineArrow());
    }

    /**
     * This method can be used for creating a <code>Line</code> or a subclass
     * by performing a rubber band when the left mouse button is pressed on
     * a graph view.
     *
     * @param lineSubClass The <code>Line</code> subclass to create
     * @param view         The graph view to which this line will
     *                     be added
     */
    protected static void createInteractively(final Class lineSubClass, final LxAbstractView view) {

        view._createInteractively(new LxVectorial.RectangularCreation(lineSubClass, view) {

            public LxElement create(LxAbstractGraph graph, Rectangle2D bounds, Point reference) {

                try {
                    final Constructor c = lineSubClass.getConstructor(
                            LxContainer.class,
                            Point2D.class,
                            Point2D.class);


                    // This method returns null if the subclass has no public (LxContainer,
                    // Point2D, Point2D) constructor or if that constructor throws.
                    final double zoomFactor = view.getZoomFactor();

                    double x0 = getStartPoint().getX();
                    double x1 = getEndPoint().getX();
                    double y0 = getStartPoint().getY();
                    double y1 = getEndPoint().getY();

                    // avoid creating a line of zero length
                    if (x1 == x0 && y1 == y0) {
                        x1 = x0 + 2;
                        y1 = y0 + 2;
                    }

                    // View coordinates are divided by the zoom factor to get graph coordinates. At
                    // a zoom of 2, a view point (40,20) becomes (20,10).
                    return ((LxAbstractLine) c.newInstance(view.getGraph(),
                            (Point2D) new Point2DDouble(x0 / zoomFactor, y0 / zoomFactor),
                            (Point2D) new Point2DDouble(x1 / zoomFactor, y1 / zoomFactor)));

                } catch (Exception e) {
                }
                return (null);
            }

            public void draw(Graphics g, int x0, int y0, int width, int height, Point startPoint) {
                final Point sp = getStartPoint();
                // The rubber band is drawn from the press point to the current point, and the
                // rectangle arguments are ignored.
                g.drawLine(sp.x, sp.y, startPoint.x, startPoint.y);
            }
        }); /* end of _createInteractively */
    } /* end of createInteractively */

    /**
     Returns the first point of this line.

     @return The first point of this line.
     */
    public Point2D getPoint1() {
        return getPathPoint(0);
    }

    /**
     Returns the second point of this line.

     @return The second point of this line.
     */
    public Point2D getPoint2() {
        return getPathPoint(1);
    }

    /**
     Sets a new point at position 0.

     @param point A new point at position 0.
     */
    public void setPoint1(Point2D point) {
        setPoint1(point.getX(), point.getY());
    }

    /**
     Sets a new point at position 0.

     @param startX A new point at position 0.
     @param startY A new point at position 0.
     */
    public void setPoint1(double startX, double startY) {
        replacePath(startX, startY, 0);
    }

    /**
     Sets a new point at position 1.

     @param endPoint A new point at position 1.
     */
    public void setPoint2(Point2D endPoint) {
        setPoint2(endPoint.getX(), endPoint.getY());
    }

    /**
     Sets a new point at position 1.

     @param endX A new point at position 1.
     @param endY A new point at position 1.
     */
    public void setPoint2(double endX, double endY) {
        replacePath(endX, endY, 1);
    }

    /**
     * This resets the per-instance state; the constructor and clone both call it before setting
     * the arrow.
     */
    private void _initObjectVariables() {
        this._arrow = null;
    }

    /**
     Returns the arrow type of this line, or 0 if the line has no arrow.

     @see #setLineArrow
     */
    public int getLineArrow() {

        // A line with no arrow reports type 0.
        return ((this._arrow == null) ? 0 : this._arrow.getLineArrow());
    }

    /**
     Sets a new arrow type for this line. Setting the type to 0 removes the arrow.

     @param arrowType A new arrow type.
     @see #getLineArrow
     */
    public void setLineArrow(final int arrowType) {

        // This returns early when the type does not change, so an Arrow is never created just to
        // store 0.
        if (arrowType == this.getLineArrow()) {
            return;
        }

        if (this._arrow == null) {
            this._arrow = new Arrow(this);
        }

        this._arrow.setLineArrow(arrowType);

        // Once the type is 0 the arrow is dropped, so a null _arrow always means there is no
        // arrow, which is what getLineArrow relies on.
        if (this.getLineArrow() == 0) {
            this._arrow = null;
        }
    }

    public void flip() {
        super.flip();
    }

    public void mirror() {
        super.mirror();
    }

    /**
     Load the class
     */
    static Class loadClass(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is turned into an Error, so callers do not have
            // to catch it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private final static class VerticalLineAction extends LxAbstractAction implements Serializable {

        private final LxAbstractLine line;

        VerticalLineAction(LxAbstractLine line) {
            super(VERTICAL_LINE_ACTION, "Vertical line", "make this line vertical", null, true);
            this.line = line;
            this._setEnabled();

            // add a listener for updating the enabled state dynamically when the line is resized
            line.addComponentListener(new LxComponentAdapter() {
                public void componentResized(LxComponentEvent event) {
                    _setEnabled();
                }
            });
        }

        public void processAction(ActionEvent actionEvent) {

            final Point2D point2 = this.line.getPoint2();

            // Only the second point moves; it takes the first point's x and keeps its own y.
            point2.setLocation(this.line.getPoint1().getX(), point2.getY()); // make it vertical

            // The point is passed back through setPoint2, which writes it into the path with
            // replacePath.
            this.line.setPoint2(point2); // update the second point of the line
        }

        final void _setEnabled() {

// this action is disabled if the width of the element is 0
            this.setEnabled(this.line.getWidth() != 0.0);
        }
    }

    private final static class HorizontalLineAction extends LxAbstractAction implements Serializable {

        private final LxAbstractLine line;

        HorizontalLineAction(LxAbstractLine line) {
            super(HORIZONTAL_LINE_ACTION, "Horizontal line", "make this line horizontal", null, true);
            this.line = line;
            this._setEnabled();

            // add a listener for updating the enabled state dynamically when the line is resized
            line.addComponentListener(new LxComponentAdapter() {
                public void componentResized(LxComponentEvent event) {
                    _setEnabled();
                }
            });
        }

        public void processAction(ActionEvent actionEvent) {

            final Point2D point2 = this.line.getPoint2();

            // Only the second point moves; it takes the first point's y and keeps its own x.
            point2.setLocation(point2.getX(), this.line.getPoint1().getY()); // make it horizontal

            this.line.setPoint2(point2); // update the second point of the line
        }

        final void _setEnabled() {

// this action is disabled if the height of the element is 0 points
            this.setEnabled(this.line.getHeight() != 0.0);
        }
    }
}/* end of LxAbstractLine */
