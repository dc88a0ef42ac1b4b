package com.mimevel.screens;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mimevel.mvp.screen.DialogPresenter;

import com.mimevel.two.full.R;

/**
 * The about dialog: app name, version and a short description, with clickable links.
 */
public class AboutDialog extends DialogPresenter {
    @Override
    public Dialog createDialog() {
        String appName = getString(R.string.app_name);
        String text = getFormattedString(R.string.about_text, appName, getVersionName());

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getFormattedString(R.string.dialog_title_about, appName))
                .setMessage(Html.fromHtml(text))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The message view exists only once the dialog is shown.
     */
    @Override
    protected void onDialogCreated(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
