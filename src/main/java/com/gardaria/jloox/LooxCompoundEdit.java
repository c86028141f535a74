/*
 * Groups several undo edits under one presentation name and can collapse with another compound
 * edit of the same shape. The undo and redo labels join the localized prefix, which defaults to
 * Undo or Redo, with the name, and the group always reports itself as significant.
 */
package com.gardaria.jloox;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * @exclude
 */   
final class LooxCompoundEdit extends CompoundEdit implements LxConstants 
{
    private final static String UNDO_LABEL = "undoLabel";
    private final static String REDO_LABEL = "redoLabel";

    private final String _name;


    LooxCompoundEdit(String name) 
    {
        _name = name;
    }

    final public String getPresentationName() 
    {
        return _name;
    }

    final public String getRedoPresentationName() 
    {
        return new StringBuffer().append(Resources.get(REDO_LABEL, "Redo")).append(" ").append(getPresentationName()).toString();
    }

    final public String getUndoPresentationName() 
    {
        return new StringBuffer().append(Resources.get(UNDO_LABEL, "Undo")).append(" ").append(getPresentationName()).toString();
    }

    final public boolean isSignificant() 
    {
        return true;
    }

    final public boolean replaceEdit(UndoableEdit anEdit) 
    {
        if (anEdit instanceof LooxCompoundEdit) {
            LooxCompoundEdit replacer = (LooxCompoundEdit) anEdit;
            // Replacement needs the same number of edits, and edit i here must be a collapsable
            // edit that accepts edit i of the other group; for example, two groups of three edits
            // collapse only when all three pairs match.
            if (edits.size() == replacer.edits.size()) {
                int size = edits.size();
                // all edits must be replaceable before any of them is replaced
                for (int i = 0; i < size; i++) {
                    UndoableEdit originalEdit = (UndoableEdit) (edits.elementAt(i));
                    UndoableEdit replacerEdit = (UndoableEdit) (replacer.edits.elementAt(i));
                    if (!(originalEdit instanceof LooxCollapsableEdit && ((LooxCollapsableEdit) originalEdit)
                        .isReplacable(replacerEdit))) {
                        return false;
                    }
                }
                // Only after every pair has passed the check does each original edit take its
                // replacer's value.
                for (int i = 0; i < size; i++) {
                    LooxCollapsableEdit originalEdit = (LooxCollapsableEdit) (edits.elementAt(i));
                    if (!originalEdit.replaceEdit((UndoableEdit) (replacer.edits.elementAt(i)))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public String toString() 
    {
        // Uses the edits Vector's own string form, listing the contained edits in order.
        return edits.toString();
    }

}
