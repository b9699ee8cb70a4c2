/*
 * Stand-in for the unserved MPAndroidChart library: a set of candles; those whose open lies above
 * their close are drawn with the decreasing colour and paint style.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Paint;

import com.github.mikephil.charting.data.CandleEntry;

public interface ICandleDataSet extends IDataSet<CandleEntry> {

    int getDecreasingColor();

    Paint.Style getDecreasingPaintStyle();
}
