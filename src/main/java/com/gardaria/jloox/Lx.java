package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Static helpers and library-wide defaults: the paints the library saves and edits (gradients,
 * radial gradients, fill patterns), the predefined line dashes, a shared color cache, image
 * loading with the search URLs for images, and the defaults used when a component has no graph.
 * <p>
 * Fill patterns are numbered as the saved files and the attributes panel number them: 0 no fill,
 * 1 fill with the line (foreground) color, 2 fill with the fill (background) color, 3 to 5 gray
 * levels (25, 50, 75 percent), 6 to 13 hatchings, 14 a bitmap texture and 15 a gradient.
 */
public final class Lx {

    /** Number of predefined fill patterns that have a pattern image (1 to 13). */
    private static final int PATTERN_COUNT = 14;
    /** Fill pattern of a bitmap texture. */
    private static final int BITMAP_PATTERN = 14;
    /** Fill pattern of a gradient. */
    private static final int GRADIENT_PATTERN = 15;
    /** Side of the pattern images, in pixels: two 8x8 tiles in each direction. */
    private static final int PATTERN_SIZE = 16;
    /**
     * Pattern images mark foreground pixels with this exact value, and _getPatternTexture recolors
     * only those pixels.
     */
    private static final int OPAQUE_BLACK = 0xFF000000;

    /** The predefined line dashes; index 0 is the solid line. */
    private static final float[][] DASHES = {
        null,
        { 6f, 3f },
        { 2f, 2f },
        { 8f, 3f, 2f, 3f },
        { 8f, 3f, 2f, 3f, 2f, 3f },
        { 12f, 4f },
        { 1f, 3f }
    };

    /**
     * Index 0 stays null: pattern 0 is no fill and has no image.
     */
    private static final Image[] _pattern_images = new Image[PATTERN_COUNT];

    private static final Map _colors = new HashMap();
    private static final Map _shared_images = new HashMap();
    /**
     * Weak keys let an entry go once its image is no longer used elsewhere. Shared images stay,
     * since _shared_images holds them.
     */
    private static final Map _image_urls = new WeakHashMap();
    /**
     * The order matters: getImage searches from the last URL added back to the first.
     */
    private static final ArrayList _search_urls = new ArrayList();

    private static final Font _default_font = new Font("Dialog", Font.PLAIN, 12);
    private static final int _default_line_arrow = LxArrowElement.ARROW_NONE;
    private static final double _default_shadow_thickness = 0.0;
    private static final boolean _default_shadow_inversion = false;
    private static final boolean _use_xor_for_selection = false;

    private static String _default_encoding = null;
    private static LxAbstractStyle _default_style = null;
    private static boolean _default_double_click = true;
    private static boolean _style_listener_activated = true;

    static {
        // The pattern images are built once. They are later recognized by identity, so they must
        // never be replaced.
        for (int i = 1; i < PATTERN_COUNT; ++i)
            _pattern_images[i] = _createPatternImage(i);
    }

    private Lx() {}

    // --------------------------------------------------------------------------------
    // colors
    // --------------------------------------------------------------------------------

    /**
     * Returns the opaque color of the given components, shared with every other caller asking
     * for the same color.
     */
    public static Color _getColor(int red, int green, int blue) {
        return _getColor(red, green, blue, 255);
    }

    /**
     * Returns the color of the given components and alpha, shared with every other caller asking
     * for the same color.
     */
    public static Color _getColor(int red, int green, int blue, int alpha) {
        // The four components are packed as ARGB into one key. Example: red 255, green 128, blue 0
        // and alpha 255 give 0xFFFF8000.
        Integer key = Integer.valueOf(((alpha & 0xFF) << 24) | ((red & 0xFF) << 16)
                                     | ((green & 0xFF) << 8) | (blue & 0xFF));

        // The lookup and the insert happen under one lock, so two threads asking for the same
        // color get the same instance.
        synchronized (_colors) {
            Color color = (Color) _colors.get(key);

            if (color == null) {
                color = new Color(red, green, blue, alpha);
                _colors.put(key, color);
            }
            return color;
        }
    }

    // --------------------------------------------------------------------------------
    // gradients
    // --------------------------------------------------------------------------------

    /**
     * Returns a linear gradient going from color1 at (x1, y1) to color2 at (x2, y2), repeated
     * in both directions when cyclic. Its gradient info has type 0 and is not transparent.
     */
    public static Paint getGradientPaint(float x1, float y1, Color color1,
                                         float x2, float y2, Color color2, boolean cyclic) {
        GradientInfo info = new GradientInfo(x1, y1, x2, y2, cyclic, color1, color2, false, 0);

        return new JLooxGradientPaint(info, color1);
    }

    /**
     * Returns a radial gradient centred on (x, y), going from color1 at the centre to color2 at
     * the distance given by the length of the vector (dx, dy). Its gradient info has type 1 and
     * is neither cyclic nor transparent.
     */
    public static Paint getRadialGradientPaint(float x, float y, Color color1,
                                               float dx, float dy, Color color2) {
        GradientInfo info = new GradientInfo(x, y, dx, dy, false, color1, color2, false, 1);

        return new JLooxRadialGradientPaint(info, color1);
    }

    /**
     * Returns the linear gradient described by info. The paint keeps its own copy of info; a
     * transparent info starts from its fill color with a zero alpha.
     */
    public static Paint _getGradientPaint(GradientInfo info) {
        GradientInfo copy = (GradientInfo) info.clone();

        return new JLooxGradientPaint(copy, _getStartColor(copy));
    }

    /**
     * Returns the radial gradient described by info. The paint keeps its own copy of info; a
     * transparent info starts from its fill color with a zero alpha.
     */
    public static Paint _getRadialGradientPaint(GradientInfo info) {
        GradientInfo copy = (GradientInfo) info.clone();

        return new JLooxRadialGradientPaint(copy, _getStartColor(copy));
    }

    private static Color _getStartColor(GradientInfo info) {
        // A transparent gradient starts from the fill color's RGB with alpha 0. The info itself
        // keeps the opaque fill color.
        Color c = info._fill_color;

        if (info._transparent && c != null)
            return _getColor(c.getRed(), c.getGreen(), c.getBlue(), 0);
        return c;
    }

    // --------------------------------------------------------------------------------
    // fill patterns
    // --------------------------------------------------------------------------------

    /**
     * Returns the fill pattern of a paint: 0 for no paint, 1 or 2 for a color (a plain color is a
     * fill with the fill color), 3 to 13 for a predefined pattern texture, 14 for any other
     * texture, 15 for a gradient, and -1 for a paint of another kind.
     */
    public static int getFillPattern(Paint paint) {
        if (paint == null)
            return 0;
        // This test must come before the Color test, since JLooxColor is a Color.
        if (paint instanceof JLooxColor)
            return ((JLooxColor) paint)._type;
        if (paint instanceof Color)
            return 2;
        if (paint instanceof JLooxTexturePaint) {
            int index = _getPatternIndex(((JLooxTexturePaint) paint)._image);

            // A texture whose image is not one of patterns 3 to 13 counts as a bitmap.
            return (index > 2) ? index : BITMAP_PATTERN;
        }
        if (paint instanceof TexturePaint)
            return BITMAP_PATTERN;
        // JLooxRadialGradientPaint is neither a GradientPaint nor a MultipleGradientPaint, so it
        // is tested by name. JLooxGradientPaint falls under GradientPaint.
        if (paint instanceof JLooxRadialGradientPaint || paint instanceof GradientPaint
            || paint instanceof MultipleGradientPaint)
            return GRADIENT_PATTERN;
        return -1;
    }

    /**
     * Returns the image of a predefined fill pattern (1 to 13): black where the foreground is
     * painted, transparent elsewhere. The same Image object is returned for each call with the
     * same pattern. Other patterns have no image and give null.
     */
    public static Image getFillPatternImage(int pattern) {
        // This range check keeps out index 0, which has no image, and anything past the array.
        if (pattern < 1 || pattern >= PATTERN_COUNT)
            return null;
        return _pattern_images[pattern];
    }

    /**
     * Returns the paint of a predefined fill pattern. Pattern 1 is the foreground color and
     * pattern 2 the background color (both as a JLooxColor that keeps the other color); patterns
     * 3 to 13 are textures painting the foreground on the background, or on nothing when the
     * background is null. Pattern 0, a color pattern without its color, and any other pattern
     * give null (no fill).
     */
    public static Paint getFillPatternPaint(int pattern, Color foreground, Color background) {
        switch (pattern) {
        case 1:
            // The color takes the foreground's RGB and alpha, and keeps the background so the
            // pattern can be edited later.
            return (foreground == null) ? null : new JLooxColor(foreground, background, 1);
        case 2:
            return (background == null) ? null : new JLooxColor(background, foreground, 2);
        default:
            if (pattern > 2 && pattern < PATTERN_COUNT)
                return _getPatternTexture(pattern, foreground, background);
            return null;
        }
    }

    /**
     * Returns the fill paint made from an image. The image of a predefined pattern (see
     * getFillPatternImage) gives that pattern's paint. Any other image gives a bitmap texture:
     * the image tiled as it is, drawn over the background when there is one. A null image, or
     * one that cannot be loaded, gives null.
     */
    public static Paint getFillPatternPaint(Image image, Color foreground, Color background) {
        if (image == null)
            return null;

        int index = _getPatternIndex(image);

        // A predefined pattern image is recolored with the given colors rather than tiled as it
        // is.
        if (index > 0)
            return getFillPatternPaint(index, foreground, background);

        // A width or height of -1 means the image is still loading; ImageIcon waits for it through
        // a MediaTracker.
        if (image.getWidth(null) <= 0 || image.getHeight(null) <= 0)
            new ImageIcon(image); // waits until the image is loaded

        int w = image.getWidth(null);
        int h = image.getHeight(null);

        // Sizes that are still not positive after the wait mean the image could not be loaded.
        if (w <= 0 || h <= 0)
            return null;

        // With ARGB, the image's transparent pixels stay transparent when there is no background.
        BufferedImage texture = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = texture.createGraphics();

        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
        }
        // The foreground does not take part in drawing a bitmap; it is only kept in the paint.
        g.drawImage(image, 0, 0, null);
        g.dispose();

        return new JLooxTexturePaint(texture, image, foreground, background);
    }

    private static Paint _getPatternTexture(int pattern, Color foreground, Color background) {
        // This cast always holds, since _createPatternImage makes BufferedImages.
        BufferedImage source = (BufferedImage) _pattern_images[pattern];
        int w = source.getWidth();
        int h = source.getHeight();
        // A null foreground paints black. A null background gives 0, a fully transparent pixel.
        int fg = (foreground != null) ? foreground.getRGB() : OPAQUE_BLACK;
        int bg = (background != null) ? background.getRGB() : 0;
        BufferedImage texture = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        for (int y = 0; y < h; ++y)
            for (int x = 0; x < w; ++x)
                texture.setRGB(x, y, (source.getRGB(x, y) == OPAQUE_BLACK) ? fg : bg);

        return new JLooxTexturePaint(texture, source, foreground, background);
    }

    /**
     * The predefined pattern whose image is this very image, or -1.
     */
    private static int _getPatternIndex(Image image) {
        if (image != null) {
            for (int i = 1; i < PATTERN_COUNT; ++i)
                if (_pattern_images[i] == image)
                    return i;
        }
        return -1;
    }

    /**
     * Builds the image of a predefined pattern from its 8x8 motif.
     */
    private static Image _createPatternImage(int pattern) {
        // The 16x16 image holds two motifs in each direction. Every motif has a period of 1, 2, 4
        // or 8, so the tiles join without a seam.
        BufferedImage image = new BufferedImage(PATTERN_SIZE, PATTERN_SIZE, BufferedImage.TYPE_INT_ARGB);

        for (int y = 0; y < PATTERN_SIZE; ++y)
            for (int x = 0; x < PATTERN_SIZE; ++x)
                if (_isPatternPixel(pattern, x % 8, y % 8))
                    image.setRGB(x, y, OPAQUE_BLACK);
        return image;
    }

    /**
     * Whether the pixel (x, y) of an 8x8 motif is painted with the foreground.
     */
    private static boolean _isPatternPixel(int pattern, int x, int y) {
        switch (pattern) {
        case 1:  return true;                                        // foreground
        case 2:  return false;                                       // background
        // Pixels where both x and y are even: 16 of the 64.
        case 3:  return (x % 2 == 0) && (y % 2 == 0);                // gray 25%
        // A checkerboard: 32 of the 64 pixels.
        case 4:  return (x + y) % 2 == 0;                            // gray 50%
        // Every pixel except those where both x and y are odd: 48 of the 64.
        case 5:  return !((x % 2 == 1) && (y % 2 == 1));             // gray 75%
        case 6:  return y % 4 == 0;                                  // horizontal
        case 7:  return x % 4 == 0;                                  // vertical
        case 8:  return (x + y) % 4 == 3;                            // diagonal /
        // Adding 8 keeps the left operand of % non-negative, since x - y is at least -7. As 8 is a
        // multiple of 4, the test is unchanged.
        case 9:  return (x - y + 8) % 4 == 0;                        // diagonal \
        case 10: return (x % 4 == 0) || (y % 4 == 0);                // cross
        case 11: return ((x + y) % 4 == 3) || ((x - y + 8) % 4 == 0); // diagonal cross
        // A single row in eight, against one in four for pattern 6.
        case 12: return y == 0;                                      // wide horizontal
        case 13: return x == 0;                                      // wide vertical
        default: return false;
        }
    }

    // --------------------------------------------------------------------------------
    // dashes
    // --------------------------------------------------------------------------------

    /**
     * Returns a copy of the predefined dash array at index (0 to 6); index 0, and any index out
     * of that range, is the solid line (null).
     */
    public static float[] getPredefinedDashes(int index) {
        if (index < 0 || index >= DASHES.length || DASHES[index] == null)
            return null;
        // A copy is returned so that callers cannot change the shared arrays.
        return (float[]) DASHES[index].clone();
    }

    /**
     * Returns the index of the predefined dash array equal to dashes (null is the solid line, 0),
     * or -1 when dashes is not predefined.
     */
    public static int getPredefinedDashesIndex(float[] dashes) {
        for (int i = 0; i < DASHES.length; ++i)
            if (Arrays.equals(DASHES[i], dashes))
                return i;
        return -1;
    }

    // --------------------------------------------------------------------------------
    // images
    // --------------------------------------------------------------------------------

    /**
     * Loads the image at url, shared with the other users of the same URL.
     *
     * @see #getImage(URL, boolean)
     */
    public static Image getImage(URL url) {
        return getImage(url, true);
    }

    /**
     * Loads the image at url and waits until it is loaded. When it cannot be loaded there, its
     * name is looked up relative to the search URLs, the latest added first. A shared image is
     * the same Image object for every caller asking for the same URL; otherwise a new image is
     * made. Returns null when the image is found nowhere.
     *
     * @see #getURLFromImage
     * @see #addSearchURL(URL)
     */
    public static Image getImage(URL url, boolean shared) {
        if (url == null)
            return null;

        // Shared images are keyed by the URL's external form, so the same file reached through two
        // spellings is loaded twice.
        String key = url.toExternalForm();

        if (shared) {
            synchronized (_shared_images) {
                Image image = (Image) _shared_images.get(key);

                if (image != null)
                    return image;
            }
        }

        URL from = url;
        Image image = _loadImage(url);

        if (image == null) {
            URL[] bases;

            synchronized (_search_urls) {
                // The list is copied under its lock, so images load without holding it.
                bases = (URL[]) _search_urls.toArray(new URL[_search_urls.size()]);
            }

            String path = url.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            // A relative path with a directory part is tried whole, then by its last name alone.
            // For example, "img/a.gif" gives "img/a.gif" then "a.gif", while "/x/a.gif" gives only
            // "a.gif".
            String[] names = (path.length() > 0 && path.charAt(0) != '/' && !path.equals(name))
                             ? new String[] { path, name } : new String[] { name };

            for (int i = bases.length - 1; i >= 0 && image == null; --i) {
                for (int j = 0; j < names.length && image == null; ++j) {
                    // An empty name, from a path ending with '/', would resolve to the search URL
                    // itself.
                    if (names[j].length() == 0)
                        continue;
                    try {
                        from = new URL(bases[i], names[j]);
                        image = _loadImage(from);
                    }
                    catch (MalformedURLException e) {
                        // not a place to look in
                    }
                }
            }
        }

        if (image == null)
            return null;

        synchronized (_image_urls) {
            // The URL recorded is the one the image was actually found at, not the one asked for,
            // so saving writes a URL that loads.
            _image_urls.put(image, from);
        }
        if (shared) {
            synchronized (_shared_images) {
                // A shared image is stored under the URL asked for, so the next request for it
                // skips the search.
                _shared_images.put(key, image);
            }
        }
        return image;
    }

    /**
     * Returns the URL an image was loaded from by getImage, or null for any other image.
     */
    public static URL getURLFromImage(Image image) {
        if (image == null)
            return null;
        synchronized (_image_urls) {
            return (URL) _image_urls.get(image);
        }
    }

    /**
     * Adds a place where images are looked up when they are not found at their own URL. It is
     * usually the URL of the file being read: image names are taken relative to it.
     */
    public static void addSearchURL(URL url) {
        if (url == null)
            return;
        synchronized (_search_urls) {
            _search_urls.add(url);
        }
    }

    /**
     * Adds a file name or URL string as a place where images are looked up.
     *
     * @see #addSearchURL(URL)
     */
    public static void addSearchURL(String name) {
        addSearchURL(_toURL(name));
    }

    /**
     * Removes one occurrence of a place added by addSearchURL.
     */
    public static void removeSearchURL(URL url) {
        if (url == null)
            return;

        // Compared by external form, since URL.equals may resolve host names.
        String s = url.toExternalForm();

        synchronized (_search_urls) {
            // Scanning from the end removes the most recently added occurrence.
            for (int i = _search_urls.size() - 1; i >= 0; --i) {
                if (((URL) _search_urls.get(i)).toExternalForm().equals(s)) {
                    _search_urls.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes one occurrence of a file name or URL string added by addSearchURL.
     */
    public static void removeSearchURL(String name) {
        removeSearchURL(_toURL(name));
    }

    /**
     * A URL string as a URL, anything else as a file name; null when it is neither.
     */
    private static URL _toURL(String name) {
        if (name == null)
            return null;
        try {
            URL url = new URL(name);

            // A one-letter protocol is a drive letter, not a URL.
            if (url.getProtocol().length() > 1)
                return url;
        }
        catch (MalformedURLException e) {
            // a file name
        }
        try {
            // A relative file name is taken against the current directory.
            return new File(name).getAbsoluteFile().toURI().toURL();
        }
        catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Loads a new image from url and waits for it; null when it cannot be loaded.
     */
    private static Image _loadImage(URL url) {
        try {
            // Toolkit.createImage returns at once and loads in the background; the ImageIcon waits
            // until loading ends.
            Image image = Toolkit.getDefaultToolkit().createImage(url);
            ImageIcon icon = new ImageIcon(image);

            // An errored or aborted load, or an image with no size, gives null.
            if (icon.getImageLoadStatus() == MediaTracker.COMPLETE
                && image.getWidth(null) > 0 && image.getHeight(null) > 0)
                return image;
        }
        catch (RuntimeException e) {
            // not loadable
        }
        return null;
    }

    // --------------------------------------------------------------------------------
    // defaults
    // --------------------------------------------------------------------------------

    /**
     * Returns the encoding of the strings read and written in JLX files, null for the platform's
     * default encoding.
     */
    public static String getDefaultEncoding() {
        return _default_encoding;
    }

    /**
     * Sets the encoding of the strings read and written in JLX files, null for the platform's
     * default encoding.
     */
    public static void setDefaultEncoding(String encoding) {
        _default_encoding = encoding;
    }

    /**
     * Returns the font used by the texts and labels that have no font of their own.
     */
    public static Font getDefaultFont() {
        return _default_font;
    }

    /**
     * Returns the line arrow of the lines made outside of a graph (no arrow).
     */
    public static int getDefaultLineArrow() {
        return _default_line_arrow;
    }

    /**
     * Returns the style given to the components made outside of a graph, null when each gets its
     * own.
     */
    public static LxAbstractStyle getDefaultStyle() {
        return _default_style;
    }

    /**
     * Sets the style given to the components made outside of a graph.
     */
    public static void setDefaultStyle(LxAbstractStyle style) {
        _default_style = style;
    }

    /**
     * Returns the shadow thickness of the elements made outside of a graph (no shadow).
     */
    public static double getDefaultShadowThickness() {
        return _default_shadow_thickness;
    }

    /**
     * Returns whether the shadow of the elements made outside of a graph is inverted.
     */
    public static boolean getDefaultShadowInversion() {
        return _default_shadow_inversion;
    }

    /**
     * Returns whether the default double-click action is active for the components that are not
     * in a graph.
     */
    public static boolean getDefaultDoubleClickActionActive() {
        return _default_double_click;
    }

    /**
     * Sets whether the default double-click action is active for the components that are not in
     * a graph.
     */
    public static void setDefaultDoubleClickActionActive(boolean active) {
        _default_double_click = active;
    }

    /**
     * Returns whether styles tell their listeners about their changes.
     */
    public static boolean isStyleListenerActivated() {
        return _style_listener_activated;
    }

    /**
     * Sets whether styles tell their listeners about their changes; readers turn it off while
     * they build many styles.
     */
    public static void setStyleListenerActivated(boolean activated) {
        _style_listener_activated = activated;
    }

    /**
     * Returns whether selection handles are painted in XOR mode.
     */
    public static boolean getUseXORForSelection() {
        return _use_xor_for_selection;
    }

    /**
     * Puts g in XOR mode against the background color (white when there is none), for the rubber
     * bands drawn during interactive creations.
     */
    public static void setXORMode(Graphics g, Color background) {
        g.setXORMode((background != null) ? background : Color.white);
    }

    /**
     * Shows a component's popup menu where the mouse event happened, in the view that got it.
     */
    public static void showPopupMenu(JPopupMenu popup, LxMouseEvent event) {
        popup.show(event.getComponent(), event.getX(), event.getY());
    }

    /**
     * Returns the processor that actions call before and after they run: none, since nothing in
     * the program installs one.
     */
    public static ActionProcessor getActionProcessor() {
        return null;
    }

    // --------------------------------------------------------------------------------
    // nested types
    // --------------------------------------------------------------------------------

    /**
     * Called by every LxAbstractAction around its work.
     */
    public interface ActionProcessor {
        /**
         * Called before the action runs; returning false cancels it.
         *
         * @param action the action
         * @param parent the class declaring the action class, null when it is not nested
         * @param event the event that triggered the action
         */
        boolean preprocessing(LxAbstractAction action, Class parent, ActionEvent event);

        /**
         * Called after the action has run.
         */
        void postprocessing(LxAbstractAction action, Class parent, ActionEvent event);
    }

    /**
     * The description of a gradient as it is saved and edited. Type 0 is a linear gradient from
     * (_start_x, _start_y) to (_end_x, _end_y); type 1 is a radial gradient centred on the start,
     * whose radius is the length of the vector (_end_x, _end_y). The gradient goes from the fill
     * color to the line color; a transparent gradient starts from a fully transparent fill color.
     * Coordinates are relative to the centre of the painted element.
     */
    public static final class GradientInfo implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        float _start_x, _start_y;
        float _end_x, _end_y;
        boolean _cyclic;
        Color _fill_color;
        Color _line_color;
        boolean _transparent;
        int _type;

        public GradientInfo(float start_x, float start_y, float end_x, float end_y, boolean cyclic,
                            Color fill_color, Color line_color, boolean transparent, int type) {
            _start_x = start_x;
            _start_y = start_y;
            _end_x = end_x;
            _end_y = end_y;
            _cyclic = cyclic;
            _fill_color = fill_color;
            _line_color = line_color;
            _transparent = transparent;
            _type = type;
        }

        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof GradientInfo))
                return false;

            GradientInfo i = (GradientInfo) o;

            return _start_x == i._start_x && _start_y == i._start_y
                && _end_x == i._end_x && _end_y == i._end_y
                && _cyclic == i._cyclic && _transparent == i._transparent && _type == i._type
                && Objects.equals(_fill_color, i._fill_color)
                && Objects.equals(_line_color, i._line_color);
        }

        public int hashCode() {
            return Objects.hash(Float.valueOf(_start_x), Float.valueOf(_start_y),
                                Float.valueOf(_end_x), Float.valueOf(_end_y),
                                Boolean.valueOf(_cyclic), Boolean.valueOf(_transparent),
                                Integer.valueOf(_type), _fill_color, _line_color);
        }

        public Object clone() {
            try {
                // A shallow copy: the colors are shared, which is harmless since Color is
                // immutable.
                return super.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new InternalError(e.toString());
            }
        }
    }

    /**
     * A linear gradient that keeps the gradient info it was made from.
     */
    public static final class JLooxGradientPaint extends GradientPaint implements Serializable {
        private static final long serialVersionUID = 1L;

        final GradientInfo _info;

        JLooxGradientPaint(GradientInfo info, Color start) {
            // The superclass gets the start color, which may be the transparent one, while the
            // info keeps the opaque fill color.
            super(info._start_x, info._start_y, start, info._end_x, info._end_y,
                  info._line_color, info._cyclic);
            _info = info;
        }

        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof JLooxGradientPaint))
                return false;

            JLooxGradientPaint p = (JLooxGradientPaint) o;

            // getColor1 is compared as well, because the start color is passed apart from the
            // info.
            return _info.equals(p._info) && getColor1().equals(p.getColor1());
        }

        public int hashCode() {
            return _info.hashCode();
        }

        /** GradientPaint cannot be serialized: the info and start color are written instead. */
        private Object writeReplace() throws ObjectStreamException {
            // readResolve of SerialGradient turns it back into a JLooxGradientPaint.
            return new SerialGradient(_info, getColor1());
        }
    }

    /**
     * A radial gradient that keeps the gradient info it was made from. It paints from its start
     * color at the centre to the line color at the radius, and with the line color beyond.
     */
    public static final class JLooxRadialGradientPaint implements Paint, Serializable {
        private static final long serialVersionUID = 1L;

        final GradientInfo _info;
        private final Color _start;
        /**
         * RadialGradientPaint is not serializable, so the paint is transient and readObject
         * rebuilds it from the info and the start color.
         */
        private transient RadialGradientPaint _paint;

        JLooxRadialGradientPaint(GradientInfo info, Color start) {
            _info = info;
            _start = start;
            _paint = _createPaint();
        }

        private RadialGradientPaint _createPaint() {
            // The radius is the length of the end vector. Example: an end of (3, 4) gives a radius
            // of 5.
            float radius = (float) Math.sqrt(_info._end_x * _info._end_x + _info._end_y * _info._end_y);

            // A radius must be positive: a null one paints the line color everywhere.
            if (!(radius > 0.001f))
                radius = 0.001f;

            // With the default no-cycle method, RadialGradientPaint paints the last color beyond
            // the radius.
            return new RadialGradientPaint(new Point2D.Float(_info._start_x, _info._start_y), radius,
                                           new float[] { 0f, 1f },
                                           new Color[] { _start, _info._line_color });
        }

        public PaintContext createContext(ColorModel cm, Rectangle device_bounds,
                                          Rectangle2D user_bounds, AffineTransform xform,
                                          RenderingHints hints) {
            return _paint.createContext(cm, device_bounds, user_bounds, xform, hints);
        }

        public int getTransparency() {
            return _paint.getTransparency();
        }

        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof JLooxRadialGradientPaint))
                return false;

            JLooxRadialGradientPaint p = (JLooxRadialGradientPaint) o;

            return _info.equals(p._info) && Objects.equals(_start, p._start);
        }

        public int hashCode() {
            return _info.hashCode();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            _paint = _createPaint();
        }
    }

    /**
     * A texture paint of a fill pattern or of a bitmap, that keeps the image it was made from
     * (a pattern image or the bitmap), its foreground and its background (null when transparent).
     */
    public static final class JLooxTexturePaint extends TexturePaint implements Serializable {
        private static final long serialVersionUID = 1L;

        final Image _image;
        final Color _fg;
        final Color _bg;

        JLooxTexturePaint(BufferedImage texture, Image image, Color fg, Color bg) {
            // The anchor is one texture in size at the origin, so tiles repeat every texture width
            // and height from (0, 0).
            super(texture, new Rectangle2D.Double(0, 0, texture.getWidth(), texture.getHeight()));
            _image = image;
            _fg = fg;
            _bg = bg;
        }

        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof JLooxTexturePaint))
                return false;

            JLooxTexturePaint p = (JLooxTexturePaint) o;

            // The image is compared by identity, which matches the identityHashCode used in
            // hashCode.
            return _image == p._image && Objects.equals(_fg, p._fg) && Objects.equals(_bg, p._bg);
        }

        public int hashCode() {
            return System.identityHashCode(_image) ^ Objects.hashCode(_fg) ^ Objects.hashCode(_bg);
        }

        /**
         * TexturePaint cannot be serialized: the pattern, or the URL of the bitmap, is written
         * instead. A bitmap that was not loaded from a URL cannot be written.
         */
        private Object writeReplace() throws ObjectStreamException {
            int pattern = _getPatternIndex(_image);
            URL url = null;

            // Only a bitmap, pattern -1, needs the URL of its image.
            if (pattern < 0) {
                url = getURLFromImage(_image);
                if (url == null)
                    throw new TexturePaintException(this, "texture image without URL");
            }
            return new SerialTexture(pattern, url, _fg, _bg);
        }
    }

    /**
     * A color that keeps the other color of its fill pattern: the background of a fill with the
     * foreground (pattern 1), or the foreground of a fill with the background (pattern 2).
     */
    public static final class JLooxColor extends Color {
        private static final long serialVersionUID = 1L;

        final Color _other_color;
        final int _type;

        JLooxColor(Color color, Color other_color, int type) {
            // The true flag keeps the color's alpha.
            super(color.getRGB(), true);
            _other_color = other_color;
            _type = type;
        }

        public boolean equals(Object o) {
            if (!(o instanceof JLooxColor) || !super.equals(o))
                return false;

            JLooxColor c = (JLooxColor) o;

            return _type == c._type && Objects.equals(_other_color, c._other_color);
        }

        public int hashCode() {
            // Equal JLooxColors have equal RGB values, so Color's hash stays consistent with this
            // equals.
            return super.hashCode();
        }
    }

    /**
     * The serialized form of a linear gradient.
     */
    private static final class SerialGradient implements Serializable {
        private static final long serialVersionUID = 1L;

        private final GradientInfo _info;
        private final Color _start;

        SerialGradient(GradientInfo info, Color start) {
            _info = info;
            _start = start;
        }

        private Object readResolve() throws ObjectStreamException {
            return new JLooxGradientPaint(_info, _start);
        }
    }

    /**
     * The serialized form of a texture: its pattern (3 to 13), or -1 and the URL of its bitmap.
     */
    private static final class SerialTexture implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int _pattern;
        private final URL _url;
        private final Color _fg;
        private final Color _bg;

        SerialTexture(int pattern, URL url, Color fg, Color bg) {
            _pattern = pattern;
            _url = url;
            _fg = fg;
            _bg = bg;
        }

        private Object readResolve() throws ObjectStreamException {
            // A pattern is rebuilt from its number. A bitmap is reloaded from its URL through
            // getImage, which also tries the search URLs.
            Paint paint = (_pattern > 0) ? getFillPatternPaint(_pattern, _fg, _bg)
                                         : getFillPatternPaint(getImage(_url), _fg, _bg);

            // A null paint means the image was found nowhere, and reading the object fails.
            if (paint == null)
                throw new InvalidObjectException("texture image not found: " + _url);
            return paint;
        }
    }
}
