/*
 * Shared by the Robolectric tests: fresh runs first to drop the app's singletons, then tests
 * launch or build activities, call settle after actions, and read private framework state by
 * reflection. saveGame seeds the database before a launch, so the menu sees a stored game.
 */
package com.mimevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.SoundPool;
import android.os.Looper;

import com.mimevel.app.MainActivity;
import com.mimevel.app.Navigator;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.ViewManager;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.sound.SoundManager;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.store.SafePuzzleProvider;
import com.mimevel.timer.GameTimer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * What the Robolectric tests share: a fresh app, the start as a device makes it, and the screen
 * framework's state, read by reflection.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Singletons outlive a test in Robolectric's class loader; each test starts from a new app.
     */
    public static Application fresh() throws Exception {
        // The database helper is closed before its singleton is dropped, so its open connection is
        // not carried into the next test.
        Object store = read(GameDatabase.class, null, "instance");
        if (store != null) {
            ((SQLiteOpenHelper) read(GameDatabase.class, store, "dbHelper")).close();
        }
        // The fields are named as strings, so renaming any of them in the app makes this setup
        // fail at run time with NoSuchFieldException.
        setStatic(GameDatabase.class, "instance", null);
        setStatic(SettingsStore.class, "instance", null);
        setStatic(SoundManager.class, "instance", null);
        setStatic(GameSounds.class, "soundPlayer", null);
        // Robolectric gives each test its own application instance.
        return RuntimeEnvironment.getApplication();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones;
        // setAccessible opens private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * For a static field, pass null as the target.
     */
    public static Object read(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * As a device starts the app: LaunchActivity hands over to MainActivity.
     */
    public static MainActivity launch() {
        // setup drives the launcher through create, start and resume. The intent it starts is then
        // used to build MainActivity, as the system would.
        var launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * Lets the screen animations finish, so only the new screen's views remain.
     */
    public static void settle() {
        // Advances the main looper's clock by one second and runs every message due in that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The app's Navigator is the screen manager's environment, the one presenters get injected.
     */
    public static Navigator navigator(MainActivity activity) throws Exception {
        // Both fields are private: screens on MainActivity holds the ViewManager, and that
        // manager's environment field is cast to Navigator.
        return (Navigator) read(ViewManager.class, read(MainActivity.class, activity, "screens"), "environment");
    }

    public static Screen screen(MainActivity activity) throws Exception {
        // The ViewManager's location field is the screen currently shown.
        return (Screen) read(ViewManager.class, read(MainActivity.class, activity, "screens"), "location");
    }

    /**
     * Saves a game as the game screen does: solved with every cell filled, otherwise as started.
     */
    public static void saveGame(Application app, GameKey key, boolean solved, long time) {
        // key.source chooses the puzzle source, and key.number chooses the puzzle within it.
        var source = PuzzleSourceFactory.open(app, key.source).getPuzzle(key.number);
        var puzzle = new Puzzle(source.getName(), source.getBoard(), source.getSolution(), source.getDifficulty());
        // The solved flag sits in the outer loop condition, so an unsolved game keeps the board as
        // loaded.
        for (int row = 0; solved && row < puzzle.getSize(); row++) {
            for (int column = 0; column < puzzle.getSize(); column++) {
                if (!puzzle.isGiven(row, column)) {
                    // Only non-given cells are filled, each from the source's solution.
                    puzzle.setCell(row, column, CellState.withValue(source.getSolution().valueAt(row, column)));
                }
            }
        }
        var timer = new GameTimer();
        // The timer is never started, so the saved time is exactly the given milliseconds.
        timer.setTime(time);
        // A new ItemRegistry over a SafePuzzleProvider is saved as the game's history.
        GameDatabase.getInstance(app).saveGame(key, puzzle, timer, new ItemRegistry(new SafePuzzleProvider(puzzle)));
    }

    public static SoundPool sounds(Application app) throws Exception {
        return (SoundPool) read(SoundManager.class, SoundManager.getInstance(app), "soundPool");
    }
}
