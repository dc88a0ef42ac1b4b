/*
 * Keypad input where digits are chosen first and then applied to each tapped cell. Selected digits
 * live in keypadValues as a bit set; choosing two or more forces pencil mode. A tap with one digit
 * outside pencil mode sets or removes that value. In pencil mode, empty cells get the digits as
 * candidates, and filled cells are compared against them. Every edit is sent to the host as a
 * command, and updateView mirrors the state after each change.
 */
package com.mimevel.input;

import android.os.Bundle;

import com.mimevel.SettingsStore;
import com.mimevel.action.ClearCommand;
import com.mimevel.action.CommandContext;
import com.mimevel.action.SetCellCommand;
import com.mimevel.action.SetPencilMarksCommand;
import com.mimevel.command.Command;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.PencilMarks;

/**
 * MultiDigitKeypadInput supports input of multiple values and pencil marks.
 */
public class MultiDigitKeypadInput implements KeypadInputMethod {
  private final InputHost view;
  private final SettingsStore settings;
  private final int cellCount;

  /**
   * Digits currently toggled on the keypad; its raw bits are what saveState and restoreState
   * exchange.
   */
  private final PencilMarks keypadValues = new PencilMarks();
  /**
   * Switched on whenever a second digit is added, and togglePencilMode refuses to change it while
   * more than one digit is selected.
   */
  private boolean pencilMode = false;

  public MultiDigitKeypadInput(InputHost view, SettingsStore settings, int cellCount) {
    this.view = view;
    this.settings = settings;
    this.cellCount = cellCount;
  }

  @Override
  public boolean onCellLongClick(Cell cell, boolean digitButtonPressed) {
    return false;
  }

  /**
   * Highlights digits 0 to cellCount-1 according to keypadValues; the pencil button is always
   * visible in this method.
   */
  private void updateView() {
    for (int i = 0; i < cellCount; i++) {
      view.setDigitHighlighted(i, keypadValues.contains(i));
    }
    view.setPencilMode(pencilMode);

    view.setPencilModeVisible(true);
  }

  /**
   * Filled cells are compared against the keypad digits in applyDigitValue; empty cells get the
   * digits as candidates.
   */
  private void applyKeypadToCell(Cell cell) {
    CellState cellState = view.getCellState(cell);
    // if the cell has a value, always apply as value
    if (cellState.isFilled()) {
      applyDigitValue(cell, cellState);
    } else {
      applyKeypadAsPencil(cell, cellState);
    }
  }

  /**
   * All keypad digits are removed if the cell already has every one of them, otherwise they are
   * all added. Example: keypad {2,5} on candidates {2,5,7} removes both, leaving {7}.
   */
  private void applyKeypadAsPencil(Cell cell, CellState cellState) {
    PencilMarks pm = cellState.getCandidates();
    boolean containsAll = pm.containsAll(keypadValues);
    if (containsAll) {
      pm.removeAll(keypadValues);
    } else {
      pm.addAll(keypadValues);
    }

    Command<CommandContext> command;
    // A SetCellCommand is used only after a removal that leaves exactly one candidate, so {7}
    // above becomes the value 7; additions always keep candidates.
    if (!containsAll || pm.size() != 1 || !isAutoCompleteEnabled()) {
      command = new SetPencilMarksCommand(cell, pm);
    } else {
      CellState csn = CellState.withValue(pm.get(0));
      command = new SetCellCommand(cell, csn);
    }

    view.execute(command);
  }

  private boolean isAutoCompleteEnabled() {
    return true;
  }

  /**
   * Needs exactly one keypad digit and throws IllegalStateException otherwise.
   */
  private void applyKeypadAsValue(Cell cell) {
    if (keypadValues.size() != 1) {
      throw new IllegalStateException();
    }
    int keypadValue = keypadValues.get(0);

    // With cell protection on, a filled cell holding a different value is left untouched; one
    // holding the same digit passes, so the value action removes it.
    if (settings.isInputProtectCells()) {
      CellState cellState = view.getCellState(cell);
      if (cellState.isFilled()) {
        if (!cellState.hasValue(keypadValue)) {
          // do not change cells having a different value
          return;
        }
      }
    }
    view.execute(ActionFactory.createValueAction(view, cell, keypadValue));
  }

  /**
   * Example for a cell holding 4: keypad {4} leaves it as is, {4,6} clears it, and {3,6} empties
   * it with candidates {3,4,6}, keeping the old value as a candidate.
   */
  private void applyDigitValue(Cell cell, CellState cellState) {
    int value = cellState.getValue();
    if (keypadValues.size() == 1 && keypadValues.get(0) == value) {
      // all good, cell has correct value
    } else if (keypadValues.contains(value)) {
      view.execute(new ClearCommand(cell));
    } else {
      PencilMarks pm = new PencilMarks(keypadValues);
      pm.add(value);
      CellState csn = CellState.empty();
      csn.setCandidates(pm);
      view.execute(new SetCellCommand(cell, csn));
    }
  }

  @Override
  public void reset() {
    view.selectCell(null);
    // Clears the host's selection and highlight as well as this object's own state.
    view.setCellState(null, null);
    view.setHighlightedDigit(null);
    keypadValues.clear();
    pencilMode = false;
    updateView();
  }

  @Override
  public void clearEntry() {
    keypadValues.clear();
    // isPencilModeAllowed always returns true, so pencil mode is dropped along with the digits.
    if (isPencilModeAllowed()) {
      pencilMode = false;
    }
    updateView();
    view.setHighlightedDigit(null);
  }

  @Override
  public void onFinish() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onStart() {
    // remove invalid values and activate pencil mode if multiple values are set
    PencilMarks tmp = PencilMarks.full(cellCount);
    // Intersecting with the full set for cellCount drops any bits outside the valid digit range
    // before the bits are written back.
    tmp.retainAll(keypadValues);
    keypadValues.setBits(tmp.getBits());

    // Re-derives pencil mode from the cleaned set: two or more digits force it on, otherwise it is
    // turned off.
    if (keypadValues.size() > 1) {
      pencilMode = true;
    } else if (isPencilModeAllowed()) {
      pencilMode = false;
    }
    updateView();
  }

  private boolean isPencilModeAllowed() {
    return true;
  }

  @Override
  public void onStop() {
  }

  @Override
  public void restoreState(Bundle inState) {
    // Keys must match saveState exactly; missing keys restore no digits and pencil mode off, and
    // no range cleanup happens here.
    keypadValues.setBits(inState.getInt("keypadValueS", 0));
    pencilMode = inState.getBoolean("pencilMode", false);
    updateView();
  }

  @Override
  public boolean isIdle() {
    return keypadValues.isEmpty() && !pencilMode;
  }

  @Override
  public void onCellSelected(Cell cell, boolean longClick) {
    // Long clicks and locked cells never change anything.
    if (longClick || view.isCellLocked(cell)) {
      return;
    }

    if (keypadValues.isEmpty()) {
      // With no digits chosen, a hint is shown and the cell is not touched.
      view.showMessage(HintMessage.INPUT_METHOD_CLASSIC_DIGITS_FIRST);
    } else if (pencilMode) {
      applyKeypadToCell(cell);
    } else {
      applyKeypadAsValue(cell);
    }
  }

  @Override
  public void saveState(Bundle outState) {
    outState.putInt("keypadValueS", keypadValues.getBits());
    outState.putBoolean("pencilMode", pencilMode);
  }

  @Override
  public void onDigitPressed(int digit) {
    // Example: {3} plus 7 gives {3,7} with pencil mode forced on; pressing 7 again gives {3} and
    // turns pencil mode off.
    if (keypadValues.contains(digit)) {
      keypadValues.remove(digit);
      if (keypadValues.size() <= 1 && isPencilModeAllowed()) {
        pencilMode = false;
      }
    } else {
      keypadValues.add(digit);
      if (keypadValues.size() > 1) {
        pencilMode = true;
      }
    }

    updateView();

    // Highlights the digit just pressed even if it was removed, as long as other digits remain
    // selected.
    view.setHighlightedDigit(keypadValues.isEmpty() ? null : digit);
  }

  @Override
  public void togglePencilMode() {
    if (keypadValues.size() > 1) {
      // there is no way to exit pencil mode if multiple numbers are selected. therefor, pressing
      // the pencil mode button has no effect
      return;
    }

    pencilMode = !pencilMode;
    updateView();
  }

  @Override
  public boolean isDigitEnabled(int digit) {
    // Reports every digit as disabled.
    return false;
  }

  @Override
  public boolean supportsPencilMode() {
    return true;
  }
}
