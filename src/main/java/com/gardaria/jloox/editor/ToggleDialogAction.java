/*
 * Dialog action that either sets the state of the selected toggles or wraps the selected objects
 * in a new toggle dyno, with the state picked by an On/Off radio choice. processAction builds the
 * dialog the first time, with a painted illustration of on and off toggles and the two radio
 * buttons, and afterwards only shows it again. _update presets the radio choice from the majority
 * state of the selected toggles, and _apply uses the choice held in _is_on. Both read only
 * unlocked selected objects from the graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxToggle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;

/* package */ final class ToggleDialogAction extends AbstractStateAction
    implements Constants
{
    /**
     * The action name also prefixes the resource keys below, which supply the dialog's title,
     * message, and the labels and tooltips of the two radio buttons.
     */
    private static final String ACTION        = "create-toggle-dialog";
    private static final String DIALOG_TITLE  = ACTION + "Title";
    private static final String DIALOG_MESSAGE= ACTION + "Message";
    private static final String DIALOG_ON_STR = ACTION + "OnLabel";
    private static final String DIALOG_ON_TIP = ACTION + "OnTooltip";
    private static final String DIALOG_OFF_STR= ACTION + "OffLabel";
    private static final String DIALOG_OFF_TIP= ACTION + "OffTooltip";

    /**
     * Chosen state for the toggles; set by the On button's change listener and by _update, and
     * read by _apply.
     */
    private boolean            _is_on        = true;
    private JRadioButton       _onButton     = null;
    private JRadioButton       _offButton    = null;

    /////////////////
    // CONSTRUCTOR //
    /////////////////

    public ToggleDialogAction(LxAbstractGraph graph)
    {
        super(graph, ACTION,
              "com/gardaria/jloox/editor/images/toggle.gif");

        // Assigns the inherited _graph field as well, so the methods below can read the selection.
        _graph = graph;
    }

    ////////////////////////
    // INTERFACE ACTION   //
    ////////////////////////

    public void processAction(ActionEvent e) {

        // The dialog is built once; later calls show it again, focus its button and refresh the
        // radio choice from the current selection.
        if (_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            _update();
            return;
        }

        // Dialog Message Panel which is the primary panel of the dialog.
        JPanel dialog = _getPanel();

        // Style panel which shows what sensitive regions will appear by default
        // with this dyno.
        JPanel spanel = new JPanel();

        // Options panel which supplies the parameters for the dyno.
        JPanel opanel = new JPanel();

        JPanel rbpanel = new JPanel(); // JRadioButton panel. 
        JPanel topPanel = new JPanel();
        JComponent comp = new JComponent() {
                // Shape points: points 0 to 5 outline the filled body and point 6 is the start of
                // three lines to points 7, 8 and 9; y values are multiplied by the scale, so -1
                // draws the shape mirrored upward from y.
                private final int [] toggleX =
                { 0, 12, 20, 20, 16, 0, 12, 0, 12, 20 };
                private final int [] toggleY =
                { 0,  0, 16, 20, 20, 4,  4, 4,  0, 20 };

                public void drawToggle(Graphics g, int x, int y, int scale)
                {
                    final Polygon p = new Polygon();

                    // Adds only the first six points to the filled outline.
                    for (int i = 0 ; i < 6 ; ++i) {
                        p.addPoint(toggleX[i] + x, toggleY[i] * scale + y);
                    }

                    g.setColor(Color.lightGray);
                    g.fillPolygon(p);
                    g.setColor(Color.black);
                    g.drawPolygon(p);
                    
                    // Draws three lines from point 6 to points 7, 8 and 9.
                    for (int i = 7 ; i < 10 ; ++i) {
                        g.drawLine(toggleX[6] + x, toggleY[6] * scale + y,
                                   toggleX[i] + x, toggleY[i] * scale + y);
                    }
                }
            
                // Paints at fixed coordinates sized to the 196 by 112 preferred size set below,
                // with no scaling to the component's actual size.
                public void paint(Graphics g)
                {
                    // Draw ON and OFF circles.
                    g.setColor(new Color(0x70D0));
                    g.fillOval(34, 47, 18, 18);
                    g.fillOval(158, 47, 18, 18);
                    g.setColor(Color.black);
                    g.drawOval(34, 47, 18, 18);
                    g.drawOval(158, 47, 18, 18);

                    // Top ON arrow.
                    g.drawLine(47, 28, 68, 28);
                    g.drawLine(47, 28, 52, 25);
                    g.drawLine(47, 28, 52, 31);
                    // Bottom ON arrow.
                    g.drawLine(47, 84, 68, 84);
                    g.drawLine(47, 84, 52, 81);
                    g.drawLine(47, 84, 52, 87);
                    // OFF arrow.
                    g.drawLine(141, 56, 66, 56);
                    g.drawLine(141, 56, 136, 53);
                    g.drawLine(141, 56, 136, 59);

                    // Write strings.
                    final Font f = new Font("courier", Font.PLAIN, 12);

                    g.setFont(f);
                    g.drawString("ON", 74, 32);
                    g.drawString("OFF", 74, 88);

                    // Draw the toggles.
                    drawToggle(g, 24, 20, 1);
                    // A scale of -1 flips the toggle vertically, so each picture shows one toggle
                    // drawn each way.
                    drawToggle(g, 24, 92, -1);
                    drawToggle(g, 148, 36, 1);
                    drawToggle(g, 148, 76, -1);
                }
            };

        comp.setPreferredSize(new Dimension(196, 112));

        spanel.setLayout(new GridBagLayout());
        spanel.setBorder(AbstractDialogAction.stdBorder);
        spanel.add(comp);

        // Radio buttons for the initial state.
        final ButtonGroup bg = new ButtonGroup();

        rbpanel.setLayout(new BoxLayout(rbpanel,BoxLayout.X_AXIS));

        // The initial selection follows _is_on, which is true on first use.
        _onButton = new JRadioButton(Resources.get(DIALOG_ON_STR), _is_on);
        _onButton.setToolTipText(Resources.get(DIALOG_ON_TIP));
        // Only the On button has a listener; the ButtonGroup deselects On whenever Off is picked,
        // so this one listener tracks both choices.
        _onButton.addChangeListener(
                new javax.swing.event.ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            _is_on = ((JRadioButton)e.getSource()).isSelected();
                        }
                });
        bg.add(_onButton);
        rbpanel.add(Box.createHorizontalGlue());
        rbpanel.add(_onButton);
        rbpanel.add(Box.createHorizontalStrut(6));

        _offButton = new JRadioButton(Resources.get(DIALOG_OFF_STR), !_is_on);
        _offButton.setToolTipText(Resources.get(DIALOG_OFF_TIP));
        bg.add(_offButton);
        rbpanel.add(Box.createHorizontalGlue());
        rbpanel.add(_offButton);
        rbpanel.add(Box.createHorizontalGlue());

        opanel.setLayout(new BoxLayout(opanel, BoxLayout.Y_AXIS));
        opanel.setBorder(AbstractDialogAction.stdBorder);
        opanel.add(Box.createVerticalGlue());
        opanel.add(rbpanel);
        opanel.add(Box.createVerticalGlue());
        // Caps the height at the preferred height so the vertical BoxLayout does not stretch the
        // options panel.
        opanel.setMaximumSize(new Dimension(opanel.getMaximumSize().width,
                                            opanel.getPreferredSize().height));

        topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.Y_AXIS));
        topPanel.add(spanel);
        topPanel.add(Box.createVerticalStrut(6));
        topPanel.add(opanel);
        dialog.add(topPanel);           

        // Finishing touches.
        _createDialog(_graph,
                      Resources.get(DIALOG_TITLE),
                      dialog,
                      Resources.get(DIALOG_MESSAGE),
                      5);

        // Enable the current options for the current graph window.
        _update();
    }

    ///////////////
    // IMPLEMENT //
    ///////////////

    protected void _apply() {
        // Locked objects are left out of both the state change and the new dyno.
        LxComponent objects[] = _graph.getUnlockedSelectedObjects();
        boolean converted_state = false;

        for (int i = 0 ; i < objects.length ; ++i) {
            // If any selected object is already a toggle, every such toggle gets the chosen state
            // and no new dyno is created.
            if (objects[i] instanceof LxAbstractToggle) {
                converted_state = true;
                ((LxAbstractToggle)objects[i]).setState(_is_on);
            }
        }

        if (converted_state != false) {
            return;
        }
        
        // Registers two part checks with the base class; if checkParts then reports false, nothing
        // is created.
        addPartCheck(7, 0);
        addPartCheck(8, 0);
        if (checkParts() == false) {
            return;
        }

        // The new toggle takes every unlocked selected object in selection order, then is added to
        // the graph and selected.
        final LxToggle dyno = new LxToggle(_is_on); // Create the dyno.

        for (int i = 0 ; i < objects.length ; ++i) {
            dyno.add(objects[i]);
        }

        _graph.add(dyno); // Add the dyno.
        dyno.setSelected(true);
    }

    protected void _update() {
        int total = 0;
        int sum = 0;
        final LxComponent toggle[] =
            (LxComponent []) _graph.getUnlockedSelectedObjects();

        for (int i = 0 ; i < toggle.length ; ++i) {
            if (toggle[i] instanceof LxAbstractToggle) {
                ++total;
                // A toggle counts as on when its percent value is above one half.
                if (((LxAbstractToggle)toggle[i]).toPercent() > 0.5) {
                    ++sum;
                }
            }
        }

        if (total > 0) {
            // At least half on picks On, ties included: two of four gives 4 >= 4, so On; one of
            // three gives 2 >= 3, so Off. With no toggles selected the previous choice is kept.
            _is_on = (sum << 1) >= total;
            if (_is_on) {
                _onButton.setSelected(true);
            } else {
                _offButton.setSelected(true);
            }
        }
    }
};
