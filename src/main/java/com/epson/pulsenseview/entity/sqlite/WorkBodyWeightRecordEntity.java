package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Body weight row of work_body_weight_records and cache_body_weight_records. updatedAtTime is the web record's updated_at.
 */
@Data
public class WorkBodyWeightRecordEntity {
    private Long _id;
    private String id;
    private String date;
    private String value;
    private String bmi;
    private Long createdAt;
    private Long updatedAt;
    private String updatedAtTime;
}
