package com.gardaria.jloox;

/**
 * This abstract class gathers basic {@link LxAncestorListener} methods
 * definitions. Extend this class if you do not need to implement all methods
 * of the {@link LxAncestorListener}.
 *
 */
public abstract class LxAncestorAdapter implements LxAncestorListener {
  /**
   * Empty bodies, so subclasses override only the ancestor callbacks they need.
   */
  public void ancestorAdded(LxAncestorEvent e) {}
  public void ancestorRemoved(LxAncestorEvent e) {}
  public void ancestorMoved(LxAncestorEvent e) {}
}
