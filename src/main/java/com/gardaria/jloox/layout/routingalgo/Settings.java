package com.gardaria.jloox.layout.routingalgo;

/**
 * class <code>Settings</code> handles all optional values
 */

public class Settings {
    
	/**
	 * Mutable statics shared by every routing run; changing one affects all later runs.
	 */
	public static boolean LINEAR = false; // render mode
	public static boolean ORTHOGONAL = false; // render mode
	public static boolean ORTHOGONAL_ROUTED = true; // render mode
	public static int LINK_SPACING = 4; // distance between 2 (bundled) links
	/**
	 * Copied once at class load, so changing LINK_SPACING afterwards does not update this value.
	 */
	public static int DISTANCE_TO_NODE = Settings.LINK_SPACING;
	public static int CLOSE_RANGE = 10;
	public static boolean CLOSE_RANGE_HANDLING = true;
	/**
	 * -1 is the start value for the bundle-size limit.
	 */
	public static int MAX_BUNDLE_SIZE = -1; // maximum number of links possible in one bundle
	public static int MAX_ROUTING_RECURSION = 50;
	public static int MAX_PATH_RATIO = 5; // maximum allowed ratio between euclidian and actual path length
	public static int MAX_EDGE_NUMBER = 15; // maximum number of edges per link
	public static boolean CENTERED_ORTHOGONAL_ONLY = false;
	public static boolean RIGHT_ROUTING_ONLY = false;
	public static boolean JUDGE_BY_TARGET_LOCATION = true;
	public static boolean JUDGE_BY_OBSTACLE_LENGTH = true;
	public static boolean JUDGE_BY_DISTANCE_TO_TARGET = true;
	public static boolean GLOBAL_TARGET_DETECTION = false;
	public static boolean IGNORE_ALL_OBSTACLES = false;
	public static boolean IGNORE_LINK_OBSTACLES = false;
	public static boolean IGNORE_NODE_OBSTACLES = false;
	public static boolean IGNORE_BUNDLE_HIT = false;
	public static boolean IGNORE_SELF_HIT = false;
    public static boolean SIMPLIFY = true;
}
