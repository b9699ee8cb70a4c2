/*
 * Stand-in for the unserved MPAndroidChart library: an axis's range (fixed ends or the data's extent
 * plus spacing), its label positions and the formatter that names them.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private boolean forceLabels;
    private float spaceMin;
    private float spaceMax;
    private Float fixedMinimum;
    private Float fixedMaximum;
    private float axisMinimum;
    private float axisMaximum = 1f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            // With no formatter set, this stub always uses a fixed pattern of at most two
            // decimals, while MPAndroidChart's default axis formatter takes its number of decimals
            // from the computed label step.
            DecimalFormat format = new DecimalFormat("#.##");
            return (value, axis) -> format.format(value);
        }
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        // Only the lower bound of 2 is kept here; MPAndroidChart also caps the label count at 25.
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    public void setAxisMinimum(float min) {
        fixedMinimum = min;
    }

    public void setAxisMaximum(float max) {
        fixedMaximum = max;
    }

    public void resetAxisMaximum() {
        fixedMaximum = null;
    }

    /** Fixes the drawn range from the data's extent; a set minimum or maximum wins over it. */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = fixedMinimum != null ? fixedMinimum : dataMin - spaceMin;
        axisMaximum = fixedMaximum != null ? fixedMaximum : dataMax + spaceMax + extraTop(dataMax - dataMin);
        // Here a zero or inverted range moves only the maximum, to one above the minimum; for a
        // zero range MPAndroidChart widens both ends by one instead.
        if (axisMaximum <= axisMinimum) {
            axisMaximum = axisMinimum + 1f;
        }
    }

    protected float extraTop(float dataRange) {
        return 0f;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Label values: labelCount even steps when forced, else a rounded step no finer than the granularity. */
    public float[] getLabelValues() {
        float range = axisMaximum - axisMinimum;
        if (forceLabels) {
            float[] values = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                values[i] = axisMinimum + range * i / (labelCount - 1);
            }
            return values;
        }
        double interval = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        double normalized = interval / magnitude;
        interval = (normalized > 5 ? 10 : normalized > 2 ? 5 : normalized > 1 ? 2 : 1) * magnitude;
        if (granularityEnabled && interval < granularity) {
            interval = granularity;
        }
        double first = Math.ceil(axisMinimum / interval) * interval;
        int count = (int) Math.floor((axisMaximum - first) / interval + 1e-6) + 1;
        float[] values = new float[Math.max(0, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * interval);
        }
        return values;
    }
}
