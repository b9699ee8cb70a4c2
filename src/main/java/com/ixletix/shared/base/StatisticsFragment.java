/*
 * Drives a statistics screen that shows one measure as a bar chart and a list of result rows,
 * viewed by day, week, month or year and stepped backward or forward in time. A subclass fills the
 * per-period buckets in calcualteResult, after calling super, which empties them, and fills the
 * per-period list rows in generateAdapterValue. Each navigation runs the same sequence: move
 * currentDate, recompute the buckets, rebuild the rows, redraw through switchCurrentTab, then
 * checkCurrentDateRange to grey out the forward arrow once the present period is reached.
 * currentTab and currentDate are the shared state that every one of these steps reads.
 */
package com.ixletix.shared.base;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixletix.R;
import com.ixletix.shared.adapter.StatisticsAdapter;
import com.ixletix.shared.utilities.Config;
import com.ixletix.shared.utilities.Config.StatisticsTab;
import com.ixletix.shared.utilities.DateHelper;
import com.ixletix.shared.utilities.Logger;
import com.ixletix.shared.utilities.chart.ChartValueFormatter;
import com.ixletix.shared.utilities.chart.DayFormatter;
import com.ixletix.shared.utilities.chart.MonthFormatter;
import com.ixletix.shared.utilities.chart.StatisticListData;
import com.ixletix.shared.utilities.chart.ValueFormatter;
import com.ixletix.shared.utilities.chart.WeekFormatter;
import com.ixletix.shared.utilities.chart.XYHourRangeMarkerView;
import com.ixletix.shared.utilities.chart.XYMarkerView;
import com.ixletix.shared.utilities.chart.YearFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class StatisticsFragment extends BaseFragment {

    protected static final float DEFAULT_BAR_WIDTH_RATIO = 0.85f;

    protected static final int AXIS_LABEL_COUNT = 8;
    /**
     * Lowest top that updateSleepMaxValueOfAxis gives the right axis, so a sleep peak below 8
     * still draws against an axis reaching 8.
     */
    protected static final int MIN_SLEEP_AXIS_VALUE = 8;
    /**
     * Floor for the y-axis top in updateMaxValueOfAxis; below it the top is pinned here instead of
     * being auto-scaled to the data.
     */
    protected static final int CHART_Y_MIN_TOP_VALUE = 20;
    protected static final int DEFAULT_HOUR_CHANGED = 24;
    /**
     * Argument key read in onCreate; the int stored under it becomes analysisType, which picks the
     * bar colour.
     */
    public static final String TAG_ANALYSIS_TYPE = "TAG_AYALISIS_TYPE";
    public static final String TAG_ANALYSIS_DATA = "TAG_ANALYSIS_DATA";
    /**
     * One data point; findDataItem matches on title, so title acts as the lookup key. Being a
     * non-static inner class, an instance can only be created through an enclosing fragment
     * instance.
     */
    public class DataItem {
        int title;
        int value;
        int time;
        int identifier;
        int month;

        public int getTitle() {
            return title;
        }

        public int getValue() {
            return value;
        }

        public int getTime() {
            return time;
        }

        public int getIdentifier() {
            return identifier;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setIdentifier(int identifier) {
            this.identifier = identifier;
        }

        /**
         * identifier and month keep their default 0 with this constructor.
         */
        DataItem(int title, int value, int time) {
            this.title = title;
            this.value = value;
            this.time = time;
        }

        /**
         * month keeps its default 0 with this constructor.
         */
        DataItem(int title, int value, int time, int identifier) {
            this.title = title;
            this.value = value;
            this.time = time;
            this.identifier = identifier;
        }

        /**
         * Parameter order is title, value, time, month, identifier, so month comes before
         * identifier here.
         */
        DataItem(int title, int value, int time, int month, int identifier) {
            this.title = title;
            this.value = value;
            this.time = time;
            this.identifier = identifier;
            this.month = month;
        }
    }

    /**
     * Set from the arguments in onCreate; stays 0 when no arguments bundle was passed, which
     * getBarChartColor maps to the default colour.
     */
    protected int analysisType;

    /**
     * Configured in initRangeChart but hidden in onCreateView; all drawing goes to barChart.
     */
    protected CandleStickChart rangeChart;
    protected BarChart barChart;

    protected TabItem btnDay;
    protected TabItem btnWeek;
    protected TabItem btnMonth;
    protected TabItem btnYear;

    protected TextView currentDateTxv;
    protected TextView currentDateTxv2;

    protected TabLayout tabLayout;

    private View rootView;
    private RecyclerView recyclerView;

    /**
     * Handed to the adapter for every tab, not only day; it is null unless a subclass assigns it.
     */
    protected StatisticsAdapter.onResultListener dayListener;

    private StatisticsAdapter resultAdapter;

    /**
     * Defaults to the moment of construction; the arrows move it by one unit of currentTab, and
     * setCurrentDate replaces it.
     */
    protected Date currentDate = new Date();
    protected Config.StatisticsTab currentTab = Config.StatisticsTab.day;

    /**
     * Per-period peaks, reset to 0 by clearEntries and read by updateMaxValueOfAxis to choose the
     * y-axis top; calcualteResult in the subclass is expected to raise them.
     */
    protected float maxDayValue = 0;
    protected float maxWeekValue = 0;
    protected float maxMonthValue = 0;
    protected float maxYearValue = 0;

    /**
     * Bar entries per period; switchCurrentTab passes the list matching currentTab to setData, and
     * clearEntries empties all four on every recalculation.
     */
    protected ArrayList<BarEntry> yearEntries = new ArrayList<BarEntry>();
    protected ArrayList<BarEntry> monthEntries = new ArrayList<BarEntry>();
    protected ArrayList<BarEntry> weekEntries = new ArrayList<BarEntry>();
    protected ArrayList<BarEntry> dayEntries = new ArrayList<BarEntry>();

    /**
     * List rows per period for the adapter, filled by generateAdapterValue; clearEntries does not
     * touch these, so the subclass must reset them itself.
     */
    protected List<StatisticListData> yearResult = new ArrayList<>();
    protected List<StatisticListData> weekResult = new ArrayList<>();
    protected List<StatisticListData> monthResult = new ArrayList<>();
    protected List<StatisticListData> dayResult = new ArrayList<>();

    /**
     * x-axis label texts per period, handed to the matching formatter in the clickXxxTab methods.
     */
    protected List<String> dayFields = new ArrayList<>();
    protected List<String> yearFields = new ArrayList<>();
    protected List<String> monthFields = new ArrayList<>();
    protected List<String> weekFields = new ArrayList<>();
    /**
     * Passed to every marker view; stays -1 unless a subclass sets it.
     */
    protected int healthType = -1;

    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * Reads the analysis type from the arguments. With a bundle that lacks the key the default -1
     * triggers the exception; with no bundle at all the check is skipped and analysisType stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            analysisType = getArguments().getInt(TAG_ANALYSIS_TYPE, -1);

            if (analysisType == -1) {
                throw new RuntimeException("Stub!!");
            }
        }
    }

    /**
     * Only stores the date; nothing is redrawn, so call it before the view is created or follow it
     * with switchCurrentTab and checkCurrentDateRange.
     */
    public void setCurrentDate(Date date) {
        currentDate = date;
    }

    /**
     * Steps currentDate back one unit of the current tab. Calendar.add rolls over boundaries and
     * clamps the day of month, e.g. one month back from March 31 gives the last day of February.
     */
    View.OnClickListener onLeftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);

            // The labels set in each case are set again by the clickXxxTab method that
            // switchCurrentTab runs below, so those methods decide the final text.
            switch (currentTab) {
                case day:
                    cal.add(Calendar.DATE, -1); //minus number would decrement the days
                    currentDate = cal.getTime();
                    currentDateTxv.setText(DateHelper.shared().formatLocalDateWithoutHMS(currentDate));
                    currentDateTxv2.setText(DateHelper.formatLocalDateString(currentDate, "MMMd"));
                    break;
                case week:
                    cal.add(Calendar.DATE, -7); //minus number would decrement the days
                    currentDate = cal.getTime();

                    currentDateTxv.setText(DateHelper.shared().formatLocalWeekRange(currentDate));
                    currentDateTxv2.setText(DateHelper.shared().formatLocalWeekFirstDay(currentDate));
                    break;
                case month:
                    cal.add(Calendar.MONTH, -1);
                    currentDate = cal.getTime();

                    currentDateTxv.setText(DateHelper.shared().formatLocalMonth(currentDate));
                    currentDateTxv2.setText(DateHelper.formatLocalDateString(currentDate, "MMM"));
                    break;
                case year:
                    cal.add(Calendar.YEAR, -1);
                    currentDate = cal.getTime();
                    currentDateTxv.setText(DateHelper.shared().formatLocalYear(currentDate));
                    currentDateTxv2.setText(DateHelper.shared().formatLocalYear(currentDate));
                    break;
            }
            // Buckets must be recomputed before the rows and the chart are rebuilt;
            // switchCurrentTab also calls generateAdapterValue again through onTabClick.
            calcualteResult();
            generateAdapterValue();
            switchCurrentTab();

            // Runs last so the forward arrow reflects the date just chosen.
            checkCurrentDateRange();
        }
    };

    /**
     * Mirror of onLeftClick, stepping one unit forward; checkCurrentDateRange disables this button
     * once the current period contains today.
     */
    View.OnClickListener onRightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);

            switch (currentTab) {
                case day:
                    cal.add(Calendar.DATE, 1);
                    currentDate = cal.getTime();
                    currentDateTxv.setText(DateHelper.shared().formatLocalDateWithoutHMS(currentDate));
                    currentDateTxv2.setText(DateHelper.formatLocalDateString(currentDate, "MMMd"));

                    break;
                case week:
                    cal.add(Calendar.DATE, 7);
                    currentDate = cal.getTime();

                    currentDateTxv.setText(DateHelper.shared().formatLocalWeekRange(currentDate));
                    currentDateTxv2.setText(DateHelper.shared().formatLocalWeekFirstDay(currentDate));
                    break;
                case month:
                    cal.add(Calendar.MONTH, 1);
                    currentDate = cal.getTime();

                    currentDateTxv.setText(DateHelper.shared().formatLocalMonth(currentDate));
                    currentDateTxv2.setText(DateHelper.formatLocalDateString(currentDate, "MMM"));
                    break;
                case year:
                    cal.add(Calendar.YEAR, 1);
                    currentDate = cal.getTime();

                    currentDateTxv.setText(DateHelper.shared().formatLocalYear(currentDate));
                    currentDateTxv2.setText(DateHelper.shared().formatLocalYear(currentDate));
                    break;
            }
            calcualteResult();
            generateAdapterValue();

            switchCurrentTab();

            checkCurrentDateRange();
        }
    };

    View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold a StatisticsTab; choosing the tab already shown
            // returns early so the chart is not rebuilt.
            StatisticsTab value = (StatisticsTab) v.getTag();
            if (currentTab == value) return;
            currentTab = (StatisticsTab) v.getTag();
            switchCurrentTab();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_healthy_statistics, container, false);
        }

        // Returning true consumes every touch that reaches the root view, so touches don't pass
        // through to whatever lies beneath the fragment.
        rootView.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Initialize view
        btnDay = rootView.findViewById(R.id.btn_day);
        btnWeek = rootView.findViewById(R.id.btn_week);
        btnMonth = rootView.findViewById(R.id.btn_month);
        btnYear = rootView.findViewById(R.id.btn_year);
        leftButton = rootView.findViewById(R.id.left_arrow);
        rightButton = rootView.findViewById(R.id.right_arrow);
        currentDateTxv = rootView.findViewById(R.id.txv_date);
        currentDateTxv2 = rootView.findViewById(R.id.txv_date2);
        tabLayout = rootView.findViewById(R.id.tabs);
        // toolbar and getBackIcon come from BaseFragment; the navigation button acts as a back
        // press.
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(getBackIcon());

        // Tags tabs by position: 0 day, 1 week, 2 month, 3 year. The layout must list its tabs in
        // that order; any fifth tab gets no tag, so its tag reads null.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i == 0) {
                tabLayout.getTabAt(i).setTag(StatisticsTab.day);
            }
            if (i == 1) {
                tabLayout.getTabAt(i).setTag(StatisticsTab.week);
            }
            if (i == 2) {
                tabLayout.getTabAt(i).setTag(StatisticsTab.month);
            }
            if (i == 3) {
                tabLayout.getTabAt(i).setTag(StatisticsTab.year);
            }
        }
        // Selecting a tab switches currentTab and redraws; reselection and unselection do nothing.
        // Unlike the arrows, this path does not recompute buckets, but it rechecks the forward arrow.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.d("onTabSelected " + tab.getTag());
                StatisticsTab value = (StatisticsTab) tab.getTag();
                if (currentTab == value) return;
                currentTab = (StatisticsTab) tab.getTag();
                switchCurrentTab();
                checkCurrentDateRange();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        resultAdapter = new StatisticsAdapter(getContext());

        //initialize chart view
        barChart = rootView.findViewById(R.id.bar_chart);
        rangeChart = rootView.findViewById(R.id.range_chart);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        // A staggered grid with a single span behaves as a plain vertical list.
        int orientation = StaggeredGridLayoutManager.VERTICAL;
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, orientation));
        recyclerView.setAdapter(resultAdapter);
        rangeChart.setVisibility(View.GONE);

        leftButton.setOnClickListener(onLeftClick);
        rightButton.setOnClickListener(onRightClick);

        // Order matters: buckets are filled first, initBarChart then binds dayEntries, and
        // switchCurrentTab finally binds the list matching currentTab.
        calcualteResult();
        initBarChart();
        initRangeChart();

        // These labels are overwritten by the clickXxxTab call inside switchCurrentTab just below.
        if (currentDate != null) {
            currentDateTxv.setText(DateHelper.shared().formatLocalDateWithoutHMS(currentDate));
            currentDateTxv2.setText(DateHelper.shared().formatLocalDateWithoutHMS(currentDate));
        }

        switchCurrentTab();

        checkCurrentDateRange();

        return rootView;
    }

    /**
     * Replaces the adapter's rows and listener in one call.
     */
    public void refreshRecyclerView(List<StatisticListData> listData, StatisticsAdapter.onResultListener listener) {
        resultAdapter.refresh(listData, listener);
    }

    /**
     * Regenerates the rows, then shows the list matching the tab; every tab shares dayListener.
     */
    protected void onTabClick(StatisticsTab tabSelected) {
        generateAdapterValue();
        Logger.d("generateAdapterValue onTabClick ");
        if (tabSelected == StatisticsTab.day) {
            refreshRecyclerView(dayResult, dayListener);
        } else if (tabSelected == StatisticsTab.week) {
            refreshRecyclerView(weekResult, dayListener);
        } else if (tabSelected == StatisticsTab.month) {
            refreshRecyclerView(monthResult, dayListener);
        } else if (tabSelected == StatisticsTab.year) {
            refreshRecyclerView(yearResult, dayListener);
        }
    }
    /**
     * Must fill dayResult, weekResult, monthResult and yearResult from the buckets; called on
     * every redraw.
     */
    abstract protected void generateAdapterValue();

    /**
     * Wraps the entries in a single unlabelled data set coloured by analysisType and binds it to
     * barChart. The bar width is taken from currentTab, so set currentTab before calling; value
     * text is turned off, so the formatter and text size take effect only if drawing values is
     * re-enabled.
     */
    protected final void setData(List<BarEntry> entries) {

        ChartValueFormatter formatter = new ChartValueFormatter();
        BarDataSet set1;

        set1 = new BarDataSet(entries, "");
        set1.setDrawIcons(false);
        set1.setColors(getBarChartColor());

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(7f);
        data.setValueTypeface(mTfLight);
        data.setValueFormatter(formatter);

        updateBarDataWidth(data);
        data.setDrawValues(false);
        barChart.setData(data);
    }

    /**
     * Picks the bar colour from analysisType: 101, 102 and 104 each map to their own colour
     * resource, any other value, including 0 and -1, to the default.
     */
    private int getBarChartColor (){

        int barColor = 0;

        switch (analysisType) {
            case 101:
                barColor = getResources().getColor(R.color.healthBarSteps);
                break;
            case 102:
                barColor = getResources().getColor(R.color.healthBarCals);
                break;
            case 104:
                barColor = getResources().getColor(R.color.healthBarMiles);
                break;
            default:
                barColor = getResources().getColor(R.color.healthBarDefault);
                break;
        }

        return barColor;
    }

    /**
     * Bar width is a fraction of one x-axis step, chosen per tab; e.g. week bars fill about 0.397
     * of each slot while day bars fill 0.9.
     */
    protected void updateBarDataWidth(BarData data) {
        switch (currentTab) {
            case day:
                data.setBarWidth(0.9f);
                break;
            case week:
                data.setBarWidth(0.3966666667f);
                break;
            case month:
                data.setBarWidth(0.7366666667f);
                break;
            case year:
                data.setBarWidth(0.68f);
                break;
        }
    }

    /**
     * Linear scan returning the first item whose title equals value, so among duplicates the
     * earliest wins; null when none matches. The list itself must not be null.
     */
    @Nullable
    protected static DataItem findDataItem(int value, List<DataItem> dayList) {
        for (DataItem item : dayList) {
            if (item.getTitle() == value) {
                return item;
            }
        }
        return null;
    }

    /**
     * One Description object is shared by both charts, so setting its text affects both.
     */
    protected final void setChartDescription(String string) {
        Description desc = new Description();
        desc.setText(string);
        barChart.setDescription(desc);
        rangeChart.setDescription(desc);
    }

    /**
     * Overrides must call super first so every bucket is emptied before refilling; otherwise
     * entries would pile up across navigations.
     */
    @CallSuper
    protected void calcualteResult() {
        clearEntries();
    }

    /**
     * Resets the peaks, labels and entries for all four periods at once, whatever tab is showing.
     */
    protected final void clearEntries() {
        maxDayValue = 0;
        maxWeekValue = 0;
        maxMonthValue = 0;
        maxYearValue = 0;

        dayFields.clear();
        weekFields.clear();
        monthFields.clear();
        yearFields.clear();

        yearEntries.clear();
        monthEntries.clear();
        weekEntries.clear();
        dayEntries.clear();
    }

    /**
     * Configures axis, formatter and marker for currentTab before binding its entries, then
     * refreshes the list through onTabClick. The zero-duration animateXY makes the new data appear
     * with no animation.
     */
    protected void switchCurrentTab() {
        switch (currentTab) {
            case day:
                clickDayTab();
                setData(dayEntries);
                break;
            case week:
                clickWeekTab();
                setData(weekEntries);
                break;
            case month:
                clickMonthTab();
                setData(monthEntries);
                break;
            case year:
                clickYearTab();
                setData(yearEntries);
                break;
        }
        barChart.animateXY(0, 0);
        onTabClick(currentTab);
    }

    /**
     * Day view: x runs from 0 (set in initBarChart) to 25, and the marker is the hour-range
     * variant built on the same formatter.
     */
    protected void clickDayTab() {
        XAxis xAxis = barChart.getXAxis();
        DayFormatter dayFormatter = new DayFormatter(barChart, dayFields);
        xAxis.setValueFormatter(dayFormatter);
        xAxis.setAxisMaximum(25);

        XYHourRangeMarkerView mv = new XYHourRangeMarkerView(getContext(), healthType, dayFormatter);
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart
        updateMaxValueOfAxis(maxDayValue);

        // Both date labels use the same "MMMd" pattern in day view.
        currentDateTxv.setText(DateHelper.formatLocalDateString(currentDate, "MMMd"));
        currentDateTxv2.setText(DateHelper.formatLocalDateString(currentDate, "MMMd"));
    }

    /**
     * Week view: x runs from 0 to 8 with a plain XY marker; labels show the week range and its
     * first day.
     */
    protected void clickWeekTab() {
        XAxis xAxis = barChart.getXAxis();
        WeekFormatter dayFormatter = new WeekFormatter(barChart, weekFields);
        xAxis.setValueFormatter(dayFormatter);
        xAxis.setAxisMaximum(8);

        XYMarkerView mv = new XYMarkerView(getContext(), healthType, dayFormatter);

        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart
        updateMaxValueOfAxis(maxWeekValue);
        currentDateTxv.setText(DateHelper.shared().formatLocalWeekRange(currentDate));
        currentDateTxv2.setText(DateHelper.shared().formatLocalWeekFirstDay(currentDate));
    }

    /**
     * Month view: x runs from 0 to 32; the second label shows only the month abbreviation.
     */
    protected void clickMonthTab() {
        XAxis xAxis = barChart.getXAxis();
        MonthFormatter dayFormatter = new MonthFormatter(barChart, monthFields);
        xAxis.setValueFormatter(dayFormatter);
        xAxis.setAxisMaximum(32);

        XYMarkerView mv = new XYMarkerView(getContext(), healthType, dayFormatter);

        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart
        updateMaxValueOfAxis(maxMonthValue);
        currentDateTxv.setText(DateHelper.shared().formatLocalMonth(currentDate));
        currentDateTxv2.setText(DateHelper.formatLocalDateString(currentDate, "MMM"));
    }

    /**
     * Year view: x runs from 0 to 13; both labels show the year.
     */
    protected void clickYearTab() {
        XAxis xAxis = barChart.getXAxis();
        YearFormatter yearFormatter = new YearFormatter(barChart, yearFields);
        xAxis.setValueFormatter(yearFormatter);
        xAxis.setAxisMaximum(13);

        XYMarkerView mv = new XYMarkerView(getContext(), healthType, yearFormatter);

        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart
        updateMaxValueOfAxis(maxYearValue);

        currentDateTxv.setText(DateHelper.shared().formatLocalYear(currentDate));
        currentDateTxv2.setText(DateHelper.shared().formatLocalYear(currentDate));
    }

    /**
     * Reapplies the y-axis top for currentTab without rebinding data, for use after a peak has
     * changed.
     */
    protected void updateMaxData() {
        switch (currentTab) {
            case day:
                updateMaxValueOfAxis(maxDayValue);
                break;
            case week:
                updateMaxValueOfAxis(maxWeekValue);
                break;
            case month:
                updateMaxValueOfAxis(maxMonthValue);
                break;
            case year:
                updateMaxValueOfAxis(maxYearValue);
                break;
        }
    }

    /**
     * One-time bar chart setup. Zoom and scaling are off, the left axis is hidden but still gets
     * bounds because updateMaxValueOfAxis sets both axes, and the legend is disabled, so its
     * layout settings apply only if it is enabled again.
     */
    private void initBarChart() {
        barChart.setPinchZoom(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setBorderWidth(0.5f);
        barChart.setBorderColor(getColor(R.color.chart_border_color));
        barChart.setDrawBorders(true);

        barChart.setScaleEnabled(false);

        DayFormatter dayFormatter = new DayFormatter(barChart);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole x values; the formatters turn those indexes into
        // texts.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(31);
        xAxis.setValueFormatter(dayFormatter);
        xAxis.setSpaceMax(1.0f);
        xAxis.setSpaceMin(1.0f);
        xAxis.setAxisMinimum(0f);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(true);
        new ValueFormatter();
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.resetAxisMaximum();

        leftAxis.setAxisMinimum(0f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.resetAxisMaximum();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setGranularity(1f);

        Legend l = barChart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(14f);
        l.setTextSize(14f);
        l.setXEntrySpace(20f);
        l.setYOffset(5f);
        setChartDescription("");
        // Binds the day buckets with the width chosen for currentTab; switchCurrentTab later
        // rebinds the list for the actual tab.
        setData(dayEntries);
    }


    /**
     * Same frame and axis setup as the bar chart, with the value formatter on the right axis; no
     * data is bound here.
     */
    private void initRangeChart() {

        rangeChart.setScaleEnabled(false);
        rangeChart.setDoubleTapToZoomEnabled(false);
        rangeChart.setPinchZoom(false);
        rangeChart.setDrawGridBackground(false);
        rangeChart.setBorderWidth(0.5f);
        rangeChart.setBorderColor(getColor(R.color.chart_border_color));
        rangeChart.setDrawBorders(true);

        DayFormatter dayFormatter = new DayFormatter(rangeChart);
        XAxis xAxis = rangeChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTfLight);
        xAxis.setDrawGridLines(true);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(dayFormatter);
        xAxis.setSpaceMax(1.0f);
        xAxis.setSpaceMin(1.0f);
        xAxis.setAxisMinimum(0f);

        ValueFormatter leftVf = new ValueFormatter();
        YAxis leftAxis = rangeChart.getAxisLeft();
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = rangeChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setTypeface(mTfLight);
        rightAxis.setValueFormatter(leftVf);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setSpaceTop(15f);
        rightAxis.setSpaceMax(1.0f);
        rightAxis.setSpaceMin(1.0f);
        rightAxis.setAxisMinimum(0f);

        Legend l = rangeChart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(14f);
        l.setTextSize(14f);
        l.setXEntrySpace(20f);
        l.setYOffset(5f);
        setChartDescription("");
    }

    /**
     * Pins both y-axis tops to 20 when the peak is below 20, else lets the chart auto-scale. E.g.
     * peak 12 gives an axis from 0 to 20; peak 35 resets to auto, so bars fill the height.
     */
    protected void updateMaxValueOfAxis(float maxValue) {

        YAxis rightAxis = barChart.getAxisRight();
        YAxis leftAxis = barChart.getAxisLeft();

        if (maxValue < CHART_Y_MIN_TOP_VALUE) {
            rightAxis.setAxisMaximum(CHART_Y_MIN_TOP_VALUE);
        } else {
            rightAxis.resetAxisMaximum();
        }

        if (maxValue < CHART_Y_MIN_TOP_VALUE) {
            leftAxis.setAxisMaximum(CHART_Y_MIN_TOP_VALUE);
        } else {
            leftAxis.resetAxisMaximum();
        }
    }

    /**
     * Touches only the right axis: peak 6 gives a top of 8, while peak 9 resets to auto-scaling.
     */
    protected void updateSleepMaxValueOfAxis(float maxValue) {

        YAxis rightAxis = barChart.getAxisRight();

        if (maxValue < MIN_SLEEP_AXIS_VALUE) {
            rightAxis.setAxisMaximum(MIN_SLEEP_AXIS_VALUE);
        } else {
            rightAxis.resetAxisMaximum();
        }
    }

    /**
     * Enables the forward arrow unless the selected period already contains today. Day, month and
     * year compare only their calendar fields, so time of day is ignored; a date in the same day,
     * month or year disables the arrow.
     */
    protected void checkCurrentDateRange() {
        Calendar todayCal = Calendar.getInstance();

        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(currentDate);

        switch (currentTab) {
            case day:
                if (todayCal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                        todayCal.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) &&
                        todayCal.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)) {
                    rightButton.setEnabled(false);
                    rightButton.setColorFilter(getResources().getColor(R.color.textColorDisabled), PorterDuff.Mode.SRC_IN);
                } else {
                    rightButton.setEnabled(true);
                    rightButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }
                break;
            case week:
                // Week compare: same year and selected week at or after today's disables. E.g.
                // today in week 20, selected week 20 or 21 disables, week 19 enables; a different
                // year always enables. WEEK_OF_YEAR follows the locale's first day of the week.
                int yearSelected = selectedDate.get(Calendar.YEAR);
                int weekSelected = selectedDate.get(Calendar.WEEK_OF_YEAR);
                int todayYearSelected = todayCal.get(Calendar.YEAR);
                int todayWeekSelected = todayCal.get(Calendar.WEEK_OF_YEAR);
                // Count late-December week 1 and early-January week 52/53 toward the week's own year.
                if (weekSelected == 1 && selectedDate.get(Calendar.MONTH) == Calendar.DECEMBER) yearSelected++;
                if (weekSelected >= 52 && selectedDate.get(Calendar.MONTH) == Calendar.JANUARY) yearSelected--;
                if (todayWeekSelected == 1 && todayCal.get(Calendar.MONTH) == Calendar.DECEMBER) todayYearSelected++;
                if (todayWeekSelected >= 52 && todayCal.get(Calendar.MONTH) == Calendar.JANUARY) todayYearSelected--;
                rightButton.setEnabled(true);
                rightButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                if (yearSelected == todayYearSelected && weekSelected >= todayWeekSelected) {
                    rightButton.setEnabled(false);
                    rightButton.setColorFilter(getResources().getColor(R.color.textColorDisabled), PorterDuff.Mode.SRC_IN);
                }
                break;
            case month:
                if (todayCal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) &&
                        todayCal.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH)) {
                    rightButton.setEnabled(false);
                    rightButton.setColorFilter(getResources().getColor(R.color.textColorDisabled), PorterDuff.Mode.SRC_IN);
                } else {
                    rightButton.setEnabled(true);
                    rightButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }
                break;
            case year:
                if (todayCal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
                    rightButton.setEnabled(false);
                    rightButton.setColorFilter(getResources().getColor(R.color.textColorDisabled), PorterDuff.Mode.SRC_IN);
                } else {
                    rightButton.setEnabled(true);
                    rightButton.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }
                break;
        }
    }
}
