/*
 * Stand-in for the unserved MPAndroidChart library: the popup a chart draws over the entry a tap
 * selected. It inflates the given layout; subclasses fill it in refreshContent, and the chart draws
 * it at the entry moved by getOffset, kept inside the chart it was given.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {

    private BarLineChartBase<?> chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    /** Measures and lays the view out again for the content just set. */
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float x = posX + offset.getX();
        float y = Math.max(0, posY + offset.getY());
        if (chart != null) {
            x = Math.min(x, chart.getWidth() - getWidth());
        }
        int saved = canvas.save();
        canvas.translate(Math.max(0, x), y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
