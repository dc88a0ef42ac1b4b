package com.mimevel.mvp.screen;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Keeps the toolbar last passed to setSupportActionBar so getToolbar can return it; null after it is cleared.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
