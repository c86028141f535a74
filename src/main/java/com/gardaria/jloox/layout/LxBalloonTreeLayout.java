/*
 * Arranges the components held by this layout manager as a balloon tree, where each node's
 * children sit on an arc around it, each inside its own angular sector. performLayout calls
 * buildTree, which wraps each component in a TreeNode. It turns every graph link whose two ends
 * are both managed into a two-way adjacency, then orients that adjacency away from the chosen
 * root. computeRadiuses then recurses to the leaves to pick each child's sector, its distance and
 * the bounding box of every subtree, and calculateAbsolutePosition walks back down, turning those
 * polar offsets into coordinates. The tree state in _compToNode and the TreeNode fields is rebuilt
 * on every layout, so the two recursive passes must run in that order on the same build. The
 * settings dialog, the setters and the JLX read and save methods all share the same setting
 * fields, and a root can also be picked by clicking a component in a view.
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
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Layout manager placing its components as a "balloon tree": starting from a root,
 * the children of each node are arranged on a circle around it.
 * <p>
 * The input objects are represented by <code>LxComponent</code> instances, which are held
 * as children of the <code>LxBalloonTreeLayout</code>. Links (<code>LxAbstractLink</code> instances) between the
 * different components are considered only if both of their ends are associated
 * with components that are also children of the
 * <code>LxBalloonTreeLayout</code>. Links themselves cannot be added to the layout.
 * </p>
 */
public class LxBalloonTreeLayout extends LxLayoutManager {

    static final String CLASS_NAME = "LxBalloonTreeLayout";

    private static boolean DEBUG = false;

    /* Constants enabling to set the spacing between nodes.
       The user can choose to set <code>REGULAR_ANGLE_SPACING</code>, which will set the angles
       at the same value. With <code>PROPORTIONAL_ANGLE_SPACING</code>, the angles will be set
       according to the surface area each node takes into account.
       <code>REGULAR_ANGLE_SPACING</code> by default
       @see #getMethod() */
    public static final int REGULAR_ANGLE_SPACING = 0;
    /**
     * These values are also the item indexes of the spacing combo box in the settings dialog,
     * whose getSelectedIndex is stored straight into _angleSpacing, so the numbering must follow
     * the order of the combo labels.
     */
    public static final int PROPORTIONAL_ANGLE_SPACING = 1;

    /* Constants enabling to set in which order the nodes will be considered.
              The user can choose among:
              <code>LIST_ORDER</code>:     the order index of the links between the nodes
              <code>ANGLE_ORDER</code>:    the polar angle position of the node
              <code>SURFACE_ORDER</code>:  the surface occupied by the nodes
              <code>ANGLE_ORDER</code> by default
     @see #getOrder() */
    public static final int LIST_ORDER = 0;
    /**
     * These values are also the item indexes of the order combo box (List, Angle, Surface).
     * computeRadiuses treats any value other than SURFACE_ORDER and ANGLE_ORDER as list order,
     * which keeps children sorted by component index.
     */
    public static final int ANGLE_ORDER = 1;
    public static final int SURFACE_ORDER = 2;

    /* layout errors */
    public static final int ERROR_TREE_HAS_NO_ROOT = 1;
    /**
     * Non-zero results returned by buildTree and passed on by performLayout, where 0 means the
     * layout ran. ERROR_TREE_HAS_NO_ROOT means no root is set, ERROR_ROOT_NOT_MANAGED means the
     * root is not among this manager's components, and ERROR_NOT_A_TREE means setParent reached a
     * node twice.
     */
    public static final int ERROR_ROOT_NOT_MANAGED = 2;
    public static final int ERROR_NOT_A_TREE = 3;

    /**
     * Set by setRoot, by a click in grab mode, or after loading. It must be one of this manager's
     * components, or buildTree returns ERROR_ROOT_NOT_MANAGED.
     */
    LxComponent _root;   // root of the tree
    /**
     * Holds the greatest level found by the last setParent walk, with the root at 0; it stays -1
     * before any walk and when the walk throws.
     */
    private int _depth; // number of levels of descendance
    private int _order;
    /**
     * Direction in degrees of the middle of the root's sector. 0 points along the positive x axis,
     * and angles grow counterclockwise on screen because y offsets are negated.
     */
    private double _initialAngle;
    /**
     * When true, performLayout scales every radius so the bounding box of the whole tree fits the
     * manager's width and height, and centres that box; the components keep their own size.
     */
    private boolean _fitManagerBounds;
    /**
     * Sector widths in degrees for the root, for nodes whose children are all leaves, and for all
     * other nodes (see TreeNode.getAngleRange); their setters accept only values in (0, 360].
     */
    private double _rootAngleRange;
    private double _leafAngleRange;
    private double _generalAngleRange;
    /**
     * Lower bound on how far beyond the parent's half diagonal a child's centre is placed; it also
     * scales the extra spacing term in computeRadiuses.
     */
    private double _minimumRadius;
    private int _angleSpacing;
    /**
     * Maps each managed component to its TreeNode. buildTree clears and refills it, and
     * performLayout reads it to find the root and each component's computed position.
     */
    private transient Hashtable _compToNode = null;
    /**
     * Nodes in the order of getComponents(); each node's _orderVar equals its index here.
     */
    private transient TreeNode[] _nodes;
    /**
     * Shows the string form of the chosen root in the settings dialog; it is updated when a root
     * is grabbed and each time the dialog is built.
     */
    JLabel _grab_label;
    /**
     * View in which root grabbing happens: the first view of the graph, taken when the grab button
     * is pressed.
     */
    LxAbstractView _view;
    /**
     * Non-null only while root grabbing is active. The grab button ignores presses while it is
     * set, and _grabCleanUp checks it to know whether there is anything to undo.
     */
    private Cursor _cursor;
    /**
     * The ESC action the view had before grabbing began, registered again by _grabCleanUp.
     */
    private ActionListener _old_action;

    /**
     * Keystroke for the escape character, used to cancel root grabbing.
     */
    private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke('\u001b');
    /**
     * Every dialog resource key starts with this action name, and each Resources.get lookup
     * supplies an English fallback text.
     */
    private static final String ACTION = "balloontree-settings-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_ROOT_LABEL = ACTION + "RootLabel";
    private static final String DIALOG_LEAVES_LABEL = ACTION + "LeavesLabel";
    private static final String DIALOG_GENERAL_LABEL = ACTION + "GeneralLabel";
    private static final String DIALOG_GRAB_ROOT_LABEL = ACTION + "GrabRootLabel";
    private static final String DIALOG_DEFAULT_ROOT_LABEL = ACTION + "DefaultLabel";
    private static final String DIALOG_METHOD_LABEL = ACTION + "MethodLabel";
    private static final String DIALOG_ANGLE_SPACING_LABEL = ACTION + "AngleSpacingLabel";
    private static final String DIALOG_ORDER_LABEL = ACTION + "OrderLabel";
    private static final String DIALOG_LIST_ORDER_LABEL = ACTION + "ListOrderLabel";
    private static final String DIALOG_SURFACE_ORDER_LABEL = ACTION + "SurfaceOrderLabel";
    private static final String DIALOG_ANGLE_ORDER_LABEL = ACTION + "AngleOrderLabel";
    private static final String DIALOG_REGULAR_ANGLE_SPACING_LABEL = ACTION + "RegularSpacingLabel";
    private static final String DIALOG_PROPORTIONAL_ANGLE_SPACING_LABEL = ACTION + "ProportionalSpacingLabel";
    private static final String DIALOG_MINIMUM_RADIUS_LABEL = ACTION + "MinimumRadiusLabel";
    private static final String DIALOG_FIT_TO_BOUNDS_LABEL = ACTION + "FitToBoundsLabel";
    private static final String DIALOG_INITIAL_ANGLE_LABEL = ACTION + "InitialAngleLabel";
    private static final String DIALOG_ANGLE_RANGE_LABEL = ACTION + "AngleRangeLabel";

    /**
     * Added to the view only while root grabbing is active. A click on empty space finds no
     * component and leaves grabbing on; a click on a component makes it the root, clears its
     * selection and ends grabbing. The new root only takes effect at the next layout.
     */
    private MouseListener _lstnr = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            LxComponent comp = _view.getLxComponentAt(e.getX(), e.getY());
            if (comp == null) {
                return;
            }
            _grab_label.setText("" + comp);
            _root = comp;
            _root.setSelected(false);
            _grabCleanUp();
        }
    };

    /**
     * All four constructors set the same defaults: no root, angle order, regular spacing, 360
     * degree ranges, fit to bounds on and a minimum radius of 20. A new field has to be set in
     * each of them.
     */
    public LxBalloonTreeLayout() {
        super();
        _root = null;
        _depth = -1;
        _order = ANGLE_ORDER;
        _initialAngle = 0.0;
        _fitManagerBounds = true;
        _rootAngleRange = 360.0;
        _leafAngleRange = 360.0;
        _generalAngleRange = 360.0;
        _minimumRadius = 20.0;
        _angleSpacing = REGULAR_ANGLE_SPACING;
        _compToNode = new Hashtable();
        _nodes = null;

        _grab_label = new JLabel("                " +
                Resources.get(DIALOG_DEFAULT_ROOT_LABEL, "???") + "                ");
        _view = null;
        _cursor = null;
        _old_action = null;
    }

    /**
     * Same defaults as the no-argument constructor; the container goes to the superclass.
     */
    public LxBalloonTreeLayout(LxContainer graphOrContainer) {
        super(graphOrContainer);
        _root = null;
        _depth = -1;
        _order = ANGLE_ORDER;
        _initialAngle = 0.0;
        _fitManagerBounds = true;
        _rootAngleRange = 360.0;
        _leafAngleRange = 360.0;
        _generalAngleRange = 360.0;
        _minimumRadius = 20.0;
        _angleSpacing = REGULAR_ANGLE_SPACING;
        _compToNode = new Hashtable();
        _nodes = null;

        _grab_label = new JLabel("                " +
                Resources.get(DIALOG_DEFAULT_ROOT_LABEL, "???") + "                ");
        _view = null;
        _cursor = null;
        _old_action = null;
    }

    /**
     * Same defaults as the no-argument constructor; the relative bounds go to the superclass.
     */
    public LxBalloonTreeLayout(Rectangle2D relativeBounds) {
        super(relativeBounds);
        _root = null;
        _depth = -1;
        _order = ANGLE_ORDER;
        _initialAngle = 0.0;
        _fitManagerBounds = true;
        _rootAngleRange = 360.0;
        _leafAngleRange = 360.0;
        _generalAngleRange = 360.0;
        _minimumRadius = 20.0;
        _angleSpacing = REGULAR_ANGLE_SPACING;
        _compToNode = new Hashtable();
        _nodes = null;

        _grab_label = new JLabel("                " +
                Resources.get(DIALOG_DEFAULT_ROOT_LABEL, "???") + "                ");
        _view = null;
        _cursor = null;
        _old_action = null;
    }

    /**
     * Same defaults as the no-argument constructor; the container and relative bounds go to the
     * superclass.
     */
    public LxBalloonTreeLayout(LxContainer graphOrContainer, Rectangle2D relativeBounds) {
        super(graphOrContainer, relativeBounds);
        _root = null;
        _depth = -1;
        _order = ANGLE_ORDER;
        _initialAngle = 0.0;
        _fitManagerBounds = true;
        _rootAngleRange = 360.0;
        _leafAngleRange = 360.0;
        _generalAngleRange = 360.0;
        _minimumRadius = 20.0;
        _angleSpacing = REGULAR_ANGLE_SPACING;
        _compToNode = new Hashtable();
        _nodes = null;

        _grab_label = new JLabel("                " +
                Resources.get(DIALOG_DEFAULT_ROOT_LABEL, "???") + "                ");
        _view = null;
        _cursor = null;
        _old_action = null;
    }

    /**
     * Reads the fields in exactly the order saveAsJLX writes them, after the superclass part, so a
     * change to one method needs the same change in the other. The root is stored as a reference
     * and resolved in a post-processing step, once getGraph can look it up among the loaded
     * components.
     */
    public void readFromJLX(InputStream in, final String reference) throws IOException {
        super.readFromJLX(in, reference);

        final String rootReference = LxSaveUtils.readReference(in);
        _depth = LxSaveUtils.readInt(in);
        _order = LxSaveUtils.readInt(in);
        _angleSpacing = LxSaveUtils.readInt(in);
        _fitManagerBounds = LxSaveUtils.readBoolean(in);
        _initialAngle = LxSaveUtils.readDouble(in);
        _rootAngleRange = LxSaveUtils.readDouble(in);
        _leafAngleRange = LxSaveUtils.readDouble(in);
        _generalAngleRange = LxSaveUtils.readDouble(in);
        _minimumRadius = LxSaveUtils.readDouble(in);

        // Consumes the end marker that saveAsJLX writes with writeEndOfPart.
        LxSaveUtils.readEndOfPart(in);

        LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
            public void run() throws IOException {
                LxAbstractGraph graph = getGraph();
                _root = LxSaveUtils.getComponentByReference(graph, rootReference);
            }
        });
    }

    /**
     * Writes the root reference first, then the depth, order, spacing, the fit flag and the five
     * doubles, in the order readFromJLX reads them back.
     */
    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);

        getComponents();
        LxSaveUtils.writeReference(out, _root);

        LxSaveUtils.writeInt(out, _depth);
        LxSaveUtils.writeInt(out, _order);
        LxSaveUtils.writeInt(out, _angleSpacing);
        LxSaveUtils.writeBoolean(out, _fitManagerBounds);
        LxSaveUtils.writeDouble(out, _initialAngle);
        LxSaveUtils.writeDouble(out, _rootAngleRange);
        LxSaveUtils.writeDouble(out, _leafAngleRange);
        LxSaveUtils.writeDouble(out, _generalAngleRange);
        LxSaveUtils.writeDouble(out, _minimumRadius);

        LxSaveUtils.writeEndOfPart(out);
    }

    /**
     * Delegates to the rectangle helper, so a balloon tree manager is drawn interactively in a
     * view in the same way as other rectangles.
     */
    public static void createInteractively(LxAbstractView view) {
        LxAbstractRectangle.createInteractively(LxBalloonTreeLayout.class, view);
    }

    /**
     * Adds panels to the superclass dialog for the root, the method, the angle ranges and the
     * other properties. The widgets start from the current field values, and nothing is written
     * back until the apply listener runs.
     */
    protected SettingsDialog createSettingsDialog() {
        SettingsDialog dialog = super.createSettingsDialog();
        dialog.setTitle(Resources.get(DIALOG_TITLE, "Balloon tree layout settings"));

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // build root panel
        JPanel root_panel = new JPanel();
        JLabel root_label = new JLabel(Resources.get(DIALOG_ROOT_LABEL, "Root:"));
        c.weighty = 1;
        c.weightx = 1;
        c.insets = SettingsDialog.stdInsets;

        JButton button = new JButton(Resources.get(DIALOG_GRAB_ROOT_LABEL, "Grab root..."));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A press while grabbing is already active does nothing, so the saved cursor and
                // ESC action are not overwritten.
                if (_cursor != null) {
                    return;
                }

                LxAbstractGraph g;
                // The graph comes from the first managed component when there is one, otherwise
                // from the manager itself; grabbing does not start if there is no graph or it has
                // no view.
                if (getComponentCount() != 0) {
                    g = getComponent(0).getGraph();
                } else {
                    g = getGraph();
                }

                if ((g == null) || (g.getViewCount() == 0)) {
                    return;
                }
                _view = g.getView(0);
                _view.requestFocus();

                // Storing the old cursor is what marks grab mode as active.
                _cursor = _view.getCursor();
                _view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                // ESC cancels grabbing and then reopens the settings dialog through the superclass
                // action.
                ActionListener escape_action = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        _grabCleanUp();
                        getAction("settings-dialog-action").actionPerformed(null);
                    }
                };

                // The previous ESC action is kept so that _grabCleanUp can register it again after
                // removing this one.
                _old_action = _view.getActionForKeyStroke(ESC_KEY);
                _view.registerKeyboardAction(escape_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);
                _view.addMouseListener(_lstnr);
            }
        });

        root_panel.setLayout(gridbag);
        root_panel.setBorder(SettingsDialog.stdHalfBorder);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(root_label, c);
        root_panel.add(root_label);

        c.gridwidth = GridBagConstraints.REMAINDER;
        gridbag.setConstraints(_grab_label, c);
        root_panel.add(_grab_label);

        gridbag.setConstraints(button, c);
        root_panel.add(button);

        // build method panel
        JPanel method_panel = new JPanel();
        method_panel.setBorder(BorderFactory.createTitledBorder(
                SettingsDialog.stdHalfBorder, " " + Resources.get(DIALOG_METHOD_LABEL, "Method") + " ",
                TitledBorder.LEADING, TitledBorder.TOP));
        TitledBorder myBorder = (TitledBorder) method_panel.getBorder();
        myBorder.setTitleColor(Color.black);
        method_panel.setLayout(new GridBagLayout());

        // angle spacing choice: REGULAR_ANGLE_SPACING or PROPORTIONAL_ANGLE_SPACING
        JLabel _angleSpacing_label = new JLabel(Resources.get(DIALOG_ANGLE_SPACING_LABEL, "Angle spacing:"));
        _angleSpacing_label.setHorizontalAlignment(SwingConstants.CENTER);
        final String[] modeLabels = {Resources.get(
                DIALOG_REGULAR_ANGLE_SPACING_LABEL, "Regular"),
                Resources.get(DIALOG_PROPORTIONAL_ANGLE_SPACING_LABEL, "Proportional")};

        final JComboBox modeChoice = new JComboBox(modeLabels);
        // Selecting by index relies on REGULAR_ANGLE_SPACING and PROPORTIONAL_ANGLE_SPACING being
        // 0 and 1, in the same order as modeLabels.
        modeChoice.setSelectedIndex(_angleSpacing);
        modeChoice.setPreferredSize(new Dimension(105, (int) modeChoice.getPreferredSize().getHeight()));

        method_panel.add(_angleSpacing_label, new GridBagConstraints(0, 0, 1, 1,
                1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        method_panel.add(modeChoice, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));

        // order choice: LIST_ORDER, ANGLE_ORDER or SURFACE_ORDER
        JLabel _order_label = new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Order:"));
        _order_label.setHorizontalAlignment(SwingConstants.RIGHT);
        final String[] orderLabels = {Resources.get(DIALOG_LIST_ORDER_LABEL, "List"),
                Resources.get(DIALOG_ANGLE_ORDER_LABEL, "Angle"),
                Resources.get(DIALOG_SURFACE_ORDER_LABEL, "Surface")};

        final JComboBox orderChoice = new JComboBox(orderLabels);
        // Selecting by index relies on LIST_ORDER, ANGLE_ORDER and SURFACE_ORDER being 0, 1 and 2,
        // in the same order as orderLabels.
        orderChoice.setSelectedIndex(_order);
        orderChoice.setPreferredSize(new Dimension(105, (int) orderChoice.getPreferredSize().getHeight()));

        method_panel.add(_order_label, new GridBagConstraints(0, 1, 1, 1,
                1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        method_panel.add(orderChoice, new GridBagConstraints(1, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 0, 0, 5), 0, 0));

        JPanel properties_panel = new JPanel();
        properties_panel.setBorder(SettingsDialog.stdHalfBorder);
        properties_panel.setLayout(new BoxLayout(properties_panel, BoxLayout.Y_AXIS));

        // build angle range panel
        JPanel angle_range_panel = new JPanel();
        angle_range_panel.setLayout(new GridBagLayout());
        angle_range_panel.setBorder(BorderFactory.createTitledBorder(
                SettingsDialog.stdHalfBorder, " " + Resources.get(DIALOG_ANGLE_RANGE_LABEL, "Angle range") + " ",
                TitledBorder.LEADING, TitledBorder.TOP));
        TitledBorder angle_range_Border = (TitledBorder) angle_range_panel.getBorder();
        angle_range_Border.setTitleColor(Color.black);
        JLabel root_label1 = new JLabel(Resources.get(DIALOG_ROOT_LABEL, "Root"));
        final SettingsDialog.JDoubleField rootRangeField = new SettingsDialog.JDoubleField(dialog,
                _rootAngleRange);
        rootRangeField.setColumns(4);

        JLabel _leaves_label = new JLabel(Resources.get(DIALOG_LEAVES_LABEL, "Leaves"));
        final SettingsDialog.JDoubleField leafRangeField = new SettingsDialog.JDoubleField(dialog,
                _leafAngleRange);
        leafRangeField.setColumns(4);

        JLabel _general_label = new JLabel(Resources.get(DIALOG_GENERAL_LABEL, "Others"));
        final SettingsDialog.JDoubleField generalRangeField = new SettingsDialog.JDoubleField(dialog,
                _generalAngleRange);
        generalRangeField.setColumns(4);

        angle_range_panel.add(root_label1, new GridBagConstraints(0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        angle_range_panel.add(_leaves_label, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        angle_range_panel.add(_general_label, new GridBagConstraints(2, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        angle_range_panel.add(rootRangeField, new GridBagConstraints(0, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 10, 0, 10), 0, 0));
        angle_range_panel.add(leafRangeField, new GridBagConstraints(1, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 10, 0, 10), 0, 0));
        angle_range_panel.add(generalRangeField, new GridBagConstraints(2, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(5, 10, 0, 10), 0, 0));

        JPanel a_panel = new JPanel();
        final SettingsDialog.JDoubleField initAngleField = new SettingsDialog.JDoubleField(dialog, _initialAngle);
        initAngleField.setColumns(4);
        a_panel.setLayout(new GridBagLayout());
        a_panel.add(new JLabel(Resources.get(DIALOG_INITIAL_ANGLE_LABEL, "Initial angle")),
                new GridBagConstraints(0, 0, 1, 1,
                        1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(3, 0, 0, 20), 0, 0));
        a_panel.add(initAngleField, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 0, 0, 10), 0, 0));

        final SettingsDialog.JDoubleField minRadiusField = new SettingsDialog.JDoubleField(dialog, _minimumRadius);
        minRadiusField.setColumns(4);
        // The minimum radius field can be edited only while fit to bounds is off, and the checkbox
        // listener below keeps the two in step.
        minRadiusField.setEnabled(!_fitManagerBounds);
        a_panel.add(new JLabel(Resources.get(DIALOG_MINIMUM_RADIUS_LABEL, "Minimum radius")),
                new GridBagConstraints(0, 1, 1, 1,
                        1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(3, 0, 0, 20), 0, 0));
        a_panel.add(minRadiusField, new GridBagConstraints(1, 1, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 0, 0, 10), 0, 0));
        String fitToBoundsLabel = Resources.get(DIALOG_FIT_TO_BOUNDS_LABEL, "Fit to bounds");
        final JCheckBox fitToBoundsBox = new JCheckBox(fitToBoundsLabel, _fitManagerBounds);
        fitToBoundsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                minRadiusField.setEnabled(!fitToBoundsBox.isSelected());
            }
        });
        a_panel.add(fitToBoundsBox, new GridBagConstraints(0, 2, 2, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(3, 0, 0, 5), 0, 0));
        properties_panel.add(a_panel);
        properties_panel.add(Box.createVerticalGlue());

        final Container mainPanel = dialog.getMainPanel();
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(root_panel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(Box.createVerticalStrut(6));
        mainPanel.add(method_panel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(angle_range_panel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(Box.createVerticalStrut(6));
        mainPanel.add(properties_panel);
        mainPanel.add(Box.createVerticalGlue());

        // Apply writes the settings in a fixed order and stops at the first field that holds no
        // valid number (NaN), so every later setting keeps its old value; fit to bounds is always
        // applied. Each range field is then refilled from the stored range, so a value outside (0,
        // 360] that the setter rejects is replaced by the value still in use.
        dialog.addApplyListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
        /* properties */
                setFitManagerBounds(fitToBoundsBox.isSelected());
                double initAngleValue = initAngleField.getValue();
                double value;
                if (Double.isNaN(initAngleValue)) {
                    return;
                }
                setInitialAngle(initAngleValue);

                value = minRadiusField.getValue();
                if (Double.isNaN(value)) {
                    return;
                }
                setMinimumRadius(value);

                value = rootRangeField.getValue();
                if (Double.isNaN(value)) {
                    return;
                }
                setRootAngleRange(value);
                rootRangeField.setText("" + getRootAngleRange());

                value = leafRangeField.getValue();
                if (Double.isNaN(value)) {
                    return;
                }
                setLeafAngleRange(value);
                leafRangeField.setText("" + getLeafAngleRange());

                value = generalRangeField.getValue();
                if (Double.isNaN(value)) {
                    return;
                }
                setGeneralAngleRange(value);
                generalRangeField.setText("" + getGeneralAngleRange());

        /* method */
                setOrder(orderChoice.getSelectedIndex());
                setAngleSpacing(modeChoice.getSelectedIndex());
            }
        });

        dialog.pack();

        // the root will be updated in its label
        if (_root != null) {
            // Refreshes the label with the current root, which setRoot or loading may have changed
            // since the label was last set.
            _grab_label.setText("" + _root);
        }
        return dialog;
    }

    /**
     * Thrown by setParent when orienting the adjacency from the root reaches a node a second time;
     * buildTree turns it into ERROR_NOT_A_TREE.
     */
    private static class NotATreeException extends Exception {
        public NotATreeException() {
            super();
        }
    }

    /**
     * Returns 0 on success, an error code from buildTree, ERROR_ROOT_NOT_MANAGED, or
     * LAYOUT_INTERRUPTED when the layout thread has been asked to stop; that check is repeated
     * between the costly steps. Positions are first computed in a frame with the root at 0,0, and
     * then shifted into the manager.
     */
    protected int performLayout() {
        // no layout if there is no components
        if (getComponentCount() == 0) {
            return 0;
        }

        // construction of the structure
        int r = buildTree();
        // buildTree's error code is passed on unchanged; no component has been moved at this
        // point.
        if (r != 0) {
            return r;
        }
        // Only the layout thread checks its own stop flag, so a call from any other thread always
        // runs to the end.
        if ((Thread.currentThread() == _layoutThread) && (!_layoutThread.isGoing())) {
            return LAYOUT_INTERRUPTED;
        }

        TreeNode rn = (TreeNode) _compToNode.get(_root);
        if (rn == null) {
            return ERROR_ROOT_NOT_MANAGED;
        }
        // The root is the origin of the relative frame; the offsets added later move the tree to
        // the manager's centre.
        rn._absolutePositionX = 0;
        rn._absolutePositionY = 0;

        // compute the radii of the whole tree, starting from the root
        double rootAngle = 180;
        // Half the root's diagonal, which is the radius of the circle enclosing the root; every
        // child distance includes it, so children start outside that circle. For a 30 by 40 root
        // it is 25.
        double parentRadius = 0.5 * Math.sqrt(rn._width * rn._width + rn._height * rn._height);
        // Fills every node's child sectors, child radii and subtree bounds, down to the leaves.
        // The returned distance of the root itself is not needed, and passing 180 matches the cap
        // that computeRadiuses applies to that angle.
        rn.computeRadiuses(rootAngle, _initialAngle, parentRadius);
        if ((Thread.currentThread() == _layoutThread) && (!_layoutThread.isGoing())) {
            return LAYOUT_INTERRUPTED;
        }

        double scaleX = 1.0, scaleY = 1.0;
        // A single factor keeps the shape: the smaller of the width and height ratios. A 400 by
        // 300 manager with tree bounds of 800 by 200 gives min(0.5, 1.5) = 0.5. Only the radii are
        // scaled, not the node sizes.
        if (_fitManagerBounds) {
            scaleX = Math.min(getWidth() / rn._lineOfDescentBounds.getWidth(),
                    getHeight() / rn._lineOfDescentBounds.getHeight());
            scaleY = scaleX;
        }

        // following the relative positions, one can compute the absolute ones
        rn.calculateAbsolutePosition(_initialAngle, scaleX, scaleY);

        // then the components are moved on the graph
        LxComponent[] comps = getComponents();
        comps[0].getGraph();

        // Without fitting, the root lands on the manager's centre.
        double offsetX = getCenterX();
        double offsetY = getCenterY();

        // With fitting, the scaled centre of the whole subtree box is moved onto the manager's
        // centre instead of the root. For example, bounds x from -100 to 300 have centre 100,
        // which at scale 0.5 gives offsetX = centerX - 50.
        if (_fitManagerBounds) {
            offsetX += -(rn._lineOfDescentBounds.getX() + rn._lineOfDescentBounds.getWidth() / 2.0) * scaleX;
            offsetY += -(rn._lineOfDescentBounds.getY() + rn._lineOfDescentBounds.getHeight() / 2.0) * scaleY;
        }

        final double finalOffsetX = offsetX;
        final double finalOffsetY = offsetY;
        final LxComponent[] comps_final = comps;

        if ((Thread.currentThread() == _layoutThread) && (!_layoutThread.isGoing())) {
            return LAYOUT_INTERRUPTED;
        }
        // Moves the components between preLayoutProcess and postLayoutProcess. Components without
        // a node are skipped, and components not reached from the root keep node position 0,0, so
        // they land on the offset point.
        Runnable run = new Runnable() {
            public void run() {
                preLayoutProcess();
                for (int i = 0; i < comps_final.length; i++) {
                    TreeNode node = (TreeNode) _compToNode.get(comps_final[i]);
                    if (node == null) {
                        continue;
                    }
                    double x = node._absolutePositionX + finalOffsetX;
                    double y = node._absolutePositionY + finalOffsetY;
                    comps_final[i].setCenter(x, y);
                }
                postLayoutProcess();
            }
        };
        // On a LayoutThread the moves are queued on the Swing event thread, and 0 is returned
        // before the components have moved; on any other thread the moves run at once.
        if (Thread.currentThread() instanceof LxLayoutManager.LayoutThread) {
            SwingUtilities.invokeLater(run);
        } else {
            run.run();
        }
        return 0;
    }

    /**
     * Links are rejected because the tree comes from the graph's links between managed components,
     * which buildTree reads.
     */
    public void add(LxComponent comp) {
        if (comp instanceof LxAbstractLink) {
            throw new IllegalArgumentException("Links cannot be added to a tree layout.");
        }
        super.add(comp);
    }

    public void add(LxComponent comp, int index) {
        if (comp instanceof LxAbstractLink) {
            throw new IllegalArgumentException("Links cannot be added to a tree layout.");
        }
        super.add(comp, index);
    }

    /**
     * Returns the same value as getAngleSpacing.
     */
    public int getMethod() {
        return _angleSpacing;
    }

    public int getOrder() {
        return _order;
    }

    public LxComponent getRoot() {
        return _root;
    }

    /**
     * Stores the value without checking it; computeRadiuses handles only the two spacing constants
     * and leaves every child sector at 0 for any other value.
     */
    public void setMethod(int method) {
        _angleSpacing = method;
    }

    public void setOrder(int order) {
        _order = order;
    }

    /**
     * Takes effect at the next layout, where buildTree checks that the root is managed.
     */
    public void setRoot(LxComponent root) {
        _root = root;
    }

    /**
     * construction of the tree with the components and links of the container.
     * The root as its descending is the structure of the <code>LxBalloonTreeLayout</code>.
     */
    private int buildTree() {
        // Nodes are rebuilt from scratch each time, so parents, child lists and computed values
        // never carry over from an earlier layout.
        _compToNode.clear();
        int n = getComponentCount();
        if (n == 0) {
            return 0;
        }

        LxComponent[] components = getComponents();
        _nodes = new TreeNode[n];
        for (int i = 0; i < n; i++) {
            LxComponent c = components[i];
            _nodes[i] = new TreeNode(c);
            _compToNode.put(c, _nodes[i]);
        }
        // The component index becomes the node's order key, which addLinkToNode uses to keep
        // children sorted; this sorting is what list order uses.
        for (int i = 0; i < n; i++) {
            _nodes[i]._orderVar = i;
        }
        for (int i = 0; i < n; i++) {
            // Sizes are copied once here; computeRadiuses and the surface comparisons read these
            // copies.
            _nodes[i]._width = components[i].getWidth();
            _nodes[i]._height = components[i].getHeight();
        }

        // All components of the graph are scanned for links, because links cannot be managed here.
        // The graph is taken from the first component, so all managed components are treated as
        // belonging to it.
        LxComponent[] allComps = components[0].getGraph().getComponents();

        for (int i = 0; i < allComps.length; i++) {
            LxComponent c = allComps[i];
            if (!(c instanceof LxAbstractLink)) {
                continue;
            }

            LxAbstractLink l = (LxAbstractLink) c;
            TreeNode n1 = (TreeNode) _compToNode.get(l.getHandle1().getComponent());
            TreeNode n2 = (TreeNode) _compToNode.get(l.getHandle2().getComponent());
            // A link with an end outside this manager adds nothing.
            if ((n1 == null) || (n2 == null)) {
                continue;
            }

            // Each link is recorded in both directions, and setParent later removes the direction
            // that points back to the parent. A second link between the same pair is ignored by
            // addLinkToNode.
            n1.addLinkToNode(n2);
            n2.addLinkToNode(n1);
        }

        if (_root == null) {
            return ERROR_TREE_HAS_NO_ROOT;
        }
        TreeNode rn = (TreeNode) _compToNode.get(_root);
        if (rn == null) {
            return ERROR_ROOT_NOT_MANAGED;
        }
        // The depth stays -1 if the walk throws.
        _depth = -1;
        try {
            // Walks depth-first from the root, giving each reachable node its parent and level;
            // nodes that are not reached get no parent and are not positioned.
            _depth = rn.setParent(null);
        } catch (NotATreeException e) {
            return ERROR_NOT_A_TREE;
        }
        return 0;
    }

    /* private class representing the structure of each component */
    private class TreeNode {
        /**
         * Distance from the root counted in edges, set by setParent.
         */
        private int _level = -1;    // level of descendance
        private int _gotIt = 0;
        /**
         * Index of the component in getComponents(), used as the sort key by addLinkToNode.
         */
        private double _orderVar = 0;
        private double _width;
        private double _height;                   // dimensions of the node
        private final LxComponent _component;
        private TreeNode _parent;          /* father*/
        private final Vector _children;        /**children*/
        /**
         * Indexed like _children once computeRadiuses has put them in order: the unscaled distance
         * from this node's centre to each child's centre.
         */
        private double[] _childrenRadiuses;
        /**
         * Sector width in degrees given to each child, with the same indexing; the sectors are
         * laid side by side from the start of this node's range.
         */
        private double[] _childrenAngleSectors;
        /**
         * Centre relative to the root, already scaled, filled in top-down by
         * calculateAbsolutePosition.
         */
        private double _absolutePositionX;
        private double _absolutePositionY;
        /**
         * Relative to this node's centre and unscaled; covers this node and the subtree box of
         * every descendant. Built by computeRadiuses.
         */
        private Rectangle2D _lineOfDescentBounds = null;   // the box containing all descendants

        /**
         * constructor for a TreeNode
         *
         * @param c : component
         */
        public TreeNode(LxComponent c) {
            // The size is filled in by buildTree; the zeros here are only initial values.
            _component = c;
            _parent = null;
            _children = new Vector();
            _childrenRadiuses = null;
            _childrenAngleSectors = null;
            _width = 0;
            _height = 0;
        }

        /**
         * Recurses into each child first, so each result is built from its children's results.
         * angle is this node's sector width, parentAngle the direction of the axis from the parent
         * to this node, and parentRadius the parent's half diagonal. Fills the child sectors,
         * radii and _lineOfDescentBounds, and returns the distance from the parent's centre plus
         * the x and y of the subtree box centre relative to this node. It reorders _children, and
         * calculateAbsolutePosition must then walk them in that same order.
         */
        private double[] computeRadiuses(double angle, double parentAngle, double parentRadius) {
            int n = _children.size();
            // A sector wider than a half circle counts as 180 degrees only when this node's own
            // distance is computed; the range shared out among its children comes from
            // getAngleRange.
            if (angle > 180) {
                angle = 180;
            }    // the sector of a node is limited to a half circle
            // A leaf keeps null arrays, and every later loop over the children runs zero times for
            // it.
            if (n > 0) {
                _childrenRadiuses = new double[n];
                _childrenAngleSectors = new double[n];
            }
            TreeNode child = null;
      /* initialization of a box containing all necessary radiuses */
            _lineOfDescentBounds = new Rectangle2D.Double(-_width / 2, -_height / 2,
                    _width, _height);
            // This node's half diagonal, passed to each child as its parentRadius.
            double bounds_radius = 0.5 * Math.sqrt(_width * _width + _height * _height);
            // Child sectors are laid counterclockwise, starting half the range before the axis, so
            // the range is centred on parentAngle.
            double startAngle = parentAngle - getAngleRange() / 2.0;
      /* Sorting the children */
            if (_order == SURFACE_ORDER) {
                // Surface order sorts ascending by subtree surface, then moves every second
                // element to the end, working backwards. With five children a<b<c<d<e, j=2 moves
                // d, giving a,b,c,e,d, and j=1 moves b, giving a,c,e,d,b, so the largest subtree
                // ends up in the middle of the range.
                Collections.sort(_children, new nodeSurfaceComparator());

                for (int j = (n - 1) / 2; j > 0; j--) {
                    Object o = _children.remove(j * 2 - 1);
                    _children.add(o);
                }
            } else if (_order == ANGLE_ORDER) {
                // Angle order keeps the current angular arrangement of the children around this
                // node; list order leaves them sorted by component index.
                Collections.sort(_children, new nodeAngleComparator());
            }

      /* keeps only the interval angle needed according to the act case */
            double coeff_sum = 0.0;
            /****sum of the factor coeff*/
            for (int i = 0; i < n; i++) {
                // Each child's weight is the square root of its subtree surface factor.
                coeff_sum += Math.sqrt(((TreeNode) _children.get(i)).getChildrenSurfaceFactor());
            }
            double remaining_angleRange = getAngleRange();
            // Sectors are handed out from the largest subtree to the smallest through a sorted
            // copy, and ind maps each one back to its position in the already ordered _children.
            Vector copy_children = (Vector) _children.clone();
            Collections.sort(copy_children, new nodeSurfaceComparator());
            for (int i = n - 1; i >= 0; i--) {
                TreeNode cn = (TreeNode) copy_children.get(i);
                int ind = _children.indexOf(cn);
                // Regular spacing gives every child an equal share: a 360 degree range with 4
                // children gives 90 degrees each.
                if (_angleSpacing == REGULAR_ANGLE_SPACING) {
                    _childrenAngleSectors[ind] = getAngleRange() / n;
                } else if (_angleSpacing == PROPORTIONAL_ANGLE_SPACING) {
                    // Proportional spacing gives each child the remaining range times its weight
                    // divided by the weights still left, capped at 180 degrees, or 360 for an only
                    // child. With a range of 360 and weights 3 and 1, the larger child gets
                    // min(180, 270) = 180, leaving 180 for weight 1 alone, which gets min(180,
                    // 180) = 180. Going from the largest first passes any capped share on to the
                    // smaller children.
                    double d = Math.sqrt(cn.getChildrenSurfaceFactor());
                    double max = 180;
                    if (n == 1) {
                        max = 360;
                    }
                    _childrenAngleSectors[ind] = Math.min(max, remaining_angleRange * d / coeff_sum);
                    remaining_angleRange -= _childrenAngleSectors[ind];
                    coeff_sum -= d;
                }
            }


            // A second pass in the final order: each child's axis is the middle of its sector, and
            // its subtree is solved recursively with that sector and this node's half diagonal.
            for (int i = 0; i < n; i++) {
                child = (TreeNode) _children.get(i);

                // The angle on which the child circle rests
                double angleOfAxis = startAngle + _childrenAngleSectors[i] / 2.0;

                // the resulting radiuses of the child, computed recursively
                double[] aa = child.computeRadiuses(_childrenAngleSectors[i],
                        angleOfAxis, bounds_radius);
                _childrenRadiuses[i] = aa[0];
                // Converts the polar offset to a screen offset. y is negated so that positive
                // angles point up on screen: at 90 degrees and radius 50, the child centre is at
                // (0, -50).
                double x = _childrenRadiuses[i] * Math.cos(Math.toRadians(angleOfAxis));
                double y = -_childrenRadiuses[i] * Math.sin(Math.toRadians(angleOfAxis));

                // adjust the LineOfDesOfBounds
                x += aa[1];
                // The child's subtree box centre lies aa[1], aa[2] away from the child's own
                // centre; placing a box of that size there makes this node's box cover the whole
                // subtree.
                y += aa[2];
                double ww = child._lineOfDescentBounds.getWidth();
                double wh = child._lineOfDescentBounds.getHeight();
                _lineOfDescentBounds.add(new Rectangle2D.Double(x - ww / 2, y - wh / 2, ww, wh));

                // Angle ranges can be different
                startAngle = angleOfAxis + _childrenAngleSectors[i] / 2.0;
            }

            // update the radius
            double wb = _lineOfDescentBounds.getWidth();
            double hb = _lineOfDescentBounds.getHeight();
            double bound_radius_insider = 0.5 * Math.sqrt(wb * wb + hb * hb);

            // a and b are the edges of this node's sector as seen from the parent. m becomes the
            // smallest distance along the axis at which no corner of the subtree box lies past
            // either edge line. With the node centre at (m cos, -m sin) on screen, a corner (cx,
            // cy) lies on the line at angle a when m sin - cy = tan(a)(m cos + cx), which gives m
            // = (cy + cx tan a) / (sin - cos tan a).
            double a = parentAngle - angle / 2.0;
            double b = parentAngle + angle / 2.0;
            double sinAngle = Math.sin(Math.toRadians(parentAngle));
            double cosAngle = Math.cos(Math.toRadians(parentAngle));
            Point2D.Double[] c = {new Point2D.Double(_lineOfDescentBounds.getMinX(),
                    _lineOfDescentBounds.getMinY()),
                    new Point2D.Double(_lineOfDescentBounds.getMinX(),
                            _lineOfDescentBounds.getMaxY()),
                    new Point2D.Double(_lineOfDescentBounds.getMaxX(),
                            _lineOfDescentBounds.getMaxY()),
                    new Point2D.Double(_lineOfDescentBounds.getMaxX(),
                            _lineOfDescentBounds.getMinY())};
            // Because m starts at 0, it never goes negative when every corner is already inside
            // the sector.
            double m = 0.0;

            // tan has no value when an edge is vertical; that line is then x = 0, and a corner
            // touches it when m cos + cx = 0, which gives m = -cx / cos.
            if ((a == -90) || (a == 90)) {
                for (int i = 0; i < 4; i++) {
                    m = Math.max(m, -c[i].x / cosAngle);
                }
            } else {
                double ta = Math.tan(Math.toRadians(a));
                double tb = Math.tan(Math.toRadians(b));
                for (int i = 0; i < 4; i++) {
                    m = Math.max(m, (c[i].y + c[i].x * ta) / (sinAngle - cosAngle * ta));
                }
            }

            // The same test for the other edge, b.
            if ((b == -90) || (b == 90)) {
                for (int i = 0; i < 4; i++) {
                    m = Math.max(m, -c[i].x / cosAngle);
                }
            } else {
                double ta = Math.tan(Math.toRadians(a));
                double tb = Math.tan(Math.toRadians(b));
                for (int i = 0; i < 4; i++) {
                    m = Math.max(m, (c[i].y + c[i].x * tb) / (sinAngle - cosAngle * tb));
                }
            }

            double centerx = _lineOfDescentBounds.getCenterX();
            double centery = _lineOfDescentBounds.getCenterY();
            double big = 6.0;
            // Adds a spacing term proportional to _minimumRadius that depends on this node's
            // sector width; for a sector of 0 degrees it adds nothing.
            m += Math.sin(Math.pow(Math.toRadians(angle), big) / 612.0) * _minimumRadius;
            // The distance is always at least _minimumRadius beyond the parent's half diagonal:
            // with parentRadius 25, m 10 and a minimum of 20, the result is 45.
            double[] aaa = {Math.max(m + parentRadius, _minimumRadius + parentRadius), centerx, centery};
            return aaa;
        }

        /**
         * Top-down pass that turns each child's stored radius and sector into a position relative
         * to the root, scaled by scaleX and scaleY. It repeats the angle walk of computeRadiuses
         * (start at the axis minus getAngleRange()/2, then advance by each sector), so the two
         * must stay identical or children leave the sectors they were sized for. It must run after
         * computeRadiuses on the same build, once this node's own position is set.
         */
        private void calculateAbsolutePosition(double angle_vater, double scaleX, double scaleY) {
            double angle_vater_steht;
            int n = _children.size();
            if (n == 0) {
                return;
            }
            double slice;
            TreeNode child = null;
            slice = getAngleRange();
            angle_vater_steht = angle_vater - slice / 2.0;

            for (int i = 0; i < n; i++) {
                child = (TreeNode) _children.get(i);

                double bounds_radius = 0.5 * Math.sqrt(_width * _width + _height * _height);
                double angle_kind = angle_vater_steht + _childrenAngleSectors[i] / 2.0;
                // Child centre = this node's centre plus the scaled polar offset, with y negated
                // as in computeRadiuses.
                double x = _absolutePositionX + _childrenRadiuses[i] * scaleX * Math.cos(Math.toRadians(angle_kind));
                double y = _absolutePositionY - _childrenRadiuses[i] * scaleY * Math.sin(Math.toRadians(angle_kind));
                // store the new position, then place the child's descendants
                child._absolutePositionX = x;
                child._absolutePositionY = y;
                // Grandchildren are placed only after the child's position is stored, because they
                // are offset from it.
                child.calculateAbsolutePosition(angle_kind, scaleX, scaleY);

                angle_vater_steht = angle_kind + _childrenAngleSectors[i] / 2.0;
            }
        }


        /**
         * Also true for a node with no children, so a leaf itself gets the leaf range.
         */
        private boolean hasOnlyLeaf() {
            boolean b = true;
            int n = _children.size();
            TreeNode child = null;
            for (int i = 0; i < n; i++) {
                child = (TreeNode) _children.get(i);
                if (child._children.size() > 0) {
                    b = false;
                }
            }
            return b;
        }

        /**
         * Counts all descendants, not this node: a node with two leaf children returns 2.
         */
        private int getChildrenCount() {
            int n = _children.size();
            if (n == 0) {
                return 0;
            }
            int somme = n;
            TreeNode child = null;
            for (int i = 0; i < n; i++) {
                child = (TreeNode) _children.get(i);
                somme += child.getChildrenCount();
            }
            return somme;
        }

        /**
         * Sum of the square roots of the areas of this node and every descendant. A 10 by 40 node
         * with one 5 by 5 leaf gives 20 + 5 = 25. It is recomputed on every call, including from
         * inside the comparators.
         */
        private double getChildrenSurfaceFactor() {
            int n = _children.size();
            double a = getSurface();
            double somme = Math.sqrt(a);
            TreeNode child = null;
            for (int i = 0; i < n; i++) {
                child = (TreeNode) _children.get(i);
                somme += child.getChildrenSurfaceFactor();
            }
            return somme;
        }


        /**
         * The root always uses the root range, even when all its children are leaves.
         */
        private double getAngleRange() {
            double rangeAngle;
            if (_parent == null) {
                rangeAngle = _rootAngleRange;
            } else if (hasOnlyLeaf()) {
                rangeAngle = _leafAngleRange;
            } else {
                rangeAngle = _generalAngleRange;
            }
            return rangeAngle;
        }

        private double getSurface() {
            return _width * _height;
        }

        /**
         * Adds a link to the given node, keeping the children sorted by their order index.
         *
         * @param node : TreeNode to add
         */
        public void addLinkToNode(TreeNode node) {
            // Finds the first child whose order key is not smaller than the new node's. Keys are
            // unique component indexes, so the same node can only sit at that position, which is
            // how duplicates are detected; inserting at a keeps _children sorted by component
            // index.
            int n = _children.size();
            int a = 0;
            while (a < n && ((TreeNode) _children.get(a))._orderVar < node._orderVar) {
                a++;
            }
            if (a < n && ((TreeNode) _children.get(a)) == node) {
                return;
            }
            _children.add(a, node);
        }

        /**
         * Called by the root of the graph, this method turns the whole structure in tree form.
         * It returns the depth of the resulting tree, and throws a NotATreeException
         * if a node is reached twice.
         *
         * @param father : TreeNode
         */
        public int setParent(TreeNode father) throws NotATreeException {
            // Nodes start without a parent, so a parent that is already set means this node has
            // been reached by a second path.
            if (_parent != null) {
                throw new NotATreeException();
            }
            // The root is called with null and gets level 0.
            _parent = father;
            if (father != null) {
                _level = father._level + 1;
            } else {
                _level = 0;
            }
            // Removing the parent turns the two-way adjacency into child lists that point away
            // from the root; for the root, remove(null) removes nothing.
            _children.remove(father);

            // Returns the greatest level in this subtree: a root whose child has a child returns
            // 2.
            int r = _level;
            int n = _children.size();
            for (int i = 0; i < n; i++) {
                r = Math.max(r, ((TreeNode) _children.get(i)).setParent(this));
            }
            return r;
        }

        Vector loops = null;
        TreeNode removing;

        public void removeCycles(TreeNode father) {
            loops = new Vector();
            removeCyclesStep1(father);
            int n = loops.size();
            for (int i = 0; i < n; i++) {
                TreeNode cursor = (TreeNode) loops.get(i);
                removing = cursor;
                cursor.removeCyclesStep2(cursor);
            }
        }

        public void removeCyclesStep2(TreeNode father) {
            int n = _children.size();
            TreeNode son;
            for (int i = 0; i < n; i++) {
                son = (TreeNode) _children.get(i);
            }
        }

        public void removeCyclesStep1(TreeNode father) {
            _gotIt++;
            TreeNode son;
            int n = _children.size();
            for (int i = 0; i < n; i++) {
                son = (TreeNode) _children.get(i);
                if (son != father) {
                    if (son._gotIt > 0) {
                        son._gotIt++;
                        loops.add(son);
                    } else {
                        son.removeCyclesStep1(this);
                    }
                }
            }
        }


        /**
         * Comparator class to classify the tree nodes according to their positions
         *
         * @return int :
         * a negative integer, if the first node is counterclockwise closer.
         * zero, if they are at an equal angle.
         * a positive integer, if the first node is clockwise closer.
         */

        public class nodeAngleComparator implements Comparator {

            /**
             * Returns 0 for nodes with different parents. Otherwise it compares each node's angle
             * around the parent, in degrees counterclockwise with screen y negated, measured from
             * a reference direction, and brings the difference into [-180, 180], so the sort runs
             * from clockwise to counterclockwise, matching how sectors are laid out. It reads the
             * current component centres, so it reflects positions from before this layout moves
             * anything.
             */
            public int compare(Object o1, Object o2) {
                TreeNode x1 = (TreeNode) o1;
                TreeNode x2 = (TreeNode) o2;
                TreeNode parent = x1._parent;
                if (x2._parent != parent) {
                    return 0;
                }
                TreeNode grandfather = parent._parent;
                double i;
                // The reference is _initialAngle for the root's children, and otherwise the
                // direction from the grandparent to the parent.
                if (grandfather == null) {
                    i = _initialAngle;
                } else {
                    double dy = -(parent._component.getCenterY() - grandfather._component.getCenterY());
                    double dx = parent._component.getCenterX() - grandfather._component.getCenterX();
                    if (dx == 0) {
                        if (dy >= 0) {
                            i = 90;
                        } else {
                            i = -90;
                        }
                    } else {
                        // atan gives values from -90 to 90; when dx <= 0, the angle is moved into
                        // the left half plane. For example, dx = -10 and dy = 0 gives 0, which
                        // becomes 180.
                        i = Math.toDegrees(Math.atan(dy / dx));
                        if (dx <= 0) {
                            if (dy >= 0) {
                                i = i + 180;
                            } else {
                                i = i - 180;
                            }
                        }
                    }
                }
                double dy = -(x1._component.getCenterY() - parent._component.getCenterY());
                double dx = x1._component.getCenterX() - parent._component.getCenterX();
                double j;
                if (dx == 0) {
                    if (dy >= 0) {
                        j = 90;
                    } else {
                        j = -90;
                    }
                } else {
                    j = Math.toDegrees(Math.atan(dy / dx));
                    if (dx <= 0) {
                        if (dy >= 0) {
                            j = j + 180;
                        } else {
                            j = j - 180;
                        }
                    }
                }


                // For example, a reference of 170 and an angle of -170 give -340, which is
                // corrected to 20.
                j -= i;
                if (j > 180) {
                    j -= 360;
                } else if (j < -180) {
                    j += 360;
                }
                Double double_i = new Double(j);

                dy = -(x2._component.getCenterY() - parent._component.getCenterY());
                dx = x2._component.getCenterX() - parent._component.getCenterX();
                if (dx == 0) {
                    if (dy >= 0) {
                        j = 90;
                    } else {
                        j = -90;
                    }
                } else {
                    j = Math.toDegrees(Math.atan(dy / dx));
                    if (dx <= 0) {
                        if (dy >= 0) {
                            j += 180;
                        } else {
                            j -= 180;
                        }
                    }
                }

                j -= i;
                if (j > 180) {
                    j -= 360;
                } else if (j < -180) {
                    j += 360;
                }

                Double double_j = new Double(j);

                return double_i.compareTo(double_j);

            }
        }


        /**
         * Comparator class to classify the tree nodes according to their surface
         *
         * @return int :
         * a negative integer, if the first node has smaller surface
         * zero, if they have the same surface
         * a positive integer, if the first node has bigger surface
         */

        public class nodeSurfaceComparator implements Comparator {

            /**
             * Sorts ascending by subtree surface factor, recomputed for both nodes on every
             * comparison.
             */
            public int compare(Object o1, Object o2) {
                TreeNode x1 = (TreeNode) o1;
                TreeNode x2 = (TreeNode) o2;

                double x1Surface = x1.getChildrenSurfaceFactor();
                Double double_x1Surface = new Double(x1Surface);

                double x2Surface = x2.getChildrenSurfaceFactor();
                Double double_x2Surface = new Double(x2Surface);

                return double_x1Surface.compareTo(double_x2Surface);

            }
        }

    } //end of class TreeNode

    /**
     * Ends the root grabbing mode: restores the cursor, mouse listener and escape key action of the view.
     */
    final void _grabCleanUp() {
        // Does anything only while grabbing is active, so a second call or a call outside grabbing
        // returns at once.
        if (_cursor == null) {
            return;
        }
        _view.removeMouseListener(_lstnr);
        // The cursor is reset to null rather than to the one saved when grabbing began, and
        // clearing _cursor lets a new grab start.
        _view.setCursor(null);
        _cursor = null;
        _view.unregisterKeyboardAction(ESC_KEY);
        // If the view had no ESC action before grabbing, none is registered again.
        if (_old_action != null) {
            _view.registerKeyboardAction(_old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    public int getAngleSpacing() {
        return _angleSpacing;
    }

    public void setAngleSpacing(int angleSpacing) {
        this._angleSpacing = angleSpacing;
    }

    public boolean isFitManagerBounds() {
        return _fitManagerBounds;
    }

    /**
     * Read by performLayout; the dialog also enables the minimum radius field only while this is
     * off.
     */
    public void setFitManagerBounds(boolean fitManagerBounds) {
        this._fitManagerBounds = fitManagerBounds;
    }

    public double getGeneralAngleRange() {
        return _generalAngleRange;
    }

    public void setGeneralAngleRange(double generalAngleRange) {
        // A value outside (0, 360] is ignored without notice, and the dialog then shows the value
        // still in use.
        if ((generalAngleRange > 360) || (generalAngleRange <= 0)) {
            return;
        }
        this._generalAngleRange = generalAngleRange;
    }

    public double getInitialAngle() {
        return _initialAngle;
    }

    /**
     * Degrees; any value is accepted.
     */
    public void setInitialAngle(double initialAngle) {
        this._initialAngle = initialAngle;
    }

    public double getLeafAngleRange() {
        return _leafAngleRange;
    }

    /**
     * Same rule as the general range: values outside (0, 360] are ignored.
     */
    public void setLeafAngleRange(double leafAngleRange) {
        if ((leafAngleRange > 360) || (leafAngleRange <= 0)) {
            return;
        }
        this._leafAngleRange = leafAngleRange;
    }

    public double getMinimumRadius() {
        return _minimumRadius;
    }

    /**
     * Any value is accepted, including a negative one.
     */
    public void setMinimumRadius(double minimumRadius) {
        this._minimumRadius = minimumRadius;
    }

    public double getRootAngleRange() {
        return _rootAngleRange;
    }

    /**
     * Same rule as the other ranges: values outside (0, 360] are ignored.
     */
    public void setRootAngleRange(double rootAngleRange) {
        if ((rootAngleRange > 360) || (rootAngleRange <= 0)) {
            return;
        }
        this._rootAngleRange = rootAngleRange;
    }


}
