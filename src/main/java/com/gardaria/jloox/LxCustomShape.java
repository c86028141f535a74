/*
 * Holds a vector element's geometry as an array of ShapeData paths, kept in the inner MyShape in
 * normalized form. MyShape.set scales the paths to a unit box centered on the origin and places
 * the element's bounds around its existing center. MyShape.get lazily scales them back by the
 * element's width and height, and caches the result until a resize or a shadow property change
 * clears it. An optional Shadow object holds the inverted flag and thickness. Rotation records a
 * collapsable RotateEdit, and readFromJLX and saveAsJLX exchange the normalized paths segment by
 * segment under numeric type tags.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public final class LxCustomShape extends LxVectorial implements
	LxRotatable, LxShadowElement, Serializable {
    
    static final String CLASS_NAME = "LxCustomShape";
    
    //
    // JLX file saving settings
    //
    private static final int STANDARD_ID = 990;
    /**
     * Type tags are written before each path in the JLX stream; readFromJLX treats any tag it does
     * not know as STANDARD_ID.
     */
    private static final int SHADOW_ID = 991;
    private static final int LINE_ID = 992;
    
    
    //==================================================================
    //
    // IVar's
    //
    //==================================================================
    
    private MyShape _shape = null;
    /**
     * Created on demand by setInverted or setShadowThickness, and dropped back to null whenever it
     * ends up non-inverted with zero thickness, so the getters then report false and 0.
     */
    private Shadow _shadow = null; // null if no shadow
    
    //==================================================================
    //
    // Constructors
    //
    //==================================================================
    
    public LxCustomShape()  {
	this(CLASS_NAME, null, null, null, true);
    }
    
    
    public LxCustomShape(LxVectorial.ShapeData[] shapes) {
	this(CLASS_NAME, null, null, shapes, true);
    }
    
    public LxCustomShape(LxVectorial vectorial) {
	this(vectorial, null);
    }
    
    public LxCustomShape(LxVectorial.ShapeData[] shapes, LxContainer container) {
	this(CLASS_NAME, container, null, shapes, true);
    }
    
    public LxCustomShape(LxVectorial.ShapeData[] shapes, LxContainer container,
	    Rectangle2D bounds) {
	this(CLASS_NAME, container, bounds, shapes, true);
    }
    
    public LxCustomShape(LxVectorial vectorial, LxContainer container) {
	this(vectorial, container, null);
    }
    
    public LxCustomShape(LxVectorial vectorial, LxContainer container, Rectangle2D bounds) {
        this(CLASS_NAME, container, bounds, vectorial.getShapeData(), true);
        // The copying setters run between startUndoEdit and cancelUndoEdit, the same bracket
        // rotate uses before it adds its own RotateEdit.
        startUndoEdit("throw me away!");
        setPaint(vectorial.getPaint());
	setTransparency(vectorial.getTransparency());
        setLineColor(vectorial.getLineColor());
	setLineDashes(vectorial.getLineDashes());
	setLineThickness(vectorial.getLineThickness());
	setLayers(vectorial.getLayers());
	setVisible(vectorial.isVisible());
	setCenter(vectorial.getCenter());
	setSelectable(vectorial.isSelectable());
	setZoomable(vectorial.isZoomable());
	setTrajectoryIncrement(vectorial.getTrajectoryIncrement());
	setTrajectoryOffset(vectorial.getTrajectoryOffset());
	setTrajectory(vectorial.getTrajectory());
	doTrajectoryStep(vectorial.getTrajectoryStep());
	setSensitive(vectorial.isSensitive());
        setVisible(vectorial.isVisible());
        setLocked(vectorial.isLocked());
        setUserResizable(vectorial.isUserResizable());
        setOpaque(vectorial.isOpaque());
        setBlinkingEnabled(vectorial.isBlinkingEnabled());
	setUserMovable(vectorial.isUserMovable());
	setName(vectorial.getName());
	setUserData(vectorial.getUserData());
        // Shadow settings are copied only when the source also implements LxShadowElement;
        // otherwise they stay at false and 0.
        if (vectorial instanceof LxShadowElement) {
            LxShadowElement shadow = (LxShadowElement) vectorial;
            setInverted(shadow.isInverted());
            setShadowThickness(shadow.getShadowThickness());
        }
        cancelUndoEdit();
    }
    
    
    
    LxCustomShape(String className, LxContainer container,
	    Rectangle2D bounds, LxVectorial.ShapeData[] shapes,
	    boolean allowEpInitializeCall) {
	super(className, container, bounds, false);
	// _shape must exist before set is called below, and MyShape's constructor also registers the
	// listeners that clear its cache.
	_initObjectVariables();
	if (shapes != null) {
	    _shape.set(shapes);
	} else {
	    // With no shapes given, the element starts as a single 50 by 50 rectangle.
	    _shape.set(new LxVectorial.ShapeData[] {
		new LxVectorial.StandardShapeData(
                new Rectangle2D.Double(0,0,50,50))});
	}
	//
	// Do _postInitialize()
	//
	if (allowEpInitializeCall) {
	    _postInitialize();
	}
    }
    
    
    
    //==================================================================
    //
    // This section gathers the JLX file saving related methods.
    //
    //==================================================================
    
    //
    // Redefinition of the superclass clone method:
    //
    public Object clone() {
	LxCustomShape that = (LxCustomShape) super.clone();
	if (that == null) {
	    return null;
	}
	//
	// Give the clone its own MyShape, filled with copies
	// of the current shape data.
	//
	that._initObjectVariables();
        // These go through the setters because _initObjectVariables has just reset the clone's
        // _shadow to null.
        that.setInverted(isInverted());
        that.setShadowThickness(getShadowThickness());
	// MyShape is an inner class, so the fresh one built for the clone is bound to the clone, and
	// its listeners and bounds calls act on the clone, not on this element.
	ShapeData[] currentSA = _shape.get();
	ShapeData[] nSA = new ShapeData[currentSA.length];
	for (int i=0; i<currentSA.length; i++) {
	    nSA[i] = (ShapeData) currentSA[i].clone();
	}
	that._shape.set(nSA);
	// set resizes the clone to the raw size of the copied data, so the source bounds are applied
	// afterwards to match size and position.
	that.setBounds(getBounds2D());
	that.fireComponentMorphed(null);
	//
	return that;
    }
    
    public void readFromJLX(InputStream in, String vers) throws IOException {
	super.readFromJLX(in, vers);
	// Versions are compared as strings, and the shadow fields exist only from "1.1.0" on; for
	// example, "1.0.9" skips them.
	if (vers.compareTo("1.1.0") >= 0) {
            setInverted(LxSaveUtils.readBoolean(in));
            setShadowThickness(LxSaveUtils.readDouble(in));
        }
	// Saved paths are normalized, so _shape.set would shrink the element to about 1 by 1; the
	// bounds read so far are restored after set.
	Rectangle2D currentBounds = getBounds2D();
	// SIZE
	int size = LxSaveUtils.readInt(in);
        LxSaveUtils.readEndOfPart(in);
	LxVectorial.ShapeData[] shape2dArray = new LxVectorial.ShapeData[size];
	for (int i=0; i<size; ++i) {
            // TYPE
	    int type= LxSaveUtils.readInt(in);
            // INVERTED
            boolean inverted = false;
            // Only shadow entries carry an inverted flag, matching the order saveAsJLX writes.
            if (type == SHADOW_ID) {
                inverted = LxSaveUtils.readBoolean(in);
            }
            // SIZE
	    int segmentCount = LxSaveUtils.readInt(in);
	    LxSaveUtils.readEndOfPart(in);
	    // FILL THE SHAPE2D
	    java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
	    float[] coords = null;
	    int rule = 0;
	    // Each segment is its code, then 0, 2, 4 or 6 floats depending on the code, then an
	    // end-of-part marker; SEG_CLOSE and any unknown code read no floats.
	    for (int s=0; s<segmentCount; ++s) {
                rule = LxSaveUtils.readInt(in);
		switch (rule) {
		case PathIterator.SEG_CLOSE:
		    path.closePath();
		    break;
		case PathIterator.SEG_LINETO:
		    coords = LxSaveUtils.readFloatArray(in, 2);
		    path.lineTo(coords[0], coords[1]);
		    break;
		case PathIterator.SEG_QUADTO:
		    coords = LxSaveUtils.readFloatArray(in, 4);
		    path.quadTo(coords[0], coords[1], coords[2], coords[3]);
		    break;
		case PathIterator.SEG_MOVETO:
		    coords = LxSaveUtils.readFloatArray(in, 2);
		    path.moveTo(coords[0], coords[1]);
		    break;
		case PathIterator.SEG_CUBICTO:
		    coords = LxSaveUtils.readFloatArray(in, 6);
		    path.curveTo(coords[0], coords[1], coords[2], coords[3],
			    coords[4], coords[5]);
		    break;
		}
                LxSaveUtils.readEndOfPart(in);
	    }
            LxVectorial.ShapeData csd;
	    switch (type) {
            case LINE_ID:
                csd = new LxVectorial.LineShapeData(path);
                break;
            case SHADOW_ID:
                csd = new LxVectorial.ShadowShapeData(path, inverted);
                break;
            // Because default falls through to STANDARD_ID, an unknown tag still yields a standard
            // path rather than failing.
            default:
            case STANDARD_ID:
                csd = new LxVectorial.StandardShapeData(path);
                break;
            }
            shape2dArray[i] = csd;
            
	}
	_shape.set(shape2dArray);
	// Restores the bounds captured before the paths were replaced; see the note at the read of
	// currentBounds.
	setBounds(currentBounds);
    }
    
    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);
        // The shadow fields are always written, which is what readFromJLX expects for versions
        // from "1.1.0" on.
        LxSaveUtils.writeBoolean(out, isInverted());
        LxSaveUtils.writeDouble(out, getShadowThickness());
        // Writes _normalized directly, so the saved paths are in unit-box coordinates and include
        // shadow entries even while thickness is zero, when get would leave them out.
        int size = _shape._normalized.length;        
        // SIZE
        LxSaveUtils.writeInt(out, size);
        LxSaveUtils.writeEndOfPart(out); {
            for (int i=0; i<size; ++i) {
                LxVectorial.ShapeData csd = _shape._normalized[i];
                // TYPE
                if (csd instanceof LxVectorial.ShadowShapeData) {
                    LxSaveUtils.writeInt(out, SHADOW_ID);
                    boolean inverted = ((LxVectorial.ShadowShapeData) csd).
                            _inverted;
                    LxSaveUtils.writeBoolean(out, inverted);
                } else if (csd instanceof LxVectorial.LineShapeData) {
                    LxSaveUtils.writeInt(out, LINE_ID);
                } else {
                    LxSaveUtils.writeInt(out, STANDARD_ID);
                }
                // SIZE
                int counter = 0;
                // The count must come before the segments, so each path is iterated twice: once to
                // count and once to write.
                java.awt.geom.PathIterator itr = csd.shape.getPathIterator(null);
                while (!itr.isDone()) {
                    ++counter;
                    itr.next();
                }
                LxSaveUtils.writeInt(out, counter);
                LxSaveUtils.writeEndOfPart(out); {
                    // FILL THE SHAPE2D
                    itr = csd.shape.getPathIterator(null);
                    // Six floats hold the largest segment, a cubic; SEG_CLOSE writes only its code
                    // and the end-of-part marker.
                    float[] coords = new float[6];
                    int code;
                    while (!itr.isDone()) {
                        code = itr.currentSegment(coords);
                        LxSaveUtils.writeInt(out, code);
                        switch (code) {
                            case java.awt.geom.PathIterator.SEG_MOVETO:
                            case java.awt.geom.PathIterator.SEG_LINETO:
                            LxSaveUtils.writeFloatArray(out, coords, 2);
                            break;
                            case java.awt.geom.PathIterator.SEG_QUADTO:
                            LxSaveUtils.writeFloatArray(out, coords, 4);
                            break;
                            case java.awt.geom.PathIterator.SEG_CUBICTO:
                            LxSaveUtils.writeFloatArray(out, coords, 6);
                            break;
                        }
                        LxSaveUtils.writeEndOfPart(out);
                        itr.next();
                    }
                }
             }
        }
    }

    
    
    //==================================================================
    //
    // My public methods.
    //
    //==================================================================
    
    protected LxVectorial.ShapeData[] getShapeData() {
	// Returns MyShape's cached, de-normalized array itself, not a copy.
	return _shape.get();
    }
    
    public Shape[] getShape() {
	// The shapes returned here are the current ones,
	// they are not deep cloned.
        ShapeData[] csa = getShapeData();
        // The length follows get, so shadow entries are absent while shadow thickness is zero.
        Shape[] aa = new Shape[csa.length];
        for (int i=0; i<csa.length; i++) {
            aa[i] = csa[i].shape;
        }
	return aa;
    }
    
    
    //==================================================================
    //
    // Private methods
    //
    //==================================================================
    
    private void _initObjectVariables() {
	_shape = new MyShape();
	_shadow = null;
    }
    
    
    //==================================================================
    //
    // Public api
    //
    //==================================================================
    
    public Point2D getRotationCenter() {
	return getCenter();
    }
    
    
    /**
     * Rotates about the element's center, so MyShape.rotate leaves the center where it is. The
     * change runs inside a started-then-cancelled edit and is then recorded as one RotateEdit.
     */
    public void rotate(double angle) {
	startUndoEdit("throw me away!");
	_shape.rotate(angle, getCenterX(), getCenterY());
	cancelUndoEdit();
	addUndoEdit(new RotateEdit(this, angle, getCenterX(), getCenterY()));
    }
    
    /**
     * Same as rotate(angle) but about the given pivot; MyShape.rotate then moves the element's
     * center around that pivot.
     */
    public void rotate(double angle, double cx, double cy) {
	startUndoEdit("throw me away!");
	_shape.rotate(angle, cx, cy);
	cancelUndoEdit();
	addUndoEdit(new RotateEdit(this, angle, cx, cy));
    }

    
    public double getShadowThickness() {
	if (_shadow == null) {
	    return 0;
	}
	return _shadow.getShadowThickness();
    }
    
    public boolean isInverted() {
	if (_shadow == null) {
	    return false;
	}
	return _shadow.isInverted();
    }
    
    /**
     * The early return keeps an unchanged value from creating a Shadow. Clearing the flag with
     * zero thickness removes _shadow again.
     */
    public void setInverted(boolean flag) {
	if (flag == isInverted()) {
	    return;
	}
	if (_shadow == null) {
	    _shadow = new Shadow(this);
	}
	_shadow.setInverted(flag);
	if (!isInverted() && getShadowThickness() == 0) {
	    _shadow = null;
	}
    }
    
    /**
     * For example, setting 0 on a non-inverted shape with thickness 2 stores 0 and then drops
     * _shadow to null.
     */
    public void setShadowThickness(double thickness) {
	if (thickness == getShadowThickness()) {
	    return;
	}
	if (_shadow == null) {
	    _shadow = new Shadow(this);
	}
	_shadow.setShadowThickness(thickness);
	if (!isInverted() && getShadowThickness() == 0) {
	    _shadow = null;
	}
    }
    
    
    //==================================================================
    //
    // ---- UNDO ----- ---- UNDO ---- ---- UNDO ---- ---- UNDO ---- 
    //
    //==================================================================

    
    //
    // ROTATE edit.
    //
    private final static class RotateEdit extends LooxCollapsableEdit {
	
	/**
	 * Resource key for the edit's display name, with "rotate" as the fallback text.
	 */
	private static final String ROTATE_UNDO = "rotate-customshapeUndo";
	private double _val, _cx, _cy;
	
	
	public RotateEdit(LxCustomShape host, double angle, double cx, double cy) {
	    super(host, Resources.get(ROTATE_UNDO, "rotate"));
	    _val = angle;
	    _cx = cx;
	    _cy = cy;
	}
	
	/**
	 * Collapsing adds the angles and keeps this edit's pivot, so rotations of 0.1 and 0.2 undo as
	 * one rotation of 0.3.
	 */
	void _setValue(LooxCollapsableEdit otherOne) {
	    RotateEdit rotateEdit = (RotateEdit) otherOne;
	    _val += rotateEdit._val;
	}
	
	
	void _undoEdit(boolean skipRelayout) {
	    LxCustomShape host = (LxCustomShape) _getHost();
	    host.startUndoEdit("throw me away!");
	    // Negates the stored angle in place, so after an undo _val holds the reverse rotation; for
	    // example, 0.3 becomes -0.3.
	    _val *= -1;
	    host.rotate(_val, _cx, _cy);
	    host.cancelUndoEdit();
	}
	
    }
    
    
    //
    // MyShape class.
    //
    private final class MyShape implements Serializable {
	
	//
	// NORMALIZED shape2dArray.
	// NULL if NOTHING.
	//
	private ShapeData[] _normalized = null;
	
	//
	// CURRENT shape2dArray. NULL if update needed.
	// This one created with createTransformedShape()
	//
	private ShapeData[] _current = null;
	
        /**
         * Transforms the path and rebuilds the same kind of data; shadow data keep their inverted
         * flag, and anything that is neither standard nor shadow becomes line data.
         */
        private ShapeData _createShapeData(ShapeData sd,
                AffineTransform t) {
            Shape s = t.createTransformedShape(sd.shape);
            ShapeData r;
            if (sd instanceof StandardShapeData) {
                r = new StandardShapeData(s);
            } else if (sd instanceof ShadowShapeData) {
                r = new ShadowShapeData(s,
                    ((ShadowShapeData) sd)._inverted);
            } else {
                r = new LineShapeData(s);
            }
            return r;
        }
        
	/**
	 * Both listeners are registered on the enclosing element and only clear _current; the next get
	 * rebuilds it.
	 */
	MyShape() {
	    //================================================
	    // Add listeners: some events destroy current cache
            // - resize, and some property change events
	    //================================================
	    addComponentListener(new LxComponentAdapter() {
		public void componentResized(LxComponentEvent e) {
		    _current = null; // invalidate current
		}
	    });
            
            addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Thickness changes matter only when they cross zero, because that decides
                    // whether shadow entries appear; 2 to 3 keeps the cache, while 0 to 2 clears
                    // it.
                    if (evt.getPropertyName().equals("shadowThickness")) {
                        double old = ((Double) evt.getOldValue()).
                            doubleValue();
                        if (old==0 || getShadowThickness()==0) {
                            _current = null; // invalidate current
                        }
                    } else if (evt.getPropertyName().equals("inverted")) {
                        // An inverted change clears the cache only while shadow thickness is
                        // positive.
                        if (getShadowThickness() > 0) {
                            _current = null; // invalidate current
                        }
                    }
                }
            });
            
	}
	
	public ShapeData[] get() {
	    if (_normalized == null) {
		return null; // NOTHING
	    }
	    if (_current == null) { // Gotta update
		AffineTransform mxStoE = new AffineTransform();
		// Undoes set's normalization. For example, a normalized point (0.5, 0.5) on a 40 by 80
		// element becomes (20, 40), still relative to the origin.
		mxStoE.setToScale(getWidth(), getHeight());
		// De-NORMALIZE
                int arraySize = _normalized.length;
                // When thickness is zero, a first pass counts the non-shadow entries so that
                // _current has no empty slots.
                boolean displaySDSD = getShadowThickness() > 0;
                if (!displaySDSD) {
                    arraySize = 0;
                    for (int i=0; i<_normalized.length; i++) {
                        if (!(_normalized[i] instanceof ShadowShapeData)) {
                            ++arraySize;
                        }
                    }
                }
                _current = new ShapeData[arraySize];
                int counter = 0;
		for (int i=0; i<_normalized.length; i++) {
                    ShapeData sd = _normalized[i];
                    if (!displaySDSD &&
                        (sd instanceof ShadowShapeData)) {
                        continue;
                    }
		    _current[counter++] = _createShapeData(sd, mxStoE);
		}
	    }
	    return _current;
	}
	

	/**
	 * Angles are in radians, as AffineTransform uses. The scaled paths are rotated about the
	 * origin, and set then renormalizes them and resizes the element around its existing center;
	 * for example, a 40 by 80 shape turned by pi/2 becomes 80 by 40.
	 */
	public void rotate(double angle, double cx, double cy) {
	    if (angle == 0) {
		// Nothing to do!
		return;
	    }
	    AffineTransform mx = new AffineTransform();
	    mx.setToRotation(angle);
	    ShapeData[] shape2dArray = get();
	    ShapeData[] newShape2dArray = new ShapeData[shape2dArray.length];
	    for (int i = 0; i<shape2dArray.length; i++) {
		newShape2dArray[i] = _createShapeData(shape2dArray[i], mx);
	    }
	    set(newShape2dArray);
	    
	    //
	    // Got to rotate the CENTER as well.
	    //
            if ((cx != getCenterX()) || (cy != getCenterY()) ) {
                // For example, a center at (10, 0) rotated by pi/2 about pivot (0, 0) moves to (0,
                // 10).
                double[] cp = new double[] {getCenterX(), getCenterY()};
                mx.setToRotation(angle, cx, cy);
                mx.transform(cp, 0, cp, 0, 1);
                setCenter(cp[0], cp[1]);
            }
            
	}
	
	/**
	 * Needs at least one entry, since the bounds start from element 0. The center is read before
	 * setBounds so the element stays in place.
	 */
	public void set(ShapeData[] shape2dArray) {
	    AffineTransform mxEtoS = new AffineTransform();
	    // Construct bounds
	    Rectangle2D bounds = shape2dArray[0].shape.getBounds2D();
            Point2D existingCenter = LxCustomShape.this.getCenter();
	    for (int i=1; i<shape2dArray.length; i++) {
		bounds.add(shape2dArray[i].shape.getBounds2D());
	    }
	    // The translate is applied first and the scale second, so a point maps to ((x - cx) / w,
	    // (y - cy) / h). For bounds (10, 20, 40, 80), the point (50, 100) becomes (0.5, 0.5).
	    mxEtoS.setToScale(1/bounds.getWidth(), 1/bounds.getHeight());
	    mxEtoS.translate(-bounds.getCenterX(), -bounds.getCenterY());
	    // Set normalized.
	    _normalized = new ShapeData[shape2dArray.length];
	    _current = null; // gonna recalculate
	    for (int i=0; i<shape2dArray.length; i++) {
		_normalized[i] = _createShapeData(shape2dArray[i], mxEtoS);
	    }
	    // The new bounds take the data's size but keep the previous center.
	    bounds.setRect(existingCenter.getX() - bounds.getWidth()/2,
		existingCenter.getY() - bounds.getHeight()/2, bounds.getWidth(), bounds.getHeight());
	    setBounds(bounds);
	}
	
    }
    

}
