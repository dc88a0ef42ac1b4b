/*
 * An indexed collection of puzzles with a display name, a count and a close hook.
 */
package com.mimevel.puzzle2;

public interface PuzzleSource {
    Puzzle getPuzzle(int index);

    String getName();

    int size();

    void close();
}
