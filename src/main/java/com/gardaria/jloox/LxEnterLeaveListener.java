package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

//==================================================================
//
// ___ LxEnterLeaveListener related classes section ___
//
//==================================================================


/**
 * An interface to handle mouse <code>over</code> and mouse <code>out</code> events.
 */
public interface LxEnterLeaveListener extends EventListener, Serializable {
    
    
    
    
    /**
     * 
     * Called when mouse enters.
     */
    public void mouseEntered(LxMouseEvent e);
    
    /**
     * 
     * Called when mouse exits.
     */
    public void mouseExited(LxMouseEvent e);
    
    
    
}
