/*
 * Places a digit as one cell's value and removes that digit from the pencil marks of the peers the
 * context reports. execute captures the old value and peer set before redo applies the change.
 * Undo sets the old value back and re-adds the digit to the same peers. The old digit and peers
 * are written with the new digit, so a command read back can be undone and redone without the
 * context's peer lookup.
 */
package com.mimevel.action;

import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;

public class SetValueCommand extends BaseCommand {
  /**
   * Reads position, digit, old digit, then peers. This is the writeArgs order, not the field
   * declaration order.
   */
  public static final CommandReader CREATOR_V1 = (in) -> {
    Cell position = readPosition(in);
    int digit = readDigit(in);
    int oldDigit = readDigit(in);
    Set<Cell> peers = readPositionSet(in);
    return new SetValueCommand(position, digit, oldDigit, peers);
  };

  private final int digit;
  private final Cell position;
  private Set<Cell> peers;
  /**
   * Value the cell had before execute. It is written through writeDigit, so -1 survives as 255.
   */
  private int oldDigit;

  public SetValueCommand(Cell position, int digit) {
    super(1);
    this.position = position;
    this.digit = digit;
  }

  private SetValueCommand(Cell position, int digit, int oldDigit, Set<Cell> peers) {
    super(1);
    this.position = position;
    this.digit = digit;
    this.oldDigit = oldDigit;
    this.peers = peers;
  }

  @Override
  public boolean execute(CommandContext ctx) {
    oldDigit = ctx.getPuzzle().getCellAt(position).getValue();
    // Re-entering the cell's current digit is a no-op that returns false before any peers are
    // looked up.
    if (oldDigit == digit) {
      return false;
    }
    peers = ctx.findPeers(position, digit);

    // The event fires only when some peer other than this cell is affected. A peer set that is
    // empty or holds just position stays silent.
    if (peers.size() > 1 || peers.size() == 1 && !peers.contains(position)) {
      ctx.reportEvent(HintMessage.PENCIL_MARKS_CLEARED);
    }

    redo(ctx);
    return true;
  }

  @Override
  public void undo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    // The value goes back first, then every recorded peer regains digit as a candidate. The peers
    // are not looked up again.
    restoreValue(puzzle);
    restorePencilMarks(puzzle);
  }

  @Override
  public void redo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    setValue(puzzle);
    // setValue runs before the peers are edited. If position is among the peers, its candidate is
    // removed after the value is set.
    removePencilMarks(puzzle);
  }

  @Override
  public void writeArgs(DataOutputStream out) throws IOException {
    writePosition(out, position);
    writeDigit(out, digit);
    writeDigit(out, oldDigit);
    writePositionSet(out, peers);
  }

  @Override
  public String toString() {
    return "SetValueCommand{" +
            "position=" + position +
            ", digit=" + digit +
            '}';
  }

  /**
   * Edits the returned cell state and writes it back through replaceCell, as each helper here
   * does.
   */
  private void setValue(Puzzle puzzle) {
    CellState cell = puzzle.getCellAt(position);
    cell.setValue(digit);
    puzzle.replaceCell(position, cell);
  }

  private void restoreValue(Puzzle puzzle) {
    CellState cell = puzzle.getCellAt(position);
    cell.setValue(oldDigit);
    puzzle.replaceCell(position, cell);
  }

  private void removePencilMarks(Puzzle puzzle) {
    for (Cell p : peers) {
      CellState peer = puzzle.getCellAt(p);
      peer.removeCandidate(digit);
      puzzle.replaceCell(p, peer);
    }
  }

  private void restorePencilMarks(Puzzle puzzle) {
    for (Cell p : peers) {
      CellState peer = puzzle.getCellAt(p);
      peer.addCandidate(digit);
      puzzle.replaceCell(p, peer);
    }
  }
}
