/*
 * Shows the unsolved games from the game database as a list. onInit leaves at once when there are
 * none, onBindView queries a cursor and hands it to a CursorAdapter, and onDetachView closes that
 * cursor. A tapped row's id is looked up in the database for its game key, which the navigator
 * opens with play starting at once. Each row's difficulty is read from the puzzle source itself,
 * not from the cursor.
 */
package com.mimevel.screens;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import com.mimevel.PaperStyles;
import com.mimevel.app.Navigator;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.puzzle.Style;
import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.store.GameDatabase;
import com.mimevel.two.full.R;
import com.mimevel.util.DurationFormat;

/**
 * Lists the unsolved games, most recently played first. A tap resumes one; an empty list closes
 * this screen.
 */
public class ResumeGamePresenter extends Presenter {
    @Inject
    private AppCompatActivity activity;

    @Inject
    private Navigator navigator;

    @Inject
    private GameDatabase puzzleStorage;

    /**
     * Owned by this presenter from onBindView to onDetachView; the adapter reads its rows while
     * the list is shown.
     */
    private Cursor games;

    private void openSavedGame(long savedGameId) {
        var gameKey = puzzleStorage.findGame(savedGameId);
        navigator.openGame(gameKey, true);
    }

    /**
     * Leaving from the create step opens the previous screen before this one inflates a layout.
     */
    @Override
    protected void onInit() {
        if (!puzzleStorage.hasUnsolvedGames()) {
            navigator.onGameListEmpty();
        }
    }

    @Override
    protected void onBindView(ViewFinder finder, Bundle savedState) {
        activity.getSupportActionBar().setTitle(R.string.page_title_resume_game);

        games = puzzleStorage.getUnsolvedGames();
        ListView list = finder.findView(R.id.resumeGameList);
        list.setAdapter(new ResumeGameAdapter(getContext(), games));
        // CursorAdapter takes row ids from the cursor's _id column, so id is that column's value,
        // which findGame maps back to a game key.
        list.setOnItemClickListener((parent, view, position, id) -> openSavedGame(id));
    }

    @Override
    protected void onDetachView(ViewFinder v) {
        games.close();
    }

    /**
     * A row names the variation, the difficulty with the puzzle number, and how long ago the game
     * was last played.
     */
    private static final class ResumeGameAdapter extends CursorAdapter {
        private final String[] difficultyNames;
        /**
         * Taken once when the adapter is built, so every row's age is measured from the same
         * moment.
         */
        private final long now = System.currentTimeMillis();

        ResumeGameAdapter(Context context, Cursor cursor) {
            // Flags of 0 set neither automatic requery nor a content observer.
            super(context, cursor, 0);
            difficultyNames = context.getResources().getStringArray(R.array.difficulties);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.resume_game_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            var source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
            int number = cursor.getInt(cursor.getColumnIndexOrThrow("number"));
            // The type column holds a Style ordinal.
            var style = Style.fromOrdinal(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
            long modified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
            // Opens the row's source to read the puzzle's difficulty, once for each row bound.
            var difficulty = PuzzleSourceFactory.open(context, source).getPuzzle(number).getDifficulty();

            ((TextView) view.findViewById(R.id.resumeGameVariation)).setText(PaperStyles.getVariationName(context, style));
            // Numbers are zero-based, so number 0 shows as "#1", as in the game's title.
            ((TextView) view.findViewById(R.id.resumeGameDifficulty)).setText(difficultyNames[difficulty.ordinal()] + " #" + (number + 1));
            ((TextView) view.findViewById(R.id.resumeGameAge)).setText(DurationFormat.formatAge(context.getResources(), now, modified));
        }
    }
}
