package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An <code>LxVariable</code> that represents a boolean value
 *
 */
public final class LxBoolean extends LxAbstractDiscrete implements Serializable {

  //--------------------------------------------------------------------------
  /**
   * Constructs a boolean variable with the supplied value
   *
   * @param value
   *            The initial value of the variable
   */
  public LxBoolean(boolean value) {
    // Stored as a discrete variable with range 0 to 1, where 1 is true and 0 is false.
    super(0, 1, value ? 1 : 0);
  }

  //--------------------------------------------------------------------------
  public String toString() {
    return ""+get();
  }

  //--------------------------------------------------------------------------
  /**
   * Gets the current value of this variable.
   *
   * @return the state of this variable
   * @see #set
   */
  public boolean get() {
    // Any value other than 0 reads as true.
    return toInt() != 0;
  }

  //--------------------------------------------------------------------------
  /**
   * Sets the value of this variable.
   *
   * @param value
   *            The new value of this variable
   */
  public void set(boolean value) {
    // Only 0 or 1 is written, which keeps the value inside the 0 to 1 range set by the
    // constructor.
    setValue(value ? 1 : 0);
  }

}
