package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Sleep summary read from the band and not yet uploaded (save_sleep_summary_records_ver2).
 */
@Data
public class SaveSleepSummaryRecordEntity {
    private Long _id;
    private Long dataIndex;
    private byte[] summary;
    private Long createdAt;
    private Long updatedAt;
}
