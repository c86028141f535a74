package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * The listener interface for receiving LxLayoutEvents.
 *
 * <p>
 *
 */
public interface LxLayoutListener extends EventListener, Serializable {

  /**
   * Called when a component is added to a container.
   */
  void componentAdded(LxLayoutEvent e);

  /**
   * Called when a component is removed from a container.
   */
  void componentRemoved(LxLayoutEvent e);

  /**
   * Called when a component's position in the container's components array changes.
   */
  void componentRestacked(LxLayoutEvent e);

}
