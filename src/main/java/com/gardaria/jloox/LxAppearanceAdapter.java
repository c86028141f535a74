package com.gardaria.jloox;

/**
 * Extend this class if you do not need to implement all methods of the
 * <code>LxAppearanceListener</code>.    Once you've defined an appearance adapter
 * class (called <code>MyComponentAppearance</code>, for instance), you create and
 * register appearance listeners for a component with a statement like this one:
 *
 * <pre>
 * myComponent.addAppearanceListener(new MyComponentAppearance());
 * </pre>
 *
 */
public abstract class LxAppearanceAdapter implements LxAppearanceListener {

  //--------------------------------------------------------------------------
  public void componentVisualChanged(LxAppearanceEvent e) {}

  //--------------------------------------------------------------------------
  public void componentLocationChanged(LxAppearanceEvent e) {}

  //--------------------------------------------------------------------------
  public void componentShapeChanged(LxAppearanceEvent e) {}

  //--------------------------------------------------------------------------
  public void componentZoomableChanged(LxAppearanceEvent e) {}

  //--------------------------------------------------------------------------
  public void componentVisibilityChanged(LxAppearanceEvent e) {}

  //--------------------------------------------------------------------------
  public void componentLayerChanged(LxAppearanceEvent e) {}
}
