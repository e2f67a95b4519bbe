/*
 * One sleep record, with start and end split into date and time strings, four level durations,
 * awake time and the lowest pulse; @Data adds the accessors.
 */
package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Sleep record of the web API.
 */
@Data
public class WebSleepRecordEntity {
    private String id;
    private String etag;
    private String start_date;
    private String start_time;
    private String end_date;
    private String end_time;
    private Long duration_l1;
    private Long duration_l2;
    private Long duration_l3;
    private Long duration_l4;
    private Long awake_duration;
    private Long min_pulse;
}
