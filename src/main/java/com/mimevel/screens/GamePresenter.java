/*
 * Runs one game screen: it finds the puzzle id in the launch arguments or the saved state, opens
 * that id's puzzle source, and shows a detail panel that is either a keypad for play or a browse
 * panel for picking a puzzle. The two nested presenters reach back through an injected master
 * presenter and share its puzzle, board, puzzleId and autoSaver timer. setMenuDelegate leaves at
 * most one of keypadPresenter and browsePresenter non-null, and the menu items and timer subtitle
 * depend on which one it is. Handler message 0 opens the congrats screen and message 1 pauses the
 * game. The game is saved on pause, on completion, on reset with auto-start, and once per show on
 * hide or detach.
 */
package com.mimevel.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import javax.inject.Inject;
import app.marker.Label;

import com.mimevel.GameSounds;
import com.mimevel.PaperStyles;
import com.mimevel.RepeatTouchListener;
import com.mimevel.SettingsStore;
import com.mimevel.action.EliminatePencilMarksCommand;
import com.mimevel.app.MainActivity;
import com.mimevel.app.Navigator;
import com.mimevel.app.SettingsActivity;
import com.mimevel.timer.AutoSaver;
import com.mimevel.timer.GameTimer;
import com.mimevel.timer.TimeListener;
import com.mimevel.hint.HintMessage;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.Screen;
import com.mimevel.mvp.ScreenBuilder;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.screen.DialogLifecycleListener;
import com.mimevel.mvp.screen.DialogManager;
import com.mimevel.mvp.screen.OptionsMenuCallbacks;
import com.mimevel.mvp.screen.VisibilityListener;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle.Style;
import com.mimevel.puzzle2.PuzzleSource;
import com.mimevel.puzzle2.PuzzleSourceFactory;
import com.mimevel.setting.ColorTheme;
import com.mimevel.setting.MistakeHighlight;
import com.mimevel.store.GameDatabase;
import com.mimevel.store.GameKey;
import com.mimevel.two.full.R;
import com.mimevel.util.DurationFormat;
import com.mimevel.util.ToolbarFixer;
import com.mimevel.widget.NavButton;

public class GamePresenter extends AbstractGameScreen implements
        TimeListener, OptionsMenuCallbacks, VisibilityListener, DialogLifecycleListener, ResetPuzzleDialog.ResetPuzzleListener, ResetAllPuzzlesDialog.ResetAllPuzzlesListener, ColorThemeDialog.ColorThemeListener {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger("GamePresenter");

    @Inject
    private MainActivity activity;

    @Inject
    private SettingsStore gameSettings;

    @Inject
    private GameDatabase puzzleStorage;

    @Inject
    private Navigator navigator;

    /**
     * Set only by setMenuDelegate; non-null while the keypad panel is the menu delegate.
     */
    private KeypadPresenter keypadPresenter;
    /**
     * Set only by setMenuDelegate; non-null while the browse panel is the menu delegate, never at
     * the same time as keypadPresenter.
     */
    private BrowseGamesPresenter browsePresenter;
    /**
     * Source plus zero-based puzzle number; createViews restores it, setPuzzleNumber replaces it,
     * and getMasterState saves it under "gp:currentPuzzleId".
     */
    private GameKey puzzleId;
    /**
     * Opened from puzzleId.source in createViews; its size bounds the wrap-around in movePuzzle.
     */
    private PuzzleSource puzzleSet;
    /**
     * Package-visible so KeypadPresenter can use it as its GameTimer and BrowseGamesPresenter can
     * read its elapsed time for the start button label.
     */
    final AutoSaver autoSaver = new AutoSaver(this);
    /**
     * Starts true and is set again on every onShow; saveIfNeeded clears it, so onHide and
     * onDetachView together save at most once per show.
     */
    private boolean autoSavePending = true;

    /**
     * Called from the browse panel's start button, whose id is the one remembered when that panel
     * opened. If browsing moved to another puzzle, the ids differ and keypad state is released: a
     * panel opened on number 3, then next, makes puzzleId 4 while the argument stays 3.
     */
    private void setCurrentPuzzle(GameKey currentPuzzleId) {
        panels.goBack();
        if (!puzzleId.equals(currentPuzzleId)) {
            keypadPresenter.releaseKeypad();
        }

        keypadPresenter.refreshHighlights();
    }

    /**
     * Writes the puzzle, timer and undo history under the current puzzleId.
     */
    private void autoSave() {
        LOG.debug("Auto-saving puzzle {}", puzzleId);
        puzzleStorage.saveGame(puzzleId, puzzle, autoSaver, historyManager);
    }

    /**
     * A second call while the browse panel is already shown does nothing; otherwise the timer
     * stops as the panel is pushed.
     */
    private void showBrowsePanel() {
        if (hasBrowsePanel()) {
            return;
        }

        panels.push(new BrowseGamesScreen());
        autoSaver.setRunning(false);
    }

    /**
     * The check flag is false for ILLOGICAL mode and true for INCORRECT mode. Flashes and sounds
     * play only when notify is set. The return value is true when validate reports errors.
     */
    private boolean applyCheckSetting(boolean check, boolean notify) {
        boolean errors = puzzle.validate(check);
        if (notify) {
            if (errors) {
                board.flashNegative();
                GameSounds.playPuzzleErrors();
            } else {
                board.flashPositive();
                GameSounds.playPuzzleOkay();
            }
        }
        return errors;
    }

    /**
     * The timer stops on every call, but nothing is written when the elapsed time is 0 or the
     * puzzle is solved. A puzzle hidden before any time passes leaves no save.
     */
    private void saveIfNeeded() {
        if (!autoSavePending) {
            return;
        }
        autoSaver.setRunning(false);
        if (autoSaver.getTime() > 0 && !puzzle.isSolved()) {
            autoSave();
        }
        autoSavePending = false;
    }

    private void deleteAutoSave() {
        LOG.debug("Deleting auto-save game {}", puzzleId);
        puzzleStorage.deleteGame(puzzleId);
    }

    private void flareUpIfEnabled() {
        if (gameSettings.isFlareUpPositions()) {
            board.flashAllCells();
        }
    }

    /**
     * The puzzle difficulty's enum ordinal indexes the difficulties string array, so that array
     * must follow the enum order.
     */
    private String getDifficultyName() {
        return getResources().getStringArray(R.array.difficulties)[puzzle.getDifficulty().ordinal()];
    }

    /**
     * A fresh start reads the "puzzleId" argument, and a recreation reads the key written by
     * getMasterState. If neither gives an id, it throws.
     */
    private GameKey restorePuzzleId(Bundle savedState) {
        GameKey id;
        if (savedState == null) {
            var args = getArgs();
            id = args.getParcelable("puzzleId");
        } else {
            id = savedState.getParcelable("gp:currentPuzzleId");
        }

        if (id == null) {
            throw new IllegalStateException();
        }

        return id;
    }

    /**
     * Numbers are zero-based, so number 0 shows as "#1" after the difficulty name.
     */
    private String getPuzzleTitle() {
        return getDifficultyName() + " #" + (puzzleId.number + 1);
    }

    private String getStatisticsTitle() {
        return getFormattedString(R.string.message_statistics_title_assets, PaperStyles.getVariationName(getContext(), puzzle.getStyle()), getDifficultyName());
    }

    /**
     * Keeps the source, swaps the number and reloads through startPuzzle.
     */
    private void setPuzzleNumber(int number) {
        puzzleId = new GameKey(puzzleId.source, number);
        startPuzzle();
    }

    /**
     * Wraps once in either direction: with 10 puzzles, number 0 and step -1 give -1 + 10 = 9, and
     * number 9 and step 1 give 10 - 10 = 0. Callers pass only -1 or 1.
     */
    private void movePuzzle(int step) {
        int numPuzzles = puzzleSet.size();
        int newNumber = puzzleId.number + step;
        if (newNumber < 0) {
            newNumber += numPuzzles;
        }
        if (newNumber >= numPuzzles) {
            newNumber -= numPuzzles;
        }
        setPuzzleNumber(newNumber);
    }

    private boolean hasBrowsePanel() {
        return browsePresenter != null;
    }

    private boolean hasKeypad() {
        return keypadPresenter != null;
    }

    private void eliminatePencilMarks() {
        applyMove(new EliminatePencilMarksCommand());
    }

    private void solvePuzzle() {
    }

    /**
     * Passes the elapsed timer value with the id and title to the congrats screen.
     */
    private void showCongrats() {
        LOG.info("Opening congrats screen...");
        var title = getStatisticsTitle();
        var time = autoSaver.getTime();
        navigator.openCongrats(puzzleId, title, time);
    }

    private void showColorThemes() {
        dialogs.show(new ColorThemeScreen());
    }

    private void confirmResetAllPuzzles() {
        dialogs.show(new ResetPuzzlesScreen(puzzleSet.getName()));
    }

    private void confirmResetPuzzle(boolean start) {
        // Resets without confirmation when no cell holds an entry. Otherwise the confirm dialog
        // asks first.
        if (!puzzle.hasEnteredCell()) {
            resetPuzzle(start);
        } else {
            dialogs.show(new StartGameConfirmScreen(start));
        }
    }

    private void openSettings() {
        LOG.info("Opening settings screen...");
        Intent intent = new Intent(activity, SettingsActivity.class);
        // Request code 0.
        activity.startActivityForResult(intent, 0);
    }

    private void scheduleCongrats() {
        // Waits longer when the flare-up animation was started by flareUpIfEnabled just before this
        // call.
        int delay = gameSettings.isFlareUpPositions()
                ? 874
                : 100;
        // Message 0 opens the congrats screen
        getHandler().sendEmptyMessageDelayed(0, delay);
        // The flag outlives the queued message, so onShow can still open congrats, and the keypad
        // stays disabled and its timer stopped while it is set.
        getExtra().putBoolean("congrats", true);
    }

    /**
     * If loading fails, an error dialog is shown and the game falls back to a clean start: puzzle,
     * undo history and timer are all reset.
     */
    private void restoreAutoSave() {
        LOG.debug("Restoring auto-save game {}", puzzleId);
        if (!puzzleStorage.restoreGame(puzzleId, puzzle, autoSaver, historyManager)) {
            dialogs.show(new MessageDialogScreen(R.string.error_load_game));
            LOG.warn("Unable to restore auto-saved puzzle");

            puzzle.reset();
            historyManager.clear();
            autoSaver.reset();
        }
    }

    /**
     * Only the six listed base styles have a variation hint, and the result is showHint's return.
     * The other listed styles return false, and any style not listed throws.
     */
    private boolean showVariationHint(Style type) {
        switch (type) {
            case STANDARD:
                return showHint(HintMessage.PUZZLE_TYPE_STANDARD);

            case SQUIGGLY:
                return showHint(HintMessage.PUZZLE_TYPE_SQUIGGLY);

            case STANDARD_X:
                return showHint(HintMessage.PUZZLE_TYPE_STANDARD_X);

            case STANDARD_HYPER:
                return showHint(HintMessage.PUZZLE_TYPE_STANDARD_HYPER);

            case STANDARD_PERCENT:
                return showHint(HintMessage.PUZZLE_TYPE_STANDARD_PERCENT);

            case STANDARD_COLOR:
                return showHint(HintMessage.PUZZLE_TYPE_STANDARD_COLOR);

            case SQUIGGLY_PERCENT:
            case SQUIGGLY_HYPER:
            case SQUIGGLY_X:
            case SQUIGGLY_COLOR:
            case STANDARD_CENTER_DOT:
            case SQUIGGLY_CENTER_DOT:
            case STANDARD_ASTERISK:
            case SQUIGGLY_ASTERISK:
            case STANDARD_GIRANDOLA:
            case SQUIGGLY_GIRANDOLA:
                return false;

            default:
                throw new IllegalStateException();
        }
    }

    @Override
    protected void saveMementos(Bundle resultData) {
    }

    @Override
    protected Bundle getMasterState() {
        // Adds the puzzle id so restorePuzzleId can read it after recreation.
        var masterState = super.getMasterState();
        masterState.putParcelable("gp:currentPuzzleId", puzzleId);
        return masterState;
    }

    @Override
    protected void clearHistory() {
        super.clearHistory();

        // Reset the auto-save timer
        autoSaver.reset();
    }

    @Override
    protected Puzzle createPuzzle() {
        var p = puzzleSet.getPuzzle(puzzleId.number);
        return new Puzzle(p.getName(), p.getBoard(), p.getSolution(), p.getDifficulty());
    }

    @Override
    protected void onPuzzleChanged(boolean modified) {
        var checking = modified
                ? gameSettings.getManualErrorChecking()
                : gameSettings.getAutoErrorChecking();
        switch (checking) {
            case ILLOGICAL: {
                var errors = applyCheckSetting(false, modified);
                if (!modified && errors) {
                    showHint(HintMessage.AUTO_CHECK_ILLOGICAL);
                }
                break;
            }
            case INCORRECT:
                if (puzzle.hasSolutionSource()) {
                    applyCheckSetting(true, modified);
                }
                break;
            case OFF:
                break;
        }
    }

    @Override
    protected void pauseGame() {
        if (!hasKeypad()) {
            return;
        }

        autoSave();
        showBrowsePanel();
        activity.invalidateOptionsMenu();
    }

    @Override
    protected void onCompletedChanged(boolean completed) {
        if (completed) {
            autoSaver.setRunning(false);

            puzzle.clearPencilMarks();

            historyManager.clear();

            autoSave();
            flareUpIfEnabled();
            scheduleCongrats();
            if (keypadPresenter != null) {
                keypadPresenter.refreshHighlights();
            }
        } else {
            board.flashNegative();
        }
    }

    @Override
    protected void bindPuzzleUi() {
        // The action bar title is the difficulty name and one-based puzzle number.
        activity.getSupportActionBar().setTitle(getPuzzleTitle());
    }

    @Override
    protected void createViews(ViewFinder finder, Bundle savedState) {
        ToolbarFixer.applyTitleWidthFix(finder.findView(R.id.toolbar));
        puzzleId = restorePuzzleId(savedState);
        puzzleSet = PuzzleSourceFactory.open(getContext(), puzzleId.source);
    }

    @Override
    protected void createControls(ViewFinder finder, Bundle savedState) {
        if (savedState == null) {
            panels.set(new KeypadScreen());
            if (!puzzle.isSolved()) {
                showVariationHint(puzzle.getStyle());
            }
        }
    }

    @Override
    protected void onCreateDetail(ViewFinder finder, Bundle savedState) {
        if (savedState == null) {
            var autoStart = getArgs().getBoolean("start");
            if (!autoStart || puzzle.isSolved()) {
                showBrowsePanel();
            }
        }

        onPuzzleLoaded();
    }

    @Override
    protected void restoreMementos(Bundle savedState) {
        restoreAutoSave();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_eliminate_pencil_marks:
                eliminatePencilMarks();
                return true;

            case R.id.menu_pick_color_theme:
                showColorThemes();
                return true;

            case R.id.menu_reset_all_puzzles:
                confirmResetAllPuzzles();
                return true;

            case R.id.menu_reset_puzzle:
                confirmResetPuzzle(false);
                return true;

            case R.id.menu_settings:
                openSettings();
                return true;

            case R.id.menu_solve_puzzle:
                solvePuzzle();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.game, menu);
    }

    @Override
    public void onColorThemeSelected(ColorTheme colorTheme) {
        if (gameSettings.getColorTheme() != colorTheme) {
            gameSettings.setColorTheme(colorTheme);
            activity.recreateActivity();
        }
    }

    @Override
    public void onTimeUpdate(long timeMillis) {
        if (!isAttached()) {
            return;
        }

        boolean showTimer = gameSettings.isShowTimer()
                || !hasKeypad();
        String subTitle = showTimer ? DurationFormat.formatDuration(timeMillis) : null;
        activity.getSupportActionBar().setSubtitle(subTitle);
    }

    @Override
    protected boolean isInputEnabled() {
        return hasKeypad() && !puzzle.isSolved();
    }

    @Override
    protected void onMessage(Message msg) {
        if (!isAttached()) {
            return;
        }

        switch (msg.what) {
            case 0: // congrats
                showCongrats();
                break;
            case 1: // pause game
                pauseGame();
                break;
        }
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        if (menu.findItem(R.id.menu_eliminate_pencil_marks) == null) {
            return;
        }

        menu.findItem(R.id.menu_eliminate_pencil_marks)
                .setVisible(hasKeypad() && gameSettings.isEliminatePencilMarks())
                .setEnabled(puzzle.hasEliminableCandidates());

        menu.findItem(R.id.menu_reset_puzzle).setVisible(hasKeypad());
        menu.findItem(R.id.menu_reset_all_puzzles).setVisible(hasBrowsePanel());
        menu.findItem(R.id.menu_solve_puzzle).setVisible(false);
    }

    @Override
    public void onShow() {
        var extra = getExtra();
        if (extra.getBoolean("congrats") && !getHandler().hasMessages(0)) {
            // Congrats are due but no congrats message is queued
            showCongrats();
        }

        // Re-arms the pause timeout and the once-per-show save.
        onPuzzleLoaded();
        autoSavePending = true;
    }

    @Override
    protected void onPuzzleLoaded() {
        var handler = getHandler();
        // Message 1 runs pauseGame after five minutes
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 300000L);
    }

    @Override
    protected void onDetachView(ViewFinder finder) {
        // The super call runs before saveIfNeeded.
        super.onDetachView(finder);
        saveIfNeeded();
    }

    @Override
    public void onHide() {
        saveIfNeeded();
    }

    @Override
    public void onDialogShown(Screen location) {
        autoSaver.pause();
    }

    @Override
    public void onDialogDismissed(Screen location) {
        autoSaver.resume();
    }

    @Override
    public void resetAllPuzzles(String sourceId) {
        puzzleStorage.deleteBySource(sourceId);
        setPuzzleNumber(0);
        if (browsePresenter != null) {
            browsePresenter.updateStartButton();
        }
    }

    @Override
    public void resetPuzzle(boolean autoStart) {
        puzzle.reset();
        historyManager.clear();
        autoSaver.reset();
        deleteAutoSave();

        if (autoStart) {
            autoSave();
        }

        if (keypadPresenter != null) {
            keypadPresenter.releaseKeypad();
            keypadPresenter.refreshHighlights();
        }

        if (!autoStart) {
            autoSaver.reset();
            showBrowsePanel();
        }
    }

    @Override
    protected void setMenuDelegate(Presenter delegate) {
        super.setMenuDelegate(delegate);
        keypadPresenter = delegate instanceof KeypadPresenter ? (KeypadPresenter) delegate : null;
        browsePresenter = delegate instanceof BrowseGamesPresenter ? (BrowseGamesPresenter) delegate : null;
    }

    /**
     * Keypad panel built from the keypad layout with a KeypadPresenter factory.
     */
    private static final class KeypadScreen extends Screen {
        public KeypadScreen() {
            super(createBuilder());
        }

        private static ScreenBuilder createBuilder() {
            var builder = Screen.builder(KeypadPresenter::new);
            builder.setLayout(R.layout.keypad);
            return builder;
        }
    }

    /**
     * Play panel that drives the master's autoSaver as its timer and turns its buttons off while
     * congrats are pending.
     */
    private static final class KeypadPresenter extends PuzzleFragment implements VisibilityListener {
        @Inject
        private Activity activity;

        @Inject
        private SettingsStore settings;

        @Inject
        @Label("md:masterPresenter")
        private GamePresenter masterPresenter;

        private GameTimer timer;

        /**
         * Reads the congrats flag that scheduleCongrats stores in the master's extras.
         */
        private boolean isCongratsShown() {
            return masterPresenter != null && masterPresenter.getExtra().getBoolean("congrats");
        }

        private void setKeepScreenOn(boolean s) {
            puzzleView.setKeepScreenOn(s);
        }

        /**
         * Undo, redo and check also need history to allow them or manual checking to be on. One
         * digit button is toggled per puzzle size, so keypadButtons must hold at least getSize()
         * entries.
         */
        private void setKeypadDisabled(boolean disabled) {
            boolean enabled = !disabled;

            pauseButton.setEnabled(enabled);
            undoButton.setEnabled(enabled && undoHistory.canUndo());
            redoButton.setEnabled(enabled && undoHistory.canRedo());
            checkButton.setEnabled(enabled && settings.getManualErrorChecking() != MistakeHighlight.OFF);
            pencilButton.setEnabled(enabled);
            clearButton.setEnabled(enabled);
            invertButton.setEnabled(enabled);
            for (int i = 0, count = puzzleState.getSize(); i < count; i++) {
                keypadButtons[i].setEnabled(enabled);
            }
        }

        @Override
        protected void refreshHighlights() {
            super.refreshHighlights();
            boolean hide = isCongratsShown();
            setKeypadDisabled(hide);
            timer.setRunning(!hide);
            activity.invalidateOptionsMenu();
        }

        @Override
        protected void onInit() {
            super.onInit();
            timer = masterPresenter.autoSaver;

            masterPresenter.board.setPreview(false);
            masterPresenter.board.setPaused(false);
            setKeepScreenOn(true);
        }

        @Override
        protected void onPreDestroy() {
            super.onPreDestroy();
            setKeepScreenOn(false);
        }

        public void releaseKeypad() {
            puzzleController.reset();
        }

        @Override
        public void onHide() {
            timer.setRunning(false);
        }

        /**
         * The timer restarts only if congrats are not pending.
         */
        @Override
        public void onShow() {
            boolean hide = isCongratsShown();
            timer.setRunning(!hide);
        }
    }

    /**
     * Browse panel built from the browse layout with a BrowseGamesPresenter factory.
     */
    private static final class BrowseGamesScreen extends Screen {
        public BrowseGamesScreen() {
            super(createBuilder());
        }

        private static ScreenBuilder createBuilder() {
            var builder = Screen.builder(BrowseGamesPresenter::new);
            builder.setLayout(R.layout.browse_games_panel);
            return builder;
        }
    }

    /**
     * Lets the user step through puzzles and start, resume or reset one; it changes the master's
     * puzzle rather than holding its own.
     */
    private static final class BrowseGamesPresenter extends Presenter implements ResetPuzzleDialog.ResetPuzzleListener {
        @Inject
        @Label("md:masterPresenter")
        private GamePresenter masterPresenter;

        @Inject
        private DialogManager dialogs;

        private NavButton startButton;
        /**
         * Id of the puzzle shown when this panel opened, kept across recreation. Browsing changes
         * the master's id, not this one.
         */
        private GameKey puzzleId;

        /**
         * A solved puzzle asks to reset through the start-game confirm dialog, whose result
         * returns to resetPuzzle here. An unsolved one goes back to play.
         */
        private void startOrResumePuzzle() {
            if (masterPresenter.puzzle.isSolved()) {
                dialogs.show(new StartGameConfirmScreen(false));
            } else {
                masterPresenter.setCurrentPuzzle(puzzleId);
            }
        }

        /**
         * Label order: a solved puzzle shows reset, otherwise any elapsed time shows resume, and
         * otherwise start. The board is paused only for an unsolved puzzle with time, so time 0
         * shows start on an unpaused board.
         */
        private void updateStartButton() {
            if (masterPresenter.puzzle.isSolved()) {
                startButton.setText(R.string.button_reset_game);
            } else if (masterPresenter.autoSaver.getTime() > 0) {
                startButton.setText(R.string.button_resume_game);
            } else {
                startButton.setText(R.string.button_start_game);
            }
            masterPresenter.board.setPaused(
                    !masterPresenter.puzzle.isSolved() && masterPresenter.autoSaver.getTime() > 0);
        }

        private void selectPreviousPuzzle() {
            masterPresenter.movePuzzle(-1);
            updateStartButton();
        }

        private void selectNextPuzzle() {
            masterPresenter.movePuzzle(1);
            updateStartButton();
        }

        @Override
        protected void onBindView(ViewFinder finder, Bundle savedState) {
            RepeatTouchListener.install(finder.bindClick(R.id.buttonPrevious, this::selectPreviousPuzzle));
            RepeatTouchListener.install(finder.bindClick(R.id.buttonNext, this::selectNextPuzzle));
            startButton = finder.bindClick(R.id.buttonStart, this::startOrResumePuzzle);

            updateStartButton();
        }

        @Override
        protected void onInit() {
            masterPresenter.setMenuDelegate(this);
            masterPresenter.board.setPreview(true);
        }

        @Override
        protected void onPreDestroy() {
            // Clears both delegate references in the master.
            masterPresenter.setMenuDelegate(null);
        }

        @Override
        protected void onRestoreArgs(Bundle savedState) {
            puzzleId = savedState == null ? masterPresenter.puzzleId : savedState.getParcelable("puzzleId");
        }

        @Override
        protected Bundle onSaveInstanceState() {
            var saved = new Bundle();
            saved.putParcelable("puzzleId", puzzleId);
            return saved;
        }

        @Override
        public void resetPuzzle(boolean autoStart) {
            if (!isAttached()) {
                return;
            }
            masterPresenter.resetPuzzle(autoStart);
            updateStartButton();
        }
    }
}
