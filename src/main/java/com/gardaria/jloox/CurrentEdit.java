package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

// This class encapsulates the _edit object and the mechanism for assemblying Undo/Redo
// operations (start/finish calls) and nested Undo/Redo operations (ie. when we are in the middle
// of an operation and we call an API method which itself records an undoable event).
//
// The _edit is declared transient so that we don't hold on to a ressource (probably not
// released!!) in case of a Undo/Redo enabled graph being cloned and serialized. This means that
// when using an Undo/Redo enabled graph, it is not possible to start an Undo/Redo operation,
// clone the graph, finish the Undo/Redo operation and then clone the graph (again). Too bad!!

class CurrentEdit implements Serializable
{
// Construction
//
	public CurrentEdit(Object x)
	{
		// Owner passed as the source of every fired edit.
		_host = x;
	}

// Integration
//
	public void addUndoableEditListener(UndoableEditListener e)
	{
		// The listener set exists only while listeners are registered. Dropping it when the last
		// one is removed turns recording off.
		if (_undo_lstnrs == null) _undo_lstnrs = new UndoEditListeners();
		_undo_lstnrs.add(e);
	}
	
	public void removeUndoableEditListener(UndoableEditListener e)
	{
		_undo_lstnrs.remove(e); //may be site to assert that undo_lstnrs != null
		if (_undo_lstnrs.getSize() == 0)
		{
			_undo_lstnrs = null;
		}
	}
	
	public int getListenerCount()
	{
		return((_undo_lstnrs != null) ? _undo_lstnrs.getSize() : 0);
	}

// Operations
//
	public void start(String name)
	{
		// With no listeners, start, add, cancel and finish all return at once, so the nesting
		// count does not move.
		if (_undo_lstnrs == null) return;
		
		if (_name == null)
		{
			// Nested starts keep the outermost name until the outermost finish or cancel clears
			// it.
			_name = name; //outermost operation gives the name
		}
	
		_count++;
	}
	
	public void cancel()
	{
		if (_undo_lstnrs == null) return;
		
		// Only the call that brings the count back to zero closes and clears the edit. Inner calls
		// only unwind one level.
		if (--_count > 0) return;
		
		try
		{
			if ((_edit != null) && (_edit instanceof CompoundEdit))
			{
				((CompoundEdit)_edit).end();
			}
		}
		finally
		{
			_edit = null;
			_name = null;
		}
	}
	
	public void finish()
	{
		if (_undo_lstnrs == null) return;
		
		if (--_count > 0) return;
		
		try
		{
			if (_edit != null)
			{
				if (_edit instanceof CompoundEdit)
				{
					((CompoundEdit)_edit).end();
				}
			
				// Listeners get one edit per outermost operation, either a single edit or a
				// compound.
				_undo_lstnrs.fireHappened(_host, _edit);
			}
		}
		finally
		{
			_edit = null;
			_name = null;
		}
	}
	
	public void add(UndoableEdit e)
	{
		if (_undo_lstnrs == null) return;
		
		// Inside an operation, edits gather into one compound, created on first use under the
		// outermost name.
		if (_name != null)
		{
			if (_edit == null)
			{
				_edit = new LooxCompoundEdit(_name);
			}
			
			((CompoundEdit)_edit).addEdit(e);
		}
		else
		{
			// Outside any operation the edit gets its own start/finish pair, so it is fired at
			// once.
			start(e.getPresentationName());
			
			_edit = e; //no need to create a compound if only a single sub-op
			
			finish();
		}
	}

// Variables
//
	private transient UndoableEdit _edit = null;
	private transient String _name = null;
	private transient int _count = 0;
	
	private UndoEditListeners _undo_lstnrs = null;
	
	private final Object _host;
}
