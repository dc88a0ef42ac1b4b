/*
 * Blends two ARGB colors for Android property animations. Alpha is interpolated linearly. Red,
 * green and blue are decoded with a 2.2 gamma power, mixed, then re-encoded, so midpoints come out
 * brighter than a plain byte average. One shared instance is exposed, since the class holds no
 * state.
 */
package com.mimevel.anim;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator<Integer> {
  public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

  private ArgbEvaluator() {
  }

  private static int gammaEncode(float v) {
    return Math.round(255f * (float) Math.pow(v, 1 / 2.2f));
  }

  /**
   * Masks to the low byte, so callers can pass the color shifted right without isolating the
   * channel. 255 decodes to 1.0.
   */
  private static float gammaDecode(int v) {
    return (float) Math.pow((v & 0xFF) * (1 / 255f), 2.2f);
  }

  public int interpolateColor(float fraction, int startColor, int endColor) {
    // Equal colors return at once, before the fraction is clamped.
    if (startColor == endColor) {
      return startColor;
    }
    fraction = clamp(fraction);
    final int startAlpha = (startColor >>> 24);
    final int endAlpha = (endColor >>> 24);

    // When one end is fully transparent, only the alpha fades and the color channels come from the
    // other end. Fraction 0.5 from 0x00FF0000 to 0x800000FF gives 0x400000FF.
    if (startAlpha == 0) {
      return (Math.round(fraction * endAlpha) << 24) | (endColor & 0x00FFFFFF);
    } else if (endAlpha == 0) {
      return (Math.round(startAlpha - (fraction * startAlpha)) << 24) | (startColor & 0x00FFFFFF);
    } else {
      final float a = lerp(startAlpha, endAlpha, fraction);
      // Black to white at 0.5 decodes to 0 and 1, mixes to 0.5, and encodes to round(255 ×
      // 0.5^(1/2.2)) = 186, not 128.
      final int r = gammaEncode(lerp(gammaDecode(startColor >> 16), gammaDecode(endColor >> 16), fraction));
      final int g = gammaEncode(lerp(gammaDecode(startColor >> 8), gammaDecode(endColor >> 8), fraction));
      final int b = gammaEncode(lerp(gammaDecode(startColor), gammaDecode(endColor), fraction));
      return (Math.round(a) << 24) | (r << 16) | (g << 8) | b;
    }
  }

  @Override
  public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
    return interpolateColor(fraction, startValue, endValue);
  }

  private static float clamp(float x) {
    return x < 0 ? 0 : x > 1 ? 1 : x;
  }

  private static float lerp(float start, float end, float fraction) {
    return start + fraction * (end - start);
  }
}
