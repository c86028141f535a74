/*
 * Switches the editor to the Windows look and feel by building on AbstractLookAndFeelAction with
 * the graph and the "windows-look" action key.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

final class WindowsLookAction extends AbstractLookAndFeelAction implements Constants {

  ///////////////////////////////////////////////////////////////////////////////
  // ACTION CONSTANTS

  private static final String ACTION = "windows-look";

  /////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTOR

  public WindowsLookAction(LxAbstractGraph graph) {

    // The boolean passed up is true only when the look and feel installed at construction reports
    // the name "Windows".
    super(graph, ACTION, UIManager.getLookAndFeel().getName().equals("Windows"));

  } // WindowsLookAction()

  /////////////////////////////////////////////////////////////////////////////
  // PERFORM ACTION

  public void processAction(ActionEvent event) {

    // Hands the fully qualified Windows look-and-feel class name to the inherited _setLook.
    _setLook("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

  }

} // WindowsLookAction
