/*
 * Each style pairs a squiggly flag with a Variant, and every variant appears once as STANDARD and
 * once as SQUIGGLY. The declaration order fixes the ordinals that fromOrdinal decodes.
 */
package com.mimevel.puzzle;

public enum Style {
	STANDARD(false, Variant.NONE),
	SQUIGGLY(true, Variant.NONE),

    STANDARD_X(false, Variant.X),
    SQUIGGLY_X(true, Variant.X),

    STANDARD_HYPER(false, Variant.HYPER),
    SQUIGGLY_HYPER(true, Variant.HYPER),

    STANDARD_PERCENT(false, Variant.PERCENT),
    SQUIGGLY_PERCENT(true, Variant.PERCENT),

    STANDARD_COLOR(false, Variant.COLOR),
    SQUIGGLY_COLOR(true, Variant.COLOR),

    STANDARD_CENTER_DOT(false, Variant.CENTER_DOT),
    SQUIGGLY_CENTER_DOT(true, Variant.CENTER_DOT),

    STANDARD_ASTERISK(false, Variant.ASTERISK),
    SQUIGGLY_ASTERISK(true, Variant.ASTERISK),

	STANDARD_GIRANDOLA(false, Variant.GIRANDOLA),
	SQUIGGLY_GIRANDOLA(true, Variant.GIRANDOLA);

	public static Style fromOrdinal(int ordinal) {
		// Ordinal 3 gives SQUIGGLY_X, and an out-of-range ordinal throws
		// ArrayIndexOutOfBoundsException; reordering the constants would change what stored
		// ordinals mean.
		return values()[ordinal];
	}

	private final boolean squiggly;
	private final Variant variant;

	Style(boolean squiggly, Variant variant) {
		this.squiggly = squiggly;
		this.variant = variant;
	}
	
	public Variant getVariant() {
		return variant;
	}

	public boolean isSquiggly() {
		return squiggly;
	}
}
