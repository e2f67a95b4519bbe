package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Row of work_binary_body_records; the body itself is kept in a file named after _id.
 */
@Data
public class WorkBinaryBodyRecordEntity {
    private Long _id;
    private String tag;
    private Long createdAt;
    private Long updatedAt;
}
