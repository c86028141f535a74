package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * Class for component add/remove events. The container events
 * that are handled here are
 * <UL>
 *   <LI><CODE>componentAdded</CODE></LI>
 *   <LI><CODE>componentRemoved</CODE></LI>
 *   <LI><CODE>componentRestacked</CODE></LI>
 * </UL>
 */
public final class LxContainerEvent extends AWTEvent {

	// private stuff
	private static final int CONTAINER_FIRST = 300;

	/**
	 * Equals COMPONENT_RESTACKED, the last of the three ids.
	 */
	private static final int CONTAINER_LAST = 302;

	private LxComponent _child;

	/** The component added event. */
	public static final int COMPONENT_ADDED = CONTAINER_FIRST;

	/** The component removed event. */
	public static final int COMPONENT_REMOVED = CONTAINER_FIRST + 1;

	/** The component restacked event. */
	public static final int COMPONENT_RESTACKED = CONTAINER_FIRST + 2;

	/**
	 * Constructs a <code>LxContainerEvent</code> object with the
	 * specified source container and type.
	 * @param group the container at the origin of the event
	 * @param id the container event's type
	 * @param node the component that is related to the container event
	 */
	public LxContainerEvent(Object group, int id, LxComponent node) {
		super(group, id);
		_child = node;
	}

	/**
	 * Returns a string representing the state of this event.
	 * @return the parameter string of the container event
	 */
	public String paramString() {
		String typeStr;
		switch(id) {
		case COMPONENT_ADDED:
			typeStr = "COMPONENT_ADDED";
			break;
		case COMPONENT_REMOVED:
			typeStr = "COMPONENT_REMOVED";
			break;
		case COMPONENT_RESTACKED:
			typeStr = "COMPONENT_RESTACKED";
			break;
		default:
			typeStr = "CONTAINER_???";
		}
		return typeStr;
	}

	/**
	 * Returns the component that fired the event.
	 * @return the component that fired the event
	 */
	public LxComponent getComponent() {
		// This is the child the event concerns, not the source; the container is the source,
		// returned by getContainer.
		return _child;
	}

	/**
	 * Returns the container that fired the event.
	 * @return the container that fired the event
	 */
	public LxContainer getContainer() {
		// The constructor accepts any Object, so this cast throws ClassCastException when the
		// source is not an LxContainer.
		return (LxContainer)getSource();
	}

	/**
	 * Lets one event object be reused. The child is replaced along with the source and id, so
	 * nothing from a previous use remains.
	 */
	void _reset(Object group, int id, LxComponent node) {
		source = group;
		this.id = id;
		_child = node;
	}
}
