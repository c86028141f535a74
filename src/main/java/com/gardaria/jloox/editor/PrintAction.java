package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractView;

import java.awt.event.ActionEvent;

/**
 * Opens the print dialog on the editor's view.
 */
final class PrintAction extends LxAbstractAction implements Constants {
    private static final String ACTION = "print-view-dialog";

    /**
     * Fixed at construction: the action always prints this one view.
     */
    private final LxAbstractView _view;

    /**
     * Constructor
     *
     * @param view The view to print.
     */
    public PrintAction(LxAbstractView view) {
        super(ACTION, BLANK, BLANK, null, true);
        _view = view;
    }

    /**
     * Opens the print dialog; returns when it is closed.
     */
    public void processAction(ActionEvent e) {
        // Runs on the calling thread, so the caller waits until the dialog is closed.
        _view.showPrintDialog();
    }
}
