package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The line arrow of one element (a line, polyline, general path or link): its arrow code, a
 * combination of the LxArrowElement flags, and the making of the arrow shapes. An element keeps an
 * Arrow only while its code is not 0.
 *
 * @see LxArrowElement
 */
final class Arrow implements Serializable {

    /**
     * A fixed serialVersionUID keeps saved arrows readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private static final String ARROW_UNDO = "line-arrowUndo";

    /** All the flags an arrow code may hold. */
    private static final int ALL_FLAGS = LxArrowElement.ARROW_BOTH | LxArrowElement.ARROW_FILLED
                                         | LxArrowElement.ARROW_MIDDLE;

    private final LxArrowElement _host;
    private int _type = LxArrowElement.ARROW_NONE;

    /**
     * Undoes and redoes a change of arrow code through the host, which may have dropped its Arrow
     * in between.
     */
    private static final class ArrowEdit extends LooxUndoableEdit {
        private int _value;

        ArrowEdit(LxComponent host, int old) {
            super(host, Resources.get(ARROW_UNDO, "line arrow"));
            _value = old;
        }

        /**
         * The state flag is not used: undo and redo do the same swap. After an undo, _value holds
         * the code to redo, and after a redo it holds the code to undo.
         */
        void _undoEdit(boolean state) {
            LxComponent host = (LxComponent) _getHost();
            int current = ((LxArrowElement) host).getLineArrow();

            // The restoring setLineArrow call is wrapped in an undo edit that is cancelled
            // afterwards, so it does not record an edit of its own. It goes through the host
            // because the host may hold a new Arrow, or none.
            host.startUndoEdit("throw me away!");
            ((LxArrowElement) host).setLineArrow(_value);
            host.cancelUndoEdit();
            _value = current;
        }
    }

    /**
     * Makes the arrow of an element, with code 0.
     */
    Arrow(LxArrowElement host) {
        _host = host;
    }

    /**
     * Returns the arrow code.
     */
    public int getLineArrow() {
        return _type;
    }

    /**
     * Sets the arrow code; the host is repainted, and the change is recorded for undo and told to
     * the host's property listeners.
     *
     * @throws IllegalArgumentException when the code holds other bits than the LxArrowElement
     *                                  flags
     */
    public void setLineArrow(int type) {
        // The code is checked first, so an invalid code throws even when the arrow is already set.
        _verifyLineArrow(type);
        if (type == _type)
            return;

        LxComponent host = (LxComponent) _host;
        // Taken before the code changes, so that fireComponentMorphed gets the area covered by the
        // old arrow.
        Rectangle2D old_bounds = host.getStrokedBounds2D();
        int old = _type;

        _type = type;
        // The edit stores the old code, which is what undo restores.
        if (host._undoOn())
            host.addUndoEdit(new ArrowEdit(host, old));
        host.fireComponentMorphed(old_bounds);
        host._firePropertyChanged("lineArrow", Integer.valueOf(old), Integer.valueOf(type));
    }

    /**
     * Checks an arrow code.
     *
     * @throws IllegalArgumentException when the code holds other bits than the LxArrowElement
     *                                  flags
     */
    static void _verifyLineArrow(int type) {
        // Any bit outside ALL_FLAGS makes the code invalid; combinations of the three flags are
        // accepted.
        if ((type & ~ALL_FLAGS) != 0)
            throw new IllegalArgumentException("Invalid line arrow: " + type);
    }

    /**
     * Returns the arrow shapes of an element's line, in the coordinates of the points given.
     * <p>
     * Without ARROW_MIDDLE, the result holds the arrow at start (pointing away from next) when
     * ARROW_START is set, then the arrow at end (pointing away from previous) when ARROW_END is
     * set. With ARROW_MIDDLE, the arrows are drawn halfway between start and next: the result
     * holds first the one pointing to next (when ARROW_END is set or ARROW_START is not), then the
     * one pointing to start (when ARROW_START is set).
     * <p>
     * A filled arrow (ARROW_FILLED) is a triangle; otherwise it is two strokes as thick as the
     * line. The arrow size grows with the line thickness. An arrow without direction (two equal
     * points) is an empty shape.
     *
     * @param element the element whose arrow code and line thickness are used
     * @param start the first point of the line
     * @param next the point after the first one
     * @param end the last point of the line
     * @param previous the point before the last one
     */
    static Shape[] _getArrows(LxArrowElement element, Point2D start, Point2D next,
                              Point2D end, Point2D previous) {
        int type = element.getLineArrow();
        boolean filled = (type & LxArrowElement.ARROW_FILLED) != 0;
        boolean at_start = (type & LxArrowElement.ARROW_START) != 0;
        boolean at_end = (type & LxArrowElement.ARROW_END) != 0;
        float thickness = ((LxElement) element).getLineThickness();

        // Thinner lines, 0 included, get arrows sized for thickness 1: a length of 10 and a half
        // width of 4.
        if (thickness < 1)
            thickness = 1;

        Shape[] result;

        if ((type & LxArrowElement.ARROW_MIDDLE) != 0) {
            // With ARROW_START alone there is only the arrow pointing to start. With neither end
            // flag, one arrow points to next. With both flags, the two arrows point both ways.
            boolean forward = at_end || !at_start;
            Point2D middle = new Point2D.Double((start.getX() + next.getX()) / 2,
                                                (start.getY() + next.getY()) / 2);

            // The array is sized to the arrows actually made, so it never holds a null entry.
            result = new Shape[(forward ? 1 : 0) + (at_start ? 1 : 0)];

            int i = 0;

            if (forward)
                result[i++] = _getArrow(start, middle, thickness, filled, true);
            if (at_start)
                result[i] = _getArrow(next, middle, thickness, filled, true);
        }
        else {
            result = new Shape[(at_start ? 1 : 0) + (at_end ? 1 : 0)];

            int i = 0;

            if (at_start)
                result[i++] = _getArrow(next, start, thickness, filled, false);
            if (at_end)
                result[i] = _getArrow(previous, end, thickness, filled, false);
        }
        return result;
    }

    /**
     * One arrow pointing in the direction from -> to. Its tip is at to, or its centre at to when
     * centred.
     */
    private static Shape _getArrow(Point2D from, Point2D to, float thickness, boolean filled,
                                   boolean centred) {
        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double d = Math.sqrt(dx * dx + dy * dy);
        GeneralPath path = new GeneralPath();

        // Two equal points give no direction; an empty path avoids a division by zero.
        if (d == 0)
            return path;

        // Example: thickness 2 gives a length of 12 and a half width of 4.8.
        double length = 8 + 2 * thickness;
        double half_width = 0.4 * length;
        double ux = dx / d, uy = dy / d;
        double tip_x = to.getX(), tip_y = to.getY();

        // A centred arrow moves its tip half a length forward, so its middle falls on to.
        if (centred) {
            tip_x += ux * length / 2;
            tip_y += uy * length / 2;
        }

        double base_x = tip_x - ux * length;
        double base_y = tip_y - uy * length;

        // The two wing points lie on either side of the base, along the perpendicular (-uy, ux).
        path.moveTo((float) (base_x - uy * half_width), (float) (base_y + ux * half_width));
        path.lineTo((float) tip_x, (float) tip_y);
        path.lineTo((float) (base_x + uy * half_width), (float) (base_y - ux * half_width));

        if (filled) {
            path.closePath();
            return path;
        }
        // An open arrow is the outline of the stroked V. Miter joins keep its tip sharp, and butt
        // caps end the wings flush.
        return new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER)
            .createStrokedShape(path);
    }
}
