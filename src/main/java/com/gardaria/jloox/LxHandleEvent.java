package com.gardaria.jloox;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

/**
 * Defines an event from an LxHandle.
 * @see LxHandleListener
 */
@SuppressWarnings("serial")
public final
class LxHandleEvent
extends AWTEvent
{
  /**
   * IDs run from 123 to 129; paramString names only these and reports any other ID as unknown.
   */
  private static final int HANDLE_FIRST
  = 123;

  /** Indicates the source handle was moved. */
  public static final int HANDLE_MOVED
  = HANDLE_FIRST;

  /** Indicates the source handle was morphed. */
  public static final int HANDLE_MORPHED
  = HANDLE_FIRST + 1;

  /** Indicates the source handle was dragged. */
  public static final int HANDLE_DRAGGED
  = HANDLE_FIRST + 2;

  /** Indicates the source handle was removed. */
  public static final int HANDLE_REMOVED
  = HANDLE_FIRST + 3;

  /** Indicates the source handle was pressed. */
  public static final int HANDLE_PRESSED
  = HANDLE_FIRST + 4;

  /** Indicates the source handle was released. */
  public static final int HANDLE_RELEASED
  = HANDLE_FIRST + 5;

  /** Indicates the source handle was added. */
  public static final int HANDLE_ADDED
  = HANDLE_FIRST + 6;

  private static final int HANDLE_LAST
  = HANDLE_ADDED;

  /** Host LxHandle for this event. */
  private final LxHandle _handle;

  /** Applicable in both HANDLE_PRESSED and HANDLE_DRAGGED events. */
  private final double _delta_x;

  /** Applicable in both HANDLE_PRESSED and HANDLE_DRAGGED events. */
  private final double _delta_y;

  /** Mouse event if initialized by a mouse event. */
  private final MouseEvent _mouse_event;

  public
  LxHandleEvent( Object source, int ID, LxHandle handle, MouseEvent mouse_event, double delta_x, double delta_y )
  {
    this( source, ID, handle, mouse_event, delta_x, delta_y, false );
  }

  public
  LxHandleEvent( Object source, int ID, LxHandle handle, double delta_x, double delta_y )
  {
    this( source, ID, handle, null, delta_x, delta_y, false );
  }

  public
  LxHandleEvent( Object source, int ID, LxHandle handle )
  {
    this( source, ID, handle, null, 0, 0, false );
  }

  /**
   * The unused boolean only makes this signature differ from the public constructors.
   */
  private
  LxHandleEvent( Object source, int id, LxHandle handle, MouseEvent mouse_event, double delta_x, double delta_y, boolean anything )
  {
    super( source, id );

    _handle
    = handle;

    _delta_x
    = delta_x;

    _delta_y
    = delta_y;

    _mouse_event
    = mouse_event;
  }

  public String
  paramString()
  {
    String
    name;

    switch( getID() )
    {
      case HANDLE_ADDED:
      {
        name = "HANDLE_ADDED";
      }
      break;

      case HANDLE_MOVED:
      {
        name = "HANDLE_MOVED";
      }
      break;

      case HANDLE_MORPHED:
      {
        name = "HANDLE_MORPHED";
      }
      break;

      case HANDLE_DRAGGED:
      {
        name = "HANDLE_DRAGGED";
      }
      break;

      case HANDLE_PRESSED:
      {
        name = "HANDLE_PRESSED";
      }
      break;

      case HANDLE_REMOVED:
      {
        name = "HANDLE_REMOVED";
      }
      break;

      case HANDLE_RELEASED:
      {
        name = "HANDLE_RELEASED";
      }
      break;

      default:
      {
        name = "HANDLE_???";
      }
    }

    // Returns just the event name, without deltas or the handle.
    return ( name );
  }

  /**
   * Applicable in both HANDLE_PRESSED and HANDLE_DRAGGED events
   * and is the same as a mouse drag event.
   */
  public double
  getDeltaX()
  {
    return ( _delta_x );
  }

  /**
   * Applicable in both HANDLE_PRESSED and HANDLE_DRAGGED events
   * and is the same as a mouse drag event.
   */
  public double
  getDeltaY()
  {
    return ( _delta_y );
  }

  /**
   * Returns the handle this event is about.
   */
  public LxHandle
  getHandle()
  {
    return ( _handle );
  }

  public MouseEvent
  getMouseEvent()
  {
    return ( _mouse_event );
  }
}
