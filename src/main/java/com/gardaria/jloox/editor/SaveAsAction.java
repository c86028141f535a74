/*
 * Asks for a target file, then writes the graph as JLX/JLZ or SVG depending on the chosen
 * extension. processAction sets the chosen path as the editor's current file name and calls _save.
 * On success it updates the window title and the recent-files list; on failure it puts the
 * previous name back. _save picks the format from that current name. For SVG it opens an options
 * dialog whose buttons report back through the _svgResult and _svgCancelled fields. SaveAction
 * calls _save directly for plain saves.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxSVGGenerator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

class SaveAsAction extends LxAbstractAction implements Constants {
    private static final String ACTION = "save-as-graph";
    private static final String OVERWRITE_MSG = "save-as-graphOverwriteMessage";
    private static final String CREATE_ERR = "save-as-graphCreateError";
    private static final String WRITE_ERR = "save-as-graphWriteError";
    private static final String SVG_WARNING = "save-as-graphSvgWarningMessage";
    protected static final String DIALOG_TITLE = "save-as-graphTitle";
    protected static final String ERROR_TITLE = "save-as-graphErrorTitle";
    protected LxAbstractGraph _graph;
    /**
     * File chooser created on first use and reused for later saves.
     */
    private JFileChooser _dialog = null;
    final JLooxMaker _jlm;
    /**
     * Options dialog for SVG output, built on the first SVG save.
     */
    DialogFrame _svgDialog = null;
    /**
     * Outcome of the last SVG write, set by the options dialog buttons and read by _save.
     */
    boolean _svgResult = true;
    boolean _svgCancelled = false;

    public SaveAsAction(LxAbstractGraph graph, JLooxMaker maker) {
        this(graph, maker, "save-as-graph", Constants.BLANK, Constants.BLANK, "com/gardaria/jloox/editor/images/save" +
                ".gif", true);
    }

    SaveAsAction(LxAbstractGraph graph, JLooxMaker maker, String action, String name, String description, String icon, boolean flag) {
        super(action, name, description, icon, flag);
        this._jlm = maker;
        this._graph = graph;
    }

    public void processAction(ActionEvent event) {
        Frame frame = Util.getFrame(this._graph);
        if (this._dialog == null) {
            this._dialog = new FileDialog(false);
        }
        if (this._jlm.getCurrentFileName() != null) {
            // strip the protocol prefix of the current file URL
            File currentFile = new File(_jlm.getCurrentFileName().substring(_jlm.getCurrentFileName().indexOf(':') +
                    1));
            this._dialog.setCurrentDirectory(currentFile);
            this._dialog.setSelectedFile(currentFile);
        }
        this._graph.getView(0);
        // 0 is JFileChooser.APPROVE_OPTION; cancelling or an error leaves everything unchanged.
        if (this._dialog.showSaveDialog(frame) != 0) {
            return;
        }
        File selectedFile = this._dialog.getSelectedFile();
        URL url = null;
        // If the file cannot be turned into a URL, url stays null and the plain path becomes the
        // current name below.
        try {
            url = selectedFile.toURL();
        } catch (Exception e) {
        }
        if (selectedFile.exists()) {
            String message = Resources.get("save-as-graphOverwriteMessage");
            String title = Resources.get("save-as-graphTitle");
            // Only the first option (yes) replaces the file; no, or closing the prompt, cancels the save.
            if (DialogFrame.showConfirmDialog(Util.getFrame(this._graph), message, title, 0, 3) != 0) {
                return;
            }
            // An existing file that cannot be written is reported, and nothing is saved.
            if (!selectedFile.canWrite()) {
                message = Resources.get("save-as-graphCreateError");
                title = Resources.get("save-as-graphErrorTitle");
                DialogFrame.showConfirmDialog(Util.getFrame(this._graph), message, title, -1, 0);
                return;
            }
        }
        String frameTitle;

        // Previous name, dropped from Lx's search URLs once the save succeeds.
        String mRecentFile = _jlm.getCurrentFileName();
        if (url != null) {
            this._jlm.setCurrentFileName(url.toString());
        } else {
            this._jlm.setCurrentFileName(selectedFile.getPath());
        }
        // _save reads the target from the current file name, so that name has to be set before the
        // call.
        // A save that fails or is cancelled leaves the name, the title and the recent files as
        // they were.
        if (!_save()) {
            this._jlm.setCurrentFileName(mRecentFile);
            return;
        }
        Lx.removeSearchURL(mRecentFile);
        // For file URLs the title shows only the path part; other URLs are shown whole.
        if (url.getProtocol().equals("file")) {
            frameTitle = Resources.get("title") + " " + url.getFile();
        } else {
            frameTitle = Resources.get("title") + " " + url.toString();
        }
        frame.setTitle(frameTitle);
        // The saved URL is registered as a recently used file.
        OpenLastAction._registerFile(url);
    }

    /**
     * Returns the lower-cased text after the last dot, or null when there is no file, no dot, a
     * leading dot or a trailing dot: "Graph.JLX" gives "jlx", while ".profile" and "a." give null.
     */
    private static String _getExtension(File file) {
        if (file != null) {
            String name = file.getName();
            int i = name.lastIndexOf('.');
            if ((i > 0) && (i < name.length() - 1)) {
                return name.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Returns false when a JLX/JLZ or SVG write fails, the SVG options are cancelled, or the
     * extension is none of these; any other extension writes nothing and reports an error.
     */
    boolean _save() {
        // A wait cursor (3 is Cursor.WAIT_CURSOR) is shown during the write, and finally restores
        // the old cursor on every return path.
        Component frame = Util.getFrame(this._graph);
        Cursor cursor = frame.getCursor();
        try {
            frame.setCursor(Cursor.getPredefinedCursor(3));
            // The format is chosen from the current file name without regard to case, so "A.JLZ"
            // is written by graph.save.
            if ((this._jlm.getCurrentFileName().toLowerCase().endsWith(".jlx")) || (this._jlm.getCurrentFileName().toLowerCase().endsWith(".jlz"))) {
                if (!this._graph.save(this._jlm.getCurrentFileName())) {
                    return _reportWriteError();
                }
            } else if (this._jlm.getCurrentFileName().toLowerCase().endsWith(".svg")) {
                // _saveAsSVG reports its outcome only through _svgCancelled and _svgResult, which
                // are read right after it returns.
                _saveAsSVG();
                if (_svgCancelled) {
                    return false;
                }
                if (!_svgResult) {
                    return _reportWriteError();
                }
            } else {
                return _reportWriteError();
            }
            // Only a successful write clears the modified flag, so after any failure SaveAction
            // will still write the graph next time.
            this._graph.setModified(false);
            boolean saved = true;

            return (saved);
        } finally {
            frame.setCursor(cursor);
        }
    }

    /**
     * Tells the user that the graph was not written, and returns false for _save to return.
     */
    private boolean _reportWriteError() {
        String message = Resources.get("save-as-graphWriteError");
        String title = Resources.get("save-as-graphErrorTitle");
        DialogFrame.showConfirmDialog(Util.getFrame(this._graph), message, title, -1, 0);
        return false;
    }


    private void _saveAsSVG() {
        // A new generator is made on each call, but the options dialog below is built only once,
        // and its listeners keep the generator and checkboxes from that first call.
        final LxSVGGenerator _svgGenerator;
        try {
            _svgGenerator = new LxSVGGenerator();
        } catch (Exception e) {
            // A generator that cannot be constructed counts as a write failure, which _save then
            // reports.
            System.out.println("Can not create SVG generator");
            this._svgResult = false;
            return;
        }
        if (_svgGenerator == null) {
            this._svgResult = false;
            return;
        }
        // The warning is shown before the options on every SVG save.
        String warning = Resources.get("save-as-graphSvgWarningMessage");
        DialogFrame.showConfirmDialog(Util.getFrame(this._graph), warning, "SVG", -1, 1);
        if (this._svgDialog == null) {
            this._svgDialog = new DialogFrame(this._jlm, "SVG generator options", true);

            Container optionsPanel = new JPanel(new GridBagLayout());
            final JCheckBox _chkStandalone = new JCheckBox("Standalone doc");
            _chkStandalone.setSelected(_svgGenerator.getStandAlone().equals("yes"));
            final JCheckBox _chkHidden = new JCheckBox("Write hidden objects");
            _chkHidden.setSelected(_svgGenerator.getGenerateHiddenComponents());
            final JCheckBox _chkShareStyle = new JCheckBox("Share styles");
            _chkShareStyle.setSelected(_svgGenerator.getShareStyles());
            Container buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            JButton saveButton = new JButton("Save");
            buttonPanel.add(saveButton);

            saveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        SaveAsAction.this._svgCancelled = false;
                        // Script section, extra data and object script are always turned off; only
                        // the three checkbox options vary.
                        _svgGenerator.setStandAlone(_chkStandalone.isSelected() ? "yes" : "no");
                        _svgGenerator.setGenerateHiddenComponents(_chkHidden.isSelected());
                        _svgGenerator.setShareStyles(_chkShareStyle.isSelected());
                        _svgGenerator.setGenerateScriptSection(false);
                        _svgGenerator.setGenerateExtraData(false);
                        _svgGenerator.setGenerateObjectScript(false);
                        // Writes to the current file name that processAction set before _save ran.
                        _svgGenerator.saveAsSVG(SaveAsAction.this._graph, SaveAsAction.this._jlm.getCurrentFileName());
                        SaveAsAction.this._svgResult = true;
                        SaveAsAction.this._svgDialog.setVisible(false);
                    } catch (Exception e) {
                        SaveAsAction.this._svgResult = false;
                        SaveAsAction.this._svgDialog.setVisible(false);
                    }
                }
            });
            JButton cancelButton = new JButton("Cancel");
            buttonPanel.add(cancelButton);

            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Nothing was written and nothing is reported; the graph stays modified.
                    SaveAsAction.this._svgResult = false;
                    SaveAsAction.this._svgCancelled = true;
                    SaveAsAction.this._svgDialog.setVisible(false);
                }
            });
            // Single column: checkboxes in rows 2 to 4 and buttons in row 9; the empty rows
            // between them hold nothing and take no space.
            optionsPanel.add(_chkStandalone, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 17,
                    17, new Insets(0, 0, 0, 0), 0, 0));
            optionsPanel.add(_chkHidden, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, 17, 17,
                    new Insets(0, 0, 0, 0), 0, 0));
            optionsPanel.add(_chkShareStyle, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 17,
                    17, new Insets(0, 0, 0, 0), 0, 0));
            optionsPanel.add(buttonPanel, new GridBagConstraints(0, 9, 1, 1, 0.0D, 0.0D, 10,
                    10, new Insets(0, 0, 0, 0), 0, 0));

            this._svgDialog.getContentPane().add(optionsPanel);

        }

        // Preset to the cancelled state, so closing the dialog by any means other than Save counts
        // as a cancel.
        this._svgResult = false;
        this._svgCancelled = true;
        this._svgDialog.pack();
        this._svgDialog.center();
        // _save reads the flags right after this returns, so they hold the user's choice only once
        // the dialog has been closed.
        this._svgDialog.show();
    }
}
