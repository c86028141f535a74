/*
 * Routes graph links as orthogonal polylines clear of node outlines and earlier paths, then writes
 * each path onto its link with setPath. setNodes and then setLinks supply the input; run reloads
 * Settings, builds internal Node and Handle objects and routes each start handle node by node. For
 * each link a template path is tested against the shared _obstacles list, and blocked edges are
 * dodged by reflection, side toggling, cutting through or following obstacle outlines. Poor
 * results are rerouted by routeLessStringent, counting ever fewer obstacles. The mutually
 * recursive methods share all state through instance fields, so one instance routes one link at a
 * time.
 */
package com.gardaria.jloox.layout.routingalgo;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.layout.LxRoutingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

/**
 * Every public tuning field is copied again from Settings by resetStartConditions at the start of
 * each run, so values written to these fields directly are lost on the next run and only Settings
 * values reach it. _maxBundleSize is static and therefore shared by all instances.
 */
public class LinkOptimizer
{
    /**
     * Thrown by setLinks when one end of a link sits on a component that is not among the nodes
     * passed to setNodes; it carries no message or data.
     */
    private static class LinkWithoutNodeException extends Exception
    {
        public LinkWithoutNodeException() {}
    }

    /**
     * The routing layout that the link optimizer is using.
     */
    private LxRoutingLayout _routingLayout = null;

    /**
     * The spacing between the links.
     */
    private int _linkSpacing = Settings.LINK_SPACING;

    /**
     * The distance between a link and a node.
     */
    public int _distanceToNode = Settings.DISTANCE_TO_NODE;

    /**
     * The size of the close range.
     */
    public int _closeRange = Settings.CLOSE_RANGE;

    /**
     * Controls the handling of all links located inside of the close range.
     */
    public boolean _closeRangeHandling = Settings.CLOSE_RANGE_HANDLING;

    /**
     * The minimal distance kept between a route and an obstacle.
     */
    private double _minRoutingDistance = _maxBundleSize * _linkSpacing + 2 * _linkSpacing;

    /**
     * When set, the middle segment of an orthogonal path is always centered.
     */
    private boolean _centeredOrthogonalOnly = Settings.CENTERED_ORTHOGONAL_ONLY;

    /**
     * When set, obstacles are only passed on the right side.
     */
    private boolean _rightRoutingOnly = Settings.RIGHT_ROUTING_ONLY;

    /**
     * The side on which the current obstacle is passed.
     */
    private boolean _leftRouting = !Settings.RIGHT_ROUTING_ONLY;

    /**
     * The maximal number of links between the same pair of nodes.
     */
    private static int _maxBundleSize = Settings.MAX_BUNDLE_SIZE;

    /**
     * The maximal number of routing recursions for one link.
     */
    private int _maxRoutingRecursion = Settings.MAX_ROUTING_RECURSION;

    /**
     * If the real path is more than _maxPathRatio-times longer than the
     * orthogonal one, the link is routed less stringently.
     */
    private int _maxPathRatio = Settings.MAX_PATH_RATIO;

    /**
     * The maximal number of edges that may be created before the associated
     * link is routed less stringently.
     */
    private int _maxEdgeNumber = Settings.MAX_EDGE_NUMBER;

    /**
     * Controls direction judgement by the target location.
     */
    private boolean _judgeByTargetLocation = Settings.JUDGE_BY_TARGET_LOCATION;

    /**
     * Controls direction judgement by obstacle length.
     */
    private boolean _judgeByObstacleLength = Settings.JUDGE_BY_OBSTACLE_LENGTH;

    /**
     * Controls direction judgement by obstacle - target distance.
     */
    private boolean _judgeByDistanceToTarget = Settings.JUDGE_BY_DISTANCE_TO_TARGET;

    /**
     * When set, the next start sector is determined from the target position.
     */
    private boolean _globalTargetDetection = Settings.GLOBAL_TARGET_DETECTION;

    /**
     * Set once the direction judgement has been run for the current link.
     */
    private boolean _directionJudgement = false;

    /**
     * True when the current edge is cutting through an obstacle.
     */
    private boolean _cut = false;

    /**
     * Counts the routing recursions of the current link.
     */
    private int _recursionControl = 0;

    /**
     * Signals that the routing side was toggled.
     */
    private boolean _wasToggled = false;

    /**
     * The ID of the current start Node.
     */
    private int _startNodeID = -1;

    /**
     * The ID of the current target Node.
     */
    private int _targetNodeID = -1;

    /**
     * The position of the current start Handle.
     */
    private double[] _currStart = null;

    /**
     * The position of the current target Handle.
     */
    private double[] _currTarget = null;

    /**
     * The initial start sector of the current link.
     */
    private int _absoluteStartSector = -1;

    /**
     * The initial target sector of the current link.
     */
    private int _absoluteTargetSector = -1;

    /**
     * The sector the current link is routed from [1..4].
     */
    private int _currStartSector = -1;

    /**
     * The sector the current link is routed to [1..4].
     */
    private int _currTargetSector = -1;

    /**
     * The ID of the current link.
     */
    private int _currLinkID = -1;

    /**
     * All nodes the links to be routed start and end at.
     */
    private LxComponent[] _nodesToRoute = null;

    /**
     * All links to be routed.
     */
    private LxAbstractLink _linksToRoute[] = null;

    /**
     * The bounds of all Nodes [west, north, east, south].
     */
    private double[] _overallNodeBounds = null;

    /**
     * Directions used while following an obstacle
     * (1 = north, 2 = east, 3 = south, 4 = west).
     */
    private Stack _direction = new Stack();

    /**
     * The obstacle edge that was followed last.
     */
    private double[] _lastObstacleEdge = null;

    /**
     * On what side of the _lastObstacleEdge the last hit was.
     */
    private boolean _lastHit = true;

    /**
     * Set when the current link has to be routed less stringently.
     */
    private boolean _againLessStringent = false;

    /**
     * This boolean decides if all existing edges (link and node edges) are ignored.
     */
    public boolean _ignoreAllObstacles = Settings.IGNORE_ALL_OBSTACLES;

    /**
     * This boolean decides if the link edges should be ignored.
     */
    public boolean _ignoreLinkObstacles = Settings.IGNORE_LINK_OBSTACLES;

    /**
     * This boolean decides if the node edges should be ignored.
     */
    public boolean _ignoreNodeObstacles = Settings.IGNORE_NODE_OBSTACLES;

    /**
     * This boolean decides if a hit on another link of the same bundle should be ignored.
     */
    public boolean _ignoreBundleHit = Settings.IGNORE_BUNDLE_HIT;

    /**
     * This boolean decides if a hit on the edges of the same link should be ignored.
     */
    public boolean _ignoreSelfHit = Settings.IGNORE_SELF_HIT;

    /**
     * The hits collected while routing the current edge.
     */
    private ArrayList _hitList = new ArrayList();

    /**
     * Arraylist for holding all obstacle edges.
     */
    private ArrayList _obstacles = new ArrayList();

    /**
     * Arraylist for holding all edges of the current path.
     */
    private ArrayList _validatedEdges = new ArrayList();

    /**
     * Controls if corners of the path are removed.
     */
    private boolean _simplify = Settings.SIMPLIFY;

    /**
     * How many times simplification may be performed.
     */
    private final int MAX_SIMLIFICATION_RECURSIONS = 100;

    /**
     * Counts the number of times simplification has been performed.
     */
    private int _simlificationRecursionCounter = 0;

    /**
     * Signals that at least one edge has been reflected.
     */
    private boolean _diagonalReflected = false;

    /**
     * Set back to zero together with the four side offsets when a run starts.
     */
    private double _toNodeOffset = 0;

    /**
     * Offset of the next line leaving on the east side of a node.
     */
    private double _eastOffset = 0;

    /**
     * Offset of the next line leaving on the south side of a node.
     */
    private double _southOffset = 0;

    /**
     * Offset of the next line leaving on the west side of a node.
     */
    private double _westOffset = 0;

    /**
     * Offset of the next line leaving on the north side of a node.
     */
    private double _northOffset = 0;

    /**
     * Relative position of the middle segment of an orthogonal path.
     */
    private double _orthoCenter = 0.5;

    /**
     * The graph of the nodes to route.
     */
    private LxAbstractGraph _lxGraph = null;

    /**
     * The internal nodes used by the algorithm.
     */
    Node[] _nodes = null;

    /**
     * Maps a LxComponent to its internal Node.
     */
    private Hashtable _componentToNode = new Hashtable();

    /**
     * Maps an internal Node to its LxComponent.
     */
    private Hashtable _nodeToComponent = new Hashtable();

    /**
     * Maps a start Handle's ID to its link.
     */
    private Hashtable _handleIDToLxLink = new Hashtable();

    /**
     * Replaced by a fresh six-element array of zeros whenever a link, a retry or a run starts.
     */
    private double[] _lastTargeting = new double[6];

    /**
     * Creates a link optimizer for the given routing layout.
     * @param layout the routing layout using this optimizer.
     */
    public LinkOptimizer(LxRoutingLayout layout)
    {
        // The layout is used again only in routeLinks, which reports an automatically computed
        // bundle size back to it through setMaxBundleSize.
        _routingLayout = layout;
    }

    /**
     * Sets all nodes to be routed.
     * @param components all nodes to be routed.
     */
    public int setNodes(LxComponent components[])
    {
        // Cleared first so that a rejected array leaves no nodes set, which makes collectInfo
        // refuse to run. Returns 0 on success and 1 when the array is empty or holds a link.
        _nodesToRoute = null;
        if (components.length > 0)
        {
            for (int i = 0; i < components.length; i++)
            {
                // Links are LxComponents as well; any element that is an LxAbstractLink rejects
                // the whole array, so the array is accepted only if none of its elements is a
                // link.
                if ((components[i] instanceof LxAbstractLink) != true)
                {
                    continue;
                }
                else
                {
                    // The first link found rejects the array at once; elements after it are not
                    // checked.
                    return 1;
                }
            }
        }
        else
        {
            // An empty array is rejected as well, since the graph below is read from the first
            // element.
            return 1;
        }

        // The caller's array object itself is kept, not a copy, so later changes the caller makes
        // to it are seen by setLinks and run.
        _nodesToRoute = components;
        // averageLinkLength asks this graph, taken from the first node, for the links of every
        // node.
        _lxGraph = _nodesToRoute[0].getGraph();

        // Success: nodes and graph are set.
        return 0;
    }

    /**
     * Sets all links to be routed.
     * @param links the links to be routed.
     * @exception LinkWithoutNodeException when a link handle does not belong to one of the nodes.
     */
    public int setLinks(LxAbstractLink[] links) throws LinkWithoutNodeException
    {
        // Cleared first, so a call that throws or returns 1 leaves no links set and collectInfo
        // then refuses to run.
        _linksToRoute = null;

        // setNodes must have stored a node array first: with _nodesToRoute still null this read
        // throws NullPointerException. If either array is empty, 1 is returned below.
        if ((_nodesToRoute.length > 0) && (links.length > 0))
        {
            boolean startNodeFound = false;
            boolean endNodeFound = false;
            int linkIndex;

            // Each link is checked against every node, so the work grows with the number of links
            // times the number of nodes.
            for (linkIndex = 0; linkIndex < links.length; linkIndex++)
            {
                startNodeFound = false;
                endNodeFound = false;

                LxAbstractLink currLink = links[linkIndex];
                // Handle 1 is treated as the link's start and handle 2 as its end, the same roles
                // collectInfo and drawLinks give them.
                LxComponent startComponent = currLink.getHandle1().getComponent();
                LxComponent endComponent = currLink.getHandle2().getComponent();

                // Components are compared by identity (==), not with equals, so both ends must be
                // the very objects passed to setNodes. For a self-loop both flags are set by the
                // same node.
                for (int nodeIndex = 0; nodeIndex < _nodesToRoute.length; nodeIndex++)
                {
                    if (_nodesToRoute[nodeIndex] == startComponent)
                    {
                        startNodeFound = true;
                    }
                    if (_nodesToRoute[nodeIndex] == endComponent)
                    {
                        endNodeFound = true;
                    }
                }

                // Both ends must be found; a single link without its nodes throws, and then no
                // link of the array is kept.
                if ((startNodeFound == false) || (endNodeFound == false))
                {
                    throw new LinkWithoutNodeException();
                }
            }

            // Stored only after every link passed; as in setNodes, the array object itself is
            // kept.
            _linksToRoute = links;
            return 0;
        }

        // Reached when there are no nodes or no links.
        return 1;
    }

    /**
     * Returns the sector of the point target seen from the point start.
     */
    public static int findTargetSector(double[] start, double[] target)
    {
        // Switch to a y axis pointing upwards.
        double xMain = target[0];
        // yMain starts as the negated target y and the start y is added below, giving start.y -
        // target.y; since screen y grows downward, this is positive when the target lies above the
        // start.
        double yMain = -target[1];
        double xOther = start[0];
        double yOther = start[1];

        // The eight sectors run clockwise: 5 north-northwest, 6 north-northeast, 7 east-northeast,
        // 8 east-southeast, 9 south-southeast, 10 south-southwest, 11 west-southwest, 12
        // west-northwest. Example: start (0,0), target (10,-3) gives xMain 10 and yMain 3, so the
        // first branch returns 7 because 3 < 10.
        xMain = xMain - xOther;
        yMain = yMain + yOther;

        // Eightfold sector division.
        if ((xMain > 0) && (yMain >= 0))
        {
            // East and North.
            if (yMain >= xMain)
            {
                // On the exact diagonal (yMain == xMain) the northern sector wins; target (5,-5)
                // seen from (0,0) gives 6. A target straight to the right (yMain 0) returns 7.
                return 6;
            }
            else
            {
                return 7;
            }
        }
        else if ((xMain >= 0) && (yMain < 0))
        {
            // East and South.
            if ((-yMain) <= xMain)
            {
                // Equal magnitudes go to 8 here; a target straight below (xMain 0, yMain negative)
                // lands in this branch and returns 9.
                return 8;
            }
            else
            {
                return 9;
            }
        }
        else if ((xMain <= 0) && (yMain > 0))
        {
            // West and North.
            if (yMain <= (-xMain))
            {
                // A target straight above (xMain 0, yMain positive) reaches this branch and
                // returns 5; equal magnitudes return 12.
                return 12;
            }
            else
            {
                return 5;
            }
        }
        else if ((xMain < 0) && (yMain <= 0))
        {
            // West and South.
            if ((-yMain) >= (-xMain))
            {
                // A target straight to the left (yMain 0, xMain negative) reaches this branch and
                // returns 11.
                return 10;
            }
            else
            {
                return 11;
            }
        }

        // Only reached when start and target coincide, since the four branches cover every other
        // pair of differences; findTargetDirection turns this 0 into direction 0.
        return 0;
    }

    /**
     * Computes the straight-line distance as the larger difference times sqrt(1 + (smaller /
     * larger)²), which equals sqrt(dx² + dy²) without squaring the larger difference. Example:
     * (0,0) to (3,4) gives 4 · sqrt(1 + 0.5625) = 4 · 1.25 = 5.
     */
    public static double distanceP1P2(double Xp1, double Yp1, double Xp2, double Yp2)
    {
        double Xdiff = Math.abs(Xp2 - Xp1);
        double Ydiff = Math.abs(Yp2 - Yp1);

        double distance = 0;

        if (Xdiff > Ydiff)
        {
            distance = Xdiff * Math.sqrt(1 + ((Ydiff / Xdiff) * (Ydiff / Xdiff)));
        }
        else if (Ydiff > Xdiff)
        {
            distance = Ydiff * Math.sqrt(1 + ((Xdiff / Ydiff) * (Xdiff / Ydiff)));
        }
        else
        {
            // Equal differences end here, including two identical points: the result is dx · √2,
            // which is 0 for identical points, so the ratio above is never formed with a zero
            // divisor.
            distance = Xdiff * Math.sqrt(2);
        }

        return distance;
    }

    /**
     * Sets the routed paths on the JLoox links.
     */
    private void drawLinks()
    {
        // Walks each node's routed Link list; tickThroughSector stores a link only on the list of
        // its start node, and only links whose start handle is a start handle are written, so each
        // link gets one path.
        for (int i = 0; i < _nodes.length; i++)
        {
            Link currLink;

            ArrayList allLinks = _nodes[i]._links;
            Iterator al = allLinks.iterator();

            while (al.hasNext())
            {
                currLink = (Link)al.next();

                if (currLink._startHandle._isStartHandle)
                {
                    // The LxAbstractLink is looked up by the start handle's ID, which collectInfo
                    // put into _handleIDToLxLink.
                    LxAbstractLink lxLink = (LxAbstractLink)_handleIDToLxLink.get(new Integer(currLink._startHandle._handleID));

                    LxComponent startNode = lxLink.getHandle1().getComponent();
                    LxHandle startLxHandle = lxLink.getHandle1();
                    // The handle point is the node's center plus getCenterX and getCenterY scaled
                    // by the node's width and height, so those values act as offsets in units of
                    // the node size. Example: node x 100, width 40, handle center x 0.5 gives 100
                    // + 20 + 20 = 140, the node's right border.
                    double startHandleX = startNode.getX() + (startNode.getWidth() / 2.0) + (startNode.getWidth() * startLxHandle.getCenterX());
                    double startHandleY = startNode.getY() + (startNode.getHeight() / 2.0) + (startNode.getHeight() * startLxHandle.getCenterY());

                    LxComponent endNode = lxLink.getHandle2().getComponent();
                    LxHandle endLxHandle = lxLink.getHandle2();
                    double endHandleX = endNode.getX() + (endNode.getWidth() / 2.0) + (endNode.getWidth() * endLxHandle.getCenterX());
                    double endHandleY = endNode.getY() + (endNode.getHeight() / 2.0) + (endNode.getHeight() * endLxHandle.getCenterY());

                    ArrayList linkPath = currLink._edges;
                    Iterator lp = linkPath.iterator();

                    Edge currEdge = null;

                    int path_counter = 0;
                    // The path holds the start handle point, the start point of every edge, the
                    // end point of the last edge and the end handle point: 2 + 2n + 2 + 2 = 2n + 6
                    // values for n edges, which is exactly what 4 + 2n + 2 allocates.
                    double[] path = new double[4 + 2 * linkPath.size() + 2];
                    path[path_counter++] = startHandleX;
                    path[path_counter++] = startHandleY;

                    // Save the start points of all edges.
                    while (lp.hasNext())
                    {
                        // Only start points are copied, so the polyline follows the edges exactly
                        // only where each edge starts where the previous one ended.
                        currEdge = (Edge)lp.next();
                        path[path_counter++] = currEdge._startAndEnd[0];
                        path[path_counter++] = currEdge._startAndEnd[1];
                    }

                    // Save the end point of the last edge.
                    path[path_counter++] = currEdge._startAndEnd[2];
                    // currEdge is the last edge of the loop; a Link with an empty edge list would
                    // leave it null here, so every routed link needs at least one edge.
                    path[path_counter++] = currEdge._startAndEnd[3];

                    path[path_counter++] = endHandleX;
                    path[path_counter++] = endHandleY;

                    // setPath receives the x,y pairs in path order, from the start handle to the
                    // end handle.
                    lxLink.setPath(path);
                }
            }
        }
    }

    /**
     * Saves the segments around all nodes as obstacles
     * (edge types 0 to 3 are the north, east, south and west sides).
     */
    private void setNodeObstacles()
    {
        // West and north start from the first node's north-west corner so min finds the true
        // extremes; east and south start at 0, so they never end below 0.
        double xWest = _nodes[0]._nodeBounds[0];
        double yNorth = _nodes[0]._nodeBounds[1];
        double xEast = 0;
        double ySouth = 0;

        for (int i = 0; i < _nodes.length; i++)
        {
            // Edges defining the size of the whole Nodes-Set.
            xWest = Math.min(xWest, _nodes[i]._nodeBounds[0]);
            yNorth = Math.min(yNorth, _nodes[i]._nodeBounds[1]);
            // Index 4 and 5 of _nodeBounds are the south-east corner; the array runs NW (0,1), NE
            // (2,3), SE (4,5), SW (6,7), the order collectInfo fills in.
            xEast = Math.max(xEast, _nodes[i]._nodeBounds[4]);
            ySouth = Math.max(ySouth, _nodes[i]._nodeBounds[5]);

            // For the current node, make four surrounding obstacle edges.
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[0] - _distanceToNode,
                                    _nodes[i]._nodeBounds[1] - _distanceToNode,
                                    _nodes[i]._nodeBounds[2] + _distanceToNode,
                                    _nodes[i]._nodeBounds[3] - _distanceToNode,
                                    0,
                                    _nodes[i]._nodeID,
                                    _nodes[i]._nodeID,
                                    -1,
                                    true));
            // Every side is pushed outward by _distanceToNode, and the sides run NW→NE, NE→SE,
            // SE→SW, SW→NW, so each side starts where the previous one ends; findOtherEndPoint
            // steps from side to side through these shared corners. Example: bounds x 10..30, y
            // 20..40 with distance 5 give the north side (5,15)-(35,15) and this east side
            // (35,15)-(35,45).
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[2] + _distanceToNode,
                                    _nodes[i]._nodeBounds[3] - _distanceToNode,
                                    _nodes[i]._nodeBounds[4] + _distanceToNode,
                                    _nodes[i]._nodeBounds[5] + _distanceToNode,
                                    1,
                                    _nodes[i]._nodeID,
                                    _nodes[i]._nodeID,
                                    -1,
                                    true));
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[4] + _distanceToNode,
                                    _nodes[i]._nodeBounds[5] + _distanceToNode,
                                    _nodes[i]._nodeBounds[6] - _distanceToNode,
                                    _nodes[i]._nodeBounds[7] + _distanceToNode,
                                    2,
                                    _nodes[i]._nodeID,
                                    _nodes[i]._nodeID,
                                    -1,
                                    true));
            // All four sides carry the node's ID as start and target node and link ID -1;
            // findCrossPoint compares the start node ID to let a link cross its own start and
            // target outlines.
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[6] - _distanceToNode,
                                    _nodes[i]._nodeBounds[7] + _distanceToNode,
                                    _nodes[i]._nodeBounds[0] - _distanceToNode,
                                    _nodes[i]._nodeBounds[1] - _distanceToNode,
                                    3,
                                    _nodes[i]._nodeID,
                                    _nodes[i]._nodeID,
                                    -1,
                                    true));
        }

        _overallNodeBounds = new double[] {xWest, yNorth, xEast, ySouth};
    }

    /**
     * Routes all links starting at the nodes to be routed.
     */
    private void routeLinks()
    {
        // Calculated or user-set maximum bundle size.
        if (Settings.MAX_BUNDLE_SIZE == -1)
        {
            // -1 in Settings means automatic sizing: the largest bundle is computed, written into
            // Settings only while the layout is told through setMaxBundleSize, and -1 is restored
            // so the next run computes it again.
            Settings.MAX_BUNDLE_SIZE = _maxBundleSize = calculateMaxBundleSize();
            _routingLayout.setMaxBundleSize(_maxBundleSize);
            Settings.MAX_BUNDLE_SIZE = -1;

            // _minRoutingDistance depends on the bundle size and is recomputed here: with 3 links
            // per bundle and spacing 10 it is 3 · 10 + 2 · 10 = 50. With a fixed bundle size it
            // keeps the value computed when the optimizer was created.
            _minRoutingDistance = _maxBundleSize * _linkSpacing + 2 * _linkSpacing;
        }

        // Node outlines go into _obstacles before any link is routed, and every accepted path edge
        // is appended to the same list, so each link avoids the nodes and the links routed before
        // it.
        setNodeObstacles();

        // Nodes are processed in _nodes order, which is the order of the array given to setNodes,
        // so the links of earlier nodes become obstacles for later ones.
        for (int i = 0; i < _nodes.length; i++)
        {
            _diagonalReflected = false;

            // routeMovedOnly sets this to false for nodes that did not move; their handles are not
            // routed here.
            if (_nodes[i]._shouldBeRouted == false)
            {
                continue;
            }

            // 1st: leaving in the north.
            for (int sector = 0; sector < _nodes[i]._northSector.length; sector++)
            {
                // Only start handles are routed; a link's end handle is reached as the target of
                // its start handle, so each link is routed once, from its start node.
                Handle currHandle = (Handle)_nodes[i]._northSector[sector];
                if (currHandle._isStartHandle && currHandle._shouldBeRouted)
                {
                    // The side offset grows by one link spacing before each link, so with spacing
                    // 10 the first, second and third north links get offsets 10, 20 and 30;
                    // findOrthogonalPathToTarget adds these to stagger parallel segments of links
                    // leaving the same side.
                    _northOffset = _northOffset + _linkSpacing;
                    // _northSiteCount is passed as entranceNum and reaches
                    // findOrthogonalPathToTarget as interPNo, where it widens U-shaped paths
                    // between two handles on the same side by one spacing per unit.
                    tickThroughSector(_nodes[i], currHandle, _nodes[i]._northSiteCount);
                }
            }

            // 2nd: leaving in the east.
            for (int sector = 0; sector < _nodes[i]._eastSector.length; sector++)
            {
                Handle currHandle = (Handle)_nodes[i]._eastSector[sector];
                if (currHandle._isStartHandle && currHandle._shouldBeRouted)
                {
                    _eastOffset = _eastOffset + _linkSpacing;
                    tickThroughSector(_nodes[i], currHandle, _nodes[i]._eastSiteCount);
                }
            }

            // 3rd: leaving in the south.
            for (int sector = 0; sector < _nodes[i]._southSector.length; sector++)
            {
                Handle currHandle = (Handle)_nodes[i]._southSector[sector];
                if (currHandle._isStartHandle && currHandle._shouldBeRouted)
                {
                    _southOffset = _southOffset + _linkSpacing;
                    tickThroughSector(_nodes[i], currHandle, _nodes[i]._southSiteCount);
                }
            }

            // 4th: leaving in the west.
            for (int sector = 0; sector < _nodes[i]._westSector.length; sector++)
            {
                Handle currHandle = (Handle)_nodes[i]._westSector[sector];
                if (currHandle._isStartHandle && currHandle._shouldBeRouted)
                {
                    _westOffset = _westOffset + _linkSpacing;
                    tickThroughSector(_nodes[i], currHandle, _nodes[i]._westSiteCount);
                }
            }

            // Reset all offsets for next node iteration.
            _eastOffset = 0;
            // Offsets restart for each node, so staggering only separates links that leave the
            // same side of the same node.
            _southOffset = 0;
            _westOffset = 0;
            _northOffset = 0;
        }
    }

    /**
     * Routes one link from currStartHandle to its partner handle, applies the fallbacks when the
     * first result is poor, and appends the finished Link with a copy of its edges to the start
     * node's list.
     */
    private void tickThroughSector(Node node, Handle currStartHandle, int entranceNum)
    {
        _diagonalReflected = false;

        // A node's _handles maps each of its handles to the partner handle at the other end of the
        // link; collectInfo fills these maps.
        Handle currStartTarget = (Handle)node._handles.get(currStartHandle);

        // New arrays hold the positions, so later changes to the handles' position arrays do not
        // move the current start or target.
        _currStart = new double[] {currStartHandle._handlePosition[0], currStartHandle._handlePosition[1]};
        _currTarget = new double[] {currStartTarget._handlePosition[0], currStartTarget._handlePosition[1]};
        _startNodeID = node._nodeID;
        // The partner's parent node ID is used as an index into _nodes; the other routing methods
        // index _nodes by node ID in the same way.
        _targetNodeID = _nodes[currStartTarget._parentNodeID]._nodeID;
        // The new Link's ID becomes _currLinkID and is stamped on every edge of this path, which
        // lets findCrossPoint recognise self hits.
        Link currLink = new Link(currStartHandle, currStartTarget, _startNodeID);

        _currLinkID = currLink._LinkID;

        // Reset all the preference fields.
        resetForNextLink();

        double startXpos = currStartHandle._handlePosition[0];
        double startYpos = currStartHandle._handlePosition[1];

        // The absolute sectors are kept for every retry, while the current sectors are changed by
        // reflections and by checkIfOutOfThePot.
        _absoluteStartSector = _currStartSector = currStartHandle._handleSector;
        _absoluteTargetSector = _currTargetSector = currStartTarget._handleSector;

        // The start point is passed both as the point the path starts from and as the reference
        // point for placing the middle segment.
        routeFromStartToTarget(startXpos, startYpos, startXpos, startYpos, entranceNum);

        int cutEdges = 0;

        // Counts path edges marked by toggle or setCuttingEdge as cutting through an obstacle.
        for (int edgeSlot = 0; edgeSlot < _validatedEdges.size(); edgeSlot++)
        {
            if (((Edge)_validatedEdges.get(edgeSlot))._cutsThrough)
            {
                cutEdges++;
            }
        }

        // Too many edges triggers one less-stringent round; the first such round for a link starts
        // with the direction judgement.
        if ((_validatedEdges.size() >= _maxEdgeNumber))
        {
            routeLessStringent();
        }

        // More than two cutting edges: the path is thrown away and routed again from the original
        // sectors with link edges ignored. The flag stays set for the rest of this link, and the
        // side count is replaced by 1.
        if (cutEdges > 2)
        {
            // Too many cuts, so route again ignoring the link obstacles.
            resetForSettingsTwiddling();
            _ignoreLinkObstacles = true;
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;
            routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], 1);
        }

        // Route less stringently while the path is too long or routing failed.
        while ((acceptRatioDPathToEPath() == false) || (_againLessStringent))
        {
            // Each call relaxes the routing by one more step and rebuilds the path from scratch;
            // the loop ends once the path is short enough relative to the template and no failure
            // is flagged.
            routeLessStringent();
        }

        // A copy of the path list is stored because _validatedEdges is cleared for the next link;
        // the edges themselves stay in _obstacles and block later links.
        currLink._edges = new ArrayList(_validatedEdges);
        node._links.add(currLink);
    }

    /**
     * Checks the ratio of the routed path length to the length of the
     * orthogonal path. Returns false when the path is more than
     * _maxPathRatio-times too long.
     */
    private boolean acceptRatioDPathToEPath()
    {
        // The reference length is that of the template path from the current start with the
        // absolute sectors, built with the current _orthoCenter and side offsets.
        Edge[] perfectPath = findOrthogonalPathToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], _currTarget[0], _currTarget[1], _absoluteStartSector, _absoluteTargetSector, 1);
        double perfectPathLength = 0;
        for (int edgeIndex = 0; edgeIndex < perfectPath.length; edgeIndex++)
        {
            double edge_X1 = perfectPath[edgeIndex]._startAndEnd[0];
            double edge_Y1 = perfectPath[edgeIndex]._startAndEnd[1];
            double edge_X2 = perfectPath[edgeIndex]._startAndEnd[2];
            double edge_Y2 = perfectPath[edgeIndex]._startAndEnd[3];
            // Each edge adds |dx| + |dy|, which is its length when it is axis-parallel.
            perfectPathLength += (edge_X1 <= edge_X2) ? (edge_X2 - edge_X1) : (edge_X1 - edge_X2);
            perfectPathLength += (edge_Y1 <= edge_Y2) ? (edge_Y2 - edge_Y1) : (edge_Y1 - edge_Y2);
        }

        double pathLength = 0;
        for (int edgeSlot = 0; edgeSlot < _validatedEdges.size(); edgeSlot++)
        {
            Edge currEdge = (Edge)_validatedEdges.get(edgeSlot);
            double edge_X1 = currEdge._startAndEnd[0];
            double edge_Y1 = currEdge._startAndEnd[1];
            double edge_X2 = currEdge._startAndEnd[2];
            double edge_Y2 = currEdge._startAndEnd[3];
            pathLength += (edge_X1 <= edge_X2) ? (edge_X2 - edge_X1) : (edge_X1 - edge_X2);
            pathLength += (edge_Y1 <= edge_Y2) ? (edge_Y2 - edge_Y1) : (edge_Y1 - edge_Y2);
        }

        // Example: template length 100, path length 350 and ratio 3 give 3.5 > 3, so false. A zero
        // template length makes the quotient infinite for a nonempty path, which is rejected, and
        // NaN for an empty one, which compares false and is accepted.
        if (_maxPathRatio < (pathLength / perfectPathLength))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Validates that the link is connected to both ends,
     * and that it is really orthogonal.
     */
    private boolean finalLinkCheck()
    {
        // A valid path needs at least two edges; its ends and joints are compared with exact
        // double equality, without tolerance.
        if (_validatedEdges.size() < 2)
        {
            return false;
        }

        // The link must start at the start handle.
        Edge firstEdge = (Edge)_validatedEdges.get(0);
        if (testCreatedOrthogonalEdge(firstEdge) == false)
        {
            return false;
        }

        if ((firstEdge._startAndEnd[0] != _currStart[0]) || (firstEdge._startAndEnd[1] != _currStart[1]))
        {
            return false;
        }

        // The link must end at the target handle.
        Edge lastEdge = (Edge)_validatedEdges.get(_validatedEdges.size() - 1);
        if (testCreatedOrthogonalEdge(lastEdge) == false)
        {
            return false;
        }

        if ((lastEdge._startAndEnd[2] != _currTarget[0]) || (lastEdge._startAndEnd[3] != _currTarget[1]))
        {
            return false;
        }

        // compValues holds the end point of the previous edge while the remaining edges are
        // checked for continuity.
        Edge currEdge = (Edge)_validatedEdges.get(0);
        double[] compValues = new double[] {currEdge._startAndEnd[2], currEdge._startAndEnd[3]};

        // Every edge must start where the previous one ended and be orthogonal.
        for (int edgeSlot = 1; edgeSlot < _validatedEdges.size(); edgeSlot++)
        {
            currEdge = (Edge)_validatedEdges.get(edgeSlot);
            if ((compValues[0] != currEdge._startAndEnd[0]) || (compValues[1] != currEdge._startAndEnd[1]))
            {
                return false;
            }

            compValues = new double[] {currEdge._startAndEnd[2], currEdge._startAndEnd[3]};

            if (testCreatedOrthogonalEdge(currEdge) == false)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Resets the algorithm for the next link.
     */
    private void resetForNextLink()
    {
        // Restores the per-link choices from Settings and clears per-link state;
        // _againLessStringent, the side offsets and _obstacles are not touched here.
        _leftRouting = !Settings.RIGHT_ROUTING_ONLY;
        _centeredOrthogonalOnly = Settings.CENTERED_ORTHOGONAL_ONLY;
        _rightRoutingOnly = Settings.RIGHT_ROUTING_ONLY;
        _ignoreAllObstacles = Settings.IGNORE_ALL_OBSTACLES;
        _ignoreLinkObstacles = Settings.IGNORE_LINK_OBSTACLES;
        _ignoreNodeObstacles = Settings.IGNORE_NODE_OBSTACLES;
        _ignoreBundleHit = Settings.IGNORE_BUNDLE_HIT;
        _ignoreSelfHit = Settings.IGNORE_SELF_HIT;
        _cut = false;
        _hitList.clear();
        _wasToggled = false;
        _diagonalReflected = false;
        _recursionControl = 0;

        // Clearing the list does not take its edges out of _obstacles, so the previous link's path
        // keeps blocking later links.
        _validatedEdges.clear();

        _lastTargeting = new double[6];

        _lastObstacleEdge = null;

        _lastHit = true;

        // The budget of simplification passes in thinkAboutIt is counted per link.
        _simlificationRecursionCounter = 0;

        // Lets routeLessStringent run the direction judgement once for this link.
        _directionJudgement = false;
    }

    /**
     * Counts the consecutive start handles of a sector leading to the same target node.
     */
    private int[] analyseSector(Node node, Handle[] sector)
    {
        // Walks the sector in order and counts runs of start handles whose partners sit on the
        // same node; handles that are not start handles are passed over without ending a run.
        // Example: start handles leading to nodes A, A, B, A give [2, 1, 1]; a sector without
        // start handles gives [0].
        Handle refHandle = null;
        ArrayList currSlotInfos = new ArrayList();
        int slot = 0;

        for (int entranceNum = 0; entranceNum < sector.length; entranceNum++)
        {
            Handle currHandle = sector[entranceNum];
            if (currHandle._isStartHandle)
            {
                Handle targetHandle = (Handle)node._handles.get(currHandle);
                if (refHandle == null)
                {
                    refHandle = targetHandle;
                    slot++;
                }
                else if (refHandle._parentNodeID == targetHandle._parentNodeID)
                {
                    slot++;
                }
                else
                {
                    currSlotInfos.add(new Integer(slot));
                    refHandle = targetHandle;
                    slot = 1;
                }
            }
        }

        currSlotInfos.add(new Integer(slot));

        int[] foundSlots = new int[currSlotInfos.size()];
        for (int i = 0; i < foundSlots.length; i++)
        {
            foundSlots[i] = ((Integer)currSlotInfos.get(i)).intValue();
        }

        return foundSlots;
    }

    /**
     * Routes the current path from the given position to the target and
     * calls the obstacle handling on collisions.
     */
    private void routeFromStartToTarget(double startXpos, double startYpos, double targetXpos, double targetYpos, int entranceNum)
    {
        // With Settings.LINEAR the whole link is one straight edge of type 4 from the current
        // start to the target and no obstacle is tested; the position parameters are not used in
        // that case.
        if ((Settings.LINEAR))
        {
            // Using a linear route.
            addValidatedEdge(new Edge(_currStart[0], _currStart[1], _currTarget[0], _currTarget[1], 4, _startNodeID, _targetNodeID, _currLinkID, false));
            return;
        }

        // Close range is measured between the centers of the two nodes, not between the handles.
        double[] start = (_nodes[_startNodeID])._position;
        double[] target = (_nodes[_targetNodeID])._position;
        double zw1 = distanceP1P2(start[0], start[1], target[0], target[1]);
        // Three cases take an unchecked template path: global orthogonal mode, ignoring all
        // obstacles, or nodes within close range while Settings.CLOSE_RANGE_HANDLING is off. This
        // reads the static setting, not the _closeRangeHandling field.
        if ((Settings.ORTHOGONAL) ||
            (_ignoreAllObstacles) ||
            ((zw1 <= _closeRange) && (!Settings.CLOSE_RANGE_HANDLING)))
        {
            // Plain centered orthogonal path without obstacle handling.
            _orthoCenter = 0.5;
            // This path always begins at _currStart with the current sectors; the position
            // parameters are not used here.
            Edge[] foundEdges = findOrthogonalPathToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], _currTarget[0], _currTarget[1], _currStartSector, _currTargetSector, entranceNum);
            for (int i = 0; i < foundEdges.length; i++)
            {
                addValidatedEdge(foundEdges[i]);
            }

            return;
        }

        // Counts every obstacle-aware pass for this link; routeDecision and checkIfOutOfThePot
        // give up with _againLessStringent once it exceeds _maxRoutingRecursion.
        // resetForSettingsTwiddling does not reset it, so all retries of a link share one budget.
        _recursionControl++;
        Edge[] foundEdges = null;
        if (_centeredOrthogonalOnly)
        {
            _orthoCenter = 0.5;
            // startX/Y is where the next edge begins, targetX/Y the reference point from which the
            // middle segment is placed, and _currTarget the real end.
            foundEdges = findOrthogonalPathToTarget(startXpos, startYpos, targetXpos, targetYpos, _currTarget[0], _currTarget[1], _currStartSector, _currTargetSector, entranceNum);
        }
        else
        {
            // Decide about the offset of the middle segment.
            foundEdges = optimizedOrthoPath(startXpos, startYpos, targetXpos, targetYpos, _currTarget[0], _currTarget[1], _currStartSector, _currTargetSector, entranceNum);
        }

        Hit hit = new Hit();
        for (int i = 0; i < foundEdges.length; i++)
        {
            // A degenerate or diagonal template edge ends this attempt and asks for a less
            // stringent retry.
            if ((testCreatedOrthogonalEdge(foundEdges[i])) == false)
            {
                _againLessStringent = true;
                return;
            }

            // The path so far is passed so that hits lying on its last three edges come back as
            // types 3 to 5.
            hit = findCrossPoint(foundEdges[i], _validatedEdges);
            if (hit._hitType == 2)
            {
                // No hit, take the edge.
                addValidatedEdge(foundEdges[i]);
            }
            else if ((hit = acceptObstacleDistances(foundEdges[i], hit)) != null)
            {
                // The obstacle has to be dodged.
                _diagonalReflected = true;
                // The hit list starts with this hit; routeDecision appends the hit of each
                // reflection, and routeOutOfThePot reads the first three entries.
                _hitList.add(hit);
                routeDecision(foundEdges[i], hit);
                // The rest of the template is dropped; routing resumes from wherever the dodge
                // leaves the path, through recursive calls back into this method.
                return;
            }
            else
            {
                // acceptObstacleDistances returned null, meaning the hit may be crossed; this
                // includes hits of types 3 to 5 on the path's own last edges. The edge is kept
                // although it crosses the obstacle.
                addValidatedEdge(foundEdges[i]);
            }
        }
    }

    /**
     * Decides if a hit obstacle has to be taken into account.
     * @return null when the hit can be ignored, else the hit to handle.
     */
    private Hit acceptObstacleDistances(Edge theEdge, Hit theHit)
    {
        // Without an edge there is nothing to dodge.
        if (theEdge == null)
        {
            return null;
        }

        // Only type 1 hits can force a dodge; no-hit results and hits on the path's own last three
        // edges return null.
        if (theHit._hitType != 1)
        {
            return null;
        }

        double edgeX1 = theEdge._startAndEnd[0];
        double edgeY1 = theEdge._startAndEnd[1];
        double edgeX2 = theEdge._startAndEnd[2];
        double edgeY2 = theEdge._startAndEnd[3];

        double obstacleX1 = theHit._hitObstacle._startAndEnd[0];
        double obstacleY1 = theHit._hitObstacle._startAndEnd[1];
        double obstacleX2 = theHit._hitObstacle._startAndEnd[2];
        double obstacleY2 = theHit._hitObstacle._startAndEnd[3];

        // Only node outline obstacles are checked.
        if ((theHit._hitObstacle._edgeType != 0) &&
            (theHit._hitObstacle._edgeType != 1) &&
            (theHit._hitObstacle._edgeType != 2) &&
            (theHit._hitObstacle._edgeType != 3))
        {
            // Obstacles that are not node sides, i.e. path edges, are returned unchanged and have
            // to be dodged.
            return theHit;
        }

        Hit theNewLeadingHit = theHit;
        Hit theNewObstacleHit;
        // While the obstacle's outline box contains the start or target, a dodge cannot help, so
        // setCuttingEdge marks the edge as cutting and looks past the hit: null means nothing else
        // blocks and the hit is ignored, a next hit on the same node returns the hit beyond that
        // one, and otherwise the loop repeats with the next obstacle.
        while (coversStartOrTarget(_currStart[0], _currStart[1], _currTarget[0], _currTarget[1], theNewLeadingHit))
        {
            theNewObstacleHit = setCuttingEdge(theNewLeadingHit);

            if (theNewObstacleHit == null)
            {
                return null;
            }

            // Node sides carry their node ID as start node ID, so equal IDs mean both hits lie on
            // the same node outline.
            if (theNewObstacleHit._hitObstacle._startNodeID == theNewLeadingHit._hitObstacle._startNodeID)
            {
                return setCuttingEdge(theNewObstacleHit);
            }

            theNewLeadingHit = theNewObstacleHit;
        }

        // other_end is the far corner of the outline side that meets this obstacle at its first
        // point, as found by findOtherEndPoint; its distance from the target across the obstacle
        // measures the room for a dodge. Example: a north side (5,15)-(35,15) yields the
        // south-west corner (5,45).
        double[] other_end = findOtherEndPoint(obstacleX1, obstacleY1, obstacleX2, obstacleY2);
        double shiftValue = 0;

        // Edge ending at the target.
        if ((edgeX2 == _currTarget[0]) && (edgeY2 == _currTarget[1]))
        {
            // For an edge ending at the target, a vertical obstacle compares x distances and a
            // horizontal one y distances; less than _minRoutingDistance of room means the target
            // is too close to dodge, so the edge is made cutting and the next obstacle beyond, if
            // any, is returned instead.
            if (obstacleX1 == obstacleX2)
            {
                shiftValue = (other_end[0] < _currTarget[0]) ? (_currTarget[0] - other_end[0]) : (other_end[0] - _currTarget[0]);
                if (shiftValue < _minRoutingDistance)
                {
                    theNewObstacleHit = setCuttingEdge(theNewLeadingHit);
                    if (theNewObstacleHit == null)
                    {
                        return null;
                    }
                    if (theNewObstacleHit._hitObstacle._startNodeID == theNewLeadingHit._hitObstacle._startNodeID)
                    {
                        return setCuttingEdge(theNewObstacleHit);
                    }
                    return theNewObstacleHit;
                }
            }
            else if (obstacleY1 == obstacleY2)
            {
                shiftValue = (other_end[1] < _currTarget[1]) ? (_currTarget[1] - other_end[1]) : (other_end[1] - _currTarget[1]);
                if (shiftValue < _minRoutingDistance)
                {
                    theNewObstacleHit = setCuttingEdge(theNewLeadingHit);
                    if (theNewObstacleHit == null)
                    {
                        return null;
                    }
                    if (theNewObstacleHit._hitObstacle._startNodeID == theNewLeadingHit._hitObstacle._startNodeID)
                    {
                        return setCuttingEdge(theNewObstacleHit);
                    }
                    return theNewObstacleHit;
                }
            }
        }

        // Edge starting at the start.
        if ((edgeX1 == _currStart[0]) && (edgeY1 == _currStart[1]))
        {
            // For an edge leaving the start, the distance from the start to the hit point decides:
            // under _minRoutingDistance the edge is made cutting as above, otherwise the hit is
            // returned to be dodged.
            if (obstacleX1 == obstacleX2)
            {
                shiftValue = (theNewLeadingHit._x < _currStart[0]) ? (_currStart[0] - theNewLeadingHit._x) : (theNewLeadingHit._x - _currStart[0]);
                if (shiftValue < _minRoutingDistance)
                {
                    theNewObstacleHit = setCuttingEdge(theNewLeadingHit);
                    if (theNewObstacleHit == null)
                    {
                        return null;
                    }
                    if (theNewObstacleHit._hitObstacle._startNodeID == theNewLeadingHit._hitObstacle._startNodeID)
                    {
                        return setCuttingEdge(theNewObstacleHit);
                    }
                    return theNewObstacleHit;
                }
                return theNewLeadingHit;
            }

            if (obstacleY1 == obstacleY2)
            {
                shiftValue = (theNewLeadingHit._y < _currStart[1]) ? (_currStart[1] - theNewLeadingHit._y) : (theNewLeadingHit._y - _currStart[1]);
                if (shiftValue < _minRoutingDistance)
                {
                    theNewObstacleHit = setCuttingEdge(theNewLeadingHit);
                    if (theNewObstacleHit == null)
                    {
                        return null;
                    }
                    if (theNewObstacleHit._hitObstacle._startNodeID == theNewLeadingHit._hitObstacle._startNodeID)
                    {
                        return setCuttingEdge(theNewObstacleHit);
                    }
                    return theNewObstacleHit;
                }
            }
            return theNewLeadingHit;
        }

        // Hit too close to the target.
        if (distanceP1P2(theNewLeadingHit._x, theNewLeadingHit._y, _currTarget[0], _currTarget[1]) < _minRoutingDistance)
        {
            // For any other edge, a hit within _minRoutingDistance of the target (straight-line
            // distance) is handled the same way.
            theNewObstacleHit = setCuttingEdge(theNewLeadingHit);
            if (theNewObstacleHit == null)
            {
                return null;
            }
            if (theNewObstacleHit._hitObstacle._startNodeID == theNewLeadingHit._hitObstacle._startNodeID)
            {
                return setCuttingEdge(theNewObstacleHit);
            }
            return theNewObstacleHit;
        }

        // Far enough from start and target: the hit is dodged.
        return theNewLeadingHit;
    }

    /**
     * Decides if the start or the target lies within the range of the hit obstacle.
     */
    private boolean coversStartOrTarget(double currStart_X, double currStart_Y, double currTarget_X, double currTarget_Y, Hit currHit)
    {
        double theObstacleX1 = currHit._hitObstacle._startAndEnd[0];
        double theObstacleY1 = currHit._hitObstacle._startAndEnd[1];
        double theObstacleX2 = currHit._hitObstacle._startAndEnd[2];
        double theObstacleY2 = currHit._hitObstacle._startAndEnd[3];
        // The box spans from the obstacle's end point to the far corner that findOtherEndPoint
        // returns for its first point, so for a node side it covers the node's whole outline.
        double[] theWholeObstacle = findOtherEndPoint(theObstacleX1, theObstacleY1, theObstacleX2, theObstacleY2);

        double startDistance1 = currStart_X - theObstacleX2;
        double startDistance2 = currStart_X - theWholeObstacle[0];
        // A point counts only when it lies strictly inside the box in both x and y; points on the
        // border, or any point for a flat box, never count. Example: a box x 5..35, y 15..45
        // contains (20,30) but not (5,30).
        if (((startDistance1 < 0) && (startDistance2 > 0)) || ((startDistance1 > 0) && (startDistance2 < 0)))
        {
            startDistance1 = currStart_Y - theObstacleY2;
            startDistance2 = currStart_Y - theWholeObstacle[1];
            if (((startDistance1 < 0) && (startDistance2 > 0)) || ((startDistance1 > 0) && (startDistance2 < 0)))
            {
                return true;
            }
        }

        double targetDistance1 = currTarget_X - theObstacleX2;
        double targetDistance2 = currTarget_X - theWholeObstacle[0];
        if (((targetDistance1 < 0) && (targetDistance2 > 0)) || ((targetDistance1 > 0) && (targetDistance2 < 0)))
        {
            targetDistance1 = currTarget_Y - theObstacleY2;
            targetDistance2 = currTarget_Y - theWholeObstacle[1];
            if (((targetDistance1 < 0) && (targetDistance2 > 0)) || ((targetDistance1 > 0) && (targetDistance2 < 0)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Adapts the ortho-center to find a route whose middle segment avoids the first hit obstacle.
     */
    private Edge[] optimizedOrthoPath(double currStart_X, double currStart_Y, double currPosition_X, double currPosition_Y, double currTarget_X, double currTarget_Y, int startSector, int targetSector, int parallelEdgesNo)
    {
        // Starts from a centered template; if its first real hit can be cleared by moving the
        // middle segment, _orthoCenter is recomputed for that and the template is built again.
        // Only the three-edge templates with edge types 7, 8 and 9 are adjusted; other shapes come
        // back as built.
        _orthoCenter = 0.5;

        // Start with the centered path.
        Edge[] foundEdges = findOrthogonalPathToTarget(currStart_X, currStart_Y, currPosition_X, currPosition_Y, currTarget_X, currTarget_Y, startSector, targetSector, parallelEdgesNo);

        // The first edge's direction chooses which of the four branches below applies.
        double edgeX1 = foundEdges[0]._startAndEnd[0];
        double edgeY1 = foundEdges[0]._startAndEnd[1];
        double edgeX2 = foundEdges[0]._startAndEnd[2];
        double edgeY2 = foundEdges[0]._startAndEnd[3];

        Hit hit;
        for (int i = 0; i < foundEdges.length; i++)
        {
            // Free edges are skipped. A hit on the own start node's obstacles or on an obstacle
            // whose box covers start or target returns the centered template; the first hit on an
            // edge of type 7, 8 or 9 sets _orthoCenter and leaves the loop.
            if ((hit = findCrossPoint(foundEdges[i], _validatedEdges))._hitType == 2)
            {
                continue;
            }
            if (hit._hitObstacle._startNodeID == foundEdges[i]._startNodeID)
            {
                return foundEdges;
            }

            if (coversStartOrTarget(_currStart[0], _currStart[1], _currTarget[0], _currTarget[1], hit))
            {
                return foundEdges;
            }

            double hitX = hit._x;
            double hitY = hit._y;
            double obstacleX1 = hit._hitObstacle._startAndEnd[0];
            double obstacleY1 = hit._hitObstacle._startAndEnd[1];
            double obstacleX2 = hit._hitObstacle._startAndEnd[2];
            double obstacleY2 = hit._hitObstacle._startAndEnd[3];
            // other_end is the far corner of the hit obstacle's outline, as in
            // acceptObstacleDistances.
            double[] other_end = findOtherEndPoint(obstacleX1, obstacleY1, obstacleX2, obstacleY2);

            if ((edgeY1 == edgeY2) && (edgeX1 <= edgeX2))
            {
                // First edge runs eastwards.
                if (foundEdges[i]._edgeType == 7)
                {
                    // Type 7 is the first leg; a hit closer than _minRoutingDistance to its start
                    // leaves no room for the middle segment before it.
                    if (hitX - edgeX1 < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    // The middle leg's end y is the level of the last leg; an obstacle end within
                    // _minRoutingDistance of that level would still block the moved path, so the
                    // template stays as built.
                    double nextYpositionEdge = foundEdges[i + 1]._startAndEnd[3];
                    if (nextYpositionEdge <= edgeY1)
                    {
                        if ((obstacleY1 < (nextYpositionEdge + _minRoutingDistance)) || (obstacleY2 < (nextYpositionEdge + _minRoutingDistance)))
                        {
                            return foundEdges;
                        }
                    }
                    else if ((obstacleY1 > (nextYpositionEdge - _minRoutingDistance)) || (obstacleY2 > (nextYpositionEdge - _minRoutingDistance)))
                    {
                        return foundEdges;
                    }
                    double newDistance = _currTarget[0] - edgeX1;
                    double shiftValue = hitX - edgeX1 - _minRoutingDistance;
                    // Places the middle leg _minRoutingDistance before the hit, but at least
                    // _minRoutingDistance after the start, as a fraction of the start-to-target
                    // distance. Example: start x 0, target x 200, hit x 100, distance 50: (100 - 0
                    // - 50) / 200 = 0.25, so the middle leg lands near x 50 before the side
                    // offset.
                    _orthoCenter = ((shiftValue < _minRoutingDistance) ? _minRoutingDistance : shiftValue) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 8)
                {
                    // Type 8 is the middle leg; blockEdge is the obstacle end nearer the start,
                    // the smaller x when heading east.
                    double blockEdge = (obstacleX1 <= obstacleX2) ? obstacleX1 : obstacleX2;
                    boolean blocked = false;
                    // For the middle leg itself, index 3 is its end y, the level of the last leg.
                    double nextYpositionEdge = foundEdges[i]._startAndEnd[3];
                    if (nextYpositionEdge <= edgeY1)
                    {
                        if ((obstacleY1 < nextYpositionEdge + _minRoutingDistance) || (other_end[1] < nextYpositionEdge + _minRoutingDistance))
                        {
                            blocked = true;
                        }
                    }
                    else if ((obstacleY1 > nextYpositionEdge - _minRoutingDistance) || (other_end[1] > nextYpositionEdge - _minRoutingDistance))
                    {
                        blocked = true;
                    }
                    // With room before the obstacle and no conflict at the last leg's level, the
                    // middle leg moves to _minRoutingDistance before blockEdge. Example: start 0,
                    // target 200, blockEdge 120, distance 50 give 70 / 200 = 0.35, i.e. x 70.
                    if (!(blockEdge - edgeX1 <= _minRoutingDistance) && !blocked)
                    {
                        _orthoCenter = (blockEdge - edgeX1 - _minRoutingDistance) / (_currTarget[0] - edgeX1);
                        break;
                    }
                    // Otherwise the middle leg moves past farEdge, the obstacle end nearer the
                    // target, provided at least _minRoutingDistance remains before the target.
                    double farEdge = (obstacleX1 >= obstacleX2) ? obstacleX1 : obstacleX2;
                    if (_currTarget[0] - farEdge < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    // A middle leg running north (start y greater than end y) is placed only one
                    // link spacing past farEdge, otherwise _minRoutingDistance past it.
                    double spacing = (foundEdges[i]._startAndEnd[1] > foundEdges[i]._startAndEnd[3]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = _currTarget[0] - edgeX1;
                    // (newDistance - (target - farEdge - spacing)) / newDistance equals (farEdge +
                    // spacing - start) / newDistance. Example: start 0, target 200, farEdge 150,
                    // spacing 10: 160 / 200 = 0.8, so the middle leg sits at x 160.
                    _orthoCenter = (newDistance - (_currTarget[0] - farEdge - spacing)) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 9)
                {
                    // Type 9 is the last leg; the middle leg is moved beyond other_end, the far
                    // corner of the obstacle's outline, when at least _minRoutingDistance is left
                    // before the target. The spacing depends on the direction of the middle leg at
                    // i - 1, as for type 8.
                    if (_currTarget[0] - other_end[0] < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    // The middle leg is the edge just before this last leg.
                    double spacing = (foundEdges[i - 1]._startAndEnd[1] > foundEdges[i - 1]._startAndEnd[3]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = _currTarget[0] - edgeX1;
                    _orthoCenter = (newDistance - (_currTarget[0] - other_end[0] - spacing)) / newDistance;
                    break;
                }
            }
            else if ((edgeY1 == edgeY2) && (edgeX1 > edgeX2))
            {
                // First edge runs westwards.
                if (foundEdges[i]._edgeType == 7)
                {
                    // Mirror of the eastward case with x measured from right to left, so distances
                    // read edgeX1 - hitX and obstacle ends are chosen the other way round.
                    if (edgeX1 - hitX < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double nextYpositionEdge = foundEdges[i + 1]._startAndEnd[3];
                    if (nextYpositionEdge <= edgeY1)
                    {
                        if ((obstacleY1 < (nextYpositionEdge + _minRoutingDistance)) || (obstacleY2 < (nextYpositionEdge + _minRoutingDistance)))
                        {
                            return foundEdges;
                        }
                    }
                    else if ((obstacleY1 > (nextYpositionEdge - _minRoutingDistance)) || (obstacleY2 > (nextYpositionEdge - _minRoutingDistance)))
                    {
                        return foundEdges;
                    }
                    double newDistance = edgeX1 - _currTarget[0];
                    double shiftValue = edgeX1 - hitX - _minRoutingDistance;
                    _orthoCenter = ((shiftValue < _minRoutingDistance) ? _minRoutingDistance : shiftValue) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 8)
                {
                    double blockEdge = (obstacleX1 >= obstacleX2) ? obstacleX1 : obstacleX2;
                    boolean blocked = false;
                    double nextYpositionEdge = foundEdges[i]._startAndEnd[3];
                    if (nextYpositionEdge <= edgeY1)
                    {
                        if ((obstacleY1 < nextYpositionEdge + _minRoutingDistance) || (other_end[1] < nextYpositionEdge + _minRoutingDistance))
                        {
                            blocked = true;
                        }
                    }
                    else if ((obstacleY1 > nextYpositionEdge - _minRoutingDistance) || (other_end[1] > nextYpositionEdge - _minRoutingDistance))
                    {
                        blocked = true;
                    }
                    if (!(edgeX1 - blockEdge <= _minRoutingDistance) && !blocked)
                    {
                        _orthoCenter = (edgeX1 - blockEdge - _minRoutingDistance) / (edgeX1 - _currTarget[0]);
                        break;
                    }
                    double farEdge = (obstacleX1 <= obstacleX2) ? obstacleX1 : obstacleX2;
                    if (farEdge - _currTarget[0] < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double spacing = (foundEdges[i]._startAndEnd[1] < foundEdges[i]._startAndEnd[3]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = edgeX1 - _currTarget[0];
                    _orthoCenter = (newDistance - (farEdge - _currTarget[0] - spacing)) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 9)
                {
                    if (other_end[0] - _currTarget[0] < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double spacing = (foundEdges[i - 1]._startAndEnd[1] < foundEdges[i - 1]._startAndEnd[3]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = edgeX1 - _currTarget[0];
                    _orthoCenter = (newDistance - (other_end[0] - _currTarget[0] - spacing)) / newDistance;
                    break;
                }
            }
            else if ((edgeX1 == edgeX2) && (edgeY1 <= edgeY2))
            {
                // First edge runs southwards.
                if (foundEdges[i]._edgeType == 7)
                {
                    // Mirror of the eastward case on the y axis for a first leg running south; the
                    // middle leg is then horizontal and its level is compared with obstacle x
                    // values.
                    if (hitY - edgeY1 < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double nextXpositionEdge = foundEdges[i + 1]._startAndEnd[2];
                    if (nextXpositionEdge <= edgeX1)
                    {
                        if ((obstacleX1 < (nextXpositionEdge + _minRoutingDistance)) || (obstacleX2 < (nextXpositionEdge + _minRoutingDistance)))
                        {
                            return foundEdges;
                        }
                    }
                    else if ((obstacleX1 > (nextXpositionEdge - _minRoutingDistance)) || (obstacleX2 > (nextXpositionEdge - _minRoutingDistance)))
                    {
                        return foundEdges;
                    }
                    double newDistance = _currTarget[1] - edgeY1;
                    double shiftValue = hitY - edgeY1 - _minRoutingDistance;
                    _orthoCenter = ((shiftValue < _minRoutingDistance) ? _minRoutingDistance : shiftValue) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 8)
                {
                    double blockEdge = (obstacleY1 <= obstacleY2) ? obstacleY1 : obstacleY2;
                    boolean blocked = false;
                    double nextXpositionEdge = foundEdges[i]._startAndEnd[2];
                    if (nextXpositionEdge <= edgeX1)
                    {
                        if ((obstacleX1 < nextXpositionEdge + _minRoutingDistance) || (other_end[0] < nextXpositionEdge + _minRoutingDistance))
                        {
                            blocked = true;
                        }
                    }
                    else if ((obstacleX1 > nextXpositionEdge - _minRoutingDistance) || (other_end[0] > nextXpositionEdge - _minRoutingDistance))
                    {
                        blocked = true;
                    }
                    if (!(blockEdge - edgeY1 <= _minRoutingDistance) && !blocked)
                    {
                        _orthoCenter = (blockEdge - edgeY1 - _minRoutingDistance) / (_currTarget[1] - edgeY1);
                        break;
                    }
                    double farEdge = (obstacleY1 >= obstacleY2) ? obstacleY1 : obstacleY2;
                    if (_currTarget[1] - farEdge < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double spacing = (foundEdges[i]._startAndEnd[0] < foundEdges[i]._startAndEnd[2]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = _currTarget[1] - edgeY1;
                    _orthoCenter = (newDistance - (_currTarget[1] - farEdge - spacing)) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 9)
                {
                    if (_currTarget[1] - other_end[1] < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double spacing = (foundEdges[i - 1]._startAndEnd[0] < foundEdges[i - 1]._startAndEnd[2]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = _currTarget[1] - edgeY1;
                    _orthoCenter = (newDistance - (_currTarget[1] - other_end[1] - spacing)) / newDistance;
                    break;
                }
            }
            else if ((edgeX1 == edgeX2) && (edgeY1 > edgeY2))
            {
                // First edge runs northwards.
                if (foundEdges[i]._edgeType == 7)
                {
                    // Mirror of the southward case for a first leg running north.
                    if (edgeY1 - hitY < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double nextXpositionEdge = foundEdges[i + 1]._startAndEnd[2];
                    if (nextXpositionEdge <= edgeX1)
                    {
                        if ((obstacleX1 < (nextXpositionEdge + _minRoutingDistance)) || (obstacleX2 < (nextXpositionEdge + _minRoutingDistance)))
                        {
                            return foundEdges;
                        }
                    }
                    else if ((obstacleX1 > (nextXpositionEdge - _minRoutingDistance)) || (obstacleX2 > (nextXpositionEdge - _minRoutingDistance)))
                    {
                        return foundEdges;
                    }
                    double newDistance = edgeY1 - _currTarget[1];
                    double shiftValue = edgeY1 - hitY - _minRoutingDistance;
                    _orthoCenter = ((shiftValue < _minRoutingDistance) ? _minRoutingDistance : shiftValue) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 8)
                {
                    double blockEdge = (obstacleY1 >= obstacleY2) ? obstacleY1 : obstacleY2;
                    boolean blocked = false;
                    double nextXpositionEdge = foundEdges[i]._startAndEnd[2];
                    if (nextXpositionEdge <= edgeX1)
                    {
                        if ((obstacleX1 < nextXpositionEdge + _minRoutingDistance) || (other_end[0] < nextXpositionEdge + _minRoutingDistance))
                        {
                            blocked = true;
                        }
                    }
                    else if ((obstacleX1 > nextXpositionEdge - _minRoutingDistance) || (other_end[0] > nextXpositionEdge - _minRoutingDistance))
                    {
                        blocked = true;
                    }
                    if (!(edgeY1 - blockEdge <= _minRoutingDistance) && !blocked)
                    {
                        _orthoCenter = (edgeY1 - blockEdge - _minRoutingDistance) / (edgeY1 - _currTarget[1]);
                        break;
                    }
                    double farEdge = (obstacleY1 <= obstacleY2) ? obstacleY1 : obstacleY2;
                    if (farEdge - _currTarget[1] < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double spacing = (foundEdges[i]._startAndEnd[0] > foundEdges[i]._startAndEnd[2]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = edgeY1 - _currTarget[1];
                    _orthoCenter = (newDistance - (farEdge - _currTarget[1] - spacing)) / newDistance;
                    break;
                }
                if (foundEdges[i]._edgeType == 9)
                {
                    if (other_end[1] - _currTarget[1] < _minRoutingDistance)
                    {
                        return foundEdges;
                    }
                    double spacing = (foundEdges[i - 1]._startAndEnd[0] > foundEdges[i - 1]._startAndEnd[2]) ? _linkSpacing : _minRoutingDistance;
                    double newDistance = edgeY1 - _currTarget[1];
                    _orthoCenter = (newDistance - (other_end[1] - _currTarget[1] - spacing)) / newDistance;
                    break;
                }
            }
        }

        // Decide if the first construction or the changed one is taken.
        Edge[] copiedEdges = (Edge[])foundEdges.clone();
        // copiedEdges, cloned from the centered template just before, keeps the first construction
        // while the template is rebuilt with the new _orthoCenter; without an adjustment the
        // rebuild equals the first one.
        foundEdges = findOrthogonalPathToTarget(currStart_X, currStart_Y, currPosition_X, currPosition_Y, currTarget_X, currTarget_Y, startSector, targetSector, parallelEdgesNo);
        for (int i = 0; i < foundEdges.length; i++)
        {
            hit = findCrossPoint(foundEdges[i], _validatedEdges);
            if (hit._hitType == 2)
            {
                continue;
            }

            // A rebuilt edge that now hits an obstacle of its own start node, its outline or a
            // path edge of a link from that node, falls back to the centered template; hits on
            // other obstacles are left to the caller.
            if (hit._hitObstacle._startNodeID == foundEdges[i]._startNodeID)
            {
                return copiedEdges;
            }
        }

        return foundEdges;
    }

    /**
     * Decides on which route a path is to take when blocked.
     */
    private void routeDecision(Edge currEdge, Hit currHit)
    {
        Edge tempTar = null;
        Edge currStart = null;
        double[] orientation = null;

        double testX = _currTarget[0];
        double testY = _currTarget[1];

        double[] currPosition = new double[] {currEdge._startAndEnd[0], currEdge._startAndEnd[1]};

        // Unless the edge is already cutting, the blocked edge is reflected at the obstacle:
        // siteReflection picks a side and returns a corner point, an end point past the obstacle
        // and the next start sector.
        if (_cut == false)
        {
            // Reflect the edge at the obstacle.
            orientation = siteReflection(new Edge(currEdge._startAndEnd, currEdge._edgeType, currEdge._startNodeID, currEdge._targetNodeID, true), currHit, new double[] {testX, testY});

            // The next template leaves in the direction siteReflection chose, e.g. 2 (east) after
            // passing an obstacle met while heading east.
            _currStartSector = (int)orientation[4];

            // tempTar runs from the start of the blocked edge to the corner and currStart from the
            // corner to the point past the obstacle; edge types 17 and 18 mark these two detour
            // edges.
            tempTar = new Edge(currPosition[0], currPosition[1], orientation[0], orientation[1], 17, _startNodeID, _targetNodeID, _currLinkID, true);

            currStart = new Edge(orientation[0], orientation[1], orientation[2], orientation[3], 18, _startNodeID, _targetNodeID, _currLinkID, true);

            // Only the second detour edge is tested; its result is appended to the list whether or
            // not it is a real hit.
            currHit = findCrossPoint(currStart, _validatedEdges);
            _hitList.add(currHit);

            // Over the recursion budget the link gives up, and _againLessStringent makes
            // tickThroughSector retry it less stringently.
            if (_recursionControl > _maxRoutingRecursion)
            {
                _againLessStringent = true;
                return;
            }
        }

        // Free detour: accept it. Blocked detour: the first time, toggle tries the other side or a
        // cut; after a toggle, routeOutOfThePot follows the obstacles instead. A cut edge arrives
        // here with the blank hit toggle created and is accepted.
        if (currHit._hitType == 2)
        {
            acceptRoute(currEdge, tempTar, currStart);
        }
        else if (_wasToggled == false)
        {
            toggle(currEdge);
        }
        else if (_wasToggled)
        {
            routeOutOfThePot(currEdge);
        }
    }

    /**
     * Accepts the current edges and continues routing to the target.
     */
    private void acceptRoute(Edge currEdge, Edge tempTar, Edge currStart)
    {
        double[] currStartTemp;
        double[] currTargetTemp;

        // A cut edge is added alone, and its end serves both as the next start and as the
        // reference point.
        if (_cut)
        {
            currStartTemp = addValidatedEdge(currEdge);
            currTargetTemp = currStartTemp;
        }
        else
        {
            // Otherwise both detour edges are added, and the reference point for the next middle
            // segment becomes the first hit of this dodge.
            addValidatedEdge(tempTar);
            // addValidatedEdge returns the path end after simplification, which may differ from
            // the edge's own end point.
            currStartTemp = addValidatedEdge(currStart);
            Hit theHit = (Hit)_hitList.get(0);
            currTargetTemp = new double[] {theHit._x, theHit._y};
        }
        // Clearing the dodge state before recursing gives the next obstacle a fresh hit list with
        // toggling allowed again.
        _hitList.clear();
        _cut = false;
        _wasToggled = false;

        routeFromStartToTarget(currStartTemp[0], currStartTemp[1], currTargetTemp[0], currTargetTemp[1], 1);
    }

    /**
     * The obstacle blocked the route, so either cut through it or toggle the routing side.
     */
    private void toggle(Edge currEdge)
    {
        // Index 0 is the hit that started this dodge.
        Hit firstHyp = (Hit)_hitList.get(0);

        boolean skip = false;

        double currX = currEdge._startAndEnd[0];
        double currY = currEdge._startAndEnd[1];
        double tempX = firstHyp._x;
        double tempY = firstHyp._y;

        // A null result means acceptObstacleDistances would let the edge cross this obstacle.
        Hit checkHit = acceptObstacleDistances(currEdge, firstHyp);
        // The two alternatives together only require currX == tempX, i.e. a vertical blocked edge;
        // the next branch makes the same test for horizontal ones.
        if ((((currX == tempX) && (currY >= tempY)) || ((currX == tempX) && (currY < tempY))) && (checkHit == null))
        {
            // For a blocked last template leg on a path of more than three edges, the last two
            // path edges leave the path and _obstacles and are replaced by one vertical edge from
            // the start of the second-last edge to the hit's level; the stored hit moves to that
            // x.
            if ((currEdge._edgeType == 9) && (_validatedEdges.size() > 3))
            {
                // Replace the last two edges by a new corner.
                Edge currValid1 = (Edge)_validatedEdges.get(_validatedEdges.size() - 1);
                Edge currValid2 = (Edge)_validatedEdges.get(_validatedEdges.size() - 2);

                _validatedEdges.remove(currValid1);
                // The two path edges are obstacles too, where addValidatedEdge put them.
                _obstacles.remove(currValid1);

                _validatedEdges.remove(currValid2);
                _obstacles.remove(currValid2);

                tempX = currValid2._startAndEnd[0];
                firstHyp._x = tempX;
                currEdge = new Edge(currValid2._startAndEnd[0], currValid2._startAndEnd[1], tempX, tempY, 17, _startNodeID, _targetNodeID, _currLinkID, true);

                skip = true;
            }
            else
            {
                // Cut through the obstacle.
                double cutType = (currY >= tempY) ? (-_minRoutingDistance) : (_minRoutingDistance);
                // Otherwise the edge cuts through and runs on _minRoutingDistance beyond the hit
                // in its direction of travel. Example: from y 100 up to a hit at y 60 with
                // distance 50, it ends at y 10. The new Hit, like findCrossPoint's no-hit result,
                // makes routeDecision accept it.
                currEdge = new Edge(currX, currY, tempX, tempY + cutType, 4, _startNodeID, _targetNodeID, _currLinkID, true);

                // _cutsThrough is what tickThroughSector counts; more than two such edges force a
                // reroute of the link.
                currEdge._cutsThrough = true;
                _cut = true;
                firstHyp = new Hit();
            }
        }
        else if ((((currY == tempY) && (currX >= tempX)) || ((currY == tempY) && (currX < tempX))) && (checkHit == null))
        {
            if ((currEdge._edgeType == 9) && (_validatedEdges.size() > 3))
            {
                // Replace the last two edges by a new corner.
                Edge currValid1 = (Edge)_validatedEdges.get(_validatedEdges.size() - 1);
                Edge currValid2 = (Edge)_validatedEdges.get(_validatedEdges.size() - 2);

                _validatedEdges.remove(currValid1);
                _obstacles.remove(currValid1);

                _validatedEdges.remove(currValid2);
                _obstacles.remove(currValid2);

                tempY = currValid2._startAndEnd[1];
                firstHyp._y = tempY;
                currEdge = new Edge(currValid2._startAndEnd[0], currValid2._startAndEnd[1], tempX, tempY, 17, _startNodeID, _targetNodeID, _currLinkID, true);

                skip = true;
            }
            else
            {
                // Cut through the obstacle.
                double cutType = (currX >= tempX) ? (-_minRoutingDistance) : (_minRoutingDistance);
                currEdge = new Edge(currX, currY, tempX + cutType, tempY, 4, _startNodeID, _targetNodeID, _currLinkID, true);

                currEdge._cutsThrough = true;
                _cut = true;
                firstHyp = new Hit();
            }
        }

        // After a corner replacement the dodge restarts with only the modified hit; otherwise the
        // side is flipped, _wasToggled tells siteReflection to keep the flipped side, and one step
        // of the recursion budget is spent.
        if (skip)
        {
            _hitList.clear();
            _hitList.add(firstHyp);
            _cut = false;
            _wasToggled = false;
        }
        else
        {
            _leftRouting = !_leftRouting;
            _wasToggled = true;
            _recursionControl++;
        }
        // With _cut set, routeDecision skips the reflection and accepts the cut edge.
        routeDecision(currEdge, firstHyp);
    }

    /**
     * Obstacles surround the route, so go back to the collected hits and follow the obstacle.
     */
    private void routeOutOfThePot(Edge currEdge)
    {
        double currX = currEdge._startAndEnd[0];
        double currY = currEdge._startAndEnd[1];
        // Requires three recorded hits: index 0 from the blocked template edge, 1 and 2 from the
        // detours tested before and after the toggle.
        Hit leadingHit = (Hit)_hitList.get(2);
        Hit followingHit = (Hit)_hitList.get(1);
        Hit newLeadingHit = (Hit)_hitList.get(0);
        double leadingX = leadingHit._x;
        double leadingY = leadingHit._y;
        double followingX = followingHit._x;
        double followingY = followingHit._y;
        double newLeadingX = newLeadingHit._x;
        double newLeadingY = newLeadingHit._y;
        double nextX = 0;
        double nextY = 0;

        // First moves toward the first hit, stopping one link spacing short; placeNewEdge pushes
        // the direction of travel.
        double[] currConnect = placeNewEdge(new Edge(currX, currY, newLeadingX, newLeadingY, 4, _startNodeID, _targetNodeID, _currLinkID, true));

        // Choose the hit to go back to.
        if ((currX == newLeadingX) && (currY <= newLeadingY))
        {
            // The next target is the second or third hit, chosen by where the second hit lies
            // relative to the current travel direction. Example: heading south, the second hit is
            // used when it lies west of the current x, otherwise the third; if both share the
            // chosen x, the second one's y is taken.
            nextX = (currX > followingX) ? followingX : leadingX;
            nextY = (nextX == followingX) ? followingY : leadingY;
        }
        else if ((currX == newLeadingX) && (currY >= newLeadingY))
        {
            nextX = (currX < followingX) ? followingX : leadingX;
            nextY = (nextX == followingX) ? followingY : leadingY;
        }
        else if ((currY == newLeadingY) && (currX <= newLeadingX))
        {
            nextY = (currY < followingY) ? followingY : leadingY;
            nextX = (nextY == followingY) ? followingX : leadingX;
        }
        else if ((currY == newLeadingY) && (currX >= newLeadingX))
        {
            nextY = (currY > followingY) ? followingY : leadingY;
            nextX = (nextY == followingY) ? followingX : leadingX;
        }

        // The second edge also stops one spacing short and pushes its direction, so the stack
        // holds the previous and the current direction, which followObstacle pops current first.
        double[] nextConnect = placeNewEdge(new Edge(currConnect[0], currConnect[1], nextX, nextY, 4, _startNodeID, _targetNodeID, _currLinkID, true));
        // Following starts at the hit that was picked as the target.
        followObstacle(nextConnect[0], nextConnect[1], (nextX == followingX) ? followingHit : leadingHit);
    }

    /**
     * Follows the obstacle along the two directions on top of _direction
     * (1 = north, 2 = east, 3 = south, 4 = west).
     */
    private void followObstacle(double currX, double currY, Hit leadingHit)
    {
        // Simplification is off while walking along obstacles so that removeCorners does not undo
        // the walk; checkIfOutOfThePot switches it back on whenever it ends the walk.
        _simplify = false;
        // Each step first checks whether the target can be reached directly from here; if so, or
        // if the link has to give up, the walk ends.
        if (checkIfOutOfThePot(currX, currY))
        {
            return;
        }

        double obstacleX1 = leadingHit._hitObstacle._startAndEnd[0];
        double obstacleY1 = leadingHit._hitObstacle._startAndEnd[1];
        double[] obstacle = leadingHit._hitObstacle._startAndEnd;

        // The outer value is the direction of the last step (1 north, 2 east, 3 south, 4 west) and
        // the inner one the step before; the next step turns at a right angle. Any other
        // combination flags the link for a less stringent retry.
        switch ((Integer)_direction.pop())
        {
            case 1:
                switch ((Integer)_direction.pop())
                {
                    case 2:
                        // A real hit means the last step ran into an obstacle. With _lastHit set,
                        // the walk heads for the obstacle end at or west of the hit and stops one
                        // link spacing beyond it; otherwise it heads for the eastern end, stops
                        // one spacing past it and sets _lastHit.
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int corner = (leadingHit._x >= obstacleX1) ? 0 : 2;
                                int other = (corner == 0) ? 2 : 0;
                                double posX = obstacle[corner] - _linkSpacing;
                                // _lastObstacleEdge keeps the obstacle oriented toward the corner
                                // the walk heads for, for use by a later free step.
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                                // The new step runs horizontally; xOffset +spacing makes a blocked
                                // westward step stop one spacing east of whatever it hits.
                                proposeEdge(currX, currY, posX, currY, 1, 4, _linkSpacing, 0);
                                break;
                            }
                            _lastHit = true;
                            int corner = (leadingHit._x <= obstacleX1) ? 0 : 2;
                            int other = (corner == 0) ? 2 : 0;
                            double posX = obstacle[corner] + _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                            proposeEdge(currX, currY, posX, currY, 1, 2, -_linkSpacing, 0);
                            break;
                        }
                        // Reached only after a free last step (hit type 2): the walk turns round
                        // the corner of the last followed obstacle edge.
                        if (leadingHit._hitType != 1)
                        {
                            // Takes the end of that edge farther north, in the direction of
                            // travel, and asks findOtherEndPoint for the next outline point from
                            // it; the next horizontal step goes one spacing beyond that point's x,
                            // east the first time (clearing _lastHit) and west after that.
                            int start = (_lastObstacleEdge[1] <= _lastObstacleEdge[3]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, expanded[0] + _linkSpacing, currY, 1, 2, -_linkSpacing, 0);
                            }
                            else
                            {
                                proposeEdge(currX, currY, expanded[0] - _linkSpacing, currY, 1, 4, _linkSpacing, 0);
                            }
                        }
                        break;
                    // Same as the previous case with the preferred side swapped: after a westward
                    // step the walk first heads for the obstacle's eastern end.
                    case 4:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int corner = (leadingHit._x <= obstacleX1) ? 0 : 2;
                                int other = (corner == 0) ? 2 : 0;
                                double posX = obstacle[corner] + _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                                proposeEdge(currX, currY, posX, currY, 1, 2, -_linkSpacing, 0);
                                break;
                            }
                            _lastHit = true;
                            int corner = (leadingHit._x >= obstacleX1) ? 0 : 2;
                            int other = (corner == 0) ? 2 : 0;
                            double posX = obstacle[corner] - _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                            proposeEdge(currX, currY, posX, currY, 1, 4, _linkSpacing, 0);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            int start = (_lastObstacleEdge[1] <= _lastObstacleEdge[3]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, expanded[0] - _linkSpacing, currY, 1, 4, _linkSpacing, 0);
                            }
                            else
                            {
                                proposeEdge(currX, currY, expanded[0] + _linkSpacing, currY, 1, 2, -_linkSpacing, 0);
                            }
                        }
                        break;
                    default:
                        _againLessStringent = true;
                        return;
                }
                break;
            // Heading east: the same scheme on the other axis, choosing obstacle ends by y and
            // stepping north or south.
            case 2:
                switch ((Integer)_direction.pop())
                {
                    case 1:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                // cornerY is the y index (1 or 3) of the chosen obstacle end and
                                // cornerX the matching x index.
                                int cornerY = (leadingHit._y <= obstacleY1) ? 1 : 3;
                                int cornerX = cornerY - 1;
                                int other = (cornerX == 0) ? 2 : 0;
                                double posY = obstacle[cornerY] + _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                                proposeEdge(currX, currY, currX, posY, 2, 3, 0, -_linkSpacing);
                                break;
                            }
                            _lastHit = true;
                            int cornerY = (leadingHit._y >= obstacleY1) ? 1 : 3;
                            int cornerX = cornerY - 1;
                            int other = (cornerX == 0) ? 2 : 0;
                            double posY = obstacle[cornerY] - _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                            proposeEdge(currX, currY, currX, posY, 2, 1, 0, _linkSpacing);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            // For a free step the far end is the one with the larger x, the end in
                            // the direction of travel.
                            int start = (_lastObstacleEdge[0] >= _lastObstacleEdge[2]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, currX, expanded[1] - _linkSpacing, 2, 1, 0, _linkSpacing);
                            }
                            else
                            {
                                proposeEdge(currX, currY, currX, expanded[1] + _linkSpacing, 2, 3, 0, -_linkSpacing);
                            }
                        }
                        break;
                    case 3:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int cornerY = (leadingHit._y >= obstacleY1) ? 1 : 3;
                                int cornerX = cornerY - 1;
                                int other = (cornerX == 0) ? 2 : 0;
                                double posY = obstacle[cornerY] - _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                                proposeEdge(currX, currY, currX, posY, 2, 1, 0, _linkSpacing);
                                break;
                            }
                            _lastHit = true;
                            int cornerY = (leadingHit._y <= obstacleY1) ? 1 : 3;
                            int cornerX = cornerY - 1;
                            int other = (cornerX == 0) ? 2 : 0;
                            double posY = obstacle[cornerY] + _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                            proposeEdge(currX, currY, currX, posY, 2, 3, 0, -_linkSpacing);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            int start = (_lastObstacleEdge[0] >= _lastObstacleEdge[2]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, currX, expanded[1] + _linkSpacing, 2, 3, 0, -_linkSpacing);
                            }
                            else
                            {
                                proposeEdge(currX, currY, currX, expanded[1] - _linkSpacing, 2, 1, 0, _linkSpacing);
                            }
                        }
                        break;
                    default:
                        _againLessStringent = true;
                        return;
                }
                break;
            // Heading south: like heading north, with the far end picked as the one with the
            // larger y.
            case 3:
                switch ((Integer)_direction.pop())
                {
                    case 2:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int corner = (leadingHit._x >= obstacleX1) ? 0 : 2;
                                int other = (corner == 0) ? 2 : 0;
                                double posX = obstacle[corner] - _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                                proposeEdge(currX, currY, posX, currY, 3, 4, _linkSpacing, 0);
                                break;
                            }
                            _lastHit = true;
                            int corner = (leadingHit._x <= obstacleX1) ? 0 : 2;
                            int other = (corner == 0) ? 2 : 0;
                            double posX = obstacle[corner] + _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                            proposeEdge(currX, currY, posX, currY, 3, 2, -_linkSpacing, 0);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            int start = (_lastObstacleEdge[1] >= _lastObstacleEdge[3]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, expanded[0] + _linkSpacing, currY, 3, 2, -_linkSpacing, 0);
                            }
                            else
                            {
                                proposeEdge(currX, currY, expanded[0] - _linkSpacing, currY, 3, 4, _linkSpacing, 0);
                            }
                        }
                        break;
                    case 4:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int corner = (leadingHit._x <= obstacleX1) ? 0 : 2;
                                int other = (corner == 0) ? 2 : 0;
                                double posX = obstacle[corner] + _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                                proposeEdge(currX, currY, posX, currY, 3, 2, -_linkSpacing, 0);
                                break;
                            }
                            _lastHit = true;
                            int corner = (leadingHit._x >= obstacleX1) ? 0 : 2;
                            int other = (corner == 0) ? 2 : 0;
                            double posX = obstacle[corner] - _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[corner], obstacle[corner + 1]};
                            proposeEdge(currX, currY, posX, currY, 3, 4, _linkSpacing, 0);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            int start = (_lastObstacleEdge[1] >= _lastObstacleEdge[3]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, expanded[0] - _linkSpacing, currY, 3, 4, _linkSpacing, 0);
                            }
                            else
                            {
                                proposeEdge(currX, currY, expanded[0] + _linkSpacing, currY, 3, 2, -_linkSpacing, 0);
                            }
                        }
                        break;
                    default:
                        _againLessStringent = true;
                        return;
                }
                break;
            // Heading west: like heading east, with the far end picked as the one with the smaller
            // x.
            case 4:
                switch ((Integer)_direction.pop())
                {
                    case 1:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int cornerY = (leadingHit._y <= obstacleY1) ? 1 : 3;
                                int cornerX = cornerY - 1;
                                int other = (cornerX == 0) ? 2 : 0;
                                double posY = obstacle[cornerY] + _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                                proposeEdge(currX, currY, currX, posY, 4, 3, 0, -_linkSpacing);
                                break;
                            }
                            _lastHit = true;
                            int cornerY = (leadingHit._y >= obstacleY1) ? 1 : 3;
                            int cornerX = cornerY - 1;
                            int other = (cornerX == 0) ? 2 : 0;
                            double posY = obstacle[cornerY] - _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                            proposeEdge(currX, currY, currX, posY, 4, 1, 0, _linkSpacing);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            int start = (_lastObstacleEdge[0] <= _lastObstacleEdge[2]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, currX, expanded[1] - _linkSpacing, 4, 1, 0, _linkSpacing);
                            }
                            else
                            {
                                proposeEdge(currX, currY, currX, expanded[1] + _linkSpacing, 4, 3, 0, -_linkSpacing);
                            }
                        }
                        break;
                    case 3:
                        if (leadingHit._hitType != 2)
                        {
                            if (_lastHit)
                            {
                                int cornerY = (leadingHit._y >= obstacleY1) ? 1 : 3;
                                int cornerX = cornerY - 1;
                                int other = (cornerX == 0) ? 2 : 0;
                                double posY = obstacle[cornerY] - _linkSpacing;
                                _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                                proposeEdge(currX, currY, currX, posY, 4, 1, 0, _linkSpacing);
                                break;
                            }
                            _lastHit = true;
                            int cornerY = (leadingHit._y <= obstacleY1) ? 1 : 3;
                            int cornerX = cornerY - 1;
                            int other = (cornerX == 0) ? 2 : 0;
                            double posY = obstacle[cornerY] + _linkSpacing;
                            _lastObstacleEdge = new double[] {obstacle[other], obstacle[other + 1], obstacle[cornerX], obstacle[cornerY]};
                            proposeEdge(currX, currY, currX, posY, 4, 3, 0, -_linkSpacing);
                            break;
                        }
                        if (leadingHit._hitType != 1)
                        {
                            int start = (_lastObstacleEdge[0] <= _lastObstacleEdge[2]) ? 0 : 2;
                            int other = (start == 0) ? 2 : 0;
                            double[] expanded = findOtherEndPoint(_lastObstacleEdge[start], _lastObstacleEdge[start + 1], _lastObstacleEdge[other], _lastObstacleEdge[other + 1]);
                            _lastObstacleEdge = new double[] {_lastObstacleEdge[start], _lastObstacleEdge[start + 1], expanded[0], expanded[1]};
                            if (_lastHit)
                            {
                                _lastHit = false;
                                proposeEdge(currX, currY, currX, expanded[1] + _linkSpacing, 4, 3, 0, -_linkSpacing);
                            }
                            else
                            {
                                proposeEdge(currX, currY, currX, expanded[1] - _linkSpacing, 4, 1, 0, _linkSpacing);
                            }
                        }
                        break;
                    default:
                        _againLessStringent = true;
                        return;
                }
                break;
            default:
                _againLessStringent = true;
                return;
        }
    }

    /**
     * Checks if the route is free again and continues to the target in that case.
     * Returns true when following the obstacle can stop.
     */
    private boolean checkIfOutOfThePot(double _currPos_X, double _currPos_Y)
    {
        // The walk goes on only while the path is within the length ratio and under the edge
        // limit; otherwise the link is flagged for a less stringent retry.
        if ((acceptRatioDPathToEPath()) && (_validatedEdges.size() < _maxEdgeNumber))
        {
            // Every check spends one step of the recursion budget.
            _recursionControl++;
            if (_recursionControl > _maxRoutingRecursion)
            {
                _againLessStringent = true;
                _simplify = Settings.SIMPLIFY;
                return true;
            }

            // Leaves toward the target: e.g. a target up and to the right at a shallow angle gives
            // sector 7 and therefore direction 2 (east).
            _currStartSector = findTargetDirection(new double[] {_currPos_X, _currPos_Y}, new double[] {_currTarget[0], _currTarget[1]});
            // This probe template is only tested, not added; if all its edges are free,
            // routeFromStartToTarget builds the path from here anew.
            Edge[] foundEdges = optimizedOrthoPath(_currPos_X, _currPos_Y, _currPos_X, _currPos_Y, _currTarget[0], _currTarget[1], _currStartSector, _currTargetSector, 1);

            for (int i = 0; i < foundEdges.length; i++)
            {
                if (findCrossPoint(foundEdges[i], _validatedEdges)._hitType != 2)
                {
                    // Any hit means the walk goes on.
                    return false;
                }
            }

            // Clears the dodge state and restores simplification before handing back to normal
            // routing.
            _hitList.clear();
            _cut = false;
            _wasToggled = false;
            _simplify = Settings.SIMPLIFY;
            routeFromStartToTarget(_currPos_X, _currPos_Y, _currPos_X, _currPos_Y, 1);
            return true;
        }
        else
        {
            _againLessStringent = true;
            _simplify = Settings.SIMPLIFY;
            return true;
        }
    }

    /**
     * Routes the current link again with the next less stringent set of settings.
     */
    private void routeLessStringent()
    {
        // The first call for a link tries the direction judgement and stops when that ends without
        // _againLessStringent set. If the flag was already clear on entry, directionJudgement
        // tries no combination, so this call changes nothing and the next call goes on to the
        // layers below.
        if (_directionJudgement == false)
        {
            _directionJudgement = true;
            directionJudgement();
            if (_againLessStringent == false)
            {
                return;
            }
        }

        // Throws the current path away, also out of _obstacles; the ignore flags are not reset by
        // this, so each layer adds to the ones before it.
        resetForSettingsTwiddling();

        // Cleared so that a failure of this layer's own attempt can be seen afterwards.
        _againLessStringent = false;

        // The branches are tested from the last layer back, so the next layer in the order link
        // obstacles, bundle hits, self hits, all obstacles whose flag is still clear runs. The
        // last layer does not recurse; when all flags are set, no branch runs and only the path
        // reset above happens.
        if ((_ignoreLinkObstacles) && (_ignoreBundleHit) && (_ignoreSelfHit) && (_ignoreAllObstacles == false))
        {
            // Last layer: ignore all obstacles.
            _ignoreAllObstacles = true;
            // Each layer restarts from the original start point with the original sectors.
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;
            routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], 1);
        }
        else if ((_ignoreLinkObstacles) && (_ignoreBundleHit) && (_ignoreSelfHit == false))
        {
            // Third layer: also ignore hits on the own link.
            _ignoreSelfHit = true;
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;
            routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], 1);

            // Still failing: recurse into the next layer.
            if (_againLessStringent)
            {
                routeLessStringent();
            }
        }
        else if ((_ignoreLinkObstacles) && (_ignoreBundleHit == false))
        {
            // Second layer: also ignore hits within the bundle.
            _ignoreBundleHit = true;
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;
            routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], 1);

            if (_againLessStringent)
            {
                routeLessStringent();
            }
        }
        else if (_ignoreLinkObstacles == false)
        {
            // First layer: ignore the link obstacles.
            _ignoreLinkObstacles = true;
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;
            routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], 1);

            if (_againLessStringent)
            {
                routeLessStringent();
            }
        }
    }

    /**
     * Tries all combinations of the direction judgement settings until the link is routed.
     */
    private void directionJudgement()
    {
        // Tries the sixteen on/off combinations of the four judgement switches, one bit each: bit
        // 0 target location, bit 1 obstacle length, bit 2 distance to target, bit 3 global target
        // detection. Example: i = 5 (binary 0101) turns on target location and distance to target
        // only. It stops at the first combination that routes without _againLessStringent and
        // keeps that path.
        for (byte i = 0x0000; (i <= 0x000F) && (_againLessStringent); i++)
        {
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;

            _judgeByTargetLocation = (i & 0x0001) == 0x0001;
            _judgeByObstacleLength = (i & 0x0002) == 0x0002;
            _judgeByDistanceToTarget = (i & 0x0004) == 0x0004;
            _globalTargetDetection = (i & 0x0008) == 0x0008;

            // Every attempt starts from an empty path with the original sectors.
            resetForSettingsTwiddling();
            _againLessStringent = false;
            routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], 1);
        }

        // The switches return to their Settings values afterwards, while the path of the last
        // attempt stays.
        _judgeByTargetLocation = Settings.JUDGE_BY_TARGET_LOCATION;
        _judgeByObstacleLength = Settings.JUDGE_BY_OBSTACLE_LENGTH;
        _judgeByDistanceToTarget = Settings.JUDGE_BY_DISTANCE_TO_TARGET;
        _globalTargetDetection = Settings.GLOBAL_TARGET_DETECTION;
    }

    /**
     * Removes the current path and resets the routing preferences.
     */
    private void resetForSettingsTwiddling()
    {
        // Path edges are taken out of _obstacles before the list is cleared, so the discarded path
        // does not block the retry. The ignore flags, the recursion counter and the simplification
        // counter are left as they are.
        for (int i = 0; i < _validatedEdges.size(); i++)
        {
            _obstacles.remove(_validatedEdges.get(i));
        }
        _validatedEdges.clear();

        _leftRouting = !Settings.RIGHT_ROUTING_ONLY;
        _centeredOrthogonalOnly = Settings.CENTERED_ORTHOGONAL_ONLY;
        _rightRoutingOnly = Settings.RIGHT_ROUTING_ONLY;
        _cut = false;
        _hitList.clear();
        _wasToggled = false;
        _diagonalReflected = false;
        _lastTargeting = new double[6];
        _lastObstacleEdge = null;
        _lastHit = true;
    }

    /**
     * Adds the proposed edge, or the part of it before the first hit, and continues following the obstacle.
     */
    private void proposeEdge(double currX, double currY, double startX, double startY, int currDirection, int tempDirection, double xOffset, double yOffset)
    {
        Hit currHit = new Hit();
        Edge currEdge = new Edge(currX, currY, startX, startY, 4, _startNodeID, _targetNodeID, _currLinkID, true);
        // Self hits are ignored only for this test, so the walk is not stopped by the link's own
        // earlier edges; the caller's setting is restored right after.
        boolean oldValue = _ignoreSelfHit;

        _ignoreSelfHit = true;
        currHit = findCrossPoint(currEdge, _validatedEdges);

        _ignoreSelfHit = oldValue;
        // Free: the full step is added and the walk continues from its end with the no-hit result,
        // which makes followObstacle turn round the corner of _lastObstacleEdge.
        if (currHit._hitType == 2)
        {
            // Directions are pushed current first, then the new one, so followObstacle pops the
            // new direction as its outer case.
            _direction.push(new Integer(currDirection));
            _direction.push(new Integer(tempDirection));
            addValidatedEdge(currEdge);
            followObstacle(startX, startY, currHit);
        }
        else
        {
            _direction.push(new Integer(currDirection));
            _direction.push(new Integer(tempDirection));
            // Blocked: the step ends at the hit shifted by the offsets, one link spacing short of
            // the obstacle. Example: heading west from x 100 and hitting at x 40 with xOffset +10,
            // the step ends at x 50.
            addValidatedEdge(new Edge(currX, currY, currHit._x + xOffset, currHit._y + yOffset, 4, _startNodeID, _targetNodeID, _currLinkID, true));
            followObstacle(currHit._x + xOffset, currHit._y + yOffset, currHit);
        }
    }

    /**
     * Adds the given edge shortened by one link spacing and pushes its direction.
     * Returns the new end point.
     */
    private double[] placeNewEdge(Edge theEdge)
    {
        // Shortens an orthogonal edge by one link spacing at its end, adds it to the path and
        // pushes its travel direction, with y growing southward. Example: (10,0)-(10,100) with
        // spacing 10 becomes (10,0)-(10,90) and pushes 3. A zero-length edge takes this first
        // branch; a diagonal edge adds nothing and returns null.
        double edgeX1 = theEdge._startAndEnd[0];
        double edgeY1 = theEdge._startAndEnd[1];
        double edgeX2 = theEdge._startAndEnd[2];
        double edgeY2 = theEdge._startAndEnd[3];

        if ((edgeX1 == edgeX2) && (edgeY1 <= edgeY2))
        {
            // Southwards.
            addValidatedEdge(new Edge(edgeX1, edgeY1, edgeX2, edgeY2 - _linkSpacing, 4, _startNodeID, _targetNodeID, _currLinkID, true));
            _direction.push(new Integer(3));

            // Returns the computed end, not the position addValidatedEdge reports after
            // simplification.
            return new double[] {edgeX2, edgeY2 - _linkSpacing};
        }
        else if ((edgeX1 == edgeX2) && (edgeY1 >= edgeY2))
        {
            // Northwards.
            addValidatedEdge(new Edge(edgeX1, edgeY1, edgeX2, edgeY2 + _linkSpacing, 4, _startNodeID, _targetNodeID, _currLinkID, true));
            _direction.push(new Integer(1));

            return new double[] {edgeX2, edgeY2 + _linkSpacing};
        }
        else if ((edgeY1 == edgeY2) && (edgeX1 <= edgeX2))
        {
            // Eastwards.
            addValidatedEdge(new Edge(edgeX1, edgeY1, edgeX2 - _linkSpacing, edgeY2, 4, _startNodeID, _targetNodeID, _currLinkID, true));
            _direction.push(new Integer(2));

            return new double[] {edgeX2 - _linkSpacing, edgeY2};
        }
        else if ((edgeY1 == edgeY2) && (edgeX1 >= edgeX2))
        {
            // Westwards.
            addValidatedEdge(new Edge(edgeX1, edgeY1, edgeX2 + _linkSpacing, edgeY2, 4, _startNodeID, _targetNodeID, _currLinkID, true));
            _direction.push(new Integer(4));

            return new double[] {edgeX2 + _linkSpacing, edgeY2};
        }

        return null;
    }

    /**
     * Finds the other end of the obstacle edge connected at (currX, currY).
     * Returns (currX, currY) when none is found.
     */
    private double[] findOtherEndPoint(double currX, double currY, double destX, double destY)
    {
        // Returns the other end of the first obstacle edge in list order that has (currX, currY)
        // as an end and whose other end differs from (destX, destY) in both x and y, or (currX,
        // currY) when none does. For outlines this steps to the neighbouring side: (5,15) with
        // destination (35,15) yields (5,45) through the west side. The edge between the two given
        // points never matches.
        double[] lastPos = new double[] {currX, currY};

        for (int i = 0; i < _obstacles.size(); i++)
        {
            Edge property = (Edge)_obstacles.get(i);
            if ((property._startAndEnd[0] == currX) && (property._startAndEnd[1] == currY) && ((property._startAndEnd[2] != destX) && (property._startAndEnd[3] != destY)))
            {
                lastPos[0] = property._startAndEnd[2];
                lastPos[1] = property._startAndEnd[3];
                break;
            }

            if ((property._startAndEnd[2] == currX) && (property._startAndEnd[3] == currY) && ((property._startAndEnd[0] != destX) && (property._startAndEnd[1] != destY)))
            {
                lastPos[0] = property._startAndEnd[0];
                lastPos[1] = property._startAndEnd[1];
                break;
            }
        }

        return lastPos;
    }

    /**
     * Reflects the edge at the hit obstacle.
     * Returns the corner point [0, 1], the end point [2, 3] and the next start sector [4].
     */
    private double[] siteReflection(Edge currEdge, Hit currHit, double[] targetPosition)
    {
        // No edge or no hit: nothing to reflect, and null is returned.
        if (currEdge == null)
        {
            return null;
        }

        if (currHit._hitType == 2)
        {
            return null;
        }

        currHit._hitObstacle.addHit();

        double[] currReflection = new double[5];

        double edgeX1 = currEdge._startAndEnd[0];
        double edgeY1 = currEdge._startAndEnd[1];

        double obstacleX1 = currHit._hitObstacle._startAndEnd[0];
        double obstacleY1 = currHit._hitObstacle._startAndEnd[1];
        double obstacleX2 = currHit._hitObstacle._startAndEnd[2];
        double obstacleY2 = currHit._hitObstacle._startAndEnd[3];

        double hitX = currHit._x;
        double hitY = currHit._y;

        // Kept so that after a toggle the side toggle just flipped can be restored, overriding
        // every judgement below.
        boolean lastLeftRouting = _leftRouting;

        // The stripe position depends on how often the obstacle was hit already.
        double stripLocation = (_maxBundleSize + 1) - (double)currHit._hitObstacle._hitCount;
        // The detour's distance from the obstacle shrinks by one link spacing per counted hit on
        // it. Example: bundle size 3, spacing 10 and a count of 1 give stripLocation 3 and
        // stripeSize 20. A count above bundle size + 1 makes stripLocation negative, which forces
        // right routing; only left routing uses the stripe.
        double stripeSize = (stripLocation - 1) * _linkSpacing;

        // The target's sector is taken as seen from the hit point.
        int currTargetSector = findTargetSector(new double[] {hitX, hitY}, targetPosition);

        // Straight-line distances from each obstacle end to the target, for the distance
        // judgement.
        double dist1 = distanceP1P2(obstacleX1, obstacleY1, targetPosition[0], targetPosition[1]);
        double dist2 = distanceP1P2(obstacleX2, obstacleY2, targetPosition[0], targetPosition[1]);

        // Arriving from the west means heading east; left routing then passes the obstacle on its
        // north side, right routing on its south side.
        if ((edgeY1 == hitY) && (edgeX1 < hitX))
        {
            // Arriving from the west.
            if (_judgeByTargetLocation)
            {
                // Sectors 12, 5, 6 and 7 put the target on the northern side of the hit and choose
                // the north side.
                if ((currTargetSector == 12) || (currTargetSector == 5) || (currTargetSector == 6) || (currTargetSector == 7))
                {
                    _leftRouting = true;
                }
                else
                {
                    _leftRouting = false;
                }
            }

            // The judgements run in order and each enabled one overrides the ones before; by
            // obstacle length, a hit nearer, or equally near, the northern end chooses north.
            if (_judgeByObstacleLength)
            {
                if ((obstacleY1 <= obstacleY2) && (hitY - obstacleY1 <= obstacleY2 - hitY))
                {
                    _leftRouting = true;
                }
                else if ((obstacleY2 <= obstacleY1) && (hitY - obstacleY2 <= obstacleY1 - hitY))
                {
                    _leftRouting = true;
                }
            }

            // By distance to target, the side whose obstacle end is nearer the target wins; equal
            // distances choose north.
            if (_judgeByDistanceToTarget)
            {
                if ((obstacleY1 < obstacleY2) && (dist1 <= dist2))
                {
                    _leftRouting = true;
                }
                else if ((obstacleY1 < obstacleY2) && (dist1 >= dist2))
                {
                    _leftRouting = false;
                }
                else if ((obstacleY2 < obstacleY1) && (dist2 <= dist1))
                {
                    _leftRouting = true;
                }
                else if ((obstacleY2 < obstacleY1) && (dist2 >= dist1))
                {
                    _leftRouting = false;
                }
            }

            // After a toggle the flipped side wins over every judgement; an exhausted stripe or
            // right-only routing then still forces the south side.
            if (_wasToggled)
            {
                _leftRouting = lastLeftRouting;
            }

            if (stripLocation < 0)
            {
                _leftRouting = false;
            }

            if (_rightRoutingOnly)
            {
                _leftRouting = false;
            }

            if (_leftRouting)
            {
                if (obstacleY1 < obstacleY2)
                {
                    // The left corner lies stripeSize plus one spacing before the hit, and the
                    // detour ends stripeSize plus one spacing beyond the obstacle's northern end.
                    // Example: hit (100,50), obstacle y 20..80, stripe 20, spacing 10: corner
                    // (70,50), end (70,-10).
                    currReflection[0] = hitX - stripeSize - _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] - (hitY - obstacleY1 + stripeSize) - _linkSpacing;
                }
                else
                {
                    currReflection[0] = hitX - stripeSize - _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] - (hitY - obstacleY2 + stripeSize) - _linkSpacing;
                }

                // The next start sector is east unless global target detection computes it below.
                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 2;
                }

                // Not enough room for the left side, so route right.
                if (((currReflection[0] < edgeX1) || ((currReflection[0] - edgeX1) < _linkSpacing)) && (_wasToggled == false))
                {
                    // If the left corner falls behind the edge start or within one spacing of it,
                    // the reflection is redone with right routing forced, taking the south side;
                    // this is skipped after a toggle.
                    _rightRoutingOnly = true;
                    currReflection = siteReflection(currEdge, currHit, targetPosition);
                    _rightRoutingOnly = false;
                }
            }
            else
            {
                if (obstacleY1 < obstacleY2)
                {
                    // Right routing ignores the stripe: the corner is one spacing before the hit
                    // and the detour ends one spacing past the southern end. Example: hit
                    // (100,50), obstacle y 20..80, spacing 10: corner (90,50), end (90,90).
                    currReflection[0] = hitX - _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] + (obstacleY2 - hitY) + _linkSpacing;
                }
                else
                {
                    currReflection[0] = hitX - _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] + (obstacleY1 - hitY) + _linkSpacing;
                }

                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 2;
                }
            }
        }
        else if ((edgeY1 == hitY) && (edgeX1 > hitX))
        {
            // Arriving from the east.
            if (_judgeByTargetLocation)
            {
                // Arriving from the east means heading west: left routing passes on the south
                // side, right on the north side, and sectors 8 to 11, with the target on the
                // southern side, choose south.
                if ((currTargetSector == 8) || (currTargetSector == 9) || (currTargetSector == 10) || (currTargetSector == 11))
                {
                    _leftRouting = true;
                }
                else
                {
                    _leftRouting = false;
                }
            }

            // The length and distance judgements mirror the western case, so the side nearer the
            // hit or nearer the target is still the one chosen.
            if (_judgeByObstacleLength)
            {
                if ((obstacleY1 <= obstacleY2) && (hitY - obstacleY1 <= obstacleY2 - hitY))
                {
                    _leftRouting = false;
                }
                else if ((obstacleY2 <= obstacleY1) && (hitY - obstacleY2 <= obstacleY1 - hitY))
                {
                    _leftRouting = false;
                }
            }

            if (_judgeByDistanceToTarget)
            {
                if ((obstacleY1 < obstacleY2) && (dist1 <= dist2))
                {
                    _leftRouting = false;
                }
                else if ((obstacleY1 < obstacleY2) && (dist1 >= dist2))
                {
                    _leftRouting = true;
                }
                else if ((obstacleY2 < obstacleY1) && (dist2 <= dist1))
                {
                    _leftRouting = false;
                }
                else if ((obstacleY2 < obstacleY1) && (dist2 >= dist1))
                {
                    _leftRouting = true;
                }
            }

            if (_wasToggled)
            {
                _leftRouting = lastLeftRouting;
            }

            if (stripLocation < 0)
            {
                _leftRouting = false;
            }

            if (_rightRoutingOnly)
            {
                _leftRouting = false;
            }

            if (_leftRouting)
            {
                if (obstacleY1 < obstacleY2)
                {
                    currReflection[0] = hitX + stripeSize + _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] + (obstacleY2 - hitY + stripeSize) + _linkSpacing;
                }
                else
                {
                    currReflection[0] = hitX + stripeSize + _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] + (obstacleY1 - hitY + stripeSize) + _linkSpacing;
                }

                // Here the next sector is set to 4 (west) without the global-detection check; a
                // global detection below overwrites it anyway.
                currReflection[4] = 4;

                // Not enough room for the left side, so route right.
                if (((currReflection[0] > edgeX1) || ((edgeX1 - currReflection[0]) < _linkSpacing)) && (_wasToggled == false))
                {
                    _rightRoutingOnly = true;
                    currReflection = siteReflection(currEdge, currHit, targetPosition);
                    _rightRoutingOnly = false;
                }
            }
            else
            {
                if (obstacleY1 < obstacleY2)
                {
                    currReflection[0] = hitX + _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] - (hitY - obstacleY1) - _linkSpacing;
                }
                else
                {
                    currReflection[0] = hitX + _linkSpacing;
                    currReflection[1] = hitY;
                    currReflection[2] = currReflection[0];
                    currReflection[3] = currReflection[1] - (hitY - obstacleY2) - _linkSpacing;
                }

                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 4;
                }
            }
        }
        else if ((edgeX1 == hitX) && (edgeY1 > hitY))
        {
            // Arriving from the south.
            if (_judgeByTargetLocation)
            {
                // Arriving from the south means heading north: left routing passes on the west
                // side, right on the east side, and sectors 5, 12, 11 and 10 choose west.
                if ((currTargetSector == 5) || (currTargetSector == 12) || (currTargetSector == 11) || (currTargetSector == 10))
                {
                    _leftRouting = true;
                }
                else
                {
                    _leftRouting = false;
                }
            }

            if (_judgeByObstacleLength)
            {
                if ((obstacleX1 <= obstacleX2) && (hitX - obstacleX1 <= obstacleX2 - hitX))
                {
                    _leftRouting = true;
                }
                else if ((obstacleX2 <= obstacleX1) && (hitX - obstacleX2 <= obstacleX1 - hitX))
                {
                    _leftRouting = true;
                }
            }

            if (_judgeByDistanceToTarget)
            {
                if ((obstacleX1 < obstacleX2) && (dist1 <= dist2))
                {
                    _leftRouting = true;
                }
                else if ((obstacleX1 < obstacleX2) && (dist1 >= dist2))
                {
                    _leftRouting = false;
                }
                else if ((obstacleX2 < obstacleX1) && (dist2 <= dist1))
                {
                    _leftRouting = true;
                }
                else if ((obstacleX2 < obstacleX1) && (dist2 >= dist1))
                {
                    _leftRouting = false;
                }
            }

            if (_wasToggled)
            {
                _leftRouting = lastLeftRouting;
            }

            if (stripLocation < 0)
            {
                _leftRouting = false;
            }

            if (_rightRoutingOnly)
            {
                _leftRouting = false;
            }

            // The left corner lies stripeSize plus one spacing below the hit, and the detour ends
            // the same distance beyond the obstacle's western end.
            if (_leftRouting)
            {
                if (obstacleX1 < obstacleX2)
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY + stripeSize + _linkSpacing;
                    currReflection[2] = currReflection[0] - (hitX - obstacleX1 + stripeSize) - _linkSpacing;
                    currReflection[3] = currReflection[1];
                }
                else
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY + stripeSize + _linkSpacing;
                    currReflection[2] = currReflection[0] - (hitX - obstacleX2 + stripeSize) - _linkSpacing;
                    currReflection[3] = currReflection[1];
                }

                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 1;
                }

                // Not enough room for the left side, so route right.
                if (((currReflection[1] > edgeY1) || ((edgeY1 - currReflection[1]) < _linkSpacing)) && (_wasToggled == false))
                {
                    _rightRoutingOnly = true;
                    currReflection = siteReflection(currEdge, currHit, targetPosition);
                    _rightRoutingOnly = false;
                }
            }
            else
            {
                if (obstacleX1 < obstacleX2)
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY + _linkSpacing;
                    currReflection[2] = currReflection[0] + (obstacleX2 - hitX) + _linkSpacing;
                    currReflection[3] = currReflection[1];
                }
                else
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY + _linkSpacing;
                    currReflection[2] = currReflection[0] + (obstacleX1 - hitX) + _linkSpacing;
                    currReflection[3] = currReflection[1];
                }

                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 1;
                }
            }
        }
        else if ((edgeX1 == hitX) && (edgeY1 < hitY))
        {
            // Arriving from the north.
            if (_judgeByTargetLocation)
            {
                // Arriving from the north means heading south: left routing passes on the east
                // side, right on the west side, and sectors 6 to 9 choose east.
                if ((currTargetSector == 6) || (currTargetSector == 7) || (currTargetSector == 8) || (currTargetSector == 9))
                {
                    _leftRouting = true;
                }
                else
                {
                    _leftRouting = false;
                }
            }

            if (_judgeByObstacleLength)
            {
                if ((obstacleX1 <= obstacleX2) && (hitX - obstacleX1 <= obstacleX2 - hitX))
                {
                    _leftRouting = false;
                }
                else if ((obstacleX2 <= obstacleX1) && (hitX - obstacleX2 <= obstacleX1 - hitX))
                {
                    _leftRouting = false;
                }
            }

            if (_judgeByDistanceToTarget)
            {
                if ((obstacleX1 < obstacleX2) && (dist1 <= dist2))
                {
                    _leftRouting = false;
                }
                else if ((obstacleX1 < obstacleX2) && (dist1 >= dist2))
                {
                    _leftRouting = true;
                }
                else if ((obstacleX2 < obstacleX1) && (dist2 <= dist1))
                {
                    _leftRouting = false;
                }
                else if ((obstacleX2 < obstacleX1) && (dist2 >= dist1))
                {
                    _leftRouting = true;
                }
            }

            if (_wasToggled)
            {
                _leftRouting = lastLeftRouting;
            }

            if (stripLocation < 0)
            {
                _leftRouting = false;
            }

            if (_rightRoutingOnly)
            {
                _leftRouting = false;
            }

            if (_leftRouting)
            {
                if (obstacleX1 < obstacleX2)
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY - stripeSize - _linkSpacing;
                    currReflection[2] = currReflection[0] + (obstacleX2 - hitX + stripeSize) + _linkSpacing;
                    currReflection[3] = currReflection[1];
                }
                else
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY - stripeSize - _linkSpacing;
                    currReflection[2] = currReflection[0] + (obstacleX1 - hitX + stripeSize) + _linkSpacing;
                    currReflection[3] = currReflection[1];
                }

                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 3;
                }

                // Not enough room for the left side, so route right.
                if (((currReflection[1] < edgeY1) || ((currReflection[1] - edgeY1) < _linkSpacing)) && (_wasToggled == false))
                {
                    _rightRoutingOnly = true;
                    currReflection = siteReflection(currEdge, currHit, targetPosition);
                    _rightRoutingOnly = false;
                }
            }
            else
            {
                if (obstacleX1 < obstacleX2)
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY - _linkSpacing;
                    currReflection[2] = currReflection[0] - (hitX - obstacleX1) - _linkSpacing;
                    currReflection[3] = currReflection[1];
                }
                else
                {
                    currReflection[0] = hitX;
                    currReflection[1] = hitY - _linkSpacing;
                    currReflection[2] = currReflection[0] - (hitX - obstacleX2) - _linkSpacing;
                    currReflection[3] = currReflection[1];
                }

                if (_globalTargetDetection == false)
                {
                    currReflection[4] = 3;
                }
            }
        }

        // With global target detection the next start sector points from the detour's end toward
        // the target instead of continuing the old direction.
        if (_globalTargetDetection)
        {
            currReflection[4] = findTargetDirection(new double[] {currReflection[2], currReflection[3]}, targetPosition);
        }

        // Cleared here even when the value came from Settings; resetForNextLink and
        // resetForSettingsTwiddling load it again.
        _rightRoutingOnly = false;

        // When no approach case set a sector, the direction toward the target is used, which is 0
        // only if the detour ends on the target.
        if (currReflection[4] == 0)
        {
            currReflection[4] = findTargetDirection(new double[] {currReflection[2], currReflection[3]}, targetPosition);
        }

        return currReflection;
    }

    /**
     * Returns the direction (1 = north, 2 = east, 3 = south, 4 = west)
     * of the point currCurl seen from the point currSite.
     */
    public static int findTargetDirection(double[] currSite, double[] currCurl)
    {
        // Example: a target up and slightly to the right gives sector 6 and direction 1 (north);
        // coinciding points give sector 0 and direction 0.
        int trackingSite = findTargetSector(currSite, currCurl);

        switch (trackingSite)
        {
            case 5:
                return 1;
            case 6:
                return 1;
            case 7:
                return 2;
            case 8:
                return 2;
            case 9:
                return 3;
            case 10:
                return 3;
            case 11:
                return 4;
            case 12:
                return 4;
            default:
                return 0;
        }
    }

    // Saves the edge to the path and returns the last position.
    private double[] addValidatedEdge(Edge theEdge)
    {
        // Every accepted edge goes both into the path and into _obstacles, so later edges of this
        // link and later links collide with it. The first two edges are kept unchanged; from the
        // third on the path is simplified and the returned point is the end of the simplified
        // path.
        if (_validatedEdges.size() < 2)
        {
            _validatedEdges.add(theEdge);
            _obstacles.add(theEdge);
            return new double[] {theEdge._startAndEnd[2], theEdge._startAndEnd[3]};
        }
        else
        {
            _validatedEdges.add(theEdge);
            _obstacles.add(theEdge);

            return thinkAboutIt();
        }
    }

    /**
     * Simplifies the path and returns its end point.
     */
    private double[] thinkAboutIt()
    {
        boolean hasNiggledLastRoutes = false;

        // removePeaks always runs; removeCorners runs only while _simplify is on, which
        // followObstacle switches off during a walk.
        hasNiggledLastRoutes = removePeaks();

        if (_simplify)
        {
            // Its result replaces that of removePeaks, so with simplification on only a change
            // made by removeCorners leads to another pass.
            hasNiggledLastRoutes = removeCorners();
        }

        // The position is read before any further pass; the return value of the repeated call is
        // not used.
        Edge currEdge = (Edge)_validatedEdges.get(_validatedEdges.size() - 1);
        double[] currPosition = new double[] {currEdge._startAndEnd[2], currEdge._startAndEnd[3]};

        // The counter is reset per link, so repeat passes stop once 100 passes have been made for
        // the link; after that each new edge gets a single pass.
        _simlificationRecursionCounter++;
        if ((hasNiggledLastRoutes) && (_simlificationRecursionCounter < MAX_SIMLIFICATION_RECURSIONS))
        {
            thinkAboutIt();
        }

        return currPosition;
    }

    /**
     * Replaces detours of the path by shorter edges when these are free.
     */
    private boolean removeCorners()
    {
        // Needs at least three edges to find a detour.
        if (_validatedEdges.size() < 3)
        {
            return false;
        }

        boolean pressed = false;
        ArrayList modArray = new ArrayList();
        // The first edge is copied while its original stays in _obstacles; all later originals are
        // taken out and each kept copy is added back as it is accepted, so _obstacles ends up
        // holding the simplified path.
        modArray.add(new Edge((Edge)_validatedEdges.get(0)));

        for (int i = 1; i < _validatedEdges.size(); i++)
        {
            _obstacles.remove(_validatedEdges.get(i));
        }

        for (int i = 1; i < _validatedEdges.size(); i++)
        {
            Edge currEdge = new Edge((Edge)_validatedEdges.get(i));
            double currX1 = currEdge._startAndEnd[0];
            double currY1 = currEdge._startAndEnd[1];
            double currX2 = currEdge._startAndEnd[2];
            double currY2 = currEdge._startAndEnd[3];

            // Copies are kept unchanged until three edges are kept; each later edge is compared
            // with the third-last kept edge, the last two kept edges forming the loop between
            // them.
            if (modArray.size() < 3)
            {
                modArray.add(currEdge);
                _obstacles.add(currEdge);
                continue;
            }

            Edge formerEdge1 = (Edge)modArray.get(modArray.size() - 1);
            Edge formerEdge2 = (Edge)modArray.get(modArray.size() - 2);
            Edge formerEdge3 = (Edge)modArray.get(modArray.size() - 3);
            double formerX5 = formerEdge3._startAndEnd[0];
            double formerY5 = formerEdge3._startAndEnd[1];
            double formerX6 = formerEdge3._startAndEnd[2];
            double formerY6 = formerEdge3._startAndEnd[3];

            // For a horizontal current edge the third-last kept edge is vertical in an alternating
            // path, and the two edges between them form a detour that may be cut off.
            if (currY1 == currY2)
            {
                // Horizontal edge.
                if ((formerX5 == _currStart[0]) && (formerY5 == _currStart[1])
                    && (((formerY5 <= formerY6) && (currY1 <= formerY5)) || ((formerY6 <= formerY5) && (currY1 >= formerY5))))
                {
                    // Kept as is: the third-last edge starts at the link start and the current
                    // edge lies at or behind the start's level, so a shortcut would run back past
                    // the start.
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                }
                else if ((currX2 == _currTarget[0]) && (currY2 == _currTarget[1])
                         && (((currX2 <= currX1) && (formerX5 <= currX2)) || ((currX1 <= currX2) && (formerX5 >= currX2))))
                {
                    // Kept as is: the current edge ends at the target and the third-last edge's
                    // start x lies at or beyond the target in the current edge's direction.
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                }
                else if ((currY1 <= ((formerY5 >= formerY6) ? formerY5 : formerY6)) && (currY1 > ((formerY5 < formerY6) ? formerY5 : formerY6))
                         && (((formerX5 <= currX2) && (currX2 <= currX1)) || ((formerX5 >= currX2) && (currX2 >= currX1))))
                {
                    // The current edge lies within the vertical span of the third-last edge and
                    // ends between that edge's x and its own start: it is extended back to that x
                    // and the third-last edge is cut to end at its level. Example: (0,0)-(0,100),
                    // (0,100)-(80,100), (80,100)-(80,50), (80,50)-(30,50) becomes (0,0)-(0,50),
                    // (0,50)-(30,50) when free.
                    currEdge._startAndEnd[0] = formerX5;
                    if (removeCornersHitTest(findCrossPoint(currEdge, modArray), currEdge))
                    {
                        modArray.remove(formerEdge2);
                        _obstacles.remove(formerEdge2);
                        modArray.remove(formerEdge1);
                        _obstacles.remove(formerEdge1);
                        _obstacles.remove(formerEdge3);
                        formerEdge3._startAndEnd[3] = currY2;
                        _obstacles.add(formerEdge3);
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                        pressed = true;
                    }
                    else
                    {
                        // Rejected: the current edge gets its start back and is kept unchanged.
                        currEdge._startAndEnd[0] = currX1;
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                    }
                }
                else
                {
                    // General case: the current edge is stretched back to the third-last edge's x
                    // and that edge is resized to the current level; both must pass the hit test,
                    // and the third-last edge leaves _obstacles so it does not count against
                    // itself. Example: (0,0)-(0,100), (0,100)-(50,100), (50,100)-(50,60),
                    // (50,60)-(120,60) becomes (0,0)-(0,60), (0,60)-(120,60).
                    _obstacles.remove(formerEdge3);
                    currEdge._startAndEnd[0] = formerX5;
                    formerEdge3._startAndEnd[3] = currY1;
                    Hit theHit1 = findCrossPoint(currEdge, modArray);
                    Hit theHit2 = findCrossPoint(formerEdge3, modArray);
                    if (removeCornersHitTest(theHit1, currEdge) && removeCornersHitTest(theHit2, formerEdge3))
                    {
                        modArray.remove(formerEdge2);
                        _obstacles.remove(formerEdge2);
                        modArray.remove(formerEdge1);
                        _obstacles.remove(formerEdge1);
                        _obstacles.add(formerEdge3);
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                        pressed = true;
                    }
                    else
                    {
                        // Rejected: both edges get their old coordinates back.
                        currEdge._startAndEnd[0] = currX1;
                        formerEdge3._startAndEnd[3] = formerY6;
                        _obstacles.add(formerEdge3);
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                    }
                }
            }
            else if (currX1 == currX2)
            {
                // Vertical edge.
                if ((formerX5 == _currStart[0]) && (formerY5 == _currStart[1])
                    && (((formerX5 <= formerX6) && (currX1 <= formerX5)) || ((formerX6 <= formerX5) && (currX1 >= formerX5))))
                {
                    // The vertical case mirrors the horizontal one with x and y swapped.
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                }
                else if ((currX2 == _currTarget[0]) && (currY2 == _currTarget[1])
                         && (((currY2 <= currY1) && (formerY5 <= currY2)) || ((currY1 <= currY2) && (formerY5 >= currY2))))
                {
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                }
                else if ((currX1 <= ((formerX5 >= formerX6) ? formerX5 : formerX6)) && (currX1 > ((formerX5 < formerX6) ? formerX5 : formerX6))
                         && (((formerY5 <= currY2) && (currY2 <= currY1)) || ((formerY5 >= currY2) && (currY2 >= currY1))))
                {
                    currEdge._startAndEnd[1] = formerY5;
                    if (removeCornersHitTest(findCrossPoint(currEdge, modArray), currEdge))
                    {
                        modArray.remove(formerEdge2);
                        _obstacles.remove(formerEdge2);
                        modArray.remove(formerEdge1);
                        _obstacles.remove(formerEdge1);
                        _obstacles.remove(formerEdge3);
                        formerEdge3._startAndEnd[2] = currX2;
                        _obstacles.add(formerEdge3);
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                        pressed = true;
                    }
                    else
                    {
                        currEdge._startAndEnd[1] = currY1;
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                    }
                }
                else
                {
                    _obstacles.remove(formerEdge3);
                    currEdge._startAndEnd[1] = formerY5;
                    formerEdge3._startAndEnd[2] = currX1;
                    Hit theHit1 = findCrossPoint(currEdge, modArray);
                    Hit theHit2 = findCrossPoint(formerEdge3, modArray);
                    if (removeCornersHitTest(theHit1, currEdge) && removeCornersHitTest(theHit2, formerEdge3))
                    {
                        modArray.remove(formerEdge2);
                        _obstacles.remove(formerEdge2);
                        modArray.remove(formerEdge1);
                        _obstacles.remove(formerEdge1);
                        _obstacles.add(formerEdge3);
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                        pressed = true;
                    }
                    else
                    {
                        currEdge._startAndEnd[1] = currY1;
                        formerEdge3._startAndEnd[2] = formerX6;
                        _obstacles.add(formerEdge3);
                        modArray.add(currEdge);
                        _obstacles.add(currEdge);
                    }
                }
            }
            else
            {
                // A non-orthogonal edge is kept unchanged.
                modArray.add(currEdge);
                _obstacles.add(currEdge);
            }
        }

        // The path becomes the list of kept copies.
        _validatedEdges.clear();
        for (int i = 0; i < modArray.size(); i++)
        {
            _validatedEdges.add(modArray.get(i));
        }

        return pressed;
    }

    /**
     * Returns true when the hit does not prevent the changed edge.
     */
    private boolean removeCornersHitTest(Hit theFork, Edge theEvilEdge)
    {
        // A changed edge is allowed when it crosses nothing, when the hit obstacle's box contains
        // the start or target, or when it only meets one of the last three kept edges (types 3 to
        // 5), setCuttingEdge finds nothing beyond that point, and the edge is orthogonal with
        // nonzero length. When reached, setCuttingEdge marks the tested edge as cutting as a side
        // effect.
        if ((theFork._hitType == 2) || (coversStartOrTarget(_currStart[0], _currStart[1], _currTarget[0], _currTarget[1], theFork)) || (((theFork._hitType == 3) || (theFork._hitType == 4) || (theFork._hitType == 5)) && ((setCuttingEdge(theFork) == null) && (testCreatedOrthogonalEdge(theEvilEdge)))))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Marks the crossed edge as cutting and tests it shortened to the hit
     * point plus the minimal routing distance. Returns the new hit or null.
     */
    private Hit setCuttingEdge(Hit theFork)
    {
        Hit theHit1;
        Hit theHit2 = null;

        Edge theEdge = theFork._crossedEdge;

        // The flag stays set whatever the result, so the edge counts as a cut in
        // tickThroughSector.
        theEdge._cutsThrough = true;
        double edgeX1 = theEdge._startAndEnd[0];
        double edgeY1 = theEdge._startAndEnd[1];
        double edgeX2 = theEdge._startAndEnd[2];
        double edgeY2 = theEdge._startAndEnd[3];

        double forkX = theFork._x;
        double forkY = theFork._y;

        // The start is moved _minRoutingDistance past the hit in the edge's direction, the edge is
        // tested again, and the start is put back in both outcomes. Example: (0,10)-(200,10) hit
        // at x 80 with distance 50 is tested as (130,10)-(200,10).
        if (edgeY1 == edgeY2)
        {
            // Horizontal edge.
            double currX1;
            if (edgeX1 <= edgeX2)
            {
                currX1 = theEdge._startAndEnd[0];
                theEdge._startAndEnd[0] = forkX + _minRoutingDistance;
            }
            else
            {
                currX1 = theEdge._startAndEnd[0];
                theEdge._startAndEnd[0] = forkX - _minRoutingDistance;
            }

            // Only a plain type 1 hit beyond the moved start is returned; no hit, or a hit on the
            // path's last edges, gives null.
            if ((theHit1 = findCrossPoint(theEdge, _validatedEdges))._hitType == 1)
            {
                theEdge._startAndEnd[0] = currX1;
                return theHit1;
            }

            theEdge._startAndEnd[0] = currX1;
            return null;
        }
        else if (edgeX1 == edgeX2)
        {
            // Vertical edge.
            double currY1;
            if (edgeY1 <= edgeY2)
            {
                currY1 = theEdge._startAndEnd[1];
                theEdge._startAndEnd[1] = forkY + _minRoutingDistance;
            }
            else
            {
                currY1 = theEdge._startAndEnd[1];
                theEdge._startAndEnd[1] = forkY - _minRoutingDistance;
            }

            if ((theHit1 = findCrossPoint(theEdge, _validatedEdges))._hitType == 1)
            {
                theEdge._startAndEnd[1] = currY1;
                return theHit1;
            }

            theEdge._startAndEnd[1] = currY1;
            return null;
        }

        // A non-orthogonal edge returns null.
        return theHit2;
    }

    /**
     * Merges consecutive edges running along the same axis.
     */
    private boolean removePeaks()
    {
        // Works on copies as removeCorners does: originals after the first leave _obstacles and
        // kept copies are added back. Each edge is compared with the last kept one, and the path
        // list is replaced at the end; the path must not be empty.
        boolean pressed = false;
        ArrayList modArray = new ArrayList();
        modArray.add(new Edge((Edge)_validatedEdges.get(0)));

        for (int i = 1; i < _validatedEdges.size(); i++)
        {
            _obstacles.remove(_validatedEdges.get(i));
        }

        for (int i = 1; i < _validatedEdges.size(); i++)
        {
            Edge currEdge = new Edge((Edge)_validatedEdges.get(i));
            double currX1 = currEdge._startAndEnd[0];
            double currY1 = currEdge._startAndEnd[1];
            double currX2 = currEdge._startAndEnd[2];
            double currY2 = currEdge._startAndEnd[3];

            Edge formerEdge1 = (Edge)modArray.get(modArray.size() - 1);
            double formerX1 = formerEdge1._startAndEnd[0];
            double formerY1 = formerEdge1._startAndEnd[1];
            double formerX2 = formerEdge1._startAndEnd[2];
            double formerY2 = formerEdge1._startAndEnd[3];

            // Two horizontal edges where the current one turns back over the former: if the
            // former's start lies within the current span, both become one edge from the former's
            // start. Example: (60,0)-(100,0) then (100,0)-(20,0) becomes (60,0)-(20,0).
            if ((currY1 == currY2) && (formerY1 == formerY2))
            {
                if (((currX1 <= currX2) && (currX1 <= formerX1) && (formerX1 <= currX2))
                    || ((currX2 <= currX1) && (currX1 >= formerX1) && (formerX1 >= currX2)))
                {
                    currEdge._startAndEnd[0] = formerX1;
                    modArray.remove(formerEdge1);
                    _obstacles.remove(formerEdge1);
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                    pressed = true;
                    continue;
                }
                // If the former's start lies beyond the current edge's end, the former is kept
                // with its end x set to the current edge's start x and the current edge is
                // dropped.
                if (((currX1 <= currX2) && (currX1 <= formerX1) && (formerX1 >= currX2))
                    || ((currX2 <= currX1) && (currX1 >= formerX1) && (formerX1 <= currX2)))
                {
                    _obstacles.remove(formerEdge1);
                    formerEdge1._startAndEnd[2] = currEdge._startAndEnd[0];
                    _obstacles.add(formerEdge1);
                    pressed = true;
                    continue;
                }
            }
            else if ((currX1 == currX2) && (formerX1 == formerX2))
            {
                // The same two cases for two vertical edges, compared on y.
                if (((currY1 <= currY2) && (currY1 <= formerY1) && (formerY1 <= currY2))
                    || ((currY2 <= currY1) && (currY1 >= formerY1) && (formerY1 >= currY2)))
                {
                    currEdge._startAndEnd[1] = formerY1;
                    modArray.remove(formerEdge1);
                    _obstacles.remove(formerEdge1);
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                    pressed = true;
                    continue;
                }
                if (((currY1 <= currY2) && (currY1 <= formerY1) && (formerY1 >= currY2))
                    || ((currY2 <= currY1) && (currY1 >= formerY1) && (formerY1 <= currY2)))
                {
                    _obstacles.remove(formerEdge1);
                    formerEdge1._startAndEnd[3] = currEdge._startAndEnd[1];
                    _obstacles.add(formerEdge1);
                    pressed = true;
                    continue;
                }
            }

            // Consecutive edges running in the same direction are joined.
            if ((currY1 == currY2) && (formerY1 == formerY2))
            {
                // Same direction: the current edge is extended back to the former's start and
                // replaces it. Example: (0,0)-(50,0) then (50,0)-(80,0) becomes (0,0)-(80,0).
                if (((currX1 <= currX2) && (formerX1 <= formerX2)) || ((currX2 <= currX1) && (formerX2 <= formerX1)))
                {
                    currEdge._startAndEnd[0] = formerX1;
                    modArray.remove(formerEdge1);
                    _obstacles.remove(formerEdge1);
                    modArray.add(currEdge);
                    _obstacles.add(currEdge);
                    pressed = true;
                    continue;
                }
            }
            else if ((currX1 == currX2) && (formerX1 == formerX2)
                     && (((currY1 <= currY2) && (formerY1 <= formerY2)) || ((currY2 <= currY1) && (formerY2 <= formerY1))))
            {
                currEdge._startAndEnd[1] = formerY1;
                modArray.remove(formerEdge1);
                _obstacles.remove(formerEdge1);
                modArray.add(currEdge);
                _obstacles.add(currEdge);
                pressed = true;
                continue;
            }

            // Perpendicular edges are kept unchanged.
            modArray.add(currEdge);
            _obstacles.add(currEdge);
        }

        _validatedEdges.clear();
        for (int i = 0; i < modArray.size(); i++)
        {
            _validatedEdges.add(modArray.get(i));
        }

        return pressed;
    }

    /**
     * Replaces enclosed edges of the path by a free orthogonal shortcut.
     */
    private boolean findShortCut()
    {
        ArrayList blockedList = new ArrayList();
        // Needs at least four edges, since a shortcut has to skip at least two.
        if (_validatedEdges.size() < 4)
        {
            return false;
        }

        // For each edge the farthest later edge is tried first, so the longest shortcut from an
        // edge wins; the first free shortcut is applied and the method returns.
        for (int edgeNo = 0; edgeNo < (_validatedEdges.size() - 3); edgeNo++)
        {
            double[] edgeGradientOrigin = new double[] {
            ((Edge)_validatedEdges.get(edgeNo))._startAndEnd[2], ((Edge)_validatedEdges.get(edgeNo))._startAndEnd[3]
            };
            for (int edgeEnd = _validatedEdges.size() - 1; edgeEnd > (edgeNo + 2); edgeEnd--)
            {
                double[] edgeGradientTarget = new double[] {
                ((Edge)_validatedEdges.get(edgeEnd))._startAndEnd[0], ((Edge)_validatedEdges.get(edgeEnd))._startAndEnd[1]
                };

                // Sets _currStartSector as a side effect: the start direction points from the end
                // of edge edgeNo toward the start of edge edgeEnd, and the target side faces back
                // toward the origin.
                _currStartSector = findTargetDirection(edgeGradientOrigin, edgeGradientTarget);
                int loopStage = findTargetDirection(edgeGradientTarget, edgeGradientOrigin);

                Edge[] testedEdge = optimizedOrthoPath(edgeGradientOrigin[0], edgeGradientOrigin[1], edgeGradientOrigin[0], edgeGradientOrigin[1], edgeGradientTarget[0], edgeGradientTarget[1], _currStartSector, loopStage, 1);

                if (testedEdge != null)
                {
                    boolean allFine = true;
                    for (int i = 0; i < testedEdge.length; i++)
                    {
                        // Every shortcut edge must be free of obstacles.
                        if (findCrossPoint(testedEdge[i], _validatedEdges)._hitType != 2)
                        {
                            allFine = false;
                        }
                    }

                    if (allFine)
                    {
                        // The enclosed edges leave the path and _obstacles, and the shortcut edges
                        // are inserted in their place.
                        for (int i = (edgeNo + 1); i < edgeEnd; i++)
                        {
                            blockedList.add((Edge)_validatedEdges.get(i));
                        }
                        for (int i = 0; i < blockedList.size(); i++)
                        {
                            _validatedEdges.remove(blockedList.get(i));
                            _obstacles.remove(blockedList.get(i));
                        }

                        for (int i = 0; i < testedEdge.length; i++)
                        {
                            _validatedEdges.add(i + edgeNo + 1, testedEdge[i]);
                            _obstacles.add(testedEdge[i]);
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Finds the nearest obstacle crossed by the edge.
     * Hit type 1 is a hit, 3 to 5 a hit lying on one of the last three edges of the given list.
     */
    private Hit findCrossPoint(Edge currEdge, ArrayList edgeList)
    {
        // The tested edge is recorded in the hit; setCuttingEdge later shortens and tests this
        // same edge.
        Hit theHit = new Hit();
        theHit._crossedEdge = currEdge;

        // The edge's node IDs index _nodes directly.
        Node startNode = _nodes[currEdge._startNodeID];
        Node endNode = _nodes[currEdge._targetNodeID];

        // Nodes within the close range are not checked.
        if (distanceP1P2(startNode._position[0], startNode._position[1], endNode._position[0], endNode._position[1]) < _closeRange)
        {
            // When the link's two nodes are closer than _closeRange, center to center, no obstacle
            // counts and the no-hit result is returned.
            return theHit;
        }

        if (_ignoreAllObstacles)
        {
            return theHit;
        }

        double currX1 = currEdge._startAndEnd[0];
        double currY1 = currEdge._startAndEnd[1];
        double currX2 = currEdge._startAndEnd[2];
        double currY2 = currEdge._startAndEnd[3];

        double nearestDistance = -1;

        Iterator obstacleLoop = _obstacles.iterator();
        Edge currObstacle;

        while (obstacleLoop.hasNext())
        {
            currObstacle = (Edge)obstacleLoop.next();

            // Node outline sides have edge types 0 to 3; all other obstacles are path edges.
            boolean isNodeObstacle = (currObstacle._edgeType == 0) || (currObstacle._edgeType == 1) || (currObstacle._edgeType == 2) || (currObstacle._edgeType == 3);

            // The outlines of the own start and target node are ignored.
            if (((currEdge._startNodeID == currObstacle._startNodeID) || (currEdge._targetNodeID == currObstacle._startNodeID)) && isNodeObstacle)
            {
                // A link may cross the outlines of its own start and target node.
                continue;
            }

            // Bundle hits are obstacles whose start node equals this edge's start node.
            if ((_ignoreBundleHit) && (currEdge._startNodeID == currObstacle._startNodeID))
            {
                continue;
            }

            // Self hits are edges with the same link ID.
            if ((_ignoreSelfHit) && (currEdge._linkID == currObstacle._linkID))
            {
                continue;
            }

            // Link obstacles are path edges of links from other start nodes; edges from the same
            // start node still count under this flag.
            if ((_ignoreLinkObstacles) && !isNodeObstacle && (currEdge._startNodeID != currObstacle._startNodeID))
            {
                continue;
            }

            if ((_ignoreNodeObstacles) && isNodeObstacle)
            {
                continue;
            }

            double currObstacleX1 = currObstacle._startAndEnd[0];
            double currObstacleY1 = currObstacle._startAndEnd[1];
            double currObstacleX2 = currObstacle._startAndEnd[2];
            double currObstacleY2 = currObstacle._startAndEnd[3];

            // A vertical edge can only hit a non-vertical obstacle; the four cases cover both
            // directions of edge and obstacle. Touching end points count, since all bounds are
            // inclusive.
            if ((currX1 == currX2) && (currObstacleX1 != currObstacleX2))
            {
                // Vertical edge.
                if ((currObstacleX1 < currObstacleX2) && (currObstacleX1 <= currX1) && (currX1 <= currObstacleX2) && (currY1 < currY2) && (currY1 <= currObstacleY1) && (currObstacleY1 <= currY2))
                {
                    // The hit nearest the edge start wins; a tie keeps the earlier obstacle, and
                    // an obstacle exactly at the start (distance 0) is skipped. Example: edge
                    // (10,0)-(10,100) with obstacles at y 40 and y 70 gives the hit (10,40).
                    double distance = currObstacleY1 - currY1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currX1;
                    theHit._y = currObstacleY1;
                    continue;
                }
                if ((currObstacleX1 > currObstacleX2) && (currObstacleX2 <= currX1) && (currX1 <= currObstacleX1) && (currY1 < currY2) && (currY1 <= currObstacleY1) && (currObstacleY1 <= currY2))
                {
                    double distance = currObstacleY1 - currY1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currX1;
                    theHit._y = currObstacleY1;
                    continue;
                }
                if ((currObstacleX1 < currObstacleX2) && (currObstacleX1 <= currX1) && (currX1 <= currObstacleX2) && (currY1 > currY2) && (currY2 <= currObstacleY1) && (currObstacleY1 <= currY1))
                {
                    double distance = currY1 - currObstacleY1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currX1;
                    theHit._y = currObstacleY1;
                    continue;
                }
                if ((currObstacleX1 > currObstacleX2) && (currObstacleX2 <= currX2) && (currX2 <= currObstacleX1) && (currY1 > currY2) && (currY2 <= currObstacleY1) && (currObstacleY1 <= currY1))
                {
                    double distance = currY1 - currObstacleY1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currX1;
                    theHit._y = currObstacleY1;
                }
                continue;
            }

            // A horizontal edge against a vertical obstacle, mirrored on the x axis; parallel
            // overlaps are never reported.
            if ((currObstacleX1 == currObstacleX2) && (currX1 != currX2))
            {
                // Horizontal edge.
                if ((currX1 < currX2) && (currX1 <= currObstacleX1) && (currObstacleX1 <= currX2) && (currObstacleY1 < currObstacleY2) && (currObstacleY1 <= currY1) && (currY1 <= currObstacleY2))
                {
                    double distance = currObstacleX1 - currX1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currObstacleX1;
                    theHit._y = currY1;
                    continue;
                }
                if ((currX1 > currX2) && (currX2 <= currObstacleX1) && (currObstacleX1 <= currX1) && (currObstacleY1 < currObstacleY2) && (currObstacleY1 <= currY1) && (currY1 <= currObstacleY2))
                {
                    double distance = currX1 - currObstacleX1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currObstacleX1;
                    theHit._y = currY1;
                    continue;
                }
                if ((currX1 < currX2) && (currX1 <= currObstacleX1) && (currObstacleX1 <= currX2) && (currObstacleY1 > currObstacleY2) && (currObstacleY2 <= currY1) && (currY1 <= currObstacleY1))
                {
                    double distance = currObstacleX1 - currX1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currObstacleX1;
                    theHit._y = currY1;
                    continue;
                }
                if ((currX1 > currX2) && (currX2 <= currObstacleX2) && (currObstacleX2 <= currX1) && (currObstacleY1 > currObstacleY2) && (currObstacleY2 <= currY1) && (currY1 <= currObstacleY1))
                {
                    double distance = currX1 - currObstacleX1;
                    if (((nearestDistance != -1) && !(nearestDistance > distance)) || (distance == 0))
                    {
                        continue;
                    }
                    nearestDistance = distance;
                    theHit._hitType = 1;
                    theHit._hitObstacle = currObstacle;
                    theHit._x = currObstacleX1;
                    theHit._y = currY1;
                }
            }
        }

        // A hit point lying on the last, second-last or third-last edge of edgeList becomes type
        // 3, 4 or 5, checked in that order.
        if (theHit._hitType == 1)
        {
            // Mark hits lying on one of the last edges of the list.
            double hitParts[] = new double[] {theHit._x, theHit._y};

            if ((edgeList.size() > 0) && hitOnEdge(hitParts, (Edge)edgeList.get(edgeList.size() - 1)))
            {
                theHit._hitType = 3;
                return theHit;
            }

            if ((edgeList.size() > 1) && hitOnEdge(hitParts, (Edge)edgeList.get(edgeList.size() - 2)))
            {
                theHit._hitType = 4;
                return theHit;
            }

            if ((edgeList.size() > 2) && hitOnEdge(hitParts, (Edge)edgeList.get(edgeList.size() - 3)))
            {
                theHit._hitType = 5;
                return theHit;
            }
        }

        return theHit;
    }

    /**
     * Decides whether the hit point lies on the given orthogonal edge.
     */
    private boolean hitOnEdge(double[] hitParts, Edge currEdge)
    {
        double currX1 = currEdge._startAndEnd[0];
        double currY1 = currEdge._startAndEnd[1];
        double currX2 = currEdge._startAndEnd[2];
        double currY2 = currEdge._startAndEnd[3];

        // Bounds are inclusive and the fixed coordinate must match exactly; a zero-length edge
        // takes the vertical branch and matches only its own point, and a diagonal edge never
        // matches.
        if (currX1 == currX2)
        {
            double maxY = (currY1 >= currY2) ? currY1 : currY2;
            double minY = (currY1 < currY2) ? currY1 : currY2;
            if ((hitParts[1] >= minY) && (hitParts[1] <= maxY) && (hitParts[0] == currX1))
            {
                return true;
            }
            return false;
        }

        if (currY1 == currY2)
        {
            double maxX = (currX1 >= currX2) ? currX1 : currX2;
            double minX = (currX1 < currX2) ? currX1 : currX2;
            if ((hitParts[0] >= minX) && (hitParts[0] <= maxX) && (hitParts[1] == currY1))
            {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Builds the orthogonal path from the start (currX1, currY1) to the target (currX3, currY3)
     * for the given start and target sector (1 = north, 2 = east, 3 = south, 4 = west).
     */
    private Edge[] findOrthogonalPathToTarget(double currX1, double currY1, double currX2, double currY2, double currX3, double currY3, int entrance, int designatedTarget, int interPNo)
    {
        // Returns null unless both sectors are between 1 and 4. Every template starts at (currX1,
        // currY1), ends at (currX3, currY3), and each edge starts where the previous one ends;
        // (currX2, currY2) only serves as the reference for placing a middle segment.
        Edge[] autoPilot = null;

        // Leaving east toward a target entered from the west: a Z-shape whose vertical middle leg
        // sits at the fraction _orthoCenter of the way from the reference x to the target x,
        // shifted by the east offset and clamped between start and target x. Example: start (0,0),
        // target (200,80), center 0.5, offset 10: middle x 100 - 10 = 90, giving (0,0)-(90,0),
        // (90,0)-(90,80), (90,80)-(200,80).
        if ((entrance == 2) && (designatedTarget == 4))
        {
            // After a reflection with right routing the reference x moves by the east offset less
            // one spacing.
            if ((_diagonalReflected) && (_leftRouting == false))
            {
                currX2 = currX2 + _eastOffset - _linkSpacing;
            }
            double needle = (currX3 - currX2) * _orthoCenter;
            double offset = _eastOffset;
            // A target above the start adds the offset and one below subtracts it, so the offset
            // shifts the middle leg in opposite directions for the two cases.
            if (currY1 > currY3)
            {
                autoPilot = new Edge[3];
                double currProp = currX2 + needle + offset;
                if (currProp < currX1)
                {
                    currProp = currX1;
                }
                else if (currProp > currX3)
                {
                    currProp = currX3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currY3, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currY3, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currY1 < currY3)
            {
                autoPilot = new Edge[3];
                double currProp = currX2 + needle - offset;
                if (currProp < currX1)
                {
                    currProp = currX1;
                }
                else if (currProp > currX3)
                {
                    currProp = currX3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currY3, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currY3, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currY1 == currY3)
            {
                // At equal height the template is one straight edge.
                autoPilot = new Edge[1];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY3, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 2) && (designatedTarget == 3))
        {
            if ((_diagonalReflected) && (_leftRouting == false))
            {
                currX2 = currX2 + _eastOffset - _linkSpacing;
            }
            // Target entered from the south: if it lies east of the start, an L-shape east then
            // vertical. Otherwise four edges: east by needle, vertical to needle below the target,
            // across, and up into it. Example: start (100,0), target (40,80), spacing 10, offset
            // 10: (100,0)-(120,0), (120,0)-(120,100), (120,100)-(40,100), (40,100)-(40,80).
            if (currX1 < currX3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX3, currY1, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                double needle = _linkSpacing + _eastOffset;
                double currProp = currX1 + needle;
                double currTar = currY3 + needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currTar, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currTar, currX3, currTar, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currX3, currTar, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 2) && (designatedTarget == 1))
        {
            // Target entered from the north: as the south case, with the loop passing needle above
            // the target.
            if (currX1 < currX3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX3, currY1, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _eastOffset;
                double currProp = currX1 + needle;
                double currTar = currY3 - needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currTar, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currTar, currX3, currTar, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currX3, currTar, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 2) && (designatedTarget == 2))
        {
            // Both handles on east sides: a U-shape around the larger of the two x values,
            // reaching two spacings plus interPNo spacings plus the offset beyond it. Example:
            // spacing 10, interPNo 2, offset 10, start below the target: 20 + 20 + 10 = 50. The
            // offset is negated when the start is at or above the target.
            autoPilot = new Edge[3];
            double offset = _eastOffset;
            if (currY1 <= currY3)
            {
                offset = -offset;
            }
            double needle = _linkSpacing + _linkSpacing + _linkSpacing * interPNo + offset;
            if (currX1 >= currX3)
            {
                autoPilot[0] = new Edge(currX1, currY1, currX1 + needle, currY1, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1 + needle, currY1, currX1 + needle, currY3, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX1 + needle, currY3, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                autoPilot[0] = new Edge(currX1, currY1, currX3 + needle, currY1, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX3 + needle, currY1, currX3 + needle, currY3, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3 + needle, currY3, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }

        // Leaving south toward a target entered from the north: the same Z-shape turned by 90
        // degrees, with a horizontal middle leg at a fraction of the y distance, clamped between
        // start and target y.
        if ((entrance == 3) && (designatedTarget == 1))
        {
            if ((_diagonalReflected) && (_leftRouting == false))
            {
                currY2 = currY2 + _southOffset - _linkSpacing;
            }
            double needle = (currY3 - currY2) * _orthoCenter;
            double offset = _southOffset;
            if (currX1 > currX3)
            {
                autoPilot = new Edge[3];
                double currProp = currY2 + needle - offset;
                if (currProp < currY1)
                {
                    currProp = currY1;
                }
                else if (currProp > currY3)
                {
                    currProp = currY3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currX3, currProp, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currProp, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currX1 < currX3)
            {
                autoPilot = new Edge[3];
                double currProp = currY2 + needle + offset;
                if (currProp < currY1)
                {
                    currProp = currY1;
                }
                else if (currProp > currY3)
                {
                    currProp = currY3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currX3, currProp, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currProp, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currX3 == currX3)
            {
                autoPilot = new Edge[1];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY3, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 3) && (designatedTarget == 4))
        {
            // Target entered from the west: an L-shape down then across when the target lies
            // below; otherwise down by needle, across to needle left of the target, vertically to
            // its level and in from the west.
            if (currY1 < currY3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY3, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY3, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _southOffset;
                double currProp = currY1 + needle;
                double currTar = currX3 - needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currTar, currProp, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currTar, currProp, currTar, currY3, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currTar, currY3, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 3) && (designatedTarget == 2))
        {
            if (currY1 < currY3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY3, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY3, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _southOffset;
                double currProp = currY1 + needle;
                double currTar = currX3 + needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currTar, currProp, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currTar, currProp, currTar, currY3, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currTar, currY3, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 3) && (designatedTarget == 3))
        {
            autoPilot = new Edge[3];
            double offset = _southOffset;
            if (currX1 >= currX3)
            {
                offset = -offset;
            }
            double needle = _linkSpacing + _linkSpacing + _linkSpacing * interPNo + offset;
            if (currY1 >= currY3)
            {
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY1 + needle, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY1 + needle, currX3, currY1 + needle, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currY1 + needle, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY3 + needle, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY3 + needle, currX3, currY3 + needle, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currY3 + needle, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }

        if ((entrance == 4) && (designatedTarget == 2))
        {
            if ((_diagonalReflected) && (_leftRouting == false))
            {
                currX2 = currX2 - _westOffset + _linkSpacing;
            }
            double needle = (currX2 - currX3) * _orthoCenter;
            double offset = _westOffset;
            if (currY1 > currY3)
            {
                autoPilot = new Edge[3];
                double currProp = currX2 - needle + offset;
                if (currProp > currX1)
                {
                    currProp = currX1;
                }
                else if (currProp < currX3)
                {
                    currProp = currX3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currY3, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currY3, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currY1 < currY3)
            {
                autoPilot = new Edge[3];
                double currProp = currX2 - needle - offset;
                if (currProp > currX1)
                {
                    currProp = currX1;
                }
                else if (currProp < currX3)
                {
                    currProp = currX3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currY3, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currY3, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currY1 == currY3)
            {
                autoPilot = new Edge[1];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY3, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 4) && (designatedTarget == 1))
        {
            if (currX1 > currX3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX3, currY1, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _westOffset;
                double currProp = currX1 - needle;
                double currTar = currY3 - needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currTar, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currTar, currX3, currTar, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currX3, currTar, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 4) && (designatedTarget == 3))
        {
            if (currX1 > currX3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX3, currY1, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _westOffset;
                double currProp = currX1 - needle;
                double currTar = currY3 + needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currProp, currY1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currProp, currY1, currProp, currTar, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currProp, currTar, currX3, currTar, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currX3, currTar, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 4) && (designatedTarget == 4))
        {
            autoPilot = new Edge[3];
            double offset = _westOffset;
            if (currY1 >= currY3)
            {
                offset = -offset;
            }
            double needle = _linkSpacing + _linkSpacing + _linkSpacing * interPNo + offset;
            if (currX1 >= currX3)
            {
                autoPilot[0] = new Edge(currX1, currY1, currX3 - needle, currY1, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX3 - needle, currY1, currX3 - needle, currY3, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3 - needle, currY3, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                autoPilot[0] = new Edge(currX1, currY1, currX1 - needle, currY1, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1 - needle, currY1, currX1 - needle, currY3, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX1 - needle, currY3, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }

        if ((entrance == 1) && (designatedTarget == 3))
        {
            if ((_diagonalReflected) && (_leftRouting == false))
            {
                currY2 = currY2 - _northOffset + _linkSpacing;
            }
            double needle = (currY2 - currY3) * _orthoCenter;
            double offset = _northOffset;
            if (currX1 > currX3)
            {
                autoPilot = new Edge[3];
                double currProp = currY2 - needle - offset;
                if (currProp > currY1)
                {
                    currProp = currY1;
                }
                else if (currProp < currY3)
                {
                    currProp = currY3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currX3, currProp, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currProp, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currX1 < currX3)
            {
                autoPilot = new Edge[3];
                double currProp = currY2 - needle + offset;
                if (currProp > currY1)
                {
                    currProp = currY1;
                }
                else if (currProp < currY3)
                {
                    currProp = currY3;
                }
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currX3, currProp, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currProp, currX3, currY3, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else if (currX1 == currX3)
            {
                autoPilot = new Edge[1];
                autoPilot[0] = new Edge(currX1, currY1, currX3, currY3, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 1) && (designatedTarget == 2))
        {
            if (currY1 > currY3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY3, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY3, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _northOffset;
                double currProp = currY1 - needle;
                double currTar = currX3 + needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currTar, currProp, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currTar, currProp, currTar, currY3, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currTar, currY3, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 1) && (designatedTarget == 4))
        {
            if (currY1 > currY3)
            {
                autoPilot = new Edge[2];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY3, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY3, currX3, currY3, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                if ((_diagonalReflected) && (_leftRouting == false))
                {
                    currX2 = currX2 + _eastOffset - _linkSpacing;
                }
                double needle = _linkSpacing + _northOffset;
                double currProp = currY1 - needle;
                double currTar = currX3 - needle;
                autoPilot = new Edge[4];
                autoPilot[0] = new Edge(currX1, currY1, currX1, currProp, 13, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currProp, currTar, currProp, 14, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currTar, currProp, currTar, currY3, 15, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[3] = new Edge(currTar, currY3, currX3, currY3, 16, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }
        else if ((entrance == 1) && (designatedTarget == 1))
        {
            autoPilot = new Edge[3];
            double offset = _northOffset;
            if (currX1 <= currX3)
            {
                offset = -offset;
            }
            double needle = _linkSpacing + _linkSpacing + _linkSpacing * interPNo + offset;
            if (currY1 >= currY3)
            {
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY3 - needle, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY3 - needle, currX3, currY3 - needle, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currY3 - needle, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
            else
            {
                autoPilot[0] = new Edge(currX1, currY1, currX1, currY1 - needle, 10, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[1] = new Edge(currX1, currY1 - needle, currX3, currY1 - needle, 11, _startNodeID, _targetNodeID, _currLinkID, true);
                autoPilot[2] = new Edge(currX3, currY1 - needle, currX3, currY3, 12, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        }

        return autoPilot;
    }

    /**
     * Returns true when the edge is orthogonal and not of zero length.
     */
    private boolean testCreatedOrthogonalEdge(Edge currEdge)
    {
        boolean orthogonal = false;
        boolean degenerate = true;

        // One of the coordinates must be equal.
        if ((currEdge._startAndEnd[0] == currEdge._startAndEnd[2]) || (currEdge._startAndEnd[1] == currEdge._startAndEnd[3]))
        {
            orthogonal = true;
        }
        if ((currEdge._startAndEnd[0] != currEdge._startAndEnd[2]) || (currEdge._startAndEnd[1] != currEdge._startAndEnd[3]))
        {
            degenerate = false;
        }

        if ((orthogonal) && (degenerate == false))
        {
            return true;
        }

        return false;
    }

    /**
     * Resets all datafields to their default values.
     */
    private void resetStartConditions()
    {
        Node._instanceCounter = -1;

        _nodes = null;
        _componentToNode.clear();
        _nodeToComponent.clear();
        _handleIDToLxLink.clear();
        _overallNodeBounds = null;

        _linkSpacing = Settings.LINK_SPACING;
        _distanceToNode = Settings.DISTANCE_TO_NODE;
        _closeRange = Settings.CLOSE_RANGE;
        _closeRangeHandling = Settings.CLOSE_RANGE_HANDLING;
        _leftRouting = !Settings.RIGHT_ROUTING_ONLY;
        _centeredOrthogonalOnly = Settings.CENTERED_ORTHOGONAL_ONLY;
        _rightRoutingOnly = Settings.RIGHT_ROUTING_ONLY;
        _maxBundleSize = Settings.MAX_BUNDLE_SIZE;
        _maxRoutingRecursion = Settings.MAX_ROUTING_RECURSION;
        _judgeByTargetLocation = Settings.JUDGE_BY_TARGET_LOCATION;
        _judgeByObstacleLength = Settings.JUDGE_BY_OBSTACLE_LENGTH;
        _judgeByDistanceToTarget = Settings.JUDGE_BY_DISTANCE_TO_TARGET;
        _globalTargetDetection = Settings.GLOBAL_TARGET_DETECTION;
        _ignoreAllObstacles = Settings.IGNORE_ALL_OBSTACLES;
        _ignoreLinkObstacles = Settings.IGNORE_LINK_OBSTACLES;
        _ignoreNodeObstacles = Settings.IGNORE_NODE_OBSTACLES;
        _ignoreBundleHit = Settings.IGNORE_BUNDLE_HIT;
        _ignoreSelfHit = Settings.IGNORE_SELF_HIT;
        _simplify = Settings.SIMPLIFY;
        _maxPathRatio = Settings.MAX_PATH_RATIO;
        _maxEdgeNumber = Settings.MAX_EDGE_NUMBER;

        _cut = false;
        _hitList.clear();
        _wasToggled = false;
        _diagonalReflected = false;
        _recursionControl = 0;

        _obstacles.clear();

        _validatedEdges.clear();

        _toNodeOffset = 0;
        _eastOffset = 0;
        _southOffset = 0;
        _westOffset = 0;
        _northOffset = 0;

        _lastTargeting = new double[6];

        _lastObstacleEdge = null;

        _lastHit = true;

        _simlificationRecursionCounter = 0;

        _directionJudgement = false;
    }

    /**
     * Returns the maximal number of links between a node and the same target node.
     */
    private int calculateMaxBundleSize()
    {
        int maxBundleSize = 1;

        Enumeration hElem = null;
        int iHandlesCounter = 0;
        int currParentNodeID = -1;

        for (int i = 0; i < _nodes.length; i++)
        {
            hElem = _nodes[i]._handles.keys();
            while (hElem.hasMoreElements())
            {
                currParentNodeID = ((Handle)_nodes[i]._handles.get(hElem.nextElement()))._parentNodeID;
                Enumeration spyHandle = _nodes[i]._handles.keys();

                iHandlesCounter = 0;
                while (spyHandle.hasMoreElements())
                {
                    if (currParentNodeID == ((Handle)_nodes[i]._handles.get(spyHandle.nextElement()))._parentNodeID)
                    {
                        iHandlesCounter++;
                    }
                }
                maxBundleSize = (maxBundleSize < iHandlesCounter) ? iHandlesCounter : maxBundleSize;
            }
        }
        return maxBundleSize;
    }

    /**
     * Sorts the handles of all nodes.
     */
    private void sortHandles()
    {
        for (int i = 0; i < _nodes.length; i++)
        {
            _nodes[i].sortHandles();
        }
    }

    /**
     * Sorts the nodes by their average link length.
     */
    private LxComponent[] sortLxNodes(LxComponent[] theLxNodes)
    {
        if (theLxNodes.length < 2)
        {
            return theLxNodes;
        }
        else
        {
            Arrays.sort(theLxNodes, new Comparator()
            {
                public int compare(Object node1, Object node2)
                {
                    LxComponent theFirstNode = (LxComponent)node1;
                    LxComponent theSecondNode = (LxComponent)node2;
                    double averageLinkLengthOfLxNode1 = averageLinkLength(theFirstNode);
                    double averageLinkLengthOfLxNode2 = averageLinkLength(theSecondNode);

                    if (averageLinkLengthOfLxNode1 <= averageLinkLengthOfLxNode2)
                    {
                        return -1;
                    }
                    return 1;
                }
            });

            return theLxNodes;
        }
    }

    /**
     * Returns the average length of the links of a node.
     */
    private double averageLinkLength(LxComponent lxNode)
    {
        LxAbstractLink[] lxLinks = _lxGraph.getLinks(lxNode);
        double averageLinkLength = 0;
        int linkAmount = 0;

        for (int i = 0; i < lxLinks.length; i++)
        {
            LxHandle handle1 = lxLinks[i].getHandle1();
            LxHandle handle2 = lxLinks[i].getHandle2();
            averageLinkLength += distanceP1P2(handle1.getCenterX(), handle1.getCenterY(), handle2.getCenterX(), handle2.getCenterY());
            linkAmount++;
        }
        averageLinkLength = averageLinkLength / linkAmount;

        return averageLinkLength;
    }

    /**
     * Builds the internal nodes and handles from the JLoox nodes and links.
     */
    private boolean collectInfo()
    {
        if ((_nodesToRoute == null) || (_linksToRoute == null) || (_nodesToRoute.length < 1) || (_linksToRoute.length < 1))
        {
            _nodesToRoute = null;
            _linksToRoute = null;

            return false;
        }

        _nodes = new Node[_nodesToRoute.length];

        double zoomFactor = 0;

        for (int slotNo = 0; slotNo < _nodesToRoute.length; slotNo++)
        {
            // Nodes that don't zoom are scaled back by the zoom factor of the first view.
            zoomFactor = 1;
            if (_nodesToRoute[slotNo].isZoomable() == false)
            {
                try
                {
                    zoomFactor = _nodesToRoute[slotNo].getGraph().getView(0).getZoomFactor();
                }
                catch (Exception e)
                {
                }
            }

            double left = (int)_nodesToRoute[slotNo].getCenterX() - ((_nodesToRoute[slotNo].getWidth() / 2.0) / zoomFactor);
            double top = (int)_nodesToRoute[slotNo].getCenterY() - ((_nodesToRoute[slotNo].getHeight() / 2.0) / zoomFactor);
            double width = (int)_nodesToRoute[slotNo].getWidth() / zoomFactor;
            double height = (int)_nodesToRoute[slotNo].getHeight() / zoomFactor;

            Node currNode = new Node(new double[] {
            left,
            top,
            left + width,
            top,
            left + width,
            top + height,
            left,
            top + height
            }, _linkSpacing);

            _nodes[slotNo] = currNode;

            _componentToNode.put(_nodesToRoute[slotNo], currNode);
            _nodeToComponent.put(currNode, _nodesToRoute[slotNo]);
        }

        LxAbstractLink currLxLink;

        for (int slotNo = 0; slotNo < _linksToRoute.length; slotNo++)
        {
            currLxLink = _linksToRoute[slotNo];
            LxComponent lxComponent = currLxLink.getHandle1().getComponent();
            Node currNodeA = (Node)_componentToNode.get(lxComponent);
            Handle currHandleA = new Handle(currNodeA._nodeID, new double[] {currNodeA._position[0], currNodeA._position[1]}, true);

            _handleIDToLxLink.put(new Integer(currHandleA._handleID), _linksToRoute[slotNo]);

            lxComponent = currLxLink.getHandle2().getComponent();
            Node currNodeB = (Node)_componentToNode.get(lxComponent);
            Handle currHandleB = new Handle(currNodeB._nodeID, new double[] {currNodeB._position[0], currNodeB._position[1]}, false);

            currNodeA._handleSortCounter++;
            currNodeB._handleSortCounter++;
            currHandleA._sortIndex = currNodeA._handleSortCounter;
            currHandleB._sortIndex = currNodeB._handleSortCounter;

            currNodeA._handles.put(currHandleA, currHandleB);
            currNodeB._handles.put(currHandleB, currHandleA);
        }

        return true;
    }

    /**
     * Marks only the nodes that were moved, and the nodes linked to them, for routing.
     */
    public boolean routeMovedOnly()
    {
        for (int i = 0; i < _nodes.length; i++)
        {
            _nodes[i]._shouldBeRouted = true;
        }

        double x = 0;
        double y = 0;
        double width = 0;
        double height = 0;

        Node currNode;
        Handle currHandle;

        for (int idx = 0; idx < _nodesToRoute.length; idx++)
        {
            x = (int)_nodesToRoute[idx].getX();
            y = (int)_nodesToRoute[idx].getY();
            width = (int)_nodesToRoute[idx].getWidth();
            height = (int)_nodesToRoute[idx].getHeight();
            double centerX = width / 2 + x;
            double centerY = height / 2 + y;

            currNode = (Node)_componentToNode.get(_nodesToRoute[idx]);
            if ((currNode._position[0] == centerX) && (currNode._position[1] == centerY))
            {
                // The node has not moved.
                currNode._shouldBeRouted = false;

                Enumeration c = currNode._handles.keys();
                while (c.hasMoreElements())
                {
                    currHandle = (Handle)c.nextElement();
                    currHandle._shouldBeRouted = false;
                }
            }
        }

        for (int i = 0; i < _nodes.length; i++)
        {
            if (_nodes[i]._shouldBeRouted)
            {
                LxComponent component = (LxComponent)_nodeToComponent.get(_nodes[i]);
                x = (int)component.getX();
                y = (int)component.getY();
                width = (int)component.getWidth();
                height = (int)component.getHeight();

                _nodes[i]._nodeBounds[0] = x;
                _nodes[i]._nodeBounds[1] = y;
                _nodes[i]._nodeBounds[2] = x + width;
                _nodes[i]._nodeBounds[3] = y;
                _nodes[i]._nodeBounds[4] = x + width;
                _nodes[i]._nodeBounds[5] = y + height;
                _nodes[i]._nodeBounds[6] = x;
                _nodes[i]._nodeBounds[7] = y + height;
                _nodes[i]._position = new double[] {width / 2 + x, height / 2 + y};

                _nodes[i]._links.clear();
                _nodes[i]._northSet.clear();
                _nodes[i]._eastSet.clear();
                _nodes[i]._southSet.clear();
                _nodes[i]._westSet.clear();
                _nodes[i]._northSector = null;
                _nodes[i]._eastSector = null;
                _nodes[i]._southSector = null;
                _nodes[i]._westSector = null;
                _nodes[i]._northSiteCount = 0;
                _nodes[i]._eastSiteCount = 0;
                _nodes[i]._southSiteCount = 0;
                _nodes[i]._westSiteCount = 0;

                Enumeration currCurly = _nodes[i]._handles.keys();
                while (currCurly.hasMoreElements())
                {
                    currHandle = (Handle)currCurly.nextElement();
                    Handle currHandle2 = (Handle)_nodes[i]._handles.get(currHandle);
                    currHandle2._handlePosition = currHandle2._itsNodePosition;
                    currHandle2._shouldBeRouted = true;

                    currHandle._itsNodePosition = _nodes[i]._position;
                    currHandle._handlePosition = _nodes[i]._position;
                    currHandle._shouldBeRouted = true;

                    _nodes[currHandle2._parentNodeID]._shouldBeRouted = true;
                }
            }
        }

        return true;
    }

    /**
     * Routes all links and sets their paths.
     */
    public int run()
    {
        resetStartConditions();

        if (collectInfo() == false)
        {
            return -1;
        }

        sortHandles();
        routeLinks();
        drawLinks();

        return 1;
    }
}
