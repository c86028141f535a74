package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Base class for parallelograms.
 * The shape is defined by three corners; the fourth corner is deduced
 * from them. Angles and rotation of the shape can be locked.
 */
public abstract  class LxAbstractParallelogram
     extends LxPathElement
     implements Serializable, LxShadowElement, LxSymmetrical {

  static final String CLASS_NAME = "LxAbstractParallelogram";
  /** Name of action used to toggle rotation lock. */
  public final static String LOCK_ROTATION_ACTION = "toggle-lock-rotation";
  /** Name of action used to toggle angles lock. */
  public final static String LOCK_ANGLES_ACTION = "toggle-lock-angles";
  /** Ensures that actions subclass is registered only once. */
  private static boolean actions_inited = false;

  private Shadow _shadow;

  // Rotation locked constraint.
  private boolean _rotation_locked;
  // Angles locked constraint.
  private boolean _angles_locked;

  // Unit vectors along sides 0-1 (u) and 0-3 (v).
  double _vectorUx;
  double _vectorUy;
  double _vectorVx;
  double _vectorVy;

  static Class lockRotationActionClass;
  static Class parallelogramClass;
  static Class lockAnglesActionClass;

  /**
   * Constructor called by derived classes.
   * The parent container is null and no points are set.
   */
  public LxAbstractParallelogram() {
    this(CLASS_NAME, null, null);
  }

  /**
   * Constructor called by derived classes.
   * No points are set.
   *
   * @param container container in which this component will be
   * added, may be <tt>null</tt>.
   */
  public LxAbstractParallelogram(final LxContainer container) {
    this(CLASS_NAME, container, null);
  }

  /**
   * Constructor called by derived classes.
   * Builds a rectangle covering <tt>rect</tt>, with angles locked.
   * The parent container is null.
   *
   * @param rect define parallelogram coordinates and size.
   */
  public LxAbstractParallelogram(Rectangle2D rect) {
    this(CLASS_NAME, null, null);
    setPoints(new double[] {rect.getX(), rect.getY(),
                       rect.getX() + rect.getWidth(), rect.getY(),
                       rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()});
    setAngleLocked(true);

  }

  /**
   * Constructor called by derived classes.
   * Builds a rectangle covering <tt>rect</tt>, with angles locked.
   *
   * @param container container in which this component will be
   * added, may be <tt>null</tt>.
   * @param rect define parallelogram coordinates and size.
   */
  public LxAbstractParallelogram(LxContainer container,Rectangle2D rect) {
    this(CLASS_NAME, container, null);
    setPoints(new double[] {rect.getX(), rect.getY(),
                       rect.getX() + rect.getWidth(), rect.getY(),
                       rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight()});
    setAngleLocked(true);

  }

  /**
   * Constructor called by derived classes: builds shape from three points
   * (see {@link #setPoints(double[]) setPoints}).
   * The parent container is null.
   *
   * @param pts coordinates of the corners, may be <tt>null</tt>.
   */
  public LxAbstractParallelogram(double[] pts) {
    this(CLASS_NAME, null, pts);
  }

  /**
   * Constructor called by derived classes: builds shape from three points
   * (see {@link #setPoints(double[]) setPoints}).
   *
   * @param container container in which this component will be
   * added, may be <tt>null</tt>.
   * @param pts coordinates of the corners, may be <tt>null</tt>.
   */
  public LxAbstractParallelogram(LxContainer container, double[] pts) {
    this(CLASS_NAME, container, pts);
  }

  /**
   * Shared by all public constructors. The lock-action classes are registered once per JVM,
   * guarded by the static flag, before any instance state is set.
   */
  LxAbstractParallelogram(String classname, LxContainer container,double[] pts) {
    super(classname, container,false);

    // The flag is set before registering, so a failed registration is not retried by later
    // constructors.
    if (!actions_inited) {
      actions_inited = true;
      LxComponent.registerActionClass(LOCK_ROTATION_ACTION,
                                      (lockRotationActionClass != null)? lockRotationActionClass : (lockRotationActionClass = loadClass("com.gardaria.jloox.LxAbstractParallelogram$LockRotationAction")),
                                      (parallelogramClass != null)? parallelogramClass : (parallelogramClass = loadClass("com.gardaria.jloox.LxAbstractParallelogram"))
                                      );
      LxComponent.registerActionClass(LOCK_ANGLES_ACTION,
                                      (lockAnglesActionClass != null)? lockAnglesActionClass : (lockAnglesActionClass = loadClass("com.gardaria.jloox.LxAbstractParallelogram$LockAnglesAction")),
                                      (parallelogramClass != null)? parallelogramClass : (parallelogramClass = loadClass("com.gardaria.jloox.LxAbstractParallelogram"))
                                      );
    }

    _shadow = null;

    _rotation_locked = false;
    _angles_locked = false;

    // Fields are reset here and again in clone(), so both creation paths start without a Shadow.
    _initObjectVariables();
    // Ensure graph is ready.
    getGraph();

    // With null points the path stays empty. The unit vectors are then not computed until a lock
    // changes or a drag handle is released.
    if (pts!=null)
        setPoints(pts);

    _postInitialize();
  }

  /**
   * The superclass copy would share this instance's Shadow. _initObjectVariables drops that
   * reference, and the setters below rebuild an independent Shadow only when thickness is non-zero
   * or inversion is set.
   */
  public Object clone() {
    LxAbstractParallelogram o = (LxAbstractParallelogram) super.clone();
    if (o == null) {
      return null;
    }
    o._initObjectVariables();

    o.setShadowThickness(getShadowThickness());
    o.setInverted(isInverted());
    // The setters return early when the value is unchanged, so only states that differ from the
    // fresh clone's false defaults fire events or add undo edits.
    o.setRotationLocked(isRotationLocked());
    o.setAngleLocked(isAngleLocked());
    return o;
  }

  /**
   * Index 0 always holds a hidden, non-resizing target handle, so corner handles start at 1 and
   * side handles at 5. Every "- 1" and "i - 5" offset in this class relies on that layout.
   */
  void _addHandle(LxHandle handle, boolean notify) {
    // Adds handle at index 0 (target) if none previously.
    if (getHandleCount() == 0) {
      LxHandle h = new LxHandle(new Point2DDouble(0, 0));
      h.setResizes(false);
      h.setVisible(false);
      // Really adds it as first handle.
      super._addHandle(h,false);
    }

    super._addHandle(handle, notify);
  }

  /**
   * Adds listeners to the corner handles created by the superclass, then
   * adds one handle in the middle of each side to move that side.
   */
  protected void createHandles() {
    super.createHandles();

    LxHandleAdapter a = new LxHandleAdapter() {
      public void handleReleased(LxHandleEvent event) {
        // Unit vectors are refreshed only at release, so projections during a drag use the
        // directions from before the drag began.
        LxAbstractParallelogram.this.computeUnitVectors();
      }

      public void handleDragged(LxHandleEvent event) {
        if (isGhost()) {
          return;
        }
        Rectangle2D oldBnd = getStrokedBounds2D();
        LxHandle h = event.getHandle();
        // -1 because index 0 is for target handle.
        int index = h.getComponent().getHandleIndex(h) - 1;
        double[] old = getPath();
        double dx = event.getDeltaX();
        double dy = event.getDeltaY();

        // The corner has already been moved by the framework when this runs. If either dimension
        // would drop below 1, the corner is moved back by (-dx,-dy) through the superclass, so no
        // parallelogram correction is applied.
        if ((getWidth() + dx < 1) || (getWidth() - dx < 1) ||
            (getHeight() - dy<1)|| (getHeight() + dy< 1)) {
          // reverse operation
          LxAbstractParallelogram.super.replacePath(old[index * 2] + (-1) * dx, old[index * 2 + 1] + (-1) * dy,
                                               index);
          return;
        }

        // The local named angles_locked really means "constrain the drag". It is true when
        // rotation is locked or Shift is held. Inside _computeParaPoints, isAngleLocked() then
        // chooses between projection and plain translation.
        boolean angles_locked = isRotationLocked()
            || ( (event.getMouseEvent().getModifiers() & InputEvent.SHIFT_MASK) != 0);
        // Rotation locked or shift key down
        double[] pts = _computeParaPoints(old, index, dx, dy,
                                          angles_locked);
        if (pts != null) {
          for (int i = 0; i < 4; i++) {
            // Only changed corners are replaced, which avoids needless path events. The superclass
            // call is used so that replacePath below does not re-derive corners a second time.
            if ( (old[2 * i] != pts[2 * i]) || (old[2 * i + 1] != pts[2 * i + 1])) {
              // call LxPathElement because must not test angles
              LxAbstractParallelogram.super.replacePath(pts[2 * i], pts[2 * i + 1], i);
            }
          }

          // The path is notified once after all corners change. The morph event carries the bounds
          // from before the drag so the old area can be repainted.
          pathUpdated();

          fireComponentMorphed(oldBnd);
          return;
        }
      }


    };

    for (int i = 1; i < getHandleCount(); i++) {
      getHandle(i).addHandleListener(a);
    }

    // Create handles, one for each parallelograms side.
    double[] path = getPath();

    // Each side handle is placed at the midpoint of side i to i+1, relative to the center and
    // scaled by the size. Example: a 10x4 rectangle centered at the origin, side 0 from (-5,-2) to
    // (5,-2), gives a midpoint (0,-2) and a handle at (0, -0.5).
    for (int i = 0; i < 4; i++) {
      // Computes scale factor for LxHandle initialization.
      int index1 = i * 2;
      // The modulo closes the loop: side 3 joins corner 3 to corner 0.
      int index2 = ( (i + 1) % 4) * 2;
      double dx = (path[index1] + path[index2]) / 2 - getCenterX();
      double dy = (path[index1 + 1] + path[index2 + 1]) / 2 - getCenterY();

      LxHandle h = new LxHandle(dx / getWidth(), dy / getHeight());
      addHandle(h);

      final int index = i;

      h.addHandleListener(new LxHandleAdapter() {
        // The loop index is captured in a final field because anonymous classes can only see final
        // locals.
        private final int _index = index ;
        private Point2D _old1;
        private Point2D _old2;

        // Both endpoints of the side are recorded at press time so that release can register one
        // undo edit covering the whole drag.
        public void handlePressed(LxHandleEvent event) {
          int i1 = _index;
          int i2 = (_index + 1) % 4;
          _old1 = getPathPoint(i1);
          _old2 = getPathPoint(i2);
        }

        public void handleReleased(LxHandleEvent event) {
          int i1 = _index;
          int i2 = (_index + 1) % 4;
          Point2D[] old2d = {_old1, _old2};
          int[] indexes = {i1, i2};

          addUndoEdit(new ReplaceMultiEdit(LxAbstractParallelogram.this, old2d,indexes));
        }

        public void handleDragged(LxHandleEvent event) {
          if (isGhost()) {
            return;
          }
          double dx = event.getDeltaX();
          double dy = event.getDeltaY();

          // Each side only guards the dimension it shrinks. Side 1 is the right side moving with
          // +dx, side 3 the left with -dx, side 0 the top with -dy, and side 2 the bottom with
          // +dy. This assumes the default corner order, before any rotation.
          if ( (_index == 1 && getWidth() + dx < 1)
              || (_index == 3 && getWidth() - dx < 1)
              || (_index == 0 && getHeight() - dy < 1)
              || (_index == 2 && getHeight() + dy < 1)) {
            return;
          }

          double[] old = getPath();
          int i1 = _index * 2;
          int i2 = ( (_index + 1) % 4) * 2;

          // m is 1 when the side move must keep the shape's angles, either because angles are
          // locked or because Shift is held.
          int m = (!isAngleLocked() && ( (event.getMouseEvent().getModifiers()
                                          & InputEvent.SHIFT_MASK) == 0)) ?
              0 : 1;

          if (m == 1) {
            // With angles locked, the drag is projected onto the line through the midpoints of the
            // opposite side and this side. The side then slides only along that axis, so the shape
            // keeps its angles.
            if (isAngleLocked()) {
              int i3 = ( (_index + 3) % 4) * 2;
              int i4 = ( (_index + 2) % 4) * 2;

              // midpoints of the opposite side and of this side
              Point2D a = new Point2D.Double( (old[i3] + old[i4]) / 2,
                                             (old[i3 + 1] + old[i4 + 1]) / 2);
              Point2D b = new Point2D.Double( (old[i1] + old[i2]) / 2,
                                             (old[i1 + 1] + old[i2 + 1]) / 2);
              // corner with the handle
              Point2D c = new Point2D.Double(old[i1], old[i1 + 1]);
              // shifted point
              Point2D d = new Point2D.Double(old[i1] + dx,
                                             old[i1 + 1] + dy);

              Point2D result = _computeProjection(a, b, c, d, _index, 0);
              // The displacement is measured from the old midpoint of this side, so both endpoints
              // receive the same offset.
              dx = result.getX() - (old[i1] + old[i2]) / 2;
              dy = result.getY() - (old[i1 + 1] + old[i2 + 1]) / 2;
            }
            // The superclass replacePath is used so that moving one endpoint does not trigger
            // corner re-derivation. Both endpoints move by the same vector, which keeps the sides
            // parallel.
            LxAbstractParallelogram.super.replacePath(old[i1] + dx, old[i1 + 1] + dy,
                                                 i1 / 2);
            LxAbstractParallelogram.super.replacePath(old[i2] + dx, old[i2 + 1] + dy,
                                                 i2 / 2);
          }
          else { //angle unlocked case

            // Without the constraint, the side is translated freely by the raw mouse delta. The
            // angles change because the adjacent sides rotate.
            LxAbstractParallelogram.super.replacePath(old[i1] + dx, old[i1 + 1] + dy, i1 / 2);
            LxAbstractParallelogram.super.replacePath(old[i2] + dx, old[i2 + 1] + dy, i2 / 2);
          }


        }
      });
    }

    // Side handles are stored as ratios of the size. After any morph they are recomputed from the
    // new corners. Indices 5 to 8 map to sides 0 to 3 because of the hidden target handle and the
    // four corner handles.
    addComponentListener(new LxComponentAdapter() {
      public void componentMorphed(LxComponentEvent ev) {
        double[] path = getPath();
        int count = getHandleCount();

        // The count bound skips the update while side handles have not all been added yet.
        for (int i = 5; (i < 9) && (i < count); i++) {
          // corners of the parallelogram
          int idx0 = 2 * (i - 5);
          int idx1 = 2 * ( (i - 5 + 1) % 4);
          // Middle of the side relative to center
          double dx = (path[idx0] + path[idx1]) / 2 - getCenterX();
          double dy = (path[idx0 + 1] + path[idx1 + 1]) / 2 - getCenterY();
          getHandle(i).setCenter(dx / getWidth(), dy / getHeight());
        }
      }
    });

  }

  /**
   * Reads parallelogram-specific data and attributes from input stream.
   * These data are the rotation and angles lock states.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    // The read order must match saveAsJLX exactly: rotation lock, then angle lock, then the
    // end-of-part marker.
    super.readFromJLX(in, version);

    // The fields are assigned directly, so loading adds no undo edits, fires no property events
    // and leaves the action state untouched.
    _rotation_locked = LxSaveUtils.readBoolean(in);
    _angles_locked = LxSaveUtils.readBoolean(in);

    LxSaveUtils.readEndOfPart(in);
  }

  /**
   * Writes parallelogram-specific data and attributes to output stream.
   * These data are the rotation and angles lock states.
   */
  public void saveAsJLX(OutputStream out) throws IOException {
    // Written after the superclass data. Any new field must be added in the same position in
    // readFromJLX.
    super.saveAsJLX(out);

    LxSaveUtils.writeBoolean(out, _rotation_locked);
    LxSaveUtils.writeBoolean(out, _angles_locked);

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Creates an element of class <tt>target</tt> interactively in the given view:
   * the user clicks three corners of the parallelogram.
   */
  protected static void createInteractively(final Class target,
                                            final LxAbstractView container) {
    container._createInteractively(new ParaCreation(target,container));
  }

  /**
   * Creates an element of class <tt>target</tt> interactively in the given view,
   * defined by a rectangle drawn by the user.
   */
  protected static void createInteractivelyAsRectangle(final Class target,
                                                       final LxAbstractView container) {
    container._createInteractively(new LxVectorial.RectangularCreation(target,container));
  }


  /**
   * Replaces one point of the path. If the path has four points, the
   * adjacent corners are updated so that the shape stays a parallelogram.
   *
   * @param x new point x coordinate.
   * @param y new point y coordinate.
   * @param index point index to change.
   */
  public void replacePath(double x, double y, int index) {
    // The parallelogram rule only applies once all four corners exist. While the shape has fewer
    // points, it is edited as a plain path.
    if (getPathPointCount() != 4) {
      super.replacePath(x, y, index);
      return;
    }

    double dx = 0;
    double dy = 0;

    double[] old = getPath();
    // The delta is taken before old is overwritten. The copy in old then holds the moved corner,
    // which is what the corner computation expects.
    dx = x - old[2 * index];
    dy = y - old[2 * index + 1];

    old[2 * index] = x;
    old[2 * index + 1] = y;

    super.replacePath(x, y, index);

    // The stored angle lock is used here, not the Shift key state, so programmatic edits follow
    // only the saved constraint.
    double[] pts = _computeParaPoints(old, index, dx, dy, _angles_locked);
    for (int i = 0; i < 4; i++) {
      if ( (old[2 * i] != pts[2 * i]) || (old[2 * i + 1] != pts[2 * i + 1])) {
        super.replacePath(pts[2 * i], pts[2 * i + 1], i);
      }
    }

  }

  /**
   * Returns coordinates of the point at specified index, in units of measure.
   */
  public Point2D getPoint(int i) {
    return getPathPoint(i);
  }

  /**
   * Returns the number of parallelogram corners.
   */
  public int getPointCount() {
    return getPathPointCount();
  }

  /**
   * Returns an array containing parallelogram corners, in
   * units of measure.
   */
  public Point2D[] getPoints() {
    Point2D[] points = new Point2D[getPointCount()];
    for (int i = 0; i < points.length; i++) {
      points[i] = getPoint(i);
    }
    return points;
  }

  /**
   * Returns angle lock status.
   */
  public boolean isAngleLocked() {
    return _angles_locked;
  }

  /**
   * Sets angles lock state.
   * Fires an "angles-locked" property change and updates the state of the
   * toggle action.
   * @see #isRotationLocked()
   */
  public void setAngleLocked(boolean b) {
    _setAngleLocked(b, true);
  }

  /**
   * Returns rotation lock status.
   */
  public boolean isRotationLocked() {
    return _rotation_locked;
  }

  /**
   * Sets rotation lock state.
   * Fires a "rotation-locked" property change and updates the state of the
   * toggle action.
   * @see #isAngleLocked()
   */
  public void setRotationLocked(boolean b) {
    _setRotationLocked(b, true);
  }

  /**
   * Sets the corners of the parallelogram.
   * If <tt>pts</tt> contains at least three pairs of coordinates, the fourth
   * corner is computed from the first three; otherwise the path is set as is.
   * @param pts coordinates of the corners.
   */
  public void setPoints(double[] pts) {
    // With three or more points, corner 3 is always derived from corners 0 to 2, and any fourth
    // pair given is replaced. Example: (0,0),(4,0),(5,3) gives corner 3 at (1,3).
    if (pts.length >= 6)
        setPath(_computeParaPoints(pts, 3, null));
    else
        setPath(pts);
  }

  /**
   * The undo flag is false when called from an undo edit, so undoing does not record a new edit.
   * Setting the same value returns early with no event.
   */
  private void _setAngleLocked(boolean b, boolean undo) {
    boolean old = _angles_locked;
    if (b == old) {
      return;
    }
    _angles_locked = b;

    // Unit vectors are refreshed on every lock change because the angle-locked projection falls
    // back on them.
    computeUnitVectors();

    if (undo && _undoOn()) {
      addUndoEdit(new LxAbstractParallelogram.LockAnglesEdit(this, old));
    }

    // The property event carries boxed Booleans so listeners receive the old and new values.
    _firePropertyChanged("angles-locked", (old) ? Boolean.TRUE : Boolean.FALSE, (b) ?
                         Boolean.TRUE : Boolean.FALSE);
    _setActionState(LOCK_ANGLES_ACTION, b);
  }

  private void _setRotationLocked(boolean b, boolean undo) {
    boolean old = _rotation_locked;
    if (b == old) {
      return;
    }
    _rotation_locked = b;

    if (undo && _undoOn()) {
      addUndoEdit(new LxAbstractParallelogram.LockRotationEdit(this, old));
    }

    _firePropertyChanged("rotation-locked", (old) ? Boolean.TRUE : Boolean.FALSE, (b) ?
                         Boolean.TRUE : Boolean.FALSE);
    _setActionState(LOCK_ROTATION_ACTION, b);
  }

  /**
   * Computes the unit vectors along sides 0-1 and 0-3, used by the
   * projection when lines are parallel.
   **/
  private void computeUnitVectors() {
    double[] path = getPath();
    if ( (path != null) && (path.length != 0)) {
      // Rename points index values.
      double pt0x = path[0];
      double pt0y = path[1];
      double pt1x = path[2];
      double pt1y = path[3];
      // The names say pt2, but these are corner 3, so v runs along side 0 to 3.
      double pt2x = path[6];
      double pt2y = path[7];

      // u and v are viewed as unit vectors for computing vector base to describe
      // parallelogram.
      double vec_norm = Math.sqrt( (pt1x - pt0x) * (pt1x - pt0x) +
                                  (pt1y - pt0y) * (pt1y - pt0y));

      _vectorUx = (pt1x - pt0x) / vec_norm;
      _vectorUy = (pt1y - pt0y) / vec_norm;

      vec_norm = Math.sqrt( (pt2x - pt0x) * (pt2x - pt0x) +
                          (pt2y - pt0y) * (pt2y - pt0y));

      _vectorVx = (pt2x - pt0x) / vec_norm;
      _vectorVy = (pt2y - pt0y) / vec_norm;

    }
  }


  /**
   * Computes the corner at index <i>index</i> from the three other ones so
   * that the four corners form a parallelogram.
   *
   * @param pts coordinates of at least three corners.
   * @param index index of the corner to compute.
   * @param resP if not <tt>null</tt>, receives the computed corner.
   * @return the four corners, or <tt>null</tt> if <tt>pts</tt> has fewer than
   * three points or <tt>index</tt> is out of range.
   */
  private static double[] _computeParaPoints(double[] pts, int index, Point2D resP) {
    // Only the first three pairs are required. For an index other than 3, a fourth pair must also
    // be present or the copy loop reads past the array.
    if ( (pts == null) || (pts.length < 6)) {
      return null;
    }
    double[] result = new double[8];
    int other1, other2, other3;
    switch (index) {
      case 0:
        other1 = 1;
        other2 = 2;
        other3 = 3;
        break;
      case 1:
        other1 = 0;
        other2 = 3;
        other3 = 2;
        break;
      case 2:
        other1 = 1;
        other2 = 0;
        other3 = 3;
        break;
      case 3:
        other1 = 0;
        other2 = 1;
        other3 = 2;
        break;
      default:
        return null;
    }

    double mx = pts[other2 * 2] - pts[other1 * 2];
    double my = pts[other2 * 2 + 1] - pts[other1 * 2 + 1];

    for (int i = 0; i < 4; i++) {
      int pad = 2 * i;
      if (i == index) {
        // The opposite diagonal pair shares a midpoint, so the missing corner equals other3 minus
        // the side vector from other1 to other2.
        result[pad] = pts[other3 * 2] - mx;
        result[pad + 1] = pts[other3 * 2 + 1] - my;
        if (resP != null) {
          resP.setLocation(result[pad], result[pad + 1]);
        }
      }
      else {
        result[pad] = pts[pad];
        result[pad + 1] = pts[pad + 1];
      }
    }
    return result;
  }

  /**
   * Computes new list of parallelogram corners after the corner of index
   * <i>index</i> has been moved by (dx,dy).
   * <br>If <tt>angle_locked</tt> is true, the adjacent corners are found by
   * projection (or, if angles are not locked, one adjacent corner is
   * translated); otherwise the adjacent corners are rotated and scaled around
   * the opposite corner.
   *
   * @param pts coordinates of paralleloggram vertexes.
   * @param index index of vertex to move.
   * @param dx x displacement of vertex.
   * @param dy y displacement of vertex.
   * @param angle_locked true if the shape must be constrained.
   */
  private double[] _computeParaPoints(double[] pts, int index, double dx,
                                      double dy, boolean angle_locked) {
    if (dx == 0 && dy == 0) {
      return pts;
    }

    double[] result = new double[8];

    // Copy the input; only the updated corners are changed below.
    for (int i = 0; i < 8; i++) {
      result[i] = pts[i];
    }

    // corners relative to the moved one
    int vplus2 = (index + 2) % 4;
    int vminus1 = (index + 3) % 4;
    int vplus1 = (index + 1) % 4;

    if (angle_locked) {

      Point2D a = new Point2D.Double(pts[vplus2 * 2], pts[vplus2 * 2 + 1]);
      // shift is the corner's position before the move. ptRef is its position after the move.
      Point2D shift = new Point2D.Double(pts[index * 2] - dx,
                                         pts[index * 2 + 1] - dy);
      Point2D ptRef = new Point2D.Double(pts[index * 2], pts[index * 2 + 1]);

      // Rotation-only constraint (angles not locked): only the neighbour named nextPoint is moved,
      // by translating the opposite corner by the vector from notRef to the moved corner. The
      // other neighbour keeps its place.
      if (isAngleLocked() == false) {

        int nextPoint = 0;
        int notRefPoint = 0;
        switch (index) {
          case 0:
            nextPoint = 1;
            notRefPoint = 3;
            break;
          case 1:
            nextPoint = 0;
            notRefPoint = 2;
            break;
          case 2:
            nextPoint = 3;
            notRefPoint = 1;
            break;
          case 3:
            nextPoint = 2;
            notRefPoint = 0;
            break;
          default:

        }

        Point2D notRef = new Point2D.Double(pts[notRefPoint * 2],
                                            pts[notRefPoint * 2 + 1]);

        Point2D startP = _computeProjectionAnglesNotLock(a, notRef, ptRef);

        result[nextPoint * 2] = startP.getX();
        result[nextPoint * 2 + 1] = startP.getY();

      }
      else {

        // Adjacent corners at index - 1 and index + 1.
        Point2D ConcurrentPoint1 = new Point2D.Double(pts[vminus1 * 2],
            pts[vminus1 * 2 + 1]);
        Point2D ConcurrentPoint2 = new Point2D.Double(pts[vplus1 * 2],
            pts[vplus1 * 2 + 1]);

        // Each neighbour is moved to where the line from the opposite corner through it meets the
        // line through the moved corner parallel to its old neighbouring side. This keeps every
        // side direction unchanged.
        Point2D startP1 = _computeProjection(a, ConcurrentPoint1, shift, ptRef, index,
                                             0);
        Point2D startP2 = _computeProjection(a, ConcurrentPoint2, shift, ptRef, index,
                                             1);

        result[vminus1 * 2] = startP1.getX();
        result[vminus1 * 2 + 1] = startP1.getY();
        result[vplus1 * 2] = startP2.getX();
        result[vplus1 * 2 + 1] = startP2.getY();

      }

    }
    else {

      // u1 is the old vector from the opposite corner to the moved corner, and u2 is the new one.
      // The two neighbours are rotated and scaled about the opposite corner by the same map that
      // turns u1 into u2.
      double u1x = pts[index * 2] - pts[vplus2 * 2] - dx; // vertex minus displacement, from opposite corner
      double u1y = pts[index * 2 + 1] - pts[vplus2 * 2 + 1] - dy; // -
      double u2x = pts[index * 2] - pts[vplus2 * 2]; // vertex from opposite corner
      double u2y = pts[index * 2 + 1] - pts[vplus2 * 2 + 1]; // -

      // Rotation and scaling that maps u1 onto u2:
      // cos part = (u1.u2)/|u1|^2, sin part = (u1^u2)/|u1|^2
      // note for 2D vectors: u ^ v = ux*vy-uy*vx
      double norm2 = u1x * u1x + u1y * u1y;

      if (norm2 > 0) { // if norm2=0, no change will be made

        // This is complex division u2/u1. Example: u1=(2,0) and u2=(0,2) give cos2=0 and sin2=1, a
        // 90 degree turn with scale 1.
        double cos2 = (u2x * u1x + u1y * u2y) / (norm2);
        double sin2 = (u2y * u1x - u1y * u2x) / (norm2);

        double u5x = pts[vminus1 * 2] - pts[vplus2 * 2];
        double u5y = pts[vminus1 * 2 + 1] -
            pts[vplus2 * 2 + 1];
        double u6x = cos2 * u5x - sin2 * u5y + pts[vplus2 * 2];
        double u6y = cos2 * u5y + sin2 * u5x +
            pts[vplus2 * 2 + 1];
        double u7x = pts[vplus1 * 2] - pts[vplus2 * 2];
        double u7y = pts[vplus1 * 2 + 1] -
            pts[vplus2 * 2 + 1];
        double u8x = cos2 * u7x - sin2 * u7y + pts[vplus2 * 2];
        double u8y = cos2 * u7y + sin2 * u7x +
            pts[vplus2 * 2 + 1];
        result[vminus1 * 2] = u6x;
        result[vminus1 * 2 + 1] = u6y;
        result[vplus1 * 2] = u8x;
        result[vplus1 * 2 + 1] = u8y;

      }
    }
    return result;

  }

  /**
   * Returns start moved by the vector C - A. Example: start (1,1), A (0,0) and C (2,3) give (3,4).
   */
  private Point2D _computeProjectionAnglesNotLock(Point2D start, Point2D A, Point2D C) {

    Point2D endPoint = new Point2D.Double();

    // translate start by the vector from A to C.

    double diffx = C.getX() - A.getX();
    double diffy = C.getY() - A.getY();

    endPoint.setLocation(start.getX() + diffx, start.getY() + diffy);

    return endPoint;
  }

  /**
   * Returns the intersection of line AC with the line through D parallel to CF.
   * If these lines are parallel, C is shifted by the displacement F to D
   * projected on the unit vectors; <tt>index</tt> and <tt>moving_corner</tt>
   * select which projection is used.
   *
   * @param A first point of the first line.
   * @param C second point of the first line.
   * @param F point giving with C the direction of the second line.
   * @param D point of the second line.
   * @param index index of corner to move.
   * @param moving_corner selects the first (0) or second (1) projection.
   */
  private Point2D _computeProjection(Point2D A, Point2D C, Point2D F, Point2D D,
                                     int index,
                                     int moving_corner) {

    double y1 = A.getX();
    double y2 = A.getY();
    double y3 = C.getX();
    double y4 = C.getY();
    double y5 = F.getX();
    double y6 = F.getY();
    double y7 = D.getX();
    double y8 = D.getY();

    Point2D result = (Point2D) C.clone();

    // This is the cross product of the two line directions. It is zero when they are parallel, and
    // NaN when an input coordinate is NaN. In either case the unit-vector fallback is used.
    double div_x = ( (y4 - y2) * (y3 - y5)) - ( (y3 - y1) * (y4 - y6));

    if (div_x != 0 && !Double.isNaN(div_x)) {
      double x0 = ( (y3 - y5) * ( (y1 * y4) - (y3 * y2) + (y8 * (y3 - y1)))) -
          ( (y7 * (y4 - y6)) * (y3 - y1));
      double y0 = ( (y4 - y6) * ( (y1 * y4) - (y2 * y3) - (y7 * (y4 - y2)))) +
          ( (y8 * (y3 - y5)) * (y4 - y2));
      result.setLocation(x0 / div_x, y0 / div_x);
    }
    else {
      //if div_x == 0, lines are parallel: use the unit vectors instead
      double ux = D.getX() - F.getX();
      double uy = D.getY() - F.getY();
      // The displacement is split into components along u and v by dot products, which is exact
      // only when u and v are perpendicular.
      double k1 = ux * _vectorUx + uy * _vectorUy;
      double k2 = ux * _vectorVx + uy * _vectorVy;

      double div = _vectorUx * _vectorVy - _vectorUy * _vectorVx;

      double p1x = k1 * _vectorUx;
      double p1y = k1 * _vectorUy;
      double p2x = k2 * _vectorVx;
      double p2y = k2 * _vectorVy;

      double[] moves;
      // Corners 0 and 2 are followed by a neighbour along u first, and corners 1 and 3 by one
      // along v. The order of moves is therefore swapped so that moving_corner picks the matching
      // side.
      if (index == 0 || index == 2) {
        moves = new double[] {
            p1x, p1y, p2x, p2y};
      }
      else {
        moves = new double[] {
            p2x, p2y, p1x, p1y};
      }
      if (moving_corner == 0) {
        result.setLocation(result.getX() + moves[0], result.getY() + moves[1]);
      }
      else {
        result.setLocation(result.getX() + moves[2], result.getY() + moves[3]);
      }
    }

    return result;
  }

  /**
   * initialize private variable for instance when object creation by new used.
   */
  private void _initObjectVariables() {
    _shadow = null;
  }

  /**
   * Copies common element attributes, and shadow settings if the element
   * has any, from the given element to this one.
   *
   * @param from element whose attributes are copied
   */
  private void _copyAttributes(LxElement from) {
    setLineColor(from.getLineColor());
    setPaint(from.getPaint());
    setLineThickness(from.getLineThickness());
    setLineDashes(from.getLineDashes());
    setLayers(from.getLayers());
    setTransparency(from.getTransparency());
    setName(from.getName());
    setSelectable(from.isSelectable());
    setZoomable(from.isZoomable());
    setSensitive(from.isSensitive());
    setUserMovable(from.isUserMovable());
    setUserResizable(from.isUserResizable());
    setTrajectory(from.getTrajectory());
    setTrajectoryIncrement(from.getTrajectoryIncrement());
    setTrajectoryOffset(from.getTrajectoryOffset());
    setBlinkingEnabled(from.isBlinkingEnabled());
    setVisible(from.isVisible());

    if (from instanceof LxShadowElement) {
      setShadowThickness( ( (LxShadowElement) from).getShadowThickness());
      setInverted( ( (LxShadowElement) from).isInverted());
    }
  }

  /**
   * Returns shadow thickness.
   */
  public double getShadowThickness() {
    if (_shadow == null) {
      return 0;
    }
    else {
      return _shadow.getShadowThickness();
    }
  }

  /**
   * Returns inversion state of shadow.
   * @see #setInverted(boolean)
   */
  public boolean isInverted() {
    if (_shadow == null) {
      return false;
    }
    return _shadow.isInverted();
  }

  /**
   * Sets inversion state of shadow.
   *
   * @param b new inversion state.
   */
  public void setInverted(boolean b) {
    if (b == isInverted()) {
      return;
    }
    if (_shadow == null) {
      _shadow = new Shadow(this);
    }

    _shadow.setInverted(b);

    // A Shadow object is kept only while it has some effect. With no inversion and zero thickness
    // it is dropped, so the getters report the defaults.
    if (!isInverted() && getShadowThickness() == 0) {
      _shadow = null;
    }
  }

  /**
   * Sets shadow thickness.
   *
   * @param t new thickness.
   */
  public void setShadowThickness(double t) {
    if (t == getShadowThickness()) {
      return;
    }
    if (_shadow == null) {
      _shadow = new Shadow(this);
    }
    _shadow.setShadowThickness(t);

    if (!isInverted() && getShadowThickness() == 0) {
      _shadow = null;
    }
  }

  /**
   * Resizes component to specified dimensions, in units of measure.
   * @param dim dimension to set to component.
   * @see #setSize(double,double)
   */
  public void setSize(Dimension2D dim) {
    setSize(dim.getWidth(), dim.getHeight());
  }

  /**
   * Resizes component to specified dimensions, in units of measure.
   * If the parallelogram has neither width nor height, its corners are set to
   * a rectangle of the given size at {@link #getX() getX}, {@link #getY() getY}.
   * @param w new width of component.
   * @param h new height of component.
   */
  public void setSize(double w, double h) {
    // A shape with any extent is scaled by the superclass. Only a fully degenerate shape is
    // rebuilt as an axis-aligned rectangle at its position.
    if (getWidth() > 0 || getHeight() > 0) {
      super.setSize(w,h);
      return;
    }

    double x = getX();
    double y = getY();

    // Eight values are passed, but setPoints derives corner 3 from the first three, which gives
    // (x, y+h) here as well.
    setPoints(new double[] {
              x, y, x + w, y,
              x + w, y + h, x, y + h});

    computeUnitVectors();
  }

  /**
   * Flips the parallelogram.
   */
  public void flip() {
    super.flip();
  }

  /**
   * Mirrors the parallelogram.
   */
  public void mirror() {
    super.mirror();
  }

  /**
   * Resolves classes by name. A missing class becomes a NoClassDefFoundError, so callers need no
   * checked exception.
   */
  static Class loadClass(String s) {
    Class result;
    try {
      result = Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return result;
  }


  /**
   * Collects three corner clicks. The live preview is drawn in XOR mode, so drawing the same
   * figure twice erases it.
   */
  private static final class ParaCreation
      extends MouseAdapter
      implements LxElement.InteractiveCreation {
    private MouseMotionListener _motion_lstnr = null;
    LxAbstractView _view = null;
    private Class _target = null;
    private final Vector _pts = new Vector();
    final Point2D _current_pt = new Point2D.Double();

    private final MouseMotionListener _drag_lstnr = new MouseMotionAdapter() {
      public void mouseMoved(MouseEvent e) {
        // The preview follows the mouse between clicks, not only during drags.
        mouseDragged(e);
      }

      public void mouseDragged(MouseEvent e) {
        // Erases the previous preview, updates the point, then redraws. This order keeps exactly
        // one preview on screen.
        ParaCreation.this._draw();

        Point2D p = _view.applyMagneticGrid(e.getPoint());
        _current_pt.setLocation(p.getX(), p.getY());

        _draw();
      }
    };

    ParaCreation(Class target,
                 LxAbstractView view) {
      _target = target;
      _view = view;
    }

    final void _draw() {
      Graphics g = _view.getGraphics();
      g.setColor(Color.black);
      Lx.setXORMode(g, _view.getBackground());

      // With one point a rubber-band line is shown. With two points the full parallelogram is
      // shown, with the current mouse position as corner 2.
      if (_pts.size() == 1) {
        Point p0 = (Point) _pts.elementAt(0);
        g.drawLine(p0.x, p0.y, (int) _current_pt.getX(),
                   (int) _current_pt.getY());
      }
      else if (_pts.size() == 2) {
        Point p0 = (Point) _pts.elementAt(0);
        Point p1 = (Point) _pts.elementAt(1);
        Point2D p2 = new Point2D.Double();
        double[] pts = new double[6];
        pts[0] = p0.x;
        pts[1] = p0.y;
        pts[2] = p1.x;
        pts[3] = p1.y;
        pts[4] = _current_pt.getX();
        pts[5] = _current_pt.getY();

        _computeParaPoints(pts, 3, p2);
        g.drawLine(p0.x, p0.y, p1.x, p1.y);
        g.drawLine(p0.x, p0.y, (int) p2.getX(), (int) p2.getY());
        g.drawLine(p1.x, p1.y, (int) _current_pt.getX(),
                   (int) _current_pt.getY());
        g.drawLine( (int) _current_pt.getX(), (int) _current_pt.getY(),
                   (int) p2.getX(), (int) p2.getY());
      }
    }

    public void mousePressed(MouseEvent e) {
      Point2D pt = _view.applyMagneticGrid(e.getPoint());
      _current_pt.setLocation(pt.getX(), pt.getY());

      // A right click erases the preview and ends creation without making an element.
      if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        _draw();
        _view._finishCreation(null);
      }
      else {

        if (_pts.size() == 0) {
          _pts.addElement(new Point( (int) pt.getX(), (int) pt.getY()));
          // Motion tracking starts only after the first click, so no preview is drawn before a
          // corner exists.
          _motion_lstnr = _drag_lstnr;
          _view.addMouseMotionListener(_motion_lstnr);
        }
        else if (_pts.size() == 1) {
          // Erased before the point is added, because the figure drawn depends on how many points
          // there are.
          _draw();
          _pts.addElement(new Point( (int) pt.getX(), (int) pt.getY()));
          _draw();
        }
        else if (_pts.size() == 2) {
          _pts.addElement(new Point( (int) pt.getX(), (int) pt.getY()));
          // The third point is drawn once without a prior erase. The preview left from moving the
          // mouse is thereby removed, since XOR drawing the same figure toggles it off.
          _draw();
          finish();
        }
      }
    }

    public void start() {
      _view.addMouseListener(this);
    }

    public void stop() {
      if (_motion_lstnr != null) {
        _view.removeMouseMotionListener(_motion_lstnr);
        _motion_lstnr = null;
      }
      _view.removeMouseListener(this);

      // Erases the preview once per remaining state before shrinking the list. The first point
      // draws nothing on its own, so the loop stops above index 0.
      for (int i = _pts.size()-1; i>0; i--)
      {
          _draw();
          _pts.remove(i);
      }
      _pts.removeAllElements();
    }

    public void finish() {
      LxAbstractParallelogram o = null;
      try {
        int n = _pts.size();
        double[] points = new double[n * 2];
        double ratio = _view.getZoomFactor();
        int j = 0;
        for (int i = 0; i < n; i++) {
          // The stored points are java.awt.Point objects, which extend Point2D. They are in screen
          // pixels and are divided by the zoom to get model units.
          Point2D p2 = (Point2D) _pts.elementAt(i);
          points[j++] = p2.getX() / ratio;
          points[j++] = p2.getY() / ratio;
        }
        _pts.removeAllElements();

        // The target class must declare a public constructor taking (LxContainer, double[]).
        // Otherwise creation ends with no element.
        Constructor ctor = _target.getConstructor(new Class[] {
                                                  (containerClass != null) ? containerClass : (containerClass = loadClass(
            "com.gardaria.jloox.LxContainer")),
                                                  (doubleArrayClass != null) ? doubleArrayClass : (doubleArrayClass = loadClass(
            "[D"))});
        o = (LxAbstractParallelogram) ctor.newInstance(new Object[] {
            _view.getGraph(), points});
      }
      catch (Exception e) {
        _view._finishCreation(null);
        return;
      }
      _view._finishCreation(o);
    }

    static Class loadClass(String s) {
      Class result;
      try {
        result = Class.forName(s);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      return result;
    }

    static Class containerClass;
    static Class doubleArrayClass;
  }

  private static final class LockAnglesEdit
      extends LooxUndoableEdit {
    private static final String LOCK_ANGLES_UNDO = "lock-anglesUndo";

    public LockAnglesEdit(LxAbstractParallelogram parallelogram, boolean old) {
      super(parallelogram, Resources.get(LOCK_ANGLES_UNDO, "lock angles"), old);
    }

    /**
     * false prevents the undo from recording a new edit while it restores the state.
     */
    void _undoEdit(boolean angle_locked) {
      ( (LxAbstractParallelogram) _getHost())._setAngleLocked(angle_locked,
          false);
    }
  }

  static final class LockAnglesAction
      extends LxAbstractToggleAction
      implements Serializable {
    private final LxAbstractParallelogram parallelogram;

    LockAnglesAction(LxAbstractParallelogram parallelogram) {
      super(LOCK_ANGLES_ACTION, "Lock angles",
            "Lock paralellogram angles",

            null, "Lock angles",
            "Unlock paralellogram angles",
            null,
            false, true);
      this.parallelogram = parallelogram;
      // The toggle starts in sync with the element's current lock.
      setState(parallelogram.isAngleLocked());
    }

    public void processAction(ActionEvent e) {
      parallelogram.setAngleLocked(!parallelogram.isAngleLocked());
    }
  }

  private static final class LockRotationEdit
      extends LooxUndoableEdit {
    private static final String LOCK_ROTATION_UNDO = "lock-rotationUndo";

    public LockRotationEdit(LxAbstractParallelogram parallelogram, boolean old) {
      super(parallelogram, Resources.get(LOCK_ROTATION_UNDO, "lock rotation"),
            old);
    }

    /**
     * false prevents the undo from recording a new edit while it restores the state.
     */
    void _undoEdit(boolean rotation_locked) {
      ( (LxAbstractParallelogram) _getHost())._setRotationLocked(
          rotation_locked, false);
    }
  }

  static final class LockRotationAction
      extends LxAbstractToggleAction
      implements Serializable {
    private final LxAbstractParallelogram parallelogram;

    LockRotationAction(LxAbstractParallelogram parallelogram) {
      super(LOCK_ROTATION_ACTION, "Lock rotation",
            "Lock paralellogram rotation",

            null, "Lock rotation",
            "Unlock paralellogram rotation",
            null,
            false, true);
      this.parallelogram = parallelogram;
      setState(parallelogram.isRotationLocked());
    }

    public void processAction(ActionEvent e) {
      parallelogram.setRotationLocked(!parallelogram.isRotationLocked());
    }
  }
}
