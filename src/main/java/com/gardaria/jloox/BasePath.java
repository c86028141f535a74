package com.gardaria.jloox;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A serializable general path in float precision, whose arrays are open to the elements that edit
 * it point by point. pointTypes holds one PathIterator.SEG_ code per segment and pointCoords the
 * coordinates they use (2 for a move or a line, 4 for a quad, 6 for a cubic, none for a close);
 * numTypes and numCoords mark the used part of the arrays, which may be longer.
 */
final class BasePath implements Shape, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final int INIT_TYPES = 10;

    /**
     * These arrays are public, and elements edit them in place. numCoords must stay equal to the
     * sum of the coordinate counts of the first numTypes codes, or the iterator reads the wrong
     * coordinates.
     */
    public byte[] pointTypes;
    public int numTypes;
    public float[] pointCoords;
    public int numCoords;

    private int _winding_rule = PathIterator.WIND_NON_ZERO;

    /**
     * Makes an empty path.
     */
    public BasePath() {
        pointTypes = new byte[INIT_TYPES];
        // Two coordinates per initial segment, enough for moves and lines.
        pointCoords = new float[2 * INIT_TYPES];
    }

    /**
     * Makes a path holding the segments and winding rule of a shape.
     */
    public BasePath(Shape shape) {
        this();

        PathIterator pi = shape.getPathIterator(null);
        float[] coords = new float[6];

        _winding_rule = pi.getWindingRule();
        for (; !pi.isDone(); pi.next()) {
            int type = pi.currentSegment(coords);

            // A close adds its type code and no coordinates.
            _append(type, coords, _getCoordCount(type));
        }
    }

    /**
     * Starts a new subpath at (x, y).
     */
    public void moveTo(float x, float y) {
        // _append copies only the count values given, so a fresh two-element array is enough here.
        _append(PathIterator.SEG_MOVETO, new float[] { x, y }, 2);
    }

    /**
     * Adds a line from the current point to (x, y).
     */
    public void lineTo(float x, float y) {
        _append(PathIterator.SEG_LINETO, new float[] { x, y }, 2);
    }

    /**
     * Empties the path, keeping its arrays.
     */
    public void reset() {
        // Old values stay in the arrays past numTypes and numCoords, but nothing ever reads them.
        numTypes = 0;
        numCoords = 0;
    }

    /**
     * Transforms every point of the path.
     */
    public void transform(AffineTransform at) {
        // Every coordinate pair is one point, whatever its segment, so all numCoords / 2 points
        // are transformed in place. For example, a move, a line and a quad hold 8 coordinates,
        // which are 4 points.
        at.transform(pointCoords, 0, pointCoords, 0, numCoords / 2);
    }

    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    /**
     * The box of all the points of the path, control points included; empty at (0, 0) for an
     * empty path.
     */
    public Rectangle2D getBounds2D() {
        // Fewer than two coordinates means there is no point to bound.
        if (numCoords < 2)
            return new Rectangle2D.Float();

        float x1 = pointCoords[0], y1 = pointCoords[1];
        float x2 = x1, y2 = y1;

        // The loop starts from the second point. The i + 1 test ignores a trailing odd coordinate.
        for (int i = 2; i + 1 < numCoords; i += 2) {
            float x = pointCoords[i], y = pointCoords[i + 1];

            if (x < x1) x1 = x;
            if (x > x2) x2 = x;
            if (y < y1) y1 = y;
            if (y > y2) y2 = y;
        }
        // Because control points are included, the box may be larger than the curve itself.
        return new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1);
    }

    public boolean contains(double x, double y) {
        // Path2D.contains uses the winding rule of the iterator, which is the rule of this path.
        return Path2D.contains(getPathIterator(null), x, y);
    }

    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    public boolean contains(double x, double y, double w, double h) {
        return Path2D.contains(getPathIterator(null), x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean intersects(double x, double y, double w, double h) {
        return Path2D.intersects(getPathIterator(null), x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return new Iterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return new FlatteningPathIterator(getPathIterator(at), flatness);
    }

    /**
     * A copy with its own arrays.
     */
    public Object clone() {
        try {
            BasePath copy = (BasePath) super.clone();

            // The arrays are cloned so that in-place edits of the copy never reach this path. The
            // counts and winding rule are copied by super.clone.
            copy.pointTypes = (byte[]) pointTypes.clone();
            copy.pointCoords = (float[]) pointCoords.clone();
            return copy;
        }
        catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    private static int _getCoordCount(int type) {
        switch (type) {
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:  return 2;
        case PathIterator.SEG_QUADTO:  return 4;
        case PathIterator.SEG_CUBICTO: return 6;
        // SEG_CLOSE, and any unknown code, uses no coordinates.
        default:                       return 0;
        }
    }

    private void _append(int type, float[] coords, int count) {
        if (numTypes + 1 > pointTypes.length) {
            // Capacity doubles, or grows to exactly what is needed when that is more. For example,
            // 10 type slots become 20.
            byte[] tmp = new byte[Math.max(2 * pointTypes.length, numTypes + 1)];

            System.arraycopy(pointTypes, 0, tmp, 0, numTypes);
            pointTypes = tmp;
        }
        if (numCoords + count > pointCoords.length) {
            float[] tmp = new float[Math.max(2 * pointCoords.length, numCoords + count)];

            System.arraycopy(pointCoords, 0, tmp, 0, numCoords);
            pointCoords = tmp;
        }
        pointTypes[numTypes++] = (byte) type;
        System.arraycopy(coords, 0, pointCoords, numCoords, count);
        numCoords += count;
    }

    /**
     * Walks the used part of the arrays, transforming the points when asked.
     */
    private final class Iterator implements PathIterator {
        private final AffineTransform _at;
        /**
         * The iterator reads the path's current arrays and counts on every call, so it sees
         * changes made while it walks.
         */
        private int _type_index = 0;
        private int _coord_index = 0;

        Iterator(AffineTransform at) {
            _at = at;
        }

        public int getWindingRule() {
            return _winding_rule;
        }

        public boolean isDone() {
            return _type_index >= numTypes;
        }

        public void next() {
            // The coordinate index skips the coordinates of the segment being left, which keeps it
            // aligned with the next type.
            _coord_index += _getCoordCount(pointTypes[_type_index++]);
        }

        public int currentSegment(float[] coords) {
            int type = pointTypes[_type_index];
            int n = _getCoordCount(type);

            System.arraycopy(pointCoords, _coord_index, coords, 0, n);
            if (_at != null && n > 0)
                _at.transform(coords, 0, coords, 0, n / 2);
            return type;
        }

        public int currentSegment(double[] coords) {
            int type = pointTypes[_type_index];
            int n = _getCoordCount(type);

            // Floats are widened to double one by one, since System.arraycopy cannot copy between
            // float and double arrays.
            for (int i = 0; i < n; ++i)
                coords[i] = pointCoords[_coord_index + i];
            if (_at != null && n > 0)
                _at.transform(coords, 0, coords, 0, n / 2);
            return type;
        }
    }
}
