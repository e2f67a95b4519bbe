package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Pulse record row of work_pulses_records and cache_pulses_records. Equality leaves out the row id
 * and timestamps, so a record read back equals the one fetched again from the web.
 */
@Data
@EqualsAndHashCode(exclude = {"_id", "createdAt", "updatedAt"})
public class WorkPulsesRecordEntity implements Cloneable {
    private Long _id;
    private String etag;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String measureMode;
    private Long measureDuration;
    private Long upperZoneLimit;
    private Long lowerZoneLimit;
    private Long base;
    private Long total;
    private Long exerciseCalorieOut;
    private Long totalCalorieOut;
    private Long belowZoneDuration;
    private Long fatBurnZoneDuration;
    private Long aerobicZoneDuration;
    private Long anaerobicZoneDuration;
    private Long maximumZoneDuration;
    private Long step;
    private Long distance;
    private Long physicalHighStressDuration;
    private Long physicalLowStressDuration;
    private Long mentalHighStressDuration;
    private Long mentalLowStressDuration;
    private Long measureCycle;
    private String pulse;
    private Long createdAt;
    private Long updatedAt;
    private String pitch;
    private Long trendMeasureCycle;
    private String activityEstimate;
    private String activityTrend;

    /**
     * Shallow copy; every field is immutable, so the copy shares nothing that can change.
     */
    @Override
    public WorkPulsesRecordEntity clone() {
        try {
            return (WorkPulsesRecordEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
