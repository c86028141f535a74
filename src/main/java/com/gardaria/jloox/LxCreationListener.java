package com.gardaria.jloox;

import java.io.Serializable;
import java.util.EventListener;

/**
 * The listener interface for creation of nodes or links events.
 * A listener of creation events is notified each time
 * a node or a link has been created from GUI.
 * The creation event that is handled here is <CODE>elementCreated()</CODE>
 *
 */
public interface LxCreationListener extends EventListener, Serializable {

	/**
     * Gets called when a node (or a link) has been created from GUI.
     * @param e the creation event.
     */
	public void elementCreated(LxCreationEvent e);

}
