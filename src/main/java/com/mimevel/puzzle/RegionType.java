package com.mimevel.puzzle;

/**
 * The kind of a Region, held in its type field.
 */
public enum RegionType {
	ROW,
	COLUMN,
	AREA,
	EXTRA
}
