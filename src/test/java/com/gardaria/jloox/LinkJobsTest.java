/*
 * Links handle 0 of two 40 x 40 rectangles, a and b, and checks that the link follows them through
 * its path points, the pixels its arrow paints and its label's bounds. The dialog tests first show
 * the graph in a frame, start a link action on the event thread, wait for its dialog by title, and
 * work it through buttons, sliders and text fields found by walking the window's component tree.
 * The remaining tests cover argument checks, undo and redo of an arrow change, the label segment,
 * and switching a routed link back to a straight one.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The links' jobs: a link between two components follows them, shows its label where it is set
 * and its arrows at its ends, and is changed through its customize and label dialogs.
 */
class LinkJobsTest {

	private LxGraph graph;
	private LxRectangle a, b;
	private LxLink link;
	private JFrame frame;

	@BeforeEach
	void setUp() {
		graph = new LxGraph();
		a = new LxRectangle(graph, new Rectangle2D.Double(20, 20, 40, 40));
		b = new LxRectangle(graph, new Rectangle2D.Double(220, 20, 40, 40));
		// Handle 0 is each rectangle's centre, as the path points (40, 40) and (240, 40) read back
		// in the first test show.
		link = new LxLink(a.getHandle(0), b.getHandle(0));
		graph.add(link);
	}

	@AfterEach
	void tearDown() throws Exception {
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	/**
	 * Shows the graph in a view of a frame, as a program does before it runs the dialogs; from
	 * then on the graph is changed on the event thread only.
	 */
	private void show() throws Exception {
		LxAbstractView view = graph.addView();
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("links");
			frame.getContentPane().add(view);
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
	}

	private BufferedImage paint() {
		// An ARGB image starts fully transparent, so an alpha (getRGB >>> 24) above 0 at a pixel
		// means something was painted there.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		graph.getView(0).paintLxComponents(g);
		g.dispose();
		return image;
	}

	private static double distance(Rectangle2D r, double x, double y) {
		return Point2D.distance(r.getCenterX(), r.getCenterY(), x, y);
	}

	private static void collect(Component c, Class<?> type, List<Component> found) {
		// Depth first, with a container before its children, in getComponents order; the indexes
		// the tests use into these lists, such as the fifth slider, rely on that order.
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, found);
	}

	/** The components of a type in a window, in the order they were added. */
	private static <T> List<T> find(Window w, Class<T> type) {
		List<Component> found = new ArrayList<>();
		collect(w, type, found);
		List<T> result = new ArrayList<>();
		for (Component c : found)
			result.add(type.cast(c));
		return result;
	}

	private static AbstractButton button(Window w, String text) {
		for (AbstractButton button : find(w, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	/** Waits for a dialog with this title (any new dialog when null) to show. */
	private static JDialog dialog(String title, Window other) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// Passing the label dialog as other finds the message it opens rather than the label
			// dialog itself.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w != other
						&& (title == null || title.equals(((JDialog) w).getTitle())))
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	private void run(String action) {
		// invokeLater returns at once, which leaves the test thread free to wait for the dialog
		// the action opens.
		SwingUtilities.invokeLater(() -> link.getAction(action).actionPerformed(
				new ActionEvent(graph.getView(0), ActionEvent.ACTION_PERFORMED, action)));
	}

	@Test
	void linkFollowsItsComponentsWithItsLabelAndArrow() {
		// paint() draws view 0, so this test adds one; its size matches the 300 x 300 image.
		graph.addView().setSize(300, 300);
		assertEquals(new Point2D.Double(240, 40), link.getPathPoint(1));
		// b's centre moves to (240, 240) and the link's end moves with it, while its start stays
		// at a's centre.
		b.setLocation(220, 220);
		assertEquals(new Point2D.Double(40, 40), link.getPathPoint(0));
		assertEquals(new Point2D.Double(240, 240), link.getPathPoint(1));

		// A filled arrow at the end: a point beside the line, just before its tip, gets painted;
		// the same point at the start stays bare.
		assertEquals(0, paint().getRGB(236, 232) >>> 24);
		link.setLineArrow(LxArrowElement.ARROW_END | LxArrowElement.ARROW_FILLED);
		assertTrue(paint().getRGB(236, 232) >>> 24 > 0);
		// (44, 48) is the mirror of (236, 232) about the middle of the link, and it stays
		// transparent because the arrow is at the end only.
		assertEquals(0, paint().getRGB(44, 48) >>> 24);

		link.setLabel("Hello");
		// By default the label sits near the link's middle, (140, 140) on the diagonal from (40,
		// 40) to (240, 240).
		assertTrue(distance(link.getLabelBounds(), 140, 140) < 20, "" + link.getLabelBounds());
		link.setLabelPosition(LxAbstractLink.LABEL_POSITION_POINT1);
		link.updateLabel();
		assertTrue(distance(link.getLabelBounds(), 40, 40) < 20, "" + link.getLabelBounds());
		a.setLocation(20, 120);
		// After a moves, its centre is at (40, 140), and painting alone brings the label to the
		// new start point; no updateLabel is called here.
		paint();
		assertTrue(distance(link.getLabelBounds(), 40, 140) < 20, "" + link.getLabelBounds());
	}

	@Test
	void linkIsDrawnWithTheMouseFromHandleToHandle() throws Exception {
		LxRectangle c = new LxRectangle(graph, new Rectangle2D.Double(220, 200, 40, 40));
		show();
		LxAbstractView view = graph.getView(0);
		SwingUtilities.invokeAndWait(() -> {
			// The press at a's centre and the release at c's centre (240, 220) choose the handles
			// the new link joins; the drag passes through a point between them.
			LxLink.createInteractively(view);
			int[][] moves = { { MouseEvent.MOUSE_PRESSED, 40, 40 }, { MouseEvent.MOUSE_DRAGGED, 140, 120 },
					{ MouseEvent.MOUSE_DRAGGED, 240, 220 }, { MouseEvent.MOUSE_RELEASED, 240, 220 } };
			for (int[] m : moves)
				view.dispatchEvent(new MouseEvent(view, m[0], 0, m[0] == MouseEvent.MOUSE_RELEASED ? 0
						: InputEvent.BUTTON1_DOWN_MASK, m[1], m[2], 1, false, MouseEvent.BUTTON1));
		});
		LxAbstractLink drawn = (LxAbstractLink) graph.getComponent(graph.getComponentCount() - 1);
		assertNotSame(link, drawn);
		assertEquals(a, drawn.getHandle1().getComponent());
		assertEquals(c, drawn.getHandle2().getComponent());
		assertEquals(new Point2D.Double(240, 220), drawn.getPathPoint(1));
	}

	@Test
	void customizeDialogAppliesItsThemeToTheSelectedLinks() throws Exception {
		LxRectangle c = new LxRectangle(graph, new Rectangle2D.Double(220, 200, 40, 40));
		LxLink other = new LxLink(a.getHandle(0), c.getHandle(0));
		graph.add(other);
		GeneralPath[] shapes = new GeneralPath[7];
		Color[] lines = new Color[7], fills = new Color[7];
		for (int i = 0; i < 7; i++) {
			shapes[i] = new GeneralPath(new Rectangle2D.Double(0, 0, 6, 6));
			lines[i] = Color.blue;
			fills[i] = Color.yellow;
		}
		// Only link gets the theme of seven blue and yellow 6 x 6 shapes; other is selected
		// without one, so it gets a theme only when Apply copies this one to it.
		link.setCustomLinkTheme(shapes, lines, fills);
		link.setSelected(true);
		other.setSelected(true);
		show();

		run(LxAbstractLink.CUSTOMIZE_ACTION);
		JDialog dialog = dialog("Link customization", null);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JSlider.class).get(4).setValue(7); // the joints' offset
			button(dialog, "Apply").doClick();
		});
		// Apply acts on both selected links: other gets the seven shapes, and both get the offset
		// 7.
		assertTrue(other.isCustomLink());
		assertEquals(7, other.getCustomLinkShapes().length);
		assertEquals(7, other.getCustomLinkJointOffset());
		assertEquals(7, link.getCustomLinkJointOffset());

		// Without a theme in the dialog, Apply takes the selected links' themes away.
		SwingUtilities.invokeAndWait(() -> {
			button(dialog, "Remove theme").doClick();
			button(dialog, "Apply").doClick();
			button(dialog, "Close").doClick();
		});
		assertFalse(dialog.isShowing());
		assertFalse(link.isCustomLink());
		assertFalse(other.isCustomLink());
	}

	@Test
	void labelDialogSetsTheLabelAndRefusesABadOffset() throws Exception {
		link.setLabel("Old");
		link.setLabelOffsetY(3);
		show();

		run(LxAbstractLink.LABELSETTINGS_ACTION);
		JDialog dialog = dialog("Label settings", null);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = find(dialog, JTextField.class); // text, segment, offsets y and x
			assertEquals("Old", fields.get(0).getText());
			fields.get(0).setText("New");
			// A word in the y offset field is not a number, so Apply shows a message over the
			// dialog.
			fields.get(2).setText("three");
			button(dialog, "Point2").doClick();
			button(dialog, "Readability").doClick(); // on by default: turned off
		});
		// invokeLater, because Apply shows that message; this leaves the test thread free to find
		// it.
		SwingUtilities.invokeLater(() -> button(dialog, "Apply").doClick());
		JDialog message = dialog(null, dialog);
		SwingUtilities.invokeAndWait(message::dispose);
		SwingUtilities.invokeAndWait(() -> button(dialog, "Cancel").doClick());
		assertFalse(dialog.isShowing());

		// The text, the end and readability were applied despite the bad offset, which stays 3;
		// the label now sits near b's centre (240, 40).
		assertEquals("New", link.getLabel());
		assertEquals(LxAbstractLink.LABEL_POSITION_POINT2, link.getLabelPosition());
		assertEquals(3, link.getLabelOffsetY());
		assertFalse(link.isLabelAlwaysReadable());
		assertNotNull(link.getLabelBounds());
		assertTrue(distance(link.getLabelBounds(), 240, 40) < 25, "" + link.getLabelBounds());
	}

	@Test
	void arrowsAreCheckedAndUndoneAndTheLabelSegmentKeptOnThePath() {
		UndoManager undo = new UndoManager();
		graph.addUndoableEditListener(undo);
		link.setLineArrow(LxArrowElement.ARROW_BOTH);
		// 16 is not an arrow value: it throws and leaves ARROW_BOTH in place.
		assertThrows(IllegalArgumentException.class, () -> link.setLineArrow(16));
		assertEquals(LxArrowElement.ARROW_BOTH, link.getLineArrow());
		// The one undo step takes the arrow back to ARROW_NONE, its value before, and redo brings
		// ARROW_BOTH back.
		undo.undo();
		assertEquals(LxArrowElement.ARROW_NONE, link.getLineArrow());
		undo.redo();
		assertEquals(LxArrowElement.ARROW_BOTH, link.getLineArrow());

		link.setLabel("Hello");
		// The straight link has 2 path points; asking for segment 5 leaves the label on segment 1.
		link.setLabelSegment(5);
		assertEquals(1, link.getLabelSegment());
	}

	@Test
	void routedLinkSetBackToNormalRunsStraightBetweenItsEnds() {
		LxRectangle c = new LxRectangle(graph, new Rectangle2D.Double(20, 220, 40, 40));
		LxLink routed = new LxLink(a.getHandle(0), c.getHandle(2));
		graph.add(routed);
		graph.addView().setSize(300, 300);
		routed.setLinkType(LxAbstractLink.LINK_AUTOMATIC_ORTHOGONAL);
		// Orthogonal routing between a's centre and handle 2 of c, straight below a, gives at
		// least 5 path points.
		int n = routed.getPathPointCount();
		assertTrue(n >= 5, "" + n);
		Point2D start = routed.getPathPoint(0), end = routed.getPathPoint(n - 1);

		// Back to normal, the path drops its bends and keeps its two ends where routing had placed
		// them.
		routed.setLinkType(LxAbstractLink.LINK_NORMAL);
		assertEquals(2, routed.getPathPointCount());
		assertEquals(start, routed.getPathPoint(0));
		assertEquals(end, routed.getPathPoint(1));
	}
}
