/*
 * Shows the chart popup for a highlighted bar in a daily or monthly health chart. The heading is
 * the x-axis label at that x, or a localized month-day when the entry carries a Date. The value
 * line is formatted by health type: step or kcal unit strings, a distance, or a duration.
 * refreshContent runs before every draw and ends with the base call that re-lays out the view.
 * getOffset puts the popup above the point.
 */
package com.ixletix.shared.utilities.chart;

import android.content.Context;
import android.widget.TextView;

import com.ixletix.R;
import com.ixletix.shared.health.HealthAllRecordsFragment;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * Custom implementation of the MarkerView.
 */
public class XYMarkerView extends MarkerView {

    private int healthType = -1;
    List<BarEntry> enrty1List = null;
    List<BarEntry> enrty2List = null;
    private Object obj;
    private TextView tvContent;
    private TextView tvXName;
    private DecimalFormat format;
    private DIIAxisValueFormatter xAxisValueFormatter;

    /**
     * healthType decides which branch refreshContent formats.
     */
    public XYMarkerView(Context context, int healthType, DIIAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.marker_default_view);
        tvContent = findViewById(R.id.tvContent);
        tvXName = findViewById(R.id.tvXName);
        format = new DecimalFormat("###");
        this.xAxisValueFormatter  = xAxisValueFormatter;
        this.healthType = healthType;
    }

    // callbacks everytime the MarkerView is redrawn, can do some tasks here
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Date data = null;

        xAxisValueFormatter.getStringValue(e.getX() - 1, null);
        // Uses the label of this slot. When it is null or empty, which the YearFormatter returns
        // for out-of-range indices, it falls back to the label at 0.
        String to = xAxisValueFormatter.getStringValue(e.getX(), null);
        if (to == null || to.isEmpty()){
            to = xAxisValueFormatter.getStringValue(0, null);
        }

        // A Date payload wins over the axis label and is shown as a localized "MMMd" date.
        if (e.getData() != null && e.getData() instanceof Date){
            data = (Date)e.getData();
        }

        String name = to;

        if (data != null){
            name = DateHelper.shared().formatLocalDateString(data, "MMMd");
        }
        tvXName.setText(name);
        if (healthType == HealthAllRecordsFragment.STEP){
            // Truncates y to an int before placing it in the localized step template.
            tvContent.setText(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_stepWithValue), String.valueOf((int)e.getY())));
        } else
        if (healthType == HealthAllRecordsFragment.CAL){
            tvContent.setText(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_kcalWithValue), String.valueOf((int)e.getY())));
        } else
        if (healthType == HealthAllRecordsFragment.DIS){
            // Distance goes through formatDistanceNoSpan with the truncated y.
            tvContent.setText(StringHelper.formatDistanceNoSpan((int)e.getY()));
        } else {
            //doi so thoi gian
            if (e.getData() instanceof Mindfulnesses) {
                Mindfulnesses data1 = (Mindfulnesses)e.getData();
                // Whole seconds come from end time minus start time in milliseconds,
                // integer-divided by 1000.
                long seconds = (data1.getEnd_time().getTime() - data1.getStart_time().getTime())/1000L;
                tvContent.setText(StringHelper.formatTime(seconds));
            } else if (e.getData() instanceof Number){
                // Any other payload that is a Number is cast to Integer and treated as minutes.
                tvContent.setText(StringHelper.formatMiniutes((Integer)e.getData()));
            } else {
                tvContent.setText(StringHelper.formatMiniutes((int)e.getY()));
            }

            int value1 = 0;
            { //get value 1
                // enrty1List and enrty2List are package-private and start as null. With null the
                // lookups leave both values at 0.
                if (enrty1List != null){
                    for (BarEntry v : enrty1List) {
                        if (v.getX() == e.getX()){
                            value1 = (int)v.getY();
                            break;
                        }
                    }
                }
            }
            int value2 = 0;
            { //get value 2
                if (enrty2List != null){
                    for (BarEntry v : enrty2List) {
                        if (v.getX() == e.getX()){
                            // value2 is the second series' y minus value1 at the same x, so 50 and
                            // 30 give 20.
                            value2 = (int)v.getY() - value1;
                            break;
                        }
                    }
                }
            }
            Logger.d("XYMarkerView value1: " + value1 + ", value2: " + value2);
        }
        // Must follow the text updates so the base class measures the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width to the left centres the view, and height plus 24 pixels upward clears the
        // point.
        return new MPPointF(-(getWidth() / 2), -getHeight() - 24);
    }
}
