/*
 * Describes the LxDrawingMgr bean to Java Beans tools. getPropertyDescriptors pairs eight property
 * names with their accessor methods, attaches custom editors to the three mode properties and,
 * when that class can be loaded, a file-name editor to drawingFileName. getIcon maps each of the
 * four standard icon kinds to a GIF resource. getAdditionalBeanInfo hands the Introspector the
 * bean info of LxDrawingMgr's superclass, so features declared there are described too. The
 * Introspector calls these methods, and they keep no state between calls.
 */
package com.gardaria.jloox.beans;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public  class LxDrawingMgrBeanInfo extends SimpleBeanInfo 
{

    /**
     * Every descriptor and the superclass lookup are resolved against this class, so each accessor
     * name below must exist on it with a bean-compatible signature.
     */
    Class           beanClass = com.gardaria.jloox.beans.LxDrawingMgr.class;
    String          iconColor16x16Filename = "LxDrawingMgr16c.gif";
    String          iconColor32x32Filename = "LxDrawingMgr32c.gif";
    String          iconMono16x16Filename = "LxDrawingMgr16m.gif";
    String          iconMono32x32Filename = "LxDrawingMgr32m.gif";

    /**
     * Any missing or mismatched accessor makes its PropertyDescriptor constructor throw
     * IntrospectionException, and then all eight descriptors are lost: the trace is printed and
     * null is returned, so the Introspector falls back to automatic analysis of the class.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    PropertyDescriptor animated = new PropertyDescriptor("animated", beanClass, "isAnimated", "setAnimated");
	    animated.setDisplayName("Animated");
	    animated.setShortDescription("Animated");

	    PropertyDescriptor animationPeriod = new PropertyDescriptor("animationPeriod", beanClass, "getAnimationPeriod", "setAnimationPeriod");
	    animationPeriod.setDisplayName("AnimationPeriod");
	    animationPeriod.setShortDescription("AnimationPeriod");

	    PropertyDescriptor blinking = new PropertyDescriptor("blinking", beanClass, "isBlinking", "setBlinking");
	    blinking.setDisplayName("blinking");
	    blinking.setShortDescription("blinking");

	    PropertyDescriptor blinkingPeriod = new PropertyDescriptor("blinkingPeriod", beanClass, "getBlinkingPeriod", "setBlinkingPeriod");
	    blinkingPeriod.setDisplayName("blinkingPeriod");
	    blinkingPeriod.setShortDescription("blinkingPeriod");

	    PropertyDescriptor dragMode = new PropertyDescriptor("dragMode", beanClass, "getDragMode", "setDragMode");
	    dragMode.setDisplayName("DragMode");
	    dragMode.setShortDescription("DragMode");
		
	    try {
     		// If attaching the editor fails, the exception is swallowed and the property keeps the
     		// tool's default editor.
     		dragMode.setPropertyEditorClass(com.gardaria.jloox.beans.DNDEditor.class);
	    } catch(Exception e) { }
		
	    PropertyDescriptor drawingFileName = new PropertyDescriptor("drawingFileName", beanClass, "getDrawingFileName", "setDrawingFileName");
	    drawingFileName.setDisplayName("DrawingFileName");
	    drawingFileName.setShortDescription("DrawingFileName");
		
	    try {
		// The editor is looked up by name, so this class still loads and runs without that editor
		// library; any Throwable, including a missing class, leaves drawingFileName with the
		// default editor.
		Class editor = Class.forName("com.borland.jbcl.editors.FileNameEditor");
		if (editor != null)
		    drawingFileName.setPropertyEditorClass(editor);
	    } catch (Throwable t) { }
		
	    PropertyDescriptor dropMode = new PropertyDescriptor("dropMode", beanClass, "getDropMode", "setDropMode");
	    dropMode.setDisplayName("DropMode");
	    dropMode.setShortDescription("DropMode");

	    try {
     		dropMode.setPropertyEditorClass(com.gardaria.jloox.beans.DNDEditor.class);
	    } catch(Exception e) { }

	    PropertyDescriptor editMode = new PropertyDescriptor("editMode", beanClass, "getEditMode", "setEditMode");
	    editMode.setDisplayName("EditMode");
	    editMode.setShortDescription("EditMode");

	    try {
     		editMode.setPropertyEditorClass(com.gardaria.jloox.beans.EditModeEditor.class);
	    } catch(Exception e) { }

	    // Tools receive the properties in the order of this array.
	    PropertyDescriptor[] pds = new PropertyDescriptor[] { animated, animationPeriod, blinking, blinkingPeriod, dragMode, drawingFileName, dropMode, editMode };
	    return pds;
	} catch (IntrospectionException ex) {
	    ex.printStackTrace();
	    return null;
	}
    }

    /**
     * loadImage resolves each name as a resource next to this class. A kind outside the four
     * BeanInfo constants, or a null file name, yields null, which tools treat as no icon.
     */
    public Image getIcon(int iconKind) {
	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16: return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
	case BeanInfo.ICON_COLOR_32x32: return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
	case BeanInfo.ICON_MONO_16x16:  return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
	case BeanInfo.ICON_MONO_32x32:  return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
	default: return null;
        }
    }

    public BeanInfo[] getAdditionalBeanInfo() {
	// Introspector.getBeanInfo on the superclass can itself throw; in that case the failure is
	// printed and null is returned, meaning no additional bean info.
	Class superclass = beanClass.getSuperclass();
	try {
	    BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
	    return new BeanInfo[] {superBeanInfo};
	} catch (IntrospectionException ex) {
	    ex.printStackTrace();
	    return null;
        }
    }
}
