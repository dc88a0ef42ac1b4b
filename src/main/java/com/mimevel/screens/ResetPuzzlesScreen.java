/*
 * Screen location that opens a ResetAllPuzzlesDialog with the puzzle source id under "sourceId".
 */
package com.mimevel.screens;

import com.mimevel.mvp.screen.ScreenLocation;

public final class ResetPuzzlesScreen extends ScreenLocation {
    public ResetPuzzlesScreen(String puzzleSourceId) {
        super(ResetAllPuzzlesDialog::new);
        putString("sourceId", puzzleSourceId);
    }
}
