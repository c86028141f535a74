package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * LxLayoutEvent represents an event originating from a layout manager.
 *
 * <p>
 *
 */
public final class LxLayoutEvent extends AWTEvent {

  /** Identifies a ComponentAdded layout manager event. */
  public static final int COMPONENT_ADDED = 300;

  /** Identifies a ComponentRemoved layout manager event. */
  public static final int COMPONENT_REMOVED = COMPONENT_ADDED + 1;

  /**
   * Identifies a ComponentRestacked layout manager event, meaning
   * a component's position in the container's components array has changed.
   */
  public static final int COMPONENT_RESTACKED = COMPONENT_ADDED + 2;

  private final LxComponent _child;

  /**
   * Constructs a new <B>LxLayoutEvent</B> object with the specified
   * source layout manager, type, and component.
   */
  public LxLayoutEvent(final Object layout_manager, final int type, final LxComponent child) {
    // The layout manager becomes the AWT event source; getLayoutManager casts it back.
    super(layout_manager, type);
    _child = child;
  }

  /**
   * Returns the component that initiated this event.
   */
  public LxComponent getComponent() {
    return _child;
  }

  /**
   * Returns the layout manager that is the source of this event.
   */
  public LxLayoutManager getLayoutManager() {
    // Throws ClassCastException if the event was built with a source that is not an
    // LxLayoutManager.
    return (LxLayoutManager) getSource();
  }

  /**
   * Returns a parameter string identifying this LxLayoutEvent.
   * This method is already defined in the java.awt.AWTEvent class.
   * It's useful for event logging and for debugging.
   */
  public String paramString() {
    String name;
    switch (getID()) {
      case COMPONENT_ADDED:
        name = "COMPONENT_ADDED";
        break;
      case COMPONENT_REMOVED:
        name = "COMPONENT_REMOVED";
        break;
      case COMPONENT_RESTACKED:
        name = "COMPONENT_RESTACKED";
        break;
      default:
        // IDs other than the three defined here get this placeholder name instead of an exception.
        name = "CONTAINER_???";
    }
    return name;
  }

}
