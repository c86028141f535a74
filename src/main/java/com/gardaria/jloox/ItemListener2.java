package com.gardaria.jloox;

import java.awt.event.ItemListener;
import java.io.Serializable;

/** 
 * A serializable item listener.
 */

interface ItemListener2 extends ItemListener,Serializable {

}
