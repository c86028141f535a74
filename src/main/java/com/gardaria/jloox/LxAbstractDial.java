/*
 * Makes a group into a dial by mapping the variable's value linearly onto an angle between a
 * minimum and a maximum angle, then moving the INDICATOR children to point at that angle. Four
 * inner helpers share the dial's state. Angles holds the angle range, Box converts between pointer
 * positions, angles and values, Center finds the pivot, and Indicator redraws the indicator parts.
 * Indicator._reshape runs when the variable changes, when a BOX, CENTER or INDICATOR part is
 * added, and when the angle range or the ratio changes. Presses and drags in edit mode 1 set the
 * variable from the pointer position.
 */
package com.gardaria.jloox;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

abstract public class LxAbstractDial extends LxAbstractValueDyno
                      implements Serializable {

  /**
   * Component name given to the dial by both public constructors.
   */
  static final String CLASS_NAME = "LxAbstractDial";

  // Cached objects
  //
  private Box        _box = null;
  /**
   * Each helper is created by _initObjectVariables, which both the constructor and clone call.
   */
  private Center     _center = null;
  private Indicator  _indicator = null;
  private Angles     _angles = null;

  /**
   * Creates a new dial.
   */
  public LxAbstractDial () {
    this(CLASS_NAME, null);
  }

  /**
   * Creates a new dial, adding it to the specified container.
   *
   * @param container the dial's container
   */
  public LxAbstractDial (LxContainer container) {
    this(CLASS_NAME, container);
  }

  /**
   * The helpers and mouse listeners must exist before _postInitialize runs, because the angle and
   * ratio accessors call into them.
   */
  LxAbstractDial (String name, LxContainer container) {
    super(name, container);

    _initObjectVariables();
    _postInitialize();
  }

  public Object clone () {
    // If the superclass clone fails, null is passed on and nothing else is copied.
    LxAbstractDial _clone = (LxAbstractDial)super.clone();

    if (_clone == null)
      return null;

    // Gives the clone its own helpers and listeners, then copies the three dial settings into
    // them.
    _clone._initObjectVariables();

    _clone.setMaximumAngle(getMaximumAngle());
    _clone.setMinimumAngle(getMinimumAngle());
    _clone.setIndicatorRatio(getIndicatorRatio());

    return _clone;
  }

  /**
   * Reads the fields in the same order saveAsJLX writes them: minimum angle, maximum angle, ratio,
   * then the end-of-part mark.
   */
  public void readFromJLX (InputStream   in,
                           String        version_requested) throws IOException {
    super.readFromJLX(in, version_requested);

    setMinimumAngle   ((double)LxSaveUtils.readDouble(in));
    setMaximumAngle   ((double)LxSaveUtils.readDouble(in));
    // The ratio is stored as a percentage, so a stored 75.0 becomes a ratio of 0.75.
    setIndicatorRatio ((double)LxSaveUtils.readDouble(in)*0.01);

    LxSaveUtils.readEndOfPart(in);
  }

  public void saveAsJLX (OutputStream out) throws IOException {
    super.saveAsJLX(out);

    LxSaveUtils.writeDouble(out, getMinimumAngle());
    LxSaveUtils.writeDouble(out, getMaximumAngle());
    LxSaveUtils.writeDouble(out, getIndicatorRatio()*100.0);

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Returns the dial's maximum angle.
   *
   * @return the maximum angle
   */
  public double getMaximumAngle () {
    return _angles.getMax();
  }

  /**
   * Returns the dial's minimum angle.
   *
   * @return the minimum angle
   */
  public double getMinimumAngle () {
    return _angles.getMin();
  }

  /**
   * Sets the dial's maximum angle.
   *
   * @param angle the maximum angle
   */
  public void setMaximumAngle (double angle) {
    _angles.setMax(angle);
  }

  /**
   * Sets the dial's minimum angle.
   *
   * @param angle the minimum angle
   */
  public void setMinimumAngle (double angle) {
    _angles.setMin(angle);
  }

  /**
   * Sets the ratio of the box width used as the indicator length.
   *
   * @param ratio the ratio of the box width
   */
  public void setIndicatorRatio (double ratio) {
    _indicator.setRatio(ratio);
  }

  /**
   * Returns the ratio of the box width used as the indicator length.
   *
   * @return the ratio of the box width
   */
  public double getIndicatorRatio () {
    return _indicator.getRatio();
  }

  /**
   * Builds fresh helpers bound to this dial and attaches the dial's press and drag behaviour.
   */
  private void _initObjectVariables () {
    _box       = new Box();
    _center    = new Center();
    _indicator = new Indicator();
    _angles    = new Angles();

    // Dyno behavior
    //
    LxMouseAdapter lstnr = new LxMouseAdapter () {
       public void mousePressed (LxMouseEvent e) {
          // Act only in edit mode 1
          //
          if (((LxAbstractView)e.getSource()).getEditMode() != 1)
            return;

          // Drag only if interactive
          //
          if (!isInteractive())
            return;

          // Check that only button1 is used, without Ctrl
          //
          if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0 ||
             (e.getModifiers() & MouseEvent.BUTTON2_MASK) != 0 ||
             (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0 ||
             (e.getModifiers() & MouseEvent.CTRL_MASK) != 0)
            return;

          // The variable change is made between startUndoEdit and cancelUndoEdit.
          startUndoEdit("throw me away!");
          // The pointer position is taken relative to the dial's own x and y before Box.locToVal
          // turns it into a value.
          _variable.set(_box.locToVal(e.getX2D()-getX(),
                                      e.getY2D()-getY()));
          cancelUndoEdit();
       }
    };
    addMouseListener(lstnr);
    addMouseMotionListener(new LxMouseMotionListener () {
       public void mouseDragged (LxMouseEvent e) {
         // Each drag event runs the full press logic, so the value follows the pointer while
         // button 1 is held.
         lstnr.mousePressed(e);
       }
    });
  }

  /**
   * Helper class for _indicator cached object.
   */
  private final class Indicator implements Serializable {
    /**
     * Indicator length as a fraction of the BOX part's width; it starts at 1.0.
     */
    private double _ratio;

    Indicator () {
      _ratio = 1.0;

      addContainerListener(new LxContainerAdapter () {
        public void componentAdded (LxContainerEvent e) {
          // Only reacts when the added child carries the INDICATOR part label.
          if (!e.getComponent().getName().equals(
                                  LxAbstractDyno.getPartLabel(INDICATOR_PART)))
            return;

          _reshape(_variable.toDouble());
        }
      });

      _variable.addVariableListener(new LxVariableListener () {
        public void valueChanged (LxVariableEvent e) {
          _reshape(((LxDouble)e.getVariable()).toDouble());
        }
      });
    }

    /**
     * Nothing is drawn until both a BOX part and a center point exist. The radius is box width
     * times ratio: with a width of 100 and a ratio of 0.5, an angle of 90 puts the tip at (cx,
     * cy-50).
     */
    private void _reshape (double new_value) {
      if (_box.getBox() == null)
        return;

      Point2D _center = LxAbstractDial.this._center.getCenter();

      if (_center == null)
        return;

      double _radius = _box.getBox().getWidth()*_ratio;

      double _theta = (PI*_box.valToAngle(new_value))/180.0;
      LxComponent[] indicators = getChildren(INDICATOR_PART);

      // The rotation uses negative theta because screen y grows downward, which keeps rotated
      // shapes in step with the line tip computed as cx+r·cos, cy−r·sin.
      AffineTransform at =
                 AffineTransform.getRotateInstance(-_theta,
                                                   _center.getX(), _center.getY());
      for (int i = 0 ; i < indicators.length ; i++) {

        if (indicators[i] instanceof LxAbstractLine) {

          ((LxAbstractLine)indicators[i]).setPoint1(_center);
          ((LxAbstractLine)indicators[i]).setPoint2(_center.getX()+_radius*cos(_theta),
                                                    _center.getY()-_radius*sin(_theta));
        } else if (indicators[i] instanceof LxAbstractPolyline) {
          LxAbstractPolyline poly = (LxAbstractPolyline)indicators[i];
          // Four points form an arrow that lies along +x: it starts at the center, is 0.1·r wide
          // either side at 0.2·r, and ends at the tip r. The points are rotated together into dst.
          double[] src = new double[8];
          double[] dst = new double[8];
          src[0] = _center.getX();          // point 1
          src[1] = _center.getY();
          src[2] = _center.getX()+_radius*.2; // point 2
          src[3] = _center.getY()+_radius*.1;
          src[4] = _center.getX()+_radius;  // point 3
          src[5] = _center.getY();
          src[6] = _center.getX()+_radius*.2; // point 4
          src[7] = _center.getY()-_radius*.1;
          at.transform(src, 0, dst, 0, src.length/2);
          poly.setPoints(dst);
          poly.setClosed(true);
        } else
          indicators[i].setCenter(_center.getX()+_radius*cos(_theta),
                                  _center.getY()-_radius*sin(_theta));
      }
    }

    /**
     * Redraws only when the ratio actually changes.
     */
    public void setRatio (double ratio) {
      if (ratio != _ratio) {
        _ratio = ratio;
        _reshape(_variable.toDouble());
      }
    }

    public double getRatio () {
      return _ratio;
    }
  }

  /**
   * Helper class for _center cached object.
   */
  private final class Center implements Serializable {
    Center () {
      addContainerListener(new LxContainerAdapter () {
        public void componentAdded (LxContainerEvent e) {
          // Added children are ignored until a center can be found.
          if (getCenter() == null)
            return;

          if (e.getComponent().getName().equals(
                               LxAbstractDyno.getPartLabel(CENTER_PART)))
            _indicator._reshape(_variable.toDouble());
        }
      });
    }

    /**
     * An explicit CENTER part wins. Otherwise the pivot is the bottom middle of the BOX part,
     * (centerX, y+height). With neither part, the result is null.
     */
    public Point2D getCenter () {
      LxComponent center = getFirstChild(CENTER_PART);

      if (center != null)
        return center.getCenter();

      LxComponent box = _box.getBox();

      if (box != null)
        return new Point2DDouble(box.getCenterX(), box.getY()+box.getHeight());

      return null;
    }
  }

  /**
   * Helper class for _box cached object.
   */
  private final class Box implements Serializable {

    Box () {
      addContainerListener(new LxContainerAdapter () {
        public void componentAdded (LxContainerEvent e) {
          // Skips the redraw while no BOX part is present.
          if (getBox() == null)
            return;

          if (e.getComponent().getName().equals(
                               LxAbstractDyno.getPartLabel(BOX_PART)))
            _indicator._reshape(_variable.toDouble());
        }
      });
    }

    public LxComponent getBox () {
      return getFirstChild(BOX_PART);
    }

    /**
     * Returns the current value unchanged when no center exists.
     */
    public double locToVal (double x, double y) {
      Point2D _center = LxAbstractDial.this._center.getCenter();

      if (_center == null)
        return _variable.toDouble();

      // Converts to degrees with upward counted as positive: a point straight above the center
      // gives 90. The −1e−10 makes a point level with the center and to its left give about −180
      // instead of +180.
      double _theta = (180.0*atan2(_center.getY()-y-1e-10, x-_center.getX()))/PI;

      double _result = angleToVal(_theta);
      double _inc = getIncrement();

      // With a positive increment the value snaps to the nearest multiple, e.g. 7.3 with increment
      // 2 becomes 8, kept within the bounds: with maximum 10 and increment 4, 12 becomes 10.
      if (_inc > 0.0) {
        return Math.min(Math.max((double)(int)Math.round(_result/_inc)*_inc,
                                 _variable.getMinimum()), _variable.getMaximum());
      } else
        return _result;
    }

    /**
     * Maps an angle linearly onto the value range; angles outside it snap to the nearer end.
     */
    public double angleToVal (double angle) {
      double _max_angle = _angles.getMax();
      double _min_angle = _angles.getMin();

      double _min_value = _variable.getMinimum();
      double _max_value = _variable.getMaximum();

      // Original angle, before wrapping into the dial's range
      double _angle = angle;

      // Angles below both limits are shifted up by 360, and angles above both are shifted down by
      // 360, to bring them into the dial's range.
      if (angle < 0.0 && angle < Math.min(_min_angle, _max_angle)) {
        angle = 360.0+angle;
      } else if (angle > 0.0 && angle > Math.max(_min_angle, _max_angle)) {
        angle = angle-360.0;
      }

      // With angles 0..90 and values 0..100, an angle of 45 gives 100 − 45·100/90 = 50.
      double _result = _max_value-((_max_angle-angle)*
                         (_max_value-_min_value)/(_max_angle-_min_angle));

      // For an out-of-range result, the code compares how far the wrapped and original angles lie
      // from each limit. Example with angles 0..90: −10 wraps to 350 and gives 388.9. Its distance
      // to the minimum is 10 and to the maximum is 100, so the result is the minimum value.
      if ((_result < _min_value) || (_result > _max_value)) {
        double _dist = Math.min(Math.abs(angle-_max_angle),
                                Math.abs(_angle-_max_angle));
               _dist = Math.min(_dist, Math.abs(_max_angle-angle-360.0));
        double _dist2 = Math.min(Math.abs(_min_angle-angle),
                                 Math.abs(_angle-_min_angle));
               _dist2 = Math.min(_dist2, Math.abs(_min_angle-angle-360.0));
        if (_dist2 < _dist)
          _result = _min_value;
        else
          _result = _max_value;
      }
      return _result;
    }

    /**
     * The inverse of angleToVal, with the value first clamped into range: 25 in 0..100 with angles
     * 0..90 gives 90 − 90·75/100 = 22.5. With no BOX part, it returns the minimum angle.
     */
    public double valToAngle (double value) {
          LxComponent box = getBox();
          if (box == null)
            return _angles.getMin();

          double _max_angle = _angles.getMax();
          double _min_angle = _angles.getMin();

          double _min_value = _variable.getMinimum();
          double _max_value = _variable.getMaximum();

          if (value < _min_value)
            value = _min_value;
          else if (value > _max_value)
            value = _max_value;

          double _result = _max_angle-((_max_angle-_min_angle)*
                         (_max_value-value)/(_max_value-_min_value));
          return _result;
    }
  }

  /**
   * Helper class for _angles cached object.
   */
  private final class Angles implements Serializable {
    private double _min;
    private double _max;

    /**
     * The default range runs from 0 to 90 degrees.
     */
    Angles () {
      _min = 0.0;
      _max = 90.0;
    }

    public double getMax () { return _max; }
    public double getMin () { return _min; }

    /**
     * Both setters redraw the indicator only when the angle actually changes.
     */
    public void setMax (double angle) {
      if (_max != angle) {
        _max = angle;
        _indicator._reshape(_variable.toDouble());
      }
    }

    public void setMin (double angle) {
      if (_min != angle) {
        _min = angle;
        _indicator._reshape(_variable.toDouble());
      }
    }
  }
}
