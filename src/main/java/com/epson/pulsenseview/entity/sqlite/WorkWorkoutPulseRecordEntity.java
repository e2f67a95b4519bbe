package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Workout pulse row of cache_workout_pulses_records; workoutId is the workout's web id.
 */
@Data
public class WorkWorkoutPulseRecordEntity implements Cloneable {
    private Long _id;
    private String id;
    private String workoutId;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String measureMode;
    private Long measureDuration;
    private Long measureCycle;
    private String pulse;
    private String pitch;
    private Long trendMeasureCycle;
    private String activityEstimate;
    private String activityTrend;
    private String etag;
    private Long createdAt;
    private Long updatedAt;

    /**
     * Shallow copy; every field is immutable, so the copy shares nothing that can change.
     */
    @Override
    public WorkWorkoutPulseRecordEntity clone() {
        try {
            return (WorkWorkoutPulseRecordEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
