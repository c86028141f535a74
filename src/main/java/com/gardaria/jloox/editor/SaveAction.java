/*
 * Saves the graph under its current file name when it has unsaved changes. A graph with no file
 * name yet, or one loaded from an http: or ftp: location, goes through the superclass's Save As
 * dialog instead.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

class SaveAction extends SaveAsAction implements Constants {
    private static final String ACTION = "save-graph";

    public SaveAction(LxAbstractGraph graph, JLooxMaker maker) {
        this(graph, maker, "save-graph", Constants.BLANK, Constants.BLANK, "com/gardaria/jloox/editor/images/save" +
                ".gif", false);
    }

    SaveAction(LxAbstractGraph graph, JLooxMaker maker, String action, String name, String description, String icon, boolean flag) {
        super(graph, maker, action, name, description, icon, flag);
    }

    public void processAction(ActionEvent event) {
        // An unmodified graph is not written again.
        if (!this._graph.isModified()) {
            return;
        }
        if ((this._jlm.getCurrentFileName() == null) || (_jlm.getCurrentFileName().startsWith("http:")) || (_jlm.getCurrentFileName().startsWith("ftp:"))) {
            super.processAction(event);
            return;
        }
        _save();
    }
}
