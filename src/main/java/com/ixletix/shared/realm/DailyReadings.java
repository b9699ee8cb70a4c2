/*
 * Realm-stored reading made of date and moment strings, text content, a praying count, an ordering
 * number and a time value. It has no primary key, so Realm allows any number of rows with equal
 * field values. cloneData gives a detached copy of one row.
 */
package com.ixletix.shared.realm;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class DailyReadings extends RealmObject{
    private String reading_date;
    private String reading_moment;
    private String content;
    private int praying_count;
    private int momentOrder;
    private long reading_time;

    /**
     * Realm needs this public no-argument constructor.
     */
    public DailyReadings(){

    }

    public String getReading_date() {
        return reading_date;
    }

    public void setReading_date(String reading_date) {
        this.reading_date = reading_date;
    }

    public String getReading_moment() {
        return reading_moment;
    }

    public void setReading_moment(String reading_moment) {
        this.reading_moment = reading_moment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPraying_count() {
        return praying_count;
    }

    public void setPraying_count(int praying_count) {
        this.praying_count = praying_count;
    }

    public int getMomentOrder() {
        return momentOrder;
    }

    public void setMomentOrder(int momentOrder) {
        this.momentOrder = momentOrder;
    }

    public long getReading_time() {
        return reading_time;
    }

    public void setReading_time(long reading_time) {
        this.reading_time = reading_time;
    }

    /**
     * Copies all six fields into a new unmanaged instance. The strings are immutable and the
     * numbers are primitives, so later setter calls on the copy leave the source untouched.
     */
    public DailyReadings cloneData() {
        DailyReadings item = new DailyReadings();
        item.setContent(getContent());
        item.setPraying_count(getPraying_count());
        item.setReading_date(getReading_date());
        item.setReading_moment(getReading_moment());
        item.setMomentOrder(getMomentOrder());
        item.setReading_time(getReading_time());
        return item;
    }

}
