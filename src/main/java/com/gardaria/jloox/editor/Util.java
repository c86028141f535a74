/*
 * Static helpers for the editor. They climb the AWT parent chain from a graph's views, or from any
 * Component, to find the enclosing Window, Frame or JInternalFrame, and they split strings into
 * whitespace-separated tokens. The graph-based overloads start from view 0 and delegate to the
 * Component versions. Each lookup returns null when no matching ancestor is found.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JInternalFrame;

final class Util {

  /////////////////////////////////////////////////////
  // PRIVATE CONSTRUCTORS

  private Util() {
    // ensure this class does not need to be instantiated
  }

  /////////////////////////////////////////////////////
  // PUBLIC METHODS

  public static Window getFirstWindow(LxAbstractGraph graph) {

    // Only view 0 is examined; the graph's other views are never consulted here.
    Component component = graph.getView(0);

    while (component != null) {

      if (component instanceof Window) return (Window) component;

      // Each step climbs one level, so the loop ends with null once the top of the hierarchy is
      // passed without meeting a Window.
      component = component.getParent();

    }

    return null;

  }

  public static JInternalFrame getInternalFrame(Component source) {

    // A null start yields null, the same result as a chain that holds no JInternalFrame.
    if (source == null) return null;

    Component component = source;

    while (component != null) {

      if (component instanceof JInternalFrame) return (JInternalFrame) component;

      component = component.getParent();

    }

    return null;

  }

  public static JInternalFrame getInternalFrame(LxAbstractGraph graph) {

    return getInternalFrame(graph.getView(0));

  }

  public static Frame getFrame(LxAbstractGraph graph) {

    return getFrame(graph.getView(0));

  }

  public static Frame getFrame(Component source) {

    if (source == null) return null;

    Component component = source;

    while (component != null) {

      if (component instanceof Frame) return (Frame) component;

      component = component.getParent();

    }

    return null;

  }

  public static Frame[] getFrames(LxAbstractGraph graph) {

    int viewCount = graph.getViewCount();

    // A graph with no views yields null rather than an empty array.
    if (viewCount == 0) return null;

    int frameCount = 0;

    Frame frames[] = new Frame[viewCount];

    for (int i = 0; i < viewCount; i++) {

      Component component = graph.getView(i);

      while (component != null) {

        if (component instanceof Frame) {

          // Each Frame met on the way up is appended at the next free slot, in the order the views
          // and their parents are walked.
          frames[frameCount++] = (Frame) component;

        }
        else {

          frames[i] = null;

        }

        component = component.getParent();

      }

    }

    if (frameCount == 0) return null;

    // Copying the first frameCount slots leaves the caller no trailing empty entries.
    Frame trimmedFrames[] = new Frame[frameCount];

    for (int i = 0; i < frameCount; i++) {

      trimmedFrames[i] = frames[i];

    }

    return trimmedFrames;

  }

  public static String[] tokenize(String source) {

    if (source == null) return new String[0];

    Vector tokens = new Vector();

    // The default StringTokenizer delimiters are space, tab, newline, carriage return and form
    // feed, so " a  b\tc" gives {"a", "b", "c"} and a blank string gives an empty array.
    StringTokenizer st = new StringTokenizer(source);

    while (st.hasMoreTokens()) {

      tokens.addElement(st.nextToken());

    }

    String orderedTokens[] = new String[tokens.size()];

    for (int i = 0; i < orderedTokens.length; i++) {

      orderedTokens[i] = (String) tokens.elementAt(i);

    }

    return orderedTokens;

  }

}
