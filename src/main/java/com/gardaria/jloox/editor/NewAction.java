/*
 * Clears the attached graph to start a new document, first offering to save unsaved changes
 * through the inherited save action. processAction asks getUserSaveOpinion and runs doNewGraph
 * only when it returns true; doNewGraph empties the graph, resizes each view and resets the title,
 * current file name and recent-file record. _openFile loads a URL into the same graph and records
 * it as the current file on success.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JViewport;

/**
 * Implements create a new data file.
 **/
class NewAction extends SaveAction implements Constants {

  private static final String ACTION          = "new-graph";
  protected static final String DIALOG_MSG    = "new-graphMessage";

  private String               _save_msg;
  private boolean              _force_change;

  //--------------------------------------------------------------------------
  /**
   * Create an action.
   *
   * @param graph The graph to attach to this action.
   * @param jlm  An instance of JLooxMaker
   */
  public NewAction(LxAbstractGraph graph, JLooxMaker jlm) {
    // Defaults: enabled, empty text and tooltip, the new-graph save message and no forced discard;
    // the package constructor lets other actions pick a different message and set force_change.
    this(graph, jlm, ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/new.gif", true, DIALOG_MSG, false);
  }

  NewAction(LxAbstractGraph graph,
      JLooxMaker jlm,
      String action,
      String text,
      String tip,
      String icon,
      boolean enable,
      String save_msg,
      boolean force_change) {
    super(graph, jlm, action, text, tip, icon, enable);
    _save_msg = save_msg;
    _force_change = force_change;
  }

  //--------------------------------------------------------------------------
  /**
   * ProcessAction.
   */
  public void processAction(ActionEvent event) {

    if (getUserSaveOpinion(event))
    doNewGraph();
  }


  /**
   * Nothing changes unless the load reports success; a file: URL is titled by its path, any other
   * by the whole URL.
   */
  void _openFile(URL url) {
    if (OpenAction._loadFile(url, _graph, true) == true) {
      _jlm.setCurrentFileName(url.toString());
      String title;
      if (url.getProtocol().equals("file"))
        title = Resources.get("title") + " " + url.getFile();
      else
        title = Resources.get("title") + " " + url.toString();
      Util.getFrame(_graph).setTitle(title);
      _graph.setModified(false);
      OpenLastAction._registerFile(url);
    }
  }

  //--------------------------------------------------------------------------
  /**
   * doNewGraph.
   */
  protected void doNewGraph() {
    _graph.removeAll();
    _graph.setEncoding(Lx.getDefaultEncoding());
    // Each view is reset to 1280 by 1024, through the view size of an enclosing JViewport,
    // otherwise through its preferred size.
    for (int i = 0; i < _graph.getViewCount(); i++) {
      if (_graph.getView(i).getParent() instanceof JViewport)
        ((JViewport)_graph.getView(i).getParent()).setViewSize(new Dimension(1280, 1024));
      else 
        _graph.getView(i).setPreferredSize(new Dimension(1280, 1024));
    }

    Util.getFrame(_graph).setTitle(Resources.get("title"));
    // The search URL is removed before the current file name is cleared, because it is looked up
    // from that name.
    Lx.removeSearchURL(_jlm.getCurrentFileName());
    _jlm.setCurrentFileName(null);
    _graph.setModified(false);
    _graph.cleanUp();
    OpenLastAction._registerFile(null);
  }

  //--------------------------------------------------------------------------
  /**
   * getUserSaveOpinion.
   */
  protected boolean getUserSaveOpinion(ActionEvent event) {
    Frame        frame = Util.getFrame(_graph);
    int         sret;

    /* check whether graph has been modified and ask to save it if necessary */
    if (_graph.isModified()) {
      sret = DialogFrame.showConfirmDialog(frame,
          Resources.get(_save_msg),
          Resources.get("save-as-graphTitle"),
          1,
          1);
      // Answer 1 with force_change set discards the changes; otherwise answer 2 cancels, as does
      // closing the prompt, and answer 0 saves first.
      if (_force_change && sret == 1)
        _graph.setModified(false);
      else {
        if (sret == 2 || sret < 0)
          return false;
        if (sret == 0) {
          // call save action
          super.processAction(event);
          // A graph still modified after the save attempt means the save did not complete, so
          // false is returned and the new graph is not started.
          if (_graph.isModified())
            return false;
        }
      }
    }
    // everything went ok
    return true;
  }
}
