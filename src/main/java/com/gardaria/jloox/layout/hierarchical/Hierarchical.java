package com.gardaria.jloox.layout.hierarchical;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * The layered placement of a hierarchical layout, computed on a <code>Graph</code>:
 * <ol>
 * <li>each node goes on the level after the deepest of the nodes that lead to it, so the nodes
 * that nothing leads to are on the first level and every edge goes down at least one level;</li>
 * <li>an edge that crosses levels gets a dummy node on each of them, to be routed through;</li>
 * <li>the nodes of each level are ordered by the mean order of their neighbours on the level
 * above, then below, sweep after sweep, keeping the order with the fewest crossings;</li>
 * <li>along its level each node goes as near as it can to the mean place of its neighbours, nodes
 * staying in order and at least the horizontal spacing apart; the dummy nodes count more, to keep
 * long edges straight; the levels are the vertical spacing apart.</li>
 * </ol>
 * Places are in the frame of the layout (x along a level, y from level to level), starting at 0.
 */
public class Hierarchical {

    /** Messages returned by compute. LxHierarchicalLayout tells them apart by their endings. */
    private static final String ONE_NODE_MESSAGE = "The graph must have at least two nodes.";
    private static final String CYCLES_MESSAGE = "The graph contains cycles.";
    private static final String TOO_MANY_LEVELS_MESSAGE = "The graph has too many nested sub-graphs.";

    /** Number of ordering sweeps, alternately down and up. */
    private static final int ORDERING_SWEEPS = 24;
    /** Number of placement rounds, each one down then up. */
    private static final int PLACEMENT_ROUNDS = 4;
    /** How much more a dummy node's pull counts when placing the nodes. */
    private static final double DUMMY_WEIGHT = 8;

    /** The largest number of levels allowed; compute fails with more. */
    public int _maxLevels = 50;

    /**
     * These defaults apply when the setters are not called.
     */
    private double _hSpacing = 10;
    private double _vSpacing = 10;

    /** Sets the spacing between two nodes of a level. */
    public void setHSpacing(double hSpacing) {
        _hSpacing = hSpacing;
    }

    /** Sets the spacing between two levels. */
    public void setVSpacing(double vSpacing) {
        _vSpacing = vSpacing;
    }

    /**
     * Puts the nodes of the graph in levels and computes their places. Returns null when done,
     * else a message: fewer than two nodes, a cycle in the graph, or more levels than allowed.
     */
    public String compute(Graph graph) {
        // Only component nodes count here; dummies from an earlier run do not.
        if(graph._componentCount < 2)
            return ONE_NODE_MESSAGE;

        // Levels, in topological order: the deepest node leading to a node decides its level.
        Vector nodes = graph._nodes;
        // Indexed by a node's position in nodes. Edge targets are always component nodes, so
        // indexOf stays below _componentCount even while dummies of an earlier run still follow
        // them.
        int[] pending = new int[graph._componentCount];
        Vector ready = new Vector();
        for(int i = 0; i < graph._componentCount; i++) {
            Graph.Node n = (Graph.Node)nodes.elementAt(i);
            // Reset so that a rerun does not start from old levels.
            n._level = 0;
            pending[i] = n._in.size();
            if(pending[i] == 0)
                ready.add(n);
        }
        int done = 0;
        int levelCount = 0;
        while(!ready.isEmpty()) {
            Graph.Node n = (Graph.Node)ready.remove(0);
            done++;
            levelCount = Math.max(levelCount, n._level + 1);
            for(int k = 0; k < n._out.size(); k++) {
                Graph.Node t = ((Graph.Edge)n._out.elementAt(k))._target;
                // Each node takes the length of the longest path to it from a node with no
                // incoming edge. Example: edges a→b, b→c and a→c put a, b and c on levels 0, 1 and
                // 2, so a→c crosses level 1.
                t._level = Math.max(t._level, n._level + 1);
                int i = nodes.indexOf(t);
                if(--pending[i] == 0)
                    ready.add(t);
            }
        }
        // Nodes never made ready have an incoming edge from a cycle or from a node behind one.
        if(done < graph._componentCount)
            return CYCLES_MESSAGE;
        if(levelCount > _maxLevels)
            return TOO_MANY_LEVELS_MESSAGE;

        // Dummy nodes on the levels that an edge crosses; neighbours from level to level.
        nodes.setSize(graph._componentCount);
        for(int i = 0; i < graph._componentCount; i++) {
            Graph.Node n = (Graph.Node)nodes.elementAt(i);
            n._up.clear();
            n._down.clear();
        }
        for(int k = 0; k < graph._edges.size(); k++) {
            Graph.Edge e = (Graph.Edge)graph._edges.elementAt(k);
            e._dummies.clear();
            Graph.Node previous = e._source;
            // Example: a source on level 1 and a target on level 4 give dummies on levels 2 and 3,
            // and three segments between next levels.
            for(int level = e._source._level + 1; level <= e._target._level; level++) {
                Graph.Node next = e._target;
                if(level < e._target._level) {
                    // A null component marks a dummy, and placeLevel weights such nodes with
                    // DUMMY_WEIGHT.
                    next = new Graph.Node(null, 0, 0);
                    next._level = level;
                    nodes.add(next);
                    e._dummies.add(next);
                }
                previous._down.add(next);
                next._up.add(previous);
                previous = next;
            }
        }

        Graph.Node[][] levels = order(nodes, levelCount);
        place(levels);

        // Levels one after the other, each as thick as its thickest node.
        double y = 0;
        for(int l = 0; l < levelCount; l++) {
            double thickness = 0;
            for(int i = 0; i < levels[l].length; i++)
                thickness = Math.max(thickness, levels[l][i]._height);
            for(int i = 0; i < levels[l].length; i++)
                levels[l][i]._y = y + thickness / 2;
            y += thickness + _vSpacing;
        }
        return null;
    }

    /**
     * Orders the nodes of each level. The first order follows a depth-first walk from the first
     * level; sweeps then sort each level by the mean order of its neighbours on the level
     * above (sweeping down) or below (sweeping up).
     */
    private Graph.Node[][] order(Vector nodes, int levelCount) {
        Vector[] rows = new Vector[levelCount];
        for(int l = 0; l < levelCount; l++)
            rows[l] = new Vector();
        java.util.IdentityHashMap seen = new java.util.IdentityHashMap();
        for(int i = 0; i < nodes.size(); i++) {
            Graph.Node n = (Graph.Node)nodes.elementAt(i);
            // Only level 0 nodes have no neighbour above, and every node is reached from one of
            // them, so every node lands in exactly one row.
            if(n._up.isEmpty())
                walk(n, rows, seen);
        }
        Graph.Node[][] levels = new Graph.Node[levelCount][];
        for(int l = 0; l < levelCount; l++) {
            levels[l] = (Graph.Node[])rows[l].toArray(new Graph.Node[0]);
            renumber(levels[l]);
        }

        int best = crossings(levels);
        Graph.Node[][] bestLevels = copy(levels);
        // Stops early once a level order without crossings is found.
        for(int sweep = 0; sweep < ORDERING_SWEEPS && best > 0; sweep++) {
            if(sweep % 2 == 0)
                for(int l = 1; l < levelCount; l++)
                    sortByNeighbours(levels[l], true);
            else
                for(int l = levelCount - 2; l >= 0; l--)
                    sortByNeighbours(levels[l], false);
            int c = crossings(levels);
            if(c < best) {
                best = c;
                bestLevels = copy(levels);
            }
        }
        // The nodes are shared by all copies, and their _order was left by the last sweep, not by
        // the best arrangement.
        for(int l = 0; l < levelCount; l++)
            renumber(bestLevels[l]);
        return bestLevels;
    }

    private static void walk(Graph.Node n, Vector[] rows, java.util.IdentityHashMap seen) {
        if(seen.containsKey(n))
            return;
        seen.put(n, n);
        rows[n._level].add(n);
        for(int i = 0; i < n._down.size(); i++)
            walk((Graph.Node)n._down.elementAt(i), rows, seen);
    }

    private static void renumber(Graph.Node[] level) {
        for(int i = 0; i < level.length; i++)
            level[i]._order = i;
    }

    private static Graph.Node[][] copy(Graph.Node[][] levels) {
        Graph.Node[][] c = new Graph.Node[levels.length][];
        for(int l = 0; l < levels.length; l++)
            c[l] = (Graph.Node[])levels[l].clone();
        return c;
    }

    /** Sorts a level by the mean order of the neighbours above (or below); a node with none
        keeps its own order as its key. The sort is stable. */
    private static void sortByNeighbours(Graph.Node[] level, boolean above) {
        final double[] key = new double[level.length];
        for(int i = 0; i < level.length; i++) {
            Vector neighbours = above ? level[i]._up : level[i]._down;
            if(neighbours.isEmpty()) {
                // A node with no neighbour on that side keeps its current position as its key, so
                // it stays near its place.
                key[i] = level[i]._order;
                continue;
            }
            double sum = 0;
            for(int k = 0; k < neighbours.size(); k++)
                sum += ((Graph.Node)neighbours.elementAt(k))._order;
            key[i] = sum / neighbours.size();
        }
        // _order briefly becomes the index into key so the comparator can find each node's key.
        // renumber then makes it the new position.
        for(int i = 0; i < level.length; i++)
            level[i]._order = i;
        // Arrays.sort on objects is stable, so ties keep their current order.
        Arrays.sort(level, new Comparator() {
                public int compare(Object a, Object b) {
                    return Double.compare(key[((Graph.Node)a)._order], key[((Graph.Node)b)._order]);
                }
            });
        renumber(level);
    }

    /** Number of crossings between the segments joining each level to the next. */
    private static int crossings(Graph.Node[][] levels) {
        int count = 0;
        for(int l = 0; l + 1 < levels.length; l++) {
            Vector segments = new Vector();
            for(int i = 0; i < levels[l].length; i++)
                for(int k = 0; k < levels[l][i]._down.size(); k++)
                    segments.add(new int[] {i, ((Graph.Node)levels[l][i]._down.elementAt(k))._order});
            for(int a = 0; a < segments.size(); a++) {
                int[] s = (int[])segments.elementAt(a);
                for(int b = a + 1; b < segments.size(); b++) {
                    int[] t = (int[])segments.elementAt(b);
                    // Two segments cross when their ends are in opposite order. Segments sharing
                    // an end give 0 and do not count. Example: (0,2) and (1,0) cross.
                    if((s[0] - t[0]) * (s[1] - t[1]) < 0)
                        count++;
                }
            }
        }
        return count;
    }

    /**
     * Places the nodes along their levels: first side by side, then round after round, each level
     * (going down, then up) as near as it can to its neighbours above (then below).
     */
    private void place(Graph.Node[][] levels) {
        for(int l = 0; l < levels.length; l++) {
            double[] offset = offsets(levels[l]);
            for(int i = 0; i < levels[l].length; i++)
                levels[l][i]._x = offset[i];
        }
        for(int round = 0; round < PLACEMENT_ROUNDS; round++) {
            for(int l = 1; l < levels.length; l++)
                placeLevel(levels[l], true);
            for(int l = levels.length - 2; l >= 0; l--)
                placeLevel(levels[l], false);
        }

        // Shifts everything so that the leftmost left edge over all levels is at 0.
        double left = Double.MAX_VALUE;
        for(int l = 0; l < levels.length; l++)
            for(int i = 0; i < levels[l].length; i++)
                left = Math.min(left, levels[l][i]._x - levels[l][i]._width / 2);
        for(int l = 0; l < levels.length; l++)
            for(int i = 0; i < levels[l].length; i++)
                levels[l][i]._x -= left;
    }

    /** Places of the nodes of a level put side by side from 0, the spacing apart. */
    private double[] offsets(Graph.Node[] level) {
        double[] offset = new double[level.length];
        for(int i = 1; i < level.length; i++)
            offset[i] = offset[i - 1] + level[i - 1]._width / 2 + _hSpacing + level[i]._width / 2;
        return offset;
    }

    /**
     * Moves the nodes of a level as near as they can to the mean place of their neighbours above
     * (or below), keeping their order and spacing: the weighted least squares fit under those
     * constraints, found by pooling adjacent violators. A node with no such neighbour only
     * weakly keeps its place.
     */
    private void placeLevel(Graph.Node[] level, boolean above) {
        int m = level.length;
        if(m == 0)
            return;
        // With x = offset + v, the order and spacing rules become v non-decreasing along the
        // level, so the fit is done on v.
        double[] offset = offsets(level);
        double[] value = new double[m];
        double[] weight = new double[m];
        int[] size = new int[m];
        int blocks = 0;
        for(int i = 0; i < m; i++) {
            Vector neighbours = above ? level[i]._up : level[i]._down;
            double wanted;
            double w;
            if(neighbours.isEmpty()) {
                wanted = level[i]._x;
                // With such a tiny weight, the node follows whatever block it is pooled with.
                w = 0.01;
            }
            else {
                double sum = 0;
                for(int k = 0; k < neighbours.size(); k++)
                    sum += ((Graph.Node)neighbours.elementAt(k))._x;
                wanted = sum / neighbours.size();
                // Each neighbour counts once. A dummy has one neighbour on each side, so its pull
                // is DUMMY_WEIGHT.
                w = neighbours.size() * ((level[i]._component == null) ? DUMMY_WEIGHT : 1);
            }
            value[blocks] = wanted - offset[i];
            weight[blocks] = w;
            size[blocks] = 1;
            // Blocks merge while the new one wants to be left of the previous one, taking their
            // weighted mean. Example: offsets 0 and 40 both wanting 100 give v values 100 and 60,
            // pooled to 80, so x is 80 and 120.
            while(blocks > 0 && value[blocks - 1] > value[blocks]) {
                double total = weight[blocks - 1] + weight[blocks];
                value[blocks - 1] = (value[blocks - 1] * weight[blocks - 1] + value[blocks] * weight[blocks]) / total;
                weight[blocks - 1] = total;
                size[blocks - 1] += size[blocks];
                blocks--;
            }
            blocks++;
        }
        int i = 0;
        // All nodes of a block share its v, so they keep the spacing given by offsets.
        for(int b = 0; b < blocks; b++)
            for(int k = 0; k < size[b]; k++, i++)
                level[i]._x = value[b] + offset[i];
    }
}
