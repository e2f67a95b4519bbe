package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Goal row of work_goal_record and cache_goal_record. updatedAtTime is the web goal's updated_at.
 */
@Data
public class WorkGoalRecordEntity {
    private Long _id;
    private String name;
    private String startDate;
    private String endDate;
    private String weight;
    private String fat;
    private String waist;
    private String bmi;
    private Long calorieIn;
    private Long calorieOut;
    private Long zoneDuration;
    private Long step;
    private Long sleepDuration;
    private Long createdAt;
    private Long updatedAt;
    private String updatedAtTime;
}
