package com.gardaria.jloox;

/**
 * Extend this class if you do not need to implement all methods of the
 * <code>LxAttributesListener</code>. Once you've defined an
 * <code>LxAttributesAdapter class</code>, you create and register listeners
 * with a statement like:
 *
 * <pre>
 * LxAttributes attributes;
 * attributes.addAttributesListener(new MyLxAttributes());
 * </pre>
 *
 */
public abstract class LxAttributesAdapter implements LxAttributesListener {

  //--------------------------------------------------------------------------
  public void lineArrowsChanged(LxAttributesEvent e) {}

  //--------------------------------------------------------------------------
  public void lineColorChanged(LxAttributesEvent e) {}

  //--------------------------------------------------------------------------
  public void lineDashesChanged(LxAttributesEvent e) {}

  //--------------------------------------------------------------------------
  public void lineThicknessChanged(LxAttributesEvent e) {}

  //--------------------------------------------------------------------------
  public void paintChanged(LxAttributesEvent e) {}

  //--------------------------------------------------------------------------
  public void transparencyChanged(LxAttributesEvent e) {}

  //--------------------------------------------------------------------------
  public void applyAttributes(LxAttributesEvent e) {}

}
