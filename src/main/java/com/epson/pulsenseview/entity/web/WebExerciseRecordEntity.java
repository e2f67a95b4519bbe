/*
 * One exercise record, with start and end held as separate date and time strings plus type and
 * calories out; @Data adds the accessors.
 */
package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Exercise record of the web API.
 */
@Data
public class WebExerciseRecordEntity {
    private String id;
    private String start_date;
    private String start_time;
    private String end_date;
    private String end_time;
    private String type;
    private Long exercise_calorie_out;
}
