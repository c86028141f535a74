package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * This defines the interface for classes that are interested for receiving notifications on
 * animations. Add a listener to a {@link LxConnector} using
 * {@link LxConnector#addAnimationListener} and remove it by using
 * {@link LxConnector#removeAnimationListener}.
 * Customized actions will be done when animation and blink starts and stops.
 *
 */
public interface LxAnimationListener extends EventListener, Serializable {

  /**
   * Invoked just before the {@link LxConnector} is animated.
   *
   * @param e
   *          LxAnimationEvent.
   *
   * @see LxConnector#animate
   */
  public void preAnimation(LxAnimationEvent e);

  /**
   * Invoked just after the {@link LxConnector} stopped to be animated.
   *
   * @param e
   *          LxAnimationEvent.
   *
   * @see LxConnector#stopAnimation
   */
  public void postAnimation(LxAnimationEvent e);

  /**
   * Invoked just before the {@link LxConnector} blinks.
   *
   * @param e
   *          LxAnimationEvent.
   *
   * @see LxConnector#animate
   */
  public void preBlink(LxAnimationEvent e);

  /**
   * Invoked just after the {@link LxConnector} stopped to be blinked.
   *
   * @param e
   *          LxAnimationEvent.
   *
   * @see LxConnector#stopAnimation
   */
  public void postBlink(LxAnimationEvent e);

  /**
   * Invoked just before the {@link LxConnector} image is animated.
   *
   * @param e
   *          LxAnimationEvent.
   *
   * @see LxConnector#setImage
   * @see LxConnector#setImagePlayMode
   */
  public void imagePreAnimation(LxAnimationEvent e);

  /**
   * Invoked just after the {@link LxConnector} image stopped to be animated.
   *
   * @param e
   *          LxAnimationEvent.
   *
   * @see LxConnector#setImage
   * @see LxConnector#setImagePlayMode
   */
  public void imagePostAnimation(LxAnimationEvent e);
}
