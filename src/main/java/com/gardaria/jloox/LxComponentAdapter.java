package com.gardaria.jloox;

/**
 * An abstract adapter class for receiving component events.
 * The class that is interested in processing a componentevent
 * either implements <CODE>LxComponentListener</CODE> (and all the methods it
 * contains) or extends the abstract <CODE>LxComponentAdapter</CODE>
 * class (overriding only the methods of interest).
 * The listener object created from that class is then registered
 * with a component using the component's
 * <CODE>addComponentListener</CODE> method.
 * When the component's size, location, or visibility
 * state changes, the relevant method in the listener object is invoked
 * <p>
 * Depending on the type of action on the component,
 * one or more of the following methods will be invoked:
 * <UL>
 * <LI>componentMoved : the component has changed position.</LI>
 * <LI>componentResized : the component has changed size.</LI>
 * <LI>componentShown : the component has been made visible.</LI>
 * <LI>componentHidden : the component has been made hidden.</LI>
 * <LI>componentMorphed : the component dimension has changed.</LI>
 * <LI>componentZoomableChanged : the component zoomable settings have changed.</LI>
 * </UL>
 */
public abstract class LxComponentAdapter implements LxComponentListener {

	/**
	 * Called when the component has been made hidden.
	 */
	public void componentHidden(LxComponentEvent e) {}

	/**
	 * Called when the shape of the component has been changed through
	 * an "affine" transform.
	 */
	public void componentMorphed(LxComponentEvent e) {}

	/**
	 * Called when the location of the component has been changed.
	 */
	public void componentMoved(LxComponentEvent e) {}

	/**
	 * Called when the size of the component has been changed.
	 */
	public void componentResized(LxComponentEvent e) {}

	/**
	 * Called when the component has been made visible.
	 */
	public void componentShown(LxComponentEvent e) {}

	/**
	 * Called when the zoomable settings of the component has been changed.
	 */
	public void componentZoomableChanged(LxComponentEvent e) {}

}
