/*
 * Axis labels as rounded whole numbers with grouping separators, blank at zero so the baseline
 * carries no label; markers get the same text.
 */
package com.ixletix.shared.utilities.chart;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class ValueFormatter implements DIIAxisValueFormatter {

    private DecimalFormat mFormat;

    public ValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0");//whole numbers with grouping separators
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // For example 1234567.6 becomes "1,234,568", using the default locale's grouping
        // separator.
        return value == 0 ? "" : mFormat.format(value);
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        return getFormattedValue(value, axis);
    }
}
