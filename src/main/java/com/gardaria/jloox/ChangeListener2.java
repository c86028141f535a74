package com.gardaria.jloox;

import java.io.Serializable;

import javax.swing.event.ChangeListener;

/**
 * A serializable change listener.
 */
interface ChangeListener2 extends ChangeListener, Serializable {}
