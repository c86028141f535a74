package com.gardaria.jloox.beans;

/**
 * This class represents the bean properties editor class for DND modes.
 * This is just a TagEditor in which we set the tags and the source code strings to be returned.
 */

public class DNDEditor extends IntegerTagEditor {

    public DNDEditor() {
        super(new int[]{7, 2, 0, 1, 4}, new String[]{"Always", "Editor mode", "Never", "Standard mode", "Silent mode"}, new String[]{"LxViewBean.DND_ALL_MODES", "LxViewBean.DND_EDITOR_MODE", "LxViewBean.DND_NO_MODES", "LxViewBean.DND_STANDARD_MODE", "LxViewBean.DND_SILENT_MODE"});
    }
}
