/*
 * An image filter that swaps each opaque-black pixel for the given foreground colour and passes
 * every other pixel through unchanged.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

class ForegroundColorFilter extends RGBImageFilter 
{
    
    private final Color foreground;
    
    ForegroundColorFilter(Color c) 
    {
        foreground = c;
        // The result depends only on the colour, so indexed images can be filtered through their
        // palette.
        canFilterIndexColorModel = true;
    }
    
    public int filterRGB(int x, int y, int rgb) 
    {
        if (rgb == Color.black.getRGB()) {
            rgb = foreground.getRGB();
        }
        return rgb;
    }
    
}
