/*
 * Closes an editor window through NewAction's handling with the exit message key, lowering the
 * editor-window count only when the graph is no longer modified afterwards.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

final class ExitAction extends NewAction implements Constants {

  private static final String ACTION   = "exit-app";
  private static final String DIALOG_MSG  = "exit-appMessage";

  public ExitAction(LxAbstractGraph graph, JLooxMaker jlm) {
    super(graph, jlm, ACTION, BLANK, BLANK, null, true, DIALOG_MSG, true);
  }

  public void processAction(ActionEvent evt) {
    super.processAction(evt);
    if(_graph.isModified())
      return;
    _jlm.decreaseWindowEditorCount();
  }
  
}
