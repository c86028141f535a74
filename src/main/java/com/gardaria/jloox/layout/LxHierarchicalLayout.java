package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.hierarchical.Graph;
import com.gardaria.jloox.layout.hierarchical.Hierarchical;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Implements a hierarchical layout algorithm for directed graphs
 * respecting the direction of links.<br><br>
 * There are several layout parameters for this algorithm: <br>
 * -DIRECTION: top to bottom, bottom to top, left to right and right to left<br>
 * -VERTICAL_SPACING <br>
 * -HORIZONTAL_SPACING: <br>
 * -ALIGNMENT: The positions of components can be aligned at the upper left corner or centered  <br>
 * -ROOT_SELECTED: Obtain root components by checking if components are selected by the user<br>
 * -STRAIGHTEN_PATHS: Straighten communication lines resulting in a cleaner layout<br>
 */
public class LxHierarchicalLayout extends LxLayoutManager {

	/** Class name. */
	static final String CLASS_NAME = "LxHierarchicalLayout";

	/* keys of locale-sensitive strings */
	private static final String ACTION                                  = "hierarchical-settings-dialog";
	private static final String DIALOG_TITLE                            = "hierarchical-settings-dialogTitle";
	private static final String DIALOG_TOP_TO_BOTTOM_DIRECTION_LABEL    = "hierarchical-settings-dialogTopToBottomDirectionLabel";
	private static final String DIALOG_BOTTOM_TO_TOP_DIRECTION_LABEL    = "hierarchical-settings-dialogBottomToTopDirectionLabel";
	private static final String DIALOG_LEFT_TO_RIGHT_DIRECTION_LABEL    = "hierarchical-settings-dialogLeftToRightDirectionLabel";
	private static final String DIALOG_RIGHT_TO_LEFT_DIRECTION_LABEL    = "hierarchical-settings-dialogRightToLeftDirectionLabel";
	private static final String DIALOG_UPPER_LEFT_CORNER_ALIGNMENT_LABEL= "hierarchical-settings-dialogUpperLeftCornerAlignmentLabel";
	private static final String DIALOG_CENTER_ALIGNMENT_LABEL		    = "hierarchical-settings-dialogCenterAlignmentLabel";
	private static final String DIALOG_ROOT_SELECTION_LABEL             = "hierarchical-settings-dialogRootSelectionLabel";
	private static final String DIALOG_SELECTED_COMPONENT_AS_ROOT_LABEL = "hierarchical-settings-dialogSelectedComponentAsRootLabel";
	private static final String DIALOG_VERTICAL_SPACING_LABEL		    = "hierarchical-settings-dialogVerticalSpacingLabel";
	private static final String DIALOG_DIRECTION_LABEL                  = "hierarchical-settings-dialogDirectionLabel";
	private static final String DIALOG_ALIGNMENT_LABEL                  = "hierarchical-settings-dialogAlignmentLabel";
	private static final String DIALOG_HORIZONTAL_SPACING_LABEL		    = "hierarchical-settings-dialogHorizontalSpacingLabel";
	private static final String DIALOG_STRAIGHTEN_PATHS_LABEL		    = "hierarchical-settings-dialogStraightenPathsLabel";
	private static final String DIALOG_ORTHOGONALIZE_PATHS_LABEL	    = "hierarchical-settings-dialogOrthogonalizePathsLabel";

	/** Alignment of the final layout specifying that components must be aligned at the upper left corner. */
	public final static int UPPER_LEFT_CORNER_ALIGNMENT = 0;
	/** Alignment of the final layout specifying that components must be centered. */
	public final static int CENTER_ALIGNMENT = 1;
	/** Direction top to bottom. */
	public final static int TOP_TO_BOTTOM  = 0;
	/** Direction bottom to top. */
	public final static int BOTTOM_TO_TOP  = 1;
	/** Direction left to right. */
	public final static int LEFT_TO_RIGHT  = 2;
	/** Direction right to left. */
	public final static int RIGHT_TO_LEFT  = 3;

	/** Error code: Graph contains cycles. */
	public final static int ERROR_GRAPH_CONTAINS_CYCLES 	   = 1;
	/** Error code: Only one component on the graph. */
	public final static int ERROR_ONLY_ONE_NODE 			   = 2;
	/** Error code: Too many nested sub-graphs. */
	public final static int ERROR_TOO_MANY_NESTED_SUBGRAPHS   = 3;

	/** Popup policy: Popup windows are enabled. */
	public final static int DISPLAY_POPUP_ENABLED  = 0;
	/** Popup policy: Popup windows are disabled. */
	public final static int DISPLAY_POPUP_DISABLED = 1;

	private double _verticalSpacing   = 10;
	private double _horizontalSpacing = 10;
	private int _direction = TOP_TO_BOTTOM;
	private int _alignment = UPPER_LEFT_CORNER_ALIGNMENT;
	private boolean _rootSelected = false;
	/**
	 * Null means no explicit roots; performLayout then uses all components and resets this to null
	 * after a successful run.
	 */
	private LxComponent[] _roots = null;
	private boolean _straightenPaths = false;
	/**
	 * Passed to Hierarchical as its maximum level count on each run; going past it gives
	 * ERROR_TOO_MANY_NESTED_SUBGRAPHS.
	 */
	private int _maxNested = 50;
	private int _popupPolicy = DISPLAY_POPUP_ENABLED;

	/** Class object for this class. */
	static Class layoutClass;

	/**
	 * Creates a hierarchical layout manager.
	 */
	public LxHierarchicalLayout() {}

	/**
	 * Creates a hierarchical layout manager that works on this container.
	 * When it is run it will layout all the components of this container.
	 * @param container a container assigned to this layout manager.
	 */
	public LxHierarchicalLayout(LxContainer container) {
		super(container);
	}

	/**
	 * Creates a hierarchical layout manager that works on the following bounds.
	 * @param bounds a bounds rectangle for this layout manager bounds.
	 */
	public LxHierarchicalLayout(Rectangle2D bounds) {
		super(bounds);
	}

	/**
	 * Creates a hierarchical layout manager that works on the following bounds
	 * and the container.
	 *
	 * @param container a container assigned to this layout manager bounds.
	 * @param bounds a bounds rectangle for this layout manager.
	 */
	public LxHierarchicalLayout(LxContainer container, Rectangle2D bounds) {
		super(container, bounds);
	}

	/**
	 * Reads the component from JLX stream.
	 * @param stream the stream used for loading.
	 * @throws IOException
	 */
	public void readFromJLX(InputStream stream, String fileFormat) throws IOException {
		// Field order must match saveAsJLX exactly: direction, vertical spacing, horizontal
		// spacing, alignment, root-selected, straighten-paths, then the end-of-part marker. Popup
		// policy, maximum nesting and roots are not stored.
		super.readFromJLX(stream, fileFormat);
		_direction         = LxSaveUtils.readInt(stream);
		_verticalSpacing   = LxSaveUtils.readDouble(stream);
		_horizontalSpacing = LxSaveUtils.readDouble(stream);
		_alignment         = LxSaveUtils.readInt(stream);
		_rootSelected      = LxSaveUtils.readBoolean(stream);
		_straightenPaths   = LxSaveUtils.readBoolean(stream);
		LxSaveUtils.readEndOfPart(stream);
	}

	/**
	 * Writes this component to JLX stream.
	 * @param stream the stream used for saving.
	 * @throws IOException.
	 */
	public void saveAsJLX(OutputStream stream) throws IOException {
		// Keep this write order identical to the read order in readFromJLX, or saved files will
		// load into the wrong fields.
		super.saveAsJLX(stream);
		LxSaveUtils.writeInt(stream, _direction);
		LxSaveUtils.writeDouble(stream, _verticalSpacing);
		LxSaveUtils.writeDouble(stream, _horizontalSpacing);
		LxSaveUtils.writeInt(stream, _alignment);
		LxSaveUtils.writeBoolean(stream, _rootSelected);
		LxSaveUtils.writeBoolean(stream, _straightenPaths);
		LxSaveUtils.writeEndOfPart(stream);
	}

	/**
	 * Creates this component interactively.
	 * 
	 * @param view
	 *            the view to create this component.
	 */
	public static void createInteractively(LxAbstractView view) {
		// The class object is looked up on first use and cached in layoutClass.
		LxAbstractRectangle.createInteractively((layoutClass != null) ? layoutClass
				: (layoutClass = loadClass("com.gardaria.jloox.layout.LxHierarchicalLayout")) ,
				view);
	}

	/** Builds the settings dialog of this layout. */
	protected SettingsDialog createSettingsDialog() {
		final SettingsDialog dialog = super.createSettingsDialog();
		dialog.setTitle( Resources.get(DIALOG_TITLE, "Hierarchical layout settings") );

		JPanel panel3 = new JPanel();
		panel3.setBorder(SettingsDialog.stdHalfBorder);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = SettingsDialog.stdInsets;

		JLabel label6 = new JLabel(" " + Resources.get(DIALOG_VERTICAL_SPACING_LABEL, "Vertical spacing"));
		JLabel label5 = new JLabel(" " + Resources.get(DIALOG_HORIZONTAL_SPACING_LABEL, "Horizontal spacing"));

		JPanel panel1 = new JPanel(new BorderLayout());

		final JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));


		panel1.setBorder(SettingsDialog.stdBorder);
		panel1.add("North", new JLabel(" " + Resources.get(DIALOG_DIRECTION_LABEL, "Layout direction")));
		panel1.add("Center", displayPanel);
		panel1.add("West", Box.createHorizontalStrut(20));

		ButtonGroup g = new ButtonGroup();
		// The button matching the current direction starts selected; a direction outside 0 to 3
		// leaves every button cleared.
		final JRadioButton b0 = new JRadioButton(" " + Resources.get(DIALOG_TOP_TO_BOTTOM_DIRECTION_LABEL,    "Top to bottom"), (_direction == TOP_TO_BOTTOM));
		final JRadioButton b1 = new JRadioButton(" " + Resources.get(DIALOG_BOTTOM_TO_TOP_DIRECTION_LABEL,    "Bottom to top"), (_direction == BOTTOM_TO_TOP));
		final JRadioButton b2 = new JRadioButton(" " + Resources.get(DIALOG_LEFT_TO_RIGHT_DIRECTION_LABEL,    "Left to right"), (_direction == LEFT_TO_RIGHT));
		final JRadioButton b3 = new JRadioButton(" " + Resources.get(DIALOG_RIGHT_TO_LEFT_DIRECTION_LABEL,    "Right to left"), (_direction == RIGHT_TO_LEFT));
		g.add(b0);
		g.add(b1);
		g.add(b2);
		g.add(b3);

		displayPanel.add(b0);
		displayPanel.add(b1);
		displayPanel.add(b2);
		displayPanel.add(b3);


		final JPanel alignmentPanel = new JPanel(new BorderLayout());
		final JPanel alignmentSubPanel = new JPanel();
		alignmentSubPanel.setLayout(new BoxLayout(alignmentSubPanel, BoxLayout.Y_AXIS));
		alignmentPanel.setBorder(SettingsDialog.stdBorder);
		alignmentPanel.add("North", new JLabel(Resources.get(DIALOG_ALIGNMENT_LABEL, "Layout alignment")));
		alignmentPanel.add("Center", alignmentSubPanel);
		alignmentPanel.add("West", Box.createHorizontalStrut(20));

		ButtonGroup a = new ButtonGroup();
		final JRadioButton a0 = new JRadioButton(" " + Resources.get(DIALOG_UPPER_LEFT_CORNER_ALIGNMENT_LABEL,"Upper left corner"), (getAlignment() == UPPER_LEFT_CORNER_ALIGNMENT));
		final JRadioButton a1 = new JRadioButton(" " + Resources.get(DIALOG_CENTER_ALIGNMENT_LABEL,		   "Center"), (getAlignment() == CENTER_ALIGNMENT));
		a.add(a0);
		a.add(a1);
		alignmentSubPanel.add(a0);
		alignmentSubPanel.add(a1);
		
		final JCheckBox rootSelectedCb = 
			new JCheckBox(" " + Resources.get(DIALOG_SELECTED_COMPONENT_AS_ROOT_LABEL, "Selected component as root"),
				isRootSelected());
		final JPanel rootSelectionPanel = new JPanel(new BorderLayout());
		rootSelectionPanel.setBorder(SettingsDialog.stdBorder);
		rootSelectionPanel.add("North", new JLabel(" " + Resources.get(DIALOG_ROOT_SELECTION_LABEL, "Root selection")));
		rootSelectionPanel.add("West", Box.createHorizontalStrut(20));
		rootSelectionPanel.add("Center",rootSelectedCb);

		
		final SettingsDialog.JDoubleField jef0 = new SettingsDialog.JDoubleField(dialog, _verticalSpacing);
		final SettingsDialog.JDoubleField jef1 = new SettingsDialog.JDoubleField(dialog, _horizontalSpacing);

		panel3.setLayout(gridbag);
		panel3.setBorder(SettingsDialog.stdHalfBorder);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		final Component comp5 = label5;
		gridbag.setConstraints(comp5, c);
		panel3.add(comp5);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
		final Component comp4 = jef1;
		gridbag.setConstraints(comp4, c);
		panel3.add(comp4);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		final Component comp3 = label6;
		gridbag.setConstraints(comp3, c);
		panel3.add(comp3);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
		final Component comp2 = jef0;
		gridbag.setConstraints(comp2, c);
		panel3.add(comp2);


		// STRAIGHTEN PATHS
		JPanel panel4 = new JPanel();
		panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
		panel4.setBorder(SettingsDialog.stdBorder);

		JCheckBox checkbox1 = new JCheckBox(" " + Resources.get(DIALOG_STRAIGHTEN_PATHS_LABEL, "Straighten paths"), getStraightenPaths());
		
		Box box = Box.createVerticalBox();
		box.add(checkbox1);
		
		panel4.add(Box.createHorizontalStrut(20));
		panel4.add(box);
		panel4.add(Box.createHorizontalGlue());

		Container extraPanel = dialog.getMainPanel();

		extraPanel.add( Box.createVerticalGlue() );
		extraPanel.add( panel1 );
		extraPanel.add( Box.createVerticalGlue() );
		extraPanel.add( alignmentPanel );
		extraPanel.add( Box.createVerticalGlue() );
		extraPanel.add( rootSelectionPanel );
		extraPanel.add( Box.createVerticalGlue() );
		extraPanel.add( panel3 );
		extraPanel.add( Box.createVerticalGlue() );
		extraPanel.add( panel4 );
		extraPanel.add( Box.createVerticalGlue() );

		dialog.addApplyListener( new ActionListener() {
			
			public void actionPerformed( ActionEvent e ) {
				// The radio buttons share one group, so at most one direction is applied; if none
				// is selected the direction stays as it was.
				if (b0.isSelected())
					LxHierarchicalLayout.this.setDirection( TOP_TO_BOTTOM );
				if (b1.isSelected())
					LxHierarchicalLayout.this.setDirection( BOTTOM_TO_TOP );
				if (b2.isSelected())
					LxHierarchicalLayout.this.setDirection( LEFT_TO_RIGHT );
				if (b3.isSelected())
					LxHierarchicalLayout.this.setDirection( RIGHT_TO_LEFT );
				LxHierarchicalLayout.this.setRootSelected(rootSelectedCb.isSelected());
					
				if (a0.isSelected())
					LxHierarchicalLayout.this.setAlignment( UPPER_LEFT_CORNER_ALIGNMENT );
				if (a1.isSelected())
					LxHierarchicalLayout.this.setAlignment( CENTER_ALIGNMENT );

				LxHierarchicalLayout.this.setStraightenPaths( checkbox1.isSelected() );

				// A NaN from a spacing field stops the rest of the listener: NaN horizontal
				// spacing also leaves vertical spacing unchanged. The settings above are already
				// applied by then.
				double value = jef1.getValue();
				if ( Double.isNaN(value) ) return;
				// The value is truncated to a whole number before it is stored, so 12.7 becomes
				// 12.0.
				LxHierarchicalLayout.this.setHorizontalSpacing( (int)value );
				value = jef0.getValue();
				if ( Double.isNaN(value) ) return;
				LxHierarchicalLayout.this.setVerticalSpacing( (int)value );
			}
		});

		dialog.pack();

		return dialog;
	}

	protected int performLayout() {

		LxComponent[] components = getComponents();
		// An empty layout does nothing and reports success.
		if ( components.length == 0 ) 
			return 0;

		LxAbstractLink[] edges = getLinks();
		Vector reversedEdges = new Vector();

		// Prepare list of roots .........................................................................

		LxAbstractGraph graph = components[0].getGraph();
		// A do/while(false) block that runs exactly once; each error path leaves the whole method
		// with return 0 rather than breaking out of the loop.
		do {
			if (isRootSelected()) {
				// The cast assumes getSelectedObjects returns an LxComponent array; the loop below
				// rejects any selected link or any component outside this layout, so one bad pick
				// cancels the whole layout.
				LxComponent[] rootCandidates = (LxComponent[])graph.getSelectedObjects();
				if (rootCandidates.length != 0) {
					boolean OK = true;
					for (int i = 0; i < rootCandidates.length; i++) {
						if ((rootCandidates[i] instanceof LxAbstractLink) ||
							(getComponentIndex(rootCandidates[i]) == -1)) {
							OK = false;
							break;
						}
					}
					if(OK) {
						setRoots(rootCandidates);
					} else {
						if (getPopupPolicy() == DISPLAY_POPUP_ENABLED) 
							JOptionPane.showMessageDialog(null, "Selected roots are not valid.", "Error", JOptionPane.ERROR_MESSAGE);
						return 0;
					}
				} else {
					if (getPopupPolicy() == DISPLAY_POPUP_ENABLED) 
						JOptionPane.showMessageDialog(null, "No component selected! Please select root components on the graph first.", "Error", JOptionPane.ERROR_MESSAGE); 
					return 0;
				}
			} else {
				// Without selected roots every component is passed as a root candidate, unless
				// roots were set beforehand through setRoot or setRoots.
				if (_roots == null)
					setRoots(components);
			}

		} while (false);

		final Graph hierGraph = new Graph(_direction, 
			_straightenPaths, false);
		final Hierarchical hierarchical = new Hierarchical();
		// For left-to-right and right-to-left directions the vertical and
		// horizontal spacings are swapped
		if ((_direction == LxHierarchicalLayout.TOP_TO_BOTTOM) || (_direction == LxHierarchicalLayout.BOTTOM_TO_TOP)) {
			hierarchical.setVSpacing(getVerticalSpacing());
			hierarchical.setHSpacing(getHorizontalSpacing());
		} else {
			hierarchical.setHSpacing(getVerticalSpacing());
			hierarchical.setVSpacing(getHorizontalSpacing());
		}
		hierarchical._maxLevels = getMaximumNested();
		// reversedEdges starts empty; initAlgorithm receives it here and adjustObjects receives
		// the same vector later, so both calls see the same contents.
		hierGraph.initAlgorithm(components, edges, reversedEdges, _roots);
		String err = hierarchical.compute(hierGraph);

		// Checked after compute and before any component moves, so a layout thread stopped during
		// the computation leaves the graph untouched and reports LAYOUT_INTERRUPTED instead of 0.
		if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
			return LxLayoutManager.LAYOUT_INTERRUPTED;

		if ( err != null ) {
			// The error text from compute is matched only by its ending, so these suffixes must
			// stay in step with the messages Hierarchical returns; any other non-null error falls
			// through and the layout is applied as if it succeeded.
			if ( err.endsWith("contains cycles.") ) {
				if ( getPopupPolicy() == DISPLAY_POPUP_ENABLED)
					JOptionPane.showMessageDialog(null, "Graph contains cycles! Please use the root selected option to define a valid root component.", "Error", JOptionPane.ERROR_MESSAGE); 
				return ERROR_GRAPH_CONTAINS_CYCLES;
			} else if ( err.endsWith("many nested sub-graphs.") ) {
				if ( getPopupPolicy() == DISPLAY_POPUP_ENABLED)
					JOptionPane.showMessageDialog(null, "Too many nested sub-graphs.", "Error", JOptionPane.ERROR_MESSAGE); 
				return ERROR_TOO_MANY_NESTED_SUBGRAPHS;
			} else if ( err.endsWith("two nodes.") ) {
				return ERROR_ONLY_ONE_NODE;
			}
		}
	    Runnable doit = new Runnable() {
	      public void run() {
				preLayoutProcess();
				// Adjust objects
				hierGraph.adjustObjects(
					getBounds2D(),
					_alignment,
					getHorizontalSpacing()+5,
					getVerticalSpacing()+5, reversedEdges);
				postLayoutProcess();
		}
	    };
	    // On a layout worker thread the component moves are handed to the Swing event thread;
	    // otherwise they run at once. In the worker case this method returns before the moves have
	    // happened.
	    if (Thread.currentThread() instanceof LxLayoutManager.LayoutThread) 
	    	SwingUtilities.invokeLater(doit);
	    else 
	      doit.run();
	    
		// Roots are cleared after every successful run, so roots given by setRoot or setRoots
		// apply to one layout only and the next run falls back to all components unless roots are
		// set again.
		setRoots(null);
		return 0;
	}

	/** 
	 * Parse the components of the graph and return all its links.
	 * @return the links that are part of the partial layout or circuit.
	 */
	private LxAbstractLink[] getLinks(){
		LxAbstractLink[] links; 
		Vector v = null;
		Vector vector = new Vector();
		LxComponent[] comps = getComponents();

		// With fewer than two components null is returned instead of an empty array; performLayout
		// only checks for zero components, so a single component reaches initAlgorithm with null
		// links.
		if(comps.length <2) { return null; }

		LxComponent[] allComps = comps[0].getGraph().getComponents();

		// Used only as a membership set; the values are always null.
		HashMap nodes=new HashMap();

		for(int i=0;i<comps.length;i++) {
			nodes.put(comps[i],null); }

		for(int i=0;i<allComps.length;i++) {
			if (allComps[i] instanceof LxAbstractLink) {
				final LxHandle h0 = ((LxAbstractLink)allComps[i]).getHandle1();
				final LxHandle h1 = ((LxAbstractLink)allComps[i]).getHandle2();
				// A link is kept only when both of its ends belong to this layout's components, so
				// links leading outside the laid-out set are ignored.
				if( nodes.containsKey(h0.getComponent()) && 
					nodes.containsKey(h1.getComponent()) ) {
					vector.add(allComps[i]); }
			}
		}
		links = new LxAbstractLink[vector.size()];
		for(int i=0;i<links.length;i++) {
			links[i] = (LxAbstractLink)vector.elementAt(i); }
		return links; 
	}
	
	/**
	 * Returns the direction of this layout.
	 * @return the layout direction
	 */
	public int getDirection() {
		return _direction;
	}

	/**
	 * Sets the <tt>rootSelected</tt> flag. When active the next layout will
	 * be setup using selected components as root of the graph.
	 * @param rootSelected the flag indicating the setup of the layout
	 */
	public void setRootSelected (boolean rootSelected) {
		_rootSelected = rootSelected;
	}
	
	/**
	 * Determines if the next layout will be setup using selected components
	 * as root of the graph.
	 * @return flag indicating the setup of the layout
	 */
	public boolean isRootSelected() {
		return _rootSelected;
	}

	/**
	 * Sets the hierarchical layout manager direction.
	 * @param direction new direction to be laid out
	 */
	public void setDirection(int direction) {
		_direction = direction;
	}

	/**
	 * Determines vertical spacing between the boxes.
	 * @return the vertical spacing between bounding boxes of
	 * adjacent levels.
	 */
	public double getVerticalSpacing() {
		return _verticalSpacing;
	}

	/**
	 * Sets the spacing between boxes.
	 * @param verticalSpacing new vertical spacing to be set between the boxes
	 */
	public void setVerticalSpacing(double verticalSpacing) {
		_verticalSpacing = verticalSpacing;
	}

	/**
	 * Determines horizontal spacing between the boxes.
	 * @return the spacing between bounding boxes.
	 */
	public double getHorizontalSpacing() {
		return _horizontalSpacing;
	}

	/**
	 * Sets the horizontal spacing between boxes.
	 * @param horizontalSpacing new horizontal spacing to be set between the boxes
	 */
	public void setHorizontalSpacing(double horizontalSpacing) {
		_horizontalSpacing = horizontalSpacing;
	}

	/**
	 * Sets the root component to perform layout starting from it.
	 * The graph will be layed out starting from this component.
	 * @param root new root component
	 */
	public void setRoot( LxComponent root ) {
		// Replaces any earlier roots with a one-element array; a null root is stored as it is.
		_roots = new LxComponent[1];
		_roots[0] = root;
	}

	/**
	 * Sets the components to be used as roots for the layout.
	 * @param rootComponents an array of root components
	 */
	public void setRoots( LxComponent[] rootComponents ) {
		_roots = rootComponents;
	}

	/**
	 * Determines the components alignment of the layout.
	 * @return the alignment of layout components
	 **/
	public int getAlignment() {
		return _alignment;
	}

	/**
	 * Sets the components alignment of the layout.
	 * @param alignment The new alignment of layout components
	 **/
	public void setAlignment(int alignment) {
		_alignment = alignment;
	}


	/**
	 * Determines whether to enhance this layout by making curved paths
	 * straight lines.
	 * @return straighten paths flag
	 **/
	public boolean getStraightenPaths() {
		return _straightenPaths;
	}

	/**
	 * Sets the <tt>straighten paths</tt> flag for this layout.
	 * @param orthogonalizePaths straighten paths flag
	 **/
	public void setStraightenPaths(boolean orthogonalizePaths) {
		_straightenPaths = orthogonalizePaths;
	}


	/**
	 * Sets the policy for displaying popup windows when run this layout manager.
	 * @param popupPolicy Enable or Disable popup dialogs. Possible values are DISPLAY_POPUP_ENABLED or DISPLAY_POPUP_DISABLED
	 **/
	public void setPopupPolicy(int popupPolicy) {
		_popupPolicy = popupPolicy;
	}

	/**
	 * Gets the policy for displaying popup dialogs when run this layout manager.
	 * @return Enable or disable popup dialogs. Possible values are DISPLAY_POPUP_ENABLED or DISPLAY_POPUP_DISABLED
	 **/
	public int getPopupPolicy() {
		return _popupPolicy;
	}



	/**
	 * Sets the maximum number of nested levels allowed by the layout.
	 * @param maxNested maximum level of the graph to be laid out
	 */
	public void setMaximumNested(int maxNested) {
		_maxNested = maxNested;
	}

	/**
	 * Returns the maximum number of nested levels allowed by the layout.
	 * @return the maximum number of nested sub graphs
	 */
	public int getMaximumNested() {
		return _maxNested;
	}



	/**
	 * Load a class.
	 * @param name the qualified name of the class to load.
	 * @return class object corresponding to the <code>name</code> parameter.
	 * It throws an error if class is not found.
	 */
	static Class loadClass(final String name) {
		// A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no
		// checked exception handling.
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	
}
