/*
 * Serves numbered puzzles from a binary asset under puzzles/, named by the given file name plus an
 * .adkb suffix. The constructor loads the whole file once through a shared, synchronized LRU
 * cache. Each getPuzzle call decodes one stored layer on demand into a solution grid and a board
 * with clues. Each layer packs the solution as 4-bit values with the last row and column left out,
 * the clue mask as one bit per cell, and, for squiggly styles, half of the region layout as 4-bit
 * values. A missing asset yields null data and is not cached, while other read errors surface as
 * AssetIOException.
 */
package com.mimevel.puzzle2;

import android.content.res.AssetManager;

import com.mimevel.grid.Grids;
import com.mimevel.puzzle.Board;
import com.mimevel.puzzle.Difficulty;
import com.mimevel.puzzle.Group;
import com.mimevel.puzzle.Style;
import com.mimevel.puzzle.ValueGrid;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class AssetPuzzleSource implements PuzzleSource {
    /**
     * The cache is static, so every source shares it, and its capacity of 5000 counts layers
     * rather than files, because sizeOf returns each file's layer count. A null value weighs zero.
     */
    private static final androidx.collection.LruCache<String, PuzzleData> cache = new androidx.collection.LruCache<String, PuzzleData>(5000) {
        @Override
        protected int sizeOf(String key, PuzzleData value) {
            return value == null ? 0 : value.layerCount();
        }
    };

    private final String fileName;
    private final PuzzleData data;

    public AssetPuzzleSource(AssetManager assetManager, String fileName) {
        this.fileName = fileName;
        this.data = loadCached(assetManager, fileName);
    }

    /**
     * A missing file yields null rather than an exception, and any other IOException is rethrown
     * unchecked, including the EOFException from readFully on a truncated file. The stream is
     * closed in the finally block whether the read succeeds or throws.
     */
    private static PuzzleData loadData(AssetManager assetManager, String fileName) {
        try {
            InputStream is = assetManager.open("puzzles/" + fileName);
            DataInputStream dis = new DataInputStream(is);

            try {
                return PuzzleData.read(dis);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            throw new AssetIOException(ex);
        }
    }

    // The last character of the file name is the 1-based difficulty digit.
    private Difficulty getDifficulty() {
        Difficulty[] difficulties = Difficulty.values();
        char lastDigit = fileName.charAt(fileName.length() - 1);
        // Subtracting 0x30 turns the ASCII digit into its value, and subtracting 1 makes it
        // zero-based, so a name ending in '3' gives index 2.
        int index = lastDigit - 0x30 - 1;
        // The upper bound excludes the last Difficulty constant, so no file name maps to it, and
        // digits outside the range throw.
        if (index < 0 || index >= (difficulties.length - 1)) {
            throw new IllegalStateException();
        }
        return difficulties[index];
    }

    /**
     * Synchronizing on the class makes the lookup and the load one step for concurrent callers.
     * Because a null result is never put in the cache, a later call for a missing file tries to
     * load it again.
     */
    private static synchronized PuzzleData loadCached(AssetManager assetManager, String fileName) {
        String assetName = fileName + ".adkb";
        PuzzleData puzzleData = cache.get(assetName);
        if (puzzleData == null) {
            puzzleData = loadData(assetManager, assetName);
            if (puzzleData != null) {
                cache.put(assetName, puzzleData);
            }
        }
        return puzzleData;
    }

    @Override
    public Puzzle getPuzzle(int index) {
        // Names are 1-based, so index 0 becomes "#1".
        String name = "#" + (index + 1);
        // The layer is decoded afresh and the difficulty recomputed on every call, so repeated
        // calls return distinct Puzzle objects.
        return data.createPuzzle(this, index, name, getDifficulty());
    }

    @Override
    public String getName() {
        // The asset: form of the bare file name is what PuzzleSourceFactory.open accepts back.
        return AssetUris.toAssetUri(fileName);
    }

    /**
     * There is nothing to release, because the asset stream is closed right after loading and the
     * decoded data stays in the shared cache.
     */
    @Override
    public void close() {
    }

    @Override
    public int size() {
        return data.layerCount();
    }

    /**
     * Holds one whole file: the grid size, the style and one Layer per puzzle in file order. Layer
     * is an inner class, so it reads size and type from here.
     */
    private static final class PuzzleData {
        private final int size;
        private final List<Layer> layers;
        private final Style type;

        private PuzzleData(int size, Style type, int layers) {
            this.size = size;
            this.type = type;
            this.layers = new ArrayList<>(layers);
        }

        private void addLayer(byte[] sums, byte[] present, byte[] layout) {
            layers.add(new Layer(sums, present, layout));
        }

        private final class Layer {
            private final byte[] sums;
            private final byte[] present;
            private final byte[] layout;

            public Layer(byte[] sums, byte[] present, byte[] layout) {
                this.sums = sums;
                this.present = present;
                this.layout = layout;
            }

            /**
             * Every row and column must sum to 0+1+...+(size-1), which is max*size/2. For size 9
             * that is 36, so each missing last cell is 36 minus the stored cells. Rows are
             * finished first, so the column pass, which covers all size columns, computes
             * grid[max][max] from the freshly filled last column.
             */
            private void fillLastRowAndColumn(int[][] grid) {
                int max = size - 1;
                int sum = max * size / 2;

                for (int row = 0; row < max; row++) {
                    int s = 0;
                    for (int col = 0; col < max; col++) {
                        s += grid[row][col];
                    }
                    grid[row][max] = sum - s;
                }

                for (int col = 0; col < size; col++) {
                    int s = 0;
                    for (int row = 0; row < max; row++) {
                        s += grid[row][col];
                    }
                    grid[max][col] = sum - s;
                }
            }

            /**
             * Only squiggly styles store a layout (see read); any other style gets the default
             * layout for its size.
             */
            private int[][] decodeLayout() {
                if (layout == null) {
                    return Grids.defaultLayout(size);
                }

                int[][] data = new int[size][size];
                NibbleReader reader = new NibbleReader(layout);

                int max = size - 1;

                // Only the first half is stored; the rest follows by point symmetry.
                for (int row = 0; row < size / 2; row++) {
                    for (int col = 0; col < size; col++) {
                        int value = reader.readNibble();
                        data[row][col] = value;
                        // Cell (row,col) mirrors to (max-row,max-col) with region max-value, so
                        // for size 9 a stored region 2 at (0,1) puts region 6 at (8,7).
                        data[max - row][max - col] = max - value;
                    }
                }

                // For odd sizes the middle row is also half-stored, covering its first size/2+1
                // cells with the centre included. The centre maps onto itself, so the mirror write
                // leaves it holding max minus the stored value.
                if ((size & 1) == 1) {
                    int row = size / 2;
                    for (int col = 0; col <= size / 2; col++) {
                        int value = reader.readNibble();
                        data[row][col] = value;
                        data[max - row][max - col] = max - value;
                    }
                }

                return data;
            }

            /**
             * Reads one bit per cell in row-major order, most significant bit first. A set bit
             * makes that cell a clue holding the solution's value.
             */
            private void fillCells(ValueGrid solution, Board board) {
                BitReader reader = new BitReader(present);

                for (int row = 0; row < size; row++) {
                    for (int col = 0; col < size; col++) {
                        boolean isPresent = reader.readBit();

                        if (isPresent) {
                            board.setClue(row, col, solution.valueAt(row, col));
                        }
                    }
                }
            }

            /**
             * Regions come from decodeLayout and groups from the style's variant, and clues are
             * added only after the board exists.
             */
            private Board buildBoard(ValueGrid solution) {
                int[][] data = decodeLayout();
                Group[] groups = type.getVariant().createGroups(size);
                Board board = new Board(data, groups);
                fillCells(solution, board);
                return board;
            }

            /**
             * Only the top-left (size-1) by (size-1) block is stored, as nibbles in row-major
             * order. The other cells follow from the row and column sums.
             */
            private ValueGrid decodeSolution() {
                int[][] data = new int[size][size];
                NibbleReader reader = new NibbleReader(sums);

                int max = size - 1;

                for (int row = 0; row < max; row++) {
                    for (int col = 0; col < max; col++) {
                        int value = reader.readNibble();
                        data[row][col] = value;
                    }
                }

                // Fill the last row and the last column appropriately
                fillLastRowAndColumn(data);

                return new ValueGrid(data);
            }

            public Puzzle createPuzzle(PuzzleSource source, int index, String name, Difficulty difficulty) {
                ValueGrid solution = decodeSolution();
                Board board = buildBoard(solution);
                return new Puzzle(source, index, name, board, solution, difficulty);
            }
        }

        /**
         * The header is one byte of size, one byte of style ordinal and a big-endian short layer
         * count. Each layer's fields follow in turn.
         */
        public static PuzzleData read(DataInputStream dis) throws IOException {
            byte size = dis.readByte();
            Style type = Style.fromOrdinal(dis.readByte());
            short layers = dis.readShort();

            PuzzleData puzzleData = new PuzzleData(size, type, layers);

            for (int i = 0; i < layers; i++) {
                // This holds 4 bits for each of the (size-1)^2 stored cells, rounded up to whole
                // bytes, so for size 9 it is (256+4)/8 = 32 bytes.
                byte[] sums = new byte[(4 * (size - 1) * (size - 1) + 4) / 8];
                dis.readFully(sums);

                // This holds one bit per cell, rounded up, so for size 9 it is (81+7)/8 = 11
                // bytes.
                byte[] present = new byte[(size * size + 7) / 8];
                dis.readFully(present);

                // If squiggly, read the layout as well

                if (type.isSquiggly()) {
                    // Half the cells rounded up, packed two nibbles per byte. For size 9 that is
                    // (81+1)/2 = 41 nibbles in (41+1)/2 = 21 bytes, matching decodeLayout's 4*9+5
                    // = 41 reads.
                    byte[] layout = new byte[(((size * size + 1) / 2) + 1) / 2];
                    dis.readFully(layout);
                    puzzleData.addLayer(sums, present, layout);
                } else {
                    puzzleData.addLayer(sums, present, null);
                }
            }

            return puzzleData;
        }

        /**
         * The index must lie in 0..layerCount()-1, or List.get throws.
         */
        public Puzzle createPuzzle(PuzzleSource source, int index, String name, Difficulty difficulty) {
            return layers.get(index).createPuzzle(source, index, name, difficulty);
        }

        public int layerCount() {
            return layers.size();
        }
    }

    /**
     * Yields bits most significant first and fetches a new byte whenever the mask is back at 0x80.
     * Reading past the array end throws ArrayIndexOutOfBoundsException.
     */
    private static final class BitReader {
        private final byte[] data;
        private int pos = 0;
        private int mask = 0x80;
        private int value;

        public BitReader(byte[] data) {
            this.data = data;
        }

        public boolean readBit() {
            if (mask == 0x80) {
                value = data[pos++] & 0xff;
            }

            boolean bit = (value & mask) != 0;
            mask >>= 1;
            if (mask == 0) {
                mask = 0x80;
            }

            return bit;
        }
    }

    /**
     * Yields the high nibble of each byte and then its low nibble, fetching a byte only before a
     * high nibble. A trailing low nibble that nobody asks for is simply never read.
     */
    private static final class NibbleReader {
        private final byte[] data;
        private int pos = 0;
        private boolean firstNibble = true;
        private int value;

        public NibbleReader(byte[] data) {
            this.data = data;
        }

        public int readNibble() {
            if (firstNibble) {
                value = data[pos++] & 0xff;
            }

            int nibble = firstNibble ? (value >> 4) : (value & 0xF);
            firstNibble = !firstNibble;

            return nibble;
        }
    }
}
