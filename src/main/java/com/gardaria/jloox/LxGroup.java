package com.gardaria.jloox;

import java.io.Serializable;

/**
 * Standard group element. See {@link LxAbstractGroup} for more information.
 * @see LxAbstractGroup
 */
public final class LxGroup extends LxAbstractGroup implements Serializable
{
  static final String CLASS_NAME = "LxGroup";

  /**
   * Constructs a new LxGroup. See
   * {@link LxAbstractGroup}.
   */
  public LxGroup() {
    this(null, false);
  }

  /**
   * Constructs a new LxGroup in the given container. See
   * {@link LxAbstractGroup}.
   */
  public LxGroup(LxContainer container) {
    this(container, false);
  }

  LxGroup(LxContainer container, boolean group) {
    // The group argument is ignored: the superclass always receives true, whatever the caller
    // passes.
    super(CLASS_NAME, container, true);
  }
}
