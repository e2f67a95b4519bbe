package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Daily meal summary row of work_meals_summary_records and cache_meals_summary_records.
 */
@Data
public class WorkMealsSummaryRecordEntity {
    private Long _id;
    private String date;
    private Long calorieIn;
    private Long createdAt;
    private Long updatedAt;
}
