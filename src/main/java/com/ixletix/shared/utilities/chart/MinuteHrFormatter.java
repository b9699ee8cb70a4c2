/*
 * Axis labels that truncate the value to whole minutes and leave the wording to
 * StringHelper.formatMiniutes; markers get the same text as the axis.
 */
package com.ixletix.shared.utilities.chart;

import com.ixletix.shared.utilities.StringHelper;
import com.github.mikephil.charting.components.AxisBase;

public class MinuteHrFormatter implements DIIAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return StringHelper.formatMiniutes((int) value);
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        return getFormattedValue(value,axis);
    }
}
