package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxGraph;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

/**
 * Implements open a graph file: asks to save a modified graph, asks for a file, then reads it
 * into the editor's graph in place of the current drawing.
 **/
class OpenAction extends NewAction implements Constants {

  private static final String ACTION          = "open-graph";
  private static final String DIALOG_MSG      = "open-graphMessage";
  private static final String READ_ERR        = "open-graphReadError";
  private static final String ERROR_TITLE     = "open-graphErrorTitle";

  /**
   * Smallest drawing area given to a view, as for a new graph.
   */
  private static final Dimension MIN_SIZE = new Dimension(1280, 1024);

  /**
   * Created on the first open and then reused, so the chooser keeps the directory it was last left
   * in.
   */
  private JFileChooser _chooser = null;

  //--------------------------------------------------------------------------
  /**
   * Create an action.
   *
   * @param graph The graph to attach to this action.
   * @param jlm  An instance of JLooxMaker
   */
  public OpenAction(LxAbstractGraph graph, JLooxMaker jlm) {
    super(graph, jlm, ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/open.gif", true,
          DIALOG_MSG, false);
  }

  //--------------------------------------------------------------------------
  /**
   * Asks to save a modified graph, then for the file to open, and opens it.
   */
  public void processAction(ActionEvent event) {
    // A false answer stops the open before any dialog, and the graph stays as it is.
    if (!getUserSaveOpinion(event))
      return;
    if (_chooser == null)
      _chooser = new FileDialog();
    if (_chooser.showOpenDialog(Util.getFrame(_graph)) != JFileChooser.APPROVE_OPTION)
      return;
    try {
      // File.toURI escapes spaces and other characters that a hand-built file URL would leave raw.
      _openFile(_chooser.getSelectedFile().toURI().toURL());
    } catch (Exception e) {
      _showError(_graph, e.toString());
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Reads a graph file (.jlx, .jlz) into a graph, with the wait cursor shown meanwhile. A read
   * error is shown to the user.
   *
   * @param url The file to read.
   * @param graph The graph that receives the file's contents.
   * @param replace true to empty the graph first and give its views room for the whole drawing
   *                (the editor's own graph); false to add to the graph as it is (a new palette).
   * @return true when the file was read.
   */
  static boolean _loadFile(URL url, LxAbstractGraph graph, boolean replace) {
    // Only a graph with a view has a frame for the wait cursor. A graph without views gets none,
    // and its errors go to System.err.
    Component frame = (graph.getViewCount() > 0) ? Util.getFrame(graph) : null;
    // The frame's own cursor is kept so that the finally block can restore it, not just reset it
    // to the default.
    Cursor cursor = (frame != null) ? frame.getCursor() : null;
    String error;
    try {
      if (frame != null)
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // In place of the drawing, the file is first read on its own: one that cannot be read
      // leaves the drawing as it was.
      error = replace ? new LxGraph().read(url) : null;
      if (error == null) {
        // The removal and the read are grouped between startUndoEdit and finishUndoEdit under the
        // open label. finishUndoEdit runs even when read throws.
        graph.startUndoEdit(Resources.get(ACTION + "Label", "open"));
        try {
          if (replace) {
            graph.removeAll();
            // The replaced graph starts from the default encoding rather than the encoding of the
            // drawing it replaces.
            graph.setEncoding(Lx.getDefaultEncoding());
          }
          error = graph.read(url);
        } finally {
          graph.finishUndoEdit();
        }
      }
    } catch (Exception e) {
      // An exception from the trial read or from the real read is reported like a returned error
      // message.
      error = e.toString();
    } finally {
      if (frame != null)
        frame.setCursor(cursor);
    }
    if (error != null) {
      // The URL comes first and the reader's message follows on its own line.
      _showError(graph, url + "\n" + error);
      return false;
    }
    // Only a replaced drawing resizes the views. Contents added to an existing graph leave them as
    // they are.
    if (replace)
      _fitViews(graph);
    return true;
  }

  /**
   * Gives every view of the graph room for the whole drawing, and at least the area of a new
   * graph.
   */
  private static void _fitViews(LxAbstractGraph graph) {
    Rectangle2D bounds = graph.getBounds2D();
    for (int i = 0; i < graph.getViewCount(); i++) {
      LxAbstractView view = graph.getView(i);
      double zoom = view.getZoomFactor();
      // Uses the far edges of the drawing, scaled by the zoom, plus a 20 pixel margin. For
      // example, maxX 1500 at zoom 2 gives 3020 wide, while maxX 400 at zoom 1 gives 420 and so
      // the 1280 minimum.
      Dimension size = new Dimension(
          Math.max(MIN_SIZE.width, (int) Math.ceil(bounds.getMaxX() * zoom) + 20),
          Math.max(MIN_SIZE.height, (int) Math.ceil(bounds.getMaxY() * zoom) + 20));
      view.setPreferredSize(size);
      // The viewport is told the new size directly, so its scroll range follows without waiting
      // for a layout pass.
      if (view.getParent() instanceof JViewport)
        ((JViewport) view.getParent()).setViewSize(size);
      view.revalidate();
      view.repaint();
    }
  }

  private static void _showError(LxAbstractGraph graph, String detail) {
    String message = Resources.get(READ_ERR, "The file could not be read:") + "\n" + detail;
    // With no screen or no view there is no component to place a dialog on, so the message goes to
    // System.err.
    if (GraphicsEnvironment.isHeadless() || graph.getViewCount() == 0)
      System.err.println(message);
    else
      DialogFrame.showMessageDialog(graph.getView(0), message,
          Resources.get(ERROR_TITLE, "Open"), JOptionPane.ERROR_MESSAGE);
  }
}
