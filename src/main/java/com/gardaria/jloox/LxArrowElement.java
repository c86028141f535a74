package com.gardaria.jloox;

/** 
 * An Object whose line can be drawn with an arrow.
 */
public interface LxArrowElement {

  //--------------------------------------------------------------------------
  public static final int ARROW_NONE = 0;
  /**
   * Bit flags: ARROW_BOTH is 1 | 2 = 3. FILLED (4) and MIDDLE (8) combine with these, so for
   * example 3 | 4 = 7 gives filled arrows at both ends.
   */
  public static final int ARROW_START = 1;
  public static final int ARROW_END = 2;
  public static final int ARROW_BOTH = ARROW_START | ARROW_END;
  public static final int ARROW_FILLED = 4;
  public static final int ARROW_MIDDLE = 8;

  //--------------------------------------------------------------------------
  /**
   * Returns how arrows are drawn.
   *
   * @see #setLineArrow
   *
   * @return an integer indicating how arrows are drawn.
   */

  int getLineArrow();

  //--------------------------------------------------------------------------
  /**
   * Sets arrow style.
   *
   * @param option
   *          a combined integer (using <code>|</code> operator) of the different
   *          options available with the
   *          <code>LxArrowElement</code> interface.
   *
   * @see #getLineArrow
   */
  
  void setLineArrow(int option);
}
