/*
 * Runs the editor's shape dialogs and actions against a live editor window. A part is built on the
 * event thread, the dialog is opened by its action name, and its controls are driven directly or
 * by clicks in a view. The changed shapes are then read back. In the picking dialogs, the pick
 * button is pressed and the other object is clicked in the view before Apply. Actions without a
 * dialog, such as detaching or undynofy, run afterwards on the same selection.
 */
package com.gardaria.jloox.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardaria.jloox.LxAbstractDial;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxTextArea;
import com.gardaria.jloox.LxToggle;
import com.gardaria.jloox.LxVariable;
import com.gardaria.jloox.LxVariableEvent;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/**
 * The editor's dialogs and actions that change shapes, run from an editor window: closure,
 * rotation, clip, trajectory, dyno chain, palette, names, styles, dropped shadow, undynofy and the
 * text tool bar.
 */
class ShapeDialogsTest extends EditorDialogs {

	/** A filled rectangle in the graph (call on the event thread). */
	private LxRectangle box(double x, double y, double w, double h) {
		LxRectangle r = new LxRectangle(graph, new Rectangle2D.Double(x, y, w, h));
		r.setPaint(Color.orange);
		return r;
	}

	@Test
	void polygonDialogClosesTheSelectedPolyline() throws Exception {
		LxPolyline line = part(() -> new LxPolyline(graph, new double[] { 10, 10, 100, 10, 100, 80 }), "");
		run("polygon-dialog");
		Dialog d = dialog("Polygon");
		// The open and the closed buttons, in that order.
		edt(() -> all(d, JToggleButton.class).get(1).doClick());
		assertTrue(line.isClosed());
		press(d, "Close");
	}

	@Test
	void rotateDialogTurnsTheSelectionWithItsSlider() throws Exception {
		part(() -> box(100, 100, 100, 20), "");
		run("rotate-dialog");
		Dialog d = dialog("Rotate");
		// At 90 degrees the 100 by 20 box turns about its centre (150, 110) into a 20 by 100 box,
		// so its bounds become x 140 and y 60.
		edt(() -> all(d, JSlider.class).get(0).setValue(90));
		LxComponent turned = graph.getComponent(0);
		assertEquals(new Rectangle2D.Double(140, 60, 20, 100), turned.getBounds2D());
		press(d, "Close");
	}

	@Test
	void clipIsPickedInTheViewAndDetached() throws Exception {
		LxRectangle clipped = part(() -> box(10, 10, 100, 100), "");
		// The clip is built with on rather than part, so it is the object to be picked and the box
		// stays the selection. It spans 200..280 by 10..90, so the click at (240, 50) is its
		// centre.
		LxCircle clip = on(() -> new LxCircle(graph, new Rectangle2D.Double(200, 10, 80, 80)));
		edt(() -> clip.setPaint(Color.red));
		run("clip-dialog");
		Dialog d = dialog("Clip");
		press(d, "Pick the clip");
		click(graph.getView(0), 240, 50);
		press(d, "Apply");
		assertSame(clip, clipped.getClipComponent());
		assertTrue(clipped.isSelected() && clipped.isVisible());
		press(d, "Close");
		// The grab is over: Escape in the view no longer brings the dialog back.
		LxAbstractView view = graph.getView(0);
		// Character 27 is Escape, sent as a KEY_TYPED event.
		edt(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) 27)));
		assertFalse(d.isShowing());

		// detach-clip acts on the box, which is still selected.
		run("detach-clip");
		assertNull(clipped.getClipComponent());
	}

	@Test
	void trajectoryIsPickedInTheViewAttachedAtItsStartAndDetached() throws Exception {
		LxRectangle mover = part(() -> box(10, 10, 20, 20), "");
		LxLine path = on(() -> new LxLine(graph, 300, 100, 500, 100));
		run("attach-trajectory-dialog");
		Dialog d = dialog("Attach trajectory");
		press(d, "Pick the trajectory");
		// The click at (350, 100) falls on the line from (300, 100) to (500, 100). Start 50% puts
		// the mover's centre at the line's middle, x 400, and the vertical offset of 10 moves it
		// to y 110.
		click(graph.getView(0), 350, 100);
		fill(d, "Start position (%)", "50", "Vertical offset", "10");
		press(d, "Apply");
		assertSame(path, mover.getTrajectory());
		assertEquals(400, mover.getCenterX(), 1e-6);
		assertEquals(110, mover.getCenterY(), 1e-6);
		press(d, "Close");

		run("detach-trajectory");
		assertNull(mover.getTrajectory());
	}

	@Test
	void dynoChainMakesTheSelectedGaugeListenToThePickedOne() throws Exception {
		// The leader toggle's only part, OFF, spans 300..340 by 10..30, so the click at (320, 20)
		// picks it. It is built with on, so the follower stays the selection.
		LxToggle leader = on(() -> {
			LxRectangle off = new LxRectangle(new Rectangle2D.Double(300, 10, 40, 20));
			off.setName("OFF");
			off.setPaint(Color.gray);
			LxToggle toggle = new LxToggle(graph, false);
			toggle.add(off);
			return toggle;
		});
		// A gauge whose hook hears the values it follows.
		List<LxVariable> heard = new ArrayList<>();
		// The follower has range 0..1 starting at 0, and its valueChanged only records each
		// event's variable, so the list shows exactly which variables reached it.
		part(() -> new LxAbstractMultiState(graph, 0, 1, 0) {
			public void valueChanged(LxVariableEvent e) {
				heard.add(e.getVariable());
			}
		}, "");
		run("dyno-chain-dialog");
		Dialog d = dialog("Dyno chain");
		press(d, "Pick the gauge");
		click(graph.getView(0), 320, 20);
		press(d, "Apply");
		// A change to the leader after Apply must reach the follower's hook, with the leader as
		// the variable.
		edt(() -> leader.setState(true));
		assertTrue(heard.contains(leader));
		press(d, "Close");
	}

	@Test
	void paletteObjectIsCopiedAndPastedIntoTheGraph() throws Exception {
		run("palette-dialog");
		Dialog d = dialog("Palette");
		// The palette dialog's first view holds the objects to copy. The click at (40, 40) chooses
		// one, which is expected to be a dial.
		LxAbstractView palette = all(d, LxAbstractView.class).get(0);
		click(palette, 40, 40);
		press(d, "Copy");
		// The graph starts empty, so after the paste its only component is the copied object.
		run("paste-from-clipboard");
		assertEquals(1, graph.getComponentCount());
		assertTrue(graph.getComponent(0) instanceof LxAbstractDial);
		press(d, "Close");
	}

	@Test
	void characterizeNamesTheSelectionAfterAListedPartOrATypedName() throws Exception {
		LxRectangle r = part(() -> box(10, 10, 40, 40), "");
		run("characterize-dialog");
		Dialog d = dialog("Characterize");
		// Choosing INDICATOR in the list and applying gives the box that name. The name typed into
		// the text field, NEEDLE, is what the next Apply uses.
		edt(() -> all(d, JList.class).get(0).setSelectedValue("INDICATOR", true));
		press(d, "Apply");
		assertEquals("INDICATOR", r.getName());
		edt(() -> all(d, JTextField.class).get(0).setText("NEEDLE"));
		press(d, "Apply");
		assertEquals("NEEDLE", r.getName());
		press(d, "Close");
	}

	@Test
	void styleIsSharedWithThePickedObjectAndDetached() throws Exception {
		LxRectangle r = part(() -> box(10, 10, 40, 40), "");
		LxRectangle model = on(() -> box(100, 10, 40, 40));
		edt(() -> model.setPaint(Color.blue));
		run("share-style-dialog");
		Dialog d = dialog("Share style");
		press(d, "Pick the object");
		// The click at (120, 30) is the middle of the blue model, which spans 100..140 by 10..50.
		click(graph.getView(0), 120, 30);
		press(d, "Apply");
		assertSame(model.getStyle(), r.getStyle());
		press(d, "Close");

		// After detaching, the box keeps the blue paint but no longer shares the style object, so
		// repainting the model green leaves the box blue.
		run("detach-style");
		assertNotSame(model.getStyle(), r.getStyle());
		edt(() -> model.setPaint(Color.green));
		assertEquals(Color.blue, r.getPaint());
	}

	@Test
	void droppedShadowGroupsTheObjectWithAShadowInTheChosenDirection() throws Exception {
		LxRectangle r = part(() -> box(100, 100, 60, 40), "card");
		run("droppedshadow-dialog");
		Dialog d = dialog("Dropped shadow");
		// The direction buttons of the shadow editor: SE puts the shadow one unit up left.
		click(all(d, LxAbstractView.class).get(0), 116, 116);
		press(d, "Apply");

		// Apply replaces the box with a group that takes over the name card, with the box inside
		// as FOREGROUND_ELEMENT next to the shadow.
		LxGroup shadowed = (LxGroup) graph.getComponent("card");
		assertSame(r, shadowed.getComponent("FOREGROUND_ELEMENT"));
		LxComponent shadow = shadowed.getComponent("SHADOW_ELEMENT");
		assertEquals(r.getX() - 1, shadow.getX(), 1e-6);
		assertEquals(r.getY() - 1, shadow.getY(), 1e-6);
		press(d, "Close");
	}

	@Test
	void undynofyTurnsTheSelectedGaugeBackIntoAGroup() throws Exception {
		// Removing the dyno behaviour must leave a plain LxGroup, not a subclass, that keeps the
		// toggle's name switch, its one rectangle and the selection.
		part(() -> {
			LxToggle toggle = new LxToggle(graph, true);
			toggle.add(new LxRectangle(new Rectangle2D.Double(10, 10, 40, 20)));
			return toggle;
		}, "switch");
		run("remove-dyno-behavior");
		assertEquals(1, graph.getComponentCount());
		LxComponent group = graph.getComponent(0);
		assertEquals(LxGroup.class, group.getClass());
		assertEquals("switch", group.getName());
		assertEquals(1, ((LxGroup) group).getComponentCount());
		assertTrue(group.isSelected());
	}

	@Test
	void textToolBarSetsTheSizeAndTextOfTheSelectedText() throws Exception {
		LxText text = part(() -> new LxText(graph, new Rectangle2D.Double(20, 20, 0, 0), "Hello"), "");
		TextPropertiesToolbar bar = all(maker, TextPropertiesToolbar.class).get(0);
		JTextArea area = all(bar, JTextArea.class).get(0);
		// The empty edt call lets pending events run, so the tool bar has loaded Hello from the
		// selected text before its field is read.
		edt(() -> {});
		assertEquals("Hello", area.getText());
		// The bar's second combo box sets the size at once. New text takes effect only through the
		// button whose icon name ends in Check.gif.
		edt(() -> all(bar, JComboBox.class).get(1).setSelectedItem("30"));
		assertEquals(30, text.getFont().getSize());
		edt(() -> {
			area.setText("World");
			for (JButton b : all(bar, JButton.class))
				if (String.valueOf(b.getIcon()).endsWith("Check.gif"))
					b.doClick();
		});
		assertEquals("World", text.getText());
	}

	@Test
	void textDialogGivesTheSelectedTextTheFontChosen() throws Exception {
		LxText text = part(() -> new LxText(graph, new Rectangle2D.Double(20, 20, 0, 0), "Hello"), "");
		// The font chooser is modal, so the action starts through runModal and the test waits for
		// the dialog titled Choose font. The empty edt call after OK lets the font change reach
		// the text before it is checked.
		runModal("text-dialog");
		Dialog chooser = await("Choose font");
		press(chooser, "Bold");
		press(chooser, "OK");
		edt(() -> {});
		assertTrue(text.getFont().isBold());
	}

	/**
	 * The dialog opens on the box, and the selection moves to the text before Close. When it is
	 * reopened with the box selected again, Apply must shadow the box and not the text seen last.
	 */
	@Test
	void droppedShadowReopenedOnAShapeAfterATextShadowsTheShape() throws Exception {
		LxRectangle r = part(() -> box(100, 100, 60, 40), "card");
		LxText text = on(() -> new LxText(graph, new Rectangle2D.Double(300, 300, 0, 0), "Hello"));
		run("droppedshadow-dialog");
		Dialog d = dialog("Dropped shadow");
		edt(() -> {
			r.setSelected(false);
			text.setSelected(true);
		});
		press(d, "Close");
		edt(() -> {
			text.setSelected(false);
			r.setSelected(true);
		});
		run("droppedshadow-dialog");
		d = dialog("Dropped shadow");
		press(d, "Apply");

		assertSame(r, ((LxGroup) graph.getComponent("card")).getComponent("FOREGROUND_ELEMENT"));
		press(d, "Close");
	}

	/**
	 * A two-line text area must keep its line break both in the bar's field after the size change
	 * and in the area itself after the Check.gif button applies. The size 30 must stick as well.
	 */
	@Test
	void textToolBarKeepsTheLinesOfATextAreaWhenItsSizeChanges() throws Exception {
		LxTextArea area = part(() -> {
			LxTextArea a = new LxTextArea(graph, new Rectangle2D.Double(20, 20, 200, 100));
			a.setText("one\ntwo");
			return a;
		}, "");
		TextPropertiesToolbar bar = all(maker, TextPropertiesToolbar.class).get(0);
		JTextArea field = all(bar, JTextArea.class).get(0);
		edt(() -> {});
		edt(() -> all(bar, JComboBox.class).get(1).setSelectedItem("30"));
		assertEquals("one\ntwo", field.getText());
		edt(() -> {
			for (JButton b : all(bar, JButton.class))
				if (String.valueOf(b.getIcon()).endsWith("Check.gif"))
					b.doClick();
		});
		assertEquals("one\ntwo", area.getText());
		assertEquals(30, area.getFont().getSize());
	}
}
