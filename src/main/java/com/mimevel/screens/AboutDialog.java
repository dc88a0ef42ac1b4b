/*
 * Builds the about dialog from string resources. The app name goes into the title, and the name
 * plus version go into an HTML message body.
 */
package com.mimevel.screens;

import android.app.Dialog;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.mimevel.mvp.screen.DialogPresenter;
import com.mimevel.two.full.R;
import com.mimevel.util.AppVersion;

/**
 * The about dialog: app name, version and a short description.
 */
public class AboutDialog extends DialogPresenter {
    @Override
    public Dialog createDialog() {
        String appName = getString(R.string.app_name);
        String text = getFormattedString(R.string.about_text, appName, AppVersion.getName(getContext()));

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getFormattedString(R.string.dialog_title_about, appName))
                .setMessage(Html.fromHtml(text))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Taps outside no longer close the dialog; the OK button still does, since its null
        // listener leaves only the default dismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
