package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A base class for sliders. It is an abstract slider containing a box and an
 * indicator.
 */
public abstract class LxAbstractSlider extends LxAbstractValueDyno implements
    java.io.Serializable {

    //--------------------------------------------------------------------------
    //
    // Static fields.
    //
    //--------------------------------------------------------------------------

    static final String CLASS_NAME = "LxAbstractSlider"; //$NON-NLS-1$

    // Reference point for the slider (north/west if true, south/east otherwise).
    private Anchor _anchor = null;

    // Orientation of the slider (horizontal if true, vertical otherwise).
    private Orientation _orientation = null;

    // Geometrical model of the box.
    private Box _box = null;

    // Geometrical model of the indicator.
    private Indicator _indicator = null;

    //--------------------------------------------------------------------------
    //
    // Constructors.
    //
    //--------------------------------------------------------------------------

    /**
     * Constructs a default slider anchored on the top-left corner (west).
     * The orientation is not set.
     */
    public LxAbstractSlider() {
        // Orientation is left unset here; indicator sizing waits until the orientation is first
        // set.
        this(CLASS_NAME, null, true, true, false);
    }

    /**
     * Constructs a slider with the given parent container. The slider is 
     * anchored on the top-left corner (west); the orientation is not set.
     *
     * @param parent the given parent container.
     */
    public LxAbstractSlider(LxContainer parent) {
        this(CLASS_NAME, parent, true, true, false);
    }

    /**
     * Constructs a slider with the given orientation and reference point.
     *
     * @param orientation a boolean value for the orientation of the slider
     *        (horizontal if true, vertical otherwise).
     * @param anchor a boolean value for the reference point of the slider (west 
     *        if true, east otherwise).
     */
    public LxAbstractSlider(boolean orientation, boolean anchor) {
        this(CLASS_NAME, null, orientation, anchor, true);
    }

    /**
     * Constructs a slider with the given parent container, orientation and
     * reference point.
     *
     * @param parent the parent container to which is added the slider.
     * @param orientation a boolean value for the orientation of the slider
     *        (horizontal if true, vertical otherwise).
     * @param anchor a boolean value for the reference point of the slider (west 
     *        if true, east otherwise).
     */
    public LxAbstractSlider(
        LxContainer parent,
        boolean orientation,
        boolean anchor) {
        
        this(CLASS_NAME, parent, orientation, anchor, true);
    }

    LxAbstractSlider(
        String class_name,
        LxContainer parent,
        boolean orientation,
        boolean anchor,
        boolean orientation_defined) {

        super(class_name, parent);

        _initObjectVariables();

        // Only explicit orientations mark the property as set; otherwise the default stays
        // vertical and unset.
        if (orientation_defined) {
            _orientation.set(orientation);
        }

        _anchor.set(anchor);

        _postInitialize();
    }
    
    //--------------------------------------------------------------------------
    //
    // Geometry operations.
    //
    //--------------------------------------------------------------------------

    /**
     * Creates and returns a copy of this slider.
     *
     * @return the created copy of this slider.
     */
    public Object clone() {
        LxAbstractSlider clone = (LxAbstractSlider) super.clone();

        if (clone == null) {
            return null;
        }

        // Fresh helper objects are created because the copied fields still point at inner objects
        // bound to the original slider.
        clone._initObjectVariables();
        clone.setAnchorTopLeft(isAnchorTopLeft());
        clone._orientation.set(isHorizontalSlider());

        return clone;
    }
    
    //--------------------------------------------------------------------------
    //
    // Load/save operations.
    //
    //--------------------------------------------------------------------------

    public void readFromJLX(InputStream in, String prefix) throws IOException {
        super.readFromJLX(in, prefix);

        // The order anchor then orientation must match saveAsJLX.
        boolean[] data = LxSaveUtils.readBooleanArray(in, 2);

        setAnchorTopLeft(data[0]);
        _orientation.set(data[1]);

        LxSaveUtils.readEndOfPart(in);
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);

        LxSaveUtils.writeBooleanArray(
            out,
            new boolean[] { 
                              isAnchorTopLeft(),
                              isHorizontalSlider() });

        LxSaveUtils.writeEndOfPart(out);
    }

    //--------------------------------------------------------------------------
    //
    // Slider operations.
    //
    //--------------------------------------------------------------------------

    /**
     * Indicates whether this slider is anchored on the top-left corner.
     *
     * @return if <code>true</code> the reference point of this slider is the 
     *         top-left  corner, otherwise the bottom-right.
     *
     * @see #setAnchorTopLeft
     */
    public boolean isAnchorTopLeft() {
        return _anchor._val;
    }

    /**
     * Indicates whether this slider is horizontal or vertical.
     *
     * @return if <code>true</code> this slider is horizontal, otherwise vertical.
     *
     * @see #setHorizontalSlider
     */
    public boolean isHorizontalSlider() {
        return _orientation._val;
    }

    /**
     * Sets the reference point of the slider as the top-left corner (<b>west</b>
     * reference point) or, if <code>false</code> given, the bottom-right corner.
     *
     * @param anchor if <code>true</code> the slider is anchored on the top-left
     *        corner, otherwise the bottom-right.
     *
     * @see #isAnchorTopLeft
     */
    public void setAnchorTopLeft(boolean anchor) {
        _anchor.set(anchor);
    }

    /**
     * Sets whether this slider is horizontal or vertical.
     *
     * @param val if <code>true</code> this slider is horizontal, otherwise
     *        vertical.
     *
     * @see #isHorizontalSlider
     */
    public void setHorizontalSlider(boolean val) {
        _orientation.set(val);
    }

    //--------------------------------------------------------------------------
    //
    // Private fields and initializations.
    //
    //--------------------------------------------------------------------------

    private void _initObjectVariables() {
        _anchor = new Anchor();
        _orientation = new Orientation();
        _box = new Box();
        _indicator = new Indicator();

        final LxMouseAdapter lstnr = new LxMouseAdapter() {
            public void mousePressed(LxMouseEvent evt) {
                // Only edit mode 1 and interactive sliders react, and only when bit 0x10 is set
                // and bits 8, 4 and 2 are all clear.
                if (((LxAbstractView) evt.getSource()).getEditMode() != 1
                    || !isInteractive()
                    || (evt.getModifiers() & 0x10) == 0
                    || (evt.getModifiers() & 8) != 0
                    || (evt.getModifiers() & 4) != 0
                    || (evt.getModifiers() & 2) != 0) {
                    
                    return;
                }

                // Opens an undo edit that is cancelled afterwards.
                startUndoEdit("throw me away!"); //$NON-NLS-1$

                if (isHorizontalSlider()) {
                    _variable.set(_box.locToVal(evt.getX2D() - getX()));
                } else {
                    _variable.set(_box.locToVal(evt.getY2D() - getY()));
                }

                cancelUndoEdit();
            }
        };

        addMouseListener(lstnr);
        addMouseMotionListener(new LxMouseMotionListener() {
            public void mouseDragged(LxMouseEvent evt) {
                ((LxMouseListener) lstnr).mousePressed(evt);
            }
        });
    }

    // INNER CLASS: The slider orientation.
    private final class Orientation implements java.io.Serializable {

        // Orientation of the slider (horizontal if true, vertical otherwise).
        private boolean _val = false;

        // Indicates if the property has been set at least once.
        private boolean _set = false;

        public void set(boolean val) {
            // Repeating an unchanged value is ignored only after the first set; the first set
            // always runs, even for false.
            if (_set && val == _val) {
                return;
            }

            _val = val;

            // On the first set, existing indicators are resized, because listeners skipped them
            // while orientation was unset.
            if (!_set) {
                double sz = _indicator._getIndicatorSize();

                // The size is undefined while there is no box.
                if (!Double.isNaN(sz)) {
                    LxComponent[] ind = getChildren(2);

                    for (int i = 0; i < ind.length; i++) {
                        _indicator._setBounds(ind[i], sz);
                    }
                }
            }

            _set = true;
        }
    }

    // INNER CLASS: Indicator logic implementation.
    private final class Indicator implements java.io.Serializable {

        Indicator() {

            // Indicator size should be recomputed when the indicator is
            // added to the slider shape.
            addContainerListener(new LxContainerAdapter() {

                public void componentAdded(LxContainerEvent evt) {
                    if (!_orientation._set) {    
                        
                        // Property not set yet.
                        return;
                    }

                    LxComponent comp = evt.getComponent();

                    // Case of the smooth indicator.
                    if (comp.getName().equals(
                        LxAbstractDyno.getPartLabel(2))) {
                        
                        double sz = _getIndicatorSize();
                        
                        if (Double.isNaN(sz)) {

                            // The box is not defined yet.
                            return;
                        }

                        _setBounds(comp, sz);
                    }
                }
            });

            // Indicator size should be recomputed when the slider current 
            // value changes.
            _variable.addVariableListener(new LxVariableListener() {
                public void valueChanged(LxVariableEvent evt) {
                    if (!_orientation._set) {
                        
                        // Property not set yet.
                        return;
                    }

                    double sz = _getIndicatorSize();
                    
                    if (Double.isNaN(sz)) {

                        // The box is not defined yet.
                        return;
                    }

                    LxComponent[] ind = getChildren(2);

                    for (int i = 0; i < ind.length; i++) {
                        _setBounds(ind[i], sz);
                    }
                }
            });
        }

        private double _getIndicatorSize() {
            LxComponent box = _box.getBox();

            if (box == null) {
                return Double.NaN;
            }

            if (isHorizontalSlider()) {
                // The indicator spans the value's fraction of the box; e.g. a box 200 wide at 25%
                // gives 50.
                return box.getWidth() * _variable.toPercent();
            } else {
                return box.getHeight() * _variable.toPercent();
            }
        }

        private void _setBounds(LxComponent comp, double sz) {
            if (isHorizontalSlider()) {
                double x = comp.getX();

                // With a bottom-right anchor, growth shifts the origin back so the far edge stays
                // fixed; e.g. x 150, width 50, new size 80 gives x 120.
                if (!isAnchorTopLeft()) {
                    x -= (sz - comp.getWidth());
                }

                comp.setBounds(x, comp.getY(), sz, comp.getHeight());
            } else {
                double y = comp.getY();

                if (!isAnchorTopLeft()) {
                    y -= (sz - comp.getHeight());
                }

                comp.setBounds(comp.getX(), y, comp.getWidth(), sz);
            }
        }
    }

    // INNER CLASS: The box of the slider.
    private final class Box implements java.io.Serializable {

        Box() {

            // Keeps the constraints when the indicator is added.
            addContainerListener(new LxContainerAdapter() {

                public void componentAdded(LxContainerEvent evt) {
                    if (!_orientation._set) {

                        // Property not set yet.
                        return;
                    }

                    LxComponent box = getBox();

                    // The box is not defined yet.
                    if (box == null) {
                        return;
                    }

                    LxComponent comp = evt.getComponent();

                    // The indicator has been added.
                    if (comp.getName().equals(
                        LxAbstractDyno.getPartLabel(2))) {
                        
                        if (isHorizontalSlider()) {
                            if (isAnchorTopLeft()) {
                                comp.setX(box.getX());
                            } else {
                                comp.setX(
                                    box.getX() + box.getWidth() 
                                        - comp.getWidth());
                            }
                        } else {

                            if (isAnchorTopLeft()) {
                                comp.setY(box.getY());
                            } else {
                                comp.setY(
                                    box.getY() + box.getHeight() 
                                        - comp.getHeight());
                            }
                        }
                    }
                }
            });
        }

        public LxComponent getBox() {

            // The first child of the box part, if it exists.
            return getFirstChild(1); 
        }

        // Returns the value corresponding to the given location linked to the
        // shape bounds.
        public double locToVal(double loc) {
            LxComponent box = getBox();

            if (box == null) {

                // Keeps the current value.
                return _variable.toDouble();
            }

            double min_val = _variable.getMinimum();
            double max_val = _variable.getMaximum();

            double v;

            if (isHorizontalSlider()) {
                // The location is mapped linearly to the value range; e.g. box x 0, width 200, loc
                // 50, range 0 to 100 gives 25.
                v = 
                    ((loc - box.getX()) / box.getWidth()) 
                        * (max_val - min_val) 
                        + min_val;
            } else {

                v = 
                    ((loc - box.getY()) / box.getHeight()) * (max_val - min_val)
                        + min_val;
            }

            // Values are clamped before mirroring so clicks outside the box end at a limit.
            if (v < min_val) {
                v = min_val;
            } else if (v > max_val) {
                v = max_val;
            }

            if (!isAnchorTopLeft()) {
                // A bottom-right anchor mirrors the value; e.g. 25 in 0 to 100 becomes 75.
                v = max_val - v + min_val;
            }

            double ratio = getIncrement();

            if (ratio > 0d) {

                // Rounds to a multiple of the increment, within the bounds: 10 with increment 4
                // gives 12, so the maximum.
                return Math.min(Math.max(((int) Math.round(v / ratio)) * ratio, min_val), max_val);
            } else {
                return v;
            }
        }
    }

    // INNER CLASS: The slider anchor.
    private final class Anchor implements java.io.Serializable {

        // Reference point for the slider if <code>true</code> (top-left corner),
        // otherwise bottom-right corner.
        private boolean _val = true;

        public void set(boolean val) {
            // Unlike orientation, the anchor keeps no set-once flag and does not resize existing
            // indicators.
            if (val == _val) {
                return;
            }

            _val = val;
        }
    }
}
