/*
 * Runs the puzzle's bulk pencil-mark elimination as one undoable step. Because the change can
 * touch any cell, execute snapshots the whole grid first and undo restores that snapshot. The
 * snapshot is also what gets serialized.
 */
package com.mimevel.action;

import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;

import java.io.DataOutputStream;
import java.io.IOException;

public class EliminatePencilMarksCommand extends BaseCommand {
  public static final CommandReader CREATOR_V1 = (in) -> {
    CellState[][] cells = readGrid(in);
    return new EliminatePencilMarksCommand(cells);
  };

  /**
   * Whole-grid snapshot taken before elimination. It is written as 1 + size×size×4 bytes.
   */
  private CellState[][] cells;

  public EliminatePencilMarksCommand() {
    super(1);
  }

  private EliminatePencilMarksCommand(CellState[][] cells) {
    super(1);
    this.cells = cells;
  }

  @Override
  public boolean execute(CommandContext context) {
    cells = saveGrid(context.getPuzzle());
    // The snapshot is taken even when nothing changes. A zero count from eliminatePencilMarks
    // returns false.
    return context.getPuzzle().eliminatePencilMarks() != 0;
  }

  @Override
  public void undo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    restoreGrid(puzzle, cells);
  }

  /**
   * Re-runs elimination rather than replaying a saved result. It gives the same outcome only on
   * the grid state that execute saw.
   */
  @Override
  public void redo(CommandContext context) {
    context.getPuzzle().eliminatePencilMarks();
  }

  @Override
  public void writeArgs(DataOutputStream out) throws IOException {
    writeGrid(out, cells);
  }

  @Override
  public String toString() {
    return "EliminatePencilMarksCommand{" +
            '}';
  }
}
