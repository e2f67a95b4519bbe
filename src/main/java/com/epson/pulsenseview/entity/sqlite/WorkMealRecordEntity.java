/*
 * Holds one meal: its date and start time, its type and amount as text, and the calories taken in
 * as a whole number.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Meal row of work_meal_records and cache_meal_records.
 */
@Data
public class WorkMealRecordEntity {
    private Long _id;
    private String id;
    private String date;
    private String startTime;
    private String type;
    private String amount;
    private Long calorieIn;
    private Long createdAt;
    private Long updatedAt;
}
