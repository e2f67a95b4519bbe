package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Exercise summary read from the band and not yet uploaded (save_exercise_summary_records).
 */
@Data
public class SaveExerciseSummaryRecordEntity {
    private Long _id;
    private Long dataIndex;
    private byte[] summary;
    private Long createdAt;
    private Long updatedAt;
}
