/*
 * Action listener that resolves the remembered theme directory, then shows an LxAbstractLink$18
 * chooser inside a DialogFrame whose parent is the customize dialog.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class LxAbstractLink$17 implements ActionListener
{
    final LxAbstractLink.CustomizeAction owner;

    LxAbstractLink$17(LxAbstractLink.CustomizeAction action)
    {
        super();
        owner = action;
    }             

    public void actionPerformed(ActionEvent event)
    {
        // The directory is static, so it is shared across instances and kept between openings. It
        // is first set to ./drawings/linkthemes relative to the working directory, or to the
        // working directory itself if that folder is absent.
        if (LxAbstractLink._currentThemeDirectory == null)
	{
	    LxAbstractLink._currentThemeDirectory = new File("./drawings/linkthemes");
	    if (!LxAbstractLink._currentThemeDirectory.exists())
		LxAbstractLink._currentThemeDirectory = new File(".");
	}
	final DialogFrame fcdlg = new DialogFrame (owner.dialog.getDialog(), Resources.get ("theme-dialogFileChooserLabel", "Select a theme"), true);
	
	final JFileChooser fc = new LxAbstractLink$18(this, fcdlg, LxAbstractLink._currentThemeDirectory);
	
	fcdlg.getContentPane().add(fc);
	
	fcdlg.pack();
	fcdlg.center();
	fcdlg.setVisible (true);
	

    }

}
