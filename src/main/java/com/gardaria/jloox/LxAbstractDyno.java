package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Superclass of dynamic JLoox objects: groups whose named parts follow
 * the state of a variable.
 */
abstract public class LxAbstractDyno extends LxAbstractGroup
                        implements LxVariable, LxVariableListener, Serializable {

  /**
   * No particular part of the dyno.
   */
  public final static int          NO_PART          = 0;

  /**
   * Part mapping to the dyno's box.
   */
  public final static int          BOX_PART         = 1;

  /**
   * Part mapping to the dyno's indicator.
   */
  public final static int          INDICATOR_PART   = 2;

  /**
   * Part mapping to the color.
   */
  public final static int          COLOR_PART       = 3;

  /**
   * Part mapping to a variable minimum value.
   */
  public final static int          MIN_PART         = 4;

  /**
   * Part mapping to a variable maximum value.
   */
  public final static int          MAX_PART         = 5;

  /**
   * Part mapping to a variable value.
   */
  public final static int          VALUE_PART       = 6;

  /**
   * Part mapping to the ON state.
   */
  public final static int          ON_PART          = 7;

  /**
   * Part mapping to the OFF state.
   */
  public final static int          OFF_PART         = 8;

  /**
   * Part mapping to the dyno's center.
   */
  public final static int          CENTER_PART      = 9;

  /**
   * Action name that toggles the interactive state of the dyno.
   *
   * @see LxAbstractValueDyno
   */
  public final static String       INTERACTIVE_ACTION = "toggle-interactive";

  /**
   * Indexed by the *_PART constants; the order must match them, and children are matched to parts
   * by these names.
   */
  private static final String[] PART_LABELS = {
              "DEFAULT", "BOX", "INDICATOR",
              "COLOR", "MINIMUM", "MAXIMUM",
              "VALUE", "ON", "OFF",
              "CENTER" };

  final static String      CLASS_NAME    = "LxAbstractDyno";

  protected final static String         INTERACTIVE_UNDO = "toggle-sensitiveUndo";

  private static boolean                actions_inited = false;

  // Listeners property
  //
  private VariableListeners _lstnrs;

  // Indicate variable sensitivity to user interaction
  //
  private boolean    _interactive;


  /**
   * Creates a new dyno.
   */
  public LxAbstractDyno () {
    this(CLASS_NAME, null);
  }

  /**
   * Creates a new dyno, adding it to the specified container.
   *
   * @param container the dyno's container
   */
  public LxAbstractDyno (LxContainer container) {
    this(CLASS_NAME, container);
  }

  LxAbstractDyno (String name, LxContainer container) {
    super(name, container, false);

    // The interactive toggle action is registered once per JVM, on the first dyno created.
    if (!actions_inited) {

      actions_inited = true;

      LxComponent.registerActionClass(
                        INTERACTIVE_ACTION,
                        interactiveActionClass == null ?
         (interactiveActionClass = classForName("com.gardaria.jloox.LxAbstractDyno$InteractiveAction")) :
         interactiveActionClass,
         dynoClass == null ?
           dynoClass = classForName("com.gardaria.jloox.LxAbstractDyno"):
         dynoClass
      );
    }

    _lstnrs = null;
    _interactive    = true;

    _initObjectVariables();
  }

  public Object clone () {
    LxAbstractDyno _clone = (LxAbstractDyno)super.clone();

    if (_clone == null)
      return null;

    _clone._initObjectVariables();

    _clone._interactive = _interactive;

    return _clone;
  }

  public void readFromJLX (InputStream in,
                           String      version_requested) throws IOException {
    super.readFromJLX(in, version_requested);

    // Files older than version 1.3.0 carry no interactive flag, so the default true is kept. The
    // comparison is on strings, not numbers.
    if (version_requested.compareTo("1.3.0") >= 0) {
      setInteractive(LxSaveUtils.readBoolean(in));
      LxSaveUtils.readEndOfPart(in);
    }
  }

  public void saveAsJLX (OutputStream out) throws IOException {
    super.saveAsJLX(out);

    // The flag is always written, so saved files follow the newer format.
    LxSaveUtils.writeBoolean(out, _interactive);
    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Returns the standard part names used by a dyno.
   *
   * @return the standard part names (DEFAULT, BOX, INDICATOR, COLOR, MINIMUM, MAXIMUM, VALUE, ON, OFF, CENTER)
   * @see #getPartLabel
   */
  public static String[] getPartLabels () { return (String[])PART_LABELS.clone(); }

  /**
   * Returns the standard name of the given part.
   *
   * @return the standard part name
   * @see #getPartLabels
   */
  public static String getPartLabel (int part) { return PART_LABELS[part]; }

  /**
   * Returns the dyno's interactive property.
   * <p>
   *   If the interactive property is true, the user is able to interact
   *   with the dyno.
   *
   * @return <code>true</code> if the dyno is interactive
   * @see LxAbstractDyno#setInteractive
   */
  public boolean isInteractive () { return _interactive; }

  /**
   * Tells whether a press works this gauge: edit mode 1, an interactive gauge, and button 1 only,
   * without Ctrl.
   */
  boolean _isWorkingPress (LxMouseEvent e) {
    int m = e.getModifiers();

    return ((LxAbstractView)e.getSource()).getEditMode() == 1 && isInteractive() &&
           (m & InputEvent.BUTTON1_MASK) != 0 &&
           (m & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK | InputEvent.CTRL_MASK)) == 0;
  }

  /**
   * Sets the dyno's interactive property.
   *
   * @param flag the new value
   * @see LxAbstractDyno#isInteractive
   */
  public void setInteractive (boolean flag) { _setInteractive(flag, true); }

  /**
   * Returns an array of children of the given part.
   *
   * @param part the name of a part
   * @return an array of <code>LxComponent</code>
   * @see LxComponent#setName
   */
  protected LxComponent[] getChildren (int part) {
    int count = getComponentCount();
    // Children are matched by exact name, so renaming a part detaches it from the dyno's
    // behaviour.
    Storage comps = new Storage(count, 1);

    for (int i = 0 ; i < count ; i++) {
      LxComponent comp = getComponent(i);

      if (comp.getName().equals(PART_LABELS[part]))
        comps.addElement(comp);
    }

    LxComponent[] _return = new LxComponent[comps.size()];
    comps.copyInto(_return);
    return _return;
  }

  /**
   * Returned the first child of the given part.
   * 
   * @param part the part to search
   * @return the first child of the given part, or <code>null</code>.
   */
  protected LxComponent getFirstChild (int part) {
    int count = getComponentCount();

    for (int i = 0 ; i < count ; i++) {
      LxComponent comp = getComponent(i);

      if (comp.getName().equals(PART_LABELS[part]))
        return comp;
    }

    return null;
  }

  /**
   * Returns the variable which defines the dyno state.
   *
   * @return the variable which defines the dyno state
   */
  protected abstract LxVariable getVariable ();

  private void _initObjectVariables () {
    _lstnrs         = null;
    _interactive    = true;
  }

  private void _setInteractive (boolean flag, boolean undoable) {
    boolean oldval = _interactive;

    if (flag == oldval) return;

    _interactive = flag;

    // Undo replays through _setInteractive with undoable false so restoring does not record a new
    // edit.
    if (undoable && _undoOn())
      addUndoEdit(new InteractiveEdit(this,oldval));

    _setActionState(INTERACTIVE_ACTION, flag);
  }

  /**
   * Add a listener to be notified when the value of the variable changes.
   *
   * @param listener The listener to add.
   */
  public void addVariableListener (LxVariableListener listener) {
    // The forwarding listener on the variable is attached once, when the first listener registers.
    if (_lstnrs == null) {
      _lstnrs = new VariableListeners();
      getVariable().addVariableListener(new LxVariableListener () {
        public void valueChanged (LxVariableEvent e) {
          _lstnrs.fireChanged();
        }
      });
    }

    _lstnrs.add(listener);
  }

  /**
   * Removes a listener to be notified when the value of the variable changes.
   *
   * @param listener The listener to remove.
   */
  public void removeVariableListener (LxVariableListener listener) {
    // Throws NullPointerException if no listener was ever added.
    _lstnrs.remove(listener);
  }

  public double toPercent () {
    return getVariable().toPercent();
  }

  public abstract void valueChanged (LxVariableEvent e);

  static Class classForName (String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // A missing class is treated as a build error rather than a checked failure.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }

  }

  static Class interactiveActionClass;
  static Class dynoClass;

  private static final class InteractiveAction
                        extends LxAbstractToggleAction
                        implements Serializable {

    private final LxAbstractDyno dyno;

    InteractiveAction (LxAbstractDyno dyno) {
      super(INTERACTIVE_ACTION, "Interactive",
                                "Dyno not interactive", null,
                                "Interactive",
                                "Dyno interactive", null,
                                true, true);
      this.dyno = dyno;
      setState(dyno.isInteractive());
    }

    public void processAction (ActionEvent e) {
      dyno.setInteractive(!dyno.isInteractive());
    }
  }

  /**
   * UndoableEdit to record interactive value.
   */
  private static final class InteractiveEdit
                                  extends LooxUndoableEdit {

    public InteractiveEdit (LxComponent host, boolean old_value) {
      super (host, Resources.get(INTERACTIVE_UNDO, "interactive"), old_value);
    }

    void _undoEdit (boolean old_value) {
       ((LxAbstractDyno)_getHost())._setInteractive(old_value, false);
    }
  }

  /**
   * Helper class for _lstnrs member.
   */
  private final class VariableListeners extends Listener implements Serializable {

    public void fireChanged () {
      fire(new Feeder () {
        public Object getEvent (Object l) {
          return new LxVariableEvent(LxAbstractDyno.this, 999);
        }

        public void fire (Object l, Object e) {
          ((LxVariableListener)l).valueChanged((LxVariableEvent)e);
        }
      });
    }
  }
}
