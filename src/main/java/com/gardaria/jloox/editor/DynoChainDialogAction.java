/*
 * Links a variable picked in the graph to the selected components. Pressing the grab button hides
 * the selection, switches the first view to a crosshair and waits for a mouse press on an
 * LxVariable; the selection is then shown and selected again. _apply registers every selected
 * LxVariableListener with that variable. It first refuses when no variable is picked, when the
 * part check fails or when the variable is itself selected. A container listener forgets the
 * variable if it is removed from the graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxVariable;
import com.gardaria.jloox.LxVariableListener;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class DynoChainDialogAction extends AbstractDialogAction implements Constants {
   
  // Resources
  private static final String ACTION                   = "dyno-chain-dialog";
  private static final String DIALOG_TITLE             = "dyno-chain-dialogTitle";
  private static final String DIALOG_ERROR_TITLE       = "dyno-chain-dialogErrorTitle";

  private static final String LINK_STR                 = "dyno-chain-dialogLinkLabel";
  private static final String UNKNOWN_LINK_STR         = "dyno-chain-dialogUnknownLinkLabel";
  private static final String GRAB_LINK_STR            = "dyno-chain-dialogGrabDynoLabel";

  private static final String NO_LINK_POSSIBLE_ERR     = "dyno-chain-dialogNoLinkPossibleError";
  private static final String NO_LINK_ERR              = "dyno-chain-dialogNoLinkError";
  private static final String LINK_IN_SELECTION_ERR    = "dyno-chain-dialogLinkInSelectionError";

  LxAbstractView         _view    = null;
  /**
   * The padding spaces widen the label's preferred size, leaving room for a variable's name once
   * one is picked.
   */
  JLabel                 _grab_label = new JLabel("                " + Resources.get(UNKNOWN_LINK_STR) + "                ");
  LxVariable             _variable  = null;
  /**
   * _hidden holds the selection hidden during a pick, and _cursor holds the view's previous
   * cursor; a non-null _cursor means a pick is in progress.
   */
  LxComponent[]          _hidden = null;
  Cursor                 _cursor = null;
	
  public DynoChainDialogAction(LxAbstractGraph graph) {
    super(ACTION, BLANK, BLANK, null, false);
     
    _graph      = graph;
    // Picking works only in the graph's first view.
    _view       = graph.getView(0);
  }
 
  public void processAction(ActionEvent evt) {
    if(_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      return;
    }
    
    JPanel   center_panel    = new JPanel();

    JLabel   label           = new JLabel(Resources.get(LINK_STR));
    JButton  grab_button     = new JButton(Resources.get(GRAB_LINK_STR));

    GridBagLayout        gbl = new GridBagLayout();
    GridBagConstraints   gbc = new GridBagConstraints();
	
    _graph.addContainerListener(new LxContainerAdapter() {
        public void componentRemoved(LxContainerEvent evt) {
          // Only the picked variable matters here; removing it resets the label to the
          // unknown-link text.
          if(evt.getComponent() == _variable) {
            _variable = null;
            _grab_label.setText("                " + Resources.get(UNKNOWN_LINK_STR) + "                ");
          }
        }
      });

    grab_button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // A further press while a pick is running is ignored.
          if(_cursor != null)
            return;
		    
          LxComponent[] comps = _graph.getUnlockedSelectedObjects();
		    
          // When every component is selected, nothing outside the selection is left to pick, so
          // the pick is refused with an error.
          if(comps.length == _graph.getComponentCount()) {
            String message = Resources.get(NO_LINK_POSSIBLE_ERR);
            String title = Resources.get(DIALOG_ERROR_TITLE);
			    
            DialogFrame.showConfirmDialog(_dialog.getDialog(),
                                               message,
                                               title,
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.ERROR_MESSAGE); 
            return;
          }
		    
	
          // At least one LxVariable must exist outside the selection, otherwise the pick is
          // refused with an error.
          boolean found = false;
          Vector v_comps = new Vector();
		    
          for(int i = 0; i < comps.length; i++)
            v_comps.addElement(comps[i]);
		    
          for(int i = 0, nbr = _graph.getComponentCount(); i < nbr; i++) {
            LxComponent comp = _graph.getComponent(i);
			
            if((comp instanceof LxVariable) &&
               (!v_comps.contains(comp))) {
              found = true;
              break;
            }
          }
	
          if(!found) {
            String message = Resources.get(NO_LINK_ERR);
            String title = Resources.get(DIALOG_ERROR_TITLE);
			    
            DialogFrame.showConfirmDialog(_dialog.getDialog(),
                                               message,
                                               title,
                                               JOptionPane.DEFAULT_OPTION,
                                               JOptionPane.ERROR_MESSAGE); 
            return;
          }
	
          // The cursor is saved and the selection hidden before the mouse listener is attached,
          // and the listener undoes all three once a variable is hit.
          _hidden = comps;
          _cursor = _view.getCursor();
          _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	      
          for(int i = 0; i < comps.length; i++)
            comps[i].setVisible(false);
         
          _view.addMouseListener(_lstnr);
        }
      });
	
    center_panel.setLayout(gbl);
    center_panel.setBorder(stdHalfBorder);

    gbc.weighty = 1.0;
    gbc.weightx = 1.0;
    gbc.insets = stdInsets;

    center_panel.setLayout(gbl);
    center_panel.setBorder(stdHalfBorder);
	
    gbc.gridwidth = 1;
    gbl.setConstraints(label, gbc);
    center_panel.add(label);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(_grab_label, gbc);
    center_panel.add(_grab_label);

    gbl.setConstraints(grab_button, gbc);
    center_panel.add(grab_button);
	
    _createDialog(_graph, Resources.get(DIALOG_TITLE), center_panel, null, 0x1);
  }
 
  /**
   * Without a picked variable an error is shown and nothing is linked.
   */
  protected void _apply() {
    if(_variable == null) {
      String message = Resources.get(NO_LINK_ERR);
      String title = Resources.get(DIALOG_ERROR_TITLE);
			    
      DialogFrame.showConfirmDialog(_dialog.getDialog(),
                                         message,
                                         title,
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.ERROR_MESSAGE); 
      return;
    }

    if(!checkParts())
      return;
	
    LxComponent[] comps = _graph.getUnlockedSelectedObjects();

    for(int i = 0; i < comps.length; i++) {
      if(_variable == comps[i]) {
        String message = Resources.get(LINK_IN_SELECTION_ERR);
        String title = Resources.get(DIALOG_ERROR_TITLE);
			    
        DialogFrame.showConfirmDialog(_dialog.getDialog(),
                                           message,
                                           title,
                                           JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.ERROR_MESSAGE); 
        return;
      }
    }
	
    // Selected components that are not variable listeners are skipped.
    for(int i = 0; i < comps.length; i++) {
      LxComponent comp = comps[i];

      if(comp instanceof LxVariableListener) {
        _variable.addVariableListener((LxVariableListener)comp);
      }
    }
  }
	
  /**
   * Each press looks up the component under the pointer. A press on anything other than a variable
   * only deselects it and keeps the pick going. A press on a variable stores it, shows it in the
   * label, detaches this listener, restores the cursor, and shows and reselects the hidden
   * components.
   */
  private MouseListener _lstnr = new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        LxComponent comp = _view.getLxComponentAt(evt.getX(), evt.getY());

        if(comp != null) {
          if(comp instanceof LxVariable) {
            _grab_label.setText(comp + "");
            _variable   = (LxVariable)comp;
            _view.removeMouseListener(this);
            _view.setCursor(_cursor);
            _cursor       = null;
		
            for(int i = 0; i < _hidden.length; i++) {
              LxComponent comp_a =  _hidden[i];
		
              comp_a.setVisible(true);
              comp_a.setSelected(true);
            }
			
            _hidden = null;
          }
          // This runs after the hidden components are reselected, so the component that was hit
          // always ends up unselected.
          comp.setSelected(false);
        }
      }
    };
}
