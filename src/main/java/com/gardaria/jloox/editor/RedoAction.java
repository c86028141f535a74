package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/** RedoAction redoes the last edit undone in the undo manager; the companion of UndoAction. */
/* package */ final class RedoAction extends LxAbstractAction
    implements Constants
{
    private static final String ACTION = "redo-action";

    private final UndoManager _undo_manager;
    /**
     * Stays null until _setUndoAction is called. Until then a redo updates only this action.
     */
    private UndoAction        _undo_action = null;

    public RedoAction(UndoManager undo_manager) {
        super(ACTION, BLANK, BLANK,
              "com/gardaria/jloox/editor/images/redo.gif", false);
        this._undo_manager = undo_manager;
    }

    public void processAction(ActionEvent event) {
        try {
            _undo_manager.redo();
        } catch (CannotRedoException e) {
            // Both actions are left as they were.
            System.err.println("Unable to redo: " + e);
            // Returning here skips both updates, so labels and enabled states stay as they were.
            return;
        }

        // After a redo, this action may have nothing left to redo and the undo action now has an
        // edit, so both are refreshed.
        update();
        if (_undo_action != null)
            _undo_action.update();
    }

    /**
     * Enables the action while an edit can be redone, with a label naming that edit; otherwise
     * restores the original label and disables it.
     */
    public void update() {
        if (_undo_manager.canRedo()) {
            setEnabled(true);
            setLabel(_undo_manager.getRedoPresentationName());
        } else {
            // The label is restored before disabling, so a disabled action never shows the name of
            // an edit.
            setLabel(getOriginalLabel());
            setEnabled(false);
        }
    }

    /* package */ void _setUndoAction(UndoAction action) {
        _undo_action = action;
    }
}
