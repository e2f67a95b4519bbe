package com.epson.pulsenseview.model.healthCare;

import lombok.Data;

/**
 * One day of band activity handed to the health service: the date (yyyy-MM-dd) and, per
 * measuring slot, steps, exercise calories and pulses (by hour).
 */
@Data
public class DailyActivityDto {
    private String date;
    private Long[] steps;
    private Long[] exerciseCalorieOuts;
    private Long[][] pulses;
}
