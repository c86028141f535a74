package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.UndoableEditListener;

/**
 * Provides abilities for line-drawn and fill of an object.
 * <p>
 * To query supported attributes, use the getters and the is* methods.
 * @see LxConstants 
 */
public abstract class LxAbstractStyle 
  implements LxConstants, Serializable, Cloneable {
  
  /**
   * Process-wide cache of shared BasicStroke instances keyed only by a hash of their parameters,
   * so equal stroke settings across all styles reuse one object.
   */
  private static final Hashtable _hash = new Hashtable();
  /**
   * Single reusable probe key for lookups; it is mutated on every call, so a copy must be stored
   * in the table, never this instance.
   */
  private static final Key _key = new Key();
  
  /**
   * Style listeners; recreated per clone so a copy never notifies the original's listeners.
   */
  private        Listeners           _bndl_lstnrs = new Listeners();
  /**
   * Created lazily on the first undo listener and dropped again when the last one is removed, so
   * null means "no undo recording".
   */
  private        UndoEditListeners   _undo_lstnrs = null;  
  private        PaintStyle          _paint = null;
  private        float               _transparency = 1f;
  private        LineStroke          _line_stroke = null;
  private        Color               _line_color = null;
  private        LxLayers            _layers = null;

    
  public LxAbstractStyle() {
    _setup();
  }

  
  public LxAbstractStyle(LxAbstractGraph graph) {
    if (graph != null) {
      _setup(graph.getDefaultPaint(),
             graph.getDefaultTransparency(),
             graph.getDefaultDashes(), 
	         graph.getDefaultLineThickness(),
	         graph.getDefaultLineColor(),
	         (LxLayers)(graph.getDefaultLayers().clone()));
    } else
      _setup();
  }

  
  
  /**
   * A clone shares no listeners with its source and gets fresh paint and stroke holders plus a
   * copied layer set, so later edits on either side stay separate.
   */
  public Object clone() {
    try {
      LxAbstractStyle s = (LxAbstractStyle)super.clone();
      s._undo_lstnrs = null;
      // The qualified creation binds the inner Listeners to the clone rather than to this
      // instance.
      s._bndl_lstnrs = s.new Listeners();
      s._setup(getPaint(), getTransparency(), getLineDashes(),
                getLineThickness(), getLineColor(), getLayers());
      s._line_stroke._val = _line_stroke._val;
      return s;
    } catch(Exception e) {
      return null;
    }
  }
  
  
  /** Compares the specified object with this one for equality.
    */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LxAbstractStyle)) return false; 
    
    LxAbstractStyle s = (LxAbstractStyle)o;
    // Paint, stroke and layers are dereferenced directly, so this relies on them being non-null;
    // the line color may be null.
    return _paint.equals(s._paint) && _transparency == s._transparency &&
           _line_stroke.equals(s._line_stroke) &&
           (_line_color == null ? s._line_color == null : _line_color.equals(s._line_color))
           && _layers.equals(s._layers);
  }


  /**
   * Returns a hash code value for the object.
   */
  public int hashCode() {
    return ((_paint.hashCode() + Float.floatToIntBits(_transparency)) |
           (_line_stroke._val.hashCode() + (_line_color == null ? 0 : _line_color.hashCode()))) &
           _layers.hashCode();
  }
  

  /**
   * Returns a cached stroke for the given parameters, building and caching one on a miss.
   */
  static BasicStroke _getStroke(float w, int cap, int join, float mlimit,
                                float[] dash_array, float dash_phase) {
    // Folds the parameters into one int with the usual 31 multiplier; overflow just wraps. The
    // dash phase only counts when a dash array is given, so for solid lines it is ignored.
    int key = (((Float.floatToIntBits(w) * 31 + join) * 31 + cap) * 31 + 
                Float.floatToIntBits(mlimit));
    if (dash_array != null) {
      key = key * 31 + Float.floatToIntBits(dash_phase);
      for (int i = 0; i < dash_array.length; ++i)
        key = key * 31 + Float.floatToIntBits(dash_array[i]);
    }
    // The lookup compares only the folded int, so two parameter sets with the same folded value
    // get the same stored stroke.
    BasicStroke v = (BasicStroke)_hash.get(_key.set(key));
    if (v == null) {
      v = new BasicStroke(w, cap, join, mlimit, dash_array, dash_phase);
      // Stores a copy because the probe key is reused on the next call.
      _hash.put(_key.clone(), v);
    }
    return v;
  }

  /**
   * Adds a listener for style change events.
   */
  public void addStyleListener(LxStyleListener l) {
    _bndl_lstnrs.add(l);
  }

  /**
   * Adds an undoable edit listener.
   * @see com.gardaria.jloox.Lx#getUndoManager
   */
  public void addUndoableEditListener(UndoableEditListener l) {
    if (_undo_lstnrs == null)
      _undo_lstnrs = new UndoEditListeners();
    _undo_lstnrs.add(l);
  }
  
  
  /**
   * Returns the state of the <i>num</i>-th layer bit.
   * @param num layer index
   * @see LxContainer
   */
  public boolean getLayer(int num) {
    return _layers.getLayer(num);
  }
  
  
  /**
   * Returns a clone of the layer assignment, see setLayer.
   * @see #getLayer
   */
  public LxLayers getLayers() {
    // Hands out a copy so callers cannot change the layer bits without going through the
    // event-firing setters.
    return (LxLayers)_layers.clone();
  }
  
  
  /**
   * Returns the color used to stroke shapes.
   */
  public Color getLineColor() {return _line_color;}

  
  /**
   * Returns the dash arrays used to stroke shapes.
   */
  public float[] getLineDashes() {
    return _line_stroke._val.getDashArray();
  }

  
  /**
   * Returns the thickness of shape strokes.
   */
  public float getLineThickness() {
    return _line_stroke._val.getLineWidth();
  }

  
  /**
   * Returns the shape of line ends.
   */
  public int getLineCap() {
    return _line_stroke._val.getEndCap();
  }

  
  /**
   * Returns the join style for connecting lines.
   */
  public int getLineJoin() {
    return _line_stroke._val.getLineJoin();
  }

  
  /**
   * Gets the paint used when filling the shape. If none, <code>null</code> is returned.
   * @see #setPaint
   * @see LxConstants
   */
  public Paint getPaint() {
    return _paint._val;
  }
  

  /**
   * Gets the transparency level that applies to the shape rendering. Default value is 1.
   * @see #setTransparency
   * @see LxConstants
   */
  public float getTransparency() {
    return _transparency;
  }


  /**
   * Returns true if this style shares at least one common layer bit with the specified object.
   * @param layers a layers object against which intersection is tested
   * @see #getLayers
   */  
  public boolean isOnLayer(LxLayers layers) {
    return _layers.intersects(layers);
  }
  
  
  /**
   * Removes a listener for style change events.
   */
  public void removeStyleListener(LxStyleListener l) {
    _bndl_lstnrs.remove(l);
  }

  
  /**
   * Removes an undoable edit listener.
   * @see com.gardaria.jloox.Lx#getUndoManager
   */
  public void removeUndoableEditListener(UndoableEditListener l) {
    // Nothing to remove when no undo listener was ever added.
    if (_undo_lstnrs == null)
      return;
    _undo_lstnrs.remove(l);
    // release the UndoEditListener if empty
    if (_undo_lstnrs.getSize() == 0) 
      _undo_lstnrs = null;
  }
  
  
  /**
   * Sets the state of the <i>num-th</i> layer bit.
   * @param num layer index
   * @param state set or clear the bit
   * @see LxContainer
   */
  public void setLayer(int num, boolean state) {
    _setLayers(num, state, true);
  }
  
  
  /**
   * Sets the state of all layer bits.
   * @see #getLayer
   */
  public void setLayers(LxLayers layers) {
    _setLayers(layers, true);
  }  

  
  /**
   * Sets the color used to stroke shapes.
   */
  public void setLineColor(Color color) {
    _setLineColor(color, true);
  }

  
  /**
   * Sets the dash array. 
   * @param array 
   *   an array specifying the alternate pattern of dashes and gaps. 
   *   The dashes start at the beginning of the first array element, 
   *   at array[0]. Set to <code>null</code> to draw unbroken lines.
   * @see BasicStroke
   */
  public void setLineDashes(float[] array) {
    _line_stroke.setDashes(array);
  }
  

  /**
   * Sets the thickness used to stroke shapes.
   * @see BasicStroke
   */  
  public void setLineThickness(float thickness) {
    _line_stroke.setThickness(thickness);
  }

  
  /**
   * Sets the shape of line ends.
   * @see BasicStroke
   */
  public void setLineCap(int cap) {
    _line_stroke.setLineCap(cap);
  }

  
  /**
   * Sets the join style for connecting lines.
   * @see BasicStroke
   */
  public void setLineJoin(int join) {
    _line_stroke.setLineJoin(join);
  }

  
  /**
   * Sets the paint used when filling the shape.
   * @param p a Paint instance
   * @see #getPaint
   * @see LxConstants
   */
  public void setPaint(Paint p) {
    _paint.set(p, true);
  }
  

  /**
   * Sets the transparency level that applies to the shape rendering. 
   * Default value is 1.
   * @see #getTransparency
   * @see LxConstants
   */
  public void setTransparency(float transparency) {
    _setTransparency(transparency, true);
  }
  
  
  /**
   * Package's API
   */
  LxLayers _getLayers() {return _layers;}
  Stroke _getLineStroke() {return _line_stroke._val;}


  /**
   * Replaces all layer bits, recording an undo edit and notifying style listeners unless the
   * layers are unchanged.
   */
  private void _setLayers(LxLayers layers, boolean createEvent) {
    if (_layers.equals(layers))
      return;
    
    // The undo edit and the event both need the old layers.
    LxLayers old_layers = (LxLayers)_layers.clone();
      
    // Copies bits into the existing object instead of replacing it, so references from _getLayers
    // stay current.
    _layers.setLayers(layers);
    
    if (createEvent && _undo_lstnrs != null)
      _undo_lstnrs.fireHappened(this, new LayersEdit(this, old_layers));

    if (Lx.isStyleListenerActivated())
      _bndl_lstnrs.fireLayersChanged(old_layers);
  }
  

  private void _setLayers(int num, boolean flag, boolean createEvent) {
    if (_layers.getLayer(num) == flag) 
      return;
    
    // Unlike the bulk setter, the old state is always copied here.
    LxLayers old_layers = (LxLayers)_layers.clone();
     _layers.setLayer(num, flag);
    
    if (createEvent && _undo_lstnrs != null)
      _undo_lstnrs.fireHappened(this, new LayersEdit(this, old_layers));

    if (Lx.isStyleListenerActivated())
      _bndl_lstnrs.fireLayersChanged(old_layers);
  }

  
  private void _setLineColor(Color lineColor, boolean createEvent) {
    Color old = _line_color;
    // The identity test covers null to null; otherwise an equal color is not a change.
    if (old == lineColor || (old != null && old.equals(lineColor)))
      return;
    
    _line_color = lineColor; 
    if (createEvent && _undo_lstnrs != null)
      _undo_lstnrs.fireHappened(this, new LineColorEdit(this, old));        

    if (Lx.isStyleListenerActivated())
      _bndl_lstnrs.fireLineColorChanged(old);
  }
  
  
  private void _setTransparency(float transparency, boolean createEvent) {
    float old = _transparency;
    // Exact float comparison; any different value, including a NaN, counts as a change.
    if (transparency == old)
      return;    
      
    _transparency = transparency;
    if (createEvent && _undo_lstnrs != null)
      _undo_lstnrs.fireHappened(this, new TransparencyEdit(this, old));
    
    if (Lx.isStyleListenerActivated())
      _bndl_lstnrs.fireTransparencyChanged(old);
  }
  
  
  private void _setup() {
    // Defaults: no fill, fully opaque, solid one-unit black line, empty layer set.
    _setup(null, 1f, null, 1f, Color.black, new LxLayers());
  }

  private void _setup(Paint paint, float transparency, float[] d, float lw, 
                      Color line_color, LxLayers layers) {
    _paint = new PaintStyle(paint);
    _transparency = transparency;
    _line_stroke = new LineStroke(d, lw);
    _line_color = line_color;
    _layers = layers;
  }
  

  // the TransparencyEdit class
  private static final class TransparencyEdit extends LooxCollapsableEdit {
    /**
     * Resource key for the undo presentation name; the second argument is the fallback text.
     */
    private static final String TRANSPARENCY_UNDO = "transparencyUndo";
    private float _val;
    
    public TransparencyEdit(LxAbstractStyle handler, float val) {
      super(handler, Resources.get(TRANSPARENCY_UNDO, "transparency"));
      _val = val;
    }
    
    /**
     * Takes the other edit's saved value when two consecutive transparency edits are collapsed
     * into one.
     */
    void _setValue(LooxCollapsableEdit edit) {
      _val = ((TransparencyEdit)edit)._val;
    }
    
    /**
     * The same method serves undo and redo: it applies the saved value and keeps the current one,
     * so the next call reverts it.
     */
    void _undoEdit(boolean undo) {
      LxAbstractStyle style = (LxAbstractStyle)_getHost();
      float tmp = style.getTransparency();
      // Passing false keeps this from recording another undo edit while still notifying style
      // listeners.
      style._setTransparency(_val, false); // generate a new StyleEvent
      _val = tmp;
    }
  }


  // the PaintStyleEdit class 
  private static final class PaintStyleEdit extends LooxCollapsableEdit {
    private static final String PAINT_UNDO = "paintUndo";
    private Paint _val;
    
    
    public PaintStyleEdit(LxAbstractStyle style, Paint val) {
      super(style, Resources.get(PAINT_UNDO, "paint"));
      _val = val;
    }
    
    void _setValue(LooxCollapsableEdit edit) {
      _val = ((PaintStyleEdit)edit)._val;
    }
    
    void _undoEdit(boolean undo) {
      LxAbstractStyle style = (LxAbstractStyle)_getHost();
      Paint tmp = style.getPaint();
      style._paint.set(_val, false); // generate a new StyleEvent
      _val = tmp;
    }
  }

  
  // the PaintStyle class
  private final class PaintStyle implements Serializable {
    private Paint _val;
    
    PaintStyle(Paint val) {_val = val;}
    
    /**
     * Overloads rather than overrides Object.equals, so only a call typed with PaintStyle uses
     * this null-aware comparison.
     */
    public boolean equals(PaintStyle u) {
      if (this == u) return true;
      Paint u1 = _val, u2 = u._val;
      if (u1 == null && u2 == null)
        return true;
      if (u1 == null || u2 == null)
        return false;
      return u1.equals(u2);
    }
    
    public int hashCode() {
      if (_val != null)
        return _val.hashCode();
      // Any fixed value works for a missing paint; it only has to match other missing paints.
      return 1;
    }
    
    public void set(Paint val, boolean createEvent) {
      Paint old = _val;
      // The identity test covers null to null; otherwise an equal paint is not a change.
      if (val == old || (old != null && old.equals(val)))
        return;
      
      _val = val;
      if (createEvent && _undo_lstnrs != null)
        _undo_lstnrs.fireHappened(LxAbstractStyle.this, new PaintStyleEdit(LxAbstractStyle.this, old));
    
      if (Lx.isStyleListenerActivated())
        _bndl_lstnrs.firePaintChanged(old);
    }
  }
  
  
  // the Listeners class
  private final class Listeners extends Listener implements Serializable {
    public void fireLayersChanged(final LxLayers old) {
      fire(new Feeder() {
        public Object getEvent(Object target) {
          // The number passed selects the event kind for layer changes; each fire method below
          // uses its own.
          return new LxStyleEvent(LxAbstractStyle.this, 571, old);
        }
        public void fire(Object target, Object event) {
          ((LxStyleListener)target).layersChanged((LxStyleEvent)event);
        }
      });
    }


    public void fireLineColorChanged(final Color old) {
      fire(new Feeder() {
        public Object getEvent(Object target) {
          return new LxStyleEvent(LxAbstractStyle.this, 570, old);
        }
        public void fire(Object target, Object event) {
          ((LxStyleListener)target).lineColorChanged((LxStyleEvent)event);
        }
      });
    }

    public void firePaintChanged(final Paint old) {
      fire(new Feeder() {
        public Object getEvent(Object target) {
          return new LxStyleEvent(LxAbstractStyle.this, 567, old);
        }
        public void fire(Object target, Object event) {
          ((LxStyleListener)target).paintChanged((LxStyleEvent)event);
        }
      });          
    }

    public void fireStrokeChanged(final Stroke old) {
      fire(new Feeder() {
        public Object getEvent(Object target) {
          return new LxStyleEvent(LxAbstractStyle.this, 569, old);
        }
        public void fire(Object target, Object event) {
          ((LxStyleListener)target).strokeChanged((LxStyleEvent)event);
        }
      });
    }

    public void fireTransparencyChanged(final float old) {
      fire(new Feeder() {
        public Object getEvent(Object target) {
          return new LxStyleEvent(LxAbstractStyle.this, 568, old);
        }
        public void fire(Object target, Object event) {
          ((LxStyleListener)target).transparencyChanged((LxStyleEvent)event);
        }
      });
    }    
  }
  

  // the LineStrokeEdit class
  private static final class LineStrokeEdit extends LooxCollapsableEdit {
    private static final String LINE_STROKE_UNDO = "line-strokeUndo";
    private Stroke _val;
    
    
    public LineStrokeEdit(LxAbstractStyle handler, Stroke val) {
      super(handler, Resources.get(LINE_STROKE_UNDO, "line stroke"));
      _val = val;
    }
    
    
    void _setValue(LooxCollapsableEdit edit) {
      _val = ((LineStrokeEdit)edit)._val;
    }
    
    
    void _undoEdit(boolean undo) {
      LxAbstractStyle style = (LxAbstractStyle)_getHost();
      Stroke s = style._getLineStroke();
      style._line_stroke.set(_val, false); // generate a new StyleEvent
      _val = s;
    }    
  }  
  
  
  // the LineStroke class
  private final class LineStroke implements Serializable {
    /**
     * BasicStroke is not serializable, so the stroke is written as its parameters and rebuilt
     * through the shared cache on reading.
     */
    private transient BasicStroke _val; // written by writeObject, restored by readObject
    
    public LineStroke(float[] dash_array, float thickness) {
      _val = _getStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash_array, 0f);
    }
    
    /**
     * Compares every stroke parameter, including dash arrays element by element, with two missing
     * dash arrays counting as equal.
     */
    public boolean equals(LineStroke ls) {
      if (this == ls) return true;
      
      if (_val.getLineWidth() != ls._val.getLineWidth() ||
          _val.getEndCap() != ls._val.getEndCap() ||
          _val.getLineJoin() != ls._val.getLineJoin() ||
          _val.getMiterLimit() != ls._val.getMiterLimit() ||
          _val.getDashPhase() != ls._val.getDashPhase())
        return false;
      
      float[] d1 = _val.getDashArray();
      float[] d2 = ls._val.getDashArray();
      
      if (d1 == null && d2 == null) 
        return true;
        
      if ((d1 == null || d2 == null) || (d1.length != d2.length)) 
        return false;
        
      for (int i = 0; i < d1.length; ++i)
        if (d1[i] != d2[i]) 
          return false;
            
      return true;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
      // Must read in exactly the order writeObject writes: width, miter limit, dash phase, dash
      // array, cap, join.
      float lw = in.readFloat(), lml = in.readFloat(), dp = in.readFloat();
      float[] d = (float[])in.readObject();
      // The cap is read before the join, matching the argument order of _getStroke.
      _val = _getStroke(lw, in.readInt(), in.readInt(), lml, d, dp);
    }
      
    /**
     * Does not test for equality; the callers in this class do that before building the new
     * stroke.
     */
    public void set(Stroke val, boolean createEvent) {
      Stroke old = _val;
      // The cast makes any Stroke that is not a BasicStroke fail here.
      _val = (BasicStroke)val;
      if (createEvent && _undo_lstnrs != null)
        _undo_lstnrs.fireHappened(LxAbstractStyle.this, new LineStrokeEdit(LxAbstractStyle.this, old));

      if (Lx.isStyleListenerActivated())
        _bndl_lstnrs.fireStrokeChanged(old);
    }

    public void setDashes(float[] dash_array) {
      float[] tmp = _val.getDashArray();
      // Both null means no change; one null and one array counts as a change.
      if (dash_array == tmp || (tmp != null && dash_array != null && Arrays.equals(tmp, dash_array)))
        return;    
      Stroke val = _getStroke(_val.getLineWidth(), _val.getEndCap(), _val.getLineJoin(), 
                              _val.getMiterLimit(), dash_array, _val.getDashPhase());
      set(val, true);
    }

    public void setThickness(float thickness) {
      if (thickness == _val.getLineWidth()) 
        return;
      Stroke val = _getStroke(thickness, _val.getEndCap(), _val.getLineJoin(),
                              _val.getMiterLimit(), _val.getDashArray(), _val.getDashPhase());
      set(val, true);
    }

    public void setLineCap(int cap) {
      if (cap == _val.getEndCap())
        return;
      Stroke val = _getStroke(_val.getLineWidth(), cap, _val.getLineJoin(),
                              _val.getMiterLimit(), _val.getDashArray(), _val.getDashPhase());
      set(val, true);
    }

    public void setLineJoin(int join) {
      if (join == _val.getLineJoin())
        return;
      Stroke val = _getStroke(_val.getLineWidth(), _val.getEndCap(), join,
                              _val.getMiterLimit(), _val.getDashArray(), _val.getDashPhase());
      set(val, true);
    }
    
    /**
     * Field order here is the serialized format; readObject must mirror any change.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
      out.writeFloat(_val.getLineWidth());
      out.writeFloat(_val.getMiterLimit());
      out.writeFloat(_val.getDashPhase());
      out.writeObject(_val.getDashArray());
      out.writeInt(_val.getEndCap());
      out.writeInt(_val.getLineJoin());
    }
  }

  
  // the LineColorEdit class
  private static final class LineColorEdit extends LooxUndoableEdit {
    private static final String LINE_COLOR_UNDO = "line-colorUndo";
    private Color _val;
    
    
    public LineColorEdit(LxAbstractStyle handler, Color val) {
      super(handler, Resources.get(LINE_COLOR_UNDO, "line color"));
      _val = val;
    }
    
    
    void _undoEdit(boolean undo) {
      LxAbstractStyle style = (LxAbstractStyle)_getHost();
      Color tmp = style.getLineColor();
      style._setLineColor(_val, false); // generate a new StyleEvent
      _val = tmp;
    }
  }  
  
  
  // the LayersEdit class
  private static final class LayersEdit extends LooxUndoableEdit {
    private static final String LAYERS_UNDO = "layersUndo";
    private LxLayers _val;
    
    
    public LayersEdit(LxAbstractStyle handler, LxLayers val) {
      super(handler, Resources.get(LAYERS_UNDO, "layer assignment"));
      _val = val;
    }
    
    
    void _undoEdit(boolean undo) {
      LxAbstractStyle style = (LxAbstractStyle)_getHost();
      LxLayers tmp = style.getLayers();
      style._setLayers(_val, false); // generate a new StyleEvent    
      _val = tmp;
    }
  }  
  
  
  // the Key class
  private static final class Key implements Cloneable {
    /**
     * Holds the folded stroke parameters; the key's hash is this value unchanged.
     */
    private int _key = 0;

    public Key set(int key) {
      _key = key;
      return this;
    }

    public int hashCode() {
      return _key;
    }

    public boolean equals(Object other) {
      if (this == other)
	     return true;
      if (!(other instanceof Key))
         return false;
      Key o = (Key)other;
      return _key == o._key;
    }

    /**
     * A shallow copy is enough because the only state is one int.
     */
    public Object clone() {
      try {
        return super.clone();
      } catch (Exception e) {
        return null;
      }
    }
  }
}
