package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Basic information row of work_basic_info_record and cache_basic_info_record.
 */
@Data
public class WorkBasicInfoRecordEntity {
    private Long _id;
    private String height;
    private Long physicalActivityLevel;
    private Long createdAt;
    private Long updatedAt;
}
