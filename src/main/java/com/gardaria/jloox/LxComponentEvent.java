package com.gardaria.jloox;

import java.awt.AWTEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

/**
 * Class for component events. Most of these events are posted by the
 * <CODE>LxComponent</CODE> class.
 * There are six types of component events:
 * <UL>
 * <LI><CODE>COMPONENT_MOVED</CODE> : the component has changed position.</LI>
 * <LI><CODE>COMPONENT_RESIZED</CODE> : the component has changed size.</LI>
 * <LI><CODE>COMPONENT_SHOWN</CODE> : the component has been made visible.</LI>
 * <LI><CODE>COMPONENT_HIDDEN</CODE> : the component has been made hidden.</LI>
 * <LI><CODE>COMPONENT_ZOOMABLE</CODE> : the component zoomable settings have changed.</LI>
 * <LI><CODE>COMPONENT_MORPHED</CODE> : the shape of the component has been changed
 * through an "affine" transform.</LI>
 * </UL>
 */
public class LxComponentEvent extends AWTEvent {

	// private stuff
	private static final int COMPONENT_FIRST = 100;
	/**
	 * Null means no old value was recorded; the package-private getters below then fill it from
	 * the component's current state on first access and keep it.
	 */
	private Point2D _old_center;
	private Rectangle2D _old_box;
	private Rectangle2D _old_stroke;
	private boolean _undoable = true;

	/** The component moved event. */
	public static final int COMPONENT_MOVED = COMPONENT_FIRST;
	/** The component resized event. */
	public static final int COMPONENT_RESIZED = COMPONENT_FIRST + 1;
	/** The component shown event. */
	public static final int COMPONENT_SHOWN = COMPONENT_FIRST + 2;
	/** The component hidden event. */
	public static final int COMPONENT_HIDDEN = COMPONENT_FIRST + 3;
	/** The component zoomable settings updated event. */
	public static final int COMPONENT_ZOOMABLE = 678;
	/** The component morphed event. */
	public static final int COMPONENT_MORPHED = 679;

	/**
	 * Spans only ids 100 to 103; COMPONENT_ZOOMABLE (678) and COMPONENT_MORPHED (679) lie outside
	 * this range.
	 */
	public static final int COMPONENT_LAST = COMPONENT_FIRST + 3;

	/**
	 * Constructs a <CODE>LxComponentEvent</CODE> object.
	 * @param cpt the component that is at the origin of the event
	 * @param id the component event's type
	 */
	public LxComponentEvent(LxComponent cpt, int id) {
		// All old values start null, so each one is captured from the component the first time it
		// is asked for.
		this(cpt, id, null, null, null);
	}

	/**
	 * Constructs a <CODE>LxComponentEvent</CODE> object for
	 * <CODE>COMPONENT_MOVED</CODE> events.
	 * @param cpt the source component
	 * @param id should be <CODE>COMPONENT_MOVED</CODE>
	 * @param center the old center
	 */
	public LxComponentEvent(Object cpt, int id, Point2D center) {
		this(cpt, id, center, null, null);
	}

	/**
	 * Constructs a <CODE>LxComponentEvent</CODE> object for
	 * <CODE>COMPONENT_RESIZED</CODE> and <CODE>COMPONENT_MORPHED</CODE> events.
	 * @param cpt the source component
	 * @param id should be <CODE>COMPONENT_RESIZED</CODE> or <CODE>COMPONENT_MORPHED</CODE>
	 * @param box the old bounds
	 */
	public LxComponentEvent(Object cpt, int id, Rectangle2D box) {
		this(cpt, id, null, box, null);
	}

	/**
	 * Constructs a <CODE>LxComponentEvent</CODE> object for
	 * <CODE>COMPONENT_RESIZED</CODE> and <CODE>COMPONENT_MORPHED</CODE> events.
	 * @param cpt the source component
	 * @param id should be <CODE>COMPONENT_RESIZED</CODE> or <CODE>COMPONENT_MORPHED</CODE>
	 * @param box the old bounds
	 * @param stroke the old stroked bounds
	 */
	public LxComponentEvent(Object cpt, int id, Rectangle2D box, Rectangle2D stroke) {
		this(cpt, id, null, box, stroke);
	}

	/**
	 * The stroked bounds stay null, so getOldStrokedBounds2D falls back to the component's current
	 * stroked bounds.
	 */
	public LxComponentEvent(Object cpt, int id, Point2D center, Rectangle2D box) {
		super(cpt, id);
		_old_center = center;
		_old_box = box;
		_old_stroke = null;
	}

	public LxComponentEvent(Object cpt, int id, Point2D center, Rectangle2D box, Rectangle2D stroke) {
		super(cpt, id);
		_old_center = center;
		_old_box = box;
		_old_stroke = stroke;
	}

	/**
	 * Returns a string representing the state of this event.
	 * @return the parameter string of the component event
	 */
	public String paramString() {
		String typeStr;
		switch(id) {
		case COMPONENT_MOVED:
			typeStr = "COMPONENT_MOVED";
			break;
		case COMPONENT_RESIZED:
			typeStr = "COMPONENT_RESIZED";
			break;
		case COMPONENT_SHOWN:
			typeStr = "COMPONENT_SHOWN";
			break;
		case COMPONENT_HIDDEN:
			typeStr = "COMPONENT_HIDDEN";
			break;
		case COMPONENT_ZOOMABLE:
			typeStr = "COMPONENT_ZOOMABLE";
			break;
		case COMPONENT_MORPHED:
			typeStr = "COMPONENT_MORPHED";
			break;
		default:
			typeStr = "COMPONENT_???";
		}
		// Only the type name is returned; an id not listed above yields "COMPONENT_???".
		return typeStr;
	}

	/**
	 * Returns the component that fired the event.
	 * @return the component that fired the event
	 */
	public LxComponent getComponent() {
		// The other constructors accept any Object, so this cast throws ClassCastException when
		// the source is not an LxComponent.
		return (LxComponent)getSource();
	}

	/**
	 * Returns a copy of the old bounds of the component. When no old bounds
	 * were recorded, the current bounds of the component are used.
	 * @return the old bounds of the component
	 */
	public Rectangle2D getOldBounds2D() {
		RectangularShape tmp = _getOldBounds2D();
		// The cached value is cloned, so a caller that edits the result cannot change what later
		// calls return.
		if (tmp != null) tmp = (RectangularShape)tmp.clone();
		return (Rectangle2D)tmp;
	}

	/**
	 * Returns a copy of the old stroked bounds of the component. When no old
	 * stroked bounds were recorded, the current stroked bounds of the component
	 * are used.
	 * @return the old stroked bounds of the component
	 */
	public Rectangle2D getOldStrokedBounds2D() {
		RectangularShape tmp = _getOldStrokedBounds2D();
		if (tmp != null) tmp = (RectangularShape)tmp.clone();
		return (Rectangle2D)tmp;
	}

	/**
	 * Returns a copy of the old center of the component. When no old center
	 * was recorded, the current center of the component is used.
	 * @return the old center of the component
	 */
	public Point2D getOldCenter() {
		Point2D tmp = _getOldCenter();
		if (tmp != null) tmp = (Point2D)tmp.clone();
		return tmp;
	}

	Rectangle2D _getOldBounds2D() {
		// Once filled, the value is kept. A later call returns the bounds as they were at the
		// first call, even if the component has changed since.
		if (_old_box == null) _old_box = getComponent().getBounds2D();
		return _old_box;
	}

	Rectangle2D _getOldStrokedBounds2D() {
		if (_old_stroke == null) _old_stroke = getComponent().getStrokedBounds2D();
		return _old_stroke;
	}

	Point2D _getOldCenter() {
		if (_old_center == null) _old_center = getComponent().getCenter();
		return _old_center;
	}

	boolean _isUndoable() {
		return _undoable;
	}

	/**
	 * Lets one event object be reused for another firing. Every cached value and the undo flag
	 * must be cleared here, or values from the previous use would be reported as old.
	 */
	void _reset(LxComponent cpt, int id) {
		source = cpt;
		this.id = id;
		_old_center = null;
		_old_box = null;
		_old_stroke = null;
		_undoable = true;
	}

	/**
	 * Passing null for either rectangle restores the lazy fallback to the component's current
	 * value.
	 */
	void _resetBounds(Rectangle2D box, Rectangle2D stroke) {
		_old_box = box;
		_old_stroke = stroke;
	}

	void _resetCenter(Point2D center) {
		_old_center = center;
	}

	/**
	 * Stays false until the next _reset.
	 */
	void _setNotUndoable() {
		_undoable = false;
	}

}
