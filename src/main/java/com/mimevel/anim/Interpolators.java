/*
 * Holds a shared wave-shaped interpolator, cached into a 100-sample table. As input runs from 0 to
 * 1, it rises from 0 to a peak of 1 near input 0.21 and falls back to 0.
 */
package com.mimevel.anim;

import android.animation.TimeInterpolator;

public class Interpolators {
  public static final TimeInterpolator WAVE_INTERPOLATOR = new CachedInterpolator(f -> (float) Math.pow((1.0 - Math.cos(2 * Math.PI * Math.pow(f, 0.45))) / 2.0, 1.3));

  static {
    // Plain cosine ease-in-out; built but never used.
    TimeInterpolator cosineInterpolator = f -> (float) ((1.0 - Math.cos(2 * f * Math.PI)) / 2.0);
  }
}
