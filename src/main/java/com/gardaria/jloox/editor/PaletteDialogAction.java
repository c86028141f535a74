/*
 * Shows a tabbed dialog of component palettes, lets the user import a graph file as an extra
 * palette tab, and copies the objects selected in the current palette through the editor graph's
 * clipboard method. The dialog is built on the first call and shown again on later calls. The
 * graph of the selected tab carries one shared item listener and is remembered in _old_graph.
 * Switching tabs clears that graph's selection and detaches the listener before the new tab is
 * loaded, so only one palette graph drives the copy button at a time.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Packages the action that is used for showing the component palettes and
 * importing graph files as additional palettes.
 */
final class PaletteDialogAction extends AbstractDialogAction implements Constants 
{
  private static final String PALETTE        = "palette";
  private static final String ACTION         = "palette-dialog";
  private static final String DIALOG_TITLE   = "palette-dialogTitle";
  private static final String IMPORT_LABEL   = "palette-dialogImportLabel";
  private static final String IMPORT_TIP     = "palette-dialogImportTooltip";
  private static final String COPY_LABEL     = "palette-dialogCopyLabel";
  private static final String COPY_TIP       = "palette-dialogCopyTooltip";
  private static final String IMPORTED_TIP   = "palette-dialogImportedTooltip";

  /**
   * Created in _createDialog; the import and tab-loading code use it, so they rely on the dialog
   * having been built.
   */
  private JTabbedPane         _pane          = null;
  /**
   * Graph of the currently loaded tab, which holds _item_lstnr; null until a tab is loaded and
   * between detaching one tab and loading the next.
   */
  private LxAbstractGraph            _old_graph     = null;

  /**
   * Enables the copy button only while the graph that fired the event has at least one selected
   * object; the source is cast to a graph, so the listener must be registered only on graphs.
   */
  private ItemListener        _item_lstnr    = 
      new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          LxAbstractGraph src = (LxAbstractGraph) e.getSource();
          _custom2Button.setEnabled(src.getSelectedObjectCount() > 0);
        }
      };

  public PaletteDialogAction(LxAbstractGraph graph)
  {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/palette.gif", true);
    _graph = graph;
  }

  /**
   * Builds the dialog on the first call; later calls show the same dialog again and move focus to
   * its focus button.
   */
  public void processAction(ActionEvent evt)
  {
    if(_dialog != null)
    {
      _dialog.show();
      _focusButton.requestFocus();
    }
    else _createDialog();
  }

  /**
   * Adds the tab and selects it before loading, so the change listener moves the copy listener to
   * the new graph. If loading fails, the tab is removed and the previously selected tab is
   * restored, which fires the listener again.
   */
  protected void _custom1Action()
  {
    JFileChooser chooser = new FileDialog();
    
    if(chooser.showOpenDialog(_pane) != JFileChooser.APPROVE_OPTION) return;

    // get the selected file, if user decided so
    URL url = null;
    
    try
    {
      File file = chooser.getSelectedFile();
      // Any failure while turning the chosen file into a URL cancels the import without a message.
      url = file.toURL();
    }
    catch(Exception e) { return; }

    LxAbstractGraph                 graph        = new LxGraph();
    LxAbstractView                  view         = graph.addView();
    view.setEditMode(1);
    view.setDropMode(0);
    view.setDragMode(1);
    // A 1000 by 1000 preferred size gives the scroll pane a fixed area to scroll over.
    view.setPreferredSize(new Dimension(1000, 1000));
    view.setAntialiasingActivated(true);

    JScrollPane                     scroller     = new JScrollPane(view);
    Component                       selected    = _pane.getSelectedComponent();
    // The tab title is the last path element of the URL's file part.
    String                          file_name    = new File(url.getFile()).getName();
    
    _pane.addTab(file_name, null, scroller, Resources.get(IMPORTED_TIP));
    _pane.setSelectedComponent(scroller);

    if(OpenAction._loadFile(url, graph, false) == false)
    {
      _pane.remove(scroller);
      _pane.setSelectedComponent(selected);
    }
    else GUI.trackSelection(view);
  }

  /**
   * Relies on _old_graph being set, which holds once a tab has been loaded; the button stays
   * disabled until that graph reports a selection.
   */
  protected void _custom2Action()
  {
    LxComponent[] old_selected = (LxComponent[]) _old_graph.getSelectedObjects();

    _graph.copyToClipboard(old_selected);
  }

  void _createDialog()
  {
    _pane = new JTabbedPane();
    _pane.setPreferredSize(new Dimension(480, 320));

    _createDialog(_graph, Resources.get(DIALOG_TITLE), _pane, null, 
                  48);
    _dialog.setSize(500, 400);

    String custom1_label = Resources.get(IMPORT_LABEL);

    // The import button is shown only when the label resource exists and is not empty.
    if((custom1_label != null) && (custom1_label.equals("") == false))
    {
      _custom1Button.setVisible(true);
      _custom1Button.setText(custom1_label);
      _custom1Button.setToolTipText(Resources.get(IMPORT_TIP));
    }
    else _custom1Button.setVisible(false);

    _custom2Button.setText(Resources.get(COPY_LABEL));
    _custom2Button.setToolTipText(Resources.get(COPY_TIP));
    _custom2Button.setEnabled(false);

    Object triggered = Resources.get(PALETTE);

    if(triggered != null)
    {
      GUI.configureTabPane(_pane, PALETTE);
      // The change listener is added only after this, so the initially selected tab is loaded here
      // directly.
      _loadSelectedPane();
    }

    _pane.addChangeListener(
        new ChangeListener()
        {
          public void stateChanged(ChangeEvent evt)
          {
            // Clearing the old selection first keeps a stale selection from leaving the copy
            // button enabled.
            if(_old_graph != null)
            {
              _old_graph.unselectAll();
              _old_graph.removeItemListener(_item_lstnr);
              _old_graph = null;
            }
            
            _loadSelectedPane();
          }
        });
  }

  /**
   * Expects the selected tab to be a scroll pane whose viewport holds a view. A view that still
   * has a paletteKey client property is filled once through GUI.configureTab, and the key is then
   * cleared so later visits skip this step. The selection is cleared before the shared listener is
   * attached.
   */
  private void _loadSelectedPane()
  {
    JScrollPane                     scroller  = 
        (JScrollPane) _pane.getSelectedComponent();
    LxAbstractView                         view      = 
        (LxAbstractView) scroller.getViewport().getView();
    String                          key       = 
        (String) view.getClientProperty("paletteKey");
    LxAbstractGraph                        graph     = view.getGraph();

    if(key != null)
    {
      GUI.configureTab(key, graph);
      view.putClientProperty("paletteKey", null);
    }

    graph.unselectAll();
    graph.addItemListener(_item_lstnr);
    
    _old_graph = graph;
  }
}
