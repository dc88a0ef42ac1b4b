package com.mimevel.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mimevel.two.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    @Test
    public void selectCellAndEnterDigit() throws Exception {
        GameDriver game = new GameDriver().open(GameDriver.STANDARD, true);
        assertNotNull(game.keypad());
        assertNotNull(game.puzzle());
        int row = game.emptyCells()[0][0], column = game.emptyCells()[0][1];
        int digit = game.solution(GameDriver.STANDARD, row, column);
        game.press(GameDriver.DIGITS[digit]);
        game.tap(row, column);
        assertEquals(digit, game.puzzle().getCell(row, column).getValue());
    }
}
