/*
 * Tells every registered ItemListener that an item's state changed. fire builds one
 * ITEM_STATE_CHANGED event with obj as the item and SELECTED or DESELECTED from state, then hands
 * it to each listener's itemStateChanged.
 */
package com.gardaria.jloox;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;

/**
 * @exclude
 */   
final class ItemListeners extends Listener implements Serializable 
{
    public void fireStateChanged( final ItemSelectable source,final LxComponent obj,final boolean state ) 
    {
        fire(new Listener.Feeder() {
            public Object getEvent(Object arg) { return new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, obj,state ? ItemEvent.SELECTED : ItemEvent.DESELECTED); }
            public void fire(Object o,Object arg) { ((ItemListener)o).itemStateChanged((ItemEvent)arg); }
        });
    }
}
