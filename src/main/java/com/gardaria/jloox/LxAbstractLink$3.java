/*
 * Copies every control of the label dialog onto the label of the link reached through
 * `outer.owner.owner`, then calls updateLabel once. Radio buttons become short codes for position
 * and alignment. Text fields are parsed into offsets and a segment index, and checkboxes become
 * orientation, fit, visibility and readability flags. A field that fails to parse shows a message
 * and leaves that one property unchanged while the rest are still applied.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class LxAbstractLink$3 implements ActionListener {
    /**
     * Three mutually independent radio groups are held here: position (three buttons), vertical
     * alignment (top, center, bottom) and horizontal alignment (left, center, right).
     */
    private final JRadioButton rbPosition1;
    private final JRadioButton rbPosition2;
    private final JRadioButton rbPosition3;
    private final JRadioButton rbTop;
    private final JRadioButton rbCenter;
    private final JRadioButton rbBottom;
    private final JRadioButton rbLeft;
    private final JRadioButton rbCenterH;
    private final JRadioButton rbRight;
    private final JTextField tfOffsetY;
    private final JTextField tfOffsetX;
    private final JTextField tfText;
    private final JTextField tfSegment;
    private final JCheckBox cbOrientation;
    private final JCheckBox cbFit;
    private final JCheckBox cbVisible;
    private final JCheckBox cbReadable;
    /**
     * Only `outer.owner.owner` is used, and every setter below goes to it.
     */
    private final LxAbstractLink$1 outer;

    LxAbstractLink$3(LxAbstractLink$1 outer, JRadioButton rbPosition1, JRadioButton rbPosition2, JRadioButton rbPosition3, JRadioButton rbTop, JRadioButton rbCenter, JRadioButton rbBottom, JRadioButton rbLeft, JRadioButton rbCenterH, JRadioButton rbRight, JTextField tfOffsetY, JTextField tfOffsetX, JTextField tfText, JTextField tfSegment, JCheckBox cbOrientation, JCheckBox cbFit, JCheckBox cbVisible, JCheckBox cbReadable) {
        this.outer = outer;
        this.rbPosition1 = rbPosition1;
        this.rbPosition2 = rbPosition2;
        this.rbPosition3 = rbPosition3;
        this.rbTop = rbTop;
        this.rbCenter = rbCenter;
        this.rbBottom = rbBottom;
        this.rbLeft = rbLeft;
        this.rbCenterH = rbCenterH;
        this.rbRight = rbRight;
        this.tfOffsetY = tfOffsetY;
        this.tfOffsetX = tfOffsetX;
        this.tfText = tfText;
        this.tfSegment = tfSegment;
        this.cbOrientation = cbOrientation;
        this.cbFit = cbFit;
        this.cbVisible = cbVisible;
        this.cbReadable = cbReadable;
    }

    public void actionPerformed(ActionEvent event) {
        // Position buttons map in order to codes 0, 1 and 2. Each button is tested on its own, so
        // if more than one were selected the last one tested would win.
        if(this.rbPosition1.isSelected()) {
            this.outer.owner.owner.setLabelPosition((short)0);
        }

        if(this.rbPosition2.isSelected()) {
            this.outer.owner.owner.setLabelPosition((short)1);
        }

        if(this.rbPosition3.isSelected()) {
            this.outer.owner.owner.setLabelPosition((short)2);
        }

        // Vertical codes run opposite to the button order: top is 2, center is 1 and bottom is 0.
        if(this.rbTop.isSelected()) {
            this.outer.owner.owner.setLabelVAlign((short)2);
        }

        if(this.rbCenter.isSelected()) {
            this.outer.owner.owner.setLabelVAlign((short)1);
        }

        if(this.rbBottom.isSelected()) {
            this.outer.owner.owner.setLabelVAlign((short)0);
        }

        // Horizontal codes follow the button order: left is 0, center is 1 and right is 2.
        if(this.rbLeft.isSelected()) {
            this.outer.owner.owner.setLabelHAlign((short)0);
        }

        if(this.rbCenterH.isSelected()) {
            this.outer.owner.owner.setLabelHAlign((short)1);
        }

        if(this.rbRight.isSelected()) {
            this.outer.owner.owner.setLabelHAlign((short)2);
        }

        // Each number gets its own try block so one bad entry does not block the others; for
        // example "abc" in the Y field shows the Y error while X, text and segment still apply.
        try {
            double offsetY = Double.parseDouble(this.tfOffsetY.getText());
            this.outer.owner.owner.setLabelOffsetY(offsetY);
        } catch (NumberFormatException e) {
            // The message is centred on the graph's view at index 0, and the text comes from
            // Resources with an English fallback.
            JOptionPane.showMessageDialog(this.outer.owner.owner.getGraph().getView(0), Resources.get("label-dialogErrorOffsetYNANLabel", "The vertical offset you have entered is not a correct number"));
        }

        try {
            double offsetX = Double.parseDouble(this.tfOffsetX.getText());
            this.outer.owner.owner.setLabelOffsetX(offsetX);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this.outer.owner.owner.getGraph().getView(0), Resources.get("label-dialogErrorOffsetXNANLabel", "The horizontal offset you have entered is not a correct number"));
        }

        // The label text is stored as typed, with no parsing, so it cannot fail.
        this.outer.owner.owner.setLabel(this.tfText.getText());

        try {
            // The segment index must be an integer: input such as "1.5" throws
            // NumberFormatException and shows the segment error.
            int segment = Integer.parseInt(this.tfSegment.getText());
            this.outer.owner.owner.setLabelSegment(segment);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this.outer.owner.owner.getGraph().getView(0), Resources.get("label-dialogErrorSegmentNANLabel", "The segment index you have entered is not a correct number"));
        }

        // The checkbox becomes orientation code 1 when checked and 0 otherwise.
        if(this.cbOrientation.isSelected()) {
            this.outer.owner.owner.setLabelOrientation((short)1);
        } else {
            this.outer.owner.owner.setLabelOrientation((short)0);
        }

        this.outer.owner.owner.setLabelFitToLink(this.cbFit.isSelected());
        this.outer.owner.owner.setLabelVisible(this.cbVisible.isSelected());
        this.outer.owner.owner.setLabelAlwaysReadable(this.cbReadable.isSelected());
        // Called after all setters, so the label is rebuilt once from the complete new settings.
        this.outer.owner.owner.updateLabel();
    }
}
