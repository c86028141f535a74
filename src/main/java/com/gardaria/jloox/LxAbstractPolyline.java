package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * LxAbstractPolyline is a base class of polyline objects.
 * <p/>
 * Here are the main attributes :
 * <ul>
 * <li> the list of the points composing the polyline
 * (<i>points</i>)
 * <li> the form of the polyline (<i>connection type</i>)
 * </ul>
 * <br>
 * These attributes can be changed, constructors and methods for getting and
 * setting these attributes are defined here.
 * <br>
 *
 * @see LxContainer
 * @see LxAbstractPolypolygon
 * @see LxAbstractPolyline
 * @see LxPolyline
 * @see LxPolygon
 * @see LxArc
 */
public abstract
class LxAbstractPolyline extends LxPathElement
implements Serializable, LxShadowElement, LxArrowElement, LxSymmetrical
{
    /**
     * class name
     */
    final static String CLASS_NAME = "LxAbstractPolyline";

    /**
     * set to true once the actions are registered
     */
    private static boolean actions_inited = false;

    /**
     * connection type
     */
    private int _connection;

    /**
     * shadow attribute
     */
    private Shadow _shadow;

    /**
     * arrow attribute
     */
    private Arrow _arrow;

    // objects that are never read or write in the save file:

    // class objects
    static Class openCloseActionClass, abstractPolylineClass, containerClass;
    static Class doubleArrayClass;

    /**
     * Creates a LxAbstractPolyline without a container.
     */
    public LxAbstractPolyline()
    {
        this(CLASS_NAME, null, null, true);
    }

    /**
     * Creates a LxAbstractPolyline that will be inserted in a graph.
     *
     * @param container container that will contain this object
     */
    public LxAbstractPolyline(LxContainer container)
    {
        this(CLASS_NAME, container, null, true);
    }

    /**
     * Creates a LxAbstractPolyline without a container and with an array of points.
     *
     * @param points array containing a list of points for the polyline
     */
    public LxAbstractPolyline(double points[])
    {
        this(CLASS_NAME, null, points, true);
    }

    /**
     * Creates a LxAbstractPolyline that will be inserted in a graph and with an array of points.
     *
     * @param container container that will contain this object
     * @param points    array containing a list of points for the polyline
     */
    public LxAbstractPolyline(LxContainer container, double points[])
    {
        this(CLASS_NAME, container, points, true);
    }

    /**
     * Creates a polyline which approximate a circle
     *
     * @param circle   a circle
     * @param maxDelta the maximum angle in degree between two points of the circle
     */
    public LxAbstractPolyline(LxAbstractCircle circle, double maxDelta)
    {
        this(CLASS_NAME, null, circle, maxDelta);
    }

    /**
     * Shared by the public constructors. When post_init is false, _postInitialize is not run here
     * and is left to the caller.
     */
    LxAbstractPolyline(String poly_type, LxContainer container, double points[],
                       boolean post_init)
    {
        super(poly_type, container, false);

        // init actions
        if (!actions_inited) {
            actions_inited = true;

            // The Class objects are looked up lazily and cached in static fields. classForName
            // turns a missing class into a NoClassDefFoundError instead of a checked exception.
            LxComponent.registerActionClass("toggle-open-polyline",
                                            ( openCloseActionClass != null ) ?
                                            openCloseActionClass :
                                            ( openCloseActionClass =
                                              classForName("com.gardaria.jloox.LxPathElement$OpenCloseAction")),
                                            ( abstractPolylineClass != null ) ?
                                            abstractPolylineClass :
                                            ( abstractPolylineClass =
                                              classForName("com.gardaria.jloox.LxAbstractPolyline")));
        }

        // init default attributes
        _connection = 0;

        // This must run before setLineArrow below, which reads _arrow to compare against the
        // current value.
        _initObjectVariables();

        // get default values from the whole jloox object
        // if they exist
        LxAbstractGraph box = getGraph();

        // The default arrow comes from the owning graph when there is one, otherwise from the
        // global Lx default.
        if (box != null)
            setLineArrow(box.getDefaultLineArrow());
        else
            setLineArrow(Lx.getDefaultLineArrow());

        // init points
        if (points != null)
            setPoints(points);
        // With post_init false, the caller must invoke _postInitialize itself.
        if ( post_init )
            _postInitialize();
    }

    /**
     * Creates a polyline that approximate a circle or a rectangle.
     *
     * @param container container that will contain this object
     * @param maxDelta  maximum angle between two points
     */
    LxAbstractPolyline(String poly_type, LxContainer container,
                       LxComponent source, double maxDelta)
    {
        // This builds an outline from a circle or a rectangle. Any other source type leaves the
        // polyline with no points, though _postInitialize still runs.
        super(poly_type, container, false);

        // init actions
        if (!actions_inited) {
            actions_inited = true;

            LxComponent.registerActionClass("toggle-open-polyline",
                                            ( openCloseActionClass != null ) ?
                                            openCloseActionClass :
                                            ( openCloseActionClass =
                                              classForName("com.gardaria.jloox.LxPathElement$OpenCloseAction")),
                                            ( abstractPolylineClass != null ) ?
                                            abstractPolylineClass :
                                            ( abstractPolylineClass =
                                              classForName("com.gardaria.jloox.LxAbstractPolyline")));
        }

        // init default attributes
        _connection = 0;

        _initObjectVariables();

        // Creation of a polyline from a circle
        if (source instanceof LxAbstractCircle) {
            LxAbstractCircle circle = (LxAbstractCircle)source;
            // The last flag adds the center as the first point, making a pie-slice shape. This
            // happens only for a filled arc that is not chord-closed, and never for a full 360
            // degree extent.
            double points[] = _createPolygon(circle.getWidth() / 2,
                                             circle.getHeight() / 2,
                                             circle.getCenterX(),
                                             circle.getCenterY(),
                                             circle.getAngleStart(),
                                             circle.getAngleExtent(),
                                             maxDelta,
                                             !circle.isChordClosed()
                                             && ( circle.getPaint() != null ));

            // Sets points and copies the attributes of the circle
            setPoints(points);
            // Points are set before attributes are copied, so the copied closed, paint and line
            // settings apply to the final outline.
            _copyAttributes(circle);
        }
        // Creation of a polyline from a rectangle
        else if (source instanceof LxAbstractRectangle) {
            LxAbstractRectangle rectangle = (LxAbstractRectangle)source;
            // The arc sizes are full diameters, so halving them gives the corner radii. For
            // example, an arc width of 20 gives rw = 10.
            double rw = rectangle.getArcWidth() / 2;
            double rh = rectangle.getArcHeight() / 2;

            // Gets useful parameters
            double x = rectangle.getX(), y = rectangle.getY();
            double w = rectangle.getWidth(), h = rectangle.getHeight();

            // Creation of the points of the rectangle taking into account the radius
            if (rectangle.isRounded() && (rw > 0) && (rh > 0)) {
                // Creation of the arcs at the four corners
                double p1[] = _createPolygon(rw, rh, x + rw, y + rh, 90, 90, maxDelta, false);
                // Each corner is a 90 degree arc centered one radius in from its corner. p1 is
                // top-left (90 to 180), p2 bottom-left (180 to 270), p3 bottom-right (270 to 360)
                // and p4 top-right (0 to 90). Each arc ends where the next straight edge begins.
                double p2[] = _createPolygon(rw, rh, x + rw, y + h - rh, 180, 90, maxDelta, false);
                double p3[] = _createPolygon(rw, rh, x + w - rw, y + h - rh, 270, 90, maxDelta, false);
                double p4[] = _createPolygon(rw, rh, x + w - rw, y + rh, 0, 90, maxDelta, false);

                // Definition of the total points list
                double points[] = new double[p1.length +
                                             p2.length + p3.length + p4.length];
                int i = 0;

                // The arcs are concatenated in p1, p2, p3, p4 order, so consecutive arcs are
                // joined by the rectangle's straight edges.
                System.arraycopy(p1, 0, points, i, p1.length);
                i += p1.length;
                System.arraycopy(p2, 0, points, i, p2.length);
                i += p2.length;
                System.arraycopy(p3, 0, points, i, p3.length);
                i += p3.length;
                System.arraycopy(p4, 0, points, i, p4.length);
                // Sets points
                setPoints(points);
                // setClosed adds the top edge back from the end of p4 to the start of p1.
                setClosed(true);

                // Copies the attributes of the rectangle
                _copyAttributes(rectangle);
            } else {
                // Creation of the points
                double points[] = new double[] {   x,     y,
                                                          x,     y + h,
                                                          x + w, y + h,
                                                          x + w,     y
                };
                // Sets points
                setPoints(points);
                // The corners run top-left, bottom-left, bottom-right, top-right, the same
                // direction as the rounded case. Closing adds the top edge.
                setClosed(true);

                // Copies the attributes of the rectangle
                _copyAttributes(rectangle);
            }
        }
        _postInitialize();
    }

    /**
     * Clones current object
     *
     * @return <code>Object</code> : the clone of the polyline
     * @see Object
     * @see LxElement
     * @see LxAbstractPolyline
     */
    public Object clone()
    {
        // A null result from super.clone is passed through unchanged.
        LxAbstractPolyline clone = (LxAbstractPolyline)super.clone();

        if (clone == null)
            return null;

        // Clearing these first keeps the clone from holding this object's Shadow and Arrow
        // instances. The setters below then build new ones only when the values are non-default.
        clone._initObjectVariables();

        // LxShadowElement
        clone.setShadowThickness(getShadowThickness());
        clone.setInverted(isInverted());

        // LxArrowElement
        clone.setLineArrow(getLineArrow());

        return clone;
    }

    void _addHandle(LxHandle handle, boolean send_event)
    {
        // The first handle ever added is preceded by a hidden, non-resizing handle. As a result,
        // caller-supplied handles never sit at index 0.
        if (getHandleCount() == 0) {
            LxHandle fhandle = new LxHandle(new Point2DDouble());

            fhandle.setResizes(false);
            fhandle.setVisible(false);

            // default
            super._addHandle(fhandle, false);
        }

        super._addHandle(handle, send_event);
    }

    /**
     * Reads the construction elements specific to this object.
     *
     * @throws IOException
     */
    public void readFromJLX(InputStream input, String version)
    throws IOException
    {
        // Read order must mirror saveAsJLX: the superclass part, then the connection type, then
        // the end-of-part marker.
        super.readFromJLX(input, version);
        setConnectionType(LxSaveUtils.readInt(input));
        LxSaveUtils.readEndOfPart(input);
    }

    /**
     * Writes specific construction elements.
     *
     * @throws IOException
     */
    public void saveAsJLX(OutputStream output)
    throws IOException
    {
        // Write order must mirror readFromJLX.
        super.saveAsJLX(output);
        LxSaveUtils.writeInt(output, getConnectionType());
        LxSaveUtils.writeEndOfPart(output);
    }

    protected void applyAttributes(LxAbstractGraph graph)
    {
        super.applyAttributes(graph);
        // The graph must not be null here. The arrow is reset to the graph default, replacing any
        // current value.
        setLineArrow(graph.getDefaultLineArrow());
    }

    /**
     * Creates a polyline interactively.
     * A poly-line is a line drawn as a link between some points.
     *
     * @param target_ class of the polyline to create
     * @param view    view in which the polyline is drawn
     */
    protected static void createInteractively(Class target_, LxAbstractView view)
    {
        view._createInteractively(new PolylineCreation(target_, view));
    }

    /**
     * Sets whether the polyline is closed or not.
     *
     * @param b <code>true</code> to close the polyline
     * @see LxPolyline
     * @see LxPolygon
     */
    public void setClosed(boolean b)
    {
        super.setClosed(b);
    }

    // ==========================================================================
    // Attributes interface
    // ==========================================================================
    /**
     * Adds a point to the current list of polyline points.
     *
     * @param pt a <code>Point2D</code> representing the coordinate of the point which will be added to the list of points
     * @see Point2D
     * @see LxAbstractPolyline
     */
    public void addPoint(Point2D pt)
    {
        addPoint(pt.getX(), pt.getY());
    }

    /**
     * Adds a point to the current list of polyline points.
     *
     * @param x <code>double</code> representing the coordinate <i>X</i> of the point which will be added to the list of points
     * @param y <code>double</code> representing the coordinate <i>Y</i> of the point which will be added to the list of points
     * @see LxAbstractPolyline
     */
    public void addPoint(double x, double y)
    {
        addPath(x, y);
    }

    /**
     * Gets the type of connection between the points.
     *
     * @return an <code>int</code> : representing the type of connection between the segments of the polyline (0 by default)
     * @see LxAbstractPolyline
     */
    public int getConnectionType()
    {
        return _connection;
    }

    /**
     * Gets the point of index <i>pointId</i> in the list of points composing the polyline.
     *
     * @param pointID index of the point that we want
     * @return a <code>Point2D</code> representing the index point <i>pointID</i> in the list of points
     * @see LxAbstractPolyline
     */
    public Point2D getPoint(int pointID)
    {
        return getPathPoint(pointID);
    }

    /**
     * Gets the number of points composing the polyline.
     *
     * @return an <code>int</code> : number of points composing the polyline
     * @see LxAbstractPolyline
     * @see LxPolyline
     * @see LxPolygon
     */
    public int getPointCount()
    {
        return getPathPointCount();
    }

    /**
     * Gets the array containing the points composing the polyline.
     *
     * @return an array of <code>Point2D</code> : list of points that were used to draw the polyline
     * @see Point2D
     * @see LxAbstractPolyline
     */
    public Point2D[] getPoints()
    {
        // A new array is built on every call, with one entry per point obtained through getPoint.
        Point2D pts[] = new Point2D[getPointCount()];

        for (int i = 0; i < pts.length; i++)
            pts[i] = getPoint(i);
        return pts;
    }

    /**
     * Inserts a point in the current list of polyline points in the position index <i>pos</i> given as argument.
     *
     * @param pt the coordinates of the <i>pos</i> point to add
     * @param pos index where the point will be added
     * @see LxAbstractPolyline#addPoint(Point2D)
     * @see LxAbstractPolyline#addPoint(double, double)
     */
    public void insertPoint(Point2D pt, int pos)
    {
        insertPoint(pt.getX(), pt.getY(), pos);
    }

    /**
     * Inserts a point in the current list of polyline points with the coordinates given as arguments in the position <i>pos</i>.
     *
     * @param x Double representing the horizontal coordinate of the point to add
     * @param y Double representing the vertical coordinate of the point to insert
     * @param pos position where the point will be added in the list
     * @see LxAbstractPolyline#addPoint(Point2D)
     * @see LxAbstractPolyline#addPoint(double, double)
     */
    public void insertPoint(double x, double y, int pos)
    {
        insertPath(x, y, pos);
    }

    /**
     * Removes the point of indice <i>pos</i> in the list of points composing the polyline.
     *
     * @param pos index of the point to delete
     * @see LxAbstractPolyline
     */
    public void removePoint(int pos)
    {
        removePath(pos);
    }

    /**
     * Replaces the point at the position given as argument by the point <i>pt</i>.
     *
     * @param pt new values of coordinates for the indicated point
     * @param pos index of the point to replace
     * @see LxAbstractPolyline#addPoint(Point2D)
     * @see LxAbstractPolyline#addPoint(double, double)
     */
    public void replacePoint(Point2D pt, int pos)
    {
        replacePoint(pt.getX(), pt.getY(), pos);
    }

    /**
     * Replaces the point at the specified position by the point with the coordinates given as arguments.
     *
     * @param x new horizontal coordinate of the point
     * @param y new vertical coordinate of the point
     * @param pos index of the point
     * @see LxAbstractPolyline#addPoint(Point2D)
     * @see LxAbstractPolyline#addPoint(double, double)
     */
    public void replacePoint(double x, double y, int pos)
    {
        replacePath(x, y, pos);
    }

    /**
     * Replaces the current array of polyline points
     * by the array of points <i>points</i> given as argument.
     * For each point two values are required: the horizontal and vertical coordinates.
     *
     * @param points array of new point coordinates
     * @see LxAbstractPolyline#addPoint(Point2D)
     * @see LxAbstractPolyline#addPoint(double, double)
     */
    public void setPoints(double points[])
    {
        setPath(points);
    }

    /**
     * Sets the type of connection between the points.
     *
     * @param conn a <code>int</code> representing the type of connection between segments of the polyline
     * @see LxAbstractPolyline
     */
    public void setConnectionType(int conn)
    {
        _connection = conn;
    }

    /**
     * Initializes the state variables
     */
    private void _initObjectVariables()
    {
        _shadow = null;
        _arrow = null;
    }

    /**
     * Creates the points that approximate a circle.
     *
     * @param rX       horizontal ratio
     * @param rY       vertical ratio
     * @param ox       center abscissa
     * @param oy       center ordinate
     * @param start    angle start
     * @param extent   extent size
     * @param maxDelta maximum angle between two points (in degrees)
     * @param transfo  whether the center is added as first point
     * @return an array containing the points
     * @see LxPolyline
     * @see LxArc
     */
    private static double[] _createPolygon(double rX, double rY, double ox, double oy, double start, double extent,
                                           double maxDelta, boolean transfo)
    {
        double delta;

        // The step is clamped: zero or negative maxDelta falls back to 5 degrees, and anything
        // above 90 becomes 90.
        if (maxDelta <= 0)
            delta = 5;
        else if (maxDelta > 90)
            delta = 90;
        else
            delta = maxDelta;
        // a walks from start to a2 in steps of delta degrees.
        double a = start, a2 = start + extent;

        double points[] = new double[2 * ((int)Math.ceil(Math.abs(extent) / delta) + 4)];
        int num_point = 0;

        // Draws an arc composed of several points
        // Initialization of specific variables
        if (transfo && (extent != 360)) {
            // For a pie slice, the center comes first so that closing the shape runs through it.
            points[num_point++] = ox;
            points[num_point++] = oy;
        }

        // Initialism of intermediate variables to compute the polyline points
        double lastX = ox, lastY = oy;

        // For a full turn (a2 == start + 360), the end angle is excluded so the last point does
        // not repeat the first. Otherwise the end angle is included when the step lands on it
        // exactly.
        while ((start + 360 != a2) ? (a <= a2) : (a < a2)) {
            double x = ox + rX * Math.cos(Math.toRadians(a));
            // Y is subtracted because screen y grows downward, so increasing angles go
            // counter-clockwise on screen. For example, center (0,0), rY = 10 and a = 90 give y =
            // -10, which is above the center.
            double y = oy - rY * Math.sin(Math.toRadians(a));

            // The point is added only if it is different from the last one
            if ((x != lastX) || (y != lastY)) {
                // Values assigned to the points of the polyline
                points[num_point++] = x;
                points[num_point++] = y;

                lastX = x;
                lastY = y;
            }
            // Next point
            a += delta;
        }
        // Rounding to the higher limit of the extent in the case of a loop
        // Addition of a point for the last segment
        // Condition added to avoid the last loop point to be equal to the first one in the case of an entire circle
        if (((a - delta) != a2) && (!((start == 0) && (a2 == 360)))) {
            points[num_point++] = ox + rX * Math.cos(Math.toRadians(a2));
            points[num_point++] = oy - rY * Math.sin(Math.toRadians(a2));
        }

        // Trims array size
        double new_points[] = new double[num_point];
        System.arraycopy(points, 0, new_points, 0, num_point);
        return new_points;
    }

    /**
     * Copies the properties of a source element.
     * <p/>
     * This method is called during the creation of a polyline which is built on the model of another element.
     *
     * @param source element whose properties are copied
     * @see LxCircle
     * @see LxRoundRectangle
     */
    private void _copyAttributes(LxElement source)
    {
        // LxElement
        setLineColor(source.getLineColor());
        // Paint is copied as is, so a polyline made from an unfilled source stays unfilled.
        setPaint(source.getPaint());
        setLineThickness(source.getLineThickness());
        setLineDashes(source.getLineDashes());
        setLayers(source.getLayers());
        setTransparency(source.getTransparency());
        setName(source.getName());
        setSelectable(source.isSelectable());
        setZoomable(source.isZoomable());
        setSensitive(source.isSensitive());
        setUserMovable(source.isUserMovable());
        setUserResizable(source.isUserResizable());
        setTrajectory(source.getTrajectory());
        setTrajectoryIncrement(source.getTrajectoryIncrement());
        setTrajectoryOffset(source.getTrajectoryOffset());
        setBlinkingEnabled(source.isBlinkingEnabled());
        setVisible(source.isVisible());

        // LxShadowElement
        if (source instanceof LxShadowElement) {
            setShadowThickness(((LxShadowElement)source).getShadowThickness());
            setInverted(((LxShadowElement)source).isInverted());
        }
    }

    // ==========================================================================
    //    LxArrowElement interface
    // ==========================================================================

    public int getLineArrow()
    {
        // A null _arrow means line arrow 0.
        if (_arrow == null)
            return 0;
        return _arrow.getLineArrow();
    }

    public void setLineArrow(int value)
    {
        // Setting the current value is a no-op. In particular, setting 0 while _arrow is null
        // never allocates an Arrow.
        if (value == getLineArrow())
            return;
        if (_arrow == null) {
            _arrow = new Arrow(this);
        }
        _arrow.setLineArrow(value);
        // The Arrow object is kept only while the value is non-zero, so _arrow is null exactly
        // when the arrow value is 0.
        if (getLineArrow() != 0) {
            return;
        }
        _arrow = null;
    }

    // ==========================================================================
    //    LxShadowElement interface
    // ==========================================================================
    public double getShadowThickness()
    {
        if (_shadow == null)
            return 0.0;
        return _shadow.getShadowThickness();
    }

    public boolean isInverted()
    {
        // A null _shadow means not inverted with thickness 0.
        if (_shadow == null)
            return false;
        return _shadow.isInverted();
    }

    public void setInverted(boolean value)
    {
        if (value == isInverted())
            return;
        if (_shadow == null) {
            _shadow = new Shadow(this);
        }
        _shadow.setInverted(value);

        // The Shadow is kept only while it is inverted or has a non-zero thickness. Back at both
        // defaults, it is dropped.
        if (isInverted() || (getShadowThickness() != 0)) {
            return;
        }
        _shadow = null;
    }

    public void setShadowThickness(double value)
    {
        if (value == getShadowThickness())
            return;
        if (_shadow == null) {
            _shadow = new Shadow(this);
        }
        _shadow.setShadowThickness(value);

        // The same rule as setInverted applies: the Shadow is dropped once both values are at
        // their defaults.
        if (isInverted() || (getShadowThickness() != 0)) {
            return;
        }
        _shadow = null;
    }

    // ==========================================================================
    //    LxSymmetrical interface
    // ==========================================================================
    public void flip()
    {
        super.flip();
    }

    public void mirror()
    {
        super.mirror();
    }

    static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an Error, so callers, including static field
            // initializers in the constructors, need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Special PolylineCreation class.
     */
    private final static class PolylineCreation extends MouseAdapter implements LxElement.InteractiveCreation {
        // state variables
        private MouseListener _current_lstnr = null;
        private MouseMotionListener _motion_lstnr = null;

        /**
         * associated Chart
         */
        LxAbstractView _view = null;

        /**
         * type of objects to be created
         */
        Class _target = null;

        /**
         * Holds view-pixel Points in click order. From the first press on, the last element is the
         * rubber-band end that follows the mouse.
         */
        final java.util.Vector _pts = new java.util.Vector();

        /**
         * Creates a new PolylineCreation object
         */
        PolylineCreation(Class target_, LxAbstractView ch)
        {
            super();

            _target = target_;
            _view = ch;
        }

        // ==========================================================================
        /**
         * draw the last segment
         */
        final void _draw()
        {
            // Draws the segment between the last two points in XOR mode, so a second call with the
            // same points erases it. It needs at least two points; the first press guarantees
            // that.
            Graphics g = _view.getGraphics();
            int len = _pts.size() - 1;
            Point pt1 = (Point)_pts.elementAt(len - 1);
            Point pt2 = (Point)_pts.elementAt(len);

            g.setColor(Color.black);
            Lx.setXORMode(g, _view.getBackground());
            g.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);
        }

        /**
         * mouse pressed callback
         */
        public void mousePressed(MouseEvent e)
        {
            Point2D pt =
                _view.applyMagneticGrid(e.getPoint());
            Point ipt = new Point((int)pt.getX(), (int)pt.getY());

            // The point is added twice. The first copy is the fixed start, and the second is the
            // moving end that mouseDragged replaces.
            _pts.addElement(ipt);
            _pts.addElement(ipt);

            // stop current listener
            _view.removeMouseListener(_current_lstnr);
            _current_lstnr = _stop_lstnr;
            _view.addMouseListener(_current_lstnr);

            _motion_lstnr = _drag_lstnr;
            _view.addMouseMotionListener(_motion_lstnr);

            _draw();
        }

        private final MouseListener _stop_lstnr = new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                // A press with META held adds no vertex. Only its release finishes the shape.
                if ((e.getModifiers() & InputEvent.META_MASK) != 0)
                    return;
                Point2D pt =
                    _view.applyMagneticGrid(e.getPoint());
                Point ipt = new Point((int)pt.getX(), (int)pt.getY());

                // The new point becomes the moving end, which fixes the previous end as a vertex.
                // Its drawn segment stays on screen.
                _pts.addElement(ipt);
            }

            public void mouseReleased(MouseEvent e)
            {
                // Only a release with META held ends creation. Other releases are ignored.
                if ((e.getModifiers() & InputEvent.META_MASK) == 0)
                    return;

                LxAbstractPolyline poly;

                try {
                    int sz = _pts.size();
                    // Two doubles are stored per point, and the current moving end is included as
                    // the last vertex.
                    double pts[] = new double[2 * sz];
                    int idx = 0;
                    double zoom_factor = _view.getZoomFactor();

                    for (int i = 0; i < sz; i++) {
                        Point2D pt = (Point2D)_pts.elementAt(i);

                        // View pixels are converted to graph coordinates. With zoom 2, pixel (100,
                        // 40) becomes (50, 20).
                        pts[idx++] = pt.getX() / zoom_factor;
                        pts[idx++] = pt.getY() / zoom_factor;
                    }
                    // The buffer is emptied before construction, so the points are gone even if
                    // construction fails.
                    _pts.removeAllElements();

                    // The target must have a public (LxContainer, double[]) constructor. "[D" is
                    // the JVM name of double[].
                    poly = (LxAbstractPolyline)(_target
                                                .getConstructor(( containerClass != null ) ?
                                                                containerClass :
                                                                ( containerClass =
                                                                  classForName("com.gardaria.jloox.LxContainer")),
                                                                ( doubleArrayClass != null ) ?
                                                                doubleArrayClass :
                                                                ( doubleArrayClass =
                                                                  classForName("[D")))
                                                .newInstance(new Object[] {
                                                    _view.getGraph(),
                                                    pts
                                                }));
                } catch (Exception exn) {
                    // Any failure, including a missing constructor or a target that is not an
                    // LxAbstractPolyline, ends creation with no element.
                    _view._finishCreation(null);
                    return;
                }

                // Interactively created polylines are always closed, regardless of the target
                // class.
                poly.setClosed(true);
                _view._finishCreation(poly);
            }
        };

        private final MouseMotionListener _drag_lstnr = new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e)
            {
                // Moves without a pressed button also update the rubber band.
                mouseDragged(e);
            }

            public void mouseDragged(MouseEvent e)
            {
                // The old segment is erased by redrawing it in XOR, the end point is replaced, and
                // the segment is drawn again.
                _draw();
                _pts.removeElementAt(_pts.size() - 1); // previous position
                Point2D pt =
                    _view.applyMagneticGrid(e.getPoint());
                Point ipt = new Point((int)pt.getX(), (int)pt.getY());

                _pts.addElement(ipt);
                _draw();
            }
        };


        // ==========================================================================
        // simple InteractiveCreation interface
        // ==========================================================================
        public void start()
        {
            // The first press is handled by this object's own mousePressed.
            _current_lstnr = this;
            _view.addMouseListener(_current_lstnr);
        }

        public void stop()
        {
            _view.removeMouseListener(_current_lstnr);
            _current_lstnr = null;
            if (_motion_lstnr != null) {
                _view.removeMouseMotionListener(_motion_lstnr);
                _motion_lstnr = null;
            }

            // Each pass XOR-erases the segment ending at point i, then drops that point. This
            // clears every segment still on screen. The loop stops at 1 because _draw needs two
            // points, and an empty list skips it entirely.
            for (int i = _pts.size() - 1; i > 0; i--) {
                _draw();
                _pts.remove(i);
            }
            _pts.removeAllElements();
        }
    }
}
