/*
 * Exercises mouse editing in a view shown in a real frame. Each test gets a fresh graph, a view in
 * a visible 420 x 320 frame, and an UndoManager that listens to the graph's edits. Mouse input is
 * made of MouseEvents dispatched straight to the view on the event thread: a drag is always a
 * press, one drag to the midpoint, one to the end, and a release. Actions are fetched from the
 * graph by name and are run only after they are checked to be enabled. The tests then check
 * component bounds, selection, stacking order, undo and redo, the clipboard, layers, the attribute
 * and font dialogs, and painted pixels.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drawing and editing in a view with the mouse: interactive creation, selection, moves and
 * handles, groups, undo and redo, copy and paste, layers, graphic attributes and fonts.
 */
class ViewEditJobsTest {

	/**
	 * JUnit's default lifecycle makes a new instance for each test, so each test starts with an
	 * empty undo history.
	 */
	private final UndoManager undo = new UndoManager();
	private LxGraph graph;
	private LxAbstractView view;
	private JFrame frame;

	/**
	 * Like Runnable, but its run may throw checked exceptions.
	 */
	private interface Job {
		void run() throws Exception;
	}

	private static void onEdt(Job job) throws Exception {
		// Runs the job on the event thread and waits for it. A failure, whether a wrapped checked
		// exception or a failed assertion, reaches the test thread as the
		// InvocationTargetException thrown by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@BeforeEach
	void showView() throws Exception {
		onEdt(() -> {
			graph = new LxGraph();
			// The manager is registered before any component exists, so every edit the tests make
			// is recorded.
			graph.addUndoableEditListener(undo);
			graph.getActions(); // a program builds its menus first, so the actions follow the selection
			view = graph.addView();
			frame = new JFrame();
			frame.add(view);
			frame.setSize(420, 320);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void dispose() throws Exception {
		onEdt(() -> frame.dispose());
	}

	private void mouse(int id, int x, int y, int modifiers, int button) throws Exception {
		// Click count 1 and no popup trigger; the view handles the event at once, without going
		// through the event queue.
		onEdt(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers, x, y, 1,
				false, button)));
	}

	private void drag(int x0, int y0, int x1, int y1) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		// The midpoint uses integer division: from (20, 30) to (120, 90) it is (70, 60).
		mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		// The release carries no modifiers, because the button is no longer down.
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, 0, MouseEvent.BUTTON1);
	}

	private void click(int x, int y) throws Exception {
		// A click is a drag of length zero: a press, two drags on the spot, and a release.
		drag(x, y, x, y);
	}

	private void perform(String action) throws Exception {
		Action a = graph.getAction(action);
		// A disabled action fails the test here instead of being run anyway.
		assertTrue(a.isEnabled(), action);
		onEdt(() -> a.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, action)));
	}

	private BufferedImage painted() throws Exception {
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The view paints into an image of its own size.
		onEdt(() -> view.paint(image.createGraphics()));
		return image;
	}

	private static Rectangle2D rect(double x, double y, double w, double h) {
		return new Rectangle2D.Double(x, y, w, h);
	}

	private static AbstractButton button(Container c, String label) {
		for (Component child : c.getComponents()) {
			// Matches on text or on tooltip, since some buttons show only an icon.
			if (child instanceof AbstractButton && (label.equals(((AbstractButton) child).getText())
					|| label.equals(((AbstractButton) child).getToolTipText())))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// The first component of the type, found depth first.
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void rectangleLineAndPolylineAreDrawnWithTheMouse() throws Exception {
		// Each create call arms the view for one shape only; the next mouse gesture draws it.
		onEdt(() -> LxRectangle.createInteractively(view));
		drag(20, 30, 120, 90);
		onEdt(() -> LxLine.createInteractively(view));
		drag(300, 140, 200, 40);
		onEdt(() -> LxPolyline.createInteractively(view));
		click(50, 200);
		mouse(MouseEvent.MOUSE_MOVED, 150, 200, 0, MouseEvent.NOBUTTON);
		// The polyline gets a vertex at each click: (50, 200), then (150, 200).
		click(150, 200);
		mouse(MouseEvent.MOUSE_MOVED, 100, 250, 0, MouseEvent.NOBUTTON);
		// a right click ends the polyline at the mouse
		mouse(MouseEvent.MOUSE_PRESSED, 100, 250, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		// The right click adds the third vertex at (100, 250) and closes the shape, so its bounds
		// span 50 to 150 by 200 to 250.
		mouse(MouseEvent.MOUSE_RELEASED, 100, 250, 0, MouseEvent.BUTTON3);

		assertEquals(3, graph.getComponentCount());
		assertEquals(LxRectangle.class, graph.getComponent(0).getClass());
		// Drawn from (20, 30) to (120, 90), the rectangle is 100 x 60.
		assertEquals(rect(20, 30, 100, 60), graph.getComponent(0).getBounds2D());
		LxLine line = (LxLine) graph.getComponent(1);
		assertEquals(new Point2D.Double(300, 140), line.getPoint1());
		// The press point becomes point 1 and the release point becomes point 2, keeping the
		// drag's direction.
		assertEquals(new Point2D.Double(200, 40), line.getPoint2());
		LxPolyline poly = (LxPolyline) graph.getComponent(2);
		assertEquals(rect(50, 200, 100, 50), poly.getBounds2D());
		assertEquals(3, poly.getPathPointCount());
		assertTrue(poly.isClosed());

		// each creation was one-shot: a drag on empty space now creates nothing
		drag(330, 200, 380, 260);
		// The drag on empty space created nothing: the graph still holds 3 components.
		assertEquals(3, graph.getComponentCount());
	}

	@Test
	void shapesAreSelectedMovedResizedAndRotatedThroughTheirHandles() throws Exception {
		onEdt(() -> {
			new LxRectangle(graph, rect(20, 30, 100, 60));
			new LxLine(graph, new Point2D.Double(200, 40), new Point2D.Double(300, 140));
			new LxPolyline(graph, new double[] {50, 200, 150, 200, 100, 250});
		});
		LxComponent box = graph.getComponent(0);
		LxLine line = (LxLine) graph.getComponent(1);
		LxPolyline poly = (LxPolyline) graph.getComponent(2);

		// the rectangle is not filled: it is picked on its outline, then dragged by it
		drag(70, 30, 90, 50);
		assertTrue(box.isSelected());
		// (70, 30) lies on the top edge; the drag of (20, 20) moves the box to (40, 50).
		assertEquals(rect(40, 50, 100, 60), box.getBounds2D());
		// its south-east handle resizes it
		drag(140, 110, 160, 140);
		// The south-east handle sits at (140, 110), that is 40 + 100 by 50 + 60; dragging it by
		// (20, 30) gives 120 x 90.
		assertEquals(rect(40, 50, 120, 90), box.getBounds2D());

		// a click on the line selects it alone; a drag from its middle moves it
		click(250, 90);
		// (250, 90) is the midpoint between (200, 40) and (300, 140).
		assertTrue(line.isSelected());
		assertFalse(box.isSelected());
		drag(250, 90, 260, 100);
		// The line moves by (10, 10), to run from (210, 50) to (310, 150).
		assertEquals(rect(210, 50, 100, 100), line.getBounds2D());
		// dragging its end handle turns it about its start
		drag(310, 150, 110, 150);
		// The end handle moved from (310, 150) to (110, 150), while point 1 stayed put.
		assertEquals(new Point2D.Double(210, 50), line.getPoint1());
		assertEquals(new Point2D.Double(110, 150), line.getPoint2());

		// a vertex handle of the polyline moves that vertex only
		click(100, 200);
		// The earlier click at (100, 200), on the first segment, selected the polyline and showed
		// its handles; vertex 1 at (150, 200) now goes to (170, 180).
		drag(150, 200, 170, 180);
		assertEquals(new Point2D.Double(170, 180), poly.getPathPoint(1));
		assertEquals(new Point2D.Double(50, 200), poly.getPathPoint(0));
		// New bounds: x from 50 to 170 and y from 180 to 250, giving 120 x 70.
		assertEquals(rect(50, 180, 120, 70), poly.getBounds2D());
	}

	@Test
	void selectionIsGroupedMovedAndUngrouped() throws Exception {
		onEdt(() -> {
			new LxRectangle(graph, rect(20, 20, 100, 60));
			new LxLine(graph, new Point2D.Double(200, 40), new Point2D.Double(300, 140));
		});
		LxComponent box = graph.getComponent(0), line = graph.getComponent(1);

		// The band from (10, 10) to (350, 200) encloses both shapes.
		drag(10, 10, 350, 200); // rubber band around both
		perform(LxAbstractGraph.GROUP_ACTION);
		assertEquals(1, graph.getComponentCount());
		LxAbstractGroup group = (LxAbstractGroup) graph.getComponent(0);
		assertEquals(2, group.getComponentCount());
		// The union of (20..120, 20..80) and (200..300, 40..140) is 280 x 120 from (20, 20).
		assertEquals(rect(20, 20, 280, 120), group.getBounds2D());

		// (70, 20) is on the rectangle's top edge.
		drag(70, 20, 80, 30); // one drag on a member moves the whole group
		assertEquals(rect(30, 30, 280, 120), group.getBounds2D());

		perform(LxAbstractGraph.UNGROUP_ACTION);
		assertEquals(2, graph.getComponentCount());
		assertSame(box, graph.getComponent(0));
		// The members keep the group's move of (10, 10), and the box goes back to index 0.
		assertEquals(rect(30, 30, 100, 60), box.getBounds2D());
		assertEquals(rect(210, 50, 100, 100), line.getBounds2D());
		// After ungrouping, both former members stay selected.
		assertTrue(box.isSelected() && line.isSelected());
	}

	@Test
	void editsAreUndoneAndRedone() throws Exception {
		onEdt(() -> LxRectangle.createInteractively(view));
		// The edits made in order: create the box, add the line, move the box, group, move the
		// group, ungroup; each undo below removes one of them, last first.
		drag(20, 20, 120, 80);
		onEdt(() -> new LxLine(graph, new Point2D.Double(200, 40), new Point2D.Double(300, 140)));
		LxComponent box = graph.getComponent(0), line = graph.getComponent(1);
		drag(70, 20, 80, 30); // move the rectangle
		drag(10, 10, 350, 200);
		perform(LxAbstractGraph.GROUP_ACTION);
		LxComponent group = graph.getComponent(0);
		drag(80, 30, 90, 40); // move the group
		perform(LxAbstractGraph.UNGROUP_ACTION);
		// The box moved twice by (10, 10), from (20, 20) to (40, 40); the line moved once, to
		// (210, 50).
		assertEquals(rect(40, 40, 100, 60), box.getBounds2D());
		assertEquals(rect(210, 50, 100, 100), line.getBounds2D());

		onEdt(() -> undo.undo()); // ungroup
		assertEquals(1, graph.getComponentCount());
		assertSame(group, graph.getComponent(0));
		assertEquals(rect(40, 40, 270, 110), group.getBounds2D());
		onEdt(() -> undo.undo()); // group move
		onEdt(() -> undo.undo()); // group
		assertEquals(2, graph.getComponentCount());
		assertSame(box, graph.getComponent(0));
		assertEquals(rect(30, 30, 100, 60), box.getBounds2D());
		// The line is back where it was added, at (200, 40).
		assertEquals(rect(200, 40, 100, 100), line.getBounds2D());
		onEdt(() -> undo.undo()); // rectangle move
		assertEquals(rect(20, 20, 100, 60), box.getBounds2D());
		onEdt(() -> undo.undo()); // line
		onEdt(() -> undo.undo()); // rectangle
		assertEquals(0, graph.getComponentCount());
		// Creating the box and adding the line were the first two edits, so nothing is left to
		// undo.
		assertFalse(undo.canUndo());

		// Redo replays all six edits, moves included.
		while (undo.canRedo())
			onEdt(() -> undo.redo());
		assertEquals(2, graph.getComponentCount());
		assertEquals(rect(40, 40, 100, 60), box.getBounds2D());
		assertEquals(rect(210, 50, 100, 100), line.getBounds2D());
		// After the redo, the ungroup is on top of the history again and undoes just as before.
		onEdt(() -> undo.undo()); // ungroup again, after the redo
		assertEquals(rect(40, 40, 270, 110), graph.getComponent(0).getBounds2D());
		assertEquals(2, ((LxAbstractGroup) graph.getComponent(0)).getComponentCount());
	}

	@Test
	void selectionIsCopiedAndPasted() throws Exception {
		onEdt(() -> new LxRectangle(graph, rect(20, 20, 100, 60)));
		LxComponent box = graph.getComponent(0);
		// With nothing selected, copy is disabled.
		assertFalse(graph.getAction(LxAbstractGraph.COPY_ACTION).isEnabled());

		// The click on the box's top edge selects it.
		click(70, 20);
		perform(LxAbstractGraph.COPY_ACTION);
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(LxTransferable.jlooxFlavor));
		perform(LxAbstractGraph.PASTE_ACTION);
		// A second paste still works, because the clipboard holds its own copy rather than the
		// box.
		perform(LxAbstractGraph.PASTE_ACTION); // the clipboard keeps its own copy

		assertEquals(3, graph.getComponentCount());
		LxComponent copy = graph.getComponent(1);
		assertNotSame(box, copy);
		assertEquals(box.getBounds2D(), copy.getBounds2D());
		assertNotSame(copy, graph.getComponent(2));
		assertFalse(box.isSelected());
		// Pasting moves the selection to the newest copy.
		assertTrue(graph.getComponent(2).isSelected());

		// a cut removes the selection and leaves it on the clipboard
		perform(LxAbstractGraph.CUT_ACTION);
		assertEquals(2, graph.getComponentCount());
		// Undoing the cut puts the removed copy back.
		onEdt(() -> undo.undo());
		assertEquals(3, graph.getComponentCount());
	}

	@Test
	void duplicatedTextIsDrawnInItsBounds() throws Exception {
		// A zero-size rectangle is given, so the text's bounds come from the text itself.
		onEdt(() -> new LxText(graph, rect(40, 40, 0, 0), "Hello world").setSelected(true));
		perform(LxAbstractGraph.DUPLICATE_ACTION);
		onEdt(() -> graph.unselectAll());
		Rectangle2D bounds = graph.getComponent(0).getBounds2D().createUnion(graph.getComponent(1).getBounds2D());
		BufferedImage image = painted();
		// Every pixel that is not white must fall inside the two texts' bounds.
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) != Color.white.getRGB())
					assertTrue(bounds.contains(x, y), x + "," + y + " is outside " + bounds);
	}

	@Test
	void rubberBandSelectsAHorizontalLine() throws Exception {
		onEdt(() -> new LxLine(graph, new Point2D.Double(100, 100), new Point2D.Double(180, 100)));
		// The line has zero height; the band spans 90 to 200 by 90 to 110 and encloses it.
		drag(90, 90, 200, 110);
		assertTrue(graph.getComponent(0).isSelected());
	}

	@Test
	void groupsOwnUngroupIsUndoneWhole() throws Exception {
		onEdt(() -> {
			new LxRectangle(graph, rect(20, 20, 100, 60));
			new LxRectangle(graph, rect(200, 20, 100, 60));
		});
		drag(10, 10, 350, 200);
		perform(LxAbstractGraph.GROUP_ACTION);
		LxAbstractGroup group = (LxAbstractGroup) graph.getComponent(0);
		// The group's own ungroup action is used here, not the graph's.
		onEdt(() -> group.getAction(LxAbstractGroup.UNGROUP_ACTION)
				.actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, "ungroup")));
		assertEquals(2, graph.getComponentCount());

		onEdt(() -> undo.undo());
		assertEquals(1, graph.getComponentCount());
		// Undo brings back the same group object, with both members and its former bounds of 280 x
		// 60.
		assertSame(group, graph.getComponent(0));
		assertEquals(2, group.getComponentCount());
		assertEquals(rect(20, 20, 280, 60), group.getBounds2D());
	}

	@Test
	void hiddenLayerIsNeitherPaintedNorPicked() throws Exception {
		onEdt(() -> {
			LxRectangle box = new LxRectangle(graph, rect(20, 20, 100, 60));
			box.setPaint(Color.red);
			box.setLayer(1, true);
			// The box now sits on layer 1 only.
			box.setLayer(0, false);
			LxRectangle other = new LxRectangle(graph, rect(200, 20, 100, 60));
			other.setPaint(Color.blue);
			LxLayers layers = view.getLayers();
			layers.setLayer(1, true);
			// The changed layer set is handed back with setLayers so that the view uses it.
			view.setLayers(layers);
		});
		assertEquals(Color.red.getRGB(), painted().getRGB(70, 50));
		// On a visible layer, the box is both painted and picked at (70, 50).
		assertSame(graph.getComponent(0), view.getLxComponentAt(70, 50));

		onEdt(() -> {
			LxLayers layers = view.getLayers();
			layers.setLayer(1, false);
			view.setLayers(layers);
		});
		BufferedImage image = painted();
		// With layer 1 off, the box is neither painted nor picked, while the other rectangle still
		// paints blue.
		assertEquals(Color.white.getRGB(), image.getRGB(70, 50));
		assertEquals(Color.blue.getRGB(), image.getRGB(250, 50));
		assertNull(view.getLxComponentAt(70, 50));
	}

	@Test
	void attributesDialogChangesTheSelection() throws Exception {
		AtomicReference<LxAttributes> dialog = new AtomicReference<>();
		onEdt(() -> {
			// The dialog is owned by the test's frame and is disposed in the finally block.
			dialog.set(new LxAttributes(frame));
			graph.setAttributesDialog(dialog.get());
			new LxRectangle(graph, rect(20, 20, 100, 60));
		});
		LxElement box = (LxElement) graph.getComponent(0);
		LxAttributes atts = dialog.get();
		try {
			assertSame(atts, graph.getAttributesDialog());
			click(70, 20);
			// The thickness button is found by its text or tooltip and applies to the current
			// selection at once.
			onEdt(() -> button(atts.getContentPane(), "Line thickness of 4").doClick());
			assertEquals(4f, box.getLineThickness());

			// a value set by the program is only a default, until "Apply All" gives it to the selection
			onEdt(() -> atts.setLineColor(Color.red));
			assertEquals(Color.black, box.getLineColor());
			onEdt(() -> button(atts.getContentPane(), "Apply All").doClick());
			assertEquals(Color.red, box.getLineColor());
			assertEquals(4f, box.getLineThickness());
			onEdt(() -> view.getGraph().unselectAll());
			// With a thickness of 4, the pixel at (70, 21), just below the top edge at y 20, shows
			// the red line.
			assertEquals(Color.red.getRGB(), painted().getRGB(70, 21));

			// Undo takes back the colour that Apply All gave.
			onEdt(() -> undo.undo());
			assertEquals(Color.black, box.getLineColor());
		} finally {
			onEdt(() -> atts.dispose());
		}
	}

	/**
	 * Shows the font chooser; while it is open, picks bold and the given size, then presses the
	 * button named.
	 */
	private static Font chooseFont(Component parent, Font font, int size, String button) throws Exception {
		// showDialog returns only once the chooser closes, so the picks are made from this timer,
		// whose ticks the event thread still runs while the chooser is up.
		Timer timer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof LxFontChooser && w.isShowing()) {
					((Timer) e.getSource()).stop();
					// The first check box found is clicked; the test expects it to make the font
					// bold.
					find((Container) w, JCheckBox.class).doClick();
					find((Container) w, JSlider.class).setValue(size);
					button((Container) w, button).doClick();
				}
			}
		});
		AtomicReference<Font> chosen = new AtomicReference<>();
		onEdt(() -> {
			timer.start();
			chosen.set(LxFontChooser.showDialog(parent, font, "Sample"));
		});
		// Stopped again in case the chooser never showed and the timer never stopped itself.
		timer.stop();
		return chosen.get();
	}

	@Test
	void fontChooserChangesTheFontOfAText() throws Exception {
		Font plain = new Font("Dialog", Font.PLAIN, 12);
		AtomicReference<LxText> text = new AtomicReference<>();
		onEdt(() -> {
			text.set(new LxText(graph, rect(20, 20, 0, 0), "Hello"));
			text.get().setFont(plain);
		});
		Rectangle2D before = text.get().getBounds2D();

		Font chosen = chooseFont(view, plain, 24, "OK");
		// Bold at size 24, in the family it was opened with.
		assertEquals(new Font("Dialog", Font.BOLD, 24), chosen);
		onEdt(() -> text.get().setFont(chosen));
		assertTrue(text.get().getHeight() > before.getHeight());
		// The bigger font gives the text larger bounds on both axes.
		assertTrue(text.get().getWidth() > before.getWidth());

		// Cancel gives back the very font the chooser was opened with
		assertSame(plain, chooseFont(view, plain, 30, "Cancel"));
		// hidden, the chooser disposes itself
		onEdt(() -> {
			// None of the windows left behind is a chooser that is still displayable.
			for (Window w : Window.getWindows())
				assertFalse(w instanceof LxFontChooser && w.isDisplayable());
		});
	}

	@Test
	void viewRefusesBadSettingsAndModesLimitTheMouse() throws Exception {
		// Each bad value is refused: zoom 0, edit mode 0, drop mode 8, and interactive creation of
		// a group.
		assertThrows(IllegalArgumentException.class, () -> view.setZoomFactor(0));
		assertThrows(IllegalArgumentException.class, () -> view.setEditMode(0));
		assertThrows(IllegalArgumentException.class, () -> view.setDropMode(8));
		assertThrows(IllegalArgumentException.class, () -> view.createInteractively(LxGroup.class));

		onEdt(() -> new LxRectangle(graph, rect(20, 20, 100, 60)));
		LxComponent box = graph.getComponent(0);
		onEdt(() -> view.setEditMode(LxAbstractView.SILENT_MODE));
		drag(70, 20, 90, 40);
		// In silent mode, the mouse does not even select.
		assertFalse(box.isSelected());
		onEdt(() -> view.setEditMode(LxAbstractView.STANDARD_MODE));
		drag(70, 20, 90, 40); // selects, but does not move
		assertTrue(box.isSelected());
		assertEquals(rect(20, 20, 100, 60), box.getBounds2D());

		// in editor mode a locked component is selected but neither moved nor resized
		onEdt(() -> view.setEditMode(LxAbstractView.EDITOR_MODE));
		onEdt(() -> box.setLocked(true));
		drag(70, 20, 90, 40);
		drag(120, 80, 150, 100);
		// Neither the drag from the top edge nor the drag from the south-east handle at (120, 80)
		// moved the locked box.
		assertEquals(rect(20, 20, 100, 60), box.getBounds2D());

		// zoomed, the mouse works in view pixels
		onEdt(() -> {
			box.setLocked(false);
			view.setZoomFactor(2);
		});
		// At zoom 2, view point (100, 40) is (50, 20) on the box's top edge, and the 20-pixel drag
		// moves it by 10, to (30, 30).
		drag(100, 40, 120, 60);
		assertEquals(rect(30, 30, 100, 60), box.getBounds2D());
	}

	@Test
	void groupUngroupAndPasteWithoutMatterDoNothing() throws Exception {
		onEdt(() -> {
			LxRectangle a = new LxRectangle(graph, rect(20, 20, 100, 60));
			LxRectangle b = new LxRectangle(graph, rect(200, 20, 100, 60));
			// The link becomes component 2, after the two rectangles.
			graph.add(new LxLink(a.getHandle(0), b.getHandle(0)));
		});
		// The name of the last edit so far, to compare with at the end.
		String last = undo.getUndoPresentationName();

		// a link alone is no group
		onEdt(() -> graph.getComponent(2).setSelected(true));
		// Group is enabled with only the link selected, yet it adds no group.
		perform(LxAbstractGraph.GROUP_ACTION);
		assertEquals(3, graph.getComponentCount());
		// ungrouping what is no group changes nothing
		assertFalse(graph.getAction(LxAbstractGraph.UNGROUP_ACTION).isEnabled());
		// Called directly, ungroup leaves the graph as it was.
		onEdt(() -> graph.ungroupSelection());
		assertEquals(3, graph.getComponentCount());
		// a clipboard without jloox data pastes nothing
		onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("text"), null));
		// The clipboard holds only plain text, so the paste adds nothing.
		onEdt(() -> graph.pasteFromClipboard());
		assertEquals(3, graph.getComponentCount());

		// none of these left an edit to undo
		assertEquals(last, undo.getUndoPresentationName());
	}

	@Test
	void layersKeepTheirHighestBit() {
		LxLayers layers = new LxLayers();
		// Setting layer 63 makes the layer count 64.
		layers.setLayer(63, true);
		layers.setLayer(1, true);
		layers.setLayer(1, false);
		assertTrue(layers.getLayer(63));
		// Layer 0 is on without ever being set.
		assertTrue(layers.getLayer(0));
		assertEquals(64, layers.getLayerCount());
		// toString lists the layers that are on, in ascending order.
		assertEquals("{0, 63}", layers.toString());
		LxLayers copy = new LxLayers(true);
		copy.setLayer(63, true);
		// Both sets have layer 63 on, so they intersect.
		assertTrue(copy.intersects(layers));
	}

	@Test
	void customShapeIsDrawnInsideItsBounds() throws Exception {
		// Built without paths, it holds a 50 x 50 square from (0,0), which it fits into its box.
		AtomicReference<LxCustomShape> made = new AtomicReference<>();
		onEdt(() -> made.set(new LxCustomShape((LxVectorial.ShapeData[]) null, graph, rect(100, 100, 50, 50))));
		LxCustomShape shape = made.get();
		// Its shapes are given relative to its center.
		assertEquals(rect(100, 100, 50, 50), shape.getBounds2D());
		// The 50 x 50 box is centred at (125, 125), so its shape spans -25 to 25 on each axis.
		assertEquals(rect(-25, -25, 50, 50), shape.getShape()[0].getBounds2D());
	}

	@Test
	void stackingChangesAreUndoneToTheFormerOrderAndRedone() throws Exception {
		onEdt(() -> {
			LxComponent a = new LxRectangle(graph, rect(20, 20, 40, 40));
			LxComponent b = new LxRectangle(graph, rect(80, 20, 40, 40));
			LxComponent c = new LxRectangle(graph, rect(140, 20, 40, 40));
			LxComponent[] abc = {a, b, c};
			// Lowering b moves it down one place, giving b, a, c.
			graph.lower(b);
			undo.undo();
			assertArrayEquals(abc, graph.getComponents());
			undo.redo();
			assertArrayEquals(new LxComponent[] {b, a, c}, graph.getComponents());
			// Each redo is undone again before the next change, so every check starts from a, b,
			// c.
			undo.undo();
			// Raising b moves it up one place, giving a, c, b.
			graph.raise(b);
			undo.undo();
			assertArrayEquals(abc, graph.getComponents());
			undo.redo();
			assertArrayEquals(new LxComponent[] {a, c, b}, graph.getComponents());
			undo.undo();
			graph.removeAll();
			// Undoing removeAll restores the components in their former order.
			undo.undo();
			assertArrayEquals(abc, graph.getComponents());
		});
	}
}
