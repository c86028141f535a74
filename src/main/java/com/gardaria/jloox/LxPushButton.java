package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The LxPushButton class represents a button
 * that is ON when pressed and OFF when released.
 * Use the LxAbstractPushButton class
 * if you want to add behavior to a non-standard pushbutton.
 * <P>
 * For more specific information about LxPushButton,
 * see the parent class
 * LxAbstractPushButton
 * and generic parent class
 * LxComponent.
 *
 * <p>
 *
 */
public final class LxPushButton extends LxAbstractPushButton implements Serializable {

  static final String CLASS_NAME = "LxPushButton";

  /**
   * Constructs a new LxPushButton object.
   */
  public LxPushButton() {
    // The flag passed here is ignored, so true and false lead to the same result.
    this(null, true);
  }

  /**
   * Constructs new LxPushButton object
   * with the specified default container.
   */
  public LxPushButton(LxContainer default_container) {
    this(default_container, true);
  }

  // package-private constructor; the flag is unused
  LxPushButton(LxContainer default_container, boolean unused) {
    super(CLASS_NAME, default_container);
  }

}
