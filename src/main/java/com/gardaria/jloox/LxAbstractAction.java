/*
 * Wraps a Swing action whose label, tooltip and icon come from Resources lookups keyed by the
 * action name, and which can be attached to menus, popup menus and toolbars. addTo creates a
 * JMenuItem or JButton, adds it to the container and registers a property listener on the action,
 * so later changes to its label, icon, tooltip, enabled or state values are copied to that widget.
 * Clicks go through actionPerformed, which wraps the subclass's processAction in optional pre- and
 * post-processing hooks. The enabled state combines the requested value with an always-disabled
 * flag, and augmentList merges action arrays by name.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public abstract class LxAbstractAction extends AbstractAction implements Serializable, LxConstants {
  /**
   * Value key under which the action name is stored with putValue; augmentList merges actions by
   * this value.
   */
  private static final String COMMAND_NAME = "CommandName";

  /**
   * These keys hold the label, icon and tooltip given at setup, apart from the current NAME,
   * SMALL_ICON and SHORT_DESCRIPTION values, so setLabel, setIcon and setTooltip can change what
   * is shown while the originals stay readable.
   */
  private static final String ORIGINAL_LABEL   = "OriginalLabel";
  private static final String ORIGINAL_ICON    = "OriginalIcon";
  private static final String ORIGINAL_TIP     = "OriginalTooltip";


  /**
   * Keeps one toolbar button in step with this action: each putValue or setEnabled on the action
   * fires a property change named after its key, and the matching branch copies the new value to
   * the button.
   */
  private final static class ToolBarListener implements PropertyChangeListener {
    private final AbstractButton _button;

    public ToolBarListener(AbstractButton button) {
       _button = button;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      String prop = evt.getPropertyName();

      if (prop.equals("Name")) {
        // Label changes reach the button only while it has no icon, so a button showing an icon
        // keeps its current text.
        if (_button.getIcon() == null) {
          String msg = (String)evt.getNewValue();
          _button.setText(msg);
          _button.repaint();
        } // fi
      } else if (prop.equals("enabled")) {
        Boolean bool = (Boolean)evt.getNewValue();
        _button.setEnabled(bool.booleanValue());
        _button.repaint();
      } else if (prop.equals("SmallIcon")) {
        Icon icon = (Icon)evt.getNewValue();
        _button.setIcon(icon);
        _button.invalidate();
        _button.repaint();
      } else if (prop.equals("ShortDescription")) {
        String tooltip = (String)evt.getNewValue();
        _button.setToolTipText(tooltip);
      } else if (prop.equals("state")) {
        Boolean bool = (Boolean)evt.getNewValue();
          _button.setSelected(bool.booleanValue());
      } // fi
    }
  }


  /**
   * Same role as ToolBarListener for menu items, except that label changes are always applied and
   * a "state" change is applied through JCheckBoxMenuItem.setState.
   */
  private final static class ToolTipListener implements PropertyChangeListener {
    private final JMenuItem _item;

    public ToolTipListener(JMenuItem item) {
       _item = item;
    }

    public void propertyChange(PropertyChangeEvent evt) {
      String prop = evt.getPropertyName();

      if (prop.equals("Name")) {
        String msg = (String)evt.getNewValue();
        _item.setText(msg);
        _item.repaint();

      } else if (prop.equals("enabled")) {
        Boolean bool = (Boolean)evt.getNewValue();
        _item.setEnabled(bool.booleanValue());
        _item.repaint();
      } else if (prop.equals("SmallIcon")) {
        Icon icon = (Icon)evt.getNewValue();
        _item.setIcon(icon);
        _item.invalidate();
        _item.repaint();
      } else if (prop.equals("ShortDescription")) {
        String tooltip = (String)evt.getNewValue();
        _item.setToolTipText(tooltip);
      } else if (prop.equals("state")) {
        boolean state = ((Boolean)evt.getNewValue()).booleanValue();    
        ((JCheckBoxMenuItem)_item).setState(state);
        _item.repaint();
      } // fi
    }
  }


  public LxAbstractAction(String action_name,
                          String def_label,
                          String default_tooltip, String def_imagename, boolean enabled) {
    // The label handed to AbstractAction is Resources.get for action_name+"Label", with def_label
    // (or "???" when def_label is null) as the second argument; setOriginalLabel below then
    // records that label as the original.
    super(Resources.get(action_name+"Label", def_label == null ? "???" : def_label));
    _enabled = enabled;
    _always_disabled = false;

    setActionName(action_name);
    setOriginalLabel(getLabel());

    // Magic to select a reasonable default for the tooltip
    String tip = Resources.get(action_name+"Tooltip", default_tooltip);
    // A null tip leaves SHORT_DESCRIPTION unset rather than storing null.
    if (tip != null)
      setOriginalTooltip(tip);

    if (def_imagename != null)
      setOriginalIcon(Resources.getURL(def_imagename));

    // Applied last; with _always_disabled just set to false, the action ends up enabled exactly
    // when enabled is true.
    setEnabled(enabled);
  }


  /**
   * Creates a menu item for a JMenu or JPopupMenu parent, registers its listener and wires clicks
   * back to actionPerformed; addTo calls it only for those two parent types, which is why both
   * casts hold.
   */
  private final AbstractButton _addTo(JComponent component) {
    JMenuItem item = (JMenuItem)_getButton(component);

    addPropertyChangeListener(new ToolTipListener(item));

    if (component instanceof JMenu)
      ((JMenu)component).add(item);
    else
      ((JPopupMenu)component).add(item);

    item.setToolTipText(getTooltip());
    item.setHorizontalTextPosition(SwingConstants.RIGHT);
    item.setVerticalTextPosition(SwingConstants.CENTER);
    item.setEnabled(isEnabled());
    item.addActionListener(this);
    return item;
  }


  public final void actionPerformed(ActionEvent evt) {
    Lx.ActionProcessor caller = Lx.getActionProcessor();
    // The class enclosing the concrete action subclass, or null when that subclass is top level;
    // it is passed to both hooks.
    Class parent = getClass().getDeclaringClass();
    boolean ok = true;

    // With no processor the action always runs; otherwise preprocessing returning false skips both
    // processAction and postprocessing.
    if (caller != null)
      ok = caller.preprocessing(this, parent, evt);

    if (ok) {
      // Do the logic
      processAction(evt);

      if (caller != null)
        caller.postprocessing(this, parent, evt);
    } // fi
  }


  public abstract void processAction(ActionEvent evt);


  public final String getActionName() {
    return (String)getValue(COMMAND_NAME);
  }


  public final Icon getIcon() {
    return (Icon)getValue(SMALL_ICON);
  }


  public final String getLabel() {
    return (String)getValue(NAME);
  }


  public Icon getOriginalIcon() {
    return (Icon)getValue(ORIGINAL_ICON);
  }


  public String getOriginalLabel() {
    return (String)getValue(ORIGINAL_LABEL);
  }


  public String getOriginalTooltip() {
    return (String)getValue(ORIGINAL_TIP);
  }


  public final String getTooltip() {
    return (String)getValue(SHORT_DESCRIPTION);
  }


  public boolean isAlwaysDisabled() {
    return _always_disabled;
  }


  public final void setActionName(String action_name) {
    putValue(COMMAND_NAME, action_name);
  }


  /**
   * Reapplies the last requested state so the flag takes effect at once: after setEnabled(true),
   * setAlwaysDisabled(true) disables the action and setAlwaysDisabled(false) enables it again.
   */
  public void setAlwaysDisabled(boolean flag) {
    _always_disabled = flag;
    // Update internal state
    setEnabled(_enabled);
  }


  public void setEnabled(boolean value) {
    // _enabled keeps the requested value even while the action is forced off, so it can be
    // restored when the flag is cleared.
    _enabled = value;
    super.setEnabled(value && !_always_disabled);
  }


  public final void setIcon(Icon icon) {
    putValue(SMALL_ICON, icon);
  }


  public final void setLabel(String label) {
    putValue(NAME, label);
  }


  public void setOriginalIcon(URL imageURL) {
    if (imageURL != null) {
      ImageIcon icon = new ImageIcon(imageURL);
      if (icon != null)
        setOriginalIcon(icon);
    }
  }


  public void setOriginalIcon(Icon icon) {
    // A null icon is ignored, so an original icon once set cannot be cleared here.
    if (icon == null)
      return;

    putValue(ORIGINAL_ICON, icon);
    setIcon(icon);
  }


  public void setOriginalLabel(String label) {
    putValue(ORIGINAL_LABEL, label);
    setLabel(label);
  }
  

  public void setOriginalTooltip(String tooltip) {
    putValue(ORIGINAL_TIP, tooltip);
    setTooltip(tooltip);
  }


  public final void setTooltip(String desc) {
    putValue(SHORT_DESCRIPTION, desc);
  }


  /**
   * Merges two action arrays by action name, null names counting as "". A later entry replaces an
   * earlier one with the same name: merging {copy, paste} with {paste2}, where paste2 is also
   * named "paste", yields copy and paste2. The result follows the Hashtable's enumeration order,
   * not the input order.
   */
  public final static LxAbstractAction[] augmentList(LxAbstractAction[] array1, LxAbstractAction[] array2) {
    Hashtable ht = new Hashtable();
    LxAbstractAction[][] arrays = new LxAbstractAction[][] {array1, array2};

    for (int i=0;i<arrays.length;i++) {
      LxAbstractAction[] array = arrays[i];

      for (int j=0;j<array.length;j++) {
        LxAbstractAction a = array[j];
        String name = a.getActionName();
        ht.put((name == null) ? "" : name, a);
      } // rof
    } // rof

    LxAbstractAction[] result = new LxAbstractAction[ht.size()];
    int index = 0;

    for (Enumeration eh=ht.elements();eh.hasMoreElements();)
      result[index++] = (LxAbstractAction)eh.nextElement();

    return result;
  }


  // Return a new button! May be a JMenuItem or a AbstractButton. The
  // user must add the menuitem or button to the container.
  AbstractButton _getButton(JComponent parent) {
    // Menu parents get a JMenuItem; any other parent gets a JButton, which addTo only requests for
    // toolbars.
    AbstractButton item = null;

    if (parent instanceof JMenu || parent instanceof JPopupMenu)
      item = new JMenuItem(getLabel(), getIcon());
    else
      item = new JButton(getLabel(), getIcon());

    return item;
  }


  /**
   * Each call creates a new widget and registers a new listener on the action, so every widget the
   * action was added to stays in step; parents other than menus, popup menus and toolbars raise
   * IllegalArgumentException.
   */
  public final AbstractButton addTo(JComponent component) {
    AbstractButton button = null;

    if (component instanceof JMenu || component instanceof JPopupMenu)
      button = _addTo(component);
    else if (component instanceof JToolBar) {
      button = _getButton(component);
      ((JToolBar)component).add(button);

      addPropertyChangeListener(new ToolBarListener(button));
      button.setToolTipText(getTooltip());
      button.setHorizontalTextPosition(SwingConstants.RIGHT);
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setEnabled(isEnabled());
      button.addActionListener(this);
    } else
      throw new IllegalArgumentException("unknown parent type");


    return button;
  }


  /*
   * Internal members
   */
  private boolean _enabled;
  /**
   * Forces the effective enabled state to false whatever _enabled holds.
   */
  private boolean _always_disabled;
}
