/*
 * Empties one cell and remembers its previous state so undo can put it back. That state is also
 * written out, so a command read back from a stream can be undone without calling execute.
 */
package com.mimevel.action;

import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Clear a single cell. Undo sets the cell to the old value.
 */
public class ClearCommand extends BaseCommand {
  /**
   * Reads position, then old cell, the order in which writeArgs writes them.
   */
  public static final CommandReader CREATOR_V1 = (in) -> {
    Cell position = readPosition(in);
    CellState oldCell = readCell(in);
    return new ClearCommand(position, oldCell);
  };

  private final Cell position;

  /**
   * Filled by execute or by the reader. Until then, undo and writeArgs have nothing to restore or
   * write.
   */
  private CellState oldCell;

  public ClearCommand(Cell position) {
    super(1);
    this.position = position;
  }

  private ClearCommand(Cell position, CellState oldCell) {
    super(1);
    this.position = position;
    this.oldCell = oldCell;
  }

  @Override
  public boolean execute(CommandContext ctx) {
    oldCell = ctx.getPuzzle().getCellAt(position);
    // An already empty cell makes the command a no-op: it returns false and leaves the puzzle
    // untouched.
    if (oldCell.isEmpty()) {
      return false;
    }
    redo(ctx);
    return true;
  }

  @Override
  public void undo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    puzzle.replaceCell(position, oldCell);
  }

  @Override
  public void redo(CommandContext context) {
    context.getPuzzle().replaceCell(position, CellState.empty());
  }

  @Override
  public void writeArgs(DataOutputStream out) throws IOException {
    writePosition(out, position);
    writeCell(out, oldCell);
  }

  @Override
  public String toString() {
    return "ClearCommand{" +
            "position=" + position +
            '}';
  }
}
