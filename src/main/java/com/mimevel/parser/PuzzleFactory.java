/*
 * Parses a text pattern into a Board. It splits off the optional area and variant sections, builds
 * the board's areas and extra groups, then writes each given digit as a 0-based clue.
 */
package com.mimevel.parser;

import com.mimevel.grid.Grids;
import com.mimevel.puzzle.Board;
import com.mimevel.puzzle.Variant;

/**
 * Builds a Board from a text pattern: size*size givens ('.' or '1'-'9', row by row), then
 * optionally '|' and size*size area digits '1'-'9' (nothing there means the standard boxes), then
 * optionally '|' and a Variant code.
 */
public final class PuzzleFactory {
    private PuzzleFactory() {
    }

    public static Board load(String pattern) {
        // The -1 limit keeps trailing empty sections, so "givens|" yields an empty second part and
        // falls back to the standard boxes.
        String[] parts = pattern.split("\\|", -1);
        String givens = parts[0];
        // 81 givens give size 9, and 36 give size 6.
        int size = (int) Math.round(Math.sqrt(givens.length()));

        int[][] areas = parts.length < 2 || parts[1].isEmpty()
                ? Grids.defaultLayout(size)
                : parseDigits(parts[1], size);
        Variant variant = parts.length < 3 || parts[2].isEmpty()
                ? Variant.NONE
                : Variant.fromCode(parts[2].charAt(0));

        Board board = new Board(areas, variant.createGroups(size));
        for (int i = 0; i < givens.length(); i++) {
            char ch = givens.charAt(i);
            if (ch != '.') {
                // Index i lands at row i / size, column i % size. With size 9, i = 10 is (1, 1),
                // and a '5' there becomes clue 4.
                board.setClue(i / size, i % size, ch - '1');
            }
        }
        return board;
    }

    /**
     * '1' gives 0.
     */
    private static int[][] parseDigits(String text, int size) {
        int[][] result = new int[size][size];
        for (int i = 0; i < text.length(); i++) {
            result[i / size][i % size] = text.charAt(i) - '1';
        }
        return result;
    }
}
