package com.gardaria.jloox;

import java.io.Serializable;

/**
 * A knob component.
 */
@SuppressWarnings("serial")
public final
class LxKnob
extends LxAbstractKnob
implements Serializable
{
  static final String
  CLASS_NAME = "LxKnob";

  /**
   * Creates a knob without a container.
   */
  public
  LxKnob()
  {
    // Same as a container-less knob; the flag is ignored.
    this( null, false );
  }

  /**
   * Creates a knob in the given container.
   * @param container The drawing surface to contain the knob.
   */
  public
  LxKnob( LxContainer container )
  {
    this( container, false );
  }

  /**
   * Creates a knob in the given container.
   * @param container The drawing surface to contain the knob.
   * @param fill      Unused.
   */
  LxKnob( LxContainer container, boolean fill )
  {
    // The fill flag is not passed on.
    super( CLASS_NAME, container );
  }
}
