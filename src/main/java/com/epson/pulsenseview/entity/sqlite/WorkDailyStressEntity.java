package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * One day's stress figures for the meter and graphs. Every value starts at 0.
 */
@Data
public class WorkDailyStressEntity {
    private Long _id = 0L;
    private Long startDate = 0L;
    private Long elevatedDuration = 0L;
    private Long relaxedDuration = 0L;
    private Long hrRest = 0L;
}
