/*
 * Runs the new game chooser. The gallery and seek bar select a puzzle set, whose asset source
 * string keys both the solve statistics in the game database and the puzzle count from the source
 * factory. onBindView finds the widgets, restores the last selection from the activity's
 * preferences and shows its statistics, and only then adds listeners. Each later change rebuilds
 * the source and refreshes the labels only when it differs from currentSource. A click on the
 * centred item saves the selection and asks NextGameFinder which game of the set to open.
 */
package com.mimevel.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import com.mimevel.GameSounds;
import com.mimevel.SettingsStore;
import com.mimevel.Variation;
import com.mimevel.app.Navigator;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.puzzle.Difficulty;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle2.AssetUris;
import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.store.GameStatistics;
import com.mimevel.two.full.R;
import com.mimevel.util.DisplayUtil;
import com.mimevel.util.DurationFormat;
import com.mimevel.widget.MimevelPuzzleView;

/**
 * Picks a variation in the gallery and a difficulty on the seek bar, and shows the statistics of
 * that puzzle set. A tap on the selected variation starts the set's next game.
 */
public class NewGamePresenter extends Presenter {
    @Inject
    private AppCompatActivity activity;

    @Inject
    private Navigator navigator;

    @Inject
    private GameDatabase puzzleStorage;

    /**
     * Labels indexed by seek bar progress, loaded from resources in onBindView.
     */
    private String[] difficultyNames;

    private Gallery gameTypeGallery;
    private SeekBar difficultySeekBar;
    private TextView difficultyLabel;
    private TextView solvedLabel;
    private TextView timeLabel;

    /**
     * Source last shown in the labels; it is null until the first refresh, so that refresh always
     * loads the statistics.
     */
    private String currentSource;

    private void selectVariation() {
        if (refreshStats()) {
            GameSounds.playGalleryVariation();
        }
    }

    private void selectDifficulty() {
        if (refreshStats()) {
            GameSounds.playGalleryDifficulty();
        }
    }

    /**
     * Returns false when the selection still maps to the shown puzzle set; the gallery reports its
     * restored selection on the first layout, which then plays no sound.
     */
    private boolean refreshStats() {
        // The label is set on every call, whether or not the puzzle set changed.
        difficultyLabel.setText(difficultyNames[difficultySeekBar.getProgress()]);

        var source = buildSource();
        if (source.equals(currentSource)) {
            return false;
        }
        currentSource = source;
        updateStats(source);
        return true;
    }

    /**
     * With no solved puzzles, minus-sign placeholders stand in for min | average | max times.
     */
    private void updateStats(String source) {
        GameStatistics statistics = puzzleStorage.getSolveStatistics(source);
        // The source is opened on every refresh only to count its puzzles.
        int puzzleCount = PuzzleSourceFactory.open(getContext(), source).size();

        // For example, 12 solved in a 50-puzzle set reads "12/50".
        solvedLabel.setText(statistics.count + "/" + puzzleCount);
        if (statistics.count == 0) {
            timeLabel.setText("\u2212\u2212:\u2212\u2212 | \u2212\u2212:\u2212\u2212 | \u2212\u2212:\u2212\u2212");
        } else {
            timeLabel.setText(DurationFormat.formatDuration(statistics.minTime) + " | "
                    + DurationFormat.formatDuration(statistics.meanTime) + " | "
                    + DurationFormat.formatDuration(statistics.maxTime));
        }
    }

    /**
     * Opens the set's next game, resumed when it was started; puzzle 0 when every one is solved.
     */
    private void startGame() {
        // Saved before starting so the next visit opens on the same variation and difficulty.
        saveSelection();

        var source = buildSource();
        var nextGame = NextGameFinder.findNextGame(getContext(), source);
        if (nextGame == null) {
            // Replaying a fully solved set opens its first puzzle on the browse panel instead of
            // starting play.
            navigator.openGame(new GameKey(source, 0), false);
        } else {
            // Any game NextGameFinder picks is opened with play starting at once.
            navigator.openGame(new GameKey(source, nextGame.index), true);
        }
    }

    private void restoreSelection() {
        var prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // Without a saved choice, the standard variation and the first difficulty are shown.
        var gameVariationKey = prefs.getString("puzzleGameVariation", Variation.STANDARD.getKey());
        gameTypeGallery.setSelection(Variation.indexOfKey(gameVariationKey));
        difficultySeekBar.setProgress(prefs.getInt("puzzleDifficulty", 0));
    }

    private void saveSelection() {
        // apply() makes the values visible to getPreferences at once and writes them to disk in
        // the background.
        var editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        // The cast holds because the gallery's adapter returns Variation items.
        editor.putString("puzzleGameVariation", ((Variation) gameTypeGallery.getSelectedItem()).getKey());
        editor.putInt("puzzleDifficulty", difficultySeekBar.getProgress());
        editor.apply();
    }

    /**
     * Builds "asset:<variation key>_<difficulty>", with difficulty 1-based: progress 0 gives "…_1".
     */
    private String buildSource() {
        var variation = (Variation) gameTypeGallery.getSelectedItem();
        return AssetUris.toAssetUri(variation.getKey() + "_" + (difficultySeekBar.getProgress() + 1));
    }

    @Override
    protected void onBindView(ViewFinder finder, Bundle savedState) {
        activity.getSupportActionBar().setTitle(R.string.page_title_new_game);
        difficultyNames = getResources().getStringArray(R.array.difficulties);

        gameTypeGallery = finder.findView(R.id.gameTypeGallery);
        gameTypeGallery.setSpacing(DisplayUtil.dpToPxRounded(getContext(), 2));
        gameTypeGallery.setUnselectedAlpha(0.4f);
        // A tap on a neighbour only scrolls it to the centre; a tap on the centre starts.
        gameTypeGallery.setCallbackOnUnselectedItemClick(false);
        gameTypeGallery.setAdapter(new VariationAdapter());

        difficultySeekBar = finder.findView(R.id.difficultySeekBar);
        // Progress 0..7 maps onto VERY_EASY..EXTREME; UNKNOWN, last in the names, is never offered.
        difficultySeekBar.setMax(Difficulty.EXTREME.ordinal());

        difficultyLabel = finder.findView(R.id.currentDifficulty);
        solvedLabel = finder.findView(R.id.miniStatsPuzzlesSolved);
        timeLabel = finder.findView(R.id.miniStatsTime);

        // Restoring before the listeners exist keeps setProgress from calling selectDifficulty.
        // The gallery still reports its selection at the first layout, and refreshStats then
        // ignores it because the source is unchanged.
        restoreSelection();
        refreshStats();

        gameTypeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectVariation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gameTypeGallery.setOnItemClickListener((parent, view, position, id) -> startGame());
        difficultySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes too, since fromUser is not checked; refreshStats
                // keeps the sound from playing when the set is unchanged.
                selectDifficulty();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * One item per variation, as tall as the gallery: its name over a square preview of its board.
     */
    private static final class VariationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Variation.VARIATIONS.length;
        }

        @Override
        public Object getItem(int position) {
            return Variation.VARIATIONS[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions in VARIATIONS.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View view = convertView;
            // The theme and preview mode are set only on a freshly inflated view; a recycled view
            // keeps them.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.new_game_variation, parent, false);
                MimevelPuzzleView preview = view.findViewById(R.id.variationPreview);
                preview.setTheme(SettingsStore.getInstance(context).getColorTheme().createThemeConfig(context).build());
                preview.setPreview(true);
            }

            Variation variation = Variation.VARIATIONS[position];
            ((TextView) view.findViewById(R.id.variationName)).setText(variation.getNameResId());
            MimevelPuzzleView preview = view.findViewById(R.id.variationPreview);
            // The puzzle is set on every call because a recycled view may still show another
            // variation's board; it carries only the variation's board and UNKNOWN difficulty.
            preview.setPuzzle(new Puzzle(null, variation.getPuzzle(), null, Difficulty.UNKNOWN));
            return view;
        }
    }
}
