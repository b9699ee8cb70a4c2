/*
 * Stand-in for the unserved MPAndroidChart library: the candle sets of a candle chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData(List<ICandleDataSet> dataSets) {
        super(dataSets);
    }
}
