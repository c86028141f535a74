package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * This event is used to define the type of modification to be made on a
 * {@link LxComponent}.<br>
 * Notice that this event is always dispatched in the event queue.
 *
 * <pre>
 * protected void processAttributesEvent(LxAttributesEvent e){
 *     //specific action in this method
 *     super.processAttributesEvent(e);
 * }
 * </pre>
 *
 */
public final class LxAttributesEvent extends AWTEvent {

  //--------------------------------------------------------------------------
  private static final int ATTRIBUTES_FIRST = 234;

  /**
   * The ids are offsets from 234: ATTRIBUTES_LINE_COLOR is 234 and ATTRIBUTES_APPLY_END is 241.
   */
  public static final int ATTRIBUTES_LINE_COLOR = ATTRIBUTES_FIRST;

  public static final int ATTRIBUTES_LINE_DASHES = ATTRIBUTES_FIRST + 1;

  public static final int ATTRIBUTES_LINE_THICKNESS = ATTRIBUTES_FIRST + 2;

  public static final int ATTRIBUTES_PAINT = ATTRIBUTES_FIRST + 3;

  public static final int ATTRIBUTES_TRANSPARENCY = ATTRIBUTES_FIRST + 4;

  public static final int ATTRIBUTES_LINE_ARROWS = ATTRIBUTES_FIRST + 5;

  /**
   * APPLY_START and APPLY_END come at the end of the range; paramString prints both as
   * "ATTRIBUTES_???".
   */
  public static final int ATTRIBUTES_APPLY_START = ATTRIBUTES_FIRST + 6;

  public static final int ATTRIBUTES_APPLY_END = ATTRIBUTES_FIRST + 7;

  private static final int ATTRIBUTES_LAST = ATTRIBUTES_APPLY_END;

  //--------------------------------------------------------------------------
  private final boolean _programatically;

  //--------------------------------------------------------------------------
  /**
   * Constructs an Attributes event that indicates what attribute is to be
   * changed.
   *
   * @param source
   *          The source component.
   * @param type
   *          The attribute identification.
   * @param programatically
   *          Distinguishes between initiating from the program or from some
   *          user interaction.
   */
  public LxAttributesEvent(Object source, int type, boolean programatically) {
    super(source, type);
    // true means the change came from code and false means it came from the user, so listeners can
    // tell the two apart.
    _programatically = programatically;
  }

  //--------------------------------------------------------------------------
  public String paramString() {
    String s;
    switch (getID()) {
      case ATTRIBUTES_LINE_COLOR :
        s = "ATTRIBUTES_LINE_COLOR";
        break;
      case ATTRIBUTES_LINE_DASHES :
        s = "ATTRIBUTES_LINE_DASHES";
        break;
      case ATTRIBUTES_LINE_THICKNESS :
        s = "ATTRIBUTES_LINE_THICKNESS";
        break;
      case ATTRIBUTES_PAINT :
        s = "ATTRIBUTES_PAINT";
        break;
      case ATTRIBUTES_TRANSPARENCY :
        s = "ATTRIBUTES_TRANSPARENCY";
        break;
      case ATTRIBUTES_LINE_ARROWS :
        s = "ATTRIBUTES_LINE_ARROWS";
        break;
      default :
        s = "ATTRIBUTES_???";
        break;
    }
    return s;
  }

  //--------------------------------------------------------------------------
  /**
   * Returns how this event was initiated.
   *
   * @return true if initiated from a program
   */
  public boolean isProgramatic() {
    return _programatically;
  }
}
