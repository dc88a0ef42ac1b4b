/*
 * Checks every shipped puzzle file for each variation: opens key_1 to key_8 through
 * PuzzleSourceFactory and walks every puzzle inside. The style of the variation's own sample board
 * is the reference, and every asset puzzle, rebuilt as a model Puzzle, must match it. check() then
 * verifies the solution against every region and the givens against the solution.
 */
package com.mimevel.puzzle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mimevel.Variation;
import com.mimevel.puzzle.Board;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Difficulty;
import com.mimevel.puzzle.Region;
import com.mimevel.puzzle.Style;
import com.mimevel.puzzle.ValueGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every shipped puzzle file opens through the app's own reader, and every puzzle's solution fills
 * each row, column, area and extra group of its board once with every digit.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPuzzlesTest {
    @Test
    public void everyAssetPuzzleHasAValidSolution() {
        for (Variation variation : Variation.VARIATIONS) {
            // The style is computed once per variation and reused for all 8 difficulty files.
            Style style = new com.mimevel.puzzle.Puzzle("", variation.getPuzzle(), null, Difficulty.EASY).getStyle();
            for (int d = 1; d <= 8; d++) {
                String name = variation.getKey() + "_" + d;
                PuzzleSource source = PuzzleSourceFactory.open(RuntimeEnvironment.getApplication(),
                        AssetUris.toAssetUri(name));
                assertTrue(name, source.size() > 0);
                for (int i = 0; i < source.size(); i++) {
                    Puzzle puzzle = source.getPuzzle(i);
                    String label = name + " #" + i;
                    // The file suffix d maps to Difficulty.values()[d - 1], so _1 matches the
                    // first constant.
                    assertEquals(label, Difficulty.values()[d - 1], puzzle.getDifficulty());
                    check(label, puzzle.getBoard(), puzzle.getSolution());
                    assertEquals(label, style, new com.mimevel.puzzle.Puzzle(puzzle.getName(), puzzle.getBoard(),
                            puzzle.getSolution(), puzzle.getDifficulty()).getStyle());
                }
            }
        }
    }

    private static void check(String label, Board board, ValueGrid solution) {
        int size = board.getSize();
        assertEquals(label, 9, size);
        // Rows, columns and areas give 3 × 9 = 27 regions, and each extra group adds one more.
        assertEquals(label, 3 * size + board.getGroups().length, board.getRegions().length);
        for (Region region : board.getRegions()) {
            int seen = 0;
            for (Cell cell : region.cells) {
                // Digits are 0-based, so a full region sets bits 0..8, giving 0x1ff = (1 << 9) -
                // 1. Together with the cell count of 9 below, this means each digit appears
                // exactly once, because a repeat would leave some bit unset.
                seen |= 1 << solution.valueAt(cell.row, cell.column);
            }
            assertEquals(label + " " + region, (1 << size) - 1, seen);
            assertEquals(label + " " + region, size, region.cells.length);
        }
        int givens = 0;
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                int given = board.getGivenValue(r, c);
                // -1 marks a cell with no given.
                if (given != -1) {
                    givens++;
                    assertEquals(label, solution.valueAt(r, c), given);
                }
            }
        }
        // A puzzle must have at least one given and cannot be a full grid.
        assertTrue(label, givens > 0 && givens < size * size);
    }
}
