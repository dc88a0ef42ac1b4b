/*
 * Runs ItemRegistry through one command of each kind on a fresh puzzle and snapshots all 81 packed
 * cells after each. It then checks that undo walks back through the snapshots and redo walks
 * forward again. The same check runs on the live registry and on one rebuilt from the saved puzzle
 * and history. A second test covers the merging of consecutive pencil-mark edits on one cell. The
 * nested Context supplies the puzzle, finds peers through RegionHighlight.ALL_REGIONS and collects
 * reported events.
 */
package com.mimevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mimevel.action.ClearCommand;
import com.mimevel.action.CommandContext;
import com.mimevel.action.EliminatePencilMarksCommand;
import com.mimevel.action.RemoveValueCommand;
import com.mimevel.action.SetCellCommand;
import com.mimevel.action.SetPencilMarksCommand;
import com.mimevel.action.SetValueCommand;
import com.mimevel.command.Command;
import com.mimevel.hint.HintMessage;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.PencilMarks;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle.PuzzleRulesTest;
import com.mimevel.setting.RegionHighlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Undo and redo of every command kind through ItemRegistry, and the history's save/restore.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemRegistryTest {
    /** Peers as the game finds them with auto pencil erase on all regions. */
    public static final class Context implements CommandContext {
        final Puzzle puzzle;
        /**
         * Keeps every event passed to reportEvent, in order, so a test can assert exactly which
         * ones were raised.
         */
        final List<HintMessage> events = new ArrayList<>();

        public Context(Puzzle puzzle) {
            this.puzzle = puzzle;
        }

        @Override
        public Puzzle getPuzzle() {
            return puzzle;
        }

        @Override
        public Set<Cell> findPeers(Cell position, int digit) {
            return RegionHighlight.ALL_REGIONS.getHighlightedCells(puzzle, position, digit);
        }

        @Override
        public boolean reportEvent(HintMessage event) {
            // Returns the result of ArrayList.add, which is always true.
            return events.add(event);
        }
    }

    public static int[] snapshot(Puzzle puzzle) {
        // Each cell is packed at index row * 9 + column, so two boards compare with
        // assertArrayEquals; the loop assumes a 9 by 9 board.
        int[] cells = new int[81];
        for (int i = 0; i < 81; i++) {
            cells[i] = puzzle.getCell(i / 9, i % 9).pack();
        }
        return cells;
    }

    static CellState marks(int... digits) {
        // A cell with no value whose candidates are exactly the given digits.
        CellState cell = CellState.empty();
        cell.setCandidates(PencilMarks.of(digits));
        return cell;
    }

    @Test
    public void everyCommandUndoesAndRedoesAlsoAfterRestore() {
        Puzzle puzzle = PuzzleRulesTest.newPuzzle();
        Context context = new Context(puzzle);
        ItemRegistry registry = new ItemRegistry(context);
        // states.get(i) is the board after i commands, and index 0 is the untouched puzzle.
        List<int[]> states = new ArrayList<>();
        states.add(snapshot(puzzle));

        List<Command<CommandContext>> commands = List.of(
                new SetPencilMarksCommand(Cell.of(0, 2), PencilMarks.of(1, 2)),
                new SetValueCommand(Cell.of(0, 1), 1),
                new RemoveValueCommand(Cell.of(0, 1), 1),
                new SetCellCommand(Cell.of(1, 0), CellState.withValue(3)),
                new ClearCommand(Cell.of(0, 2)),
                new EliminatePencilMarksCommand());
        for (Command<CommandContext> command : commands) {
            // Each command must report a change; one that did not would leave the snapshots out of
            // step with the history.
            assertTrue(command.toString(), registry.execute(command));
            states.add(snapshot(puzzle));
        }
        // Setting 1 at (0,1) struck the mark 1 from its peer (0,2) and said so.
        assertEquals("2", CellState.unpack(states.get(2)[2]).getCandidates().toString());
        // The list holds only that event, so no other command in the sequence reported one.
        assertEquals(List.of(HintMessage.PENCIL_MARKS_CLEARED), context.events);
        // A command that changes nothing is not recorded.
        assertFalse(registry.execute(new RemoveValueCommand(Cell.of(0, 1), 5)));

        // The check ends with everything redone, so the live puzzle is back at its final state
        // before it is saved below.
        checkUndoRedo(registry, puzzle, states);

        Puzzle restored = PuzzleRulesTest.newPuzzle();
        // The new puzzle takes the live board's memento, so the copied history starts from the
        // same final board.
        assertTrue(restored.restoreMemento(puzzle.saveMemento()));
        ItemRegistry restoredRegistry = new ItemRegistry(new Context(restored));
        // The history travels only through save and restore, so the rebuilt registry must undo all
        // six steps and redo them.
        restoredRegistry.restore(registry.save());
        checkUndoRedo(restoredRegistry, restored, states);
    }

    private static void checkUndoRedo(ItemRegistry registry, Puzzle puzzle, List<int[]> states) {
        // The puzzle sits at the last state, so the walk starts at size - 2; with seven states,
        // undo lands on 5, 4, and so on down to 0.
        for (int i = states.size() - 2; i >= 0; i--) {
            assertTrue(registry.undo());
            assertArrayEquals("undo to " + i, states.get(i), snapshot(puzzle));
        }
        // After six undos, canUndo must report false.
        assertFalse(registry.canUndo());
        for (int i = 1; i < states.size(); i++) {
            assertTrue(registry.redo());
            assertArrayEquals("redo to " + i, states.get(i), snapshot(puzzle));
        }
        // After six redos the registry is back at its newest step, so canRedo must report false.
        assertFalse(registry.canRedo());
    }

    @Test
    public void pencilEditsOfOneCellMergeIntoOneStep() {
        Puzzle puzzle = PuzzleRulesTest.newPuzzle();
        ItemRegistry registry = new ItemRegistry(new Context(puzzle));
        registry.execute(new SetPencilMarksCommand(Cell.of(0, 1), PencilMarks.of(4)));
        registry.execute(new SetPencilMarksCommand(Cell.of(0, 1), PencilMarks.of(4, 7)));
        // Both edits of cell (0,1) make a single undo step, from empty to the marks 4 and 7.
        assertEquals(1, registry.getUndoCommands().size());

        // Editing back to where the run began leaves nothing to undo.
        registry.execute(new SetPencilMarksCommand(Cell.of(0, 1), new PencilMarks()));
        assertFalse(registry.canUndo());
        // With the merged run cancelled out, the cell is empty again.
        assertTrue(puzzle.getCell(0, 1).isEmpty());

        // A value of a cell with only marks sets no peer marks (the digit is -1).
        puzzle.setCell(0, 4, marks(0, 6));
        // The marks were placed directly on the puzzle, outside the registry, so the only recorded
        // step is this SetCellCommand.
        registry.execute(new SetCellCommand(Cell.of(0, 4), marks(6)));
        registry.undo();
        // Undo must bring back both original marks, 0 and 6.
        assertEquals(marks(0, 6), puzzle.getCell(0, 4));
    }
}
