package com.gardaria.jloox.layout.routingalgo;

/**
 * class <code>Edge</code> describes an edge of a hierarchic structure
 */

public class Edge {

	// --------------------- Edge types------------------------

	/**
	 * Nodes edge upper left to upper right
	 */
	public final static int NODE_EDGE_ULUR = 0;

	/**
	 * Nodes edge upper right to lower right
	 */
	public final static int NODE_EDGE_URLR = 1;

	/**
	 * Nodes edge lower right to lower left
	 */
	public final static int NODE_EDGE_LRLL = 2;

	/**
	 * Nodes edge lower left to upper left
	 */
	public final static int NODE_EDGE_LLUL = 3;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_1_EDGE = 4;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_2_EDGE = 5;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_3_EDGE = 6;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_4_EDGE = 7;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_5_EDGE = 8;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_6_EDGE = 9;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_7_EDGE = 10;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_8_EDGE = 11;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_9_EDGE = 12;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_10_EDGE = 13;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_11_EDGE = 14;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_12_EDGE = 15;

	/**
	 * orthogonal obstacle
	 */
	public final static int ORTHO_13_EDGE = 16;

	/**
	 * edge from start node to first reroute node
	 */
	public final static int START_TO_R1 = 17;

	/**
	 * edge from first reroute node to second reroute node
	 */
	public final static int R1_TO_R2 = 18;

	/**
	 * shortcut edge
	 */
	public final static int SHORTCUT_EDGE = 19;

	/**
	 * the current instance counter, incremented per created edge.
	 */
	private static int _instanceCounter = -1;

	/**
	 * unique id
	 */
	private int _edgeID = -1;

	/**
	 * id of the node from which the edge starts
	 */
	int _startNodeID = -1;

	/**
	 * id of the node to which the edge leads
	 */
	int _targetNodeID = -1;

	/**
	 * id of the link this edge is a part of
	 */
	int _linkID = -1;

	/**
	 * number of times this edge has been hit
	 */
	int _hitCount = 0;

	/**
	 * positions of start and target
	 */
	double[] _startAndEnd = null;

	/**
	 * type of this edge
	 */
	int _edgeType = -1;

	/**
	 * true if this edge cuts through a node
	 */
	boolean _cutsThrough = false;

	/**
	 * true if this edge is orthogonal
	 */
	boolean _isOrthogonal = false;

	/**
	 * Creates a copy of the given edge with a new id.
	 */
	public Edge(Edge startEdge) {
		// The counter starts at -1, so the first edge gets id 0; the shared static is not
		// synchronized, so creating edges on several threads may repeat ids.
		_instanceCounter++;
		_edgeID = _instanceCounter;
		// The four coordinates are copied so that straightening this edge never moves the source
		// edge's points.
		_startAndEnd = new double[] { startEdge._startAndEnd[0],
				startEdge._startAndEnd[1], startEdge._startAndEnd[2],
				startEdge._startAndEnd[3] };
		_edgeType = startEdge._edgeType;
		_startNodeID = startEdge._startNodeID;
		_targetNodeID = startEdge._targetNodeID;
		_linkID = startEdge._linkID;
		_isOrthogonal = startEdge._isOrthogonal;
		// A copied orthogonal edge is straightened again; it is already straight unless its array
		// was changed after creation.
		if (_isOrthogonal) {
			makeOrthogonal();
		}

	}

	/**
	 * Creates an edge from its start and end coordinates.
	 */
	public Edge(double cx1, double cy1, double cx2, double cy2, int eType,
			int nodeOID, int nodeTID, int iLinkID, boolean isOrthogonal) {
		_instanceCounter++;
		_edgeID = _instanceCounter;
		// Order is x1, y1, x2, y2, which makeOrthogonal relies on.
		_startAndEnd = new double[] { cx1, cy1, cx2, cy2 };
		_edgeType = eType;
		_startNodeID = nodeOID;
		_targetNodeID = nodeTID;
		_linkID = iLinkID;
		if (isOrthogonal) {
			makeOrthogonal();
		}
	}

	/**
	 * Creates an edge from an array holding start and end coordinates.
	 */
	public Edge(double[] lines, int eType, int nodeOID, int nodeTID,
			boolean isOrthogonal) {
		_instanceCounter++;
		_edgeID = _instanceCounter;
		// The caller's array is kept, not copied, so makeOrthogonal below writes into it and later
		// changes by the caller show through.
		_startAndEnd = lines;
		_edgeType = eType;
		_startNodeID = nodeOID;
		_targetNodeID = nodeTID;
		if (isOrthogonal) {
			makeOrthogonal();
		}
	}

	/**
	 * makes this edge orthogonal by aligning the end point along the
	 * shorter axis
	 */
	private void makeOrthogonal() {
		double dx = 1;
		double dy = 1;
		// Already horizontal or vertical: nothing to do, and the start point is never moved in any
		// case.
		if (_startAndEnd[0] == _startAndEnd[2]
				|| _startAndEnd[1] == _startAndEnd[3]) {
			return;
		}
		dx = _startAndEnd[0] - _startAndEnd[2];
		if (dx < 0) {
			dx = -dx;
		}
		dy = _startAndEnd[1] - _startAndEnd[3];
		if (dy < 0) {
			dy = -dy;
		}
		// The end snaps along the smaller offset, so the longer axis survives. Example:
		// (0,0)-(3,10) gives dx 3, dy 10 and becomes (0,0)-(0,10). On a tie the edge becomes
		// vertical.
		if (dx <= dy) {
			_startAndEnd[2] = _startAndEnd[0];
		} else {
			_startAndEnd[3] = _startAndEnd[1];
		}
	}

	/**
	 * increases the hit counter
	 * 
	 * @return int hitCounter
	 */
	int addHit() {
		// Returns the count after this hit, so the first call returns 1.
		_hitCount++;
		return _hitCount;
	}
}
