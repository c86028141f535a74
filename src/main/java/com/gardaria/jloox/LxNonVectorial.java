package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Base class for non-vectorial components of a scene graph.
 * <p>
 * The geometry of these components is handled by a {@link Metrics} object
 * which provides the normal bounds of the content and takes care of scale,
 * rotation, skew and offset.
 * </p>
 * 
 * @see Metrics
 */
public abstract class LxNonVectorial extends LxElement implements Serializable {

	static final String CLASS_NAME = "LxNonVectorial"; //$NON-NLS-1$

	/**
	 * Constant used for angle operations
	 */
	private static final double ANGLE_360 = Math.toRadians(360);
	/**
	 * Constant used for angle operations
	 */
	private static final double ANGLE_90 = Math.toRadians(90);
	/**
	 * Constant used for epsilon comparisons
	 */
	private static final double THRESHOLD = 0.001;
	private static final double NO_SCALE = 1.0;

	private static boolean _sizeLimited = false; /*
												 * if set, zoomable objects
												 * whose drawn width plus
												 * height reaches 16000 are
												 * not painted
												 */

	public LxNonVectorial() {
		this(LxNonVectorial.CLASS_NAME, null, null, true);
	}

	private Metrics _metrics;

	LxNonVectorial(String className, LxContainer cont, Rectangle2D origShape,
			boolean pairWithSuper) {
		super(className, cont, origShape, false);
		// Action classes are registered once per class load, on the first construction of any
		// instance.
		if (!acions_inited) {
			acions_inited = true;
			registerActionClass(UNROTATE_ACTION,
					(unrotateActionClass == null) ? (unrotateActionClass = loadClass("com.gardaria.jloox.LxNonVectorial$UnrotateAction")) : unrotateActionClass,
					(nonVectorialClass == null) ? (nonVectorialClass = loadClass("com.gardaria.jloox.LxNonVectorial")) : nonVectorialClass);
			registerActionClass(FIT_ACTION,
					(fitActionClass == null) ? (fitActionClass = loadClass("com.gardaria.jloox.LxNonVectorial$FitAction")) : fitActionClass,
					(nonVectorialClass == null) ? (nonVectorialClass = loadClass("com.gardaria.jloox.LxNonVectorial")) : nonVectorialClass);
			registerActionClass(UNSCALE_ACTION,
					(unscaleActionClass == null) ? (unscaleActionClass = loadClass("com.gardaria.jloox.LxNonVectorial$UnscaleAction")) : unscaleActionClass,
					(nonVectorialClass == null) ? (nonVectorialClass = loadClass("com.gardaria.jloox.LxNonVectorial")) : nonVectorialClass);
			registerActionClass(UNSCALE_X_ACTION,
					(unscaleXActionClass == null) ? (unscaleXActionClass = loadClass("com.gardaria.jloox.LxNonVectorial$UnscaleXAction")) : unscaleXActionClass,
					(nonVectorialClass == null) ? (nonVectorialClass = loadClass("com.gardaria.jloox.LxNonVectorial")) : nonVectorialClass);
			registerActionClass(UNSCALE_Y_ACTION,
					(unscaleYActionClass == null) ? (unscaleYActionClass = loadClass("com.gardaria.jloox.LxNonVectorial$UnscaleYAction")) : unscaleYActionClass,
					(nonVectorialClass == null) ? (nonVectorialClass = loadClass("com.gardaria.jloox.LxNonVectorial")) : nonVectorialClass);
			registerActionClass(SKEW_ACTION,
					(toggleDrawSkewActionClass == null) ? (toggleDrawSkewActionClass = loadClass("com.gardaria.jloox.LxNonVectorial$ToggleDrawSkewAction")) : toggleDrawSkewActionClass,
					(nonVectorialClass == null) ? (nonVectorialClass = loadClass("com.gardaria.jloox.LxNonVectorial")) : nonVectorialClass);
		}
		// The metrics stay null until a subclass sets them, so every accessor below tolerates null
		// except setRotation and paintElement.
		_metrics = null;
		_initObjectVariables();
		if (pairWithSuper) {
			_postInitialize();
		}
	}

	public Object clone() {
		final LxNonVectorial cloned = (LxNonVectorial) super.clone();
		if (cloned == null) {
			return null;
		}
		// The clone gets fresh metrics instead of sharing the original's; skew and rotation are
		// then copied, while scale is left at the default.
		cloned._initObjectVariables();
		cloned._setMetrics(cloned._createMetrics());
		cloned.setSkewEnabled(isSkewEnabled());
		cloned.setRotation(getRotation());
		return cloned;
	}

	/**
	 * reads an LxNonVectorial from an JLX input stream
	 */
	public void readFromJLX(InputStream in, String binFileName)
			throws IOException {
		super.readFromJLX(in, binFileName);
	}

	/**
	 * saves this item to an JLX output stream
	 */
	public void saveAsJLX(OutputStream out) throws IOException {
		super.saveAsJLX(out);
	}

	/**
	 * Returns the plain bounds of this component; no stroke is added.
	 */
	public Rectangle2D getStrokedBounds2D(Rectangle2D rect) {
		return getBounds2D(rect);
	}

	/**
	 * Returns <code>true</code> if size limitation is enabled.
	 */
	public static boolean isSizeLimited() {
		return _sizeLimited;
	}

	/**
	 * If set, a zoomable object whose drawn width plus height reaches 16000 is
	 * not painted.
	 */
	public static void setSizeLimited(boolean flag) {
		_sizeLimited = flag;
	}

	/**
	 * Creates an appropriate {@link Metrics} object for this component.
	 */
	abstract Metrics _createMetrics();

	/**
	 * @return the Metrics
	 */
	Metrics _getMetrics() {
		return _metrics;
	}

	/**
	 * @see LxElement#_intersects(double, double, double, double, LxLayers, boolean, double)
	 */
	boolean _intersects(double x, double y, double w, double h,
			LxLayers visibleLayers, boolean newXMode, double scale) {
		if (isGhost()) {
			return false;
		}
		if (visibleLayers != null && !visibleLayers.intersects(_getLayers())) {
			return false;
		}
		if (super._intersects(x, y, w, h, visibleLayers, newXMode, scale)) {
			return true;
		}
		// default to bounding box if super returns false
		return getBounds2D().intersects(x, y, w, h);
	}

	/**
	 * @param _metrics
	 *            the Metrics
	 */
	void _setMetrics(Metrics _metrics) {
		this._metrics = _metrics;
	}

	protected double getRotation() {
		if (_metrics == null) {
			return 0.0;
		}
		return _metrics._rotation;
	}

	protected double getScaleX() {
		if (_metrics != null) {
			return _metrics._scale_x;
		}
		return NO_SCALE;
	}

	protected double getScaleY() {
		if (_metrics != null) {
			return _metrics._scale_y;
		}
		return NO_SCALE;
	}

	protected boolean isSkewEnabled() {
		if (_metrics != null) {
			return _metrics._skew_on;
		}
		return false;
	}

	/**
	 * Walks up the parents, stopping below an LxAbstractGraph, and returns
	 * whether the topmost component reached is zoomable.
	 */
	private boolean _isZoomable(LxComponent this_comp) {
		// Recursion stops at the first parent that is an LxAbstractGraph or at the root, and the
		// zoomability of that last component decides.
		LxContainer myparent = this_comp.getParent();

		if (myparent != null && !(myparent instanceof LxAbstractGraph)) {
			boolean myparent_is_zoomable = _isZoomable((LxComponent) myparent);

			return myparent_is_zoomable;
		} else
			return this_comp.isZoomable();
	}

	/**
	 * @see LxElement#_paint(Graphics2D, AffineTransform, LxLayers, double, boolean)
	 */
	void _paint(Graphics2D g, AffineTransform af, LxLayers render_layers,
			double scale, boolean pdf) {

		if (_metrics == null) {
			return;
		}

		boolean shouldPaint = true;

		/**
		 * A zoomable object is not painted if its drawn width or height is
		 * below 2.0. The parents are checked as well, so the decision follows
		 * the zoomability of the enclosing components.
		 */
		if (_isZoomable(this)) {
			AffineTransform transform = g.getTransform();

			// The object is painted when either the axis-scaled or the sheared extent is at least
			// 2 pixels in both directions, so a 90-degree rotation, whose scale terms are zero,
			// still counts.
			shouldPaint = (Math.abs(transform.getScaleX() * getWidth()) >= 2.0 && Math
					.abs(transform.getScaleY() * getHeight()) >= 2.0)
					|| (Math.abs(transform.getShearX() * getWidth()) >= 2.0 && Math
							.abs(transform.getShearY() * getHeight()) >= 2.0);
			if (shouldPaint) {
				if (isSizeLimited()) {
					/**
					 * It's big enough but are it's absolute dimensions small
					 * enough?
					 */
					shouldPaint = !(Math.abs(transform.getScaleX() * getWidth())
							+ Math.abs(transform.getScaleY() * getHeight()) >= 16000.0);
				}
			}
		}
		if (shouldPaint) {
			Paint p = getPaint();
			if (p == null) {
				p = getLineColor();
			}

			Composite oldComposite = g.getComposite();
			float transparency = getTransparency();
			boolean textur = (getPaint() instanceof TexturePaint);
			// Texture paints always go through an alpha composite, so full opacity is lowered to
			// 0.99; other paints at 0.99 are drawn opaque without one.
			if (transparency == 1.0f && textur) {
				// texture paints are always drawn through an alpha composite
				transparency = 0.99f;
			}
			if (transparency == 0.99f && !textur) {
				// other paints at 0.99 are drawn fully opaque
				transparency = 1.0f;
			}

			if (transparency != 1.0f) {
				g.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, transparency));
			}
			g.setPaint(p);
			// A failure in one element's paint is logged and does not stop the rest of the scene;
			// the composite is still restored below.
			try {
				_metrics.paint(g, af);
			} catch (Exception ex) {
				// Paint problem
				System.err.println("Paint exception:  " + this + ":  " + ex); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (transparency != 1.0f) {
				g.setComposite(oldComposite);
			}
		}
	}

	/**
	 * @see LxElement#paintElement(Graphics2D)
	 */
	protected void paintElement(Graphics2D g2d) {
		_metrics.draw(g2d);
	}

	protected void rotate(double rotate) {
		if (_metrics != null) {
			_metrics.rotate(rotate);
		}
	}

	protected void rotate(double angle, double x, double y) {
		if (_metrics != null) {
			_metrics.rotate(angle, x, y);
		}
	}

	/**
	 * Applies the difference from the current angle, so the result is an absolute angle; needs
	 * metrics to be set.
	 */
	public void setRotation(double rotate) {
		_metrics.rotate(rotate - _metrics._rotation);
	}

	protected void setScale(double scale_x, double scale_y) {
		if (_metrics != null) {
			_metrics.setScale(scale_x, scale_y);
		}
	}

	protected void setSkewEnabled(boolean draw_skew) {
		// Toggles only on a real change, because toggleDrawSkew flips the flag and records undo.
		if (_metrics != null && draw_skew != isSkewEnabled()) {
			_metrics.toggleDrawSkew();
		}
	}

	/**
	 * Initialize all object variables to defaults.
	 */
	private void _initObjectVariables() {
		_metrics = null;
	}

	static Class loadClass(String name) {
		try {
			// A missing class is turned into an Error, so registration fails hard instead of
			// silently.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	abstract class Metrics implements Serializable {

		private double _rotation = 0;
		private double _offset_x = 0;
		private double _offset_y = 0;
		private double _scale_x = 1;
		private double _scale_y = 1;
		private boolean _skew_on = false;

		/**
		 * Store the scale if the component is resized.
		 */
		public Metrics() {
			// Every metrics object listens for resizes, so a user resize becomes a change of
			// scale.
			addComponentListener(new LxComponentAdapter() {
				public void componentResized(LxComponentEvent e) {
					recalcScale();
				}
			});
		}

		public void recalcScale() {
			Dimension2D skewedSize = getUnskewedSize(_scale_x, _scale_y);
			// A zero-sized content makes the ratios below divide by zero, so scaling resets to 1
			// and the unscale actions are disabled.
			if (skewedSize.getWidth() == 0 || skewedSize.getHeight() == 0) {
				_scale_x = 1;
				_scale_y = 1;
				_setActionEnabled(UNSCALE_ACTION, false);
				_setActionEnabled(UNSCALE_X_ACTION, false);
				_setActionEnabled(UNSCALE_Y_ACTION, false);
				return;
			}
			double width = getWidth();
			double height = getHeight();
			double x_scale = width / skewedSize.getWidth();
			double y_scale = height / skewedSize.getHeight();
			// The component already matches the content size, so the scale and action states are
			// left as they are.
			if (x_scale == 1 && y_scale == 1) {
				return;
			}
			// Exact comparison of the remainder against THRESHOLD; at multiples of 90 degrees the
			// resize ratios are rotated into the content's axes, e.g. at 90 degrees a width ratio
			// of 2 and height ratio of 1 become x scale 1 and y scale 2.
			if (Math.abs(_rotation) % LxNonVectorial.ANGLE_90 < LxNonVectorial.THRESHOLD) {
				// Scales are affected by rotation so we need to take this
				// into account when calculating it.
				AffineTransform at = new AffineTransform();
				Point2DDouble p = new Point2DDouble(x_scale, y_scale);
				at.rotate(_rotation);
				at.transform(p, p);
				_scale_x *= Math.abs(p.getX());
				_scale_y *= Math.abs(p.getY());
			} else {
				/*
				 * For other rotations just scale both sides by the same
				 * amount. Find out the smaller side then scale by this smaller
				 * side so that one side or both sides fits.
				 */
				double minimum_scale_x = (width - skewedSize.getWidth()) / skewedSize.getWidth();
				double minimum_scale_y = (height - skewedSize.getHeight()) / skewedSize.getHeight();

				double minScale = Math.min(minimum_scale_x, minimum_scale_y) + 1;
				// (minScale is the ratio of the current size over the unskewed size)
				_scale_x *= minScale;
				_scale_y *= minScale;
			}
			// Correct scales if they're not valid
			_scale_x = (_scale_x != 0) ? _scale_x : 1;
			_scale_y = (_scale_y != 0) ? _scale_y : 1;
			_setActionEnabled(UNSCALE_ACTION, _scale_x != 1 || _scale_y != 1);
			_setActionEnabled(UNSCALE_X_ACTION, _scale_x != 1);
			_setActionEnabled(UNSCALE_Y_ACTION, _scale_y != 1);
		}

		public abstract void draw(Graphics2D g2d);

		public void extraScale(AffineTransform aff) {
			// no extra scaling by default
		}

		public abstract Rectangle2D getNormalBounds();

		/**
		 * Returns the axis-aligned bounding size of the content after rotation and the given
		 * scale, not skew. Called for its side effect as well: it refreshes the offset used by
		 * setPaintTransform.
		 */
		public Dimension2D getUnskewedSize(final double scale_x,
				final double scale_y) {
			Rectangle2D untransformed = getNormalBounds();
			updateOffset(untransformed);

			// Recentring on the origin makes the rotation happen about the content's center, so
			// the bounding size does not depend on where the content sits.
			untransformed.setRect(-untransformed.getWidth() / 2,
					-untransformed.getHeight() / 2, untransformed.getWidth(),
					untransformed.getHeight());
			AffineTransform transform = new AffineTransform();

			transform.rotate(_rotation);
			transform.scale(scale_x, scale_y);
			Shape nshape = transform.createTransformedShape(untransformed);
			RectangularShape r2d = nshape.getBounds2D();
			return new Dimension2DDouble(r2d.getWidth(), r2d.getHeight());
		}

		/**
		 * Sets styles and paint a metrics object.
		 * 
		 * @param g
		 *            Graphics2D to paint
		 * @param af
		 *            it's location and rotation
		 */
		public void paint(Graphics2D g, AffineTransform af) {
			// The previous clip is saved only when a clip shape is added, and restored after
			// painting.
			Shape clip = null;
			boolean clipped = false;
			if (getClipComponent() != null) {
				LxComponent item = getClipComponent();
				Shape item_shape = item.getTrajectoryShape();
				if (item_shape != null) {
					clip = g.getClip();
					clipped = true;
					AffineTransform t = new AffineTransform(af);
					/*
					 * make sure we're at the right position in getClipItem's
					 * coordinate space
					 */
					t.translate(
							item.getCenterX() - getCenterX(),
							item.getCenterY() - getCenterY());
					g.clip(t.createTransformedShape(item_shape));
				}
			}
			setPaintTransform(af); /*
									 * Add skew, rotation, scale and offset
									 * to the drawing transform
									 */
			AffineTransform oldtr = g.getTransform();
			// The graphics transform is restored after painting even when prepaint declines to
			// paint.
			g.transform(af);
			if (prepaint(g)) {
				paintElement(g);
			}
			postpaint(g);
			g.setTransform(oldtr);

			if (clipped) {
				g.setClip(clip);
			}
		}

		/**
		 * Rotates this non-vectorial object about the specified center.
		 * 
		 * @param angle
		 *            the rotation
		 * @param x
		 *            center x-component
		 * @param y
		 *            center y-component
		 */
		public void rotate(double angle, double x, double y) {
			rotate(angle, x, y, true);
		}

		/**
		 * Rotates this non-vectorial object about its center.
		 * 
		 * @param angle
		 *            the rotation
		 */
		public void rotate(double angle) {
			rotate(angle, getCenterX(), getCenterY());
		}

		/**
		 * @param rotate
		 *            the rotation
		 * @param x
		 *            center x-component
		 * @param y
		 *            center y-component
		 * @param bounds
		 *            whether to update the bounds and record undo
		 *            information
		 */
		public void rotate(double rotate, double x, double y, boolean bounds) {
			// The delta is reduced modulo 360 degrees; a full turn, or any multiple of one, is a
			// no-op and records no undo.
			rotate = rotate % LxNonVectorial.ANGLE_360;
			if (rotate == 0) {
				return;
			}

			if (bounds && _undoOn()) {
				startUndoEdit("rotate"); //$NON-NLS-1$
			}

			// The rotated content size must be measured before the angle changes, because the
			// correction at 528 compares it with the current size.
			Dimension2D old_skewed = getUnskewedSize(_scale_x, _scale_y);

			_rotation += rotate;
			_rotation %= LxNonVectorial.ANGLE_360;

			// At a multiple of 90 degrees the correction is dropped, so the new bounds are exactly
			// the rotated content size; otherwise the difference between the current size and the
			// old rotated content size is carried over, keeping any manual stretch.
			if (Math.abs(_rotation % LxNonVectorial.ANGLE_90) < LxNonVectorial.THRESHOLD) {
				old_skewed.setSize(0, 0);
			} else {
				old_skewed.setSize(
						-(old_skewed.getWidth() - getWidth()),
						-(old_skewed.getHeight() - getHeight()));
			}

			Dimension2D skewed_size = getUnskewedSize(_scale_x, _scale_y);

			_setActionEnabled(UNROTATE_ACTION,
					Math.abs(_rotation) > LxNonVectorial.THRESHOLD);

			skewed_size.setSize(skewed_size.getWidth()
					+ old_skewed.getWidth(), skewed_size.getHeight()
					+ old_skewed.getHeight());

			// Only the center moves when pivoting about another point; the content angle was
			// already updated above.
			if (x != getCenterX() || y != getCenterY()) {
				// Rotate the center about (x, y)
				double centre[] = new double[2];
				centre[0] = getCenterX();
				centre[1] = getCenterY();
				AffineTransform trans = new AffineTransform();
				trans.rotate(rotate, x, y);
				trans.transform(centre, 0, centre, 0, 1);
				setCenter(centre[0], centre[1]);
			}

			// Bounds and undo information are only updated when requested
			if (bounds) {
				setBounds(getCenterX() - (skewed_size.getWidth() / 2),
						getCenterY() - (skewed_size.getHeight() / 2),
						skewed_size.getWidth(), skewed_size.getHeight());

				if (_undoOn()) {
					// The edit stores the rotation before this step (current angle minus the
					// applied delta) together with the pivot, so undo can rotate back to it.
					addUndoEdit(new RotateEdit(LxNonVectorial.this, _rotation
							- rotate, x, y));
					finishUndoEdit();
				}
			}
		}

		/**
		 * If this NonVectorial object is in "Draw Skew" mode, we scale it by
		 * the difference between the current on-screen size and the unskewed
		 * size. This is called whenever paint() is called.
		 * <p>
		 * Then the scale and rotate, if it has them, are applied, followed by
		 * translation to the appropriate coordinates.
		 * 
		 * @param aff
		 *            the AffineTransform that will be applied to the
		 *            NonVectorial
		 */
		public void setPaintTransform(AffineTransform aff) {
			// In skew mode the unskewed size is stretched onto the current
			// size of the component.
			if (_skew_on) {
				Dimension2D w = getUnskewedSize(_scale_x, _scale_y);

				aff.scale(getWidth() / w.getWidth(), getHeight()
						/ w.getHeight());
			}

			// Order matters: skew stretch is applied outermost, then rotation, scale, any subclass
			// scale, and finally the offset that moves the content center to the origin.
			aff.rotate(_rotation);
			aff.scale(_scale_x, _scale_y);
			extraScale(aff);
			aff.translate(_offset_x, _offset_y); // this leaves the center at
													// 0,0
		}

		/**
		 * Sets the scale and resizes the component accordingly.
		 * 
		 * @param scale_x
		 *            the new x scale
		 * @param scale_y
		 *            the new y scale
		 */
		public void setScale(double scale_x, double scale_y) {
			// Exact equality: an unchanged scale leaves the size alone and avoids dividing by an
			// old size that may be zero.
			if (scale_x == this._scale_x && scale_y == this._scale_y) {
				return;
			}
			Dimension2D old_skewed = getUnskewedSize(_scale_x, _scale_y);

			Dimension2D skewed = getUnskewedSize(scale_x, scale_y);

			this._scale_x = scale_x;
			this._scale_y = scale_y;

			// The current size is rescaled by the ratio of new to old content size, so any skew
			// stretch is kept, e.g. content 100 wide shown at 150, scale doubled: 200*150/100 =
			// 300.
			setSize(
					skewed.getWidth() * getWidth() / old_skewed.getWidth(),
					skewed.getHeight() * getHeight() / old_skewed.getHeight());
		}

		/**
		 * Toggles the 'skew' drawing mode and records undo informatation.
		 */
		public void toggleDrawSkew() {
			toggleDrawSkew(true);
		}

		/**
		 * Toggles the 'skew' drawing mode and records undo informatation if
		 * desired.
		 */
		public void toggleDrawSkew(boolean undoable) {
			// Bounds are read before the toggle so that the morph event carries the previous area.
			Rectangle2D bounds = getStrokedBounds2D();
			_skew_on = !_skew_on;
			_setActionState(SKEW_ACTION, _skew_on);

			if (undoable && _undoOn()) {
				addUndoEdit(new ToggleDrawSkewEdit(LxNonVectorial.this));
			}
			Dimension2D s = getUnskewedSize(_scale_x, _scale_y);
			// A morph event is only fired when the current size differs from the content size,
			// since otherwise skew mode changes nothing visible.
			if (s.getWidth() != getWidth()) {
				fireComponentMorphed(bounds);
			} else if (s.getHeight() != getHeight()) {
				fireComponentMorphed(bounds);
			}
		}

		/**
		 * Unskews the non-vectorial object
		 */
		public void unskew() {
			setSize(getUnskewedSize(_scale_x, _scale_y));
		}

		/**
		 * Update the offset from the unrotated bounds of the non-vectorial
		 * object.
		 * 
		 * @param untransformed
		 *            the unrotated, unscaled bounds.
		 */
		public void updateOffset(Rectangle2D untransformed) {
			// Moves the center of the content bounds to the origin, e.g. bounds at x 10, width 40
			// give offset -30.
			_offset_x = -untransformed.getWidth() / 2 - untransformed.getX();
			_offset_y = -untransformed.getHeight() / 2 - untransformed.getY();
		}
	}

	/**
	 * Action for applying a rotation reset to a non vectorial object.
	 */
	private static final class UnrotateAction extends LxAbstractAction
			implements Serializable {

		private final LxNonVectorial owner;

		UnrotateAction(LxNonVectorial nonVectorial) {
			super(UNROTATE_ACTION, "Unrotate", //$NON-NLS-1$
					"Undo the rotation.", null, false); //$NON-NLS-1$
			owner = nonVectorial;
			setEnabled(Math.abs(nonVectorial.getRotation()) > THRESHOLD);

		}

		public void processAction(ActionEvent ev) {
			final LxNonVectorial nonVectorial = owner;
			// Rotates by the negative of the current angle, returning it to 0.
			nonVectorial.rotate(-nonVectorial._metrics._rotation);

		}
	}

	/**
	 * Action to let the non-vectorial object fit to the content.
	 */
	private static final class FitAction extends LxAbstractAction implements
			Serializable {

		private final LxNonVectorial owner;

		FitAction(final LxNonVectorial nonVectorial) {
			super(FIT_ACTION, "Fit to content", //$NON-NLS-1$
					"Resize object to content size.", null, false); //$NON-NLS-1$
			owner = nonVectorial;
			_setEnabled();
			nonVectorial.addComponentListener(new LxComponentAdapter() {
				public void componentResized(LxComponentEvent e) {
					_setEnabled();
				}
			});

		}

		public void processAction(ActionEvent ev) {
			owner._metrics.unskew();
		}

		final void _setEnabled() {
			final Dimension2D unskewedSize = owner._metrics.getUnskewedSize(
					owner.getScaleX(), owner.getScaleY());
			// Enabled only when the size differs from the content size by more than THRESHOLD.
			setEnabled(Math.abs(unskewedSize.getWidth() - owner.getWidth()) > THRESHOLD
					|| Math.abs(unskewedSize.getHeight() - owner.getHeight()) > THRESHOLD);
		}
	}

	private static final class ToggleDrawSkewAction extends
			LxAbstractToggleAction implements Serializable {

		private final LxNonVectorial owner;

		ToggleDrawSkewAction(LxNonVectorial nonVectorial) {
			super(SKEW_ACTION, "Draw skewed", //$NON-NLS-1$
					"Draw with skew when possible", //$NON-NLS-1$
					null, "Draw skewed", //$NON-NLS-1$
					"Draw without skew", //$NON-NLS-1$
					null, false, true);
			owner = nonVectorial;
		}

		public void processAction(ActionEvent ev) {
			final LxNonVectorial nonVectorial = owner;
			nonVectorial.setSkewEnabled(!nonVectorial.isSkewEnabled());
		}

	}

	private static final class ToggleDrawSkewEdit extends LooxUndoableEdit {
		private static final String DRAW_SKEW_UNDO = "toggle-draw-skewUndo"; //$NON-NLS-1$

		public ToggleDrawSkewEdit(final LxNonVectorial nonVectorial) {
			super(nonVectorial, Resources.get(DRAW_SKEW_UNDO, "draw skew")); //$NON-NLS-1$
		}

		void _undoEdit(boolean redo) {
			LxNonVectorial nonVectorial = (LxNonVectorial) _getHost();
			// The toggle is its own inverse, so undo and redo both just flip it again.
			nonVectorial._metrics.toggleDrawSkew(false); /*
														 * no new undo edit
														 * is recorded while
														 * undoing
														 */
		}

	}

	private static final class UnscaleAction extends LxAbstractAction
			implements Serializable {

		private final LxNonVectorial owner;

		UnscaleAction(LxNonVectorial nonVectorial) {
			super(UNSCALE_ACTION, "Un-scale", "Remove all scaling.", null, false); //$NON-NLS-1$ //$NON-NLS-2$
			owner = nonVectorial;
			_setEnabled();
			nonVectorial.addComponentListener(new LxComponentAdapter() {
				public void componentResized(LxComponentEvent e) {
					_setEnabled();
				}
			});

		}

		public void processAction(ActionEvent ev) {
			final LxNonVectorial nonVectorial = owner;
			nonVectorial.setScale(NO_SCALE, NO_SCALE);

		}

		final void _setEnabled() {
			setEnabled(Math.abs(owner.getScaleX() - NO_SCALE) > THRESHOLD
					|| Math.abs(owner.getScaleY() - NO_SCALE) > THRESHOLD);
		}
	}

	private static final class UnscaleXAction extends LxAbstractAction
			implements Serializable {

		private final LxNonVectorial owner;

		UnscaleXAction(LxNonVectorial nonVectorial) {
			super(UNSCALE_X_ACTION, "Un-scale X", "Remove X scaling.", null, false); //$NON-NLS-1$ //$NON-NLS-2$
			owner = nonVectorial;
			_setEnabled();
			nonVectorial.addComponentListener(new LxComponentAdapter() {
				public void componentResized(LxComponentEvent e) {
					_setEnabled();
				}
			});

		}

		public void processAction(ActionEvent ev) {
			owner.setScale(NO_SCALE, owner.getScaleY());
		}

		final void _setEnabled() {
			setEnabled(Math.abs(owner.getScaleX() - NO_SCALE) > THRESHOLD);
		}
	}

	private static final class UnscaleYAction extends LxAbstractAction
			implements Serializable {

		private final LxNonVectorial owner;

		UnscaleYAction(LxNonVectorial nonVectorial) {
			super(UNSCALE_Y_ACTION, "Un-scale Y", "Remove Y scaling.", null, false); //$NON-NLS-1$ //$NON-NLS-2$
			owner = nonVectorial;
			_setEnabled();
			nonVectorial.addComponentListener(new LxComponentAdapter() {
				public void componentResized(LxComponentEvent e) {
					_setEnabled();
				}
			});

		}

		public void processAction(ActionEvent ev) {
			owner.setScale(owner.getScaleX(), NO_SCALE);
		}

		final void _setEnabled() {
			setEnabled(Math.abs(owner.getScaleY() - NO_SCALE) > THRESHOLD);
		}
	}

	/**
	 * The unrotate command
	 */
	public static final String UNROTATE_ACTION = "un-rotate"; //$NON-NLS-1$
	/**
	 * The skew command
	 */
	public static final String SKEW_ACTION = "toggle-draw-skew"; //$NON-NLS-1$
	/**
	 * The fit to content command
	 */
	public static final String FIT_ACTION = "fit-to-content"; //$NON-NLS-1$
	/**
	 * The unscale command
	 */
	public static final String UNSCALE_ACTION = "un-scale"; //$NON-NLS-1$
	/**
	 * The unscale x command
	 */
	public static final String UNSCALE_X_ACTION = "un-scale-x"; //$NON-NLS-1$
	/**
	 * The unscale y command
	 */
	public static final String UNSCALE_Y_ACTION = "un-scale-y"; //$NON-NLS-1$

	private static boolean acions_inited = false;
	static Class unrotateActionClass;
	static Class nonVectorialClass;
	static Class fitActionClass;
	static Class unscaleActionClass;
	static Class unscaleXActionClass;
	static Class unscaleYActionClass;
	static Class toggleDrawSkewActionClass;

	private static final class RotateEdit extends LooxCollapsableEdit {
		private static final String ROTATION_UNDO = "rotationUndo"; //$NON-NLS-1$
		private double _value;
		private double _cx;
		private double _cy;

		public RotateEdit(LxNonVectorial host, double value, double cx, double cy) {
			super(host, Resources.get(ROTATION_UNDO, "rotation")); //$NON-NLS-1$
			_value = value;
			_cx = cx;
			_cy = cy;
		}

		/**
		 * When consecutive rotate edits collapse into one, the kept edit takes the other edit's
		 * stored angle.
		 */
		void _setValue(LooxCollapsableEdit undoable) {
			_value = ((RotateEdit) undoable)._value;
		}

		/**
		 * Swaps state: rotates back to the stored angle about the recorded center without
		 * recording a new edit, then stores the angle that was current so that a redo applies the
		 * same step in reverse.
		 */
		void _undoEdit(boolean redo) {
			LxNonVectorial nonVectorial = (LxNonVectorial) _getHost();
			double oldRot = nonVectorial._metrics._rotation;
			nonVectorial._metrics.rotate(_value - oldRot, _cx, _cy, false);
			_value = oldRot;
		}
	}
}
