package com.gardaria.jloox;

import java.io.Serializable;

/**
 * Superclass of push buttons: dynos bound to a boolean that is ON while the button is pressed and
 * OFF once it is released.
 * <p>
 *   The parts named ON are shown while the button is pressed and the parts named OFF while it is
 *   released. The other parts that have a shadowed border (<code>LxShadowElement</code>) get their
 *   shadow inverted while the button is pressed, so that a raised shape looks pushed in. The
 *   button is pressed by a left click, in edit mode 1, when it is interactive.
 */
public abstract class LxAbstractPushButton extends LxAbstractDyno implements Serializable {

  static final String CLASS_NAME = "LxAbstractPushButton";

  private LxBoolean _variable;

  /**
   * Creates a released push button and adds it to the container.
   *
   * @param name the class name
   * @param container the button's container
   */
  LxAbstractPushButton (String name, LxContainer container) {
    super(name, container);

    // A push button always starts released.
    _variable = new LxBoolean(false);
    _initObjectVariables();
    _postInitialize();
  }

  public Object clone () {
    LxAbstractPushButton _clone = (LxAbstractPushButton)super.clone();

    if (_clone == null)
      return null;

    // The clone gets its own variable; a clone always starts released.
    _clone._variable = new LxBoolean(false);
    // These are the clone's own listeners, on the clone's own variable, so a press on the clone
    // updates only the clone's parts.
    _clone._initObjectVariables();

    return _clone;
  }

  /**
   * Releases the button and shows the ON and OFF parts alike before ungrouping, so that none
   * stays hidden or pushed in.
   */
  public void ungroup () {
    // Releasing first puts back any inverted shadows and shows the OFF parts. The next line then
    // shows the ON parts too.
    _variable.set(false);
    _showParts(ON_PART, true);
    super.ungroup();
  }

  protected LxVariable getVariable () {
    return _variable;
  }

  /**
   * Called when the button is pressed or released. Does nothing by default.
   */
  public void valueChanged (LxVariableEvent e) {
  }

  private void _showParts (int part, boolean visible) {
    LxComponent[] parts = getChildren(part);

    for (int i = 0 ; i < parts.length ; i++)
      parts[i].setVisible(visible);
  }

  private void _update () {
    boolean pressed = _variable.get();

    // Exactly one of the ON and OFF groups is visible at any time.
    _showParts(ON_PART, pressed);
    _showParts(OFF_PART, !pressed);

    // Each press and each release inverts the shadows once, so they are back after a release.
    String on  = getPartLabel(ON_PART);
    String off = getPartLabel(OFF_PART);

    for (int i = 0 ; i < getComponentCount() ; i++) {
      LxComponent comp = getComponent(i);

      // The ON and OFF parts are left out by name. They are shown or hidden instead of inverted.
      if (comp instanceof LxShadowElement &&
          !comp.getName().equals(on) && !comp.getName().equals(off)) {
        LxShadowElement shadowed = (LxShadowElement)comp;
        shadowed.setInverted(!shadowed.isInverted());
      }
    }
  }

  private void _initObjectVariables () {
    // The dyno listens to its own variable, so an override of valueChanged hears every press and
    // release.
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

        // The parts shown, hidden or inverted by the press leave no undo history.
        startUndoEdit("throw me away!");
        // Setting the variable fires the listeners, which show the parts and invert the shadows.
        _variable.set(true);
        cancelUndoEdit();
      }

      public void mouseReleased (LxMouseEvent e) {
        // A pressed button is always released, whatever the mode or buttons now.
        if (!_variable.get())
          return;

        startUndoEdit("throw me away!");
        _variable.set(false);
        cancelUndoEdit();
      }
    });
  }
}
