/*
 * Same bundle wrapper for the France French variant, filled once from a properties input stream at
 * construction.
 */
package com.gardaria.jloox.layout.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * Utility class for I18N
 *
 */
public final class Resources_fr_FR extends PropertyResourceBundle {
	
    public Resources_fr_FR(InputStream inputStream) throws IOException {
		super(inputStream);
	} 
}
