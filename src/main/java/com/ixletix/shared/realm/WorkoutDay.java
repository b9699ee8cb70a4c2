/*
 * Persists one day of synced sport totals as a Realm row, keyed by a short string that DateHelper
 * derives from the date. The static build copies steps, calories, distance and active time from a
 * SportPacket without scaling and stamps both timestamps with the current time. cloneData copies
 * every stored field into a new unmanaged instance, so the values can be used apart from the
 * Realm-bound object.
 */
package com.ixletix.shared.realm;

import com.ixletix.shared.utilities.DateHelper;

import jalrivan.com.core.command.sync.packet.SportPacket;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class WorkoutDay extends RealmObject {
    /**
     * As the primary key, dateKey allows only one row for each distinct key string.
     */
    @PrimaryKey
    private String dateKey;
    private Date created_at, updated_at, currentDate;
    private long steps, distance, kilocalories, activity_minutes;

    public WorkoutDay() {

    }

    public String getDateKey() {
        return dateKey;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getKilocalories() {
        return kilocalories;
    }

    public void setKilocalories(long kilocalories) {
        this.kilocalories = kilocalories;
    }

    public long getActivity_minutes() {
        return activity_minutes;
    }

    public void setActivity_minutes(long activity_minutes) {
        this.activity_minutes = activity_minutes;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * Copies all eight fields through the accessors; a field added to the class must also be added
     * here.
     */
    public WorkoutDay cloneData() {
        WorkoutDay workoutDay = new WorkoutDay();
        workoutDay.setDateKey(getDateKey());
        workoutDay.setSteps(getSteps());
        workoutDay.setDistance(getDistance());
        workoutDay.setKilocalories(getKilocalories());
        workoutDay.setActivity_minutes(getActivity_minutes());
        workoutDay.setCreated_at(getCreated_at());
        workoutDay.setUpdated_at(getUpdated_at());
        workoutDay.setCurrentDate(getCurrentDate());
        return workoutDay;
    }

    /**
     * The date is stored twice: as the raw currentDate and as the string key built from it.
     */
    public static WorkoutDay build(Date date, SportPacket packet) {
        WorkoutDay newWorkoutDay = new WorkoutDay();
        newWorkoutDay.setDateKey(DateHelper.shared().getShortKeyString(date));
        newWorkoutDay.setCurrentDate(date);

        // Unlike Workout.build, these values are not cast to int, and active time is stored
        // unscaled in activity_minutes.
        newWorkoutDay.setSteps(packet.getSteps());
        newWorkoutDay.setKilocalories(packet.getCalorie());
        newWorkoutDay.setDistance(packet.getDistance());
        newWorkoutDay.setActivity_minutes(packet.getActiveTime());
        // created_at and updated_at come from two separate new Date() calls, so they may differ by
        // a few milliseconds.
        newWorkoutDay.setCreated_at(new Date());
        newWorkoutDay.setUpdated_at(new Date());

        return newWorkoutDay;
    }
}
