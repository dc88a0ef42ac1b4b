package com.mimevel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;

import com.mimevel.app.SettingsActivity;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.setting.ColorTheme;
import com.mimevel.sound.SoundManager;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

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
        return game.emptyCells()[index];
    }

    private int solution(int[] cell) {
        return game.solution(GameDriver.STANDARD, cell[0], cell[1]);
    }

    private CellState cell(int[] cell) {
        return game.puzzle().getCell(cell[0], cell[1]);
    }

    private SoundPool sounds() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(SoundManager.getInstance(game.app));
    }

    @Test
    public void selectCellAndEnterDigit() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        int digit = solution(target);
        game.press(GameDriver.DIGITS[digit]);
        game.tap(target[0], target[1]);
        assertEquals(digit, cell(target).getValue());
    }

    @Test
    public void clearEmptiesTheCell() throws Exception {
        game.open(GameDriver.STANDARD, true);
        int[] target = empty(0);
        game.enter(target[0], target[1], 5);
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
        game.press(GameDriver.DIGITS[2]);
        game.press(R.drawable.key_pencil);
        assertTrue(game.key(R.drawable.key_pencil).getDrawableState().length > 0);
        game.tap(target[0], target[1]);
        assertTrue(cell(target).hasCandidate(2));
        assertFalse(cell(target).isFilled());
        game.tap(target[0], target[1]);
        assertFalse(cell(target).hasCandidate(2));

        // Pencil off again: the same tap enters the digit.
        game.press(R.drawable.key_pencil);
        game.tap(target[0], target[1]);
        assertEquals(2, cell(target).getValue());
    }

    @Test
    public void invertTurnsValueIntoMarkAndBack() throws Exception {
        game.prefs().edit().putString("input_method_v2", "CLASSIC_CELL_FIRST").commit();
        game.open(GameDriver.STANDARD, true);
        assertNull(game.key(R.drawable.key_pencil));
        int[] target = empty(0);
        game.tap(target[0], target[1]);
        game.press(GameDriver.DIGITS[6]);
        assertEquals(6, cell(target).getValue());

        game.press(R.drawable.key_invert);
        assertFalse(cell(target).isFilled());
        assertTrue(cell(target).hasCandidate(6));
        game.press(R.drawable.key_invert);
        assertEquals(6, cell(target).getValue());
    }

    @Test
    public void undoAndRedo() throws Exception {
        game.open(GameDriver.STANDARD, true);
        assertFalse(game.key(R.drawable.key_undo).isEnabled());
        int[] target = empty(0);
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
        assertEquals("00:03", game.subtitle());

        // The app going to the background and back keeps the clock going.
        game.controller.pause().stop().start().resume();
        GameDriver.advance(2000);
        assertEquals("00:05", game.subtitle());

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
        assertEquals(Integer.valueOf(4), game.board().getHighlightedDigit());
        assertTrue(isHighlighted(GameDriver.DIGITS[4]));
        assertFalse(isHighlighted(GameDriver.DIGITS[3]));

        game.prefs().edit().putBoolean("highlight_keypad_digits", false).commit();
        game.press(GameDriver.DIGITS[3]);
        assertEquals(Integer.valueOf(3), game.board().getHighlightedDigit());
        assertFalse(isHighlighted(GameDriver.DIGITS[3]));
    }

    private boolean isHighlighted(int key) {
        for (int state : game.key(key).getDrawableState()) {
            if (state == R.attr.state_highlighted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Auto checking marks a digit that breaks the rules as it is entered; the check key marks the
     * wrong digits too, with a flash and its sound.
     */
    @Test
    public void automaticAndManualChecking() throws Exception {
        game.open(GameDriver.STANDARD, true);
        Puzzle puzzle = game.puzzle();
        int[] target = empty(0);
        int given = -1;
        for (int column = 0; column < 9 && given < 0; column++) {
            if (puzzle.isGiven(target[0], column)) {
                given = puzzle.getCell(target[0], column).getValue();
            }
        }
        game.enter(target[0], target[1], given + 1);
        assertFalse(puzzle.getConflicts().isEmpty());
        assertTrue(puzzle.getErrorCells().isEmpty());

        // A wrong digit that breaks no rule is marked only by the check key (INCORRECT).
        game.press(R.drawable.key_undo);
        assertTrue(puzzle.getConflicts().isEmpty());
        int[] other = wrongButLegal(puzzle);
        game.enter(other[0], other[1], other[2] + 1);
        assertFalse(puzzle.hasErrors());

        shadowOf(sounds()).clearPlayed();
        game.press(R.drawable.key_check);
        assertTrue(puzzle.getErrorCells().contains(com.mimevel.puzzle.Cell.of(other[0], other[1])));
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.check_errors));

        game.press(R.drawable.key_undo);
        shadowOf(sounds()).clearPlayed();
        game.press(R.drawable.key_check);
        assertFalse(puzzle.hasErrors());
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.check_valid));
    }

    /**
     * An empty cell and a digit that differs from its solution and from every digit in its row,
     * column and box: {row, column, digit}.
     */
    private int[] wrongButLegal(Puzzle puzzle) {
        for (int[] cell : game.emptyCells()) {
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            for (int i = 0; i < 9; i++) {
                seen.add(puzzle.getCell(cell[0], i).getValue());
                seen.add(puzzle.getCell(i, cell[1]).getValue());
                seen.add(puzzle.getCell(cell[0] / 3 * 3 + i / 3, cell[1] / 3 * 3 + i % 3).getValue());
            }
            for (int digit = 0; digit < 9; digit++) {
                if (!seen.contains(digit) && digit != solution(cell)) {
                    return new int[]{cell[0], cell[1], digit};
                }
            }
        }
        throw new AssertionError("no cell takes a wrong digit");
    }
}
