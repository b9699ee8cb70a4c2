/*
 * Stores rosary totals with a list of RosaryStatistics as one Realm row keyed by id. The accessor
 * names are camelCase, while the fields keep their underscore names. cloneData builds a new
 * unmanaged instance from the current values.
 */
package com.ixletix.shared.response;

import com.ixletix.shared.realm.RosaryStatistics;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class RosaryStatisticsResponse extends RealmObject {
    /**
     * Only one row per id can be stored, so rows saved with the same id share one key.
     */
    @PrimaryKey
    private String id;
    private int total_rosaries, total_completed_rosaries;
    private RealmList<RosaryStatistics> data;

    public RosaryStatisticsResponse() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTotalRosaries() {
        return total_rosaries;
    }

    public void setTotalRosaries(int total) {
        this.total_rosaries = total;
    }

    public int getTotalCompletedRosaries() {
        return total_completed_rosaries;
    }

    public void setTotalCompletedRosaries(int completed) {
        this.total_completed_rosaries = completed;
    }

    public RealmList<RosaryStatistics> getData() {
        return data;
    }

    public void setData(RealmList<RosaryStatistics> data) {
        this.data = data;
    }

    /**
     * The id and both totals are copied as values, and the data list element by element, so the
     * clone holds no managed row.
     */
    public RosaryStatisticsResponse cloneData() {
        RosaryStatisticsResponse rosaryStatisticsResponse = new RosaryStatisticsResponse();
        rosaryStatisticsResponse.setId(getId());
        rosaryStatisticsResponse.setTotalRosaries(getTotalRosaries());
        rosaryStatisticsResponse.setTotalCompletedRosaries(getTotalCompletedRosaries());
        if (getData() != null) {
            RealmList<RosaryStatistics> data = new RealmList<>();
            for (RosaryStatistics item : getData()) {
                data.add(item.cloneData());
            }
            rosaryStatisticsResponse.setData(data);
        }
        return rosaryStatisticsResponse;
    }
}
