/*
 * Action listener that releases the custom theme from the test link, clears _themeLoaded and
 * passes that false flag to enabled.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LxAbstractLink$19 implements ActionListener
{

    private final LxAbstractLink.CustomizeAction owner;

    LxAbstractLink$19(LxAbstractLink.CustomizeAction action)
    {
        super();
        owner = action;
    }

    public void actionPerformed(ActionEvent event)
    {
	// TEST BEGIN
	this.owner.testLink.releaseCustomLinkTheme();
	this.owner._themeLoaded = false;
	// TEST END

	this.owner.enabled (this.owner._themeLoaded);
    }

}
