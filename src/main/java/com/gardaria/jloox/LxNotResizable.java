package com.gardaria.jloox;

/**
 * LxNotResizable is an interface that can be used by LxComponents 
 * to mark them as not being resizable under different scale 
 * transformations and thus be immune to scaling.
 *
 * <p>
 *
 */
public interface LxNotResizable {
}
