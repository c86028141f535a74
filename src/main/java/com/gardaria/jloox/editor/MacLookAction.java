package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Implements look and feel action.
 **/
final class MacLookAction extends AbstractLookAndFeelAction implements Constants {

  private static final String ACTION  = "macintosh-look";

  //--------------------------------------------------------------------------
  /**
   * Creates an action.
   *
   * @param graph The graph to attach to this action.
   */
  public MacLookAction(LxAbstractGraph graph) {
    // The third argument is true only when the installed look and feel reports exactly this name,
    // so a renamed or wrapped look and feel leaves the action unselected.
    super(graph, ACTION, UIManager.getLookAndFeel().getName().equals("Macintosh Look and Feel"));
  }

  //--------------------------------------------------------------------------
  /**
   * Invoked when an action occurs.
   *
   * @param event An ActionEvent.
   */
  public void processAction(ActionEvent event) {
    // The class name is loaded by name at run time, so a platform without it cannot switch here.
    _setLook("com.sun.java.swing.plaf.mac.MacLookAndFeel");
  }
}
