/*
 * Holds one heart-rate trend entry for a day: its memo, its physical condition text and its etag,
 * with the local timestamps.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Heart-rate trend row of cache_hr_trend_records.
 */
@Data
public class WorkHRTrendsEntity {
    private Long _id;
    private String id;
    private String day;
    private String memo;
    private String physicalCond;
    private String etag;
    private Long createdAt;
    private Long updatedAt;
}
