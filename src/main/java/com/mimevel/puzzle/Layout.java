/*
 * Holds a puzzle's set of regions and a map from number keys to lists of cells, and compares two
 * layouts to find what the second one adds. changedCells gathers the cells of regions and numbers
 * present in l2 but absent from l1, while hasNewNumbers only reports whether any such number
 * exists. The set differences depend on Region equality.
 */
package com.mimevel.puzzle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Layout {
	private final Set<Region> regions;
	private final Map<Integer, List<Cell>> cellsByNumber;

	/**
	 * Rejects null collections; the third argument is not stored.
	 */
	Layout(Set<Region> regions, Map<Integer, List<Cell>> cellsByNumber, float ignoredDifficultyMetric) {
		if (regions == null) {
			throw new IllegalArgumentException();
		}

		if (cellsByNumber == null) {
			throw new IllegalArgumentException();
		}

		this.regions = regions;
		this.cellsByNumber = cellsByNumber;
	}

	public static Set<Cell> changedCells(Layout l1, Layout l2) {
		// The same instance on both sides means nothing was added.
		if (l1 == l2) {
			return Collections.emptySet();
		}
		
		Set<Region> addedRegions = new HashSet<>(l2.regions);
		addedRegions.removeAll(l1.regions);
		
		Set<Integer> addedNumbers = new HashSet<>(l2.cellsByNumber.keySet());
		addedNumbers.removeAll(l1.cellsByNumber.keySet());
		
		// Removals alone do not count, so a region or number present only in l1 contributes no
		// cells.
		if (addedRegions.isEmpty() && addedNumbers.isEmpty()) {
			return Collections.emptySet();
		}

		Set<Cell> changedCells = new HashSet<>();
		for (Region region : addedRegions) {
			Collections.addAll(changedCells, region.cells); 
		}
		
		for (Integer number : addedNumbers) {
			changedCells.addAll(l2.cellsByNumber.get(number));
		}

		return changedCells;
	}

	public static boolean hasNewNumbers(Layout l1, Layout l2) {
		if (l1 == l2) {
			return false;
		}
		
		for (Integer number : l2.cellsByNumber.keySet()) {
			if (!l1.cellsByNumber.containsKey(number)) {
				return true;
			}
		}
		
		return false;
	}

	public boolean hasNumber(int number) {
		return cellsByNumber.containsKey(number);
	}
}
