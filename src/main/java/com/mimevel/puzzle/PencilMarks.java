/*
 * Mutable bit set of candidate digits backed by one int. Every writer masks its input or combines
 * values that are already masked, so bits never leaves 0..0xffff, and equals and hashCode use that
 * int directly.
 */
package com.mimevel.puzzle;

/**
 * A set of digits packed in 16 bits: bit i stands for digit i (digits are 0-based). Digits outside
 * 0..15, such as -1 for "no digit", are never members; adding or removing them does nothing.
 */
public final class PencilMarks {
	private int bits;

	public PencilMarks() {
	}

	/**
	 * Only the low 16 bits are kept.
	 */
	public PencilMarks(int bits) {
		this.bits = bits & 0xffff;
	}

	public PencilMarks(PencilMarks other) {
		this.bits = other.bits;
	}

	/**
	 * Digits 0..n-1.
	 */
	public static PencilMarks full(int n) {
		// n = 9 gives 0x1ff, digits 0 to 8; n = 16 gives 0xffff, and n = 17 is cut back to 0xffff
		// by the constructor's mask.
		return new PencilMarks((1 << n) - 1);
	}

	public static PencilMarks of(int... digits) {
		PencilMarks result = new PencilMarks();
		for (int digit : digits) {
			result.add(digit);
		}
		return result;
	}

	private static int bit(int digit) {
		return digit >= 0 && digit < 16 ? 1 << digit : 0;
	}

	public void add(int digit) {
		bits |= bit(digit);
	}

	public void remove(int digit) {
		bits &= ~bit(digit);
	}

	public boolean contains(int digit) {
		return (bits & bit(digit)) != 0;
	}

	public void addAll(PencilMarks other) {
		bits |= other.bits;
	}

	public void removeAll(PencilMarks other) {
		bits &= ~other.bits;
	}

	public void retainAll(PencilMarks other) {
		bits &= other.bits;
	}

	public boolean containsAll(PencilMarks other) {
		// An empty other is always contained.
		return (bits & other.bits) == other.bits;
	}

	public void clear() {
		bits = 0;
	}

	public boolean isEmpty() {
		return bits == 0;
	}

	public int size() {
		return Integer.bitCount(bits);
	}

	/**
	 * Returns the k-th smallest digit (k is 0-based), or -1 if the set has no more than k digits.
	 */
	public int get(int k) {
		int digit = nextCandidate(0);
		// Steps k times from the smallest member. For {1, 4, 6}, k = 2 gives 6 and k = 3 gives -1.
		for (int i = 0; i < k && digit != -1; i++) {
			digit = nextCandidate(digit + 1);
		}
		return digit;
	}

	/**
	 * Returns the smallest digit not below from, or -1 if there is none.
	 */
	public int nextCandidate(int from) {
		if (from >= 16) {
			return -1;
		}
		// -1 << from clears the bits below from. Math.max holds a negative from at 0, because Java
		// would use only the low five bits of a negative shift count. For bits 10110 and from 2,
		// rest is 10100, so the result is 2.
		int rest = bits & (-1 << Math.max(from, 0));
		return rest == 0 ? -1 : Integer.numberOfTrailingZeros(rest);
	}

	/**
	 * Makes digit the only member; -1 leaves the set empty.
	 */
	public void setOnly(int digit) {
		bits = bit(digit);
	}

	public void setBits(int bits) {
		this.bits = bits & 0xffff;
	}

	public int getBits() {
		return bits;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof PencilMarks)) {
			return false;
		}

		return bits == ((PencilMarks) o).bits;
	}

	@Override
	public int hashCode() {
		return bits;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Digits are written 0-based with no separator, so {0, 3} prints as 03.
		for (int digit = nextCandidate(0); digit != -1; digit = nextCandidate(digit + 1)) {
			sb.append(digit);
		}
		return sb.toString();
	}
}
