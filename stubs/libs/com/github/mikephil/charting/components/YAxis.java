/*
 * Stand-in for the unserved MPAndroidChart library: a y axis, with its labels outside the chart and
 * a space above the highest value given in percent of the data's range.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private float spaceTop = 10f;

    /** Labels are always drawn outside the chart, the one position this stand-in offers. */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    protected float extraTop(float dataRange) {
        return dataRange * spaceTop / 100f;
    }
}
