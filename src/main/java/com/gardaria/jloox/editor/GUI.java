package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Builds the palettes of the palette dialog from the editor's bundle. The key given to
 * {@link #configureTabPane} lists (space separated) the palette keys; under each palette key the
 * bundle lists the class names of the palette's objects, and under key + "Label" and key +
 * "Tooltip" the tab's title and tooltip.
 */
final class GUI implements Constants {

  /** Space around and between the objects of a palette. */
  private static final double MARGIN = 10.0;

  /**
   * Holds only static methods and is never instantiated.
   */
  private GUI() {}

  /**
   * Adds one tab per palette listed under key: a view on an empty graph, in a scroll pane. The
   * view holds its palette key as client property "paletteKey" until {@link #configureTab} has
   * filled the graph.
   *
   * @param pane The tabbed pane.
   * @param key The bundle key listing the palette keys.
   */
  static void configureTabPane(JTabbedPane pane, String key) {
    String[] palettes = Util.tokenize(Resources.get(key));
    for (int i = 0; i < palettes.length; i++) {
      LxAbstractGraph graph = new LxGraph();
      LxAbstractView view = graph.addView();
      // Set up as the imported palettes are.
      view.setEditMode(1);
      view.setDropMode(0);
      view.setDragMode(1);
      // A large preferred size gives the scroll pane room in both directions.
      view.setPreferredSize(new Dimension(1000, 1000));
      view.setAntialiasingActivated(true);
      // The palette key is kept on the view; it is needed to fill the graph later with
      // configureTab.
      view.putClientProperty("paletteKey", palettes[i]);
      // The tab title falls back to the palette key when the bundle has no label.
      pane.addTab(Resources.get(palettes[i] + "Label", palettes[i]), null, new JScrollPane(view),
                  Resources.get(palettes[i] + "Tooltip"));
    }
  }

  /**
   * Fills a palette graph with the objects listed under key (class names of components, made
   * with their no-argument constructor), laid out left to right; a class that cannot be made is
   * reported and skipped. The graph's views then track their selection.
   *
   * @param key The palette key.
   * @param graph The palette's graph.
   */
  static void configureTab(String key, LxAbstractGraph graph) {
    String[] classes = Util.tokenize(Resources.get(key));
    double x = MARGIN;
    for (int i = 0; i < classes.length; i++) {
      LxComponent c;
      try {
        // A class with no no-argument constructor, an inaccessible constructor, or one that is not
        // an LxComponent throws, and the catch below skips it.
        c = (LxComponent) Class.forName(classes[i]).getDeclaredConstructor().newInstance();
      } catch (Exception e) {
        System.err.println("palette " + key + ": cannot make " + classes[i] + ": " + e);
        continue;
      }
      // Objects are placed side by side, each MARGIN apart. For example, widths 40 and 60 put them
      // at x = 10, 60 and 130.
      Rectangle2D bounds = c.getBounds2D();
      c.setLocation(x, MARGIN);
      x += bounds.getWidth() + MARGIN;
      graph.add(c);
    }
    // Tracking is set up once the graph is filled.
    for (int i = 0; i < graph.getViewCount(); i++)
      trackSelection(graph.getView(i));
  }

  /**
   * Makes the view scroll to each component selected in its graph, so that the selection stays
   * in sight.
   *
   * @param view The view.
   */
  static void trackSelection(final LxAbstractView view) {
    view.getGraph().addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Deselection events are ignored, and so is a view no longer attached to a graph.
          if (e.getStateChange() != ItemEvent.SELECTED || view.getGraph() == null)
            return;
          Rectangle2D b = ((LxComponent) e.getItem()).getBounds2D();
          double zoom = view.getZoomFactor();
          // Model bounds are scaled to view pixels. The origin is floored and the size ceiled plus
          // 1 so the whole outline is covered. For example, x 10.5 at zoom 2 gives 21, and width
          // 10.3 gives 22.
          view.scrollRectToVisible(new Rectangle(
              (int) Math.floor(b.getX() * zoom), (int) Math.floor(b.getY() * zoom),
              (int) Math.ceil(b.getWidth() * zoom) + 1, (int) Math.ceil(b.getHeight() * zoom) + 1));
        }
      });
  }
}
