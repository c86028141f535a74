/*
 * Attaches the given item listener to each component added to the container, and detaches it from
 * each component removed.
 */
package com.gardaria.jloox;

import java.awt.event.ItemListener;

class LxAbstractGraph$11 extends LxContainerAdapter {
   
   private final LxAbstractGraph.Manager2 manager;
   
   private final ItemListener itemListener;
   
   LxAbstractGraph$11(LxAbstractGraph.Manager2 manager, ItemListener itemListener) {
      this.manager = manager;
      this.itemListener = itemListener;
   }

   public void componentAdded (LxContainerEvent e) {
    e.getComponent().addItemListener(itemListener);
  }

  public void componentRemoved (LxContainerEvent e) {
    LxComponent c = e.getComponent();

    // The component is deselected while the listener is still attached, so any item event raised
    // by the deselection can still reach it.
    c.setSelected(false);
    c.removeItemListener(itemListener);
  }
}
