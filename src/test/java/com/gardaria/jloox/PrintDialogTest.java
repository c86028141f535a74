package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Printing: PrintDialog opens on the pages of a view, and a caller that fills doPrint() prints
 * them, here as PostScript.
 */
class PrintDialogTest {

	/** The caller's dialog: it prints the pages chosen on the given print service. */
	private static final class Printing extends PrintDialog {
		private final StreamPrintService _service;

		Printing(LxAbstractView view, StreamPrintService service) {
			super(view);
			_service = service;
		}

		public void doPrint() {
			try {
				PrinterJob job = getPrintJob();
				job.setPrintService(_service);
				job.setPageable(getPrintData());
				job.print();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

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
		return null;
	}

	private static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 200; i++) {
			T t = found.call();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		return fail("timed out");
	}

	private static JDialog showing(String title) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	@Test
	void dialogPrintsTheViewsPagesAsPostScript() throws Exception {
		LxGraph graph = new LxGraph();
		new LxRectangle(graph, new Rectangle2D.Double(20, 20, 120, 60)).setPaint(Color.red);
		LxAbstractView view = graph.addView();
		view.setPreferredSize(new Dimension(300, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamPrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);

		Printing[] dialog = new Printing[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new Printing(view, service));
		try {
			// The dialog opens on the whole view, on one page.
			assertEquals(new Rectangle2D.Double(0, 0, 300, 200), dialog[0].getPrintData().getViewBounds());
			assertEquals(1, dialog[0].getPrintData().getPageCount());
			SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
			waitFor(() -> dialog[0].isShowing() ? dialog[0] : null);

			// The user asks for a number of pages: a bad number is refused with an error.
			JRadioButton pages = find(dialog[0], JRadioButton.class, "Pages:");
			Container panel = pages.getParent();
			JTextField count = (JTextField) panel.getComponent(panel.getComponentCount() - 1);
			SwingUtilities.invokeLater(() -> {
				pages.doClick();
				count.setText("two");
				count.postActionEvent();
			});
			JDialog error = waitFor(() -> showing("Print error"));
			SwingUtilities.invokeAndWait(() -> find(error, JButton.class, "OK").doClick());
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(1, dialog[0].getPrintData().getPageCount());
				count.setText("2");
				count.postActionEvent();
				assertEquals(2, dialog[0].getPrintData().getPageCount());
				find(dialog[0], JButton.class, "Print").doClick();
			});
			assertFalse(dialog[0].isShowing());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (JDialog d = showing("Print error"); d != null; d = showing("Print error"))
					d.dispose();
				dialog[0].dispose();
			});
		}

		String ps = out.toString("ISO-8859-1");
		assertTrue(ps.startsWith("%!PS"), ps);
		assertEquals(2, ps.split("\n%%Page: ").length - 1, ps);
		assertTrue(ps.contains("1.0 0.0 0.0"), "the red rectangle is printed");
	}
}
