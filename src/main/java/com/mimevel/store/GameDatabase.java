/*
 * Stores saved games in one SQLite table, reached through a process-wide singleton. Each game is
 * found by its source and puzzle number. The nested helper creates the table. When upgrading from
 * version 1, it drops old tables and replays each unsolved game's stored puzzle and history: games
 * that fail to load are deleted, and commands that cannot be undone and redone are pruned. The
 * public methods save a game by inserting or updating the row for its key, restore puzzle, timer
 * and history from that row, list or count unsolved games, delete games and compute solve-time
 * statistics. Methods that return a Cursor leave it open, so the caller must close it.
 */
package com.mimevel.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimevel.ItemRegistry;
import com.mimevel.action.CommandContext;
import com.mimevel.command.Command;
import com.mimevel.command.History;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.timer.GameTimer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class GameDatabase {
  private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("MimevelDatabase");

  /**
   * Volatile, so the double-checked locking in getInstance makes a fully built instance visible to
   * other threads.
   */
  private static volatile GameDatabase instance = null;

  /**
   * Creates the instance once, under the class lock; later calls with any context return the same
   * object. The application context is kept so the singleton does not hold a shorter-lived caller
   * context such as an activity.
   */
  public static GameDatabase getInstance(Context context) {
    Objects.requireNonNull(context);
    if (instance == null) {
      synchronized (GameDatabase.class) {
        if (instance == null)
          instance = new GameDatabase(context.getApplicationContext());
      }
    }
    return instance;
  }

  static class GameDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    /**
     * The context is kept so upgrade validation can open puzzle sources.
     */
    GameDatabaseHelper(Context context) {
      super(context, "mimevel2.db", null, DB_VERSION);
      this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Each row is one game, found by its source and number pair; saveGame looks up an existing
      // row for that pair before inserting a new one.
      db.execSQL("CREATE TABLE games (" +
          "_id INTEGER PRIMARY KEY," +
          "source TEXT," +
          "number INTEGER," +
          "type INTEGER," +
          "puzzle BLOB," +
          "timer INTEGER," +
          "history BLOB," +
          "eliminated BOOLEAN," +
          "solved BOOLEAN," +
          // Timestamps in milliseconds (System.currentTimeMillis()).
          "created INTEGER," +
          "modified INTEGER" +
          ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      LOG.error("Upgrading database from version {} to {}.", oldVersion, newVersion);

      // All upgrade steps run in one transaction; if any step throws, setTransactionSuccessful is
      // skipped and endTransaction rolls everything back.
      db.beginTransaction();
      try {
        // Only a version-1 database needs work here.
        if (oldVersion < 2)
          upgradeFromVersion1(db);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }

    private void upgradeFromVersion1(SQLiteDatabase db) {
      LOG.info("Upgrading from version 1 to 2.");
      dropLegacyTables(db);
      validateGames(db);
      LOG.info("Upgraded from version 1 to 2.");
    }

    private void dropLegacyTables(SQLiteDatabase db) {
      db.execSQL("DROP TABLE IF EXISTS folders");
      db.execSQL("DROP TABLE IF EXISTS puzzles");
    }

    /**
     * Validates all unsolved games. Games that cannot be loaded are deleted;
     * commands of a history that cannot be replayed are omitted.
     */
    private void validateGames(SQLiteDatabase db) {
      // Ids are gathered and the cursor closed before any game is validated, so the deletes and
      // updates run with no open query over the same table.
      Map<Long,GameKey> unsolvedGames = loadUnsolvedGames(db);
      LOG.debug("Games in progress: {}", unsolvedGames);

      for (Map.Entry<Long,GameKey> entry: unsolvedGames.entrySet()) {
        long id = entry.getKey();
        GameKey gameKey = entry.getValue();
        LOG.warn("Validating game {} ID {}", gameKey, id);
        validateGame(db, id, gameKey);
      }
    }

    /**
     * Maps row id to key for each unsolved game; the HashMap does not keep the query's
     * modified-date order.
     */
    private Map<Long,GameKey> loadUnsolvedGames(SQLiteDatabase db) {
      Map<Long,GameKey> unsolvedGames = new HashMap<>();
      Cursor cursor = db.query("games",
          new String[] {"_id", "source", "number"},
          "solved=0",
          null, null, null, "modified DESC");

      try {
        while (cursor.moveToNext()) {
          long id = cursor.getLong(0);
          String source = cursor.getString(1);
          int number = cursor.getInt(2);
          unsolvedGames.put(id, new GameKey(source, number));
        }
      } finally {
        cursor.close();
      }
      return unsolvedGames;
    }

    /**
     * Restores the puzzle and history of the game. If that fails, the game is deleted;
     * otherwise commands that cannot be replayed are pruned from the stored history.
     */
    private void validateGame(SQLiteDatabase db, long id, GameKey gameKey) {
      // A fresh puzzle is built from the source's name, board, solution and difficulty, and the
      // stored memento is then applied to it.
      com.mimevel.puzzle2.Puzzle puzzleInfo = PuzzleSourceFactory.open(context, gameKey.source).getPuzzle(gameKey.number);
      Puzzle puzzle = new Puzzle(puzzleInfo.getName(), puzzleInfo.getBoard(), puzzleInfo.getSolution(),
          puzzleInfo.getDifficulty());
      // The history's command context wraps the same puzzle object that validateHistory later
      // replays against.
      ItemRegistry history = new ItemRegistry(new SafePuzzleProvider(puzzle));
      if (!restoreGame(db, id, puzzle, history)) {
        LOG.warn("Could not load {}; deleting game", gameKey);
        deleteGame(db, id);
        return;
      }

      // The puzzle was restored. Try the full history to see whether we should prune it.
      history = validateHistory(puzzle, history);
      // validateHistory returns null when every command survived, so the row is rewritten only
      // when commands were dropped.
      if (history != null) {
        LOG.warn("History of {} is corrupted; updating history", gameKey);
        updateHistory(db, id, history.save());
      }
    }

    /**
     * Returns false when the row is gone or the puzzle rejects its memento; the history is
     * restored only after the puzzle has accepted its memento.
     */
    private boolean restoreGame(SQLiteDatabase db, long id, Puzzle puzzle, History<CommandContext> history) {
      Cursor cursor = db.query("games",
          new String[] {"puzzle", "history"},
          "_id=?",
          new String[] {String.valueOf(id)},
          null, null, null);

      try {
        if (!cursor.moveToFirst())
          return false;

        byte[] puzzleMemento = cursor.getBlob(0);
        byte[] historyMemento = cursor.getBlob(1);

        if (!puzzle.restoreMemento(puzzleMemento))
          return false;

        history.restore(historyMemento);
        return true;
      } finally {
        cursor.close();
      }
    }

    /**
     * Walks the undo deque from its end. Each command is undone, redone and undone again, which
     * leaves the puzzle in the state before that command, the state the next earlier command
     * expects. The first failure stops the walk, and that command and all commands before it are
     * dropped. Example: with A, B, C where B fails to redo, only C is kept. The puzzle is left
     * changed by the replay.
     */
    private ItemRegistry validateHistory(Puzzle puzzle, ItemRegistry history) {
      Deque<Command<CommandContext>> commands = history.getUndoCommands();
      // Copied before the loop drains commands, so the original count is still known afterwards.
      Deque<Command<CommandContext>> allCommands = new ArrayDeque<>(commands);
      Deque<Command<CommandContext>> retained = new ArrayDeque<>();
      CommandContext cctx = new UndoPuzzleProvider(puzzle);

      // Undo all commands, verify it can be redone, then undo it again.
      while (!commands.isEmpty()) {
        Command<CommandContext> command = commands.removeLast();
        try {
          command.undo(cctx);
        } catch (RuntimeException e) {
          LOG.warn("Cannot undo {}", command, e);
          break;
        }

        try {
          command.redo(cctx);
        } catch (RuntimeException e) {
          LOG.warn("Cannot redo {}", command, e);
          break;
        }

        try {
          command.undo(cctx);
        } catch (RuntimeException e) {
          LOG.warn("Cannot undo {}", command, e);
          break;
        }
        // addFirst keeps retained in the original deque order, because commands are taken from its
        // end.
        retained.addFirst(command);
      }

      if (allCommands.size() == retained.size())
        return null; // No change

      LOG.warn("History validation failed; {} of {} commands could be retained", retained.size(), allCommands.size());
      history.setUndoCommands(retained);
      return history;
    }

    private void updateHistory(SQLiteDatabase db, long id, byte[] historyMemento) {
      ContentValues values = new ContentValues();
      values.put("history", historyMemento);
      // The id is a long, so building the clause by concatenation yields a plain number; when zero
      // rows are updated, the failure is only logged.
      int count = db.update("games", values, "_id=" + id, null);
      if (count == 0) LOG.error("Error updating history of game {}", id);
    }

    private void deleteGame(SQLiteDatabase db, long id) {
      db.delete("games", "_id=" + id, null);
    }
  }

  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade with the old version; the upgrade code acts
   * only when the old version is below 2.
   */
  private static final int DB_VERSION = 2;

  private GameDatabaseHelper dbHelper;

  GameDatabase(Context context) {
    dbHelper = new GameDatabaseHelper(context);
  }

  /**
   * Returns number and solved for every game of the source, ordered by number.
   */
  public Cursor getGameNumbers(String source) {
    return dbHelper.getReadableDatabase().query("games",
        new String[]{"number", "solved"},
        "source=?",
        new String[]{source},
        null, null, "number");
  }

  /**
   * True when at least one unsolved game exists; the cursor is closed here.
   */
  public boolean hasUnsolvedGames() {
    Cursor cursor = getUnsolvedGames();
    try {
      return cursor.moveToNext();
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns a Cursor to the unsolved puzzles ordered by (descending) modified date.
   */
  public Cursor getUnsolvedGames() {
    return dbHelper.getReadableDatabase().query("games",
        new String[]{"_id", "source", "number", "type", "timer", "created", "modified"},
        "solved=0",
        null, null, null, "modified DESC");
  }

  /**
   * Resets puzzle, timer and history first, so a key with no row leaves them fresh and still
   * returns true, meaning a new game. Returns false only when the puzzle rejects its memento;
   * timer and history then stay reset.
   */
  public boolean restoreGame(GameKey gameKey, Puzzle puzzle, GameTimer timer, History<CommandContext> history) {
    puzzle.reset();
    timer.reset();
    history.clear();

    Cursor cursor = dbHelper.getReadableDatabase().query("games",
        new String[] {"puzzle", "timer", "history"},
        "source=? AND number=?",
        new String[] {gameKey.source, String.valueOf(gameKey.number)},
        null, null, null);

    try {
      if (!cursor.moveToFirst())
        return true;

      byte[] puzzleMemento = cursor.getBlob(0);
      long time = cursor.getLong(1);
      byte[] historyMemento = cursor.getBlob(2);

      if (!puzzle.restoreMemento(puzzleMemento)) {
        LOG.error("Could not restore puzzle memento for {}", gameKey);
        return false;
      }

      timer.setTime(time);
      history.restore(historyMemento);
      return true;

    } finally {
      cursor.close();
    }
  }

  /**
   * Looks up the row id for the key, then updates that row or inserts a new one, all inside one
   * transaction.
   */
  public void saveGame(GameKey gameKey, Puzzle puzzle, GameTimer timer, History<CommandContext> history) {
    // One timestamp serves as modified and, for a new row, as created.
    long modified = System.currentTimeMillis();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.beginTransaction();
    try {
      // Look up the game with matching key
      long id = -1;
      Cursor cursor = db.query("games",
          new String[]{"_id"},
          "source=? AND number=?",
          new String[]{gameKey.source, String.valueOf(gameKey.number)},
          null, null, null);
      if (cursor.moveToFirst())
        id = cursor.getLong(0);
      cursor.close();

      ContentValues values = new ContentValues();
      // Fields that change during play are written on both insert and update.
      values.put("puzzle", puzzle.saveMemento());
      values.put("timer", timer.getTime());
      values.put("history", history.save());
      values.put("eliminated", puzzle.hasEliminatedPencilMarks());
      values.put("solved", puzzle.isSolved());
      values.put("modified", modified);

      if (id == -1) {
        // Insert
        values.put("source", gameKey.source);
        values.put("number", gameKey.number);
        values.put("type", puzzle.getStyle().ordinal());
        values.put("created", modified);

        if (db.insert("games", null, values) == -1) {
          LOG.error("Error saving game with {}", values);
          // Returning here skips setTransactionSuccessful, so endTransaction in the finally block
          // rolls back.
          return;
        }
      } else {
        // Update
        int count = db.update("games", values, "_id=?", new String[] {String.valueOf(id)});
        if (count == 0) {
          LOG.error("Error updating game {} with {}", id, values);
          return;
        }
      }

      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns null when no row has that id.
   */
  public GameKey findGame(long id) {
    Cursor cursor = dbHelper.getReadableDatabase().query("games",
        new String[] {"source", "number"},
        "_id=?",
        new String[] {Long.toString(id)},
        null, null, null);

    try {
      if (!cursor.moveToFirst())
        return null;
      String source = cursor.getString(0);
      int number = cursor.getInt(1);
      return new GameKey(source, number);
    } finally {
      cursor.close();
    }
  }

  /**
   * Removes every row with this source and number.
   */
  public void deleteGame(GameKey gameKey) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete("games",
        "source=? AND number=?",
        new String[] {gameKey.source, String.valueOf(gameKey.number)});
  }

  public void deleteBySource(String source) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Removes all games of the source, solved or not.
    db.delete("games", "source=?", new String[] {source});
  }

  public GameStatistics getSolveStatistics(String source) {
    return getSolveStatistics("source=? AND solved=1", new String[] {source});
  }

  /**
   * Reads each matching row's timer in ascending modified order, which the smoothing relies on.
   */
  private GameStatistics getSolveStatistics(String selection, String[] selectionArgs) {
    Cursor cursor = dbHelper.getReadableDatabase().query("games",
        new String[] {"timer"},
        selection, selectionArgs,
        null, null, "modified");

    int count = 0;
    long totalTime = 0;
    long minTime = Long.MAX_VALUE;
    long maxTime = 0;
    // -1 marks that no row has been read yet, so the first time seeds the smoothed value.
    long smoothedTimer = -1;
    long smoothedTime = 0;
    // Smoothed time: s[i] = s[i-1] + (t[i]-s[i-1])/10 with s[0] = t[0], over the times in order of modification.
    try {
      while (cursor.moveToNext()) {
        long time = cursor.getLong(0);
        count++;
        totalTime += time;
        minTime = Math.min(minTime, time);
        maxTime = Math.max(maxTime, time);

        if (smoothedTimer == -1)
          smoothedTimer = time;
        else
          smoothedTimer = smoothedTimer + ((int) (time - smoothedTimer) / 10);
        smoothedTime = smoothedTimer;
      }
    } finally {
      cursor.close();
    }

    // With no rows, minTime would stay at Long.MAX_VALUE, so it is reset; every figure is then
    // zero.
    if (count == 0)
      minTime = 0;
    long meanTime = count == 0 ? 0 : totalTime / count;
    return new GameStatistics(count, minTime, meanTime, smoothedTime, maxTime);
  }
}
