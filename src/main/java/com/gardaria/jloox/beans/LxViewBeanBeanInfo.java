/*
 * Describes LxViewBean to Java Beans tools. It maps four properties to its delegating accessors,
 * attaches custom editors to the three int mode properties and supplies four GIF icons by icon
 * kind. It also adds the bean info of LxAbstractView as additional information. graphBean is
 * listed rather than graph, so tools see the graph typed as LxGraphBean.
 */
package com.gardaria.jloox.beans;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public  class LxViewBeanBeanInfo extends SimpleBeanInfo {

    Class           beanClass = com.gardaria.jloox.beans.LxViewBean.class;
    String          iconColor16x16Filename = "LxView16c.gif";
    String          iconColor32x32Filename = "LxView32c.gif";
    String          iconMono16x16Filename = "LxView16m.gif";
    String          iconMono32x32Filename = "LxView32m.gif";

    public PropertyDescriptor[] getPropertyDescriptors() {
	try {
	    // Each constructor checks that the named getter and setter exist on LxViewBean; any miss
	    // throws IntrospectionException, and the method returns null, leaving the class to
	    // automatic analysis.
	    PropertyDescriptor dragMode = new PropertyDescriptor("dragMode", beanClass, "getDragMode", "setDragMode");
	    dragMode.setDisplayName("dragMode");
	    dragMode.setShortDescription("dragMode");
		
	    try {
     		// The drag and drop modes share one editor class, and a failure attaching it is
     		// ignored.
     		dragMode.setPropertyEditorClass(com.gardaria.jloox.beans.DNDEditor.class);
	    } catch(Exception e) { }
			
	    PropertyDescriptor dropMode = new PropertyDescriptor("dropMode", beanClass, "getDropMode", "setDropMode");
	    dropMode.setDisplayName("dropMode");
	    dropMode.setShortDescription("dropMode");

	    try {
     		dropMode.setPropertyEditorClass(com.gardaria.jloox.beans.DNDEditor.class);
	    } catch(Exception e) { }

	    PropertyDescriptor editMode = new PropertyDescriptor("editMode", beanClass, "getEditMode", "setEditMode");
	    editMode.setDisplayName("editMode");
	    editMode.setShortDescription("editMode");

	    try {
     		editMode.setPropertyEditorClass(com.gardaria.jloox.beans.EditModeEditor.class);
	    } catch(Exception e) { }

	    // This names LxViewBean directly, the same class as beanClass; its accessors take and
	    // return LxGraphBean, so that becomes the property's type.
	    PropertyDescriptor graphBean = new PropertyDescriptor("graphBean", com.gardaria.jloox.beans.LxViewBean.class, "getGraphBean", "setGraphBean");
	    graphBean.setDisplayName("graphBean");
	    graphBean.setShortDescription("graphBean");

	    PropertyDescriptor[] pds = new PropertyDescriptor[] { dragMode, dropMode, editMode, graphBean };
	    return pds;
	} catch (IntrospectionException ex) {
	    ex.printStackTrace();
	    return null;
	}
    }

    /**
     * Resources are loaded by loadImage relative to this class, and unknown icon kinds return
     * null.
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
	// The superclass is LxAbstractView, and its bean info lets tools also see features declared
	// there; an introspection failure prints the trace and returns null.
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
