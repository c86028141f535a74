/*
 * Shows a dialog with a hand-drawn picture of a shadowed shape and a push button in its on and off
 * states. On apply, it groups the selected unlocked objects into a new push button that is added
 * to the graph. The dialog is built on the first call and shown again on later calls. _apply does
 * nothing when checkParts fails or when the selection already holds a push button, and _update is
 * empty.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractPushButton;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxPushButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Packages the action that is used for creating a push button from the
 * selected objects.
 */
final class PushButtonDialogAction extends AbstractDialogAction implements Constants 
{
  private static final String ACTION         = "create-pushbutton-dialog";
  private static final String DIALOG_TITLE   = ACTION + "Title";
  private static final String DIALOG_MESSAGE = ACTION + "Message";
  
  public PushButtonDialogAction(LxAbstractGraph graph)
  {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/pushbutton.gif", true);
    
    _graph = graph;
  }

  public void processAction(ActionEvent evt)
  {
    if(_dialog != null)
    {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
    }
    else
    {
      JPanel c     = new JPanel();
      JPanel                view     = new JPanel();

      ActionListener listener = new ActionListener()
          {
            public void actionPerformed(ActionEvent evt)
            {
              _apply();
            }
          };

      GridBagLayout             gridBag          = new GridBagLayout();
      GridBagConstraints        constraints      = new GridBagConstraints();

      // sample picture of a shadowed shape and a push button in both states
      JComponent sh =
          new JComponent()
          {
            public final Color DYNOColor = new Color(0x70D0);

            // Draws a horizontal line from xFrom to xTo with an arrowhead at xFrom; the
            // arrowhead's strokes reach 5 pixels to the right and 3 up and down.
            public void drawLeftArrow(Graphics g, int xFrom, int xTo, int y)
            {
              g.drawLine(xFrom, y, xTo, y);
              g.drawLine(xFrom, y, xFrom + 5, y - 3);
              g.drawLine(xFrom, y, xFrom + 5, y + 3);
            }

            // Same as drawLeftArrow, except the arrowhead sits at xTo and points right.
            public void drawRightArrow(Graphics g, int xFrom, int xTo, int y)
            {
              g.drawLine(xFrom, y, xTo, y);
              g.drawLine(xTo, y, xTo - 5, y - 3);
              g.drawLine(xTo, y, xTo - 5, y + 3);
            }

            // Uses fixed coordinates sized for the 300 by 100 preferred size. It draws a raised 90
            // by 60 shape at (20,30), then two 60 by 40 buttons: the sunken on state at (150,30)
            // and the raised off state at (170,50).
            public void paint(Graphics g)
            {
              g.setColor(Color.lightGray);
              g.fillRect(20, 30, 90, 60);
              
              g.setColor(Color.lightGray.brighter().brighter());
              // Each 2-pixel bevel is two nested lines per edge, inset by i. Light top and left
              // edges with dark bottom and right edges make the shape look raised.
              for (int i=0; i<2; i++) 
                {
                  g.drawLine(20+i, 30+i, 110-i, 30+i);
                  g.drawLine(20+i, 30+i, 20+i, 90-i);
                }
                
              g.setColor(Color.lightGray.darker().darker());
              for (int i=0; i<2; i++) 
                {
                  g.drawLine(20+i, 90-i, 110-i, 90-i);
                  g.drawLine(110-i, 30+i, 110-i, 90-i);
                }

              g.setFont(new Font("courier", Font.PLAIN, 12));
              g.setColor(Color.black);
              g.drawString("SHADOWED SHAPE", 5, 20);

              int x = 150, y = 30;
                      
              g.setFont(new Font("courier", Font.PLAIN, 14));
                      
              // The on-state button uses a darker fill and swaps the bevel colours, dark on the
              // top and left and light on the bottom and right, so it looks pressed in.
              g.setColor(Color.lightGray.darker());
              g.fillRect(x, y, 60, 40);
                      
              g.setColor(Color.lightGray.darker().darker());
              for (int i=0; i<2; i++) 
                {
                  g.drawLine(x+i, y+i, x+60-i, y+i);
                  g.drawLine(x+i, y+i, x+i, y+40-i);
                }
              
              g.setColor(Color.lightGray.brighter().brighter());
              for (int i=0; i<2; i++) 
                {
                  g.drawLine(x+i,    y+40-i, x+60-i, y+40-i);
                  g.drawLine(x+60-i, y+i,    x+60-i, y+40-i);
                }
                      
              g.setColor(Color.black);
              g.drawString("OK", x+15+4, y+12+13);

              // The arrow runs from 40 pixels out back to the button's right edge, and its label
              // starts 5 pixels past the tail.
              drawLeftArrow(g, x+60+1, x+60+40, y+10);
              g.drawString("ON", x+60+45, y+10);
              
              // The off-state button is drawn after the on-state one, so it overlaps it.
              x += 20; y += 20;
              
              g.setColor(Color.lightGray);
              g.fillRect(x, y, 60, 40);

              g.setColor(Color.lightGray.brighter().brighter());
              for (int i=0; i<2; i++) 
                {
                  g.drawLine(x+i, y+i, x+60-i, y+i);
                  g.drawLine(x+i, y+i, x+i,    y+40-i);
                }
                  
              g.setColor(Color.lightGray.darker().darker());
              for (int i=0; i<2; i++) 
                {
                  g.drawLine(x+i,    y+40-i, x+60-i, y+40-i);
                  g.drawLine(x+60-i, y+i,    x+60-i, y+40-i);
                }
                  

              g.setColor(Color.black);
              g.drawString("OK", x+15+4, y+12+13);

              drawLeftArrow(g, x+60+1, x+60+20, y+10);
              g.drawString("OFF", x+60+25, y+10);
            }
          };
      sh.setPreferredSize(new Dimension(300, 100));
      
      view.setLayout(new GridBagLayout());
      view.setBorder(stdBorder);
      view.add(sh); 

      // The view goes at index 0 and a strut at index 1; the last strut is appended after them.
      c.add(view, 0);
      c.add(Box.createVerticalStrut(6), 1);
      c.add(Box.createVerticalStrut(6));

      _createDialog(_graph, Resources.get(DIALOG_TITLE), c, 
                    Resources.get(DIALOG_MESSAGE), 5);
      _update();
    }
  }

  /**
   * Wraps the selected unlocked objects in a new LxPushButton, adds the button to the graph and
   * selects it.
   */
  protected void _apply() 
  {
    if(checkParts() == false) return;
    
    LxComponent[]        selected      = _graph.getUnlockedSelectedObjects();
    boolean              hasButton     = false;
      
    for(int index = 0; index < selected.length; index++)
    {
      // Looks for any push button in the selection; finding one cancels the whole apply.
      if(selected[index] instanceof LxAbstractPushButton)
      {
        hasButton = true;
        LxAbstractPushButton button = (LxAbstractPushButton) selected[index];
      }
    }

    if(hasButton) return;
    
    LxPushButton                 newButton     = new LxPushButton();;
    
    // Each selected object is added to the new button in selection order before the button itself
    // joins the graph.
    for(int index = 0; index < selected.length; index++)
      newButton.add(selected[index]);

    _graph.add(newButton);
    newButton.setSelected(true);
  }
  
  /**
   * Empty, so showing the dialog again leaves its contents unchanged.
   */
  protected void _update() {
    
  }
    
}
