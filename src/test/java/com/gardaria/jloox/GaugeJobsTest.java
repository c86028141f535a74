/*
 * Builds each gauge from named parts in one graph whose single view is in standard mode, then
 * drives it either by setting its value, bounds or state directly or by sending mouse events to
 * the view at screen points over its parts. The results are read back from the parts' geometry,
 * visibility and paint, and from the gauge's value, toPercent or variable listener. A part's point
 * on screen is checked as the gauge's x or y plus the part's own point. setUp makes a fresh graph
 * and view before each test, so no gauge carries over from one test to the next.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gauges' jobs: dials, sliders, knobs, toggles, push buttons, digits and multistates built
 * from named parts follow their value and set it when worked with the mouse in a view in standard
 * mode, within their bounds; an array draws its grid.
 */
class GaugeJobsTest {

	private LxGraph graph;
	private LxAbstractView view;

	@BeforeEach
	void setUp() {
		graph = new LxGraph();
		view = graph.addView();
		// Clicks reach the gauges in standard mode; the end of boundsAndThresholdsAreKept shows a
		// click in editor mode changing nothing.
		view.setEditMode(LxAbstractView.STANDARD_MODE);
	}

	/** A filled rectangle of the graph, named as a part of a gauge. */
	private LxRectangle part(String name, double x, double y, double w, double h) {
		LxRectangle r = new LxRectangle(graph, new Rectangle2D.Double(x, y, w, h));
		r.setName(name);
		r.setPaint(Color.lightGray);
		return r;
	}

	/** Makes the parts members of the gauge, then puts the gauge in the graph, as the editor does. */
	private <T extends LxAbstractGroup> T build(T gauge, LxComponent... parts) {
		for (LxComponent p : parts)
			gauge.add(p);
		graph.add(gauge);
		return gauge;
	}

	private void mouse(int id, int modifiers, int x, int y) throws Exception {
		// invokeAndWait runs the dispatch on the event thread and returns once the view has
		// handled it, so the assertions that follow see the gauge's new value; presses and drags
		// carry BUTTON1_DOWN_MASK, releases no modifiers.
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(
				new MouseEvent(view, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	private void click(int x, int y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, 0, x, y);
	}

	/** The names of the shown segments of a digit's figure. */
	private static String shown(LxAbstractGroup figure) {
		StringBuilder s = new StringBuilder();
		// Walks the figure's members in order, so the result lists segment names in the order they
		// were added, for instance "13457" for the units of 42.
		for (int i = 0; i < figure.getComponentCount(); i++)
			if (figure.getComponent(i).isVisible())
				s.append(figure.getComponent(i).getName());
		return s.toString();
	}

	/**
	 * With the value at its minimum the 100 long needle points right; at the maximum it points
	 * straight up and ends at (200, 100); halfway gives 45 degrees.
	 */
	private LxDial dial() {
		// The needle turns about the middle of the box's bottom edge, (200, 200), over 0..90 degrees.
		LxLine needle = new LxLine(graph, 200, 200, 300, 200);
		needle.setName("INDICATOR");
		LxText text = new LxText(graph, new Rectangle2D.Double(190, 210, 0, 0), "");
		text.setName("VALUE");
		LxDial dial = new LxDial();
		dial.setAll(0, 10, 0);
		dial.setIndicatorRatio(0.5);
		return build(dial, part("BOX", 100, 100, 200, 100), needle, text);
	}

	private LxSlider slider() {
		LxSlider slider = new LxSlider(true, true);
		slider.setAll(0, 100, 0);
		// The BOX is 200 wide from x 0 and the INDICATOR bar grows from its left edge, so the
		// bar's width is the value's fraction of 200.
		return build(slider, part("BOX", 0, 300, 200, 20), part("INDICATOR", 0, 300, 10, 20));
	}

	private LxKnob knob() {
		// The pointer turns about the knob box's centre (350, 350) and is 50 long; the knob gets
		// its range only after it is in the graph, unlike the dial.
		LxLine pointer = new LxLine(graph, 350, 350, 400, 350);
		pointer.setName("INDICATOR");
		LxKnob knob = build(new LxKnob(), part("BOX", 300, 300, 100, 100), pointer);
		knob.setAll(0, 10, 0);
		return knob;
	}

	@Test
	void dialSliderAndKnobFollowTheirValueAndTheMouse() throws Exception {
		LxDial dial = dial();
		LxLine needle = (LxLine) dial.getComponent("INDICATOR");
		LxText text = (LxText) dial.getComponent("VALUE");
		double[] heard = { -1 };
		dial.addVariableListener(e -> heard[0] = e.getVariable().toPercent());

		dial.setAll(0, 10, 10);
		assertEquals(200, dial.getX() + needle.getPoint2().getX(), 1e-3);
		assertEquals(100, dial.getY() + needle.getPoint2().getY(), 1e-3);
		assertEquals("10", text.getText());
		assertEquals(1.0, heard[0]);

		click(271, 129); // 45 degrees: the middle of the range
		assertEquals(0.5, dial.toPercent(), 1e-3);
		assertEquals(0.5, heard[0], 1e-3);
		assertEquals("5", text.getText());
		// A 100 long needle at 45 degrees ends 100 * cos 45 = 70.7 right of 200, about 271, hence
		// the tolerance of 1.
		assertEquals(271, dial.getX() + needle.getPoint2().getX(), 1);

		LxSlider slider = slider();
		LxComponent bar = slider.getComponent("INDICATOR");
		slider.setAll(0, 100, 25);
		// 25 of 0..100 is a quarter, and a quarter of the 200 wide box is 50.
		assertEquals(50, bar.getWidth(), 1e-6);
		// x 150 is 150 / 200 = 0.75 of the way across the box, so the value becomes 75 and the bar
		// 150 wide.
		click(150, 310);
		assertEquals(0.75, slider.toPercent(), 1e-6);
		assertEquals(150, bar.getWidth(), 1e-6);

		LxKnob knob = knob();
		LxLine pointer = (LxLine) knob.getComponent("INDICATOR");
		knob.setAll(0, 10, 10);
		assertEquals(350, knob.getX() + pointer.getPoint2().getX(), 1e-3);
		assertEquals(300, knob.getY() + pointer.getPoint2().getY(), 1e-3);
		// (385, 315) lies 35 right of and 35 above the centre (350, 350), which is 45 degrees and
		// so half the range; the 50 long pointer then ends at 350 + 35.4.
		click(385, 315);
		assertEquals(0.5, knob.toPercent(), 1e-3);
		assertEquals(385, knob.getX() + pointer.getPoint2().getX(), 1);
	}

	@Test
	void toggleAndPushButtonFollowTheirStateAndTheMouse() throws Exception {
		LxRectangle on = part("ON", 0, 0, 50, 50), off = part("OFF", 0, 0, 50, 50);
		LxToggle toggle = build(new LxToggle(false), on, off);
		int[] heard = { 0 };
		toggle.addVariableListener(e -> heard[0]++);
		assertFalse(on.isVisible());
		assertTrue(off.isVisible());

		click(25, 25);
		assertEquals(1.0, toggle.toPercent());
		assertTrue(on.isVisible());
		assertFalse(off.isVisible());
		assertEquals(1, heard[0]);

		toggle.setState(false);
		assertEquals(0.0, toggle.toPercent());
		assertTrue(off.isVisible());

		// While pressed, the button shows its ON parts and its other parts' shadows are inverted.
		LxRectangle face = part("BOX", 90, 0, 70, 60), down = part("ON", 100, 0, 50, 50), up = part("OFF", 100, 0, 50, 50);
		LxPushButton button = build(new LxPushButton(), face, down, up);
		// The press alone sets the button to 1; only the release sets it back to 0.
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 125, 25);
		assertEquals(1.0, button.toPercent());
		assertTrue(down.isVisible());
		assertFalse(up.isVisible());
		assertTrue(face.isInverted());
		mouse(MouseEvent.MOUSE_RELEASED, 0, 125, 25);
		assertEquals(0.0, button.toPercent());
		assertFalse(down.isVisible());
		assertTrue(up.isVisible());
		assertFalse(face.isInverted());
	}

	@Test
	void digitAndMultiStateFollowTheirValueAndTheMouse() throws Exception {
		LxGroup units = new LxGroup(graph), tens = new LxGroup(graph);
		// Segments are named "1" to "7" in both figures; the units sit at x 44..71 and the tens at
		// x 4..31, and the figures are named A for units and B for tens, as the asserts read them.
		for (int i = 1; i <= 7; i++) {
			units.add(part("" + i, 40 + 4 * i, 0, 3, 30));
			tens.add(part("" + i, 4 * i, 0, 3, 30));
		}
		units.setName("A");
		tens.setName("B");
		LxRectangle minus = part("S", 0, 40, 10, 3);
		LxDigit digit = build(new LxDigit(), units, tens, minus, part("UP", 80, 0, 20, 20));
		digit.setAll(-99, 99, 42);
		assertEquals("13457", shown(units));
		assertEquals("2346", shown(tens));
		assertFalse(minus.isVisible());
		click(90, 10);
		assertEquals(43, digit.getValue());
		assertEquals("13467", shown(units));
		// A negative value shows S, the minus part, and the units figure of 7; at 42 the sign was
		// hidden.
		digit.setAll(-99, 99, -7);
		assertEquals("136", shown(units));
		assertTrue(minus.isVisible());

		LxRectangle s0 = part("0", 200, 0, 50, 50), s1 = part("1", 200, 0, 50, 50), s2 = part("2", 200, 0, 50, 50);
		// LxMultiState(0, 2, 0) has states 0 to 2 and starts at 0; the parts named "0", "1" and
		// "2" are stacked, and only the part named after the value shows.
		LxMultiState states = build(new LxMultiState(0, 2, 0), s0, s1, s2, part("UP", 260, 0, 20, 20));
		states.setValue(2);
		assertTrue(s2.isVisible());
		assertFalse(s0.isVisible() || s1.isVisible());
		click(225, 25); // a click beside UP steps up, wrapping past the maximum
		assertEquals(0, states.getValue());
		assertTrue(s0.isVisible());
		click(270, 10);
		assertEquals(1, states.getValue());
		assertTrue(s1.isVisible());
		assertFalse(s0.isVisible() || s2.isVisible());
	}

	@Test
	void boundsAndThresholdsAreKept() throws Exception {
		LxDial dial = dial();
		LxComponent color = part("COLOR", 100, 90, 200, 5);
		dial.add(color);
		dial.setAll(0, 10, 4);
		// 11 lies outside 0..10, and so does an increment of 11; both throw, and the value stays
		// 4, which is 0.4 of the range.
		assertThrows(IllegalArgumentException.class, () -> dial.setAll(0, 10, 11));
		assertThrows(IllegalArgumentException.class, () -> dial.setIncrement(11));
		assertEquals(0.4, dial.toPercent(), 1e-9);

		dial.setThreshold(true);
		dial.setThresholdValue(5);
		// With the threshold at 5, the value 4 gives the minimum color and the value 5 itself the
		// maximum color.
		assertEquals(dial.getMinimumColor(), ((LxElement) color).getPaint());
		dial.setAll(0, 10, 5);
		assertEquals(dial.getMaximumColor(), ((LxElement) color).getPaint());

		// Past the maximum, rounded to the increment (10 would give 12), the value stays at the bound.
		dial.setIncrement(4);
		// (190, 110) is 10 left of and 90 above the pivot (200, 200), about 96 degrees, beyond the
		// 90 degree maximum.
		click(190, 110);
		assertEquals(1.0, dial.toPercent(), 1e-9);
		LxKnob knob = knob();
		knob.setIncrement(4);
		// For the knob, (340, 310) is 10 left of and 40 above (350, 350), about 104 degrees, also
		// beyond the maximum.
		click(340, 310);
		assertEquals(1.0, knob.toPercent(), 1e-9);
		LxSlider slider = slider();
		slider.setAll(0, 10, 0);
		slider.setIncrement(4);
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, 150, 310);
		// The drag ends at x 250, past the box's right edge at 200.
		mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, 250, 310);
		mouse(MouseEvent.MOUSE_RELEASED, 0, 250, 310);
		assertEquals(1.0, slider.toPercent(), 1e-9);

		LxDigit digit = build(new LxDigit(), part("UP", 0, 400, 20, 20));
		digit.setAll(0, 9, 9);
		click(10, 410);
		assertEquals(9, digit.getValue());

		LxMultiState states = build(new LxMultiState(0, 2, 0), part("0", 100, 400, 20, 20));
		assertThrows(IllegalArgumentException.class, () -> states.setValue(3));
		assertEquals(0, states.getValue());

		// Clicks change nothing in the editor mode, nor on a dyno that is not interactive.
		states.setInteractive(false);
		click(110, 410);
		assertEquals(0, states.getValue());
		states.setInteractive(true);
		view.setEditMode(LxAbstractView.EDITOR_MODE);
		click(110, 410);
		assertEquals(0, states.getValue());
	}

	@Test
	void multiStateClicksLeaveTheUndoHistoryWorking() throws Exception {
		LxMultiState states = build(new LxMultiState(0, 2, 0), part("0", 0, 0, 50, 50), part("UP", 60, 0, 20, 20));
		UndoManager undo = new UndoManager();
		graph.addUndoableEditListener(undo);
		click(70, 10);
		assertEquals(1, states.getValue());

		// After the click, a move must still be recorded and undone: undo returns the gauge to x
		// 0, where its leftmost part lies.
		states.setLocation(300, 300);
		assertTrue(undo.canUndo());
		undo.undo();
		assertEquals(0, states.getX());
	}

	@Test
	void arrayDrawsItsGridOfRowsAndColumns() {
		LxArray array = new LxArray(graph, new Rectangle2D.Double(0, 0, 90, 60));
		array.setRows(3);
		array.setColumns(2);
		// The grid is the first shape; each MOVETO starts a new stroke, so counting them counts
		// the separate lines.
		Shape grid = array.getShape()[0];
		int lines = 0;
		for (PathIterator it = grid.getPathIterator(null); !it.isDone(); it.next())
			if (it.currentSegment(new float[6]) == PathIterator.SEG_MOVETO)
				lines++;
		assertEquals(1 + 2 + 1, lines); // the frame, two row lines and one column line
		assertThrows(IllegalArgumentException.class, () -> array.setRows(0));
		assertEquals(3, array.getRowCount());
	}

	@Test
	void svgExportLeavesTheGaugesWorking(@TempDir Path dir) throws Exception {
		LxSlider slider = slider();
		LxRectangle down = part("ON", 300, 0, 50, 50), up = part("OFF", 300, 0, 50, 50);
		LxPushButton button = build(new LxPushButton(), down, up);
		// The checks after saving read the names, visibility and value and make a fresh resize of
		// the slider, all expected as before the export.
		new LxSVGGenerator().saveAsSVG(graph, dir.resolve("gauges.svg").toString());

		// The parts keep the names the gauges find them by, and the button its look.
		assertEquals("ON", down.getName());
		assertEquals("OFF", up.getName());
		assertTrue(up.isVisible() && !down.isVisible());
		assertEquals(0.0, button.toPercent());
		LxComponent bar = slider.getComponent(1);
		assertEquals("INDICATOR", bar.getName());
		slider.setAll(0, 100, 25);
		assertEquals(50, bar.getWidth(), 1e-6);
	}
}
