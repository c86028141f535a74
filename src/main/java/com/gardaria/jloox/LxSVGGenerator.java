/*
 * Exports a graph of components as an SVG document. saveAsSVG opens the file and calls writeHeader
 * and then writeBody, which emits the svg root, a defs section (script, gradients and shared
 * styles, symbols) and one element per top-level component. writeComponent picks a writer by
 * component type, and each writer first calls getComponentProp to fill shared attribute fields
 * (_idAttribute, _styleAttribute, _transformAttribute, _geomAttribute, _x, _y, _w, _h), which it
 * then prints, so those fields hold only the component being written. Style and gradient ids come
 * from a first pass in writeStyles and are found again when elements are written, so that pass
 * must run before writeObjects. Indentation lives in _nbTab and _tabulation and is prefixed by
 * out.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class LxSVGGenerator {

  /**
   * Graph being exported; writeObjects, writeScript, writeStyles and writeSVGStart all read its
   * top-level components or bounds, so it must be set before any of them runs.
   */
  private LxAbstractGraph _graph;
  private File _file;
  /**
   * Stream over the output file, created in saveAsSVG for one save.
   */
  private PrintStream _printStream = null;

  /**
   * In shared-style mode this accumulates one CSS <style> block per distinct style; otherwise
   * makeTemplateStyle resets it for each element, and it ends up holding that element's complete
   * style="..." attribute.
   */
  private String _styleSection;

  /**
   * Gradient definitions appended by makeTemplateGradient during the writeStyles pass and printed
   * once inside defs.
   */
  private String _gradientSection;

  private Vector<Object> _animationVector = new java.util.Vector<Object>(100, 100);

  private boolean _trajectory = false;

  /**
   * Maximum number of fraction digits Precision prints.
   */
  private int _precision = 3;

  /**
   * US-locale formatter, so the decimal separator is '.' whatever the default locale is, as SVG
   * number syntax needs.
   */
  private DecimalFormat _format = null;

  /**
   * Number used for the next "gradientN" id.
   */
  private int _gradientCount = 0;

  /**
   * Keyed by object identity, so each component gets one gradient definition even when
   * makeTemplateGradient is reached again for it while the objects are written.
   */
  private java.util.IdentityHashMap<LxComponent, String> _gradientIds = new java.util.IdentityHashMap<LxComponent, String>();

  /**
   * Elements whose styles received a "styleN" id; the list position is N because adding and
   * incrementing _styleCount always happen together, so entries must not be removed or reordered
   * during a pass.
   */
  private Vector<Object> _styleTable = new java.util.Vector<Object>(10);

  private int _styleCount = 0;

  /**
   * Either empty, for an unnamed component, or a complete id="..." attribute; writeTextArea and
   * writeLink rely on that exact shape when they rewrite it.
   */
  private String _idAttribute = "";
  private String _currentObjectName = "";

  /**
   * Attribute strings rebuilt by getComponentProp for every component and consumed right away by
   * the write methods.
   */
  private String _geomAttribute = "";
  private String _styleAttribute = "";
  private String _transformAttribute = "";
  /**
   * Absolute position and size of the current component; some writers move them afterwards, to the
   * centre for ellipses or to line baselines for text areas.
   */
  private double _x,
      _y,
      _w,
      _h;
  /**
   * Extra text appended to start tags; the positioned writeComponent overload resets it to a
   * single space.
   */
  private String _functionCalls = "";

  /**
   * Per-name occurrence counters used to make repeated names unique; saveAsSVG clears it so every
   * save starts counting afresh.
   */
  private Hashtable<Object, Object> _nameIndex = new java.util.Hashtable<Object, Object>();

  /**
   * Half width and half height of the group most recently started by writeGroup.
   */
  private double _Xg = 0,
      _Yg = 0;

  /**
   * When true, rectangles, ellipses and paths are written relative to (_Xg, _Yg) instead of with
   * absolute coordinates; it is taken from the isInAGroup argument of the positioned
   * writeComponent.
   */
  private boolean _xyAnim = false;

  /**
   * Position of the enclosing container, added to local coordinates of gradients, path points,
   * image centres and array grid lines.
   */
  private double _xoffset;
  private double _yoffset;

  /**
   * When true, styles are written once as CSS classes in defs and elements refer to them by class;
   * when false every element carries its own inline style.
   */
  private boolean _generateShareStyles = false;

  private boolean _generateScriptSection = false;

  private boolean _generateDynoBehaviourScript = false;

  /**
   * When true, writeObjects also writes top-level components that are not visible.
   */
  private boolean _generateHiddenComponents = false;

  /**
   * Has effect only when an LxSVGExtraData object has been set; it then enables links, extra
   * attributes and extra child elements.
   */
  private boolean _generateExtraData = true;

  private boolean _generateObjectScript = false;

  /**
   * When true, getComponentProp appends occurrence numbers to repeated names and prefixes names
   * that start with a digit.
   */
  private boolean _generateUniqueNames = true;

  /**
   * When true, writeSVGStart replaces any width and height given to setSVGBounds with values
   * computed from the graph bounds.
   */
  private boolean _autoComputeBounds = true;

  /**
   * Text written into the XML declaration and DOCTYPE by writeXmlVersion and writeDTDDeclaration.
   */
  private String _xmlVersion = "1.0";
  private String _standAlone = "no";
  
  private String _dtdPUBLIC = "-//W3C//DTD SVG 20000802//EN";
  private String _dtdURL = "http://www.w3.org/TR/2000/CR-SVG-20000802/DTD/svg-20000802.dtd";

  /**
   * Canvas size written on the svg root; -1 until set either by setSVGBounds or by writeSVGStart.
   */
  private double _svgWidth = -1;
  private double _svgHeight = -1;

  /**
   * Reset for each top-level component inside the writeScript loop, so after the loop they reflect
   * only the last component; they decide whether the helper functions get written.
   */
  private boolean _existPushButton = false;
  private boolean _existSlider = false;

  private LxSVGExtraData _extraData = null;

  /**
   * Maps a component class to one prototype instance; every component of that exact class is
   * written as a <use> that points to a single <symbol>.
   */
  Hashtable<Object, Object> _symbolTable = new Hashtable<Object, Object>();
  /**
   * Indentation depth; it starts at -1 so that the first indent() reaches 0 without adding any
   * spaces.
   */
  int _nbTab = -1;
  String _tabulation = "";

  /**
   * Sets up number formatting with the pattern "#.###" and at most 3 fraction digits, e.g. 12.3456
   * prints as "12.346", 2.0 as "2" and 0.5 as ".5".
   */
  public LxSVGGenerator() {


    _precision = 3;

    _format = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
    _format.setMaximumFractionDigits(_precision);
  }



  /**
   * Keeps only the red, green and blue channels, so alpha never reaches the output; e.g.
   * Color(255, 0, 128) gives "rgb(255,0,128)". A null colour gives "none", which turns the fill or
   * stroke off.
   */
  private String colorToRGBString(Color color) {
    if (color != null) {

      return "rgb(" + color.getRed() + "," + color.getGreen() + ","
          + color.getBlue() + ")";
    } else {
      return "none";
    }
  }

  /**
   * Two nulls are equal and one null is not; otherwise it compares the RGB of both colours (alpha
   * ignored), both end points, the transparency and the cyclic flag.
   */
  private boolean gradientsEqual(GradientPaint g1, GradientPaint g2) {
    boolean ret = false;
    if (g1 == null && g2 == null) {
      return true;
    } else {
      if (g1 == null && g2 != null) {
        return false;
      } else {
        if (g1 != null && g2 == null) {
          return false;

        }
      }
    }
    if (g1.getColor1().getRed() == g2.getColor1().getRed()
        && g1.getColor1().getGreen() == g2.getColor1().getGreen()
        && g1.getColor1().getBlue() == g2.getColor1().getBlue()
        && g1.getColor2().getRed() == g2.getColor2().getRed()
        && g1.getColor2().getGreen() == g2.getColor2().getGreen()
        && g1.getColor2().getBlue() == g2.getColor2().getBlue()
        && g1.getPoint1().getX() == g2.getPoint1().getX()
        && g1.getPoint1().getY() == g2.getPoint1().getY()
        && g1.getPoint2().getX() == g2.getPoint2().getX()
        && g1.getPoint2().getY() == g2.getPoint2().getY()
        && g1.getTransparency() == g2.getTransparency()
        && g1.isCyclic() == g2.isCyclic()) {
      ret = true;
    }

    return ret;
  }

  /**
   * Appends a linearGradient or radialGradient definition to _gradientSection and returns its id,
   * such as "gradient0", or returns the id already made for the component. It returns "" when the
   * paint carries no gradient info. The counter is incremented for every definition, so ids are
   * unique within one writeStyles pass.
   */
  private String makeTemplateGradient(LxComponent component, Object paint) {

    String id = "";

    // Only the two gradient paint types checked below carry gradient info; any other paint returns
    // "" at the info == null check.
    if (paint != null) {

      if (paint != null) {

        Lx.GradientInfo info = null;

        if (paint instanceof Lx.JLooxGradientPaint) {

          info = ((Lx.JLooxGradientPaint) paint)._info;

        } else {
          if (paint instanceof Lx.JLooxRadialGradientPaint) {
            info = ((Lx.JLooxRadialGradientPaint) paint)._info;

          }
        }

        if (info == null) {

          return id;

        }
        // A component that already has a definition gets its old id back, and nothing is appended,
        // which keeps the second pass from duplicating definitions.
        String known = _gradientIds.get(component);
        if (known != null) {
          return known;
        }
        id = "gradient" + _gradientCount;
        _gradientIds.put(component, id);

        _gradientCount += 1;

        String reflect = "";
        // Cyclic gradients mirror beyond their ends through spreadMethod="reflect"; other
        // gradients use the SVG default spread.
        if (info._cyclic) {

          reflect = " spreadMethod=\"reflect\"";
        }



        // Half sizes are cut to whole numbers, e.g. a width of 101 gives w = 50.
        int w = (int) (component.getWidth() / 2f);
        int h = (int) (component.getHeight() / 2f);

        // Gradient points are stored relative to the component centre and are moved into user
        // space by adding the half size, the component position and the container offset; e.g.
        // _start_x -10, component x 20, width 100 and offset 5 give 65.
        double start_x = info._start_x + w + component.getX()
            + _xoffset;

        double start_y = info._start_y + h + component.getY()
            + _yoffset;

        // type 0: linear gradient, type 1: radial gradient
        if (info._type == 0) {

          double end_x = info._end_x + w + component.getX() + _xoffset;

          double end_y = info._end_y + h + component.getY() + _yoffset;


          _gradientSection = _gradientSection
              + _tabulation
              + "<linearGradient gradientUnits=\"userSpaceOnUse\" id=\""
              + id + "\" x1=\"" + Precision(start_x) + "\" y1=\""
              + Precision(start_y) + "\" x2=\"" + Precision(end_x)
              + "\" y2=\"" + Precision(end_y) + "\"" + reflect + ">\n";

          _gradientSection += _tabulation + "\t<stop offset=\"0%\" style=\"stop-color:"
              + colorToRGBString(info._fill_color) + "\" />\n";

          _gradientSection += _tabulation + "\t<stop offset=\"100%\" style=\"stop-color:"
              + colorToRGBString(info._line_color) + "\" />\n";

          _gradientSection += _tabulation + "</linearGradient>\n";

        } else {
          if (info._type == 1) {

            // The radius is the length of the raw end vector, with no offsets added; e.g. an end
            // of (3, 4) gives r = 5.
            double end_x = info._end_x;
            double end_y = info._end_y;
            double end = Math.sqrt(end_x * end_x + end_y * end_y);

            _gradientSection = _gradientSection
                + _tabulation
                + "<radialGradient gradientUnits=\"userSpaceOnUse\" id=\""
                + id + "\" cx=\"" + Precision(start_x) + "\" cy=\""
                + Precision(start_y) + "\" r=\"" + Precision(end)
                + "\" " + reflect + ">\n";

            _gradientSection += _tabulation + "\t<stop offset=\"0%\" style=\"stop-color:"
                + colorToRGBString(info._fill_color) + "\" />\n";

            _gradientSection += _tabulation + "\t<stop offset=\"100%\" style=\"stop-color:"
                + colorToRGBString(info._line_color) + "\" />\n";

            _gradientSection += _tabulation + "</radialGradient>\n";

          }
        }
      }
    }
    return id;
  }

  /**
   * Compares two dash arrays in a way that accepts nulls: equal lengths and exactly equal floats
   * at every index.
   */
  private boolean dashesEqual(float[] d1, float[] d2) {
    if (d1 == null && d2 == null) {
      return true;
    } else {
      if (d1 == null && d2 != null) {
        return false;
      } else {
        if (d1 != null && d2 == null) {
          return false;

        }
      }
    }
    if (d1.length != d2.length) {
      return false;
    }
    for (int i = 0; i < d1.length; i++) {
      if (d1[i] != d2[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Colours match on RGB only, and GradientPaints are compared by gradientsEqual; any other paint
   * returns false even when both arguments are the same object, so elements with such paints never
   * share a style.
   */
  private boolean paintsEqual(Paint p1, Paint p2) {

    boolean ret = false;
    if (p1 == null && p2 == null) {
      return true;
    } else {
      if (p1 == null && p2 != null) {
        return false;
      } else {
        if (p1 != null && p2 == null) {
          return false;

        }
      }
    }

    if ((p1 != null && p2 != null) && (p1 instanceof Color && p2 instanceof Color)) {
      if (((Color) p1).getRed() == ((Color) p2).getRed()
          && ((Color) p1).getGreen() == ((Color) p2).getGreen()
          && ((Color) p1).getBlue() == ((Color) p2).getBlue()) {
        ret = true;
      }

    } else {

      if ((p1 != null && p2 != null)
          && (p1 instanceof GradientPaint && p2 instanceof GradientPaint)) {
        ret = gradientsEqual((GradientPaint) p1, (GradientPaint) p2);
      }
    }
    return ret;
  }

  /**
   * The same style object, or two nulls, counts as equal at once. Otherwise it compares line
   * colour, dashes, thickness, paint and transparency, and for two text elements also font name,
   * italic, bold and size. Visibility is not compared, because visibility is written per element
   * and never into a shared rule.
   */
  private boolean stylesEqual(LxElement e1, LxElement e2) {

    boolean ret = false;

    LxAbstractStyle s1 = (LxStyle) e1.getStyle();
    LxAbstractStyle s2 = (LxStyle) e2.getStyle();

    if (s1 == s2) {
      return true;
    }

    if (s1 == null && s2 != null) {
      return false;

    } else {
      if (s1 != null && s2 == null) {
        return false;
      }
    }


    boolean fontEqual = true;
    if (e1 instanceof LxAbstractText && e2 instanceof LxAbstractText) {
      LxAbstractText l1 = (LxText) e1;
      LxAbstractText l2 = (LxText) e2;

      if (!((l1.getFont().getFontName().equals(l2.getFont().getFontName()))
          && l1.getFont().isItalic() == l2.getFont().isItalic()
          && l1.getFont().isBold() == l2.getFont().isBold()
          && l1.getFont().getSize() == l2.getFont().getSize())) {
        fontEqual = false;
      }

    }

    if (colorToRGBString(s1.getLineColor()).equals(colorToRGBString(s2.getLineColor()))
        && dashesEqual(s1.getLineDashes(), s2.getLineDashes())
        && s1.getLineThickness() == s2.getLineThickness()
        && paintsEqual(s1.getPaint(), s2.getPaint())
        && s1.getTransparency() == s2.getTransparency() && fontEqual) {
      ret = true;
    }

    return ret;
  }

  /**
   * Returns the "styleN" id for the element's style, or "" when it has none. In shared mode an
   * element with an equal style already in _styleTable gives its index, so two elements with equal
   * styles both get "style0" and only one CSS rule is written. During writeObjects every leaf
   * finds itself in the table filled by writeStyles, because stylesEqual of an element with itself
   * is true, so no rule is added twice. In inline mode _styleSection is rebuilt and ends up as the
   * element's style attribute.
   */
  private String makeTemplateStyle(LxElement component) {
    String id = "";

    LxAbstractStyle style = (LxStyle) component.getStyle();

    if (style == null) {
      return id;
    } else {
      int index = -1;

      if (getShareStyles()) {
        for (int i = 0; i < _styleTable.size(); i++) {

          if (stylesEqual((LxElement) _styleTable.get(i), component)) {
            index = i;
            break;
          }
        }

      } else {
        // Inline mode clears the buffer, because it must contain only this element's attribute
        // when getComponentProp copies it.
        _styleSection = "";
      }

      if (index >= 0) {
        id = "style" + index;

      } else {
        _styleTable.add(component);

        id = "style" + _styleCount;


        _styleCount += 1;

        // Shared mode opens a CSS class rule named after the id; inline mode opens a style
        // attribute, and the properties below go into either one.
        if (getShareStyles()) {

          _styleSection += _tabulation + "<style type=\"text/css\"><![CDATA[." + id + "{";
        } else {

          _styleSection = "style=\"";
        }

        Paint p = style.getPaint();
        if (p != null && p instanceof Color) {
          _styleSection += "fill:" + colorToRGBString((Color) p) + ";";
        } else {
          if (p != null && (p instanceof Lx.JLooxGradientPaint || p instanceof Lx.JLooxRadialGradientPaint)) {

            String gradId = makeTemplateGradient(component, p);

            _styleSection += "fill:url(#" + gradId + ");";

          } else {
            _styleSection += "fill:none;";

          }
        }

        // Opacity is written only below 1, e.g. 0.5 gives "opacity:0.5;".
        if (style.getTransparency() < 1) {
          _styleSection += "opacity:" + style.getTransparency() + ";";
        }
        // A stroke is written only for a positive thickness, so a line width of 0 leaves the
        // element unstroked, SVG's default.
        if (style.getLineThickness() > 0) {
          _styleSection += "stroke:" + colorToRGBString(style.getLineColor()) + "; stroke-width:" + style.getLineThickness() + ";";

          // Each dash length is followed by a space, e.g. {4, 2} gives "stroke-dasharray:4.0 2.0
          // ;".
          float[] a = style.getLineDashes();
          if (a != null) {
            int n = style.getLineDashes().length;
            _styleSection += "stroke-dasharray:";
            for (int i = 0; i < n; i++) {
              _styleSection += a[i] + " ";
            }
            _styleSection += ";";
          }
        }

        // The CSS family comes from Font.getFamily, while stylesEqual compares getFontName.
        if (component instanceof LxAbstractText) {
          LxAbstractText l = (LxText) component;

          String fontName = l.getFont().getFamily();
          _styleSection += "font-family:'" + fontName + "';";
          String italic = (l.getFont().isItalic())
              ? "italic"
              : "normal";
          _styleSection += "font-style:" + italic + ";";
          String bold = (l.getFont().isBold())
              ? "bold"
              : "normal";

          _styleSection += "font-weight:" + bold + ";font-size:" + l.getFont().getSize() + ";";
        }

        if (getShareStyles()) {
          _styleSection += "}]]></style>\n";
        } else {

          // Visibility is part of the inline style only in inline mode; in shared mode
          // getComponentProp adds it to a separate style attribute.
          if (!component.isVisible()) {
            _styleSection += "visibility:hidden;";
          }

          _styleSection += "\"";
        }

      }
    }

    return id;
  }

  /**
   * Formats a coordinate through _format, e.g. -3.14159 gives "-3.142".
   */
  private String Precision(double field) {

    return _format.format(field);

  }

  /**
   * Adds the x and y of every ancestor that is itself a component and stops at the first container
   * that is not one. It changes the given Point2D object and returns that same object rather than
   * a copy.
   */
  private Point2D getAbsoluteCoordinatesFromPoint(Point2D point, LxComponent component) {

    Point2D p = point;
    LxContainer cont = component.getParent();

    while (cont != null && cont instanceof LxComponent) {
      LxComponent cmp = (LxComponent) cont;

      cont = cmp.getParent();

      p.setLocation(p.getX() + cmp.getX(), p.getY() + cmp.getY());
    }

    return p;
  }

  /**
   * Starts from the component's own x and y and adds each enclosing component's position; e.g. a
   * shape at (5, 5) inside a group at (10, 20) gives (15, 25).
   */
  private Point2D getAbsoluteCoordinates(LxComponent component) {

    Point2D coord = new Point2D.Double(component.getX(), component.getY());

    LxContainer cont = component.getParent();

    while (cont != null && cont instanceof LxComponent) {

      LxComponent cmp = (LxComponent) cont;

      cont = cmp.getParent();

      coord.setLocation(coord.getX() + cmp.getX(), coord.getY() + cmp.getY());
    }

    return coord;

  }

  /**
   * Every write method calls this first and must print the fields before the next component is
   * processed, since writing a child overwrites them.
   */
  private void getComponentProp(LxComponent component) {
    _idAttribute = "";
    _geomAttribute = "";
    _styleAttribute = "";
    // The transform is opened here, closed after any translate, rotate or scale has been added,
    // and dropped when it stays empty.
    _transformAttribute = "transform=\"";



    _currentObjectName = component.getName();

    if (_currentObjectName != null && _currentObjectName.length() > 0) {


      // A counter per name is kept in _nameIndex; once a name's counter is above zero that number
      // is appended to the id, so repeated names yield distinct ids.
      if (getGenerateUniqueNames()) {

        int postfix = 0;

        LxInteger index = (LxInteger) _nameIndex.get(_currentObjectName);

        if (index == null) {

          _nameIndex.put(_currentObjectName, new LxInteger(0, 10000000, 1));

        } else {
          postfix = index.get();
          index.set(postfix + 1);
          _nameIndex.put(_currentObjectName, index);
        }


        // XML ids may not start with a digit, so in this mode "3pump" becomes "_3pump"; writeGroup
        // later uses this adjusted name for push-button and toggle parts.
        if (Character.isDigit(_currentObjectName.charAt(0))) {
          _currentObjectName = "_" + _currentObjectName;
        }

        if (postfix > 0) {
          _idAttribute = "id=\"" + _currentObjectName + postfix + "\"";
        } else {
          _idAttribute = "id=\"" + _currentObjectName + "\"";
        }
      } else {
        _idAttribute = "id=\"" + _currentObjectName + "\"";
      }

    }



    Point2D coordinates = getAbsoluteCoordinates(component);


    _x = coordinates.getX();
    _y = coordinates.getY();

    _w = component.getWidth();
    _h = component.getHeight();

    // Text is placed by its baseline start point, translated there and then rotated (radians
    // turned into degrees) and scaled about that point.
    if (component instanceof LxAbstractText) {

      LxAbstractText text = (LxAbstractText) component;


      Point2D coord = getAbsoluteCoordinatesFromPoint(text.getBaseLinePoint1(), component);

      _x = coord.getX();
      _y = coord.getY();

      _transformAttribute += "translate(" + Precision(coord.getX()) + "," + Precision(coord.getY()) + ")";

      double r = Math.toDegrees(text.getRotation());

      if (r != 0) {
        _transformAttribute += "rotate(" + Precision(r) + ")";

      }


      if (text.getScaleX() != 1 || text.getScaleY() != 1) {

        double sx = text.getScaleX();
        double sy = text.getScaleY();


        _transformAttribute += " scale(" + Precision(sx) + " " + Precision(sy) + ")";
      }

    } else {

      // A rotated or scaled image is drawn at its natural pixel size, centred on its own origin,
      // then translated to its centre so that rotation and scaling act about the centre; e.g. a
      // 100x40 image gets x -50 and y -20.
      if (component instanceof LxAbstractImage
          && (Math.toDegrees(((LxAbstractImage) component).getRotation()) != 0
          || ((LxAbstractImage) component).getScaleX() != 1 || ((LxAbstractImage) component).getScaleY() != 1)) {

        Image img = ((LxAbstractImage) component).getImage();

        int width = img.getWidth(null);
        int height = img.getHeight(null);

        _w = width;
        _h = height;

        double x = ((LxAbstractImage) component).getCenterX() + _xoffset;
        double y = ((LxAbstractImage) component).getCenterY() + _yoffset;
        double sx = ((LxAbstractImage) component).getScaleX();
        double sy = ((LxAbstractImage) component).getScaleY();

        _x = -width / 2;
        _y = -height / 2;

        _transformAttribute += "translate(" + Precision(x) + "," + Precision(y) + ")";
        _transformAttribute += "rotate(" + Precision(Math.toDegrees(((LxAbstractImage) component).getRotation())) + ")";

        _transformAttribute += "scale(" + Precision(sx) + " " + Precision(sy) + ")";

      }
    }
    _transformAttribute += "\"";
    // If nothing was added, the attribute would read transform="" and is dropped.
    if (_transformAttribute.equals("transform=\"\"")) {
      _transformAttribute = "";
    }
    String classAttribute = "";
    // Groups get only a visibility style and no style template or geometry, so _geomAttribute
    // stays empty for them.
    if (component instanceof LxAbstractGroup) {
      _styleAttribute = "style=\"";
      if (!component.isVisible()) {
        _styleAttribute += "visibility:hidden;";
      }
      _styleAttribute += "\"";


      return;
    }

    String id = makeTemplateStyle((LxElement) component);


    // In shared mode the look comes from the class attribute; the style attribute carries only
    // visibility, so hidden and visible elements can share one class.
    if (getShareStyles()) {

      if (!id.equals("")) {
        classAttribute = "class=\"" + id + "\"";
      }
      _styleAttribute = "style=\"";

      if (!component.isVisible()) {
        _styleAttribute += "visibility:hidden;";
      }
      _styleAttribute += "\"";

    } else {
      classAttribute = "";
      _styleAttribute = _styleSection;
    }

    if (_styleAttribute.equals("style=\"\"")) {
      _styleAttribute = "";

    }


    _geomAttribute += "x=\"" + Precision(_x) + "\" y=\"" + Precision(_y)
        + "\" width=\"" + Precision(_w) + "\" height=\"" + Precision(_h)
        + "\"";

    // The class comes first; when it is empty the result starts with a space, which is harmless
    // inside a tag.
    _styleAttribute = classAttribute + " " + _styleAttribute;
  }

  /**
   * Sets the container offset, seeds _x and _y with it, sets _xyAnim and resets _functionCalls
   * before dispatching to the type writer.
   */
  private void writeComponent(PrintStream ps, double x, double y, LxComponent component, boolean isInAGroup) {

    _xoffset = x;
    _yoffset = y;
    _x = _xoffset;
    _y = _yoffset;
    _xyAnim = isInAGroup;
    _functionCalls = " ";


    writeComponent(ps, component);
  }

  /**
   * Wraps the element in an <a> when extra data supplies a link URL for it, then calls the writer
   * of the first matching type; a reference, or a type matched by no branch, produces no element.
   */
  public void writeComponent(PrintStream ps, LxComponent component) {

    boolean linkified = false;

    if (getGenerateExtraData()) {
      if (getExtraData() != null) {
        String href = _extraData.getObjectLinkUrl(component);

        String target = _extraData.getObjectLinkTarget(component);

        if (href != null && !href.equals("")) {
          out(ps, "<a xlink:href=\"" + href + "\" target=\"" + target + "\">\n");
          linkified = true;

          indent();

        }
      }
    }

    if (component instanceof LxAbstractGroup) {
      writeGroup(ps, component);

    } else if (component instanceof LxAbstractRectangle) {
      writeRectangle(ps, component);
    } else if (component instanceof LxAbstractArray) {
      writeArray(ps, component);
    } else if (component instanceof LxAbstractCircle) {
      LxAbstractCircle circle = (LxAbstractCircle) component;
      // A circle whose angle extent is not 360 is an arc and is written as a path; only a full
      // circle becomes an ellipse.
      if (circle.getAngleExtent() != 360) {
        writePath(ps, component);

      } else {
        writeEllipse(ps, component);

      }
    } else if (component instanceof LxAbstractText) {
      writeText(ps, component);
    } else if (component instanceof LxAbstractTextArea) {
      writeTextArea(ps, component);
    } else if (component instanceof LxAbstractImage) {
      writeImage(ps, component);
    } else if (component instanceof LxAbstractLink) {
      writeLink(ps, component);
    } else if (component instanceof LxCustomShape || component instanceof LxPathElement) {
      writePath(ps, component);
    } else if (component instanceof LxAbstractReference) {
      // references are not exported
    }

    if (linkified) {
      deindent();
      out(ps, "</a>\n");
    }
  }

  /**
   * Prints inside a start tag that is still open, so callers call it before printing ">".
   */
  public void writeObjectAttributes(PrintStream ps, LxComponent component) {
    LxSVGExtraData extra = getExtraData();
    if (extra != null) {
      extra.writeObjectAttributes(ps, component);
    }
  }

  /**
   * Passes an indentation one level deeper to the extra data writer and resets it to ""
   * afterwards, so later output by that writer is not indented by accident.
   */
  public void writeObjectChildElements(PrintStream ps, LxComponent component) {

    LxSVGExtraData extra = getExtraData();

    if (extra != null) {

      indent();
      extra.setIndentation(_tabulation);
      extra.writeObjectChildElements(ps, component);
      extra.setIndentation("");
      deindent();
    }
  }

  /**
   * Writes a <g> holding its children, each positioned with this group's x and y plus the current
   * offset. Push buttons, toggles and sliders get their named parts renamed with the group's name
   * as a prefix, so the generated script can find them by id, e.g. a button "pb" gives "pbON" and
   * "pbOFF". The original names are restored after the group is written.
   */
  public void writeGroup(PrintStream ps, LxComponent component) {

    getComponentProp(component);

    LxAbstractGroup group = (LxAbstractGroup) component;
    int k = group.getComponentCount();


    double x = group.getX() + _xoffset;
    double y = group.getY() + _yoffset;

    // Half size used by _xyAnim writing; writing a child group overwrites it.
    _Xg = group.getWidth() / 2f;
    _Yg = group.getHeight() / 2f;


    LxComponent components[] = group.getComponents();


    boolean pushButton = false, toggle = false, slider = false, onVisible = false, offVisible = false;

    LxComponent group2 = null, box = null, indicator = null, value = null, component1 = null;

    // A push button is exported in its released state: OFF shown and ON hidden; the earlier
    // visibility is kept and restored afterwards.
    if (component instanceof LxAbstractPushButton) {

      if ((((LxAbstractPushButton) component).getComponent("ON") != null) && (((LxAbstractPushButton) component).getComponent("OFF") != null)) {

        pushButton = true;
        group2 = group.getComponent("ON");
        component1 = group.getComponent("OFF");

        onVisible = group2.isVisible();
        offVisible = component1.isVisible();
        group2.setName(_currentObjectName + "ON");
        component1.setName(_currentObjectName + "OFF");
        group2.setVisible(false);
        component1.setVisible(true);

      }

    }
    // A toggle shows ON when its value is true and OFF otherwise.
    if (component instanceof LxAbstractToggle) {
      LxAbstractToggle t = (LxAbstractToggle) component;
      if ((t.getComponent("ON") != null) && (t.getComponent("OFF") != null)) {
        toggle = true;
        group2 = group.getComponent("ON");
        component1 = group.getComponent("OFF");

        group2.setName(_currentObjectName + "ON");
        component1.setName(_currentObjectName + "OFF");
        boolean b = t.getValue();
        group2.setVisible(b);
        component1.setVisible(!b);
      }

    }

    // Slider parts take the group's raw name, not the adjusted id name, matching target_id +
    // 'BOX', 'INDICATOR' and 'VALUE' in the slider script.
    if (component instanceof LxAbstractSlider) {
      slider = true;
      if ((((LxAbstractSlider) component).getComponent("BOX") != null)
          && (((LxAbstractSlider) component).getComponent("INDICATOR") != null)) {
        box = group.getComponent("BOX");
        box.setName(group.getName() + "BOX");
        indicator = group.getComponent("INDICATOR");
        indicator.setName(group.getName() + "INDICATOR");
      }

      if (((LxAbstractSlider) component).getComponent("VALUE") != null) {
        value = group.getComponent("VALUE");
        value.setName(group.getName() + "VALUE");
      }

      _functionCalls = _functionCalls + "";

    }

    // The start tag stays open so that extra attributes can be added before ">".
    out(ps, "<g " + _idAttribute + " " + _styleAttribute + " " + _functionCalls);

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    // Each child is written one level deeper with this group's position as its offset; recursion
    // changes the shared attribute fields, which is why nothing below reads them.
    for (int i = 0; i < k; i++) {

      indent();

      writeComponent(ps, x, y, components[i], false);

      deindent();
    }

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</g>\n");

    // The push-button, toggle and slider parts get their short names back after writing, and the
    // push-button parts their visibility too. Each slider part renamed above is restored.
    if (pushButton) {
      group2.setName("ON");
      component1.setName("OFF");
      group2.setVisible(onVisible);
      component1.setVisible(offVisible);
    }
    if (toggle) {

      if (group2 != null && component1 != null) {
        group2.setName("ON");
        component1.setName("OFF");
      }
    }
    if (slider) {
      if ((box != null) && (indicator != null)) {
        box.setName("BOX");
        indicator.setName("INDICATOR");
      }
      if (value != null) {
        value.setName("VALUE");
      }
    }
  }


  public void writeRectangle(PrintStream ps, LxComponent component) {

    LxAbstractRectangle _rectangle = (LxAbstractRectangle) component;
    getComponentProp(_rectangle);

    String roundTo = "";
    // SVG radii are half the arc sizes, e.g. an arc of 20x10 gives rx 10 and ry 5.
    if (_rectangle.isRounded()) {
      roundTo = " rx=\"" + Precision(_rectangle.getArcWidth() / 2f) + "\" ry=\"" + Precision(_rectangle.getArcHeight() / 2f) + "\"";
    }

    // Normal output uses the absolute geometry from getComponentProp; in group-relative mode the
    // rectangle is placed against the group centre and no _functionCalls are added.
    if (!_xyAnim) {

      out(ps, "<rect " + _idAttribute + " " + _geomAttribute + " " + roundTo + " " + _styleAttribute + " " + _transformAttribute + " "
          + _functionCalls);

    } else {
      out(ps,
          "<rect " + _idAttribute + " x=\"" + Precision(_rectangle.getX() - _Xg) + "\" y=\""
              + Precision(_rectangle.getY() - _Yg) + "\" width=\"" + Precision(_rectangle.getWidth()) + "\" height=\""
              + Precision(_rectangle.getHeight()) + "\" " + roundTo + " " + _styleAttribute + " " + _transformAttribute);
    }

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</rect>\n");
  }


  /**
   * Writes the array as a <g> with an outer rect and grid lines; the style sits on the group, so
   * the lines take their stroke from it.
   */
  public void writeArray(PrintStream ps, LxComponent component) {
    double x2, y2;

    LxAbstractArray _array = (LxAbstractArray) component;
    getComponentProp(_array);

    out(ps, "<g " + _idAttribute + " " + _styleAttribute + " " + _transformAttribute);

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    out(ps, "<rect " + _geomAttribute + " />\n");

    // For n columns there are n - 1 inner vertical lines at x + i * width / n; e.g. width 300 with
    // 3 columns at x 0 gives lines at 100 and 200. Rows are handled the same way below with
    // horizontal lines.
    for (int i = 1; i < _array.getColumnCount(); i++) {

      _geomAttribute = "";
      _w = _array.getWidth() / _array.getColumnCount();
      _h = _array.getHeight();

      _x = _array.getX() + i * _w + _xoffset;
      _y = _array.getY() + _yoffset;

      x2 = _x;
      y2 = _y + _h;

      _geomAttribute += "x1=\"" + Precision(_x) + "\" y1=\"" + Precision(_y)
          + "\" x2=\"" + Precision(x2) + " \" y2=\"" + Precision(y2) + "\" ";

      out(ps, "<line " + _geomAttribute + " />\n");

    }

    for (int i = 1; i < _array.getRowCount(); i++) {

      _geomAttribute = "";
      _w = _array.getWidth();
      _h = _array.getHeight() / _array.getRowCount();

      _x = _array.getX() + _xoffset;
      _y = _array.getY() + i * _h + _yoffset;

      x2 = _x + _w;
      y2 = _y;

      _geomAttribute += "x1=\"" + Precision(_x) + "\" y1=\"" + Precision(_y)
          + "\" x2=\"" + Precision(x2) + " \" y2=\"" + Precision(y2) + "\" ";

      out(ps, "<line " + _geomAttribute + " />\n");

    }

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</g>");
  }


  /**
   * Turns the top-left box into centre and radii, e.g. a box at (10, 20) of size 40x30 gives cx
   * 30, cy 35, rx 20 and ry 15.
   */
  public void writeEllipse(PrintStream ps, LxComponent component) {
    LxComponent circle = (LxAbstractCircle) component;

    getComponentProp(circle);
    _x = _x + _w / 2f;
    _y = _y + _h / 2f;


    if (!_xyAnim) {
      out(ps, "<ellipse " + _idAttribute + " cx=\"" + Precision(_x) + "\" cy=\""
          + Precision(_y) + "\" rx=\"" + Precision(_w / 2f) + "\" ry=\""
          + Precision(_h / 2f) + "\" " + _styleAttribute + " " + _transformAttribute + " "
          + _functionCalls);

    } else {

      out(ps, "<ellipse " + _idAttribute + " cx=\""
          + Precision(circle.getCenterX() - _Xg) + "\" cy=\""
          + Precision(circle.getCenterY() - _Yg) + "\" rx=\"" + Precision(_w / 2f)
          + "\" ry=\"" + Precision(_h / 2f) + "\"" + _styleAttribute + _transformAttribute + " " + _functionCalls);
    }

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</ellipse>\n");
  }


  /**
   * Position, rotation and scale all come from the transform, so the text element has no x or y.
   */
  public void writeText(PrintStream ps, LxComponent component) {
    LxAbstractText l = (LxAbstractText) component;

    getComponentProp(l);

    out(ps, "<text " + _idAttribute + " " + _styleAttribute + " " + _transformAttribute + " " + _functionCalls);

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }

    // The ">" and the escaped text are printed straight after the tag, with no indentation, so no
    // whitespace enters the start of the content.
    ps.print(">" + convertToXMLCharacterData(l.getText()));

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</text>\n");

  }

  /**
   * Escapes quote, ampersand and angle brackets, and also characters 160 to 255, as numeric
   * character references. Example: '<' becomes "&#60;".
   */
  private String convertToXMLCharacterData(String x) {
    char[] ca = x.toCharArray();
    String sP = "";

    for (int i = 0; i < ca.length; i++) {
      String s;
      // Apostrophes and characters above 255 pass through unchanged; e.g. "a&b" becomes "a&#38;b".
      if (ca[i] == '\"' || ca[i] == '&' || ca[i] == '<' || ca[i] == '>' || ca[i] >= 160 && ca[i] <= 255) {
        s = "&#" + ((int) ca[i]) + ";";
      } else {
        s = "" + ca[i];
      }
      sP = sP + s;
    }

    return sP;
  }


  /**
   * Writes the text area's outline as a path, then a <g> carrying the text colour and font, with
   * one <text> element for each line of the content.
   */
  public void writeTextArea(PrintStream ps, LxComponent component) {
    LxAbstractTextArea l = (LxAbstractTextArea) component;
    getComponentProp(l);

    // writePath calls getComponentProp itself; the id and coordinates set there are reused below.
    writePath(ps, component);

    _styleAttribute = "style=\"fill:" + l.getTextColor() + "\"";

    String font = "";
    Font f = l.getFont();
    font = "font-family=\"" + f.getFamily() + "\" font-size=\"" + f.getSize() + "\"";

    if (f.isBold()) {
      font += " font-weight=\"bold\"";
    } else {
      font += " font-weight=\"normal\"";
    }
    if (f.isItalic()) {
      font += " font-style=\"italic\"";
    } else {
      font += " font-style=\"normal\"";
    }

    // Renames the group so it differs from the outline path's id, e.g. id="note" becomes
    // id="note_TA".
    if (_idAttribute.length() > 0) {
      _idAttribute = _idAttribute.substring(0, _idAttribute.length() - 1) + "_TA\"";
    }

    _styleAttribute = "style=\"fill:" + colorToRGBString(l.getTextColor()) + ";stroke:none\" ";

    out(ps, "<g " + _idAttribute + " " + _styleAttribute + "  " + font + " " + _functionCalls);

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    String text = l.getText();



    // A 2x2 image supplies a FontRenderContext, needed to measure each line with TextLayout.
    BufferedImage bi = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);

    Graphics2D g2 = bi.createGraphics();

    FontRenderContext frc = g2.getFontRenderContext();

    // Lines are split on '\n'; StringTokenizer skips empty tokens, so blank lines produce no text
    // element.
    StringTokenizer st = new StringTokenizer(text, "\n");

    double larger = l.getFont().getSize();

    boolean top_line = true;


    double angle = Math.toDegrees(l.getAngle());


    double textareaWidth = l.getWidth();

    // Each line is written with rotate(angle), so the first path point is turned back by -angle
    // into the unrotated frame; the usable width is the distance between the first two path
    // points, e.g. (0,0) and (30,40) give 50.
    if (angle != 0) {
      Point2D p0 = l.getPathPoint(0);
      Point2D np0 = new Point2D.Double(0, 0);

      AffineTransform.getRotateInstance(Math.toRadians(-angle)).transform(p0, np0);

      _x = np0.getX();
      _y = np0.getY() + l.getOffsetY() + l.getBorderHeight();

      Point2D pt0 = (Point2D) l.getPathPoint(0);
      Point2D pt1 = (Point2D) l.getPathPoint(1);
      l.getPathPoint(3);

      textareaWidth = Math.sqrt(Math.pow((pt1.getY() - pt0.getY()), 2) + Math.pow((pt1.getX() - pt0.getX()), 2));

    } else {
      // Without rotation the first line starts below the top edge by the vertical offset plus
      // border height.
      _y = _y + l.getOffsetY() + l.getBorderHeight();
    }

    _transformAttribute = "transform=\"rotate(" + angle + ")\"";

    while (st.hasMoreTokens()) {
      String txt = st.nextToken();

      TextLayout layout = new TextLayout(txt, f, frc);

      double xline = 0;

      // Right alignment ends a line at the offset plus border from the right edge; e.g. x 10,
      // width 200, visible advance 50, offset 4 and border 2 give 154. Centre alignment centres
      // the full advance; anything else starts at the offset plus border from the left edge.
      if (l.getAlignment() == LxAbstractTextArea.ALIGN_RIGHT) {
        xline = _x + textareaWidth - (layout.getVisibleAdvance() + l.getOffsetX() + l.getBorderWidth());

      } else {
        if (l.getAlignment() == LxAbstractTextArea.ALIGN_CENTER) {
          xline = _x + textareaWidth / 2f - layout.getAdvance() / 2f;

        } else {
          xline = _x + l.getOffsetX() + l.getBorderWidth();
        }
      }

      // Moving down by the ascent places the first baseline inside the area rather than on its top
      // edge.
      if (top_line) {
        _y += layout.getAscent();
        top_line = false;

      }

      indent();

      out(ps, "<text  x=\"" + Precision(xline) + "\" y=\"" + Precision(_y) + "\" " + _transformAttribute + " >\n");

      out(ps, convertToXMLCharacterData(txt) + "\n");

      out(ps, "</text>\n");

      deindent();


      // The next baseline is one full line height lower: ascent plus descent plus leading.
      _y += layout.getAscent() + layout.getDescent() + layout.getLeading();

    }

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</g>\n");

  }


  /**
   * Writes an <image> pointing at the image URL; for a rotated or scaled image getComponentProp
   * has already switched to the centred natural-size geometry.
   */
  public void writeImage(PrintStream ps, LxComponent component) {
    LxAbstractImage _graphic = (LxAbstractImage) component;
    getComponentProp(_graphic);

    out(ps,
        "<image " + _idAttribute + " " + _geomAttribute + " " + _styleAttribute + " " + _transformAttribute + " " + _functionCalls + " " + " xlink:href=\"" + _graphic.getImageURL() + "\" ");

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</image>\n");
  }


  /**
   * Writes the link as a path and, when it has a label, as a separately positioned <text> element.
   */
  public void writeLink(PrintStream ps, LxComponent component) {

    LxVectorial vectorial = (LxVectorial) component;

    getComponentProp(vectorial);

    LxAbstractLink link = (LxAbstractLink) component;
    String label = link.getLabel();
    String shape = decodeShape(vectorial.getShape(), component);


    LxHandle h1 = link.getHandle1();

    int c_index = link.getGraph().getComponentIndex(h1.getComponent());

    int h_index = h1.getComponent().getHandleIndex(h1);

    LxHandle h2 = link.getHandle2();

    int c2_index = link.getGraph().getComponentIndex(h2.getComponent());

    int h2_index = h2.getComponent().getHandleIndex(h2);


    // lxLink holds, in order, the graph indices of both connected components, the handle index
    // within each, the start-on-border flag and the link type.
    String linkAttribute = "lxLink=\"" + c_index + "," + h_index + "," + c2_index + "," + h2_index + "," + link.getStartOnBorder() + ","
        + link.getLinkType() + "\"";

    out(ps, "<path " + _idAttribute + " " + linkAttribute + " " + _styleAttribute + " " + _transformAttribute + "d=\"" + shape + "\"" + _functionCalls);

    // The label text and its settings are packed positionally into one attribute, separated by
    // ';', so the order of the appends below defines the format.
    if (label != null) {


      String extraAttrs = " lxLinklabel=\"" + convertToXMLCharacterData(label) + ";";
      extraAttrs += colorToRGBString(link.getLabelColor()) + ";";

      extraAttrs += link.getLabelFont().getFamily() + ";";
      extraAttrs += link.getLabelFont().getStyle() + ";";
      extraAttrs += link.getLabelFont().getSize() + ";";

      extraAttrs += link.getLabelPosition() + ";";
      extraAttrs += link.getLabelSegment() + ";";
      extraAttrs += link.isLabelVisible() + ";";
      extraAttrs += link.getLabelVAlign() + ";";
      extraAttrs += link.getLabelHAlign() + ";";
      extraAttrs += link.getLabelOffsetY() + ";";
      extraAttrs += link.getLabelOffsetX() + ";";
      extraAttrs += link.getLabelOrientation() + ";";
      extraAttrs += link.isLabelFitToLink();
      extraAttrs += ";";

      out(ps, extraAttrs + "\" ");


    }


    // The third lxArrow value is 2 when both low bits are set and 1 otherwise, times 4 when bit 4
    // is set and 7 otherwise, then times (segments - 1) when bit 8 is set; e.g. 11 with 4 segments
    // gives 2 * 7 * 3 = 42.
    int ab = link.getLineArrow();

    if (ab != 0) {
      int segmentCount = link.getPathSegmentCount();
      int l1 = 1;
      if ((ab & 3) >= 3) {
        l1 = 2;
      }
      int l2 = 7;
      if ((ab & 4) > 0) {
        l2 = 4;
      }
      int l3 = l1 * l2;

      if ((ab & 8) >= 8) {

        l3 *= (link.getPathSegmentCount() - 1);

      }

      out(ps, " lxArrow=\"" + ab + "," + segmentCount + "," + l3 + "\"");
    }

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</path>\n");


    if (label != null) {


      // Strips 'id="' and the closing quote to reuse the name, e.g. id="link1" becomes
      // id="_lxLinkLabel_link1".
      if (_idAttribute.length() > 0) {
        _idAttribute = "id=\"_lxLinkLabel_" + _idAttribute.substring(4, _idAttribute.length() - 1) + "\"";
      }
      _styleAttribute = "";
      _transformAttribute = "";
      _functionCalls = "";

      _transformAttribute = "transform=\"";


      // The label is translated to its position relative to the link centre, then rotated, then
      // shifted by its offsets; because SVG applies the later transforms first, the offsets are
      // measured in the rotated frame.
      Point2D coord = link._getLabelCoordinates();

      _x = coord.getX() + link.getCenterX();
      _y = coord.getY() + link.getCenterY();
      _transformAttribute += "translate(" + Precision(_x) + "," + Precision(_y) + ")";


      double r = link._getLabelAngle();

      if (Math.toDegrees(r) != 0) {
        _transformAttribute += "rotate(" + Precision(Math.toDegrees(r)) + ")";

      }


      Point2D off = link._getLabelOffsets();

      _x = off.getX();
      _y = off.getY();
      _transformAttribute += "translate(" + Precision(_x) + "," + Precision(_y) + ")";

      _transformAttribute += "\"";

      Font labelFont = link._getLabelCurrentFont();



      _styleSection = "style=\"";

      _styleSection += "stroke:none;fill:" + colorToRGBString(link.getLabelColor()) + ";";

      String fontName = labelFont.getFamily();
      _styleSection += "font-family:'" + fontName + "';";
      String italic = (labelFont.isItalic())
          ? "italic"
          : "normal";
      _styleSection += "font-style:" + italic + ";";
      String bold = (labelFont.isBold())
          ? "bold"
          : "normal";
      _styleSection += "font-weight:" + bold + ";font-size:" + labelFont.getSize() + ";";

      _styleSection += "\"";


      _styleAttribute = _styleSection;

      out(ps, "<text " + _idAttribute + " " + _styleAttribute + " " + _transformAttribute + " " + _functionCalls);

      ps.print(">" + convertToXMLCharacterData(label));

      out(ps, "</text>\n");

    }
  }


  /**
   * Writes any vector shape as a <path> whose data come from decodeShape.
   */
  public void writePath(PrintStream ps, LxComponent component) {
    LxVectorial _vectorial = (LxVectorial) component;
    getComponentProp(_vectorial);

    String _shape = decodeShape(_vectorial.getShape(), component);

    out(ps, "<path " + _idAttribute + " " + _styleAttribute + " " + _transformAttribute + "d=\"" + _shape + "\"" + _functionCalls);


    // Arrow elements carry their arrow code as lxArrow, and only when it is not 0.
    if (component instanceof LxArrowElement) {
      int ab = ((LxArrowElement) component).getLineArrow();
      if (ab != 0) {
        out(ps, " lxArrow=\"" + ab + "\" ");
      }
    }

    if (getGenerateExtraData()) {
      writeObjectAttributes(ps, component);
    }
    ps.print(">\n");

    if (getGenerateExtraData()) {
      writeObjectChildElements(ps, component);
    }

    out(ps, "</path>\n");
  }


  /**
   * Writes close segments as SVG close commands.
   */
  private String decodeShape(Shape[] shape, LxComponent component) {
    return decodeShape(shape, component, false);
  }

  /**
   * Builds SVG path data from each Shape's path iterator. Points are stored relative to the
   * component centre and are made absolute by adding that centre and the container offset; the
   * moveto is written absolute and later points relative to the previous end point. Example:
   * centre (50, 50), offset 0, moveto (-10, 0), lineto (10, 0) gives "M40,50,l20,0,".
   */
  private String decodeShape(Shape[] shape, LxComponent component, boolean close_as_line) {

    double X, Y, Xp, Yp;
    String format = "";
    java.awt.geom.PathIterator path;
    int type;
    char type_d = ' ';
    double xo, yo;

    double coord[] = new double[6];

    xo = component.getCenterX();
    yo = component.getCenterY();

    for (int j = 0; j < shape.length; j++) {

      path = shape[j].getPathIterator(null);

      // Every Shape starts afresh, with the previous point at the origin, so its first moveto
      // comes out absolute.
      Xp = 0;
      Yp = 0;
      X = 0;
      Y = 0;
      int coordCount = 0;

      double xStart = 0,
          yStart = 0;

      while (!path.isDone()) {
        type = path.currentSegment(coord);

        switch (type)
        {
          case PathIterator.SEG_MOVETO:
            coordCount = 1;
            type_d = 'M';
            Xp = 0;
            Yp = 0;
            xStart = coord[0];
            yStart = coord[1];
            break;

          case PathIterator.SEG_LINETO:
            coordCount = 1;
            type_d = 'l';
            break;

          case PathIterator.SEG_QUADTO:
            coordCount = 2;
            type_d = 'q';
            break;

          case PathIterator.SEG_CUBICTO:
            coordCount = 3;
            type_d = 'c';
            break;

          // With close_as_line the close becomes a relative line back to the subpath's starting
          // point, so the outline is drawn without an SVG close command.
          case PathIterator.SEG_CLOSE:
            if (close_as_line) {
              coordCount = 1;
              coord[0] = xStart;
              coord[1] = yStart;
              type_d = 'l';
            } else {
              coordCount = 0;
              type_d = 'z';
            }

            break;
          default:
            break;
        }

        format += type_d;

        // each point is written relative to the previous one
        for (int k = 0; k < coordCount; k++) {

          if (!_xyAnim) {
            X = coord[k * 2];
            Y = coord[k * 2 + 1];

            // The centre turns shape coordinates into component coordinates and the offset turns
            // them into absolute ones.
            X = X + xo + _xoffset;
            Y = Y + yo + _yoffset;

            X -= Xp;
            Y -= Yp;

          } else {
            // Group-relative mode adds no container offset and measures against the group centre
            // instead.
            X = coord[k * 2] + xo;
            Y = coord[k * 2 + 1] + yo;


            X -= Xp;
            Y -= Yp;

            X -= _Xg;
            Y -= _Yg;
          }
          format += Precision(X) + "," + Precision(Y) + ",";

        }

        // After all of a segment's points are written, Xp and Yp become the absolute end point
        // that the next segment is measured from.
        Xp = X + Xp;
        Yp = Y + Yp;

        path.next();

      }

    }

    return format;
  }

  /**
   * Both writeStyles and getComponentProp read this flag, so it must not change between the two
   * passes of one save.
   */
  public void setShareStyles(boolean response) {
    this._generateShareStyles = response;
  }

  public boolean getShareStyles() {
    return _generateShareStyles;
  }

  public void setGenerateScriptSection(boolean response) {
    this._generateScriptSection = response;
  }

  public boolean getGenerateScriptSection() {
    return _generateScriptSection;
  }

  private void setGenerateDynoScript(boolean response) {
    this._generateDynoBehaviourScript = response;
  }

  private boolean getGenerateDynoScript() {
    return _generateDynoBehaviourScript;
  }

  public void setGenerateHiddenComponents(boolean response) {
    this._generateHiddenComponents = response;
  }

  public boolean getGenerateHiddenComponents() {
    return _generateHiddenComponents;
  }

  public void setGenerateExtraData(boolean response) {
    this._generateExtraData = response;
  }

  public boolean getGenerateExtraData() {
    return _generateExtraData;
  }

  public void setGenerateObjectScript(boolean response) {
    this._generateObjectScript = response;
  }

  public boolean getGenerateObjectScript() {
    return _generateObjectScript;
  }

  public void setGenerateUniqueNames(boolean response) {
    this._generateUniqueNames = response;
  }

  public boolean getGenerateUniqueNames() {
    return _generateUniqueNames;
  }

  public void setAutoComputeBounds(boolean response) {
    this._autoComputeBounds = response;
  }

  public boolean getAutoComputeBounds() {
    return _autoComputeBounds;
  }

  public void setGraph(LxAbstractGraph graph) {
    _graph = graph;
  }

  public LxAbstractGraph getGraph() {
    return _graph;
  }

  public void setXMLversion(String version) {
    this._xmlVersion = version;
  }

  public String getXMLversion() {
    return _xmlVersion;
  }

  public void setStandAlone(String standAlone) {
    this._standAlone = standAlone;
  }

  public String getStandAlone() {
    return _standAlone;
  }

  public void setDTDPublic(String dtdPUBLIC) {
    this._dtdPUBLIC = dtdPUBLIC;
  }

  public String getDTDPublic() {
    return _dtdPUBLIC;
  }

  public void setDTDUrl(String url) {
    this._dtdURL = url;
  }

  public String getDTDUrl() {
    return _dtdURL;
  }

  /**
   * Takes effect only when automatic bounds are off; otherwise writeSVGStart overwrites these
   * values.
   */
  public void setSVGBounds(double width, double height) {
    this._svgWidth = width;
    this._svgHeight = height;
  }

  public double getSVGWidth() {
    return _svgWidth;
  }

  public double getSVGHeight() {
    return _svgHeight;
  }

  /**
   * With the default values this writes <?xml version = "1.0" standalone = "no"?>.
   */
  public void writeXmlVersion(PrintStream ps) {
    out(ps, "<?xml version = \"" + getXMLversion() + "\" standalone = \"" + getStandAlone() + "\"?>\n");

  }

  public void writeDTDDeclaration(PrintStream ps) {

    out(ps, "<!DOCTYPE svg PUBLIC \"" + getDTDPublic() + "\" \"" + getDTDUrl() + "\" >\n");

  }

  /**
   * Width and height reach from the origin to the far edge of the graph bounds, e.g. bounds at x
   * 20 with width 100 give 120; the values print through Double.toString, such as "120.0px".
   */
  public void writeSVGStart(PrintStream ps) {


    if (getAutoComputeBounds()) {

      setSVGBounds(_graph.getBounds2D().getWidth() + _graph.getBounds2D().getX(),
          _graph.getBounds2D().getHeight() + _graph.getBounds2D().getY());

    }

    out(ps, "<svg width = \"" + getSVGWidth() + "px\" height=\"" + getSVGHeight() + "px\">\n");
  }

  public void writeSVGEnd(PrintStream ps) {
    out(ps, "</svg>");
  }

  /**
   * Writes nothing unless the script section is enabled. Object scripts come from extra data, one
   * call per top-level component, and the push-button and slider helper functions are added only
   * when the behaviour-script flag is also set. The helpers find parts by the ON/OFF and
   * BOX/INDICATOR/VALUE suffixes that writeGroup gives the part names.
   */
  public void writeScript(PrintStream ps) {

    if (!getGenerateScriptSection()) {
      return;
    }
    out(ps, "<script language=\"JavaScript1.2\"><![CDATA[\n");

    int size = _graph.getComponentCount();

    LxComponent component;
    LxComponent[] components = _graph.getComponents();

    for (int i = 0; i < size; i++) {

      component = components[i];


      _existPushButton = false;
      _existSlider = false;

      if (component instanceof LxAbstractPushButton) {
        _existPushButton = true;
      } else if (component instanceof LxAbstractSlider) {
        _existSlider = true;
      }


      LxSVGExtraData extra = getExtraData();

      if (extra != null && getGenerateObjectScript()) {
        extra.writeObjectScript(ps, component);
      }

    }


    // Mouse down on a push button hides its OFF part and shows its ON part; mouse up reverses
    // this.
    if (getGenerateDynoScript()) {


      if (_existPushButton) {


        String functionNamepOnMouseDown = "function onMouseDownPushButton(target_id)\n";
        functionNamepOnMouseDown += "{\n";


        functionNamepOnMouseDown += "// get current object\n";

        functionNamepOnMouseDown += "var obj = svgdoc.getElementById(target_id+'OFF');\n";
        functionNamepOnMouseDown += "var style = obj.getStyle();\n";

        functionNamepOnMouseDown += "style.setProperty('visibility','hidden');\n";

        functionNamepOnMouseDown += "var obj = svgdoc.getElementById(target_id+'ON');\n";
        functionNamepOnMouseDown += "var style = obj.getStyle();\n";

        functionNamepOnMouseDown += "style.setProperty('visibility','visible');\n";

        functionNamepOnMouseDown += "}";


        String functionNamepOnMouseUp = "function onMouseUpPushButton(target_id)\n";
        functionNamepOnMouseUp += "{\n";

        functionNamepOnMouseUp += "// get current object\n";

        functionNamepOnMouseUp += "var obj = svgdoc.getElementById(target_id+'OFF');\n";
        functionNamepOnMouseUp += "var style = obj.getStyle();\n";

        functionNamepOnMouseUp += "style.setProperty('visibility','visible');\n";

        functionNamepOnMouseUp += "var obj = svgdoc.getElementById(target_id+'ON');\n";
        functionNamepOnMouseUp += "var style = obj.getStyle();\n";

        functionNamepOnMouseUp += "style.setProperty('visibility','hidden');\n";

        functionNamepOnMouseUp += "}";

        out(ps, functionNamepOnMouseDown);
        out(ps, functionNamepOnMouseUp);

      }
      // The slider helper sets the indicator width to the pointer x minus the box x and writes the
      // percentage, e.g. box x 100, width 200, pointer 150 give width 50 and "25 %".
      if (_existSlider) {


        String functionNamepOnMouseMoveSlider = "function onMouseMouveSlider(target_id,evt)\n";
        functionNamepOnMouseMoveSlider += "{\n";
        functionNamepOnMouseMoveSlider += "var indicator=svgdoc.getElementById(target_id+'INDICATOR');\n";
        functionNamepOnMouseMoveSlider += "var x = evt.getClientX();\n ";
        functionNamepOnMouseMoveSlider += "obj=svgdoc.getElementById(target_id+'BOX');\n";
        functionNamepOnMouseMoveSlider += "var style = obj.getStyle();\n";
        functionNamepOnMouseMoveSlider += "style.setProperty('fill','red');\n";
        functionNamepOnMouseMoveSlider += "style.setProperty('visibility','visible');\n";
        functionNamepOnMouseMoveSlider += "style.setProperty('opacity',0.0);\n";

        functionNamepOnMouseMoveSlider += "originX = obj.getAttribute('x');\n";
        functionNamepOnMouseMoveSlider += "var width = obj.getAttribute('width');\n";
        functionNamepOnMouseMoveSlider += "long = width*1+originX*1;\n";
        functionNamepOnMouseMoveSlider += "if (x>=originX && x<=long) {\n";
        functionNamepOnMouseMoveSlider += "indicator.setAttribute('width',x-originX);\n";
        functionNamepOnMouseMoveSlider += "var txt = svgdoc.getElementById(target_id+'VALUE');\n";
        functionNamepOnMouseMoveSlider += "var value = Math.floor( ( (x-originX)*100 ) / width);\n";
        functionNamepOnMouseMoveSlider += "txt.getFirstChild().setData(value + ' %');\n";
        functionNamepOnMouseMoveSlider += "}\n";

        functionNamepOnMouseMoveSlider += "}\n";

        out(ps, functionNamepOnMouseMoveSlider);
      }
    }
    out(ps, "]]></script>\n");
  }

  /**
   * Walks the tree depth first and registers the style of every non-container component, adding
   * each container's position to the offset so that gradient coordinates come out absolute.
   */
  private void prepareTemplateStyle(double x, double y, LxContainer cont) {
    int size = cont.getComponentCount();

    LxComponent component;
    LxComponent[] components = cont.getComponents();

    for (int i = 0; i < size; i++) {

      // Reset on every pass of the loop because the recursive call leaves the offsets of the
      // nested container behind.
      _xoffset = x;
      _yoffset = y;

      if (!(components[i] instanceof LxContainer)) {
        makeTemplateStyle((LxElement) components[i]);

      } else {
        component = components[i];
        prepareTemplateStyle(x + component.getX(), y + component.getY(), (LxContainer) component);
      }
    }

  }


  /**
   * Resets all style and gradient state so numbering starts at 0 for each save, runs the first
   * pass, then prints the gradients and, in shared mode, the CSS rules.
   */
  public void writeStyles(PrintStream ps) {

    _styleSection = "";
    _styleTable.clear();
    _styleCount = 0;
    _gradientSection = "";
    _gradientCount = 0;
    _gradientIds.clear();

    prepareTemplateStyle(0, 0, _graph);


    // Later lookups for the same components still find their ids in _gradientIds, which is not
    // cleared here.
    _gradientCount = 0;
    ps.print(_gradientSection);

    if (getShareStyles()) {
      ps.print(_styleSection);
    }
  }

  /**
   * Script, styles and symbols go inside <defs> in that order, one level deeper than the defs
   * tags.
   */
  public void writeDefsSection(PrintStream ps) {

    out(ps, "<defs>\n");

    indent();

    writeScript(ps);

    writeStyles(ps);

    writeSymbols(ps);

    deindent();

    out(ps, "</defs>\n");

  }

  /**
   * Writes one <symbol> per registered class, in Hashtable enumeration order, with the prototype
   * at the origin and its id taken from the simple class name.
   */
  public void writeSymbols(PrintStream ps) {

    Enumeration e = _symbolTable.keys();
    while (e.hasMoreElements()) {

      Class key = (Class) e.nextElement();
      LxComponent component = (LxComponent) _symbolTable.get(key);
      out(ps, "<symbol id=\"" + getSymbolReference(component) + "\">\n");

      if (getGenerateExtraData()) {
        writeObjectChildElements(ps, component);
      }

      indent();

      writeComponent(ps, 0, 0, component, false);

      deindent();

      out(ps, "</symbol>\n");
    }
  }

  /**
   * Only top-level components are visited here; children are written by writeGroup. A component
   * whose class is a symbol becomes a <use> at its absolute position instead of a full element.
   */
  public void writeObjects(PrintStream ps) {

    int nbComponent = _graph.getComponentCount();

    LxComponent component;
    LxComponent[] components = _graph.getComponents();

    for (int i = 0; i < nbComponent; i++) {

      component = components[i];

      if (component.isVisible()) {


        if (!isSymbol(component)) {

          writeComponent(ps, 0, 0, components[i], false);

        } else {

          // Called only to get the id and the absolute position used by the <use> element.
          getComponentProp(component);

          out(ps, "<use " + _idAttribute + " xlink:href=\"#" + getSymbolReference(component) + "\" x=\"" + Precision(_x) + "\" y=\"" + Precision(_y)
              + "\"");

          if (getGenerateExtraData()) {
            writeObjectAttributes(ps, component);
          }
          out(ps, ">\n");

          if (getGenerateExtraData()) {
            writeObjectChildElements(ps, component);
          }

          out(ps, "</use>\n");

        }

      }
      else if (getGenerateHiddenComponents()) {


        // Hidden components are written in exactly the same way as visible ones when the
        // hidden-components flag is set.
        if (!isSymbol(component)) {

          writeComponent(ps, 0, 0, components[i], false);

        } else {

          getComponentProp(component);

          out(ps, "<use " + _idAttribute + " xlink:href=\"#" + getSymbolReference(component) + "\" x=\"" + Precision(_x) + "\" y=\"" + Precision(_y)
              + "\"");

          if (getGenerateExtraData()) {
            writeObjectAttributes(ps, component);
          }
          out(ps, ">\n");

          if (getGenerateExtraData()) {
            writeObjectChildElements(ps, component);
          }

          out(ps, "</use>\n");

        }

      }

    }
  }

  /**
   * The first indent moves the depth from -1 to 0, so the declaration and the DOCTYPE have no
   * leading spaces.
   */
  public void writeHeader(PrintStream ps) {
    indent();
    writeXmlVersion(ps);
    writeDTDDeclaration(ps);
  }

  /**
   * The body writes the svg root, then the defs (which must come before the objects so that style
   * ids exist), then the objects.
   */
  public void writeBody(PrintStream ps) {

    writeSVGStart(ps);
    indent();
    writeDefsSection(ps);
    writeObjects(ps);
    deindent();
    writeSVGEnd(ps);
  }

  /**
   * Errors are printed to System.err and not thrown, so a failed save leaves the caller unaware; a
   * null or empty name does nothing. Indentation and the name counters are reset so that repeated
   * saves produce the same ids.
   */
  public void saveAsSVG(LxAbstractGraph graph, String file) {

    _nbTab = -1;
    _tabulation = "";

    OutputStream out = null;

    setGraph(graph);

    if (file != null && !(file.equals(""))) {

      try {


        String ext = "";
        int index = file.lastIndexOf('.');
        // A name without any '.' is rejected before any file is touched.
        if (index == -1) {
          throw new IOException("file " + file + " has no extension");
        }
        ext = file.substring(1 + index).toUpperCase();

        String f = file;
        // A string that is not a URL throws here and is kept as it is; for a URL only its path
        // part is used as the file name.
        try {
          f = new URL(file).getFile();
        } catch (Exception e) {
        }


        File fl = new File(f);

        if (!f.toLowerCase().endsWith(".svg")) {
          throw new IOException("unknown file type: " + f);
        }

        // An existing file is deleted first; if the delete fails the save stops with an error.
        if (fl.exists()) {

          if (!fl.delete()) {
            throw new IOException("cannot rewrite file " + f);
          }
        }

        out = new FileOutputStream(f);

        _printStream = new PrintStream(out);


        _nameIndex.clear();

        writeHeader(_printStream);
        writeBody(_printStream);

        out.close();

      } catch (IOException e) {
        System.err.println("Save error: " + e);
      } finally {
        if (out != null) {
          try {
            out.flush();
            out.close();
          } catch (Exception f) {
            ;
          }
        }

      }

    }
  }

  public void setExtraData(LxSVGExtraData extraData) {

    _extraData = extraData;

  }

  public LxSVGExtraData getExtraData() {

    return _extraData;
  }

  /**
   * Keyed by class, so adding a second component of the same class replaces the first one as the
   * prototype.
   */
  public void addSymbol(LxComponent component) {

    if (component != null) {

      _symbolTable.put(component.getClass(), component);
    }
  }

  public void removeSymbol(LxComponent component) {

    if (component != null) {

      _symbolTable.remove(component.getClass());
    }
  }

  public void clearSymbols() {

    _symbolTable.clear();
  }

  /**
   * Matches the exact runtime class only; a subclass of a registered class is not a symbol.
   */
  public boolean isSymbol(LxComponent component) {

    boolean ret = false;

    ret = _symbolTable.containsKey(component.getClass());


    return ret;
  }

  /**
   * Gives the simple class name, e.g. a class named com.x.Pump gives "Pump", or "" when the class
   * is not registered.
   */
  public String getSymbolReference(LxComponent component) {

    String result = "";

    if (isSymbol(component)) {

      String className = component.getClass().getName();

      result = className.substring(className.lastIndexOf(".") + 1);
    }

    return result;
  }

  /**
   * Prefixes the current indentation; writers that continue an open start tag call ps.print
   * directly so that no spaces are inserted inside the tag.
   */
  private void out(PrintStream ps, Object data) {

    ps.print(_tabulation + data);
  }

  /**
   * Depth 0 adds no spaces and each deeper level adds four, e.g. -1 to 0 gives "" and 0 to 1 gives
   * four spaces.
   */
  private void indent() {

    _nbTab++;

    if (_nbTab > 0)
      _tabulation += "    ";

  }

  /**
   * Rebuilds the prefix from the new depth and does nothing at depth 0, so deindent never takes
   * the depth below 0.
   */
  private void deindent() {

    if (_nbTab > 0) {

      _nbTab--;

      _tabulation = "";

      for (int i = 0; i < _nbTab; i++) {
        _tabulation += "    ";
      }
    }
  }
}
