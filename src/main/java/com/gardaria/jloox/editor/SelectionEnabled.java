/*
 * Implemented by editor actions that recompute whether they are enabled from the graph's current
 * selection.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxComponent;

abstract interface SelectionEnabled {
    public abstract void recalcEnabled(LxComponent component);
}
