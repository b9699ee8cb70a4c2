/*
 * Labels a day-based x axis. With a list, the labels are names taken from the list by x; without
 * one, the label is the zero-padded x number. Axis labels appear only on every third slot, while
 * getStringValue returns each slot's text for markers.
 */
package com.ixletix.shared.utilities.chart;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;

import java.util.List;
import java.util.Locale;

public class DayFormatter implements DIIAxisValueFormatter {

    BarLineChartBase<?> chart;
    List<String> fields;

    public DayFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    public DayFormatter(BarLineChartBase<?> chart, List<String> fields) {
        this.chart = chart;
        this.fields = fields;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        try {
            if (fields!=null){
                int index = (int)value;
                if (fields.get(index).equals("-1"))
                    return "";
                // Labels appear at indices 1, 4, 7 and so on; index 0 gives -1 here under Java's
                // remainder, so it stays blank.
                if ((index-1) % 3 == 0)
                    return fields.get(index);
                return "";
            }
            int index = (int)value;
            if (index == -1)
                return "";
            // The test runs on the raw float, so 6 prints "06" while 6.5 prints nothing.
            if (value%3 == 0)
                return String.format(Locale.getDefault(),"%02d", (int)value) ;
        }catch (IndexOutOfBoundsException e) {
            // Any x outside the list, negatives included, yields a blank label rather than an
            // exception.
            return "";
        }
        return "";
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        try {
            if (fields!=null){
                // Entries of "-1" come back unchanged here; XYHourRangeMarkerMultiView turns them
                // into "00".
                return fields.get((int)value) ;
            }
            int index = (int)value;
            if (index == -1)
                return "";
            return String.format(Locale.getDefault(),"%02d", (int)value) ;
        }catch (IndexOutOfBoundsException e) {
            return "";
        }
    }
}
