/*
 * Draws the font chooser's preview: each paint builds a font from the chooser's current family,
 * style and size fields, so the chooser's listeners only update those fields and call repaint.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.RectangularShape;

import javax.swing.JComponent;

class LxFontSample extends JComponent {
  final FontRenderContext DEFAULT_CONTEXT;
  private final String sampleText;
  private final LxFontChooser chooser;

  LxFontSample(LxFontChooser fc, String sampleText) {
    chooser = fc;
    this.sampleText = sampleText;
    DEFAULT_CONTEXT = new FontRenderContext(null, true, true);
  }

  public void paint(Graphics g) {
    final Font f = new Font(chooser._family, chooser._style, chooser._size);
    final TextLayout tl;
    if ((sampleText == null) || (sampleText.length() == 0))
      tl = new TextLayout("_", f, DEFAULT_CONTEXT);
    else
      tl = new TextLayout(sampleText, f, DEFAULT_CONTEXT);
    final RectangularShape r = tl.getBounds();
    final Dimension d = getSize();
    g.setFont(f);
    g.setColor(Color.black);
    // Centers the text's visual bounds, e.g. width 256 and bounds width 100 at x 2 give
    // (256-100)/2-2 = 76; subtracting the bounds' y shifts the baseline so the glyph tops sit
    // inside.
    g.drawString(((sampleText == null) || (sampleText.length() == 0)) ? "_" : sampleText,
                 (int)(0.5 * (d.getWidth()-r.getWidth()) - r.getX()),
                 (int)(0.5 * (d.getHeight()-r.getHeight()) - r.getY()));
  }
}
