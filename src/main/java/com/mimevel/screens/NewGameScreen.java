/*
 * Pairs NewGamePresenter with the new game layout; the presenter restores its own selection from
 * preferences.
 */
package com.mimevel.screens;

import com.mimevel.mvp.Screen;
import com.mimevel.two.full.R;

/**
 * Location of the new game chooser. It takes no arguments.
 */
public class NewGameScreen extends Screen {
    public NewGameScreen() {
        super(builder(NewGamePresenter::new).setLayout(R.layout.new_game));
    }
}
