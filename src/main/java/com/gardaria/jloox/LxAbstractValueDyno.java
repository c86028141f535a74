package com.gardaria.jloox;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Superclass of the dynos bound to a bounded numeric value: dials, knobs and sliders.
 * <p>
 *   The value, its minimum and its maximum are kept in an <code>LxDouble</code>. The parts named
 *   MINIMUM, MAXIMUM and VALUE that are texts show the minimum, the maximum and the value,
 *   formatted with the pattern (a <code>java.text.DecimalFormat</code> pattern). The parts named
 *   COLOR, and the INDICATOR parts when the colour indicator is on, are painted with a colour that
 *   follows the value: without threshold it goes linearly from the minimum colour (at the
 *   minimum) to the maximum colour (at the maximum); with a threshold it is the minimum colour
 *   below the threshold value and the maximum colour from it up.
 * <p>
 *   The increment is the step that the user's moves are rounded to; 0 means no rounding.
 */
public abstract class LxAbstractValueDyno extends LxAbstractDyno implements Serializable {

  static final String CLASS_NAME = "LxAbstractValueDyno";

  /**
   * The pattern used until another is set: one fraction digit at most, e.g. 0.5, 0 and 1.
   */
  private static final String DEFAULT_PATTERN = "#.#";

  /**
   * The variable holding the minimum, the maximum and the value. Subclasses read and set it.
   */
  LxDouble _variable = new LxDouble(0.0, 1.0, 0.0);

  private double  _increment;
  private boolean _threshold;
  private double  _threshold_value;
  private Color   _min_color;
  private Color   _max_color;
  private String  _pattern;
  private DecimalFormat _format;
  private boolean _color_indicator;

  // Helpers that keep the MAXIMUM, MINIMUM and VALUE parts up to date.
  //
  private Max     _max_part;
  private Min     _min_part;
  private Value   _value_part;

  /**
   * Creates a value dyno with minimum 0, maximum 1 and value 0. The subclass adds it to its
   * container when its own construction is done.
   *
   * @param name the class name
   * @param container the dyno's container
   */
  LxAbstractValueDyno (String name, LxContainer container) {
    super(name, container);

    _increment       = 0.0;
    _threshold       = false;
    _threshold_value = 0.0;
    _min_color       = Color.green;
    _max_color       = Color.red;
    _pattern         = DEFAULT_PATTERN;
    _format          = new DecimalFormat(DEFAULT_PATTERN);
    _color_indicator = false;

    // No _postInitialize is called here, because the subclass finishes the construction.
    _initObjectVariables();
  }

  public Object clone () {
    LxAbstractValueDyno _clone = (LxAbstractValueDyno)super.clone();

    if (_clone == null)
      return null;

    // The clone gets its own variable, then its own helpers and listeners on it; the subclasses'
    // clone registers theirs on this new variable afterwards.
    _clone._variable = new LxDouble(_variable.getMinimum(), _variable.getMaximum(),
                                    _variable.get());
    // The copied helpers still belong to this dyno and listen to its variable, so new ones are
    // made for the clone.
    _clone._initObjectVariables();

    return _clone;
  }

  public void readFromJLX (InputStream in, String version_requested) throws IOException {
    super.readFromJLX(in, version_requested);

    // Same order as saveAsJLX. The increment is taken as saved, without the range check of
    // setIncrement, since the range may have been narrowed after it was set.
    double min   = LxSaveUtils.readDouble(in);
    double max   = LxSaveUtils.readDouble(in);
    double value = LxSaveUtils.readDouble(in);
    // This throws an IllegalArgumentException when the saved value is outside the saved range.
    setAll(min, max, value);
    _increment = LxSaveUtils.readDouble(in);
    setThreshold(LxSaveUtils.readBoolean(in));
    setThresholdValue(LxSaveUtils.readDouble(in));
    setMinimumColor(LxSaveUtils.readColor(in));
    setMaximumColor(LxSaveUtils.readColor(in));
    // A null pattern is kept and the numbers are then shown with String.valueOf. An invalid
    // pattern throws an IllegalArgumentException.
    setPattern(LxSaveUtils.readString(in));
    setColorIndicator(LxSaveUtils.readBoolean(in));

    LxSaveUtils.readEndOfPart(in);
  }

  public void saveAsJLX (OutputStream out) throws IOException {
    super.saveAsJLX(out);

    LxSaveUtils.writeDouble(out, getMinimum());
    LxSaveUtils.writeDouble(out, getMaximum());
    LxSaveUtils.writeDouble(out, _variable.get());
    LxSaveUtils.writeDouble(out, getIncrement());
    LxSaveUtils.writeBoolean(out, getThreshold());
    LxSaveUtils.writeDouble(out, getThresholdValue());
    LxSaveUtils.writeColor(out, getMinimumColor());
    LxSaveUtils.writeColor(out, getMaximumColor());
    LxSaveUtils.writeString(out, getPattern());
    LxSaveUtils.writeBoolean(out, getColorIndicator());

    LxSaveUtils.writeEndOfPart(out);
  }

  protected LxVariable getVariable () {
    return _variable;
  }

  /**
   * Called when the value of this dyno changes. Does nothing by default.
   */
  public void valueChanged (LxVariableEvent e) {
  }

  /**
   * Sets the minimum, the maximum and the value at once.
   *
   * @param min the minimum
   * @param max the maximum
   * @param value the value
   * @exception IllegalArgumentException if min &gt; max or value outside [min, max]
   */
  public void setAll (double min, double max, double value) {
    _variable.setAll(min, max, value);
  }

  /**
   * Sets the value, keeping the bounds.
   *
   * @param value the value
   * @exception IllegalArgumentException if value outside [minimum, maximum]
   */
  public void setValue (double value) {
    _variable.set(value);
  }

  /**
   * Returns the minimum value.
   *
   * @return the minimum value
   */
  public double getMinimum () {
    return _variable.getMinimum();
  }

  /**
   * Returns the maximum value.
   *
   * @return the maximum value
   */
  public double getMaximum () {
    return _variable.getMaximum();
  }

  /**
   * Returns the step that the user's moves are rounded to.
   *
   * @return the increment, 0 when the value is not rounded
   * @see #setIncrement
   */
  public double getIncrement () {
    return _increment;
  }

  /**
   * Sets the step that the user's moves are rounded to; 0 leaves them unrounded.
   *
   * @param increment the increment
   * @exception IllegalArgumentException if the increment is negative or larger than the range
   */
  public void setIncrement (double increment) {
    // For min 0 and max 1, 0.25 is accepted and 1.5 is rejected. 0 is always accepted.
    if (increment < 0.0 || increment > getMaximum()-getMinimum())
      throw new IllegalArgumentException("increment outside range");

    _increment = increment;
  }

  /**
   * Returns whether the colour switches at the threshold value instead of following the value.
   *
   * @return <code>true</code> if the threshold is used
   * @see #setThreshold
   */
  public boolean getThreshold () {
    return _threshold;
  }

  /**
   * Sets whether the colour switches at the threshold value (minimum colour below it, maximum
   * colour from it up) instead of going linearly from one colour to the other.
   *
   * @param threshold <code>true</code> to use the threshold
   */
  public void setThreshold (boolean threshold) {
    // An unchanged flag does not repaint the coloured parts.
    if (threshold == _threshold)
      return;

    _threshold = threshold;
    _updateColor();
  }

  /**
   * Returns the value at which the colour switches when the threshold is used.
   *
   * @return the threshold value
   * @see #setThresholdValue
   */
  public double getThresholdValue () {
    return _threshold_value;
  }

  /**
   * Sets the value at which the colour switches when the threshold is used.
   *
   * @param value the threshold value
   */
  public void setThresholdValue (double value) {
    if (value == _threshold_value)
      return;

    _threshold_value = value;
    _updateColor();
  }

  /**
   * Returns the colour shown at the minimum (or below the threshold).
   *
   * @return the minimum colour
   */
  public Color getMinimumColor () {
    return _min_color;
  }

  /**
   * Sets the colour shown at the minimum (or below the threshold).
   *
   * @param color the minimum colour
   */
  public void setMinimumColor (Color color) {
    // A null colour is accepted. While either colour is null, the coloured parts are left as they
    // are.
    _min_color = color;
    _updateColor();
  }

  /**
   * Returns the colour shown at the maximum (or from the threshold up).
   *
   * @return the maximum colour
   */
  public Color getMaximumColor () {
    return _max_color;
  }

  /**
   * Sets the colour shown at the maximum (or from the threshold up).
   *
   * @param color the maximum colour
   */
  public void setMaximumColor (Color color) {
    _max_color = color;
    _updateColor();
  }

  /**
   * Returns the pattern of the numbers shown in the MINIMUM, MAXIMUM and VALUE parts.
   *
   * @return a <code>java.text.DecimalFormat</code> pattern
   */
  public String getPattern () {
    return _pattern;
  }

  /**
   * Sets the pattern of the numbers shown in the MINIMUM, MAXIMUM and VALUE parts.
   *
   * @param pattern a <code>java.text.DecimalFormat</code> pattern, e.g. "#.##"
   * @exception IllegalArgumentException if the pattern is not a valid one
   */
  public void setPattern (String pattern) {
    // A bad pattern is rejected here, before anything is changed.
    _format  = (pattern == null) ? null : new DecimalFormat(pattern);
    _pattern = pattern;

    // Each helper also repaints the coloured parts.
    _min_part._update();
    _max_part._update();
    _value_part._update();
  }

  /**
   * Returns whether the INDICATOR parts are painted with the value's colour too.
   *
   * @return <code>true</code> if the indicator follows the colour
   */
  public boolean getColorIndicator () {
    return _color_indicator;
  }

  /**
   * Sets whether the INDICATOR parts are painted with the value's colour too, as the COLOR parts
   * are.
   *
   * @param flag <code>true</code> to paint the indicator
   */
  public void setColorIndicator (boolean flag) {
    if (flag == _color_indicator)
      return;

    _color_indicator = flag;
    _updateColor();
  }

  private void _initObjectVariables () {
    _variable.addVariableListener(this);

    // The helpers register their listeners on the current _variable, so they must be made after it
    // is set.
    _max_part   = new Max();
    _min_part   = new Min();
    _value_part = new Value();
  }

  /**
   * Returns the number formatted with the pattern.
   */
  private String _formatNumber (double number) {
    if (_format == null)
      return String.valueOf(number);

    // With the default pattern "#.#", 1.25 is shown as "1.2" and 2.75 as "2.8". Halves round to
    // the even digit.
    return _format.format(number);
  }

  /**
   * Shows the number in every text of the given part.
   */
  private void _showNumber (int part, double number) {
    LxComponent[] texts = getChildren(part);

    // With no part, the number is not formatted at all.
    if (texts.length == 0)
      return;

    String text = _formatNumber(number);

    for (int i = 0 ; i < texts.length ; i++) {
      // Parts that are not texts or text areas are left alone.
      if (texts[i] instanceof LxAbstractText)
        ((LxAbstractText)texts[i]).setText(text);
      else if (texts[i] instanceof LxAbstractTextArea)
        ((LxAbstractTextArea)texts[i]).setText(text);
    }
  }

  /**
   * Returns the colour matching the current value.
   */
  private Color _currentColor () {
    if (_threshold)
      return (_variable.get() < _threshold_value) ? _min_color : _max_color;

    // NaN when the range is empty or infinite: the minimum colour is shown then.
    double ratio = _variable.toPercent();
    // The ratio is clamped to [0, 1], so every colour component stays within 0..255.
    if (Double.isNaN(ratio) || ratio < 0.0)
      ratio = 0.0;
    else if (ratio > 1.0)
      ratio = 1.0;

    return new Color(_mix(_min_color.getRed(),   _max_color.getRed(),   ratio),
                     _mix(_min_color.getGreen(), _max_color.getGreen(), ratio),
                     _mix(_min_color.getBlue(),  _max_color.getBlue(),  ratio),
                     _mix(_min_color.getAlpha(), _max_color.getAlpha(), ratio));
  }

  private static int _mix (int from, int to, double ratio) {
    // From green (0,255,0) to red (255,0,0) at ratio 0.5, this gives (128,128,0), since 127.5
    // rounds up.
    return (int)Math.round(from+(to-from)*ratio);
  }

  /**
   * Paints the COLOR parts, and the INDICATOR parts when the colour indicator is on, with the
   * colour of the current value.
   */
  private void _updateColor () {
    // With a missing colour no colour can be mixed, so nothing is painted.
    if (_min_color == null || _max_color == null)
      return;

    Color color = _currentColor();

    _paintParts(COLOR_PART, color);
    if (_color_indicator)
      _paintParts(INDICATOR_PART, color);
  }

  private void _paintParts (int part, Color color) {
    LxComponent[] parts = getChildren(part);

    for (int i = 0 ; i < parts.length ; i++) {
      // A group gets the paint as an attribute, which applies it to its children. Other kinds of
      // parts are ignored.
      if (parts[i] instanceof LxElement)
        ((LxElement)parts[i]).setPaint(color);
      else if (parts[i] instanceof LxAbstractGroup)
        ((LxAbstractGroup)parts[i])._applyAttribute(LxAttributesEvent.ATTRIBUTES_PAINT, color);
    }
  }

  /**
   * Keeps the MAXIMUM parts showing the maximum.
   */
  final class Max implements Serializable {
    Max () {
      // This refreshes the shown maximum whenever the bounds change.
      _variable.addVariableBoundsListener(new LxAbstractValueDyno$5(this));

      addContainerListener(new LxContainerAdapter () {
        public void componentAdded (LxContainerEvent e) {
          // A MAXIMUM part added later shows the current maximum at once.
          if (e.getComponent().getName().equals(getPartLabel(MAX_PART)))
            _update();
        }
      });
    }

    void _update () {
      _showNumber(MAX_PART, _variable.getMaximum());
      // A new bound moves the value within the range, so the colour may change.
      _updateColor();
    }
  }

  /**
   * Keeps the MINIMUM parts showing the minimum.
   */
  final class Min implements Serializable {
    Min () {
      // This refreshes the shown minimum whenever the bounds change.
      _variable.addVariableBoundsListener(new LxAbstractValueDyno$6(this));

      addContainerListener(new LxContainerAdapter () {
        public void componentAdded (LxContainerEvent e) {
          if (e.getComponent().getName().equals(getPartLabel(MIN_PART)))
            _update();
        }
      });
    }

    void _update () {
      _showNumber(MIN_PART, _variable.getMinimum());
      // A new bound changes the value's place in the range, so the colour may change.
      _updateColor();
    }
  }

  /**
   * Keeps the VALUE parts showing the value, and the coloured parts in the value's colour.
   */
  final class Value implements Serializable {
    Value () {
      // This refreshes the shown value and the colour whenever the value changes.
      _variable.addVariableListener(new LxAbstractValueDyno$7(this));

      addContainerListener(new LxContainerAdapter () {
        public void componentAdded (LxContainerEvent e) {
          String name = e.getComponent().getName();

          // An INDICATOR part added while the colour indicator is off is not painted, because
          // _updateColor checks the flag.
          if (name.equals(getPartLabel(VALUE_PART)) ||
              name.equals(getPartLabel(COLOR_PART)) ||
              name.equals(getPartLabel(INDICATOR_PART)))
            _update();
        }
      });
    }

    void _update () {
      _showNumber(VALUE_PART, _variable.get());
      _updateColor();
    }
  }
}
