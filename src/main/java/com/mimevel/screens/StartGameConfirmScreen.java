/*
 * Screen location that opens a ResetPuzzleDialog with the start flag stored under "start".
 */
package com.mimevel.screens;

import com.mimevel.mvp.screen.ScreenLocation;

public final class StartGameConfirmScreen extends ScreenLocation {
    public StartGameConfirmScreen(boolean start) {
        super(ResetPuzzleDialog::new);
        putBoolean("start", start);
    }
}
