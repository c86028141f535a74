/*
 * Looks up localized strings and classpath resources. Loading the class reads the Resources bundle
 * for the default locale, exiting with status 1 if it is missing. get caches each string it finds,
 * while getIcon and getImage resolve files through getURL and return null on any failure.
 */
package com.gardaria.jloox;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class Resources implements LxConstants {

  private static ClassLoader _loader = Resources.class.getClassLoader();
  private static ResourceBundle _resources;
  /**
   * Absent keys are never cached, so each request for one reads the bundle again.
   */
  private static Hashtable _hash = new Hashtable();

  static {
    // Package and Bundle name
    String pack = "com/gardaria/jloox".replace('/','.');
    String name = pack+".resources.Resources";
    try {
      _resources = ResourceBundle.getBundle(name, Locale.getDefault());
    } catch (MissingResourceException e) {
      System.err.println(name+".properties not found");
      System.exit(1);
    }
    // Importing version value in the System Properties Table
    try {
      // A SecurityException is ignored, so class loading goes on without the property.
      System.setProperty("jloox.version", "2.0.2");
    } catch (SecurityException e) {
      // Do nothing
    }
  }

  private Resources() {}

  public static String get(String key, String def) {
    String value = (String)_hash.get(key);
    if (value != null) return value;

    try {
      value = _resources.getString(key);
      if (value == null) value = def;
      if (value != null) _hash.put(key, value);
      return value;
    } catch (MissingResourceException e) {
      return def;
    }
  }

  public static Icon getIcon(String fileName) {
    try {
      return new ImageIcon(getImage(fileName));
    } catch (Exception e) {
      return null;
    }
  }

  public static Image getImage(String fileName) {
    if (fileName == null) return null;
    try {
      return Lx.getImage(getURL(fileName));
    } catch (Exception e) {
      return null;
    }
  }

  public static URL getURL(String fileName) {
    // Falls back to system resources when the class has no loader of its own.
    if (_loader != null) return _loader.getResource(fileName);
    else return ClassLoader.getSystemResource(fileName);
  }
}
