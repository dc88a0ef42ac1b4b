/*
 * Base for a game screen built on a master-detail fragment: the master view holds the puzzle board
 * and a frame where child panels appear. Loading runs createPuzzle, resets the history, binds the
 * board and calls the subclass hooks in a fixed order. It does this both on view creation with
 * saved state and from startPuzzle without it. Moves, undo and redo share one wrapper that
 * snapshots the puzzle before the step, so sounds, cell flashes and solved-state changes come from
 * comparing before and after. The class is also the CommandContext that commands run against.
 */
package com.mimevel.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import javax.inject.Inject;

import com.mimevel.GameSounds;
import com.mimevel.ItemRegistry;
import com.mimevel.SettingsStore;
import com.mimevel.action.CommandContext;
import com.mimevel.command.Command;
import com.mimevel.command.History;
import com.mimevel.hint.HintMessage;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.masterdetail.MasterDetailFragment;
import com.mimevel.mvp.screen.DialogManager;
import com.mimevel.mvp.screen.StateListener;
import com.mimevel.navigation.Navigator;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Layout;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.style.BoardStyle;
import com.mimevel.two.full.R;
import com.mimevel.widget.GameLayout;
import com.mimevel.widget.MimevelPuzzleView;

import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Master presenter of a game. It holds the puzzle, its move history and the board, and shows the
 * panels (keypad, browse) in the controller frame. Every move goes through applyMove, undo or
 * redo, which check the puzzle and report completion to the hooks.
 */
public abstract class AbstractGameScreen extends MasterDetailFragment implements CommandContext {
    @Inject
    private Activity activity;

    @Inject
    private SettingsStore settings;

    @Inject
    protected DialogManager dialogs;

    protected Puzzle puzzle;
    /**
     * The history runs commands with this screen as their context, so commands reach the puzzle,
     * peers and hints through the methods at the bottom.
     */
    protected final History<CommandContext> historyManager = new ItemRegistry(this);
    protected MimevelPuzzleView board;
    protected Navigator panels;

    /**
     * Called on every load; each call replaces puzzle, and the old history is cleared right after.
     */
    protected abstract Puzzle createPuzzle();

    protected void createViews(ViewFinder finder, Bundle savedState) {
    }

    protected void createControls(ViewFinder finder, Bundle savedState) {
    }

    protected void bindPuzzleUi() {
    }

    protected void restoreMementos(Bundle savedState) {
    }

    protected void saveMementos(Bundle outState) {
    }

    /**
     * check is false after a load or a move (the automatic check) and true for the check key.
     */
    protected void onPuzzleChanged(boolean check) {
    }

    protected void onCompletedChanged(boolean completed) {
    }

    protected void onPuzzleLoaded() {
    }

    /**
     * The pause key: leaves play for the browse panel.
     */
    protected void pauseGame() {
    }

    /**
     * Whether the board takes taps for the keypad.
     */
    protected boolean isInputEnabled() {
        return true;
    }

    protected void clearHistory() {
        historyManager.clear();
    }

    /**
     * The panel whose menu items count. The menu is rebuilt for it.
     */
    protected void setMenuDelegate(Presenter delegate) {
        activity.invalidateOptionsMenu();
    }

    /**
     * Shows a hint once: it is switched off as it opens, and skipped while another dialog is open.
     */
    protected boolean showHint(HintMessage hint) {
        // A hint skipped because another dialog is open stays enabled, so it can still show on a
        // later event.
        if (dialogs.isShowing() || !settings.isHintEnabled(hint)) {
            return false;
        }
        settings.setHintEnabled(hint, false);
        dialogs.show(new HintScreen(hint));
        return true;
    }

    protected boolean applyMove(Command<CommandContext> move) {
        return applyStep(() -> historyManager.execute(move));
    }

    protected boolean undo() {
        return applyStep(historyManager::undo);
    }

    protected boolean redo() {
        return applyStep(historyManager::redo);
    }

    /**
     * Runs one step of the history and, when it changed the puzzle, gives the feedback of a move.
     */
    private boolean applyStep(BooleanSupplier step) {
        // Both values are read before the step, because afterwards they would already describe the
        // new state. A step that returns false gets no sound, flash or hook call.
        Layout before = puzzle.getStatistics();
        boolean solved = puzzle.isSolved();
        if (!step.getAsBoolean()) {
            return false;
        }
        onMoveApplied(before, solved);
        return true;
    }

    /**
     * Loads the puzzle createPuzzle gives now, with its saved state.
     */
    protected void startPuzzle() {
        // Passing null means restoreMementos sees no saved state. onPuzzleLoaded runs only on this
        // path, not on the first load in onCreateMaster.
        loadPuzzle(null);
        onPuzzleLoaded();
    }

    /**
     * A completed digit plays its sound; with flare-up on, the cells of newly completed digits and
     * regions flash.
     */
    private void onMoveApplied(Layout before, boolean solved) {
        Layout after = puzzle.getStatistics();
        if (Layout.hasNewNumbers(before, after)) {
            GameSounds.playCompletedDigit();
        }
        if (settings.isFlareUpPositions()) {
            board.flashCells(Layout.changedCells(before, after));
        }

        onPuzzleChanged(false);

        // Going from unsolved to solved plays the solved sound and reports true; going from solved
        // to unsolved reports false without a sound.
        if (puzzle.isSolved() != solved) {
            if (!solved) {
                GameSounds.playPuzzleSolved();
            }
            onCompletedChanged(!solved);
        }
    }

    private void loadPuzzle(Bundle savedState) {
        puzzle = createPuzzle();
        // The history is cleared before the board gets the new puzzle. restoreMementos and
        // bindPuzzleUi run after setPuzzle, so the board already shows the new puzzle when they
        // run.
        clearHistory();
        board.setPuzzle(puzzle);
        restoreMementos(savedState);
        bindPuzzleUi();
        onPuzzleChanged(false);
    }

    private BoardStyle createBoardStyle() {
        // Starts from the colour theme's config, then overrides the two display settings that are
        // chosen separately.
        BoardStyle.Builder style = settings.getColorTheme().createThemeConfig(getContext());
        style.highlightCurrentDigit = settings.getHighlightCurrentDigit();
        style.coloredRegions = settings.getColoredRegions();
        return style.build();
    }

    @Override
    protected FrameLayout findLayout(ViewFinder finder) {
        return finder.findView(R.id.controllerFrame);
    }

    @Override
    protected void onCreateMaster(ViewFinder finder, Bundle savedState) {
        // The board must be found and styled before loadPuzzle, which hands it the puzzle.
        // Controls are created afterwards, so they see the loaded puzzle.
        panels = masterContent;
        board = finder.findView(R.id.puzzleView);
        board.setTheme(createBoardStyle());
        ((GameLayout) finder.findView(R.id.gameLayout)).setLeftHandedMode(settings.isLeftHandedMode());

        createViews(finder, savedState);
        loadPuzzle(savedState);
        createControls(finder, savedState);
    }

    /**
     * Leaving the game stops its panel first, so the keypad's pending input is in the game that
     * is saved next.
     */
    @Override
    protected void onDetachView(ViewFinder finder) {
        for (Presenter panel : getChildren()) {
            // Only panels that implement StateListener are stopped; the others are left as they
            // are.
            if (panel instanceof StateListener) {
                ((StateListener) panel).onStop();
            }
        }
    }

    @Override
    protected Bundle getMasterState() {
        // The default saveMementos leaves this bundle empty.
        Bundle state = new Bundle();
        saveMementos(state);
        return state;
    }

    @Override
    public Puzzle getPuzzle() {
        return puzzle;
    }

    @Override
    public Set<Cell> findPeers(Cell position, int digit) {
        // The auto pencil erase setting decides which cells count as peers.
        return settings.getAutoPencilErase().getHighlightedCells(puzzle, position, digit);
    }

    @Override
    public boolean reportEvent(HintMessage event) {
        // Events from commands become one-time hints; the result says whether one opened.
        return showHint(event);
    }
}
