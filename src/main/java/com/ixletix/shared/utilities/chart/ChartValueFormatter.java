/*
 * Formats chart data labels as whole numbers and hides zero values, so bars or points with no
 * value carry no text above them.
 */
package com.ixletix.shared.utilities.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class ChartValueFormatter implements IValueFormatter {

    private DecimalFormat mFormat;

    public ChartValueFormatter() {
        mFormat = new DecimalFormat("###########0");//whole numbers only
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // For example 1234.6 becomes "1235", and 0 gives an empty label.
        return value == 0 ? "" : mFormat.format(value);
    }
}
