/*
 * Axis formatter contract that adds getStringValue, which returns the full label for an x value
 * even where getFormattedValue leaves the axis label blank.
 */
package com.ixletix.shared.utilities.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 *add convinient method to IAxisValueFormatter to return string value instead of float
 */
public interface DIIAxisValueFormatter extends IAxisValueFormatter {
    public String getStringValue(float value, AxisBase axis);
}
