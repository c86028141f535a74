package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.UndoableEditListener;

/**
 * this interface is only used to have a custom-parametrized
 * add/removeUndoListeners invocation.
 * 
 */
interface UndoableEditListener2 extends UndoableEditListener,Serializable {}
