/*
 * Builds a confirmation dialog whose reset button passes the sourceId argument to the dialog's
 * owner, which is injected as the listener; cancel only closes the dialog.
 */
package com.mimevel.screens;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import javax.inject.Inject;
import app.marker.Label;

import com.mimevel.mvp.screen.DialogPresenter;
import com.mimevel.two.full.R;

/**
 * Asks before every puzzle of the source "sourceId" is reset.
 */
public class ResetAllPuzzlesDialog extends DialogPresenter {
    public interface ResetAllPuzzlesListener {
        void resetAllPuzzles(String sourceId);
    }

    /**
     * Bound under the owner label, so the dialog's owner has to implement this interface.
     */
    @Inject
    @Label("dgm:owner")
    private ResetAllPuzzlesListener listener;

    @Override
    public Dialog createDialog() {
        // Read once when the dialog is built, and captured by the reset button's handler.
        String sourceId = getArgs().getString("sourceId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_title_reset_all_puzzles);
        builder.setMessage(R.string.dialog_message_reset_all_puzzles);
        builder.setPositiveButton(R.string.button_reset, (dialog, which) -> listener.resetAllPuzzles(sourceId));
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
