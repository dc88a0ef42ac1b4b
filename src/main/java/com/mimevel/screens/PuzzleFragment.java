/*
 * Serves as the InputHost for whichever InputMethod the settings create. The method reads cells
 * and locks from the master's puzzle, draws selection and previews on the master's board, and
 * sends moves through master.applyMove. Board, puzzle and undo history are borrowed from the
 * injected master in onInit, so the master must hold them before this presenter initialises. Keys
 * are built in onBindView into a grid that depends on orientation and settings. The fingertip
 * overlay feeds releases and long presses back through the Client methods. The controller's own
 * state travels in this presenter's saved instance state.
 */
package com.mimevel.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import javax.inject.Inject;
import app.marker.Label;

import com.mimevel.GameSounds;
import com.mimevel.SettingsStore;
import com.mimevel.action.CommandContext;
import com.mimevel.command.Command;
import com.mimevel.command.History;
import com.mimevel.hint.HintMessage;
import com.mimevel.input.InputHost;
import com.mimevel.input.InputMethod;
import com.mimevel.mvp.Presenter;
import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.screen.StateListener;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.two.full.R;
import com.mimevel.widget.FingertipOverlay;
import com.mimevel.widget.Keypad;
import com.mimevel.widget.KeypadButton;
import com.mimevel.widget.KeypadGrid;
import com.mimevel.widget.MimevelPuzzleView;

/**
 * The keypad panel: joins the master's board, the fingertip overlay and the keys to the input
 * method chosen in the settings. Every key and cell tap ends in refreshHighlights. The input
 * method starts when the panel is shown, is paused whenever the puzzle changes under it (undo,
 * redo, the panel coming back), finishes when the player leaves the panel, the game or the app,
 * and stops when the panel goes.
 */
public abstract class PuzzleFragment extends Presenter implements InputHost, FingertipOverlay.Client, StateListener {
    @Inject
    @Label("md:masterPresenter")
    private AbstractGameScreen master;

    @Inject
    private SettingsStore settings;

    private FingertipOverlay overlay;

    protected MimevelPuzzleView puzzleView;
    protected KeypadButton pauseButton;
    protected KeypadButton undoButton;
    protected KeypadButton redoButton;
    protected KeypadButton checkButton;
    protected KeypadButton pencilButton;
    protected KeypadButton clearButton;
    protected KeypadButton invertButton;
    /**
     * Digit keys in order: index i sends i to the input method and is lit by
     * setDigitHighlighted(i).
     */
    protected final KeypadButton[] keypadButtons = new KeypadButton[9];
    protected History<CommandContext> undoHistory;
    protected Puzzle puzzleState;
    /**
     * Created once in onInit; the lifecycle methods below start, pause, finish and stop it.
     */
    protected InputMethod puzzleController;

    /**
     * Brings the keys in line with the puzzle; the input method keeps its own keys and board.
     */
    protected void refreshHighlights() {
    }

    private KeypadButton createKey(Keypad keypad, Keypad.Key key, Runnable action) {
        KeypadButton button = keypad.createButton(key);
        // Every key built here runs its action and then refreshes highlights, so subclasses need
        // only override refreshHighlights.
        button.setOnClickListener(v -> {
            action.run();
            refreshHighlights();
        });
        return button;
    }

    /**
     * Portrait: three rows of five, the digits in the middle columns. Landscape: three columns,
     * the digits in the first three rows. An input method that offers pencil mode gets PENCIL as
     * its toggle key; one without it gets INVERT (a value becomes a mark and back). A
     * calculator-style keypad puts 7 8 9 on top; left-handed swaps the side columns.
     */
    private void createKeys(Keypad keypad) {
        for (int i = 0; i < keypadButtons.length; i++) {
            int digit = i;
            // The first nine Keypad.Key constants serve as the digit keys, each sending its
            // 0-based index.
            keypadButtons[i] = createKey(keypad, Keypad.Key.values()[i], () -> puzzleController.onDigitPressed(digit));
        }
        undoButton = createKey(keypad, Keypad.Key.UNDO, () -> {
            master.undo();
            // Undo and redo change the puzzle behind the input method, so it is paused, as
            // onBindView does after the puzzle may have changed.
            puzzleController.onPause();
        });
        redoButton = createKey(keypad, Keypad.Key.REDO, () -> {
            master.redo();
            puzzleController.onPause();
        });
        checkButton = createKey(keypad, Keypad.Key.CHECK, () -> master.onPuzzleChanged(true));
        clearButton = createKey(keypad, Keypad.Key.CLEAR, puzzleController::clearEntry);
        pencilButton = createKey(keypad, Keypad.Key.PENCIL, puzzleController::togglePencilMode);
        // Both toggle keys are created and kept in step, but only toggleButton is placed in the
        // grid.
        invertButton = createKey(keypad, Keypad.Key.INVERT, puzzleController::togglePencilMode);
        // Pausing replaces this panel, so nothing is refreshed after it.
        pauseButton = keypad.createButton(Keypad.Key.PAUSE);
        pauseButton.setOnClickListener(v -> master.pauseGame());
        KeypadButton toggleButton = puzzleController.supportsPencilMode() ? pencilButton : invertButton;

        KeypadGrid grid;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            grid = new KeypadGrid(5, 3);
            for (int i = 0; i < 9; i++) {
                // Digit i goes to row i/3, column i%3, so i=4 lands in the centre at (1, 1).
                grid.setButton(i / 3, i % 3, keypadButtons[i]);
            }
            grid.setButton(3, 0, undoButton);
            grid.setButton(3, 1, toggleButton);
            grid.setButton(3, 2, redoButton);
            grid.setButton(4, 0, checkButton);
            grid.setButton(4, 1, clearButton);
            grid.setButton(4, 2, pauseButton);
            if (!settings.isUsePhoneStyleKeypad()) {
                // Without the phone style, swapping rows 0 and 2 moves digit keys 6..8 to the top.
                grid.swapRows(0, 2);
            }
        } else {
            grid = new KeypadGrid(3, 5);
            for (int i = 0; i < 9; i++) {
                // Columns 1..3 hold the digits and leave columns 0 and 4 for actions; i=4 lands at
                // (1, 2).
                grid.setButton(i / 3, 1 + i % 3, keypadButtons[i]);
            }
            grid.setButton(0, 0, undoButton);
            grid.setButton(1, 0, redoButton);
            grid.setButton(2, 0, checkButton);
            grid.setButton(0, 4, toggleButton);
            grid.setButton(1, 4, clearButton);
            grid.setButton(2, 4, pauseButton);
            if (!settings.isUsePhoneStyleKeypad()) {
                for (int c = 1; c <= 3; c++) {
                    // Only the digit columns are swapped, so the action keys keep their rows.
                    grid.swapButtons(0, c, 2, c);
                }
            }
            if (settings.isLeftHandedMode()) {
                // Swapping columns 0 and 4 moves undo, redo and check to the right-hand side.
                grid.swapColumns(0, 4);
            }
        }
        grid.populate(keypad);
    }

    @Override
    protected void onInit() {
        puzzleView = master.board;
        puzzleState = master.puzzle;
        undoHistory = master.historyManager;
        // The input method is sized to the puzzle and gets this presenter as its host.
        puzzleController = settings.getInputMethod().create(this, settings, puzzleState.getSize());
        // The game screen's menu callbacks are routed to this panel.
        master.setMenuDelegate(this);
    }

    @Override
    protected void onBindView(ViewFinder finder, Bundle savedState) {
        createKeys((Keypad) finder.getView());

        // The overlay lives in the master's view, not in this panel's keypad.
        overlay = master.getView().findViewById(R.id.fingertipOverlay);
        overlay.setMimevelView(puzzleView);
        overlay.setClient(this);

        puzzleController.onStart();
        if (savedState != null) {
            // Restored after onStart, so the saved state is applied to a started input method.
            puzzleController.restoreState(savedState);
        }
        // The puzzle may have changed while the panel was away (browsing, reset).
        puzzleController.onPause();
        refreshHighlights();
    }

    @Override
    protected void onDetachView(ViewFinder finder) {
        // The input method is finished and then stopped, and clearing the client keeps the overlay
        // from calling into a detached panel.
        puzzleController.onFinish();
        puzzleController.onStop();
        overlay.setClient(null);
    }

    @Override
    public void onPause() {
    }

    /**
     * Leaving the app or the game finishes the input before the game is saved.
     */
    @Override
    public void onStop() {
        puzzleController.onFinish();
    }

    @Override
    protected Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        // Only the input method's state is saved here; the puzzle itself belongs to the master.
        puzzleController.saveState(state);
        return state;
    }

    @Override
    public void selectCell(Cell cell) {
        puzzleView.setMarkedPosition(cell);
    }

    @Override
    public Cell getSelectedCell() {
        return puzzleView.getMarkedPosition();
    }

    @Override
    public void setCellState(Cell cell, CellState cellState) {
        // Previews a state on the board without changing the puzzle; real moves go through execute
        // to master.applyMove.
        puzzleView.setPreviewPosition(cell, cellState);
    }

    @Override
    public CellState getCellState(Cell cell) {
        return puzzleState.getCellAt(cell);
    }

    @Override
    public boolean isCellLocked(Cell cell) {
        return puzzleState.isGiven(cell.row, cell.column);
    }

    @Override
    public void setDigitHighlighted(int digit, boolean highlighted) {
        // With keypad highlighting off in the settings, any request from the input method turns
        // the highlight off.
        keypadButtons[digit].setHighlighted(highlighted && settings.isHighlightKeypadDigits());
    }

    /**
     * A hidden toggle key keeps its place on the keypad; its checked state shows the mode.
     */
    @Override
    public void setPencilModeVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        pencilButton.setVisibility(visibility);
        invertButton.setVisibility(visibility);
    }

    @Override
    public void setPencilMode(boolean pencilMode) {
        pencilButton.setChecked(pencilMode);
        invertButton.setChecked(pencilMode);
        for (KeypadButton button : keypadButtons) {
            button.setPencilMode(pencilMode);
        }
    }

    @Override
    public void setHighlightedDigit(Integer digit) {
        puzzleView.setHighlightedDigit(digit);
    }

    @Override
    public boolean canChangeCell(Cell cell, CellState newState) {
        // The new state is ignored: any cell that is not a given may change.
        return !isCellLocked(cell);
    }

    @Override
    public boolean showMessage(HintMessage message) {
        return master.showHint(message);
    }

    @Override
    public boolean execute(Command<CommandContext> command) {
        return master.applyMove(command);
    }

    @Override
    public boolean isEnabled() {
        return master.isInputEnabled();
    }

    @Override
    public void onPress() {
    }

    @Override
    public void onMove() {
    }

    @Override
    public boolean onLongPress(Cell cell, boolean editable) {
        return puzzleController.onCellLongClick(cell, false);
    }

    /**
     * A release off the board selects nothing.
     */
    @Override
    public void onRelease(Cell cell, boolean editable) {
        if (cell == null) {
            return;
        }
        // Passes true for a cell that is not editable, choosing the clue sound over the board tap.
        GameSounds.playBoardTapOrClue(!editable);
        puzzleController.onCellSelected(cell, false);
        refreshHighlights();
    }
}
