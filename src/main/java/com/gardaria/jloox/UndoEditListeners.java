/*
 * Tells registered undoable-edit listeners about an edit. The feeder builds an event carrying the
 * given source and edit and passes it to each listener as an undoableEditHappened call.
 */
package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

final class UndoEditListeners extends Listener implements Serializable {

	public void fireHappened(final Object source,final UndoableEdit edit) {
		fire(new Feeder() {
			public Object getEvent(Object l) { return new UndoableEditEvent(source,edit); }
			public void fire(Object l, Object o) { ((UndoableEditListener)l).undoableEditHappened(((UndoableEditEvent)o)); }
		});
	}
	    
}
