package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxElement;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/** Action that displays a Dialog Window that let's you select a new style for
  * certain objects.
  *
  */
final class ShareStyleAction extends AbstractDialogAction implements Constants
{
    //  Localized Resource Names
    //
    private static final String ACTION               = "share-style-dialog";
    private static final String DIALOG_TITLE          = "share-style-dialogTitle";
    private static final String DIALOG_ERROR_TITLE    = "share-style-dialogErrorTitle";
    private static final String NO_STYLE_POSSIBLE_ERR = "share-style-dialogNoStylePossibleError";
    private static final String UNKNOWN_STYLE_STR     = "share-style-dialogUnknownStyleLabel";
    private static final String TRAJ_STR              = "share-style-dialogStyleLabel";
    private static final String GRAB_STYLE_STR        = "share-style-dialogGrabStyleLabel";
    private static final String NO_STYLE_ERR          = "share-style-dialogNoStyleError";
    private static final String TRAJ_IN_SELECTION_ERR = "share-style-dialogStyleInSelectionError";

    /** Escape is used to cancel style grabbing mode.
      */
    private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke('\u001b');


    /** Var(s).
      */
    LxAbstractView  _view;
    JLabel          _grab_label;

    /** Objects that were hidden during style grabbing.
      */
    private LxComponent[] _hidden;

    /** Grabbed style.
      */
    LxElement _style;

    /** Stuff used to save previous states.
      */
    private Cursor         _cursor;
    private ActionListener _old_action;

    /** Listens to clicks on the View.
      */
    private MouseListener _lstnr;


    /** Constructor.
      */
    public ShareStyleAction(LxAbstractGraph graph)
    {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/share.gif", false);

        _view       = null;
        // The padding spaces give the label a wider starting size; a grabbed name replaces the
        // whole text, padding included.
        _grab_label = new JLabel("                " +
            Resources.get(UNKNOWN_STYLE_STR) + "                ");
        _hidden     = null;
        _style      = null;
        _cursor     = null;
        _old_action = null;
        _lstnr      =
            new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Only an LxElement carries a style; a click on empty space or on another kind
                    // of component leaves grab mode running.
                    LxComponent component = _view.getLxComponentAt(e.getX(), e.getY());

                    if (component != null && component instanceof LxElement)
                    {
                        _grab_label.setText(component.toString());
                        _style = (LxElement)component;
                        // The source is deselected before cleanup reselects the hidden objects, so
                        // it is not picked up as a target.
                        _style.setSelected(false);
                        _grabCleanUp();

                        _dialog.toFront();
                    }
                }
            };

        _graph     = graph;
        _view      = graph.getView(0);
    }


    /** Creates the dialog, or shows it again if it already exists.
      */
    public void processAction(ActionEvent e)
    {
        // The dialog is built once, and the listeners added below are registered only then; later
        // calls just show it again.
        if (_dialog != null)
        {
            _dialog.show();
            _focusButton.requestFocus();
            return;
        }

        JPanel        buttons = new JPanel();
        JPanel        trait   = new JPanel();
        JLabel        desc    = new JLabel(Resources.get(TRAJ_STR) + ":");

        GridBagLayout       gbl = new GridBagLayout();
        GridBagConstraints  gbc = new GridBagConstraints();

        AbstractButton pick_shape = new JButton(Resources.get(GRAB_STYLE_STR));

        //  Remove unwanted style on deletion of object that
        //  contains it.
        //
        _graph.addContainerListener(
            new LxContainerAdapter()
            {
                // If the element whose style was grabbed is removed from the graph, the reference
                // is dropped and the label goes back to the unknown text, so _apply reports that
                // no style is chosen.
                public void componentRemoved(LxContainerEvent e)
                {
                    if (e.getComponent() == _style)
                    {
                        _style = null;
                        _grab_label.setText("                " +
                            Resources.get(UNKNOWN_STYLE_STR) + "                ");
                    }
                }
            }
        );

        //  Switch View to style grabber mode.
        //
        pick_shape.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // A non-null _cursor means grab mode is already on, or its cursor restore
                    // timer is still pending; starting again would overwrite the saved cursor and
                    // hidden list.
                    if (_cursor != null)
                    {
                        return;
                    }

                    LxComponent[] hidden =
                        (LxComponent[])_graph.getUnlockedSelectedObjects();

                    // If every component is selected and unlocked, all of them would be hidden and
                    // nothing would be left to click on to take a style from.
                    if (hidden.length == _graph.getComponentCount())
                    {
                        String mess  = Resources.get(NO_STYLE_POSSIBLE_ERR);
                        String title = Resources.get(DIALOG_ERROR_TITLE);

                        DialogFrame.showConfirmDialog(_dialog.getDialog(),
                            mess, title, JOptionPane.DEFAULT_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    //  Remember the hidden items.
                    //
                    _hidden = hidden;

                    //  Put focus on graph.
                    //
                    Util.getFrame(_graph).toFront();
                    _view.requestFocus();

                    //  Show appropriate cursor.
                    //
                    _cursor = _view.getCursor();
                    _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

                    //  Register escape key to restore cusor and stuff.
                    //
                    ActionListener action =
                        new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                // Escape leaves grab mode without grabbing a style and brings the
                                // dialog back.
                                _grabCleanUp();

                                _dialog.show();
                                _dialog.requestFocus();
                            }
                        };
                    // The previous escape binding is stored before it is replaced.
                    _old_action = _view.getActionForKeyStroke(ESC_KEY);
                    _view.registerKeyboardAction(action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);

                    //  Hide selected objects.
                    //
                    for (int i = 0; i < hidden.length; i++)
                    {
                        hidden[i].setVisible(false);
                        hidden[i].setSelected(false);
                    }

                    //  Listen to mouse clicks.
                    //
                    _view.addMouseListener(_lstnr);
                }
            }
        );

        trait.setLayout(gbl);
        trait.setBorder(stdBorder);

        gbc.gridwidth = 1;

        gbl.setConstraints(desc, gbc);
        trait.add(desc);

        // REMAINDER makes the label end its row, so the grab button sits on a row of its own below
        // it.
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        gbl.setConstraints(_grab_label, gbc);
        trait.add(_grab_label);

        gbl.setConstraints(pick_shape, gbc);
        trait.add(pick_shape);

        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));

        buttons.add(Box.createVerticalStrut(6));
        buttons.add(trait);

        //  Create dialog using that information.
        //
        _createDialog(_graph,
                      Resources.get(DIALOG_TITLE),
                      buttons,
                      null,
                      SwingConstants.VERTICAL);
    }


    /** Applies a new style to the selected elements.
      */
    protected void _apply()
    {
        if (_style == null)
        {
            String mess  = Resources.get(NO_STYLE_ERR);
            String title = Resources.get(DIALOG_ERROR_TITLE);

            DialogFrame.showConfirmDialog(_dialog.getDialog(),
                mess, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!checkParts())
        {
            return;
        }

        //  For each selected object, set it's style according
        //  to what was selected earlier.
        //
        LxComponent[] objs = _graph.getUnlockedSelectedObjects();

        for (int i = 0; i < objs.length; i++)
        {
            // Giving the source element its own style is refused, and nothing is changed if it is
            // among the targets.
            if (_style == objs[i])
            {
                String mess  = Resources.get(TRAJ_IN_SELECTION_ERR);
                String title = Resources.get(DIALOG_ERROR_TITLE);

                DialogFrame.showConfirmDialog(_dialog.getDialog(),
                    mess, title, JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // One style object is read once and set on every target; every selected object is cast to
        // LxElement.
        LxAbstractStyle s = _style.getStyle();

        for (int i = 0; i < objs.length; i++)
        {
            ((LxElement)objs[i]).setStyle(s);
        }
    }


    /** Cleans up style grabbing when the dialog is closed.
      */
    protected void _close()
    {
        // Closing the dialog while grab mode is on still restores the view and the hidden objects.
        _grabCleanUp();
    }


    /** Clean up style grabbing.
      */
    final void _grabCleanUp()
    {
        // A null _cursor or _hidden means grab mode is not active, so this is also what makes
        // repeated calls from the mouse listener, the escape key and _close harmless.
        if (_cursor == null || _hidden == null)
        {
            return;
        }

        //  Cleanup and restore normal mode.
        //
        _view.removeMouseListener(_lstnr);
        _view.unregisterKeyboardAction(ESC_KEY);
        if (_old_action != null)
            _view.registerKeyboardAction(_old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);

        //  Create a timer to restore the previous cursor after 500ms.
        //
        Timer en_vie = new Timer(500,
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _view.setCursor(_cursor);
                    // Clearing _cursor only here, 500 ms after cleanup, keeps the grab button
                    // blocked until the old cursor is back.
                    _cursor = null;
                }
            });
        en_vie.setRepeats(false);
        en_vie.start();

        //  Restore hidden objects.
        //
        for (int i = 0; i < _hidden.length; i++)
        {
            LxComponent obj = _hidden[i];

            // Objects hidden when grab mode began are made visible and selected again, so the
            // selection is the same as before the grab.
            obj.setVisible(true);
            obj.setSelected(true);
        }
        _hidden = null;
    }
}
