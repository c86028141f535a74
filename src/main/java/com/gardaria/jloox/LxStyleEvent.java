/*
 * AWT event for a style change. Its id names the property that changed, and it carries that
 * property's previous value, with the style as its source. Each public constructor accepts one
 * kind of old value and passes null or 0 for the rest to the private constructor. As a result,
 * only the getter matching the event's kind returns meaningful data.
 */
package com.gardaria.jloox;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

////////////////////////////////////////////////////////////////
//
//	LxStyleEvent
//
////////////////////////////////////////////////////////////////
public final class LxStyleEvent extends AWTEvent {

    private Paint _old_paint;
    private float _old_trans;
    private Stroke _old_stroke;
    private Color _old_line_color;
    private LxLayers _old_layers;

    public LxStyleEvent ( LxAbstractStyle style, int id ){
        // Carries no old value, so every getter returns null, or 0 for the transparency.
        this ( style, id, null, 0, null, null, null );
    }
    public LxStyleEvent ( LxAbstractStyle style, int id, LxLayers oldLayers ){
        this ( style, id, null, 0, null, null, oldLayers );
    }
    public LxStyleEvent ( LxAbstractStyle style, int id, Paint oldPaint ){
        this ( style, id, oldPaint, 0, null, null, null );
    }
    /**
     * A Color argument picks this overload over the Paint one because Color is the more specific
     * type, so an old paint that is a Color must be cast to Paint to land in getOldPaint.
     */
    public LxStyleEvent ( LxAbstractStyle style, int id, Color oldLineColor ){
        this ( style, id, null, 0, null, oldLineColor, null );
    }
    public LxStyleEvent ( LxAbstractStyle style, int id, Stroke oldStroke ){
        this ( style, id, null, 0, oldStroke, null, null );
    }
    public LxStyleEvent ( LxAbstractStyle style, int id, float oldTrans ){
        this ( style, id, null, oldTrans, null, null, null );
    }

    private LxStyleEvent ( LxAbstractStyle style, int id, Paint oldPaint, float oldTrans, Stroke oldStroke, Color oldLineColor, LxLayers oldLayers ) {

        super ( style, id );

        _old_paint = oldPaint;
        _old_trans = oldTrans;
        _old_stroke = oldStroke;
        _old_line_color = oldLineColor;
        _old_layers = oldLayers;

    }

    /**
     * Maps the id to its constant name; for example id 569 gives STROKE_CHANGED, and any id
     * outside the five known values gives STYLE_???.
     */
    public String paramString() {

        String p = "STYLE_???";
        switch ( getID() ) {
            case PAINT_CHANGED:	p = "PAINT_CHANGED"; break;
            case TRANSPARENCY_CHANGED:	p = "TRANSPARENCY_CHANGED"; break;
            case STROKE_CHANGED:	p = "STROKE_CHANGED"; break;
            case LINE_COLOR_CHANGED:	p = "LINE_COLOR_CHANGED"; break;
            case LAYERS_CHANGED:	p = "LAYERS_CHANGED"; break;
        }
        return p;

    }

    public LxAbstractStyle getStyle () {
        return (LxAbstractStyle)getSource();
    }

    public LxLayers getOldLayers () {
        return _old_layers;
    }

    public Color getOldLineColor () {
        return _old_line_color;
    }

    public Paint getOldPaint () {
        return _old_paint;
    }

    public Stroke getOldStroke () {
        return _old_stroke;
    }

    /**
     * Returns 0 for events not built with the float constructor.
     */
    public float getOldTransparency () {
        return _old_trans;
    }

    /**
     * The five kinds take consecutive ids 567 to 571, with STYLE_LAST equal to STYLE_FIRST plus 4.
     */
    private static final int STYLE_FIRST = 567;
    public static final int PAINT_CHANGED = STYLE_FIRST + 0;
    public static final int TRANSPARENCY_CHANGED = STYLE_FIRST + 1;
    public static final int STROKE_CHANGED = STYLE_FIRST + 2;
    public static final int LINE_COLOR_CHANGED = STYLE_FIRST + 3;
    public static final int LAYERS_CHANGED = STYLE_FIRST + 4;
    private static final int STYLE_LAST = 571;

}
