/*
 * Converts a DXF drawing read from a text file into Lx components added to an LxGraph. convert
 * drives the read: it walks the file's group-code and value lines and hands each section to a
 * reader. HEADER goes to readHeader and then finalizeHeader, which builds the coordinate
 * transforms and colour table. TABLES goes to readTables for layers and line types, BLOCKS to
 * readBlocks, which stores block definitions built by readEntities, and ENTITIES to readEntities
 * on the target graph. Every reader inspects the shared current line in _line, so each one leaves
 * the file positioned for the next; open must precede convert and close follows it.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class reads DXF files into a Lx data model.
 *
 * <p>You can customize limits and dimensions of writing to Lx data model with methods:
 * <ul>
 * 	<li><code>void setAffineTransform(AffineTransform t)</code></li>
 * 	<li><code>void setKeepAspectRatio(boolean)</code></li>
 * 	<li><code>void setScreenMax(float x, float y, float z)</code></li>
 * 	<li><code>void setScreenMin(float x, float y, float z)</code></li>
 * </ul>
 * 
 * <p> We recommend to set affine transform once the header is read. You may not change the values of the 
 * DXF header.
 *
 * <p><b><u>Entities supported</u></b>
 * <ul>
 * 	<li>INSERT</li>
 * 	<li>POLYLINE</li>
 * 	<li>LINE</li>
 * 	<li>SOLID</li>
 * 	<li>3DFACE</li>
 * 	<li>POINT</li>
 * 	<li>ARC</li>
 * 	<li>CIRCLE</li>
 * 	<li>TEXT</li>
 * 	<li>DIMENSION</li>
 * </ul>
 */
public class LxDXFReader {
	/**
	 * Opened by open and read only through readLine, except that readBlocks seeks back on it to
	 * read the BLOCKS section a second time.
	 */
	private RandomAccessFile _fileRead = null;
	private String _line; // It's one element of a dxf entity. Like : SECTION or 10 or a value
	/**
	 * Header $EXTMAX/$EXTMIN points, left null when absent; showLimitDialog fills missing ones
	 * with defaults before finalizeHeader uses them.
	 */
	private XYZobject _extmax, _extmin;
	/**
	 * Header $LIMMAX/$LIMMIN points; when both are present finalizeHeader scales from them rather
	 * than from the extents.
	 */
	private XYZobject _limmax, _limmin;
	/**
	 * Target rectangle in graph coordinates, 0 to 500 by default; finalizeHeader maps the chosen
	 * DXF range onto its width and height, so changes take effect only at the next finalizeHeader.
	 */
	private XYZobject _screenmin, _screenmax;
	/**
	 * Paper-space extents, reset to null at the start of readHeader; both must be present for
	 * finalizeHeader to build a separate paper transform.
	 */
	private XYZobject _extPaperMin, _extPaperMax;
	/**
	 * Count of lines read, reset by convert and incremented by readLine.
	 */
	private int _no_line = 0;
	/**
	 * When set, readLine passes every line it reads to print.
	 */
	private boolean _trigger = false;
	/**
	 * Used by finalizeHeader: when limits and extents are both present, it shifts the drawing so
	 * the top-left corner of the extents maps to the origin.
	 */
	private boolean _resetToOrigin;
	/**
	 * Read by generateColorTable, which swaps black and white for colour indexes 0 and 7 and turns
	 * index 255 black when set.
	 */
	private boolean _invertBW;
	/**
	 * When set, finalizeHeader uses the smaller of the two axis ratios for both axes, and
	 * computeSize scales by the X ratio alone.
	 */
	private boolean _keepAspectRatio;
	/**
	 * Graph that receives the ENTITIES section; convert also raises its reading flag for the
	 * length of the conversion.
	 */
	private LxGraph _graph = null;
	/**
	 * Block definitions found by name through getComponent, each carrying its base point as user
	 * data. Created at the start of convert and dropped at its end.
	 */
	private LxGraph _gBlocks = null;
	/**
	 * Scratch graph that readBlocks hands to readEntities for one block; emptied after each block
	 * is stored or discarded.
	 */
	private LxGraph _gBlocksTemp = null;
	/**
	 * Static, so shared by every reader instance, and replaced by each LAYER table with a nonzero
	 * count. The layer at index i marks slot i of its own LxLayers, which findLayer and
	 * registerLayers rely on.
	 */
	private static Vector _tableLayers;
	/**
	 * Static list of LineStyle objects, replaced by each LTYPE table read.
	 */
	private static Vector _tableLineStyles;
	/**
	 * Index of the layer findLayer matched last, or -1 to force a full scan.
	 */
	private int _indexLayers = -1;
	/**
	 * 256 colours indexed by DXF colour number, built by generateColorTable during finalizeHeader;
	 * null before that.
	 */
	private Color[] _color;
	/** fully internal AffineTransform */
	private AffineTransform _transformCoord;
	/** Global transform used to swap origin to (0,0) and change dpi */
	private AffineTransform _transformPaperCoord;
	/** internal point */
	private Point2D _transformPoint;
	/**
	 * Reused buffers: _pointArray holds the x,y pairs of the entity being built and _tanArray one
	 * bulge per polyline vertex. Both are cleared at the start of each use, so their values must
	 * be copied out before the next entity.
	 */
	private StoreArray _pointArray, _tanArray;
	// user dialog box
	private JTabbedPane _panelDXFDialog = null;
	/**
	 * The dialog panels are built once, on the first showLimitDialog call; a null
	 * _panelExtLimitTxt is the sign they do not exist yet.
	 */
	private JPanel _panelExtLimitTxt = null;
	private JPanel _panelLimitCheck = null;
	private JPanel _panelExtLimChoice = null;
	private JPanel _panelExtLim = null;
	/**
	 * The four bound fields show either the extents or the limits, depending on the selected radio
	 * button.
	 */
	private JTextField _minTxtX, _minTxtY, _maxTxtX, _maxTxtY;
	private JCheckBox _checkResetToOrigin, _checkKeepAspectRatio, _checkInvertBW;
	private JRadioButton _extButton, _limButton;
	/**
	 * True while the text fields hold extent values; the radio button listeners test it before
	 * swapping, so a repeated click on the same button changes nothing.
	 */
	private boolean _useExt = false;
	/**
	 * Text of the limit fields, kept while the extent values are shown.
	 */
	private String _tempLimMinX, _tempLimMaxX, _tempLimMinY, _tempLimMaxY;
	/**
	 * Text of the extent fields, kept while the limit values are shown.
	 */
	private String _tempExtMinX, _tempExtMaxX, _tempExtMinY, _tempExtMaxY;
	private JPanel _panelDimRect;
	private JPanel _panelOptions;
	/**
	 * Screen rectangle entered as x, y, width and height; on OK the width and height are added to
	 * x and y to give _screenmax.
	 */
	private JTextField _rectX, _rectY, _rectW, _rectH;
	private static ArrayList _tabCheckBox;
	// dialogue
	private static JDialog _layersDialog = null;
	private static JPanel _layersPanel = null;
	private static boolean _updateLayersDialog = false;
	// Extents test
	private static final int NO_VALID = 0;
	private static final int LIM_VALID = 1;
	private static final int EXT_VALID = 2;
	private static final int LIM_EXT_VALID = 3;
	// Polyline test
	private static final int POLY_CLOSED = 1;
	// Dimension test
	private static final int DIM_ALIGNED = 1;
	/**
	 * Dimension kinds as found in group 70 after masking with DIM_TYPEMASK; kind 0, the linear
	 * one, falls to the default branch of readEntities.
	 */
	private static final int DIM_ANGULAR = 2;
	private static final int DIM_DIAMETER = 3;
	private static final int DIM_RADIUS = 4;
	private static final int DIM_ANGULAR3 = 5;
	private static final int DIM_ORDIN = 6;
	/**
	 * Keeps the low six bits of group 70, dropping DIM_TYPEORD and any higher flag bits, so for
	 * example 70 = 66 gives kind 2, DIM_ANGULAR.
	 */
	private static final int DIM_TYPEMASK = 63;
	private static final int DIM_TYPEORD = 64;
	/**
	 * Height, in graph units, that addTextToDimension gives every dimension text.
	 */
	private static final int DIMENSION_TEXT_HEIGHT = 6;
	private static final int BLOCK_WITH_ATTRIB = 2;
	/**
	 * Compared with equals, so an empty dimension text counts as no text.
	 */
	private static final String emptyString = new String("");

	/**
	 * Which of the limits and extents finalizeHeader found complete, as LIM_VALID and EXT_VALID
	 * bits.
	 */
	private int _test_limext_valid = NO_VALID;

	/**
	 * Segment count the polyline buffer is sized for: computeDXFArc never returns more than
	 * NUM_ARC_SEGMENTS + 1 points for one arc.
	 */
	private static final int NUM_ARC_SEGMENTS = 180;

	/**
	 * Starts with a 500 by 500 target square, origin reset, black and white inverted and aspect
	 * ratio kept; the colour table stays null until finalizeHeader.
	 */
	public LxDXFReader(LxGraph graph) {
		_graph = graph;
		_screenmin = new XYZobject(0.0f, 0.0f, 0.0f);
		_screenmax = new XYZobject(500.0f, 500.0f, 500.0f);
		_resetToOrigin = true;
		_invertBW = true;
		_keepAspectRatio = true;
		_pointArray = new StoreArray(200);
		_tanArray = new StoreArray(200);
		_color = null;
	}

	// Recuperation des valeurs
	public float[] getScreenMin() {
		// Each getter returns a new array, so changing the array leaves the reader unchanged.
		return new float[]{_screenmin.x, _screenmin.y, _screenmin.z};
	}

	public float[] getScreenMax() {
		return new float[]{_screenmax.x, _screenmax.y, _screenmax.z};
	}

	/**
	 * The limit and extent getters need the header value, read from the file or filled in by
	 * showLimitDialog; while it is null the field access throws NullPointerException.
	 */
	public float[] getLimMin() {
		return new float[]{_limmin.x, _limmin.y, _limmin.z};
	}

	public float[] getLimMax() {
		return new float[]{_limmax.x, _limmax.y, _limmax.z};
	}

	public float[] getExtMin() {
		return new float[]{_extmin.x, _extmin.y, _extmin.z};
	}

	public float[] getExtMax() {
		return new float[]{_extmax.x, _extmax.y, _extmax.z};
	}

	/**
	 * Returns the transform object itself, so changes made to it alter later coordinate
	 * conversion.
	 */
	public AffineTransform getAffineTransform() {
		return _transformCoord;
	}

	/**
	 * If true, the aspect ratio is kept while drawing objects.
	 *
	 * @param g true (default), false
	 */
	public void setKeepAspectRatio(boolean g) {
		_keepAspectRatio = g;
	}

	/**
	 * If true, shifts the origin to (0,0) before drawing objects.
	 *
	 * @param b if false, original origin of drawing is kept ; if true, resets origin to (0,0)
	 */
	public void setResetToOrigin(boolean b) {
		_resetToOrigin = b;
	}

	/**
	 * If true, inverts black and white colors.
	 *
	 * @param b if false, white and black colors are not changed ; if true, it inverts both
	 */
	public void setInvertBlackAndWhite(boolean b) {
		_invertBW = b;
	}

	/**
	 * Changes the target rectangle in place; it only affects transforms built by a later
	 * finalizeHeader.
	 */
	public void setScreenMin(float x, float y, float z) {
		_screenmin.x = x;
		_screenmin.y = y;
		_screenmin.z = z;
	}

	public void setScreenMax(float x, float y, float z) {
		_screenmax.x = x;
		_screenmax.y = y;
		_screenmax.z = z;
	}

	/**
	 * Replaces the model-space transform. finalizeHeader builds a new one each time it runs during
	 * convert, so a transform set before conversion is overwritten; when no paper extents were
	 * read, _transformPaperCoord still refers to the transform this call replaced.
	 */
	public void setAffineTransform(AffineTransform at) {
		_transformCoord = at;
	}

	public void setUserAffineTransform() {

	}

	/**
	 * Turns a polyline segment with a DXF bulge into a run of points from (x1,y1) to (x2,y2), or
	 * null when the arc is too short for two points. The bulge is the tangent of a quarter of the
	 * arc angle, so the angle is 4·atan(|bulge|). For (0,0) to (2,0) with bulge 1 the centre is
	 * (1,0) and the angle is -π; 18 segments give 9 points spaced π/8 apart, and the last point is
	 * pinned to (2,0).
	 */
	public double[] computeDXFArc(double x1, double y1, double x2, double y2, double bulge) {
		int NUM_SEG = 180;
		// The sign only chooses the side of the chord the centre lies on and the direction of the
		// sweep; the magnitude sets the shape.
		int sgn = (bulge < 0) ? -1 : 1;
		double m_bulge = Math.abs(bulge);
		double centrex = 0.0f, centrey = 0.0f;
		double angArc = 0.0f;
		if(sgn > 0) {
			// Centre = chord midpoint plus the chord vector turned a quarter turn, (dy, -dx),
			// times (1 - b²)/(4b); with b = 1 the offset is zero and the centre is the midpoint.
			centrex = ((x2 - x1) / 2.) + x1 + (((y2 - y1) * ((1. - m_bulge * m_bulge) / (2. * m_bulge))) / 2.);
			centrey = ((y2 - y1) / 2.) + y1 - (((x2 - x1) * ((1. - m_bulge * m_bulge) / (2. * m_bulge))) / 2.);
			// complement de l'angle d'arc
			angArc = -4. * Math.atan(m_bulge);
		} else {
			// Mirror case: the offset uses (-dy, dx) and the sweep angle is positive.
			centrex = ((x2 - x1) / 2.) + x1 - (((y2 - y1) * ((1. - m_bulge * m_bulge) / (2. * m_bulge))) / 2.);
			centrey = ((y2 - y1) / 2.) + y1 + (((x2 - x1) * ((1. - m_bulge * m_bulge) / (2. * m_bulge))) / 2.);
			angArc = 4. * Math.atan(m_bulge);
		}
		// Segment count for a full turn: 18 for an exact half circle, a quarter of 180 above π,
		// half above π/2. Only a positive angle, that is a negative bulge, can pass those two
		// angle tests.
		if(m_bulge == 1.0f) {
			NUM_SEG = 18;
		} else if(angArc > Math.PI) {
			NUM_SEG = NUM_SEG / 4;
		} else if(angArc > Math.PI / 2) {
			NUM_SEG = NUM_SEG / 2;
		}
		// Nombre de points de segmentation  =   rotation sur 360 degrés
		int nb_points = (int)(Math.abs(((NUM_SEG + 1) * Math.toDegrees(angArc)) / 360.));
		// nb_points is NUM_SEG + 1 times the share of a full turn the arc covers; an arc under two
		// points returns null, and the caller then keeps just the start point.
		if(nb_points <= 1) return null;
		// increment de rotation
		double inc = angArc / (nb_points - 1);
		// The step splits the sweep into nb_points - 1 equal parts, so the last step would land on
		// the end point.
		double[] arc = new double[nb_points * 2];
		// 2x2 rotation matrix by inc, row by row: cos, -sin, sin, cos.
		double[] rot = new double[4];
		rot[0] = Math.cos(inc);
		rot[1] = -1 * Math.sin(inc);
		rot[2] = -1 * rot[1];
		rot[3] = rot[0];
		// Both ends are copied exactly rather than computed, so the caller can recognise the
		// shared end of adjacent segments as equal points and drop the repeat.
		arc[0] = x1;
		arc[1] = y1;
		arc[(nb_points - 1) * 2] = x2;
		arc[(nb_points * 2) - 1] = y2;
		double x, y;
		// Each inner point is the previous one turned by inc about the centre.
		for(int i = 1; i < nb_points - 1; i++) {
			x = arc[(i - 1) * 2] - centrex;
			y = arc[((i - 1) * 2) + 1] - centrey;
			arc[i * 2] = centrex + (x * rot[0] + y * rot[1]);
			arc[(i * 2) + 1] = centrey + (x * rot[2] + y * rot[3]);
		}
		return arc;
	}

	/**
	 * Failure is only passed to print, whose body is empty; _fileRead then keeps its earlier
	 * value, and with no file a later convert ends in its catch block and returns false.
	 */
	public void open(String filename) {
		try {
			_fileRead = new RandomAccessFile(filename, "r");
		} catch(FileNotFoundException e) {
			print("constructor FileNotFoundException");
		} catch(IOException e) {
			print("constructor IOException");
		}
	}

	/**
	 * Closes the file after it has been read.
	 */
	public void close() {
		try {
			_fileRead.close();
		} catch(IOException e) {
			print("constructor IOException");
		}
	}

	/**
	 * Empty body: every diagnostic message, and the line echo of readLine, is discarded.
	 */
	void print(String text) {
	}

	/**
	 * The end of the file throws, so a file cut short before its EOF ends the reading instead of
	 * being read for ever.
	 */
	void readLine() throws IOException {
		// RandomAccessFile.readLine turns each byte into one character and strips the line
		// terminator, so each call yields one group code or one value.
		_line = _fileRead.readLine();
		// EOFException is an IOException, so each section reader's catch block ends that reader,
		// and convert's own catch then ends the conversion.
		if(_line == null) throw new EOFException("end of DXF file");
		if(_trigger) print(_line);
		_no_line++;
	}

	/**
	 * Group codes are written right-aligned in three characters. A line of three or four
	 * characters matches when code appears anywhere inside it, so a two-character code such as "
	 * 2" matches both "  2" and " 20".
	 */
	boolean testCode(String code) {
		try {
			if((_line != null) && ((_line.length() == 3) || (_line.length() == 4)))
				if(_line.lastIndexOf(code) != -1) return true;
			return false;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Exact match with no trimming, so readBlocks must give codes with their padding, such as "
	 * 2".
	 */
	boolean testVarName(String name) {
		if(_line != null) return _line.equals(name);
		return false;
	}

	/**
	 * Returns NaN when the line is null or not a number; callers test isNaN to tell a value that
	 * was never read. "  12.5" gives 12.5 after trimming.
	 */
	float getFloatValue() {
		try {
			float val = Float.NaN;
			if(_line != null) val = Float.parseFloat(_line.trim());
			return val;
		} catch(NumberFormatException e) {
			return Float.NaN;
		}
	}

	/**
	 * Returns 0 when the line is null or not an integer, which cannot be told apart from a real 0.
	 */
	int getIntValue() {
		try {
			int val = 0;
			if(_line != null) val = Integer.parseInt(_line.trim());
			return val;
		} catch(NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The raw line, untrimmed, so names keep any surrounding spaces.
	 */
	String getNameValue() {
		return _line;
	}

	/**
	 * Fills the 256-entry DXF colour index: 1 to 6 are the primaries, 8 and 9 greys, and 10 to 249
	 * come from HSB with hue (i/10)/24 and both saturation and brightness (10 - i%10)/10. For i =
	 * 10 that is hue 1/24 at full strength; i = 19 keeps that hue at 0.1; i = 249 reaches hue 1.0.
	 * It runs again on each finalizeHeader, so a changed _invertBW takes effect.
	 */
	void generateColorTable() {
		// The order can't be changed : it's AutoCAD DXF colors order
		if(_color == null) _color = new Color[256];
		// Indexes 0 and 7 exchange black and white when _invertBW is set.
		if(_invertBW) _color[0] = Color.white;
		else _color[0] = Color.black;
		_color[1] = Color.red;
		_color[2] = Color.yellow;
		_color[3] = Color.green;
		_color[4] = Color.cyan;
		_color[5] = Color.blue;
		_color[6] = Color.magenta;
		if(_invertBW) _color[7] = Color.black;
		else _color[7] = Color.white;
		/* [8;9] grey */
		_color[8] = Color.gray;
		_color[9] = Color.lightGray;
		/* [10;249] */
		for(int i = 10; i < _color.length - 6; i++) {
			// hue take value from 0.0 to 1.0 ; bright and saturation from 0.0 to 1.0
			// there is 24 differends sub-color for each main color and 10 differends bright
			_color[i] = Color.getHSBColor((float)(i / 10) / 24.0f, (float)(10 - (i % 10)) / 10.0f,
					(float)(10 - (i % 10)) / 10.0f);
		}
		/* [250;255] */
		for(int i = 0; i < 6; i++) {
			// Integer division gives 51, 91, 132, 173, 214 and 255 for indexes 250 to 255.
			int grey = (i * 204) / 5 + 51; // color value from 51 to 255
			if(_invertBW) {
				// With _invertBW, the 255 of index 255 becomes 0, turning that entry black.
				if(grey == 0) {
					grey = 0;
				} else if(grey >= 255) {
					grey = 0;
				}
			}
			_color[i + 250] = new Color(grey, grey, grey);
		}
	}

	/**
	 * Transforms the point with the transform computed from the limits found in the header.
	 * The result is stored in the internal point.
	 *
	 * @see #setAffineTransform(AffineTransform)
	 */
	void computeCoordXY(float x, float y) {
		computeCoordXY(x, y, false);
	}

	/**
	 * Transforms the point with the transform computed from the limits found in the header.
	 * If paper is enabled, it uses the transform computed from the paper extents found in the header.
	 * The result is stored in the internal point.
	 *
	 * @see #setAffineTransform(AffineTransform)
	 */
	void computeCoordXY(float x, float y, boolean usePaper) {
		// The result is written into the shared _transformPoint, so callers must read it before
		// the next conversion; both transforms exist only after finalizeHeader.
		_transformPoint.setLocation(x, y);
		// Without paper extents the paper transform is the model transform itself, so both
		// branches give the same point.
		if(usePaper) _transformPaperCoord.transform(_transformPoint, _transformPoint);
		else _transformCoord.transform(_transformPoint, _transformPoint);
	}

	/**
	 * Resize an element by transform factor. Paper affine transform if used.
	 *
	 * @param size      size to compute
	 * @param usePaper  if this entity use affine paper transform
	 * @return the size computed
	 */
	float computeSize(float size, boolean usePaper) {
		double sx, sy;
		// Only the scale terms are read; the absolute value undoes the Y flip both transforms
		// apply.
		if(usePaper) {
			sx = _transformPaperCoord.getScaleX();
			sy = Math.abs(_transformPaperCoord.getScaleY());
		} else {
			sx = _transformCoord.getScaleX();
			sy = Math.abs(_transformCoord.getScaleY());
		}
		// With aspect ratio kept the two scales are equal, so X alone serves. Otherwise the larger
		// wins: scales 2 and 3 turn a size of 1.5 into 4.5.
		if(_keepAspectRatio) return (float)(size * sx);
		else return (float)(size * (sx > sy ? sx : sy));
	}

	/**
	 * Memorizes the coordinates that are just read in the DXF. If asked, the coordinates are converted in the
	 * Lx window coordinates.
	 *
	 * @param aCode        Starting code searched
	 * @param bNext        Indicating necessary next line
	 * @param compute      Converts the coordinates with the transform
	 * @param usePaper     Computed according to the paper coordinates
	 * @return the XYZobject found, or null if the codes are not the expected ones
	 */
	XYZobject readVarXYZ(char aCode, boolean bNext, boolean compute, boolean usePaper) throws IOException {
		// The function should be called when line == 10 or 11, 12, 13 or 14 regarding the given parameter
		String scode1 = " 10";
		// Builds the codes for the given point: '0' gives " 10", " 20", " 30"; '1' gives " 11", "
		// 21", " 31".
		scode1 = scode1.replace('0', aCode);
		String scode2 = " 20";
		scode2 = scode2.replace('0', aCode);
		String scode3 = " 30";
		scode3 = scode3.replace('0', aCode);
		// bNext serves readHeader, where _line still holds the variable name; entity readers call
		// with _line already on the X code.
		if(bNext) readLine();
		// A missing code returns null with _line left on the unexpected line, so the caller's loop
		// goes on from there.
		if(!testCode(scode1)) return null;
		readLine();
		float xVal = getFloatValue();
		readLine();
		if(!testCode(scode2)) return null;
		readLine();
		float yVal = getFloatValue();
		// Z is always 0: the reading stops at the Y value, and the caller's loop steps over a
		// following Z code and its value like any unknown pair.
		float zVal = 0.0f;
		// Header points are read with compute false and kept in DXF units, because the transforms
		// are built from them afterwards.
		if(compute) {
			computeCoordXY(xVal, yVal, usePaper);
			xVal = (float)_transformPoint.getX();
			yVal = (float)_transformPoint.getY();
		}
		XYZobject val = new XYZobject(xVal, yVal, zVal);
		return val;
	}

	XYZobject readVertex(boolean usePaper) throws IOException {
		readLine();
		// Steps over pairs until the first X code and returns the converted point; reaching the
		// next entity's "  0" first returns null.
		while(!testCode("  0")) { // end of vertex sequence
			if(testCode(" 10")) return readVarXYZ('0', false, true, usePaper);
			readLine();
		}
		return null;
	}

	void readHeader() {
		boolean done = false;
		int step = 0;
		_extPaperMin = _extPaperMax = null;
		print("HEADER SECTION");
		try {
			while(!done) {
				// Scans line by line; only exact variable names react, and every other line, code
				// or value, is stepped over.
				readLine();
				if(testVarName("$EXTMAX")) {
					_extmax = readVarXYZ('0', true, false, false);
				} else if(testVarName("$EXTMIN")) {
					_extmin = readVarXYZ('0', true, false, false);
				} else if(testVarName("$LIMMAX")) {
					_limmax = readVarXYZ('0', true, false, false);
				} else if(testVarName("$LIMMIN")) {
					_limmin = readVarXYZ('0', true, false, false);
				} else if(testVarName("$PEXTMIN")) { // paper space extents
					_extPaperMin = readVarXYZ('0', true, false, false);
				} else if(testVarName("$PEXTMAX")) {
					_extPaperMax = readVarXYZ('0', true, false, false);
				} else if(testVarName("$PLIMMIN")) { // paper space limits are ignored
				} else if(testVarName("$PLIMMAX")) {
				} else if(testVarName("ENDSEC")) {
					done = true;
				}
			}
		} catch(IOException e) {
			print("readHeader IOException");
		}
	}

	void finalizeHeader() {
		// Both points of a pair must be present for it to count; a lone $LIMMIN leaves LIM_VALID
		// unset.
		if((_limmin != null) && (_limmax != null)) _test_limext_valid |= LIM_VALID;
		if((_extmin != null) && (_extmax != null)) _test_limext_valid |= EXT_VALID;
		double ratioX = 1.0f, ratioY = 1.0f;
		double transX = 0.0f, transY = 0.0f;
		// Target size; the ratios below map the DXF width and height onto it.
		double dimX = _screenmax.x - _screenmin.x;
		double dimY = _screenmax.y - _screenmin.y;
		// Limits win over extents when both exist. Example: a 0-to-500 target with limits
		// (0,0)-(100,50) gives ratios 5 and 10; with aspect ratio kept both become 5.
		switch(_test_limext_valid) {
			case LIM_VALID: {
				ratioX = dimX / (_limmax.x - _limmin.x);
				ratioY = dimY / (_limmax.y - _limmin.y);
				transX = 0.0f;
				transY = 0.0f;
				break;
			}
			case EXT_VALID: {
				ratioX = dimX / (_extmax.x - _extmin.x);
				ratioY = dimY / (_extmax.y - _extmin.y);
				transX = 0.0f;
				transY = 0.0f;
				break;
			}
			// Only here do both ranges exist: scaling follows the limits, and the shift is the
			// offset of the extents' top-left corner from that of the limits.
			case LIM_EXT_VALID: {
				ratioX = dimX / (_limmax.x - _limmin.x);
				ratioY = dimY / (_limmax.y - _limmin.y);
				if(_resetToOrigin) {
					transX = _extmin.x - _limmin.x;
					transY = _extmax.y - _limmax.y;
				} else {
					transX = 0.0f;
					transY = 0.0f;
				}
				break;
			}
			case NO_VALID:
				break;
			default:
				break;
		}
		// Keeping the aspect ratio uses the smaller ratio on both axes so the whole range fits in
		// the target.
		if(_keepAspectRatio) {
			if(ratioX < ratioY) ratioY = ratioX;
			else ratioX = ratioY;
		}
		// Rebuilt on every call, which replaces a transform passed to setAffineTransform earlier.
		_transformCoord = new AffineTransform();
		_transformPoint = new Point2D.Double();
		// AffineTransform.scale and translate concatenate on the right, so the translations below
		// act first and the scale last. Y is negated because DXF Y grows upward and graph Y
		// downward. With ratio 5 and limits (0,0)-(100,50) a point maps to (5x, 250 - 5y): (0,50)
		// goes to the origin, (100,0) to (500,250).
		_transformCoord.scale(ratioX, -ratioY);
		// The top-left corner, (min x, max y), of the limits, or else of the extents, becomes the
		// origin.
		if(_limmax != null) _transformCoord.translate(-_limmin.x, -_limmax.y);
		else if(_extmax != null) _transformCoord.translate(-_extmin.x, -_extmax.y);
		// In the LIM_EXT_VALID case the combined shift sends (extmin.x, extmax.y) to the origin;
		// in the other cases transX and transY stay 0.
		if(_resetToOrigin) _transformCoord.translate(-transX, -transY);

		// Paper space gets its own transform, built the same way from $PEXTMIN and $PEXTMAX but
		// without any origin reset.
		_transformPaperCoord = new AffineTransform();
		if((null != _extPaperMax) && (null != _extPaperMin)) {
			ratioX = dimX / (_extPaperMax.x - _extPaperMin.x);
			ratioY = dimY / (_extPaperMax.y - _extPaperMin.y);
			transX = 0.0f;
			transY = 0.0f;
			if(_keepAspectRatio) {
				if(ratioX < ratioY) ratioY = ratioX;
				else ratioX = ratioY;
			}
			_transformPaperCoord.scale(ratioX, -ratioY);
			_transformPaperCoord.translate(-_extPaperMin.x, -_extPaperMax.y);
		} else {
			// Shares the model transform object, so both fields refer to one transform.
			_transformPaperCoord = _transformCoord;
		}
		setUserAffineTransform();
		// The colour table is built after the settings are final, so it reflects the _invertBW
		// value chosen in the dialog.
		generateColorTable();
	}

	/**
	 * Gives the layer from its name
	 *
	 * @param layerName         name searched
	 * @return null if not found, the found layer if succeeded.
	 */
	Layer findLayer(String layerName) {
		if(_tableLayers == null) {
			print("findLayer name=" + layerName + "  _tableLayers == null");
			return null;
		}
		Layer retLayer;
		try {
			if(_indexLayers != -1) {
				// optimization trick : because dxf entities are set for a layer,
				// and do not change of layer ever.
				retLayer = (Layer)_tableLayers.get(_indexLayers);
				// Each layer's name is stored in the slot equal to its index in _tableLayers, so
				// the same index is passed to getLayerName.
				if(retLayer.lxLayers.getLayerName(_indexLayers).equals(layerName)) return retLayer;
			}
			// Full scan from the first layer; on a match _indexLayers stays on it for the next
			// call. A null name never equals a stored one, so it scans the whole table and returns
			// null.
			_indexLayers = 0;
			while(_indexLayers < _tableLayers.size()) {
				retLayer = (Layer)_tableLayers.get(_indexLayers);
				if(retLayer.lxLayers.getLayerName(_indexLayers).equals(layerName)) return retLayer;
				_indexLayers++;
			}
			// not found: the next search starts again from the first layer
			_indexLayers = -1;
		} catch(ArrayIndexOutOfBoundsException e) {
			print("findLayer name=" + layerName + "  ArrayIndexOutOfBoundsException");
		}
		return null;
	}

	/**
	 * Returns null when no LTYPE table was read.
	 */
	LineStyle findLineStyle(String styleName) {
		if(_tableLineStyles == null) return null;
		LineStyle retLStyle;
		// Linear scan; with duplicate names the first entry wins.
		for(int i = 0; i < _tableLineStyles.size(); i++) {
			retLStyle = (LineStyle)_tableLineStyles.get(i);
			if(retLStyle.name.equals(styleName)) return retLStyle;
		}
		return null;
	}

	/**
	 * Puts the line color and if fill is asked or it is a Text, puts also the fill color
	 */
	void setObjectColor(LxComponent co, Color color, boolean fill) {
		// Containers are coloured through their children, recursively; only LxElement leaves
		// receive colours.
		if(co instanceof LxContainer) {
			LxContainer g = (LxContainer)co;
			for(int i = 0; i < g.getComponentCount(); i++)
				setObjectColor(g.getComponent(i), color, fill);
		} else {
			if(co instanceof LxElement) {
				((LxElement)co).setLineColor(color);
				// Text gets the fill colour even when fill is false.
				if(fill || (co instanceof LxText)) ((LxElement)co).setPaint(color);
			}
		}
	}

	void setObjectColor(LxComponent co, String layerName, int colorNumber) {
		setObjectColor(co, layerName, colorNumber, false);
	}

	/**
	 * Colour 256 means BYLAYER and takes the layer's colour; any other number is used as given.
	 * With a layer name, nothing is set when the layer is not found; without one, only numbers 0
	 * to 255 apply, so BYLAYER with no layer leaves colours unchanged. Example: 256 on a layer
	 * with colour 3 gives index 3, green.
	 */
	void setObjectColor(LxComponent co, String layerName, int colorNumber, boolean fill) {
		Color col;
		if(layerName != null) {
			Layer la = findLayer(layerName);
			if(la != null) {
				if(colorNumber == 256) col = _color[la.colorNumber];
				else col = _color[colorNumber];
				setObjectColor(co, col, fill);
			}
		} else if((colorNumber >= 0) && (colorNumber < 256)) setObjectColor(co, _color[colorNumber], fill);
	}

	/**
	 * Walks containers like setObjectColor and lets the style set the dashes of each LxElement
	 * leaf.
	 */
	void setObjectLineStyle(LxComponent co, LineStyle style) {
		if(co instanceof LxContainer) {
			LxContainer g = (LxContainer)co;
			for(int i = 0; i < g.getComponentCount(); i++)
				setObjectLineStyle(g.getComponent(i), style);
		} else {
			if(co instanceof LxElement) style.apply((LxElement)co);
		}
	}

	void setObjectLineStyle(LxComponent co, String layerName, String styleName) {
		// A null, empty or BYLAYER style takes the layer's line type when both the layer and its
		// style can be found.
		if(((styleName == null) || styleName.equals("") || styleName.equals("BYLAYER"))
				&& (layerName != null)) {
			Layer la = findLayer(layerName);
			if(la != null) {
				LineStyle style = findLineStyle(la.lineStyleName);
				if(style != null) {
					setObjectLineStyle(co, style);
					return;
				}
			}
		}
		// Otherwise the name is looked up directly, which includes a BYLAYER whose layer lookup
		// failed; an unknown name leaves the dashes unchanged.
		if(styleName != null) {
			LineStyle style = findLineStyle(styleName);
			if(style != null) setObjectLineStyle(co, style);
		}
	}

	/**
	 * Replaces every occurrence of tag, left to right: the text after each match is handled by a
	 * recursive call, so inserted text is never scanned again. A null replacement deletes the tag:
	 * "a%%Ub%%Uc" with "%%U" and null gives "abc".
	 */
	String replaceTextTag(String text, String tag, String replace) {
		String text1;
		int index;
		index = text.indexOf(tag);
		if(index != -1) {
			text1 = text.substring(0, index);
			if(replace != null) text1 = text1.concat(replace);
			text1 = text1.concat(replaceTextTag(text.substring(index + tag.length()), tag, replace));
			return text1;
		} else return text;
	}

	/**
	 * Removes every "%%U", then turns each "%%%" into "%": "50%%%" becomes "50%".
	 */
	String removeTextTags(String text) {
		String text1 = replaceTextTag(text, "%%U", null);
		return replaceTextTag(text1, "%%%", "%");
	}

	void addTextToDimension(LxGroup gr, double x, double y, String text, double angle) {
		LxText text1 = new LxText();
		text1.setText(removeTextTags(text));
		// The text is brought to the fixed height with its width divided by the same ratio,
		// keeping its proportions: natural height 12 and width 40 give ratio 2, then height 6 and
		// width 20.
		double ratio = (text1.getHeight() / (double)DIMENSION_TEXT_HEIGHT);
		text1.setHeight((double)DIMENSION_TEXT_HEIGHT);
		text1.setWidth(text1.getWidth() / ratio);
		// Centred on the given point after resizing, then turned by angle.
		text1.setCenter(x, y);
		text1.rotate(angle);
		gr.add(text1);
	}

	/**
	 * Reads LAYER and LTYPE tables until ENDSEC; any other table is stepped over line by line,
	 * since the loop reacts only to TABLE and ENDSEC.
	 */
	void readTables() {
		boolean done = false;
		boolean testColorLayer = false;
		boolean testColorLineStyle = false;
		print("SECTION TABLES");
		try {
			while(!done) {
				readLine();
				if(testVarName("TABLE")) {
					readLine();
					if(testCode("  2")) {
						readLine();
						if(testVarName("LAYER")) {
							readLine();
							// The table's group 70 gives the entry count, used only to size the
							// vector.
							if(testCode(" 70")) {
								readLine();
								int nb_layers = getIntValue();
								// A count of 0 skips the table: continue returns to the outer
								// loop, which steps over the entries because it ignores every line
								// but TABLE and ENDSEC.
								if(nb_layers == 0) continue; // next line
								_tableLayers = new Vector(nb_layers);
								readLine(); // must read value table
								boolean endLayers = false;
								while(!endLayers) {
									int colorValue = 0;
									String nameLayer = null;
									String styleLayer = null;
									readLine();
									// Each LAYER entry runs up to the next "  0"; lines in between
									// are read one at a time, so unknown codes and their values
									// are stepped over by the same loop.
									if(testVarName("LAYER")) {
										while(!testCode("  0")) {
											readLine();
											if(testCode("  2")) {
												readLine();
												nameLayer = getNameValue();
											} else if(testCode("  6")) {
												readLine();
												styleLayer = getNameValue();
											} else if(testCode(" 62")) {
												readLine();
												// The sign is dropped (DXF marks a switched-off
												// layer with a negative colour) and numbers of 256
												// or more fall back to 0, keeping the result a valid
												// index into _color.
												colorValue = Math.abs(getIntValue());
												if(colorValue >= 256) colorValue = 0;
											} else if(testCode(" 70")) { // flags
												readLine();
												// Clearing _line keeps the flags value from being
												// tested by the loop condition, so a value written
												// as "  0" cannot end the entry early.
												_line = null;
											}
										}
										// Only named entries are kept, so a layer's index always
										// equals the slot it switches on.
										if(nameLayer != null) {
											LxLayers lLayers = new LxLayers();
											// Slot 0 is turned off and the layer's own slot, its
											// future index, turned on and named; for the first
											// layer that slot is 0 itself, which the second call
											// turns back on.
											lLayers.setLayer(0, false);
											lLayers.setLayer(_tableLayers.size(), true);
											lLayers.setLayerName(_tableLayers.size(), nameLayer);
											_tableLayers.add(new Layer(colorValue, lLayers, styleLayer));
										}
									} else if(testVarName("ENDTAB")) endLayers = true;
								}
							}
						} else if(testVarName("LTYPE")) {
							boolean endLineStyles = false;
							// A new vector for each LTYPE table, so only the last table read is
							// searched.
							_tableLineStyles = new Vector();
							String styleName = null;
							String styleDescription = null;
							while(!endLineStyles) {
								readLine(); // wait next LTYPE or ENDTAB
								// No count is read for this table; its group 70 line and value are
								// stepped over while waiting for LTYPE or ENDTAB.
								if(testVarName("LTYPE")) {
									LineStyle myLineStyle = null;
									float ratio = 1;
									while(!testCode("  0")) {
										readLine();
										if(testCode("  2")) { // name LType
											readLine();
											styleName = getNameValue();
											// Only the first name of an entry creates the style; a
											// repeated code 2 keeps the style's first name.
											if(myLineStyle == null) {
												// it is first name
												myLineStyle = new LineStyle(styleName, "");
												_tableLineStyles.add(myLineStyle);
											}
										} else if(testCode("  3")) { // description LType
											readLine();
											styleDescription = getNameValue();
										} else if(testCode(" 73")) { // number elements
											readLine();
										} else if(testCode(" 72")) { // alignment
											readLine();
										} else if(testCode(" 40")) { // total pattern length
											readLine();
											getFloatValue();
										} else if(testCode(" 49")) { // dash or dot element value
											readLine();
											float value = getFloatValue();
											if(myLineStyle != null) {
												// Dash and gap lengths are stored as absolute values
												// times 10, so a pattern 0.5, -0.25 becomes dashes 5
												// and 2.5.
												myLineStyle.addDot(Math.abs(value) * 10); // dot => positiv value
											}
										}
									}
								} else if(testVarName("ENDTAB")) endLineStyles = true;
							}
						}
					}
				} else if(testVarName("ENDSEC")) { // end of TABLES SECTION
					done = true;
					print("ENDSEC");
				}
			}
		} catch(IOException e) {
			print("readTables IOException");
		}
	}

	/**
	 * The file pointer must be at the beginning of an entity
	 */
	void readBlocks() {
		boolean done = false;
		boolean endBlock = true;
		String nameBlock = null;
		XYZobject pointBase = null;
		boolean reposition = false;
		boolean repositioned = false;
		print("BLOCKS SECTION");
		try {
			// Start of the section, kept so the section can be read a second time.
			long filePosition = _fileRead.getFilePointer();
			while(!done) {
				endBlock = false;
				readLine();
				// Only BLOCK starts work; other lines between blocks, including the entities of a
				// block already stored, are stepped over.
				if(testVarName("BLOCK")) {
					while(endBlock == false) {
						readLine();
						// testVarName needs the padded code exactly; code 3 is taken as the block
						// name too.
						if(testVarName("  2") || testVarName("  3")) { // block name
							readLine();
							nameBlock = getNameValue();
						} else if(testVarName(" 70")) { // flags
							readLine();
							getIntValue();
						} else if(testVarName(" 10")) { // basepoint
							// The base point is converted with the model transform, so it is in
							// the same coordinates as the block's components.
							pointBase = readVarXYZ('0', false, true, false);
						} else if(testCode(" 67")) {
							readLine();
							boolean usePaper = getIntValue() == 1;
						} else if(testVarName("  1")) {
							// primary xref path
							readLine();
						} else if(testVarName("  0")) {
							// First "  0" of the block, before its first entity or ENDBLK. A block
							// already in _gBlocks is not read again, which matters on the second
							// pass.
							LxComponent lxCo = _gBlocks.getComponent(nameBlock);
							if(lxCo == null) {
								// readEntities runs until ENDBLK. It returns false when an INSERT
								// names a block not stored yet; the partial result is then
								// discarded and a second pass requested.
								if(readEntities(_gBlocksTemp)) {
									if(_gBlocksTemp.getComponentCount() > 0) {
										// Several entities are moved into one LxGroup; a single
										// one is stored directly, and a block with no entities is
										// not stored.
										if(_gBlocksTemp.getComponentCount() > 1) {
											LxGroup g = new LxGroup();
											while(_gBlocksTemp.getComponentCount() > 0)
												g.add(_gBlocksTemp.getComponent(0));
											g.setName(nameBlock);
											_gBlocks.add(g);
											// The base point rides along as user data;
											// readEntities subtracts it when placing an INSERT.
											g.setUserData(pointBase);
										} else {
											LxComponent co = _gBlocksTemp.getComponent(0);
											co.setName(nameBlock);
											_gBlocks.add(co);
											co.setUserData(pointBase);
										}
									}
								} else {
									// the block inserts a block not read yet : the section is read once more
									if(!reposition && !repositioned) {
										// Only one extra pass is made. Example: block A inserts
										// block B defined after it; pass one drops A and stores B,
										// pass two reads A with B available and skips B.
										reposition = true;
									}
								}
								_gBlocksTemp.removeAll();
							}
							// Clearing the name and ending the block hands control back to the
							// loop, which waits for the next BLOCK or ENDSEC.
							nameBlock = null;
							endBlock = true;
						} else {
							// skip the value of an unused code
							readLine();
						}
					}
				}
				// ENDSEC either restarts the section from the saved position, once, or ends the
				// reading.
				if(testVarName("ENDSEC")) {
					if(reposition) {
						_fileRead.seek(filePosition);
						reposition = false;
						repositioned = true;
					} else {
						print("ENDSEC");
						done = true;
					}
				}
			}
		} catch(IOException e) {
			print("readBlocks IOException");
		}
	}

	/**
	 * Reads the ATTRIB entities up to SEQEND. The parent block color is used for the attributes
	 * without a valid color.
	 */
	void readAttributes(int parentBlockColor) {
		XYZobject vertex = null;
		String text = null;
		String text_value = null;
		float angle = Float.NaN, width_size = Float.NaN, size_height = Float.NaN;
		boolean endAttrib = false;
		// Starts as 256, outside 0 to 255, so an attribute without group 62 takes the parent
		// block's colour.
		int colorAttrib = 256;
		boolean usePaper = false;
		print("ATTRIB SECTION");
		try {
			while(!endAttrib) {
				readLine();
				// Scans entities until SEQEND; only ATTRIB entries build text.
				if(testVarName("ATTRIB")) {
					// Position, value and sizes are reset for each attribute.
					vertex = null;
					text_value = null;
					angle = size_height = width_size = Float.NaN;
					readLine();
					// Same pair loop as readEntities: a matched branch consumes its value, an
					// unmatched code has its value skipped, and the closing readLine fetches the
					// next code.
					while(!testCode("  0")) {
						if(testCode(" 10")) {
							vertex = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 40")) { // text height
							readLine();
							size_height = computeSize(getFloatValue(), usePaper);
						} else if(testCode(" 50")) { // rotation angle
							readLine();
							angle = getFloatValue();
						} else if(testCode(" 41")) { // text width factor
							readLine();
							width_size = getFloatValue();
						} else if(testCode(" 62")) { // color
							readLine();
							colorAttrib = getIntValue();
						} else if(testCode(" 67")) { // space
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode("  1")) { // text value
							readLine();
							text_value = getNameValue();
						} else if(testCode("  2")) { // name
							readLine();
							text = getNameValue();
						} else if(testCode("  8")) { // layer
							readLine();
							text = getNameValue();
						} else
							readLine();
						readLine();
					}
					// Text is created only with a position and a non-empty value. Its own colour
					// is used when it lies in 0 to 255, else the parent block's colour.
					if(vertex != null && text_value != null && !text_value.equals("")) {
						LxText co = new LxText(_graph);
						co.setText(removeTextTags(text_value));
						// Placed by its top-left corner: Y grows downward after the transform, so
						// the top lies size_height above the DXF base point.
						co.setLocation(vertex.x, vertex.y - size_height);
						if(!Float.isNaN(size_height)) {
							// Scales the natural text to the DXF height and its width by the same
							// ratio.
							double ratio = (co.getHeight() / (double)size_height);
							co.setHeight(size_height);
							co.setWidth(co.getWidth() / ratio);
						}
						if(!Float.isNaN(angle)) {
							// DXF angles are counter-clockwise degrees; with the Y axis flipped
							// the turn is negated, written as 2π minus the angle in radians, about
							// the insertion point. 90 degrees gives 3π/2.
							co.rotate(2 * Math.PI - ((Math.PI * angle) / 180), vertex.x, vertex.y);
						}
						if(!Float.isNaN(width_size)) {
							co.setScale(width_size, width_size);
						}
						// set color
						if((colorAttrib >= 0) && (colorAttrib < 256)) setObjectColor(co, null, colorAttrib, false);
						else setObjectColor(co, null, parentBlockColor, false);
					}
				} else if(testVarName("SEQEND")) {
					print("SEQEND");
					endAttrib = true;
				}
			}
		} catch(IOException e) {
			print("Exception in readAttrib function");
		}
	}

	// Returns false when an INSERT refers to a block not read yet or when the reading failed
	boolean readEntities(LxGraph gr) {
		boolean done = false;
		boolean successesReading = true;

		// INSERT settings are reset at the top of each entity, so nothing carries over between
		// entities.
		float scaleX = 1.0f;
		float scaleY = 1.0f;
		float scaleZ = 1.0f;
		float rotAngle = 0.0f;
		boolean flipX = false;
		boolean flipY = false;
		int attributs = 0;
		boolean usePaper = false;

		print("ENTITIES SECTION");
		try {
			while(!done) {
				// Per-entity results; drawing holds the component built, which the common step
				// after the branches names, places on its layer, colours and styles.
				LxComponent drawing = null;
				String nameBlock1 = null;
				boolean fill = false;
				int color1 = 256;
				XYZobject firstPoint = null;
				XYZobject secondPoint = null;
				XYZobject vertex = null;
				String layerBlock1 = null;
				String styleBlock1 = null; // name of line style used

				// insertion block attributes
				scaleX = 1.0f;
				scaleY = 1.0f;
				scaleZ = 1.0f;
				rotAngle = 0.0f;
				flipX = false;
				flipY = false;
				attributs = 0;
				usePaper = false;

				// Each branch's pair loop stops on the "  0" of the following entity, so this read
				// lands on that entity's type name; a type no branch knows is stepped over one
				// line at a time.
				readLine();
				if(testVarName("INSERT")) {
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) { // x of insertion point
							vertex = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 2")) { // name
							// testCode with " 2" matches any three- or four-character line
							// containing it, which includes "  2".
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode(" 41")) { // x scale factor
							readLine();
							float v = getFloatValue();
							// A negative scale becomes a mirror flag plus a positive scale.
							if(v < 0) flipX = true; // xscale factor is negative
							scaleX = Math.abs(v);
						} else if(testCode(" 42")) { // y scale factor
							readLine();
							float v = getFloatValue();
							if(v < 0) flipY = true; // yscale factor is negative
							scaleY = Math.abs(v);
						} else if(testCode(" 43")) { // z scale factor
							readLine();
							scaleZ = Math.abs(getFloatValue());
						} else if(testCode(" 50")) { // rotation angle
							readLine();
							rotAngle = getFloatValue();
						} else if(testCode(" 62")) { // color
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) { // space
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode("  8")) { // layer
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode(" 66")) { // attributs
							// set to 1 when ATTRIB entities follow the INSERT
							readLine();
							// Only the value 1 marks following ATTRIB entities.
							if(getIntValue() == 1) attributs = 1;
						} else
							readLine();
						readLine();
					}
					if(nameBlock1 != null) {
						// The block must already be in _gBlocks; otherwise the INSERT is dropped
						// and the method returns false, which readBlocks uses to request a second
						// pass.
						LxComponent gBlock = _gBlocks.getComponent(nameBlock1);
						if(gBlock != null) {
							// Read from the stored block before cloning; the copy then has its
							// user data cleared.
							XYZobject blockUserData = (XYZobject)gBlock.getUserData();
							Point2D blockPoint = gBlock.getLocation();

							drawing = (LxComponent)gBlock.clone();
							// A group holding one component is unwrapped to that component.
							if(drawing instanceof LxGroup && ((LxGroup)drawing).getComponentCount() == 1) {
								LxComponent lxCo = ((LxGroup)drawing).getComponent(0);
								((LxGroup)drawing).ungroup();
								drawing = lxCo;
							}
							drawing.setUserData(null);
							gr.add(drawing);
							// Size taken before moving, so scaling applies to the block's own
							// size.
							Dimension2D dim = drawing.getSize();
							// Without a base point the transformed DXF origin stands in. Otherwise
							// the copy keeps its offset from the base point, scaled: block at
							// (120,80), base (100,100), insert at (300,200) and scale 2 give
							// (340,160).
							if(blockUserData == null) {
								computeCoordXY(0.0f, 0.0f);
								drawing.setLocation(vertex.x + scaleX * (drawing.getX() - _transformPoint.getX()),
										vertex.y + scaleY * (drawing.getY() - _transformPoint.getY()));
							} else {
								drawing.setLocation(vertex.x + scaleX * (blockPoint.getX() - blockUserData.x),
										vertex.y + scaleY * (blockPoint.getY() - blockUserData.y));
							}
							drawing.setSize(dim.getWidth() * scaleX, dim.getHeight() * scaleY);

							if(flipX) {
								if(drawing instanceof LxSymmetrical) {
									((LxSymmetrical)drawing).mirror();
									// The mirror works about the component's own centre; moving
									// the centre to 2·vertex.x - centre reflects it across the
									// insertion point, so centre 340 with insertion 300 goes to
									// 260.
									double centreX = drawing.getCenterX();
									drawing.setCenterX(centreX + 2 * (vertex.x - centreX));
								}
							}
							// Same reflection on Y, about the insertion point's Y.
							if(flipY) {
								if(drawing instanceof LxSymmetrical) {
									((LxSymmetrical)drawing).flip();
									double centreY = drawing.getCenterY();
									drawing.setCenterY(centreY + 2 * (vertex.y - centreY));
								}
							}
							if(rotAngle != 0.0f) {
								// Negated because Y is flipped, and turned about the insertion
								// point after any mirroring.
								if(drawing instanceof LxRotatable) {
									((LxRotatable)drawing).rotate(-Math.toRadians(rotAngle),
											vertex.x, vertex.y);
								}
							}
							drawing.setName(nameBlock1);
							// Attributes are read right after the INSERT, so the ATTRIB entities
							// are consumed here rather than by this loop.
							if(attributs == 1) {
								// An unknown or missing layer leaves the color as BYLAYER.
								if(color1 == 256) {
									// BYLAYER is resolved to the insert's layer colour before it
									// is handed to readAttributes as the default.
									Layer la = findLayer(layerBlock1);
									if(la != null) color1 = la.colorNumber;
								}
								readAttributes(color1);
							}
							// Reset to BYLAYER so the common step colours the inserted copy with
							// its layer's colour.
							color1 = 256;
						} else {
							successesReading = false;
						}
					}
				} else if(testVarName("POLYLINE")) {
					vertex = null;
					// Holds the group 70 flags; bit 1 marks a closed polyline.
					int numElementsPoly = 0;
					// Width defaults to 1; a code 40 width is scaled, then held between 1 and 8.
					float fWidth = 1.0f;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) { // x of polyline
							vertex = readVarXYZ('0', false, true, usePaper);
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue(); // name
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue(); // layer
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue(); // color of surface
						} else if(testCode(" 70")) {
							readLine();
							numElementsPoly = getIntValue(); // for mask
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode(" 40")) {
							readLine();
							fWidth = computeSize(getFloatValue(), usePaper);
							if(fWidth > 8.0f) fWidth = 8.0f;
							else if(fWidth < 1.0f) fWidth = 1.0f;
						} else if(testCode("  6")) {
							readLine();
							styleBlock1 = getNameValue(); // linestyle of entity
						} else
							readLine();
						readLine();
					}
					// Read POLYLINE entities
					boolean endSeqEnd = false;
					// Vertices follow as separate VERTEX entities up to SEQEND, collected in the
					// shared buffers.
					_pointArray.clear();
					_tanArray.clear();
					int arcs = 0;
					float tan = 0.0f;
					while(!endSeqEnd) {
						readLine(); // go head
						if(testVarName("VERTEX")) { // the vertex list of polyline
							boolean ttanc = false;
							vertex = null;
							readLine();
							while(!testCode("  0")) {
								if(testCode(" 10")) { // x of insertion point
									vertex = readVarXYZ('0', false, true, usePaper);
								} else if(testCode(" 42")) { // curvature of segment
									readLine();
									// Only the first code 42 of a vertex counts; arcs counts the
									// vertices with a code 42.
									if(ttanc == false) {
										arcs++;
										ttanc = true;
										tan = getFloatValue();
									}
								} else if(testCode(" 70")) { // vertex flags
									readLine();
									getIntValue();
								} else
									readLine();
								readLine();
							}
							// if polyline no arc then value tan = 0
							// but if polyline arcs then tan = value or tan = 0 to shorted straight line
							if(ttanc == false) _tanArray.addValue(0f);
							else _tanArray.addValue(tan);
							// A vertex without code 10 adds a bulge but no point.
							if(vertex != null) _pointArray.addValue(vertex.x, vertex.y);
						}
						// After SEQEND the main loop steps over the rest of that entity until the
						// next known type name.
						if(testVarName("SEQEND")) {
							endSeqEnd = true;
						}
					}
					// Without bulges the collected points are used as they are.
					if(arcs <= 0) {
						double[] array = new double[_pointArray.getSize()];
						_pointArray.copy(array);
						LxPolyline pt = new LxPolyline(array);
						pt.setClosed((numElementsPoly & POLY_CLOSED) != 0);
						pt.setLineThickness(fWidth);
						gr.add(pt);
						drawing = pt;
					} else {
						int arcArrSize = NUM_ARC_SEGMENTS;
						// max arc size = 2 times the number of arcs + 1 times the number of bulges
						double[] array = new double[_pointArray.getSize() + arcs * 2 * (arcArrSize + 1)];
						// offset writes into array, offset2 reads _pointArray, and offset3 reads
						// the arc returned for one segment.
						int offset = 0, offset2 = 0, offset3 = 0;
						double tmpArc[];
						// compute lenght and bulges
						int nb = _pointArray.getSize() / 2;
						double b;
						double startX, startY, stopX, stopY;
						boolean isArcSegment;
						for(int i = 0; i < nb; i++) {
							// look for bulges
							startX = _pointArray.getValue(offset2++);
							startY = _pointArray.getValue(offset2++);
							b = _tanArray.getValue(i);
							isArcSegment = false;
							if(_tanArray.getValue(i) != 0.0f) {
								isArcSegment = true; // bulge
							}
							// On an open polyline the last vertex starts no segment, so its bulge
							// is ignored; on a closed one its segment goes back to vertex 0.
							if(((numElementsPoly & POLY_CLOSED) == 0) && (i == nb - 1)) {
								// if not closed no bulge. See the specification of DXF
								isArcSegment = false;
							}
							if(!isArcSegment) {
								// skip a point equal to the previous one
								if((offset < 2) || (array[offset - 2] != startX) || (array[offset - 1] != startY)) {
									array[offset++] = startX;
									array[offset++] = startY;
								}
							} else {
								if(i == nb - 1) {
									stopX = _pointArray.getValue(0);
									stopY = _pointArray.getValue(1);
								} else {
									stopX = _pointArray.getValue(offset2);
									stopY = _pointArray.getValue(offset2 + 1);
								}
								try {
									// The arc includes both ends; its end equals the next vertex,
									// which is then dropped there as a repeat.
									tmpArc = computeDXFArc(startX, startY, stopX, stopY, b);
									if(tmpArc != null) {
										offset3 = 0;
										while(offset3 < tmpArc.length) {
											// An arc point equal to the last stored point is
											// skipped, normally the arc's first point, which
											// repeats the segment's start. With nothing stored
											// yet, points are copied as they come.
											if(((offset3 & 1) == 0) && (offset3 <= tmpArc.length - 2)
													&& (offset >= 2)) {
												if((array[offset - 2] != tmpArc[offset3])
														|| (array[offset - 1] != tmpArc[offset3 + 1])) {
													array[offset++] = tmpArc[offset3++];
													array[offset++] = tmpArc[offset3++];
												} else offset3 += 2; // equal points
											} else {
												array[offset++] = tmpArc[offset3++];
												array[offset++] = tmpArc[offset3++];
											}
										}
									} else {
										// An arc too short for computeDXFArc adds only its start
										// point, so the segment is drawn straight.
										if((offset < 2) || (array[offset - 2] != startX)
												|| (array[offset - 1] != startY)) {
											array[offset++] = startX;
											array[offset++] = startY;
										}
									}
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						}
						// A closed polyline whose last point repeats the first drops it. The full
						// x,y pair is removed.
						if(((numElementsPoly & POLY_CLOSED) != 0) && (array[0] == array[offset - 2])
								&& (array[1] == array[offset - 1])) offset -= 2;
						// Trims the buffer to the points actually written.
						double[] array2 = new double[offset];
						for(int i = 0; i < offset; i++)
							array2[i] = array[i];
						LxPolyline pt = new LxPolyline(array2);
						pt.setClosed((numElementsPoly & POLY_CLOSED) != 0);
						pt.setLineThickness(fWidth);
						gr.add(pt);
						drawing = pt;
					}
				} else if(testVarName("LINE")) {
					firstPoint = secondPoint = null;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) {
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 11")) { // x of second pointLine
							secondPoint = readVarXYZ('1', false, true, usePaper);
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode("  6")) {
							readLine();
							styleBlock1 = getNameValue(); // linestyle of entity
						} else
							readLine();
						readLine();
					}
					// A line is built only when both end points were read.
					if(firstPoint != null && secondPoint != null) {
						LxComponent r = new LxLine(firstPoint.x, firstPoint.y, secondPoint.x,
								secondPoint.y);
						gr.add(r);
						drawing = r;
					}
				} else if(testVarName("SOLID")) {
					// SOLID is always filled, through the fill flag the common step passes on.
					fill = true;
					firstPoint = secondPoint = null;
					XYZobject thirdPoint = null;
					XYZobject fourthPoint = null;
					// Z of the extrusion direction; -1 reverses the X axis of the solid's own
					// coordinates, which is undone below by mirroring X.
					float height = 1f;
					float angle = 0.0f;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) { // first point
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 11")) { // second point
							secondPoint = readVarXYZ('1', false, true, usePaper);
						} else if(testCode(" 12")) {
							// DXF gives the corners of a SOLID in zigzag order, so code 12 is
							// stored as the fourth and code 13 as the third point, making the
							// outline run 10, 11, 13, 12.
							fourthPoint = readVarXYZ('2', false, true, usePaper);
						} else if(testCode(" 13")) {
							thirdPoint = readVarXYZ('3', false, true, usePaper);
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode("210")) { // extrusion direction x
							readLine();
							getFloatValue();
						} else if(testCode("220")) { // extrusion direction y
							readLine();
							getFloatValue();
						} else if(testCode("230")) { // extrusion direction z
							readLine();
							height = getFloatValue();
						} else
							readLine();
						readLine();
					}
					// Needs corners 10, 11 and 12; without 13 the solid becomes a triangle.
					if(firstPoint != null && secondPoint != null && fourthPoint != null) {
						if(height == -1) {
							// Mirrors about the transformed DXF origin's X: x becomes 2·x0 - x, so
							// with x0 = 0 a corner at 40 moves to -40.
							computeCoordXY(0, 0, usePaper);
							float fX0 = (float)_transformPoint.getX();
							firstPoint.x = 2 * fX0 - firstPoint.x;
							secondPoint.x = 2 * fX0 - secondPoint.x;
							fourthPoint.x = 2 * fX0 - fourthPoint.x;
							if(thirdPoint != null) thirdPoint.x = 2 * fX0 - thirdPoint.x;
						}
						// draw a rectangle
						LxPolyline rec = new LxPolyline();
						if(thirdPoint != null)
							rec.setPoints(new double[]{firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y,
									thirdPoint.x, thirdPoint.y, fourthPoint.x, fourthPoint.y});
						else
							rec.setPoints(new double[]{firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y,
									fourthPoint.x, fourthPoint.y});
						rec.setClosed(true);
						rec.setLineThickness(1.0f);
						drawing = rec;
						gr.add(rec);
					}
				} else if(testVarName("3DFACE")) {
					// Edge visibility bits from group 70.
					int flagsPolyline = 0;
					firstPoint = secondPoint = null;
					XYZobject thirdPoint = null;
					XYZobject fourthPoint = null;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) { // first point
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 11")) { // second point
							secondPoint = readVarXYZ('1', false, true, usePaper);
						} else if(testCode(" 12")) {
							thirdPoint = readVarXYZ('2', false, true, usePaper);
						} else if(testCode(" 13")) {
							fourthPoint = readVarXYZ('3', false, true, usePaper);
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode("  6")) {
							readLine();
							styleBlock1 = getNameValue(); // linestyle of entity
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode(" 70")) { // flags edges
							readLine();
							flagsPolyline = getIntValue();
						} else
							readLine();
						readLine();
					}
					// flag 1 set -> first to second edge is invisible
					// flag 2 set -> second to third edge is invisible
					// flag 4 set -> third to fourth edge is invisible
					// flag 8 set -> fourth to first edge is invisible
					LxGroup g = new LxGroup();
					// Each edge becomes its own line, drawn when its bit is clear and both of its
					// corners were read.
					if(((flagsPolyline & 1) == 0) && (firstPoint != null) && (secondPoint != null)) {
						LxComponent r = new LxLine(firstPoint.x, firstPoint.y, secondPoint.x,
								secondPoint.y);
						g.add(r);
					}
					if(((flagsPolyline & 2) == 0) && (secondPoint != null) && (thirdPoint != null)) {
						LxComponent r = new LxLine(secondPoint.x, secondPoint.y, thirdPoint.x,
								thirdPoint.y);
						g.add(r);
					}
					if(((flagsPolyline & 4) == 0) && (thirdPoint != null) && (fourthPoint != null)) {
						LxComponent r = new LxLine(thirdPoint.x, thirdPoint.y, fourthPoint.x,
								fourthPoint.y);
						g.add(r);
					}
					if(((flagsPolyline & 8) == 0) && (fourthPoint != null) && (firstPoint != null)) {
						LxComponent r = new LxLine(fourthPoint.x, fourthPoint.y, firstPoint.x,
								firstPoint.y);
						g.add(r);
					}
					// A face with all edges hidden or no corners adds nothing.
					if(g.getComponentCount() > 0) {
						gr.add(g);
						drawing = g;
					} else
						g = null;
				} else if(testVarName("POINT")) {
					firstPoint = null;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) {
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else
							readLine();
						readLine();
					}
					if(firstPoint != null) {
						LxMarker ma = new LxMarker();
						ma.setCenter(firstPoint.x, firstPoint.y);
						// = cross
						ma.setMarkerStyle(3);
						ma.setZoomable(false); // DXF doesn't scale points
						drawing = ma;
						gr.add(ma);
					}
				} else if(testVarName("ARC") || testVarName("CIRCLE")) {
					// ARC and CIRCLE share the pair loop; isArc selects the shape built after it.
					boolean isArc = testVarName("ARC");
					firstPoint = null;
					float radius = Float.NaN;
					float startAngle = Float.NaN;
					float stopAngle = Float.NaN;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) {
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 40")) { // radius
							readLine();
							// The radius is scaled by computeSize, while the centre goes through
							// the transform.
							radius = computeSize(getFloatValue(), usePaper);
						} else if(testCode(" 50")) { // start angle
							readLine();
							startAngle = getFloatValue();
						} else if(testCode(" 51")) { // stop angle
							readLine();
							stopAngle = getFloatValue();
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else if(testCode("  6")) {
							readLine();
							styleBlock1 = getNameValue(); // linestyle of entity
						} else
							readLine();
						readLine();
					}
					if(firstPoint != null && !Float.isNaN(radius)) {
						if(isArc) {
							// An arc needs both angles; without them no polyline is built.
							if(!Float.isNaN(startAngle) && !Float.isNaN(stopAngle)) {
								// The coordinates are computed with origin in top left
								double angStart = (startAngle * Math.PI) / 180;
								double angStop = (stopAngle * Math.PI) / 180;
								// Points are placed every π/36, 5 degrees.
								double increment = (Math.PI / 36);
								// When the arc crosses 0 degrees the stop angle gains a full turn:
								// 350 to 10 becomes 350 to 370 degrees, the 20 degrees through
								// zero.
								if(angStart > angStop) angStop = (stopAngle * Math.PI) / 180 + (2 * Math.PI);
								_pointArray.clear();
								// Y is subtracted to match the flipped Y axis of the transformed
								// centre.
								for(double i = angStart; i < angStop; i += increment)
									_pointArray.addValue(firstPoint.x + radius * Math.cos(i),
											firstPoint.y - radius * Math.sin(i));
								// add last point
								_pointArray.addValue(firstPoint.x + radius * Math.cos(angStop),
										firstPoint.y - radius * Math.sin(angStop));
								double[] array = new double[_pointArray.getSize()];
								_pointArray.copy(array);
								LxPolyline pt = new LxPolyline(array);
								pt.setClosed(false);
								drawing = pt;
							}
						} else {
							LxComponent ct = new LxCircle();
							// Bounds are the square around the centre, with sides twice the
							// radius.
							ct.setBounds(firstPoint.x - radius, firstPoint.y - radius, radius * 2, radius * 2);
							drawing = ct;
						}
						gr.add(drawing);
					}
				} else if(testVarName("TEXT")) {
					firstPoint = null;
					float size_height = Float.NaN;
					float rotation = Float.NaN, width_size = Float.NaN;
					String text_value = null;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) {
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 40")) { // size of text
							readLine();
							size_height = computeSize(getFloatValue(), usePaper);
						} else if(testCode(" 50")) { // angle of rotation
							readLine();
							rotation = getFloatValue();
						} else if(testCode(" 41")) { // width factor
							readLine();
							width_size = getFloatValue();
						} else if(testCode("  1")) { // text value
							readLine();
							text_value = getNameValue();
						} else if(testCode("  2")) {
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode("  8")) {
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode(" 62")) {
							readLine();
							color1 = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else
							readLine();
						readLine();
					}
					if(firstPoint != null && text_value != null) {
						LxText co = new LxText();
						co.setLineThickness(0f);
						// an empty text is replaced by a single space
						if(text_value.length()>0)
							co.setText(removeTextTags(text_value));
						else {
							co.setText(" ");
						}
						// Top-left placement as in readAttributes: Y grows downward, so the top
						// lies size_height above the base point.
						co.setLocation(firstPoint.x, firstPoint.y - size_height);
						// Fill is set so the text's paint matches its colour.
						fill = true;
						if(!Float.isNaN(size_height)) {
							// The width factor multiplies the height used for resizing, so height
							// 20 with factor 0.5 resizes the text to height 10, its width
							// following by the same ratio.
							if(!Float.isNaN(width_size)) size_height *= width_size;
							double ratio = (co.getHeight() / (double)size_height);
							co.setHeight(size_height);
							co.setWidth(co.getWidth() / ratio);
						} else if(!Float.isNaN(width_size)) {
							// Without a height, the width factor is applied as a uniform scale.
							co.setScale(width_size, width_size);
						}
						// Same angle conversion as readAttributes: 2π minus the angle in radians,
						// about the base point.
						if(!Float.isNaN(rotation)) co.rotate(2 * Math.PI
								- (float)(Math.PI * rotation / 180), firstPoint.x, firstPoint.y);
						drawing = co;
						// Ajouter au groupe ou a la feuille a dessiner
						gr.add(co);
					}
				} else if(testVarName("DIMENSION")) {
					firstPoint = null;
					secondPoint = null;
					XYZobject circlePoint = null;
					XYZobject thirdPoint = null;
					XYZobject fourthPoint = null, fifthPoint = null, sixthPoint = null;
					String text_value = null;
					// Group 70; only the bits kept by DIM_TYPEMASK choose the drawing.
					int type = 0;
					readLine();
					while(!testCode("  0")) {
						if(testCode(" 10")) { // first point and most place, defined point
							firstPoint = readVarXYZ('0', false, true, usePaper);
						} else if(testCode(" 11")) { // second point and most place, text point
							secondPoint = readVarXYZ('1', false, true, usePaper);
						} else if(testCode(" 12")) { // ordinat point
							circlePoint = readVarXYZ('2', false, true, usePaper);
						} else if(testCode(" 13")) { // third point
							thirdPoint = readVarXYZ('3', false, true, usePaper);
						} else if(testCode(" 14")) {
							fourthPoint = readVarXYZ('4', false, true, usePaper);
						} else if(testCode(" 15")) {
							fifthPoint = readVarXYZ('5', false, true, usePaper);
						} else if(testCode(" 16")) {
							sixthPoint = readVarXYZ('6', false, true, usePaper);
						} else if(testCode("  1")) { // text
							readLine();
							text_value = getNameValue();
						} else if(testCode("  2")) { // name block
							readLine();
							nameBlock1 = getNameValue();
						} else if(testCode("  8")) { // REL layer
							readLine();
							layerBlock1 = getNameValue();
						} else if(testCode(" 70")) { // type of dimension
							readLine();
							type = getIntValue();
						} else if(testCode(" 67")) {
							readLine();
							usePaper = getIntValue() == 1;
						} else
							readLine();
						readLine();
					}
					switch(type & DIM_TYPEMASK) {
						// Aligned dimensions are only logged and add no drawing.
						case DIM_ALIGNED:
							print("DIM_ALIGNED txt=" + text_value);
							break;
						// Angular dimension from two lines, one through points 14 and 13 and one
						// through 10 and 15. Their intersection is the arc centre, point 16 sets
						// the radius, and the arc spans the angles of the two lines.
						case DIM_ANGULAR: {
							if((firstPoint == null) || (thirdPoint == null) || (fourthPoint == null)
									|| (fifthPoint == null) || (sixthPoint == null)) break;
							LxGroup gDimType2 = new LxGroup();
							LxLine ligne1 = new LxLine(fourthPoint.x, fourthPoint.y, thirdPoint.x, thirdPoint.y);
							LxLine ligne2 = new LxLine(firstPoint.x, firstPoint.y, fifthPoint.x, fifthPoint.y);
							double a1, a2, b1, b2, xc, yc, ac, gr2;
							double ra1, ra2;
							// Solve two linear equations of the form y = a*x +b to find arc center point.
							if((firstPoint.x - fifthPoint.x) != 0)
								a1 = (firstPoint.y - fifthPoint.y) / (firstPoint.x - fifthPoint.x);
							else a1 = Double.POSITIVE_INFINITY * (firstPoint.y - fifthPoint.y);
							// Lines are written y = a·x + b; a vertical line gets an infinite
							// slope signed by its direction.
							b1 = (double)firstPoint.y - a1 * firstPoint.x;
							ra1 = Math.atan(a1);
							if((thirdPoint.x - fourthPoint.x) != 0)
								a2 = (thirdPoint.y - fourthPoint.y) / (thirdPoint.x - fourthPoint.x);
							else a2 = Double.POSITIVE_INFINITY * (thirdPoint.y - fourthPoint.y);
							b2 = (double)thirdPoint.y - a2 * thirdPoint.x;
							ra2 = Math.atan(a2);
							// Centre X where the two lines meet; parallel lines give an infinite
							// value. Example: y = 0 and y = x meet at (0,0).
							if((a1 - a2) != 0) xc = (b2 - b1) / (a1 - a2);
							else xc = Double.POSITIVE_INFINITY * (b2 - b1);
							yc = a1 * xc + b1;
							gr2 = Point2D.distance(xc, yc, sixthPoint.x, sixthPoint.y);
							// atan keeps angles in -π/2 to π/2; they are ordered so the loop runs
							// upward.
							if(ra1 > ra2) {
								ac = ra2;
								ra2 = ra1;
								ra1 = ac;
							}
							_pointArray.clear();
							// Sixteen steps between the angles; the loop stops before reaching
							// ra2.
							double deltaArc = (ra2 - ra1) / 16.0d;
							for(double i = ra1; i < ra2; i += deltaArc)
								_pointArray.addValue(gr2 * Math.cos(i) + xc,
										gr2 * Math.sin(i) + yc);
							double[] array = new double[_pointArray.getSize()];
							_pointArray.copy(array);
							LxAbstractPolyline pt = new LxPolyline(array);
							// Arrow style 3 on the arc.
							pt.setLineArrow(3);
							gDimType2.add(pt);
							gDimType2.add(ligne1);
							gDimType2.add(ligne2);
							// Text only when non-empty, placed at point 11.
							if((text_value != null) && !text_value.equals(emptyString)) {
								addTextToDimension(gDimType2, secondPoint.x, secondPoint.y, text_value, 0.0d);
								fill = true;
							}
							gr.add(gDimType2);
							drawing = gDimType2;
							break;
						}
						// Diameter and radius dimensions draw one arrowed line from point 15 to
						// point 10, with the text at its middle.
						case DIM_DIAMETER: {
							if((firstPoint == null) || (fifthPoint == null)) break;
							print("DIM_DIAMETER");
							LxGroup gDimType3 = new LxGroup();
							LxAbstractLine ligne1d = new LxLine(fifthPoint.x, fifthPoint.y, firstPoint.x,
									firstPoint.y);
							ligne1d.setLineArrow(3);
							gDimType3.add(ligne1d);
							print("txt=" + text_value);
							if((text_value != null) && !text_value.equals(emptyString)) {
								addTextToDimension(gDimType3, (firstPoint.x + fifthPoint.x) / 2.0f,
										(firstPoint.y + fifthPoint.y) / 2.0f, text_value, 0.0d);
								fill = true;
							}
							gr.add(gDimType3);
							drawing = gDimType3;
							break;
						}
						case DIM_RADIUS: {
							if((firstPoint == null) || (fifthPoint == null)) break;
							print("DIM_RADIUS");
							LxGroup gDimType4 = new LxGroup();
							LxAbstractLine ligne1r = new LxLine(fifthPoint.x, fifthPoint.y, firstPoint.x,
									firstPoint.y);
							ligne1r.setLineArrow(3);
							gDimType4.add(ligne1r);
							print("txt=" + text_value);
							if((text_value != null) && !text_value.equals(emptyString)) {
								addTextToDimension(gDimType4, (firstPoint.x + fifthPoint.x) / 2.0f,
										(firstPoint.y + fifthPoint.y) / 2.0f, text_value, 0.0d);
								fill = true;
							}
							gr.add(gDimType4);
							drawing = gDimType4;
							break;
						}
						// Three-point angular dimension: point 15 is the vertex, 14 and 13 give
						// the two directions, and the distance from 15 to 10 is the arc radius.
						case DIM_ANGULAR3: {
							if((firstPoint == null) || (thirdPoint == null) || (fourthPoint == null)
									|| (fifthPoint == null)) break;
							print("DIM_ANGULAR3");
							double a1t, a2t;
							a1t = Math.atan((fourthPoint.y - fifthPoint.y) / (fourthPoint.x - fifthPoint.x));
							a2t = Math.atan((thirdPoint.y - fifthPoint.y) / (thirdPoint.x - fifthPoint.x));
							double radius = Point2D.distance(fifthPoint.x, fifthPoint.y, firstPoint.x, firstPoint.y);
							// x and y positions from radius and angle
							double x1 = radius * Math.cos(a1t) + fifthPoint.x;
							double y1 = radius * Math.sin(a1t) + fifthPoint.y;
							double x2 = radius * Math.cos(a2t) + fifthPoint.x;
							double y2 = radius * Math.sin(a2t) + fifthPoint.y;
							LxGroup gDimType5 = new LxGroup();
							// Extension lines from points 14 and 13 out to where the arc meets
							// each direction.
							LxLine ligne1t = new LxLine(fourthPoint.x, fourthPoint.y, x1, y1);
							LxLine ligne2t = new LxLine(thirdPoint.x, thirdPoint.y, x2, y2);
							if(a1t > a2t) {
								double ac = a2t;
								a2t = a1t;
								a1t = ac;
							}
							_pointArray.clear();
							for(double i = a1t; i < a2t; i += (a2t - a1t) / 16.0d)
								_pointArray.addValue(radius * Math.cos(i) + fifthPoint.x,
										radius * Math.sin(i) + fifthPoint.y);
							double[] array = new double[_pointArray.getSize()];
							_pointArray.copy(array);
							LxAbstractPolyline pt = new LxPolyline(array);
							pt.setLineArrow(3);
							gDimType5.add(pt);
							gDimType5.add(ligne1t);
							gDimType5.add(ligne2t);
							if((text_value != null) && !text_value.equals(emptyString)) {
								addTextToDimension(gDimType5, secondPoint.x, secondPoint.y, text_value, 0.0d);
								fill = true;
							}
							gr.add(gDimType5);
							drawing = gDimType5;
							break;
						}
						// Ordinate dimensions draw nothing.
						case DIM_ORDIN:
							break;
						// Linear dimensions, kind 0, and any kind with no case of its own.
						default: {
							double ta;
							if((firstPoint == null) || (thirdPoint == null) || (fourthPoint == null)) break;
							print("DIM_LINEAR");
							XYZobject dimPoint = null;
							// The arrowed line runs from dimPoint to point 10. When 10 and 14
							// share a Y, dimPoint is (10.x, 13.y); when they share an X, (13.x,
							// 10.y); otherwise it is 13 shifted by the vector from 14 to 10.
							if(firstPoint.y == fourthPoint.y) dimPoint = new XYZobject(firstPoint.x, thirdPoint.y,
									0.0f);
							else if(firstPoint.x == fourthPoint.x) dimPoint = new XYZobject(thirdPoint.x,
									firstPoint.y, 0.0f);
							else dimPoint = new XYZobject(thirdPoint.x + (firstPoint.x - fourthPoint.x),
									thirdPoint.y + (firstPoint.y - fourthPoint.y), 0.0f);
							// Lines from 14 to 10 and from 13 to dimPoint, then the arrowed line
							// from dimPoint to 10.
							LxGroup gDimType0 = new LxGroup();
							LxAbstractLine ligne1 = new LxLine(fourthPoint.x, fourthPoint.y, firstPoint.x,
									firstPoint.y);
							LxAbstractLine ligne2 = new LxLine(thirdPoint.x, thirdPoint.y, dimPoint.x,
									dimPoint.y);
							LxAbstractLine ligne0 = new LxLine(dimPoint.x, dimPoint.y, firstPoint.x,
									firstPoint.y);
							ligne0.setLineArrow(3);
							gDimType0.add(ligne1);
							gDimType0.add(ligne2);
							gDimType0.add(ligne0);
							if((text_value != null) && !text_value.equals(emptyString)) {
								// The text is turned by minus the slope angle of 14 to 10, or by
								// -π/2 when they share an X.
								if(fourthPoint.x - firstPoint.x != 0) ta = -Math.atan((fourthPoint.y
										- firstPoint.y) / (fourthPoint.x - firstPoint.x));
								else ta = -Math.PI / 2;
								addTextToDimension(gDimType0, secondPoint.x, secondPoint.y, text_value, ta);
								fill = true;
							}
							gr.add(gDimType0);
							drawing = gDimType0;
							break;
						}
					}
				} else if(testVarName("ATTDEF")) {
					// attribute definitions are ignored
				} else if(testVarName("ENDSEC") || testVarName("ENDBLK")) {
					done = true;
					print("ENDSEC");
				}
				// Common step for every branch that built a component.
				if(drawing != null) {
					if(nameBlock1 != null) drawing.setName(nameBlock1);
					if(layerBlock1 != null) {
						Layer layer = findLayer(layerBlock1);
						if(layer != null) {
							// For a group the layer goes on each direct child only.
							if(drawing instanceof LxGroup) {
								int count = ((LxGroup)drawing).getComponentCount();
								for(int i = 0; i < count; i++)
									((LxGroup)drawing).getComponent(i).setLayers(layer.lxLayers);
							} else {
								drawing.setLayers(layer.lxLayers);
							}
						}
					}
					// Colour, then line style, both resolved through the layer when the entity
					// leaves them as BYLAYER.
					setObjectColor(drawing, layerBlock1, color1, fill);
					setObjectLineStyle(drawing, layerBlock1, styleBlock1);
				}
			}
		} catch(IOException e) {
			successesReading = false;
			print("readEntities IOException");
		}
		// False after a missing block or an IOException, including the EOFException thrown at the
		// end of the file.
		return successesReading;
	}

	/**
	 * Shows the extents, limits and target rectangle for editing before finalizeHeader. Cancel
	 * returns false and changes no setting; OK copies the fields back and returns true.
	 */
	boolean showLimitDialog(JFrame au) {

		// Final so the radio button listeners can relabel them.
		final JLabel labelMinX = new JLabel("EXTMIN  x  ", SwingConstants.RIGHT);
		final JLabel labelMinY = new JLabel("EXTMIN  y  ", SwingConstants.RIGHT);
		final JLabel labelMaxX = new JLabel("EXTMAX  x  ", SwingConstants.RIGHT);
		final JLabel labelMaxY = new JLabel("EXTMAX  y  ", SwingConstants.RIGHT);

		// The panel and its listeners are built on the first call only and reused afterwards.
		if(_panelExtLimitTxt == null) {
			_panelDXFDialog = new JTabbedPane();
			_panelDXFDialog.setPreferredSize(new Dimension(400, 100));

			_panelExtLim = new JPanel(new BorderLayout());
			_panelExtLimChoice = new JPanel(new GridLayout());
			_panelExtLimitTxt = new JPanel(new GridLayout(2, 4));

			_panelExtLim.add(_panelExtLimChoice, BorderLayout.NORTH);
			_panelExtLim.add(_panelExtLimitTxt, BorderLayout.CENTER);

			ButtonGroup groupeLimit = new ButtonGroup();
			_extButton = new JRadioButton("Use extents", true);
			groupeLimit.add(_extButton);
			_panelExtLimChoice.add(_extButton);

			_extButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JRadioButton source = (JRadioButton)e.getSource();
					// Switching to extents saves the limit text and shows the saved extent text;
					// the flag test makes a second click on the same button do nothing.
					if(_useExt != true) {
						labelMinX.setText("EXTMIN x  ");
						labelMinY.setText("EXTMIN y  ");
						labelMaxX.setText("EXTMAX x  ");
						labelMaxY.setText("EXTMAX y  ");
						_useExt = true;
						_tempLimMinX = _minTxtX.getText();
						_tempLimMaxX = _maxTxtX.getText();
						_tempLimMinY = _minTxtY.getText();
						_tempLimMaxY = _maxTxtY.getText();
						_minTxtX.setText(_tempExtMinX);
						_maxTxtX.setText(_tempExtMaxX);
						_minTxtY.setText(_tempExtMinY);
						_maxTxtY.setText(_tempExtMaxY);
					}
				}
			});

			AbstractButton limButton = new JRadioButton("Use limits", true);
			groupeLimit.add(limButton);
			_panelExtLimChoice.add(limButton);

			limButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JRadioButton source = (JRadioButton)e.getSource();
					// Same swap in the other direction, saving the extent text and showing the
					// limit text.
					if(_useExt == true) {
						labelMinX.setText("LIMMIN x  ");
						labelMinY.setText("LIMMIN y  ");
						labelMaxX.setText("LIMMAX x  ");
						labelMaxY.setText("LIMMAX y  ");
						_useExt = false;
						_tempExtMinX = _minTxtX.getText();
						_tempExtMaxX = _maxTxtX.getText();
						_tempExtMinY = _minTxtY.getText();
						_tempExtMaxY = _maxTxtY.getText();
						_minTxtX.setText(_tempLimMinX);
						_maxTxtX.setText(_tempLimMaxX);
						_minTxtY.setText(_tempLimMinY);
						_maxTxtY.setText(_tempLimMaxY);
					}
				}
			});

			_panelExtLimitTxt.add(labelMinX);
			_minTxtX = new JTextField();
			_panelExtLimitTxt.add(_minTxtX);

			_panelExtLimitTxt.add(labelMinY);
			_minTxtY = new JTextField();
			_panelExtLimitTxt.add(_minTxtY);

			_panelExtLimitTxt.add(labelMaxX);
			_maxTxtX = new JTextField();
			_panelExtLimitTxt.add(_maxTxtX);

			_panelExtLimitTxt.add(labelMaxY);
			_maxTxtY = new JTextField();
			_panelExtLimitTxt.add(_maxTxtY);

			_panelLimitCheck = new JPanel(new GridLayout());
			_checkResetToOrigin = new JCheckBox("Reset to origin");
			_panelLimitCheck.add(_checkResetToOrigin);
			_checkKeepAspectRatio = new JCheckBox("Keep aspect ratio");
			_panelLimitCheck.add(_checkKeepAspectRatio);

			// screen
			_panelDimRect = new JPanel(new GridLayout(2, 2));
			_panelDimRect.add(new JLabel("x"));
			_rectX = new JTextField();
			_panelDimRect.add(_rectX);
			_panelDimRect.add(new JLabel("y"));
			_rectY = new JTextField();
			_panelDimRect.add(_rectY);
			_panelDimRect.add(new JLabel("width"));
			_rectW = new JTextField();
			_panelDimRect.add(_rectW);
			_panelDimRect.add(new JLabel("height"));
			_rectH = new JTextField();
			_panelDimRect.add(_rectH);

			_panelOptions = new JPanel(new GridLayout());
			_checkInvertBW = new JCheckBox("Invert black and white");
			// Starts selected and is not refreshed from _invertBW on later calls.
			_checkInvertBW.setSelected(true);
			_panelOptions.add(_checkInvertBW);

			_panelDXFDialog.add(_panelExtLim, "Extents/Limits");
			_panelDXFDialog.add(_panelLimitCheck, "Ratio/Origin");
			_panelDXFDialog.add(_panelDimRect, "View dimensions");
			_panelDXFDialog.add(_panelOptions, "Other options");

		}
		// Forces the extents view before the fields are filled, so the text set below is the
		// extent text.
		_extButton.doClick();
		_rectX.setText(Float.toString(_screenmin.x));
		_rectY.setText(Float.toString(_screenmin.y));
		// Width and height are shown as absolute differences of the target corners.
		_rectW.setText(Float.toString(Math.abs(_screenmax.x - _screenmin.x)));
		_rectH.setText(Float.toString(Math.abs(_screenmax.y - _screenmin.y)));
		// Missing header values get defaults here, even if the dialog is then cancelled.
		if(_extmin == null) _extmin = new XYZobject(0.0f, 0.0f, 0.0f);
		_minTxtX.setText(Float.toString(_extmin.x));
		_minTxtY.setText(Float.toString(_extmin.y));
		_tempExtMinX = Float.toString(_extmin.x);
		_tempExtMinY = Float.toString(_extmin.y);
		if(_extmax == null) _extmax = new XYZobject(1.0f, 1.0f, 0.0f);
		_maxTxtX.setText(Float.toString(_extmax.x));
		_maxTxtY.setText(Float.toString(_extmax.y));
		_tempExtMaxX = Float.toString(_extmax.x);
		_tempExtMaxY = Float.toString(_extmax.y);
		if(_limmin == null) _limmin = new XYZobject(1.0f, 1.0f, 0.0f);
		_tempLimMinX = Float.toString(_limmin.x);
		_tempLimMinY = Float.toString(_limmin.y);
		if(_limmax == null) _limmax = new XYZobject(1.0f, 1.0f, 0.0f);
		_tempLimMaxX = Float.toString(_limmax.x);
		_tempLimMaxY = Float.toString(_limmax.y);

		_checkResetToOrigin.setSelected(_resetToOrigin);
		_checkKeepAspectRatio.setSelected(_keepAspectRatio);

		if(JOptionPane.showConfirmDialog(au, _panelDXFDialog, "Drawing limits", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.DEFAULT_OPTION, null) == JOptionPane.OK_OPTION) {
			// Extents and limits both take the same four fields, whichever view is shown, so
			// finalizeHeader then takes the LIM_EXT_VALID branch with a zero origin shift.
			_extmin.x = Float.parseFloat(_minTxtX.getText());
			_extmin.y = Float.parseFloat(_minTxtY.getText());
			_extmax.x = Float.parseFloat(_maxTxtX.getText());
			_extmax.y = Float.parseFloat(_maxTxtY.getText());
			_limmin.x = Float.parseFloat(_minTxtX.getText());
			_limmin.y = Float.parseFloat(_minTxtY.getText());
			_limmax.x = Float.parseFloat(_maxTxtX.getText());
			_limmax.y = Float.parseFloat(_maxTxtY.getText());
			_resetToOrigin = _checkResetToOrigin.isSelected();
			_keepAspectRatio = _checkKeepAspectRatio.isSelected();
			_invertBW = _checkInvertBW.isSelected();
			// Text that is not a number makes parseFloat throw NumberFormatException, which ends
			// convert in its catch block.
			_screenmin.x = Float.parseFloat(_rectX.getText());
			_screenmin.y = Float.parseFloat(_rectY.getText());
			// Width and height are added to x and y to give the far corner.
			_screenmax.x = Float.parseFloat(_rectW.getText()) + _screenmin.x;
			_screenmax.y = Float.parseFloat(_rectH.getText()) + _screenmin.y;
			return true;
		} else return false;
	}

	/**
	 * Converts the DXF file into Lx
	 *
	 * @return true if the end of the file was reached, false otherwise
	 */
	public boolean convert() {
		// Converts without the dialog; finalizeHeader uses the current settings.
		return convert((JFrame)null);
	}

	/**
	 * @see #convert()
	 */
	public boolean convert(JFrame au) {
		// Fresh block graphs for this conversion; both are dropped at the end.
		_gBlocks = new LxGraph();
		_gBlocksTemp = new LxGraph();
		// done becomes true only at the EOF marker; cancelling the dialog or any exception leaves
		// it false.
		boolean done = false;
		_no_line = 0;
		// Style listeners stay off and the graph stays flagged as reading for the whole
		// conversion; both are restored after the loop, also when the catch below has run.
		Lx.setStyleListenerActivated(false);
		_graph._isReading = true;
		try {
			while(!done) {
				readLine();
				// Sections are introduced by "  0", SECTION, "  2" and the section name; other
				// lines are stepped over.
				if(testCode("  0")) { // start section
					readLine();
					if(testVarName("SECTION")) {
						print("found SECTION");
						readLine();
						if(testCode("  2")) {
							readLine();
							if(testVarName("HEADER")) {
								readHeader();
								// A null frame skips the dialog.
								if(au == null) {
									finalizeHeader();
								} else {
									if(showLimitDialog(au)) {
										finalizeHeader();
									} else {
										// Cancel stops the conversion before any entity is read.
										done = false;
										break;
									}
								}
								if(_extmin != null) {
									computeCoordXY(_extmin.x, _extmax.y);
									float fX0 = (float)_transformPoint.getX();
									float fY0 = (float)_transformPoint.getY();
								}
								if(_limmin != null) {
									computeCoordXY(_limmin.x, _limmax.y);
									float fX0 = (float)_transformPoint.getX();
									float fY0 = (float)_transformPoint.getY();
								}
							} else if(testVarName("TABLES")) readTables();
							else if(testVarName("BLOCKS")) {
								// A file without a HEADER section still needs transforms and the
								// colour table; with no limits or extents the transform only flips
								// Y.
								if(_transformPoint == null) finalizeHeader();
								readBlocks();
							} else if(testVarName("ENTITIES")) {
								if(_transformPoint == null) finalizeHeader();
								readEntities(_graph);
							}
						}
					} else if(testVarName("EOF")) {
						print("EOF TROUVE");
						// Only the EOF marker gives a true result.
						done = true;
					}
				}
			}
		} catch(Exception e) {
			// Catches everything, including NumberFormatException from the dialog and the
			// EOFException at the end of a file without the EOF marker.
			e.printStackTrace();
		}
		Lx.setStyleListenerActivated(true);
		_gBlocks = null;
		_gBlocksTemp = null;
		_graph._isReading = false;
		return done;
	}

	/**
	 * One slot per layer of the last LAYER table read, each on and named as findLayer expects;
	 * with no table only slot 0 is on.
	 */
	public LxLayers registerLayers() {
		LxLayers layers = new LxLayers();
		if(_tableLayers == null) {
			layers.setLayer(0, true);
		} else {
			for(int i = 0; i < _tableLayers.size(); i++) {
				Layer l = (Layer)_tableLayers.get(i);
				layers.setLayer(i, true);
				layers.setLayerName(i, l.lxLayers.getLayerName(i));
			}
		}
		return layers;
	}

	/**
	 * Mutable point; readVarXYZ always sets z to 0.
	 */
	class XYZobject {
		float x, y, z;

		public XYZobject(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/**
	 * Colour index 0 to 255, the LxLayers marking the layer's slot, and the name of its line type,
	 * null when none was given.
	 */
	class Layer {
		int colorNumber;
		LxLayers lxLayers;
		String lineStyleName;

		public Layer(int colorNumber, LxLayers mylxLayers, String mylineStyleName) {
			this.colorNumber = colorNumber;
			this.lxLayers = mylxLayers;
			this.lineStyleName = mylineStyleName;
		}
	}

	/**
	 * Dash pattern from an LTYPE entry; the description is not stored.
	 */
	class LineStyle {
		String name;
		Vector dots = null;
		float[] fdots = null;

		LineStyle(String name, String description) {
			this.name = name;
		}

		/**
		 * Collected as Float objects while the table is read.
		 */
		public void addDot(float d) {
			if(dots == null) dots = new Vector();
			dots.add(new Float(d));
		}

		/**
		 * Converts the list to a float array on the first call and keeps the array for later
		 * calls; a style with no dashes gets setLineDashes(0).
		 */
		public void apply(LxElement sh) {
			if(fdots == null && dots != null) {
				fdots = new float[dots.size()];
				for(int i = 0; i < dots.size(); i++)
					fdots[i] = ((Float)dots.get(i)).floatValue();
				dots = null;
			}
			if(fdots != null)
				sh.setLineDashes(fdots);
			else
				sh.setLineDashes(0);
		}
	}

	/**
	 * Growable double buffer used for polyline and arc points; clear keeps the storage.
	 */
	class StoreArray {
		int _sizeMax, _currentSize, _granularity;
		double[] _array;

		/**
		 * The initial size is also the growth step.
		 */
		public StoreArray(int anysize) {
			_sizeMax = anysize;
			_currentSize = 0;
			_granularity = anysize;
			_array = new double[anysize];
		}

		public void addValue(double value) {
			int i;
			if(_currentSize >= _sizeMax) {
				// Grows by one step: with 200 slots full the new size is ((200/200)+1)·200 = 400.
				int newSize = ((_sizeMax / _granularity) + 1) * _granularity;
				double[] newArray = new double[newSize];
				for(i = 0; i < _sizeMax; i++)
					newArray[i] = _array[i];
				_array = newArray;
				_sizeMax = newSize;
			}
			_array[_currentSize] = value;
			_currentSize++;
		}

		public void addValue(double value1, double value2) {
			// Grows when fewer than two free slots remain, so both values always fit; 199 of 200
			// used already triggers growth.
			if(_currentSize >= _sizeMax - 1) {
				int newSize = ((_sizeMax / _granularity) + 1) * _granularity;
				double[] newArray = new double[newSize];
				for(int i = 0; i < _sizeMax; i++)
					newArray[i] = _array[i];
				_array = newArray;
				_sizeMax = newSize;
			}
			_array[_currentSize] = value1;
			_array[_currentSize + 1] = value2;
			_currentSize += 2;
		}

		public int getSize() {
			return _currentSize;
		}

		public double getValue(int indice) {
			return _array[indice];
		}

		public void clear() {
			_currentSize = 0;
		}

		/**
		 * The target must hold at least getSize() values; callers allocate exactly that.
		 */
		public void copy(double[] array) {
			for(int i = 0; i < _currentSize; i++)
				array[i] = _array[i];
		}
	}
}
