/*
 * Stand-in for the unserved MPAndroidChart library: a candle chart; each candle is a shadow line
 * from low to high and a body from open to close, decreasing ones in their set's decreasing colour
 * and paint style.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class CandleStickChart extends BarLineChartBase<CandleData> {

    private static final float BODY_HALF_WIDTH = 0.4f;

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ICandleDataSet set : data.getDataSets()) {
            int i = 0;
            for (CandleEntry e : set.getEntries()) {
                boolean decreasing = e.getOpen() > e.getClose();
                paint.setColor(decreasing ? set.getDecreasingColor() : set.getColor(i));
                paint.setStyle(decreasing ? set.getDecreasingPaintStyle() : Paint.Style.STROKE);
                i++;
                float x = pixelX(e.getX());
                canvas.drawLine(x, pixelY(e.getHigh()), x, pixelY(e.getLow()), paint);
                rect.set(pixelX(e.getX() - BODY_HALF_WIDTH), pixelY(e.getOpen()),
                        pixelX(e.getX() + BODY_HALF_WIDTH), pixelY(e.getClose()));
                rect.sort();
                canvas.drawRect(rect, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
