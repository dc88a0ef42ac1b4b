/*
 * Builds the command for a digit applied to a cell, choosing add or remove from the cell's current
 * state so that repeating a digit undoes it.
 */
package com.mimevel.input;

import com.mimevel.action.CommandContext;
import com.mimevel.action.RemoveValueCommand;
import com.mimevel.action.SetPencilMarksCommand;
import com.mimevel.action.SetValueCommand;
import com.mimevel.command.Command;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.PencilMarks;

class ActionFactory {
  public static Command<CommandContext> createPencilMarkToggle(
      InputHost view, Cell cell, int digit) {
    // The PencilMarks returned by getCandidates is mutated directly, and that same object is then
    // passed into the command.
    PencilMarks pm = view.getCellState(cell).getCandidates();
    if (pm.contains(digit)) {
      pm.remove(digit);
    } else {
      pm.add(digit);
    }
    // The command carries the whole resulting candidate set, not just the toggled digit.
    return new SetPencilMarksCommand(cell, pm);
  }

  public static Command<CommandContext> createValueAction(InputHost view, Cell cell, int digit) {
    // Example: pressing 5 on a cell holding 5 yields a removal, while pressing 5 on an empty cell
    // sets it.
    return view.getCellState(cell).hasValue(digit)
        ? new RemoveValueCommand(cell, digit)
        : new SetValueCommand(cell, digit);
  }
}
