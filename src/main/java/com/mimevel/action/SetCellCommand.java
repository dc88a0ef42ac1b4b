/*
 * Replaces one cell's whole state and clears the placed value from the pencil marks of its peers.
 * execute records the old cell and the peer set from the context, then redo applies both steps.
 * Undo restores the old cell and adds the digit back to the same peers. The old cell and peers are
 * serialized with the new cell, so a command read back can redo and undo without calling findPeers
 * again.
 */
package com.mimevel.action;

import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Puzzle;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;

public class SetCellCommand extends BaseCommand {
  /**
   * Order is position, new cell, old cell, peers, exactly as writeArgs writes them.
   */
  public static final CommandReader CREATOR_V1 = (in) -> {
    Cell position = readPosition(in);
    CellState cell = readCell(in);
    CellState oldCell = readCell(in);
    Set<Cell> peers = readPositionSet(in);
    return new SetCellCommand(position, cell, oldCell, peers);
  };

  private final Cell position;
  private final CellState cell;

  private CellState oldCell;
  /**
   * Cells whose candidate for the placed digit is removed on redo and re-added on undo. The set is
   * fixed at execute, so both directions touch the same cells.
   */
  private Set<Cell> peers;

  public SetCellCommand(Cell position, CellState cell) {
    super(1);
    this.position = position;
    // Copies the caller's state, so later edits to the argument do not change what this command
    // places.
    this.cell = new CellState(cell);
  }

  private SetCellCommand(Cell position, CellState cell, CellState oldCell, Set<Cell> peers) {
    super(1);
    this.position = position;
    this.cell = cell;
    this.oldCell = oldCell;
    this.peers = peers;
  }

  @Override
  public boolean execute(CommandContext context) {
    oldCell = context.getPuzzle().getCellAt(position);
    if (oldCell.equals(cell)) {
      return false;
    }

    // Peers are looked up for the new cell's value. That is also the digit removeCandidate takes
    // away from them.
    peers = context.findPeers(position, cell.getValue());

    // The hint fires only if some peer other than the edited cell is affected. For example,
    // {position} alone stays silent, while {position, other} or {other} reports
    // PENCIL_MARKS_CLEARED.
    if (peers.size() > 1 || peers.size() == 1 && !peers.contains(position)) {
      context.reportEvent(HintMessage.PENCIL_MARKS_CLEARED);
    }

    redo(context);
    return true;
  }

  @Override
  public void undo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    puzzle.replaceCell(position, oldCell);
    addPencilMarks(puzzle);
  }

  @Override
  public void redo(CommandContext context) {
    Puzzle puzzle = context.getPuzzle();
    setCell(puzzle);
    // Runs after the new cell is placed. If position is among the peers, its candidate is removed
    // from the new state too.
    removePencilMarks(puzzle);
  }

  @Override
  public void writeArgs(DataOutputStream out) throws IOException {
    writePosition(out, position);
    writeCell(out, cell);
    writeCell(out, oldCell);
    writePositionSet(out, peers);
  }

  @Override
  public String toString() {
    return "SetCellCommand{" +
            "position=" + position +
            ", cell=" + cell +
            '}';
  }

  /**
   * Reads, edits and writes back each peer with replaceCell, one at a time.
   */
  private void removePencilMarks(Puzzle puzzle) {
    int digit = cell.getValue();
    for (Cell p : peers) {
      CellState peer = puzzle.getCellAt(p);
      peer.removeCandidate(digit);
      puzzle.replaceCell(p, peer);
    }
  }

  private void addPencilMarks(Puzzle puzzle) {
    int digit = cell.getValue();
    for (Cell p : peers) {
      CellState peer = puzzle.getCellAt(p);
      peer.addCandidate(digit);
      puzzle.replaceCell(p, peer);
    }
  }

  private void setCell(Puzzle puzzle) {
    puzzle.replaceCell(position, cell);
  }
}
