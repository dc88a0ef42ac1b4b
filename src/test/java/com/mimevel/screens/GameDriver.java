/*
 * Drives a Robolectric MainActivity the way a player would. The constructor resets the app through
 * TestApp.fresh and turns hints off. open() builds the activity only when none exists, asks the
 * Navigator to open a game and then drains the main looper. Every input, whether a tap on the
 * overlay or a press of a keypad button found by its drawable, is followed by idle(), so callers
 * always see the settled screen. The query helpers read the puzzle off the board view and pick
 * target cells for tests. The activity and controller fields are shared by all helpers: leave()
 * clears the activity, and open() builds a new one.
 */
package com.mimevel.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.mimevel.SettingsStore;
import com.mimevel.TestApp;
import com.mimevel.app.MainActivity;
import com.mimevel.app.Navigator;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;
import com.mimevel.widget.FingertipOverlay;
import com.mimevel.widget.Keypad;
import com.mimevel.widget.KeypadButton;
import com.mimevel.widget.MimevelPuzzleView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Plays the game screen as a player would: starts MainActivity, opens a puzzle through the app's
 * Navigator, taps cells on the fingertip overlay and keys on the keypad, picks menu items.
 */
final class GameDriver {
    /** Puzzle 0 of the very easy standard set. */
    static final GameKey STANDARD = new GameKey("asset:standard_n_1", 0);

    final Application app;
    final SettingsStore settings;
    /**
     * Both stay null until start(). The activity is also nulled by leave().
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Hints are off unless a test turns them on; singletons start anew for each test.
     */
    GameDriver() throws Exception {
        // The app is reset first, and show_hints is written before the settings store is fetched.
        app = TestApp.fresh();
        prefs().edit().putBoolean("show_hints", false).commit();
        settings = SettingsStore.getInstance(app);
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    GameDriver start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /**
     * The activity goes away, as when the player leaves the app; open starts a new one.
     */
    void leave() {
        controller.pause().stop().destroy();
        activity = null;
    }

    android.media.SoundPool sounds() throws Exception {
        return TestApp.sounds(app);
    }

    /**
     * The app's Navigator is the screen manager's environment, the one presenters get injected.
     */
    Navigator navigator() throws Exception {
        return TestApp.navigator(activity);
    }

    GameDriver open(GameKey key, boolean start) throws Exception {
        if (activity == null) {
            start();
        }
        // start is passed on to openGame. Tests pass false to land on the browse panel with no
        // keypad.
        navigator().openGame(key, start);
        idle();
        return this;
    }

    static void idle() {
        // This runs all queued main-thread work without moving the clock. advance also moves the
        // clock, which lets delayed tasks and the game timer fire.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    MimevelPuzzleView board() {
        return activity.findViewById(R.id.puzzleView);
    }

    Puzzle puzzle() {
        return board().getPuzzle();
    }

    String subtitle() {
        CharSequence s = activity.getSupportActionBar().getSubtitle();
        // The subtitle carries the timer text, for example "00:03", and is null when unset.
        return s == null ? null : s.toString();
    }

    /**
     * A tap on the cell's centre, through the overlay above the board.
     */
    void tap(int row, int column) {
        FingertipOverlay overlay = activity.findViewById(R.id.fingertipOverlay);
        MimevelPuzzleView board = board();
        // The centre is in board coordinates. Adding the board's window offset and subtracting the
        // overlay's moves it into overlay coordinates. For example, with the board at y 200 and
        // the overlay at y 100, a centre at y 50 becomes 150.
        PointF center = board.getCellCenter(Cell.of(row, column));
        int[] overlayAt = new int[2];
        int[] boardAt = new int[2];
        overlay.getLocationInWindow(overlayAt);
        board.getLocationInWindow(boardAt);
        float x = center.x + boardAt[0] - overlayAt[0];
        float y = center.y + boardAt[1] - overlayAt[1];
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one down time, make a tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The key showing the given image, as the player finds it by its label.
     */
    KeypadButton key(int drawableId) {
        Keypad keypad = keypad();
        for (int i = 0; i < keypad.getChildCount(); i++) {
            KeypadButton button = keypad.getChildAt(i);
            // Keys are matched by the resource their drawable was created from. A key that is not
            // shown gives null, which tests use to check that a key is absent.
            if (shadowOf(button.getDrawable()).getCreatedFromResId() == drawableId) {
                return button;
            }
        }
        return null;
    }

    Keypad keypad() {
        ViewGroup frame = activity.findViewById(R.id.controllerFrame);
        // The frame's first child is the keypad only while playing. While paused or browsing
        // another panel sits there, and this returns null.
        View panel = frame.getChildAt(0);
        return panel instanceof Keypad ? (Keypad) panel : null;
    }

    void press(int drawableId) {
        key(drawableId).performClick();
        idle();
    }

    /**
     * Enters digit (1-9) into the cell the way digit-first play does: digit, then cell.
     */
    void enter(int row, int column, int digit) {
        // digit is 1-based and indexes DIGITS from 0.
        press(DIGITS[digit - 1]);
        tap(row, column);
        press(DIGITS[digit - 1]);
    }

    /**
     * Index i is the key for digit i + 1, so a 0-based model digit indexes this array directly.
     */
    static final int[] DIGITS = {R.drawable.key_one, R.drawable.key_two, R.drawable.key_three,
            R.drawable.key_four, R.drawable.key_five, R.drawable.key_six, R.drawable.key_seven,
            R.drawable.key_eight, R.drawable.key_nine};

    boolean menu(int itemId) {
        // The menu is rebuilt and the looper drained so the visible and enabled flags match the
        // current screen. A missing, hidden or disabled item returns false without a click.
        activity.invalidateOptionsMenu();
        idle();
        MenuItem item = activity.getToolbar().getMenu().findItem(itemId);
        if (item == null || !item.isVisible() || !item.isEnabled()) {
            return false;
        }
        activity.onOptionsItemSelected(item);
        idle();
        return true;
    }

    AlertDialog dialog() {
        // This is the latest dialog created, which may already be dismissed, so tests check
        // isShowing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    View browseButton(int id) {
        return activity.findViewById(id);
    }

    String startButtonText() {
        return ((TextView) activity.findViewById(R.id.buttonStart)).getText().toString();
    }

    /**
     * The empty cells, row by row: {row, column} pairs.
     */
    int[][] emptyCells() {
        // Cells are chosen by not being given, so a cell that has since received a digit stays in
        // the list, and indices stay stable as play goes on.
        Puzzle puzzle = puzzle();
        int size = puzzle.getSize();
        java.util.List<int[]> cells = new java.util.ArrayList<>();
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                if (!puzzle.isGiven(row, column)) {
                    cells.add(new int[]{row, column});
                }
            }
        }
        return cells.toArray(new int[0][]);
    }

    /**
     * The solution value (0-based) of a cell, from the puzzle's source.
     */
    int solution(GameKey key, int row, int column) {
        // The source is opened again on each call. The value is 0-based.
        return com.mimevel.puzzle2.PuzzleSourceFactory.open(app, key.source)
                .getPuzzle(key.number).getSolution().valueAt(row, column);
    }

    /**
     * An empty cell and a digit that differs from its solution and from every digit in its row,
     * column and box: {row, column, digit}.
     */
    int[] wrongButLegal() {
        Puzzle puzzle = puzzle();
        for (int[] cell : emptyCells()) {
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            for (int i = 0; i < 9; i++) {
                // The three lookups cover the row, the column and the box. For cell (4,7), i = 5
                // reaches (3 + 1, 6 + 2) = (4,8). Empty cells add a non-digit, which the 0..8 loop
                // never meets.
                seen.add(puzzle.getCell(cell[0], i).getValue());
                seen.add(puzzle.getCell(i, cell[1]).getValue());
                seen.add(puzzle.getCell(cell[0] / 3 * 3 + i / 3, cell[1] / 3 * 3 + i % 3).getValue());
            }
            for (int digit = 0; digit < 9; digit++) {
                // The solution is read from STANDARD, so the result holds only while that puzzle
                // is open.
                if (!seen.contains(digit) && digit != solution(STANDARD, cell[0], cell[1])) {
                    return new int[]{cell[0], cell[1], digit};
                }
            }
        }
        throw new AssertionError("no cell takes a wrong digit");
    }

    /**
     * An empty cell and a digit given elsewhere in its row: {row, column, digit}.
     */
    int[] conflicting() {
        // The first non-given cell in row-major order is used. Any given in its row carries a
        // digit that the cell cannot legally take.
        int[] cell = emptyCells()[0];
        for (int column = 0; column < 9; column++) {
            if (puzzle().isGiven(cell[0], column)) {
                return new int[]{cell[0], cell[1], puzzle().getCell(cell[0], column).getValue()};
            }
        }
        throw new AssertionError("no given in the row");
    }
}
