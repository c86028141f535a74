/*
 * Edits knob settings through a dialog, then either applies them to the selected knobs or wraps
 * the selected objects into a new knob. processAction builds the dialog once. It holds a painted
 * diagram of a knob and two angle fields, added to the panel obtained from _getPanel. _update
 * averages the settings of the selected knobs into the dialog's fields. _apply reads the fields
 * back. The angle fields are shared state: they are null until processAction has built the dialog,
 * and both _apply and _update read them.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractKnob;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxKnob;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is used for the
 * <EM>create-knob-dialog</EM> action.
 * 
 */
final class KnobDialogAction extends AbstractValueAction implements Constants
{
  /**
   * Also prefixes the resource keys below, so the title key is "create-knob-dialogTitle" and
   * likewise for the message and the two angle labels.
   */
  private static final String ACTION="create-knob-dialog";
  private static final String DIALOG_TITLE=ACTION+"Title";
  private static final String DIALOG_MESSAGE=ACTION+"Message";
  private static final String DIALOG_MAX_ANGLE_STR=ACTION+"MaximumAngleLabel";
  private static final String DIALOG_MIN_ANGLE_STR=ACTION+"MinimumAngleLabel";
  /**
   * Both fields are created on the first processAction and reused for the dialog's lifetime.
   */
  private JNumberField _min_ang_text=null;
  private JNumberField _max_ang_text=null;

  public KnobDialogAction(LxAbstractGraph graph)
  {
    // Passes the action name and the icon path to the superclass, and keeps the graph for
    // selection queries and for adding new knobs.
    super(graph,ACTION,"com/gardaria/jloox/editor/images/knob.gif");
    _graph=graph;
  }

  /**
   * Show the dialog box.
   * 
   * @param event ActionEvent
   */
  public void processAction(ActionEvent event)
  {
    // The dialog is built only once. Later invocations re-show it, move focus to the focus button
    // and refresh the fields from the current selection.
    if(_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
      return;
    }
    JPanel panel=_getPanel();
    JPanel panel2;
    JPanel panel1=new JPanel();
    panel2=new JPanel();
    JLabel max_ang_label=new JLabel(Resources.get(DIALOG_MIN_ANGLE_STR)+":");
    JLabel min_ang_label=new JLabel(Resources.get(DIALOG_MAX_ANGLE_STR)+":");
    // The defaults of 0 and 90 stay visible only until _update finds a selected knob and
    // overwrites them with averages.
    _min_ang_text=new JNumberField(Resources.get(DIALOG_MIN_ANGLE_STR),false,
        0,null,null);
    _max_ang_text=new JNumberField(Resources.get(DIALOG_MAX_ANGLE_STR),false,
        90,null,null);
    GridBagLayout g=new GridBagLayout();
    GridBagConstraints c=new GridBagConstraints();
    
    // Paints a fixed diagram of a knob at absolute coordinates, labelling its box, indicator,
    // colour, value, minimum and maximum, and the angle reference points of 0 on the right,
    // 90/-270 at the top, +/-180 on the left and 270/-90 at the bottom. The preferred size of
    // 300x130 encloses every drawn coordinate.
    JComponent jc=new JComponent()
    {
      public final Color DYNOColor=new Color(0x70d0);
      // Draws the shaft from right to left with the arrowhead at right. Each barb reaches 5 pixels
      // along x and 3 pixels above or below, so the head points left.
      public void drawLeftArrow(Graphics g,int right,int left,int y)
      {
        g.drawLine(right,y,left,y);
        g.drawLine(right,y,right+5,y-3);
        g.drawLine(right,y,right+5,y+3);
      }
      // Mirror of drawLeftArrow: the head sits at right, and its barbs go back 5 pixels so it
      // points right.
      public void drawRightArrow(Graphics g,int left,int right,int y)
      {
        g.drawLine(left,y,right,y);
        g.drawLine(right,y,right-5,y-3);
        g.drawLine(right,y,right-5,y+3);
      }
      public void paint(Graphics g)
      {
        g.setColor(Color.lightGray);
        g.fillRect(100,20,80,80);
        g.setColor(Color.black);
        g.drawRect(100,20,80,80);
        g.setColor(Color.lightGray.darker());
        g.fillOval(110,30,60,60);
        g.setColor(Color.black);
        g.drawOval(110,30,60,60);
        g.drawLine(111,51,168,51);
        g.drawLine(111,68,168,68);
        g.drawLine(116,84,112,88);
        g.drawLine(164,83,168,87);
        // An 8-point font is used for the scale ends, italic 10-point for the angle marks, and
        // 12-point for the value and the part labels.
        g.setFont(new Font("courier",Font.PLAIN,8));
        g.drawString("0",105,98);
        g.drawString("10",165,98);
        g.setFont(new Font("courier",Font.ITALIC,10));
        g.drawString("0",190,62);
        g.drawString("+/-180",56,62);
        g.drawString("90 / -270",113,14);
        g.drawString("270 / -90",114,112);
        g.setFont(new Font("courier",Font.PLAIN,12));
        g.drawString("2",105,32);
        g.setColor(Color.white);
        g.setColor(Color.darkGray.brighter());
        g.setColor(Color.green);
        g.fillRect(152,56,15,6);
        g.setColor(Color.red);
        g.fillRect(164,22,14,14);
        g.setColor(Color.darkGray);
        drawLeftArrow(g,180,210,80);
        g.drawString("BOX",215,80);
        drawLeftArrow(g,169,210,51);
        drawLeftArrow(g,162,185,59);
        drawLeftArrow(g,169,185,68);
        g.drawLine(185,51,185,68);
        g.drawString("INDICATOR",215,51);
        drawLeftArrow(g,178,210,98);
        g.drawString("MAXIMUM",215,98);
        drawRightArrow(g,70,102,98);
        g.drawString("MINIMUM",5,98);
        drawLeftArrow(g,179,210,29);
        g.drawString("COLOR",215,29);
        drawRightArrow(g,70,102,32);
        g.drawString("VALUE",20,32);
      }
    };
    jc.setPreferredSize(new Dimension(300,130));
    
    panel2.setLayout(new GridBagLayout());
    panel2.setBorder(stdBorder);
    panel2.add(jc);
    
    panel1.setLayout(g);
    panel1.setBorder(stdHalfBorder);
    // The single constraints object is reused, so gridwidth and anchor are reset before each
    // component. A label takes one cell anchored east, and the following field ends the row with
    // REMAINDER, giving two label/field rows.
    c.weighty=1.0;
    c.weightx=1.0;
    c.insets=stdInsets;
    c.gridwidth=1;
    c.anchor=GridBagConstraints.EAST;
    g.setConstraints(max_ang_label,c);
    panel1.add(max_ang_label);
    c.gridwidth=GridBagConstraints.REMAINDER;
    c.anchor=GridBagConstraints.CENTER;
    g.setConstraints(_min_ang_text,c);
    panel1.add(_min_ang_text);
    c.gridwidth=1;
    c.anchor=GridBagConstraints.EAST;
    g.setConstraints(min_ang_label,c);
    panel1.add(min_ang_label);
    c.gridwidth=GridBagConstraints.REMAINDER;
    c.anchor=GridBagConstraints.CENTER;
    g.setConstraints(_max_ang_text,c);
    panel1.add(_max_ang_text);
    // Indices 0 and 1 put the diagram and a strut above whatever _getPanel already holds. The
    // angle panel is appended at the end after a second strut.
    panel.add(panel2,0);
    panel.add(Box.createVerticalStrut(6),1);
    panel.add(Box.createVerticalStrut(6));
    panel.add(panel1);
    _createDialog(_graph,Resources.get(DIALOG_TITLE),panel,
        Resources.get(DIALOG_MESSAGE),5);
    // Fills the newly built fields from the selection, just as the early-return path does when
    // re-showing.
    _update();
  }

  protected void _apply()
  {
    // Every input is checked before anything changes. A NaN from any one of them, minimum through
    // maximum angle, aborts the whole apply, so no knob is half-updated.
    double min_value=_getMinValue();
    if(Double.isNaN(min_value)) {
      return;
    }
    double max_value=_getMaxValue();
    if(Double.isNaN(max_value)) {
      return;
    }
    double increment_value=_getIncrementValue();
    if(Double.isNaN(increment_value)) {
      return;
    }
    double current_value=_getValue();
    if(Double.isNaN(current_value)) {
      return;
    }
    double min_ang=_min_ang_text.getValue();
    if(Double.isNaN(min_ang)) {
      return;
    }
    double max_ang=_max_ang_text.getValue();
    if(Double.isNaN(max_ang)) {
      return;
    }
    boolean transform_found=false;
    // Every unlocked selected knob gets the same settings. If at least one knob is selected, the
    // non-knob objects in the selection are left alone and no new knob is made.
    LxComponent[] objects=_graph.getUnlockedSelectedObjects();
    for(int i=0;i < objects.length;i++) {
      if(objects[i] instanceof LxAbstractKnob) {
        transform_found=true;
        LxAbstractKnob knob=(LxAbstractKnob)objects[i];
        knob.setPattern(_getPattern());
        knob.setMinimumColor(_getMinColor());
        knob.setMaximumColor(_getMaxColor());
        knob.setMinimumAngle(min_ang);
        knob.setMaximumAngle(max_ang);
        knob.setColorIndicator(_getColorIndicator());
        knob.setAll(min_value,max_value,current_value);
        knob.setIncrement(increment_value);
        knob.setThreshold(_getThreshold());
        // Without a threshold, the knob's existing threshold value is not overwritten.
        if(_getThreshold())
          knob.setThresholdValue(_getThresholdValue());
      }
    }
    if(transform_found)
      return;
    // Reached only when no knob is selected. If checkParts rejects the selection, nothing is
    // created.
    addPartCheck(2,0);
    if(!checkParts())
      return;
    // Every unlocked selected object becomes a child of the new knob. The knob is then added to
    // the graph and selected.
    LxKnob knob=new LxKnob(); // create a knob holding the selected objects
    knob.setPattern(_getPattern());
    knob.setMinimumColor(_getMinColor());
    knob.setMaximumColor(_getMaxColor());
    for(int k=0;k < objects.length;k++) {
      knob.add(objects[k]);
    }
    knob.setMinimumAngle(min_ang);
    knob.setMaximumAngle(max_ang);
    knob.setAll(min_value,max_value,current_value);
    knob.setIncrement(increment_value);
    knob.setColorIndicator(_getColorIndicator());
    knob.setThreshold(_getThreshold());
    if(_getThreshold())
      knob.setThresholdValue(_getThresholdValue());
    _graph.add(knob);
    knob.setSelected(true);
  }

  protected void _update()
  {
    // Averages the selected knobs' settings into the fields. With no knob selected (n stays 0),
    // the fields keep their previous contents.
    int n=0;
    LxAbstractKnob knob=null;
    int minRed=0, minGreen=0, minBlue=0, minAlpha=0;
    int maxRed=0, maxGreen=0, maxBlue=0, maxAlpha=0;
    double min_value=0;
    double max_value=0;
    double increment_value=0;
    double ratio=0, min_ang=0, max_ang=0, th_value=0;
    int th_count=0;
    String pattern=null;
    boolean threshold=false;
    boolean colorIndicator=false;
    LxComponent[] objects=_graph.getUnlockedSelectedObjects();
    for(int i=0;i < objects.length;i++) {
      if(objects[i] instanceof LxAbstractKnob) {
        n++;
        knob=(LxAbstractKnob)objects[i];
        min_value+=knob.getMinimum();
        max_value+=knob.getMaximum();
        increment_value+=knob.getIncrement();
        // The current value is not averaged directly. The averaged ratio is treated as a fraction
        // of the averaged range. For example, ranges 0..10 and 0..20 with ratios 0.5 and 1.0 give
        // range 0..15, ratio 0.75 and value 11.25.
        ratio+=knob.toPercent();
        min_ang+=knob.getMinimumAngle();
        max_ang+=knob.getMaximumAngle();
        // Colour channels are summed as ints and integer-divided, so averages truncate: reds 100
        // and 101 give 100.
        Color cc=knob.getMinimumColor();
        minRed+=cc.getRed();
        minGreen+=cc.getGreen();
        minBlue+=cc.getBlue();
        minAlpha+=cc.getAlpha();
        Color cc2=knob.getMaximumColor();
        maxRed+=cc2.getRed();
        maxGreen+=cc2.getGreen();
        maxBlue+=cc2.getBlue();
        maxAlpha+=cc2.getAlpha();
        // The pattern comes from the first knob; later knobs' patterns are ignored.
        if(pattern == null)
          pattern=knob.getPattern();
        // the flags are taken from the first knob found
        if(n == 1) {
          threshold=knob.getThreshold();
          colorIndicator=knob.getColorIndicator();
        }
        // Threshold values are summed and averaged only over knobs that have a threshold. For
        // example, values 8 and off give 8.
        if(threshold) {
          // If the first knob has no threshold, no values are collected and the field is set to 0.
          if(knob.getThreshold()) {
            th_value+=knob.getThresholdValue();
            th_count++;
          }
        }
      }
    }
    if(n > 0) {
      min_value/=n;
      max_value/=n;
      increment_value/=n;
      ratio/=n;
      min_ang/=n;
      max_ang/=n;
      // The count guard avoids dividing by zero when no knob had a threshold.
      if(th_count > 0) th_value/=th_count;
      maxRed/=n;
      maxGreen/=n;
      maxBlue/=n;
      maxAlpha/=n;
      minRed/=n;
      minGreen/=n;
      minBlue/=n;
      minAlpha/=n;
      _setMaxValue(max_value);
      _setMinValue(min_value);
      _setIncrementValue(increment_value);
      _setValue(min_value+(max_value-min_value)*ratio);
      _setPattern(pattern);
      _max_ang_text.setValue(max_ang);
      _min_ang_text.setValue(min_ang);
      _setThreshold(threshold);
      _setThresholdValue(th_value);
      _setColorIndicator(colorIndicator);
      // Each averaged channel lies between the smallest and largest input channel, so it stays
      // within 0..255.
      Color newColor=new Color(maxRed,maxGreen,maxBlue,maxAlpha);
      _setMaxColor(newColor);
      newColor=new Color(minRed,minGreen,minBlue,minAlpha);
      _setMinColor(newColor);
    }
  }
}
