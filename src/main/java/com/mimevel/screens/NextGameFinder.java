/*
 * Walks the sorted game numbers of one source from the database looking for the first gap. Failing
 * that, it uses the source's size, and last the earliest unsolved game.
 */
package com.mimevel.screens;

import android.content.Context;
import android.database.Cursor;

import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.store.GameDatabase;

/**
 * Finds the game of a source to play next: the first puzzle, by number, never played; when every
 * puzzle has been played, the first one not solved.
 */
class NextGameFinder {

    /**
     * started tells whether the game is started at once, as openGame's start flag: true for a
     * puzzle never played, false for one already played, which opens on its browse panel.
     */
    static final class NextGame {
        final int index;
        final boolean started;

        NextGame(int index, boolean started) {
            this.index = index;
            this.started = started;
        }
    }

    /**
     * Returns null when every puzzle of the source is solved. The rows come sorted by number, so
     * the first number missing from them is the first puzzle never played.
     */
    static NextGame findNextGame(Context context, String source) {
        Cursor cursor = GameDatabase.getInstance(context).getGameNumbers(source);
        // next is the lowest number not yet seen; unsolved is the first number whose second column
        // is 0, or -1 while there is none.
        int next = 0;
        int unsolved = -1;
        try {
            while (cursor.moveToNext()) {
                int number = cursor.getInt(0);
                if (number > next) {
                    // Rows 0, 1, 3 stop here at 3 with next at 2, so puzzle 2 is returned; the
                    // finally block still closes the cursor.
                    return new NextGame(next, true);
                }
                if (unsolved == -1 && cursor.getInt(1) == 0) {
                    unsolved = number;
                }
                next = number + 1;
            }
        } finally {
            cursor.close();
        }

        // With rows 0..2 all played, a 5-puzzle source gives 3, while a 3-puzzle source falls
        // through to the first unsolved game.
        if (next < PuzzleSourceFactory.open(context, source).size()) {
            return new NextGame(next, true);
        }
        return unsolved == -1 ? null : new NextGame(unsolved, false);
    }
}
