/*
 * Exposes the animation and blinking settings inherited from LxAbstractGraph as plain bean
 * accessors, each delegating straight to the superclass, and adds a drawingFileName property whose
 * setter loads a drawing. LxGraphBeanBeanInfo refers to these accessors by name, so their names
 * and signatures must stay as they are.
 */
package com.gardaria.jloox.beans;

import com.gardaria.jloox.LxAbstractGraph;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LxGraphBean extends LxAbstractGraph implements Serializable
{
    /**
     * Only setDrawingFileName assigns this field and it is never taken from the graph, so it stays
     * null until that setter runs.
     */
    private String drawingFileName = null;

    public LxGraphBean() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

	//Component initialization
		private void jbInit() throws Exception
        {
    }

    //Main method
    static void main(String[] args) {
        new LxGraphBean();
    }

    public void setAnimated(boolean animated) {
	super.setAnimated(animated);
    }

    public boolean isAnimated() {
	return super.isAnimated();
    }

    public void setAnimationPeriod(int period) {
	super.setAnimationPeriod(period);
    }

    public int getAnimationPeriod() {
	return super.getAnimationPeriod();
    }

    public void setDrawingFileName(String drawingFileName) {
	
	// The name is stored before removeAll and read run, so getDrawingFileName returns the new name
	// even if read throws; a null name is passed to read unchanged.
	this.drawingFileName = drawingFileName;
	super.removeAll();
	super.read(this.drawingFileName);
    }

    
    
    public String getDrawingFileName() {
	return drawingFileName;
    }

    public void setBlinking(boolean blinkingEnabled) {
	super.setBlinking(blinkingEnabled);
    }

    public boolean isBlinking() {
	return super.isBlinking();
    }

    public void setBlinkingPeriod(int blinkingPeriod) {
	super.setBlinkingPeriod(blinkingPeriod);
    }

    public int getBlinkingPeriod() {
	return super.getBlinkingPeriod();
    }
    
    
    

     void writeObject(ObjectOutputStream out) throws IOException {
	// Both this method and readObject just run default serialization of this object's fields.
	out.defaultWriteObject();
     }

    void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
	in.defaultReadObject();
    }
}
