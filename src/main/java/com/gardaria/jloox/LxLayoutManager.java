/*
 * Keeps an ordered list of graph components and arranges them through performLayout, which
 * subclasses override; the base version returns 0 and moves nothing. run() either lays out on the
 * calling thread, stores the result and, when propagation is on, runs each nested layout manager
 * in turn, or starts a LayoutThread that holds this object's monitor for the whole layout. The
 * propagation flag, a version string and references to the listed components are written to and
 * read from JLX streams, and the references are resolved only after the whole graph has loaded.
 * Listeners hear of each add, remove and restack. A settings dialog, created on first use by a
 * registered action, toggles propagation, gathers field values and re-runs the layout.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public abstract class LxLayoutManager extends LxAbstractRectangle
{
  static final String CLASS_NAME = "LxLayoutManager";
  /**
   * Stays null unless readFromJLX is given a version of 1.3.0 or later; getFileVersion returns it.
   */
  private String _version = null;

  public LxLayoutManager()
  {
    super();
    initLayoutManagerConstructor();
  }

  public LxLayoutManager(LxContainer container)
  {
    super(container);
    initLayoutManagerConstructor();
  }

  public LxLayoutManager(Rectangle2D r)
  {
    super(r);
    initLayoutManagerConstructor();
  }

  public LxLayoutManager(LxContainer container, Rectangle2D r)
  {
    super(container, r);
    initLayoutManagerConstructor();
  }

  // Common initialization shared by all constructors
  private void initLayoutManagerConstructor() {
    // Register default action for this component 
    if (! actions_inited){
      // actions_inited is static, so only the first instance ever constructed registers the
      // action; later constructors skip this block.
      actions_inited = true;
      // The class references are cached in static fields the first time; classForName turns a
      // missing class into NoClassDefFoundError rather than a checked exception.
      LxComponent.registerActionClass("settings-dialog-action", (settingsDialogActionClass == null ? settingsDialogActionClass = classForName("com.gardaria.jloox.LxLayoutManager$SettingsDialogAction") : settingsDialogActionClass), (layoutManagerClass == null ? layoutManagerClass = classForName("com.gardaria.jloox.LxLayoutManager") : layoutManagerClass));

    }
    // By default propagation is enabled.
    // This means that the run() method will call propagate() after the layout has been done.
    _propagate = true;
    // Default value, no dialog
    _dialog = null;
    // Default launch execution policy is SAME_PROCESS (Same as performLayout)
    _layoutThread = null;
    _executionPolicy = SAME_PROCESS;
    // Used only when the layout runs on its own thread, where run() applies it before start().
    _threadPriority = 4;
    // getResult reports LAYOUT_NOT_STARTED (-1) until a first run stores a real result.
    _lastLayoutResult = LAYOUT_NOT_STARTED;
    // Does its work only once per class load, at the first construction, because it sets a static
    // flag first.
    postConstructor();
  }
  
  /**
   * Return the class name of the layout
   */
  public String toString()
  {
    return CLASS_NAME;
  }

  public void readFromJLX(InputStream in, String version) throws IOException
  {
    super.readFromJLX(in, version);
    // String.compareTo is lexicographic, so "2.0.0" and "1.3.0" pass and "1.2.9" fails; older
    // streams carry no version field and _version stays null.
    if(version.compareTo("1.3.0") >= 0)
      _version = LxSaveUtils.readString(in);
    // The read order mirrors saveAsJLX: version, propagate flag, end marker, count, end marker,
    // then one reference and one end marker per component.
    _propagate = LxSaveUtils.readBoolean(in);
    LxSaveUtils.readEndOfPart(in);
    final int componentCount = LxSaveUtils.readInt(in);
    LxSaveUtils.readEndOfPart(in);

    // Read the array of component references
    final String[] componentReferences = new String[componentCount];
    for(int i=0; i < componentCount; i++)
      {
        componentReferences[i] = LxSaveUtils.readReference(in);
        LxSaveUtils.readEndOfPart(in);
      }

    // Build the graph's component array after the graph has been loaded
    LxSaveUtils.addPostProcessing(3,
                                  new LxSaveUtils.PostProcessing() {
                                    public void run() throws IOException {
                                      final LxAbstractGraph graph = getGraph();
                                      for(int i=0; i < componentCount; i++) {
                                        final LxComponent component = LxSaveUtils.getComponentByReference
                                          (graph, componentReferences[i]);
                                          add(component);
                                      }

                                    }
                                  }
                                  );
  }

  public void saveAsJLX(OutputStream out) throws IOException
  {
    super.saveAsJLX(out);
    // A fixed version string is written, and readFromJLX stores it in _version when reading the
    // stream back.
    LxSaveUtils.writeString(out, "2.0.0");
    LxSaveUtils.writeBoolean(out, _propagate);
    LxSaveUtils.writeEndOfPart(out);
    // Write the number of component in the array
    final LxComponent[] components = getComponents();
    LxSaveUtils.writeInt(out, components.length);
    LxSaveUtils.writeEndOfPart(out);
    for(int i=0; i < components.length; i++)
      {
        LxSaveUtils.writeReference(out, components[i]);
        LxSaveUtils.writeEndOfPart(out);
      }
  }

  public static void createInteractively(LxAbstractView v)
  {
    LxAbstractRectangle.createInteractively((layoutManagerClass == null ? layoutManagerClass = classForName("com.gardaria.jloox.LxLayoutManager") : layoutManagerClass ), v);
  }

  /**
   * Null until SettingsDialogAction first opens the dialog; LayoutThread disables the dialog's
   * controls only when it is set.
   */
  protected LxLayoutManager.SettingsDialog _dialog;

  public static final String SETTINGS_DIALOG_ACTION = "settings-dialog-action";

  // Thread running the layout when the execution policy is SEPARATE_PROCESS.
  public static class LayoutThread extends Thread {

    /**
     * Both flags are guarded by this thread object's own monitor, which is why every method that
     * touches them is synchronized.
     */
    private boolean _isSuspended;
    private boolean _isStopped;
    private final LxLayoutManager layout;

    public LayoutThread(LxLayoutManager layout) {
      this.layout = layout;
      _isSuspended = false;
      _isStopped = false;
    }

    public synchronized void requestStop() {
      _isStopped = true;
      // Wakes a thread blocked in isGoing, so a stop request also ends a suspension.
      notify();
    }

    public synchronized void requestSuspend() {
      // No notify is needed, because nothing waits for a suspension to begin; the flag takes
      // effect at the next isGoing call.
      _isSuspended = true;
    }

    public synchronized void requestResume() {
      // Notifies only when a suspension is pending; resuming a thread that is not suspended
      // changes nothing.
      if(_isSuspended) {
        _isSuspended = false;
        notify();
      }
    }
    
    /** 
     * Set all the enabled properties of JComponents underneath the specified container.
     */
    void setEnabledComponent(JComponent c, boolean enabled) {
      // Recurses only into JPanels; any other JComponent is enabled or disabled as a whole, and
      // its children are not visited.
      final java.awt.Component[] subComponents = c.getComponents();
      for(int i=0; i < subComponents.length; i++)
        if(subComponents[i] instanceof JComponent) {
          if(subComponents[i] instanceof JPanel)
            setEnabledComponent ((JComponent)subComponents[i], enabled);
          else
            ((JComponent)subComponents[i]).setEnabled(enabled);
        }
    }

    public synchronized boolean isGoing() {
      // Blocks only a caller that polls isGoing, and wait() releases this thread object's monitor,
      // not the layout's; a true result means go on, false means a stop was requested.
      while((_isSuspended) && (!_isStopped)) {
        try {
          // An interrupt is ignored; the loop checks both flags again and waits again while
          // suspension still holds.
          wait();
        }
        catch(InterruptedException ie) {
        }
      }
      return !_isStopped;
    }

    /**
     * Holds the layout's monitor for the whole run, so the synchronized methods of the layout
     * (add, remove, run, setResult) block until it ends. The dialog, with its Apply and Reorder
     * buttons, is disabled before the layout and re-enabled after it. Propagation is never called
     * from this thread.
     */
    public void run() {
      synchronized(layout) {
        if(layout._dialog != null) {
          setEnabledComponent(layout._dialog.getMainPanel(), false);
          // The default button is the dialog's Apply button and _focusButton is its Reorder
          // button, so neither can start a second run meanwhile.
          layout._dialog.getRootPane().getDefaultButton().setEnabled(false);
          layout._dialog._focusButton.setEnabled(false);
          layout._dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try {
          // setResult is synchronized on the layout, which this thread already holds, so the
          // reentrant lock lets the call through.
          final int result = layout.performLayout();
          layout.setResult(result);
        } finally {
          if(layout._dialog != null) {
            setEnabledComponent(layout._dialog.getMainPanel(), true);
            layout._dialog.getRootPane().getDefaultButton().setEnabled(true);
            layout._dialog._focusButton.setEnabled(true);
            layout._dialog.setCursor(null);
          }
          // Clearing the reference lets the next run() start a new thread, even when performLayout
          // throws.
          layout.cleanThreadReference();
        }
      }
    }
  }

  /**
   * Any policy value other than SEPARATE_PROCESS makes run() lay out on the calling thread,
   * because run() tests only for equality with SEPARATE_PROCESS.
   */
  public static int SAME_PROCESS = 0;

  public static int SEPARATE_PROCESS = 1;

  /**
   * The negative status codes stay clear of the 0 returned by the base performLayout; run()
   * returns LAYOUT_STARTED as soon as it hands the work to a thread.
   */
  public static int LAYOUT_NOT_STARTED = -1;
  public static int LAYOUT_STARTED = -2;
  public static int LAYOUT_INTERRUPTED = -3;

  private static boolean actions_inited = false;


  private static final int _layoutId = 0;
  private static int _layoutCount = 0;
  /**
   * Index order is the stacking order: lower() moves an item to index 0 and raise() moves it to
   * the end.
   */
  private final Storage _list = new Storage();
  /**
   * Transient, so listeners are not serialized; addLayoutListener skips any listener the Vector
   * already holds.
   */
  private final transient Vector _layoutListeners = new Vector();


  /**
   * Saved and loaded with the layout; run() on the calling thread calls propagate() after the
   * layout when this is true.
   */
  private boolean _propagate;

  /**
   * Settings dialog of a layout.<br>Layout subclasses may provide their own
   * dialog by overriding the {@link #createSettingsDialog} method.<br>
   * This class holds a checkbox to manage the propagation of this layout to the
   * layout managers included in it, if there are any.
   */ 
  public static class SettingsDialog extends JDialog
  {
    /**
     * Shared spacing, insets and borders for the standard dialog and for the panels that subclass
     * dialogs build.
     */
    public static final int stdSpacing = 6;
    public static final Insets stdInsets = new Insets(3, 3, 3, 3);
    public static final Border stdBorder = new CompoundBorder(new EtchedBorder(), new EmptyBorder(stdSpacing, stdSpacing, stdSpacing, stdSpacing)),
      stdHalfBorder = new CompoundBorder(new EtchedBorder(), new EmptyBorder(stdInsets));

    /**
     * Each key is passed to Resources.get together with a default label for the text shown.
     */
    private final static  String ACTION = "settings-dialog",
      DIALOG_APPLY = ACTION + "ApplyLabel",
      DIALOG_CLOSE = ACTION + "CloseLabel",
      DIALOG_REORDER = ACTION + "ReorderLabel",
      DIALOG_PROPAGATION = ACTION + "PropagationLabel",
      DIALOG_PROPAGATE = ACTION + "PropagateLabel",
      DIALOG_ERROR_TITLE = ACTION + "ErrorTitle",
      DIALOG_NUMBER_ERROR = ACTION + "NumberErrorLabel";

    /**
     * apply() resets this to true; a failed JDoubleField.getValue during the apply listeners sets
     * it to false, which stops the re-run.
     */
    private boolean _doubleParseSuccess = true;
    private LxLayoutManager _layout;
    private JPanel _mainPanel;
    private JButton _focusButton;
    private final Vector _applyListeners = new Vector(); 

    public SettingsDialog(LxLayoutManager layout) {
      // getFrame returns null when there is no graph or the view has no Frame ancestor, and
      // JDialog accepts a null owner.
      super(layout.getFrame());
      _layout = layout;

      _mainPanel = new JPanel();
      JPanel buttonPanel = new JPanel();
      JPanel leftPanel = new JPanel();
      // Starts from the layout's current flag; the choice reaches the layout only when Apply is
      // pressed.
      final JCheckBox propagateBox = new JCheckBox(" "+Resources.get(DIALOG_PROPAGATE, "Propagate"), layout.getPropagate());
      // Build propagation panel :
      JPanel propagationPanel = new JPanel(new BorderLayout());
      propagationPanel.setBorder(stdBorder);
      propagationPanel.add("North", new JLabel(Resources.get(DIALOG_PROPAGATION, "Propagation")));
      // The strut indents the checkbox under the section label.
      propagationPanel.add("West", Box.createHorizontalStrut(20));
      propagationPanel.add("Center", propagateBox);

      // Build main panel :
      _mainPanel.setLayout(new BoxLayout(_mainPanel, BoxLayout.Y_AXIS));
      _mainPanel.setBorder(new EmptyBorder(stdSpacing, stdSpacing, stdSpacing, stdSpacing));
      _mainPanel.add(propagationPanel);
      _mainPanel.add(Box.createVerticalStrut(stdSpacing));
      // Layout for buttons
      JButton button = new JButton(Resources.get(DIALOG_APPLY, "Apply"));
      button.addActionListener
        (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The flag is set before apply() so that the run apply() may start already uses the
            // new propagation setting.
            layout.setPropagate(propagateBox.isSelected());
            apply(e);
          }
        });
      buttonPanel.add(button);
      // Enter triggers Apply, and LayoutThread finds this same button through getDefaultButton.
      getRootPane().setDefaultButton(button);

      button = new JButton(Resources.get(DIALOG_REORDER, "Reorder"));
      button.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Reorder re-runs the layout without calling the apply listeners or reading the
            // checkbox.
            _layout.run();
          }
        });
      buttonPanel.add(button);
      // Receives focus each time the dialog is shown and is disabled while a threaded layout runs.
      _focusButton = button;

      button = new JButton(Resources.get(DIALOG_CLOSE, "Close"));
      button.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setVisible(false);
          }
        });
      buttonPanel.add(button);

      // Attach the action listener for the ESCAPE key
      ActionListener al = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setVisible(false);
          }
        };
      KeyStroke ks = KeyStroke.getKeyStroke('\u001b');
      getRootPane().registerKeyboardAction(al, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);


      getContentPane().add(buttonPanel, "South");
      getContentPane().add(_mainPanel, "Center");

      // Closing only hides the dialog, so the instance kept in _dialog is reused with its contents
      // intact the next time it opens.
      addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            setVisible(false);
          }
        });
    }

    public void addApplyListener(ActionListener l) {
      _applyListeners.add(l);
    }

    public JPanel getMainPanel() {
      return _mainPanel;
    }

    public void setVisible(boolean val) {
      super.setVisible(val);
      // Focus is requested only when showing, because the button cannot take focus in a hidden
      // window.
      if(val)
        _focusButton.requestFocus();
    }

    // Called when the apply button has been pressed
    public void apply(ActionEvent e) {
      _doubleParseSuccess = true;
      // Listeners run last-registered first, and all of them run even after a parse failure; only
      // the final re-run is skipped.
      for(int i = _applyListeners.size()-1; i >= 0; i--)
        ((ActionListener)_applyListeners.get(i)).actionPerformed(e);
      if(_doubleParseSuccess)
        _layout.run();
    }


    public static class JDoubleField extends JTextField
    {
      private final SettingsDialog dialog;

      public JDoubleField(SettingsDialog dialog, double initialText)
      {
        super(6);
        this.dialog = dialog;
        // Shows the double's own string form, so 2.5 shows as "2.5" and 3 shows as "3.0".
        setText(""+initialText);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Enter in the field applies the whole dialog, and the apply listeners then receive
              // a null event.
              dialog.apply(null);
            }
          });
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e)
            {
              // Selecting everything on focus means typing replaces the old value instead of
              // adding to it.
              selectAll();
            }
          });
      }

      public double getValue()
      {
        double value;
        try {
          // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", but "abc"
          // or an empty field throws NumberFormatException.
          value = Double.valueOf(getText()).doubleValue();
        }
        catch(NumberFormatException e) {
          // The caller gets NaN after the modal error box closes, and the cleared dialog flag
          // keeps apply() from running the layout.
          value = Double.NaN;
          JOptionPane.showConfirmDialog(this, Resources.get(DIALOG_NUMBER_ERROR, "Field content is not a valid real number"), Resources.get(DIALOG_ERROR_TITLE, "Layout error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
          selectAll();
          requestFocus();
          dialog._doubleParseSuccess = false;
        }
        return value;
      }
    }

  } // of class SettingsDialog

  /**
   * Return a string containing the version of the .JLX file on the disk this layout come from 
   */
  public String getFileVersion() {
    return _version;
  }

  /**
   * Run the layout, and eventually propagate it.<br>
   * <b>This method should handle the layout's execution synchronization</b>(i.e. to forbid two layouts
   * to run at the same time
   */
  public synchronized int run() {
    // The policy is read on every call, so a change through setExecutionPolicy applies from the
    // next run.
    if(getExecutionPolicy() == SEPARATE_PROCESS) {
      // A null check alone cannot stop a run() that arrives while the thread holds this monitor:
      // that call waits, and the thread has already cleared the field by then, so a fresh thread
      // starts.
      if(_layoutThread == null) {
        _layoutThread = new LayoutThread(this);
        _layoutThread.setPriority(_threadPriority);
        _layoutThread.start();
      }
      // The real result comes later; call waitEndOfLayout and then getResult to obtain it.
      return LAYOUT_STARTED;
    }
    else {
      // Only this path propagates; the threaded path never calls propagate().
      final int result = performLayout();
      setResult(result);
      if(getPropagate())
        propagate();
      return result;
    }
  }

  /**
   * Perform the layout without propagating it
   * <b>Do not call directly this method, use run() at the place</b>
   */
  protected int performLayout() {
    // The base returns 0 without moving anything, so a subclass that does not override this lays
    // out nothing.
    return 0;
  }


  public synchronized void add(LxComponent item)
  {
    _list.addElement(item);
    // Listeners are told only after the element is in the list, so they can already find it there.
    fireComponentAdded(item);
  }

  public synchronized void add(LxComponent item, int index)
  {
    _list.insertElementAt(item, index);
    fireComponentAdded(item);
  }

  public void addLayoutListener(LxLayoutListener l)
  {
    // contains() uses equals, so a listener equal to one already registered is ignored.
    if(!_layoutListeners.contains(l))
      _layoutListeners.addElement(l);
  }

  public LxComponent getComponent(int index)
  {
    return (LxComponent)_list.elementAt(index);
  }

  public LxComponent getComponent(String name)
  {
    // Returns the first match in stacking order by equals on getName(); a null name returns null
    // at once.
    if(name == null) return null;
    int count = _list.size();
    for (int i=0; i<count; i++) {
      LxComponent c = (LxComponent)_list.elementAt(i);
      if (name.equals(c.getName()))
        return c;
    }
    return null;
  }

  public int getComponentCount()
  {
    if(_list == null) return 0;
    return _list.size();
  }

  public int getComponentIndex(LxComponent item)
  {
    if(item == null) return -1;
    final int count = _list.size();
    for (int i = 0; i < count; i++)
      if (_list.elementAt(i) == item)
        return i;
    return -1;
  }

  public LxComponent[] getComponents()
  {
    // copyInto fills a new array, so a caller may change the returned array without touching the
    // list.
    LxComponent array[] = new LxComponent[getComponentCount()];
    _list.copyInto(array);
    return array;
  }

  public SettingsDialog getSettingsDialog() {return _dialog;}

  public void lower(LxComponent item)
  {
    // An item already at the bottom causes neither a move nor an event.
    if (item == _list.firstElement()) return;
    // The item is removed first, so inserting at 0 moves it rather than duplicating it.
    _list.removeElement(item);
    _list.insertElementAt(item, 0);
    fireComponentRestacked(item);
  }

  public void raise(LxComponent item)
  {
    // An item already on top causes neither a move nor an event.
    if (item == _list.lastElement()) return;
    _list.removeElement(item);
    // The size is read after the removal, so this appends at the new end.
    _list.insertElementAt(item, _list.size());
    fireComponentRestacked(item);
  }

  public synchronized void remove(LxComponent item)
  {
    // A component that is not in the list is rejected before any listener is called.
    if (_list.indexOf(item) == -1)
      throw new IllegalArgumentException("bad item");
    _list.removeElement(item);
    fireComponentRemoved(item);
  }

  public synchronized void remove(int i)
  {
    final LxComponent item = getComponent(i);
    if (item == null)
      throw new IllegalArgumentException("bad index");
    // remove(LxComponent) already notifies the listeners
    remove(item);
  }

  public synchronized void removeAll()
  {
    // The snapshot is taken before clearing so that each removed component can be reported;
    // listeners then see the list already empty.
    final LxComponent[] array = getComponents();
    _list.removeAllElements();
    for(int i = 0; i < array.length; i++)
      fireComponentRemoved(array[i]);
  }

  public void removeLayoutListener(LxLayoutListener l)
  {
    _layoutListeners.removeElement(l);
  }

  public void stepDown(LxComponent item)
  {
    if (item == _list.firstElement()) return;
    // The index is taken before removal, so reinserting at index-1 swaps the item with the one
    // below it: in [a,b,c], c has index 2, the list becomes [a,b], and inserting at 1 gives
    // [a,c,b].
    final int index = _list.indexOf(item);
    _list.removeElement(item);
    _list.insertElementAt(item, index - 1);
    fireComponentRestacked(item);
  }

  public void stepUp(LxComponent item)
  {
    if (item == _list.lastElement()) return;
    // In [a,b,c], a has index 0, the list becomes [b,c], and inserting at 1 gives [b,a,c], which
    // swaps a with the item above it.
    final int index = _list.indexOf(item);
    _list.removeElement(item);
    _list.insertElementAt(item, index + 1);
    fireComponentRestacked(item);
  }

  public boolean getPropagate() {
    return _propagate;
  }

  /**
   * Propagate the layout to the included layouts.<br>
   * This method runs each included layout manager in turn.
   * Returns 1 if at least one included layout manager was run, 0 otherwise.
   */
  public int propagate() {
    // Iterating over a snapshot shields the loop from list changes made while the child layouts
    // run.
    final LxComponent[] children = getComponents();
    int status = 0;
    for(int i=0; i < children.length; i++) 
      if(children[i] instanceof LxLayoutManager) {
        // Each child follows its own policy: a threaded child returns LAYOUT_STARTED at once, and
        // a child running on the calling thread with propagation on walks its own children first,
        // giving a depth-first pass.
        final int result = ((LxLayoutManager)children[i]).run();
        if(result != 0) {}
        // The status records only that some child layout manager ran, whatever its result.
        status = 1;
      }
    return status;
  }

  /**
   * Hook called before the layout; does nothing by default
   */ 
  public void preLayoutProcess() {
  }

  /**
   * Hook called after the layout; does nothing by default
   */ 
  public void postLayoutProcess() {
  }

  /**
   * Set the propagate value for this associated layout
   */
  public void setPropagate(boolean propagate) {
    _propagate=propagate;

  }

  /**
   * Create a default layout settings dialog
   */
  protected SettingsDialog createSettingsDialog() {
    // Subclasses override this to supply their own dialog; SettingsDialogAction calls it once and
    // keeps the result in _dialog.
    return new SettingsDialog(this);
  }

  /**
   * Non-null from the moment run() creates the thread until the thread's finally block clears it;
   * the suspend, abort, resume, wait and isLayoutRunning methods all read it.
   */
  protected transient LayoutThread _layoutThread;



  protected void fireComponentAdded(LxComponent item)
  {
    // Each fire method builds one event and hands it to every listener in registration order,
    // re-reading the size on each pass.
    LxLayoutEvent layoutEvent = new LxLayoutEvent(this, 300, item);

    for(int i = 0; i < _layoutListeners.size(); i++)
      ((LxLayoutListener)_layoutListeners.elementAt(i)).componentAdded(layoutEvent);
  }

  protected void fireComponentRemoved(LxComponent item)
  {
    LxLayoutEvent layoutEvent = new LxLayoutEvent(this, 301, item);
    for(int i = 0; i < _layoutListeners.size(); i++)
      ((LxLayoutListener)_layoutListeners.elementAt(i)).componentRemoved(layoutEvent);
  }

  protected void fireComponentRestacked(LxComponent item)
  {
    LxLayoutEvent layoutEvent = new LxLayoutEvent(this, 302, item);
    for(int i = 0; i < _layoutListeners.size(); i++)
      ((LxLayoutListener)_layoutListeners.elementAt(i)).componentRestacked(layoutEvent);
  }

  private Frame getFrame() {
    // Walks up the parent chain of the graph's view 0 to the first Frame; the result is null when
    // there is no graph or no Frame ancestor.
    final LxAbstractGraph graph = getGraph();
    if(graph == null) return null;
    Component c = getGraph().getView(0);
    while(c != null) {
      if(c instanceof Frame)
        return (Frame)c;
      c=c.getParent();
    }
    return null;
  }

  /** Post constructor code, run only once.
   * When the evaluation classes are installed, checks the evaluation period,
   * reports it, and stops the program once that period is over. */
  private static boolean _JLooxLayoutOKTestDone = false;
  private final void postConstructor()
  {
    // The static flag is set before any check runs, so the whole check runs at most once even if
    // it later throws.
    if(_JLooxLayoutOKTestDone)
      return;

    _JLooxLayoutOKTestDone = true;
    // Check if the TnB class is installed
    try {
      String packagename = "com/gardaria/jloox";
      // When this class cannot be loaded the check ends here, and nothing more happens.
      Class.forName(packagename.replace('/', '.') + ".TnB");
    } catch (Exception e){
      // Not found: no evaluation check
      return;
    }

    // A missing TnBL class means evaluation mode
    try {
      String packagename = "com/gardaria/jloox";
      // The evaluation path below runs only inside this catch, so an exception thrown there, such
      // as one from parseInt, leaves postConstructor and the constructor that called it.
      Class.forName(packagename.replace('/', '.') + ".TnBL");
    } catch (Exception e)
      {
        // Evaluation mode: check the evaluation period
        boolean noJBuilder = true;
        try {
          // Whether this class loads decides only where the message goes: a dialog when it is
          // absent, standard output when it is present.
          Class.forName("com.borland.jbcl.editors.FileNameEditor");
          noJBuilder = false;
        }
        catch(Exception ex) {}

        boolean exit = false;
        String dateText = "";
        ResourceBundle r = ResourceBundle.getBundle(
                                                    new StringBuffer("com/gardaria/jloox".replace('/', '.')).
                                                    append(".layout.resources.Resources").toString()
                                                    );
        String _date2 ="";
        String _date1 ="";
        // A missing key leaves its string empty, and an empty or one-character value takes the
        // else branch, which sets exit.
        try {_date1 = r.getString("id-version"); } catch (Exception e2) {}
        try {_date2 = r.getString("id-release"); } catch (Exception e2) {}
        if ((_date1.length() > 1) && (_date2.length() > 1))
          {
            char[] _d1 = new char[_date1.length()], _d2 = new char[_date2.length()];
            // Both values go through the same per-character transform, and the results are split
            // on '*' into year, month and day tokens.
            for(int i = 0; i < _date1.length(); i++)
              _d1[i] = (char)(_date1.charAt(i) - i - 3);
            _date1 = new String(_d1);
            for(int i = 0; i < _date2.length(); i++)
              _d2[i] = (char)(_date2.charAt(i) - i - 3);
            _date2 = new String(_d2);

            Calendar _cal1 = Calendar.getInstance(); 
            StringTokenizer st = new StringTokenizer( _date1,"*");
            _cal1.set(Calendar.YEAR, Integer.parseInt(st.nextToken()));
            _cal1.set(Calendar.MONTH, Integer.parseInt(st.nextToken()));
            _cal1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(st.nextToken()));
            // The start time is set to the first second of its day and the end time to the last
            // second of its day, so both bounding days fall inside the allowed window.
            _cal1.set(Calendar.HOUR_OF_DAY, 0);
            _cal1.set(Calendar.MINUTE,0);
            _cal1.set(Calendar.SECOND,0);

            Calendar _cal2 = Calendar.getInstance(); 
            st = new StringTokenizer( _date2,"*");
            _cal2.set(Calendar.YEAR, Integer.parseInt(st.nextToken()));
            _cal2.set(Calendar.MONTH, Integer.parseInt(st.nextToken()));
            _cal2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(st.nextToken()));
            _cal2.set(Calendar.HOUR_OF_DAY, 23);
            _cal2.set(Calendar.MINUTE,59);
            _cal2.set(Calendar.SECOND,59);
            Calendar _now = Calendar.getInstance();

            // A current time before the start or after the end sets exit.
            if (_now.before(_cal1)) exit = true;
            if (_now.after(_cal2)) exit = true;

            DateFormat fmt = DateFormat.getDateInstance();
            fmt.setCalendar(_cal2);
            dateText = ("This version will expire on " + fmt.format(_cal2.getTime()) + "\n\n");
          }
        else
          {
            exit = true;
          }

        if (exit)
          {
            dateText = "SORRY, THIS VERSION NO LONGER AVAILABLE...\n\n";
            // The static shouldExit flag records the outcome for package code to read.
            shouldExit = true;
          }

        String msg =
          ("This is an evaluation copy of JLOOXLayout\n\n" +
           dateText + 
           "To register your license, please contact your local\n" +
           "vendor by phone fax or by Email:\n\n" +
           "info@sales.example  (United States, Canada & South America)\n" +
           "info-europe@sales.example (Europe)\n");

        if(noJBuilder) {
          DialogFrame.showConfirmDialog(null, msg, "JLOOXLayout", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
        }
        else
          System.out.println(msg);

        // Nothing past this point runs while exit is false, so the program simply goes on.
        if (exit)
          {
            try {
              // sleep is a static method called through the current thread; exceptions are
              // swallowed before System.exit(0) ends the virtual machine.
              Thread.currentThread().sleep(1);
              System.exit(0); }
            catch (Exception ioe2) {}
          }
      }
  }
  static boolean shouldExit = false;


  /* ------------------------------------------------------------------------ */
  /*                           Implementation of layout execution                                     */
  /* ------------------------------------------------------------------------ */ 

  private int _executionPolicy;
  private int _threadPriority;
  /**
   * Synchronized so that clearing the field is ordered with the null check in run().
   */
  private synchronized void cleanThreadReference()
  {
    _layoutThread = null;
  }


  private transient int _lastLayoutResult;

  private synchronized void setResult(int l)
  {
    // The thread writes this and getResult reads it, both under the same monitor, so a reader sees
    // the latest value.
    _lastLayoutResult = l;
  }
  public synchronized int getResult()
  {
    return _lastLayoutResult;
  }

  /**
   * Set the priority the layout launch here (if not the same process)
   * must respect the Thread priority if said
   */
  public void setLayoutPriority(int priority) {
    // Applies only to threads started later; a layout thread that is already running keeps its old
    // priority.
    _threadPriority = priority;
  }

  /**
   * retrive the priority of the layout
   */
  public int  getLayoutPriority() {
    return _threadPriority;
  }


  public void suspendLayout()
  {
    // Suspend, abort and resume only set flags on the thread, and these act only when the layout
    // calls isGoing; with no thread they do nothing.
    if(_layoutThread!=null)
      _layoutThread.requestSuspend();
  }

  public void abortLayout()
  {
    if(_layoutThread!=null)
      _layoutThread.requestStop();
  }

  public void resumeLayout()
  {
    if(_layoutThread!=null)
      _layoutThread.requestResume();
  }

  /**
   * Wait the end of the layout (if launched in a separated thread)
   */
  public void waitEndOfLayout()
  {
    if(_layoutThread != null)
      try {
        // Once join returns, getResult holds the thread's result; an interrupt cuts the wait short
        // without notice.
        _layoutThread.join();
      }
      catch(InterruptedException ie) {}

  }

  public boolean isLayoutRunning()
  {
    // True from thread creation until the thread's finally block clears it, and always false under
    // SAME_PROCESS.
    return _layoutThread != null;
  }

  /**
   * Return the execution policy of this layout
   */
  public int getExecutionPolicy()
  {
    return _executionPolicy;
  }

  /**
   * Set the execution policy for this layout
   */
  public void setExecutionPolicy(int mode)
  {
    // The mode is stored without validation.
    _executionPolicy=mode;
  }

  // Utility function to load a class by its name

  static Class classForName(String name) {
    try {
      return Class.forName(name);
     } catch (ClassNotFoundException ex) {
       // Converts the checked exception into an Error so that the field initializers need no try
       // block.
       throw new NoClassDefFoundError(ex.getMessage());
     }
  }

  // Lazily initialized class references
  static Class settingsDialogActionClass;
  static Class layoutManagerClass;

  /**
   * Invoke the settings dialog.<br>
   * This Action object is registered under the SETTINGS_DIALOG_ACTION tag.
   */
  private final static class SettingsDialogAction extends LxAbstractAction {
    /**
     * Each action instance is bound to a single layout manager, whose dialog it opens.
     */
    private final LxLayoutManager layoutManager;
    SettingsDialogAction(LxLayoutManager l) {
      super(SETTINGS_DIALOG_ACTION, "Layout settings",
            "Popup the layout settings dialog box.", null, true);
      layoutManager = l;
    }

    public void processAction(ActionEvent e) {
      // The dialog is created and centred on its owner only the first time; later invocations show
      // the same instance again with its earlier edits.
      if( layoutManager._dialog == null) {
        layoutManager._dialog = layoutManager.createSettingsDialog();
        layoutManager._dialog.setLocationRelativeTo( layoutManager._dialog.getOwner());
       layoutManager._dialog.setVisible( true);
      }
      else
        layoutManager._dialog.setVisible( true); 
    }
  }

}
