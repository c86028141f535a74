package com.gardaria.jloox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Keeps a running count of selected, unlocked groups and enables the ungroup action only while
 * that count is above zero.
 */
class LxAbstractGraph$13 implements ItemListener {
   
  private final LxAbstractGraph.UngroupAction action;
  
  LxAbstractGraph$13 (LxAbstractGraph.UngroupAction action) {
    this.action = action;
  }

  public void itemStateChanged (ItemEvent e) {
    LxComponent c = (LxComponent)e.getItem();

    if (!(c instanceof LxAbstractGroup))
      return;

    // Each event from a group adds one if the group is now selected and unlocked, and subtracts
    // one otherwise. With two such groups, deselecting one leaves the count at 1, so the action
    // stays enabled.
    if (!c.isLocked() && c.isSelected())
      action._count++;
    else
      action._count--;

    action.setEnabled(action._count > 0);
  }

}
