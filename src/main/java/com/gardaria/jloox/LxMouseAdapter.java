package com.gardaria.jloox;

/** 
 * An empty implementation of the LxMouseListener interface. 
 * To use, extend this class, and override the methods you want 
 * to receive notification of. 
 * <p>
 * This class is provided as a convenience for easily creating 
 * listeners. 
 * <p>
 * For information about mouse events, see LxMouseEvent, 
 * LxMouseListener, and LxMouseMotionListener.
 *
 * <p>
 *
 */
public abstract class LxMouseAdapter implements LxMouseListener {

  /**
   * Constructor.
   */  
  public LxMouseAdapter() {
  }

  /**
   * Called when the mouse is double-clicked.
   */  
  public void mouseDoubleClicked(final LxMouseEvent event) {
  }

  /**
   * Called when a popup may be shown.
   */  
  public void mousePopup(final LxMouseEvent event) {
  }

  /**
   * Called when the mouse is pressed.
   */  
  public void mousePressed(final LxMouseEvent event) {
  }

  /**
   * Called when the mouse is released.
   */  
  public void mouseReleased(final LxMouseEvent event) {
  }

}
