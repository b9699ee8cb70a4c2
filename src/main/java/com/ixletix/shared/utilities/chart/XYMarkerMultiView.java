/*
 * Shows the chart popup for a combined bar and candle chart. The heading is the x-axis label at
 * the highlighted x, or a month-day date when the entry carries a Date. The value is the second
 * series at that x, which stacks on the first and so is the total, in seconds. The two bar lists
 * are passed to the constructor.
 * The candle lists are package fields that stay null unless code in the same package sets them.
 * refreshContent runs before each draw, and getOffset positions the popup.
 */
package com.ixletix.shared.utilities.chart;

import android.content.Context;
import android.widget.TextView;

import com.ixletix.R;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

/**
 * Custom implementation of the MarkerView.
 */
public class XYMarkerMultiView extends MarkerView {

    List<BarEntry> enrty1List = null;
    List<BarEntry> enrty2List = null;
    List<CandleEntry> cenrty1List = null;
    List<CandleEntry> cenrty2List = null;
    private Object obj;

    private TextView tvContent1;
    private TextView tvContent2;
    private TextView tvXName;
    private DecimalFormat format;
    private DIIAxisValueFormatter xAxisValueFormatter;
    /**
     * Keeps the given lists as references, so later changes to them show up in the next refresh.
     */
    public XYMarkerMultiView(Context context,  DIIAxisValueFormatter xAxisValueFormatter, List<BarEntry>enrty1List, List<BarEntry>enrty2List) {
        super(context, R.layout.marker_multi_view);
        tvXName = findViewById(R.id.tvXName);
        this.xAxisValueFormatter  = xAxisValueFormatter;
        tvContent1 = findViewById(R.id.tvContent1);
        format = new DecimalFormat("###");
        this.enrty1List = enrty1List;
        this.enrty2List = enrty2List;
    }


    // callbacks everytime the MarkerView is redrawn, can do some tasks here
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int value2 = 0;

        Date data = null;
        // Calls getOffset here, which reads the view's current width and height before it has been
        // laid out again.
        Logger.d("XYMarkerMultiView x: " + e.getX() +  xAxisValueFormatter.getFormattedValue(e.getX(), null) + ", " + e.getData() +", " + getOffset().getX());

        xAxisValueFormatter.getStringValue(e.getX() - 1, null);
        // Uses the label of the current slot, falling back to the label at index 0 when it is
        // empty or null.
        String to = xAxisValueFormatter.getStringValue(e.getX(), null);
        if (to == null || to.isEmpty()){
            to = xAxisValueFormatter.getStringValue(0, null);
        }

        // A Date payload later replaces the axis label in the heading.
        if (e.getData() != null && e.getData() instanceof Date){
            data = (Date)e.getData();
        }

        String name = to;

        tvContent1.setText(StringHelper.formatMiniutes((int)e.getY()));
        { //get value 2
            // Only the first bar with a matching x counts, because the loop breaks on it.
            if (enrty2List != null){
                for (BarEntry v : enrty2List) {
                    if (v.getX() == e.getX()){
                        value2 = (int)v.getY();
                        break;
                    }
                }
            }
        }

        { //add candle body ranges to value 2
            // The candle loop does not break, so every candle at this x adds its body range, each
            // truncated on its own. Bodies of 2.7 and 3.4 add 2 + 3 = 5.
            if (cenrty2List != null){
                for (CandleEntry v : cenrty2List) {
                    if (v.getX() == e.getX()){
                        value2 += (int)v.getBodyRange();
                    }
                }
            }
        }

        if (data != null){
            name = DateHelper.shared().formatLocalDateString(data, "MMMd");
        }
        tvXName.setText(name);
        // value2, the second bar (which stacks on the first) plus its candle bodies, is the total,
        // shown as seconds.
        tvContent1.setText(StringHelper.formatSeconds(value2));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally and lifts it 24 pixels above its own height.
        return new MPPointF(-(getWidth() / 2), -getHeight() - 24);
    }
}
