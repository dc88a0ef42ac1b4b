/*
 * Builds the start page: a screen whose presenter binds three buttons to the navigator and the
 * settings activity, and adds an about entry to the options menu that opens the info screen as a
 * dialog. The presenter gets the activity, navigator, game database and dialog manager by
 * injection. It uses them only once the view is bound or the menu is built. The resume button's
 * enabled state is read from the database each time the view is bound.
 */
package com.mimevel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import javax.inject.Inject;

import com.mimevel.app.Navigator;
import com.mimevel.app.SettingsActivity;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.ScreenBuilder;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.screen.DialogManager;
import com.mimevel.mvp.screen.OptionsMenuCallbacks;
import com.mimevel.store.GameDatabase;
import com.mimevel.two.full.R;

/**
 * Start page: resume, new game and settings, with the about dialog in the options menu.
 */
public final class MainNavigationScreen extends Screen {
    public MainNavigationScreen() {
        super(createBuilder());
    }

    /**
     * Runs before the Screen constructor, since its result is the super argument; the presenter is
     * created later by MainNavigationPresenter's constructor reference.
     */
    private static ScreenBuilder createBuilder() {
        var builder = Screen.builder(MainNavigationPresenter::new);
        builder.setLayout(R.layout.main);
        return builder;
    }

    private static final class MainNavigationPresenter extends Presenter implements OptionsMenuCallbacks {
        /**
         * Id of the about item in the options menu.
         */
        private static final int MENU_ABOUT = 1;

        @Inject
        private Activity activity;

        @Inject
        private Navigator navigator;

        @Inject
        private GameDatabase gameStore;

        @Inject
        private DialogManager dialogs;

        /**
         * Request code 0 is what MainActivity.onActivityResult matches to recheck settings.
         */
        private void openSettings() {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivityForResult(intent, 0);
        }

        /**
         * The view is bound each time the menu is shown again, so the resume button reflects games
         * saved or removed on another screen.
         */
        @Override
        protected void onBindView(ViewFinder finder, Bundle savedState) {
            // Disabled when the database holds no unsolved game, so a tap here cannot open an
            // empty resume list.
            finder.bindClick(R.id.resumeGameButton, navigator::openResumeGame)
                    .setEnabled(gameStore.hasUnsolvedGames());
            finder.bindClick(R.id.selectNewGameButton, navigator::openNewGame);
            finder.bindClick(R.id.settingsButton, this::openSettings);
        }

        @Override
        public void onCreateMenu(Menu menu, MenuInflater inflater) {
            // The about title is a format string filled in with the app name.
            String title = getFormattedString(R.string.menu_about, getString(R.string.app_name));
            menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, title);
        }

        @Override
        public void onPrepareMenu(Menu menu) {
        }

        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            // Items this presenter did not add return false, so other menu handlers still receive
            // them.
            if (item.getItemId() == MENU_ABOUT) {
                dialogs.show(new InfoScreen());
                return true;
            }
            return false;
        }
    }
}
