/*
 * One page of the user's workouts.
 */
package com.ixletix.shared.response;

import com.ixletix.shared.realm.Workout;

import java.util.List;

public class WorkoutListResponse {
    private List<Workout> data;

    public List<Workout> getData() {
        return data;
    }
}
