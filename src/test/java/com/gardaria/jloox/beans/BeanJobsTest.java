/*
 * Tests the beans as a GUI builder uses them. Introspection must find each property with a getter
 * and a setter, plus all four icons. Property editors, taken from a descriptor or from
 * PropertyEditorManager, turn tags into values that the write methods then set on a bean.
 * Synthetic mouse drags then show how the chosen mode reacts. The drawing-manager test saves a
 * graph to a temporary .jlx file and loads it through the drawingFileName setter.
 */
package com.gardaria.jloox.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.gardaria.jloox.LxAbstractGraphEditor;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxView;

/**
 * The beans' jobs: a GUI builder introspects them, sets the view bean's graph and modes through
 * their property editors, and the drawing manager shows and edits the graph of a .jlx file.
 */
class BeanJobsTest {

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards; only the
	 * drawing-manager test writes into it.
	 */
	@TempDir
	Path dir;

	/** The bean's properties by name, as a builder gets them. */
	private static Map<String, PropertyDescriptor> properties(Class<?> bean) throws Exception {
		// Keyed by property name so tests can look descriptors up by name; Introspector's BeanInfo
		// also includes properties inherited from superclasses.
		Map<String, PropertyDescriptor> map = new HashMap<>();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(bean).getPropertyDescriptors())
			map.put(pd.getName(), pd);
		return map;
	}

	/** Makes the property's editor as a builder does, closing the licence message it shows. */
	private static PropertyEditor editor(PropertyDescriptor pd, Object bean) {
		// The editor is created on the calling test thread, so this timer, which ticks every 200
		// ms on the event thread, can still dispose a licence dialog that blocks that call.
		Timer closer = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "JLOOX License Alert!".equals(((JDialog) w).getTitle()))
					w.dispose();
		});
		closer.start();
		try {
			return pd.createPropertyEditor(bean);
		} finally {
			closer.stop();
		}
	}

	private static void drag(LxAbstractView view, int x, int y, int dx, int dy) throws Exception {
		// Dispatched and handled on the event thread before this returns, so assertions after a
		// drag see its effect.
		SwingUtilities.invokeAndWait(() -> {
			long t = System.currentTimeMillis();
			// Press, two drags, then release, with increasing timestamps; the release has no
			// modifier mask because the button is up. Example: drag(view,70,50,60,40) presses at
			// (70,50), drags to (100,70) and then (130,90), and releases at (130,90).
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t + 1, InputEvent.BUTTON1_DOWN_MASK, x + dx / 2, y + dy / 2, 0, false, MouseEvent.NOBUTTON));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t + 2, InputEvent.BUTTON1_DOWN_MASK, x + dx, y + dy, 0, false, MouseEvent.NOBUTTON));
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t + 3, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void builderFindsEachBeansPropertiesAndIcons() throws Exception {
		// Each listed property must exist and have both a read method and a write method.
		Map<Class<?>, String[]> beans = new HashMap<>();
		beans.put(LxGraphBean.class, new String[] {"animated", "animationPeriod", "blinking", "blinkingPeriod", "drawingFileName"});
		beans.put(LxViewBean.class, new String[] {"dragMode", "dropMode", "editMode", "graphBean", "graph"});
		beans.put(LxDrawingMgr.class, new String[] {"animated", "animationPeriod", "blinking", "blinkingPeriod", "dragMode", "drawingFileName", "dropMode", "editMode"});
		for (Map.Entry<Class<?>, String[]> bean : beans.entrySet()) {
			BeanInfo info = Introspector.getBeanInfo(bean.getKey());
			Map<String, PropertyDescriptor> props = properties(bean.getKey());
			for (String name : bean.getValue()) {
				PropertyDescriptor pd = props.get(name);
				assertNotNull(pd, bean.getKey().getSimpleName() + "." + name);
				assertTrue(pd.getReadMethod() != null && pd.getWriteMethod() != null, name);
			}
			// A load status of COMPLETE means each icon's image data loaded in full, not just that
			// a non-null Image came back.
			for (int kind : new int[] {BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32, BeanInfo.ICON_MONO_16x16, BeanInfo.ICON_MONO_32x32}) {
				assertNotNull(info.getIcon(kind), bean.getKey().getSimpleName() + " icon " + kind);
				assertEquals(MediaTracker.COMPLETE, new ImageIcon(info.getIcon(kind)).getImageLoadStatus());
			}
		}
		Map<String, PropertyDescriptor> view = properties(LxViewBean.class);
		assertEquals(DNDEditor.class, view.get("dragMode").getPropertyEditorClass());
		assertEquals(DNDEditor.class, view.get("dropMode").getPropertyEditorClass());
		assertEquals(EditModeEditor.class, view.get("editMode").getPropertyEditorClass());
		// The graph property sets no editor class of its own, so the editor is looked up by the
		// property's type, as a builder falls back to doing.
		assertEquals(LxAbstractGraphEditor.class, PropertyEditorManager.findEditor(view.get("graph").getPropertyType()).getClass());
	}

	@Test
	void viewBeanTakesItsGraphAndEditModeFromTheirEditors() throws Exception {
		LxViewBean view = new LxViewBean();
		view.setSize(300, 200);
		LxGraphBean graph = new LxGraphBean();
		// This box covers x 20 to 120 and y 20 to 80, so the drag's start point (70,50) is its
		// centre.
		LxRectangle box = new LxRectangle(graph, new Rectangle2D.Double(20, 20, 100, 60));
		box.setPaint(Color.red);
		Map<String, PropertyDescriptor> props = properties(LxViewBean.class);

		PropertyDescriptor graphProperty = props.get("graph");
		PropertyEditor graphEditor = PropertyEditorManager.findEditor(graphProperty.getPropertyType());
		graphEditor.setValue(graph);
		// The builder's path: the editor holds the value, and the write method receives the
		// editor's value.
		graphProperty.getWriteMethod().invoke(view, graphEditor.getValue());
		assertSame(graph, view.getGraph());
		// Setting graph also makes the same object visible through the graphBean getter.
		assertSame(graph, view.getGraphBean());

		PropertyDescriptor modeProperty = props.get("editMode");
		PropertyEditor modeEditor = editor(modeProperty, view);
		assertEquals(Arrays.asList("Standard mode", "Editor mode", "Silent mode"), Arrays.asList(modeEditor.getTags()));
		modeEditor.setAsText("Standard mode");
		modeProperty.getWriteMethod().invoke(view, modeEditor.getValue());
		assertEquals(LxAbstractView.STANDARD_MODE, view.getEditMode());
		// This is the text a builder writes into generated source to set the mode.
		assertEquals("LxViewBean.STANDARD_MODE", modeEditor.getJavaInitializationString());

		// in standard mode a drag selects the rectangle but does not move it
		drag(view, 70, 50, 60, 40);
		assertTrue(box.isSelected());
		// Bounds are unchanged after a drag of (60,40), unlike in editor mode.
		assertEquals(new Rectangle2D.Double(20, 20, 100, 60), box.getBounds2D());
	}

	@Test
	void dndEditorGivesTheViewsDragAndDropModesAndRefusesUnknownTags() throws Exception {
		LxViewBean view = new LxViewBean();
		PropertyDescriptor drag = properties(LxViewBean.class).get("dragMode");
		PropertyDescriptor drop = properties(LxViewBean.class).get("dropMode");
		// One editor serves both dragMode and dropMode, since both use DNDEditor; its value is
		// written to each property in turn.
		PropertyEditor editor = editor(drag, view);

		// the palette's view: dragged out in standard mode, never dropped on
		editor.setAsText("Standard mode");
		drag.getWriteMethod().invoke(view, editor.getValue());
		editor.setAsText("Never");
		drop.getWriteMethod().invoke(view, editor.getValue());
		assertEquals(LxAbstractView.DND_STANDARD_MODE, view.getDragMode());
		assertEquals(LxAbstractView.DND_NO_MODES, view.getDropMode());
		editor.setAsText("Always");
		assertEquals(LxAbstractView.DND_ALL_MODES, editor.getValue());
		editor.setAsText("Silent mode");
		assertEquals(LxAbstractView.DND_SILENT_MODE, editor.getValue());

		// An unknown tag is refused with IllegalArgumentException and leaves the previous value in
		// place.
		assertThrows(IllegalArgumentException.class, () -> editor.setAsText("Sometimes"));
		assertEquals(LxAbstractView.DND_SILENT_MODE, editor.getValue());
	}

	@Test
	void drawingManagerShowsAndEditsTheGraphOfItsFile() throws Exception {
		LxGraph source = new LxGraph();
		new LxRectangle(source, new Rectangle2D.Double(20, 20, 100, 60)).setPaint(Color.red);
		// saved while a view shows it, as the editor does (the view's layers go into the file)
		new LxView().setGraph(source);
		String file = dir.resolve("box.jlx").toString();
		assertTrue(source.save(file));

		LxDrawingMgr mgr = new LxDrawingMgr();
		mgr.setSize(300, 200);
		PropertyDescriptor fileName = properties(LxDrawingMgr.class).get("drawingFileName");
		fileName.getWriteMethod().invoke(mgr, file);
		// Setting the same file name a second time still leaves a single component, as the next
		// assertion checks.
		fileName.getWriteMethod().invoke(mgr, file);
		assertEquals(1, mgr.getGraph().getComponentCount());
		LxComponent box = mgr.getGraph().getComponent(0);
		assertEquals(new Rectangle2D.Double(20, 20, 100, 60), box.getBounds2D());

		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		// Painted on the event thread into a 300 by 200 image; (70,50) falls inside the red box,
		// and (200,150) falls outside it on the white background.
		SwingUtilities.invokeAndWait(() -> mgr.paint(image.getGraphics()));
		assertEquals(Color.red.getRGB(), image.getRGB(70, 50));
		assertEquals(Color.white.getRGB(), image.getRGB(200, 150));

		// in its default editor mode a drag moves the rectangle
		drag(mgr, 70, 50, 60, 40);
		// A drag by (60,40) moves the box from (20,20) to (80,60) and keeps its 100 by 60 size.
		assertEquals(new Rectangle2D.Double(80, 60, 100, 60), box.getBounds2D());
	}
}
