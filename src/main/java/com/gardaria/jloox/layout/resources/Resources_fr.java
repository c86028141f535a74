/*
 * Same bundle wrapper for the French variant; keys and values come from the properties stream
 * passed in.
 */
package com.gardaria.jloox.layout.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * Utility class for I18N
 *
 */
public final class Resources_fr extends PropertyResourceBundle {
	
    public Resources_fr(InputStream inputStream) throws IOException {
		super(inputStream);
	} 
}
