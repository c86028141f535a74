/*
 * Holds an editable path made of typed segments and draws it as shapes. The path lives in a
 * BasePath: a byte array of segment types and a float array of coordinates stored relative to a
 * cached center (_cx, _cy). Calls that append, insert, remove or replace segments edit both arrays
 * in place, then call resetToCenter. That method moves the origin to the midpoint of the point
 * bounds and updates the element bounds, and the caller then rebuilds handles if they are shown
 * and calls pathUpdated. getShapeData turns the arrays into the path shape, arrow heads for open
 * arrow elements and shadow bands for shadow elements. Flip, mirror, rotate, closing and handle
 * drags add undo edits, and a resize listener rescales the coordinates.
 */
package com.gardaria.jloox;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.undo.UndoableEdit;

/**
 * Abstract path element that can be rotated. Arrow and shadow behavior is switched on only when
 * the concrete instance is also an LxArrowElement or LxShadowElement, which several methods test
 * with instanceof.
 */
public abstract class LxPathElement extends LxVectorial implements LxRotatable, Serializable {
    /**
     * Connection kinds run from CONNECTION_FIRST to CONNECTION_LAST, so the valid values are 0, 1
     * and 2, with line sharing the value of the first.
     */
    public final static int CONNECTION_FIRST = 0;
    public final static int CONNECTION_LINE = 0;
    public final static int CONNECTION_QUADRATIC = 1;
    public final static int CONNECTION_BEZIER = 2;
    public final static int CONNECTION_LAST = 2;

    static final String CLASS_NAME = "LxPathElement";

    /**
     * Key of the open/close toggle action; _setClosed keeps that action's state equal to "not
     * closed" after every change of the closed flag.
     */
    public static final String OPEN_ACTION = "toggle-open-polyline";

    /**
     * Starting type capacity used by readFromJLX; the coordinate array starts at four times this,
     * 8 floats, and _ensureReadRoom grows both as points are read.
     */
    private final static int INIT_SIZE = 2;
    /**
     * Caps each growth step in _needRoom: the coordinate array grows by at most 40 floats and the
     * type array by at most 20 entries per expansion.
     */
    private final static int EXPAND_MAX = 20;

    /** SEG_MOVETO tells that the segment will be a jump from previous point to current one without link. */
    public static final byte SEG_MOVETO = 0;
    /** SEG_LINETO tells that the segment will be a line from previous point to current one. */
    public static final byte SEG_LINETO = 1;
    /** SEG_QUADTO tells that the segment will be a quad Bezier from previous point to current
     * one, with an intermediate control point. */
    public static final byte SEG_QUADTO = 2;
    /** SEG_CUBICTO tells that the segment will be a cubic Bezier from previous point to current
     * one, with 2 intermediate control points. */
    public static final byte SEG_CUBICTO = 3;
    /** SEG_CLOSE tells that the segment will be a line from previous point to start of path. */
    public static final byte SEG_CLOSE = 4;


    /**
     * Segment storage. SEG_CLOSE entries carry no coordinates, so numTypes and numCoords/2 can
     * differ; for example move, quad, close gives 3 types and 3 points (6 floats).
     */
    private BasePath _path = new BasePath();
    /**
     * Mirrors whether the type array ends with SEG_CLOSE. It starts true on an empty path; the
     * first addPath opens it, appends, and then reapplies true, which appends the SEG_CLOSE entry.
     */
    private boolean _closed = true;
    /**
     * Cached absolute center that relative coordinates are added to; resetToCenter, getPath and
     * getPathPoints refresh it from getCenterX/getCenterY.
     */
    private double _cx, _cy;


    /**
     * One handle per path point, indexed like the coordinate pairs; null while handles are not
     * shown, and the edit methods test it to decide whether to rebuild handles.
     */
    private transient LxHandle[] _handles2 = null;
    /**
     * Listener shared by every path handle, created on the first createHandle call and cleared by
     * _initObjectVariables.
     */
    protected transient LxHandleListener _handles2_lstnr = null;

    /**
     * Set by removeAllPathPoints when it actually empties a non-empty path; nothing in this class
     * clears it again.
     */
    boolean _allPointsRemoved = false;
    /**
     * When false, addPath, insertPath and removePath skip pathUpdated, so each replace method that
     * chains a remove and an insert fires a single pathUpdated at the end.
     */
    boolean _doPathUpdated = true;

    /**
     * Creates an element named CLASS_NAME with no container and runs full initialization.
     */
    public LxPathElement() {
        this(CLASS_NAME, null, true);
    }

    /**
     * When init is false, _postInitialize is skipped here.
     */
    LxPathElement(String userName, LxContainer container, boolean init) {
        super(userName, container, null, false);
        // Registers the resize listener and clears handle state before any post-initialization
        // runs.
        _initObjectVariables();
        if (init) _postInitialize();
    }

    /**
     * Returns a copy with its own BasePath clone, center and closed flag; returns null when the
     * superclass clone yields null.
     */
    public Object clone() {
        LxPathElement obj = (LxPathElement) super.clone();
        if (obj == null)
            return null;

        // Resets the handle fields copied from the original and registers a resize listener bound
        // to the copy, so the copy never drives the original's handles.
        obj._initObjectVariables();

        obj._path = (BasePath) _path.clone();
        obj._cx = _cx;
        obj._cy = _cy;
        obj._closed = _closed;

        return obj;
    }

    /**
     * Rebuilds one handle per path point at coordinates divided by the element width and height,
     * filled for end points and hollow for curve control points. The handle array is reallocated
     * only when its length no longer equals the point count.
     */
    protected void createHandles() {


        int i, ph;
        // Counts floats, two per point, because the loop below walks x,y pairs.
        int handleCount = getPathPointCount()*2;
        double w = getWidth();
        double h = getHeight();

        Point2D point = new Point2D.Float();
        // avoid division by zero
        if (w == 0.0) w = 1.0;
        if (h == 0.0) h = 1.0;

        // Existing handles are removed before new ones are added, so handle positions never mix
        // old and new point counts.
        removeAllHandles();

        // With no points the array is dropped, and the loop below does nothing.
        if (handleCount > 0) {
            int n = 0;
            if (_handles2!=null) {
                n = _handles2.length;
            }

            // on ne recalcule que si n != du nombre de handle
            if (getPathPointCount() != n ) {
                _handles2  = null;
                if (getPathPointCount()>0)
                    _handles2 = new LxHandle[getPathPointCount()];
            }
        } else {
            _handles2  = null;
        }

        // handle code 0 is a filled handle, 1 a hollow (control point) handle
        for (i=0,ph=0; i < handleCount; i+=2) {
            // Width or height of zero was replaced by 1, so a flat path such as a horizontal line
            // does not divide by zero.
            point.setLocation(_path.pointCoords[i] / w, _path.pointCoords[i+1] / h);

            // ph counts control points already seen in the current curve. For types [MOVE, QUAD],
            // point 1 gets ph 0 and becomes a hollow control handle, then point 2 finds ph 1 and
            // becomes a filled end handle; a cubic gives two hollow handles before a filled one.
            // Line and move points reset ph to 0.
            switch ( getPathSegmentTypeFromPoint(i/2)) {
            case SEG_LINETO:
                createHandle(point, 0, i/2);
                ph = 0;
                break;

            case SEG_QUADTO:
                if (ph==1) {
                    createHandle(point, 0, i/2);
                    ph = 0;
                } else {
                    createHandle(point, 1, i/2);
                    ph++;
                }
                break;

            case SEG_CUBICTO:
                if (ph==2) {
                    createHandle(point, 0, i/2);
                    ph = 0;
                } else {
                    createHandle(point, 1, i/2);
                    ph++;
                }
                break;
            case SEG_MOVETO:
                createHandle(point, 0, i/2);
                ph = 0;
                break;
            }
        }

    }

    /**
     * The initial handle count equals the number of coordinate pairs, control points included.
     */
    int _getInitialHandleCount() {
        return getPathPointCount();
    }


    /**
     * Reads the superclass data, then a point count, then one entry per segment, then the closed
     * flag and an arrow code. Entries carry a type int only for versions at or above "2.0.0",
     * compared as strings with compareTo.
     */
    public void readFromJLX(InputStream in, String version) throws IOException {

        super.readFromJLX(in,version);

        // Clears the current points so the stored ones replace them instead of being appended.
        removeAllPathPoints();

        // the shadow is disabled while the points are read

        double shadowThickness = 0.0;
        // The thickness saved here is written back after all points are read.
        if (this instanceof LxShadowElement) {
            shadowThickness = ((LxShadowElement) this).getShadowThickness();
            ((LxShadowElement) this).setShadowThickness(0.0);
        }

        // The count excludes the trailing SEG_CLOSE of a closed path, matching saveAsJLX.
        int ptCount = LxSaveUtils.readInt(in);
        LxSaveUtils.readEndOfPart(in);

        getCenterX();
        getCenterY();

        // Fresh minimal arrays; _ensureReadRoom enlarges them as each entry is appended.
        _path.pointCoords = new float[4*INIT_SIZE];
        _path.pointTypes = new byte[INIT_SIZE];
        _path.numTypes = 0;
        _path.numCoords = 0;

        int oldType = -1;

        for (int i = 0; i < ptCount; i++) {

            // For older versions type stays -1, so every entry is read as coordinates and
            // SEG_CLOSE is never produced.
            int type = -1;
            if (version.compareTo("2.0.0") >= 0)
                type = LxSaveUtils.readInt(in);


            // A SEG_CLOSE entry has no coordinate array in the stream.
            if (type!= SEG_CLOSE) {
                double[] down = LxSaveUtils.readDoubleArray(in, 0);
                LxSaveUtils.readEndOfPart(in);

                // A missing array is read as the single point (0,0).
                if (down == null) {
                    down = new double[2];
                    down[0] = down[1] = 0.0d;
                }

                // The array length selects the segment kind: 2 values give a move or line, 4 a
                // quad, 6 a cubic; any other length adds nothing.
                switch (down.length) {
                case 2:
                    {
                        _ensureReadRoom(1, 2);
                        _path.pointCoords[_path.numCoords++]= (float) down[0];
                        _path.pointCoords[_path.numCoords++]= (float) down[1];

                        // The first entry becomes SEG_MOVETO whatever type was stored; later
                        // 2-value entries stay moves only when a version 2.0.0 stream marks them
                        // so.
                        if (i==0 || (version.compareTo("2.0.0") >= 0 && type==SEG_MOVETO))
                            _path.pointTypes[_path.numTypes++] = SEG_MOVETO;
                        else
                            _path.pointTypes[_path.numTypes++] = SEG_LINETO;

                    }
                    break;

                case 4:
                    {
                        _ensureReadRoom(1, 4);
                        _path.pointCoords[_path.numCoords++]= (float) down[0];
                        _path.pointCoords[_path.numCoords++]= (float) down[1];
                        _path.pointCoords[_path.numCoords++]= (float) down[2];
                        _path.pointCoords[_path.numCoords++]= (float) down[3];

                        _path.pointTypes[_path.numTypes++] = SEG_QUADTO;

                    }
                    break;

                case 6:
                    {
                        _ensureReadRoom(1, 6);
                        _path.pointCoords[_path.numCoords++]= (float) down[0];
                        _path.pointCoords[_path.numCoords++]= (float) down[1];
                        _path.pointCoords[_path.numCoords++]= (float) down[2];
                        _path.pointCoords[_path.numCoords++]= (float) down[3];
                        _path.pointCoords[_path.numCoords++]= (float) down[4];
                        _path.pointCoords[_path.numCoords++]= (float) down[5];

                        _path.pointTypes[_path.numTypes++] = SEG_CUBICTO;
                    }
                    break;

                }
            } else {
                // Only a type slot is reserved, since a close segment has no coordinates.
                _ensureReadRoom(1, 0);
                _path.pointTypes[_path.numTypes++] = SEG_CLOSE;
            }
        }

        // Moves the origin to the midpoint of the read points and sets the element bounds to their
        // box.
        resetToCenter(true);

        // _closed is forced false so that setClosed(true) is not a no-op and appends the SEG_CLOSE
        // that saveAsJLX left out; reading false then leaves it open.
        _closed = false;
        setClosed(LxSaveUtils.readBoolean(in), false);

        // The arrow code is read for every element to keep the stream position, but applied only
        // to arrow elements.
        int lineArrowCode = LxSaveUtils.readInt(in);
        if (this instanceof LxArrowElement)
            ((LxArrowElement) this).setLineArrow(lineArrowCode);

        LxSaveUtils.readEndOfPart(in);

        // Restores the thickness saved before the points were read.
        if (this instanceof LxShadowElement)
            ((LxShadowElement) this).setShadowThickness(shadowThickness);

    }

    /**
     * Grows each array to the larger of double its length and the exact need. Example: 8 floats
     * holding 8, with 6 more needed, become 16.
     */
    private void _ensureReadRoom(int newTypes, int newCoords) {
        if (_path.numCoords + newCoords > _path.pointCoords.length) {
            // Only the used prefix is copied, so old spare slots are not carried over.
            float[] tmp = new float[Math.max(2 * _path.pointCoords.length, _path.numCoords + newCoords)];
            System.arraycopy(_path.pointCoords, 0, tmp, 0, _path.numCoords);
            _path.pointCoords = tmp;
        }
        if (_path.numTypes + newTypes > _path.pointTypes.length) {
            byte[] tmp = new byte[Math.max(2 * _path.pointTypes.length, _path.numTypes + newTypes)];
            System.arraycopy(_path.pointTypes, 0, tmp, 0, _path.numTypes);
            _path.pointTypes = tmp;
        }
    }

    /**
     * Writes the superclass data, a segment count, then per segment its type and a coordinate
     * array of 2, 4 or 6 doubles, then the closed flag and an arrow code. readFromJLX reads this
     * same layout.
     */
    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);

        double[] xy = new double[2];
        double[] xy2 = new double[4];
        double[] xy3 = new double[6];
        int i;
        // Start from all type entries, interior SEG_CLOSE entries included.
        int ptCount = _path.numTypes;
        // A closed path ends with SEG_CLOSE, which is left out and rebuilt from the closed flag on
        // reading. Example: move, line, line, close writes a count of 3.
        if (isClosed()) {
            ptCount--;
        }
        LxSaveUtils.writeInt(out, ptCount);
        LxSaveUtils.writeEndOfPart(out);

        int idx = 0;
        // idx walks the coordinate array in step with the types, advancing 2, 4 or 6 floats per
        // segment and none for a close.
        for (i = 0; i < ptCount; i++) {
            LxSaveUtils
                    .writeInt(out, (int) _path.pointTypes[i]);
            // An interior SEG_CLOSE falls to default and writes only its type.
            switch (_path.pointTypes[i]) {
                case SEG_MOVETO :
                case SEG_LINETO:
                    xy[0] = _path.pointCoords[idx++];
                    xy[1] = _path.pointCoords[idx++];
                    LxSaveUtils.writeDoubleArray(out, xy);
                    LxSaveUtils.writeEndOfPart(out);
                    break;
                case SEG_QUADTO:
                    xy2[0] = _path.pointCoords[idx++];
                    xy2[1] = _path.pointCoords[idx++];
                    xy2[2] = _path.pointCoords[idx++];
                    xy2[3] = _path.pointCoords[idx++];
                    LxSaveUtils.writeDoubleArray(out, xy2);
                    LxSaveUtils.writeEndOfPart(out);
                    break;
                case SEG_CUBICTO:
                    xy3[0] = _path.pointCoords[idx++];
                    xy3[1] = _path.pointCoords[idx++];
                    xy3[2] = _path.pointCoords[idx++];
                    xy3[3] = _path.pointCoords[idx++];
                    xy3[4] = _path.pointCoords[idx++];
                    xy3[5] = _path.pointCoords[idx++];

                    LxSaveUtils.writeDoubleArray(out, xy3);
                    LxSaveUtils.writeEndOfPart(out);
                    break;
                default:
                    break;

            }
        }

        // Closed flag that readFromJLX passes to setClosed.
        LxSaveUtils.writeBoolean(out, isClosed());

    	// Non-arrow elements write 0 so every stream has the same layout.
    	int lineArrowCode = 0;
        if (this instanceof LxArrowElement) {
            lineArrowCode=((LxArrowElement) this).getLineArrow();
        }
        LxSaveUtils.writeInt(out,lineArrowCode);


        LxSaveUtils.writeEndOfPart(out);

    }


    /**
     * Computes the offset from a vertex to its shadow vertex, given the incoming edge (x1,y1) and
     * outgoing edge (x2,y2). The unit outgoing vector is rotated by a, half of pi minus the turn
     * angle, and scaled by thickness/sin(a), so the offset point lies at distance thickness from
     * both edges. Example: incoming (1,0), outgoing (0,1) gives a = pi/4 and offset (-t, t).
     */
    static void getShadowPoint(double x1, double y1, double x2, double y2,
            double thickness, Point2D sp) {

        double a1 = java.lang.Math.atan2(y2, x2);
        double a2 = java.lang.Math.atan2(y1, x1);
        // For a straight run, such as (1,0) followed by (1,0), a is pi/2 and the offset is
        // perpendicular, (0, thickness).
        double a = (java.lang.Math.PI - (a1 -a2))/2.0;

        double norm = java.lang.Math.sqrt(x2*x2 + y2*y2);

        double cosa = java.lang.Math.cos(a);
        double sina = java.lang.Math.sin(a);

        double xa = x2/norm;
        double ya = y2/norm;

        double x = xa*cosa - ya*sina;
        double y = xa*sina + ya*cosa;



        // Clamping |sin a| to at least 0.1 limits the offset length to ten times the thickness at
        // very sharp turns instead of letting it grow without bound.
        if (sina >= 0 && sina < 0.1) sina = 0.1;

        if (sina < 0 && sina > -0.1 ) sina = -0.1;

         // thickness/sin a stretches the unit direction so the perpendicular distance to each edge
         // equals thickness.
         x = x * thickness / sina;
        y = y * thickness / sina;

        sp.setLocation(x, y);

    }


    /**
     * Returns false when the x difference cx-px is larger than the y difference cy-py, and true
     * otherwise. Example: p=(0,0), c=(5,2) gives 5 > 2, so false. The result tags shadow pieces
     * through the coter array.
     */
    static boolean getShadowCriteria(double px, double py,
            double cx, double cy) {

        // Signed differences are compared, not their sizes, so direction matters: p=(5,2), c=(0,0)
        // gives -5 > -2 false, so true.
        if ((cx-px) > (cy-py)) {
            return false;
        }
        else {
            return true;
        }
    }


    /**
     * Even-odd crossing test that treats every stored point, control points included, as a polygon
     * vertex. Each edge whose ends lie on opposite sides of the horizontal through y and that
     * crosses it on the +x side of x flips the result. It indexes the last point, so it is only
     * called from shadow code that needs at least 3 points.
     */
    private boolean _contains(double x, double y) {
        boolean result = false;
        int npoints = _path.numCoords/2;

        // The first edge examined runs from the last point to the first, which closes the polygon
        // without a stored close.
        double xlast = _path.pointCoords[(npoints - 1)*2];
        double ylast = _path.pointCoords[(npoints - 1)*2 + 1];
        double x1, y1, x2, y2;
        boolean yflag0 = (ylast >= y);
        boolean yflag1;
        int idx = 0;
        for (int i = 0; i < npoints; i++) {
            x1 = xlast;
            y1 = ylast;
            x2 = _path.pointCoords[2*idx];
            y2 = _path.pointCoords[2*idx+1];
            yflag1 = (y2 >= y);
            if (yflag0 != yflag1) {
                // Compares cross products to decide which side of the edge (x,y) lies on; combined
                // with yflag1 this selects crossings to the right of the point.
                if ((y2 - y) * (x1 - x2) >= (x2 - x) * (y1 - y2) == yflag1) {
                    result = !result;
                }
            }
            yflag0 = yflag1;
            xlast = x2;
            ylast = y2;
            idx++;
        }

        return result;
    }


    /**
     * Writes the shadow vertex for point index, using p as the previous point and c as the next
     * one, into xy[2*index] and sets coter[index]. The offset comes from getShadowPoint, then is
     * flipped if needed so it lies inside (in true) or outside the polygon as tested by _contains.
     */
    private void _computeShadowPoint(double sth, boolean in, int index, int p, int c, double[] xy, boolean[] coter) {

        double px, py;
        double cx, cy;
        double x, y;

        double v1x, v1y;
        double v2x, v2y;

        int ntypes = _path.numCoords/2;

        int idx;

        Point2D sp = new Point2D.Double();

    	px = _path.pointCoords[p*2];
        py = _path.pointCoords[p*2+1];


        cx = _path.pointCoords[index*2];
        cy = _path.pointCoords[index*2+1];


        x = _path.pointCoords[c*2];
        y = _path.pointCoords[c*2+1];


        idx = index;


        // On an open path the first and last points keep a zero offset, so the shadow meets the
        // path at its ends.
        if (!isClosed() && (index==0 || index==ntypes-1) ) {

        	sp.setLocation(0,0);

            if (getShadowCriteria(x,y,cx,cy)) {
                coter[idx] = false;
            } else {
                coter[idx] = true;
            }

        }
        else  {

            // v1 is the incoming edge and v2 the outgoing edge at the current point.
            v1x = cx - px;
            v1y = cy - py;

            v2x = x - cx;
            v2y = y - cy;

            // previous point coincides with the current one: nothing to compute
            if (Math.abs(v1x) < 0.001 && Math.abs(v1y) < 0.001) {
                // A zero-length incoming edge leaves this slot as it is; when the previous point
                // took the next-point branch below, that slot already holds the copied value.
                return;

            }

            // next point coincides with the current one: use the point after it
            if (Math.abs(v2x) < 0.001 && Math.abs(v2y) < 0.001) {

            	// index de fin
            	int ei = index + 1;
            	// ei is the slot of the coincident next point, wrapping to 0 past the end.
            	if (ei >= ntypes) ei = 0;

            	// index suivant le suivant
            	int ni = (c+1) % ntypes;

            	// si cela va reboucler sur le segment
            	// alors le point final est cx cy
            	if (ni == p) {
                    // If skipping the duplicate loops back to the previous point, as with three
                    // points where two coincide, the duplicate slot gets the vertex itself and the
                    // current slot is left unwritten.
                    xy[2 * ei] = cx;
                    xy[2 * ei + 1] = cy;
            		return;
            	}

            	// on execute la mm chose pour le point final
            	_computeShadowPoint(sth, in, index, p, ni, xy, coter);


                // The value computed against the point after the duplicate is copied into the
                // duplicate's slot. When the outer loop reaches the duplicate, its incoming edge
                // has zero length and it returns early, so this copy is what remains.
                xy[2 * ei] = xy[2 * idx];
                xy[2 * ei+1] = xy[2 * idx+1];

                coter[ei] = coter[idx];

            	return;
            }




            // sp receives the offset for the vertex formed by the two edges.
            getShadowPoint(v1x,v1y,v2x,v2y,sth,sp);

            // For a point that is not an open endpoint, coter is set from the next point compared
            // with the current one.
            if (getShadowCriteria(x,y,cx,cy)) {
                coter[idx] = false;
            } else {
                coter[idx] = true;
            }

        }

        // If the offset lands on the wrong side, it is negated and coter is recomputed with the
        // arguments swapped.
        if (in) {
            if (!_contains(cx+sp.getX(), cy+sp.getY())) {
                sp.setLocation(-sp.getX(), -sp.getY());

                if (getShadowCriteria(cx,cy,x,y)) {
                    coter[idx] = false;
                } else {
                    coter[idx] = true;
                }

            }
        } else {
            if (_contains(cx+sp.getX(), cy+sp.getY())) {
                sp.setLocation(-sp.getX(), -sp.getY());

                if (getShadowCriteria(cx,cy,x,y)) {
                    coter[idx] = false;
                } else {
                    coter[idx] = true;
                }
            }

        }

        // Shadow vertices are stored in the same center-relative space as the path coordinates.
        xy[2*idx] = cx + sp.getX();
        xy[2*idx + 1] = cy + sp.getY();

    }



    /**
     * Returns center-relative shadow vertices, one x,y pair per path point, or null for fewer than
     * 3 points or a non-positive thickness.
     */
    public double[] getShadowPathPoints(double sth, boolean in) {
        return getShadowPathPoints(sth,in,null);
    }


    /**
     * Same as the public overload; when acoter is given, the per-point coter array is appended to
     * it so callers get both results from one pass.
     */
    double[] getShadowPathPoints(double sth, boolean in, ArrayList acoter) {
        int ntypes = _path.numCoords/2;

        // Counts coordinate pairs, not segments, so control points also get shadow vertices.
        if (ntypes < 3 || sth <= 0) return null;

        double[] xy = new double[2*ntypes];
        boolean[] coter = new boolean[ntypes];

        Point2D sp = new Point2D.Double();

        // Each point is handled with its cyclic neighbors. Example with 4 points: i=0 uses p=3,
        // c=1, and i=3 uses p=2, c=0.
        for (int i = 0; i < ntypes; i++) {

    		int p = i - 1;
    		int c = i + 1;

    		if (p < 0) p = ntypes - 1;

    		if (i == ntypes - 1) c = 0;
    		else if (i == ntypes) c = 1;

            _computeShadowPoint(sth, in, i, p, c, xy, coter);

        }

        // The boolean array is passed back through the list because the method already returns the
        // coordinates.
        if (acoter != null) {
            acoter.add(coter);
        }

        return xy;

    }


    /**
     * Builds shadow band shapes for shadow elements, or returns null otherwise or when there is
     * nothing to draw. Each band piece is the quadrilateral point i, shadow i, shadow i+1, point
     * i+1; consecutive pieces with the same coter value share one GeneralPath, and each group
     * becomes one ShadowShapeData tagged with that value.
     */
    private LxVectorial.ShadowShapeData[] _getShadowShapeData(Shape path) {
        if (!(this instanceof LxShadowElement))
            return null;

        double sth = ((LxShadowElement) this).getShadowThickness();
        // The thickness is clamped to half the smaller side. Example: thickness 10 on a 12 by 30
        // element becomes 6.
        sth = java.lang.Math.min(sth, java.lang.Math.min(getWidth()/2, getHeight()/2));

        int ntypes = _path.numCoords/2;

        if (ntypes < 3 || sth <= 0) return null;


        ArrayList acoter = new ArrayList(2);
        // Computes inward shadow vertices and collects the coter array in acoter.
        double[] xy = getShadowPathPoints(sth,true, acoter);

        if (xy == null) return null;

        int npoints = xy.length/2;

        boolean[] coter  = (boolean[]) acoter.get(0) ;

        // An open path has one edge fewer than points, so one piece fewer is built.
        if (!isClosed()) npoints--;

        if (npoints<=0) return null;

        GeneralPath p = null;

        ArrayList al = new ArrayList(npoints);

        // Pieces are appended in path order, so the groups follow the path around.
        for (int i=0; i<npoints; i++) {

            if (i==0) {
                p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            } else if (coter[i] !=coter[i-1]) {
                p.closePath();

                al.add(new LxVectorial.ShadowShapeData(p,coter[i-1]));

                p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            }

            int idx = 2*i;

            // Each piece starts its own subpath with moveTo inside the group's GeneralPath, which
            // uses even-odd filling.
            if (i == 0) {

                 p.moveTo(_path.pointCoords[0],_path.pointCoords[1]);
                 p.lineTo((float) xy[0], (float) xy[1]);
                 p.lineTo((float) xy[2], (float) xy[3]);
                 p.lineTo(_path.pointCoords[2],_path.pointCoords[3]);

            } else if (i == npoints-1) {

                if (isClosed()) {
                 p.moveTo(_path.pointCoords[idx],_path.pointCoords[idx+1]);
                 p.lineTo((float) xy[idx], (float) xy[idx+1]);
                 p.lineTo((float) xy[0], (float) xy[1]);
                 p.lineTo(_path.pointCoords[0],_path.pointCoords[1]);
                } else {
                 // For an open path the last piece joins the last two points, ntypes-2 and
                 // ntypes-1, and their shadow vertices, and does not wrap back to point 0.
                 p.moveTo(_path.pointCoords[2*(ntypes-2)],_path.pointCoords[2*(ntypes-2)+1]);
                 p.lineTo((float) xy[2*(npoints-1)], (float) xy[2*(npoints-1)+1]);
                 p.lineTo((float) xy[2*npoints], (float) xy[2*npoints+1]);
                 p.lineTo(_path.pointCoords[2*(ntypes-1)],_path.pointCoords[2*(ntypes-1)+1]);
                }

            } else {

                p.moveTo(_path.pointCoords[idx],_path.pointCoords[idx+1]);
                p.lineTo((float) xy[idx], (float) xy[idx+1]);
                p.lineTo((float) xy[2*(i+1)], (float) xy[2*(i+1)+1]);
                p.lineTo(_path.pointCoords[2*(i+1)],_path.pointCoords[2*(i+1)+1]);

            }

        }

        // The final open group is closed and stored with the coter value of the last piece.
        if (p != null) {
            p.closePath();

            al.add(new LxVectorial.ShadowShapeData(p,coter[npoints-1]));

        }

        // Copies the list into a typed array in the same order.
        LxVectorial.ShadowShapeData[] s= new LxVectorial.ShadowShapeData[al.size()];
        for(int i=0;i<al.size();i++)
            s[i] = (LxVectorial.ShadowShapeData) al.get(i);
        return s;

    }

    /**
     * Assembles the shapes to draw: the path first as StandardShapeData, then arrow shapes as
     * LineShapeData for open arrow elements with more than one point, then any shadow shapes.
     */
    protected final LxVectorial.ShapeData[] getShapeData() {
        int npoints = _path.numCoords/2;

        BasePath path = _path;

        LxVectorial.ShadowShapeData[] shadowShapes = _getShadowShapeData(path);

        LxVectorial.ShapeData[] shapes;

        // Arrows apply only to open paths with at least two points, since the arrow code reads the
        // first two and last two points.
        if (this instanceof LxArrowElement && npoints > 1 && ! isClosed() ) {

            Shape[] list = null;

            int arrowCode = ( (LxArrowElement) this).getLineArrow();
            // An arrow code of 0 means no arrow shapes.
            if (arrowCode != 0 ) {
                // With bit 8 clear, arrows are built from the first two and the last two points of
                // the whole path.
                if ( (arrowCode & 8) == 0) {
                    list = Arrow._getArrows(
                                    ( LxArrowElement) this,
                                    new Point2D.Float( _path.pointCoords[0], _path.pointCoords[1] ),
                                    new Point2D.Float( _path.pointCoords[2], _path.pointCoords[3] ),
                                    new Point2D.Float( _path.pointCoords[_path.numCoords-2], _path.pointCoords[_path.numCoords-1] ),
                                    new Point2D.Float( _path.pointCoords[_path.numCoords-4], _path.pointCoords[_path.numCoords-3] ));
                }
                else if (getPathSegmentCount() == 2) {
                    // With bit 8 set and exactly two segments, the arrows are added only when the
                    // second segment is a line.
                    if (getPathSegmentType(1) == LxPathElement.SEG_LINETO) {
                    float[] data1 = getPathSegmentData(1);
                    float[] data2 = getPathSegmentData(0);
                        // Segments of length 14 or less get no arrow. Example: (0,0) to (10,10) is
                        // about 14.14, so it qualifies; (0,0) to (10,0) does not.
                        if (java.lang.Math.sqrt( (data2[0] - data1[0]) * (data2[0] - data1[0]) +
                                                 (data2[1] - data1[1]) * (data2[1] - data1[1])) > 14.0) {

                            list =  Arrow._getArrows(
                                    ( LxArrowElement) this,
                                    new Point2D.Float( _path.pointCoords[0], _path.pointCoords[1] ),
                                    new Point2D.Float( _path.pointCoords[2], _path.pointCoords[3] ),
                                    new Point2D.Float( _path.pointCoords[_path.numCoords-2], _path.pointCoords[_path.numCoords-1] ),
                                    new Point2D.Float( _path.pointCoords[_path.numCoords-4], _path.pointCoords[_path.numCoords-3] ));
                        }
                    }
                }
                else {
                    // With bit 8 set and any other segment count, every line segment longer than
                    // 14 contributes one arrow shape.
                    Vector lobj = new Vector(5, 2);

                    // Starts at 1 because each segment is measured from the end of the segment
                    // before it.
                    for (int i=1; i<getPathSegmentCount(); i++) {
                        if (getPathSegmentType(i) == LxPathElement.SEG_LINETO) {
                            float[] data1 = getPathSegmentData(i-1);
                            float[] data2 = getPathSegmentData(i);
                            if (java.lang.Math.sqrt( (data2[0] - data1[0]) * (data2[0] - data1[0]) +
                                                     (data2[1] - data1[1]) * (data2[1] - data1[1])) > 14.0) {

                                // Passes the previous segment's end and this segment's point, and
                                // keeps only the first shape returned.
                                lobj.add(Arrow._getArrows(
                                                ( LxArrowElement) this,
                                                new Point2D.Float( data1[data1.length-2], data1[data1.length-1] ),
                                                new Point2D.Float( data2[0], data2[1] ),
                                                new Point2D.Float( data2[0], data2[1] ),
                                                new Point2D.Float( data1[data1.length-2], data1[data1.length-1] ) )[0] );
                            }
                        }
                    }

                    list = new Shape[lobj.size()];
                    for (int i=0; i<lobj.size(); i++)
                        list[i] = (Shape) lobj.get(i);

                }
            }

            // Array layout: index 0 is the path, then the arrow shapes, then the shadow shapes.
            if (list != null) {
                shapes = new LxVectorial.ShapeData[1 + list.length +
                                 (shadowShapes != null ? shadowShapes.length : 0)];
                shapes[0] = new LxVectorial.StandardShapeData(path);
                for (int i=0; i<list.length; i++)
                    shapes[1+i] = new LxVectorial.LineShapeData(list[i]);

                if (shadowShapes != null) {
                    for (int j = 0; j < shadowShapes.length; j++) {
                        shapes[1 + list.length + j] = shadowShapes[j];
                    }

                }

            }
            else {

            // Arrow element with no arrow shapes: the path followed by any shadows.
            shapes = new LxVectorial.ShapeData[1 + (shadowShapes != null ? shadowShapes.length : 0)];
              shapes[0] = new LxVectorial.StandardShapeData(path);

                if (shadowShapes != null) {
                    for (int j = 0; j < shadowShapes.length; j++) {
                        shapes[j + 1] = shadowShapes[j];
                    }

                }
          }

        }
        else {

            // Non-arrow case, or an arrow element that is closed or has fewer than two points.
            if (shadowShapes != null) {
                shapes = new LxVectorial.ShapeData[1 + (shadowShapes !=
                        null ? shadowShapes.length : 0)];
                shapes[0] = new LxVectorial.StandardShapeData(path);
                if (shadowShapes != null) {
                    for (int j = 0; j < shadowShapes.length; j++) {
                        shapes[j + 1] = shadowShapes[j];
                    }

                }

            }
            else {
                shapes = new LxVectorial.ShapeData[] {new LxVectorial.StandardShapeData(path)};
            }

        }

        // Every returned ShapeData is marked non-sharable.
        for (int i = 0; i < shapes.length; i++)
            shapes[i]._setSharable(false);

        return shapes;
    }

    public boolean isClosed() {
        return _closed;
    }

    /**
     * Counts type entries, SEG_CLOSE included.
     */
    public int getPathSegmentCount() {
        return _path.numTypes;
    }

    /**
     * The index refers to a segment, not to a coordinate pair.
     */
    public byte getPathSegmentType(int segment) {
        return _path.pointTypes[segment];
    }

    /**
     * Number of x,y pairs a segment owns: 1 for move or line, 2 for quad, 3 for cubic, 0 for close
     * or any other value.
     */
    public int getPathSegmentPointsCount(int segment) {
        int n;
        switch (getPathSegmentType(segment)) {
            case SEG_MOVETO:
            case SEG_LINETO:
                n = 1;
                break;
            case SEG_QUADTO:
                n = 2;
                break;
            case SEG_CUBICTO:
                n = 3;
                break;
            default:
                n = 0;
        }
        return n;
    }

    /**
     * Returns a new array holding the segment's coordinates, center-relative, so changing it does
     * not change the path; a close segment gives an empty array.
     */
    public float[] getPathSegmentData(int segment) {

        int n = getPathSegmentPointsCount(segment);
        float[] res = null;

        int n2 = 0;
        float[] fd = new float[n * 2];
        // The offset of the segment is the sum of the coordinates of all earlier segments.
        // Example: types [MOVE, QUAD, LINE] and segment 2 give 2 + 4 = 6, so floats 6 and 7 are
        // copied.
        for (int i = 0; i < segment; i++) {
            switch (_path.pointTypes[i]) {
                case SEG_MOVETO:
                case SEG_LINETO:
                    n2 += 2;
                    break;
                case SEG_QUADTO:
                    n2 += 4;
                    break;
                case SEG_CUBICTO:
                    n2 += 6;
                    break;
                default:
            }
        }
        int idx = 0;
        // Copies n pairs starting at that offset.
        for (int j = n2; j < (n2 + n * 2); j++) {
            fd[idx++] = _path.pointCoords[j];
        }

        res = fd;
        return res;
    }

    /**
     * Maps a point index to the type of the segment that owns it, returning -1 for an index
     * outside 0..pointCount-1 and SEG_MOVETO for point 0.
     */
    public int getPathSegmentTypeFromPoint(int point) {
        int segment = -1;
        int ec = 0, es = 0;

        // Points are counted as coordinate pairs, so control points are valid indices.
        if (point < 0 || point >= _path.numCoords / 2)
            return segment;

        if (point == 0)
            return SEG_MOVETO;

        // es is the running start and ec the pair count of the current segment, tested as the
        // inclusive range es..es+ec. Example: for [MOVE, LINE, QUAD], point 1 matches the line
        // (0..1), and point 2 misses it, so es becomes 1 and the quad's range 1..3 matches.
        for (int i = 1; i < _path.numTypes; i++) {
            switch (_path.pointTypes[i]) {
                case SEG_MOVETO:
                    ec = 1;
                    segment = LxPathElement.SEG_MOVETO;
                    break;
                case SEG_LINETO:

                    ec = 1;
                    segment = LxPathElement.SEG_LINETO;
                    break;
                case SEG_QUADTO:
                    ec = 2;
                    segment = LxPathElement.SEG_QUADTO;
                    break;
                case SEG_CUBICTO:
                    ec = 3;
                    segment = LxPathElement.SEG_CUBICTO;
                    break;
            }

            // A SEG_CLOSE entry matches no case above, so it keeps the previous segment's type and
            // count.
            if (point >= es  && point <= es + ec )  {
                return segment;

            }

            es += ec;

        }

        return segment;

    }

        /**
         * Returns just the Shape of each ShapeData, in the same order.
         */
        public Shape[] getShape() {
            LxVectorial.ShapeData[] shapeData = getShapeData();

            Shape[] shapes = new Shape[shapeData.length];
            for (int i=0; i<shapeData.length; i++)
                shapes[i]=shapeData[i].shape;
            return shapes;
        }



        /**
         * Appends a line to the point, or starts the path there when it is empty.
         */
        public void addPath(double xl, double yl) {
            addPath(xl,yl,false);
        }


        /**
         * add a path to the loux element
         * @param xl
         * @param yl
         * @param moveTo
         */
        public void addPath(double xl, double yl, boolean moveTo) {

            // The first point sets the cached center and is stored as (0,0). Later points are
            // stored relative to that center, and then the path is recentered.
            float x,y;

            // Opening first drops a trailing SEG_CLOSE so the new segment goes before it;
            // reclosing afterwards puts it back at the end. Example: [MOVE, LINE, CLOSE] plus a
            // point becomes [MOVE, LINE, LINE, CLOSE]. The undo flag is false, so no CloseEdit is
            // recorded.
            boolean cc = _closed;
            _setClosed(false, false, false);

            // On an empty path the moveTo flag has no effect, because the first entry is always a
            // move.
            if (_path.numTypes == 0) {
                _cx = xl;
                _cy = yl;
                x = 0;
                y = 0;
                _needRoom(1, 2, false);
                _path.pointTypes[_path.numTypes++] = SEG_MOVETO;
                _path.pointCoords[_path.numCoords++] = (float) (x);
                _path.pointCoords[_path.numCoords++] = (float) (y);
                // A 2 by 2 box around the point gives the element nonzero width and height before
                // any second point exists.
                setBounds(new Rectangle2D.Double(_cx-1,_cy-1,2,2));
            }
            else {
                _needRoom(1, 2, false);

                // Appends a move instead of a line when moveTo is set, which starts a new subpath.
                if (!moveTo)
                    _path.pointTypes[_path.numTypes++] = SEG_LINETO;
                else
                    _path.pointTypes[_path.numTypes++] = SEG_MOVETO;

                // Offsets are taken against the cached _cx/_cy, which the first point or the last
                // resetToCenter left in place.
                _path.pointCoords[_path.numCoords++] = (float) (xl - _cx);
                _path.pointCoords[_path.numCoords++] = (float) (yl - _cy);

                resetToCenter(true);

            }

            // Restores the closed state saved above.
            _setClosed(cc, false, false);

            // Handles are rebuilt only when they are currently shown, so they stay one per point.
            if (_handles2!=null) {
                createHandles();
            }

            int idx = (_path.numCoords-1)/2;

            // Skipped while a replace method has turned _doPathUpdated off.
            if (_doPathUpdated)
                pathUpdated();

        }

        /**
         * add a path to the loux element
         * @param x2
         * @param y2
         * @param x3
         * @param y3
         */
        public void addPath(double x2, double y2, double x3, double y3) {

            // Opens the path around the append, the same way as the line overload.
            boolean cc = _closed;
            _setClosed(false, false, false);

            // On an empty path only (x2,y2) is used, as the starting move; the control and end
            // points are dropped.
            if (_path.numTypes == 0) {
                _cx = x2;
                _cy = y2;
                _needRoom(1, 4, false);
                _path.pointTypes[_path.numTypes++] = SEG_MOVETO;
                _path.pointCoords[_path.numCoords++] = (float) (0);
                _path.pointCoords[_path.numCoords++] = (float) (0);
                setBounds(new Rectangle2D.Double(_cx-1,_cy-1,2,2));
            }
            else {
                // Stores the control point, then the end point, both center-relative.
                _needRoom(1, 4, false);
                _path.pointTypes[_path.numTypes++] = SEG_QUADTO;

                _path.pointCoords[_path.numCoords++] = (float) (x2 - _cx);
                _path.pointCoords[_path.numCoords++] = (float) (y2 - _cy);
                _path.pointCoords[_path.numCoords++] = (float) (x3 - _cx);
                _path.pointCoords[_path.numCoords++] = (float) (y3 - _cy);

                resetToCenter(true);

            }

            _setClosed(cc, false, false);

            if (_handles2!=null) {
                createHandles();
            }

            int idx = (_path.numCoords-3)/2;

            if (_doPathUpdated)
                pathUpdated();

        }

        /**
         * Appends a cubic Bezier through controls (x2,y2), (x3,y3) to end (x4,y4). On an empty
         * path only (x2,y2) is used, as the starting move.
         */
        public void addPath(double x2, double y2, double x3, double y3, double x4, double y4) {

            boolean cc = _closed;
            _setClosed(false, false, false);

            // The other four arguments are dropped in this branch, and only 2 of the 6 reserved
            // floats are used.
            if (_path.numTypes == 0) {
                _cx = x2;
                _cy = y2;
                _needRoom(1, 6, false);
                _path.pointTypes[_path.numTypes++] = SEG_MOVETO;
                _path.pointCoords[_path.numCoords++] = (float) (0);
                _path.pointCoords[_path.numCoords++] = (float) (0);
                setBounds(new Rectangle2D.Double(_cx-1,_cy-1,2,2));

            }
            else {
                _needRoom(1, 6, false);
                _path.pointTypes[_path.numTypes++] = SEG_CUBICTO;
                 _path.pointCoords[_path.numCoords++] = (float) (x2 - _cx);
                _path.pointCoords[_path.numCoords++] = (float) (y2 - _cy);
                _path.pointCoords[_path.numCoords++] = (float) (x3 - _cx);
                _path.pointCoords[_path.numCoords++] = (float) (y3 - _cy);
                _path.pointCoords[_path.numCoords++] = (float) (x4 - _cx);
                _path.pointCoords[_path.numCoords++] = (float) (y4 - _cy);

                resetToCenter(true);

            }

            _setClosed(cc, false, false);

            if (_handles2!=null) {
                createHandles();
            }

            int idx = (_path.numCoords-5)/2;

            if (_doPathUpdated)
                pathUpdated();

        }






    /**
     * Creates a crosshair handle at the normalized point, stores it at index in _handles2, and
     * adds it without undo. The array must already hold more than index entries, which
     * createHandles ensures.
     */
    protected LxHandle createHandle( Point2D point, int filledcode, final int index) {
        final LxPathElement element = this;

        // The point is in width- and height-normalized coordinates, not path units.
        LxHandle h = new LxHandle(point);

        // One listener serves all handles; it finds which point is dragged by looking up the
        // pressed handle.
        if (_handles2_lstnr==null) {
            _handles2_lstnr = new LxHandleAdapter() {
                Point2D old;
                int indexPtUndo;

                public void handlePressed(LxHandleEvent evt) {

                    // Finds the pressed handle by identity, so the undo index and the point being
                    // edited match the handle's slot.
                    for (int n=0; n<_handles2.length; n++) {
                        if (_handles2[n] ==  evt.getHandle()) {
                            old = getPathPoint(n);
                            indexPtUndo = n;
                            break;
                        }
                    }

                }

                public void handleReleased(LxHandleEvent evt) {

                    // Records the point's absolute position from before the drag, so undo puts it
                    // back through replacePath.
                    addUndoEdit(new ReplaceEdit(element, old, indexPtUndo));

                }


                public void handleDragged(LxHandleEvent evt) {

                // Ghost elements ignore drags.
                if (LxPathElement.this.isGhost()) return;

                Rectangle2D old = getStrokedBounds2D();

                double w = LxPathElement.this.getWidth();
                double h = LxPathElement.this.getHeight();

                // avoid division by zero
              if (w == 0.0) w = 1.0;
              if (h == 0.0) h = 1.0;

	            LxHandle c = evt.getHandle();

                BasePath base = _path;
                float[] co = base.pointCoords;

                // The drag delta is added straight to the center-relative coordinates, without
                // scaling by the handle normalization.
                co[indexPtUndo * 2] += (evt.getDeltaX());
                co[indexPtUndo * 2 + 1] += (evt.getDeltaY());

                // Moves the handle to the point's new normalized position, dividing by width and
                // height as createHandles does.
                c.setCenter(_path.pointCoords[indexPtUndo * 2]/w, _path.pointCoords[indexPtUndo * 2 + 1]/h);

                 // Recentering keeps the origin at the bounds midpoint, which also repositions the
                 // other handles.
                 resetToCenter(true);

                pathUpdated();

                fireComponentMorphed(old);

            }
            };

        }

        // The slot is overwritten, so a rebuild with the same point count reuses the array.
        _handles2[index] = h;
        h.setFlyoverCursor( Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        h.addHandleListener(_handles2_lstnr);
        // Code 0 gives a filled end-point handle, and any other code gives a hollow control-point
        // handle.
        h.setFilled(filledcode == 0);

        // addUndoAble false
        _addHandle(h, false );

        return h;
    }


    /******************************************************************************/
    /*                            EDITION  PUBLIC METHODS                         */
    /******************************************************************************/
    private static final class FlipEdit extends LooxCollapsableEdit {
        /**
         * Resource key for the undo label, with "flip path" as the fallback.
         */
        private static final String FLIP_UNDO = "flip-pathUndo";


        /**
         * Holds no data besides the host, because a flip is its own inverse.
         */
        public FlipEdit(LxPathElement host) {
            super(host, Resources.get(FLIP_UNDO, "flip path"));
        }

        /**
         * Nothing to merge, since the edit holds no values.
         */
        void _setValue(LooxCollapsableEdit e) {
        }

        /**
         * Undo and redo both replay flip, because flipping twice restores the points; the replay
         * runs between startUndoEdit and cancelUndoEdit.
         */
        void _undoEdit(boolean redo) {
            LxPathElement host = (LxPathElement) _getHost();

            host.startUndoEdit("throw me away!");

            host.flip();

            host.cancelUndoEdit();
        }
    }


    /**
     * Mirrors the path top to bottom around its center by negating every relative y. Example:
     * (3,4) becomes (3,-4). Control points are flipped too, so curves keep their shape.
     */
    public void flip() {

        // The undo edit is added before the points change.
        addUndoEdit(new FlipEdit(this));

        Rectangle2D old = getStrokedBounds2D();
        int npoints = 2 * getPathPointCount();

        // Covers every coordinate pair, including points after an interior close.
        for (int i = 0; i < npoints; i += 2) {
            _path.pointCoords[i + 1] = -_path.pointCoords[i + 1];
        }

        resetToCenter(true);

        fireComponentMorphed(old);


    }



    /**
     * Returns absolute x,y pairs for every stored point, control points included, and refreshes
     * the cached center first.
     */
    public double[] getPath() {
        int cnt = getPathPointCount();
        double[] xy = new double[2 * cnt];
        // The cached center is refreshed because the relative coordinates are only meaningful
        // against the current element center.
        _cx = getCenterX();
        _cy = getCenterY();

        for (int i = 0; i < cnt; i++) {
            xy[i*2] = (_path.pointCoords[i*2] + _cx);
            xy[i*2+1] = (_path.pointCoords[i*2 + 1] + _cy);

        }

        return xy;
    }

    /**
     * Returns the absolute position of one point index, with control points counted as points.
     */
    public Point2D getPathPoint(int n) {
        // Shifting by one turns a point index into its x offset. Example: point 3 reads floats 6
        // and 7.
        n <<= 1;
        return new Point2DDouble(_path.pointCoords[n] + getCenterX(),
                               _path.pointCoords[n + 1] + getCenterY());

    }

    /**
     * Counts coordinate pairs, so a quad adds 2 and a close adds 0. Example: [MOVE, QUAD, CLOSE]
     * has 3 points and 3 segments.
     */
    public int getPathPointCount() {
        return _path.numCoords/2;
    }


        /**
         * get path points coordinates of current loox element
         * @return a Point2D array
         */
        public Point2D[] getPathPoints() {
            // Same absolute positions as getPath, returned as new Point2D objects.
            int npoints = getPathPointCount();
            Point2D[] points = new Point2D[npoints];
            double x, y;
            _cx = getCenterX();
            _cy = getCenterY();

            for (int i=0; i<npoints; i++) {
               x = _path.pointCoords[i*2] + _cx;
               y = _path.pointCoords[i*2 + 1] + _cy;

                points[i] = new Point2D.Double(x, y);
            }

            return points;
        }

        /**
         * Returns null for any start index.
         */
        protected Point2D[] getPathPoints(int startAt) {
            return null;
    }


        /**
         * Inserts a line segment at the given segment position.
         */
        public void insertPath(double x, double y, int after ) {
            insertPath(x,y,after,false);
        }

        // insert avant l'indice d'insert passé
        public void insertPath(double x, double y, int after, boolean moveTo) {

            // The insert positions below are segment indices, while n is a float offset into the
            // coordinates.
            float xy[];

            int additional = 2;
            int n = 0;
            int pos = after;

            // On an empty path a starting move at absolute (0,0) is added first, so the inserted
            // point becomes the second point.
            if (_path.numCoords == 0) {
                addPath(0,0);
                addPath(x,y);
                return;
            } else {
                // pos is clamped to 1..numTypes so the initial move stays first.
                if (pos <= 0) {
                    pos = 1;
                }
                else if (pos > _path.numTypes) {
                    pos = _path.numTypes;
                }
                // Inserting at the end of a closed path goes before the trailing SEG_CLOSE.
                // Example: [MOVE, LINE, CLOSE] with after 5 clamps to 3, then becomes 2, so the
                // new line lands before the close.
                if (pos == _path.numTypes && _path.pointTypes[pos-1] == SEG_CLOSE) {
                    pos--;
                }
            }

            // n is the coordinate offset where segment pos starts, the sum of the floats of
            // earlier segments.
            for (int i=0; i<pos; i++) {
                switch (_path.pointTypes[i]) {
                    case SEG_MOVETO:
                    case SEG_LINETO:
                        n += 2;
                        break;
                    case SEG_QUADTO:
                        n += 4;
                        break;
                    case SEG_CUBICTO:
                        n += 6;
                        break;
                }
            }

            // The new coordinate array is sized exactly, so any spare capacity is dropped;
            // _needRoom grows it again on the next append.
            xy = new float[_path.numCoords + additional];

            int k = 0;
            for (int i=0; i<n; i++) {
                xy[k++] = (float) (_path.pointCoords[i]);
            }

            // The new point is converted to center-relative coordinates against the current
            // element center.
            xy[k++] = (float) (x-getCenterX());
            xy[k++] = (float) (y-getCenterY());

            for (int i=n; i<_path.numCoords; i++)
                xy[k++] = (float) (_path.pointCoords[i]);

            _path.pointCoords = null;
            _path.pointCoords = xy;
            _path.numCoords = k;

            if (pos == 0)
               pos = 1;

            int k2 = 0;

            // Room for exactly one more type.
            byte ptsType2[] = new byte[_path.numTypes+1];
            for (int i=0; i<pos; i++)
                ptsType2[k2++] = (byte) (_path.pointTypes[i]);

                // A move instead of a line starts a new subpath at the point.
                if (!moveTo)
                    ptsType2[k2++] = SEG_LINETO;
                else
                    ptsType2[k2++] = SEG_MOVETO;

            for (int i=pos; i<_path.numTypes; i++)
                ptsType2[k2++] = (byte) (_path.pointTypes[i]);

           _path.pointTypes = null;
           _path.pointTypes = ptsType2;
           _path.numTypes = k2;

            // Handles are rebuilt for the new point count before recentering repositions them.
            if (_handles2!=null) {
                createHandles();
            }

            resetToCenter(true);

            if (_doPathUpdated)
                pathUpdated();


          }





        /**
         * Inserts a quad with control (x2,y2) and end (x3,y3) at segment position after, with the
         * same clamping as the line version; on an empty path it adds a start at (0,0) and appends
         * instead.
         */
        public void insertPath(double x2, double y2, double x3, double y3, int after) {

            float xy[];

            int additional = 4;
            int n = 0;
            int pos = after;

            // With no coordinates, the start at (0,0) is added first so addPath does not take the
            // quad's control point as the start.
            if (_path.numCoords == 0) {
                addPath(0,0);
                addPath(x2,y2,x3,y3);
                return;
            } else {
                if (pos <= 0) {
                    pos = 1;
                }
                else if (pos > _path.numTypes) {
                    pos = _path.numTypes;
                }
                if (pos == _path.numTypes && _path.pointTypes[pos-1] == SEG_CLOSE) {
                    pos--;
                }
            }

            for (int i=0; i<pos; i++) {
                switch (_path.pointTypes[i]) {
                    case SEG_MOVETO:
                    case SEG_LINETO:
                        n += 2;
                        break;
                    case SEG_QUADTO:
                        n += 4;
                        break;
                    case SEG_CUBICTO:
                        n += 6;
                        break;
                }
            }

            xy = new float[_path.numCoords + additional];

            int k = 0;
            for (int i=0; i<n; i++) {
                xy[k++] = (float) (_path.pointCoords[i]);
            }

            xy[k++] = (float) (x2-getCenterX());
            xy[k++] = (float) (y2-getCenterY());

            xy[k++] = (float) (x3-getCenterX());
            xy[k++] = (float) (y3-getCenterY());

            for (int i=n; i<_path.numCoords; i++)
                xy[k++] = (float) (_path.pointCoords[i]);

            _path.pointCoords = null;
            _path.pointCoords = xy;
            _path.numCoords = k;

            if (pos == 0)
               pos = 1;

            int k2 = 0;

            byte ptsType2[] = new byte[_path.numTypes+1];
            for (int i=0; i<pos; i++)
                ptsType2[k2++] = (byte) (_path.pointTypes[i]);

            // The quad type goes at the same index where its four floats were spliced in.
            ptsType2[k2++] = LxPathElement.SEG_QUADTO;

            for (int i=pos; i<_path.numTypes; i++)
                ptsType2[k2++] = (byte) (_path.pointTypes[i]);

           _path.pointTypes = null;
           _path.pointTypes = ptsType2;
           _path.numTypes = k2;

            if (_handles2!=null) {
                createHandles();
            }

            resetToCenter(true);

            if (_doPathUpdated)
                pathUpdated();

          }
          /**
           * Inserts a cubic with controls (x2,y2), (x3,y3) and end (x4,y4) at segment position
           * after, following the same clamping and empty-path rules as the other inserts.
           */
          public void insertPath(double x2, double y2, double x3, double y3, double x4, double y4, int after) {

        float xy[];

        int additional = 6;
        int n = 0;
        int pos = after;

        // The empty case adds a start at (0,0) before appending, as the other inserts do.
        if (_path.numCoords == 0) {
            addPath(0,0);
            addPath(x2,y2,x3,y3,x4,y4);
            return;
        } else {
            if (pos <= 0) {
                pos = 1;
            }
            else if (pos > _path.numTypes) {
                pos = _path.numTypes;
            }
            if (pos == _path.numTypes && _path.pointTypes[pos-1] == SEG_CLOSE) {
                pos--;
            }
        }

        for (int i=0; i<pos; i++) {
            switch (_path.pointTypes[i]) {
                case SEG_MOVETO:
                case SEG_LINETO:
                    n += 2;
                    break;
                case SEG_QUADTO:
                    n += 4;
                    break;
                case SEG_CUBICTO:
                    n += 6;
                    break;
            }
        }

        xy = new float[_path.numCoords + additional];

        int k = 0;
        for (int i=0; i<n; i++) {
            xy[k++] = (float) (_path.pointCoords[i]);
        }

        xy[k++] = (float) (x2-getCenterX());
        xy[k++] = (float) (y2-getCenterY());

        xy[k++] = (float) (x3-getCenterX());
        xy[k++] = (float) (y3-getCenterY());

        xy[k++] = (float) (x4-getCenterX());
        xy[k++] = (float) (y4-getCenterY());

        for (int i=n; i<_path.numCoords; i++)
            xy[k++] = (float) (_path.pointCoords[i]);

        _path.pointCoords = null;
        _path.pointCoords = xy;
        _path.numCoords = k;

        if (pos == 0)
           pos = 1;

        int k2 = 0;

        byte ptsType2[] = new byte[_path.numTypes+1];
        for (int i=0; i<pos; i++)
            ptsType2[k2++] = (byte) (_path.pointTypes[i]);

        ptsType2[k2++] = LxPathElement.SEG_CUBICTO;

        for (int i=pos; i<_path.numTypes; i++)
            ptsType2[k2++] = (byte) (_path.pointTypes[i]);

       _path.pointTypes = null;
       _path.pointTypes = ptsType2;
       _path.numTypes = k2;

        if (_handles2!=null) {
            createHandles();
        }

        resetToCenter(true);

        if (_doPathUpdated)
            pathUpdated();

      }





    /**
     * Undo edit for mirror; mirror is its own inverse, so undo and redo both replay it.
     */
    private static final class MirrorEdit extends LooxCollapsableEdit {
        private static final String MIRROR_UNDO = "mirror-pathUndo";

        public MirrorEdit(LxPathElement host) {
            super(host, Resources.get(MIRROR_UNDO, "mirror path"));
        }

        void _setValue(LooxCollapsableEdit e) {
        }

        void _undoEdit(boolean redo) {
            LxPathElement host = (LxPathElement) _getHost();

            host.startUndoEdit("throw me away!");

            host.mirror();

            host.cancelUndoEdit();
        }
    }


    /**
     * Mirrors left to right around the center by negating every relative x, then recenters.
     * Example: (3,4) becomes (-3,4).
     */
    public void mirror() {

        addUndoEdit(new MirrorEdit(this));

        Rectangle2D old = getStrokedBounds2D();
        int npoints = 2 * getPathPointCount();

        for (int i = 0; i < npoints; i += 2) {
            // Control points are negated too, so curve shapes are mirrored exactly.
            _path.pointCoords[i] = -_path.pointCoords[i];
        }

        resetToCenter(true);

        fireComponentMorphed(old);

    }



    /**
     * Empties the path, deselects the element and removes every handle, leaving _closed unchanged;
     * an empty path returns at once.
     */
    public void removeAllPathPoints() {

        // Returning here keeps _allPointsRemoved false when there was nothing to remove.
        if (_path.numTypes==0 && _path.numCoords==0) return;

        _allPointsRemoved = true;

       // Minimal arrays that _needRoom enlarges on the next append.
       _path.pointTypes = new byte[2];
       _path.pointCoords = new float[4];
       _path.numTypes = 0;
       _path.numCoords = 0;

       // The element is deselected before its handles are removed.
       setSelected(false);

       // Removes every handle getHandles returns, then clears both handle arrays so createHandles
       // starts fresh.
       if (_handles2!=null) {
               LxHandle[] hdls = getHandles();
            for (int i=0; i<hdls.length; i++) {
                removeHandle(hdls[i]);
             }
           _handles2 = null;
           _handles=null;
       }

    }


    /**
     * Has an empty body in this class.
     */
    protected void removePathPoint(int point) {
    }

    /**
     * Removes one segment by segment index, together with its 0, 2, 4 or 6 floats. An index at or
     * past the segment count is ignored.
     */
    public void removePath(int point) {

        int n = 0;

        // The check uses the type count, so a trailing SEG_CLOSE can be removed, which removes no
        // coordinates.
        if (point >= _path.numTypes) return;

        // n is how many floats the removed segment owns.
        switch (_path.pointTypes[point]) {
            case SEG_MOVETO:
            case SEG_LINETO:
                n = 2;
                break;
            case SEG_QUADTO:
                n = 4;
                break;
            case SEG_CUBICTO:
                n = 6;
                break;
        }

        // m is where those floats start. Example: [MOVE, QUAD, LINE] removing segment 1 gives m=2,
        // n=4, so floats 6 and 7 move down to 2 and 3.
        int m = 0;
        for (int i=0; i<point; i++) {
            switch (_path.pointTypes[i]) {
                case SEG_MOVETO:
                case SEG_LINETO:
                    m += 2;
                    break;
                case SEG_QUADTO:
                    m += 4;
                    break;
                case SEG_CUBICTO:
                    m += 6;
                    break;
            }
        }

        // Shifts the later types down by one, leaving the last slot as spare capacity.
        for (int i=point; i<_path.numTypes-1; i++)
            _path.pointTypes[i] = _path.pointTypes[i+1];

        // Shifts the later coordinates down by n.
        for (int i=m+n; i<_path.numCoords; i++)
            _path.pointCoords[i-n] = _path.pointCoords[i];

        _path.numTypes--;
        _path.numCoords -= n;

        if (_handles2!=null) {
            createHandles();
        }

        resetToCenter(true);

        if (_doPathUpdated)
            pathUpdated();


    }

    /**
     * Moves one point, counted as a coordinate pair, to the absolute position (newX,newY) and
     * recenters. Handles are not rebuilt; recentering moves the existing ones.
     */
    public void replacePath(double newX, double newY, int pointnum) {

        if (_path.numTypes == 0 || _path.numCoords == 0)
            return; // error

        if (pointnum < _path.numCoords) {
            int idx = pointnum * 2;
            // The new position is stored relative to the current element center.
            _path.pointCoords[idx] = (float) (newX-getCenterX());
            _path.pointCoords[idx + 1] = (float) (newY - getCenterY());
            resetToCenter(true);
            pathUpdated();

        }

    }

    /**
     * Turns segment pointnum into a line to (newX,newY) by removing it and inserting a line at the
     * same index. Index 0, the initial move, and indices past the end are refused.
     */
    public void replacePathWithLine(double newX, double newY, int pointnum) {

        if (_path.numTypes == 0 || _path.numCoords == 0)
            return; // error

        // Index 0 is refused so the path keeps its initial move.
        if (pointnum <= 0 || pointnum >= _path.numTypes)
            return; // error

        // Turned off so removePath and insertPath do not each fire pathUpdated; it fires once
        // below.
        _doPathUpdated = false;

        // insertPath clamps to the shortened type list, so replacing the last segment still
        // appends at the same position.
        removePath(pointnum);

        insertPath(newX, newY, pointnum);

        _doPathUpdated = true;

        if (_handles2!=null)
            createHandles();

        resetToCenter(true);

        pathUpdated();

    }


    /**
     * Same as replacePathWithLine but inserts a move, which starts a new subpath at the point.
     */
    public void replacePathWithMoveTo(double newX, double newY, int pointnum) {

        if (_path.numTypes == 0 || _path.numCoords == 0)
            return; // error

        if (pointnum <= 0 || pointnum >= _path.numTypes)
            return; // error

        _doPathUpdated = false;

        removePath(pointnum);

        insertPath(newX, newY, pointnum, true);

        _doPathUpdated = true;

        if (_handles2!=null)
            createHandles();

        resetToCenter(true);

        pathUpdated();

    }


    /**
     * Replaces segment pointnum with a quad through control (x1,y1) to (x2,y2), with the same
     * index limits and a single pathUpdated.
     */
    public void replacePath(double x1, double y1, double x2, double y2, int pointnum) {

        if (_path.numTypes == 0 || _path.numCoords == 0)
            return; // error

        if (pointnum <= 0 || pointnum >= _path.numTypes)
            return; // error

        _doPathUpdated = false;
        removePath(pointnum);
        insertPath(x1,y1,x2,y2,pointnum);
        _doPathUpdated = true;

        if (_handles2!=null)
            createHandles();


        resetToCenter(true);

        pathUpdated();
    }

    /**
     * Replaces segment pointnum with a cubic through controls (x1,y1), (x2,y2) to (x3,y3), with
     * the same index limits and a single pathUpdated.
     */
    public void replacePath(double x1, double y1, double x2, double y2, double x3, double y3, int pointnum) {

        if (_path.numTypes == 0 || _path.numCoords == 0)
            return; // error

        if (pointnum <= 0 || pointnum >= _path.numTypes)
            return; // error

        _doPathUpdated = false;
        removePath(pointnum);
        insertPath(x1,y1,x2,y2,x3,y3,pointnum);
        _doPathUpdated = true;

        if (_handles2!=null)
            createHandles();
        resetToCenter(true);

        pathUpdated();
    }

    /**
     * Changes the closed state and records a CloseEdit when undo is on; repaint controls whether a
     * morph event is fired.
     */
    void setClosed(boolean closed, boolean repaint) {
        _setClosed(closed, repaint, true);
    }

    /**
     * Adds or removes the trailing SEG_CLOSE to match closed. Closing a path with no segments
     * throws IllegalPathStateException from _needRoom before _closed changes.
     */
    void _setClosed(boolean closed, boolean repaint, boolean undo) {

        // No-op when the state already matches, which is why callers that rebuild the types first
        // force _closed to the opposite value.
        if (closed == _closed) return;

        boolean oldClosed = _closed;

        java.awt.geom.Rectangle2D old = null;

        if (repaint)
            old = getStrokedBounds2D();

        // Closing adds a close only if the path does not already end with one, so repeated calls
        // never add two.
        if (closed) {
            if (_path.numTypes==0 || _path.pointTypes[_path.numTypes-1] != SEG_CLOSE) {
                _needRoom(1, 0, true);
                _path.pointTypes[_path.numTypes++] = SEG_CLOSE;
            }
        }
        else {
            // Opening drops a trailing close by shrinking the count, leaving the array length
            // unchanged.
            int last = _path.numTypes-1;
            if (_path.numTypes>0 && _path.pointTypes[last] == SEG_CLOSE ) {
                _path.numTypes--;
            }
        }

        _closed = closed;

        // The undo flag lets internal helpers such as addPath open and reclose without adding undo
        // entries.
        if (undo && _undoOn()) {
            addUndoEdit(new CloseEdit(this, oldClosed));
        }

        if (repaint)
            fireComponentMorphed(old);

        // Keeps the toggle action showing "open" whenever the path is not closed.
        _setActionState(OPEN_ACTION, !_closed);

    }

    /**
     * Toggle action whose state is true when the host path is open; triggering it flips the closed
     * state through the public setClosed.
     */
    static final class OpenCloseAction extends LxAbstractToggleAction implements Serializable  {
        private final LxPathElement _host;

        OpenCloseAction(LxPathElement host) {
            super(OPEN_ACTION,
                  "Open",
                  "Disconnect first point from last"
                  , null
                  ,
                  "Open",
                  "Connect first point to last"
                  ,
                  null, false, true);

            _host = host;
            // The initial state reflects whether the host is open when the action is created.
            setState(! host.isClosed());

        }

        /**
         * Goes through the public setter, so the change is repainted and can be undone.
         */
        public void processAction(ActionEvent evt) {
            _host.setClosed(! _host.isClosed());
        }
    }

    /**
     * Public setter that repaints and records undo.
     */
    public void setClosed(boolean closed) {
        _setClosed(closed, true, true);
    }

    /**
     * Undo edit for the closed state, built with the state from before the change.
     */
    private static final class CloseEdit extends LooxUndoableEdit {
        private static final String CLOSE_UNDO = "close-pathUndo";

        public CloseEdit(LxPathElement host, boolean oldState) {
            super(host, Resources.get(CLOSE_UNDO, "close path"), oldState);
        }

        /**
         * Applies the state it is handed with repaint on and undo off, so restoring does not
         * record another CloseEdit.
         */
        void _undoEdit(boolean prevState) {
            ((LxPathElement) _getHost())._setClosed(prevState, true, false);
        }

    }



    /**
     * Replaces the path with a polyline through absolute x,y pairs: a move to the first pair and
     * lines to the rest, centered on their bounding box, keeping the previous closed state. An odd
     * trailing value is ignored. Example: [0,0, 10,0, 10,4] gives center (5,2) and relative points
     * (-5,-2), (5,-2), (5,2).
     */
    public void setPath(double[] Coord) {
        // Integer division drops a trailing odd value.
        int co = Coord.length / 2;

        Rectangle2D old = getStrokedBounds2D();

        boolean cc = _closed;
        // Forced false so setClosed(cc) below can append the SEG_CLOSE again.
        _closed = false;

        _cx = 0;
        _cy = 0;


        // One spare type slot leaves room for the SEG_CLOSE that closing appends.
        _path.pointTypes = new byte[co + 1];
        _path.pointCoords = new float[2*co];

        _path.numTypes = co;
        _path.numCoords = 2*co;

        double mx, my, mn, mn2;
        double[] xy = Coord;
        // An empty array returns here, leaving an empty path with _closed false.
        if (co == 0) return;

            mx = mn = xy[0];
            my = mn2 = xy[1];

            for (int i2 = 0; i2 < 2*co; i2 += 2) {
                double x = xy[i2], y = xy[i2 + 1];
                mn = ( (x < mn) ? x : mn);
                mn2 = ( (y < mn2) ? y : mn2);
                mx = ( (x > mx) ? x : mx);
                my = ( (y > my) ? y : my);
            }

            double mx2 = (mn + mx) / 2.0;
            double my2 = (mn2 + my) / 2.0;

            _cx = mx2;
            _cy = my2;
            int total = 2*co;

            for (int in = 0, out=0; in < total; ) {
                _path.pointTypes[out] = (byte) (SEG_LINETO);
                // The left in++ runs before the right side is evaluated, so xy[in-1] reads the
                // same index being written.
                _path.pointCoords[in++] = (float) (xy[in-1] - mx2);
                _path.pointCoords[in++] = (float) (xy[in-1] - my2);
                out++;
            }

            // The first point is forced to a move, so the polyline starts there instead of joining
            // an earlier point.
            _path.pointTypes[0] = (byte) (SEG_MOVETO);
            xy = null;
            // Uses the undo-recording setter without repaint.
            setClosed(cc, false);

             setBounds(new Rectangle2D.Double(mn,mn2,mx-mn,my-mn2));

             if (_handles2!=null) {
                  createHandles();
             }

             resetToCenter(true);

             pathUpdated();

    }

    /**
     * Replaces the type array with the caller's array itself, so later changes to that array
     * change the path. The coordinates are not touched, so the types must describe exactly the
     * floats already stored.
     */
    public void setPathSegmentTypes(byte[] data) {
        _path.pointTypes = null;
        _path.pointTypes = data;
        _path.numTypes = data.length;
    }

    /**
     * Hook called after path edits; it is skipped while _doPathUpdated is false and has an empty
     * body in this class.
     */
    public void pathUpdated() {
    }

    // Undo Performer methods


    static final class ReplaceMultiEdit extends LooxCollapsableEdit {
        /**
         * Resource key for the undo label of a multi-point drag.
         */
        private static final String REPLACE_UNDO = "move-pointsUndo";
        /**
         * Absolute positions, parallel to _indexes, that the next undo or redo puts back.
         */
        private Point2D _pts[];
        private int _indexes[];

        public ReplaceMultiEdit(LxPathElement host, Point2D pts[], int[] indexes) {
            super(host, Resources.get(REPLACE_UNDO, "drag points"));
            _pts = pts;
            _indexes = indexes;
        }

        /**
         * Merging takes the other edit's positions and indexes.
         */
        void _setValue(LooxCollapsableEdit e) {
            ReplaceMultiEdit that = (ReplaceMultiEdit)  e;
            _pts = that._pts;
            _indexes = that._indexes;
        }

        /**
         * Swaps positions: reads the current absolute positions, writes the stored ones back as
         * relative coordinates, then keeps the read ones so the next call reverses this one.
         */
        void _undoEdit(boolean redo) {
            LxPathElement host = (LxPathElement) _getHost();
            Point2D pts[] = new Point2D[_pts.length];

            host.startUndoEdit("throw me away!");

            // All points are written before the single recenter, so each point is converted
            // against the same center.
            for (int i=0; i<_pts.length; i++) {
                pts[i] = host.getPathPoint(_indexes[i]);
                host._path.pointCoords[_indexes[i]*2] = (float) (_pts[i].getX() - host.getCenterX());
                host._path.pointCoords[_indexes[i]*2+1] = (float) (_pts[i].getY() - host.getCenterY());
            }

            host.resetToCenter(true);
            host.pathUpdated();

            host.cancelUndoEdit();

            // Kept for the next call, so one edit serves both undo and redo.
            _pts = pts;

        }

        /**
         * Only a ReplaceMultiEdit that moves the same point indices, in the same order, can
         * replace this one.
         */
        public boolean isReplacable(UndoableEdit anEdit) {
            boolean ok = true;

            ok &= super.isReplacable(anEdit);
            ok &= anEdit instanceof ReplaceMultiEdit &&
                  ((ReplaceMultiEdit) anEdit)._indexes.length == _indexes.length;

            for (int i=0; i<_indexes.length && ok; i++) {
                ok &= _indexes[i] == ((ReplaceMultiEdit) anEdit)._indexes[i];
            }

            return ok;
        }
    }




    /**
     * Undo edit for a single point moved by a handle drag, storing its absolute position and point
     * index.
     */
    private static final class ReplaceEdit extends LooxCollapsableEdit {
        private static final String REPLACE_UNDO = "move-pointUndo";
        private Point2D _pts;
        private int _index;

        public ReplaceEdit(LxPathElement host, Point2D pts, int index) {
            super(host, Resources.get(REPLACE_UNDO, "drag point"));
            _pts = pts;
            _index = index;
        }

        void _setValue(LooxCollapsableEdit e) {
            ReplaceEdit that = (ReplaceEdit)  e;
            _pts = that._pts;
            _index = that._index;
        }

        /**
         * Swaps the point between its current position and the stored one through replacePath.
         */
        void _undoEdit(boolean redo) {
            LxPathElement host = (LxPathElement) _getHost();
            Point2D pts =  host.getPathPoint(_index);
            host.startUndoEdit("throw me away!");
            host.replacePath(_pts.getX(), _pts.getY(), _index);
            host.cancelUndoEdit();
            // The position before the swap is kept, so calling again reverses it.
            _pts = pts;
        }

        /**
         * Only an edit for the same point index can replace this one.
         */
        public boolean isReplacable(UndoableEdit anEdit) {
            boolean ok = true;

            ok &= super.isReplacable(anEdit);
            ok &= anEdit instanceof ReplaceEdit &&
                  _index == ((ReplaceEdit) anEdit)._index;
            return ok;
        }
    }


    /**
     * Rotates every point, control points included, by rad around getRotationCenter, then
     * recenters. The undo edit is added after the change.
     */
    public void rotate(double rad) {
        AffineTransform at = new AffineTransform();

        // The average of the point positions, taken before any point moves.
        Point2D p = getRotationCenter();

        Rectangle2D old = getStrokedBounds2D();

        // The pivot is converted to center-relative space, where the coordinates live.
        at.rotate(rad, p.getX()-getCenterX(), p.getY()-getCenterY());

        // Transforms the float pairs in place; numCoords/2 is the number of pairs.
        at.transform(_path.pointCoords, 0, _path.pointCoords , 0, _path.numCoords /2);

        resetToCenter(true);

        // The edit stores the absolute pivot so undo rotates back around the same place.
        addUndoEdit(new RotateEdit(this, rad, p.getX(), p.getY()));

        fireComponentMorphed(old);

    }

    /**
     * Rotates by rad around the absolute point (cx,cy), adding the undo edit before the change.
     */
    public void rotate(double rad, double cx, double cy) {
        AffineTransform at = new AffineTransform();

        addUndoEdit(new RotateEdit(this, rad, cx, cy));

        Rectangle2D old = getStrokedBounds2D();

        at.rotate(rad, cx-getCenterX(), cy-getCenterY());

        at.transform( _path.pointCoords, 0, _path.pointCoords , 0, _path.numCoords / 2);

        resetToCenter(true);

        fireComponentMorphed(old);

    }


    /**
     * Returns the absolute average of all stored points, control points included. Example:
     * relative points (-5,-2), (5,-2), (5,2) average to (5/3, -2/3), which is then added to the
     * center.
     */
    public Point2D getRotationCenter() {
        int n  = 2*getPathPointCount();

        double centerX=0, centerY=0;

        for (int i=0; i<n; i+=2) {
            centerX += _path.pointCoords[i];
            centerY += _path.pointCoords[i+1];
        }

        // With no points this divides 0.0 by 0, which gives NaN.
        centerX /= (n/2);
        centerY /= (n/2);

        return new Point2D.Double(centerX+getCenterX(), centerY+getCenterY());
    }


    /**
     * Undo edit for a rotation, holding the angle and the absolute pivot.
     */
    private static final class RotateEdit extends LooxCollapsableEdit {
        private static final String ROTATE_UNDO = "rotate-pathUndo";
        private double _val;
        private double _cx;
        private double _cy;



        public RotateEdit(LxPathElement host, double val, double cx, double cy) {
            super(host, Resources.get(ROTATE_UNDO, "rotate path"));
            _val = val;
            _cx = cx;
            _cy = cy;
        }

        /**
         * Merging adds the angles, so a run of collapsed rotations is undone in one step.
         */
        void _setValue(LooxCollapsableEdit e) {
            RotateEdit that = (RotateEdit)  e;
            _val = _val + that._val;
         }


        void _undoEdit(boolean redo) {
            LxPathElement host = (LxPathElement) _getHost();

            host.startUndoEdit("throw me away!");

            // The negated angle is kept, so the next call (redo) turns the opposite way again.
            _val = -1.0*_val; // angle to subtract
            host.rotate(_val, _cx, _cy);

            host.cancelUndoEdit();

        }

    }


// Implementation de la class
    private void _needRoom(int newTypes, int newCoords, boolean needMove) {
        // When needMove is set, a path must already have a segment; only _setClosed passes true.
        if (needMove && (_path.numTypes==0)) {
            throw new IllegalPathStateException("missing initial moveto "+
                                                "in path definition");
        }

        // Coordinates grow by their current length, at most 40 floats and at least what is needed.
        // Example: a full 100-float array needing 2 more becomes 140.
        int size = _path.pointCoords.length;

        // Arrays grow only when the new entries would overflow them.
        if (_path.numCoords+newCoords > size) {
            int grow = size;
            if (grow > 2 * LxPathElement.EXPAND_MAX) {
                grow = 2 * LxPathElement.EXPAND_MAX;
            }
            if (grow < newCoords) {
                grow = newCoords;
            }
            float[] tmp = new float[size+grow];
            System.arraycopy(_path.pointCoords, 0, tmp, 0, _path.numCoords);
            _path.pointCoords = tmp;
        }

        size = _path.pointTypes.length;

        // Types grow by their current length, capped at 20 and at least the number needed.
        if (_path.numTypes+newTypes > size) {
            int grow = size;
            if (grow > LxPathElement.EXPAND_MAX) {
                grow = LxPathElement.EXPAND_MAX;
            }
            if (grow < newTypes) {
                grow = newTypes;
            }
            byte[] tmp = new byte[size+grow];
            System.arraycopy(_path.pointTypes, 0, tmp, 0, _path.numTypes);
            _path.pointTypes = tmp;
        }

    }

    /**
     * Keeps every point's absolute position while moving the relative origin to the midpoint of
     * the point bounds, repositions shown handles, and sets the bounds when asked. Example: center
     * 0 with relative x values 0 and 10 gives midpoint 5; the values become -5 and 5 and _cx
     * becomes 5.
     */
    private void resetToCenter(boolean updateScaledHandlePos) {

        int n = _path.numCoords/2;
        int total = 2*n;

        // An empty path has no bounds to recenter on.
        if (n==0) return;

        // This call pairs with cancelUndoEdit at the end, around the bounds and morph changes.
        startUndoEdit("throw me away!");

        // Keep actual position
        _cx = getCenterX();
        // Absolute positions are cached center plus relative coordinates, so the center is read
        // before anything moves.
        _cy = getCenterY();

        // recompute the bounds of the points
        double mn, mn2, rmx, rmy;

        // Seeds the min and max with the first absolute point.
        rmx = mn = _cx + _path.pointCoords[0];
        rmy = mn2 = _cy+ _path.pointCoords[1];

        for (int i = 0; i < total; i += 2) {
                double x = _cx + _path.pointCoords[i];
                double y = _cy + _path.pointCoords[i+1];
                mn = ( (x < mn) ? x : mn);
                mn2 = ( (y < mn2) ? y : mn2);
                rmx = ( (x > rmx) ? x : rmx);
                rmy = ( (y > rmy) ? y : rmy);
        }

        // Midpoint of the absolute bounding box, which becomes the new center.
        double mx = (mn + rmx) / 2.0;
        double my = (mn2 + rmy) / 2.0;

        double tr, tr2;

        // Adding _cx - mx to each relative value keeps absolute positions: new absolute is mx + c
        // + _cx - mx. Equal values need no shift.
        if (mx > _cx) {
            tr = _cx - mx;

            for (int i = 0; i <total; i += 2) {
                _path.pointCoords[i] = (float) tr + _path.pointCoords[i];
            }

        }
        else if (mx < _cx) {
            tr = _cx- mx;

            for (int i = 0; i < total; i += 2) {
                _path.pointCoords[i] = (float) tr + _path.pointCoords[i];
            }
        }

        if (my > _cy) {
            tr2 = _cy - my;

            for (int i = 0; i < total; i += 2) {
                _path.pointCoords[i+1] = (float) tr2 + _path.pointCoords[i+1];
            }

        } else if (my < _cy) {
            tr2 =  _cy - my;

            for (int i = 0; i < total; i += 2) {
                _path.pointCoords[i+1] = (float) tr2 + _path.pointCoords[i+1];
            }
        }

        _cx = mx;
        _cy = my;

        // Handles are repositioned only when shown.
        if (_handles2!=null) {

            int k = _handles2.length;

            // The handles are normalized by the point bounds, with 1 replacing a zero extent.
            double afw = rmx - mn;
            double afh = rmy - mn2;

            if (afw == 0.0) {
                afw = 1.0;
            }

            if (afh == 0.0) {
                afh = 1.0;
            }

            for (int i=0; i<k; i++) {

                LxHandle h = _handles2[i];

                if (h == null ) continue;

                // Skips handles whose index lies beyond the coordinate array.
                if (i*2 > _path.pointCoords.length)
                    continue ;

                if (i*2+1 > _path.pointCoords.length)
                    continue ;

                float x2 =  _path.pointCoords[i*2];
                float y2 =  _path.pointCoords[i*2 + 1];

                // Sets the normalized center from the new relative coordinates.
                h.setCenter(x2/afw ,y2/afh);

            }

        }

        // The bounds become the absolute box of the points, which puts the element center at the
        // new midpoint.
        if (updateScaledHandlePos)
                setBounds(new Rectangle2D.Double(mn,mn2,rmx-mn,rmy-mn2));

        // Fires with the current stroked bounds.
        fireComponentMorphed(getStrokedBounds2D());

        cancelUndoEdit();

    }


    /**
     * Returns null for any width.
     */
    private Shape _getPath(int width) {

        return null;

    }

    /**
     * Clears the handle fields and registers a resize listener that rescales the path to the
     * element's new size.
     */
    private void _initObjectVariables() {
        _handles2 = null;
        _handles2_lstnr = null;

        // rescale the path points when the component is resized
        addComponentListener(new LxComponentAdapter() {
            // An empty path has nothing to scale.
            public void componentResized(LxComponentEvent evt) {
                if (LxPathElement.this.getPathPointCount() == 0) return;

                Rectangle2D old = LxPathElement.this.getStrokedBounds2D();
                RectangularShape b = LxPathElement.this._path.getBounds2D();

                // Scales only when the path bounds differ from the element size, so a resize
                // caused by resetToCenter setting matching bounds changes nothing.
                if (b.getWidth() != LxPathElement.this.getWidth()
                        || b.getHeight() != LxPathElement.this.getHeight()) {
                    double w = LxPathElement.this.getWidth() != 0.0 ? LxPathElement.this.getWidth() : 1.0;
                    double h = LxPathElement.this.getHeight() != 0.0 ? LxPathElement.this.getHeight() : 1.0;
                    // A zero path width or height makes the scale the element size itself.
                    // Example: path width 10 and element width 20 give sx = 2.
                    double sx = b.getWidth() != 0.0 ? w / b.getWidth() : w;
                    double sy = b.getHeight() != 0.0 ? h / b.getHeight() : h;

                    int n = 2 * LxPathElement.this.getPathPointCount();
                    float[] co = LxPathElement.this._path.pointCoords;
                    // Coordinates are relative to the center, so scaling them keeps the center in
                    // place. Example: x = 5 with sx = 2 becomes 10.
                    for (int i = 0; i < n; i += 2) {
                        co[i] = (float) (co[i] * sx);
                        co[i + 1] = (float) (co[i + 1] * sy);
                    }

                    LxPathElement.this.fireComponentMorphed(old);
                }
            }
        });
    }
}
