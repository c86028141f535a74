package com.gardaria.jloox.layout.routingalgo;

/**
 * class <code>Handle</code> represents a connection handle
 */

public class Handle {
	// -------------------Handle positions------------------------

	/**
	 * id not specified
	 */
	public final static int NOT_SPECIFIED = 0;
	/**
	 * id north
	 */
	public final static int NORTH = 1;
	/**
	 * id east
	 */
	public final static int EAST = 2;
	/**
	 * id south
	 */
	public final static int SOUTH = 3;
	/**
	 * id west
	 */
	public final static int WEST = 4;
	/**
	 * id northwest
	 */
	public final static int NW = 5;
	/**
	 * id northeast
	 */
	public final static int NE = 6;
	/**
	 * id eastnorth
	 */
	public final static int EN = 7;
	/**
	 * id eastsouth
	 */
	public final static int ES = 8;
	/**
	 * id southeast
	 */
	public final static int SE = 9;
	/**
	 * id southwest
	 */
	public final static int SW = 10;
	/**
	 * id westsouth
	 */
	public final static int WS = 11;
	/**
	 * id westnorth
	 */
	public final static int WN = 12;

	/**
	 * Starts at -1 so the first handle gets id 0, which equals NOT_SPECIFIED.
	 */
	private static int _instanceCounter = -1;

	/**
	 * unique id
	 */
	int _handleID = NOT_SPECIFIED;

	/**
	 * id specifying the handles sector in which it is located in its node
	 */
	int _handleSector = NOT_SPECIFIED;

	/**
	 * unique id of the node to which this handle belongs
	 */
	int _parentNodeID = NOT_SPECIFIED;

	/**
	 * position of the handle
	 */
	double[] _handlePosition = new double[2];

	/**
	 * copy of the initial handle position
	 */
	double[] _itsNodePosition = new double[2];

	/**
	 * true iff this handle is a starthandle
	 */
	boolean _isStartHandle = true;

	/**
	 * true iff target is on same site as start
	 */
	boolean _sameSiteTarget = false;

	/**
	 * Starts at 0 and is only read or set outside this class.
	 */
	int _sortIndex = 0;

	/**
	 * true if a handle should be routed
	 */
	boolean _shouldBeRouted = true;

	/**
	 * Position is taken by reference, while a separate copy keeps the initial point even if the
	 * handle is moved later.
	 */
	public Handle(int nodeID, double[] handlePosition, boolean isStartHandle) {
		_instanceCounter++;
		_handleID = _instanceCounter;
		_parentNodeID = nodeID;
		_handlePosition = handlePosition;
		// Requires at least two entries; a shorter array throws.
		_itsNodePosition = new double[] { handlePosition[0], handlePosition[1] };
		_isStartHandle = isStartHandle;
	}
}
