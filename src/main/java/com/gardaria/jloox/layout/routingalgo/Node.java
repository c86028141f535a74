/*
 * Holds one node's bounds, centre and handles, and places the handle of each routed link on one
 * side of the node. sortHandles walks the _handles map of near handle to far handle and picks a
 * side for both ends from LinkOptimizer and Settings. It then puts each side's handles in order
 * with _handleComparator through sortSector and shifts their _handlePosition along that side. The
 * comparator reads the Settings flags and the far handles' sectors and positions, and can set
 * _sameSiteTarget on far handles, so the order in which nodes are sorted changes the result.
 * _handles and each handle's _itsNodePosition and _handlePosition must be filled before
 * sortHandles runs.
 */
package com.gardaria.jloox.layout.routingalgo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * An instance with nodal routing information.
 */
public class Node {
	/**
	 * Shared by every Node: starting at -1 and raised once per constructor call, it gives the
	 * first node ID 0 and the next ID 1.
	 */
	static int _instanceCounter = -1;
	private double _linkSpacing = 0.0d;
	int    _nodeID         = 0;
	/**
	 * Read as four x,y corner pairs: widths come from [2]-[0] or [4]-[6], heights from [5]-[1],
	 * [5]-[3] or [7]-[1].
	 */
	double[] _nodeBounds   = new double[8];
	/**
	 * Centre of the bounds, set once in the constructor.
	 */
	double[] _position     = new double[2];
	/**
	 * Keys are the handles at this node, and each value is the handle at the other end of the same
	 * link; sortHandles and the comparator both look up far handles here.
	 */
	Hashtable _handles     = new Hashtable();
	int _handleSortCounter = 0;
	ArrayList _links       = new ArrayList();
	boolean _shouldBeRouted = true;
	/**
	 * Filled by sortHandles, which appends to these lists and never clears them, so a second call
	 * adds to what the first left behind.
	 */
	ArrayList _northSet    = new ArrayList();
	ArrayList _eastSet     = new ArrayList();
	ArrayList _southSet    = new ArrayList();
	ArrayList _westSet     = new ArrayList();
	/**
	 * Array copies of the four lists, put in order by sortSector and then walked to place the
	 * handles.
	 */
	Object[] _northSector  = null;
	Object[] _eastSector   = null;
	Object[] _southSector  = null;
	Object[] _westSector   = null;
	/**
	 * Raised only in the close-range cases, so they count handles put on the same side as their
	 * far handle.
	 */
	int _northSiteCount    = 0;
	int _eastSiteCount     = 0;
	int _southSiteCount    = 0;
	int _westSiteCount     = 0;

	public Node(double[] nodeBounds, double linkSpacing) {
		_instanceCounter++;
		// _nodeID starts at 0, so this adds the counter value to it.
		_nodeID += _instanceCounter;
		// Keeps the array passed in, not a copy, so later changes to it by the caller show up in
		// sortHandles.
		_nodeBounds = nodeBounds;
		double x = nodeBounds[0];
		double y = nodeBounds[1];
		double w = nodeBounds[2] - x;
		double h = nodeBounds[5] - y;
		// For corners x 10 to 110 and y 20 to 60 the centre is (60, 40).
		_position[0] = x+w/2.0d;
		_position[1] = y+h/2.0d;
		_linkSpacing = linkSpacing;
	}

	/**
	 * Sort the <i>Handles</i> in <i>this_</i> node.
	 */
	public void sortHandles() {
		// Hashtable gives no fixed key order, so the side lists are filled in an order the caller
		// cannot choose.
		Enumeration e = _handles.keys();
		double sourceX = 0.0d;
		double sourceY = 0.0d;

		// Find the orientation with respect to each target node.
		// Sectors: 1 = north, 2 = east, 3 = south, 4 = west.
		while(e.hasMoreElements()) {
			Handle sourceHandle = (Handle)e.nextElement();
			// The source-handle is not routed.
			if(!sourceHandle._shouldBeRouted) continue;
			Handle targetHandle  = (Handle)_handles.get(sourceHandle);
			sourceX = sourceHandle._itsNodePosition[0];
			sourceY = sourceHandle._itsNodePosition[1];
			double targetX = targetHandle._itsNodePosition[0];
			double targetY = targetHandle._itsNodePosition[1];
			// Distance between the two nodes' centres, used only for the close-range test below.
			double sourceTargetDist = LinkOptimizer.distanceP1P2(sourceX, sourceY, targetX, targetY);
			boolean closeRangeHandling = false;
			// First compute the so called "close-range-handling".
			if(Settings.CLOSE_RANGE > sourceTargetDist && Settings.CLOSE_RANGE_HANDLING && Settings.ORTHOGONAL_ROUTED) {
				closeRangeHandling = true;
			}
			// Now compute the actual orientation.
			int orientation = LinkOptimizer.findTargetSector(sourceHandle._itsNodePosition, targetHandle._itsNodePosition);
			// For cases 5 to 12, the two ends of a normal link get opposite sides (1 with 3, 2
			// with 4), and a close-range link gets the same side at both ends. Only the near
			// handle is added to this node's lists.
			switch(orientation) {
				// Both ends get a direction from findTargetDirection, but the near handle joins no
				// side list, so the sorting and spacing below never move it.
				case 0:
					sourceHandle._handleSector = 
						LinkOptimizer.findTargetDirection(sourceHandle._itsNodePosition, targetHandle._itsNodePosition);
					targetHandle ._handleSector = 
						LinkOptimizer.findTargetDirection(targetHandle._itsNodePosition, sourceHandle._itsNodePosition);
					break;
				// Example: not close range, so the source goes north and the target south. Close
				// range sends both to the west side.
				case 5:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 4;
						targetHandle ._handleSector = 4;
						_westSet.add(sourceHandle);
						_westSiteCount++;
					}
					else {
						sourceHandle._handleSector = 1;
						targetHandle ._handleSector = 3;
						_northSet.add(sourceHandle);
					}
					break;
				case 6:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 2;
						targetHandle ._handleSector = 2;
						_eastSet.add(sourceHandle);
						_eastSiteCount++;
					}
					else {
						sourceHandle._handleSector = 1;
						targetHandle ._handleSector = 3;
						_northSet.add(sourceHandle);
					}
					break;
				// Cases 7 and 8 leave east when not close range; close range sends case 7 north
				// and case 8 south.
				case 7:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 1;
						targetHandle ._handleSector = 1;
						_northSet.add(sourceHandle);
						_northSiteCount++;
					}
					else {
						sourceHandle._handleSector = 2;
						targetHandle ._handleSector = 4;
						_eastSet.add(sourceHandle);
					}
					break;
				case 8:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 3;
						targetHandle ._handleSector = 3;
						_southSet.add(sourceHandle);
						_southSiteCount++;
					}
					else {
						sourceHandle._handleSector = 2;
						targetHandle ._handleSector = 4;
						_eastSet.add(sourceHandle);
					}
					break;
				// Cases 9 and 10 leave south when not close range; close range sends case 9 west
				// and case 10 east.
				case 9:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 4;
						targetHandle ._handleSector = 4;
						_westSet.add(sourceHandle);
						_westSiteCount++;
					}
					else {
						sourceHandle._handleSector = 3;
						targetHandle ._handleSector = 1;
						_southSet.add(sourceHandle);
					}
					break;
				case 10:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 2;
						targetHandle ._handleSector = 2;
						_eastSet.add(sourceHandle);
						_eastSiteCount++;
					}
					else {
						sourceHandle._handleSector = 3;
						targetHandle ._handleSector = 1;
						_southSet.add(sourceHandle);
					}
					break;
				// Cases 11 and 12 leave west when not close range; close range sends case 11 north
				// and case 12 south.
				case 11:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 1;
						targetHandle ._handleSector = 1;
						_northSet.add(sourceHandle);
						_northSiteCount++;
					}
					else {
						sourceHandle._handleSector = 4;
						targetHandle ._handleSector = 2;
						_westSet.add(sourceHandle);
					}
					break;
				case 12:
					if(closeRangeHandling) {
						sourceHandle._handleSector = 3;
						targetHandle ._handleSector = 3;
						_southSet.add(sourceHandle);
						_southSiteCount++;
					}
					else {
						sourceHandle._handleSector = 4;
						targetHandle ._handleSector = 2;
						_westSet.add(sourceHandle);
					}
					break;
				// Any other value from findTargetSector only prints a warning, and the handle
				// stays out of every side list.
				default:
					System.out.println("WARNING: This statement should not have been reached!");
					break;
			}
		}		  

		// Now sort the Handles of each sector.
		_northSector = _northSet.toArray();
		// Each side is ordered on its own. The comparator only ever sees two handles from the same
		// side.
		sortSector(_northSector, _handleComparator);
		_eastSector  = _eastSet .toArray();
		sortSector(_eastSector,  _handleComparator);
		_southSector = _southSet.toArray();
		sortSector(_southSector, _handleComparator);
		_westSector  = _westSet .toArray();
		sortSector(_westSector,  _handleComparator);

		double handlePositionAddition = 0.0d;
		double handlePositionBaseline = 0.0d;
		int    handleCounter = 0;
		double handleOffset  = 0.0d;
		// Half the node's width; a width of 100 gives 50 here.
		double widthRelative  = (_nodeBounds[2]-_nodeBounds[0])*0.5d;
		double heightRelative = (_nodeBounds[7]-_nodeBounds[1])*0.5d;
		Object thisElement = null;
		// Adding 10% puts the handles just outside the bounds, so a width of 100 gives 55 and a
		// height of 40 gives 22.
		widthRelative  += widthRelative  * 0.1d;
		heightRelative += heightRelative * 0.1d;

		// North-Sector.
		int handleCount = _northSector.length;
		// Not enough room for all links at the regular spacing.
		if(handleCount+(handleCount-1)*_linkSpacing > _nodeBounds[2] - _nodeBounds[0]) {
			// Reduce the spacing.
			handlePositionAddition  = (_nodeBounds[2] - _nodeBounds[0]) / handleCount;
			// The test treats each handle as one unit wide plus a gap of _linkSpacing. Example:
			// width 100, 20 handles, spacing 10 gives 20+190=210 > 100. Then each step is 5 and
			// the first offset is 2.5.
			handlePositionBaseline = handlePositionAddition * 0.5d;
		}
		// Compute the spacing to evenly distribute the <i>Handles</i>.
		else {
			// Here every step is exactly _linkSpacing.
			handlePositionAddition = _linkSpacing;
			if(handleCount%2==0) {
				// Both parity branches give widthRelative-(n-1)*spacing/2. Example: n=3, spacing
				// 10, widthRelative 55 gives 45, and n=2 gives 50.
				handlePositionBaseline = widthRelative - _linkSpacing * 0.5d - (handleCount-2)*0.5d*_linkSpacing;
			}
			else {
				handlePositionBaseline = widthRelative - (handleCount-1)*0.5d*_linkSpacing;
			}
		}

		// Assign the computed spacing.
		for(int h=0; h<_northSector.length; h++) {
			thisElement = _northSector[h];
			Handle aHandle = (Handle)thisElement;
			// Moves the handle relative to its current position rather than setting it. With
			// widthRelative 55 and baseline 45, three handles end 10 left, level and 10 right of
			// their old x, all 22 above when heightRelative is 22. North runs left to right.
			aHandle._handlePosition[0] -= widthRelative;
			aHandle._handlePosition[1] -= heightRelative;
			aHandle._handlePosition[0] += handlePositionBaseline;
			handlePositionBaseline += handlePositionAddition;
		}

		// East-Sector.
		handleCount = _eastSector.length;
		// Not enough room for all links at the regular spacing.
		if(handleCount+(handleCount-1)*_linkSpacing > _nodeBounds[5] - _nodeBounds[3]) {
			// Reduce the spacing.
			handlePositionAddition  = (_nodeBounds[5] - _nodeBounds[3]) / handleCount;
			// Same sizing rule, using the side length [5]-[3] of the bounds.
			handlePositionBaseline = handlePositionAddition * 0.5d;
		}
		// Compute the spacing to evenly distribute the <i>Handles</i>.
		else {
			handlePositionAddition = _linkSpacing;
			if(handleCount%2==0) {
				// Same centring as north, measured along the height.
				handlePositionBaseline = heightRelative - _linkSpacing * 0.5d - (handleCount-2)*0.5d*_linkSpacing;
			}
			else {
				handlePositionBaseline = heightRelative - (handleCount-1)*0.5d*_linkSpacing;
			}
		}

		// Assign the computed spacing.
		for(int h=0; h<_eastSector.length; h++) {
			thisElement = _eastSector[h];
			Handle aHandle = (Handle)thisElement;
			// East runs from smaller y to larger y, starting heightRelative above the old y plus
			// the baseline.
			aHandle._handlePosition[0] += widthRelative;
			aHandle._handlePosition[1] -= heightRelative;
			aHandle._handlePosition[1] += handlePositionBaseline;
			handlePositionBaseline += handlePositionAddition;
		}

		// South-Sector.
		handleCount = _southSector.length;
		// Not enough room for all links at the regular spacing.
		if(handleCount+(handleCount-1)*_linkSpacing > _nodeBounds[4] - _nodeBounds[6]) {
			// Reduce the spacing.
			handlePositionAddition  = (_nodeBounds[4] - _nodeBounds[6]) / handleCount;
			// Same sizing rule, using the side length [4]-[6].
			handlePositionBaseline = handlePositionAddition * 0.5d;
		}
		// Compute the spacing to evenly distribute the <i>Handles</i>.
		else {
			handlePositionAddition = _linkSpacing;
			if(handleCount%2==0) {
				handlePositionBaseline = widthRelative - _linkSpacing * 0.5d - (handleCount-2)*0.5d*_linkSpacing;
			}
			else {
				handlePositionBaseline = widthRelative - (handleCount-1)*0.5d*_linkSpacing;
			}
		}

		// Assign the computed spacing.
		for(int h=0; h<_southSector.length; h++) {
			thisElement = _southSector[h];
			Handle aHandle = (Handle)thisElement;
			// South runs from larger x to smaller x, because the baseline is subtracted.
			aHandle._handlePosition[0] += widthRelative;
			aHandle._handlePosition[1] += heightRelative;
			aHandle._handlePosition[0] -= handlePositionBaseline;
			handlePositionBaseline += handlePositionAddition;
		}

		// West-Sector.
		handleCount = _westSector.length;
		// Not enough room for all links at the regular spacing.
		if(handleCount+(handleCount-1)*_linkSpacing > _nodeBounds[7] - _nodeBounds[1]) {
			// Reduce the spacing.
			handlePositionAddition  = (_nodeBounds[7] - _nodeBounds[1]) / handleCount;
			// Same sizing rule, using [7]-[1], the height also used for heightRelative.
			handlePositionBaseline = handlePositionAddition * 0.5d;
		}
		// Compute the spacing to evenly distribute the <i>Handles</i>.
		else {
			handlePositionAddition = _linkSpacing;
			if(handleCount%2==0) {
				handlePositionBaseline = heightRelative - _linkSpacing * 0.5d - (handleCount-2)*0.5d*_linkSpacing;
			}
			else {
				handlePositionBaseline = heightRelative - (handleCount-1)*0.5d*_linkSpacing;
			}
		}

		// Assign the computed spacing.
		for(int h=0; h<_westSector.length; h++) {
			thisElement = _westSector[h];
			Handle aHandle = (Handle)thisElement;
			// West runs from larger y to smaller y. Together the four sides keep one turning
			// direction around the node.
			aHandle._handlePosition[0] -= widthRelative;
			aHandle._handlePosition[1] += heightRelative;
			aHandle._handlePosition[1] -= handlePositionBaseline;
			handlePositionBaseline += handlePositionAddition;
		}
	}

	/**
	 * Sorts a sector with a plain insertion sort, which needs no consistency from the comparator.
	 */
	private static void sortSector(Object[] sector, Comparator comparator) {
		// Each element moves left only past neighbours that compare greater, so no element is lost
		// or duplicated whatever the comparator returns. There are at most n(n-1)/2 comparisons.
		for(int i=1; i<sector.length; i++) {
			Object current = sector[i];
			int j = i-1;
			// The earlier element is always the first argument, so a result of 1 means the current
			// element goes before it. Because the comparator also returns 1 in its fall-through
			// case, the current element moves ahead unless a rule returns -1.
			while(j >= 0 && comparator.compare(sector[j], current) > 0) {
				sector[j+1] = sector[j];
				j--;
			}
			sector[j+1] = current;
		}
	}

	/**
	 * Orders handles that share one side of this node so that their links leave without crossing;
	 * `sortHandles` uses it on each sector. It is stateful: a call can set `_sameSiteTarget` on
	 * both targets, so the result of later calls depends on earlier ones. It can also return 1 for
	 * both (a,b) and (b,a), so the order the sort produces may change with the input order.
	 */
	private Comparator _handleComparator = new Comparator() {
		/**
		 * Compare two {@link Handle}s.
		 * Sectors: 1 = north, 2 = east, 3 = south, 4 = west.
		 * @param firstObj First <i>Handle</i>.
		 * @param secondObj Second <i>Handle</i>.
		 * @return int Meaning: 1 -> firstObj behind secondObj; -1 -> firstObj before secondObj.
		 */
		public int compare(Object firstObj, Object secondObj) {
			// Result 1 puts handleA after handleB. The method can return 1 both ways round, and
			// any case no rule covers falls through to the final return 1.
			Handle handleA = (Handle)firstObj;
			Handle handleB = (Handle)secondObj;
			// A missing key in _handles gives null here and fails on the next field access.
			Handle targetA = (Handle)_handles.get(firstObj);
			Handle targetB = (Handle)_handles.get(secondObj);
			// Both handles sit on this node, so A's node position stands for both. B's node
			// position is never read.
			double parentAX = handleA._itsNodePosition[0];
			double parentAY = handleA._itsNodePosition[1];
			double targetAX = targetA._itsNodePosition[0];
			double targetAY = targetA._itsNodePosition[1];
			double targetBX = targetB._itsNodePosition[0];
			double targetBY = targetB._itsNodePosition[1];
			double k1 = 0.0d;
			double d1 = 0.0d;

			// In case of equal parental IDs we need to compare the opposite handles.
			if(targetA._parentNodeID == targetB._parentNodeID) {
				//
				// NORTH vs. other sectors.
				//
				if(handleA._handleSector == 1 && targetA._handleSector == 2) {
					// Both links go to the same far node. The pair of handleA's side and its far
					// handle's side chooses whether a smaller _sortIndex goes first. When that
					// test fails, the result is the fall-through 1.
					if(handleA._sortIndex < handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 1 && targetA._handleSector == 3) {
					if(handleA._sortIndex < handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 1 && targetA._handleSector == 4) {
					if(handleA._sortIndex < handleB._sortIndex) return -1;
				}
				//
				// EAST vs. other sectors.
				//
				else if(handleA._handleSector == 2 && targetA._handleSector == 1) {
					if(handleA._sortIndex > handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 2 && targetA._handleSector == 3) {
					if(handleA._sortIndex < handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 2 && targetA._handleSector == 4) {
					if(handleA._sortIndex < handleB._sortIndex) return -1;
				}
				//
				// SOUTH vs. other sectors.
				//
				else if(handleA._handleSector == 3 && targetA._handleSector == 1) {
					if(handleA._sortIndex > handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 3 && targetA._handleSector == 2) {
					if(handleA._sortIndex > handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 3 && targetA._handleSector == 4) {
					if(handleA._sortIndex < handleB._sortIndex) return -1;
				}
				//
				// WEST vs. other sectors.
				//
				else if(handleA._handleSector == 4 && targetA._handleSector == 1) {
					if(handleA._sortIndex > handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 4 && targetA._handleSector == 2) {
					if(handleA._sortIndex > handleB._sortIndex) return -1;
				}
				else if(handleA._handleSector == 4 && targetA._handleSector == 3) {
					if(handleA._sortIndex > handleB._sortIndex) return -1;
				}
				//
				// Same sector on both sides.
				//
				else if(handleA._handleSector == 1 && targetA._handleSector == 1) {
					// Same side at both ends. The first time through, the order follows _sortIndex
					// ascending, and both far handles are flagged. A flagged handle, when it is
					// handleA, takes the else branch and orders by its far handles' _sortIndex,
					// larger first.
					if(handleA._sameSiteTarget == false) {
						targetA._sameSiteTarget = true;
						targetB._sameSiteTarget = true;
						if(handleA._sortIndex > handleB._sortIndex) return 1;
						else return -1;
					}
					else {
						// Only handleA's flag is tested, so a mixed pair takes the branch given by
						// whichever handle is passed first.
						if(targetA._sortIndex < targetB._sortIndex) return 1;
						else return -1;
					}
				}
				else if(handleA._handleSector == 2 && targetA._handleSector == 2) {
					if(handleA._sameSiteTarget == false) {
						targetA._sameSiteTarget = true;
						targetB._sameSiteTarget = true;
						if(handleA._sortIndex > handleB._sortIndex) return 1;
						else return -1;
					}
					else {
						if(targetA._sortIndex < targetB._sortIndex) return 1;
						else return -1;
					}
				}
				else if(handleA._handleSector == 3 && targetA._handleSector == 3) {
					if(handleA._sameSiteTarget == false) {
						targetA._sameSiteTarget = true;
						targetB._sameSiteTarget = true;
						if(handleA._sortIndex > handleB._sortIndex) return 1;
						else return -1;
					}
					else {
						if(targetA._sortIndex < targetB._sortIndex) return 1;
						else return -1;
					}
				}
				else if(handleA._handleSector == 4 && targetA._handleSector == 4) {
					if(handleA._sameSiteTarget == false) {
						targetA._sameSiteTarget = true;
						targetB._sameSiteTarget = true;
						if(handleA._sortIndex > handleB._sortIndex) return 1;
						else return -1;
					}
					else {
						if(targetA._sortIndex < targetB._sortIndex) return 1;
						else return -1;
					}
				}
			}
			else {
				//
				// NORTH
				//
				if(handleA._handleSector == 1 && handleB._handleSector == 1 && !Settings.LINEAR) {
					// Both targets with smaller x than the node.
					if(parentAX>targetAX && parentAX>targetBX) {
						// Both targets are left of the node and B's target lies further left.
						// Example: node (100,100), A's target (60,40), B's target (20,40) with B's
						// far side 3: the midpoint is 40+(100-40)/2=70, and 40<=70 returns 1, so A
						// goes after B.
						if(targetBX<targetAX) {
							if(targetAY <= targetBY + (parentAY-targetBY)/2.0d && targetB._handleSector == 3 ) return 1;
							if(targetAY > targetBY + (parentAY-targetBY)/2.0d && targetB._handleSector == 3 ) return -1;
							if(targetAY < targetBY && targetB._handleSector == 2 ) return 1;
							if(targetAY >= targetBY && targetB._handleSector == 2 ) return -1;
						}
						else if(targetAX<targetBX) {
							if(targetBY <= targetAY + (parentAY-targetAY)/2.0d && targetA._handleSector == 3 ) return -1;
							if(targetBY > targetAY + (parentAY-targetAY)/2.0d && targetA._handleSector == 3 ) return 1;
							if(targetBY <= targetAY && targetA._handleSector == 2 ) return -1;
							if(targetBY > targetAY && targetA._handleSector == 2 ) return 1;
						}
						else if(targetAX==targetBX) {
							// Same x: the target with the smaller or equal y goes later.
							if(targetAY <= targetBY) return 1;
							if(targetAY > targetBY) return -1;
						}
					}
					// Both targets with larger x than the node.
					else if(parentAX<targetAX && parentAX<targetBX) {
						if(targetBX>targetAX) {
							if(targetAY < targetBY + (parentAY-targetBY)/2.0d && targetB._handleSector == 3 ) return -1;
							if(targetAY >= targetBY + (parentAY-targetBY)/2.0d && targetB._handleSector == 3 ) return 1;
							if(targetAY < targetBY && targetB._handleSector == 4 ) return -1;
							if(targetAY >= targetBY && targetB._handleSector == 4 ) return 1;
						}
						else if(targetBX<targetAX) {
							if(targetBY < targetAY + (parentAY-targetAY)/2.0d && targetA._handleSector == 3 ) return 1;
							if(targetBY >= targetAY + (parentAY-targetAY)/2.0d && targetA._handleSector == 3 ) return -1;
							if(targetBY <= targetAY && targetA._handleSector == 4 ) return 1;
							if(targetBY > targetAY && targetA._handleSector == 4 ) return -1;
						}
						else if(targetBX==targetAX) {
							if(targetAY <= targetBY) return -1;
							if(targetAY > targetBY) return 1;
						}
					}
					else {
						// Targets on both sides of the node, or level with it, are ordered by
						// target x, smaller first. For equal x, A goes later when its y is smaller
						// or equal.
						if(targetAX==targetBX && targetAY <= targetBY) return 1;
						if(targetAX==targetBX && targetAY > targetBY) return -1;
						if(targetAX < targetBX) return -1;
						return 1;
					}
				}
				//
				// EAST
				//
				else if(handleA._handleSector == 2 && handleB._handleSector == 2 && !Settings.LINEAR) {
					// Both targets with smaller y than the node.
					if(parentAY>targetAY && parentAY>targetBY) {
						// Mirror of the north rules on the vertical axis: the midpoint is now
						// halfway between B's target x and the node's x.
						if(targetBY<targetAY) {
							if(targetAX <= targetBX - (targetBX-parentAX)/2.0d && targetB._handleSector == 4 ) return -1;
							if(targetAX > targetBX - (targetBX-parentAX)/2.0d && targetB._handleSector == 4 ) return 1;
							if(targetAX <= targetBX && targetB._handleSector == 3 ) return -1;
							if(targetAX > targetBX && targetB._handleSector == 3 ) return 1;
						}
						else if(targetAY<targetBY) {
							if(targetBX <= targetAX - (targetAX-parentAX)/2.0d && targetA._handleSector == 4 ) return 1;
							if(targetBX > targetAX - (targetAX-parentAX)/2.0d && targetA._handleSector == 4 ) return -1;
							if(targetBX <= targetAX && targetA._handleSector == 3 ) return 1;
							if(targetBX > targetAX && targetA._handleSector == 3 ) return -1;
						}
						else if(targetAY==targetBY) {
							if(targetAX <= targetBX) return -1;
							if(targetAX > targetBX) return 1;
						}
					}
					// Both targets with larger y than the node.
					else if(parentAY<targetAY && parentAY<targetBY) {
						if(targetBY>targetAY) {
							if(targetAX <= targetBX - (targetBX-parentAX)/2.0d && targetB._handleSector == 4 ) return 1;
							if(targetAX > targetBX - (targetBX-parentAX)/2.0d && targetB._handleSector == 4 ) return -1;
							if(targetAX <= targetBX && targetB._handleSector == 1 ) return 1;
							if(targetAX > targetBX && targetB._handleSector == 1 ) return -1;
						}
						else if(targetBY<targetAY) {
							if(targetBX <= targetAX - (targetAX-parentAX)/2.0d && targetA._handleSector == 4 ) return -1;
							if(targetBX > targetAX - (targetAX-parentAX)/2.0d && targetA._handleSector == 4 ) return 1;
							if(targetBX <= targetAX && targetA._handleSector == 1 ) return -1;
							if(targetBX > targetAX && targetA._handleSector == 1 ) return 1;
						}
						else if(targetAY==targetBY) {
							if(targetAX <= targetBX) return 1;
							if(targetAX > targetBX) return -1;
						}
					}
					else {
						// Mixed or level targets are ordered by target y, smaller first, matching
						// east's run from smaller y to larger y.
						if(targetAY==targetBY && targetAX <= targetBX) return -1;
						if(targetAY==targetBY && targetAX > targetBX) return 1;
						if(targetAY < targetBY) return -1;
						return 1;
					}
				}
				//
				// NORTH
				//
				else if(handleA._handleSector == 1 && handleB._handleSector == 1 && Settings.LINEAR) {
					// Line through the node centre and B's target, y = m*x + d. If B's target is
					// directly above or below, these divide by zero. Double division gives no
					// exception, and the values are unused, since that case skips both tests
					// below.
					double m = (targetBY-parentAY)/(targetBX-parentAX);
					double d = (parentAY*targetBX-targetBY*parentAX)/(targetBX-parentAX);
					if(parentAX>targetAX && parentAX>targetBX) {
						// Both targets left: A goes first when its target lies on or past the line
						// in the larger-y direction.
						if(targetAY >= m*targetAX +d) return -1;
						return 1;
					}
					else if(parentAX<targetAX && parentAX<targetBX) {
						if(targetAY >= m*targetAX +d) return 1;
						return -1;
					}
					else if(targetAX<targetBX) return -1;
					return 1;
				}
				//
				// EAST
				//
				else if(handleA._handleSector == 2 && handleB._handleSector == 2 && Settings.LINEAR) {
					// Same idea with the roles of x and y swapped: x = m*y + d through the node
					// and B's target.
					double m = (targetBX-parentAX)/(targetBY-parentAY);
					double d = (parentAX*targetBY-targetBX*parentAY)/(targetBY-parentAY);
					if(parentAY>targetAY && parentAY>targetBY) {
						if(targetAX >= m*targetAY +d) return 1;
						return -1;
					}
					else if(parentAY<targetAY && parentAY<targetBY) {
						if(targetAX >= m*targetAY +d) return -1;
						return 1;
					}
					else if(targetAY<targetBY) return -1;
					return 1;
				}
				//
				// SOUTH
				//
				else if(handleA._handleSector == 3 && handleB._handleSector == 3 && !Settings.LINEAR) {
					// Both targets with smaller x than the node.
					if(parentAX>targetAX && parentAX>targetBX) {
						// Mirror of the north rules for the south side. The midpoint lies between
						// B's target y and the node's y, and the far side checked is 1 instead of
						// 3.
						if(targetBX<targetAX) {
							if(targetAY <= targetBY - (targetBY-parentAY)/2.0d && targetB._handleSector == 1 ) return 1;
							if(targetAY > targetBY - (targetBY-parentAY)/2.0d && targetB._handleSector == 1 ) return -1;
							if(targetAY <= targetBY && targetB._handleSector == 4 ) return 1;
							if(targetAY > targetBY && targetB._handleSector == 4 ) return -1;
						}
						else if(targetAX<targetBX) {
							if(targetBY <= targetAY - (targetAY-parentAY)/2.0d && targetA._handleSector == 1 ) return -1;
							if(targetBY > targetAY - (targetAY-parentAY)/2.0d && targetA._handleSector == 1 ) return 1;
							if(targetBY <= targetAY && targetA._handleSector == 4 ) return -1;
							if(targetBY > targetAY && targetA._handleSector == 4 ) return 1;
						}
						else if(targetAX==targetBX) {
							if(targetAY <= targetBY) return 1;
							if(targetAY > targetBY) return -1;
						}
					}
					// Both targets with larger x than the node.
					else if(parentAX<targetAX && parentAX<targetBX) {
						if(targetBX>targetAX) {
							if(targetAY <= targetBY - (targetBY-parentAY)/2.0d && targetB._handleSector == 1 ) return -1;
							if(targetAY > targetBY - (targetBY-parentAY)/2.0d && targetB._handleSector == 1 ) return 1;
							if(targetAY <= targetBY && targetB._handleSector == 4 ) return -1;
							if(targetAY > targetBY && targetB._handleSector == 4 ) return 1;
						}
						else if(targetBX<targetAX) {
							if(targetBY <= targetAY - (targetAY-parentAY)/2.0d && targetA._handleSector == 1 ) return 1;
							if(targetBY > targetAY - (targetAY-parentAY)/2.0d && targetA._handleSector == 1 ) return -1;
							if(targetBY <= targetAY && targetA._handleSector == 4 ) return 1;
							if(targetBY > targetAY && targetA._handleSector == 4 ) return -1;
						}
						else if(targetAX==targetBX) {
							if(targetAY <= targetBY) return -1;
							if(targetAY > targetBY) return 1;
						}
					}
					else {
						// Mixed targets go by larger x first, matching south's run from larger x
						// to smaller x.
						if(targetAX==targetBX && targetAY <= targetBY) return -1;
						if(targetAX==targetBX && targetAY > targetBY) return 1;
						if(targetAX < targetBX) return 1;
						return -1;
					}
				}
				//
				// WEST
				//
				else if(handleA._handleSector == 4 && handleB._handleSector == 4 && !Settings.LINEAR) {
					// Both targets with smaller y than the node.
					if(parentAY>targetAY && parentAY>targetBY) {
						// West counterpart of the north rules, with the axes swapped: the midpoint
						// is between B's target x and the node's x, and the far side checked is 2.
						if(targetBY<targetAY) {
							if(targetAX < targetBX + (parentAX-targetBX)/2.0d && targetB._handleSector == 2 ) return -1;
							if(targetAX >= targetBX + (parentAX-targetBX)/2.0d && targetB._handleSector == 2 ) return 1;
							if(targetAX < targetBX && targetB._handleSector == 3 ) return -1;
							if(targetAX >= targetBX && targetB._handleSector == 3 ) return 1;
						}
						else if(targetAY<targetBY) {
							if(targetBX <= targetAX + (parentAX-targetAX)/2.0d && targetA._handleSector == 2 ) return 1;
							if(targetBX > targetAX + (parentAX-targetAX)/2.0d && targetA._handleSector == 2 ) return -1;
							if(targetBX < targetAX && targetA._handleSector == 3 ) return 1;
							if(targetBX >= targetAX && targetA._handleSector == 3 ) return -1;
						}
						else if(targetAY==targetBY) {
							if(targetAX <= targetBX) return -1;
							if(targetAX > targetBX) return 1;
						}
					}
					// Both targets with larger y than the node.
					else if(parentAY<targetAY && parentAY<targetBY) {
						if(targetBY>targetAY) {
							if(targetAX < targetBX + (parentAX-targetBX)/2.0d && targetB._handleSector == 2 ) return 1;
							if(targetAX >= targetBX + (parentAX-targetBX)/2.0d && targetB._handleSector == 2 ) return -1;
							if(targetAX < targetBX && targetB._handleSector == 1 ) return 1;
							if(targetAX >= targetBX && targetB._handleSector == 1 ) return -1;
						}
						else if(targetBY<targetAY) {
							if(targetBX < targetAX + (parentAX-targetAX)/2.0d && targetA._handleSector == 2 ) return -1;
							if(targetBX >= targetAX + (parentAX-targetAX)/2.0d && targetA._handleSector == 2 ) return 1;
							if(targetBX < targetAX && targetA._handleSector == 1 ) return -1;
							if(targetBX >= targetAX && targetA._handleSector == 1 ) return 1;
						}
						else if(targetAY==targetBY) {
							if(targetAX <= targetBX) return 1;
							if(targetAX > targetBX) return -1;
						}
					}
					else {
						// Mixed targets go by larger y first, matching west's run from larger y to
						// smaller y. For equal y, the smaller x goes later.
						if(targetAY==targetBY && targetAX <= targetBX) return 1;
						if(targetAY==targetBY && targetAX > targetBX) return -1;
						if(targetAY <= targetBY) return 1;
						return -1;
					}
				}
				//
				// SOUTH
				//
				else if(handleA._handleSector == 3 && handleB._handleSector == 3 && Settings.LINEAR) {
					// Same line as the linear north case. Only the strictness of the test and the
					// direction of the results differ.
					double m = (targetBY-parentAY)/(targetBX-parentAX);
					double d = (parentAY*targetBX-targetBY*parentAX)/(targetBX-parentAX);
					if(parentAX>targetAX && parentAX>targetBX) {
						if(targetAY > m*targetAX +d) return -1;
						return 1;
					}
					else if(parentAX<targetAX && parentAX<targetBX) {
						if(targetAY > m*targetAX +d) return 1;
						return -1;
					}
					else if(targetAX<targetBX) return 1;
					return -1;
				}
				//
				// WEST
				//
				else if(handleA._handleSector == 4 && handleB._handleSector == 4 && Settings.LINEAR) {
					// Same line as the linear east case. Results for targets on both sides put the
					// smaller y later.
					double m = (targetBX-parentAX)/(targetBY-parentAY);
					double d = (parentAX*targetBY-targetBX*parentAY)/(targetBY-parentAY);
					if(parentAY>targetAY && parentAY>targetBY) {
						if(targetAX >= m*targetAY +d) return 1;
						return -1;
					}
					else if(parentAY<targetAY && parentAY<targetBY) {
						if(targetAX >= m*targetAY +d) return -1;
						return 1;
					}
					else if(targetAY<targetBY) return 1;
					return -1;
				}
			}
			// Fall-through for pairs no rule covered, such as handles on different sides or a
			// same-parent pair whose _sortIndex test failed: A goes after B.
			return 1;
		}
		// Reports no object as equal to this comparator, not even itself.
		public boolean equals(Object obj) {
			return false;
		}
	};
} // end of class Node.
