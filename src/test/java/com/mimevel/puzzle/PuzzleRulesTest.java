/*
 * Tests the puzzle model on one fixed grid: solution() gives a complete valid standard grid, and
 * newPuzzle() turns it into a board with 27 givens plus the full solution for checking. Each test
 * builds a fresh puzzle, changes cells only through setCell, and then reads counts, conflict and
 * error sets, pencil marks, mementos or the detected style. The 0-based digit convention runs
 * through every test: a cell value 0 is shown as '1' in a pattern, and -1 means no digit.
 */
package com.mimevel.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mimevel.Variation;
import com.mimevel.grid.Grids;
import com.mimevel.parser.PuzzleFactory;

import org.junit.Test;

import java.util.Arrays;

/**
 * The rules of the puzzle model: entering and clearing, checking, pencil-mark elimination, the
 * memento and the variant a pattern describes.
 */
public class PuzzleRulesTest {
    /** A valid standard solution, 0-based: row r is shifted by 3r + r/3. */
    public static int solution(int r, int c) {
        // Rows 0, 1 and 2 shift by 0, 3 and 6, rows 3, 4 and 5 by 1, 4 and 7, and rows 6, 7 and 8
        // by 2, 5 and 8. So row 4, column 0 gives (12 + 1 + 0) % 9 = 4. Each row is a rotation of
        // 0..8, and the three rows of a band cover all nine digits in every box.
        return (r * 3 + r / 3 + c) % 9;
    }

    /** Givens where (r + c) % 3 == 0, the rest empty. */
    public static Puzzle newPuzzle() {
        // The pattern is 81 characters in row-major order, with '1' + value for a given and '.'
        // for an empty cell. In each row three columns pass the (r + c) % 3 test, which gives 27
        // givens and 54 empty cells.
        StringBuilder pattern = new StringBuilder();
        int[][] grid = new int[9][9];
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                grid[r][c] = solution(r, c);
                pattern.append((r + c) % 3 == 0 ? (char) ('1' + grid[r][c]) : '.');
            }
        }
        // The full grid goes in as the solution, so validate(true) and isSolved can compare
        // entries against it.
        return new Puzzle("#1", PuzzleFactory.load(pattern.toString()), new ValueGrid(grid), Difficulty.EASY);
    }

    @Test
    public void valuesAndPencilMarksAreSetAndCleared() {
        Puzzle puzzle = newPuzzle();
        assertEquals(27, puzzle.getGivenCount());
        assertEquals(54, puzzle.getEmptyCellCount());
        assertFalse(puzzle.hasEnteredCell());

        // Neither (0,1) nor (0,2) passes (r + c) % 3 == 0, so both can be written. (0,0) is a
        // given.
        puzzle.setCell(0, 1, CellState.withValue(solution(0, 1)));
        CellState marks = CellState.empty();
        marks.setCandidates(PencilMarks.of(2, 5));
        puzzle.setCell(0, 2, marks);

        assertEquals(solution(0, 1), puzzle.getCell(0, 1).getValue());
        // A cell holding only marks still counts as empty, so only the value at (0,1) takes the
        // count from 54 to 53.
        assertEquals("25", puzzle.getCell(0, 2).getCandidates().toString());
        assertEquals(53, puzzle.getEmptyCellCount());
        assertTrue(puzzle.hasEnteredCell());
        // A given cannot be overwritten.
        assertThrows(IllegalArgumentException.class, () -> puzzle.setCell(0, 0, CellState.withValue(1)));

        // Clearing marks leaves entered values in place.
        puzzle.clearPencilMarks();
        assertFalse(puzzle.getCell(0, 2).hasCandidates());
        assertTrue(puzzle.getCell(0, 1).isFilled());

        // Reset empties every entered cell and keeps the givens.
        puzzle.reset();
        assertEquals(54, puzzle.getEmptyCellCount());
        assertEquals(solution(0, 0), puzzle.getCell(0, 0).getValue());
    }

    @Test
    public void pencilMarksPackInSixteenBitsAndIgnoreNoDigit() {
        // full(9) sets the nine low bits, so 0x1ff shows that the add(-1) before it changed
        // nothing. After removing 0, 1 and 4 the marks are {2,3,5,6,7,8}, so get(2), the third
        // remaining digit, is 5. Because 4 is gone, nextCandidate(4) also lands on 5, and with
        // nothing at or past 9 it gives -1.
        PencilMarks marks = PencilMarks.full(9);
        assertEquals(9, marks.size());
        marks.remove(-1);
        marks.add(-1);
        assertFalse(marks.contains(-1));
        assertEquals(0x1ff, marks.getBits());
        marks.removeAll(PencilMarks.of(0, 1, 4));
        assertEquals(5, marks.get(2));
        assertEquals(5, marks.nextCandidate(4));
        assertEquals(-1, marks.nextCandidate(9));

        CellState cell = CellState.empty();
        cell.setCandidates(marks);
        // The round trip is checked twice, once with marks alone and once with a value as well, so
        // both parts must survive pack and unpack.
        assertEquals(cell, CellState.unpack(cell.pack()));
        cell.setValue(8);
        assertEquals(cell, CellState.unpack(cell.pack()));
    }

    @Test
    public void validateFindsConflictsAndErrorsAgainstTheSolution() {
        Puzzle puzzle = newPuzzle();
        // (0,1) repeats the given digit of (0,3) in row 0.
        puzzle.setCell(0, 1, CellState.withValue(solution(0, 3)));
        // (1,1) holds a wrong digit that clashes with nothing.
        puzzle.setCell(1, 1, CellState.withValue(6));

        // validate returns true when it marks something. Without the solution flag it reports only
        // the row clash, as a pair of the given (0,3) and the entered (0,1), and leaves the error
        // set empty.
        assertTrue(puzzle.validate(false));
        assertEquals(Arrays.asList(new CellPair(Cell.of(0, 3), Cell.of(0, 1))),
                Arrays.asList(puzzle.getConflicts().toArray()));
        assertTrue(puzzle.getErrorCells().isEmpty());

        // With the solution both entries are wrong. (0,1) holds solution(0,3), which is not its
        // own digit, and (1,1) holds 6 against solution 4.
        assertTrue(puzzle.validate(true));
        assertEquals(2, puzzle.getErrorCells().size());
        assertTrue(puzzle.getErrorCells().contains(Cell.of(1, 1)));

        // Changing a cell drops its own marks only.
        puzzle.setCell(0, 1, CellState.empty());
        // Emptying (0,1) removes its conflict pair and its error mark, while the mark on (1,1)
        // stays, so one error remains.
        assertTrue(puzzle.getConflicts().isEmpty());
        assertEquals(1, puzzle.getErrorCells().size());

        puzzle.setCell(1, 1, CellState.empty());
        // With only givens left, nothing can be marked, so validate returns false.
        assertFalse(puzzle.validate(true));
        assertFalse(puzzle.isSolved());
    }

    @Test
    public void extraGroupsTakePartInConflicts() {
        // Two 1s on the main diagonal break only the X group.
        String givens = "1........" + "........." + "........." + "........." + "........."
                + "........." + "........." + "........." + "........1";
        // The givens (0,0) and (8,8) share no row, column or box, so only the main diagonal sees
        // them twice. The "||X" tail adds the X group with no area section between the bars. Both
        // puzzles have no solution, so only rule checks apply.
        Puzzle x = new Puzzle("x", PuzzleFactory.load(givens + "||X"), null, Difficulty.EASY);
        Puzzle plain = new Puzzle("n", PuzzleFactory.load(givens), null, Difficulty.EASY);
        assertTrue(x.validate(false));
        assertFalse(plain.validate(false));
    }

    @Test
    public void completedGridIsSolved() {
        // Every non-given cell is filled with its solution digit.
        Puzzle puzzle = newPuzzle();
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (!puzzle.isGiven(r, c)) {
                    puzzle.setCell(r, c, CellState.withValue(solution(r, c)));
                }
            }
        }
        assertTrue(puzzle.isComplete());
        assertTrue(puzzle.isSolved());
        assertTrue(puzzle.getStatistics().hasNumber(8));

        // Swapping two digits in a row keeps it complete but not solved.
        puzzle.setCell(0, 1, CellState.withValue(solution(0, 2)));
        puzzle.setCell(0, 2, CellState.withValue(solution(0, 1)));
        assertTrue(puzzle.isComplete());
        assertFalse(puzzle.isSolved());
    }

    @Test
    public void eliminationStrikesMarksSeenByFilledCells() {
        // The fresh puzzle has no marks, yet after elimination the loop below finds every empty
        // cell holding its unseen digits. So elimination fills mark-less cells from a full set
        // before striking.
        Puzzle puzzle = newPuzzle();
        assertTrue(puzzle.hasEliminableCandidates());
        int removed = puzzle.eliminatePencilMarks();

        assertTrue(removed > 0);
        assertTrue(puzzle.hasEliminatedPencilMarks());
        assertFalse(puzzle.hasEliminableCandidates());
        // Every empty cell keeps exactly the digits none of its row, column or box holds.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (puzzle.isGiven(r, c)) {
                    continue;
                }
                PencilMarks expected = PencilMarks.full(9);
                // Empty peers, the cell itself included, give -1, which remove ignores as checked
                // above.
                for (Region region : puzzle.getRegionsAt(Cell.of(r, c))) {
                    for (Cell peer : region.cells) {
                        expected.remove(puzzle.getCellAt(peer).getValue());
                    }
                }
                assertEquals(r + "x" + c, expected, puzzle.getCell(r, c).getCandidates());
                // No given in a cell's regions can hold its solution digit, so that digit always
                // survives.
                assertTrue(expected.contains(solution(r, c)));
            }
        }
    }

    @Test
    public void mementoRestoresCellsMarksAndChecks() {
        Puzzle puzzle = newPuzzle();
        // (0,1) gets the digit given at (0,0), so the memento carries a conflict, error marks, a
        // mark-only cell and the elimination flag all at once.
        puzzle.setCell(0, 1, CellState.withValue(solution(0, 0)));
        CellState marks = CellState.empty();
        marks.setCandidates(PencilMarks.of(3, 7));
        puzzle.setCell(4, 6, marks);
        puzzle.validate(true);
        puzzle.eliminatePencilMarks();
        byte[] memento = puzzle.saveMemento();

        Puzzle restored = newPuzzle();
        // restoreMemento accepts the memento here because the restored puzzle is built from the
        // same pattern.
        assertTrue(restored.restoreMemento(memento));
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                assertEquals(puzzle.getCell(r, c), restored.getCell(r, c));
            }
        }
        assertEquals(puzzle.getConflicts(), restored.getConflicts());
        assertEquals(puzzle.getErrorCells(), restored.getErrorCells());
        assertTrue(restored.hasEliminatedPencilMarks());

        // A memento of another puzzle's givens is refused and changes nothing.
        Puzzle other = new Puzzle("x", PuzzleFactory.load("2" + ".".repeat(80)), null, Difficulty.EASY);
        // The other puzzle gives digit 2 at (0,0), so the memento does not match its givens and
        // restoreMemento returns false.
        assertFalse(other.restoreMemento(memento));
        assertTrue(other.getCell(0, 1).isEmpty());
    }

    @Test
    public void patternsOfEveryVariationGiveTheirStyle() {
        // The order follows the first ten entries of Variation.VARIATIONS, index for index.
        Style[] expected = {Style.STANDARD, Style.STANDARD_X, Style.STANDARD_HYPER, Style.STANDARD_PERCENT,
                Style.STANDARD_COLOR, Style.SQUIGGLY, Style.SQUIGGLY_X, Style.SQUIGGLY_HYPER,
                Style.SQUIGGLY_PERCENT, Style.SQUIGGLY_COLOR};
        for (int i = 0; i < expected.length; i++) {
            Board board = Variation.VARIATIONS[i].getPuzzle();
            assertEquals(Variation.VARIATIONS[i].getKey(), expected[i],
                    new Puzzle("p", board, null, Difficulty.EASY).getStyle());
        }
        // The other variants' groups are told apart too.
        for (Variant variant : new Variant[]{Variant.CENTER_DOT, Variant.ASTERISK, Variant.GIRANDOLA}) {
            // Each board uses the default 9 areas plus the variant's own groups, so the groups
            // alone decide the variant.
            Board board = new Board(Grids.defaultLayout(9), variant.createGroups(9));
            assertEquals(variant, new Puzzle("p", board, null, Difficulty.EASY).getStyle().getVariant());
        }
        // Groups of no variant make a board unusable.
        assertThrows(IllegalArgumentException.class, () -> new Puzzle("p",
                new Board(Grids.defaultLayout(9), VariantDetector.createX(8)), null, Difficulty.EASY));
        // The area string makes each row an area, a layout other than the default boxes, and that
        // alone makes the style SQUIGGLY.
        assertEquals(Style.SQUIGGLY, new Puzzle("p", PuzzleFactory.load(".".repeat(81) + "|"
                + "111111111222222222333333333444444444555555555666666666777777777888888888999999999"), null,
                Difficulty.EASY).getStyle());
    }
}
