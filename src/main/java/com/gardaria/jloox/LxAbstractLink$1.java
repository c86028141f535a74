/*
 * Builds the label settings dialog for a link and shows it. The run method creates the controls
 * and places them in four titled sections plus a command row, stacked in one GridBagLayout column.
 * It then attaches the LxAbstractLink$2 to $6 listeners, giving each the controls or dialog it
 * needs. Next it copies the current label properties, all read through owner.owner, into the
 * controls, and finally packs, centers and shows the dialog. Listeners are attached before the
 * controls are initialized, so the follow checkbox's change listener already sees the initial
 * setSelected call.
 */
package com.gardaria.jloox;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Builds and shows the dialog box with all controls for editing a link label properties.
 */
class LxAbstractLink$1 implements Runnable
{
	
    /**
     * Action whose owner field supplies the graph and every label property that run reads.
     */
    final LxAbstractLink.LabelSettingsAction owner;

    LxAbstractLink$1(LxAbstractLink.LabelSettingsAction action)
    {
        super();
        owner = action;
    }

    public void run()
    {
	String title = Resources.get ("label-dialogTitle", "Label settings");
	    
	// The dialog's parent is always view 0 of the graph, whichever view the action came from.
	DialogFrame dlg = new DialogFrame (owner.owner.getGraph().getView(0), title, true);
	
	//Build the label controls
        final JLabel jlblHeadLeft = new JLabel (Resources.get ("label-dialogFrameLabelTextLabel", "Text"));
	// Starts empty and keeps that text when the link has no label; otherwise run fills it from
	// getLabel.
	final JTextField jtextText = new JTextField("");
	jtextText.setColumns(17);
	final JButton jlblFont = new JButton (Resources.get ("label-dialogFrameLabelFontLabel", "Font"));
	final JButton jlblColor = new JButton (Resources.get ("label-dialogFrameLabelColorLabel", "Color"));
  
	//Build the position controls    
        final JRadioButton jrbPoint1 = new JRadioButton (Resources.get ("label-dialogFramePositionPoint1Label", "Point1"));
        final JRadioButton jrbCenter = new JRadioButton (Resources.get ("label-dialogFramePositionCenterLabel", "Center"));
        final JRadioButton jrbPoint2 = new JRadioButton (Resources.get ("label-dialogFramePositionPoint2Label", "Point2"));
	// The group makes the three position buttons mutually exclusive; their order, 0, 1 and 2,
	// matches the getLabelPosition codes used at the end of run.
	final ButtonGroup positionGroup = new ButtonGroup();
	positionGroup.add(jrbPoint1);
	positionGroup.add(jrbCenter);
	positionGroup.add(jrbPoint2);
	final JLabel jlblSegment = new JLabel (Resources.get ("label-dialogFramePositionSegmentLabel", "Segment "));
	// The default "1" is replaced by getLabelSegment before the dialog is shown.
	final JTextField jtextSegment = new JTextField("1");
	jtextSegment.setColumns(5);
        final JCheckBox jcbVisible = new JCheckBox (Resources.get ("label-dialogFramePositionVisibleLabel", "Visible"));

	//Build the allignment controls
        final JLabel jlblVTopLeft = new JLabel (Resources.get ("label-dialogFrameAlignmentVerticalLabel", "Vertical"));
        final JLabel jlblVBottomLeft = new JLabel (Resources.get ("label-dialogFrameAlignmentHorizontalLabel", "Horizontal"));
        final JRadioButton jrbTop = new JRadioButton (Resources.get ("label-dialogFrameAlignmentTopLabel", "Top"));
        final JRadioButton jrbCenterV = new JRadioButton (Resources.get ("label-dialogFrameAlignmentCenterVLabel", "Center"));
        final JRadioButton jrbBottom = new JRadioButton (Resources.get ("label-dialogFrameAlignmentBottomLabel", "Bottom"));
	// Vertical choice; initialization maps Top to code 2 and Bottom to code 0, the reverse of the
	// on-screen order.
	final ButtonGroup yalignGroup = new ButtonGroup();
	yalignGroup.add(jrbTop);
	yalignGroup.add(jrbCenterV);
	yalignGroup.add(jrbBottom);
        final JRadioButton jrbLeft = new JRadioButton (Resources.get ("label-dialogFrameAlignmentLeftLabel", "Left"));
        final JRadioButton jrbCenterH = new JRadioButton (Resources.get ("label-dialogFrameAlignmentCenterHLabel", "Center"));
        final JRadioButton jrbRight = new JRadioButton (Resources.get ("label-dialogFrameAlignmentRightLabel", "Right"));
	// Holds the Left, Center and Right buttons, so only one horizontal alignment can be selected
	// at a time.
	final ButtonGroup yrotationGroup = new ButtonGroup();
	yrotationGroup.add(jrbLeft);
	yrotationGroup.add(jrbCenterH);
	yrotationGroup.add(jrbRight);
        final JLabel jlblOffset = new JLabel (Resources.get ("label-dialogFrameAlignmentOffsetLabel", "Offsets"));
	// Both offset fields start at "0" and are overwritten from the link before display.
	final JTextField jtextOffsetX = new JTextField ("0");
	jtextOffsetX.setColumns (5);
	final JTextField jtextOffsetY = new JTextField ("0");
	jtextOffsetY.setColumns (5);

	//Build the rotation policy controls
        final JCheckBox jcbFollow = new JCheckBox (Resources.get ("label-dialogFrameAdaptOrientationLabel", "Follow link"));
    	final JCheckBox jcbFit = new JCheckBox (Resources.get ("label-dialogFrameAdaptFitLabel", "Fit to link"));
    	final JCheckBox jcbReadable = new JCheckBox (Resources.get ("label-dialogFrameAdaptReadableLabel", "Readability"));
    
	final JButton jbtnOk = new JButton (Resources.get ("label-dialogCommandOkLabel", "Apply"));
	jbtnOk.setDefaultCapable(true);
        final JButton jbtnCancel = new JButton (Resources.get ("label-dialogCommandCancelLabel", "Cancel"));

	//Build the layout groups
    	final Container jpMain = new JPanel();
	// Five sections sit in column 0, rows 0 to 4, and every row has weight 2.0 and fills both
	// ways, so extra space on resize is shared equally among them.
	jpMain.setLayout(new GridBagLayout());
  	dlg.getContentPane().add(jpMain, java.awt.BorderLayout.CENTER);

    	final JPanel jpLabel = new JPanel();
    	jpLabel.setLayout (new GridBagLayout());
        TitledBorder tb = BorderFactory.createTitledBorder (Resources.get ("label-dialogFrameLabelTitleLabel", "Label"));
        tb.setBorder(BorderFactory.createEtchedBorder());
        jpLabel.setBorder(tb);
    	jpMain.add(jpLabel, new GridBagConstraints(0, 0, 1, 1, 2.0d, 2.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2, 2));
	jpLabel.add (jlblHeadLeft, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpLabel.add (jtextText, new GridBagConstraints (1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	final JPanel jpFont = new JPanel();
	jpFont.setLayout (new FlowLayout());
	jpFont.add (jlblFont);
	jpFont.add (jlblColor);
	// The Font and Color buttons share one FlowLayout row under the text field, spanning both grid
	// columns.
	jpLabel.add (jpFont, new GridBagConstraints (0, 1, 2, 2, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

	final JPanel jpPosition = new JPanel();
	jpPosition.setLayout (new GridBagLayout());
        tb = BorderFactory.createTitledBorder (Resources.get ("label-dialogFramePositionTitleLabel", "Position"));
        tb.setBorder(BorderFactory.createEtchedBorder());
        jpPosition.setBorder(tb);
    	jpMain.add(jpPosition, new GridBagConstraints(0, 1, 1, 1, 2.0d, 2.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2, 2));
	// The position buttons start at column 1, leaving column 0 of row 0 empty above the Segment
	// label.
	jpPosition.add (jrbPoint1, new GridBagConstraints (1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpPosition.add (jrbCenter, new GridBagConstraints (2, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpPosition.add (jrbPoint2, new GridBagConstraints (3, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpPosition.add (jlblSegment, new GridBagConstraints (0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpPosition.add (jtextSegment, new GridBagConstraints (1, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpPosition.add (jcbVisible, new GridBagConstraints (0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

	final JPanel jpAlignment = new JPanel();
	jpAlignment.setLayout (new GridBagLayout());
        tb = BorderFactory.createTitledBorder(Resources.get ("label-dialogFrameAlignmentTitleLabel", "Alignment"));
        tb.setBorder(BorderFactory.createEtchedBorder());
        jpAlignment.setBorder(tb);
    	jpMain.add(jpAlignment, new GridBagConstraints (0, 2, 1, 1, 2.0d, 2.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2, 2));
	// The alignment grid has two columns: the vertical header with Top, Center and Bottom in
	// column 0, and the horizontal header with Left, Center and Right in column 1.
	jpAlignment.add (jlblVTopLeft, new GridBagConstraints (0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jlblVBottomLeft, new GridBagConstraints (1, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jrbTop, new GridBagConstraints (0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jrbCenterV, new GridBagConstraints (0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jrbBottom, new GridBagConstraints (0, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jrbLeft, new GridBagConstraints (1, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jrbCenterH, new GridBagConstraints (1, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jrbRight, new GridBagConstraints (1, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jlblOffset, new GridBagConstraints (0, 4, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	// The Y offset sits in column 0 under the vertical choices, and the X offset in column 1 under
	// the horizontal ones.
	jpAlignment.add (jtextOffsetY, new GridBagConstraints (0, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpAlignment.add (jtextOffsetX, new GridBagConstraints (1, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));

	final JPanel jpRotation = new JPanel();
	jpRotation.setLayout (new GridBagLayout());
        tb = BorderFactory.createTitledBorder (Resources.get ("label-dialogFrameAdaptTitleLabel", "Rotation policy"));
        tb.setBorder(BorderFactory.createEtchedBorder());
        jpRotation.setBorder(tb);
    	jpMain.add(jpRotation, new GridBagConstraints (0, 3, 1, 1, 2.0d, 2.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2, 2));
	// The rotation checkboxes span two columns and start at row 1; GridBagLayout gives the empty
	// row 0 no height.
	jpRotation.add (jcbFollow, new GridBagConstraints (0, 1, 2, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpRotation.add (jcbFit, new GridBagConstraints (0, 2, 2, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	jpRotation.add (jcbReadable, new GridBagConstraints (0, 3, 2, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 0, 0));
	
	final JPanel jpCommand = new JPanel();
	jpCommand.setLayout(new FlowLayout());
    	jpMain.add(jpCommand, new GridBagConstraints(0, 4, 1, 1, 2.0d, 2.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 2, 2));
	jpCommand.add (jbtnOk);
	jpCommand.add (jbtnCancel);
	// Enter triggers Apply only when the wrapped dialog is a JDialog; otherwise no default button
	// is set.
	if (dlg.getDialog() instanceof JDialog)
	    ((JDialog) dlg.getDialog()).getRootPane().setDefaultButton(jbtnOk);

        //Define the button events
	jcbFollow.addChangeListener (new LxAbstractLink$2(this));

        // Controls are passed by position. jtextOffsetY comes before jtextOffsetX, and both are
        // JTextFields, so their order must match the constructor's parameters; the compiler cannot
        // catch a swap between same-typed arguments.
        jbtnOk.addActionListener (new LxAbstractLink$3(this, jrbPoint1, jrbCenter, jrbPoint2, jrbTop, jrbCenterV, jrbBottom,
        		jrbLeft, jrbCenterH, jrbRight, jtextOffsetY, jtextOffsetX, jtextText, jtextSegment, jcbFollow, jcbFit, jcbVisible, jcbReadable));
        
        // The cancel, font and color listeners each receive the dialog, and the font listener also
        // receives the label text field.
        jbtnCancel.addActionListener (new LxAbstractLink$4(this, dlg));

        jlblFont.addActionListener (new LxAbstractLink$5(this, dlg, jtextText));

        jlblColor.addActionListener (new LxAbstractLink$6(this, dlg));

	//Initialize the dialog controls
	jrbPoint1.setSelected (owner.owner.getLabelPosition() == 0);
	jrbCenter.setSelected (owner.owner.getLabelPosition() == 1);
	jrbPoint2.setSelected (owner.owner.getLabelPosition() == 2);
	// Vertical codes: 2 selects Top, 1 selects Center, 0 selects Bottom.
	jrbTop.setSelected (owner.owner.getLabelVAlign() == 2);
	jrbCenterV.setSelected (owner.owner.getLabelVAlign() == 1);
	jrbBottom.setSelected (owner.owner.getLabelVAlign() == 0);
	// Horizontal codes follow screen order: 0 is Left, 1 is Center, 2 is Right.
	jrbLeft.setSelected (owner.owner.getLabelHAlign() == 0);
	jrbCenterH.setSelected (owner.owner.getLabelHAlign() == 1);
	jrbRight.setSelected (owner.owner.getLabelHAlign() == 2);
	jtextOffsetX.setText("" + owner.owner.getLabelOffsetX());
	jtextOffsetY.setText("" + owner.owner.getLabelOffsetY());
	// A null label leaves the field at its initial empty text.
	if (owner.owner.getLabel() != null)
	    jtextText.setText(owner.owner.getLabel());
	jtextSegment.setText("" + owner.owner.getLabelSegment());
	// Only orientation value 1 checks Follow link; any other value leaves it clear.
	jcbFollow.setSelected (owner.owner.getLabelOrientation() == 1);
	jcbFit.setSelected (owner.owner.isLabelFitToLink());
	jcbReadable.setSelected (owner.owner.isLabelAlwaysReadable());
	jcbVisible.setSelected(owner.owner.isLabelVisible());
	
	//Show the dialog
    	dlg.pack();
    	dlg.center();
        dlg.setVisible (true);
    
    }
	
}
