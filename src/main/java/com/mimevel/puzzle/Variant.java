/*
 * Each variant carries a one-character code and builds its groups for size n by calling the
 * matching VariantDetector factory; NONE does not pass n on.
 */
package com.mimevel.puzzle;

public enum Variant {
	NONE('N') {
		@Override
        public Group[] createGroups(int n) {
			return VariantDetector.createNone();
		}
	},
	X('X') {
		@Override
        public Group[] createGroups(int n) {
			return VariantDetector.createX(n);
		}
	},
    HYPER('H') {
        @Override
        public Group[] createGroups(int n) {
            return VariantDetector.createHyper(n);
        }
    },
	PERCENT('P') {
		@Override
        public Group[] createGroups(int n) {
			return VariantDetector.createPercent(n);
		}
	},
	COLOR('C') {
		@Override
        public Group[] createGroups(int n) {
			return VariantDetector.createColor(n);
		}
	},
	CENTER_DOT('D') {
		@Override
        public Group[] createGroups(int n) {
			return VariantDetector.createCenterDot(n);
		}
	},
	ASTERISK('A') {
		@Override
        public Group[] createGroups(int n) {
		    return VariantDetector.createAsterisk(n);
		}
	},
	GIRANDOLA('G') {
		@Override
        public Group[] createGroups(int n) {
		    return VariantDetector.createGirandola(n);
		}
	};

	/**
	 * Linear search over the codes. An unknown code such as 'Z' returns null rather than throwing,
	 * so callers must check the result.
	 */
	public static Variant fromCode(char code) {
		for (Variant variant : values()) {
			if (variant.code == code) {
				return variant;
			}
		}
		return null;
	}

	/**
	 * Codes must stay distinct, since fromCode returns the first match in declaration order.
	 */
	private final char code;

	Variant(char code) {
		this.code = code;
	}

	public abstract Group[] createGroups(int n);
}
