/*
 * Turns LxAbstractView into a bean laid out with a BorderLayout, exposing the drag, drop and edit
 * modes and the graph through accessors that pass straight to the superclass. graph and graphBean
 * read and write one stored graph, with graphBean typed as LxGraphBean.
 */
package com.gardaria.jloox.beans;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LxViewBean extends LxAbstractView implements Serializable
{
    BorderLayout borderLayout1 = new BorderLayout();

    public LxViewBean() {
        try
        {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    //Component initialization
   private void jbInit() throws Exception
   {
   	  	// jbInit is called from the constructor; if it throws, the trace is printed and the view
   	  	// is still created.
   	  	this.setLayout(borderLayout1);
   }


    //Main method
    static void main(String[] args) {
        new LxViewBean();
    }

    public void setDragMode(int dragMode) {
	super.setDragMode(dragMode);
    }

    public int getDragMode() {
	return super.getDragMode();
    }

    public void setDropMode(int dropMode) {
	super.setDropMode(dropMode);
    }

    public int getDropMode() {
	return super.getDropMode();
    }

    public void setEditMode(int editMode) {
	super.setEditMode(editMode);
    }

    public int getEditMode() {
	return super.getEditMode();
    }

    public void setGraph(LxAbstractGraph graph) {
	super.setGraph(graph);
    }

    public LxAbstractGraph getGraph() {
	return super.getGraph();
    }

    /**
     * Stores the bean as the view's graph, so getGraph returns the same object.
     */
    public void setGraphBean(LxGraphBean graphBean) {
	super.setGraph(graphBean);
    }

    /**
     * Returns null when the graph is null, or when it is an LxAbstractGraph that is not an
     * LxGraphBean, for example one passed to setGraph.
     */
    public LxGraphBean getGraphBean() {
	if (super.getGraph() instanceof LxGraphBean)
	    return (LxGraphBean)super.getGraph();
	else
	    return null;
    }

    /**
     * Both this method and readObject run default serialization of this object's fields, including
     * borderLayout1.
     */
    void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
    }

    void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
	in.defaultReadObject();
    }
}
