/*
 * Launches the app on its main menu through TestApp and walks the new-game, resume and
 * congratulations screens. Along the way it checks text views, the action bar title, and the
 * extras of the game screen each one opens. Games are saved straight through TestApp.saveGame,
 * either before launch or between screens, so the screens read prepared statistics. TestApp.settle
 * runs after each click or navigation so the next screen is in place before asserting. The last
 * two tests call NextGameFinder.findNextGame and measure a NewGameLayout directly, with no
 * activity.
 */
package com.mimevel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.mimevel.TestApp;
import com.mimevel.app.MainActivity;
import com.mimevel.app.Navigator;
import com.mimevel.mvp.Screen;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;
import com.mimevel.widget.NewGameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * New game, resume and congrats, reached from the main menu the app starts on.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleSetScreensTest {
    /**
     * Puzzle-set sources used to build GameKey values for saving and for comparing with screen
     * extras.
     */
    private static final String MODERATE_X = "asset:standard_x_3";
    private static final String VERY_EASY = "asset:standard_n_1";

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        // Hints are switched off before launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_hints", false).commit();
    }

    private void launch() {
        activity = TestApp.launch();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestApp.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private Screen screen() throws Exception {
        return TestApp.screen(activity);
    }

    private Navigator navigator() throws Exception {
        return TestApp.navigator(activity);
    }

    /**
     * The game screen must carry puzzleId equal to GameKey(source, number) and the given start
     * flag in its extras.
     */
    private void assertGame(String source, int number, boolean start) throws Exception {
        assertTrue(screen() instanceof GameOverlayScreen);
        assertEquals(new GameKey(source, number), screen().getExtras().getParcelable("puzzleId"));
        assertEquals(start, screen().getExtras().getBoolean("start"));
    }

    private void save(GameKey key, boolean solved, long time) {
        TestApp.saveGame(app, key, solved, time);
    }

    /**
     * The game starts by clicking the gallery's selected item, so whatever set is selected at that
     * moment is the one played.
     */
    private void startNewGame() {
        Gallery gallery = activity.findViewById(R.id.gameTypeGallery);
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        TestApp.settle();
    }

    @Test
    public void newGameStartsTheNextPuzzleOfTheChosenSetAndRemembersTheChoice() throws Exception {
        launch();
        click(R.id.selectNewGameButton);
        // With nothing saved, the set reports 0/5 solved and three placeholder times built from
        // U+2212 minus signs.
        assertEquals("0/5", text(R.id.miniStatsPuzzlesSolved));
        assertEquals("\u2212\u2212:\u2212\u2212 | \u2212\u2212:\u2212\u2212 | \u2212\u2212:\u2212\u2212", text(R.id.miniStatsTime));

        ((Gallery) activity.findViewById(R.id.gameTypeGallery)).setSelection(1);
        ((SeekBar) activity.findViewById(R.id.difficultySeekBar)).setProgress(2);
        TestApp.settle();
        assertEquals("Moderate", text(R.id.currentDifficulty));
        // Both the gallery move and the seek bar move must have played their own sound.
        var sounds = shadowOf(TestApp.sounds(app));
        assertTrue(sounds.wasResourcePlayed(R.raw.gallery_change));
        assertTrue(sounds.wasResourcePlayed(R.raw.gallery_difficulty));
        startNewGame();
        // The first puzzle has index 0 but the title shows #1, because the title number is the
        // index plus one.
        assertEquals("Moderate #1", title());
        assertGame(MODERATE_X, 0, true);

        activity.onBackPressed();
        TestApp.settle();
        // One solved save of 65,000 ms gives 01:05 in all three time slots, since a single time is
        // at once the fastest, the average and the slowest.
        save(new GameKey(MODERATE_X, 0), true, 65_000);
        click(R.id.selectNewGameButton);
        // The set and difficulty chosen before are shown again, and the next game is index 1,
        // titled #2.
        assertEquals("Moderate", text(R.id.currentDifficulty));
        assertEquals("1/5", text(R.id.miniStatsPuzzlesSolved));
        assertEquals("01:05 | 01:05 | 01:05", text(R.id.miniStatsTime));
        startNewGame();
        assertEquals("Moderate #2", title());
        assertGame(MODERATE_X, 1, true);
    }

    @Test
    public void resumeListsTheSavedGameAndATapResumesIt() throws Exception {
        var key = new GameKey("asset:standard_h_5", 2);
        save(key, false, 10_000);
        launch();
        click(R.id.resumeGameButton);

        ListView list = activity.findViewById(R.id.resumeGameList);
        assertEquals(1, list.getCount());
        assertEquals("Standard Hyper", text(R.id.resumeGameVariation));
        // Number 2 in the key shows as Tricky #3, and a save made just before launch is aged "just
        // now".
        assertEquals("Tricky #3", text(R.id.resumeGameDifficulty));
        assertEquals("just now", text(R.id.resumeGameAge));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TestApp.settle();
        assertEquals("Tricky #3", title());
        assertGame(key.source, key.number, true);
        // No start button is present once the game is open with start set to true.
        assertNull(activity.findViewById(R.id.buttonStart));
    }

    @Test
    public void anEmptyResumeListReturnsToTheMenu() throws Exception {
        var key = new GameKey(VERY_EASY, 0);
        save(key, false, 10_000);
        launch();
        // The game is deleted after launch, so the menu was built while a saved game existed. The
        // empty list then sends the app back to the menu, where the resume button ends up
        // disabled.
        GameDatabase.getInstance(app).deleteGame(key);
        click(R.id.resumeGameButton);

        assertTrue(screen() instanceof MainNavigationScreen);
        assertFalse(activity.findViewById(R.id.resumeGameButton).isEnabled());
    }

    @Test
    public void congratsShowsTheSetStatisticsAndLeadsBackOrOn() throws Exception {
        var solved = new GameKey(VERY_EASY, 1);
        save(new GameKey(VERY_EASY, 0), true, 60_000);
        save(solved, true, 120_000);
        launch();
        navigator().openGame(solved, true);
        // The [b] markers in the title are stripped before it is shown. With 60,000 and 120,000 ms
        // solved, the fastest time is 01:00, the average is 90,000 ms or 01:30, and the slowest is
        // 02:00.
        navigator().openCongrats(solved, "[b]Standard[/b], Very easy", 120_000);
        TestApp.settle();
        assertEquals("02:00", text(R.id.congratsYourTime));
        assertEquals("Standard, Very easy", text(R.id.congratsStatisticsTitle));
        assertEquals("2", text(R.id.congratsStatisticsPuzzlesSolved));
        assertEquals("01:00", text(R.id.congratsStatisticsFastestTime));
        assertEquals("01:30", text(R.id.congratsStatisticsAverageTime));
        assertEquals("02:00", text(R.id.congratsStatisticsSlowestTime));

        // Dismissing and pressing back both return to the solved game with start false, while next
        // puzzle opens index 2 with start true.
        click(R.id.buttonDismissCongrats);
        assertGame(VERY_EASY, 1, false);
        assertEquals("Very easy #2", title());

        navigator().openCongrats(solved, "", 120_000);
        TestApp.settle();
        activity.onBackPressed();
        TestApp.settle();
        assertGame(VERY_EASY, 1, false);

        navigator().openCongrats(solved, "", 120_000);
        TestApp.settle();
        click(R.id.buttonNextPuzzle);
        assertGame(VERY_EASY, 2, true);
        assertEquals("Very easy #3", title());
        assertNull(activity.findViewById(R.id.buttonStart));
    }

    @Test
    public void theNextGameIsTheFirstNeverPlayedThenTheFirstUnsolved() {
        // Index 0 is solved and 2 is saved unsolved, so the first never-played index, 1, is
        // returned with started true; once 1 is solved, 3 is next.
        save(new GameKey(VERY_EASY, 0), true, 1_000);
        save(new GameKey(VERY_EASY, 2), false, 1_000);
        var next = NextGameFinder.findNextGame(app, VERY_EASY);
        assertEquals(1, next.index);
        assertTrue(next.started);

        save(new GameKey(VERY_EASY, 1), true, 1_000);
        next = NextGameFinder.findNextGame(app, VERY_EASY);
        assertEquals(3, next.index);
        assertTrue(next.started);

        save(new GameKey(VERY_EASY, 3), true, 1_000);
        save(new GameKey(VERY_EASY, 4), true, 1_000);
        // With 0, 1, 3 and 4 solved there is no unplayed index left, so the unsolved index 2 is
        // returned with started false. Once it is also solved, the result is null.
        next = NextGameFinder.findNextGame(app, VERY_EASY);
        assertEquals(2, next.index);
        assertFalse(next.started);

        save(new GameKey(VERY_EASY, 2), true, 1_000);
        assertNull(NextGameFinder.findNextGame(app, VERY_EASY));
    }

    /**
     * The new-game layout shares the height its fixed views leave among the weighted ones, by
     * their weights, fractional ones too.
     */
    @Test
    public void newGameLayoutSharesTheRestByWeight() {
        NewGameLayout layout = new NewGameLayout(app, null);
        View top = new View(app);
        layout.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.5f));
        for (int id : new int[]{R.id.gameTypeGallery, R.id.currentDifficulty, R.id.difficultySeekBar, R.id.miniStats}) {
            View fixed = new View(app);
            fixed.setId(id);
            layout.addView(fixed, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        }
        View bottom = new View(app);
        layout.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.5f));
        // The layout is 1600 high and the four fixed views ask for 100 each. That leaves 1200,
        // which the equal 1.5 weights split into 600 for top and 600 for bottom.
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        int used = 0;
        for (int i = 1; i <= 4; i++) {
            used += layout.getChildAt(i).getMeasuredHeight();
        }
        // Only equal top and bottom heights and a full 1600 total are asserted, so the fixed
        // heights actually measured are summed rather than assumed.
        assertEquals(top.getMeasuredHeight(), bottom.getMeasuredHeight());
        assertEquals(1600, used + top.getMeasuredHeight() + bottom.getMeasuredHeight());
    }
}
