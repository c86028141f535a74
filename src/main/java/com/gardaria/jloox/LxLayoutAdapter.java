package com.gardaria.jloox;

/**
 * An empty implementation of the LxLayoutListener interface. 
 * To use, extend this class, and override the methods 
 * for events of interest.
 *
 * <p>
 *
 */
public abstract class LxLayoutAdapter implements LxLayoutListener {

  /**
   * Constructor.
   */ 
  public LxLayoutAdapter() {
  }

  /**
   * Called when a component is added to a container.
   */  
  public void componentAdded(final LxLayoutEvent event) {
  }

  /**
   * Called when a component is removed from a container.
   */  
  public void componentRemoved(final LxLayoutEvent event) {
  }

  /**
   * Called when a component's position in the container's components array changes.
   */  
  public void componentRestacked(final LxLayoutEvent event) {
  }

}
