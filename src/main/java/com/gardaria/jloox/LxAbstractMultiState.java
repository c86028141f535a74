package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Represents a multi state variable. Each child component named after a state
 * value is shown only while the variable holds that value.
 */

public abstract class LxAbstractMultiState extends LxAbstractDyno implements
		Serializable {

	//
	// Constants.
	//

	static final String CLASS_NAME = "LxAbstractMultiState";

	//
	// Fields.
	//

	private LxInteger _variable = new LxInteger(0, 2, 0);

	//
	// Constructors.
	//

	/**
	 * Constructs a dyno with min = 0, max = 2, value = 0.
	 */

	public LxAbstractMultiState() {
		this(CLASS_NAME, null, 0, 2, 0);
	}

	/**
	 * Constructs a multi state dyno with min = 0, max = 2, value = 0.
	 */
	public LxAbstractMultiState(LxContainer parent) {
		this(CLASS_NAME, parent, 0, 2, 0);
	}

	/**
	 * Constructs a multi state dyno
	 * 
     * @param min
     *            minimum value
     * @param max
     *            maximum value
	 */

	public LxAbstractMultiState(int min, int max) {
		this(CLASS_NAME, null, min, max, min);
	}

	/**
	 * Constructs a multi state dyno
	 * 
     * @param min
     *            minimum value
     * @param max
     *            maximum value
     * @param value
     *            initial value
     * @exception IllegalArgumentException
     *                if value outside of [min, max]
	 */

	public LxAbstractMultiState(int min, int max, int value) {
		this(CLASS_NAME, null, min, max, value);
	}
    
	/**
	 * Constructs a multi state dyno
	 * 
     * @param parent
     *            the LxContainer to insert this dyno in
     * @param min
     *            minimum value
     * @param max
     *            maximum value
	 */

	public LxAbstractMultiState(LxContainer parent, int min, int max) {
		this(CLASS_NAME, parent, min, max, min);
	}

    /**
     * Constructs a multi state dyno
     * 
     * @param parent
     *            the LxContainer to insert this dyno in
     * @param min
     *            minimum value
     * @param max
     *            maximum value
     * @param value
     *            initial value
     * @exception IllegalArgumentException
     *                if value outside of [min, max]
     */

	public LxAbstractMultiState(LxContainer parent, int min, int max, int value) {
		this(CLASS_NAME, parent, min, max, value);
	}

	/**
	 * Constructs a multi state dyno with min and max bounds and an initial
	 * value.
	 */

	LxAbstractMultiState(String className, LxContainer parent, int min, int max,
			int value) {
		// Listeners are registered before the bounds are set, so the value set on the next line
		// already updates which state children are visible.
		super(className, parent);
		_initObjectVariables();
		// Throws IllegalArgumentException when value is outside [min, max], as the constructor
		// docs state.
		_variable.setAll(min, max, value);
		_postInitialize();
	}

	//
	// Extended public methods.
	//
	
   /**
     * Clones this LxAbstractMultiState.
     */
    public Object clone() {
        LxAbstractMultiState clone = (LxAbstractMultiState) super.clone();
        if (clone == null) {
            return null;
        }
        // The clone gets its own variable, so changing the clone's state never changes the
        // original's, and the reverse.
        clone._variable = new LxInteger(_variable.getMinimum(), _variable
                .getMaximum(), _variable.get());
        // Listeners are registered again on the clone's new variable. Otherwise the clone's
        // children would not follow its value.
        clone._initObjectVariables();
        return clone;
    }
	
	/**
	 * @see LxGroup#readFromJLX
	 */
	public void readFromJLX(InputStream s, String version) throws IOException {
		super.readFromJLX(s, version);

		// Reads min, max and value in the same order that saveAsJLX writes them, then the
		// end-of-part marker.
		int min = LxSaveUtils.readInt(s);
		int max = LxSaveUtils.readInt(s);
		int value = LxSaveUtils.readInt(s);
		setAll(min, max, value);

		LxSaveUtils.readEndOfPart(s);
	}

	/**
	 * @see LxGroup#saveAsJLX
	 */
	public void saveAsJLX(OutputStream s) throws IOException {
		super.saveAsJLX(s);

		// The order must match readFromJLX: min, max, value, then the end-of-part marker.
		LxSaveUtils.writeInt(s, getMinimum());
		LxSaveUtils.writeInt(s, getMaximum());
		LxSaveUtils.writeInt(s, getValue());

		LxSaveUtils.writeEndOfPart(s);
	}

	/**
	 * @see LxGroup#ungroup
	 */
	public void ungroup() {
		// We need to show all dynos components before ungrouping.
		for (int j = _variable.getMinimum(); j <= _variable.getMaximum(); j++) {
			for (int i = 0; i < getComponentCount(); i++) {
				LxComponent component = getComponent(i);
				if (component != null) {
					if (component.getName().equals(Integer.toString(j))) {
						component.setVisible(true);
					}
				}
			}
		}
		super.ungroup();
	}

	//
	// Protected methods.
	//

	protected LxVariable getVariable() {
		return _variable;
	}

	//
	// Public methods.
	//
	public int getMaximum() {
		return _variable.getMaximum();
	}

	public int getMinimum() {
		return _variable.getMinimum();
	}

	public int getValue() {
		return _variable.toInt();
	}

	/**
	 * Same result as getValue.
	 */
	public int getState() {
		return _variable.toInt();
	}

	/**
     * Called when the variable of this dyno changes. Does nothing by default.
	 */

	public void valueChanged(LxVariableEvent e) {
	}

	public void setAll(int min, int max, int value) {
		_variable.setAll(min, max, value);
	}

	/**
	 * Keeps the current bounds. A value outside them is handled by the variable's setAll.
	 */
	public void setValue(int value) {
		_variable.setAll(_variable.getMinimum(), _variable.getMaximum(), value);
	}

	private void _initObjectVariables() {
		_variable.addVariableListener(this);

		addContainerListener(new LxContainerAdapter() {
			public void componentAdded(LxContainerEvent e) {
				LxComponent component = e.getComponent();
				// Only a child whose name is a state number in [min, max] is touched. It is shown
				// only when that number is the current value.
				for (int j = _variable.getMinimum(); j <= _variable.getMaximum(); j++) {
					if (component.getName().equals(Integer.toString(j)))	{
						component.setVisible(_variable.get() == j);
					}
				}
			}
		});

		_variable.addVariableListener(new LxVariableListener() {
			public void valueChanged(LxVariableEvent e) {
				// Runs once for every state times every child. For example, states 0..2 with 5
				// children means 15 name checks. Children whose names are not states keep their
				// visibility.
				for (int j = _variable.getMinimum(); j <= _variable.getMaximum(); j++) {
					for (int i = 0; i < getComponentCount(); i++) {
                        LxComponent component = getComponent(i);
						if (component != null) {
							if (component.getName().equals(Integer.toString(j))) {
								if (j == _variable.get()) {
									component.setVisible(true);
								} else {
                                    component.setVisible(false);
								}
							}
						}
					}
				}
			}
		});

		addMouseListener(new LxMouseAdapter() {
			public void mousePressed(LxMouseEvent e) {
                // Clicks act only in edit mode 1 and only on an interactive dyno.
                if (((LxAbstractView) e.getSource()).getEditMode() != 1) {
					return;
				} else {
					if (!isInteractive()) {
						return;
					}
				}
				//
				boolean leftClick = ((e.getModifiers() & 0x10) != 0);
				boolean middleClick = ((e.getModifiers() & 8) != 0);
				boolean rightClick = ((e.getModifiers() & 4) != 0);
				boolean ctrlClick = ((e.getModifiers() & 2) != 0);

				// left-click is required
				if (!leftClick) {
					return;
				}

				// Ignore clicks with other buttons or control held.
				if ((middleClick || rightClick || ctrlClick)) {
					return;
				}

				startUndoEdit("throw me away!");

				LxComponent up = getComponent("UP");

				if (up != null) {
					// The click point is made relative to this dyno before the hit test.
					if (up.contains(e.getX2D() - getX(), e.getY2D() - getY())) {
						try {
							// If the step past the maximum is rejected, the value wraps to the
							// minimum. For example, with bounds 0..2, a click at 2 gives 0.
							_variable.set(_variable.get() + 1);
						}
						catch (Exception exception) {
							_variable.set(_variable.getMinimum());
						}
						cancelUndoEdit();
						return;
					}
				}

				LxComponent down = getComponent("DOWN");

				if (down != null) {
					if (down.contains(e.getX2D() - getX(), e.getY2D() - getY())) {
						try {
							// If the step below the minimum is rejected, the value wraps to the
							// maximum. For example, with bounds 0..2, a click at 0 gives 2.
							_variable.set(_variable.get() - 1);
						}
						catch (Exception exception) {
							_variable.set(_variable.getMaximum());
						}
						cancelUndoEdit();
						return;
					}
				}

				for (int i = 0; i < getComponentCount(); i++) {
					LxComponent component = getComponent(i);
					if (component != null) {
						// A child named "GOTO" plus a number jumps straight to that state. The
						// first child hit wins. A suffix that is not a number, or a state the
						// variable rejects, is ignored, and the click is still consumed.
						if (component.getName().startsWith("GOTO")) {
							if (component.contains(e.getX2D() - getX(), e.getY2D() - getY())) {
								String value = "";
								try {
									value = component.getName().substring(4,component.getName().length());
									_variable.set(Integer.parseInt(value));
								}
								catch (Exception exception) {
								}
								cancelUndoEdit();
								return;
							}
						}
					}
				}

				// A click that hits no UP, DOWN or GOTO child steps the value: down with shift, up
				// without. It wraps at either end the same way.
				if (e.isShiftDown()) {
					try {
						_variable.set(_variable.get() - 1);
					}
					catch (Exception exception) {
						_variable.set(_variable.getMaximum());
					}
				}
				else {
					try {
						_variable.set(_variable.get() + 1);
					}
					catch (Exception exception) {
						_variable.set(_variable.getMinimum());
					}
				}
				cancelUndoEdit();
			}
		});
	}
}
