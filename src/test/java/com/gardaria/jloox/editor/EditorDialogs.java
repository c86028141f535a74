package com.gardaria.jloox.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * An editor window for the dialog tests, with the means a user has: run an action, find its
 * dialog, fill its fields, press its buttons, answer its message boxes, click in a view.
 */
abstract class EditorDialogs {

	/**
	 * Set on the event thread by openEditor and used by the tests afterwards.
	 */
	JLooxMaker maker;
	JFrame frame;
	LxAbstractGraph graph;

	interface Job {
		void run() throws Exception;
	}

	/**
	 * Checked exceptions are wrapped. invokeAndWait rethrows anything the job throws, assertion
	 * errors included, as an InvocationTargetException, so a failure reaches the test.
	 */
	static void edt(Job job) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@BeforeEach
	void openEditor() throws Exception {
		edt(() -> {
			maker = new JLooxMaker();
			graph = maker.getGraph();
			frame = new JFrame();
			frame.setJMenuBar(maker.getMenuBar());
			frame.setContentPane(maker);
			frame.setSize(900, 700);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Every window is disposed, so dialogs left open by a test do not affect the next one.
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Runs an action of the editor as its menu item would, once the selection has enabled it. */
	void run(String name) throws Exception {
		edt(() -> {
			assertTrue(maker.getAction(name).isEnabled(), name + " is disabled");
			maker.getAction(name).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, name));
		});
	}

	/** Runs an action that shows a modal dialog, without waiting for it. */
	void runModal(String name) {
		// invokeLater, because a modal dialog blocks its caller until it closes; invokeAndWait
		// would hang the test thread.
		SwingUtilities.invokeLater(() -> maker.getAction(name).actionPerformed(
				new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, name)));
	}

	/** Waits for a dialog (e.g. a modal one) whose title starts with that text. */
	static Dialog await(String title) throws Exception {
		// Tries up to 100 times, 50 ms apart, which is about 5 s. The last try, outside the loop,
		// lets its AssertionError reach the test.
		for (int n = 0; n < 100; n++) {
			try {
				return dialog(title);
			} catch (AssertionError e) {
				Thread.sleep(50);
			}
		}
		return dialog(title);
	}

	/** The showing dialog whose title starts with that text. */
	static Dialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle().startsWith(title))
				return (Dialog) w;
		throw new AssertionError("no dialog " + title);
	}

	/** The field that follows the label "text:" in a dialog. */
	static JTextField field(Container c, String label) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel && (label + ":").equals(((JLabel) child).getText()))
				return (JTextField) c.getComponent(indexOf(c, child) + 1);
			JTextField f = child instanceof Container ? field((Container) child, label) : null;
			if (f != null)
				return f;
		}
		// null when no label in the tree matches.
		return null;
	}

	private static int indexOf(Container c, Component child) {
		for (int i = 0; i < c.getComponentCount(); i++)
			if (c.getComponent(i) == child)
				return i;
		return -1;
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** The components of a type in a window, in the order of the layout. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Fills the labelled fields of a dialog: label, text, label, text... */
	static void fill(Container c, String... pairs) throws Exception {
		edt(() -> {
			// pairs must hold an even number of entries.
			for (int i = 0; i < pairs.length; i += 2)
				field(c, pairs[i]).setText(pairs[i + 1]);
		});
	}

	static void press(Container c, String text) throws Exception {
		edt(() -> button(c, text).doClick());
	}

	/**
	 * Presses a button that shows a message box, answers the box and returns its message.
	 */
	static String pressForMessage(Container c, String text, int answer) throws Exception {
		AbstractButton b = button(c, text);
		// The click opens a modal box, so it is queued rather than waited for.
		SwingUtilities.invokeLater(b::doClick);
		for (int n = 0; n < 100; n++) {
			for (Window w : Window.getWindows()) {
				// The first JOptionPane in any showing dialog is taken, polled for about 5 s.
				JOptionPane pane = w.isShowing() && w instanceof Dialog ? optionPane((Dialog) w) : null;
				if (pane != null) {
					SwingUtilities.invokeLater(() -> pane.setValue(answer));
					// The empty job returns only after the queued setValue has run, so the box has
					// been answered before this method returns.
					edt(() -> {});
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message box");
	}

	private static JOptionPane optionPane(Container c) {
		List<JOptionPane> panes = all(c, JOptionPane.class);
		return panes.isEmpty() ? null : panes.get(0);
	}

	/** Returns what a job makes on the event thread (e.g. a component added to the shown graph). */
	static <T> T on(Callable<T> job) throws Exception {
		AtomicReference<T> made = new AtomicReference<>();
		// The result is carried from the event thread back to the calling thread.
		edt(() -> made.set(job.call()));
		return made.get();
	}

	/** Makes a component in the graph, names it and selects it. */
	static <T extends LxComponent> T part(Callable<T> maker, String name) throws Exception {
		return on(() -> {
			T c = maker.call();
			c.setName(name);
			c.setSelected(true);
			return c;
		});
	}

	/** Presses and releases the left button at a point of a view. */
	static void click(LxAbstractView view, double x, double y) throws Exception {
		// Graph coordinates are scaled by the zoom and rounded. For example, 50 at zoom 2 becomes
		// pixel 100.
		int px = (int) Math.round(x * view.getZoomFactor()), py = (int) Math.round(y * view.getZoomFactor());
		edt(() -> {
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
					px, py, 1, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, px, py, 1, false,
					MouseEvent.BUTTON1));
		});
	}
}
