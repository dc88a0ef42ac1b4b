/*
 * Produces colors that keep a base color's alpha, saturation and value while stepping the hue
 * around the wheel.
 */
package com.mimevel.util;

import android.graphics.Color;

/** Generates colors laying in the color wheel. */
public class ColorWheel {

    /**
     * Spaces hues evenly, e.g. number 4 gives a 90 degree step.
     */
    public static int[] generateEvenHues(int baseColor, int number) {
        return generateHues(baseColor, number, 360f / number);
    }

    public static int[] generateHues(int baseColor, int number, float delta) {
        if (number < 2) {
            throw new IllegalArgumentException();
        }

        int alpha = Color.alpha(baseColor);

        float[] hsv = new float[3];
        Color.colorToHSV(baseColor, hsv);

        int[] results = new int[number];

        for (int i = 0; i < number; i++) {
            results[i] = Color.HSVToColor(alpha, hsv);
            hsv[0] += delta;
            // Keeps hue in [0, 360): base 300 with delta 90 yields 300, 30, 120.
            if (hsv[0] >= 360f) {
                hsv[0] -= 360f;
            }
        }

        return results;
    }
}
