package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.WeakHashMap;

/** A superclass for the elements with a complex shape.
* <P>
* A complex stroked and filled shape is defined by an ordered list of shapes
* (which have paints).
*/
public abstract class LxVectorial extends LxElement implements Serializable {
	static final String CLASS_NAME = "LxVectorial";

	static final Cache _cache = new Cache();
	private static final WeakHashMap _hash = new WeakHashMap();

	// Resets the cached shape when the element is morphed or resized.
	private static final LxComponentListener _comp_lstnr = new LxComponentAdapter() {
    	// The cached shapes and bounds become stale when the geometry changes and are rebuilt on
    	// the next get().
    	public void componentMorphed(LxComponentEvent event) {
    		((LxVectorial) event.getComponent())._shape.reset();
    	}
    	
		public void componentResized(LxComponentEvent event) {
    		((LxVectorial) event.getComponent())._shape.reset();
    	}
	};

	// Shape with lazy initialization.
	private MyShape       _shape = null;
		
	/** Builds a vectorial element.
	* @undocumented
	*/
	public LxVectorial() {
		// Passing true runs _postInitialize once construction is complete; subclasses pass false
		// to run it themselves later.
		this(CLASS_NAME, null, null, true);
	}
	
	LxVectorial(String class_name, LxContainer graph, Rectangle2D bounds, boolean state) {
		// The superclass is told not to post-initialize, so that the shape cache exists before
		// _postInitialize runs.
		super(class_name, graph, bounds, false);
		_initObjectVariables();
		if (state == true) _postInitialize();
	}

	/**
	* Clones the object. The clone gets its own shape cache.
	* @undocumented
	*/
	public Object clone() {
		LxVectorial cln = (LxVectorial) super.clone();

		if (cln == null) return null;

		// Without this, the clone would share the original's cache, and the listener would reset
		// the wrong element's shapes.
		cln._initObjectVariables();

		return cln;
	}

	/**
	* Gets the bounds of the shape including the thickness of the line, relative to
	* the element center. The given <CODE>rectangle</CODE> is filled and returned.
	* @return <CODE>null</CODE> if the shape is not initialized.
	* @undocumented
	*/
	public Rectangle2D getStrokedBounds2D(Rectangle2D rectangle) {
		if (_shape == null) return null;

		return _shape.getBounds(rectangle);
	}

	Rectangle2D _getStrokedBounds2D() {
		// Returns null if no stroked bounds have been computed yet.
		return _shape.getCurrentBounds(); // No reuse, no new.
	}
	
	/**
	* Gets the trajectory shape of this element: the first shape returned by {@link #getShapeData}.
	*
	* @undocumented
	*/
	protected Shape getTrajectoryShape() {
		// The first ShapeData is the trajectory by contract of getShapeData.
		return _shape.get()[0].shape;
	}
	
	/**
	* Returns <CODE>true</CODE> if the element intersects the specified
	* rectangle.
	* @undocumented
	*/
	public boolean intersects(double x, double y, double width, double height, LxAbstractView view) {
		return _intersects(x, y, width, height,
		                   view != null ? view.getLayers() : null,
		                   view != null ? view.getZoomLines() : false,
		                   view != null ? view.getZoomFactor() : getLineThickness());
	}

	public void readFromJLX(InputStream in, String name) throws IOException {
		super.readFromJLX(in, name);
	}

	public void saveAsJLX(OutputStream out) throws IOException {
		super.saveAsJLX(out);
	}

	boolean _intersects(double x, double y, double width, double height,
	                    LxLayers visible_layers, boolean zoom_lines, double zoom) {
		// Ghost elements are never hit.
		if (isGhost() == true) return false;

		if (visible_layers != null) {
			if (visible_layers.intersects(_getLayers()) == false) return false;
		}

		// A hit from the superclass test is accepted without checking the shapes.
		if (super._intersects(x, y, width, height, visible_layers, zoom_lines, zoom) == true) return true;

		// A cheap bounds test comes first, before the per-shape and per-segment tests.
		if (getStrokedBounds2D().intersects(x, y, width, height) == false) return false;

		ShapeData data[] = _shape.get();

		// The center of the rectangle, relative to the element center.
		double px = x - getCenterX() + width / 2;
		double py = y - getCenterY() + height / 2;

		for (int i = 0; i < data.length; i ++) {
			ShapeData element = data[i];

			// It is transparent.
			if (element.getPaint() == null) continue;

			if (element.shape.contains(px, py) == true) return true;
		}

		// Line.

		if (getLineThickness() > 0) {
			// Only the first shape, the trajectory, is stroked, so only its segments are tested
			// against the line.
			PathIterator iterator = data[0].shape.getPathIterator(null);

			// With zoomable lines the line width scales with the view, so half the thickness is
			// the pick tolerance; otherwise the width stays fixed on screen and is divided by the
			// zoom. Thickness 4 at zoom 2 gives a tolerance of 1.
			double threshold = zoom_lines == true ? getLineThickness() / 2 : getLineThickness() / 2 / zoom;
			double coords[] = new double[6];
			double x1 = 0, y1 = 0;
			double x2 = 0, y2 = 0;
			double rx, ry;
			double rx1, ry1;
			CubicCurve2D cubic = null;
			QuadCurve2D  quad  = null;
			Rectangle2D  rect  = null;
			
			// We enlarge the rectangle with the thickness.
			rx = x     - getCenterX() - threshold;
			ry = y     - getCenterY() - threshold;
			rx1 = width  + threshold + threshold;
			ry1 = height + threshold + threshold;
			
			while (iterator.isDone() == false) {
				switch (iterator.currentSegment(coords)) {
					case PathIterator.SEG_MOVETO:
						// The subpath start is kept in x2, y2 so that SEG_CLOSE can test the
						// closing segment back to it.
						x1 = x2 = coords[0];
						y1 = y2 = coords[1];
						break;

					case PathIterator.SEG_LINETO:
						if (rect == null) rect = new Rectangle2D.Double(rx, ry, rx1, ry1);

						if (rect.intersectsLine(x1, y1, coords[0], coords[1]) == true) return true;

						x1 = coords[0];
						y1 = coords[1];
						break;

					case PathIterator.SEG_QUADTO:
						if (quad == null) quad = new QuadCurve2D.Double();

						quad.setCurve(x1, y1,
						              coords[0], coords[1],
						              coords[2], coords[3]);

						if (quad.intersects(rx, ry, rx1, ry1) == true) return true;

						x1 = coords[2];
						y1 = coords[3];
						break;

					case PathIterator.SEG_CUBICTO:
						if (cubic == null) cubic = new CubicCurve2D.Double();

						cubic.setCurve(x1, y1,
						               coords[0], coords[1],
						               coords[2], coords[3],
						               coords[4], coords[5]);

						if (cubic.intersects(rx, ry, rx1, ry1) == true) return true;

						x1 = coords[4];
						y1 = coords[5];
						break;

					case PathIterator.SEG_CLOSE:
						if (rect == null) rect = new Rectangle2D.Double(rx, ry, rx1, ry1);

						// The closing segment runs from the current point back to the start of the
						// subpath.
						if (rect.intersectsLine(x1, y1, x2, y2) == true) return true;

						x1 = coords[0];
						y1 = coords[1];
						break;
				}
				
				iterator.next();
			}
		}
		
		// Does not intersect.

		return false;
	}

	/**
	* Returns the shapes of this element: those of {@link #getShapeData}, in order.
	* @undocumented
	*/
	public Shape[] getShape() {
		ShapeData data[] = getShapeData();
		Shape shapes[] = new Shape[data.length];

		for (int i = 0; i < data.length; i ++) shapes[i] = data[i].shape;

		return shapes;
	}

	/**
	* Returns the {@linkplain com.gardaria.jloox.LxVectorial.ShapeData shapes and their paint} of this element.
	* The first shape is the trajectory, which is also stroked with the line.
	* @undocumented The shape coordinates are relative to the element center.
	* @see ShapeData
	*/
	protected abstract ShapeData[] getShapeData();
 
	/**
	* Paints this element.
	*/
	void _paint(Graphics2D g, AffineTransform transform, LxLayers visible_layers, double zoom, boolean ghost) {
		Composite cache = g.getComposite();
		float     alpha = getTransparency();

		// A texture paint at full opacity is drawn through an alpha composite at 0.99 instead, so
		// textured fills always pass through the composite path.
		if ((alpha == 1) && (getPaint() instanceof TexturePaint)) alpha = 0.99F;
		if (alpha != 1) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));

		AffineTransform cache1 = g.getTransform();
		g.transform(transform);
		
		// For the clipping.
		Shape shape = null;
		boolean clipped = false;
		
		if (getClipComponent() != null) {
			LxComponent clip_comp = getClipComponent();
			Shape    clip_shape = clip_comp.getTrajectoryShape();
			
			if (clip_shape != null) {
				// The previous clip is saved here and restored after painting, even when it is null.
				shape = g.getClip();
				clipped = true;
				
				// Clip to the trajectory...
				AffineTransform cache2 = new AffineTransform();
				cache2.translate(clip_comp.getCenterX() - getCenterX(), clip_comp.getCenterY() - getCenterY());
				clip_shape = cache2.createTransformedShape(clip_shape);
				
				g.clip(clip_shape);
			}		
		}
		
		// paintElement is skipped when prepaint returns false, but postpaint always runs.
		if (prepaint(g) == true) {
			paintElement(g);
		}

		postpaint(g);
		
		// To unclip.
		if (clipped) g.setClip(shape);
		
		// To paint the next elements again.
		g.setTransform(cache1);

		// The composite is changed only when alpha is not 1, so it is restored only in that case.
		if (alpha != 1) g.setComposite(cache);
	}
	
	/** Paints the shapes of this element with their paints, then strokes the trajectory with the
	* {@linkplain LxComponent#getLineColor line color} when the line thickness is positive.
	* @undocumented
	* @param g The Graphics used to paint the component, already transformed to the element basis.
	* @see #getShapeData
	* @see ShapeData
	*/
	protected void paintElement(Graphics2D g) {	
		ShapeData data[] = _shape.get();

		for (int i = 0; i < data.length; i ++) {
			// A failing shape is logged and skipped, so the remaining shapes and the line are
			// still painted.
			try {
				ShapeData element = data[i];
				Paint     paint = element.getPaint();

				if (paint != null) {
					g.setPaint(paint);
					g.fill(element.shape);
				}
			} catch (Exception e) {
				System.err.println("Paint exception:  " + this + ":  " + e);
			}
		}

		// Paint the line only if it has a thickness.
		if(getLineThickness() > 0){
			// Line.
			Paint cache = g.getPaint();
			g.setPaint(getLineColor());
	
			Object rh = g.getRenderingHint(LxAbstractView.KEY_ZOOMABLE_LINES);
			boolean zoom_lines = rh != null ? rh.equals(LxAbstractView.VALUE_ZOOM_LINES_ON) : false;

			Stroke stroke = g.getStroke();
			
			if (zoom_lines == true) {
				g.setStroke(getLineStroke());
			} else {
				AffineTransform transform = g.getTransform();
				
				// Keeps the line width constant whatever the scale.
				BasicStroke bs = (BasicStroke) getLineStroke();
				
				double default_scale = 1;
				// The stroke width is divided by the current scale to keep a constant device
				// width. When the scale is 0 for a rotated transform, the shear is used instead,
				// and if that is also 0 the scale falls back to 1.
				double scale = Math.abs(transform.getScaleX());
				
				if (scale == 0) scale = Math.abs(transform.getShearX());
	            if (scale == 0) scale = default_scale;
				
				double width = bs.getLineWidth() / scale;
				
				// The width has a floor of 0.003, so very large scales still draw a visible
				// stroke.
				if (width < 0.003) width = 0.003;
				
				g.setStroke(LxAbstractStyle._getStroke((float) width, bs.getEndCap(), bs.getLineJoin(), bs.getMiterLimit(), bs.getDashArray(), bs.getDashPhase()));
			}

			// The trajectory is stroked.
			g.draw(data[0].shape);

			// Back to the fill paint.
			g.setStroke(stroke);
			g.setPaint(cache);
		}
	}

	private void _initObjectVariables() {
		_shape = new MyShape();
	}

	/**
	* A shape with its paint, returned by {@link #getShapeData}.
	*/
	public abstract class ShapeData implements Serializable, Cloneable {
		/**
		 * The shape is transient and written as a float path by writeObject, so double precision
		 * is lost on a round trip.
		 */
		public transient Shape shape;

		private boolean _sharable = true;
		
		/**
		* Builds the data.
		* @param shape The shape.
		*/
		public ShapeData(Shape shape) {
			this.shape = shape;
		}

		/**
		* The Paint of the shape, used to fill it. A <CODE>null</CODE> value means the shape is not filled.
		* @return The Paint of the shape.
		*/
		public abstract Paint getPaint();

		void _setSharable(boolean sharable) {
			_sharable = sharable;
		}

		boolean _isSharable() {
			return _sharable;
		}

		/**
		* Clones the object.
		* @undocumented
		*/
		public Object clone() {
			try {
				return super.clone();
			} catch (Exception e) {
				return null;
			}
		}

		/**
		* Reads the object from a stream.
		* @undocumented
		*/
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// The file head.
			in.defaultReadObject();
			
			// A count of -1 marks a null shape; any other value is the number of path segments
			// that follow.
			int size = in.readInt();
			
			if (size == -1) {
				shape = null;
				
				return;
			}
				
			GeneralPath path = new GeneralPath();

            for (int i = 0; i < size; i ++) {
            	switch (in.readInt()) {
            		case PathIterator.SEG_MOVETO:
            			// The coordinate count per segment type must match writeObject: 2 for move
            			// and line, 4 for quad, 6 for cubic, and none for close.
            			path.moveTo(in.readFloat(), in.readFloat());
            			break;
            		
	            	case PathIterator.SEG_LINETO:
	            		path.lineTo(in.readFloat(), in.readFloat());
	            		break;
	            			
	            	case PathIterator.SEG_QUADTO:
	            		path.quadTo(in.readFloat(), in.readFloat(),
					    			in.readFloat(), in.readFloat());
	            		break;
	            			
	            	case PathIterator.SEG_CUBICTO:
	            		path.curveTo(in.readFloat(), in.readFloat(),
					    			 in.readFloat(), in.readFloat(),
					    			 in.readFloat(), in.readFloat());
	            		break;
	            			
	            	case PathIterator.SEG_CLOSE:
	            		path.closePath();
	            		break;
				}
            }
            
            shape = path;
		}

		/**
		* Writes the object to a stream.
		* @undocumented
		*/
		private void writeObject(ObjectOutputStream out) throws IOException {
			// The file head.
			out.defaultWriteObject();
			
			if (shape == null) {
				out.writeInt(-1);
			} else {
				PathIterator iterator = shape.getPathIterator(null);
				
				// We compute the size.
				int size = 0;
				
				while (iterator.isDone() == false) {
					size ++;
					
					iterator.next();
				}
				
				out.writeInt(size);
				
				iterator = shape.getPathIterator(null); // To reset.
				
				float coords[] = new float[6];
				
	            while (iterator.isDone() == false) {
	            	int type = iterator.currentSegment(coords);
					
					out.writeInt(type);
					  
					switch (type) {
						case PathIterator.SEG_MOVETO:
						case PathIterator.SEG_LINETO:
							for (int j = 0; j < 2; j ++) out.writeFloat(coords[j]);

							break;
							
						case PathIterator.SEG_QUADTO:
							for (int j = 0; j < 4; j ++) out.writeFloat(coords[j]);
							
							break;
							
						case PathIterator.SEG_CUBICTO:
							for (int j = 0; j < 6; j ++) out.writeFloat(coords[j]);
							
							break;
					}
					
					iterator.next();
	            }
			}
		}
	}

	// A shape with lazy instantiation.
	private final class MyShape implements Serializable {
		private ShapeData[]  _value = null;
		private transient Rectangle2D _bounds = null;

		MyShape() {
			super();

			// Every MyShape registers the shared listener on the element, so a clone gets its own
			// registration for its own cache.
			addComponentListener(_comp_lstnr);
		}

		public void reset() {
			_value = null;

			_bounds = null;
		}

		public ShapeData[] get() {
			// The shape data are built on first use and kept until reset, which the listener calls
			// on morph or resize. getShapeData must return at least one entry, because index 0 is
			// read as the trajectory.
			if (_value == null) _value = getShapeData();

			return _value;
		}

		// Stroked bounds.
		public Rectangle2D getBounds(Rectangle2D rectangle) {
			if (_bounds == null) {
				_bounds = get()[0].shape.getBounds2D();
				
				// Because the thickness is taken into account when stroked.
				double thickness = getLineThickness() * 9;
				double thickness_2 = thickness / 2;
				
				double x = _bounds.getX() - thickness_2;
				// The y origin is kept on the same side of the center, with the margin removed.
				double y = _bounds.getY() - thickness_2;
				
				_bounds.setRect(x, y, _bounds.getWidth() + thickness, _bounds.getHeight() + thickness);
				
				// Others shapes.
				for (int i = 1; i < _value.length; i ++) _bounds.add(_value[i].shape.getBounds2D());
			}

			// The cached bounds are relative to the center, and the caller's rectangle gets them
			// shifted to absolute coordinates.
			rectangle.setRect(_bounds.getX() + getCenterX() , _bounds.getY() + getCenterY(), _bounds.getWidth(), _bounds.getHeight());

			return rectangle;
		}

		public Rectangle2D getCurrentBounds() {
			// This returns null until getBounds has filled the cache, so it never triggers a shape
			// computation.
			if (_bounds == null) return null; // Saves time.

			return getBounds(new Rectangle2DDouble());
		}
	}
	
	/** A shape data painted with the line color.
	 */
	protected final class LineShapeData extends ShapeData implements Serializable {
		/**
		* Builds the data.
		* @undocumented
		* @param shape The shape.
		*/
		public LineShapeData(Shape shape) {
			super(shape);
		}
		
		/**
		* Gets the line Paint.
		* @return The line Paint. This method returns <CODE>component.getLineColor()</CODE>.
		* @undocumented
		*/
		public Paint getPaint() { return getLineColor(); }
	}	
	
	/** This class encapsulates a standard shape data.
	 */
	public final class StandardShapeData extends ShapeData implements Serializable {
		/**
		* Builds the data.
		* @param shape The shape.
		*/
		public StandardShapeData(Shape shape) {
			super(shape);
		}
		
		/**
		* Gets the Paint.
		* @return The Paint. This method returns <CODE>component.getPaint()</CODE>.
		*/
		public Paint getPaint() { return LxVectorial.this.getPaint(); }
	}	
	
	
	
	/** This class encapsulates a shadow shape data. The Paint of the shadow is computed from the
	 * line color: a highlighted or a shadowed variant of it, depending on the brightness of the
	 * line color and on whether the shadow is inverted.
	 */
	protected final class ShadowShapeData extends ShapeData implements Serializable {
		//
		private static final int    MAX_BYTE = 255;
		// Weights of the color components in the perceived luminosity.
		private static final double RED_LUMINOSITY   = 0.3;
		private static final double GREEN_LUMINOSITY = 0.59;
		private static final double BLUE_LUMINOSITY  = 0.11;
		//
		private static final int INTENSITY_FACTOR = 25;
		private static final int LIGHT_FACTOR     = 0;
		private static final int LUMINOSITY_FACTOR = 100 - INTENSITY_FACTOR - LIGHT_FACTOR; // = 75.
		//
		private static final double COLOR_LITE_THRESHOLD = 196.35;
		private static final double FOREGROUND_THRESHOLD = 89.25;
		private static final double COLOR_DARK_THRESHOLD = 38.25;
		//
		private static final int COLOR_LITE_SEL_FACTOR = 15;
		private static final int COLOR_LITE_BS_FACTOR  = 45;
		private static final int COLOR_LITE_TS_FACTOR  = 20;
		//
		private static final int COLOR_DARK_SEL_FACTOR = 15;
		private static final int COLOR_DARK_BS_FACTOR  = 30;
		private static final int COLOR_DARK_TS_FACTOR  = 50;
		//
		private static final int COLOR_HI_SEL_FACTOR = 15;
		private static final int COLOR_HI_BS_FACTOR  = 35;
		private static final int COLOR_HI_TS_FACTOR  = 70;
		//
		private static final int COLOR_LO_SEL_FACTOR = 15;
		private static final int COLOR_LO_BS_FACTOR  = 60;
		private static final int COLOR_LO_TS_FACTOR  = 40;
		//
		final boolean _inverted;

		/**
		* Builds the data.
		* @undocumented
		* @param shape The shape.
		* @param left2right Tells if this shadow part is inverted.
		*/
		public ShadowShapeData(Shape shape, boolean left2right) {
			super(shape);
			
			_inverted = left2right;
		}
		
		/**
		* Gets the Luminosity.
		* @return The Luminosity of the initial color.
		*/
		public int getBrightness(Color color) {
			int red = color.getRed();
			int green = color.getGreen();
			int blue = color.getBlue();
			
			// Brightness is a weighted sum: 25% of the mean, 0% of the min/max midpoint and 75% of
			// the luminance, all over 100. Pure white gives (25*255 + 75*255)/100 = 255.
			return ((INTENSITY_FACTOR * ((red + green + blue) / 3)) +
			        (LIGHT_FACTOR     * (((red < green ? (red < blue ? red : blue) : (green < blue ? green : blue)) + (red > green ? (red > blue ? red : blue) : (green > blue ? green : blue)))/2)) +
			        (LUMINOSITY_FACTOR* ((int)(red*RED_LUMINOSITY + (float)green*GREEN_LUMINOSITY + (float)blue*BLUE_LUMINOSITY)))) / 100;
		}
			
		/**
		* Gets the shadow color array. The colors are obtained by lightening or darkening the
		* given color by a percentage depending on its {@linkplain LxVectorial.ShadowShapeData#getBrightness luminosity}.
		*
		* @param color color of the element line.
		* @return The highlighted (0) and shadowed (1) colors.
		* @undocumented
		*/
		public Color[] getShadowColors(Color color) {
			Color colors[] = new Color[2];
			Color highlit_color;
			Color shadow_color;

			int brightness = getBrightness(color);
				
			int red   = color.getRed();
			int green = color.getGreen();
			int blue  = color.getBlue();
			
			// Clear color.
			if (brightness > COLOR_LITE_THRESHOLD) {
				highlit_color = Lx._getColor(red   - ((red   * COLOR_LITE_TS_FACTOR) / 100),
											 green - ((green * COLOR_LITE_TS_FACTOR) / 100),
											 blue  - ((blue  * COLOR_LITE_TS_FACTOR) / 100));
				
					shadow_color   = Lx._getColor(red   - ((red   * COLOR_LITE_BS_FACTOR ) / 100),
											 	  green - ((green * COLOR_LITE_BS_FACTOR ) / 100),
											 	  blue  - ((blue  * COLOR_LITE_BS_FACTOR ) / 100));
					
			} else {
				// Dark color.
				if (brightness < COLOR_DARK_THRESHOLD) {
					// Below the dark threshold both colors are lightened toward 255: the highlight
					// by 50% and the shadow by 30%.
					highlit_color = Lx._getColor(red   + (((MAX_BYTE - red)   * COLOR_DARK_TS_FACTOR) / 100),
												 green + (((MAX_BYTE - green) * COLOR_DARK_TS_FACTOR) / 100),
												 blue  + (((MAX_BYTE - blue)  * COLOR_DARK_TS_FACTOR) / 100));

					shadow_color = Lx._getColor(red   + (((MAX_BYTE - red)   * COLOR_DARK_BS_FACTOR ) / 100),
											 	green + (((MAX_BYTE - green) * COLOR_DARK_BS_FACTOR ) / 100),
											 	blue  + (((MAX_BYTE - blue)  * COLOR_DARK_BS_FACTOR ) / 100));
					
				// Any.
				} else {
					// The highlight and shadow factors vary with the brightness.
					int f = COLOR_LO_TS_FACTOR + ((COLOR_HI_TS_FACTOR - COLOR_LO_TS_FACTOR) * brightness) / MAX_BYTE;
					highlit_color = Lx._getColor(red   + ((int) (((MAX_BYTE - red)   * f) / 100)),
				    		    				 green + ((int) (((MAX_BYTE - green) * f) / 100)),
							    				 blue  + ((int) (((MAX_BYTE - blue)  * f) / 100)));
	
				    // The shadow darkening factor moves from 60 at brightness 0 down to 35 at 255.
				    // Brightness 128 gives 60 - 25*128/255 = 48.
				    f = COLOR_LO_BS_FACTOR - ((COLOR_LO_BS_FACTOR - COLOR_HI_BS_FACTOR) * brightness) / MAX_BYTE;	
					shadow_color = Lx._getColor(red   - ((int) ((red   * f) / 100)),
												green - ((int) ((green * f) / 100)),
												blue  - ((int) ((blue  * f) / 100)));
				}
			}

			colors[0] = highlit_color;    
			colors[1] = shadow_color;

			return colors;
		}

		/**
		* Gets the shadow Paint.
		* @return The Paint of the shadow: the shadowed color of the line color if the inversion of this
		* shape differs from the inversion of the element, the highlighted color otherwise.
		*/
		public Paint getPaint() {
			// The line color is cast to Color below, so this paint requires it to be a Color.
			Paint fill = getLineColor();
			boolean inverted = false;
			if (LxVectorial.this instanceof LxShadowElement &&
				((LxShadowElement) LxVectorial.this).isInverted()) inverted = true;

			Color selection_color = getShadowColors((Color) fill)[0];
			
			// When this part's inversion differs from the element's inversion, the shadowed color
			// is used; otherwise the highlight is used.
			if (_inverted != inverted) return getShadowColors((Color) fill)[1];

			return selection_color;
		}
	}

	/**
	* Interactive creation of an element by dragging a rectangle with the mouse.
	* The rectangle is drawn in XOR mode while dragging and the element is created
	* when the mouse button is released.
 	*/
	static class RectangularCreation extends MouseAdapter implements InteractiveCreation {
		private Point  _start  = null;
		private Point  _end    = null;
		
		// Stores the current listener to remove it before the next push in "stop()".
		private MouseListener    _current_lstnr = null;
		private MouseMotionListener _motion_lstnr  = null;

		LxAbstractView _view  = null;

		public static int USE_SHIFT = 1;
		public static int SQUARE = 2;
		public static int NO_SQUARE = 0;

		private int _square = USE_SHIFT;

		// The element class to instantiate.
		private final Class _target;

		// To handle the stop.
		private final MouseListener _stop_lstnr = new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				extend(event.getPoint());
			}
			
			public void mouseReleased(MouseEvent event) {
				if (acceptExtend(event) == true) return;
				
				if (_start == null) return;
				
				double zoom = _view.getZoomFactor();

				// The rectangle is at least 2 pixels wide and high.
				int x  = Math.min(_start.x, _end.x);
				int y  = Math.min(_start.y, _end.y);
				// A minimum size of 2 pixels keeps a click without a drag from creating an empty
				// element. The pixel rectangle is divided by the zoom to get graph coordinates.
				int value1 = Math.max(Math.max(_start.x, _end.x) - x, 2);
				int value2 = Math.max(Math.max(_start.y, _end.y) - y, 2);

				LxElement comp = create(_view.getGraph(),  new Rectangle2DDouble(x / zoom, y / zoom, value1 / zoom, value2 / zoom), event.getPoint());
				
				// Erase the rubber band.
				if (comp != null) _draw();
				
				_view._finishCreation(comp);
			}
		};

		// The move action in stop mode
		private final MouseMotionListener _drag_lstnr = new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent p) {
				// The old rubber band is erased before _end changes, then the new one is drawn, in
				// XOR.
				_draw();

				Point2DDouble tempGrid = new Point2DDouble(p.getPoint().getX(), p.getPoint().getY());
				Point2D newPt = _view.applyMagneticGrid (tempGrid);

				if (_square == SQUARE ||
					(_square == USE_SHIFT && (p.getModifiers()&InputEvent.SHIFT_MASK) != 0)) {
						double dx = newPt.getX() - _start.getX();
						double dy = newPt.getY() - _start.getY();
						// When constrained, the shorter side is set to the length of the longer
						// one while keeping its sign. A drag of dx 30 and dy -10 becomes dy -30.
						if (Math.abs(dx)>Math.abs(dy))
						{
							// Use dy -- not dx
							if (dy < 0) dy = -Math.abs(dx);
							else dy = Math.abs(dx);
							newPt.setLocation(newPt.getX(), _start.getY()+dy);
						} else {
							// Use dx -- not dy
							if (dx < 0) dx = -Math.abs(dy);
							else dx = Math.abs(dy);
							newPt.setLocation(_start.getX()+dx, newPt.getY());
						}
					}				
        
				_end = new Point((int)newPt.getX(), (int)newPt.getY());
        
				_draw();						
			}

			public void mouseMoved(MouseEvent p) {
				// Motion without a pressed button is handled like a drag.
				mouseDragged(p);
			}			
		};
		
		/** Builds the creation mode.
		* @param target The {@link LxElement} subclass to instantiate. It must have a public constructor with a container and a bounds as parameters.
		* @param view The view for which this creation is installed.
		*/
		RectangularCreation(Class target, LxAbstractView view) {
			super();

			_target = target;
			_view   = view;
		}

		/** Builds the creation mode.
		* @param target The {@link LxElement} subclass to instantiate. It must have a public constructor with a container and a bounds as parameters.
		* @param view The view for which this creation is installed.
		* @param _square, potentially enforces a constrained aspect ratio
		*/
		RectangularCreation(Class target, LxAbstractView view, int _square) {
			super();

			_target = target;
			_view   = view;
			this._square = _square;
		}
		
		/** This method allows subclasses to extend drawing. The default implementation returns <CODE>false</CODE>.
		* @param e The mouse release event.
		* @return <CODE>true</CODE> if the release is not taken into account.
		* @see #extend
		*/
		boolean acceptExtend(MouseEvent e) { return false; }

		/** Gets the start point of the current shape.
		* @return The start point. May be null when there is no drawing.
		*/
		public Point getStartPoint() { return _start; }
		
		/** Gets the end point of the current shape.
		* @return The end point. May be null when there is no drawing.
		*/
		public Point getEndPoint() { return _end; }
		
		/** Creates a new element of the target class with the given bounds.
		* @param graph The graph of the element.
		* @param rect_shape The bounds of the shape
		* @param e the release point
		* @return The new element, or <CODE>null</CODE> if it could not be instantiated.
		*/
		LxElement create(LxAbstractGraph graph, Rectangle2D  rect_shape, Point e) {
			try {
				// The parameter classes are loaded once and cached in static fields. The target
				// must have a public (LxContainer, Rectangle2D) constructor.
				return (LxElement) _target.getConstructor(containerClass == null ? (containerClass = loadClass("com.gardaria.jloox.LxContainer")) : containerClass, 
														  rectangle2DClass == null ? (rectangle2DClass = loadClass("java.awt.geom.Rectangle2D")) : rectangle2DClass).newInstance(graph, rect_shape);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			return null;
		}
		
		/** Draw with XOR mode, so a second call erases the drawing.
		*/
		final void _draw() {
			Graphics g = _view.getGraphics();

			int x = Math.min(_start.x, _end.x);
			int y = Math.min(_start.y, _end.y);
			int value1 = Math.max(_start.x, _end.x) - x;
			int value2 = Math.max(_start.y, _end.y) - y;
			
			final Color XOR_COLOR = Color.black;
			
			g.setColor(XOR_COLOR);
			Lx.setXORMode(g, _view.getBackground());
			
			draw(g, x, y, value1, value2, _end);
		}

		/** Draws the shape. When this method is called the XOR mode is activated and the color is black.
		*/
		void draw(Graphics g, int x, int y, int value1, int value2, Point point) {
			g.drawRect(x, y, value1, value2);
		}

		/** Called when the mouse is pressed during the creation. This default implementation does nothing.
		* @param p The current mouse position.
		*/
		void extend(Point p) {}
		
		/** Starts the drawing: the stop and drag listeners are installed.
		*/
		public void mousePressed(MouseEvent event) {
			Point2DDouble tempGrid = new Point2DDouble(event.getPoint().getX(), event.getPoint().getY());
			Point2D newPt = _view.applyMagneticGrid (tempGrid);

			Point _tempEnd = new Point((int)newPt.getX(), (int)newPt.getY());

			_start = _end = new Point((int)newPt.getX(), (int)newPt.getY());		
			
			// The press listener is replaced by the stop listener, so the next release ends the
			// creation.
			_view.removeMouseListener(_current_lstnr);			
			
			_current_lstnr = _stop_lstnr;			
			_view.addMouseListener(_current_lstnr);			

			// Set a new one.
			_motion_lstnr = _drag_lstnr;

			_view.addMouseMotionListener(_motion_lstnr);

			_draw();				
		}

		/**
		* Pushes the listener (<CODE>this</CODE> in fact).
		* @undocumented
		*/		
		public void start() {
			_current_lstnr = this;
			
			_view.addMouseListener(_current_lstnr);
		}
		
		/**
		* Removes the listeners.
		* @undocumented
		* @see #start
		*/
		public void stop() {
			_view.removeMouseListener(_current_lstnr);
			
			_current_lstnr = null;
			
			if (_motion_lstnr != null) {
				_view.removeMouseMotionListener(_motion_lstnr);
				_motion_lstnr = null;
			}			
			
			// The rubber band is erased only if one is currently shown.
			if ((_start != null) && (_end != null)) _draw(); // Erase.
			
			_end = null;
			_start = null;
		}
		
		static Class loadClass(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as an Error, so it is not caught by the Exception
				// handler in create.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		// Parameter types of the target constructor.
		static Class containerClass;
		static Class rectangle2DClass;
	}
}
