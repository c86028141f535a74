package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Base of the editor's dialog actions: an action on a graph that builds its dialog once (the
 * subclass' panel above a row of buttons) and shows it again on later calls. The buttons call the
 * hooks {@link #_apply}, {@link #_update}, {@link #_reset}, {@link #_custom1Action},
 * {@link #_custom2Action} and {@link #_close}; the part checks ({@link #addPartCheck},
 * {@link #checkParts}) tell whether a selection holds the named parts a new dyno needs.
 */
abstract class AbstractDialogAction extends LxAbstractAction implements Constants {

  /** Button flags of {@link #_createDialog}: Apply, Reapply, Update, Reset and the two custom buttons. */
  static final int APPLY_BUTTON   = 1;
  /**
   * Each flag is its own bit so flags can be or-ed together. For example, APPLY_BUTTON |
   * RESET_BUTTON is 9.
   */
  static final int REAPPLY_BUTTON = 2;
  static final int UPDATE_BUTTON  = 4;
  static final int RESET_BUTTON   = 8;
  static final int CUSTOM1_BUTTON = 16;
  static final int CUSTOM2_BUTTON = 32;

  /** Border of the dialogs' main panels. */
  static final Border stdBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6));
  /** Border of the dialogs' field panels. */
  static final Border stdHalfBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3));
  /** Insets between a label and its field. */
  static final Insets stdInsets = new Insets(2, 4, 2, 4);

  private static final String PARTS_ERROR_MSG    = "part-checkErrorMessage";
  private static final String PARTS_WARNING_MSG  = "part-checkWarningMessage";
  private static final String PART_MISSING_STR   = "part-checkMissingLabel";

  /** The graph the action works on. */
  LxAbstractGraph _graph = null;
  /** The dialog, null until the action first runs. */
  DialogFrame _dialog = null;
  /** The button that gets the focus when the dialog is shown. */
  AbstractButton _focusButton = null;
  /** The custom buttons, present when asked for by {@link #_createDialog}. */
  JButton _custom1Button = null;
  JButton _custom2Button = null;

  /** Registered part checks: part names and whether each is required. */
  private final Vector _partNames = new Vector();
  private final Vector _partRequired = new Vector();
  /** Missing parts found since the last conclusive check. */
  private final StringBuffer _missingRequired = new StringBuffer();
  private final StringBuffer _missingOptional = new StringBuffer();

  AbstractDialogAction(String action, String label, String tip, String icon, boolean enabled) {
    super(action, label, tip, icon, enabled);
  }

  //--------------------------------------------------------------------------
  // Hooks

  /** Applies the dialog's values (Apply and Reapply buttons). */
  protected void _apply() {
  }

  /** Loads the dialog's fields from the current selection (Update button). */
  protected void _update() {
  }

  /** Resets the dialog (Reset button). */
  protected void _reset() {
  }

  /** Runs the first custom button. */
  protected void _custom1Action() {
  }

  /** Runs the second custom button. */
  protected void _custom2Action() {
  }

  /** Called when the dialog is closed, by its Close button or its window. */
  protected void _close() {
  }

  //--------------------------------------------------------------------------
  // Dialog

  /**
   * Returns a new empty panel laying its children out top to bottom, for the dialog's contents.
   */
  JPanel _getPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    return panel;
  }

  /**
   * Builds the dialog, a window owned by the graph's frame, and shows it: the message (if any) on
   * top, the panel, then the buttons the flags ask for and a Close button.
   *
   * @param graph The graph whose view owns the dialog.
   * @param title The dialog title.
   * @param panel The dialog's contents.
   * @param message A text shown above the contents, or null.
   * @param buttons Or-ed button flags (APPLY_BUTTON, REAPPLY_BUTTON, UPDATE_BUTTON, RESET_BUTTON,
   *                CUSTOM1_BUTTON, CUSTOM2_BUTTON).
   */
  void _createDialog(LxAbstractGraph graph, String title, Container panel, String message, int buttons) {
    _dialog = new DialogFrame(graph, title, false);
    Container content = _dialog.getContentPane();
    content.setLayout(new BorderLayout());

    if (message != null) {
      // A JLabel does not break lines at '\n', so a multi-line message is turned into HTML. For
      // example, "a\nb" becomes "<html>a<br>b</html>".
      JLabel label = new JLabel(message.indexOf('\n') < 0 ? message
                                : "<html>" + message.replaceAll("\n", "<br>") + "</html>");
      label.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
      content.add(label, BorderLayout.NORTH);
    }

    JPanel center = new JPanel(new BorderLayout());
    center.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
    center.add(panel, BorderLayout.CENTER);
    content.add(center, BorderLayout.CENTER);

    JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 6));
    AbstractButton apply = null;
    // This is reset so the first button added to this dialog gets the focus.
    _focusButton = null;
    if ((buttons & APPLY_BUTTON) != 0)
      apply = _addButton(row, Resources.get(APPLY_STR, "Apply"), new ActionListener() {
          public void actionPerformed(ActionEvent e) { _doApply(); }
        });
    if ((buttons & REAPPLY_BUTTON) != 0)
      _addButton(row, Resources.get(REAPPLY_STR, "Reapply"), new ActionListener() {
          public void actionPerformed(ActionEvent e) { _doApply(); }
        });
    if ((buttons & UPDATE_BUTTON) != 0)
      _addButton(row, Resources.get(UPDATE_STR, "Update"), new ActionListener() {
          public void actionPerformed(ActionEvent e) { _update(); }
        });
    if ((buttons & RESET_BUTTON) != 0)
      _addButton(row, Resources.get(RESET_STR, "Reset"), new ActionListener() {
          public void actionPerformed(ActionEvent e) { _reset(); }
        });
    if ((buttons & CUSTOM1_BUTTON) != 0)
      _custom1Button = _addButton(row, "", new ActionListener() {
          public void actionPerformed(ActionEvent e) { _custom1Action(); }
        });
    if ((buttons & CUSTOM2_BUTTON) != 0)
      _custom2Button = _addButton(row, "", new ActionListener() {
          public void actionPerformed(ActionEvent e) { _custom2Action(); }
        });
    // Close is always added, so _focusButton is never null when the dialog is shown.
    _addButton(row, Resources.get(CLOSE_STR, "Close"), new ActionListener() {
        public void actionPerformed(ActionEvent e) { _doClose(); }
      });
    content.add(row, BorderLayout.SOUTH);

    // Closing the window runs the close hook, and only hides the dialog so it can be shown again.
    Container window = _dialog.getDialog();
    if (window instanceof JInternalFrame) {
      ((JInternalFrame) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      ((JInternalFrame) window).addInternalFrameListener(new InternalFrameAdapter() {
          public void internalFrameClosing(InternalFrameEvent e) { _doClose(); }
        });
    } else if (window instanceof Window) {
      if (window instanceof JDialog)
        ((JDialog) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      ((Window) window).addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) { _doClose(); }
        });
    }

    // Enter applies the values when there is an Apply button.
    JRootPane root = _dialog.getRootPane();
    // apply is null without the Apply flag, and instanceof is false on null, so no default button
    // is set.
    if (root != null && apply instanceof JButton)
      root.setDefaultButton((JButton) apply);

    _dialog.pack();
    _dialog.center();
    _dialog.show();
    // The focus is requested after show, since a component that is not yet visible cannot get it.
    _focusButton.requestFocus();
  }

  /**
   * Adds a button to the row; the first button added (Close when there is no other) gets the
   * focus when the dialog is shown.
   */
  private JButton _addButton(Container row, String text, ActionListener listener) {
    JButton button = new JButton(text);
    button.addActionListener(listener);
    row.add(button);
    if (_focusButton == null)
      _focusButton = button;
    return button;
  }

  /**
   * Runs {@link #_apply} as one undoable edit.
   */
  private void _doApply() {
    String name = getLabel();
    // The trailing "..." of a menu label is dropped from the undo name. For example, "Scale..."
    // becomes "Scale".
    _graph.startUndoEdit(name.endsWith("...") ? name.substring(0, name.length() - 3) : name);
    // finally closes the undo edit even when _apply throws.
    try {
      _apply();
    } finally {
      _graph.finishUndoEdit();
    }
  }

  private void _doClose() {
    _close();
    // The dialog is hidden, not disposed, so later runs of the action show it again.
    _dialog.setVisible(false);
  }

  //--------------------------------------------------------------------------
  // Part checks

  /**
   * Registers a check for a standard dyno part (see LxAbstractDyno's *_PART constants).
   *
   * @param part The part number.
   * @param required Non-zero when the new object cannot work without that part.
   */
  void addPartCheck(int part, int required) {
    addPartCheck(LxAbstractDyno.getPartLabel(part), required);
  }

  /**
   * Registers a check for a standard dyno part.
   *
   * @param part The part number.
   * @param required true when the new object cannot work without that part.
   */
  void addPartCheck(int part, boolean required) {
    // true maps to 1 and false to 0, matching the int overload.
    addPartCheck(LxAbstractDyno.getPartLabel(part), required ? 1 : 0);
  }

  /**
   * Registers a check for a part, i.e. a component of that name.
   *
   * @param name The part name.
   * @param required Non-zero when the new object cannot work without that part.
   */
  void addPartCheck(String name, int required) {
    _partNames.addElement(name);
    // Any non-zero value counts as required. For example, 2 is required.
    _partRequired.addElement(Boolean.valueOf(required != 0));
  }

  /**
   * Runs the registered part checks on the unlocked selection and clears them.
   *
   * @return false when a required part is missing (the user is told), or when an optional one is
   *         missing and the user chooses not to go on.
   */
  boolean checkParts() {
    // A single call is both the first and the last of its series.
    return checkParts(_graph.getUnlockedSelectedObjects(), null, true);
  }

  /**
   * Runs the registered part checks on some components. Missing parts are gathered over the calls
   * until the last one, which reports them all, clears the checks and gives the verdict.
   *
   * @param comps The components that must hold the parts.
   * @param where The name of the object the components make up (put before each missing part),
   *              or null.
   * @param last true for the last call of a series.
   * @return true when not the last call, or when all is well (see {@link #checkParts()}).
   */
  boolean checkParts(LxComponent[] comps, String where, boolean last) {
    for (int i = 0; i < _partNames.size(); i++) {
      String name = (String) _partNames.elementAt(i);
      boolean found = false;
      // Part names must match exactly. A component with a null name never matches.
      for (int j = 0; j < comps.length && !found; j++)
        found = name.equals(comps[j].getName());
      if (!found) {
        StringBuffer sb = ((Boolean) _partRequired.elementAt(i)).booleanValue()
                          ? _missingRequired : _missingOptional;
        // Each missing part adds a line such as "\n   where: no part named Name". The "where: "
        // prefix is left out when where is null.
        sb.append("\n   ").append(where == null ? "" : where + ": ")
          .append(Resources.get(PART_MISSING_STR, "no part named")).append(' ').append(name);
      }
    }
    // Before the last call, missing parts stay in the buffers and no verdict is given.
    if (!last)
      return true;

    // The results are copied before clearing. The checks and buffers are cleared whatever the
    // verdict, so the next series starts empty.
    String required = _missingRequired.toString();
    String optional = _missingOptional.toString();
    _partNames.removeAllElements();
    _partRequired.removeAllElements();
    _missingRequired.setLength(0);
    _missingOptional.setLength(0);

    // Messages are parented to the dialog once it exists, otherwise to the graph's frame.
    Component parent = (_dialog != null) ? _dialog.getDialog() : Util.getFrame(_graph);
    if (required.length() > 0) {
      DialogFrame.showMessageDialog(parent,
          Resources.get(PARTS_ERROR_MSG, "The selection lacks parts that are needed:") + required + optional,
          getLabel(), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (optional.length() > 0)
      return DialogFrame.showConfirmDialog(parent,
          Resources.get(PARTS_WARNING_MSG, "The selection lacks some parts:") + optional + "\n\n"
          + Resources.get(PARTS_WARNING_MSG + "Question", "Go on anyway?"),
          getLabel(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    return true;
  }

  //--------------------------------------------------------------------------
  /**
   * A text field for a number, with an optional lower and upper bound (a number, or another
   * field whose current value is the bound). {@link #getValue} refuses an empty or non-numeric
   * entry, a fraction in an integer field, and a value out of bounds: the user is told and the
   * entry is selected for correction.
   */
  static class JNumberField extends JTextField {

    /**
     * US symbols keep '.' as the decimal separator whatever the default locale, matching
     * NUMBER_PATTERN and Double.parseDouble. Up to ten fraction digits are shown, with no trailing
     * zeros. For example, 3.0 gives "3" and 1/3 gives "0.3333333333".
     */
    private static final DecimalFormat FORMAT =
        new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));
    /**
     * The pattern accepts "12", "-1.5", ".5", "3.", "1e3" and "+Infinity". It refuses "NaN",
     * "0x10", "1,5" and the type suffixes parseDouble would take.
     */
    private static final String NUMBER_PATTERN =
        "[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?|[+-]?Infinity";

    private final String       _label;
    private final boolean      _integer;
    private final double       _initial;
    private final double       _min;
    private final double       _max;
    private final JNumberField _minField;
    private final JNumberField _maxField;

    /**
     * Creates a field with fixed bounds.
     *
     * @param label The name of the value, used in messages.
     * @param integer true when only integers are accepted.
     * @param value The initial value.
     * @param min The smallest value accepted.
     * @param max The largest value accepted.
     */
    JNumberField(String label, boolean integer, double value, double min, double max) {
      this(label, integer, value, min, max, null, null);
    }

    /**
     * Creates a field bounded by other fields.
     *
     * @param label The name of the value, used in messages.
     * @param integer true when only integers are accepted.
     * @param value The initial value.
     * @param min The field whose value is the smallest value accepted, or null.
     * @param max The field whose value is the largest value accepted, or null.
     */
    JNumberField(String label, boolean integer, double value, JNumberField min, JNumberField max) {
      // Infinite fixed bounds leave the limits to the bound fields alone.
      this(label, integer, value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, min, max);
    }

    private JNumberField(String label, boolean integer, double value, double min, double max,
                         JNumberField min_field, JNumberField max_field) {
      super(8);
      _label = label;
      _integer = integer;
      _initial = value;
      _min = min;
      _max = max;
      _minField = min_field;
      _maxField = max_field;
      setHorizontalAlignment(JTextField.RIGHT);
      setValue(value);
    }

    /**
     * Returns the value entered, or NaN (after telling the user) when it is refused.
     */
    public double getValue() {
      return getValue(Double.POSITIVE_INFINITY);
    }

    /**
     * Returns the value entered, or NaN (after telling the user) when it is refused or greater
     * than the given bound (e.g. an increment larger than the range it steps through).
     */
    double getValue(double max) {
      double value = _parse();
      // The stricter of the field's own upper bound and the argument applies.
      double upper = Math.min(_upperBound(), max);
      String problem = null;
      if (Double.isNaN(value))
        problem = _integer ? Resources.get("number-fieldIntegerError", "an integer is required.")
                           : Resources.get("number-fieldNumberError", "a number is required.");
      else if (value < _lowerBound())
        problem = Resources.get("number-fieldMinimumError", "the value must not be less than")
                  + " " + _format(_lowerBound());
      else if (value > upper)
        problem = Resources.get("number-fieldMaximumError", "the value must not be greater than")
                  + " " + _format(upper);
      if (problem == null)
        return value;

      String message = _label + ": " + problem;
      // With no display, no dialog can be shown, so the message goes to standard error.
      if (GraphicsEnvironment.isHeadless())
        System.err.println(message);
      else
        DialogFrame.showMessageDialog(this, message,
            Resources.get("number-fieldErrorTitle", "Invalid entry"), JOptionPane.ERROR_MESSAGE);
      requestCorrection();
      return Double.NaN;
    }

    public void setValue(double value) {
      // An integer field rounds with Math.rint, half to even, so 2.5 shows as 2. Infinities are
      // kept and formatted as "Infinity", which _parse accepts back.
      setText(_format(_integer && !Double.isInfinite(value) ? Math.rint(value) : value));
    }

    public void setValue(int value) {
      setValue((double) value);
    }

    /**
     * Drops the entry, which no longer applies (e.g. an infinite bound), for the field's initial
     * value.
     */
    public void invalidateValue() {
      setValue(_initial);
    }

    /**
     * Puts the focus on the field with its entry selected, for the user to correct it.
     */
    public void requestCorrection() {
      requestFocusInWindow();
      selectAll();
    }

    /**
     * The entry as a number, without any message; NaN when it is not one.
     */
    private double _parse() {
      String text = getText().trim();
      if (!text.matches(NUMBER_PATTERN))
        return Double.NaN;
      double value = Double.parseDouble(text);
      // An integer field refuses "2.5" but accepts "2.0", "1e3" and the infinities.
      if (_integer && !Double.isInfinite(value) && value != Math.rint(value))
        return Double.NaN;
      return value;
    }

    private double _lowerBound() {
      double bound = _min;
      if (_minField != null) {
        // The bound field's entry is read without messages. If it is not a number it is ignored,
        // and the bound field can only tighten _min, never loosen it.
        double v = _minField._parse();
        if (!Double.isNaN(v) && v > bound)
          bound = v;
      }
      return bound;
    }

    private double _upperBound() {
      double bound = _max;
      if (_maxField != null) {
        double v = _maxField._parse();
        if (!Double.isNaN(v) && v < bound)
          bound = v;
      }
      return bound;
    }

    private static String _format(double value) {
      if (Double.isInfinite(value) || Double.isNaN(value))
        return Double.toString(value);
      // The DecimalFormat is shared and not thread-safe, so its use is serialized.
      synchronized (FORMAT) {
        return FORMAT.format(value);
      }
    }
  }
}
