/*
 * Reacts to "lock" property changes on a selected component: unlocking adds it to the unlocked
 * selection and locking removes it.
 */
package com.gardaria.jloox;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class LxAbstractGraph$9 implements PropertyChangeListener {
   
   private final LxAbstractGraph$8 itemListener;
   
   LxAbstractGraph$9(LxAbstractGraph$8 itemListener) {
      this.itemListener= itemListener;
   }
   
  public void propertyChange (PropertyChangeEvent e) {
    if (e.getPropertyName().equals("lock")) {
      LxComponent c = (LxComponent)e.getSource();
      // The update is passed to the listener in LxAbstractGraph$8, so its selection actions and
      // listeners stay consistent.
      boolean unlocked = !c.isLocked();

      itemListener._updateUnlockedSelection(c, unlocked);
    }
  }
}
