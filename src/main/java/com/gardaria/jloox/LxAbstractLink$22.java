/*
 * Change listener for the two attachment offset sliders. It identifies the firing slider by
 * reference, mirrors its value into the matching text field, sets it on the test link and fires a
 * visual change.
 */
package com.gardaria.jloox;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LxAbstractLink$22 implements ChangeListener
{
	private final LxAbstractLink.CustomizeAction owner;

        LxAbstractLink$22(LxAbstractLink.CustomizeAction action)
        {
	    super();
	    owner = action;
	}

        public void stateChanged(ChangeEvent event)
        {
	    JSlider slider = (JSlider) event.getSource();
	    int s = slider.getValue ();
	    // An event from any other slider is ignored; each of the two checks can match only its own
	    // slider.
	    if (slider == owner.attachmentOffsetXSlider)
	    {
    		owner.attachmentOffsetXValue.setText ("" + s);
    		owner.testLink.setCustomLinkAttachmentOffsetX (s);
		owner.testLink.fireVisualChanged();
	    }
	    if (slider == owner.attachmentOffsetYSlider)
	    {
    		owner.attachmentOffsetYValue.setText ("" + s);
    		owner.testLink.setCustomLinkAttachmentOffsetY (s);
		owner.testLink.fireVisualChanged();
	    }
        }

}
