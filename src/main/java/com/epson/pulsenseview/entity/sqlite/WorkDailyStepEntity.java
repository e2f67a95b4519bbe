package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * One day's step figures for the meter and graphs. Every value starts at 0.
 */
@Data
public class WorkDailyStepEntity {
    private Long _id = 0L;
    private Long startDate = 0L;
    private Long targetStep = 0L;
    private Long stepSum = 0L;
    private Long distance = 0L;
}
