/*
 * Command context that hands commands the wrapped puzzle, and passes itself to CommandRules to
 * judge hint messages and find conflicting cells.
 */
package com.mimevel.store;

import com.mimevel.action.CommandContext;
import com.mimevel.action.CommandRules;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Puzzle;

import java.util.Set;

/**
 * Command context backed directly by the given puzzle.
 */
public final class SafePuzzleProvider implements CommandContext {

  /**
   * getPuzzle returns this same object, so commands change this puzzle in place.
   */
  public final Puzzle puzzle;

  public SafePuzzleProvider(Puzzle puzzle) {
    this.puzzle = puzzle;
  }

  @Override
  public final Puzzle getPuzzle() {
    return puzzle;
  }

  @Override
  public boolean reportEvent(HintMessage msg) {
    return CommandRules.isAllowed(this, msg);
  }

  @Override
  public Set findPeers(Cell cell, int number) {
    return CommandRules.findConflictingCells(this, cell, number);
  }
}
