/*
 * Runnable that performs the customize action's setup steps in order: displayDialog, then
 * updateTestLink for the preview, then enabled with the current _themeLoaded flag.
 */
package com.gardaria.jloox;

class LxAbstractLink$15 implements Runnable
{

    private final LxAbstractLink.CustomizeAction owner;

    LxAbstractLink$15(LxAbstractLink.CustomizeAction action)
    {
        super();
        owner = action;
    }


    public void run()
    {
	//DIALOG
	this.owner.displayDialog();

	// LINK PREVIEW
	owner.updateTestLink();
        // INITIALIZE THE GUI CONTROLS
	owner.enabled (this.owner._themeLoaded);

    }

}
