/*
 * Draws a grid of rows by columns cells as a vector shape, 4 by 4 by default. The counts change
 * through setRows and setColumns, which reject values below 1, record undo edits and fire a morph
 * notification with the old bounds; RowsEdit and ColumnsEdit undo and redo by swapping values.
 * getShapeData builds the grid centered on the origin via _getArray, which caches each path in the
 * shared LxVectorial._cache under an ArrayKey. The counts are saved after the superclass data,
 * columns then rows, and read back in the same order.
 */
package com.gardaria.jloox;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class LxAbstractArray extends LxVectorial implements Serializable, LxSymmetrical {
  final static String CLASS_NAME = "LxAbstractArray";

  /* -- Protocol */
  private static final int DEFAULT_NUM_ROWS   = 4;
  private static final int DEFAULT_NUM_COLS   = 4;

  public static final String PERFECT_SQUARE_ACTION = "perfect-square";

  /**
   * Undo record for a row-count change, holding the count to restore.
   */
  private final static class RowsEdit extends LooxCollapsableEdit {
    private int _value;
    private static final String NUM_ROWS_UNDO = "rows-numberUndo";

    public RowsEdit(LxAbstractArray host, int value) {
      super(host, Resources.get(NUM_ROWS_UNDO, "number of rows"));
      _value = value;
    }


    /**
     * Copies _value from the given edit, which must be a RowsEdit.
     */
    void _setValue(LooxCollapsableEdit i) {
      _value = ((RowsEdit)i)._value;
    }


    /**
     * Swaps the stored count with the current one, so the same call serves undo and redo: after
     * setRows(6) from 4 the edit holds 4; undo sets 4 and keeps 6, redo sets 6 and keeps 4.
     * Passing false stops _setRows from recording a fresh edit.
     */
    void _undoEdit(boolean redo) {
      LxAbstractArray host = (LxAbstractArray)_getHost();
      int v = host.getRowCount();
      host._setRows(_value, false);
      _value = v;
    }
  }


  private final static class ColumnsEdit extends LooxCollapsableEdit {
    private int _value;
    private static final String NUM_COLUMNS_UNDO = "columns-numberUndo";

    public ColumnsEdit(LxAbstractArray host, int value) {
      super(host, Resources.get(NUM_COLUMNS_UNDO, "number of columns"));
      _value = value;
    }


    void _setValue(LooxCollapsableEdit i) {
      _value = ((ColumnsEdit)i)._value;
    }


    /**
     * Same swap as RowsEdit._undoEdit, applied to the column count.
     */
    void _undoEdit(boolean redo) {
      LxAbstractArray host = (LxAbstractArray)_getHost();
      int v = host.getColumnCount();
      host._setColumns(_value, false);
      _value = v;
    }
  }

  /*
   * Internal members
   */
  private static final ArrayKey _key = new ArrayKey().set(0, 0, 0, 0, 0, 0);

  /**
   * Cache key made of a grid's position, size and counts; equals compares all six fields exactly,
   * so a change in any one of them selects a different cached path.
   */
  private static final class ArrayKey implements Cache.Key {
    private float _x, _y, _w, _h;
    private int _rc, _cc;

    public boolean equals(Object o) {
      if (this == o)
        return true;
      else if (!(o instanceof ArrayKey))
        return false;

      ArrayKey other = (ArrayKey)o;
      return _x == other._x && _y == other._y && _w == other._w && _h == other._h &&
        _rc == other._rc && _cc == other._cc;
    }


    public int hashCode() {
      return
        (((((((((Float.floatToIntBits(_x)<<2)+
             Float.floatToIntBits(_y))<<2)+
           Float.floatToIntBits(_w))<< 2)+
         Float.floatToIntBits(_h))<<2)+_rc)<<2)+_cc<<2;
    }


    public ArrayKey set(float x, float y, float w, float h, int rows, int columns) {
      _x = x;
      _y = y;
      _w = w;
      _h = h;
      _rc = rows;
      _cc = columns;
      return this;
    }


    /**
     * _getArray stores a clone in the cache because the static _key itself is overwritten on every
     * lookup.
     */
    public Object clone() {
      try {
        return super.clone();
      } catch (CloneNotSupportedException e) {
        return null;
      } // end of try-catch
    }
  }

  private int _rows, _columns;
  private static boolean acions_inited = false;
  static Class perfectSquareActionClass, arrayClass;


  /* -- Protocol */
  public LxAbstractArray() {
    this(CLASS_NAME, null, null);
  }


  public LxAbstractArray(LxContainer container) {
    this(CLASS_NAME, container, null);
  }


  public LxAbstractArray(LxContainer container, Rectangle2D bounds) {
    this(CLASS_NAME, container, bounds);
  }


  LxAbstractArray(String name, LxContainer container, Rectangle2D bounds) {
    super(name, container, bounds, false);

    _rows = DEFAULT_NUM_ROWS;
    _columns = DEFAULT_NUM_COLS;

    // Registers the perfect-square action only on the first construction of any array; the class
    // objects are looked up by name once and kept in the static fields.
    if (!acions_inited) {
      acions_inited = true;
      LxComponent.registerActionClass(PERFECT_SQUARE_ACTION, perfectSquareActionClass == null ? (perfectSquareActionClass = class$("com.gardaria.jloox.LxElement$PerfectSquareAction")) : perfectSquareActionClass, arrayClass == null ? (arrayClass = class$("com.gardaria.jloox.LxAbstractArray")) : arrayClass);
    } // fi
    _postInitialize();
  }


  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);
    // Reads columns before rows, matching the order saveAsJLX writes them; going through the
    // public setters means a stored count below 1 raises IllegalArgumentException.
    setColumns(LxSaveUtils.readInt(in));
    setRows(LxSaveUtils.readInt(in));
    LxSaveUtils.readEndOfPart(in);
  }


  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    LxSaveUtils.writeInt(out, getColumnCount());
    LxSaveUtils.writeInt(out, getRowCount());
    LxSaveUtils.writeEndOfPart(out);
  }


  protected static void createInteractively(Class c, final  LxAbstractView view) {
    RectangularCreation creation = new RectangularCreation(c, view) {
        public void draw(Graphics g, int x, int y, int w, int h, Point pos) {
          super.draw(g, x, y, w, h, pos);
    int lh, cw;

    // Integer division splits the rubber band into DEFAULT_NUM_ROWS by DEFAULT_NUM_COLS cells: h =
    // 100 gives lh = 25 and lines at y+25, y+50 and y+75.
    lh = h / DEFAULT_NUM_ROWS;
    cw = w / DEFAULT_NUM_COLS;

    for (int i=1;i<DEFAULT_NUM_ROWS;i++)
      g.drawLine(x, y + i * lh, x + w, y + i * lh);

    for (int i=1;i<DEFAULT_NUM_COLS;i++)
      g.drawLine(x + i * cw, y, x + i * cw, y + h);
        }
    };

    view._createInteractively(creation);
  }



  protected LxVectorial.ShapeData[] getShapeData() {
    // The grid is centered on the origin: width 80 and height 40 give a rectangle from (-40, -20)
    // of size 80 by 40.
    Shape shape = _getArray(getRowCount(), getColumnCount(), -(float)getWidth() / 2.0f, -(float)getHeight() / 2.0f, (float)getWidth(), (float)getHeight());
    return new LxVectorial.ShapeData[] {new LxVectorial.StandardShapeData(shape)};
  }


  public final int getColumnCount() {
    return _columns;
  }


  public final int getRowCount() {
    return _rows;
  }


  public final void setColumns(int columns) {
    _setColumns(columns, true);
  }


  public final void setRows(int rows) {
    _setRows(rows, true);
  }


  public Shape[] getShape() {
    ShapeData[]  data = getShapeData();
    Shape[] result = new Shape[data.length];

    for (int i=0;i<data.length;i++)
      result[i] = data[i].shape;

    return result;
  }

  /*
   * Interface LxSymmetrical
   */
  public void flip() {
  }


  /**
   * Does nothing, like flip, so flipping or mirroring leaves the grid as it is.
   */
  public void mirror() {
  }


  private Shape _getArray(int rows, int columns, float x, float y, float w, float h) {
    // One static key serves every lookup; each call overwrites its fields before querying the
    // cache.
    _key.set(x, y, w, h, rows, columns);
    GeneralPath result = (GeneralPath)LxVectorial._cache.get(_key);

    if (result == null) {
      result = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
      float lh, cw;

      result.moveTo(x, y);
      result.lineTo(x + w, y);
      result.lineTo(x + w, y + h);
      result.lineTo(x, y + h);
      result.closePath();

      // Outer border first, then rows - 1 horizontal and columns - 1 vertical interior lines: rows
      // 4, h 40 and y -20 give lh 10 and lines at y = -10, 0 and 10.
      lh = h / rows;
      cw = w / columns;

      for (int i=1;i<rows;i++) {
        result.moveTo(x, y + i * lh);
        result.lineTo(x + w, y + i * lh);
      } // rof

      for (int i=1;i<columns;i++) {
        result.moveTo(x + i * cw, y);
        result.lineTo(x + i * cw, y + h);
      } // rof
      LxVectorial._cache.put(_key.clone(), result);
    } // fi

    return result;
  }


  private void _setColumns(int value, boolean insert) {
    int old = _columns;

    // Setting the current value does nothing, with no undo edit and no event; only an actual
    // change is checked against the lower bound.
    if (value == old)
      return;
    else if (value < 1)
      throw new IllegalArgumentException("number of columns < 1");

    // Bounds are taken before the change so fireComponentMorphed reports the area the old grid
    // covered.
    Rectangle2D old2 = getStrokedBounds2D();
    _columns = value;

    // Undo and redo pass insert false, so replaying an edit does not record another one.
    if (insert && _undoOn())
      addUndoEdit(new ColumnsEdit(this, old));


    fireComponentMorphed(old2);
  }


  /**
   * Same steps as _setColumns, applied to the row count.
   */
  private void _setRows(int value, boolean insert) {
    int old = _rows;

    if (value == old)
      return;
    else if (value < 1)
      throw new IllegalArgumentException("number of rows < 1");

    Rectangle2D old2 = getStrokedBounds2D();
    _rows = value;

    if (insert && _undoOn())
      addUndoEdit(new RowsEdit(this, old));

    fireComponentMorphed(old2);
  }

  /**
   * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError.
   */
  static Class class$(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
