/*
 * Single-choice dialog of colour themes that preselects the current theme and passes the picked
 * one to an injected listener.
 */
package com.mimevel.screens;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import javax.inject.Inject;
import app.marker.Label;

import com.mimevel.SettingsStore;
import com.mimevel.mvp.screen.DialogPresenter;
import com.mimevel.setting.ColorTheme;
import com.mimevel.two.full.R;

/**
 * One choice of the colour themes, the current one checked. A choice closes the dialog and goes
 * to the listener at once.
 */
public class ColorThemeDialog extends DialogPresenter {
    public interface ColorThemeListener {
        void onColorThemeSelected(ColorTheme colorTheme);
    }

    @Inject
    @Label("dgm:owner")
    private ColorThemeListener listener;

    @Inject
    private SettingsStore settings;

    @Override
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_title_color_theme);
        // The entries follow the order of the ColorTheme constants.
        builder.setSingleChoiceItems(R.array.color_theme_entries, settings.getColorTheme().ordinal(), (dialog, which) -> {
            // Dismisses before the callback, so the listener runs while the dialog is already
            // closing.
            dialog.dismiss();
            // which is the tapped row's index, used directly as an index into ColorTheme.values();
            // the third row gives ordinal 2.
            listener.onColorThemeSelected(ColorTheme.values()[which]);
        });
        return builder.create();
    }
}
