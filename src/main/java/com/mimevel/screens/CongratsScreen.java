/*
 * Packs the solved game's key, a statistics title and the solving time into a screen that opens
 * the congrats layout with CongratsPresenter, which reads them back under the same argument names.
 */
package com.mimevel.screens;

import com.mimevel.mvp.Screen;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;

/**
 * Location of the congrats screen; CongratsPresenter reads the solved game under "puzzleId", the
 * statistics title under "title" and the solving time under "time".
 */
public class CongratsScreen extends Screen {
    public CongratsScreen(GameKey puzzleId, String title, long time) {
        super(builder(CongratsPresenter::new).setLayout(R.layout.congrats));
        putParcelable("puzzleId", puzzleId);
        putString("title", title);
        putLong("time", time);
    }
}
