/*
 * Shows the popup that MPAndroidChart draws over a highlighted bar. The heading is an hour range
 * built from the x-axis labels at x and x+1. The value line is formatted according to the health
 * type the view was built with. Each constructor inflates marker_default_view and binds its two
 * text views. The chart calls refreshContent before each draw, and getOffset places the inflated
 * view above the touched point.
 */
package com.ixletix.shared.utilities.chart;

import android.content.Context;
import android.widget.TextView;

import com.ixletix.R;
import com.ixletix.shared.health.HealthAllRecordsFragment;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.utilities.ChangeLanguageHelper;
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
public class XYHourRangeMarkerView extends MarkerView {

    private int healthType = -1;
    List<BarEntry> enrty1List = null;
    List<BarEntry> enrty2List = null;
    private Object obj;
    private TextView tvContent;
    private TextView tvXName;
    private DecimalFormat format;
    private DIIAxisValueFormatter xAxisValueFormatter;
    Date currentdate;

    /**
     * Builds a marker without a date, so currentdate stays null.
     */
    public XYHourRangeMarkerView(Context context, int healthType, DIIAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.marker_default_view);
        tvContent = findViewById(R.id.tvContent);
        tvXName = findViewById(R.id.tvXName);
        format = new DecimalFormat("###");
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.healthType = healthType;
    }
    public XYHourRangeMarkerView(Context context, int healthType, DIIAxisValueFormatter xAxisValueFormatter, Date date) {
        super(context, R.layout.marker_default_view);
        tvContent = findViewById(R.id.tvContent);
        tvXName = findViewById(R.id.tvXName);
        format = new DecimalFormat("###");
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.healthType = healthType;
        this.currentdate = date;
    }

    // callbacks everytime the MarkerView is redrawn, can do some tasks here
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The range runs from the label of this slot to the label of the next one. For example,
        // x=5 reads the labels at 5 and 6.
        String from = xAxisValueFormatter.getStringValue(e.getX(), null);
        String to = xAxisValueFormatter.getStringValue(e.getX() + 1, null);
        // Past the last slot the formatter returns an empty or null label, so the end wraps to the
        // label at index 0.
        if (to == null || to.isEmpty()){
            to = xAxisValueFormatter.getStringValue(0, null);
        }
        // A "-1" label from the formatter is shown as the hour bound "00" at the start or "24" at
        // the end, never as the raw "-1".
        if (from != null && from.equals("-1")){
            from = "00";
        }

        if (to != null && to.equals("-1")){
            to = "24";
        }
        String name = from + " - " + to;
        tvXName.setText(name);
        // Sets a default text that every branch below overwrites.
        tvContent.setText(StringHelper.formatDistanceNoSpan((int)e.getY()));

        if (healthType == HealthAllRecordsFragment.STEP){
            // The int cast truncates y, so 123.9 steps shows as the number 123 inside the
            // localized unit string.
            tvContent.setText(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_stepWithValue), String.valueOf((int)e.getY())));
        } else
        if (healthType == HealthAllRecordsFragment.CAL){
            tvContent.setText(String.format(ChangeLanguageHelper.getStringById(R.string.Unit_kcalWithValue), String.valueOf((int)e.getY())));
        } else
        if (healthType == HealthAllRecordsFragment.DIS){
            tvContent.setText(StringHelper.formatDistanceNoSpan((int)e.getY()));
        } else {
            //doi so thoi gian
            if (e.getData() instanceof Mindfulnesses) {
                Mindfulnesses data = (Mindfulnesses)e.getData();
                // Subtracts the two timestamps in milliseconds and integer-divides by 1000 to get
                // whole seconds.
                long seconds = (data.getEnd_time().getTime() - data.getStart_time().getTime())/1000L;
                tvContent.setText(StringHelper.formatTime(seconds));
            } else if (e.getData() instanceof Number){
                tvContent.setText(StringHelper.formatMiniutes((Integer)e.getData()));
            } else {
                tvContent.setText(StringHelper.formatMiniutes((int)e.getY()));
            }

            // Takes the y of the first bar in enrty1List whose x equals the highlighted x. It
            // stays 0 when the list is null or nothing matches.
            int value1 = 0;
            { //get value 1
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
                            // Stores the second list's y at the same x minus value1. With 30 and
                            // 50, value2 is 20.
                            value2 = (int)v.getY() - value1;
                            break;
                        }
                    }
                }
            }
            Logger.d("XYMarkerView value1: " + value1 + ", value2: " + value2);
        }
        // The base class measures and lays out the view again, so it must run after the texts
        // change or the popup keeps its old size.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the view left by half its width to centre it, and up by its full height plus 24
        // pixels so it sits above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight() - 24);
    }
}
