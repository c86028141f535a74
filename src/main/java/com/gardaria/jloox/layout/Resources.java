/*
 * Loads a localized resource bundle once, when the class initializes, and serves string lookups
 * from it through a cache. It also resolves icons, images and URLs through the class loader that
 * loaded this class. get caches only values it finds, and getIcon and getImage return null on any
 * failure.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxConstants;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class Resources implements LxConstants
{
 private static ClassLoader _loader;

 private static ResourceBundle _resources;
 /**
  * Cache of strings already read from the bundle; a missing key is never stored, so it is looked
  * up in the bundle again on every call.
  */
 private static Hashtable _hash = new Hashtable ();

 static Class resourcesClass;

 static
 {
   // Remembers this class so that its class loader can locate image resources later; classForName
   // turns a failed lookup into NoClassDefFoundError.
   _loader = ( ( resourcesClass == null ) 
             ? ( resourcesClass = classForName("com.gardaria.jloox.layout.Resources") ) 
             : resourcesClass ).getClassLoader();
 
   String res = 
     new StringBuffer ()
          .append(new String("com/gardaria/jloox").replace ('/', '.'))
          .append(".layout.resources.Resources")
          .toString();
 
   try
   { 
     // The bundle name is built from "com/gardaria/jloox" with slashes turned to dots, giving
     // com.gardaria.jloox.layout.resources.Resources.
     _resources = ResourceBundle.getBundle(res, Locale.getDefault());
   }
   catch (MissingResourceException e)
   { 
     System.err.println(
           new StringBuffer ()
               .append(res)
               .append(".properties not found")
               .toString());
     // A missing bundle stops the JVM, so get never runs against a null bundle.
     System.exit(1);
   }
   
   // Under a security manager that forbids setting system properties this throws; the exception is
   // ignored so initialization still completes.
   try { System.setProperty("jloox.version", "2.0.1"); }
   catch (SecurityException e) {}
 }

 private Resources() {}

 public static String get(String key, String default_value)
 {
   // Do a cache lookup.
   String s = (String)_hash.get(key);
   if (s != null) return s;  
  
   // Not found in cache, so do a normal lookup and put it in the cache.
   try
   {
     s = _resources.getString(key);
     if (s != null) _hash.put(key, s);
     return (s != null) ? s : default_value;
   }
   catch (MissingResourceException e) { return default_value; }  
 }

 public static Icon getIcon(String path)
 {
   // Any exception while building the icon, including one from a null image, yields null.
   try { return new ImageIcon(getImage(path)); }
   catch (Exception e) { return null; }
 }

 public static Image getImage(String path)
 {
   if (path == null) return null;
   try { return Lx.getImage(getURL(path)); }
   catch (Exception e) { return null; }
 }
 
 public static URL getURL(String path) 
 {
   // Uses the system class loader when this class has no loader; either way the result is null if
   // the path is not found.
   if (_loader != null)
     return _loader.getResource(path);
   else
     return ClassLoader.getSystemResource(path);
 }
 
 static Class classForName (String s) 
 {
   try { return Class.forName(s); }
   catch (ClassNotFoundException e) { throw new NoClassDefFoundError (e.getMessage()); }
 }
}
