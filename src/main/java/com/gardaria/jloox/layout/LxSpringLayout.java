/*
 * Positions the components managed by this layout with a spring algorithm, then shifts them to the
 * chosen alignment inside the layout's bounds. performLayout calls run, which configures a Spring
 * from the settings fields and the shared node and link constraint maps, then records a center for
 * each component in _componentsPositions. If Spring reports a non-connected graph, performLayout
 * splits the components into unlinked ones, which layoutSingleComponents places in wrapped rows,
 * and linked groups, which are each run separately and stacked below those rows. The recorded
 * centers are applied in one pass afterwards, on the Swing event thread when called from a layout
 * thread. The settings and constraints are saved and restored through the JLX stream methods and
 * edited through a settings dialog.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>LxSpringLayout</code> class lays out the graph using the spring algorithm.
 * Each of the components is put on the layout, and during the layout we assume that the links
 * between the components are springs. For additional information on the algorithm used in
 * this class, see the <code>Spring</code> class.
 */
public class LxSpringLayout extends LxLayoutManager {
    /** The name of the class */
    static final String CLASS_NAME = "LxSpringLayout";

    /** Resource key prefix of the settings dialog. */
    private static final String ACTION = "spring-settings-dialog";

    /**
     * Each dialog resource key is ACTION followed by a suffix, and is passed to Resources.get
     * together with English text for the same label.
     */
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_EDGE_LENGTH_LABEL = ACTION + "EdgeLengthLabel";
    private static final String DIALOG_SIZE_LABEL = ACTION + "SizeLabel";
    private static final String DIALOG_FIX_SELECTED_LABEL = ACTION + "FixSelectedLabel";
    private static final String DIALOG_AUTO_EDGE_LABEL = ACTION + "AutomaticEdgeLengthLabel";
    private static final String DIALOG_REPAINT_LABEL = ACTION + "RepaintPeriodLabel";
    private static final String DIALOG_EPSILON_LABEL = ACTION + "EpsilonLabel";

    private static final String DIALOG_TOP_ALIGN_LABEL = ACTION + "TopAlignLabel";
    private static final String DIALOG_HORIZONTAL_SPACING_LABEL = ACTION + "HorizontalSpacingLabel";
    private static final String DIALOG_VERTICAL_SPACING_LABEL = ACTION + "VerticalSpacingLabel";
    private static final String DIALOG_FRAME_TITLE_LABEL = ACTION + "SingleComponentsSettingsLabel";
    private static final String DIALOG_AUTOMATIC_SPACING_LABEL = ACTION + "AutomaticSingleSpacingLabel";
    private static final String DIALOG_SPECIFY_SIZE_LABEL = ACTION + "SpecifyManagerSizeLabel";
    private static final String DIALOG_LAYOUT_SIZE_LABEL = ACTION + "LayoutSizeLabel";
    private static final String DIALOG_ALIGNMENT_LABEL = ACTION + "AlignmentLabel";
    private static final String DIALOG_RIGHT_LABEL = ACTION + "RightLabel";
    private static final String DIALOG_LEFT_LABEL = ACTION + "LeftLabel";
    private static final String DIALOG_CENTER_LABEL = ACTION + "CenterLabel";
    private static final String DIALOG_TOP_LABEL = ACTION + "TopLabel";
    private static final String DIALOG_HORIZONTAL_ALIGNMENT_LABEL = ACTION + "HorizontalAlignmentLabel";
    private static final String DIALOG_VERTICAL_ALIGNMENT_LABEL = ACTION + "VerticalAlignmentLabel";

    /**
     * Alignment codes stored in _horizontalAlignment and _verticalAlignment. The horizontal setter
     * accepts LEFT, RIGHT and CENTER (values up to 2), and the vertical setter accepts CENTER and
     * TOP (values from 2 up). run treats any horizontal code other than LEFT or CENTER as right,
     * and any vertical code other than CENTER as top.
     */
    public static final int LEFT_ALIGNMENT = 0;

    public static final int RIGHT_ALIGNMENT = 1;

    public static final int CENTER_ALIGNMENT = 2;

    public static final int TOP_ALIGNMENT = 3;

    /**
     * Result codes of run, chosen from the end of the message string returned by Spring.compute; a
     * null message gives 0 instead.
     */
    public static final int ERROR_NO_COMPONENT = 1;

    public static final int ERROR_NON_CONNECTED_GRAPH = 2;

    public static final int ERROR_ALL_COMPONENTS_FIXED = 3;

    // Core data

    /** Whether the edge length parameter is chosen automatically. */
    private boolean _autoEdgeLength = true;
    /**
       The edge length parameter. When <code>_autoEdgeLength</code> is <code>false</code>, this
       value is used to set the edge length parameter used in the spring algorithm,
       else the parameter is chosen automatically. The edge length is roughly the distance
       between two nodes that are connected by an edge when the spring algorithm is finished.
    */
    private double _edgeLength = 1000;
    /** Whether the bounding boxes of the components are taken into account when positioning the
        elements on the layout. */
    private boolean _useObjectsSizes = true;
    /** Whether the selected elements are fixed in place during execution of the algorithm. */
    private boolean _fixSelected = false;

    /** The horizontal spacing between single nodes. */
    private double _XSpacing = 10;
    /** The vertical spacing between single nodes. */
    private double _YSpacing = 10;
    /**
        Whether the single components should be aligned automatically, or the horizontal spacing
        should be applied between them.
    */
    private boolean _automaticSingleSpacing = true;
    /**
        Whether the size of the layout should be specified, or it should be automatically
        assigned.
    */
    private boolean _specifyLayoutSize = false;
    /** The size of the layout when it is specified. */
    private double _layoutSize = 500;

    /** The horizontal alignment of the nodes choice. */
    private int _horizontalAlignment = CENTER_ALIGNMENT;
    /** The vertical alignment of the nodes choice. */
    private int _verticalAlignment = CENTER_ALIGNMENT;

    /**
       The period of the main algorithm loop after which the graph should be repainted.
    */
    private int _repaintPeriod = 0;
    /**
       A real number that can be used to control the algorithm's behaviour.
    */
    private double _epsilon = 1.5;

    /**
        Stores the constraints and data about the nodes in the layout. If a node presents
        constraints (fixing it in place), then it is specified in this container.
    */
    private final HashMap _nodeConstraints = new HashMap();

    /**
       Stores the constraints and data about the links in the layout. Each link should
       be assigned a weight.
    */
    private final WeakHashMap _linkConstraints = new WeakHashMap();

    /** Container for the computed positions of components */
    private transient Hashtable _componentsPositions = new Hashtable();

    /**
     * The four constructors only pass their arguments on to LxLayoutManager; the settings start at
     * their field initializers and the constraint maps start empty.
     */
    public LxSpringLayout() {
        super();
    }

    public LxSpringLayout(LxContainer container) {
        super(container);
    }

    public LxSpringLayout(Rectangle2D bounds) {
        super(bounds);
    }

    public LxSpringLayout(LxContainer container, Rectangle2D bounds) {
        super(container, bounds);
    }

    // Data file handling

    public void readFromJLX(InputStream in, String file_version) throws IOException {
        // Base-class data is consumed first, so the reads below start where LxLayoutManager stops;
        // the settings are read in the same order saveAsJLX writes them.
        super.readFromJLX(in, file_version);

        // Read data fields
        _autoEdgeLength = LxSaveUtils.readBoolean(in);
        _edgeLength = LxSaveUtils.readDouble(in);
        _useObjectsSizes = LxSaveUtils.readBoolean(in);
        _fixSelected = LxSaveUtils.readBoolean(in);
        _repaintPeriod = LxSaveUtils.readInt(in);
        _epsilon = LxSaveUtils.readDouble(in);

        // Files whose version string compares below "1.3.0" under String.compareTo carry no
        // spacing, layout size or alignment data, so those fields keep their current values; a
        // null version is treated the same way.
        if(getFileVersion() != null && getFileVersion().compareTo("1.3.0") >= 0) {
            _XSpacing = LxSaveUtils.readDouble(in);
            _YSpacing = LxSaveUtils.readDouble(in);
            _automaticSingleSpacing = LxSaveUtils.readBoolean(in);
            _specifyLayoutSize = LxSaveUtils.readBoolean(in);
            _layoutSize = LxSaveUtils.readDouble(in);
            _horizontalAlignment = LxSaveUtils.readInt(in);
            _verticalAlignment = LxSaveUtils.readInt(in);
        }

        LxSaveUtils.readEndOfPart(in);

        // Constraint entries are only buffered here, with each reference kept as text beside its
        // constraint object, because the components they name are looked up later in the post
        // processing below.
        int nodeCount = LxSaveUtils.readInt(in);
        // create arrays for fixups of nodes
        final String[] nodeRefs = new String[nodeCount];
        final LxSpringNodeConstraints[] nodeCons = new LxSpringNodeConstraints[nodeCount];

        for(int i = 0; i < nodeCount; i++) {
            nodeRefs[i] = LxSaveUtils.readReference(in);
            // Java evaluates constructor arguments left to right, so the fixed flag is read before
            // the weight, the same order in which saveAsJLX writes them.
            nodeCons[i] = new LxSpringNodeConstraints(LxSaveUtils.readBoolean(in),
                                                      LxSaveUtils.readDouble(in));
        }

        final int linkCount = LxSaveUtils.readInt(in);

        // create arrays for fixups of links
        final String[] linkRefs = new String[linkCount];
        final LxSpringLinkConstraints[] linkCons = new LxSpringLinkConstraints[linkCount];

        for(int i = 0; i < linkCount; i++) {
            linkRefs[i] = LxSaveUtils.readReference(in);
            linkCons[i] = new LxSpringLinkConstraints(LxSaveUtils.readDouble(in));
        }

        // add post processing to fixup node and link constraints, at the low priority of
        // LxLayoutManager's own, which must first add the components back to this layout
        LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing() {
                private final LxSpringLayout layout = LxSpringLayout.this;
                public void run() throws IOException {
                    // Each stored reference is looked up in the layout's graph. setNodeConstraints
                    // throws IllegalArgumentException if a looked-up component is not yet a
                    // managed key of _nodeConstraints.
                    LxAbstractGraph graph = layout.getGraph();
                    for(int i = 0; i < nodeCount; i++) {
                        setNodeConstraints((LxComponent)LxSaveUtils.getComponentByReference(graph, nodeRefs[i]), nodeCons[i]);
                    }

                    for(int i = 0; i < linkCount; i++) {
                        // setLinkConstraints makes no membership check, so every resolved link
                        // gets its weight back.
                        setLinkConstraints((LxAbstractLink)LxSaveUtils.getComponentByReference(graph, linkRefs[i]), linkCons[i]);
                    }
                }
            });
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        // save base data
        super.saveAsJLX(out);

        // save data
        LxSaveUtils.writeBoolean(out, _autoEdgeLength);
        // The settings are written in a fixed order that readFromJLX relies on. The spacing, size
        // and alignment values are always written, while readFromJLX reads them only for version
        // 1.3.0 or later.
        LxSaveUtils.writeDouble(out, _edgeLength);
        LxSaveUtils.writeBoolean(out, _useObjectsSizes);
        LxSaveUtils.writeBoolean(out, _fixSelected);
        LxSaveUtils.writeInt(out, _repaintPeriod);
        LxSaveUtils.writeDouble(out, _epsilon);

        LxSaveUtils.writeDouble(out, _XSpacing);
        LxSaveUtils.writeDouble(out, _YSpacing);
        LxSaveUtils.writeBoolean(out, _automaticSingleSpacing);
        LxSaveUtils.writeBoolean(out, _specifyLayoutSize);
        LxSaveUtils.writeDouble(out, _layoutSize);

        LxSaveUtils.writeInt(out, _horizontalAlignment);
        LxSaveUtils.writeInt(out, _verticalAlignment);

        LxSaveUtils.writeEndOfPart(out);


        // The keys are copied into an array once, and both the counting pass and the writing pass
        // use it, so the count written first equals the number of entries that follow.
        Object keys[] = _nodeConstraints.keySet().toArray();
        int nodeCount = 0;

        // Managed components with a null value have no constraints and are neither counted nor
        // written.
        for(int i = 0; i < keys.length; i++)
            if(_nodeConstraints.get(keys[i]) != null)
                nodeCount++;

        LxSaveUtils.writeInt(out, nodeCount);
        LxSaveUtils.writeEndOfPart(out);


        for(int i = 0; i < keys.length; i++) {
            LxComponent c = (LxComponent)keys[i];
            LxSpringNodeConstraints snc = (LxSpringNodeConstraints)_nodeConstraints.get(c);
            if(snc != null){
                LxSaveUtils.writeReference(out, c);
                LxSaveUtils.writeBoolean(out, snc.isFixed());
                LxSaveUtils.writeDouble(out, snc.getWeight());
                LxSaveUtils.writeEndOfPart(out);

            }
        }

        // Copying the WeakHashMap keys into an array holds them strongly, so no link entry can be
        // dropped by garbage collection between the counting pass and the writing pass.
        keys = _linkConstraints.keySet().toArray();
        int linkCount = 0;

        for(int i = 0; i < keys.length; i++)
            if(_linkConstraints.get(keys[i]) != null)
                linkCount++;

        LxSaveUtils.writeInt(out, linkCount);
        LxSaveUtils.writeEndOfPart(out);

        for(int i = 0; i < keys.length; i++) {
            LxComponent c = (LxComponent)keys[i];
            LxSpringLinkConstraints snc = (LxSpringLinkConstraints)_linkConstraints.get(c);
            if(snc != null){
                LxSaveUtils.writeReference(out, c);
                LxSaveUtils.writeDouble(out, snc.getWeight());
                LxSaveUtils.writeEndOfPart(out);
            }
        }
    }

    /**
     * Class object used by createInteractively, filled on its first call and reused afterwards.
     */
    static Class layoutClass;

    /**
        Creates a <code>LxSpringLayout</code> interactively in the given view.
    */
    public static void createInteractively(LxAbstractView theTarget) {
        // The class is loaded through classForName only while layoutClass is null, and the result
        // is stored for later calls.
        LxAbstractRectangle.createInteractively
            (layoutClass == null ?
             layoutClass = classForName("com.gardaria.jloox.layout.LxSpringLayout") :
             layoutClass,
             theTarget);
    }

    // Begin LxContainer and LxLayoutManager methods
    public void add(LxComponent theComponent) {
        // A null value registers the component as managed, which the node-constraint methods
        // require. Re-adding a component replaces any constraints it had with null.
        super.add(theComponent);
        // tells that there is no constraint on the component
        _nodeConstraints.put(theComponent, null);
    }

    /**
     * Same registration as add(LxComponent); the index only matters to the base class.
     */
    public void add(LxComponent theComponent, int theIndex) {
        super.add(theComponent, theIndex);
        // tells that there is no constraint on the component
        _nodeConstraints.put(theComponent, null);
    }

    /**
     * Removing the key makes the node-constraint methods throw IllegalArgumentException for this
     * component from now on.
     */
    public void remove(LxComponent theComponent) {
        super.remove(theComponent);
        _nodeConstraints.remove(theComponent);
    }

    public void remove(int theIndex) {
        // The component is fetched before super.remove, because after the removal the index no
        // longer refers to it.
        LxComponent c = getComponent(theIndex);
        super.remove(theIndex);
        _nodeConstraints.remove(c);
    }

    public void removeAll() {
        // Every node key is cleared, but link constraints in _linkConstraints are kept.
        super.removeAll();
        _nodeConstraints.clear();
    }

    // End LxContainer and LxLayoutManager methods

    protected LxLayoutManager.SettingsDialog createSettingsDialog() {
        // Create dialog instance.
        LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
        // Extends the base dialog from LxLayoutManager with four panels and returns it packed. The
        // layout's fields change only when Apply fires, never while the user edits the controls.
        dialog.setTitle(Resources.get(DIALOG_TITLE, "Spring layout settings"));

        // ********** Create components and containers for layout/settings.
        JLabel edgeLengthLabel;
        JCheckBox fixSelButton;
        JCheckBox useSizeButton;
        JCheckBox autoLengthButton;
        JCheckBox specifySizeButton;
        JCheckBox automaticSpacingButton;
        JLabel horizontalSpacingLabel;
        JLabel verticalSpacingLabel;

        JLabel repaintLabel;
        JLabel epsilonLabel;

        JRadioButton topAlignmentButton;
        JRadioButton verticalCenterAlignmentButton;
        JRadioButton leftAlignmentButton;
        JRadioButton horizontalCenterAlignmentButton;
        JRadioButton rightAlignmentButton;

        LxLayoutManager.SettingsDialog.JDoubleField edgeLengthField;
        LxLayoutManager.SettingsDialog.JDoubleField layoutSizeField;
        LxLayoutManager.SettingsDialog.JDoubleField horizontalSpacingField;
        LxLayoutManager.SettingsDialog.JDoubleField verticalSpacingField;
        LxLayoutManager.SettingsDialog.JDoubleField repaintField;
        LxLayoutManager.SettingsDialog.JDoubleField epsilonField;


        // Panel containing settings fields.
        JPanel settingsPanel = new JPanel();
        // settingsPanel holds the size, fix and automatic-length checkboxes plus the edge length,
        // repaint and epsilon fields.
        settingsPanel.setBorder(SettingsDialog.stdHalfBorder);

        // Panel containing the single components settings.
        JPanel singleSpacingPanel = new JPanel();
        // Titled panel for how components without links are spread in rows.
        TitledBorder singleSpacingBorder = BorderFactory.createTitledBorder(" " + Resources.get(DIALOG_FRAME_TITLE_LABEL,
                                                                                                "Single components settings") + " ");
        singleSpacingBorder.setBorder(BorderFactory.createEtchedBorder());
        singleSpacingBorder.setTitleColor(Color.black);
        singleSpacingPanel.setBorder(singleSpacingBorder);

        // Panel containing the alignment choices.
        JPanel alignmentPanel = new JPanel();
        TitledBorder alignmentBorder = BorderFactory.createTitledBorder(" " + Resources.get(DIALOG_ALIGNMENT_LABEL,
                                                                                            "Horizontal / vertical  alignment") + " ");
        alignmentBorder.setBorder(BorderFactory.createEtchedBorder());
        alignmentBorder.setTitleColor(Color.black);
        alignmentPanel.setBorder(alignmentBorder);

        // Panel containing the layout size fields.
        JPanel managerSizePanel = new JPanel();
        managerSizePanel.setBorder(SettingsDialog.stdHalfBorder);

        // Layout to organize these components.
        GridBagLayout settingsLayout = new GridBagLayout();

        GridBagConstraints gbcs = new GridBagConstraints();
        gbcs.insets = SettingsDialog.stdInsets;

        GridBagLayout singleSpacingLayout = new GridBagLayout();
        GridBagLayout managerSizeLayout = new GridBagLayout();

        GridBagLayout alignmentLayout = new GridBagLayout();
        edgeLengthLabel = new JLabel(Resources.get(DIALOG_EDGE_LENGTH_LABEL, "Edge length constant"));

        repaintLabel = new JLabel(Resources.get(DIALOG_REPAINT_LABEL, "Repaint period"));

        epsilonLabel = new JLabel(Resources.get(DIALOG_EPSILON_LABEL, "Epsilon"));

        ButtonGroup horizontalButtonGroup = new ButtonGroup();
        ButtonGroup verticalButtonGroup = new ButtonGroup();

        // A radio button starts selected when it matches the current alignment; if
        // _horizontalAlignment holds a value outside the three codes, none is selected.
        leftAlignmentButton = new JRadioButton(" " + Resources.get(DIALOG_LEFT_LABEL, "Left"),
                                               _horizontalAlignment == LEFT_ALIGNMENT);
        horizontalCenterAlignmentButton = new JRadioButton(" " + Resources.get(DIALOG_CENTER_LABEL, "Center"),
                                                           _horizontalAlignment == CENTER_ALIGNMENT);

        rightAlignmentButton = new JRadioButton(" " + Resources.get(DIALOG_RIGHT_LABEL, "Right"),
                                               _horizontalAlignment == RIGHT_ALIGNMENT);

        horizontalButtonGroup.add(leftAlignmentButton);
        horizontalButtonGroup.add(horizontalCenterAlignmentButton);
        horizontalButtonGroup.add(rightAlignmentButton);


        // The vertical group offers only top and center, the two codes that setVerticalAlignment
        // accepts.
        topAlignmentButton = new JRadioButton(" " + Resources.get(DIALOG_TOP_LABEL, "Top"),
                                              _verticalAlignment == TOP_ALIGNMENT);
        verticalCenterAlignmentButton = new JRadioButton(" " + Resources.get(DIALOG_CENTER_LABEL, "Center"),
                                                         _verticalAlignment == CENTER_ALIGNMENT);

        verticalButtonGroup.add(topAlignmentButton);
        verticalButtonGroup.add(verticalCenterAlignmentButton);

        horizontalSpacingLabel = new JLabel(Resources.get(DIALOG_HORIZONTAL_SPACING_LABEL, "Horizontal spacing"));
        verticalSpacingLabel = new JLabel(Resources.get(DIALOG_VERTICAL_SPACING_LABEL, "Vertical spacing"));
        automaticSpacingButton = new JCheckBox(" " + Resources.get(DIALOG_AUTOMATIC_SPACING_LABEL,
                                                                                "Automatic horizontal spacing"),
                                               _automaticSingleSpacing);
        specifySizeButton = new JCheckBox(" " + Resources.get(DIALOG_SPECIFY_SIZE_LABEL,
                                                         "Specify layout size") + ": ", _specifyLayoutSize);
        useSizeButton = new JCheckBox(" " + Resources.get(DIALOG_SIZE_LABEL,
                                                          "Use objects' sizes"), _useObjectsSizes);
        fixSelButton = new JCheckBox(" " + Resources.get(DIALOG_FIX_SELECTED_LABEL,
                                                         "Fix selected objects"), _fixSelected);
        autoLengthButton = new JCheckBox(" " + Resources.get(DIALOG_AUTO_EDGE_LABEL,
                                                         "Automatic edge length"), _autoEdgeLength);
        // The fields are seeded with the current values; the int _repaintPeriod is shown as a
        // double.
        edgeLengthField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _edgeLength);

        repaintField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _repaintPeriod);

        epsilonField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _epsilon);

        horizontalSpacingField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _XSpacing);
        verticalSpacingField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _YSpacing);
        layoutSizeField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _layoutSize);

        // Organize containers
        settingsPanel.setLayout(settingsLayout);
        // Every panel uses the same GridBag pattern. REMAINDER ends a row, so a checkbox fills a
        // whole row, while a label with gridwidth 1 shares its row with the field that follows.
        // gbcs is one shared object changed before each setConstraints, which keeps its own copy.
        gbcs.anchor = GridBagConstraints.WEST;
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        settingsLayout.setConstraints(useSizeButton, gbcs);
        settingsPanel.add(useSizeButton);

        settingsLayout.setConstraints(fixSelButton, gbcs);
        settingsPanel.add(fixSelButton);

        settingsLayout.setConstraints(autoLengthButton, gbcs);
        settingsPanel.add(autoLengthButton);

        gbcs.anchor = GridBagConstraints.EAST;
        gbcs.gridwidth = 1;
        settingsLayout.setConstraints(edgeLengthLabel, gbcs);
        settingsPanel.add(edgeLengthLabel);
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.anchor = GridBagConstraints.CENTER;
        settingsLayout.setConstraints(edgeLengthField, gbcs);
        settingsPanel.add(edgeLengthField);

        gbcs.anchor = GridBagConstraints.EAST;
        gbcs.gridwidth = 1;
        settingsLayout.setConstraints(repaintLabel, gbcs);
        settingsPanel.add(repaintLabel);
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.anchor = GridBagConstraints.CENTER;
        settingsLayout.setConstraints(repaintField, gbcs);
        settingsPanel.add(repaintField);


        gbcs.anchor = GridBagConstraints.EAST;
        gbcs.gridwidth = 1;
        settingsLayout.setConstraints(epsilonLabel, gbcs);
        settingsPanel.add(epsilonLabel);
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.anchor = GridBagConstraints.CENTER;
        settingsLayout.setConstraints(epsilonField, gbcs);
        settingsPanel.add(epsilonField);


        singleSpacingPanel.setLayout(singleSpacingLayout);
        gbcs.anchor = GridBagConstraints.WEST;
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        singleSpacingLayout.setConstraints(automaticSpacingButton, gbcs);
        singleSpacingPanel.add(automaticSpacingButton);

        gbcs.anchor = GridBagConstraints.EAST;
        gbcs.gridwidth = 1;
        singleSpacingLayout.setConstraints(horizontalSpacingLabel, gbcs);
        singleSpacingPanel.add(horizontalSpacingLabel);

        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.anchor = GridBagConstraints.CENTER;
        singleSpacingLayout.setConstraints(horizontalSpacingField, gbcs);
        singleSpacingPanel.add(horizontalSpacingField);

        gbcs.anchor = GridBagConstraints.EAST;
        gbcs.gridwidth = 1;
        singleSpacingLayout.setConstraints(verticalSpacingLabel, gbcs);
        singleSpacingPanel.add(verticalSpacingLabel);

        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.anchor = GridBagConstraints.CENTER;
        singleSpacingLayout.setConstraints(verticalSpacingField, gbcs);
        singleSpacingPanel.add(verticalSpacingField);


        // The specify-size checkbox and the layout size field share one row.
        gbcs.anchor = GridBagConstraints.WEST;
        gbcs.gridwidth = 1;
        managerSizePanel.setLayout(managerSizeLayout);
        managerSizeLayout.setConstraints(specifySizeButton, gbcs);
        managerSizePanel.add(specifySizeButton);

        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        gbcs.anchor = GridBagConstraints.EAST;
        managerSizeLayout.setConstraints(layoutSizeField, gbcs);
        managerSizePanel.add(layoutSizeField);

        // The horizontal buttons fill the first row, and the right button ends it with REMAINDER;
        // the vertical buttons start the second row.
        alignmentPanel.setLayout(alignmentLayout);
        gbcs.anchor = GridBagConstraints.WEST;
        gbcs.gridwidth = 1;
        alignmentLayout.setConstraints(leftAlignmentButton, gbcs);
        alignmentPanel.add(leftAlignmentButton);

        gbcs.anchor = GridBagConstraints.CENTER;
        gbcs.gridwidth = 1;
        alignmentLayout.setConstraints(horizontalCenterAlignmentButton, gbcs);
        alignmentPanel.add(horizontalCenterAlignmentButton);

        gbcs.anchor = GridBagConstraints.EAST;
        gbcs.gridwidth = GridBagConstraints.REMAINDER;
        alignmentLayout.setConstraints(rightAlignmentButton, gbcs);
        alignmentPanel.add(rightAlignmentButton);



        gbcs.anchor = GridBagConstraints.WEST;
        gbcs.gridwidth = 1;
        alignmentLayout.setConstraints(topAlignmentButton, gbcs);
        alignmentPanel.add(topAlignmentButton);

        gbcs.anchor = GridBagConstraints.CENTER;
        gbcs.gridwidth = 1;
        alignmentLayout.setConstraints(verticalCenterAlignmentButton, gbcs);
        alignmentPanel.add(verticalCenterAlignmentButton);


        // Listen to firing events
        autoLengthButton.addChangeListener(new ChangeListener() {
                // Automatic edge length disables the edge length field and enables the
                // specify-size checkbox. The layout size field is enabled only when both
                // checkboxes are selected.
                public void stateChanged(ChangeEvent e) {
                    // Enable edge length field or not.
                    edgeLengthField.setEnabled(!autoLengthButton.isSelected());
                    specifySizeButton.setEnabled(autoLengthButton.isSelected());
                    layoutSizeField.setEnabled(autoLengthButton.isSelected() && specifySizeButton.isSelected());
                }
            });

        automaticSpacingButton.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Enable horizontal spacing field or not.
                    horizontalSpacingField.setEnabled(!automaticSpacingButton.isSelected());
                }
            });

        specifySizeButton.addChangeListener(new ChangeListener() {
                // This listener enables the layout size field on the size checkbox alone, without
                // looking at autoLengthButton.
                public void stateChanged(ChangeEvent e) {
                    // Enable layout size field or not.
                    layoutSizeField.setEnabled(specifySizeButton.isSelected());
                }
            });

        // Change listeners fire only on later changes, so the initial enabled states of the three
        // fields are set here from the current checkboxes. specifySizeButton itself starts enabled
        // whatever autoLengthButton shows.
        edgeLengthField.setEnabled(!autoLengthButton.isSelected());
        horizontalSpacingField.setEnabled(!automaticSpacingButton.isSelected());
        layoutSizeField.setEnabled(specifySizeButton.isSelected());

        // Add layout fields and settings fields
        // to the dialog's container.
        Container mainPanel = dialog.getMainPanel();

        // Vertical glue between the panels spreads any extra height. The order from top to bottom
        // is size, alignment, general settings and single components.
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(managerSizePanel);
        mainPanel.add(Box.createVerticalGlue());

        mainPanel.add(alignmentPanel);
        mainPanel.add(Box.createVerticalGlue());

        mainPanel.add(settingsPanel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(singleSpacingPanel);
        mainPanel.add(Box.createVerticalGlue());


        // Listen to "Apply" button
        dialog.addApplyListener(new ActionListener() {
                // Checkbox and alignment choices are stored first. The alignment goes through the
                // setters, so their range checks apply.
                public void actionPerformed(ActionEvent e) {
                    _useObjectsSizes = useSizeButton.isSelected();
                    _autoEdgeLength = autoLengthButton.isSelected();
                    _fixSelected = fixSelButton.isSelected();
                    _automaticSingleSpacing = automaticSpacingButton.isSelected();
                    _specifyLayoutSize = specifySizeButton.isSelected();
                    if (topAlignmentButton.isSelected())
                        setVerticalAlignment(TOP_ALIGNMENT);
                    if (verticalCenterAlignmentButton.isSelected())
                        setVerticalAlignment(CENTER_ALIGNMENT);

                    if (horizontalCenterAlignmentButton.isSelected())
                        setHorizontalAlignment(CENTER_ALIGNMENT);
                    if (leftAlignmentButton.isSelected())
                        setHorizontalAlignment(LEFT_ALIGNMENT);
                    if (rightAlignmentButton.isSelected())
                        setHorizontalAlignment(RIGHT_ALIGNMENT);

                    // The edge length field is read only when automatic length is off, so an
                    // invalid entry there is otherwise ignored.
                    if (!_autoEdgeLength) {
                        double value = edgeLengthField.getValue();
                        if (Double.isNaN(value))
                            return;
                        _edgeLength = value;
                    }

                    // The numeric fields are stored in order, and the first one whose value is NaN
                    // ends the handler. For example, a NaN epsilon keeps the new repaint period
                    // but leaves epsilon, both spacings and the layout size unchanged. A NaN edge
                    // length stops all of them.
                    double value;
                    value = repaintField.getValue();
                    if(Double.isNaN(value))
                        return;
                    // The cast truncates toward zero, so 2.9 becomes 2.
                    _repaintPeriod = (int)value;

                    value = epsilonField.getValue();
                    if(Double.isNaN(value))
                        return;
                    _epsilon = value;

                    value = horizontalSpacingField.getValue();
                    if(Double.isNaN(value))
                        return;
                    _XSpacing = value;

                    value = verticalSpacingField.getValue();
                    if(Double.isNaN(value))
                        return;
                    _YSpacing = value;

                    value = layoutSizeField.getValue();
                    if(Double.isNaN(value))
                        return;
                    _layoutSize = value;
                }
            });

        dialog.pack();

        return dialog;
    }

    /**
     * Clears the previous positions, lays out all managed components, and on a non-connected
     * result lays them out again in groups. It returns 0, a code from run or
     * layoutConnectedComponents, or LAYOUT_INTERRUPTED.
     */
    protected int performLayout() {
        // layout components
        _componentsPositions.clear();
        // The first pass lays out every component together. If it reports a non-connected graph,
        // all of these positions are replaced below, since each component is then placed again
        // either as single or in a group.
        int r = run(getComponents(), getComponentCount(), 0, 0);
        // After each long step this returns LAYOUT_INTERRUPTED when the current thread is the
        // layout thread and has been told to stop, and no positions are applied.
        if(Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
            return LAYOUT_INTERRUPTED;

        // if there is a non-connected graph, we make several layouts, one for each
        // graph. Thus several spring layout algorithm are launched
        if(r == ERROR_NON_CONNECTED_GRAPH) {
            // here we pass the vertical align to TOP_ALIGNMENT while the separate
            // graphs are stacked; the previous alignment is restored afterwards.
            int graphVerticalAlignment = getVerticalAlignment();
            setVerticalAlignment(TOP_ALIGNMENT);
            // hashtable to search links between nodes easier
            Hashtable nodeIndices = null;
            // the list of all the components in the layout
            LxComponent components[] = getComponents();
            // the list of all the components in the graph
            LxComponent graphComponents[] = components[0].getGraph().getComponents();
            int nodeCount = components.length;

            nodeIndices = new Hashtable();

            // create hashtable from node to its index
            for(int i = 0; i < nodeCount; i++) {
                nodeIndices.put(components[i], new Integer(i));
            }

            // matrix telling which link, if any, joins two nodes
            LxAbstractLink edges[][] = new LxAbstractLink[nodeCount][nodeCount];

            // Only links whose two ends are both components of this layout enter the matrix, at
            // both [n1][n2] and [n2][n1]. A link to a component outside the layout therefore does
            // not make its end count as linked.
            for(int i = 0; i < graphComponents.length; i++) {
                LxComponent curComponent = graphComponents[i];
                // find link and update the edge matrix
                if((curComponent != null) && (curComponent instanceof LxAbstractLink)) {
                    LxAbstractLink curLink = (LxAbstractLink)curComponent;
                    Object tmp1 = nodeIndices.get(curLink.getHandle1().getComponent());
                    if(tmp1 != null) {
                        Object tmp2 = nodeIndices.get(curLink.getHandle2().getComponent());
                        if(tmp2 != null) {
                            int n1 = ((Integer)tmp1).intValue();
                            int n2 = ((Integer)tmp2).intValue();
                            edges[n1][n2] = curLink;
                            edges[n2][n1] = curLink;
                        }
                    }
                }
            }

            // the list of single component
            Vector singleComponents = new Vector();
            // the list of connected components
            Vector connectedComponents = new Vector();

            if(edges != null) {
                // store single components and connected components separately
                for(int i = 0; i < edges.length; i++) {
                    // A component is single when its whole row in edges is null.
                    boolean single = true;
                    for(int j = 0; j < edges.length; j++) {

                        if(edges[i][j] != null) {
                            single = false;
                        }
                    }
                    if(single)
                        singleComponents.add(components[i]);
                    else
                        connectedComponents.add(components[i]);
                }
            }

            Rectangle2D singleRect = null;

            // layout single components
            if(singleComponents.size() > 0) {
                // The list is non-empty here, so toArray returns an array of exactly its size.
                singleRect = layoutSingleComponents((LxComponent[])singleComponents.toArray(new LxComponent[1]));
            }
            else
                singleRect = new Rectangle2D.Double(0, 0, 0, 0);

            if(Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
                return LAYOUT_INTERRUPTED;

            if(connectedComponents.size() > 0) {
                // layout non-single components
                r = layoutConnectedComponents((Vector)connectedComponents.clone(), edges, nodeIndices, singleRect);
            }
            // The saved alignment is restored through the setter, which accepts both values that
            // _verticalAlignment can hold after its own setter.
            setVerticalAlignment(graphVerticalAlignment);
        }

        if(Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
            return LAYOUT_INTERRUPTED;

        // apply positions
        Runnable post = new Runnable() {
                public void run() {
                    preLayoutProcess();
                    for(Enumeration e = _componentsPositions.keys(); e.hasMoreElements();) {
                        LxComponent curComponent = (LxComponent)e.nextElement();
                        Point2D pos = (Point2D)_componentsPositions.get(curComponent);
                        if(pos != null)
                            curComponent.setCenter(pos);
                    }
                    postLayoutProcess();
                }
            };

        // On a LayoutThread the moves are queued to the Swing event thread, so this method returns
        // r before they are applied; on any other thread they are applied at once.
        if(Thread.currentThread() instanceof LxLayoutManager.LayoutThread) {
            SwingUtilities.invokeLater(post);
        }
        else
            post.run();

        return r;
    }

    // main layout function. Internal use only. Calls the spring algorithm to position components
    int run(LxComponent components[], int nodeCount, double deltaX, double deltaY) {
        // Computes centers for the first nodeCount components and stores them in
        // _componentsPositions, shifted for alignment unless some node is fixed, then maps
        // Spring's message to a result code. deltaX and deltaY displace the aligned group;
        // layoutConnectedComponents uses deltaY to stack groups. A new Spring is built on every
        // call.
        Spring sk = new Spring();

        // With no components nothing is computed or stored, and 0 is returned.
        if(nodeCount == 0) {
            return 0;
        }
        Rectangle2D bounds;
        // A specified size gives a square of side _layoutSize at the layout's top-left corner;
        // otherwise the layout's own bounds are used.
        if(_specifyLayoutSize) {
            bounds = new Rectangle2D.Double(getX(), getY(), _layoutSize, _layoutSize);
        }
        else
            bounds = getBounds2D();

        sk.setRectangle(bounds);

        sk.setAutoEdgeLength(_autoEdgeLength);
        sk.setEdgeLength(_edgeLength);
        // Object sizes are either used on both axes or ignored on both.
        sk.setWidthIgnored(!_useObjectsSizes);
        sk.setHeightIgnored(!_useObjectsSizes);
        sk.setFixSelected(_fixSelected);
        sk.setRepaintPeriod(_repaintPeriod);
        sk.setEpsilon(_epsilon);
        // The maps are handed over as they are, so Spring sees the same constraint objects that
        // the public setters manage.
        sk.setNodeConstraints(_nodeConstraints);
        sk.setLinkConstraints(_linkConstraints);

        String s = sk.compute(components, nodeCount);
        if(Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
            return LAYOUT_INTERRUPTED;

        // hasFixed decides whether the alignment shift is applied. When _fixSelected is on, only
        // selection counts and the fixed flags in node constraints are not checked; otherwise only
        // those flags count.
        boolean hasFixed = false;

        if (_fixSelected) {
            for(int i=0; i<nodeCount; i++) {
                if (components[i].isSelected()) {
                    hasFixed = true;
                    break;
                }
            }
        }
        else {
            for(int i = 0; i < nodeCount; i++) {
                LxSpringNodeConstraints lsnc = (LxSpringNodeConstraints)_nodeConstraints.get(components[i]);
                if(lsnc != null && lsnc.isFixed()) {
                    hasFixed = true;
                    break;
                }
            }
        }

        // With a fixed node the centers are kept exactly as computed, since the shift below moves
        // every node, fixed ones included.
        if(hasFixed) {
            for(int i = 0; i < nodeCount; i++) {
                _componentsPositions.put(components[i], new Point2D.Double(sk.centerX[i], sk.centerY[i]));
            }
        }
        else {
            // The group's box is the union of each component's current width and height, centered
            // at its computed position.
            Rectangle2D.Double componentsRect = null;
            for(int i = 0; i < nodeCount; i++) {
                if(componentsRect == null) {
                    componentsRect = new Rectangle2D.Double(sk.centerX[i] - components[i].getWidth() / 2,
                                                            sk.centerY[i] - components[i].getHeight() / 2,
                                                            components[i].getWidth(),
                                                            components[i].getHeight());
                }
                else {
                    componentsRect.add(new Rectangle2D.Double(sk.centerX[i] - components[i].getWidth() / 2,
                                                              sk.centerY[i] - components[i].getHeight() / 2,
                                                              components[i].getWidth(),
                                                              components[i].getHeight()));
                }
            }

            // horizontal alignment
            double hOffset = 0;

            // Every center is later reduced by hOffset, which moves the box's left edge, center or
            // right edge onto the layout's left edge, center or right edge plus deltaX. For LEFT
            // with getX() 100, a box starting at x 40 and deltaX 0, hOffset is -60, every center
            // moves right by 60 and the box starts at 100.
            if(_horizontalAlignment == LEFT_ALIGNMENT)
                hOffset = -deltaX + componentsRect.getX() - getX();
            else if(_horizontalAlignment == CENTER_ALIGNMENT)
                hOffset = -deltaX + componentsRect.getX() + componentsRect.getWidth() * 0.5 - getCenterX();
            else
                hOffset = -deltaX + componentsRect.getX() + componentsRect.getWidth() - getX() - getWidth();


            // vertical alignment
            double vOffset = 0;
            // Any code other than CENTER puts the box's top at getY() plus deltaY; with deltaY 60
            // the box top lands 60 below the layout's top.
            if(_verticalAlignment == CENTER_ALIGNMENT)
                vOffset = -deltaY + componentsRect.getY() + componentsRect.getHeight() * 0.5 - getCenterY();
            else
                vOffset = -deltaY + componentsRect.getY() - getY();

            for(int i = 0; i < nodeCount; i++) {
                _componentsPositions.put(components[i], new Point2D.Double(sk.centerX[i] - hOffset, sk.centerY[i] - vOffset));
            }
        }

        // Positions are stored whatever Spring reports, and the message only picks the code. Null
        // gives 0, text ending in "to layout" gives ERROR_NO_COMPONENT, text ending in
        // "non-connected graph!" gives ERROR_NON_CONNECTED_GRAPH, and any other text gives
        // ERROR_ALL_COMPONENTS_FIXED.
        if(s == null) {
            return 0;
        }
        else if(s.endsWith("to layout")) {
            return ERROR_NO_COMPONENT;
        }
        else if(s.endsWith("non-connected graph!")) {
            return ERROR_NON_CONNECTED_GRAPH;
        }
        return ERROR_ALL_COMPONENTS_FIXED;
    }

    /**
     * Places the given components in rows across the layout width: a first pass groups them into
     * rows, and a second pass places each row. It returns a rectangle at the layout's top-left
     * corner, of full width, whose height is the sum of the row heights plus _YSpacing after each
     * row.
     */
    private Rectangle2D layoutSingleComponents(LxComponent components[]) {
        // align single components
        double endX = 0;
        double maxHeight = 0;
        double y = 0;
        // widths of all the lines created by the single components
        // first element = width of first line
        Vector allWidths = new Vector();
        // heights of all the lines created by the single components
        // first element = height of first line
        Vector allHeights = new Vector();
        // the number of components by line
        Vector allComponentsCount = new Vector();
        // aligning single components on the line. Check whether we must go to a new line
        int componentsCount = 0;
        // A row ends when the next component would push endX past getWidth(), and that component
        // opens the next row, so a component wider than the layout sits alone. If the very first
        // component is too wide, an empty row with count 0 and height 0 is recorded before it.
        for(int i = 0; i < components.length; i++) {
            if(endX + components[i].getWidth() > getWidth()) {
                allHeights.add(new Double(maxHeight));
                allWidths.add(new Double(endX));
                allComponentsCount.add(new Integer(componentsCount));
                endX = 0;
                maxHeight = 0;
                componentsCount = 0;
            }

            maxHeight = Math.max(maxHeight, components[i].getHeight());
            // With automatic spacing the rows are measured without gaps; otherwise each component
            // adds _XSpacing after it, the trailing one included.
            if(_automaticSingleSpacing)
                endX += components[i].getWidth();
            else
                endX += components[i].getWidth() + _XSpacing;

            componentsCount++;
        }

        // The last row is recorded here because the loop records a row only when a later component
        // does not fit.
        allHeights.add(new Double(maxHeight));
        allWidths.add(new Double(endX));
        allComponentsCount.add(new Integer(componentsCount));

        double spacing = _XSpacing;
        double X = 0;
        y = 0;
        // positionning single components with the heights and widths of lines
        int offset = 0;
        for(int i = 0; i < allComponentsCount.size(); i++) {
            int count = ((Integer)allComponentsCount.elementAt(i)).intValue();
            double curY = ((Double)allHeights.elementAt(i)).doubleValue();
            double curX = ((Double)allWidths.elementAt(i)).doubleValue();
            // special case. If it is not the last line, compute horizontal spacing to
            // occupy the whole break of line. Otherwise display with old spacing
            if((i < allComponentsCount.size() - 1 || allComponentsCount.size() == 1)
               && count > 1) {
                spacing = (getWidth() - curX) / (count - 1);
            }
            X = 0;
            for(int j = 0; j < count; j++) {
                // Each component is centered horizontally on its own width and vertically within
                // its row's height.
                Point2D.Double pos = new Point2D.Double(getX() + X + components[offset + j].getWidth() / 2,
                                                        getY() + y + curY / 2);
                _componentsPositions.put(components[offset + j], pos);
                // The computed spacing applies only with automatic spacing; otherwise the fixed
                // _XSpacing is used even though spacing was computed.
                if(_automaticSingleSpacing)
                    X += components[offset + j].getWidth() + spacing;
                else
                    X += components[offset + j].getWidth() + _XSpacing;
            }
            y += curY + _YSpacing;
            offset += count;
        }
        return new Rectangle2D.Double(getX(), getY(), getWidth(), y);
    }
    /**
     * Depth-first walk from node over the links in edges, appending each reached node to
     * foundGraph and removing it from individuals. The other end of each link is picked by
     * comparing it with node, so a link from a node to itself leads back to node and is skipped as
     * already found. The recursion depth grows with the size of the group.
     */
    private void findConnectedComponents(LxComponent node, Vector individuals,
                                         LxAbstractLink edges[][],
                                         Hashtable nodeIndices,
                                         Vector foundGraph) {
        // put the node in the current graph and remove it from the individuals
        foundGraph.add(node);
        individuals.remove(node);
        Vector adjacentNodes = new Vector();
        // node is always a key of nodeIndices, because every link in edges has both ends in that
        // table.
        int n = ((Integer)nodeIndices.get(node)).intValue();
        // search all adjacent nodes of current node
        for(int i = 0; i < edges.length; i++) {
            if(edges[n][i] != null) {
                adjacentNodes.add(edges[n][i]);
            }
        }
        for(int i = 0; i < adjacentNodes.size(); i++) {
            LxAbstractLink link = (LxAbstractLink)adjacentNodes.elementAt(i);
            LxComponent nextNode = null;
            if(link.getHandle2().getComponent() != node)
                nextNode = link.getHandle2().getComponent();
            else
                nextNode = link.getHandle1().getComponent();
            // Checking foundGraph keeps cycles from being walked twice.
            if(!foundGraph.contains(nextNode)) {
                findConnectedComponents(nextNode, individuals, edges, nodeIndices, foundGraph);
            }
        }
    }
    /**
     * Splits individuals into linked groups, lays each out with run and stacks them downward below
     * rect, largest group first. It returns the last nonzero code from run, 0 if there is none, or
     * LAYOUT_INTERRUPTED.
     */
    private int layoutConnectedComponents(Vector individuals, LxAbstractLink edges[][], Hashtable nodeIndices, Rectangle2D rect) {
        int r = 0;
        Vector allGraphs = new Vector();
        // first find connected components
        while(individuals.size() > 0) {
            Vector foundGraph = new Vector();
            // Each pass starts at the first remaining component and removes its whole group, so
            // the loop ends once every component belongs to a group.
            findConnectedComponents((LxComponent)individuals.elementAt(0), individuals, edges, nodeIndices, foundGraph);
            allGraphs.add(foundGraph);
        }
        // now sort the connected graphs by decreasing number of nodes
        Vector[] graphs = (Vector[])allGraphs.toArray(new Vector[1]);
        // Groups are sorted by descending size; Arrays.sort on objects is stable, so groups of
        // equal size keep the order in which they were found.
        Arrays.sort(graphs, new Comparator() {
                public boolean equals(Object obj) {
                    return false;
                }
                public int compare(Object o1, Object o2) {
                    if(((Vector)o1).size() > ((Vector)o2).size())
                        return -1;
                    else if(((Vector)o1).size() == ((Vector)o2).size())
                        return 0;
                    return 1;
                }
            });


        // now run the layout for each connected graph, and put
        // the result in the hashtable of all the components positions
        // 10 is the spacing between non connected components
        double y = rect.getHeight() + 10;
        for(int i = 0; i < graphs.length; i++) {
            LxComponent comps[] = (LxComponent[])graphs[i].toArray(new LxComponent[0]);

            // Each group is aligned with its top at getY() plus y, because performLayout set TOP
            // alignment before calling this method.
            int tmpr = run(comps, comps.length, 0, y);

            if(Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
                return LAYOUT_INTERRUPTED;
            // A later nonzero code overwrites an earlier one, so only the last is reported.
            if(tmpr != 0)
                r = tmpr;

            // The group's box is rebuilt from the stored centers and current sizes, and the next
            // group starts 10 below its bottom, measured from getY(). With a block of rows 50 high
            // the first group starts at 60; if its box ends at getY() + 260, the next group starts
            // at 270.
            Rectangle2D.Double componentsRect = null;
            //compute the Y end of the component for the new position of all the others
            for(int j = 0; j < comps.length; j++) {
                Point2D p = (Point2D)_componentsPositions.get(comps[j]);
                if(componentsRect == null) {
                    componentsRect = new Rectangle2D.Double(p.getX() - comps[j].getWidth() / 2,
                                                            p.getY() - comps[j].getHeight() / 2,
                                                            comps[j].getWidth(),
                                                            comps[j].getHeight());
                }
                else {
                    componentsRect.add(new Rectangle2D.Double(p.getX() - comps[j].getWidth() / 2,
                                                              p.getY() - comps[j].getHeight() / 2,
                                                              comps[j].getWidth(),
                                                              comps[j].getHeight()));
                }
            }
            // 10 is the spacing between non connected components
            y = componentsRect.getY() + componentsRect.getHeight() - getY() + 10;
        }
        return r;
    }
    /**
     * Returns specified constraints for a given node.
     * If the node has just been added, the returned value is <code>null</code>; no constraint,
     * no weight data has been associated to it.
     */
    public LxSpringNodeConstraints getNodeConstraints(LxComponent theComponent) {
        // Only components added to this layout are keys, and any other component raises
        // IllegalArgumentException. A managed component without constraints returns null.
        if( !_nodeConstraints.containsKey(theComponent) )
            throw new IllegalArgumentException
                ("Component " + theComponent + " is not managed by this layout");
        return (LxSpringNodeConstraints)_nodeConstraints.get(theComponent);
    }

    public void removeNodeConstraints(LxComponent theComponent) {
        if( !_nodeConstraints.containsKey(theComponent) )
            throw new IllegalArgumentException
                ("Component " + theComponent + " is not managed by this layout");
        // The value is set to null rather than removing the key, so the component stays managed
        // and can take new constraints.
        _nodeConstraints.put(theComponent, null);
    }

    public void setNodeConstraints(LxComponent theComponent,
                                   LxSpringNodeConstraints theConstraints) {
        if( !_nodeConstraints.containsKey(theComponent) )
            throw new IllegalArgumentException
                ("Component " + theComponent + " is not managed by this layout");
        // Any previous constraints are replaced, and passing null has the same effect as
        // removeNodeConstraints.
        _nodeConstraints.put(theComponent, theConstraints);
    }

    /**
     * Returns specified constraints for a given link.
     * If no constraints have been set for the link, the returned value is <code>null</code>.
     */
    public LxSpringLinkConstraints getLinkConstraints(LxAbstractLink theComponent) {
        // Unlike the node methods, no membership check is made; a link that was never given
        // constraints returns null.
        return (LxSpringLinkConstraints) _linkConstraints.get(theComponent);
    }

    public void removeLinkConstraints(LxAbstractLink theComponent) {
        _linkConstraints.remove(theComponent);
    }

    public void setLinkConstraints(LxAbstractLink theComponent,
                                   LxSpringLinkConstraints theConstraints) {
        // Keys are held weakly, so an entry disappears once its link is no longer strongly
        // reachable elsewhere.
        _linkConstraints.put(theComponent, theConstraints);
    }

    public boolean getAutoEdgeLength() {
        return _autoEdgeLength;
    }

    public double getEdgeLength() {
        return _edgeLength;
    }

    public double getEpsilon() {
        return _epsilon;
    }

    public int getRepaintPeriod() {
        return _repaintPeriod;
    }

    public boolean getUseObjectsSizes() {
        return _useObjectsSizes;
    }

    public void setAutoEdgeLength(boolean theAutoEdgeLength) {
        _autoEdgeLength = theAutoEdgeLength;
    }

    public void setEdgeLength(double theEdgeLength) {
        _edgeLength = theEdgeLength;
    }

    public void setEpsilon(double theEpsilon) {
        _epsilon = theEpsilon;
    }

    /**
     * The value is passed to Spring unchanged on each run; the dialog truncates a typed value to
     * an int.
     */
    public void setRepaintPeriod(int thePeriod) {
        _repaintPeriod = thePeriod;
    }

    public void setUseObjectsSizes(boolean theUseObjectsSizes) {
        _useObjectsSizes = theUseObjectsSizes;
    }

    public int getHorizontalAlignment() {
        return _horizontalAlignment;
    }

    public void setHorizontalAlignment(int theHorizontalAlignment) {
        // Only values up to CENTER_ALIGNMENT are accepted, so TOP_ALIGNMENT is silently ignored
        // here.
        if (theHorizontalAlignment <= CENTER_ALIGNMENT)
            _horizontalAlignment = theHorizontalAlignment;
    }

    public int getVerticalAlignment() {
        return _verticalAlignment;
    }

    public void setVerticalAlignment(int theVerticalAlignment) {
        // Only values from CENTER_ALIGNMENT upward are accepted, so LEFT and RIGHT are silently
        // ignored; performLayout relies on this setter to switch temporarily to TOP.
        if(theVerticalAlignment >= CENTER_ALIGNMENT)
            _verticalAlignment = theVerticalAlignment;
    }

    public boolean getSpecifyLayoutSize() {
        return _specifyLayoutSize;
    }

    public void setSpecifyLayoutSize(boolean specifyLayoutSize) {
        // When true, run lays out inside a square of side getLayoutSize() at the layout's corner
        // instead of the layout's bounds.
        _specifyLayoutSize = specifyLayoutSize;
    }

    public boolean getAutomaticSingleSpacing() {
        return _automaticSingleSpacing;
    }

    public void setAutomaticSingleSpacing(boolean automaticSingleSpacing) {
        // When true, rows of single components except the last are spread over the layout width;
        // when false, each gap is getXSpacing().
        _automaticSingleSpacing = automaticSingleSpacing;
    }
    public double getLayoutSize() {
        return _layoutSize;
    }

    public void setLayoutSize(double layoutSize) {
        _layoutSize = layoutSize;
    }

    public double getXSpacing() {
        return _XSpacing;
    }

    public void setXSpacing(double spacing) {
        _XSpacing = spacing;
    }

    public double getYSpacing() {
        return _YSpacing;
    }

    /**
     * Added below every row of single components, so it also counts in the height of the block
     * above the linked groups.
     */
    public void setYSpacing(double spacing) {
        _YSpacing = spacing;
    }
    static Class classForName(String name) {
        try {
            // ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked Error, so
            // callers need no catch.
            return Class.forName( name );
        }
        catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
