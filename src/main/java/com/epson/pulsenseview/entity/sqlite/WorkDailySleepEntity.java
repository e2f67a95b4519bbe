package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * One day's sleep figures for the meter and graphs. Durations start at 0; firstSleep and
 * lastWakeup stay null until a sleep is found.
 */
@Data
public class WorkDailySleepEntity {
    private Long _id = 0L;
    private Long startDate = 0L;
    private String firstSleep;
    private String lastWakeup;
    private Long restlessDuration = 0L;
    private Long stillDuration = 0L;
    private Long hrRest = 0L;
}
