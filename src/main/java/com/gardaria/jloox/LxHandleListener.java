package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Specifies the methods that must be implemented by a class in order to
 * be called with an LxHandleEvent.
 * @see LxHandleEvent
 */
public interface
LxHandleListener
extends EventListener, Serializable
{
  /**
   * Called when the source handle is added to a component.
   * @param event The handle add event.
   * @see #handleRemoved
   */
  public void
  handleAdded( LxHandleEvent event );

  /**
   * Called when the source handle is dragged.
   * @param event The handle drag event.
   */
  public void
  handleDragged( LxHandleEvent event );

  /**
   * Called when the source handle's appearance changes.
   * @param event The morph event.
   */
  public void
  handleMorphed( LxHandleEvent event );

  /**
   * Called when the source handle is moved.
   * @param event The move event.
   */
  public void
  handleMoved( LxHandleEvent event );

  /**
   * Called when the source handle is removed from a component.
   * @param event The handle remove event.
   */
  public void
  handleRemoved( LxHandleEvent event );

  /**
   * Called when the source handle is pressed.
   * @param event The handle press event.
   */
  public void
  handlePressed( LxHandleEvent event );

  /**
   * Called when the source handle is released.
   * @param event The handle release event.
   */
  public void
  handleReleased( LxHandleEvent event );
}
