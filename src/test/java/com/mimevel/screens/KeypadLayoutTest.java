/*
 * Opens the standard puzzle and checks each key's child index inside the keypad, which is its
 * place in the layout. It does this for portrait with the default preferences, for portrait with
 * calculator order and left-handed mode, and for landscape.
 */
package com.mimevel.screens;

import static org.junit.Assert.assertEquals;

import com.mimevel.two.full.R;
import com.mimevel.widget.Keypad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Where the keys go: by orientation, phone or calculator order, and handedness.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadLayoutTest {

    /**
     * Matches by identity against the view that game.key returns for the drawable; -1 means that
     * key is not a child of the keypad.
     */
    private static int indexOf(GameDriver game, int drawableId) {
        Keypad keypad = game.keypad();
        for (int i = 0; i < keypad.getChildCount(); i++) {
            if (keypad.getChildAt(i) == game.key(drawableId)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void portrait() throws Exception {
        GameDriver game = new GameDriver().open(GameDriver.STANDARD, true);
        assertEquals(15, game.keypad().getChildCount());
        assertEquals(1, indexOf(game, R.drawable.key_one));
        assertEquals(4, indexOf(game, R.drawable.key_pencil));
        assertEquals(14, indexOf(game, R.drawable.key_pause));

        // Both preferences are changed and the screen is reopened so that the new order applies;
        // seven then sits at index 1 and pencil takes index 0.
        game.prefs().edit().putBoolean("use_phone_style_keypad", false).putBoolean("left_handed_mode", true).commit();
        game.open(GameDriver.STANDARD, true);
        assertEquals(1, indexOf(game, R.drawable.key_seven));
        assertEquals(0, indexOf(game, R.drawable.key_pencil));
        assertEquals(4, indexOf(game, R.drawable.key_undo));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscape() throws Exception {
        GameDriver game = new GameDriver().open(GameDriver.STANDARD, true);
        assertEquals(0, indexOf(game, R.drawable.key_one));
        assertEquals(9, indexOf(game, R.drawable.key_undo));
        int[] target = game.emptyCells()[0];
        // enter is given 9 but the cell ends with 8, so in landscape that argument does not map to
        // the digit with the same number.
        game.enter(target[0], target[1], 9);
        assertEquals(8, game.puzzle().getCell(target[0], target[1]).getValue());
    }
}
