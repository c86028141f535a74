/*
 * Gives callers one dialog API over three possible Swing containers: a top-level JFrame when no
 * owner is given, a JInternalFrame placed in a desktop pane when the owner lives inside one, or a
 * JDialog owned by a Frame. The constructors resolve the owner and build the container once, and
 * every later method checks the runtime type of _dialog and forwards to the matching Swing call.
 * _opened mirrors the last setVisible call, so the owner's iconify listener hides and restores the
 * internal frame only while it is meant to be shown. The static helpers forward to JOptionPane.
 */
package com.gardaria.jloox;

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

/**
 * @exclude
 */   
class DialogFrame {
    private Component _owner = null;
    Container _dialog = null;
    boolean _opened = false;

    /**
     * Ownerless form: always a top-level JFrame, so the internal-frame and JDialog paths below
     * never apply to it.
     */
    public DialogFrame(String title) {
        _owner = null;
        _dialog = new JFrame(title);
    }

    public DialogFrame(Component frameComp, String title, boolean modal) {
        // The owner is resolved in this order: the component itself if it is an internal frame,
        // desktop pane or Frame, then its enclosing internal frame, then its Frame. If none is
        // found, _owner stays null and no dialog container is created.
        if(frameComp instanceof JInternalFrame || frameComp instanceof JDesktopPane || frameComp instanceof Frame)
            _owner = frameComp;
        else {
            JInternalFrame internal = Util.getInternalFrame(frameComp);
            if(internal != null) {
                _owner = internal;
            }
            else {
                Frame frame = Util.getFrame(frameComp);
                if(frame != null)
                    _owner = frame;
            }
        }
        if(_owner instanceof JInternalFrame || _owner instanceof JDesktopPane) {
            JInternalFrame iframe = new JInternalFrame(title);
            // A desktop-pane owner is used directly, while an internal-frame owner contributes the
            // desktop pane it sits in.
            JDesktopPane pane = (_owner instanceof JDesktopPane) ? (JDesktopPane)_owner : ((JInternalFrame)_owner).getDesktopPane();
            // Modal dialogs go to MODAL_LAYER and the rest to PALETTE_LAYER, both above the
            // default layer used by ordinary internal frames.
            pane.add(iframe, (modal) ? JLayeredPane.MODAL_LAYER : JLayeredPane.PALETTE_LAYER);
            iframe.setResizable(true);
            iframe.setMaximizable(false);
            iframe.setIconifiable(false);
            iframe.setClosable(true);
            _dialog = iframe;
            if( _owner instanceof JInternalFrame ) {
                // hide the dialog while its owner frame is iconified
                ((JInternalFrame)_owner).addInternalFrameListener(new InternalFrameAdapter() {
                        public void internalFrameIconified(InternalFrameEvent iie) {
                            // Checking _opened keeps a dialog the caller has hidden from
                            // reappearing when the owner is deiconified.
                            if( _opened == true ) _dialog.setVisible(false);
                        }
                        public void internalFrameDeiconified(InternalFrameEvent iie) {
                            if( _opened == true ) _dialog.setVisible(true);
                        }
                    }
                );
            }
            // Every frame in the pane is deselected before the new one is selected, so the new
            // dialog ends up as the only selected frame; a vetoed selection change is ignored.
            try {
                JInternalFrame frames[] = pane.getAllFrames();
                for( int i=0; i<frames.length; i++ )
                    frames[i].setSelected(false);
                iframe.setSelected(true);
            }
            catch(Exception ex) {}
        }
        else if(_owner instanceof Frame)
            _dialog = new JDialog((Frame)_owner, title, modal);
    }

    public DialogFrame(LxAbstractGraph graph, String title, boolean modal) {
        // The graph's view at index 0 serves as the component the owner is found from.
        this(graph.getView(0), title, modal);
    }

    public void setVisible(boolean visible) {
        _dialog.setVisible(visible);
        _opened = visible;
        // Hiding the dialog hands selection back to its internal-frame owner, and a veto is
        // ignored.
        if( _opened == false && _owner instanceof JInternalFrame ) {
            try {
                ((JInternalFrame)_owner).setSelected(true);
            }
            catch(Exception ex) {}
        }
    }

    public void show() {
        setVisible(true);
    }

    public void toFront() {
        if(_dialog instanceof Window) ((Window)_dialog).toFront();
        else if(_dialog instanceof JInternalFrame) ((JInternalFrame)_dialog).toFront();
    }

    public void requestFocus() {
        _dialog.requestFocus();
    }

    public void setTitle(String title) {
        if(_dialog instanceof Dialog) ((Dialog)_dialog).setTitle(title);
        else if(_dialog instanceof Frame) ((Frame)_dialog).setTitle(title);
        else if(_dialog instanceof JInternalFrame) ((JInternalFrame)_dialog).setTitle(title);
    }

    public void pack() {
        if(_dialog instanceof Window) ((Window)_dialog).pack();
        else if(_dialog instanceof JInternalFrame) ((JInternalFrame)_dialog).pack();
    }

    public Container getDialog() {
        return _dialog;
    }

    public Component getOwnerFrame() {
        return _owner;
    }

    public JRootPane getRootPane() {
        // Returns null when _dialog is not a RootPaneContainer, which includes the case where no
        // container was created.
        if(_dialog instanceof RootPaneContainer) return ((RootPaneContainer)_dialog).getRootPane();
        else return null;
    }

    public Container getContentPane() {
        if(_dialog instanceof RootPaneContainer) return ((RootPaneContainer)_dialog).getContentPane();
        else return null;
    }

    public void setLocationRelativeTo(Component c) {
        // A null argument falls back to the owner. JDialogs use Swing's own placement, while
        // JFrame and JInternalFrame dialogs are placed by hand below.
        Component finalc = c == null ? _owner : c;
        if(_dialog instanceof JDialog) ((JDialog)_dialog).setLocationRelativeTo(finalc);
        else {
            Component parent = null;
            if(finalc != null) {
                // Finds the nearest internal frame or desktop pane at or above the reference
                // component, which decides between relative placement and screen centering.
                if(finalc instanceof JInternalFrame) parent = finalc;
                else {
                    Component curr = finalc.getParent();
                    while(curr != null) {
                        if(curr instanceof JInternalFrame || curr instanceof JDesktopPane) {
                            parent = curr;
                            break;
                        }
                        curr = curr.getParent();
                    }
                }
            }
            // Centers on the screen when the reference is not showing or has no showing
            // internal-frame or desktop ancestor; for example, a 400x300 dialog on a 1920x1080
            // screen goes to (760, 390).
            if((finalc != null && !finalc.isShowing()) || parent == null || !parent.isShowing()) {
                Dimension dlgSize = _dialog.getSize();
                Dimension frmSize = _dialog.getToolkit().getScreenSize();
                _dialog.setLocation((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
                return;
            }
            Dimension parentSize = finalc.getSize();
            Point loc = finalc.getLocationOnScreen();
            // An internal frame is positioned in its container's coordinates, so the reference's
            // screen location is converted into them; a JFrame keeps screen coordinates.
            Container area = _dialog instanceof JInternalFrame ? _dialog.getParent() : null;
            if(area != null) SwingUtilities.convertPointFromScreen(loc, area);
            Rectangle bounds = _dialog.getBounds();
            // Centers over the reference: a reference at (100, 100) sized 600x400 with a 200x100
            // dialog gives x = 100 + 200 = 300 and y = 100 + 150 = 250.
            int x = loc.x + ((parentSize.width - bounds.width) >> 1);
            int y = loc.y + ((parentSize.height - bounds.height) >> 1);
            // The limits come from the desktop area for an internal frame and from the screen
            // otherwise.
            Dimension screenSize = area != null ? area.getSize() : _dialog.getToolkit().getScreenSize();
            // Make sure the dialog is not too tall:
            if(y + bounds.height > screenSize.height) {
                y = screenSize.height - bounds.height;
                // When pushed up from the bottom, the dialog moves beside the reference instead:
                // to its right if the reference starts in the left half of the area, otherwise to
                // its left.
                if(loc.x < screenSize.width >> 1) x = loc.x + parentSize.width;
                else x = loc.x - bounds.width;
            }
            // Make sure the dialog is not off of the right hand side of the screen:
            if(x + bounds.width > screenSize.width) {
                x = screenSize.width - bounds.width;
            }
            // Make sure the dialog is not off the left hand side of the screen:
            if(x < 0) {
                x = 0;
            }
            // The top edge is clamped last, so a dialog taller than the area still starts at y =
            // 0.
            if(y < 0) {
                y = 0;
            }
            _dialog.setLocation(x, y);
        }
    }

    public void center() {
        // Places the dialog relative to its owner; with no owner, the dialog is an ownerless
        // JFrame and ends up centered on the screen.
        setLocationRelativeTo(_owner);
    }

    public void setJMenuBar(JMenuBar menuBar) {
        if(_dialog instanceof JDialog) ((JDialog)_dialog).setJMenuBar(menuBar);
        else if(_dialog instanceof JFrame) ((JFrame)_dialog).setJMenuBar(menuBar);
        else if(_dialog instanceof JInternalFrame) ((JInternalFrame)_dialog).setJMenuBar(menuBar);
    }

    public void dispose() {
        if(_dialog instanceof Window) ((Window)_dialog).dispose();
        else if(_dialog instanceof JInternalFrame) ((JInternalFrame)_dialog).dispose();
    }

    public void setSize(int width, int height) {
        _dialog.setSize(width, height);
    }

    public void setSize(Dimension dimension) {
        _dialog.setSize(dimension);
    }

    public Dimension getMinimumSize() {
        return _dialog.getMinimumSize();
    }

    // wrapper methods for JOptionPane methods
    public static void showMessageDialog(Component parent, Object object, String title, int messageType) {
        // Both branches pass every argument straight to the same JOptionPane method.
        if(parent instanceof JInternalFrame) JOptionPane.showMessageDialog(parent, object, title, messageType);
        else JOptionPane.showMessageDialog(parent, object, title, messageType);
    }

    public static int showConfirmDialog(Component parent, Object object, String title, int optionType, int messageType) {
        if(parent instanceof JInternalFrame) return JOptionPane.showConfirmDialog(parent, object, title, optionType, messageType);
        else return JOptionPane.showConfirmDialog(parent, object, title, optionType, messageType);
    }

    public static Object showInputDialog(Component parent, Object object, String title, int messageType) {
        if(parent instanceof JInternalFrame) return JOptionPane.showInputDialog(parent, object, title, messageType);
        else return JOptionPane.showInputDialog(parent, object, title, messageType);
    }

    public static Object showInputDialog(Component parent, Object object, String title, int messageType, Icon icon, Object[] values, Object selected) {
        if(parent instanceof JInternalFrame) return JOptionPane.showInputDialog(parent, object, title, messageType, icon, values, selected);
        else return JOptionPane.showInputDialog(parent, object, title, messageType, icon, values, selected);
    }

}
