/*
 * Puts one interface over three kinds of dialog container: a JInternalFrame on a desktop, a
 * JDialog, or a JFrame. The owner constructor looks for the nearest internal frame, desktop pane
 * or frame. It places an internal frame on the desktop when it finds an internal frame or a
 * desktop pane, and builds a JDialog when it finds a Frame; the title-only constructor builds a
 * JFrame. Each instance method then checks the runtime type of _dialog and calls the matching
 * Swing method. The _opened flag records the last visibility set, which lets an internal dialog
 * follow its owner when the owner is iconified and restored.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class DialogFrame {
  /*=== Attributes ===================================================*/

  Container _dialog = null;
  /**
   * Holds the resolved owner, which can differ from the component passed in: it may be an
   * enclosing internal frame or frame.
   */
  private Component _owner = null;
  /**
   * Set only by setVisible, so the iconify listener restores the dialog only if it was open.
   */
  boolean _opened = false;

  /*=== Constructor ==================================================*/

  public DialogFrame(String title) {
    _owner = null;
    _dialog = new JFrame(title);
  }

  /*=== Constructor ==================================================*/

  public DialogFrame(Component owner, String title, boolean modal) {
    // Accepted types are kept as given. Otherwise the nearest enclosing internal frame is tried
    // before the enclosing frame, so a component inside an internal frame gets an internal dialog.
    if (owner instanceof JInternalFrame || owner instanceof JDesktopPane || owner instanceof Frame)
      _owner = owner;
    else {
      // Try to get internal frame
      JInternalFrame iframe = Util.getInternalFrame(owner);
      if (iframe != null)
        _owner = iframe;
      else {
        // Try to get a frame
        Frame frame = Util.getFrame(owner);
        if (frame != null)
          _owner = frame;
      }
    }

    if (_owner instanceof JInternalFrame || _owner instanceof JDesktopPane) {
      // We have got a JInternalFrame or JDesktopPane, so we opt to use
      // an internal frame instead of JDialog
      JInternalFrame iframe = new JInternalFrame(title);
      // The desktop is the owner itself or the desktop pane holding the owning internal frame.
      JDesktopPane desktop = _owner instanceof JDesktopPane ? (JDesktopPane) _owner : ((JInternalFrame) _owner).getDesktopPane();
      // Here the modal flag only picks the layer: MODAL_LAYER stacks above PALETTE_LAYER, and this
      // class sets up no input blocking.
      desktop.add(iframe, modal ? JLayeredPane.MODAL_LAYER : JLayeredPane.PALETTE_LAYER);
      iframe.setResizable(true);
      iframe.setMaximizable(false);
      iframe.setIconifiable(false);
      iframe.setClosable(true);
      _dialog = iframe;
      if (_owner instanceof JInternalFrame) {
        ((JInternalFrame) _owner).addInternalFrameListener(new InternalFrameAdapter() {
          public void internalFrameIconified(InternalFrameEvent event) {
            if (_opened)
              _dialog.setVisible(false);
          }
          public void internalFrameDeiconified(InternalFrameEvent event) {
            if (_opened)
              _dialog.setVisible(true);
          }
        });
      }
      // Ensure that only corresponding internal frame is selected
      try {
        // All frames are deselected before the new one is selected, so only the dialog ends up
        // selected. A veto thrown by setSelected is ignored.
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++)
          frames[i].setSelected(false);
        iframe.setSelected(true);
      }
      catch (Exception e) {
      }
    }
    else if (_owner instanceof Frame) {
      // We have got a Frame, so we use it as the parent
      // of the JDialog.
      _dialog = new JDialog((Frame) _owner, title, modal);
    }
  }

  /*=== Constructor ==================================================*/

  public DialogFrame(LxAbstractGraph graph, String title, boolean modal) {
    // View 0 of the graph serves as the owner component.
    this(graph.getView(0), title, modal);
  }

  /*=== Methods ======================================================*/

  public void setVisible(boolean b) {
    _dialog.setVisible(b);
    _opened = b;
    // When an internal dialog closes, its owning internal frame is selected again so that focus
    // returns to it.
    if (!_opened && _owner instanceof JInternalFrame) {
      try {
        ((JInternalFrame) _owner).setSelected(true);
      }
      catch (Exception e) {
      }
    }
  }

  /*=== Methods ======================================================*/

  public void show() {
    setVisible(true);
  }

  /*=== Methods ======================================================*/

  public void toFront() {
    // Containers other than a Window or a JInternalFrame do nothing here.
    if (_dialog instanceof Window)
      ((Window) _dialog).toFront();
    else if (_dialog instanceof JInternalFrame)
      ((JInternalFrame) _dialog).toFront();
  }

  /*=== Methods ======================================================*/

  public void requestFocus() {
    _dialog.requestFocus();
  }

  /*=== Methods ======================================================*/

  public void setTitle(String title) {
    // A JDialog takes the Dialog branch, and a JFrame takes the Frame branch.
    if (_dialog instanceof Dialog)
      ((Dialog) _dialog).setTitle(title);
    else if (_dialog instanceof Frame)
      ((Frame) _dialog).setTitle(title);
    else if (_dialog instanceof JInternalFrame)
      ((JInternalFrame) _dialog).setTitle(title);
  }

  /*=== Methods ======================================================*/

  public void pack() {
    if (_dialog instanceof Window)
      ((Window) _dialog).pack();
    else if (_dialog instanceof JInternalFrame)
      ((JInternalFrame) _dialog).pack();
  }

  /*=== Methods ======================================================*/

  public Container getDialog() {
    return _dialog;
  }

  /*=== Methods ======================================================*/

  public Component getOwnerFrame() {
    return _owner;
  }

  /*=== Methods ======================================================*/

  public JRootPane getRootPane() {
    return (_dialog instanceof RootPaneContainer) ? ((RootPaneContainer) _dialog).getRootPane() : null;
  }

  /*=== Methods ======================================================*/

  public Container getContentPane() {
    return (_dialog instanceof RootPaneContainer) ? ((RootPaneContainer) _dialog).getContentPane() : null;
  }

  /*=== Methods ======================================================*/

  public void setLocationRelativeTo(Component parent) {
    // A null parent falls back to the owner. A JDialog uses Swing's own placement, and every other
    // container is placed by hand below.
    if (parent == null)
      parent = _owner;
    if (_dialog instanceof JDialog)
      ((JDialog) _dialog).setLocationRelativeTo(parent);
    else {
      // Try to get internal frame
      Component iframe = null;
      if (parent != null) {
        if (parent instanceof JInternalFrame)
          iframe = parent;
        else {
          // Walks up the parent chain to the first internal frame or desktop pane.
          Component dp = parent.getParent();
          while (dp != null) {
            if (dp instanceof JInternalFrame || dp instanceof JDesktopPane) {
              iframe = dp;
              break;
            }
            dp = dp.getParent();
          }
        }
      }
      // Placement
      if ((parent == null || parent.isShowing()) && iframe != null && iframe.isShowing()) {
        // The dialog is centred on the parent. Shift binds more loosely than minus, so a parent
        // 400 wide at x=100 and a dialog 200 wide give left = 100 + 100 = 200.
        Dimension fsize = parent.getSize();
        Point fpos = parent.getLocationOnScreen();
        // An internal frame is positioned in desktop coordinates, so the screen point is converted
        // and the desktop size becomes the limit.
        Container area = _dialog instanceof JInternalFrame ? _dialog.getParent() : null;
        if (area != null)
          SwingUtilities.convertPointFromScreen(fpos, area);
        Rectangle dsize = _dialog.getBounds();
        int left = fpos.x + (fsize.width - dsize.width >> 1);
        int top = fpos.y + (fsize.height - dsize.height >> 1);
        Dimension ssize = area != null ? area.getSize() : _dialog.getToolkit().getScreenSize();
        // If the dialog would run off the screen (or desktop) bottom, it is moved up to that edge and
        // to whichever side of the parent has more room.
        if (top + dsize.height > ssize.height) {
          top = ssize.height - dsize.height;
          if (fpos.x < ssize.width >> 1)
            left = fpos.x + fsize.width;
          else
            left = fpos.x - dsize.width;
        }
        if (left + dsize.width > ssize.width)
          left = ssize.width - dsize.width;
        // Final clamps keep the top-left corner in the visible area even when the dialog is larger
        // than that area.
        if (left < 0)
          left = 0;
        if (top < 0)
          top = 0;
        _dialog.setLocation(left, top);
      }
      else {
        // When no showing internal frame or desktop is found, the dialog is centred on the whole
        // screen.
        Dimension dsize = _dialog.getSize();
        Dimension ssize = _dialog.getToolkit().getScreenSize();
        _dialog.setLocation((ssize.width - dsize.width) / 2, (ssize.height - dsize.height) / 2);
      }
    }
  }

  /*=== Methods ======================================================*/

  public void center() {
    // Centres on the resolved owner rather than on the component first passed to the constructor.
    setLocationRelativeTo(_owner);
  }

  /*=== Methods ======================================================*/

  public void setJMenuBar(JMenuBar menubar) {
    if (_dialog instanceof JDialog)
      ((JDialog) _dialog).setJMenuBar(menubar);
    else if (_dialog instanceof JFrame)
      ((JFrame) _dialog).setJMenuBar(menubar);
    else if (_dialog instanceof JInternalFrame)
      ((JInternalFrame) _dialog).setJMenuBar(menubar);
  }

  /*=== Methods ======================================================*/

  public void dispose() {
    if (_dialog instanceof Window)
      ((Window) _dialog).dispose();
    else if (_dialog instanceof JInternalFrame)
      ((JInternalFrame) _dialog).dispose();
  }

  /*=== Methods ======================================================*/

  public void setSize(int width, int height) {
    _dialog.setSize(width, height);
  }

  /*=== Methods ======================================================*/

  public void setSize(Dimension d) {
    _dialog.setSize(d);
  }

  /*=== Methods ======================================================*/

  public void setResizable(boolean b) {
    // Only a JDialog or a JInternalFrame responds; for other containers the call does nothing.
    if (_dialog instanceof JDialog)
      ((JDialog) _dialog).setResizable(b);
    else if (_dialog instanceof JInternalFrame)
      ((JInternalFrame) _dialog).setResizable(b);
  }

  /*=== Methods ======================================================*/

  public Dimension getMinimumSize() {
    return _dialog.getMinimumSize();
  }

  /*=== Static methods ===============================================*/

  public static void showMessageDialog(Component parentComponent, Object message, String title, int messageType) {
    // Each static helper passes its arguments unchanged to the matching JOptionPane method and
    // returns that method's result.
    if (parentComponent instanceof JInternalFrame)
      JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
    else
      JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
  }

  /*=== Static methods ===============================================*/

  public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType, int messageType) {
    if (parentComponent instanceof JInternalFrame)
      return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
    else
      return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
  }

  /*=== Static methods ===============================================*/

  public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType) {
    if (parentComponent instanceof JInternalFrame)
      return JOptionPane.showInputDialog(parentComponent, message, title, messageType);
    else
      return JOptionPane.showInputDialog(parentComponent, message, title, messageType);
  }

  /*=== Static methods ===============================================*/

  public static Object showInputDialog(Component parentComponent, Object message, String title, int messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) {
    if (parentComponent instanceof JInternalFrame)
      return JOptionPane.showInputDialog(parentComponent, message, title, messageType, icon, selectionValues, initialSelectionValue);
    else
      return JOptionPane.showInputDialog(parentComponent, message, title, messageType, icon, selectionValues, initialSelectionValue);
  }
}
