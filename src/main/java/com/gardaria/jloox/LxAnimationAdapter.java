package com.gardaria.jloox;

/**
 * A class that implements the {@link LxAnimationListener} interface. Extends
 * directly from this class and override the various {@link LxAnimationListener}
 * interface methods in order to know about animation of connectors end or blink.
 *
 */
public abstract class LxAnimationAdapter implements LxAnimationListener {
  /**
   * Empty bodies, so subclasses override only the animation or blink callbacks they need.
   */
  public void preAnimation(LxAnimationEvent e) {}
  public void postAnimation(LxAnimationEvent e) {}
  public void preBlink(LxAnimationEvent e) {}
  public void postBlink(LxAnimationEvent e) {}
  public void imagePreAnimation(LxAnimationEvent e) {}
  public void imagePostAnimation(LxAnimationEvent e) {}
}
