package com.gardaria.jloox.beans;

/**
 * This class represents the bean properties editor class for edit modes.
 * This is just a TagEditor in which we set the tags and the source code strings to be returned.
 */
public class EditModeEditor extends IntegerTagEditor {

    public EditModeEditor() {
        super(new int[]{1, 2, 3}, new String[]{"Standard mode", "Editor mode", "Silent mode"}, new String[]{"LxViewBean.STANDARD_MODE", "LxViewBean.EDITOR_MODE", "LxViewBean.SILENT_MODE"});
    }
}
