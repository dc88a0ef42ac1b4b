/*
 * Builds a confirmation dialog that hands the start flag from its arguments to the owning listener
 * on reset; cancel dismisses it without calling the listener.
 */
package com.mimevel.screens;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import javax.inject.Inject;
import app.marker.Label;

import com.mimevel.mvp.screen.DialogPresenter;
import com.mimevel.two.full.R;

/**
 * Asks before a puzzle is reset; "start" goes to the listener, the owner of the dialog.
 */
public class ResetPuzzleDialog extends DialogPresenter {
    public interface ResetPuzzleListener {
        void resetPuzzle(boolean autoStart);
    }

    @Inject
    @Label("dgm:owner")
    private ResetPuzzleListener listener;

    @Override
    public Dialog createDialog() {
        // A missing "start" argument reads as false.
        boolean start = getArgs().getBoolean("start");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_title_reset_puzzle);
        builder.setMessage(R.string.dialog_message_reset_puzzle);
        // The flag reaches resetPuzzle as its autoStart argument.
        builder.setPositiveButton(R.string.button_reset, (dialog, which) -> listener.resetPuzzle(start));
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
