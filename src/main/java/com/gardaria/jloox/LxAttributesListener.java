package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Catch any modifications on a {@link LxComponent} attributes using
 * {@link LxAttributes} class. While this class hides the lack of
 * {@link LxComponent} common interface regarding these attributes default
 * implementation, an {@link LxComponent} has to send the corresponding
 * {@link LxAttributesEvent}.
 *
 * @see LxAttributes#addAttributesListener
 * @see LxAttributes#removeAttributesListener
 *
 */
public interface LxAttributesListener extends EventListener, Serializable {

  /**
   * Invoked when line arrow style has been changed.
   *
   * @param e
   *          The event.
   */
  public void lineArrowsChanged(LxAttributesEvent e);

  /**
   * Invoked when the color of a line has been changed.
   *
   * @param e
   *          The event.
   */
  public void lineColorChanged(LxAttributesEvent e);

  /**
   * Invoked when line dashes have been changed.
   *
   * @param e
   *          The event.
   */
  public void lineDashesChanged(LxAttributesEvent e);

  /**
   * Invoked when line thickness has been changed.
   *
   * @param e
   *          The event.
   */
  public void lineThicknessChanged(LxAttributesEvent e);

  /**
   * Invoked when internal paint has been changed.
   *
   * @param e
   *          The event.
   */
  public void paintChanged(LxAttributesEvent e);

  /**
   * Invoked when transparency has been changed.
   *
   * @param e
   *          The event.
   */
  public void transparencyChanged(LxAttributesEvent e);

  /**
   * Invoked when "apply" button has been pushed.
   *
   * @param e
   *          The event.
   */
  public void applyAttributes(LxAttributesEvent e);

}
