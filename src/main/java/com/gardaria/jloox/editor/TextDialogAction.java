package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractTextArea;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxFontChooser;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Implements the text dialog: the font chooser, whose font goes to the unlocked selected texts,
 * or becomes the graph's default font for new texts when no text is selected.
 */
final class TextDialogAction extends LxAbstractAction implements Constants {

  private static final String ACTION = "text-dialog";

  private final LxAbstractGraph _graph;

  public TextDialogAction(LxAbstractGraph graph) {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/text.gif", true);
    _graph = graph;
  }

  public void processAction(ActionEvent event) {
    // Only unlocked selected objects are looked at, so locked texts keep their fonts.
    LxComponent[] selected = _graph.getUnlockedSelectedObjects();
    Vector texts = new Vector();
    // Both text kinds are collected. Other selected components are ignored.
    for (int i = 0; i < selected.length; i++)
      if (selected[i] instanceof LxAbstractText || selected[i] instanceof LxAbstractTextArea)
        texts.addElement(selected[i]);

    // The first selected text gives the font and sample shown; without one, the default font.
    Font font = _graph.getDefaultFont();
    // An empty sample is shown when no text is selected.
    String sample = "";
    if (texts.size() > 0) {
      Object first = texts.elementAt(0);
      if (first instanceof LxAbstractText) {
        font = ((LxAbstractText) first).getFont();
        sample = ((LxAbstractText) first).getText();
      } else {
        font = ((LxAbstractTextArea) first).getFont();
        sample = ((LxAbstractTextArea) first).getText();
      }
    }

    Font chosen = showFontChooserDialog(Util.getFrame(_graph), font, sample);
    // The chooser answers the very font it was given when nothing was changed or it was cancelled.
    if (chosen == null || chosen == font)
      return;

    if (texts.size() == 0) {
      // With no text selected, only the default font for new texts changes, outside any undo edit.
      _graph.setDefaultFont(chosen);
      return;
    }
    // All the font changes form one edit named by the action's label. finishUndoEdit runs even
    // when a setFont throws.
    _graph.startUndoEdit(getLabel());
    try {
      for (int i = 0; i < texts.size(); i++) {
        Object text = texts.elementAt(i);
        if (text instanceof LxAbstractText)
          ((LxAbstractText) text).setFont(chosen);
        else
          ((LxAbstractTextArea) text).setFont(chosen);
      }
    } finally {
      _graph.finishUndoEdit();
    }
  }

  /**
   * Shows the font chooser (modal) and returns the font chosen, or the given font when the user
   * cancels.
   *
   * @param parent The component the chooser is placed on.
   * @param font The font shown first.
   * @param text The sample text shown.
   */
  public Font showFontChooserDialog(Container parent, Font font, String text) {
    return LxFontChooser.showDialog(parent, font, text);
  }
}
