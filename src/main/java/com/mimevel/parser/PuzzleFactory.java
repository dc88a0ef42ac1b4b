package com.mimevel.parser;

import com.mimevel.grid.Grids;
import com.mimevel.puzzle.Board;
import com.mimevel.puzzle.Group2;
import com.mimevel.puzzle.Variant;

/**
 * Builds a Board from a text pattern: size*size givens ('.' or '1'-'9', row by row), then
 * optionally '|' and size*size area digits '1'-'9' (nothing there means the standard boxes), then
 * optionally '|' and a Variant code.
 */
public final class PuzzleFactory {
    private PuzzleFactory() {
    }

    /**
     * Throws IllegalArgumentException for a pattern that does not fit this form.
     */
    public static Board load(String pattern) {
        String[] parts = pattern.split("\\|", -1);
        if (parts.length > 3) {
            throw new IllegalArgumentException(pattern);
        }

        String givens = parts[0];
        int size = (int) Math.round(Math.sqrt(givens.length()));
        if (size * size != givens.length()) {
            throw new IllegalArgumentException(pattern);
        }

        int[][] areas;
        if (parts.length < 2 || parts[1].isEmpty()) {
            areas = Grids.defaultLayout(size);
        } else {
            areas = parseDigits(parts[1], size, pattern);
        }

        Group2[] groups = Variant.NONE.createGroups(size);
        if (parts.length == 3 && !parts[2].isEmpty()) {
            Variant variant = parts[2].length() == 1 ? Variant.fromCode(parts[2].charAt(0)) : null;
            if (variant == null) {
                throw new IllegalArgumentException(pattern);
            }
            groups = variant.createGroups(size);
        }

        Board board = new Board(areas, groups);
        for (int i = 0; i < givens.length(); i++) {
            char ch = givens.charAt(i);
            if (ch != '.') {
                board.setClue(i / size, i % size, digit(ch, size, pattern));
            }
        }
        return board;
    }

    private static int[][] parseDigits(String text, int size, String pattern) {
        if (text.length() != size * size) {
            throw new IllegalArgumentException(pattern);
        }
        int[][] result = new int[size][size];
        for (int i = 0; i < text.length(); i++) {
            result[i / size][i % size] = digit(text.charAt(i), size, pattern);
        }
        return result;
    }

    /**
     * '1' gives 0.
     */
    private static int digit(char ch, int size, String pattern) {
        int value = ch - '1';
        if (value < 0 || value >= size) {
            throw new IllegalArgumentException(pattern);
        }
        return value;
    }
}
