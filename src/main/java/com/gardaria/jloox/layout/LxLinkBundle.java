/*
 * Lays out a group of links that join the same two handles, either fanning them apart so they do
 * not overlap or collapsing them to one point while the bundle draws its own outline. Links enter
 * through add, which checks that their handles match and keeps the bundle's bounds equal to the
 * box spanned by the first link's two end points. performLayout reads those end points through
 * getPoints and then either draws every link straight (or collapsed) or gives each a four-point
 * path whose two bend points come from _computeLinkPoints under one of three methods. With autorun
 * on, a listener on the two joined components reruns the layout when either changes, and a second
 * listener on the bundle keeps its bounds in step. Settings come from setters, a settings dialog
 * or the JLX stream, where saveAsJLX and readFromJLX must keep the same field order.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractCircle;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxComponentAdapter;
import com.gardaria.jloox.LxComponentEvent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxCreationEvent;
import com.gardaria.jloox.LxCreationListener;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLayoutAdapter;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.LxVectorial;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Simulate bundled links. <br>
 *  By default all parallel links (same handles) are considered as a bundle. Then, several methods are
 *  available to spread them (offset, angle).
 *  <p>
 *  To create a bundle, you must assign to a new <code>LxLinkBundle</code> at least 2 links.
 *  You add them with <code>add</code> method. When you change the configuration, you must call
 *  the <code>run</code> method.
 */
public class LxLinkBundle extends LxLayoutManager
{
    /**
     * Name returned by toString and given to the element in _init.
     */
    static final String CLASS_NAME = "LxLinkBundle";
        
    /**
     * Common prefix of the resource keys below; each dialog text is looked up under prefix plus
     * suffix, with the English string passed in createSettingsDialog as the fallback.
     */
    private static final String ACTION = "linkbundle-settings-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_AUTORUN_LABEL = ACTION + "AutorunLabel";
    private static final String DIALOG_SHRINKED_LABEL = ACTION + "ShrinkedLabel";
    private static final String DIALOG_START_ON_BORDER_LABEL = ACTION + "StartOnBorderLabel";
    private static final String DIALOG_SPACE_LABEL = ACTION + "LinkSpacingLabel";
    private static final String DIALOG_OFFSET_LABEL = ACTION + "OffsetLabel";
    private static final String DIALOG_ANGLE_LABEL = ACTION + "AngleLabel";
    private static final String DIALOG_OFFSET_METHOD_LABEL = ACTION + "OffsetMethodLabel";
    private static final String DIALOG_ANGLE_SPACING_METHOD_LABEL = ACTION + "AngleSpacingMethodLabel";
    private static final String DIALOG_ANGLE_AMPLITUDE_METHOD_LABEL = ACTION + "AngleAmplitudeMethodLabel";
    private static final String DIALOG_REDUCED_OVERLAPPING_LABEL = ACTION + "ReducedOverlappingLabel";
    
    /**
     *  The offset method.
     */
    public static final short OFFSET_METHOD = 1;
    /**
     *  The angle spacing method.
     */
    public static final short ANGLE_SPACING_METHOD = 2;
    /**
     *  The angle amplitude method.
     */
    public static final short ANGLE_AMPLITUDE_METHOD = 3;
    /**
     *  The <code>performLayout</code> method was called but no any link was specified.
     */
    public static final int ERROR_NO_CHILD = 1;
    
    /**
     * Attached by _addListeners to the two components the links join, so that any move, resize or
     * morph of either end reruns the layout.
     */
    LxComponentAdapter _compAdapter = new LxComponentAdapter()
    {
        public void componentMoved(LxComponentEvent evt)
        {
            if (!_adding) run();
        }
        
        public void componentResized(LxComponentEvent evt)
        {
            // Resize and morph go through componentMoved, so all three events share the same
            // _adding guard.
            componentMoved(evt);
        }
        
        public void componentMorphed(LxComponentEvent evt)
        {
            componentMoved(evt);
        } 
    };
    /**
     * True only while _add inserts a link, so component events fired during the insertion do not
     * start a layout on a half-built bundle.
     */
    boolean _adding = false;
    /**
     * Mirrors whether _compAdapter is attached to the end components; change it only through
     * setAutorunEnabled so the flag and the listeners stay in step.
     */
    boolean _autorun = true;
    /**
     * When true the links collapse to a single point and the bundle paints its own outline and
     * accepts selection.
     */
    boolean _shrinked = false;
    /**
     * Stored in radians, 20 degrees by default; the settings dialog shows and reads it in degrees.
     */
    double _angle = Math.toRadians(20);
    /**
     * Distance along the bundle axis from each end to a link's bend point under the offset method;
     * with that method a value of 0 gives straight links.
     */
    double _offset = 10;
    /**
     * Lateral gap between neighbouring links; 0 gives straight links whatever the method.
     */
    double _spacing = 10;
    /**
     * Expected to be one of the three method constants; any other value takes the offset
     * computation in _computeLinkPoints.
     */
    short _method = OFFSET_METHOD;
    /**
     * Chooses whether getPoints puts the end points on the component borders or at the handle
     * positions; reduced overlapping is applied only when this is true.
     */
    boolean _startOnBorder = true;
    /**
     * The reduce-overlapping setting; it is the last boolean of the JLX part.
     */
    boolean _automaticMode = false;
    
    /**
     *  Create a link bundle, with an autorun on.
     */
    public LxLinkBundle() 
    {
        // Sets up listeners, drops the default handles and sets the element name.
        _init();
    }
    
    /**
     *  Create a link bundle, with an autorun on, for the specified <code>LxContainer</code>.
     */
    public LxLinkBundle(LxContainer parent) 
    {
        super(parent);
        _init();
    }
    
    /**
     *  JLoox internal.
     */    
    public String toString()
    {
        return CLASS_NAME;
    }
    
    protected Shape getTrajectoryShape()
    {
        // The trajectory is the same outline used for painting, so it is empty unless the bundle
        // is shrinked.
        return _getShape();
    }
    
    /**
     * Replaces every handle with two that mark the bundle's end points, stored as fractions of the
     * bundle's size measured from its center, as getPoints reads handles back.
     */
    protected void createHandles()
    {
        Point2D p1 = new Point2D.Double();
        Point2D p2 = new Point2D.Double();
        LxHandle handles[] = getHandles();
        // All existing handles go first, so repeated calls never pile up handles.
        for (int i = 0; i < handles.length; i++) removeHandle(handles[i]);
       
        // A zero width or height would make the divisions below divide by zero, so a purely
        // horizontal or vertical bundle gets no handles.
        if (getPoints(p1, p2) && getWidth() > 0 && getHeight() > 0)
        {
            // Example: bounds x 20 and width 80 give center x 60; an end point at x 100 becomes
            // (100 - 60) / 80 = 0.5. Because the bounds come from these same two points, each
            // coordinate ends up at plus or minus 0.5.
            p1.setLocation((p1.getX() - getCenterX()) / getWidth(), (p1.getY() - getCenterY()) / getHeight());
            LxHandle handle1 = new LxHandle(p1);
            addHandle(handle1);
            handle1.setVisible(true);
            handle1.setFilled(false);
            // Not linkable, so links cannot attach to the bundle's own end markers.
            handle1.setLinkable(false);
            
            p2.setLocation((p2.getX() - getCenterX()) / getWidth(), (p2.getY() - getCenterY()) / getHeight());
            LxHandle handle2 = new LxHandle(p2);
            addHandle(handle2);
            handle2.setVisible(true);
            handle2.setFilled(false);
            handle2.setLinkable(false);           
        }
    }
    
    /**
     *  JLoox internal.
     */
    public void readFromJLX(InputStream in, String encoding) throws IOException
    {
        // After the superclass part, the fields are read in exactly the order saveAsJLX writes
        // them.
        super.readFromJLX(in, encoding);
        
        // setAutorunEnabled only attaches or detaches listeners when the read value differs from
        // the current one.
        setAutorunEnabled(LxSaveUtils.readBoolean(in));
        setShrinked(LxSaveUtils.readBoolean(in));
        // The method is written with writeInt and narrowed back to short here.
        setMethod((short) LxSaveUtils.readInt(in));
        setOffset(LxSaveUtils.readDouble(in));
        setAngle(LxSaveUtils.readDouble(in));
        setSpacing(LxSaveUtils.readDouble(in));

        setStartOnBorder(LxSaveUtils.readBoolean(in));
        setReducedOverlapping(LxSaveUtils.readBoolean(in));
        
        LxSaveUtils.readEndOfPart(in);
        
        // The layout is rerun once loading finishes, through a post-processing step registered
        // with LxSaveUtils at level 3, and that step defers it again with invokeLater so it runs
        // later on the Swing event thread.
        LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing()
        {
            private final LxLinkBundle layout = LxLinkBundle.this;
            
            public void run() throws IOException
            {
                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        public void run()
                        {
                            layout.run();
                        }
                    }
                );
            }
        });
    }
    
    /**
     *  JLoox internal.
     */
    public void saveAsJLX(OutputStream out) throws IOException
    {
        // Writes the eight values readFromJLX reads back in the same order; a new field needs a
        // matching change in both methods.
        super.saveAsJLX(out);
        
        LxSaveUtils.writeBoolean(out, _autorun);
        LxSaveUtils.writeBoolean(out, _shrinked);
        LxSaveUtils.writeInt(out, _method);
        LxSaveUtils.writeDouble(out, _offset);
        LxSaveUtils.writeDouble(out, _angle);
        LxSaveUtils.writeDouble(out, _spacing);
        LxSaveUtils.writeBoolean(out, _startOnBorder);
        LxSaveUtils.writeBoolean(out, _automaticMode);
        
        LxSaveUtils.writeEndOfPart(out);
    }
    
    /**
     *  Set the selection state of this container.
     */
    public void setSelected(boolean selected)
    {
        // An unshrinked bundle can be deselected but never selected; only a shrinked one accepts
        // selection.
        if (_shrinked || !selected) super.setSelected(selected);
    }
    
    /**
     *  Create interactively a new link bundle.
     */
    public static void createInteractively(final LxAbstractView view)
    {
        // One-shot listener: it removes itself after the first creation event, whatever was
        // created, so later creations in the view are not bundled.
        view.addInteractiveCreationListener(new LxCreationListener()
        {
            public void elementCreated(LxCreationEvent evt)
            {
                LxElement elem = evt.getElement();
                if (elem != null && elem instanceof LxAbstractLink)
                {
                    // A new link that parallels at least one other joins an existing bundle or
                    // forms a new one, which is laid out at once.
                    LxLayoutManager layout = createIfNecessary((LxAbstractLink) elem);
                    if (layout != null) layout.run();
                }
                view.removeInteractiveCreationListener(this);
            }
        });
        // Starts interactive creation of an LxLink; the listener registered above handles the
        // result.
        view.createInteractively(LxLink.class);
    }

    protected void paintElement(Graphics2D g2d)
    {
        // Only a shrinked bundle draws itself; otherwise the links alone are visible.
        if (_shrinked) super.paintElement(g2d);
    }
    
    protected LxVectorial.ShapeData[] getShapeData()
    {
        // A single standard shape built from the same outline as the trajectory.
        return new LxVectorial.ShapeData[]
        {
            new LxVectorial.StandardShapeData(_getShape())
        };
    } 
    
    /**
     *  JLoox internal.
     */
    protected LxLayoutManager.SettingsDialog createSettingsDialog()
    {
        // Extends the superclass dialog with check boxes, a group of three method buttons and
        // three number fields, all filled from the current settings.
        final LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
        
        dialog.setTitle(Resources.get(DIALOG_TITLE, "Link bundle settings")); 
        
        JPanel panel = new JPanel();
        panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout(gridBagLayout);
        constraints.insets = LxLayoutManager.SettingsDialog.stdInsets;
        
        JLabel spaceLabel = new JLabel(Resources.get(DIALOG_SPACE_LABEL, "Spacing"));
        JLabel offsetLabel = new JLabel(Resources.get(DIALOG_OFFSET_LABEL, "Offset"));
        JLabel angleLabel = new JLabel(Resources.get(DIALOG_ANGLE_LABEL, "Angle"));
        final JCheckBox shrinkedButton = new JCheckBox(Resources.get(DIALOG_SHRINKED_LABEL, "Shrinked"), _shrinked);
        final JCheckBox autorunButton = new JCheckBox(Resources.get(DIALOG_AUTORUN_LABEL, "Autorun"), _autorun);
        final JCheckBox startOnBorderButton = new JCheckBox(Resources.get(DIALOG_START_ON_BORDER_LABEL, "Start on border"), _startOnBorder);
        
        final JRadioButton offsetMethod = new JRadioButton(Resources.get(DIALOG_OFFSET_METHOD_LABEL, "Offset method"), _method == OFFSET_METHOD);
        final JRadioButton angleSpacingMethod = new JRadioButton(Resources.get(DIALOG_ANGLE_SPACING_METHOD_LABEL, "Angle spacing method"), _method == ANGLE_SPACING_METHOD);
        final JRadioButton sameAngleMethod = new JRadioButton(Resources.get(DIALOG_ANGLE_AMPLITUDE_METHOD_LABEL, "Angle amplitude method"), _method == ANGLE_AMPLITUDE_METHOD);

        final JCheckBox automaticButton = new JCheckBox(Resources.get(DIALOG_REDUCED_OVERLAPPING_LABEL, "Reduce overlapping"), _automaticMode);

        final LxLayoutManager.SettingsDialog.JDoubleField spaceField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _spacing);
        final LxLayoutManager.SettingsDialog.JDoubleField offsetField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _offset);
        // The angle is shown in degrees.
        final LxLayoutManager.SettingsDialog.JDoubleField angleField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, Math.toDegrees(_angle));

        // Enables the angle field only for the two angle methods and the offset field only for the
        // offset method. It is registered on the offset and angle spacing buttons and on the
        // reduce-overlapping box; picking the amplitude button deselects one of the other two,
        // whose change event then runs it.
        ChangeListener changeListener = new ChangeListener()
        { 
            public void stateChanged(ChangeEvent evt) 
            {
                angleField.setEnabled(!offsetMethod.isSelected());
                offsetField.setEnabled(offsetMethod.isSelected());
            }
        };
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(shrinkedButton, constraints);
        panel.add(shrinkedButton);
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(autorunButton, constraints);
        panel.add(autorunButton);
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(startOnBorderButton, constraints);
        panel.add(startOnBorderButton);
        
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(automaticButton, constraints);
        panel.add(automaticButton);
        
        automaticButton.addChangeListener(changeListener);
        
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);               
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(settingsPanel, constraints);
        panel.add(settingsPanel);
       
        GridBagLayout settingsPanelBagLayout = new GridBagLayout();
        GridBagConstraints settingsPanelBagConstraints = new GridBagConstraints();
        settingsPanelBagConstraints.insets = LxLayoutManager.SettingsDialog.stdInsets;
        settingsPanel.setLayout(settingsPanelBagLayout);
        
        // The group keeps at most one method selected; the initial selection follows _method.
        ButtonGroup group = new ButtonGroup();
        group.add(offsetMethod);
        group.add(angleSpacingMethod);
        group.add(sameAngleMethod);
        
        settingsPanelBagConstraints.anchor = GridBagConstraints.WEST;
        settingsPanelBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanelBagLayout.setConstraints(offsetMethod, settingsPanelBagConstraints);
        settingsPanel.add(offsetMethod);
        offsetMethod.addChangeListener(changeListener);
        
        settingsPanelBagConstraints.anchor = GridBagConstraints.WEST;
        settingsPanelBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanelBagLayout.setConstraints(angleSpacingMethod, settingsPanelBagConstraints);
        settingsPanel.add(angleSpacingMethod);
        angleSpacingMethod.addChangeListener(changeListener);
        
        settingsPanelBagConstraints.anchor = GridBagConstraints.WEST;
        settingsPanelBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanelBagLayout.setConstraints(sameAngleMethod, settingsPanelBagConstraints);
        settingsPanel.add(sameAngleMethod);
        
        settingsPanelBagConstraints.anchor = GridBagConstraints.EAST;
        settingsPanelBagConstraints.gridwidth = 1;
        settingsPanelBagLayout.setConstraints(spaceLabel, settingsPanelBagConstraints);
        settingsPanel.add(spaceLabel);
        
        settingsPanelBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanelBagConstraints.anchor = GridBagConstraints.CENTER;
        settingsPanelBagLayout.setConstraints(spaceField, settingsPanelBagConstraints);
        settingsPanel.add(spaceField);
        
        settingsPanelBagConstraints.anchor = GridBagConstraints.EAST;
        settingsPanelBagConstraints.gridwidth = 1;
        settingsPanelBagLayout.setConstraints(offsetLabel, settingsPanelBagConstraints);
        settingsPanel.add(offsetLabel);
        
        settingsPanelBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanelBagConstraints.anchor = GridBagConstraints.CENTER;
        settingsPanelBagLayout.setConstraints(offsetField, settingsPanelBagConstraints);
        settingsPanel.add(offsetField);

        settingsPanelBagConstraints.anchor = GridBagConstraints.EAST;
        settingsPanelBagConstraints.gridwidth = 1;
        settingsPanelBagLayout.setConstraints(angleLabel, settingsPanelBagConstraints);
        settingsPanel.add(angleLabel);
        
        settingsPanelBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        settingsPanelBagConstraints.anchor = GridBagConstraints.CENTER;
        settingsPanelBagLayout.setConstraints(angleField, settingsPanelBagConstraints);
        settingsPanel.add(angleField); 
        
        // Sets the initial enabled state, since the listener only reacts to later changes.
        angleField.setEnabled(!offsetMethod.isSelected());
        offsetField.setEnabled(offsetMethod.isSelected());
        
        Container contentPane = dialog.getMainPanel();
        contentPane.add(Box.createVerticalGlue());
        contentPane.add(panel);
        contentPane.add(Box.createVerticalGlue());
        
        // Apply copies every control into the bundle and reruns the layout.
        dialog.addApplyListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                setShrinked(shrinkedButton.isSelected());
                setAutorunEnabled(autorunButton.isSelected());
                setStartOnBorder(startOnBorderButton.isSelected());
                // With no method button selected, the current method is left unchanged.
                if (offsetMethod.isSelected()) setMethod(OFFSET_METHOD);
                else if (angleSpacingMethod.isSelected()) setMethod(ANGLE_SPACING_METHOD);
                else if (sameAngleMethod.isSelected()) setMethod(ANGLE_AMPLITUDE_METHOD);
                
                double v;
                
                v = spaceField.getValue();
                // A NaN value from a field is skipped, leaving that setting as it was.
                if (!Double.isNaN(v)) setSpacing(v);
                    
                v = angleField.getValue();
                // Converted back from degrees to radians.
                if (!Double.isNaN(v)) setAngle(Math.toRadians(v));
                    
                v = offsetField.getValue();
                if (!Double.isNaN(v)) setOffset(v);
                
                setReducedOverlapping(automaticButton.isSelected());
                // The setters above do not rerun the layout themselves, so run is called once at
                // the end.
                run();
            }
        });
        
        dialog.pack();
        
        return dialog;
    }

    /**
     *  JLoox internal.
     *  The layout algorithm.
     */
    protected int performLayout()
    {
        // Paired with postLayoutProcess on both normal exits below.
        preLayoutProcess();
        
        LxComponent components[] = getComponents();
        int count = getComponentCount();
        
        // With no links there is nothing to lay out and ERROR_NO_CHILD is returned.
        if (count <= 0) return ERROR_NO_CHILD; // no child
        
        // The first link is the reference: its first handle defines the start end, and any link
        // whose first handle differs is drawn in the reverse direction.
        LxAbstractLink master = (LxAbstractLink) getComponents()[0];
        LxHandle startHandle = master.getHandle1();
        master.getHandle2();
        
        Point2D p1 = new Point2D.Double();
        Point2D p2 = new Point2D.Double();

        // End points of the whole bundle, on the borders or at the handles depending on
        // _startOnBorder.
        getPoints(p1, p2);
        double xStart = p1.getX();
        double yStart = p1.getY();
        double xEnd = p2.getX();
        double yEnd = p2.getY();
        
        // Keeps the bundle's bounds equal to the box spanned by the two end points before any link
        // path is set.
        _updateBounds();
      
        // Straight case: a shrinked bundle, a single link, the offset method with no offset, or no
        // spacing all leave nothing to spread.
        if (_shrinked || count <= 1 || (_method == OFFSET_METHOD && _offset == 0) || _spacing == 0)
        {
            for (int i = 0; i < count; i++)
            {
                LxAbstractLink link = (LxAbstractLink) components[i];
                
                if (!_shrinked)
                {
                    double path[] = new double[4];
                
                    // Links joined in the opposite direction get the same segment with the ends
                    // swapped, so each path still runs from its own first handle.
                    if (link.getHandle1() == startHandle)
                    {
                        path[0] = xStart;
                        path[1] = yStart;
                        path[2] = xEnd;
                        path[3] = yEnd;
                    }
                    else
                    {
                        path[0] = xEnd;
                        path[1] = yEnd;
                        path[2] = xStart;
                        path[3] = yStart;
                    }
    
                    // An exception from setPath is swallowed, so one link that refuses its path
                    // does not stop the others.
                    try 
                    {
                        link.setPath(path);
                    }
                    catch (Exception ex)
                    {
                    }
                    
                    // Undoes the unselectable state left by an earlier shrinked layout.
                    link.setSelectable(true);
                    
                    if (link instanceof LxContainer)
                    {
                        LxComponent comps[] = ((LxContainer) link).getComponents();
                        // Shows the link's child components again after a shrinked layout hid
                        // them.
                        for (int j = 0; j < comps.length; j++) comps[j].setVisible(true);
                    }
                }
                else
                {
                    // Shrinked: a one-point path at the start collapses the link; it is then
                    // deselected, made unselectable and its children hidden, so only the bundle's
                    // outline can be picked.
                    double path[] = new double[2];
                    path[0] = xStart;
                    path[1] = yStart;
                    
                    try 
                    {
                        link.setPath(path);
                    }
                    catch (Exception ex)
                    {
                    }
                    
                    link.setSelected(false);
                    link.setSelectable(false);
                    
                    if (link instanceof LxContainer)
                    {
                        LxComponent comps[] = ((LxContainer) link).getComponents();
                        for (int j = 0; j < comps.length; j++) comps[j].setVisible(false);
                    }
                }
               
                link.setLabelSegment(1);
                link.setIntersectionMethod((short) 1);
                link.setStartOnBorder(_startOnBorder);     
                    
                // Inner handles only; the first and last handles, at the ends, are left untouched.
                for (int j = 1; j < link.getHandleCount() - 1; j++)
                {
                    LxHandle handle = link.getHandle(j);
                    handle.setLinkable(false);
                    if (_shrinked) handle.setVisible(false);
                    else handle.setVisible(true);
                }
            }
        }
        else
        {
            // Vector from end to start. rotation negates dy because screen y grows downward,
            // giving a counter-clockwise angle: start (100,0) and end (0,0) give dx 100, dy 0,
            // rotation 0, while start (0,0) and end (100,0) give rotation pi.
            double dx = xStart - xEnd;
            double dy = yStart - yEnd;
            double rotation = Math.atan2(-dy, dx);

            Point2D lStart = new Point2D.Double();
            Point2D lEnd = new Point2D.Double();
            
            // Without reduced overlapping the limit stays at pi and does not constrain the
            // methods; with it, the limit comes from the end geometry, and a result of 0 is
            // replaced by pi/2.
            double angleMax = Math.PI;
            double offset = _offset;
            if (_automaticMode && _startOnBorder) 
            {
                angleMax = _computeAngleMax(rotation);
                if (angleMax == 0) angleMax = Math.PI / 2.0d;
                // Under the offset method the offset may grow so the outer links stay inside the
                // limit.
                offset = _computeOffsetMax(count, angleMax);
            }
            
            for (int i = 0; i < count; i++)
            {
                LxAbstractLink link = (LxAbstractLink) components[i];
                
                // Each link starts from the raw end points; _computeLinkPoints shifts them into
                // its two bend points.
                lStart.setLocation(xStart, yStart);
                lEnd.setLocation(xEnd, yEnd);
    
                _computeLinkPoints(dx, dy, rotation, angleMax, offset, i, count, lStart, lEnd);
                
                // link is created in the opposite way
                int size = 8;
                // Four points: start, bend near start, bend near end, end.
                double path[] = new double[size];
                int pos = 0;
                
                // Same orientation rule as the straight case, with the bend points reversed too.
                if (link.getHandle1() == startHandle)
                {
                    path[pos++] = xStart;
                    path[pos++] = yStart;                    
                    path[pos++] = lStart.getX();
                    path[pos++] = lStart.getY();
                    path[pos++] = lEnd.getX();
                    path[pos++] = lEnd.getY();
                    path[pos++] = xEnd;
                    path[pos++] = yEnd;    
                }
                else
                {
                    path[pos++] = xEnd;
                    path[pos++] = yEnd;                    
                    path[pos++] = lEnd.getX();
                    path[pos++] = lEnd.getY();
                    path[pos++] = lStart.getX();
                    path[pos++] = lStart.getY();
                    path[pos++] = xStart;
                    path[pos++] = yStart;    
                }

                try 
                {
                    link.setPath(path);
                }
                catch (Exception ex)
                {
                }
                
                // size is 8 here, so the label goes on segment 2 of the bent path.
                if (size == 8) link.setLabelSegment(2);
                else link.setLabelSegment(1);
                
                link.setIntersectionMethod((short) 1);
                link.setStartOnBorder(_startOnBorder);
                link.setSelectable(true);
                
                for (int j = 1; j < link.getHandleCount() - 1; j++)
                {
                    LxHandle handle = link.getHandle(j);
                    handle.setLinkable(false);
                    handle.setVisible(true);
                }
                
                if (link instanceof LxContainer)
                {
                    LxComponent comps[] = ((LxContainer) link).getComponents();
                    for (int j = 0; j < comps.length; j++) comps[j].setVisible(true);
                }
            }
            
            // This branch returns here, so the shrinked handle rebuild below only follows the
            // straight branch.
            postLayoutProcess();
            return 0;
        }

        // A shrinked bundle rebuilds its two end handles and fires a morph event with its stroked
        // bounds so the new outline is picked up.
        if (_shrinked) 
        {
            createHandles();
            fireComponentMorphed(getStrokedBounds2D());
        }
        
        postLayoutProcess();
        
        return 0;
    }
    
    public int getExecutionPolicy()
    {
        // Always the same process, whatever was requested.
        return SAME_PROCESS;
    }
    
    public void setExecutionPolicy(int policy)
    {
        // The requested policy is ignored and SAME_PROCESS is forced.
        super.setExecutionPolicy(SAME_PROCESS);
    }

    /**
     *  Add the specified component to this container.
     */
    public void add(LxComponent comp)
    {
        // Index -1 means append; see _add for the handle check.
        _add(comp, -1);
    }
    
    /**
     *  Add the specified component to this container, with the specified index.
     */
    public void add(LxComponent comp, int index)
    {
        _add(comp, index);
    }
    
    /**
     *  Get if possible the <code>LxLinkBundle</code> attached to the specified link.
     *  Search in all the graph.
     */
    public static LxLinkBundle getLayoutFromLink(LxAbstractLink link)
    {
        // Searches the link's own graph.
        return getLayoutFromLink(link, null);
    }
    
    /**
     *  Get if possible the <code>LxLinkBundle</code> attached to the specified link.
     *  Search in the specified graph.
     */
    public static LxLinkBundle getLayoutFromLink(LxAbstractLink link, LxAbstractGraph graph)
    {
        // Falls back to the link's own graph; if that is also null the result is null.
        if (graph == null) graph = link.getGraph();
        if (graph != null)
        {
            int count = graph.getComponentCount();
            // Only top-level components of the graph are checked, and the first bundle holding
            // this exact link, compared by identity, is returned.
            for (int i = 0; i < count; i++)
            {
                LxComponent element = graph.getComponent(i);
                if  (element instanceof LxLinkBundle)
                {
                    LxLinkBundle bundle = (LxLinkBundle) element;
                    for (int j = 0; j < bundle.getComponentCount(); j++)
                    {
                        if (bundle.getComponent(j) == link) return bundle;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     *  Create the link bundle if necessary.
     *  This bundle is created if the specified link is parallel to at least 1 other link.
     *  Return <code>null</code> if no bundle was created, if it was not necessary.
     *  You must call the run method to apply the link tracing.
     */
    public static LxLinkBundle createIfNecessary(LxAbstractLink link)
    {
        LxHandle h1 = link.getHandle1();
        LxHandle h2 = link.getHandle2();
        // A link without both handles cannot be parallel to anything.
        if (h1 == null || h2 == null) return null;
        LxComponent c1 = h1.getComponent();
        LxComponent c2 = h2.getComponent();
        if (c1 == null || c2 == null) return null;
        
        Vector vector = new Vector();
        // Candidates are the links the graph reports for the link's first component.
        LxAbstractLink links[] = link.getGraph().getLinks(c1);
        if (links == null) return null;
        
        for (int i = 0; i < links.length; i++)
        {
            LxHandle k1 = links[i].getHandle1();
            LxHandle k2 = links[i].getHandle2();
            
            // Skips links with neither end on the second component before the exact handle test.
            if ((k1.getComponent() != c2 && k2.getComponent() != c2)) continue;
            // Parallel means the same two handle objects, in either order. The link itself counts
            // when the graph lists it, so two links joining A and B through the same handles give
            // a size of 2 and a bundle.
            if ((k1 == h1 && k2 == h2) || (k1 == h2 && k2 == h1)) vector.add(links[i]);
        }
        
        if (vector.size() > 1)
        {
            // If the first parallel link already belongs to a bundle, that bundle is reused and
            // only the new link is added.
            LxLinkBundle bundle = getLayoutFromLink((LxAbstractLink) vector.get(0));
            if (bundle == null)
            {
                // A new bundle, parented to the graph, receives every parallel link; the index
                // check skips any link already present.
                bundle = new LxLinkBundle(link.getGraph());
                for (int i = 0; i < vector.size(); i++)
                {
                    LxComponent elem = (LxComponent) vector.get(i);
                    if (bundle.getComponentIndex(elem) == -1) bundle.add(elem);
                }
                return bundle;
            }
            else
            {
                if (bundle.getComponentIndex(link) == -1) bundle.add(link);
                return bundle;
            }
        } 
        return null;
    }
    
    /**
     *  Set if the <code>LxLinkBundle</code> run automatically.
     *  If <code>true</code>, listeners are added to both linked components
     *  to redo the process when the size or position of a component has changed.
     *  Default value is <code>true</code>.
     */
    public void setAutorunEnabled(boolean autorun)
    {
        // Only a real change touches the listeners, so repeated calls with the same value never
        // attach _compAdapter twice.
        if (autorun != _autorun) 
        {
            _autorun = autorun;
            if (autorun) _addListeners();
            else _removeListeners();
        }  
    }
    
    /**
     *  Return if the <code>LxLinkBundle</code> run automatically.
     */
    public boolean isAutorunEnabled()
    {
        return _autorun;
    }
    
    /**
     *  Set if the link bundle appears with its real shape
     *  (bundled links plus a circular handle on each side) or
     *  if the link bundle is shrinked (just one point at the end of all bundled links).
     *  Default value is <code>false</code> (not shrinked).
     */
    public void setShrinked(boolean shrinked)
    {
        if (shrinked != _shrinked)
        {
            // Clears the selection before unshrinking, since an unshrinked bundle does not accept
            // selection; like the other setters this does not rerun the layout, so call run
            // afterwards.
            if (!shrinked && isSelected()) setSelected(false);
            _shrinked = shrinked;
        }
    }
    
    /**
     *  Return if the link bundle is shrinked.
     */
    public boolean isShrinked()
    {
        return _shrinked;
    }

    /**
     *  Set the angle used by methods 2 and 3 to link each box.
     */
    public void setAngle(double angle)
    {
        // Radians; used only by the two angle methods.
        _angle = angle;
    }
    
    /**
     *  Return the angle used by methods 2 and 3 to link each box.
     */
    public double getAngle()
    {
        return _angle;
    }
    
    /**
     *  Return if the zone is automatically adjusted to avoid some overlapping.
     */
    public boolean getReducedOverlapping()
    {
        return _automaticMode;
    }
    
    /**
     *  Set if the zone is automatically adjusted to avoid some overlapping.
     */
    public void setReducedOverlapping(boolean value)
    {
        // Takes effect only when start-on-border is also on.
        _automaticMode = value;
    }

    /**
     *  Set the spacing between each linked rectangle.
     */
    public void setSpacing(double spacing)
    {
        _spacing = spacing;
    }
    
    /**
     *  Get the spacing (gap) between each rectangle.
     */
    public double getSpacing()
    {
        return _spacing;
    }
    
    /**
     *  Set the offset of the bundle of traces.
     */
    public void setOffset(double u)
    {
        _offset = u;
    }
    
    /**
     *  Get the offset (center of traces).
     */
    public double getOffset()
    {
        return _offset;
    }
    
    /**
     *  Set the spacing method used.
     */
    public void setMethod(short method)
    {
        // The value is not checked; unknown values take the offset computation in
        // _computeLinkPoints.
        _method = method;
    }
    
    /**
     *  Return the spacing method used.
     */
    public double getMethod()
    {
        return _method;
    }

    /**
     *  Return the 2 extrems of bundled links.
     */
    public boolean getPoints(Point2D s, Point2D e)
    {
        // With no links, s and e are left untouched and false is returned.
        if (getComponentCount() == 0) return false;
        LxAbstractLink link = (LxAbstractLink) getComponents()[0];
        // Side effect: the first link's intersection method and start-on-border flag are set
        // before it is asked for the points.
        link.setIntersectionMethod((short) 1);
        link.setStartOnBorder(_startOnBorder);
        
        // On-border mode lets the link compute where it meets the two components.
        if (_startOnBorder) link.getIntersection(s, e);
        else
        {
            LxHandle h1 = link.getHandle1();
            LxHandle h2 = link.getHandle2();
            LxComponent c1 = h1.getComponent();
            
            // Handle positions are fractions of the component size from its center: a component
            // centered at (50,30) with width 100 and a handle x of 0.5 gives x 100.
            s.setLocation(
                c1.getCenterX() + c1.getWidth() * h1.getCenterX(), 
                c1.getCenterY() + c1.getHeight() * h1.getCenterY()
            );
            
            LxComponent c2 = h2.getComponent();
            e.setLocation(
                c2.getCenterX() + c2.getWidth() * h2.getCenterX(), 
                c2.getCenterY() + c2.getHeight() * h2.getCenterY()
            );
        }
        return true;
    }
    
    /**
     *  Set if the start point is computed on the border of the bundled component.
     */
    public void setStartOnBorder(boolean value)
    {
        _startOnBorder = value;
    }
    
    /**
     *  Return if the start point is computed on the border of the bundled component.
     */
    public boolean getStartOnBorder()
    {
        return _startOnBorder;
    }
    
    private void _init()
    {
        // _addListeners finds the end components through the first link, so it is called when the
        // first link arrives; _removeListeners is called when the count drops to 0.
        addLayoutListener(new LxLayoutAdapter()
        {
            public void componentAdded(LxLayoutEvent evt)
            {
                if (getComponentCount() == 1 && _autorun) _addListeners();
            }
            
            public void componentRemoved(LxLayoutEvent evt)
            {
                if (getComponentCount() == 0 && _autorun) _removeListeners();
            }
        });
        
        // Removes whatever handles the bundle starts with; createHandles adds the bundle's own
        // when the first link is added.
        LxHandle handles[] = getHandles();
        for (int i = 0; i < handles.length; i++) removeHandle(handles[i]);
        
        // Keeps the bounds tied to the end points whenever the bundle itself is moved, resized or
        // morphed.
        addComponentListener(new LxComponentAdapter()
        {
            public void componentMoved(LxComponentEvent evt)
            {
                // Detached while _updateBounds runs so the setBounds call inside it cannot
                // re-enter this listener, then attached again.
                removeComponentListener(this);
                
                _updateBounds();
                
                addComponentListener(this);
            }
            
            public void componentResized(LxComponentEvent evt)
            {
                componentMoved(evt);
            }
            
            public void componentMorphed(LxComponentEvent evt)
            {
                componentMoved(evt);
            }
        });
        
        setName(CLASS_NAME);
    }
    
    private void _addListeners()
    {
        // Does nothing when the bundle is empty or the first link lacks a handle or a component.
        if (getComponentCount() > 0)
        {
            LxAbstractLink comp = (LxAbstractLink) getComponent(0);
            LxHandle h1 = comp.getHandle1();
            LxHandle h2 = comp.getHandle2();
            if (h1 == null || h2 == null) return;
            LxComponent start = h1.getComponent();
            LxComponent end = h2.getComponent();
            if (start == null || end == null) return;
            
            // Both ends share one adapter, so a change to either reruns the layout.
            start.addComponentListener(_compAdapter);
            end.addComponentListener(_compAdapter);
        }
    }
    
    private void _removeListeners()
    {
        if (getComponentCount() > 0)
        {
            LxAbstractLink comp = (LxAbstractLink) getComponent(0);
            LxHandle h1 = comp.getHandle1();
            LxHandle h2 = comp.getHandle2();
            if (h1 == null || h2 == null) return;
            LxComponent start = h1.getComponent();
            LxComponent end = h2.getComponent();
            if (start == null || end == null) return;
        
            start.removeComponentListener(_compAdapter);
            end.removeComponentListener(_compAdapter);
        }
    }
    
    /**
     * Absolute tolerance of 1e-9; used for the edge x tests in _computeAngleMax.
     */
    private static boolean _eq(double v1, double v2)
    {
        double u = v1 - v2;
        if (u < 0) u = -u;
        return u < 1.0E-9;
    }
    
    /**
     * Limit on half the fan angle from the two end edges; each end yields a value, and the smaller
     * one is returned.
     */
    private double _computeAngleMax(double rotate)
    {
        LxAbstractLink link = (LxAbstractLink) getComponent(0);
        
        LxHandle h1 = link.getHandle1();
        LxHandle h2 = link.getHandle2();
        if (h1 == null || h2 == null) return Math.PI;
        LxComponent comp1 = h1.getComponent();
        LxComponent comp2 = h2.getComponent();
        
        Point2D p1 = new Point2D.Double();
        Point2D p2 = new Point2D.Double();
        if (!getPoints(p1, p2)) return Math.PI;
        
        // The rotation is made non-negative.
        if (Math.abs(rotate) > 0) rotate = Math.abs(rotate);
        
        // r1 starts from the direction opposite the start, r2 from the direction itself.
        double r1 = Math.PI + rotate;
        double r2 = rotate;
        
        // The edge is examined only when the link is attached at the component's handle 0 and the
        // component is not a circle; otherwise this end gives pi and leaves the choice to the
        // other end.
        if (h1 == comp1.getHandle(0))
        {
            if (!(comp1 instanceof LxAbstractCircle))
            {
                if (_eq(p1.getX(), comp1.getX()))
                {
                    // A point exactly at the top or bottom of the edge sets pi, which the
                    // reduction below turns into 0.
                    if (p1.getY() == comp1.getY() 
                    || p1.getY() == comp1.getY() + comp1.getHeight()) r1 = Math.PI;
                    else r1 -= Math.PI / 2.0d;
                }
                else if (_eq(p1.getX(), comp1.getX() + comp1.getWidth()))
                {
                    if (p1.getY() == comp1.getY() 
                    || p1.getY() == comp1.getY() + comp1.getHeight()) r1 = Math.PI;
                    else r1 += Math.PI / 2.0d;
                }
                
                while (r1 >= Math.PI) r1 -= Math.PI;
                // After reducing into [0, pi), the distance to the nearer of 0 and pi is kept, so
                // the result lies in [0, pi/2]. Example: rotation 0 with the start on a left edge
                // gives pi - pi/2 = pi/2, then min(pi/2, pi/2) = pi/2.
                double v = Math.PI - r1;
                if (v > 0) r1 = Math.min(v, r1);
            }
            else r1 = Math.PI;
        }
        else r1 = Math.PI;
        
        if (h2 == comp2.getHandle(0))
        {
            if (!(comp2 instanceof LxAbstractCircle))
            {
                if (_eq(p2.getX(), comp2.getX()))
                {
                    if (p2.getY() == comp2.getY() 
                    || p2.getY() == comp2.getY() + comp2.getHeight()) r2 = Math.PI;
                    else r2 -= Math.PI / 2.0d;
                }
                else if (_eq(p2.getX(), comp2.getX() + comp2.getWidth()))
                {
                    if (p2.getY() == comp2.getY() 
                    || p2.getY() == comp2.getY() + comp2.getHeight()) r2 = Math.PI;
                    else r2 += Math.PI / 2.0d;
                }
                
                while (r2 >= Math.PI) r2 -= Math.PI;
                double v = Math.PI - r2;
                if (v > 0) r2 = Math.min(v, r2);
            }
            else r2 = Math.PI;
        }
        else r2 = Math.PI;
        
        // The smaller limit wins: two circles give pi, a horizontal bundle between a left and a
        // right edge gives pi/2.
        return Math.abs(Math.min(r1, r2));
    }
    
    private double _computeOffsetMax(int count, double angleMax)
    {
        // Only the offset method adjusts the offset; the angle methods clamp their angle in
        // _computeLinkPoints.
        if (_method != ANGLE_SPACING_METHOD && _method != ANGLE_AMPLITUDE_METHOD)
        {
            // c is the middle position. Example: 3 links, spacing 10, offset 10 give c 1 and outer
            // angles -pi/4 and pi/4, a spread of pi/2.
            double c = (count - 1) / 2.0d;
            double v1 = Math.atan(-c * _spacing / _offset);
            double v2 = Math.atan((count - 1 - c) * _spacing / _offset);
            
            // Example: with angleMax pi/6 the spread pi/2 exceeds pi/3, so the offset becomes 10 /
            // tan(pi/12), about 37.3, bringing each outer angle down to about pi/12.
            if (Math.abs(v2 - v1) > 2 * angleMax)
            {
                return _spacing / Math.tan(angleMax / 2.0d);
            }
        }
        return _offset;
    }
    
    /**
     * Moves sPoint and ePoint from the end points to one link's two bend points. Every method
     * keeps the lateral shift equal to v; they differ only in how far along the axis the bends
     * sit.
     */
    private void _computeLinkPoints(double dx, double dy, double rotation, double angleMax, double offset, int pos, int count, Point2D sPoint, Point2D ePoint)
    {
        double c = (count - 1) / 2.0d;
        // Example: 3 links with spacing 10 give v of -10, 0 and 10 for positions 0, 1 and 2.
        double v = (pos - c) * _spacing; // y extremity, rotated
        double angle = _angle;
        double th = 0; // angle theta

        switch (_method)
        {
            case ANGLE_SPACING_METHOD:
            {
                // Clamps the per-link angle so the whole fan fits twice the limit.
                if (_automaticMode)
                {
                    // this value to avoid some links to be inversed
                    if ((count - 1) * angle > 2 * angleMax)
                    {
                        // Example: 5 links, angle 20 degrees, limit 30 degrees: 4 x 20 = 80
                        // exceeds 60, so the angle becomes 15 degrees.
                        angle = 2 * angleMax / (count - 1);
                    }
                } 
                th = (pos - c) * angle;
                break;
            }
            
            case ANGLE_AMPLITUDE_METHOD:
            {
                if (_automaticMode)
                {
                    // this value to avoid some links to be inversed
                    if (angle > 2 * angleMax)
                    {
                        angle = 2 * angleMax;
                    }
                }
                // Links before the middle bend by -angle/2, the rest by +angle/2; the middle link
                // has v 0, so its bend distance is 0 and it stays straight.
                th = pos < c ? -angle / 2.0d : angle / 2.0d;
                break;
            }

            default:
            {
                // th is the angle whose tangent is the lateral shift over the offset.
                th = (Math.atan(v / (offset)));
                break;
            }
        }
        
        double across = 0; // the distance across the destination rectangle

        if (_method == ANGLE_AMPLITUDE_METHOD)
        {
            double sinus = Math.sin(angle / 2.0d);
            if (!(Math.abs(sinus) > 1.0E-9)) return;
            // across is the distance from an end point to its bend point, so that its lateral
            // part, across times sin(th), equals v.
            across = Math.abs(v / sinus);
        }
        else 
        {
            // cos(pi/2 - th) equals sin(th); when th is 0, as for the middle link, the early
            // return leaves both points at the ends and the link straight.
            double cosinus = Math.cos(Math.PI / 2.0d - th);
            if (!(Math.abs(cosinus) > 1.0E-9)) return;
            // Example, offset method: v 10 and offset 10 give th pi/4 and across about 14.14,
            // whose part along the axis is 10.
            across = v / cosinus; 
        }

        double length = Math.sqrt(dx * dx + dy * dy);
        double projection = Math.cos(th);
        // Keeps the part along the axis below half the bundle length, at 95 percent of it, so the
        // two bends never cross.
        if (Math.abs(across * projection) > length / 2.0d
        && Math.abs(projection) > 1.0E-9)
        {
            // adjust if we are too near the destination rectangle
            double value = (length / 2.0d) / projection;
            across = value * 0.95;
        }
        
        // compute coordinates
        double vx1 = across * Math.cos(rotation + Math.PI - th);
        double vy1 = across * Math.sin(rotation + Math.PI - th);
        
        double vx2 = across * Math.cos(rotation + th);
        double vy2 = across * Math.sin(rotation + th);

        // y is subtracted because rotation is measured with y up. Example: start (100,0), end
        // (0,0), rotation 0, th pi/4, across 14.14 give bends (90,-10) and (10,-10).
        sPoint.setLocation(sPoint.getX() + vx1, sPoint.getY() - vy1);
        ePoint.setLocation(ePoint.getX() + vx2, ePoint.getY() - vy2);
    }

    private void _add(LxComponent comp, int index)
    {
        // Only links can enter the bundle.
        if (!(comp instanceof LxAbstractLink)) 
        {
            throw new IllegalArgumentException("Only links can be added to a link layout.");
        }
       
        if (getComponentCount() > 0)
        {
            LxAbstractLink link = (LxAbstractLink) comp;
            LxAbstractLink ref = (LxAbstractLink) getComponent(0);
            
            boolean invalid = false;
            
            // Each handle of the new link must be one of the two handles of the reference link.
            if (link.getHandle1() != ref.getHandle1() &&
                link.getHandle1() != ref.getHandle2()) invalid = true;
                
            if (link.getHandle2() != ref.getHandle1() &&
                link.getHandle2() != ref.getHandle2()) invalid = true;

            if (invalid) throw new IllegalArgumentException("Invalid link (not the same handles).");
        }
        
        // Suppresses the autorun listener while the link is inserted and the bounds change.
        _adding = true;
        
        if (index == -1) super.add(comp);
        else super.add(comp, index);
        
        _updateBounds();
        // Handles are created only when the first link arrives and none exist; afterwards
        // performLayout recreates them when shrinked.
        if (getComponentCount() == 1 && getHandleCount() == 0) createHandles();
        
        _adding = false;
    }
    
    /**
     * Outline shown while shrinked, in coordinates relative to the bundle's center; an empty path
     * otherwise or on any exception.
     */
    private Shape _getShape()
    {
        GeneralPath path = new GeneralPath();
        
        try 
        {
            // An unshrinked bundle has an empty shape, which makes painting, shape data and
            // trajectory empty too.
            if (!_shrinked || getComponentCount() <= 0) return path;
            
            Point2D p1 = new Point2D.Double();
            Point2D p2 = new Point2D.Double();
            
            getPoints(p1, p2);
            
            double xStart = p1.getX();
            double yStart = p1.getY();
            double xEnd = p2.getX();
            double yEnd = p2.getY();
            
            double dx = xStart - xEnd;
            double dy = yStart - yEnd;
            double rotation = Math.atan2(-dy, dx);
    
            Point2D lStart = new Point2D.Double();
            Point2D lEnd = new Point2D.Double();
            
            // Here the default limit is pi/2 rather than the pi used by performLayout.
            double angleMax = Math.PI / 2.0d;
            double offset = _offset;
            if (_automaticMode && _startOnBorder) 
            {
                angleMax = _computeAngleMax(rotation);
                if (angleMax == 0) angleMax = Math.PI / 2.0d;
                offset = _computeOffsetMax(getComponentCount(), angleMax);
            }
            
            path.moveTo((float) (xStart - getCenterX()), (float) (yStart - getCenterY()));
            
            // Two virtual links at positions 0 and 1 of a count of 2, shifted by minus and plus
            // half the spacing, trace the outline: start, along link 0 to the end, then back along
            // link 1 in reverse before closing at the start.
            for (int i = 0; i < 2; i++)
            {
                lStart.setLocation(p1);
                lEnd.setLocation(p2);
    
                _computeLinkPoints(dx, dy, rotation, angleMax, offset, i, 2, lStart, lEnd);
        
                int size = 8;
                double values[] = new double[size];
                if (i == 0)
                {
                    path.lineTo((float) (lStart.getX() - getCenterX()), (float) (lStart.getY() - getCenterY()));    
                    path.lineTo((float) (lEnd.getX() - getCenterX()), (float) (lEnd.getY() - getCenterY()));
                    path.lineTo((float) (xEnd - getCenterX()), (float) (yEnd - getCenterY()));        
                }
                else
                {                
                    path.lineTo((float) (lEnd.getX() - getCenterX()), (float) (lEnd.getY() - getCenterY()));    
                    path.lineTo((float) (lStart.getX() - getCenterX()), (float) (lStart.getY() - getCenterY()));           
                }
            }
            path.closePath();
            return path;
        }
        catch (Exception ex)
        {
        }
        
        // Any exception while building discards the partial path.
        path.reset();
        return path;
    }
    
    /**
     * Sets the bounds to the box spanned by the two end points with non-negative size. Example:
     * start (100,40) and end (20,10) give x 20, y 10, width 80, height 30.
     */
    private void _updateBounds()
    {
        Point2D p1 = new Point2D.Double();
        Point2D p2 = new Point2D.Double();

        if (!getPoints(p1, p2)) return;
        double xStart = p1.getX();
        double yStart = p1.getY();
        double xEnd = p2.getX();
        double yEnd = p2.getY();
        
        double x = xStart;
        double w = xEnd - xStart;
        if (w < 0)
        {
            w = xStart - xEnd;
            x = xEnd;
        }
        double y = yStart;
        double h = yEnd - yStart;
        if (h < 0)
        {
            h = yStart - yEnd;
            y = yEnd;
        }
        
        super.setBounds(x, y, w, h);
    }
}
