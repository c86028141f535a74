package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxConstants;

/**
 * Useful constants and shared globals.
 */
interface Constants extends LxConstants {
   
  /**
   * The overal version of the JLooxMaker.
   */
  final int VERSION_ID = 2;
  /**
   * Together with VERSION_ID these make up VERSION, here "2.0.1".
   */
  final int REVISION_ID = 0;
  final int RELEASE_ID = 1;
    
  /**
   * Standard message suffix.
   */
  final String MESSAGE_SUFFIX = "Message";
    
  /**
   * Standard image suffix.
   */
  final String IMAGE_SUFFIX = "Image";

  /**
   * Standard popup suffix.
   */
  final String POPUP_SUFFIX = "Popup";

  /**
   * Standard action suffix.
   */
  final String ACTION_SUFFIX = "Action";

    /**
     * Standard mnemonic and accelerator suffixes.
     */
  final String MNEMONIC_SUFFIX = "Mnemonic";
  final String ACCEL_SUFFIX = "Accelerator";

  /**
   * Base package name.
   */
  final String BASE_PACKAGE = "com/gardaria/jloox/editor";
    
  /**
   * Base image path.
   */
  final String IMAGE_PATH = BASE_PACKAGE + "/images/";

    /*
      =====================
      strings shared
      =====================
    */
  final String CLOSE_STR = "closeLabel";
  final String APPLY_STR = "applyLabel";
  final String REAPPLY_STR = "reapplyLabel";
  final String UPDATE_STR = "updateLabel";
  final String RESET_STR = "resetLabel";
  final String TITLE_STR = "title";

  /**
   * Resource bundle base name.
   */
  final String BASE = "JLooxMaker";
    
  /**
   * String representing null.
   */
  final String BLANK = null;

  /**
   * Graph file extension.
   */
  final String EXTENSION = "jlx";

  final String VERSION = Integer.toString(VERSION_ID) + "." +
      Integer.toString(REVISION_ID) + "." + Integer.toString(RELEASE_ID);

}
