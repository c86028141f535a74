/*
 * Action listener that repositions the test link in the customize dialog when the link-type
 * checkbox toggles. It places path points 2 and 3 from the view's current size, then sets link
 * type 1 when the box is checked or 0 when it is not.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class LxAbstractLink$16 implements ActionListener
{
	private final LxAbstractLink.CustomizeAction owner;
	private final LxAbstractView view;
        private final JCheckBox cbLinkType;

	LxAbstractLink$16 (LxAbstractLink.CustomizeAction action, LxAbstractView view, JCheckBox cbLinkType)
	{
	    super();
	    this.owner = action;
	    this.view = view;
	    this.cbLinkType = cbLinkType;
	} 

	public void actionPerformed(ActionEvent event)
	{
	    // The size is read on every click, so the points follow any resizing of the view.
	    double view_w = this.view.getWidth ();
	    double view_h = this.view.getHeight ();
	    // Example with a 900 by 600 view: checked puts the points at (300, 400) and (600, 400);
	    // unchecked shifts both 30 to the right, to (330, 400) and (630, 400).
	    if (this.cbLinkType.isSelected())
	    {
        	// TEST BEGIN
        	this.owner.testLink.replacePath (view_w / 3, view_h * 2.0d / 3, 2);
        	this.owner.testLink.replacePath (view_w * 2.0d / 3, view_h * 2.0d / 3, 3);
        	this.owner.testLink.setLinkType ((short) 1);
        	// TEST END
	    }
	    else
	    {
        	// TEST BEGIN
        	this.owner.testLink.replacePath (view_w / 3 + 30, view_h * 2.0d / 3, 2);
        	this.owner.testLink.replacePath (view_w * 2.0d / 3 + 30, view_h * 2.0d / 3, 3);
        	this.owner.testLink.setLinkType ((short) 0);
        	// TEST END
	    }
	}
        
}
