/*
 * Asks the user for a text string in a dialog. It then builds an element of the target class
 * through its (container, Rectangle2D, String) constructor, with a zero-size rectangle at the
 * given point. Any exception from lookup, construction or the cast to LxAbstractText yields null.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;

import javax.swing.JOptionPane;

class TextCreation extends LxElement.PointCreation {

  private final LxAbstractView view;
  private final Class target;
   
  TextCreation(LxAbstractView view, Class target, LxAbstractView host) {
    super(host);
    this.view = view;
    this.target = target;
  }
      
  public LxElement create(LxAbstractGraph graph, Point2D p) {
    // prompt user for the text string
    Object msg = null;
    String title = Resources.get("text-input-dialogTitle", "Text Input");
    Object resp = DialogFrame.showInputDialog(
      JOptionPane.getFrameForComponent(view), msg, title, 
      JOptionPane.QUESTION_MESSAGE, null, null, null
    );
    // A null response creates no element.
    if (resp == null)
      return null;
    try {
      // The three parameter classes are looked up once and cached in the static fields. The graph
      // is passed as the container argument.
      Constructor cons = target.getConstructor(new Class[] {
        containerClass == null ? (containerClass = classForName("com.gardaria.jloox.LxContainer")) :  containerClass, 
        rectangleClass == null ? (rectangleClass = classForName("java.awt.geom.Rectangle2D")) :  rectangleClass,
        stringClass == null ? (stringClass = classForName("java.lang.String")) :  stringClass  
      });
      return (LxAbstractText)cons.newInstance(new Object[] {
        graph, 
        new Rectangle2DDouble(p.getX(), p.getY(), 0, 0),
        (String)resp
      });
    } catch (Exception e) {
      return null;
    }
  }

  static Class containerClass, rectangleClass, stringClass;

  /**
   * A missing class becomes a NoClassDefFoundError, which the catch in create does not intercept.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
