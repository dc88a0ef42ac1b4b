/*
 * Picks the cells to highlight for a digit around a chosen cell. OFF returns an empty set; the
 * other two constants call collectCells, which scans every region containing the cell and keeps
 * the cells that still hold the digit as a candidate. STANDARD_REGIONS skips regions of type
 * EXTRA, while ALL_REGIONS includes them.
 */
package com.mimevel.setting;

import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.puzzle.Region;
import com.mimevel.puzzle.RegionType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum RegionHighlight {
	OFF {
		@Override
		public Set<Cell> getHighlightedCells(Puzzle puzzle, Cell cell, int digit) {
			return Collections.emptySet();
		}
	},
	
	STANDARD_REGIONS {
		@Override
		public Set<Cell> getHighlightedCells(Puzzle puzzle, Cell cell, int digit) {
			return collectCells(puzzle, cell, digit, false);
		}
	},
	
	ALL_REGIONS {
		@Override
		public Set<Cell> getHighlightedCells(Puzzle puzzle, Cell cell, int digit) {
			return collectCells(puzzle, cell, digit, true);
		}
	};

	public abstract Set<Cell> getHighlightedCells(Puzzle puzzle, Cell cell, int digit);
	
	/**
	 * A HashSet is used because a cell can lie in several of the scanned regions, such as a row
	 * and a box, and must appear once; the chosen cell itself is included when it has the
	 * candidate.
	 */
	Set<Cell> collectCells(Puzzle puzzle, Cell cell, int digit, boolean includeAll) {
		final Region[] regions = puzzle.getRegionsAt(cell);
		final Set<Cell> result = new HashSet<>();
		for (Region region : regions) {
			if (!includeAll && region.type == RegionType.EXTRA)
				continue;

			for (Cell cellInRegion : region.cells) {
				// The candidate check reads each cell through puzzle.getCellAt, so it reflects the
				// puzzle's current cell state.
				if (puzzle.getCellAt(cellInRegion).hasCandidate(digit))
					result.add(cellInRegion);
			}
		}
		return result;
	}
}
