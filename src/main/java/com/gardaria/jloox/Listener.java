/*
 * Keeps a set of listener objects and delivers one event to each of them through a Feeder
 * callback. A single listener sits in _first with no Storage; a second one moves both into a
 * Storage, and removal collapses back to _first when one remains, so at most one of the two fields
 * is set. Subclasses supply a Feeder that builds the event and calls the listener-specific method.
 */
package com.gardaria.jloox;

import java.io.Serializable;

/**
 * @exclude
 */   
abstract class Listener implements Serializable 
{

    private static final boolean OLD_BEHAVIOR = false;
    private static final int[] HINTS = { -1, 3, -1, 4, 6, -1, 9 };

    private Storage _list = null;
    private Object _first = null;


    public void add(Object value) 
    {
        if (_list == null && _first == null) {
            _first = value;
            return;
        }
        if (_list == null) {
            _list = new Storage(3);
            _list.addElement(_first);
            _first = null;
        }
        // Grows by the HINTS table while the capacity is below its length, then doubles: 3 becomes
        // 4, 4 becomes 6, 6 becomes 9, and 9 becomes 18.
        if (_list.capacity() <= _list.size()) {
            int capacity = _list.capacity();
            int new_capacity;
            if (HINTS.length > capacity)
                new_capacity = HINTS[capacity];
            else
                new_capacity = capacity << 1;
            _list.ensureCapacity(new_capacity);
        }
        _list.addElement(value);
    }

    public void fire(Feeder feeder) 
    {
        _fire(feeder, null);
    }

    public void fire(Feeder2 feeder, Object arg) 
    {
        _fire(feeder, arg);
    }

    public int getSize() 
    {
        return (_first != null) ? 1 : ((_list == null) ? 0 : _list.size());
    }

    public void remove(Object value) 
    {
        // _first is matched by identity.
        if (_first != null && value == _first) {
            _first = null;
            return;
        }
        if (_list != null)
            _list.removeElement(value);
        // A single remaining listener moves back into _first and an empty list is dropped, which
        // restores the single-slot form.
        if (_list != null && _list.size() == 1) {
            _first = _list.firstElement();
            _list.removeAllElements();
            _list = null;
        } else if (_list != null && _list.isEmpty()) {
            _list = null;
        }
    }

    private void _fire(Feeder feeder, Object arg) 
    {
        if (_first != null) {
            Object event = feeder.getEvent(arg);
            feeder.fire(_first, event);
            if (feeder instanceof Feeder2)
                ((Feeder2) feeder).releaseEvent(arg, event);
            return;
        }
        if (_list == null) {
            return;
        }
        // The event is built once, for the first target, and shared by all targets.
        Object[] list = _list.toArray();
        Object event = null;
        for (int i = 0; i < list.length; i++) {
            Object target = list[i];
            if (event == null)
                event = feeder.getEvent(arg);
            feeder.fire(target, event);
        }
        // releaseEvent runs once, after every target has been called, with the shared event.
        if (feeder instanceof Feeder2)
            ((Feeder2) feeder).releaseEvent(arg, event);
    }

    /**
     * Feeder builds the event from the fire argument and delivers it to one target; Feeder2 also
     * gets the event back once delivery is done. fire(Feeder) passes null as the argument.
     */
    interface Feeder 
    {
        Object getEvent(Object arg);
        void fire(Object target, Object event);
    }

    interface Feeder2 extends Feeder 
    {
        void releaseEvent(Object arg, Object event);
    }

}
