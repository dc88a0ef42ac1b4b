/*
 * Removes a given digit as the value of one cell, and only when the cell holds that digit. Since
 * the removed value is known to be that digit, only position and digit are stored and serialized.
 * Undo simply sets the digit again.
 */
package com.mimevel.action;

import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;

import java.io.DataOutputStream;
import java.io.IOException;

public class RemoveValueCommand extends BaseCommand {
  /**
   * Reads position, then digit, matching writeArgs. A stored 255 comes back as -1.
   */
  public static final CommandReader CREATOR_V1 = (in) -> {
    Cell position = readPosition(in);
    int digit = readDigit(in);
    return new RemoveValueCommand(position, digit);
  };

  private final Cell position;
  private final int digit;

  public RemoveValueCommand(Cell position, int digit) {
    super(1);
    this.position = position;
    this.digit = digit;
  }

  @Override
  public boolean execute(CommandContext ctx) {
    CellState cell = ctx.getPuzzle().getCellAt(position);
    // If the cell holds a different digit or none, nothing changes and false is returned.
    if (cell.hasValue(digit)) {
      redo(ctx);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void undo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    restoreValue(puzzle);
  }

  @Override
  public void redo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    clearValue(puzzle);
  }

  @Override
  public void writeArgs(DataOutputStream out) throws IOException {
    writePosition(out, position);
    writeDigit(out, digit);
  }

  @Override
  public String toString() {
    return "RemoveValueCommand{" +
            "position=" + position +
            ", digit=" + digit +
            '}';
  }

  /**
   * Edits the state returned by getCellAt and passes it back to replaceCell, so the puzzle records
   * the change.
   */
  private void clearValue(Puzzle puzzle) {
    CellState cell = puzzle.getCellAt(position);
    cell.clearValue();
    puzzle.replaceCell(position, cell);
  }

  /**
   * Sets the value back to digit. Any other part of the cell state is left as the cell has it at
   * undo time.
   */
  private void restoreValue(Puzzle puzzle) {
    CellState cell = puzzle.getCellAt(position);
    cell.setValue(digit);
    puzzle.replaceCell(position, cell);
  }
}
