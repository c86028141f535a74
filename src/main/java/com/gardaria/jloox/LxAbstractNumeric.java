package com.gardaria.jloox;

import java.io.Serializable;

/**
 * Represents a Numeric variable with a minimum and maximum value.
 */

public abstract class LxAbstractNumeric extends LxAbstractVariable implements Serializable {

    //
    // Translations public methods.
    //

    public double toPercent() {
        // The value's position in the range, from 0 to 1. For example, min 0, max 4, value 1 gives
        // 0.25. When min equals max, this is 0.0/0.0, which is NaN.
        return (_value - _min) / (_max - _min);
    }

    //
    // Bounds listeners.
    //

    /**
     * Adds the specified bounds listener to receive bounds events from this
     * variable.
     * 
     * @param l
     *            the listener
     */
    public void addVariableBoundsListener(LxVariableBoundsListener l) {
        // Bounds listeners are kept apart from value listeners and get only min and max events.
        _lstnrs.add(l);
    }

    /**
     * Removes the specified bounds listener.
     * 
     * @param l
     *            the listener
     */
    public void removeVariableBoundsListener(LxVariableBoundsListener l) {
        _lstnrs.remove(l);
    }

    //
    // Private data.
    //

    private double _min;

    private double _max;

    private double _value;

    //
    // Package-private constructor.
    //

    /**
     * Constructs a numeric variable with bounds and a value.
     * 
     * @param min
     *            value
     * @param max
     *            value
     * @param value
     *            initial value
     * @exception IllegalArgumentException
     *                if min > max
     * @exception IllegalArgumentException
     *                if value < min or value > max
     */
    LxAbstractNumeric(double min, double max, double value) {
        // The fields start at 0.0. So (0, 0, 0) returns early with no events, and (0, 2, 0) fires
        // only a maximum change.
        setAll(min, max, value);
    }

    //
    // Translations public methods.
    //

    /**
     * Coerces this variable's value to a double.
     * 
     * @return the coerced double value
     */
    public double toDouble() {
        return _value;
    }

    //
    // Protected methods.
    //

    protected void fireMaxChanged() {
        _lstnrs.fireMaxChanged();
    }

    protected void fireMinChanged() {
        _lstnrs.fireMinChanged();
    }

    protected double getMaximum() {
        return _max;
    }

    protected double getMinimum() {
        return _min;
    }

    /**
     * Sets the minimum, maximum and value. Fires any appropriate events after
     * all the fields have been set.
     * 
     * @param min
     *            value
     * @param max
     *            value
     * @param value
     *            initial value
     * @exception IllegalArgumentException
     *                if min > max
     * @exception IllegalArgumentException
     *                if value < min or value > max
     */
    protected void setAll(double min, double max, double value) {
        // An identical triple returns before validation and fires nothing.
        if ((min == _min) && (max == _max) && (value == _value)) {
            return;
        }
        // Both checks run before any field is written, so a rejected call leaves the old bounds
        // and value intact.
        if (min > max) {
            throw new IllegalArgumentException("min greater than max");
        }
        if (value < min || value > max) {
            throw new IllegalArgumentException("value outside range");
        }
        //
        boolean minChanged = _min != min;
        boolean maxChanged = _max != max;
        boolean valueChanged = _value != value;
        _min = min;
        _max = max;
        _value = value;
        //
        if (minChanged) {
            fireMinChanged();
        }
        if (maxChanged) {
            fireMaxChanged();
        }
        if (valueChanged) {
            fireChanged();
        }
    }

    /**
     * Sets the value of this variable.
     * 
     * @param value
     *            value
     * @exception IllegalArgumentException
     *                if value outside [min, max]
     */
    protected void setValue(double value) {
        // An unchanged value returns before the range check, so it never throws or fires.
        if (value == _value) {
            return;
        }
        if (value < _min || value > _max) {
            throw new IllegalArgumentException("value outside range");
        }
        //
        _value = value;
        fireChanged();
    }

    //
    // Nested classes.
    //

    private final class BoundsListeners extends Listener implements Serializable {

        /**
         * Notifies the bounds listeners that the maximum changed.
         */
        public void fireMaxChanged() {
            fire(new Feeder() {
                public Object getEvent(Object l) {
                    // Both bounds events use the same id. Listeners tell them apart by which
                    // method is called.
                    return new LxVariableEvent(LxAbstractNumeric.this, 999);
                }

                public void fire(Object l, Object e) {
                    ((LxVariableBoundsListener) l).maximumChanged((LxVariableEvent) e);
                }
            });
        }

        public void fireMinChanged() {
            fire(new Feeder() {
                public Object getEvent(Object l) {
                    return new LxVariableEvent(LxAbstractNumeric.this, 999);
                }

                public void fire(Object l, Object e) {
                    ((LxVariableBoundsListener) l).minimumChanged((LxVariableEvent) e);
                }
            });
        }
    } // BoundsListeners

    //
    // Instance fields.
    //

    private final BoundsListeners _lstnrs = new BoundsListeners();
}
