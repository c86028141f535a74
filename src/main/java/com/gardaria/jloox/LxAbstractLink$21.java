/*
 * Action listener for the two corner offset text fields: it parses the typed text and puts it into
 * the matching slider.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class LxAbstractLink$21 implements ActionListener
{
	private final LxAbstractLink.CustomizeAction owner;

        LxAbstractLink$21(LxAbstractLink.CustomizeAction action)
        {
	    super();
	    owner = action;
	}

        public void actionPerformed(ActionEvent event)
        {
	    JTextField jtext = (JTextField) event.getSource();
	    String t = jtext.getText ();
	    if (jtext == owner.cornerOffsetXValue)
    		owner.cornerOffsetXSlider.setValue (Integer.parseInt(t));
	    if (jtext == owner.cornerOffsetYValue)
    		owner.cornerOffsetYSlider.setValue (Integer.parseInt(t));
        }

}
