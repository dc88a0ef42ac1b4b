/*
 * Samples another time interpolator into a lookup table on first use. After that it answers from
 * the table, rounding the input to the nearest sample.
 */
package com.mimevel.anim;

import android.animation.TimeInterpolator;

public final class CachedInterpolator implements TimeInterpolator {
  private final int steps;
  private TimeInterpolator source;
  private float[] table = null;

  public CachedInterpolator(TimeInterpolator source) {
    this(100, source);
  }

  public CachedInterpolator(int steps, TimeInterpolator source) {
    // Stored as the last table index. The default of 100 gives indices 0–99, sampled at i/99.
    this.steps = steps - 1;
    this.source = source;
  }

  private float[] buildTable() {
    float[] table = new float[steps + 1];
    for (int i = 0; i <= steps; i++) {
      table[i] = source.getInterpolation((float) i / steps);
    }
    return table;
  }

  private float[] getTable() {
    if (table == null) {
      synchronized (this) {
        if (table == null) {
          this.table = buildTable();
          // Dropped once the table exists, since every later call reads only the table.
          this.source = null;
        }
      }
    }
    return table;
  }

  @Override
  public float getInterpolation(float input) {
    // Input is scaled to an index and clamped, so values outside 0–1 return the first or last
    // sample.
    int index = Math.max(0, Math.min(steps, Math.round(input * steps)));
    return getTable()[index];
  }
}
