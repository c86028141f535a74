/*
 * Replaces the style of each unlocked selected element with a clone of it. Containers are walked
 * recursively, so elements inside nested containers are handled too.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxElement;

import java.awt.event.ActionEvent;

final class DetachStyleAction extends LxAbstractAction implements Constants {
    private static final String ACTION = "detach-style";

    private final LxAbstractGraph _graph;

    /**
     * Constructor
     */
    public DetachStyleAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, IMAGE_PATH + "detach.gif", false);
        _graph = graph;
    }

    /**
     * Detaches the styles of the selected objects.
     */
    public void processAction(ActionEvent e) {
	_detach(_graph.getUnlockedSelectedObjects());
    }

    /**
     * Gives each element its own copy of its style, descending into containers.
     */
    private void _detach(LxComponent[] list) {
	// Containers keep their own style; only LxElement leaves get a clone, and other components are
	// skipped.
	for(int i = 0; i < list.length; i++) {
	    LxComponent lxo = (LxComponent)list[i];
	    // After setStyle with the clone, the element no longer holds the previous style object, so
	    // changing one element's style leaves the others unchanged.
	    if(lxo instanceof LxElement) {
		((LxElement)lxo).setStyle(
                    (LxAbstractStyle)((LxElement)lxo).getStyle().clone());
	    }
	    else if(lxo instanceof LxContainer)
		_detach(((LxContainer)lxo).getComponents());
	}
    }
}
