/*
 * Holds the settings and cached layout values for one label: text, position and size, font and
 * colours, angle and alignment codes, placement along a link segment, offsets and visibility. The
 * copy constructor copies all fields only when the source has a label; otherwise the new object
 * keeps the defaults below.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * @exclude
 */   
class LabelInfo implements Serializable {
    public LabelInfo() {}
    public LabelInfo(LabelInfo info) {
        if( info != null && info._label != null ) {
            _label = info._label;
            _labelX = info._labelX;
            _labelY = info._labelY;
            _labelWidth = info._labelWidth;
            _labelHeight = info._labelHeight;
            // Bounds and transform are cloned so the copy can change them without touching the
            // source, while fonts and colours are shared.
            _labelBounds = (Rectangle2D)info._labelBounds.clone();
            _labelFont = info._labelFont;
            _labelColor = info._labelColor;
            _labelColorTransp = info._labelColorTransp;
            _labelAngle = info._labelAngle;
            _labelPosition = info._labelPosition;
            _labelVAlign = info._labelVAlign;
            _labelHAlign = info._labelHAlign;
            _labelOrientation = info._labelOrientation;
            _labelTransform = (AffineTransform)info._labelTransform.clone();
            _labelAlwaysReadable = info._labelAlwaysReadable;
            _labelFitToLink = info._labelFitToLink;
            _labelSegment = info._labelSegment;
            _labelSegmentStartPoint = info._labelSegmentStartPoint;
            _labelSegmentEndPoint = info._labelSegmentEndPoint;
            _labelAntialiased = info._labelAntialiased;
            _currentFont = info._currentFont;
            _labelDescent = info._labelDescent;
            _labelOffsetX = info._labelOffsetX;
            _labelOffsetY = info._labelOffsetY;
            _labelVisible = info._labelVisible;
        }
    }
    // advanced label properties
    public String _label = null;
    public double _labelX = 0.0;
    public double _labelY = 0.0;
    public double _labelWidth = 0.0;
    public double _labelHeight = 0.0;
    /**
     * Transient: it is not written when serialized, so it is null after deserialization until it
     * is set again.
     */
    public transient Rectangle2D _labelBounds = null;
    public Font _labelFont = Lx.getDefaultFont();
    public Color _labelColor = Color.black;
    public Color _labelColorTransp = Color.black;
    public double _labelAngle = 0.0;
    public short _labelPosition = 1;
    public short _labelVAlign = 0;
    public short _labelHAlign = 1;
    public short _labelOrientation = 1;
    public AffineTransform _labelTransform = null;
    public boolean _labelAlwaysReadable = true;
    public boolean _labelFitToLink = false;
    public int _labelSegment = 1;
    public int _labelSegmentStartPoint = 0;
    public int _labelSegmentEndPoint = 1;
    public boolean _labelAntialiased = true;
    /**
     * Starts as the default label font, because field initializers run in order and _labelFont is
     * already set at this point.
     */
    public Font _currentFont = _labelFont;
    public float _labelDescent = 0;
    public double _labelOffsetX = 0;
    public double _labelOffsetY = 0;
    public boolean _labelVisible = true;
}
