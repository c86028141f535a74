/*
 * Offers a dialog that either edits the range and value of digits already selected, or turns the
 * selected graph parts into a new digit. processAction builds the dialog only once. It holds a
 * painted guide to the part names, plus a panel with a bounded check box and fields for the
 * minimum, maximum and value; each later field is given the earlier ones as constructor arguments.
 * _update fills the fields from the current selection. _apply either pushes the fields into the
 * selected digits, or checks the selection's named parts and wraps the whole selection in a new
 * LxDigit added to the graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDigit;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxDigit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class DigitDialogAction extends AbstractStateAction implements Constants { 

  // Resources
  private static final String ACTION                = "create-digit-dialog";
  private static final String DIALOG_TITLE          = "create-digit-dialogTitle";
  private static final String DIALOG_MESSAGE        = "create-digit-dialogMessage";
  private static final String DIALOG_BOUNDED_STR    = "create-digit-dialogBoundedLabel";
  private static final String DIALOG_MINIMUM_STR    = "create-digit-dialogMinimumLabel";
  private static final String DIALOG_MAXIMUM_STR    = "create-digit-dialogMaximumLabel";
  private static final String DIALOG_VALUE_STR      = "create-digit-dialogValueLabel";
  private static final String DIALOG_DIGIT_STR      = "create-digit-dialogDigitLabel";

  /**
   * These fields stay null until the first processAction call creates them, and both _apply and
   * _update read them, so both rely on the dialog having been built.
   */
  private JNumberField _minimum                     = null;
  private JNumberField _maximum                     = null;
  private JNumberField _value                       = null;
  private JCheckBox    _bounded                     = null;

  public DigitDialogAction(LxAbstractGraph graph) {
    super(graph, ACTION, "com/gardaria/jloox/editor/images/digits.gif");
    _graph = graph;
    
  }

  /**
   * Once _dialog exists it is only shown again, with focus on its focus button, so the fields keep
   * their last values.
   */
  public void processAction(ActionEvent evt) {
    if(_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      return;
    }
    
    JPanel         centerPanel = _getPanel();
    JPanel         bounds      = new JPanel();
    JPanel         preview     = new JPanel();

    JComponent comp = new JComponent() {

        // Label offsets for drawLed, indexed by rot from 0 to 3, move the text past the arrow's
        // far end for each direction.
        private final int[] text_dx =  {-3, +5, -3, -12};
        private final int[] text_dy =  {13, +5, -4, +5};
	
        // Draws one segment as a six-point polygon and then, unless number is '!', an arrow line
        // of the given length from the segment centre, labelled with number. With size 32 and
        // horizontal false, size/8 is 4, so the points run (x+4,y), (x,y+4), (x+4,y+8),
        // (x+28,y+8), (x+32,y+4), (x+28,y), giving a bar 32 wide and 8 high. With horizontal true
        // the axes swap, giving a bar 8 wide and 32 high.
        public void drawLed(Graphics g,
                            int x,      // Upper-left corner
                            int y,      // Upper-left corner
                            int size,   // Size of the LED
                            boolean horizontal,
                            int length,
                            int rot,
                            char number) {
		
          int side_dx = (horizontal ? (size >> 3) : 0);
          int side_dy = (horizontal ? 0 : (size >> 3));
		
          Polygon p = new Polygon();
          p.addPoint(x + side_dy,                      y + side_dx);
          p.addPoint(x + side_dx,                      y + side_dy);
          p.addPoint(x + (side_dx << 1) + side_dy,     y + side_dx + (side_dy << 1));
          p.addPoint(x + (side_dx << 1) + (side_dy << 3) - side_dy,
                     y + (side_dx << 3) - side_dx + (side_dy << 1));
          p.addPoint(x + side_dx + (side_dy << 3),     y + (side_dx << 3) + side_dy);
          p.addPoint(x + (side_dy << 3) - side_dy,     y + (side_dx << 3) - side_dx);
		
          g.setColor(Color.green);
          g.fillPolygon(p);
		
          g.setColor(Color.black);
          g.drawPolygon(p);

          if(number == '!')
            return;

          // Moves to the middle of the segment; for size 32 and horizontal false this adds 16 to x
          // and 4 to y.
          x += side_dx + (side_dy << 2);
          y += (side_dx << 2) + side_dy;
		
          // Bit 0 of rot chooses x over y and bit 1 flips the sign, so in screen coordinates 0 is
          // down, 1 right, 2 up and 3 left.
          int dx = (rot & 1);
          int dy = (dx ^ 1);

          if((rot & 2) == 2) {
            dx = -dx;
            dy = -dy;
          }

          g.drawLine(x, y, x + length * dx,
                     y + length * dy);
		
          // Both strokes leave the start point and reach 5 pixels along the line and 3 to either
          // side, forming an arrowhead that points back at the segment.
          g.drawLine(x, y, x + 5 * dx + 3 * dy, y + 3 * dx + 5 * dy);
          g.drawLine(x, y, x + 5 * dx - 3 * dy, y - 3 * dx + 5 * dy);
          g.drawString(""+number, x + length * dx + text_dx[rot],
                       y + length * dy + text_dy[rot]);
        }


        // Sketches one digit outline with w as the segment size: a bar at the top and one at y+2w,
        // plus four upright bars at x and x+w. Only the top bar carries an arrow, pointing up with
        // length h and labelled value. For w 24, size/8 is 3, so the top bar starts at (x+3,y) and
        // the bottom bar at (x+3,y+48).
        public void drawDigit(Graphics g,
                              int x, int y, int w, int h,
                              char value) {
          int side = (w >> 3);
		
          drawLed(g, x + side, y, w, false, h, 2, value);
          drawLed(g, x + side, y + (w << 1), w, false, 0, 0, '!');
		
          drawLed(g, x, y + side, w, true, 0, 0, '!');
          drawLed(g, x, y + side + w, w, true, 0, 0, '!');
          drawLed(g, x + w, y + side, w, true, 0, 0, '!');
          drawLed(g, x + w, y + side + w, w, true, 0, 0, '!');
        }
	
        // On the left it paints one digit whose segments are labelled 1 to 7, the same names
        // _apply later demands inside each digit container, with DOWN and UP arrows below. Right
        // of the divider at x 164 come digits labelled B, A, a and b, a filled square and a
        // segment labelled S.
        public void paint(Graphics g) {
          g.setFont(new Font("courier", Font.PLAIN, 12));
	
          drawLed(g, 64, 12, 32, false, 40, 1, '1');
          drawLed(g, 64, 44, 32, false, 40, 3, '4');
          drawLed(g, 64, 76, 32, false, 40, 1, '7');
         
          drawLed(g, 60, 16, 32, true, 24, 3, '2');
          drawLed(g, 92, 16, 32, true, 24, 1, '3');
          drawLed(g, 60, 48, 32, true, 24, 3, '5');
          drawLed(g, 92, 48, 32, true, 24, 1, '6');

          Polygon p1 = new Polygon();
          Polygon p2 = new Polygon();
          p1.addPoint(70,103);p1.addPoint(63,108);p1.addPoint(70,113);
          p2.addPoint(90,103);p2.addPoint(97,108);p2.addPoint(90,113);
          g.setColor(new Color(0x70D0));
          g.fillPolygon(p1);g.fillPolygon(p2);
          g.setColor(Color.black);
          g.drawPolygon(p1);g.drawPolygon(p2);
          // Size 0 collapses the polygon to a single point, so these calls draw only the arrow
          // lines, with a blank label.
          drawLed(g, 60, 108, 0, false, 16, 3, ' ');
          drawLed(g, 100, 108, 0, false, 16, 1, ' ');
          g.drawString("DOWN",12,113);
          g.drawString("UP",121,113);
          g.drawLine(164,4,164,124);
          drawDigit(g, 224, 48, 24, 24, 'B');
          drawDigit(g, 260, 48, 24, 24, 'A');
  
          drawDigit(g, 302, 66, 16, 42, 'a');
          drawDigit(g, 326, 66, 16, 42, 'b');
          drawLed(g, 188, 72, 24, false, 24, 0, 'S');
          g.setColor(Color.green);
          g.fillRect(293,96,6,6);
          g.setColor(Color.black);
          g.drawRect(293,96,6,6);
          g.drawString("...",216,23);g.drawString("...",346,23);
        }
      };
    // The size matches the fixed drawing coordinates above, which reach about x 346 and y 124.
    comp.setPreferredSize(new Dimension(368,128));

    preview.setLayout(new GridBagLayout());
    preview.setBorder(stdBorder);
    
    preview.add(comp);

    _minimum = new JNumberField(Resources.get(DIALOG_MINIMUM_STR), false, 0, null, null);
    _maximum = new JNumberField(Resources.get(DIALOG_MAXIMUM_STR), false, 100, _minimum, null);
    _value   = new JNumberField(Resources.get(DIALOG_VALUE_STR), false, 0, _minimum, _maximum);
	
    _bounded = new JCheckBox(Resources.get(DIALOG_BOUNDED_STR), true);
    // Unticking the box disables both bound fields and stores negative and positive infinity in
    // them. Ticking it enables them again and calls invalidateValue on each.
    _bounded.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
          boolean selected = _bounded.isSelected();
          // Rollover and press also fire; only a real change of the box goes on.
          if(selected == _maximum.isEnabled()) return;

          _maximum.setEnabled(selected);
          _minimum.setEnabled(selected);

          if(selected) {
            _minimum.invalidateValue();
            _maximum.invalidateValue();
          }
          else {
            _minimum.setValue(Double.NEGATIVE_INFINITY);
            _maximum.setValue(Double.POSITIVE_INFINITY);
          }
        }
      });
    // The box was created ticked and the listener is already attached, so this change runs the
    // listener and opens the dialog unbounded, unless the fields already start disabled.
    _bounded.setSelected(false);

	
    // Set the bounds panel
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
	
    bounds.setLayout(gbl);
    bounds.setBorder(stdHalfBorder);

    gbc.weighty = 1.0;
    gbc.weightx = 1.0;
    gbc.insets = stdInsets;

    // _bounded
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = gbc.CENTER;
    gbl.setConstraints(_bounded, gbc);
    bounds.add(_bounded);
	
    // minimum
    JLabel label_minimum = new JLabel(Resources.get(DIALOG_MINIMUM_STR)+":");
    // Each label has gridwidth 1 and the field after it uses REMAINDER, so every label shares a
    // row with its field, while the check box sits on a row of its own.
    gbc.gridwidth = 1;
    gbc.anchor = gbc.EAST;
    gbl.setConstraints(label_minimum, gbc);
    bounds.add(label_minimum);
	
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = gbc.CENTER;
    gbl.setConstraints(_minimum, gbc);
    bounds.add(_minimum);
	
    // maximum
    JLabel label_maximum = new JLabel(Resources.get(DIALOG_MAXIMUM_STR)+":");
    gbc.gridwidth = 1;
    gbc.anchor = gbc.EAST;
    gbl.setConstraints(label_maximum, gbc);
    bounds.add(label_maximum);
	
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = gbc.CENTER;
    gbl.setConstraints(_maximum, gbc);
    bounds.add(_maximum);
	

    // value
    JLabel label_value = new JLabel(Resources.get(DIALOG_VALUE_STR)+":");
    gbc.gridwidth = 1;
    gbc.anchor = gbc.EAST;
    gbl.setConstraints(label_value, gbc);
    bounds.add(label_value);
	
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = gbc.CENTER;
    gbl.setConstraints(_value, gbc);
    bounds.add(_value);
	
    centerPanel.add(preview);
    centerPanel.add(Box.createVerticalStrut(6));
	
    centerPanel.add(bounds);
	
    _createDialog(_graph, Resources.get(DIALOG_TITLE), centerPanel, Resources.get(DIALOG_MESSAGE), 5);
  }

  /**
   * If any unlocked selected object is a digit, every such digit gets the new minimum, maximum and
   * value and nothing more happens. Otherwise the selection is checked as the parts of a new digit
   * and, if every check passes, grouped into one.
   */
  protected void _apply() {
    boolean _anybounds = _bounded.isSelected();
	
    // A NaN from any field ends the apply with nothing changed.
    double minimum     = _minimum.getValue();
    if(Double.isNaN(minimum))    return;
	
    double maximum     = _maximum.getValue();
    if(Double.isNaN(maximum))    return;
	
    double value       = _value.getValue();
    if(Double.isNaN(value))      return;
	
    LxComponent[] comps = _graph.getUnlockedSelectedObjects();
	
    // This flag records whether any selected object was a digit; when set, the build path below is
    // skipped.
    boolean condition = false;
	
    // Check if there are digits in the comps array. If so,
    // then update their values
    for(int i = 0; i < comps.length; i++)
      if(comps[i] instanceof LxAbstractDigit) {
        LxAbstractDigit digit = (LxAbstractDigit)comps[i];
        condition = true;
        digit.setAll(minimum, maximum, value);
      }
	
	
    if(condition)        // There was a digit somewhere
      return;
	
	
    // There is one slot per letter, 26 in each array.
    LxComponent[] a_char = new LxComponent['Z' - 'A' + 1];
    LxComponent[] b_char = new LxComponent['z' - 'a' + 1];
	
    // Search for the characters in the digits
    for(int i = 0; i < comps.length; i++) {
      String name = comps[i].getName();
		
      // Only containers with a single-letter name are indexed, and when two share a letter the
      // later one in the selection wins. Other selected objects are skipped here but still end up
      // in the new digit.
      if((name.length() == 1) &&
         (comps[i] instanceof LxContainer)) {

        int c = name.charAt(0);
			
        if((c >= 'A') && (c <= 'Z'))
          a_char[c - 'A'] = comps[i];
        else if((c >= 'a') && (c <= 'z'))
          b_char[c - 'a'] = comps[i];
      }
    }
	
    // Count the number of chars: index of the last one in the
    // consecutive run starting at 'A' (resp. 'a'), -1 if none
	
    int a_max = -1;
    int b_max = -1;

    // Each run must start at the first letter with no gap: containers A, B and D give a_max 1, so
    // D is ignored by the checks.
    while((a_max + 1 < a_char.length) && (a_char[a_max + 1] != null))
      a_max++;
	
    // When no lettered container exists, a_max is forced to 0, so the check still demands a part
    // named A.
    while((b_max + 1 < b_char.length) && (b_char[b_max + 1] != null))
      b_max++;
	
    // If nothing selected
    if((a_max == -1) && (b_max == -1))
      a_max = 0;
	
    // Check if checkbox of A..Z characters are checked
    for(int i = 0; i <= a_max; i++)
      addPartCheck(""+(char)('A' + i), 1);
	
    // Check if checkbox of a..z characters are checked
    for(int i = 0; i <= b_max; i++)
      addPartCheck(""+(char)('a' + i), 1);
	
    // Letters are queued with 1 and must pass checkParts before the segment names 1 to 7 are
    // queued with 0.
    if(!checkParts())
      return;
	
    // Check if checkbox of 1..7 characters are checked
    for(int i = 1; i <= 7; i++)
      addPartCheck(""+i, 0);
	
    // replaceString puts the current letter where this text holds ''. Lower-case digits are
    // checked before upper-case ones, each against its own components. The third argument is true
    // only on the final call of the sequence: the last upper-case digit, or the last lower-case
    // one when no upper-case run exists.
    String digit = Resources.get(DIALOG_DIGIT_STR);
	
    // Check if the lower-case characters are ok
    for(int i = 0; i <= b_max; i++)
      if(!(checkParts(((LxContainer)b_char[i]).getComponents(),
                      replaceString(digit, "''", ""+(char)('a' + i)),
                      ((a_max == -1) && (i == b_max)))))
        return;
	
    // Check if the upper-case characters are ok
    for(int i = 0; i <= a_max; i++)
      if(!(checkParts(((LxContainer)a_char[i]).getComponents(),
                      replaceString(digit, "''", ""+(char)('A' + i)),
                      (i == a_max))))
        return;
	
    // This is reached only when every check has passed. The new digit takes all selected objects,
    // not just the lettered containers, and is then added to the graph and selected.
    LxDigit lx_digit = new LxDigit();
	
    // Set the digit parameters
    lx_digit.setAll(minimum, maximum, value);
	
    // Add all the elements to this digit
    for(int i = 0; i < comps.length; i++)
      lx_digit.add(comps[i]);
	
    // Add this digit to the graph environment
    _graph.add(lx_digit);
    lx_digit.setSelected(true);
  }
	
  /**
   * Averages the minimum, maximum and value over the selected digits and loads them into the
   * dialog; with no digit selected, the fields keep what they hold. Minimums of 0 and 10 average
   * to 5, while one infinite minimum makes the average infinite and leaves the box unticked.
   */
  protected void _update() {
    int      nbr_digit = 0;
	
    double   global_minimum = 0;
    double   global_maximum = 0;
    double   global_value = 0;
	
    LxComponent[] comps = (LxComponent[])_graph.getUnlockedSelectedObjects();
	
    for(int i = 0; i < comps.length; i++)
      if(comps[i] instanceof LxAbstractDigit) {
        nbr_digit++;
			
        LxAbstractDigit comp = (LxAbstractDigit)comps[i];
			
        global_minimum += comp.getMinimum();
        global_maximum += comp.getMaximum();
        global_value   += comp.getValue();
      }
	
    if(nbr_digit > 0) {
      global_minimum = global_minimum / nbr_digit;
      global_maximum = global_maximum / nbr_digit;
		
      // The box is set before the values because its listener may overwrite both bound fields, and
      // setting the averages afterwards keeps them.
      _bounded.setSelected((global_minimum != Double.NEGATIVE_INFINITY) &&
                           (global_maximum != Double.POSITIVE_INFINITY));	
      _minimum.setValue(global_minimum);
      _maximum.setValue(global_maximum);
      _value.setValue(global_value/nbr_digit);
    }
  }
	
}
