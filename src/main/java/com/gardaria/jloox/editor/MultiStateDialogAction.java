/*
 * Builds and drives a dialog that edits multi-state components in the graph or groups the
 * selection into a new one. The first processAction call assembles an illustration, three number
 * fields for minimum, maximum and state, and the dialog; later calls re-show it. Both paths end in
 * _update, which copies the values of the first multi state in the unlocked selection into the
 * fields. _apply reads the fields back and either writes them into every selected multi state or,
 * when none is selected, wraps the whole selection into a new LxMultiState.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxMultiState;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements multi state dialog action.
 */
final class MultiStateDialogAction extends AbstractStateAction implements Constants {

  private static final String ACTION               = "create-multistate-dialog";
  private static final String DIALOG_TITLE          = "create-multistate-dialogTitle";
  private static final String DIALOG_MESSAGE        = "create-multistate-dialogMessage";
  private static final String DIALOG_MINIMUM_STR    = "create-multistate-dialogMinimumLabel";
  private static final String DIALOG_MINIMUM_TIP    = "create-multistate-dialogMinimumTooltip";
  private static final String DIALOG_MAXIMUM_STR    = "create-multistate-dialogMaximumLabel";
  private static final String DIALOG_MAXIMUM_TIP    = "create-multistate-dialogMaximumTooltip";
  private static final String DIALOG_STATE_STR      = "create-multistate-dialogStateLabel";
  private static final String DIALOG_STATE_TIP      = "create-multistate-dialogStateTooltip";

  /**
   * Created on the first processAction call and null before it; _apply and _update read them.
   */
  private AbstractDialogAction.JNumberField    _minimum       = null;
  private AbstractDialogAction.JNumberField    _maximum       = null;
  private AbstractDialogAction.JNumberField    _state         = null;

  //--------------------------------------------------------------------------
  /**
   * Creates an action.
   *
   * @param graph The graph to attach to this action.
   */
  public MultiStateDialogAction(LxAbstractGraph graph) {
    super(graph, ACTION, "com/gardaria/jloox/editor/images/multistate.gif");
    // Stored in the inherited _graph, which _apply and _update use to read the selection.
    _graph = graph;
  }

  //--------------------------------------------------------------------------
  /**
   * Invoked when an action occurs.
   *
   * @param event An ActionEvent.
   */
  public void processAction(ActionEvent event) {
    // Reuse path: the dialog is shown again, focus goes to its focus button and the fields are
    // refreshed from the current selection, so the building below runs only once.
    if (_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
      return;
    }

    JPanel      bigPanel            = _getPanel();
    JPanel      panel               = new JPanel();
    Container   res                 = new JPanel();
    JPanel      fieldsPanel         = new JPanel();
    // Paints a fixed illustration: two filled circles, arrows, the digits 0, 1 and 2, and toggle
    // and middle shapes.
    JComponent  img                 = new JComponent() {
      final private int[]            _toggleX        = { 0, 12, 20, 20, 16, 0, 12, 0, 12, 20 };
      final private int[]            _toggleY        = { 0, 0, 16, 20, 20, 4, 4, 4, 0, 20 };
      final private int[]            _middleX        = { 0, 20, 24, 24, 12, 0, 12, 0, 12, 24 };
      final private int[]            _middleY        = { 1, 0, 0, 4, 5, 5, 1, 1, 5, 0 };

      // The first six points form a filled outline and point 6 starts three lines to points 7 to
      // 9; Y offsets are multiplied by sign, so -1 mirrors the shape about baseY, e.g.
      // drawToggle(g, 62, 92, -1) puts point 2, (20, 16), at (82, 76).
      public void drawToggle(Graphics g, int baseX, int baseY, int sign) {
        Polygon         p       = new Polygon();
        int             i, tmpY, tmpX;

        for (i = 0; i < 6; i++)
          p.addPoint(_toggleX[i] + baseX, _toggleY[i] * sign + baseY);
        g.setColor(Color.lightGray);
        g.fillPolygon(p);
        g.setColor(Color.black);
        g.drawPolygon(p);
        tmpY = _toggleY[6] * sign + baseY;
        tmpX = _toggleX[6] + baseX;
        for (i = 7; i < 10; i++)
          g.drawLine(tmpX, tmpY, _toggleX[i] + baseX, _toggleY[i] * sign + baseY);
      }

      // Same scheme as drawToggle without mirroring; with base (42, 54), point 3, (24, 4), lands
      // at (66, 58).
      public void drawMiddle(Graphics g, int baseX, int baseY) {
        Polygon         p       = new Polygon();
        int             i, tmpY, tmpX;

        for (i = 0; i < 6; i++)
          p.addPoint(_middleX[i] + baseX, _middleY[i] + baseY);
        g.setColor(Color.lightGray);
        g.fillPolygon(p);
        g.setColor(Color.black);
        g.drawPolygon(p);
        tmpY = _middleY[6] + baseY;
        tmpX = _middleX[6] + baseX;
        for (i = 7; i < 10; i++)
          g.drawLine(tmpX, tmpY, _middleX[i] + baseX, _middleY[i] + baseY);
      }

      public void paint(Graphics g) {
        g.setColor(new Color(0x70d0));
        g.fillOval(72, 47, 18, 18);
        g.fillOval(196, 47, 18, 18);

        g.setColor(Color.black);
        g.drawOval(72, 47, 18, 18);
        g.drawOval(196, 47, 18, 18);

        // Each arrow is a shaft plus two strokes from its tip, here a tip at (85, 28) with strokes
        // to (90, 25) and (90, 31).
        g.drawLine(85, 28, 106, 28);
        g.drawLine(85, 28, 90, 25);
        g.drawLine(85, 28, 90, 31);
        g.drawLine(36, 56, 17, 56);
        g.drawLine(36, 56, 31, 53);
        g.drawLine(36, 56, 31, 59);
        g.drawLine(85, 84, 106, 84);
        g.drawLine(85, 84, 90, 81);
        g.drawLine(85, 84, 90, 87);
        g.drawLine(170, 56, 104, 56);
        g.drawLine(170, 56, 164, 53);
        g.drawLine(170, 56, 164, 59);

        g.setFont(new Font("courier", Font.PLAIN, 12));
        g.drawString("0", 112, 32);
        g.drawString("1", 4, 60);
        g.drawString("2", 112, 88);

        drawToggle(g, 62, 20, 1);
        drawToggle(g, 62, 92, -1);
        drawToggle(g, 186, 36, 1);
        drawToggle(g, 186, 76, -1);
        drawMiddle(g, 42, 54);
        drawMiddle(g, 182, 54);
      }
    };
    GridBagLayout       layout;
    GridBagConstraints  c;
    JLabel              label;

    /* Image panel */
    img.setPreferredSize(new Dimension(220, 112));
    panel.setLayout(new GridBagLayout());
    panel.setBorder(stdBorder);
    panel.add(img);

    // _minimum is built first so the other two constructors receive it rather than null, and
    // _maximum is built before _state for the same reason.
    _minimum = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_MINIMUM_STR), true, 0, null, null);
    _maximum = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_MAXIMUM_STR), true, 1, _minimum, null);
    _state = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_STATE_STR), true, 0, _minimum, _maximum);

    /* Main panel (fields) */
    layout = new GridBagLayout();
    c = new GridBagConstraints();
    fieldsPanel.setLayout(layout);
    fieldsPanel.setBorder(stdHalfBorder);
    // One constraints object serves every cell; GridBagLayout.setConstraints stores a copy, so
    // later changes to c leave already placed components alone.
    c.weighty = 1.0;
    c.weightx = 1.0;
    c.insets = stdInsets;

    // Minimum
    label = new JLabel(Resources.get(DIALOG_MINIMUM_STR) + ":");
    // Each row is a right-aligned label of width 1 then a field with REMAINDER that ends the row;
    // gridwidth and anchor are reset per cell because c keeps the previous cell's values.
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(label, c);
    fieldsPanel.add(label);

    _minimum.setToolTipText(Resources.get(DIALOG_MINIMUM_TIP));
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    layout.setConstraints(_minimum, c);
    fieldsPanel.add(_minimum);

    // Maximum
    label = new JLabel(Resources.get(DIALOG_MAXIMUM_STR) + ":");
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(label, c);
    fieldsPanel.add(label);

    _maximum.setToolTipText(Resources.get(DIALOG_MAXIMUM_TIP));
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    layout.setConstraints(_maximum, c);
    fieldsPanel.add(_maximum);

    // State
    label = new JLabel(Resources.get(DIALOG_STATE_STR) + ":");
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.EAST;
    layout.setConstraints(label, c);
    fieldsPanel.add(label);

    _state.setToolTipText(Resources.get(DIALOG_STATE_TIP));
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    layout.setConstraints(_state, c);
    fieldsPanel.add(_state);

    /* Vertical box: image above fields */
    res.setLayout(new BoxLayout(res, BoxLayout.Y_AXIS));
    res.add(panel);
    res.add(Box.createVerticalStrut(6));
    res.add(fieldsPanel);

    /* Assemble */
    bigPanel.add(res);
    _createDialog(_graph, Resources.get(DIALOG_TITLE), bigPanel, Resources.get(DIALOG_MESSAGE), 5);

    _update();
  }

  //--------------------------------------------------------------------------
  /**
   * Applies the dialog values to the selected multi states, or groups the
   * selection into a new multi state if none is selected.
   */
  protected void _apply() {
    double      minimum, maximum, state;

    // A NaN from any field ends the apply with nothing changed; fields are read in order, so an
    // invalid minimum stops before the others are read.
    if (Double.isNaN(minimum = _minimum.getValue()))
      return;
    if (Double.isNaN(maximum = _maximum.getValue()))
      return;
    if (Double.isNaN(state = _state.getValue()))
      return;
    int         min, max, sta;
    // The casts truncate toward zero, so 2.7 and -1.5 become 2 and -1.
    min = (int) minimum;
    max = (int) maximum;
    sta = (int) state;

    // Every multi state among the unlocked selected objects gets the same three values, and
    // finding at least one makes this an edit, so no new multi state is made.
    LxComponent[] sel = _graph.getUnlockedSelectedObjects();
    boolean             foundMulti = false;
    for (int i = 0; i < sel.length; i++) {
      if (sel[i] instanceof LxAbstractMultiState) {
        foundMulti = true;
        ((LxAbstractMultiState) sel[i]).setAll(min, max, sta);
      }
    }
    if (foundMulti)
      return;

    // One part check per state number: min 0 and max 2 register parts 0, 1 and 2, while min above
    // max registers none; a false checkParts stops the creation.
    for (int i = min; i <= max; i++)
      addPartCheck("" + i, 0);
    if (!checkParts())
      return;

    LxMultiState         s = new LxMultiState(min, max, sta);
    
    // The new multi state takes in every selected object, joins the graph and is then selected.
    for (int i = 0; i < sel.length; i++)
      s.add(sel[i]);
    _graph.add(s);
    s.setSelected(true);
  }

  //--------------------------------------------------------------------------
  /**
   * Fills the fields from the first selected multi state, if any.
   */
  protected void _update() {
    // Only the first multi state in the unlocked selection is used; with none, the fields keep
    // their current values.
    int                 i = 0;
    LxComponent[] sel = (LxComponent[])_graph.getUnlockedSelectedObjects();
    while (i < sel.length && !(sel[i] instanceof LxAbstractMultiState))
      i++;
    if (i == sel.length)
      return;
    LxAbstractMultiState s = (LxAbstractMultiState) sel[i];

    _minimum.setValue(s.getMinimum());
    _maximum.setValue(s.getMaximum());
    _state.setValue(s.getState());
  }

}
