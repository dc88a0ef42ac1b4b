package com.mimevel.mvp.screen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;

/**
 * A presenter with no view of its own: binding or detaching a view throws. Its UI is the Dialog
 * returned by createDialog.
 */
public abstract class DialogPresenter extends Presenter {

    @Override
    protected final void onBindView(ViewFinder view, Bundle savedInstanceState) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void onDetachView(ViewFinder world) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a Dialog instance.
     *
     * @return the dialog instance.
     */
    public abstract Dialog createDialog();

    /**
     * Called when the user cancels a dialog.
     *
     * @param dialog a dialog that was cancelled
     */
    protected void onCancel(DialogInterface dialog) {
    }

    /**
     * Called after a dialog is shown.
     *
     * @param dialog a dialog
     */
    protected void onDialogCreated(Dialog dialog) {
        // empty
    }
}
