/*
 * Turns a value in seconds into a short duration label, picking the coarsest form that still keeps
 * the non-zero parts.
 */
package com.ixletix.shared.utilities.chart;

import com.github.mikephil.charting.components.AxisBase;

public class SecondMinuteHrFormatter implements DIIAxisValueFormatter {

    private static final String HOUR = "hr";
    private static final String MINUTES = "min";

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value == 0)
            return "0";
        int minutes = (int) (value / 60);
        int hour = minutes / 60;
        minutes = (minutes % 60);
        // These are the seconds left after removing whole hours and minutes. For 3725 this gives
        // hour 1, minutes 2 and sec 5, and the label "1:02" drops the seconds.
        int sec = (int) (value - hour * 60 * 60 - minutes * 60);
        if (minutes > 0 && hour > 0)
            return String.format("%d:%02d", hour, minutes);
        else if (hour > 0) {
            return String.format("%d %s", hour, HOUR);
        } else if (minutes > 0 && sec > 0) {
            return String.format("%d m %d s", minutes, sec);
        } else if (minutes > 0) {
            return String.format("%d %s", minutes, MINUTES);
        } else {
            // 45 gives "45 sec", and anything under one second or negative gives an empty label;
            // 90 takes the branch above as "1 m 30 s".
            return sec > 0 ? String.format("%d sec", sec) : "";
        }
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        return getFormattedValue(value, axis);
    }
}
