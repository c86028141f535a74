package com.gardaria.jloox.layout.routingalgo;

/**
 * class <code>Hit</code> describes a hit from an edge
 */

public class Hit {

	// -------------------Hit types------------------------

	public final static int OK = 1;

	/**
	 * Default type of a Hit built with no arguments.
	 */
	public final static int NO_HIT = 2;

	public final static int MINUS_1 = 3;

	public final static int MINUS_2 = 4;

	public final static int MINUS_3 = 5;

	/**
	 * Shared by all hits; ids start at 0.
	 */
	private static int _instanceCounter = -1;

	/**
	 * unique id
	 */
	private int _hitID = -1;

	/**
	 * type of the hit
	 */
	int _hitType = NO_HIT;

	/**
	 * edge which crossed an obstacle
	 */
	Edge _crossedEdge = new Edge(-1, -1, -1, -1, -1, -1, -1, -1, false);

	/**
	 * obstacle which was hit
	 */
	Edge _hitObstacle = new Edge(-1, -1, -1, -1, -1, -1, -1, -1, false);

	/**
	 * intersection coordinates of the hit
	 */
	double _x = -1;

	double _y = -1;

	/**
	 * Each Hit also builds two placeholder edges with all fields -1, so every Hit uses up two Edge
	 * ids.
	 */
	public Hit() {
		_instanceCounter++;
		_hitID = _instanceCounter;
	}

	public Hit(int hitType, Edge crossedEdge, Edge hitObstacle, double x,
			double y) {
		_instanceCounter++;
		_hitID = _instanceCounter;
		_hitType = hitType;
		_crossedEdge = crossedEdge;
		_hitObstacle = hitObstacle;
		_x = x;
		_y = y;
	}
}
