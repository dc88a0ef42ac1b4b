/*
 * Describes the game screen as GamePresenter with the game layout, handed the puzzle's key and the
 * start flag under fixed argument names that the presenter reads back.
 */
package com.mimevel.screens;

import com.mimevel.mvp.Screen;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;

/**
 * The game screen for one puzzle. "start" resumes play at once; otherwise the browse panel opens
 * first.
 */
public final class GameOverlayScreen extends Screen {
    public GameOverlayScreen(GameKey puzzleId, boolean start) {
        super(builder(GamePresenter::new).setLayout(R.layout.game));
        putParcelable("puzzleId", puzzleId);
        putBoolean("start", start);
    }
}
