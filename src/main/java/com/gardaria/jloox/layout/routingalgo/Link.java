package com.gardaria.jloox.layout.routingalgo;

import java.util.ArrayList;

/**
 * class <code>Link</code> describes a link of a hierarchic structure
 */

public class Link {

	/**
	 * the current instance counter, incremented per created link.
	 */
	private static int _instanceCounter = -1;

	/**
	 * unique id
	 */
	int _LinkID = -1;

	/**
	 * Only written by the constructor, never read in this class.
	 */
	private int _startNodeID = -1;

	/**
	 * the handle at the source node
	 */
	Handle _startHandle = null;

	/**
	 * the handle at the target node
	 */
	Handle _targetHandle = null;

	/**
	 * the edges of the link
	 */
	ArrayList _edges = new ArrayList();

	/**
	 * Handles are stored as given; each new link gets the next id, starting at 0.
	 */
	public Link(Handle startHandle, Handle targetHandle, int startNodeID) {
		_instanceCounter++;
		_LinkID = _instanceCounter;

		_startHandle = startHandle;
		_targetHandle = targetHandle;
		_startNodeID = startNodeID;
	}
}
