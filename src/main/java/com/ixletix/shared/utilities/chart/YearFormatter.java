/*
 * Turns x positions on a yearly chart into labels. Axis ticks come from getFormattedValue and
 * marker headings from getStringValue. When a field list is given, axis ticks show only odd
 * indices and blank out "-1" entries, and marker lookups wrap every 12 slots. Without a list, both
 * methods fall back to DateHelper month names.
 */
package com.ixletix.shared.utilities.chart;

import com.ixletix.shared.utilities.DateHelper;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;

import java.util.List;

public class YearFormatter implements DIIAxisValueFormatter {

    BarLineChartBase<?> chart;
    List<String> fields;
    public YearFormatter(BarLineChartBase<?> chart, List<String> fields) {
        this.chart = chart;
        this.fields = fields;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (fields != null){
            try {
                // Truncates the position, so 3.7 reads index 3.
                int index = (int)value;
                if (fields.get(index).equals("-1")){
                    return "";
                }
                // Only odd indices get a tick label: 1, 3 and 5 show text, while 0, 2 and 4 are
                // blank.
                if ((index - 1) % 2 == 0){
                    return fields.get(index);
                }
                return "";
            } catch (IndexOutOfBoundsException e){
                return "";
            }
        }
        return DateHelper.shared().formatMonth((int)value);
    }

    @Override
    public String getStringValue(float value, AxisBase axis) {
        if (fields != null){
            try {
                // Wraps positions by the list size, so a marker asking for x+1 after the last
                // month gets the first label, and a negative position throws and returns an empty
                // string.
                return fields.get(((int)value) % fields.size());
            } catch (IndexOutOfBoundsException e){
                return "";
            }
        }
        return DateHelper.shared().formatMonth((int)value);
    }
}
