package com.mimevel.input;

import android.os.Bundle;

import com.mimevel.SettingsStore;
import com.mimevel.puzzle.Cell;

/**
 * Switches between a cell-first input method and a digit-first keypad input method, depending on
 * whether the user starts with a cell or with a key.
 */
public class InputMethodSwitcher implements InputMethod {
    private final InputHost host;
    private final InputMethod cellFirst;
    private final KeypadInputMethod keypad;
    /**
     * null means undecided. The first cell tap picks cellFirst and the first key action picks
     * keypad; resetAll returns to undecided.
     */
    private InputMethod active = null;
    private Cell lastPosition;

    private InputMethodSwitcher(InputHost host, InputMethod cellFirst, KeypadInputMethod keypad) {
        this.host = host;
        this.cellFirst = cellFirst;
        this.keypad = keypad;
    }

    public static InputMethod createCellFirst(InputHost host, SettingsStore settings,
                                              int cellValueCount) {
        CellFirstInputMethod cellInput = new CellFirstInputMethod(host, cellValueCount);
        SingleDigitKeypadInput keypadInput = new SingleDigitKeypadInput(host, settings, cellValueCount);
        return new InputMethodSwitcher(host, cellInput, keypadInput);
    }

    public static InputMethod createClassic(InputHost host, SettingsStore settings,
                                            int cellValueCount) {
        ClassicInputMethod cellInput = new ClassicInputMethod(host, cellValueCount);
        MultiDigitKeypadInput keypadInput = new MultiDigitKeypadInput(host, settings, cellValueCount);
        return new InputMethodSwitcher(host, cellInput, keypadInput);
    }

    /**
     * Chooses only while undecided. Once a method is active, it stays until resetAll.
     */
    private void activateCellFirst() {
        if (active == null)
            active = cellFirst;
    }

    private void activateKeypad() {
        if (active == null)
            active = keypad;
    }

    private void resetAll() {
        active = null;
        keypad.reset();
        cellFirst.reset();
        lastPosition = null;
    }

    /**
     * When keypad has nothing pending, return to undecided so the next input may pick either
     * method.
     */
    private void resetIfIdle() {
        if (active == keypad && keypad.isIdle())
            resetAll();
    }

    @Override
    public void reset() {
        resetAll();
    }

    @Override
    public void clearEntry() {
        activateKeypad();
        active.clearEntry();
        resetIfIdle();
    }

    @Override
    public void onPause() {
        if (active != null)
            active.onPause();
    }

    @Override
    public void onStart() {
        if (host.getSelectedCell() == null)
            activateKeypad();
        else
            activateCellFirst();

        active.onStart();
        resetIfIdle();
    }

    @Override
    public boolean isDigitEnabled(int value) {
        // While undecided, no digit is enabled.
        return active != null && active.isDigitEnabled(value);
    }

    @Override
    public void onStop() {
        // Remembers the selected cell so that tapping the same cell again resets instead of
        // selecting it.
        if (host.getSelectedCell() != null)
            lastPosition = host.getSelectedCell();

        if (active != null)
            active.onStop();
    }

    @Override
    public void restoreState(Bundle state) {
        // Any other name, including "digitFirst" written by saveState, selects keypad.
        String name = state.getString("activeInputMethod");
        if (name == null || name.equals("undecided"))
            resetAll();
        else if (name.equals("cellFirst"))
            active = cellFirst;
        else
            active = keypad;

        if (active != null)
            active.restoreState(state);
    }

    @Override
    public void onFinish() {
        if (active != null)
            active.onFinish();
    }

    @Override
    public void onCellSelected(Cell cell, boolean longClick) {
        // When cellFirst is active it receives the tap here first.
        if (active == cellFirst)
            active.onCellSelected(cell, longClick);

        // keypad, when active, keeps the tap because activateCellFirst does not switch it.
        // Otherwise a non-null cell other than lastPosition activates cellFirst and passes the tap
        // on. A null or repeated cell resets everything.
        if (active != null && active != cellFirst || cell != null && !cell.equals(lastPosition)) {
            activateCellFirst();
            active.onCellSelected(cell, longClick);
        }
        else
            resetAll();
    }

    @Override
    public boolean onCellLongClick(Cell cell, boolean handled) {
        return active != null && active.onCellLongClick(cell, handled);
    }

    @Override
    public void saveState(Bundle state) {
        if (active == null)
            state.putString("activeInputMethod", "undecided");
        else if (active == cellFirst) {
            state.putString("activeInputMethod", "cellFirst");
            cellFirst.saveState(state);
        }
        else {
            state.putString("activeInputMethod", "digitFirst");
            keypad.saveState(state);
        }
    }

    @Override
    public void onDigitPressed(int value) {
        activateKeypad();
        active.onDigitPressed(value);
        resetIfIdle();
    }

    @Override
    public void togglePencilMode() {
        activateKeypad();
        active.togglePencilMode();
        resetIfIdle();
    }

    @Override
    public boolean supportsPencilMode() {
        // Pencil mode is offered only if both methods support it.
        return cellFirst.supportsPencilMode() && keypad.supportsPencilMode();
    }
}
