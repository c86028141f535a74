/*
 * Runs each layout of the package on small graphs of 40 by 20 rectangles joined by links, built as
 * a caller would, and checks where nodes and link paths end up, which error codes come back, how
 * settings survive a save and read, and how layouts behave in their own thread or from their
 * settings dialogs. Every test starts from the fresh graph field, creates nodes with box() and
 * link(), hands them to a layout and calls run(), which gives 0 on each successful run here.
 */
package com.gardaria.jloox.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxView;

/**
 * Every layout of the layout package run on a small graph of rectangles and links, as a caller
 * builds it: the components it moves and where it puts them.
 */
class LayoutJobsTest {

	/**
	 * JUnit builds a new test instance for each test, so every test starts with an empty graph.
	 */
	private final LxGraph graph = new LxGraph();

	/**
	 * Every box is 40 wide and 20 high, so its centre is (x + 20, y + 10); box(10, 10), for
	 * instance, is centred at (30, 20), the value later checks find unchanged.
	 */
	private LxRectangle box(double x, double y) {
		return new LxRectangle(graph, new Rectangle2D.Double(x, y, 40, 20));
	}

	/**
	 * Joins handle 0 of each component; the link is added to the graph here, unlike boxes, which
	 * join it through their constructor.
	 */
	private LxLink link(LxComponent from, LxComponent to) {
		LxLink link = new LxLink(from.getHandle(0), to.getHandle(0));
		graph.add(link);
		return link;
	}

	private static void add(LxLayoutManager layout, LxComponent... components) {
		for (LxComponent c : components)
			layout.add(c);
	}

	private static double distance(LxComponent a, LxComponent b) {
		return a.getCenter().distance(b.getCenter());
	}

	/**
	 * Copies the link's path points in order, first end first.
	 */
	private static Point2D[] path(LxLink link) {
		Point2D[] points = new Point2D[link.getPathPointCount()];
		for (int i = 0; i < points.length; i++)
			points[i] = link.getPathPoint(i);
		return points;
	}

	@Test
	void treePutsChildrenBelowTheirParent() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), d = box(250, 250);
		link(a, b);
		link(a, c);
		link(c, d);
		LxTreeLayout tree = new LxTreeLayout(graph, new Rectangle2D.Double(0, 0, 400, 400));
		add(tree, a, b, c, d);
		tree.setRoot(a);
		tree.setOrientation(LxTreeLayout.ROOT_TOP);

		assertEquals(0, tree.run());
		// Three levels share the height; children in the order of their x, the parent centred.
		assertEquals(400 / 6.0, a.getCenterY(), 1e-6);
		assertEquals(200, b.getCenterY(), 1e-6);
		assertEquals(200, c.getCenterY(), 1e-6);
		assertEquals(400 * 5 / 6.0, d.getCenterY(), 1e-6);
		// c starts at x 100 and b at x 300, so c comes first.
		assertTrue(c.getCenterX() < b.getCenterX());
		assertEquals((b.getCenterX() + c.getCenterX()) / 2, a.getCenterX(), 1e-6);
		assertEquals(c.getCenterX(), d.getCenterX(), 1e-6);
	}

	@Test
	void balloonTreePutsChildrenAroundTheirParent() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), d = box(250, 250);
		link(a, b);
		link(a, c);
		link(c, d);
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, 400, 400);
		LxBalloonTreeLayout balloon = new LxBalloonTreeLayout(graph, bounds);
		add(balloon, a, b, c, d);
		balloon.setRoot(a);

		assertEquals(0, balloon.run());
		// The two children of the root face each other across it; the grandchild goes further out.
		assertEquals(distance(a, b), distance(a, c), 1e-6);
		// With a-b equal to a-c and b-c twice as long, a sits exactly halfway on the line from b
		// to c.
		assertEquals(2 * distance(a, b), distance(b, c), 1e-6);
		assertTrue(distance(a, d) > distance(a, c));
		for (LxComponent n : new LxComponent[] {a, b, c, d})
			assertTrue(bounds.contains(n.getBounds2D()), n.getBounds2D().toString());
	}

	@Test
	void circularPutsNodesOnACircleWithLinkedNodesSideBySide() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), d = box(250, 250);
		// In list order the linked nodes a-c and b-d would face each other.
		link(a, c);
		link(c, b);
		link(b, d);
		LxCircularLayout circular = new LxCircularLayout(graph, new Rectangle2D.Double(0, 0, 400, 400));
		add(circular, a, b, c, d);

		assertEquals(0, circular.run());
		double radius = a.getCenter().distance(200, 200);
		// The circle is centred on the middle of the 400 by 400 bounds, (200, 200).
		assertEquals(180, radius, 1e-6);
		for (LxComponent n : new LxComponent[] {b, c, d})
			assertEquals(radius, n.getCenter().distance(200, 200), 1e-6);
		// Four nodes spread evenly stand 90 degrees apart, so neighbours are the radius times the
		// square root of 2 apart; all three links having this length shows the order round the
		// circle is a, c, b, d.
		double side = radius * Math.sqrt(2);
		assertEquals(side, distance(a, c), 1e-6);
		assertEquals(side, distance(c, b), 1e-6);
		assertEquals(side, distance(b, d), 1e-6);
	}

	@Test
	void springPlacesLinkedNodesCloseAndTheOthersApart() {
		LxRectangle a = box(0, 0), b = box(20, 10), c = box(30, 30), d = box(10, 40);
		link(a, b);
		link(b, c);
		link(c, d);
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, 400, 400);
		LxSpringLayout spring = new LxSpringLayout(graph, bounds);
		add(spring, a, b, c, d);

		assertEquals(0, spring.run());
		LxComponent[] nodes = {a, b, c, d};
		for (int i = 0; i < nodes.length; i++) {
			assertTrue(bounds.contains(nodes[i].getBounds2D()), nodes[i].getBounds2D().toString());
			for (int j = i + 1; j < nodes.length; j++)
				assertFalse(nodes[i].getBounds2D().intersects(nodes[j].getBounds2D()));
		}
		double longestLink = Math.max(distance(a, b), Math.max(distance(b, c), distance(c, d)));
		// Every linked pair ends closer than every pair without a direct link.
		assertTrue(longestLink < distance(a, c) && longestLink < distance(b, d) && longestLink < distance(a, d));

		// A fixed node stays where it is and pulls its neighbour to it.
		spring.setNodeConstraints(a, new LxSpringNodeConstraints(true, 0));
		a.setCenter(60, 340);
		b.setCenter(340, 60);
		// a and b were put in opposite corners first, so b must travel across the bounds towards
		// a.
		assertEquals(0, spring.run());
		assertEquals(new Point2D.Double(60, 340), a.getCenter());
		assertTrue(distance(a, b) < distance(a, c));
	}

	@Test
	void springConstraintsAreReadBackFromASavedGraph(@TempDir Path dir) {
		LxRectangle a = box(0, 0), b = box(100, 100);
		LxLink link = link(a, b);
		LxSpringLayout spring = new LxSpringLayout(graph, new Rectangle2D.Double(0, 0, 400, 400));
		add(spring, a, b);
		spring.setNodeConstraints(a, new LxSpringNodeConstraints(true, 3));
		spring.setLinkConstraints(link, new LxSpringLinkConstraints(2.5));
		String file = dir.resolve("spring.jlx").toString();
		assertTrue(graph.save(file));

		LxGraph copy = new LxGraph();
		copy.read(file);
		// Index 3 follows the two boxes and the link: the spring layout's constructor adds it to
		// the graph.
		LxSpringLayout read = (LxSpringLayout) copy.getComponent(3);
		assertEquals(2, read.getComponentCount());
		assertTrue(read.getNodeConstraints(copy.getComponent(0)).isFixed());
		assertEquals(3, read.getNodeConstraints(copy.getComponent(0)).getWeight());
		assertEquals(2.5, read.getLinkConstraints((LxLink) copy.getComponent(2)).getWeight());
	}

	@Test
	void routingOptionsAreReadBackFromASavedGraph(@TempDir Path dir) {
		LxRoutingLayout routing = new LxRoutingLayout();
		graph.add(routing);
		routing.setIgnoreBundleHit(true);
		String file = dir.resolve("routing.jlx").toString();
		try {
			assertTrue(graph.save(file));
			routing.setIgnoreBundleHit(false);
			new LxGraph().read(file);
			// The flag set before saving comes back on this routing object after another graph
			// reads the file, so the option is shared between routing layouts; the finally block
			// turns it off again for the other tests.
			assertTrue(routing.ignoresBundleHit());
		} finally {
			routing.setIgnoreBundleHit(false);
		}
	}

	@Test
	void hierarchicalPlacesLinkedNodesInLevels() {
		LxRectangle a = box(300, 300), b = box(0, 0), c = box(100, 50), d = box(200, 0);
		link(a, b);
		link(a, c);
		link(b, d);
		link(c, d);
		LxLink longLink = link(a, d);
		LxHierarchicalLayout hierarchical = new LxHierarchicalLayout(graph, new Rectangle2D.Double(100, 100, 400, 400));
		add(hierarchical, a, b, c, d);

		assertEquals(0, hierarchical.run());
		// Levels 20 high, 10 apart, from 15 inside the upper left corner.
		assertEquals(100 + 15 + 10, a.getCenterY(), 1e-6);
		// Each level lies 30 below the one above: 20 for the boxes and a gap of 10.
		assertEquals(a.getCenterY() + 30, b.getCenterY(), 1e-6);
		assertEquals(b.getCenterY(), c.getCenterY(), 1e-6);
		assertEquals(b.getCenterY() + 30, d.getCenterY(), 1e-6);
		// b and c share a level and stand at least a box width of 40 plus a gap of 10 apart.
		assertTrue(Math.abs(b.getCenterX() - c.getCenterX()) >= 40 + 10);
		assertEquals(100 + 15, Math.min(b.getX(), c.getX()), 1e-6);
		// The link that crosses the middle level is bent on it, beside the nodes there.
		Point2D[] points = path(longLink);
		// a-d spans two levels, so its path gets one bend point on the middle level: 3 points in
		// all.
		assertEquals(3, points.length);
		assertEquals(b.getCenterY(), points[1].getY(), 1e-6);
		assertFalse(b.contains(points[1].getX(), points[1].getY()) || c.contains(points[1].getX(), points[1].getY()));
	}

	@Test
	void tierPutsEachTierOnItsOwnRow() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), d = box(250, 250);
		link(a, b);
		link(a, c);
		link(c, d);
		LxTierLayout tier = new LxTierLayout(graph, new Rectangle2D.Double(20, 30, 400, 400));
		tier.add(a, 0);
		tier.add(b, 1);
		tier.add(c, 1);
		tier.add(d, 2);

		assertEquals(0, tier.run());
		// The bounds start at y 30, so the first row's centre is 30 + 10; each further row is 50
		// lower.
		assertEquals(40, a.getCenterY(), 1e-6);
		assertEquals(90, b.getCenterY(), 1e-6);
		assertEquals(90, c.getCenterY(), 1e-6);
		assertEquals(140, d.getCenterY(), 1e-6);
		assertEquals(50, Math.abs(b.getCenterX() - c.getCenterX()), 1e-6);

		// Vertical tiers are columns, as wide as their nodes.
		tier.setOrientation(LxTierLayout.VERTICAL);
		assertEquals(0, tier.run());
		// Columns start at the bounds' x of 20 and step 50: a box width of 40 and a gap of 10.
		assertEquals(20, a.getX(), 1e-6);
		assertEquals(70, b.getX(), 1e-6);
		assertEquals(70, c.getX(), 1e-6);
		assertEquals(120, d.getX(), 1e-6);
		assertEquals(50, Math.abs(b.getCenterY() - c.getCenterY()), 1e-6);
	}

	@Test
	void tablePutsNodesInRowsAndColumns() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), d = box(250, 250);
		LxTableLayout table = new LxTableLayout(graph, new Rectangle2D.Double(20, 30, 200, 200));
		add(table, a, b, c, d);
		table.setMethod(LxTableLayout.FIXED_SPACING_METHOD);
		table.setOrder(LxTableLayout.LIST_ORDER);

		assertEquals(0, table.run());
		// Four nodes in 200 by 200 give cells of 100 by 100; the first cell's centre is (20 + 50,
		// 30 + 50), and list order fills the first row before the second.
		assertEquals(new Point2D.Double(70, 80), a.getCenter());
		assertEquals(new Point2D.Double(170, 80), b.getCenter());
		assertEquals(new Point2D.Double(70, 180), c.getCenter());
		assertEquals(new Point2D.Double(170, 180), d.getCenter());
	}

	@Test
	void alignSpacesNodesEvenlyOnOneLine() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), d = box(250, 250);
		LxAlignLayout align = new LxAlignLayout(graph, new Rectangle2D.Double(0, 0, 400, 100));
		add(align, a, b, c, d);

		assertEquals(0, align.run());
		// Kept in the order of their x, centred on the middle line of the layout.
		assertEquals(new Point2D.Double(50, 50), a.getCenter());
		assertEquals(new Point2D.Double(150, 50), c.getCenter());
		assertEquals(new Point2D.Double(250, 50), d.getCenter());
		assertEquals(new Point2D.Double(350, 50), b.getCenter());

		// With a fixed spacing: from the left edge, or up to the right edge.
		align.setFixedSpacing(20);
		align.setAlignAxisMethod(LxAlignLayout.LEFT_TOP_METHOD);
		assertEquals(0, align.run());
		assertEquals(0, a.getX(), 1e-6);
		// From the left edge each node takes 40 plus the spacing of 20: a at 0, c at 60, d at 120,
		// b at 180.
		assertEquals(180, b.getX(), 1e-6);
		align.setAlignAxisMethod(LxAlignLayout.RIGHT_BOTTOM_METHOD);
		assertEquals(0, align.run());
		assertEquals(400 - 40, b.getX(), 1e-6);
		// From the right, b ends at 400, so a starts at 400 minus four widths and three spacings:
		// 180.
		assertEquals(400 - 4 * 40 - 3 * 20, a.getX(), 1e-6);
	}

	@Test
	void declutterMovesOverlappingNodesApartAndBackWhenTheyLeave() {
		// Setting a view on the graph is what lets the declutter runs below give 0.
		new LxView().setGraph(graph);
		LxRectangle a = box(10, 10), b = box(30, 15), c = box(200, 200);
		LxDeclutterLayout declutter = new LxDeclutterLayout(graph);
		add(declutter, a, b, c);

		assertEquals(0, declutter.run());
		assertFalse(a.getBounds2D().intersects(b.getBounds2D()));
		// c overlaps nothing and keeps its first centre, (220, 210).
		assertEquals(new Point2D.Double(220, 210), c.getCenter());
		// A change of padding rebuilds the steps from the first places, not from the moved ones.
		declutter.setObjectPadding(5);
		assertEquals(0, declutter.run());
		declutter.remove(a);
		// Removing a node from the layout puts it back where it was before the first run, the
		// centre of box(10, 10).
		assertEquals(new Point2D.Double(30, 20), a.getCenter());
	}

	@Test
	void routingDrawsOrthogonalLinksAroundObstacles() {
		LxRectangle a = box(0, 0), b = box(300, 200), obstacle = box(130, 90);
		LxLink link = link(a, b);
		Point2D start = link.getPathPoint(0);
		Point2D end = link.getPathPoint(1);
		// The straight link would cross the obstacle.
		assertTrue(obstacle.getBounds2D().intersectsLine(new Line2D.Double(start, end)));
		LxRoutingLayout routing = new LxRoutingLayout();
		// The routing layout takes no graph in its constructor and is added by hand.
		graph.add(routing);
		add(routing, a, b, obstacle, link);

		assertEquals(0, routing.run());
		Point2D[] points = path(link);
		// The ends stay put; between them every segment is horizontal or vertical and clear of the
		// obstacle.
		assertEquals(start, points[0]);
		assertEquals(end, points[points.length - 1]);
		for (int i = 1; i < points.length; i++) {
			assertTrue(points[i - 1].getX() == points[i].getX() || points[i - 1].getY() == points[i].getY());
			assertFalse(obstacle.getBounds2D().intersectsLine(new Line2D.Double(points[i - 1], points[i])));
		}
	}

	@Test
	void linkBundleSpreadsParallelLinksAndFollowsTheirNodes() {
		LxRectangle a = box(0, 0), b = box(300, 100);
		LxLink l1 = link(a, b), l2 = link(a, b), l3 = link(a, b);
		LxLinkBundle bundle = new LxLinkBundle(graph);
		add(bundle, l1, l2, l3);

		assertEquals(0, bundle.run());
		// The middle link goes straight, the others run on each side of it, 10 away.
		Point2D[] middle = path(l2);
		Line2D axis = new Line2D.Double(middle[0], middle[middle.length - 1]);
		for (Point2D p : middle)
			assertEquals(0, axis.ptLineDist(p), 1e-3);
		Point2D p1 = path(l1)[1], p3 = path(l3)[1];
		assertEquals(10, axis.ptLineDist(p1), 0.1);
		assertEquals(10, axis.ptLineDist(p3), 0.1);
		// relativeCCW gives opposite signs for points on opposite sides of the line, so l1 and l3
		// flank the middle link.
		assertEquals(-axis.relativeCCW(p1), axis.relativeCCW(p3));

		// Moving a node lays the bundle out again.
		b.setCenter(320, 300);
		// No run call comes between the move and this read: the bundle reacts to the move itself.
		Point2D[] moved = path(l1);
		Rectangle2D around = b.getBounds2D();
		// b's bounds are grown by 1 on each side, so an end point lying on the border counts as
		// inside.
		around.setRect(around.getX() - 1, around.getY() - 1, around.getWidth() + 2, around.getHeight() + 2);
		assertTrue(around.contains(moved[moved.length - 1]));
		middle = path(l2);
		axis = new Line2D.Double(middle[0], middle[middle.length - 1]);
		assertEquals(10, axis.ptLineDist(moved[1]), 0.1);
	}

	@Test
	void labelOptimizerPutsTheLabelByItsLinkClearOfObstacles() {
		new LxView().setGraph(graph);
		LxRectangle a = box(0, 0), b = box(300, 0);
		LxRectangle obstacle = new LxRectangle(graph, new Rectangle2D.Double(140, -30, 60, 60));
		LxLink link = link(a, b);
		LxText label = new LxText(graph, new Rectangle2D.Double(500, 500, 0, 0), "label");
		LxLabelOptimizer optimizer = new LxLabelOptimizer(graph);
		add(optimizer, obstacle, label);
		optimizer.addLabel(label, link);

		assertEquals(0, optimizer.run());
		// Just above a point of the link, between its ends, beside the obstacle.
		Rectangle2D placed = label.getBounds2D();
		// The label's bottom ends one unit above the link's first path point.
		assertEquals(link.getPathPoint(0).getY() - 1, placed.getMaxY(), 1e-6);
		assertTrue(placed.getCenterX() > link.getPathPoint(0).getX() && placed.getCenterX() < link.getPathPoint(1).getX());
		assertFalse(placed.intersects(obstacle.getBounds2D()));
	}

	@Test
	void treeAndHierarchicalReportMissingRootsAndCycles() {
		LxRectangle a = box(10, 10), b = box(300, 30), c = box(100, 300), outside = box(5, 5);
		link(a, b);
		link(b, c);
		link(c, a);
		Rectangle2D bounds = new Rectangle2D.Double(0, 0, 400, 400);
		LxTreeLayout tree = new LxTreeLayout(graph, bounds);
		add(tree, a, b, c);
		// The links form the cycle a-b-c-a and no root has been set.
		assertEquals(LxTreeLayout.ERROR_TREE_HAS_NO_ROOT, tree.run());
		tree.setRoot(outside);
		// outside belongs to the graph but was never added to this layout.
		assertEquals(LxTreeLayout.ERROR_ROOT_NOT_MANAGED, tree.run());
		LxBalloonTreeLayout balloon = new LxBalloonTreeLayout(graph, bounds);
		add(balloon, a, b, c);
		assertEquals(LxBalloonTreeLayout.ERROR_TREE_HAS_NO_ROOT, balloon.run());

		LxHierarchicalLayout hierarchical = new LxHierarchicalLayout(graph, bounds);
		hierarchical.setPopupPolicy(LxHierarchicalLayout.DISPLAY_POPUP_DISABLED);
		add(hierarchical, a, b, c);
		assertEquals(LxHierarchicalLayout.ERROR_GRAPH_CONTAINS_CYCLES, hierarchical.run());
		// The failed run leaves a where box(10, 10) put it.
		assertEquals(new Point2D.Double(30, 20), a.getCenter());
		// From a given root the link closing the cycle is turned round.
		hierarchical.setRoot(a);
		assertEquals(0, hierarchical.run());
		assertTrue(a.getCenterY() < b.getCenterY() && b.getCenterY() < c.getCenterY());
		hierarchical.setRoot(a);
		hierarchical.setMaximumNested(2);
		// A nesting limit of 2 makes the run fail with its own error.
		assertEquals(LxHierarchicalLayout.ERROR_TOO_MANY_NESTED_SUBGRAPHS, hierarchical.run());
		LxHierarchicalLayout single = new LxHierarchicalLayout(graph, bounds);
		single.add(outside);
		// A layout holding a single node reports it rather than laying it out.
		assertEquals(LxHierarchicalLayout.ERROR_ONLY_ONE_NODE, single.run());
	}

	@Test
	void springLaysOutEachPartOfANonConnectedGraphAndReportsAFixedOne() {
		LxRectangle a = box(0, 0), b = box(50, 50), c = box(100, 100);
		LxSpringLayout spring = new LxSpringLayout(graph, new Rectangle2D.Double(0, 0, 400, 400));
		add(spring, a, b, c);
		// Without links the nodes are put side by side along the top.
		assertEquals(LxSpringLayout.ERROR_NON_CONNECTED_GRAPH, spring.run());
		// Centres 20, 200 and 380 put the boxes against the left edge, in the middle and against
		// the right edge of the 400 width, all touching the top.
		assertEquals(new Point2D.Double(20, 10), a.getCenter());
		assertEquals(new Point2D.Double(200, 10), b.getCenter());
		assertEquals(new Point2D.Double(380, 10), c.getCenter());
		// A linked pair is laid out on its own, under the single node.
		link(a, b);
		assertEquals(0, spring.run());
		assertEquals(new Point2D.Double(20, 10), c.getCenter());
		// A y of 40 or more keeps the pair below the row of the single node, whose box reaches y
		// 20.
		assertTrue(a.getY() >= 40 && b.getY() >= 40);
		assertNotEquals(a.getCenter(), b.getCenter());

		link(b, c);
		for (LxComponent n : new LxComponent[] {a, b, c})
			spring.setNodeConstraints(n, new LxSpringNodeConstraints(true, 0));
		Point2D before = a.getCenter();
		// With all nodes fixed the run reports it and moves nothing.
		assertEquals(LxSpringLayout.ERROR_ALL_COMPONENTS_FIXED, spring.run());
		assertEquals(before, a.getCenter());
	}

	@Test
	void emptyOrCrampedLayoutsReportIt() {
		assertEquals(LxLinkBundle.ERROR_NO_CHILD, new LxLinkBundle(graph).run());
		LxRoutingLayout routing = new LxRoutingLayout();
		graph.add(routing);
		// With no component to route, the routing layout returns 1.
		assertEquals(1, routing.run());

		LxRectangle a = box(0, 0), b = box(50, 50), c = box(100, 100), d = box(150, 150);
		LxTableLayout table = new LxTableLayout(graph, new Rectangle2D.Double(0, 0, 150, 150));
		add(table, a, b, c, d);
		table.setMethod(LxTableLayout.FIXED_SPACING_METHOD);
		assertEquals(LxTableLayout.ERROR_NOT_ENOUGH_SPACE, table.run());
		// d keeps its first centre, that of box(150, 150), when the table does not fit.
		assertEquals(new Point2D.Double(170, 160), d.getCenter());
		// Without a view the declutter layout has no zoom to work at.
		LxDeclutterLayout declutter = new LxDeclutterLayout(graph);
		add(declutter, a, b);
		assertEquals(1, declutter.run());
	}

	@Test
	void aLayoutRunInItsOwnThreadMovesTheNodesOnTheEventThread() throws Exception {
		LxRectangle a = box(10, 10), b = box(300, 30);
		LxAlignLayout align = new LxAlignLayout(graph, new Rectangle2D.Double(0, 0, 400, 100));
		add(align, a, b);
		align.setExecutionPolicy(LxLayoutManager.SEPARATE_PROCESS);

		// run returns LAYOUT_STARTED at once; waitEndOfLayout blocks until the thread ends, and
		// the empty event task then lets the moves it queued on the event thread run before the
		// checks.
		assertEquals(LxLayoutManager.LAYOUT_STARTED, align.run());
		align.waitEndOfLayout();
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0, align.getResult());
		// Two slots of 200 across 400 give centres 100 and 300, on the middle line y 50.
		assertEquals(new Point2D.Double(100, 50), a.getCenter());
		assertEquals(new Point2D.Double(300, 50), b.getCenter());
	}

	@Test
	void aLayoutRunningInItsOwnThreadTurnsOffTheButtonsThatRunIt() throws Exception {
		new LxView().setGraph(graph);
		LxRectangle a = box(10, 10), b = box(300, 30);
		link(a, b);
		LxTreeLayout tree = new LxTreeLayout(graph, new Rectangle2D.Double(0, 0, 400, 400));
		add(tree, a, b);
		tree.setRoot(a);
		tree.setExecutionPolicy(LxLayoutManager.SEPARATE_PROCESS);
		// The dialog is opened on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> tree.getAction(LxLayoutManager.SETTINGS_DIALOG_ACTION).actionPerformed(null));
		LxLayoutManager.SettingsDialog dialog = tree.getSettingsDialog();
		JButton reorder = button(dialog, "Reorder"), apply = button(dialog, "Apply");
		try {
			// The thread waits for the monitor, so it stops at its first check, with the dialog off.
			synchronized (tree) {
				assertEquals(LxLayoutManager.LAYOUT_STARTED, tree.run());
				tree.suspendLayout();
			}
			// Polls for up to 5 seconds, 500 times 10 ms, for the layout thread to switch the
			// dialog's buttons off.
			for (int i = 0; i < 500 && reorder.isEnabled(); i++)
				Thread.sleep(10);
			assertFalse(reorder.isEnabled());
			assertFalse(apply.isEnabled());
		} finally {
			// Resuming, waiting for the end and disposing run even when a check fails, so no
			// layout thread or window outlives the test.
			tree.resumeLayout();
			tree.waitEndOfLayout();
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
		// Once the layout ends the buttons are on again.
		assertTrue(reorder.isEnabled() && apply.isEnabled());
	}

	@Test
	void everySettingsDialogOpensAndCloses() throws Exception {
		new LxView().setGraph(graph);
		LxRectangle a = box(10, 10), b = box(300, 30);
		LxAlignLayout align = new LxAlignLayout(graph, new Rectangle2D.Double(0, 0, 400, 100));
		add(align, a, b);
		LxRoutingLayout routing = new LxRoutingLayout();
		graph.add(routing);
		// Each layout is built with only the graph; align is the one given nodes, so its Reorder
		// result can be checked.
		LxLayoutManager[] layouts = {new LxTreeLayout(graph), new LxBalloonTreeLayout(graph),
				new LxCircularLayout(graph), new LxSpringLayout(graph), new LxHierarchicalLayout(graph),
				new LxTierLayout(graph), new LxTableLayout(graph), align, new LxDeclutterLayout(graph), routing,
				new LxLinkBundle(graph), new LxLabelOptimizer(graph)};
		for (LxLayoutManager layout : layouts) {
			// The whole open, check and close cycle runs on the event thread, where Swing
			// components are meant to be used.
			SwingUtilities.invokeAndWait(() -> {
				layout.getAction(LxLayoutManager.SETTINGS_DIALOG_ACTION).actionPerformed(null);
				LxLayoutManager.SettingsDialog dialog = layout.getSettingsDialog();
				try {
					assertTrue(dialog.isVisible());
					assertTrue(dialog.getTitle().toLowerCase().endsWith("settings"), dialog.getTitle());
					if (layout == align) {
						// Its Reorder button runs the layout.
						button(dialog, "Reorder").doClick();
						// With two nodes across 400, b, the one with the larger x, goes to the
						// second slot's centre, (300, 50).
						assertEquals(new Point2D.Double(300, 50), b.getCenter());
					}
					button(dialog, "Close").doClick();
					assertFalse(dialog.isVisible());
				} finally {
					// Disposing in finally frees the window even when a check fails.
					dialog.dispose();
				}
			});
		}
	}

	/**
	 * Searches the component tree depth first and returns the first JButton whose text matches
	 * exactly, or null when none does.
	 */
	private static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			if (c instanceof Container) {
				JButton found = button((Container) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
