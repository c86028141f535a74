/*
 * Wraps PropertyResourceBundle so localized text read from a properties stream can be fetched by
 * key.
 */
package com.gardaria.jloox.layout.resources;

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
