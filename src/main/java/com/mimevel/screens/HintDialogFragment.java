/*
 * Builds the dialog for a hint: reads a HintMessage from the arguments under "hint", renders its
 * message string through MarkupParser into styled text, and offers a single dismiss button.
 */
package com.mimevel.screens;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.mimevel.hint.HintMessage;
import com.mimevel.markup.MarkupParser;
import com.mimevel.mvp.screen.DialogPresenter;
import com.mimevel.two.full.R;

public class HintDialogFragment extends DialogPresenter {
    @Override
    public Dialog createDialog() {
        // The caller must put a HintMessage under "hint"; without one, getMessageId fails.
        HintMessage hint = (HintMessage) getArgs().getSerializable("hint");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(MarkupParser.toSpanned(getString(hint.getMessageId())));
        builder.setPositiveButton(R.string.button_dismiss_hint, null);

        Dialog dialog = builder.create();
        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
