/*
 * Receives the response entity produced by a workout web service request.
 */
package com.epson.pulsenseview.application.workout;

import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;

public interface IWorkoutListener {

    void onResponseWorkout(WorkoutServiceResponseEntity resultEntity);

}
