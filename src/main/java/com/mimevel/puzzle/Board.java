/*
 * Builds every constraint region of a square puzzle once, in the constructor, and indexes the
 * regions per cell so callers can ask which regions hold a cell without a search. The area map and
 * the variant's groups come from the caller. The given digits start empty and are filled through
 * setClue after construction. Every array returned is the internal one.
 */
package com.mimevel.puzzle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fixed part of a puzzle: its areas, the variant's extra groups and the given digits. Its
 * regions are the rows, the columns, the areas and the extra groups, built once, so the same
 * Region objects are handed out on every call.
 */
public class Board {
	private final int size;
	private final int[][] areaIdx;
	private final Group[] groups;
	private final int[][] givens;
	private final Region[] regions;
	private final Region[][][] regionsAt;

	/**
	 * areaIdx holds the 0-based area of every cell and is kept, not copied. Every cell starts
	 * without a given digit.
	 */
	public Board(int[][] areaIdx, Group[] extraGroups) {
		this.size = areaIdx.length;
		this.areaIdx = areaIdx;
		this.groups = extraGroups;

		// -1 marks a cell with no given digit, which is what getGivenValue then returns.
		givens = new int[size][size];
		for (int[] row : givens) {
			Arrays.fill(row, -1);
		}

		List<Region> all = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			List<Cell> row = new ArrayList<>(size);
			List<Cell> column = new ArrayList<>(size);
			for (int j = 0; j < size; j++) {
				row.add(Cell.of(i, j));
				column.add(Cell.of(j, i));
			}
			// Row i and column i are added in turn, so the regions array starts row 0, column 0,
			// row 1, column 1.
			all.add(new Region(size, RegionType.ROW, i, row));
			all.add(new Region(size, RegionType.COLUMN, i, column));
		}

		for (int area = 0; area < size; area++) {
			List<Cell> cells = new ArrayList<>(size);
			for (int r = 0; r < size; r++) {
				for (int c = 0; c < size; c++) {
					// Cells are gathered row by row; a cell whose area index is outside 0..size-1
					// joins no area region.
					if (areaIdx[r][c] == area) {
						cells.add(Cell.of(r, c));
					}
				}
			}
			all.add(new Region(size, RegionType.AREA, area, cells));
		}

		for (int i = 0; i < extraGroups.length; i++) {
			// Region copies the list into its own array, and the extra region's number is the
			// group's position in extraGroups.
			all.add(new Region(size, RegionType.EXTRA, i, Arrays.asList(extraGroups[i].cells)));
		}

		regions = all.toArray(new Region[0]);

		// Per cell, the regions holding it, in the order of regions.
		List<List<Region>> byCell = new ArrayList<>(size * size);
		for (int i = 0; i < size * size; i++) {
			byCell.add(new ArrayList<>(4));
		}
		for (Region region : regions) {
			for (Cell cell : region.cells) {
				// Regions are visited in array order, so each cell's list keeps that order; the
				// capacity of 4 only presizes the list.
				byCell.get(cell.row * size + cell.column).add(region);
			}
		}
		regionsAt = new Region[size][size][];
		for (int r = 0; r < size; r++) {
			for (int c = 0; c < size; c++) {
				regionsAt[r][c] = byCell.get(r * size + c).toArray(new Region[0]);
			}
		}
	}

	public int getSize() {
		return size;
	}

	/**
	 * value is a 0-based digit.
	 */
	public void setClue(int row, int column, int value) {
		givens[row][column] = value;
	}

	/**
	 * Returns the 0-based given digit, or -1 if the cell has none.
	 */
	public int getGivenValue(int row, int column) {
		return givens[row][column];
	}

	public int getAreaIndex(int row, int column) {
		return areaIdx[row][column];
	}

	/**
	 * Rows, columns, areas and extra groups, in that order. The array is shared; do not change it.
	 */
	public Region[] getRegions() {
		return regions;
	}

	/**
	 * The row, column, area and extra groups that hold cell. The array is shared; do not change
	 * it.
	 */
	public Region[] getRegionsAt(Cell cell) {
		return regionsAt[cell.row][cell.column];
	}

	/**
	 * The variant's extra groups, as given to the constructor.
	 */
	public Group[] getGroups() {
		return groups;
	}
}
