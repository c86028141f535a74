/*
 * Change listener for the label dialog's follow-link checkbox; it keeps no reference to the
 * runnable passed in.
 */
package com.gardaria.jloox;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class LxAbstractLink$2 implements ChangeListener
{

        LxAbstractLink$2(LxAbstractLink$1 parent)
	{
	    super();
	}

        public void stateChanged(ChangeEvent event)
        {
        }

}
