/*
 * Adds each undoable edit reported to it to the manager graph's current edit.
 */
package com.gardaria.jloox;

import javax.swing.event.UndoableEditEvent;

class LxAbstractGraph$12 implements UndoableEditListener2 {
      
   private final LxAbstractGraph.Manager2 manager;
   
   LxAbstractGraph$12(LxAbstractGraph.Manager2 manager) {
      this.manager = manager;
   }
     
   public void undoableEditHappened (UndoableEditEvent e) {
      manager.graph._current_edit.add(e.getEdit());
   }
}
