/*
 * Generates the cell groups of each puzzle variant for an n x n grid, and recognises a board's
 * variant by rebuilding each candidate set of groups and comparing it with the board's. The create
 * methods take only the grid size, so the is methods rebuild the groups on every call. Positions
 * follow from b = box(n) and m = n / 2.
 */
package com.mimevel.puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the extra groups of each Variant and tells which variant a board's groups are. Cells are
 * 0-based (row, column); b is the box side, 3 for a 9x9 grid.
 */
public final class VariantDetector {
	private VariantDetector() {
	}

	public static boolean isPlain(Board board) {
		// Any board with no extra groups counts as plain, whatever its areas are.
		return board.getGroups().length == 0;
	}

	public static boolean isX(Board board) {
		return hasGroups(board, createX(board.getSize()));
	}

	public static boolean isHyper(Board board) {
		return hasGroups(board, createHyper(board.getSize()));
	}

	public static boolean isPercent(Board board) {
		return hasGroups(board, createPercent(board.getSize()));
	}

	public static boolean isColor(Board board) {
		return hasGroups(board, createColor(board.getSize()));
	}

	public static boolean isCenterDot(Board board) {
		return hasGroups(board, createCenterDot(board.getSize()));
	}

	public static boolean isAsterisk(Board board) {
		return hasGroups(board, createAsterisk(board.getSize()));
	}

	public static boolean isGirandola(Board board) {
		return hasGroups(board, createGirandola(board.getSize()));
	}

	/**
	 * Compares as sets, so neither the order of the groups nor of their cells matters.
	 */
	private static boolean hasGroups(Board board, Group[] groups) {
		// Duplicate groups collapse, so a board that lists the same group twice still matches.
		return new HashSet<>(Arrays.asList(board.getGroups())).equals(new HashSet<>(Arrays.asList(groups)));
	}

	public static Group[] createNone() {
		return new Group[0];
	}

	/**
	 * The main diagonal and the anti-diagonal.
	 */
	public static Group[] createX(int n) {
		List<Cell> main = new ArrayList<>(n);
		List<Cell> anti = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			main.add(Cell.of(i, i));
			// On 9x9, main runs from (0,0) to (8,8) and anti runs from (0,8) to (8,0).
			anti.add(Cell.of(i, n - 1 - i));
		}
		return new Group[]{new Group(main), new Group(anti)};
	}

	/**
	 * Four b x b windows, one cell in from each corner: (1,1), (1,5), (5,1), (5,5) on 9x9.
	 */
	public static Group[] createHyper(int n) {
		int b = box(n);
		// far = n - 1 - b, so on 9x9 the windows start at rows and columns 1 and 5 and cover 1-3
		// and 5-7, each one cell in from the edge.
		int far = n - 1 - b;
		return new Group[]{window(1, 1, b), window(1, far, b), window(far, 1, b), window(far, far, b)};
	}

	/**
	 * The anti-diagonal and the windows at (1,1) and (5,5) on 9x9.
	 */
	public static Group[] createPercent(int n) {
		int b = box(n);
		int far = n - 1 - b;
		// createX(n)[1] is the anti-diagonal; the main diagonal that createX also builds is
		// dropped.
		return new Group[]{createX(n)[1], window(1, 1, b), window(far, far, b)};
	}

	/**
	 * Group k holds the k-th cell (row-major) of every box.
	 */
	public static Group[] createColor(int n) {
		int b = box(n);
		Group[] groups = new Group[n];
		for (int k = 0; k < n; k++) {
			List<Cell> cells = new ArrayList<>(n);
			for (int br = 0; br < b; br++) {
				for (int bc = 0; bc < b; bc++) {
					// k / b picks the row and k % b the column inside each box. On 9x9, k = 4
					// gives the box centres (1,1), (1,4) through (7,7).
					cells.add(Cell.of(b * br + k / b, b * bc + k % b));
				}
			}
			groups[k] = new Group(cells);
		}
		return groups;
	}

	/**
	 * The centre cell of every box.
	 */
	public static Group[] createCenterDot(int n) {
		int b = box(n);
		List<Cell> cells = new ArrayList<>(n);
		for (int br = 0; br < b; br++) {
			for (int bc = 0; bc < b; bc++) {
				// b / 2 is the middle offset, which is 1 when b is 3.
				cells.add(Cell.of(b * br + b / 2, b * bc + b / 2));
			}
		}
		return new Group[]{new Group(cells)};
	}

	/**
	 * On 9x9: (1,4), (2,2), (2,6), (4,1), (4,4), (4,7), (6,2), (6,6), (7,4).
	 */
	public static Group[] createAsterisk(int n) {
		int m = n / 2;
		return new Group[]{new Group(Arrays.asList(
				Cell.of(1, m), Cell.of(2, 2), Cell.of(2, n - 3),
				Cell.of(m, 1), Cell.of(m, m), Cell.of(m, n - 2),
				Cell.of(n - 3, 2), Cell.of(n - 3, n - 3), Cell.of(n - 2, m)))};
	}

	/**
	 * On 9x9: (0,0), (0,8), (1,4), (4,1), (4,4), (4,7), (7,4), (8,0), (8,8).
	 */
	public static Group[] createGirandola(int n) {
		int m = n / 2;
		return new Group[]{new Group(Arrays.asList(
				Cell.of(0, 0), Cell.of(0, n - 1), Cell.of(1, m),
				Cell.of(m, 1), Cell.of(m, m), Cell.of(m, n - 2),
				Cell.of(n - 2, m), Cell.of(n - 1, 0), Cell.of(n - 1, n - 1)))};
	}

	private static int box(int n) {
		// Rounds the square root, so 9 gives 3 and 16 gives 4.
		return (int) Math.round(Math.sqrt(n));
	}

	private static Group window(int row, int column, int b) {
		List<Cell> cells = new ArrayList<>(b * b);
		// Adds the cells of the b x b block whose top-left is (row, column), row by row.
		for (int r = row; r < row + b; r++) {
			for (int c = column; c < column + b; c++) {
				cells.add(Cell.of(r, c));
			}
		}
		return new Group(cells);
	}
}
