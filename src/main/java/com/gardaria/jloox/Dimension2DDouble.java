package com.gardaria.jloox;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * This class is an implementation of java.awt.geom.Dimension2D with double
 * coordinates.
 * <p>
 * It allows the dynamic modification of its width and height.
 */

final class Dimension2DDouble extends Dimension2D implements Serializable
{
    /** The height of this object. @serial */
    private double _height = 0.0;
    
    /** The width of this object. @serial */
    private double _width = 0.0;
    
    /** 
     * Constructs a Dimension2DDouble with the specified coordinates.
     * @param w the width
     * @param h the height
     */
    Dimension2DDouble(double w,double h) {
        // No check is made; negative or NaN sizes are stored as given.
        _width = w;
        _height = h;
    }
    
    /**
     * Returns the height.
     */    
    public double getHeight() {
        return _height;
    }
    
    /**
     * Returns the width.
     */    
    public double getWidth() {
        return _width;
    }
    
    /**
     * Sets the width and height to the supplied width and height.
     */    
    public void setSize(double w,double h) {
        // Both values are replaced together; this object is changeable, unlike a shared constant.
        _width = w;
        _height = h;
    }
    
    /**
     * Sets the width and height to the coordinates of the supplied Dimension2D.
     */    
    public void setSize(Dimension2D d) {
        // Copies the values, so later changes to d are not reflected here.
        setSize(d.getWidth(),d.getHeight());
    }

}
