package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This layout draws interconnected elements in tiers.
 * Each component is associated with an index,
 * which represents the tier it belongs to.
 */

public class LxTierLayout extends LxLayoutManager {
    static final String CLASS_NAME = "LxTierLayout";

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NONE = 0;
    public static final int INTRA_TIER = 1;
    public static final int ADJACENT_TIER = 2;
    public static final int SKIP_TIER = 3;
    public final double WEIGHT_PRIORITY[] = {5, 3, 1};
    private static final int NOT_ROUTED = -1;

    // Layout settings
    private int _orientation = HORIZONTAL;
    private double _interTierGap = 50;
    private double _interNodeGap = 50;
    private int _niters = 5; // for the iterative algorithm
    private boolean _useObjectsSizes = false;
    private boolean _beautifySpacing = false;
    private double _skipLinkSpacing = 4;
    private double _intraLinkSpacing = 4;
    private boolean _fitToBounds = false;
    private int _priorities[] = {0,0,0};
    private double _prioritiesWeight [] = {1,1,1};
    private LxAbstractStyle _linkStyles [] = new LxAbstractStyle [4];

    private Tier _tiers[];
    Rectangle _nodesBounds = null;
    // Contains all existing nodes, keyed by their component
    private final Hashtable _nodes = new Hashtable();

    // comparators

    private Comparator _xComparator =
        new Comparator() {
            public int compare(Object o1, Object o2) {
                LxTierNode node1 = (LxTierNode)o1;
                LxTierNode node2 = (LxTierNode)o2;

                // The difference is truncated to int, so centres less than one pixel apart compare
                // as equal. Very large coordinates could overflow the int.
                return (int)(node1.getComponentCenterX() -
                             node2.getComponentCenterX());
            }
        };

    private Comparator _wComparator =
        new Comparator() {
            public int compare(Object o1, Object o2) {
                LxTierNode node1 = (LxTierNode)o1;
                LxTierNode node2 = (LxTierNode)o2;
                double value = node1.getWeight() - node2.getWeight();
                if (value < 0) {
                    return -1;
                } else if (value > 0) {
                    return 1;
                } else {
                    return 0;
                }

            }
        };

    // Resource keys of the settings dialog
    private static final String ACTION = "tier-settings-dialog";
    private static final String DIALOG_TITLE = "tier-settings-dialogTitle";
    private static final String DIALOG_INTER_TIER_GAP_LABEL = "tier-settings-dialogInterTierLabel";
    private static final String DIALOG_INTER_NODE_GAP_LABEL = "tier-settings-dialogInterNodeLabel";
    private static final String DIALOG_ITERATIONS_LABEL = "tier-settings-dialogIterationsLabel";
    private static final String DIALOG_USE_OBECTS_SIZES_LABEL = "tier-settings-dialogUseObjectsSizesLabel";
    private static final String DIALOG_BEAUTIFY_SPACING_LABEL = "tier-settings-dialogBeautifySpacingLabel";
    private static final String DIALOG_FIT_TO_BOUNDS_LABEL = "tier-settings-dialogFitToBoundsLabel";
    private static final String DIALOG_PRIORITIES_TITLE_LABEL = "tier-settings-dialogPrioritiesLabel";
    private static final String DIALOG_PRIORITY1_LABEL = "tier-settings-dialogPriority1Label";
    private static final String DIALOG_PRIORITY2_LABEL = "tier-settings-dialogPriority2Label";
    private static final String DIALOG_PRIORITY3_LABEL = "tier-settings-dialogPriority3Label";
    private static final String DIALOG_ORIENTATION_LABEL = "tier-settings-dialogOrientationLabel";
    private static final String DIALOG_INTRA_LINK_SPACING_LABEL = "tier-settings-dialogIntraLinkSpacingLabel";
    private static final String DIALOG_SKIP_LINK_SPACING_LABEL = "tier-settings-dialogSkipLinkSpacingLabel";

    /**
     * These four helpers map screen axes into layout axes. In VERTICAL orientation "x" along a
     * tier is the screen y, so all placement code can be written once for HORIZONTAL.
     */
    private double getWidth(Rectangle rect) {
        if (getOrientation() == HORIZONTAL) {
            return rect.getWidth();
        } else {
            return rect.getHeight();
        }
    }

    private double getHeight(Rectangle rect) {
        if (getOrientation() == HORIZONTAL) {
            return rect.getHeight();
        } else {
            return rect.getWidth();
        }
    }

    private double getX(Rectangle rect) {
        if (getOrientation() == HORIZONTAL) {
            return rect.getX();
        } else {
            return rect.getY();
        }
    }

    private double getY(Rectangle rect) {
        if (getOrientation() == HORIZONTAL) {
            return rect.getY();
        } else {
            return rect.getX();
        }
    }

    /**
     * Sets the orientation of the layout.
     * @param orientation one of the following:
     * <br>- HORIZONTAL
     * <br>- VERTICAL
     **/
    public void setOrientation(int orientation) {
        this._orientation = orientation;
    }

    /**
     * Gets the orientation of the layout
     * @return the value of HORIZONTAL or VERTICAL
     **/
    public int getOrientation() {
        return _orientation;
    }

    /**
     * Sets the gap between adjacent tiers, in pixels
     * @param value the new tier gap, in pixels
     */
    public void setInterTierGap(double value) {
        this._interTierGap = value;
    }

    /**
     * Gets the gap between adjacent tiers
     * @return a double
     */
    public double getInterTierGap() {
        return this._interTierGap;
    }

    /**
     * Sets the intra-link spacing, in pixels.
     * This value determines the space intra-links leave
     * between them and between an intra-link and the tier's bounds.
     * @param value the new intra-link spacing
     */
    public void setIntraLinkSpacing(double value) {
        this._intraLinkSpacing = value;
    }

    /**
     * Gets the intra-link spacing, in pixels
     * @return the intra-link spacing
     */
    public double getIntraLinkSpacing() {
        return this._intraLinkSpacing;
    }

    /**
     * Sets the skip-link spacing, in pixels.
     * This value determines the space skip-links leave
     * between them and also between a skip-link and the end of the graph.
     * @param value the new skip-link spacing
     */
    public void setSkipLinkSpacing(double value) {
        this._skipLinkSpacing = value;
    }

    /**
     * Gets the skip-link spacing, in pixels
     * @return the skip-link spacing
     */
    public double getSkipLinkSpacing() {
        return this._skipLinkSpacing;
    }

    /**
     * Sets the gap between adjacent nodes, in pixels.
     * Note that this is not an exact value, and might be
     * adjusted, for instance if the Fit To Bounds option is true.
     * @param value the new node gap, in pixels
     */
    public void setInterNodeGap(double value) {
        this._interNodeGap = value;
    }

    /**
     * Gets the number of iterations done by the layout
     * @return a double
     */
    public double getIterationCount() {
        return this._niters;
    }

    /**
     * Sets the number of iterations done by the layout.
     * This number is used to optimize the placement of nodes without adding links crossings.
     * For each iteration, the crossing reduction algorithm tries to switch nodes in their tiers.
     * @param value the new iteration count
     */
    public void setIterationCount(int value) {
        this._niters = value;
    }

    /**
     * Gets the gap between adjacent nodes, in pixels
     * @return a double
     */
    public double getInterNodeGap() {
        return this._interNodeGap;
    }


    /**
     * Sets the use of the objects sizes
     * @param value if true the layout uses the objects size
     * if false the layout take only one InterNodeGap Space , the object
     * sizes are not taken into account
     */
    public void setUseObjectsSizes(boolean value) {
        this._useObjectsSizes = value;
    }

    /**
     * Gets the use of the Objects sizes
     * @return a boolean
     */
    public boolean isUseObjectsSizes() {
        return this._useObjectsSizes;
    }

    /**
     * Sets the "Beautify Spacing" option.
     * If true, then the layout sets the inter-node gap in order to
     * have a pretty-looking layout.
     * <br>Default is FALSE.
     * @param value the new beautify spacing
     * @see #isBeautifySpacing
     */
    public void setBeautifySpacing(boolean value) {
        this._beautifySpacing = value;
    }

    /**
     * Gets the "Beautify Spacing" option.
     * @return TRUE if the "Beautify Spacing" option was set
     * @see #setBeautifySpacing
     */
    public boolean isBeautifySpacing() {
        return this._beautifySpacing;
    }

    /**
     * Sets the Fit To Bounds option.
     * If set, then the layout spreads the nodes in order to fit the layout bounds
     */
    public void setFitToBounds(boolean value) {
        this._fitToBounds = value;
    }

    /**
     * Gets the Fit To Bounds option
     * @return a boolean
     */
    public boolean isFitToBounds() {
        return this._fitToBounds;
    }

    /**
     * Sets the link type handled at a priority level.
     * @param level the priority level, from 0 to 2
     * @param priority one of the following:
     * <br>- LxTierLayout.NONE
     * <br>- LxTierLayout.INTRA_TIER
     * <br>- LxTierLayout.ADJACENT_TIER
     * <br>- LxTierLayout.SKIP_TIER
     **/
    public void setPriority(int level, int priority) {
        // The level is set only when every lower level already holds a type other than NONE.
        // Setting NONE clears this level and all higher ones and resets their weights to 1.
        int doit = 1;

        if ((level >= this._priorities.length) || (level < 0)) {
            throw
                new IllegalArgumentException(
                    "Wrong Priority number - must be between 0 and 2");
        }

        if (priority == 0) {
            for (int i = level; i < this._priorities.length; i++) {
                this._priorities[i] = NONE;
                _prioritiesWeight[i] = 1;
            }
        }

        // check if we can set this priority
        for (int i = 0; i < level; i++) {
            if (this._priorities[i] == 0) {
                doit = 0;
            }
        }

        if (doit == 1) {
            this._priorities[level] = priority;
            // The weight comes from the level, not the type: level 0 → 5, 1 → 3, 2 → 1.
            this._prioritiesWeight[level] = this.WEIGHT_PRIORITY[level];
        } else {
            this._priorities[level] = NONE;
            this._prioritiesWeight[level] = 1;
        }

        // If a lower level has the same priority, it must be cleared
        for (int i = 0; i < level; i++) {
            if (_priorities[i] == priority) {
                setPriority(i, NONE);
            }
        }
    }

    /**
     * Returns the string representation of the priority
     * @param priority the priority to represent
     * @return a string describing this priority, "intra", "adjacent", "skip" or "none"
     */
    public String priorityToString(int priority) {
        String res = "";

        if (priority == INTRA_TIER) {
            res = "intra";
        } else if (priority == ADJACENT_TIER) {
            res = "adjacent";
        } else if (priority == SKIP_TIER) {
            res = "skip";
        } else if (priority == NONE) {
            res = "none";
        }

        return res;
    }

    /**
     * Gets the link type handled at a priority level
     * @param level the priority level, from 0 to 2
     **/
    public int getPriority(int level) {
        if ((level >= this._priorities.length) || (level < 0)) {
            throw
                new IllegalArgumentException(
                    "Wrong Priority number - must be between 0 and 2");
        }

        return this._priorities[level];
    }


    /**
     * Gets the weight of a link type
     * @param priority one of the following:
     * <br>- LxTierLayout.ADJACENT_TIER
     * <br>- LxTierLayout.SKIP_TIER
     * <br>- LxTierLayout.INTRA_TIER
     * <br>- LxTierLayout.NONE
     * @return the weight, 1 if the type has no priority level
     */
    public double getPriorityWeight(int priority) {
        // Returns the weight of the first level holding this type. If no level holds it, the
        // result is 1. The else branch only restores the starting value.
        double res = 1;
        for (int i = 0; i < _priorities.length; i++) {
            if (_priorities[i] == priority) {
                res = _prioritiesWeight[i];
                break;
            } else {
                res = 1;
            }
        }
        return res;
    }

    /**
     * Sets the weight of a link type
     * @param priority one of the following:
     * <br>- LxTierLayout.ADJACENT_TIER
     * <br>- LxTierLayout.SKIP_TIER
     * <br>- LxTierLayout.INTRA_TIER
     * <br>- LxTierLayout.NONE
     * @param weight the value of the weight
     */
    public void setPriorityWeight(int priority, double weight) {
        // Only changes levels that currently hold this type. The stored weight is replaced by the
        // WEIGHT_PRIORITY value the next time setPriority assigns the level.
        for (int i = 0; i < _priorities.length; i++) {
            if ((_priorities[i] == priority)) {
                _prioritiesWeight[i] = weight;
            }
        }
    }


    /**
     * Sets a style to all links representing a given type of inter-tier connections
     * @param type the type of inter-tier connection: LxTierLayout.INTRA_TIER,
     * LxTierLayout.ADJACENT_TIER or LxTierLayout.SKIP_TIER
     * @param ls the style to be applied to the links, or null to ignore
     **/
    public void setLinkStyle(int type, LxAbstractStyle ls) {
        // Only INTRA_TIER, ADJACENT_TIER and SKIP_TIER (1–3) are stored. Slot 0 (NONE) is never
        // used.
        if ((type > 0) && (type < 4)) {
            this._linkStyles[type] = ls;
        }
    }

    /**
     * Gets the style to all links representing a given type of inter-tier connections
     * @param type the type of inter-tier connection: LxTierLayout.INTRA_TIER,
     * LxTierLayout.ADJACENT_TIER or LxTierLayout.SKIP_TIER
     * @return  the style to applied to the links
     **/
    public LxAbstractStyle getLinkStyle(int type) {
        if ((type > 0) && (type < 4)) {
            return this._linkStyles[type];
        }
        return null;
    }

    /**
     * Creates a layout unbounded and attached to no graph.
     **/
    public LxTierLayout() {
    }


    /**
     * Creates a layout
     * @param graph the graph which will be managed by the layout
     **/
    public LxTierLayout(LxContainer graph) {
        super(graph);
    }

    /**
     * Creates a layout bounded to a rectangle
     * @param bounds the Rectangle2D the layout should use
     **/
    public LxTierLayout(Rectangle2D bounds) {
        super(bounds);
    }
    /**
     * Creates a layout
     * @param graph the graph which will be managed by the layout
     * @param bounds the Rectangle2D the layout should use
     **/
    public LxTierLayout(LxContainer graph, Rectangle2D bounds) {
        super(graph, bounds);
    }

    /**
     * Adds an object into the layout.
     *
     * @param obj the component to be layed-out
     * @param tier the tier the component belongs to
     */
    public void add(LxComponent obj, int tier) {
        super.add(obj);
        LxTierNode nodeobj = new LxTierNode(this, obj, tier);
        _nodes.put(obj, nodeobj);
    }
    /**
     * Removes an obj from the layout
     */
    public void remove(LxComponent obj) {
        // Exceptions from the superclass are swallowed, so removing an unknown component only
        // drops its node entry.
        _nodes.remove(obj);
        try {
            super.remove(obj);
        } catch (Throwable e) {
        }
    }

    /**
     * Removes all components
     */
    public void removeAll() {
        super.removeAll();
        _tiers = null;
        _nodes.clear();
    }

    /**
     * @param obj an LxComponent
     * @return the node, null if not found
     **/
    public LxTierNode getNode(LxComponent obj) {
        if (obj == null) {
            return null;
        } else {
            return (LxTierNode)_nodes.get(obj);
        }
    }
    /**
     * Use the <tt>add(LxComponent obj, int tier)</tt> method
     */
    public void add(LxComponent obj) {
        throw
            new IllegalArgumentException("Use the add(LxComponent,int) method") ;
    }

    /**
     * Returns the maximum width between all the tiers
     */
    public double getMaxWidthTier() {
        double temp_maxw = 0;
        double tempx = 0;
        double tempw = 0;

        for (int i = 0; i < _tiers.length; i++) {
            Tier tiert = _tiers[i];
            tempw = 0;

            if (tiert.size() > 0) {
                if (this.isUseObjectsSizes()) {
                    for (int j = 0; j < tiert.size(); j++) {
                        tempw +=
                            tiert.getNode(j).getComponentWidth()
                            + this._interNodeGap;
                    }
                    tempw = tempw - this._interNodeGap;
                } else {
                    tempx = tiert.getNode(0).getComponentWidth();
                    tempw = tiert.getNode(tiert.size() - 1).getComponentWidth();
                    tempw =
                        ((tiert.size() - 1) * this._interNodeGap)
                        + (tempx / 2) + (tempw / 2);
                }

                if (temp_maxw < tempw) {
                    temp_maxw = tempw;
                }
            }
        }

        return temp_maxw;
    }

    /**
     * Returns the vertical position of a tier
     * @param currentt the current tier
     **/
    private double getYTier(Tier currentt) {
        int yt = 0;
        double y = 0;
        double tempheight;
        tempheight = 0;

        for (int i = 0; i < _tiers.length; i++) {
            if (_tiers[i] == currentt) {
                yt = i;
            }

            tempheight += _tiers[i].getMaxHeight();
        }

        if (this.isFitToBounds()) {
            // A single tier is centred at height/2 measured from the bounds' Y origin.
            if (_tiers.length == 1) {
                y = this.getY(this.getBounds()) + this.getHeight(this.getBounds()) / 2;
            } else {
                double domheight;

                domheight =
                    (this.getHeight(this.getBounds()) - tempheight)
                    / (_tiers.length - 1);

                if (yt == 0) {
                    y =
                        this.getY(this.getBounds())
                        + (currentt.getMaxHeight() / 2);
                } else {
                    Tier tiert = _tiers[yt - 1];
                    y =
                        this.getYTier(tiert)
                        + (tiert.getMaxHeight() / 2) + domheight
                        + (currentt.getMaxHeight() / 2);
                }
            }
        } else {
            if (!this.isUseObjectsSizes()) {
                y =
                    this.getY(this.getBounds())
                    + (yt * this._interTierGap)
                    + (this._tiers[0].getMaxHeight() / 2);
            } else {
                if (yt == 0) {
                    y =
                        this.getY(this.getBounds())
                        + (currentt.getMaxHeight() / 2);
                } else {
                    Tier tiert = _tiers[yt - 1];
                    y =
                        this.getYTier(tiert)
                        + (tiert.getMaxHeight() / 2) + this._interTierGap
                        + (currentt.getMaxHeight() / 2);
                }
            }
        }

        return y;
    }

    /**
     * Place the nodes of the a tier.
     * @param currentt the current tier.
     * @param inter_node the gap between the nodes.
     */
    private void placeNodes(Tier currentt, double inter_node) {
        double x;
        double y = this.getY(this.getBounds());
        x = this.getX(this.getBounds());
        double nodelastx;
        nodelastx = 0;

        double nodex;

        double tempwidth = 0;

        if (currentt.size() == 0) {
            return;
        }

        // tempwidth is the width of the first node of the current tier, or
        // the largest width of the first nodes of all non-empty tiers
        if (!this.isFitToBounds()) {
            for (int k = 0; k < _tiers.length; k++) {
                Tier tierx = _tiers[k];

                if (tierx.size() > 0) {
                    LxTierNode nodex1 = tierx.getNode(0);
                    if (tempwidth < nodex1.getComponentWidth()) {
                        tempwidth = nodex1.getComponentWidth();
                    }
                }
            }
        } else {
            tempwidth = currentt.getNode(0).getComponentWidth();
        }

        double ym = getYTier(currentt);

        for (int i = 0; i < currentt.size(); i++) {
            LxTierNode node = currentt.getNode(i);

            double nodewidth = node.getComponentWidth();

            if (!this.isUseObjectsSizes()) {
                nodex = x + (i * inter_node) + (tempwidth / 2);

                if (!node.isFixedLocation()) {
                    node.setComponentCenterX(nodex);
                }
            } else {
                if (i == 0) {
                    nodex = x + (tempwidth / 2);

                    if (!node.isFixedLocation()) {
                        node.setComponentCenterX(nodex);
                    }

                    // Later nodes are placed by left edge: the previous right edge plus the gap.
                    // Positions advance even past fixed nodes, so a fixed node still reserves its
                    // width.
                    nodelastx = nodex + ((node.getComponentWidth() / 2) + inter_node);
                } else {
                    if (!node.isFixedLocation()) {
                        node.setComponentX(nodelastx);
                    }

                    nodelastx = nodelastx + inter_node + node.getComponentWidth();
                }
            }

            if (!node.isFixedLocation()) {
                node.setComponentCenterY(ym);
            }
        }
    }

    /**
     * Computes the gap between the nodes of a tier so that it spans a given length
     */
    private double computesInterNodeGap (Tier t, double tierlenx) {
        double res = 0;
        double sumwidth = 0;
        double tempwidth = 0;
        double tempx = 0;

        for (int i = 0; i < t.size(); i++) {
            LxTierNode node = t.getNode(i);
            double nodewidth = node.getComponentWidth();
            sumwidth += nodewidth;
        }

        if (t.size() > 1) {
            if (!this.isUseObjectsSizes()) {
                res =
                    (tierlenx
                     - (t.getNode(0).getComponentWidth() / 2)
                     - (t.getNode(t.size() - 1).getComponentWidth() / 2))
                    / (t.size() - 1);
            } else {
                res = (tierlenx - sumwidth) / (t.size() - 1);
            }
        } else if (t.size() == 1) {
            res = 0;
        }
        return res;
    }

    /**
     * Sets new coordinates for all nodes of a tier
     * @param currentt Tier.
     */
    void arrangeNodes(Tier currentt) {
        double inter_node = 0;
        if (this.isFitToBounds()) {
            // FitToBounds
            inter_node =
                computesInterNodeGap (currentt, this.getWidth(this.getBounds()));
            placeNodes(currentt, inter_node);
        } else if (this.isBeautifySpacing()) {
            // Beautify spacing stretches each tier to the widest tier's length, so all tiers span
            // the same width.
            inter_node = computesInterNodeGap (currentt, getMaxWidthTier());
            placeNodes(currentt, inter_node);
        } else {
            // Not FitToBounds nor BeautifySpacing
            inter_node = this._interNodeGap;
            placeNodes(currentt, inter_node);
        }

        updateNodeBounds();
    }

    // Internal methods

    /**
     * Reset routing on all links
     */
    private void clearRouting(Tier tt) {
        for (int i = 0; i < tt.size(); i++) {
            LxTierNode node = tt.getNode(i);

            for (int j = 0; j < node.getLinkCount(); j++) {
                NodeLink link = node.getLink(j);

                // Reset route meter of link
                link.setRouteMeter(NOT_ROUTED);
            }
        }
    }

    // ---------------------- Tier Comparisons ---------------------------


    /**
     *  Routes Intra Tier Links
     *@param  link       the intra-tier link to route
     *@param  t          the tier of the link
     *@return            the route meter of the link
     **/
    private int routIntraTierLink(NodeLink link, Tier t) {
        // Gives an intra link a "route meter", its nesting depth below the tier. It is one more
        // than the highest meter of any overlapping or enclosed intra link found on nodes in the
        // span. Unrouted enclosed links are routed first by recursion, which ends because strictly
        // inner spans get shorter.
        int minstart = link.getStartIndex();
        int maxend = link.getEndIndex();
        int m_value = 0;

        LxComponent c1 = link.getComponent();

        if (link.isRouted()) {
            return link.getRouteMeter();
        }

        for (int i = link.getMinIndex(); i < link.getMaxIndex(); i++) {
            // Get the node with the index; index 0 has no preceding node
            if (i != 0) {
                // Positions are taken as index-1 because indexes are 1-based. This scans the nodes
                // from min index up to max-1 of the link's span.
                LxTierNode dummy = t.getNode((i - 1));

                for (int j = 0; j < dummy.getLinkCount(); j++) {
                    NodeLink currentLink = dummy.getLink(j);

                    if (currentLink.getType() == INTRA_TIER) {
                        if (currentLink.isRouted()) {
                            if (currentLink.hasSameNodes(link)
                                ||
                                currentLink.isInside(link)
                                ||
                                currentLink.intersects(link)) {
                                m_value =
                                    Math.max(currentLink.getRouteMeter() + 1,
                                             m_value);
                            }
                        } else {
                            // Links with the same two nodes are skipped while unrouted. Recursing
                            // on them would loop forever, because each lies inside the other.
                            if (currentLink.isInside(link)
                                && (!currentLink.hasSameNodes(link))) {
                                m_value =
                                    Math.max(
                                        routIntraTierLink(currentLink, t)
                                        + 1,
                                        m_value);
                            }
                        }
                    }
                }
            }
        }

        link.setRouteMeter(m_value);
        return link.getRouteMeter();
    }

    // ----------------------- Routing Method ---------------------------
    /**
     * Routes the links, which means setting a route meter for each link.
     */
    public void routeLinks() {
        // Set links which can be routed
        int i, j, k;
        NodeLink link;
        Tier tt;
        int left, right;
        left = 0;
        right = 0;
        for (i = 0; i < _tiers.length; i++) {
            clearRouting(_tiers[i]);
        }

        for (i = 0; i < _tiers.length; i++) {
            tt = _tiers[i];

            for (j = 0; j < tt.size(); j++) {
                LxTierNode node = tt.getNode(j);

                for (k = 0; k < node.getLinkCount(); k++) {
                    link = node.getLink(k);

                    // Intra-Tier
                    if ((link.getType() == INTRA_TIER)
                        && (!link.isRouted())) {
                        routIntraTierLink(link, tt);
                    }

                    // Skip-Tier
                    else if ((link.getType() == SKIP_TIER)
                             && (!link.isRouted())) {
                        // The left and right counters are shared by all tiers, so skip links on
                        // the same side never get the same meter.
                        if (link.isLeft()) {
                            left++;
                            link.setRouteMeter(left);
                        } else {
                            right++;
                            link.setRouteMeter(right);
                        }
                    }

                    // Adjacent Tier
                    // this one doesn't need a route meter, it doesn't collide
                    else if ((link.getType() == ADJACENT_TIER)
                             && (!link.isRouted())) {
                        link.setRouteMeter(0);
                    }
                }
            }
        }
    }

    /**
     * This renumbers node indexes to 1-based positions. A node with fixed order or fixed location
     * is moved back to its stored index (index-1 in the vector), so sorting cannot displace it.
     * Nodes after that point shift, and the loop continues from position i, so a moved node may be
     * visited again.
     */
    private void setAllIndexes(Tier tt) {
        for (int i = 0; i < tt.size(); i++) {
            LxTierNode node = tt.getNode(i);
            int index = node.getIndex();

            if (!(node.isFixedOrder() || node.isFixedLocation())) {
                tt.setNode(i, node);
                node.setIndex(i + 1);
            } else {
                tt.removeNode(node);
                tt.insertNode(index - 1, node);
            }
        }
    }

    public int computeAllCrossings() {
        int s = 0;

        for (int i = 0; i < _tiers.length; i++) {
            int crossings = computeCrossings(_tiers[i]);
            s += crossings;
        }
        return (s / 2);
    }


    // Compute of crossings of two intra-links
    private int intraIntraCrossings(NodeLink link1, NodeLink link2) {
        int res = 0;
        int start1 = link1.getMinIndex();
        int end1 = link1.getMaxIndex();
        int start2 = link2.getMinIndex();
        int end2 = link2.getMaxIndex();
        // Links between index neighbours (span 1) never cross anything. Otherwise the test only
        // fires when link1 starts first and the two links partly overlap. For spans 1–3 and 2–4
        // this gives 1, while 2–4 against 1–3 gives 0; the symmetric call covers that case.
        if ((end1 - start1) == 1 || (end2 - start2) == 1) {
            res = 0;
        } else if (start1 < start2 && end1 > start2 && end1 < end2) {
            res = 1;

        }
        return res;
    }

    private int intraAdjacentCrossings(NodeLink linkI, NodeLink linkA) {
        int res = 0;
        int currTier = -1;
        int start1 = linkI.getMinIndex();
        int end1 = linkI.getMaxIndex();
        if (linkA.getStart().getTier() == linkI.getStart().getTier()) {
            currTier = linkA.getStartIndex();
        } else if (linkA.getEnd().getTier() == linkI.getStart().getTier()) {
            currTier = linkA.getEndIndex();
        }

        // The adjacent link's end in this tier must lie strictly between the intra link's ends.
        // Sharing an endpoint does not count as a crossing.
        if ((currTier != start1) && (currTier != end1)
            && (currTier > start1) && (currTier < end1)) {
            res = 1;
        }
        return res;
    }


    /**
     * Both links are put into (index in keepTier, index in other tier) order. Two such links cross
     * when their orders disagree on the two sides, as with 1→3 and 2→1. Indexes are compared as
     * raw numbers even though they come from different tiers.
     */
    private int adjacentAdjacentCrossings(int keepTier, NodeLink linkA1, NodeLink linkA2) {
        int res = 0;
        int d1, d2, f1, f2;
        if (linkA1.getStart().getTier() == keepTier) {
            d1 = linkA1.getStartIndex();
            f1 = linkA1.getEndIndex();
        } else {
            d1 = linkA1.getEndIndex();
            f1 = linkA1.getStartIndex();
        }
        if (linkA2.getStart().getTier() == keepTier) {
            d2 = linkA2.getStartIndex();
            f2 = linkA2.getEndIndex();
        } else {
            d2 = linkA2.getEndIndex();
            f2 = linkA2.getStartIndex();
        }
        if ((d1 < d2 && f2 < f1) ||
            (d2 < d1 && f1 < f2)) {
            res = 1;
        }
        return res;
    }

    private int skipSkipCrossings(int keepTier, NodeLink linkS1, NodeLink linkS2) {
        int res = 0;
        int d1, d2, f1, f2;
        if (linkS1.getStart().getTier() == keepTier) {
            d1 = linkS1.getStartIndex();
            f1 = linkS1.getEndIndex();
        } else {
            d1 = linkS1.getEndIndex();
            f1 = linkS1.getStartIndex();
        }
        if (linkS2.getStart().getTier() == keepTier) {
            d2 = linkS2.getStartIndex();
            f2 = linkS2.getEndIndex();
        } else {
            d2 = linkS2.getEndIndex();
            f2 = linkS2.getStartIndex();
        }
        if ((d2 > d1 && f2 < f1) ||
            (d1 > d2 && f1 < f2)) {
            res = 1;
        }
        return res;
    }

    /**
     * Counts weighted crossings among all links attached to one tier. Every unordered pair is
     * visited twice, once as (a,b) and once as (b,a), which is why the sum is halved at the end.
     * The indexes are refreshed first because all the crossing tests compare node indexes.
     */
    private int computeCrossings(Tier keepTier) {
        int nbcross = 0;

        // Build a vector with all the links of the same tier ...
        Vector allLinks = new Vector();
        int keepT = -1;
        int keepS = 0;
        this.setAllIndexes(keepTier);
        for (int i = 0; i < keepTier.size(); i++) {
            LxTierNode vLxTierNode = keepTier.getNode(i);
            for (int j = 0; j < vLxTierNode.getLinkCount(); j++) {
                NodeLink interl = vLxTierNode.getLink(j);
                allLinks.add(interl);
            }
            // keepT ends as the tier number of the last node in the tier. All nodes of a Tier
            // share the same tier number, so any node gives the right value. It stays -1 when the
            // tier is empty.
            keepT = vLxTierNode.getTier();
        }
        for (int i = 0; i < allLinks.size(); i++) {
          NodeLink interl1 = (NodeLink) allLinks.get(i);
          int Ttype = interl1.getType();
          switch (Ttype) {
          case INTRA_TIER :
            for (int j = 0; j < allLinks.size(); j++) {
              NodeLink interl2 = (NodeLink) allLinks.get(j);
              int Ttype2 = interl2.getType();
              if (interl2 != interl1) {

                switch (Ttype2) {
                case INTRA_TIER :
                  // nbcross is an int, so each weighted product (int * double * double) is
                  // narrowed through compound assignment. With the default priority weights
                  // {5,3,1}, a top-priority intra crossing adds 25.
                  nbcross +=
                    this.intraIntraCrossings(interl1, interl2) *
                    this.getPriorityWeight(INTRA_TIER) *
                    this.getPriorityWeight(INTRA_TIER);
                  break;
                case ADJACENT_TIER :
                  nbcross +=
                    this.intraAdjacentCrossings(interl1, interl2) *
                    this.getPriorityWeight(INTRA_TIER) *
                    this.getPriorityWeight(ADJACENT_TIER);
                  break;
                case SKIP_TIER :
                  break;
                }
              }
            }
            break;
          case ADJACENT_TIER :
            for (int j = 0; j < allLinks.size(); j++) {
              NodeLink interl2 = (NodeLink) allLinks.get(j);
              int Ttype2 = interl2.getType();
              if (interl2 != interl1) {
                switch (Ttype2) {
                case INTRA_TIER :
                  nbcross +=
                    this.intraAdjacentCrossings(interl2, interl1) *
                    this.getPriorityWeight(INTRA_TIER) *
                    this.getPriorityWeight(ADJACENT_TIER);
                  break;
                case ADJACENT_TIER :
                  nbcross +=
                    this.adjacentAdjacentCrossings(keepT, interl1, interl2) *
                        this.getPriorityWeight(ADJACENT_TIER) *
                        this.getPriorityWeight(ADJACENT_TIER);
                  break;
                case SKIP_TIER :
                  break;

                }
              }
            }
            break;
          case SKIP_TIER :
            for (int j = 0; j < allLinks.size(); j++) {
              NodeLink interl2 = (NodeLink) allLinks.get(j);
              int Ttype2 = interl2.getType();
              if (interl2 != interl1) {
                switch (Ttype2) {
                case INTRA_TIER :
                  break;
                case ADJACENT_TIER :
                  break;
                case SKIP_TIER :
                      nbcross +=
                          this.skipSkipCrossings (keepT, interl1, interl2) *
                          this.getPriorityWeight(SKIP_TIER) *
                          this.getPriorityWeight(SKIP_TIER);
                  break;
                }
              }
            }
            break;
          }
        }

        // This integer halving truncates. An odd total, possible with fractional weights, loses
        // one. computeAllCrossings halves the sum again because a link between two tiers is seen
        // from both of its tiers.
        nbcross = (nbcross / 2);
        return nbcross;
    }

    // ----------------------- Layout Part --------------------------

    /**
     * Recomputes the bounding rectangle of all nodes.
     */
    void updateNodeBounds() {
        _nodesBounds = null;

        Enumeration e = _nodes.elements();

        while (e.hasMoreElements()) {
            LxTierNode node = (LxTierNode)e.nextElement();

            LxComponent component = node.getComponent();

            if (_nodesBounds == null) {
                _nodesBounds = new Rectangle(component.getBounds());
            } else {
                _nodesBounds.add(component.getBounds());
            }
        }
    }

    // ----------------------- The Layout Algorithm ----------------------------

    private Tier sortTier(Tier tier, Comparator comparator) {
        Tier t1 = new Tier(this);

        for (int j = 0; j < tier.size(); j++) {
            t1.addNode(tier.getNode(j));
        }

        t1.sort(comparator);
        return t1;
    }

    /**
     * update X and Y Positions, and Routes
     */
    public void updatePositions() {
        for (int i = 0; i < _tiers.length; i++) {
            arrangeNodes(_tiers[i]);
        }
        routeLinks();
    }

    public void updateWeight() {
        for (int i = 0; i < _tiers.length; i++) {
            this.setAllIndexes(_tiers[i]);
        }
        for (int i = 0; i < _tiers.length; i++) {
            Tier tt = _tiers[i];
            for (int j = 0; j < tt.size(); j++) {
                LxTierNode node = tt.getNode(j);
                node.computeWeight();
            }
        }
    }


    boolean isOrdered(Tier t) {
        double currentWeight = 0;
          double oldWeight = 0;

        // The last node is never read, because the loop stops at size()-2. A tier with 0 or 1 node
        // is always reported as ordered.
        for (int i = 0; i < t.size() - 1; i++) {
            LxTierNode current = t.getNode (i);
          oldWeight = currentWeight;
          currentWeight = current.getWeight();
            if (currentWeight < oldWeight) {
                return false;
            }
        }
        return true;
    }

    private boolean reverseSameWeight(Tier t) {
        boolean result = false;

        // This swaps in one forward sweep, so a node with a repeated weight can move several
        // places. For weights [2,2,2] on A,B,C, the sweep gives B,A,C and then B,C,A.
        for (int i = 0; i < t.size() - 1; i++) {
            LxTierNode n1 = t.getNode(i);
          LxTierNode n2 = t.getNode(i + 1);

            if (n1.getWeight() == n2.getWeight()) {
                t.setNode(i, n2);
                t.setNode(i+1, n1);
                result = true;
            }
        }
        return result;
    }

    /**
     * Crossing reduction. Each pass replaces a tier by a copy sorted on node weight and keeps it
     * only if the total weighted crossing count strictly drops. Equal-weight neighbours are then
     * swapped and kept if the count does not grow. Any step first returns early when the layout
     * thread has been asked to stop.
     */
    private void layout() {
        Tier tout, tin;
        int i, j;
        int moves = 0;
        boolean accepted;
        this.updateWeight();
      for (j = 0; j < this._niters; j++) {
            boolean done = false;
            while (!done) {
                if ((Thread.currentThread() == this._layoutThread) &&
                    (!this._layoutThread.isGoing())) {
                    return;
                }
                accepted = false;
                for (i = 0; i < this._tiers.length; i++) {

                    tout = this._tiers[i];
                      tin = sortTier(tout, this._wComparator);
                    int crout;
                    crout = this.computeAllCrossings();
                      this._tiers[i] = tin;
                    this.updateWeight();

                    // A strictly lower count is required here. Otherwise an equal count would be
                    // accepted on every pass and the while loop would only end through the moves
                    // limit.
                    if (this.computeAllCrossings() < crout) {
                        accepted = true;
                    } else {
                        this._tiers[i] = tout;
                        this.updateWeight();

                    }
                }

                moves++;

                // moves is never reset between outer iterations. Once it reaches _niters, every
                // later inner loop runs exactly one pass.
                if (accepted && (moves < this._niters)) {
                    done = false;
                } else {
                    done = true;
                }
            }

            boolean ordered = true;

            for (i = 0; i < this._tiers.length; i++) {
                if ((Thread.currentThread() == this._layoutThread) &&
                    (!this._layoutThread.isGoing())) {
                    return;
                }
                int crossings = computeAllCrossings();
                accepted = false;
              reverseSameWeight (this._tiers[i]);
                this.updateWeight();
                // Unlike the sort step, an equal count is accepted here. This lets equal-weight
                // nodes trade places without making the drawing worse.
                if (computeAllCrossings() <= crossings) {
                    accepted = true;
                } else {
                    // Calling reverseSameWeight again on the swapped order does not always give
                    // back the first order. When three or more neighbours share a weight, the
                    // second pass pairs them differently.
                    reverseSameWeight (this._tiers[i]);
                    this.updateWeight();
                }

                if (accepted) {
                    for (int k = 0; k < this._tiers.length; k++) {
                        if ((k != i) && (!isOrdered(this._tiers[k]))) {
                            ordered = false;
                        }

                    }

                    if (!ordered) {
                        break;

                    }
                }
            }

            // All tiers are ordered: no further iteration is needed
            if (ordered) {
                break;
            }
        }



        // The final placement runs as one unit: preLayoutProcess, then updatePositions, then
        // postLayoutProcess. On a LayoutThread it is posted to the Swing event thread so component
        // bounds are only changed there; on any other thread it runs at once.
        Runnable postlayout_action = new Runnable() {
                public void run() {
                    preLayoutProcess();
                    updatePositions();
                    postLayoutProcess();
                }
            };

        if (Thread.currentThread() instanceof LayoutThread) {
            SwingUtilities.invokeLater(postlayout_action);
        } else {
            postlayout_action.run();
        }
    }

    // ---------------------- Override of LxLayoutManager --------------------------
    /**
     * The main method where layout is updated.
     */
    protected int performLayout () {
        int res = 0;
        int lim = 0;
        if (_nodes.size() <= 0) {
            return 0;
        } else {
            Enumeration e1 = _nodes.elements();
            int i;

            while (e1.hasMoreElements()) {
                LxTierNode node = (LxTierNode)e1.nextElement();

                i = node.getTier();

                if (i >= lim) {
                    lim = i+1;
                }
            }

            if (lim == 0) {
                return 0;
            } else {
                _tiers = new Tier[lim];
            }
        }

        for (int i = 0; i < _tiers.length; i++) {
            _tiers[i] = new Tier(this);
        }

        {
            Enumeration e1 = _nodes.elements();
            while (e1.hasMoreElements()) {
                LxTierNode node = (LxTierNode)e1.nextElement();
                _tiers[node.getTier()].addNode(node);
                // Links are rebuilt on every layout from the graph's current link components. Only
                // links whose two handles are both laid-out nodes are kept.
                node.removeAllLinks();

            }
        }
        {
            // create the node links between laid-out components
            LxComponent[] links = ((LxTierNode)(_nodes.elements().nextElement())).getComponent().getGraph().getComponents();
            for (int i = 0; i < links.length; i++) {
                LxComponent obj = links[i];
                if ((obj == null) || (!(obj instanceof LxAbstractLink)))
                    continue;
                LxAbstractLink linkWidget = (LxAbstractLink)obj;
                LxComponent c1 = linkWidget.getHandle1().getComponent();
                LxComponent c2 = linkWidget.getHandle2().getComponent();
                LxTierNode n1 = (LxTierNode)_nodes.get(c1);
                LxTierNode n2 = (LxTierNode)_nodes.get(c2);
                if ((n1 != null) && (n2 != null)) {
                    NodeLink link = new NodeLink(linkWidget, n1, n2);
                    n1.addLink(link);
                    n2.addLink(link);
                }
            }
        }

        for (int i = 0; i < _tiers.length; i++) {
            // The first order in each tier comes from the current X centres, so the existing
            // drawing gives the starting order for crossing reduction.
            _tiers[i] = sortTier(_tiers[i], _xComparator);
        }
        this.layout();

        // An interrupted run returns before the posted placement is known to have run, so callers
        // must not expect moved nodes.
        if ((Thread.currentThread() == this._layoutThread) &&
            (!this._layoutThread.isGoing())) {
            return LAYOUT_INTERRUPTED;
        }

        return res;
    }

    protected SettingsDialog createSettingsDialog () {

        SettingsDialog dialog = super.createSettingsDialog();
        dialog.setTitle(Resources.get(DIALOG_TITLE,"Tier layout settings"));

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(dialog.stdHalfBorder);

        JPanel prioPanel = new JPanel();
        prioPanel.setBorder(dialog.stdHalfBorder);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = dialog.stdInsets;

        GridBagLayout gridbag2 = new GridBagLayout();
        GridBagLayout gridbag_prio = new GridBagLayout();
        GridBagLayout gridbag_orientation = new GridBagLayout();

        // --- The widgets ---

        JCheckBox jUseSizeObject = new JCheckBox(" "+Resources.get(DIALOG_USE_OBECTS_SIZES_LABEL,"Use objects' sizes"), this._useObjectsSizes);
        JCheckBox jBeautify = new JCheckBox(" "+Resources.get(DIALOG_BEAUTIFY_SPACING_LABEL,"Beautify Spacing"), this._beautifySpacing);
        JCheckBox jFit = new JCheckBox(" "+Resources.get(DIALOG_FIT_TO_BOUNDS_LABEL,"Fit to bounds"), this._fitToBounds);

        JLabel ltip = new JLabel (Resources.get(DIALOG_INTER_TIER_GAP_LABEL,"Inter-tier gap"));
        JLabel lnode = new JLabel (Resources.get(DIALOG_INTER_NODE_GAP_LABEL,"Inter-node gap"));
        JLabel lspacing = new JLabel (Resources.get(DIALOG_INTRA_LINK_SPACING_LABEL,"Intra-link spacing"));
        JLabel lrouting = new JLabel (Resources.get(DIALOG_SKIP_LINK_SPACING_LABEL,"Skip-link spacing"));
        JLabel liter = new JLabel (Resources.get(DIALOG_ITERATIONS_LABEL,"Iteration count"));

        Object[] OrientationNames = { "Horizontal", "Vertical"};

        JLabel lOrientation = new JLabel(Resources.get(DIALOG_ORIENTATION_LABEL,"Orientation"));
        JComboBox jOrientation = new JComboBox(OrientationNames);
        // This relies on HORIZONTAL=0 and VERTICAL=1 matching the item order.
        jOrientation.setSelectedIndex (this.getOrientation());

        SettingsDialog.JDoubleField jinternode = new SettingsDialog.JDoubleField(dialog, this._interNodeGap);

        SettingsDialog.JDoubleField jintertier = new SettingsDialog.JDoubleField(dialog, this._interTierGap);
        SettingsDialog.JDoubleField jintraspacing = new SettingsDialog.JDoubleField(dialog, this.getIntraLinkSpacing());
        SettingsDialog.JDoubleField jskiplinkspacing = new SettingsDialog.JDoubleField(dialog, this.getSkipLinkSpacing());

        SettingsDialog.JDoubleField jiter = new SettingsDialog.JDoubleField(dialog, this._niters);

        // --------------------------------------------------------------------------
        // First column

        mainPanel.setLayout(gridbag);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER; //end row
        gridbag.setConstraints(jUseSizeObject, c);
        mainPanel.add(jUseSizeObject);

        gridbag.setConstraints(jBeautify, c);
        mainPanel.add(jBeautify);

        gridbag.setConstraints(jFit, c);
        mainPanel.add(jFit);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;

        gridbag.setConstraints(lOrientation,c);
        mainPanel.add(lOrientation);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;

        gridbag.setConstraints(jOrientation, c);
        mainPanel.add(jOrientation);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag.setConstraints(ltip,c);
        mainPanel.add(ltip);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jintertier, c);
        mainPanel.add(jintertier);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag.setConstraints(lnode,c);
        mainPanel.add(lnode);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jinternode, c);
        mainPanel.add(jinternode);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag.setConstraints(lspacing,c);
        mainPanel.add(lspacing);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jintraspacing, c);
        mainPanel.add(jintraspacing);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag.setConstraints(lrouting,c);
        mainPanel.add(lrouting);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jskiplinkspacing, c);
        mainPanel.add(jskiplinkspacing);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag.setConstraints(liter,c);
        mainPanel.add(liter);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(jiter, c);
        mainPanel.add(jiter);

        // --------------------------------------------------------------------------
        // Second column

        prioPanel.setLayout(gridbag_prio);
        // These names must stay in this order so a combo index equals the constant (NONE=0 …
        // SKIP_TIER=3).
        Object[] PrioNames = { "NONE", "INTRA", "ADJACENT", "SKIP"};

        JLabel prio1 = new JLabel (Resources.get(DIALOG_PRIORITY1_LABEL,"Priority 1"));
        JComboBox j1 = new JComboBox(PrioNames);
        j1.setSelectedIndex(this.getPriority(0));

        JLabel prio2 = new JLabel (Resources.get(DIALOG_PRIORITY2_LABEL,"Priority 2"));
        JComboBox j2 = new JComboBox(PrioNames);
        j2.setSelectedIndex(this.getPriority(1));

        JLabel prio3 = new JLabel (Resources.get(DIALOG_PRIORITY3_LABEL,"Priority 3"));
        JComboBox j3 = new JComboBox(PrioNames);
        j3.setSelectedIndex(this.getPriority(2));

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag_prio.setConstraints(prio1,c);
        prioPanel.add(prio1);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag_prio.setConstraints(j1, c);
        prioPanel.add(j1);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag_prio.setConstraints(prio2,c);
        prioPanel.add(prio2);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag_prio.setConstraints(j2, c);
        prioPanel.add(j2);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        gridbag_prio.setConstraints(prio3,c);
        prioPanel.add(prio3);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag_prio.setConstraints(j3, c);
        prioPanel.add(j3);

        Container p = dialog.getMainPanel();
        p.add(mainPanel);
        p.add(prioPanel);

        // --- The "apply" action ---
        dialog.addApplyListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Each NaN field stops the apply at that point. Settings before it are already
                    // applied, and the later ones and the priorities are left unchanged.
                    LxTierLayout.this.setUseObjectsSizes(jUseSizeObject.isSelected());
                    LxTierLayout.this.setBeautifySpacing(jBeautify.isSelected());
                    LxTierLayout.this.setFitToBounds(jFit.isSelected());
                    double d;
                    d = jinternode.getValue();
                    if (Double.isNaN(d))
                        return;
                    LxTierLayout.this.setInterNodeGap(d);
                    d = jintertier.getValue();
                    if (Double.isNaN(d))
                        return;
                    LxTierLayout.this.setInterTierGap(d);
                    d = jintraspacing.getValue();
                    if (Double.isNaN(d))
                        return;
                    LxTierLayout.this.setIntraLinkSpacing(d);
                    d = jskiplinkspacing.getValue();
                    if (Double.isNaN(d))
                        return;
                    LxTierLayout.this.setSkipLinkSpacing(d);
                    d = jiter.getValue();
                    if (Double.isNaN(d))
                        return;
                    LxTierLayout.this.setIterationCount((int)d);
                    jiter.setText(""+((double)(int)d));

                    // The priority combos are set in level order and then read back, because
                    // setPriority may refuse or clear a level. The dialog then shows what was
                    // really stored.
                    LxTierLayout.this.setPriority(0, j1.getSelectedIndex());
                    LxTierLayout.this.setPriority(1, j2.getSelectedIndex());
                    LxTierLayout.this.setPriority(2, j3.getSelectedIndex());
                    j1.setSelectedIndex(LxTierLayout.this.getPriority(0));
                    j2.setSelectedIndex(LxTierLayout.this.getPriority(1));
                    j3.setSelectedIndex(LxTierLayout.this.getPriority(2));

                    LxTierLayout.this.setOrientation (jOrientation.getSelectedIndex());

                }
            });

        dialog.pack();

        this._dialog = dialog;
        return dialog;
    }


    // ------------------------- Read/Save Part --------------------------------

    // Read
    public void readFromJLX(InputStream f, String root) throws IOException {
        // The read order must match saveAsJLX field for field. Priorities, weights and link styles
        // are not saved.
        super.readFromJLX(f, root);
        this._orientation = LxSaveUtils.readInt(f);
        this._interTierGap = LxSaveUtils.readDouble(f);
        this._interNodeGap = LxSaveUtils.readDouble(f);
        this._niters = LxSaveUtils.readInt(f);
        this._useObjectsSizes = LxSaveUtils.readBoolean(f);
        this._beautifySpacing = LxSaveUtils.readBoolean(f);
        this._skipLinkSpacing = LxSaveUtils.readDouble(f);
        this._intraLinkSpacing = LxSaveUtils.readDouble(f);
        this._fitToBounds = LxSaveUtils.readBoolean(f);

        LxSaveUtils.readEndOfPart(f);
    }



    // Save
    public void saveAsJLX(OutputStream f) throws IOException {
        super.saveAsJLX(f);
        LxSaveUtils.writeInt(f, this._orientation);
        LxSaveUtils.writeDouble(f, this._interTierGap);
        LxSaveUtils.writeDouble(f , this._interNodeGap);
        LxSaveUtils.writeInt(f , this._niters);
        LxSaveUtils.writeBoolean(f , this._useObjectsSizes);
        LxSaveUtils.writeBoolean(f , this._beautifySpacing);
        LxSaveUtils.writeDouble(f , this._skipLinkSpacing);
        LxSaveUtils.writeDouble(f , this._intraLinkSpacing);
        LxSaveUtils.writeBoolean(f , this._fitToBounds);

        LxSaveUtils.writeEndOfPart(f);
    }

    // -------- Tier class --------------------
    /**
     * A class to represent a tier of node
     */
    class Tier {
        private Vector _members = null;
        private double _maxHeight = 0;
        private double _maxWidth = 0;
        private LxTierLayout _layout = null;

        Tier(LxTierLayout layout) {
            _members = new Vector();
            _maxHeight = 0;
            _maxWidth = 0;
            this._layout = layout;
        }
        /**
         * Gets the maximum width of the nodes in this tier, along the tier (the node sizes are
         * already turned to the orientation)
         * @returns a double
         */
        double getMaxWidth() {
            return _maxWidth;
        }
        /**
         * Gets the maximum height of the nodes in this tier, across the tier
         * @returns a double
         */
        double getMaxHeight() {
            return _maxHeight;
        }
        /**
         * Gets the node at a given index
         * @param index the index of the node, from 0 to size()-1
         * @returns a LxTierNode
         */
        LxTierNode getNode(int index) {
            return (LxTierNode)_members.get(index);
        }
        /**
         * Adds a node in the current tier
         * @param node the node to add
         */
        void addNode(LxTierNode node) {
            _members.add(node);
            if (node.getComponentHeight() > _maxHeight) {
                _maxHeight = node.getComponentHeight();
            }
            if (node.getComponentWidth() > _maxWidth) {
                _maxWidth = node.getComponentWidth();
            }
        }
        /**
         * Removes a node from the current tier
         * @param node the node to remove
         */
        void removeNode(LxTierNode node) {
            _members.remove(node);
        }
        /**
         * Sets the node at a given index
         * @param index the index of the set node
         * @param node the new node (at the given index)
         */
        void setNode(int index, LxTierNode node) {
          _members.set(index, node);
        }
        /**
         * Gets the number of nodes in the tier
         * @returns an int
         */
        int size() {
            return _members.size();
        }
        /**
         * Inserts a node in the tier, at a given index
         * @param index the index at which to insert the node
         * @param node the node to insert
         */
        void insertNode(int index, LxTierNode node) {
            _members.insertElementAt(node, index);
        }

        /**
         * Sorts the nodes according to a given comparator
         * @param c the comparator used
         */
        void sort(Comparator c) {
          Collections.sort(_members, c);
    }
    }

    // ------------------ NODE LINKS CLASS ----------------------

    class NodeLink {
        private LxTierNode _start;
        private LxTierNode _end;
        private LxAbstractLink _link;

        private int _routeMeter = NOT_ROUTED;

        NodeLink(LxAbstractLink link, LxTierNode start, LxTierNode end) {
            _start = start;
            _end = end;
            _link = link;
        }

        LxAbstractLink getComponent() {
            return _link;
        }

        LxTierNode getStart() {
            return _start;
        }

        LxTierNode getEnd() {
            return _end;
        }

        int getMinIndex() {
            return Math.min(this.getStartIndex(), this.getEndIndex());
        }

        int getMaxIndex() {
            return Math.max(this.getStartIndex(), this.getEndIndex());
        }

        int getStartIndex() {
            return getStart().getIndex();
        }

        int getEndIndex() {
            return getEnd().getIndex();
        }

        /**
         * True when this link's index span lies within the other's, ends included. Identical spans
         * count as inside each other.
         */
        boolean isInside(NodeLink i) {
            boolean val = false;
            int m1 = getMinIndex();
            int m2 = getMaxIndex();
            int m3 = i.getMinIndex();
            int m4 = i.getMaxIndex();

            if ((m4 >= m2) && (m3 <= m1)) {
                val = true;
            }
            return val;
        }

        boolean hasSameNodes(NodeLink i) {
            boolean val = false;
            int m1 = getMinIndex();
            int m2 = getMaxIndex();
            int m3 = i.getMinIndex();
            int m4 = i.getMaxIndex();

            if ((m4 == m2) && (m3 == m1)) {
                val = true;
            }

            return val;
        }

        /**
         * To know if the NodeLink intersects another one <BR>
         *        <B>Caution:</B>
         *        isInside and hasSameNodes must be tested first!
         *@param  n1  the other link
         *@return     true if the links intersect
         */
        boolean intersects(NodeLink n1) {
            int m1 = getMinIndex();
            int m2 = getMaxIndex();
            int m3 = n1.getMinIndex();
            int m4 = n1.getMaxIndex();

            // This only tests for partial overlap, so containment and same-nodes must be ruled out
            // first, as the caller does.
            if ((m4 > m1) && (m4 < m2)) {
                return true;
            }

            if ((m3 > m1) && (m3 < m2)) {
                return true;
            }

            return false;
        }

        public String toString() {
            return "L:" + getStartIndex() + "->" + getEndIndex();
        }

        /**
         * Type comes from the tier distance: 0 is intra, 1 is adjacent, and 2 or more is skip.
         */
        int getType() {
            int val = Math.abs(getStart().getTier() - getEnd().getTier());

            if (val == 0) {
                return INTRA_TIER;
            }

            if (val == 1) {
                return ADJACENT_TIER;
            }

            return SKIP_TIER;
        }

        boolean isRouted() {
            return (_routeMeter != NOT_ROUTED);
        }

        void setRouteMeter(int m) {
            _routeMeter = m;

            if (isRouted()) {
                // Update the link path with the new meter
                if (getType() == INTRA_TIER) {
                    updatePathIntra();
                } else if (getType() == SKIP_TIER) {
                    updatePathSkip();
                } else if (getType() == ADJACENT_TIER) {
                    updatePathAdjacent();
                }
            }
        }

        int getRouteMeter() {
            return _routeMeter;
        }

        /**
         * Picks the side of the node bounds where the total distance of both ends to the edge is
         * smaller; "left" means the low-x edge is nearer. It needs _nodesBounds, which
         * updateNodeBounds sets in arrangeNodes. It would fail if that value were still null.
         */
        boolean isLeft() {
            boolean islefty;

            LxTierNode nodey1;
            LxTierNode nodey2;


            if (getStart().getTier() < getEnd().getTier()) {
                nodey1 = getStart();
                nodey2 = getEnd();
            } else {
                nodey1 = getEnd();
                nodey2 = getStart();
            }

            double dleft = (getWidth (_nodesBounds) + getX (_nodesBounds) -
                            nodey1.getComponentCenterX())
                + (getWidth (_nodesBounds) + getX (_nodesBounds) -
                   nodey2.getComponentCenterX());
            double dright = (nodey1.getComponentCenterX()
                             - getX (_nodesBounds))
                + (nodey2.getComponentCenterX() - getX (_nodesBounds));

            if (dright < dleft) {
                islefty = true;
            } else {
                islefty = false;
            }

            return islefty;
        }

        /**
         * Neighbouring nodes at meter 0 get a straight segment. Other intra links get a four-point
         * route offset from the centre line by half the tier height plus meter × intra spacing.
         * The route goes below the tier, or above it for the last tier ("highway").
         */
        void updatePathIntra() {
            boolean highway = false;
            if (getStart().getTier() == _tiers.length - 1) {
                highway = true;
            }

            // Update the link path with the current meter
            if (((Math.abs(getStartIndex() - getEndIndex()) == 1)
                 && (getRouteMeter() == 0))) {
                _link.removeAllPathPoints();
                _link.addPath (getStart().getComponentCenterX(),
                               getStart().getComponentCenterY());
                _link.addPath(getEnd().getComponentCenterX(),
                              getEnd().getComponentCenterY());
            } else {
                // The layout is x0,y0, x1,y1, x2,y2, x3,y3. Points 1 and 2 share the offset y, and
                // their x values are pulled in by spacey from each end.
                double[] paths = new double[8];

                paths[0] = getStart().getComponentCenterX();
                paths[1] = getStart().getComponentCenterY();

                paths[6] = getEnd().getComponentCenterX();
                paths[7] = getEnd().getComponentCenterY();

                double spacey = (_tiers[getStart().getTier()].getMaxHeight()
                            / 2)
                    + (getRouteMeter() * _intraLinkSpacing);

                if (highway == false) {
                    paths[3] = (paths[1] + spacey);
                } else {
                    paths[3] = (paths[1] - spacey);
                }

                paths[5] = paths[3];

                if (paths[6] > paths[0]) {
                    paths[2] = (paths[0] + spacey);
                    paths[4] = (paths[6] - spacey);
                } else {
                    paths[2] = (paths[0] - spacey);
                    paths[4] = (paths[6] + spacey);
                }

                if (getOrientation() == LxTierLayout.VERTICAL) {
                    for (int i = 0; i < 4; i++) {
                        double d = (paths[2*i + 1]);
                        paths[2*i + 1] = paths[2*i];
                        paths[2*i] = d;
                    }
                }

                _link.removeAllPathPoints();
                _link.setPath(paths);

            }
            if (getLinkStyle(LxTierLayout.INTRA_TIER) != null)
                _link.setStyle(_linkStyles[LxTierLayout.INTRA_TIER]);
        }

        void updatePathAdjacent() {
            if (getLinkStyle(LxTierLayout.ADJACENT_TIER) != null)
                _link.setStyle(_linkStyles[LxTierLayout.ADJACENT_TIER]);
        }

        /**
         * Builds a six-point route going out past the node bounds. The route goes from the
         * upper-tier node, past the min-Y edge, along the chosen side, past the max-Y edge and in
         * to the lower-tier node. The offset grows with the meter: meter 2 with spacing 4 gives 12
         * pixels outside the bounds.
         */
        void updatePathSkip() {
            double spacey = (getRouteMeter() + 1) * _skipLinkSpacing;
            double spacex = (getRouteMeter() + 1) * _skipLinkSpacing;

            double[] path2 = new double [12];
            double[] path = new double [12];

            if (getStart().getTier() < getEnd().getTier()) {
                path[0] = getStart().getComponentCenterX();
                path[1] = getStart().getComponentCenterY();

                path[10] = getEnd().getComponentCenterX();
                path[11] = getEnd().getComponentCenterY();
            } else {
                path[0] = getEnd().getComponentCenterX();
                path[1] = getEnd().getComponentCenterY();

                path[10] = getStart().getComponentCenterX();
                path[11] = getStart().getComponentCenterY();
            }

            path[2] = path[0];
            path[3] = getY (_nodesBounds) - spacey;
            if (isLeft()) {
                path[4] = (getX (_nodesBounds)) - spacex;
            } else {
                path[4] = getX(_nodesBounds)
                    + getWidth(_nodesBounds) + spacex;
            }
            path[7] = getY(_nodesBounds) + getHeight(_nodesBounds) +
                spacey;

            path[5] = path[3];
            path[6] = path[4];
            path[8] = path[10];
            path[9] = path[7];


            _link.removeAllPathPoints();

            // In VERTICAL orientation the layout works in swapped axes, so every (x,y) pair is
            // swapped back into screen coordinates here.
            if (getOrientation() == LxTierLayout.VERTICAL) {
                for (int i = 0; i < 6; i++) {
                    double d = (path[2*i + 1]);
                    path[2*i + 1] = path[2*i];
                    path[2*i] = d;
                }
            }

            // The path was built from the lower tier number. It is reversed when the link starts
            // in the higher tier so it still runs from handle 1 to handle 2.
            if (getStart().getTier() > getEnd().getTier()) {

                // Reverse the path so that it goes from start to end
                path2[0] = path[10];
                path2[1] = path[11];

                path2[2] = path[8];
                path2[3] = path[9];

                path2[4] = path[6];
                path2[5] = path[7];

                path2[6] = path[4];
                path2[7] = path[5];

                path2[8] = path[2];
                path2[9] = path[3];

                path2[10] = path[0];
                path2[11] = path[1];

                _link.setPath (path2);
            } else {
                _link.setPath(path);
            }

            if (getLinkStyle(LxTierLayout.SKIP_TIER) != null)
                _link.setStyle(_linkStyles[LxTierLayout.SKIP_TIER]);
        }
    }

}
