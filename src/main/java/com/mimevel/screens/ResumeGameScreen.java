/*
 * Pairs ResumeGamePresenter with the resume_game layout; the presenter queries its own list.
 */
package com.mimevel.screens;

import com.mimevel.mvp.Screen;
import com.mimevel.two.full.R;

/**
 * Location of the list of unsolved games. It takes no arguments.
 */
public class ResumeGameScreen extends Screen {
    public ResumeGameScreen() {
        super(builder(ResumeGamePresenter::new).setLayout(R.layout.resume_game));
    }
}
