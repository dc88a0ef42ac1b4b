/*
 * Describes one constraint region by its kind, its number within that kind and its cells. It also
 * carries a PencilMarks that starts empty and is reachable only from its own package.
 */
package com.mimevel.puzzle;

import java.util.Arrays;
import java.util.List;

public final class Region {
	public final RegionType type;

	public final int number;

	public final Cell[] cells;
	
	final PencilMarks state;

	/**
	 * The list is copied into a new array. The size argument is not stored.
	 */
	public Region(int size, RegionType type, int number, List<Cell> cells) {
		this.type = type;
		this.number = number;
		this.cells = cells.toArray(new Cell[cells.size()]);
		this.state = new PencilMarks();
	}

	/**
	 * Keeps the caller's array itself, so later writes to it show through here.
	 */
	public Region(int size, RegionType type, int number, Cell[] cells) {
		this.type = type;
		this.number = number;
		this.cells = cells;
		this.state = new PencilMarks();
	}

	@Override
	public String toString() {
		return "Region " + type + " " + number + ": " + Arrays.asList(cells);
	}
}
