/*
 * Provides a toolbar that shows and edits the font family, size, bold and italic style and text of
 * the selected text objects in a graph. A selection listener on the graph schedules updateToolbar
 * on the Swing event thread. updateToolbar enables the controls only when some selected object is
 * a text or text area, and loads the first such object's font and text into them. Each control's
 * handler marks which property the user touched and calls setAttributes, which applies only the
 * marked properties to every selected text object and then clears the marks. The _setAttributes
 * flag stays off until updateToolbar has loaded a text object, and is off again while it fills the
 * controls, so the events those fills raise apply nothing.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractTextArea;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/* package */ class TextPropertiesToolbar extends JToolBar
    implements Constants
{
    /**
     * Graph whose selection drives the toolbar and whose selected objects receive the edits; it is
     * package-visible so other editor classes can reach it.
     */
    LxAbstractGraph    _graph         = null;
    private LxAbstractView _view          = null;
    private JComboBox  _fontList      = null;
    private JComboBox  _fontSize      = null;
    private JButton    _boldButton    = null;
    private JButton    _italicButton  = null;
    /**
     * Holds the selected object's text; the edit is applied on Enter or by the check button, not
     * on each keystroke.
     */
    private JTextArea  _textField     = null;
    /**
     * Kept in the same order as the items of _fontList, so setAttributes can map the combo's
     * selected index straight into this array.
     */
    private String []  _fontNames     = null;
    /* package */ boolean _setAttributes = false;
    /* package */ boolean _textChanged   = false;
    /**
     * These four marks record which font properties the user changed since the last apply;
     * setAttributes reads them with _textChanged and then clears all five.
     */
    private boolean    _fontChanged   = false;
    private boolean    _sizeChanged   = false;
    private boolean    _boldChanged   = false;
    private boolean    _italicChanged = false;
    /* package */ boolean    _updatingToolbar = false;

    /////////////////
    // CONSTRUCTOR //
    /////////////////

    public TextPropertiesToolbar(LxAbstractView   view,
                                 LxAbstractGraph  graph)
    {
        // Uses an empty name and horizontal orientation.
        this(view,graph,"",SwingConstants.HORIZONTAL);
    }

    public TextPropertiesToolbar(LxAbstractView   view,
                                 LxAbstractGraph  graph,
                                 int              orientation)
    {
        this(view,graph,"",orientation);
    }

    public TextPropertiesToolbar(LxAbstractView  view,
                                 LxAbstractGraph graph,
                                 String          name)
    {
        // Builds the same horizontal toolbar as the two-argument form.
        this(view,graph,"",SwingConstants.HORIZONTAL);
    }

    public TextPropertiesToolbar(LxAbstractView  view,
                                 LxAbstractGraph graph,
                                 String          name,
                                 int             orientation)
    {
        super(orientation);

        setFloatable(false);
        
        _graph = graph;
        _view    = view;

        // Must run after _graph is assigned, because createGUI registers a listener on the graph
        // and reads its actions.
        createGUI();
    }

    public void updateToolbar()
    {
        // Clears the pending flag first, so a selection change that arrives while this runs
        // schedules a fresh update instead of being dropped.
        _updatingToolbar = false;
        
        int           selected = _graph.getSelectedObjectCount();
        LxComponent   obj      = null;
        boolean       update   = false;
        int           i        = 0;

        // Stops at the first selected text object, leaving i at its index for the second
        // getSelectedObject call below.
        for (i = 0; i < selected; i++) {
            obj = _graph.getSelectedObject(i);
            if (obj instanceof LxAbstractText ||
                obj instanceof LxAbstractTextArea) {
                update = true;
                break;
            }
        }
        
        // With no text object selected, every editing control is disabled.
        _fontList.setEnabled(update);
        _fontSize.setEnabled(update);
        _boldButton.setEnabled(update);
        _italicButton.setEnabled(update);
        _textField.setEnabled(update);

        if (update) {
            Font   font = Lx.getDefaultFont();
            String text = null;

            obj = _graph.getSelectedObject(i);

            if (obj instanceof LxAbstractText) {
                font = ((LxAbstractText)obj).getFont();
                text = ((LxAbstractText)obj).getText();
            } else if (obj instanceof LxAbstractTextArea) {
                font = ((LxAbstractTextArea)obj).getFont();
                text = ((LxAbstractTextArea)obj).getText();
            }

            String family = font.getFamily();
            // The size becomes a string to match the "2" to "200" items of the size combo; a size
            // outside that range matches no item and the combo keeps its old selection.
            String size   = ""+font.getSize();
            int    style  = font.getStyle();

            // Filling the combos fires their action listeners; with the flag off those calls mark
            // nothing and setAttributes returns at once, so loading values never rewrites the
            // objects.
            _setAttributes = false;
            _fontList.setSelectedItem(family);
            _fontSize.setSelectedItem(size);
            // Bold and italic are shown through each button's selected state, which switches it to
            // its selected icon.
            _boldButton.setSelected((style & Font.BOLD) != 0);
            _italicButton.setSelected((style & Font.ITALIC) != 0);
            // A null text leaves whatever the text area already held.
            if (text != null) {
                _textField.setText(text);
            }
            _setAttributes = true;
        }
    }

    private void createGUI()
    {
        // Coalesces bursts of item events: only the first one schedules an update, and later ones
        // are ignored until updateToolbar resets the flag.
        _graph.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                if (_updatingToolbar == false) {
                    _updatingToolbar = true;
                    // Deferring the refresh lets the current event finish, so the toolbar reads
                    // the selection after it has settled.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateToolbar();
                        }
                    });
                }
            }
        });
        
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // The combo below is built from this same array, which keeps indices aligned with
        // _fontNames.
        _fontNames = env.getAvailableFontFamilyNames();

        _fontList = new JComboBox(_fontNames);
        add(_fontList);

        _fontList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Marks the change only when applying is on; setAttributes is called either way
                // and returns at once while the flag is off.
                if (_setAttributes) {
                    _fontChanged = true;
                } 
                setAttributes();
            }
        });

        _fontSize = new JComboBox();
        add(_fontSize);

        // Sizes 2 through 200 as strings; setAttributes parses the selected one back to an int.
        for (int i = 2; i < 201; i++) {
            _fontSize.addItem(""+i);
        }

        _fontSize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_setAttributes) {
                    _sizeChanged = true;
                }
                setAttributes();
            }
        });

        addSeparator();
        
        _boldButton = new JButton(Resources.getIcon("com/gardaria/jloox/editor/images/Bold.gif"));
        _boldButton.setSelectedIcon(Resources.getIcon("com/gardaria/jloox/editor/images/Bold_s.gif"));
        add(_boldButton);

        _boldButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_setAttributes) {
                    _boldChanged = true;
                }
                // A plain JButton does not toggle itself, so the handler flips its selected state
                // to show the new style; setAttributes still toggles each object relative to that
                // object's own font.
                _boldButton.setSelected(!_boldButton.isSelected());
                setAttributes();
            }
        });

        _italicButton = new JButton(Resources.getIcon("com/gardaria/jloox/editor/images/Italic.gif"));
        _italicButton.setSelectedIcon(Resources.getIcon("com/gardaria/jloox/editor/images/Italic_s.gif"));
        add(_italicButton);

        _italicButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_setAttributes) {
                    _italicChanged = true;
                }
                _italicButton.setSelected(!_italicButton.isSelected());
                setAttributes();
            }
        });

        addSeparator();
        
        // One row and fifty columns; with line wrap and the scroll pane below, long text wraps and
        // scrolls vertically.
        _textField = new JTextArea(1,50);

        _textField.setLineWrap(true);

        _textField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Uses key release, after the Enter has already inserted a newline; setAttributes
                // strips that newline again for single-line objects.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (_setAttributes) {
                        _textChanged = true;
                    }
                    setAttributes();
                }
            }
        });

        JScrollPane pane = new JScrollPane(_textField);

        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        add(pane);

        AbstractButton check = new JButton(Resources.getIcon("com/gardaria/jloox/editor/images/Check.gif"));
        check.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_setAttributes) {
                    _textChanged = true;
                }
                setAttributes();
            }
        });
        add(check);

        AbstractButton clear = new JButton(Resources.getIcon("com/gardaria/jloox/editor/images/Delete.gif"));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only empties the field; nothing is applied until Enter or the check button.
                _textField.setText("");
            }
        });
        add(clear);

        // Disables the graph's delete-selection action while the text area has focus and enables
        // it again on focus loss, so that action cannot remove selected objects while the user is
        // typing.
        _textField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                _graph.getAction("delete-selection").setEnabled(false);
            }
            public void focusLost(FocusEvent e) {
                _graph.getAction("delete-selection").setEnabled(true);
            }
        });
    }

    /* package */ final void setAttributes() {

        // Also returns before updateToolbar has first loaded a text object, because the flag
        // starts false.
        if (_setAttributes == false) {
            return;
        }
        String fontName = _fontNames[_fontList.getSelectedIndex()];
        // Every size item is a numeric string, so parsing cannot meet letters here.
        int fontSize = Integer.parseInt((String)_fontSize.getSelectedItem());
        LxComponent obj = null;
        Font font = null;
        String text = _textField.getText();
        
        int selected = _graph.getSelectedObjectCount();
        boolean updateText = false;

        String t = "";
        // Builds t as the text with all newlines removed, e.g. "ab\ncd\n" becomes "abcd";
        // single-line text objects get t, text areas get the raw text.
        StringTokenizer st = new StringTokenizer(text, "\n");
        while (st.hasMoreTokens()) {
            t += st.nextToken();
        }
        
        for (int i = 0; i < selected; i++) {
            obj = _graph.getSelectedObject(i);
            if (obj instanceof LxAbstractText ||
                obj instanceof LxAbstractTextArea) {
                
                // The font is rebuilt only when at least one font mark is set, so a text-only
                // apply leaves fonts alone.
                if (_fontChanged || _sizeChanged ||
                    _boldChanged || _italicChanged) {

                    if (obj instanceof LxAbstractText) {
                        font = ((LxAbstractText)obj).getFont();
                    } else if (obj instanceof LxAbstractTextArea) {
                        font = ((LxAbstractTextArea)obj).getFont();
                    } 
                    
                    font.getFontName();
                    int size = font.getSize();
                    int style =  font.getStyle();
                    Font f;
                    
                    // A family change keeps the object's own style and size, so objects with
                    // different sizes keep them.
                    if (_fontChanged) {
                        f = new Font(fontName, style, size);
                    } else {
                        f = font;
                    } 
                    // The new size comes from the combo only when it was changed; bold and italic
                    // flip relative to each object's font, so with one bold and one plain object a
                    // bold click makes the first plain and the second bold.
                    if (_sizeChanged || _boldChanged || _italicChanged) {
                        if (_sizeChanged) {
                            size = fontSize;
                        }
                        if (_boldChanged) {
                            if (font.isBold()) {
                                style &= ~Font.BOLD;
                            } else {
                                style |= Font.BOLD;
                            }
                        }
                        if (_italicChanged) {
                            if (font.isItalic()) {
                                style &= ~Font.ITALIC;
                            } else {
                                style |= Font.ITALIC;
                            }
                        }
                        f = f.deriveFont(style, size);
                    }
                    if (obj instanceof LxAbstractText) {
                        ((LxAbstractText)obj).setFont(f);
                    } else if (obj instanceof LxAbstractTextArea) {
                        ((LxAbstractTextArea)obj).setFont(f);
                    }
                }
                if (_textChanged) {
                    // An empty field applies nothing, so clearing the field and applying leaves
                    // the objects' text as it was.
                    if (text != null && !text.equals("") && text.length() != 0) {
                        // Text areas keep the newlines and set updateText, which stops the field
                        // from being rewritten below.
                        if (obj instanceof LxAbstractText) {
                            ((LxAbstractText)obj).setText(t);
                        } else if (obj instanceof LxAbstractTextArea) {
                            updateText = true;
                            ((LxAbstractTextArea)obj).setText(text);
                        }
                    }
                }
            }
        }
        // When text was applied but no text area received it, the field is reset to the newline
        // free form so the Enter just typed disappears.
        if (_textChanged && !updateText) {
            // setText replaces the whole document, so the caret position is saved to restore it
            // afterwards.
            int cp = _textField.getCaretPosition();
            _textField.setText(t);
            // setCaretPosition throws when cp-1 falls outside the shortened text, for example when
            // cp is 0 or several newlines sat before the caret; the caret then stays where setText
            // left it.
            try {
                // The removed newline had moved the caret one place to the right.
                _textField.setCaretPosition(cp-1);
            } catch (Exception e) {}
        }

        // Clearing every mark makes each user edit apply once; the next apply changes only what is
        // marked again.
        _fontChanged    = false;
        _sizeChanged    = false;
        _boldChanged    = false;
        _italicChanged  = false;
        _textChanged    = false;

    }
    
}
