/*
 * Shows dialogs for a screen location and reports whether any are open.
 */
package com.mimevel.mvp.screen;

public interface DialogManager {

    void show(ScreenLocation location);

    boolean isShowing();
}
