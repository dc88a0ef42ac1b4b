/*
 * Keypad input holding a single pending digit or a clear-cell mode, which is then applied to each
 * tapped cell. A tap clears the cell, toggles the digit as a pencil mark, or sets or removes the
 * value, depending on keypadValue and pencilMode. The retain setting decides whether pencil mode
 * survives digit changes.
 */
package com.mimevel.input;

import android.os.Bundle;

import com.mimevel.SettingsStore;
import com.mimevel.action.ClearCommand;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;

public class SingleDigitKeypadInput implements KeypadInputMethod {
  private final InputHost view;
  private final SettingsStore settings;
  private final int cellCount;

  // -1: no digit selected, -2: clear cell mode
  private int keypadValue = -1;
  /**
   * Kept off in clear-cell mode, because clearEntry resets it and togglePencilMode refuses while
   * keypadValue is -2.
   */
  private boolean pencilMode = false;

  public SingleDigitKeypadInput(InputHost view, SettingsStore settings, int cellCount) {
    this.view = view;
    this.settings = settings;
    this.cellCount = cellCount;
  }

  @Override
  public boolean onCellLongClick(Cell cell, boolean digitButtonPressed) {
    return false;
  }

  private void clearCell(Cell cell) {
    view.execute(new ClearCommand(cell));
  }

  /**
   * The pencil button is hidden in clear-cell mode; -1 and -2 never match a highlighted index in
   * the range 0 to cellCount-1.
   */
  private void updateView() {
    for (int i = 0; i < cellCount; i++) {
      view.setDigitHighlighted(i, keypadValue == i);
    }
    view.setPencilMode(pencilMode);

    view.setPencilModeVisible(keypadValue != -2);
  }

  private void applyPencilMarks(Cell cell) {
    CellState cellState = view.getCellState(cell);
    // Filled cells ignore pencil input rather than gaining candidates.
    if (cellState.isFilled()) {
      return;
    }

    view.execute(ActionFactory.createPencilMarkToggle(view, cell, keypadValue));
  }

  private void applyValue(Cell cell) {
    // Same protection rule as the multi-digit keypad: a different existing value blocks the edit,
    // while the same value is removed.
    if (settings.isInputProtectCells()) {
      CellState cellState = view.getCellState(cell);
      if (cellState.isFilled()) {
        if (!cellState.hasValue(keypadValue)) {
          return;
        }
      }
    }
    view.execute(ActionFactory.createValueAction(view, cell, keypadValue));
  }

  @Override
  public void onFinish() {
    // do nothing
  }

  @Override
  public void onPause() {
    // do nothing
  }

  @Override
  public void onStart() {
    // do nothing
  }

  @Override
  public void reset() {
    view.selectCell(null);
    view.setCellState(null, null);
    view.setHighlightedDigit(null);
    keypadValue = -1;
    pencilMode = false;
    updateView();
  }

  @Override
  public void clearEntry() {
    // Alternates between clear-cell mode and no selection, dropping any chosen digit. Example: 5
    // becomes -2, then -1, then -2 again.
    keypadValue = keypadValue == -2 ? -1 : -2;
    pencilMode = false;
    updateView();
    view.setHighlightedDigit(null);
  }

  @Override
  public void onStop() {
    // do nothing
  }

  @Override
  public void restoreState(Bundle inState) {
    // Values are restored without validation; missing keys give no digit and pencil mode off.
    keypadValue = inState.getInt("keypadValue", -1);
    pencilMode = inState.getBoolean("pencilMode", false);
    updateView();
  }

  @Override
  public boolean isIdle() {
    return keypadValue == -1 && !pencilMode;
  }

  @Override
  public void onCellSelected(Cell cell, boolean longClick) {
    if (longClick || view.isCellLocked(cell)) {
      return;
    }

    // With no digit selected the cell is untouched and a hint is shown instead.
    if (keypadValue == -1) {
      view.showMessage(HintMessage.INPUT_METHOD_DIGIT_FIRST);
    } else if (keypadValue == -2) {
      clearCell(cell);
    } else if (pencilMode) {
      applyPencilMarks(cell);
    } else {
      applyValue(cell);
    }
  }

  @Override
  public void saveState(Bundle outState) {
    outState.putInt("keypadValue", keypadValue);
    outState.putBoolean("pencilMode", pencilMode);
  }

  @Override
  public void onDigitPressed(int digit) {
    // Pressing the selected digit again deselects it; pressing another digit replaces it.
    keypadValue = keypadValue == digit ? -1 : digit;

    // Unless the retain setting is on, any digit press drops pencil mode.
    if (!settings.isRetainPencilMode()) {
      pencilMode = false;
    }

    updateView();

    // Maps -1 to null; any other keypadValue, including -2, is passed through to the host.
    view.setHighlightedDigit(keypadValue == -1 ? null : keypadValue);
  }

  @Override
  public void togglePencilMode() {
    if (keypadValue == -2) {
      // pencil mode cannot be toggled in clear cell mode
      return;
    } else if (keypadValue == -1 && !settings.isRetainPencilMode()) {
      // ignore pencil mode changes when no digit is selected
      return;
    }

    pencilMode = !pencilMode;
    updateView();
  }

  @Override
  public boolean isDigitEnabled(int digit) {
    return false;
  }

  @Override
  public boolean supportsPencilMode() {
    return true;
  }
}
