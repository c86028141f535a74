package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for browsing and selecting fonts. Asks for dialog
 * entries from {@link Resources}:
 * <ul>
 * <li><tt>choose-font-dialogTitle</tt>: dialog title
 * <li><tt>choose-font-dialogFamilyLabel</tt>: family panel label
 * <li><tt>choose-font-dialogSizeLabel</tt>: size panel label
 * <li><tt>choose-font-dialogBoldLabel</tt>: bold check box label
 * <li><tt>choose-font-dialogItalicLabel</tt>: italic check box label
 * <li><tt>choose-font-dialogOKLabel</tt>: ok button label
 * <li><tt>choose-font-dialogCancelLabel</tt>: cancel button label
 * <li><tt>choose-font-dialogResetLabel</tt>: reset button label
 * </ul>
 * @see Resources
 */
public class LxFontChooser extends JDialog implements LxConstants {
  private final static String DEFAULT_TEXT = "_";
  private final static String DIALOG = "choose-font-dialog";
  private final static String DIALOG_TITLE = "choose-font-dialogTitle";
  private final static String DIALOG_FAMILY_STR = "choose-font-dialogFamilyLabel";
  private final static String DIALOG_SIZE_STR = "choose-font-dialogSizeLabel";
  private final static String DIALOG_BOLD_STR = "choose-font-dialogBoldLabel";
  private final static String DIALOG_ITALIC_STR = "choose-font-dialogItalicLabel";
  private final static String DIALOG_OK_STR = "choose-font-dialogOKLabel";
  private final static String DIALOG_CANCEL_STR = "choose-font-dialogCancelLabel";
  private final static String DIALOG_RESET_STR = "choose-font-dialogResetLabel";

  final private Font _default; // default font

  final private JList _names;
  final private JSlider _slider;
  final JCheckBox _bold;
  final JCheckBox _italic;
  String _family;
  int _size;
  int _style;

  /**
   * Creates a font chooser dialog with given
   * <code>fdefault</code> default (and initially selected)
   * font. Initially, a preview text is set to <code>sampleText</code>
   * or to a default text set to  <code>_</code>, if no such preview text
   * is provided (i.e. <code>sampleText</code> is <code>null</code> or empty).
   *
   * @param parent a component whose frame that will be used as a the parent
   * for displaying the modal dialog
   * @param fdefault initial font
   * @param sampleText text to show in preview
   *
   */
  public LxFontChooser(Component parent, Font fdefault, String sampleText) {
    // Modal: show() blocks the caller until the dialog is hidden, which is what lets showDialog
    // read the selection right after it.
    super(JOptionPane.getFrameForComponent(parent), Resources.get(DIALOG_TITLE, "Choose font"), true);
    _default = fdefault;
    Container contentPane = getContentPane();
    final JPanel mainPanel = new JPanel();
    final JPanel familyPanel = new JPanel();
    final JPanel sizePanel = new JPanel();
    final JPanel stylePanel = new JPanel();
    final JPanel southPanel = new JPanel();
    final JPanel samplePanel = new JPanel();
    final JScrollPane scrollPane = new JScrollPane();
    final LxFontSample samplePreview = new LxFontSample(this, sampleText);

    // Families Panel
    _names = new JList();
    _names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The list index and this array must stay in step, since the selection listener maps the
    // selected index back through familyNames.
    final String[] familyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    final String family = fdefault.getFamily();
    // Showing every row first makes the preferred height span the whole list; the panel's maximum
    // height is taken from that before the row count drops to 8.
    _names.setVisibleRowCount(familyNames.length);
    boolean found = false;
    // A family missing from this machine only logs a warning; _resetFont then cannot select it, so
    // the dialog opens with no family selected.
    for (int i = 0; i < familyNames.length; i++) {
      if (!found && family.equals(familyNames[i]))
        found = true;
    }
    if (!found)
      System.err.println("font name not found!!!");
    _names.setListData(familyNames);
    _names.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // getSelectedIndex() is -1 when the selection is cleared, which leaves no family
          // chosen; only single selection is allowed, so at most one index is ever set.
          final int index = _names.getSelectedIndex();
          _family = index < 0 ? null : familyNames[index];
          samplePreview.repaint();
        }
      });
    scrollPane.setViewportView(_names);
    familyPanel.setLayout(new BorderLayout());
    familyPanel.add(new JLabel(Resources.get(DIALOG_FAMILY_STR, "Family")), BorderLayout.NORTH);
    familyPanel.add(scrollPane, BorderLayout.CENTER);
    familyPanel.setMaximumSize(new Dimension(familyPanel.getMaximumSize().width,
        familyPanel.getPreferredSize().height));
    _names.setVisibleRowCount(8);

    // Size Panel
    _size = fdefault.getSize();
    final String sizeStr = Resources.get(DIALOG_SIZE_STR, "Size")+" ";
    final JLabel sizeLabel = new JLabel(sizeStr+_size);
    // The maximum is at least 96 but grows to fit a larger default, so setValue in _resetFont is
    // never clamped; sizes below 1 cannot be chosen.
    _slider = new JSlider(1, Math.max(96, fdefault.getSize()));
    _slider.setPaintTicks(true);
    _slider.setMajorTickSpacing(24);
    _slider.setMinorTickSpacing(12);
    _slider.setPaintLabels(true);
    _slider.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          _size = _slider.getValue();
          sizeLabel.setText(sizeStr+_size);
          samplePreview.repaint();
        }
      });
    sizePanel.setLayout(new BorderLayout());
    sizePanel.add(sizeLabel, BorderLayout.NORTH);
    sizePanel.add(_slider, BorderLayout.CENTER);
    sizePanel.setMaximumSize(new Dimension(sizePanel.getMaximumSize().width,
        sizePanel.getPreferredSize().height));

    // Style Panel
    _bold = new JCheckBox(Resources.get(DIALOG_BOLD_STR, "Bold"));
    _italic = new JCheckBox(Resources.get(DIALOG_ITALIC_STR, "Italic"));
    _bold.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Each box toggles only its own bit, so bold and italic combine, e.g. BOLD|ITALIC gives
          // 3.
          if (_bold.isSelected())
            _style |= Font.BOLD;
          else
            _style &= ~Font.BOLD;
          samplePreview.repaint();
        }
      });
    _italic.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (_italic.isSelected())
            _style |= Font.ITALIC;
          else
            _style &= ~Font.ITALIC;
          samplePreview.repaint();
        }
      });

    // Sample Panel
    samplePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    samplePanel.setLayout(new GridLayout(1, 1));
    samplePanel.add(samplePreview);
    samplePanel.setPreferredSize(new Dimension(256, 64));

    // Style Panel
    stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.X_AXIS));
    stylePanel.add(Box.createHorizontalGlue());
    stylePanel.add(_bold);
    stylePanel.add(Box.createHorizontalStrut(6));
    stylePanel.add(Box.createHorizontalGlue());
    stylePanel.add(_italic);
    stylePanel.add(Box.createHorizontalGlue());
    stylePanel.setMaximumSize(new Dimension(stylePanel.getMaximumSize().width,
        stylePanel.getPreferredSize().height));

    // Main Panel
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6),
        new CompoundBorder(new EtchedBorder(),
        new EmptyBorder(6, 6, 6, 6))));
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(familyPanel);
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(sizePanel);
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(stylePanel);
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(samplePanel);
    mainPanel.add(Box.createVerticalGlue());

    // Must run after every control and listener exists: the listeners copy the default's family,
    // size and style into _family, _size and _style.
    _resetFont();

    // South Panel
    southPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    final JButton ok = new JButton(Resources.get(DIALOG_OK_STR, "OK"));
    // Enter presses OK, which keeps the current selection.
    getRootPane().setDefaultButton(ok);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        LxFontChooser.this.setVisible(false);
      }
    });

    final JButton cancel = new JButton(Resources.get(DIALOG_CANCEL_STR, "Cancel"));
    // Escape goes through doClick, so it takes the same path as pressing Cancel, including the
    // reset.
    cancel.registerKeyboardAction(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            cancel.doClick();
          }
        },
        KeyStroke.getKeyStroke((char)KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cancel restores the default before hiding, so getSelectedFont then yields _default.
        _resetFont();
        LxFontChooser.this.setVisible(false);
      }
    });

    final AbstractButton b = new JButton(Resources.get(DIALOG_RESET_STR, "Reset"));
    b.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            _resetFont();
          }
      });

    southPanel.add(ok);
    southPanel.add(cancel);
    southPanel.add(b);

    // Dialog Panel
    contentPane.setLayout(new BorderLayout());
    contentPane.add(mainPanel, BorderLayout.CENTER);
    contentPane.add(southPanel, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
    // The OK button gets focus first, so Enter confirms straight away.
    ok.requestFocus();
  }

  /**
   * Returns the default instance itself when nothing differs, so callers can compare by identity
   * to see whether anything changed.
   */
  public Font getSelectedFont() {
    // _family stays null when the default family was never found in the list.
    if (_family == null)
      return _default;
    else if (_family.equals(_default.getFamily())
        && _size == _default.getSize()
        && _style == _default.getStyle())
      return _default;
    else
      return new Font(_family, _style, _size);
  }

  private void _resetFont() {
    // Setting the controls fires their listeners, which keep _family, _size, _style and the
    // preview up to date.
    _names.setSelectedValue(_default.getFamily(), true);
    _names.ensureIndexIsVisible(_names.getSelectedIndex());
    _slider.setValue(_default.getSize());
    final int style = _default.getStyle();
    _bold.setSelected((style & Font.BOLD) != 0);
    _italic.setSelected((style & Font.ITALIC) != 0);
  }

  /**
   * Shows a modal dialog. If user presses <b>Ok</b>, then
   * currently selected font is returned; if user presses <b>Cancel</b>,
   * <code>fdefault</code> is returned.
   * @param parent  the component that launched the dialog
   * @param fdefault  the font initially shown
   * @param sampleText the text to show in the preview
   * @return the font chosen by user; if no font was chosen, <code>fdefault</code>
   */
  static public Font showDialog(Component parent, Font fdefault, String sampleText) {
    final LxFontChooser fc = new LxFontChooser(parent, fdefault, sampleText);
    // Closing the window is treated like OK: it only hides the dialog, so the current selection is
    // kept, not reset.
    fc.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          e.getWindow().setVisible(false);
        }
      });
    // Any hide, whether by OK, Cancel or close, disposes the dialog; the fields can still be read
    // afterwards.
    fc.addComponentListener(new ComponentAdapter() {
        public void componentHidden(ComponentEvent e) {
          ((Window)e.getComponent()).dispose();
        }
      });
    // Blocks here because the dialog is modal.
    fc.show();
    return fc.getSelectedFont();
  }
}
