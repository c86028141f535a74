package com.gardaria.jloox;

/**
 * An abstract adapter class for receiving container events.
 * A listener of container events is notified each time
 * a component has been inserted or deleted into the group.
 * The container events that are handled here are <CODE>componentAdded</CODE>,
 * <CODE>componentRemoved</CODE> and <CODE>componentRestacked</CODE>. Depending on
 * the event type, one of the methods of the listener gets called.
 */
public abstract class LxContainerAdapter implements LxContainerListener {

	/**
	 * Gets called when a component has been added.
	 * @param e the container event
	 */
	public void componentAdded(LxContainerEvent e) {}

	/**
	 * Gets called when a component has been removed.
	 * @param e the container event.
	 */
	public void componentRemoved(LxContainerEvent e) {}

	/**
	 * Gets called when a component has been hidden, raised, lowered or replaced.
	 * @param e the container event.
	 */
	public void componentRestacked(LxContainerEvent e) {}

}
