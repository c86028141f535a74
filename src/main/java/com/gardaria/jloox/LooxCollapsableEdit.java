/*
 * Base for undo edits that can absorb another edit of the same kind on the same host. replaceEdit
 * accepts only when both edits have exactly the same class and share the host by identity, and
 * then takes the other edit's value through _setValue.
 */
package com.gardaria.jloox;

import javax.swing.undo.UndoableEdit;

/**
 * @exclude
 */   
abstract class LooxCollapsableEdit extends LooxUndoableEdit 
{

    LooxCollapsableEdit(Object host, String name) 
    {
        // Defaults the initial state to false, while LooxUndoableEdit's two-argument constructor
        // defaults it to true.
        this(host, name, false);
    }

    LooxCollapsableEdit(Object host, String name, boolean undo) 
    {
        super(host, name, undo);
    }

    public boolean replaceEdit(UndoableEdit anEdit) 
    {
        if (isReplacable(anEdit)) {
            _setValue((LooxCollapsableEdit) anEdit);
            return true;
        }
        return false;
    }

    public boolean isReplacable(UndoableEdit anEdit) 
    {
        if (!(anEdit != null && getClass().equals(anEdit.getClass()))) {
            return false;
        }
        LooxCollapsableEdit edit = (LooxCollapsableEdit) anEdit;
        return _getHost() == edit._getHost();
    }

    abstract void _setValue(LooxCollapsableEdit edit);

}
