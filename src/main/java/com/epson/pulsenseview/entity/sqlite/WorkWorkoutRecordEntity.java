package com.epson.pulsenseview.entity.sqlite;

import java.io.Serializable;

import lombok.Data;

/**
 * Workout row of cache_workout_records. The row id (_id column) is kept as text and read through
 * getLocalId / setLocalId. It is kept in saved instance state, so it is Serializable (with no
 * serialVersionUID field, as every declared field must be a column).
 */
@Data
public class WorkWorkoutRecordEntity implements Serializable {
    private String _id;
    private String etag;
    private String id;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private Long measureDuration;
    private String name;
    private String memo;
    private String type;
    private String event;
    private Long max;
    private Long min;
    private Long average;
    private Long hrRest;
    private Long hrMax;
    private Long belowZoneDuration;
    private Long fatBurnZoneDuration;
    private Long aerobicZoneDuration;
    private Long anaerobicZoneDuration;
    private Long maximumZoneDuration;
    private Long customZone1Duration;
    private Long customZone2Duration;
    private Long customZone3Duration;
    private Long customZone4Duration;
    private Long customZone5Duration;
    private Long exerciseCalorieOut;
    private Long restCalorieOut;
    private Long steps;
    private Long distance;
    private Long lapCount;
    private String manualCustomise;
    private String formatVersion;
    private Long createdAt;
    private Long updatedAt;

    public String getLocalId() {
        return _id;
    }

    public void setLocalId(String localId) {
        this._id = localId;
    }
}
