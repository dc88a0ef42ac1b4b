/*
 * Screen location that opens a ConfirmDialog with title, message and action button resource ids
 * stored under their own keys.
 */
package com.mimevel.screens;

import com.mimevel.mvp.screen.ScreenLocation;

public final class MessageDialogScreen extends ScreenLocation {
    public MessageDialogScreen(int messageResId) {
        // The shorter constructors pass 0 for the title and action button ids they omit.
        this(0, messageResId);
    }

    public MessageDialogScreen(int titleResId, int messageResId) {
        this(titleResId, messageResId, 0);
    }

    public MessageDialogScreen(int titleResId, int messageResId, int actionButtonResId) {
        super(ConfirmDialog::new);
        putInt("titleResId", titleResId);
        putInt("messageResId", messageResId);
        putInt("actionButtonResId", actionButtonResId);
    }
}
