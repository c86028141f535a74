/*
 * Drives the library end to end: the LxGraph program is started in a child JVM and watched, graphs
 * are saved to files and read back, a graph is cloned and drawn to an image, a LOOX drawing is
 * read, and a graph is exported to SVG. Each test builds its graphs afresh, several through
 * sample(), and writes its files into the temporary directory JUnit creates for it.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library's first jobs: the LxGraph program starts, a graph is saved and read back, and a
 * graph is exported to SVG.
 */
class GraphJobsTest {

	@TempDir
	Path dir;

	/**
	 * Components join the graph in the order they are built: the rectangle is component 0, the
	 * circle 1, the text 2 and the link, added last, 3. The tests below look them up by these
	 * indices.
	 */
	private static LxGraph sample() {
		LxGraph graph = new LxGraph();
		LxRectangle box = new LxRectangle(graph, new Rectangle2D.Double(20, 20, 120, 60));
		LxCircle circle = new LxCircle(graph, new Rectangle2D.Double(240, 120, 80, 80));
		new LxText(graph, new Rectangle2D.Double(20, 160, 0, 0), "Hello");
		graph.add(new LxLink(box.getHandle(0), circle.getHandle(0)));
		return graph;
	}

	@Test
	void programPrintsTheVersionAndWaitsOnItsDialog() throws Exception {
		// Runs the program's main in a new process on the same Java installation and class path as
		// the tests; merging the error stream lets the version line be found on either stream.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "com.gardaria.jloox.LxGraph")
				.redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			boolean version = false;
			// Stops at the first line that starts with the version, leaving the process running
			// for the wait below.
			while (!version && (line = out.readLine()) != null)
				version = line.startsWith("JLOOX version: 2.0.2");
			assertTrue(version);
			// waitFor gives false when the process is still alive after three seconds, which is
			// taken here as the program waiting on its dialog.
			assertFalse(p.waitFor(3, TimeUnit.SECONDS), "the program ended instead of showing its dialog");
		} finally {
			// Killed in every case, so no child JVM outlives the test.
			p.destroyForcibly();
		}
	}

	@Test
	void savedGraphReadsBackWithTheSameComponentsAndBounds() {
		LxGraph graph = sample();
		String file = dir.resolve("sample.jlx").toString();
		assertTrue(graph.save(file));

		// Read into a graph that a view shows: the graph saved without a view is shown.
		LxGraph copy = new LxGraph();
		LxAbstractView view = copy.addView();
		copy.read(file);
		assertEquals(graph.getComponentCount(), copy.getComponentCount());
		for (int i = 0; i < graph.getComponentCount(); i++) {
			LxComponent a = graph.getComponent(i), b = copy.getComponent(i);
			assertEquals(a.getClass(), b.getClass());
			assertEquals(a.getBounds2D(), b.getBounds2D());
		}
		assertEquals("Hello", ((LxText) copy.getComponent(2)).getText());
		// (20, 60) lies on the left edge of the rectangle read back, which spans x 20 to 140 and y
		// 20 to 80, so the view's hit test must give that very object.
		assertSame(copy.getComponent(0), view.getLxComponentAt(20, 60));

		// The link read back still joins the rectangle and the circle: it follows a move.
		LxComponent link = copy.getComponent(3);
		Rectangle2D before = link.getBounds2D();
		// The link's bounds change only if its end is still tied to the rectangle's handle in the
		// copy.
		copy.getComponent(0).setLocation(0, 300);
		assertFalse(before.equals(link.getBounds2D()));
	}

	@Test
	void anAliasWithoutModelIsSavedAndDroppedOnReading() throws Exception {
		LxGraph graph = new LxGraph();
		new LxReference(graph);
		new LxRectangle(graph, new Rectangle2D.Double(20, 20, 120, 60));
		String file = dir.resolve("alias.jlx").toString();
		assertTrue(graph.save(file));

		LxGraph copy = new LxGraph();
		// A null result, as for the other successful reads, shows that the alias without a model
		// does not make the read fail.
		assertEquals(null, copy.read(file));
		// Waiting on an empty task lets every task queued on the event thread before it run, so
		// work the read hands to that thread is done before the count is taken.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, copy.getComponentCount());
		assertEquals(new Rectangle2D.Double(20, 20, 120, 60), copy.getComponent(0).getBounds2D());
	}

	@Test
	void aCloneHoldsItsOwnCopiesAndLeavesTheGraphAlone() {
		LxGraph graph = sample();
		LxAbstractGraph copy = (LxAbstractGraph) graph.clone();
		assertEquals(4, graph.getComponentCount());
		assertEquals(4, copy.getComponentCount());
		// The copy's components point back to the copy, and the link's first handle belongs to the
		// copy's rectangle, not to the original graph's.
		assertSame(copy, copy.getComponent(0).getGraph());
		assertSame(copy.getComponent(0), ((LxLink) copy.getComponent(3)).getHandle1().getComponent());
	}

	@Test
	void imageOfAGraphLeftAndAboveTheOriginHoldsAllOfIt() {
		LxGraph graph = new LxGraph();
		LxRectangle box = new LxRectangle(graph, new Rectangle2D.Double(-50, -50, 100, 100));
		box.setPaint(Color.red);
		BufferedImage image = (BufferedImage) graph.createImage(-1, -1, Color.white, false);
		// The rectangle spans -50 to 50 on both axes; red near both the upper left and the lower
		// right corner shows the image covers it from its negative corner on. The mask drops the
		// alpha byte.
		assertEquals(0xff0000, image.getRGB(20, 20) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(image.getWidth() - 20, image.getHeight() - 20) & 0xffffff);
	}

	@Test
	void looxDrawingReadsItsGroupsWholeAndReportsAFaultyRecord() throws Exception {
		String record = "N %d\nP 0 0\nT -1\nR 0\n0\n";
		String group = "0 3 1 0\n0 1 0\n=\n0 0 100 100\n" // a group that holds a link, then a rectangle
				+ "0 7 2 0\n0 1 0\n=\n0 0\n8 9\n"
				+ "0 4 3 0\n0 1 0\n=\n10 10 20 20\n"
				+ "0 2 0 0\n0 1 0\n=\nend\n";
		Path file = dir.resolve("drawing.g");
		// The file holds a header, record 1 with the group and record 2 with a rectangle at (50,
		// 50) sized 20 by 20; the read keeps two components, the group with one of its two
		// members.
		Files.writeString(file, "L3.3\ngend 0\n" + String.format(record, 1) + group
				+ String.format(record, 2) + "0 4 4 0\n0 1 0\n=\n50 50 20 20\n");
		LxGraph graph = new LxGraph();
		assertEquals(null, graph.read(file.toString()));
		assertEquals(2, graph.getComponentCount());
		assertEquals(1, ((LxGroup) graph.getComponent(0)).getComponentCount());
		assertEquals(new Rectangle2D.Double(50, 50, 20, 20), graph.getComponent(1).getBounds2D());

		// A record number without its number fails in the tokenizer, with no message.
		Files.writeString(file, "L3.3\ngend 0\nN\n");
		// A non-null result is how the reader reports this failure; the third argument is left
		// null.
		assertTrue(LooxReader.read(new LxGraph(), file.toString(), null) != null);
	}

	@Test
	void svgExportHoldsTheShapes() throws Exception {
		Path file = dir.resolve("sample.svg");
		new LxSVGGenerator().saveAsSVG(sample(), file.toString());
		String svg = Files.readString(file);
		assertTrue(svg.contains("<rect id=\"LxRectangle\" x=\"20\" y=\"20\" width=\"120\" height=\"60\""), svg);
		// The circle's box (240, 120, 80, 80) gives the centre (280, 160) and the radii 40 the
		// ellipse must carry.
		assertTrue(svg.contains("<ellipse id=\"LxCircle\" cx=\"280\" cy=\"160\" rx=\"40\" ry=\"40\""), svg);
		assertTrue(svg.contains(">Hello"), svg);
		assertTrue(svg.contains("<path id=\"LxLink\""), svg);
	}

	@Test
	void pointAddedAtTheEndOfAClosedPolylineIsSavedAndReadBack() {
		LxGraph graph = new LxGraph();
		LxPolyline poly = new LxPolyline(graph, new double[] { 0, 0, 100, 0, 100, 100 });
		poly.setClosed(true);
		// Passing the segment count as the position puts the new point at the end of the path,
		// after (100, 100), so the closed triangle becomes the square read back with four points
		// and bounds 0 to 100.
		poly.insertPoint(0, 100, poly.getPathSegmentCount());
		String file = dir.resolve("closed.jlx").toString();
		assertTrue(graph.save(file));

		LxGraph copy = new LxGraph();
		copy.read(file);
		LxPolyline read = (LxPolyline) copy.getComponent(0);
		assertTrue(read.isClosed());
		assertEquals(4, read.getPathPointCount());
		assertEquals(new Rectangle2D.Double(0, 0, 100, 100), read.getBounds2D());
	}

	@Test
	void aTextLongerThanTheReadBufferReadsBack() {
		LxGraph graph = new LxGraph();
		String text = "x".repeat(10000); // one token longer than the 9000-byte read buffer
		new LxText(graph, new Rectangle2D.Double(20, 20, 0, 0), text);
		String file = dir.resolve("long.jlx").toString();
		assertTrue(graph.save(file));

		LxGraph copy = new LxGraph();
		// Runs the read in another thread and fails it after ten seconds, so a read that never
		// ends fails instead of hanging the build.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> copy.read(file));
		assertEquals(text, ((LxText) copy.getComponent(0)).getText());
	}
}
