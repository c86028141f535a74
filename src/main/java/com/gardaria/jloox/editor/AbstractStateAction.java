package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * Base of the dialogs that make and change state gauges (digits, toggles, multi states).
 */
abstract class AbstractStateAction extends AbstractDialogAction implements Constants {

  /**
   * Creates an action.
   *
   * @param graph The graph to attach to this action.
   * @param action The action name.
   * @param icon The class path of the action's icon.
   */
  AbstractStateAction(LxAbstractGraph graph, String action, String icon) {
    super(action, BLANK, BLANK, icon, true);
    _graph = graph;
  }

  /**
   * Returns the text with every occurrence of a pattern replaced, e.g. ("digit ''", "''", "a")
   * gives "digit a".
   *
   * @param text The text.
   * @param pattern The text to replace; an empty pattern replaces nothing.
   * @param replacement The text put in its place.
   */
  static String replaceString(String text, String pattern, String replacement) {
    // If the pattern were empty it would match at every index without moving forward, so an empty
    // or null pattern returns the text unchanged.
    if (text == null || pattern == null || pattern.length() == 0)
      return text;
    StringBuffer sb = new StringBuffer();
    int from = 0;
    int i;
    while ((i = text.indexOf(pattern, from)) >= 0) {
      sb.append(text, from, i).append(replacement);
      // The search resumes after the replaced text, so a replacement that contains the pattern is
      // not matched again. For example, ("aa", "a", "ab") gives "abab".
      from = i + pattern.length();
    }
    return sb.append(text.substring(from)).toString();
  }
}
