/*
 * Builds a modal print setup dialog for an LxAbstractView with four tabs: paper size and margins,
 * the part of the view to print, how that part spreads over pages, and a page-by-page preview.
 * Each tab's Apply button, Default button and Enter in its text fields read that tab's fields,
 * build a fresh LxAbstractView.PrintData into _data, then call _tab_lstnr. That listener copies
 * _data back into the fields of whichever tab is showing and repaints that tab's preview. Lengths
 * are held in page format units and shown in cm or inches through JDoubleField, whose unit-bearing
 * instances register in _unit_fields so the unit buttons convert them together. Print hands _data
 * to the PrinterJob as its Pageable.
 */
package com.gardaria.jloox;

import com.gardaria.gis.jloox.LxGisLxView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Callers read the outcome through getPrintData and getPrintJob once the dialog is hidden. The
 * fields below are the state shared by every listener built in the constructor.
 */
class PrintDialog extends JDialog implements LxConstants {

    /**
     * One shared Insets value, used as the padding of every grid cell and inside the etched
     * borders.
     */
    private static final Insets STD_INSETS = new Insets(3, 3, 3, 3);
    /**
     * Prefix of every resource key below. Each Resources.get call also passes the English text to
     * show when no resource is found.
     */
    private static final String ACTION = "print-view-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_PAPER_STR = ACTION + "PaperLabel";
    private static final String DIALOG_SELECTION_STR = ACTION + "SelectionLabel";
    private static final String DIALOG_PAGES_STR = ACTION + "PagesLabel";
    private static final String DIALOG_PREVIEW_STR = ACTION + "PreviewLabel";
    private static final String DIALOG_FORMAT_STR = ACTION + "FormatLabel";
    private static final String DIALOG_CUSTOM_STR = ACTION + "CustomLabel";
    private static final String DIALOG_ORIENTATION_STR = ACTION + "OrientationLabel";
    private static final String DIALOG_PWIDTH_STR = ACTION + "PageWidthLabel";
    private static final String DIALOG_PHEIGHT_STR = ACTION + "PageHeightLabel";
    private static final String DIALOG_TOPM_STR = ACTION + "TopMarginLabel";
    private static final String DIALOG_BOTTOMM_STR = ACTION + "BottomMarginLabel";
    private static final String DIALOG_LEFTM_STR = ACTION + "LeftMarginLabel";
    private static final String DIALOG_RIGHTM_STR = ACTION + "RightMarginLabel";
    private static final String DIALOG_VSTARTX_STR = ACTION + "ViewStartXLabel";
    private static final String DIALOG_VSTARTY_STR = ACTION + "ViewStartYLabel";
    private static final String DIALOG_VWIDTH_STR = ACTION + "ViewWidthLabel";
    private static final String DIALOG_VHEIGHT_STR = ACTION + "ViewHeightLabel";
    private static final String DIALOG_TRIMMED_STR = ACTION + "TrimmedLabel";
    private static final String DIALOG_TPOS_STR = ACTION + "PrintPositionLabel";
    private static final String DIALOG_TSTARTX_STR = ACTION + "PrintStartXLabel";
    private static final String DIALOG_TSTARTY_STR = ACTION + "PrintStartYLabel";
    private static final String DIALOG_TWIDTH_STR = ACTION + "PrintWidthLabel";
    private static final String DIALOG_THEIGHT_STR = ACTION + "PrintHeightLabel";
    private static final String DIALOG_TRESOL_STR = ACTION + "PrintResolutionLabel";
    private static final String DIALOG_TPAGES_STR = ACTION + "PrintPagesLabel";
    private static final String DIALOG_PPAGE_STR = ACTION + "PreviewPageLabel";
    private static final String DIALOG_APPLY_STR = ACTION + "ApplyLabel";
    private static final String DIALOG_PRINT_STR = ACTION + "PrintLabel";
    private static final String DIALOG_CLOSE_STR = ACTION + "CloseLabel";
    private static final String DIALOG_DEFAULT_ALL_STR = ACTION + "DefaultAllLabel";
    private static final String DIALOG_DEFAULT_STR = ACTION + "DefaultLabel";
    private static final String DIALOG_UNIT_STR = ACTION + "UnitLabel";
    private static final String DIALOG_CM_STR = ACTION + "CmLabel";
    private static final String DIALOG_INCH_STR = ACTION + "InchLabel";
    private static final String DIALOG_ERROR_TITLE = ACTION + "ErrorTitle";
    private static final String BAD_FORMAT_ERR = ACTION + "BadFormatError";
    private static final String PRINT_ERR = ACTION + "PrintError";

    /**
     * Shows at most two decimals and always a dot as separator, matching Double.valueOf, which
     * JDoubleField uses to parse the text back. For example, 21.0 shows as 21 and 8.2677 as 8.27.
     */
    private final DecimalFormat _dformat;
    /**
     * Only JDoubleFields built with a unit other than 0 register here. The six paper fields, the
     * four print position and size fields and the resolution field fill exactly these 11 slots.
     * One more such field would drive the registration loop past the end of the array.
     */
    private final JDoubleField[] _unit_fields;

    /**
     * Obtained once, so validatePage, setPageable and print all act on the same job, which
     * getPrintJob also returns.
     */
    private final PrinterJob _printJob;

    /**
     * Refresh callback, assigned near the end of the constructor. Every apply and default action
     * calls it with null after replacing _data, so none of those actions may run before it is
     * assigned.
     */
    private ChangeListener _tab_lstnr;
    /**
     * Current settings. Actions replace it with a new PrintData rather than editing it in place,
     * except the orientation listener, which first sets the orientation on the PageFormat that
     * getPageFormat returns.
     */
    LxAbstractView.PrintData _data;

    /**
     * Zero-based index of the page shown on the preview tab, counted row by row across the page
     * grid.
     */
    int _current_page;

    public PrintDialog(LxAbstractView view) {
        // The owner is the frame containing the view. Passing true makes the dialog modal, so
        // showing it blocks the caller until Print or Close hides it.
        super(JOptionPane.getFrameForComponent(view), true);

        _dformat = new DecimalFormat("0.##",
                new DecimalFormatSymbols(Locale.US));
        // Filled by the JDoubleField constructors further down. Those constructors format their
        // initial value, so _dformat must already be set when they run.
        _unit_fields = new JDoubleField[11];
        _printJob = PrinterJob.getPrinterJob();
        _tab_lstnr = null;
        _data = null;
        _current_page = 0;

        // Placeholder with every argument null. The three default actions run at the end of the
        // constructor replace it.
        _data = view.new PrintData(null, null, null);

        // An outer gap, an etched line and inner padding. The same instance borders every panel
        // and preview.
        CompoundBorder global_border = new CompoundBorder(
                new EmptyBorder(6, 6, 6, 6), new CompoundBorder(
                new EtchedBorder(), new EmptyBorder(STD_INSETS)));

        // Paper tab
        setTitle(Resources.get(DIALOG_TITLE, "Print view"));

        // Draws the current sheet in white with its imageable area in gray, scaled to 80 percent
        // of the largest fit and centred. For a 200 by 200 component and A4 (595.3 by 841.9),
        // scale = 0.8 * min(0.336, 0.238) = 0.19. That gives a sheet about 113 by 160 with its
        // corner at (43, 20).
        final JComponent paper_preview = new JComponent() {
            public void paint(Graphics g) {
                super.paint(g);

                PageFormat pf = _data.getPageFormat();

                double w = this.getWidth();
                double h = this.getHeight();
                double pw = pf.getWidth();
                double ph = pf.getHeight();
                // The smaller ratio lets the whole page fit both ways, and 0.8 leaves a margin
                // around it.
                double scale = 0.8 * Math.min(w / pw, h / ph);

                pw *= scale;
                ph *= scale;
                double x = 0.5 * (w - pw);
                double y = 0.5 * (h - ph);
                int px = (int) x;
                int py = (int) y;
                int ppw = (int) pw;
                int pph = (int) ph;

                // Print the "paper"
                g.setColor(Color.white);
                g.fillRect(px, py, ppw, pph);
                g.setColor(Color.gray);
                g.fillRect((int) (x + pf.getImageableX() * scale),
                        (int) (y + pf.getImageableY() * scale),
                        (int) (pf.getImageableWidth() * scale),
                        (int) (pf.getImageableHeight() * scale));
                g.setColor(Color.black);
                // The outline sits one pixel outside the sheet on every side, so it does not cover
                // the white fill.
                g.drawRect(px - 1, py - 1, ppw + 2, pph + 2);
            }
        };
        paper_preview.setPreferredSize(new Dimension(200, 200));
        paper_preview.setBorder(global_border);

        //---------------------------------------------------------------------
        // The interesting panel is at the left part of the tab
        JComponent left_panel = new JPanel();
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel left_panel2 = new JPanel();
        left_panel2.setLayout(g);
        left_panel2.setBorder(global_border);

        // Paper format
        JComboBox default_formats = new JComboBox();
        // Sizes are in page format units. The Custom entry at the end carries a zero width, which
        // the selection listener uses to recognise it.
        default_formats.addItem(new DefaultPageFormat("A5", 420.94488188976374,
                595.275590551181));
        default_formats.addItem(new DefaultPageFormat("A4",
                595.275590551181, 841.8897637795275));
        default_formats.addItem(new DefaultPageFormat("A3",
                841.8897637795275, 1190.551181102362));
        default_formats.addItem(new DefaultPageFormat("US executive", 522., 756.));
        default_formats.addItem(new DefaultPageFormat("US legal", 612., 1008.));
        default_formats.addItem(new DefaultPageFormat("US letter", 612., 792.));
        default_formats
                .addItem(new DefaultPageFormat(Resources.get(DIALOG_CUSTOM_STR,
                                "Custom"), 0., 0.));

        // Unit 1 makes these fields show lengths in cm or inches while holding page units, and
        // registers them so unit changes reach them.
        final JDoubleField width_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField height_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField top_margin_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField bottom_margin_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField left_margin_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField right_margin_text = new JDoubleField(
                this, 1, 0.);

        JLabel format_label = new JLabel(Resources.get(DIALOG_FORMAT_STR,
                "Paper format:"));
        JLabel width_label = new JLabel(Resources.get(DIALOG_PWIDTH_STR,
                "Paper width:"));
        JLabel height_label = new JLabel(Resources.get(DIALOG_PHEIGHT_STR,
                "Paper height:"));
        JLabel top_margin_label = new JLabel(Resources.get(DIALOG_TOPM_STR,
                "Top margin:"));
        JLabel bottom_margin_label = new JLabel(Resources.get(DIALOG_BOTTOMM_STR,
                "Bottom margin:"));
        JLabel left_margin_label = new JLabel(Resources.get(DIALOG_LEFTM_STR,
                "Left margin:"));
        JLabel right_margin_label = new JLabel(Resources.get(DIALOG_RIGHTM_STR,
                "Right margin:"));
        JLabel ori_label = new JLabel(Resources.get(DIALOG_ORIENTATION_STR,
                "Orientation:"));

        // Each row below is a right-aligned label in one cell, followed by a centred field that
        // ends the row through REMAINDER. That is why gridwidth and anchor are reset before every
        // add.
        c.weightx = 1.;
        c.weighty = 1.;
        c.insets = STD_INSETS;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;

        g.setConstraints(format_label, c);
        left_panel2.add(format_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(default_formats, c);
        left_panel2.add(default_formats);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(width_label, c);
        left_panel2.add(width_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(width_text, c);
        left_panel2.add(width_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(height_label, c);
        left_panel2.add(height_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(height_text, c);
        left_panel2.add(height_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(top_margin_label, c);
        left_panel2.add(top_margin_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(top_margin_text, c);
        left_panel2.add(top_margin_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(bottom_margin_label, c);
        left_panel2.add(bottom_margin_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(bottom_margin_text, c);
        left_panel2.add(bottom_margin_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(left_margin_label, c);
        left_panel2.add(left_margin_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(left_margin_text, c);
        left_panel2.add(left_margin_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(right_margin_label, c);
        left_panel2.add(right_margin_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(right_margin_text, c);
        left_panel2.add(right_margin_text);

        // Portrait starts selected, and the group releases one button whenever the other is
        // pressed.
        JToggleButton portrait_btn = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/portrait.gif"), true);
        JToggleButton landscape_btn = new JToggleButton(Resources.getIcon("com/gardaria/jloox/images/landscape.gif"), false);

        ButtonGroup ori_group = new ButtonGroup();
        ori_group.add(portrait_btn);
        ori_group.add(landscape_btn);

        // Only landscape_btn is watched, because pressing portrait deselects it through the group
        // and that fires this listener too. ChangeListeners also fire on rollover and press, hence
        // the early return when the orientation already matches.
        landscape_btn.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                PageFormat f = _data.getPageFormat();
                int orientation = (landscape_btn.isSelected()) ? PageFormat.LANDSCAPE
                        : PageFormat.PORTRAIT;
                if (f.getOrientation() == orientation) {
                    return;
                }
                // The orientation is set on the format taken from _data. The new PrintData keeps
                // the view bounds but gets null print bounds.
                f.setOrientation(orientation);
                _data = view.new PrintData(_data.getViewBounds(),
                        f, null);
                // The refresh shows the swapped width, height and margins on the paper tab.
                _tab_lstnr.stateChanged(null);
            }
        });

        JPanel ori_panel = new JPanel();
        ori_panel.add(portrait_btn);
        ori_panel.add(landscape_btn);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(ori_label, c);
        left_panel2.add(ori_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(ori_panel, c);
        left_panel2.add(ori_panel);

        // Buttons
        JPanel left_panel3 = new JPanel();

        JButton apply_btn = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));

        // Apply for the paper tab, also run by Enter in any of its six fields and by the format
        // combo box. It reads the fields as shown for the current orientation, turns them into a
        // Paper and stores the format the printer job validates. Any unreadable field ends the
        // action with nothing changed, after JDoubleField has reported it.
        final ActionListener action
                = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {

                        boolean landscape = landscape_btn.isSelected();
                        double actual_width;
                        double actual_height;
                        double itop;
                        double iright;
                        double ibottom;
                        double ileft;

                        // Each getBoundedValue call writes a clamped value back into its field, so
                        // the user sees what was used.
                        actual_width = width_text.getBoundedValue(0., Double.POSITIVE_INFINITY);
                        if (Double.isNaN(actual_width)) {
                            return;
                        }

                        actual_height = height_text.getBoundedValue(0., Double.POSITIVE_INFINITY);
                        if (Double.isNaN(actual_height)) {
                            return;
                        }

                        // Each margin is clamped against the space the earlier ones leave, so the
                        // imageable area never gets a negative size. With height 841.9 and top
                        // 800, a bottom of 100 is cut to 41.9.
                        itop = top_margin_text.getBoundedValue(0., actual_height);
                        if (Double.isNaN(itop)) {
                            return;
                        }

                        ibottom = bottom_margin_text.getBoundedValue(0., actual_height - itop);
                        if (Double.isNaN(ibottom)) {
                            return;
                        }

                        ileft = left_margin_text.getBoundedValue(0., actual_width);
                        if (Double.isNaN(ileft)) {
                            return;
                        }

                        iright = right_margin_text.getBoundedValue(0., actual_width - ileft);
                        if (Double.isNaN(iright)) {
                            return;
                        }

                        Paper paper = new Paper();
                        // In landscape the fields hold the rotated page, so width and height swap
                        // back to paper order. The margins rotate too: the shown right margin
                        // becomes the paper's top, bottom becomes right, left becomes bottom, and
                        // top becomes left.
                        if (landscape) {
                            // Rotate the size and the margins back to paper coordinates
                            double tmp = actual_width;
                            actual_width = actual_height;
                            actual_height = tmp;

                            tmp = itop;
                            itop = iright;
                            iright = ibottom;
                            ibottom = ileft;
                            ileft = tmp;
                        }

                        // setImageableArea takes origin and size, so the far margins are turned
                        // into widths by subtraction.
                        paper.setSize(actual_width, actual_height);
                        paper.setImageableArea(ileft, itop, actual_width
                                - ileft - iright,
                                actual_height - itop - ibottom);

                        PageFormat pf = new PageFormat();
                        pf.setPaper(paper);
                        pf.setOrientation((landscape ? PageFormat.LANDSCAPE
                                : PageFormat.PORTRAIT));
                        // validatePage returns a format adjusted to what the printer supports. The
                        // stored values may therefore differ from those entered, and the refresh
                        // shows the adjusted ones.
                        pf = _printJob.validatePage(pf);

                        _data = view.new PrintData(_data.getViewBounds(),
                                pf, null);
                        _tab_lstnr.stateChanged(null);
                    }
                };
        apply_btn.addActionListener(action);
        left_panel3.add(apply_btn);

        AbstractButton def_btn = new JButton(Resources.get(DIALOG_DEFAULT_STR,
                "Default"));

        // Default for the paper tab: A4 portrait with 72 units on each side, which is one inch at
        // the dialog's 72-per-inch factor. The imageable width is 595.28 - 144 = 451.28 and the
        // height 841.89 - 144 = 697.89.
        final ActionListener pdefault_lstnr
                = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // When the index actually changes, selecting A4 fires the combo listener,
                        // which runs the paper Apply. The format built below then replaces that
                        // result.
                        default_formats.setSelectedIndex(1);
                        portrait_btn.setSelected(true);

                        Paper paper = new Paper();
                        paper.setSize(595.275590551181, 841.8897637795275);
                        paper.setImageableArea(72., 72., 451.27559055118104,
                                697.8897637795275);

                        PageFormat pf = new PageFormat();
                        pf.setPaper(paper);
                        pf = _printJob.validatePage(pf);

                        _data = view.new PrintData(_data.getViewBounds(),
                                pf, null);
                        _tab_lstnr.stateChanged(null);
                    }
                };
        def_btn.addActionListener(pdefault_lstnr);
        left_panel3.add(def_btn);

        // Reacts only to the newly selected item, not to the one being deselected. A zero width
        // marks Custom and unlocks the size fields. Any other entry locks them and fills them,
        // swapped in landscape because the fields show the rotated page. The paper Apply then runs
        // at once.
        default_formats.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }

                DefaultPageFormat selected_format
            = (DefaultPageFormat) e.getItem();

                // The item is cast to DefaultPageFormat, so the combo box must hold only that
                // type.
                if (selected_format.width == 0.) {
                    // Custom format
                    width_text.setEditable(true);
                    height_text.setEditable(true);
                } else {
                    boolean landscape = landscape_btn.isSelected();

                    width_text.setEditable(false);
                    height_text.setEditable(false);
                    width_text
                            .setValue((landscape ? selected_format.height
                                    : selected_format.width));
                    height_text
                            .setValue((landscape ? selected_format.width
                                    : selected_format.height));
                }

                action.actionPerformed(null);
            }
        });
        // Enter in a text field fires its ActionListener, so each paper field applies the whole
        // tab.
        width_text.addActionListener(action);
        height_text.addActionListener(action);
        left_margin_text.addActionListener(action);
        right_margin_text.addActionListener(action);
        top_margin_text.addActionListener(action);
        bottom_margin_text.addActionListener(action);

        left_panel.setLayout(new BoxLayout(left_panel, BoxLayout.Y_AXIS));
        left_panel.add(left_panel2);
        left_panel.add(left_panel3);

        JComponent paper_tab = new JPanel();
        paper_tab.setLayout(new GridLayout(1, 2));
        paper_tab.add(left_panel);
        paper_tab.add(paper_preview);

        // View selection tab
        final JComponent selection_preview = new JComponent() {
            // Shows the chosen part of the view, painted into a box scaled to its aspect ratio.
            public void paint(Graphics g) {
                super.paint(g);

                Rectangle2D r = _data.getViewBounds();

                double w = this.getWidth();
                double h = this.getHeight();
                double rw = r.getWidth();
                double rh = r.getHeight();
                double scale = 0.8 * Math.min(w / rw, h / rh);
                // The view paints in zoomed pixels while the bounds are in view units. The scale
                // is therefore divided by the zoom factor, and the origin shift below is
                // multiplied by it.
                double view_scale = scale / view.getZoomFactor();

                rw *= scale;
                rh *= scale;
                double x = 0.5 * (w - rw);
                double y = 0.5 * (h - rh);
                int px = (int) x;
                int py = (int) y;
                int prw = (int) rw;
                int prh = (int) rh;

                // The child graphics is clipped to the box and has its origin at the box corner,
                // so the transforms that follow start from there.
                Graphics2D g2 = (Graphics2D) g.create(px, py, prw, prh);

                // Zoom
                g2.scale(view_scale, view_scale);

                // Move the view like the position of its bounding rectangle
                // matches the top left corner of the drawing rectangle
                g2.translate(-r.getX() * view.getZoomFactor(), -r.getY() * view.getZoomFactor());

                // View's printing
                    try {
                        // If the class lookup throws, the catch paints the view without the
                        // buffering step.
                        Class.forName("com.gardaria.gis.jloox.LxGisLxView");
                        if (view instanceof LxGisLxView) {
                            final LxGisLxView giv = (LxGisLxView) view;
                            // For LxGisLxView, triple buffering is switched off while painting
                            // into this graphics and then restored to its previous value. Failures
                            // of either switch are ignored.
                            boolean tripling = giv.isTripleBuffered();
                            try {
                                giv.setTripleBuffered(false);
                            } catch (Exception ee) {
                            }
                            view.paintComponent(g2);
                            try {
                                giv.setTripleBuffered(tripling);
                            } catch (Exception ee) {
                            }
                        } else {
                            view.paintComponent(g2);
                        }
                    } catch (Exception ex) {
                        view.paintComponent(g2);
                    }

                // The transformed copy is disposed before the frame is drawn with the
                // untransformed graphics.
                g2.dispose();
                g.setColor(Color.black);
                g.drawRect(px - 1, py - 1, prw + 2, prh + 2);
            }
        };
        selection_preview.setPreferredSize(new Dimension(200, 200));
        selection_preview.setBorder(global_border);

        //---------------------------------------------------------------------
        // The interesting panel is at the left part of the tab
        JComponent selection_tab = new JPanel();
        JComponent left_panel_sel = new JPanel();
        JPanel left_panel2_sel = new JPanel();
        JComponent left_panel3_sel = new JPanel();

        // Unit 0: view coordinates are shown as they are, are not converted to cm or inches, and
        // are not registered in _unit_fields.
        final JDoubleField vstartx_text = new JDoubleField(
                this, 0, 0.);
        final JDoubleField vstarty_text = new JDoubleField(
                this, 0, 0.);
        final JDoubleField vwidth_text = new JDoubleField(
                this, 0, 0.);
        final JDoubleField vheight_text = new JDoubleField(
                this, 0, 0.);

        JLabel vstartx_label = new JLabel(Resources.get(DIALOG_VSTARTX_STR,
                "start x:"));
        JLabel vstarty_label = new JLabel(Resources.get(DIALOG_VSTARTY_STR,
                "start y:"));
        JLabel vwidth_label = new JLabel(Resources.get(DIALOG_VWIDTH_STR,
                "width:"));
        JLabel vheight_label = new JLabel(Resources.get(DIALOG_VHEIGHT_STR,
                "height:"));

        // The constraints object c is reused, so weights and insets carry over from the paper tab;
        // only gridwidth and anchor are set per row.
        g = new GridBagLayout();
        left_panel2_sel.setLayout(g);
        left_panel2_sel.setBorder(global_border);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(vstartx_label, c);
        left_panel2_sel.add(vstartx_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(vstartx_text, c);
        left_panel2_sel.add(vstartx_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(vstarty_label, c);
        left_panel2_sel.add(vstarty_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(vstarty_text, c);
        left_panel2_sel.add(vstarty_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(vwidth_label, c);
        left_panel2_sel.add(vwidth_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(vwidth_text, c);
        left_panel2_sel.add(vwidth_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(vheight_label, c);
        left_panel2_sel.add(vheight_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(vheight_text, c);
        left_panel2_sel.add(vheight_text);

        JButton apply_btn2 = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));

        // Apply for the view selection tab, also run by Enter in its fields. The position may take
        // any value, while the sizes are clamped to zero or more. The page format is kept and the
        // print bounds are reset to null.
        final ActionListener action2 = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                double x;
                double y;
                double width;
                double height;

                x = vstartx_text.getBoundedValue(Double.NEGATIVE_INFINITY,
                        Double.POSITIVE_INFINITY);
                if (Double.isNaN(x)) {
                    return;
                }

                y = vstarty_text.getBoundedValue(Double.NEGATIVE_INFINITY,
                        Double.POSITIVE_INFINITY);
                if (Double.isNaN(y)) {
                    return;
                }

                width = vwidth_text.getBoundedValue(0., Double.POSITIVE_INFINITY);
                if (Double.isNaN(width)) {
                    return;
                }

                height = vheight_text.getBoundedValue(0., Double.POSITIVE_INFINITY);
                if (Double.isNaN(height)) {
                    return;
                }

                // Each apply here passes null print bounds, so a new selection does not keep a
                // print rectangle sized for the old one.
                Rectangle2DDouble r = new Rectangle2DDouble(x, y, width, height);
                _data = view.new PrintData(r, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        };
        apply_btn2.addActionListener(action2);
        left_panel3_sel.add(apply_btn2);
        vstartx_text.addActionListener(action2);
        vstarty_text.addActionListener(action2);
        vwidth_text.addActionListener(action2);
        vheight_text.addActionListener(action2);

        AbstractButton def_btn2 = new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));
        // Default view selection: a PrintData with null view bounds and the current page format.
        // Whatever bounds it then reports are what the refresh shows in the fields.
        final ActionListener vdefault_lstnr = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _data = view.new PrintData(null, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        };
        def_btn2.addActionListener(vdefault_lstnr);
        left_panel3_sel.add(def_btn2);

        AbstractButton trimmed_btn = new JButton(Resources.get(DIALOG_TRIMMED_STR,
                "Trimmed"));
        // Trims the selection to what computeBounds returns, divided by the zoom to turn zoomed
        // pixels into view units.
        trimmed_btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // bounds is an integer Rectangle, so setRect stores the divided values as whole
                // numbers.
                Rectangle bounds = view.computeBounds();
                double zoom = view.getZoomFactor();
                bounds.setRect(bounds.getX() / zoom, bounds.getY() / zoom,
                        bounds.getWidth() / zoom, bounds.getHeight() / zoom);
                // A result with no area becomes a square of its longer side, so a 50 by 0 line
                // gives 50 by 50. An empty view, with both sides 0, gives 100 by 100. The
                // selection thus keeps a non-zero area.
                if (bounds.isEmpty()) {
                    double size = Math.max(bounds.getWidth(),
                            bounds.getHeight());
                    if (size == 0.) {
                        size = 100.;
                    }
                    bounds.setRect(bounds.getX(), bounds.getY(), size, size);
                }

                _data = view.new PrintData(bounds, _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        });
        left_panel3_sel.add(trimmed_btn);

        left_panel_sel.setLayout(new BoxLayout(left_panel_sel, BoxLayout.Y_AXIS));
        left_panel_sel.add(left_panel2_sel);
        left_panel_sel.add(left_panel3_sel);

        selection_tab.setLayout(new GridLayout(1, 2));
        selection_tab.add(left_panel_sel);
        selection_tab.add(selection_preview);

        // Document pages tab
        // The preview panel
        final JComponent pages_preview = new JComponent() {
            // Shows how the print bounds fall across the page grid. Neighbouring pages share their
            // margins, so the drawn extent is one full sheet plus one imageable width or height
            // per extra page. Two A4 pages side by side with 72-unit margins span 595.28 + 451.28
            // = 1046.56.
            public void paint(Graphics g) {
                super.paint(g);

                PageFormat pf = _data.getPageFormat();
                RectangularShape r = _data.getPrintBounds();

                // These counts come from PrintData and size the grid of separators drawn below.
                int horizontal_pages = _data.getHorizontalPageCount();
                int vertical_pages = _data.getVerticalPageCount();

                double w = this.getWidth();
                double h = this.getHeight();
                double px = pf.getImageableX();
                double py = pf.getImageableY();
                double pw = pf.getImageableWidth();
                double ph = pf.getImageableHeight();
                double ow = (horizontal_pages - 1) * pw + pf.getWidth();
                double oh = (vertical_pages - 1) * ph + pf.getHeight();
                double scale = 0.8 * Math.min(w / ow, h / oh);

                ow *= scale;
                oh *= scale;
                double x = 0.5 * (w - ow);
                double y = 0.5 * (h - oh);
                pw *= scale;
                ph *= scale;
                double image_x = x + px * scale;
                double image_y = y + py * scale;

                int ox = (int) x;
                int oy = (int) y;
                int ooww = (int) ow;
                int oohh = (int) oh;
                int oow = (int) (x + ow) - 1;
                int ooh = (int) (y + oh) - 1;

                // Print the "paper" surrounding
                g.setColor(Color.lightGray);
                // Light gray covers the whole extent, white covers the joined imageable areas, and
                // gray marks the print bounds. The print bounds' origin is relative to the first
                // page's imageable corner, hence px and py are added.
                g.fillRect(ox, oy, ooww, oohh);
                g.setColor(Color.white);
                g.fillRect((int) image_x, (int) image_y,
                        (int) (horizontal_pages * pw),
                        (int) (vertical_pages * ph));
                g.setColor(Color.gray);
                g.fillRect((int) (x + (px + r.getX()) * scale),
                        (int) (y + (py + r.getY()) * scale),
                        (int) (r.getWidth() * scale),
                        (int) (r.getHeight() * scale));
                g.setColor(Color.black);
                g.drawRect(ox, oy, ooww, oohh);

                // Print vertical separators
                int i;
                // Draws one line between each pair of neighbouring columns, stepping by a scaled
                // imageable width. The rows below work the same way.
                for (i = 1; i < horizontal_pages; i++) {
                    image_x += pw;
                    g.drawLine((int) image_x, oy, (int) image_x, ooh);
                }

                // Print horizontal separators
                for (i = 1; i < vertical_pages; i++) {
                    image_y += ph;
                    g.drawLine(ox, (int) image_y, oow, (int) image_y);
                }
            }
        };
        pages_preview.setPreferredSize(new Dimension(200, 200));
        pages_preview.setBorder(global_border);

        //---------------------------------------------------------------------
        // The interesting panel is at the left part of the tab
        JComponent pages_tab = new JPanel();
        JComponent left_panel_pag = new JPanel();
        JPanel left_panel2_pag = new JPanel();
        JComponent left_panel3_pag = new JPanel();

        // Text fields
        final JDoubleField tstartx_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField tstarty_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField twidth_text = new JDoubleField(
                this, 1, 0.);
        final JDoubleField theight_text = new JDoubleField(
                this, 1, 0.);
        // Position and size are lengths in unit 1. Resolution uses unit -1, so its shown value is
        // per cm or per inch. The page count, in unit 0, is shown as is and starts at 1.
        final JDoubleField tresol_text = new JDoubleField(
                this, -1, 0.);
        final JDoubleField tpages_text = new JDoubleField(
                this, 0, 1.);

        // Radio buttons
        final JRadioButton tposition_btn = new JRadioButton(Resources.get(DIALOG_TPOS_STR,
                "Position / size"), true);
        final JRadioButton tresol_btn = new JRadioButton(Resources.get(DIALOG_TRESOL_STR,
                "Resolution (pixel/unit):"), false);
        final JRadioButton tpages_btn = new JRadioButton(Resources.get(DIALOG_TPAGES_STR,
                "Pages:"), false);

        JLabel tstartx_label = new JLabel(Resources.get(DIALOG_TSTARTX_STR, "start x:"));
        JLabel tstarty_label = new JLabel(Resources.get(DIALOG_TSTARTY_STR, "start y:"));
        JLabel twidth_label = new JLabel(Resources.get(DIALOG_TWIDTH_STR, "width:"));
        JLabel theight_label = new JLabel(Resources.get(DIALOG_THEIGHT_STR, "height:"));

        // Only one of the three modes can be active, and each mode's listener makes only its own
        // fields editable.
        ButtonGroup page_group = new ButtonGroup();
        page_group.add(tposition_btn);
        page_group.add(tresol_btn);
        page_group.add(tpages_btn);

        tposition_btn.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                boolean selected = tposition_btn.isSelected();

                tstartx_text.setEditable(selected);
                tstarty_text.setEditable(selected);
                twidth_text.setEditable(selected);
                theight_text.setEditable(selected);
            }
        });

        tresol_btn.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                tresol_text.setEditable(tresol_btn.isSelected());
            }
        });

        tpages_btn.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                tpages_text.setEditable(tpages_btn.isSelected());
            }
        });

        // Position mode starts selected, so only its fields start editable.
        tresol_text.setEditable(false);
        tpages_text.setEditable(false);

        g = new GridBagLayout();
        left_panel2_pag.setLayout(g);
        left_panel2_pag.setBorder(global_border);

        // The position radio button takes a full row, aligned left above its four fields.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        g.setConstraints(tposition_btn, c);
        left_panel2_pag.add(tposition_btn);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(tstartx_label, c);
        left_panel2_pag.add(tstartx_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(tstartx_text, c);
        left_panel2_pag.add(tstartx_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(tstarty_label, c);
        left_panel2_pag.add(tstarty_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(tstarty_text, c);
        left_panel2_pag.add(tstarty_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(twidth_label, c);
        left_panel2_pag.add(twidth_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(twidth_text, c);
        left_panel2_pag.add(twidth_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.EAST;
        g.setConstraints(theight_label, c);
        left_panel2_pag.add(theight_label);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(theight_text, c);
        left_panel2_pag.add(theight_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        g.setConstraints(tresol_btn, c);
        left_panel2_pag.add(tresol_btn);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(tresol_text, c);
        left_panel2_pag.add(tresol_text);

        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;
        g.setConstraints(tpages_btn, c);
        left_panel2_pag.add(tpages_btn);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(tpages_text, c);
        left_panel2_pag.add(tpages_text);

        JButton apply_btn3 = new JButton(Resources.get(DIALOG_APPLY_STR, "Apply"));

        // Apply for the pages tab, also run by Enter in any of its fields. It builds the print
        // rectangle r according to the selected mode, then stores a PrintData with the current
        // view bounds and page format.
        final ActionListener action3 = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                PageFormat pf = _data.getPageFormat();
                Rectangle2D r = null;
                Rectangle2D view_r = _data.getViewBounds();

                if (tposition_btn.isSelected()) {
                    double x;
                    double y;
                    double width;
                    double height;

                    x = tstartx_text.getBoundedValue(Double.NEGATIVE_INFINITY,
                            Double.POSITIVE_INFINITY);
                    if (Double.isNaN(x)) {
                        return;
                    }

                    y = tstarty_text.getBoundedValue(Double.NEGATIVE_INFINITY,
                            Double.POSITIVE_INFINITY);
                    if (Double.isNaN(y)) {
                        return;
                    }

                    width = twidth_text.getBoundedValue(0.,
                            Double.POSITIVE_INFINITY);
                    if (Double.isNaN(width)) {
                        return;
                    }

                    height = theight_text.getBoundedValue(0.,
                            Double.POSITIVE_INFINITY);
                    if (Double.isNaN(height)) {
                        return;
                    }

                    // A size counts as edited when it differs from the current print bounds by
                    // more than half a unit. If only one size was edited, the other follows the
                    // view's aspect ratio: for a 400 by 200 view, changing the width from 300 to
                    // 600 sets the height to 300. If both or neither were edited, both are used as
                    // typed.
                    boolean keep_w_ratio = Math
                            .abs(width - _data.getPrintBounds().getWidth()) > .5;
                    boolean keep_h_ratio = Math
                            .abs(height - _data.getPrintBounds().getHeight()) > .5;

                    if (keep_w_ratio && !keep_h_ratio) {
                        height = width * view_r.getHeight() / view_r.getWidth();
                    } else if (keep_h_ratio && !keep_w_ratio) {
                        width = height * view_r.getWidth() / view_r.getHeight();
                    }
                    r = new Rectangle2DDouble(x, y, width, height);

                } else if (tresol_btn.isSelected()) {
                    double resol;

                    resol = tresol_text.getBoundedValue(0.,
                            Double.POSITIVE_INFINITY);
                    if (Double.isNaN(resol)) {
                        return;
                    }
                    // Zero passes the bounds check but would make the sizes infinite, so the field
                    // is selected for correction and nothing changes.
                    if (resol == 0.) {
                        tresol_text.requestCorrection();
                        return;
                    }

                    // The resolution is view units per print unit, so the print size is the view
                    // size divided by it. Whole pages are counted and the spare space is split on
                    // both sides. A 1000-wide view at resolution 1 needs ceil(1000 / 451.28) = 3
                    // pages, leaving 353.84, so x becomes 176.92.
                    double width_unit = view_r.getWidth() / resol;
                    double height_unit = view_r.getHeight() / resol;
                    int width_pages = (int) Math
                            .ceil(width_unit / pf.getImageableWidth());
                    int height_pages = (int) Math
                            .ceil(height_unit / pf.getImageableHeight());
                    double width_res = width_pages * pf.getImageableWidth()
                            - width_unit;
                    double height_res = height_pages
                            * pf.getImageableHeight() - height_unit;

                    r = new Rectangle2DDouble(width_res * 0.5, height_res * 0.5,
                            width_unit, height_unit);
                    _data = view.new PrintData(view_r, pf, r);

                } else if (tpages_btn.isSelected()) {
                    int pages;

                    double ipages;

                    // Anything below 1 is raised to 1, and fractional counts round up, so 2.3
                    // becomes 3.
                    ipages = tpages_text.getBoundedValue(1., Double.POSITIVE_INFINITY);
                    if (Double.isNaN(ipages)) {
                        return;
                    }

                    pages = (int) Math.ceil(ipages);

                    // Searches column counts i from pages downward. Each i gives j = pages / i
                    // rows, and column counts that repeat the previous row count are skipped. The
                    // coverage score is the smaller of the two page-to-view size ratios. The
                    // search stops once the score stops growing or i reaches 0.
                    int best_w = 0;
                    int best_h = 0;
                    double best_print = -1;

                    // Starting one past pages with zero rows and a score of 0 against a best of -1
                    // makes the loop body run at least once.
                    int i = pages + 1;
                    int j = 0;

                    double print_ratio = 0.;
                    double imageable_w = pf.getImageableWidth();
                    double imageable_h = pf.getImageableHeight();
                    double view_w = view_r.getWidth();
                    double view_h = view_r.getHeight();

                    // Slide along the integer hyperbola as long as the
                    // printing coverage keeps growing
                    while (print_ratio > best_print) {
                        best_w = i;
                        best_h = j;
                        best_print = print_ratio;

                        // Next column count giving another row count
                        i--;
                        for (; i > 0; i--) {
                            j = pages / i;
                            if (j != best_h) {
                                break;
                            }
                        }
                        // No column count is left, so the last best grid is kept.
                        if (i <= 0) {
                            break;
                        }
                        // For 4 pages, a 1000 by 1000 view and 451 by 698 imageable pages: 4 by 1
                        // scores min(1.80, 0.70) = 0.70, 3 by 1 is skipped, 2 by 2 scores 0.90,
                        // and 1 by 4 scores 0.45 and stops the loop, so 2 by 2 is kept. pages / i
                        // truncates, so the grid may hold fewer pages than asked.
                        print_ratio = Math.min(i * imageable_w / view_w,
                                j * imageable_h / view_h);
                    }

                    // Create the rectangle
                    r = new Rectangle2DDouble(0., 0., best_w * imageable_w,
                            best_h * imageable_h);
                    // The page counts are read back from the print bounds this PrintData reports.
                    // Subtracting .005 keeps a width of exactly two pages plus rounding noise from
                    // counting as three.
                    _data = view.new PrintData(view_r, pf, r);

                    // Match the page counts actually obtained
                    int testw = (int) Math.ceil(_data.getPrintBounds().getWidth()
                            / imageable_w - .005);
                    int testh = (int) Math.ceil(_data.getPrintBounds().getHeight()
                            / imageable_h - .005);
                    // A print rectangle smaller than a hundredth of a page still counts as one
                    // page.
                    testw = (testw == 0) ? 1 : testw;
                    testh = (testh == 0) ? 1 : testh;
                    // If the counts obtained differ from the search result, r is resized to whole
                    // pages at those counts.
                    if ((testw != best_w) || (testh != best_h)) {
                        r.setRect(0., 0., testw * imageable_w, testh * imageable_h);
                    }
                }
                // Every branch ends here, including position mode, where r was built from the
                // fields.
                _data = view.new PrintData(view_r, pf, r);
                _tab_lstnr.stateChanged(null);
            }
        };
        apply_btn3.addActionListener(action3);
        tstartx_text.addActionListener(action3);
        tstarty_text.addActionListener(action3);
        twidth_text.addActionListener(action3);
        theight_text.addActionListener(action3);
        tresol_text.addActionListener(action3);
        tpages_text.addActionListener(action3);
        left_panel3_pag.add(apply_btn3);

        AbstractButton def_btn3 = new JButton(Resources.get(DIALOG_DEFAULT_STR, "Default"));

        // Default for the pages tab: keeps the view bounds and page format and passes null print
        // bounds.
        final ActionListener tdefault_lstnr = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _data = view.new PrintData(_data.getViewBounds(),
                        _data.getPageFormat(), null);
                _tab_lstnr.stateChanged(null);
            }
        };
        def_btn3.addActionListener(tdefault_lstnr);
        left_panel3_pag.add(def_btn3);

        left_panel_pag.setLayout(new BoxLayout(left_panel_pag, BoxLayout.Y_AXIS));
        left_panel_pag.add(left_panel2_pag);
        left_panel_pag.add(left_panel3_pag);

        pages_tab.setLayout(new GridLayout(1, 2));
        pages_tab.add(left_panel_pag);
        pages_tab.add(pages_preview);

        // Global preview
        JPanel preview_tab = new JPanel();
        // Draws one page of the final print: the sheet in white, then the view painted through the
        // chain of transforms that places it on that page. The child graphics clips the drawing to
        // the imageable area.
        final JComponent global_preview = new JComponent() {
            public void paint(Graphics g) {
                super.paint(g);

                PageFormat pf = _data.getPageFormat();
                RectangularShape view_r = _data.getViewBounds();
                RectangularShape r = _data.getPrintBounds();

                double w = this.getWidth();
                double h = this.getHeight();
                double pw = pf.getWidth();
                double ph = pf.getHeight();
                double iw = pf.getImageableWidth();
                double ih = pf.getImageableHeight();
                double scale = 0.8 * Math.min(w / pw, h / ph);

                // Printed paper position, size
                pw *= scale;
                ph *= scale;
                double x = 0.5 * (w - pw);
                double y = 0.5 * (h - ph);
                int px = (int) x;
                int py = (int) y;
                int ppw = (int) pw;
                int pph = (int) ph;

                // Print size
                double view_scale = r.getHeight() / (view_r.getHeight() * view
                        .getZoomFactor());

                // Row-major page index: with 3 columns, index 4 is column 1, row 1.
                int current_horizontal_page = _current_page
                        % _data.getHorizontalPageCount();
                int current_vertical_page = _current_page
                        / _data.getHorizontalPageCount();

                g.setColor(Color.white);
                g.fillRect(px, py, ppw, pph);
                Graphics2D g2 = (Graphics2D) g.create((int) (x + pf.getImageableX() * scale),
                        (int) (y + pf.getImageableY() * scale),
                        (int) (iw * scale), (int) (ih * scale));
                // The chain works as follows. First, page units are scaled to the screen. Next,
                // the current page's imageable area is shifted to the origin, the drawing is
                // clipped to the print bounds and moved to their corner. Then view_scale, the
                // print height over the zoomed view height, maps zoomed view pixels to print
                // units. This matches the width ratio only while the aspect ratio is kept. Last,
                // the corner of the view bounds is moved to the origin.
                g2.scale(scale, scale);
                g2.translate(-current_horizontal_page * iw,
                        -current_vertical_page * ih);
                g2.clip(r);
                g2.translate(r.getX(), r.getY());
                g2.scale(view_scale, view_scale);
                g2.translate(-view_r.getX() * view.getZoomFactor(), -view_r.getY() * view.getZoomFactor());

                try {
                    Class.forName("com.gardaria.gis.jloox.LxGisLxView");
                    if (view instanceof LxGisLxView) {
                        final LxGisLxView giv = (LxGisLxView) view;
                        boolean tripling = giv.isTripleBuffered();
                        try {
                            giv.setTripleBuffered(false);
                        } catch (Exception ee) {
                        }
                        view.paintComponent(g2);
                        try {
                            giv.setTripleBuffered(tripling);
                        } catch (Exception ee) {
                        }
                    } else {
                        view.paintComponent(g2);
                    }
                } catch (Exception ex) {
                    view.paintComponent(g2);
                }
                g2.dispose();
                g.setColor(Color.black);
                g.drawRect(px - 1, py - 1, ppw + 2, pph + 2);
            }
        };
        global_preview.setPreferredSize(new Dimension(200, 200));
        global_preview.setBorder(global_border);

        // btn_page_panel sits inside a GridBagLayout panel, so it keeps its preferred size and
        // stays centred instead of being stretched.
        JPanel label_btn_page_panel = new JPanel();
        JPanel border_btn_page_panel = new JPanel(new GridBagLayout());
        final JPanel btn_page_panel = new JPanel();
        border_btn_page_panel.add(btn_page_panel);

        g = new GridBagLayout();
        label_btn_page_panel.setLayout(g);
        label_btn_page_panel.setBorder(global_border);

        JLabel preview_page_label = new JLabel(Resources.get(DIALOG_PPAGE_STR,
                "Select the page to preview"));

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        g.setConstraints(preview_page_label, c);
        label_btn_page_panel.add(preview_page_label);

        g.setConstraints(border_btn_page_panel, c);
        label_btn_page_panel.add(border_btn_page_panel);

        preview_tab.add(label_btn_page_panel);
        preview_tab.add(global_preview);

        // Tab page
        final JTabbedPane tab_pane = new JTabbedPane();
        tab_pane.setBorder(new EtchedBorder());
        tab_pane.addTab(Resources.get(DIALOG_PAPER_STR, "Paper"), paper_tab);
        tab_pane.addTab(Resources.get(DIALOG_SELECTION_STR, "View selection"),
                selection_tab);
        tab_pane.addTab(Resources.get(DIALOG_PAGES_STR, "Pages"), pages_tab);
        tab_pane.addTab(Resources.get(DIALOG_PREVIEW_STR, "Preview"),
                preview_tab);

        // Copies _data into the fields of the selected tab and repaints that tab's preview. Tab
        // switches pass an event and also move focus to the tab's main button. Actions pass null,
        // so focus stays where it is.
        _tab_lstnr = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int idx = tab_pane.getSelectedIndex();
                if (idx == 0) {
                    // Paper tab
                    PageFormat pf = _data.getPageFormat();

                    width_text.setValue(pf.getWidth());
                    height_text.setValue(pf.getHeight());
                    left_margin_text.setValue(pf.getImageableX());
                    // The right and bottom margins are what the sheet leaves past the imageable
                    // area: 595.28 - 451.28 - 72 = 72 for the A4 default.
                    right_margin_text.setValue(pf.getWidth()
                            - pf.getImageableWidth() - pf.getImageableX());
                    top_margin_text.setValue(pf.getImageableY());
                    bottom_margin_text.setValue(pf.getHeight()
                            - pf.getImageableHeight() - pf.getImageableY());
                    paper_preview.repaint();
                    if (e != null) {
                        apply_btn.requestFocus();
                    }
                } else if (idx == 1) {
                    // View selection tab
                    RectangularShape r = _data.getViewBounds();
                    vstartx_text.setValue(r.getX());
                    vstarty_text.setValue(r.getY());
                    vwidth_text.setValue(r.getWidth());
                    vheight_text.setValue(r.getHeight());
                    selection_preview.repaint();
                    if (e != null) {
                        apply_btn2.requestFocus();
                    }
                } else if (idx == 2) {
                    // Pages tab
                    RectangularShape r = _data.getPrintBounds();
                    tstartx_text.setValue(r.getX());
                    tstarty_text.setValue(r.getY());
                    twidth_text.setValue(r.getWidth());
                    theight_text.setValue(r.getHeight());
                    // Resolution is shown as view width per print width, the same ratio the
                    // resolution mode divides by.
                    tresol_text.setValue(_data.getViewBounds().getWidth()
                            / r.getWidth());
                    tpages_text.setValue(_data.getPageCount());
                    pages_preview.repaint();
                    if (e != null) {
                        apply_btn3.requestFocus();
                    }
                } else if (idx == 3) {
                    // Preview tab
                    PageFormat pf = _data.getPageFormat();
                    int horizontal_pages = _data.getHorizontalPageCount();
                    int vertical_pages = _data.getVerticalPageCount();

                    // The page buttons are rebuilt on every visit because the page grid may have
                    // changed. The first page is previewed and its button selected.
                    _current_page = 0;

                    btn_page_panel.removeAll();
                    btn_page_panel.setLayout(new GridLayout(vertical_pages,
                            horizontal_pages));
                    ButtonGroup group = new ButtonGroup();
                    for (int i = 0; i < vertical_pages; i++) {
                        for (int j = 0; j < horizontal_pages; j++) {

                            // Buttons are numbered from 1 in row order, and each keeps its
                            // zero-based index for the preview.
                            final int index = i * horizontal_pages + j;
                            AbstractButton b = new JToggleButton(
                                    Integer.toString(i * horizontal_pages + j + 1),
                                    false);
                            b.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    _current_page = index;
                                    global_preview.repaint();
                                }
                            });
                            b.setMargin(new Insets(0, 0, 0, 0));
                            btn_page_panel.add(b);
                            group.add(b);
                        }
                    }

                    // Sizes the button grid in the proportions of the whole page layout, at 80
                    // percent of the space left below the label, so the buttons mirror the page
                    // arrangement.
                    Dimension d = label_btn_page_panel.getSize();
                    d.height -= preview_page_label.getPreferredSize().height;
                    double pw = horizontal_pages * pf.getWidth();
                    double ph = vertical_pages * pf.getHeight();
                    double scale = 0.8 * Math.min(d.getWidth() / pw, d
                            .getHeight()
                            / ph);
                    btn_page_panel.setPreferredSize(new Dimension(
                            (int) (scale * pw), (int) (scale * ph)));

                    // The grid always has at least one button, assuming PrintData reports counts
                    // of at least one.
                    JToggleButton b = (JToggleButton) btn_page_panel
                            .getComponent(0);
                    b.setSelected(true);

                    // The panel's contents changed while it was displayed, so the layouts are
                    // redone and the tab is repainted.
                    border_btn_page_panel.doLayout();
                    border_btn_page_panel.validate();
                    label_btn_page_panel.doLayout();
                    label_btn_page_panel.validate();
                    preview_tab.repaint();
                    if (e != null) {
                        b.requestFocus();
                    }
                }
            }
        };
        // Registered only once built. A tab switch calls it with a non-null event.
        tab_pane.addChangeListener(_tab_lstnr);
        preview_tab.setLayout(new GridLayout(1, 2));

        // Bottom panel
        JPanel bottom_panel = new JPanel();

        // Length unity
        JLabel unit_label = new JLabel(Resources.get(DIALOG_UNIT_STR, "Unit:"));
        JRadioButton cm_btn = new JRadioButton(Resources.get(DIALOG_CM_STR, "cm"),
                false);
        JRadioButton inch_btn = new JRadioButton(Resources.get(DIALOG_INCH_STR,
                "inch"), false);

        ButtonGroup unit_group = new ButtonGroup();
        unit_group.add(cm_btn);
        unit_group.add(inch_btn);

        // Only cm_btn is watched, because choosing inch deselects it through the group and that
        // fires this listener too. Every registered field is converted from its stored internal
        // value. Repeated firings on rollover apply the same factor, so the shown values stay the
        // same.
        cm_btn.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Points per centimeter or per inch
                double factor = (cm_btn.isSelected()) ? 28.346456692913385 : 72.0;

                for (int i = 0; i < _unit_fields.length; i++) {
                    _unit_fields[i].updateUnit(factor);
                }
            }
        });

        // Runs the listener once so every registered field starts in cm. This needs all eleven
        // fields registered, which they are by this point.
        cm_btn.setSelected(true);

        AbstractButton all_def_btn = new JButton(Resources.get(
                DIALOG_DEFAULT_ALL_STR, "Default"));
        AbstractButton exec_btn = new JButton(Resources.get(DIALOG_PRINT_STR,
                "Print"));
        AbstractButton cancel_btn = new JButton(Resources.get(DIALOG_CLOSE_STR,
                "Close"));

        // Runs the three tab defaults in order, each building on the _data the previous one left,
        // then refreshes the showing tab.
        all_def_btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pdefault_lstnr.actionPerformed(null);
                vdefault_lstnr.actionPerformed(null);
                tdefault_lstnr.actionPerformed(null);

                _tab_lstnr.stateChanged(null);
            }
        });

        // Prints with the current settings, then hides the dialog whether or not printing
        // succeeded.
        exec_btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doPrint();
                setVisible(false);
            }
        });

        cancel_btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        bottom_panel.add(unit_label);
        bottom_panel.add(cm_btn);
        bottom_panel.add(inch_btn);
        bottom_panel.add(Box.createHorizontalStrut(40));
        bottom_panel.add(all_def_btn);
        bottom_panel.add(exec_btn);
        bottom_panel.add(cancel_btn);

        // Sets the initial state with the same defaults as the all-default button. The refresh is
        // then given an event, so the paper tab is filled and its Apply button takes focus.
        pdefault_lstnr.actionPerformed(null);
        vdefault_lstnr.actionPerformed(null);
        tdefault_lstnr.actionPerformed(null);
        _tab_lstnr.stateChanged(new ChangeEvent(tab_pane));

        // Layout
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tab_pane, BorderLayout.CENTER);
        getContentPane().add(bottom_panel, BorderLayout.SOUTH);

        pack();

        apply_btn.requestFocus();
    }

    /**
     * Prints the chosen pages with the dialog's print job. When printing fails, or no printer
     * exists, the user is told.
     */
    public void doPrint() {
        try {
            // setPageable takes a java.awt.print.Pageable, so PrintData supplies the page count
            // and each page's format and painter. print() itself shows no printer dialog.
            _printJob.setPageable(_data);
            _printJob.print();
        } catch (PrinterException ex) {
            // The exception message is appended to the localised text.
            DialogFrame.showConfirmDialog(this,
                    Resources.get(PRINT_ERR, "The view could not be printed: ") + ex.getMessage(),
                    Resources.get(DIALOG_ERROR_TITLE, "Print error"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns the settings last applied; they stay readable after the dialog is hidden.
     */
    public LxAbstractView.PrintData getPrintData() {
        return _data;
    }

    /**
     * The same job whose validatePage shaped the page format, so a caller can print again with it.
     */
    public PrinterJob getPrintJob() {
        return _printJob;
    }

    //--------------------------------------------------------------------------
    private class DefaultPageFormat {

        /**
         * The name doubles as the combo box label, through toString.
         */
        public final String name;
        /**
         * A zero width marks the Custom entry.
         */
        public final double width;
        public final double height;

        public DefaultPageFormat(String name, double width, double height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Text field holding one double in internal units and showing it divided by _conversion. A
     * _unit of 1 means a length converted by the unit factor, -1 means the inverse factor, and 0
     * means no conversion. It uses its dialog's _dformat and _unit_fields.
     */
    private static class JDoubleField extends JTextField {

        private final int _unit;
        private double _conversion;
        /**
         * Full-precision internal value, kept apart from the two-decimal text.
         */
        private double _value;
        private final PrintDialog dialog;

        public JDoubleField(PrintDialog dialog, int unit, double initial_value) {
            super(6);

            this.dialog = dialog;
            _conversion = 1.;
            _unit = unit;
            // Called while _conversion is still 1, so the initial value shows unconverted until
            // the unit buttons convert it.
            setValue(initial_value);
            if (_unit != 0) {
                int i = 0;
                // Takes the first empty slot, in construction order.
                while (dialog._unit_fields[i] != null) {
                    i++;
                }
                dialog._unit_fields[i] = this;
            }
        }

        /**
         * Parses the field and clamps the value into [min, max], writing a clamped value back to
         * the field. NaN from a parse error passes through unchanged, and every caller aborts on
         * it.
         */
        public double getBoundedValue(double min, double max) {
            double d = getValue();
            if (!Double.isNaN(d)) {
                if (d < min) {
                    setValue(min);
                    d = min;
                } else if (d > max) {
                    setValue(max);
                    d = max;
                }
            }
            return d;
        }

        public double getValue() {
            double d;

            try {
                // The text is in display units and is multiplied back to internal ones: in cm
                // mode, 21 becomes 21 * 28.35 = 595.28. Empty or non-numeric text throws
                // NumberFormatException.
                d = _conversion * Double.valueOf(getText()).doubleValue();
                _value = d;
            } catch (NumberFormatException ex) {
                requestCorrection();
                String error_title = Resources.get(DIALOG_ERROR_TITLE, "Print error");
                String error_str = Resources.get(BAD_FORMAT_ERR,
                        "Bad format: field is not a valid real number");
                DialogFrame.showConfirmDialog(dialog, error_str, error_title,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                requestCorrection();
                // NaN is the error signal every caller checks.
                return Double.NaN;
            }
            return d;
        }

        public void setValue(double val) {
            // _value keeps the exact internal value, so unit switches convert from it rather than
            // from the rounded text.
            _value = val;
            setText(dialog._dformat.format(val / _conversion));
        }

        /**
         * The inverse factor serves per-unit values: a resolution of 0.5 per page unit shows as
         * 0.5 * 28.35 = 14.17 per cm.
         */
        public void updateUnit(double conversion) {
            if (_unit == 1) {
                _conversion = conversion;
            } else if (_unit == -1) {
                _conversion = 1. / conversion;
            }
            setValue(_value);
        }

        /**
         * Focuses the field and selects its text, so typing replaces it.
         */
        public void requestCorrection() {
            requestFocus();
            selectAll();
        }
    }
}
