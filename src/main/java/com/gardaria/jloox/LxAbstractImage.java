package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Base of the image elements. The image is loaded from a URL (or given as an Image) and drawn
 * scaled to the bounds of the element; like every non-vectorial element it may be rotated,
 * scaled and skewed. An image of several frames (an animated GIF) is animated unless
 * <code>setAnimated(false)</code> stops it on its current frame.
 *
 * @see LxImage
 */
public abstract class LxAbstractImage extends LxNonVectorial implements Serializable {
  private static final String TOGGLE_ANIMATION_ACTION = "toggle-image-animation";

  private static final String ANIMATED_UNDO = TOGGLE_ANIMATION_ACTION + "Undo";

  private static boolean actions_inited = false;

  /** Whether the images loaded by this class are shared with the other users of their URL. */
  private static boolean _shared_by_default = true;

  /** The image and its loading state. */
  Bitmap _image;
  /** Set once the size of the image is known. */
  boolean _ready;
  /** Set while the image may have several frames. */
  boolean _multiframe;

  private boolean _animated;
  private URL _url;

  LxAbstractImage(String class_name, Image image, LxContainer parent, Rectangle2D bounds, URL url) {
    super(class_name, parent, bounds, false);

    // The action is registered only by the first image built. Later instances reuse it.
    if (!actions_inited) {
      actions_inited = true;
      // Each class is loaded by name on first use and then kept in the static fields at the end of
      // this class.
      registerActionClass(TOGGLE_ANIMATION_ACTION,
                          (toggleAnimationActionClass == null) ? (toggleAnimationActionClass = loadClass("com.gardaria.jloox.LxAbstractImage$ToggleAnimationAction")) : toggleAnimationActionClass,
                          (abstractImageClass == null) ? (abstractImageClass = loadClass("com.gardaria.jloox.LxAbstractImage")) : abstractImageClass);
    }

    _animated = true;
    _ready = false;
    _multiframe = false;
    _image = new Bitmap(this);
    // The metrics must exist before _setImage, which reads them through _getMetrics.
    _setMetrics(_createMetrics());

    // A given Image wins over the URL, which then only records where it came from. With neither,
    // the element is empty and _error stays false.
    if (image != null) {
      _setImage(image, url, true);
    } else if (url != null) {
      _setImage(Lx.getImage(url, isSharedByDefault()), url, true);
    }

    _postInitialize();
  }

  Metrics _createMetrics() {
    return new ImageMetrics();
  }

  /**
   * The clone shows the same image, with the scale and the bounds of this one.
   */
  public Object clone() {
    LxAbstractImage c = (LxAbstractImage)super.clone();
    if (c == null)
      return null;

    // The clone gets its own Bitmap, so its kept frame and observer are never shared with this
    // element. The Image itself is passed as is.
    c._image = new Bitmap(c);
    c._setImage(getImage(), getImageURL(), true);
    // The scale is set only once the size is known. Otherwise setNormalSize applies the size
    // later.
    if (c._ready) {
      c.setScale(getScaleX(), getScaleY());
    }
    // The bounds are set last, so they override the size that _setImage may have given.
    c.setBounds(getBounds2D());

    return c;
  }

  /**
   * Reads the part that saveAsJLX writes. The bounds read by the superclass are kept: the image
   * is loaded and its rotation, scale and skew mode set first.
   */
  public void readFromJLX(InputStream in, String version) throws IOException {
    super.readFromJLX(in, version);

    // The bounds are taken first, because _setImage, called without keep_size, resizes the element
    // to the image.
    Rectangle2D bounds = getBounds2D();

    String s = LxSaveUtils.readString(in);
    boolean animated = LxSaveUtils.readBoolean(in);
    double rotation = LxSaveUtils.readDouble(in);
    double scale_x = LxSaveUtils.readDouble(in);
    double scale_y = LxSaveUtils.readDouble(in);
    boolean skew = LxSaveUtils.readBoolean(in);

    LxSaveUtils.readEndOfPart(in);

    // A null string means no URL. A bad saved string throws MalformedURLException, which is an
    // IOException.
    URL url = (s != null) ? new URL(s) : null;
    _setImage(Lx.getImage(url, isSharedByDefault()), url, false);
    // This comes after _setImage, which clears the kept frame of the previous image.
    setAnimated(animated);

    // Without the size of the image there is nothing to rotate or scale.
    if (_ready) {
      setRotation(rotation);
      setScale(scale_x, scale_y);
      setSkewEnabled(skew);
    }
    setBounds(bounds);
  }

  public void saveAsJLX(OutputStream out) throws IOException {
    super.saveAsJLX(out);

    URL url = getImageURL();

    // A missing URL is written as a null string, and readFromJLX reads it back as no URL.
    LxSaveUtils.writeString(out, (url != null) ? url.toString() : null);
    LxSaveUtils.writeBoolean(out, isAnimated());
    LxSaveUtils.writeDouble(out, getRotation());
    LxSaveUtils.writeDouble(out, getScaleX());
    LxSaveUtils.writeDouble(out, getScaleY());
    LxSaveUtils.writeBoolean(out, isSkewEnabled());

    LxSaveUtils.writeEndOfPart(out);
  }

  /**
   * Starts the creation of images of class <code>cls</code>: a click in the view asks for the
   * URL of the image and puts it there. The class must have a public (LxContainer, Rectangle2D,
   * URL) constructor.
   */
  protected static void createInteractively(Class cls, LxAbstractView view) {
    view._createInteractively(new ImagePointCreation(view, cls, view));
  }

  /**
   * Returns whether the images read by the elements and the files are shared with the other
   * users of the same URL, rather than loaded again.
   */
  public static boolean isSharedByDefault() {
    return _shared_by_default;
  }

  public Image getImage() {
    return _image._value;
  }

  /**
   * Returns the URL the image was loaded from, null when it is not known.
   */
  public URL getImageURL() {
    // With no URL recorded, this falls back to the one Lx knows for the image.
    return (_url != null) ? _url : Lx.getURLFromImage(getImage());
  }

  public boolean isAnimated() {
    return _animated;
  }

  /**
   * Animates an image of several frames, or stops it on its current frame.
   */
  public void setAnimated(boolean animated) {
    _setAnimated(animated, true);
  }

  /**
   * Asks for the URL of an image, a file name being taken as a file URL; a button browses the
   * image files.
   *
   * @param parent the component the dialog is shown over
   * @param url    the URL shown at first, or null
   * @return the URL, or null when the user cancelled
   */
  static URL _showImageDialog(Component parent, URL url) {
    JTextField field = new JTextField((url != null) ? url.toString() : "", 30);
    JButton browse = new JButton(Resources.get("image-dialogBrowseLabel", "Browse..."));
    browse.addActionListener(new BrowseListener(field));

    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.add(new JLabel(Resources.get("image-dialogLabel", "Image URL or file:")), BorderLayout.NORTH);
    panel.add(field, BorderLayout.CENTER);
    panel.add(browse, BorderLayout.EAST);

    String title = Resources.get("image-dialogTitle", "Image");

    // Bad text shows an error and asks again. Cancel returns null, and so does OK on an empty
    // field.
    while (DialogFrame.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
      String text = field.getText().trim();

      if (text.length() == 0) return null;

      URL result = _toURL(text);
      if (result != null) return result;

      DialogFrame.showMessageDialog(parent, Resources.get("image-dialogError", "Bad image URL: ") + text,
                                    title, JOptionPane.ERROR_MESSAGE);
    }

    return null;
  }

  // private methods

  /**
   * A URL, or else a file name, as a URL; null when it is neither.
   */
  private static URL _toURL(String text) {
    try {
      URL url = new URL(text);

      // A one-letter protocol is a drive letter, not a URL.
      if (url.getProtocol().length() > 1) return url;
    } catch (MalformedURLException e) {
      // a file name
    }
    try {
      // A relative name is resolved against the working directory: "a.png" becomes a file URL in
      // that directory.
      return new File(text).getAbsoluteFile().toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Shows <code>image</code>, loaded from <code>url</code> (null when not known). A null image
   * with a URL is a load error. The element takes the size of the image, or keeps its own size
   * when it has one and <code>keep_size</code> is set.
   */
  private void _setImage(Image image, URL url, boolean keep_size) {
    Bitmap bitmap = _image;

    bitmap._value = image;
    // A null image counts as an error only when a URL was given. With no URL it just means no
    // image.
    bitmap._error = (image == null) && (url != null);
    // The kept frame belonged to the previous image.
    bitmap._data.clear();

    URL from = Lx.getURLFromImage(image);
    // The URL Lx knows for the image wins over the one given.
    _url = (from != null) ? from : url;
    _ready = false;
    _multiframe = false;

    if (image != null) {
      // A size of -1 means the image is still loading.
      int w = image.getWidth(bitmap._observer);
      int h = image.getHeight(bitmap._observer);

      // An image still loading tells its size to the observer later.
      if ((w >= 0) && (h >= 0)) {
        _ready = true;
        ImageMetrics metrics = (ImageMetrics)_getMetrics();
        // For a 200x100 image with keep_size on a 400x100 element, the normal size is 200x100, the
        // size stays 400x100, and the scale is 2 by 1.
        metrics.setNormalSize(w, h,
                              (keep_size && (getWidth() > 0)) ? getWidth() : w,
                              (keep_size && (getHeight() > 0)) ? getHeight() : h);
      }

      // A loaded image that is not complete has more frames to come; the observer hears of
      // them, and of the end of a single frame.
      _multiframe = !Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, bitmap._observer);
    }

    // Only an image of several frames can toggle its animation.
    _setActionEnabled(TOGGLE_ANIMATION_ACTION, _multiframe);
  }

  private void _setAnimated(boolean animated, boolean undoable) {
    // When the value is unchanged, no event is fired and no undo edit is recorded.
    if (animated == _animated) return;

    if (animated) {
      // This runs while _animated still reads false. The post-animation event at the end runs once
      // it reads false again.
      _fireImagePreAnimation();
    }

    _animated = animated;

    if (undoable && _undoOn()) {
      // The edit stores the previous value. Its undo calls _setAnimated with undoable false, so
      // undoing records no new edit.
      addUndoEdit(new AnimatedEdit(this, !animated));
    }

    _setActionState(TOGGLE_ANIMATION_ACTION, animated);

    if (animated) {
      // The frame kept while stopped is dropped, which also ends the wait of the loader.
      _image._data.clear();
    } else {
      _fireImagePostAnimation();
    }

    fireVisualChanged();
  }

  /**
   * The image is not serialized: it is loaded again from its URL.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    // The transient buffer and observer are null after reading, so they are rebuilt before the
    // image is loaded again.
    _image._init();
    _image._value = (_url != null) ? Lx.getImage(_url, isSharedByDefault()) : null;
  }

  /**
   * Watches the loading of the image of a Bitmap.
   */
  interface MyImageObserver extends ImageObserver {
  }

  /**
   * The image of an element and its loading state.
   */
  static final class Bitmap implements Serializable {
    /** The element showing the image. */
    final LxAbstractImage owner;
    /** The image, null when there is none. */
    transient Image _value;
    /** Set when the image could not be loaded. */
    boolean _error;
    /** The frame kept while an image of several frames is stopped. */
    transient FrameBuffer _data;
    /** The observer given to the toolkit with the image. */
    transient MyImageObserver _observer;

    Bitmap(LxAbstractImage owner) {
      this.owner = owner;
      _error = false;
      _init();
    }

    void _init() {
      _data = new FrameBuffer(this);
      _observer = new BitmapImageObserver(this);
    }
  }

  /**
   * The frame of a stopped image. The thread loading the frames draws the current one here with
   * <code>getGraphics2D</code> and <code>resetGraphics2D</code> and waits while the image stays
   * stopped; the element then paints this frame.
   */
  static final class FrameBuffer {
    private final Bitmap _bitmap;
    private BufferedImage _frame;
    private BufferedImage _drawing;
    private volatile boolean _sleeping;
    /** The thread that keeps the frame, null when none. */
    volatile Thread _thread;

    FrameBuffer(Bitmap bitmap) {
      _bitmap = bitmap;
    }

    synchronized void setThread(Thread thread) {
      _thread = thread;
    }

    /**
     * Forgets the thread, unless another one took its place.
     */
    synchronized void clearThread(Thread thread) {
      // Threads are compared by identity, so a late call from an old thread cannot drop a newer
      // one.
      if (_thread == thread) {
        _thread = null;
      }
    }

    /**
     * Returns a graphics on a new frame of the size of the image, null when the size is not
     * known. The frame is kept by <code>resetGraphics2D</code>.
     */
    synchronized Graphics2D getGraphics2D() {
      Image image = _bitmap._value;
      if (image == null) return null;

      int w = image.getWidth(null);
      int h = image.getHeight(null);
      // Zero or -1 means the size is not known yet.
      if ((w <= 0) || (h <= 0)) return null;

      // ARGB keeps the transparency of the frame.
      _drawing = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      return _drawing.createGraphics();
    }

    /**
     * Ends the drawing of the frame given by <code>getGraphics2D</code>, which becomes the
     * frame painted.
     */
    synchronized void resetGraphics2D(Graphics2D g) {
      g.dispose();
      // _drawing is null when clear() ran during the drawing, and the frame drawn is then dropped.
      if (_drawing != null) {
        _frame = _drawing;
        _drawing = null;
      }
    }

    synchronized BufferedImage getFrame() {
      return _frame;
    }

    void setSleeping(boolean sleeping) {
      // The field is volatile, so the loading thread and the event thread see each other's writes
      // without the lock.
      _sleeping = sleeping;
    }

    boolean isSleeping() {
      return _sleeping;
    }

    /**
     * Has the element repainted with the new frame, on the event thread.
     */
    void wakeMain() {
      // The loading thread is not the event thread, so the repaint is posted to it.
      SwingUtilities.invokeLater(new Repaint(_bitmap.owner));
    }

    /**
     * Drops the frame and the thread keeping it.
     */
    synchronized void clear() {
      _frame = null;
      _drawing = null;
      _thread = null;
    }
  }

  /**
   * Geometry of the image: its normal bounds are the size of the image in pixels.
   */
  final class ImageMetrics extends Metrics implements Serializable {
    private double _normal_width = 0;
    private double _normal_height = 0;

    public Rectangle2D getNormalBounds() {
      return new Rectangle2D.Double(0, 0, _normal_width, _normal_height);
    }

    /**
     * Sets the size of the image, then the size of the element keeping its top left corner;
     * the scale is the ratio of the two.
     */
    public void setNormalSize(double width, double height, double pref_width, double pref_height) {
      // The old bounds are taken before anything changes, for the morph event.
      Rectangle2D old_bounds = getStrokedBounds2D();

      _normal_width = width;
      _normal_height = height;

      setSize(pref_width, pref_height);
      // The scale changes with the image even when the size does not.
      recalcScale();

      fireComponentMorphed(old_bounds);
    }

    public void draw(Graphics2D g2d) {
      Bitmap bitmap = _image;
      Image image = bitmap._value;

      if ((image == null) || !_ready) return;

      // A stopped image shows the frame kept for it.
      if (!isAnimated() && _multiframe) {
        // The frame is null until one is kept, and the live image is drawn instead.
        BufferedImage frame = bitmap._data.getFrame();

        if (frame != null) {
          g2d.drawImage(frame, 0, 0, null);
          return;
        }
      }

      // The observer hears of the frames still loading.
      g2d.drawImage(image, 0, 0, bitmap._observer);
    }
  }

  private static final class Repaint implements Runnable {
    private final LxAbstractImage _owner;

    Repaint(LxAbstractImage owner) {
      _owner = owner;
    }

    public void run() {
      _owner.fireVisualChanged();
    }
  }

  /**
   * Lets the user pick an image file; its URL goes to the field.
   */
  private static final class BrowseListener implements ActionListener {
    private final JTextField _field;

    BrowseListener(JTextField field) {
      _field = field;
    }

    public void actionPerformed(ActionEvent e) {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileFilter(new FileNameExtensionFilter(Resources.get("image-dialogFilter", "Images"),
                                                        new String[] {"gif", "jpg", "jpeg", "png"}));

      if (chooser.showOpenDialog(_field) != JFileChooser.APPROVE_OPTION) return;

      try {
        _field.setText(chooser.getSelectedFile().toURI().toURL().toString());
      } catch (MalformedURLException ex) {
        // The plain path is kept instead, and _toURL turns it into a file URL on OK.
        _field.setText(chooser.getSelectedFile().getPath());
      }
    }
  }

  // action

  /**
   * Starts or stops the animation of an image of several frames.
   */
  static final class ToggleAnimationAction extends LxAbstractToggleAction implements Serializable {
    private final LxAbstractImage owner;

    ToggleAnimationAction(LxAbstractImage image) {
      super(TOGGLE_ANIMATION_ACTION, "Stop animation", "Stop the animation of the image", null,
            "Animate", "Animate the image", null, image.isAnimated(), image._multiframe);
      owner = image;
    }

    public void processAction(ActionEvent e) {
      owner.setAnimated(!owner.isAnimated());
    }
  }

  // undo class

  private static final class AnimatedEdit extends LooxUndoableEdit {
    public AnimatedEdit(LxAbstractImage host, boolean value) {
      // The value is the state that undo restores.
      super(host, Resources.get(ANIMATED_UNDO, "animation"), value);
    }

    void _undoEdit(boolean value) {
      LxAbstractImage host = (LxAbstractImage)_getHost();
      host._setAnimated(value, false);
    }
  }

  static Class toggleAnimationActionClass;
  static Class abstractImageClass;
}
