/*
 * Undoes one edit on a shared UndoManager, then refreshes its own label and enabled state and
 * those of the paired redo action. _setRedoAction has to be called before the first processAction,
 * because that method updates the redo action unconditionally.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/** UndoAction undoes the last edit held by the undo manager. */
/* package */ final class UndoAction extends LxAbstractAction
    implements Constants
{
    private static final String ACTION = "undo-action";

    private final UndoManager _undo_manager;
    private RedoAction        _redo_action = null;

    /////////////////
    // CONSTRUCTOR //
    /////////////////

    public UndoAction(UndoManager undo_manager) {
        super(ACTION, BLANK, BLANK,
              "com/gardaria/jloox/editor/images/undo.gif", false);
        this._undo_manager = undo_manager;
    }
    
    ////////////////////////
    // IMPLEMENT ACTION   //
    ////////////////////////

    public void processAction(ActionEvent event) {
        try {
            // When the undo fails, a message is printed and neither action is refreshed.
            _undo_manager.undo();
        } catch (CannotUndoException e) {
            System.err.println("TBD: Unable to undo: " + e);
            return;
        }

        update();
        _redo_action.update();
    }

    ///////////////
    // IMPLEMENT //
    ///////////////

    public void update() {
        if (_undo_manager.canUndo() != false) {
            setEnabled(true);
            // The label shows the manager's name for the next undo; with nothing left to undo it
            // falls back to the original label and the action is disabled.
            setLabel(_undo_manager.getUndoPresentationName());
        } else {
            setLabel(getOriginalLabel());
            setEnabled(false);
        }
    }

    ////////////
    // PACKAGE
    ////////////

    /* package */ void _setRedoAction(RedoAction action) {
        _redo_action = action;
    }
};
