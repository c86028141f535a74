/*
 * A text element for a diagram: a parallelogram that holds a font, text, border and offset sizes,
 * an alignment, a text colour and a rotation angle, and paints the text wrapped inside its box.
 * paintElement splits the text on newlines, wraps each paragraph with a LineBreakMeasurer at the
 * inner width, and stops once a line would pass the bottom border; getTextSize measures the same
 * text without wrapping so fitToText can resize the box. The fields are written and read back in
 * one fixed order by saveAsJLX and readFromJLX, and fonts read back are shared through a static
 * cache keyed by family, style and size. TextAreaSettingsAction builds a non-modal Swing dialog
 * that is stored on the owning text area and reused on later calls. It keeps edited values in its
 * own fields and copies them onto every selected text area when Apply is pressed.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class LxAbstractTextArea extends LxAbstractParallelogram implements Serializable, LxShadowElement
{
	/**
	 * Element type name passed to the superclass constructor by every constructor.
	 */
	static final String CLASS_NAME = "LxAbstractTextArea";
	
	
	/**
	 * These values equal StyleConstants.ALIGN_LEFT (0), ALIGN_CENTER (1) and ALIGN_RIGHT (2), so
	 * the settings dialog can store its StyleConstants alignment straight into setAlignment.
	 * paintElement treats any value other than right or center as left.
	 */
	public static int ALIGN_LEFT   = 0;
	public static int ALIGN_RIGHT  = 2;
	public static int ALIGN_CENTER = 1;
	

	
	// ############ custom actions ############
	public static final String TEXTAREASETTINGS_ACTION = "textareasettings-dialog";

	/**
	 * Font given to every new instance, and used by the dialog when the selected text area reports
	 * a null font.
	 */
	private static final Font DEFAULT_FONT = Lx.getDefaultFont();
	
	/**
	 * Shared by all constructors and set before registering, so the settings action class is
	 * registered only by the first text area built in this class loader.
	 */
	private static boolean actions_inited = false;
	// ################ field ##############
	private Font   _font;
	/**
	 * Null or empty text paints nothing. Lines are separated by '\n'.
	 */
	private String _text;
	/**
	 * Each border is reserved on both opposite sides of the box. The offsets are extra space added
	 * only at the start side: the left for left alignment, the right for right alignment, and the
	 * top.
	 */
	private int _borderWidth;
	private int _borderHeight;
	private int _offsetx;
	private int _offsety;
	private int _align;
	/**
	 * Accumulated rotation in radians, kept by the rotate overrides. paintElement rotates the
	 * Graphics by it, and fitToText undoes it before resizing.
	 */
	private double _angle;
	private Color _textColor;
	/**
	 * Same RGB as _textColor with alpha 254, rebuilt on every setTextColor call. It is used only
	 * when painting rotated, antialiased text on runtimes older than 1.4.
	 */
	private Color _textColorTransparent;

	// dialog
	transient DialogFrame dialog = null;


	// ############## Cache ###############
	private static final Cache _cache = new Cache();
	/**
	 * A single lookup key that _getFont changes on every call. Only clones of it are stored in the
	 * cache, so changing it never alters a stored entry.
	 */
	private static final FontKey _key = new FontKey().set("", 0, 0);

	/**
	 * Cache key for a font. Two keys are equal when style, size and family all match, and the
	 * family must not be null because equals and hashCode call its methods.
	 */
	private static final class FontKey implements Cache.Key
	{
		private String _family;
		private int _style, _size;

		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (!(obj instanceof FontKey))
				return false;
			final FontKey fk = (FontKey) obj;
			if (_style != fk._style || _size != fk._size)
				return false;
			return _family.equals(fk._family);
		}

		public int hashCode()
		{
			// Shifts bind looser than addition, so this is ((style << 10) + size) << 10, plus the
			// family hash. For example, style 1 and size 12 give (1024 + 12) * 1024 = 1060864
			// before the family hash is added.
			return ((_style << 10) + _size << 10) + _family.hashCode();
		}

		public FontKey set(String family, int style, int size)
		{
			_family = family;
			_style = style;
			_size = size;
			return this;
		}

		/**
		 * Field-by-field copy from Object.clone, or null if cloning is refused. _getFont stores
		 * this copy so that later set calls on the shared key do not change the entry.
		 */
		public Object clone()
		{
			try
			{
				return super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				return null;
			}
		}
	}	
	

	
	
	/**
	 * Creates a 20x20 box with no graph. Angle and rotation are locked and the element is opaque.
	 */
	public LxAbstractTextArea()
	{
		super(CLASS_NAME, null, null);	

		// custom action
		if (!actions_inited)
		{
			// The flag is set first, so a failure inside registerActionClass still leaves it set.
			actions_inited = true;
			// Both Class objects are loaded by name on first use and kept in static fields.
			// loadClass turns a missing class into NoClassDefFoundError.
			registerActionClass(TEXTAREASETTINGS_ACTION, textAreaSettingsActionClass == null ? (textAreaSettingsActionClass = loadClass("com.gardaria.jloox.LxAbstractTextArea$TextAreaSettingsAction")) : textAreaSettingsActionClass, textAreaClass == null ? (textAreaClass = loadClass("com.gardaria.jloox.LxAbstractTextArea")) : textAreaClass);
		}

		// init variable
		_font = DEFAULT_FONT;
		_text = null;
		_borderWidth = 2;
		_borderHeight = 0;
		_offsetx = 0;
		_offsety = 0;
		_align = ALIGN_LEFT;
		_angle = 0;
		_textColor = null;
		_textColorTransparent = null;
		
		// default
		dialog = null;
		setSize(20.0, 20.0);
		setAngleLocked(true);
		setRotationLocked(true);
		setOpaque(true);
		
		// Must run last: _textColor is still null here and only becomes black inside
		// _initObjectVariables, and paintElement draws nothing while the colour is null.
		_initObjectVariables();
	}


	/**
	 * Same defaults as the no-argument constructor, but the element is attached to the given
	 * container.
	 */
	public LxAbstractTextArea(LxContainer graph)
	{
		super(CLASS_NAME, graph, null);	

		// custom action
		if (!actions_inited)
		{
			actions_inited = true;
			registerActionClass(TEXTAREASETTINGS_ACTION, textAreaSettingsActionClass == null ? (textAreaSettingsActionClass = loadClass("com.gardaria.jloox.LxAbstractTextArea$TextAreaSettingsAction")) : textAreaSettingsActionClass, textAreaClass == null ? (textAreaClass = loadClass("com.gardaria.jloox.LxAbstractTextArea")) : textAreaClass);
		}

		// init variable
		_font = DEFAULT_FONT;
		_text = null;
		_borderWidth = 2;
		_borderHeight = 0;
		_offsetx = 0;
		_offsety = 0;
		_align = ALIGN_LEFT;
		_angle = 0;
		_textColor = null;
		_textColorTransparent = null;
		
		// default
		dialog = null;
		setSize(20.0, 20.0);
		setAngleLocked(true);
		setRotationLocked(true);
		setOpaque(true);

		_initObjectVariables();
	}

	
	/**
	 * A null graph is passed, so only the geometry comes from the rectangle.
	 */
	public LxAbstractTextArea(java.awt.geom.Rectangle2D r)
	{
		this(null, r);
	}

	/**
	 * The box is placed from the rectangle instead of a fixed 20x20 size.
	 */
	public LxAbstractTextArea(LxContainer graph, java.awt.geom.Rectangle2D r)
	{
		super(CLASS_NAME, graph, null);	

		// custom action
		if (!actions_inited)
		{
			actions_inited = true;
			registerActionClass(TEXTAREASETTINGS_ACTION, textAreaSettingsActionClass == null ? (textAreaSettingsActionClass = loadClass("com.gardaria.jloox.LxAbstractTextArea$TextAreaSettingsAction")) : textAreaSettingsActionClass, textAreaClass == null ? (textAreaClass = loadClass("com.gardaria.jloox.LxAbstractTextArea")) : textAreaClass);
		}

		// init variable
		_font = DEFAULT_FONT;
		_text = null;
		_borderWidth = 2;
		_borderHeight = 0;
		_offsetx = 0;
		_offsety = 0;
		_align = ALIGN_LEFT;
		_angle = 0;
		_textColor = null;
		_textColorTransparent = null;
		
		// default
		dialog = null;
		// Three corners are given: top-left, top-right and bottom-right. A width or height below
		// 20 is raised to 20, so a 5x3 rectangle at (10,10) gives corners (10,10), (30,10) and
		// (30,30).
		setPoints(new double[]
			{	r.getX(), r.getY(),
				r.getX() + Math.max(r.getWidth(), 20), r.getY(),
				r.getX() + Math.max(r.getWidth(), 20), r.getY() + Math.max(r.getHeight(), 20)
			});
		
		setAngleLocked(true);
		setRotationLocked(true);
		setOpaque(true);

		_initObjectVariables();
	}
	
	
	// private initializations
	private void _initObjectVariables()
	{
		// Resets text, borders, offsets, alignment and colour, but not _font or _angle. clone
		// therefore relies on those two keeping the values left by super.clone.
		dialog = null;
		_text  = null;
		_offsetx = 0;
		_offsety = 0;
		_borderWidth  = 2;
		_borderHeight = 0;
		_align = ALIGN_LEFT;
		setTextColor(Color.black);
	}
	
	/**
	 * Hides and disposes the settings dialog owned by this element, so a removed element leaves no
	 * window open. A later displayDialog call builds a new one.
	 */
	void _removeNotify()
	{
		super._removeNotify();
		if (dialog != null)
		{
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
		}
	}
	
	// ########## interactive creation methods ##########
	protected static void createInteractively(Class elementClass, LxAbstractView view)
	{
		// Once the user has dragged out a rectangle, the new element is selected and the settings
		// action runs with that element as the event source. Because its text is still null,
		// processAction turns on auto-fit.
		view._createInteractively(new RectangularCreation(elementClass, view)
		{
			LxElement create(LxAbstractGraph graph, java.awt.geom.Rectangle2D r, java.awt.Point p)
			{
				LxElement element = super.create(graph, r, p);
				if (element != null)
				{
					element.setSelected(true);
					element.getAction(TEXTAREASETTINGS_ACTION).processAction(new ActionEvent(element, 0, ""));
				}
				return element;
			}
		});
	}

	
	/**
	 * Same as the two-argument form, but when silent is true the element is returned without being
	 * selected and without opening the dialog.
	 */
	protected static void createInteractively(Class elementClass, LxAbstractView view, boolean silent)
	{
		view._createInteractively(new RectangularCreation(elementClass, view)
		{
			LxElement create(LxAbstractGraph graph, java.awt.geom.Rectangle2D r, java.awt.Point p)
			{
				LxElement element = super.create(graph, r, p);
				if (silent)
					return(element);
				
				if (element != null)
				{
					element.setSelected(true);
					element.getAction(TEXTAREASETTINGS_ACTION).processAction(new ActionEvent(element, 0, ""));
				}
				return element;
			}
		});
	}
	
	// ############### main methods #############
	public Object clone()
	{
		// A null result from the superclass is passed on unchanged.
		LxAbstractTextArea cloned = (LxAbstractTextArea) super.clone();
		if(cloned == null)
			return(null);
		
		// Resets the copy first and then copies each text setting through its setter, so setText
		// and setTextColor also rebuild the bounds event and the transparent colour on the copy.
		cloned._initObjectVariables();
		cloned.setText(getText());
		cloned.setOffsetX(getOffsetX());
		cloned.setOffsetY(getOffsetY());
		cloned.setBorderWidth(getBorderWidth());
		cloned.setBorderHeight(getBorderHeight());
		cloned.setAlignment(getAlignment());
		cloned.setTextColor(getTextColor());
		return(cloned);
	}

	/**
	 * No range check is made. The dialog sliders limit values to 0..100, but values passed here or
	 * read from a file are used as given.
	 */
	public void setBorderWidth(int b)
	{
		_borderWidth = b;
	}

	public int getBorderWidth()
	{
		return _borderWidth;
	}
	
	public void setBorderHeight(int b)
	{
		_borderHeight = b;
	}

	public int getBorderHeight()
	{
		return _borderHeight;
	}

	public void setOffsetX(int b)
	{
		_offsetx = b;
	}
	
	public int getOffsetX()
	{
		return _offsetx;
	}
	
	public void setOffsetY(int b)
	{
		_offsety = b;
	}
	
	public int getOffsetY()
	{
		return _offsety;
	}
	
	/**
	 * The stroked bounds are taken before the font changes, so fireComponentMorphed receives the
	 * old area that needs repainting.
	 */
	public void setFont(Font f)
	{
		java.awt.geom.Rectangle2D old = getStrokedBounds2D();
		_font = f;
		fireComponentMorphed(old);
	}	

	public Font getFont()
	{
		return (_font);
	}

	/**
	 * Accepts any int. Painting treats unknown values as left alignment.
	 */
	public void setAlignment(int value)
	{
		_align = value;
	}
	
	public int getAlignment()
	{
		return (_align);
	}
	
	/**
	 * c must not be null because its RGB parts are read to build the alpha-254 copy.
	 */
	public void setTextColor(Color c)
	{
		_textColor = c;
		_textColorTransparent = new Color(_textColor.getRed(), _textColor.getGreen(),_textColor.getBlue(), 254);
	}

	public Color getTextColor()
	{
		return (_textColor);
	}

	/**
	 * The old bounds are captured before the assignment for the same reason as in setFont.
	 */
	public void setText(String str)
	{
		java.awt.geom.Rectangle2D old = getStrokedBounds2D();
		_text = str;
		fireComponentMorphed(old);
	}	

	public String getText()
	{
		return _text;
	}

	public java.awt.geom.Rectangle2D getTextSize()
	{
		return getTextSize(true);
	}
	
	/**
	 * Padding is the offset plus two borders on each axis. For example, offsetX 3 and border width
	 * 2 give 7 extra horizontal pixels.
	 */
	public java.awt.geom.Rectangle2D getTextSize(boolean borderIncluded)
	{
		double borderPaddingW = 0.0;
		double borderPaddingH = 0.0;
		if (borderIncluded)
		{
			borderPaddingW = getOffsetX() + 2 * getBorderWidth();
			borderPaddingH = getOffsetY() + 2 * getBorderHeight();
		}
		return getTextSize(getText(), getFont(), null, borderPaddingW, borderPaddingH);
	}

	/**
	 * Measures text without wrapping: the width is the widest line plus the padding, and the
	 * height is the padding plus each line's ascent + descent + leading. A null frc is replaced by
	 * the context of a 2x2 image, and str must not be null.
	 */
	public static java.awt.geom.Rectangle2D getTextSize(String str, Font f, FontRenderContext frc,
			double borderPaddingW, double borderPaddingH)
	{
		// StringTokenizer skips empty tokens, so blank lines add no height here, unlike in
		// paintElement, where they take one line each.
		java.util.StringTokenizer str1 = new java.util.StringTokenizer(str, "\n");
		double width  = borderPaddingW;
		double height = borderPaddingH;

		if (frc == null)
			frc = (new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)).createGraphics().getFontRenderContext();

		while (str1.hasMoreTokens())
		{
			String s = str1.nextToken();
			TextLayout tl = new TextLayout(s, f, frc);
			if (tl.getAdvance() + borderPaddingW > width)
				width = tl.getAdvance()+borderPaddingW;
			height += (tl.getAscent() + tl.getDescent() + tl.getLeading());
		}			
		// Math.round(v + 0.5) rounds any fraction up and adds 1 to whole numbers: 40.2 becomes 41,
		// and 40.0 also becomes 41.
		return new java.awt.geom.Rectangle2D.Double(0, 0, Math.round(width+0.5), Math.round(height+0.5));
	}

	/**
	 * Uses getTextSize with borders, so the text must not be null. The box is rotated back to
	 * angle zero, resized and rotated again, so width and height apply along the text axes. The
	 * two rotate calls also return _angle to its earlier value.
	 */
	public void fitToText()
	{
		java.awt.geom.RectangularShape r = getTextSize();
		double rd = _angle;
		rotate(-rd);
		setSize(r.getWidth(), r.getHeight());
		rotate(rd);
	}

	protected void paintElement(java.awt.Graphics2D g)
	{
		// The shape is painted by the superclass first so the text lands on top of it.
		super.paintElement(g);

		// Nothing is drawn without text or a colour.
		if (_text == null || _text.equals("") || _textColor == null || _text.length() == 0)
			return;
		
		// 1.4 antialiasing
		if (System.getProperty("java.version").compareTo("1.4") >= 0)
		{
			// Matches text antialiasing to the shape antialiasing hint. The version test compares
			// strings lexically, and "1.8" or "11" both sort at or above "1.4".
			if (g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON)
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			else
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		g.setPaint(_textColor);
		
		// On older runtimes, rotated antialiased text is drawn with the alpha-254 colour instead
		// of the opaque one.
		if (System.getProperty("java.version").compareTo("1.4") < 0 && _angle != 0)
			if (g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON)
				g.setPaint(_textColorTransparent);
		
		double w = getWidth();
		double h = getHeight();
		
		// A zero-sized box draws nothing.
		if (w == 0 || h == 0)
			return;
		
		// get the appropriate boundaries if the text area has been rotated
		if (_angle != 0)
		{
			// When rotated, width and height are the lengths of the edges from path point 0 to
			// points 1 and 3. For example, p1 (0,0) and p2 (30,40) give w = 50.
			java.awt.geom.Point2D p1 = getPathPoint(0);
			java.awt.geom.Point2D p2 = getPathPoint(1);
			java.awt.geom.Point2D p4 = getPathPoint(3);
			w = Math.sqrt(Math.pow((p2.getY() - p1.getY()), 2) + Math.pow((p2.getX() - p1.getX()), 2));
			h = Math.sqrt(Math.pow((p4.getY() - p1.getY()), 2) + Math.pow((p4.getX() - p1.getX()), 2));
		}
	
		// Inner width for wrapping. With w 100, border 2 and offset 10 this is 86; centred text
		// adds the offset back, giving 96.
		double wrappingWidth = (float) (w - 2 * _borderWidth - _offsetx);
		
		if (_align == ALIGN_CENTER) 
			wrappingWidth = (float) wrappingWidth + _offsetx;
		
		// A box narrower than its borders and offset draws nothing.
		if (wrappingWidth < 0)
			return;
		
		// Positions are measured from the box centre, so the left edge is -w/2 and the top edge is
		// -h/2. The start point is moved in by the offset and border.
		double pointerx = -w / 2 + _offsetx + _borderWidth;
		// Lower limit for text: the bottom edge minus the bottom border.
		double bottom = h / 2 - _borderHeight;
		double pointery = -h / 2 + _offsety + _borderHeight;
		
		
		Object nextLine = null;
		// The Graphics is rotated by _angle before drawing, so every exit after that point must
		// rotate back by -_angle to leave the caller's transform unchanged.
		FontRenderContext frc = g.getFontRenderContext();
		TextLayout lastLine = null;

		// for multi-line support
		g.rotate(_angle);
		// Splits on '\n' by hand so empty lines are kept. For example, "ab\n\ncd" gives "ab", ""
		// and "cd", while a trailing newline adds no final empty line.
		Vector v = new Vector(10, 10);
		int i = 0;
		int j;
		for (j = 0; j < _text.length(); j++)
		{
			if (_text.charAt(j) == '\n')
			{
				v.add(_text.substring(i, j));
				i = j + 1;
			}
		}
		// Adds the text after the last newline, if there is any.
		if (i != j)
			v.add(_text.substring(i, j));
		for (int k = 0; k < v.size(); k++)
		{
			String str = (String) v.get(k);
			if (str != null && str.length() > 0)
			{
				AttributedString atrStr = new AttributedString(str);
				atrStr.addAttribute(TextAttribute.FONT, _font);
				AttributedCharacterIterator paragraph = atrStr.getIterator();
				
				// Wraps one paragraph at a time. The paragraph carries _font as an attribute, so
				// the measured widths match what tl.draw paints.
				LineBreakMeasurer mesure = new LineBreakMeasurer(paragraph, frc);	
				while (mesure.getPosition() < paragraph.getEndIndex())
				{
					TextLayout tl = mesure.nextLayout((float) wrappingWidth);	
					// Stops before a line that would cross the bottom limit. The rotation is
					// undone first because this return skips the rotate at the end of the method.
					if(pointery >= bottom - tl.getAscent() - tl.getDescent() - tl.getLeading())
					{
						g.rotate(-_angle);
						return;
					}
					// Right alignment puts each line's end against the right border and offset.
					// Centre alignment ignores border and offset and centres the advance on zero.
					// Left alignment keeps pointerx as set for the paragraph.
					if(_align == ALIGN_RIGHT) 
						pointerx = w / 2 - tl.getAdvance() - _offsetx - _borderWidth;
					else if(_align == ALIGN_CENTER) 
						pointerx = - tl.getAdvance() / 2;

					// TextLayout draws from its baseline, so the pen moves down by the ascent
					// before drawing and by the descent plus leading afterwards.
					pointery+=tl.getAscent();
					// reject text out of bounds
					if(tl.getVisibleAdvance() <= wrappingWidth && pointery - tl.getAscent() >= -h / 2 + _offsety + _borderHeight)
					{
						// Draws at the line position by moving the origin there and back again,
						// leaving the rotated transform as it was.
						g.translate((float) pointerx, (float) pointery);
						tl.draw(g, 0, 0);
						g.translate((float) -pointerx, (float) -pointery);
					}
					pointery += (tl.getDescent() + tl.getLeading());
				}	
			}
			else
			{
				// An empty line takes the height of a one-letter layout in the current font.
				TextLayout tl = new TextLayout("a", _font, frc);
				pointery += (tl.getDescent() + tl.getAscent() + tl.getLeading());
			}
			// Resets the x position for the next paragraph, because right and centre alignment
			// overwrite it.
			pointerx = -w / 2 + _offsetx + _borderWidth;
		}
		g.rotate(-_angle);
	}

	// ############## save ##############
	public void saveAsJLX(java.io.OutputStream out) throws IOException
	{
		// The fields are written after the superclass data, in exactly the order readFromJLX reads
		// them back.
		super.saveAsJLX(out);
		final Font f = getFont();
		LxSaveUtils.writeString(out, f.getName());
		LxSaveUtils.writeInt(out, f.getStyle());
		LxSaveUtils.writeInt(out, f.getSize());
		LxSaveUtils.writeString(out, getText());
		LxSaveUtils.writeInt(out, getBorderWidth());
		LxSaveUtils.writeInt(out, getBorderHeight());
		LxSaveUtils.writeInt(out, getOffsetX());
		LxSaveUtils.writeInt(out, getOffsetY());
		LxSaveUtils.writeInt(out, getAlignment());
		LxSaveUtils.writeColor(out, getTextColor());
		LxSaveUtils.writeDouble(out, _angle);
		LxSaveUtils.writeEndOfPart(out);
	}

	public void readFromJLX(java.io.InputStream in, String version) throws IOException
	{
		super.readFromJLX(in, version);
		// Java evaluates arguments from left to right, so family, style and size are read in the
		// order saveAsJLX wrote them.
		_font = _getFont(LxSaveUtils.readString(in), LxSaveUtils.readInt(in), LxSaveUtils.readInt(in));
		setText(LxSaveUtils.readString(in));
		setBorderWidth(LxSaveUtils.readInt(in));
		setBorderHeight(LxSaveUtils.readInt(in));
		setOffsetX(LxSaveUtils.readInt(in));
		setOffsetY(LxSaveUtils.readInt(in));
		setAlignment(LxSaveUtils.readInt(in));
		setTextColor(LxSaveUtils.readColor(in));
		// Assigned directly, not through rotate, so the restored geometry is not rotated a second
		// time.
		_angle = LxSaveUtils.readDouble(in);
		LxSaveUtils.readEndOfPart(in);
	}

	/**
	 * Returns one shared Font per family, style and size. The static key is reused for the lookup,
	 * and a clone of it is stored on a miss.
	 */
	private Font _getFont(String family, int style, int size)
	{
		Font f;

		_key.set(family, style, size);
		f = (Font) _cache.get(_key);
		if (f == null)
		{
			f = new Font(family, style, size);
			_cache.put(_key.clone(), f);
		}
		return (f);
	}

	// ######### alignement and orientation handling #########

	public void rotate(double theta)
	{
		// _angle follows every rotation of the geometry. Java's % keeps the sign, so -PI/2 stays
		// -PI/2, and 3PI/2 + PI becomes PI/2.
		super.rotate(theta);
		_angle += theta;
		_angle %= 2 * Math.PI;
	}

	public void rotate(double theta, double x, double y)
	{
		super.rotate(theta, x, y);
		_angle += theta;
		_angle %= 2 * Math.PI;
	}


	/**
	 * Current rotation in radians as kept by the rotate overrides.
	 */
	double getAngle()
	{
		return(_angle);
	}

	
	/**
	 * Flipping is ignored for text areas, and so is mirroring below.
	 */
	public void flip()
	{
		// nothing
	}

	public void mirror()
	{
		// nothing
	}
	

    // ############### interactive methods ###############
	boolean _intersects(double x, double y, double w, double h,
			LxLayers layers, boolean dontScaleStroke, double localZoom)
    {
		// Ghost elements and elements outside the requested layers are never hit.
		if(isGhost())
			return(false);
		
		// test layers
        if (layers != null && !layers.intersects(this._getLayers()))
            return false;
		
        // getShapeData must return at least one shape, because the outline test below reads
        // shapes[0].
        ShapeData[] shapes = getShapeData();

        // we transform the point into the coordinate system of the text
        // area
        double localX = x - getCenterX() + (w / 2);
        // Moves the centre of the test rectangle into coordinates centred on this element, then
        // checks it against each shape's interior.
        double localY = y - getCenterY() + (h / 2);

		for (int i = 0; i < shapes.length; i++)
		{
			if (shapes[i].shape.contains(localX, localY))
				return(true);
		}
		
		// On an interior miss with a visible outline, the test rectangle is widened by half the
		// line thickness on each side and checked against every segment of the first shape.
		if (getLineThickness() > 0)
		{
			// widen the test rectangle by half the line thickness
			PathIterator iterator = shapes[0].shape.getPathIterator(null);
			// Half the thickness, divided by the zoom unless stroke scaling is off. For example,
			// thickness 4 at zoom 2 gives 1.
			double floater = dontScaleStroke ? (getLineThickness() / 2.0f) : (getLineThickness() / 2.0f) / localZoom;
			double[] coords = new double[6];
			double lastX = 0, lastY = 0;
			double startX = 0, startY = 0;
			double floatx = x - getCenterX() - floater;
			double floaty = y - getCenterY() - floater;
			double floatw = w + floater + floater;
			double floath = h + floater + floater;
			QuadCurve2D qc = null;
			CubicCurve2D cc = null;
			Rectangle2D r = null;

			while (!iterator.isDone())
			{
				switch (iterator.currentSegment(coords))
				{
					// A close segment is tested as a straight line from the last point back to the
					// subpath start recorded at the last move.
					case PathIterator.SEG_CLOSE:
					{
						if (r == null)
							r = new Rectangle2D.Double(floatx, floaty, floatw,
									floath);
						// a segment has to be created from the ending point
						// to the
						// starting point.
						if (r.intersectsLine(lastX, lastY, startX, startY))
							return (true);
						lastX = coords[0];
						lastY = coords[1];
						break;
					}
					// Curve segments start at the last end point. The curve is built once and
					// reused for later segments.
					case PathIterator.SEG_CUBICTO:
					{
						if (cc == null)
							cc = new CubicCurve2D.Double();
						cc.setCurve(lastX, lastY, coords[0], coords[1],
								coords[2], coords[3], coords[4], coords[5]);
						if (cc.intersects(floatx, floaty, floatw, floath))
							return (true);
						lastX = coords[4];
						lastY = coords[5];
						break;
					}
					// Straight segments are tested with Rectangle2D.intersectsLine against the
					// widened rectangle.
					case PathIterator.SEG_LINETO:
					{
						if (r == null)
							r = new Rectangle2D.Double(floatx, floaty, floatw,
									floath);
						if (r.intersectsLine(lastX, lastY, coords[0], coords[1]))
							return (true);
						lastX = coords[0];
						lastY = coords[1];
						break;
					}
					// A move starts a new subpath and records its start for the close segment.
					case PathIterator.SEG_MOVETO:
					{
						startX = coords[0];
						startY = coords[1];
						lastX = coords[0];
						lastY = coords[1];
						break;
					}
					case PathIterator.SEG_QUADTO:
					{
						if (qc == null)
							qc = new QuadCurve2D.Double();
						qc.setCurve(lastX, lastY, coords[0], coords[1],
								coords[2], coords[3]);
						if (qc.intersects(floatx, floaty, floatw, floath))
							return (true);
						lastX = coords[2];
						lastY = coords[3];
						break;
					}
					default:
					{
						break;
					}
				}
				iterator.next();
			}
			// No interior hit and no outline hit.
			return (false);

		}
		else
			return (false);
	}

	// ############### utilities methods ###########
	static Class loadClass(String clname)
	{
		// Class.forName failures become NoClassDefFoundError, so a missing class stops
		// construction instead of returning null.
		try
		{
			return(Class.forName(clname));
		}
		catch(ClassNotFoundException e)
		{
			throw(new NoClassDefFoundError(e.getMessage()));
		}
	}
	
	// ############ actions dialog ############
	static Class textAreaSettingsActionClass;
	/**
	 * Filled lazily by the constructors and passed to registerActionClass.
	 */
	static Class textAreaClass;
	
	/**
	 * Action behind the "Edit..." menu entry, which opens the settings dialog. One instance is
	 * tied to one owning text area, but Apply writes to every selected text area in that area's
	 * graph.
	 */
	static final class TextAreaSettingsAction extends LxAbstractAction implements Serializable
	{
		// dialog
		private static final String DIALOG 				= "textareasettings-dialog";
		private static final String DIALOG_TITLE 			= "textareasettings-dialogTitle";
		private static final String DIALOG_POPUPMENU_LABEL = "textareasettings-dialogPopupLabel";
		private static final String DIALOG_POPUPMENU_TOOLTIP = "textareasettings-dialogPopupTooltipLabel";

		private static final String DIALOG_FRAME_INPUT_TITLE = "textareasettings-dialogFrameInputTitleLabel";
		private static final String DIALOG_FRAME_OFFSET_TITLE = "textareasettings-dialogFrameOffsetTitleLabel";
		private static final String DIALOG_FRAME_OFFSETB_LABEL = "textareasettings-dialogFrameOffsetBLabelLabel";
		private static final String DIALOG_FRAME_OFFSETBW_LABEL = "textareasettings-dialogFrameOffsetBWLabelLabel";
		private static final String DIALOG_FRAME_OFFSETBH_LABEL = "textareasettings-dialogFrameOffsetBHLabelLabel";
		private static final String DIALOG_FRAME_OFFSET_LABEL = "textareasettings-dialogFrameOffsetLabelLabel";
		private static final String DIALOG_FRAME_OFFSETX_LABEL	= "textareasettings-dialogFrameOffsetXLabelLabel";
		private static final String DIALOG_FRAME_OFFSETY_LABEL	= "textareasettings-dialogFrameOffsetYLabelLabel";

		private static final String DIALOG_COMMAND_OK 			= "textareasettings-dialogCommandOkLabel";
		private static final String DIALOG_COMMAND_UPDATE 		= "textareasettings-dialogCommandUpdateLabel";
		private static final String DIALOG_COMMAND_CANCEL 		= "textareasettings-dialogCommandCancelLabel";

		// dialog field
		int borderw, borderh;
		/**
		 * Values being edited in the dialog, copied onto text areas only when Apply is pressed.
		 * The borders and offsets change only through the slider listeners, so they always match
		 * the slider positions.
		 */
		int offsetx, offsety;
		int currentAlignment;
		Font currentFont;
		Color currentColor;

		/**
		 * When true, Apply also resizes each target with fitToText.
		 */
		boolean _autoFit = false;

		// dialog components
		JToolBar toolbarInputPanel;
		JButton btnInputPanelFont;
		JButton btnInputPanelColor;
		JButton btnInputPanelAlignLeft;
		JButton btnInputPanelAlignCenter;
		JButton btnInputPanelAlignRight;
		JTextPane taInputPanel;
		JLabel   labelBorderSize;
		JLabel   labelBorderSizeW;
		JLabel   labelBorderSizeH;
		JSlider  borderSizeWSlider;
		JSlider  borderSizeHSlider;
		JTextField borderSizeWValue;
		JTextField borderSizeHValue;
		JLabel   labelOffset;
		JLabel   labelOffsetX;
		JLabel   labelOffsetY;
		JSlider  offsetXSlider;
		JSlider  offsetYSlider;
		JTextField offsetXValue;
		JTextField offsetYValue;

		/**
		 * Owner of the dialog; its graph supplies the selection and the parent view.
		 */
		final LxAbstractTextArea textArea;
		

		/**
		 * Menu label and tooltip come from Resources with English fallbacks.
		 */
		TextAreaSettingsAction(LxAbstractTextArea textArea)
		{
			super(TEXTAREASETTINGS_ACTION,
					Resources.get(DIALOG_POPUPMENU_LABEL, "Edit..."),
					Resources.get(DIALOG_POPUPMENU_TOOLTIP, "Edit this text area"), null, true);
			this.textArea = textArea;
			_autoFit = false;
		}

		public void processAction(ActionEvent e)
		{
			_autoFit = false;
			// auto fit
			if(e.getSource() instanceof LxAbstractTextArea)
			{
				// Auto-fit is turned on only when the event comes from a text area whose text is
				// null or empty, which is the case right after interactive creation.
				LxAbstractTextArea _area = (LxAbstractTextArea)e.getSource();
				if(_area.getText() == null || _area.getText().length() == 0)
					_autoFit = true;
			}
			// display dialog
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				// Runs on the Swing event thread through invokeLater, after processAction has
				// returned.
				public void run()
				{
					displayDialog();
				}
			});
		}

		/**
		 * The first call builds the dialog on the owning text area, and later calls only refresh
		 * the fields from the selection and show it again. The owner's graph must have a view 0 to
		 * parent the dialog.
		 */
		public void displayDialog()
		{
			// dialog already created - show it
			if (textArea.dialog != null)
			{
				// Reloads from the current selection, so edits that were never applied are lost.
				updateInputTextArea();
				textArea.dialog.center();
				textArea.dialog.setVisible(true);
				return;
			}
			
			// create dialog
			textArea.dialog = new DialogFrame(textArea.getGraph().getView(0), Resources.get(DIALOG_TITLE, "Text area settings"), false);

			// create container for inputs
			Container container = new JPanel(); 
			// Three grid rows: the text editor, the border and offset controls, and the buttons.
			container.setLayout(new GridBagLayout());

			// create input component sub-container
			JPanel subContainer = new JPanel();
			container.add(subContainer, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.setLayout(new BorderLayout());
			Border border = BorderFactory.createTitledBorder(Resources.get(DIALOG_FRAME_INPUT_TITLE, "Text"));
			((TitledBorder)border).setBorder(BorderFactory.createEtchedBorder());
			subContainer.setBorder(border);

			// create textarea toolbar
			toolbarInputPanel = new JToolBar();
			toolbarInputPanel.setFloatable(false);

			// Toolbar buttons for font, colour and the three alignments. Icons are loaded by
			// resource path.
			btnInputPanelFont = new JButton(Resources.getIcon("com/gardaria/jloox/images/font.gif"));
			btnInputPanelColor = new JButton(Resources.getIcon("com/gardaria/jloox/images/Palette.gif"));
			btnInputPanelAlignLeft = new JButton(Resources.getIcon("com/gardaria/jloox/images/AlignLeft.gif"));
			btnInputPanelAlignCenter = new JButton(Resources.getIcon("com/gardaria/jloox/images/AlignCenter.gif"));
			btnInputPanelAlignRight = new JButton(Resources.getIcon("com/gardaria/jloox/images/AlignRight.gif"));

			subContainer.add(toolbarInputPanel, "North");
			toolbarInputPanel.add(btnInputPanelFont);
			toolbarInputPanel.add(new JToolBar.Separator());
			toolbarInputPanel.add(btnInputPanelColor);
			toolbarInputPanel.add(new JToolBar.Separator());
			toolbarInputPanel.add(btnInputPanelAlignLeft);
			toolbarInputPanel.add(btnInputPanelAlignCenter);
			toolbarInputPanel.add(btnInputPanelAlignRight);

			// font
			btnInputPanelFont.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A null result means the chooser was cancelled and the font is kept.
					Font f = LxFontChooser.showDialog(textArea.dialog.getDialog(), currentFont, "Font sample text");
					if (f != null)
					{
						currentFont = f;
						setInputTextAreaAttributes();
					}
				}
			});
			// color
			btnInputPanelColor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same rule: a cancelled colour chooser leaves currentColor unchanged.
					Color c = JColorChooser.showDialog(textArea.dialog.getDialog(), "Font color", currentColor);
					if (c != null)
					{
						currentColor = c;
						setInputTextAreaAttributes();
					}
				}
			});
			// left aligned
			btnInputPanelAlignLeft.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Stores StyleConstants values, which equal the class alignment values, so
					// Apply can pass them straight to setAlignment.
					currentAlignment = StyleConstants.ALIGN_LEFT;
					setInputTextAreaAttributes();
				}
			});
			// center aligned
			btnInputPanelAlignCenter.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					currentAlignment = StyleConstants.ALIGN_CENTER;
					setInputTextAreaAttributes();
				}
			});
			// right aligned
			btnInputPanelAlignRight.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					currentAlignment = StyleConstants.ALIGN_RIGHT;
					setInputTextAreaAttributes();
				}
			});

			// create textarea input
			taInputPanel = new JTextPane();
			// The editor shows the text with the chosen font, alignment and margins as a preview.
			// Its plain text is what Apply copies.
			JComponent taScrollPane = new JScrollPane(taInputPanel);
			subContainer.add(taScrollPane, "Center");
			taScrollPane.setPreferredSize(new Dimension(200, 200));

			// add borders and offset component
			subContainer = new JPanel();
			container.add(subContainer, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.setLayout(new GridBagLayout());
			border = BorderFactory.createTitledBorder(Resources.get(DIALOG_FRAME_OFFSET_TITLE, "Borders and offsets"));
			((TitledBorder)border).setBorder(BorderFactory.createEtchedBorder());
			subContainer.setBorder(border);
			labelBorderSize = new JLabel(Resources.get(DIALOG_FRAME_OFFSETB_LABEL, "Borders"));
			labelBorderSizeW = new JLabel(Resources.get(DIALOG_FRAME_OFFSETBW_LABEL, "Width"));
			labelBorderSizeH = new JLabel(Resources.get(DIALOG_FRAME_OFFSETBH_LABEL, "Height"));

			// Borders are limited to 0..100 pixels here. The sliders start at 0 until
			// updateInputTextArea sets them.
			borderSizeWSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
			borderSizeHSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);

			borderSizeWValue = new JTextField("0", 3);
			borderSizeHValue = new JTextField("0", 3);

			subContainer.add(labelBorderSize, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.add(labelBorderSizeW, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.WEST, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.add(labelBorderSizeH, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.WEST, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.add(borderSizeWSlider, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			subContainer.add(borderSizeHSlider, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			subContainer.add(borderSizeWValue, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			subContainer.add(borderSizeHValue, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			ChangeListener borderSliderListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// Echoes the slider value into its text field, stores it in borderw or borderh
					// and refreshes the preview. Calls to setValue from code fire this too.
					JSlider source = (JSlider) e.getSource();
					int value = source.getValue();
					if (source == borderSizeWSlider)
					{
						borderSizeWValue.setText("" + value);
						borderw = value;
					}
					if (source == borderSizeHSlider)
					{
						borderSizeHValue.setText("" + value);
						borderh = value;
					}
					setInputTextAreaAttributes();
				}
			};

			borderSizeWSlider.addChangeListener(borderSliderListener);
			borderSizeHSlider.addChangeListener(borderSliderListener);

			ActionListener borderFieldListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Runs when Enter is pressed in a field and sets the matching slider, which
					// then fires the slider listener. Non-numeric text makes parseInt throw, and
					// out-of-range numbers are clamped by the slider, so typing 150 gives 100.
					JTextField f = (JTextField) e.getSource();
					String str = f.getText();
					if (f == borderSizeWValue)
						borderSizeWSlider.setValue(Integer.parseInt(str));
					if (f == borderSizeHValue)
						borderSizeHSlider.setValue(Integer.parseInt(str));
				}
			};

			borderSizeWValue.addActionListener(borderFieldListener);
			borderSizeHValue.addActionListener(borderFieldListener);

			labelOffset  = new JLabel(Resources.get(DIALOG_FRAME_OFFSET_LABEL, "Offsets"));
			labelOffsetX = new JLabel(Resources.get(DIALOG_FRAME_OFFSETX_LABEL, "X"));
			labelOffsetY = new JLabel(Resources.get(DIALOG_FRAME_OFFSETY_LABEL, "Y"));

			// Offsets use the same 0..100 range and the same slider and field pairing as the
			// borders.
			offsetXSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);

			offsetYSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);

			offsetXValue = new JTextField("0", 3);
			offsetYValue = new JTextField("0", 3);

			subContainer.add(labelOffset, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.add(labelOffsetX, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.WEST, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.add(labelOffsetY, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.WEST, new Insets(0, 0, 0, 0), 0, 0));
			subContainer.add(offsetXSlider, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			subContainer.add(offsetYSlider, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			subContainer.add(offsetXValue, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			subContainer.add(offsetYValue, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			ChangeListener offsetSliderListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// Same pattern as the border listener, writing offsetx or offsety.
					JSlider source = (JSlider) e.getSource();
					int value = source.getValue();
					if (source == offsetXSlider)
					{
						offsetXValue.setText("" + value);
						offsetx = value;
					}
					if (source == offsetYSlider)
					{
						offsetYValue.setText("" + value);
						offsety = value;
					}
					setInputTextAreaAttributes();
				}
			};

			offsetXSlider.addChangeListener(offsetSliderListener);
			offsetYSlider.addChangeListener(offsetSliderListener);

			ActionListener offsetFieldListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Enter in an offset field moves the slider, and the slider listener stores
					// the value.
					JTextField f = (JTextField) e.getSource();
					String str = f.getText();
					if (f == offsetXValue)
						offsetXSlider.setValue(Integer.parseInt(str));
					if (f == offsetYValue)
						offsetYSlider.setValue(Integer.parseInt(str));
				}
			};

			offsetXValue.addActionListener(offsetFieldListener);
			offsetYValue.addActionListener(offsetFieldListener);

			// create button panel
			subContainer = new JPanel();
			subContainer.setLayout(new FlowLayout());
			// Only the button row has weight, so it takes any extra space when the dialog is
			// resized.
			container.add(subContainer, new GridBagConstraints(0, 2, 1, 1, 2.0, 2.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0 , 0), 2, 2));

			JButton okButton = new JButton(Resources.get(DIALOG_COMMAND_OK, "Apply"));
			okButton.setDefaultCapable(true);
			JButton updateButton = new JButton(Resources.get(DIALOG_COMMAND_UPDATE, "Update"));
			JButton cancelButton = new JButton(Resources.get(DIALOG_COMMAND_CANCEL, "Close"));

			subContainer.add(okButton);
			subContainer.add(updateButton);
			subContainer.add(cancelButton);

			// default button support
			if (textArea.dialog.getDialog() instanceof JDialog)
			{
				// When the dialog is a JDialog, Enter presses Apply.
				JDialog  _d = (JDialog) textArea.dialog.getDialog();
				_d.getRootPane().setDefaultButton(okButton);
			}

			// OK button
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Applies the edited values to every selected text area, not only the owner.
					// fireVisualChanged runs before the optional fitToText.
					Object [] selection = textArea.getGraph().getSelectedObjects();
					for (int i = 0; i < selection.length; i++) {
						if (selection[i] != null && selection[i] instanceof LxAbstractTextArea) {
							LxAbstractTextArea currentTextArea = (LxAbstractTextArea) selection[i];
							currentTextArea.setText(taInputPanel.getText());
							currentTextArea.setFont(currentFont);
							currentTextArea.setTextColor(currentColor);
							currentTextArea.setBorderWidth(borderw);
							currentTextArea.setBorderHeight(borderh);
							currentTextArea.setOffsetX(offsetx);
							currentTextArea.setOffsetY(offsety);
							currentTextArea.setAlignment(currentAlignment);
							currentTextArea.fireVisualChanged();
							// Fits each target to its new text only when the dialog was opened for
							// a new, empty text area.
							if(_autoFit)
								currentTextArea.fitToText();
						}
					}
				}
			});

			// Refresh button
			updateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Discards unapplied edits by reloading from the first selected object.
					updateInputTextArea();

				}
			});

			// Cancel Button
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog so it can be reused; _removeNotify on the owner
					// disposes it.
					textArea.dialog.setVisible(false);

				}
			});

			// set content of dialog
			textArea.dialog.getContentPane().add(container);

			// pack it
			textArea.dialog.pack();

			// open it
			textArea.dialog.center();
			// The fields are filled after the dialog is shown, from the first selected object.
			textArea.dialog.setVisible(true);

			// update fields
			updateInputTextArea();
		}


		/**
		 * Rebuilds the preview from the edited values. The font and alignment go into a style
		 * applied to the whole text, and the borders and offsets become margins. The colour only
		 * tints the colour button.
		 */
		final void setInputTextAreaAttributes() {
			SimpleAttributeSet style = new SimpleAttributeSet();

			if (currentFont != null)
			{
				StyleConstants.setFontFamily(style, currentFont.getFamily());
				StyleConstants.setFontSize(style, currentFont.getSize());
				StyleConstants.setItalic(style, currentFont.isItalic());
				StyleConstants.setBold(style, currentFont.isBold());
				StyleConstants.setUnderline(style, false);
			}
			if (currentColor != null)
			{
				btnInputPanelColor.setBackground(currentColor);
			}

			StyleConstants.setAlignment(style, currentAlignment);

			// The style is applied through a select-all, and the caret is then put back at the
			// start.
			taInputPanel.selectAll();
			taInputPanel.setCharacterAttributes(style, true);
			taInputPanel.setParagraphAttributes(style, true);
			taInputPanel.setSelectionStart(0);
			taInputPanel.setSelectionEnd(0);

			// set the right text offsets
			Insets ins = null;
			// Insets are top, left, bottom, right. With borderw 2, offsetx 10, borderh 1 and
			// offsety 5, left alignment gives (6, 12, 1, 2); right alignment moves the offset to
			// the right side, and centre uses no offset.
			if (currentAlignment == StyleConstants.ALIGN_LEFT)
				ins = new Insets(borderh + offsety, borderw + offsetx, borderh, borderw);
			else if (currentAlignment == StyleConstants.ALIGN_RIGHT)
				ins = new Insets(borderh + offsety, borderw, borderh, borderw + offsetx);
			else
				ins = new Insets(borderh + offsety, borderw, borderh, borderw);
			taInputPanel.setMargin(ins);
		}

		/**
		 * Loads the edit values from the first selected object if it is a text area. With no
		 * selection, or any other kind of object, the fields keep their values.
		 */
		final void updateInputTextArea()
		{
			LxAbstractGraph graph = textArea.getGraph();
			// With no selection, the dialog keeps its earlier values.
			if (graph.getSelectedObjectCount() <= 0)
				return;

			LxComponent obj = graph.getSelectedObject(0);

			if (obj instanceof LxAbstractTextArea)
			{
				LxAbstractTextArea textArea = (LxAbstractTextArea)obj;
				// A null text leaves the editor's previous content unchanged.
				if (textArea.getText() != null)
				{
					taInputPanel.setText(textArea.getText());
				}

				if (textArea.getFont() != null)
				{
					currentFont = textArea.getFont();
				}
				else
				{
					// Falls back to the shared default when the selected area has no font.
					currentFont = DEFAULT_FONT;
				}
				currentColor = textArea.getTextColor();
				currentAlignment = textArea.getAlignment();
				setInputTextAreaAttributes();

				// setValue fires the slider listeners, and that is how borderw, borderh, offsetx
				// and offsety get their values. The preview is rebuilt after each change.
				borderSizeWSlider.setValue(textArea.getBorderWidth());
				borderSizeHSlider.setValue(textArea.getBorderHeight());

				offsetXSlider.setValue(textArea.getOffsetX());
				offsetYSlider.setValue(textArea.getOffsetY());
			}

		}

	}

}
