/*
 * Paints a fixed-coordinate sketch of a slider for the slider dialog, labelling the indicator,
 * box, colour swatch, minimum, maximum and value. On every repaint, paint reads the owning
 * action's _is_horiz and _on_left flags and picks one of four layouts from them. The dialog's
 * listeners therefore only need to call repaint after changing a flag.
 */
package com.gardaria.jloox.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

class SliderImage extends JComponent {

	private final SliderDialogAction action;
	/**
	 * Fill colour for the indicator bar and the colour swatch in every layout.
	 */
	public final Color DYNOColor;

	SliderImage(SliderDialogAction action) {
		this.action = action;
		DYNOColor = new Color(0x0070D0);
	}

	/**
	 * Draws a horizontal line at height V from x = top to x = bottom, with the head at top
	 * pointing left.
	 */
	public void drawLeftArrow(Graphics g,int top,int bottom,int V) {
		g.drawLine(top,V,bottom,V);
		g.drawLine(top,V,top+5,V-3);
		g.drawLine(top,V,top+5,V+3);
	}

	/**
	 * Draws a vertical line at x = left from y = H to y = right, with the head at H pointing up.
	 */
	public void drawUpArrow(Graphics g,int left,int H,int right) {
		g.drawLine(left,H,left,right);
		g.drawLine(left,H,left-3,H+5);
		g.drawLine(left,H,left+3,H+5);
	}

	public void paint(Graphics g) {
		g.setFont(new Font("courier",Font.PLAIN,12));
		// Uses fixed pixel coordinates; the dialog gives this component a 180 by 160 preferred
		// size. The horizontal layout has a 96-pixel track from x 66 to 162, with the indicator
		// filling its left or right half.
		if(action._is_horiz) {
			g.setColor(Color.lightGray);
			g.fillRect(66,16,96,20);
			g.setColor(DYNOColor);
			g.fillRect(18,20,12,12);
			g.setColor(Color.black);
			g.drawRect(66,16,96,20);
			g.drawRect(18,20,12,12);
			drawUpArrow(g,24,34,82);
			drawUpArrow(g,48,34,110);
			drawUpArrow(g,66,52,138);
			drawUpArrow(g,162,52,138);
			g.drawString("0.5",38,30);
			g.drawString("COLOR",4,94);
			g.drawString("VALUE",18,122);
			// The anchor decides which half the indicator fills. It also swaps the 0/1 end labels
			// and the MINIMUM/MAXIMUM captions, and moves the arrows and the INDICATOR and BOX
			// labels.
			if(action._on_left) {
				g.setColor(DYNOColor);
				g.fillRect(66,18,48,16);
				g.setColor(Color.black);
				g.drawRect(66,18,48,16);
				drawUpArrow(g,98,26,110);
				drawUpArrow(g,130,38,82);
				g.drawString("0",63,48);
				g.drawString("1",159,48);
				g.drawString("MINIMUM",24,150);
				g.drawString("MAXIMUM",120,150);
				g.drawString("INDICATOR",74,122);
				g.drawString("BOX",119,94);
			} else {
				g.setColor(DYNOColor);
				g.fillRect(114,18,48,16);
				g.setColor(Color.black);
				g.drawRect(114,18,48,16);
				drawUpArrow(g,98,38,82);
				drawUpArrow(g,130,26,110);
				g.drawString("1",63,48);
				g.drawString("0",159,48);
				g.drawString("MAXIMUM",24,150);
				g.drawString("MINIMUM",120,150);
				g.drawString("INDICATOR",84,122);
				g.drawString("BOX",87,94);
			}
		} else {
			// The vertical layout mirrors this with a 96-pixel track from y 8 to 104 and the
			// indicator in its top or bottom half.
			g.setColor(Color.lightGray);
			g.fillRect(16,8,20,96);
			g.setColor(DYNOColor);
			g.fillRect(20,140,12,12);
			g.setColor(Color.black);
			g.drawRect(16,8,20,96);
			g.drawRect(20,140,12,12);
			drawLeftArrow(g,34,100,146);
			drawLeftArrow(g,42,100,122);
			drawLeftArrow(g,51,93,8);
			drawLeftArrow(g,51,93,104);
			g.drawString("0.5",16,126);
			g.drawString("COLOR",105,150);
			g.drawString("VALUE",105,126);
			if(action._on_left) {
				g.setColor(DYNOColor);
				g.fillRect(18,8,16,48);
				g.setColor(Color.black);
				g.drawRect(18,8,16,48);
				drawLeftArrow(g,26,85,40);
				drawLeftArrow(g,38,108,72);
				g.drawString("0",41,12);
				g.drawString("1",41,108);
				g.drawString("MINIMUM",98,12);
				g.drawString("MAXIMUM",98,108);
				g.drawString("INDICATOR",90,44);
				g.drawString("BOX",113,76);
			} else {
				g.setColor(DYNOColor);
				g.fillRect(18,56,16,48);
				g.setColor(Color.black);
				g.drawRect(18,56,16,48);
				drawLeftArrow(g,38,108,40);
				drawLeftArrow(g,26,85,72);
				g.drawString("1",41,12);
				g.drawString("0",41,108);
				g.drawString("MAXIMUM",98,12);
				g.drawString("MINIMUM",98,108);
				g.drawString("BOX",113,44);
				g.drawString("INDICATOR",90,76);
			}
		}
	}
}
