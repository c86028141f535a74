package com.gardaria.jloox.layout.hierarchical;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.layout.LxHierarchicalLayout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * The directed graph that a hierarchical layout works on: one node per component, one edge per
 * link, going from the component of the link's first handle to the component of its second
 * handle (or the other way round for the links that the layout turns round).<br>
 * <code>initAlgorithm</code> builds it from the components and links; <code>Hierarchical</code>
 * then puts the nodes in levels and computes their places; <code>adjustObjects</code> finally moves
 * the components there, in the layout's direction, and lays the links along the levels.<br>
 * Places are computed in a frame of the layout itself: <i>x</i> along a level, <i>y</i> from one
 * level to the next; the direction turns that frame into graph coordinates.
 */
public class Graph {

    /** Direction of the layout, one of LxHierarchicalLayout's TOP_TO_BOTTOM ... RIGHT_TO_LEFT. */
    private final int _direction;
    /** Whether the links are made straight lines between their ends. */
    private final boolean _straightenPaths;

    /** The nodes: those of the components first, in their order, then the dummy nodes. */
    final Vector _nodes = new Vector();
    /** The edges (Edge), one per link between two different components. */
    final Vector _edges = new Vector();
    /** Number of component nodes at the head of _nodes. */
    int _componentCount;

    /** A node: a component, or a dummy point that a link passes through on a level it crosses. */
    static final class Node {
        final LxComponent _component;
        /** Size along the level and from one level to the next. */
        final double _width;
        final double _height;
        /** Edges ending here and starting here. */
        final Vector _in = new Vector();
        final Vector _out = new Vector();
        /** Nodes of the level above and of the level below that are joined to this one. */
        final Vector _up = new Vector();
        final Vector _down = new Vector();
        int _level;
        int _order;
        double _x;
        double _y;

        Node(LxComponent component, double width, double height) {
            _component = component;
            _width = width;
            _height = height;
        }
    }

    /** An edge: a link, from its source to its target in the layout, with its dummy nodes. */
    static final class Edge {
        final LxAbstractLink _link;
        Node _source;
        Node _target;
        /** Dummy nodes from the source to the target, one per level crossed. */
        final Vector _dummies = new Vector();

        Edge(LxAbstractLink link, Node source, Node target) {
            _link = link;
            _source = source;
            _target = target;
        }
    }

    /**
     * Creates the graph of a hierarchical layout.
     * @param direction the direction of the layout (LxHierarchicalLayout.TOP_TO_BOTTOM ...)
     * @param straightenPaths whether the links become straight lines
     * @param orthogonalizePaths paths parallel to the axes; the layout offers no such paths and
     *                           always passes false
     */
    public Graph(int direction, boolean straightenPaths, boolean orthogonalizePaths) {
        _direction = direction;
        _straightenPaths = straightenPaths;
    }

    /** Whether the levels are stacked vertically. */
    private boolean isVertical() {
        return _direction != LxHierarchicalLayout.LEFT_TO_RIGHT && _direction != LxHierarchicalLayout.RIGHT_TO_LEFT;
    }

    /**
     * Builds the nodes and the edges. The links whose ends are not both among the components, or
     * whose two ends are the same component, are left out.<br>
     * When the roots are some of the components only, the links that lead into a root are turned
     * round, and so are the links that close a cycle along a walk from the roots (then from the
     * other nodes): the graph then has no cycle and the roots are on the first level. The links
     * turned round are added to reversedEdges. When every component is given as a root (or none
     * is), the links keep their direction and the first level holds the components that no link
     * leads into.
     */
    public void initAlgorithm(LxComponent[] components, LxAbstractLink[] edges,
                              Vector reversedEdges, LxComponent[] roots) {
        _nodes.clear();
        _edges.clear();
        IdentityHashMap nodeOf = new IdentityHashMap();
        for(int i = 0; i < components.length; i++) {
            LxComponent c = components[i];
            // For horizontal layouts the levels run along y, so a component's height is its size
            // along a level and its width is the depth of a level.
            Node n = isVertical() ? new Node(c, c.getWidth(), c.getHeight())
                                  : new Node(c, c.getHeight(), c.getWidth());
            nodeOf.put(c, n);
            _nodes.add(n);
        }
        // This count is fixed before any dummy node exists. Hierarchical cuts _nodes back to it on
        // each run, which drops the dummies of an earlier run.
        _componentCount = _nodes.size();

        for(int i = 0; edges != null && i < edges.length; i++) {
            LxAbstractLink link = edges[i];
            // A link missing a handle cannot be given ends, so it stays out of the graph and its
            // path is never set.
            if(link == null || link.getHandle1() == null || link.getHandle2() == null)
                continue;
            Node source = (Node)nodeOf.get(link.getHandle1().getComponent());
            Node target = (Node)nodeOf.get(link.getHandle2().getComponent());
            // Self-links would put a node below itself, so they are skipped along with links to
            // components outside this layout.
            if(source == null || target == null || source == target)
                continue;
            Edge e = new Edge(link, source, target);
            source._out.add(e);
            target._in.add(e);
            _edges.add(e);
        }

        Vector rootNodes = new Vector();
        for(int i = 0; roots != null && i < roots.length; i++) {
            Node n = (Node)nodeOf.get(roots[i]);
            // Roots that are not components of the layout are ignored, and a root listed twice
            // counts once, so the size test below compares distinct nodes.
            if(n != null && !rootNodes.contains(n))
                rootNodes.add(n);
        }
        // With all roots or none, nothing is turned round, so a cycle among the links stays in the
        // graph and Hierarchical.compute reports it.
        if(rootNodes.isEmpty() || rootNodes.size() == _componentCount)
            return;

        // Turning edges round changes only _in and _out, and _edges keeps its order, so this loop
        // sees every edge once.
        for(int i = 0; i < _edges.size(); i++) {
            Edge e = (Edge)_edges.elementAt(i);
            if(rootNodes.contains(e._target) && !rootNodes.contains(e._source))
                reverse(e, reversedEdges);
        }
        IdentityHashMap state = new IdentityHashMap();
        // Walking from the roots first decides which edge of a cycle through a root is turned: the
        // one leading back towards the root.
        for(int i = 0; i < rootNodes.size(); i++)
            breakCycles((Node)rootNodes.elementAt(i), state, reversedEdges);
        for(int i = 0; i < _componentCount; i++) {
            Node n = (Node)_nodes.elementAt(i);
            if(n._in.isEmpty())
                breakCycles(n, state, reversedEdges);
        }
        // This last pass reaches nodes that lie only on cycles, where every node has an incoming
        // edge. breakCycles returns at once for nodes already walked.
        for(int i = 0; i < _componentCount; i++)
            breakCycles((Node)_nodes.elementAt(i), state, reversedEdges);
    }

    /**
     * Depth-first walk from n that turns round the edges leading back to a node still on the
     * walk. state maps a node to ON_WALK while its descendants are walked, then to DONE.
     */
    private void breakCycles(Node n, IdentityHashMap state, Vector reversedEdges) {
        if(state.containsKey(n))
            return;
        state.put(n, ON_WALK);
        // Take a snapshot, since reverse removes edges from n._out while this loop runs.
        Object[] out = n._out.toArray();
        for(int i = 0; i < out.length; i++) {
            Edge e = (Edge)out[i];
            // An edge to a node still on the walk closes a cycle. Once turned, it runs from that
            // ancestor to n, like the walk itself. Edges to DONE nodes cannot close a cycle and
            // are left as they are.
            if(state.get(e._target) == ON_WALK)
                reverse(e, reversedEdges);
            else
                breakCycles(e._target, state, reversedEdges);
        }
        state.put(n, DONE);
    }

    /**
     * These are compared with ==, so only identity matters, and the two constants are distinct
     * objects.
     */
    private static final Object ON_WALK = "on walk";
    private static final Object DONE = "done";

    /** Turns an edge round, and records its link in reversedEdges (or takes it out again). */
    private static void reverse(Edge e, Vector reversedEdges) {
        e._source._out.remove(e);
        e._target._in.remove(e);
        Node n = e._source;
        e._source = e._target;
        e._target = n;
        e._source._out.add(e);
        e._target._in.add(e);
        // An edge can be turned twice, once for leading into a root and again on a walk. It then
        // has its own direction back, and its link must leave the list.
        if(reversedEdges.contains(e._link))
            reversedEdges.remove(e._link);
        else
            reversedEdges.add(e._link);
    }

    /**
     * Moves the components to the places computed by Hierarchical, turned to the layout's
     * direction, then lays out the links.<br>
     * The drawing is put in rect: centered in it for LxHierarchicalLayout.CENTER_ALIGNMENT, else
     * with its upper left corner hSpacing and vSpacing inside the upper left corner of rect.<br>
     * Links become straight lines when the paths are straightened; otherwise a link that crosses
     * levels is bent at the places kept for it on those levels, and a link between two next
     * levels is left as it is. The links of reversedEdges run against the layout, so their bends
     * are taken in the other order.
     */
    public void adjustObjects(Rectangle2D rect, int alignment, double hSpacing, double vSpacing,
                              Vector reversedEdges) {
        Rectangle2D box = null;
        for(int i = 0; i < _componentCount; i++) {
            Node n = (Node)_nodes.elementAt(i);
            // The box is first measured without a shift, in graph coordinates, where the
            // component's own width and height apply.
            Point2D p = toGraph(n._x, n._y, 0, 0);
            LxComponent c = n._component;
            Rectangle2D b = new Rectangle2D.Double(p.getX() - c.getWidth() / 2, p.getY() - c.getHeight() / 2,
                                                   c.getWidth(), c.getHeight());
            if(box == null)
                box = b;
            else
                box.add(b);
        }
        // With no components there is nothing to move or route.
        if(box == null)
            return;

        double shiftX;
        double shiftY;
        if(alignment == LxHierarchicalLayout.CENTER_ALIGNMENT) {
            shiftX = rect.getCenterX() - box.getCenterX();
            shiftY = rect.getCenterY() - box.getCenterY();
        }
        else {
            // Example: rect x 100, hSpacing 10 and box x -40 give shiftX 150, so the box's left
            // edge lands at 110.
            shiftX = rect.getX() + hSpacing - box.getX();
            shiftY = rect.getY() + vSpacing - box.getY();
        }

        for(int i = 0; i < _componentCount; i++) {
            Node n = (Node)_nodes.elementAt(i);
            n._component.setCenter(toGraph(n._x, n._y, shiftX, shiftY));
        }

        for(int i = 0; i < _edges.size(); i++) {
            Edge e = (Edge)_edges.elementAt(i);
            LxAbstractLink link = e._link;
            int count = link.getPathPointCount();
            if(count < 2)
                continue;
            // The link's current end points are kept; only the points between them are replaced.
            Point2D start = link.getPathPoint(0);
            Point2D end = link.getPathPoint(count - 1);

            // The dummy nodes, in the order from the link's first handle to its second.
            Vector chain = new Vector(e._dummies);
            // Dummies run from source to target in the layout. For a turned link that means from
            // its second handle to its first, so the order is flipped.
            if(reversedEdges.contains(link))
                java.util.Collections.reverse(chain);

            Vector points = new Vector();
            points.add(start);
            if(!_straightenPaths) {
                // Without straightening, a link between two next levels has no dummies, and its
                // path is left as it is.
                if(chain.isEmpty())
                    continue;
                for(int k = 0; k < chain.size(); k++) {
                    Node d = (Node)chain.elementAt(k);
                    points.add(toGraph(d._x, d._y, shiftX, shiftY));
                }
            }
            points.add(end);
            // A straight link that already has just two points needs no new path.
            if(points.size() == 2 && count == 2)
                continue;

            // The path is a flat list of coordinates: x0, y0, x1, y1, ...
            double[] path = new double[2 * points.size()];
            for(int k = 0; k < points.size(); k++) {
                Point2D p = (Point2D)points.elementAt(k);
                path[2 * k] = p.getX();
                path[2 * k + 1] = p.getY();
            }
            link.setPath(path);
        }
    }

    /** Turns a place of the layout's frame into graph coordinates, then shifts it. */
    private Point2D toGraph(double x, double y, double shiftX, double shiftY) {
        switch(_direction) {
        case LxHierarchicalLayout.BOTTOM_TO_TOP:
            // Level y grows downward in the frame, so negating it stacks deeper levels upward. The
            // shift brings negative values back into rect.
            return new Point2D.Double(x + shiftX, -y + shiftY);
        case LxHierarchicalLayout.LEFT_TO_RIGHT:
            // Levels run along x, and the nodes of a level run along y.
            return new Point2D.Double(y + shiftX, x + shiftY);
        case LxHierarchicalLayout.RIGHT_TO_LEFT:
            return new Point2D.Double(-y + shiftX, x + shiftY);
        // This covers TOP_TO_BOTTOM and any direction not listed, matching isVertical.
        default:
            return new Point2D.Double(x + shiftX, y + shiftY);
        }
    }
}
