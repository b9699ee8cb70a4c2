/*
 * Labels a month axis from a list of names indexed by x. Only every seventh slot gets an axis
 * label, while markers can get any slot's text; without a list every label is blank.
 */
package com.ixletix.shared.utilities.chart;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;

import java.util.List;

public class MonthFormatter implements DIIAxisValueFormatter {

    BarLineChartBase<?> chart;
    List<String> fields;

    public MonthFormatter(BarLineChartBase<?> chart, List<String> fields) {
        this.chart = chart;
        this.fields = fields;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (fields != null) {
            int index = (int) value;
            try {
                if (fields.get(index).equals("-1"))
                    return "";
                // Labels appear at indices 1, 8, 15, 22 and 29, while index 0 and "-1" entries
                // stay blank.
                if (index % 7 == 1)
                    return fields.get(index);//show every 7th item
                return "";
            } catch (IndexOutOfBoundsException e) {
                // An x past either end of the list gives an empty label.
                return "";
            }
        }
        return "";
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
        return "";
    }
}
