package com.gardaria.jloox.editor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Static access to the editor's resource bundle (named by {@link Constants#BASE}), to the images
 * shipped with the editor, and to the frame bounds kept between editor windows.
 */
final class Resources implements Constants {

  private static final String BOUNDS_KEY = "frame-bounds";
  private static final Rectangle DEFAULT_BOUNDS = new Rectangle(40, 40, 800, 600);

  /**
   * Stays null when the bundle is missing. Every get then answers its default.
   */
  private static ResourceBundle _bundle = null;

  static {
    try {
      _bundle = ResourceBundle.getBundle(BASE);
    } catch (MissingResourceException e) {
      // Without the bundle every key answers its default (or null).
      System.err.println(BASE + ".properties not found");
    }
  }

  private Resources() {}

  /**
   * Returns the text under key, or null when the bundle has no such key.
   */
  static String get(String key) {
    return get(key, null);
  }

  /**
   * Returns the text under key, or def when the bundle has no such key.
   */
  static String get(String key, String def) {
    // A null key answers the default too, instead of the NullPointerException that getString would
    // throw.
    if (_bundle == null || key == null)
      return def;
    try {
      return _bundle.getString(key);
    } catch (MissingResourceException e) {
      return def;
    }
  }

  /**
   * Returns the text under key with its {0}, {1}... placeholders replaced by the given numbers
   * (java.text.MessageFormat syntax); the key itself when the bundle lacks it.
   */
  static String getMessage(String key, float... args) {
    Object[] values = new Object[args.length];
    for (int i = 0; i < args.length; i++)
      values[i] = Float.valueOf(args[i]);
    // A missing key is used as its own pattern. MessageFormat treats single quotes as quoting, so
    // a literal apostrophe in a bundle text must be doubled. Each Float is formatted with the
    // default number format: "Zoom {0}" with 1.5 gives "Zoom 1.5".
    return MessageFormat.format(get(key, key), values);
  }

  /**
   * Returns the URL of a resource given by its class path (e.g.
   * "com/gardaria/jloox/editor/images/new.gif"), or null when there is none.
   */
  static URL getURL(String path) {
    if (path == null)
      return null;
    ClassLoader loader = Resources.class.getClassLoader();
    // A null class loader means the bootstrap loader, so the lookup falls back to the system class
    // loader.
    return (loader != null) ? loader.getResource(path) : ClassLoader.getSystemResource(path);
  }

  /**
   * Returns the image at the given class path as an icon, or null when there is none.
   */
  static Icon getIcon(String path) {
    URL url = getURL(path);
    return (url == null) ? null : new ImageIcon(url);
  }

  /**
   * Gives the frame the bounds that the last editor window was left with (see
   * {@link #storeBounds}), or a default size when none were stored; the result is kept on
   * screen.
   */
  static void setBounds(JFrame frame) {
    Rectangle r = new Rectangle(DEFAULT_BOUNDS);
    try {
      // Stored as "x,y,width,height". Fewer than four tokens or a non-number throws. r is only
      // replaced once all four parse, so the default stays.
      String s = Preferences.userNodeForPackage(Resources.class).get(BOUNDS_KEY, null);
      if (s != null) {
        StringTokenizer st = new StringTokenizer(s, ",");
        r = new Rectangle(Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
                          Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()));
      }
    } catch (Exception e) {
      // Unreadable or forbidden preferences: the default bounds are used.
    }
    // Headless there is no screen size, so the bounds are used as read.
    if (!GraphicsEnvironment.isHeadless()) {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      // The size is clamped before the position, so the position is limited with the final size.
      // On a 1920 by 1080 screen, width 2500 at x 100 becomes width 1920 at x 0.
      r.width = Math.max(200, Math.min(r.width, screen.width));
      r.height = Math.max(150, Math.min(r.height, screen.height));
      r.x = Math.max(0, Math.min(r.x, screen.width - r.width));
      r.y = Math.max(0, Math.min(r.y, screen.height - r.height));
    }
    frame.setBounds(r);
  }

  /**
   * Keeps the frame's bounds for the next {@link #setBounds}; a maximized or iconified frame
   * keeps the bounds stored before.
   */
  static void storeBounds(Frame frame) {
    // Maximized, iconified or hidden frames are not stored, so the next window opens with the last
    // normal bounds.
    if (frame.getExtendedState() != Frame.NORMAL || !frame.isShowing())
      return;
    Rectangle r = frame.getBounds();
    try {
      Preferences.userNodeForPackage(Resources.class).put(BOUNDS_KEY,
          r.x + "," + r.y + "," + r.width + "," + r.height);
    } catch (Exception e) {
      // Preferences not available: the bounds are simply not kept.
    }
  }
}
