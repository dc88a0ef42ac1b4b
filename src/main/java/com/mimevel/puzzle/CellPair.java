/*
 * Unordered pair of cells, stored in a canonical order, so a pair built from (b, a) equals and
 * hashes like one built from (a, b).
 */
package com.mimevel.puzzle;

public class CellPair {
	public final Cell first;
	public final Cell second;
	
	public CellPair(Cell cell1, Cell cell2) {
		// The cells are swapped when cell1 sorts after cell2, so 3x1 and 0x4 become first 0x4,
		// second 3x1.
		boolean swap = cell1.compareTo(cell2) > 0;
		this.first = swap ? cell2 : cell1;
		this.second = swap ? cell1 : cell2;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		
		if (!(o instanceof CellPair)) {
			return false;
		}
		
		CellPair other = (CellPair) o;
		return first.equals(other.first) && second.equals(other.second);
	}
	
	@Override
	public int hashCode() {
		return first.hashCode() * 9901 + second.hashCode();
	}
	
	@Override
	public String toString() {
		return first + "-" + second;
	}
}
