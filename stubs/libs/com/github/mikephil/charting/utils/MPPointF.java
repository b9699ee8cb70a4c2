/*
 * Stand-in for the unserved MPAndroidChart library: a point in pixels, as marker offsets give it.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    private final float x;
    private final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
