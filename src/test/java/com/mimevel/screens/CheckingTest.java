/*
 * Plays the game screen through GameDriver under each value of the auto_error_checking and
 * manual_error_checking preferences. play() writes the settings, opens the first standard puzzle,
 * enters one digit that breaks a row rule and one that is wrong but legal, and can press the check
 * key. It then reads the puzzle's conflict and error sets and undoes both entries. Because each
 * round ends with both entries undone, the tests can call play several times in a row on one
 * driver.
 */
package com.mimevel.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mimevel.puzzle.Puzzle;
import com.mimevel.two.full.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Automatic checking after each move and manual checking by the check key, for each setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckingTest {
    private GameDriver game;

    @Before
    public void setUp() throws Exception {
        game = new GameDriver();
    }

    /**
     * Enters a digit breaking a rule and a wrong digit breaking none; returns what was marked:
     * {conflicts, wrong cells}.
     */
    private boolean[] play(String auto, String manual, boolean pressCheck) throws Exception {
        // commit writes the preferences synchronously, so the game opened next reads the new
        // values.
        game.prefs().edit().putString("auto_error_checking", auto).putString("manual_error_checking", manual).commit();
        game.open(GameDriver.STANDARD, true);
        int[] conflict = game.conflicting();
        int[] wrong = game.wrongButLegal();
        // conflicting and wrongButLegal give 0-based digits, while enter takes 1-9.
        game.enter(conflict[0], conflict[1], conflict[2] + 1);
        game.enter(wrong[0], wrong[1], wrong[2] + 1);
        if (pressCheck) {
            game.press(R.drawable.key_check);
        }
        Puzzle puzzle = game.puzzle();
        boolean[] marks = {!puzzle.getConflicts().isEmpty(), !puzzle.getErrorCells().isEmpty()};
        // Undone for the next round, which opens the same puzzle.
        game.press(R.drawable.key_undo);
        game.press(R.drawable.key_undo);
        return marks;
    }

    @Test
    public void automaticCheckingFollowsItsSetting() throws Exception {
        boolean[] off = play("OFF", "OFF", false);
        assertFalse(off[0] || off[1]);
        boolean[] illogical = play("ILLOGICAL", "OFF", false);
        // ILLOGICAL marks only rule breaks, so the wrong-but-legal digit goes unmarked.
        assertTrue(illogical[0]);
        assertFalse(illogical[1]);
        boolean[] incorrect = play("INCORRECT", "OFF", false);
        assertTrue(incorrect[0] && incorrect[1]);

        // Without assistance nothing is checked.
        game.prefs().edit().putBoolean("assistance", false).commit();
        boolean[] unassisted = play("INCORRECT", "INCORRECT", false);
        assertFalse(unassisted[0] || unassisted[1]);
    }

    @Test
    public void manualCheckingFollowsItsSetting() throws Exception {
        // This round only opens the game with both checks off, and in that state the check key is
        // disabled.
        play("OFF", "OFF", false);
        assertFalse(game.key(R.drawable.key_check).isEnabled());

        boolean[] illogical = play("OFF", "ILLOGICAL", true);
        assertTrue(illogical[0]);
        assertFalse(illogical[1]);
        // Clearing the played sounds makes the next assertion refer to this round only.
        shadowOf(game.sounds()).clearPlayed();
        boolean[] incorrect = play("OFF", "INCORRECT", true);
        assertTrue(incorrect[0] && incorrect[1]);
        assertTrue(shadowOf(game.sounds()).wasResourcePlayed(R.raw.check_errors));

        // With both digits undone, the check key finds the board valid.
        game.press(R.drawable.key_check);
        assertTrue(shadowOf(game.sounds()).wasResourcePlayed(R.raw.check_valid));
    }

    /**
     * A game loaded with mistakes is checked silently and, checking illogical moves, shows that
     * check's hint once.
     */
    @Test
    public void loadingChecksSilently() throws Exception {
        // With checking off, the conflicting entry is made and the clock advanced a second so the
        // game is stored with the mistake unmarked.
        game.prefs().edit().putString("auto_error_checking", "OFF").commit();
        game.open(GameDriver.STANDARD, true);
        int[] conflict = game.conflicting();
        game.enter(conflict[0], conflict[1], conflict[2] + 1);
        GameDriver.advance(1000);
        assertFalse(game.puzzle().hasErrors());

        game.prefs().edit().putString("auto_error_checking", "ILLOGICAL")
                .putBoolean("show_hints", true).putBoolean("hint.PUZZLE_TYPE_STANDARD", false).commit();
        // Opening another game and then coming back reloads the stored one under the new ILLOGICAL
        // setting. The puzzle-type hint is turned off first, so the dialog that shows comes from
        // the check.
        game.open(new com.mimevel.store.GameKey(GameDriver.STANDARD.source, 1), true);
        game.open(GameDriver.STANDARD, true);
        assertTrue(game.puzzle().hasErrors());
        assertTrue(game.dialog().isShowing());
        // Once shown, the checking hint is turned off, so it will not show again.
        assertFalse(game.settings.isHintEnabled(com.mimevel.hint.HintMessage.AUTO_CHECK_ILLOGICAL));
    }
}
