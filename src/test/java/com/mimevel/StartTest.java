/*
 * Tests the start of the app. Each test begins from TestApp.fresh, launches through LaunchActivity
 * into MainActivity, and reads the current screen with TestApp.screen after clicks and back
 * presses. The click and back helpers idle the main looper for a second after each action, so
 * screen transitions finish before anything is asserted.
 */
package com.mimevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.mimevel.app.MainActivity;
import com.mimevel.app.SettingsActivity;
import com.mimevel.screens.MainNavigationScreen;
import com.mimevel.screens.NewGameScreen;
import com.mimevel.screens.ResumeGameScreen;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the launcher hands over to the main menu, whose entries each reach their target.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    /**
     * Set by each test from TestApp.launch before the helpers are used.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestApp.settle();
    }

    private void back() {
        activity.onBackPressed();
        TestApp.settle();
    }

    @Test
    public void theLauncherOpensTheMainMenu() throws Exception {
        activity = TestApp.launch();

        assertTrue(TestApp.screen(activity) instanceof MainNavigationScreen);
        // With no saved game, the resume entry is disabled.
        assertFalse(activity.findViewById(R.id.resumeGameButton).isEnabled());
        assertTrue(activity.findViewById(R.id.selectNewGameButton).isEnabled());
        assertTrue(activity.findViewById(R.id.settingsButton).isEnabled());
        // The launcher stored the version, applied the settings pages' defaults and counted itself.
        SettingsStore settings = SettingsStore.getInstance(app);
        assertEquals(1L, settings.swapVersionCode(1L));
        assertEquals(19, settings.getSettingsMap().size());
        // Getting 2 back means the launch already counted once.
        assertEquals(2, settings.incrementInvocations());
    }

    @Test
    public void eachMenuEntryReachesItsTarget() throws Exception {
        // An unsolved saved game is written before launch, so the resume entry is enabled and
        // leads to ResumeGameScreen.
        TestApp.saveGame(app, new GameKey("asset:standard_n_1", 0), false, 1_000);
        activity = TestApp.launch();

        click(R.id.resumeGameButton);
        assertTrue(TestApp.screen(activity) instanceof ResumeGameScreen);
        back();
        assertTrue(TestApp.screen(activity) instanceof MainNavigationScreen);

        click(R.id.selectNewGameButton);
        assertTrue(TestApp.screen(activity) instanceof NewGameScreen);
        back();
        assertTrue(TestApp.screen(activity) instanceof MainNavigationScreen);

        click(R.id.settingsButton);
        // Settings opens as an activity for a result rather than as a screen, so the started
        // intent and request code 0 are checked instead.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(0, settings.requestCode);

        // The options menu item with id 1 must open the about dialog, which is then found as the
        // latest dialog shown.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The title is compared as literal English text, so the check depends on the default
        // strings.
        assertEquals("About Mimevel", ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
    }
}
