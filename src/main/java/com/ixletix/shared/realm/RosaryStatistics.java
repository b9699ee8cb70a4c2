/*
 * The user's rosary totals, the last prayer interval and the total prayed time (id = user id);
 * also the element type of the server's statistics data list.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class RosaryStatistics extends RealmObject {
    @PrimaryKey
    private String id;
    /**
     * Realm columns and the server's JSON keys follow these snake_case field names, not the
     * camel-case accessor names.
     */
    private int total_rosaries, total_completed_rosaries;
    /**
     * Stored exactly as received; this class does not check its format.
     */
    private String interval;
    /**
     * A long, so large totals do not overflow; the unit is not fixed by this class.
     */
    private long prayed_time;

    public RosaryStatistics() {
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

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public long getPrayedTime() {
        return prayed_time;
    }

    public void setPrayedTime(long prayedTime) {
        this.prayed_time = prayedTime;
    }

    /**
     * Copies every field into an unmanaged object, so the statistics stay readable and editable
     * outside a Realm transaction and after the Realm closes.
     */
    public RosaryStatistics cloneData() {
        RosaryStatistics item = new RosaryStatistics();
        item.id = id;
        item.total_rosaries = total_rosaries;
        item.total_completed_rosaries = total_completed_rosaries;
        item.interval = interval;
        item.prayed_time = prayed_time;
        return item;
    }
}
