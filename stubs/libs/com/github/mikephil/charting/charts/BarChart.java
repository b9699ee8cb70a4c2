/*
 * Stand-in for the unserved MPAndroidChart library: a bar chart; each bar spans the data's bar width
 * around its x, from zero to its value, in its data set's colour.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            int i = 0;
            for (BarEntry e : set.getEntries()) {
                paint.setColor(set.getColor(i++));
                rect.set(pixelX(e.getX() - half), pixelY(e.getY()), pixelX(e.getX() + half), pixelY(0f));
                rect.sort();
                canvas.drawRect(rect, paint);
            }
        }
    }
}
