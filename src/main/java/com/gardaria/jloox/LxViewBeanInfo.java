/*
 * JavaBeans metadata for LxView. The bean descriptor pairs LxView with LxViewCustomizer, and the
 * one property exposed is graph, edited with LxAbstractGraphEditor. Each class is loaded by name
 * on first use and cached in a static field shared by both methods.
 */
package com.gardaria.jloox;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

///////////////////////////////////////////////////////////////////
//
// CLASS LxViewBeanInfo
//
///////////////////////////////////////////////////////////////////
public class LxViewBeanInfo extends SimpleBeanInfo {

	public BeanDescriptor getBeanDescriptor() {
		return new BeanDescriptor(
				LxViewBeanInfo.lxViewClass == null ? (LxViewBeanInfo.lxViewClass = LxViewBeanInfo
						.classForName("com.gardaria.jloox.LxView"))
						: LxViewBeanInfo.lxViewClass,
				LxViewBeanInfo.lxViewCustomizerClass == null ? (LxViewBeanInfo.lxViewCustomizerClass = LxViewBeanInfo
						.classForName("com.gardaria.jloox.LxViewCustomizer"))
						: LxViewBeanInfo.lxViewCustomizerClass);
	}

	public PropertyDescriptor[] getPropertyDescriptors() {

		try {
			PropertyDescriptor pd;

			// This constructor looks for standard graph accessors on LxView and throws
			// IntrospectionException if they are missing.
			pd = new PropertyDescriptor(
					"graph",
					LxViewBeanInfo.lxViewClass == null ? (LxViewBeanInfo.lxViewClass = LxViewBeanInfo
							.classForName("com.gardaria.jloox.LxView"))
							: LxViewBeanInfo.lxViewClass);
			pd
					.setPropertyEditorClass(LxViewBeanInfo.lxAbstractGraphEditorClass == null ? (LxViewBeanInfo.lxAbstractGraphEditorClass = LxViewBeanInfo
							.classForName("com.gardaria.jloox.LxAbstractGraphEditor"))
							: LxViewBeanInfo.lxAbstractGraphEditorClass);
			PropertyDescriptor p[] = { pd };

			return p;

		} catch (IntrospectionException e) {
			// On failure the message is printed and null is returned, which tells the bean
			// Introspector to fall back to its own reflection.
			System.out.println(" > LxViewBeanInfo: getPropertyDescriptors "
					+ "ERREUR=" + e);
			return null;
		}
	}

	static Class lxViewClass = null, lxViewCustomizerClass = null,
			lxAbstractGraphEditorClass = null;

	/**
	 * A missing class becomes NoClassDefFoundError, so the descriptor methods need no checked
	 * handling for it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
