/*
 * Holds one exercise row. Start and end are each split into a date string and a time string, with
 * the type as text and the calorie output as a whole number.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Exercise row of work_exercise_records.
 */
@Data
public class WorkExerciseRecordsEntity {
    private Long _id;
    private String id;
    private String startDate;
    private String startTime;
    private String endDate;
    private String endTime;
    private String type;
    private Long exerciseCalorieOut;
    private Long createdAt;
    private Long updatedAt;
}
