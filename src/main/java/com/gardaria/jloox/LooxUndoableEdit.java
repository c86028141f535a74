/*
 * Base undo edit that toggles between two states: undo and redo both pass the current _state to
 * the subclass's _undoEdit and then invert it. Starting from true, undo passes true and leaves
 * false, and the next redo passes false and leaves true. The host object is kept for the collapse
 * checks in subclasses.
 */
package com.gardaria.jloox;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * @exclude
 */   
abstract class LooxUndoableEdit extends AbstractUndoableEdit 
{

    private final String _name;
    private final Object _host;

    private boolean _state;


    LooxUndoableEdit(Object host, String name) 
    {
        this(host, name, true);
    }

    LooxUndoableEdit(Object host, String name, boolean state) 
    {
        _host = host;
        _name = name;
        _state = state;
    }

    final public String getUndoPresentationName() 
    {
        String rep = Resources.get("undoLabel", "Undo");
        String name = getPresentationName();
        // Joins the localized prefix, which defaults to Undo, and the name with a space; the redo
        // label below is built the same way.
        return ((name != "") ? (new StringBuffer().append(rep).append(" ").append(name).toString()) : rep);
    }

    final public String getPresentationName() 
    {
        return _name;
    }

    final public String getRedoPresentationName() 
    {
        String rep = Resources.get("redoLabel", "Redo");
        String name = getPresentationName();
        return ((name != "") ? (new StringBuffer().append(rep).append(" ").append(name).toString()) : rep);
    }

    final public void redo() throws CannotRedoException 
    {

        // super.redo and super.undo throw when the step is not allowed, which happens before
        // _undoEdit runs or the state flips.
        super.redo();

        _undoEdit(_state);

        _state = !_state;
    }

    final public void undo() throws CannotUndoException 
    {

        super.undo();

        _undoEdit(_state);

        _state = !_state;
    }

    public boolean getState() 
    {
        return _state;
    }

    public void setState(boolean state) 
    {
        _state = state;
    }

    Object _getHost() 
    {
        return _host;
    }

    abstract void _undoEdit(boolean state);

}
