/*
 * Holds one body fat row. Its id, date and value are text fields matching WebBodyFatRecordEntity,
 * beside the local row id and timestamps.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Body fat row of work_body_fat_records.
 */
@Data
public class WorkBodyFatRecordEntity {
    private Long _id;
    private String id;
    private String date;
    private String value;
    private Long createdAt;
    private Long updatedAt;
}
