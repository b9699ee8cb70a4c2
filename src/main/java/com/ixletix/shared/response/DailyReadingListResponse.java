/*
 * Wraps a list of DailyReadings with page and pages counters; only the list has accessors here.
 */
package com.ixletix.shared.response;

import com.ixletix.shared.realm.DailyReadings;

import java.util.List;

public class DailyReadingListResponse {
    private List<DailyReadings> data;
    private int page, pages;

    public List<DailyReadings> getData() {
        return data;
    }

    public void setData(List<DailyReadings> data) {
        this.data = data;
    }
}
