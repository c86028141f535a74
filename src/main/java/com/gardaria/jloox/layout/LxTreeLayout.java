package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Layout manager that places its components as a tree, following the links between them.
 * @see LxLayoutManager
 */
public class LxTreeLayout extends LxLayoutManager
{
    static final String CLASS_NAME = "LxTreeLayout";
    
    /**
     * Tree layout method constant.
     */
    public final static int COMPACT_METHOD = 0;
    
    /**
     * Tree layout method constant.
     */
    public final static int SEPARATE_METHOD = 1;
    
    /**
     * Tree layout order constant.
     */
    public final static int LIST_ORDER = 0;
    
    /**
     * Tree layout order constant.
     */
    public final static int POSITION_ORDER = 1;
    
    /**
     * Tree layout orientation constant.
     */
    public final static int ROOT_LEFT = 0;
    
    /**
     * Tree layout orientation constant.
     */
    public final static int ROOT_TOP = 1;
    
    /**
     * Tree layout orientation constant.
     */
    public final static int ROOT_RIGHT = 2;
    
    /**
     * Tree layout orientation constant.
     */
    public final static int ROOT_BOTTOM = 3;
    
    /**
     * Tree layout error code for {@link #performLayout()}: the tree has no root.
     * @see LxTreeLayout#performLayout()
     * @see LxLayoutManagerEvent#getErrorCode()
     */
    public static final int ERROR_TREE_HAS_NO_ROOT = 1;
    
    /**
     * Tree layout error code for {@link #performLayout()}: the root is not managed by this layout.
     * @see LxTreeLayout#performLayout()
     * @see LxLayoutManagerEvent#getErrorCode()
     */
    public static final int ERROR_ROOT_NOT_MANAGED = 2;

    /**
     * Tree layout error code for {@link #performLayout()}: the components do not form a tree.
     * @see LxTreeLayout#performLayout()
     * @see LxLayoutManagerEvent#getErrorCode()
     */
    public static final int ERROR_NOT_A_TREE = 3;

    private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke('\033');
    
    private static final String ACTION = "tree-settings-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title"; //$NON-NLS-1$
    private static final String DIALOG_ROOT_LABEL = ACTION + "RootLabel"; //$NON-NLS-1$
    private static final String DIALOG_GRAB_ROOT_LABEL = ACTION + "GrabRootLabel"; //$NON-NLS-1$
    private static final String DIALOG_DEFAULT_ROOT_LABEL = ACTION + "DefaultLabel"; //$NON-NLS-1$
    private static final String DIALOG_METHOD_LABEL = ACTION + "MethodLabel"; //$NON-NLS-1$
    private static final String DIALOG_COMPACT_LABEL = ACTION + "CompactLabel"; //$NON-NLS-1$
    private static final String DIALOG_SIZE_LABEL = ACTION + "SizeLabel"; //$NON-NLS-1$
    private static final String DIALOG_ORIENTATION_LABEL = ACTION + "OrientationLabel"; //$NON-NLS-1$
    private static final String DIALOG_LEFT_LABEL = ACTION + "LeftLabel"; //$NON-NLS-1$
    private static final String DIALOG_TOP_LABEL = ACTION + "TopLabel"; //$NON-NLS-1$
    private static final String DIALOG_RIGHT_LABEL = ACTION + "RightLabel"; //$NON-NLS-1$
    private static final String DIALOG_BOTTOM_LABEL = ACTION + "BottomLabel"; //$NON-NLS-1$
    private static final String DIALOG_ORDER_LABEL = ACTION + "OrderLabel"; //$NON-NLS-1$
    private static final String DIALOG_LIST_ORDER_LABEL = ACTION + "ListOrderLabel"; //$NON-NLS-1$
    private static final String DIALOG_POSITION_ORDER_LABEL = ACTION + "PositionOrderLabel"; //$NON-NLS-1$
    private static final String DIALOG_FIXED_LABEL = ACTION + "FixedLabel"; //$NON-NLS-1$
    private static final String DIALOG_HORI_SPACE_LABEL = ACTION + "HorizontalSpacingLabel"; //$NON-NLS-1$
    private static final String DIALOG_VERT_SPACE_LABEL = ACTION + "VerticalSpacingLabel"; //$NON-NLS-1$
    
    LxComponent        _root     = null;
    private int        _depth    = -1;
    private int        _order    = POSITION_ORDER;
    private int        _orientation = ROOT_LEFT;
    private int        _method = COMPACT_METHOD;
    private boolean    _useObjectsSizes = true;
    private boolean    _fixedSpacing = false;
    private double     _fixedXSpacing = 100.0;
    private double     _fixedYSpacing = 100.0;
    private transient  Hashtable      _compToNode = new Hashtable();
    private transient  TreeNode[]     _nodes = null;
    
    // Next fields are used by the settings dialog box to grab the root interactively.
    JLabel             _grab_label = 
                                new JLabel("                " +
                                		   Resources.get(DIALOG_DEFAULT_ROOT_LABEL, "???") +  //$NON-NLS-1$
                                           "                "); //$NON-NLS-1$
    LxAbstractView     _view = null;
    private Cursor     _cursor = null;
    private ActionListener _old_action = null;
    private MouseListener _lstnr = new MouseAdapter()
    {
      // Clicking empty space keeps the grab active; only a click on a component ends it.
      public void mouseClicked(MouseEvent event)
      {
        LxComponent comp = _view.getLxComponentAt(event.getX(), 
                                                          event.getY());
        if(comp != null)
        {
          _grab_label.setText(comp + "");  //$NON-NLS-1$
          _root = comp;
          _root.setSelected(false);
          // clean up
          _grabCleanUp();
        }
      }
    };
    
    //----------------------------------------------------------------------
    // CONSTRUCTORS
    //----------------------------------------------------------------------
    
    /**
     * Builds a tree layout, without any constraints.
     */
    public LxTreeLayout()
    {
        super();
    }

    /**
     * Builds a tree layout placed into the given {@link LxContainer} and with no constraints.
     * @param layoutable the container in which we are to place the layout. Accepted value : 
     *                   {@link LxGraph} or {@link LxGroup}
     */
    public LxTreeLayout(LxContainer layoutable)
    {
        super(layoutable);
    }

    /**
     * Builds a tree layout without any placed objects, and with the given constraints.
     * @param bounds the constraints for the component managed by the layout
     * @see #setBounds(Rectangle2D)
     */
    public LxTreeLayout(Rectangle2D bounds)
    {
        super(bounds);
    }

    /**
     * Builds a tree layout, and given it a shape and position.
     * @param layoutable the container in which we are to place the layout. Accepted value : 
     *                   {@link LxGraph} or {@link LxGroup}
     * @param bounds the constraints for the component managed by the layout
     * @see #setBounds(Rectangle2D)
     */
    public LxTreeLayout(LxContainer layoutable, Rectangle2D bounds)
    {
        super(layoutable, bounds);
    }

    //----------------------------------------------------------------------
    // I/O METHODS
    //----------------------------------------------------------------------
    
    /**
     * Reads the layout manager from the given <code>stream</code>.
     * This method is reserved for classes in charge of loading LxGraph in JLX format.
     * @param stream the source
     * @param version the version of the created file
     * @throws IOException if can't read the stream
     * @see LxGraph#load(InputStream)
     * @see LxGraph#loadFromJLX(InputStream, String)
     */
    public void readFromJLX(InputStream stream, final String version) throws IOException
    {
        super.readFromJLX(stream, version);
        // The root is resolved once all components are loaded
        final String rootReference = LxSaveUtils.readReference(stream);
         
        _depth = LxSaveUtils.readInt(stream);
        _order = LxSaveUtils.readInt(stream);
        _orientation = LxSaveUtils.readInt(stream);
        _method = LxSaveUtils.readInt(stream);
        _useObjectsSizes = LxSaveUtils.readBoolean(stream);
        _fixedSpacing = LxSaveUtils.readBoolean(stream);
        _fixedXSpacing = LxSaveUtils.readDouble(stream);
        _fixedYSpacing = LxSaveUtils.readDouble(stream);

        LxSaveUtils.readEndOfPart(stream);
                
        // The reference can name a component that has not been loaded yet, so it is resolved once
        // the whole graph has been read.
        LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing()
        {
            public void run() throws IOException
            {
                LxAbstractGraph graph = getGraph();                 
                _root = LxSaveUtils.getComponentByReference(graph, rootReference);
            }
        });
    }
    
    /**
     * Saves the layout manager to the given <code>stream</code>.
     * @param stream the output destination
     * @throws IOException if can't write on the stream
     * @see LxGraph#save(OutputStream)
     * @see LxGraph#saveAsJLX(OutputStream)
     */
    public void saveAsJLX(OutputStream stream) throws IOException
    {
        super.saveAsJLX(stream);
        // The returned array is discarded; only the call's effect on the component list is wanted
        // before the root reference is written.
        getComponents();
        
        // Save the root reference
        LxSaveUtils.writeReference(stream, _root);
        
        LxSaveUtils.writeInt(stream, _depth);
        LxSaveUtils.writeInt(stream, _order);
        LxSaveUtils.writeInt(stream, _orientation);
        LxSaveUtils.writeInt(stream, _method);
        LxSaveUtils.writeBoolean(stream, _useObjectsSizes);
        LxSaveUtils.writeBoolean(stream, _fixedSpacing);
        LxSaveUtils.writeDouble(stream, _fixedXSpacing);
        LxSaveUtils.writeDouble(stream, _fixedYSpacing);

        LxSaveUtils.writeEndOfPart(stream);
    }

    /**
     * Builds a new tree layout, and gives it a size and a position. The layout is placed into the given {@link LxAbstractView view}.<br>
     * The object creation is interactively achieved through the mouse.<br>
     * Furthermore, each object subsequently placed into the view will be managed by this layout.
     * If objects have been placed onto the view before calling this method, they must be added to the layout with {@link #add(LxComponent) add}.
     * @param view the view onto which we are to place the new layout.
     */
    public static void createInteractively(LxAbstractView view)
    {
    	  LxAbstractRectangle.createInteractively(layoutClass == null ? (layoutClass = classForName("com.gardaria.jloox.layout.LxTreeLayout")) : 
    		                                                                       layoutClass, view);
    }
    
    /**
     * Creates the settings dialog that gives user access to the parameters of this 
     * layout: the root, the orientation, the order, the method and the fixed spacing.<br>
     * You can overload this method to modify the contents of the dialog box.
     * The following piece of code :
     * <blockquote><pre>
     * protected LxLayoutManager.SettingsDialog createSettingsDialog()
     * {
     *     LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
     *     <i>// Modify the contents of the settings dialog here.</i>
     *     return dialog;
     * }</pre>
     * </blockquote>
     * will add your components to the dialog box displayed when this layout is edited
     * interactively.<br>
     * The main component of the dialog box is returned by the
     * {@link LxLayoutManager.SettingsDialog#getMainPanel() getMainPanel} method.
     */
    protected LxLayoutManager.SettingsDialog createSettingsDialog()
    {
        LxLayoutManager.SettingsDialog dialog =
                                   super.createSettingsDialog();
        dialog.setTitle(Resources.get(DIALOG_TITLE, "Tree layout settings")); //$NON-NLS-1$
                
        GridBagLayout gabag = new GridBagLayout();
        GridBagConstraints gabc = new GridBagConstraints();
        JPanel panel = new JPanel();
        final JLabel lrootLabel = new JLabel(Resources.get(DIALOG_ROOT_LABEL,"Root:")); //$NON-NLS-1$
        gabc.weighty = 1.0;
        gabc.weightx = 1.0;
        gabc.insets = LxLayoutManager.SettingsDialog.stdInsets;
        final AbstractButton grabButton = new JButton(Resources.get(DIALOG_GRAB_ROOT_LABEL, "Grab root...")); //$NON-NLS-1$
        grabButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
              // A non-null cursor means a grab is already in progress; starting another would
              // overwrite the saved cursor and Escape action.
              if(_cursor != null)
                return;
              
              LxAbstractGraph g;
              if( getComponentCount() != 0)
                g = getComponent(0).getGraph();
              else
                g = getGraph();
              
              if(g == null)
                return;
              
              int view_count = g.getViewCount();
              if(view_count == 0)
                return;
              // The grab always uses the first view of the graph.
              _view = g.getView(0);
              _view.requestFocus();
              _cursor = _view.getCursor();
              _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
              ActionListener restore = new ActionListener()
              {
                public void actionPerformed(ActionEvent aev)
                {
                  _grabCleanUp();
                  // Escape cancels the grab and shows the settings dialog again
                  getAction("settings-dialog-action").actionPerformed(null);
                }
              };
              _old_action = _view.getActionForKeyStroke(ESC_KEY);
              _view.registerKeyboardAction(restore, ESC_KEY, 
                                                   JComponent.WHEN_IN_FOCUSED_WINDOW);
              _view.addMouseListener(_lstnr);
            }
          });
        //--------------------------------------------------------------------
        panel.setLayout(gabag);
        // Set a border with less inter-line spaces.
        panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
        gabc.gridwidth = 1;
        gabc.anchor = GridBagConstraints.CENTER;
        gabag.setConstraints(lrootLabel, gabc);
        panel.add(lrootLabel);
        gabc.gridwidth = GridBagConstraints.REMAINDER;
        gabag.setConstraints(_grab_label, gabc);
        panel.add(_grab_label);
        gabag.setConstraints(grabButton, gabc);
        panel.add(grabButton);
    
        //--------------------------------------------------------------------
        
        final JPanel panel_ori = new JPanel(new BorderLayout());
        JPanel panel_ori_inner = new JPanel();
        panel_ori_inner.setLayout(new BoxLayout(panel_ori_inner, BoxLayout.Y_AXIS));
        panel_ori.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
        panel_ori.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ORIENTATION_LABEL, "Tree orientation")));
        panel_ori.add(BorderLayout.CENTER, panel_ori_inner);
        panel_ori.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

        final ButtonGroup orientationGroup = new ButtonGroup();
        final JRadioButton leftRadioButton = new JRadioButton(Resources.get(DIALOG_LEFT_LABEL, "Left"), _orientation == 0); //$NON-NLS-1$
        final JRadioButton topRadioButton = new JRadioButton(Resources.get(DIALOG_TOP_LABEL, "Top"), _orientation == 1); //$NON-NLS-1$
        final JRadioButton rightRadioButton = new JRadioButton(Resources.get(DIALOG_RIGHT_LABEL, "Right"), _orientation == 2); //$NON-NLS-1$
        final JRadioButton bottomRadioButton = new JRadioButton(Resources.get(DIALOG_BOTTOM_LABEL, "Bottom"), _orientation == 3); //$NON-NLS-1$
        
        orientationGroup.add(leftRadioButton);
        orientationGroup.add(topRadioButton);
        orientationGroup.add(rightRadioButton);
        orientationGroup.add(bottomRadioButton);
        
        panel_ori_inner.add(leftRadioButton);
        panel_ori_inner.add(topRadioButton);
        panel_ori_inner.add(rightRadioButton);
        panel_ori_inner.add(bottomRadioButton);

        //--------------------------------------------------------------------
        
        JPanel panel_mini = new JPanel();
        // Set a border with less inter-line spaces.
        panel_mini.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
        GridBagLayout gabag2 = new GridBagLayout();
        JLabel hspaceLabel = new JLabel(Resources.get(DIALOG_HORI_SPACE_LABEL, "Horizontal fixed spacing")); //$NON-NLS-1$
        JLabel vspaceLabel = new JLabel(Resources.get(DIALOG_VERT_SPACE_LABEL, "Vertical fixed spacing")); //$NON-NLS-1$

        final LxLayoutManager.SettingsDialog.JDoubleField hspaceField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _fixedXSpacing);
        final LxLayoutManager.SettingsDialog.JDoubleField vspaceField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, _fixedYSpacing);
        
        JPanel _spacePanel = panel_mini;
        _spacePanel.setLayout(gabag2);
        // Set a border with less inter-line spaces.
        _spacePanel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
        gabc.gridwidth = 1;
        gabc.anchor = GridBagConstraints.EAST;
        gabag2.setConstraints(hspaceLabel, gabc);
        _spacePanel.add(hspaceLabel);
        gabc.gridwidth = GridBagConstraints.REMAINDER;
        gabc.anchor = GridBagConstraints.CENTER;
        gabag2.setConstraints(hspaceField, gabc);
        _spacePanel.add(hspaceField);
        gabc.gridwidth = 1;
        gabc.anchor = GridBagConstraints.EAST;
        gabag2.setConstraints(vspaceLabel, gabc);
        _spacePanel.add(vspaceLabel);
        gabc.gridwidth = GridBagConstraints.REMAINDER;
        gabc.anchor = GridBagConstraints.CENTER;
        gabag2.setConstraints(vspaceField, gabc);
        _spacePanel.add(vspaceField);
        
        //--------------------------------------------------------------------
        
        final JPanel panel_f = new JPanel(new BorderLayout());
        JPanel panel_inner_f = new JPanel();
        panel_inner_f.setLayout(new BoxLayout(panel_inner_f, BoxLayout.Y_AXIS));
        panel_f.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
        panel_f.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Layout order")));
        panel_f.add(BorderLayout.CENTER, panel_inner_f);
        panel_f.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

        final ButtonGroup orderGroup = new ButtonGroup();
        final JRadioButton orderListRadioButton = new JRadioButton(Resources.get(DIALOG_LIST_ORDER_LABEL, "List Order"), _order == 0); //$NON-NLS-1$
        final JRadioButton orderPositionRadioButton = new JRadioButton(Resources.get(DIALOG_POSITION_ORDER_LABEL, "Closest position"), _order == 1); //$NON-NLS-1$
        
        orderGroup.add(orderListRadioButton);
        orderGroup.add(orderPositionRadioButton);
        
        panel_inner_f.add(orderListRadioButton);
        panel_inner_f.add(orderPositionRadioButton);
        
        //--------------------------------------------------------------------
        
        final JPanel panel_m = new JPanel(new BorderLayout());
        JPanel panel_inner_m = new JPanel();
        panel_inner_m.setLayout(new BoxLayout(panel_inner_m, BoxLayout.Y_AXIS));
        panel_m.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
        panel_m.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_METHOD_LABEL, "Layout method")));
        panel_m.add(BorderLayout.CENTER, panel_inner_m);
        panel_m.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

        final JCheckBox methodCompactRadioButton = new JCheckBox(Resources.get(DIALOG_COMPACT_LABEL, "Compact"), _method == 0); //$NON-NLS-1$
        final JCheckBox methodFixedSpacingRadioButton = new JCheckBox(Resources.get(DIALOG_FIXED_LABEL, "Fixed spacing"), _fixedSpacing == true); //$NON-NLS-1$
        final JCheckBox methodObjectsSizesRadioButton = new JCheckBox(Resources.get(DIALOG_SIZE_LABEL, "Use objects' sizes"), _useObjectsSizes == true); //$NON-NLS-1$
        
        panel_inner_m.add(methodCompactRadioButton);
        panel_inner_m.add(methodFixedSpacingRadioButton);
        panel_inner_m.add(methodObjectsSizesRadioButton);
        
        //--------------------------------------------------------------------
        
        // The spacing fields are enabled only in fixed spacing mode
        methodFixedSpacingRadioButton.addChangeListener(new ChangeListener()
          {
            public void stateChanged(ChangeEvent ev)
            {
              boolean selected = methodFixedSpacingRadioButton.isSelected();
              
              hspaceField.setEnabled(selected);
              vspaceField.setEnabled(selected);
            }
          });
        boolean selected = methodFixedSpacingRadioButton.isSelected();
        hspaceField.setEnabled(selected);
        vspaceField.setEnabled(selected);
        
        //--------------------------------------------------------------------
        
        // Finalize the layout of the dialog box
        Container pdanel = dialog.getMainPanel();
        
        pdanel.add(Box.createVerticalGlue());
        pdanel.add(panel);
        pdanel.add(Box.createVerticalGlue());
        pdanel.add(Box.createVerticalStrut(6));

        pdanel.add(panel_ori);
        pdanel.add(Box.createVerticalGlue());
        pdanel.add(Box.createVerticalStrut(6));

        pdanel.add(panel_f);
        pdanel.add(Box.createVerticalGlue());
        pdanel.add(Box.createVerticalStrut(6));

        pdanel.add(panel_m);
        pdanel.add(Box.createVerticalGlue());
        pdanel.add(Box.createVerticalStrut(6));
        
        pdanel.add(panel_mini);
        pdanel.add(Box.createVerticalGlue());

        //--------------------------------------------------------------------
        // When the user presses the Apply button, the values of the settings
        // dialog box are copied to the layout.
        dialog.addApplyListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
              if(leftRadioButton.isSelected())
                _orientation = ROOT_LEFT;
              else if(topRadioButton.isSelected())
                _orientation = ROOT_TOP;
              else if(rightRadioButton.isSelected())
                _orientation = ROOT_RIGHT;
              else
                _orientation = ROOT_BOTTOM;

              if(orderListRadioButton.isSelected())
                _order = LIST_ORDER;
              else 
                _order = POSITION_ORDER;

              if(methodCompactRadioButton.isSelected())
                _method = COMPACT_METHOD;
              else 
                _method = SEPARATE_METHOD;

              _fixedSpacing = methodFixedSpacingRadioButton.isSelected();

              _useObjectsSizes = methodObjectsSizesRadioButton.isSelected();

              // A NaN field value stops the apply, so the spacing values keep their previous
              // settings. If the vertical field alone is invalid, the horizontal value has already
              // been stored.
              if(_fixedSpacing == true)
              {
                double value = hspaceField.getValue();
                if(Double.isNaN(value))
                  return;
                _fixedXSpacing = value;
                
                value = vspaceField.getValue();
                if(Double.isNaN(value))
                  return;
                _fixedYSpacing = value;
              }
            }
         });
        
        //----------------------------------------------------
    
        dialog.pack();
        if(_root != null)
        {
          _grab_label.setText(_root + "");  //$NON-NLS-1$
        }        
        return dialog;
    }

    // See: LxLayoutManager#performLayout()
    protected int performLayout()
    {
        if(getComponentCount() == 0)
            return 0;
        
        int err = buildTree();
        
        if(err != 0)
            return err;
        
        // Cancellation is checked between the phases, so a stopped background layout never moves
        // any component.
        if(Thread.currentThread() == _layoutThread && !(_layoutThread.isGoing()))
           return LxLayoutManager.LAYOUT_INTERRUPTED;
        
        // buildTree has already checked the root, so this second check only guards the lookup in
        // _compToNode.
        TreeNode root = (TreeNode) _compToNode.get(_root);

        if(root == null)
        {
            return ERROR_ROOT_NOT_MANAGED;
        }
 
        // Neighbor links are built before positions are computed, because calculatePosition and
        // setEven walk them. Each level needs one slot.
        root.setNeighbors(new TreeNode[_depth + 1]);   // prepare neighbors relations

        double xEnd = 0, yEnd = 0;      // 'total' horizontal && vertical space used by all objects
        double relEnd = 0;              // number of relative steps used by all objects
        double direction = 1;
        final double[] levelPositions = new double[_depth + 1];
        
        if(_method == COMPACT_METHOD)
        {
            double[] absPositions = new double[_depth + 1];
            double[] relPositions = new double[_depth + 1];
            // fill in absolute and relative positions
            root.calculatePosition(absPositions, relPositions);
            // setEven must run after calculatePosition, which records the free space it
            // redistributes.
            root.setEven();  // delete empty space
            
            // relEnd is the largest number of slots used on any level. It is the divisor for the
            // automatic spacing below.
            for(int i = 0; i <= _depth ; i++)
                relEnd = Math.max(relEnd, relPositions[i]);

            if(_useObjectsSizes == true)
            {
                // calculate absolute position of trees
                root.getMaximumWidths(levelPositions);        // maximum object width for trees
                for(int i = 0; i <= _depth ; i++)
                {
                    double space = levelPositions[i];
                    // Turns each level's maximum width into the center offset of that level.
                    // Example: widths 40 and 60 give centers 20 and 70, and xEnd becomes 100.
                    levelPositions[i] += xEnd - space /2;    // center level according to maximum node width
                    xEnd += space;
                    yEnd = Math.max(yEnd, absPositions[i]);
                }
            }
        }
        else 
        {
            double[] totalSpace = new double[1];
            double[] relSpace = new double[1];
            
            root.calculateSeparatePosition(totalSpace, relSpace);
            relEnd = relSpace[0];
            if(_useObjectsSizes == true)
            {
                // calculate absolute position of trees
                root.getMaximumWidths(levelPositions);        // maximum object width for trees
                for(int i = 0; i <= _depth ; i++)
                {
                    double space = levelPositions[i];
                    levelPositions[i] += xEnd - space /2;    // center level according to maximum node width
                    xEnd += space;
                }
                // In separate mode all levels share one band, so the total height is the single
                // running end.
                yEnd = totalSpace[0];  // total vertical space used
            }
        }
        
        if(Thread.currentThread() == _layoutThread && !(_layoutThread.isGoing()))
           return LxLayoutManager.LAYOUT_INTERRUPTED;
        
        double level_space = 0, horizontal_space = 0;
        double superX = getWidth(), superY = getHeight(), superXLocation = getX(), superYLocation = getY();
        
        // With object sizes ignored these multipliers stay 0, so absolute pixel positions and
        // widths drop out and only the step counts place the nodes.
        if(_useObjectsSizes == true)
        {
            level_space = direction;
            horizontal_space = direction;
        }
        // The math is written for a root on the left. For top or bottom the axes are swapped here,
        // and node sizes were swapped the same way in buildTree.
        if(_orientation == ROOT_TOP || _orientation == ROOT_BOTTOM)
        {
            double temp;
            temp = superX;
            superX = superY;
            superY = temp;
            temp = superXLocation;
            superXLocation = superYLocation;
            superYLocation = temp;
        }
        // Mirrored orientations start from the far edge and step backward, so every offset changes
        // sign.
        if(_orientation == ROOT_RIGHT || _orientation == ROOT_BOTTOM)
        {
            superXLocation += superX;
            superYLocation += superY;
            level_space = -level_space;
            horizontal_space = -horizontal_space;
            direction = -1;
        }
        double xStep, yStep;    // the horizontal and vertical steps
        if(_fixedSpacing == true)
        {
            // Once the axes are swapped, the user's X and Y spacings must be swapped as well.
            if(_orientation == ROOT_TOP || _orientation == ROOT_BOTTOM)
            {
                xStep = direction * _fixedYSpacing;
                yStep = direction * _fixedXSpacing;
            }
            else
            {
                xStep = direction * _fixedXSpacing;
                yStep = direction * _fixedYSpacing;
            }
        }
        else
        {
            // Splits the width left over after the level widths evenly among _depth + 1 levels. If
            // the objects do not fit, this is negative. If relEnd is 0, yStep is not finite.
            xStep = direction * (superX - xEnd) / (_depth + 1);
            yStep = direction * (superY - yEnd) / relEnd;
        }
        
        // Half a step of margin so the first level is centered in its band instead of sitting on
        // the edge.
        superXLocation = superXLocation + 0.5 * xStep;      // center of the first level
        // Relative positions start at 1, so going back half a step centers the first slot in its
        // band.
        final double yOrigin = superYLocation - 0.5 * yStep;
        
        for(int i = 0; i <= _depth; i++)
            levelPositions[i] = superXLocation + level_space * levelPositions[i] + i * xStep; 

        final LxComponent[] components = getComponents();
        final int local_count = components.length;
        
        if(Thread.currentThread() == _layoutThread && !(_layoutThread.isGoing()))
           return LxLayoutManager.LAYOUT_INTERRUPTED;
        
        final double horizontal_space2 = horizontal_space;
        Runnable proc = new Runnable()
        {
          public void run()
          {
            preLayoutProcess();
            // place all objects
            int i;
            if(_orientation == ROOT_RIGHT || _orientation == ROOT_LEFT)
            {
              for(i = 0; i < local_count ; i++)
              {
                LxComponent comp = components[i];
                // _nodes lines up with getComponents() only if the component list has not changed
                // since buildTree.
                TreeNode node = _nodes[i];
                if(node._level == -1)       // this component is not connected to the root
                    continue;
                comp.setCenterX(levelPositions[node._level]);
                comp.setCenterY(node._absolutePosition * horizontal_space2 +
                                node._relativePosition * yStep + yOrigin);
              }
            }
            else
            {
              for(i = 0; i < local_count ; i++)
              {
                LxComponent comp = components[i];
                TreeNode node = _nodes[i];
                if(node._level == -1)       // this component is not connected to the root
                    continue;
                comp.setCenterY(levelPositions[node._level]);
                comp.setCenterX(node._absolutePosition * horizontal_space2 +
                                node._relativePosition * yStep + yOrigin);
              }
            }
            postLayoutProcess();
          }
        };
        // Components are moved on the Swing event thread when the layout runs in its background
        // thread. Otherwise they are placed straight away.
        if(Thread.currentThread() instanceof LayoutThread)
          SwingUtilities.invokeLater(proc);
        else
          proc.run();
        return 0;
    }
    
    /**
     * Links are what define the tree structure, so they cannot be managed as nodes.
     */
    public void add(LxComponent layoutable)
    {
        // Compatibility rules: not links
        if(layoutable instanceof LxAbstractLink)
            throw new IllegalArgumentException("Links cannot be added to a tree layout.");  //$NON-NLS-1$
        super.add(layoutable);
    }
    
    public void add(LxComponent layoutable, int index)
    {
        // Compatibility rules: not links
        if(layoutable instanceof LxAbstractLink)
            throw new IllegalArgumentException("Links cannot be added to a tree layout.");  //$NON-NLS-1$
        super.add(layoutable, index);
    }
    
    /**
     * Returns true if in fixed spacing mode. In this mode, the layout will use the spacing properties {@link #getFixedXSpacing() fixedXSpacing} and {@link #getFixedYSpacing() fixedYSpacing}
     * as the horizontal and vertical spacing when placing nodes of the tree.
     */
    public boolean getFixedSpacing()
    {
        return _fixedSpacing;
    }
    
    /**
     * Returns the horizontal spacing when in fixed spacing mode (see {@link #getFixedSpacing()}).
     */
    public double getFixedXSpacing()
    {
        return _fixedXSpacing;
    }
    
    /**
     * Returns the vertical spacing when in fixed spacing mode (see {@link #getFixedSpacing()}).
     */
    public double getFixedYSpacing()
    {
        return _fixedYSpacing;
    }
    
    /**
     * Returns the layout method used to layout the tree.
     * @return COMPACT_METHOD or SEPARATE_METHOD
     */
    public int getMethod()
    {
        return _method;
    }
    
    /**
     * Returns the order used to sort the children of each node.
     * @return LIST_ORDER or POSITION_ORDER
     */
    public int getOrder()
    {
        return _order;
    }
    
    /**
     * Returns the orientation used for layouting the tree.
     * @return ROOT_LEFT, ROOT_TOP, ROOT_RIGHT or ROOT_BOTTOM
     */
    public int getOrientation()
    {
        return _orientation;
    }
    
    /**
     * Returns the root of the tree.
     * @return the tree's root
     */
    public LxComponent getRoot()
    {
        return _root;
    }
    
    /**
     * Returns if objects sizes will be used for layouting
     */
    public boolean getUseObjectsSizes()
    {
        return _useObjectsSizes;
    }
    
    /**
     * Enables or disables the fixed spacing mode.
     * @param flag if true, inter-nodes spacing will use {@link #setFixedXSpacing(double)} and {@link #setFixedYSpacing(double)} instead of a spacing computed from the layout bounds
     * @see #getFixedSpacing()
     */
    public void setFixedSpacing(boolean flag)
    {
        _fixedSpacing = flag;
    }
    
    /**
     * Sets the horizontal spacing used in fixed spacing mode.
     * @param value the horizontal spacing
     * @see #getFixedXSpacing()
     */
    public void setFixedXSpacing(double value)
    {
        _fixedXSpacing = value;
    }
    
    /**
     * Sets the vertical spacing used in fixed spacing mode.
     * @param value the vertical spacing
     * @see #getFixedYSpacing()
     */
    public void setFixedYSpacing(double value)
    {
        _fixedYSpacing = value;
    }
    
    /**
     * Sets the layout method.
     * @param method COMPACT_METHOD or SEPARATE_METHOD
     * @see #getMethod()
     */
    public void setMethod(int method)
    {
        _method = method;
    }
    
    /**
     * Sets the order used to sort the children of each node.
     * @param order LIST_ORDER or POSITION_ORDER
     * @see #getOrder()
     */
    public void setOrder(int order)
    {
        _order = order;
    }
    
    /**
     * Sets the tree layout orientation.
     * @param orientation ROOT_LEFT, ROOT_TOP, ROOT_RIGHT or ROOT_BOTTOM
     * @see #getOrientation()
     */
    public void setOrientation(int orientation)
    {
        _orientation = orientation;
    }
    
    /**
     * Sets the root of the tree managed by this layout manager.
     * @param root the new root. Accepted values : {@link LxComponent}.
     * @see #getRoot()
     */
    public void setRoot(LxComponent root)
    {
        _root = root;
    }
    
    /**
     * Enables or disables objects sizes usage for layouting.
     * @param use if true, the layout will take objects' sizes into account in layout process, if false objects sizes will be ignored
     * @see #getUseObjectsSizes()
     */
    public void setUseObjectsSizes(boolean use)
    {
        _useObjectsSizes = use;
    }
    
    private int buildTree()
    {
        _compToNode.clear();
        int component_count = getComponentCount();
        if(component_count == 0)
            return 0;
        
        LxComponent[] components = getComponents();
        
        _nodes = new TreeNode[component_count];
        for(int i = 0; i < component_count ; i++)
        {
            LxComponent layoutable = components[i];
            _nodes[i] = new TreeNode(layoutable);
            _compToNode.put(layoutable, _nodes[i]);
        }
        
        // Finds the "order value" of the nodes according to the current placement
        if(_order == LIST_ORDER)
            for(int i = 0; i < component_count ; i++)
                _nodes[i]._orderVar = i;
        else if(_orientation == ROOT_LEFT)
            for(int i = 0; i < component_count ; i++)
                _nodes[i]._orderVar = components[i].getCenterY();
        else if(_orientation == ROOT_TOP)
            for(int i = 0; i < component_count ; i++)
                _nodes[i]._orderVar = components[i].getCenterX();
        else if(_orientation == ROOT_RIGHT)
            for(int i = 0; i < component_count ; i++)
                _nodes[i]._orderVar = -components[i].getCenterY();
        else 
            for(int i = 0; i < component_count ; i++)
                _nodes[i]._orderVar = -components[i].getCenterX();
        
        if(_orientation == ROOT_LEFT || _orientation == ROOT_RIGHT)
        {
            for(int i = 0; i < component_count ; i++)
            {
                _nodes[i]._width  = components[i].getWidth();
                _nodes[i]._height = components[i].getHeight();
            }
        }
        else
        {
            for(int i = 0; i < component_count ; i++)    // take width & height orientation into account (top / bottom)
            {
                _nodes[i]._width  = components[i].getHeight();
                _nodes[i]._height = components[i].getWidth();
            }
        }
        
        // Links are searched in the graph of the first component, so managed components are
        // expected to share one graph. Links with either end outside this layout are ignored.
        LxComponent[] graph_components = components[0].getGraph().getComponents();
        
        // Builds the tree structure
        for(int i = 0; i < graph_components.length ; i++)
        {
            LxComponent object = graph_components[i];
            if(!(object instanceof LxAbstractLink))
                continue;
            LxAbstractLink link = (LxAbstractLink) object;
            TreeNode h1 = (TreeNode) _compToNode.get(link.getHandle1().getComponent());
            TreeNode h2 = (TreeNode) _compToNode.get(link.getHandle2().getComponent());
            if(h1 == null || h2 == null)
                continue;
            // Links are stored in both directions; setParent later removes the direction pointing
            // back to the parent.
            h1.addLinkToNode(h2);
            h2.addLinkToNode(h1);
        }
 
        if(_root == null)
        {
            return ERROR_TREE_HAS_NO_ROOT;
        }
        TreeNode root = (TreeNode) _compToNode.get(_root);

        if(root == null)
        {
            return ERROR_ROOT_NOT_MANAGED;
        }
        
        // Reset so a failed build leaves no stale depth behind.
        _depth = -1;
        // Cycles must be cut before setParent, which otherwise would reach a node twice and report
        // the structure as not a tree.
        root.removeCycles(null);          // remove cycles (the layout only works on a tree)
        try
        {
            _depth = root.setParent(null);      // sets parents of the nodes and find the depth of the tree
        }
        catch(NotATreeException e)
        {
            return ERROR_NOT_A_TREE;
        }
        return 0;
    }

    /* Ends the interactive root grab: restores the cursor and the previous
     * Escape action of the view.  */
    final void _grabCleanUp()
    {
      // The null cursor shows that no grab is active, so the cleanup runs at most once per grab.
      if(_cursor == null)
        return;
      // clean up
      _view.removeMouseListener(_lstnr);
      _view.setCursor(_cursor);
      _cursor = null;
      _view.unregisterKeyboardAction(ESC_KEY);
      // Puts back whatever Escape did before the grab took it over.
      if(_old_action != null)
        _view.registerKeyboardAction(_old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    
    static Class layoutClass; 
    
    /**
     * Turns a missing class into an Error, so callers do not have to handle a checked exception.
     */
    static Class classForName(String className)
    {
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    
    private static class NotATreeException extends Exception
    {
        public NotATreeException()
        {
        }
    }
    
    // The nodes of the tree used for the layout
    private class TreeNode
    {
        private int    _level;                     // The depth of the node on the layout tree
        private int    _gotIt;                   // Used only for the removeCycles(TreeNode) method

        private double  _orderVar;                 // Variable used for ordering the nodes

        private double  _width, _height;            // Width and Height of the node
        private double  _absolutePosition;          // Position of the node without considering previous levels
        private double  _absoluteSpaceLeft;     // Space left between this node and the 'previous' neighbor (this variable is used by the setEven() method)
        private double  _relativePosition;          // Position of the node considering the position of the previous level
        private double  _relativeSpaceLeft;     // Space left between this node and the previous one on this level.

        private final LxComponent   _component;
        private TreeNode _parent;                    // Parent of the node
        private final Vector    _children;                  // Children of the node
        private TreeNode _upNeighbor, _downNeighbor;   // Previous and next nodes
        private boolean _upSibling, _downSibling; // Do the previous and next nodes have the same parent as this node
        
        // For cycle remove //
        TreeNode removing;
        int depth=0;

        //----------------------------------------------------------------------
        // CONSTRUCTORS
        //----------------------------------------------------------------------
    
        // Creates the node whith no parent nor children
        public TreeNode(LxComponent comp)
        {
            super();
            _level = -1; 
            _gotIt = 0; 
            _orderVar = 0; 
            _absolutePosition = 0; 
            _absoluteSpaceLeft = 0; 
            _relativePosition = 0; 
            _relativeSpaceLeft = 0; 
            
            _component = comp;
            _parent = null;
            _children = new Vector();
            _upNeighbor = null;
            _downNeighbor = null;
            _upSibling = false;
            _downSibling = false;
            _width = 0;
            _height = 0;
        }
        
        
        /**
         * Compact placement of this subtree: children are placed first (post-order), then the
         * parent is centered between its first and last child. absoluteEnds and relativeEnds hold,
         * per level, the lowest position used so far and are updated in place, so subtrees must be
         * visited in child order. Requires _level to be set and both arrays to have at least
         * _depth + 1 entries.
         */
        public void calculatePosition(double[] absoluteEnds, double[] relativeEnds)
        {
            int i, childCount = _children.size();
            
            if(childCount == 0)       // leaf node
            {                                               
                // A leaf takes the next free slot on its level: its center is half its height
                // below the current end. Example: end 30, height 20 gives position 40 and a new
                // end of 50.
                _absolutePosition = absoluteEnds[_level] + 0.5 * _height;
                absoluteEnds[_level] += _height;
                // Relative positions count slots, so each leaf on a level is one step after the
                // previous one.
                _relativePosition = relativeEnds[_level] + 1;
                relativeEnds[_level] = _relativePosition;
                return;
            }

            double maxAbsolute = 0, maxRelative = 0;
            TreeNode child;
            for(i = 0; i < childCount ; i++)                    // center the parent node on its children
            {
                child = (TreeNode) _children.get(i);
                child.calculatePosition(absoluteEnds, relativeEnds);
                // Only the last child's values survive the loop, so these hold the last child's
                // positions for the centering below.
                maxAbsolute = child._absolutePosition;
                maxRelative = child._relativePosition;
            }
            
            // Release as much space as possible between siblings of the node
            int[] level = new int[1];
            double[] space = new double[2];
            double absoluteSpace, relativeSpace;
            
            // Walks the siblings from the second-to-last up to the first, measuring how far each
            // one's subtree could move down before touching the nodes below it.
            for(i = childCount - 2; i >= 0; i--)
            {
                child = (TreeNode) _children.get(i);
                
                level[0] = _level;
                child.calculateSpaceDown(level, space);
                absoluteSpace = space[0];
                // One relative step is the minimum spacing between neighbors, so only the excess
                // above 1 counts as free space.
                relativeSpace = space[1] - 1;

                // Space couldn't be less than 0
                if(absoluteSpace < 0)
                    absoluteSpace = 0;
                if(relativeSpace < 0)
                    relativeSpace = 0;
                
                // With no free space the sibling stays where it is and its space-left values
                // remain unchanged.
                if(absoluteSpace <= 0 && relativeSpace <= 0)
                    continue;

                // Shift the nodes below that level
                child.shiftDown(absoluteEnds, relativeEnds, absoluteSpace, relativeSpace);

                // Change the space left
                child._absoluteSpaceLeft = absoluteSpace;
                child._relativeSpaceLeft = relativeSpace;
            }

            child = (TreeNode) _children.get(0);
            // Center the parent between its first and last children
            _absolutePosition = 0.5 * (child._absolutePosition + maxAbsolute);
            _relativePosition = 0.5 * (child._relativePosition + maxRelative);

            // Change the space left
            absoluteSpace = child._absoluteSpaceLeft;
            relativeSpace = child._relativeSpaceLeft;
            i = 1;

            // Propagate this information to other nodes
            while(i < childCount && child._absoluteSpaceLeft > 0)
            {
                child._absoluteSpaceLeft -= absoluteSpace;
                if(child._absoluteSpaceLeft < 0)
                    child._absoluteSpaceLeft = 0;
                child = (TreeNode) _children.get(i);
                i++;
            }
            child = (TreeNode) _children.get(0);
            i = 1;
            while(i < childCount && child._relativeSpaceLeft > 0)
            {
                child._relativeSpaceLeft -= relativeSpace;
                if(child._relativeSpaceLeft < 0)
                    child._relativeSpaceLeft = 0;
                child = (TreeNode) _children.get(i);
                i++;
            }
            // Distance the parent must move down so that it does not overlap the previous node on
            // its own level. A non-positive value means it already fits.
            maxAbsolute = absoluteEnds[_level] + 0.5 * _height - _absolutePosition;
            maxRelative = relativeEnds[_level] + 1 - _relativePosition;
            
            // Make sure the parent node is not above its children
            if(maxAbsolute < 0)
                maxAbsolute = 0;
            if(maxRelative < 0)
                maxRelative = 0;
            
            // Shifting the parent shifts its whole subtree and updates the level ends through
            // shiftDown. Otherwise the parent's own level end is set directly, because it was not
            // recorded before this point.
            if(maxAbsolute > 0 || maxRelative > 0)
                shiftDown(absoluteEnds, relativeEnds, maxAbsolute, maxRelative);
            else
            {
                absoluteEnds[_level] = _absolutePosition + 0.5 * _height;
                relativeEnds[_level] = _relativePosition; 
            }
        }
        
        
        /**
         * Separate placement: every subtree gets its own band, shared across all levels. ends[0]
         * is the single running end for the whole tree and relativeEnds[0] is the single running
         * slot count. Both are one-element arrays.
         */
        public void calculateSeparatePosition(double[] ends, double[] relativeEnds)
        {
            int i, childCount = _children.size();
            
            if(childCount == 0)       // leaf node
            {                                               
                _absolutePosition = ends[0] + 0.5 * _height;
                ends[0] += _height;
                _relativePosition = relativeEnds[0] + 1;
                relativeEnds[0] = _relativePosition;
                return;
            }

            // The running end is captured before the children are placed, so the parent can be
            // checked against everything placed earlier.
            double startAbsolute = ends[0], maxAbsolute = 0, maxRelative = 0;
            TreeNode child;
            
            // calculate positions of the children
            for(i = 0; i < childCount ; i++)
            {
                child = (TreeNode) _children.get(i);
                child.calculateSeparatePosition(ends, relativeEnds);
                maxAbsolute = child._absolutePosition;
                maxRelative = child._relativePosition;
            }
            
            child = (TreeNode) _children.get(0);
            
            // Center the parent between its first and last children
            _absolutePosition = 0.5 * (child._absolutePosition + maxAbsolute);
            _relativePosition = 0.5 * (child._relativePosition + maxRelative);
            
            // verify if the parent doesn't overlap with the previous nodes
            double diff = startAbsolute - (_absolutePosition - 0.5 * _height);
            if(diff > 0)
            {
                shiftSeparateDown(ends, diff);
            }
            // The end never moves backward, even when the parent is smaller than the span of its
            // children.
            ends[0] = Math.max(_absolutePosition + 0.5 * _height, ends[0]);
        }
        
        
        /**
         * Finds the smallest gap between this subtree and the nodes below it, checking each deeper
         * level once. level[0] carries the deepest level already checked; space[0] receives the
         * absolute gap and space[1] the relative gap. A value of -1 means no neighbor was found.
         * The search stops early as soon as no absolute gap and no more than one relative step
         * remain.
         */
        private void calculateSpaceDown(int[] level, double[] space)
        {
            double absoluteSpace = -1, relativeSpace = -1;
            
            // Only the first node met on a level (searched from the bottom-most child) is checked
            // against its down neighbor. Later nodes on the same level lie above it.
            if(_level > level[0])
            {
                level[0] = _level;
                if(_downNeighbor == null)
                {
                    // keep looking for free space
                }
                else
                {
                    // Edge-to-edge gap: the distance between centers minus half of each height.
                    absoluteSpace = _downNeighbor._absolutePosition - _absolutePosition - 0.5 * (_height + _downNeighbor._height);
                    relativeSpace = _downNeighbor._relativePosition - _relativePosition;
                    if(absoluteSpace <= 0 && relativeSpace <= 1)
                    {
                        space[0] = absoluteSpace; 
                        space[1] = relativeSpace; 
                        return;
                    }
                }
            }

            // Children are searched last to first, because the last child is the one closest to
            // the nodes below.
            for(int i = _children.size() - 1; i >= 0; i--)
            {
                TreeNode node = (TreeNode) _children.get(i);

                node.calculateSpaceDown(level, space);
                // A negative result from a child means nothing was found there, so it is not taken
                // as the minimum.
                if(space[0] >= 0 && (space[0] < absoluteSpace || absoluteSpace < 0 ))
                    absoluteSpace = space[0];
                if(space[1] >= 1 && (space[1] < relativeSpace || relativeSpace < 0))
                    relativeSpace = space[1];
                if(absoluteSpace <= 0 && relativeSpace <= 1)
                {
                    space[0] = absoluteSpace; 
                    space[1] = relativeSpace; 
                    return;
                }
            }

            space[0] = absoluteSpace; 
            space[1] = relativeSpace;
        }
        
        
        /**
         * Moves this node up to use part of its free space, and shares that space with the
         * siblings below it so the gaps become even. depth counts the siblings in the chain so
         * far. Example: 12 units of free space with no sibling below, called with depth 1, moves
         * the node up by 6, leaving equal gaps of 6 above and below it. With one sibling below that
         * moves 4, the node moves 4 + (12 - 4) / 2 = 8.
         */
        private double absoluteSetEven(double up_shift, int depth)
        {
            double down_shift = 0;
            // The shift can never be larger than the space this node itself has free.
            up_shift = Math.min(up_shift, _absoluteSpaceLeft);
            
            // See how much space is left more down in the tree
            if(_downSibling && _downNeighbor._absoluteSpaceLeft > 0)
                down_shift = _downNeighbor.absoluteSetEven(up_shift, depth + 1);
            
            // Share the free space evenly among this node and the siblings below it
            double total = down_shift + (up_shift - down_shift) / (depth + 1);
            
            if(total > 0)
                shiftUpAbsolute(total);
            // The free space counts as used up after this step, so a later setEven pass does not
            // move the node again.
            _absoluteSpaceLeft = 0;
            return total;
        }
        
        /**
         * Same sharing as absoluteSetEven, applied to relative slot positions.
         */
        private double relativeSetEven(double up_shift, int depth)
        {
            double down_shift = 0;
            up_shift = Math.min(up_shift, _relativeSpaceLeft);
            
            if(_downSibling && _downNeighbor._relativeSpaceLeft > 0)
                down_shift = _downNeighbor.relativeSetEven(up_shift, depth + 1);
            
            double total = down_shift + (up_shift - down_shift) / (depth + 1);
            
            if(total > 0)
                shiftUpRelative(total);
            _relativeSpaceLeft = 0;
            return total;
        }


        // Fills the array with the maximum width of the objects of each level
        private void getMaximumWidths(double[] maximums)
        {
            // maximums must be zeroed and large enough for _depth + 1 entries. With orientation
            // top or bottom, _width holds the component height.
            maximums[_level] = Math.max(maximums[_level], _width);
            for(int i = 0, limit = _children.size(); i < limit; i++)
                ((TreeNode) _children.get(i)).getMaximumWidths(maximums);
        }


        /**
         * Releases the free space recorded by calculatePosition. Children are evened from the
         * bottom of the tree upward, so deeper subtrees settle before their parents. Must run
         * after setNeighbors and calculatePosition.
         */
        public void setEven()
        {
            int i, childCount = _children.size();
            
            for(i = 0; i < childCount; i++)
            {
                TreeNode child = (TreeNode) _children.get(i);
                
                child.setEven();
                // release the empty space on each node
                if(child._absoluteSpaceLeft > 0)
                    child.absoluteSetEven(child._absoluteSpaceLeft, 1);
                if(child._relativeSpaceLeft > 0)
                    child.relativeSetEven(child._relativeSpaceLeft, 1);
            }
        }


        // Inserts a node into the children list, sorted by its order value, unless it is already there.
        public void addLinkToNode(TreeNode linked)
        {
            int i, limit = _children.size();
            for(i = 0; i < limit && ((TreeNode) _children.get(i))._orderVar < linked._orderVar; i++)
                continue;
            // Skip a node that is already linked
            if(i < limit && (TreeNode) _children.get(i) == linked)
                return;
            _children.add(i, linked);
        }
        
        // Mutual bindings between neighboring nodes
        public void setNeighbors(TreeNode[] lastOnLevel)
        {
            if(lastOnLevel[_level] != null)
            {
                _upNeighbor = lastOnLevel[_level];
                // Two nodes count as siblings only when they share the same parent object. This
                // decides whether setEven may spread free space between them.
                _upSibling = _upNeighbor._parent == _parent;
                _upNeighbor._downNeighbor = this;
                _upNeighbor._downSibling = _upSibling;
            }
            lastOnLevel[_level] = this;
            
            for(int i = 0, limit = _children.size(); i < limit; i++)
                ((TreeNode) _children.get(i)).setNeighbors(lastOnLevel);
        }
        
        
        // Sets the parent and level of the nodes of this sub tree and returns its depth.
        // A node reached twice means the structure is not a tree.
        //
        public int setParent(TreeNode parent) throws NotATreeException
        {
            // The root also starts with a null parent, so reaching the root again is not caught
            // here; a non-root node reached a second time is.
            if(_parent != null)     // This node is already in the tree
                throw new NotATreeException();
            _parent = parent;
            if(parent != null)
                _level = parent._level + 1;
            else 
                _level = 0;
            // Links were added in both directions, so the parent shows up in the child's list and
            // must be dropped before recursing.
            _children.remove(parent);     // remove parent from children if necessary
            
            int childCount = _children.size();
            // The depth is the largest level reached in this subtree. A single root returns 0.
            int retval = _level;
            
            // Change the level of children and find the depth level of this sub tree
            for(int j = 0; j < childCount ; j++)
                retval = Math.max(retval, 
                                  ((TreeNode) _children.get(j)).setParent(this));
            return retval;
        }
        
        
        public void removeCycles(TreeNode parent)
        {
            removeCyclesStep1(parent);
        }
        
        public void removeCyclesStep2(TreeNode parent)
        {
            for(int i = 0, limit = _children.size(); i < limit; i++)
            {
                TreeNode child = (TreeNode) _children.get(i);
            }
        }
        
        /**
         * Depth-first walk that drops a link to any node already visited, so the link graph
         * becomes a tree. _gotIt is never reset, so this relies on freshly built nodes from
         * buildTree. The direct parent is skipped because every link is stored in both directions.
         */
        public void removeCyclesStep1(TreeNode parent)
        {
            _gotIt++;
            for(int i = 0, limit = _children.size(); i < limit; i++)
            {
                TreeNode child = (TreeNode) _children.get(i);
                if(child == parent)
                    continue;
                if(child._gotIt > 0)        // found a cycle in the tree : the child node is already in the trail of nodes
                {
                    child._gotIt++;
                    _children.remove(child);
                    // The removal shifts the remaining children down one index, so both the bound
                    // and the index are moved back to avoid skipping the next child.
                    limit--;
                    i--;
                }
                else child.removeCyclesStep1(this);
            }
        }
        
        
        // This method shifts down all nodes in a specified sub tree.
        // Absolute position of the sub tree is its absolute position considering
        // the previous level trees (absoluteEnds array), relative position is its position
        // considering only previous level.
        //
        // absoluteShift indicates the offset of the shift, relativeShift indicates the relative offset of the shift.
        // absoluteEnds and relativeEnds are structures containing the maximum offset of each level of the tree
        private void shiftDown(double[] absoluteEnds, double[] relativeEnds, double absoluteShift, double relativeShift)
        {
            TreeNode child;
            
            // The same offset is applied to the whole subtree, so its internal shape is kept while
            // the per-level ends grow.
            _absolutePosition += absoluteShift;
            _relativePosition += relativeShift;

            absoluteEnds[_level] = Math.max(absoluteEnds[_level], _absolutePosition + 0.5 * _height);
            relativeEnds[_level] = Math.max(relativeEnds[_level], _relativePosition);

            int i, nbchild;
            for(i = 0, nbchild = _children.size(); i < nbchild; i++)
            {
               child = (TreeNode) _children.get(i);
               child.shiftDown(absoluteEnds, relativeEnds, absoluteShift, relativeShift);               
            }
        }
        

        /**
         * Separate-mode version of shiftDown: relative positions are left unchanged and a single
         * running end is kept.
         */
        private void shiftSeparateDown(double[] ends, double absoluteShift)
        {
            TreeNode child;
            
            _absolutePosition += absoluteShift;

            ends[0] = Math.max(ends[0], _absolutePosition + 0.5 * _height);
            int i, nbchild;
            for(i = 0, nbchild = _children.size(); i < nbchild; i++)
            {
               child = (TreeNode) _children.get(i);
               child.shiftSeparateDown(ends, absoluteShift);               
            }
        }

        //---------PRIVATE----------------
        
        private void shiftUpAbsolute(double absoluteShift)
        {
            TreeNode child;
            int i, nbchild;
            
            // Moves the subtree up without updating the level ends; it is used only in setEven,
            // after all ends have been computed.
            _absolutePosition -= absoluteShift;
        
            for(i = 0, nbchild = _children.size(); i < nbchild; i++)
            {
                child = (TreeNode) _children.get(i);
                child.shiftUpAbsolute(absoluteShift);               
            }
        }
        
        
        private void shiftUpRelative(double relativeShift)
        {
            TreeNode child;
            int i, nbchild;
            
            _relativePosition -= relativeShift;

            for(i = 0, nbchild = _children.size(); i < nbchild; i++)
            {
                child = (TreeNode) _children.get(i);
                child.shiftUpRelative(relativeShift);               
            }
        }
    }
}
