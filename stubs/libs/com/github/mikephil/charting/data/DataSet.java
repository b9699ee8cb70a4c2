/*
 * Stand-in for the unserved MPAndroidChart library: a labelled list of entries and the colours they
 * are drawn in (cycled per entry).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private final List<T> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Entries here carry no icons, so there is nothing to turn off. */
    public void setDrawIcons(boolean enabled) {
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** Every set is drawn against the left axis, the only dependency this stand-in offers. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    @Override
    public List<T> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
