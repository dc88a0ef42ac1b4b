package com.mimevel.puzzle;

import com.mimevel.grid.Grids;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the current state of a Sudoku puzzle. Stores the board state and provides
 * high-level methods for updating the state.
 */
public class Puzzle {

    private static final Logger log = LoggerFactory.getLogger("MimevelPuzzle");

    private final int size;

    private final Board board;

    /**
     * May be null; cell error checks are then skipped and hasSolutionSource returns false.
     */
    private ValueGrid solutionSource;

    private final Style style;

    private final Difficulty difficulty;

    private final int[][] groupIndexes;

    private final int[] areaColors;

    private final int colorCount;

    /**
     * Null means not yet computed; resetCaches clears it whenever cell values change.
     */
    private Boolean solvedCache;

    /**
     * Number of filled cells.
     */
    private int filledCount = -1;

    /**
     * Number of given cells.
     */
    private int givenCountCache = -1;

    private Layout statisticsCache = null;

    /**
     * Cells in the grid, indexed by [row][column]. Each cell can hold a candidate set or
     * a value.
     */
    private CellState[][] cells;

    private PuzzleListener listener;

    private HashSet<CellPair> conflicts;

    private HashSet<Cell> errorCells;

    /**
     * Records which checks have run; it is saved in and restored from mementos.
     */
    private EnumSet<PuzzleAction> actions;

    /**
     * Listener for events in {@link Puzzle}.
     */
    public interface PuzzleListener {

        /**
         * Called when the puzzle changes.
         *
         * @param puzzle the puzzle that changed
         */
        public void onPuzzleChanged(Puzzle puzzle);
    }

    /**
     * Constants are saved by ordinal, so reordering or removing them changes how existing mementos
     * decode.
     */
    private enum PuzzleAction {
        ELIMINATE_PENCIL_MARKS,
        CHECK_REGION_ERRORS,
        CHECK_CELL_ERRORS,
    }

    /**
     * Creates a puzzle from the given board.
     */
    public Puzzle(String name, Board board,
                  ValueGrid solutionSource, Difficulty difficulty) {
        if (board == null) {
            throw new IllegalArgumentException();
        }
        if (difficulty == null) {
            throw new IllegalArgumentException();
        }

        this.size = board.getSize();
        this.board = board;
        this.solutionSource = solutionSource;
        // Throws IllegalArgumentException when the board matches no known variant, so construction
        // fails for such boards.
        this.style = detectStyle(board);
        this.difficulty = difficulty;

        groupIndexes = createGroupIndexes(board);
        cells = createCells(board);

        // Colors must exist before computeColorCount, which derives the count from them.
        areaColors = new AreaColorGenerator().generateColors(board, style.isSquiggly());
        colorCount = computeColorCount();

        conflicts = new HashSet<CellPair>();
        errorCells = new HashSet<>();
        actions = EnumSet.noneOf(PuzzleAction.class);
    }

    /**
     * Highest area color plus one. For example, colors {0, 2, 1, 2} give 3, and an empty color
     * array gives 0.
     */
    private int computeColorCount() {
        int max = -1;
        for (int color : areaColors) {
            max = Math.max(max, color);
        }
        return max + 1;
    }

    /**
     * Returns the difficulty of this puzzle.
     *
     * @return the difficulty
     */
    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * Returns the style of this board: standard or squiggly, with its variant.
     *
     * @return the style
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Returns the set of conflicting cell pairs (cell pairs with duplicated values, these are
     * possible solution errors). This methods returns a live set, not a copy.
     *
     * @return the set of conflicting cell pairs
     */
    public HashSet<CellPair> getConflicts() {
        return conflicts;
    }

    /**
     * Returns the set of cells whose value differs from the solution. This methods returns
     * a live set, not a copy.
     *
     * @return the set of incorrect cells
     */
    public HashSet<Cell> getErrorCells() {
        return errorCells;
    }

    /**
     * Also drops pos from the error cells. Returns true only if at least one conflict pair was
     * removed. The iterator's remove avoids ConcurrentModificationException while scanning.
     */
    private boolean removeConflictsInvolving(Cell pos) {
        errorCells.remove(pos);

        if (conflicts.isEmpty()) {
            return false;
        }

        boolean result = false;
        Iterator<CellPair> i = conflicts.iterator();

        while (i.hasNext()) {
            CellPair conflict = i.next();
            if (pos.equals(conflict.first) || pos.equals(conflict.second)) {
                i.remove();
                result = true;
            }
        }

        return result;
    }

    /**
     * On a 9x9 grid, a value placed in exactly 9 cells stays in the map. A value placed in 8 or 10
     * cells is dropped.
     */
    private Map<Integer, List<Cell>> groupCellsByValue() {
        Map<Integer, List<Cell>> map = new HashMap<>(size);

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                CellState cell = cells[row][column];

                if (cell.isFilled()) {
                    Integer value = cell.getValue();

                    List<Cell> positions = map.get(value);
                    if (positions == null) {
                        positions = new ArrayList<Cell>(size);
                        map.put(value, positions);
                    }

                    positions.add(Cell.of(row, column));
                }
            }
        }

        // Keep only values that are placed exactly size times
        Iterator<Map.Entry<Integer, List<Cell>>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            if (i.next().getValue().size() != size) {
                i.remove();
            }
        }

        return map;
    }

    /**
     * Returns the {@link Region}s that {@code pos} belongs to.
     *
     * @param pos the cell position
     * @return the {@link Region}s
     */
    public Region[] getRegionsAt(Cell pos) {
        return board.getRegionsAt(pos);
    }

    /**
     * Non-given cells get -1 from getGivenValue and pass it on to CellState.fromValue.
     */
    private static CellState[][] createCells(Board board) {
        int size = board.getSize();
        CellState[][] cells = new CellState[size][size];

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                int value = board.getGivenValue(row, column);
                cells[row][column] = CellState.fromValue(value);
            }
        }

        return cells;
    }

    /**
     * Cells outside every group keep -1. A cell in several groups ends with the index of the last
     * group listed.
     */
    private static int[][] createGroupIndexes(Board board) {
        int size = board.getSize();
        int[][] groupIdx = new int[size][size];

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                groupIdx[row][column] = -1;
            }
        }

        int i = 0;
        for (Group group : board.getGroups()) {
            for (Cell pos : group.cells) {
                groupIdx[pos.row][pos.column] = i;
            }

            i++;
        }

        return groupIdx;
    }

    /**
     * Replaces the current state with the state read from a memento.
     *
     * @return {@code true} if the state was replaced, {@code false} if it was invalid
     */
    private boolean restoreMemento(CellState[][] cells, HashSet<CellPair> conflicts,
                                   HashSet<Cell> errorPositions,
                                   EnumSet<PuzzleAction> actions) {
        // readCells always builds a square array, so comparing row counts is enough to match the
        // grid shape used below.
        if (cells.length != this.cells.length) {
            log.warn("Memento cells length incorrect");
            return false;
        }

        // A memento that changes any given value is rejected. Nothing is assigned until both
        // checks pass.
        if (!isConsistentWithSolution(cells)) {
            log.warn("Invalid cell value in memento");
            return false;
        }

        this.cells = cells;
        this.conflicts = conflicts;
        this.errorCells = errorPositions;
        this.actions = actions;

        resetCaches();
        return true;
    }

    /**
     * Compares only given cells against the board's given values. solutionSource is not consulted,
     * and non-given cells pass unchecked.
     */
    private boolean isConsistentWithSolution(CellState[][] cells) {
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                int expected = board.getGivenValue(row, column);
                if (expected == -1) {
                    continue;
                }
                CellState cell = cells[row][column];
                if (cell.getValue() != expected) {
                    log.warn("Position = [{},{}], cell = {}, expected value = {}", row, column, cell, expected);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * givenCountCache is left alone because givens come from the board and never change.
     */
    private void resetCaches() {
        solvedCache = null;
        filledCount = -1;
        statisticsCache = null;
    }

    /**
     * Returns the width and height of the grid in cells.
     *
     * @return the width and height of the grid in cells
     */
    public int getSize() {
        return size;
    }

    public int getColorCount() {
        return colorCount;
    }

    /**
     * Returns the index of the extra group to which the cell in this position belongs, or -1.
     *
     * @param row    the cell row
     * @param column the cell column
     * @return the index of the extra group to which the cell in this position belongs, or -1
     */
    public int getGroupIndex(int row, int column) {
        return groupIndexes[row][column];
    }

    /**
     * Returns {@code true} if the cell in this position belongs to an extra group {@code false}
     * otherwise.
     *
     * @param row    the cell row
     * @param column the cell column
     * @return {@code true} if the cell in this position belongs to an extra group {@code false}
     * otherwise
     */
    public boolean hasGroup(int row, int column) {
        return groupIndexes[row][column] != -1;
    }

    /**
     * Returns the area index of the cell at the specified row and column.
     *
     * @param row    the cell row
     * @param column the cell column
     * @return the area index of the cell at the specified row and column
     */
    public int getAreaIndex(int row, int column) {
        return board.getAreaIndex(row, column);
    }

    /**
     * Returns the area color of the cell at the specified row and column.
     *
     * @param row    the cell row
     * @param column the cell column
     * @return the area color of the cell at the specified row and column
     */
    public int getAreaColor(int row, int column) {
        int index = board.getAreaIndex(row, column);
        return areaColors[index];
    }

    /**
     * Collects pairs of cells that hold the same value within a region.
     */
    private void checkRegionConflicts(boolean includeExtra) {
        actions.add(PuzzleAction.CHECK_REGION_ERRORS);

        // Recomputes from scratch. Each repeat is paired with the first cell holding that value in
        // the region: a value at A, B and C gives (A,B) and (A,C).
        conflicts.clear();
        // Indexed by value, so cell values must lie in 0..size-1.
        Cell[] sources = new Cell[size];

        for (Region region : board.getRegions()) {
            // skip extra regions unless requested
            if (!includeExtra && region.type == RegionType.EXTRA) {
                continue;
            }

            for (int value = 0; value < size; value++) {
                sources[value] = null;
            }

            for (Cell pos : region.cells) {
                CellState cell = cells[pos.row][pos.column];
                if (cell.isFilled()) {
                    int value = cell.getValue();

                    if (sources[value] != null) {
                        addConflict(sources[value], pos);
                    } else {
                        sources[value] = pos;
                    }
                }
            }
        }
    }

    /**
     * Compares actual values in the sudoku with the solution and adds incorrect cells to
     * {@code this.errorCells}.
     */
    private void updateCellErrors(boolean checkCells) {
        // Without a solution, or when not requested, the existing error cells are left unchanged
        // rather than cleared.
        if (!checkCells || solutionSource == null) {
            return;
        }

        errorCells.clear();
        actions.add(PuzzleAction.CHECK_CELL_ERRORS);

        for (int row = 0; row < size; ++row) {
            for (int column = 0; column < size; ++column) {
                CellState cell = cells[row][column];
                if (!cell.isFilled()) {
                    continue;
                }
                int expectedValue = solutionSource.valueAt(row, column);
                if (!cell.hasValue(expectedValue)) {
                    errorCells.add(Cell.of(row, column));
                }
            }
        }
    }

    /**
     * Adds a conflict to {@code this.conflicts} if not already present.
     */
    private void addConflict(Cell position1, Cell position2) {
        conflicts.add(new CellPair(position1, position2));
    }

    /**
     * Returns the set of {@link Region}s which have all their cells filled and contain all
     * sudoku values.
     *
     * @return the set of filled regions
     */
    private Set<Region> findFilledRegions() {
        // One scratch array is reused for every region; isRegionUnique clears it first.
        boolean[] found = new boolean[size];
        Set<Region> filled = null;

        for (Region region : board.getRegions()) {
            if (isRegionUnique(region, found)) {
                if (filled == null) {
                    filled = new HashSet<>();
                }
                filled.add(region);
            }
        }

        // Collections.emptySet is immutable, so callers must not add to the result.
        return (filled != null) ? filled : Collections.emptySet();
    }

    /**
     * Fails on the first unfilled cell or repeated value. Values index found, so they must lie in
     * 0..size-1.
     */
    private boolean isRegionUnique(Region region, boolean[] found) {
        Arrays.fill(found, false);

        for (Cell pos : region.cells) {
            CellState cell = cells[pos.row][pos.column];
            if (!cell.isFilled()) {
                return false;
            }

            int value = cell.getValue();
            if (found[value]) {
                return false;
            }

            found[value] = true;
        }

        return true;
    }

    /**
     * Returns the given {@link CellState} at at the position in {@code row} and {@code column}.
     * This methods returns a copy of the {@link CellState} object.
     *
     * @param row    the row
     * @param column the column
     * @return the {@link CellState} at {@code row, column}
     */
    public CellState getCell(int row, int column) {
        return new CellState(cells[row][column]);
    }

    /**
     * Returns a copy of the {@link CellState} at {@code pos}.
     */
    public CellState getCellAt(Cell pos) {
        return new CellState(cells[pos.row][pos.column]);
    }

    public void setCell(int row, int column, CellState cell) {
        replaceCell(Cell.of(row, column), cell);
    }

    public void replaceCell(Cell pos, CellState newCell) {
        CellState oldCell = cells[pos.row][pos.column];
        // Equality is tested first, so storing an unchanged state into a given cell is a silent
        // no-op rather than an exception.
        if (oldCell.equals(newCell)) {
            // Nothing to do
            return;
        }

        if (isGiven(pos.row, pos.column)) {
            throw new IllegalArgumentException();
        }

        // Copies into the existing object, so the caller keeps ownership of newCell and later
        // changes to it do not reach the grid.
        cells[pos.row][pos.column].copyFrom(newCell);

        // Only pairs and error marks involving this cell are dropped. Other cells' conflicts stay
        // until the next validate.
        removeConflictsInvolving(pos);
        resetCaches();

        notifyListener();
    }

    /**
     * Removes all pencil marks from the sudoku.
     */
    public void clearPencilMarks() {
        boolean wasChanged = false;

        for (int row = 0; row < size; ++row) {
            for (int column = 0; column < size; ++column) {
                // Avoid clearing flags for positions where there are none
                if (cells[row][column].hasCandidates()) {
                    cells[row][column].clearCandidates();
                    wasChanged = true;
                }
            }
        }

        if (wasChanged) {
            notifyListener();
        }
    }

    public void setListener(PuzzleListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        // Read once into a local so a concurrent setListener cannot clear it between the check and
        // the call.
        PuzzleListener l = listener;
        if (l != null) {
            l.onPuzzleChanged(this);
        }
    }

    /**
     * Returns the total number of cells in this sudoku.
     *
     * @return the total number of cells in this sudoku.
     */
    private int getTotalCells() {
        return size * size;
    }

    /**
     * Returns the number of given cells.
     *
     * @return the number of cells marked as given
     */
    public int getGivenCount() {
        // -1 marks "not yet counted".
        if (givenCountCache == -1) {
            givenCountCache = countGivenCells();
        }
        return givenCountCache;
    }

    /**
     * Returns the number of cells in this sudoku that are not filled (see
     * {@link CellState#isFilled()}).
     *
     * @return the number of unfilled cells in this sudoku
     */
    public int getEmptyCellCount() {
        // Cached filled count; resetCaches sets it back to -1 after any cell change.
        if (filledCount == -1) {
            filledCount = countFilledCells();
        }
        return getTotalCells() - filledCount;
    }

    /**
     * Checks whether {@code (row, column)} is a given position.
     *
     * @param row    the cell row
     * @param column the cell column
     * @return {@code true} if {@code (row, column)} is a given position, {@code false}
     * otherwise
     */
    public boolean isGiven(int row, int column) {
        return board.getGivenValue(row, column) != -1;
    }

    private int countGivenCells() {
        int size = cells.length;
        int result = 0;

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                if (isGiven(row, column)) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Returns the number of filled cells in this sudoku (see
     * {@link CellState#isFilled()}).
     *
     * @return the number of filled cells in this sudoku (see
     * {@link CellState#isFilled()}).
     */
    private int countFilledCells() {
        int size = cells.length;
        int result = 0;

        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                if (cells[row][column].isFilled()) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Checks whether the sudoku has any non-given cells that are not empty
     * (see {@link CellState#isEmpty()} and {@link #isGiven(int, int)}).
     *
     * @return {@code true} if the sudoku has such cells,
     * {@code false} otherwise
     */
    public boolean hasEnteredCell() {
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                // True as soon as one non-given cell is not empty. Givens are ignored whatever
                // their state.
                if (!isGiven(row, column) && !cells[row][column].isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks whether this puzzle is complete.
     *
     * @return {@code true} if this puzzle is complete, {@code false} otherwise
     */
    public boolean isComplete() {
        return getEmptyCellCount() == 0;
    }

    /**
     * Checks whether there are any conflicts or incorrect cells on this board.
     *
     * @return {@code true} if there are conflicts or incorrect cells, {@code false} otherwise
     */
    public boolean hasErrors() {
        return !conflicts.isEmpty() || !errorCells.isEmpty();
    }

    /**
     * Checks whether every cell is filled and no region holds a value twice. The result
     * is cached until the puzzle changes.
     *
     * @return {@code true} if the puzzle is correct, {@code false} otherwise
     */
    public boolean isSolved() {
        if (solvedCache == null) {
            solvedCache = verifySolution();
        }

        return solvedCache;
    }

    private boolean verifySolution() {
        // optimization: not all empty cells are filled
        if (getEmptyCellCount() != 0) {
            return false;
        }

        // Every region must hold each value only once
        Cell[] sources = new Cell[size];

        for (Region region : board.getRegions()) {
            for (int i = 0; i < size; i++) {
                sources[i] = null;
            }

            for (Cell pos : region.cells) {
                int value = cells[pos.row][pos.column].getValue();
                if (sources[value] != null) {
                    return false;
                }
                sources[value] = pos;
            }
        }

        return true;
    }

    public void reset() {
        // Rebuilds from the board's givens, discarding all entries and pencil marks.
        cells = createCells(board);
        // Cleared in place, so sets returned by getConflicts and getErrorCells stay live. A
        // memento restore replaces these sets instead.
        conflicts.clear();
        errorCells.clear();
        actions = EnumSet.noneOf(PuzzleAction.class);

        resetCaches();

        notifyListener();
    }

    /**
     * Returns true when errors were found. Region conflicts, including extra regions, are always
     * checked; checkCells only enables comparison with the solution. The listener is notified even
     * when nothing changed.
     */
    public boolean validate(boolean checkCells) {
        checkRegionConflicts(true);
        updateCellErrors(checkCells);
        boolean errors = hasErrors();
        notifyListener();
        return errors;
    }

    public boolean hasSolutionSource() {
        return solutionSource != null;
    }

    /**
     * Removes all pencil marks that are in conflict with the filled cells.
     *
     * @return number of pencil marks that were removed
     */
    public int eliminatePencilMarks() {
        // Filling first adds values that no unfilled cell lists yet; elimination then strikes
        // those ruled out by filled cells. The returned count covers only the removals.
        actions.add(PuzzleAction.ELIMINATE_PENCIL_MARKS);
        fillPencilMarks();
        return eliminatePencilMarks(getFilledPositions());
    }

    public boolean hasEliminatedPencilMarks() {
        return actions.contains(PuzzleAction.ELIMINATE_PENCIL_MARKS);
    }

    private Set<Cell> getFilledPositions() {
        Set<Cell> result = new HashSet<Cell>();
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                if (cells[row][column].isFilled()) {
                    result.add(Cell.of(row, column));
                }
            }
        }
        return result;
    }

    /**
     * Removes all pencil marks that are in conflict with cells in {@code positions}
     *
     * @return number of pencil marks that were removed
     */
    private int eliminatePencilMarks(Set<Cell> positions) {
        int totalCount = 0;

        // A target sharing several regions with the source is visited more than once. The
        // candidate is gone after the first removal, so it is counted once.
        for (Cell sourcePos : positions) {
            int value = cells[sourcePos.row][sourcePos.column].getValue();
            for (Region region : board.getRegionsAt(sourcePos)) {
                for (Cell targetPos : region.cells) {
                    if (positions.contains(targetPos)) {
                        continue;
                    }

                    // Skipping givens keeps replaceCell from throwing.
                    if (isGiven(targetPos.row, targetPos.column)) {
                        continue;
                    }

                    // Each removal goes through replaceCell, so the listener fires once per
                    // removed mark.
                    if (tryRemoveCandidate(targetPos, value)) {
                        totalCount++;
                    }
                }
            }
        }

        return totalCount;
    }

    /**
     * Removes {@code value} from the pencil marks at {@code targetPos} if
     * possible.
     *
     * @param targetPos   the cell position
     * @param value   the value to remove
     * @return {@code true} if the value was removed, {@code false} if it was not present.
     */
    private boolean tryRemoveCandidate(Cell targetPos, int value) {
        // A copy is changed because replaceCell compares against the stored cell; editing the
        // stored cell in place would look like no change.
        CellState oldCell = cells[targetPos.row][targetPos.column];
        if (oldCell.hasCandidate(value)) {
            CellState newCell = new CellState(oldCell);
            newCell.removeCandidate(value);
            replaceCell(targetPos, newCell);
            return true;
        } else {
            return false;
        }
    }

    /**
     * On failure the current state is untouched and no listener is notified.
     */
    public boolean restoreMemento(byte[] memento) {
        boolean isRestored = restoreFromBytes(memento);
        if (isRestored) {
            notifyListener();
        }
        return isRestored;
    }

    /**
     * Layout: one version byte (must be 1), then one compression flag byte, then cells, conflicts,
     * error cells and actions. The part after the flag is gzip-compressed when the flag is
     * nonzero.
     */
    private boolean restoreFromBytes(byte[] memento) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(memento);

        // An empty array reads -1 here and is rejected.
        int version = buffer.read();
        if (version != 1) {
            log.error("Invalid memento version: {}", version);
            return false;
        }

        boolean isCompressed = buffer.read() != 0;

        try {
            DataInputStream in;
            if (isCompressed) {
                in = new DataInputStream(new GZIPInputStream(buffer));
            } else {
                in = new DataInputStream(buffer);
            }

            try {
                CellState[][] cells = readCells(in);
                HashSet<CellPair> conflicts = readConflicts(in);
                HashSet<Cell> errors = readPositionSet(in);
                EnumSet<PuzzleAction> actions = readActions(in);

                return restoreMemento(cells, conflicts, errors, actions);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log.error("Error restoring memento", e);
            return false;
        }
    }

    private static EnumSet<PuzzleAction> readActions(DataInput in) throws IOException {
        // readChar yields an unsigned 16-bit count, 0 to 65535.
        char numActions = in.readChar();

        PuzzleAction[] values = PuzzleAction.values();
        EnumSet<PuzzleAction> result = EnumSet.noneOf(PuzzleAction.class);

        for (int i = 0; i < numActions; ++i) {
            // Each entry is an ordinal into PuzzleAction.values().
            result.add(values[in.readChar()]);
        }

        return result;
    }

    private static HashSet<Cell> readPositionSet(DataInput in) throws IOException {
        char numPositions = in.readChar();
        HashSet<Cell> result = new HashSet<Cell>(numPositions);

        for (int i = 0; i < numPositions; i++) {
            result.add(Cell.of(in.readChar(), in.readChar()));
        }

        return result;
    }

    private static HashSet<CellPair> readConflicts(DataInput in) throws IOException {
        char numConflicts = in.readChar();
        HashSet<CellPair> result = new HashSet<CellPair>(numConflicts);

        for (int i = 0; i < numConflicts; i++) {
            Cell pos1 = Cell.of(in.readChar(), in.readChar());
            Cell pos2 = Cell.of(in.readChar(), in.readChar());
            result.add(new CellPair(pos1, pos2));
        }

        return result;
    }

    private static CellState[][] readCells(DataInput in) throws IOException {
        // A row count follows, then numRows*numRows packed ints in row-major order. A 9x9 grid is
        // 2 + 81*4 = 326 bytes before compression.
        char numRows = in.readChar();

        CellState[][] result = new CellState[numRows][numRows];

        for (int row = 0; row < numRows; ++row) {
            CellState[] rowResult = result[row];
            for (int column = 0; column < numRows; ++column) {
                rowResult[column] = CellState.unpack(in.readInt());
            }
        }

        return result;
    }

    public byte[] saveMemento() {
        byte[] memento = createMemento();
        log.debug("Puzzle memento size: {}", memento.length);
        return memento;
    }

    private byte[] createMemento() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(256);

        final int mementoVersion = 1;
        // Version and flag are written raw, ahead of the gzip stream, so they can be read without
        // decompressing.
        buffer.write(mementoVersion);

        // compressed
        buffer.write(1);

        try {
            DataOutputStream out = new DataOutputStream(new GZIPOutputStream(buffer));

            writeCells(out, cells);
            writeConflicts(out, conflicts);
            writePositionSet(out, errorCells);
            writeActions(out, actions);

            // Closing writes the gzip trailer; reading buffer before this would give a truncated
            // stream. Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        return buffer.toByteArray();
    }

    /**
     * writeChar keeps the low 16 bits, so counts and coordinates must stay within 0..65535. Field
     * order must match the read methods.
     */
    private static void writeActions(DataOutput out, EnumSet<PuzzleAction> actions) throws IOException {
        out.writeChar(actions.size());
        for (PuzzleAction action : actions) {
            out.writeChar(action.ordinal());
        }
    }

    private static void writePositionSet(DataOutput out, HashSet<Cell> result) throws IOException {
        out.writeChar(result.size());
        for (Cell pos : result) {
            out.writeChar(pos.row);
            out.writeChar(pos.column);
        }
    }

    private static void writeConflicts(DataOutput out, HashSet<CellPair> conflicts) throws IOException {
        out.writeChar(conflicts.size());
        for (CellPair conflict : conflicts) {
            out.writeChar(conflict.first.row);
            out.writeChar(conflict.first.column);
            out.writeChar(conflict.second.row);
            out.writeChar(conflict.second.column);
        }
    }

    private static void writeCells(DataOutput out, CellState[][] cells) throws IOException {
        int size = cells.length;
        out.writeChar(size);

        for (int row = 0; row < size; ++row) {
            CellState[] rowCells = cells[row];
            for (int column = 0; column < size; ++column) {
                out.writeInt(rowCells[column].pack());
            }
        }
    }

    public Layout getStatistics() {
        // Cached until resetCaches. Every input here depends only on givens and filled cell
        // values.
        if (statisticsCache == null) {
            Set<Region> completedRegions = findFilledRegions();
            Map<Integer, List<Cell>> usedNumbers = groupCellsByValue();
            float completion = computeCompletion();

            statisticsCache = new Layout(completedRegions, usedNumbers, completion);
        }
        return statisticsCache;
    }

    /**
     * Adds the values that no unfilled cell has as a pencil mark to every unfilled cell.
     */
    private void fillPencilMarks() {
        PencilMarks missing = buildPencilMarks();
        // Nothing to add when every value is either listed by some unfilled cell or fully placed.
        if (missing.isEmpty()) {
            return;
        }

        for (int row = 0; row < size; ++row) {
            for (int column = 0; column < size; ++column) {
                if (!cells[row][column].isFilled()) {
                    // Copied so setCell sees a difference, resets caches and notifies.
                    CellState cell = new CellState(cells[row][column]);
                    cell.addCandidates(missing);
                    setCell(row, column, cell);
                }
            }
        }
    }

    /**
     * Starts with all values, then removes each candidate listed by any unfilled cell and each
     * value placed size times. On 9x9, if unfilled cells list only 0..7 and value 8 is placed 5
     * times, the result is {8}. With 8 placed 9 times, the result is empty.
     */
    private PencilMarks buildPencilMarks() {
        PencilMarks missing = PencilMarks.full(size);
        int[] cellCounts = new int[size];

        for (int row = 0; row < size; ++row) {
            for (int column = 0; column < size; ++column) {
                CellState cell = cells[row][column];
                if (cell.isFilled()) {
                    ++cellCounts[cell.getValue()];
                } else {
                    missing.removeAll(cell.getCandidates());
                }
            }
        }

        for (int i = 0; i < size; ++i) {
            if (cellCounts[i] == size) {
                missing.remove(i);
            }
        }

        return missing;
    }

    /**
     * Mirrors eliminatePencilMarks() without changing anything. marks.contains(value) stands for
     * marks that fillPencilMarks would add first. Keep the two in step.
     */
    public boolean hasEliminableCandidates() {
        PencilMarks marks = buildPencilMarks();
        Set<Cell> positions = getFilledPositions();
        for (Cell sourcePos : positions) {
            int value = cells[sourcePos.row][sourcePos.column].getValue();
            for (Region region : board.getRegionsAt(sourcePos)) {
                for (Cell targetPos : region.cells) {
                    if (positions.contains(targetPos)) {
                        continue;
                    }

                    if (isGiven(targetPos.row, targetPos.column)) {
                        continue;
                    }

                    if (marks.contains(value) || isCandidate(targetPos, value)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean isCandidate(Cell pos, int value) {
        CellState cell = cells[pos.row][pos.column];
        return cell.hasCandidate(value);
    }

    /**
     * The first matching check wins, so their order decides the variant of a board that fits
     * several.
     */
    private static Style detectStyle(Board board) {
        if (Grids.isRegular(board)) {
            if (VariantDetector.isPlain(board)) {
                return Style.STANDARD;
            } else if (VariantDetector.isX(board)) {
                return Style.STANDARD_X;
            } else if (VariantDetector.isHyper(board)) {
                return Style.STANDARD_HYPER;
            } else if (VariantDetector.isPercent(board)) {
                return Style.STANDARD_PERCENT;
            } else if (VariantDetector.isColor(board)) {
                return Style.STANDARD_COLOR;
            } else if (VariantDetector.isCenterDot(board)) {
                return Style.STANDARD_CENTER_DOT;
            } else if (VariantDetector.isAsterisk(board)) {
                return Style.STANDARD_ASTERISK;
            } else if (VariantDetector.isGirandola(board)) {
                return Style.STANDARD_GIRANDOLA;
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            if (VariantDetector.isPlain(board)) {
                return Style.SQUIGGLY;
            } else if (VariantDetector.isX(board)) {
                return Style.SQUIGGLY_X;
            } else if (VariantDetector.isHyper(board)) {
                return Style.SQUIGGLY_HYPER;
            } else if (VariantDetector.isPercent(board)) {
                return Style.SQUIGGLY_PERCENT;
            } else if (VariantDetector.isColor(board)) {
                return Style.SQUIGGLY_COLOR;
            } else if (VariantDetector.isCenterDot(board)) {
                return Style.SQUIGGLY_CENTER_DOT;
            } else if (VariantDetector.isAsterisk(board)) {
                return Style.SQUIGGLY_ASTERISK;
            } else if (VariantDetector.isGirandola(board)) {
                return Style.SQUIGGLY_GIRANDOLA;
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    private float computeCompletion() {
        // Share of non-given cells that are filled. For example, 81 cells with 30 givens and 11
        // empty give 1 - 11/51 ≈ 0.78. With every cell given, total is 0 and the result is NaN.
        int total = size * size - getGivenCount();
        return 1f - getEmptyCellCount() / (float) total;
    }
}
