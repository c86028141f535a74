package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Implements look and feel action.
 **/
final class MetalLookAction extends AbstractLookAndFeelAction implements Constants {

  private static final String ACTION  = "metal-look";

  //--------------------------------------------------------------------------
  /**
   * Creates an action.
   *
   * @param graph The graph to attach to this action.
   */
  public MetalLookAction(LxAbstractGraph graph) {
    // The third argument is true only when the current look and feel's name is exactly "Metal",
    // the Swing default.
    super(graph, ACTION, UIManager.getLookAndFeel().getName().equals("Metal"));
  }

  //--------------------------------------------------------------------------
  /**
   * Invoked when an action occurs.
   *
   * @param event An ActionEvent.
   */
  public void processAction(ActionEvent event) {
    // Metal ships with every Swing runtime, so this class name is always available.
    _setLook("javax.swing.plaf.metal.MetalLookAndFeel");
  }
}
