/*
 * Base for variables that keeps its own listener set. Subclasses call fireChanged after their
 * value changes, and registered LxVariableListener objects are notified through valueChanged with
 * an event whose source is this variable. Subclasses supply toPercent.
 */
package com.gardaria.jloox;

import java.io.Serializable;

/**
 * An abstract implementation of a variable.
 *
 */
public abstract class LxAbstractVariable implements LxVariable, Serializable {

  //--------------------------------------------------------------------------
  private final VariableListeners _lstnrs =
    new VariableListeners();

  //--------------------------------------------------------------------------
  protected void fireChanged() {
    // Delegates to the inner listener set, whose feeder says how to build the event and how to
    // hand it to one listener.
    _lstnrs.fireChanged();
  }

  //--------------------------------------------------------------------------
  public void addVariableListener(LxVariableListener lstnr) {
    _lstnrs.add(lstnr);
  }

  //--------------------------------------------------------------------------
  public void removeVariableListener(LxVariableListener lstnr) {
    _lstnrs.remove(lstnr);
  }

  //--------------------------------------------------------------------------
  public abstract double toPercent();

  //--------------------------------------------------------------------------
  private final class VariableListeners extends Listener implements Serializable {

    //------------------------------------------------------------------------
    public void fireChanged() {
      fire(
        new Feeder() {
          public Object getEvent(Object source){
            // The source argument is ignored, so the event's source is always the enclosing
            // variable.
            return new LxVariableEvent(
              LxAbstractVariable.this, 999
            );
          }

          // Casts both the listener and the event back to their variable types before calling
          // valueChanged.
          public void fire(Object listener, Object event){
            ((LxVariableListener)listener).valueChanged((LxVariableEvent)event);
          }
        }
      );
    }
  }
}
