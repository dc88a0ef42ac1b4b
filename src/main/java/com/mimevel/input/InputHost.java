/*
 * Defines everything an input method may ask of its host: selecting and reading cells, updating
 * digit highlights and the pencil mode display, showing hints, and running commands. The keypad
 * input methods perform all reads and edits through it.
 */
package com.mimevel.input;

import com.mimevel.action.CommandContext;
import com.mimevel.command.Command;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;

/** InputMethods interact with their host through this interface. */
public interface InputHost {
  void selectCell(Cell cell);

  Cell getSelectedCell();

  void setCellState(Cell cell, CellState cellState);

  CellState getCellState(Cell cell);

  boolean isCellLocked(Cell cell);

  void setDigitHighlighted(int digit, boolean highlighted);

  void setPencilModeVisible(boolean visible);

  void setPencilMode(boolean pencilMode);

  void setHighlightedDigit(Integer digit);

  boolean canChangeCell(Cell cell, CellState newState);

  boolean showMessage(HintMessage message);

  /**
   * Every cell edit from the keypad input methods passes through here; they ignore the boolean
   * result.
   */
  boolean execute(Command<CommandContext> command);
}
