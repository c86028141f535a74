package com.gardaria.jloox;

import java.io.Serializable;

/**
 * A discrete integer value with a minimum and a maximum.
 * @see com.gardaria.jloox.LxAbstractValue
 */
@SuppressWarnings("serial")
public final
class LxInteger
extends LxAbstractDiscrete
implements Serializable
{
  /**
   * Builds an integer from minimum, maximum, and default values.
   * @param minimum  The value's minimum.
   * @param maximum  The value's maximum.
   * @param value    The value's default.
   */
  public
  LxInteger( int minimum, int maximum, int value )
  {
    super( minimum, maximum, value );
  }

  public String
  toString()
  {
    // String form is the plain decimal value.
    return ( "" + get() );
  }

  /**
   * Gets the integer.
   * @return The integer value.
   */
  public int get()
  {
    return ( toInt() );
  }

  /**
   * Sets the integer.
   * @param value The new integer's value.
   */
  public void
  set( int value )
  {
    setValue( value );
  }

  /**
   * Gets the minimum.
   * @return The range's minimum.
   * @see #getMaximum
   * @see #setMinimum
   */
  public int
  getMinimum()
  {
    return ( super.getMinimum() );
  }

  /**
   * Gets the maximum.
   * @return The range's maximum.
   * @see #getMinimum
   * @see #setMaximum
   */
  public int
  getMaximum()
  {
    return ( super.getMaximum() );
  }

  /**
   * Sets the maximum.
   * @param maximum The maximum to set.
   * @see #setMinimum
   * @see #setAll
   * @see #getMaximum
   */
  public void
  setMaximum( int maximum )
  {
    // Changing one bound passes the other bound and the current value back through setAll.
    setAll( getMinimum(), maximum, get() );
  }

  /**
   * Sets the minimum.
   * @param minimum The minimum to set.
   * @see #setMaximum
   * @see #setAll
   * @see #getMinimum
   */
  public void
  setMinimum( int minimum )
  {
    setAll( minimum, getMaximum(), get() );
  }

  /**
   * Sets the minimum, maximum and value.
   */
  public void
  setAll( int minimum, int maximum, int value )
  {
    super.setAll( minimum, maximum, value );
  }
}
