/*
 * Turns each unlocked selected dyno back into a plain group, placed at the dyno's old index in the
 * graph so its layer order is kept. The dyno's children move to the group in their original order,
 * and the dyno's location, layers, name, popup menu, trajectory settings, user data and display
 * and interaction flags are copied across. recalcEnabled keeps a running count from per-object
 * selection notifications and enables the action only while that count is above zero.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGroup;

import java.awt.event.ActionEvent;

/* package */ final class UndynofyAction extends LxAbstractAction
    implements Constants, SelectionEnabled
{
    private static final String ACTION = "remove-dyno-behavior";
    
    /**
     * Running count of selected unlocked dynos, raised and lowered by recalcEnabled; it stays
     * right only if every selection and deselection of a dyno is reported.
     */
    private int _count;
    private final LxAbstractGraph  _graph; // so we can reference the actual selected items

    /////////////////
    // CONSTRUCTOR //
    /////////////////

    public UndynofyAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK,
              "com/gardaria/jloox/editor/images/undynofy.gif", false);
        _count = 0;
        _graph = graph;
    }
    
    ////////////////////////
    // IMPLEMENT ACTION   //
    ////////////////////////

    public void processAction(ActionEvent event)
    {
        final LxComponent objects[] = _graph.getUnlockedSelectedObjects();
        
        for (int i = 0 ; i < objects.length ; ++i) {
            final LxComponent obj = objects[i];
            if (obj instanceof LxAbstractDyno) {
        	final LxAbstractDyno dyno = (LxAbstractDyno) obj;
        	// The children are captured before removeAll empties the dyno.
        	final LxComponent kids[] = dyno.getComponents();
        	final LxGroup group = new LxGroup();
        	// The index is read before removing the dyno, so the group can be inserted at the same
        	// place.
        	final int index = _graph.getComponentIndex(dyno);
        	
        	_graph.remove(dyno);
        	// Move components in the order they were to the group
        	// which will maintain a consistent and reasonable internal
        	// layer order.
        	dyno.removeAll();
        	for (int j = 0 ; j < kids.length ; ++j) {
        	    group.add(kids[j]);
        	}
        	// Copies the dyno's placement, identity and behaviour so the group looks and acts as
        	// the dyno did, without the dyno behaviour.
        	group.setLocation(dyno.getLocation());
        	group.setLayers(dyno.getLayers());
        	group.setName(dyno.getName());
        	group.setPopupMenu(dyno.getPopupMenu());
        	group.setTrajectory(dyno.getTrajectory());
        	group.setTrajectoryIncrement(dyno.getTrajectoryIncrement());
        	group.setTrajectoryOffset(dyno.getTrajectoryOffset());
        	group.setUserData(dyno.getUserData());
        	group.setBlinkingEnabled(dyno.isBlinkingEnabled());
        	group.setOpaque(dyno.isOpaque());
        	group.setSensitive(dyno.isSensitive());
        	group.setUserMovable(dyno.isUserMovable());
        	group.setUserResizable(dyno.isUserResizable());
        	group.setVisible(dyno.isVisible());
        	group.setZoomable(dyno.isZoomable());
        	// Inserting at the saved index keeps the group in the dyno's former layer position.
        	_graph.add(group, index);
        	group.setSelected(true);
        	// Selectability is copied once the group is in the graph.
        	group.setSelectable(dyno.isSelectable());
            }
        }
    }

    ///////////////
    // IMPLEMENT //
    ///////////////

    public void recalcEnabled(LxComponent selectedObject) {
        // Only dynos can be turned back into groups.
        if (!(selectedObject instanceof LxAbstractDyno)) return;

        // An unlocked, selected dyno adds one and any other dyno report subtracts one; selecting
        // two unlocked dynos gives 2, and deselecting one leaves 1, so the action stays enabled.
        if ((selectedObject.isLocked() == false) &&
            (selectedObject.isSelected() != false)) {
            _count++;
        } else {
            _count--;
        }

        setEnabled( (_count > 0) );
    }
};
