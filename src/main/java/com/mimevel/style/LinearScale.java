/*
 * Affine map s*x+o; with s 0.0075 and o 0.75 an input of 100 gives 1.5.
 */
package com.mimevel.style;

public class LinearScale implements Scale {
    private final float o;
    private final float s;

    public LinearScale(float s, float o) {
        this.s = s;
        this.o = o;
    }

    @Override
    public float scale(float x) {
        return s * x + o;
    }
}
