package com.mimevel.mvp.screen;

import androidx.appcompat.app.c_2;
import androidx.appcompat.widget.Toolbar;

/**
 * Keeps the toolbar last passed to C so getToolbar can return it; null after it is cleared.
 */
public abstract class ToolbarActivity extends c_2 {

    private Toolbar toolbar;

    @Override
    public void C(Toolbar toolbar) {
        super.C(toolbar);
        this.toolbar = toolbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
