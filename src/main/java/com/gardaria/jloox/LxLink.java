package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The LxLink class represents a link.
 * Use the LxAbstractLink class
 * if you want to add behavior to a non-standard link.
 * <P>
 * For more specific information about LxAbstractLink,
 * see the parent class
 * LxAbstractLink
 * and generic parent class
 * LxComponent.
 *
 * <p>
 *
 */
public final class LxLink extends LxAbstractLink implements Serializable {

  static final String CLASS_NAME = "LxLink";

  // cache for createInteractively() calls
  static Class lxLinkClass = null;

  /**
   * Constructs a new LxLink object with default
   * from and to handles.
   */
  public LxLink() {
    this(null, null, false);
  }

  /**
   * Constructs a new LxLink object with the specified
   * from and to handles.
   */
  public LxLink(LxHandle from_handle, LxHandle to_handle) {
    this(from_handle, to_handle, false);
  }

  // package-private constructor; the flag is unused
  LxLink(LxHandle from_handle, LxHandle to_handle, boolean unused) {
    // Null handles from the no-argument constructor go straight to the superclass.
    super(CLASS_NAME, from_handle, to_handle);
  }

  /**
   * Starts/Stops interactive creation of LxLink objects
   * in the specified LxAbstractView.
   */
  public static void createInteractively(LxAbstractView view) {
    // Shares the cached class with the arrow-count overload below.
    final Class klass = (lxLinkClass != null) ? lxLinkClass : (lxLinkClass = classForName("com.gardaria.jloox.LxLink"));
    LxAbstractLink.createInteractively(klass, view); 
  }

  /**
   * Starts/Stops interactive creation of LxLink objects
   * in the specified LxAbstractView with the specified arrow count.
   */
  public static void createInteractively(LxAbstractView view, int arrow_count) {
    final Class klass = (lxLinkClass != null) ? lxLinkClass : (lxLinkClass = classForName("com.gardaria.jloox.LxLink"));
    LxAbstractLink.createInteractively(klass, view, arrow_count); 
  }

  // loads a class by name for createInteractively()

  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an unchecked Error.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
