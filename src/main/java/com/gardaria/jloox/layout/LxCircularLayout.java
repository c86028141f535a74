package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutListener;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 Lays out components on one or more concentric ellipses.
 */

public class LxCircularLayout extends LxLayoutManager
{
    static final String CLASS_NAME = "LxCircularLayout";

    /**
     Node order is list order.

     @see #setOrder
     */
    public static final int LIST_ORDER = 0;
    /**
     Node order is optimal order (shortest total link length). This is the
     default value.
     
     @see #setOrder
     */
    public static final int OPTIMAL_LINK_ORDER = 1;

    /**
     The node order, used in save/restore.
     */
    private int _order;

    /**
     Maps each component to its index in getComponents(). Reset when
     components are added, removed or restacked.
     
     @see #getComponentTable()
     */
    
    private transient Hashtable _componentTable;
    /**
     Internal permutation of node numbers, for the current optimal order of nodes.
     Updated after each getOptimalOrder computation result. Reset like the
     _componentTable member.
     
     @see #getOptimalOrder()
     */
    private transient int[] _permutation;
    /**
     * Components in the last computed order, indexed by circle position. The layout listener does
     * not clear it, so after changes it seeds the next order.
     */
    private transient LxComponent[] _orderedComponents;

    /**
     Minimum gain required to accept a swap in getOptimalOrder. In progressive
     mode it shrinks by 20% on each call.
     
     @see LxCircularLayout#getOptimalOrder
     @see LxCircularLayout#isProgressive
     */
    double _betterDistance;

    /**
     The center component of the star display.
     
     @see #setStar
     @see #setStarCenter 
     @see #getStarCenter
     */
    private LxComponent _starCenter;
    
    /**
       Star display switch.
     */
    private boolean _star;
    
    
    /** 
	Progressive mode switch (not set by default). If set, the swap threshold decreases on each computation of the optimal order.
     */
    private boolean _progressive;

    /**
     Number of circles where the components are layouted.
     Default is 1.
     
     @see #setCircles
     @see #getCircles
     */
    private int _circles;
    
    /**
     Spacing between circles when the number of circles is upper than 1.
     Default is 0.15.

     @see #setCircleSpacing
     @see #getCircleSpacing
     */
    private double _circleSpacing;

    /**
     Best fit switch.
     If set (default), the nodes will be placed on the ellipse which does not overlap the frame of the layout.
     Else, the drawing ellipse is allowed to overlap the layout frame.
     
     @see #isBestFit
     @see #setBestFit
     */
    private boolean _bestFit;

    // Action name for the SettingsDialog.
    private static final String ACTION = "circular-settings-dialog";

    private static final String DIALOG_TITLE =
	ACTION + "Title";
    private static final String DIALOG_ORDER_LABEL =
	ACTION + "OrderLabel";
    private static final String DIALOG_BEST_FIT_LABEL =
	ACTION + "BestFitLabel";
    private static final String DIALOG_STAR_LABEL =
	ACTION + "StarDisplayLabel";
    private static final String DIALOG_PROGRESSIVE_LABEL =
	ACTION + "ProgressiveLabel";
    private static final String DIALOG_CIRCLE_NUMBER_LABEL =
	ACTION + "CirclesLabel";
    private static final String DIALOG_LIST_ORDER_LABEL =
	ACTION + "ListLabel";
    private static final String DIALOG_OPTIMAL_ORDER_LABEL =
	ACTION + "OptimalLabel";
    private static final String DIALOG_CIRCLE_SPACING_LABEL =
	ACTION + "CircleSpacingLabel";

    /**
     Builds a layout owned by no view.
     */
    public LxCircularLayout() {
	super();
	// Field initializers run right after super() returns, so selfListener is already assigned
	// here.
	addLayoutListener(selfListener);
	_order = OPTIMAL_LINK_ORDER;
	_componentTable = null;
	_permutation = null;
	_orderedComponents = null;
	_betterDistance = 0;
	_starCenter = null;
	_star = false;
	_progressive = false;
	_circles = 1;
	_circleSpacing = 0.15;
	_bestFit = true;
    }

    /**
     Builds a layout owned by a view.

     @param view view to be owned
     */
    public LxCircularLayout(LxContainer view) {
	super(view);
	addLayoutListener(selfListener);

	_order = OPTIMAL_LINK_ORDER;
	_componentTable = null;
	_permutation = null;
	_orderedComponents = null;
	_betterDistance = 0;
	_starCenter = null;
	_star = false;
	_progressive = false;
	_circles = 1;
	_circleSpacing = 0.15;
	_bestFit = true;
    }

    /**
     Builds a layout owned by no view with a layout rectangle.
     
     @param layoutRect the layout rectangle
     */
    public LxCircularLayout(Rectangle2D layoutRect) {
	super(layoutRect);
	addLayoutListener(selfListener);

	_order = OPTIMAL_LINK_ORDER;
	_componentTable = null;
	_permutation = null;
	_orderedComponents = null;
	_betterDistance = 0;
	_starCenter = null;
	_star = false;
	_progressive = false;
	_circles = 1;
	_circleSpacing = 0.15;
	_bestFit = true;
    }

    /**
     Builds a layout owned by a view with a layout rectangle.

     @param view the view owning the layout
     @param layoutRect the layout rectangle
     */
    public LxCircularLayout(LxContainer view, Rectangle2D layoutRect) {
	super(view, layoutRect);
	addLayoutListener(selfListener);
	
	_order = OPTIMAL_LINK_ORDER;
	_componentTable = null;
	_permutation = null;
	_orderedComponents = null;
	_betterDistance = 0;
	_starCenter = null;
	_star = false;
	_progressive = false;
	_circles = 1;
	_circleSpacing = 0.15;
	_bestFit = true;
    }
    
    /**
     Restores the layout from a JLX input stream.
     
     @param in the input stream
     @param map the input context
     @exception IOException an exception occurred
     */
    public void readFromJLX(InputStream in, String map) throws IOException {
	super.readFromJLX(in, map);
	// This must read exactly what saveAsJLX writes, after the superclass part. Only the order is
	// stored; circle count, spacing, star, progressive and best fit are not in the stream.
	_order = LxSaveUtils.readInt(in);
	LxSaveUtils.readEndOfPart(in);
    }
    
    /**
     Saves the layout as a JLX output stream.
     
     @param out the output stream
     @exception IOException an exception occurred
     */
    public void saveAsJLX(OutputStream out) throws IOException {
	super.saveAsJLX(out);
	LxSaveUtils.writeInt(out, _order);
	LxSaveUtils.writeEndOfPart(out);
    }

    
    /**
     Creates a circular layout in a view interactively, by drawing its rectangle.
     
     @param view the view which is the owner of the layout
     */
    public static void createInteractively(LxAbstractView view) {
	// The class is loaded once and cached in layoutClass.
	LxAbstractRectangle.createInteractively(layoutClass == null ? (layoutClass = loadClass("com.gardaria.jloox.layout.LxCircularLayout")) : layoutClass, view);
    }
    
    protected int performLayout() {
    	
    	// Final so that the runnable below can use them.
    	
    	final LxComponent[] components;
    	final int componentCount;
    	final double centerX;
    	final double centerY;
    	
    	// Any value other than LIST_ORDER selects the optimal order.
    	if (_order == LIST_ORDER)
    		components = getComponents();
    	else
    		components = getOptimalOrder();
    	
    	// The optimal order computation may have been interrupted: in that case the layout thread is no longer going.
    	
    	if (
    			Thread.currentThread() == _layoutThread &&
    			!_layoutThread.isGoing()) {
    		
    		// The user was perhaps removing and adding nodes, so we release the cached data
    		// and recreate it in the next computation.
    		
    		_componentTable = null;
    		// Dropping all three caches makes the next optimal order start from the identity
    		// permutation.
    		_permutation = null;
    		_orderedComponents = null;
    		
    		return LAYOUT_INTERRUPTED;
    	}

    	if ((componentCount = components.length) == 0)
    		return 0;
    	
    	centerX = getCenterX();
    	centerY = getCenterY();
    	
    	
    	
    	
    	// Components are moved in the Swing thread when the layout
    	// is computed in its own thread.
    	Runnable r = new Runnable() {
    		public void run() {
    			preLayoutProcess();
    			
    			if (componentCount != 1) {
    				// Without the star display, it is the numbers of components.
    				int componentWithoutCenterCount = components.length;
    				
    				// If we are in the star display with the center between components, we don't take it into account.
    				if (isStar() && (getStarCenter() != null) && getComponentTable().containsKey(getStarCenter()))
    					componentWithoutCenterCount--;
    				
    				// The star center takes no angle, so the remaining nodes share the full turn:
    				// 5 components with a center give 90° steps.
    				double angle, xEllipse, yEllipse, deltaEllipse, xRadius, yRadius, xFitRadius, yFitRadius, xCircleRadius, yCircleRadius, circleStep, angleStep;
    				
    				int i;
    				// Sharing of the angles that will be used to position the components.
    				angleStep = 2 * Math.PI / (double)componentWithoutCenterCount;
    				
    				// Best fit case.
    				if (_bestFit == true) {
    					xRadius = 0.5 * getWidth();
    					yRadius = 0.5 * getHeight();
    					
    					// Largest overflow of a component beyond the layout frame.
    					deltaEllipse = 0;
    					
    					angle = 0;
    					
    					// For each circle, we will modulate the radius of the drawing ellipse.
    					yCircleRadius = yRadius;
    					xCircleRadius = xRadius;
    					
    					int circleRank = 0;
    					
    					for (i = 0; i < componentCount; i++) {
    						LxComponent component = components[i];
    						
    						// The center of the star is placed at the center of the layout.
    						if ((isStar() == false) || (component != getStarCenter())) {
    							// Components go round robin over the circles. With 3 circles and
    							// spacing 0.15, ranks 0, 1, 2 use 100%, 85% and 70% of the radii.
    							// The factor 1 - rank*spacing stays positive only while
    							// (circles-1)*spacing < 1.
    							circleStep = (double)circleRank * getCircleSpacing();
    							xCircleRadius = xRadius - xRadius * circleStep;
    							yCircleRadius = yRadius - yRadius * circleStep;
    							
    							// Position on the ellipse, relative to the layout center.
    							xEllipse = xCircleRadius * Math.cos(angle);
    							// Screen y grows downward, so positive angles go up and the bottom
    							// edge is reached where sin is negative.
    							yEllipse = -yCircleRadius * Math.sin(angle);

    							// We transpose the point in the layout rectangle.
    							xEllipse = xEllipse + centerX;
    							// The overflow tests below divide the excess by the cosine or sine
    							// of the angle. This turns an excess along one axis into a cut of
    							// the radius along that direction: 10 units past the right edge at
    							// 60° (cos 0.5) needs the radius 20 units shorter.
    							yEllipse = yEllipse + centerY;

    							// If we overflow from the right
    							if ((xEllipse + component.getWidth() / 2) > (getX() + getWidth()))
    								deltaEllipse = Math.max(deltaEllipse, (xEllipse + component.getWidth() / 2 - getX() - getWidth()) / Math.cos(angle));
    							
    							// If we overflow from the left
    							if ((xEllipse - component.getWidth() / 2) < getX())
    								deltaEllipse = Math.max(deltaEllipse, (getX() - (xEllipse - component.getWidth() / 2)) / -Math.cos(angle));
    							
    							// If we overflow from the bottom 
    							if ((yEllipse + component.getHeight() / 2) > (getY() + getHeight()))
    								deltaEllipse = Math.max(deltaEllipse, (yEllipse + component.getHeight() / 2 - getY() - getHeight()) / -Math.sin(angle));
    							// If we overflow from the top
    							if ((yEllipse - component.getHeight() / 2) < getY())
    								deltaEllipse = Math.max(deltaEllipse, (getY() - (yEllipse - component.getHeight() / 2)) / Math.sin(angle));
    							
    							angle += angleStep;
    							
    							circleRank = (circleRank + 1) % getCircles();
    						}
    						else
    							component.setCenter(centerX, centerY);
    					}
    					
    					// Both radii are reduced by the largest overflow found above.
    					xFitRadius = (0.5 * getWidth()) - deltaEllipse;
    					// One cut, taken from the worst component, is applied to both radii. Every
    					// node then fits, but an ellipse overflowing on one axis only shrinks on
    					// both.
    					yFitRadius = (0.5 * getHeight()) - deltaEllipse;
    				}
    				
    				// We don't consider the best fit.
    				else {
    					xFitRadius = 0.5 * getWidth();
    					yFitRadius = 0.5 * getHeight();
    				}
    				
    				// This pass must walk angles and circle ranks exactly as the first one did, so
    				// each component lands where its overflow was measured.
    				angle = 0;

    				// For each circle, we will modulate the radius of the drawing ellipse.
    				yCircleRadius = yFitRadius;
    				xCircleRadius = xFitRadius;
    				
    				int circleRank = 0;
    				// Layout of the components (this step is performed identically with or without best fit).
    				for (i = 0; i < componentCount; i++) {
    					// The center of the star is placed at the center of the layout.
    					if ((isStar() == false) || (components[i] != getStarCenter())) {
    						
    						circleStep = (double)circleRank * getCircleSpacing();
    						xCircleRadius = xFitRadius - xFitRadius * circleStep;
    						yCircleRadius = yFitRadius - yFitRadius * circleStep;
    						
    						// Now the ellipse is defined, we will update center of components.
    						components[i].setCenter(centerX + xCircleRadius * Math.cos(angle), centerY - yCircleRadius * Math.sin(angle));
    						
    						angle += angleStep;
    						
    						circleRank = (circleRank + 1) % getCircles();
    					}
    					else
    						components[i].setCenter(centerX, centerY);
    				}
    			}
    			
    			// Place a single component in the center of the layout.
    			else {
    				components[0].setCenter(centerX, centerY);
    			}
    			
    			postLayoutProcess();
    		}
    	};
    	
    	// On the layout thread the moves are posted to the Swing event thread, and this method
    	// returns 0 before they happen. On any other thread they run immediately.
    	if (Thread.currentThread() instanceof LayoutThread)
    		SwingUtilities.invokeLater(r);
    	else
    		r.run();
    	
    	return 0;
    }
    

    /**
     Returns the components reordered to shorten the total length of the links
     between them.

     @return LxComponent[] Components ordered.
     @see     LxCircularLayout#setOrder
     @see     LxCircularLayout#OPTIMAL_LINK_ORDER
     */
    public LxComponent[] getOptimalOrder() {

	final LxComponent[] components = getComponents();
	// The swap threshold is n³/5e7: 0.02 for 100 components, 0.00054 for 30. In progressive mode
	// it is recomputed only when not positive, then shrinks by 20% per call (0.02, 0.016,
	// 0.0128…), whatever the later component count.
	final int componentCount = components.length;
	
	// Compute betterDistance depending on the number of components.
	if (isProgressive() == true)
	    if (_betterDistance <= 0.0d)
		_betterDistance = ((double)componentCount * (double)componentCount * (double)componentCount) / 50000000.0d;
	    else
		// Each call lowers the threshold, so the permutation gets closer to the local optimum.
		_betterDistance *= 0.8d;
	else
	    _betterDistance = ((double)componentCount * (double)componentCount * (double)componentCount) / 50000000.0d;

	// Degenerated results, fast computation.
	// With three components or fewer, every order is equivalent.
	if (componentCount <= 3) {
	    // We update directly the permutation of the nodes.

	    if (_permutation == null || _permutation.length != componentCount)
		_permutation = new int[componentCount];
	    
	    for (int i = 0; i < componentCount; i++)
		_permutation[i] = i;
	    
	    // Update the _orderedComponent;
	    _orderedComponents = getComponents();
	    
	    // Return the component table.
	    return components;
	}

	// Working part.
	Hashtable table = getComponentTable();

	// The layout listener clears _permutation but not _orderedComponents, so the previous order
	// can seed the new permutation.
	if (_permutation == null) {
	    _permutation = new int[componentCount];
	    
	    // No previous order: identity permutation.
	    if (_orderedComponents == null) {
		// Initialize the permutation.
		for (int count = 0; count < componentCount; count++)
		    _permutation[count] = count;
	    }
	    else {
		// A previous order exists: components still present keep their relative order.
		
		// -1 is because this position has not already been affected.
		for (int count = 0; count < componentCount; count++)
		    _permutation[count] = -1;
		
		// Walking the old order backwards hands out the highest positions first. Components still
		// present keep their relative order at the top, and the others fill the low positions in
		// list order. Example: old order A,B,C plus new D,E at list indices 3 and 4 gives
		// D,E,A,B,C.
		int nextAvailablePositionIndex = componentCount - 1;
		
		for (int count = _orderedComponents.length - 1; count >= 0; count--) {
		    Integer index = (Integer)table.get(_orderedComponents[count]);
		    
		    if (index != null)
			_permutation[index.intValue()] = nextAvailablePositionIndex--;
		}

		// The remaining components get the remaining free positions.
		for (int count = componentCount - 1; count >= 0; count--) {
		    if (_permutation[count] == -1) {
			_permutation[count] = nextAvailablePositionIndex--;
		    }
		}
	    }
	}

	if(_orderedComponents == null || _orderedComponents.length != componentCount)
	    _orderedComponents = new LxComponent[componentCount];

	// sinTab is twice bigger than necessary, this permits to do trigo without modulation
	// distance(N, P) = f(abs(N - P) % Nc)
	// distance(N, P) = f(abs(N - P))
	// we consider abs(N - P) less than Nc.
	// we have to consider N - P <=0.
	// so we put abs(N - P) + Nc << ...
	double[] sinTab = new double[2 * componentCount];
	double angleStep = 2 * Math.PI / componentCount;
	double angle = 0;
	
	// sinTab[k] = sin(k*π/n): half the chord between two circle positions k steps apart, so
	// summing it over links gives half the total link length. The copy at k+n lets index n + p -
	// q, which ranges from 1 to 2n-1, stand for (p - q) mod n without a modulo. Computing sin
	// beyond k = n would turn negative. Example with n=4 and positions 0 and 3: index 1 and index
	// 7 both give sin(π/4) ≈ 0.707.
	for (int count = 0; count < componentCount; count++) {
	    sinTab[count] = Math.sin(0.5d * angle);
	    sinTab[count + componentCount] = sinTab[count];
	    
	    angle += angleStep;
	}

	// Determine the adjacency matrix of components.
	// Adjacency(i,j) = i connected j ? true: false; both halves of the matrix are filled.
	
	boolean adjacencyMatrix[][] = new boolean[componentCount][componentCount];
	
	// Explore the links to update the links adjacency matrix.
	LxComponent[] tabComponent = components[0].getGraph().getComponents();
	
	// Only links with both ends among this layout's components enter the matrix. Both halves are
	// set, so either index order can be read.
	for (int i = tabComponent.length - 1; i >= 0; i--)
	    if (tabComponent[i] instanceof LxAbstractLink) {
		LxAbstractLink currentLink = (LxAbstractLink)tabComponent[i];
		Object node1 = table.get(currentLink.getHandle1().getComponent());
		
		if (node1 != null) {
		    Object node2 = table.get(currentLink.getHandle2().getComponent());
		    
		    if (node2 != null)
			adjacencyMatrix[((Integer)node1).intValue()][((Integer)node2).intValue()] = adjacencyMatrix[((Integer)node2).intValue()][((Integer)node1).intValue()] = true;
		}
	    }
	
	// In star display without a chosen center, the component with the most neighbours
	// becomes the center and its links are ignored.
	int oldCount;
	
	// This runs only while no center is set. The chosen center is stored with setStarCenter and
	// kept for later calls while it stays in the layout. Ties go to the lowest index, and with no
	// links at all no center is chosen. Links are removed from the matrix only for a center picked
	// here.
	if (isStar() && (getStarCenter() != null) && (table.get(getStarCenter()) == null))
	    setStarCenter(null);
	if (isStar() && (getStarCenter() == null)) {
	    int neighbourCount;
	    int maxNeighbourCount = 0;
	    int centerIndex = 0;
	    
	    for (int i = 0; i < componentCount; i++) {
		neighbourCount = 0;
		
		for (int j = 0; j < componentCount; j++) {
		    if (adjacencyMatrix[i][j] == true) {
			neighbourCount++;
		    }
		}
		
		if (neighbourCount > maxNeighbourCount) {
		    // Change the center.
		    maxNeighbourCount = neighbourCount;
		    setStarCenter(getComponent(i));
		    centerIndex = i;
		}
	    }
	    
	    // Remove all links (the adjacency matrix) connected to this component.
	    if (getStarCenter() != null)
		for (int i = 0; i < componentCount; i++)
		    adjacencyMatrix[centerIndex][i] = adjacencyMatrix[i][centerIndex] = false;
	}
	
	// Now explore a local minimum thanks to an iterative way.
	double[] distance = new double[componentCount];
	double[] listComponent = new double[componentCount];
	int[] newPermutation = new int[componentCount];
	int[] oldPermutation = new int[componentCount];
	
	// Init: distance of each node to its neighbours for the current permutation.
	for (int i = 0; i < componentCount; i++)
	    // distance is symetric: diagonal downwards only
	    for (int j = 0; j < i; j++)
		// If there is a link
		if (adjacencyMatrix[i][j]) {
		    // Each link adds its length to both ends, so distance[i] is the total for node i
		    // alone.
		    int sinTabDelta = componentCount + _permutation[i] - _permutation[j];
		    angle = sinTab[sinTabDelta];
		    
		    distance[i] += angle;
		    distance[j] += angle;
		}
	
	boolean permutationChanged = true;
	
	while (permutationChanged) {
	    permutationChanged = false;
	    
	    for (int i = 0; i < componentCount; i++) {
		// On interruption the components come back in list order; performLayout detects the stop
		// and drops the cached data.
		if ((Thread.currentThread() == _layoutThread) &&
			(_layoutThread.isGoing() == false))
		    return components;
		
		for (int j = 0; j < i; j++) {
		    double d1 = 0;
		    double d2 = 0;
		    // Tentatively swap the positions of i and j. d1 and d2 then collect their link lengths
		    // at the new positions.
		    int pos1Index = _permutation[j];
		    int pos0Index = _permutation[i];
		    
		    _permutation[j] = pos0Index;
		    _permutation[i] = pos1Index;
		    oldCount = pos0Index;
		    int oldN = pos1Index;
		    
		    int k;
		    
		    for (k = 0; k < componentCount; k++) {
			int NposIndex = _permutation[k];
			NposIndex = NposIndex + componentCount;
			
			if (adjacencyMatrix[i][k] == true)
			    d1 += sinTab[NposIndex - oldN];
			
			if (adjacencyMatrix[j][k] == true)
			    d2 += sinTab[NposIndex - oldCount];
		    }
		    
		    // A swap is kept only if it lowers the two nodes' sums by more than 1e-6 plus
		    // _betterDistance. A link between i and j keeps its length under a swap and appears on
		    // both sides, so it cancels out.
		    if ((d1 + d2 + 0.000001d + _betterDistance) >= (distance[j] + distance[i])) {
			/* revert position */
			_permutation[i] = oldCount;
			_permutation[j] = oldN;
		    }
		    else {
			permutationChanged = true;
			
			// Update the distances
			for (k = 0; k < componentCount; k++) {
			    if (k != i && k != j) {
				int NposIndex = _permutation[k];
				NposIndex = NposIndex + componentCount;
				
				if (adjacencyMatrix[i][k]) {
				    if (!adjacencyMatrix[j][k]) {
					distance[k] += sinTab[NposIndex - oldN] - sinTab[NposIndex - oldCount];
				    }
				}
				else {
				    if (adjacencyMatrix[j][k]) {
					distance[k] += sinTab[NposIndex - oldCount] - sinTab[NposIndex - oldN];
				    }
				}
			    }
			    else {
				if (k == i)
				    distance[k] = d1;
				else
				    distance[k] = d2;
			    }
			}
			
			// Any accepted swap restarts the scan from i = 0 through the outer while loop. The
			// loop ends only after a full pass with no accepted swap.
			break;
		    }
		}
		
		// Restart the scan after each accepted swap.
		if (permutationChanged)
		    break;
	    }
	    
	    // Once no swap helps, each component is tried at every other position, with the rest
	    // shifted (more than 4 components only). The energy is the sum of the per-node sums, so
	    // each link counts twice. Each candidate recomputes every pair, O(n²) per candidate and
	    // O(n⁴) per pass, hence the limit of 60.
	    if (!permutationChanged && componentCount > 4) {
		// Compute the current _energy
		double currentEnergy = 0;
		
		for (int i = 0; i < componentCount; i++)
		    currentEnergy += distance[i];
		
		// Compute the new energy, we have to find a new permutation
		// with a lower energy, by moving one component to another position.
		// The complexity of this step is very high, so it is only
		// tried with less than 60 components.
		if (componentCount < 60) {
		    for (int i = 0; i < componentCount; i++) {
			if ((Thread.currentThread() == _layoutThread) &&
				(_layoutThread.isGoing() == false))
			    return components;
			
			// Move a component from it's current position (i) to a new one
			// Get the permutation of this component
			oldCount = _permutation[i];
			
			// Ranks with component i taken out: ranks above oldCount drop by one. For example,
			// with oldCount = 2, ranks 3, 4, 5 become 2, 3, 4. Component i's own entry is
			// overwritten below.
			for (int componentIndex = 0; componentIndex < componentCount; componentIndex++) {
			    int currentComponentIrank = _permutation[componentIndex];
			    oldPermutation[componentIndex] = currentComponentIrank < oldCount ? currentComponentIrank: currentComponentIrank - 1;
			}
			
			for (int j = 0; j < componentCount; j++) {
			    // Moving to the current position is the identity. Moving to a neighbouring
			    // position is a swap with that neighbour, which the swap pass already tries.
			    if (oldCount == j || oldCount == (j + 1) ||
				    oldCount == (j - 1))
				continue;
			    
			    // Compute the new distance
			    // We increase the rank of all components having a position
			    // from j on
			    for (int k = 0; k < componentCount; k++) {
				int newRank = oldPermutation[k];
				// Opening slot j shifts ranks from j upward by one. Once i is put at j, this gives
				// a permutation of 0..n-1 again.
				newPermutation[k] = newRank < j ? newRank: newRank + 1;
				listComponent[k] = 0;
			    }
			    
			    newPermutation[i] = j;
			    
			    // Recompute the distances of all components for the candidate permutation.
			    for (int k = 0; k < componentCount; k++) {
				for (int l = 0; l < k; l++) {
				    if (adjacencyMatrix[k][l]) {
					int sinTabDelta = componentCount + newPermutation[k] - newPermutation[l];
					
					listComponent[k] += sinTab[sinTabDelta];
					listComponent[l] += sinTab[sinTabDelta];
				    }
				}
			    }
			    // We have now now the _energy
			    double newEnergy = 0;
			    
			    for (int k = 0; k < componentCount; k++)
				newEnergy += listComponent[k];
			    
			    // Accept only a drop of more than 1e-6; _betterDistance plays no part in this
			    // pass.
			    if (currentEnergy < (newEnergy + 0.000001d))
				continue;
			    
			    // swap arrays
			    {
				int[] temp = _permutation;
				
				_permutation = newPermutation;
				newPermutation = temp;
			    }
			    
			    {
				double[] temp = distance;
				
				distance = listComponent;
				listComponent = temp;
			    }
			    
			    permutationChanged = true;
			    
			    // Leave the loop
			    break;
			}
			
			if (permutationChanged)
			    break;
		    }
		}
	    }
	}
	
	// Reorder the components.
	// Update the ordered components
	for (int count = componentCount - 1; count >= 0; count--)
	    _orderedComponents[_permutation[count]] = components[count];
	
	// Update the components
	for (int count = componentCount - 1; count >= 0; count--)
	    components[count] = _orderedComponents[count];
	
	// components now holds the optimal order: position p on the circle gets the component whose
	// _permutation value is p.
	return components;
    }

    /**
     Returns the current components order.

     @return int the value of the order:
     LIST_ORDER (in the list), or OPTIMAL_LINK_ORDER.
     @see  #setOrder
     @see  #LIST_ORDER
     @see  #OPTIMAL_LINK_ORDER
     */
  public int getOrder() {
     return _order;
  }

    /**
     Sets the components order, LIST_ORDER (in the list) or OPTIMAL_LINK_ORDER.

    @param order The value of the component order, either : LIST_ORDER or OPTIMAL_LINK_ORDER.
     @see  #getOrder
     @see  #LIST_ORDER
     @see  #OPTIMAL_LINK_ORDER
     */
    public void setOrder(int order) {
	_order = order;
    }


  /**
   * Returns the number of circles.
   * @return int number of circles.
   */
  public int getCircles() {
    return _circles;
  }
  
  /**
     Sets the number of circles. Values less than one are replaced by one.
     
    @param circles number of circles
     @see #getCircles
     */
    public void setCircles(int circles) {
	_circles = Math.max(1, circles);
    }

  /**
   * Returns the spacing between circles.
   * @return double spacing between circles.
   */
  public double getCircleSpacing() {
    return _circleSpacing;
  }

  /**
     Sets the spacing between circles, as a fraction of the ellipse radii.
   */
  public void setCircleSpacing(double circleSpacing) {
    _circleSpacing = circleSpacing;
  }

    /**
       Sets the progressive mode switch (not set by default). If set, the swap
       threshold decreases on each computation of the optimal order.
       @param p true to set the progressive mode.
     */
  public void setProgressive(boolean p) {
      _progressive = p;
  }

    /**
       Get the progressive mode switch.
       @return boolean true if the progressive mode is set.
     */
  public boolean isProgressive() {
      return _progressive;
  }

    /**
       Set the star display switch. If set (is not the default), all components but one are selected to form a star layout.
       @param p true to set the star display.
     */
  public void setStar(boolean p) {
      _star = p;
  }

    /**
       Gets the star display switch. 
       @return boolean true if the star display is set.
     */
  public boolean isStar() {
      return _star;
  }

    /**
       Sets the component which will be the center of the star layout. If the component is null, a best center is automatically chosen.
       @param starCenter component choosen to be the center of the star display.
     */
  public void setStarCenter(LxComponent starCenter) {
      _starCenter = starCenter;
  }

    /**
       Gets the component which is the center of the star layout.
       @return LxComponent the center of the star display.
     */
  public LxComponent getStarCenter() {
      return _starCenter;
  }

  /**
     Sets the best fit switch. If true (the default), the nodes will be placed on the ellipse drawing which does not overlap the frame of the layout.
     If false, overlap is allowed.
     
     @param bestFit true if best fit switch must be set.
   */
  public void setBestFit(boolean bestFit) {
    _bestFit = bestFit;
  }

  /**
   * Gets the best fit switch.
   * @return boolean the best fit flag.
   */
  public boolean isBestFit() {
    return _bestFit;
  }

    /**
     The layout listener. Updates the structures when a remove / add occurred.
     */
    private final transient LxLayoutListener selfListener = new LxLayoutListener() {
	    public void componentAdded(LxLayoutEvent e) {
		_componentTable = null;
		// _orderedComponents is left intact so the next optimal order can reuse the previous
		// arrangement.
		_permutation = null;
	    }
	    
	    public void componentRemoved(LxLayoutEvent e) {
		_componentTable = null;
		_permutation = null;
	    }
	    
	    public void componentRestacked(LxLayoutEvent e) {
		_componentTable = null;
		_permutation = null;
	    }
	};

    /**
     Makes a Hashtable equivalence table between components and indexes in
     the list returned by getComponents(). Rebuilt when it has been reset.
     */
    private final Hashtable getComponentTable() {
	// Each index matches the position in getComponents() when the table was built. The listener
	// clears the table whenever that list changes.
	if (_componentTable == null) {
	    LxComponent[] components = getComponents();

	    _componentTable = new Hashtable();
	    for (int i = components.length - 1; i >= 0; i--)
		_componentTable.put(components[i], new Integer(i));
	}
	
	return _componentTable;
    }

    /**
     Returns the corresponding specific dialog for a JLoox graph
     layout manager.
     
     @return LxLayoutManager.SettingsDialog the built dialog.
     */
    protected LxLayoutManager.SettingsDialog createSettingsDialog() {
	
	LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
	
	// Layout.
	dialog.setTitle(Resources.get(DIALOG_TITLE, "Circular layout settings"));
	
	JPanel layoutPanel = new JPanel();
	layoutPanel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
	GridBagLayout gb = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	
	String[] orderItems = {
	    Resources.get(DIALOG_LIST_ORDER_LABEL, "List"),
	    Resources.get(DIALOG_OPTIMAL_ORDER_LABEL, "Optimal")};
	
	JLabel orderLabel = new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Node order"));
	JComboBox orderCombo = new JComboBox(orderItems);

	// The combo index is the order value, so the item order must match LIST_ORDER = 0 and
	// OPTIMAL_LINK_ORDER = 1.
	orderCombo.setSelectedIndex(getOrder());
	
	gbc.anchor = GridBagConstraints.EAST;
	gbc.gridwidth = 1;
	gb.setConstraints(orderLabel, gbc);
	layoutPanel.add(orderLabel);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.CENTER;
	gb.setConstraints(orderCombo, gbc);
	layoutPanel.add(orderCombo);
	
	JPanel circularPanel = new JPanel();

	circularPanel.setLayout(new GridBagLayout());
	circularPanel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);

	JCheckBox bestFitCheckBox = new JCheckBox(Resources.get(DIALOG_BEST_FIT_LABEL, "Best fit"), isBestFit());
	JCheckBox starCheckBox = new JCheckBox(Resources.get(DIALOG_STAR_LABEL, "Star display"), isStar());
	JCheckBox progressiveCheckBox = new JCheckBox(Resources.get(DIALOG_PROGRESSIVE_LABEL, "Progressive"), isProgressive());
	
	LxLayoutManager.SettingsDialog.JDoubleField circleSpacingField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, getCircleSpacing());
	JLabel circleSpacingLabel = new JLabel(Resources.get(DIALOG_CIRCLE_SPACING_LABEL, "Circle spacing"));
	
	LxLayoutManager.SettingsDialog.JDoubleField circleNumberField = new LxLayoutManager.SettingsDialog.JDoubleField(dialog, 0.0);
	circleNumberField.setText("" + getCircles());
	JLabel circleNumberLabel = new JLabel(Resources.get(DIALOG_CIRCLE_NUMBER_LABEL, "Circles"));
	
	// CircularPanel is a sub-panel which gather the "circle" parameters of the panel.
	circularPanel.add(bestFitCheckBox, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D,
								  GridBagConstraints.EAST,
								  GridBagConstraints.BOTH,
								  new Insets(0, 0, 0, 0),
								  0, 0));
	
	circularPanel.add(starCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D,
							       GridBagConstraints.CENTER,
							       GridBagConstraints.BOTH,
							       new Insets(0, 0, 0, 0),
							       0, 0));
	
	circularPanel.add(progressiveCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0D, 0.0D,
								      GridBagConstraints.CENTER,
								      GridBagConstraints.BOTH,
								      new Insets(0, 0, 0, 0),
								      0, 0));

	
	circularPanel.add(circleNumberLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D,
							  GridBagConstraints.EAST,
							  GridBagConstraints.NONE,
							  new Insets(0, 0, 0, 10),
							  0, 0));
	
	circularPanel.add(circleNumberField, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D,
								    GridBagConstraints.CENTER,
								    GridBagConstraints.BOTH,
								    new Insets(0, 0, 0, 0),
								    0, 0));
	
	circularPanel.add(circleSpacingLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D,
							  GridBagConstraints.CENTER,
							  GridBagConstraints.BOTH,
							  new Insets(0, 0, 0, 10),
							  0, 0));
	
	circularPanel.add(circleSpacingField, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D,
									       GridBagConstraints.CENTER,
									       GridBagConstraints.BOTH,
									       new Insets(0, 0, 0, 0),
									       0, 0));
	
	
	Container panel = dialog.getMainPanel();
	
	panel.add(Box.createVerticalGlue()); // to center label vertically
	panel.add(layoutPanel);
	panel.add(Box.createVerticalGlue()); // to center label vertically
	panel.add(circularPanel);
	panel.add(Box.createVerticalGlue()); // to center label vertically
	
	dialog.addApplyListener(
			new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				setOrder(orderCombo.getSelectedIndex());
				setStar(starCheckBox.isSelected());
				setBestFit(bestFitCheckBox.isSelected());
				setProgressive(progressiveCheckBox.isSelected());
				
				// The circle count is read from a double field and truncated. setCircles raises
				// anything below 1 to 1, and the field is rewritten with the kept value. A NaN
				// count returns before the spacing is read, so the spacing then stays unchanged
				// too.
				double newNumber = circleNumberField.getValue();
				
				if (Double.isNaN(newNumber))
				    return; // keep same
				setCircles((int)newNumber);
				circleNumberField.setText("" + getCircles());
				
				double newSpacing = circleSpacingField.getValue();
				
				if (Double.isNaN(newSpacing))
				    return; // keep same
				setCircleSpacing(newSpacing);
				circleSpacingField.setText("" + getCircleSpacing());
			    }
			}
						);
	
	dialog.pack();

	return dialog;
    }

    // Cached class object for createInteractively.
    private static Class layoutClass;
    
    static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException cnfe) {
	    // The failure is rethrown unchecked, so callers need not declare ClassNotFoundException.
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
}
