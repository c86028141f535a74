package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Base of the look and feel actions: a toggle that is on for the look and feel in use. Choosing
 * one switches every window of the program to that look; a look that this Java runtime lacks
 * leaves the current one in place.
 */
abstract class AbstractLookAndFeelAction extends LxAbstractToggleAction implements Constants {

  /**
   * Bundle key of the error message; the text after it is used when the bundle has no entry.
   */
  private static final String UNAVAILABLE_MSG = "look-and-feelUnavailableMessage";

  /**
   * Every look and feel action alive, so that one switch can update the state of all of them,
   * in every editor window.
   */
  private static final Map _all = new WeakHashMap();

  private final LxAbstractGraph _graph;

  /**
   * Creates an action.
   *
   * @param graph The graph of the editor, used to place messages.
   * @param action The action name.
   * @param selected Whether the look of this action is the one in use.
   */
  AbstractLookAndFeelAction(LxAbstractGraph graph, String action, boolean selected) {
    super(action, BLANK, BLANK, null, null, null, null, selected, true);
    _graph = graph;
    // The map is shared by every editor window, so access is guarded by its own lock, as in
    // _setLook. Weak keys let an action that is no longer referenced drop out without being
    // removed.
    synchronized (_all) {
      _all.put(this, Boolean.TRUE);
    }
  }

  /**
   * Installs the look and feel of the given class in every window, and makes this action the only
   * one on. When the class is missing or unsupported here, the current look stays, and so do the
   * action states.
   *
   * @param className The class name of the look and feel.
   */
  void _setLook(String className) {
    try {
      UIManager.setLookAndFeel(className);
    } catch (Exception e) {
      // The failed choice must not stay switched on. The other actions keep their states, so the
      // look still in use stays the one that is on.
      setState(false);
      // With no display, a dialog cannot be shown.
      if (GraphicsEnvironment.isHeadless())
        System.err.println(className + ": " + e);
      else
        DialogFrame.showMessageDialog(Util.getFrame(_graph),
            Resources.get(UNAVAILABLE_MSG, "This look and feel is not available here:") + "\n" + className,
            getLabel(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // This includes every window of the program, hidden ones too, so windows kept for later use
    // also get the new look.
    Window[] windows = Window.getWindows();
    for (int i = 0; i < windows.length; i++)
      SwingUtilities.updateComponentTreeUI(windows[i]);

    synchronized (_all) {
      for (Iterator it = _all.keySet().iterator(); it.hasNext();) {
        AbstractLookAndFeelAction a = (AbstractLookAndFeelAction) it.next();
        // Only this action ends up on. The same lock as the constructor keeps the iteration from
        // seeing concurrent additions.
        a.setState(a == this);
      }
    }
  }
}
