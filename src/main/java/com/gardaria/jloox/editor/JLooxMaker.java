package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxArray;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGeneralPath;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxMarker;
import com.gardaria.jloox.LxParallelogram;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * The editor's main panel, and the editor program: a graph shown in a view inside a scroll pane,
 * the editor's actions on that graph (registered by name), a menu bar and tool bars built from
 * them. {@link #main} opens the first editor window; the program ends when the last editor window
 * is closed.
 */
public class JLooxMaker extends JPanel implements Constants {

  /** Actions enabled while the unlocked selection is not empty. */
  private static final String[] SELECTION_ACTIONS = {
    "attach-trajectory-dialog", "detach-trajectory", "clip-dialog", "detach-clip",
    "share-style-dialog", "detach-style", "characterize-dialog", "dyno-chain-dialog",
    "droppedshadow-dialog"
  };

  /**
   * The menus: a menu key, then the action names of its items (null for a separator,
   * "recent-files" for the menu of the recent files).
   */
  private static final String[][] MENUS = {
    { "file", "new-graph", "open-graph", "open-last-graph", "recent-files", "save-graph",
      "save-as-graph", null, "print-view-dialog", null,
      "new-editor", null, "exit-app" },
    { "edit", "undo-action", "redo-action", null, "cut-selection", "copy-selection",
      "paste-from-clipboard", "duplicate-selection", "delete-selection", null, "select-all",
      "unselect-all", null, "attributes-dialog", "text-dialog", "characterize-dialog" },
    { "arrange", "group-selection", "ungroup-selection", null, "raise-selection",
      "step-up-selection", "step-down-selection", "lower-selection", null, "mirror-selection",
      "flip-selection", "rotate-dialog", "polygon-dialog", null, "lock-selection",
      "unlock-selection", "hide-selection", "show-selection", "sensitize-selection",
      "desensitize-selection" },
    { "create" },
    { "style", "share-style-dialog", "detach-style", "minimize-selection-styles",
      "minimize-styles", "propagate-selection-styles", null, "droppedshadow-dialog" },
    { "dynamic", "create-dial-dialog", "create-knob-dialog", "create-slider-dialog",
      "create-digit-dialog", "create-toggle-dialog", "create-pushbutton-dialog",
      "create-multistate-dialog", "array-dialog", null, "dyno-chain-dialog",
      "remove-dyno-behavior", null, "palette-dialog" },
    { "animation", "attach-trajectory-dialog", "detach-trajectory", "show-all-trajectories",
      "hide-all-trajectories", null, "clip-dialog", "detach-clip", null, "toggle-animate",
      "toggle-blink", "blink-enable-selection", "blink-disable-selection", "animate-images",
      "unanimate-images", null, "create-reference" },
    { "look", "metal-look", "motif-look", "windows-look", "macintosh-look" }
  };

  /** The tool bar's actions (null for a separator). */
  private static final String[] TOOLS = {
    "new-graph", "open-graph", "save-graph", null, "undo-action", "redo-action", null,
    "palette-dialog", "text-dialog"
  };

  /**
   * Shared by all editors of the program. _lastNum only grows, so editor numbers are never reused.
   */
  private static int     _windowCount     = 0;
  private static int     _lastNum         = 0;
  /**
   * Set only by main, so editors opened from elsewhere never end the program.
   */
  private static boolean _exitOnLastClose = false;

  private final int            _num;
  private final LxAbstractGraph _graph;
  private final LxAbstractView _view;
  /**
   * Action name to action. Only the editor's own actions are here; the graph's are found through
   * getAction.
   */
  private final Hashtable      _actions     = new Hashtable();
  private final UndoManager    _undoManager = new UndoManager();
  private final JMenuBar       _menuBar     = new JMenuBar();
  private String               _currentFileName = null;
  private JFrame               _frame       = null;
  /**
   * Guards decreaseWindowEditorCount against a second call, which would count the window twice.
   */
  private boolean              _closed      = false;

  /**
   * Creates an editor on a new, empty graph. The caller puts it in a frame with its menu bar.
   */
  public JLooxMaker() {
    super(new BorderLayout());
    // Numbered from 1 in order of creation.
    _num = ++_lastNum;
    _windowCount++;

    _graph = new LxGraph();
    _view = _graph.addView();
    _view.setEditMode(LxAbstractView.EDITOR_MODE);
    _view.setPreferredSize(new Dimension(1280, 1024));

    // The actions must exist before _listenToGraph and the bars look them up by name.
    _createActions();
    _listenToGraph();
    _createMenuBar();

    JPanel bars = new JPanel(new BorderLayout());
    bars.add(_createToolBar(), BorderLayout.NORTH);
    bars.add(new TextPropertiesToolbar(_view, _graph), BorderLayout.SOUTH);
    add(bars, BorderLayout.NORTH);
    add(new JScrollPane(_view), BorderLayout.CENTER);
  }

  //--------------------------------------------------------------------------
  /**
   * Starts the editor program: opens the first editor window. The program ends when the last
   * editor window is closed.
   */
  public static void main(String[] args) {
    // Set before the first window opens, so closing the last one ends the program.
    _exitOnLastClose = true;
    // The Swing components are built on the event dispatch thread.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // NewEditor looks for an enclosing internal frame through a graph's view; this one has
          // none, so the editor gets a frame of its own.
          LxGraph graph = new LxGraph();
          graph.addView();
          new NewEditor(graph).actionPerformed(
              new ActionEvent(graph, ActionEvent.ACTION_PERFORMED, "new-editor"));
        }
      });
  }

  //--------------------------------------------------------------------------
  // Accessors

  /** The editor's menu bar. */
  public JMenuBar getMenuBar() {
    return _menuBar;
  }

  /** The editor's number, 1 for the first editor of the program. */
  public int getNum() {
    return _num;
  }

  /** The edited graph. */
  public LxAbstractGraph getGraph() {
    return _graph;
  }

  /**
   * Returns the action of that name: one of the editor's actions, or else one of its graph's; null
   * when there is none.
   */
  public LxAbstractAction getAction(String name) {
    // An editor action hides a graph action of the same name.
    LxAbstractAction action = (LxAbstractAction) _actions.get(name);
    if (action == null)
      action = (LxAbstractAction) _graph.getAction(name);
    return action;
  }

  /** The file (a URL or a path) the graph was read from or saved to, or null. */
  public String getCurrentFileName() {
    return _currentFileName;
  }

  /**
   * Sets the graph's file (a URL or a path, or null for none). The file's place becomes a place
   * where the graph's images are looked up, instead of the former file's.
   */
  public void setCurrentFileName(String name) {
    // The search places change only when the file actually changes, so saving again under the same
    // name leaves them as they are.
    if (name == null ? _currentFileName != null : !name.equals(_currentFileName)) {
      Lx.removeSearchURL(_currentFileName);
      Lx.addSearchURL(name);
    }
    _currentFileName = name;
  }

  /** Keeps the frame's bounds for the next editor window. */
  public void storeFrameBounds(JFrame frame) {
    Resources.storeBounds(frame);
  }

  /** Sets the frame that holds the editor. */
  public void setFrame(JFrame frame) {
    _frame = frame;
  }

  /**
   * Closes the editor's window, once the exit action has dealt with the graph. When the program
   * was started by {@link #main}, closing the last editor window ends it.
   */
  public void decreaseWindowEditorCount() {
    // A window is closed and counted only once.
    if (_closed)
      return;
    _closed = true;
    // Animation and blinking are stopped before the window goes.
    _graph.setAnimated(false);
    _graph.setBlinking(false);

    JInternalFrame iframe = Util.getInternalFrame(this);
    if (iframe != null) {
      // An internal frame already closed is not disposed again.
      if (!iframe.isClosed())
        iframe.dispose();
    } else {
      // The frame given through setFrame wins over the window found above the panel.
      Window window = (_frame != null) ? _frame : SwingUtilities.getWindowAncestor(this);
      if (window != null)
        window.dispose();
    }
    // Decremented before the test. Exit happens only when main started the program.
    if (--_windowCount <= 0 && _exitOnLastClose)
      System.exit(0);
  }

  //--------------------------------------------------------------------------
  // Building

  /**
   * Makes the editor's actions and registers each under its name.
   */
  private void _createActions() {
    UndoAction undo = new UndoAction(_undoManager);
    RedoAction redo = new RedoAction(_undoManager);
    // Undo and redo each hold the other, so that either can update the other's state.
    undo._setRedoAction(redo);
    redo._setUndoAction(undo);

    LxAbstractAction[] actions = {
      new NewAction(_graph, this), new OpenAction(_graph, this), new OpenLastAction(_graph, this),
      new SaveAction(_graph, this), new SaveAsAction(_graph, this), new NewEditor(_graph),
      new ExitAction(_graph, this), undo, redo,
      new MetalLookAction(_graph), new MotifLookAction(_graph), new WindowsLookAction(_graph),
      new MacLookAction(_graph),
      new ArrayDialogAction(_graph), new AttachTrajAction(_graph), new DetachTrajAction(_graph),
      new CharacterizeDialogAction(_graph), new ClipAction(_graph), new DetachClipAction(_graph),
      new DialDialogAction(_graph), new DigitDialogAction(_graph), new KnobDialogAction(_graph),
      new MultiStateDialogAction(_graph), new PushButtonDialogAction(_graph),
      new SliderDialogAction(_graph), new ToggleDialogAction(_graph),
      new DynoChainDialogAction(_graph), new PaletteDialogAction(_graph),
      new PolygonDialogAction(_graph), new RotateDialogAction(_graph),
      new ShareStyleAction(_graph), new DetachStyleAction(_graph), new UndynofyAction(_graph),
      new ShadowPluginAction(_graph, _view, this), new TextDialogAction(_graph),
      new PrintAction(_view)
    };
    for (int i = 0; i < actions.length; i++)
      _register(actions[i]);
  }

  /**
   * Registers an action under its name, with the label and tooltip that the editor's bundle gives
   * under name + "Label" and name + "Tooltip".
   */
  private void _register(LxAbstractAction action) {
    String name = action.getActionName();
    String label = Resources.get(name + "Label");
    String tip = Resources.get(name + "Tooltip");
    // Without a bundle entry, the action keeps its own label or tooltip.
    if (label != null)
      action.setOriginalLabel(label);
    if (tip != null)
      action.setOriginalTooltip(tip);
    // Toggle actions get the same text for their toggled state.
    if (action instanceof LxAbstractToggleAction) {
      if (label != null)
        ((LxAbstractToggleAction) action).setToggleLabel(label);
      if (tip != null)
        ((LxAbstractToggleAction) action).setToggleTooltip(tip);
    }
    // A later action with the same name replaces the earlier one.
    _actions.put(name, action);
  }

  /**
   * Keeps the actions in step with the graph: undo and redo with its edits, save with its
   * modified state, the selection actions with its unlocked selection.
   */
  private void _listenToGraph() {
    // These names must match the ones the actions registered under in _createActions.
    final UndoAction undo = (UndoAction) _actions.get("undo-action");
    final RedoAction redo = (RedoAction) _actions.get("redo-action");
    final LxAbstractAction save = (LxAbstractAction) _actions.get("save-graph");

    _graph.addUndoableEditListener(new UndoableEditListener() {
        public void undoableEditHappened(UndoableEditEvent e) {
          // Every graph edit goes to the undo manager. Both actions are then updated, since an
          // edit changes what can be undone and redone.
          _undoManager.addEdit(e.getEdit());
          undo.update();
          redo.update();
        }
      });
    _graph.addModifiedListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          save.setEnabled(_graph.isModified());
        }
      });
    _graph.addUnlockedItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          LxComponent c = (LxComponent) e.getItem();
          // Each SelectionEnabled action recomputes its own state from the component that changed.
          for (Enumeration en = _actions.elements(); en.hasMoreElements();) {
            Object action = en.nextElement();
            if (action instanceof SelectionEnabled)
              ((SelectionEnabled) action).recalcEnabled(c);
          }
          // Applied after the loop, so for the listed actions any unlocked selection decides.
          // Every listed name must be one of the editor's own registered actions.
          boolean any = _graph.getUnlockedSelectedObjectCount() > 0;
          for (int i = 0; i < SELECTION_ACTIONS.length; i++)
            ((LxAbstractAction) _actions.get(SELECTION_ACTIONS[i])).setEnabled(any);
        }
      });
  }

  private void _createMenuBar() {
    for (int i = 0; i < MENUS.length; i++) {
      String key = MENUS[i][0];
      // The menu label falls back to its key.
      JMenu menu = new JMenu(Resources.get(key + "MenuLabel", key));
      String mnemonic = Resources.get(key + "Menu" + MNEMONIC_SUFFIX);
      // Only the first character is used; an empty or missing entry gives no mnemonic.
      if (mnemonic != null && mnemonic.length() > 0)
        menu.setMnemonic(mnemonic.charAt(0));
      // Starts at 1 because index 0 holds the menu key.
      for (int j = 1; j < MENUS[i].length; j++) {
        String name = MENUS[i][j];
        if (name == null)
          menu.addSeparator();
        else if (name.equals("recent-files"))
          menu.add(((OpenLastAction) _actions.get("open-last-graph")).getMenu());
        else
          _addMenuItem(menu, name);
      }
      // The "create" menu lists no action names; its items are added here.
      if (key.equals("create"))
        _fillCreateMenu(menu);
      _menuBar.add(menu);
    }
  }

  /**
   * Adds the item of an action to a menu, with the mnemonic and accelerator that the editor's
   * bundle gives under name + "Mnemonic" and name + "Accelerator" (a KeyStroke text such as
   * "control S").
   */
  private void _addMenuItem(JMenu menu, String name) {
    LxAbstractAction action = getAction(name);
    // An action name that is found neither in the editor nor in the graph is left out of the menu.
    if (action == null)
      return;
    AbstractButton item = action.addTo(menu);
    String mnemonic = Resources.get(name + MNEMONIC_SUFFIX);
    if (mnemonic != null && mnemonic.length() > 0)
      item.setMnemonic(mnemonic.charAt(0));
    String accel = Resources.get(name + ACCEL_SUFFIX);
    // getKeyStroke returns null for text it cannot parse, and then no accelerator is set.
    KeyStroke stroke = (accel == null) ? null : KeyStroke.getKeyStroke(accel);
    // addTo may return a button that is not a menu item, which cannot take an accelerator.
    if (stroke != null && item instanceof JMenuItem)
      ((JMenuItem) item).setAccelerator(stroke);
  }

  /**
   * The creation menu: each item lets the user draw one element in the view; the last one
   * switches the view between editing and working the gauges.
   */
  private void _fillCreateMenu(JMenu menu) {
    // Parallel to labels, in the same order. Each name also builds the bundle key "create-" + name
    // + "Label" and must match a branch of _createInteractively.
    String[] names = { "rectangle", "circle", "line", "polyline", "general-path",
                       "parallelogram", "text", "text-area", "link", "marker", "array" };
    String[] labels = { "Rectangle", "Circle", "Line", "Polyline", "Path", "Parallelogram",
                        "Text", "Text area", "Link", "Marker", "Array" };
    for (int i = 0; i < names.length; i++) {
      final String name = names[i];
      JMenuItem item = new JMenuItem(Resources.get("create-" + name + "Label", labels[i]));
      item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            _createInteractively(name);
          }
        });
      menu.add(item);
    }
    menu.addSeparator();
    // Starts unticked, matching the EDITOR_MODE set in the constructor.
    final JCheckBoxMenuItem run = new JCheckBoxMenuItem(Resources.get("run-modeLabel", "Run mode"), false);
    run.setToolTipText(Resources.get("run-modeTooltip", null));
    run.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _view.setEditMode(run.isSelected() ? LxAbstractView.STANDARD_MODE : LxAbstractView.EDITOR_MODE);
        }
      });
    menu.add(run);
  }

  /**
   * Starts the interactive creation of an element of the given kind in the view.
   */
  private void _createInteractively(String name) {
    // An unknown name does nothing.
    if (name.equals("rectangle"))          LxRectangle.createInteractively(_view);
    else if (name.equals("circle"))        LxCircle.createInteractively(_view);
    else if (name.equals("line"))          LxLine.createInteractively(_view);
    else if (name.equals("polyline"))      LxPolyline.createInteractively(_view);
    else if (name.equals("general-path"))  LxGeneralPath.createInteractively(_view);
    else if (name.equals("parallelogram")) LxParallelogram.createInteractively(_view);
    else if (name.equals("text"))          LxText.createInteractively(_view);
    else if (name.equals("text-area"))     LxTextArea.createInteractively(_view);
    else if (name.equals("link"))          LxLink.createInteractively(_view);
    else if (name.equals("marker"))        LxMarker.createInteractively(_view);
    else if (name.equals("array"))         LxArray.createInteractively(_view);
  }

  private JToolBar _createToolBar() {
    JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    for (int i = 0; i < TOOLS.length; i++) {
      if (TOOLS[i] == null)
        bar.addSeparator();
      else
        getAction(TOOLS[i]).addTo(bar);
    }
    return bar;
  }
}
