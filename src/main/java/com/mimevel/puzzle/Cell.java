/*
 * Immutable row and column coordinate, ordered row by row, with a static cache of the 81 cells of
 * a 9x9 grid. For coordinates 0 to 8, of() hands back the same instance every time.
 */
package com.mimevel.puzzle;

public final class Cell implements Comparable<Cell> {
	private static final Cell[][] grid = new Cell[9][9];

	static {
		for (int r = 0; r < 9; r++) {
			for (int c = 0; c < 9; c++) {
				grid[r][c] = new Cell(r, c);
			}
		}
	}
	
	public final int row;
	public final int column;

	private Cell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public static Cell of(int row, int column) {
		if (row < 9 && column < 9) {
			return grid[row][column];
		}

		// Coordinates of 9 or more get a new, uncached instance, so compare cells with equals
		// rather than ==.
		return new Cell(row, column);
	}

	@Override
    public int compareTo(Cell o) {
		// Rows are compared first, so 1x5 sorts before 2x0.
		int rowComp = this.row - o.row;
		if (rowComp != 0) {
			return rowComp;
		}

		return this.column - o.column;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof Cell)) {
			return false;
		}

		Cell other = (Cell) o;
		return this.row == other.row && this.column == other.column;
	}

	@Override
	public int hashCode() {
		// Cell 2x3 hashes to 2*9901+3 = 19805.
		return row * 9901 + column;
	}

	@Override
	public String toString() {
		return row + "x" + column;
	}
}
