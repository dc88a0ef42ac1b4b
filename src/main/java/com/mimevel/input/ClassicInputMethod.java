/*
 * Edits the selected cell through a working state: currentCell holds the CellState read from the
 * host for currentPosition, each key press or toggle rewrites it, shows it with host.setCellState
 * and, when host.canChangeCell agrees, records it as a SetCellCommand. Moving to another cell
 * records the previous one through recordMove, and onFinish records the last one. pencilMode is
 * derived from the state, on for an unfilled cell with candidates, and refreshBoard lights the
 * digit keys from currentCell rather than from the host.
 */
package com.mimevel.input;

import android.os.Bundle;

import com.mimevel.action.SetCellCommand;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.PencilMarks;

/**
 * Classic input method: a cell is selected first, and the digit keys toggle its value and pencil
 * marks.
 */
public class ClassicInputMethod implements InputMethod {
    private final InputHost host;
    private final int cellCount;
    private Cell currentPosition;
    private CellState currentCell;
    private boolean pencilMode;

    public ClassicInputMethod(InputHost host, int cellCount) {
        this.host = host;
        this.cellCount = cellCount;
    }

    private void recordMove() {
        // A null currentCell means no cell is selected, so there is nothing to record.
        if (currentCell == null)
            return;

        host.execute(new SetCellCommand(currentPosition, currentCell));
        // The host's pending display is dropped once the state is recorded as a command.
        host.setCellState(null, null);
    }

    private void selectPosition(Cell position) {
        currentPosition = position;

        if (position == null) {
            currentCell = null;
            pencilMode = false;
            host.setHighlightedDigit(null);
        }
        else {
            currentCell = host.getCellState(position);
            // Pencil mode starts on only for an unfilled cell that already has candidates.
            pencilMode = !currentCell.isFilled() && currentCell.hasCandidates();
            if (currentCell.isFilled())
                host.setHighlightedDigit(currentCell.getValue());
            else if (currentCell.isSingleCandidate())
                host.setHighlightedDigit(currentCell.nextCandidate());
        }
        host.selectCell(position);
        host.setCellState(currentPosition, currentCell);
    }

    /**
     * Sets the state of associated host based on current input state, and current selected cell
     * information.
     */
    private void refreshBoard() {
        int valueCount = cellCount;

        if (currentPosition == null) {
            for (int i = 0; i < valueCount; i++)
                host.setDigitHighlighted(i, false);
        }
        else if (pencilMode) {
            for (int i = 0; i < valueCount; i++)
                host.setDigitHighlighted(i, currentCell.hasCandidate(i));
        }
        else {
            int filledValue = currentCell.getValue();
            for (int i = 0; i < valueCount; i++)
                host.setDigitHighlighted(i, i == filledValue);
        }
        host.setPencilMode(pencilMode);
        host.setPencilModeVisible(true);
    }

    @Override
    public void reset() {
        host.selectCell(null);
        host.setCellState(null, null);
        host.setHighlightedDigit(null);
        pencilMode = false;
        currentPosition = null;
        currentCell = null;
        refreshBoard();
    }

    @Override
    public void clearEntry() {
        if (currentPosition == null || host.isCellLocked(currentPosition))
            return;

        // Only the working state is cleared and shown; no command runs here, so the change is
        // recorded later, by a following edit, the next cell selection or onFinish.
        currentCell.clear();
        pencilMode = false;
        host.setHighlightedDigit(null);

        host.setCellState(currentPosition, currentCell);
        refreshBoard();
    }

    @Override
    public void onPause() {
        if (currentPosition == null) {
            currentCell = null;
            pencilMode = false;
        }
        else {
            // Reloads the working state from the host, replacing any local edit, and derives
            // pencil mode again as selectPosition does.
            currentCell = host.getCellState(currentPosition);
            pencilMode = !currentCell.isFilled() && currentCell.hasCandidates();
        }
        host.selectCell(currentPosition);
        host.setCellState(currentPosition, currentCell);
        refreshBoard();
    }

    @Override
    public void onStart() {
        Cell position = currentPosition;
        if (position == null || host.isCellLocked(position))
            return;

        // A filled cell becomes pencil marks of every other digit: its value is dropped from a
        // full set of cellCount marks.
        if (currentCell.isFilled()) {
            int value = currentCell.getValue();
            currentCell.clear();
            PencilMarks candidates = PencilMarks.full(cellCount);
            candidates.remove(value);
            currentCell.setCandidates(candidates);
            pencilMode = true;
        }
        else {
            PencilMarks candidates = PencilMarks.full(cellCount);
            // Intersecting with the full set keeps only marks in range; none left empties the
            // cell, exactly one becomes the value, and two or more stay as candidates.
            candidates.retainAll(currentCell.getCandidates());
            if (candidates.isEmpty()) {
                currentCell.clear();
                pencilMode = false;
            }
            else if (candidates.size() == 1) {
                currentCell.clear();
                currentCell.setValue(candidates.get(0));
                pencilMode = false;
            }
            else {
                currentCell.setCandidates(candidates);
                pencilMode = true;
            }
        }
        host.setCellState(currentPosition, currentCell);

        // The state is shown whether or not the host lets it be recorded as a command.
        if (host.canChangeCell(currentPosition, currentCell))
            host.execute(new SetCellCommand(currentPosition, currentCell));
        refreshBoard();
    }

    @Override
    public boolean isDigitEnabled(int value) {
        return false;
    }

    @Override
    public void onStop() {
        // Only the host's selection is cleared; currentPosition and currentCell are kept for
        // onPause to select again.
        host.selectCell(null);
    }

    @Override
    public void restoreState(Bundle state) {
        pencilMode = state.getBoolean("pencilMode", false);
        int[] position = state.getIntArray("currentPosition");
        // Without a saved position the current fields are left as they were.
        if (position != null) {
            currentPosition = Cell.of(position[0], position[1]);
            currentCell = CellState.unpack(state.getInt("currentCell"));
        }
        host.selectCell(currentPosition);
        host.setCellState(currentPosition, currentCell);
        refreshBoard();
    }

    @Override
    public void onFinish() {
        Cell position = currentPosition;
        if (position == null || host.isCellLocked(position))
            return;

        // Records the final state without asking canChangeCell.
        host.execute(new SetCellCommand(currentPosition, currentCell));
    }

    @Override
    public void onCellSelected(Cell position, boolean longClick) {
        recordMove();
        selectPosition(position);
        refreshBoard();
    }

    @Override
    public void saveState(Bundle state) {
        state.putBoolean("pencilMode", pencilMode);
        if (currentPosition != null) {
            state.putIntArray("currentPosition",
                    new int[]{currentPosition.row, currentPosition.column});
            // The cell state is stored packed into one int and rebuilt by CellState.unpack.
            state.putInt("currentCell", currentCell.pack());
        }
    }

    @Override
    public void onDigitPressed(int value) {
        if (currentPosition == null)
            host.showMessage(HintMessage.INPUT_METHOD_CLASSIC_CELL_FIRST);
        if (currentPosition == null || host.isCellLocked(currentPosition))
            return;

        // Toggling rules, for example: value 5 and key 5 clears it; value 5 and key 3 gives marks
        // {3,5}; an empty cell and key 3 gives value 3; marks {3,7} and key 3 leave 7, which
        // becomes the value; marks {3,7,8} and key 3 give {7,8}; marks {7} and key 3 give {3,7}.
        if (currentCell.isFilled()) {
            int oldValue = currentCell.getValue();
            if (oldValue == value) {
                currentCell.clearValue();
                pencilMode = false;
            }
            else {
                currentCell.clearValue();
                PencilMarks candidates = PencilMarks.of(value, oldValue);
                currentCell.setCandidates(candidates);
                pencilMode = true;
            }
        }
        else {
            PencilMarks candidates = currentCell.getCandidates();
            if (candidates.isEmpty()) {
                currentCell.setValue(value);
                pencilMode = false;
            }
            else if (candidates.contains(value)) {
                candidates.remove(value);

                if (candidates.isEmpty()) {
                    currentCell.clearCandidates();
                    pencilMode = false;
                }
                else if (candidates.size() == 1) {
                    int onlyCandidate = candidates.get(0);
                    currentCell.clearCandidates();
                    currentCell.setValue(onlyCandidate);
                    pencilMode = false;
                }
                else {
                    currentCell.setCandidates(candidates);
                    pencilMode = true;
                }
            }
            else {
                candidates.add(value);
                currentCell.setCandidates(candidates);
                pencilMode = true;
            }
        }
        // The pressed digit, not the resulting value, is lit whenever the cell is not empty
        // afterwards.
        if (currentCell.isEmpty())
            host.setHighlightedDigit(null);
        else
            host.setHighlightedDigit(value);

        host.setCellState(currentPosition, currentCell);
        // Each change is shown at once but recorded only when the host allows it.
        if (host.canChangeCell(currentPosition, currentCell))
            host.execute(new SetCellCommand(currentPosition, currentCell));

        refreshBoard();
    }

    @Override
    public boolean onCellLongClick(Cell cell, boolean handled) {
        return false;
    }

    @Override
    public void togglePencilMode() {
        if (currentPosition == null || host.isCellLocked(currentPosition))
            return;
        // A value v becomes the single mark v, and a single mark becomes the value; any other
        // state keeps its cell and mode but is still shown and offered for recording.
        if (currentCell.isFilled()) {
            int value = currentCell.getValue();
            currentCell.clearValue();
            currentCell.setOnlyCandidate(value);
            pencilMode = true;
        }
        else if (currentCell.isSingleCandidate()) {
            int onlyCandidate = currentCell.nextCandidate();
            currentCell.clearCandidates();
            currentCell.setValue(onlyCandidate);
            pencilMode = false;
        }
        host.setCellState(currentPosition, currentCell);

        if (host.canChangeCell(currentPosition, currentCell))
            host.execute(new SetCellCommand(currentPosition, currentCell));

        refreshBoard();
    }

    @Override
    public boolean supportsPencilMode() {
        return true;
    }
}
