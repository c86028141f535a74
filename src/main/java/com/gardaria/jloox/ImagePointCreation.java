/*
 * Creates an image element at a clicked point. The user picks an image location in a dialog, and
 * the target class is then built reflectively through its (container, bounds, URL) constructor.
 * The element starts with zero size at the click point. If the image's error flag is already set
 * after construction, the element is removed from the graph and null is returned.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.JOptionPane;

class ImagePointCreation extends LxElement.PointCreation {      
    
  private final LxAbstractView view;
  /**
   * Class instantiated by create; it must be an LxAbstractImage subclass with a public constructor
   * taking a container, a Rectangle2D and a URL.
   */
  private final Class target;

  /**
   * Constructor parameter classes, looked up on first use and cached in these shared fields.
   */
  static Class lxContainerClass;
  static Class rectangle2DClass;
  static Class urlClass;

  ImagePointCreation(final LxAbstractView view, 
                     final Class target, 
                     final LxAbstractView view2Check) {

    super(view2Check);
    this.view=view;
    this.target=target;
  }
  
  // factory method of PointCreation: asks for an image URL and builds the image
  //
  public LxElement create(final LxAbstractGraph f, final Point2D p) {

    try {

      URL url = LxAbstractImage._showImageDialog(
        JOptionPane.getFrameForComponent(view), null);

      // A cancelled dialog yields null, so nothing is created.
      if(url==null) {
        return null;
      }
  
      LxAbstractImage image = (LxAbstractImage)
          target.getConstructor(new Class[] {
              lxContainerClass==null?
                  (lxContainerClass=classForName("com.gardaria.jloox.LxContainer")):
                  lxContainerClass,
              rectangle2DClass==null?
                  (rectangle2DClass=classForName("java.awt.geom.Rectangle2D")):
                  rectangle2DClass,
              urlClass==null?
                  (urlClass=classForName("java.net.URL")):
                  urlClass
              }).newInstance(
                new Object[] {
                  view.getGraph(),
                  new Rectangle2DDouble(p.getX(), p.getY(), 0d, 0d),
                  url
                }
              );

      // if the image didn't load, delete the graph object
      //
      if(image._image._error) {
        view.getGraph().remove(image);
        return null;
      } 

      return image;

    } catch(Exception e) {
      // Any failure during reflection or construction is printed and turns into a null result.
      System.err.println("ex: "+e);
    }

    return null;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException cnf) {
      // Rethrown as an Error, so create's catch of Exception does not swallow it.
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }
}
