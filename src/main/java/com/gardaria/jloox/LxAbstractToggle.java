package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Superclass of toggles: dynos bound to a boolean that a click flips.
 * <p>
 *   The parts named ON are shown while the toggle is on and the parts named OFF while it is off.
 *   A left click, in edit mode 1 on an interactive toggle, flips the state.
 */
public abstract class LxAbstractToggle extends LxAbstractDyno implements Serializable {

  static final String CLASS_NAME = "LxAbstractToggle";

  private LxBoolean _variable;

  /**
   * Creates a toggle in the given state and adds it to the container.
   *
   * @param name the class name
   * @param container the toggle's container
   * @param value the initial state
   */
  LxAbstractToggle (String name, LxContainer container, boolean value) {
    super(name, container);

    // The toggle takes the given state. _update is not called here, and the parts added later are
    // matched by the container listener.
    _variable = new LxBoolean(value);
    _initObjectVariables();
    _postInitialize();
  }

  public Object clone () {
    LxAbstractToggle _clone = (LxAbstractToggle)super.clone();

    if (_clone == null)
      return null;

    // The clone gets its own variable, so flipping one toggle never flips the other.
    _clone._variable = new LxBoolean(_variable.get());
    // This registers the listeners and the mouse handler on the clone's own variable.
    _clone._initObjectVariables();

    return _clone;
  }

  public void readFromJLX (InputStream in, String version_requested) throws IOException {
    super.readFromJLX(in, version_requested);

    // setState fires the listeners, so the ON and OFF parts follow the state that was read.
    setState(LxSaveUtils.readBoolean(in));
    LxSaveUtils.readEndOfPart(in);
  }

  public void saveAsJLX (OutputStream out) throws IOException {
    super.saveAsJLX(out);

    // The state is written after the superclass part, in the order that readFromJLX reads it.
    LxSaveUtils.writeBoolean(out, getValue());
    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Shows the ON and OFF parts alike before ungrouping, so that none stays hidden.
   */
  public void ungroup () {
    _showParts(ON_PART, true);
    _showParts(OFF_PART, true);
    super.ungroup();
  }

  protected LxVariable getVariable () {
    return _variable;
  }

  /**
   * Called when the state of this toggle changes. Does nothing by default.
   */
  public void valueChanged (LxVariableEvent e) {
  }

  /**
   * Returns the state of the toggle.
   *
   * @return <code>true</code> if the toggle is on
   */
  public boolean getValue () {
    return _variable.get();
  }

  /**
   * Sets the state of the toggle.
   *
   * @param state <code>true</code> for on
   */
  public void setState (boolean state) {
    _variable.set(state);
  }

  private void _showParts (int part, boolean visible) {
    LxComponent[] parts = getChildren(part);

    for (int i = 0 ; i < parts.length ; i++)
      parts[i].setVisible(visible);
  }

  private void _update () {
    boolean on = _variable.get();

    // Exactly one of the ON and OFF groups is visible at any time.
    _showParts(ON_PART, on);
    _showParts(OFF_PART, !on);
  }

  private void _initObjectVariables () {
    // The toggle listens to its own variable, so an override of valueChanged hears every change,
    // whether by click or by setState.
    _variable.addVariableListener(this);

    _variable.addVariableListener(new LxVariableListener () {
      public void valueChanged (LxVariableEvent e) {
        _update();
      }
    });

    addContainerListener(new LxContainerAdapter () {
      public void componentAdded (LxContainerEvent e) {
        String name = e.getComponent().getName();

        // A part added later is shown or hidden at once to match the current state.
        if (name.equals(getPartLabel(ON_PART)))
          e.getComponent().setVisible(_variable.get());
        else if (name.equals(getPartLabel(OFF_PART)))
          e.getComponent().setVisible(!_variable.get());
      }
    });

    addMouseListener(new LxMouseAdapter () {
      public void mousePressed (LxMouseEvent e) {
        if (!_isWorkingPress(e))
          return;

        // The parts shown or hidden by the flip leave no undo history.
        startUndoEdit("throw me away!");
        // This flips the state. The variable's listeners then update the parts.
        _variable.set(!_variable.get());
        cancelUndoEdit();
      }
    });
  }
}
