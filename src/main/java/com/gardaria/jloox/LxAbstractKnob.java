/*
 * Rotary knob element that maps a numeric variable onto an angle range and turns its indicator
 * parts to match. Three helpers share the knob's state. Angles holds the minimum and maximum angle
 * in degrees. Box converts between values, angles and mouse positions around the centre of part 1,
 * or of the knob itself. Indicator rotates the children of part 2 by the change in angle whenever
 * the value, the angles or the parts change. The angle bounds are saved after the superclass data,
 * and on reading they are restored before adjust realigns the indicator.
 */
package com.gardaria.jloox;

import java.awt.event.InputEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class LxAbstractKnob extends LxAbstractValueDyno
  implements Serializable {

  static final String CLASS_NAME = "LxAbstractKnob";
  private Box _box;
  private Indicator _indicator;
  private Angles _angles;

  public LxAbstractKnob() {
    this(CLASS_NAME, null);
  }

  public LxAbstractKnob(LxContainer container) {
    this(CLASS_NAME, container);
  }
  /**
   * The helpers and their listeners are built before _postInitialize runs.
   */
  LxAbstractKnob(String name, LxContainer container) {
    super(name, container);
    _box = null;
    _indicator = null;
    _angles = null;
    _initObjectVariables();
    _postInitialize();
  }

  /**
   * The clone gets fresh helpers and listeners bound to itself instead of the original's, then
   * copies the angle range and realigns its indicator.
   */
  public Object clone() {
    LxAbstractKnob cloned = (LxAbstractKnob) super.clone();
    if (cloned == null) {
      return null;
    } else {
      cloned._initObjectVariables();
      cloned.setMinimumAngle(getMinimumAngle());
      cloned.setMaximumAngle(getMaximumAngle());
      cloned.adjust();
    }
    return cloned;
  }
  /**
   * Reads the minimum and then the maximum angle, the same order saveAsJLX writes them, followed
   * by the end-of-part marker.
   */
  public void readFromJLX(InputStream in, String loaderName) throws IOException {
    super.readFromJLX(in, loaderName);
    setMinimumAngle(LxSaveUtils.readDouble(in));
    setMaximumAngle(LxSaveUtils.readDouble(in));
    LxSaveUtils.readEndOfPart(in);
    adjust();
  }
  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);
    LxSaveUtils.writeDouble(out, getMinimumAngle());
    LxSaveUtils.writeDouble(out, getMaximumAngle());
    LxSaveUtils.writeEndOfPart(out);
  }
  /**
   * Indicator parts are realigned to the current value before the group is broken up.
   */
  public void ungroup() {
    adjust();
    super.ungroup();
  }
  public double getMaximumAngle() {
    return _angles.getMax();
  }
  public double getMinimumAngle() {
    return _angles.getMin();
  }
  public void setMaximumAngle(double newMaxAngle) {
    _angles.setMax(newMaxAngle);
  }
  public void setMinimumAngle(double newMinAngle) {
    _angles.setMin(newMinAngle);
  }
  /**
   * Unlike _reshape, this applies an absolute turn: each part-2 child is rotated by the full value
   * angle in radians. _lastAngle stores that angle so later reshapes rotate by differences from
   * it.
   */
  void adjust() {
    _indicator._lastAngle = Math.PI * _box.valToAngle(_variable.get())
         / 180.0;
    Point2D pt = _box.getCenter();
    if (pt == null) {
      return;
    }
    LxComponent nodes[] = getChildren(2);
    for (int i = 0; i < nodes.length; i++) {
      _indicator._rotateOne(nodes[i], pt, _indicator._lastAngle);
    }

  }
  private void _initObjectVariables() {
    _box = new Box();
    _indicator = new Indicator();
    _angles = new Angles();
    // A press with button 1 and no Alt, Meta or Ctrl, while the view's edit mode is 1, sets the
    // value from the pointer position relative to the knob's origin. The change is wrapped in an
    // undo edit that is then cancelled.
    LxMouseListener lstnr = new LxMouseAdapter() {
      public void mousePressed(LxMouseEvent e) {
        LxAbstractView view = (LxAbstractView) e.getSource();
        if ((view.getEditMode() == 1) &&
            isInteractive() &&
            (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
            (e.getModifiers() & InputEvent.ALT_MASK ) == 0 &&
            (e.getModifiers() & InputEvent.META_MASK ) == 0 &&
            (e.getModifiers() & InputEvent.CTRL_MASK ) == 0) {
          startUndoEdit("throw me away!");
          _variable.set(_box.locToVal(e.getX2D() - getX(),
                                      e.getY2D() - getY()));
          cancelUndoEdit();
        }
      }
    };
    addMouseListener(lstnr);
    // A drag repeats the press handling, so the value follows the pointer.
    addMouseMotionListener(new LxMouseMotionListener() {
      public void mouseDragged(LxMouseEvent e) {
        ((LxMouseListener) lstnr).mousePressed(e);
      }
    });
  }
  private final class Indicator
      implements Serializable {
    /**
     * Angle in radians last applied to the part-2 children; _reshape rotates by the difference
     * from it.
     */
    private double _lastAngle = 0.0;
    Indicator() {
      LxAbstractKnob.this.addContainerListener(new LxContainerAdapter() {
        public void componentAdded(LxContainerEvent e){
          // Adding a part-2 child triggers a reshape with the current value.
          if (e.getComponent().getName().equals(getPartLabel(2))) {
            _reshape(_variable.get());
          }
        }
      });
      LxAbstractKnob.this._variable.addVariableListener(new LxVariableListener(){
        public void valueChanged(LxVariableEvent e){
          _reshape(((LxDouble) e.getVariable()).toDouble());
        }
      });
    }
    private void _reshape(double value) {
      if (_box.getBox() == null) {
        return;
      }
      Point2D center = _box.getCenter();
      if (center == null) {
        return;
      }
      // Degrees from valToAngle are converted to radians. Children turn by _lastAngle - newAngle,
      // so going from 0 to 90 degrees rotates them by -π/2.
      double newAngle = Math.PI * _box.valToAngle(value) / 180.0;
      LxComponent nodes[] = getChildren(2);
      for (int i = 0; i < nodes.length; i++) {
        _rotateOne(nodes[i], _box.getCenter(), _lastAngle - newAngle);
      }
      _lastAngle = newAngle;
    }
    private void _rotateOne(LxComponent node, Point2D center, double angle) {
      // A container is not turned itself; its children are rotated about the centre shifted into
      // the container's coordinates (centre minus container origin).
      if (node instanceof LxContainer) {
        double dx = node.getX();
        double dy = node.getY();
        for (int i = 0; i < ((LxContainer) node).getComponentCount(); i++) {
          _rotateOne(((LxContainer) node).getComponent(i), 
            new Point2D.Double(center.getX() - node.getX(), 
            center.getY() - node.getY()), angle);
        }
        return;
      }
      // Polyline points are each passed through one rotation about the centre, so the shape itself
      // turns.
      if (node instanceof LxAbstractPolyline) {
        LxAbstractPolyline poly = (LxAbstractPolyline) node;
        double pts[] = new double[poly.getPointCount() * 2];
        int pc = 0;
        Point2D pt = new Point2D.Double();
        AffineTransform aff = AffineTransform.getRotateInstance(angle, 
          center.getX(), center.getY());
        for (int i = 0; i < poly.getPointCount(); i++) {
          aff.transform(poly.getPoint(i), pt);
          pts[pc++] = pt.getX();
          pts[pc++] = pt.getY();
        }
        poly.setPoints(pts);
        return;
      }
      // Other parts are turned in place if they are rotatable, then passed to rotateCenter with
      // the same angle and centre.
      if (node instanceof LxRotatable) {
        ((LxRotatable) node).rotate(angle);
      }
      node.rotateCenter(angle, center);
    }
  }
 private final class Box
      implements Serializable {
    Box() {
      LxAbstractKnob.this.addContainerListener(new LxContainerAdapter() {
        public void componentAdded(LxContainerEvent e){
          if (getBox() == null) return;
          if (e.getComponent().getName().equals(getPartLabel(1))) {
            _indicator._reshape(_variable.toDouble());
          }
        }
      });
    }
    /**
     * Part 1 defines the dial; without it the knob itself is returned, so the result is never
     * null.
     */
    public LxComponent getBox() {
      LxComponent ret = getFirstChild(1);
      if (ret != null) {
        return ret;
      }
      return LxAbstractKnob.this;
    }
    /**
     * Screen y grows downward, so dy is flipped to make atan2 measure counter-clockwise in
     * degrees; a point straight above the centre gives about 90.
     */
    public double locToVal(double x, double y) {
      if (getBox() == null) return _variable.toDouble();
      Point2D center = _box.getCenter();
      // small epsilon keeps the vertical offset away from zero
      //
      double dx = x - center.getX();
      double dy = center.getY() - y - 1e-10;
      double deg = 180.0 * Math.atan2(dy, dx) / Math.PI;
      double angval = angleToVal(deg);
      double idx = getIncrement();
      if (idx > 0) {
        // Rounding may step past a bound (10 with increment 4 gives 12): the bound is kept.
        return Math.min(Math.max((int) Math.round(angval / idx) * idx,
                                 _variable.getMinimum()), _variable.getMaximum());
      }
      return angval;
    }
    public double angleToVal(double angle) {
      double max = _angles.getMax();
      double min = _angles.getMin();
      double minval = _variable.getMinimum();
      double maxval = _variable.getMaximum();
      double ret;
      double deg = angle;
      // atan2 gives -180..180, so an angle outside the knob's sweep is shifted by 360. With min 90
      // and max 270, -90 becomes 270.
      if ((deg < 0) && (deg < Math.min(min, max))) {
        deg = 360.0 + deg;
      } else if ((deg > 0) && (deg > Math.max(min, max))) {
        deg = deg - 360.0;
      }
      // Linear map from the max angle to maxval and the min angle to minval. With angles 0..90 and
      // values 0..100, 45 degrees gives 100 - 45*100/90 = 50.
      ret = maxval - (max - deg) * (maxval - minval) / (max - min);
      // A pointer outside the sweep snaps to whichever end angle is nearer, checking the shifted
      // angle, the raw angle and a full turn.
      if ((ret < minval) || (ret > maxval)) {
        double dif1 = Math.min(Math.min(Math.abs(deg - max),
                                        Math.abs(angle - max)),
                               Math.abs(max - deg - 360));
        double dif2 = Math.min(Math.min(Math.abs(min - deg),
                                        Math.abs(angle - min)),
                               Math.abs(min - deg - 360));
        if (dif2 < dif1) {
          ret = minval;
        } else {
          ret = maxval;
        }
      }
      return ret;
    }
    public double valToAngle(double value) {
      if (getBox() == null) {
        return _angles.getMin();
      }
      double max = _angles.getMax();
      double min = _angles.getMin();
      double minval = _variable.getMinimum();
      double maxval = _variable.getMaximum();
      double val = value;
      if (val < minval) {
        val = minval;
      } else if (val > maxval) {
        val = maxval;
      }
      // Inverse of angleToVal after clamping the value to the variable's range. With angles 0..90
      // and values 0..100, the value 150 clamps to 100 and gives 90 degrees.
      return (max - (max - min) * (maxval - val) / (maxval - minval));
    }
    public Point2D getCenter() {
      LxComponent ret = getFirstChild(1);
      if (ret != null) {
        return ret.getCenter();
      }
      // Without part 1, the knob's own centre is given in its local coordinates, matching the
      // origin-relative mouse positions.
      return new Point2D.Double(getCenterX() - getX(), getCenterY() - getY());
    }
  }
  private final class Angles
      implements Serializable {
    /**
     * The default sweep is 0 to 90 degrees.
     */
    private double _min = 0.0;
    private double _max = 90.0;
    public double getMax() {
      return _max;
    }
    public double getMin() {
      return _min;
    }
    public void setMax(double newMax) {
      // Only a real change re-runs the indicator reshape.
      if (_max != newMax) {
        _max = newMax;
        _indicator._reshape(_variable.toDouble());
      }
    }
    public void setMin(double newMin) {
      if (_min != newMin) {
        _min = newMin;
        _indicator._reshape(_variable.toDouble());
      }
    }
  }
}
