/*
 * Checks appearance features through the public API, on graphs drawn off screen. Styles are shared
 * between components and detached by cloning, link themes are pooled in the static theme
 * repository and kept in saved files, shadows are painted and inverted, a component is clipped by
 * another, and a component moves along a trajectory both step by step and under the graph's
 * animation. Most checks paint the graph through a fresh view into a 300 x 300 white image and
 * read pixel colours. File checks write into a JUnit temporary directory.
 */
package com.gardaria.jloox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared styles, link themes, shadows, clipping and trajectories, as a caller's program uses them.
 */
class StyleJobsTest {

	/**
	 * JUnit gives each test its own temporary directory and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/** The graph as its view paints it, on white. */
	private static BufferedImage paint(LxGraph graph) {
		// A new view is made for each painting; it is sized but never shown.
		LxAbstractView view = graph.addView();
		view.setSize(300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		// The white background is filled first, because paintLxComponents paints only the
		// components.
		g.fillRect(0, 0, 300, 300);
		view.paintLxComponents(g);
		g.dispose();
		return image;
	}

	private static int red(BufferedImage image, int x, int y) {
		// Color(int) ignores the alpha byte, so this is the 0-255 red channel of the pixel.
		return new Color(image.getRGB(x, y)).getRed();
	}

	@Test
	void sharedStyleChangesEveryComponentUntilDetached() {
		LxGraph graph = new LxGraph();
		LxRectangle a = new LxRectangle(graph, new Rectangle2D.Double(10, 10, 50, 50));
		LxRectangle b = new LxRectangle(graph, new Rectangle2D.Double(100, 10, 50, 50));
		LxCircle c = new LxCircle(graph, new Rectangle2D.Double(200, 10, 50, 50));
		// b and c take a's style object itself, so a change made through any of the three reaches
		// all of them.
		b.setStyle(a.getStyle());
		c.setStyle(a.getStyle());
		List<Object> changed = new ArrayList<>();
		graph.addAppearanceListener(new LxAppearanceAdapter() {
			public void componentVisualChanged(LxAppearanceEvent e) {
				changed.add(e.getSource());
			}
		});

		// One setPaint on a fires componentVisualChanged once for each component that shares the
		// style, in the order a, b, c.
		a.setPaint(Color.red);
		assertEquals(Arrays.asList(a, b, c), changed);
		BufferedImage image = paint(graph);
		// x 35, 125 and 225 at y 35 are the centres of the three shapes; the mask drops the alpha
		// byte.
		for (int x : new int[] { 35, 125, 225 })
			assertEquals(0xff0000, image.getRGB(x, 35) & 0xffffff);

		// A clone of the style detaches c: the others change without it.
		c.setStyle((LxAbstractStyle) c.getStyle().clone());
		// Only a and b still share the style, so only they turn blue, while c keeps red.
		a.setPaint(Color.blue);
		image = paint(graph);
		assertEquals(0x0000ff, image.getRGB(35, 35) & 0xffffff);
		assertEquals(0x0000ff, image.getRGB(125, 35) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(225, 35) & 0xffffff);
	}

	/**
	 * Each call adds two rectangles and then a link between their handle 0, so the link is the
	 * third component the call adds.
	 */
	private static LxAbstractLink themedLink(LxGraph graph, double size, Color color) {
		LxRectangle a = new LxRectangle(graph, new Rectangle2D.Double(20, 20, 60, 40));
		LxRectangle b = new LxRectangle(graph, new Rectangle2D.Double(200, 150, 60, 40));
		LxLink link = new LxLink(a.getHandle(0), b.getHandle(0));
		graph.add(link);
		GeneralPath[] shapes = new GeneralPath[7];
		Paint[] paints = new Paint[7];
		// Seven square shapes of side size, each given the same colour for line and fill.
		for (int i = 0; i < 7; i++) {
			shapes[i] = new GeneralPath(new Rectangle2D.Double(0, 0, size, size));
			paints[i] = color;
		}
		link.setCustomLinkTheme(shapes, paints, paints);
		return link;
	}

	/** The links of a graph of two themed links. */
	private static LxAbstractLink[] links(LxGraph graph) {
		// Two themedLink calls add components 0 to 5, so the links sit at indices 2 and 5.
		return new LxAbstractLink[] { (LxAbstractLink) graph.getComponent(2), (LxAbstractLink) graph.getComponent(5) };
	}

	private static LxAbstractLink[] read(String file) {
		LxGraph graph = new LxGraph();
		// The graph is rebuilt from the saved file, and its components come back in the saved
		// order.
		graph.read(file);
		return links(graph);
	}

	@Test
	void linksShareTheirThemeThroughTheRepositoryAndKeepItInTheirFiles() {
		// The repository is static, so it is shared by every graph and every test.
		ThemeRepository repository = LxAbstractLink._themeRepository;
		LxGraph graph = new LxGraph();
		LxAbstractLink l1 = themedLink(graph, 8, Color.red);
		LxAbstractLink l2 = themedLink(graph, 8, Color.red);
		// The two links were given equal themes separately, yet they hold the same shapes array.
		assertSame(l1.getCustomLinkShapes(), l2.getCustomLinkShapes());
		String file = dir.resolve("theme.jlx").toString();
		assertTrue(graph.save(file));

		// The link read while the theme is in use shares it, and keeps it when the others drop it.
		LxAbstractLink[] copies = read(file);
		// The link read from the file shares l1's theme while that theme is still in use.
		assertSame(l1.getCustomLinkShapes(), copies[1].getCustomLinkShapes());
		CustomDrawInfo theme = l1._customDrawInfo;
		l1.releaseCustomLinkTheme();
		l2.releaseCustomLinkTheme();
		// The copies still hold the theme, so it stays in the repository after both originals
		// release it.
		assertTrue(repository.getThemeIndex(theme) >= 0);
		String file2 = dir.resolve("copy.jlx").toString();
		assertTrue(copies[0].getGraph().save(file2));
		copies[0].releaseCustomLinkTheme();
		copies[1].releaseCustomLinkTheme();
		// Once its last holder releases it, the theme is gone from the repository.
		assertEquals(-1, repository.getThemeIndex(theme));

		// Another theme now holds its place in the repository: the files still read their own.
		themedLink(new LxGraph(), 20, Color.green);
		for (String f : new String[] { file, file2 }) {
			// Each file still gives back its 8 x 8 red squares, although the repository now holds
			// a 20 x 20 green theme.
			LxAbstractLink link = read(f)[1];
			assertEquals(new Rectangle2D.Float(0, 0, 8, 8), link.getCustomLinkShapes()[0].getBounds2D());
			assertEquals(Color.red, link.getCustomLinkLinePaint()[0]);
		}
	}

	@Test
	void shadowIsPaintedAlongTheOutlineAndInversionFlipsIt() {
		LxGraph graph = new LxGraph();
		LxCircle circle = new LxCircle(graph, new Rectangle2D.Double(50, 50, 100, 100));
		// With a line thickness of 0, only the shadow marks the outline.
		circle.setLineColor(Color.gray);
		circle.setLineThickness(0);
		circle.setShadowThickness(10);
		// (100, 55) lies just inside the top of the circle and (100, 145) just inside its bottom;
		// the circle spans 50 to 150.
		BufferedImage image = paint(graph);
		// Lit on the upper left, dark on the lower right, nothing inside.
		assertTrue(red(image, 100, 55) > 128 && red(image, 100, 145) < 128);
		// The circle is not filled, so its centre stays white.
		assertEquals(255, red(image, 100, 100));

		circle.setInverted(true);
		image = paint(graph);
		// Inverted, the top turns dark and the bottom turns light.
		assertTrue(red(image, 100, 55) < 128 && red(image, 100, 145) > 128);

		circle.setShadowThickness(0);
		// With no shadow, the lower edge paints nothing and stays white.
		assertEquals(255, red(paint(graph), 100, 145));
	}

	@Test
	void clippedComponentPaintsOnlyInsideItsClip() {
		LxGraph graph = new LxGraph();
		LxRectangle box = new LxRectangle(graph, new Rectangle2D.Double(50, 50, 100, 100));
		box.setPaint(Color.red);
		LxCircle clip = new LxCircle(graph, new Rectangle2D.Double(50, 50, 100, 100));
		box.setClipComponent(clip);
		// (55, 55) is inside the box but outside the circle, about 63.6 from its centre (100, 100)
		// against a radius of 50, so it must stay white.
		BufferedImage image = paint(graph);
		assertEquals(0xffffff, image.getRGB(55, 55) & 0xffffff);
		assertEquals(0xff0000, image.getRGB(100, 100) & 0xffffff);

		// A clip taken out of the graph no longer clips.
		graph.remove(clip);
		// Removing the clip component from the graph also clears the box's reference to it.
		assertNull(box.getClipComponent());
		assertEquals(0xff0000, paint(graph).getRGB(55, 55) & 0xffffff);
	}

	@Test
	void componentMovesAlongItsTrajectoryWithAnimationEvents() throws Exception {
		LxGraph graph = new LxGraph();
		// The path is a circle of radius 100 about (100, 100); the box starts with its centre at
		// (5, 5).
		LxCircle path = new LxCircle(graph, new Rectangle2D.Double(0, 0, 200, 200));
		LxRectangle box = new LxRectangle(graph, new Rectangle2D.Double(0, 0, 10, 10));
		List<String> events = new ArrayList<>();
		box.addAnimationListener(new LxAnimationAdapter() {
			public void preAnimation(LxAnimationEvent e) {
				events.add("pre " + box.getCenterX() + "," + box.getCenterY());
			}

			public void postAnimation(LxAnimationEvent e) {
				events.add("post " + box.getCenterX() + "," + box.getCenterY());
			}
		});

		box.setTrajectory(path);
		// Setting the trajectory moves the box at once to position 0, the circle's rightmost point
		// (200, 100), with one pre and one post event.
		assertEquals(Arrays.asList("pre 5.0,5.0", "post 200.0,100.0"), events);
		// Position 0.25 is a quarter of the way round, the bottom point (100, 200); events 2 and 3
		// are its pre and post.
		box.doTrajectoryStep(0.25);
		assertEquals("post 100.0,200.0", events.get(3));
		box.setTrajectoryIncrement(0.25);
		// The next step adds the increment to 0.25, reaching 0.5, the leftmost point (0, 100),
		// reported as event 5.
		box.doNextTrajectoryStep();
		assertEquals("post 0.0,100.0", events.get(5));
		// An increment of 2 is refused.
		assertThrows(IllegalArgumentException.class, () -> box.setTrajectoryIncrement(2));

		// The graph's animation steps every component and tells its own listeners.
		CountDownLatch steps = new CountDownLatch(3);
		graph.addAnimationListener(new LxAnimationAdapter() {
			public void postAnimation(LxAnimationEvent e) {
				// The latch counts three post events from the graph's own listener.
				steps.countDown();
			}
		});
		graph.setAnimationPeriod(10);
		events.clear();
		// Animation is switched on and off on the event thread; the finally block stops it even
		// when the wait fails.
		SwingUtilities.invokeAndWait(() -> graph.setAnimated(true));
		try {
			assertTrue(steps.await(10, TimeUnit.SECONDS));
		} finally {
			SwingUtilities.invokeAndWait(() -> graph.setAnimated(false));
		}
		// The box's listener saw at least three pre and post pairs while the graph animated.
		assertTrue(events.size() >= 6);
		// Wherever the animation stopped, the box's centre lies on the circle, 100 from (100,
		// 100).
		assertEquals(100, box.getCenter().distance(100, 100), 1e-9);

		graph.remove(path);
		// Removing the path from the graph clears the box's trajectory.
		assertNull(box.getTrajectory());
	}

	@Test
	void themeWithoutFillPaintsReadsBackFromItsFile() {
		LxGraph graph = new LxGraph();
		LxAbstractLink link = themedLink(graph, 12, Color.blue);
		// The same shapes and line paints, with seven null fill paints.
		link.setCustomLinkTheme(link.getCustomLinkShapes(), link.getCustomLinkLinePaint(), new Paint[7]);
		String file = dir.resolve("nofill.jlx").toString();
		assertTrue(graph.save(file));

		LxGraph copy = new LxGraph();
		// A successful read returns null.
		assertNull(copy.read(file));
		LxAbstractLink read = (LxAbstractLink) copy.getComponent(2);
		assertEquals(new Rectangle2D.Float(0, 0, 12, 12), read.getCustomLinkShapes()[0].getBounds2D());
		assertEquals(Color.blue, read.getCustomLinkLinePaint()[0]);
		// The null fills survive the file round trip.
		assertNull(read.getCustomLinkFillPaint()[0]);
		// Both links release the theme so it leaves the static repository shared with the other
		// tests.
		link.releaseCustomLinkTheme();
		read.releaseCustomLinkTheme();
	}
}
