/*
 * Action listener that parses the text of whichever field fired into the joint offset slider.
 * Unlike the corner and attachment handlers, it does not compare the source; non-integer text
 * makes Integer.parseInt throw, and the slider keeps its value.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class LxAbstractLink$25 implements ActionListener
{
	private final LxAbstractLink.CustomizeAction owner;

        LxAbstractLink$25(LxAbstractLink.CustomizeAction action)
        {
	    super();
	    owner = action;
	}

        public void actionPerformed(ActionEvent event)
        {
            JTextField jtext = (JTextField) event.getSource();
            String t = jtext.getText();
            owner.jointOffsetSlider.setValue(Integer.parseInt(t));
        }

}
