package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/** 
 * LxMouseListener defines a mouse event listener interface 
 * for receiving LxMouseEvents.
 *
 * <p>
 *
 */
public interface LxMouseListener extends EventListener, Serializable {

  /**
   * Called when the mouse is double-clicked.
   */
  void mouseDoubleClicked(final LxMouseEvent event);

  /**
   * Called when a popup may be shown.
   */
  void mousePopup(final LxMouseEvent event);

  /**
   * Called when the mouse is pressed.
   */
  void mousePressed(final LxMouseEvent event);

  /**
   * Called when the mouse is released.
   */
  void mouseReleased(final LxMouseEvent event);

}
