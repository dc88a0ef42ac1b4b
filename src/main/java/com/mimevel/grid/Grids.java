/*
 * Maps each cell of a square grid to its standard rectangular box, and checks whether a board's
 * areas match that map. boxHeight picks the box shape, defaultLayout numbers the boxes row by row,
 * and isRegular compares a board against a fresh defaultLayout cell by cell.
 */
package com.mimevel.grid;

import com.mimevel.puzzle.Board;

import java.util.Arrays;

/**
 * The standard box layout of a grid.
 */
public final class Grids {
	private Grids() {
	}

	/**
	 * Box height: the largest divisor of size not above its square root (3 for 9, 2 for 6).
	 */
	private static int boxHeight(int size) {
		int height = (int) Math.sqrt(size);
		// Counts down from the rounded-down square root to the first divisor. A prime size such as
		// 7 ends at 1, which gives boxes one row high.
		while (size % height != 0) {
			height--;
		}
		return height;
	}

	/**
	 * The 0-based box index of every cell, boxes numbered row by row. For size 9, cell (4, 7) is
	 * in box 5.
	 */
	public static int[][] defaultLayout(int size) {
		int height = boxHeight(size);
		int width = size / height;
		int[][] layout = new int[size][size];
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				// size / width equals height, the number of boxes across. For size 6 (boxes 2
				// high, 3 wide), cell (5, 5) gives 2 * 2 + 1 = 5.
				layout[row][column] = (row / height) * (size / width) + column / width;
			}
		}
		return layout;
	}

	/**
	 * True if the board's areas are the standard boxes, whatever numbers they carry.
	 */
	public static boolean isRegular(Board board) {
		int size = board.getSize();
		int[][] boxes = defaultLayout(size);
		// Each area must map to exactly one box and each box to exactly one area.
		int[] boxOfArea = new int[size];
		int[] areaOfBox = new int[size];
		Arrays.fill(boxOfArea, -1);
		Arrays.fill(areaOfBox, -1);
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				int area = board.getAreaIndex(row, column);
				int box = boxes[row][column];
				if (boxOfArea[area] == -1 && areaOfBox[box] == -1) {
					boxOfArea[area] = box;
					areaOfBox[box] = area;
				} else if (boxOfArea[area] != box || areaOfBox[box] != area) {
					return false;
				}
			}
		}
		return true;
	}
}
