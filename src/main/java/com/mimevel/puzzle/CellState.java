/*
 * Mutable state of one puzzle cell: a value, where -1 means no value, plus a set of candidate
 * PencilMarks. The candidates field is final, so setCandidates and copyFrom overwrite its bits
 * instead of replacing the object. pack and unpack turn the whole state into one int and back.
 */
package com.mimevel.puzzle;

public class CellState {

	private int value;
	private final PencilMarks candidates;

	private CellState(int value, PencilMarks candidates) {
		this.value = value;
		this.candidates = candidates;
	}

	public static CellState empty() {
		return new CellState(-1, new PencilMarks());
	}
	
	public static CellState withValue(int value) {
		return new CellState(value, new PencilMarks());
    }

	/**
	 * -1 gives an empty cell.
	 */
	public static CellState fromValue(int value) {
		return value == -1 ? empty() : withValue(value);
	}

	// Low 16 bits hold the value (0xffff for none), high 16 bits the candidate bits
	public static CellState unpack(int packed) {
        int packedValue = packed & 0xffff;
		// 0xffff maps back to -1, so packed 0x00060005 gives value 5 with candidate bits 0x0006.
		int value = packedValue == 0xffff ? -1 : packedValue;
		PencilMarks candidates = new PencilMarks(packed >>> 16);
		return new CellState(value, candidates);
	}	

	public CellState(CellState orig) {
		this.value = orig.value;
		this.candidates = new PencilMarks(orig.candidates);
	}

	public void addCandidates(PencilMarks candidates) {
		this.candidates.addAll(candidates);
	}

	public void addCandidate(int value) {
		this.candidates.add(value);
	}

	public void clear() {
		value = -1;
		candidates.clear();
	}

	public void clearCandidates() {
		candidates.clear();
	}

	public boolean hasCandidate(int value) {
		return candidates.contains(value);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof CellState)) {
			return false;
		}

		CellState other = (CellState) o;
		return this.value == other.value && this.candidates.equals(other.candidates);
	}

	public boolean hasValue(int v) {
		return this.value == v;
	}

	@Override
	public int hashCode() {
		return value * 17 + candidates.hashCode();
	}

	public PencilMarks getCandidates() {
		// Returns the field itself, so changes made through it alter this state.
		return candidates;
	}

	public int nextCandidate() {
	    return candidates.nextCandidate(0);
	}

	public int getValue() {
		return value;
	}

	public boolean hasCandidates() {
        return !candidates.isEmpty();
	}

	public boolean isSingleCandidate() {
	    return candidates.size() == 1;
	}

	public boolean isFilled() {
        return value != -1;
    }

	public boolean isEmpty() {
        // Empty needs both no value and no candidates, so a cell with only pencil marks is neither
        // filled nor empty.
        return value == -1 && candidates.isEmpty();
	}

	public void removeCandidate(int value) {
		candidates.remove(value);
	}

	public void clearValue() {
		value = -1;
	}

	public void copyFrom(CellState other) {
		value = other.value;
		// Copies bits into the existing marks object, so a reference obtained earlier from
		// getCandidates still belongs to this state.
		candidates.setBits(other.candidates.getBits());
	}

	public void setOnlyCandidate(int value) {
		candidates.setOnly(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value) + "[" + candidates.toString() + "]";
	}

	public void setCandidates(PencilMarks candidates) {
		this.candidates.setBits(candidates.getBits());
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int pack() {
        // Value -1 is stored as 0xffff, and the candidate bits move into the high 16 bits, so
        // value 5 with bits 0x0006 packs to 0x00060005.
        int packedValue = value == -1 ? 0xffff : value;
        return packedValue | (candidates.getBits() << 16);
	}
}
