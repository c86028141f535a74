/*
 * File chooser held in a DialogFrame. On approval it loads a .jlx theme into the customize
 * dialog's test link and refreshes the offset sliders; on approval or cancel it hides its frame.
 */
package com.gardaria.jloox;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;

class LxAbstractLink$18 extends JFileChooser
{
	private final DialogFrame fcdlg;
        private final LxAbstractLink$17 parent;

	LxAbstractLink$18(LxAbstractLink$17 parent, DialogFrame dialog, File file)
	{
	    super(file);
	    this.parent = parent;
	    fcdlg = dialog;
	}


	public void approveSelection()
    	{
    	    // super.approveSelection runs first and fires the chooser's approve event before any
    	    // file is read.
    	    super.approveSelection();
	    String filePath = getSelectedFile().getPath();
    	    // Anything not ending in .jlx, or a null test link, clears _themeLoaded; enabled then
    	    // receives false and the frame is hidden.
    	    if ((filePath != null) && (filePath.endsWith(".jlx")) && (this.parent.owner.testLink != null))
    	    {
	        // Cleared before loading, so the previous value is dropped even when the load then
	        // fails.
	        this.parent.owner.testLink._customDrawInfo = null; // CLEANUP
    		try
    		{
		    FileInputStream fis = new FileInputStream(filePath);
        	    this.parent.owner.testLink.setCustomLinkThemeFromJLX(fis, false);
		    fis.close();
		}
		catch (Exception ex){ return; }

		// UPDATE THE DIALOG
		this.parent.owner.cornerOffsetXSlider.setValue ((int) this.parent.owner.testLink.getCustomLinkCornerOffsetX());
		this.parent.owner.cornerOffsetYSlider.setValue ((int) this.parent.owner.testLink.getCustomLinkCornerOffsetY());
		this.parent.owner.attachmentOffsetXSlider.setValue ((int) this.parent.owner.testLink.getCustomLinkAttachmentOffsetX());
		this.parent.owner.attachmentOffsetYSlider.setValue ((int) this.parent.owner.testLink.getCustomLinkAttachmentOffsetY());
		this.parent.owner.jointOffsetSlider.setValue ((int) this.parent.owner.testLink.getCustomLinkJointOffset());

		this.parent.owner._themeLoaded = true;
		// Only a successful load updates the shared start directory for the next chooser.
		LxAbstractLink._currentThemeDirectory = getCurrentDirectory();
	    }
	    else
	    	this.parent.owner._themeLoaded = false;
	    
	    this.parent.owner.enabled (this.parent.owner._themeLoaded);
	    
	    fcdlg.setVisible(false);
	}

	public void cancelSelection()
	{
	    fcdlg.setVisible(false);
	}

}
