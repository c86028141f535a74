package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Implements look and feel action.
 **/
final class MotifLookAction extends AbstractLookAndFeelAction implements Constants {

  private static final String ACTION  = "motif-look";

  //--------------------------------------------------------------------------
  /**
   * Creates an action.
   *
   * @param graph The graph to attach to this action.
   */
  public MotifLookAction(LxAbstractGraph graph) {
    // The third argument is true only when the installed look and feel reports exactly
    // "CDE/Motif".
    super(graph, ACTION, UIManager.getLookAndFeel().getName().equals("CDE/Motif"));
  }

  //--------------------------------------------------------------------------
  /**
   * Invoked when an action occurs.
   *
   * @param event An ActionEvent.
   */
  public void processAction(ActionEvent event) {
    // The class name is resolved at run time, so the switch depends on it being present in the
    // running Java runtime.
    _setLook("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
  }
}
