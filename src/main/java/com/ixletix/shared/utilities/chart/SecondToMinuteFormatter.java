/*
 * Axis labels that convert seconds into whole minutes and log every value they format.
 */
package com.ixletix.shared.utilities.chart;

import com.ixletix.shared.utilities.Logger;
import com.github.mikephil.charting.components.AxisBase;

public class SecondToMinuteFormatter implements DIIAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        Logger.d("SecondToMinuteFormatter value: " + value);
        // The cast binds before the division, so 119.9 becomes 119 and then "1"; remainders are
        // dropped.
        return "" + (int) value / 60;
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        return getFormattedValue(value,axis);
    }
}
