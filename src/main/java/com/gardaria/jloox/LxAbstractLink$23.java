/*
 * Action listener for the two attachment offset text fields: it parses the typed text and puts it
 * into the matching slider.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class LxAbstractLink$23 implements ActionListener
{
	private final LxAbstractLink.CustomizeAction owner;

        LxAbstractLink$23(LxAbstractLink.CustomizeAction action)
        {
	    super();
	    owner = action;
	}

        public void actionPerformed(ActionEvent event)
        {
	    JTextField jtext = (JTextField) event.getSource();
	    String t = jtext.getText ();
	    if (jtext == owner.attachmentOffsetXValue)
    		owner.attachmentOffsetXSlider.setValue (Integer.parseInt(t));
	    if (jtext == owner.attachmentOffsetYValue)
    		owner.attachmentOffsetYSlider.setValue (Integer.parseInt(t));
        }

}
