package com.mimevel.screens;

import android.content.Context;
import android.database.Cursor;

import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.store.GameDatabase;

/**
 * Finds the game of a source to play next: the first puzzle, by number, that is not solved.
 */
class NextGameFinder {

    /**
     * A puzzle is started when the database holds a game for it.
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
        int next = 0;
        try {
            while (cursor.moveToNext()) {
                int number = cursor.getInt(0);
                if (number > next) {
                    return new NextGame(next, false);
                }
                if (cursor.getInt(1) == 0) {
                    return new NextGame(number, true);
                }
                next = number + 1;
            }
        } finally {
            cursor.close();
        }

        if (next < PuzzleSourceFactory.open(context, source).size()) {
            return new NextGame(next, false);
        }
        return null;
    }
}
