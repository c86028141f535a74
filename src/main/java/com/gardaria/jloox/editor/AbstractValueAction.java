package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the dialogs that make and change value gauges (dials, knobs, sliders): its panel holds
 * the fields shared by these gauges, read and written through the _get/_set pairs: minimum,
 * maximum, increment and value, the display pattern of the value, the threshold and its value,
 * the colour indicator and the colours of the minimum and maximum.
 */
abstract class AbstractValueAction extends AbstractDialogAction implements Constants {

  private static final String PREFIX = "value-dialog";

  private JNumberField _min            = null;
  private JNumberField _max            = null;
  private JNumberField _increment      = null;
  private JNumberField _value          = null;
  private JNumberField _thresholdValue = null;
  private JTextField   _pattern        = null;
  private JCheckBox    _threshold      = null;
  private JCheckBox    _colorIndicator = null;
  private ColorButton  _minColor       = null;
  private ColorButton  _maxColor       = null;

  /**
   * Creates an action.
   *
   * @param graph The graph to attach to this action.
   * @param action The action name.
   * @param icon The class path of the action's icon.
   */
  AbstractValueAction(LxAbstractGraph graph, String action, String icon) {
    super(action, BLANK, BLANK, icon, true);
    _graph = graph;
  }

  /**
   * Returns a panel (children top to bottom) holding the value fields, then the threshold and
   * colour settings.
   */
  JPanel _getPanel() {
    JPanel panel = super._getPanel();

    // _min and _max are made before _value and _thresholdValue, which take them as arguments.
    _min = new JNumberField(_str("Minimum", "Minimum"), false, 0, null, null);
    _max = new JNumberField(_str("Maximum", "Maximum"), false, 100, _min, null);
    // Bounds 0 and infinity. The getter also refuses an increment larger than the range.
    _increment = new JNumberField(_str("Increment", "Increment"), false, 1, 0, Double.POSITIVE_INFINITY);
    _value = new JNumberField(_str("Value", "Value"), false, 0, _min, _max);
    _pattern = new JTextField("0.##", 8);
    _threshold = new JCheckBox(_str("Threshold", "Threshold"), false);
    _thresholdValue = new JNumberField(_str("ThresholdValue", "Threshold value"), false, 50, _min, _max);
    // Stays disabled until the threshold box is ticked. The listener below keeps both in step,
    // both ways.
    _thresholdValue.setEnabled(false);
    _threshold.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // Sets only the enabled state, so the extra change events a check box fires on rollover
          // and press do no harm.
          _thresholdValue.setEnabled(_threshold.isSelected());
        }
      });
    _colorIndicator = new JCheckBox(_str("ColorIndicator", "Colour indicator"), false);
    _minColor = new ColorButton(_str("MinimumColor", "Minimum colour"), Color.green);
    _maxColor = new ColorButton(_str("MaximumColor", "Maximum colour"), Color.red);

    JPanel numbers = new JPanel(new GridBagLayout());
    numbers.setBorder(stdHalfBorder);
    _addRow(numbers, _str("Minimum", "Minimum"), _min);
    _addRow(numbers, _str("Maximum", "Maximum"), _max);
    _addRow(numbers, _str("Increment", "Increment"), _increment);
    _addRow(numbers, _str("Value", "Value"), _value);
    _addRow(numbers, _str("Pattern", "Pattern"), _pattern);

    // GridLayout fills row by row, so the order of the adds decides the cells: threshold | its
    // value, indicator | blank, min colour | max colour.
    JPanel options = new JPanel(new GridLayout(3, 2, 6, 2));
    options.setBorder(stdHalfBorder);
    options.add(_threshold);
    options.add(_thresholdValue);
    options.add(_colorIndicator);
    // Blank filler, so the two colour buttons share the last row.
    options.add(new JLabel());
    options.add(_minColor);
    options.add(_maxColor);

    panel.add(numbers);
    panel.add(Box.createVerticalStrut(6));
    panel.add(options);
    return panel;
  }

  private static String _str(String name, String def) {
    // For example, "Minimum" gives the key "value-dialogMinimumLabel". def is used when the bundle
    // lacks it.
    return Resources.get(PREFIX + name + "Label", def);
  }

  /**
   * The label takes one cell, aligned right. The field ends the row (REMAINDER), so each call
   * starts a new row.
   */
  private static void _addRow(JPanel panel, String label, JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets = stdInsets;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel(label + ":"), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    panel.add(field, c);
  }

  //--------------------------------------------------------------------------
  // Values: the getters of numbers return NaN (the user being told) when an entry is refused.

  double _getMinValue() { return _min.getValue(); }
  void _setMinValue(double value) { _min.setValue(value); }

  double _getMaxValue() { return _max.getValue(); }
  void _setMaxValue(double value) { _max.setValue(value); }

  /** The increment, refused when larger than the range (call after the minimum and maximum). */
  double _getIncrementValue() { return _increment.getValue(_max.getValue() - _min.getValue()); }
  void _setIncrementValue(double value) { _increment.setValue(value); }

  double _getValue() { return _value.getValue(); }
  void _setValue(double value) { _value.setValue(value); }

  boolean _getThreshold() { return _threshold.isSelected(); }
  void _setThreshold(boolean on) { _threshold.setSelected(on); }

  double _getThresholdValue() { return _thresholdValue.getValue(); }
  void _setThresholdValue(double value) { _thresholdValue.setValue(value); }

  /** The decimal format pattern (java.text.DecimalFormat) of the displayed value. */
  String _getPattern() { return _pattern.getText().trim(); }
  /**
   * A null pattern shows as an empty field. The getter trims what the user typed.
   */
  void _setPattern(String pattern) { _pattern.setText(pattern == null ? "" : pattern); }

  boolean _getColorIndicator() { return _colorIndicator.isSelected(); }
  void _setColorIndicator(boolean on) { _colorIndicator.setSelected(on); }

  Color _getMinColor() { return _minColor.getColor(); }
  void _setMinColor(Color color) { _minColor.setColor(color); }

  Color _getMaxColor() { return _maxColor.getColor(); }
  void _setMaxColor(Color color) { _maxColor.setColor(color); }

  //--------------------------------------------------------------------------
  /**
   * A button showing a colour, that lets the user choose another.
   */
  private static final class ColorButton extends JButton implements Icon {
    private Color _color;

    /**
     * The button is its own icon, painted in its current colour. The label also titles the colour
     * chooser.
     */
    ColorButton(final String label, Color color) {
      super(label);
      _color = color;
      setIcon(this);
      addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            Color c = JColorChooser.showDialog(ColorButton.this, label, _color);
            // The chooser returns null when cancelled, and the colour is then kept.
            if (c != null)
              setColor(c);
          }
        });
    }

    Color getColor() {
      return _color;
    }

    void setColor(Color color) {
      _color = color;
      // Repaints so the icon shows the new colour.
      repaint();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(_color);
      g.fillRect(x, y, getIconWidth(), getIconHeight());
      g.setColor(Color.black);
      // drawRect covers width + 1 by height + 1 pixels, so 1 is taken off to keep the outline
      // inside the 16 × 12 icon.
      g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
    }

    public int getIconWidth() {
      return 16;
    }

    public int getIconHeight() {
      return 12;
    }
  }
}
