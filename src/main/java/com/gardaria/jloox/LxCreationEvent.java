package com.gardaria.jloox;

import java.awt.AWTEvent;

/**
 * Class for creation (of nodes or links) events. There is only one creation
 * event :
 * <UL>
 *   <LI><CODE>CREATION_DONE</CODE></LI>
 * </UL>
 * This event is generated when a creation process from GUI is done.
 */
public class LxCreationEvent extends AWTEvent {

	// private stuff
	private static final int CREATION_FIRST = 9123;
	/**
	 * First and last are equal, so 9123 is the only creation id.
	 */
	private static final int CREATION_LAST = 9123;

	// contains the fresh new-inserted element..
	private final LxElement _elem;

	/** The creation done event. */
	public static final int CREATION_DONE = CREATION_FIRST;

    /**
     * Constructs a <code>LxCreationEvent</code> object .
     * @param view the view at the origin of the event
     * @param id should be <CODE>CREATION_DONE</CODE>
     * @param element the element that has just been inserted
     */
	public LxCreationEvent(LxAbstractView view, int id, LxElement element) {
		super(view, id);
		_elem = element;
	}

	/**
	 * Returns a string representing the state of this event.
	 * @return the parameter string of the creation event
	 */
	public String paramString() {
		String typeStr;
		switch(id) {
		case CREATION_DONE:
			typeStr = "CREATION_DONE";
			break;
		default:
			// Any id other than CREATION_DONE is reported as "CREATION_???".
			typeStr = "CREATION_???";
		}
		return typeStr;
	}

	/**
	 * Returns the view (or layer) that fired the event.
	 * @return the view (or layer) that fired the event
	 */
	public LxAbstractView getView() {
		// The constructor only accepts an LxAbstractView as source, so this cast always succeeds.
		return (LxAbstractView)getSource();
	}

	/**
	 * Returns the new created element that fired the event.
	 * @return the new created element that fired the event
	 */
	public LxElement getElement() {
		return _elem;
	}

}
