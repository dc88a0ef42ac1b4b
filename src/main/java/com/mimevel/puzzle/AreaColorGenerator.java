/*
 * Assigns a color index to each board area so that areas with orthogonally touching cells get
 * different colors, and returns the colors indexed by area index. createNodes builds an undirected
 * neighbor graph with one node per area. colorNodes then colors the areas greedily, most-connected
 * first, and assignCenterColor may override the middle area's color. getColors copies the result
 * out, so these steps must run in that order.
 */
package com.mimevel.puzzle;

import java.util.Arrays;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AreaColorGenerator {
    private static final Logger log = LoggerFactory.getLogger("AreaColorGenerator");

    public int[] generateColors(Board board, boolean isSquiggly) {
        ColorNode[] nodes = createNodes(board);
        int numColors = colorNodes(nodes);
        // This runs after coloring because it needs the number of colors used.
        assignCenterColor(board, isSquiggly, nodes, numColors);
        return getColors(nodes);
    }

    private ColorNode[] createNodes(Board board) {
        int size = board.getSize();
        // Area indexes must fall in 0..size-1, because the board has one node per area.
        ColorNode[] nodes = new ColorNode[size];

        for (int i = 0; i < size; ++i) {
            nodes[i] = new ColorNode();
        }

        for (int row = 0; row < size; ++row) {
            for (int column = 0; column < size; ++column) {
                int areaIndex = board.getAreaIndex(row, column);

                // Only the lower and right neighbors are checked, and linkNodes links both ways,
                // so each touching cell pair is handled once.
                if (row < size - 1) {
                    linkNodes(nodes, areaIndex, board.getAreaIndex(row + 1, column));
                }

                if (column < size - 1) {
                    linkNodes(nodes, areaIndex, board.getAreaIndex(row, column + 1));
                }
            }
        }

        return nodes;
    }

    private void linkNodes(ColorNode[] nodes, int areaIndex1, int areaIndex2) {
        // Cells in the same area create no self-link, and the HashSet ignores repeated links
        // between the same two areas.
        if (areaIndex1 == areaIndex2) {
            return;
        }

        ColorNode node1 = nodes[areaIndex1];
        ColorNode node2 = nodes[areaIndex2];

        node1.neighbors.add(node2);
        node2.neighbors.add(node1);
    }

    /**
     * Returns the highest color used plus one, which is 0 for an empty board.
     */
    private int colorNodes(ColorNode[] nodes) {
        Integer[] order = sortByDegree(nodes);
        int maxColor = -1;
        for (int nodeIndex : order) {
            int color = findSmallestColor(nodes[nodeIndex]);
            nodes[nodeIndex].color = color;
            maxColor = Math.max(maxColor, color);
        }

        int numColors = maxColor + 1;
        if (numColors > 4) {
            log.warn("Puzzle requires more than 4 colors: {}", numColors);
        }
        return numColors;
    }

    /**
     * Uncolored neighbors (-1) are ignored, so with neighbor colors {0, 1, 3} the result is 2.
     */
    private int findSmallestColor(ColorNode node) {
        HashSet<Integer> neighborColors = new HashSet<Integer>();
        for (ColorNode neighbor : node.neighbors) {
            int color = neighbor.color;
            if (color != -1) {
                neighborColors.add(color);
            }
        }

        int result = 0;
        while (neighborColors.contains(result)) {
            ++result;
        }

        return result;
    }

    private Integer[] sortByDegree(ColorNode[] nodes) {
        Integer[] order = new Integer[nodes.length];

        for (int i = 0; i < nodes.length; ++i) {
            order[i] = i;
        }

        Arrays.sort(order, new IndexComparator(nodes));
        return order;
    }

    /**
     * Orders node indexes by descending number of neighbors.
     */
    static int compareByDegree(ColorNode[] nodes, Integer first, Integer second) {
        // With degrees 3 and 5 this returns 2, which places the 5-neighbor index first.
        int size = nodes[first.intValue()].neighbors.size();
        return nodes[second.intValue()].neighbors.size() - size;
    }

    private int[] getColors(ColorNode[] nodes) {
        int[] colors = new int[nodes.length];

        for (int i = 0; i < nodes.length; ++i) {
            colors[i] = nodes[i].color;
        }

        return colors;
    }

    private void assignCenterColor(Board board, boolean isSquiggly,
                                   ColorNode[] nodes, int numColors) {
        // On a squiggly board with exactly two colors, the middle area becomes color 2. For size 9
        // that is the area containing cell (4, 4).
        if (!isSquiggly || numColors != 2) {
            return;
        }

        int size = board.getSize();
        int middleIndex = size / 2;
        int middleArea = board.getAreaIndex(middleIndex, middleIndex);

        nodes[middleArea].color = 2;
    }

    static final class ColorNode {
        public HashSet<ColorNode> neighbors;
        /**
         * Set to -1 until colorNodes assigns a color.
         */
        public int color;

        private ColorNode() {
            neighbors = new HashSet<ColorNode>();
            color = -1;
        }
    }
}
