package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The LxReference class provides an easy way for interactive and
 * programmatic users to represent one component for multiple 
 * components. 
 * <P>
 * Use the LxAbstractReference class
 * if  you want to add behavior to a non-standard reference.
 * <P>
 * For more specific information about LxAbstractReference,
 * see the parent class
 * LxAbstractReference
 * and generic parent class
 * LxComponent.
 * <P>
 * For more information about making a reference rotatable,
 * see the LxRotatable class.
 *
 * <p>
 *
 */
public class LxReference extends LxAbstractReference implements Serializable {

  static final String CLASS_NAME = "LxReference";

  /**
   * Constructs a new LxReference object with default source component.
   */
  public LxReference() {
    // This class has no interactive creation; createInteractively does nothing.
    this(null, null, false);
  }

  /**
   * Constructs a new LxReference object with the specified default container
   * and default source component.
   */
  public LxReference(LxContainer default_container) {
    this(default_container, null, false);
  }

  /**
   * Constructs a new LxReference object with the specified default container
   * and the specified source component.
   */
  public LxReference(LxContainer default_container, LxComponent source) {
    this(default_container, source, false);
  }

  /**
   * Constructs a new LxReference object
   * with the specified source component.
   */
  public LxReference(LxComponent source) {
    this(null, source, false);
  }

  // package-private constructor; the flag is unused
  LxReference(LxContainer default_container, LxComponent source, boolean unused) {
    // A null source from the short constructors goes to the superclass unchanged.
    super(CLASS_NAME, default_container, source);
  }

  /**
   * Starts/Stops interactive creation of LxReference objects
   * in the specified LxAbstractView.
   * LxReference objects must be created programmatically.
   */
  public static void createInteractively(LxAbstractView view) {}

}
