/*
 * Wraps PropertyResourceBundle so localized strings read from a properties stream can be looked up
 * by key.
 */
package com.gardaria.jloox.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * Utility class for I18N
 * 
 */
public final class Resources extends PropertyResourceBundle {

	public Resources(InputStream inputStream) throws IOException {
		super(inputStream);
	}
}
