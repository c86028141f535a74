package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DXF import: LxDXFReader fills a graph with the lines, arcs, polylines, circles and texts of a
 * drawing, on its layers.
 */
class DXFReaderTest {

	/**
	 * Each test gets its own empty directory, so files written by one test never reach another.
	 */
	@TempDir
	Path dir;

	/**
	 * A 100 x 100 drawing (read into the reader's 500 x 500 screen, y downwards): a dashed layer
	 * WALLS in red with a line, an arc and a closed polyline, a layer NOTES in blue with a circle
	 * and a text. A second line is on layer 0, which the LAYER table does not list.
	 */
	private static final String DRAWING = String.join("\n",
			"  0", "SECTION", "  2", "HEADER",
			"  9", "$EXTMIN", " 10", "0.0", " 20", "0.0",
			"  9", "$EXTMAX", " 10", "100.0", " 20", "100.0",
			"  0", "ENDSEC",
			"  0", "SECTION", "  2", "TABLES",
			"  0", "TABLE", "  2", "LTYPE", " 70", "1",
			"  0", "LTYPE", "  2", "DASHED", " 49", "1.0", " 49", "-0.5",
			"  0", "ENDTAB",
			"  0", "TABLE", "  2", "LAYER", " 70", "2",
			"  0", "LAYER", "  2", "WALLS", " 62", "1", "  6", "DASHED",
			"  0", "LAYER", "  2", "NOTES", " 62", "5",
			"  0", "ENDTAB",
			"  0", "ENDSEC",
			"  0", "SECTION", "  2", "ENTITIES",
			"  0", "LINE", "  8", "WALLS", " 10", "0.0", " 20", "100.0", " 11", "20.0", " 21", "100.0",
			"  0", "LINE", "  8", "0", " 10", "0.0", " 20", "0.0", " 11", "20.0", " 21", "0.0",
			"  0", "ARC", "  8", "WALLS", " 10", "50.0", " 20", "50.0", " 40", "10.0", " 50", "0.0", " 51", "90.0",
			"  0", "POLYLINE", "  8", "WALLS", " 66", "1", " 70", "1",
			"  0", "VERTEX", " 10", "0.0", " 20", "0.0",
			"  0", "VERTEX", " 10", "10.0", " 20", "0.0",
			"  0", "VERTEX", " 10", "10.0", " 20", "10.0",
			"  0", "SEQEND",
			"  0", "CIRCLE", "  8", "NOTES", " 10", "50.0", " 20", "50.0", " 40", "20.0",
			"  0", "TEXT", "  8", "NOTES", " 10", "60.0", " 20", "10.0", " 40", "4.0", "  1", "Hello",
			"  0", "ENDSEC",
			"  0", "EOF", "");

	private static boolean convert(LxGraph graph, Path file) {
		LxDXFReader reader = new LxDXFReader(graph);
		// Opening a missing file is not an error here; convert then reports it by returning false.
		reader.open(file.toString());
		return reader.convert();
	}

	@Test
	void convertFillsTheGraphWithTheDrawingOnItsLayers() throws Exception {
		Path file = dir.resolve("drawing.dxf");
		Files.writeString(file, DRAWING);
		LxGraph graph = new LxGraph();
		assertTrue(convert(graph, file));

		// Two lines, the arc, the polyline, the circle and the text: every entity gives one
		// component, in file order.
		assertEquals(6, graph.getComponentCount());
		LxComponent line = graph.getComponent(0), arc = graph.getComponent(2);
		LxComponent polyline = graph.getComponent(3), circle = graph.getComponent(4);
		LxText text = (LxText) graph.getComponent(5);
		assertTrue(line instanceof LxLine);
		// The drawing is scaled by 5 with y flipped, so (0,100)-(20,100) becomes x 0..100 at y 500
		// - 5 * 100 = 0.
		assertEquals(new Rectangle2D.Double(0, 0, 100, 0), line.getBounds2D());
		assertTrue(arc instanceof LxPolyline);
		// Centre (50,50), radius 10, 0..90 degrees covers x 50..60 and y 50..60, which gives x
		// 250..300 and y 500 - 300 = 200 up to 250.
		assertEquals(new Rectangle2D.Double(250, 200, 50, 50), arc.getBounds2D());
		assertTrue(((LxPolyline) polyline).isClosed());
		// Vertices 0..10 give x 0..50 and y 500 - 50 = 450 up to 500.
		assertEquals(new Rectangle2D.Double(0, 450, 50, 50), polyline.getBounds2D());
		assertTrue(circle instanceof LxCircle);
		// Centre (50,50) with radius 20 gives 30..70, which is 150..350 on both axes.
		assertEquals(new Rectangle2D.Double(150, 150, 200, 200), circle.getBounds2D());
		assertEquals("Hello", text.getText());
		assertEquals(300, text.getX(), 1e-9);
		// The insertion point (60,10) maps to (300,450); the text's bottom edge sits on it.
		assertEquals(450, text.getY() + text.getHeight(), 1e-9);

		// The entities after the one on an unlisted layer keep their own layers.
		for (LxComponent c : new LxComponent[] { line, arc, polyline }) {
			// Layers are numbered in LAYER table order, WALLS 0 and NOTES 1; the unlisted layer 0
			// takes no index.
			assertEquals("WALLS", c.getLayers().getLayerName(0));
			assertTrue(c.getLayer(0));
			// Colour numbers 62 give the AutoCAD colours: 1 is red, 5 is blue.
			assertEquals(Color.red, ((LxElement) c).getLineColor());
			// The DASHED pattern 1.0, -0.5 of the WALLS layer gives dashes of 10 and 5.
			assertArrayEquals(new float[] { 10, 5 }, ((LxElement) c).getLineDashes());
		}
		for (LxComponent c : new LxComponent[] { circle, text }) {
			assertEquals("NOTES", c.getLayers().getLayerName(1));
			assertTrue(c.getLayer(1) && !c.getLayer(0));
			assertEquals(Color.blue, ((LxElement) c).getLineColor());
			assertNull(((LxElement) c).getLineDashes());
		}
	}

	@Test
	void missingOrCutShortFileIsNotConverted() throws Exception {
		LxGraph graph = new LxGraph();
		assertFalse(convert(graph, dir.resolve("missing.dxf")));

		// A file that ends before its EOF stops the reading instead of reading for ever.
		Path file = dir.resolve("cut.dxf");
		// The file stops just before the CIRCLE, with no ENDSEC and no EOF.
		Files.writeString(file, DRAWING.substring(0, DRAWING.indexOf("  0\nCIRCLE")));
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> convert(graph, file)));
		// The two lines, the arc and the polyline read before the cut are kept.
		assertEquals(4, graph.getComponentCount());
		// Reading switches the style listener off; it must be back on even when reading stops
		// early.
		assertTrue(Lx.isStyleListenerActivated());
	}

	@Test
	void drawingWithoutHeaderIsConverted() throws Exception {
		// The HEADER section may be left out: the ENTITIES section alone still gives its line.
		Path file = dir.resolve("entities.dxf");
		Files.writeString(file, String.join("\n",
				"  0", "SECTION", "  2", "ENTITIES",
				"  0", "LINE", "  8", "0", " 10", "0.0", " 20", "0.0", " 11", "20.0", " 21", "10.0",
				"  0", "ENDSEC",
				"  0", "EOF", ""));
		LxGraph graph = new LxGraph();
		assertTrue(convert(graph, file));
		assertEquals(1, graph.getComponentCount());
		assertTrue(graph.getComponent(0) instanceof LxLine);
	}
}
