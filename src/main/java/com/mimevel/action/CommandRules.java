/*
 * Static checks over a command context. As written, isAllowed accepts every hint message and
 * findConflictingCells reports no cells.
 */
package com.mimevel.action;

import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;

import java.util.Collections;
import java.util.Set;

public final class CommandRules {

  public static boolean isAllowed(CommandContext ctx, HintMessage cmd) {
    return true;

  }

  public static Set findConflictingCells(CommandContext ctx, Cell position, int digit) {
    return Collections.emptySet();
  }
}
