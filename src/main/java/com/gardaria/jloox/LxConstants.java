package com.gardaria.jloox;

/**
 * Interface defining Loox constants.
 */
public interface LxConstants {

	/** The major version number of this release of Loox. */
	public static final int VERSION_ID = 2;

	/** The revision number of this release of Loox. */
	public static final int REVISION_ID = 0;

	/** The release number of this release of Loox. */
	public static final int RELEASE_ID = 2;

	/** The patch number of this release of Loox. */
	public static final int PATCH_ID = 0;

	/** The default suffix for error messages in the Loox package. */
	public static final String ERROR_SUFFIX = "Error";

	/** The base package of the Loox distribution. */
	public static final String BASE_PACKAGE = "com/gardaria/jloox";

	/** The base location of the images that are used in the Loox classes. */
	public static final String IMAGE_BASE = BASE_PACKAGE + "/images/";

	/** The default suffix for labels in the Loox package. */
	public static final String LABEL_SUFFIX = "Label";

	/** The default suffix for tool-tips in the Loox package. */
	public static final String TIP_SUFFIX = "Tooltip";

	/** The default suffix for titles in the Loox package. */
	public static final String TITLE_SUFFIX = "Title";

	/** The default "undo" suffix used in the Loox package. */
	public static final String UNDO_SUFFIX = "Undo";

	/**
	 * A string indicating the Loox version.
	 */
	public static final String VERSION = "" + VERSION_ID + "." + REVISION_ID + "." + RELEASE_ID;

	/**
	 * A string indicating the Loox version, revision and release
	 * numbers as well as the patch number.
	 */
	public static final String FULL_VERSION = VERSION + "." + PATCH_ID;

	/** The maximum number of layers in a view. */
	public static final int NUM_LAYERS = 256;
}
