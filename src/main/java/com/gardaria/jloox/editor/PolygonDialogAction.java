/*
 * Offers a small dialog with open and closed toggles that set whether the selected unlocked
 * polylines and general paths are closed; the toggles also set the graph's default arc closure.
 * The dialog is built on the first call and shown again on later calls. Each time it opens,
 * _update sets the toggles from the current selection. recalcEnabled keeps a running count of
 * selected unlocked paths, so the action is enabled only while that count is positive.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGeneralPath;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractPolyline;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Packages the action that is used for managing a selection of polylines and
 * polygons.
 */
final class PolygonDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled
{
  private static final String ACTION                = "polygon-dialog";
  private static final String DIALOG_CLOSURE_STR    = ACTION + "ClosureLabel";
  private static final String DIALOG_TITLE          = ACTION + "Title";

  /**
   * Running count of selected unlocked paths, adjusted one component at a time by recalcEnabled.
   */
  private int                 _count                = 0;
  /**
   * Closure shown by the toggles; _apply writes this value to each selected path.
   */
  private boolean             _closed               = false;
  /**
   * True only while _update sets the toggles, so the listener does not re-apply closure to the
   * paths.
   */
  private boolean             _updating             = false;

  private JToggleButton       _close                = null;
  private JToggleButton       _open                 = null;
  
  public PolygonDialogAction(LxAbstractGraph graph)
  {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/polygons.gif", false);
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
      _close = 
          new JToggleButton(
              Resources.getIcon("com/gardaria/jloox/editor/images/polyclosed.gif"), _closed);
      _open = 
          new JToggleButton(
              Resources.getIcon("com/gardaria/jloox/editor/images/polyopen.gif"), !_closed);

      // Only the closed toggle has a listener. Because both buttons share a ButtonGroup, choosing
      // open deselects closed and also fires this listener.
      _close.addChangeListener(
          new ChangeListener()
          {
            public void stateChanged(ChangeEvent evt)
            {
              boolean selected = ((JToggleButton) evt.getSource()).isSelected();
              // The default arc closure is set on every event, but paths change only when the
              // value actually differs and the change did not come from _update.
              boolean changed  = selected != _closed;
              _closed = selected;
              _graph.setDefaultArcClosure(_closed);
              if(_updating == false && changed) _apply();
            }
          });

      JPanel c     = new JPanel();
      JPanel cont  = new JPanel();
      JPanel panel = new JPanel();
      
      ButtonGroup group = new ButtonGroup();

      group.add(_open);
      group.add(_close);

      cont.setLayout(new BoxLayout(cont, BoxLayout.X_AXIS));
      cont.add(Box.createHorizontalGlue());
      cont.add(_open);
      cont.add(Box.createHorizontalStrut(6));
      cont.add(Box.createHorizontalGlue());
      cont.add(_close);
      cont.add(Box.createHorizontalGlue());
      
      panel.setLayout(new BorderLayout());
      panel.add(new JLabel(Resources.get(DIALOG_CLOSURE_STR)), BorderLayout.NORTH);
      panel.add(cont, BorderLayout.CENTER);
      // Limits the panel's height to its preferred height, so the vertical glue takes up the spare
      // space instead of the panel.
      panel.setMaximumSize(new Dimension(panel.getMaximumSize().width,
                                         panel.getPreferredSize().height));

      c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
      c.setBorder(stdBorder);
      c.add(Box.createVerticalGlue());
      c.add(panel);
      c.add(Box.createVerticalGlue());

      _createDialog(_graph, Resources.get(DIALOG_TITLE), c, null, 
                    6);

      _update();
    }
  }

  /**
   * Sets closure on each selected unlocked polyline or general path; other selected objects are
   * left unchanged.
   */
  protected void _apply()
  {
    LxComponent[] selected = _graph.getUnlockedSelectedObjects();
    
    for(int index = 0; index < selected.length; index++)
    {
      LxComponent obj = selected[index];
        
      if(obj instanceof LxAbstractPolyline)
        ((LxAbstractPolyline) obj).setClosed(_closed);
      if(obj instanceof LxAbstractGeneralPath)
        ((LxAbstractGeneralPath) obj).setClosed(_closed);
    }
  }
  
  /**
   * Sets the toggles by a majority vote of the selected unlocked paths; when there are no such
   * paths, the toggles and _closed keep their values.
   */
  protected void _update()
  {
    int           counter  = 0;
    int           pos      = 0;
    LxComponent[] selected = _graph.getUnlockedSelectedObjects();
    
    for(int index = 0; index < selected.length; index++)
    {
      LxComponent obj = selected[index];
        
      if(obj instanceof LxAbstractPolyline) 
      {
        counter++;

        if(((LxAbstractPolyline) obj).isClosed()) pos++;
      }

      if(obj instanceof LxAbstractGeneralPath) 
      {
        counter++;

        if(((LxAbstractGeneralPath) obj).isClosed()) pos++;
      }
    }

    // closed when at least half of the selected paths are closed
    if(counter > 0)
    {
      // pos << 1 doubles the closed count, so a tie counts as closed: 2 closed of 4 gives 4 >= 4,
      // true, while 1 of 3 gives 2 >= 3, false.
      _closed   = (pos << 1) >= counter;
      _updating = true;

      if(_closed) _close.setSelected(true);
      else        _open.setSelected(true);

      _updating = false;
    }
  }

  /**
   * Objects that are neither polylines nor general paths are ignored. A selected unlocked path
   * increments the count; any other path decrements it.
   */
  public void recalcEnabled(LxComponent obj)
  {
    if((obj instanceof LxAbstractPolyline) == false && 
        (obj instanceof LxAbstractGeneralPath) == false) return;
    if((obj.isLocked() == false) && (obj.isSelected())) _count++;
    else _count--;
    
    setEnabled(_count > 0);
  }
}
