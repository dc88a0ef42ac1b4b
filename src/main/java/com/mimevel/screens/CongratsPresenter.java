/*
 * Congratulations screen shown after solving. It sizes and decorates the paper scrap, fills in the
 * solve time and the source's statistics from storage, and wires two buttons. Dismissing reopens
 * the solved game without resuming it; next puzzle asks NextGameFinder for another game in the
 * same source. Both paths, and the system dismiss through canDismiss, end with the navigator
 * closing this screen and starting a game.
 */
package com.mimevel.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import com.mimevel.PaperStyles;
import com.mimevel.app.Navigator;
import com.mimevel.markup.MarkupParser;
import com.mimevel.mvp.Dismissible;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.store.GameStatistics;
import com.mimevel.two.full.R;
import com.mimevel.util.DisplayUtil;
import com.mimevel.util.DurationFormat;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shown after a puzzle is solved. Every exit leaves through openGame, which closes this screen and
 * starts a game.
 */
public class CongratsPresenter extends Presenter implements Dismissible {
    @Inject
    private AppCompatActivity activity;

    @Inject
    private Navigator navigator;

    @Inject
    private GameDatabase puzzleStorage;

    /**
     * Reopens the solved puzzle without resuming it.
     */
    private void dismissCongrats() {
        var id = getPuzzleId();
        openGame(id, false);
    }

    private void playNextPuzzle() {
        var id = getPuzzleId();
        // Only the source of the solved puzzle is kept; the search picks the index.
        playNextInSource(id.source);
    }

    /**
     * NextGameFinder returns one of three results. Null means no game is available, so puzzle 0 of
     * the source opens. A started game is resumed. Any other game opens fresh after a notice that
     * no unplayed game is left.
     */
    private void playNextInSource(String source) {
        var nextGame = NextGameFinder.findNextGame(getContext(), source);
        if (nextGame == null) {
            // The notice is shown on this screen's view just before openGame closes it.
            Snackbar.make(getView(), R.string.info_no_more_games_available, Snackbar.LENGTH_SHORT).show();
            // Falls back to puzzle 0 of the source, opened fresh.
            var newId = new GameKey(source, 0);
            openGame(newId, false);
        } else if (nextGame.started) {
            // A started game opens with resume true, the only path here that resumes.
            openGame(new GameKey(source, nextGame.index), true);
        } else {
            Snackbar.make(getView(), R.string.info_no_unplayed_game_available, Snackbar.LENGTH_SHORT).show();
            openGame(new GameKey(source, nextGame.index), false);
        }
    }

    private void populateStatistics(ViewFinder finder, GameStatistics statistics) {
        // The time and title come from the arguments; the counts and the other times come from the
        // source's statistics.
        var args = getArgs();

        ((TextView) finder.findView(R.id.congratsYourTime)).setText(DurationFormat.formatDuration(args.getLong("time")));
        ((TextView) finder.findView(R.id.congratsStatisticsTitle)).setText(MarkupParser.toSpanned(args.getString("title")));
        ((TextView) finder.findView(R.id.congratsStatisticsPuzzlesSolved)).setText(String.valueOf(statistics.count));
        ((TextView) finder.findView(R.id.congratsStatisticsTrendTime)).setText(DurationFormat.formatDuration(statistics.smoothedTime));
        ((TextView) finder.findView(R.id.congratsStatisticsFastestTime)).setText(DurationFormat.formatDuration(statistics.minTime));
        ((TextView) finder.findView(R.id.congratsStatisticsAverageTime)).setText(DurationFormat.formatDuration(statistics.meanTime));
        ((TextView) finder.findView(R.id.congratsStatisticsSlowestTime)).setText(DurationFormat.formatDuration(statistics.maxTime));
    }

    private void setScrapBackground(ViewFinder finder) {
        var scrap = finder.findView(R.id.congrats_scrap);
        // The paper background is given the scrap's own padding, in top, right, bottom, left
        // order.
        var background = PaperStyles.createPaperBackground(scrap.getContext(),
                scrap.getPaddingTop(),
                scrap.getPaddingRight(),
                scrap.getPaddingBottom(),
                scrap.getPaddingLeft());
        scrap.setBackground(background);
    }

    private void setScrapWidth(ViewFinder finder) {
        var widthDp = computeContentWidth(finder);
        var scrap = finder.findView(R.id.congrats_scrap);
        // The dp width is converted to pixels and written into the scrap's existing layout params.
        scrap.getLayoutParams().width = DisplayUtil.dpToPxRounded(getContext(), widthDp);
    }

    private void openGame(GameKey id, boolean resume) {
        navigator.closeCongratsAndStart(id, resume);
    }

    /**
     * Screen width in dp, minus the nav button and 24dp in landscape. The result is reduced by
     * 32dp of margins, capped at 80% of the width and at 400, then rounded to the nearest multiple
     * of 16. Example: 411dp portrait gives min(379, 329, 400) = 329, then (329+8)/16*16 = 336.
     */
    private int computeContentWidth(ViewFinder finder) {
        var maxWidth = DisplayUtil.getScreenWidthDp(activity);
        if (isLandscape(finder)) {
            Context context = getContext();
            var navButtonWidth = DisplayUtil.pxToDpRounded(context, context.getResources().getDimension(R.dimen.nav_button_width));
            // Landscape example with a 56dp nav button: 800dp becomes 720, then min(688, 576, 400)
            // = 400, and (400 + 8) / 16 * 16 = 400.
            maxWidth -= navButtonWidth + 24;
        }

        var width = maxWidth - 2 * 16;
        width = Math.min(width, Math.round(0.8f * maxWidth));
        width = Math.min(width, 400);
        // Integer division, so halves round up: 8 becomes 16 and 7 becomes 0.
        return (width + 8) / 16 * 16;
    }

    private GameKey getPuzzleId() {
        // Every path reads the key from the puzzleId argument; if that argument is missing, the id
        // is null and its source cannot be read.
        return getArgs().getParcelable("puzzleId");
    }

    private boolean isLandscape(ViewFinder finder) {
        var layout = (ViewGroup) finder.findView(R.id.congrats_layout);
        // The landscape layout variant is recognised by its tag. A missing tag counts as portrait,
        // since equals on the literal accepts null.
        return "landscape".equals(layout.getTag());
    }

    @Override
    protected void onBindView(ViewFinder finder, Bundle savedState) {
        activity.getSupportActionBar().setTitle(R.string.page_title_congrats);
        setScrapBackground(finder);
        // Needs the layout from the screen width, so it must run after the view is inflated.
        setScrapWidth(finder);
        // Both buttons lead to openGame, which closes this screen.
        finder.bindClick(R.id.buttonDismissCongrats, this::dismissCongrats);
        finder.bindClick(R.id.buttonNextPuzzle, this::playNextPuzzle);

        var id = getPuzzleId();
        // The statistics cover the whole source, not only this puzzle.
        var statistics = puzzleStorage.getSolveStatistics(id.source);
        populateStatistics(finder, statistics);
    }

    /**
     * Dismissing always navigates to the solved game, and returns true so the caller does not also
     * dismiss this screen.
     */
    @Override
    public boolean canDismiss() {
        // Navigation happens here, inside the check, rather than in a separate dismiss step.
        dismissCongrats();
        return true;
    }
}
