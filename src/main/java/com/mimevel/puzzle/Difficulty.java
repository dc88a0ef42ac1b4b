package com.mimevel.puzzle;

// Ordered from easiest to hardest, UNKNOWN last
public enum Difficulty {
	VERY_EASY,
	EASY,
	MODERATE,
	CHALLENGING,
	TRICKY,
	HARD,
	VERY_HARD,
	EXTREME,
	/**
	 * Ordinal comparison ranks UNKNOWN above EXTREME, so exclude it first.
	 */
	UNKNOWN
}
