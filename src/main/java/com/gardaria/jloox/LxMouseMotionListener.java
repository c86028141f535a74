package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * LxMouseMotionListener defines a mouse motion event listener 
 * interface for receiving LxMouseEvents.
 *
 * <p>
 *
 */
public interface LxMouseMotionListener extends EventListener, Serializable {

  /**
   * Called when the mouse is pressed and dragged.
   */
  void mouseDragged(final LxMouseEvent event);

}
