/*
 * Drives the editor's print path on the Swing event thread. A frame is built around a JLooxMaker
 * that holds one red rectangle, File > Print... is clicked, and the print dialog that appears is
 * pointed at a PostScript stream service. A first run uses a stream that throws, and checks that
 * an error dialog is shown and the print dialog then closes. A second run checks that a page count
 * that is not a number is refused, that a valid count changes the page count, and that the output
 * holds two pages and the red colour. Clicks are queued, so helpers poll for windows by title, and
 * every window is disposed after each test.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.gardaria.jloox.editor.JLooxMaker;

/**
 * Printing from the editor's File > Print item: the print dialog opens on the editor's view and
 * prints the chosen pages with its print job, here on a PostScript stream.
 */
class PrintDialogTest {

	/**
	 * Depth-first search of the component tree for the first component of the given type whose
	 * button text equals text. Callers pass button types, because the cast to AbstractButton is
	 * applied to every match.
	 */
	private static <T extends Component> T find(Container in, Class<T> type, String text) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && text.equals(((AbstractButton) c).getText()))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		// Null when no component in the tree matches; waitFor keeps polling on that.
		return null;
	}

	private static <T> T waitFor(Callable<T> found) throws Exception {
		// 200 tries with 50 ms sleeps between them gives the windows about 10 seconds to appear.
		for (int i = 0; i < 200; i++) {
			T t = found.call();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		// fail throws, so this return is never reached; it only lets the generic result type
		// compile.
		return fail("timed out");
	}

	/**
	 * Any showing JDialog whose title matches exactly, or null so that waitFor polls again.
	 */
	private static JDialog showing(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	private static StreamPrintService postScript(OutputStream out) {
		// Takes the first factory that writes Pageable documents as PostScript; if the runtime has
		// none, the index throws.
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing every window on the event thread means no frame or dialog from one test can be
		// matched by showing() in the next.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Clicks File > Print... in the editor's window; returns the print dialog, pointed at the service. */
	private static PrintDialog openPrintDialog(JMenuBar bar, StreamPrintService service) throws Exception {
		// Menu 0 of the bar is searched as the File menu.
		JMenuItem item = (JMenuItem) find(bar.getMenu(0).getPopupMenu(), JMenuItem.class, "Print...");
		// Queued without waiting, so the test thread is free to poll while the click is still
		// being handled and the dialog is up.
		SwingUtilities.invokeLater(() -> item.doClick(0));
		PrintDialog dialog = (PrintDialog) waitFor(() -> showing("Print view"));
		// The service is set once the dialog is showing, so pressing Print writes to the given
		// stream.
		dialog.getPrintJob().setPrintService(service);
		return dialog;
	}

	@Test
	void editorPrintsTheViewsPagesAsPostScript() throws Exception {
		// A one-element array lets the lambda on the event thread hand the menu bar back to the
		// test thread.
		JMenuBar[] bar = new JMenuBar[1];
		SwingUtilities.invokeAndWait(() -> {
			JLooxMaker maker = new JLooxMaker();
			new LxRectangle(maker.getGraph(), new Rectangle2D.Double(20, 20, 120, 60)).setPaint(Color.red);
			JFrame frame = new JFrame();
			frame.setJMenuBar(bar[0] = maker.getMenuBar());
			frame.setContentPane(maker);
			frame.setSize(500, 400);
			frame.setVisible(true);
		});

		// A printer that fails: the user is told, and the dialog closes.
		PrintDialog failing = openPrintDialog(bar[0], postScript(new OutputStream() {
			public void write(int b) throws IOException {
				// Every byte written fails, so the print job meets an IOException as soon as it
				// writes.
				throw new IOException("disk full");
			}
		}));
		SwingUtilities.invokeLater(() -> find(failing, JButton.class, "Print").doClick());
		JDialog error = waitFor(() -> showing("Print error"));
		SwingUtilities.invokeAndWait(() -> find(error, JButton.class, "OK").doClick());
		// Polls until the failing dialog is no longer showing; the dialog itself is returned only
		// as a non-null value to end the wait.
		waitFor(() -> failing.isShowing() ? null : failing);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintDialog dialog = openPrintDialog(bar[0], postScript(out));
		// With its single rectangle, the view prints as one page until the user asks for more.
		assertEquals(1, dialog.getPrintData().getPageCount());

		// The user asks for a number of pages: a bad number is refused with an error.
		JRadioButton pages = find(dialog, JRadioButton.class, "Pages:");
		Container panel = pages.getParent();
		// The count field is taken to be the last child of the panel that holds the Pages: radio
		// button.
		JTextField count = (JTextField) panel.getComponent(panel.getComponentCount() - 1);
		SwingUtilities.invokeLater(() -> {
			pages.doClick();
			// "two" cannot be read as a number, so the entry must be refused with an error dialog.
			count.setText("two");
			count.postActionEvent();
		});
		JDialog bad = waitFor(() -> showing("Print error"));
		SwingUtilities.invokeAndWait(() -> find(bad, JButton.class, "OK").doClick());
		SwingUtilities.invokeAndWait(() -> {
			// The refused entry left the page count at 1.
			assertEquals(1, dialog.getPrintData().getPageCount());
			count.setText("2");
			count.postActionEvent();
			assertEquals(2, dialog.getPrintData().getPageCount());
			find(dialog, JButton.class, "Print").doClick();
		});
		assertFalse(dialog.isShowing());

		// ISO-8859-1 maps each byte to one char, so the byte-level PostScript text comes through
		// unchanged.
		String ps = out.toString("ISO-8859-1");
		assertTrue(ps.startsWith("%!PS"), ps);
		// Splitting on the page comments gives one more piece than there are pages: two pages give
		// three pieces, so the count is 3 - 1 = 2.
		assertEquals(2, ps.split("\n%%Page: ").length - 1, ps);
		// Red fill written as RGB components 1, 0, 0.
		assertTrue(ps.contains("1.0 0.0 0.0"), "the red rectangle is printed");
	}
}
