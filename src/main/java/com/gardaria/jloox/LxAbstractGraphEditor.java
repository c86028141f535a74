/*
 * Bean property editor whose custom editor component is a load-mode AWT file dialog that opens as
 * soon as it is constructed.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.FileDialog;
import java.beans.PropertyEditorSupport;

import javax.swing.JFrame;

public class LxAbstractGraphEditor extends PropertyEditorSupport {

  public Component getCustomEditor() {
    return (new LxAbstractGraphCustomEditor(this));
  }

  public boolean supportsCustomEditor() {
    return false;
  }

  public boolean isPaintable() {
    return false;
  }

  static class LxAbstractGraphCustomEditor extends FileDialog {

    private final LxAbstractGraphEditor editor;

    LxAbstractGraphCustomEditor(final LxAbstractGraphEditor editor) {
      super(new javax.swing.JFrame());
      this.editor = editor;
      setMode(FileDialog.LOAD);
      // A FileDialog is modal, so show blocks and the constructor returns only after the user
      // closes the dialog.
      show();
    }
  }
}
