/*
 * Provides a dialog that sets a clip component on the unlocked selected objects of a graph, the
 * clip being picked with the mouse in the graph's first view. The grab button hides and deselects
 * the current selection, shows a crosshair and waits for a mouse press on a component. The press
 * stores it in _clip, and Escape ends the grab without one. _grabCleanUp undoes every temporary
 * change of a grab and runs after a pick, on Escape and when the dialog closes. _apply sets the
 * chosen clip on the selection, and a container listener clears _clip if that component is removed
 * from the graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;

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
import javax.swing.Timer;

final class ClipAction extends AbstractDialogAction implements Constants {
    private static final String ACTION = "clip-dialog";
    private static final String DIALOG_TITLE = "clip-dialogTitle";
    private static final String DIALOG_ERROR_TITLE = "clip-dialogErrorTitle";

    /**
     * Resource keys for the error and label texts, looked up through Resources when shown.
     */
    private static final String NO_CLIP_POSSIBLE_ERR = "clip-dialogNoClipPossibleError";
    private static final String UNKNOWN_CLIP_STR = "clip-dialogUnknownClipLabel";
    private static final String TRAJ_STR = "clip-dialogClipLabel";
    private static final String GRAB_CLIP_STR = "clip-dialogGrabClipLabel";
    private static final String NO_CLIP_ERR = "clip-dialogNoClipError";
    private static final String TRAJ_IN_SELECTION_ERR = "clip-dialogClipInSelectionError";
    /**
     * Typed character 27, the ASCII escape, used to end a grab.
     */
    private static final KeyStroke ESC_KEY =
        KeyStroke.getKeyStroke((char)27);

    public ClipAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, IMAGE_PATH + "clip.gif", false);
        _graph = graph;
        // Grabbing works only in view 0 of the graph.
        _view = graph.getView(0);
    }

    // ************************** INSTANCE VARIABLES **************************
    LxAbstractView _view = null;
    /**
     * The spaces around the placeholder widen the label's initial preferred size.
     */
    JLabel _grab_label = new JLabel("                " + Resources.get(UNKNOWN_CLIP_STR) +
                                    "                ");
    /**
     * Holds the objects hidden during a grab; null when no grab is in progress.
     */
    private LxComponent[] _hidden = null;
    /**
     * Holds the chosen clip, or null before a pick or after it was removed from the graph.
     */
    LxComponent _clip = null;
    /**
     * Holds the view's cursor from before the grab; while non-null, the grab button does nothing.
     */
    private Cursor _cursor = null;
    /**
     * Holds the Escape action the view had before the grab, restored by _grabCleanUp.
     */
    private ActionListener _old_action = null;

    private MouseListener _lstnr = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                LxComponent lxobj = _view.getLxComponentAt(e.getX(), e.getY());
                // A press on empty space keeps the grab going.
                if(lxobj != null) {
                    _grab_label.setText(lxobj.toString());
                    // remember clip
                    _clip = lxobj;
                    // Deselects the clip so it is not part of the selection that _apply later
                    // uses.
                    _clip.setSelected(false);
                    // restore cursor and re-enable stuff
                    _grabCleanUp();
                    // Brings the dialog back after cleanup has restored the graph.
                    _dialog.toFront();
                }
            }
        };

    /**
     * Creates the clip dialog box, or shows it again if it already exists.
     */
    public void processAction(ActionEvent e) {
        // Showing again does not reset the clip chosen earlier.
        if(_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            return;
        }

        // create component
        JPanel ctrlPnl = new JPanel();
        JPanel grabPnl = new JPanel();
        JLabel grabTextLabel = new JLabel(Resources.get(TRAJ_STR) + ":");
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        AbstractButton grabBtn = new JButton(Resources.get(ClipAction.GRAB_CLIP_STR));

        //
        // tracking the removal of current clip
        //
        _graph.addContainerListener(new LxContainerAdapter() {
                // Registered once, since later calls return before reaching this code.
                public void componentRemoved(LxContainerEvent ce) {
                    if(ce.getComponent() == _clip) {
                        _clip = null;
                        _grab_label.setText("                " +
                                            Resources.get(UNKNOWN_CLIP_STR) +
                                            "                ");
                    }

                }
            });

        //
        // DETAILS for the GRAB clip UI
        //
        grabBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // avoid multiple setting of mouse listener
                    if(_cursor != null)
                        return;

                    // With every component selected, all would be hidden and nothing would be left
                    // to pick as the clip.
                    LxComponent[] selected = (LxComponent[])_graph.getUnlockedSelectedObjects();
                    if(selected.length == _graph.getComponentCount()) {
                        String s = Resources.get(NO_CLIP_POSSIBLE_ERR);
                        String title = Resources.get(DIALOG_ERROR_TITLE);
                        DialogFrame.showConfirmDialog(_dialog.getDialog(), s, title,
                                                      JOptionPane.DEFAULT_OPTION,
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // The same array is kept so cleanup can show and reselect exactly these
                    // objects.
                    _hidden = selected;

                    // move window to foreground
                    Util.getFrame(_graph).toFront();
                    // bring graph view to foreground
                    _view.requestFocus();

                    // remember the cursor and show a crosshair
                    _cursor = _view.getCursor();
                    // The original cursor is saved first so the timer in _grabCleanUp can put it
                    // back.
                    _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

                    // escape to terminate
                    ActionListener act = new ActionListener() {
                            public void actionPerformed(ActionEvent aev) {
                                _grabCleanUp();
                                _dialog.show();
                                _dialog.requestFocus();
                            }
                        };
                    // The previous Escape action is stored here; _grabCleanUp restores it.
                    _old_action = _view.getActionForKeyStroke(ESC_KEY);
                    // WHEN_IN_FOCUSED_WINDOW makes Escape work wherever focus is inside the
                    // graph's window.
                    _view.registerKeyboardAction(act, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);

                    // hide and deselect the selected objects while grabbing
                    LxComponent lxobj;
                    // Hidden, deselected objects stay out of the pick and out of the selection
                    // until cleanup.
                    for(int i = 0; i < selected.length; i++) {
                        lxobj = (LxComponent)(selected[i]);
                        lxobj.setVisible(false);
                        lxobj.setSelected(false);
                    }
                    // The mouse listener is added last, after all state it relies on is set.
                    _view.addMouseListener(_lstnr);
                }
            });


        // The text label and clip label share a row; the button takes its own row below.
        grabPnl.setLayout(gridbag);
        grabPnl.setBorder(stdBorder);

        c.gridwidth = 1;
        gridbag.setConstraints(grabTextLabel, c);
        grabPnl.add(grabTextLabel);
        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_grab_label, c);
        grabPnl.add(_grab_label);
        gridbag.setConstraints(grabBtn, c);
        grabPnl.add(grabBtn);

        // add panels
        ctrlPnl.setLayout(new BoxLayout(ctrlPnl, BoxLayout.Y_AXIS));
        // Puts a 6-pixel gap above the grab panel.
        ctrlPnl.add(Box.createVerticalStrut(6));
        ctrlPnl.add(grabPnl);

        //
        // CREATE AND SHOW THE CLIP DIALOG
        //
        _createDialog(_graph, Resources.get(DIALOG_TITLE), ctrlPnl, null, 1);
    }

    //
    // HELPER METHODS
    //
    /**
     * Implements hook to handle clicking on Apply.
     */
    protected void _apply() {
        // Applying without a clip shows an error and changes nothing.
        if(_clip == null) {
            String s = Resources.get(NO_CLIP_ERR);
            String title = Resources.get(DIALOG_ERROR_TITLE);
            DialogFrame.showConfirmDialog(_dialog.getDialog(), s, title,
                                          JOptionPane.DEFAULT_OPTION,
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // clip the selected objects, unless the clip itself is selected
        LxComponent[] selected = _graph.getUnlockedSelectedObjects();
        // The whole selection is checked before any object changes, so an error leaves every
        // object as it was.
        for(int i = 0; i < selected.length; i++) {
            if(_clip == selected[i]) {
                String s = Resources.get(TRAJ_IN_SELECTION_ERR);
                String title = Resources.get(DIALOG_ERROR_TITLE);
                DialogFrame.showConfirmDialog(_dialog.getDialog(), s, title,
                                              JOptionPane.DEFAULT_OPTION,
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The same clip is set on every unlocked selected object.
        for(int i = 0; i < selected.length; i++) {
            selected[i].setClipComponent(_clip);
        }
    }

    /**
     * Implements hook to handle canceling of the dialog box.
     */
    protected void _close() {
        // Closing the dialog during a grab restores the view and the hidden objects.
        _grabCleanUp();
    }

    /**
     * Removes temporary entities added for grabbing
     */
    final void _grabCleanUp() {
        // Returns right away when no grab is in progress (_cursor stays set until the cursor is
        // restored, _hidden is cleared at once), so closing the dialog without a grab is harmless.
        if(_cursor == null || _hidden == null)
            return;
        _view.removeMouseListener(_lstnr);
        _view.unregisterKeyboardAction(ESC_KEY);
        if(_old_action != null)
            _view.registerKeyboardAction(_old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The cursor is restored after 500 ms and _cursor is cleared only then, so the grab button
        // is ignored for that half second.
        Timer t = new Timer(500, new ActionListener() {
                public void actionPerformed(ActionEvent aev) {
                    _view.setCursor(_cursor);
                    _cursor = null;
                }
            });
        t.setRepeats(false);
        t.start();

        // bring back objects previously hidden
        for(int idxC = 0; idxC < _hidden.length; idxC++) {
            // Hidden objects are shown and reselected, which brings back the selection from before
            // the grab.
            LxComponent lxobj = (LxComponent)_hidden[idxC];
            lxobj.setVisible(true);
            lxobj.setSelected(true);
        }
        // remove list
        _hidden = null;
    }
    
}
