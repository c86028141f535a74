package com.gardaria.jloox;

import java.io.Serializable;

/**
 * <tt>GeneralPath</tt>-like class. See {@link java.awt.geom.GeneralPath} for more information.
 * @see java.awt.geom.GeneralPath
 */
public final class LxGeneralPath extends LxAbstractGeneralPath implements Serializable
{
  static final String CLASS_NAME = "LxGeneralPath";

  /**
   * Constructs a new LxGeneralPath. See
   * {@link LxAbstractGeneralPath}.
   */
  public LxGeneralPath()
  {
    // Every public constructor passes CLASS_NAME to the superclass; the package-private one lets a
    // caller supply another name.
    this(CLASS_NAME, null);
  }

  /**
   * Constructs a new LxGeneralPath in the given container. See
   * {@link LxAbstractGeneralPath}.
   */
  public LxGeneralPath(LxContainer container)
  {
    this(CLASS_NAME, container);
  }
  
  LxGeneralPath(String className, LxContainer container)
  {
    super(className, container);
  }
  
  // interactive creation
  static public void createInteractively(LxAbstractView view)
  {
    // Passes this class so that interactive creation builds LxGeneralPath instances.
    LxAbstractGeneralPath.createInteractively(LxGeneralPath.class, view);
  }
}
