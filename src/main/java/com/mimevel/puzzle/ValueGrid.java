/*
 * Wraps the given int array without copying it and reads entries as [row][column].
 */
package com.mimevel.puzzle;

public class ValueGrid {
	private int[][] values;

	public ValueGrid(int[][] values) {
		this.values = values;
	}
	
	public int valueAt(int row, int column) {
		return values[row][column];
	}
}
