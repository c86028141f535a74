/*
 * Constants for the layout package: version numbers, resource paths and suffixes appended to
 * resource key prefixes, as LxLabelOptimizer does with "Title".
 */
package com.gardaria.jloox.layout;

public abstract interface LxLayoutConstants
{
  public static final int VERSION_ID = 2;
  public static final int REVISION_ID = 0;
  public static final int RELEASE_ID = 0;
  public static final int PATCH_ID = 3;
  public static final String ERROR_SUFFIX = "Error";
  public static final String BASE_PACKAGE = "com/gardaria/jloox/layout";
  public static final String IMAGE_BASE = "com/gardaria/jloox/layout/images/";
  public static final String LABEL_SUFFIX = "Label";
  public static final String TIP_SUFFIX = "Tooltip";
  public static final String TITLE_SUFFIX = "Title";
  public static final String UNDO_SUFFIX = "Undo";
  /**
   * VERSION joins the first three ids and FULL_VERSION adds PATCH_ID.
   */
  public static final String VERSION = "2.0.0";
  public static final String FULL_VERSION = "2.0.0.3";
}
