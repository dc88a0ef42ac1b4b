/*
 * Gives commands the puzzle they edit, the peer cells affected by placing a digit, and a way to
 * report hint events.
 */
package com.mimevel.action;

import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Puzzle;

import java.util.Set;

public interface CommandContext {
  Puzzle getPuzzle();

  Set<Cell> findPeers(Cell position, int digit);

  boolean reportEvent(HintMessage event);
}
