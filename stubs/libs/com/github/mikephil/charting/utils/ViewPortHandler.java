/*
 * Stand-in for the unserved MPAndroidChart library: the chart's content area in pixels, handed to
 * value formatters.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
