package com.gardaria.jloox;

import java.io.Serializable;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * An abstract class defining an action that has two states, ON and OFF. Each state
 * can be represented by distinct icon, tooltip and label.
 *
 */
public abstract class LxAbstractToggleAction extends LxAbstractAction
    implements Serializable {

    //--------------------------------------------------------------------------
  private static final String ORIGINAL_LABEL = "OriginalLabel";
  private static final String ORIGINAL_ICON = "OriginalIcon";
  private static final String ORIGINAL_TIP = "OriginalTooltip";
  private static final String TOGGLE_LABEL = "ToggleLabel";
  private static final String TOGGLE_ICON = "ToggleIcon";
  private static final String TOGGLE_TIP = "ToggleTooltip";

    //--------------------------------------------------------------------------
    boolean _state = false;

    //--------------------------------------------------------------------------
    /**
     * Creates an action with the given label, tooltip, icon, etc.
     *
     * @param prefix
     *          The prefix for identifying the texts for this action
     *The key of the resource file will have the form <prefix>OriginalLabel,
     *<prefix>OriginalTooltip, <prefix>ToggleLabel and <prefix>ToggleTooltip.
     *@param lbl
     *          The default text to use for widget label.
     *@param tip
     *          The tooltip text.
     *@param iconURL
     *          The URL of the original icon. Can be null.
     *@param toggleLbl
     *          the default alternative text to use for widget label.
     *@param toggleTip
     *          the alternative tooltip text.
     *@param toggleIconURL
     *          Alternative icon URL. Can be null.
     *@param state
     *          The initial state.
     *@param enabled
     *          Whether this should be enabled initially.
     */

     public LxAbstractToggleAction(String prefix, String lbl, String tip,
        String iconURL, String toggleLbl, String toggleTip, String toggleIconURL,
        boolean state, boolean enabled)
    {
        // The superclass constructor runs first, so the original label, tooltip and icon are
        // already stored when the toggle values are added below.
        super(prefix, lbl, tip, iconURL, enabled);

        //Store the alternative parameter
        putValue(TOGGLE_LABEL, Resources.get(prefix + TOGGLE_LABEL, toggleLbl));
        // The resource text under prefix + "ToggleTooltip" is preferred, and the toggleTip
        // argument is the fallback.
        putValue(TOGGLE_TIP, Resources.get(prefix + TOGGLE_TIP, toggleTip));
        // With no toggle icon URL, no toggle icon is stored, and setState keeps whatever icon is
        // current when switching to the false state.
        if (toggleIconURL != null) {
            setToggleIcon(Resources.getURL(toggleIconURL));
        }

        // Called last so that both value sets exist before one of them is pushed into the live
        // label, tooltip and icon and a "state" change is fired.
        setState(state);
    }

    //--------------------------------------------------------------------------
    final AbstractButton _getButton(JComponent parent) {
        // Builds a widget whose initial selection matches the current state; later state changes
        // do not reach it through this method.
        AbstractButton button;
        // Inside a menu or popup the toggle shows as a check box item, and anywhere else as a
        // toggle button.
        if (parent instanceof JMenu || parent instanceof JPopupMenu) {
            button = new JCheckBoxMenuItem(getLabel(), getIcon(), getState());
        }
        else {
            button = new JToggleButton(getLabel(), getIcon(), getState());
        }

        return button;
    }

    //--------------------------------------------------------------------------
    /**
     * Returns the action state.
     *
     * @return true if the action shows its original label, tooltip and icon,
     *         otherwise false.
     */
    public final boolean getState() {
        // true means the original label, tooltip and icon are showing, and false means the toggle
        // ones are.
        return _state;
    }

    //--------------------------------------------------------------------------
    /**
     * Returns the action icon in "toggled" state.
     *
     * @see #setToggleIcon
     *
     * @return the icon.
     */
    public Icon getToggleIcon() {
        // May return null when no toggle icon was ever set.
        return (Icon)getValue(TOGGLE_ICON);
    }

    //--------------------------------------------------------------------------
    /**
     * Returns the action label in "toggled" state.
     *
     * @see #setToggleLabel
     *
     * @return the label.
     */
    public String getToggleLabel() {
        return (String)getValue(TOGGLE_LABEL);
    }

    //--------------------------------------------------------------------------
    /**
     * Returns the action tooltip in "toggled" state.
     *
     * @see #setToggleTooltip
     *
     * @return the tooltip.
     */
    public String getToggleTooltip() {
        return (String)getValue(TOGGLE_TIP);
    }

    //--------------------------------------------------------------------------
    /**
     * Defines an icon for this action in "un-toggled" state.
     *
     * @param iconURL
     *          The icon's URL.
     */
    public void setOriginalIcon(URL iconURL) {
        // A null URL is ignored, and any stored original icon is left in place.
        if (iconURL != null) {
            ImageIcon icon = new ImageIcon(iconURL);
            if (icon != null) {
                setOriginalIcon(icon);
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Defines an icon for this action in "un toggled" state.
     *
     * @param icon
     *          The icon.
     */
    public void setOriginalIcon(Icon icon) {
        // A null icon is ignored, so a stored original icon can't be cleared this way.
        if (icon == null) {
            return;
        }
        // Stored whatever the state, and shown at once only when the original set is the active
        // one (state true).
        putValue(ORIGINAL_ICON, icon);
        if (_state == true) {
            setIcon(icon);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the action label in the "toggled off" state.
     *
     * @param label
     *          The label.
     */
    public void setOriginalLabel(String label) {
        putValue(ORIGINAL_LABEL, label);

        // The live label changes only while the original set is showing, and otherwise it is
        // applied by the next setState(true).
        if (_state == true) {
            setLabel(label);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the action tooltip in the "toggled off" state.
     *
     * @param tooltip
     *          The tooltip.
     */
    public void setOriginalTooltip(String tooltip) {
        putValue(ORIGINAL_TIP, tooltip);

        // Same rule as the label: the live tooltip changes only while state is true.
        if (_state == true) {
            setTooltip(tooltip);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the action state.
     *
     * @param state
     *            <LI>true</LI> to use the original label, tooltip and icon,
     *            <LI>false</LI> to use the toggle ones.
     */
   public final void setState(boolean state) {
        // Stored before the values are applied, so setters reached from here see the new state.
        _state = state;

        String label;
        String tooltip;
        Icon icon;

        // true selects the original set and false selects the toggle set.
        if (state == true) {
            label = getOriginalLabel();
            tooltip = getOriginalTooltip();
            icon = getOriginalIcon();
        }
        else {
            label = getToggleLabel();
            tooltip = getToggleTooltip();
            icon = getToggleIcon();
        }

        //Apply the new values for label, tooltip and icon.
        if (label != null) {
            setLabel(label);
        }

        if (tooltip != null) {
            setTooltip(tooltip);
        }

        if (icon != null) {
            setIcon(icon);
        }

      // The old value is always reported as the opposite of the new one, so a property change
      // event is fired even when the state is set to the value it already had.
      firePropertyChange("state",state ? Boolean.FALSE : Boolean.TRUE,
                               state ? Boolean.TRUE : Boolean.FALSE );
    }

    //--------------------------------------------------------------------------
    /**
     * Defines an icon for this action in "toggled" state.
     *
     * @param iconURL
     *          The icon's URL.
     */
    public void setToggleIcon(URL iconURL) {
        // A null URL is ignored, and the stored toggle icon is kept.
        if (iconURL != null) {
            ImageIcon icon = new ImageIcon(iconURL);
            if (icon != null) {
                setToggleIcon(icon);
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Defines an icon for this action in "toggled" state.
     *
     * @param icon
     *          The icon.
     */
    public void setToggleIcon(Icon icon) {
        // Unlike setOriginalIcon, a null icon is stored here as well.
        putValue(TOGGLE_ICON, icon);

        // The live icon changes only while the toggle set is showing (state false).
        if (_state == false) {
            setIcon(icon);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the action label in the "toggled" state.
     *
     * @param label
     *          The label.
     */
    public void setToggleLabel(String label) {
        putValue(TOGGLE_LABEL, label);

        // The live label changes only while state is false; otherwise it is applied by the next
        // setState(false).
        if (_state == false) {
            setLabel(label);
        }
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the action tooltip in the "toggled" state.
     *
     * @param tooltip
     *          The tooltip.
     */
    public void setToggleTooltip(String tooltip) {
        putValue(TOGGLE_TIP, tooltip);

        // The live tooltip changes only while state is false.
        if (_state == false) {
            setTooltip(tooltip);
        }
    }
}
