package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An integer-valued implementation of LxVariable, bounded by a minimum and a maximum.
 *
 * @see LxVariable
 * @see LxAbstractVariable
 */
abstract public class LxAbstractDiscrete
                      extends LxAbstractVariable
                      implements Serializable {

  private int _min;
  private int _max;
  private int _value;

  LxAbstractDiscrete (int min, int max, int value) {
    setAll(min, max, value);
  }

  /**
   * Returns the relative position of the variable value between the minimum and maximum values.
   *
   * @return the position between minimum (0) and maximum (1)
   */
  public double toPercent () {
    // With min equal to max this divides by zero and yields NaN or infinity, not an exception.
    return ((double)(_value-_min) / (double)(_max-_min));
  }

  /**
   * Returns the variable's value as an int.
   *
   * @return the variable's value
   */
  public int toInt () { return _value; }

  /**
   * Returns the variable's maximum value.
   *
   * @return the variable's maximum value
   * @see #setAll
   * @see #toInt
   */
  protected int getMaximum () { return _max; }

  /**
   * Returns the variable's minimum value.
   *
   * @return the variable's minimum value
   * @see #setAll
   * @see #toInt
   */
  protected int getMinimum () { return _min; }

  /**
   * Changes the variable's value.
   *
   * @param value the new value
   */
  protected void setValue (int value) {
    // The value must stay within min and max inclusive; listeners fire only on an actual change.
    if (value < _min || value > _max)
      throw new IllegalArgumentException("value outside range");

    if (value == _value)
      return;

    _value = value;

    fireChanged();
  }

  /**
   * Changes the variable's internal information.
   * <p>
   *   Be sure to avoid an exception!
   *
   * @param min the new minimum value
   * @param max the new maximum value
   * @param value the new current value
   */
  protected void setAll (int min, int max, int value) {
    // Identical settings are a no-op; otherwise bounds are checked before any field changes, so a
    // rejected call leaves the state intact.
    if (min == _min && max == _max && value == _value)
      return;

    if (min > max)
      throw new IllegalArgumentException("min greater than max");
    if (value < min || value > max)
      throw new IllegalArgumentException("value outside range");

    // Listeners fire only when the value changes; a bounds-only change stays silent.
    boolean _op = (_value != value);

    _min = min;
    _max = max;
    _value = value;

    if (_op)
      fireChanged();
  }
}
