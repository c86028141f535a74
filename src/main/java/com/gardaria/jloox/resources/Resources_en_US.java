/*
 * Same bundle wrapper for the US English variant; reading a bad stream raises IOException from the
 * constructor.
 */
package com.gardaria.jloox.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * Utility class for I18N
 * 
 */
public final class Resources_en_US extends PropertyResourceBundle {

	public Resources_en_US(InputStream inputStream) throws IOException {
		super(inputStream);
	}
}
