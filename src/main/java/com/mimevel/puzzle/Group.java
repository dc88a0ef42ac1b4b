/*
 * Holds the cells of one extra constraint group, copied from the list into an array; equals and
 * hashCode both treat the cells as a set.
 */
package com.mimevel.puzzle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Group {
	public final Cell[] cells;

	public Group(List<Cell> cells) {
	    this.cells = cells.toArray(new Cell[cells.size()]);
	}

	/**
	 * Equality ignores cell order and duplicates, so the same cells in any order compare equal.
	 */
	@Override
	public boolean equals(Object o) {
	    if (o == this) {
	        return true;
	    }

	    if (!(o instanceof Group)) {
	        return false;
	    }

	    Group other = (Group) o;
	    return new HashSet<>(Arrays.asList(cells)).equals(new HashSet<>(Arrays.asList(other.cells)));
	}

	@Override
	public int hashCode() {
	    // Built from the same set as equals, so equal groups hash alike, as the HashSet
	    // comparisons need.
	    return new HashSet<>(Arrays.asList(cells)).hashCode();
	}
}
