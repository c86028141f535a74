/*
 * Removes the trajectory from every unlocked selected object of a graph by setting it to null,
 * with no dialog.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.event.ActionEvent;

final class DetachTrajAction extends LxAbstractAction implements Constants {
    private static final String ACTION = "detach-trajectory";

    private final LxAbstractGraph _graph;

    /**
     * Constructor
     */
    public DetachTrajAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, IMAGE_PATH + "detach_traj.gif", false);
        _graph = graph;
    }

    /**
     * Removes the trajectory from the selected objects.
     */
    public void processAction(ActionEvent e) {
        // Locked selected objects are not returned here and keep their trajectory; an empty
        // selection does nothing.
        LxComponent[] selected = _graph.getUnlockedSelectedObjects();
        for(int i = 0; i < selected.length; i++) {
            ((LxComponent)selected[i]).setTrajectory(null);
        }
    }
}
