/*
 * Shows a dialog with an angle slider that rotates the unlocked selection live as the slider
 * moves. The dialog is built on the first call to processAction and reused afterward, and each
 * reopen sets the slider back to zero. The slider listener turns each change into a rotation step
 * in radians and averages the rotation centers of the selected objects. It applies the step inside
 * one undo edit, first swapping vector shapes that cannot rotate for custom shapes and moving
 * their links across. recalcEnabled enables the action for one rotatable or vector object, or for
 * several objects of any kind.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxCustomShape;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxRotatable;
import com.gardaria.jloox.LxVectorial;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RotateDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled {
    private static final String ACTION = "rotate-dialog";
    private static final String DIALOG_TITLE = "rotate-dialogTitle";
    private static final String DIALOG_MESSAGE = "rotate-dialogMessage";
    private static final String ANGLE_STR = "rotate-dialogAngleLabel";
    /**
     * Set while the slider is put back to zero, so the listener tracks the new angle without
     * rotating anything.
     */
    private boolean _reseting = false;
    /**
     * Angle in radians already applied in this dialog session; the listener keeps it equal to the
     * slider value, so each change rotates only by the difference.
     */
    private double _rot_val = 0.0D;
    private JSlider _angle = null;

    public RotateDialogAction(LxAbstractGraph graph) {
        super("rotate-dialog", Constants.BLANK, Constants.BLANK, "com/gardaria/jloox/editor/images/rotate.gif", false);
        this._graph = graph;
    }

    public void processAction(ActionEvent event) {
        // Later calls reuse the dialog; the reset flag is set around _reset so the zero value
        // lands in _rot_val while the objects keep their current rotation.
        if (this._dialog != null) {
            this._dialog.show();
            this._focusButton.requestFocus();
            this._reseting = true;
            _reset();
            this._reseting = false;
            return;
        }
        final String labelPrefix = Resources.get(ANGLE_STR) + " ";
        final JLabel angleLabel = new JLabel(labelPrefix + "0");
        // Horizontal slider (orientation 0) running from -180 to 180 degrees and starting at 0.
        this._angle = new JSlider(0, -180, 180, 0);
        this._angle.setPaintTicks(true);
        this._angle.setMajorTickSpacing(90);
        this._angle.setMinorTickSpacing(45);
        this._angle.setPaintLabels(true);
        this._angle.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                angleLabel.setText(labelPrefix + RotateDialogAction.this._angle.getValue());
                // The step is incremental: moving from 0 to 90 gives delta pi/2, then moving from
                // 90 to 45 gives pi/4 - pi/2 = -pi/4.
                double delta = Math.PI * RotateDialogAction.this._angle.getValue() / 180.0D - RotateDialogAction.this
                        ._rot_val;
                // _rot_val is advanced before either early return, so it always matches the slider
                // even when no rotation follows.
                RotateDialogAction.this._rot_val += delta;
                if (RotateDialogAction.this._reseting) {
                    return;
                }
                if (delta == 0.0D) {
                    return;
                }
                LxComponent[] selected = RotateDialogAction.this._graph.getUnlockedSelectedObjects();
                int rotateCount = 0;
                double centerX = 0.0D;
                double centerY = 0.0D;
                int count = 0;
                // Averages the rotation center of rotatable objects and the plain center of the
                // others; centers (0,0) and (10,20) give (5,10). rotateCount counts the non-null
                // entries.
                for (int k = 0; k < selected.length; k++) {
                    LxComponent component = selected[k];
                    if (component == null) {
                        continue;
                    }
                    rotateCount++;
                    if ((component instanceof LxRotatable)) {
                        Point2D rotationCenter = ((LxRotatable) component).getRotationCenter();
                        centerX += rotationCenter.getX();
                        centerY += rotationCenter.getY();
                        count++;
                    } else {
                        centerX += component.getCenterX();
                        centerY += component.getCenterY();
                        count++;
                    }
                }
                centerX /= count;
                centerY /= count;
                // With more than one object, components that cannot rotate themselves have their
                // centers moved around the shared center.
                int groupRotate = rotateCount > 1 ? 1 : 0;
                Point2D.Double center = new Point2D.Double(centerX, centerY);
                // All changes from one slider move form a single undo edit, which is closed after
                // the loop.
                RotateDialogAction.this._graph.startUndoEdit("rotate selection");
                for (int l = 0; l < selected.length; l++) {
                    LxComponent component = selected[l];
                    // Locked objects and links are not rotated here.
                    if ((component.isLocked()) || ((component instanceof LxAbstractLink))) {
                        continue;
                    }
                    // Vector shapes that cannot rotate are replaced by an equivalent custom shape
                    if ((component instanceof LxVectorial) && !(component instanceof LxRotatable)) {
                        LxVectorial vectorial = (LxVectorial) component;
                        LxComponent shape = new LxCustomShape(vectorial);
                        component = shape;
                        // Links attached to the old shape are collected before it is removed, and
                        // their ends on it are mapped to the handle with the same index on the new
                        // shape.
                        LxAbstractLink[] links = RotateDialogAction.this._getLinks(vectorial);
                        LxHandle[] handles1 = null;
                        LxHandle[] handles2 = null;
                        if (links != null) {
                            handles1 = new LxHandle[links.length];
                            handles2 = new LxHandle[links.length];
                            for (int i2 = 0; i2 < links.length; i2++) {
                                handles1[i2] = links[i2].getHandle1();
                                handles2[i2] = links[i2].getHandle2();
                                if (handles1[i2].getComponent() == vectorial) {
                                    handles1[i2] = component.getHandle(handles1[i2].getComponent().getHandleIndex(handles1[i2]));
                                } else if (handles2[i2].getComponent() == vectorial) {
                                    handles2[i2] = component.getHandle(handles2[i2].getComponent().getHandleIndex(handles2[i2]));
                                }
                            }
                        }
                        // The new shape takes the old one's place in the component order and stays
                        // selected; the links are then pointed at its handles.
                        int index = RotateDialogAction.this._graph.getComponentIndex(vectorial);
                        RotateDialogAction.this._graph.remove(vectorial);
                        RotateDialogAction.this._graph.add(shape, index);
                        shape.setSelected(true);
                        if (links != null) {
                            for (int i2 = 0; i2 < links.length; i2++) {
                                links[i2].setHandles(handles1[i2], handles2[i2]);
                            }
                        }
                    }
                    // After a swap, component refers to the new custom shape. Rotatable objects
                    // turn about the averaged center; the others are only moved, and only in a
                    // group rotation.
                    if ((component instanceof LxRotatable)) {
                        ((LxRotatable) component).rotate(delta, centerX, centerY);
                    }
                    else if (groupRotate != 0) {
                        component.rotateCenter(delta, center);
                    }
                }
                RotateDialogAction.this._graph.finishUndoEdit();
            }
        });
        JPanel mainPanel = new JPanel();
        JPanel anglePanel = new JPanel();
        anglePanel.setLayout(new BorderLayout());
        anglePanel.add(angleLabel, "North");
        anglePanel.add(this._angle, "Center");
        // Caps the panel height at its preferred height, so in the Y-axis BoxLayout (axis 1) the
        // vertical glue, not the slider, takes any extra space.
        anglePanel.setMaximumSize(new Dimension(anglePanel.getMaximumSize().width, anglePanel.getPreferredSize().height));
        mainPanel.setLayout(new BoxLayout(mainPanel, 1));
        mainPanel.setBorder(AbstractDialogAction.stdBorder);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(anglePanel);
        mainPanel.add(Box.createVerticalGlue());
        _createDialog(this._graph, Resources.get("rotate-dialogTitle"), mainPanel, Resources.get("rotate-dialogMessage"), 8);
    }

    /**
     * Setting the value fires the slider listener only if the value changes; callers set _reseting
     * first so that no rotation is applied.
     */
    protected void _reset() {
        this._angle.setValue(0);
    }

    /**
     * Scans every graph component for links with either end on the given component, and returns
     * null rather than an empty array when there are none, which the caller checks.
     */
    private LxAbstractLink[] _getLinks(LxComponent component) {
        int count = this._graph.getComponentCount();
        Vector links = null;
        for (int j = 0; j < count; j++) {
            LxComponent candidate = this._graph.getComponent(j);
            if ((candidate instanceof LxAbstractLink)) {
                LxAbstractLink link = (LxAbstractLink) candidate;
                if ((link.getHandle1().getComponent() == component) || (
                        (link.getHandle2()).getComponent() == component)) {
                    if (links == null) {
                        links = new Vector();
                    }
                    links.add(link);
                }
            }
        }
        if (links == null) {
            return null;
        }
        return ((LxAbstractLink[]) links.toArray(new LxAbstractLink[links.size()]));
    }

    /**
     * One unlocked selected object enables the action only if it is rotatable or vectorial;
     * several enable it whatever their kinds; none disables it.
     */
    public void recalcEnabled(LxComponent component) {
        int count = this._graph.getUnlockedSelectedObjectCount();
        if (count == 1) {
            LxComponent selected = this._graph.getUnlockedSelectedObjects()[0];
            setEnabled(((selected instanceof LxRotatable)) || ((selected instanceof LxVectorial)));
        } else {
            setEnabled(count > 1);
        }
    }
}
