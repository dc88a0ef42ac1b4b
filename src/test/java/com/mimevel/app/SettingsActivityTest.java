/*
 * Tests SettingsActivity. Each test starts from a fresh app and store and builds the activity from
 * an intent whose action selects the page. It interacts through taps on rows of the preference
 * RecyclerView or entries of list dialogs, then checks both the screen and the values
 * SettingsStore reads back. The helpers idle the main looper after each tap, so dialogs, writes
 * and recreations finish before anything is asserted.
 */
package com.mimevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevel.SettingsStore;
import com.mimevel.TestApp;
import com.mimevel.hint.HintMessage;
import com.mimevel.setting.ColorTheme;
import com.mimevel.setting.MistakeHighlight;
import com.mimevel.setting.MoveOrderStrategy;
import com.mimevel.setting.ValueMarkingPolicy;
import com.mimevel.two.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings pages, opened as the app opens them: the main page by the activity class alone,
 * the sub-pages by the intents of the main page's links.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private SettingsStore settings;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        // Fetched after fresh, so the instance belongs to this test's application.
        settings = SettingsStore.getInstance(app);
    }

    private static void idle() {
        // Runs only the messages already due; unlike TestApp.settle, it does not advance the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<SettingsActivity> open(String action) {
        // A null action opens the main page, and the other actions name a sub-page, as the link
        // intents do.
        Intent intent = new Intent(app, SettingsActivity.class).setAction(action);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static PreferenceFragmentCompat page(SettingsActivity activity) {
        // The page shown is the fragment in the settings_content container.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_content);
    }

    /**
     * Taps the row of the preference, as a finger would.
     */
    private static void click(SettingsActivity activity, String key) {
        RecyclerView list = page(activity).getListView();
        // The adapter maps a key to its row. Scrolling there first gives the row a view holder,
        // since the RecyclerView binds only rows it lays out.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Opens a list preference's dialog and picks its entry at index.
     */
    private static void choose(SettingsActivity activity, String key, int index) {
        click(activity, key);
        // The latest dialog must be the list preference's AlertDialog. Entries are taken by child
        // position, so the index must be among the rows laid out.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position and the id are both the index, as for a plain array-backed list.
        items.performItemClick(items.getChildAt(index), index, index);
        idle();
    }

    @Test
    public void mainPageLinksOpenEachSubPage() {
        SettingsActivity main = open(null).get();
        assertEquals(app.getString(R.string.pref_category_settings), main.getTitle().toString());

        // The three arrays are parallel: the link key, the title of the page it opens, and one
        // preference that must be on that page.
        String[] links = {"category_controls", "category_assistance", "category_hints", "category_look_and_feel"};
        int[] titles = {R.string.pref_category_controls, R.string.pref_category_assistance,
                R.string.pref_category_hints, R.string.pref_category_look_and_feel};
        String[] keys = {"input_method_v2", "auto_error_checking", "reset_hints", "screen_orientation_mode"};
        for (int i = 0; i < links.length; i++) {
            click(main, links[i]);
            // Each link starts an activity rather than swapping fragments, so the sub-page is
            // built from the captured intent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            SettingsActivity sub = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
            assertEquals(app.getString(titles[i]), sub.getTitle().toString());
            assertTrue(keys[i], page(sub).findPreference(keys[i]) != null);
        }
    }

    @Test
    public void listSummaryShowsChosenEntryAndStoreReadsIt() {
        SettingsActivity controls = open("mimevel.prefs.PREFS_CONTROLS").get();
        // Entry 1 of the input method list must store CELL_FIRST.
        choose(controls, "input_method_v2", 1);

        assertEquals(MoveOrderStrategy.CELL_FIRST, settings.getInputMethod());
        // The summary is formatted from summary_list_preference with the page summary and the
        // chosen entry's label.
        assertEquals(app.getString(R.string.summary_list_preference,
                        app.getString(R.string.pref_input_method_summary), "Cell first"),
                page(controls).findPreference("input_method_v2").getSummary().toString());
    }

    @Test
    public void switchChangeIsStored() {
        SettingsActivity lookAndFeel = open("mimevel.prefs.PREFS_LOOK_AND_FEEL").get();
        // One tap must leave the timer switch off, so this test expects it to start on.
        click(lookAndFeel, "show_timer");

        assertFalse(settings.isShowTimer());
    }

    @Test
    public void assistanceSwitchTurnsAssistanceOff() {
        SettingsActivity assistance = open("mimevel.prefs.PREFS_ASSISTANCE").get();
        // The assistance page's master switch is a view in the activity layout, not a preference
        // row.
        View toggle = assistance.findViewById(R.id.settings_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());

        toggle.performClick();

        // After one tap, the store reports assistance off, the dependent settings report their off
        // values, and the dependent rows are disabled.
        assertFalse(settings.isAssistance());
        assertEquals(MistakeHighlight.OFF, settings.getAutoErrorChecking());
        assertEquals(ValueMarkingPolicy.NEVER, settings.getHighlightCurrentDigit());
        assertFalse(page(assistance).findPreference("flare_up_positions").isEnabled());
    }

    @Test
    public void resetHintsShowsSnackbarAndHintsAgain() {
        // The hint is disabled first, so the reset has something to restore.
        settings.setHintEnabled(HintMessage.PUZZLE_TYPE_STANDARD, false);
        SettingsActivity hints = open("mimevel.prefs.PREFS_HINTS").get();
        click(hints, "reset_hints");

        assertTrue(settings.isHintEnabled(HintMessage.PUZZLE_TYPE_STANDARD));
        // The snackbar's text view is found by the Material library's id.
        TextView snackbar = hints.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.info_hints_have_been_reset), snackbar.getText().toString());
    }

    @Test
    public void fullscreenOptionIsRemovedWhereNotPermitted() {
        // Portrait fullscreen not permitted and landscape permitted, so the page must drop only
        // the portrait option.
        settings.setPermissionFullscreenModes(false, true);
        PreferenceFragmentCompat lookAndFeel = page(open("mimevel.prefs.PREFS_LOOK_AND_FEEL").get());

        assertNull(lookAndFeel.findPreference("fullscreen_mode_portrait_v2"));
        assertTrue(lookAndFeel.findPreference("fullscreen_mode_landscape_v2") != null);
    }

    @Test
    public void colorThemeChangeRecreatesWithTheme() {
        ActivityController<SettingsActivity> controller = open(null);
        SettingsActivity before = controller.get();
        // Entry 1 of the theme list is BLACK; choosing it recreates the activity, so the
        // controller then holds a new instance.
        choose(before, "color_theme_v4", 1);

        assertEquals(ColorTheme.BLACK, settings.getColorTheme());
        assertNotSame(before, controller.get());
        TypedValue primary = new TypedValue();
        // The new instance resolves colorPrimary to the black theme's primary colour, so the theme
        // is applied on recreation.
        controller.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.blackPrimary), primary.data);
    }

    @Test
    public void backPlaysSound() throws Exception {
        SettingsActivity activity = open(null).get();
        activity.onBackPressed();

        // The shadow SoundPool records plays by resource id.
        assertTrue(shadowOf(TestApp.sounds(app)).wasResourcePlayed(R.raw.board_tap));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningWithChangedSettingsRecreatesMainActivity() {
        // MainActivity is built directly, without the launcher.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        before.findViewById(R.id.settingsButton).performClick();
        // The settings request is captured, and a settings page is built from its intent.
        ShadowActivity.IntentForResult request = shadowOf(before).getNextStartedActivityForResult();
        ActivityController<SettingsActivity> page = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup();
        choose(page.get(), "color_theme_v4", 1);
        page.get().onBackPressed();

        // The result is RESULT_CANCELED with no data, so the recreation has to follow from the
        // changed theme, not from the result code.
        shadowOf(before).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();

        // The controller holds a new MainActivity, and it resolves the black theme's primary
        // colour.
        assertNotSame(before, main.get());
        TypedValue primary = new TypedValue();
        main.get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.blackPrimary), primary.data);
    }
}
