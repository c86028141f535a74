/*
 * Same bundle wrapper for the French variant, filled from a properties input stream when it is
 * built.
 */
package com.gardaria.jloox.resources;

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
