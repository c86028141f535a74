package com.gardaria.jloox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

/**
 * Superclass for all graphical objects that can be visualized in a view.
 *
 * <p>Actions of a component are registered per class with
 * <code>registerActionClass</code>. The registered action class needs a
 * constructor that takes the <code>LxComponent</code> instance.
 * <code>getAction</code> looks an action up in the component's own class and
 * then in its super classes.</p>
 *
 * @see		LxAbstractGraph
 * @see		LxComponent#getAction(String)
 * @see		LxComponent#registerActionClass(String, Class, Class)
 */
public abstract class LxComponent
    implements Cloneable, ItemSelectable, LxConstants, Serializable {
  /**
   * The public constructor passes FINAL_CLASS as auto_init.
   */
  static final boolean FINAL_CLASS = true;
  static final boolean SUPER_CLASS = !FINAL_CLASS;
  static final String CLASS_NAME = "LxComponent";

  /**
   * Forwards ancestor events to this component's LxAncestorListeners. The feeders below are
   * static, so the ancestor and its parent reach them through static fields that hold a value only
   * while a fire call runs.
   */
  private static final class AncestorListeners
      extends Listener
      implements Serializable {
    private static LxComponent _ancestor;
    private static LxContainer _ancestor_parent;
    private final LxComponent _host;

    public AncestorListeners(LxComponent host) {
      _host = host;
    }

    /**
     * Hands out one of the ANCS_EV_COUNT shared events, reset for this host. When all six are in
     * use, for instance when handlers fire further ancestor events, a fresh event is built;
     * _releaseEvent leaves that one alone.
     */
    private LxAncestorEvent _getEvent(int id,
				      LxComponent ancestor,
				      LxContainer ancestor_parent) {
      for ( int i = 0; i < ANCS_EV_COUNT; ++ i ) {
	if ( ! _ancs_ev_used[i] ) {
	  if ( ANCS_EV[i] == null ) {
	    ANCS_EV[i] = new LxAncestorEvent(_host, id, ancestor, ancestor_parent);
	  } else {
	    ANCS_EV[i]._reset(_host, id, ancestor, ancestor_parent);
	  }
	  _ancs_ev_used[i] = true;
	  return ANCS_EV[i];
        }
      }

      return new LxAncestorEvent(_host, id, ancestor, ancestor_parent);
    }

    /**
     * Frees the slot only when e came from the pool, and clears the event so a released event
     * holds no component references.
     */
    private void _releaseEvent(LxAncestorEvent e) {
      for ( int i = 0; i < ANCS_EV_COUNT; ++ i ) {
	if ( e == ANCS_EV[i] ) {
	  _ancs_ev_used[i] = false;
	  e._reset(null, 0, null, null);
	  break;
	}
      }
    }

    // event id 1: ancestor added
    private static final Listener.Feeder2 ADDED_LSTNR = new Listener.Feeder2() {
      public Object getEvent(Object host) {
	return ((AncestorListeners)host)._getEvent(1,
						  _ancestor, _ancestor_parent);
      }
      public void fire(Object lstnr, Object e) {
        ((LxAncestorListener)lstnr).ancestorAdded((LxAncestorEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((AncestorListeners)host)._releaseEvent((LxAncestorEvent)e);
      }
    };

    /**
     * The feeder reads the ancestor when it builds the event. Both fields must therefore be set
     * before fire, and they are cleared afterwards to drop the references.
     */
    public void fireAdded(LxComponent ancestor, LxContainer ancestor_parent) {
      _ancestor = ancestor;
      _ancestor_parent = ancestor_parent;

      fire(ADDED_LSTNR, this);

      _ancestor = null;
      _ancestor_parent = null;
    }

    // event id 3: ancestor moved
    private static final Listener.Feeder2 MOVED_LSTNR = new Listener.Feeder2() {
      public Object getEvent(Object host) {
	return ((AncestorListeners)host)._getEvent(3,
						  _ancestor, _ancestor_parent);
      }
      public void fire(Object lstnr, Object e) {
        ((LxAncestorListener)lstnr).ancestorMoved((LxAncestorEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((AncestorListeners)host)._releaseEvent((LxAncestorEvent)e);
      }
    };

    public void fireMoved(LxComponent ancestor, LxContainer ancestor_parent) {
      _ancestor = ancestor;
      _ancestor_parent = ancestor_parent;

      fire(MOVED_LSTNR, this);

      _ancestor = null;
      _ancestor_parent = null;
    }

    // event id 2: ancestor removed
    private static final Listener.Feeder2 REMOVED_LSTNR = new Listener.Feeder2() {
      public Object getEvent(Object host) {
	return ((AncestorListeners)host)._getEvent(2,
						  _ancestor, _ancestor_parent);
      }
      public void fire(Object lstnr, Object e) {
        ((LxAncestorListener)lstnr).ancestorRemoved((LxAncestorEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((AncestorListeners)host)._releaseEvent((LxAncestorEvent)e);
      }
    };

    public void fireRemoved(LxComponent ancestor, LxContainer ancestor_parent) {
      _ancestor = ancestor;
      _ancestor_parent = ancestor_parent;

      fire(REMOVED_LSTNR, this);

      _ancestor = null;
      _ancestor_parent = null;
    }
  }

  /**
   * Moves this component along the outline of another component, its trajectory. The step is the
   * position along that outline, kept in (-1, 1), and nextStep adds _inc to it.
   */
  private final class Animation implements Serializable {
    private LxComponent _traj = null;
    private double      _step = 0.0;
    private double      _inc  = 0.05;
    private double      _offset_x = 0.0;
    private double      _offset_y = 0.0;
    private LxAncestorListener _lstnr = null;
    private AnimationListeners _lstnrs = null;

    public void add(LxAnimationListener listener) {
      if ( _lstnrs == null ) {
        _lstnrs = new AnimationListeners();
      }

      _lstnrs.add(listener);
    }

    public void doStep(double step) {
      // Pre and post animation listeners are fired on every step, even when no trajectory is set.
      if ( _lstnrs != null ) {
	_lstnrs.firePreAnimation(LxComponent.this);
      }

      // Only the fractional part is kept. The int cast truncates toward zero, so 1.25 becomes 0.25
      // and -1.3 becomes -0.3, a value Trajectory.get accepts.
      _step = step - (int)step;

      if ( _traj == null ) {
	if ( _lstnrs != null ) {
	  _lstnrs.firePostAnimation(LxComponent.this);
	}

        return;
      }

      // The location lies on the trajectory's outline; the offset shifts where this component's
      // center lands relative to it.
      Point2D p = _traj.getTrajectoryLocation(_step);

      p.setLocation(p.getX() + _offset_x, p.getY() + _offset_y);

      // The move is wrapped in an undo transaction that is cancelled right away, so animation
      // steps never reach the undo history.
      startUndoEdit("throw me away!");

      setCenter(p);

      cancelUndoEdit();

      if ( _lstnrs != null ) {
	_lstnrs.firePostAnimation(LxComponent.this);
      }

      LxAbstractGraph graph = getGraph();

      // Views that optimise animation repaint immediately rather than waiting for a normal
      // repaint.
      for ( int i = 0; (graph != null) && (i < graph.getViewCount()); ++ i ) {
        if ( graph.getView(i).isAnimationOptimized() ) {
	  graph.getView(i).paintImmediately();
        }
      }
    }

    public void remove(LxAnimationListener listener) {
      _lstnrs.remove(listener);

      // The listener set is dropped once its last listener is gone.
      if ( _lstnrs.getSize() == 0 ) {
	_lstnrs = null;
      }
    }

    public void nextStep() {
      doStep(_step + _inc);
    }

    public void setIncrement(double inc) {
      // An unchanged value returns before the range check.
      if ( _inc == inc ) {
        return;
      }

      // The increment must lie in [-1, 1], the same range Trajectory.get accepts for a step.
      if ( (inc < -1.0) || (inc > 1.0) ) {
	throw new IllegalArgumentException("bad trajectory increment");
      }

      _inc = inc;
    }

    public void setOffset(double x, double y) {
      if ( (_offset_x == x) && (_offset_y == y) ) {
	return;
      }

	_offset_x = x;
	_offset_y = y;

      // Re-applies the current step so the component moves to the new offset at once.
      doStep(_step);
    }

    public void setTarget(LxComponent target) {
      if ( target == _traj ) {
        return;
      }

      // The listener on the old trajectory is removed so that it can no longer clear the new
      // target.
      if ( _traj != null ) {
	_traj.removeAncestorListener(_lstnr);
	_lstnr = null;
      }

      _traj = target;

      if ( _traj != null ) {
	// When the trajectory is removed from its parent chain, the animation loses its target.
	_lstnr = new LxAncestorAdapter() {
	  public void ancestorRemoved(LxAncestorEvent evt) {
	    setTarget(null);
	  }
	};

	_traj.addAncestorListener(_lstnr);

        // A new trajectory places the component at the start of its outline.
        doStep(0.0);
      }
    }
  }

  /**
   * Holds the component used as this component's clip. The clip is dropped automatically when it
   * is removed from its parent chain.
   */
  private final class Clip implements Serializable {
    private transient LxComponent _val;
    private transient LxAncestorListener _lstnr;

    public void set(LxComponent clip) {
      set(clip, true);
    }

    public void set(LxComponent clip, boolean undoable) {
      LxComponent old = _val;

      if ( clip == old ) {
        return;
      }

      if ( old != null ) {
        old.removeAncestorListener(_lstnr);
      }

      _val = clip;

      if ( clip != null ) {
        // The listener is built once and reused while a clip is set, and dropped when the clip is
        // cleared.
        if ( _lstnr == null ) {
          _lstnr = new LxAncestorAdapter() {
            public void ancestorRemoved(LxAncestorEvent evt) {
              set(null);
            }
          };
        }

        clip.addAncestorListener(_lstnr);
      } else {
        _lstnr = null;
      }

      // ClipEdit replays set with undoable false, so undo and redo do not record a new edit.
      if ( undoable && _undoOn() ) {
        addUndoEdit(new ClipEdit(LxComponent.this, old));
      }

      // Listeners get componentShown on every clip change.
      _comp_lstnrs.fireShown();
    }
  }

  /**
   * Fires LxComponentEvents. As in AncestorListeners, the static feeders take their arguments from
   * static fields set just before each fire call.
   */
  private static final class ComponentListeners
      extends Listener
      implements Serializable {

    private final LxComponent _host;

    public ComponentListeners(LxComponent host) {
      _host = host;
    }

    /**
     * All components share a single pooled event. While it is handed out, a nested fire gets a
     * fresh event, which _releaseEvent does not touch.
     */
    private LxComponentEvent _getEvent(int id) {
      if ( _comp_ev_used ) {
        return new LxComponentEvent(_host, id);
      }

      if ( COMP_EV == null ) {
        COMP_EV = new LxComponentEvent(_host, id);
      } else {
        COMP_EV._reset(_host, id);
      }

      _comp_ev_used = true;

      return COMP_EV;
    }

    private void _releaseEvent(LxComponentEvent e) {
      if ( e == COMP_EV ) {
        _comp_ev_used = false;
        e._reset(null, 0);
      }
    }

    /**
     * Set by fireHidden and fireResized, and read by the HIDDEN and RESIZED feeders to mark the
     * event as not undoable.
     */
    static private boolean _undoable;
    // event id 103: component hidden
    static private final Feeder2 HIDDEN = new Feeder2() {
      public Object getEvent(Object host) {
	LxComponentEvent evt = ((ComponentListeners)host)._getEvent(103);
        if ( ! _undoable ) {
	  evt._setNotUndoable();
        }
	return evt;
      }
      public void fire(Object lstnr, Object e) {
	((LxComponentListener)lstnr).componentHidden((LxComponentEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((ComponentListeners)host)._releaseEvent((LxComponentEvent)e);
      }
    };

    /**
     * Fire all <i>hidden</i> <code>LxComponentListener</code>s of this
     * <code>LxComponent</code>.
     *
     * @see	LxComponentEvent
     */
    public void fireHidden(boolean undoable) {
      _undoable = undoable;
      fire(HIDDEN, this);
    }

    static private Rectangle2D _old_stroke;
    // event id 679: component morphed
    static private final Feeder2 MORPHED = new Feeder2() {
      public Object getEvent(Object host) {
	LxComponentEvent evt = ((ComponentListeners)host)._getEvent(679);
        evt._resetBounds(_old_bounds, _old_stroke);
	return evt;
      }
      public void fire(Object lstnr, Object e) {
	((LxComponentListener)lstnr).componentMorphed((LxComponentEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((ComponentListeners)host)._releaseEvent((LxComponentEvent)e);
      }
    };

    /**
     * Fire all <i>morphed</i> <code>LxComponentListener</code>s of this
     * <code>LxComponent</code>.
     *
     * @see	LxComponentEvent
     */
    public void fireMorphed(Rectangle2D old_stroke) {
      _old_stroke = old_stroke;
      fire(MORPHED, this);
      _old_stroke = null;
    }

    static private Point2D _old;
    // event id 100: component moved
    static private final Feeder2 MOVED = new Feeder2() {
      public Object getEvent(Object host) {
	LxComponentEvent evt = ((ComponentListeners)host)._getEvent(100);
	evt._resetCenter(_old);
        evt._resetBounds(_old_bounds, _old_stroke);
	return evt;
      }
      public void fire(Object lstnr, Object e) {
	((LxComponentListener)lstnr).componentMoved((LxComponentEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((ComponentListeners)host)._releaseEvent((LxComponentEvent)e);
      }
    };

    /**
     * Fire all <i>moved</i> <code>LxComponentListener</code>s of this
     * <code>LxComponent</code>.
     *
     * @see	LxComponentEvent
     */
    public void fireMoved(Point2D old) {
      _old = old;
      fire(MOVED, this);
      _old = null;
    }

    static private Rectangle2D _old_bounds;
    // event id 101: component resized
    static private final Feeder2 RESIZED = new Feeder2() {
      public Object getEvent(Object host) {
	LxComponentEvent evt = ((ComponentListeners)host)._getEvent(101);
        evt._resetBounds(_old_bounds, _old_stroke);
        if ( ! _undoable ) {
	  evt._setNotUndoable();
        }
	return evt;
      }
      public void fire(Object lstnr, Object e) {
	((LxComponentListener)lstnr).componentResized((LxComponentEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((ComponentListeners)host)._releaseEvent((LxComponentEvent)e);
      }
    };

    /**
     * Fire all <i>resized</i> <code>LxComponentListener</code>s of this
     * <code>LxComponent</code>.
     *
     * @see	LxComponentEvent
     */
    public void fireResized(Rectangle2D old_bounds,
			    Rectangle2D old_stroke,
			    boolean undoable) {
      _old_bounds = old_bounds;
      _old_stroke = old_stroke;
      // _undoable is not cleared afterwards; every fire method that reads it sets it first.
      _undoable = undoable;
      fire(RESIZED, this);
      _old_bounds = null;
      _old_stroke = null;
    }

    // event id 102: component shown
    static private final Feeder2 SHOWN = new Feeder2() {
      public Object getEvent(Object host) {
	return ((ComponentListeners)host)._getEvent(102);
      }
      public void fire(Object lstnr, Object e) {
	((LxComponentListener)lstnr).componentShown((LxComponentEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((ComponentListeners)host)._releaseEvent((LxComponentEvent)e);
      }
    };

    /**
     * Fire all <i>shown</i> <code>LxComponentListener</code>s of this
     * <code>LxComponent</code>.
     *
     * @see	LxComponentEvent
     */
    public void fireShown() {
      fire(SHOWN, this);
    }

    // event id 678: zoomable changed
    static private final Feeder2 ZOOMABLE = new Feeder2() {
      public Object getEvent(Object host) {
	return ((ComponentListeners)host)._getEvent(678);
      }
      public void fire(Object lstnr, Object e) {
	((LxComponentListener)lstnr).componentZoomableChanged((LxComponentEvent)e);
      }
      public void releaseEvent(Object host, Object e) {
	((ComponentListeners)host)._releaseEvent((LxComponentEvent)e);
      }
    };

    /**
     * Fire all <i>zoomableChanged</i> <code>LxComponentListener</code>s of this
     * <code>LxComponent</code>.
     *
     * @see	LxComponentEvent
     */
    public void fireZoomableChanged() {
      fire(ZOOMABLE, this);
    }
  }

  /**
   * Lazily built list of handles. _max_size is the largest handle size and is kept current on add,
   * remove and handle morph.
   */
  private final class Handles implements Serializable {
    private Storage _list = null;
    private int     _max_size = 0;

    public void add(LxHandle h, boolean test_double) {
      _init();

      // test_double is false for the standard handles, so only handles added through addHandle are
      // checked for duplicates.
      if ( test_double && _list.contains(h) ) {
	throw new IllegalArgumentException("handle already exists");
      }

      // A handle still attached to a component is detached from it first.
      if ( h.getComponent() != null ) {
	h._addNotify(null);
      }

      // HANDLE_LSTNR keeps _max_size current when this handle changes size.
      h.addHandleListener(HANDLE_LSTNR);

      if ( h.getSize() > _max_size ) {
        _max_size = h.getSize();
      }

      _list.addElement(h);

      // The handle is attached to this component only after it is in the list.
      h._addNotify(LxComponent.this);

      if ( isSelected() ) {
      }
    }

    private void _calcMaxSize() {
      if ( _list == null ) {
	_max_size = 0;
        return;
      }

      _max_size = 0;

      for ( int i = 0, n = _list.size(); i < n; ++ i ) {
	LxHandle h = (LxHandle)_list.elementAt(i);

        _max_size = Math.max(_max_size, h.getSize());
      }
    }

    public LxHandle get(int index) {
      _init();

      return (LxHandle)_list.elementAt(index);
    }

    /**
     * _list is assigned before createHandles runs. The _addHandle calls made by createHandles then
     * find the list already there and do not start creation again.
     */
    private void _init() {
      if (_list == null) {
	_list = new Storage(_getInitialHandleCount(), 1);

        createHandles();
      }
    }

    public int getCount() {
      _init();

      if ( _list == null ) {
        return 0;
      }

      return _list.size();
    }

    public int getIndex(LxHandle h) {
      _init();

      if ( _list == null ) {
        return -1;
      }

      return _list.indexOf(h);
    }

    public int getMaxSize() {
      _init();

      return _max_size;
    }

    public void remove(LxHandle h) {
      if ( (_list == null) || ! _list.contains(h) ) {
	throw new IllegalArgumentException("handle doesn't exists");
      }

      _list.removeElement(h);

      // Only removing a handle of the largest size can lower the maximum, so only then is it
      // recomputed.
      if ( h.getSize() == _max_size ) {
        _calcMaxSize();
      }

      h._addNotify(null);

      if ( isSelected() ) {
      }
    }

    public void removeAll() {
      LxHandle h;

      // When the list was never built, an empty one is created without calling createHandles.
      // Later calls see an existing list, so the standard handles are then never added.
      if ( _list == null ) {
	_list = new Storage(_getInitialHandleCount(), 1);
        return;
      }

      while ( _list.size() > 0 ) {
	h = (LxHandle)_list.elementAt(0);
	_list.removeElementAt(0);

	// Each handle is detached after it has left the list.
	h._addNotify(null);

	if ( isSelected() ) {
	}
      }

      _max_size = 0;
    }

    public LxHandle[] toArray() {
       _init();

       if ( _list == null ) {
         return new LxHandle[0];
       }

       LxHandle[] h = new LxHandle[_list.size()];

       _list.copyInto(h);

       return h;
    }
  }

  /**
   * Holds the popup menu. POPUP_LSTNR is added as a mouse listener the first time a menu is set,
   * and never again once removeListener has cleared it.
   */
  private final class Popup implements Serializable {
    private transient JPopupMenu   _value = null;
    private boolean                _added = false;
    private LxMouseListener _lstnr = POPUP_LSTNR;

    public void set(JPopupMenu v) {
      if ( _value == v ) {
        return;
      }

      if ( ! _added && (_lstnr != null) ) {
        _added = true;
        addMouseListener(_lstnr);
      }

      _value = v;
    }

    public void removeListener() {
      if ( _lstnr != null ) {
	if ( _added ) {
	  removeMouseListener(_lstnr);
          _added = false;
        }

        _lstnr = null;
      }
    }
  }

  /**
   * Holds the parent container and relays ancestor events. Forwarding listeners on the parent
   * exist only while this component has at least one LxAncestorListener.
   */
  private final class Parent implements Serializable {
    private LxContainer _val = null;
    private LxAncestorListener _ancestor_lstnr = null;
    private LxComponentAdapter _component_lstnr = null;
    private AncestorListeners  _ancst_lstnrs = null;

    public void set(LxContainer v) {
      if ( v == _val ) {
	return;
      }

      LxContainer old_val = _val;

      _val = v;

      // Without ancestor listeners, only the parent field changes and no ancestor event is fired.
      if ( _ancst_lstnrs != null ) {
        // A parent that is not an LxComponent gets no listeners, so its own moves and removal are
        // not relayed.
        if ( old_val instanceof LxComponent ) {
          _detachListeners((LxComponent)old_val);
        }

        if ( (v != null) &&
	     (_component_lstnr == null) && (_ancestor_lstnr == null) ) {
          _createListeners();
	}

        // Joining a parent fires ancestorAdded with this component as ancestor and the new parent
        // as ancestor parent. Leaving fires ancestorRemoved with the old parent.
        if ( v != null ) {
	  _ancst_lstnrs.fireAdded(LxComponent.this, v);
        } else {
	  _ancst_lstnrs.fireRemoved(LxComponent.this, old_val);
        }

        if ( v instanceof LxComponent ) {
          _attachListeners((LxComponent)v);
        }
      }

      // Runs on every parent change, whether or not ancestor listeners exist.
      _notifyParentChanged(old_val);
    }

    private void _attachListeners(LxComponent c) {
      c.addAncestorListener(_ancestor_lstnr);
      c.addComponentListener(_component_lstnr);
    }

    private void _detachListeners(LxComponent c) {
      c.removeAncestorListener(_ancestor_lstnr);
      c.removeComponentListener(_component_lstnr);
    }

    /**
     * The component listener turns the parent's own hidden, moved and shown events into ancestor
     * events. The ancestor listener passes on events from further up, so each level relays the
     * chain down to its children.
     */
    private void _createListeners() {
      _component_lstnr = new LxComponentAdapter() {
        public void componentHidden(LxComponentEvent evt) {
          _ancst_lstnrs.fireRemoved(evt.getComponent(), evt.getComponent().getParent());
        }

        public void componentMoved(LxComponentEvent evt) {
          _ancst_lstnrs.fireMoved(evt.getComponent(), evt.getComponent().getParent());
	}

        public void componentShown(LxComponentEvent evt) {
          _ancst_lstnrs.fireAdded(evt.getComponent(), evt.getComponent().getParent());
        }
      };

      _ancestor_lstnr = new LxAncestorListener() {
          public void ancestorAdded(LxAncestorEvent evt) {
	    _ancst_lstnrs.fireAdded(evt.getAncestor(), evt.getAncestorParent());
          }

          public void ancestorMoved(LxAncestorEvent evt) {
	    _ancst_lstnrs.fireMoved(evt.getAncestor(), evt.getAncestorParent());
          }

          public void ancestorRemoved(LxAncestorEvent evt) {
	    _ancst_lstnrs.fireRemoved(evt.getAncestor(), evt.getAncestorParent());
          }
      };
    }

    public void addListener(LxAncestorListener listener) {
      if ( _ancst_lstnrs == null ) {
	_ancst_lstnrs = new AncestorListeners(LxComponent.this);
      }

      _ancst_lstnrs.add(listener);

      // The first listener attaches forwarding listeners to a parent that is already set; later
      // listeners reuse them.
      if ( (_val != null) &&
	   (_val instanceof LxComponent) && (_ancst_lstnrs.getSize() == 1) ) {
        _createListeners();
        _attachListeners((LxComponent)_val);
      }
    }

    public void removeListener(LxAncestorListener listener) {
      if ( _ancst_lstnrs == null ) {
        return;
      }

      _ancst_lstnrs.remove(listener);

      // Once the last listener is gone, the forwarding listeners are detached from the parent and
      // dropped.
      if ( _ancst_lstnrs.getSize() == 0 ) {
        if ( (_val != null) && (_val instanceof LxComponent) ) {
          _detachListeners((LxComponent)_val);
	}

        _ancst_lstnrs = null;
        _ancestor_lstnr = null;
        _component_lstnr = null;
      }
    }
  }

  /**
   * The support object is built with the first listener. It is dropped once hasListeners(null)
   * reports no listener registered for all properties.
   */
  private final class Properties implements Serializable {
    private SwingPropertyChangeSupport _lstnrs;

    public void addListener(PropertyChangeListener listener) {
      if ( _lstnrs == null ) {
	_lstnrs = new SwingPropertyChangeSupport(LxComponent.this);
      }

      _lstnrs.addPropertyChangeListener(listener);
    }

    public void fire(String prop, LxComponent comp, Object old, Object cur) {
      if ( _lstnrs == null ) {
        return;
      }

      _lstnrs.firePropertyChange(new PropertyChangeEvent(comp, prop, old, cur));
    }

    public void removeListener(PropertyChangeListener listener) {
      _lstnrs.removePropertyChangeListener(listener);

      if ( ! _lstnrs.hasListeners(null) ) {
	_lstnrs = null;
      }
    }
  }

  private final class Selection implements Serializable {
    private final ItemListeners _item_lstnrs = new ItemListeners();
    private boolean             _val         = false;
    private boolean             _selectable  = true;

    public Object[] getSelectedObjects() {
      if ( _val ) {
        return new Object[]{LxComponent.this};
      } else {
        return null;
      }
    }

    public void set(boolean new_state) {
      // An unselectable component keeps its state: neither selecting nor deselecting it has any
      // effect.
      if ( (new_state == _val) || ! _selectable ) {
	return;
      }

      _val = new_state;

      _item_lstnrs.fireStateChanged(LxComponent.this, LxComponent.this, isSelected());
    }

    public void setSelectable(boolean selectable) {
      if ( selectable == _selectable ) {
        return;
      }

      // Turning selection off leaves a current selection in place.
      if ( !selectable && _val ) {
      }

      _selectable = selectable;
    }
  }

  /**
   * Per-component cache of action instances, built on demand from the classes in _registry.
   */
  private final class Actions implements Serializable {
    private Hashtable _list = null;

    public LxAbstractAction get(String id, Class c) {
      LxAbstractAction a;

      // On first use, LOCK_LSTNR is added so that locking the component disables every cached
      // action.
      if ( _list == null ) {
	_list = new Hashtable();

        addPropertyChangeListener(LOCK_LSTNR);
      } else {
        a = (LxAbstractAction)_list.get(id);

	if ( a != null ) {
	  return a;
	}
      }

      // The class is looked up from c upward through its superclasses.
      Class actClass = getActionClass(id, c);
      if ( actClass == null ) {
        System.err.println("no registered class: " + id);
        return null;
      }

      // action classes take the owning component as their only constructor argument
      try {
	// The constructor's single parameter type is the declaring class of the action class. For the
	// nested actions here that is LxComponent, which matches their constructors taking the host.
	Constructor cstr = actClass.getDeclaredConstructor(
	                     new Class[] {actClass.getDeclaringClass()});
	a = (LxAbstractAction)cstr.newInstance(new Object[] {LxComponent.this});
	// The action is cached under its getActionName. A later get by id finds it in the cache only
	// when the two names are the same.
	_list.put(a.getActionName(), a);

	if ( isLocked() ) {
	  a.setAlwaysDisabled(true);
	}

	return a;
      } catch (Exception ex) {
      }

      // Reached when construction failed; the failure is not reported.
      return null;
    }

    public void setActionEnabled(String id, boolean enabled) {
      if ( _list == null ) {
        return;
      }

      // getAction may create the action just to change it.
      LxAbstractAction a = (LxAbstractAction)getAction(id);

      if ( a != null ) {
        a.setEnabled(enabled);
      }
    }

    public void setActionState(String id, boolean state) {
      if ( _list == null ) {
        return;
      }

      // The cast expects every id passed here to name a toggle action.
      LxAbstractToggleAction a = (LxAbstractToggleAction)getAction(id);

      if ( a != null ) {
        a.setState(state);
      }
    }

    /**
     * Builds every action registered for c and its superclasses before returning the cached ones.
     */
    public LxAbstractAction[] toArray(Class c) {
      Class klass = c;

      for ( ; klass != null; ) {
	try {
	  Hashtable registry = (Hashtable)_registry.get(klass);

	  if ( registry == null ) {
            continue;
          }

	  for ( Enumeration e = registry.keys(); e.hasMoreElements(); ) {
	    String id = (String)e.nextElement();

	    // Ids that are already cached are not rebuilt.
	    if ( (_list == null) || ! _list.containsKey(id) ) {
	      get(id, klass);
	    }
	  }
	} finally {
	  // This also runs on continue, so a class without a registry still moves the walk to its
	  // superclass. The loop ends after Object.
	  klass = klass.getSuperclass();
        }
      }

      LxAbstractAction[] l = new LxAbstractAction[_list.size()];

      return (LxAbstractAction[])_list.values().toArray(l);
    }
  }

  /**
   * Undo and redo both swap values: the current bounds are saved before the stored ones are
   * applied, so one edit serves both directions.
   */
  private static final class BoundsEdit extends LooxCollapsableEdit {
    private Rectangle2D _value;

    public BoundsEdit(LxComponent host, Rectangle2D old_value) {
      super(host, Resources.get(RESHAPE_UNDO, "reshape"));

      _value = old_value;
    }

    void _setValue(LooxCollapsableEdit e) {
      _value = ((BoundsEdit)e)._value;
    }

    void _undoEdit(boolean redo) {
      LxComponent c = (LxComponent)_getHost();
      Rectangle2D r = c.getBounds2D();
      // false keeps the restore itself from being recorded as a new edit.
      c._setBounds(_value.getX(),     _value.getY(),
                   _value.getWidth(), _value.getHeight(), false);
      _value = r;
    }
  }

  private static final class CenterEdit extends LooxCollapsableEdit {
    private Point2D _value;

    public CenterEdit(LxComponent host, Point2D old_value) {
      super(host, Resources.get(MOVE_UNDO, "move"));

      _value = old_value;
    }

    void _setValue(LooxCollapsableEdit e) {
      _value = ((CenterEdit)e)._value;
    }

    void _undoEdit(boolean redo) {
      LxComponent c = (LxComponent)_getHost();
      Point2D p = c.getCenter();
      c._setCenter(_value.getX(), _value.getY(), false);
      _value = p;
    }
  }

  private static final class ClipEdit extends LooxUndoableEdit {
    private static final String CLIP_UNDO = "clipUndo";

    private LxComponent _value;

    public ClipEdit(LxComponent host, LxComponent old_value) {
      super(host, Resources.get(CLIP_UNDO, "clip"));

      _value = old_value;
    }

    void _undoEdit(boolean redo) {
      LxComponent c = (LxComponent)_getHost();
      LxComponent v = c.getClipComponent();

      // setClipComponent drops _clip when the clip is cleared, so undo may have to build it again.
      if ( c._clip == null ) {
        c._clip = c.new Clip();
      }

      c._clip.set(_value, false);

      _value = v;
    }
  }

  private static final class NameEdit extends LooxUndoableEdit {
    private String _value;

    public NameEdit(LxComponent host, String old_value) {
      super(host, Resources.get(NAME_CHANGE_UNDO, "name change"));

      _value = old_value;
    }

    void _undoEdit(boolean redo) {
      LxComponent c = (LxComponent)_getHost();
      String n = c.getName();
      c._setName(_value, false);
      _value = n;
    }
  }

  private static final class SizeEdit extends LooxCollapsableEdit {
      private Dimension2D _value;

      public SizeEdit(LxComponent host, Dimension2D old_value) {
        super(host, Resources.get(RESIZE_UNDO, "resize"));
  
        _value = old_value;
      }
  
      void _setValue(LooxCollapsableEdit e) {
        _value = ((SizeEdit)e)._value;
      }
  
      void _undoEdit(boolean redo) {
        LxComponent c = (LxComponent)_getHost();
        Dimension2D d = c.getSize();
        c._setSize(_value.getWidth(), _value.getHeight(), false);
        _value = d;
      }
    }

    static private final class LockEdit extends LooxUndoableEdit {
    public LockEdit(LxComponent host, boolean old_value) {
      super(host, Resources.get(LOCK_UNDO, "lock"), old_value);
    }

    /**
     * _undoEdit receives the value to apply and passes false so the change is not recorded again.
     */
    void _undoEdit(boolean lock) {
      ((LxComponent)_getHost())._setLocked(lock, false);
    }
  }

    static private final class ZoomableEdit extends LooxUndoableEdit {
      public ZoomableEdit(LxComponent host, boolean old_value) {
        super(host, Resources.get(ZOOMABLE_UNDO, "zoomable"), old_value);
      }

      void _undoEdit(boolean zoomable) {
        ((LxComponent)_getHost())._setZoomable(zoomable, false);
      }
    }

    static private final class VisibleEdit extends LooxUndoableEdit {
      public VisibleEdit(LxComponent host, boolean old_value) {
        super(host, Resources.get(HIDE_UNDO, "hide"), old_value);
      }

      void _undoEdit(boolean visible) {
        ((LxComponent)_getHost())._setVisible(visible, false);
      }
    }

    static private final class SensitiveEdit extends LooxUndoableEdit {
      public SensitiveEdit(LxComponent host, boolean old_value) {
        super(host, Resources.get(SENSITIVE_UNDO, "sensitive"), old_value);
      }

      void _undoEdit(boolean sensitive) {
        ((LxComponent)_getHost())._setSensitive(sensitive, false);
      }
    }

    static private final class ResizableEdit extends LooxUndoableEdit {
      public ResizableEdit(LxComponent host, boolean old_value) {
        super(host, Resources.get(RESIZABLE_UNDO, "resizable"), old_value);
      }

      void _undoEdit(boolean resizable) {
        ((LxComponent)_getHost())._setUserResizable(resizable, false);
      }
    }

    static private final class MovableEdit extends LooxUndoableEdit {
      public MovableEdit(LxComponent host, boolean old_value) {
        super(host, Resources.get(MOVABLE_UNDO, "movable"), old_value);
      }

      void _undoEdit(boolean movable) {
        ((LxComponent)_getHost())._setUserMovable(movable, false);
      }
    }

  private static final class BlinkAction extends LxAbstractToggleAction
      implements Serializable {
    private final LxComponent owner;

    BlinkAction(LxComponent host) {
      super(LxComponent.BLINK_ACTION,
	    "Blink",
	    "Component does not blink",
	    null,
	    "Blink",
	    "Component blinks",
            null,
	    false,
	    true);

      owner = host;
      setState(host.isBlinkingEnabled());
    }

    /**
     * The state is read back after the setter, so it follows the component even when the setter
     * changed nothing.
     */
    public void processAction(ActionEvent evt) {
      boolean blink_enabled = owner.isBlinkingEnabled();
      owner.setBlinkingEnabled(!blink_enabled);
      setState(owner.isBlinkingEnabled());
    }
  }

  private static final class BlinkEdit extends LooxUndoableEdit {
    public BlinkEdit(LxComponent host, boolean old_value) {
      super(host, Resources.get(BLINK_UNDO, "blink"), old_value);
    }

    void _undoEdit(boolean blink_enable) {
      ((LxComponent)_getHost())._setBlinkingEnabled(blink_enable, false);
    }
  }

  private static final class EditNameAction extends LxAbstractAction
      implements Serializable {
    private final LxComponent owner;

    EditNameAction(LxComponent host) {
      super(LxComponent.EDIT_NAME_ACTION,
	    "Name...",
	    "Edit the name of this object.",
	    null,
	    true);

      owner = host;
    }

    public void processAction(ActionEvent evt) {
      Object msg             = null;
      String title           = Resources.get("edit-name-dialogTitle", "Name Input");
      Component par          = (Component)evt.getSource();
      // The event source is the dialog's parent; with no source nothing happens.
      if ( par == null ) {
	return;
      }

      // message type 3: question
      Object v = DialogFrame.showInputDialog(par,
		                             msg,
					     title,
					     3,
					     null,
					     null,
					     owner.getName());

      // A null result leaves the name unchanged.
      if ( v != null ) {
        owner.setName((String)v);
      }
    }
  }

  private static final class OpaqueAction extends LxAbstractToggleAction
      implements Serializable {
    private final LxComponent owner;

    OpaqueAction(LxComponent host) {
      super(LxComponent.OPAQUE_ACTION,
	    "Opaque",
	    "Component not opaque",
	    null,
	    "Opaque",
	    "Component opaque",
	    null,
	    true,
	    true);

      owner = host;
      setState(host.isOpaque());
    }

    public void processAction(ActionEvent evt) {
      boolean opaque = owner.isOpaque();
      owner.setOpaque(!opaque);
      setState(owner.isOpaque());
    }
  }

  private static final class ResizableAction extends LxAbstractToggleAction
  implements Serializable {
    private final LxComponent owner;

    ResizableAction(LxComponent host) {
      super(LxComponent.RESIZABLE_ACTION,
	    "Resizable",
	    "Component not user resizable",
	    null,
	    "Resizable",
	    "Component user resizable",
	    null,
	    true, true);

      owner = host;
      setState(host.isUserResizable());
    }

    public void processAction(ActionEvent evt) {
      boolean resizable = owner.isUserResizable();
      owner.setUserResizable(!resizable);
      setState(owner.isUserResizable());
    }
  }

  private static final class MovableAction extends LxAbstractToggleAction
  implements Serializable {
    private final LxComponent owner;

    MovableAction(LxComponent host) {
      super(LxComponent.MOVABLE_ACTION,
	    "Movable",
	    "Component not user movable",
	    null,
	    "Movable",
	    "Component user movable",
	    null,
	    true, true);

      owner = host;
      setState(host.isUserMovable());
    }

    public void processAction(ActionEvent evt) {
      boolean movable = owner.isUserMovable();
      owner.setUserMovable(!movable);
      setState(owner.isUserMovable());
    }
  }

  private static final class HideAction extends LxAbstractAction
      implements Serializable {
    private final LxComponent owner;

    HideAction(LxComponent host) {
      super(HIDE_ACTION,
	    "Hide",
	    "Hide the component",
	    null,
	    true);

      owner = host;
    }

    public void processAction(ActionEvent evt) {
      owner.setVisible(false);
    }
  }

  private static final class LockUnlockAction extends LxAbstractToggleAction
      implements Serializable {
    private final LxComponent owner;

    LockUnlockAction(LxComponent host) {
      super(LxComponent.LOCK_ACTION,
	    "Locked",
	    "Unlock the component",
	    null,
	    "Locked",
	    "Lock the component",
	    null,
	    false,
	    true);

      owner = host;
      setState(host.isLocked());
    }

    public void processAction(ActionEvent evt) {
      boolean lock = owner.isLocked();
      owner.setLocked(!lock);
      setState(owner.isLocked());
    }

    /**
     * This action stays enabled when LOCK_LSTNR disables all actions on lock, so a locked
     * component can still be unlocked through it.
     */
    public void setAlwaysDisabled(boolean disable) {
      // do nothing
    }
  }

  private static final class SensitiveAction extends LxAbstractToggleAction
      implements Serializable {
  private final LxComponent owner;

    SensitiveAction(LxComponent host) {
      super(LxComponent.SENSITIVE_ACTION,
	    "Sensitive",
	    "Component not sensitive",
	    null,
	    "Sensitive",
	    "Component sensitive",
	    null,
	    true,
	    true);

      owner = host;
      setState(host.isSensitive());
    }

    public void processAction(ActionEvent evt) {
      boolean sensitive = owner.isSensitive();
      owner.setSensitive(!sensitive);
      setState(owner.isSensitive());
    }
  }

  private static final class ZoomableAction extends LxAbstractToggleAction
      implements Serializable {
  private final LxComponent owner;

    ZoomableAction(LxComponent host) {
      super(LxComponent.ZOOMABLE_ACTION,
	    "Zoomable",
	    "Component not zoomable",
	    null,
	    "Zoomable",
	    "Component zoomable",
	    null,
	    true,
	    true);

      owner = host;
      setState(host.isZoomable());
    }

    public void processAction(ActionEvent evt) {
      boolean zoomable = owner.isZoomable();
      owner.setZoomable(!zoomable);
      setState(owner.isZoomable());
    }
  }

  private final class MotionListeners
      extends Listener
      implements Serializable {
    private MotionListeners() {
      super();
    }

    /**
     * Fire all <i>dragged</i> <code>LxMouseMotionListener</code>s of this
     * graphical object.
     *
     * @param evt		<code>MouseEvent</code> that has caused the event.
     * @param mouse_x		x location (of <code>evt</code>) in LooX coordinates
     * @param mouse_y		y location (of <code>evt</code>) in LooX coordinates
     * @param delta_x		x distance from last drag event
     * @param delta_y		y distance from last drag event
     *
     * @see	MouseEvent
     * @see	LxMouseEvent
     */
    public void fireDragged(final MouseEvent evt,
			    final double mouse_x,
			    final double mouse_y,
			    final double delta_x,
			    final double delta_y) {
      fire(new Feeder() {
        public Object getEvent(Object user) {
          // event id 506: mouse dragged
          return new LxMouseEvent(evt,
			          506,
			          LxComponent.this,
				  mouse_x, mouse_y,
				  delta_x, delta_y);
        }

	public void fire(Object lstnr, Object e) {
	  ((LxMouseMotionListener)lstnr).mouseDragged((LxMouseEvent)e);
        }
      });
    }
  }

	  /**
		 * Mouse listeners of a <code>LxComponent</code>.
		 *
		 * <p>Events are reported in LooX coordinates. Depending on the
		 * graph's (or the global) setting a default double click
		 * listener is registered.</p>
		 */
	private final class MouseListeners
	extends Listener
      implements Serializable {
    private LxMouseListener _double_click = null;

    /**
     * Whether the default double-click listener is installed is decided once, when this object is
     * created. The graph's setting decides when the component is in a graph, otherwise the global
     * setting does.
     */
    public MouseListeners() {
      super();

      LxAbstractGraph graph = (LxAbstractGraph)getGraph();
      if ( ((graph != null) && graph.getDefaultDoubleClickActionActive()) ||
           ((graph == null) && Lx.getDefaultDoubleClickActionActive()) ) {
        _double_click = DOUBLE_CLICK_LSTNR;

        MouseListeners.this.add(_double_click);
      } else {
        _double_click = null;
      }
    }

    /**
     * Fire all <i>doubleClicked</i> <code>LxMouseListener</code>s of this
     * graphical object.
     *
     * @param orig_evt		<code>MouseEvent</code> that has caused the event.
     * @param mouse_x		x location (of <code>orig_evt</code>) in LooX coordinates
     * @param mouse_y		y location (of <code>orig_evt</code>) in LooX coordinates
     *
     * @see	MouseEvent
     * @see	LxMouseEvent
     */
    public void fireDoubleClicked(final MouseEvent orig_evt,
				  final double mouse_x,
				  final double mouse_y) {
      fire(new Feeder() {
        public Object getEvent(Object user) {
          // event id 507: mouse double clicked
          return new LxMouseEvent(orig_evt,
			          507,
			          LxComponent.this,
				  mouse_x, mouse_y,
				  0.0, 0.0);
        }

	public void fire(Object lstnr, Object e) {
	  ((LxMouseListener)lstnr).mouseDoubleClicked((LxMouseEvent)e);
        }
      });
    }

    /**
     * Fire all <i>mousePopup</i> <code>LxMouseListener</code>s of this
     * graphical object.
     *
     * @param orig_evt		<code>MouseEvent</code> that has caused the event.
     * @param mouse_x		x location (of <code>orig_evt</code>) in LooX coordinates
     * @param mouse_y		y location (of <code>orig_evt</code>) in LooX coordinates
     *
     * @see	MouseEvent
     * @see	LxMouseEvent
     */
    public void firePopup(final MouseEvent orig_evt,
			  final double mouse_x,
			  final double mouse_y) {
      fire(new Feeder() {
        public Object getEvent(Object user) {
          // event id 508: mouse popup
          return new LxMouseEvent(orig_evt,
			          508,
			          LxComponent.this,
				  mouse_x, mouse_y,
				  0.0, 0.0);
        }

	public void fire(Object lstnr, Object e) {
	  ((LxMouseListener)lstnr).mousePopup((LxMouseEvent)e);
        }
      });
    }

    /**
     * Fire all <i>mousePressed</i> <code>LxMouseListener</code>s of this
     * graphical object.
     *
     * @param orig_evt		<code>MouseEvent</code> that has caused the event.
     * @param mouse_x		x location (of <code>orig_evt</code>) in LooX coordinates
     * @param mouse_y		y location (of <code>orig_evt</code>) in LooX coordinates
     *
     * @see	MouseEvent
     * @see	LxMouseEvent
     */
    public void firePressed(final MouseEvent orig_evt,
			    final double mouse_x,
			    final double mouse_y) {
      fire(new Feeder() {
        public Object getEvent(Object user) {
          // event id 501: mouse pressed
          return new LxMouseEvent(orig_evt,
			          501,
			          LxComponent.this,
				  mouse_x, mouse_y,
				  0.0, 0.0);
        }

	public void fire(Object lstnr, Object e) {
	  ((LxMouseListener)lstnr).mousePressed((LxMouseEvent)e);
        }
      });
    }

    /**
     * Fire all <i>mouseReleased</i> <code>LxMouseListener</code>s of this
     * graphical object.
     *
     * @param orig_evt		<code>MouseEvent</code> that has caused the event.
     * @param mouse_x		x location (of <code>orig_evt</code>) in LooX coordinates
     * @param mouse_y		y location (of <code>orig_evt</code>) in LooX coordinates
     *
     * @see	MouseEvent
     * @see	LxMouseEvent
     */
    public void fireReleased(final MouseEvent orig_evt,
			     final double mouse_x,
			     final double mouse_y) {
      fire(new Feeder() {
        public Object getEvent(Object user) {
          // event id 502: mouse released
          return new LxMouseEvent(orig_evt,
			          502,
			          LxComponent.this,
				  mouse_x, mouse_y,
				  0.0, 0.0);
        }

	public void fire(Object lstnr, Object e) {
	  ((LxMouseListener)lstnr).mouseReleased((LxMouseEvent)e);
        }
      });
    }

    public void removeDoubleClick() {
      if ( _double_click != null ) {
        MouseListeners.this.remove(_double_click);
	_double_click = null;
      }
    }
  }

  /**
   * Evaluates a point at a fraction along the outline from getTrajectoryShape. The drawing
   * segments are counted once and cached in _num_segs until TRAJ_LSTNR resets the count on morph.
   * Because the field is transient, the segments are also recounted after deserialization.
   */
  private final class Trajectory implements Serializable {
    private transient int _num_segs = 0;

    private final Point2D _first = new Point2DDouble(0.0, 0.0);
    private final Point2D _p1    = new Point2DDouble(0.0, 0.0);
    private final Point2D _p2    = new Point2DDouble(0.0, 0.0);

    public Trajectory() {
      addComponentListener(TRAJ_LSTNR);
    }

    /**
     * dp[0] holds the n + 1 control points: p1, then the n - 1 inner points taken from cp in
     * pairs, then p2. Each row i blends neighbouring points of row i - 1 by t, and dp[n][0] is the
     * result. For a line from (0, 0) to (10, 0) at t = 0.3 this gives (3, 0).
     */
    private Point2D _calc(int n,
			  Point2D p1,
			  Point2D p2,
			  double[] cp,
			  double t,
			  Point2D result) {
      // De Casteljau evaluation of a Bezier segment of degree n at t.

      final double[][][] dp = new double[n+1][n+1][2];
      int i, j;

      dp[0][0][0] = p1.getX();
      dp[0][0][1] = p1.getY();

      dp[0][n][0] = p2.getX();
      dp[0][n][1] = p2.getY();

      for ( i = 1; i < n; ++ i ) {
	j = (i - 1) * 2;

	dp[0][i][0] = cp[j];
	dp[0][i][1] = cp[j + 1];
      }

      for ( i = 1; i <= n; ++ i ) {
	for ( j = 0; j <= n - i; ++ j ) {
	  dp[i][j][0] = ((1.0 - t) * dp[i - 1][j][0]) + (t * dp[i - 1][j + 1][0]);
	  dp[i][j][1] = ((1.0 - t) * dp[i - 1][j][1]) + (t * dp[i - 1][j + 1][1]);
	}
      }

      // The shape is relative to the center, so the center is added back to give graph
      // coordinates.
      dp[n][0][0] += getCenterX();
      dp[n][0][1] += getCenterY();

      result.setLocation(dp[n][0][0], dp[n][0][1]);

      return result;
    }

    /**
     * Returns the degree of the current segment (1 to 3), or 0 for a move and for a close that
     * ends where the subpath started. _p1 and _p2 become the start and end of the segment, and
     * _first the start of the subpath.
     */
    private int _getSegment(PathIterator path_iter, double[] cp) {
      int n = 0;

      switch ( path_iter.currentSegment(cp) ) {
        case PathIterator.SEG_LINETO:
          _p1.setLocation(_p2.getX(), _p2.getY());
          _p2.setLocation(cp[0], cp[1]);
          n = 1;
          break;
        case PathIterator.SEG_QUADTO:
          _p1.setLocation(_p2.getX(), _p2.getY());
          // For a quad, cp[0..1] is the control point and cp[2..3] the end; for a cubic, cp[0..3]
          // are the controls and cp[4..5] the end. _calc reads the controls from cp in this
          // layout.
          _p2.setLocation(cp[2], cp[3]);
	  n = 2;
          break;
        case PathIterator.SEG_CUBICTO:
          _p1.setLocation(_p2.getX(), _p2.getY());
          _p2.setLocation(cp[4], cp[5]);
	  n = 3;
          break;
        case PathIterator.SEG_CLOSE:
          // A close becomes a line back to the subpath start unless the pen is already there.
          if ( ! _p2.equals(_first) ) {
            _p1.setLocation(_p2.getX(), _p2.getY());
            _p2.setLocation(_first.getX(), _first.getY());
            n = 1;
          }
          break;
        case PathIterator.SEG_MOVETO:
          _first.setLocation(cp[0], cp[1]);
          _p1.setLocation(cp[0], cp[1]);
          _p2.setLocation(cp[0], cp[1]);
          break;
      }

      return n;
    }

    public Point2D get(Shape s, double t, Point2D p) {
      // t lies in [-1, 1], and a negative t counts the same as t + 1.
      if ( (t < -1.0) || (t > 1.0) ) {
	throw new IllegalArgumentException("bad percent");
      }

      double[] cp = new double[6];
      PathIterator path_iter = s.getPathIterator(null);

      // Counting walks the whole iterator, so a fresh one is taken for the evaluation pass.
      if ( _num_segs == 0 ) {
        while ( ! path_iter.isDone() ) {
          if ( _getSegment(path_iter, cp) > 0 ) {
            ++ _num_segs;
          }

          path_iter.next();
        }

        path_iter = s.getPathIterator(null);
      }

      if ( t < 0 ) {
        ++ t; // -1..0 => 0..1
      }

      // n is the index of the segment that holds t, and t becomes the position inside that
      // segment. The 1.001 keeps t = 1.0 inside the last segment. With 4 segments, 1.0 / 0.25025
      // gives n = 3 and t = (1.0 - 0.75) * 4 = 1.0; t = 0.6 gives n = 2 and t = (0.6 - 0.5) * 4 =
      // 0.4.
      int n = (int)(t / (1.001 / _num_segs));
      t -= (double)n / _num_segs;
      t *= _num_segs;

      int seg;

      // Skips n drawing segments; moves and empty closes are not counted.
      while ( n > 0 ) {
        if ( _getSegment(path_iter, cp) > 0 ) {
          -- n;
        }

        path_iter.next();
      }

      // Moves on to the next drawing segment, leaving its end points in _p1 and _p2.
      while ( (seg = _getSegment(path_iter, cp)) == 0 ) {
        path_iter.next();
      }

      return _calc(seg, _p1, _p2, cp, t, p);
    }
  }

  /**
   * One pooled component event and six pooled ancestor events, shared by all components. A used
   * flag marks a pooled event as handed out until it is released.
   */
  private static LxComponentEvent COMP_EV = null;
  private static boolean _comp_ev_used = false;
  private static final int ANCS_EV_COUNT = 6;
  private static LxAncestorEvent[] ANCS_EV = new LxAncestorEvent[ANCS_EV_COUNT];
  private static boolean[] _ancs_ev_used = new boolean[ANCS_EV_COUNT];

  /**
   * Maps a component class to a Hashtable from action name to action class.
   */
  static private final Hashtable   _registry = new Hashtable();

  public final static String BLINK_ACTION       = "toggle-blink-enable";
  public final static String MOVABLE_ACTION     = "toggle-movable";
  public final static String OPAQUE_ACTION      = "toggle-opaque";
  public final static String RESIZABLE_ACTION   = "toggle-resizable";
  public final static String LOCK_ACTION        = "toggle-lock";
  public final static String SENSITIVE_ACTION   = "toggle-sensitive";
  public final static String ZOOMABLE_ACTION    = "toggle-zoomable";
  public final static String EDIT_NAME_ACTION   = "edit-name";
  public final static String HIDE_ACTION        = "hide";

  final static protected String ATTRIBUTES_UNDO  = "component-attributesUndo";
  final static protected String BLINK_UNDO       = BLINK_ACTION + "Undo";
  final static protected String RESHAPE_UNDO     = "reshapeUndo";
  final static protected String MOVE_UNDO        = "moveUndo";
  final static protected String LOCK_UNDO        = LOCK_ACTION + "Undo";
  final static protected String MOVABLE_UNDO     = MOVABLE_ACTION + "Undo";
  final static protected String NAME_CHANGE_UNDO = EDIT_NAME_ACTION + "Undo";
  final static protected String RESIZABLE_UNDO   = RESIZABLE_ACTION + "Undo";
  final static protected String SENSITIVE_UNDO   = SENSITIVE_ACTION + "Undo";
  final static protected String RESIZE_UNDO      = "resizeUndo";
  final static protected String HIDE_UNDO        = HIDE_ACTION + "Undo";
  final static protected String ZOOMABLE_UNDO    = ZOOMABLE_ACTION + "Undo";

  /**
   * Set by removeHandle and removeAllHandles. When it is false, the standard resize listeners
   * remove themselves from a handle that is being removed.
   */
  private static boolean _keepStandardHandleListener = false;

  /**
   * Dragging the north-west handle moves the left and top edges. With width 100 and a drag of dx =
   * 10, x grows by 10 and the width becomes 90. Ghosts ignore the drag, and a drag that would make
   * the width or height zero or negative is dropped.
   */
  private static final LxHandleListener NW_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc = evt.getHandle().getComponent();
      double      width  = gc.getWidth()  - evt.getDeltaX();
      double      height = gc.getHeight() - evt.getDeltaY();

      if ( gc.isGhost() ) {
        return;
      }

      if ( (width > 0) && (height > 0) ) {
	gc.setBounds(gc.getX() + evt.getDeltaX(),
		     gc.getY() + evt.getDeltaY(),
		     width, height);
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
        evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener W_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc = evt.getHandle().getComponent();
      double          width = gc.getWidth() - evt.getDeltaX();

      if ( gc.isGhost() ) {
        return;
      }

      // Moves only the left edge; the right edge stays where it was.
      if ( width > 0 ) {
	gc.setBounds(gc.getX() + evt.getDeltaX(),
		     gc.getY(),
		     width,
		     gc.getHeight());
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
        evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener SW_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc = evt.getHandle().getComponent();

      double      width  = gc.getWidth()  - evt.getDeltaX();
      double      height = gc.getHeight() + evt.getDeltaY();

      if ( gc.isGhost() ) {
        return;
      }

      // Moves the left and bottom edges, keeping the top edge fixed.
      if ( (width > 0) && (height > 0) ) {
	gc.setBounds(gc.getX() + evt.getDeltaX(),
		     gc.getY(),
		     width, height);
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
        evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener S_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc     = evt.getHandle().getComponent();
      double      height = gc.getHeight() + evt.getDeltaY();

      if ( gc.isGhost() ) {
        return;
      }

      if ( height > 0 ) {
        // setHeight keeps the top edge fixed, so only the bottom edge follows the drag.
        gc.setHeight(height);
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
        evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener SE_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc     = evt.getHandle().getComponent();
      double      width  = gc.getWidth()  + evt.getDeltaX();
      double      height = gc.getHeight() + evt.getDeltaY();

      if ( gc.isGhost() ) {
        return;
      }

      if ( (width > 0) && (height > 0) ) {
        // setSize keeps the top-left corner fixed.
        gc.setSize(width, height);
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
        evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener E_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc    = evt.getHandle().getComponent();
      double      width = gc.getWidth() + evt.getDeltaX();

      if ( gc.isGhost() ) {
        return;
      }

      // A resulting width of zero is accepted here, while the other handles require a positive
      // size.
      if ( width >= 0 ) {
	gc.setWidth(gc.getWidth() + evt.getDeltaX());
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
        evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener NE_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc     = evt.getHandle().getComponent();
      double      width  = gc.getWidth()  + evt.getDeltaX();
      double      height = gc.getHeight() - evt.getDeltaY();

      if ( gc.isGhost() ) {
        return;
      }

      // Moves the right and top edges, keeping the bottom edge fixed.
      if ( (width > 0) && (height > 0) ) {
	gc.setBounds(gc.getX(),
		     gc.getY() + evt.getDeltaY(),
		     width, height);
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
	evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxHandleListener N_HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleDragged(LxHandleEvent evt) {
      LxComponent gc     = evt.getHandle().getComponent();
      double      height = gc.getHeight() - evt.getDeltaY();

      if ( gc.isGhost() ) {
        return;
      }

      // Moves only the top edge; the bottom edge stays where it was.
      if ( height > 0 ) {
	gc.setBounds(gc.getX(),
		     gc.getY() + evt.getDeltaY(),
		     gc.getWidth(),
		     height);
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      if ( ! _keepStandardHandleListener ) {
	evt.getHandle().removeHandleListener(this);
      }
    }
  };

  private static final LxMouseAdapter POPUP_LSTNR = new LxMouseAdapter() {
    public void mousePopup(LxMouseEvent event) {
      JPopupMenu popup = ((LxComponent)event.getLxComponent()).getPopupMenu();

      if ( popup != null ) {
	Lx.showPopupMenu(popup, event);
      }
    }
  };

  /**
   * Added by Actions on first use. The event source is the component whose cached actions follow
   * its lock state.
   */
  private static final PropertyChangeListener LOCK_LSTNR =
      new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      if ( evt.getPropertyName().equals("lock") ) {
        LxComponent src = (LxComponent)evt.getSource();
	boolean     b   = ((Boolean)evt.getNewValue()).booleanValue();
        Collection  c =  src._actions._list.values();

        for ( Iterator i = c.iterator(); i.hasNext(); ) {
	  ((LxAbstractAction)i.next()).setAlwaysDisabled(b);
        }
      }
    }
  };

  private static final LxHandleListener HANDLE_LSTNR =
      new LxHandleAdapter() {
    public void handleMorphed(LxHandleEvent evt) {
      LxComponent gc = evt.getHandle().getComponent();

      if ( gc._handles == null ) {
	return;
      }

      // When the morphed handle is at or above the recorded maximum, the maximum may have changed,
      // so it is recomputed.
      if ( evt.getHandle().getSize() >= gc._handles._max_size ) {
        gc._handles._calcMaxSize();
      }
    }

    public void handleRemoved(LxHandleEvent evt) {
      // HANDLE_LSTNR always detaches from a removed handle, whatever _keepStandardHandleListener
      // holds.
      evt.getHandle().removeHandleListener(this);
    }
  };

  private static final LxMouseListener DOUBLE_CLICK_LSTNR =
      new LxMouseAdapter() {
    public void mouseDoubleClicked(LxMouseEvent e) {
      Object obj = e.getSource();

      // edit mode 1: no attributes dialog
      if (    (obj instanceof LxAbstractView) &&
              (((LxAbstractView)obj).getEditMode() == 1) ) {
       return;
      }

      LxComponent c = e.getLxComponent();
      LxAbstractGraph graph = (LxAbstractGraph)c.getGraph();

      if ( graph != null ) {
        graph.showAttributesDialog(c);
      }
    }
  };

  private static final LxComponentListener TRAJ_LSTNR =
      new LxComponentAdapter() {
    public void componentMorphed(LxComponentEvent evt) {
      // Makes the next trajectory evaluation recount the segments of the changed shape.
      evt.getComponent()._trajectory._num_segs = 0;
    }
  };

  // fields
  private Animation        _animation;
  private Trajectory       _trajectory;
  private Clip           _clip;
  private double         _center_x;
  private double         _center_y;
  private CurrentEdit    _current_edit;
  private boolean        _opaque;
  private boolean        _blink;
  protected Handles      _handles;
  private boolean        _writable;
  private Parent           _parent;
  private ComponentListeners              _comp_lstnrs;
  private String         _name;
  private Popup          _popup;
  private Selection      _selection;
  private Properties     _properties;
  private boolean        _sensitive;
  private boolean        _resizable;
  private boolean        _movable;
  private Object         _user_data;
  private boolean        _visible;
  private MouseListeners _mouse_lstnrs;
  private MotionListeners _motion_lstnrs;
  private double         _width;
  private double         _height;
  private boolean        _zoomable;
  private boolean        _res_lock;
  private Actions        _actions;
  private boolean        _ghost;

  private Vector _enterLeaveListeners;

  /**
   * Construct <code>LxComponent</code> with the default name.
   */
  public LxComponent() {
    this(CLASS_NAME, null, null, FINAL_CLASS);
  }

  /**
   * When auto_init is true, the component adds itself to parent at the end of construction.
   */
  LxComponent(String name,
              LxContainer parent,
	      Rectangle2D bounds,
	      boolean auto_init) {

    super();

    // The action classes are registered once, by the first component constructed.
    if ( ! actions_inited ) {
      actions_inited = true;

      registerActionClass(BLINK_ACTION, classForName("com.gardaria.jloox.LxComponent$BlinkAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(MOVABLE_ACTION, classForName("com.gardaria.jloox.LxComponent$MovableAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(EDIT_NAME_ACTION, classForName("com.gardaria.jloox.LxComponent$EditNameAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(OPAQUE_ACTION, classForName("com.gardaria.jloox.LxComponent$OpaqueAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(RESIZABLE_ACTION, classForName("com.gardaria.jloox.LxComponent$ResizableAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(LOCK_ACTION , classForName("com.gardaria.jloox.LxComponent$LockUnlockAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(SENSITIVE_ACTION, classForName("com.gardaria.jloox.LxComponent$SensitiveAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(HIDE_ACTION, classForName("com.gardaria.jloox.LxComponent$HideAction"), classForName("com.gardaria.jloox.LxComponent"));
      registerActionClass(ZOOMABLE_ACTION, classForName("com.gardaria.jloox.LxComponent$ZoomableAction"), classForName("com.gardaria.jloox.LxComponent"));
    }

    _sensitive          = true;
    _visible            = true;
    _res_lock           = false;
    _resizable          = true;
    _opaque             = false;
    _blink              = false;
    _movable            = true;
    _zoomable           = true;
    _writable           = true;
    _ghost              = false;
    
    _center_x           = 0.0;
    _center_y           = 0.0;
    _width              = 0.0;
    _height             = 0.0;
    
    _name               = "???";
    _user_data          = null;
    _properties         = null;
    
    _parent             = null;

    _actions            = null;
    _selection          = null;
    _comp_lstnrs        = null;
    _mouse_lstnrs       = null;
    _motion_lstnrs      = null;
    _handles            = null;
    _animation          = null;
    _popup              = null;
    _current_edit       = null;
    _trajectory         = null;
    _clip               = null;
    _enterLeaveListeners= null;
    
    _name = name;

    // Must run before setBounds and _parent.set below, which use _comp_lstnrs and _parent.
    _initObjectVariables();

    if ( bounds != null ) {
      setBounds(bounds);
    }

    // Only the parent field is set here; the container's add is left to _postInitialize.
    if ( parent != null ) {
      _parent.set(parent);
    }

    if ( auto_init ) {
      _postInitialize();
    }
  }

  /**
   * Handle positions are fractions of the size measured from the center, so (-0.5, -0.5) is the
   * top-left corner. The order fixes the indices: 0 center, 1 NW, 2 W, 3 SW, 4 S, 5 SE, 6 E, 7 NE,
   * 8 N. That makes nine in all, as _getInitialHandleCount expects.
   */
  protected void addStandardHandles() {
    Point2D p = new Point2DDouble();
    LxHandle h;

    p.setLocation(0, 0);
    h = new LxHandle(p);
    // The center handle is invisible, does not resize and can be linked.
    h.setVisible(false); h.setResizes(false);  h.setLinkable(true);
    _addHandle(h);

    p.setLocation(-0.5, -0.5);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
    h.addHandleListener(NW_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(-0.5, 0);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    h.addHandleListener(W_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(-0.5, 0.5);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
    h.addHandleListener(SW_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(0, 0.5);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
    h.addHandleListener(S_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(0.5, 0.5);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
    h.addHandleListener(SE_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(0.5, 0);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    h.addHandleListener(E_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(0.5, -0.5);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
    h.addHandleListener(NE_HANDLE_LSTNR);
    _addHandle(h);

    p.setLocation(0, -0.5);
    h = new LxHandle(p);
    h.setFlyoverCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    h.addHandleListener(N_HANDLE_LSTNR);
    _addHandle(h);
  }

  /**
   * Add the <code>UndoableEdit</code> to the current edit.
   *
   * @param		e	next edit
   */
  protected void addUndoEdit(UndoableEdit e) {
    if ( _current_edit != null ) {
      _current_edit.add(e);
    }
  }

  /**
   * Informs the undo manager to abort the current transaction (if any).
   */
  protected void cancelUndoEdit() {
    if ( _current_edit != null ) {
      _current_edit.cancel();
    }
  }

  /**
   * Apply the <i>attributes</i> of <code>graph</code> to this
   * <code>LxComponent</code>. The attributes are defined by the subclasses.
   *
   * @param graph	<code>LxAbstractGraph</code> object that contains the
   *                    attributes
   */
  protected abstract void applyAttributes(LxAbstractGraph graph);

  protected void createHandles() {
    addStandardHandles();
  }

  /**
   * super.clone copies every reference, including the listener and helper objects.
   * _initObjectVariables gives the clone its own, so it starts with no listeners, handles, actions
   * or parent; its state is then copied through the setters.
   */
  public Object clone() {
    try {
      LxComponent gc = (LxComponent)super.clone();

      gc._initObjectVariables();

      gc.setSelectable(isSelectable());
      gc.setBounds(getBounds2D());
      gc.setZoomable(isZoomable());
      // A clone always starts unlocked and unselected.
      gc.setLocked(false);
      gc.setSelected(false);

      gc.setTrajectoryIncrement(getTrajectoryIncrement());
      gc.setTrajectoryOffset(getTrajectoryOffset());
      // The trajectory is set before the step, because a step only moves a component that has a
      // trajectory.
      gc.setTrajectory(getTrajectory());
      gc.doTrajectoryStep(getTrajectoryStep());
      gc.setClipComponent(getClipComponent());

      return gc;
    } catch ( CloneNotSupportedException e ) {
    }

    return null;
  }

  /**
   * Fire all <i>morphed</i> <code>LxComponentListener</code>s.
   *
   * @see	LxComponentEvent
   */
  protected void fireComponentMorphed(Rectangle2D old_stroke) {
    _comp_lstnrs.fireMorphed(old_stroke);
  }

  /**
   * Fire all <i>moved</i> <code>LxComponentListener</code>s.
   *
   * @see	LxComponentEvent
   */
  protected void fireComponentMoved(Point2D old_location) {
    _comp_lstnrs.fireMoved(old_location);
  }

  protected void finishUndoEdit() {
    if ( _current_edit != null ) {
      _current_edit.finish();
    }
  }

  protected void startUndoEdit(String name) {
    if ( _current_edit != null ) {
      _current_edit.start(name);
    }
  }

  /**
   * Returns the name of this component.
   */
  public String toString() {
    return getName();
  }

  protected Shape getTrajectoryShape() {
    // The bounds are shifted so that the center sits at the origin, and Trajectory._calc adds the
    // center back. For center (50, 20) and size 40 x 10 this gives (-20, -5, 40, 10).
    Rectangle2D r = getBounds2D();
    r.setRect(r.getX() - getCenterX(), r.getY() - getCenterY(), r.getWidth(), r.getHeight());
    return r;
  }

  protected static Class getActionClass(String action_name, Class class_obj) {
    Class klass = class_obj;

    // The first class with a registration wins, so a subclass can override an action registered
    // for a superclass.
    for ( ; klass != null; klass = klass.getSuperclass() ) {
      Hashtable h = (Hashtable)_registry.get(klass);

      if ( h == null ) {
	continue;
      }

      Class c = (Class)h.get(action_name);

      if ( c != null ) {
	return c;
      }
    }

    return null;
  }

  /**
   * Register the <code>actionClass</code> for the actions with action name
   * <code>action_name</code> which must be implemented by the class object
   * <code>class_obj</code>.
   */
  protected static void registerActionClass(String action_name,
			                    Class actionClass,
					    Class class_obj) {

    Hashtable h = (Hashtable)_registry.get(class_obj);

    if ( h == null ) {
      h = new Hashtable();
      _registry.put(class_obj, h);
    }

    // Registering a name again for the same class replaces the earlier action class.
    h.put(action_name, actionClass);
  }

  /**
   * Adds this component to its parent once construction is finished.
   */
  void _postInitialize() {
    LxContainer p = getParent();

    if ( p != null ) {
      // _val is cleared directly, firing no ancestor events, before the container adds the
      // component.
      _parent._val = null;
      p.add(this);
    }
  }

  /**
   * Add the specified ancestor listener to receive <code>LxAncestorEvent</code>s
   * from this component. An <code>LxAncestorEvent</code> is fired when a direct
   * or indirect parent <code>LxContainer</code> is moved or removed or a new
   * parent <code>LxContainer</code> is added.
   *
   * @see		LxAncestorEvent
   * @see		LxAncestorListener
   * @see		#removeAncestorListener(LxAncestorListener)
   * @param		listener	the <code>LxAncestorListener</code> to add
   */
  public void addAncestorListener(LxAncestorListener listener) {
    _parent.addListener(listener);
  }

  /**
   * Add the specified <code>LxAnimationListener</code> to this
   * component. <code>LxAnimationEvent</code>s are fired around each
   * trajectory step.
   *
   * @see		LxAnimationEvent
   * @see		LxAnimationListener
   * @see		#removeAnimationListener(LxAnimationListener)
   * @param		listener	the <code>LxAnimationListener</code>
   */
  public void addAnimationListener(LxAnimationListener listener) {
    if (_animation == null) {
      _animation = new Animation();
    }
    _animation.add(listener);
  }

  /**
   * Add <code>listener</code> as an <code>ItemListener</code> that is
   * notified when the selection state of this component changes.
   *
   * @param		listener	the <code>ItemListener</code> event handler
   * @see		#removeItemListener
   * @see		#getSelectedObjects
   */
  public void addItemListener(java.awt.event.ItemListener listener) {
    _selection._item_lstnrs.add(listener);
  }

  /**
   * Returns this component in an array if it is selected, otherwise
   * <code>null</code>.
   */
  public Object[] getSelectedObjects() {
    return _selection.getSelectedObjects();
  }

  /**
   * Remove the <code>ItemListener</code> <code>listener</code>.
   *
   * @see		#addItemListener
   */
  public void removeItemListener(ItemListener listener) {
    _selection._item_lstnrs.remove(listener);
  }

  /**
   * Add <code>listener</code> as an <code>LxComponentListener</code> of
   * the object.
   *
   * @param		listener	listener to add
   * @see		#removeComponentListener
   */
  public void addComponentListener(LxComponentListener listener) {
    _comp_lstnrs.add(listener);
  }

  /**
   * Add the <code>handle</code> to the object. A handle that was already
   * added is rejected. This method does not force a repaint.
   *
   * @param		handle	handle to add
   * @see		#removeHandle
   * @see		LxHandle
   */
  public void addHandle(LxHandle handle) {
    _addHandle(handle, true);
  }

  void _addHandle(LxHandle handle) {
    _addHandle(handle, false);
  }

  /**
   * Add the <code>handle</code> to the object.
   *
   * <p>If <code>test_duplicate</code> is <code>true</code> this
   * method checks whether <code>handle</code> is already an added handle or
   * not. This method does not force a repaint.</p>
   *
   * @param		handle	handle to add
   * @param		test_duplicate	whether to reject a handle that was
   *                                already added
   * @see		#removeHandle
   * @see		LxHandle
   */
  void _addHandle(LxHandle handle, boolean test_duplicate) {
    if ( _handles == null ) {
      _handles = new Handles();
    }

    _handles.add(handle, test_duplicate);
  }

  /**
   * Add a listener to accept when the mouse enters and leaves the onscreen
   * representation of this component.
   *
   * @param		listener	listener to add
   * @see		#removeEnterLeaveListener
   */
  public void addEnterLeaveListener(LxEnterLeaveListener listener) {
    if ( _enterLeaveListeners == null ) {
      _enterLeaveListeners = new Vector();
    }

    _enterLeaveListeners.add(listener);
  }

  /**
   * Add a listener to accept the events.
   *
   * @param		listener	listener to add
   * @see		#removeMouseListener
   */
  public void addMouseListener(LxMouseListener listener) {
    if ( _mouse_lstnrs == null ) {
      _mouse_lstnrs = new MouseListeners();
    }

    _mouse_lstnrs.add(listener);
  }

  /**
   * Add a listener to accept mouse motion events from this
   * object.
   *
   * @see		#removeMouseMotionListener
   * @see		#addMouseListener
   */
  public void addMouseMotionListener(LxMouseMotionListener listener) {
    if ( _motion_lstnrs == null ) {
      _motion_lstnrs = new MotionListeners();
    }
    
    _motion_lstnrs.add(listener);
  }

  /**
   * Add a <code>PropertyChangeListener</code> to the listener list.
   * The listener is registered for all properties.
   *
   * @param		listener  The PropertyChangeListener to be added
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if ( _properties == null ) {
      _properties = new Properties();
    }

    _properties.addListener(listener);
  }

  /**
   * Add an <code>UndoableEditListener</code>. The listener will receive
   * <code>UndoableEdit</code> notifications for changes of this object.
   *
   * @param		listener	the <code>UndoableEditListener</code>
   * @see		#removeUndoableEditListener
   */
  public void addUndoableEditListener(UndoableEditListener listener) {
    if ( _current_edit == null ) {
      _current_edit = new CurrentEdit(this);
    }

    _current_edit.addUndoableEditListener(listener);
  }

  /**
   * Applies the attributes of <code>graph</code> to this component as one
   * undoable edit.
   *
   * @param graph	<code>LxAbstractGraph</code> object that contains the
   *                    attributes
   */
  public final void applyAttributesToSelection(LxAbstractGraph graph) {
    startUndoEdit(Resources.get(ATTRIBUTES_UNDO, "component attributes"));

    applyAttributes(graph);

    finishUndoEdit();
  }

  /**
   * Return whether the actual object contains the <code>Point2D</code> at
   * the location <code>(x, y)</code>.
   *
   * @param		x	x location
   * @param		y	y location
   * @return		true if the location is inside this component
   */
  public boolean contains(double x, double y) {
    // A point counts as contained when the 1 x 1 square centered on it intersects the component.
    if ( ! intersects(x - 0.5, y - 0.5, 1, 1) ) {
      return false;
    }

    return true;
  }

  /**
   * Returns whether the actual object contains the <code>Point2D</code>
   * <code>p</code>; the method calls <code>contains(double, double)</code>.
   *
   * @param		p	point to check
   * @return		true, if <code>p</code> is inside the object
   */
  public boolean contains(Point2D p) {
    return contains(p.getX(), p.getY());
  }

  /**
   * Go to the next animation step defined
   * by the actual value of the animation increment.
   *
   * @see		#doTrajectoryStep(double)
   * @see		#getTrajectoryIncrement()
   */
  public void doNextTrajectoryStep() {
    if ( _animation == null ) {
      return;
    }

    _animation.nextStep();
  }

  /**
   * Sets the animation position to <code>at</code>.
   *
   * @see		#doNextTrajectoryStep
   * @see		#setTrajectoryIncrement
   */
  public void doTrajectoryStep(double at) {
    if ( _animation == null ) {
      return;
    }

    _animation.doStep(at);
  }

  /**
   * Return an <code>LxAbstractAction</code> registered at the object with
   * action name <code>action_name</code> or <code>null</code> if no class
   * object for this action name is registered or the <code>LxAbstractAction</code>
   * instantiation failed.
   *
   * @param		action_name	name of <code>LxAbstractAction</code>
   * @return		the "action_name"'s <code>LxAbstractAction</code> or
   *                    <code>null</code> if no class is registered
   * @see		#registerActionClass
   */
  public LxAbstractAction getAction(String action_name) {
    if ( _actions == null ) {
      _actions = new Actions();
    }

    return _actions.get(action_name, getClass());
  }

  /**
   * Return all <code>LxAbstractAction</code>s for this object.
   *
   * @return		array containing all <code>LxAbstractAction</code>s
   *                    of this object
   */
  public LxAbstractAction[] getActions() {
    if ( _actions == null ) {
      _actions = new Actions();
    }

    return _actions.toArray(getClass());
  }

  /**
   * Returns the rectangular bounds of this object.
   *
   * @return 	This method returns the <code>Rectangle</code> specifying the
   *		bounds of this object.
   */
  public Rectangle getBounds() {
    return getBounds2D().getBounds();
  }

  /**
   * Returns the rectangular bounds of this object.
   *
   * @return 	This method returns the <code>Rectangle2D</code> specifying the
   *		bounds of this object.
   */
  public Rectangle2D getBounds2D() {
    return getBounds2D(new Rectangle2DDouble());
  }

  /**
   * Returns the rectangular bounds of this object.
   *
   * @param	  r	    This method stores the result's value in the method
   *                    argument.
   * @return 	    This method returns the <code>Rectangle2D</code> specifying
   *                the bounds of this object.
   */
  public Rectangle2D getBounds2D(Rectangle2D r) {
    // Bounds are derived from the center: center (50, 20) with size 40 x 10 gives (30, 15, 40,
    // 10).
    r.setRect(_center_x - _width / 2, _center_y - _height / 2, _width, _height);

    return r;
  }

  public Point2D getCenter() {
    return getCenter(new Point2DDouble());
  }

  public Point2D getCenter(Point2D p) {
    p.setLocation(getCenterX(), getCenterY());

    return p;
  }

  public double getCenterX() {
    return _center_x;
  }

  public double getCenterY() {
    return _center_y;
  }

  public LxComponent getClipComponent() {
    if ( _clip == null ) {
      return null;
    } else {
      return _clip._val;
    }
  }

  public LxAbstractGraph getGraph() {
    LxContainer c = getParent();

    // Containers between this component and the graph are assumed to be LxComponents.
    while ( (c != null) && ! (c instanceof LxAbstractGraph) ) {
      c = ((LxComponent)c).getParent();
    }

    return (LxAbstractGraph)c;
  }

  public LxHandle getHandle(int index) {
    // Querying handles builds the handle list, and with it the standard handles.
    if ( _handles == null ) {
      _handles = new Handles();
    }

    return _handles.get(index);
  }

  public int getHandleCount() {
    if ( _handles == null ) {
      _handles = new Handles();
    }

    return _handles.getCount();
  }

  public int getHandleIndex(LxHandle handle) {
    if ( _handles == null ) {
      _handles = new Handles();
    }

    return _handles.getIndex(handle);
  }

  public LxHandle[] getHandles() {
    if ( _handles == null ) {
      _handles = new Handles();
    }

    return _handles.toArray();
  }

  public double getHeight() {
    return _height;
  }

  public abstract boolean getLayer(int layer_key);

  public abstract LxLayers getLayers();

  public Point2D getLocation() {
    return getLocation(new Point2DDouble());
  }

  public Point2D getLocation(Point2D p) {
    p.setLocation(getX(), getY());

    return p;
  }

  public int getMaxHandleSize() {
    if ( _handles == null ) {
      _handles = new Handles();
    }

    return _handles.getMaxSize();
  }

  /**
   * Returns the name of the actual object.
   *
   * @return 	This method returns the name of the object as a string.
   * @see	#setName
   */
  public String getName() {
    return _name;
  }

  /**
   * Returns the parent of the actual object. The parent is a
   * <code>LxContainer</code>, which need not be an
   * <code>LxAbstractGraph</code> object.
   *
   * @return		parent of the actual object
   */
  public LxContainer getParent() {
    return (LxContainer)_parent._val;
  }

  public JPopupMenu getPopupMenu() {
    if ( _popup == null ) {
      return null;
    }

    return _popup._value;
  }

  /**
   * Returns the size of this component.
   *
   * @return 		the dimension of the component
   * @see		#getBounds
   * @see		#setSize
   */
  public Dimension2D getSize() {
    return getSize(new Dimension2DDouble(0, 0));
  }

  public Dimension2D getSize(Dimension2D d) {
    d.setSize(getWidth(), getHeight());

    return d;
  }

  /**
   * Return a <code>Rectangle2D</code> that bounds the object including its
   * stroke.
   */
  public abstract Rectangle2D getStrokedBounds2D(Rectangle2D result);

  /**
   * Return a <code>Rectangle2D</code> that bounds the object including its
   * stroke.
   */
  public Rectangle2D getStrokedBounds2D() {
    return getStrokedBounds2D(new Rectangle2DDouble());
  }

  public LxContainer getTopLevelAncestor() {
    LxContainer ret = getParent();
    LxContainer ret2 = ret;

    // The walk stops at the first container that is not an LxComponent and returns it.
    while ( ret2 != null ) {
      ret = ret2;
      if ( ret2 instanceof LxComponent ) {
        ret2 = ((LxComponent)ret2).getParent();
      } else {
        ret2 = null;
      }
    }

    return ret;
  }

  public LxComponent getTrajectory() {
    if ( _animation == null ) {
      return null;
    } else {
      return _animation._traj;
    }
  }

  public Point2D getTrajectoryLocation(double at) {
    return getTrajectoryLocation(at, new Point2DDouble());
  }

  public Point2D getTrajectoryLocation(double ratio, Point2D result) {
    if ( _trajectory == null ) {
      _trajectory = new Trajectory();
    }

    return _trajectory.get(getTrajectoryShape(), ratio, result);
  }

  public double getTrajectoryIncrement() {
    if ( _animation == null ) {
      // 0.05 is the same default as Animation._inc.
      return 0.05;
    } else {
      return _animation._inc;
    }
  }

  public Point2D getTrajectoryOffset() {
    return getTrajectoryOffset(new Point2DDouble());
  }

  public Point2D getTrajectoryOffset(Point2D result) {
    if ( _animation == null ) {
      result.setLocation(0.0, 0.0);
      return result;
    } else {
      result.setLocation(_animation._offset_x, _animation._offset_y);
      return result;
    }
  }

  public double getTrajectoryStep() {
    if ( _animation == null ) {
      return 0.0;
    } else {
      return _animation._step;
    }
  }

  public Object getUserData() {
    return _user_data;
  }

  /**
   * Returns the <i>current</i> width of this object in LooX coordinates.
   *
   * @return		the current width of this object in LooX coordinates.
   * @see		#getHeight()
   * @see		#getLocation()
   * @see		#getX()
   * @see		#getY()
   */
  public double getWidth() {
    return _width;
  }

  public double getX() {
    return _center_x - _width / 2;
  }

  public double getY() {
    return _center_y - _height / 2;
  }

  public boolean intersects(double x, double y, double w, double h,
                            LxAbstractView view) {
    return _intersects(x, y, w, h,
		       (view == null) ? null : view.getLayers(),
		       (view == null) ? false : view.getZoomLines(),
		       (view == null) ? 1.0 : view.getZoomFactor());
  }

  /**
   * Determine whether this component intersects the specified rectangular
   * area.
   *
   * @param	x	x location
   * @param	y	y location
   * @param	w	width in LooX coordinates
   * @param	h	height in LooX coordinates
   * @return 	true if the component and the specified rectangular area overlap.
   * @see	#getBounds
   */
  public boolean intersects(double x, double y, double w, double h) {
    return intersects(x, y, w, h, (LxAbstractView)null);
  }

  /**
   * Returns true if this object intersects the
   * specified rectangle.  The rectangle x, y, width and height are
   * specified in LooX coordinates.
   *
   * @param	r 		the specified <code>Rectangle2D</code>
   * @see	#getBounds
   */
  public boolean intersects(Rectangle2D r) {
    return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public boolean intersects(Rectangle2D r, LxAbstractView view) {
    return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight(), view);
  }

  /**
   * Return whether blinking is enabled for this <code>LxComponent</code>.
   *
   * @see	#setBlinkingEnabled
   */
  public boolean isBlinkingEnabled() {
    return _blink;
  }

  public boolean isDefaultDoubleClickBehaviorEnabled() {
    if ( _mouse_lstnrs == null ) {
      // Creating MouseListeners here may itself install the default double-click listener.
      _mouse_lstnrs = new MouseListeners();
    }

    return _mouse_lstnrs._double_click != null;
  }

  /**
   * Returns whether this object is currently locked.
   *
   * @return 	    <code>true</code> if object is locked,
   * 		   otherwise <code>false</code>.
   * @see 	    #setLocked
   */
  public boolean isLocked() {
    return _res_lock;
  }

  public abstract boolean isOnLayer(LxLayers layers);

  /**
   * Return whether this object is opaque, i.e. whether its whole bounding
   * box counts as its area.
   *
   * @see		#setOpaque
   */
  public boolean isOpaque() {
    return _opaque;
  }

  /**
   * Returns whether the object can be selected.
   *
   * @return		<code>true</code> if object can be selected
   * @see		#isSelected
   * @see		#setSelectable
   */
  public boolean isSelectable() {
    return _selection._selectable;
  }

  /**
   * Returns whether the object has been selected.
   *
   * @return 		<code>true</code> if object is selected
   * @see		#setSelected
   */
  public boolean isSelected() {
    return _selection._val;
  }

  /**
   * Returns whether this object is currently sensitive.
   *
   * @return 	    <code>true</code> if this object is sensitive,
   * 		   otherwise <code>false</code>.
   * @see 	    #setSensitive
   */
  public boolean isSensitive() {
    return _sensitive;
  }

  /**
   * Returns whether this object can be moved by the user.
   *
   * @return	    	<code>true</code> if this object is user movable,
   * 		       otherwise <code>false</code>.
   * @see 		#setUserMovable
   */
  public boolean isUserMovable() {
    return _movable;
  }

  /**
   * Returns whether this object is currently user resizable.
   *
   * @return 	    <code>true</code> if object is user resizable,
   * 		   otherwise <code>false</code>.
   * @see 	    #setUserResizable
   */
  public boolean isUserResizable() {
    return _resizable;
  }

  /**
   * Returns whether this object is currently visible.
   *
   * @return	    	<code>true</code> if this object is visible,
   * 		       otherwise <code>false</code>.
   * @see 		#setVisible
   */
  public boolean isVisible() {
    return _visible;
  }

  /**
   * Returns whether this object is zoomable.
   *
   * @return	        <code>true</code> if object is zoomable,
   * 				otherwise <code>false</code>.
   */
  public boolean isZoomable() {
    return _zoomable;
  }

  /**
   * Returns whether this object can write.
   *
   * @return	        <code>true</code> if object is writable,
   * 				otherwise <code>false</code>.
   */
  public boolean isWritable() {
    return _writable;
  }

  /**
   * Paint the visible handles of this object.
   *
   * @param g		graphics to paint on
   * @see		#addHandle
   * @see		#removeHandle
   */
  public void paintHandles(Graphics2D g) {
    paintHandles(g, getCenterX(), getCenterY(), getWidth(), getHeight());
  }

  public void paintHandles(Graphics2D g,
		           double offx, double offy,
			   double width, double height) {
    paintStandardHandles(g, offx, offy, width, height);
  }

  public void paintStandardHandles(Graphics2D g,
		                   double offx, double offy,
			           double width, double height) {
    int             size    = getHandleCount();
    AffineTransform org     = new AffineTransform();
    AffineTransform at      = g.getTransform();
    Point2D         p       = new Point2DDouble();
    LxHandle        h;

    for ( int i = 0; i < size; ++ i ) {
      h = getHandle(i);
      if ( ! h._isCurrentlyVisible() ) {
        continue;
      }

      h.getCenter(p);
      p.setLocation(p.getX() * width, p.getY() * height);
      // Handle centers are fractions of width and height, measured from (offx, offy). Adding 0.5
      // before the int cast rounds to whole pixels, so offx 10 with width 100 puts the east handle
      // at 60.
      org.translate((int)((offx + p.getX()) + 0.5), (int)((offy + p.getY()) + 0.5));
      g.transform(org);
      h._paint(g);
      // The transform is restored after each handle so the translations do not add up.
      g.setTransform(at);
      org.setToIdentity();
    }
  }

  /**
   * Reads the fields in exactly the order saveAsJLX writes them, so the two methods must change
   * together.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    String name = LxSaveUtils.readName(in);

    if ( name != null ) {
      setName(name);
    }

    // The nine flags, in the order saveAsJLX writes them.
    boolean[] ba = LxSaveUtils.readBooleanArray(in, 9);

    setVisible(ba[0]);
    setZoomable(ba[1]);
    setUserResizable(ba[2]);
    setUserMovable(ba[3]);
    setLocked(ba[4]);
    setSensitive(ba[5]);
    setSelectable(ba[6]);
    setBlinkingEnabled(ba[7]);
    setOpaque(ba[8]);

    setBounds(LxSaveUtils.readRectangle2D(in));

    // Increment and step are stored as percentages. An increment of 0.05 is written as 5.0 and
    // read back times 0.01.
    setTrajectoryIncrement(0.01d * LxSaveUtils.readDouble(in));

    // The step is held until the trajectory is resolved, because a step without a trajectory does
    // not move the component.
    final double step = 0.01d * LxSaveUtils.readDouble(in);
    setTrajectoryOffset(LxSaveUtils.readPoint2D(in));

    final String ref0 = LxSaveUtils.readReference(in);
    final String ref1;

    // Files older than 1.1.1 carry no clip reference, and files older than 2.0.0 no ghost flag.
    // The check compares the version strings.
    if ( version.compareTo("1.1.1") >= 0 ) {
      ref1 = LxSaveUtils.readReference(in);
    } else {
      ref1 = null;
    }

    // References are resolved after loading, through the graph, because the referenced components
    // may be read later.
    if ( (ref0 != null) || (ref1 != null) ) {
      LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
        private final LxComponent comp = LxComponent.this;

	public void run() throws IOException {
	  if (ref0 != null) {
	    comp.setTrajectory(LxSaveUtils.getComponentByReference(comp.getGraph(), ref0));
	    comp.doTrajectoryStep(step);
	  }

	  if ( ref1 != null ) {
	    comp.setClipComponent((LxComponent)LxSaveUtils.getComponentByReference(comp.getGraph(), ref1));
	  }
        }
      });
    }

    boolean ghost;
    if ( version.compareTo("2.0.0") >= 0 ) {
      ghost = LxSaveUtils.readBoolean(in);
    } else {
      ghost = false;
    }

    setGhost(ghost);
    
    LxSaveUtils.readEndOfPart(in);
  }

  /**
   * Removes a ancestor listener from this object.
   *
   * @see		#addAncestorListener
   * @see		LxAncestorEvent
   * @see		LxAncestorListener
   * @param		listener	the <code>LxAncestorListener</code> to remove
   */
  public void removeAncestorListener(LxAncestorListener listener) {
    if ( _parent != null ) {
      _parent.removeListener(listener);
    }
  }

  /**
   * Removes a listener from this object.
   *
   * @param		listener	the listener to remove
   * @see		#addAnimationListener
   * @see		LxAnimationEvent
   * @see		LxAnimationListener
   */
  public void removeAnimationListener(LxAnimationListener listener) {
    _animation.remove(listener);
  }

  /**
   * Remove the <code>LxComponentListener</code> <code>listener</code>.
   *
   * @param		listener	<code>LxComponentListener</code> to remove
   * @see		#addComponentListener
   */
  public void removeComponentListener(LxComponentListener listener) {
    _comp_lstnrs.remove(listener);
  }

  /**
   * Remove the default event handler for <i>double click</i> of this object,
   * which shows the graph's attributes dialog.
   *
   * @see		#removeDefaultPopupBehavior()
   */
  public void removeDefaultDoubleClickBehavior() {
    if ( _mouse_lstnrs == null ) {
      _mouse_lstnrs = new MouseListeners();
    }

    _mouse_lstnrs.removeDoubleClick();
  }

  /**
   * Remove the default event handler for <i>popup</i> of this object, which
   * shows the object's <code>JPopupMenu</code>.
   *
   * @see		#removeDefaultDoubleClickBehavior
   * @see		#setPopupMenu(JPopupMenu)
   */
  public void removeDefaultPopupBehavior() {
    if ( _popup == null ) {
      _popup = new Popup();
    }

    _popup.removeListener();
  }

  /**
   * Remove all handles for this object.
   *
   * @see		#addHandle
   * @see		#removeHandle
   */
  public void removeAllHandles() {
    removeAllHandles(false);
  }

  /**
   * Remove all handles for this object.
   *
   * @see		#addHandle
   * @see		#removeHandle
   */
  public void removeAllHandles(boolean fire_not_undoable_event) {
    if ( _handles == null ) {
      _handles = new Handles();
    }

    // Set before removal, because the standard handle listeners read it when the handle reports
    // its removal.
    _keepStandardHandleListener = fire_not_undoable_event;
    _handles.removeAll();
  }

  /**
   * Remove the handle.
   *
   * @param		handle	handle to remove
   * @see		#addHandle
   * @see		LxHandle
   */
  public void removeHandle(LxHandle handle) {
    removeHandle(handle, false);
  }

  /**
   * Remove the handle.
   *
   * @param		handle	handle to remove
   * @see		#addHandle
   * @see		LxHandle
   */
  public void removeHandle(LxHandle handle, boolean fire_not_undoable_event) {
    if ( _handles == null ) {
      throw new IllegalArgumentException("handle doesn't exists");
    }

    _keepStandardHandleListener = fire_not_undoable_event;
    _handles.remove(handle);
  }

  /**
   * Removes a mouse listener from this object.
   *
   * @param		listener	the mouse listener
   * @see		#addMouseListener
   */
  public void removeMouseListener(LxMouseListener listener) {
    if ( _mouse_lstnrs == null ) {
      throw new IllegalArgumentException("listener doesn't exists");
    }

    _mouse_lstnrs.remove(listener);
  }

  /**
   * Removes a mouse motion listener from this object.
   *
   * @see		#addMouseMotionListener
   */
  public void removeMouseMotionListener(LxMouseMotionListener listener) {
    if ( _motion_lstnrs == null ) {
      throw new IllegalArgumentException("listener doesn't exists");
    }

    _motion_lstnrs.remove(listener);
  }

  /**
   * Remove a <code>PropertyChangeListener</code> from the listener list.
   * This removes a <code>PropertyChangeListener</code> that was registered
   * for all properties.
   *
   * @param		listener  The PropertyChangeListener to be removed
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    if ( _properties == null ) {
      throw new IllegalArgumentException("listener doesn't exists");
    }

    _properties.removeListener(listener);
  }

  /**
   * Remove the specified <code>UndoableEditListener</code>.
   *
   * @see		#addUndoableEditListener
   * @see		UndoableEditListener
   * @param		listener	the <code>UndoableEditListener</code> to remove
   */
  public void removeUndoableEditListener(UndoableEditListener listener) {
    if ( _current_edit != null ) {
      _current_edit.removeUndoableEditListener(listener);

      // With no undo listener left, _current_edit is dropped and _undoOn turns false, so no
      // further edits are recorded.
      if ( _getUndoListenerCount() == 0 ) {
        _current_edit = null;
      }
    }
  }

  /**
   * Rotate the center of the object by <code>thetha</code> around
   * <code>center_center</code>.
   *
   * @param		thetha	rotation angle in radians
   * @param		center_center	center of the rotation
   */
  public void rotateCenter(double thetha, Point2D center_center) {
    AffineTransform at = new AffineTransform();

    // Only the center is rotated; width and height stay as they are.
    at.rotate(thetha, center_center.getX(), center_center.getY());

    setCenter(at.transform(getCenter(), null));
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    LxSaveUtils.writeName(out, this);

    LxSaveUtils.writeBooleanArray(out, new boolean[] {isVisible(),
                                                      isZoomable(),
                                                      isUserResizable(),
                                                      isUserMovable(),
						      isLocked(),
						      isSensitive(),
                                                      isSelectable(),
                                                      isBlinkingEnabled(),
						      isOpaque()});

    LxSaveUtils.writeRectangle2D(out, getBounds2D());
    LxSaveUtils.writeDouble(out, 100 * getTrajectoryIncrement());
    LxSaveUtils.writeDouble(out, 100 * getTrajectoryStep());
    LxSaveUtils.writePoint2D(out, getTrajectoryOffset());
    LxSaveUtils.writeReference(out, getTrajectory());
    LxSaveUtils.writeReference(out, getClipComponent());
    LxSaveUtils.writeBoolean(out, isGhost());    
    
    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Set the bounds of the object.
   */
  public void setBounds(Rectangle2D r) {
    setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public void setBounds(double x, double y, double width, double height) {
    _setBounds(x, y, width, height, true);
  }

  /**
   * Set whether blinking is enabled for this object.
   *
   * @see		#isBlinkingEnabled
   */
  public void setBlinkingEnabled(boolean state) {
    _setBlinkingEnabled(state, true);
  }

  /**
   * Set the center of the object. See <code>getBounds</code> for usual
   * semantics.
   *
   * @param		center	new center of the object
   */
  public void setCenter(Point2D center) {
    setCenter(center.getX(), center.getY());
  }

  /**
   * Set the center of the object. See <code>getBounds</code> for usual
   * semantics.
   *
   * @param		x	x coordinate of the new center of the object.
   * @param		y	y coordinate of the new center of the object.
   */
  public void setCenter(double x, double y) {
    _setCenter(x, y, true);
  }

  /**
   * Set the center's x-value of the object. See <code>getBounds</code> for
   * usual semantics.
   *
   * @param		x	x coordinate of the new center of the object.
   */
  public void setCenterX(double x) {
    setCenter(x, getCenterY());
  }

  /**
   * Set the center's y-value of the object. See <code>getBounds</code> for
   * usual semantics.
   *
   * @param		y	y coordinate of the new center of the object.
   */
  public void setCenterY(double y) {
    setCenter(getCenterX(), y);
  }

  public void setClipComponent(LxComponent c) {
    if ( c == getClipComponent() ) {
      return;
    }

    if ( _clip == null ) {
      _clip = new Clip();
    }

    _clip.set(c);

    // A cleared clip also drops the Clip holder.
    if ( _clip._val == null ) {
      _clip = null;
    }
  }

  /**
   * Sets the height of the component to the data passed by h. See
   * setSize(double, double) for detailed information about semantics.
   *
   * @param		h	height in LooX coordinates
   * @see		#setBounds
   * @see		#setWidth
   */
  public void setHeight(double h) {
    setSize(getWidth(), h);
  }

  /**
   * Set whether the object is on the layer <code>layer_key</code>.
   *
   * @see		#getLayer
   */
  public abstract void setLayer(int layer_key, boolean set);

  /**
   * Set the layers of the object.
   *
   * @see		#getLayers
   */
  public abstract void setLayers(LxLayers layers);

  /**
   * Move the top left location of the object. See <code>getBounds</code> for
   * usual semantics.
   *
   * @param		location	new location of the object.
   */
  public void setLocation(Point2D location) {
    setLocation(location.getX(), location.getY());
  }

  /**
   * Move the top left location of the object. See <code>getBounds</code> for
   * usual semantics.
   *
   * @param		x	x coordinate of the new location of the object.
   * @param		y	y coordinate of the new location of the object.
   */
  public void setLocation(double x, double y) {
    // The top-left x plus width / 2 gives the center.
    setCenter(x + getWidth() / 2, y + getHeight() / 2);
  }

  /**
   * Set whether this object is locked or not.
   *
   * @param		lock  <code>true</code> to lock Object,
   *                      <code>false</code> to unlock.
   * @see		#isLocked()
   */
  public void setLocked(boolean lock) {
    _setLocked(lock, true);
  }

  /**
   * Sets the name of the object.
   *
   * @param 	    name	the object's name
   * @see 	    #getName
   */
  public void setName(String name) {
    _setName(name, true);
  }

  /**
   * Set whether this object is opaque, i.e. whether its whole bounding box
   * counts as its area.
   *
   * @see		#isOpaque
   */
  public void setOpaque(boolean opaque) {
    // Opacity changes are not undoable and fire no property change.
    if ( opaque == _opaque ) {
      return;
    }

    _opaque = opaque;
    _setActionState(OPAQUE_ACTION, opaque);
  }

  /**
   * Set the popup menu of the object.
   *
   * @param		pm	the popup menu.
   * @see		#removeDefaultPopupBehavior()
   * @see		#getPopupMenu()
   */
  public void setPopupMenu(JPopupMenu pm) {
    if ( pm == getPopupMenu() ) {
      return;
    }

    if ( _popup == null ) {
      _popup = new Popup();
    }

    _popup.set(pm);
  }

  /**
   * Set the size of the object. See <code>getBounds</code> for usual
   * semantics.
   *
   * @param		size	new width, height in LooX coordinates of the
   *                            object.
   */
  public void setSize(Dimension2D size) {
    setSize(size.getWidth(), size.getHeight());
  }

  /**
   * Set the size of the object. See <code>getBounds</code> for usual
   * semantics.
   *
   * @param		width	new width in LooX coordinates of the object.
   * @param		height	new height in LooX coordinates of the object.
   * @see		#setBounds
   */
  public void setSize(double width, double height) {
    _setSize(width, height, true);
  }

  /**
   * Set whether the object can be selected.
   *
   * @param		selectable	<code>true</code> if object selectable
   * @see		#isSelectable
   * @see		#setSelected
   */
  public void setSelectable(boolean selectable) {
    _selection.setSelectable(selectable);
  }

  /**
   * Set whether the object is selected or not.
   *
   * @param	    selected	<code>true</code> to select the object
   * @see 	    #isSelectable
   * @see 	    #isSelected
   */
  public void setSelected(boolean selected) {
    _selection.set(selected);
  }

  /**
   * Set whether this object is sensitive or not.
   *
   * @param	       active  <code>true</code> to activate this object,
   * 		      <code>false</code> to deactivate.
   * @see 	    #isSensitive
   */
  public void setSensitive(boolean active) {
    _setSensitive(active, true);
  }

  public void setTrajectory(LxComponent traj) {
    if ( traj == getTrajectory() ) {
      return;
    }

    if ( _animation == null ) {
      _animation = new Animation();
    }

    _animation.setTarget(traj);
  }

  public void setTrajectoryIncrement(double inc) {
    // The value is compared with the default first, so setting the default on a fresh component
    // creates no Animation.
    if ( inc == getTrajectoryIncrement() ) {
      return;
    }

    if ( _animation == null ) {
      _animation = new Animation();
    }

    _animation.setIncrement(inc);
  }

  public void setTrajectoryOffset(Point2D location) {
    if ( location == null ) {
      throw new IllegalArgumentException("bad trajectory offset");
    }

    setTrajectoryOffset(location.getX(), location.getY());
  }

  public void setTrajectoryOffset(double x, double y) {
    Point2D p = getTrajectoryOffset();

    if ( (x == p.getX()) && (y == p.getY()) ) {
      return;
    }

    if ( _animation == null ) {
      _animation = new Animation();
    }

    _animation.setOffset(x, y);
  }

  public void setUserData(Object user_data) {
    Object old = _user_data;

    // Identity is compared, so an equal but distinct object still fires "userData".
    if ( user_data == old ) {
      return;
    }

    _user_data = user_data;

    _firePropertyChanged("userData", old, user_data);
  }

  public void setUserMovable(boolean movable) {
    _setUserMovable(movable, true);
  }

  /**
   * Set whether this object can be resized by the user.
   *
   * @param	resizable  <code>true</code> to make the object user resizable
   * @see	#isUserResizable
   */
  public void setUserResizable(boolean resizable) {
    _setUserResizable(resizable, true);
  }

  /**
   * Set wether the object is visible to the user or not.
   *
   * @param		visible	<code>true</code> for visible,
   *                     <code>false</code> for invisible.
   * @see		#isVisible
   */
  public void setVisible(boolean visible) {
    _setVisible(visible, true);
  }

  /**
   * Sets the width of the component to the data passed by w. See
   * setSize(double, double) for detailed information about semantics.
   *
   * @param		w	Width in LooX coordinates
   * @see		#setBounds
   * @see		#setHeight
   */
  public void setWidth(double w) {
    setSize(w, getHeight());
  }

  public void setX(double x) {
    setCenter(x + getWidth() / 2, getCenterY());
  }

  public void setY(double y) {
    setCenter(getCenterX(), y + getHeight() / 2);
  }

  /**
   * Set whether this object can be zoomed by the user.
   *
   * @see		#isZoomable
   */
  public void setZoomable(boolean zoomable) {
    _setZoomable(zoomable, true);
  }

  /**
   * Set whether this object can write.
   *
   */
  public void setWritable(boolean writable) {
	  _writable =   writable;
  }

  /**
   * Set whether this object is a ghostImage or not.
   */
  public void setGhost(boolean ghost) {
    _ghost = ghost;
  }

  /**
   * Return whether this component is a ghostImage or not.
   */
  public boolean isGhost() {
    return _ghost;
  }

  void _addNotify(LxContainer parent) {
    _parent.set(parent);
  }

  void _removeNotify() {
    _parent.set(null);
  }

  private void _firePropertyChanged(String prop,
		                    LxComponent comp,
				    Object old,
				    Object cur) {
    if ( _properties == null ) {
      return;
    }

    _properties.fire(prop, comp, old, cur);
  }

  void _firePropertyChanged(String prop, Object old, Object cur) {
    _firePropertyChanged(prop, this, old, cur);
  }

  void _fireBlinkStateChanged(LxComponent c) {
    Boolean old, cur;

    // The old value is taken as the inverse of the current state.
    if ( isBlinkingEnabled() ) {
      old = Boolean.FALSE;
      cur = Boolean.TRUE;
    } else {
      old = Boolean.TRUE;
      cur = Boolean.FALSE;
    }

    _firePropertyChanged("blink", c, old, cur);
  }

  /**
   * Hook run on every parent change; it is empty here.
   */
  void _notifyParentChanged(LxContainer old_parent) {
  }

  public void removeEnterLeaveListener(LxEnterLeaveListener l) {
    _enterLeaveListeners.remove(l);

    if ( _enterLeaveListeners.size() == 0 ) {
      _enterLeaveListeners = null;
    }
  }

  public void fireEntered(LxMouseEvent orig_event) {
    if ( (_enterLeaveListeners != null) && (_enterLeaveListeners.size() != 0) ) {
      for ( int i = 0, n = _enterLeaveListeners.size(); i < n; ++ i ) {
	((LxEnterLeaveListener)_enterLeaveListeners.get(i)).mouseEntered(orig_event);
      }
    }
  }

  public void fireExited(LxMouseEvent orig_event) {
    if ( (_enterLeaveListeners != null) && (_enterLeaveListeners.size() != 0) ) {
      for ( int i = 0, n = _enterLeaveListeners.size(); i < n; ++ i ) {
	((LxEnterLeaveListener)_enterLeaveListeners.get(i)).mouseExited(orig_event);
      }
    }
  }

  abstract void _paint(Graphics2D g,
	               AffineTransform transform,
		       LxLayers layers,
		       double stroke_adjustment,
		       boolean zoom_lines);

  void _fireImagePostAnimation() {
    if ( (_animation == null) || (_animation._lstnrs == null) ) {
      return;
    }

    _animation._lstnrs.fireImagePostAnimation(this);
  }

  void _fireImagePreAnimation() {
    if ( (_animation == null) || (_animation._lstnrs == null) ) {
      return;
    }

    _animation._lstnrs.fireImagePreAnimation(this);
  }

  /**
   * Fire <i>doubleClick</i> of
   * <code>LxMouseListener</code>s of this object.
   *
   * @param		orig_event	source <code>MouseEvent</code>
   * @param		x	x location in LooX coordinates
   * @param		y	y location in LooX coordinates
   * @see		LxMouseEvent
   * @see		LxMouseListener
   */
  void _fireMouseDoubleClicked(MouseEvent orig_event, double x, double y) {
    // Unlike the other fire methods, this one creates MouseListeners. The default double-click
    // listener can therefore run on a component with no listener added.
    if ( _mouse_lstnrs == null ) {
      _mouse_lstnrs = new MouseListeners();
    }

    _mouse_lstnrs.fireDoubleClicked(orig_event, x, y);
  }

  void _fireMouseDragged(MouseEvent orig_event,
                         double mouse_x, double mouse_y,
		         double delta_x, double delta_y) {
    if ( _motion_lstnrs == null ) {
      return;
    }

    _motion_lstnrs.fireDragged(orig_event, mouse_x, mouse_y, delta_x, delta_y);
  }

  void _fireMousePopup(MouseEvent orig_event,
                       double mouse_x, double mouse_y) {
    if ( _mouse_lstnrs == null ) {
      return;
    }

    _mouse_lstnrs.firePopup(orig_event, mouse_x, mouse_y);
  }

  void _fireMousePressed(MouseEvent orig_event,
                         double mouse_x, double mouse_y) {
    if ( _mouse_lstnrs == null ) {
      return;
    }

    _mouse_lstnrs.firePressed(orig_event, mouse_x, mouse_y);
  }

  void _fireMouseReleased(MouseEvent orig_event,
                          double mouse_x, double mouse_y) {
    if ( _mouse_lstnrs == null ) {
      return;
    }

    _mouse_lstnrs.fireReleased(orig_event, mouse_x, mouse_y);
  }

  Rectangle2D _getStrokedBounds2D() {
    return getStrokedBounds2D();
  }

  abstract LxLayers _getLayers();

  /**
   * Default implementation.
   */
  int _getInitialHandleCount() {
    // Nine matches the handles added by addStandardHandles.
    return 9;
  }

  void _firePostBlink() {
    if ( (_animation == null) || (_animation._lstnrs == null) ) {
      return;
    }

    _animation._lstnrs.firePostBlink(this);
  }

  void _firePreBlink() {
    if ( (_animation == null) || (_animation._lstnrs == null) ) {
      return;
    }

    _animation._lstnrs.firePreBlink(this);
  }

  int _getUndoListenerCount() {
    if ( _current_edit == null ) {
      return 0;
    }

    return _current_edit.getListenerCount();
  }

  boolean _handlesCreated() {
    return ((_handles != null) && (_handles._list != null));
  }

  boolean _intersects(double tlx, double tly,
			     double width, double height,
			     LxLayers layers,
			     boolean zoom_lines,
			     double zoom_factor) {
    // By default a ghost is never hit, and only an opaque component is hit, by its bounding box.
    // The view arguments are ignored here.
    if ( isGhost() ) {
      return false;
    }

    if ( isOpaque() ) {
      return getBounds2D().intersects(tlx, tly, width, height);
    } else {
      return false;
    }
  }

  /**
   * Resets the per-instance helpers; clone calls this so a copy does not share them with the
   * original. Selection, ComponentListeners and Parent always exist, and the rest are built on
   * demand.
   */
  private void _initObjectVariables() {
    _properties         = null;
    
    _parent             = new Parent();

    _actions            = null;
    _selection          = new Selection();
    _comp_lstnrs        = new ComponentListeners(this);
    _mouse_lstnrs       = null;
    _motion_lstnrs      = null;
    _handles            = null;
    _animation          = null;
    _popup              = null;
    _current_edit       = null;
    _trajectory         = null;
    _clip               = null;
    _enterLeaveListeners= null;
  }

  private void _setBlinkingEnabled(boolean state, boolean check_undoable) {
    boolean old_blink = _blink;

    if ( state == old_blink ) {
      return;
    }

    _blink = state;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new BlinkEdit(this, old_blink));
    }

    _setActionState(BLINK_ACTION, state);
    _fireBlinkStateChanged(this);
  }

  protected void postpaint(Graphics2D g) {
  }
  
  protected boolean prepaint(Graphics2D g) {
      return true;
  }
  
  private void _setBounds(double x, double y,
                          double w, double h,
		          boolean check_undoable) {

    // Width and height must not be negative; zero is allowed.
    if ( (w < 0) || (h < 0) ) {
      throw new IllegalArgumentException("negative width/height");
    }

    if ( (x == getX()) && (y == getY()) &&
         (w == getWidth()) && (h == getHeight()) ) {
      return;
    }

    // Old bounds are captured only when listeners or an undo edit will use them. With listeners
    // present, old_bounds is never null below.
    Rectangle2D old_bounds = null;
    Rectangle2D old_stroke = null;

    if ( _comp_lstnrs.getSize() > 0 ) {
      old_bounds = getBounds2D();
      old_stroke = _getStrokedBounds2D();
    } else if ( _undoOn() ) {
      old_bounds = getBounds2D();
    }

    boolean moved   = ((x != getX()) || (y != getY()));
    boolean resized = ((w != getWidth()) || (h != getHeight()));

    // Both the resize and the move go into one "reshape" undo transaction.
    if ( check_undoable && _undoOn() ) {
      startUndoEdit(Resources.get(RESHAPE_UNDO, "reshape"));
      addUndoEdit(new BoundsEdit(this, old_bounds));
    }

    // The resize keeps the top-left corner, so resized listeners see the new size at the old
    // location. The center is then set to the requested position, and moved listeners get the old
    // center.
    if ( resized ) {
      _center_x += (w - _width) / 2;
      _center_y += (h - _height) / 2;
      _width  = w;
      _height = h;

      _comp_lstnrs.fireResized(old_bounds, old_stroke, check_undoable);
    }

    _center_x = x + w / 2;
    _center_y = y + h / 2;

    if ( moved && (_comp_lstnrs.getSize() > 0) ) {
      // The old center is derived from old_bounds: (30, 15, 40, 10) gives (50, 20).
      fireComponentMoved(new Point2DDouble(old_bounds.getX() + old_bounds.getWidth() / 2,
                                           old_bounds.getY() + old_bounds.getHeight() / 2));
    }

    if ( check_undoable && _undoOn() ) {
      finishUndoEdit();
    }
  }

  private void _setCenter(double x, double y, boolean check_undoable) {
    if ( (x == _center_x) && (y == _center_y) ) {
      return;
    }

    Point2D old_center = null;

    // The old center is captured only when listeners or undo need it; fireComponentMoved runs
    // either way.
    if ( _comp_lstnrs.getSize() > 0 ) {
      old_center = getCenter();
    } else if ( _undoOn() ) {
      old_center = getCenter();
    }

    _center_x = x;
    _center_y = y;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new CenterEdit(this, old_center));
    }

    fireComponentMoved(old_center);
  }

  private void _setLocked(boolean state, boolean check_undoable) {
    boolean old_val = _res_lock;

    if ( state == old_val ) {
      return;
    }

    _res_lock = state;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new LockEdit(this, old_val));
    }

    // The "lock" property change drives LOCK_LSTNR, which sets all cached actions to always
    // disabled or back.
    _firePropertyChanged("lock",
                         old_val ? Boolean.TRUE : Boolean.FALSE,
	                 state ? Boolean.TRUE : Boolean.FALSE);

    _setActionState(LOCK_ACTION, state);
  }

  private void _setName(String name, boolean check_undoable) {
    String old_name = _name;

    // A null name is stored as the empty string. Name changes fire no property change.
    if ( name == null ) {
      name = "";
    }

    if ( (name == old_name) || name.equals(old_name) ) {
      return;
    }
    
    _name = name;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new NameEdit(this, old_name));
    }
  }

  private void _setSensitive(boolean state, boolean check_undoable) {
    boolean old_val = _sensitive;

    if ( state == old_val ) {
      return;
    }

    _sensitive = state;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new SensitiveEdit(this, old_val));
    }

    _setActionState(SENSITIVE_ACTION, _sensitive);
  }

  private void _setSize(double w, double h, boolean check_undoable) {
    if ( (w < 0) || (h < 0) ) {
      throw new IllegalArgumentException("negative width/height");
    }

    if ( (w == _width) && (h == _height) ) {
      return;
    }

    Rectangle2D old_stroke = null, old_bounds = null;
    Dimension2D old_size = null;

    if ( _undoOn() ) {
      old_size = getSize();
    }

    if ( _comp_lstnrs.getSize() > 0 ) {
      old_bounds = getBounds2D();
      old_stroke = _getStrokedBounds2D();
    }

    // Growth is split in half so the top-left corner stays put. With x = 10 and width 20 the
    // center is 20; setting width 40 moves the center to 30, and x stays 10.
    _center_x += (w - _width) / 2;
    _center_y += (h - _height) / 2;
    _width  = w;
    _height = h;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new SizeEdit(this, old_size));
    }

    _comp_lstnrs.fireResized(old_bounds, old_stroke, check_undoable);
  }
  
  private void _setUserMovable(boolean movable, boolean check_undoable) {
    boolean old_movable = _movable;

    if ( movable == old_movable ) {
      return;
    }

    _movable = movable;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new MovableEdit(this, old_movable));
    }

    _setActionState(MOVABLE_ACTION, movable);
  }
  
  private void _setUserResizable(boolean resizable, boolean check_undoable) {
    boolean old_resize = _resizable;

    if ( resizable == old_resize ) {
      return;
    }

    _resizable = resizable;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new ResizableEdit(this, old_resize));
    }

    _setActionState(RESIZABLE_ACTION, resizable);
  }
  
  private void _setVisible(boolean state, boolean check_undoable) {
    boolean old_visible = _visible;

    if ( state == old_visible ) {
      return;
    }

    _visible = state;

    if ( check_undoable && _undoOn() ) {
      addUndoEdit(new VisibleEdit(this, old_visible));
    }

    // Hiding passes check_undoable so that an undo-driven hide is marked not undoable; shown
    // carries no such flag.
    if ( _visible ) {
      _comp_lstnrs.fireShown();
    } else {
      _comp_lstnrs.fireHidden(check_undoable);
    }
  }
  
  private void _setZoomable(boolean zoomable, boolean check_undoable) {
    boolean old_zoomable = _zoomable;

    if ( zoomable == old_zoomable ) {
      return;
    }
    
    _zoomable = zoomable;

    if ( check_undoable && _undoOn()) {
      addUndoEdit(new ZoomableEdit(this, old_zoomable));
    }

    _setActionState(ZOOMABLE_ACTION, zoomable);
    _comp_lstnrs.fireZoomableChanged();
  }
  
  /**
   * Edits are recorded only while at least one UndoableEditListener is registered.
   */
  boolean _undoOn() {
    return _getUndoListenerCount() > 0;
  }

  void _setActionEnabled(String action_name, boolean state) {
    if ( _actions == null ) {
      return;
    }

    _actions.setActionEnabled(action_name, state);
  }

  void _setActionState(String action_name, boolean state) {
    if ( _actions == null ) {
      return;
    }

    _actions.setActionState(action_name, state);
  }

  /**
   * Return the class with the name <code>class_obj</code>.
   */
  static Class classForName(String class_obj) {
    // Turns the checked exception into an error, so the constructor's registration need not handle
    // it.
    try {
      return Class.forName(class_obj);
    } catch ( ClassNotFoundException ex ) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  private static boolean actions_inited = false;
}
