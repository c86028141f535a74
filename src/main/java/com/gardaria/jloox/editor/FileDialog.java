package com.gardaria.jloox.editor;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The editor's file chooser. For opening it offers the graph files the editor reads (.jlx,
 * .jlz); for saving it also offers SVG, and a name typed without extension gets the extension of
 * the chosen file type.
 */
class FileDialog extends JFileChooser implements Constants {

  private final boolean _open;

  /** The look and feel that the chooser was last drawn in. */
  private LookAndFeel _look = UIManager.getLookAndFeel();

  /**
   * Creates a chooser for opening graph files.
   */
  public FileDialog() {
    this(true);
  }

  /**
   * Creates a chooser for opening (true) or saving (false) graph files.
   */
  public FileDialog(boolean open) {
    // Starts in the program's working directory.
    super(System.getProperty("user.dir"));
    _open = open;
    // The "all files" type appears only for opening. When saving, the chosen type is always one
    // with an extension.
    setAcceptAllFileFilterUsed(open);
    FileFilter jlx = new FileNameExtensionFilter(
        Resources.get("file-dialogJlxFilter", "JLoox graphs (*.jlx, *.jlz)"), EXTENSION, "jlz");
    addChoosableFileFilter(jlx);
    if (!open)
      addChoosableFileFilter(new FileNameExtensionFilter(
          Resources.get("file-dialogSvgFilter", "SVG documents (*.svg)"), "svg"));
    // The graph file type is the one selected at first.
    setFileFilter(jlx);
  }

  /**
   * Shows the chooser in the look and feel in use: the editor keeps its choosers between uses,
   * and the look may have been switched meanwhile.
   */
  public int showDialog(Component parent, String approveButtonText) {
    // Compared by identity: each switch installs a new look and feel instance.
    if (UIManager.getLookAndFeel() != _look) {
      _look = UIManager.getLookAndFeel();
      // Kept here because updating the UI may drop the selection.
      File file = getSelectedFile();
      SwingUtilities.updateComponentTreeUI(this);
      // The new look shows the file chosen beforehand only when told of it.
      setSelectedFile(null);
      setSelectedFile(file);
    }
    return super.showDialog(parent, approveButtonText);
  }

  /**
   * When saving, a file name without extension gets the first extension of the chosen file type,
   * so that "drawing" is saved as "drawing.jlx".
   */
  public void approveSelection() {
    File file = getSelectedFile();
    // Only a name with no dot at all gets an extension, so "my.drawing" is saved as typed.
    if (!_open && file != null && file.getName().indexOf('.') < 0
        && getFileFilter() instanceof FileNameExtensionFilter) {
      // The first extension of the type: EXTENSION for graphs, "svg" for SVG.
      String ext = ((FileNameExtensionFilter) getFileFilter()).getExtensions()[0];
      setSelectedFile(new File(file.getPath() + "." + ext));
    }
    super.approveSelection();
  }
}
