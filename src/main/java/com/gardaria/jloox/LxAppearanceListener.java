package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * This interface is used to catch any appearance modification on a
 * {@link LxComponent} like visual, location, layer, visibility or zoom behavior.<br>
 * An <code>LxAppearanceListener</code> object is created using the
 * <code>LxAppearanceAdapter</code> class.
 *
 * @see LxComponent#addAppearanceListener
 * @see LxComponent#removeAppearanceListener
 *
 */

public interface LxAppearanceListener extends EventListener, Serializable {

  /**
   * Invoked when an appearance of an <code>LxComponent</code> has been changed.
   *
   * @param e
   *          The event.
   */
  public void componentVisualChanged(LxAppearanceEvent e);

  /**
   * Invoked when a location of an <code>LxComponent</code> has been changed.
   *
   * @param e
   *          The event.
   */
  public void componentLocationChanged(LxAppearanceEvent e);

  /**
   * Invoked when the shape of an <code>LxComponent</code> has been changed
   *
   * @param event
   *          The event.
   */
  public void componentShapeChanged(LxAppearanceEvent event);

  /**
   * Invoked when an <code>LxComponent</code> zoom behavior has been changed.
   *
   * @param e
   *          The event.
   */
  public void componentZoomableChanged(LxAppearanceEvent e);

  /**
   * Invoked when the visibility of an <code>LxComponent</code> has been
   * changed.
   *
   * @param e
   *          The event.
   */
  public void componentVisibilityChanged(LxAppearanceEvent e);

  /**
   * Invoked when a layer of an <code>LxComponent</code> has been changed.
   *
   * @param e
   *          The event.
   */
  public void componentLayerChanged(LxAppearanceEvent e);
}
