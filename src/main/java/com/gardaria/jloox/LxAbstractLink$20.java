/*
 * Change listener for the two corner offset sliders. It identifies which slider fired by
 * reference, mirrors the value into the matching text field, sets it on the test link and fires a
 * visual change.
 */
package com.gardaria.jloox;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LxAbstractLink$20 implements ChangeListener
{
	private final LxAbstractLink.CustomizeAction owner;

        LxAbstractLink$20(LxAbstractLink.CustomizeAction action)
        {
	    super();
	    owner = action;
	}

        public void stateChanged(ChangeEvent event)
        {
	    JSlider slider = (JSlider) event.getSource();
	    int s = slider.getValue ();
	    // A source that is neither slider is ignored; both checks run, but a slider can match only
	    // one of them.
	    if (slider == owner.cornerOffsetXSlider)
	    {
    		owner.cornerOffsetXValue.setText ("" + s);
    		owner.testLink.setCustomLinkCornerOffsetX (s);
		owner.testLink.fireVisualChanged();
	    }
	    if (slider == owner.cornerOffsetYSlider)
	    {
    		owner.cornerOffsetYValue.setText ("" + s);
    		owner.testLink.setCustomLinkCornerOffsetY (s);
		owner.testLink.fireVisualChanged();
	    }
        }

}
