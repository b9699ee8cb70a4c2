/*
 * Stand-in for the unserved MPAndroidChart library: a plain chart view. It keeps what is set on it,
 * draws grid, axis labels (through the axes' formatters), the data (subclasses), borders, values
 * (through the data's formatter), description and legend, and on a tap highlights the nearest entry
 * and draws the marker over it after its refreshContent. There is no zoom and no animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF rect = new RectF();
    protected T data;
    private Description description = new Description();
    private MarkerView marker;
    private Highlight highlight;
    private Entry highlighted;
    /**
     * Starts on here, whereas MPAndroidChart leaves the grid background off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private float borderWidth = 1f;
    private int borderColor = Color.BLACK;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlighted = null;
        invalidate();
    }

    /** This stand-in has no zoom, so there is nothing to turn off. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This stand-in has no zoom, so there is nothing to turn off. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** This stand-in has no zoom, so there is nothing to turn off. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** Draws the final state at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected abstract void drawData(Canvas canvas);

    protected float pixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    /** Every data set depends on the left axis. */
    protected float pixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    private static float top(Entry e) {
        return e instanceof CandleEntry ? ((CandleEntry) e).getHigh() : e.getY();
    }

    private void textStyle(float sizeDp, Typeface typeface) {
        paint.setStyle(Paint.Style.FILL);
        // Every label, value, description and legend text is dark grey here; MPAndroidChart draws
        // each in its component's or data set's own text colour, black by default.
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(sizeDp * density);
        paint.setTypeface(typeface);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        textStyle(axis.getTextSize(), axis.getTypeface());
        float width = 0f;
        for (float v : axis.getLabelValues()) {
            width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        }
        return width + 4 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] extent = data == null ? null : data.getExtent();
        if (extent == null) {
            extent = new float[]{0f, 1f, 0f, 1f};
        }
        xAxis.calculate(extent[0], extent[1]);
        axisLeft.calculate(extent[2], extent[3]);
        axisRight.calculate(extent[2], extent[3]);

        float pad = 8 * density;
        float xLabels = xAxis.isEnabled() ? (xAxis.getTextSize() + xAxis.getYOffset()) * density : 0f;
        float legendHeight = legend.isEnabled() ? (Math.max(legend.getTextSize(), legend.getFormSize()) + legend.getYOffset()) * density : 0f;
        RectF content = viewPortHandler.getContentRect();
        content.set(pad + labelWidth(axisLeft), pad, getWidth() - pad - labelWidth(axisRight),
                getHeight() - pad - xLabels - legendHeight);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, content);
        drawYAxis(canvas, content, axisLeft, true);
        drawYAxis(canvas, content, axisRight, false);

        if (data != null) {
            int saved = canvas.save();
            canvas.clipRect(content);
            drawData(canvas);
            canvas.restoreToCount(saved);
            // Values are drawn for every entry however many there are; MPAndroidChart stops
            // drawing them once the entry count reaches the max visible count, 100 by default.
            if (data.isDrawValuesEnabled()) {
                drawValues(canvas);
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(content, paint);
            paint.setStrokeWidth(0f);
        }
        drawDescription(canvas, content);
        drawLegend(canvas, content);

        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, highlight);
            marker.draw(canvas, pixelX(highlighted.getX()), pixelY(top(highlighted)));
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        // X labels always go below the content; MPAndroidChart's x axis puts them on top unless
        // its position is changed.
        float baseline = content.bottom + (xAxis.getYOffset() + xAxis.getTextSize()) * density;
        for (float v : xAxis.getLabelValues()) {
            float x = pixelX(v);
            String label = xAxis.getValueFormatter().getFormattedValue(v, xAxis);
            textStyle(xAxis.getTextSize(), xAxis.getTypeface());
            float half = paint.measureText(label) / 2f;
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            canvas.drawText(label, x - half, baseline, paint);
            if (xAxis.isDrawGridLinesEnabled()) {
                // Grid lines are light grey here, while MPAndroidChart uses each axis's grid
                // colour, grey by default.
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(pixelX(v), content.top, pixelX(v), content.bottom, paint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        for (float v : axis.getLabelValues()) {
            float y = content.bottom - (v - axis.getAxisMinimum()) / range * content.height();
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            textStyle(axis.getTextSize(), axis.getTypeface());
            String label = axis.getValueFormatter().getFormattedValue(v, axis);
            float x = left ? content.left - 2 * density - paint.measureText(label) : content.right + 2 * density;
            canvas.drawText(label, x, y + paint.getTextSize() / 3f, paint);
        }
    }

    private void drawValues(Canvas canvas) {
        IValueFormatter formatter = data.getValueFormatter();
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        textStyle(data.getValueTextSize(), data.getValueTypeface());
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                String text = formatter.getFormattedValue(e.getY(), e, i, viewPortHandler);
                float x = pixelX(e.getX()) - paint.measureText(text) / 2f;
                canvas.drawText(text, x, pixelY(top(e)) - 2 * density, paint);
            }
        }
    }

    private void drawDescription(Canvas canvas, RectF content) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        textStyle(description.getTextSize(), description.getTypeface());
        canvas.drawText(text, content.right - paint.measureText(text), content.bottom - description.getYOffset() * density, paint);
    }

    private void drawLegend(Canvas canvas, RectF content) {
        if (!legend.isEnabled() || data == null) {
            return;
        }
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        textStyle(legend.getTextSize(), legend.getTypeface());
        float form = legend.getFormSize() * density;
        float space = legend.getXEntrySpace() * density;
        float total = 0f;
        for (IDataSet<? extends Entry> set : sets) {
            total += form + 2 * density + paint.measureText(set.getLabel()) + space;
        }
        // The legend is centred across the view; MPAndroidChart places it at the bottom left by
        // default.
        float x = (getWidth() - total + space) / 2f;
        float bottom = getHeight() - legend.getYOffset() * density;
        for (IDataSet<? extends Entry> set : sets) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, bottom - form, x + form, bottom, paint);
            x += form + 2 * density;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, bottom, paint);
            x += paint.measureText(set.getLabel()) + space;
        }
    }

    /** A tap highlights the entry nearest to it within half an x step; tapping it again clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            RectF content = viewPortHandler.getContentRect();
            float xValue = xAxis.getAxisMinimum() + (event.getX() - content.left) / content.width()
                    * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
            Entry best = null;
            int bestSet = -1;
            List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getEntries()) {
                    float dx = Math.abs(e.getX() - xValue);
                    if (dx > 0.5f) {
                        continue;
                    }
                    if (best == null || dx < Math.abs(best.getX() - xValue)
                            || (dx == Math.abs(best.getX() - xValue)
                            && Math.abs(pixelY(top(e)) - event.getY()) < Math.abs(pixelY(top(best)) - event.getY()))) {
                        best = e;
                        bestSet = i;
                    }
                }
            }
            if (best == null || best == highlighted) {
                highlight = null;
                highlighted = null;
            } else {
                highlight = new Highlight(best.getX(), bestSet);
                highlighted = best;
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
