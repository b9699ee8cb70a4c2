/*
 * Marker popup for bar or candle charts. It shows the highlighted x as a range from the previous
 * slot to the current one, plus a duration in seconds. The range text comes from the supplied
 * DIIAxisValueFormatter's getStringValue, and the duration is summed from the first entry list at
 * the same x. Each constructor fills only its own pair of lists and leaves the other pair null, so
 * refreshContent skips the null pair.
 */
package com.ixletix.shared.utilities.chart;

import android.content.Context;
import android.widget.TextView;

import com.ixletix.R;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.StringHelper;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

public class XYHourRangeMarkerMultiView extends MarkerView {
    private  DIIAxisValueFormatter xAxisValueFormatter;
    private TextView tvContent1;
    private TextView tvContent2;
    List<BarEntry> enrty1List = null;
    List<BarEntry> enrty2List = null;
    List<CandleEntry> cenrty1List = null;
    List<CandleEntry> cenrty2List = null;
    private DecimalFormat format;
    /**
     * Field initialisers run after the superclass constructor has inflated marker_multi_view, so
     * this lookup finds the view.
     */
    private TextView tvXName = (TextView) findViewById(R.id.tvXName);
    private Object obj;

    public XYHourRangeMarkerMultiView(Context context, DIIAxisValueFormatter xAxisValueFormatter, List<BarEntry> enrty1List, List<BarEntry> enrty2List) {
        super(context, R.layout.marker_multi_view);

        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent1 = (TextView) findViewById(R.id.tvContent1);
        format = new DecimalFormat("###");
        this.enrty1List = enrty1List;
        this.enrty2List = enrty2List;
    }

    public XYHourRangeMarkerMultiView(Context context, DIIAxisValueFormatter xAxisValueFormatter, List<CandleEntry> enrty1List, List<CandleEntry> enrty2List,boolean hideView) {
        super(context, R.layout.marker_multi_view);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent1 = (TextView) findViewById(R.id.tvContent1);
        format = new DecimalFormat("###");
        this.cenrty1List = enrty1List;
        this.cenrty2List = enrty2List;
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Logger.d("XYMarkerMultiView x: " + e.getX() + xAxisValueFormatter.getFormattedValue(e.getX(), null)+ ", getOffset() "+getOffset().getX());
        // The range runs from the label of this slot to the label of the next one, so the candle
        // at x = hour + 1 shows that hour's range.
        String text1 = xAxisValueFormatter.getStringValue(e.getX(), null);
        String text2 = xAxisValueFormatter.getStringValue(e.getX() + 1, null);
        if (text2 == null || text2.isEmpty())
            text2 = xAxisValueFormatter.getStringValue(0, null);//for start point=0
        // Entries of "-1" read as "00" in the displayed range.
        if (text1 != null && text1.equals("-1"))
            text1 = "00";
        if (text2 != null && text2.equals("-1"))
            text2 = "00";
        String xValue = text1 + " - " + text2;
        tvXName.setText("" + xValue);
        // The seconds total below replaces this minutes text, so the popup finally shows only the
        // formatted seconds.
        tvContent1.setText(StringHelper.formatMiniutes((int)e.getY()));
        int sec = 0;
        if (enrty1List != null) {
            // Only the first bar at the same x counts, and x values are compared exactly as
            // floats.
            for (BarEntry entry : enrty1List) {
                if (entry.getX() == e.getX()) {
                    sec += (int) entry.getY();
                    break;
                }
            }
        }
        if (enrty2List != null) {
            for (BarEntry entry : enrty2List) {
                if (entry.getX() == e.getX()) {
                    entry.getY();
                    break;
                }
            }
        }
        if (cenrty1List != null) {
            for (CandleEntry entry : cenrty1List) {
                if (entry.getX() == e.getX()) {
                    // Every candle at this x adds its body range, the gap between open and close,
                    // truncated to an int per candle.
                    sec += (int) entry.getBodyRange();
                }
            }
        }
        if (cenrty2List != null) {
            for (CandleEntry entry : cenrty2List) {
                if (entry.getX() == e.getX()) {
                    entry.getBodyRange();
                }
            }
        }
        tvContent1.setText(StringHelper.formatSeconds(sec));
        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally on the point and lifts it by its own height plus 24
        // pixels above it.
        return new MPPointF(-(getWidth() / 2), -getHeight()-24);
    }
}
