package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * @exclude
 */
final class ChangeListeners extends Listener implements Serializable
{
    /**
     * Tells every ChangeListener that the state of source changed; they all get one ChangeEvent.
     */
    public void fireStateChanged( final Object source )
    {
        fire(new Listener.Feeder() {
            // The arg is not used: the event holds only the source.
            public Object getEvent(Object arg) { return new ChangeEvent(source); }
            // Every object registered here must be a ChangeListener, or this cast throws
            // ClassCastException.
            public void fire(Object o,Object arg) { ((ChangeListener)o).stateChanged((ChangeEvent)arg); }
        });
    }
}
