/*
 * Holds eight int arrays, sets A through H, as public static fields for other code to read; the
 * class has no behaviour of its own.
 */
package com.mimevel;

public final class AttrSets {

    public static final int[] ATTRS_SET_A = { 2130968846, 2130969003, 2130969261, 2130969316 };

    public static final int[] ATTRS_SET_B = { 2130968786, 2130968918, 2130968966 };

    public static final int[] ATTRS_SET_C = { 2130968837, 2130968838, 2130969334 };

    public static final int[] ATTRS_SET_D = { 16842927, 2130968695, 2130968696, 2130968698, 2130968699, 2130968700,
            2130968703, 2130968704, 2130968705, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968714,
            2130968717, 2130968718, 2130969218, 2130969222 };

    public static final int[] ATTRS_SET_E = { 2130968730, 2130969019, 2130969299 };

    public static final int[] ATTRS_SET_F = { 2130969183, 2130969184 };

    public static final int[] ATTRS_SET_G = { 2130969382 };

    /**
     * Holds the same single value as set G, but it is a separate array object.
     */
    public static final int[] ATTRS_SET_H = { 2130969382 };

}
