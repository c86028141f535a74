/*
 * Static helpers that walk up the AWT parent chain from a graph's views to find the enclosing
 * window, internal frame or frame, plus a whitespace string splitter. Graph-based lookups start
 * from view 0 only, except getFrames, which scans every view.
 */
package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JInternalFrame;

final class Util {
	
	private Util(){}
	
	public static Window getFirstWindow(LxAbstractGraph graph) {
		Component cmp = graph.getView(0);
		while( cmp != null) {
			if(cmp instanceof Window)
				return (Window)cmp;
			cmp = cmp.getParent();
		}
		return null;
	}
	
	public static JInternalFrame getInternalFrame(Component cmp) {
		if (cmp==null) {return null;}
		while (cmp!=null) {
			if (cmp instanceof JInternalFrame) {return (JInternalFrame)cmp;}
			cmp = cmp.getParent();
		}
		return null;
	}
	
	public static JInternalFrame getInternalFrame(LxAbstractGraph graph) {
		return getInternalFrame(graph.getView(0));
	}
	
	public static Frame getFrame(LxAbstractGraph graph) {
		return getFrame(graph.getView(0));
	}
	
	public static Frame getFrame(Component component) {
		if (component==null) {return null;}
		while (component!=null) {
			if (component instanceof Frame) {return (Frame)component;}
			component = component.getParent();
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty array when the graph has no views or no frame is found.
	 * Otherwise it returns the frames found, trimmed to how many there were.
	 */
	public static Frame[] getFrames(LxAbstractGraph graph) {
		int viewCount = graph.getViewCount();
		if (viewCount==0) {return null;}
		int j = 0;
		Frame[] aframe = new Frame[viewCount];
		for (int i = 0;i<viewCount;i++) {
			Component cmp2 = graph.getView(i);
			while (cmp2 != null) {
				if (cmp2 instanceof Frame) {
					aframe[j] = (Frame)cmp2;
					j++;
				}
				else {
					aframe[i] = null;
				}
				cmp2 = cmp2.getParent();
			}
		}
		if (j==0) {return null;}
		Frame[] aframe2 = new Frame[j];
		for (int i2 = 0;i2<j;i2++) {aframe2[i2] = aframe[i2];}
		return aframe2;
	}
	
	public static String[] tokenize(String s) {
		// A null string yields an empty array. Tokens are split on StringTokenizer's default
		// delimiters: space, tab, newline, carriage return and form feed.
		if (s == null) { return new String[0]; }
		Vector v = new Vector();
		StringTokenizer stringTokenizer = new StringTokenizer(s);
		while (stringTokenizer.hasMoreTokens()) {v.addElement(stringTokenizer.nextToken());}
		String[] arrString = new String[v.size()];
		for (int i = 0;i<arrString.length;i++) {arrString[i] = (String)v.elementAt(i);}
		return arrString;
	}
}
