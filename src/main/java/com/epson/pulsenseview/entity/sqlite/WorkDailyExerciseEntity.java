package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * One day's exercise figures for the meter and graphs. Every value starts at 0.
 */
@Data
public class WorkDailyExerciseEntity {
    private Long _id = 0L;
    private Long startDate = 0L;
    private Long targetZoneDuration = 0L;
    private Long belowDuration = 0L;
    private Long zoneDuration = 0L;
    private Long aboveDuration = 0L;
    private Long maximumDuration = 0L;
    private Long anaerobicDuration = 0L;
    private Long aerobicDuration = 0L;
    private Long hrRest = 0L;
}
