package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLayoutManager;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * The spring embedder that <code>LxSpringLayout</code> runs.<br>
 * Each link between two components is a spring that pulls its two ends towards the edge length,
 * and every two components push each other apart, the push growing as they come closer. At each
 * step every free component moves along the sum of the forces it gets, by no more than a limit
 * that shrinks from step to step; the steps stop once no component moves by more than epsilon.
 * Fixed components (the selected ones when "fix selected" is on, else those whose
 * <code>LxSpringNodeConstraints</code> say so) stay where they are. The weight of a node's
 * constraints makes it heavier (it moves less), the weight of a link's constraints multiplies
 * the pull of its spring.<br>
 * When the sizes are used, distances are measured between the borders of the components instead
 * of their centers. Free components are kept inside the rectangle, when it is not empty.<br>
 * The computed centers are left in <code>centerX</code> and <code>centerY</code>, in the order of
 * the components given to <code>compute</code>; the components themselves are not moved, except
 * for the intermediate positions shown every <i>repaint period</i> steps.
 */
class Spring {

    /** Messages returned by compute. LxSpringLayout.run tells them apart by their endings. */
    private static final String NO_COMPONENT_MESSAGE = "There is no component to layout";
    private static final String NON_CONNECTED_MESSAGE = "The graph is a non-connected graph!";
    private static final String ALL_FIXED_MESSAGE = "All the components are fixed";

    /** Upper bound on the number of steps, whatever epsilon is. */
    private static final int MAX_STEPS = 2000;
    /** Factor applied at each step to the largest move allowed. */
    private static final double COOLING = 0.97;

    /** Computed x coordinates of the centers of the components, filled by compute. */
    double[] centerX;
    /** Computed y coordinates of the centers of the components, filled by compute. */
    double[] centerY;

    private Rectangle2D _rectangle;
    private boolean _autoEdgeLength = true;
    private double _edgeLength = 1000;
    private boolean _widthIgnored = false;
    private boolean _heightIgnored = false;
    private boolean _fixSelected = false;
    private int _repaintPeriod = 0;
    private double _epsilon = 1.5;
    private HashMap _nodeConstraints;
    private WeakHashMap _linkConstraints;

    /** Sets the rectangle the free components are kept in; an empty rectangle sets no limit. */
    void setRectangle(Rectangle2D rectangle) {
        _rectangle = rectangle;
    }

    /** Whether the edge length is taken from the rectangle and the sizes of the components. */
    void setAutoEdgeLength(boolean autoEdgeLength) {
        _autoEdgeLength = autoEdgeLength;
    }

    /** The length that springs pull their links to, when it is not chosen automatically. */
    void setEdgeLength(double edgeLength) {
        _edgeLength = edgeLength;
    }

    /** Whether the widths of the components are left out of the distances. */
    void setWidthIgnored(boolean widthIgnored) {
        _widthIgnored = widthIgnored;
    }

    /** Whether the heights of the components are left out of the distances. */
    void setHeightIgnored(boolean heightIgnored) {
        _heightIgnored = heightIgnored;
    }

    /** Whether the selected components stay in place (else the node constraints say which). */
    void setFixSelected(boolean fixSelected) {
        _fixSelected = fixSelected;
    }

    /** Number of steps after which the components are moved to show the current positions;
        0 or less shows nothing before the end. */
    void setRepaintPeriod(int repaintPeriod) {
        _repaintPeriod = repaintPeriod;
    }

    /** The steps stop once no component moves by more than this. */
    void setEpsilon(double epsilon) {
        _epsilon = epsilon;
    }

    /** Constraints of the nodes (LxComponent to LxSpringNodeConstraints, values may be null). */
    void setNodeConstraints(HashMap nodeConstraints) {
        _nodeConstraints = nodeConstraints;
    }

    /** Constraints of the links (LxAbstractLink to LxSpringLinkConstraints). */
    void setLinkConstraints(WeakHashMap linkConstraints) {
        _linkConstraints = linkConstraints;
    }

    /**
     * Computes the positions of the first nodeCount components. Returns null when done, or a
     * message when there is no component, when the components and the links between them do not
     * form one connected graph, or when all the components are fixed; the centers then hold the
     * current centers of the components. When the layout thread is stopped, returns null with the
     * positions reached so far.
     */
    String compute(LxComponent[] components, int nodeCount) {
        // A nodeCount larger than the array is cut to its length. A negative count gives 0 through
        // Math.max, so the arrays below are never given a negative size.
        int n = (components == null) ? 0 : Math.min(nodeCount, components.length);
        centerX = new double[Math.max(n, 0)];
        centerY = new double[Math.max(n, 0)];
        if(n <= 0)
            return NO_COMPONENT_MESSAGE;

        // x and y are the centerX and centerY arrays themselves, so every move is written to the
        // results directly.
        double[] x = centerX;
        double[] y = centerY;
        double[] hw = new double[n];
        double[] hh = new double[n];
        double[] mass = new double[n];
        boolean[] fixed = new boolean[n];
        double meanSize = 0;
        IdentityHashMap indices = new IdentityHashMap();

        for(int i = 0; i < n; i++) {
            LxComponent c = components[i];
            // Components are matched by identity, not by equals, when links are resolved to
            // indices.
            indices.put(c, new Integer(i));
            x[i] = c.getCenterX();
            y[i] = c.getCenterY();
            // An ignored size counts as 0, so distances on that axis are measured from the
            // centers.
            hw[i] = _widthIgnored ? 0 : c.getWidth() / 2;
            hh[i] = _heightIgnored ? 0 : c.getHeight() / 2;
            // This is the mean of each component's larger side. For widths 40 and 60 with heights
            // 20 and 80, it is (40 + 80) / 2 = 60.
            meanSize += Math.max(c.getWidth(), c.getHeight()) / n;
            LxSpringNodeConstraints nc = (_nodeConstraints == null) ? null
                : (LxSpringNodeConstraints)_nodeConstraints.get(c);
            if(_fixSelected)
                fixed[i] = c.isSelected();
            else
                fixed[i] = nc != null && nc.isFixed();
            // Mass is 1 plus the weight, with a negative weight counted as 0. A weight of 3 gives
            // mass 4, so the component moves a quarter as far.
            mass[i] = 1 + ((nc != null) ? Math.max(0, nc.getWeight()) : 0);
        }

        // The springs: the links of the graph whose two ends are among the components.
        Vector springs = new Vector();
        // Links are looked up only in the graph of the first component.
        LxAbstractGraph graph = components[0].getGraph();
        LxComponent[] all = (graph == null) ? new LxComponent[0] : graph.getComponents();
        for(int i = 0; i < all.length; i++) {
            if(!(all[i] instanceof LxAbstractLink))
                continue;
            LxAbstractLink link = (LxAbstractLink)all[i];
            // A link missing an end gives no spring.
            if(link.getHandle1() == null || link.getHandle2() == null)
                continue;
            Integer a = (Integer)indices.get(link.getHandle1().getComponent());
            Integer b = (Integer)indices.get(link.getHandle2().getComponent());
            // Links to components outside the first n, and links from a component to itself, give
            // no spring.
            if(a == null || b == null || a.equals(b))
                continue;
            LxSpringLinkConstraints lc = (_linkConstraints == null) ? null
                : (LxSpringLinkConstraints)_linkConstraints.get(link);
            double weight = (lc != null) ? Math.max(0, lc.getWeight()) : 1;
            // Both indices are stored as doubles beside the weight and cast back to int where the
            // springs are read.
            springs.add(new double[] {a.intValue(), b.intValue(), weight});
        }

        // A single component with no springs counts as connected.
        if(!isConnected(n, springs))
            return NON_CONNECTED_MESSAGE;

        boolean allFixed = true;
        for(int i = 0; i < n; i++)
            allFixed &= fixed[i];
        if(allFixed)
            return ALL_FIXED_MESSAGE;

        Rectangle2D r = _rectangle;
        // A null rectangle or one with no area sets no limit.
        boolean bounded = r != null && r.getWidth() > 0 && r.getHeight() > 0;

        // Edge length: the distance between the borders (or the centers when the sizes are
        // ignored) that a spring pulls its two ends to. Chosen automatically, it is half the side
        // of the square that each component would get in the rectangle, less the mean size.
        double length;
        if(_autoEdgeLength) {
            double base = Math.max(meanSize, 10);
            // For example, a 1000 by 800 rectangle holding 20 components gives 0.5 * sqrt(40000) =
            // 100. With a mean size of 30, the border distance is max(100 - 30, 15) = 70. Without
            // a rectangle it is 3 * 30 - 30 = 60.
            length = bounded ? 0.5 * Math.sqrt(r.getWidth() * r.getHeight() / n) : 3 * base;
            // When sizes count, gaps are measured between borders, so the mean size is taken off
            // the center distance.
            if(!_widthIgnored || !_heightIgnored)
                length = Math.max(length - base, base / 2);
        }
        else
            length = _edgeLength;
        // At least 1, because the length divides the forces below.
        length = Math.max(length, 1);

        // With nothing fixed, the components start around the middle of the rectangle, so that
        // they have room to spread; free components start inside it.
        boolean anyFixed = false;
        for(int i = 0; i < n; i++)
            anyFixed |= fixed[i];
        // The shift moves every component, fixed ones included, so it is done only when none is
        // fixed.
        if(bounded && !anyFixed) {
            double meanX = 0;
            double meanY = 0;
            for(int i = 0; i < n; i++) {
                meanX += x[i] / n;
                meanY += y[i] / n;
            }
            for(int i = 0; i < n; i++) {
                x[i] += r.getCenterX() - meanX;
                y[i] += r.getCenterY() - meanY;
            }
        }
        for(int i = 0; i < n; i++)
            if(!fixed[i] && bounded)
                keepInside(i, x, y, hw, hh, r);

        double[] dx = new double[n];
        double[] dy = new double[n];
        // The largest move starts at the edge length and shrinks by COOLING each step, to about 5
        // percent of it after 100 steps.
        double limit = length;
        for(int step = 1; step <= MAX_STEPS; step++) {
            Thread t = Thread.currentThread();
            // The stop request is checked once per step. The positions reached so far stay in
            // centerX and centerY.
            if(t instanceof LxLayoutManager.LayoutThread && !((LxLayoutManager.LayoutThread)t).isGoing())
                return null;

            java.util.Arrays.fill(dx, 0);
            java.util.Arrays.fill(dy, 0);

            // Every two components push each other apart.
            for(int i = 0; i < n; i++) {
                for(int j = i + 1; j < n; j++) {
                    double[] u = direction(i, j, x, y);
                    // The gap is the distance between the borders along the line joining the
                    // centers. It is negative when the boxes overlap.
                    double gap = u[2] - extent(hw[i], hh[i], u) - extent(hw[j], hh[j], u);
                    // The push is length squared over the gap. The gap is floored at length / 100,
                    // so the push never exceeds 100 times the length. With length 100, a gap of 50
                    // pushes 200.
                    double push = length * length / Math.max(gap, length / 100);
                    dx[i] -= u[0] * push;
                    dy[i] -= u[1] * push;
                    dx[j] += u[0] * push;
                    dy[j] += u[1] * push;
                }
            }

            // Every spring pulls its two ends together.
            for(int k = 0; k < springs.size(); k++) {
                double[] s = (double[])springs.elementAt(k);
                int i = (int)s[0];
                int j = (int)s[1];
                double[] u = direction(i, j, x, y);
                double gap = u[2] - extent(hw[i], hh[i], u) - extent(hw[j], hh[j], u);
                // Touching or overlapping ends get no pull, only the push.
                if(gap <= 0)
                    continue;
                // With weight 1, the pull w * gap^2 / length equals the push length^2 / gap
                // exactly when gap equals length. A lone pair therefore settles at the edge
                // length.
                double pull = s[2] * gap * gap / length;
                dx[i] += u[0] * pull;
                dy[i] += u[1] * pull;
                dx[j] -= u[0] * pull;
                dy[j] -= u[1] * pull;
            }

            // Free components move along their forces, by no more than the current limit.
            double largestMove = 0;
            for(int i = 0; i < n; i++) {
                double force = Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]);
                // Fixed components collect forces but never move. A zero force is skipped, so the
                // division below never divides by zero.
                if(fixed[i] || force == 0)
                    continue;
                double move = Math.min(force / mass[i], limit);
                double oldX = x[i];
                double oldY = y[i];
                x[i] += dx[i] / force * move;
                y[i] += dy[i] / force * move;
                if(bounded)
                    keepInside(i, x, y, hw, hh, r);
                // The move is measured after keepInside, so a component held against the border
                // counts as still.
                largestMove = Math.max(largestMove, Math.hypot(x[i] - oldX, y[i] - oldY));
            }

            if(_repaintPeriod > 0 && step % _repaintPeriod == 0)
                show(components, n, fixed);

            // Stops before cooling once every move is below epsilon. Otherwise MAX_STEPS ends the
            // loop. null is returned in both cases.
            if(largestMove < _epsilon)
                break;
            limit *= COOLING;
        }
        return null;
    }

    /** Whether the springs join all the n components into one graph. */
    private static boolean isConnected(int n, Vector springs) {
        // Union-find over the springs: each join of two separate groups lowers the count of groups
        // by one.
        int[] parent = new int[n];
        for(int i = 0; i < n; i++)
            parent[i] = i;
        int parts = n;
        for(int k = 0; k < springs.size(); k++) {
            double[] s = (double[])springs.elementAt(k);
            int a = root(parent, (int)s[0]);
            int b = root(parent, (int)s[1]);
            if(a != b) {
                parent[a] = b;
                parts--;
            }
        }
        return parts == 1;
    }

    private static int root(int[] parent, int i) {
        while(parent[i] != i)
            i = parent[i] = parent[parent[i]];
        return i;
    }

    /**
     * Unit vector from component i to component j and their distance, as {ux, uy, distance}.
     * Components at the same place get a direction made from their indices, so that they part.
     */
    private static double[] direction(int i, int j, double[] x, double[] y) {
        double vx = x[j] - x[i];
        double vy = y[j] - y[i];
        double d = Math.sqrt(vx * vx + vy * vy);
        if(d < 1e-6) {
            // The distance is given as 0, so the two components count as overlapping. A given pair
            // always gets the same direction, so repeated steps push it the same way.
            double angle = (i * 0.618034 + j * 0.381966) * 2 * Math.PI;
            return new double[] {Math.cos(angle), Math.sin(angle), 0};
        }
        return new double[] {vx / d, vy / d, d};
    }

    /** Distance from the center of a box of half sizes hw, hh to its border along u. */
    private static double extent(double hw, double hh, double[] u) {
        double ax = Math.abs(u[0]);
        double ay = Math.abs(u[1]);
        // Along an axis the other extent is infinite, so the minimum picks the side that applies.
        // For u = (1, 0) and hw = 30, the extent is 30.
        double ex = (ax > 1e-9) ? hw / ax : Double.MAX_VALUE;
        double ey = (ay > 1e-9) ? hh / ay : Double.MAX_VALUE;
        return Math.min(ex, ey);
    }

    /** Moves the center of component i so that its box lies in r (centered when it is bigger). */
    private static void keepInside(int i, double[] x, double[] y, double[] hw, double[] hh, Rectangle2D r) {
        x[i] = clamp(x[i], r.getMinX() + hw[i], r.getMaxX() - hw[i]);
        y[i] = clamp(y[i], r.getMinY() + hh[i], r.getMaxY() - hh[i]);
    }

    private static double clamp(double v, double min, double max) {
        // When the box is bigger than the rectangle on this axis, the center goes to the middle.
        if(min > max)
            return (min + max) / 2;
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Moves the free components to the positions reached so far, on the Swing event thread when
     * the layout runs in its own thread.
     */
    private void show(final LxComponent[] components, final int n, final boolean[] fixed) {
        // The copies keep later steps from changing the positions that the queued runnable
        // applies.
        final double[] px = (double[])centerX.clone();
        final double[] py = (double[])centerY.clone();
        Runnable move = new Runnable() {
                public void run() {
                    for(int i = 0; i < n; i++)
                        if(!fixed[i])
                            components[i].setCenter(px[i], py[i]);
                }
            };
        // On the layout thread the components are moved on the Swing event thread. Otherwise they
        // are moved at once on the calling thread.
        if(Thread.currentThread() instanceof LxLayoutManager.LayoutThread)
            SwingUtilities.invokeLater(move);
        else
            move.run();
    }
}
