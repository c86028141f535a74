package com.gardaria.jloox.editor;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The editor's file chooser. For opening it offers the graph files the editor reads (.jlx,
 * .jlz); for saving it also offers SVG, and a name typed without extension gets the extension of
 * the chosen file type.
 */
class FileDialog extends JFileChooser implements Constants {

  private final boolean _open;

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
    super(System.getProperty("user.dir"));
    _open = open;
    setAcceptAllFileFilterUsed(open);
    FileFilter jlx = new FileNameExtensionFilter(
        Resources.get("file-dialogJlxFilter", "JLoox graphs (*.jlx, *.jlz)"), EXTENSION, "jlz");
    addChoosableFileFilter(jlx);
    if (!open)
      addChoosableFileFilter(new FileNameExtensionFilter(
          Resources.get("file-dialogSvgFilter", "SVG documents (*.svg)"), "svg"));
    setFileFilter(jlx);
  }

  /**
   * When saving, a file name without extension gets the first extension of the chosen file type,
   * so that "drawing" is saved as "drawing.jlx".
   */
  public void approveSelection() {
    File file = getSelectedFile();
    if (!_open && file != null && file.getName().indexOf('.') < 0
        && getFileFilter() instanceof FileNameExtensionFilter) {
      String ext = ((FileNameExtensionFilter) getFileFilter()).getExtensions()[0];
      setSelectedFile(new File(file.getPath() + "." + ext));
    }
    super.approveSelection();
  }
}
