/*
 * Drives each gauge dialog of the editor as a user would: parts are built and named on the event
 * thread, the dialog is opened by its action name, its fields are filled and its buttons are
 * pressed. The result is then read back from the graph. A gauge made by Apply is taken as the
 * graph's last component, and each test presses Close on its dialog. The last test enters wrong
 * values one at a time and checks both the message shown and that the graph's component count
 * stays the same.
 */
package com.gardaria.jloox.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxArray;
import com.gardaria.jloox.LxDial;
import com.gardaria.jloox.LxDigit;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxKnob;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxSlider;
import com.gardaria.jloox.LxToggle;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * The editor's gauge dialogs, run from an editor window: each makes its gauge from the selected
 * parts with the values given in its fields, and refuses wrong entries.
 */
class GaugeDialogsTest extends EditorDialogs {

	/** A selected figure A of a digit, a group of segments named 1, 2... */
	private LxGroup figure(int segments) throws Exception {
		// The group and its lines are built inside part, which names the group A. Each line is
		// horizontal and 10 units below the one before, named by its index from 1, so figure(7)
		// gives segments 1 to 7 at y 10 to 70.
		return part(() -> {
			LxGroup figure = new LxGroup(graph);
			for (int i = 1; i <= segments; i++)
				new LxLine(figure, 0, 10 * i, 10, 10 * i).setName("" + i);
			return figure;
		}, "A");
	}

	/**
	 * The dial takes the part named BOX as its body and INDICATOR as its needle. Value 50 in
	 * 0..200 is 0.25 of the range, which turns the needle to 0 + 0.25 × 180 = 45 degrees. Its
	 * length is 50% of the box's 200 width, so 100 units from the bottom middle at (200, 200).
	 */
	@Test
	void dialIsMadeFromTheSelectedPartsWithTheValuesOfItsFields() throws Exception {
		part(() -> new LxRectangle(graph, new Rectangle2D.Double(100, 100, 200, 100)), "BOX");
		LxLine needle = part(() -> new LxLine(graph, 200, 200, 250, 200), "INDICATOR");
		run("create-dial-dialog");
		Dialog d = dialog("Dial");
		fill(d, "Minimum", "0", "Maximum", "200", "Value", "50", "Minimum angle", "0",
				"Maximum angle", "180", "Indicator length (%)", "50");
		press(d, "Apply");

		// Apply is expected to add the dial last, holding the two selected parts.
		LxDial dial = (LxDial) graph.getComponent(graph.getComponentCount() - 1);
		assertTrue(dial.isSelected());
		assertEquals(2, dial.getComponentCount());
		assertEquals(200, dial.getMaximum());
		assertEquals(0.25, dial.toPercent(), 1e-9);
		// The needle from the box's bottom middle, half the box's width long, at 45 degrees (the
		// parts are placed in the dial's own coordinates).
		Point2D tip = needle.getPoint2();
		// Needle coordinates are relative to the dial, so the dial's own position is added back
		// before comparing.
		assertEquals(200 + 100 * Math.sqrt(0.5), dial.getX() + tip.getX(), 1e-4);
		assertEquals(200 - 100 * Math.sqrt(0.5), dial.getY() + tip.getY(), 1e-4);
		// Bound to its value: the needle follows it.
		edt(() -> dial.setValue(200));
		// At value 200 the percent is 1 and the angle 180 degrees, so the tip lies 100 units left
		// of (200, 200), at x 100.
		assertEquals(100, dial.getX() + needle.getPoint2().getX(), 1e-4);
		press(d, "Close");
	}

	/**
	 * The box spans 100..200 each way, with its centre at (150, 150), and the needle is 40 long.
	 * Value 5 in 0..10 is 0.5, giving 90 degrees, so the tip goes to (150, 150 - 40) = (150, 110).
	 */
	@Test
	void knobTurnsItsIndicatorToTheValueOfItsField() throws Exception {
		part(() -> new LxRectangle(graph, new Rectangle2D.Double(100, 100, 100, 100)), "BOX");
		LxLine needle = part(() -> new LxLine(graph, 150, 150, 190, 150), "INDICATOR");
		run("create-knob-dialog");
		Dialog d = dialog("Knob");
		fill(d, "Minimum", "0", "Maximum", "10", "Value", "5", "Minimum angle", "0", "Maximum angle", "180");
		press(d, "Apply");

		LxKnob knob = (LxKnob) graph.getComponent(graph.getComponentCount() - 1);
		assertEquals(180, knob.getMaximumAngle());
		assertEquals(0.5, knob.toPercent(), 1e-9);
		// Half way from 0 to 180 degrees: the needle points up from the box's centre.
		assertEquals(150, knob.getX() + needle.getPoint2().getX(), 1e-4);
		assertEquals(110, knob.getY() + needle.getPoint2().getY(), 1e-4);
		press(d, "Close");
	}

	/**
	 * The box is 200 wide and 20 high, which makes the slider horizontal. Value 25 of 0..100 gives
	 * the bar 0.25 × 200 = 50 of width, and value 100 gives the whole 200.
	 */
	@Test
	void sliderSizesItsIndicatorToTheValueOfItsField() throws Exception {
		part(() -> new LxRectangle(graph, new Rectangle2D.Double(100, 300, 200, 20)), "BOX");
		LxRectangle bar = part(() -> new LxRectangle(graph, new Rectangle2D.Double(100, 300, 10, 20)), "INDICATOR");
		run("create-slider-dialog");
		Dialog d = dialog("Slider");
		fill(d, "Minimum", "0", "Maximum", "100", "Value", "25");
		press(d, "Apply");

		LxSlider slider = (LxSlider) graph.getComponent(graph.getComponentCount() - 1);
		assertTrue(slider.isHorizontalSlider());
		assertEquals(0.25, slider.toPercent(), 1e-9);
		assertEquals(50, bar.getWidth(), 1e-6);
		edt(() -> slider.setValue(100));
		assertEquals(200, bar.getWidth(), 1e-6);
		press(d, "Close");
	}

	/**
	 * Bounded is pressed before the Minimum, Maximum and Value fields are filled. The
	 * seven-segment figure A is the selected part.
	 */
	@Test
	void digitShowsTheValueOfItsFieldOnItsSegments() throws Exception {
		LxGroup figure = figure(7);
		run("create-digit-dialog");
		Dialog d = dialog("Digit");
		press(d, "Bounded");
		fill(d, "Minimum", "0", "Maximum", "9", "Value", "1");
		press(d, "Apply");

		LxDigit digit = (LxDigit) graph.getComponent(graph.getComponentCount() - 1);
		assertEquals(9, digit.getMaximum());
		assertEquals(1, digit.getValue());
		// A 1 lights the segments 3 and 6 only.
		for (int i = 1; i <= 7; i++)
			assertEquals(i == 3 || i == 6, figure.getComponent(i - 1).isVisible(), "segment " + i);
		press(d, "Close");
	}

	/**
	 * ON and OFF cover the same rectangle, so only their visibility tells them apart. Choosing Off
	 * starts the toggle at percent 0 with OFF showing, and setState(true) swaps which part shows.
	 */
	@Test
	void toggleStartsInTheStateChosenInItsDialog() throws Exception {
		LxRectangle on = part(() -> new LxRectangle(graph, new Rectangle2D.Double(10, 10, 40, 20)), "ON");
		LxRectangle off = part(() -> new LxRectangle(graph, new Rectangle2D.Double(10, 10, 40, 20)), "OFF");
		run("create-toggle-dialog");
		Dialog d = dialog("Toggle");
		press(d, "Off");
		press(d, "Apply");

		LxToggle toggle = (LxToggle) graph.getComponent(graph.getComponentCount() - 1);
		assertEquals(0, toggle.toPercent());
		assertTrue(off.isVisible() && !on.isVisible());
		edt(() -> toggle.setState(true));
		assertTrue(on.isVisible() && !off.isVisible());
		press(d, "Close");
	}

	@Test
	void pushButtonIsPushedInWhilePressed() throws Exception {
		LxRectangle on = part(() -> new LxRectangle(graph, new Rectangle2D.Double(10, 10, 40, 20)), "ON");
		LxRectangle off = part(() -> new LxRectangle(graph, new Rectangle2D.Double(10, 10, 40, 20)), "OFF");
		edt(() -> off.setPaint(Color.gray));
		run("create-pushbutton-dialog");
		Dialog d = dialog("Push button");
		press(d, "Apply");
		press(d, "Close");

		LxPushButton button = (LxPushButton) graph.getComponent(graph.getComponentCount() - 1);
		assertTrue(off.isVisible() && !on.isVisible());
		// In run mode, the button is pushed in while the mouse button is down on it.
		LxAbstractView view = graph.getView(0);
		edt(() -> view.setEditMode(LxAbstractView.STANDARD_MODE));
		// The press at (30, 20) lies inside both 10..50 by 10..30 rectangles, so it lands on the
		// button. The release at the same point then has to bring OFF back.
		edt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON1_DOWN_MASK, 30, 20, 1, false, MouseEvent.BUTTON1)));
		assertEquals(1, button.toPercent());
		assertTrue(on.isVisible() && !off.isVisible());
		edt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 30, 20, 1, false,
				MouseEvent.BUTTON1)));
		assertTrue(off.isVisible() && !on.isVisible());
	}

	/**
	 * The three parts are named 0, 1 and 2 after the states they show. State 1 leaves only part 1
	 * visible, and setValue(2) moves the display to part 2.
	 */
	@Test
	void multiStateShowsThePartOfTheStateGivenInItsField() throws Exception {
		LxRectangle[] states = new LxRectangle[3];
		for (int i = 0; i < 3; i++)
			states[i] = part(() -> new LxRectangle(graph, new Rectangle2D.Double(10, 10, 40, 20)), "" + i);
		run("create-multistate-dialog");
		Dialog d = dialog("Multi state");
		fill(d, "Minimum", "0", "Maximum", "2", "State", "1");
		press(d, "Apply");

		LxMultiState multi = (LxMultiState) graph.getComponent(graph.getComponentCount() - 1);
		assertEquals(2, multi.getMaximum());
		assertEquals(1, multi.getState());
		assertTrue(states[1].isVisible() && !states[0].isVisible() && !states[2].isVisible());
		edt(() -> multi.setValue(2));
		assertTrue(states[2].isVisible() && !states[1].isVisible());
		press(d, "Close");
	}

	@Test
	void arrayDialogSetsTheRowsAndColumnsOfTheSelectedArray() throws Exception {
		// The dialog changes the selected array in place, so the same object is read back after
		// Apply instead of a new last component.
		LxArray array = part(() -> new LxArray(graph, new Rectangle2D.Double(10, 10, 200, 100)), "");
		run("array-dialog");
		Dialog d = dialog("Array");
		fill(d, "Rows", "3", "Columns", "5");
		press(d, "Apply");
		assertEquals(3, array.getRowCount());
		assertEquals(5, array.getColumnCount());
		press(d, "Close");
	}

	/**
	 * Only the INDICATOR line exists, so the dial form can pass every field check and still fail
	 * on the missing BOX. Refusals come in turn: an empty Minimum, a non-number Maximum, then
	 * Value 150 and Increment 500 checked against the maximum of 100.
	 */
	@Test
	void wrongEntriesAndMissingPartsAreRefusedAndMakeNothing() throws Exception {
		part(() -> new LxLine(graph, 200, 200, 250, 200), "INDICATOR");
		run("create-dial-dialog");
		Dialog d = dialog("Dial");
		// Taken once the dialog is open, this is the count that every refused Apply must leave
		// unchanged.
		int count = graph.getComponentCount();
		fill(d, "Minimum", "");
		assertEquals("Minimum: a number is required.", pressForMessage(d, "Apply", JOptionPane.OK_OPTION));
		fill(d, "Minimum", "0", "Maximum", "ten");
		assertEquals("Maximum: a number is required.", pressForMessage(d, "Apply", JOptionPane.OK_OPTION));
		fill(d, "Maximum", "100", "Value", "150");
		assertEquals("Value: the value must not be greater than 100",
				pressForMessage(d, "Apply", JOptionPane.OK_OPTION));
		fill(d, "Value", "50", "Increment", "500");
		assertEquals("Increment: the value must not be greater than 100",
				pressForMessage(d, "Apply", JOptionPane.OK_OPTION));
		// All entries right, but no part named BOX.
		fill(d, "Increment", "1");
		assertTrue(pressForMessage(d, "Apply", JOptionPane.OK_OPTION).endsWith("no part named BOX"));
		assertEquals(count, graph.getComponentCount());
		press(d, "Close");

		// An integer field refuses a fraction; a missing optional part asks first.
		run("create-multistate-dialog");
		Dialog m = dialog("Multi state");
		fill(m, "Minimum", "0", "Maximum", "2", "State", "1.5");
		assertEquals("State: an integer is required.", pressForMessage(m, "Apply", JOptionPane.OK_OPTION));
		fill(m, "State", "1");
		// State now passes, but no part named 0 exists. Answering the question with NO_OPTION
		// declines to go on, and no gauge is added.
		assertTrue(pressForMessage(m, "Apply", JOptionPane.NO_OPTION).contains("no part named 0"));
		assertEquals(count, graph.getComponentCount());
		press(m, "Close");

		// The parts of each figure of a digit are checked, and the figure is named.
		edt(() -> graph.unselectAll());
		figure(6);
		run("create-digit-dialog");
		Dialog g = dialog("Digit");
		// With six segments, figure A lacks the part named 7, and the message names the figure on
		// an indented line of its own.
		assertTrue(pressForMessage(g, "Apply", JOptionPane.NO_OPTION).contains("\n   digit A: no part named 7\n"));
		// The one extra component is the group made by figure(6), so no digit was added.
		assertEquals(count + 1, graph.getComponentCount());
		press(g, "Close");
	}
}
