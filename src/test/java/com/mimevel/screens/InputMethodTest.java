/*
 * Plays each input method on a real game screen and checks the cell states, the pencil key's
 * visibility, the sounds and the dialogs that result. Each test first stores the method under
 * "input_method_v2". It then calls open, which commits that preference before opening a standard
 * puzzle. open also records two empty cells and one given cell as {row, column} pairs. The digit,
 * tap and cell helpers act on those pairs, so they are only usable after open has run.
 */
package com.mimevel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.mimevel.puzzle.CellState;
import com.mimevel.two.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The branches of the input methods, played on the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InputMethodTest {
    /**
     * game drives the screen; a and b are the first two empty cells and given is a given cell, all
     * filled by open.
     */
    private GameDriver game;
    private int[] a;
    private int[] b;
    /**
     * given keeps its first value across later open calls in the same test, because the search
     * below only runs while it is null.
     */
    private int[] given;

    @Before
    public void setUp() throws Exception {
        game = new GameDriver();
    }

    private void open(String method) throws Exception {
        game.prefs().edit().putString("input_method_v2", method).commit();
        game.open(GameDriver.STANDARD, true);
        a = game.emptyCells()[0];
        b = game.emptyCells()[1];
        // Both loop conditions test given, so the scan stops at the first given cell in row-major
        // order rather than only ending the inner loop.
        for (int row = 0; row < 9 && given == null; row++) {
            for (int column = 0; column < 9 && given == null; column++) {
                if (game.puzzle().isGiven(row, column)) {
                    given = new int[]{row, column};
                }
            }
        }
    }

    private CellState cell(int[] cell) {
        return game.puzzle().getCell(cell[0], cell[1]);
    }

    /**
     * digit(n) presses the key at index n of GameDriver.DIGITS, so digit(0) presses that array's
     * first key.
     */
    private void digit(int digit) {
        game.press(GameDriver.DIGITS[digit]);
    }

    private void tap(int[] cell) {
        game.tap(cell[0], cell[1]);
    }

    @Test
    public void digitFirst() throws Exception {
        // Hints are switched on with the standard puzzle-type hint key set to false, so that the
        // first tap can raise a dialog for the positive button to dismiss.
        game.prefs().edit().putBoolean("show_hints", true).putBoolean("hint.PUZZLE_TYPE_STANDARD", false).commit();
        open("DIGIT_FIRST");
        // A tap with no digit picked only shows the method's hint.
        tap(a);
        assertTrue(cell(a).isEmpty());
        assertTrue(game.dialog().isShowing());
        game.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // A given cell keeps its digit, even when that digit is picked.
        int value = cell(given).getValue();
        // Picking the given cell's own value also makes the pencil key visible, because a digit is
        // now picked.
        digit(value);
        assertEquals(View.VISIBLE, game.key(R.drawable.key_pencil).getVisibility());
        tap(given);
        digit(value);
        assertEquals(value, cell(given).getValue());

        // Pencil mode is refused with no digit picked.
        game.press(R.drawable.key_pencil);
        digit(3);
        tap(a);
        // The value 3 is checked rather than a candidate, which shows that the earlier pencil
        // press did not turn pencil mode on.
        assertEquals(3, cell(a).getValue());
        // The same digit again takes it out.
        tap(a);
        assertTrue(cell(a).isEmpty());

        // Protected cells keep another digit; without protection it is replaced.
        tap(a);
        digit(4);
        tap(a);
        assertEquals(3, cell(a).getValue());
        // The preference is changed while the screen is open, and the very next tap already
        // follows it.
        game.prefs().edit().putBoolean("input_protect_cells", false).commit();
        tap(a);
        assertEquals(4, cell(a).getValue());

        // Given cells never change; CLEAR twice leaves clear mode, where pencil mode is hidden.
        tap(given);
        game.press(R.drawable.key_clear);
        assertEquals(View.INVISIBLE, game.key(R.drawable.key_pencil).getVisibility());
        game.press(R.drawable.key_clear);
        assertEquals(View.VISIBLE, game.key(R.drawable.key_pencil).getVisibility());
        // With 4 picked, an earlier tap with the same digit emptied the cell. This tap leaves 4 in
        // place after clear mode has been entered and left.
        tap(a);
        assertEquals(4, cell(a).getValue());
    }

    @Test
    public void cellFirst() throws Exception {
        open("CELL_FIRST");
        // Without a cell, a digit does nothing.
        digit(2);
        assertTrue(cell(a).isEmpty());

        // The cell is picked first, so each following key acts on a at once: pencil on, then 2 and
        // 5 toggle marks and a second 5 removes its mark.
        tap(a);
        game.press(R.drawable.key_pencil);
        digit(2);
        digit(5);
        assertTrue(cell(a).hasCandidate(2) && cell(a).hasCandidate(5));
        digit(5);
        assertFalse(cell(a).hasCandidate(5));

        // A second pencil press leaves pencil mode, so 7 becomes the value.
        game.press(R.drawable.key_pencil);
        digit(7);
        assertEquals(7, cell(a).getValue());
        // A filled cell does not go into pencil mode; CLEAR empties it.
        game.press(R.drawable.key_pencil);
        digit(8);
        assertEquals(8, cell(a).getValue());
        game.press(R.drawable.key_clear);
        assertTrue(cell(a).isEmpty());

        // Given cells are locked; a tap on one sounds as a clue.
        CellState before = cell(given);
        // Played sounds are cleared so that the two checks below see only the sounds of the tap on
        // the given cell.
        shadowOf(game.sounds()).clearPlayed();
        tap(given);
        assertTrue(shadowOf(game.sounds()).wasResourcePlayed(R.raw.board_tap_clue));
        assertFalse(shadowOf(game.sounds()).wasResourcePlayed(R.raw.board_tap));
        digit(0);
        assertEquals(before, cell(given));
    }

    @Test
    public void classicDigitsFirst() throws Exception {
        open("CLASSIC_DIGITS_FIRST");
        // Two digits mean pencil marks.
        digit(1);
        digit(4);
        assertEquals(View.VISIBLE, game.key(R.drawable.key_pencil).getVisibility());
        tap(a);
        assertTrue(cell(a).hasCandidate(1) && cell(a).hasCandidate(4));
        assertFalse(cell(a).isFilled());
        // One digit in pencil mode on a cell holding it: that mark goes, and the only mark left
        // becomes the value.
        digit(4);
        game.press(R.drawable.key_pencil);
        tap(a);
        assertEquals(4, cell(a).getValue());

        // A filled cell with the keypad holding its value is cleared.
        digit(4);
        tap(a);
        assertTrue(cell(a).isEmpty());
        // One digit alone is entered as the value.
        digit(1);
        tap(b);
        assertEquals(4, cell(b).getValue());
        // A filled cell with other digits keeps them all as marks.
        digit(4);
        digit(2);
        digit(3);
        tap(b);
        assertFalse(cell(b).isFilled());
        assertTrue(cell(b).hasCandidate(2) && cell(b).hasCandidate(3) && cell(b).hasCandidate(4));
    }

    @Test
    public void classicCellFirst() throws Exception {
        open("CLASSIC_CELL_FIRST");
        tap(a);
        digit(3);
        assertEquals(3, cell(a).getValue());
        // Another digit turns both into marks; taking one of two out leaves the other as value.
        digit(5);
        assertFalse(cell(a).isFilled());
        assertTrue(cell(a).hasCandidate(3) && cell(a).hasCandidate(5));
        digit(3);
        assertEquals(5, cell(a).getValue());
        // The same digit clears the value.
        digit(5);
        assertTrue(cell(a).isEmpty());

        tap(b);
        digit(2);
        // Tapping a after entering 2 in b leaves b's value, and the following undo takes it back
        // as one step.
        tap(a);
        assertEquals(2, cell(b).getValue());
        game.press(R.drawable.key_undo);
        assertTrue(cell(b).isEmpty());
    }

    /**
     * The classic cell-first CLEAR is held on the board and recorded when another cell is picked.
     */
    @Test
    public void classicClearIsRecorded() throws Exception {
        open("CLASSIC_CELL_FIRST");
        tap(a);
        digit(4);
        game.press(R.drawable.key_clear);
        // Picking b records the held CLEAR; leaving and reopening the game then shows that both
        // the empty cell and an undo step back to 4 were kept.
        tap(b);
        GameDriver.advance(1000);
        game.leave();
        game.open(GameDriver.STANDARD, true);
        assertTrue(cell(a).isEmpty());
        game.press(R.drawable.key_undo);
        assertEquals(4, cell(a).getValue());
    }

    /**
     * The automatic methods start undecided; the first key or cell decides, and an idle keypad
     * returns to undecided.
     */
    @Test
    public void automaticSwitching() throws Exception {
        open("AUTOMATIC");
        // The first key is a digit, which decides digit first, so both taps enter 2.
        digit(2);
        tap(a);
        tap(b);
        assertEquals(2, cell(a).getValue());
        assertEquals(2, cell(b).getValue());
        // Pressing 2 again empties the keypad, which returns the method to undecided.
        digit(2);

        tap(given);
        // A cell is now picked before any digit, so this acts cell first: a's 2 is replaced by 6
        // while b keeps 2.
        tap(a);
        digit(6);
        assertEquals(6, cell(a).getValue());
        assertEquals(2, cell(b).getValue());

        // Dialog history is reset so that the null check at the end sees only dialogs from the
        // second open.
        ShadowDialog.reset();
        open("CLASSIC_AUTOMATIC");
        assertNotNull(game.key(R.drawable.key_pencil));
        digit(7);
        digit(8);
        tap(b);
        assertTrue(cell(b).hasCandidate(7) && cell(b).hasCandidate(8));
        // Pressing 7 and 8 again empties the keypad; the tap on a then decides cell first, so 6
        // acts on a directly and a ends empty with no dialog shown.
        digit(7);
        digit(8);
        tap(a);
        digit(6);
        assertTrue(cell(a).isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
