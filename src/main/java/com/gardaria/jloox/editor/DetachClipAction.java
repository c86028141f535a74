/*
 * Removes the clip component from every unlocked selected object of a graph by setting it to null,
 * with no dialog.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.event.ActionEvent;

final class DetachClipAction extends LxAbstractAction implements Constants {
    private static final String ACTION = "detach-clip";

    private final LxAbstractGraph _graph;

    /**
     * Constructor
     */
    public DetachClipAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, IMAGE_PATH + "detach_clip.gif", false);
        _graph = graph;
    }

    /**
     * Removes the clip from the selected objects.
     */
    public void processAction(ActionEvent e) {
        // Locked selected objects are not returned here and keep their clip; an empty selection
        // does nothing.
        LxComponent[] selected = _graph.getUnlockedSelectedObjects();
        for(int i = 0; i < selected.length; i++) {
            ((LxComponent)selected[i]).setClipComponent(null);
        }
    }
}
