/*
 * Persists one time slice of synced sport data as a Realm row keyed by its start and end seconds.
 * The static build turns a device SportPacket, a base date, a slot length and a slot index into a
 * fresh unmanaged Workout with computed bounds, duration and mode. cloneData copies every stored
 * field into a new unmanaged instance, so the values can be used apart from the Realm-bound
 * object. The hasUploaded flag starts false and is changed only through its setter.
 */
package com.ixletix.shared.realm;

import com.ixletix.shared.utilities.DateHelper;

import jalrivan.com.core.command.sync.packet.SportPacket;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class Workout extends RealmObject {
    /**
     * The id that build writes has the form "startSeconds-endSeconds", so two slices with the same
     * bounds share one primary key.
     */
    @PrimaryKey
    private String id;
    private Date start_time, end_time, created_at, updated_at;
    /**
     * In rows from build, duration holds seconds between start_time and end_time, and
     * activity_time holds the packet's active time times 1000.
     */
    private long duration, steps, distance, kilocalories, activity_time;
    private String mode;
    private boolean hasUploaded;

    public Workout() {

    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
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

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public long getActivity_time() {
        return activity_time;
    }

    public void setActivity_time(long activity_time) {
        this.activity_time = activity_time;
    }

    public boolean isHasUploaded() {
        return hasUploaded;
    }

    public void setHasUploaded(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }

    /**
     * Copies all twelve fields one by one through the accessors; a field added to the class must
     * also be added here or the copy will not carry it.
     */
    public Workout cloneData() {
        Workout workout = new Workout();
        workout.setId(getId());
        workout.setStart_time(getStart_time());
        workout.setEnd_time(getEnd_time());
        workout.setSteps(getSteps());
        workout.setDistance(getDistance());
        workout.setKilocalories(getKilocalories());
        workout.setActivity_time(getActivity_time());
        workout.setCreated_at(getCreated_at());
        workout.setUpdated_at(getUpdated_at());
        workout.setHasUploaded(isHasUploaded());
        workout.setDuration(getDuration());
        workout.setMode(getMode());
        return workout;
    }

    /**
     * The slot bounds come from step minutes times index, so index must count slots from date and
     * step must be the slot length in minutes.
     */
    public static Workout build(Date date, int step, SportPacket packet, int index) {
        Workout newWorkout = new Workout();

        // Example: with step 15 and index 2, start is date plus 30 minutes and end is date plus 45
        // minutes.
        Date startDate = DateHelper.shared().addMinutes(date, index * step);
        Date endDate = DateHelper.shared().addMinutes(date, (index + 1) * step);

        // Integer division by 1000 drops milliseconds, so the key stays the same for dates that
        // differ only below one second.
        newWorkout.setId((startDate.getTime() / 1000) + "-" + (endDate.getTime() / 1000));
        newWorkout.setSteps((int) packet.getSteps());
        newWorkout.setKilocalories((int) packet.getCalorie());
        newWorkout.setDistance((int) packet.getDistance());
        newWorkout.setStart_time(startDate);
        newWorkout.setEnd_time(endDate);
        // The cast binds to getActiveTime() alone, so the product by 1000 is worked out in int
        // arithmetic before it is widened to long.
        newWorkout.setActivity_time((int) packet.getActiveTime() * 1000);
        newWorkout.setCreated_at(new Date());
        newWorkout.setUpdated_at(new Date());
        // For the 15-minute example this gives 900000 milliseconds divided by 1000, that is 900
        // seconds.
        newWorkout.setDuration((endDate.getTime() - startDate.getTime()) / 1000);

        // Mode 0 maps to rest, 1 to walk and 2 to run, and any other code keeps the walk default.
        String mode = "walk";
        if (packet.getMode() == 0) {
            mode = "rest";
        } else if (packet.getMode() == 1) {
            mode = "walk";
        } else if (packet.getMode() == 2) {
            mode = "run";
        }

        newWorkout.setMode(mode);

        return newWorkout;
    }
}
