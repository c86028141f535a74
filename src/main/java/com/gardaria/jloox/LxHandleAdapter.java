package com.gardaria.jloox;

/**
 * An abstract LxHandleListener adapter class for receiving various handle events.
 * Methods in this class are empty. This class is provided as a convenience for
 * easily creating listeners by extending this class and overriding only the
 * methods of interest.
 * @see LxHandleEvent
 * @see LxHandleListener
 */
public abstract
class LxHandleAdapter
implements LxHandleListener
{
  /**
   * Every method does nothing; subclasses override only the events they handle.
   */
  public void
  handleAdded( LxHandleEvent adapted )
  {
  }

  public void
  handleDragged( LxHandleEvent adapted )
  {
  }

  public void
  handleMorphed( LxHandleEvent adapted )
  {
  }

  public void
  handleMoved( LxHandleEvent adapted )
  {
  }

  public void
  handleRemoved( LxHandleEvent adapted )
  {
  }

  public void
  handlePressed( LxHandleEvent adapted )
  {
  }

  public void
  handleReleased( LxHandleEvent adapted )
  {
  }
}
