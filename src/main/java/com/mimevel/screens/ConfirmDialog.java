/*
 * Builds a plain alert from resource ids in the arguments bundle: an optional title, a message,
 * and one button that only closes the dialog.
 */
package com.mimevel.screens;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.mimevel.mvp.screen.DialogPresenter;

/**
 * A message with one button. A title or button id of 0 means no title and the OK button.
 */
public class ConfirmDialog extends DialogPresenter {
    @Override
    public Dialog createDialog() {
        Bundle args = getArgs();
        // Bundle.getInt returns 0 for a missing key, so leaving out the title or button argument
        // gives the defaults.
        int titleResId = args.getInt("titleResId");
        int actionButtonResId = args.getInt("actionButtonResId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        builder.setMessage(args.getInt("messageResId"));
        builder.setPositiveButton(actionButtonResId != 0 ? actionButtonResId : android.R.string.ok, null);
        return builder.create();
    }
}
