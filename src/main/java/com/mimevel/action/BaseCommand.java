/*
 * Gives undoable puzzle commands a shared binary encoding and whole-grid snapshots. Subclasses
 * write their arguments with the write helpers in writeArgs. Their CREATOR readers must call the
 * matching read helpers in the same order, since the stream carries no field tags. A grid is
 * stored as one size byte followed by size×size packed cells, row by row. Positions and counts
 * each take one unsigned byte, so each must lie in 0–255.
 */
package com.mimevel.action;

import com.mimevel.command.Command;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.PencilMarks;
import com.mimevel.puzzle.Puzzle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared binary read/write helpers and whole-grid snapshots for undoable commands; version selects
 * the CREATOR_V reader of the written form.
 */
public abstract class BaseCommand implements Command<CommandContext> {
  /**
   * Returned by getVersion. Each subclass shown passes 1 and is read back by its CREATOR_V1.
   */
  private final int version;

  protected BaseCommand(int version) {
    this.version = version;
  }

  protected static CellState readCell(DataInputStream in) throws IOException {
    return CellState.unpack(in.readInt());
  }

  /**
   * Reads the size byte, then size×size cells, so the grid is always square. A 9×9 grid takes 1 +
   * 81×4 = 325 bytes.
   */
  protected static CellState[][] readGrid(DataInputStream in) throws IOException {
    int size = in.readUnsignedByte();
    CellState[][] cells = new CellState[size][size];
    for (int row = 0; row < size; row++) {
      for (int col = 0; col < size; col++) {
        cells[row][col] = readCell(in);
      }
    }
    return cells;
  }

  protected static Cell readPosition(DataInputStream in) throws IOException {
    return Cell.of(in.readUnsignedByte(), in.readUnsignedByte());
  }

  /**
   * A count of zero yields the shared empty set, which cannot be added to. Any other count gives a
   * HashSet sized to the count, so duplicate positions collapse into one.
   */
  protected static Set<Cell> readPositionSet(DataInputStream in) throws IOException {
    int n = in.readUnsignedByte();
    if (n == 0) {
      return Collections.emptySet();
    }
    Set<Cell> positions = new HashSet<>(n);
    for (int i = 0; i < n; i++) {
      positions.add(readPosition(in));
    }
    return positions;
  }

  /**
   * 255 is the stream marker for -1: writeDigit(-1) writes 0xFF and this maps it back. Real digits
   * must therefore stay within 0–254.
   */
  protected static int readDigit(DataInputStream in) throws IOException {
    int digit = in.readUnsignedByte();
    return digit != 255 ? digit : -1;
  }

  protected static PencilMarks readPencilMarks(DataInputStream in) throws IOException {
    return new PencilMarks(in.readUnsignedShort());
  }

  protected static void writeCell(DataOutputStream out, CellState cell) throws IOException {
    out.writeInt(cell.pack());
  }

  /**
   * Only grid.length is written, and it drives both loops, so the grid must be square. writeByte
   * keeps only the low eight bits, so a size above 255 would not read back.
   */
  protected static void writeGrid(DataOutputStream out, CellState[][] grid) throws IOException {
    int size = grid.length;
    out.writeByte(size);
    for (int row = 0; row < size; row++) {
      for (int col = 0; col < size; col++) {
        writeCell(out, grid[row][col]);
      }
    }
  }

  protected static void writePosition(DataOutputStream out, Cell position) throws IOException {
    out.writeByte(position.row);
    out.writeByte(position.column);
  }

  /**
   * The count is one byte, so at most 255 positions survive a round trip. The set's iteration
   * order sets the write order, and readPositionSet does not depend on that order.
   */
  protected static void writePositionSet(DataOutputStream out, Set<Cell> positions) throws IOException {
    out.writeByte(positions.size());
    for (Cell position : positions) {
      writePosition(out, position);
    }
  }

  protected static void writeDigit(DataOutputStream out, int digit) throws IOException {
    out.writeByte(digit != -1 ? digit : 255);
  }

  protected static void writePencilMarks(DataOutputStream out, PencilMarks pencilMarks) throws IOException {
    out.writeShort(pencilMarks.getBits());
  }

  @Override
  public int getVersion() {
    return version;
  }

  /**
   * Commands do not merge unless a subclass overrides this. Null keeps the two commands as
   * separate entries.
   */
  @Override
  public Command<CommandContext> mergeWith(Command<CommandContext> command) {
    return null;
  }

  /**
   * Walks the puzzle's own size, so the grid must be at least that large in both dimensions. It is
   * the counterpart of saveGrid.
   */
  protected void restoreGrid(Puzzle puzzle, CellState[][] grid) {
    int size = puzzle.getSize();
    for (int row = 0; row < size; row++) {
      for (int col = 0; col < size; col++) {
        puzzle.setCell(row, col, grid[row][col]);
      }
    }
  }

  /**
   * Collects whatever getCell returns for each cell, row by row, into a fresh array for a later
   * restoreGrid.
   */
  protected CellState[][] saveGrid(Puzzle puzzle) {
    int size = puzzle.getSize();
    CellState[][] cells = new CellState[size][size];
    for (int row = 0; row < size; row++) {
      for (int col = 0; col < size; col++) {
        cells[row][col] = puzzle.getCell(row, col);
      }
    }
    return cells;
  }

  /**
   * Commands are kept by default. SetPencilMarksCommand overrides this to drop changes that end
   * where they began.
   */
  @Override
  public boolean isRetained() {
    return true;
  }
}
