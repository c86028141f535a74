/*
 * Builds and runs the dialog that sets the properties of dial components: the minimum and maximum
 * sweep angles, the indicator length ratio, and the value, range, colour and threshold settings it
 * inherits from AbstractValueAction. The first call to processAction builds the panel, creates the
 * dialog and fills it through _update. Later calls only show that dialog again and refresh it.
 * _update fills every field with averages taken over the selected unlocked dials. _apply reads
 * every field back and writes the values to each selected dial, or, if the selection holds no
 * dial, creates a new LxDial that wraps the selection. Both methods use the number fields built in
 * processAction, so they rely on it having run first.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDial;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxDial;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class DialDialogAction extends AbstractValueAction implements Constants {

  /**
   * One key serves as the action id and as the prefix of each resource key, so the title key is
   * "create-dial-dialog" followed by "Title".
   */
  private final static String ACTION = "create-dial-dialog";
  private final static String DIALOG_TITLE = ACTION + "Title";
  private final static String DIALOG_MESSAGE = ACTION + "Message";
  private final static String DIALOG_MAX_ANGLE_STR = ACTION + "MaximumAngleLabel";
  private final static String DIALOG_MIN_ANGLE_STR = ACTION + "MinimumAngleLabel";
  private final static String DIALOG_RATIO_STR = ACTION + "ArrowLengthRatioLabel";

  private final LxAbstractGraph _graph;
  private JNumberField _min_ang_text = null;
  private JNumberField _max_ang_text = null;
  /**
   * This field is never placed in the panel; _apply writes the angle span into it and treats a NaN
   * read-back as invalid input.
   */
  private JNumberField _interval_text = null;
  private JNumberField _ratio_text = null;

  public DialDialogAction(LxAbstractGraph graph) {
    super(graph, ACTION, "com/gardaria/jloox/editor/images/dial.gif");
    _graph = graph;
  }

  public void processAction(ActionEvent e) {
    // A non-null _dialog means the panel has already been built, so the old widgets are reused
    // rather than built twice.
    if (_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
      return;
    }

    JPanel tmppanel = _getPanel();
    JPanel panel = new JPanel();
    JPanel anglespanel = new JPanel();
    JLabel lbl_min_ang;
    JLabel lbl_max_ang;
    JLabel lbl_ratio;
    lbl_min_ang = new JLabel(Resources.get(DIALOG_MIN_ANGLE_STR) + ":");
    lbl_max_ang = new JLabel(Resources.get(DIALOG_MAX_ANGLE_STR) + ":");
    lbl_ratio = new JLabel(Resources.get(DIALOG_RATIO_STR) + ":");
    _min_ang_text = new JNumberField(Resources.get(DIALOG_MIN_ANGLE_STR), false, 0, -360, 360);
    _max_ang_text = new JNumberField(Resources.get(DIALOG_MAX_ANGLE_STR), false, 90, -360, 360);
    _interval_text = new JNumberField( "(" + Resources.get(DIALOG_MAX_ANGLE_STR)
                                  + " - "  + Resources.get(DIALOG_MIN_ANGLE_STR) + ")" , false, 0, -360, 360);
    // The ratio field holds a percentage; _apply divides it by 100 for the dial, and _update
    // multiplies the dial's ratio by 100 for display.
    _ratio_text = new JNumberField(Resources.get(DIALOG_RATIO_STR), false, 50.0, 0, 100);
    GridBagLayout l = new GridBagLayout();
    GridBagConstraints cst = new GridBagConstraints();

    // Paints a fixed, labelled sketch of a dial at hard-coded pixel positions, so it has no layout
    // of its own and depends on the preferred size set below.
    JComponent dialdesc = new JComponent () {
      public final Color DYNOColor = new Color(28880);
      public final int [] arcX = {166,172,166,159,150,141,132,123,114,105,97,91,97};
      public final int [] arcY = {37,32,26,20,16,13,12,13,15,19,25,32,37};
      public final int [] arrowX = {129,127,102,121};
      public final int [] arrowY = {51,43,21,49};

      // Draws a horizontal line with an arrowhead at x1: two strokes that reach 5 px to the right
      // and 3 px above and below.
      public void drawLeftArrow(Graphics g, int x1, int x2, int y) {
        g.drawLine(x1, y, x2, y);
        g.drawLine(x1, y, x1 + 5, y - 3);
        g.drawLine(x1, y, x1 + 5, y + 3);
      }
      // Draws the same line as drawLeftArrow, with the arrowhead at x2 instead.
      public void drawRightArrow(Graphics g, int x1, int x2, int y) {
        g.drawLine(x1, y, x2, y);
        g.drawLine(x2, y, x2 - 5, y - 3);
        g.drawLine(x2, y, x2 - 5, y + 3);
      }
      // Fills are painted first and the black outlines over them, and the red dot comes last so
      // that nothing covers it.
      public void paint(Graphics g) {
        g.setFont(new Font("courier", Font.PLAIN, 12));
        g.setColor(Color.lightGray);
        g.fillRect(88, 10, 86, 48);
        g.setColor(Color.gray);
        g.fillPolygon(arrowX, arrowY, 4);
        g.setColor(DYNOColor);
        g.fillRect(88, 62, 86, 11);
        g.setColor(Color.black);

        // The dial back
        g.drawPolygon(arrowX, arrowY, 4);
        g.drawPolyline(arcX, arcY, 13);
        g.drawRect(88, 10, 86, 48);
        g.drawRect(88, 62, 86, 11);

        // The central spike of the dial
        g.drawLine(132, 13, 132, 19);

        // the center
        g.drawLine(204, 40, 156, 40);
        g.drawLine(156, 40, 138, 52);
        g.drawLine(138, 52, 146, 51);
        g.drawLine(138, 52, 141, 46);
        g.drawString("CENTER", 209, 44);

        // INDICATOR
        drawRightArrow(g,  77, 109,  32);
        g.drawString("INDICATOR",    2,  36);

        // VALUE
        drawRightArrow(g,  65, 117, 87);
        g.drawString("0.5", 122, 91);
        g.drawString("VALUE", 22, 91);

        // MINIMUM
        drawRightArrow(g,  61,  74,  56);
        g.drawString("0",  77,  60);
        g.drawString("MINIMUM", 2,  60);

        // COLOR
        drawLeftArrow( g, 177, 207,  71);
        g.drawString("COLOR", 212, 75);

        // BOX
        drawLeftArrow( g, 177, 212,  15);
        g.drawString("BOX", 217, 19);

        // MAXIMUM
        drawLeftArrow( g, 189, 235,  56);
        g.drawString("1", 178, 60);
        g.drawString("MAXIMUM", 240, 60);

        g.setColor(Color.red);
        g.fillOval(129, 54, 7, 7);

      }
    };
    // This size must cover the hard-coded drawing; the rightmost label starts at x=240.
    dialdesc.setPreferredSize(new Dimension(298,100));

    anglespanel.setLayout(new GridBagLayout());
    anglespanel.setBorder(stdBorder);
    anglespanel.add(dialdesc);

    panel.setLayout(l);
    panel.setBorder(stdHalfBorder);
    cst.weighty = 1.0;
    cst.weightx = 1.0;
    cst.insets = stdInsets;

    // The constraints object is shared by all rows, so each row resets both gridwidth and anchor.
    // A label with width 1 sits at the east, and a field with REMAINDER ends the row.
    cst.gridwidth = 1;
    cst.anchor = GridBagConstraints.EAST;
    l.setConstraints(lbl_min_ang, cst);
    panel.add(lbl_min_ang);
    cst.gridwidth = GridBagConstraints.REMAINDER;
    cst.anchor = GridBagConstraints.CENTER;
    l.setConstraints(_min_ang_text, cst);
    panel.add(_min_ang_text);

    cst.gridwidth = 1;
    cst.anchor = GridBagConstraints.EAST;
    l.setConstraints(lbl_max_ang, cst);
    panel.add(lbl_max_ang);
    cst.gridwidth = GridBagConstraints.REMAINDER;
    cst.anchor = GridBagConstraints.CENTER;
    l.setConstraints(_max_ang_text, cst);
    panel.add(_max_ang_text);

    cst.gridwidth = 1;
    cst.anchor = GridBagConstraints.EAST;
    l.setConstraints(lbl_ratio, cst);
    panel.add(lbl_ratio);
    cst.gridwidth = GridBagConstraints.REMAINDER;
    cst.anchor = GridBagConstraints.CENTER;
    l.setConstraints(_ratio_text, cst);
    panel.add(_ratio_text);

    // Indices 0 and 1 put the sketch and a strut ahead of whatever _getPanel already holds. The
    // second strut and the angle fields are appended at the end.
    tmppanel.add(anglespanel, 0);
    tmppanel.add(Box.createVerticalStrut(6), 1);
    tmppanel.add(Box.createVerticalStrut(6));
    tmppanel.add(panel);

    _createDialog(_graph, Resources.get(DIALOG_TITLE), tmppanel, Resources.get(DIALOG_MESSAGE), 5);

    // Fills the new fields from the current selection before the user sees them.
    _update();
  }

  /**
   * Every input is read and checked before anything is changed, so a single NaN field makes the
   * whole apply do nothing.
   */
  protected void _apply() {
    double tmpmin, tmpmax, tmpinc, tmpval;
    tmpmin = _getMinValue();
    if (Double.isNaN(tmpmin))
      return;
    tmpmax = _getMaxValue();
    if (Double.isNaN(tmpmax))
      return;
    tmpinc = _getIncrementValue();
    if (Double.isNaN(tmpinc))
      return;
    tmpval = _getValue();
    if (Double.isNaN(tmpval))
      return;

    double min_ang = _min_ang_text.getValue();
    if (Double.isNaN(min_ang))
      return;
    double max_ang = _max_ang_text.getValue();
    if (Double.isNaN(max_ang))
      return;
    double ratio = _ratio_text.getValue();
    if (Double.isNaN(ratio))
      return;
    // A field showing 50 gives the dial a ratio of 0.5.
    ratio = ratio*0.01;

    // With a minimum of 0 and a maximum of 90, the span written here is 90; if it reads back as
    // NaN, focus is sent back to the minimum-angle field.
    _interval_text.setValue(max_ang - min_ang);
    if (Double.isNaN(_interval_text.getValue())) {
      _min_ang_text.requestCorrection();
      return;
    }
    boolean exist;
    LxComponent o[] = _graph.getUnlockedSelectedObjects();
    exist = false;
    // Each LxAbstractDial in the unlocked selection gets every setting. Objects of other kinds are
    // skipped.
    for (int i = 0; i < o.length; i++) {
      if (o[i] instanceof LxAbstractDial) {
        exist = true;
        LxAbstractDial opt = (LxAbstractDial) o[i];
        opt.setAll(tmpmin, tmpmax, tmpval);
        opt.setIncrement(tmpinc);
        opt.setPattern(_getPattern());
        opt.setMinimumColor(_getMinColor());
        opt.setMaximumColor(_getMaxColor());
        opt.setMinimumAngle(min_ang);
        opt.setMaximumAngle(max_ang);
        opt.setIndicatorRatio(ratio);
        opt.setColorIndicator(_getColorIndicator());
        opt.setAll(tmpmin, tmpmax, tmpval);
        opt.setThreshold(_getThreshold());
        // The threshold value is written only when thresholds are enabled; otherwise the dial
        // keeps its old value.
        if (_getThreshold())
          opt.setThresholdValue(_getThresholdValue());
      }
    }
    // Editing at least one existing dial stops this method before any new dial is created.
    if (exist)
      return;
    addPartCheck(1, 1);
    addPartCheck(2, 0);
    // Creating a new dial depends on the inherited part checks, and nothing is created if they
    // fail.
    if (!checkParts())
      return;
    LxDial o2 = new LxDial();
    o2.setAll(tmpmin, tmpmax, tmpval);
    o2.setIncrement(tmpinc);
    o2.setPattern(_getPattern());
    o2.setMinimumColor(_getMinColor());
    o2.setMaximumColor(_getMaxColor());
    o2.setMinimumAngle(min_ang);
    o2.setMaximumAngle(max_ang);
    o2.setIndicatorRatio(ratio);
    o2.setColorIndicator(_getColorIndicator());
    o2.setThreshold(_getThreshold());
    if (_getThreshold()) {
      o2.setThresholdValue(_getThresholdValue());
    }

    // Every selected object becomes a child of the new dial. The dial is then added to the graph
    // and selected.
    for (int i = 0; i < o.length; i++)
       o2.add(o[i]);
    _graph.add(o2);
    o2.setSelected(true);
  }

  /**
   * Averages the settings of the selected dials into the fields. Colours are averaged channel by
   * channel with integer division, so red values of 255 and 0 show as 127.
   */
  protected void _update() {
    int j = 0;
    int k = 0;
    Object colgn = null;
    int summinr;
    int summing;
    int summinb;
    int summina;
    int summaxr;
    int summaxg;
    int summaxb;
    int summaxa;
    double sumAngle_min;
    double sumAngle_max;
    double summin;
    double summax;
    double sumpc;
    double suminc;
    double sumratio;
    double sumThresholdValue;
    String pattern = null;
    boolean bThreshold = false;
    boolean bIndicator = false;
    summinr = summing = summinb = summina = 0;
    summaxr = summaxg = summaxb = summaxa = 0;
    suminc = summin = summax = sumpc = 0;
    sumAngle_min = sumAngle_max = sumratio = sumThresholdValue = 0;
    LxComponent o[] = _graph.getUnlockedSelectedObjects();
    for (int i = 0; i < o.length; i++) {
      if (o[i] instanceof LxAbstractDial) {
        LxAbstractDial dial = (LxAbstractDial) o[i];
        // j counts only dials, so other selected objects do not dilute the averages.
        j++;
        summin += dial.getMinimum();
        summax += dial.getMaximum();
        suminc += dial.getIncrement();
        sumAngle_min += dial.getMinimumAngle();
        sumAngle_max += dial.getMaximumAngle();
        sumratio += dial.getIndicatorRatio();
        sumpc += dial.toPercent();
        Color col = dial.getMinimumColor();
        summinr += col.getRed();
        summing += col.getGreen();
        summinb += col.getBlue();
        summina += col.getAlpha();
        col = dial.getMaximumColor();
        summaxr += col.getRed();
        summaxg += col.getGreen();
        summaxb += col.getBlue();
        summaxa += col.getAlpha();
        // The pattern comes from the first dial whose pattern is not null.
        if (pattern == null)
          pattern = dial.getPattern();
        // Threshold and indicator flags are taken from the first selected dial.
        if (j == 1) {
          bThreshold = dial.getThreshold();
          bIndicator = dial.getColorIndicator();
        }
        // Only dials with thresholds add to the sum, and it is divided by those dials alone, so
        // one of two dials at 10 gives 10.
        if (bThreshold && dial.getThreshold()) {
          sumThresholdValue += dial.getThresholdValue();
          k++;
        }
      }
    }
    // With no dial selected, every field keeps its current contents.
    if (j <= 0)
      return;
    double minv = summin / j;
    double maxv = summax / j;
    double incv = suminc / j;
    _setMaxValue(maxv);
    _setMinValue(minv);
    _setIncrementValue(incv);
    // The value is rebuilt from the mean of toPercent: with a minimum of 0, a maximum of 10 and a
    // mean of 0.25, the field gets 2.5.
    _setValue(minv + sumpc / j * (maxv - minv));
    _setPattern(pattern);
    _max_ang_text.setValue(sumAngle_max / j);
    _min_ang_text.setValue(sumAngle_min / j);
    // A stored ratio of 0.5 shows as 50.
    _ratio_text.setValue(sumratio * 100 / j);
    _setThreshold(bThreshold);
    // k is zero when no dial adds a threshold, and the field then shows 0 rather than dividing by
    // zero.
    _setThresholdValue(k > 0 ? sumThresholdValue / k : 0);
    _setColorIndicator(bIndicator);
    _setMaxColor(new Color(summaxr / j,summaxg / j,summaxb / j,summaxa / j));
    _setMinColor(new Color(summinr / j,summing / j,summinb / j,summina / j));
  }
}
