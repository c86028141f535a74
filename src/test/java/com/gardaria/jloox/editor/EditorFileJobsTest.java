package com.gardaria.jloox.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;

/**
 * The editor's file, window, undo and look jobs, run through its actions in editor windows made
 * as the program makes them, with its file choosers and prompts answered as a user would.
 */
class EditorFileJobsTest {

	@TempDir
	Path dir;

	@AfterEach
	void closeWindows() throws Exception {
		// Showing dialogs are closed first, then only the frames that hold an editor; other frames
		// stay open.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && editorIn(w) != null)
					w.dispose();
		});
	}

	/** Opens an editor window as the program's main does; returns its editor. */
	private static JLooxMaker openEditor() throws Exception {
		List<JLooxMaker> before = editors();
		SwingUtilities.invokeAndWait(() -> {
			LxGraph graph = new LxGraph();
			// The view is added before the editor is made, as in the program's main.
			graph.addView();
			new NewEditor(graph).actionPerformed(new ActionEvent(graph, ActionEvent.ACTION_PERFORMED, "new-editor"));
		});
		List<JLooxMaker> after = editors();
		// The before-and-after difference must be exactly the one window that NewEditor showed
		// within the call.
		after.removeAll(before);
		assertEquals(1, after.size());
		return after.get(0);
	}

	private static JLooxMaker editorIn(Window w) {
		Component[] cs = ((JFrame) w).getContentPane().getComponents();
		// The editor is the first component of the frame's content pane.
		return cs.length > 0 && cs[0] instanceof JLooxMaker ? (JLooxMaker) cs[0] : null;
	}

	/** The editors whose windows are open. */
	private static List<JLooxMaker> editors() {
		List<JLooxMaker> list = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isDisplayable() && editorIn(w) != null)
				list.add(editorIn(w));
		return list;
	}

	/** Clicks the editor's menu item of the action, as a user does. */
	private static Runnable action(JLooxMaker jlm, String name) {
		return () -> {
			LxAbstractAction action = jlm.getAction(name);
			JMenuBar bar = jlm.getMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++)
				for (Component c : bar.getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && Arrays.asList(((JMenuItem) c).getActionListeners()).contains(action)) {
						((JMenuItem) c).doClick(0);
						return;
					}
			throw new AssertionError("no menu item for " + name);
		};
	}

	/** The files of the editor's recent-files menu. */
	private static List<Path> recentFiles(JLooxMaker jlm) throws Exception {
		List<Path> files = new ArrayList<>();
		JMenuBar bar = jlm.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof JMenu)
					for (Component item : ((JMenu) c).getMenuComponents())
						files.add(Path.of(new URI(((JMenuItem) item).getToolTipText())));
		return files;
	}

	/** Runs the job on the event thread and answers, in turn, each modal dialog that it opens. */
	@SafeVarargs
	private static void perform(Runnable job, Consumer<Container>... answers) throws Exception {
		// The job is queued so that a modal dialog it opens does not block this thread; the future
		// carries its end or its exception.
		CompletableFuture<Void> done = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				job.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		for (Consumer<Container> answer : answers) {
			Dialog dialog = null;
			// Polls every 20 ms for up to 10 s. A job that has already ended cannot open the
			// dialog, so its exception is rethrown, or the loop fails with "no dialog came". The
			// last modal dialog in getWindows order is taken.
			for (long end = System.currentTimeMillis() + 10000; dialog == null; Thread.sleep(20)) {
				if (done.isDone())
					done.get(); // the job's exception, if any
				assertTrue(!done.isDone() && System.currentTimeMillis() < end, "no dialog came");
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal())
						dialog = (Dialog) w;
			}
			Dialog d = dialog;
			SwingUtilities.invokeAndWait(() -> answer.accept(d));
			// Waits for the dialog to close, so the next answer does not find it again.
			for (long end = System.currentTimeMillis() + 10000; d.isShowing(); Thread.sleep(20))
				assertTrue(System.currentTimeMillis() < end, "the dialog stayed open");
		}
		// The job must end within 10 s of the last answer.
		done.get(10, TimeUnit.SECONDS);
	}

	private static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// A text may only be given for button types, because of the cast.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Chooses the file in the dialog's file chooser. */
	private static Consumer<Container> choose(Path file) {
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class, null);
			chooser.setSelectedFile(file.toFile());
			// Closes the chooser as its approve button would, with that file.
			chooser.approveSelection();
		};
	}

	/** Presses the dialog's button of that text. */
	private static Consumer<Container> press(String text) {
		return d -> find(d, AbstractButton.class, text).doClick();
	}

	private static String option(String which) {
		// The look's own button texts, so that the lookup matches the shown buttons.
		return UIManager.getString("OptionPane." + which + "ButtonText");
	}

	private static LxRectangle drawSome(LxAbstractGraph graph) {
		LxRectangle box = new LxRectangle(graph, new Rectangle2D.Double(20, 20, 120, 60));
		// The text is given a zero-sized box at (20, 160).
		new LxText(graph, new Rectangle2D.Double(20, 160, 0, 0), "Hello");
		return box;
	}

	@Test
	void savedGraphOpensAgainAsItWas() throws Exception {
		JLooxMaker jlm = openEditor();
		LxAbstractGraph graph = jlm.getGraph();
		LxRectangle box = drawSome(graph);
		Path file = dir.resolve("drawing.jlx");

		// A new name on a graph that has never been saved shows only the chooser.
		perform(action(jlm, "save-as-graph"), choose(file));
		assertTrue(Files.size(file) > 0);
		assertFalse(graph.isModified());
		assertTrue(((JFrame) SwingUtilities.getWindowAncestor(jlm)).getTitle().endsWith("drawing.jlx"));

		// Saving again onto that file asks first; closing the prompt keeps the file.
		SwingUtilities.invokeAndWait(() -> box.setLocation(100, 100));
		perform(action(jlm, "save-as-graph"), choose(file),
				d -> d.dispatchEvent(new WindowEvent((Window) d, WindowEvent.WINDOW_CLOSING)));
		assertTrue(graph.isModified());

		// Saved in place without a chooser.
		perform(action(jlm, "save-graph"));
		assertFalse(graph.isModified());

		perform(action(jlm, "new-graph"));
		assertEquals(0, graph.getComponentCount());
		assertEquals(null, jlm.getCurrentFileName());

		perform(action(jlm, "open-graph"), choose(file));
		assertEquals(2, graph.getComponentCount());
		LxComponent a = graph.getComponent(0), b = graph.getComponent(1);
		assertTrue(a instanceof LxRectangle);
		// The location set before the save, (100, 100), kept with the 120 by 60 size.
		assertEquals(new Rectangle2D.Double(100, 100, 120, 60), a.getBounds2D());
		assertEquals("Hello", ((LxText) b).getText());
		assertFalse(graph.isModified());
		assertTrue(jlm.getCurrentFileName().endsWith("drawing.jlx"));
		// The last opened file comes first in the menu.
		assertEquals(file, recentFiles(jlm).get(0));

		// A file that cannot be read is reported and leaves the drawing as it was.
		Path bad = dir.resolve("bad.jlx");
		Files.writeString(bad, "not a graph");
		// The error box needs one OK.
		perform(action(jlm, "open-graph"), choose(bad), press(option("ok")));
		assertEquals(2, graph.getComponentCount());
		assertTrue(jlm.getCurrentFileName().endsWith("drawing.jlx"));
	}

	@Test
	void exitOnAModifiedGraphAsksFirst() throws Exception {
		JLooxMaker jlm = openEditor();
		drawSome(jlm.getGraph());
		Window frame = SwingUtilities.getWindowAncestor(jlm);

		// Cancel keeps the window and the drawing.
		perform(action(jlm, "exit-app"), press(option("cancel")));
		assertTrue(frame.isDisplayable());
		assertTrue(jlm.getGraph().isModified());

		// No closes the window without saving (here through its close button).
		perform(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)), press(option("no")));
		assertFalse(frame.isDisplayable());

		// Yes asks for a file, saves there, then closes.
		JLooxMaker other = openEditor();
		drawSome(other.getGraph());
		Path file = dir.resolve("kept.jlx");
		// The answers come in order: Yes to the prompt, then the chooser for the file.
		perform(action(other, "exit-app"), press(option("yes")), choose(file));
		assertTrue(Files.size(file) > 0);
		assertFalse(SwingUtilities.getWindowAncestor(other).isDisplayable());

		// An unmodified graph closes without a prompt.
		JLooxMaker clean = openEditor();
		perform(action(clean, "exit-app"));
		assertFalse(SwingUtilities.getWindowAncestor(clean).isDisplayable());
	}

	@Test
	void undoRestoresThePreviousStateAndRedoReappliesIt() throws Exception {
		JLooxMaker jlm = openEditor();
		LxAbstractGraph graph = jlm.getGraph();
		drawSome(graph);
		perform(action(jlm, "select-all"));
		perform(action(jlm, "delete-selection"));
		assertEquals(0, graph.getComponentCount());
		assertTrue(jlm.getAction("undo-action").isEnabled());
		// Redo is only enabled after an undo.
		assertFalse(jlm.getAction("redo-action").isEnabled());

		perform(action(jlm, "undo-action"));
		assertEquals(2, graph.getComponentCount());
		assertTrue(jlm.getAction("redo-action").isEnabled());

		perform(action(jlm, "redo-action"));
		assertEquals(0, graph.getComponentCount());
		assertFalse(jlm.getAction("redo-action").isEnabled());
	}

	@Test
	void saveAsSvgWritesAnSvgDocument() throws Exception {
		JLooxMaker jlm = openEditor();
		drawSome(jlm.getGraph());
		Path file = dir.resolve("drawing.svg");

		// The chooser, the warning that SVG is not read back, then the SVG options: cancelled,
		// nothing is written or reported, and the name, title and graph stay as they were.
		String title = ((JFrame) SwingUtilities.getWindowAncestor(jlm)).getTitle();
		// The chooser, the OK on the warning, then Cancel in the SVG options, in that order.
		perform(action(jlm, "save-as-graph"), choose(file), press(option("ok")), press("Cancel"));
		assertFalse(Files.exists(file));
		assertTrue(jlm.getGraph().isModified());
		assertEquals(null, jlm.getCurrentFileName());
		assertEquals(title, ((JFrame) SwingUtilities.getWindowAncestor(jlm)).getTitle());

		perform(action(jlm, "save-as-graph"), choose(file), press(option("ok")), press("Save"));
		String svg = Files.readString(file);
		assertTrue(svg.contains("<svg"), svg);
		assertTrue(svg.contains("Hello"), svg);
		assertFalse(jlm.getGraph().isModified());
		// An export is no graph to reopen.
		assertFalse(recentFiles(jlm).contains(file));
	}

	@Test
	void newEditorOpensASecondEditorWindow() throws Exception {
		JLooxMaker jlm = openEditor();
		List<JLooxMaker> before = editors();
		perform(action(jlm, "new-editor"));
		List<JLooxMaker> after = editors();
		after.removeAll(before);
		assertEquals(1, after.size());
		JLooxMaker second = after.get(0);
		// Each editor has its own number, and its window title shows it.
		assertNotEquals(jlm.getNum(), second.getNum());
		assertTrue(SwingUtilities.getWindowAncestor(second).isShowing());
		assertEquals("JLooxMaker " + second.getNum(), ((JFrame) SwingUtilities.getWindowAncestor(second)).getTitle());

		// Each window edits a graph of its own.
		drawSome(second.getGraph());
		assertEquals(0, jlm.getGraph().getComponentCount());
	}

	/** Opens the editor's file chooser and cancels it; returns the class of its look. */
	private static String chooserLook(JLooxMaker jlm) throws Exception {
		String[] look = new String[1];
		perform(action(jlm, "open-graph"), d -> {
			JFileChooser chooser = find(d, JFileChooser.class, null);
			look[0] = chooser.getUI().getClass().getName();
			chooser.cancelSelection();
		});
		return look[0];
	}

	@Test
	void lookAndFeelSwitchChangesTheLookAndAMissingOneKeepsIt() throws Exception {
		JLooxMaker jlm = openEditor();
		LxAbstractToggleAction metal = (LxAbstractToggleAction) jlm.getAction("metal-look");
		LxAbstractToggleAction motif = (LxAbstractToggleAction) jlm.getAction("motif-look");
		LxAbstractToggleAction mac = (LxAbstractToggleAction) jlm.getAction("macintosh-look");
		try {
			// Opens the chooser once under the starting look. The check after the switch then
			// fails if the chooser keeps that look.
			chooserLook(jlm);
			perform(action(jlm, "motif-look"));
			assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
			assertTrue(jlm.getMenuBar().getUI().getClass().getName().contains("Motif"));
			assertTrue(chooserLook(jlm).contains("Motif"), "the file chooser kept its look");
			assertTrue(motif.getState());
			assertFalse(metal.getState());

			// This JVM has no Macintosh look: the user is told, and Motif stays.
			perform(action(jlm, "macintosh-look"), press(option("ok")));
			assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
			assertTrue(motif.getState());
			assertFalse(mac.getState());

			perform(action(jlm, "metal-look"));
			assertEquals("Metal", UIManager.getLookAndFeel().getName());
			assertTrue(jlm.getMenuBar().getUI().getClass().getName().contains("Metal"));
			assertTrue(metal.getState());
			assertFalse(motif.getState());
		} finally {
			// The look is global to the JVM, so Metal is set back when an assertion left another
			// look for the later tests.
			if (!"Metal".equals(UIManager.getLookAndFeel().getName()))
				SwingUtilities.invokeAndWait(() -> {
					try {
						UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
		}
	}

	@Test
	void aSaveThatWritesNothingLeavesTheGraphModified() throws Exception {
		JLooxMaker jlm = openEditor();
		drawSome(jlm.getGraph());

		// A name of another type is reported, not taken as saved.
		Path text = dir.resolve("drawing.txt");
		// The chooser, then OK on the box that reports the name.
		perform(action(jlm, "save-as-graph"), choose(text), press(option("ok")));
		assertFalse(Files.exists(text));
		assertTrue(jlm.getGraph().isModified());

		// Closing the SVG options window writes nothing, as Cancel does.
		Path svg = dir.resolve("drawing.svg");
		perform(action(jlm, "save-as-graph"), choose(svg), press(option("ok")),
				d -> d.dispatchEvent(new WindowEvent((Window) d, WindowEvent.WINDOW_CLOSING)));
		assertFalse(Files.exists(svg));
		assertTrue(jlm.getGraph().isModified());
		assertEquals(null, jlm.getCurrentFileName());
	}
}
