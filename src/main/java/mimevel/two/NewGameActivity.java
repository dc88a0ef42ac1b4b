/*
 * Lets the player pick a game variation in a gallery and a difficulty on a seek bar, then shows
 * solved counts and min, average and max times for the puzzle id they form. restoreSelection reads
 * the last choice from activity preferences before the listeners are attached, so the restore
 * calls don't reach them. startGame saves the choice, hands the puzzle id to GameStarter and
 * closes the screen. Puzzle counts are cached in a static map shared by all instances.
 */
package mimevel.two;

import mimevel.two.base.BaseLayoutActivity;
import mimevel.two.db.MimevelDbHelper;
import mimevel.two.db.PuzzleStats;
import mimevel.two.gallery.NewGameGallery;
import mimevel.two.puzzle.PuzzleInfo;
import mimevel.two.puzzle.PuzzleKeys;
import mimevel.two.util.DensityUtil;
import mimevel.two.util.TimeFormat;
import mimevel.two.util.Tracker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimevel.two.full.R;

import java.util.HashMap;

public class NewGameActivity extends BaseLayoutActivity {

    private static final String TAG = NewGameActivity.class.getName();

    /**
     * Maps a puzzle id to its count for as long as the class stays loaded. Nothing in this class
     * clears it, so each id is loaded at most once.
     */
    private static final HashMap puzzleCountCache = new HashMap();

    private MimevelDbHelper dbHelper;

    private String[] difficultyNames;

    private SeekBar difficultySeekBar;
    private TextView difficultyLabel;
    private TextView solvedLabel;
    private TextView timeLabel;
    NewGameGallery gameTypeGallery;

    /**
     * The puzzle id whose stats refreshStats last showed; it is null until the first call.
     */
    String currentPuzzleKey;

    public NewGameActivity() {
        super(R.layout.new_game);
    }

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        difficultyNames = getResources().getStringArray(R.array.difficulties);

        dbHelper = new MimevelDbHelper(this);

        gameTypeGallery = (NewGameGallery) findViewById(R.id.gameTypeGallery);
        gameTypeGallery.setSpacing(DensityUtil.dpToPx(2));
        gameTypeGallery.setUnselectedAlpha(0.4f);
        gameTypeGallery.setAlwaysDrawnWithCacheEnabled(true);
        gameTypeGallery.setAdapter(new NewGameAdapter(this));

        difficultySeekBar = (SeekBar) findViewById(R.id.difficultySeekBar);
        // The range 0 to length-1 lets progress index difficultyNames directly.
        difficultySeekBar.setMax(difficultyNames.length - 1);

        difficultyLabel = (TextView) findViewById(R.id.currentDifficulty);
        solvedLabel = (TextView) findViewById(R.id.miniStatsPuzzlesSolved);
        timeLabel = (TextView) findViewById(R.id.miniStatsTime);

        restoreSelection();

        gameTypeGallery.setOnItemSelectedListener(new GameTypeSelectedListener(this));
        gameTypeGallery.setOnItemClickListener(new GameTypeClickListener(this));
        difficultySeekBar.setOnSeekBarChangeListener(new DifficultyChangeListener(this));

        Tracker.track(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh stats of the current selection
        updateStats(currentPuzzleId());
    }

    /**
     * Always updates the difficulty label but reloads stats only when the puzzle id has changed.
     */
    void refreshStats() {
        final int difficulty = difficultySeekBar.getProgress();
        difficultyLabel.setText(difficultyNames[difficulty]);

        // update stats only if the description string was changed
        final String puzzleId = currentPuzzleId();
        if (currentPuzzleKey == null || !currentPuzzleKey.equals(puzzleId)) {
            currentPuzzleKey = puzzleId;
            updateStats(puzzleId);
        }
    }

    private void updateStats(final String puzzleId) {
        final PuzzleStats ps = dbHelper.getPuzzleStats(puzzleId);
        final int solved = ps.solvedCount;
        final int puzzleCount = getPuzzleCount(puzzleId);

        String minTime, averageTime, maxTime;
        // With no solved puzzles there are no times, so each time shows a placeholder made of
        // minus signs, and the count shows 0 out of the total.
        if (solved == 0) {
            // ni podatkov
            solvedLabel.setText(0 + "/" + puzzleCount);
            minTime = "\u2212\u2212:\u2212\u2212";
            averageTime = "\u2212\u2212:\u2212\u2212";
            maxTime = "\u2212\u2212:\u2212\u2212";
            timeLabel.setText(minTime + " | " + averageTime + " | " + maxTime);
        } else {
            minTime = TimeFormat.format(ps.minTime);
            averageTime = TimeFormat.format(ps.getAverageTime());
            maxTime = TimeFormat.format(ps.maxTime);
            solvedLabel.setText(solved + "/" + puzzleCount);
            timeLabel.setText(minTime + " | " + averageTime + " | " + maxTime);
        }
    }

    private int getPuzzleCount(final String puzzleId) {
        // A null result means the id has not been counted yet, so the PuzzleInfo is loaded and the
        // result stored.
        Integer result = (Integer) puzzleCountCache.get(puzzleId);
        if (result == null) {
            result = Integer.valueOf(computePuzzleCount(puzzleId));
            puzzleCountCache.put(puzzleId, result);
        }

        return result.intValue();
    }

    private int computePuzzleCount(final String puzzleId) {
        return PuzzleInfo.load(this, puzzleId).getPuzzleCount();
    }

    void startGame() {
        // Saved first, so the next visit restores this choice.
        saveSelection();

        final String puzzleKey = currentPuzzleId();

        final GameStarter gameStarter = new GameStarter(this, dbHelper);
        gameStarter.start(puzzleKey);

        finish();
    }

    private void restoreSelection() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // These preference keys must match the ones written in saveSelection. An unknown or
        // missing variation falls back to GameVariation.DEFAULT.
        final String gameVariationKey = prefs.getString("puzzleGameVariation", GameVariation.DEFAULT.key);
        gameTypeGallery.setSelection(GameVariation.indexOf(gameVariationKey));
        difficultySeekBar.setProgress(prefs.getInt("puzzleDifficulty", 0));
    }

    private void saveSelection() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("puzzleGameVariation",
                ((GameVariation) gameTypeGallery.getSelectedItem()).key);
        editor.putInt("puzzleDifficulty", difficultySeekBar.getProgress());
        // commit writes synchronously before the game starts and the activity finishes.
        editor.commit();
    }

    private String currentPuzzleId() {
        return PuzzleKeys.toPuzzleId(buildPuzzleKey());
    }

    /**
     * Joins the variation key and the 1-based difficulty with an underscore, so progress 2 gives
     * "<key>_3". PuzzleKeys then turns this into the puzzle id.
     */
    private String buildPuzzleKey() {
        final StringBuilder buf = new StringBuilder();
        buf.append(((GameVariation) gameTypeGallery.getSelectedItem()).key);
        buf.append('_');

        int difficulty = difficultySeekBar.getProgress();
        // Rejects progress that has no matching difficulty name.
        if (difficulty >= difficultyNames.length) {
            throw new IllegalStateException();
        }
        difficulty += 1;
        buf.append(difficulty);

        return buf.toString();
    }
}
