/*
 * Builds the faith statistics screen. It reads Mindfulnesses records through RealmManager and
 * turns the durations of "pray" and "daily_reading" sessions into chart entries for a day, week,
 * month and year view, plus summary rows for the base class's list. calcualteResult, reached from
 * onCreateView, runs generateEntries. That method clears and refills the eight entry lists, the
 * axis label lists and the two year maps from currentDate. switchCurrentTab then configures either
 * the hourly candle chart (day) or the bar chart (other tabs) and passes the matching lists to
 * setCandleData or setData. generateAdapterValue reads those same lists and maps, so its numbers
 * reflect what generateEntries last stored. Every duration is end_time minus start_time in
 * milliseconds, shown as whole seconds.
 */
package com.ixletix.shared.main;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixletix.R;
import com.ixletix.shared.DIPreference;
import com.ixletix.shared.adapter.StatisticsAdapter;
import com.ixletix.shared.base.StatisticsFragment;
import com.ixletix.shared.realm.Mindfulnesses;
import com.ixletix.shared.realm.RealmManager;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.chart.ChartValueFormatter;
import com.ixletix.shared.utilities.chart.DayFormatter;
import com.ixletix.shared.utilities.chart.MonthFormatter;
import com.ixletix.shared.utilities.chart.SecondMinuteHrFormatter;
import com.ixletix.shared.utilities.chart.SecondToMinuteFormatter;
import com.ixletix.shared.utilities.chart.StatisticListData;
import com.ixletix.shared.utilities.chart.WeekFormatter;
import com.ixletix.shared.utilities.chart.XYHourRangeMarkerMultiView;
import com.ixletix.shared.utilities.chart.XYMarkerMultiView;
import com.ixletix.shared.utilities.chart.YearFormatter;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fills the charts, label lists, result lists and max values inherited from StatisticsFragment
 * with pray and daily_reading durations.
 */
public class FaithStatisticsFragment extends StatisticsFragment {

    Handler handler;

    /**
     * One bar list per tab and mode. In each meditation list, y is pray plus meditation seconds
     * for that slot, so the meditation bar is the full height and the pray bar covers its lower
     * segment.
     */
    ArrayList<BarEntry> yearMeditationEntries = new ArrayList<>();
    ArrayList<BarEntry> yearPrayEntries = new ArrayList<>();
    ArrayList<BarEntry> monthMeditationEntries = new ArrayList<>();
    ArrayList<BarEntry> monthPrayEntries = new ArrayList<>();
    ArrayList<BarEntry> weekMeditationEntries = new ArrayList<>();
    ArrayList<BarEntry> weekPrayEntries = new ArrayList<>();

    /**
     * Candle entries for the day tab. x is hour + 1, and each candle spans two second offsets
     * inside that hour, between 0 and 3600.
     */
    ArrayList<CandleEntry> dayMeditationEntries = new ArrayList<>();
    ArrayList<CandleEntry> dayPrayEntries = new ArrayList<>();

    /**
     * Milliseconds per DateHelper.getShortKeyString(end_time) key, summed over the whole year. The
     * values are int, so one key holds at most 2,147,483,647 ms, about 24.8 days.
     */
    private Map<String, Integer> yearPrayMap = new HashMap<>();
    private Map<String, Integer> yearMeditationMap = new HashMap<>();

    /**
     * Day totals in milliseconds. Each day fetch callback resets them to 0 before summing.
     */
    private long dailyTotalPray = 0;
    private long dailyTotalMeditation = 0;

    /**
     * setCurrentDate has to run before the view is created, because onCreateView computes all
     * statistics from that date straight away.
     */
    public static Fragment newInstance(Date dateInput) {

        FaithStatisticsFragment faithStatisticsFragment = new FaithStatisticsFragment();
        faithStatisticsFragment.setCurrentDate(dateInput);
        return faithStatisticsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The day list's show-all row opens FaithAllRecordsFragment. The cast requires the host
        // activity to be MainActivity.
        dayListener = new StatisticsAdapter.onResultListener() {
            @Override
            public void showAllData() {
                ((MainActivity) getActivity()).addFragment(new FaithAllRecordsFragment());
            }
        };
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        toolbar.setTitle(getString(R.string.Faith_statisticsTitle));
        // This runs on every view creation, so entries and labels are rebuilt from currentDate
        // each time the view is made.
        calcualteResult();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the bar chart by default, and clickDayTab swaps in rangeChart for the day tab. Each
     * click*Tab call sets up axes, marker and date labels before the data is set, and the markers
     * hold the same list objects that are charted.
     */
    @Override
    protected void switchCurrentTab() {

        YAxis yAxisRight = barChart.getAxisRight();

        barChart.setVisibility(View.VISIBLE);
        rangeChart.setVisibility(View.GONE);

        // Week, month and year show seconds on the right axis through SecondMinuteHrFormatter. The
        // day tab sets its own formatter on rangeChart instead.
        switch (currentTab) {
            case day:
                clickDayTab();
                setCandleData(dayPrayEntries,dayMeditationEntries);
                break;
            case week:
                clickWeekTab();
                yAxisRight.setValueFormatter(new SecondMinuteHrFormatter());
                setData(weekPrayEntries,weekMeditationEntries);
                break;
            case month:
                clickMonthTab();
                yAxisRight.setValueFormatter(new SecondMinuteHrFormatter());
                setData(monthPrayEntries,monthMeditationEntries);
                break;
            case year:
                clickYearTab();
                yAxisRight.setValueFormatter(new SecondMinuteHrFormatter());
                setData(yearPrayEntries,yearMeditationEntries);
                break;
        }
        // A 0 ms animation displays the new data without visible motion, then onTabClick receives
        // the tab.
        barChart.animateXY(0, 0);
        onTabClick(currentTab);
    }

    @Override
    protected void clickDayTab() {

        // The day tab uses the candle chart, so this reverses the visibility that switchCurrentTab
        // just set.
        barChart.setVisibility(View.GONE);
        rangeChart.setVisibility(View.VISIBLE);

        XAxis xAxis = rangeChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        DayFormatter xAxisFormatter = new DayFormatter(rangeChart,dayFields);
        SecondToMinuteFormatter yAxisFormatter=new SecondToMinuteFormatter();
        xAxis.setValueFormatter(xAxisFormatter);
        // The 25 labels match dayFields. Index 0 is the "-1" padding and indexes 1 to 24 are hours
        // 00 to 23, because each entry sits at x = hour + 1.
        xAxis.setLabelCount(25);
        xAxis.setAxisMaximum(25);
        xAxis.setEnabled(true);

        // The marker is built with the same list objects that setCandleData charts, so it sees the
        // entries as generateEntries leaves them.
        XYHourRangeMarkerMultiView mv = new XYHourRangeMarkerMultiView(getContext(), xAxisFormatter,dayPrayEntries,dayMeditationEntries,true);
        mv.setActivated(false);
        mv.setChartView(rangeChart);
        rangeChart.setMarker(mv);


        YAxis yAxisRight = rangeChart.getAxisRight();
        YAxis yAxisLeft = rangeChart.getAxisLeft();

        // Forcing 7 labels spreads them evenly up to the 3600 second maximum. Both axes get that
        // maximum because setCandleData puts both sets on the left axis.
        yAxisRight.setValueFormatter(yAxisFormatter);
        yAxisRight.setLabelCount(7,true);
        // y 軸為一小時內的秒數
        yAxisRight.setAxisMaximum(3600);
        yAxisLeft.setAxisMaximum(3600);

        // Both date labels show the month and day of currentDate.
        currentDateTxv.setText(DateHelper.shared().formatLocalDateString(currentDate,"MMMd"));
        currentDateTxv2.setText(DateHelper.shared().formatLocalDateString(currentDate,"MMMd"));
    }

    @Override
    protected void clickWeekTab() {
        XAxis xAxis = barChart.getXAxis();
        WeekFormatter formatter = new WeekFormatter(barChart,weekFields);
        xAxis.setValueFormatter(formatter);

        // The marker gets the very lists that setData will chart next, so both show the same week
        // values.
        XYMarkerMultiView mv = new XYMarkerMultiView(getContext(), formatter,weekPrayEntries,weekMeditationEntries);
        // set the marker to the chart
        mv.setChartView(barChart);
        barChart.setMarker(mv);

        // Scales the y axis to the tallest combined pray-plus-meditation bar that generateEntries
        // recorded.
        updateMaxValueOfAxis(maxWeekValue);

        // Bars sit at x = 1 to 7, so a maximum of 8 leaves room after the last bar. The month tab
        // uses 32 for up to 31 days and the year tab uses 13 for 12 months.
        xAxis.setAxisMaximum(8);
        barChart.getAxisRight().setLabelCount(7,true);

        currentDateTxv.setText(DateHelper.shared().formatLocalWeekRange(currentDate));
        currentDateTxv2.setText(DateHelper.shared().formatLocalWeekFirstDay(currentDate));
    }

    @Override
    protected void clickMonthTab() {

        XAxis xAxis = barChart.getXAxis();
        MonthFormatter formatter = new MonthFormatter(barChart,monthFields);
        xAxis.setValueFormatter(formatter);

        XYMarkerMultiView mv = new XYMarkerMultiView(getContext(), formatter,monthPrayEntries,monthMeditationEntries);
        // set the marker to the chart
        mv.setChartView(barChart);
        barChart.setMarker(mv);

        updateMaxValueOfAxis(maxMonthValue);

        xAxis.setAxisMaximum(32);
        barChart.getAxisRight().setLabelCount(7,true);


        currentDateTxv.setText(DateHelper.shared().formatLocalMonth(currentDate));
        currentDateTxv2.setText(DateHelper.shared().formatLocalDateString(currentDate,"MMM"));
    }

    @Override
    protected void clickYearTab() {

        XAxis xAxis = barChart.getXAxis();
        YearFormatter formatter = new YearFormatter(barChart,yearFields);
        xAxis.setValueFormatter(formatter);

        XYMarkerMultiView mv = new XYMarkerMultiView(getContext(), formatter,yearPrayEntries,yearMeditationEntries);
        // set the marker to the chart
        mv.setChartView(barChart);
        barChart.setMarker(mv);

        updateMaxValueOfAxis(maxYearValue);

        xAxis.setAxisMaximum(13);
        barChart.getAxisRight().setLabelCount(7,true);

        currentDateTxv.setText(DateHelper.shared().formatLocalYear(currentDate));
        currentDateTxv2.setText(DateHelper.shared().formatLocalYear(currentDate));
    }


    /**
     * values1 is the pray list and values2 the meditation list. The meditation set is added first,
     * so it is drawn first and the pray bars at the same x are drawn over its lower part. This
     * gives a stacked look without a stacked data set.
     */
    public final void setData(List<BarEntry> values1, List<BarEntry> values2) {
        ChartValueFormatter valueFormat = new ChartValueFormatter();
        BarDataSet set1;

        set1 = new BarDataSet(values1, "Pray");
        set1.setDrawIcons(false);
        set1.setColors(getBarChartColor(Config.StatisticsPrayType.pray));

        BarDataSet set2;
        set2 = new BarDataSet(values2, "Meditation");
        set2.setDrawIcons(false);
        set2.setColors(getBarChartColor(Config.StatisticsPrayType.meditation));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set2);
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(7f);
        data.setValueTypeface(mTfLight);
        data.setValueFormatter(valueFormat);

        // Values are not drawn, so the formatter, typeface and text size only take effect if value
        // drawing is switched on.
        data.setDrawValues(false);

        updateBarDataWidth(data);

        barChart.setData(data);

    }

    /**
     * Every day entry has open equal to high and close equal to low. With open above close the
     * library treats each candle as decreasing, which is why only the decreasing color and FILL
     * style are set.
     */
    public final void setCandleData(List<CandleEntry> value1, List<CandleEntry> value2) {
        ChartValueFormatter valueFormat = new ChartValueFormatter();
        CandleDataSet set1;

        set1 = new CandleDataSet(value1, "Pray");
        set1.setDrawIcons(false);
        // Both sets depend on the left axis, whose maximum clickDayTab sets to 3600 seconds.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDecreasingColor(getBarChartColor(Config.StatisticsPrayType.pray));
        set1.setDecreasingPaintStyle(Paint.Style.FILL);

        CandleDataSet set2;

        set2 = new CandleDataSet(value2, "Meditation");
        set2.setDrawIcons(false);
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setDecreasingColor(getBarChartColor(Config.StatisticsPrayType.meditation));
        set2.setDecreasingPaintStyle(Paint.Style.FILL);

        ArrayList<ICandleDataSet> dataSets = new ArrayList<>();
        // The meditation set is added first, as in setData, so pray candles are drawn over
        // meditation candles in the same hour slot.
        dataSets.add(set2);
        dataSets.add(set1);

        CandleData data = new CandleData(dataSets);
        data.setValueTextSize(7f);
        data.setValueTypeface(mTfLight);
        data.setValueFormatter(valueFormat);

        data.setDrawValues(false);

        rangeChart.setData(data);
    }


    /**
     * Maps a type to its color resource. Any type other than pray or meditation gets
     * healthBarDefault.
     */
    private int getBarChartColor(Config.StatisticsPrayType type){
        switch (type){
            case pray: {
                return getResources().getColor(R.color.healthBarPray);
            }
            case meditation: {
                return getResources().getColor(R.color.healthBarMeditation);
            }
            default: {
                return getResources().getColor(R.color.healthBarDefault);
            }
        }
    }

    /*---------------------------------------------------------*/

    @Override
    protected void calcualteResult() {
        // The base calculation runs first, then generateEntries rebuilds every tab's entries from
        // currentDate.
        super.calcualteResult();
        generateEntries();
    }

    /**
     * Builds the summary rows for the current tab. The day tab runs its own Realm query and fills
     * dayResult and refreshes the list inside the callback. The other tabs only read the lists and
     * maps that generateEntries filled, then append to the tab's result list.
     */
    @Override
    protected void generateAdapterValue() {

        List<StatisticListData> result = new ArrayList<>();

        long total = 0;

        switch(currentTab){
            case day:{
                dayResult.clear();
                // Selects the current user's Mindfulnesses whose start_time lies between getDateBegin and getDateEnd
                // of currentDate.
                RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "start_time", DateHelper.shared().getDateBegin(currentDate), DateHelper.shared().getDateEnd(currentDate), new RealmManager.OnFetchCallback<Mindfulnesses>() {
                    @Override
                    public void onSuccess(List<Mindfulnesses> items) {

                        dailyTotalPray = 0;//初始化
                        dailyTotalMeditation = 0;

                        for (Mindfulnesses item : items) {
                            // startHr, startMin, endHr and endMin here only feed the debug log.
                            // The totals come from the raw millisecond difference.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(item.getStart_time());
                            int startHr = calendar.get(Calendar.HOUR_OF_DAY);
                            float startMin = calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND);

                            calendar.setTime(item.getEnd_time());

                            int endHr = calendar.get(Calendar.HOUR_OF_DAY);
                            float endMin = calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND);

                            com.ixletix.shared.utilities.Logger.d("generateEntries startHr: "+startHr+", startMin: "+startMin+",endHr: "+endHr+", endMin: "+endMin);

                            // Only the modes "pray" and "daily_reading" are counted, and any other
                            // mode is skipped. For example, a pray record from 08:00:00 to
                            // 08:25:30 adds 1,530,000 ms.
                            if (item.getMode().equals("pray")){

                                dailyTotalPray += item.getEnd_time().getTime() - item.getStart_time().getTime();

                            }else if (item.getMode().equals("daily_reading")){

                                dailyTotalMeditation += item.getEnd_time().getTime() - item.getStart_time().getTime();
                            }
                        }

                        // Long division turns milliseconds into whole seconds, so 1,530,999 ms
                        // shows as 1530.
                        result.add(new StatisticListData(getString(R.string.Faith_totalPray), dailyTotalPray / 1000, 3, R.drawable.background_item_pray));
                        result.add(new StatisticListData(getString(R.string.Common_showAllData)));

                        dayResult.addAll(result);
                        refreshRecyclerView(dayResult, dayListener) ;

                    }

                    @Override
                    public void onFailure() {
                        // On failure the same two rows appear with a total of 0, so the list is
                        // still refreshed.
                        result.add(new StatisticListData(getString(R.string.Faith_totalPray), 0, 3, R.drawable.background_item_pray));
                        result.add(new StatisticListData(getString(R.string.Common_showAllData)));

                        dayResult.addAll(result);
                        refreshRecyclerView(dayResult, dayListener);
                    }
                });
                break;
            }
            case week:{
                weekResult.clear();

                // prayDay counts days with a nonzero pray value and total sums their seconds.
                // Because total is a long, each float y is truncated by the compound assignment.
                // For example, 600, 0, 1200 and four zeros give prayDay 2 and total 1800.
                int prayDay = 0;

                for(BarEntry entry:weekPrayEntries ){
                    if( entry.getY() > 0) {
                        prayDay++;
                    }
                    total += entry.getY();
                }
                // This is integer division that leaves days without prayer out of the average, so
                // the example above yields 900. With no pray days the value is 0 instead of a
                // division by zero.
                result.add(new StatisticListData(getString(R.string.Faith_averagePray), prayDay > 0 ? (total/prayDay) : 0, 3, R.drawable.background_item_pray));

                prayDay = 0;
                total = 0;
                for(BarEntry entry:weekMeditationEntries ){

                    if( entry.getY() > 0) {
                        prayDay++;
                    }

                    total += entry.getY();
                }

                result.add(new StatisticListData(getString(R.string.Common_showAllData)));

                weekResult.addAll(result);
                break;

            }
            // Uses the same averaging as the week tab, over every day of the month.
            case month:{

                monthResult.clear();
                int prayDay = 0;

                for(BarEntry entry:monthPrayEntries ){
                    if( entry.getY() > 0) {
                        prayDay++;
                    }
                    total += entry.getY();
                }

                result.add(new StatisticListData(getString(R.string.Faith_averagePray), prayDay > 0 ? (total/prayDay) : 0, 3, R.drawable.background_item_pray));

                prayDay = 0;
                total = 0;
                for(BarEntry entry:monthMeditationEntries ){
                    if( entry.getY() > 0) {
                        prayDay++;
                    }
                    total += entry.getY();
                }

                result.add(new StatisticListData(getString(R.string.Common_showAllData)));

                monthResult.addAll(result);
                break;
            }
            case year:{
                yearResult.clear();

                int prayDay = 0;
                // Each key of yearPrayMap counts as one active period and holds milliseconds. For
                // example, keys holding 1,800,000 and 600,000 ms give a total of 2,400,000, which
                // becomes 2400 s after the division, for an average of 1200 s.
                for ( Map.Entry<String,Integer> elem : yearPrayMap.entrySet() ) {
                    prayDay++;
                    total += elem.getValue();
                }
                total /= 1000;

                // The float cast keeps the fraction, unlike the integer averages of the week and
                // month tabs.
                result.add(new StatisticListData(getString(R.string.Faith_averagePray), prayDay > 0 ? ((float) total/prayDay) : 0, 3, R.drawable.background_item_pray));

                prayDay = 0;
                total = 0;
                for ( Map.Entry<String,Integer> elem : yearMeditationMap.entrySet() ) {
                    prayDay++;
                    total += elem.getValue();
                }
                total /= 1000;

                result.add(new StatisticListData(getString(R.string.Common_showAllData)));

                yearResult.addAll(result);
                break;
            }
        }

    }

    /**
     * Rebuilds every tab's data from currentDate. It issues one Realm query for the day, one per
     * weekday, one per day of the month and one per month. Each callback appends to a shared entry
     * list, taking x from its captured idx. The week, month and year maxima are only ever raised
     * in this method, never lowered.
     */
    @SuppressLint("WrongConstant")
    private void generateEntries(){

        // When the fragment is not attached, nothing is cleared or rebuilt and the previous
        // entries stay.
        if (!isAdded()) return;

        Calendar calendar = Calendar.getInstance();

        dayPrayEntries.clear();
        dayMeditationEntries.clear();

        weekPrayEntries.clear();
        weekMeditationEntries.clear();

        monthPrayEntries.clear();
        monthMeditationEntries.clear();

        yearPrayEntries.clear();
        yearMeditationEntries.clear();

        Map<Integer, Integer> xValueMap = new HashMap<>();//暫時的 x軸座標

        int startHr = -1;

        /* 日 圖表 x軸 y軸 最大值 */
        calendar.setTime(currentDate);
        maxDayValue = 60;

        // i runs from -1 to 23, giving 25 labels: "-1" as padding at index 0, then "00" to "23" at
        // indexes 1 to 24, matching x = hour + 1.
        for(int i = startHr;i < 24; ++i ){
            String time = String.format(Locale.getDefault(),"%02d",i);
            dayFields.add(time);
        }

        // Selects the current user's records whose start_time falls within currentDate's day.
        RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "start_time", DateHelper.shared().getDateBegin(currentDate), DateHelper.shared().getDateEnd(currentDate), new RealmManager.OnFetchCallback<Mindfulnesses>() {
            @Override
            public void onSuccess(List<Mindfulnesses> items) {
                dailyTotalPray = 0;//初始化
                dailyTotalMeditation = 0;

                for (Mindfulnesses item: items) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(item.getStart_time());
                    // startHr and endHr are hours of the day. startMin and endMin are seconds past
                    // that hour (minute*60 + second), so each candle covers part of one hour slot
                    // on the 0 to 3600 y axis.
                    int startHr = calendar.get(Calendar.HOUR_OF_DAY);
                    float startMin = calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND);
                    int startDay = calendar.get(Calendar.DAY_OF_YEAR);
                    calendar.setTime(item.getEnd_time());
                    int endHr = calendar.get(Calendar.HOUR_OF_DAY);
                    float endMin = calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND);
                    // A session ending on a later day is drawn up to the end of this day.
                    if (calendar.get(Calendar.DAY_OF_YEAR) != startDay) {
                        endHr = 23;
                        endMin = 3600;
                    }

                    com.ixletix.shared.utilities.Logger.d("generateEntries startHr: "+startHr+", startSecond: "+startMin+",endHr: "+endHr+", endSecond: "+endMin+", item.getMode(): "+item.getMode());

                    if (item.getMode().equals("pray")){

                        dailyTotalPray += item.getEnd_time().getTime() - item.getStart_time().getTime();
                        xValueMap.put(startHr+1, 1);
                        // A session that spans hours is split into one candle per hour. For
                        // example, 09:50:00 to 11:10:30 gives startHr 9, startMin 3000, endHr 11
                        // and endMin 630. That produces x=10 from 3000 to 3600, x=11 from 0 to
                        // 3600 and x=12 from 0 to 630.
                        if(endHr>startHr){
                            dayPrayEntries.add(new CandleEntry(startHr+1, 3600, startMin, 3600, startMin));
                            for (int i=1; i <= (endHr-startHr); i++){
                                // The final hour stops at endMin and leaves the loop. Every hour
                                // before it is a full 0 to 3600 slot.
                                if ((startHr+i) == endHr){
                                    dayPrayEntries.add(new CandleEntry(startHr+1+i, endMin, 0, endMin, 0));
                                    xValueMap.put(startHr+1+i, 1);
                                    break;
                                }

                                dayPrayEntries.add(new CandleEntry(startHr+1+i, 3600, 0, 3600, 0));
                                xValueMap.put(startHr+1+i, 1);
                            }

                        }else {
                            // Within a single hour the candle runs from startMin to endMin at x =
                            // startHr + 1. Every record whose endHr is not above startHr takes
                            // this branch.
                            dayPrayEntries.add(new CandleEntry(startHr + 1, endMin, startMin, endMin, startMin));//小時 = X
                        }

                    }else if (item.getMode().equals("daily_reading")){

                        dailyTotalMeditation += item.getEnd_time().getTime() - item.getStart_time().getTime();

                        xValueMap.put(startHr+1, 1);

                        // Splits hours the same way as the pray branch, but the loop ends by its
                        // bound after adding the final partial hour instead of breaking.
                        if(endHr>startHr){
                            float endMinTime;
                            dayMeditationEntries.add(new CandleEntry(startHr+1, 3600, startMin, 3600, startMin));//第0軸（0-1時間，所以是+1）

                            for (int i=1; i <= (endHr-startHr); i++){
                                if ((startHr+i) == endHr){
                                    endMinTime = endMin;
                                    dayMeditationEntries.add(new CandleEntry(startHr+1+i, endMinTime, 0, endMinTime, 0));
                                    xValueMap.put(startHr+1+i, 1);
                                }
                                else {
                                    dayMeditationEntries.add(new CandleEntry(startHr+1+i, 3600, 0, 3600, 0));
                                    xValueMap.put(startHr + 1 + i, 1);
                                }
                            }
                        }
                        else {
                            dayMeditationEntries.add(new CandleEntry(startHr + 1, endMin, startMin, endMin, startMin));//小時 = X
                        }
                    }
                }

            }

            @Override
            public void onFailure() {

            }
        });

        // 最後補一個空值，撐開 x 軸範圍
        dayPrayEntries.add(new CandleEntry(26.0f, 0, 0, 0, 0));
        dayMeditationEntries.add(new CandleEntry(26.0f, 0, 0, 0, 0));

        com.ixletix.shared.utilities.Logger.d("dayPrayEntries : "+dayPrayEntries);

        /*-----------------------------------------------------------*/
        /* 週統計 x軸 y軸 最大值 */
        calendar.setTime(currentDate);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),0,0,0);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Moving back weekDay - 1 days from
        // midnight of currentDate therefore lands on that week's Sunday; a Wednesday (4), for
        // example, moves back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, 1-weekDay);

        // Padding at index 0 makes weekFields index i + 1 label the bar at x = i + 1.
        weekFields.add("-1");

        for(int i= 0;i<7; ++i){
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            com.ixletix.shared.utilities.Logger.d("generateEntries weekday "+weekday+", getDateBegin: "+DateHelper.shared().getDateBegin(calendar.getTime()));

            Calendar finalCalendar = calendar;
            int idx = i;

            // Days are bucketed by end_time, so a session that ends after midnight counts on the
            // day it ends.
            RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "end_time", DateHelper.shared().getDateBegin(calendar.getTime()), DateHelper.shared().getDateEnd(calendar.getTime()), new RealmManager.OnFetchCallback<Mindfulnesses>() {
                @Override
                public void onSuccess(List<Mindfulnesses> items) {

                    long totalPrayInterval = 0;
                    long totalMeditation = 0;


                    for (Mindfulnesses item: items) {
                        com.ixletix.shared.utilities.Logger.d("generateEntries getMode:"+item.getMode()+","+(item.getEnd_time().getTime() - item.getStart_time().getTime()));
                        if (item.getMode().equals("pray")) {

                            totalPrayInterval+=(item.getEnd_time().getTime() - item.getStart_time().getTime());

                        }
                        else if (item.getMode().equals("daily_reading"))
                            totalMeditation+=(item.getEnd_time().getTime() - item.getStart_time().getTime());
                    }
                    com.ixletix.shared.utilities.Logger.d("generateEntries totalPrayInterval:"+totalPrayInterval+", totalMeditation:"+totalMeditation+", "+ finalCalendar.getTime());

                    // Long division truncates to whole seconds before the float cast, so 90,500 ms
                    // becomes 90.0.
                    float totalPrayInSecond = (float) (totalPrayInterval/1000);
                    float totalMeditationInSecond = (float) (totalMeditation/1000);

                    weekPrayEntries.add(new BarEntry(idx + 1, totalPrayInSecond, calendar.getTime()));
                    // For example, 600 s of prayer and 300 s of reading give a pray bar of 600 and
                    // a meditation bar of 900, drawn behind it.
                    weekMeditationEntries.add(new BarEntry(idx + 1, totalPrayInSecond + totalMeditationInSecond, calendar.getTime()));

                    // maxWeekValue tracks the tallest combined bar, which clickWeekTab passes to
                    // updateMaxValueOfAxis.
                    if(maxWeekValue < totalPrayInSecond + totalMeditationInSecond)
                        maxWeekValue = totalPrayInSecond + totalMeditationInSecond;

                }

                @Override
                public void onFailure() {

                }
            });

            weekFields.add(DateHelper.shared().formatWeek(weekday));
            calendar.add(Calendar.DAY_OF_MONTH,1);
        }

        /*-----------------------------------------------------------*/
        /* 月統計 x軸 y軸 最大值 */

        calendar.setTime(currentDate);
        // Starts at midnight on the first day of currentDate's month.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1,0,0,0);
        // A February in a leap year gives 29, so the loop makes one query and one label per day.
        int monthMaxDateOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//獲取這個月有幾天

        // Padding at index 0 keeps monthFields aligned with x = day of month.
        monthFields.add("-1");

        for(int i=0; i<monthMaxDateOfMonth; ++i){

            int month = calendar.get(Calendar.MONTH) + 1;
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            com.ixletix.shared.utilities.Logger.d("gggggenerateEntries Month "+month+"/"+dayOfMonth + ", getDateBegin: "+DateHelper.shared().getDateBegin(calendar.getTime()) + ", getDateEnd: "+DateHelper.shared().getDateEnd(calendar.getTime())+",Maximum DAY_OF_MONTH:"+calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            Calendar finalCalendar1 = calendar;
            int idx = i;

            RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "end_time", DateHelper.shared().getDateBegin(calendar.getTime()), DateHelper.shared().getDateEnd(calendar.getTime()), new RealmManager.OnFetchCallback<Mindfulnesses>() {
                @Override
                public void onSuccess(List<Mindfulnesses> items) {

                    long totalPrayInterval = 0;
                    long totalMeditation = 0;

                    for (Mindfulnesses item: items) {
                        if (item.getMode().equals("pray")) {

                            totalPrayInterval+=(item.getEnd_time().getTime() - item.getStart_time().getTime());

                        }
                        else if (item.getMode().equals("daily_reading"))
                            totalMeditation+=(item.getEnd_time().getTime() - item.getStart_time().getTime());
                    }

                    float totalPrayInSecond = (int) (totalPrayInterval/1000);
                    float totalMeditationInSecond = (int) (totalMeditation/1000);

                    // x = idx + 1 equals the day of the month.
                    monthPrayEntries.add(new BarEntry(idx+1, totalPrayInSecond, finalCalendar1.getTime()));

                    monthMeditationEntries.add(new BarEntry(idx+1, totalPrayInSecond + totalMeditationInSecond, finalCalendar1.getTime()));

                    if(maxMonthValue < totalPrayInSecond+totalMeditationInSecond)
                        maxMonthValue = totalPrayInSecond+totalMeditationInSecond;

                }

                @Override
                public void onFailure() {

                }
            });

            // Labels are plain day numbers without padding, from "1" up to the month's last day.
            String time = String.format(Locale.getDefault(),"%d",dayOfMonth);
            monthFields.add(time);
            calendar.add(Calendar.DAY_OF_MONTH,1);
        }

        /*-----------------------------------------------------------*/
        /*  年統計 x軸 y軸 最大值 */
        yearPrayMap.clear();
        // The year maps are cleared once and then filled by all twelve monthly callbacks, so their
        // keys build up across months.
        yearMeditationMap.clear();

        calendar.setTime(currentDate);
        // Moves to midnight on the first day of the first month of currentDate's year.
        calendar.set(calendar.get(Calendar.YEAR),calendar.getActualMinimum(Calendar.MONTH),calendar.getActualMinimum(Calendar.DATE),0,0,0);

        yearFields.add("-1");

        // getMaximum(MONTH) is 11 for the Gregorian calendar, so the loop runs twelve times, once
        // per month.
        for(int i=0; i<calendar.getMaximum(Calendar.MONTH)+1; ++i){
            int month = calendar.get(Calendar.MONTH)+1;

            Date startDate = calendar.getTime();
            String time = DateHelper.shared().formatMonth(month);
            yearFields.add(time);
            // endDate is the first moment of the next month, so each query spans one calendar
            // month of end_time values.
            calendar.add(Calendar.MONTH,1);
            Date endDate = calendar.getTime();

            int idx = i;

            RealmManager.getInstance().fetchItems(Mindfulnesses.class, "userId", DIPreference.getInstance().getUserId(), "end_time", startDate, endDate, new RealmManager.OnFetchCallback<Mindfulnesses>() {
                @Override
                public void onSuccess(List<Mindfulnesses> items) {

                    long totalPrayInterval = 0;
                    long totalMeditation = 0;
                    int prayDays = yearPrayMap.size(), meditationDays = yearMeditationMap.size();

                    for (Mindfulnesses item: items) {
                        // Durations are grouped under DateHelper.getShortKeyString(end_time). The
                        // averages treat each distinct key as one active period.
                        String key = DateHelper.shared().getShortKeyString(item.getEnd_time());
                        long interval =0;
                        long medInterval =0 ;
                        if (item.getMode().equals("pray")) {
                            interval = item.getEnd_time().getTime() - item.getStart_time().getTime();
                            totalPrayInterval+=(item.getEnd_time().getTime() - item.getStart_time().getTime());
                        }
                        else if (item.getMode().equals("daily_reading")) {
                            totalMeditation += (item.getEnd_time().getTime() - item.getStart_time().getTime());
                            medInterval = item.getEnd_time().getTime() - item.getStart_time().getTime();
                        }

                        // Only positive durations enter the maps. An existing key is summed and a
                        // new key starts with this interval.
                        if (interval > 0){
                            if(yearPrayMap.get(key) != null)
                                yearPrayMap.put(key, (int) (yearPrayMap.get(key) + interval));
                            else
                                yearPrayMap.put(key, (int) interval);
                        }

                        if (medInterval > 0){
                            com.ixletix.shared.utilities.Logger.d("yearPrayMap key: "+key+",med: "+medInterval);
                            if(yearMeditationMap.get(key) != null)
                                yearMeditationMap.put(key, (int) (yearMeditationMap.get(key) + medInterval));
                            else
                                yearMeditationMap.put(key, (int) medInterval);
                            com.ixletix.shared.utilities.Logger.d("yearPrayMap key: "+key+",yearMeditationMap: "+yearMeditationMap.get(key));
                        }
                    }

                    // The month's total seconds are divided by the number of keys this month added
                    // to the map, its active days. None yields 0. For example, 3,600,000 ms over 4
                    // days gives 900 s.
                    prayDays = yearPrayMap.size() - prayDays;
                    meditationDays = yearMeditationMap.size() - meditationDays;
                    float totalPrayInSecond = prayDays > 0 ? (float) (totalPrayInterval/1000/prayDays) : 0;
                    float totalMeditationInSecond = meditationDays > 0 ? (int) (totalMeditation/1000/meditationDays) : 0;

                    yearPrayEntries.add(new BarEntry(idx+1, totalPrayInSecond));

                    // The meditation bar again carries the pray value on top of its own, and
                    // maxYearValue follows the largest combined value.
                    yearMeditationEntries.add(new BarEntry(idx+1, totalPrayInSecond + totalMeditationInSecond));
                    if(maxYearValue < totalPrayInSecond + totalMeditationInSecond)
                        maxYearValue = totalPrayInSecond + totalMeditationInSecond;
                }

                @Override
                public void onFailure() {

                }
            });
        }

    }
}
