/*
 * Keeps the ordered child list of a host LxContainer and does its adding, removing and restacking;
 * lower moves a child to index 0 and raise moves it to the end. Each public mutator builds an undo
 * title and calls a private worker. The worker edits Children, reports an undoable edit when it
 * has a title and an undo listener is set, and then notifies the container listeners.
 * ContainerListeners hooks each added child so that its moves, shape, layer, visual and visibility
 * changes reach the single appearance listener. Appearance and container events are taken from one
 * static object per type, which is reset and reused. The edit classes undo by calling the private
 * workers with a null title, so undoing records no new edit.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

class Manager implements LxContainer, LxConstants, Serializable { // Serial OK

  /**
   * The three flag pairs reuse false and true, so an edit's boolean has meaning only inside its
   * own edit class; REMOVE, RAISE and STEP_UP are all false.
   */
  private static final boolean REMOVE    = false;
  private static final boolean INSERT    = !REMOVE;
  private static final boolean RAISE     = false;
  private static final boolean LOWER     = !RAISE;
  private static final boolean STEP_UP   = false;
  private static final boolean STEP_DOWN = !STEP_UP;
  /**
   * Passed to add it appends; passed to _remove it makes the index be looked up by identity.
   */
  private static final int ADD_AT_END = -1;

  private final Children           _children = new Children();
  private final ContainerListeners _cont_lstnrs =new ContainerListeners();
  /**
   * Source of every container event, and the parent that _add and _remove compare getParent
   * against.
   */
  private LxContainer _host;

  /**
   * Each slot holds one listener; a later add replaces the earlier one instead of chaining.
   */
  private ChangeListener          _blink_lstnrs = null;
  private UndoableEditListener     _undo_lstnrs = null;
  private LxAppearanceListener    _appear_lstnrs= null;

  Manager(LxContainer host) {
    _host = host;
  }

  // ---
  // Cached events
  // ---

  private static LxAppearanceEvent APP_EVENT = null;
  private static LxContainerEvent  CON_EVENT = null;

  private static final String ADD_UNDO = "addUndo";

  /**
   * Creates the shared event on first use and later resets it with the new source and id; the
   * field is static, so all managers share it, and a listener that keeps the event sees it change
   * on the next call.
   */
  private static LxAppearanceEvent _getAppEvent(LxComponent source, int id) {
    LxAppearanceEvent evt = APP_EVENT;
    if (evt == null) {
      APP_EVENT = evt = new LxAppearanceEvent(source, id);
    } else {
      evt._reset(source,id);
    }
    return evt;
  }

  /**
   * Same reuse as for appearance events, with the child carried in the event and the host passed
   * as source.
   */
  private static LxContainerEvent  _getConEvent(Object source, int id, LxComponent child) {
    LxContainerEvent evt = CON_EVENT;
    if (evt == null) {
      CON_EVENT = evt = new LxContainerEvent(source, id, child);
    } else {
      evt._reset(source, id, child);
    }
    return evt;
  }


  //
  // Events
  //

  public void resetEventCache() {
    // Resets both shared events, where they exist, to a null source and id 0, dropping their
    // references to components.
    if (CON_EVENT != null) CON_EVENT._reset(null, 0, null);
    if (APP_EVENT != null) APP_EVENT._reset(null, 0);
  }

  /**
   * Keeps one listener, replacing any earlier one, and hooks the edit forwarder onto every current
   * child; children added later get it in Children.add while a listener is set.
   */
  public void addUndoableEditListener(UndoableEditListener l) {
    _undo_lstnrs = l;
    for (int i=0, iEnd=getComponentCount(); i<iEnd; i++) {
      getComponent(i).addUndoableEditListener(_children._undo_lstnr);
    }
  }

  /**
   * Clears the single listener whatever l is and unhooks the forwarder from the current children,
   * so no edits are reported afterwards.
   */
  public void removeUndoableEditListener(UndoableEditListener l) {
    _undo_lstnrs = null;
    for (int i=0, iEnd=getComponentCount(); i<iEnd; i++) {
      getComponent(i).removeUndoableEditListener(_children._undo_lstnr);
    }
  }

  /* package */ void _addBlinkListener(ChangeListener l) {
    // Stores one blink listener, replacing the previous one; _fireBlink and the children's blink
    // property forwarder both call it.
    _blink_lstnrs = l;
  }

  /* package */ int _elementPosition(LxComponent c) {
    // Uses the list's own indexOf rather than the identity loop of getComponentIndex.
    return _children.getPosition(c);
  }

  private final void _add(LxComponent c, int idx, String undo) {
    if (c == null) throw new IllegalArgumentException("bad child");
    // A child already under this host returns here: it is not moved to idx, and no edit or event
    // is produced.
    if (c.getParent() == _host) return;
    // Calls remove on whichever parent the child reports until it reports none, so the child is
    // detached before insertion.
    while (c.getParent() != null) {
      c.getParent().remove(c);
    }
    // idx -1 appends; any other idx inserts there and shifts the later children up by one.
    _children.add(c, idx);
    // Undo calls pass a null title, so restoring a child records nothing. The steps after this run
    // in order: tell the child its new host, send blink notices, then notify the container
    // listeners, who find the child already in the list.
    if (undo != null && _undo_lstnrs != null) {
      _fireUndo(this, new InsertionEdit(this, c, idx, INSERT, undo));
    } // if
    c._addNotify(_host);
    _fireBlink(c);
    _cont_lstnrs.fireComponentAdded(c);
  }

  /**
   * Visits the component and, for containers, each descendant depth-first, sending a new
   * ChangeEvent to the blink listener for every one with blinking enabled; it runs after both
   * adding and removing.
   */
  private void _fireBlink(LxComponent c) {
    if (c.isBlinkingEnabled()) {
      _blink_lstnrs.stateChanged(new ChangeEvent(c));
    }
    if (c instanceof LxContainer) {
      LxContainer cont = (LxContainer)c;
      for (int i=0, iEnd=cont.getComponentCount(); i<iEnd; i++) {
        _fireBlink(cont.getComponent(i));
      }
    }
  }

  /**
   * Callers check _undo_lstnrs for null before calling.
   */
  private void _fireUndo(Object src, UndoableEdit edit) {
    _undo_lstnrs.undoableEditHappened(new UndoableEditEvent(src, edit));
  }

  private final void _lower(LxComponent c, String undo) {
    // The index before the move goes into the edit so undo can step the child back there.
    int oldIdx = _children.getIndex(c);
    // Children.lower returns false when the child is already first, and then nothing is recorded
    // or fired; a child not in the list throws IllegalArgumentException.
    if (_children.lower(c)) {
      if (undo != null && _undo_lstnrs != null) {
        _fireUndo(this, new RaiseEdit(this, c, LOWER, oldIdx, undo));
      }
      _cont_lstnrs.fireComponentRestacked(c);
    }
  }

  private final void _raise(LxComponent c, String undo) {
    int oldIdx = _children.getIndex(c);
    // Same as lowering, with false returned when the child is already last.
    if (_children.raise(c)) {
      if (undo != null && _undo_lstnrs != null) {
        _fireUndo(this, new RaiseEdit(this, c, RAISE, oldIdx, undo));
      }
      _cont_lstnrs.fireComponentRestacked(c);
    }
  }

  private final void _remove(LxComponent c, int idx, String undo) {
    if (c == null) throw new IllegalArgumentException("bad child");
    // A child of another parent is ignored without an event.
    if (c.getParent() != _host) return;
    // With ADD_AT_END the real position is looked up first, so the edit records where the child
    // stood for undo.
    if (idx == ADD_AT_END) idx = _children.getIndex(c);
    _children.remove(idx);
    if (undo != null && _undo_lstnrs != null) {
      _fireUndo(this, new InsertionEdit(this, c, idx, REMOVE, undo));
    }
    // Container listeners are told before the child's _removeNotify runs, and blink listeners
    // after it.
    _cont_lstnrs.fireComponentRemoved(c);
    c._removeNotify();
    _fireBlink(c);
  }

  /**
   * The edit and restack event are issued only when Children.stepDown moves the component.
   */
  private final void _stepDown(LxComponent c, String undo) {
    if (c == null) throw new IllegalArgumentException("bad child");
    if (!_children.stepDown(c)) return;
    if (undo != null && _undo_lstnrs != null) {
      // The edit needs no index, since one step down is undone by one step up.
      _fireUndo(this, new StepEdit(this, c, STEP_DOWN, undo));
    }
    _cont_lstnrs.fireComponentRestacked(c);
  }

  /**
   * The edit and event are issued only when the component moves.
   */
  private final void _stepUp(LxComponent c, String undo) {
    if (c == null) throw new IllegalArgumentException("bad child");
    if (!_children.stepUp(c)) return;
    if (undo != null && _undo_lstnrs != null) {
      _fireUndo(this, new StepEdit(this, c, STEP_UP, undo));
    }
    _cont_lstnrs.fireComponentRestacked(c);
  }

  //
  // LxContainer
  //

  public void add(LxComponent c) {
    // The undo title is built from c.toString, so a null c throws NullPointerException there,
    // before _add's null check.
    add(c, ADD_AT_END);
  }

  /**
   * The title joins the bundle text for addUndo, or "add" if the bundle has none, with the child's
   * toString: e.g. "add R1" when toString returns R1.
   */
  public void add(LxComponent c, int idx) {
    String undo = new StringBuffer().
      append(Resources.get(ADD_UNDO,"add")).
      append(" ").
      append(c.toString()).
    toString();
    _add(c, idx, undo);
  }

  public void addAppearanceListener(LxAppearanceListener l) {
    _appear_lstnrs = l;
  }

  public void addContainerListener(LxContainerListener l) {
    _cont_lstnrs.add(l);
  }

  public LxComponent getComponent(int idx) {
    return _children.getChild(idx);
  }

  public LxComponent getComponent(String name) {
    return _children.getChild(name);
  }

  public int getComponentCount() {
    return _children.getChildrenCount();
  }

  public int getComponentIndex(LxComponent c) {
    return _children.getIndex(c);
  }

  public LxComponent[] getComponents() {
    return _children.toArray();
  }

  public void lower(LxComponent c) {
    String undo = new StringBuffer().
      append("lower ").
      append(c.toString()).
    toString();
    _lower(c, undo);
  }

  public void raise(LxComponent c) {
    String undo = new StringBuffer().
      append("raise ").
      append(c.toString()).
    toString();
    _raise(c, undo);
  }

  public void remove(LxComponent c) {
    String undo = new StringBuffer().
      append("delete ").
      append(c.toString()).
    toString();
    _remove(c, ADD_AT_END, undo);
  }

  public void remove(int idx) {
    LxComponent c = getComponent(idx);
    // An empty slot at idx is reported as a bad index instead of reaching _remove.
    if (c == null) throw new IllegalArgumentException("bad index");
    String undo = new StringBuffer().
      append("delete ").
      append(c.toString()).
    toString();
    // Passing the index spares _remove the identity lookup.
    _remove(c, idx, undo);
  }

  public void removeAll() {
    if (_children.getChildrenCount() == 0) return;
    // Works on a snapshot so the loop is not affected by the list shrinking.
    LxComponent[] cArr = _children.toArray();
    // Removing objects in reversed (descending) order
    for (int i=cArr.length-1; i>=0; i--) {
      // Going from last to first, getIndex2 searches from the end where the next item sits, and -1
      // skips an entry that is no longer present.
      int idx = _children.getIndex2(cArr[i]);
      // Each removal passes a null title; one edit for the whole snapshot is recorded below
      // instead.
      if (idx != -1) _remove(cArr[i], idx, null);
    }
    if (_undo_lstnrs != null) {
      // Index 0 lets undo re-add the snapshot in order: [A,B,C] comes back as A at 0, B at 1, C at
      // 2.
      _fireUndo(this, new InsertionEdit(this, cArr, 0, REMOVE, "delete objects"));
    }
  }

  public void removeAppearanceListener(LxAppearanceListener l) {}

  public void removeContainerListener(LxContainerListener l) {
    _cont_lstnrs.remove(l);
  }

  public void stepDown(LxComponent c) {
    String undo = new StringBuffer().
      append("step down ").
      append(c.toString()).
    toString();
    _stepDown(c, undo);
  }

  public void stepUp(LxComponent c) {
    String undo = new StringBuffer().
      append("step up ").
      append(c.toString()).
    toString();
    _stepUp(c, undo);
  }

  //
  // (Inner) Classes
  //

  private final class ContainerListeners extends Listener implements Serializable { // Serial OK

    // ---
    // Visual changes
    // ---

    private final ChangeListener _visual_lstnr =
    new ChangeListener2() {
      public void stateChanged(ChangeEvent evt) {
        // A visual change becomes the shared appearance event with id 460 and the element as
        // source.
        LxAppearanceEvent appEvt = _getAppEvent((LxElement)evt.getSource(), 460);
        _appear_lstnrs.componentVisualChanged(appEvt);
      }
    };

    // ---
    // Layer changes
    // ---

    private final LxLayerListener _layer_lstnr =
    new LxLayerListener() {
      public void layerChanged(LxLayerEvent evt) {
        LxAppearanceEvent appEvt = _getAppEvent((LxElement)evt.getSource(), 462);
        // The old layers are copied from the layer event into the shared event before forwarding.
        appEvt._resetLayers(evt._getOldLayers());
        _appear_lstnrs.componentLayerChanged(appEvt);
      }
    };

    // ---
    // Component changes
    // ---

    private final LxComponentListener _comp_lstnr =
    new LxComponentListener() {

      public void componentHidden(LxComponentEvent evt) {
        _fireVisibilityChanged(evt.getComponent());
      }

      public void componentMorphed(LxComponentEvent evt) {
        LxAppearanceEvent appEvt = _getAppEvent((LxComponent)evt.getSource(), 459);
        // A morph is reported as a shape change with id 459, carrying the old plain and stroked
        // bounds.
        appEvt._resetBounds(evt._getOldBounds2D());
        appEvt._resetStrokedBounds (evt._getOldStrokedBounds2D());
        _appear_lstnrs.componentShapeChanged(appEvt);
      }

      public void componentMoved(LxComponentEvent evt) {
        LxAppearanceEvent appEvt = _getAppEvent((LxComponent)evt.getSource(), 458);
        // The old center is stored in the event before the location change is forwarded.
        appEvt._resetCenter(evt._getOldCenter());
        _appear_lstnrs.componentLocationChanged(appEvt);
      }

      public void componentResized(LxComponentEvent evt) {
        LxAppearanceEvent appEvt = _getAppEvent((LxComponent)evt.getSource(), 459);
        Rectangle2D old1 = evt._getOldBounds2D();
        Rectangle2D old2 = evt._getOldStrokedBounds2D();
        // Cloning gives the appearance event its own copies instead of the rectangles held by the
        // component event; null bounds stay null.
        if (old1 != null) old1 = (Rectangle2D)old1.clone();
        if (old2 != null) old2 = (Rectangle2D)old2.clone();
        appEvt._resetBounds(old1);
        appEvt._resetStrokedBounds(old2);
        _appear_lstnrs.componentShapeChanged(appEvt);
      }

      public void componentShown(LxComponentEvent evt) {
        _fireVisibilityChanged(evt.getComponent());
      }

      public void componentZoomableChanged(LxComponentEvent evt) {
        LxAppearanceEvent appEvt = _getAppEvent((LxComponent)evt.getSource(), 461);
        _appear_lstnrs.componentZoomableChanged(appEvt);
      }
    };

    // ---
    // Visibility changes
    // ---

    public void fireComponentAdded(LxComponent c) {
      // Hooks the child: the component listener always, visual and layer listeners for elements,
      // and the nested forwarder for containers; fireComponentRemoved undoes these hooks.
      c.addComponentListener(_comp_lstnr);
      if (c instanceof LxElement) {
        LxElement elm = (LxElement)c;
        elm.addVisualListener(_visual_lstnr);
        elm.addLayerListener(_layer_lstnr);
      }
      if (c instanceof LxContainer) {
        ((LxContainer)c).addAppearanceListener(_appear_lstnr);
      }
      // Visibility is reported before the container listeners run.
      _fireVisibilityChanged(c);
      // Listener.fire gets a Feeder whose getEvent yields the shared container event with the
      // host, id 300 and the child, and whose fire calls componentAdded.
      fire(new Listener.Feeder() {
        public Object getEvent(Object l) {
          return _getConEvent(_host, 300, c);
        }
        public void fire(Object l, Object e) {
          ((LxContainerListener)l).componentAdded((LxContainerEvent)e);
        }
      });
    }

    public void fireComponentRemoved(LxComponent c) {
      // Reverses the hooks made when the child was added; a component that is not an element is
      // taken to be a container here.
      c.removeComponentListener(_comp_lstnr);
      if (c instanceof LxElement) {
        LxElement elm = (LxElement)c;
        elm.removeVisualListener(_visual_lstnr);
        elm.removeLayerListener(_layer_lstnr);
      } else {
        ((LxContainer)c).removeAppearanceListener(_appear_lstnr);
      }
      _fireVisibilityChanged(c);
      fire(new Listener.Feeder() {
        public Object getEvent(Object l) {
          return _getConEvent(_host, 301, c);
        }
        public void fire(Object l, Object e) {
          ((LxContainerListener)l).componentRemoved((LxContainerEvent)e);
        }
      });
    }

    public void fireComponentRestacked(LxComponent c) {
      // Restacking adds or removes nothing, so only visibility and the restack callback with id
      // 302 are issued.
      _fireVisibilityChanged(c);
      fire(new Listener.Feeder() {
        public Object getEvent(Object l) {
          return _getConEvent(_host, 302, c);
        }
        public void fire(Object l, Object e) {
          ((LxContainerListener)l).componentRestacked((LxContainerEvent)e);
        }
      });
    }

    /**
     * Recurses through containers and reports only the components that are not containers, each as
     * the shared event with id 456; an empty container reports nothing.
     */
    private void _fireVisibilityChanged(LxComponent c) {
      if (c instanceof LxContainer) {
        LxComponent[] cArr = ((LxContainer)c).getComponents();
        for (int i=0; i<cArr.length; i++) {
          _fireVisibilityChanged(cArr[i]);
        }
        return;
      }
      LxAppearanceEvent appEvt = _getAppEvent(c, 456);
      _appear_lstnrs.componentVisibilityChanged(appEvt);
    }

    /**
     * Passes events from nested containers to this manager's listener unchanged, except
     * visibility, which is recomputed here from the event's component.
     */
    private LxAppearanceListener _appear_lstnr =
    new LxAppearanceListener() {

      public void componentLayerChanged(LxAppearanceEvent e) {
        _appear_lstnrs.componentLayerChanged(e);
      }

      public void componentLocationChanged(LxAppearanceEvent e) {
        _appear_lstnrs.componentLocationChanged(e);
      }

      public void componentShapeChanged(LxAppearanceEvent e) {
        _appear_lstnrs.componentShapeChanged(e);
      }

      public void componentVisibilityChanged(LxAppearanceEvent e) {
        _fireVisibilityChanged((LxElement)e.getComponent());
      }

      public void componentVisualChanged(LxAppearanceEvent e) {
        _appear_lstnrs.componentVisualChanged(e);
      }

      public void componentZoomableChanged(LxAppearanceEvent e) {
        _appear_lstnrs.componentZoomableChanged(e);
      }
    };
  }

  // ---


  private final class Children implements Serializable { // Serial OK

    /**
     * The order in this storage is the stacking order that lower, raise and the step methods
     * change.
     */
    private final Storage list = new Storage();

    /**
     * Passes edits made inside a child, such as a nested container, to this manager's undo
     * listener with their original source, so one listener sees the whole tree.
     */
    private final UndoableEditListener _undo_lstnr =
    new UndoableEditListener2() {
      public void undoableEditHappened(UndoableEditEvent e) {
        if (_undo_lstnrs != null) {
          _fireUndo(e.getSource(), (AbstractUndoableEdit)e.getEdit());
        }
      }
    };

    private final PropertyChangeListener _blink_lstnr =
    new PropertyChangeListener2() {
      public void propertyChange(PropertyChangeEvent e) {
        // Only the "blink" property is forwarded, as a ChangeEvent from the changed component.
        if (e.getPropertyName().equals("blink")) {
          _blink_lstnrs.stateChanged(new ChangeEvent(e.getSource()));
        }
      }
    };

    public void add(LxComponent c, int idx) {
      if (idx == -1) {
        list.addElement(c);
      } else {
        list.insertElementAt(c, idx);
      }
      // Every child gets the blink forwarder; the edit forwarder is added only when an undo
      // listener is set at this moment.
      c.addPropertyChangeListener(_blink_lstnr);
      if (_undo_lstnrs != null) c.addUndoableEditListener(_undo_lstnr);
    }

    public LxComponent getChild(int idx) {
      return (LxComponent)list.elementAt(idx);
    }

    /**
     * All direct children are checked before any descent, so a direct child named x wins over an x
     * nested in an earlier container. The descent asks each container in order and returns the
     * first hit; a null name or no match gives null.
     */
    public LxComponent getChild(String name) {
      if (name == null) return null;
      // 1. Searching in first level
      for (int i=0, iEnd=getChildrenCount(); i<iEnd; i++) {
        LxComponent c = getChild(i);
        if (name.equals(c.getName())) return c;
      }
      // 2. Searching in sub-levels
      for (int i=0, iEnd=getChildrenCount(); i<iEnd; i++) {
        LxComponent c = getChild(i);
        if (c instanceof LxContainer) {
          LxContainer cont = (LxContainer)c;
          LxComponent res = cont.getComponent(name);
          if (res != null) return res;
        }
      }
      return null;
    }

    public int getChildrenCount() {
      return list.size();
    }

    /**
     * Compares by identity, so distinct children that are equal keep their own indexes; null or an
     * absent child gives -1.
     */
    public int getIndex(LxComponent c) {
      if (c == null) return -1;
      for (int i=0, iEnd=getChildrenCount(); i<iEnd; i++) {
        if (getChild(i) == c) return i; // Warning: do not use <equals>
      }
      return -1;
    }

    public int getIndex2(LxComponent c) { // searches from the end
      if (c == null) return -1;
      for (int i=getChildrenCount()-1; i>=0; i--) {
        if (getChild(i) == c) return i; // Warning: do not use <equals>
      }
      return -1;
    }

    public int getPosition(LxComponent c) {
      return list.indexOf(c);
    }

    /**
     * Moves the child to index 0, returning false when it is already there; a child not in the
     * list throws IllegalArgumentException.
     */
    public boolean lower(LxComponent c) {
      if (list.contains(c)) {
        if (c == list.firstElement())  return false;
        list.removeElement(c);
        list.insertElementAt(c, 0);
        return true;
      }
      throw new IllegalArgumentException("bad child");
    }

    public boolean raise(LxComponent c) {
      if (list.contains(c)) {
        if (c == list.lastElement())  return false;
        list.removeElement(c);
        // After the removal, inserting at size puts the child last.
        list.insertElementAt(c, list.size());
        return true;
      }
      throw new IllegalArgumentException("bad child");
    }

    public void remove(int idx) {
      // -1 throws before elementAt is reached; the removed child then loses the blink forwarder,
      // and the edit forwarder too while an undo listener is set.
      if (idx == -1) throw new IllegalArgumentException("bad item");
      LxComponent c = (LxComponent)list.elementAt(idx);
      list.removeElementAt(idx);
      c.removePropertyChangeListener(_blink_lstnr);
      if (_undo_lstnrs != null) c.removeUndoableEditListener(_undo_lstnr);
    }

    /**
     * Swaps the child with the one before it: in [A,B,C], C is at 2, removing it leaves [A,B], and
     * inserting at 1 gives [A,C,B]; returns false at index 0.
     */
    public boolean stepDown(LxComponent c) {
      if (list.contains(c)) {
        if (c == list.firstElement())  return false;
        int idx = list.indexOf(c);
        list.removeElement(c);
        list.insertElementAt(c, idx-1);
        return true;
      }
      throw new IllegalArgumentException("bad child");
    }

    /**
     * In [A,B,C], B is at 1, removing it leaves [A,C], and inserting at 2 gives [A,C,B]; returns
     * false when the child is already last.
     */
    public boolean stepUp(LxComponent c) {
      if (list.contains(c)) {
        if (c == list.lastElement())  return false;
        int idx = list.indexOf(c);
        list.removeElement(c);
        list.insertElementAt(c, idx+1);
        return true;
      }
      throw new IllegalArgumentException("bad child");
    }

    public LxComponent[] toArray() {
      // The size comes from the manager's getComponentCount, which is this list's size.
      LxComponent[] cArr = new LxComponent[getComponentCount()];
      list.copyInto(cArr);
      return cArr;
    }
  }

  // ---


  private static final class StepEdit extends LooxUndoableEdit { // Serial OK

    private final LxComponent _item;

    public StepEdit(Manager host, LxComponent item, boolean val, String title) {
      super(host, title, val);
      _item = item;
    }

    void _undoEdit(boolean lastVal) {
      Manager host = (Manager)_getHost();
      // Reverses one step with a null title, so no further edit is recorded; when lastVal is
      // STEP_DOWN the item steps up, otherwise it steps down.
      if (lastVal == STEP_DOWN) host._stepUp(_item, null); else host._stepDown(_item, null);
    }
  }

  // ---


  private static final class RaiseEdit extends LooxUndoableEdit { // Serial OK

    private final LxComponent _item;
    private final boolean _val;
    private final int _index;

    /**
     * val is kept as well as passed to the base edit, so _undoEdit can compare lastVal with the
     * original raise or lower.
     */
    public RaiseEdit(Manager host, LxComponent item, boolean val, int index, String title) {
      super(host, title, val);
      _item = item;
      _val = val;
      _index = index;
    }

    /**
     * Undo steps the item back to its earlier index; redo lowers or raises it again. No edit is
     * recorded.
     */
    void _undoEdit(boolean lastVal) {
      Manager host = (Manager)_getHost();
      if (lastVal != _val) {
        if (_val == LOWER) host._lower(_item, null); else host._raise(_item, null);
      } else {
        // Steps one place at a time from the current index: raising B in [A,B,C,D] puts it at 3
        // with _index 1, and two step-downs give [A,C,B,D], then [A,B,C,D].
        for (int i=host.getComponentIndex(_item); i<_index; i++) host._stepUp(_item, null);
        for (int i=host.getComponentIndex(_item); i>_index; i--) host._stepDown(_item, null);
      }
    }
  }

  // ---


  private static final class InsertionEdit extends LooxUndoableEdit { // Serial OK

    private final LxComponent[] _items;
    private final int _index;

    public InsertionEdit(Manager host, LxComponent item, int index, boolean val, String title) {
      // A single item is wrapped in a one-element array so both cases share the same loops.
      this(host, new LxComponent[] {item}, index, val, title);
    }

    public InsertionEdit(Manager host, LxComponent[] items, int index, boolean val, String title) {
      super(host, title, val);
      _items = items;
      _index = index;
    }

    /**
     * Undoing an insertion removes the items last to first from _index on; with -1, each is found
     * by identity. Undoing a removal adds the items back from _index on, in array order.
     */
    void _undoEdit(boolean lastVal) {
      Manager host = (Manager)_getHost();
      if (lastVal == INSERT) {
        // Removing objects in reversed order
        for (int i=_items.length-1; i>=0; i--) {
          // Removing from the end keeps the positions _index + i of the earlier items valid.
          host._remove(_items[i], (_index == ADD_AT_END) ? ADD_AT_END : _index + i, null);
        }
      } else {
        for (int i=0; i<_items.length; i++) {
          // Adding in array order from _index rebuilds the run; with _index -1 and one item, that
          // item is appended.
          host._add(_items[i], _index + i, null);
        }
      }
    }
  }
}
