/*
 * Describes LxGraphBean to Java Beans tools. It maps five properties to the delegating accessors
 * in LxGraphBean and adds a file-name editor for drawingFileName when that editor class can be
 * loaded. It also supplies four GIF icons chosen by icon kind. The Introspector calls
 * getPropertyDescriptors and getIcon, but the superclass lookup at the end has a name it never
 * calls.
 */
package com.gardaria.jloox.beans;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LxGraphBeanBeanInfo extends SimpleBeanInfo {

    /**
     * The accessor names below are looked up on this class, so renaming a method in LxGraphBean
     * breaks the descriptor that names it.
     */
    Class           beanClass = com.gardaria.jloox.beans.LxGraphBean.class;
    String          iconColor16x16Filename = "LxGraph16c.gif";
    String          iconColor32x32Filename = "LxGraph32c.gif";
    String          iconMono16x16Filename = "LxGraph16m.gif";
    String          iconMono32x32Filename = "LxGraph32m.gif";

    /**
     * One failed lookup throws IntrospectionException and the whole array is lost: the stack trace
     * is printed and null is returned, which makes the Introspector analyse LxGraphBean
     * automatically instead.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
		PropertyDescriptor animated = new PropertyDescriptor("animated", beanClass, "isAnimated", "setAnimated");
		animated.setDisplayName("animated");
		animated.setShortDescription("animated");

		PropertyDescriptor animationPeriod = new PropertyDescriptor("animationPeriod", beanClass, "getAnimationPeriod", "setAnimationPeriod");
		animationPeriod.setDisplayName("animationPeriod");
		animationPeriod.setShortDescription("animationPeriod");

		PropertyDescriptor blinking = new PropertyDescriptor("blinking", beanClass, "isBlinking", "setBlinking");
		blinking.setDisplayName("blinking");
		blinking.setShortDescription("blinking");

		PropertyDescriptor blinkingPeriod = new PropertyDescriptor("blinkingPeriod", beanClass, "getBlinkingPeriod", "setBlinkingPeriod");
		blinkingPeriod.setDisplayName("blinkingPeriod");
		blinkingPeriod.setShortDescription("blinkingPeriod");

		PropertyDescriptor drawingFileName = new PropertyDescriptor("drawingFileName", beanClass, "getDrawingFileName", "setDrawingFileName");
		drawingFileName.setDisplayName("drawingFileName");
		drawingFileName.setShortDescription("drawingFileName");
		
		try {
		    // The editor is loaded reflectively, so a missing editor library is not an error; any
		    // Throwable is ignored and the default editor stays.
		    Class editor = Class.forName("com.borland.jbcl.editors.FileNameEditor");
		    if (editor != null)
			drawingFileName.setPropertyEditorClass(editor);
		} 
		catch (Throwable t) {
		}

		PropertyDescriptor[] pds = new PropertyDescriptor[] { animated, animationPeriod, blinking, blinkingPeriod, drawingFileName };
		
		return pds;
    } 
	catch (IntrospectionException ex) {
    	ex.printStackTrace();
    	return null;
    }
    }

    /**
     * Each of the four BeanInfo icon constants maps to one resource that loadImage loads relative
     * to this class; any other value gives null.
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

    /**
     * The leading underscore means this does not override BeanInfo.getAdditionalBeanInfo, so the
     * Introspector sees SimpleBeanInfo's version, which returns null. This method runs only when
     * called directly, and then returns LxAbstractGraph's bean info, or null on failure.
     */
    public BeanInfo[] _getAdditionalBeanInfo() {
	Class superclass = beanClass.getSuperclass();
		try {
	    BeanInfo superBeanInfo = Introspector.getBeanInfo(superclass);
	    return new BeanInfo[] {superBeanInfo};
	} 
	catch (IntrospectionException ex) {
	    ex.printStackTrace();
	    return null;
        }
    }
}
