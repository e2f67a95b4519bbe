package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Daily sleep summary row of work_sleeps_summary_records and cache_sleeps_summary_records, keyed
 * by end_date.
 */
@Data
public class WorkSleepsSummaryRecordEntity {
    private Long _id;
    private String endDate;
    private Long durationL1;
    private Long durationL2;
    private Long durationL3;
    private Long durationL4;
    private Long awakeDuration;
    private Long minPulse;

    /**
     * The lowest pulse of the sleep, which the heart-rate trend shows as the resting pulse.
     */
    public Long getRestingPulse() {
        return minPulse;
    }
}
