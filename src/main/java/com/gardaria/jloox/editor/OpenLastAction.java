package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Implements reopening recently used files. The list of recent files (newest first) is kept
 * between runs; the action itself reopens the newest one that is not the current file, and its
 * menu ({@link #getMenu}) offers each of them.
 **/
class OpenLastAction extends NewAction implements Constants {

  private static final String ACTION          = "open-last-graph";
  private static final String DIALOG_MSG      = "open-graphMessage";
  private static final String MENU_STR        = "open-last-graphMenuLabel";
  private static final String KEY             = "recent-file-";
  /**
   * At most this many files are kept. Registering a fifth drops the oldest.
   */
  private static final int    MAX_FILES       = 4;

  /**
   * Every instance alive, so that registering a file updates the menus of all editor windows.
   */
  private static final Map _all = new WeakHashMap();

  private final JMenu _menu;

  //--------------------------------------------------------------------------
  /**
   * Create an action.
   *
   * @param graph The graph to attach to this action.
   * @param jlm  An instance of JLooxMaker
   */
  public OpenLastAction(LxAbstractGraph graph, JLooxMaker jlm) {
    super(graph, jlm, ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/openlast.gif", false,
          DIALOG_MSG, false);
    _menu = new JMenu(Resources.get(MENU_STR, "Recent files"));
    synchronized (_all) {
      _all.put(this, Boolean.TRUE);
    }
    // Fills the menu and sets the enabled state from the stored list as soon as the action exists.
    _update();
  }

  //--------------------------------------------------------------------------
  /**
   * The menu listing the recent files; choosing one opens it.
   */
  JMenu getMenu() {
    return _menu;
  }

  //--------------------------------------------------------------------------
  /**
   * Reopens the newest recent file other than the current one.
   */
  public void processAction(ActionEvent event) {
    String file = _previous();
    if (file != null)
      _open(file, event);
  }

  //--------------------------------------------------------------------------
  /**
   * Puts a graph file (.jlx, .jlz) at the head of the recent files and updates the recent-file
   * menus; another file (an SVG export), or null, only updates them (the current file has
   * changed).
   *
   * @param url The file just opened or saved, or null.
   */
  static void _registerFile(URL url) {
    // A null URL becomes an empty name, which matches no extension, so only the menus are
    // refreshed.
    String name = (url == null) ? "" : url.toString();
    // The extension test ignores case, so ".JLX" counts too.
    if (name.toLowerCase().endsWith(".jlx") || name.toLowerCase().endsWith(".jlz")) {
      Vector files = _getFiles();
      // Removing before inserting moves a file already listed to the head instead of listing it
      // twice.
      files.remove(name);
      files.insertElementAt(name, 0);
      try {
        Preferences prefs = Preferences.userNodeForPackage(OpenLastAction.class);
        // Keys beyond the list are removed, so a shorter list leaves no stale entries. Only the
        // first MAX_FILES names are written.
        for (int i = 0; i < MAX_FILES; i++) {
          if (i < files.size())
            prefs.put(KEY + i, (String) files.elementAt(i));
          else
            prefs.remove(KEY + i);
        }
      } catch (Exception e) {
        // Preferences not available: the list is not kept.
      }
    }
    // Runs for every registered URL, even a non-graph one, because the current file has changed
    // and so has the file _previous picks.
    synchronized (_all) {
      for (Iterator it = _all.keySet().iterator(); it.hasNext();)
        ((OpenLastAction) it.next())._update();
    }
  }

  /**
   * The recent files, newest first.
   */
  private static Vector _getFiles() {
    Vector files = new Vector();
    try {
      Preferences prefs = Preferences.userNodeForPackage(OpenLastAction.class);
      for (int i = 0; i < MAX_FILES; i++) {
        String name = prefs.get(KEY + i, null);
        // A name stored under two keys is listed only once.
        if (name != null && !files.contains(name))
          files.addElement(name);
      }
    } catch (Exception e) {
      // Preferences not available: no recent files.
    }
    return files;
  }

  /**
   * The newest recent file other than the current one, or null.
   */
  private String _previous() {
    Vector files = _getFiles();
    for (int i = 0; i < files.size(); i++)
      if (!files.elementAt(i).equals(_jlm.getCurrentFileName()))
        return (String) files.elementAt(i);
    return null;
  }

  /**
   * Asks to save a modified graph, then opens the file.
   */
  private void _open(String file, ActionEvent event) {
    if (!getUserSaveOpinion(event))
      return;
    try {
      // A stored string that is no longer a valid URL, or a file that fails to open, is only
      // reported on System.err.
      _openFile(new URL(file));
    } catch (Exception e) {
      System.err.println("Cannot open " + file + ": " + e);
    }
  }

  /**
   * Rebuilds the menu from the recent files and enables the action when there is a file to
   * reopen.
   */
  private void _update() {
    Vector files = _getFiles();
    _menu.removeAll();
    for (int i = 0; i < files.size(); i++) {
      final String file = (String) files.elementAt(i);
      // The "file:" prefix is dropped from the label only. The tooltip and the open use the full
      // URL.
      String shown = file.startsWith("file:") ? file.substring(5) : file;
      // Items are numbered from 1, newest first.
      JMenuItem item = new JMenuItem((i + 1) + "  " + shown);
      item.setToolTipText(file);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _open(file, e);
        }
      });
      _menu.add(item);
    }
    // The menu is enabled whenever any file is listed, even if it is only the current one. The
    // action is enabled only when another file exists.
    _menu.setEnabled(files.size() > 0);
    setEnabled(_previous() != null);
  }
}
