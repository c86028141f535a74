/*
 * Empty bodies for both listener methods, so a subclass overrides only the enter or leave event it
 * needs.
 */
package com.gardaria.jloox;

//==================================================================
//
// ___ LxEnterLeaveListener related classes section ___
//
//==================================================================

public abstract class LxEnterLeaveAdapter implements LxEnterLeaveListener {

    public void mouseEntered(LxMouseEvent e) {}
    
    public void mouseExited(LxMouseEvent  e) {}
    
}
