/*
 * Provides a dialog that gives a name to the unlocked selected objects of a graph, chosen from a
 * list or typed into a text field. The list starts with localized labels for each entry of
 * LxAbstractDyno.getPartLabels(), and any other name that gets applied or read from the selection
 * is added after them. Picking a list entry copies it into the text field. Pressing Enter there
 * calls _apply, which renames the objects and highlights the name in the list. _update runs when
 * the dialog is built and each time it is shown again, and loads the first selected object's name
 * into both controls.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class CharacterizeDialogAction extends AbstractDialogAction
    implements Constants {
    /**
     * Besides being the action id, ACTION is the prefix of the resource keys for the list labels,
     * as in ACTION + label + "Label".
     */
    private static final String ACTION = "characterize-dialog";
    private static final String DIALOG_TITLE = "characterize-dialogTitle";
    private static final String DIALOG_DEFINED_STR = "characterize-dialogDefinedLabel";
    private static final String DIALOG_NAME_STR = "characterize-dialogNameLabel";
    /**
     * Holds the fixed labels; _hilightString treats list indices 0 to PART_LABELS.length - 1 as
     * this unsorted block and keeps the entries after it sorted.
     */
    private static final String[] PART_LABELS = LxAbstractDyno.getPartLabels();

    /**
     * Holds the last name taken from the list, the text field or the first selected object.
     */
    private String _name = "";
    /**
     * Is true only while _update changes the controls, so the list listener then leaves the text
     * field alone.
     */
    private boolean _updating = false;
    /**
     * Contains the predefined labels first, then the added names in ascending compareTo order;
     * entries are never removed.
     */
    private final DefaultListModel _classModel = new DefaultListModel();
    private final JList _classList = new JList(_classModel);
    final JTextField _addedName = new JTextField("", 10);

    /**
     * Constructor
     */
    public CharacterizeDialogAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, IMAGE_PATH + "characterize.gif", false);
        _graph = graph;
    }

    /**
     * Creates the dialog box, or shows it again if it already exists.
     */
    public void processAction(ActionEvent e) {
        // Reuses the dialog built on the first call and refreshes it from the current selection.
        if(_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            _update();
            return;
        }

        // Selects the whole text on focus, so typing replaces the current name.
        _addedName.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent focusEvent) {
                    _addedName.selectAll();
                }
            });

        JPanel ctrlPnl = new JPanel();
        JPanel classPnl = new JPanel();
        JPanel bottomPnl = new JPanel();
        JLabel nameLabel = new JLabel(Resources.get(DIALOG_NAME_STR));
        JComponent definedLabel = new JLabel(Resources.get(DIALOG_DEFINED_STR));
        JScrollPane classPane = new JScrollPane();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        for(int i = 0; i < PART_LABELS.length; i++) {
            String s = Resources.get(ACTION + PART_LABELS[i] + "Label");
            _classModel.addElement(s);
        }

        _classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _classList.setVisibleRowCount(10);
        // The first entry is selected before the listener is added below, so this selection does
        // not fill the text field.
        _classList.setSelectedIndex(0);
        _classList.ensureIndexIsVisible(0);
        _classList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent listSelectionEvent) {
                    // _name follows the selection even while _updating, so it ends up equal to the
                    // highlighted entry.
                    _name = (String)_classModel.get(_classList.getSelectedIndex());
                    // edit mode
                    if(!_updating)
                        _addedName.setText(_name);
                }
            });

        // Enter in the text field applies the name right away.
        _addedName.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    _apply();
                }
            });

        classPane.setViewportView(_classList);
        // Caps the label's maximum height at its preferred height so it keeps a single line of
        // space.
        definedLabel.setMaximumSize(new Dimension(definedLabel.getMaximumSize().width,
                                                  definedLabel.getPreferredSize().height));
        classPnl.setLayout(new BorderLayout());
        classPnl.add(definedLabel, BorderLayout.NORTH);
        classPnl.add(classPane, BorderLayout.CENTER);
        ctrlPnl.setLayout(gridbag);
        ctrlPnl.setBorder(stdHalfBorder);

        // The class panel fills a full row, and weighty 1.0 gives it all extra vertical space when
        // the dialog is resized.
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.insets = stdInsets;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(classPnl, c);
        ctrlPnl.add(classPnl);

        // The next row puts the name label on the right of its cell, and the text field ends the
        // row.
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(nameLabel, c);
        ctrlPnl.add(nameLabel);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        gridbag.setConstraints(_addedName, c);
        ctrlPnl.add(_addedName);

        _createDialog(_graph, Resources.get(DIALOG_TITLE), ctrlPnl, null, 5);

        // Fills the fields from the current selection on the first showing.
        _update();
    }

    /**
     * Applies the entered name to the selected objects.
     */
    protected void _apply() {
        // take name from text field
        _name = _addedName.getText();
        // show class name in list
        _hilightString(_name);
        // characterize objects in graph
        LxComponent[] selected = _graph.getUnlockedSelectedObjects();

        // Every unlocked selected object gets the same name; with nothing selected, only the list
        // changes.
        for(int i = 0; i < selected.length; i++) {
            selected[i].setName(_name);
        }

    }

    /**
     * Updates fields with current values.
     * (Called also during creation of the dialog)
     */
    protected void _update() {
        // Only the first selected object's name is shown; with no selection the controls keep
        // their values.
        LxComponent[] selected =
            (LxComponent[])_graph.getUnlockedSelectedObjects();
        if(selected.length > 0) {
            _name = selected[0].getName();
            // Setting the flag before highlighting keeps the list listener from rewriting the
            // field; it is cleared right after.
            _updating = true;
            _addedName.setText(_name);
            _hilightString(_name);
            _updating = false;
        }
    }

    /**
     * highlights string in jlist and ensures that the selected item is visible
     * inserts the string, if it does not yet exist in the list
     * @param name String the string to be found in the list and to appear highlighted
     */
    private void _hilightString(String name) {
        // try to find match in predefined class names
        int i = 0;
        // Searches the predefined block by exact match; if nothing matches, i stops at
        // PART_LABELS.length.
        for(; i < PART_LABELS.length &&
                name.compareTo((String)(_classModel.get(i))) != 0; i++);
        // i is the matching index if any
        if(i < PART_LABELS.length) {
            _classList.setSelectedIndex(i);
            _classList.ensureIndexIsVisible(i);
        }
        else {
            // search in list
            while(i < _classModel.size() &&
                  name.compareTo((String)(_classModel.get(i))) > 0) {
                i++;
            }
            // is there a match?
            if(i < _classModel.size() &&
               name.compareTo((String)(_classModel.get(i))) == 0) {
                // Selects and scrolls to an added name that is already in the sorted part.
                _classList.setSelectedIndex(i);
                _classList.ensureIndexIsVisible(i);
            }
            // no match, insert it
            else {
                // Inserts at the first entry greater than name, which keeps the added part sorted;
                // with three labels and added "beta", "delta", the name "gamma" passes beta, stops
                // at delta, and goes in at index 4.
                _classModel.add(i, name);
                _classList.setSelectedIndex(i);
                _classList.ensureIndexIsVisible(i);
                _classList.ensureIndexIsVisible(i);
            }
        }
    }
}
