/*
 * Holds the sleep window setting: an enable flag and the window's start and end times, all kept as
 * text.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Sleep window setting row of work_sleep_setting_record.
 */
@Data
public class WorkSleepSettingRecordEntity {
    private Long _id;
    private String enableFlag;
    private String startTime;
    private String endTime;
    private Long createdAt;
    private Long updatedAt;
}
