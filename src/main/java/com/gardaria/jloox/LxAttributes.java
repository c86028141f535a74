package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Paint;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Defines a dialog box that displays a set of {@link LxComponent attributes},
 * used to control the graphic appearance of {@link LxComponent}. Provides
 * methods for getting or setting the current value of these attributes. Various
 * methods are also provided to customize the dialog.<br>
 *
 *<i>Example :</i>
 *
 * <pre>
 * {@code
 * fileImport.addActionListener(new LxAddActionListener() {
 *   public void actionPerformed(LxActionEvent e) {
 *     LxAttributes atts = new LxAttributes(ltv_save.getJavaFrame());
 *   }
 * }
 * }
 * </pre>
 */

public final class LxAttributes extends JDialog implements LxConstants {

  /*-------------------------------------------------------------------------*/
  private final static String DIALOG = "attributes-dialog";
  /**
   * Resource key for the title text; "Graphic attributes" is used when the key is absent.
   */
  private final static String DIALOG_TITLE = "attributes-dialogTitle";

  /*-------------------------------------------------------------------------*/
  private boolean _first_time = true;
  /**
   * Every getter, setter and listener method in this dialog delegates to this panel.
   */
  LxAttributesPanel _atts = new LxAttributesPanel();

  /*-------------------------------------------------------------------------*/
  /**
   * Creates a modeless dialog for settings once passed a parent Frame. The
   * dialog is initially invisible. Use the <code>show</code> method to display
   * the dialog.
   *
   * @param parent
   *          The parent.
   *
   * @see Resources
   */
  public LxAttributes(Frame parent) {
    super(parent, Resources.get(DIALOG_TITLE, "Graphic attributes"));
    getContentPane().add(_atts, BorderLayout.CENTER);
    // pack lays out the panel, and the size is then reset to the minimum size computed from that
    // layout.
    pack();

    setSize(getMinimumSize());
  }

  /*-------------------------------------------------------------------------*/
  protected void processWindowEvent(WindowEvent e) {
    // The superclass handles the event first. Closing then only hides the dialog, so it can be
    // shown again with its settings kept.
    super.processWindowEvent(e);

    switch (e.getID()) {
      case WindowEvent.WINDOW_CLOSING :
        setVisible(false);
        break;
    }
  }

  /*-------------------------------------------------------------------------*/
  public void show() {
    // Later calls keep whatever position the user has moved the dialog to.
    if (_first_time) {
      _first_time = false;
      setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
    }
    super.show();
  }

  /* GETTERS & SETTERS ***********************************************************/

  /*-------------------------------------------------------------------------*/
  /**
   * Adds a {@link LxAttributesListener} to the attributes set.
   *
   * @param l
   *          The listener.
   *
   * @see LxAttributesListener
   * @see #removeAttributesListener
   */
  public void addAttributesListener(LxAttributesListener l) {
    _atts.addAttributesListener(l);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the current way arrows heads are drawn.
   *
   * @return an integer indicating how arrows are drawn.
   */
  public int getLineArrow() {
    return _atts.getLineArrow();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the current color for lines.
   *
   * @return the color for lines.
   *
   * @see #setLineColor
   */
  public Color getLineColor() {
    return _atts.getLineColor();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the current line dashes.
   *
   * @return the line dashes.
   *
   * @see #setLineDashes
   */
  public float[] getLineDashes() {
    return _atts.getLineDashes();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the current line thickness.
   *
   * @return the line thickness, ranging from 0.
   *
   * @see #setLineThickness
   */
  public float getLineThickness() {
    return _atts.getLineThickness();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the current paint.
   *
   * @return the paint.
   *
   * @see #setPaint
   */
  public Paint getPaint() {
    return _atts.getPaint();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the style current state.
   *
   * @return the style state.
   *
   * @see #setStyle
   */
  public LxAbstractStyle getStyle() {
    return _atts.getStyle();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Returns the current transparency.
   *
   * @return the current transparency, ranging from 0 to 1.
   *
   * @see #setTransparency
   */
  public float getTransparency() {
    return _atts.getTransparency();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Removes a registered {@link LxAttributesListener LxAttributesListener} from
   * the set.
   *
   * @param l
   *          The listener.
   *
   * @see LxAttributesListener
   * @see #addAttributesListener
   */
  public void removeAttributesListener(LxAttributesListener l) {
    _atts.removeAttributesListener(l);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines how arrows are drawn.
   *
   * @param option
   *          a combined integer (using <code>|</code> operator) of the different
   *          options available with the LxArrowElement interface.
   *
   * @see #getLineArrow
   */
  public void setLineArrow(int option) {
    // option combines the LxArrowElement flags with |, for example ARROW_BOTH | ARROW_FILLED.
    _atts.setLineArrow(option);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines the line color.
   *
   * @param color
   *          The color.
   *
   * @see #getLineColor
   */
  public void setLineColor(Color color) {
    _atts.setLineColor(color);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines the line dashes.
   *
   * @param dashes
   *          Defines the line pattern.
   *
   * @see #getLineDashes
   */
  public void setLineDashes(float[] dashes) {
    _atts.setLineDashes(dashes);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines the line thickness.
   *
   * @param thickness
   *          The line thickness, ranging from 0.
   *
   * @see #getLineThickness
   */
  public void setLineThickness(float thickness) {
    // Thickness ranges from 0 upward, and transparency from 0 to 1.
    _atts.setLineThickness(thickness);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines the internal paint.
   *
   * @param paint
   *          The paint.
   *
   * @see #getPaint
   */
  public void setPaint(Paint paint) {
    _atts.setPaint(paint);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Set a {@link LxAbstractStyle} and prepares it to change the {@link LxStyle}
   * of each selected component. If the selection is changed, selected items
   * become "unstyled".
   *
   * @param style
   *          The style.
   */
  public void setStyle(LxAbstractStyle style) {
    _atts.setStyle(style);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines a variable to map on the <i>style state</i>. The selected
   * items are previously <i>styled</i>. See {@link LxAbstractStyle LxStyle} for
   * more explanation about <code>styling</code>.
   *
   * <pre>
   * {@code
   * if(ltv_selected.size() > 0) {
   * // Set style from first item
   *   LxComponent c = (LxComponent)ltv_selected.getItem(0);
   *   LxStyle style = null;
   *   if(c.getStyleState() != null) {
   *     style = (LxStyle)c.getStyleState().getStyle();
   *   }
   *   atts.setStyle(style);
   * }
   * else {
   * // No style, null
   *   atts.setStyle((LxStyle)null);
   * }
   * }
   * </pre>
   *
   * Thank to the {@link LxAttributesListener} interface design, you can apply
   * attributes to selected items depending on whether they have a
   * <i>style</i>. <p/>
   * Check what style is defined in <code>LxAttributes</code> using
   * {@link LxAttributes#getStyle}: if defined, then check for this style in
   * each selected item. See {@link LxStyle} for more explanation on
   * <code>styling</code>
   *
   * <pre>
   * {@code
   * public void applyAttributes(LxAttributesEvent e) {
   * ... // Only one style can be used
   *     LxStyle style = (LxStyle)atts.getStyle();
   *     LxComponent c = null;
   *     if(style != null) {
   *       for(int i = 0; i < ltv_selected.size(); i++) {
   *         c = (LxComponent)ltv_selected.getItem(i);
   *         if(c.getStyleState().hasDimension() == true) {
   *           c.setStyleDimension(atts.getLineThickness());
   *         }
   *         if(c.getStyleState().hasLineArrow() == true) {
   *           c.setStyleLineArrow(atts.getLineArrow());
   *         }
   *         if(c.getStyleState().hasLineColor() == true) {
   *           c.setStyleLineColor(atts.getLineColor());
   *         }
   *         if(c.getStyleState().hasLineDashes() == true) {
   *           c.setStyleLineDashes(atts.getLineDashes());
   *         }
   *         if(c.getStyleState().hasPaint() == true) {
   *           c.setStyleFilled(true);
   *           c.setStylePaint(atts.getPaint());
   *         }
   *       }
   *     }
   *     else {
   *       for(int i = 0; i < ltv_selected.size(); i++) {
   *         c = (LxComponent)ltv_selected.getItem(i);
   *         atts.beginUpdate();
   *           c.setLineThickness(atts.getLineThickness());
   *           c.setLineArrow(atts.getLineArrow());
   *           c.setLineColor(atts.getLineColor());
   *           c.setLineDashes(atts.getLineDashes());
   *         atts.endUpdate();
   *         if(c instanceof LxPaintElement) {
   *           c.setPaint(atts.getPaint());
   *         }
   *       }
   *     }
   *     ltv.refresh();
   * }... }
   * </pre>
   *
   * @param c
   *            The component.
   */
  public void setStyle(LxComponent c) {
    _atts.setStyle(c);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Defines the transparency.
   *
   * @param transparency
   *          The transparency, ranging from 0 to 1.
   *
   * @see #getTransparency
   */
  public void setTransparency(float transparency) {
    _atts.setTransparency(transparency);
  }
}
