/*
 * Change listener that copies the slider's value into the joint offset text field, sets it on the
 * test link and fires a visual change. It does not check the event source, so any JSlider it is
 * attached to drives the joint offset.
 */
package com.gardaria.jloox;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LxAbstractLink$24 implements ChangeListener
{
	private final LxAbstractLink.CustomizeAction owner;

        LxAbstractLink$24(LxAbstractLink.CustomizeAction action)
        {
	    super();
	    owner = action;
	}

        public void stateChanged(ChangeEvent event)
        {
    	    JSlider slider = (JSlider) event.getSource();
    	    int s = slider.getValue ();
	    owner.jointOffsetValue.setText("" + s);
	    owner.testLink.setCustomLinkJointOffset(s);
	    owner.testLink.fireVisualChanged();
        }

}
