/*
 * Sets the pencil marks of one cell, keeping the previous marks for undo. Successive edits to the
 * same cell merge into one command spanning from the first old marks to the latest new ones.
 * isRetained lets a merged command that ends on its starting marks be dropped. Both mark sets are
 * serialized as 16-bit masks.
 */
package com.mimevel.action;

import com.mimevel.command.Command;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.PencilMarks;
import com.mimevel.puzzle.Puzzle;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetPencilMarksCommand extends BaseCommand {
  /**
   * Reads position, new marks, then old marks, the order writeArgs uses.
   */
  public static final CommandReader CREATOR_V1 = (in) -> {
    Cell position = readPosition(in);
    PencilMarks pencilMarks = readPencilMarks(in);
    PencilMarks oldPencilMarks = readPencilMarks(in);
    return new SetPencilMarksCommand(position, pencilMarks, oldPencilMarks);
  };

  private final Cell position;
  private final PencilMarks pencilMarks;

  /**
   * Set by execute, by the reader, or by mergeWith from the other command. It is absent until one
   * of those runs.
   */
  private PencilMarks oldPencilMarks;

  public SetPencilMarksCommand(Cell position, PencilMarks pencilMarks) {
    super(1);
    this.position = position;
    this.pencilMarks = pencilMarks;
  }

  private SetPencilMarksCommand(Cell position, PencilMarks pencilMarks, PencilMarks oldPencilMarks) {
    super(1);
    this.position = position;
    this.pencilMarks = pencilMarks;
    this.oldPencilMarks = oldPencilMarks;
  }

  @Override
  public boolean execute(CommandContext ctx) {
    oldPencilMarks = ctx.getPuzzle().getCellAt(position).getCandidates();
    // Setting marks equal to the current ones changes nothing and returns false.
    if (oldPencilMarks.equals(pencilMarks)) {
      return false;
    }
    redo(ctx);
    return true;
  }

  @Override
  public void undo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    setPencilMarks(puzzle, oldPencilMarks);
  }

  @Override
  public void redo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    setPencilMarks(puzzle, pencilMarks);
  }

  @Override
  public void writeArgs(DataOutputStream out) throws IOException {
    writePosition(out, position);
    writePencilMarks(out, pencilMarks);
    writePencilMarks(out, oldPencilMarks);
  }

  @Override
  public String toString() {
    return "SetPencilMarksCommand{" +
            "position=" + position +
            ", pencilMarks=" + pencilMarks +
            '}';
  }

  @Override
  public Command<CommandContext> mergeWith(Command<CommandContext> command) {
    if (!(command instanceof SetPencilMarksCommand)) {
      return null;
    }
    // Only another SetPencilMarksCommand on the same position merges. Any other command returns
    // null and stays separate.
    SetPencilMarksCommand prev = (SetPencilMarksCommand) command;
    if (!position.equals(prev.position)) {
      return null;
    }
    // Combines this command's new marks with the given command's old marks. If the given command
    // went A→B and this one goes B→C, the result goes A→C, so one undo returns to A.
    return new SetPencilMarksCommand(position, pencilMarks, prev.oldPencilMarks);
  }

  /**
   * Changes only the candidates. The cell's value and other state stay as getCellAt returns them.
   */
  private void setPencilMarks(Puzzle puzzle, PencilMarks marks) {
    CellState cell = puzzle.getCellAt(position);
    cell.setCandidates(marks);
    puzzle.replaceCell(position, cell);
  }

  @Override
  public boolean isRetained() {
    // A merge that comes back to where it began, such as A→B then B→A, is not kept.
    return !pencilMarks.equals(oldPencilMarks);
  }
}
