/*
 * Configures and runs link routing for the components this layout manager holds. Every routing
 * option lives in static fields of Settings, so all instances of this class share one set of
 * values; the typed setters, the settings dialog's apply listener and readFromJLX all write those
 * fields, and the getters read them back. run splits the managed components into nodes and links,
 * hands both to a LinkOptimizer, then optionally propagates. saveAsJLX and readFromJLX stream the
 * same fields in one fixed order after the superclass part, and loading schedules a fresh run on
 * the Swing event thread. createSettingsDialog builds panels around widgets kept in fields, so the
 * setters can keep those widgets in step with Settings.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.routingalgo.IntTextField;
import com.gardaria.jloox.layout.routingalgo.LinkOptimizer;
import com.gardaria.jloox.layout.routingalgo.Settings;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
  * In this class, all settings may be made to determine what kind of
  * linkrouting algorithm is used and how it behaves.<br>
  * <br>
  *<b>Orthogonal Routed Layout</b> makes use of further settings.
  */


public class LxRoutingLayout extends LxLayoutManager
{
	/**
	 * The optimizer is built once per layout and is given this layout at construction; every call
	 * to run reuses it and hands it freshly built node and link arrays.
	 */
	private LinkOptimizer _linkOptimizer = new LinkOptimizer(this);
	
	/**
	 * Resource keys; each is passed to Resources.get together with an English default text for the
	 * matching dialog title or widget label. Changing a key changes which entry is looked up, not
	 * the default text shown beside it.
	 */
	private static final String ACTION									= "linkrouting-settings-dialog";
	private static final String DIALOG_TITLE							= "linkrouting-settings-dialogTitle";
	private static final String DIALOG_MANAGING_LAYOUT_TYPE_LABEL		= "linkrouting-settings-dialogManagingLayoutTypeLabel";
	private static final String DIALOG_LINEAR_LAYOUT_LABEL				= "linkrouting-settings-dialogLinearLayoutLabel";
	private static final String DIALOG_ORTHOGONAL_LAYOUT_LABEL			= "linkrouting-settings-dialogOrthogonalLayoutLabel";
	private static final String DIALOG_ROUTED_ORTHOGONAL_LAYOUT_LABEL	= "linkrouting-settings-dialogRoutedOrthogonalLayoutLabel";
	private static final String DIALOG_MANAGING_DISTANCES_LABEL			= "linkrouting-settings-dialogManagingDistancesLabel";
	private static final String	DIALOG_LINK_SPACING_LABEL			 	= "linkrouting-settings-dialogLinkSpacingLabel";
	private static final String	DIALOG_DISTANCE_TO_NODE_LABEL		 	= "linkrouting-settings-dialogDistanceToNodeLabel";
	private static final String DIALOG_CLOSE_RANGE_LABEL				= "linkrouting-settings-dialogCloseRangeLabel";
	private static final String DIALOG_CLOSE_RANGE_HANDLING_LABEL		= "linkrouting-settings-dialogCloseRangeHandlingLabel";
	private static final String DIALOG_MANAGING_ROUTING_BEHAVIOR_LABEL	= "linkrouting-settings-dialogManagingRoutingBehaviorLabel";
	private static final String DIALOG_MAX_BUNDLE_SIZE_LABEL			= "linkrouting-settings-dialogMaxBundleSizeLabel";
	private static final String DIALOG_MAX_ROUTING_RECURSION_LABEL		= "linkrouting-settings-dialogMaxRoutingRecursionLabel";
	private static final String DIALOG_CENTERED_ORTHOGONAL_ONLY_LABEL	= "linkrouting-settings-dialogCenteredOrthogonalOnlyLabel";
	private static final String DIALOG_RIGHT_ROUTING_ONLY_LABEL			= "linkrouting-settings-dialogRightRoutingOnlyLabel";
	private static final String DIALOG_JUDGE_BY_TARGET_LOCATION_LABEL	= "linkrouting-settings-dialogJudgeByTargetLocationLabel";
	private static final String DIALOG_JUDGE_BY_OBSTACLE_LENGTH_LABEL	= "linkrouting-settings-dialogJudgeByObstacleLengthLabel";
	private static final String DIALOG_JUDGE_BY_DISTANCE_TO_TARGET_LABEL= "linkrouting-settings-dialogJudgeByDistanceToTargetLabel";
	private static final String DIALOG_GLOBAL_TARGET_DETECTION_LABEL	= "linkrouting-settings-dialogGlobalTargetDetectionLabel";
	private static final String DIALOG_MANAGING_OBSTACLES_LABEL			= "linkrouting-settings-dialogManagingObstaclesLabel";
	private static final String DIALOG_IGNORE_ALL_OBSTACLES_LABEL		= "linkrouting-settings-dialogIgnoreAllObstacleLabel";
	private static final String DIALOG_IGNORE_LINK_OBSTACLES_LABEL		= "linkrouting-settings-dialogIgnoreLinkObstaclesLabel";
	private static final String DIALOG_IGNORE_NODE_OBSTACLES_LABEL		= "linkrouting-settings-dialogIgnoreNodeObstaclesLabel";
	private static final String DIALOG_IGNORE_BUNDLE_HIT_LABEL			= "linkrouting-settings-dialogIgnoreBundleHitLabel";
	private static final String DIALOG_IGNORE_SELF_HIT_LABEL			= "linkrouting-settings-dialogIgnoreSelfHitLabel";
	private static final String DIALOG_SPECIAL_FEATURES_LABEL			= "linkrouting-settings-dialogSpecialFeaturesLabel";
	private static final String DIALOG_SIMPLIFY_LABEL					= "linkrouting-settings-dialogSimplifyLabel";
	private static final String DIALOG_MAX_PATH_RATIO_LABEL				= "linkrouting-settings-dialogMaxPathRatioLabel";
	private static final String DIALOG_MAX_EDGE_NUMBER_LABEL			= "linkrouting-settings-dialogMaxEdgeNumberLabel";
	

	/**
	 * Widgets are fields rather than locals of createSettingsDialog, so the setters below can
	 * update them whether or not a dialog has been built. Each radio button's initial selection is
	 * read from the shared Settings when this layout is constructed.
	 */
	private JRadioButton _linearRB  		= new JRadioButton( Resources.get(DIALOG_LINEAR_LAYOUT_LABEL,"Linear Layout"), Settings.LINEAR );
	private JRadioButton _orthogonalRB	= new JRadioButton( Resources.get(DIALOG_ORTHOGONAL_LAYOUT_LABEL,"Orthogonal Layout"), Settings.ORTHOGONAL );
	private JRadioButton _routedRB		= new JRadioButton( Resources.get(DIALOG_ROUTED_ORTHOGONAL_LAYOUT_LABEL,"Orthogonal Routed Layout"), Settings.ORTHOGONAL_ROUTED );
	
	/**
	 * Text fields start from the Settings values current at construction; afterwards they change
	 * only through the setters, user typing, or the apply listener rewriting their text.
	 */
	private IntTextField  _linkSpacingT			= new IntTextField(Settings.LINK_SPACING,4);
	private IntTextField  _distanceToNodeT		= new IntTextField(Settings.DISTANCE_TO_NODE,4);
	private IntTextField  _closeRangeT 			= new IntTextField(Settings.CLOSE_RANGE,4);
	private JCheckBox 	  _closeRangeHandlingC	= new JCheckBox(Resources.get(DIALOG_CLOSE_RANGE_HANDLING_LABEL,"Close Range Handling"));
	
	private IntTextField  _maxBundleSizeT		= new IntTextField(Settings.MAX_BUNDLE_SIZE,4);
	private IntTextField  _maxRoutingRecursionT	= new IntTextField(Settings.MAX_ROUTING_RECURSION,4);
	private IntTextField  _maxPathRatioT		= new IntTextField(Settings.MAX_PATH_RATIO,4);
	private IntTextField  _maxEdgeNumberT		= new IntTextField(Settings.MAX_EDGE_NUMBER,4);
	/**
	 * Check boxes start unselected; createSettingsDialog copies the matching Settings flag into
	 * each one every time the dialog is built.
	 */
	private JCheckBox	  _centeredOrthogonalOnlyC   = new JCheckBox(Resources.get(DIALOG_CENTERED_ORTHOGONAL_ONLY_LABEL,"Centered Orthogonal Only"));
	private JCheckBox	  _rightRoutingOnlyC  	     = new JCheckBox(Resources.get(DIALOG_RIGHT_ROUTING_ONLY_LABEL,"Right Routing Only"));	
	private JCheckBox 	  _judgeByTargetLocationC    = new JCheckBox(Resources.get(DIALOG_JUDGE_BY_TARGET_LOCATION_LABEL,"Judge by Target Location"));
	private JCheckBox 	  _judgeByObstacleLengthC    = new JCheckBox(Resources.get(DIALOG_JUDGE_BY_OBSTACLE_LENGTH_LABEL,"Judge by Obstacle Length"));
	private JCheckBox 	  _judgeByDistanceToTargetC  = new JCheckBox(Resources.get(DIALOG_JUDGE_BY_DISTANCE_TO_TARGET_LABEL,"Judge by Distance to Target"));
	private JCheckBox 	  _globalTargetDetectionC    = new JCheckBox(Resources.get(DIALOG_GLOBAL_TARGET_DETECTION_LABEL,"Global Target Detection"));
	
	private JCheckBox 	  _ignoreAllObstaclesC 		 = new JCheckBox(Resources.get(DIALOG_IGNORE_ALL_OBSTACLES_LABEL,"All Obstacles"));
	private JCheckBox 	  _ignoreLinkObstaclesC 	 = new JCheckBox(Resources.get(DIALOG_IGNORE_LINK_OBSTACLES_LABEL,"Link Obstacles"));
	private JCheckBox 	  _ignoreNodeObstaclesC 	 = new JCheckBox(Resources.get(DIALOG_IGNORE_NODE_OBSTACLES_LABEL,"Node Obstacles"));
	private JCheckBox 	  _ignoreBundleHitC          = new JCheckBox(Resources.get(DIALOG_IGNORE_BUNDLE_HIT_LABEL,"Bundle Hit"));
	private JCheckBox 	  _ignoreSelfHitC       	 = new JCheckBox(Resources.get(DIALOG_IGNORE_SELF_HIT_LABEL,"Self Hit"));
	
	private JCheckBox 	  _simplifyC 				 = new JCheckBox(Resources.get(DIALOG_SIMPLIFY_LABEL,"Simplify"));

	/**
	 * Writes only this flag; ORTHOGONAL and ORTHOGONAL_ROUTED keep whatever values they had.
	 * Because Settings is static, the change applies to every LxRoutingLayout, not just this one.
	 */
	public void setLinear(boolean linear) {
		Settings.LINEAR = linear;
		_linearRB.setSelected(linear);
	}

	/**
	 * Reads the shared static flag, so the result reflects the last write from any instance, any
	 * dialog apply, or any loaded file.
	 */
	public boolean isLinear() {
		return Settings.LINEAR;
	}

	/**
	 * As with setLinear, only this one layout-type flag and its radio button change; the other two
	 * flags are left as they were.
	 */
	public void setOrthogonal(boolean orthogonal){
		Settings.ORTHOGONAL = orthogonal;
		_orthogonalRB.setSelected(orthogonal);
	}

	public boolean isOrthogonal() {
		return Settings.ORTHOGONAL;
	}

	/**
	 * Only ORTHOGONAL_ROUTED and its radio button change here; LINEAR and ORTHOGONAL keep their
	 * values.
	 */
	public void setOrthogonalRouted(boolean orthogonalRouted){
		Settings.ORTHOGONAL_ROUTED = orthogonalRouted;
		_routedRB.setSelected(orthogonalRouted);
	}

	public boolean isOrthogonalRouted() {
		return Settings.ORTHOGONAL_ROUTED;
	}

	/**
	 * Values below 1 are raised to 1 before storing, e.g. setLinkSpacing(-3) stores 1 and the
	 * field then shows "1". The text field is rewritten so an open dialog shows the stored value
	 * rather than the raw argument.
	 */
	public void setLinkSpacing(int linkSpacing){
		if (linkSpacing < 1)
			linkSpacing = 1;
		Settings.LINK_SPACING = linkSpacing;
		
		_linkSpacingT.setText(new Integer(linkSpacing).toString());
	}

	public int getLinkSpacing(){
		return Settings.LINK_SPACING;
	}

	/**
	 * Same lower bound of 1 as setLinkSpacing: 0 becomes 1, while 12 passes through unchanged.
	 */
	public void setDistanceToNode(int distanceToNode){
		if (distanceToNode < 1)
			distanceToNode = 1;
		Settings.DISTANCE_TO_NODE = distanceToNode;

		_distanceToNodeT.setText(new Integer(distanceToNode).toString());
	}

	public int getDistanceToNode(){
		return Settings.DISTANCE_TO_NODE;
	}

	/**
	 * Clamped to at least 1 like the other distances, and mirrored into its text field.
	 */
	public void setCloseRange(int closeRange){
		if (closeRange < 1)
			closeRange = 1;
		Settings.CLOSE_RANGE = closeRange;
	
		_closeRangeT.setText(new Integer(closeRange).toString());
	}

	public int getCloseRange(){
		return Settings.CLOSE_RANGE;
	}

	/**
	 * Also selects or clears the check box so an open dialog matches the stored flag.
	 */
	public void setCloseRangeHandling(boolean closeRangeHandling){
		Settings.CLOSE_RANGE_HANDLING = closeRangeHandling;
		_closeRangeHandlingC.setSelected(closeRangeHandling);
	}

	public boolean closeRangesAreHandled(){
		return Settings.CLOSE_RANGE_HANDLING;
	}

	/**
	 * Lower bound 1; the stored value, not the argument, is written into the field.
	 */
	public void setMaxBundleSize(int maxBundleSize){
		if (maxBundleSize < 1)
			maxBundleSize = 1;
		Settings.MAX_BUNDLE_SIZE = maxBundleSize;

		_maxBundleSizeT.setText(new Integer(maxBundleSize).toString());
	}

	public int getMaxBundleSize(){
		return Settings.MAX_BUNDLE_SIZE;
	}

	/**
	 * Lower bound 1, e.g. 0 stores 1; larger values are stored as given with no upper limit here.
	 */
	public void setMaxRoutingRecursion(int maxRoutingRecursion){
		if (maxRoutingRecursion < 1)
			maxRoutingRecursion = 1;
		Settings.MAX_ROUTING_RECURSION = maxRoutingRecursion;
	
		_maxRoutingRecursionT.setText(new Integer(maxRoutingRecursion).toString());
	}

	public int getMaxRoutingRecursion(){
		return Settings.MAX_ROUTING_RECURSION;
	}

	/**
	 * Lower bound 1, stored and mirrored into the text field like the other limits.
	 */
	public void setMaxPathRatio(int maxPathRatio){
		if (maxPathRatio < 1)
			maxPathRatio = 1;
		Settings.MAX_PATH_RATIO = maxPathRatio;
	
		_maxPathRatioT.setText(new Integer(maxPathRatio).toString());
	}

	public int getMaxPathRatio(){
		return Settings.MAX_PATH_RATIO;
	}

	/**
	 * The lower bound here is 5, not 1: setMaxEdgeNumber(3) stores 5 and the field shows "5"; any
	 * value of 5 or more passes through unchanged.
	 */
	public void setMaxEdgeNumber(int maxEdgeNumber){
		if (maxEdgeNumber < 5)
			maxEdgeNumber = 5;
		Settings.MAX_EDGE_NUMBER = maxEdgeNumber;
		
		_maxEdgeNumberT.setText(new Integer(maxEdgeNumber).toString());
	}

	public int getMaxEdgeNumber(){
		return Settings.MAX_EDGE_NUMBER;
	}

	/**
	 * Each boolean setter from here on stores its flag in Settings and mirrors it on its check
	 * box; any boolean is accepted, so there is no validation step.
	 */
	public void setCenteredOrthogonalOnly(boolean centeredOrthogonalOnly){
		Settings.CENTERED_ORTHOGONAL_ONLY = centeredOrthogonalOnly;
		_centeredOrthogonalOnlyC.setSelected(centeredOrthogonalOnly);
	}

	public boolean isCenteredOrthogonalOnly(){
		return Settings.CENTERED_ORTHOGONAL_ONLY;
	}

	public void setRightRoutingOnly(boolean rightRoutingOnly){
		Settings.RIGHT_ROUTING_ONLY = rightRoutingOnly;
		_rightRoutingOnlyC.setSelected(rightRoutingOnly);	
	}

	public boolean isRightRoutedOnly(){
		return Settings.RIGHT_ROUTING_ONLY;
	}

	public void setJudgeByTargetLocation(boolean judgeByTargetLocation){
		Settings.JUDGE_BY_TARGET_LOCATION = judgeByTargetLocation;
		_judgeByTargetLocationC.setSelected(judgeByTargetLocation);
	}

	public boolean judgesByTargetLocation(){
		return Settings.JUDGE_BY_TARGET_LOCATION;
	}

	public void setJudgeByObstacleLength(boolean judgeByObstacleLength){
		Settings.JUDGE_BY_OBSTACLE_LENGTH = judgeByObstacleLength;
		_judgeByObstacleLengthC.setSelected(judgeByObstacleLength);
	}

	public boolean judgesByObstacleLength(){
		return Settings.JUDGE_BY_OBSTACLE_LENGTH;
	}

	public void setJudgeByDistanceToTarget(boolean judgeByDistanceToTarget){
		Settings.JUDGE_BY_DISTANCE_TO_TARGET = judgeByDistanceToTarget;
		_judgeByDistanceToTargetC.setSelected(judgeByDistanceToTarget);
	}

	public boolean judgesByDistanceToTarget(){
		return Settings.JUDGE_BY_DISTANCE_TO_TARGET;
	}

	public void setGlobalTargetDetection(boolean globalTargetDetection){
		Settings.GLOBAL_TARGET_DETECTION = globalTargetDetection;
		_globalTargetDetectionC.setSelected(globalTargetDetection);
	}

	public boolean usesGlobalTargetDetectionOnly(){
		return Settings.GLOBAL_TARGET_DETECTION;
	}

	/**
	 * Stored independently of the link and node flags; setting it does not change
	 * IGNORE_LINK_OBSTACLES or IGNORE_NODE_OBSTACLES, and the dialog keeps all three as separate
	 * boxes.
	 */
	public void setIgnoreAllObstacles(boolean ignoreAllObstacles){
		Settings.IGNORE_ALL_OBSTACLES = ignoreAllObstacles;
		_ignoreAllObstaclesC.setSelected(ignoreAllObstacles);
	}

	public boolean ignoresAllObstacles(){
		return Settings.IGNORE_ALL_OBSTACLES;
	}

	public void setIgnoreLinkObstacles(boolean ignoreLinkObstacles){
		Settings.IGNORE_LINK_OBSTACLES = ignoreLinkObstacles;
		_ignoreLinkObstaclesC.setSelected(ignoreLinkObstacles);
	}

	public boolean ignoresLinkObstacles(){
		return Settings.IGNORE_LINK_OBSTACLES;
	}

	public void setIgnoreNodeObstacles(boolean ignoreNodeObstacles){
		Settings.IGNORE_NODE_OBSTACLES = ignoreNodeObstacles;
		_ignoreNodeObstaclesC.setSelected(ignoreNodeObstacles);
	}

	public boolean ignoresNodeObstacles(){
		return Settings.IGNORE_NODE_OBSTACLES;
	}

	public void setIgnoreBundleHit(boolean ignoreBundleHit){
		Settings.IGNORE_BUNDLE_HIT = ignoreBundleHit;
		_ignoreBundleHitC.setSelected(ignoreBundleHit);
	}

	public boolean ignoresBundleHit(){
		return Settings.IGNORE_BUNDLE_HIT;
	}

	public void setIgnoreSelfHit(boolean ignoreSelfHit){
		Settings.IGNORE_SELF_HIT = ignoreSelfHit;
		_ignoreSelfHitC.setSelected(ignoreSelfHit);
	}

	public boolean ignoresSelfHit(){
		return Settings.IGNORE_SELF_HIT;
	}
	
	public void setSimplified(boolean simplified){
		Settings.SIMPLIFY = simplified;
		_simplifyC.setSelected(simplified);
	}
	
	public boolean isSimplified(){
		return Settings.SIMPLIFY;
	}


  /**
    * Runs this layout.
    */
	public int run() {
		// Two passes over the same array: the first counts links and nodes so both arrays can be
		// sized exactly, the second fills them. Any component that is not an LxAbstractLink counts
		// as a node.
		LxComponent[] allComponents = super.getComponents();
		int nodeCount = 0;
		int linkCount = 0;
		for (int i = 0; i < allComponents.length; i++) {
			if (allComponents[i] instanceof LxAbstractLink) {
				linkCount++;
			} else {
				nodeCount++;
			}
		}
		// Example: components [n1, l1, n2, l2, n3] give nodes [n1, n2, n3] and links [l1, l2],
		// each keeping the original relative order. With no components both arrays have length 0.
		LxComponent[] nodes = new LxComponent[nodeCount];
		LxAbstractLink[] links = new LxAbstractLink[linkCount];
		int countNodes = 0;
		int countLinks = 0;
		for (int i = 0; i < allComponents.length; i++) {
			if (allComponents[i] instanceof LxAbstractLink) {
				links[countLinks] = (LxAbstractLink) allComponents[i];
				countLinks++;
			} else {
				nodes[countNodes] = allComponents[i];
				countNodes++;
			}
		}
		// A nonzero result from setNodes ends the run with 1 before links are set or the optimizer
		// runs.
		int optimizerResults1 = _linkOptimizer.setNodes(nodes);
		if (optimizerResults1 != 0)
			return 1;
		// Any exception from setLinks is caught and reported only as return value 1; the exception
		// itself is not kept or rethrown.
		try {
			_linkOptimizer.setLinks(links);
		} catch (Exception e) {
			return 1;
		}
		// Reached only when setNodes returned 0 and setLinks did not throw.
		_linkOptimizer.run();
		// Propagation follows only when the inherited propagate flag is set, and only after a
		// completed optimizer run. The method returns 0 for success and 1 for either failure
		// above.
		if (getPropagate())
			propagate();
		return 0;
	}

//LAYOUT-LOAD-SAVE ###############################################################################

	public void saveAsJLX(OutputStream out) throws IOException {
		// The superclass part is written first, then 23 routing values, then an end marker.
		// readFromJLX must read them in exactly this order and with the same types, so a new
		// setting has to be added at the same position in both methods.
		super.saveAsJLX(out);
		LxSaveUtils.writeBoolean(out, Settings.LINEAR);
		LxSaveUtils.writeBoolean(out, Settings.ORTHOGONAL);
		LxSaveUtils.writeBoolean(out, Settings.ORTHOGONAL_ROUTED);
		LxSaveUtils.writeInt(out, Settings.LINK_SPACING);
		LxSaveUtils.writeInt(out, Settings.DISTANCE_TO_NODE);
		LxSaveUtils.writeInt(out, Settings.CLOSE_RANGE);
		LxSaveUtils.writeBoolean(out, Settings.CLOSE_RANGE_HANDLING);
		LxSaveUtils.writeInt(out, Settings.MAX_BUNDLE_SIZE);
		LxSaveUtils.writeInt(out, Settings.MAX_ROUTING_RECURSION);
		LxSaveUtils.writeInt(out, Settings.MAX_PATH_RATIO);
		LxSaveUtils.writeInt(out, Settings.MAX_EDGE_NUMBER);
		LxSaveUtils.writeBoolean(out, Settings.CENTERED_ORTHOGONAL_ONLY);
		LxSaveUtils.writeBoolean(out, Settings.RIGHT_ROUTING_ONLY);
		LxSaveUtils.writeBoolean(out, Settings.JUDGE_BY_TARGET_LOCATION);
		LxSaveUtils.writeBoolean(out, Settings.JUDGE_BY_OBSTACLE_LENGTH);
		LxSaveUtils.writeBoolean(out, Settings.JUDGE_BY_DISTANCE_TO_TARGET);
		LxSaveUtils.writeBoolean(out, Settings.GLOBAL_TARGET_DETECTION);
		LxSaveUtils.writeBoolean(out, Settings.IGNORE_ALL_OBSTACLES);
		LxSaveUtils.writeBoolean(out, Settings.IGNORE_LINK_OBSTACLES);
		LxSaveUtils.writeBoolean(out, Settings.IGNORE_NODE_OBSTACLES);
		// Self hit is written before bundle hit, the reverse of the setter and dialog order;
		// readFromJLX reads them in this same order.
		LxSaveUtils.writeBoolean(out, Settings.IGNORE_SELF_HIT);
		LxSaveUtils.writeBoolean(out, Settings.IGNORE_BUNDLE_HIT);
		LxSaveUtils.writeBoolean(out, Settings.SIMPLIFY);
		// Closes this layout's section; readFromJLX expects the marker right after the last flag.
		LxSaveUtils.writeEndOfPart(out);
	}//saveAsJLX()
    

	public void readFromJLX(InputStream in, String definitionFileLocation) throws IOException {
		// The superclass section is consumed first so the stream is positioned at the first
		// routing value.
		super.readFromJLX(in, definitionFileLocation);
	  	
		// Values are read by position in saveAsJLX's order; reading an int where a boolean was
		// written would shift every later field. Values go straight into Settings without the
		// lower bounds the setters and apply listener enforce, and no widget is updated here.
		Settings.LINEAR = LxSaveUtils.readBoolean(in);
		
		Settings.ORTHOGONAL = LxSaveUtils.readBoolean(in);
		
		Settings.ORTHOGONAL_ROUTED = LxSaveUtils.readBoolean(in);
		
		Settings.LINK_SPACING = LxSaveUtils.readInt(in);
		
		Settings.DISTANCE_TO_NODE = LxSaveUtils.readInt(in);
		
		Settings.CLOSE_RANGE = LxSaveUtils.readInt(in);

		Settings.CLOSE_RANGE_HANDLING = LxSaveUtils.readBoolean(in);
		
		Settings.MAX_BUNDLE_SIZE = LxSaveUtils.readInt(in);
		
		Settings.MAX_ROUTING_RECURSION = LxSaveUtils.readInt(in);
		
		Settings.MAX_PATH_RATIO = LxSaveUtils.readInt(in);
		
		Settings.MAX_EDGE_NUMBER = LxSaveUtils.readInt(in);
		
		Settings.CENTERED_ORTHOGONAL_ONLY = LxSaveUtils.readBoolean(in);
		
		Settings.RIGHT_ROUTING_ONLY = LxSaveUtils.readBoolean(in);
		
		Settings.JUDGE_BY_TARGET_LOCATION = LxSaveUtils.readBoolean(in);
		
		Settings.JUDGE_BY_OBSTACLE_LENGTH = LxSaveUtils.readBoolean(in);
		
		Settings.JUDGE_BY_DISTANCE_TO_TARGET = LxSaveUtils.readBoolean(in);
		
		Settings.GLOBAL_TARGET_DETECTION = LxSaveUtils.readBoolean(in);
		
		Settings.IGNORE_ALL_OBSTACLES = LxSaveUtils.readBoolean(in);
		
		Settings.IGNORE_LINK_OBSTACLES = LxSaveUtils.readBoolean(in);
		
		Settings.IGNORE_NODE_OBSTACLES = LxSaveUtils.readBoolean(in);
		
		// Self hit is read before bundle hit, mirroring saveAsJLX.
		Settings.IGNORE_SELF_HIT = LxSaveUtils.readBoolean(in);
		
		Settings.IGNORE_BUNDLE_HIT = LxSaveUtils.readBoolean(in);
		
		Settings.SIMPLIFY = LxSaveUtils.readBoolean(in);
		
		// Matches the writeEndOfPart call in saveAsJLX.
		LxSaveUtils.readEndOfPart(in);
		
		// A final local lets the anonymous classes below call run on this instance.
		final LxRoutingLayout layout = this;
		// The run is registered as a post-processing step instead of being called now, so it waits
		// until loading reaches that step; the step then queues the run with invokeLater, so it
		// executes on the Swing event dispatch thread after events already pending. The 0 or 1
		// result of run is dropped.
		LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing() {
			public void run() throws IOException {
				// re-run the layout once loading has finished
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						layout.run();
					}
				});
			}
		});
	}
    
    
    // SETTINGS-DIALOG
    
    
    protected SettingsDialog createSettingsDialog() {
        
        // The base dialog comes from the superclass; it supplies the main panel filled below and
        // the addApplyListener hook.
        final SettingsDialog dialog = super.createSettingsDialog();
        dialog.setTitle(Resources.get(DIALOG_TITLE, "Routing Layout Settings"));     
		
		// One GridBagLayout instance is set on every panel below. Constraints are copied when each
		// component is added, so replacing gbc with a new object before each add leaves earlier
		// components unaffected.
		GridBagLayout gbl = new GridBagLayout();
		// This initial object is replaced before its first use.
		GridBagConstraints gbc = new GridBagConstraints();
		
		// ------------------------------------------ panel for general layout type settings ------------------------------------------
		
		// set-up objects
		Border  paneLineBorder  			= null;
		// A null border makes the titled border use the look and feel's default border under the
		// title.
		TitledBorder titledBorder 			= BorderFactory.createTitledBorder(paneLineBorder,Resources.get(DIALOG_MANAGING_LAYOUT_TYPE_LABEL, "Managing the Layout Type."));
		JPanel settingsPanel = new JPanel();
	
		// group buttons, specify constraints and add components to settingspanel
		ButtonGroup layoutTypeGroup = new ButtonGroup();
		// The ButtonGroup makes the three type buttons mutually exclusive inside the dialog, so at
		// most one can be selected; a new group is created on each call to this method.
		layoutTypeGroup.add(this._linearRB);
		settingsPanel.setLayout(gbl);
		settingsPanel.setBorder(titledBorder);
		// Arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
		// insets, ipadx, ipady; anchor 17 is GridBagConstraints.WEST and fill 0 is NONE. Rows 1, 3
		// and 5 leave gaps, but empty rows take no height, so only their order matters.
		gbc = new GridBagConstraints(1, 1, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		settingsPanel.add(this._linearRB,gbc);
		
		// group other radiobuttons and add them to panel
		layoutTypeGroup.add(this._orthogonalRB);
		gbc = new GridBagConstraints(1, 3, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		settingsPanel.add(this._orthogonalRB,gbc);
		layoutTypeGroup.add(this._routedRB);
		gbc = new GridBagConstraints(1, 5, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		settingsPanel.add(this._routedRB, gbc);

		// ------------------------------------------ panel for distance settings ------------------------------------------	
		// set-up objects
		Border  paneLineBorder1 		= null;
		TitledBorder titledBorder1 	= BorderFactory.createTitledBorder(paneLineBorder1,Resources.get(DIALOG_MANAGING_DISTANCES_LABEL, "Managing Distances."));
		JPanel distancePanel = new JPanel();
		distancePanel.setLayout(gbl);
		distancePanel.setBorder(titledBorder1);
				
		JLabel linkSpacingL = new JLabel(Resources.get(DIALOG_LINK_SPACING_LABEL,"Link Spacing:"));
		gbc = new GridBagConstraints(1, 1, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(linkSpacingL,gbc);
		// Labels sit at column 1 spanning 6 columns anchored west; each text field sits alone at
		// column 8 with anchor 13, GridBagConstraints.EAST, so the values line up on the right
		// edge.
		gbc = new GridBagConstraints(8, 1, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(this._linkSpacingT,gbc);
		
		JLabel distanceToNodeL = new JLabel(Resources.get(DIALOG_DISTANCE_TO_NODE_LABEL,"Distance to Node:"));
		gbc = new GridBagConstraints(1, 5, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(distanceToNodeL,gbc);
		gbc = new GridBagConstraints(8, 5, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(this._distanceToNodeT,gbc);
		
		JLabel closeRangeL = new JLabel(Resources.get(DIALOG_CLOSE_RANGE_LABEL,"Close Range:"));
		gbc = new GridBagConstraints(1, 7, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(closeRangeL,gbc);
		gbc = new GridBagConstraints(8, 7, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(this._closeRangeT,gbc);
		
		// Check boxes are resynced from Settings each time the dialog is built, so flags from a
		// loaded file or another instance appear; the radio buttons and text fields keep what
		// construction or the setters last put in them.
		this._closeRangeHandlingC.setSelected(Settings.CLOSE_RANGE_HANDLING);
		gbc = new GridBagConstraints(1, 9, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		distancePanel.add(this._closeRangeHandlingC,gbc);
		
		// ------------------------------------------ panel for routing behavior settings ------------------------------------------	
		// set-up objects
		Border  paneLineBorder2 		= null;
		TitledBorder titledBorder2 	= BorderFactory.createTitledBorder(paneLineBorder2,Resources.get(DIALOG_MANAGING_ROUTING_BEHAVIOR_LABEL, "Managing Routing Behavior."));
		JPanel routingBehaviorPanel = new JPanel();
		routingBehaviorPanel.setLayout(gbl);
		routingBehaviorPanel.setBorder(titledBorder2);
			
		// Same two-column pattern as the distance panel: label on the left at column 1, value
		// field on the right at column 8.
		JLabel maxBundleSizeL = new JLabel(Resources.get(DIALOG_MAX_BUNDLE_SIZE_LABEL,"Max Bundle Size:"));
		gbc = new GridBagConstraints(1, 1, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(maxBundleSizeL,gbc);
		gbc = new GridBagConstraints(8, 1, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._maxBundleSizeT,gbc);
		
		JLabel maxRecursionL = new JLabel(Resources.get(DIALOG_MAX_ROUTING_RECURSION_LABEL,"Max Recursion:"));
		gbc = new GridBagConstraints(1, 3, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(maxRecursionL,gbc);
		gbc = new GridBagConstraints(8, 3, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._maxRoutingRecursionT,gbc);

		JLabel maxPathRatioL = new JLabel(Resources.get(DIALOG_MAX_PATH_RATIO_LABEL,"Max Path Ratio:"));
		gbc = new GridBagConstraints(1, 5, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(maxPathRatioL,gbc);
		gbc = new GridBagConstraints(8, 5, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._maxPathRatioT,gbc);
		
		JLabel maxEdgeNumberL = new JLabel(Resources.get(DIALOG_MAX_EDGE_NUMBER_LABEL,"Max Edge Number:"));
		gbc = new GridBagConstraints(1, 7, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(maxEdgeNumberL,gbc);
		gbc = new GridBagConstraints(8, 7, 1, 1, 100.0D, 100.0D, 13, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._maxEdgeNumberT,gbc);
		
		// The routing-behavior flags follow the numeric limits at odd rows 9 to 19, each spanning
		// the label columns.
		this._centeredOrthogonalOnlyC.setSelected(Settings.CENTERED_ORTHOGONAL_ONLY);
		gbc = new GridBagConstraints(1, 9, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._centeredOrthogonalOnlyC,gbc);
		
		this._rightRoutingOnlyC.setSelected(Settings.RIGHT_ROUTING_ONLY);
		gbc = new GridBagConstraints(1, 11, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._rightRoutingOnlyC,gbc);

		this._judgeByTargetLocationC.setSelected(Settings.JUDGE_BY_TARGET_LOCATION);
		gbc = new GridBagConstraints(1, 13, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._judgeByTargetLocationC,gbc);

		this._judgeByObstacleLengthC.setSelected(Settings.JUDGE_BY_OBSTACLE_LENGTH);
		gbc = new GridBagConstraints(1, 15, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._judgeByObstacleLengthC,gbc);
		
		this._judgeByDistanceToTargetC.setSelected(Settings.JUDGE_BY_DISTANCE_TO_TARGET);
		gbc = new GridBagConstraints(1, 17, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._judgeByDistanceToTargetC,gbc);
		
		this._globalTargetDetectionC.setSelected(Settings.GLOBAL_TARGET_DETECTION);
		gbc = new GridBagConstraints(1, 19, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(0, 0, 0, 0), 0, 0);
		routingBehaviorPanel.add(this._globalTargetDetectionC,gbc);
		
		// ------------------------------------------ panel for obstacle ignoring ------------------------------------------
		JPanel obstacleIgnorePanel = new JPanel();
		obstacleIgnorePanel.setLayout(gbl);
		// This panel's title is a fixed text rather than a Resources lookup.
		obstacleIgnorePanel.setBorder(BorderFactory.createTitledBorder(null,"Ignore Obstacles."));
		
		this._ignoreAllObstaclesC.setSelected(Settings.IGNORE_ALL_OBSTACLES);
		// Obstacle and special-feature rows use 1-pixel insets and 10 pixels of horizontal
		// padding, unlike the zero insets in the panels above.
		gbc = new GridBagConstraints(1, 1, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(1, 1, 1, 1), 10, 0);
		obstacleIgnorePanel.add(this._ignoreAllObstaclesC,gbc);
		
		this._ignoreLinkObstaclesC.setSelected(Settings.IGNORE_LINK_OBSTACLES);
		gbc = new GridBagConstraints(1, 3, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(1, 1, 1, 1), 10, 0);
		obstacleIgnorePanel.add(this._ignoreLinkObstaclesC,gbc);
		
		this._ignoreNodeObstaclesC.setSelected(Settings.IGNORE_NODE_OBSTACLES);
		gbc = new GridBagConstraints(1, 5, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(1, 1, 1, 1), 10, 0);
		obstacleIgnorePanel.add(this._ignoreNodeObstaclesC,gbc);
		
		this._ignoreBundleHitC.setSelected(Settings.IGNORE_BUNDLE_HIT);
		gbc = new GridBagConstraints(1, 7, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(1, 1, 1, 1), 10, 0);
		obstacleIgnorePanel.add(this._ignoreBundleHitC, gbc);
		
		this._ignoreSelfHitC.setSelected(Settings.IGNORE_SELF_HIT);
		gbc = new GridBagConstraints(1, 9, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(1, 1, 1, 1), 10, 0);
		obstacleIgnorePanel.add(this._ignoreSelfHitC,gbc);
		
		// ------------------------------------------ panel for special features ------------------------------------------
		// set-up objects
		Border  paneLineBorder3 		= null;
		TitledBorder titledBorder3 	= BorderFactory.createTitledBorder(paneLineBorder3,Resources.get(DIALOG_SPECIAL_FEATURES_LABEL, "Special Features."));
		JPanel specialFeaturesPanel = new JPanel();
		specialFeaturesPanel.setLayout(gbl);
		specialFeaturesPanel.setBorder(titledBorder3);
		
		this._simplifyC.setSelected(Settings.SIMPLIFY);
		gbc = new GridBagConstraints(1, 1, 6, 1, 100.0D, 100.0D, 17, 0,new Insets(1, 1, 1, 1), 10, 0);
		specialFeaturesPanel.add(this._simplifyC,gbc);
			
		// ------------------------------------------ add all created panels to main panel ------------------------------------------
		Container mainPanel = new JPanel();
		mainPanel.setLayout(gbl);
		// The left column at x 0 stacks the type, distance and routing-behavior panels at rows 1,
		// 9 and 22; the right column at x 30 holds obstacle ignoring and special features at rows
		// 1 and 11. Fill 1 is BOTH, so each panel stretches to its cell, and unused columns
		// between the two groups take no width.
		mainPanel.add(settingsPanel,new GridBagConstraints(0, 1, 8, 7, 100.0D, 100.0D, 17, 1,new Insets(1, 1, 1, 1), 10, 0));
		mainPanel.add(distancePanel,new GridBagConstraints(0, 9, 11, 12, 100.0D, 100.0D, 17, 1,new Insets(1, 1, 1, 1), 10, 0));
		mainPanel.add(routingBehaviorPanel,new GridBagConstraints(0, 22, 11, 15, 100.0D, 100.0D, 17, 1,new Insets(1, 1, 1, 1), 10, 0));
		mainPanel.add(obstacleIgnorePanel,new GridBagConstraints(30, 1, 8, 9, 100.0D, 100.0D, 17, 1,new Insets(1, 1, 1, 1), 10, 0));
		mainPanel.add(specialFeaturesPanel,new GridBagConstraints(30, 11, 8, 1, 100.0D, 100.0D, 17, 1,new Insets(1, 1, 1, 1), 10, 0));
		// The assembled content goes into the base dialog's main panel rather than replacing it.
		dialog.getMainPanel().add(mainPanel);
        
        // ------------------------------------------ LISTENERS ------------------------------------------

        
        dialog.addApplyListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // set layout type settings
                Settings.LINEAR  = _linearRB.isSelected();
                Settings.ORTHOGONAL  = _orthogonalRB.isSelected();
                Settings.ORTHOGONAL_ROUTED 	 = _routedRB.isSelected();
                
                // set distance settings
                if (_linkSpacingT.isValid()){
                	int input = _linkSpacingT.getValue();
                	if (input < 1)
                		input = 1;
                	Settings.LINK_SPACING = input;

                	_linkSpacingT.setText(new String(new Integer(input).toString()));
                }

                if (_distanceToNodeT.isValid()){
                	int input = _distanceToNodeT.getValue();
                	if (input < 1)
                		input = 1;
                	Settings.DISTANCE_TO_NODE = input;

                	_distanceToNodeT.setText(new String(new Integer(input).toString()));
                }
                
                if (_closeRangeT.isValid()){
                	int input = _closeRangeT.getValue();
                	if (input < 1)
                		input = 1;
                	Settings.CLOSE_RANGE = input;

                	_closeRangeT.setText(new String(new Integer(input).toString()));
                }
                Settings.CLOSE_RANGE_HANDLING = _closeRangeHandlingC.isSelected();

                // set routing behavior settings   
                if (_maxBundleSizeT.isValid()){
                	int input = _maxBundleSizeT.getValue();
                	if (input < 1)
                		input = 1;
                	Settings.MAX_BUNDLE_SIZE = input;

                	_maxBundleSizeT.setText(new String(new Integer(input).toString()));
                }

                if (_maxRoutingRecursionT.isValid()){
                	int input = _maxRoutingRecursionT.getValue();
                	if (input < 1)
                		input = 1;
                	Settings.MAX_ROUTING_RECURSION = input;

                	_maxRoutingRecursionT.setText(new String(new Integer(input).toString()));
                }
                
                if (_maxPathRatioT.isValid()){
                	int input = _maxPathRatioT.getValue();
                	if (input < 1)
                		input = 1;
                	Settings.MAX_PATH_RATIO = input;

                	_maxPathRatioT.setText(new String(new Integer(input).toString()));
                }
                
                // Max Edge Number uses lower bound 5, matching setMaxEdgeNumber: an entry of 2 is
                // stored and redisplayed as 5.
                if (_maxEdgeNumberT.isValid()){
                	int input = _maxEdgeNumberT.getValue();
                	if (input < 5)
                		input = 5;
                	Settings.MAX_EDGE_NUMBER = input;
                	
                	_maxEdgeNumberT.setText(new String(new Integer(input).toString()));
                }
                
                // Flags are copied as they stand; combinations are not checked against each other,
                // so ignore-all and ignore-link can both be true.
                Settings.CENTERED_ORTHOGONAL_ONLY  = _centeredOrthogonalOnlyC.isSelected();
                Settings.RIGHT_ROUTING_ONLY  = _rightRoutingOnlyC.isSelected();
                Settings.JUDGE_BY_TARGET_LOCATION  = _judgeByTargetLocationC.isSelected();
                Settings.JUDGE_BY_OBSTACLE_LENGTH  = _judgeByObstacleLengthC.isSelected();
                Settings.JUDGE_BY_DISTANCE_TO_TARGET  = _judgeByDistanceToTargetC.isSelected();
                Settings.GLOBAL_TARGET_DETECTION  = _globalTargetDetectionC.isSelected();
                
                // set obstacle-ignoring settings 
                Settings.IGNORE_ALL_OBSTACLES  = _ignoreAllObstaclesC.isSelected();
                Settings.IGNORE_LINK_OBSTACLES  = _ignoreLinkObstaclesC.isSelected();
                Settings.IGNORE_NODE_OBSTACLES  = _ignoreNodeObstaclesC.isSelected();
                Settings.IGNORE_BUNDLE_HIT  = _ignoreBundleHitC.isSelected();
                Settings.IGNORE_SELF_HIT  = _ignoreSelfHitC.isSelected();
                
                // set special features settings 
                Settings.SIMPLIFY  = _simplifyC.isSelected();
            }//actionPerformed()
        });

		
		// One listener is shared by all three radio buttons and tells them apart by the event
		// source.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				// Clicking Linear or Orthogonal disables every routing control except the Link
				// Spacing field, which stays editable for all three layout types.
				if ( (source == _linearRB || source == _orthogonalRB) && (_linearRB.isSelected()  || _orthogonalRB.isSelected()) ){
                	_distanceToNodeT.setEnabled(false);
                	_closeRangeT.setEnabled(false);
                	_maxBundleSizeT.setEnabled(false);
                	_maxRoutingRecursionT.setEnabled(false);
                	_maxPathRatioT.setEnabled(false);
                	_maxEdgeNumberT.setEnabled(false);
                	_closeRangeHandlingC.setEnabled(false);
                	_centeredOrthogonalOnlyC.setEnabled(false);
                	_rightRoutingOnlyC.setEnabled(false);
                	_judgeByTargetLocationC.setEnabled(false);
                	_judgeByObstacleLengthC.setEnabled(false);
                	_judgeByDistanceToTargetC.setEnabled(false);
                	_globalTargetDetectionC.setEnabled(false);
                	_ignoreAllObstaclesC.setEnabled(false);
                	_ignoreLinkObstaclesC.setEnabled(false);
                	_ignoreNodeObstaclesC.setEnabled(false);
                	_ignoreBundleHitC.setEnabled(false);
                	_ignoreSelfHitC.setEnabled(false);
                	_simplifyC.setEnabled(false);
				
				}
				
				// Clicking Orthogonal Routed re-enables exactly the controls disabled above.
				// Enabled state changes only on these clicks, so building the dialog does not by
				// itself match it to the current type.
				if ( source == _routedRB && _routedRB.isSelected() ){
                	_distanceToNodeT.setEnabled(true);
                	_closeRangeT.setEnabled(true);
                	_maxBundleSizeT.setEnabled(true);
                	_maxRoutingRecursionT.setEnabled(true);
                	_maxPathRatioT.setEnabled(true);
                	_maxEdgeNumberT.setEnabled(true);
                	_closeRangeHandlingC.setEnabled(true);
                	_centeredOrthogonalOnlyC.setEnabled(true);
                	_rightRoutingOnlyC.setEnabled(true);
                	_judgeByTargetLocationC.setEnabled(true);
                	_judgeByObstacleLengthC.setEnabled(true);
                	_judgeByDistanceToTargetC.setEnabled(true);
                	_globalTargetDetectionC.setEnabled(true);
                	_ignoreAllObstaclesC.setEnabled(true);
                	_ignoreLinkObstaclesC.setEnabled(true);
                	_ignoreNodeObstaclesC.setEnabled(true);
                	_ignoreBundleHitC.setEnabled(true);
                	_ignoreSelfHitC.setEnabled(true);
                	_simplifyC.setEnabled(true);
				}
			}
		};
		
		// Each of the three buttons gets the shared listener, so a click on any of them passes
		// through the source test above.
		_linearRB.addActionListener(al);
		_orthogonalRB.addActionListener(al);
		_routedRB.addActionListener(al);				

        // pack sizes the dialog to the preferred sizes of its content, so it has to come after the
        // last panel is added.
        dialog.pack();

        return dialog;

	}//createSettingsDialog()

}//LxRoutingLayout
