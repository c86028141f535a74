/*
 * Holds the components of a drawing and everything that acts on them as a whole: selection, undo
 * grouping, clipboard, timed animation and blinking, default drawing attributes, named Swing
 * actions, and reading and writing the JLX, JLZ and serialized formats. Many public methods
 * forward to the inner Manager2, which keeps the component list and two position-ordered selection
 * lists. CurrentEdit2 gathers the edits an operation makes into one named undo step between
 * startUndoEdit and finishUndoEdit or cancelUndoEdit. Readers and removeAll unbind every view
 * while the content changes and bind it again afterwards. The field initializers build the helpers
 * in an order that matters, because Animated and Blinking look up their toggle actions through
 * Actions while they are being built.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

/*
 * LxAbstractGraph is the basic underlying object for all views. It contains
 * all of the methods for manipulating elements in the view and also in the 
 * graph.
 */
public abstract class LxAbstractGraph
  implements
    ItemSelectable,
    LxContainer,
    LxConstants,
    Cloneable,
    Serializable
{
  /**
   * Raised by the constructor's check when the run is refused, just before the process is ended;
   * nothing in this class reads it back.
   */
  static boolean shouldExit = false;
  /**
   * Names of the built-in actions. Each is the key under which Actions creates and stores its
   * action and the name passed to getAction. Through _getActionName it also supplies the label
   * used as the undo name for the matching selection operation.
   */
  public static final String
    ANIMATE_ACTION = "toggle-animate",
    ANIMATE_IMAGE_ACTION = "animate-images",
    UNANIMATE_IMAGE_ACTION = "unanimate-images",
    ATTRIBUTES_DIALOG_ACTION = "attributes-dialog",
    BLINK_ACTION = "toggle-blink",
    BLINK_DISABLE_ACTION = "blink-disable-selection",
    BLINK_ENABLE_ACTION = "blink-enable-selection",
    COPY_ACTION = "copy-selection",
    CREATE_REFERENCE_ACTION = "create-reference",
    CUT_ACTION = "cut-selection",
    DELETE_ACTION = "delete-selection",
    DUPLICATE_ACTION = "duplicate-selection",
    FLIP_ACTION = "flip-selection",
    GROUP_ACTION = "group-selection",
    HIDE_ACTION = "hide-selection",
    HIDE_TRAJECTORIES_ACTION = "hide-all-trajectories",
    LOCK_ACTION = "lock-selection",
    LOWER_ACTION = "lower-selection",
    MIN_STYLES_ACTION = "minimize-selection-styles",
    MIN_ALL_STYLES_ACTION = "minimize-styles",
    MIRROR_ACTION = "mirror-selection",
    PASTE_ACTION = "paste-from-clipboard",
    PROPAGATE_STYLES_ACTION = "propagate-selection-styles",
    RAISE_ACTION = "raise-selection",
    SELECT_ALL_ACTION = "select-all",
    SHOW_ACTION = "show-selection",
    SHOW_TRAJECTORIES_ACTION = "show-all-trajectories",
    STEP_DOWN_ACTION = "step-down-selection",
    STEP_UP_ACTION = "step-up-selection",
    UNGROUP_ACTION = "ungroup-selection",
    UNLOCK_ACTION = "unlock-selection",
    UNSELECT_ALL_ACTION = "unselect-all",
    SENSITIZE_ACTION = "sensitize-selection",
    DESENSITIZE_ACTION = "desensitize-selection";
  /**
   * Resource keys for the undo names of the attribute-panel edits; Resources.get falls back to the
   * English text given beside each key when the key has no entry.
   */
  private static final String
    LINE_ARROWS_UNDO = "line-arrowsUndo",
    LINE_THICKNESS_UNDO = "line-thicknessUndo",
    LINE_DASHES_UNDO = "line-dashesUndo",
    LINE_COLOR_UNDO = "line-colorUndo",
    PAINT_UNDO = "paintUndo",
    TRANSPARENCY_UNDO = "transparencyUndo";
  /**
   * Static, so the check in the constructor runs only for the first graph built with this class
   * loaded; every later graph skips it.
   */
  private static boolean _JLooxOKTestDone = false;
  /**
   * Raised around loops that change the selection state of more than _selectingManyObjectsLimit
   * components and lowered again afterwards. Every test is a strict greater-than, so with the
   * limit of 100, selecting 150 objects runs with the flag up and selecting exactly 100 does not.
   */
  boolean _selectingManyObjects = false;
  int _selectingManyObjectsLimit = 100;
  /**
   * Helpers, built in field order. _actions must come before _animated and _blinking, whose own
   * initializers call getAction. _manager must come before _blinking, whose constructor registers
   * a blink listener on it. clone builds a fresh one of each of these except _defaults.
   */
  private AttributesDialog _attrib_dialog = new AttributesDialog();
  /**
   * Not replaced by clone, so a graph and its clone share one Defaults object, and a default set
   * on either shows in both.
   */
  private Defaults _defaults = new Defaults();
  AppearanceListeners _appear_lstnrs = new AppearanceListeners();
  private Views _views = new Views();
  /**
   * Owns the component list and both selection lists; the component and selection methods of the
   * graph forward to it.
   */
  Manager2 _manager = new Manager2 (this);
  /**
   * Collects the edits made between startUndoEdit and finishUndoEdit into one step and keeps the
   * modified flag.
   */
  CurrentEdit2 _current_edit = new CurrentEdit2();
  private ClipBoard _clipboard = new ClipBoard();
  Actions _actions = new Actions();
  private Animated _animated = new Animated();
  private Blinking _blinking = new Blinking();
  /**
   * Encoding name written into a JLX file by saveAsJLX and set from the file by readFromJLX; it
   * starts as Lx's default encoding at the time the graph is made.
   */
  private String _encoding = Lx.getDefaultEncoding();
  /**
   * Exposed through isReading. Each reader clears it in a finally block, so a failed read does not
   * leave it set.
   */
  boolean _isReading = false;

  /**
   * Runs the licence check once, on the first graph built. The check passes silently when the
   * class named by the package plus TnB can be loaded. Only when that load fails is the dated
   * message built, shown, and, for a refused run, the process ended.
   */
  public LxAbstractGraph() {
    if (!_JLooxOKTestDone) {
      _JLooxOKTestDone = true;
      try {
        // The slash form is turned into a dotted class name before the lookup.
        String cname = "com/gardaria/jloox".replace('/','.') + ".TnB";
        Class.forName(cname);
      } catch (Exception e) {
        boolean is_eval=false, is_beta_version=true;
        // Whether a second named class can be loaded picks the output: when it is found the
        // message goes to standard output, and when it is not found the message is shown in a
        // dialog.
        try {
          Class.forName("com.borland.jbcl.editors.FileNameEditor");
          is_beta_version = false;
        } catch (Exception ex) {
        }

        String license_info = "";

        String i=Resources.get("id-version",""),v=Resources.get("id-release","");
        // Two resource strings hold the start and end dates. If either has at most one character,
        // the run is treated as refused at once and no date is parsed.
        if (i.length()<=1 || v.length()<=1) is_eval=true;
        else {
          is_eval=false;
          // Both strings go through the same per-character shift before parsing; the first gives
          // the start day and the second the end day.
          char[] e_str = new char[i.length()];
          for (int j=0;j<i.length();j++) e_str[j]=(char)(i.charAt(j)-j-3);
          String exp_date = new String(e_str);

          char[] d_str = new char[v.length()];
          for (int j=0;j<v.length();j++) d_str[j]=(char)(v.charAt(j)-j-3);
          String evp_date = new String(d_str);

          Calendar d = Calendar.getInstance();
          // Each date text holds year, month and day separated by '*'. The month number goes
          // straight into Calendar.MONTH, which counts January as 0. The start is set to 00:00:00
          // and the end to 23:59:59, so both named days fall inside the allowed range.
          StringTokenizer st = new StringTokenizer(exp_date,"*");
          d.set(Calendar.YEAR,Integer.parseInt(st.nextToken()));
          d.set(Calendar.MONTH,Integer.parseInt(st.nextToken()));
          d.set(Calendar.DATE,Integer.parseInt(st.nextToken()));
          d.set(Calendar.HOUR_OF_DAY, 0);
          d.set(Calendar.MINUTE,0);
          d.set(Calendar.SECOND,0);

          Calendar exp_d = Calendar.getInstance();
          st = new StringTokenizer(evp_date,"*");
          exp_d.set(Calendar.YEAR,Integer.parseInt(st.nextToken()));
          exp_d.set(Calendar.MONTH,Integer.parseInt(st.nextToken()));
          exp_d.set(Calendar.DATE,Integer.parseInt(st.nextToken()));
          exp_d.set(Calendar.HOUR_OF_DAY, 23);
          exp_d.set(Calendar.MINUTE,59);
          exp_d.set(Calendar.SECOND,59);

          Calendar now = Calendar.getInstance();
          // A time before the start or after the end counts as refused; inside the range only the
          // expiry date is added to the message.
          if (now.before(d)) is_eval = true;
          if (now.after(exp_d)) is_eval = true;

          DateFormat format = DateFormat.getDateInstance();
          format.setCalendar(exp_d);
          String ll_str = "This version will expire on " + format.format(exp_d.getTime()) + "\n\n";
          license_info = new String(ll_str);
        }

        if (is_eval) {
          license_info = new String("SORRY, THIS VERSION NO LONGER AVAILABLE...\n\n");
          shouldExit = true;
        }

        String msg =
          "This is an evaluation copy of JLOOX\n\n"+license_info+
          "To register your license, please contact your local\n"+
          "vendor by phone fax or by Email:\n\n"+
          "info@vendor.example  (United States, Canada & South America)\n"+
          "info-europe@vendor.example (Europe)\n";
        if (is_beta_version)
          DialogFrame.showConfirmDialog(null,msg,"JLOOX",
            JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE);
        else
          System.out.println(msg);

        // A refused run ends the whole process with status 0 after a one-millisecond pause. Any
        // exception from the pause or from the exit call is swallowed, and construction then
        // carries on.
        if (is_eval) {
          try {
            Thread.currentThread().sleep(1L);
            System.exit(0);
          } catch (Exception ex) { }
        }
      }
    }
  }
  /**
   * Copies the graph with fresh helpers and a fresh copy of every component. The helpers are inner
   * objects, so each is built through the copy with graph.new; this ties it to the copy rather
   * than to this graph. The copy starts with no views and none of this graph's listeners, and it
   * keeps the same encoding string and the same Defaults object.
   */
  public Object clone() {
    try {
      final LxAbstractGraph graph = (LxAbstractGraph)super.clone();
      // super.clone shares the helpers; the copy gets its own, as its field initializers make them.
      graph._attrib_dialog = graph.new AttributesDialog();
      graph._appear_lstnrs = new AppearanceListeners();
      graph._views = new Views();
      graph._manager = graph.new Manager2(graph);
      graph._current_edit = graph.new CurrentEdit2();
      graph._clipboard = graph.new ClipBoard();
      graph._actions = graph.new Actions();
      graph._animated = graph.new Animated();
      graph._blinking = graph.new Blinking();
      // The copies are made as a paste makes them, so copied links join the copied ends.
      final LxComponent[] copies = LxTransferable._copyData(getComponents());
      // Adding through graph.add registers each copied component with the copy's own manager
      // rather than with this graph's.
      for (int i=0,j=copies.length;i<j;++i) {
        graph.add(copies[i]);
      }
      return graph;
    } catch (CloneNotSupportedException e) { return null; }
  }
  public String toString() { return "LxAbstractGraph"; }
  public void addAnimationListener(LxAnimationListener arg0) {
    _animated._lstnrs.add(arg0);
  }
  public void addModifiedListener(ChangeListener arg0) {
    _current_edit.addModifiedListener(arg0);
  }
  public void addUndoableEditListener(UndoableEditListener arg0) {
    _current_edit.addUndoableEditListener(arg0);
  }
  public void addUnlockedItemListener(ItemListener arg0) {
    _manager.addUnlockedItemListener(arg0);
  }
  public LxAbstractView addView() {
    // The new view is bound to this graph through setGraph before it is returned, so the caller
    // receives a view that already shows this graph.
    LxView view = new LxView();
    view.setGraph(this);
    return (LxAbstractView)view;
  }
  public void applyAttributesToSelection() {
    _manager.applyAttributesToSelection();
  }
  public void applyLayersToSelection(LxLayers layers) {
    _manager.applyLayersToSelection(layers);
  }

  public void cancelUndoEdit() {
    _current_edit.cancel();
  }
  /**
   * Manager2.getSelectedObjects builds its array as LxComponent[], which is what lets this cast
   * succeed. An empty selection leaves the clipboard as it was, because ClipBoard.put ignores
   * empty arrays.
   */
  public void copySelection() {
    _clipboard.put((LxComponent[])getSelectedObjects());
  }
  public void copyToClipboard(LxComponent[] arg0) {
    _clipboard.put(arg0);
  }
  /**
   * The copy is taken before the delete, so the clipboard still holds the components. The delete
   * is then recorded under the cut action's label rather than the delete label.
   */
  public void cutSelection() {
    copySelection();
    _manager.deleteSelection(CUT_ACTION);
  }
  public void deleteSelection() {
    _manager.deleteSelection(DELETE_ACTION);
  }
  public void dragSelection(double arg0, double arg1, double arg2, double arg3) {
    _manager.dragSelection(arg0,arg1,arg2,arg3);
  }
  public void duplicateSelection() {
    _manager.duplicateSelection();
  }
  public void finishUndoEdit() {
    _current_edit.finish();
  }
  public void flipSelection() {
    _manager.flipSelection();
  }
  public Action getAction(String arg0) { return _actions.get(arg0); }
  public LxAbstractAction[] getActions() {
    // The special key makes Actions create every action that is still missing. Without this call,
    // toArray would list only the actions some caller has already asked for.
    _actions.get("create-all-actions-now");
    return _actions.toArray();
  }
  public int getAnimationPeriod() { return _animated._delay; }
  /**
   * Walks up from the attributes panel through its parents and returns the first LxAttributes
   * container found. The result is null when no panel is set or when no ancestor is an
   * LxAttributes.
   */
  public LxAttributes getAttributesDialog() {
    LxAttributes atts = null;
    Component p = _attrib_dialog._atts;
    while (p != null) {
      if (p instanceof LxAttributes) {
        atts = (LxAttributes)p;
        break;
      }
      p = p.getParent();
    }
    return atts;
  }
  public LxAttributesPanel getAttributesPanel() { return _attrib_dialog._atts; }
  /**
   * Scans from the highest index down, so where components overlap, the one with the highest index
   * wins. A hidden component still counts when blinking is enabled for it, so a blinking object
   * can be hit during its hidden phase too. The result is null when nothing contains the point.
   */
  public LxComponent getComponentAt(double arg0, double arg1) {
    for (int i=getComponentCount()-1;i>=0;--i) {
      final LxComponent obj = getComponent(i);
      if (obj.isVisible() || obj.isBlinkingEnabled()) {
        if (obj.contains(arg0,arg1)) return obj;
      }
    }
    return null;
  }
  public LxComponent getComponentAt(Point2D arg0) {
    return getComponentAt(arg0.getX(),arg0.getY());
  }
  /**
   * The union of every component's bounds, grown one component at a time from a new
   * Rectangle2DDouble; createImage and _createBufferedImage size their images from it.
   */
  public Rectangle2D getBounds2D() {
    Rectangle2D bounds = new Rectangle2DDouble();
    for (int i=0;i<getComponentCount();i++) {
      bounds.add(getComponent(i).getBounds2D());
    }
    return bounds;
  }
  public boolean getDefaultDoubleClickActionActive() { return _defaults._double_click; }
  public boolean getDefaultArcClosure() { return _defaults._chord_closed; }
  public int getDefaultLineArrow() {return _defaults._line_arrow; }
  public LxAbstractStyle getDefaultStyle() { return _defaults._style; }
  public float[] getDefaultDashes() { return _defaults._dashes; }
  public Font getDefaultFont() { return _defaults._font; }
  public LxLayers getDefaultLayers() { return _defaults._layers; }
  public Color getDefaultLineColor() { return _defaults._line_color; }
  public float getDefaultLineThickness() { return _defaults._line_thickness; }
  public Paint getDefaultPaint() { return _defaults._paint; }
  public boolean getDefaultShadowInversion() { return _defaults._is_inverted; }
  public double getDefaultShadowThickness() { return _defaults._shadow_thickness; }
  public float getDefaultTransparency() { return _defaults._transparency; }
  /**
   * Returns the links in this graph that have the given component at either end, in index order. A
   * null component, or one held by another graph, gives null rather than an empty array. A link
   * whose first handle is null is skipped.
   */
  public LxAbstractLink[] getLinks(LxComponent arg0) {
    if (arg0 == null) return null;
    if (arg0.getGraph() != this) return null;
    final int n = getComponentCount();
    final Vector links = new Vector();
    for (int i=0;i<n;i++) {
      final LxComponent obj = getComponent(i);
      if (obj instanceof LxAbstractLink) {
        final LxAbstractLink link = (LxAbstractLink)obj;
        final LxHandle s = link.getHandle1();
        if (s != null && (
            s.getComponent() == arg0 ||
            link.getHandle2().getComponent() == arg0
        ))
          links.addElement(link);
      }
    }
    final LxAbstractLink[] array = new LxAbstractLink[links.size()];
    links.toArray(array);
    return array;
  }
  public LxComponent getSelectedObject(int arg0) {
    return _manager.getSelectedObject(arg0);
  }
  public int getSelectedObjectCount() {
    return _manager.getSelectionCount();
  }
  public int getUnlockedSelectedObjectCount() {
    return _manager.getUnlockedSelectionCount();
  }
  public LxComponent[] getUnlockedSelectedObjects() {
    return _manager.getUnlockedSelectedObjects();
  }
  public LxAbstractView getView(int arg0) { return _views.get(arg0); }
  public int getViewCount() { return _views.length(); }
  /**
   * The static LxAbstractGroup.isGrouping flag is up only while the manager builds the group, so
   * group code run during the operation sees it raised; ungroupSelection does the same with
   * isUnGrouping.
   */
  public void groupSelection() {
    LxAbstractGroup.isGrouping=true;
    _manager.groupSelection();
    LxAbstractGroup.isGrouping=false;
  }
  public boolean isAnimated() { return _animated._val; }
  public boolean isBlinking() { return _blinking._val; }
  public boolean isModified() {
    return _current_edit._modified;
  }
  public boolean isReading() { return _isReading ; }
  public void lowerSelection() { _manager.lowerSelection(); }
  /**
   * The three style operations share Manager2.minimizeStyles. This one merges equal styles within
   * the unlocked selection, and minimizeStyles merges them over all unlocked components.
   * propagateSelectionStyles also pushes the selection's styles onto every unlocked component in
   * the graph.
   */
  public void minimizeSelectionStyles() {
    _manager.minimizeStyles(true,MIN_STYLES_ACTION,false);
  }
  public void minimizeStyles() {
    _manager.minimizeStyles(false,MIN_ALL_STYLES_ACTION,false);
  }
  public void mirrorSelection() { _manager.mirrorSelection(); }
  public void pasteFromClipboard() { _manager.paste(); }
  public void propagateSelectionStyles() {
    _manager.minimizeStyles(true,PROPAGATE_STYLES_ACTION,true);
  }
  public void raiseSelection() { _manager.raiseSelection(); }

  /**
   * Picks the format from the file's extension in upper case, so 'plan.jlz' is read as JLZ, and a
   * name without a dot gives an error message. Returns null on success or a message starting with
   * 'Read error' on failure, and closes the file in every case. The path is registered with Lx as
   * a search location for the length of the read.
   */
  public String read(String arg0) {
    String type = "";
    InputStream in = null;
    int k = arg0.lastIndexOf('.');
    if (k == -1) return "Read error: File has no extension";
    type = arg0.substring(k+1).toUpperCase();
    try {
      in = new BufferedInputStream(new FileInputStream(arg0));
      Lx.addSearchURL(arg0);
      final String msg = read(in,type);
      Lx.removeSearchURL(arg0);
      return msg;
    } catch (IOException e) {
      return "Read error: " + e;
    } finally {
      try { if (in != null) in.close(); } catch (Exception ex) {}
    }
  }

  /**
   * Same as the file version, but takes the extension from the URL's path part. getFile gives an
   * empty string for a URL with no path, and such a URL falls through to the no-extension message.
   */
  public String read(URL arg0) {
    final String fileName = arg0.getFile();
    if (fileName == null) return "bad URL filename";
    final int i = fileName.lastIndexOf('.');
    if (i == -1) return "Read error: File has no extension";
    final String type = fileName.substring(i+1).toUpperCase();
    InputStream in = null;
    try {
      in = arg0.openStream();
      Lx.addSearchURL(arg0);
      final String msg = read(in,type);
      Lx.removeSearchURL(arg0);
      return msg;
    } catch (IOException e) {
      return "Read error: " + e;
    } finally {
      try { if (in != null) in.close(); } catch (Exception ex) {}
    }
  }

  /**
   * Dispatches on the upper-case type. G goes to LooxReader, and its message is returned as is;
   * JLX and JLZ return null on success; any other type returns an error message. Only IOException
   * is turned into a message: other exceptions reach the caller, with _isReading cleared by the
   * finally block.
   */
  public String read(final InputStream arg0, final String arg1) {
    try {
      if (arg1.equals("G"))
      { _isReading = true; final String msg = LooxReader.read(this,arg0,null); _isReading = false; return msg; }
      else if (arg1.equals("JLX"))
      { readFromJLX(arg0); }
      else if (arg1.equals("JLZ"))
      { readFromJLZ(arg0); }
      else return "Read error: unknown type (" + arg1 + ")";
    } catch (IOException e) {
      return "Read error: " + e;
    } finally {
      _isReading = false;
    }
    return null;
  }

  /**
   * Loads defaults, layers and components from a JLX stream into this graph. The read order below
   * must match the write order in saveAsJLX part by part, and each part is closed by an
   * end-of-part marker. Views stay unbound for the whole read and are bound again in the finally
   * block even when the stream is bad; the previous Lx default encoding is restored there too.
   */
  public void readFromJLX(final InputStream in) throws IOException {
    LxLayers layers = null;
    int jlx_layer_count,jlx_n,jlx_i;
    // The first view's layers object is filled in place. With no view, a one-layer set with layer
    // 0 switched on is used instead, which is the same set saveAsJLX writes when there is no view.
    if (getViewCount() > 0) {
      layers = getView(0).getLayers();
      jlx_layer_count = layers.getLayerCount();
    } else {
      layers = new LxLayers();
      jlx_layer_count = 1;
      layers.setLayer(0,true);
    }

    // detach all the views from this graph
    LxAbstractView[] jlx_view = new LxAbstractView[getViewCount()];
    jlx_i=0;
    // The loop relies on _setGraph(null) taking the view out of this graph's list; without that,
    // getViewCount would never fall and the loop would not end.
    while (getViewCount()>0) {
      final LxAbstractView obj = getView(0);
      jlx_view[jlx_i++] = obj;
      obj._setGraph(null);
    }

    String old_encoding = Lx.getDefaultEncoding();

    try {
      _isReading = true;
      LxSaveUtils.readInit(in);

      // file: get version info
      String type = LxSaveUtils.read(in);
      // The stream must start with the type text JLoox followed by a version text; saveAsJLX
      // writes them together as 'JLoox 2.0.2'.
      if (!type.equals("JLoox"))
        throw new IOException("Bad Format: not a valid JLX file");
      final String version = LxSaveUtils.read(in);
      LxSaveUtils.readEndOfPart(in);

      LxAbstractStyle style;
      // Versions are compared as strings. From 1.3.1 on, the file carries its encoding, which
      // becomes both Lx's default for the rest of the read and this graph's encoding. Older files
      // reset both to null.
      if (version.compareTo("1.3.1") >=0) {
        String str = LxSaveUtils.readString(in);
        Lx.setDefaultEncoding(str);
        this.setEncoding(str);
      } else {
        Lx.setDefaultEncoding(null);
        this.setEncoding(null);
      }

      // default styles
      style = LxSaveUtils.readLxAbstractStyle(in,version);
      if (style == null) throw new IOException("Bad Format: Unexpected null style");
      setDefaultPaint(style.getPaint());
      setDefaultTransparency(style.getTransparency());
      setDefaultDashes(style.getLineDashes());
      setDefaultLineThickness(style.getLineThickness());
      setDefaultLineColor(style.getLineColor());
      setDefaultLayers(style._getLayers());
      LxSaveUtils.readEndOfPart(in);
      style = LxSaveUtils.readLxAbstractStyle(in,version);
      setDefaultStyle(style);
      LxSaveUtils.readEndOfPart(in);

      // Font name, style bits and point size, in that order, rebuild the default font.
      String name = LxSaveUtils.readString(in);
      int style_i = LxSaveUtils.readInt(in);
      int size = LxSaveUtils.readInt(in);
      final Font font = new Font(name,style_i,size);
      setDefaultFont(font);
      LxSaveUtils.readEndOfPart(in);

      setDefaultLineArrow(LxSaveUtils.readInt(in));
      double d = LxSaveUtils.readDouble(in);
      setDefaultShadowThickness(d);
      // The three flags come in the order saveAsJLX writes them: shadow inversion, arc closure,
      // then double-click action.
      boolean[] b = LxSaveUtils.readBooleanArray(in,3);
      setDefaultShadowInversion(b[0]);
      setDefaultArcClosure(b[1]);
      setDefaultDoubleClickActionActive(b[2]);
      LxSaveUtils.readEndOfPart(in);

      // layers
      jlx_n = LxSaveUtils.readInt(in);
      LxSaveUtils.readEndOfPart(in);
      for (jlx_i=0;jlx_i<jlx_n;jlx_i++) {
        final String layer_name = LxSaveUtils.readString(in);
        layers.setLayerName(jlx_i,layer_name);
        final boolean is_layer_on = LxSaveUtils.readBoolean(in);
        layers.setLayer(jlx_i,is_layer_on);
        LxSaveUtils.readEndOfPart(in);
      }
      LxSaveUtils.readEndOfObject(in);
      // Layers the view had beyond those in the file are renamed to their index and switched off.
      // For example, a view with 4 layers reading a file with 2 ends with layers 2 and 3 named '2'
      // and '3' and both off.
      if (jlx_layer_count > jlx_n) {
        for (jlx_i=jlx_n;jlx_i<jlx_layer_count;jlx_i++) {
          final String temp_name = String.valueOf(jlx_i);
          layers.setLayerName(jlx_i,temp_name);
          layers.setLayer(jlx_i,false);
        }
      }
      // Style listeners are off while the components are read. The finally block switches them
      // back on in case readContainer throws.
      Lx.setStyleListenerActivated(false);
      LxSaveUtils.readContainer(in,this,version);
      Lx.setStyleListenerActivated(true);

      // The link theme repository follows only in files from version 2.0.1 on; saveAsJLX always
      // writes it.
      if (version.compareTo("2.0.1") >=0) {
        LxAbstractLink._themeRepository.read(in,version);
      }
      LxSaveUtils.readEndOfFile(in);
      // Only the first view receives the read layers, and only when there was a view to unbind.
      if (jlx_view.length>0) jlx_view[0].setLayers(layers);
    } finally {
      if (jlx_view != null) {
        for (jlx_i=0;jlx_i<jlx_view.length;jlx_i++)
          (jlx_view[jlx_i])._setGraph(this);
      }

      Lx.setStyleListenerActivated(true);
      // Post-processing queued by LxSaveUtils during the read runs after the views are bound
      // again, whether or not the read succeeded.
      LxSaveUtils.runPostProcessings();
      _isReading = false;
      Lx.setDefaultEncoding(old_encoding);
    }
  }

  /**
   * Reads the first entry of the zip stream as JLX, which is the single entry saveAsJLZ writes;
   * any other entries are ignored. Closing the zip stream also closes the caller's stream.
   */
  public void readFromJLZ(final InputStream in) throws IOException {
    ZipInputStream zip = new ZipInputStream(in);
    zip.getNextEntry();
    readFromJLX(zip);
    zip.close();
  }

  /**
   * Reads the layout written by saveAsSER: an ignored leading int, a component count, then that
   * many serialized components, each added to this graph as it is read. Any failure while reading
   * the objects, including a wrong class, becomes an IOException carrying the original text.
   */
  void readFromSER(final InputStream in) throws IOException {
    final ObjectInputStream s =
      new ObjectInputStream(in);
    s.readInt();
    final int n = s.readInt();
    try {
		_isReading = true;
      for (int i=0;i<n;i++) add((LxComponent)s.readObject());
    } catch (Exception e) {
      throw new IOException(""+e);
    } finally {
		_isReading = false;
    }
  }

  /**
   * Renders the whole graph to an image through the first view, or through _createBufferedImage
   * when the graph has no view. For the drawing only, the view is switched to zoom 1 and the
   * requested anti-aliasing, and the selection is cleared. All three are put back in the finally
   * block even when drawing fails. A width and height of -1 keep the natural size, and any error
   * prints its message and gives null.
   */
  public Image createImage(int width, int height,
                                 Color bgcolor, boolean with_anti_aliasing) {
    Image img = null;
    if (getViewCount() < 1) return _createBufferedImage(width, height, bgcolor, with_anti_aliasing);

    LxAbstractView view = getView(0);
    Rectangle2D b = getBounds2D();
    final Object aa = view.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    final double zoomFactor = view.getZoomFactor();
    final Object[] sel = getSelectedObjects();

    // A zero width or height is widened by a union with a 10-unit box from the origin. Bounds at
    // x=50 with width 0 become x=0 with width 50, while a drawing at x=0 with width 0 gets width
    // 10.
    if (b.getWidth() == 0) b.add(new Rectangle2DDouble(0,0,10,b.getHeight()));
    if (b.getHeight() == 0) b.add(new Rectangle2DDouble(0,0,b.getWidth(),10));

    try {
      // The image is one pixel larger than the truncated bounds in each direction, so a width of
      // 99.6 gives 100 pixels.
      img = view.createImage((int)b.getWidth()+1,(int)b.getHeight()+1);
      if (img == null) return null;

      Graphics2D g2 = (Graphics2D)img.getGraphics();
      if (g2 == null) return null;

      view.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        with_anti_aliasing ?
        RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF
      );
      view.setZoomFactor(1.0);

		// Every selected component is unselected before painting, so the image is drawn with no
		// component in the selected state. The loop runs with the many-objects flag up when more
		// than the limit are selected.
		if (sel.length > _selectingManyObjectsLimit) _selectingManyObjects = true;
      for (int q=0;q<sel.length;q++)
        ((LxComponent)sel[q]).setSelected(false);
		_selectingManyObjects = false;

      int dx = (int)b.getX();
      int dy = (int)b.getY();
      int w = (int)b.getWidth()+1;
      int h = (int)b.getHeight()+1;
      // Translating by the negated bounds origin puts the drawing's top-left corner at pixel
      // (0,0); the clip and the background fill are then given in drawing coordinates.
      g2.translate(-dx,-dy);
      g2.clipRect(dx,dy,w,h);
      if (bgcolor != null) {
        g2.setPaint(bgcolor);
        g2.setColor(bgcolor);
        g2.fillRect(dx,dy,w,h);
      }
      g2.setRenderingHints(view.getRenderingHints());
      view.paintLxComponents(g2);
      // A scaled copy is made when either size is given. The hint 4 is Image.SCALE_SMOOTH, and a
      // negative size for one side lets getScaledInstance keep the aspect ratio from the other.
      if (width != -1 || height != -1)
        img = img.getScaledInstance(width,height,4);
    } catch (Exception e) {
      img = null;
      System.err.println(e.getMessage());
    } finally {
      view.setRenderingHint(RenderingHints.KEY_ANTIALIASING,aa);
      view.setZoomFactor(zoomFactor);
		if (sel.length > _selectingManyObjectsLimit) _selectingManyObjects = true;
      for (int q=0;q<sel.length;q++)
        ((LxComponent)sel[q]).setSelected(true);
		_selectingManyObjects = false;
    }
    return img;
  }

  /**
   * Draws the graph without any view into an RGB image with no alpha, using the same bounds and
   * selection handling as createImage, through LxAbstractView._paintElements at scale 1. With a
   * null background, unpainted pixels keep the image's initial value, which is black for
   * TYPE_INT_RGB.
   */
  Image _createBufferedImage(int width, int height,
                             Color bgcolor, boolean with_anti_aliasing) {
    Image img = null;

    Rectangle2D b = getBounds2D();
    final Object[] sel = getSelectedObjects();
    if (b.getWidth() == 0) b.add(new Rectangle2DDouble(0,0,10,b.getHeight()));
    if (b.getHeight() == 0) b.add(new Rectangle2DDouble(0,0,b.getWidth(),10));

    try {
      BufferedImage bImg = new BufferedImage((int)b.getWidth()+1,(int)b.getHeight()+1,BufferedImage.TYPE_INT_RGB);
      if (bImg == null) return null;
      Graphics2D g2 = bImg.createGraphics ();
      if (g2 == null) return null;

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		with_anti_aliasing ?
		RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF
      );

		if (sel.length > _selectingManyObjectsLimit) _selectingManyObjects = true;
      for (int q=0;q<sel.length;q++) ((LxComponent)sel[q]).setSelected(false);
	  _selectingManyObjects = false;

      int dx = (int)b.getX();
      int dy = (int)b.getY();
      int w = (int)b.getWidth()+1;
      int h = (int)b.getHeight()+1;
      g2.translate(-dx,-dy);
      g2.clipRect(dx,dy,w,h);
      if (bgcolor != null) {
        g2.setPaint(bgcolor);
        g2.setColor(bgcolor);
        g2.fillRect(dx,dy,w,h);
      }
      LxAbstractView._paintElements(this,g2,null,1.0,false,true);
      if (width != -1 || height != -1)
        img = bImg.getScaledInstance(width,height,4);
      else
        img = bImg;
    } catch (Exception e) {
      img = null;
      System.err.println(e.getMessage());
    } finally {
		if (sel.length > _selectingManyObjectsLimit) _selectingManyObjects = true;
      for (int q=0;q<sel.length;q++) ((LxComponent)sel[q]).setSelected(true);
	  _selectingManyObjects = false;
    }
    return img;
  }

  public void removeAnimationListener(LxAnimationListener arg0) {
    _animated._lstnrs.remove(arg0);
  }
  public void removeModifiedListener(ChangeListener arg0) {
    _current_edit.removeModifiedListener(arg0);
  }
  public void removeUndoableEditListener(UndoableEditListener arg0) {
    _current_edit.removeUndoableEditListener(arg0);
  }
  public void removeUnlockedItemListener(ItemListener arg0) {
    _manager.removeUnlockedItemListener(arg0);
  }
  /**
   * Unbinds the view by giving it a null graph; a null argument is rejected with
   * IllegalArgumentException.
   */
  public void removeView(LxAbstractView arg0) {
    if (arg0 == null) throw new IllegalArgumentException("bad view");
    arg0.setGraph(null);
  }
  /**
   * Writes the graph to a file named by a path or by URL text; when the text parses as a URL, its
   * path part is used as the file name. The ending test is case-sensitive, so only names ending in
   * lower-case .jlx or .jlz are accepted, while the format comes from the upper-cased extension.
   * Any existing file is deleted first. Errors are printed and give false, and the stream is
   * flushed and closed in every case.
   */
  public boolean save(final String arg0) {
    OutputStream out = null;
    String type = "";
    try {
      final int i = arg0.lastIndexOf('.');
      if (i == -1) throw new IOException("file "+arg0+" has no extension");
      type = arg0.substring(i+1).toUpperCase();
      String url_str = arg0;
	  try { URL url = new URL(arg0); url_str = url.getFile(); }
	  catch (Exception e) {}
      final File file = new File(url_str);
      boolean is_ok_ext = false;
      if (url_str.endsWith(".jlx")) is_ok_ext = true;
      if (url_str.endsWith(".jlz")) is_ok_ext = true;
      if (!is_ok_ext) throw new IOException("unknown file type: " + url_str);
	  if (file.exists() && !file.delete())
        throw new IOException("cannot rewrite file "+url_str);
      out = new BufferedOutputStream(
        new FileOutputStream(url_str)
      );
      return save(out,type);
    } catch (IOException e) {
      System.err.println("Save error: " + e);
    } finally {
      try {
        if (out != null) { out.flush(); out.close(); }
      } catch (Exception e) {}
    }
    return false;
  }
  /**
   * G files can be read but not written, and any type other than JLX and JLZ is refused. Failures
   * print a message and return false rather than throw.
   */
  public boolean save(final OutputStream out, final String type) {
    try {
      if (type.equals("G"))
        throw new IOException("cannot save as .G file");
      else if (type.equals("JLX"))
        saveAsJLX(out);
      else if (type.equals("JLZ"))
        saveAsJLZ(out);
      else throw new IOException("Unknow file type (" + type + ")");
    } catch (IOException e) {
      System.err.println("Save error: " + e);
      return false;
    }
    return true;
  }
  /**
   * Writes the JLX format part by part in the exact order readFromJLX reads it. The parts are:
   * type and version, encoding, two styles, default font, then arrow, shadow thickness and three
   * flags, then layers, the components and finally the link themes. Lx's default encoding is
   * switched to this graph's encoding while writing and put back at the end.
   */
  public void saveAsJLX(final OutputStream out) throws IOException {
    LxLayers layers;
    int jlx_layer_count = 0;

    String old_encoding = Lx.getDefaultEncoding();
    LxSaveUtils.writeInit(out);
    // file: version
    final String JLX_VERSION = "JLoox 2.0.2";
    // The version text goes out as raw bytes in the platform charset. readFromJLX compares it with
    // 1.3.1 and 2.0.1 to decide which optional parts to expect, so both of those parts are present
    // in what this method writes.
    out.write(JLX_VERSION.getBytes());
    LxSaveUtils.writeEndOfPart(out);

    Lx.setDefaultEncoding(this.getEncoding());
    LxSaveUtils.writeString(out,this.getEncoding());
    LxSaveUtils.writeEndOfPart(out);

    // default styles
    LxAbstractStyle style;
    // The first style is built from this graph's defaults; readFromJLX takes paint, transparency,
    // dashes, thickness, line color and layers back out of it.
    style = new LxStyle(this); LxSaveUtils.writeLxAbstractStyle(out,style);
    LxSaveUtils.writeEndOfPart(out);
    style = getDefaultStyle(); LxSaveUtils.writeLxAbstractStyle(out,style);
    LxSaveUtils.writeEndOfPart(out);

    String name = null;
    int style_i = 0;
    int size = 0;
    final Font font = getDefaultFont();
    name = font.getName();  LxSaveUtils.writeString(out,name);
    style_i = font.getStyle();  LxSaveUtils.writeInt(out,style_i);
    size = font.getSize();  LxSaveUtils.writeInt(out,size);
    LxSaveUtils.writeEndOfPart(out);

    LxSaveUtils.writeInt(out,getDefaultLineArrow());
    LxSaveUtils.writeDouble(out,getDefaultShadowThickness());

    boolean[] state = new boolean[3];
    state[0] = getDefaultShadowInversion();
    state[1] = getDefaultArcClosure();
    state[2] = getDefaultDoubleClickActionActive();
    LxSaveUtils.writeBooleanArray(out,state);
    LxSaveUtils.writeEndOfPart(out);

    // write layer information; without a view, the default layers that readFromJLX takes
    if (getViewCount() > 0) {
      layers = getView(0).getLayers();
      jlx_layer_count = layers.getLayerCount();
    } else {
      layers = new LxLayers();
      jlx_layer_count = 1;
      layers.setLayer(0,true);
    }
    LxSaveUtils.writeInt(out,jlx_layer_count);
    LxSaveUtils.writeEndOfPart(out);
    for(int jlx_i=0;jlx_i<jlx_layer_count;jlx_i++) {
      String layer_name = layers.getLayerName(jlx_i);
      LxSaveUtils.writeString(out,layer_name);
      LxSaveUtils.writeBoolean(out,layers.getLayer(jlx_i));
      LxSaveUtils.writeEndOfPart(out);
    }
    LxSaveUtils.writeEndOfObject(out);
    // The components follow the layer object as one group, in the position where readFromJLX calls
    // readContainer.
    LxSaveUtils.writeGroup(out,this);

    LxAbstractLink._themeRepository.save(out);

    LxSaveUtils.writeEndOfFile(out);
    Lx.setDefaultEncoding(old_encoding);
  }
  /**
   * Wraps the JLX output in one zip entry named JLoox. Closing the zip stream finishes the archive
   * and also closes the caller's stream.
   */
  public void saveAsJLZ(final OutputStream out) throws IOException {
    ZipOutputStream zip = new ZipOutputStream(out);
    ZipEntry zipEntry = new ZipEntry("JLoox");
    zip.putNextEntry(zipEntry);
    saveAsJLX(zip);
    zip.close();
  }
  /**
   * Serializes the components with standard Java serialization: an int 0, the count, then each
   * component. While they are written, views are unbound and every component is taken out of the
   * graph. Both are restored in finally blocks: components are added back in their old order, and
   * those that were selected are selected again.
   */
  void saveAsSER(final OutputStream out) throws IOException {
    final int n = getViewCount();
    final Storage views = new Storage(n);
    for (int i=0;i<n;i++) views.addElement(getView(i));
    for (int i=0;i<n;i++) ((LxAbstractView)views.elementAt(i))._setGraph(null);
    try {
      final ObjectOutputStream s =
        new ObjectOutputStream(out);
      s.writeInt(0);
      final LxComponent[] comps = getComponents();
      final LxComponent[] unlockedObj =
        (LxComponent[])getSelectedObjects();

      // The selection was captured just above, before removing the components could change it; the
      // components stay out of this graph while they are serialized.
      for (int q=0;q<comps.length;q++) remove(comps[q]);
      try {
        s.writeInt(comps.length);
        for (int q=0;q<comps.length;q++) s.writeObject(comps[q]);
      } finally {
        for (int q=0;q<comps.length;q++) {
          final LxComponent obj = comps[q];
          add(obj);
	  if (unlockedObj.length > _selectingManyObjectsLimit) _selectingManyObjects = true;
          // Each re-added component is looked up in the saved selection and selected again if
          // found, so the selection survives the save.
          for (int w=0;w<unlockedObj.length;w++) {
            if (unlockedObj[w] == obj) {
              obj.setSelected(true);
                break;
            }
          }
        }
      }
    } finally {
	_selectingManyObjects = false;
      for (int i=0;i<n;i++)
        ((LxAbstractView)views.elementAt(i))._setGraph(this);
    }
  }
  public void selectAll() { _manager.selectAll(); }
  public void setAllTrajectoriesVisible(boolean arg0) {
    _manager.setTrajectoriesVisible(arg0);
  }
  public void setAnimated(boolean arg0) { _animated.set(arg0); }
  /**
   * Period in milliseconds between trajectory steps, passed to the animation timer.
   */
  public void setAnimationPeriod(int arg0) {
    _animated.setDelay(arg0);
  }
  public void setAttributesDialog(LxAttributes arg0) {
    if (arg0 != null) _attrib_dialog.set(arg0._atts);
    else _attrib_dialog.set(null);
  }
  public void setAttributesPanel(LxAttributesPanel arg0) {
    _attrib_dialog.set(arg0);
  }
  /**
   * Stores the period in milliseconds. A timer that is running takes the new period at once and
   * restarts, so the next blink comes one full new period later.
   */
  public void setBlinkingPeriod(int arg0) {
    if (arg0 == _blinking._delay) return;
    _blinking._delay = arg0;
    if (_blinking._timer != null && _blinking._timer.isRunning()) {
      _blinking._timer.setDelay(arg0);
      _blinking._timer.setInitialDelay(arg0);
      if (_blinking._timer.isRunning()) _blinking._timer.restart();
    }
  }
  public int getBlinkingPeriod() { return _blinking._delay; }
  public void setBlinking(boolean arg0) { _blinking.set(arg0); }
  public void setDefaultArcClosure(boolean arg0) {
    _defaults.setChordClosed(arg0);
  }
  public void setDefaultDoubleClickActionActive(boolean arg0) {
    _defaults.setDoubleClick(arg0);
  }
  public void setDefaultLineArrow(int arg0) {
    _defaults.setLineArrow(arg0);
  }
  public void setDefaultStyle(LxAbstractStyle arg0) {
    _defaults.setStyle(arg0);
  }
  public void setDefaultDashes(float[] arg0) {
    _defaults.setDashes(arg0);
  }
  public void setDefaultFont(Font arg0) {
    _defaults.setFont(arg0);
  }
  public void setDefaultLayers(LxLayers arg0) {
    _defaults.setLayers(arg0);
  }
  public void setDefaultLineColor(Color arg0) {
    _defaults.setLineColor(arg0);
  }
  public void setDefaultLineThickness(float arg0) {
    _defaults.setLineThickness(arg0);
  }
  public void setDefaultPaint(Paint arg0) {
    _defaults.setPaint(arg0);
  }
  public void setDefaultShadowInversion(boolean arg0) {
    _defaults.setInverted(arg0);
  }
  public void setDefaultShadowThickness(double arg0) {
    _defaults.setShadowThickness(arg0);
  }
  public void setDefaultTransparency(float arg0) {
    _defaults.setTransparency(arg0);
  }
  public void setSelectionImagesAnimated(boolean arg0) {
    _manager.setSelectionGIFAnimated(arg0);
  }
  public void setSelectionLocked(boolean arg0) {
    _manager.setSelectionLocked(arg0);
  }
  public void setModified(boolean arg0) {
    _current_edit.setModified(arg0);
  }
  public void setSelectionBlinkingEnabled(boolean arg0) {
    _blinking.setSelection(arg0);
  }
  public void setSelectionSensitive(boolean arg0) {
    _manager.setSelectionSensitive(arg0);
  }
  public void setSelectionVisible(boolean arg0) {
    _manager.setSelectionVisible(arg0);
  }
  public void startUndoEdit(String arg0) {
    _current_edit.start(arg0);
  }
  public void stepDownSelection() { _manager.stepDownSelection(); }
  public void stepUpSelection() { _manager.stepUpSelection(); }
  public void ungroupSelection() {
    LxAbstractGroup.isUnGrouping=true;
    _manager.ungroupSelection();
    LxAbstractGroup.isUnGrouping=false;
  }
  public void unselectAll() { _manager.unselectAll(); }
  void _attach(LxAbstractView arg0) { _views.add(arg0); }
  void _detach(LxAbstractView arg0) { _views.remove(arg0); }
  /**
   * Shows the attributes panel; the first time no panel is set, a dialog holding a new panel is
   * created. When the panel came from setAttributesPanel or setAttributesDialog there is no own
   * frame, so the nearest Dialog or JInternalFrame holding the panel is shown and brought to the
   * front instead. A panel with neither ancestor is not shown. A non-null component loads its
   * style into the panel first.
   */
  void showAttributesDialog(LxComponent arg0) {
    if (_attrib_dialog._atts == null) {
      final DialogFrame dlg = new DialogFrame(this,
        Resources.get("attributes-dialogTitle","Graphic attributes"), false);
      final LxAttributesPanel atts = new LxAttributesPanel();
      dlg.getContentPane().add(atts);
      dlg.pack();
      dlg.center();
      _attrib_dialog.set(atts);
      _attrib_dialog._frame = dlg;
    }
    if (arg0 != null) _attrib_dialog._atts.setStyle(arg0);
    if (_attrib_dialog._frame == null) {
      for (Component p=_attrib_dialog._atts.getParent();
           p != null;p=p.getParent()
      ) {
        if (p instanceof Dialog) {
          Dialog dlg = (Dialog)p;
          dlg.show();
          dlg.toFront();
          return;
        }
        if (p instanceof JInternalFrame) {
          JInternalFrame frm = (JInternalFrame)p;
          frm.setVisible(true);
          frm.toFront();
          return;
        }
      }
    } else {
      _attrib_dialog._frame.show();
    }
  }
  public void addItemListener(ItemListener arg0) {
    _manager.addItemListener(arg0);
  }
  /**
   * Typed LxComponent[] underneath, so callers may cast the result to LxComponent[].
   */
  public Object[] getSelectedObjects() {
    return _manager.getSelectedObjects();
  }
  public void removeItemListener(ItemListener arg0) {
    _manager.removeItemListener(arg0);
  }
  public void add(LxComponent arg0) {
    _manager.add(arg0);
  }
  public void add(LxComponent arg0, int arg1) {
    _manager.add(arg0,arg1);
  }
  public void addAppearanceListener(LxAppearanceListener arg0) {
    _appear_lstnrs.add(arg0);
  }
  public void addContainerListener(LxContainerListener arg0) {
    _manager.addContainerListener(arg0);
  }
  public LxComponent getComponent(int arg0) {
    return _manager.getComponent(arg0);
  }
  public LxComponent getComponent(String arg0) {
    return _manager.getComponent(arg0);
  }
  public int getComponentCount() {
    return _manager.getComponentCount();
  }
  public int getComponentIndex(LxComponent arg0) {
    return _manager.getComponentIndex(arg0);
  }
  public LxComponent[] getComponents() {
    return _manager.getComponents();
  }
  public void lower(LxComponent arg0) {
    _manager.lower(arg0);
  }
  public void raise(LxComponent arg0) {
    _manager.raise(arg0);
  }
  public void remove(LxComponent arg0) {
    _manager.remove(arg0);
  }
  public void remove(int arg0) {
    _manager.remove(arg0);
  }
  /**
   * Views are unbound while the manager removes everything and bound again afterwards, in the same
   * pattern readFromJLX uses.
   */
  public void removeAll() {
    LxAbstractView[] views = new LxAbstractView[getViewCount()];
    int jlx_i=0;
    while (getViewCount()>0) {
      final LxAbstractView obj = getView(0);
      views[jlx_i++] = obj;
      obj._setGraph(null);
    }

    _manager.removeAll();

    if (views != null) {
      for (jlx_i=0;jlx_i<views.length;jlx_i++)
        (views[jlx_i])._setGraph(this);
    }
  }
  public void removeAppearanceListener(LxAppearanceListener arg0) {
    _appear_lstnrs.remove(arg0);
  }
  public void removeContainerListener(LxContainerListener arg0) {
    _manager.removeContainerListener(arg0);
  }
  public void stepDown(LxComponent arg0) {
    _manager.stepDown(arg0);
  }
  public void stepUp(LxComponent arg0) {
    _manager.stepUp(arg0);
  }

  /**
   * Finds every simple route of links between two components and returns them as an Enumeration of
   * Vectors, each listing the links from the first component to the second. Every component that
   * is not an LxPathElement gets an index. A square table records the link joining each indexed
   * pair in both directions. A later link between the same pair overwrites an earlier one, so at
   * most one link per pair is used. The first component must be indexed, because findPath looks up
   * its index without a null check.
   */
  public Enumeration getAllPaths(LxComponent arg0, LxComponent arg1) {
    final Vector paths = new Vector();
    final Vector currentPath = new Vector();
    final Vector closedSet = new Vector();

    final Vector allComponents = new Vector();
    final Hashtable hashComponents = new Hashtable();

    final LxComponent[] components = getComponents();
    for (int i=0;i<components.length;i++) {
      final LxComponent obj = components[i];
      if (!(obj instanceof LxPathElement)) allComponents.add(obj);
    }

    final int componentCount = allComponents.size();
    for (int i=0;i<componentCount;i++) {
      Object key = allComponents.elementAt(i);
      hashComponents.put(key,new Integer(i));
    }

    // The table is n by n over the indexed components, so 200 indexed components take 40,000
    // cells.
    final LxAbstractLink[][] table =
      new LxAbstractLink[componentCount][componentCount];
    for (int i=0;i<components.length;i++) {
      final LxComponent obj = components[i];
      if (obj != null && obj instanceof LxAbstractLink) {
        final LxAbstractLink link = (LxAbstractLink)obj;
        Object r1 = hashComponents.get(link.getHandle1().getComponent());
        // A link with an end outside the index, such as a path element, is left out of the table.
        if (r1 == null) continue;
        Object r2 = hashComponents.get(link.getHandle2().getComponent());
        if (r2 == null) continue;

        final int i1 = ((Integer)r1).intValue();
        final int i2 = ((Integer)r2).intValue();
        table[i1][i2] = link;
        table[i2][i1] = link;
      }
    }
    findPath(arg0,arg1,currentPath,closedSet,paths,hashComponents,table);
    return paths.elements();
  }

  /**
   * Depth-first search. arg3 holds the components on the current route, so none is visited twice
   * on it, and arg2 holds the links of that route. arg4 collects a copy of arg2 each time the
   * target is reached. Both arg2 and arg3 are restored on the way back, so other branches may pass
   * through the same components. With links A-B, B-C and A-C, a search from A to C yields [A-C]
   * and [A-B, B-C], in the order the table's columns give.
   */
  private void findPath(LxComponent arg0, LxComponent arg1,
    Vector arg2, Vector arg3, Vector arg4,
    Hashtable arg5, LxAbstractLink[][] arg6
  ) {
    arg3.add(arg0);
    final Vector links = new Vector();
    Object number = arg5.get(arg0);
    final int number_i = ((Integer)number).intValue();
    for (int i=0;i < arg6.length;i++) {
      if (arg6[number_i][i] != null) {
        links.add(arg6[number_i][i]);
      }
    }

    final Object[] objs = links.toArray();
    for (int i=0;i<objs.length;i++) {
      final LxAbstractLink link = (LxAbstractLink)objs[i];
      // The neighbour is whichever end of the link is not the current component.
      final LxComponent comp =
        link.getHandle2().getComponent() != arg0 ?
          link.getHandle2().getComponent() :
          link.getHandle1().getComponent();
      if (arg3.contains(comp)) continue;
      arg2.add(link);
      // A clone is stored because arg2 keeps changing as the search backtracks.
      if (comp == arg1) arg4.add(arg2.clone());
      else findPath(comp,arg1,arg2,arg3,arg4,arg5,arg6);
      arg2.remove(link);
    }
    arg3.remove(arg0);
  }

  public void cleanUp() { _manager.resetEventCache(); }
  public void setEncoding(String arg0) { _encoding = arg0 ; }
  public String getEncoding() { return _encoding; }

  /**
   * Creates actions on demand and keeps one per name. A normal lookup creates just the requested
   * action. The key 'create-all-actions-now' creates every missing action and marks the set
   * complete.
   */
  final class Actions {
    final Hashtable _hash = new Hashtable();
    private boolean allCreated = false;
    Actions() { }

    private boolean exists(String s) {
      return _hash.get(s) != null;
    }

    /**
     * Once everything has been created, nothing more is created. In create-all mode any name not
     * yet stored is created; otherwise only the requested name is.
     */
    private boolean shouldCreate(String given_name, String
      test_name, boolean all) {
      if (allCreated) return false;
      if (all && !_hash.containsKey(test_name)) return true;
      if (given_name.equals(test_name)) return true;
      return false;
    }

    /**
     * Actions that setSelectionEnabled turns on or off together; the operations behind them act on
     * the whole selection, locked components included.
     */
    private final String[] SELECTION = {
      COPY_ACTION,
      DUPLICATE_ACTION,
      UNSELECT_ALL_ACTION,
      LOCK_ACTION,
      UNLOCK_ACTION
    };

    /**
     * Actions that setUnlockedSelectionEnabled turns on or off together; the main change each one
     * makes acts on the unlocked part of the selection.
     */
    private final String[] UNLOCKED_SELECTION = {
      CUT_ACTION,
      DELETE_ACTION,
      RAISE_ACTION,
      STEP_UP_ACTION,
      STEP_DOWN_ACTION,
      LOWER_ACTION,
      GROUP_ACTION,
      HIDE_ACTION,
      SHOW_ACTION,
      BLINK_ENABLE_ACTION,
      BLINK_DISABLE_ACTION,
      MIRROR_ACTION,
      FLIP_ACTION,
      SENSITIZE_ACTION,
      DESENSITIZE_ACTION,
      MIN_STYLES_ACTION,
      PROPAGATE_STYLES_ACTION,
      ANIMATE_IMAGE_ACTION,
      UNANIMATE_IMAGE_ACTION
    };

    /**
     * Returns the stored action, creating it first if needed. For the create-all key the return is
     * null, since no action is stored under that key; a name with no matching action also gives
     * null.
     */
    public LxAbstractAction get(String arg0) {
      LxAbstractAction action = (LxAbstractAction)_hash.get(arg0);
      if (action == null) {

        boolean create_all = false;
        if (arg0.equals("create-all-actions-now"))
          create_all = true;

        if (shouldCreate(arg0,CUT_ACTION,create_all)) {
          _hash.put(CUT_ACTION,new CutAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,COPY_ACTION,create_all)) {
          _hash.put(COPY_ACTION,new CopyAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,PASTE_ACTION,create_all)) {
          _hash.put(PASTE_ACTION,new PasteAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,DUPLICATE_ACTION,create_all)) {
          _hash.put(DUPLICATE_ACTION,new DuplicateAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,DELETE_ACTION,create_all)) {
          _hash.put(DELETE_ACTION,new DeleteAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,SELECT_ALL_ACTION,create_all)) {
          _hash.put(SELECT_ALL_ACTION,new SelectAllAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,UNSELECT_ALL_ACTION,create_all)) {
          _hash.put(UNSELECT_ALL_ACTION,new UnselectAllAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,RAISE_ACTION,create_all)) {
          _hash.put(RAISE_ACTION,new RaiseAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,STEP_UP_ACTION,create_all)) {
          _hash.put(STEP_UP_ACTION,new StepUpAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,STEP_DOWN_ACTION,create_all)) {
          _hash.put(STEP_DOWN_ACTION,new StepDownAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,LOWER_ACTION,create_all)) {
          _hash.put(LOWER_ACTION,new LowerAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,GROUP_ACTION,create_all)) {
          _hash.put(GROUP_ACTION,new GroupAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,UNGROUP_ACTION,create_all)) {
          _hash.put(UNGROUP_ACTION,new UngroupAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,HIDE_TRAJECTORIES_ACTION,create_all)) {
          _hash.put(HIDE_TRAJECTORIES_ACTION,new HideAllTrajectoriesAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,SHOW_TRAJECTORIES_ACTION,create_all)) {
          _hash.put(SHOW_TRAJECTORIES_ACTION,new ShowAllTrajectoriesAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,ATTRIBUTES_DIALOG_ACTION,create_all)) {
          _hash.put(ATTRIBUTES_DIALOG_ACTION,new AttributesDialogAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,ANIMATE_ACTION,create_all)) {
          _hash.put(ANIMATE_ACTION,new AnimateAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,HIDE_ACTION,create_all)) {
          _hash.put(HIDE_ACTION,new HideAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,SHOW_ACTION,create_all)) {
          _hash.put(SHOW_ACTION,new ShowAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,LOCK_ACTION,create_all)) {
          _hash.put(LOCK_ACTION,new LockAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,UNLOCK_ACTION,create_all)) {
          _hash.put(UNLOCK_ACTION,new UnlockAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,BLINK_ACTION,create_all)) {
          _hash.put(BLINK_ACTION,new BlinkAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,BLINK_ENABLE_ACTION,create_all)) {
          _hash.put(BLINK_ENABLE_ACTION,new BlinkEnableAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,BLINK_DISABLE_ACTION,create_all)) {
          _hash.put(BLINK_DISABLE_ACTION,new BlinkDisableAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,MIRROR_ACTION,create_all)) {
          _hash.put(MIRROR_ACTION,new MirrorAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,FLIP_ACTION,create_all)) {
          _hash.put(FLIP_ACTION,new FlipAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,SENSITIZE_ACTION,create_all)) {
          _hash.put(SENSITIZE_ACTION,new SensitizeAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,DESENSITIZE_ACTION,create_all)) {
          _hash.put(DESENSITIZE_ACTION,new DesensitizeAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,MIN_STYLES_ACTION,create_all)) {
          _hash.put(MIN_STYLES_ACTION,new MinimizeStylesAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,MIN_ALL_STYLES_ACTION,create_all)) {
          _hash.put(MIN_ALL_STYLES_ACTION,new MinimizeAllStylesAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,PROPAGATE_STYLES_ACTION,create_all)) {
          _hash.put(PROPAGATE_STYLES_ACTION,new PropagateStylesAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,ANIMATE_IMAGE_ACTION,create_all)) {
          _hash.put(ANIMATE_IMAGE_ACTION,new AnimateImageAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,UNANIMATE_IMAGE_ACTION,create_all)) {
          _hash.put(UNANIMATE_IMAGE_ACTION,new UnanimateImageAction(LxAbstractGraph.this));
        }
        if (shouldCreate(arg0,CREATE_REFERENCE_ACTION,create_all)) {
          _hash.put(CREATE_REFERENCE_ACTION,new CreateReferenceAction(LxAbstractGraph.this));
        }
        // The set is marked complete only after every missing action was made, so later create-all
        // calls do nothing.
        if (create_all) allCreated = true;
        return (LxAbstractAction)_hash.get(arg0);
      }
      return action;
    }

    /**
     * Only actions already created are touched, so enabling or disabling does not create actions
     * nobody has asked for.
     */
    public void setSelectionEnabled(boolean arg0) {
      for (int i=0;i<SELECTION.length;i++) {
        if (exists(SELECTION[i]))
          get(SELECTION[i]).setEnabled(arg0);
      }
    }

    public void setUnlockedSelectionEnabled(boolean arg0) {
      for (int i=0;i<UNLOCKED_SELECTION.length;i++) {
        if (exists(UNLOCKED_SELECTION[i]))
          get(UNLOCKED_SELECTION[i]).setEnabled(arg0);
      }
    }

    /**
     * Lists the created actions in the hash table's own order, which is not the order of the
     * names.
     */
    public LxAbstractAction[] toArray() {
      final LxAbstractAction[] actions = new LxAbstractAction[_hash.size()];
      return (LxAbstractAction[])_hash.values().toArray(actions);
    }
  }

  /**
   * Toggle action whose processAction flips the graph's animation; Animated keeps the action's
   * displayed state in step through setState.
   */
  private static final class AnimateAction extends LxAbstractToggleAction {
    private final LxAbstractGraph _g;
    AnimateAction(LxAbstractGraph arg0) {
      super (
        ANIMATE_ACTION,
        "Stop",
        "Stop object animation",
        "com/gardaria/jloox/images/stop_anim.gif",
        "Animate",
        "Animate all the objects in this graph",
        "com/gardaria/jloox/images/animation.gif",
        false,true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setAnimated(!_g.isAnimated());
    }
  }

  /**
   * Starts animation of the image components in the unlocked selection, including images nested
   * inside selected containers.
   */
  private static final class AnimateImageAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    AnimateImageAction(LxAbstractGraph arg0) {
      super (
        ANIMATE_IMAGE_ACTION,
        "Animate images",
        "Animate all selected images",
        "com/gardaria/jloox/images/anim_images.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionImagesAnimated(true);
    }
  }

  /**
   * Runs trajectory animation on a Swing timer with a default period of 50 ms. The timer is made
   * on the first call to set and reused after that. Each tick fires the pre-animation event,
   * advances every component one trajectory step in index order, then fires the post-animation
   * event.
   */
  private final class Animated {
    private boolean _val = false;
    private javax.swing.Timer _timer = null;
    private int _delay = 50;
    private final AnimationListeners _lstnrs = new AnimationListeners();
    /**
     * Looked up through getAction while this object is being built, which needs _actions to be
     * initialised first; the field order in the graph ensures that.
     */
    private final AnimateAction _action =
      (AnimateAction)getAction(ANIMATE_ACTION);

    public Animated() { }
    public void set(boolean val) {
      if (val == _val) return;
      _val = val;
      _action.setState(val);
      if (_timer == null) {
        final ActionListener lstnr = new ActionListener() {
          public void actionPerformed(ActionEvent arg0) {
            _lstnrs.firePreAnimation(LxAbstractGraph.this);
            for (int i=0,j=getComponentCount();i<j;++i)
              getComponent(i).doNextTrajectoryStep();
            _lstnrs.firePostAnimation(LxAbstractGraph.this);
          }
        };
        _timer = new javax.swing.Timer(_delay,lstnr);
        // Coalescing merges ticks that queue up while the event thread is busy, so a slow step
        // does not cause a burst of catch-up steps.
        _timer.setCoalesce(true);
      }
      if (val) _timer.start();
      else _timer.stop();
    }
    /**
     * A running timer restarts with the new delay at once; a timer that is not running keeps the
     * new delay for its next start.
     */
    public void setDelay(int val) {
      if (val == _delay) return;
      _delay = val;
      if (_timer != null) {
        _timer.setDelay(val);
        _timer.setInitialDelay(val);
        if (_timer.isRunning()) _timer.restart();
      }
    }
  }

  /**
   * Makes every component with blinking enabled hide and show in turn on a Swing timer, every 1000
   * ms by default. _list is kept up to date by a blink listener on the manager.
   */
  private final class Blinking {
    private boolean _val = false;
    /**
     * Phase of the blink: true while blinking components are shown.
     */
    private boolean _on = true;
    private javax.swing.Timer _timer = null;
    private int _delay = 1000;
    private final BlinkAction _action =
      (BlinkAction)getAction(BLINK_ACTION);
    private final Storage _list = new Storage();
    Blinking() {
      // Whenever the listener hears from a component, the component is kept in _list only while
      // blinking is enabled for it and it has a graph, so a component taken out of its graph drops
      // out.
      _manager._addBlinkListener(new ChangeListener2() {
        public void stateChanged(ChangeEvent arg0) {
          final LxComponent obj = (LxComponent)arg0.getSource();
          if (obj.isBlinkingEnabled() && obj.getGraph() != null)
            _list.addElement(obj);
          else _list.removeElement(obj);
        }
      });
    }

    /**
     * Flips the phase first, even with nothing to blink, then sets each enabled component's
     * visibility to the new phase, with its pre- and post-blink events around the change. Views
     * that optimize animation repaint immediately after each such component. The changes sit
     * inside a throw-away undo edit that is cancelled at the end, so blinking adds nothing to the
     * undo history.
     */
    private void _doBlinking() {
      _on = !_on;
      final int n = _list.size();
      if (n == 0) return;
      _animated._lstnrs.firePreBlink(LxAbstractGraph.this);
      // we don't want to keep track of the blinking changes
      startUndoEdit("throw me away");
      for (int i=0;i<n;i++) {
        final LxComponent obj = (LxComponent)_list.elementAt(i);
        if (obj.isBlinkingEnabled()) {
          obj._firePreBlink(); 
          obj.setVisible(_on);
          obj._firePostBlink(); 
          // optimize blinking for each view
          int k = 0;
          for (int j = 0; j < getViewCount(); j++) {
            if (getView(j).isAnimationOptimized()) {
              getView(j).paintImmediately();
            }
          }
        }
      }
      cancelUndoEdit();
      // fire post blinking event
      _animated._lstnrs.firePostBlink(LxAbstractGraph.this);
    }

    /**
     * Stopping while in the hidden phase runs one more step, which shows the components again, so
     * stopping never leaves them hidden.
     */
    public void set(boolean val) {
      if (val == _val) return;
      _val = val;
      _action.setState(val);
      if (_timer == null) {
        final ActionListener lstnr = new ActionListener() {
          public void actionPerformed(ActionEvent arg0) { _doBlinking(); }
        };
        _timer = new javax.swing.Timer(_delay,lstnr);
        _timer.setCoalesce(true);
      }
      if (val) _timer.start();
      else {
        _timer.stop();
        if (!_on) _doBlinking();
      }
    }
    /**
     * Enables or disables blinking on each unlocked selected component; an empty unlocked
     * selection does nothing.
     */
    public void setSelection(boolean val) {
      final LxComponent[] selectedObjects = getUnlockedSelectedObjects();
      if (selectedObjects.length == 0) return;
      for (int i=0;i<selectedObjects.length;i++)
          selectedObjects[i].setBlinkingEnabled(val);
    }
  }

  private static final class BlinkAction extends LxAbstractToggleAction {
    private final LxAbstractGraph _g;
    BlinkAction(LxAbstractGraph arg0) {
      super (
        BLINK_ACTION,
        "Stop",
        "Stop object blinking",
        "com/gardaria/jloox/images/stop_blink.gif",
        "Blink",
        "Start blinking all the objects in this graph",
        "com/gardaria/jloox/images/blink.gif",
        false, true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setBlinking(!_g.isBlinking());
    }
  }

  private static final class BlinkDisableAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    BlinkDisableAction(LxAbstractGraph arg0) {
      super (
        BLINK_DISABLE_ACTION,
        "Remove blinking",
        "Disable blinking for selection",
        "com/gardaria/jloox/images/blink_off.gif",
        false
      );
      _g = arg0;
    }
    /**
     * The selection is captured before blinking is disabled. Each component is then made visible,
     * because one caught in the hidden phase would otherwise stay hidden.
     */
    public void processAction(ActionEvent arg0) {
      final LxComponent[] selection = _g.getUnlockedSelectedObjects();
      _g.setSelectionBlinkingEnabled(false);
      for (int i=0;i<selection.length;i++) {
          // make sure these are painted again
          selection[i].setVisible(true);
      }
    }
  }

  private static final class BlinkEnableAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    BlinkEnableAction(LxAbstractGraph arg0) {
      super (
        BLINK_ENABLE_ACTION,
        "Set blinking",
        "Enable blinking for selection",
        "com/gardaria/jloox/images/blink_on.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionBlinkingEnabled(true);
    }
  }

  /**
   * Holds components on the system clipboard, which is fetched from the toolkit on first use.
   * Losing ownership disables the paste action only when the new contents are not in the component
   * flavor.
   */
  private final class ClipBoard {
    private Clipboard _board = null;
    private final ClipboardOwner _board_owner = new ClipboardOwner() {
      public void lostOwnership(Clipboard arg0, Transferable arg1) {
        if (!arg1.isDataFlavorSupported(LxTransferable.jlooxFlavor))
          _setPasteButton(false);
      }
    };
    public ClipBoard() { }

    /**
     * Each call copies the clipboard's components again with _copyData, so pasting twice adds two
     * separate sets. Any failure, such as plain text with no component flavor on the clipboard,
     * gives null.
     */
    public LxComponent[] getContents() {
      _init();
      Object contents = null;
      try {
        contents = _board.getContents(LxAbstractGraph.this);
        if (contents != null) {
          contents = ((Transferable)contents).getTransferData(LxTransferable.jlooxFlavor);
          return LxTransferable._copyData((LxComponent[])contents);
        }
      } catch (Exception e) {}
      return null;
    }

    private void _init() {
      if (_board == null)
        _board = Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    /**
     * An empty array leaves both the clipboard and the paste action as they were.
     */
    public void put(LxComponent[] arg0) {
      if (arg0.length == 0) return;
      final Transferable transferable = new LxTransferable(arg0);
      _init();
      _board.setContents(transferable,_board_owner);
      _setPasteButton(true);
    }
    private void _setPasteButton(boolean val)
    { getAction(PASTE_ACTION).setEnabled(val); }
  }

  private static final class CopyAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    CopyAction(LxAbstractGraph arg0) {
      super (
        COPY_ACTION,
        "Copy",
        "Copy the selection to the clipboard",
        "com/gardaria/jloox/images/copy.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.copySelection();
    }
  }

  /**
   * Feeds the manager's undoable edits into the current edit and keeps the modified flag. The
   * internal listener on the manager, _lstnr, exists while this object has any undoable-edit
   * listener. Modification tracking through _mod_lstnr sets the flag on each undoable edit, but it
   * is registered only while another undoable-edit listener is also present. With no such
   * listener, edits do not mark the graph modified.
   */
  private final class CurrentEdit2 extends CurrentEdit {
    private boolean _modified = false;
    private UndoableEditListener _lstnr = null;
    private UndoableEditListener _mod_lstnr = null;
    private ChangeListeners _mod_lstnrs = null;
    public CurrentEdit2() { super(LxAbstractGraph.this); }
    /**
     * The first modified listener creates _mod_lstnr and registers it at once only if
     * undoable-edit listeners already exist. Otherwise addUndoableEditListener registers it later,
     * together with the manager hook.
     */
    public void addModifiedListener(ChangeListener arg0) {
      if (_mod_lstnrs == null) {
        _mod_lstnr = new UndoableEditListener2() {
          public void undoableEditHappened(UndoableEditEvent arg0) {
            CurrentEdit2.this.setModified(true);
          }
        };
        if (getListenerCount() > 0) addUndoableEditListener(_mod_lstnr);
        _mod_lstnrs = new ChangeListeners();
      }
      _mod_lstnrs.add(arg0);
    }
    public void addUndoableEditListener(UndoableEditListener arg0) {
      if (_lstnr == null) {
        _lstnr = new UndoableEditListener2() {
          public void undoableEditHappened(UndoableEditEvent arg0) {
            CurrentEdit2.this.add(arg0.getEdit());
          }
        };
        _manager.addUndoableEditListener(_lstnr);
        if (_mod_lstnrs != null) super.addUndoableEditListener(_mod_lstnr);
      }
      super.addUndoableEditListener(arg0);
    }
    /**
     * When the last modified listener goes, _mod_lstnr is dropped, and it is unregistered if it
     * had been registered.
     */
    public void removeModifiedListener(ChangeListener arg0) {
      _mod_lstnrs.remove(arg0);
      if (_mod_lstnrs.getSize() != 0) return;
      final UndoableEditListener lstnr = _mod_lstnr;
      _mod_lstnr = null;
      _mod_lstnrs = null;
      if (getListenerCount() > 0) removeUndoableEditListener(lstnr);
    }
    /**
     * When a removal leaves exactly one listener while modification tracking exists, that
     * remaining listener is taken to be _mod_lstnr and removed too; once none are left, the
     * manager hook is dropped.
     */
    public void removeUndoableEditListener(UndoableEditListener arg0) {
      super.removeUndoableEditListener(arg0);
      if (getListenerCount() == 1 && _mod_lstnr != null)
        removeUndoableEditListener(_mod_lstnr);
      if (getListenerCount() != 0) return;
      _manager.removeUndoableEditListener(_lstnr);
      _lstnr = null;
    }
    /**
     * Change listeners hear only real changes: setting the same value again does nothing.
     */
    public void setModified(boolean val) {
      if (val == _modified) return;
      _modified = val;
      if (_mod_lstnrs != null) _mod_lstnrs.fireStateChanged(LxAbstractGraph.this);
    }
  }

  static class CreateReferenceAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    CreateReferenceAction(LxAbstractGraph arg0) {
      super (
        CREATE_REFERENCE_ACTION,
        "Create reference",
		"Create a reference object from this component",
        "com/gardaria/jloox/images/reference.gif",
        true
      );
      _g = arg0;
    }
    /**
     * Replaces the selection with a reference to each selected component, placed 10 units right of
     * and below it, added to the graph and selected. The originals stay in the graph but end up
     * unselected.
     */
    public void processAction(ActionEvent arg0) {
      final LxComponent[] selectedObjects = (LxComponent[])_g.getSelectedObjects();
      _g.unselectAll();
      for (int i=0;i<selectedObjects.length;i++) {
        final LxComponent obj = new LxReference(selectedObjects[i]);
        obj.setLocation(selectedObjects[i].getX()+10.0d,selectedObjects[i].getY()+10.0d);
        _g.add(obj);
        obj.setSelected(true);
      }
    }
  }

  private static final class CutAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    CutAction(LxAbstractGraph arg0) {
      super (
        CUT_ACTION,
        "Cut",
        "Cut the selection to the clipboard",
        "com/gardaria/jloox/images/cut.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.cutSelection();
    }
  }

  private static final class DeleteAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    DeleteAction(LxAbstractGraph arg0) {
      super (
        DELETE_ACTION,
        "Delete",
        "Delete the selection",
        "com/gardaria/jloox/images/delete.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.deleteSelection();
    }
  }

  private static final class DesensitizeAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    DesensitizeAction(LxAbstractGraph arg0) {
      super (
        DESENSITIZE_ACTION,
        "Desensitize",
		"Desensitize selection for mouse events",
        "com/gardaria/jloox/images/insensitive.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionSensitive(false);
    }
  }

  /**
   * Default attributes for new drawing. Most are taken from Lx's global defaults when the graph is
   * made; the fixed ones are full transparency value 1, thickness 1, open arcs, a black line, no
   * paint, a 32-point plain font and a fresh layer set. The setters keep the reference they are
   * given, so a dashes array changed later by the caller also changes the default.
   */
  private static final class Defaults {
    private float[] _dashes = Lx.getPredefinedDashes(0);
    private float _transparency = 1.0f;
    private float _line_thickness = 1.0f;
    private double _shadow_thickness = Lx.getDefaultShadowThickness();
    private boolean _is_inverted = Lx.getDefaultShadowInversion();
    private boolean _chord_closed = false;
    private boolean _double_click = Lx.getDefaultDoubleClickActionActive();
    private int _line_arrow = Lx.getDefaultLineArrow();
    private LxAbstractStyle _style = Lx.getDefaultStyle();
    private Color _line_color = Color.black;
    private Paint _paint = null;
    private Font _font = new Font("Default",Font.PLAIN,32);
    private LxLayers _layers = new LxLayers();
    Defaults() { }
    public void setDoubleClick(boolean val) { _double_click=val; }
    /**
     * The arrow value is checked by Arrow._verifyLineArrow before it is stored.
     */
    public void setLineArrow(int val) { Arrow._verifyLineArrow(val); _line_arrow=val; }
    public void setStyle(LxAbstractStyle val) { _style=val; }
    public void setChordClosed(boolean val) { _chord_closed=val; }
    public void setDashes(float[] val) { _dashes=val; }
    public void setFont(Font val) { _font=val; }
    public void setInverted(boolean val) { _is_inverted=val; }
    public void setLayers(LxLayers val) { _layers=val; }
    public void setLineColor(Color val) { _line_color=val; }
    public void setLineThickness(float val) { _line_thickness=val; }
    public void setPaint(Paint val) { _paint=val; }
    public void setShadowThickness(double val) { _shadow_thickness=val; }
    public void setTransparency(float val) { _transparency=val; }
  }

  private static final class DuplicateAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    DuplicateAction(LxAbstractGraph arg0) {
      super (
        DUPLICATE_ACTION,
        "Duplicate",
		"Duplicate the selection",
        null,
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.duplicateSelection();
    }
  }

  /**
   * A group or an ungroup as one edit. Split puts the members back in the graph at their indexes
   * (lowest first, so each index is right) and removes the group; join takes the members out of
   * the graph into the same group again and puts the group back at its index.
   */
  private static final class GroupEdit extends LooxUndoableEdit {
    private final LxAbstractGroup _group;
    private final LxComponent[] _members;
    private final int[] _indexes;
    private final int _index;

    GroupEdit(LxAbstractGraph graph, String name, boolean grouped, LxAbstractGroup group,
              LxComponent[] members, int[] indexes, int index) {
      super(graph, name, grouped);
      _group = group;
      _members = members;
      _indexes = indexes;
      _index = index;
    }

    /**
     * Runs inside a throw-away undo edit so the moves it makes are not recorded again. When
     * splitting, each round takes the unplaced member with the lowest recorded index: with indexes
     * 5, 2 and 3 the members go back at 2, then 3, then 5.
     */
    void _undoEdit(boolean grouped) {
      final LxAbstractGraph graph = (LxAbstractGraph)_getHost();
      graph.startUndoEdit("throw me away");
      try {
        if (grouped) {
          graph.remove(_group);
          final boolean[] done = new boolean[_members.length];
          for (int k=0;k<_members.length;k++) {
            int m = -1;
            for (int i=0;i<_members.length;i++)
              if (!done[i] && (m < 0 || _indexes[i] < _indexes[m])) m = i;
            done[m] = true;
            _group.remove(_members[m]);
            graph.add(_members[m], _indexes[m]);
          }
        } else {
          // The join moves members in array order and puts the group back at the index it held
          // when the edit was made.
          for (int i=0;i<_members.length;i++) {
            graph.remove(_members[i]);
            _group.add(_members[i]);
          }
          graph.add(_group, _index);
        }
      } finally {
        graph.cancelUndoEdit();
      }
    }
  }

  /**
   * Extends the component manager with selection. _list holds the whole selection and _locked_list
   * holds what getUnlockedSelectedObjects returns; both are kept ordered by component position
   * through _select. Most operations on the selection check the count, open a named undo edit,
   * change each component and close the edit, so each operation is one undo step.
   */
  final class Manager2 extends Manager implements ItemSelectable {
    private final Storage _list, _locked_list;
    final ItemListeners _item_lstnrs, _locked_item_lstnrs;
    final LxAbstractGraph _g;
    private static final String
      APPLY_ATTRIBUTES_UNDO = "apply-attributes-selectionUndo",
      LAYER_ASSIGNMENT_UNDO = "layer-assignment-selectionUndo",
      DRAG_UNDO = "drag-selectionUndo",
      DUPLICATE_UNDO = "duplicate-selectionUndo";
    public Manager2(LxAbstractGraph arg0) {
      super(arg0);
      _g = arg0;
      _list = new Storage();
      _locked_list = new Storage();
      _item_lstnrs = new ItemListeners();
      _locked_item_lstnrs = new ItemListeners();

      final LxAbstractGraph$8 lstnr = new LxAbstractGraph$8(this);

      addAppearanceListener(new LxAbstractGraph$10(this));

      addContainerListener(new LxAbstractGraph$11(this,lstnr));
    }
    public void addItemListener(ItemListener arg0) {
      _item_lstnrs.add(arg0);
    }
    public void addUnlockedItemListener(ItemListener arg0) {
      _locked_item_lstnrs.add(arg0);
    }
    public void applyAttributesToSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(Resources.get(APPLY_ATTRIBUTES_UNDO,"apply attributes"));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=0;i<n;i++) selection[i].applyAttributes(_g);
      _g.finishUndoEdit();
    }
    public void applyLayersToSelection(LxLayers arg0) {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(Resources.get(LAYER_ASSIGNMENT_UNDO,"layer assignment"));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=0;i<n;i++) selection[i].setLayers(arg0);
      _g.finishUndoEdit();
    }
    /**
     * A component that remove rejects with IllegalArgumentException is skipped, so the rest of the
     * selection is still removed. The undo name is the label of the action named by the argument,
     * which is cut or delete.
     */
    public void deleteSelection(String arg0) {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      _g.startUndoEdit(_getActionName(arg0));
      for (int i=0;i<n;i++) {
        try { remove(selection[i]); }
        catch (IllegalArgumentException ex) {}
      }
      _g.finishUndoEdit();
    }
    /**
     * Adds the third and fourth arguments to the centre of every unlocked selected component that
     * is user-movable: a centre at (10,20) dragged by 5 and -3 ends at (15,17). Other components
     * stay put, but the edit is still recorded.
     */
    public void dragSelection(double arg0, double arg1, double arg2, double arg3) {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(Resources.get(DRAG_UNDO,"drag"));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int q=0;q<n;q++) {
        final LxComponent obj = selection[q];
        if (obj.isUserMovable())
          obj.setCenter(obj.getCenterX()+arg2,obj.getCenterY()+arg3);
      }
      _g.finishUndoEdit();
    }
    /**
     * Duplicates the whole selection, locked components included. Copies are made first and the
     * originals unselected; then each copy is moved 10 units right and down, added and selected,
     * all as one undo step.
     */
    public void duplicateSelection() {
      final int n = getSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(Resources.get(DUPLICATE_UNDO,"duplicate"));
      final LxComponent[] selection = LxTransferable._copyData((LxComponent[])getSelectedObjects());
      unselectAll();
      if (n > _selectingManyObjectsLimit) _selectingManyObjects = true;
      for (int q=0;q<n;q++) {
        final LxComponent obj = selection[q];
        obj.setLocation(obj.getX()+10,obj.getY()+10);
        add(obj);
        obj.setSelected(true);
      }
      _selectingManyObjects = false;
      _g.finishUndoEdit();
    }
    /**
     * Reflects each centre's y about the mean y of the unlocked selection: centres at y=10 and
     * y=30 have mean 20 and swap to 30 and 10. Components that are LxSymmetrical also flip their
     * own shape. The undo name is looked up under the apply-attributes key, with flip as the
     * fallback.
     */
    public void flipSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(Resources.get(APPLY_ATTRIBUTES_UNDO,"flip"));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      double avg = 0.0d;
      for (int i=0;i<n;i++) avg += selection[i].getCenterY();
      avg /= (double)n;
      for (int i=0;i<n;i++) {
        final LxComponent obj = selection[i];
        final double y = obj.getCenterY();
        obj.setCenter(obj.getCenterX(),avg-(y-avg));
        if (obj instanceof LxSymmetrical) {
          final LxSymmetrical s = (LxSymmetrical)obj;
          s.flip();
        }
      }
      _g.finishUndoEdit();
    }
    private String _getActionName(String arg0) {
      return ((LxAbstractAction)_g.getAction(arg0)).getLabel();
    }
    /**
     * Indexes follow _list, which is ordered by component position, so index 0 is the selected
     * component with the lowest position.
     */
    public LxComponent getSelectedObject(int arg0) {
      if (arg0 > getSelectionCount())
        throw new ArrayIndexOutOfBoundsException(
          "No such child: " + arg0
        );
      return (LxComponent)_list.elementAt(arg0);
    }
    /**
     * The array is created as LxComponent[], so the Object[] it is returned as may be cast back,
     * as copySelection and other callers do.
     */
    public Object[] getSelectedObjects() {
      final LxComponent[] selectedObjects =
        new LxComponent[getSelectionCount()];
      _list.copyInto(selectedObjects);
      return selectedObjects;
    }
    public int getSelectionCount() {
      return _list.size();
    }
    /**
     * Counts unlocked components first to size the array exactly, then fills it in index order.
     */
    public LxComponent[] getUnlockedObjects() {
      final LxComponent[] unlockedObjects =new LxComponent[_getUnlockedCount()];
      for (int w=0,i=0,j=getComponentCount();i<j;i++) {
        final LxComponent obj = getComponent(i);
        if (!obj.isLocked()) unlockedObjects[w++]=obj;
      }
      return unlockedObjects;
    }
    public LxComponent[] getUnlockedSelectedObjects() {
      final LxComponent[] unlockedSelectedObjects =
        new LxComponent[getUnlockedSelectionCount()];
      _locked_list.copyInto(unlockedSelectedObjects);
      return unlockedSelectedObjects;
    }
    private int _getUnlockedCount() {
      int n = 0;
      for (int i=0,j=getComponentCount();i<j;i++)
        if (!getComponent(i).isLocked()) n++;
      return n;
    }
    final int getUnlockedSelectionCount() {
      return _locked_list.size();
    }
    /**
     * Groups the unlocked selection into a new LxGroup that is added to the graph and selected; a
     * selection made only of links is not grouped. Member indexes are taken before anything moves,
     * and the moves themselves run in a throw-away edit. The single GroupEdit recorded afterwards
     * holds those indexes and the group's new index, so undo can put the members back at their
     * places.
     */
    public void groupSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      boolean hasGroupable = false;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      LxAbstractGroup g;
      for (int i=0;i<selection.length;i++)
        if (!(selection[i] instanceof LxAbstractLink))
        {hasGroupable=true;break;}
      if (!hasGroupable) return;
      final int[] indexes = new int[n];
      for (int i=0;i<n;i++) indexes[i] = getComponentIndex(selection[i]);
      // The edits of the members moving into the group are thrown away: one GroupEdit records it.
      _g.startUndoEdit("throw me away");
      g = new LxGroup();
      try {
        if (selection.length > _g._selectingManyObjectsLimit) _g._selectingManyObjects = true;
        for (int i=0;i<n;i++) g.add(selection[i]);
        add(g);
        g.setSelected(true);
      } finally {
		_g._selectingManyObjects = false;
        _g.cancelUndoEdit();
      }
      _g._current_edit.add(new GroupEdit(_g, _getActionName(GROUP_ACTION), true, g, selection,
                                         indexes, getComponentIndex(g)));
    }
    /**
     * Walks the selection from highest position to lowest, so after each is sent to the bottom the
     * selected components keep their relative order. With selected items at positions 3 and 7, 7
     * goes down first and 3 ends under it.
     */
    public void lowerSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(LOWER_ACTION));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=n-1;i>=0;--i) lower(selection[i]);
      _g.finishUndoEdit();
    }
    /**
     * Merges equal styles. The first component in the list to use a style keeps it, and later
     * components with an equal style, by the Hashtable's equals and hashCode, are switched to that
     * same instance. With propagate, every unlocked component in the graph then takes the matching
     * collected style, without new styles being added. Only unlocked components take part.
     */
    public void minimizeStyles(boolean current_selection_only,
      String given_action_name, boolean propagate) {
      final int n = current_selection_only ?
        getUnlockedSelectionCount() : getComponentCount();
      if (n == 0) return;
      final LxComponent[] components = current_selection_only ?
        getUnlockedSelectedObjects() : getUnlockedObjects();
      _g.startUndoEdit(_getActionName(given_action_name));
      Hashtable possible_style_hash = new Hashtable();
      _searchSharableStyles(components,possible_style_hash);
      if (propagate)
        _shareStyles(getUnlockedObjects(),possible_style_hash);
      possible_style_hash.clear();
      possible_style_hash = null;
      _g.finishUndoEdit();
    }
    public void mirrorSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(Resources.get(APPLY_ATTRIBUTES_UNDO,"mirror"));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      double avg = 0.0d;
      for (int i=0;i<n;i++) avg += selection[i].getCenterX();
      avg /= (double)n;
      for (int i=0;i<n;i++) {
        final LxComponent obj = selection[i];
        final double x = obj.getCenterX();
        obj.setCenter(avg-(x-avg),obj.getCenterY());
        if (obj instanceof LxSymmetrical)
          ((LxSymmetrical)obj).mirror();
      }
      _g.finishUndoEdit();
    }

    /**
     * A link end is acceptable when it is one of the components being pasted or already belongs to
     * this graph.
     */
    public boolean _isLinkable(LxComponent obj,LxComponent[] table) {
      for (int k=0;k<table.length;k++) {
        if (obj == table[k]) return true;
      }
      if (obj.getGraph() == _g) return true;
      return false;
    }

    /**
     * Adds fresh copies of the clipboard's components and selects them, as one undo step named
     * after the paste action. A link is added only when both its ends pass _isLinkable. That test
     * checks the pasted array rather than what has been added so far, so the order of links and
     * ends in the array does not matter. An empty or unreadable clipboard does nothing, and the
     * selection is then left as it was.
     */
    public void paste() {
      final LxComponent[] components;
      try {
        components = _g._clipboard.getContents();
        if (components == null || components.length == 0) return;
      } catch (Exception e) { return; }

      unselectAll();
      try {
        _g.startUndoEdit(_getActionName(PASTE_ACTION));
        if (components.length > _selectingManyObjectsLimit) _selectingManyObjects = true;
        for (int i=0;i<components.length;i++) {
          LxComponent obj = components[i];
          if (obj instanceof LxAbstractLink) {
            LxComponent obj1 = ((LxAbstractLink)obj).getHandle1().getComponent();
            LxComponent obj2 = ((LxAbstractLink)obj).getHandle2().getComponent();
            if (_isLinkable(obj1,components) && _isLinkable(obj2,components)) {
              add(obj);
              obj.setSelected(true);
            }
          } else {
            add(obj);
            obj.setSelected(true);
          }
        }
        _selectingManyObjects = false;
        _g.finishUndoEdit();
      } finally {
			_selectingManyObjects = false;
      }
    }
    /**
     * Raises in increasing position order, so the highest selected component ends on top and the
     * selected components keep their relative order.
     */
    public void raiseSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(RAISE_ACTION));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=0;i<n;i++) raise(selection[i]);
      _g.finishUndoEdit();
    }
    public void removeItemListener(ItemListener arg0) {
      _item_lstnrs.remove(arg0);
    }
    public void removeUnlockedItemListener(ItemListener arg0) {
      _locked_item_lstnrs.remove(arg0);
    }
    /**
     * Fills the table with the first instance of each style found and replaces later equal styles
     * with it, recursing into containers. Elements named after the LxAbstractDyno part labels 2
     * and 3 are skipped and keep their own styles.
     */
    private void _searchSharableStyles(LxComponent[] arg0, Hashtable arg1) {
      if (arg0 == null) return;
      LxComponent obj;
      final String cage_1_name = LxAbstractDyno.getPartLabel(2);
      final String cage_2_name = LxAbstractDyno.getPartLabel(3);
      for (int i=0;i<arg0.length;i++) {
        obj = arg0[i];
        if (obj instanceof LxElement) {
          final String s = obj.getName();
          if (s.equals(cage_1_name) || s.equals(cage_2_name)) continue;
          final LxElement elem = (LxElement)obj;
          final LxAbstractStyle style = elem.getStyle();
          if (arg1.containsKey(style))
            elem.setStyle((LxAbstractStyle)arg1.get(style));
          else arg1.put(style,style);
        } else if (obj instanceof LxContainer)
          _searchSharableStyles(((LxContainer)obj).getComponents(),arg1);
      }
    }
    public void select(LxComponent arg0) {
      _select(arg0,_list);
    }
    /**
     * Inserts into the storage so that it stays ordered by _elementPosition. The end cases are
     * tried first: empty storage, the last or first component position, or a position beyond the
     * last stored one. Otherwise the component goes before the first stored component with a
     * greater position, so stored positions 1, 4, 8 and a new 5 give 1, 4, 5, 8.
     */
    private void _select(LxComponent arg0, Storage arg1) {
      if (arg1.isEmpty()) {arg1.addElement(arg0); return;}
      final int k = _elementPosition(arg0);
      if (k == getComponentCount()-1) {arg1.addElement(arg0); return;}
      if (k == 0) {arg1.insertElementAt(arg0,0); return;}
      int q;
      final int n = arg1.size();
      q = _elementPosition((LxComponent)arg1.elementAt(n-1));
      if (k > q) { arg1.addElement(arg0); return; }
      for (int i=0;i<n;i++) {
        if (k<_elementPosition((LxComponent)arg1.elementAt(i)))
          {arg1.insertElementAt(arg0,i);return;}
      }
      arg1.addElement(arg0); return;
    }
    /**
     * Does nothing when every component is already selected. Otherwise each unselected component
     * is selected, with the many-objects flag up when there are more components than the limit.
     */
    public void selectAll() {
      final int n = getComponentCount();
      if (n == 0 ||n == getSelectionCount()) return;
      try {
        if (n > _selectingManyObjectsLimit) _selectingManyObjects = true;
        for (int i=0;i<n;i++) {
          final LxComponent obj = getComponent(i);
          if (!obj.isSelected()) obj.setSelected(true);
        }
      } finally {
			_selectingManyObjects = false;
      }
    }
    final void _selectUnlocked(LxComponent arg0) {
      _select(arg0,_locked_list);
    }
    /**
     * Unlike _searchSharableStyles, this never adds to the table: a component takes a collected
     * style only when an equal one was found in the selection.
     */
    private void _shareStyles(LxComponent[] arg0, Hashtable arg1) {
      LxComponent obj;
      final String cage_1_name = LxAbstractDyno.getPartLabel(2);
      final String cage_2_name = LxAbstractDyno.getPartLabel(3);
      for (int i=0;i<arg0.length;i++) {
        obj = arg0[i];
        if (obj instanceof LxElement) {
          final String s = obj.getName();
          if (s.equals(cage_1_name) || s.equals(cage_2_name)) continue;
          final LxElement elem = (LxElement)obj;
          final LxAbstractStyle style = elem.getStyle();
          if (arg1.containsKey(style))
            elem.setStyle((LxAbstractStyle)arg1.get(style));
        } else if (obj instanceof LxContainer)
          _shareStyles(((LxContainer)obj).getComponents(),arg1);
      }
    }
    /**
     * Image pre- and post-animation events enclose the undo edit. The change reaches images nested
     * in selected containers through _setSelectionGIFAnimated.
     */
    public void setSelectionGIFAnimated(boolean val) {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g._animated._lstnrs.fireImagePreAnimation(_g);
      _g.startUndoEdit(_getActionName(val ? ANIMATE_IMAGE_ACTION : UNANIMATE_IMAGE_ACTION));
      _setSelectionGIFAnimated((LxComponent[])getUnlockedSelectedObjects(),val);
      _g.finishUndoEdit();
      _g._animated._lstnrs.fireImagePostAnimation(_g);
    }
    private void _setSelectionGIFAnimated(LxComponent[] arg0, boolean val) {
      final int n = arg0.length;
      for (int i=0;i<n;++i) {
        final LxComponent obj = arg0[i];
        if (obj instanceof LxAbstractImage) {
          final LxAbstractImage gif = (LxAbstractImage)obj;
          gif.setAnimated(val);
        }
        else if (obj instanceof LxContainer) {_setSelectionGIFAnimated(((LxContainer)obj).getComponents(),val);}
      }
    }
    /**
     * Uses the whole selection, not only its unlocked part, so unlocking can reach locked
     * components.
     */
    public void setSelectionLocked(boolean arg0) {
      final int n = getSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(arg0 ? LOCK_ACTION : UNLOCK_ACTION));
      final LxComponent[] selectedObjects = (LxComponent[])getSelectedObjects();
      for (int i=0;i<n;i++) selectedObjects[i].setLocked(arg0);
      _g.finishUndoEdit();
    }
    public void setSelectionSensitive(boolean arg0) {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(arg0 ? SENSITIZE_ACTION : DESENSITIZE_ACTION));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=0;i<n;++i) selection[i].setSensitive(arg0);
      _g.finishUndoEdit();
    }
    public void setSelectionVisible(boolean arg0) {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(arg0 ? SHOW_ACTION : HIDE_ACTION));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=0;i<n;++i) selection[i].setVisible(arg0);
      _g.finishUndoEdit();
    }
    /**
     * Covers every component in the graph regardless of selection, skipping components without a
     * trajectory. The edit is opened even when no component has a trajectory.
     */
    public void setTrajectoriesVisible(boolean arg0) {
      final int n = getComponentCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(arg0 ? SHOW_TRAJECTORIES_ACTION : HIDE_TRAJECTORIES_ACTION));
      final LxComponent[] selection = getComponents();
      for (int i=0;i<n;++i) {
        final LxComponent traj = selection[i].getTrajectory();
        if (traj != null) traj.setVisible(arg0);
      }
      _g.finishUndoEdit();
    }
    /**
     * Steps down in increasing position order; stepUpSelection goes the other way, for the reason
     * given there.
     */
    public void stepDownSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(STEP_DOWN_ACTION));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=0;i<n;i++) stepDown(selection[i]);
      _g.finishUndoEdit();
    }
    /**
     * Steps up in decreasing position order, so two adjacent selected components move together
     * instead of trading places. With selected items at 2 and 3, 3 moves to 4 first and then 2
     * moves to 3.
     */
    public void stepUpSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      _g.startUndoEdit(_getActionName(STEP_UP_ACTION));
      final LxComponent[] selection = getUnlockedSelectedObjects();
      for (int i=n-1;i>=0;--i) stepUp(selection[i]);
      _g.finishUndoEdit();
    }

    /**
     * Ungroups each unlocked selected group in its own throw-away edit, then records member
     * positions as they stand after the ungroup. All resulting GroupEdits are added under one
     * named edit, so one undo restores every group ungrouped in this call. Non-group components in
     * the selection are ignored, and a selection with no group records nothing.
     */
    public void ungroupSelection() {
      final int n = getUnlockedSelectionCount();
      if (n == 0) return;
      final Vector edits = new Vector();
      try {
        final LxComponent[] selection = getUnlockedSelectedObjects();
        // The many-objects flag is raised here without checking the limit and lowered in the
        // finally block.
        _g._selectingManyObjects = true;
        for (int i=0;i<n;i++) {
          if (selection[i] instanceof LxAbstractGroup) {
            final LxAbstractGroup g = (LxAbstractGroup)selection[i];
            final int index = getComponentIndex(g);
            final LxComponent[] members = g.getComponents();
            _g.startUndoEdit("throw me away");
            try { g.ungroup(); } finally { _g.cancelUndoEdit(); }
            final int[] indexes = new int[members.length];
            for (int k=0;k<members.length;k++) indexes[k] = getComponentIndex(members[k]);
            edits.addElement(new GroupEdit(_g, _getActionName(UNGROUP_ACTION), false, g, members,
                                           indexes, index));
          }
        }
      } finally { _g._selectingManyObjects = false; }
      if (edits.isEmpty()) return;
      _g.startUndoEdit(_getActionName(UNGROUP_ACTION));
      for (int i=0;i<edits.size();i++) _g._current_edit.add((UndoableEdit)edits.elementAt(i));
      _g.finishUndoEdit();
    }
    public void unselect(LxComponent arg0) {
      _unselect(arg0,_list);
    }
    /**
     * Removing a component that is not in the storage is reported with IllegalArgumentException.
     */
    private void _unselect(LxComponent arg0, Storage arg1) {
      if (!arg1.removeElement(arg0))
        throw new IllegalArgumentException("bad selection item");
    }
    /**
     * Visits every component, not only the selected ones, and unselects each one that reports
     * being selected.
     */
    public void unselectAll() {
      final int n = getComponentCount();
      if (n == 0 || getSelectionCount() == 0) return;
      try {
        if (n > _selectingManyObjectsLimit) _selectingManyObjects = true;
        for (int i=0;i<n;i++) {
          final LxComponent obj = getComponent(i);
          if (obj.isSelected()) obj.setSelected(false);
        }
      }
      finally { _selectingManyObjects = false;}
    }
    final void _unselectUnlocked(LxComponent arg0) {
      _unselect(arg0,_locked_list);
    }
  }

  private static final class FlipAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    FlipAction(LxAbstractGraph arg0) {
      super (
        FLIP_ACTION,
        "Flip",
		"Flip vertical position of selection",
        "com/gardaria/jloox/images/flip.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.flipSelection();
    }
  }

  private static final class GroupAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    GroupAction(LxAbstractGraph arg0) {
      super (
        GROUP_ACTION,
        "Group",
		"Group selected objects",
        "com/gardaria/jloox/images/group.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.groupSelection();
    }
  }

  private static final class HideAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    HideAction(LxAbstractGraph arg0) {
      super (
        HIDE_ACTION,
        "Hide",
		"Hide selection",
        "com/gardaria/jloox/images/hide.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionVisible(false);
    }
  }

  private static final class HideAllTrajectoriesAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    HideAllTrajectoriesAction(LxAbstractGraph arg0) {
      super (
        HIDE_TRAJECTORIES_ACTION,
        "Hide all trajectories",
		"Hide all of the registered trajectories",
        "com/gardaria/jloox/images/hidetrajs.gif",
        true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setAllTrajectoriesVisible(false);
    }
  }

  private static final class LockAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    LockAction(LxAbstractGraph arg0) {
      super (
        LOCK_ACTION,
        "Lock",
		"Lock selection",
        "com/gardaria/jloox/images/lock.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionLocked(true);
    }
  }

  private static final class LowerAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    LowerAction(LxAbstractGraph arg0) {
      super (
        LOWER_ACTION,
        "Lower",
		"Move selection to bottom",
        "com/gardaria/jloox/images/lower.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.lowerSelection();
    }
  }

  private static final class MinimizeAllStylesAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    MinimizeAllStylesAction(LxAbstractGraph arg0) {
      super (
        MIN_ALL_STYLES_ACTION,
        "Minimize all styles",
		"Minimize all the styles used in the graph",
        "com/gardaria/jloox/images/min_styles.gif",
        true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.minimizeStyles();
    }
  }

  private static final class MinimizeStylesAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    MinimizeStylesAction(LxAbstractGraph arg0) {
      super (
        MIN_STYLES_ACTION,
        "Minimize styles",
		"Minimize all the styles used in the selection",
        "com/gardaria/jloox/images/min_styles.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.minimizeSelectionStyles();
    }
  }

  private static final class MirrorAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    MirrorAction(LxAbstractGraph arg0) {
      super (
        MIRROR_ACTION,
        "Mirror",
		"Mirror horizontal position of selection",
        "com/gardaria/jloox/images/mirror.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.mirrorSelection();
    }
  }

  private static final class PasteAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    PasteAction(LxAbstractGraph arg0) {
      super (
        PASTE_ACTION,
        "Paste",
		"Paste the clipboard to the graph",
        "com/gardaria/jloox/images/paste.gif",
        false
      );
      _g = arg0;
      // Enabled at creation only when the clipboard already holds components in the component
      // flavor; checking this makes a full copy of them.
      setEnabled(_g._clipboard.getContents() != null);
    }
    public void processAction(ActionEvent arg0) {
      _g.pasteFromClipboard();
    }
  }

  private static final class PropagateStylesAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    PropagateStylesAction(LxAbstractGraph arg0) {
      super (
        PROPAGATE_STYLES_ACTION,
        "Propagate styles",
		"Propagate all the styles used in the selection",
        "com/gardaria/jloox/images/prop_styles.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.propagateSelectionStyles();
    }
  }

  private static final class RaiseAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    RaiseAction(LxAbstractGraph arg0) {
      super (
        RAISE_ACTION,
        "Raise",
		"Move selection to top",
        "com/gardaria/jloox/images/raise.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.raiseSelection();
    }
  }

  private static final class SelectAllAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    SelectAllAction(LxAbstractGraph arg0) {
      super (
        SELECT_ALL_ACTION,
        "Select All",
		"Select all objects in graph",
        null,
        true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.selectAll();
    }
  }

  private static final class SensitizeAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    SensitizeAction(LxAbstractGraph arg0) {
      super (
        SENSITIZE_ACTION,
        "Sensitive",
		"Make selection sensitive to mouse events",
        "com/gardaria/jloox/images/sensitive.gif",
        true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionSensitive(true);
    }
  }

  private static final class ShowAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    ShowAction(LxAbstractGraph arg0) {
      super (
        SHOW_ACTION,
        "Show",
		"Show selection",
        "com/gardaria/jloox/images/show.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionVisible(true);
    }
  }

  private static final class ShowAllTrajectoriesAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    ShowAllTrajectoriesAction(LxAbstractGraph arg0) {
      super (
        SHOW_TRAJECTORIES_ACTION,
        "Show all trajectories",
		"Show all of the registered trajectories",
        "com/gardaria/jloox/images/showtrajs.gif",
        true
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setAllTrajectoriesVisible(true);
    }
  }

  private static final class StepDownAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    StepDownAction(LxAbstractGraph arg0) {
      super (
        STEP_DOWN_ACTION,
        "Step down",
		"Lower selection by one step",
        "com/gardaria/jloox/images/stepdown.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.stepDownSelection();
    }
  }

  private static final class StepUpAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    StepUpAction(LxAbstractGraph arg0) {
      super (
        STEP_UP_ACTION,
        "Step up",
		"Raise selection by one step",
        "com/gardaria/jloox/images/stepup.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.stepUpSelection();
    }
  }

  static final class UngroupAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    int _count;
    /**
     * _count starts as the number of unlocked groups in the graph, and the action is enabled only
     * when that number is above zero. The unlocked-selection item listener registered next is
     * built with this action.
     */
    UngroupAction(LxAbstractGraph arg0) {
      super (
        UNGROUP_ACTION,
        "Ungroup",
		"Ungroup selected groups",
        "com/gardaria/jloox/images/ungroup.gif",
        false
      );
      _g = arg0;
      _count = 0;
      for (int i=0,j=_g.getComponentCount();i<j;++i) {
        final LxComponent obj = _g.getComponent(i);
        if (!obj.isLocked() && obj instanceof LxAbstractGroup) _count++;
      }
      setEnabled(_count > 0);
      _g.addUnlockedItemListener(new LxAbstractGraph$13(this));
    }
    public void processAction(ActionEvent arg0) {
      _g.ungroupSelection();
    }
  }

  private static final class UnanimateImageAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    UnanimateImageAction(LxAbstractGraph arg0) {
      super (
        UNANIMATE_IMAGE_ACTION,
        "Unanimate images",
        "Stop animation for selected images",
        "com/gardaria/jloox/images/unanim_images.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionImagesAnimated(false);
    }
  }

  private static final class UnlockAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    UnlockAction(LxAbstractGraph arg0) {
      super (
        UNLOCK_ACTION,
        "Unlock",
		"Unlock selection",
        "com/gardaria/jloox/images/unlock.gif",
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.setSelectionLocked(false);
    }
  }

  private static final class UnselectAllAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    UnselectAllAction(LxAbstractGraph arg0) {
      super (
        UNSELECT_ALL_ACTION,
        "Unselect All",
		"Unselect all objects in graph",
        null,
        false
      );
      _g = arg0;
    }
    public void processAction(ActionEvent arg0) {
      _g.unselectAll();
    }
  }

  private static final class AttributesDialogAction extends LxAbstractAction {
    private final LxAbstractGraph _g;
    AttributesDialogAction(LxAbstractGraph arg0) {
      super (
        ATTRIBUTES_DIALOG_ACTION,
        "Graphic attributes...",
        "Popup the graphic attributes dialog",
        "com/gardaria/jloox/images/attribs.gif",
        true
      );
      _g = arg0;
    }

    public void processAction(ActionEvent arg0) { _g.showAttributesDialog(null); }
  }

  /**
   * Connects an attributes panel to the graph. The listener moves with the panel on set, so only
   * the current panel drives the graph. An event with ID 240 raises _apply_all, which makes the
   * change events that follow do nothing. Any other apply event lowers the flag and applies the
   * attributes to the selection.
   */
  private final class AttributesDialog {
    private LxAttributesPanel _atts = null;
    private DialogFrame _frame = null;
    private LxAttributesListener _lstnr =
      new LxAttributesListener() {

        private boolean _apply_all = false;
    public void applyAttributes(LxAttributesEvent arg0) {
      if (arg0.getID() == 240) _apply_all = true;
      else { _apply_all = false; applyAttributesToSelection(); }
    }
    // Each change handler first makes the panel's value the graph default, even for a programmatic
    // change. Only a change from the user goes on to the unlocked selection, in one named undo
    // edit. Elements take the value directly and groups take it through _applyAttribute with the
    // event ID. Arrows reach only LxArrowElement components.
    public void lineArrowsChanged(LxAttributesEvent arg0) {
      if (_apply_all) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      final int val = _atts.getLineArrow();
      setDefaultLineArrow(val);
      if (arg0.isProgramatic()) return;
      startUndoEdit(Resources.get(LINE_ARROWS_UNDO,"line arrows"));
      for (int i=0;i<selection.length;++i) {
        final LxComponent obj = selection[i];
        if (obj instanceof LxArrowElement)
          ((LxArrowElement)obj).setLineArrow(val);
        else if (obj instanceof LxAbstractGroup)
          ((LxAbstractGroup)obj)._applyAttribute(arg0.getID(),new Integer(val));
      }
      finishUndoEdit();
    }
    public void lineColorChanged(LxAttributesEvent arg0) {
      if (_apply_all) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      final Color val = _atts.getLineColor();
      setDefaultLineColor(val);
      if (arg0.isProgramatic()) return;
      startUndoEdit(Resources.get(LINE_COLOR_UNDO,"line color"));
      for (int i=0;i<selection.length;++i) {
        final LxComponent obj = selection[i];
        if (obj instanceof LxElement)
          ((LxElement)obj).setLineColor(val);
        else if (obj instanceof LxAbstractGroup)
          ((LxAbstractGroup)obj)._applyAttribute(arg0.getID(),val);
      }
      finishUndoEdit();
    }
    // The same dashes array reference from the panel becomes the default and is handed to every
    // element and group.
    public void lineDashesChanged(LxAttributesEvent arg0) {
      if (_apply_all) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      final float[] val = _atts.getLineDashes();
      setDefaultDashes(val);
      if (arg0.isProgramatic()) return;
      startUndoEdit(Resources.get(LINE_DASHES_UNDO,"line dashes"));
      for (int i=0;i<selection.length;++i) {
        final LxComponent obj = selection[i];
        if (obj instanceof LxElement)
          ((LxElement)obj).setLineDashes(val);
        else if (obj instanceof LxAbstractGroup)
          ((LxAbstractGroup)obj)._applyAttribute(arg0.getID(),val);
      }
      finishUndoEdit();
    }
    public void lineThicknessChanged(LxAttributesEvent arg0) {
      if (_apply_all) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      final float val = _atts.getLineThickness();
      setDefaultLineThickness(val);
      if (arg0.isProgramatic()) return;
      startUndoEdit(Resources.get(LINE_THICKNESS_UNDO,"line thickness"));
      for (int i=0;i<selection.length;++i) {
        final LxComponent obj = selection[i];
        if (obj instanceof LxElement)
          ((LxElement)obj).setLineThickness(val);
        else if (obj instanceof LxAbstractGroup)
          ((LxAbstractGroup)obj)._applyAttribute(arg0.getID(),new Float(val));
      }
      finishUndoEdit();
    }
    public void paintChanged(LxAttributesEvent arg0) {
      if (_apply_all) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      final Paint val = _atts.getPaint();
      setDefaultPaint(val);
      if (arg0.isProgramatic()) return;
      startUndoEdit(Resources.get(PAINT_UNDO,"paint"));
      for (int i=0;i<selection.length;++i) {
        final LxComponent obj = selection[i];
        if (obj instanceof LxElement)
          ((LxElement)obj).setPaint(val);
        else if (obj instanceof LxAbstractGroup)
          ((LxAbstractGroup)obj)._applyAttribute(arg0.getID(),val);
      }
      finishUndoEdit();
    }
    public void transparencyChanged(LxAttributesEvent arg0) {
      if (_apply_all) return;
      final LxComponent[] selection = getUnlockedSelectedObjects();
      final float val = _atts.getTransparency();
      setDefaultTransparency(val);
      if (arg0.isProgramatic()) return;
      startUndoEdit(Resources.get(TRANSPARENCY_UNDO,"transparency"));
      for (int i=0;i<selection.length;++i) {
        final LxComponent obj = selection[i];
        if (obj instanceof LxElement)
          ((LxElement)obj).setTransparency(val);
        else if (obj instanceof LxAbstractGroup)
          ((LxAbstractGroup)obj)._applyAttribute(arg0.getID(),new Float(val));
      }
      finishUndoEdit();
    }
  };
    public AttributesDialog() { }
    /**
     * Setting the same panel again does nothing. Otherwise the listener leaves the old panel
     * before it joins the new one, so at most one panel feeds this graph.
     */
    public void set(LxAttributesPanel arg0) {
      if (_atts == arg0) return;
      if (_atts != null)
        _atts.removeAttributesListener(_lstnr);
      _atts = arg0;
      if (_atts != null)
        _atts.addAttributesListener(_lstnr);
    }

    /**
     * Also records the frame that showAttributesDialog shows directly instead of searching the
     * panel's parents.
     */
    public void set(LxAttributesPanel arg0, DialogFrame arg1) {
      set(arg0);
      _frame = arg1;
    }
  }
  /**
   * Views bound to this graph, in the order they were added; getView(0) is the view the readers,
   * writers and createImage use. Removing a view that is not in the list throws
   * IllegalArgumentException.
   */
  private static final class Views {
    private final Storage _list = new Storage(1,2);
    public Views() { }
    public void add(LxAbstractView arg0) { _list.addElement(arg0); }
    public LxAbstractView get(int arg0) { return (LxAbstractView)_list.elementAt(arg0); }
    public int length() { return _list.size(); }
    public void remove(LxAbstractView arg0) {
      if (!_list.removeElement(arg0))
        throw new IllegalArgumentException("bad view");
    }
  }
}
