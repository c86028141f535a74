package com.gardaria.jloox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Superclass of digits: dynos that show a number on seven-segment figures.
 * <p>
 *   Each figure is a container part named by one letter. The figures 'A', 'B', 'C'... are the
 *   units, tens, hundreds... and the figures 'a', 'b'... the tenths, hundredths...; only an
 *   unbroken run from 'A' (from 'a') counts. In a figure, the segments are the parts named "1" to
 *   "7": 1 top, 2 top left, 3 top right, 4 middle, 5 bottom left, 6 bottom right, 7 bottom. The
 *   segments of each figure's digit are shown, the others hidden. The part named "S" is the minus
 *   sign, shown only for a negative number.
 * <p>
 *   A left click on the part named UP (DOWN), in edit mode 1 on an interactive digit, raises
 *   (lowers) the value by one unit of the last figure shown, within the minimum and maximum.
 */
public abstract class LxAbstractDigit extends LxAbstractDyno implements Serializable {

  static final String CLASS_NAME = "LxAbstractDigit";

  /**
   * Name of the minus sign part.
   */
  private static final String SIGN_PART = "S";

  /**
   * Segments shown for each digit, one bit for each segment: bit 0 for segment 1 ... bit 6 for
   * segment 7.
   */
  private static final int[] SEGMENTS = {
    0x77,  // 0: 1 2 3 5 6 7
    0x24,  // 1: 3 6
    0x5D,  // 2: 1 3 4 5 7
    0x6D,  // 3: 1 3 4 6 7
    0x2E,  // 4: 2 3 4 6
    0x6B,  // 5: 1 2 4 6 7
    0x7B,  // 6: 1 2 4 5 6 7
    0x25,  // 7: 1 3 6
    0x7F,  // 8: all
    0x6F   // 9: 1 2 3 4 6 7
  };

  private LxDouble _variable;

  /**
   * Creates an unbounded digit showing the given number and adds it to the container.
   *
   * @param name the class name
   * @param container the digit's container
   * @param value the number shown
   */
  LxAbstractDigit (String name, LxContainer container, double value) {
    super(name, container);

    // The digit starts unbounded, so any value is accepted until setAll narrows the range.
    _variable = new LxDouble(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, value);
    // This needs _variable to exist, because it attaches the redraw and change listeners to it.
    _initObjectVariables();
    _postInitialize();
  }

  public Object clone () {
    LxAbstractDigit _clone = (LxAbstractDigit)super.clone();

    if (_clone == null)
      return null;

    // The clone gets its own variable, so changing one digit's number never changes the other's.
    _clone._variable = new LxDouble(getMinimum(), getMaximum(), getValue());
    // The listeners go on the clone's new variable, so the clone redraws itself and not this
    // digit.
    _clone._initObjectVariables();

    return _clone;
  }

  public void readFromJLX (InputStream in, String version_requested) throws IOException {
    super.readFromJLX(in, version_requested);

    // Same order as saveAsJLX: minimum, maximum, value.
    double min   = LxSaveUtils.readDouble(in);
    double max   = LxSaveUtils.readDouble(in);
    double value = LxSaveUtils.readDouble(in);
    // The three are set at once. A stream whose min exceeds max, or whose value lies outside [min,
    // max], makes setAll throw IllegalArgumentException.
    setAll(min, max, value);

    LxSaveUtils.readEndOfPart(in);
  }

  public void saveAsJLX (OutputStream out) throws IOException {
    super.saveAsJLX(out);

    LxSaveUtils.writeDouble(out, getMinimum());
    LxSaveUtils.writeDouble(out, getMaximum());
    LxSaveUtils.writeDouble(out, getValue());

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Shows every segment and the sign before ungrouping, so that none stays hidden.
   */
  public void ungroup () {
    // 0x7F sets all seven segment bits, so every segment is shown.
    LxContainer[] units     = _getFigures('A');
    LxContainer[] fractions = _getFigures('a');

    for (int i = 0 ; i < units.length ; i++)
      _showSegments(units[i], 0x7F);
    for (int i = 0 ; i < fractions.length ; i++)
      _showSegments(fractions[i], 0x7F);

    // The sign is shown whatever the value, so it stays visible once the parts are ungrouped.
    _showSign(true, units);

    super.ungroup();
  }

  protected LxVariable getVariable () {
    return _variable;
  }

  /**
   * Called when the number of this digit changes. Does nothing by default.
   */
  public void valueChanged (LxVariableEvent e) {
  }

  /**
   * Returns the number shown.
   *
   * @return the value
   */
  public double getValue () {
    return _variable.get();
  }

  /**
   * Returns the minimum value.
   *
   * @return the minimum value, <code>Double.NEGATIVE_INFINITY</code> when unbounded
   */
  public double getMinimum () {
    return _variable.getMinimum();
  }

  /**
   * Returns the maximum value.
   *
   * @return the maximum value, <code>Double.POSITIVE_INFINITY</code> when unbounded
   */
  public double getMaximum () {
    return _variable.getMaximum();
  }

  /**
   * Sets the minimum, the maximum and the value at once.
   *
   * @param min the minimum, <code>Double.NEGATIVE_INFINITY</code> for none
   * @param max the maximum, <code>Double.POSITIVE_INFINITY</code> for none
   * @param value the value
   * @exception IllegalArgumentException if min &gt; max or value outside [min, max]
   */
  public void setAll (double min, double max, double value) {
    _variable.setAll(min, max, value);
  }

  /**
   * Returns the figures of the unbroken run of letters starting at <code>first</code>.
   */
  private LxContainer[] _getFigures (char first) {
    Storage figures = new Storage(4, 4);

    // At most 26 letters are tried, and the run stops at the first missing one: with figures A, B
    // and D, only A and B count.
    for (char c = first ; c < first+26 ; c++) {
      LxContainer figure = _getFigure(c);

      if (figure == null)
        break;

      figures.addElement(figure);
    }

    LxContainer[] _return = new LxContainer[figures.size()];
    figures.copyInto(_return);
    return _return;
  }

  /**
   * Returns the container part named by the letter, or <code>null</code>.
   */
  private LxContainer _getFigure (char letter) {
    String name = String.valueOf(letter);

    for (int i = 0 ; i < getComponentCount() ; i++) {
      LxComponent comp = getComponent(i);

      // The first container with the name wins. A part with that name that is not a container is
      // ignored.
      if (comp instanceof LxContainer && comp.getName().equals(name))
        return (LxContainer)comp;
    }

    return null;
  }

  /**
   * Shows the segments whose bits are set in the mask and hides the others.
   */
  private static void _showSegments (LxContainer figure, int mask) {
    for (int i = 0 ; i < figure.getComponentCount() ; i++) {
      LxComponent segment = figure.getComponent(i);
      String name = segment.getName();

      // Segment n uses bit n-1, so segment 4 is bit 3 (0x08). Parts with other names keep their
      // visibility.
      if (name.length() == 1 && name.charAt(0) >= '1' && name.charAt(0) <= '7')
        segment.setVisible((mask & (1 << (name.charAt(0)-'1'))) != 0);
    }
  }

  /**
   * Shows or hides the sign: the parts named S that are not one of the figures.
   */
  private void _showSign (boolean visible, LxContainer[] units) {
    for (int i = 0 ; i < getComponentCount() ; i++) {
      LxComponent comp = getComponent(i);

      if (!comp.getName().equals(SIGN_PART))
        continue;

      // A unit run long enough to reach the letter S has a figure named S. It is skipped so the
      // sign never hides a figure.
      boolean figure = false;
      for (int j = 0 ; j < units.length ; j++)
        figure |= (units[j] == comp);

      if (!figure)
        comp.setVisible(visible);
    }
  }

  /**
   * Shows the value on the figures and the sign.
   */
  private void _update () {
    LxContainer[] units     = _getFigures('A');
    LxContainer[] fractions = _getFigures('a');

    // The value is rounded to the last figure: with two fraction figures, 3.14159 shows 3.14.
    double scaled = Math.abs(getValue())*Math.pow(10.0, fractions.length);
    long digits = Math.round(scaled);

    // Digits are taken from the right, so the last fraction figure gets digits%10 first: 314 gives
    // 4, then 1, and the units get 3.
    for (int i = fractions.length-1 ; i >= 0 ; i--) {
      _showSegments(fractions[i], SEGMENTS[(int)(digits%10)]);
      digits /= 10;
    }

    // Figures beyond the number's length show 0; a number too long for the figures shows its last
    // digits.
    for (int i = 0 ; i < units.length ; i++) {
      // Two unit figures showing 1234 read 34.
      _showSegments(units[i], SEGMENTS[(int)(digits%10)]);
      digits /= 10;
    }

    // A negative value that rounds to zero shows no sign: -0.004 with two fraction figures shows
    // 0.00.
    _showSign(getValue() < 0.0 && Math.round(scaled) != 0, units);
  }

  /**
   * Moves the value by the given number of units of the last figure, within the bounds.
   */
  private void _step (int count) {
    // The step is one unit of the last figure shown: 0.01 with two fraction figures, 1 with none.
    double unit = Math.pow(10.0, -_getFigures('a').length);
    double value = getValue()+count*unit;

    // The value is clamped rather than refused. With a maximum of 1, 0.995 plus a step of 0.01
    // gives 1.
    if (value < getMinimum())
      value = getMinimum();
    else if (value > getMaximum())
      value = getMaximum();

    _variable.set(value);
  }

  private void _initObjectVariables () {
    // The digit listens to itself, so valueChanged in a subclass hears every change.
    _variable.addVariableListener(this);

    _variable.addVariableListener(new LxVariableListener () {
      public void valueChanged (LxVariableEvent e) {
        _update();
      }
    });

    // A figure, a segment or the sign may come at any time: the whole number is shown again.
    addContainerListener(new LxContainerAdapter () {
      public void componentAdded (LxContainerEvent e) {
        _update();
      }
    });

    addMouseListener(new LxMouseAdapter () {
      public void mousePressed (LxMouseEvent e) {
        if (!_isWorkingPress(e))
          return;

        // The click point is made relative to this digit before the hit test.
        double x = e.getX2D()-getX();
        double y = e.getY2D()-getY();

        LxComponent up   = getComponent("UP");
        LxComponent down = getComponent("DOWN");

        // The segments shown or hidden by the step leave no undo history.
        startUndoEdit("throw me away!");
        // UP is tested first, so a point inside both parts moves the value up.
        if (up != null && up.contains(x, y))
          _step(1);
        else if (down != null && down.contains(x, y))
          _step(-1);
        cancelUndoEdit();
      }
    });
  }
}
