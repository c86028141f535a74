/*
 * Opens an additional, independent editor built on a new JLooxMaker, placed to match how the
 * current graph is shown. When the graph sits in a JInternalFrame, the new editor goes into
 * another internal frame in the same desktop pane; otherwise it gets its own JFrame with an
 * attributes panel dialog and remembered bounds. In both cases closing the new window runs that
 * maker's exit-app action.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAttributesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Implements new editor action.
 **/
class NewEditor extends LxAbstractAction implements Constants {

  private static final String ACTION = "new-editor";
  protected static final String DIALOG_MSG = "new-editorMessage";
  private String _save_msg;
  private boolean _force_change;
  private LxAbstractGraph _graph 	= null;

  //--------------------------------------------------------------------------
  /**
   * Create an action.
   *
   * @param graph The graph to attach to this action.
   */
  public NewEditor(final LxAbstractGraph graph) {
    // Registers under new-editor with empty text and tooltip, enabled; the graph is kept only to
    // find which kind of window contains it.
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/newwin.gif", true);
    _graph = graph;
  }

  //--------------------------------------------------------------------------
  /**
   * Invoked when an action occurs.
   *
   * @param event An ActionEvent.
   */
  public void processAction(ActionEvent event) {
    JInternalFrame iframe;

    if ((iframe = Util.getInternalFrame(_graph)) != null) {

      /* The current editor lives in a JInternalFrame:
       * open the new editor in the same desktop pane
       */
      Container par  = iframe.getDesktopPane();

      final JInternalFrame newif = new JInternalFrame();

      final JLooxMaker jlm = new JLooxMaker();
      JMenuBar mb = jlm.getMenuBar();
      if (mb != null)
        newif.setJMenuBar(mb);

      newif.setFrameIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")));
      // Fixed starting bounds of 400 by 500 at (10, 10) in the desktop; the title carries the new
      // maker's number.
      newif.setBounds(10, 10, 400, 500);
      newif.getContentPane().add(jlm);
      newif.setResizable(true);
      newif.setMaximizable(true);
      newif.setIconifiable(true);
      newif.show();
      newif.setTitle(Resources.get("title") + " " + jlm.getNum());
      newif.setBackground(java.awt.Color.lightGray);
      // Closing the internal frame forwards a new ACTION_PERFORMED event, with the frame as
      // source, to the new maker's exit-app action.
      newif.addInternalFrameListener(new InternalFrameAdapter() {
        public void internalFrameClosed(InternalFrameEvent e) {
          jlm.getAction("exit-app").actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
        }
      });
      par.add(newif, JLayeredPane.DEFAULT_LAYER);
    } else {

      /* New window is a JFrame */
      final JFrame newf = new JFrame();
      final JLooxMaker jlm = new JLooxMaker();
      JMenuBar mb = jlm.getMenuBar();
      if (mb != null)
        newf.setJMenuBar(mb);
      // Creates an attributes dialog owned by the new frame and connects its panel to the new
      // maker's graph.
      LxAttributesPanel panel = new LxAttributesPanel();
      LxAttributesPanel.createDialog(newf, null, panel);
      jlm.getGraph().setAttributesPanel(panel);
      newf.setIconImage((new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif"))).getImage());
      newf.setTitle(Resources.get("title") + " " + jlm.getNum());
      newf.setBackground(java.awt.Color.lightGray);
      newf.getContentPane().setLayout(new BorderLayout());
      newf.getContentPane().add(jlm, BorderLayout.CENTER);
      // The frame does not close by itself; the close request is handed to exit-app instead,
      // through the listener below.
      newf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      newf.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          jlm.getAction("exit-app").actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
        }
      });
      newf.pack();
      Resources.setBounds(newf);
      // Offsets the frame by 20 pixels in each direction from the location set by
      // Resources.setBounds, e.g. (100, 50) becomes (120, 70).
      Point p = newf.getLocation(null);
      p.translate(20, 20);
      newf.setLocation(p);

      /* Stores the frame bounds whenever the frame is moved or resized */
      final JFrame nf = newf;

      // Every move or resize saves the frame bounds through the maker.
      newf.addComponentListener(new ComponentAdapter() {
        public void componentMoved(ComponentEvent e) {
          jlm.storeFrameBounds(nf);
        }
        public void componentResized(ComponentEvent e) {
          jlm.storeFrameBounds(nf);
        }
      });
      newf.show();
      newf.toFront();
      jlm.setFrame(newf);
    }
  }
}
