/*
 * Builds a Swing panel of six attribute sections (colors, fill patterns, line thickness, dashes,
 * arrow types and transparency) and turns the user's choices into values and Paint objects,
 * telling registered LxAttributesListener objects about each change. Each section is an inner
 * class that owns its components and its current value; a click updates that value and fires a
 * matching event, and the panel's getters read those values. The programmatic setters mostly reuse
 * the user paths, clicking the matching button or moving the slider, while a depth counter is
 * raised so that the resulting events are flagged as programmatic. The colors and fills sections
 * share state: any change of color or background transparency refreshes the fill icons and
 * rebuilds the current paint in _createPaint. A nested modal GradientChooser edits gradient
 * geometry as an angle, an amplitude and a start offset, and a Previewer component draws the
 * result.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Line2D;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel to set graphic attributes.
 * All components can return their color, thickness, dashes, texture...
 */
public class LxAttributesPanel extends JPanel
    implements LxConstants {

    /**
     * Zero insets given to the toggle buttons of the arrows, dashes, thickness and fills sections,
     * so each icon takes up the whole button without padding.
     */
    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);

    // resources
    static final String PANEL = "attributes-panel";
    /**
     * Keys looked up through Resources.get; every lookup in this class also passes a fallback
     * string as its second argument.
     */
    static final String PANEL_TITLE = "attributes-panelTitle";
    static final String PANEL_CLOSE_STR = "attributes-panelCloseLabel";
    static final String PANEL_CLOSE_TIP = "attributes-panelCloseTooltip";
    static final String PANEL_APPLY_STR = "attributes-panelApplyLabel";
    static final String PANEL_APPLY_TIP = "attributes-panelApplyTooltip";
    static final String PANEL_LINE_COLOR_TIP = "attributes-panelLineColorLabel";
    static final String PANEL_FILL_COLOR_TIP = "attributes-panelFillColorLabel";
    static final String PANEL_TRANSPARENCY_TIP = "attributes-panelTransparencyTooltip";
    static final String PANEL_SOLID_TIP = "attributes-panelSolidTooltip";
    static final String PANEL_DASHED_TIP = "attributes-panelDashedTooltip";
    static final String PANEL_HATCH_FILL_TIP = "attributes-panelHatchFillTooltip";
    static final String PANEL_NO_FILL_TIP = "attributes-panelNoFillTooltip";
    static final String PANEL_LINE_FILL_TIP = "attributes-panelLineFillTooltip";
    static final String PANEL_FILL_FILL_TIP = "attributes-panelFillFillTooltip";
    static final String PANEL_GRADIENT_FILL_TIP = "attributes-panelGradientFillTooltip";
    static final String PANEL_BITMAP_FILL_TIP = "attributes-panelBitmapFillTooltip";
    static final String PANEL_THICK_OF_TIP = "attributes-panelThicknessOfTooltip";
    static final String PANEL_NO_THICK_TIP = "attributes-panelNoThicknessTooltip";
    static final String PANEL_TRANSPARENCY2_TIP = "attributes-panelTransparency2Tooltip";
    static final String PANEL_NO_ARROW_TIP = "attributes-panelNoArrowTooltip";
    static final String PANEL_S_ARROW_TIP = "attributes-panelStartArrowTooltip";
    static final String PANEL_E_ARROW_TIP = "attributes-panelEndArrowTooltip";
    static final String PANEL_B_ARROW_TIP = "attributes-panelBothArrowsTooltip";
    static final String PANEL_FS_ARROW_TIP = "attributes-panelFilledStartArrowTooltip";
    static final String PANEL_FE_ARROW_TIP = "attributes-panelFilledEndArrowTooltip";
    static final String PANEL_FB_ARROW_TIP = "attributes-panelFilledBothArrowsTooltip";
    static final String PANEL_M_ARROW_TIP = "attributes-panelMiddleArrowTooltip";
    static final String PANEL_FM_ARROW_TIP = "attributes-panelFilledMiddleArrowTooltip";
    static final String PANEL_EDIT_COLOR_TITLE = "attributes-panelEditColorTitle";

    // put key
    private static final String KEY = "jlooxKey";

    // attribute components border
    private static final Border BORDER = new CompoundBorder(new EtchedBorder(),
                                                            new EmptyBorder(2, 2, 2, 2));

    // default values
    private static final Color DEFAULT_FILL_COLOR = Color.white;
    /**
     * Initial colors of the Colors section, also written into the initial gradient info that the
     * Fills section keeps.
     */
    private static final Color DEFAULT_LINE_COLOR = Color.black;

    // preview strokes
    private static final Stroke STROKE_1 = new BasicStroke(1);
    private static final Stroke STROKE_4 = new BasicStroke(4);

    // --------------------------------------------------------------------------------
    // members
    // --------------------------------------------------------------------------------

    // programatically change flag
    private int _programatically = 0;

    private boolean _first_time = true;

    // listeners
    private final AttListeners _lstnrs = new AttListeners();

    // attribute components
    private final Thickness _thickness = new Thickness();
    private final Dashes _dashes = new Dashes();
    private final Colors _colors = new Colors();
    /**
     * Field order matters here: the Fills initialiser reads _colors._bg_transparent while building
     * its gradient info, so _colors must already be constructed. Field initialisers run in textual
     * order, and declaring _fills first would meet a null _colors.
     */
    private final Fills _fills = new Fills();
    private final Transparency _transparency = new Transparency();
    private final Arrows _arrows = new Arrows();

    // --------------------------------------------------------------------------------
    // constructors
    // --------------------------------------------------------------------------------

    /**
     * Constructs an LxAttributesPanel instance.
     */
    public LxAttributesPanel() {
        // call super
        super(new BorderLayout());

        // create control & button panels
        add(_createControlPanel(), BorderLayout.CENTER);
        // The section objects exist as fields before the constructor body runs, so the control
        // panel can be assembled from their ready-made panels; the Close and Apply buttons go
        // along the bottom edge.
        add(_createButtonPanel(), BorderLayout.SOUTH);

        // set the minimal panel's size
        setSize(getMinimumSize());
    }

    // --------------------------------------------------------------------------------
    // static methods
    // --------------------------------------------------------------------------------

    /**
     * Creates a dialog containing a default LxAttributesPanel instance.
     */
    public static JDialog createDialog(Component parent, String title) {
        // Delegates with a freshly built panel, which afterwards can only be reached through the
        // dialog's content pane.
        return createDialog(parent, title, new LxAttributesPanel());
    }

    // --------------------------------------------------------------------------------

    /**
     * Creates a dialog taking the specified panel and handling the focus.
     */
    public static JDialog createDialog(final Component parent, final String title, LxAttributesPanel lx_panel) {
        // create the dialog
        JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent),
                                     null != title ? title : Resources.get(PANEL_TITLE, "Graphic attributes")) {
            // Flag local to this dialog subclass: the dialog is centred on its owner frame only
            // the first time it is shown, so later shows keep the position the user chose.
            private boolean _first_time = true;
            protected void processWindowEvent(WindowEvent event) {
                // close button
                super.processWindowEvent(event);
                // The close box hides the dialog rather than disposing it, so the same dialog and
                // its panel state can be shown again.
                if (event.getID() == WindowEvent.WINDOW_CLOSING)
                    setVisible(false);
            }
            public void show() {
                if (_first_time) {
                    _first_time = false;
                    setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
                }
                super.show();
            }
        };

        // attributes panel
        dialog.getContentPane().add(lx_panel, BorderLayout.CENTER);

        // fix the dialog's size
        dialog.pack();
        // pack lays out the preferred size first, and the dialog is then sized to the minimum size
        // it reports.
        dialog.setSize(dialog.getMinimumSize());

        return dialog;
    }

    // --------------------------------------------------------------------------------
    // public methods
    // --------------------------------------------------------------------------------

    /**
     * Adds a LxAttributesListener to this attributes panel.
     */
    public void addAttributesListener(LxAttributesListener l) {
        // The AttListeners instance holds the listeners; they receive the change events fired by
        // the sections as well as the apply events sent by onApply.
        _lstnrs.add(l);
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the line arrow type of this attributes panel.
     */
    public int getLineArrow() {
        // The KEY value of the last clicked arrow button, one of 0, 1, 2, 3, 5, 6, 7, 8 or 12; it
        // starts at 0, the value of the button selected at start.
        return _arrows._val;
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the line color of this attributes panel.
     */
    public Color getLineColor() {
        // The last applied line color; _createPaint also uses it as the pattern foreground, and
        // setIcons copies it into the gradient info that recolors the fill icons.
        return _colors._line;
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the line dashes of this attributes panel.
     */
    public float[] getLineDashes() {
        // The array held by the selected dash button's KEY property, the same object as that
        // button's _values entry, so changing its contents changes what the button applies.
        return _dashes._val;
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the line thickness of this attributes panel.
     */
    public float getLineThickness() {
        // A whole number from 0 to 6, the index of the selected thickness button, returned as a
        // float; it starts at 1.
        return _thickness._val;
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the paint attribute of this attributes panel.
     */
    public Paint getPaint() {
        // Stays null until _createPaint first builds a paint; nothing in the construction path
        // calls it.
        return _fills._paint;
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the style attributes of this attributes panel.
     */
    public LxAbstractStyle getStyle() {
        // create a style
        LxAbstractStyle style = new LxStyle();

        // set the style
        style.setLineColor(getLineColor());
        // A new style is built from the current section values on every call; the arrow type is
        // not part of it and must be read with getLineArrow.
        style.setLineDashes(getLineDashes());
        style.setLineThickness(getLineThickness());
        style.setPaint(getPaint());
        style.setTransparency(getTransparency());

        return style;
    }

    // --------------------------------------------------------------------------------

    /**
     * Returns the transparency of this attributes panel.
     */
    public float getTransparency() {
        // In the range 0 to 1, taken from the slider as value/100 unless setTransparency stored an
        // exact value.
        return _transparency._val;
    }

    // --------------------------------------------------------------------------------

    /**
     * Removes a LxAttributesListener to this attributes panel.
     */
    public void removeAttributesListener(LxAttributesListener l) {
        _lstnrs.remove(l);
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the line arrow type of this attributes panel.
     */
    public void setLineArrow(int type) {
        // A counter rather than a boolean allows nesting: setStyle raises it and then calls these
        // setters, which raise and lower it again without clearing the outer level. While it is
        // non-zero, every event built by AttListeners is marked as programmatic.
        ++_programatically;
        // Clicks the matching arrow button, so the new value and the lineArrowsChanged event come
        // from that button's own listener.
        _arrows.setLineArrow(type);
        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the line color of this attributes panel.
     */
    public void setLineColor(Color color) {
        ++_programatically;
        // Recolors the line color button and, through _setLineColor, the fill icons and the
        // current paint.
        _colors.setLineColor(color);
        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the line dashes of this attributes panel.
     */
    public void setLineDashes(float[] dashes) {
        ++_programatically;
        // An array that is not one of the predefined dashes is ignored, leaving the previous
        // selection in place.
        _dashes.setLineDashes(dashes);
        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the line thickness of this attributes panel.
     */
    public void setLineThickness(float thickness) {
        ++_programatically;
        // The value is truncated to an int before a button is matched; values with no button
        // select the last one.
        _thickness.setLineThickness(thickness);
        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the paint attribute of this attributes panel.
     */
    public void setPaint(Paint paint) {
        // Order matters: the bitmap URL or gradient info is stored before setFill clicks the fill
        // button with popups turned off, because the bitmap and gradient listeners then rebuild
        // the paint from these stored values instead of asking the user. Pattern 14 is the value
        // the Fills section gives its bitmap button and 15 the value of its gradient button.
        ++_programatically;

        // get the fill pattern
        int fill_pattern = Lx.getFillPattern(paint);

        // fill pattern needs some fix
        if (fill_pattern == 14 && paint instanceof Lx.JLooxTexturePaint)
            _fills.setFillURL(((Lx.JLooxTexturePaint) paint)._image);
        else if (fill_pattern == 15 &&
                 (paint instanceof Lx.JLooxGradientPaint || paint instanceof Lx.JLooxRadialGradientPaint)) {
            // Only linear and radial gradient paints carry a GradientInfo to copy; any other paint
            // reported as pattern 15 keeps the stored info.
            if (paint instanceof Lx.JLooxGradientPaint)
                _fills.setGradientInfo(((Lx.JLooxGradientPaint) paint)._info);
            else if (paint instanceof Lx.JLooxRadialGradientPaint)
                _fills.setGradientInfo(((Lx.JLooxRadialGradientPaint) paint)._info);
        }

        // set colors then fill pattern
        _colors.setColors(paint, fill_pattern);
        // Colors are applied before the fill button is clicked, so the paint rebuilt by the click
        // uses the colors carried by the incoming paint. Example: a gradient paint gives pattern
        // 15, its info supplies fill color, line color and transparency, and clicking the gradient
        // button with popups off builds the paint from _gradient_info.
        _fills.setFill(fill_pattern);

        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the style attribute of this attributes panel.
     */
    public void setStyle(LxAbstractStyle style) {
        ++_programatically;

        // set the style
        setPaint(style.getPaint());
        // The paint goes first because setPaint also derives the line color from the paint; the
        // style's own line color, set next, then takes precedence.
        setLineColor(style.getLineColor());
        setLineDashes(style.getLineDashes());
        setLineThickness(style.getLineThickness());
        setTransparency(style.getTransparency());

        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the graphical style of the specified component attribute.
     */
    public void setStyle(LxComponent component) {
        ++_programatically;

        // it's an element
        if (component instanceof LxElement) {
            // Only LxElement instances carry a style; any other component leaves the panel
            // unchanged, and arrow elements also select their arrow type.
            setStyle(((LxElement) component).getStyle());

            // it's an arrowElement
            if (component instanceof LxArrowElement)
                setLineArrow(((LxArrowElement) component).getLineArrow());
        }

        --_programatically;
    }

    // --------------------------------------------------------------------------------

    /**
     * Sets the transparency of this attributes panel.
     */
    public void setTransparency(float transparency) {
        ++_programatically;
        // Moving the slider can round the stored value to hundredths; see Transparency._set.
        _transparency.setTransparency(transparency);
        --_programatically;
    }

    // --------------------------------------------------------------------------------
    // protected methods
    // --------------------------------------------------------------------------------

    /**
     * On Apply event.
     */
    protected void onApply() {
        // fire an ApplyEvent for all attributes
        _lstnrs.fireApply(240);
        // Each attribute event is sent whether or not its value changed, so listeners can apply
        // the whole current state; the events sit between the apply events with ids 240 and 241.
        _lstnrs.fireLineColor();
        _lstnrs.fireLineDashes();
        _lstnrs.fireLineThickness();
        _lstnrs.firePaint();
        _lstnrs.fireTransparency();
        _lstnrs.fireLineArrows();
        // Closing apply event; when onApply runs from the Apply button the counter is zero, so all
        // eight events report as non-programmatic.
        _lstnrs.fireApply(241);
    }

    // --------------------------------------------------------------------------------

    /**
     * On Close event.
     */
    protected void onClose() {
        // hide the container
        for (Component p = getParent(); p != null; p = p.getParent()) {
            // parent is a Dialog
            if (p instanceof Dialog) {
                ((Dialog) p).setVisible(false);
                // Only the nearest enclosing Dialog or JInternalFrame is hidden; if the panel sits
                // in neither, the loop reaches the top of the hierarchy and nothing happens.
                break;
            }
            // parent is an InternalFrame
            else if (p instanceof JInternalFrame) {
                ((JInternalFrame) p).setVisible(false);
                break;
            }
        }
    }

    // --------------------------------------------------------------------------------
    // private methods
    // --------------------------------------------------------------------------------

    /**
     * Creates the button panel (Close, Apply).
     */
    private final JPanel _createButtonPanel() {
        // Two buttons in a FlowLayout panel: Close calls onClose and Apply calls onApply, both
        // protected so a subclass can replace what they do.
        JPanel yes_panel = new JPanel();

        // close button
        JButton button = new JButton(Resources.get(PANEL_CLOSE_STR, "Close"));
        button.setToolTipText(Resources.get(PANEL_CLOSE_TIP, "Close dialog"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onClose();
            }
        });
        yes_panel.add(button);

        // apply button
        button = new JButton(Resources.get(PANEL_APPLY_STR, "Apply All"));
        button.setToolTipText(Resources.get(PANEL_APPLY_TIP, "Apply all attributes to selection"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onApply();
            }
        });
        yes_panel.add(button);

        return yes_panel;
    }

    // --------------------------------------------------------------------------------

    /**
     * Creates the control panel (colors, fills, thicknesses, dashes, arrows, transparency).
     */
    private final JPanel _createControlPanel() {
        // create a panel
        JPanel panel = new JPanel();
        // The sections are laid out left to right, each followed by a 5-pixel rigid gap; the
        // panels added are the sections' own fields, which their methods later search by component
        // index.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        // add sections: colors, fills, thickness, dashes, arrows, transparency
        panel.add(_colors._panel);
        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        panel.add(_fills._panel);
        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        panel.add(_thickness._panel);
        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        panel.add(_dashes._panel);
        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        panel.add(_arrows._panel);
        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        panel.add(_transparency._panel);
        panel.add(Box.createRigidArea(new Dimension(5, 1)));
        return panel;
    }

    // --------------------------------------------------------------------------------

    /**
     * Create the selected paint attribute and
     * update both the Fills object and the listeners.
     */
    private final void _createPaint() {
        // gradient fill pattern is selected
        if (_fills._gradient) {
            // A gradient selection builds a linear paint for type 0 or a radial one for type 1;
            // any other type leaves the paint unchanged, and in every case the method returns
            // without reaching the image branch.
            if (_fills._gradient_info._type == 0)
                _fills.setPaint(Lx._getGradientPaint(_fills._gradient_info));
            else if (_fills._gradient_info._type == 1)
                _fills.setPaint(Lx._getRadialGradientPaint(_fills._gradient_info));
            
            return;
        }
        // bitmap or pre-defined fill pattern is selected
        else {
            // extract the image
            Image image;

            // bitmap image
            if (null != _fills._bitmap_url) {
                // A bitmap URL takes precedence over the pattern index; it is non-null only after
                // the bitmap button chose an image or setPaint stored a texture's URL, and pattern
                // and gradient selection reset it to null.
                try {
                    image = Lx.getImage(_fills._bitmap_url);
                }
                catch (Exception exc) {
                    System.err.println("LxAttributesPanel: bad image");
                    // If loading fails, the previous paint is kept and no paint event is fired.
                    return;   // don't refresh anything
                }
            }
            // pre-defined fill pattern
            else
                image = Lx.getFillPatternImage(_fills.getPatternIndex());

            // background
            Color bg = null;

            // The background stays null, so no background color reaches getFillPatternPaint, only
            // while transparency is on and the image is not the one served for pattern 2, the
            // fill-color button's value. Example: a hatch with transparency off gets _colors._fill
            // as background; with it on, null.
            if (!_colors._bg_transparent || image == Lx.getFillPatternImage(2))
                bg = _colors._fill;

            // create the paint
            _fills.setPaint(Lx.getFillPatternPaint(image, _colors._line, bg));
        }
    }

    // --------------------------------------------------------------------------------
    // private classes
    // --------------------------------------------------------------------------------

    /**
     * A private class to fire the listeners (all types).
     */
    private final class AttListeners extends Listener {

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        public void fireApply(final int id) {
            // Each fire method hands the inherited fire a Feeder: getEvent builds an
            // LxAttributesEvent from this panel, an id and the programmatic flag, and fire casts
            // the listener and calls the matching LxAttributesListener method.
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    // The flag is read when the event is built, so an apply sent during a
                    // programmatic update is marked as programmatic.
                    return new LxAttributesEvent(LxAttributesPanel.this, id, _programatically != 0);
                }
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).applyAttributes((LxAttributesEvent) event);
                }
            });
        }

        // --------------------------------------------------------------------------------

        public void fireLineArrows() {
            // Event ids used by these methods: 234 line color, 235 dashes, 236 thickness, 237
            // paint, 238 transparency and 239 arrows; the apply events carry whatever id onApply
            // passes.
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    return new LxAttributesEvent(LxAttributesPanel.this,
                                                 239,
                                                 _programatically != 0);
                }
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).lineArrowsChanged((LxAttributesEvent) event);
                }
            });
        }

        // --------------------------------------------------------------------------------

        public void fireLineColor() {
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    return new LxAttributesEvent(LxAttributesPanel.this,
                                                 234,
                                                 _programatically != 0);
                }
                // Reached from Colors._setLineColor only when the stored color becomes a different
                // object, and from onApply every time.
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).lineColorChanged((LxAttributesEvent) event);
                }
            });
        }

        // --------------------------------------------------------------------------------

        public void fireLineDashes() {
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    return new LxAttributesEvent(LxAttributesPanel.this,
                                                 235,
                                                 _programatically != 0);
                }
                // Follows every dash button click, including clicks on the already selected button
                // and those made by setLineDashes.
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).lineDashesChanged((LxAttributesEvent) event);
                }
            });
        }

        // --------------------------------------------------------------------------------

        public void fireLineThickness() {
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    return new LxAttributesEvent(LxAttributesPanel.this,
                                                 236,
                                                 _programatically != 0);
                }
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).lineThicknessChanged((LxAttributesEvent) event);
                }
            });
        }

        // --------------------------------------------------------------------------------

        public void firePaint() {
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    return new LxAttributesEvent(LxAttributesPanel.this,
                                                 237,
                                                 _programatically != 0);
                }
                // Paint events come from several places: Fills.setPaint when the paint object
                // changes, the fill button listeners, color and transparency changes in Colors,
                // and onApply, so one user action can produce more than one call.
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).paintChanged((LxAttributesEvent) event);
                }
            });
        }

        // --------------------------------------------------------------------------------

        public void fireTransparency() {
            fire(new Feeder() {
                public Object getEvent(Object src) {
                    return new LxAttributesEvent(LxAttributesPanel.this,
                                                 238,
                                                 _programatically != 0);
                }
                // Called by Transparency._set and by onApply.
                public void fire(Object listener, Object event) {
                    ((LxAttributesListener) listener).transparencyChanged((LxAttributesEvent) event);
                }
            });
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * The arrows type section.
     */
    private final class Arrows {
        // components
        private final JPanel _panel = new JPanel();

        // value
        private int _val = 0;

        // states
        private final boolean _states[] = { true, false, false, false, false, false, false, false, false };

        // int values
        private final int _values[] = { 0, 1, 2, 3, 5, 6, 7, 8, 12 };

        // images
        private final String _images[] = { "line2.gif",
                                           "arrow1.gif",
                                           "arrow2.gif",
                                           "arrow3.gif",
                                           "arrow4.gif",
                                           "arrow5.gif",
                                           "arrow6.gif",
                                           "arrow7.gif",
                                           "arrow8.gif" };

        // prefix (unused)
        private final String _prefix = Resources.get(PANEL_THICK_OF_TIP, "Line thickness of") + " ";

        // tooltips
        private final String _tooltips[] = { Resources.get(PANEL_NO_ARROW_TIP, "No arrows"),
                                             Resources.get(PANEL_S_ARROW_TIP, "Start arrow"),
                                             Resources.get(PANEL_E_ARROW_TIP, "End arrow"),
                                             Resources.get(PANEL_B_ARROW_TIP, "Both arrows"),
                                             Resources.get(PANEL_FS_ARROW_TIP, "Filled start arrow"),
                                             Resources.get(PANEL_FE_ARROW_TIP, "Filled end arrow"),
                                             Resources.get(PANEL_FB_ARROW_TIP, "Filled start and end arrows"),
                                             Resources.get(PANEL_M_ARROW_TIP, "Middle arrow"),
                                             Resources.get(PANEL_FM_ARROW_TIP, "Filled middle arrow") };

        /**
         * Builds nine toggle buttons from the parallel arrays _images, _values, _tooltips and
         * _states; index i of each array describes the same button, so the arrays must keep the
         * same length. Only the first starts selected, matching _val = 0.
         */
        Arrows() {
            // button group for panel
            final ButtonGroup group = new ButtonGroup();

            // action listener
            final ActionListener listener = new ActionListener() {
                // The value is read from the clicked button's KEY property, so user clicks and
                // programmatic doClick calls update _val the same way.
                public void actionPerformed(ActionEvent e) {
                    // new arrow type value
                    _val = ((Integer) ((JToggleButton) e.getSource()).getClientProperty(KEY)).intValue();
                    _lstnrs.fireLineArrows();
                }
            };

            // panel setup
            _panel.setBorder(BORDER);
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.Y_AXIS));

            int i, n;
            for (i = 0, n = _states.length; i < n; ++i) {
                // button
                JToggleButton button = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/" + _images[i]),
                                                         _states[i]);
                // The stored values skip 4, 9, 10 and 11, so setLineArrow finds no exact match for
                // those.
                button.putClientProperty(KEY, new Integer(_values[i]));
                button.setToolTipText(_tooltips[i]);
                button.setMargin(NO_MARGIN);
                button.addActionListener(listener);
                // The ButtonGroup keeps only one arrow button selected at a time.
                group.add(button);
                _panel.add(button);
            }
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Sets the arrow type of this graphic attribute.
         */
        public final void setLineArrow(int type) {
            // Linear search by KEY value. On a match n becomes i + 1, so after the decrement n is
            // the matching index; with no match n stays the button count and the decrement picks
            // the last button. Example: type 4 matches none of the nine values, so the ninth
            // button, value 12, is clicked.
            int n = _panel.getComponentCount();

            // search arrow type
            for (int i = 0; i < n; ++i) {
                JComponent comp = (JComponent) _panel.getComponent(i);

                // arrow type
                if (((Integer) comp.getClientProperty(KEY)).intValue() == type) {
                    // arrow type is stored
                    n = i + 1;
                    break;
                }
            }

            // index of the found button (the last one if none matched)
            --n;

            AbstractButton abs_btn = (AbstractButton) _panel.getComponent(n);
            // doClick(0) selects the button and runs its listener with no press delay, which
            // stores _val and fires lineArrowsChanged.
            abs_btn.doClick(0);
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * The colors section.
     */
    private final class Colors {
        // components
        private final JPanel _panel = new JPanel();

        // values
        private Color _fill = DEFAULT_FILL_COLOR;
        /**
         * _fill always holds an opaque color, since _setFillColor rebuilds it from red, green and
         * blue only; _line is stored exactly as given.
         */
        private Color _line = DEFAULT_LINE_COLOR;

        // background transparency
        private boolean _bg_transparent = false;

        /**
         * Builds three rows: component 0 is the line color button, 1 the fill color button and 2
         * the pattern transparency toggle. setColors and setLineColor fetch these by index, so the
         * add order must stay as it is.
         */
        Colors() {
            // panel setup
            _panel.setLayout(new GridLayout(3, 1, 5, 10));
            _panel.setBorder(BORDER);

            // Line color button
            JButton button = new JButton(Resources.getIcon("com/gardaria/jloox/images/white.gif"));
            button.setToolTipText(Resources.get(PANEL_LINE_COLOR_TIP, "Line color"));
            // The button's background holds the shown line color; _setColor opens the chooser with
            // it as the starting color.
            button.setBackground(_line);
            button.setForeground(Color.white);
            _panel.add(button);
            button.addActionListener(new ActionListener() {
                // _setColor already recolored the button, so null is passed instead of the button;
                // after a cancel the current color comes back and is applied again.
                public void actionPerformed(ActionEvent e) {
                    // change color
                    _setLineColor(null, _setColor((JButton) e.getSource()));
                }
            });

            // Fill color button
            button = new JButton(Resources.getIcon("com/gardaria/jloox/images/white.gif"));
            button.setToolTipText(Resources.get(PANEL_FILL_COLOR_TIP, "Fill color"));
            button.setBackground(_fill);
            _panel.add(button);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // change color
                    _setFillColor(null, _setColor((JButton) e.getSource()));
                }
            });

            // get size
            Dimension size = button.getSize();

            // toggle button
            JToggleButton toggle = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/nontransparent.gif"),
                                                     _bg_transparent);
            toggle.setBorder(new EmptyBorder(0, 0, 0, 0));
            toggle.setSize(size);
            toggle.setSelectedIcon(Resources.getIcon("com/gardaria/jloox/images/transparent.gif"));
            toggle.setToolTipText(Resources.get(PANEL_TRANSPARENCY_TIP, "Pattern transparency"));
            _panel.add(toggle);
            toggle.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The toggle has already flipped its selected state when this runs, so that
                    // state is the requested transparency; no button is passed, so
                    // _setTransparency applies it instead of clicking again.
                    AbstractButton abs_btn = (JToggleButton) e.getSource();

                    // change transparency
                    _setTransparency(null, abs_btn.isSelected());
                }
            });
        }

        // --------------------------------------------------------------------------------
        // private methods
        // --------------------------------------------------------------------------------

        /**
         * Allow users to select a color for an associated widget.
         */
        private final Color _setColor(JButton button) {
            // get the current color
            Color current = button.getBackground();

            // choose a new color
            Color new_color = JColorChooser.showDialog(LxAttributesPanel.this,
                                                       Resources.get(PANEL_EDIT_COLOR_TITLE, "edit") + " " + button.getToolTipText(),
                                                       current);

            // return
            if (null == new_color)
                return current;

            // change the color and store it
            button.setBackground(new_color);
            // Reached only when a color was chosen: JColorChooser.showDialog returns null on
            // cancel, and the method then returned the button's unchanged background above.
            return new_color;
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Sets the colors using the specified paint and pattern.
         */
        public final void setColors(Paint paint, int fill_pattern) {
            // Branches on the fill pattern of the paint: 0, no fill, only turns background
            // transparency on; 1 uses the paint as line color and 2 as fill color, a JLooxColor's
            // other color filling the remaining slot; 15 reads both colors and transparency from
            // the gradient info; other values are handled only for texture paints. Transparency
            // goes through the toggle, component 2.
            if (fill_pattern == 0) {
                // transparent
                _setTransparency((AbstractButton) _panel.getComponent(2), true);
            }
            else if (fill_pattern == 1) {
                // color
                setLineColor((Color) paint);

                if (paint instanceof Lx.JLooxColor) {
                    // secondary color
                    Color c = ((Lx.JLooxColor) paint)._other_color;

                    if (null != c)
                        _setFillColor((AbstractButton) _panel.getComponent(1), c);
                }

                // transparent
                _setTransparency((AbstractButton) _panel.getComponent(2), true);
            }
            else if (fill_pattern == 2) {
                // color
                _setFillColor((AbstractButton) _panel.getComponent(1), (Color) paint);

                if (paint instanceof Lx.JLooxColor && null != ((Lx.JLooxColor) paint)._other_color)
                    setLineColor(((Lx.JLooxColor) paint)._other_color);

                // transparent
                _setTransparency((AbstractButton) _panel.getComponent(2), true);
            }
            else if (fill_pattern == 15) {
                // gradient infos
                Lx.GradientInfo info = null;

                if (paint instanceof Lx.JLooxGradientPaint || paint instanceof Lx.JLooxRadialGradientPaint) {
                    if (paint instanceof Lx.JLooxGradientPaint)
                        info = ((Lx.JLooxGradientPaint) paint)._info;
                    else if (paint instanceof Lx.JLooxRadialGradientPaint)
                        info = ((Lx.JLooxRadialGradientPaint) paint)._info;
                    else
                        return;

                    // fill color
                    _setFillColor((AbstractButton) _panel.getComponent(1), info._fill_color);

                    // line color
                    setLineColor(info._line_color);

                    // transparent
                    _setTransparency((AbstractButton) _panel.getComponent(2), info._transparent);
                }
            }
            else if (paint instanceof Lx.JLooxTexturePaint) {
                // line color
                if (null != ((Lx.JLooxTexturePaint) paint)._fg)
                    setLineColor(((Lx.JLooxTexturePaint) paint)._fg);

                // get the secondary color
                Color c = ((Lx.JLooxTexturePaint) paint)._bg;

                // A texture with no background color turns transparency on; one with a background
                // makes it the fill color and turns transparency off. Example: a texture with _fg
                // blue and _bg null sets the line color to blue and turns transparency on.
                if (null != c)
                    _setFillColor((AbstractButton) _panel.getComponent(1), c);

                // transparent
                _setTransparency((AbstractButton) _panel.getComponent(2), c == null);
            }
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the fill color, refresh the associated button if not null.
         */
        private final void _setFillColor(AbstractButton button, Color color) {
            // non null button
            if (null != button) {
                // Only red, green and blue are copied, for the button and for the stored fill
                // alike, so any alpha is dropped; a half-transparent red becomes opaque red.
                button.setBackground(new Color(color.getRed(), color.getGreen(), color.getBlue()));
                button.repaint();
            }

            // Order: store the color, refresh the icons, rebuild the paint, then fire; setIcons
            // and _createPaint both read _fill, so they must follow the assignment. The test after
            // them compares references, and since _fill is a new object here, paintChanged fires
            // on each call besides any event from Fills.setPaint.
            Color prev = _fill;

            // change the fill color
            _fill = new Color(color.getRed(), color.getGreen(), color.getBlue());

            // update icons
            _fills.setIcons();

            // create the paint
            _createPaint();

            // fire a listener
            if (_fill != prev)
                _lstnrs.firePaint();
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the line color, refresh the associated button if not null.
         */
        private final void _setLineColor(AbstractButton button, Color color) {
            // non null button
            if (null != button) {
                // Unlike the fill color, the line color is stored and shown as given, alpha
                // included.
                button.setBackground(color);
                button.repaint();
            }

            // Same order as _setFillColor, but lineColorChanged fires only when the new color is a
            // different object from the old one; passing the same Color instance again fires
            // nothing.
            Color prev = _line;

            // change the line color
            _line = color;

            // update icons
            _fills.setIcons();

            // create the paint
            _createPaint();

            // fire a listener
            if (_line != prev)
                _lstnrs.fireLineColor();
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the line color and refreshes the line color button.
         */
        public final void setLineColor(Color color) {
            // Component 0 is the line color button, created first in the constructor.
            _setLineColor((AbstractButton) _panel.getComponent(0), color);
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the transparency attribute, refresh the associated button if not null.
         */
        private final void _setTransparency(AbstractButton button, boolean transparent) {
            // When the value already matches, nothing happens. With a button, the change is made
            // by clicking it: the toggle flips its state and its listener calls back here with a
            // null button, which performs the update below, and this call returns right after the
            // click so the work is not done twice. This relies on the toggle's selected state
            // mirroring _bg_transparent.
            if (_bg_transparent == transparent)
                return;

            if (null != button) {
                button.doClick();
                return;
            }

            // change transparency
            _bg_transparent = transparent;

            // Turning transparency on first puts the current fill color on the fill-color button,
            // before setIcons refreshes all icons from the new state.
            if (_bg_transparent)
                _fills.setFillColor(_fill);

            // update icons
            _fills.setIcons();

            // create the paint
            _createPaint();

            // fire listeners
            _lstnrs.firePaint();
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * The dashes section.
     */
    private final class Dashes {
        // components
        private final JPanel _panel = new JPanel();

        // dashes value
        private float[] _val = Lx.getPredefinedDashes(0);

        // states
        private final boolean _states[] = { true, false, false, false, false, false, false };

        // dashes values
        private final float[][] _values = { Lx.getPredefinedDashes(0),
                                            Lx.getPredefinedDashes(1),
                                            Lx.getPredefinedDashes(2),
                                            Lx.getPredefinedDashes(3),
                                            Lx.getPredefinedDashes(4),
                                            Lx.getPredefinedDashes(5),
                                            Lx.getPredefinedDashes(6) };

        // images
        private final String _images[] = { "line2.gif",
                                           "dash2.gif",
                                           "dash7.gif",
                                           "dash4.gif",
                                           "dash5.gif",
                                           "dash6.gif",
                                           "dash3.gif" };

        // tooltips
        private final String _tooltips[] = { Resources.get(PANEL_SOLID_TIP, "Solid line style"),
                                             Resources.get(PANEL_DASHED_TIP, "dashed line"),
                                             Resources.get(PANEL_DASHED_TIP, "dashed line"),
                                             Resources.get(PANEL_DASHED_TIP, "dashed line"),
                                             Resources.get(PANEL_DASHED_TIP, "dashed line"),
                                             Resources.get(PANEL_DASHED_TIP, "dashed line"),
                                             Resources.get(PANEL_DASHED_TIP, "dashed line") };

        /**
         * Seven buttons from parallel arrays; button i carries predefined dashes i as its KEY
         * property, so a component index equals the predefined index that setLineDashes looks up.
         * The first button, the solid one, starts selected, matching the initial _val.
         */
        Dashes() {
            // button group for panel
            final ButtonGroup group = new ButtonGroup();

            // action listener
            final ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // new dashes value
                    _val = (float[]) ((AbstractButton) e.getSource()).getClientProperty(KEY);
                    // Fires on every click, even when the same dash button is clicked again.
                    _lstnrs.fireLineDashes();
                }
            };

            // panel setup
            _panel.setBorder(BORDER);
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.Y_AXIS));

            int i, n;
            for (i = 0, n = _states.length; i < n; ++i) {
                // a button
                JToggleButton button = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/" + _images[i]), _states[i]);
                button.putClientProperty(KEY, _values[i]);
                button.setMargin(NO_MARGIN);
                button.setToolTipText(_tooltips[i]);
                button.addActionListener(listener);
                group.add(button);
                _panel.add(button);
            }
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Sets the dashes attribute by clicking the matching predefined button.
         */
        public final void setLineDashes(float[] dashes) {
            // get index of this dashes
            int index = Lx.getPredefinedDashesIndex(dashes);

            // getPredefinedDashesIndex yields -1 for an array that is not predefined; the
            // selection and _val then stay as they are and no event fires.
            if (-1 == index)
                return;

            // click associated button
            AbstractButton abs_btn = (AbstractButton) _panel.getComponent(index);
            abs_btn.doClick(0);
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * A gradient dialog, taking a gradient info as argument
     * and returning a new gradient info when closing.
     */
    static final class GradientChooser extends JDialog
        implements LxConstants {

        // resources
        private static final String DIALOG = "gradient-dialog";
        /**
         * Modal dialog that edits a gradient as three numbers: an angle in degrees, an amplitude
         * giving the distance from the start point to the end point, and a start offset along the
         * gradient direction. Each has a slider and a text field kept in step, and every change
         * recomputes the start and end points in _update and redraws the preview. Colors and
         * transparency are not edited here; they are taken unchanged from the GradientInfo given
         * to the constructor.
         */
        private static final String DIALOG_TILTLE = "gradient-dialogTitle";
        private static final String DIALOG_ANGLE_STR = "gradient-dialogAngleLabel";
        private static final String DIALOG_AMPLITUDE_STR = "gradient-dialogAmplitudeLabel";
        private static final String DIALOG_START_STR = "gradient-dialogStartLabel";
        private static final String DIALOG_RADIAL_STR = "gradient-dialogRadialLabel";
        private static final String DIALOG_CYCLIC_STR = "gradient-dialogCyclicLabel";
        private static final String DIALOG_OK_STR = "gradient-dialogOKLabel";
        private static final String DIALOG_CANCEL_STR = "gradient-dialogCancelLabel";
        private static final String DIALOG_RESET_STR = "gradient-dialogResetLabel";

        // angle value
        private float _angle = 0.00f;

        // start spacing
        private float _spacing = 10.00f;

        // start point
        private float _start = 0.00f;

        // start point
        private float _startX = 0.00f;
        /**
         * Points derived by _update from angle, amplitude and start offset; _getSelectedGradient
         * builds its result from them, and the end point here is absolute even for radial
         * gradients.
         */
        private float _startY = 0.00f;

        // end point
        private float _endX = 10.00f;
        private float _endY = 0.00f;

        // radians
        private static float _radians = 0.01745329252f;

        // misc
        private boolean _updating = false;

        // default gradient
        private final Lx.GradientInfo _default;

        // Number of FocusJTextField in ErrorMode:
	    // if we have three FocusJTextField in error,we don't want
        // to receive three MessageErrorBox

        public int nbErrorBox = 0;

        // components
        private final JLabel _angleLabel = new JLabel(Resources.get(DIALOG_ANGLE_STR, "Angle:"));
        /**
         * The slider ranges only limit dragging; the text fields accept any float, and only the
         * angle is wrapped into -180 to 180.
         */
        private final JSlider _angleSlider = new JSlider(-180, 180);
        /**
         * Passing the chooser lets each field count its open error boxes in nbErrorBox.
         */
        private final FocusJTextField _angleText = new FocusJTextField(this,"",6);
        private final JLabel _spacingLabel = new JLabel(Resources.get(DIALOG_AMPLITUDE_STR, "Amplitude:"));
        private final JSlider _spacingSlider = new JSlider(0, 200);
        private final FocusJTextField _spacingText = new FocusJTextField(this,"",6);
        private final JLabel _startLabel = new JLabel(Resources.get(DIALOG_START_STR, "Start:"));
        private final JSlider _startSlider = new JSlider(-200, 200);
        private final FocusJTextField _startText = new FocusJTextField(this,"",6);
        private final JCheckBox _radial = new JCheckBox(Resources.get(DIALOG_RADIAL_STR,
                                                                      "Radial gradient"));
        private final JCheckBox _cyclic = new JCheckBox(Resources.get(DIALOG_CYCLIC_STR, "Cyclic"));
        /**
         * Draws the current gradient; _update passes each new geometry to it.
         */
        private final Previewer _preview = new Previewer();

        // should cancel this gradient ?
        private static boolean _cancel = false;

        // FocusJTextField override to having keyboard focus
        // and do some error checking

        static final class FocusJTextField extends JTextField {

            // resources
            private static final String DIALOG = "gradient-dialog";
            private static final String DIALOG_ERROR_TITLE = "gradient-dialogErrorTitle";
            private static final String BAD_FORMAT_ERR = "gradient-dialogBadFormatError";

            final GradientChooser chooser;
            public FocusJTextField(GradientChooser gch,String text, int columns) {
                super(text,columns);
                chooser = gch;
                // A lost focus runs the action listeners, so a typed value is applied on tab or
                // click elsewhere, not only on Enter.
                addFocusListener(new FocusAdapter() {
                        public void focusLost(FocusEvent e) {
                            _fireActionPerformed();
                        }
                    });
            }

            /**
             * True when the text parses as a float; OK and Cancel check all three fields with it
             * before hiding the dialog.
             */
            public boolean CheckValid(){
                try{
                    Float.valueOf(this.getText()).floatValue();
                    return(true);
                }
                catch(NumberFormatException exp){
                }
                return(false);
            }
            /**
             * Returns the parsed text; on a parse failure it puts the fallback value back into the
             * field, shows an error box and returns the fallback. Example: typing abc into the
             * angle field while the angle is 45.0 resets the text to 45.0 and returns 45.0.
             */
            public float ToFloat(float value){
                try{
                    return Float.valueOf(this.getText()).floatValue();
                }
                catch(NumberFormatException exp){
                    // Raised for as long as the modal error box is open, so OK and Cancel do
                    // nothing while it is shown.
                    chooser.nbErrorBox++;
                    this.setText(""+value);                                 // Set the text to the old value
                    JOptionPane.showConfirmDialog(this,
                                                  Resources.get(BAD_FORMAT_ERR,
                                                                "Bad Format: Value is not a valid float"),
                                                  Resources.get(DIALOG_ERROR_TITLE, "Gradient Error"),
                                                  JOptionPane.DEFAULT_OPTION,
                                                  JOptionPane.ERROR_MESSAGE);
                    chooser.nbErrorBox--;
                }
                return(value);
            }

            // pass to the parent
            public void _fireActionPerformed() {
                // Runs the field's action listeners, the same ones Enter triggers.
                fireActionPerformed();
            }
        }

        // --------------------------------------------------------------------------------
        // constructor
        // --------------------------------------------------------------------------------

        /**
         * Creates a new gradient dialog using the specified parent
         * and default gradient info.
         */
        public GradientChooser(Component parent, String title, final Lx.GradientInfo def) {
            // init dialog
            super(JOptionPane.getFrameForComponent(parent), title, true);

            // Kept for its colors, transparency and type, which the result copies, and for its
            // geometry, which Reset restores.
            _default = def;

            // window's content
            Container content = getContentPane();

            // main panel
            final JPanel main = new JPanel();
            final JPanel controls = new JPanel();
            final JPanel preview = new JPanel();
            final JPanel button_panel = new JPanel();

            // layout
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();

            /*
             * Fill Angle section
             */

            // craft the slider of angle
            _angleSlider.setPaintTicks(true);
            // Angle slider from -180 to 180 degrees with labelled ticks every 90 and minor ticks
            // every 45.
            _angleSlider.setMajorTickSpacing(90);
            _angleSlider.setMinorTickSpacing(45);
            _angleSlider.setPaintLabels(true);
            _angleSlider.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        // _updating is set while code moves the slider itself, so the slider does
                        // not push its truncated int back into _angle and the text field.
                        if (_updating)
                            return;

                        // get the slider's value
                        _angle = _angleSlider.getValue();

                        // change the text area
                        _angleText.setText("" + _angle);
                        _update();
                    }
                });

            // craft the textbox of angle
            _angleText.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // entered value
                        _angle = _angleText.ToFloat(_angle);

                        // Values outside -180 to 180 are wrapped; Java's % keeps the sign of the
                        // dividend, so both corrections are needed. Examples: 400 gives 40; -190
                        // stays -190 after % and becomes 170; 540 gives 180 and is kept.
                        if (_angle > 180 || _angle < -180) {
                            _angle %= 360;
                            if (_angle > 180) _angle -= 360;
                            if (_angle < -180) _angle += 360;

                            _angleText.setText("" + _angle);
                        }

                        // change the slider
                        _updating = true;
                        // The slider shows the truncated value while _angle keeps the exact float:
                        // 12.5 stays 12.5 while the slider moves to 12.
                        _angleSlider.setValue((int) _angle);
                        _updating = false;
                        _update();
                    }
                });

            /*
             * Fill Spacing section
             */

            // craft the slider of amplitude
            _spacingSlider.setPaintTicks(true);
            _spacingSlider.setMajorTickSpacing(50);
            _spacingSlider.setMinorTickSpacing(25);
            _spacingSlider.setPaintLabels(true);
            _spacingSlider.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        if (_updating)
                            return;

                        // get the slider's value
                        _spacing = _spacingSlider.getValue();

                        // change the text area
                        _spacingText.setText("" + _spacing);
                        _update();
                    }
                });

            // craft the textbox of amplitude
            _spacingText.addActionListener(new ActionListener() {
                    // The amplitude is not range-checked; a typed value beyond the slider's range
                    // is still kept in _spacing and used by _update.
                    public void actionPerformed(ActionEvent e) {
                        // entered value
                        _spacing = _spacingText.ToFloat(_spacing);

                        // change the slider
                        _updating = true;
                        _spacingSlider.setValue((int) _spacing);
                        _updating = false;
                        _update();
                    }
                });

            /*
             * Fill Start offset section
             */

            // craft the slider of start offset
            _startSlider.setPaintTicks(true);
            _startSlider.setMajorTickSpacing(100);
            _startSlider.setMinorTickSpacing(50);
            _startSlider.setPaintLabels(true);
            _startSlider.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        if (_updating)
                            return;

                        // get the slider's value
                        _start = _startSlider.getValue();

                        // change the text area
                        _startText.setText("" + _start);
                        _update();
                    }
                });

            // craft the text area of start offset
            _startText.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // entered value
                        _start = _startText.ToFloat(_start);

                        // change the slider
                        _updating = true;
                        _startSlider.setValue((int) _start);
                        _updating = false;
                        _update();
                    }
                });

            /*
             * Fill Toggle buttons
             */

            // create the radial toggle button
            _radial.addItemListener(new ItemListener() {
                    // The preview's radial paint takes no cyclic argument, so the cyclic box is
                    // disabled while radial is selected.
                    public void itemStateChanged(ItemEvent e) {
                        // enable the cyclic button
                        _cyclic.setEnabled(!_radial.isSelected());

                        _update();
                    }
                });
            // Selected after the listener is attached, so a radial default also disables the
            // cyclic box.
            _radial.setSelected(def._type == 1);

            // create the cyclic toggle button
            _cyclic.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        _update();
                    }
                });

            /*
             * Assemble controls panel
             */
            controls.setLayout(gridbag);
            // The controls form a grid of three rows of label, slider and text field, a fourth row
            // with the two check boxes, and the preview beside them in column 3, spanning four
            // rows.
            controls.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(3, 3, 3, 3)));

            // first line
            constraints.weighty = 1.0f;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(3, 3, 3, 3);
            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 0;
            constraints.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(_angleLabel, constraints);
            controls.add(_angleLabel);

            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(_angleSlider, constraints);
            controls.add(_angleSlider);

            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            gridbag.setConstraints(_angleText, constraints);
            controls.add(_angleText);

            // second line
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(_spacingLabel, constraints);
            controls.add(_spacingLabel);

            // gridx -1 is GridBagConstraints.RELATIVE, placing the slider right after the label on
            // the same row.
            constraints.gridx = -1;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(_spacingSlider, constraints);
            controls.add(_spacingSlider);

            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            gridbag.setConstraints(_spacingText, constraints);
            controls.add(_spacingText);

            // third line
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.EAST;
            gridbag.setConstraints(_startLabel, constraints);
            controls.add(_startLabel);

            constraints.gridx = -1;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.CENTER;
            gridbag.setConstraints(_startSlider, constraints);
            controls.add(_startSlider);

            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            gridbag.setConstraints(_startText, constraints);
            controls.add(_startText);

            // fourth line
            constraints.weightx = 1;
            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.gridwidth = 3;
            gridbag.setConstraints(_radial, constraints);
            controls.add(_radial);

            constraints.weightx = 1;
            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.gridwidth = 3;
            gridbag.setConstraints(_cyclic, constraints);
            controls.add(_cyclic);

            // assemble preview
            preview.setBorder(new BevelBorder(BevelBorder.LOWERED));
            preview.add(_preview);

            constraints.weightx = 0;
            // REMAINDER with gridheight 4 lets the preview take the rest of the width beside all
            // four control rows.
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.gridheight = 4;
            constraints.gridx = 3;
            constraints.gridy = 0;
            gridbag.setConstraints(preview, constraints);
            controls.add(preview);

            main.setLayout(new BorderLayout());
            main.setBorder(new EmptyBorder(6, 6, 6, 6));
            main.add(controls, BorderLayout.CENTER);

            // create the initial gradient
            _resetGradient();

            button_panel.setLayout(new FlowLayout(FlowLayout.CENTER));
            JButton button = new JButton(Resources.get(DIALOG_OK_STR, "OK"));
            getRootPane().setDefaultButton(button);
            button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // try to update the state

                        if(nbErrorBox==0 &&_angleText.CheckValid() && _spacingText.CheckValid() && _startText.CheckValid()){

                            // OK closes only when no error box is open and all three fields parse;
                            // _cancel false makes _getSelectedGradient build a result.
                            _cancel = false;
                            setVisible(false);
                        }
                    }
                });
            button_panel.add(button);
            button = new JButton(Resources.get(DIALOG_CANCEL_STR, "Cancel"));
            ActionListener cl = (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        // try to update the state

                        if(nbErrorBox==0 && _angleText.CheckValid() && _spacingText.CheckValid() && _startText.CheckValid()){
                            // Cancel applies the same check as OK before hiding; _cancel true
                            // makes _getSelectedGradient return null.
                            _cancel = true;
                            setVisible(false);
                        }
                    }
                });

            // Escape anywhere in the focused window runs the same cancel listener.
            main.registerKeyboardAction(cl, KeyStroke.getKeyStroke((char) KeyEvent.VK_ESCAPE),
                                        JComponent.WHEN_IN_FOCUSED_WINDOW);
            button.addActionListener(cl);
            button_panel.add(button);
            button = new JButton(Resources.get(DIALOG_RESET_STR, "Reset"));
            button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Reset restores angle, amplitude, start offset and the cyclic state from
                        // the default info; the radial box keeps its state.
                        _resetGradient();
                    }
                });
            button_panel.add(button);
            main.add(button_panel, BorderLayout.SOUTH);
            content.add(main);
            pack();
            // Centred on the parent after pack, so the final size is known.
            setLocationRelativeTo(parent);
        }

        // --------------------------------------------------------------------------------
        // private methods
        // --------------------------------------------------------------------------------

        /**
         * Get the selected gradient.
         */
        private Lx.GradientInfo _getSelectedGradient() {
            // A linear result stores the absolute end point and type 0; a radial one stores the
            // end as an offset from the start and type 1, the form _resetGradient expects for type
            // 1. Example: start (0,10) and end (0,60) give end (0,60) for linear and (0,50) for
            // radial.
            if (!_cancel) {
                if (!_radial.isSelected())
                    return new Lx.GradientInfo(_startX,
                                               _startY,
                                               _endX,
                                               _endY,
                                               _cyclic.isSelected(),
                                               _default._fill_color,
                                               _default._line_color,
                                               _default._transparent,
                                               0);
                else
                    return new Lx.GradientInfo(_startX,
                                               _startY,
                                               _endX - _startX,
                                               _endY - _startY,
                                               _cyclic.isSelected(),
                                               _default._fill_color,
                                               _default._line_color,
                                               _default._transparent,
                                               1);
            }

            // A cancelled dialog yields null, which the Fills gradient listener treats as no
            // change.
            return null;
        }

        // --------------------------------------------------------------------------------

        /**
         * Resets the current gradient from the default gradient info.
         */
        private void _resetGradient() {
            // update members
            _angle = (float) Math.toDegrees(Math.atan2(_default._end_y - _default._start_y,
                                                       _default._end_x - _default._start_x));

            // update members
            double x = _default._end_x - _default._start_x;
            // The angle comes from the end fields minus the start fields via atan2, in degrees.
            // The amplitude is the length of that vector, except for radial info, whose end fields
            // already hold the offset. The start offset projects the start point onto the unit
            // direction. Example with the initial Fills info (-10,-10) to (10,10): angle 45,
            // amplitude about 28.28, start about -14.14, and _update gives back (-10,-10) and
            // (10,10).
            double y = _default._end_y - _default._start_y;

            if (_default._type == 1) {
                x = _default._end_x;
                y = _default._end_y;
            }

            _spacing = (float) Math.sqrt(x * x + y * y);

            // update members
            _start = (float) (_default._start_x * Math.cos(_radians * _angle) +
                              _default._start_y * Math.sin(_radians * _angle));

            // revert start amplitude
            if (_spacing < 0) {
                _spacing = -_spacing;
                _angle += 180;

                if (_angle > 180)
                    _angle -= 360;
            }

            // update components
            _updating = true;

            // _updating stays on while the components are set, so the slider listeners do not
            // replace the exact float values with the sliders' truncated ints.
            _angleText.setText("" + _angle);
            _angleSlider.setValue((int) _angle);

            _spacingText.setText("" + _spacing);
            _spacingSlider.setValue((int) _spacing);

            _startText.setText("" + _start);
            _startSlider.setValue((int) _start);

            _updating = false;

            // A change of the cyclic box calls _update through its item listener; the final
            // _update covers the case where it does not change.
            _cyclic.setSelected(_default._cyclic);

            _update();
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Shows a gradient dialog and returns the created gradient info (null if cancelled).
         */
        public static Lx.GradientInfo showDialog(Component parent, String title, final Lx.GradientInfo def) {
            // create the dialog
            GradientChooser dialog = new GradientChooser(parent, title, def);

            // The close box only hides the dialog and the component listener disposes it once
            // hidden; the dialog is modal, so show() blocks until then, and the result is read
            // afterwards from the chooser's plain fields.
            dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        e.getWindow().setVisible(false);
                    }
                });

            dialog.addComponentListener(new ComponentAdapter() {
                    public void componentHidden(ComponentEvent e) {
                        ((Window) e.getComponent()).dispose();
                    }
                });

            // show the dialog
            dialog.show();

            // return the new gradient
            return dialog._getSelectedGradient();
        }

        // --------------------------------------------------------------------------------

        /**
         * Updates the look of the gradient (cheapest way
         * to update, no rebuild from scratch).
         */
        private void _update() {
            // cosinus & sinus
            final float cosinus = (float) Math.cos(_radians * _angle);
            // _radians turns degrees into radians. The start point lies _start units from the
            // origin along the direction, and the end point _spacing units further. Example: angle
            // 90, start 10, amplitude 50 give cos about 0 and sin 1, so start (0,10) and end
            // (0,60).
            final float sinus = (float) Math.sin(_radians * _angle);

            // start coordinates
            _startX = cosinus * _start;
            _startY = sinus * _start;

            // end coordinates
            _endX = _startX + cosinus * _spacing;
            // The preview receives four times the unit vector as its direction, which makes each
            // end tick 8 pixels long.
            _endY = _startY + sinus * _spacing;

            // config the preview panel
            _preview.setPaint(_startX, _startY, _default._fill_color,
                              _endX, _endY, _default._line_color,
                              4 * cosinus, 4 * sinus,
                              _cyclic.isSelected(), _radial.isSelected());
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * The fills section.
     */
    final class Fills {
        // components
        private final JPanel _panel = new JPanel();
        /**
         * Sixteen toggle buttons share one ButtonGroup, each carrying a fill pattern value as its
         * KEY property; the selected one is remembered in _pattern_btn, and _gradient or
         * _bitmap_url tell _createPaint whether to build a gradient, load a bitmap or use the
         * predefined pattern image. setIcons copies the current colors and transparency from
         * Colors into _gradient_info and re-filters every icon except the first, no-fill one,
         * relying on the group returning buttons in the order they were added.
         */
        private final ButtonGroup _fill_group = new ButtonGroup();

        // fill pattern specifics
        private boolean _gradient = false;
        /**
         * True only while setFill clicks a button, so the gradient and bitmap listeners reuse
         * stored data instead of opening their dialogs.
         */
        private boolean _no_popup = false;
        /**
         * Set by the bitmap dialog or setFillURL and cleared by pattern and gradient selection;
         * while it is non-null, _createPaint loads this image.
         */
        private URL _bitmap_url = null;

        // pattern button
        private AbstractButton _pattern_btn = null;

        // fill fill button
        private AbstractButton _fill_btn = null;

        // gradient info store
        Lx.GradientInfo _gradient_info = new Lx.GradientInfo(-10.0f,
                                                             -10.0f,
                                                             10.0f,
                                                             10.0f,
                                                             true,
                                                             DEFAULT_FILL_COLOR,
                                                             DEFAULT_LINE_COLOR,
                                                             _colors._bg_transparent,
                                                             0);

        // current paint
        private Paint _paint = null;

        /**
         * Builds the buttons from parallel arrays of listener, initial state, tooltip and value.
         * Positive values name predefined pattern images; the three negative ones stand for the
         * no-fill, gradient and bitmap buttons, use bundled gif icons and are rewritten in place
         * to 0, 15 and 14, the values stored on those buttons. The 16 buttons fill an 8 by 2 grid.
         */
        Fills() {
            // button group for panel
            final ButtonGroup group = _fill_group;

            // listeners for fill pattern selection
            ActionListener listener1 = new ActionListener() {
                    // Pattern buttons clear gradient and bitmap mode before rebuilding, so a
                    // previously loaded bitmap stops applying.
                    public void actionPerformed(ActionEvent e) {
                        // store the button
                        _pattern_btn = (AbstractButton) e.getSource();

                        // not a special fill pattern
                        _gradient = false;
                        _bitmap_url = null;

                        // create the paint
                        _createPaint();

                        // fire a listener
                        _lstnrs.firePaint();
                    }
                };

            // listener for gradient fill pattern selection
            ActionListener listener2 = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // On user clicks the gradient chooser opens; a cancel, or a result equal
                        // to the current info, returns before gradient mode is set or the paint
                        // rebuilt.
                        if (!_no_popup) {
                            Lx.GradientInfo res = GradientChooser.showDialog(LxAttributesPanel.this,
                                                                             Resources.get(PANEL_TITLE,
                                                                                           "Gradient dialog"),
                                                                             _gradient_info);

                            // cancelled
                            if (null == res)
                                return;

                            // set preferences
                            if (_gradient_info.equals(res))
                                return;

                            // The stored object is replaced here, so later setGradientInfo and
                            // setIcons calls write into this result object.
                            _gradient_info = res;
                        }

                        _gradient = true;
                        _bitmap_url = null;

                        // store the button
                        _pattern_btn = (AbstractButton) e.getSource();

                        // create the paint
                        _createPaint();

                        // fire a listener
                        _lstnrs.firePaint();
                    }
                };

            // listener for bitmap fill pattern selection
            ActionListener listener3 = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // On user clicks an image URL is requested; a cancel returns before
                        // gradient mode, the button or the paint change.
                        if (!_no_popup) {
                            // fetch image from URL
                            URL res = LxAbstractImage._showImageDialog(LxAttributesPanel.this, null);

                            // cancelled
                            if (null == res)
                                return;

                            // set preferences
                            _bitmap_url = res;
                        }

                        // With _no_popup set, the URL stored earlier by setFillURL is the one
                        // used.
                        _gradient = false;

                        // store the button
                        _pattern_btn = (AbstractButton) e.getSource();

                        // create the paint
                        _createPaint();

                        // fire a listener
                        _lstnrs.firePaint();
                    }
                };

            // fill array listeners
            ActionListener listeners[] = { listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener1,
                                           listener2,
                                           listener3 };

            // fill array states
            boolean states[] = { true, false, false, false, false, false, false, false, false,
                                 false, false, false, false, false, false, false };

            // tooltip
            final String tooltip = Resources.get(PANEL_HATCH_FILL_TIP, "Fill with hatch pattern");

            // fill array tooltips
            String tooltips[] = { Resources.get(PANEL_NO_FILL_TIP, "No fill"),
                                  tooltip,
                                  Resources.get(PANEL_LINE_FILL_TIP, "Fill with line color"),
                                  tooltip,
                                  Resources.get(PANEL_FILL_FILL_TIP, "Fill with fill color"),
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  tooltip,
                                  Resources.get(PANEL_GRADIENT_FILL_TIP, "Gradient fill"),
                                  Resources.get(PANEL_BITMAP_FILL_TIP, "Bitmap fill") };

            // lx values: negative ones are processed differently
            int values[] = { -1, 7, 1, 8, 2, 9, 3, 10, 4, 11, 5, 12, 6, 13, -2, -3 };

            // panel setup
            _panel.setLayout(new GridLayout(8, 2));
            _panel.setBorder(BORDER);

            int i, n;
            for (i = 0, n = values.length; i < n; ++i) {
                // image
                Image image;

                // create the button
                if (values[i] >= 0) {
                    image = Lx.getFillPatternImage(values[i]);
                }
                else {
                    String name = "";

                    // get the associated gif image
                    switch (values[i]) {
                    // The no-fill button gets value 0, which setColors handles by turning
                    // background transparency on.
                    case -1: name = "empty.gif";
                        values[i] = 0;
                        break;

                    case -2: name = "gradient.gif";
                        values[i] = 15;
                        break;

                    case -3: name = "bitmap.gif";
                        values[i] = 14;
                        break;

                    // Any other negative value has no icon and makes construction fail.
                    default: throw new IllegalArgumentException("unknown gif file");
                    }

                    // extract the image
                    image = Resources.getImage("com/gardaria/jloox/images/" + name);
                }

                // create the icon
                ImageIcon icon = new ImageIcon(image);

                // create the button
                JToggleButton button = new JToggleButton(icon, states[i]);
                button.setToolTipText(tooltips[i]);
                button.addActionListener(listeners[i]);
                button.setMargin(NO_MARGIN);
                // The stored value, after the rewrite above, is what getPatternIndex and setFill
                // match against.
                button.putClientProperty(KEY, new Integer(values[i]));
                group.add(button);
                // Added before _updateIcon runs below, which reads the parent's background when
                // transparency is on.
                _panel.add(button);

                // fill icon
                if (values[i] == 2) {
                    // The button for pattern 2 is remembered as _fill_btn so setFillColor can
                    // recolor it; every button but the first then gets its icon filtered, while
                    // the first becomes the initial _pattern_btn.
                    button.setBackground(_gradient_info._fill_color);
                    _fill_btn = button;
                }

                // set default pattern
                if (i == 0)
                    _pattern_btn = button;
                else
                    _updateIcon(button);
            }
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Extracts integer index by loox value of selected pattern.
         */
        public final int getPatternIndex() {
            // The KEY value of the last selected pattern button; until another is clicked, the
            // first, no-fill button with value 0.
            return ((Integer) _pattern_btn.getClientProperty(KEY)).intValue();
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the fill pattern attribute by clicking the matching button without popups.
         */
        public final void setFill(int fill_pattern) {
            // Finds the button whose value equals fill_pattern and clicks it with popups
            // suppressed; an unmatched value clicks nothing and leaves the selection and the paint
            // as they were.
            int n = _panel.getComponentCount();

            for (int i = 0; i < n; ++i) {
                AbstractButton abs_btn = (AbstractButton) _panel.getComponent(i);

                // matching fill pattern
                if (((Integer) ((JToggleButton) abs_btn).getClientProperty(KEY)).intValue() == fill_pattern) {
                    // doClick runs the listener before returning, so the flag covers exactly that
                    // click and is cleared right after it.
                    _no_popup = true;
                    abs_btn.doClick(0);
                    _no_popup = false;
                    break;
                }
            }
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the fill color.
         */
        public final void setFillColor(Color color) {
            // get the fill button
            _fill_btn.setBackground(color);
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the fill url attribute.
         */
        public final void setFillURL(Image image) {
            // get the image's URL
            _bitmap_url = Lx.getURLFromImage(image);
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the gradient info attribute.
         */
        public final void setGradientInfo(Lx.GradientInfo info) {
            // Every field is copied into the existing info object instead of keeping the argument,
            // so later writes by setIcons do not reach the caller's object.
            _gradient_info._start_x = info._start_x;
            _gradient_info._start_y = info._start_y;

            _gradient_info._end_x = info._end_x;
            _gradient_info._end_y = info._end_y;

            _gradient_info._cyclic = info._cyclic;
            _gradient_info._transparent = info._transparent;

            _gradient_info._fill_color = info._fill_color;
            _gradient_info._line_color = info._line_color;

            _gradient_info._type = info._type;
        }

        // --------------------------------------------------------------------------------

        /**
         * Reset the icons with fills's current parameters.
         */
        public final void setIcons() {
            // get transparency
            _gradient_info._transparent = _colors._bg_transparent;

            // get background color
            _gradient_info._fill_color = _colors._fill;

            // get the line color
            _gradient_info._line_color = _colors._line;

            // for each button
            Enumeration entries = _fill_group.getElements();

            // skip the none pattern
            entries.nextElement();

            // run the enumerator
            for (; entries.hasMoreElements();)
                _updateIcon((JToggleButton) entries.nextElement());
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the paint attribute.
         */
        public final void setPaint(Paint paint) {
            // idem
            if (paint == _paint)
                return;

            // set the new paint
            _paint = paint;

            // fire paint listeners
            _lstnrs.firePaint();
        }

        // --------------------------------------------------------------------------------
        // private methods
        // --------------------------------------------------------------------------------

        /**
         * Creates a new image from the specified button's image,
         * changing black by the current gradient's line color value.
         * Finally sets the new image as icon of the specified button.
         */
        private final Image _updateIcon(AbstractButton button) {
            // buffered image
            Image image = ((ImageIcon) button.getIcon()).getImage();

            // create a new filtered image with the black color replaced by line color
            ImageProducer producer = new FilteredImageSource(image.getSource(),
                                                             new RGBImageFilter() {
                                                                 {
                                                                     // can filter index colors
                                                                     canFilterIndexColorModel = true;
                                                                 }
                                                                 // Only pixels exactly equal to opaque black are
                                                                 // swapped for the current line color; all others
                                                                 // keep their value. canFilterIndexColorModel lets
                                                                 // the filter act on palette entries instead of on
                                                                 // each pixel.
                                                                 public int filterRGB(int x, int y, int rgb) {
                                                                     if (rgb == Color.black.getRGB())
                                                                         rgb = _gradient_info._line_color.getRGB();

                                                                     return rgb;
                                                                 }
                                                             });

            // creates a new image icon with the producer
            ImageIcon icon = new ImageIcon(button.createImage(producer));

            // transparency is activated
            if (_gradient_info._transparent)
                button.setBackground(button.getParent().getBackground());
            else
                button.setBackground(_gradient_info._fill_color);

            // sets icon
            button.setIcon(icon);

            // The constructor and setIcons ignore the returned image; they rely on the icon and
            // background set on the button.
            return icon.getImage();
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * A private class to preview gradients.
     */
    private static final class Previewer extends JComponent {
        // storage
        private Paint _paint = Color.black;

        // start point
        private float _startX = 0;
        private float _startY = 0;

        // end point
        private float _endX = 0;
        private float _endY = 0;

        // direction
        private float _dirX = 0;
        /**
         * Direction vector; the end ticks run along (-_dirY, _dirX), perpendicular to it. Example:
         * angle 0 gives direction (4,0), so the start tick goes from (x, y+4) to (x, y-4).
         */
        private float _dirY = 0;

        // --------------------------------------------------------------------------------
        // constructor
        // --------------------------------------------------------------------------------

        public Previewer() {
            // Painting moves the origin to the centre of this 200 by 200 area, matching the
            // coordinates _update computes around (0,0).
            setPreferredSize(new Dimension(200, 200));
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * The painting method.
         */
        public void paint(Graphics g) {
            // Graphics2D let us use Java 2D API
            Graphics2D g2 = (Graphics2D) g;

            // translate to specified point
            g2.translate(100.0, 100.0);

            // background
            g2.setPaint(_paint);
            // Fills the whole area with the gradient, then draws the markers: a cross at the
            // origin, the start-to-end line and a tick across each end.
            g2.fill(new Rectangle2DDouble(-100, -100, 200, 200));

            // black cross
            g2.setColor(Color.black);
            // Each marker is drawn twice, first with the 4-pixel black stroke and then the 1-pixel
            // white one, so it stays visible over light and dark gradients.
            g2.setStroke(STROKE_4);
            g2.draw(new Line2D.Float(-4, 0, 4, 0));
            g2.draw(new Line2D.Float(0, -4, 0, 4));

            // line [start, end]
            g2.draw(new Line2D.Float(_startX, _startY, _endX, _endY));

            // start direction
            g2.draw(new Line2D.Float(_startX - _dirY, _startY + _dirX, _startX + _dirY, _startY - _dirX));

            // end direction
            g2.draw(new Line2D.Float(_endX - _dirY, _endY + _dirX, _endX + _dirY, _endY - _dirX));

            // white cross
            g2.setColor(Color.white);
            g2.setStroke(STROKE_1);
            g2.draw(new Line2D.Float(-4, 0, 4, 0));
            g2.draw(new Line2D.Float(0, -4, 0, 4));

            // line [start, end]
            g2.draw(new Line2D.Float(_startX, _startY, _endX, _endY));

            // start direction
            g2.draw(new Line2D.Float(_startX - _dirY, _startY + _dirX, _startX + _dirY, _startY - _dirX));

            // end direction
            g2.draw(new Line2D.Float(_endX - _dirY, _endY + _dirX, _endX + _dirY, _endY - _dirX));

            // translate back
            g2.translate(-100.0, -100.0);
        }

        // --------------------------------------------------------------------------------

        /**
         * Sets the gradient's paint.
         */
        public void setPaint(float o_startX, float o_startY,
                             Color s_color,
                             float o_endX, float o_endY,
                             Color e_color,
                             float dirX, float dirY,
                             boolean cyclic,
                             boolean radial) {
            // create the gradient paint
            if (!radial)
                _paint = Lx.getGradientPaint(o_startX, o_startY,
                                             s_color,
                                             o_endX, o_endY,
                                             e_color,
                                             cyclic);
            else
                _paint = Lx.getRadialGradientPaint(o_startX, o_startY,
                                                   s_color,
                                                   o_endX - o_startX, o_endY - o_startY,
                                                   e_color);

            // sets start point
            _startX = o_startX;
            // A radial paint receives the end as an offset from the start and no cyclic flag, the
            // same conversion _getSelectedGradient uses for its radial result.
            _startY = o_startY;

            // sets end point
            _endX = o_endX;
            _endY = o_endY;

            // sets direction
            _dirX = dirX;
            _dirY = dirY;

            // repaint
            repaint();
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * The thickness section.
     */
    private final class Thickness {
        // components
        private final JPanel _panel = new JPanel();

        // thickness value
        private float _val = 1;

        // states
        private final boolean _states[] = { false, true, false, false, false, false, false };

        // images
        private final String _images[] = { "linempty.gif",
                                           "line1.gif",
                                           "line2.gif",
                                           "line3.gif",
                                           "line4.gif",
                                           "line5.gif",
                                           "line6.gif" };

        // prefix
        private final String _prefix = Resources.get(PANEL_THICK_OF_TIP, "Line thickness of") + " ";

        // tooltips
        private final String _tooltips[] = { Resources.get(PANEL_NO_THICK_TIP, "No line thickness"),
                                             _prefix + "1",
                                             _prefix + "2",
                                             _prefix + "3",
                                             _prefix + "4",
                                             _prefix + "5",
                                             _prefix + "6" };

        /**
         * Seven buttons whose KEY is their index, so button i means thickness i and the first
         * means no thickness; the second starts selected, matching _val = 1.
         */
        Thickness() {
            // button group for panel
            final ButtonGroup group = new ButtonGroup();

            // action listener
            final ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // new thickness value
                    _val = ((Integer) ((JToggleButton) e.getSource()).getClientProperty(KEY)).intValue();
                    _lstnrs.fireLineThickness();
                }
            };

            // panel setup
            _panel.setBorder(BORDER);
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.Y_AXIS));

            int i, n;
            for (i = 0, n = _states.length; i < n; ++i) {
                // create the button
                JToggleButton button = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/" + _images[i]),
                                                         _states[i]);
                button.putClientProperty(KEY, new Integer(i));
                button.setToolTipText(_tooltips[i]);
                button.setMargin(NO_MARGIN);
                button.addActionListener(listener);
                group.add(button);
                _panel.add(button);
            }
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Sets the thickness attribute by clicking the matching button.
         */
        public final void setLineThickness(float thickness) {
            // Example: 2.7 truncates to 2 and clicks the third button; 9 or -1 match nothing, so n
            // stays 7 and the decrement clicks the last button, thickness 6.
            int val = (int) thickness;

            int n = _panel.getComponentCount();

            // search thickness
            for (int i = 0; i < n; ++i) {
                JComponent comp = (JComponent) _panel.getComponent(i);

                // matching thickness
                if (((Integer) comp.getClientProperty(KEY)).intValue() == val) {
                    // thickness is stored
                    n = i + 1;
                    break;
                }
            }

            // index of the found button (the last one if none matched)
            --n;

            AbstractButton abs_btn = (AbstractButton) _panel.getComponent(n);
            abs_btn.doClick(0);
        }
    }

    // --------------------------------------------------------------------------------

    /**
     * The transparency section.
     */
    private final class Transparency {
        // components
        private final JPanel _panel = new JPanel();

        // value
        private float _val = 1;

        /**
         * One vertical slider from 0 to 100 starting at 100; its value divided by 100 is the
         * transparency, so 75 gives 0.75.
         */
        Transparency() {
            // panel setup
            _panel.setBorder(BORDER);
            _panel.setLayout(new BoxLayout(_panel, BoxLayout.Y_AXIS));

            // create slider
            final JSlider slider = new JSlider(JSlider.VERTICAL, 0, 100, 100);
            slider.setPaintTicks(true);
            slider.setMajorTickSpacing(20);
            slider.setMinorTickSpacing(5);
            slider.setPaintLabels(true);
            slider.setToolTipText(Resources.get(PANEL_TRANSPARENCY2_TIP, "Transparency"));
            slider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    _set(null, slider.getValue() / 100.0f);
                }
            });
            _panel.add(slider);
        }

        // --------------------------------------------------------------------------------
        // private methods
        // --------------------------------------------------------------------------------

        /**
         * Sets the transparency attribute, refresh the associated slider if not null.
         */
        private final void _set(JSlider slider, float transparency) {
            // _val is set before the slider moves. If the move changes the slider's value, its
            // listener calls back with a null slider and value/100, overwriting _val and firing
            // once, and this call then fires again. Example: 0.337 is stored, the slider moves to
            // 33 and the callback stores 0.33, which remains. When the slider already shows that
            // value, no callback happens and the exact float stays.
            _val = transparency;

            // get the slider
            if (null != slider)
                slider.setValue((int) (transparency * 100));

            _lstnrs.fireTransparency();
        }

        // --------------------------------------------------------------------------------
        // public methods
        // --------------------------------------------------------------------------------

        /**
         * Sets the transparency attribute and refreshes the slider.
         */
        public final void setTransparency(float transparency) {
            // get slider
            JSlider slider = (JSlider) _panel.getComponent(0);

            // The slider is component 0, the only one added to the panel.
            _set(slider, transparency);
        }
    }
}
