package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * This event is posted to {@link LxAnimationListener }(s) when a {@link LxConnector}
 * is about to be animated, blinked, animated an image or when animation is complete.
 * Animation can be applied to {@link LxConnector}s by either calling a method or by choosing
 * an action from the pop-up menu.
 * If events have to be dispatched in this event queue, <code>process&lt;EventOfClass&gt;</code>
 * has to be overriden and to call <code>process&lt;EventOfClass&gt;</code> method in order to allow
 * event propagation to listeners. See example bellow.
 *
 * <pre>
 * protected void processAnimationEvent(LxAnimationEvent e){
 *     //specific action in this method
 *     super.processAnimationEvent(e);
 * }
 * </pre>
 *
 */
public final class LxAnimationEvent extends AWTEvent {

  //--------------------------------------------------------------------------
  public static final int PRE_ANIMATION = 0;
  /**
   * Ids 0 to 5 run in pairs: a pre id is even and the post id after it is odd.
   */
  public static final int POST_ANIMATION = 1;
  public static final int PRE_BLINK = 2;
  public static final int POST_BLINK = 3;
  public static final int IMAGE_PRE_ANIMATION = 4;
  public static final int IMAGE_POST_ANIMATION = 5;

  //--------------------------------------------------------------------------
  public LxAnimationEvent(Object source, int id) {
    super(source, id);
  }

  //--------------------------------------------------------------------------
  public String paramString() {
    // Ids outside 0 to 5 print as "ANIMATION_???".
    String ids;
    switch(id) {
    case PRE_ANIMATION:
      ids = "PRE_ANIMATION";
      break;
    case POST_ANIMATION:
      ids = "POST_ANIMATION";
      break;
    case PRE_BLINK:
      ids = "PRE_BLINK";
      break;
    case POST_BLINK:
      ids = "POST_BLINK";
      break;
    case IMAGE_PRE_ANIMATION:
      ids = "IMAGE_PRE_ANIMATION";
      break;
    case IMAGE_POST_ANIMATION:
      ids = "IMAGE_POST_ANIMATION";
      break;
    default:
      ids = "ANIMATION_???";
      break;
    }

    return ids;
  }
}
