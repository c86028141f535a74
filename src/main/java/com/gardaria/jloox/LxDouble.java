/*
 * A bounded double that forwards every call to LxAbstractNumeric. toString prints the minimum,
 * value and maximum in that order, for example "[0.0, 2.5, 10.0]".
 */
package com.gardaria.jloox;

import java.io.Serializable;

public final class LxDouble extends LxAbstractNumeric implements Serializable {


    
    //==================================================================
    //
    // Constructor
    //
    //==================================================================
    
    public LxDouble(double min, double max, double value) {
        super(min, max, value);
    }
    
    
    //============================================
    //
    // Public API
    //
    //============================================
    
    public String toString() {
        return "[" + getMinimum() + ", " +
	get() + ", " + getMaximum() + "]";
	
    }
    
    public double get() {
        return super.toDouble();
    }
    
    public double getMaximum() {
        return super.getMaximum();
    }
    
    public double getMinimum() {
        return super.getMinimum();
    }
    
    public void set(double d) {
        super.setValue(d);
    }
    
    /**
     * Changing one limit goes through setAll with the other limit and the current value, so all
     * three are always passed together.
     */
    public void setMaximum(double d) {
        super.setAll(getMinimum(), d, get());
    }

    public void setMinimum(double d) {
        super.setAll(d, getMaximum(), get());
    }
    
    public void setAll(double min, double max, double d) {
	super.setAll(min, max, d);
    }
    
}
