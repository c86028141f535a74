/*
 * Defines a palette dial made of a light-gray rectangle with a closed red polyline inside it, each
 * part named through LxAbstractDyno.getPartLabel with indexes 1 and 2.
 */
package com.gardaria.jloox.editor.palette;

import com.gardaria.jloox.LxAbstractDial;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;

import java.awt.Color;

public final class dial1 extends LxAbstractDial {

  public dial1() {

    LxRectangle rect1 = new LxRectangle();
    rect1.setBounds(10.0, 10.0, 60.0, 60.0);
    rect1.setPaint(Color.lightGray);
    rect1.setName(LxAbstractDyno.getPartLabel(1));

    LxPolyline poly1 = new LxPolyline();
    // The points span 30 to 50 across and 30 to 60 down, so the closed diamond lies inside the
    // rectangle.
    poly1.addPoint(40.0, 60.0);
    poly1.addPoint(50.0, 50.0);
    poly1.addPoint(40.0, 30.0);
    poly1.addPoint(30.0, 50.0);
    poly1.setClosed(true);
    poly1.setPaint(Color.red);
    poly1.setName(LxAbstractDyno.getPartLabel(2));

    // The rectangle is added before the polyline.
    add(rect1);
    add(poly1);

  }

}
