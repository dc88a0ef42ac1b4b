/*
 * Holds one puzzle handed out by a PuzzleSource: its board of clues and regions, its solution
 * grid, its display name and its difficulty.
 */
package com.mimevel.puzzle2;

import com.mimevel.puzzle.Board;
import com.mimevel.puzzle.Difficulty;
import com.mimevel.puzzle.ValueGrid;

public class Puzzle {
    private final PuzzleSource source;
    private final String name;
    private final Board board;
    private ValueGrid solution;
    private final Difficulty difficulty;

    /**
     * Source, board and difficulty must be non-null or the constructor throws
     * IllegalArgumentException. Name and solution may be null, and number is checked but not
     * stored.
     */
    public Puzzle(PuzzleSource source, int number, String name, Board board, ValueGrid solution, Difficulty difficulty) {
        if (source == null) {
            throw new IllegalArgumentException();
        }

        if (board == null) {
            throw new IllegalArgumentException();
        }

        if (difficulty == null) {
            throw new IllegalArgumentException();
        }

        this.source = source;
        this.name = name;
        this.board = board;
        this.solution = solution;
        this.difficulty = difficulty;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public String getName() {
        return name;
    }

    public Board getBoard() {
        return board;
    }

    public ValueGrid getSolution() {
        return solution;
    }
}
