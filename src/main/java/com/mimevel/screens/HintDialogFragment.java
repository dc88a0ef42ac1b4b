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
        // The "hint" argument must be set and hold a HintMessage, or the cast or the later call
        // fails.
        HintMessage hint = (HintMessage) getArgs().getSerializable("hint");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.h(MarkupParser.toSpanned(getString(hint.getMessageId())));
        builder.m(R.string.button_dismiss_hint, null);

        Dialog dialog = builder.a();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
