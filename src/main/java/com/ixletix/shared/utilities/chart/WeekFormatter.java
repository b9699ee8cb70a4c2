/*
 * Labels a week axis, showing every slot. With a list, each label is the list entry at index x;
 * without one, it is DateHelper's week formatting of the truncated x. Markers get the same text,
 * except that "-1" entries pass through unchanged.
 */
package com.ixletix.shared.utilities.chart;

import com.ixletix.shared.utilities.DateHelper;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;

import java.util.List;

public class WeekFormatter implements DIIAxisValueFormatter {

    BarLineChartBase<?> chart;
    List<String> fields;

    public WeekFormatter(BarLineChartBase<?> chart, List<String> fields) {
        this.chart = chart;
        this.fields = fields;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (fields != null) {
            int index = (int) value;
            try {
                // A "-1" entry gives a blank axis label, and so does an x past either end of the
                // list.
                if (fields.get(index).equals("-1"))
                    return "";
                return fields.get(index);
            } catch (IndexOutOfBoundsException e) {
                return "";
            }
        }
        return DateHelper.shared().formatWeek((int) value);
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        if (fields != null) {
            int index = (int) value;
            try {
                return fields.get(index);
            } catch (IndexOutOfBoundsException e) {
                return "";
            }
        }
        // Without a list, the marker text and the axis label are identical.
        return DateHelper.shared().formatWeek((int) value);
    }
}
