/*
 * Callbacks an owner presenter gets when one of its dialogs is shown or dismissed.
 */
package com.mimevel.mvp.screen;

import com.mimevel.mvp.Screen;

public interface DialogLifecycleListener {
    void onDialogShown(Screen location);

    void onDialogDismissed(Screen location);
}
