/*
 * Tests the game screen one job at a time. Each test opens puzzle 0 of the very easy standard set,
 * or its neighbour, through GameDriver, acts through taps, keypad keys, menu items and dialog
 * buttons, then reads the puzzle model, key states, the action bar, stored games or dialogs. The
 * helpers empty, solution and cell all take the row-major list of non-given cells, so index 0
 * always names the same cell. The model stores 0-based digits, while enter takes 1-9, hence the
 * off-by-one pairs such as entering 5 and reading 4.
 */
package com.mimevel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.mimevel.app.MainActivity;
import com.mimevel.app.SettingsActivity;
import com.mimevel.markup.MarkupParser;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.setting.ColorTheme;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * One test a job of the game screen, played through the views.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private GameDriver game;

    @Before
    public void setUp() throws Exception {
        game = new GameDriver();
    }

    private int[] empty(int index) {
        // This indexes the non-given cells in row-major order.
        return game.emptyCells()[index];
    }

    private int solution(int[] cell) {
        return game.solution(GameDriver.STANDARD, cell[0], cell[1]);
    }

    private CellState cell(int[] cell) {
        return game.puzzle().getCell(cell[0], cell[1]);
    }


    @Test
    public void clearEmptiesTheCell() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        game.enter(target[0], target[1], 5);
        // Digit 5 is stored as value 4.
        assertEquals(4, cell(target).getValue());

        // Digit first: CLEAR picks clear mode, a tap clears the cell.
        game.press(R.drawable.key_clear);
        game.tap(target[0], target[1]);
        assertTrue(cell(target).isEmpty());
    }

    @Test
    public void pencilMarksOnAndOff() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        // DIGITS[2] is digit 3, which the model stores as candidate 2.
        game.press(GameDriver.DIGITS[2]);
        game.press(R.drawable.key_pencil);
        assertTrue(hasState(R.drawable.key_pencil, R.attr.state_checked));
        game.tap(target[0], target[1]);
        assertTrue(cell(target).hasCandidate(2));
        assertFalse(cell(target).isFilled());
        // A second tap with the same digit removes the mark again.
        game.tap(target[0], target[1]);
        assertFalse(cell(target).hasCandidate(2));

        // Pencil off again: the same tap enters the digit.
        game.press(R.drawable.key_pencil);
        game.tap(target[0], target[1]);
        assertEquals(2, cell(target).getValue());
    }

    @Test
    public void invertTurnsValueIntoMarkAndBack() throws Exception {
        // With the cell-first method the cell is tapped before the digit, and this layout has no
        // invert key.
        game.prefs().edit().putString("input_method_v2", "CLASSIC_CELL_FIRST").commit();
        game.open(GameDriver.STANDARD, true);
        assertNull(game.key(R.drawable.key_invert));
        int[] target = empty(0);
        game.tap(target[0], target[1]);
        game.press(GameDriver.DIGITS[6]);
        assertEquals(6, cell(target).getValue());
        assertEquals(View.VISIBLE, game.key(R.drawable.key_pencil).getVisibility());

        // On a filled cell the pencil key turns the value into a mark of the same digit, and a
        // second press turns it back.
        game.press(R.drawable.key_pencil);
        assertFalse(cell(target).isFilled());
        assertTrue(cell(target).hasCandidate(6));
        game.press(R.drawable.key_pencil);
        assertEquals(6, cell(target).getValue());
    }

    @Test
    public void undoAndRedo() throws Exception {
        game.open(GameDriver.STANDARD, true);
        assertFalse(game.key(R.drawable.key_undo).isEnabled());
        int[] target = empty(0);
        // Entering 3 stores value 2.
        game.enter(target[0], target[1], 3);
        assertTrue(game.key(R.drawable.key_undo).isEnabled());
        assertFalse(game.key(R.drawable.key_redo).isEnabled());

        game.press(R.drawable.key_undo);
        assertTrue(cell(target).isEmpty());
        assertTrue(game.key(R.drawable.key_redo).isEnabled());
        game.press(R.drawable.key_redo);
        assertEquals(2, cell(target).getValue());
    }

    @Test
    public void timerRunsAndPauseStopsIt() throws Exception {
        game.open(GameDriver.STANDARD, true);
        GameDriver.advance(3000);
        // The subtitle shows minutes and seconds, so 3000 ms reads "00:03".
        assertEquals("00:03", game.subtitle());

        // The app going to the background and back keeps the clock going.
        game.controller.pause().stop().start().resume();
        GameDriver.advance(2000);
        assertEquals("00:05", game.subtitle());

        // Pausing swaps the keypad for the browse panel, whose start button offers resume, and
        // freezes the clock.
        game.press(R.drawable.key_pause);
        assertNull(game.keypad());
        assertEquals(game.app.getString(R.string.button_resume_game), game.startButtonText());
        GameDriver.advance(4000);
        assertEquals("00:05", game.subtitle());

        game.browseButton(R.id.buttonStart).performClick();
        GameDriver.idle();
        assertNotNull(game.keypad());
        GameDriver.advance(1000);
        assertEquals("00:06", game.subtitle());
    }

    @Test
    public void selectedDigitIsHighlighted() throws Exception {
        game.open(GameDriver.STANDARD, true);
        game.press(GameDriver.DIGITS[4]);
        // DIGITS[4] selects 0-based digit 4 on the board.
        assertEquals(Integer.valueOf(4), game.board().getHighlightedDigit());
        assertTrue(hasState(GameDriver.DIGITS[4], R.attr.state_highlighted));
        assertFalse(hasState(GameDriver.DIGITS[3], R.attr.state_highlighted));

        // With keypad highlighting off the board still tracks the selected digit, but the key gets
        // no highlight state.
        game.prefs().edit().putBoolean("highlight_keypad_digits", false).commit();
        game.press(GameDriver.DIGITS[3]);
        assertEquals(Integer.valueOf(3), game.board().getHighlightedDigit());
        assertFalse(hasState(GameDriver.DIGITS[3], R.attr.state_highlighted));
    }

    private boolean hasState(int key, int attr) {
        // This scans the key's current drawable states for the attribute.
        for (int state : game.key(key).getDrawableState()) {
            if (state == attr) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuEliminatesPencilMarks() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        // DIGITS[solution] is the key for the target's own digit, so the mark placed with pencil
        // mode on is one elimination keeps.
        game.press(GameDriver.DIGITS[solution(target)]);
        game.press(R.drawable.key_pencil);
        game.tap(target[0], target[1]);

        assertTrue(game.menu(R.id.menu_eliminate_pencil_marks));
        // The other empty cells get the missing marks, less the digits their rows hold.
        Puzzle puzzle = game.puzzle();
        // empty(1) held no marks before, so elimination also fills cells that had none.
        assertTrue(cell(empty(1)).hasCandidates());
        for (int[] cell : game.emptyCells()) {
            CellState state = puzzle.getCell(cell[0], cell[1]);
            for (int i = 0; i < 9; i++) {
                int inRow = puzzle.getCell(cell[0], i).getValue();
                // A negative value means the row cell is empty and is skipped.
                if (inRow >= 0) {
                    assertFalse(state.hasCandidate(inRow));
                }
            }
        }
        // A single undo reverts the whole elimination.
        game.press(R.drawable.key_undo);
        assertTrue(cell(empty(1)).isEmpty());
    }

    @Test
    public void menuPicksColorTheme() throws Exception {
        game.open(GameDriver.STANDARD, true);
        assertTrue(game.menu(R.id.menu_pick_color_theme));
        android.widget.ListView list = game.dialog().getListView();
        assertEquals(ColorTheme.values().length, list.getCount());
        // Item 1 of the list is BLACK, as the next assertion expects.
        list.performItemClick(list.getChildAt(1), 1, 1);
        GameDriver.idle();
        assertEquals(ColorTheme.BLACK, game.settings.getColorTheme());
        assertFalse(game.dialog().isShowing());
        // The activity is built again in the new theme, with the game back on top.
        MainActivity recreated = game.controller.get();
        assertTrue(game.activity.isDestroyed());
        assertNotNull(recreated.findViewById(R.id.puzzleView));
        android.util.TypedValue primary = new android.util.TypedValue();
        recreated.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(recreated.getColor(R.color.blackPrimary), primary.data);
    }

    /**
     * Two screens of different sizes: each theme background keeps its own bounds, noise included.
     */
    @Test
    public void themeBackgroundsKeepTheirOwnBounds() {
        LayerDrawable small = (LayerDrawable) ColorTheme.BRIGHT.createBackground(RuntimeEnvironment.getApplication());
        LayerDrawable large = (LayerDrawable) ColorTheme.BRIGHT.createBackground(RuntimeEnvironment.getApplication());
        small.setBounds(0, 0, 10, 10);
        // Setting the second background's bounds must not move the first one's layers.
        large.setBounds(0, 0, 20, 30);
        assertEquals(new Rect(0, 0, 10, 10), small.getDrawable(0).getBounds());
    }

    @Test
    public void menuResetsPuzzleAfterConfirming() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        game.enter(target[0], target[1], 1);

        assertTrue(game.menu(R.id.menu_reset_puzzle));
        assertTrue(game.dialog().isShowing());
        game.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the entry: digit 1 is stored as value 0.
        assertEquals(0, cell(target).getValue());

        assertTrue(game.menu(R.id.menu_reset_puzzle));
        game.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cell(target).isEmpty());
        // The reset game waits in the browse panel.
        assertNull(game.keypad());
        assertEquals(game.app.getString(R.string.button_start_game), game.startButtonText());

        // With no marks there is nothing to lose: no question.
        game.browseButton(R.id.buttonStart).performClick();
        GameDriver.idle();
        // ShadowDialog is cleared so that any dialog found next must be new. Resetting a game with
        // no entries returns to the browse panel without asking.
        ShadowDialog.reset();
        assertTrue(game.menu(R.id.menu_reset_puzzle));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(game.keypad());
    }

    @Test
    public void menuResetsAllPuzzlesOfTheSet() throws Exception {
        GameKey second = new GameKey(GameDriver.STANDARD.source, 1);
        game.open(second, true);
        int[] target = empty(0);
        game.enter(target[0], target[1], 1);
        // The clock is advanced so the entry in puzzle 1 is stored. Opening STANDARD without
        // starting leaves the browse panel showing, which has the reset-all item.
        GameDriver.advance(1000);
        game.open(GameDriver.STANDARD, false);
        GameDatabase store = GameDatabase.getInstance(game.app);
        assertTrue(store.hasUnsolvedGames());

        // Only the browse panel offers it.
        assertTrue(game.menu(R.id.menu_reset_all_puzzles));
        game.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(store.hasUnsolvedGames());
        assertEquals(game.app.getString(R.string.button_start_game), game.startButtonText());
    }

    @Test
    public void menuOpensSettings() throws Exception {
        game.open(GameDriver.STANDARD, true);
        assertTrue(game.menu(R.id.menu_settings));
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void browsePanelMovesThroughTheSetAndStarts() throws Exception {
        game.open(GameDriver.STANDARD, false);
        assertNull(game.keypad());
        // Titles number puzzles from 1. From #2, two Previous clicks reach #1 and then wrap to the
        // last puzzle, whose number is the set size.
        assertEquals("Very easy #1", game.activity.getSupportActionBar().getTitle().toString());

        game.browseButton(R.id.buttonNext).performClick();
        GameDriver.idle();
        assertEquals("Very easy #2", game.activity.getSupportActionBar().getTitle().toString());
        game.browseButton(R.id.buttonPrevious).performClick();
        game.browseButton(R.id.buttonPrevious).performClick();
        GameDriver.idle();
        int size = com.mimevel.puzzle2.PuzzleSourceFactory.open(game.app, GameDriver.STANDARD.source).size();
        assertEquals("Very easy #" + size, game.activity.getSupportActionBar().getTitle().toString());

        game.browseButton(R.id.buttonStart).performClick();
        GameDriver.idle();
        assertNotNull(game.keypad());
        GameDriver.advance(2000);
        assertEquals("00:02", game.subtitle());
    }

    @Test
    public void leavingSavesAndReopeningRestores() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] value = empty(0);
        int[] mark = empty(1);
        // Entering 4 stores value 3, and the mark uses digit 7, stored as candidate 6.
        game.enter(value[0], value[1], 4);
        game.press(GameDriver.DIGITS[6]);
        game.press(R.drawable.key_pencil);
        game.tap(mark[0], mark[1]);
        GameDriver.advance(7000);

        // Another game replaces this one; then it is opened again.
        game.open(new GameKey(GameDriver.STANDARD.source, 1), true);
        game.open(GameDriver.STANDARD, true);
        assertEquals(3, cell(value).getValue());
        assertTrue(cell(mark).hasCandidate(6));
        // The timer is compared as text, which works because "mm:ss" has a fixed width.
        assertTrue(game.subtitle().compareTo("00:07") >= 0);
        // The undo history comes back with the game: one undo removes the mark made before the
        // switch.
        game.press(R.drawable.key_undo);
        assertFalse(cell(mark).hasCandidate(6));

        // The activity going away saves too.
        game.leave();
        // The state restored after leave() reflects the undo done after the reload.
        game.open(GameDriver.STANDARD, true);
        assertEquals(3, cell(value).getValue());
        assertFalse(cell(mark).hasCandidate(6));
    }

    @Test
    public void solvingSchedulesCongrats() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[][] cells = game.emptyCells();
        // Every cell except the last gets its solution digit, converted from 0-based.
        for (int i = 0; i < cells.length - 1; i++) {
            game.enter(cells[i][0], cells[i][1], solution(cells[i]) + 1);
        }
        assertFalse(game.puzzle().isSolved());
        int[] last = cells[cells.length - 1];
        game.enter(last[0], last[1], solution(last) + 1);
        assertTrue(game.puzzle().isSolved());
        // Once the puzzle is solved, undo is disabled.
        assertFalse(game.key(R.drawable.key_undo).isEnabled());

        GameDriver.advance(1000);
        // The congratulations view appears only after the delay, and the solve is counted for the
        // set.
        assertNotNull(game.activity.findViewById(R.id.congratsYourTime));
        assertEquals(1, GameDatabase.getInstance(game.app).getSolveStatistics(GameDriver.STANDARD.source).count);

        // Back to the solved game: the browse panel offers a reset, after a question.
        game.activity.findViewById(R.id.buttonDismissCongrats).performClick();
        GameDriver.idle();
        assertTrue(game.puzzle().isSolved());
        // On the solved game the start button offers a reset, and confirming it empties the
        // entered cells.
        assertEquals(game.app.getString(R.string.button_reset_game), game.startButtonText());
        game.browseButton(R.id.buttonStart).performClick();
        GameDriver.idle();
        game.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cell(last).isEmpty());
        assertEquals(game.app.getString(R.string.button_start_game), game.startButtonText());
    }

    @Test
    public void unreadableSaveStartsAgain() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        game.enter(target[0], target[1], 2);
        GameDriver.advance(1000);
        game.leave();
        android.database.sqlite.SQLiteDatabase db = game.app.openOrCreateDatabase("mimevel2.db", 0, null);
        // Every stored puzzle blob is overwritten with bytes the reader cannot restore.
        db.execSQL("UPDATE games SET puzzle = x'0102'");
        db.close();

        game.open(GameDriver.STANDARD, true);
        // Reopening shows a dialog and starts afresh: the entry is gone and the timer reads zero.
        assertTrue(game.dialog().isShowing());
        assertTrue(cell(target).isEmpty());
        assertEquals("00:00", game.subtitle());
    }

    @Test
    public void hintShowsOnceWhenItsEventHappens() throws Exception {
        game.prefs().edit().putBoolean("show_hints", true).commit();
        game.open(GameDriver.STANDARD, true);
        // Hints are on, so opening the game shows one straight away.
        assertTrue(game.dialog().isShowing());
        game.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.dialog().isShowing());

        // Digit first, a cell tapped with no digit picked: its hint.
        int[] target = empty(0);
        // A tap made before any digit is picked brings up that event's hint.
        game.tap(target[0], target[1]);
        assertTrue(game.dialog().isShowing());
        game.clickDialog(DialogInterface.BUTTON_POSITIVE);

        ShadowDialog.reset();
        // Repeating the tap and reopening the game show nothing, so each hint appears only once.
        game.tap(target[0], target[1]);
        game.open(GameDriver.STANDARD, true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Hint texts go through the markup parser; each link keeps its own address and text.
     */
    @Test
    public void markupLinksKeepTheirOwnAddresses() {
        Spanned text = MarkupParser.toSpanned("[a href=\"one\"]first[/a] and [a href=\"two\"]second[/a]");
        assertEquals("first and second", text.toString());
        // Offsets 0-5 cover "first" and 10-16 cover "second", so each span keeps its own address.
        assertEquals("one", text.getSpans(0, 5, URLSpan.class)[0].getURL());
        assertEquals("two", text.getSpans(10, 16, URLSpan.class)[0].getURL());
    }
}
