package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * The listener interface for receiving component events.
 * The class that is interested in processing a component
 * event implements this interface (and all the methods it
 * contains).
 * The listener object created from that class is then registered
 * with a component using the component's
 * <CODE>addComponentListener</CODE> method.
 * When the component's size, location, or visibility
 * state changes, the relevant method in the listener object is invoked
 * <P>
 * Depending on the type of action on the component,
 * one or more of the following methods will be invoked:
 * <UL>
 * <LI><CODE>componentMoved</CODE> : the component has changed position.</LI>
 * <LI><CODE>componentResized</CODE> : the component has changed size.</LI>
 * <LI><CODE>componentShown</CODE> : the component has been made visible.</LI>
 * <LI><CODE>componentHidden</CODE> : the component has been made hidden.</LI>
 * <LI><CODE>componentZoomableChanged</CODE> : the component zoomable settings have changed.</LI>
 * <LI><CODE>componentMorphed</CODE> : the component dimension has changed through an "affine" transform.</LI>
 * </UL>
 */
public interface LxComponentListener extends EventListener, Serializable {

	/**
	 * Called when a component has been made hidden.
	 * @param e the component event
	 */
	public void componentHidden(LxComponentEvent e);

	/**
	 * Called when the shape of the component has been changed through
	 * an "affine" transform.
	 * @param e the component event
	 */
	public void componentMorphed(LxComponentEvent e);

	/**
	 * Called when a component has been moved.
	 * @param e the component event
	 */
	public void componentMoved(LxComponentEvent e);

	/**
	 * Called when a component has been resized.
	 * @param e the component event
	 */
	public void componentResized(LxComponentEvent e);

	/**
	 * Called when a component has been made visible.
	 * @param e the component event
	 */
	public void componentShown(LxComponentEvent e);

	/**
	 * Called when the zoomable settings of the component has been changed.
	 * @param e the component event
	 */
	public void componentZoomableChanged(LxComponentEvent e);

}
