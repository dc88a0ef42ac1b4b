/*
 * Handles input where a cell is chosen before a digit: the host keeps the selection, and each
 * digit press runs an action through the host, a pencil-mark toggle in pencil mode or a value
 * entry otherwise. The only state held here is the pencil flag; refreshMarks re-reads the selected
 * cell from the host after each change to light the digit keys and show the pencil toggle.
 */
package com.mimevel.input;

import android.os.Bundle;

import com.mimevel.action.ClearCommand;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;

/**
 * Input method where the user selects a cell first and then enters a digit or a pencil mark.
 */
public class CellFirstInputMethod implements InputMethod {
    private final InputHost host;
    private final int cellCount;
    private boolean pencilMode;

    public CellFirstInputMethod(InputHost host, int cellCount) {
        this.host = host;
        this.cellCount = cellCount;
    }

    private void markPosition(Cell position) {
        host.selectCell(position);
        // A filled cell forces pencil mode off and lights its value; a cell with one candidate
        // lights that candidate and keeps the current mode; a null position only clears the
        // selection.
        if (position != null) {
            CellState cell = host.getCellState(position);
            if (cell.isFilled()) {
                host.setHighlightedDigit(cell.getValue());
                pencilMode = false;
            }
            else if (cell.isSingleCandidate())
                host.setHighlightedDigit(cell.nextCandidate());
        }
    }

    /**
     * Sets the state of associated host based on current input state, and current selected cell
     * information.
     */
    private void refreshMarks() {
        int valueCount = cellCount;
        Cell position = host.getSelectedCell();

        if (position == null)
            for (int i = 0; i < valueCount; i++)
                host.setDigitHighlighted(i, false);
        else {
            CellState cell = host.getCellState(position);
            // Digit keys run from 0 to cellCount-1: in pencil mode key i is lit for each candidate
            // i, otherwise only the key equal to the value, so value 4 on a nine-key pad lights
            // key 4 alone.
            if (pencilMode) {
                for (int i = 0; i < valueCount; i++)
                    host.setDigitHighlighted(i, cell.hasCandidate(i));
            }
            else {
                int filledValue = cell.getValue();
                for (int i = 0; i < valueCount; i++)
                    host.setDigitHighlighted(i, i == filledValue);
            }
        }
        host.setPencilMode(pencilMode);
        // The pencil toggle stays shown; supportsPencilMode returns true.
        host.setPencilModeVisible(true);
    }

    private void enterPencilMark(Cell position, int value) {
        host.execute(ActionFactory.createPencilMarkToggle(host, position, value));
        // The state is read after execute, so the highlight follows the toggle: it stays on the
        // digit while any candidate remains and clears when none are left.
        if (host.getCellState(position).hasCandidates())
            host.setHighlightedDigit(value);
        else
            host.setHighlightedDigit(null);
    }

    private void enterDigit(Cell position, int value) {
        host.execute(ActionFactory.createValueAction(host, position, value));
        // Highlights the digit only if the cell is filled after the action ran.
        if (host.getCellState(position).isFilled())
            host.setHighlightedDigit(value);
        else
            host.setHighlightedDigit(null);
    }

    @Override
    public void reset() {
        host.selectCell(null);
        host.setCellState(null, null);
        host.setHighlightedDigit(null);
        pencilMode = false;
        refreshMarks();
    }

    @Override
    public void clearEntry() {
        Cell position = host.getSelectedCell();
        // Nothing happens without a selection or on a locked cell.
        if (position == null || host.isCellLocked(position))
            return;

        host.execute(new ClearCommand(position));
        host.setHighlightedDigit(null);
        pencilMode = false;
        refreshMarks();
    }

    @Override
    public void onPause() {
        Cell position = host.getSelectedCell();
        // Pencil mode survives a pause unless the selected cell has since been filled.
        if (position != null && host.getCellState(position).isFilled())
            pencilMode = false;
        refreshMarks();
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean isDigitEnabled(int value) {
        return false;
    }

    @Override
    public void onStop() {
        host.selectCell(null);
        refreshMarks();
    }

    @Override
    public void restoreState(Bundle state) {
        int[] position = state.getIntArray("markedPosition");
        if (position == null)
            host.selectCell(null);
        else
            markPosition(Cell.of(position[0], position[1]));
        // Read after markPosition, so the saved flag wins over markPosition turning pencil mode
        // off for a filled cell.
        pencilMode = state.getBoolean("pencilMode", false);
        refreshMarks();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCellSelected(Cell position, boolean longClick) {
        // A null cell also drops the highlighted digit, which markPosition does not do.
        if (position == null)
            host.setHighlightedDigit(null);
        markPosition(position);
        refreshMarks();
    }

    @Override
    public void saveState(Bundle state) {
        Cell position = host.getSelectedCell();
        // The key is left out when nothing is selected, and restoreState then clears the
        // selection.
        if (position != null)
            state.putIntArray("markedPosition", new int[]{position.row, position.column});
        state.putBoolean("pencilMode", pencilMode);
    }

    @Override
    public void onDigitPressed(int value) {
        Cell position = host.getSelectedCell();
        if (position == null)
            host.showMessage(HintMessage.INPUT_METHOD_CELL_FIRST);
        // The hint is shown only when no cell is selected; a locked cell ignores the press
        // silently.
        if (position == null || host.isCellLocked(position))
            return;

        if (pencilMode)
            enterPencilMark(position, value);
        else
            enterDigit(position, value);

        refreshMarks();
    }

    @Override
    public boolean onCellLongClick(Cell cell, boolean handled) {
        return false;
    }

    @Override
    public void togglePencilMode() {
        Cell position = host.getSelectedCell();
        if (position == null || host.isCellLocked(position))
            return;

        CellState cell = host.getCellState(position);
        // Filled cells cannot enter pencil mode, matching markPosition turning it off for them.
        if (cell.isFilled())
            return;

        pencilMode = !pencilMode;
        refreshMarks();
    }

    @Override
    public boolean supportsPencilMode() {
        return true;
    }
}
