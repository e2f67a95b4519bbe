/*
 * Receives the response entity produced by a workout pulse web service request.
 */
package com.epson.pulsenseview.application.workoutpulse;

import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;

public interface IWorkoutPulseListener {

    void onResponseWorkoutPulse(WorkoutPulseServiceResponseEntity entity);
}
