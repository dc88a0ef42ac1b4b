/*
 * Drives GameDatabase through two scenarios on Robolectric's SQLite. The first saves, updates,
 * restores, lists, looks up and deletes one game. The second computes solve statistics and lists
 * game numbers for a set of games. Puzzles, undo histories and timers come from helpers shared
 * with other tests, so the database gets the same objects the app would pass it. JUnit builds a
 * new instance, and so a new GameDatabase, for each test.
 */
package com.mimevel.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.mimevel.ItemRegistry;
import com.mimevel.ItemRegistryTest;
import com.mimevel.action.SetPencilMarksCommand;
import com.mimevel.action.SetValueCommand;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.PencilMarks;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle.PuzzleRulesTest;
import com.mimevel.timer.GameTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Saved games on the platform's SQLite: save and restore, the unsolved list, lookups, statistics
 * and deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest {
    /**
     * Every game in these tests belongs to this one set, and statistics, number listing and bulk
     * deletion are all queried by it.
     */
    private static final String SOURCE = "asset:standard_n_1";

    private final GameDatabase db = new GameDatabase(RuntimeEnvironment.getApplication());

    /**
     * Builds an undo history bound to the given puzzle; a restored history must be bound to the
     * restored puzzle so that its redo and undo change that puzzle.
     */
    private static ItemRegistry registry(Puzzle puzzle) {
        return new ItemRegistry(new ItemRegistryTest.Context(puzzle));
    }

    private static GameTimer timer(long time) {
        GameTimer timer = new GameTimer();
        timer.setTime(time);
        return timer;
    }

    /**
     * Counts a cursor's rows and closes the cursor even if getCount throws.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the given game number under SOURCE as fully solved with the given play time, filling
     * every non-given cell from the known solution.
     */
    private void saveSolved(int number, long time) {
        Puzzle puzzle = PuzzleRulesTest.newPuzzle();
        for (int i = 0; i < 81; i++) {
            if (!puzzle.isGiven(i / 9, i % 9)) {
                puzzle.setCell(i / 9, i % 9, CellState.withValue(PuzzleRulesTest.solution(i / 9, i % 9)));
            }
        }
        assertTrue(puzzle.isSolved());
        db.saveGame(new GameKey(SOURCE, number), puzzle, timer(time), registry(puzzle));
        // Moving the clock one second gives each save a distinct time, so the order of saves,
        // which the smoothed statistic follows, never ties.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @Test
    public void savedGameComesBackEqual() {
        GameKey key = new GameKey(SOURCE, 4);
        Puzzle puzzle = PuzzleRulesTest.newPuzzle();
        ItemRegistry history = registry(puzzle);
        history.execute(new SetPencilMarksCommand(Cell.of(0, 2), PencilMarks.of(0, 5)));
        history.execute(new SetValueCommand(Cell.of(0, 1), 3));
        history.execute(new SetValueCommand(Cell.of(1, 1), 6));
        // After the undo, (1,1) is empty again and its value waits on the redo stack, so the
        // restore has to bring back both stacks.
        history.undo();
        // Validation records the single conflict asserted below, so conflicts and error cells are
        // part of what must round-trip.
        puzzle.validate(true);
        // The second save updates the row the first one made.
        db.saveGame(key, puzzle, timer(1000), history);
        db.saveGame(key, puzzle, timer(65432), history);

        Puzzle restored = PuzzleRulesTest.newPuzzle();
        // Starting the restored timer at 5 shows that restore overwrites the time instead of
        // keeping it.
        GameTimer restoredTimer = timer(5);
        ItemRegistry restoredHistory = registry(restored);
        assertTrue(db.restoreGame(key, restored, restoredTimer, restoredHistory));

        assertArrayEquals(ItemRegistryTest.snapshot(puzzle), ItemRegistryTest.snapshot(restored));
        assertEquals(puzzle.getConflicts(), restored.getConflicts());
        assertEquals(puzzle.getErrorCells(), restored.getErrorCells());
        assertEquals(1, restored.getConflicts().size());
        assertEquals(65432, restoredTimer.getTime());
        assertTrue(restoredHistory.canRedo());
        assertTrue(restoredHistory.redo());
        assertEquals(6, restored.getCell(1, 1).getValue());
        // Three undos take back the redone 6, then the 3, then the pencil marks, which leaves the
        // history empty.
        assertTrue(restoredHistory.undo() && restoredHistory.undo() && restoredHistory.undo());
        assertFalse(restoredHistory.canUndo());
        assertTrue(restored.getCell(0, 2).isEmpty());

        // The game is listed as unsolved and found by its row id.
        assertTrue(db.hasUnsolvedGames());
        Cursor unsolved = db.getUnsolvedGames();
        assertEquals(1, unsolved.getCount());
        unsolved.moveToFirst();
        // The _id column holds the row id that findGame maps back to the key.
        long id = unsolved.getLong(unsolved.getColumnIndexOrThrow("_id"));
        assertEquals(65432, unsolved.getLong(unsolved.getColumnIndexOrThrow("timer")));
        unsolved.close();
        assertEquals(key, db.findGame(id));

        // A game never saved restores as a fresh start.
        assertTrue(db.restoreGame(new GameKey(SOURCE, 5), restored, restoredTimer, restoredHistory));
        assertEquals(0, restoredTimer.getTime());
        assertFalse(restoredHistory.canRedo());
        assertEquals(54, restored.getEmptyCellCount());

        // Deleting the only saved game leaves nothing unsolved.
        db.deleteGame(key);
        assertFalse(db.hasUnsolvedGames());
    }

    @Test
    public void statisticsCountSolvedGamesOfTheSet() {
        saveSolved(0, 100000);
        saveSolved(1, 200000);
        saveSolved(2, 150000);
        Puzzle unsolved = PuzzleRulesTest.newPuzzle();
        // Game 3 is unsolved and has a larger time than any solved game, yet the count and max
        // below show that it is left out.
        db.saveGame(new GameKey(SOURCE, 3), unsolved, timer(999999), registry(unsolved));
        // Saving game 0 again replaces its time of 100000 with 1 and gives it the latest save
        // time.
        saveSolved(0, 1);

        GameStatistics stats = db.getSolveStatistics(SOURCE);
        // Game 0 was saved again, so its row holds the latest time and comes last.
        assertEquals(3, stats.count);
        assertEquals(1, stats.minTime);
        assertEquals(200000, stats.maxTime);
        // (1 + 200000 + 150000) / 3 in integer division is 116667.
        assertEquals(350001 / 3, stats.meanTime);
        // 200000, then 200000 - 50000/10, then 195000 - 194999/10 (truncated toward zero).
        assertEquals(175501, stats.smoothedTime);
        // A set with no saved games reports a count of zero.
        assertEquals(0, db.getSolveStatistics("asset:standard_n_2").count);

        Cursor numbers = db.getGameNumbers(SOURCE);
        StringBuilder rows = new StringBuilder();
        while (numbers.moveToNext()) {
            rows.append(numbers.getInt(0)).append(numbers.getInt(1));
        }
        numbers.close();
        // Rows come in game-number order, each as the number followed by a second column: 1 for
        // the three solved games and 0 for unsolved game 3.
        assertEquals("01112130", rows.toString());

        // Deletion by set removes solved and unsolved rows alike.
        db.deleteBySource(SOURCE);
        assertEquals(0, count(db.getGameNumbers(SOURCE)));
    }
}
