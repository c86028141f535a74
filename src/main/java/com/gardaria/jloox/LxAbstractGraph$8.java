/*
 * Tracks selection changes on components. It updates the manager's selection and the enabled state
 * of the selection actions, then notifies item listeners. While a component is selected, it also
 * watches the component's properties so that lock changes update the unlocked selection.
 */
package com.gardaria.jloox;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeListener;

class LxAbstractGraph$8 implements ItemListener2 {
  private final LxAbstractGraph.Manager2 manager;
  
  final PropertyChangeListener _lock_lstnr;
  
  LxAbstractGraph$8(LxAbstractGraph.Manager2 manager) {
   this.manager = manager;
  _lock_lstnr = new LxAbstractGraph$9(this);
}

public void itemStateChanged (ItemEvent e) {
  LxComponent c = (LxComponent)e.getSource();
  boolean sel = e.getStateChange() == ItemEvent.SELECTED;

  if (sel) {
    manager.select(c);
    // The lock listener is attached only while the component is selected and removed when it is
    // deselected.
    c.addPropertyChangeListener(_lock_lstnr);
  } else {
    manager.unselect(c);
    c.removePropertyChangeListener(_lock_lstnr);
  }

  manager._g._actions.setSelectionEnabled(manager._g._manager
                                .getSelectionCount() > 0);

  manager._item_lstnrs.fireStateChanged(manager._g, c, sel);

  // Only unlocked components enter or leave the unlocked selection here; for selected components,
  // later lock changes go through _lock_lstnr.
  if (!c.isLocked())
    _updateUnlockedSelection(c, sel);
}

/**
 * Updates the unlocked selection set, enables the matching actions while it is non-empty, and
 * notifies the listeners for unlocked selection.
 */
final void _updateUnlockedSelection (LxComponent c, boolean sel) {
  if (sel)
    manager._selectUnlocked(c);
  else
    manager._unselectUnlocked(c);

  manager._g._actions.setUnlockedSelectionEnabled(
                           manager.getUnlockedSelectionCount() > 0);

  manager._locked_item_lstnrs.fireStateChanged(manager._g, c, sel);
}
}
