package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * This listener interface is use to listen to ancestor modification events on
 * a {@link LxComponent}.
 */
public interface LxAncestorListener extends EventListener, Serializable {

  /**
   * Invoked when an ancestor is added to the component.
   *
   * @param e
   *          The event.
   */
  public void ancestorAdded(LxAncestorEvent e);

  /**
   * Invoked when an ancestor component is removed from the component.
   *
   * @param e
   *          The event.
   */
  public void ancestorRemoved(LxAncestorEvent e);

  /**
   * Invoked when an ancestor component is moved.
   *
   * @param e
   *          The event.
   */
  public void ancestorMoved(LxAncestorEvent e);
}
