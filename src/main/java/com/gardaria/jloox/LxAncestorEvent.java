package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * This event is posted to a {@link LxComponent} that is a possible child of
 * a {@link LxContainer} (parent) ancestor when that {@link LxContainer} is
 * added to, removed from, or moved in its parent. This does not exclude changes
 * in the visibility of an ancestor.
 *
 */
public final class LxAncestorEvent extends AWTEvent {

  //--------------------------------------------------------------------------
  public static final int ANCESTOR_ADDED = 1;
  /**
   * Ids 1 to 3 are the only ones that paramString names.
   */
  public static final int ANCESTOR_REMOVED = 2;
  public static final int ANCESTOR_MOVED = 3;

  //--------------------------------------------------------------------------
  private LxComponent _ancestor;
  private LxContainer _ancestor_parent;

  //--------------------------------------------------------------------------
  public LxAncestorEvent(Object source, int id, LxComponent ancestor, LxContainer ancestor_parent) {
    super(source, id);
    _ancestor = ancestor;
    _ancestor_parent = ancestor_parent;
  }

  //--------------------------------------------------------------------------
  public String paramString() {
    // Any id other than the three constants prints as "ANCESTOR_???".
    String ids;
    switch(id) {
    case ANCESTOR_ADDED:
      ids = "ANCESTOR_ADDED";
      break;
    case ANCESTOR_REMOVED:
      ids = "ANCESTOR_REMOVED";
      break;
    case ANCESTOR_MOVED:
      ids = "ANCESTOR_MOVED";
      break;
    default:
      ids = "ANCESTOR_???";
      break;
    }

    return ids;
  }

  //--------------------------------------------------------------------------
  public LxComponent getAncestor() {
    return _ancestor;
  }

  //--------------------------------------------------------------------------
  public LxContainer getAncestorParent() {
    return _ancestor_parent;
  }

  //--------------------------------------------------------------------------
  public LxComponent getComponent() {
    // Assumes the source is an LxComponent, and the cast fails if the event was built with another
    // source.
    return (LxComponent)source;
  }

  //--------------------------------------------------------------------------
  void _reset(LxComponent source_comp, int id, LxComponent ancestor, LxContainer ancestor_parent) {
    source = source_comp;
    this.id = id;
    _ancestor = ancestor;
    _ancestor_parent = ancestor_parent;
  }

}
